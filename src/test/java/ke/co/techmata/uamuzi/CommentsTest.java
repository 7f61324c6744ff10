/*
 * Checks ActivityComments opened from a Home row. It must list the post's two comments and keep
 * photo lookups bounded. A reused row must show the plain avatar. The dialog must refuse an empty
 * comment. After a posted comment, the list must reload, the dialog close and a toast appear.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import ke.co.techmata.uamuzi.views.ActivityComments;

/** A post's comments, listed and written. */
public class CommentsTest extends PostsTestCase {

    @Test
    public void commentsAreListedAndANewOneIsShownButAnEmptyOneRefused() throws Exception {
        ActivityMain main = home();
        AtomicInteger tasks = new AtomicInteger();
        // Counts each AsyncTask started and still runs it on the real pool, so the photo lookups
        // happen and can be counted.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        row(main.findViewById(R.id.rvPosts), 1).findViewById(R.id.clMessage).performClick();
        Intent opened = nextStarted();
        // Row 1 holds post 114, the id the comment list is then fetched for.
        assertEquals(114, opened.getIntExtra("post_id", 0));
        ActivityComments comments = start(ActivityComments.class, opened);
        RecyclerView list = comments.findViewById(R.id.rvComments);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(shows(row(list, 0), "I will be there."));
        assertTrue(shows(row(list, 0), "Jane Wanjiku"));
        assertTrue(shows(row(list, 1), "Please share the minutes afterwards."));
        // Peter has no photo: his failed photo lookup ends the rebinding instead of repeating it.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fifty idles 20 ms apart give about a second; lookups that kept restarting would push the
        // count past 6.
        assertTrue("photo lookups: " + tasks.get(), tasks.get() <= 6);
        // Jane's row reused for Peter, who has no photo, shows the plain avatar.
        View reused = row(list, 0);
        // Binds position 1 into the view that showed position 0, so a photo left from the first
        // comment would fail the avatar check.
        list.getAdapter().getView(1, reused, list);
        assertEquals(R.drawable.ic_user_avatar,
                shadowOf(((ImageView) reused.findViewById(R.id.imgCommentProfile)).getDrawable()).getCreatedFromResId());

        comments.findViewById(R.id.btnAddComment).performClick();
        // Lets the dialog fragment's transaction run so its dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) comments.getFragmentManager().findFragmentByTag("dialog_comment")).getDialog();
        EditText text = dialog.findViewById(R.id.edtCommentText);
        View post = dialog.findViewById(R.id.btnCommentPost);
        post.performClick();
        // An empty comment sets an error on the field and keeps the post button visible, so
        // nothing was sent.
        assertEquals("Please enter your comment. \nThank you", text.getError().toString());
        assertEquals(View.VISIBLE, post.getVisibility());

        text.setText("See you on Friday.");
        post.performClick();
        // A third item shows the dialog's success callback made ActivityComments fetch the list
        // again.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(shows(row(list, 2), "See you on Friday."));
        assertFalse(dialog.isShowing());
        assertEquals("Comment made", ShadowToast.getTextOfLatestToast());
    }
}
