/*
 * Serializable record of one post: its source URL, caption text, owner names, profile picture URL
 * and saved path, media list, record id and flag. Both constructors set every string to "",
 * recordId to -1 and flag to false. The one-argument constructor then stores the given URL.
 * getMediaList returns the live list, so DownloadManager's saved paths are written straight into
 * this object's Media items.
 */
package photo.instadownloader.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InstaObject implements Serializable {
    private long recordId;
    private String instaDataUrl;
    private String text;
    private List<Media> mediaList;
    private String username;
    private String fullName;
    private String profilePicUrl;
    private String profilePicDataPath;
    private String extraUrl;
    private boolean flag;


    public InstaObject() {
        recordId = -1;
        instaDataUrl = "";
        text = "";
        mediaList = new ArrayList<>();
        username = "";
        fullName = "";
        profilePicUrl = "";
        profilePicDataPath = "";
        extraUrl = "";
        flag = false;
    }

    public InstaObject(String instaDataUrl) {
        this.recordId = -1;
        this.instaDataUrl = "";
        this.text = "";
        this.mediaList = new ArrayList<>();
        this.username = "";
        this.fullName = "";
        this.profilePicUrl = "";
        this.profilePicDataPath = "";
        this.extraUrl = "";
        this.flag = false;
        this.instaDataUrl = instaDataUrl;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setInstaDataUrl(String instaDataUrl) {
        this.instaDataUrl = instaDataUrl;
    }

    /**
     * Appends to the existing items and keeps any duplicates.
     */
    public void addMediaList(List<Media> mediaLinks) {
        this.mediaList.addAll(mediaLinks);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getInstaDataUrl() {
        return this.instaDataUrl;
    }


    public void setText(String text) {
        this.text = text;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * True only for more than one item, so an empty or single-item list gives false.
     */
    public boolean isAlbum() {
        return this.mediaList.size() > 1 ? true : false;
    }

    /**
     * Returns the internal list itself, so callers' changes alter this object.
     */
    public List<Media> getMediaList() {
        return this.mediaList;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getText() {
        return this.text;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getUsername() {
        return this.username;
    }

    public void setProfilePicDataPath(String profilePicDataPath) {
        this.profilePicDataPath = profilePicDataPath;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setExtraUrl(String url) {
        this.extraUrl = url;
    }

    public String getProfilePicUrl() {
        return this.profilePicUrl;
    }

    public String getProfilePicDataPath() {
        return this.profilePicDataPath;
    }

    public boolean isFlag() {
        return this.flag;
    }

    /**
     * The output leaves out recordId, extraUrl and flag.
     */
    @Override
    public String toString() {
        return "InstaObject{" +
                "instaDataUrl='" + instaDataUrl + '\'' +
                ", text='" + text + '\'' +
                ", isAlbum=" + isAlbum() +
                ", mediaList=" + mediaList +
                ", username='" + username + '\'' +
                ", full_name='" + fullName + '\'' +
                ", profile_pic_url='" + profilePicUrl + '\'' +
                ", profile_pic_data_path='" + profilePicDataPath + '\'' +
                '}';
    }
}
