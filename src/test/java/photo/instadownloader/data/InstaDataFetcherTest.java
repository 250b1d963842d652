/*
 * Starts InstagramServer on a temporary copy of two sample posts plus one built here with an empty
 * username, and also uses OneReplyServer. The InstaDataFetcher constructor fetches and parses the
 * page, so every failure shows as an exception from new. Covered are an album and a single post,
 * rejection of the post with no username, a code with no post folder, a reply cut off inside its
 * first chunk, and a server that never answers.
 */
package photo.instadownloader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

import instagram.InstagramServer;
import photo.instadownloader.OneReplyServer;
import photo.instadownloader.model.InstaException;
import photo.instadownloader.model.InstaObject;

@RunWith(RobolectricTestRunner.class)
public class InstaDataFetcherTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static InstagramServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        File posts = folder.getRoot();
        File anonymous = new File(posts, "anonymous");
        anonymous.mkdirs();
        Files.copy(new File("stubs/instagram/posts/photo1/1.jpg").toPath(), new File(anonymous, "1.jpg").toPath());
        // An empty username field, which the fetcher must reject with InstaException.
        Files.write(new File(anonymous, "post.properties").toPath(), "username=\ncaption=nobody\n".getBytes());
        for (String code : new String[]{"photo1", "album1"}) {
            File post = new File(posts, code);
            post.mkdirs();
            for (File file : new File("stubs/instagram/posts", code).listFiles()) {
                Files.copy(file.toPath(), new File(post, file.getName()).toPath());
            }
        }
        server = new InstagramServer(posts);
        // Base ends in /p/, so a code is appended to give a post path such as /p/album1/.
        base = "http://127.0.0.1:" + server.start() + "/p/";
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void albumGivesOneMediaPerItemAndSinglePostOne() throws Exception {
        InstaObject album = new InstaDataFetcher(base + "album1/").getPostData();
        assertTrue(album.isAlbum());
        assertEquals(3, album.getMediaList().size());
        assertFalse(album.getMediaList().get(0).isVideo());
        // The album's third item is the video, and its URL comes from the 3.mp4 file.
        assertTrue(album.getMediaList().get(2).isVideo());
        assertTrue(album.getMediaList().get(2).getMediaUrl().endsWith("3.mp4"));
        // The first album image is 320 wide and 240 high, as read back from the page.
        assertEquals(240, album.getMediaList().get(0).getDimensions().getHeight());
        assertEquals(320, album.getMediaList().get(0).getDimensions().getWidth());
        assertEquals("alice", album.getUsername());
        assertEquals("Alice Example", album.getFullName());
        assertEquals("Three things: green, blue and a clip.", album.getText());

        InstaObject single = new InstaDataFetcher(base + "photo1/").getPostData();
        assertFalse(single.isAlbum());
        assertEquals(1, single.getMediaList().size());
        assertTrue(single.getMediaList().get(0).getMediaUrl().endsWith("1.jpg"));
        // The profile picture URL must be the 150 by 150 variant.
        assertTrue(single.getProfilePicUrl().contains("/s150x150/"));
    }

    @Test(expected = InstaException.class)
    public void postWithoutUsernameIsRejected() throws Exception {
        new InstaDataFetcher(base + "anonymous/");
    }

    @Test(expected = FileNotFoundException.class)
    public void missingPageFails() throws Exception {
        new InstaDataFetcher(base + "gone/");
    }

    /**
     * The reply ends inside its first chunk and the socket closes, so the read must fail with an
     * IOException within ten seconds.
     */
    @Test(timeout = 10000, expected = IOException.class)
    public void pageCutOffFailsInsteadOfReadingForever() throws Exception {
        new InstaDataFetcher(OneReplyServer.start(OneReplyServer.BROKEN) + "p/photo1/");
    }

    /**
     * With no reply, the server holds the connection silently for 120 seconds, so the fetcher's
     * read timeout must fire well inside the 45 seconds allowed here.
     */
    @Test(timeout = 45000, expected = SocketTimeoutException.class)
    public void silentServerTimesOut() throws Exception {
        new InstaDataFetcher(OneReplyServer.start(null) + "p/photo1/");
    }
}
