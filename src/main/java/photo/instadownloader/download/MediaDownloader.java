/*
 * Saves images into a folder named by the internal_data_dir string resource, inside the app's
 * internal files directory, creating the folder when it is missing; an existing file with the same
 * name is kept and resumed.
 */
package photo.instadownloader.download;

import android.content.Context;

import java.io.File;

import photo.instadownloader.R;

public class MediaDownloader extends BaseDownloader {
    public MediaDownloader(Context context, String url, String fileName, BaseDownloader.DownloadListener downloadListener) {
        super( context, url, fileName, downloadListener );
        storageDir = new File( context.getFilesDir(), context.getString( R.string.internal_data_dir ) );
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        targetFile = new File( storageDir, fileName );
    }

}
