/*
 * Content provider registered under the "media" authority so that media-store queries in tests
 * return entries; install() mounts external storage and registers it, and add() writes a real file
 * and inserts its row through the resolver. Rows are kept in one list per provider instance, each
 * tagged with the URI string it was inserted under, so images and videos share one id sequence but
 * each query returns only rows of its own URI. insert and query are synchronized so the list is
 * not read while another thread grows it, and every insert notifies observers of its URI.
 */
package com.lenovo.ledriver.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The device's media store for tests: pictures and videos written to the device's storage and
 * entered under the "media" authority, which the test device lacks; queries answer the rows with
 * the asked columns, an insert tells the store's observers.
 */
public class DeviceMedia extends ContentProvider {
    /**
     * Known columns in storage order; a stored row holds the insert URI at index 0 and these
     * values at 1 to ALL.length, so _id is at index 1.
     */
    private static final String[] ALL = {"_id", "_data", "_display_name", "title", "_size", "duration",
            "date_modified", "datetaken", "bucket_id", "bucket_display_name", "latitude", "longitude"};
    private final List<Object[]> rows = new ArrayList<Object[]>();

    public static void install() {
        // External storage is reported mounted for the rest of the test, so files written by add
        // go to a storage directory the app also sees as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // "media" is the authority of the MediaStore URIs, so resolver calls on those URIs are
        // routed to this provider.
        Robolectric.buildContentProvider(DeviceMedia.class).create("media");
    }

    /** Writes a file of 5000 bytes into DCIM/album on the device's storage and enters it. */
    public static File add(android.content.Context context, String album, String name) throws Exception {
        // Albums are directories under DCIM; e.g. album "Camera" and name "a.jpg" give
        // DCIM/Camera/a.jpg on external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album);
        dir.mkdirs();
        File f = new File(dir, name);
        byte[] data = new byte[5000];
        // Random content keeps same-sized files from being byte-identical.
        new Random().nextBytes(data);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        // Only names ending in ".mp4" go to the video table; every other name goes to the images
        // table.
        boolean video = name.endsWith(".mp4");
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("_display_name", name);
        v.put("title", name);
        v.put("_size", f.length());
        // The album id is the hash of the directory path as text, so all files of one album share
        // one bucket_id.
        v.put("bucket_id", String.valueOf(dir.getPath().hashCode()));
        v.put("bucket_display_name", album);
        v.put("datetaken", System.currentTimeMillis());
        context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Values are copied by column name; keys the caller did not give (_id, duration,
        // date_modified, latitude, longitude here) stay null.
        Object[] row = new Object[ALL.length + 1];
        row[0] = uri.toString();
        for (int i = 0; i < ALL.length; i++) {
            row[i + 1] = values.get(ALL[i]);
        }
        // _id overwrites slot 1 with a running number over all rows of both URIs: a picture added
        // first gets 1, a video added next gets 2.
        row[1] = rows.size() + 1;
        rows.add(row);
        // This notification is the only way observers learn of new rows.
        getContext().getContentResolver().notifyChange(uri, null);
        // Returns the URI with the new id appended, e.g. the images URI followed by "/1".
        return Uri.withAppendedPath(uri, String.valueOf(row[1]));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A null projection means all known columns.
        String[] columns = projection == null ? ALL : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            // URIs are compared as strings, so a query on the video URI never sees picture rows.
            if (!row[0].equals(uri.toString())) {
                continue;
            }
            Object[] out = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                // Each asked column is matched by name; a name not in ALL is left null in the
                // cursor.
                for (int i = 0; i < ALL.length; i++) {
                    if (ALL[i].equals(columns[c])) {
                        out[c] = row[i + 1];
                    }
                }
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes and updates change nothing and report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
