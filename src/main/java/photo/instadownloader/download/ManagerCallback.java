/*
 * Receives from DownloadManager the completed InstaObject, error messages, and per-item progress.
 */
package photo.instadownloader.download;

import photo.instadownloader.model.InstaObject;

public interface ManagerCallback {
    void onFinished(InstaObject instaObject);
    void onError(String errorMessage);
    /**
     * mediaIndex is 1-based, and isAlbum is true when the post has more than one item.
     */
    void onProgress(int progress, boolean isAlbum, boolean isVideo, int mediaIndex, int total);
}
