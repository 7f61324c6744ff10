/* Stand-in for the Android Support Library's FileProvider: content:// Uris for files under the roots named in its paths XML. */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;

public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /** content://authority/name/relative-path, where name is the paths XML entry whose folder holds the file. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file);
        String bestName = null;
        String bestRoot = null;
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        try (XmlResourceParser xml = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS)) {
            int type;
            while ((type = xml.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = baseDir(context, xml.getName());
                if (base == null) {
                    continue;
                }
                String sub = xml.getAttributeValue(null, "path");
                String root = canonical(sub == null ? base : new File(base, sub));
                if ((path.equals(root) || path.startsWith(root + "/"))
                        && (bestRoot == null || root.length() > bestRoot.length())) {
                    bestRoot = root;
                    bestName = xml.getAttributeValue(null, "name");
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Cannot read " + META_DATA_FILE_PROVIDER_PATHS, e);
        }
        if (bestRoot == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String relative = path.length() > bestRoot.length() ? path.substring(bestRoot.length() + 1) : "";
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(bestName) + "/" + Uri.encode(relative, "/")).build();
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
            // Tags not listed here are skipped, including root-path, which the real FileProvider
            // accepts.
            default:
                return null;
        }
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns null, where the real provider returns a cursor with the file's display name and
        // size.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Always null, where the real provider gives the MIME type from the file's extension.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns null, where the real provider throws UnsupportedOperationException; update below
        // likewise returns 0 instead of throwing.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing, where the real provider deletes the file behind the Uri and returns 1
        // if it did.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
