package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the post screens' tests share: Jane's Home list, rows, scrolling, pulling, the menu. */
public abstract class PostsTestCase extends AppTestCase {

    /** Signs Jane in and opens the main screen once its Home list holds its first page. */
    protected ActivityMain home() throws Exception {
        signIn(JANE, JANE_PASSWORD);
        ActivityMain main = start(ActivityMain.class);
        // Five is the size of Home's first page.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rvPosts)).getAdapter().getItemCount() == 5);
        return main;
    }

    /** The post ids the list holds, in order. */
    protected static List<Long> ids(RecyclerView list) {
        List<Long> ids = new ArrayList<>();
        // This relies on the adapter giving each post's id as its item id.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) ids.add(list.getAdapter().getItemId(i));
        return ids;
    }

    /** The row shown for the item at this position. */
    protected static View row(RecyclerView list, int position) {
        // Idling lays the list out first. A position off screen gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static void search(Activity main, String query) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    /** Scrolls down to the list's end, then waits for the next page. */
    protected static void scrollForMore(RecyclerView list, int count) {
        shadowOf(Looper.getMainLooper()).idle();
        // 5000 px is meant to reach the list's end. count is the total expected once the next page
        // has come.
        list.scrollListBy(5000);
        waitFor(() -> list.getAdapter().getItemCount() == count);
    }

    /** Drags the list 100dp down and waits for the refresh to end. */
    protected static void pull(SwipeRefreshLayout swipe) {
        shadowOf(Looper.getMainLooper()).idle();
        // Points are in dp times the density, so the drag is the same at any density, at 50dp
        // across.
        float dp = swipe.getResources().getDisplayMetrics().density;
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50 * dp, 20 * dp, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50 * dp, 120 * dp, 0));
        // The drag alone must start the refresh, before anything is waited for.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
    }

    /** The sort item offers Date, Location and NONE; "Date" closes the dialog and keeps the order. */
    protected static void sortByDate(Activity main, RecyclerView list) {
        List<Long> before = ids(list);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_sort, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The sort dialog's view is the ListView of its choices.
        ListView choices = (ListView) shadowOf(dialog).getView();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < choices.getCount(); i++) items.add(choices.getItemAtPosition(i));
        assertEquals(Arrays.asList("Date", "Location", "NONE"), items);
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        assertFalse(dialog.isShowing());
        assertEquals("Date", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ids(list));
    }
}
