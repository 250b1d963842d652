/*
 * Saves a profile picture into the same internal folder that media downloads use, creating the
 * folder when it is missing.
 */
package photo.instadownloader.download;

import android.content.Context;

import java.io.File;

import photo.instadownloader.R;

public class ProfileDownloader extends BaseDownloader {

    public ProfileDownloader(Context context, String url, String fileName, BaseDownloader.DownloadListener downloadListener) {
        super( context, url, fileName, downloadListener );
        storageDir = new File( context.getFilesDir(), context.getString( R.string.internal_data_dir ) );
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        targetFile = new File( storageDir, fileName );
        // A non-empty old picture is deleted so that resumeDownload starts at offset 0 and fetches
        // the current picture in full, rather than treating the old file as partial or complete.
        if (targetFile.exists() && targetFile.length() > 0) {
            targetFile.delete();
            targetFile = new File( storageDir, fileName );
        }
    }
}
