// Stand-in for starting the app on a device: runs the Instagram stand-in, points the app at it and
// plays the given steps on the app under Robolectric (HostSession).
package host;

import instagram.InstagramServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Steps come from the arguments (split on ';') or, without arguments, from standard input. */
public class Host {
    public static void main(String[] args) throws Exception {
        String steps = args.length > 0 ? String.join(" ", args).replace(';', '\n')
                : new String(System.in.readAllBytes(), StandardCharsets.UTF_8);
        InstagramServer server = startInstagram(new File(System.getProperty("instagram.folder", "stubs/instagram/posts")));
        System.setProperty("host.steps", steps);
        Result result;
        try {
            result = new JUnitCore().run(HostSession.class);
        } finally {
            server.stop();
        }
        for (Failure f : result.getFailures()) {
            System.out.println("failed: " + f.getTestHeader());
            System.out.println(f.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the Instagram stand-in on the folder and points the app at it: post links through the
     * JVM's HTTP proxy settings, profile pages through the app's setting.
     */
    public static InstagramServer startInstagram(File folder) throws IOException {
        InstagramServer server = new InstagramServer(folder);
        int port = server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("photo.instadownloader.instagram_url", "http://127.0.0.1:" + port + "/");
        return server;
    }
}
