/*
 * Stages a DownloadTask records, set in order Ideal, Begin, InProgress, Finished.
 */
package photo.instadownloader.data;

public enum DownloadState {
    Ideal,
    Begin,
    InProgress,
    Finished;
}
