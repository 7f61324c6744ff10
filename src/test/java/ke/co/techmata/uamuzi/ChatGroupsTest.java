/*
 * Checks the chat tab after sign-in and one stored group row. The main activity's third tab must
 * list four area groups, from national down to ward, and subscribe to one messaging topic for
 * each. A tap must open ActivityChatGroup with the group's extras. Pull to refresh must redraw
 * stored text, and must also end when the session is refused.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;

import ke.co.techmata.uamuzi.Chat.ActivityChatGroup;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;

/** The Tubonge tab lists the user's area groups. */
public class ChatGroupsTest extends AppTestCase {

    @Test
    public void areaGroupsWithStoredTextAndUnreadCountTopicsTapAndPullToRefresh() throws Exception {
        signIn(JANE, JANE_PASSWORD);
        // The stand-in's topics outlive a test; start from none so the subscriptions are this test's.
        Field topicsField = FirebaseMessaging.class.getDeclaredField("topics");
        // The topics field is private, so reflection opens it; emptying it means the containsAll
        // check below sees only this test's subscriptions.
        topicsField.setAccessible(true);
        ((Set<?>) topicsField.get(FirebaseMessaging.getInstance())).clear();
        UamuziDBHelper db = new UamuziDBHelper(app);
        // Seeds the county group with a last message and an unread count of 3 before the tab
        // loads, so that row must show stored values.
        db.setGroupData("2_47", "Nairobi county", "Habari", 3);
        ActivityMain main = start(ActivityMain.class);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        RecyclerView list = main.findViewById(R.id.rvChatList);
        // Four rows: the national, county, constituency and ward groups of the seeded voter.
        waitFor(() -> list.getChildCount() == 4);

        assertTrue(shows(list.getChildAt(0), "All Kenya"));
        // INVISIBLE rather than GONE, so a group without an unread count keeps the badge's space
        // in the row.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.llUnread).getVisibility());
        View county = list.getChildAt(1);
        assertTrue(shows(county, "Nairobi county") && shows(county, "Habari") && shows(county, "3"));
        assertTrue(shows(list.getChildAt(2), "Westlands constituency"));
        assertTrue(shows(list.getChildAt(3), "Kitisuru ward"));
        Set<String> topics = FirebaseMessaging.getInstance().getTopics();
        // Topic names equal the group ids, which start with the level; e.g. the ward tapped below
        // has group_level 4 and id "4_1370".
        assertTrue(topics.containsAll(Arrays.asList("1_1", "2_47", "3_274", "4_1370")));

        list.getChildAt(3).performClick();
        Intent open = nextStarted();
        assertEquals(ActivityChatGroup.class.getName(), open.getComponent().getClassName());
        assertEquals("4_1370", open.getStringExtra("group_id"));
        assertEquals("Kitisuru ward", open.getStringExtra("group_name"));
        assertEquals(4, open.getIntExtra("group_level", 0));

        // Changed after the first load, so the new text can only appear through the refresh.
        db.setGroupData("2_47", "Nairobi county", "Sasa", 1);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeChatList);
        pull(swipe);
        waitFor(() -> shows(list, "Sasa") && shows(list, "4"));

        // A refused fetch still ends the refresh.
        PreferenceHelper.setSession(app, "expired", 1, 1, 0);
        // With a session the BackendServer refuses, the fetch fails; the spinner must still stop.
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
    }

    /**
     * Sends a down near the top, then a move 590 px lower 50 ms later, as a downward drag; no up
     * event is sent.
     */
    private static void pull(View swipe) {
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
    }
}
