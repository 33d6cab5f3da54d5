/*
 * Reads every row of the external audio MediaStore on a background thread and builds a LocalFile
 * for each row whose display name FileTypeUtils accepts as audio. These go into
 * fragment.unuploadedFiles. After the loop it appends what excludeUploaded keeps from that list to
 * currentFiles, closes the cursor and posts message 3; a null cursor skips all of this.
 * loaderThread is cleared in both cases.
 */
package com.lenovo.ledriver.fragment;

import android.database.Cursor;
import android.provider.MediaStore;

import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.LocalFile;

class AudioScanThread extends Thread {
    final UnUploadFragment fragment;

    AudioScanThread(UnUploadFragment fragment){
        super();
        this.fragment = fragment;
    }

    public void run() {
        Cursor c = fragment.getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);

        if (null != c) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks a
                // column, which ends run before loaderThread is cleared.
                int id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String title = c.getString(c.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.TITLE));
                String album = c.getString(c.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.ALBUM));
                String artist = c.getString(c.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.ARTIST));
                String name = c.getString(c.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.DISPLAY_NAME));
                String mimeType = c.getString(c.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.MIME_TYPE));
                String path = c.getString(c.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.DATA));
                // Duration is read with getInt and widened to long for the LocalFile constructor.
                long duration = c.getInt(c.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.DURATION));
                long size = c.getLong(c.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.SIZE));
                long date = c.getLong(c.getColumnIndexOrThrow(
                        MediaStore.MediaColumns.DATE_MODIFIED));
                if (FileTypeUtils.isAudio(name)){
                    LocalFile localFile = new LocalFile(id, title, album, artist, name, mimeType, path,
                            size, duration,date);
                    // unuploadedFiles receives every audio row, and filtering against uploaded
                    // files happens once after the loop.
                    fragment.unuploadedFiles.add(localFile);
                }
            }
            fragment.currentFiles.addAll(fragment.excludeUploaded(fragment.unuploadedFiles));
            c.close();
            fragment.messageHandler.sendEmptyMessage(3);
        }

        fragment.loaderThread = null;
    }
}
