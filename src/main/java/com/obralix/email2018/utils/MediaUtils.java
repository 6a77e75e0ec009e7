/*
 * Turns picked content URIs into file paths. getPath asks for a file URI's own path or the
 * provider's _data column. When that gives nothing, getPathFromUri copies the content into the
 * app's folder under its display name. Lookups that throw are swallowed and come back as null or
 * the URI's last segment.
 */
package com.obralix.email2018.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.obralix.email2018.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Files of the device: the app's folder, names and paths of picked content. */
public class MediaUtils {

    public static String getAppDirectoryPath() {
        File base = BaseApplication.getInstance().getExternalFilesDir(null);
        // External app storage can be unavailable, and getExternalFilesDir then returns null, so
        // the internal files folder is used instead.
        if (base == null) base = BaseApplication.getInstance().getFilesDir();
        return new File(base, "EmailClient").getAbsolutePath();
    }

    public static String getFileName(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // Some providers give no name or a null one; those cases fall through to the URI's
                // last segment, which may itself be null.
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (Exception ignored) {
            }
        }
        return uri.getLastPathSegment();
    }

    /** The file path of a file or media-store URI, or null. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** The file path of the URI; content without one is first copied into the app's folder. */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = getPath(context, uri);
        if (path != null) return path;
        try {
            // getName drops any folder parts from the display name, so the copy lands directly in
            // the app's folder. An existing file of the same name there is overwritten.
            File file = new File(getAppDirectoryPath(), new File(getFileName(context, uri)).getName());
            file.getParentFile().mkdirs();
            try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end, which ends the loop; each pass writes only the n
                // bytes just read.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    public static void deleteUri(Context context, Uri uri) {
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception ignored) {
        }
    }

    /** Images and videos, told by the file extension. */
    public static boolean isMediaFile(String path) {
        if (path == null) return false;
        // The extension comes from the lower-cased path, so "clip.MP4" maps to video/mp4 and
        // counts as media.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path.toLowerCase()));
        return type != null && (type.startsWith("image/") || type.startsWith("video/"));
    }

    /** A media file is shown from its own path. */
    public static String getThumbnail(String path) {
        return path;
    }
}
