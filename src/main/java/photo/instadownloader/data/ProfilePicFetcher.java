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

import photo.instadownloader.util.AppUtils;

/**
 * Runs on its own thread, so the callback fires on that thread, not on the main thread.
 */
public class ProfilePicFetcher extends Thread {
    private String username = "";
    private String profilePicUrl = "";
    private ProfilePicCallback listener;

    public ProfilePicFetcher(String username) {
        this.username = username;
    }

    /**
     * Extracts and retrieves the String part of the given data string - that is the JSON String
     *
     * @param dataString - data string - the String Obtained from loading the page which is the HTML page
     * @return The JSON String
     * @throws Exception -
     */
    private String extractSharedData(String dataString) throws Exception {
        // Same marker parsing as in InstaDataFetcher. A marker at index 100 puts the JSON start at
        // 152, and with no closing script tag substring throws.
        final String startString = "<script type=\"text/javascript\">window._sharedData = ";
        final int startIndex = dataString.indexOf(startString);
        if (startIndex == -1) {
            throw new Exception("Unable to retrieve data from data string");
        }

        final int lastIndex = startIndex + startString.length();
        final String substring = dataString.substring(lastIndex,
                dataString.indexOf("</script>", lastIndex));
        return substring;
    }

    /**
     * Extracts the profile pic url from the given JSON String
     *
     * @param instaSharedData the JSON string
     * @return the profile pic url
     * @throws IOException
     */
    private String extractProfilePicUrl(String instaSharedData) throws IOException {

        // Empty data gives an empty URL rather than a parse error.
        if (AppUtils.isEmpty((CharSequence) instaSharedData)) {
            return "";
        }

        ObjectMapper objectMapper = new ObjectMapper();
        // An absent key anywhere along this chain gives a missing node, whose asText is an empty
        // string.
        JsonNode jsonNodeProfile = objectMapper.readTree(instaSharedData)
                .path("entry_data")
                .path("ProfilePage")
                .path(0)
                .path("user")
                .path("profile_pic_url");
        // Every /vp is removed and the 150 px size token becomes 1080, e.g. a/vp/b/s150x150/c.jpg
        // turns into a/b/s1080x1080/c.jpg.
        return jsonNodeProfile.asText().replace("/vp", "").replace("/s150x150", "/s1080x1080");

    }

    /**
     * Fetches the Content of the page and returns the content of a page in String
     *
     * @param urlArg - the url
     * @return - the url content in String format
     */
    private String fetchPage(String urlArg) throws IOException {
        URL url = null;
        URLConnection urlConnection = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String response = "";

        try {
            url = new URL(urlArg);
            urlConnection = url.openConnection();

            urlConnection.setConnectTimeout(15000); //15sec
            urlConnection.setReadTimeout(30000); //30sec

            String host = url.getHost();
            if (host == null || !host.contains(".")) {
                throw new MalformedURLException("Invalid Host");
            }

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
            Log.d("ObtainProfilePicLink", "getDataString: response " + response);
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
        }

        return response;
    }

    public void setListener(ProfilePicCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // The username is appended without encoding, so it must already be a valid path
            // segment. The base address is a setting that defaults to Instagram's.
            String dataString = fetchPage(System.getProperty("photo.instadownloader.instagram_url",
                    "https://www.instagram.com/") + username);
            String sharedData = extractSharedData(dataString);
            Log.d("ObtainProfilePicLink", "run: " + sharedData);
            profilePicUrl = extractProfilePicUrl(sharedData);
            Log.d("ObtainProfilePicLink", "run: mProfileUrl " + profilePicUrl);
            if (listener != null) {
                listener.onProfilePicReady(profilePicUrl);
            }
        } catch (IOException e) {
            Log.d("ObtainProfilePicLink", "run: error " + e.getMessage());
            if (listener != null) {
                listener.onProfilePicReady("");
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onProfilePicReady("");
            }
        }
    }

    public interface ProfilePicCallback {
        void onProfilePicReady(String profilePicUrl);
    }
}
