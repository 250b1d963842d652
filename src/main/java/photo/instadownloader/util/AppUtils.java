/*
 * Stateless static helpers for theme lookups, color math, file sizes and URIs, duration text,
 * reading the clipboard across API levels, media scanning, download folders and free space. Folder
 * helpers fall back to app-private directories when external storage is not mounted.
 */
package photo.instadownloader.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.ClipboardManager;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import photo.instadownloader.ui.AppMain;

public class AppUtils {

    /**
     * Scales the color's existing alpha and keeps its RGB. Example: alpha 200 with factor 0.5
     * becomes 100. A factor between 0 and 1 keeps the result within 0–255.
     */
    public static int withAlpha(int color, float alpha) {
        return Color.argb((Math.round(Color.alpha(color) * alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Returns transparent when the theme does not resolve the attribute to a color.
     */
    public static int getThemeColor(Context context, int attributeColor) {
        return getThemeColorOrDefault(context, attributeColor, Color.TRANSPARENT);
    }

    private static int getThemeColorOrDefault(Context context, int attributeColor, int defaultColor) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attributeColor});
        try {
            return ta.getColor(0, defaultColor);
        } finally {
            // Recycling in finally returns the TypedArray even if the lookup throws.
            ta.recycle();
        }
    }

    /**
     * File.length gives 0 for files that do not exist, so missing files add nothing; an empty list
     * gives 0.
     */
    public static long totalSize(List<File> mediaFiles) {
        long total = 0L;
        for (File file : mediaFiles) {
            total += file.length();
        }
        return total;
    }

    /**
     * Returns null when the attribute has no drawable and no default is given.
     */
    private static Drawable getThemeDrawableOrDefault(Context context, int attributeDrawable, Drawable defaultDrawable) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attributeDrawable});
        try {
            Drawable themeDrawable = ta.getDrawable(0);
            if (themeDrawable == null && defaultDrawable != null) {
                themeDrawable = defaultDrawable;
            }
            return themeDrawable;
        } finally {
            ta.recycle();
        }
    }

    public static Uri fileToUri(String mFileName) {
        Uri imageUri = null;
        File file = new File(mFileName);
        if (file.exists()) {
            imageUri = Uri.fromFile(new File(mFileName));
        }
        return imageUri;
    }

    /**
     * Minutes are not wrapped into hours and seconds are the remainder. Example: 125000 ms gives
     * "02:05", or "-02:05" with minusSign; 3725000 ms gives "62:05".
     */
    public static String formatDuration(long milli, boolean minusSign) {

        String minus = minusSign ? "-" : "";

        return String.format(Locale.getDefault(), "%s%02d:%02d",
                minus,
                TimeUnit.MILLISECONDS.toMinutes(milli),
                TimeUnit.MILLISECONDS.toSeconds(milli) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milli))
        );

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getClipboardText(Context context) {
        String clipboardText = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardText =  (String) clipboard.getText();
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData primaryClip = clipboard.getPrimaryClip();
            if (primaryClip == null) {
                clipboardText = "";
            } else {
                ClipData.Item item = primaryClip.getItemAt(0);
                clipboardText = (item == null || item.getText() == null) ? "" : item.getText().toString();
            }
        }

        return clipboardText;
    }

    /**
     * From KitKat on, only the given file is scanned; older versions broadcast a media-mounted
     * event for the whole external storage root.
     */
    public static void scanMediaFile(Context context, String filePath) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File mediaFile = new File(filePath);
            Uri contentUri = Uri.fromFile(mediaFile);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return (state.equals(Environment.MEDIA_MOUNTED));
    }

    /**
     * The weights sum to 1, so darkness runs from 0 for white to 1 for black. Example: mid gray
     * 128 gives about 0.498, which counts as light.
     */
    public static boolean isColorDark(int color) {
        // Perceived luminance of the color, inverted
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static Drawable getThemeDrawable(Context context, int attributeDrawable) {
        return getThemeDrawableOrDefault(context, attributeDrawable, null);
    }

    /**
     * Uses DCIM/Insta-Profile on external storage when it is mounted, otherwise an app-private
     * directory from the application context; the directory is created if it does not exist.
     */
    public static File getMediaDirectory() {
        File mediaStorageDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    Environment.DIRECTORY_DCIM + "/Insta-Profile");

        } else {
            mediaStorageDir = AppMain.getAppContext().getDir("Insta-Profile", Context.MODE_PRIVATE);
        }

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        return mediaStorageDir;
    }

    /**
     * Same choice as getMediaDirectory, with the Insta-Download folder.
     */
    public static File getDownloadDirectory() {
        File mediaStorageDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    Environment.DIRECTORY_DCIM + "/Insta-Download");

        } else {
            mediaStorageDir = AppMain.getAppContext().getDir("Insta-Download", Context.MODE_PRIVATE);
        }

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        return mediaStorageDir;
    }

    /**
     * Older APIs return int block values; assigning them to longs keeps the product from
     * overflowing. Example: 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, beyond the
     * int range.
     */
    public static long getAvailableStorage() {
        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = 0L;
        long availableBlocks = 0L;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = statFs.getAvailableBlocks();
            blockSize = statFs.getBlockSize();
            return blockSize * availableBlocks;
        } else {
            return statFs.getAvailableBytes();
        }
    }
}
