/* Stand-in for the Android Support Library's NotificationManagerCompat: hands on to NotificationManager. */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(NotificationManager manager) {
        this.manager = manager;
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public void notify(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
