/*
 * Feeds data maps straight to the messaging service's onMessageReceived and reads back the
 * notification it raised. Post notifications are filtered by area level and id against Jane's
 * stored areas, and a stored setting can turn a level off. An unknown message type shows nothing.
 * Group messages update the local group row's unread count and last text. setUpService signs in
 * first so the service has Jane's areas, and push clears notifications before each delivery so the
 * first one listed is the one just raised.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.fcm.MyFirebaseMessagingService;
import ke.co.techmata.uamuzi.models.GroupModel;
import ke.co.techmata.uamuzi.models.Notify;

/** Push messages for Jane (Nairobi 47 / Westlands 274 / Kitisuru 1370). */
public class PushTest extends AppTestCase {
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUpService() throws Exception {
        signIn(JANE, JANE_PASSWORD);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = app.getSystemService(NotificationManager.class);
    }

    /** Delivers the message; the text of the notification it raised, or null. */
    private String push(String... keysAndValues) {
        // Clearing first means the list read afterwards holds only what this delivery raised, so a
        // null return shows nothing was notified.
        notifications.cancelAll();
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * msg_type 1 is a post; e.g. post(2, 47) sends admin_level 2 and area_id 47 with body "Post
     * 2/47", which is the text returned if it is shown.
     */
    private String post(int level, int areaId) {
        return push("msg_type", "1", "admin_level", "" + level, "area_id", "" + areaId,
                "notification_data", "{\"title\":\"New post\",\"body\":\"Post " + level + "/" + areaId + "\"}");
    }

    /**
     * msg_type 2 goes to group 4_1370, Jane's ward at level 4; the sender's user_id decides
     * whether it counts as someone else's message.
     */
    private String groupMessage(int userId, String text) {
        return push("msg_type", "2", "group_id", "4_1370",
                "message_data", "{\"message\":\"" + text + "\",\"user_id\":" + userId + "}",
                "notification_data", "{\"title\":\"Kitisuru ward\",\"body\":\"" + text + "\"}");
    }

    @Test
    public void postNotificationShownByAreaLevel() {
        // Level 1 with area 1 and level 2 with Jane's county 47 are shown; level 2 with area 1 is
        // not her county, so nothing is raised.
        assertEquals("Post 1/1", post(1, 1));
        assertEquals("Post 2/47", post(2, 47));
        assertNull(post(2, 1));
        // Storing "0" under the president key turns level-1 posts off, so the post that was shown
        // above now raises nothing.
        new UamuziDBHelper(app).storeUserData(Notify.NOTIFY_PRESIDENT, "0");   // turned off
        assertNull(post(1, 1));
    }

    @Test
    public void constituencyAndWardPostsMatchTheUsersAreasAndAnUnknownTypeShowsNothing() {
        // Level 3 matches Jane's constituency 274 and level 4 her ward 1370; any other id at those
        // levels shows nothing.
        assertEquals("Post 3/274", post(3, 274));
        assertNull(post(3, 244));
        assertEquals("Post 4/1370", post(4, 1370));
        assertNull(post(4, 20));
        assertNull(push("msg_type", "3", "notification_data", "{\"title\":\"T\",\"body\":\"B\"}"));
    }

    @Test
    public void othersGroupMessageStoredUnreadAndNotifiedOwnStoredReadAndNotNotified() {
        // The row starts with an unread count of 2, which is the baseline for the next message.
        new UamuziDBHelper(app).setGroupData("4_1370", "Kitisuru ward", "Hello", 2);
        // User 2 is someone else, so the message is notified and the unread count goes from 2 to
        // 3.
        assertEquals("Jambo", groupMessage(2, "Jambo"));
        GroupModel group = new UamuziDBHelper(app).getGroupData("4_1370");
        assertEquals(3, (int) group.getUnread_count());
        assertEquals("Jambo", group.getLast_text());

        // User 1 is Jane herself, so nothing is notified and the unread count resets to 0, while
        // the last text still updates.
        assertNull(groupMessage(1, "Habari"));
        group = new UamuziDBHelper(app).getGroupData("4_1370");
        assertEquals(0, (int) group.getUnread_count());
        assertEquals("Habari", group.getLast_text());
    }

    @Test
    public void unreadCountAddsOneForAnyPositiveCountZeroResetsNullTextKeepsTheStoredText() {
        UamuziDBHelper db = new UamuziDBHelper(app);
        // No row exists yet, so getGroupData returns null, and the first setGroupData stores the
        // count as given (5).
        assertNull(db.getGroupData("3_274"));
        db.setGroupData("3_274", "Westlands constituency", "Moja", 5);
        assertEquals(5, (int) db.getGroupData("3_274").getUnread_count());
        // On an existing row any positive count adds one: 7 gives 5 + 1 = 6, not 7.
        db.setGroupData("3_274", "Westlands constituency", "Mbili", 7);
        assertEquals(6, (int) db.getGroupData("3_274").getUnread_count());
        assertEquals("Mbili", db.getGroupData("3_274").getLast_text());
        // A count of 0 resets the row to 0, and a null text keeps the stored "Mbili".
        db.setGroupData("3_274", "Westlands constituency", null, 0);
        assertEquals(0, (int) db.getGroupData("3_274").getUnread_count());
        assertEquals("Mbili", db.getGroupData("3_274").getLast_text());
    }
}
