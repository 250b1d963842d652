/*
 * Serializable record of one photo or video: the remote URL, a video flag, dimensions, a record id
 * that starts at -1, and the local path set once the download succeeds. getMediaFile turns that
 * path into a File.
 */
package photo.instadownloader.model;

import android.util.Log;

import java.io.File;
import java.io.Serializable;

import photo.instadownloader.util.AppUtils;

public class Media implements Serializable {
    private long mediaRecordId;
    private MediaDimensions dimensions;
    private String mediaUrl;
    /**
     * Stays null until a download listener stores the saved path.
     */
    private String mediaSavedPath;
    private boolean video;

    public Media() {
        this.mediaRecordId = -1;
    }


    public long getMediaRecordId() {
        return mediaRecordId;
    }

    public void setMediaRecordId(long mediaRecordId) {
        this.mediaRecordId = mediaRecordId;
    }

    public void setMediaUrl(String mediaUrl) {
        Log.d( "Media", "setMediaUrl: " + mediaUrl );
        this.mediaUrl = mediaUrl;
    }

    public void setDimensions(MediaDimensions dimensions) {
        this.dimensions = dimensions;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public MediaDimensions getDimensions() {
        return this.dimensions;
    }

    public void setMediaSavedPath(String mediaSavedPath) {
        this.mediaSavedPath = mediaSavedPath;
    }

    public boolean isVideo() {
        return this.video;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public String getMediaSavedPath() {
        return mediaSavedPath;
    }

    /**
     * Returns null when AppUtils.isEmpty reports no saved path; otherwise it builds a File without
     * checking that it exists.
     */
    public File getMediaFile() {
        return !AppUtils.isEmpty( mediaSavedPath ) ? new File( mediaSavedPath ) : null;
    }

    @Override
    public String toString() {
        return "Media{" +
                "medRecID=" + mediaRecordId +
                ", dimensions=" + dimensions +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mediaSavedPath='" + mediaSavedPath + '\'' +
                ", is_video=" + video +
                '}';
    }

}
