/*
 * Scans the external video MediaStore on a background thread and turns each row whose display name
 * FileTypeUtils accepts as video into a LocalFile. Each LocalFile is appended to the fragment's
 * localFiles list. After the scan it posts message 2 through the fragment's handler, and on every
 * exit path it sets fragment.loadThread back to null.
 */
package com.lenovo.ledriver.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.LocalFile;

class AllVideoScanThread extends Thread {

    final AllUploadFragment fragment;

    AllVideoScanThread(AllUploadFragment fragment){
        super();
        this.fragment = fragment;
    }

    public void run() {
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted, nothing is queried or posted and the thread only
        // clears loadThread.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = fragment.activity.getApplicationContext().getContentResolver();
            Cursor c = resolver.query(uri, null, null, null, null);

            if (c == null){
                fragment.loadThread = null;
                return;
            }
            while (c.moveToNext()) {
                // Video rows are read through the audio column constants, whose string values
                // match the video table's columns.
                String name = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                String path = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                // Rows without a file path are skipped before any other column is read.
                if (path == null) continue;

                long size = c.getLong(c.getColumnIndex(MediaStore.MediaColumns.SIZE));
                long duration = c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                long date = c.getLong(c.getColumnIndex(MediaStore

                        .MediaColumns.DATE_MODIFIED));
                String displayName = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));

                if (FileTypeUtils.isVideo(name)){
                    LocalFile localFile = new LocalFile(displayName,name,path,size,duration,date);
                    // If localFiles is null the row is dropped, but the loop keeps draining the
                    // cursor.
                    if (null != fragment.localFiles) {
                        fragment.localFiles.add(localFile);
                    }
                }
            }
            c.close();
            fragment.handler.sendEmptyMessage(2);
        }
        fragment.loadThread = null;
    }
}
