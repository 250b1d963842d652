/*
 * Downloads everything for one InstaObject: first the profile picture through ProfileDownloader,
 * then each Media item in list order, using InternalStorage for videos and MediaDownloader for
 * images. Each item starts with resumeDownload, and its listener writes the saved path back into
 * that Media and forwards progress and errors to the ManagerCallback. A media error sets a shared
 * flag, deletes the saved files of all media and stops the loop after the current item. onFinished
 * fires when the last item in the list succeeds.
 */
package photo.instadownloader.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import photo.instadownloader.model.InstaObject;
import photo.instadownloader.model.Media;

public class DownloadManager {
    private InstaObject instaObject;
    private Context context;
    private ManagerCallback callback;

    public DownloadManager(Context context, InstaObject instaObject, ManagerCallback callback) {
        this.instaObject = instaObject;
        this.context = context;
        this.callback = callback;
    }

    /**
     * if isVideo is true returns a .mp4 file name, else returns .jpg file name
     */
    private String buildFileName(boolean isVideo) {
        // Usernames with whitespace or dots removed and a 17-digit timestamp appended keep names
        // distinct per millisecond; for example, "a b.c" becomes "abc" followed by the timestamp,
        // and an empty username is replaced by "instaDownload".
        String fileName = (TextUtils.isEmpty( instaObject.getUsername() ) ? "instaDownload" : instaObject.getUsername()).replaceAll( "[\\s.]", "" );
        String timeStamp = new SimpleDateFormat( "yyyyMMddHHmmssSSS" ).format( new Date() );
        fileName += timeStamp;
        if (isVideo) {
            return fileName + ".mp4";
        } else {
            return fileName + ".jpg";
        }
    }

    private void deleteFile(String filePath) {
        File file = new File( filePath );
        if (file.exists()) {
            file.delete();
        } else {
            return;
        }
    }

    /**
     * Media with no saved path yet are skipped, so only files that finished downloading are
     * deleted.
     */
    private void deleteMediaFile(Media media) {
        if (!TextUtils.isEmpty( media.getMediaSavedPath() )) {
            deleteFile( media.getMediaSavedPath() );
        }
    }

    /**
     * An empty list reports an error but still returns false, because the flag is never set. The
     * flag is a one-element array so that the anonymous listeners can set it. It is checked after
     * each item starts, so the loop stops when a listener has set it by that point.
     */
    private boolean downloadAllMedia() {
        if (instaObject.getMediaList().size() <= 0) {
            callback.onError( "empty media list" );
        }
        final boolean[] interruptedFlag = new boolean[]{false};
        for (int i = 0; i < instaObject.getMediaList().size(); i++) {
            final Media media = instaObject.getMediaList().get( i );
            if (media.isVideo()) {
                final int mediaIndex = i;
                   new InternalStorage( context, media.getMediaUrl() , buildFileName( true ), new BaseDownloader.DownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                        callback.onProgress( progress, instaObject.getMediaList().size() > 1, true, mediaIndex+1,instaObject.getMediaList().size() );
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError( message );
                        interruptedFlag[0] = true;
                        deleteAllMediaFiles();
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        instaObject.getMediaList().get( mediaIndex ).setMediaSavedPath( filePath );
                        // Only the last index triggers onFinished, so earlier items finishing
                        // never end the whole job.
                        if (mediaIndex == instaObject.getMediaList().size() - 1) {
                            callback.onFinished( instaObject );
                        }
                    }
                } ) .resumeDownload();
            } else {
                final int mediaIndex = i;
                new MediaDownloader( context, media.getMediaUrl(), buildFileName( false ), new BaseDownloader.DownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                        if (media.isVideo()) {
                            return;
                        }
                        callback.onProgress( progress, instaObject.getMediaList().size() > 1, false, mediaIndex+1, instaObject.getMediaList().size() );
                    }

                    @Override
                    public void onError(String message) {
                        if (!media.isVideo()) {
                            callback.onError( message );
                            interruptedFlag[0] = true;
                            deleteAllMediaFiles();
                        }
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        instaObject.getMediaList().get( mediaIndex ).setMediaSavedPath( filePath );
                        if (mediaIndex == instaObject.getMediaList().size() - 1) {
                            callback.onFinished( instaObject );
                        }
                    }

                } ).resumeDownload();
            }

            if (interruptedFlag[0]) {
                break;
            }

        }
        return interruptedFlag[0];
    }

    /**
     * Runs only when both a username and a picture URL are present. The file name has no
     * timestamp, so a given user always maps to the same file. Errors are only logged and never
     * stop the media downloads.
     */
    private void downloadProfilePic() {
        if (!TextUtils.isEmpty( instaObject.getUsername() ) && !TextUtils.isEmpty( instaObject.getProfilePicUrl() )) {
            String fileName = instaObject.getUsername().replaceAll( "[\\s.]", "" ) + ".jpg";
            Log.d( "", "profileDownload: " + fileName );
            new ProfileDownloader( context, instaObject.getProfilePicUrl(),fileName, new BaseDownloader.DownloadListener() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onError(String message) {
                    Log.d( "", "profile onError: " + message );
                }

                @Override
                public void onSuccess(String filePath) {
                    Log.d( "", "profile download success " );
                    instaObject.setProfilePicDataPath( filePath );
                }
            } ).resumeDownload();
        }
    }
    private void deleteAllMediaFiles(){
        for (Media media: instaObject.getMediaList()
             ) {
            deleteMediaFile( media );
        }
    }
    /**
     * Network I/O from BaseDownloader runs on the calling thread, so on Android this must be
     * called off the main thread.
     */
    public void start() {
        downloadProfilePic();
        downloadAllMedia();
    }
}
