/*
 * Covers the first registration form. An empty submission marks the first-name field and starts
 * nothing. A full form with a new email creates account 15, stores a token, saves the first name
 * locally, sets step 2 and opens the final step. The back button then signs out and clears that
 * data. An email already in use leaves the session empty and shows the server's error as a toast.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.views.ActivityVoterRegistration;
import ke.co.techmata.uamuzi.views.ActivityVoterRegistrationFinal;

/** Registration step 1. */
public class RegistrationTest extends AppTestCase {

    private EditText field(ActivityVoterRegistration activity, int id) {
        return activity.findViewById(id);
    }

    /** Fills the form, the date of birth through its picker, and sends it. */
    private void fillAndSend(ActivityVoterRegistration activity, String email) {
        field(activity, R.id.regVoterEdtFName).setText("Mary");
        field(activity, R.id.regVoterEdtLName).setText("Akinyi");
        field(activity, R.id.regVoterEdtTel).setText("0745678901");
        field(activity, R.id.regVoterEdtEmail).setText(email);
        field(activity, R.id.regVoterEdtPass).setText("pass1234");
        field(activity, R.id.regVoterEdtPasswordConfirm).setText("pass1234");
        field(activity, R.id.regVoterEdtDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2000, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.regVoterBtnOk).performClick();
    }

    @Test
    public void fieldsCheckedAccountCreatedSignedInFinalStepOpenedAndBackSignsOut() {
        ActivityVoterRegistration activity = start(ActivityVoterRegistration.class);
        // With every field empty the first-name field gets the error, and no screen is started.
        activity.findViewById(R.id.regVoterBtnOk).performClick();
        assertEquals("Please fill here", field(activity, R.id.regVoterEdtFName).getError().toString());
        assertNull(nextStarted());

        fillAndSend(activity, "mary@example.com");
        // Creating the account is asynchronous, and a stored token marks that it has finished.
        waitFor(() -> PreferenceHelper.getAccessToken(app) != null);
        assertEquals(ActivityVoterRegistrationFinal.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(15, PreferenceHelper.getUID(app));
        assertEquals(2, PreferenceHelper.getStep(app));
        assertEquals("Mary", new UamuziDBHelper(app).getUserData("user_fname"));
        // The OK button is visible again once the request has returned.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.regVoterBtnOk).getVisibility());

        activity.findViewById(R.id.btnRegBack1).performClick();
        assertNull(PreferenceHelper.getAccessToken(app));
        // Going back also clears the locally stored details, so the first name reads "" again.
        assertEquals("", new UamuziDBHelper(app).getUserData("user_fname"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void takenEmailShowsTheServersError() {
        ActivityVoterRegistration activity = start(ActivityVoterRegistration.class);
        fillAndSend(activity, JANE);
        // The button becoming visible again signals that the refused request has returned.
        waitFor(() -> activity.findViewById(R.id.regVoterBtnOk).getVisibility() == View.VISIBLE);
        assertEquals("Email already registered", ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceHelper.getAccessToken(app));
        assertNull(nextStarted());
    }
}
