/*
 * Serializable record of a profile: id, names, picture path and URL, bio and website. Bio and
 * website start as "", while names, picture path and picture URL start null. The name, full name
 * and picture path getters return "" in place of any value that AppUtils.isEmpty counts as empty.
 * The picture URL, bio and website have setters only and are read only by toString.
 */
package photo.instadownloader.model;

import java.io.Serializable;

import photo.instadownloader.util.AppUtils;

public class ProfileObject implements Serializable {
    private long profileId;
    private String profileName;
    private String profileFullName;
    private String profilePicPath;
    private String profilePicUrl;
    private String profileBio;
    private String profileWebsite;

    /**
     * The -1 assignment is overwritten by the argument at the end, so the caller's id is the one
     * kept.
     */
    public ProfileObject(long profileId) {
        this.profileId = -1;
        this.profileBio = "";
        this.profileWebsite = "";
        this.profileId = profileId;
    }

    public String getProfileName() {
        return AppUtils.isEmpty(profileName) ? "" : profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileFullName() {
        return AppUtils.isEmpty(profileFullName) ? "" : profileFullName;
    }

    public void setProfileFullName(String profileFullName) {
        this.profileFullName = profileFullName;
    }

    public String getProfilePicPath() {
        return AppUtils.isEmpty(profilePicPath) ? "" : profilePicPath;
    }

    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = profilePicPath;
    }

    public void setProfilePicUrl(String profilePicUrl) {

        this.profilePicUrl = profilePicUrl;
    }

    public void setProfileBio(String profileBio) {
        this.profileBio = profileBio;
    }

    public void setProfileWebsite(String profileWebsite) {
        this.profileWebsite = profileWebsite;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset names or paths show as null here even though their
        // getters return "".
        return "ProfileObject{" +
                "id=" + profileId +
                ", profileName='" + profileName + '\'' +
                ", profileFullName='" + profileFullName + '\'' +
                ", profilePicPath='" + profilePicPath + '\'' +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                ", profileBio='" + profileBio + '\'' +
                ", profileWebsite='" + profileWebsite + '\'' +
                '}';
    }
}
