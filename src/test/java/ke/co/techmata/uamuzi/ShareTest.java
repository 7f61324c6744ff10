/*
 * Checks the share action on a Home post row and on the author's profile. Each must start a
 * chooser titled "Share Uamuzi post" around a plain-text send. The text names the author, quotes
 * the post, and ends with a link and a footer. The two places are expected to build different
 * links and footers, as the asserted strings show.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.views.ActivityProfile;

/** Sharing a post from Home and from its author's profile. */
public class ShareTest extends PostsTestCase {

    /** The text the next started share chooser sends. */
    private String sharedText() {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Uamuzi post", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareSendsThePostsTextAndLink() throws Exception {
        ActivityMain main = home();
        View row = row(main.findViewById(R.id.rvPosts), 2);
        row.findViewById(R.id.clShare).performClick();
        assertEquals("Post by Amina Mwangi:\nOur plan puts a clinic within five kilometres of every home.\n"
                + " http://share-site.example/post/113\n\nShared via UamuziApp", sharedText());

        // The test waits for author 11's image to be stored locally before clicking the name; the
        // profile is then started with the exact intent that click produced.
        waitFor(() -> new UamuziDBHelper(app).getPersonImage(11) != null);
        row.findViewById(R.id.txtPostUName).performClick();
        ActivityProfile profile = start(ActivityProfile.class, nextStarted());
        // On the profile, row 1 holds a different post, 109, whose share control has its own id.
        row(profile.findViewById(R.id.rvAspPosts), 1).findViewById(R.id.txtPostShare).performClick();
        assertEquals("Post by Amina Mwangi:\nThank you to the thousands who came to the youth forum.\n"
                + " http://share-posts.example/post/109\n\nShared from UamuziApp", sharedText());
    }
}
