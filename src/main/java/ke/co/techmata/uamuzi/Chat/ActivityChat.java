/*
 * Shows a live conversation stored under a Firebase Realtime Database node and adds the user's new
 * messages to it. onCreate reads the signed-in user id first, because getChatReference uses it to
 * build the node. The node and the title come from two overridable hooks, so a subclass can point
 * the same screen at a different node. The adapter reads messages from that node. It reports taps
 * on images, map locations, video and audio back through the ClickListenerChatFirebase methods,
 * which open a full-screen image or hand a URL to whichever app can view it.
 */
package ke.co.techmata.uamuzi.Chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.adapters.ChatFirebaseAdapter;
import ke.co.techmata.uamuzi.adapters.ClickListenerChatFirebase;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.Util;
import ke.co.techmata.uamuzi.models.ChatModel;

/**
 * Chat with one person, whose user id comes in the "aspirant" or "voter" extra. ActivityChatGroup
 * reuses this screen for an area group by overriding the node and the title.
 */
public class ActivityChat extends AppCompatActivity implements ClickListenerChatFirebase {

    /**
     * Taken from preferences (0 when nobody is signed in) and written as the sender of every
     * message sent from this screen.
     */
    private int userID;
    private DatabaseReference mChatRef;
    private EditText etChatMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must run before getChatReference, which pairs this id with the other person's id.
        userID = PreferenceHelper.getUID(this);
        mChatRef = getChatReference();
        setTitle(getChatTitle());

        RecyclerView rvChatMessages = findViewById(R.id.rvChatMessages);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvChatMessages.setLayoutManager(mLayoutManager);
        // Own messages (same user id) are drawn as right bubbles, everyone else's on the left.
        rvChatMessages.setAdapter(new ChatFirebaseAdapter(this, mChatRef, userID, this));

        etChatMessage = findViewById(R.id.etChatMessage);
        ImageButton btnChatSend = findViewById(R.id.btnChatSend);
        btnChatSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * The node chats/<lower id>_<higher id>, so both people open the same conversation.
     */
    protected DatabaseReference getChatReference() {
        Intent intent = getIntent();
        int personID = intent.getIntExtra(intent.hasExtra("aspirant") ? "aspirant" : "voter", 0);
        // Example: user 42 chatting with person 7 gives chats/7_42 on both phones; a missing extra
        // makes the other id 0.
        String chatId = Math.min(userID, personID) + "_" + Math.max(userID, personID);
        return FirebaseDatabase.getInstance().getReference().child("chats").child(chatId);
    }

    protected String getChatTitle() {
        return "Chat";
    }

    private void sendMessage() {
        String message = etChatMessage.getText().toString();
        // Blank or whitespace-only text is dropped, but text that is sent keeps its own leading
        // and trailing spaces.
        if (message.trim().isEmpty()) {
            return;
        }
        UamuziDBHelper mDB = new UamuziDBHelper(this);
        ChatModel chat = new ChatModel();
        chat.setMessage(message);
        chat.setUser_id(userID);
        // The sender name is the first and last name joined by one space, and the area is the
        // user's ward name.
        chat.setUser_name(mDB.getUserData("user_fname") + " " + mDB.getUserData("user_lname"));
        chat.setArea_name(mDB.getUserData("ward_name"));
        // Stored as text, not as a number.
        chat.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        // push() puts each message under a newly generated child key, so two messages never
        // overwrite each other.
        mChatRef.push().setValue(chat);
        etChatMessage.setText("");
    }

    @Override
    public void clickImageChat(View view, String nameUser, String urlPhotoClick) {
        Intent intent = new Intent(this, FullScreenImageActivity.class);
        intent.putExtra("nameUser", nameUser);
        intent.putExtra("urlPhotoUser", "");
        intent.putExtra("urlPhotoClick", urlPhotoClick);
        startActivity(intent);
    }

    @Override
    public void clickImageMapChat(View view, int position, String latitude, String longitude) {
        // Opens whatever Util.local builds from the two coordinate strings, the same way as video
        // and audio links.
        openUrl(Util.local(latitude, longitude));
    }

    @Override
    public void clickVideoChat(View view, int position, String urlFile) {
        openUrl(urlFile);
    }

    @Override
    public void clickAudioChat(View view, int position, String urlFile) {
        openUrl(urlFile);
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
