/*
 * Drives the account-confirmation screen in Robolectric against the in-process BackendServer,
 * whose outbox is read as the list of messages sent. open() signs in, stores step 3 and builds the
 * activity, so each test starts with a first code already texted to SAM_PHONE. sms() then pulls
 * that text from the outbox. The tests cover typed codes (empty, wrong, stale after a resend,
 * current), a code delivered through an SMS Retriever broadcast, and a phone number changed
 * through a dialog. A confirmed account always ends with the screen finishing, ActivityMain
 * started next and the stored step reset to 0.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.BackendServer;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.MySMSBroadcastReceiver;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.views.ActivityEmailConfirm;

/** Account confirmation, for Sam once the final step is done (step 3). */
public class EmailConfirmTest extends AppTestCase {
    /**
     * Number the first codes go to; the change-number test checks that a later code goes to the
     * new number instead.
     */
    private static final String SAM_PHONE = "0734567890";
    /**
     * Kept in a field so a test can destroy the activity later, as codeReadFromTheSmsConfirms does
     * to check its receiver is gone.
     */
    private ActivityController<ActivityEmailConfirm> screen;

    /**
     * The order is sign in, store step 3, then setup(); anything the activity reads while it is
     * created already holds the session and the step.
     */
    private ActivityEmailConfirm open() throws Exception {
        signIn("sam@example.com", "secret789");
        PreferenceHelper.setStep(3, app);
        screen = Robolectric.buildActivity(ActivityEmailConfirm.class).setup();
        return screen.get();
    }

    /** The text of the latest of count SMS sent to phone, once it is in the outbox. */
    private static String sms(String phone, int count) {
        // count is 1-based: sms(phone, 2) waits for at least two matching messages and returns
        // index 1, the second one sent. A count of 0 would read index -1 and throw.
        waitFor(() -> smsTo(phone).size() >= count);
        return smsTo(phone).get(count - 1);
    }

    private static List<String> smsTo(String phone) {
        // Both channel and recipient must match, so emails in the same outbox and texts to other
        // numbers are skipped; the outbox order is kept.
        return BackendServer.outbox().stream().filter(m -> m.channel.equals("sms") && m.to.equals(phone))
                .map(m -> m.text).toList();
    }

    private void confirm(ActivityEmailConfirm activity, String code) {
        ((EditText) activity.findViewById(R.id.etConfCode)).setText(code);
        activity.findViewById(R.id.btnConfirm).performClick();
    }

    /**
     * Returns null when nothing was started, so the assertEquals fails with a readable message
     * instead of a NullPointerException.
     */
    private static String main(Intent started) {
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void codeSentEmptyAndWrongRefusedResendThenTypedCodeConfirms() throws Exception {
        ActivityEmailConfirm activity = open();
        // Nothing is clicked before this, so the first code is sent by the screen itself when it
        // opens.
        String first = sms(SAM_PHONE, 1);
        TextView status = activity.findViewById(R.id.status);
        waitFor(() -> status.getText().toString().equals("Code sent to " + SAM_PHONE));

        // An empty code is refused on the field itself as an EditText error, with no status text
        // to wait for.
        confirm(activity, "");
        assertEquals("Code cannot be empty", ((EditText) activity.findViewById(R.id.etConfCode)).getError().toString());
        // A one-digit code passes the empty check and is turned down through the status line
        // instead.
        confirm(activity, "1");
        waitFor(() -> status.getText().toString().equals("Invalid code"));

        activity.findViewById(R.id.tvResendEmail).performClick();
        String second = sms(SAM_PHONE, 2);
        // replaceAll("\\D", "") keeps only the digits of the text, e.g. "Your code is 4821"
        // becomes "4821". After the resend, the first code is refused.
        confirm(activity, first.replaceAll("\\D", ""));
        waitFor(() -> status.getText().toString().equals("Invalid code"));
        confirm(activity, second.replaceAll("\\D", ""));
        // Only the code from the latest SMS confirms the account.
        waitFor(activity::isFinishing);
        assertEquals(ActivityMain.class.getName(), main(nextStarted()));
        assertEquals(0, PreferenceHelper.getStep(app));
    }

    @Test
    public void codeReadFromTheSmsConfirms() throws Exception {
        ActivityEmailConfirm activity = open();
        String text = sms(SAM_PHONE, 1);
        // Hands the whole SMS text to the app with a SUCCESS status, as the SMS Retriever API
        // delivers it; the app has to find the code inside the text itself.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text));
        waitFor(activity::isFinishing);
        assertEquals(ActivityMain.class.getName(), main(nextStarted()));
        assertEquals(0, PreferenceHelper.getStep(app));
        // After destroy, no MySMSBroadcastReceiver may stay registered, so the receiver for this
        // screen goes away with it.
        screen.destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof MySMSBroadcastReceiver));
    }

    @Test
    public void changedPhoneNumberIsStoredShownAndGetsTheNewCode() throws Exception {
        ActivityEmailConfirm activity = open();
        sms(SAM_PHONE, 1);
        activity.findViewById(R.id.tvChangeNumber).performClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel();   // closed with back: the form comes back
        // Runs whatever the cancel queued on the main looper before the visibilities are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lytConfirm).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        activity.findViewById(R.id.tvChangeNumber).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("0799000111");
        // The new number is then checked in three places: the stored user_phone, the screen title
        // and a fresh SMS.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UamuziDBHelper db = new UamuziDBHelper(app);
        // Read through a fresh UamuziDBHelper; the test moves on only once user_phone holds the
        // new number.
        waitFor(() -> db.getUserData("user_phone").equals("0799000111"));
        assertEquals("Enter the code sent to 0799000111",
                ((TextView) activity.findViewById(R.id.tvConfirmTitle)).getText().toString());
        // Count 1, because this is the first SMS to the new number, whatever SAM_PHONE got before.
        sms("0799000111", 1);
        // A successful change must also close the dialog.
        assertFalse(dialog.isShowing());
    }
}
