/*
 * Opens an author's profile from the Home list and checks what ActivityProfile shows and does.
 * After home() and a click on the third row's author name, it checks the header and the first page
 * of posts. It toggles About and Posts, then scrolls to load another page and checks that the
 * database and the list each hold four distinct posts. Last, it downloads the manifesto twice and
 * checks that each completion opens exactly one viewer.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.models.PostItem;
import ke.co.techmata.uamuzi.views.ActivityProfile;

/** A post author's profile, opened from the author's name on a Home row. */
public class AuthorProfileTest extends PostsTestCase {

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(ActivityProfile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Tells the app that download id is complete; the PDF viewers it then opened. */
    private int complete(long id) {
        // Sent on the application, so any receiver the app registered for download completion gets
        // it; the idle lets that receiver run before started activities are read.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        int viewers = 0;
        // Drains every queued started activity, not just the first, so a second viewer for the
        // same download is counted and none is left for later nextStarted calls.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) viewers++;
        }
        return viewers;
    }

    @Test
    public void authorsHeaderAboutPostsAndManifesto() throws Exception {
        ActivityMain main = home();
        UamuziDBHelper db = new UamuziDBHelper(app);
        // Waits until the photo of person 11, the author opened below, is stored locally before
        // the profile opens.
        waitFor(() -> db.getPersonImage(11) != null);
        row(main.findViewById(R.id.rvPosts), 2).findViewById(R.id.txtPostUName).performClick();
        ActivityProfile profile = start(ActivityProfile.class, nextStarted());
        // An enabled manifesto button is taken as the sign that the profile reply has been
        // applied.
        waitFor(() -> profile.findViewById(R.id.btnProfManifesto).isEnabled());
        assertEquals("Amina Mwangi", text(profile, R.id.tvAspName));
        assertEquals("Aspirant, President", text(profile, R.id.tvAspArea));
        assertEquals("Kenya", text(profile, R.id.txPosition));
        // The count reports the author's total of 4, while only 2 posts are listed before paging.
        assertEquals("4 posts", text(profile, R.id.tvAspPosts));
        RecyclerView posts = profile.findViewById(R.id.rvAspPosts);
        assertEquals(2, posts.getAdapter().getItemCount());
        assertTrue(shows(row(posts, 1), "Thank you to the thousands who came to the youth forum."));

        profile.findViewById(R.id.btnProfAbout).performClick();
        assertEquals(View.GONE, posts.getVisibility());
        assertEquals("Economist and former finance minister, running on jobs for the youth.", text(profile, R.id.tvAspBio));
        assertEquals("14/03/1968", text(profile, R.id.tvAspBirthday));
        profile.findViewById(R.id.btnProfPosts).performClick();
        assertEquals(View.VISIBLE, posts.getVisibility());

        NestedScrollView scroll = profile.findViewById(R.id.nsvProfilePosts);
        row(posts, 0);
        // Scrolling to the child's full height reaches the bottom, which loads the next page and
        // raises the "Bottom of list" toast.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitFor(() -> "Bottom of list".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, db.getUserPosts(11).length);
        for (PostItem post : db.getUserPosts(11)) assertEquals("Amina Mwangi", post.getPosted_by().getFullName());
        assertEquals(4, posts.getAdapter().getItemCount());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 4; i++) shown.add(((TextView) row(posts, i).findViewById(R.id.txtPostTitle)).getText().toString());
        // Four distinct titles in four rows show that the second page added new posts rather than
        // repeating the first.
        assertEquals(4, shown.size());

        // Granted before the click so the storage permission check passes and the download is
        // requested at once.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.btnProfManifesto).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals("https://votes.example/files/amina-mwangi-manifesto.pdf",
                shadowOf(downloads.getRequest(0)).getUri().toString());
        // The button stays hidden while a download is pending and returns when it completes.
        assertEquals(View.GONE, profile.findViewById(R.id.btnProfManifesto).getVisibility());

        // Each download opens its file once, whatever was pressed before. As on a device, the
        // public Downloads folder lies in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The shadow DownloadManager numbers requests from 0, so the second click's download is 1.
        // Getting 1 viewer again there shows the first download's handling does not fire a second
        // time.
        assertEquals(1, complete(0));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnProfManifesto).getVisibility());
        profile.findViewById(R.id.btnProfManifesto).performClick();
        assertEquals(1, complete(1));
    }
}
