package ke.co.techmata.uamuzi.Chat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import ke.co.techmata.uamuzi.database.UamuziDBHelper;

/**
 * Chat of an area group: the node groups/<group_id>, titled with the group's name. Extras:
 * group_id ("<level_id>_<area_id>"), group_name and group_level.
 */
public class ActivityChatGroup extends ActivityChat {

    /**
     * Runs on every return to the screen, so the count is reset each time, not only on the first
     * open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The group's messages count as read once it is open; a null text keeps the last one.
        new UamuziDBHelper(this).setGroupData(getIntent().getStringExtra("group_id"),
                getIntent().getStringExtra("group_name"), null, 0);
    }

    @Override
    protected DatabaseReference getChatReference() {
        // The node comes only from group_id; the user's own id plays no part in it.
        return FirebaseDatabase.getInstance().getReference().child("groups")
                .child(getIntent().getStringExtra("group_id"));
    }

    @Override
    protected String getChatTitle() {
        return getIntent().getStringExtra("group_name");
    }
}
