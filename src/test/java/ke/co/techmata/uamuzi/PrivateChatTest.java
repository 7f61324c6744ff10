/*
 * Checks that the chat with person 11 is the same conversation whichever extra opens it. A message
 * is seeded under chats/1_11 and must show in a screen opened with "aspirant". A reply typed and
 * sent there must show as well. A second screen opened with "voter" must show both.
 */
package ke.co.techmata.uamuzi;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import ke.co.techmata.uamuzi.Chat.ActivityChat;

/** The one-to-one chat with the person whose id the "aspirant" or "voter" extra carries. */
public class PrivateChatTest extends AppTestCase {

    @Test
    public void bothExtrasOpenTheSameChatAndAMessageSentShows() throws Exception {
        signIn(JANE, JANE_PASSWORD);
        // The nanoTime suffix makes each run's text unique, so shows() cannot match a message left
        // from an earlier run.
        String hello = "Karibu " + System.nanoTime();
        FirebaseDatabase.getInstance().getReference().child("chats").child("1_11").push()
                .setValue(GroupChatTest.message(11, "Amina Mwangi", "President", hello, null));
        ActivityChat chat = start(ActivityChat.class, new Intent(app, ActivityChat.class).putExtra("aspirant", 11));
        waitFor(() -> shows(chat.getWindow().getDecorView(), hello));

        String reply = "Asante " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.etChatMessage)).setText(reply);
        chat.findViewById(R.id.btnChatSend).performClick();
        waitFor(() -> shows(chat.getWindow().getDecorView(), reply));

        // The same id under the other extra must reach the same conversation, so the seeded
        // message and the reply sent above both appear.
        ActivityChat again = start(ActivityChat.class, new Intent(app, ActivityChat.class).putExtra("voter", 11));
        waitFor(() -> shows(again.getWindow().getDecorView(), hello) && shows(again.getWindow().getDecorView(), reply));
    }
}
