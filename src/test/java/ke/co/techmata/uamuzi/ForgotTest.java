/*
 * Drives ActivityForgot through three outcomes. An empty field is refused locally. A known phone
 * number makes the server email reset instructions to that account's address. An unknown address
 * shows the server's error. In both refusals the send button stays visible.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import backend.BackendServer;
import backend.Message;
import ke.co.techmata.uamuzi.views.ActivityForgot;

/** Password recovery. */
public class ForgotTest extends AppTestCase {

    @Test
    public void emptyRefusedKnownLoginGetsAResetEmailUnknownShowsTheError() {
        ActivityForgot activity = start(ActivityForgot.class);
        EditText login = activity.findViewById(R.id.etForgotLogin);
        View send = activity.findViewById(R.id.btnForgotSend);
        TextView status = activity.findViewById(R.id.tvForgotStatus);

        send.performClick();
        assertEquals("Enter your email/phone no.", login.getError().toString());
        // The send button stays after a local refusal, so another try is possible.
        assertEquals(View.VISIBLE, send.getVisibility());

        // A phone number is accepted as the login, and the email goes to JANE, the address of that
        // account.
        login.setText("0712345678");
        send.performClick();
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("Reset instructions sent to " + JANE, status.getText().toString());
        List<Message> outbox = BackendServer.outbox();
        // Exactly one message, so the request produced nothing else, such as an SMS.
        assertEquals(1, outbox.size());
        assertEquals(JANE, outbox.get(0).to);
        assertEquals("email", outbox.get(0).channel);
        assertTrue(outbox.get(0).text.contains("reset your Uamuzi password"));

        login.setText("nobody@example.com");
        send.performClick();
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("No account with that email or phone", status.getText().toString());
        assertEquals(View.VISIBLE, send.getVisibility());
    }
}
