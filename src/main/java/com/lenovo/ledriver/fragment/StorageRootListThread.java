/*
 * Lists the top-level entries of the external storage root on a background thread and adds them as
 * LocalFiles to both unuploadedFiles and currentFiles. It then refreshes MediaCache from
 * currentFiles and posts message 4.
 */
package com.lenovo.ledriver.fragment;

import android.os.Environment;

import com.lenovo.ledriver.utils.MediaCache;

import java.io.File;

class StorageRootListThread extends Thread {
    final UnUploadFragment fragment;

    StorageRootListThread(UnUploadFragment fragment){
        super();
        this.fragment = fragment;
    }
    public void run() {
        File storageRoot = Environment.getExternalStorageDirectory();
        // currentPath is set before the null check, so it changes even when the lists are missing
        // and nothing is posted.
        fragment.currentPath = storageRoot.getPath();
        File[] files = storageRoot.listFiles();
        if (null != fragment.unuploadedFiles && null != fragment.currentFiles){
            fragment.unuploadedFiles.addAll(fragment.toLocalFiles(files));
            fragment.currentFiles.addAll(fragment.unuploadedFiles);
            fragment.keepExistingFiles(fragment.unuploadedFiles);
            MediaCache.clear();
            MediaCache.update(fragment.currentFiles);

            fragment.messageHandler.sendEmptyMessage(4);
        }

        fragment.loaderThread = null;
    }
}
