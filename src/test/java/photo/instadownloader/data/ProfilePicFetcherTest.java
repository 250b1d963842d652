/*
 * Runs ProfilePicFetcher against a local stub server, pointing the app at it through the
 * photo.instadownloader.instagram_url system property set once for the class. fetch starts the
 * fetcher, waits for it to finish and returns the address its listener received. A known user must
 * give a full-size address, and an unknown user or a bad page an empty string.
 */
package photo.instadownloader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import instagram.InstagramServer;
import photo.instadownloader.OneReplyServer;

@RunWith(RobolectricTestRunner.class)
public class ProfilePicFetcherTest {
    private static InstagramServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new InstagramServer(new File("stubs/instagram/posts"));
        System.setProperty("photo.instadownloader.instagram_url", "http://127.0.0.1:" + server.start() + "/");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("photo.instadownloader.instagram_url");
        server.stop();
    }

    private String fetch(String username) throws Exception {
        // A one-element array, because the lambda may only capture an effectively final local; it
        // stays null if the listener is never called.
        String[] url = new String[1];
        ProfilePicFetcher fetcher = new ProfilePicFetcher(username);
        fetcher.setListener(profilePicUrl -> url[0] = profilePicUrl);
        fetcher.start();
        // join waits for the run to end, so the listener's write is visible before url[0] is read.
        fetcher.join();
        return url[0];
    }

    @Test
    public void givesTheFullSizeAddress() throws Exception {
        String url = fetch("alice");
        assertTrue(url, url.contains("/s1080x1080/"));
        assertFalse(url.contains("/vp"));
        assertFalse(url.contains("s150x150"));
    }

    @Test
    public void unknownUserGivesAnEmptyAddress() throws Exception {
        assertEquals("", fetch("nobody"));
    }

    /**
     * The three replies stand for a cut-off reply, a server that never answers and a full page
     * with no profile data; the timeout bounds the silent case.
     */
    @Test(timeout = 90000)
    public void pageCutOffSilentOrWithoutDataGivesAnEmptyAddress() throws Exception {
        String instagram = System.getProperty("photo.instadownloader.instagram_url");
        try {
            for (String reply : new String[]{OneReplyServer.BROKEN, null,
                    "HTTP/1.1 200 OK\r\nContent-Length: 13\r\n\r\n<html></html>"}) {
                System.setProperty("photo.instadownloader.instagram_url", OneReplyServer.start(reply));
                assertEquals("", fetch("alice"));
            }
        } finally {
            // Restored in finally, so a failed assertion does not leave the rest of the class
            // aimed at a one-reply server.
            System.setProperty("photo.instadownloader.instagram_url", instagram);
        }
    }
}
