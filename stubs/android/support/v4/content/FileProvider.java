/*
 * Stand-in for the support library's FileProvider (android.support.v4.content.FileProvider), a
 * framework ContentProvider. getUriForFile gives content://<authority>/<root name>/<relative path>
 * for a file under one of the roots that the provider's android.support.FILE_PROVIDER_PATHS
 * meta-data declares (files-path, cache-path, external-path, external-files-path,
 * external-cache-path); without that meta-data the roots are the files dir ("files"), the cache
 * dir ("cache") and external storage ("external"). The provider serves those uris.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {

    private static final String PATHS_META_DATA = "android.support.FILE_PROVIDER_PATHS";

    private static Map<String, File> roots(Context context, String authority) {
        Map<String, File> roots = new LinkedHashMap<>();
        try {
            PackageManager pm = context.getPackageManager();
            ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
            XmlResourceParser xml = info == null ? null : info.loadXmlMetaData(pm, PATHS_META_DATA);
            if (xml != null) {
                for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String name = xml.getAttributeValue(null, "name");
                    String path = xml.getAttributeValue(null, "path");
                    File base = baseDir(context, xml.getName());
                    if (name != null && base != null) {
                        roots.put(name, path == null ? base : new File(base, path));
                    }
                }
                xml.close();
            }
        } catch (Exception e) {
            roots.clear();
        }
        if (!roots.isEmpty()) {
            return roots;
        }
        // These defaults apply when no root was read, whether the meta-data is missing or fails to
        // parse; the library throws IllegalArgumentException in both cases.
        roots.put("files", context.getFilesDir());
        roots.put("cache", context.getCacheDir());
        File external = Environment.getExternalStorageDirectory();
        if (external != null) {
            roots.put("external", external);
        }
        return roots;
    }

    private static File baseDir(Context context, String tag) {
        switch (tag) {
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file);
        String bestName = null;
        String bestRoot = null;
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = canonical(root.getValue());
            boolean inside = path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
            if (inside && (bestRoot == null || rootPath.length() > bestRoot.length())) {
                bestName = root.getKey();
                bestRoot = rootPath;
            }
        }
        if (bestName == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String relative = path.substring(bestRoot.length());
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/" + Uri.encode(bestName) + "/" + Uri.encode(relative, "/"))
                .build();
    }

    /** The file a uri of this provider names, kept inside its root. */
    private File fileFor(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new FileNotFoundException("No root in " + uri);
        }
        File root = roots(getContext(), uri.getAuthority()).get(segments.get(0));
        if (root == null) {
            // The library throws IllegalArgumentException for an unknown root; here it is
            // FileNotFoundException, which query turns into null and delete into 0.
            throw new FileNotFoundException("Unknown root in " + uri);
        }
        File file = root;
        for (String segment : segments.subList(1, segments.size())) {
            file = new File(file, segment);
        }
        String rootPath = canonical(root);
        String path = canonical(file);
        if (!path.equals(rootPath) && !path.startsWith(rootPath + "/")) {
            throw new SecurityException("Resolved path leaves its root: " + uri);
        }
        return new File(path);
    }

    @Override
    public boolean onCreate() {
        // The library's attachInfo throws SecurityException when the provider is exported or lacks
        // grantUriPermissions; this stub checks neither.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        // Unknown columns stay in the cursor with null values, where the library drops them from
        // the projection.
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return fileFor(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }
}
