/*
 * Tests the Home tab's post list and the parts behind it: UamuziDBHelper's fetch calls answered
 * through ServiceCallback, the rows of PostsAdapter and FPostsAdapter, and Util.formatTime.
 * outcome() turns a callback-style call into "success" or "failure" by waiting for either method
 * to run, so fetches can be checked one after another. storedHomePosts() signs in and runs
 * fetchMePosts first, which gives the later steps stored posts to read with getPost.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import ke.co.techmata.uamuzi.adapters.FPostsAdapter;
import ke.co.techmata.uamuzi.adapters.PostsAdapter;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.helper.Util;
import ke.co.techmata.uamuzi.models.PersonModel;
import ke.co.techmata.uamuzi.models.PostItem;

/** The Home tab's posts; the post times (Util.formatTime). */
public class HomePostsTest extends PostsTestCase {

    @Test
    public void homeListsPostsFiltersSortsLoadsMoreAndRefreshes() throws Exception {
        ActivityMain main = home();
        RecyclerView list = main.findViewById(R.id.rvPosts);
        // The first page is five ids, and row 0 (111) is shown as "Featured".
        assertEquals(Arrays.asList(111L, 114L, 113L, 109L, 107L), ids(list));
        assertTrue(shows(row(list, 0), "Featured"));
        assertTrue(shows(row(list, 1), "Ward meeting at the Kitisuru chief's camp on Friday at 4pm."));

        // The upper-case query still matches two posts, 113 and 109.
        search(main, "AMINA");
        assertEquals(Arrays.asList(113L, 109L), ids(list));
        search(main, "");
        assertEquals(5, ids(list).size());
        sortByDate(main, list);

        // Eight items: the five first ones plus the older 105, 103 and 101.
        scrollForMore(list, 8);
        assertEquals(Arrays.asList(105L, 103L, 101L), ids(list).subList(5, 8));
        assertEquals(View.GONE, ((View) list.getParent().getParent()).findViewById(R.id.pbLoadMore).getVisibility());
        // The list must be scrolled away from the top, or the fab check below would prove nothing.
        assertTrue(list.getFirstVisiblePosition() > 0);
        // fabScrollTop brings the first visible position back to 0 once the main looper has been
        // idled.
        main.findViewById(R.id.fabScrollTop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());

        // The refresh returns the list to the first page's five ids in their original order.
        pull(main.findViewById(R.id.swipePosts));
        assertEquals(Arrays.asList(111L, 114L, 113L, 109L, 107L), ids(list));
    }

    /** "success" or "failure", once the call has answered. */
    private static String outcome(Consumer<ServiceCallback> call) {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals.
        String[] result = new String[1];
        call.accept(new ServiceCallback() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onFailure(String message) {
                result[0] = "failure";
            }
        });
        // Returns only after onSuccess or onFailure has run, so a caller can chain fetches in
        // order.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    private static int avatar(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imgPostProfile)).getDrawable()).getCreatedFromResId();
    }

    /** Signs Jane in and stores her own posts, as the Home list's first fetch does. */
    private UamuziDBHelper storedHomePosts() throws Exception {
        signIn(JANE, JANE_PASSWORD);
        UamuziDBHelper db = new UamuziDBHelper(app);
        // Page 0 of fetchMePosts must succeed before any test reads stored posts.
        assertEquals("success", outcome(cb -> db.fetchMePosts(cb, 0)));
        return db;
    }

    @Test
    public void newPostsReplaceAStaleCacheDeletingAnOwnPostWorksAndEveryFetchAnswers() throws Exception {
        UamuziDBHelper db = storedHomePosts();
        // Post 113 is copied under id 999 and stored again, so the cache holds a post the server
        // no longer sends.
        PostItem stale = db.getPost(1, 113);
        stale.setPost_id(999);
        db.addPost("posts", stale);
        assertEquals("success", outcome(cb -> db.fetchNewPosts(cb, 4, "0")));
        assertEquals(6, db.getPostCount());   // the six feed posts, without the stale one
        // A second call with 5 must answer as well, whatever it stores.
        assertEquals("success", outcome(cb -> db.fetchNewPosts(cb, 5, "0")));

        // deletePost(113, false) returns true and leaves the stored post 113 with a null post id.
        assertTrue(db.deletePost(113, false));
        assertNull(db.getPost(1, 113).getPost_id());

        assertEquals("success", outcome(cb -> db.fetchPostsLikesComments(cb, new JSONArray().put(999), 1)));   // none left
        // With the session's token replaced by "expired", both fetches must still call onFailure
        // rather than give no answer.
        PreferenceHelper.setSession(app, "expired", 1, 1, 0);
        assertEquals("failure", outcome(cb -> db.fetchNewPosts(cb, 1, "0")));
        assertEquals("failure", outcome(cb -> db.fetchHomePosts(cb, 0)));
    }

    @Test
    public void aRowShowsItsOwnPostersPhotoOrThePlainAvatar() throws Exception {
        UamuziDBHelper db = storedHomePosts();
        PostItem amina = db.getPost(1, 113);
        PostItem peter = db.getPost(1, 114);
        // Post 114 is given poster 2, a different person from poster 11 of post 113.
        peter.setPosted_by(new PersonModel(2, 1, "Peter", "Otieno", "MCA", "Kitisuru", "5", 0, null));
        ViewGroup parent = new FrameLayout(app);

        // The row is reused for Peter's post before Amina's photo arrives.
        List<Runnable> lookups = new ArrayList<>();
        // Image lookups queue up here so the row can be reused before any result comes back.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        PostsAdapter adapter = new PostsAdapter(app, new ArrayList<>(Arrays.asList(amina, peter)), 1);
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        // Runs the held lookup for poster 11 after the reuse; the row must keep the plain avatar
        // instead of that photo.
        lookups.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitFor(() -> db.getPersonImage(11) != null);
        assertEquals(R.drawable.ic_user_avatar, avatar(row));

        // A featured row reused for a poster with no picture drops the previous one.
        PersonModel withPicture = new PersonModel(11, 1, "Amina", "Mwangi", "President", "Kenya", "1", 0, db.getPersonImage(11));
        amina.setPosted_by(withPicture);
        FPostsAdapter featured = new FPostsAdapter(app, new ArrayList<>(Arrays.asList(amina, peter)));
        View featuredRow = featured.getView(0, null, parent);
        assertNotEquals(R.drawable.ic_user_avatar, avatar(featuredRow));
        // Reusing the row for post 114, whose poster has a null picture, must reset it to the
        // default avatar.
        featured.getView(1, featuredRow, parent);
        assertEquals(R.drawable.ic_user_avatar, avatar(featuredRow));
    }

    @Test
    public void postTimesCountMinutesHoursAndDaysThenShowTheDate() {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        // Worked cases: 30 s shows "1 minute ago", 5 min 30 s "5 minutes ago", 1 h 10 min "1 hour
        // ago", 3 h 1 min "3 hours ago", 25 h "1 day ago" and 73 h "3 days ago". Partial units
        // round down; under a minute still reads as one minute.
        long now = System.currentTimeMillis(), min = 60000, hour = 60 * min, days = 24 * hour;
        long[] ago = {30000, 5 * min + 30000, hour + 10 * min, 3 * hour + min, days + hour, 3 * days + hour};
        String[] shown = {"1 minute ago", "5 minutes ago", "1 hour ago", "3 hours ago", "1 day ago", "3 days ago"};
        for (int i = 0; i < ago.length; i++) {
            assertEquals(shown[i], Util.formatTime(server.format(now - ago[i]), day));
        }
        // A time past these ranges is printed with the given day format, and text that does not
        // parse comes back unchanged.
        assertEquals("02 Jun 2024", Util.formatTime("2024-06-02 10:30:00", day));
        assertEquals("yesterday", Util.formatTime("yesterday", day));
    }
}
