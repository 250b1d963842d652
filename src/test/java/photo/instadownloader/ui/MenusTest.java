/*
 * Covers the options popup and the screens around it through OnDevice. The tests go through the
 * first-open tutorial, each popup item's screen or outgoing intent, the unpaid premium flow, the
 * banner area on every screen and the two notification switches. They also check how the runAlways
 * choice decides whether the download service outlives the app. check asserts substrings of the
 * screen dump, and downloads counts stored posts.
 */
package photo.instadownloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import billing.Billing;
import host.Device;
import photo.instadownloader.OnDevice;
import photo.instadownloader.R;
import photo.instadownloader.data.InstaDbHelper;
import photo.instadownloader.ui.tutorial.TutorialActivity;

public class MenusTest extends OnDevice {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app reads, so the tests can inspect and preset its options.
     */
    private final SharedPreferences options = app.getSharedPreferences("Options", Context.MODE_PRIVATE);

    /** Opens the options popup, picks the items in turn and returns the screen. */
    private String popup(String... picks) {
        device.click("action_options");
        for (String pick : picks) device.click(pick);
        return device.screen();
    }

    private static void check(String screen, String... parts) {
        for (String part : parts) assertTrue(screen, screen.contains(part));
    }

    private int downloads() {
        // try-with-resources closes the helper after each count.
        try (InstaDbHelper db = new InstaDbHelper(app)) {
            return db.getData().size();
        }
    }

    /** The banner area is on screen, sized to the 320x50 dp banner. */
    private void banner(int id) {
        View area = front().findViewById(id);
        assertTrue(area.isShown());
        // getWidth and getHeight are pixels, so comparing them with 320 and 50 assumes a density
        // of 1.
        assertEquals(320, area.getWidth());
        assertEquals(50, area.getHeight());
    }

    @Test
    public void tutorialShowsOnFirstOpenOnly() {
        // Without openMain the first screen is the tutorial, since this is the first open.
        TutorialActivity tutorial = front();
        device.click("frmPlay");
        assertEquals(View.GONE, tutorial.findViewById(R.id.frmPlay).getVisibility());
        assertTrue(((VideoView) tutorial.findViewById(R.id.videoView)).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the one-second clip ends
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.frmPlay).getVisibility());
        openMain();
        // Reaching the main screen records that the first open is over.
        assertFalse(options.getBoolean("firstOpen", true));
        assertTrue(front() instanceof MainActivity);
        device.back();
        // Back from the main screen finishes it, leaving no activity.
        assertNull(device.activity());
        // A fresh device restarts the app, which now skips the tutorial.
        device = new Device();
        device.start();
        assertTrue(front() instanceof MainActivity);
    }

    @Test
    public void popupOpensItsScreensAndOtherApps() {
        openMain();
        check(popup(), "popup menu: [Go premium] [Notifications] [Download service] [How to use] [About] [Feedback] [Rate us] [Share app]");
        device.back();
        // No app handles mailto yet, so Feedback only shows a toast.
        check(popup("Feedback"), "toast: No email app is installed");
        check(popup("Rate us"), "sent: android.intent.action.VIEW data=market://details?id=photo.instadownloader");
        check(popup("Share app"), "sent: android.intent.action.CHOOSER title=\"Share via\" of {android.intent.action.SEND"
                + " type=text/plain text=\"Save Instagram photos and videos with Insta Downloader.\"}");
        // Registering an activity with a mailto SENDTO filter lets Feedback send its intent
        // instead.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        check(popup("Feedback"), "sent: android.intent.action.SENDTO data=mailto:");
        popup("How to use");
        assertTrue(front() instanceof TutorialActivity);
        device.back();
        String about = popup("About");
        check(about, "activity MainActivity \"About\"", "TextView \"Insta Downloader\\nVersion 1.0\"");
        // The About screen hides the bottom bar.
        assertFalse(about, about.contains("bottomNavigation"));
        banner(R.id.flAdsAboutUs);
    }

    @Test
    public void premiumPurchaseEndsUnpaid() {
        openMain();
        // An unfinished purchase keeps the banner and the Go premium item.
        check(popup("Go premium"), "toast: Purchase was not completed");
        banner(R.id.flAdsGrid);
        check(popup(), "[Go premium]");
        device.back();
        // Reset in finally, so later tests start unpaid.
        Billing.setPurchasedForTest("premium", true);
        try {
            String screen = popup();
            assertFalse(screen, screen.contains("Go premium"));
        } finally {
            Billing.setPurchasedForTest("premium", false);
        }
    }

    @Test
    public void everyScreenShowsTheBannerArea() {
        openMain();
        download("photo1", "video1");
        banner(R.id.flAdsGrid);
        device.click("imgGridMediaImage");
        banner(R.id.flAdsList);
        device.click("imgVideoPlay");
        banner(R.id.flAdsVideoPlayer);
        device.back();
        // A slow 250 px drag scrolls the list far enough to reach the more item.
        device.swipe("recycleList", -250, 10000);
        device.click("more");
        banner(R.id.flAdsExplore);
        device.click("btnGallery");
        banner(R.id.flAdsGrid);
        device.click("btnProfiles");
        banner(R.id.flAdsProfileList);
        device.click("imgDownloadProfileListOptions");
        device.click("Download full-size picture");
        banner(R.id.flAdsProfilePicDownload);
    }

    @Test
    public void notificationItemsFlipTheirPreferences() {
        openMain();
        // Both switches start checked, and each click flips only its own key.
        check(popup("Notifications"), "popup menu: [Sound checked] [Vibrate checked]");
        device.click("Sound");
        assertFalse(options.getBoolean("notificationSound", true));
        check(popup("Notifications"), "[Sound unchecked] [Vibrate checked]");
        device.click("Vibrate");
        assertFalse(options.getBoolean("notificationVibrate", true));
        check(popup("Notifications"), "[Sound unchecked] [Vibrate unchecked]");
        device.click("Sound");
        assertTrue(options.getBoolean("notificationSound", false));
        assertFalse(options.getBoolean("notificationVibrate", true));
    }

    @Test
    public void serviceChoiceDecidesWhetherClosingTheAppStopsIt() {
        openMain();
        check(popup("Download service"), "popup menu: [Always checked] [When the app runs unchecked]");
        device.click("When the app runs");
        assertFalse(options.getBoolean("runAlways", true));
        check(popup("Download service"), "[Always unchecked] [When the app runs checked]");
        device.back();
        device.back(); // closes the app: the service stops watching the clipboard
        download("photo1");
        assertEquals(0, downloads());

        // The app restarts; choosing Always keeps the service running after back closes the app,
        // so the next copied link is saved.
        device = new Device();
        device.start();
        popup("Download service", "Always");
        assertTrue(options.getBoolean("runAlways", false));
        device.back();
        download("photo1");
        assertEquals(1, downloads());
    }

    @Test
    public void lastDownloadStopsTheServiceOnlyOnceTheAppIsClosed() {
        // runAlways is false, so only the app being closed lets the service stop.
        options.edit().putBoolean("runAlways", false).apply();
        openMain();
        download("photo1"); // its task ends while the app runs: the service goes on
        check(device.screen(), "notification: Insta Downloader | 1 item(s) saved");
        // The clip is set directly so the next step runs while photo2 is still in progress.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("text", link("photo2")));
        device.back(); // closed while photo2 downloads: the service waits for the task's end
        assertNull(device.activity());
        // photo2 was still saved after the app closed.
        assertEquals(2, downloads());
        download("video1");
        // Once that last task ended with the app closed, the service stopped, so video1 is not
        // saved.
        assertEquals(2, downloads());
    }
}
