/*
 * Checks the Feed tab's post list for a signed-in JANE: the order of the first page, search
 * filtering, the sort dialog, loading a further page on scroll, and pull-to-refresh returning to
 * the first page. The helpers come from PostsTestCase.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** The Feed tab's posts. */
public class FeedTest extends PostsTestCase {

    @Test
    public void feedListsPostsFiltersSortsLoadsMoreAndRefreshes() throws Exception {
        signIn(JANE, JANE_PASSWORD);
        ActivityMain main = start(ActivityMain.class);
        synchronized (BackendServer.class) {   // the server holds its answers until the search is typed
            ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
            shadowOf(Looper.getMainLooper()).idle();
            search(main, "x");
        }
        // The list is found through the parent of tvFeedNone so that the Feed page's own rvPosts
        // is used, not the Home page's list with the same id.
        View feed = (View) main.findViewById(R.id.tvFeedNone).getParent();
        RecyclerView list = feed.findViewById(R.id.rvPosts);
        List<Long> firstPage = Arrays.asList(112L, 110L, 108L, 106L, 104L);
        waitFor(() -> ids(list).equals(firstPage));
        assertTrue(shows(row(list, 0), "Clearing water hyacinth from the lake shore with fishermen."));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.clMessage).getVisibility());

        search(main, "fatuma");
        // Only 110 and 106 match "fatuma", and they keep their first-page order.
        assertEquals(Arrays.asList(110L, 106L), ids(list));
        search(main, "");
        sortByDate(main, list);

        // Six items is the first page of five plus one more, and the sixth is 102.
        scrollForMore(list, 6);
        assertEquals(102L, (long) ids(list).get(5));
        assertEquals(View.GONE, feed.findViewById(R.id.pbLoadMore).getVisibility());
        // Back at the top, so that the pull gesture starts a refresh instead of scrolling the
        // list.
        list.setSelection(0);
        pull(feed.findViewById(R.id.swipePosts));
        // After the refresh, the list holds the first page alone.
        assertEquals(firstPage, ids(list));
    }
}
