/*
 * Long-lived service that keeps a foreground notification, watches the clipboard for Instagram
 * post URLs and hands each one to DownloadService. It listens for DownloadService's local
 * broadcasts. An error posts a tap-to-retry notification that restarts this service with action 4.
 * A completed item refreshes the count notification and tells the bound UI. The end of the queue
 * either stops this service or refreshes the notification. The UI binds through LocalBinder and
 * reports its own lifecycle through markAppStarted and markAppClosed, which, together with the
 * "runAlways" preference, decide whether the service stays alive. Every start returns
 * START_STICKY.
 */
package photo.instadownloader.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import photo.instadownloader.R;
import photo.instadownloader.data.InstaDbHelper;
import photo.instadownloader.ui.MainActivity;
import photo.instadownloader.util.AppUtils;

public class StickeyDownloadService extends Service {

    /**
     * Static counter incremented before each error, so every failure gets its own notification id
     * and PendingIntent request code, starting at 1111.
     */
    public static int errorNotificationId = 1110;
    /**
     * Static flag set by markAppStarted and cleared by markAppClosed; the task-done branch reads
     * it to decide whether to stop.
     */
    private static boolean appRunning = false;
    private IBinder binder = new LocalBinder();
    private ClipboardManager clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    private NotificationManager notificationManager;
    private InstaDbHelper mediaDownloader;
    private LocalBroadcastManager localBroadcastManager;
    private SharedPreferences mPreferences;
    /**
     * At most one UI listener; it is null until setUiCallback and again after clearUiCallback, so
     * completions are then only reflected in the notification.
     */
    private DownloadCompleteListener uiCallback;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("photo.instadownloader.service.downloadstuff")) {
                Bundle data = intent.getExtras();
                if (data != null) {
                    // Dispatches on the "download_action" extra that DownloadService puts in each
                    // broadcast.
                    switch (data.getString("download_action")) {
                        case "error":
                            String errorURL = data.getString("error_url");
                            showErrorNotification(errorURL);
                            break;
                        case "download_complete":
                            long downloadID = data.getLong("downloadId");
                            // No sound for each finished item; the sound is saved for the end of
                            // the queue.
                            refreshNotification(false,true);
                            if (uiCallback != null)
                                uiCallback.onDownloadComplete(downloadID);
                            break;
                        case "download_task_done":
                            Log.d("StickeyDownloadService", "onReceive: DOWNLOAD_TASK_DONE_MESSAGE");
                            // Stops only when the UI is not running and the run-always option is
                            // off. The stop calls follow directly because markAppClosed stops the
                            // service only when DownloadService.running is false, and it is not
                            // yet false while that service is sending this broadcast.
                            if (!appRunning && !mPreferences.getBoolean("runAlways", true)) {
                                markAppClosed();
                                stopForeground(true);
                                stopSelf();
                            } else {
                                // Plays the sound once per drained queue, if there are unchecked
                                // items to report.
                                refreshNotification(true, true);
                            }

                            break;
                    }
                }
            }
        }
    };

    public StickeyDownloadService() {
    }

    /**
     * Used to clear a specific error notification once its retry is started.
     */
    private void cancelNotificationById(int notId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("StickeyDownloadService", "onCreate: ");
        // Preferences are loaded first because registerClipboardListener reads them while logging.
        mPreferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        registerClipboardListener(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("photo.instadownloader.service.downloadstuff");
        filter.addAction("photo.instadownloader.ui.destroy");
        localBroadcastManager.registerReceiver(downloadReceiver, filter);
        mediaDownloader = new InstaDbHelper(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Promotes the service to the foreground with notification id 101, which later count
        // notifications reuse.
        showForegroundNotification();
    }

    /**
     * Creates the clipboard manager and listener on first use, then registers the listener.
     */
    private void registerClipboardListener(Context context) {
        Log.d("StickeyDownloadService", "registerClipboard: isAppUIRunning " + MainActivity.l
                + " mPreferences.getBoolean(Constant.SERVICE_RUN_ALWAYS,true) " + mPreferences.getBoolean("runAlways", true));
        if (clipboardManager == null)
            clipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);

        if (clipListener == null) {
            clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {

                @Override
                public void onPrimaryClipChanged() {
                    Log.d("StickeyDownloadService", "onPrimaryClipChanged: ");
                    String cliboardURL = AppUtils.getClipboardText(StickeyDownloadService.this);
                    Log.d("StickeyDownloadService", "onPrimaryClipChanged: url= " + cliboardURL);

                    // getClipboardText returns an empty string when there is no clip text, which
                    // fails both prefix checks; any other text is ignored too.
                    if (cliboardURL.startsWith("https://www.instagram") || cliboardURL.startsWith("http://www.instagram")) {
                        // Each matching copy becomes a separate request queued in DownloadService.
                        startDownloadService(cliboardURL);
                    }
                }

            };
        }
        clipboardManager.addPrimaryClipChangedListener(clipListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener and the receiver stops clipboard changes and broadcasts from
        // reaching a destroyed service.
        if (clipListener != null)
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        localBroadcastManager.unregisterReceiver(downloadReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("StickeyDownloadService", "onStartCommand: ");
        if (intent != null) {
            // Action 0 is the default, meaning a plain start with nothing to do; a null intent
            // arrives when the system restarts the sticky service.
            int action = intent.getIntExtra("action", 0);
            switch (action) {
                // Retry of a failed download, started from the error notification
                case 4:
                    // A retry without a URL is ignored.
                    if (intent.getStringExtra("url") == null || intent.getStringExtra("url").equals(""))
                        return START_STICKY;

                    Log.d("StickeyDownloadService", "onBind: cancelNotification id = " + intent.getIntExtra("notId", 210000));
                    // Removes the error notification that was tapped, using the id carried in the
                    // retry intent.
                    cancelNotificationById(intent.getIntExtra("notId", 210000));

                    startDownloadService(intent.getStringExtra("url"));

                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Shows the idle prompt when the database reports no unchecked items, otherwise a notification
     * showing the unchecked count.
     */
    private void refreshNotification(boolean playSound, boolean ongoing) {
        long uncheckedCount = mediaDownloader.getUncheckedCount();
        if (uncheckedCount <= 0)
            showForegroundNotification();
        else
            showSaveNotification(playSound, (int) uncheckedCount, ongoing);
    }

    /**
     * Each call queues one intent, which raises DownloadService's pending count.
     */
    private void startDownloadService(String instagramURL) {
        Intent downloadServiceIntent = new Intent(this, DownloadService.class);
        downloadServiceIntent.putExtra("url", instagramURL);
        startService(downloadServiceIntent);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
     * that opens MainActivity.
     */
    private PendingIntent createContentIntent() {
        Intent notificationIntent = new Intent(this, MainActivity.class);

        return PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shared base for every notification posted under id 101, so idle and count notifications look
     * the same apart from their text.
     */
    private NotificationCompat.Builder createForegroundBuilder() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setWhen(0L)
                        .setContentTitle(getResources().getString(R.string.app_name));
        return mBuilder;
    }

    public void showForegroundNotification() {
        NotificationCompat.Builder mBuilder = createForegroundBuilder();
        mBuilder.setContentText("Press \"Copy Share Url\" in Instagram's Post Options");
        mBuilder.setContentIntent(createContentIntent());
        // Reusing id 101 replaces any count notification with the idle prompt.
        startForeground(101, mBuilder.build());
    }

    /**
     * Example: the first error uses id 1111, the next 1112, so earlier retry notifications stay
     * with their own URLs. Tapping one starts this service with action 4, the URL and the
     * notification id, which onStartCommand handles.
     */
    public void showErrorNotification(String errorurl) {
        errorNotificationId++;
        Log.d("StickeyDownloadService", "onErrorNotification: DOWNLOAD_ERROR_NOTIFICATION " + errorNotificationId);

        Intent notificationIntent = new Intent(this, StickeyDownloadService.class);
        notificationIntent.putExtra("action", 4);
        notificationIntent.putExtra("url", errorurl);
        notificationIntent.putExtra("notId", errorNotificationId);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
        // the extras are always the current URL.
        PendingIntent intent = PendingIntent.getService(this, errorNotificationId,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.error))
                        .setContentText(getString(R.string.unable_to_download))
                        .setSubText(getString(R.string.tap_to_retry))
                        .setTicker(getString(R.string.unable_to_download))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setWhen(0L)
                        .setAutoCancel(true)
                        .setContentIntent(intent);

        notificationManager.notify(errorNotificationId, mBuilder.build());

    }

    /**
     * The assignment requires MainActivity to implement DownloadCompleteListener.
     */
    public void setUiCallback(MainActivity mainActivity) {
        this.uiCallback = mainActivity;
    }

    /**
     * Shows how many downloaded items are unchecked, and can play sound and vibrate according to
     * the user's preferences.
     */
    public void showSaveNotification(boolean playSound, int pendingCount, boolean ongoing) {
        NotificationCompat.Builder mBuilder = createForegroundBuilder();
        mBuilder.setContentText(pendingCount + " " + getResources().getString(R.string.save_media_noti_content_text));
        mBuilder.setContentIntent(createContentIntent());

        if (playSound) {
            // This Notification only collects the defaults bitmask from the preferences. Example:
            // sound on and vibrate off gives DEFAULT_SOUND plus an explicit {0} vibration pattern.
            Notification notification = new Notification();

            if (mPreferences.getBoolean("notificationSound", true)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (mPreferences.getBoolean("notificationVibrate", true)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                mBuilder.setVibrate(new long[]{0L});
            }

            mBuilder.setDefaults(notification.defaults);
        }

        mBuilder.setTicker(pendingCount + " " + getResources().getString(R.string.save_media_noti_content_text));

        // When run-always is off and MainActivity.l is false, the count is posted with a plain
        // notify on id 101 instead of keeping the service in the foreground.
        if (!mPreferences.getBoolean("runAlways", true) &&
                !MainActivity.l) {
            notificationManager.notify(101, mBuilder.build());
        } else {
            startForeground(101, mBuilder.build());
        }

    }

    /**
     * Restores the idle prompt and then calls updateAllDataToChecked on the database helper; the
     * null check skips the database step if the helper is not set.
     */
    public void resetDownloads() {
        showForegroundNotification();
        if (mediaDownloader != null) {
            mediaDownloader.updateAllDataToChecked();
        }
    }

    public void clearUiCallback() {
        uiCallback = null;
    }

    public void markAppStarted() {
        Log.d("StickeyDownloadService", "onApplicationStarted: ");
        appRunning = true;
    }

    /**
     * Stops at once only if run-always is off and no DownloadService is alive; otherwise the
     * task-done broadcast stops the service later, since appRunning is now false.
     */
    public void markAppClosed() {
        Log.d("StickeyDownloadService", "onApplicationClose: ");
        appRunning = false;
        if (!mPreferences.getBoolean("runAlways", true) && !DownloadService.running) {
            stopForeground(true);
            stopSelf();
        }
    }

    public interface DownloadCompleteListener {
        void onDownloadComplete(long downloadId);
    }


    /**
     * Gives clients in the same process direct access to this service instance, which the UI uses
     * to set its callback and report its lifecycle.
     */
    public class LocalBinder extends Binder {
        public StickeyDownloadService getService() {
            return StickeyDownloadService.this;
        }
    }
}
