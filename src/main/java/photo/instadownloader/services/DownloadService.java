/*
 * Handles one Instagram post URL per start request on the IntentService worker thread, one request
 * at a time. onStartCommand counts each request as it arrives and onHandleIntent takes one off
 * before processing, so pendingCount holds the requests still queued behind the current one. For
 * each URL, startDownload shows a checking notification, fetches the post data, and hands it to a
 * DownloadManager whose callbacks update the progress notification, store the finished result in
 * the database and report it. Every outcome goes out as a local broadcast with action
 * "photo.instadownloader.service.downloadstuff" and a "download_action" extra, which
 * StickeyDownloadService listens for.
 */
package photo.instadownloader.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import photo.instadownloader.R;
import photo.instadownloader.data.InstaDataFetcher;
import photo.instadownloader.data.InstaDbHelper;
import photo.instadownloader.model.InstaObject;
import photo.instadownloader.download.DownloadManager;
import photo.instadownloader.download.ManagerCallback;
import photo.instadownloader.util.AppUtils;

public class DownloadService extends IntentService {

    public static int startNotificationId = 501;
    public static int doneNotificationId = 502;
    /**
     * A single id is shared by the checking and progress notifications, so each notify replaces
     * the previous one and one cancel removes either.
     */
    private static int notificationId = 205;
    /**
     * Static so StickeyDownloadService.markAppClosed can avoid stopping while an instance of this
     * service is alive; set in onCreate and cleared in onDestroy.
     */
    public static boolean running = false;
    /**
     * Changed under synchronized(this) because onStartCommand runs on the main thread and
     * onHandleIntent runs on the worker thread.
     */
    private int pendingCount = 0;
    private InstaDbHelper mediaRepository;
    private NotificationManager notificationManager;
    /**
     * Time of the last progress notification actually shown, read by the throttle in
     * updateProgress.
     */
    private long lastProgressTime = 0;

    public DownloadService() {
        super("download_service");
    }

    /**
     * Sends the stored record id so the receiver can pass it on to the UI, then removes the
     * progress notification.
     */
    private void broadcastDownloadComplete(long downloadId) {
        Intent completionMessage = new Intent("photo.instadownloader.service.downloadstuff");
        completionMessage.putExtra("download_action", "download_complete");
        completionMessage.putExtra("downloadId", downloadId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(completionMessage);
        cancelNotification();
    }

    /**
     * A null or empty URL returns before anything is broadcast, including the task-done message.
     */
    private void startDownload(final String url) {
        if (AppUtils.isEmpty(url))
            return;

        startChecking();

        // Any exception while fetching the post or building the manager is reported as an error
        // carrying the URL, so the receiver can offer a retry for it.
        try {
            InstaDataFetcher fetcher = new InstaDataFetcher(url);
            InstaObject instaObject = fetcher.getPostData();
            // Clears the checking notification before the first progress update replaces it.
            resetNotification();
            new DownloadManager(this, instaObject, new ManagerCallback() {
                @Override
                public void onProgress(int progress, boolean isAlbum, boolean isVideo, int currentAlbumMediaIndex, int albumMediaCount) {
                    updateProgress(progress, isAlbum, isVideo, currentAlbumMediaIndex, albumMediaCount);
                }

                @Override
                public void onError(String message) {
                    Log.d("DownloadIntentService", "onError: " + message);
                    broadcastError(url);
                }

                @Override
                public void onFinished(InstaObject instaObject) {
                    // The helper returns the object with its database record id; an id of -1 or 0
                    // is treated as not stored, and no completion broadcast is sent.
                    InstaObject temp = mediaRepository.addNewInstaObject(instaObject);
                    if (temp.getRecordId() != -1 && temp.getRecordId() != 0) {
                        broadcastDownloadComplete(temp.getRecordId());
                    }
                }
            }).start();
        } catch (Exception e) {
            broadcastError(url);
            e.printStackTrace();
        }
        // Announces that the queue has drained. Example: two URLs arrive and the count is 2;
        // handling the first drops it to 1, so nothing is sent; handling the second drops it to 0,
        // so "download_task_done" is sent.
        if (pendingCount <= 0) {
            Intent completionMessage = new Intent("photo.instadownloader.service.downloadstuff");
            completionMessage.putExtra("download_action", "download_task_done");
            LocalBroadcastManager.getInstance(this).sendBroadcast(completionMessage);
        }

    }

    private void startChecking() {
        showCheckingNotification();
    }

    /**
     * Updates within 600 ms of the last shown one are dropped unless progress is 100. Example: 20%
     * shown at t=1000, 50% at t=1400 dropped, 60% at t=1700 shown, 100% at t=1750 shown anyway.
     */
    private void updateProgress(int progress, boolean isAlbum,
                                boolean isVideo, int currentIndex,
                                int albumMediaCount) {
        // Throttle notification updates, but always show completion
        if (System.currentTimeMillis() - lastProgressTime < 600 && progress < 100)
            return;
        showProgressNotification(progress, isAlbum, isVideo, currentIndex, albumMediaCount);
        // The timestamp is taken only after a notification is shown, so dropped updates do not
        // push the window forward.
        lastProgressTime = System.currentTimeMillis();
    }

    private void broadcastError(String url) {
        Intent errorMessage = new Intent("photo.instadownloader.service.downloadstuff");
        errorMessage.putExtra("download_action", "error");
        errorMessage.putExtra("error_url", url);
        LocalBroadcastManager.getInstance(this).sendBroadcast(errorMessage);
        cancelNotification();
    }

    private void resetNotification() {
        cancelNotification();
    }

    /**
     * Returns a builder with only the icon set; each caller adds its own title, text and progress.
     */
    private NotificationCompat.Builder createNotificationBuilder() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);

        mBuilder.setSmallIcon(R.drawable.ic_notification);
        return mBuilder;
    }
    private void cancelNotification() {
        notificationManager.cancel(notificationId);
    }

    public void showCheckingNotification() {

        NotificationCompat.Builder mBuilder = createNotificationBuilder();
        // Indeterminate progress while the URL is being checked
        mBuilder.setProgress(0, 0, true);
        mBuilder.setContentTitle(getString(R.string.checking_media_url));
        // The remaining count is the number of requests queued behind the current one.
        mBuilder.setContentText(pendingCount + " " + getResources().getString(R.string.item_remaining));
        notificationManager.notify(notificationId, mBuilder.build());

    }

    /**
     * Title text comes from the album and video flags; albums get the album title whether or not
     * the item is a video.
     */
    public void showProgressNotification(int perc, boolean isAlbum,
                                         boolean isVideo, int _progressCount,
                                         int _totalCount) {

        NotificationCompat.Builder mBuilder = createNotificationBuilder();

        if (isAlbum && isVideo) {
            mBuilder.setContentTitle(getResources().getString(R.string.downloading)+" " + getResources().getString(R.string.album));
            // The zero-based album index is shown one-based, so the first album item displays 1.
            mBuilder.setContentText(pendingCount + " " + getResources().getString(R.string.item_remaining)).setNumber(_progressCount + 1);

        } else if (isAlbum && !isVideo) {
            mBuilder.setContentTitle(getResources().getString(R.string.downloading)+" " + getResources().getString(R.string.album));
            mBuilder.setContentText(pendingCount + " " + getResources().getString(R.string.item_remaining)).setNumber(_progressCount + 1);

        } else if (!isAlbum && isVideo) {
            mBuilder.setContentTitle(getResources().getString(R.string.downloading)+" " + getResources().getString(R.string.video));
            mBuilder.setContentText(pendingCount + " " + getResources().getString(R.string.item_remaining));
        } else if (!isAlbum && !isVideo) {
            mBuilder.setContentTitle(getResources().getString(R.string.downloading)+" " + getResources().getString(R.string.image));
            mBuilder.setContentText(pendingCount + " " + getResources().getString(R.string.item_remaining));
        }
        // Determinate bar on a 0–100 scale, matching the percentage passed in.
        mBuilder.setProgress(100, perc, false);
        notificationManager.notify(notificationId, mBuilder.build());
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The database helper and notification manager must exist before any intent is handled,
        // since startDownload's callbacks and notifications use them.
        mediaRepository = new InstaDbHelper(this);
        running = true;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        synchronized (this) {
            // The check keeps the counter from going below zero.
            if (pendingCount != 0)
                pendingCount--;
        }
        if (intent != null) {
            // Assumes every non-null intent carries extras with a "url" string.
            startDownload(intent.getExtras().getString("url"));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            pendingCount++;
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
