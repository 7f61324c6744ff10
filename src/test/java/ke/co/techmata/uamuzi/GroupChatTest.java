/*
 * Tests ActivityChatGroup against messages pushed with FirebaseDatabase before the screen opens.
 * open() signs in, writes the given messages under groups/<groupId>, starts the activity with the
 * group's extras and waits until the list shows one row per message. Each test makes its group id
 * unique with System.nanoTime(). The cases cover bubble colours, sending and refusing a message, a
 * late avatar lookup landing on a reused row, and opening an image full screen with the unread
 * count reset.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import ke.co.techmata.uamuzi.Chat.ActivityChatGroup;
import ke.co.techmata.uamuzi.Chat.FullScreenImageActivity;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.models.ChatModel;
import ke.co.techmata.uamuzi.models.FileModel;

/** An area group's chat. The Firebase stand-in outlives a test: each test has its own group. */
public class GroupChatTest extends AppTestCase {

    /**
     * Uses the current time as the timestamp string; file is null for a text-only message.
     */
    static ChatModel message(int userId, String name, String area, String text, FileModel file) {
        ChatModel chat = new ChatModel();
        chat.setUser_id(userId);
        chat.setUser_name(name);
        chat.setArea_name(area);
        chat.setMessage(text);
        chat.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        chat.setFile(file);
        return chat;
    }

    private ActivityChatGroup open(String groupId, ChatModel... messages) throws Exception {
        signIn(JANE, JANE_PASSWORD);
        for (ChatModel chat : messages) {
            // push() gives each message a new chronological key, so the messages keep the order in
            // which they were written.
            FirebaseDatabase.getInstance().getReference().child("groups").child(groupId).push().setValue(chat);
        }
        Intent intent = new Intent(app, ActivityChatGroup.class).putExtra("group_id", groupId)
                .putExtra("group_name", "Kitisuru ward").putExtra("group_level", 4);
        ActivityChatGroup chat = start(ActivityChatGroup.class, intent);
        RecyclerView list = chat.findViewById(R.id.rvChatMessages);
        // Opening counts as done once the list holds one child per message; with no messages the
        // condition holds at once.
        waitFor(() -> list.getChildCount() == messages.length);
        return chat;
    }

    private int bubble(View row) {
        // The clChatMessage background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) row.findViewById(R.id.clChatMessage).getBackground()).getColor();
    }

    @Test
    public void bubblesBySenderAndKindAndAMessageSentButNotAnEmptyOne() throws Exception {
        // Sender 2 gets bubble_left and sender 11's message gets bubble_pres, as asserted below.
        ActivityChatGroup chat = open("t15_bubbles_" + System.nanoTime(),
                message(2, "Peter Otieno", "Frere Town", "Jambo", null),
                message(11, "Amina Mwangi", "President", "Kura yenu", null));
        RecyclerView list = chat.findViewById(R.id.rvChatMessages);
        assertTrue(shows(list.getChildAt(0), "Peter Otieno") && shows(list.getChildAt(0), "Jambo"));
        assertEquals(app.getColor(R.color.bubble_left), bubble(list.getChildAt(0)));
        assertEquals(app.getColor(R.color.bubble_pres), bubble(list.getChildAt(1)));

        EditText text = chat.findViewById(R.id.etChatMessage);
        text.setText("Habari zenu");
        chat.findViewById(R.id.btnChatSend).performClick();
        // The sent text appears as a third row with bubble_right, and the input box is cleared.
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(shows(list.getChildAt(2), "Habari zenu"));
        assertEquals(app.getColor(R.color.bubble_right), bubble(list.getChildAt(2)));
        assertEquals("", text.getText().toString());

        // Whitespace only: no row is added and the text stays in the box.
        text.setText("   ");
        chat.findViewById(R.id.btnChatSend).performClick();
        waitFor(() -> true);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("   ", text.getText().toString());
    }

    @Test
    public void aSendersPhotoThatArrivesLateGoesToItsOwnRow() throws Exception {
        List<Runnable> lookups = new ArrayList<>();
        // Background lookups are collected instead of run, so the test decides when the avatar
        // result arrives.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        ActivityChatGroup chat = open("t15_photo_" + System.nanoTime(),
                message(11, "Amina Mwangi", "Frere Town", "Habari", null),
                message(2, "Peter Otieno", "Frere Town", "Jambo", null));
        RecyclerView list = chat.findViewById(R.id.rvChatMessages);
        View row = list.getChildAt(0);
        // Binding position 1 into row 0's view reproduces recycling before the photo lookup has
        // finished.
        list.getAdapter().getView(1, row, list);   // Amina's row reused for Peter before her photo comes
        // The held lookups run only now, after the row has been reused.
        lookups.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        UamuziDBHelper db = new UamuziDBHelper(app);
        // Once getPersonImage(11) is non-null, the late photo exists, yet the reused row must
        // still show the default avatar.
        waitFor(() -> db.getPersonImage(11) != null);
        assertEquals(R.drawable.ic_user_avatar,
                shadowOf(((ImageView) row.findViewById(R.id.ivUserChat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void imageOpensFullScreenAndOpeningResetsTheUnreadCount() throws Exception {
        String groupId = "t15_image_" + System.nanoTime();
        FileModel image = new FileModel();
        image.setType(FileModel.FILE_TYPE_IMAGE);
        image.setUrl_file("https://app.example/img/kura.jpg");
        // Preset group data with an unread count of 2 and last text "Picha". Opening must reset
        // the count to 0 but keep the last text.
        new UamuziDBHelper(app).setGroupData(groupId, "Kitisuru ward", "Picha", 2);
        // A message with empty text that carries only an image file.
        ActivityChatGroup chat = open(groupId, message(2, "Peter Otieno", "Frere Town", "", image));
        assertEquals(0, (int) new UamuziDBHelper(app).getGroupData(groupId).getUnread_count());
        assertEquals("Picha", new UamuziDBHelper(app).getGroupData(groupId).getLast_text());

        RecyclerView list = chat.findViewById(R.id.rvChatMessages);
        list.getChildAt(0).findViewById(R.id.img_chat).performClick();
        // The click starts FullScreenImageActivity with the URL in urlPhotoClick, and starting it
        // from that intent shows the sender's name.
        Intent full = nextStarted();
        assertEquals(FullScreenImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("https://app.example/img/kura.jpg", full.getStringExtra("urlPhotoClick"));
        FullScreenImageActivity screen = start(FullScreenImageActivity.class, full);
        assertTrue(shows(screen.getWindow().getDecorView(), "Peter Otieno"));
    }
}
