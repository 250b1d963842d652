package photo.instadownloader;

import android.app.Activity;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import host.Device;
import host.Host;
import instagram.InstagramServer;

/**
 * Runs the app from its start on the host, with the Instagram stand-in serving a fresh copy of the
 * sample posts (stubs/instagram/posts) that a test may change.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnDevice {
    protected static File posts;
    private static InstagramServer server;
    protected Device device;

    @BeforeClass
    public static void startInstagram() throws Exception {
        posts = Files.createTempDirectory("posts").toFile();
        FileUtils.copyDirectory(new File("stubs/instagram/posts"), posts);
        server = Host.startInstagram(posts);
    }

    @AfterClass
    public static void stopInstagram() throws Exception {
        server.stop();
        FileUtils.deleteDirectory(posts);
    }

    @Before
    public void startApp() {
        device = new Device();
        device.start();
    }

    /** Leaves the tutorial that the first start shows. */
    protected void openMain() {
        device.click("btnLetsGo");
    }

    /** Copies each post's link, as the user does in Instagram, and lets the download finish. */
    protected void download(String... codes) {
        for (String code : codes) {
            device.copy(link(code));
        }
    }

    protected static String link(String code) {
        return "http://www.instagram.com/p/" + code + "/";
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T front() {
        return (T) device.activity();
    }
}
