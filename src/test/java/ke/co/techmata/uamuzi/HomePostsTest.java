package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import ke.co.techmata.uamuzi.helper.Util;

/** Job 8: the Home tab's posts; the post times (Util.formatTime). */
public class HomePostsTest extends PostsTestCase {

    @Test
    public void homeListsPostsFiltersSortsLoadsMoreAndRefreshes() throws Exception {
        ActivityMain main = home();
        RecyclerView list = main.findViewById(R.id.rvPosts);
        assertEquals(Arrays.asList(111L, 114L, 113L, 109L, 107L), ids(list));
        assertTrue(shows(row(list, 0), "Featured"));
        assertTrue(shows(row(list, 1), "Ward meeting at the Kitisuru chief's camp on Friday at 4pm."));

        search(main, "AMINA");
        assertEquals(Arrays.asList(113L, 109L), ids(list));
        search(main, "");
        assertEquals(5, ids(list).size());
        sortByDate(main, list);

        scrollForMore(list, 8);
        assertEquals(Arrays.asList(105L, 103L, 101L), ids(list).subList(5, 8));
        assertTrue(list.getFirstVisiblePosition() > 0);
        main.findViewById(R.id.fabScrollTop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());

        pull(main.findViewById(R.id.swipePosts));
        assertEquals(Arrays.asList(111L, 114L, 113L, 109L, 107L), ids(list));
    }

    @Test
    public void postTimesCountMinutesHoursAndDaysThenShowTheDate() {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        long now = System.currentTimeMillis(), min = 60000, hour = 60 * min, days = 24 * hour;
        long[] ago = {30000, 5 * min + 30000, hour + 10 * min, 3 * hour + min, days + hour, 3 * days + hour};
        String[] shown = {"1 minute ago", "5 minutes ago", "1 hour ago", "3 hours ago", "1 day ago", "3 days ago"};
        for (int i = 0; i < ago.length; i++) {
            assertEquals(shown[i], Util.formatTime(server.format(now - ago[i]), day));
        }
        assertEquals("02 Jun 2024", Util.formatTime("2024-06-02 10:30:00", day));
        assertEquals("yesterday", Util.formatTime("yesterday", day));
    }
}
