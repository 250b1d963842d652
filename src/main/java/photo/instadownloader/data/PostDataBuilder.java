/*
 * Fills one InstaObject through chained setters and hands it out from build only after validate
 * passes. build throws InstaException when the data URL or username is null or empty, or when any
 * media has no URL. The caption, full name and profile picture URL are stored without checks.
 */
package photo.instadownloader.data;

import android.text.TextUtils;

import java.util.List;

import photo.instadownloader.model.InstaException;
import photo.instadownloader.model.InstaObject;
import photo.instadownloader.model.Media;

public class PostDataBuilder {

    private InstaObject mInstaObject;

    public PostDataBuilder() {
        mInstaObject = new InstaObject();

    }

    public static PostDataBuilder create() {
        return new PostDataBuilder();
    }

    private void validateMedia(Media media) throws InstaException {
        // TextUtils.isEmpty treats null and an empty string alike.
        if (TextUtils.isEmpty(media.getMediaUrl())) {
            throw new InstaException("Media URL null");
        }
    }

    private void validate() throws InstaException {
        if (TextUtils.isEmpty(mInstaObject.getInstaDataUrl())) {
            throw new InstaException("Instagram Data Url is null");
        }

        if (TextUtils.isEmpty(mInstaObject.getUsername())) {
            throw new InstaException("Unable to retrieve Username");
        }

        // An empty media list passes this loop.
        for (Media media : mInstaObject.getMediaList()) {
            validateMedia(media);
        }
    }

    public PostDataBuilder setUrl(String url) {
        mInstaObject.setInstaDataUrl(url);
        return this;
    }

    public PostDataBuilder setMedia(List<Media> mediaList) {
        mInstaObject.addMediaList(mediaList);
        return this;
    }

    /**
     * Returns the same object the setters filled, so calling a setter after build changes an
     * object already handed out.
     */
    public InstaObject build() throws InstaException {
        this.validate();
        return mInstaObject;
    }

    public PostDataBuilder setCaption(String caption) {
        mInstaObject.setText(caption);
        return this;
    }

    public PostDataBuilder setUsername(String username) {
        mInstaObject.setUsername(username);
        return this;
    }

    public PostDataBuilder setFullName(String fullName) {
        mInstaObject.setFullName(fullName);
        return this;
    }

    public PostDataBuilder setProfilePicUrl(String profilePicUrl) {
        mInstaObject.setProfilePicUrl(profilePicUrl);
        return this;
    }
}
