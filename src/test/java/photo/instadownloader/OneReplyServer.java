package photo.instadownloader;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Takes one connection and sends it the reply's bytes, then closes it; with no reply it keeps the
 * connection open and says nothing.
 */
public class OneReplyServer {
    public static String start(String reply) throws Exception {
        ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            try (ServerSocket socket = server; Socket client = socket.accept()) {
                if (reply == null) {
                    Thread.sleep(120000);
                } else {
                    client.getOutputStream().write(reply.getBytes());
                }
            } catch (Exception ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /** A page cut off in its first chunk, so every read of it fails. */
    public static final String BROKEN = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\n<html>";
}
