package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Android's media provider (authority "media") under Robolectric, which has none:
 * it lists the image and video files under external storage's public DCIM, Pictures and Movies
 * folders for content://media/external/images/media, .../video/media and .../file, answers a
 * query by id, and opens a file. Registered by the host stand-in's runs, never in the manifest.
 */
public class MediaProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
    private static final String[] FOLDERS = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection this stub returns only these five columns, unlike Android's media
        // provider, which returns every column of its table.
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        // This stub ignores selection, selectionArgs and sortOrder and lists files sorted by path
        // within each folder, unlike Android's provider, which filters and orders rows by them.
        for (File file : files(uri)) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(file, columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(File file, String column) {
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return id(file);
            case MediaStore.MediaColumns.DATA:
                return file.getAbsolutePath();
            case MediaStore.MediaColumns.MIME_TYPE:
                return mimeType(file.getName());
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return file.getName();
            case MediaStore.MediaColumns.SIZE:
                return file.length();
            default:
                return null;
        }
    }

    /** The files that the URI names: all of its kind, or the one whose id ends it. */
    private static List<File> files(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "file";
        String last = uri.getLastPathSegment();
        List<File> found = new ArrayList<>();
        for (String folder : FOLDERS) {
            collect(Environment.getExternalStoragePublicDirectory(folder), kind, found);
        }
        if (last != null && TextUtils.isDigitsOnly(last)) {
            found.removeIf(file -> id(file) != Long.parseLong(last));
        }
        return found;
    }

    private static void collect(File dir, String kind, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String mime = mimeType(child.getName());
            if (child.isDirectory()) {
                collect(child, kind, found);
            } else if (mime != null && (kind.equals("file") || mime.startsWith(kind.equals("images") ? "image/" : "video/"))) {
                found.add(child);
            }
        }
    }

    private static long id(File file) {
        // Here the id is a hash of the absolute path masked to a non-negative value, unlike
        // Android's provider, whose ids are database row ids assigned on insert.
        return file.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    private static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
            case "bmp":
                return "image/" + extension;
            case "mp4":
            case "webm":
                return "video/" + extension;
            case "3gp":
                return "video/3gpp";
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        List<File> found = files(uri);
        return found.size() == 1 ? mimeType(found.get(0).getName()) : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> found = files(uri);
        if (found.size() != 1) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(found.get(0), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This stub stores nothing and returns null, unlike Android's provider, which adds a row
        // and returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This stub removes nothing and always reports 0 rows, unlike Android's provider, which
        // deletes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This stub changes nothing and always reports 0 rows, unlike Android's provider, which
        // updates the matching rows.
        return 0;
    }
}
