/*
 * Stand-in for Instagram's web server, which cannot be reached here. It serves a local folder
 * over HTTP on 127.0.0.1, and also answers requests sent to it as an HTTP proxy (absolute URLs
 * such as "GET http://www.instagram.com/p/CODE/ HTTP/1.1" are served by their path).
 *
 * Folder layout:
 *   <folder>/<code>/              one folder per post, named by the post's short code
 *   <folder>/<code>/*.jpg, *.mp4  the post's photos and videos, in name order
 *   <folder>/<code>/post.properties  UTF-8, keys username, full_name, caption
 *   <folder>/users/<username>.jpg    each user's profile picture
 *
 * Routes:
 *   /p/<code>/                  post page (window._sharedData with entry_data.PostPage)
 *   /<username>/                profile page (window._sharedData with entry_data.ProfilePage)
 *   /media/<code>/<file>        a post's photo or video (byte ranges "bytes=N-" and "bytes=N-M")
 *   /vp/h/s150x150/pics/pic_<username>.jpg and /h/s1080x1080/pics/pic_<username>.jpg
 *                               the profile picture (same file for both sizes)
 */
package instagram;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class InstagramServer {
    private static final Pattern PIC = Pattern.compile(
            "^(?:/vp)?/[^/]+/s(?:150x150|1080x1080)/pics/pic_([^/]+)\\.jpg$");
    private static final Pattern RANGE = Pattern.compile("^bytes=(\\d+)-(\\d*)$");
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final File folder;
    private ServerSocket serverSocket;

    public InstagramServer(File folder) {
        this.folder = folder;
    }

    public int start() throws IOException {
        return start(0);
    }

    /** Binds 127.0.0.1 on the given port (0 = any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        // Serves plain HTTP only and answers such requests directly, whereas instagram.com
        // redirects plain HTTP requests to HTTPS.
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread worker = new Thread(() -> handle(socket), "instagram-conn");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed by stop(), or a failed accept: the loop condition decides
                }
            }
        }, "instagram-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return getPort();
    }

    public int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    private void handle(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String[] requestLine = readLine(in).split(" ");
            String range = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase(Locale.ROOT).startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            String path = null;
            try {
                // An absolute URL (proxy request) and a plain path both give the decoded path.
                path = requestLine.length < 2 ? null : new URI(requestLine[1]).getPath();
            } catch (URISyntaxException e) {
                // stays null: answered with 404
            }
            route(path == null || path.isEmpty() ? "/" : path, range, requestLine[0].equals("HEAD"), out);
            out.flush();
        } catch (IOException e) {
            // the client went away; nothing to do
        }
    }

    private void route(String path, String range, boolean head, OutputStream out) throws IOException {
        String[] parts = path.substring(1).split("/");
        Matcher pic = PIC.matcher(path);
        File users = new File(folder, "users");
        if (path.contains("..")) {
            sendPage(out, null, head);
        } else if (parts.length == 2 && parts[0].equals("p")) {
            sendPage(out, postJson(parts[1]), head);
        } else if (parts.length == 3 && parts[0].equals("media")) {
            sendFile(out, new File(new File(folder, parts[1]), parts[2]), range, head);
        } else if (pic.matches()) {
            sendFile(out, new File(users, pic.group(1) + ".jpg"), range, head);
        } else if (parts.length == 1 && !parts[0].isEmpty() && new File(users, parts[0] + ".jpg").isFile()) {
            ObjectNode root = MAPPER.createObjectNode();
            root.putObject("entry_data").putArray("ProfilePage").addObject().putObject("user")
                    .put("username", parts[0]).put("profile_pic_url", picUrl(parts[0]));
            sendPage(out, root.toString(), head);
        } else {
            sendPage(out, null, head);
        }
    }

    private String picUrl(String username) {
        return base() + "/vp/h/s150x150/pics/pic_" + encode(username) + ".jpg";
    }

    /** The post's _sharedData JSON, or null when the folder holds no such post. */
    private String postJson(String code) throws IOException {
        File dir = new File(folder, code);
        File[] files = dir.listFiles((d, name) -> isMedia(name));
        if (code.equals("users") || files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files, Comparator.comparing(File::getName));
        Properties props = new Properties();
        File propsFile = new File(dir, "post.properties");
        if (propsFile.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(propsFile), StandardCharsets.UTF_8)) {
                props.load(reader);
            }
        }
        String username = props.getProperty("username", "").trim();
        ObjectNode root = MAPPER.createObjectNode();
        ObjectNode media = root.putObject("entry_data").putArray("PostPage").addObject()
                .putObject("graphql").putObject("shortcode_media");
        media.put("shortcode", code);
        media.putObject("owner").put("username", username)
                .put("full_name", props.getProperty("full_name", ""))
                .put("profile_pic_url", picUrl(username));
        media.putObject("edge_media_to_caption").putArray("edges").addObject().putObject("node")
                .put("text", props.getProperty("caption", ""));
        putItem(media, code, files[0]);
        if (files.length > 1) {
            ArrayNode edges = media.putObject("edge_sidecar_to_children").putArray("edges");
            for (File file : files) {
                putItem(edges.addObject().putObject("node"), code, file);
            }
        }
        return root.toString();
    }

    private void putItem(ObjectNode node, String code, File file) throws IOException {
        boolean video = file.getName().toLowerCase(Locale.ROOT).endsWith(".mp4");
        int[] size = !file.canRead() ? new int[]{0, 0} : video ? mp4Size(file) : imageSize(file);
        node.put("is_video", video);
        node.putObject("dimensions").put("height", size[1]).put("width", size[0]);
        String url = base() + "/media/" + encode(code) + "/" + encode(file.getName());
        node.put(video ? "video_url" : "display_url", url);
    }

    private static int[] imageSize(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        return image == null ? new int[]{0, 0} : new int[]{image.getWidth(), image.getHeight()};
    }

    private static int[] mp4Size(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            int[] size = tkhd(raf, 0, raf.length());
            return size == null ? new int[]{0, 0} : size;
        }
    }

    /** Walks the boxes in [from, to), into moov and trak, to the first 'tkhd' box with a width. */
    private static int[] tkhd(RandomAccessFile raf, long from, long to) throws IOException {
        long pos = from;
        while (pos + 8 <= to) {
            raf.seek(pos);
            long size = raf.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            raf.readFully(type);
            String name = new String(type, StandardCharsets.ISO_8859_1);
            int header = 8;
            if (size == 1) {
                size = raf.readLong();
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            if (size < header || pos + size > to) {
                return null;
            }
            if (name.equals("moov") || name.equals("trak")) {
                int[] found = tkhd(raf, pos + header, pos + size);
                if (found != null && found[0] > 0) {
                    return found;
                }
            } else if (name.equals("tkhd") && size >= header + 84) {
                int version = raf.read();
                // skip flags, times, track id, reserved, duration, then reserved, layer, group,
                // volume, reserved and the matrix: width and height follow as 16.16 numbers
                raf.seek(pos + header + 4 + (version == 1 ? 32 : 20) + 52);
                return new int[]{raf.readInt() >>> 16, raf.readInt() >>> 16};
            }
            pos += size;
        }
        return null;
    }

    private static boolean isMedia(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".mp4");
    }

    private static String encode(String segment) {
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Sends the page holding the given _sharedData JSON, or a 404 page when json is null. */
    private static void sendPage(OutputStream out, String json, boolean head) throws IOException {
        // "</" may appear only inside JSON strings, where "<\/" means the same.
        String html = json == null ? "<html><body><h1>404 Not Found</h1></body></html>\n"
                : "<!DOCTYPE html>\n<html><head><title>Instagram</title></head><body>\n"
                + "<script type=\"text/javascript\">window._sharedData = " + json.replace("</", "<\\/")
                + ";</script>\n</body></html>\n";
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        sendHeaders(out, json == null ? "404 Not Found" : "200 OK", "text/html; charset=utf-8", body.length, null);
        if (!head) {
            out.write(body);
        }
    }

    private static void sendFile(OutputStream out, File file, String range, boolean head) throws IOException {
        if (!file.isFile() || !isMedia(file.getName())) {
            sendPage(out, null, head);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher != null && matcher.matches()) {
            start = Long.parseLong(matcher.group(1));
            if (!matcher.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(matcher.group(2)));
            }
            if (start >= length || end < start) {
                sendHeaders(out, "416 Range Not Satisfiable", "text/plain", 0, "bytes */" + length);
                return;
            }
        }
        String type = file.getName().toLowerCase(Locale.ROOT).endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        boolean partial = matcher != null && matcher.matches();
        sendHeaders(out, partial ? "206 Partial Content" : "200 OK", type, end - start + 1,
                partial ? "bytes " + start + "-" + end + "/" + length : null);
        if (head) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buffer = new byte[8192];
            for (long left = end - start + 1; left > 0; ) {
                int read = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }

    private static void sendHeaders(OutputStream out, String status, String type, long length,
                                    String contentRange) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: ").append(type).append("\r\n")
                .append("Content-Length: ").append(length).append("\r\n");
        if (contentRange != null) {
            sb.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        // Every response closes the connection after its one request, whereas Instagram's servers
        // keep a connection open for further requests.
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** Usage: InstagramServer FOLDER [PORT]. Prints the port and runs until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: InstagramServer FOLDER [PORT]");
            System.exit(2);
        }
        InstagramServer server = new InstagramServer(new File(args[0]));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }
}
