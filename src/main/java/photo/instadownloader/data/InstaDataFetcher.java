/*
 * Downloads an Instagram post page, cuts out the JSON assigned to window._sharedData, and reads
 * the post node at entry_data.PostPage[0].graphql.shortcode_media. The constructor does all the
 * work in one blocking call. fetchPage returns the HTML, extractSharedData returns the JSON text,
 * and each get or parse helper reads one part of that node into a PostDataBuilder, whose build
 * validates the result. Any network, parse or validation failure leaves the constructor as an
 * exception, so getPostData is only reachable on a built object.
 */
package photo.instadownloader.data;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import photo.instadownloader.model.InstaObject;
import photo.instadownloader.model.Media;
import photo.instadownloader.model.MediaDimensions;

/**
 * Aims to generate data that would be used to display the feed of an Instagram post
 * Generates {@link InstaObject} having the media caption and the media url and more generic data
 */
public class InstaDataFetcher {

    /**
     * The InstaObject
     */
    private InstaObject postData;

    /**
     * Creates an instance of {@link InstaDataFetcher}
     *
     * @param url The URL of the Instagram post
     * @throws Exception
     */
    public InstaDataFetcher(String url) throws Exception {
        // This blocks on the network, so the constructor must not run on the main thread, where
        // Android rejects network access.
        String dataString = fetchPage(url);
        Log.d("InstaDataGenerator", "InstaDataGenerator: mDataString " + dataString);
        ObjectMapper objectMapper = new ObjectMapper();
        String instaSharedData = extractSharedData(dataString);
        // Jackson's path never returns null: a missing key or index yields a MissingNode, so an
        // absent post node is not caught here and the chain always reaches build.
        JsonNode jsonNodeMedia = objectMapper.readTree(instaSharedData).path("entry_data")
                .path("PostPage").path(0).path("graphql").path("shortcode_media");

        if (jsonNodeMedia != null) {
            // If shortcode_media is absent, owner is missing too, and getUsername returns an empty
            // string, the value that build's username check tests.
            postData = PostDataBuilder.create().setUrl(url)
                    .setMedia(parseMediaList(jsonNodeMedia))
                    .setCaption(getCaption(jsonNodeMedia))
                    .setUsername(getUsername(jsonNodeMedia))
                    .setFullName(getFullName(jsonNodeMedia))
                    .setProfilePicUrl(getProfilePicUrl(jsonNodeMedia))
                    .build();
        }
    }

    /**
     * Returns the text between the marker and the next </script>. For a page holding
     * window._sharedData = {"a":1};</script>, the result is {"a":1}; including the semicolon. A
     * page without the marker throws here.
     */
    private String extractSharedData(String dataString) throws Exception {
        final String startString = "<script type=\"text/javascript\">window._sharedData = ";
        final int startIndex = dataString.indexOf(startString);
        if (startIndex == -1) {
            throw new Exception("Unable to retrieve data from data string");
        }

        final int lastIndex = startIndex + startString.length();
        // With no </script> after the marker, indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        final String substring = dataString.substring(lastIndex,
                dataString.indexOf("</script>", lastIndex));
        return substring;
    }

    /**
     * Parses the {@link JsonNode} data and generates List of {@link Media}
     *
     * @param rootNode - json node
     * @return List of media
     */
    private List<Media> parseMediaList(JsonNode rootNode) {
        List<Media> mediaList = new ArrayList<>();
        // An album lists its items under edge_sidecar_to_children.edges. A single photo or video
        // post has no such key, so parseSingleMedia reads it from the root instead.
        JsonNode jsonNodeAlbum = rootNode.path("edge_sidecar_to_children").path("edges");
        Log.d("InstaDataGenerator", "InstaDataGenerator: album node " + jsonNodeAlbum.toString());
        // The isMissingNode check is what separates the two cases, since path gives a MissingNode,
        // not null, when the key is absent. An album with an empty edges array yields an empty
        // list.
        if (jsonNodeAlbum != null && !jsonNodeAlbum.isNull() && !jsonNodeAlbum.isMissingNode()) {

            Log.d("InstaDataGenerator", "getMedialAlbum: if (jsonNodeAlbum!=null && !jsonNodeAlbum.isNull())");
            Iterator<JsonNode> albumIterator = jsonNodeAlbum.elements();
            while (albumIterator.hasNext()) {
                // An element without a node key gives a MissingNode, which passes the isNull
                // check. A Media with 0x0 dimensions, marked as not a video and with an empty URL
                // is then still added.
                JsonNode mediaNode = albumIterator.next().path("node");
                if (mediaNode != null && !mediaNode.isNull()) {
                    Media media = new Media();
                    JsonNode jsonNodeMediaDimension = mediaNode.path("dimensions");
                    if (jsonNodeMediaDimension != null
                            && !jsonNodeMediaDimension.isNull()) {
                        // MediaDimensions takes height first, then width. A missing field reads as
                        // 0 through asInt.
                        media.setDimensions(new MediaDimensions(jsonNodeMediaDimension
                                .path("height").asInt(), jsonNodeMediaDimension
                                .path("width").asInt()));
                    }

                    JsonNode jsonNodeIsVideo = mediaNode.path("is_video");
                    if (jsonNodeIsVideo != null && !jsonNodeIsVideo.isNull()) {
                        media.setVideo(jsonNodeIsVideo.asBoolean());
                    } else {
                        media.setVideo(false);
                    }

                    // Videos take video_url and images take display_url. A missing key still
                    // reaches the setter with an empty URL, since asText on a MissingNode returns
                    // an empty string.
                    if (media.isVideo()) {
                        JsonNode jsonNodeVideoUrl = mediaNode.path("video_url");
                        if (jsonNodeVideoUrl != null && !jsonNodeVideoUrl.isNull()) {
                            media.setMediaUrl(jsonNodeVideoUrl.asText());
                        }
                    } else {
                        JsonNode jsonNodeDisplayUrl = mediaNode.path("display_url");
                        if (jsonNodeDisplayUrl != null && !jsonNodeDisplayUrl.isNull()) {
                            media.setMediaUrl(jsonNodeDisplayUrl.asText());
                        }
                    }
                    mediaList.add(media);
                }
            }
        } else {
            mediaList.add(parseSingleMedia(rootNode));
        }
        return mediaList;
    }

    /**
     * Retrieve and extracts the profile pic url in the root node
     *
     * @param rootNode the root node
     */
    private String getProfilePicUrl(JsonNode rootNode) {
        // owner is read the same way in getFullName and getUsername. A missing owner or a missing
        // profile_pic_url gives an empty string through asText, so the final return is reached
        // only when owner is JSON null.
        JsonNode jsonNodeProfile = rootNode.path("owner");
        Log.d("InstaDataGenerator", "getProfilePicUrl: jsonNodeProfile " + jsonNodeProfile);
        if (jsonNodeProfile != null && !jsonNodeProfile.isNull()) {
            return jsonNodeProfile.path("profile_pic_url").asText();
        }
        return "";
    }

    /**
     * Fetches the Content of the page and returns the content of a page in String
     *
     * @param urlArg - the url
     * @return - the url content in String format
     */
    private String fetchPage(String urlArg) throws IOException {
        // Lines are joined with no separator, because readLine drops line endings.
        URL url = null;
        URLConnection urlConnection = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String response = "";

        try {
            url = new URL(urlArg);
            urlConnection = url.openConnection();

            // With a 15000 ms connect timeout and a 30000 ms read timeout, a stalled server raises
            // SocketTimeoutException instead of blocking forever.
            urlConnection.setConnectTimeout(15000); //15sec
            urlConnection.setReadTimeout(30000); //30sec

            // The host check runs after openConnection but before getInputStream, which is where
            // the connection is made. A host without a dot, such as localhost, fails before any
            // request is sent.
            String host = url.getHost();
            if (host == null || !host.contains(".")) {
                throw new MalformedURLException("Invalid Host");
            }

            // Bytes are decoded with the platform default charset.
            inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);
            String currentLine;
            // A read error is logged and passed on to the caller
            try {
                while ((currentLine = bufferedReader.readLine()) != null) {
                    response += currentLine;
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        } finally {
            // This runs on success and on any exception, including the MalformedURLException
            // above.
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
        }

        return response;
    }

    /**
     * Obtains the full name of the user
     *
     * @param rootNode json Node
     * @return full name
     */
    private String getFullName(JsonNode rootNode) {
        String fullName = "";
        JsonNode jsonNodeProfile = rootNode.path("owner");
        Log.d("InstaDataGenerator", "getFullName: jsonNodeProfile " + jsonNodeProfile);
        if (jsonNodeProfile != null && !jsonNodeProfile.isNull()) {
            Log.d("InstaDataGenerator", "getFullName: full name " + jsonNodeProfile.path("full_name").asText());
            fullName = jsonNodeProfile.path("full_name").asText();
        }
        return fullName;
    }

    /**
     * Retrieves the username
     *
     * @param rootNode - root json node
     * @return - username
     */
    private String getUsername(JsonNode rootNode) {
        String username = "";
        JsonNode jsonNodeProfile = rootNode.path("owner");
        Log.d("InstaDataGenerator", "getUsername: jsonNodeProfile " + jsonNodeProfile);
        if (jsonNodeProfile != null && !jsonNodeProfile.isNull()) {
            username = jsonNodeProfile.path("username").asText();
        }
        return username;
    }

    /**
     * Retrieves the caption either of a single media or a bunch of media
     *
     * @param rootNode - root json node
     * @return - caption of the media/album
     */
    private String getCaption(JsonNode rootNode) {
        String caption = "";
        // Unlike path, get returns null for an absent field, so a post with no caption edges
        // reaches the null check and keeps the empty caption.
        JsonNode jsonNodeCaption = rootNode.path("edge_media_to_caption").path("edges").path(0).path("node").get("text");
        Log.d("InstaDataGenerator", "getCaption: json node caption " + jsonNodeCaption);
        if (jsonNodeCaption != null && !jsonNodeCaption.isNull()) {
            caption = jsonNodeCaption.asText();
        }
        return caption;
    }

    /**
     * Parses the media from a node ..
     */
    private Media parseSingleMedia(JsonNode jsonNode) {
        // The same field rules as an album item in parseMediaList, applied to the post node
        // itself.
        Media media = new Media();
        JsonNode jsonNodeMediaDimension = jsonNode.path("dimensions");
        Log.d("InstaDataGenerator", "getMedia: " + jsonNodeMediaDimension);
        if (jsonNodeMediaDimension != null
                && !jsonNodeMediaDimension.isNull()) {
            media.setDimensions(new MediaDimensions(jsonNodeMediaDimension
                    .path("height").asInt(), jsonNodeMediaDimension
                    .path("width").asInt()));
        }

        JsonNode jsonNodeIsVideo = jsonNode.path("is_video");
        Log.d("InstaDataGenerator", "getMedia: jsonNodeIsVideo " + jsonNodeIsVideo);
        if (jsonNodeIsVideo != null && !jsonNodeIsVideo.isNull()) {
            media.setVideo(jsonNodeIsVideo.asBoolean());
        } else {
            media.setVideo(false);
        }

        if (media.isVideo()) {
            JsonNode jsonNodeVideoUrl = jsonNode.path("video_url");
            Log.d("InstaDataGenerator", "getMedia: jsonNodeVideoUrl " + jsonNodeVideoUrl);
            if (jsonNodeVideoUrl != null && !jsonNodeVideoUrl.isNull()) {
                media.setMediaUrl(jsonNodeVideoUrl.asText());
            }
        } else {
            JsonNode jsonNodeDisplayUrl = jsonNode.path("display_url");
            Log.d("InstaDataGenerator", "getMedia: jsonNodeDisplayUrl " + jsonNodeDisplayUrl);
            if (jsonNodeDisplayUrl != null && !jsonNodeDisplayUrl.isNull()) {
                media.setMediaUrl(jsonNodeDisplayUrl.asText());
            }
        }
        Log.d("InstaDataGenerator", "InstaDataGenerator: media " + media);
        return media;
    }

    /**
     * Retrieves the Instagram post data
     *
     * @return The {@link InstaObject}
     */
    public InstaObject getPostData() {
        return postData;
    }
}
