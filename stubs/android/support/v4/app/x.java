/*
 * Stand-in for the support library's notification compat class (android.support.v4.app.x) and its
 * builder x.b, built on android.app.Notification.Builder. From SDK 26 on, notifications go to one
 * channel ("downloads") that the builder's constructor creates.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class x {

    public static final String CHANNEL_ID = "downloads";

    public static class b {
        private final Notification.Builder builder;

        public b(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads",
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        /** Small icon. */
        public b a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Content title. */
        public b a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Content text. */
        public b b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Sub text. */
        public b c(CharSequence subText) {
            builder.setSubText(subText);
            return this;
        }

        /** Ticker. */
        public b d(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** Progress. */
        public b a(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        /** Number. */
        public b b(int number) {
            builder.setNumber(number);
            return this;
        }

        /** Defaults (sound, vibrate, ...). */
        public b c(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** Priority. */
        public b d(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** When. */
        public b a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Auto cancel. */
        public b a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Vibration pattern. */
        public b a(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        /** Content intent. */
        public b a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
