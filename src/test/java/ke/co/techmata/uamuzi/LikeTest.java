/*
 * Tests liking from the post rows and through AppController.likePost directly. The counted
 * callback increments replies on either answer, so likesOnServer can fetch a post's counts through
 * fetchPostsLikesComments and wait until that call has answered. The screen test unlikes a post on
 * the Home list and checks the icon, the count and the stored liked flag at once. It then waits
 * for the server's count and likes the same post again from its author's profile.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.views.ActivityProfile;

/** Liking and unliking a post; AppController.likePost's choice. */
public class LikeTest extends PostsTestCase {

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.tvLike)).getDrawable()).getCreatedFromResId();
    }

    private static String likes(View row) {
        return ((TextView) row.findViewById(R.id.txtPostNumLikes)).getText().toString();
    }

    /** Counts the replies of the app's calls made with it. */
    private final int[] replies = new int[1];
    private final ServiceCallback counted = new ServiceCallback() {
        @Override
        public void onSuccess() {
            replies[0]++;
        }

        @Override
        public void onFailure(String message) {
            replies[0]++;
        }
    };

    /** The likes the server counts for a stored Home post, as the app fetches them. */
    private int likesOnServer(int postId) {
        // The count is taken before the call, so the wait ends on this call's own reply, even when
        // earlier replies exist.
        int before = replies[0];
        UamuziDBHelper db = new UamuziDBHelper(app);
        db.fetchPostsLikesComments(counted, new JSONArray().put(postId), 1);
        waitFor(() -> replies[0] > before);
        // Reads the value the fetch stored, which is the server's count as the app received it.
        return db.getPost(1, postId).getLike().getNumberLikes();
    }

    @Test
    public void unlikeOnHomeThenLikeOnTheAuthorsProfile() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Keeps every MediaPlayer that is created, so the click sound can be checked afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityMain main = home();
        UamuziDBHelper db = new UamuziDBHelper(app);
        // Row 2 holds post 113, which starts liked with two likes.
        View row = row(main.findViewById(R.id.rvPosts), 2);
        assertEquals(R.drawable.ic_thumb_up_indigo_a400_36dp, icon(row));
        assertEquals("2", likes(row));
        // The icon and the count change on the click itself, before any server answer.
        row.findViewById(R.id.clLike).performClick();
        assertEquals(R.drawable.ic_thumb_up_grey_400_36dp, icon(row));
        assertEquals("1", likes(row));
        assertFalse(db.getPost(1, 113).getLiked());
        // Each check fetches again, so the condition holds once the server's count has dropped to
        // 1.
        waitFor(() -> likesOnServer(113) == 1);
        // 100 ms of main-looper time lets the sound play through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());   // the click sound, once played

        waitFor(() -> db.getPersonImage(11) != null);
        row.findViewById(R.id.txtPostUName).performClick();
        ActivityProfile profile = start(ActivityProfile.class, nextStarted());
        View mine = row(profile.findViewById(R.id.rvAspPosts), 0);
        assertEquals(R.drawable.ic_thumb_up_grey_400_36dp, icon(mine));
        mine.findViewById(R.id.tvLike).performClick();
        assertEquals(R.drawable.ic_thumb_up_indigo_a400_36dp, icon(mine));
        // The profile row words the count as "2 likes", where the Home row shows the bare number.
        assertEquals("2 likes", likes(mine));
        assertTrue(db.getPost(1, 113).getLiked());
        waitFor(() -> likesOnServer(113) == 2);
    }

    @Test
    public void likePostUnlikesAStoredLikeAndLikesTheRest() throws Exception {
        home();
        JSONObject params = new JSONObject().put("option", 1).put("api_key", 1111);
        // After home(), post 113 is stored as liked, so likePost unlikes it (2 to 1). Post 114 is
        // not liked, so it is liked (0 to 1).
        AppController.likePost(counted, params, app, 113, 1);
        AppController.likePost(counted, params, app, 114, 1);
        // Both calls answer through counted, so two replies means both have finished.
        waitFor(() -> replies[0] == 2);
        assertEquals(1, likesOnServer(113));
        assertEquals(1, likesOnServer(114));
    }
}
