/*
 * Collects video files from the external video MediaStore into fragment.unuploadedFiles on a
 * background thread, keeping rows whose display name FileTypeUtils accepts as video. After the
 * loop it appends the entries that excludeUploaded keeps to currentFiles, posts message 2 and
 * clears loaderThread. When the card is not mounted it only clears loaderThread.
 */
package com.lenovo.ledriver.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.LocalFile;

class UnUploadVideoScanThread extends Thread {

    final UnUploadFragment fragment;

    UnUploadVideoScanThread(UnUploadFragment fragment){
        super();
        this.fragment = fragment;
    }

    public void run() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = fragment.activity.getApplicationContext().getContentResolver();
            Cursor c = resolver.query(uri, null, null, null, null);

            // The cursor and both lists are checked once here, so the loop can add without further
            // null checks; if any is null the thread returns with nothing posted.
            if (c == null || null == fragment.unuploadedFiles || null == fragment.currentFiles){
                fragment.loaderThread = null;
                return;
            }
            while (c.moveToNext()) {
                // Video rows are read through the audio column constants, whose string values
                // match the video table's columns.
                String name = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                String path = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                // Rows with no file path are skipped.
                if (path == null) continue;

                long size = c.getLong(c.getColumnIndex(MediaStore.MediaColumns.SIZE));
                long duration = c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                long date = c.getLong(c.getColumnIndex(MediaStore

                        .MediaColumns.DATE_MODIFIED));
                String displayName = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));

                if (FileTypeUtils.isVideo(name)){
                    LocalFile localFile = new LocalFile(displayName,name,path,size,duration,date);
                    fragment.unuploadedFiles.add(localFile);
                }
            }

            fragment.currentFiles.addAll(fragment.excludeUploaded(fragment.unuploadedFiles));
            c.close();
            fragment.messageHandler.sendEmptyMessage(2);
        }
        fragment.loaderThread = null;
    }
}
