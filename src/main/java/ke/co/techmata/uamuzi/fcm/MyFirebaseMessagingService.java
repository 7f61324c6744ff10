/*
 * Receives Firebase data messages and decides by msg_type whether to notify: post messages are
 * filtered by a stored per-level setting and the user's area, chat messages update the stored
 * group record and notify only when someone else sent them, and types 3 and 4 never notify.
 * Approved messages go to one of two builders picked by Android version, both posting under one
 * fixed id, so each replaces the last. Every shown text is saved in the NotificationData
 * preferences, which the inbox style and count text read back. The group_id field carries the chat
 * group into the launch intent.
 */
package ke.co.techmata.uamuzi.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import ke.co.techmata.uamuzi.ActivityMain;
import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.models.Notify;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Same strings that onMessageReceived passes as the notification group for chat and post
     * messages, though the switch uses literals rather than these fields.
     */
    private final String GROUP_KEY_CHATS = "GROUP_KEY_UAMUZI_APP";
    private final String GROUP_KEY_POSTS = "POST_NOTIFICATIONS_UAMUZI_APP";
    /**
     * Every notify call here uses this id, so a new notification replaces the one already shown
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1593;

    /**
     * Assigned only when a chat message arrives and never cleared, so later notifications of other
     * types from this service instance still carry the last chat group id in their launch intent.
     */
    String group_id = null;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.toString());

        // Stays false unless a branch below approves the message; types 3 and 4, and post levels
        // other than 1 to 4, leave it false and are not shown.
        Boolean canShow = false;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // msg_type must be present, since switching on a null String throws
            // NullPointerException.
            String msgType = remoteMessage.getData().get("msg_type");
            String notificationName = "";
            Log.d("myMSGType", msgType);
            UamuziDBHelper dbHelper = new UamuziDBHelper(getApplicationContext());

            switch (msgType) {
                case "1":
                    notificationName = "POST_NOTIFICATIONS_UAMUZI_APP";
                    // admin_level and area_id arrive as decimal strings; a missing or non-numeric
                    // value makes parseInt throw NumberFormatException out of this method.
                    int admin_level = Integer.parseInt(remoteMessage.getData().get("admin_level"));
                    // A stored "0" for the level means the user turned its notifications off.
                    if (dbHelper.getUserData(Notify.ADMIN_LEVEL_NOTIFY_NAME[admin_level]).equals("0")) break;

                    int postLocationID = Integer.parseInt(remoteMessage.getData().get("area_id"));
                    // Level 1 is shown everywhere; levels 2, 3 and 4 show only when area_id equals
                    // the stored county, constituency or ward id. For example admin_level 3 with
                    // area_id 42 shows only if the stored constituency_id is 42.
                    switch (admin_level) {
                        case 1:
                            canShow = true;
                            break;
                        case 2:
                            if (postLocationID == Integer.parseInt(dbHelper.getUserData("county_id"))) {
                                canShow = true;
                            }
                            break;
                        case 3:
                            if (postLocationID == Integer.parseInt(dbHelper.getUserData("constituency_id"))) {
                                canShow = true;
                            }
                            break;
                        case 4:
                            if (postLocationID == Integer.parseInt(dbHelper.getUserData("ward_id"))) {
                                canShow = true;
                            }
                            break;
                    }
                    break;
                case "2":
                    // Kept in the field so both send methods can put it into the launch intent.
                    group_id = remoteMessage.getData().get("group_id");
                    notificationName = "GROUP_KEY_UAMUZI_APP";
                    String groupName = remoteMessage.getData().get("group_id");
                    try {
                        // message_data is a JSON string holding the chat text and the sender's
                        // user_id; a parse failure is only printed, and canShow stays false, so
                        // nothing is shown.
                        JSONObject chatMsgObj = new JSONObject(remoteMessage.getData().get("message_data"));
                        String lastText = chatMsgObj.getString("message");
                        int userID = chatMsgObj.getInt("user_id");
                        if (userID == PreferenceHelper.getUID(getApplicationContext())) {
                            Log.d("myUserID", String.valueOf(PreferenceHelper.getUID(getApplicationContext())));
                            dbHelper.setGroupData(group_id, groupName, lastText, 0);
                            // Own messages are stored as read and never notified
                            return;
                        } else {
                            canShow = true;
                            // Another user's message is stored with 1 instead of 0 and is allowed
                            // to notify.
                            dbHelper.setGroupData(group_id, groupName, lastText, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // No handling for these types, so they only reach the logging below.
                case "3":
                    notificationName = "";
                    break;
                case "4":
                    notificationName = "";
                    break;
            }
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getData().get("notification_data"));
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getData().get("notification_data"));
            // Needs both a notification_data payload and an approved message; that JSON must hold
            // title and body strings, otherwise the JSONException is printed and nothing is shown.
            if (remoteMessage.getData().get("notification_data") != null && canShow) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getData().get("notification_data"));
                try {
                    JSONObject notificationJSON = new JSONObject(remoteMessage.getData().get("notification_data"));
                    Log.d("myNotification", notificationJSON.toString());
                    String title = notificationJSON.getString("title");
                    String textMessage = notificationJSON.getString("body");
                    Integer nType = Integer.parseInt(msgType);

                    // sendNotificationM relies on getActiveNotifications, which exists only from
                    // API 23 (M), so older versions take the simpler builder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        sendNotificationM(new NotificationData("", nType, title, textMessage, ""), Integer.parseInt(msgType), notificationName);
                    } else {
                        sendNotification(new NotificationData("", nType, title, textMessage, ""), Integer.parseInt(msgType), notificationName);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a group summary notification that opens ActivityMain with the text, type and group_id
     * as extras, posts it under the fixed id, then saves the text so later notifications list it
     * and count it.
     */
    private void sendNotification(NotificationData data, Integer nType, String channelID) {

        Intent resultIntent = new Intent(this, ActivityMain.class);
        resultIntent.putExtra("TEXT", data.getTextMessage());
        resultIntent.putExtra("notification_type", nType);
        resultIntent.putExtra("group_id", group_id);
        // CLEAR_TOP reuses an ActivityMain already in the task and closes the activities above it,
        // rather than stacking another copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_ONE_SHOT);


        // The inbox style is built before this message is saved, so it adds the new text itself as
        // the first line, and the count text likewise adds one for it.
        Notification notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                .setContentTitle(data.getTitle())
                .setContentText(data.getTextMessage())
                .setStyle(getStyleForNotification(data.getTextMessage()))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(getNotificationCount())
                .setAutoCancel(true)
                .setGroupSummary(true)
                .setGroup(channelID)
                .setContentIntent(resultPendingIntent)
                .build();


        if (notificationBuilder != null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder);
            // Saved only after notify, so the next notification counts and lists this message.
            SharedPreferences.Editor notificationSP = getSharedPreferences("NotificationData", MODE_PRIVATE).edit();
            notificationSP.putString(String.valueOf(new Random(NOTIFICATION_ID)), data.getTextMessage());
            notificationSP.apply();
        } else {
            Log.d(TAG, "error notificationBuilder");
        }
    }

    /**
     * Looks in the status bar for any notification this package already shows. If one is there,
     * the new notification becomes a summary with the app name as title, the count as text and an
     * inbox of stored messages; if none, it shows only this message's text. In both branches the
     * text is saved and the notification is posted under the fixed id.
     */
    private void sendNotificationM(NotificationData data, Integer nType, String channelID) {
        String textMessage = data.getTextMessage();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        Intent broadCastIntent = new Intent(this, ActivityMain.class);
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(getApplicationContext(), 0, broadCastIntent, 0);

        Notification builder;
        String appName = getResources().getString(R.string.app_name);
        String countText = getNotificationCount();

        // Despite its name, this becomes true only when this package already has a notification in
        // the status bar; it says nothing about whether the app is in the foreground.
        boolean isAppRunning = false;
        PendingIntent resultPendingIntent;

        android.app.NotificationManager manager =
                (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getPackageName().equals(getApplicationContext().getPackageName())) {
                isAppRunning = true;
            }
        }

        if (isAppRunning) {
            Intent appIntent = new Intent(this, ActivityMain.class);
            appIntent.putExtra("TEXT", data.getTextMessage());
            appIntent.putExtra("notification_type", nType);
            appIntent.putExtra("group_id", group_id);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            resultPendingIntent = PendingIntent.getActivity(this, 0,
                    appIntent, PendingIntent.FLAG_ONE_SHOT);

            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                    .setContentTitle(appName)
                    .setContentText(countText)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setStyle(getStyleForNotification(textMessage))
                    .setGroupSummary(true)
                    .setGroup(channelID)
                    .setContentIntent(resultPendingIntent)
                    .setDeleteIntent(pendingIntent)
                    .build();

            // Saved after the style and count were built, so those saw only the earlier messages
            // plus the one passed in.
            SharedPreferences.Editor notificationSP = getSharedPreferences("NotificationData", MODE_PRIVATE).edit();
            notificationSP.putString(String.valueOf(new Random(NOTIFICATION_ID)), textMessage);
            notificationSP.apply();

        } else {
            Intent appIntent = new Intent(this, ActivityMain.class);
            appIntent.putExtra("TEXT", data.getTextMessage());
            appIntent.putExtra("notification_type", nType);
            appIntent.putExtra("group_id", group_id);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            resultPendingIntent = PendingIntent.getActivity(this, 0,
                    appIntent, PendingIntent.FLAG_ONE_SHOT);

            // With nothing of this app on screen, there is no summary flag or inbox style, and the
            // single message text is the content.
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                    .setContentTitle(appName)
                    .setContentText(textMessage)
                    .setAutoCancel(true)
                    .setGroup(channelID)
                    .setContentIntent(resultPendingIntent)
                    .setDeleteIntent(pendingIntent)
                    .build();
            SharedPreferences.Editor notificationSP = getSharedPreferences("NotificationData", MODE_PRIVATE).edit();
            notificationSP.putString(String.valueOf(new Random(NOTIFICATION_ID)), textMessage);
            notificationSP.apply();

        }
        // SET notification to notification manager
        notificationManager.notify(NOTIFICATION_ID, builder);

    }


    /**
     * Lists newMessage first, then each text stored in the NotificationData preferences; every
     * stored value must be a String, or the cast throws ClassCastException. Stored lines follow
     * HashMap iteration order, not the order in which they were saved.
     */
    private NotificationCompat.InboxStyle getStyleForNotification(String newMessage) {

        NotificationCompat.InboxStyle iStyle = new NotificationCompat.InboxStyle();
        SharedPreferences sharedPreferences = getSharedPreferences("NotificationData", MODE_PRIVATE);
        Map<String, ?> keys = sharedPreferences.getAll();

        Map<String, String> stringStringMap = new HashMap<>();

        Log.d("myNotificationCount", String.valueOf(keys.entrySet().size()));

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            stringStringMap.put(entry.getKey(), (String) entry.getValue());
        }
        iStyle.addLine(newMessage);

        for (Map.Entry<String, String> entry : stringStringMap.entrySet()) {
            iStyle.addLine(entry.getValue());
        }

        iStyle.setBigContentTitle(getResources().getString(R.string.app_name));
        iStyle.setSummaryText("Tap to open");

        return iStyle;

    }

    /**
     * Counts the stored messages plus one for the message being shown, because that message is
     * saved only after this call. No stored entries gives "1 new chat", and two give "3 new
     * chats".
     */
    private String getNotificationCount() {
        SharedPreferences sharedPreferences = getSharedPreferences("NotificationData", MODE_PRIVATE);
        Map<String, ?> keys = sharedPreferences.getAll();
        int notificationCount = keys.entrySet().size() + 1;

        if (notificationCount == 1) {
            return "1 new chat";
        } else {
            return String.valueOf(notificationCount) + " new chats";
        }
    }

    /**
     * Broadcasts action trip_status_update carrying the status; only status 3 adds trip_cost,
     * copied as a string from the message data, and it is null when the key is absent.
     */
    static void updateTripsActivity(Context context, Integer tripStatus, RemoteMessage remoteMessage) {
        Intent intent = new Intent("trip_status_update");
        intent.putExtra("status", tripStatus);
        if (tripStatus == 3) {
            intent.putExtra("trip_cost", remoteMessage.getData().get("trip_cost"));
        }
        context.sendBroadcast(intent);
    }
}
