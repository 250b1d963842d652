/*
 * Drives AppMain through OnDevice: stub posts are downloaded, then the tests check how marking
 * saved, reloading and removing move items between the two lists and the database flag. The post
 * screen's delete, save and copy buttons are then pressed, with a #n suffix picking the nth card
 * or grid item.
 */
package photo.instadownloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.view.ViewGroup;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.instadownloader.OnDevice;
import photo.instadownloader.R;
import photo.instadownloader.data.InstaDbHelper;
import photo.instadownloader.model.InstaObject;
import photo.instadownloader.model.Media;
import photo.instadownloader.util.AppUtils;

/** The rules under the screens: the recent/saved split and its moves, delete, save, card positions. */
public class AppMainTest extends OnDevice {

    @Test
    public void downloadsSplitByFlagAndMoveInTheSameLists() throws Exception {
        openMain();
        download("photo1", "album1", "video1");
        AppMain app = AppMain.getInstance();
        InstaDbHelper db = new InstaDbHelper(app);
        ArrayList<InstaObject> recent = app.getRecentItems(), saved = app.getSavedItems();
        // Newest download first, though downloaded as photo1, album1, video1.
        assertEquals(List.of("video1", "album1", "photo1"), codes(recent));
        assertTrue(saved.isEmpty());

        InstaObject album = recent.get(1);
        for (Media m : album.getMediaList()) // as the Save button does first; rows whose file is gone are dropped
            FileUtils.copyFile(m.getMediaFile(), new File(AppUtils.getDownloadDirectory(), m.getMediaFile().getName()));
        app.markSaved(album);
        assertEquals(List.of("video1", "photo1"), codes(recent));
        assertEquals(List.of("album1"), codes(saved));
        // A saved post has its flag cleared; recent posts keep it set, as checked in the next
        // test.
        assertFalse(db.getInstaDataById(album.getRecordId()).isFlag());

        app.loadAllDownloadData();
        // Reloading refills the same list objects instead of replacing them, so anything holding
        // them sees the new contents.
        assertSame(recent, app.getRecentItems());
        assertSame(saved, app.getSavedItems());
        assertEquals(List.of("video1", "photo1"), codes(recent));
        assertEquals(List.of("album1"), codes(saved));

        // a copy, as the post screen gets it through its arguments
        app.removeInstaObject(db.getInstaDataById(recent.get(1).getRecordId()));
        // The saved list's own object is removed too; afterwards one row, video1, is left.
        app.removeInstaObject(saved.get(0));
        assertEquals(List.of("video1"), codes(recent));
        assertTrue(saved.isEmpty());
        assertEquals(1, db.getData().size());
    }

    @Test
    @Config(qualifiers = "h1900dp")
    public void deleteWaitsForTheDialogAndSaveRefusesAMissingFile() {
        openMain();
        download("photo1", "album1");
        device.click("imgGridMediaImage#1");
        AppMain app = AppMain.getInstance();
        // Card 1 is the album, the newer of the two downloads.
        InstaObject album = app.getRecentItems().get(0);
        device.click("imgOptionDownloadedMedia#1");
        device.click("Delete");
        // Cancel must leave both rows, both cards and the album's files.
        device.click("Cancel");
        assertEquals(2, new InstaDbHelper(app).getData().size());
        assertEquals(2, ((ViewGroup) front().findViewById(R.id.recycleList)).getChildCount());
        assertTrue(album.getMediaList().get(2).getMediaFile().exists());

        File gone = album.getMediaList().get(2).getMediaFile();
        assertTrue(gone.delete());
        // With one media file gone, saving is refused with a toast: nothing is copied, the other
        // files stay, and the album keeps its flag and its place in the recent list.
        device.click("bottomButtonSave#1");
        assertEquals("Unable to save", ShadowToast.getTextOfLatestToast());
        assertTrue(album.getMediaList().get(0).getMediaFile().exists());
        assertEquals(0, AppUtils.getDownloadDirectory().list().length);
        assertTrue(new InstaDbHelper(app).getInstaDataById(album.getRecordId()).isFlag());
        assertEquals(2, app.getRecentItems().size());
    }

    @Test
    @Config(qualifiers = "h1900dp")
    public void cardNActsOnItemN() {
        openMain();
        download("photo1", "album1", "video1");
        device.click("imgGridMediaImage#1");
        AppMain app = AppMain.getInstance();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // Cards follow the recent order video1, album1, photo1, so card 3 copies photo1's caption.
        device.click("bottomButtonCopy#3");
        assertEquals("A red circle on white.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        device.click("bottomButtonSave#2");
        assertEquals(List.of("album1"), codes(app.getSavedItems()));
        // Saving album1 moved photo1 up to card 2; the first Delete picks the menu item and the
        // second confirms the dialog, leaving only video1.
        device.click("imgOptionDownloadedMedia#2");
        device.click("Delete");
        device.click("Delete");
        assertEquals(List.of("video1"), codes(app.getRecentItems()));
    }

    private static List<String> codes(List<InstaObject> items) {
        List<String> codes = new ArrayList<>();
        for (InstaObject item : items) codes.add(item.getInstaDataUrl().replaceAll(".*/p/([^/]+)/?.*", "$1"));
        return codes;
    }
}
