/* Stand-in for the Android Support Library's NotificationCompat, built on android.app.Notification.Builder. */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static final int PRIORITY_MAX = 2;

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setStyle(Style style) {
            // A null style throws NullPointerException here, where the real builder accepts null
            // and clears the style.
            builder.setStyle(style.style);
            return this;
        }

        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setGroupSummary(boolean groupSummary) {
            builder.setGroupSummary(groupSummary);
            return this;
        }

        public Builder setGroup(String groupKey) {
            builder.setGroup(groupKey);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        final Notification.Style style;

        Style(Notification.Style style) {
            this.style = style;
        }
    }

    public static class InboxStyle extends Style {
        private final Notification.InboxStyle inbox;

        public InboxStyle() {
            this(new Notification.InboxStyle());
        }

        private InboxStyle(Notification.InboxStyle inbox) {
            super(inbox);
            this.inbox = inbox;
        }

        public InboxStyle addLine(CharSequence line) {
            inbox.addLine(line);
            return this;
        }

        public InboxStyle setBigContentTitle(CharSequence title) {
            inbox.setBigContentTitle(title);
            return this;
        }

        public InboxStyle setSummaryText(CharSequence text) {
            inbox.setSummaryText(text);
            return this;
        }
    }
}
