/*
 * Exercises MediaDownloader's resume path against the stub server and one-reply servers. Each test
 * seeds the download's target file with a chosen prefix, calls resumeDownload and treats the
 * download as finished on return. The listener records the last error, the saved path and a
 * success count in instance fields, which JUnit starts fresh for every test.
 */
package photo.instadownloader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import instagram.InstagramServer;
import photo.instadownloader.OneReplyServer;

@RunWith(RobolectricTestRunner.class)
public class BaseDownloaderTest {
    private static InstagramServer server;
    private static String base;
    private final byte[] photo = Files.readAllBytes(new File("stubs/instagram/posts/photo1/1.jpg").toPath());
    private String error;
    private String saved;
    private int successes;

    /**
     * Declared only to pass on the IOException that the photo field's initializer can throw, as
     * Java requires of every constructor.
     */
    public BaseDownloaderTest() throws Exception {
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new InstagramServer(new File("stubs/instagram/posts"));
        base = "http://127.0.0.1:" + server.start() + "/media/";
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Every downloader writes to a target named post.jpg; a non-null partial is written there
     * before resuming, while null keeps whatever file the target already holds.
     */
    private MediaDownloader downloader(String url, byte[] partial) throws Exception {
        MediaDownloader downloader = new MediaDownloader(RuntimeEnvironment.getApplication(), url, "post.jpg",
                new BaseDownloader.DownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(String message) {
                        error = message;
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        saved = filePath;
                        successes++;
                    }
                });
        if (partial != null) {
            Files.write(downloader.targetFile.toPath(), partial);
        }
        return downloader;
    }

    @Test
    public void resumesFromThePartialFile() throws Exception {
        // A 100-byte prefix of the real photo, so only the rest must be fetched to rebuild all of
        // it.
        MediaDownloader downloader = downloader(base + "photo1/1.jpg", Arrays.copyOf(photo, 100));
        downloader.resumeDownload();
        assertNull(error);
        assertEquals(downloader.targetFile.getAbsolutePath(), saved);
        assertArrayEquals(photo, Files.readAllBytes(downloader.targetFile.toPath()));

        // Cleared so the check below proves a second onSuccess call.
        saved = null;
        downloader(base + "photo1/1.jpg", null).resumeDownload(); // the file is complete
        assertNull(error);
        assertEquals(downloader.targetFile.getAbsolutePath(), saved);
        assertArrayEquals(photo, Files.readAllBytes(downloader.targetFile.toPath()));
    }

    @Test
    public void serverThatIgnoresTheRangeOrRedirectsGivesTheWholeFileOnce() throws Exception {
        // The 200 reply ignores the range, so the five seeded bytes must be replaced rather than
        // kept: the result is 0123456789, not 012340123456789.
        MediaDownloader whole = downloader(OneReplyServer.start("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\n0123456789"),
                "01234".getBytes());
        whole.resumeDownload();
        assertEquals("0123456789", new String(Files.readAllBytes(whole.targetFile.toPath())));

        MediaDownloader moved = downloader(OneReplyServer.start("HTTP/1.1 302 Found\r\nLocation: " + base
                + "photo1/1.jpg\r\nContent-Length: 0\r\n\r\n"), new byte[0]);
        moved.resumeDownload();
        assertNull(error);
        // One success from each of the two downloaders in this test.
        assertEquals(2, successes);
        assertArrayEquals(photo, Files.readAllBytes(moved.targetFile.toPath()));
    }

    @Test
    public void rangePastTheEndFailsAndDeletesThePartialFile() throws Exception {
        // Ten bytes longer than the photo, so the resume starts past its end.
        MediaDownloader downloader = downloader(base + "photo1/1.jpg", Arrays.copyOf(photo, photo.length + 10));
        downloader.resumeDownload();
        assertTrue(error != null);
        assertNull(saved);
        assertFalse(downloader.targetFile.exists());
    }

    @Test
    public void missingMediaOrRefusedConnectionIsReportedToTheListener() throws Exception {
        downloader(base + "photo1/9.jpg", null).resumeDownload();
        assertTrue(error.contains("404"));
        assertNull(saved);

        error = null;
        // Binding port 0 and closing it at once yields a port with no listener, so the connection
        // is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        downloader("http://127.0.0.1:" + closed.getLocalPort() + "/1.jpg", null).resumeDownload();
        assertTrue(error != null);
        assertNull(saved);
    }
}
