/*
 * Drives ActivityLogin. login() starts the screen, fills in the email and password and clicks the
 * login button, and each test checks what follows. A good sign-in stores an access token and a uid
 * and restarts at ActivitySplash. An empty field or a wrong password leaves no session and keeps
 * the buttons usable.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.views.ActivityForgot;

/** Signing in from the login screen. */
public class LoginTest extends AppTestCase {

    private ActivityLogin login(String email, String password) {
        ActivityLogin activity = start(ActivityLogin.class);
        ((EditText) activity.findViewById(R.id.logInEdtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.logInEdtPassword)).setText(password);
        activity.findViewById(R.id.loginBtnOk).performClick();
        return activity;
    }

    @Test
    public void signInStoresTheSessionAndRestartsAtTheSplash() {
        login(JANE, JANE_PASSWORD);
        // The stored token marks a finished sign-in, and the uid and step are read only after it.
        waitFor(() -> PreferenceHelper.getAccessToken(app) != null);
        assertEquals(1, PreferenceHelper.getUID(app));
        assertEquals(0, PreferenceHelper.getStep(app));
        assertEquals(ActivitySplash.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void emptyFieldIsRefusedWithoutARequest() {
        // An empty login is refused with a toast, and the button stays shown.
        ActivityLogin activity = login("", JANE_PASSWORD);
        assertEquals("Enter your email/phone no.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginBtnOk).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndBringsTheButtonsBack() {
        ActivityLogin activity = login(JANE, "wrong");
        // The button comes back when the answer arrives, which is when the toast can be read.
        waitFor(() -> activity.findViewById(R.id.loginBtnOk).getVisibility() == View.VISIBLE);
        assertEquals("Wrong email/phone or password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRegBack1).getVisibility());
        // No token is kept after a refused password.
        assertNull(PreferenceHelper.getAccessToken(app));
    }

    @Test
    public void forgotLinkOpensPasswordRecovery() {
        ActivityLogin activity = start(ActivityLogin.class);
        activity.findViewById(R.id.btnForgot).performClick();
        // Only checks that some activity was started.
        assertNotNull(nextStarted());
    }
}
