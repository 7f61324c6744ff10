/*
 * Opens the main screen as Jane and selects the fourth tab. Its account list must hold a single
 * row showing her name, phone, email, county, constituency, ward and a Log out label. Clicking
 * that row must clear the stored access token and start the login screen.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import ke.co.techmata.uamuzi.helper.PreferenceHelper;

/** The Profile tab shows the signed-in user's details and logs out. */
public class ProfileTabTest extends AppTestCase {

    @Test
    public void showsTheUsersDetailsAndLogOutClearsTheSession() throws Exception {
        signIn(JANE, JANE_PASSWORD);
        ActivityMain main = start(ActivityMain.class);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        ListView accounts = main.findViewById(R.id.lvAccount);
        // The list fills asynchronously; waiting for exactly one child makes sure the row is laid
        // out before getChildAt(0) reads it.
        waitFor(() -> accounts.getChildCount() == 1);
        View screen = main.getWindow().getDecorView();
        for (String text : new String[]{"Jane Wanjiku", "0712345678", "jane@example.com", "Nairobi", "Westlands", "Kitisuru", "Log out"}) {
            assertTrue(text, shows(screen, text));
        }

        accounts.performItemClick(accounts.getChildAt(0), 0, accounts.getItemIdAtPosition(0));
        assertNull(PreferenceHelper.getAccessToken(app));
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
    }
}
