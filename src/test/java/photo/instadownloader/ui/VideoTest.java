/*
 * Robolectric tests of video playback from the Downloads list, from an album's pages and from the
 * post screen, driven through the inherited device helper. Each test downloads a post, opens the
 * player by clicking a play icon, and then reads the VideoPlayerFragment's "path" argument and the
 * EasyVideoPlayer's playing state. The saved path the tests expect is read from AppMain's recent
 * items. One test rewrites the served video as a bare mp4 header so that playback keeps going, one
 * builds its own album folder, and one deletes the saved file before playing.
 */
package photo.instadownloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import photo.instadownloader.OnDevice;
import photo.instadownloader.R;
import photo.instadownloader.ui.fragment.VideoPlayerFragment;
import photo.instadownloader.videoplayer.EasyVideoPlayer;

public class VideoTest extends OnDevice {

    @Test
    public void playsFromTheCardPausesWhenLeftAndGoesBackToTheList() throws Exception {
        // Replaces the served file before downloading, so the saved copy is the long header-only
        // video.
        longVideo(new File(posts, "video1/1.mp4"));
        openMain();
        download("video1");
        device.click("imgGridMediaImage"); // the download's card
        device.click("imgVideoPlay");
        Fragment shown = front().getFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof VideoPlayerFragment);
        // The player receives the saved file's path.
        assertEquals(videoPath(), shown.getArguments().getString("path"));
        EasyVideoPlayer player = front().findViewById(R.id.videoPlayer);
        assertTrue(player.isPlaying());
        device.click("videoPlayer"); // a tap pauses, another plays on
        assertFalse(player.isPlaying());
        device.click("videoPlayer");
        assertTrue(player.isPlaying());
        device.notification("Insta Downloader"); // another screen comes in front
        assertFalse(player.isPlaying());
        device.back();
        device.back();
        assertTrue(front().findViewById(R.id.recycleList).isShown());
    }

    @Test
    public void playsFromAnAlbumsVideoPage() {
        openMain();
        download("album1");
        device.click("imgGridMediaImage");
        RecyclerViewPager pager = front().findViewById(R.id.recyclerViewPagerAlbum);
        device.swipe("recyclerViewPagerAlbum", -300, 0, 100); // a page at a time
        assertEquals(1, pager.getCurrentPosition());
        device.swipe("recyclerViewPagerAlbum", -300, 0, 100);
        assertEquals(2, pager.getCurrentPosition());
        device.click("imgVideoPlay"); // the play icon of the album's third page
        Fragment shown = front().getFragmentManager().findFragmentById(R.id.container);
        // Index 2 of the album's media is the page now shown, so its saved path is what the player
        // gets.
        assertEquals(AppMain.getInstance().getRecentItems().get(0).getMediaList().get(2).getMediaSavedPath(),
                shown.getArguments().getString("path"));
    }

    @Test
    public void albumOnThePostScreenSharesItsPageAfterItsVideoPlayed() throws Exception {
        File album = new File(posts, "album9");
        // A copy of album1 in a new folder, with a 140-character caption of its own, so that its
        // card shows the "more" link that opens the post screen.
        FileUtils.copyDirectory(new File(posts, "album1"), album);
        Files.writeString(new File(album, "post.properties").toPath(), "username=alice\ncaption=" + "Three things. ".repeat(10));
        openMain();
        download("album9");
        device.click("imgGridMediaImage");
        device.swipe("recycleList", -300, 100);
        device.click("more"); // the post screen
        device.swipe("recyclerViewPagerAlbum", -300, 0, 100);
        device.swipe("recyclerViewPagerAlbum", -300, 0, 100);
        device.click("imgVideoPlay");
        // Back from the player leaves the post screen on the album's video page.
        device.back();
        device.screen(); // forgets the intents sent so far
        device.click("imgOptionDownloadedMedia");
        device.click("Share");
        String video = AppMain.getInstance().getRecentItems().get(0).getMediaList().get(2).getMediaSavedPath();
        // Share picks up the page left in view: the video, typed as video and named by its file.
        assertTrue(device.screen().contains("type=video/* data=content://photo.instadownloader/media/" + new File(video).getName()));
    }

    @Test
    public void goneFileFromThePostScreenDoesNotCrash() {
        openMain();
        download("video1");
        device.click("imgGridMediaImage");
        device.swipe("recycleList", -300, 100);
        device.click("more"); // the post screen
        // The saved video is deleted after the post screen is open and before play is pressed.
        assertTrue(new File(videoPath()).delete());
        device.click("imgVideoPlay");
        EasyVideoPlayer player = front().findViewById(R.id.videoPlayer);
        // The player still opens but does not play, and a tap cannot start it.
        assertTrue(player.isShown());
        assertFalse(player.isPlaying());
        device.click("videoPlayer"); // a tap toggles play: there is nothing to play
        assertFalse(player.isPlaying());
        device.back();
        // Back returns to the post screen, whose play icon is still shown.
        assertTrue(front().findViewById(R.id.imgVideoPlay).isShown());
    }

    private static String videoPath() {
        // The first media item of the newest download; in the tests that call this, it is the only
        // download.
        return AppMain.getInstance().getRecentItems().get(0).getMediaList().get(0).getMediaSavedPath();
    }

    /** Makes the post's video ten minutes long (an mp4 header alone), so that it plays on. */
    private static void longVideo(File mp4) throws Exception {
        // The header becomes the file's whole content, because Files.write replaces what was
        // there; any of the 116 allocated bytes not put below stay zero.
        ByteBuffer b = ByteBuffer.allocate(116);
        b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(600_000).putInt(0x10000).putShort((short) 0x100);
        Files.write(mp4.toPath(), b.array());
    }
}
