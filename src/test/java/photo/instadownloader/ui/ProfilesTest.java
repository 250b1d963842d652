/*
 * Robolectric tests of the profiles screen, driven through the device helper inherited from
 * OnDevice. Each test opens the main screen, downloads posts by their folder names, opens the
 * profiles list, and then clicks rows and menu items by view id or label, where "#n" picks the
 * n-th match counted from one. Pictures are checked by pixel colour, not by identity: a shown
 * bitmap is unwrapped from its drawable and compared with the served file under posts/users, using
 * the per-channel distance helpers at the end. The network is switched through the shadowed
 * ConnectivityManager so that the picture fetch first fails and then succeeds.
 */
package photo.instadownloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import photo.instadownloader.OnDevice;
import photo.instadownloader.R;
import photo.instadownloader.model.ProfileObject;
import photo.instadownloader.ui.fragment.ProfileListFragment;
import photo.instadownloader.util.AppUtils;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are drawn, as on a device
public class ProfilesTest extends OnDevice {

    @Test
    public void listsAuthorsMostRecentlyUpdatedFirst() {
        openMain();
        // album1 is alice's again, so her row is refreshed rather than added, and it moves above
        // bob's because it was updated last.
        download("photo1", "video1", "album1"); // alice, bob, then alice again
        device.click("btnProfiles");
        ViewGroup list = front().findViewById(R.id.recycleProfileList);
        // Three downloads from two authors give two rows, one row per username.
        assertEquals(2, list.getChildCount());
        assertRow(list.getChildAt(0), "alice", "Alice Example");
        assertRow(list.getChildAt(1), "bob", "Bob Example");
    }

    /**
     * Checks a row's texts exactly and its picture loosely: only the centre pixel is compared, and
     * each channel may differ by up to 23, which tolerates small changes from decoding or scaling.
     */
    private void assertRow(View row, String name, String fullName) {
        assertEquals(name, ((TextView) row.findViewById(R.id.txtProfileNameList)).getText().toString());
        assertEquals(fullName, ((TextView) row.findViewById(R.id.txtProfileFullNameList)).getText().toString());
        Bitmap shown = bitmap(((ImageView) row.findViewById(R.id.imgProfilePicList)).getDrawable());
        Bitmap served = served(name);
        assertTrue(name, distance(centre(served), centre(shown)) < 24);
    }

    @Test
    public void copiesNameAndFullName() {
        openMain();
        download("photo1", "video1"); // rows: bob, alice
        device.click("btnProfiles");
        // "#2" is the second row, alice's, so the copied name is her username and a toast confirms
        // it.
        device.click("imgDownloadProfileListOptions#2");
        device.click("Copy name");
        assertEquals("alice", clip());
        assertEquals(front().getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
        // The second toast has the same text as the first, so the count, not the text, shows that
        // another toast appeared.
        int toasts = ShadowToast.shownToastCount();
        device.click("imgDownloadProfileListOptions#1");
        device.click("Copy full name");
        assertEquals("Bob Example", clip());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void fullSizeShowsBlurredStoredPictureThenServedOneAndSaves() {
        openMain();
        download("photo1", "video1");
        device.click("btnProfiles");
        setNetwork(false); // the fetch waits, so the stored picture stays in view
        device.click("imgDownloadProfileListOptions#1");
        device.click("Download full-size picture");
        ImageView image = front().findViewById(R.id.imgProfilePicDownload);
        Bitmap served = served("bob");
        Bitmap blurred = bitmap(image.getDrawable());
        // The stored picture is shown blurred: it has the same width as the served one, some pixel
        // differs by more than 60 in a channel, yet the centre stays within 24, so it is still
        // bob's picture.
        assertEquals(served.getWidth(), blurred.getWidth());
        assertTrue(maxDistance(served, blurred) > 60); // bob's picture, blurred
        assertTrue(distance(centre(served), centre(blurred)) < 24);
        // Without a network the fetch fails: the error view shows, the internet error toast is the
        // latest, and saving stays disabled while no served picture is in view.
        assertTrue(front().findViewById(R.id.errorView).isShown());
        assertEquals(front().getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertFalse(device.optionsMenu().findItem(R.id.action_save_profile_pic).isEnabled());

        setNetwork(true);
        device.click("errorView"); // retries
        // After the retry the served picture replaces the blurred one, and a limit of 8 on every
        // pixel means it is shown unblurred.
        assertTrue(maxDistance(served, bitmap(image.getDrawable())) < 8);
        assertFalse(front().findViewById(R.id.errorView).isShown());
        device.click("action_save_profile_pic");
        // Saving writes exactly one file to the media directory, named by the username followed by
        // 14 digits, and asks the media scanner to index it by its file URI.
        File[] saved = AppUtils.getMediaDirectory().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("bob\\d{14}\\.jpg"));
        Bitmap file = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(served.getWidth(), file.getWidth());
        assertTrue(distance(centre(served), centre(file)) < 24);
        assertTrue(shadowOf(front().getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(saved[0]).equals(i.getData())));
        assertEquals(front().getString(R.string.save_media_noti_content_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownUserShowsErrorViewThatRetries() throws Exception {
        openMain();
        download("photo2"); // carol has no picture on the server
        device.click("btnProfiles");
        device.click("imgDownloadProfileListOptions");
        device.click("Download full-size picture");
        // A missing picture on the server gives the same error view as a missing network, with
        // saving disabled.
        assertTrue(front().findViewById(R.id.errorView).isShown());
        assertFalse(device.optionsMenu().findItem(R.id.action_save_profile_pic).isEnabled());
        // Giving carol a picture (a copy of alice's) makes the retry succeed; the copy is deleted
        // in finally, even when an assertion fails, so posts/users again lacks carol's file.
        File carol = new File(posts, "users/carol.jpg");
        FileUtils.copyFile(new File(posts, "users/alice.jpg"), carol);
        try {
            device.click("errorView");
            assertFalse(front().findViewById(R.id.errorView).isShown());
            assertTrue(device.optionsMenu().findItem(R.id.action_save_profile_pic).isEnabled());
        } finally {
            carol.delete();
        }
    }

    @Test
    public void profileWithoutNameIsRefused() {
        openMain();
        device.click("btnProfiles");
        ProfileListFragment list = (ProfileListFragment) front().getFragmentManager().findFragmentById(R.id.container);
        // The fragment is called directly with a ProfileObject built only from an id, which no
        // click on the list produces; the refusal shows the error toast and leaves the list in
        // view.
        list.onDownloadFullSizeRequested(0, new ProfileObject(1));
        // Lets the work started by the call run before the toast is read.
        device.waitIdle();
        assertEquals(front().getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(front().findViewById(R.id.recycleProfileList).isShown());
    }

    private String clip() {
        ClipboardManager cm = front().getSystemService(ClipboardManager.class);
        // Reads the first item of the primary clip, so it fails with an exception if nothing was
        // copied.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void setNetwork(boolean on) {
        // A null active network reads as offline; on builds a connected Wi-Fi network.
        shadowOf(front().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : null);
    }

    private static Bitmap served(String user) {
        // Decodes the picture the server holds for a user; BitmapFactory returns null if the file
        // is absent or cannot be decoded.
        return BitmapFactory.decodeFile(new File(posts, "users/" + user + ".jpg").getPath());
    }

    private static Bitmap bitmap(Drawable d) {
        // getCurrent unwraps a container drawable to the one being drawn; the result must be a
        // plain BitmapDrawable or Glide's bitmap drawable, and any other type fails the test with
        // a ClassCastException.
        Drawable shown = d.getCurrent();
        return shown instanceof BitmapDrawable b ? b.getBitmap() : ((GlideBitmapDrawable) shown).getBitmap();
    }

    private static int centre(Bitmap b) {
        // Integer division picks the middle pixel: a 101 by 50 bitmap gives (50, 25).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int distance(int a, int b) {
        // The largest absolute difference among red, green and blue, ignoring alpha: 0xFF102030
        // against 0xFF152A30 gives max(5, 10, 0) = 10.
        return Math.max(Math.abs(Color.red(a) - Color.red(b)), Math.max(
                Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }

    /** The largest colour difference between two pictures of the same size. */
    private static int maxDistance(Bitmap a, Bitmap b) {
        // Sizes are compared first so that a mismatch message shows both, and so that getPixel
        // never reads out of range in the loops below.
        assertEquals(a.getWidth() + "x" + a.getHeight(), b.getWidth() + "x" + b.getHeight());
        int max = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                max = Math.max(max, distance(a.getPixel(x, y), b.getPixel(x, y)));
            }
        }
        return max;
    }
}
