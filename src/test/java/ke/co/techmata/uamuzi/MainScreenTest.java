/*
 * Checks ActivityMain's tab bar. shownPage takes the first fragment that is not hidden as the page
 * on screen. One test clicks each of the four tabs from last to first and checks its icon, the
 * toolbar title and the shown page. The other opens with a notification_type extra of 2 and
 * expects the Tubonge tab.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

import ke.co.techmata.uamuzi.Chat.FragmentChat;
import ke.co.techmata.uamuzi.views.FragmentFeed;
import ke.co.techmata.uamuzi.views.FragmentMain;
import ke.co.techmata.uamuzi.views.FragmentProfile;

/** The main screen's tabs. */
public class MainScreenTest extends AppTestCase {

    /**
     * Returns null when every fragment is hidden or none has been added; if several are shown, the
     * first in the manager's list wins.
     */
    private static Class<?> shownPage(ActivityMain main) {
        for (Fragment page : main.getFragmentManager().getFragments()) {
            if (!page.isHidden()) return page.getClass();
        }
        return null;
    }

    @Test
    public void tabsShowTheirIconsAndTheToolbarTitleFollowsTheTab() throws Exception {
        signIn(JANE, JANE_PASSWORD);
        ActivityMain main = start(ActivityMain.class);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Home", toolbar.getTitle().toString());
        String[] titles = {"Home", "Feed", "Tubonge", "Profile"};
        int[] icons = {R.drawable.ic_posts_home, R.drawable.ic_feed, R.drawable.ic_chat, R.drawable.ic_profile};
        Class<?>[] pages = {FragmentMain.class, FragmentFeed.class, FragmentChat.class, FragmentProfile.class};
        assertEquals(4, tabs.getChildCount());
        // Going from 3 down to 0 makes every click a tab change, including the last one back to
        // Home, which is already selected at the start.
        for (int i = 3; i >= 0; i--) {
            // Each tab's view holds its icon as child 0.
            ImageView icon = (ImageView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            tabs.getChildAt(i).performClick();
            assertEquals(titles[i], toolbar.getTitle().toString());
            assertEquals(pages[i], shownPage(main));
        }
    }

    @Test
    public void groupNotificationOpensOnTubonge() throws Exception {
        signIn(JANE, JANE_PASSWORD);
        // notification_type 2 selects tab 2 when the screen starts.
        ActivityMain main = start(ActivityMain.class, new Intent(app, ActivityMain.class).putExtra("notification_type", 2));
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(FragmentChat.class, shownPage(main));
        // The toolbar reads "Group" here, not the "Tubonge" title that a tab click sets.
        assertEquals("Group", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
