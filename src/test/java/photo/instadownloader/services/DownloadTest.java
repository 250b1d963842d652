package photo.instadownloader.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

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
        assertEquals(3 + 1 + 1 + 2, dir.list().length);
        InstaDbHelper db = new InstaDbHelper(app);
        assertEquals(3, db.getData().size());
        assertEquals(3, db.getUncheckedCount());
        InstaObject album = (InstaObject) db.getData().get(0);
        assertEquals(3, album.getMediaList().size());
        assertTrue(new File(album.getProfilePicDataPath()).exists());
        assertEquals(2, db.getProfileList().size());
        String screen = device.screen();
        assertTrue(screen, screen.contains("3 item(s) downloaded"));
    }
}
