/*
 * Drives the app end to end through OnDevice: copied text reaches the clipboard, the download
 * service fetches matching posts from the stub posts directory, and the tests check the files,
 * database rows and notification text left behind. Further tests cover retrying a failed download
 * from its notification, starting the service on boot unless runAlways is false, and the progress
 * and save notifications built directly on service instances.
 */
package photo.instadownloader.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import photo.instadownloader.OnDevice;
import photo.instadownloader.R;
import photo.instadownloader.data.InstaDbHelper;
import photo.instadownloader.model.InstaObject;
import photo.instadownloader.ui.AppMain;

public class DownloadTest extends OnDevice {

    @Test
    public void copiedLinksDownloadPhotoVideoAndAlbum() {
        openMain();
        download("photo1", "video1", "album1");
        AppMain app = AppMain.getInstance();
        File dir = new File(app.getFilesDir(), app.getString(R.string.internal_data_dir));
        // Seven files: the album's three media, one each for the photo and the video, and two more
        // that match the two profiles counted below.
        assertEquals(3 + 1 + 1 + 2, dir.list().length);
        InstaDbHelper db = new InstaDbHelper(app);
        assertEquals(3, db.getData().size());
        assertEquals(3, db.getUncheckedCount());
        // Index 0 is the album though it was downloaded last, so getData lists the newest post
        // first.
        InstaObject album = (InstaObject) db.getData().get(0);
        assertEquals(3, album.getMediaList().size());
        assertTrue(new File(album.getProfilePicDataPath()).exists());
        assertEquals(2, db.getProfileList().size());
        String screen = device.screen();
        assertTrue(screen, screen.contains("3 item(s) saved"));
    }

    @Test
    public void copyingOtherTextDownloadsNothing() {
        openMain();
        device.copy("photo1");
        device.copy("http://example.com/p/photo1/");
        assertEquals(0, new InstaDbHelper(AppMain.getInstance()).getData().size());
        String screen = device.screen();
        // Splitting on the prefix yields one more piece than there are notifications, hence the
        // minus one.
        assertEquals(screen, 1, screen.split("notification: ").length - 1); // the idle one alone
    }

    @Test
    public void failedDownloadRetriesFromItsNotification() throws Exception {
        openMain();
        InstaDbHelper db = new InstaDbHelper(AppMain.getInstance());
        download("later"); // no such post yet
        assertEquals(0, db.getData().size());
        assertTrue(device.screen().contains("Unable to download the post | Tap to retry"));
        // Copying photo1's stub under the name later makes the same link succeed when the
        // notification retries it.
        FileUtils.copyDirectory(new File(posts, "photo1"), new File(posts, "later"));
        device.notification("tap to retry");
        assertEquals(1, db.getData().size());
        assertFalse(device.screen().contains("Tap to retry"));

        File broken = new File(posts, "broken"), photo = new File(broken, "1.jpg");
        FileUtils.copyFile(new File(posts, "photo1/post.properties"), new File(broken, "post.properties"));
        Files.createSymbolicLink(photo.toPath(), new File(broken, "gone.jpg").toPath()); // listed, 404
        download("broken");
        // A post whose media fails adds no row, and its retry notification stays.
        assertEquals(1, db.getData().size());
        assertTrue(device.screen().contains("Tap to retry"));
        // Replacing the link with the real photo lets the second retry store the post.
        Files.delete(photo.toPath());
        FileUtils.copyFile(new File(posts, "photo1/1.jpg"), photo);
        device.notification("tap to retry");
        assertEquals(2, db.getData().size());
    }

    private static final String IDLE = "notification: Insta Downloader | Press";

    @Test
    public void bootStartsTheServiceUnlessRunAlwaysIsOff() {
        SharedPreferences options = AppMain.getInstance().getSharedPreferences("Options", Context.MODE_PRIVATE);
        // commit writes at once, so the boot broadcast already sees runAlways as false; removing
        // the key later restores the default, under which the service starts.
        options.edit().putBoolean("runAlways", false).commit();
        device.broadcast("android.intent.action.BOOT_COMPLETED");
        assertFalse(device.screen().contains(IDLE));
        options.edit().remove("runAlways").commit();
        device.broadcast("android.intent.action.BOOT_COMPLETED");
        assertTrue(device.screen().contains(IDLE));
        download("photo1"); // the clipboard is watched
        assertEquals(1, new InstaDbHelper(AppMain.getInstance()).getData().size());
    }

    @Test
    public void downloadServiceShowsCheckingAndProgress() {
        // Only onCreate runs here; the notification methods are then called directly.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.showCheckingNotification();
        assertTrue(device.screen().contains("notification: Checking the post link… | 0 item(s) remaining (progress)"));
        // In these calls a true first flag shows album, a false first flag with a true second
        // shows video, and both false show image; the number is drawn out of 100.
        service.showProgressNotification(40, true, true, 1, 3);
        String screen = device.screen();
        assertTrue(screen, screen.contains("notification: Downloading album | 0 item(s) remaining (40/100)"));
        // The progress notification replaces the checking one.
        assertFalse(screen, screen.contains("Checking"));
        service.showProgressNotification(100, false, true, 1, 1);
        assertTrue(device.screen().contains("notification: Downloading video | 0 item(s) remaining (100/100)"));
        service.showProgressNotification(10, false, false, 1, 1);
        assertTrue(device.screen().contains("notification: Downloading image | 0 item(s) remaining (10/100)"));
    }

    @Test
    public void saveNotificationSoundAndVibrationFollowOptions() {
        StickeyDownloadService service = Robolectric.buildService(StickeyDownloadService.class).create().get();
        SharedPreferences options = service.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Neither option is set yet, so both count as on and the defaults hold sound and
        // vibration.
        service.showSaveNotification(true, 2, true);
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, shown(service).defaults);
        options.edit().putBoolean("notificationSound", false).commit();
        service.showSaveNotification(true, 2, true);
        assertEquals(Notification.DEFAULT_VIBRATE, shown(service).defaults);
        options.edit().putBoolean("notificationSound", true).putBoolean("notificationVibrate", false).commit();
        service.showSaveNotification(true, 2, true);
        assertEquals(Notification.DEFAULT_SOUND, shown(service).defaults);
        // With vibration off, an explicit one-entry pattern of zero is set rather than no pattern.
        assertArrayEquals(new long[]{0L}, shown(service).vibrate);
        // A false first argument drops all defaults and sets no vibration pattern, whatever the
        // options say.
        service.showSaveNotification(false, 2, true);
        assertEquals(0, shown(service).defaults);
        assertNull(shown(service).vibrate);
    }

    /**
     * Reads the last notification passed to startForeground, so these checks rely on
     * showSaveNotification posting through it.
     */
    private static Notification shown(StickeyDownloadService service) {
        return shadowOf(service).getLastForegroundNotification();
    }
}
