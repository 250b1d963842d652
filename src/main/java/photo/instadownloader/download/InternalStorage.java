/*
 * Downloader variant that sets the inherited storageDir and targetFile so the download goes into a
 * named subdirectory of the app's private files directory.
 */
package photo.instadownloader.download;

import android.content.Context;

import java.io.File;

import photo.instadownloader.R;

public class InternalStorage extends BaseDownloader {

    public InternalStorage(Context context, String url, String fileName, BaseDownloader.DownloadListener listener) {
        super(context, url, fileName, listener);

        storageDir = new File(context.getFilesDir(), context.getString(R.string.internal_data_dir));

        // mkdir creates only this one level, which works because getFilesDir already exists.
        if (!storageDir.exists())
            storageDir.mkdir();

        targetFile = new File(storageDir, fileName);
    }
}
