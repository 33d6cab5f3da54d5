package com.lenovo.ledriver.fragment;

import android.os.Environment;

import java.io.File;

/**
 * Scans external storage for documents, appends the files not yet uploaded to currentFiles and posts
 * message 1.
 */
class StorageScanThread extends Thread {
    final UnUploadFragment fragment;

    StorageScanThread(UnUploadFragment fragment){
        super();
        this.fragment = fragment;
    }
    public void run() {
        File storageRoot = Environment.getExternalStorageDirectory();
        fragment.scanFiles(storageRoot);
        if (null != fragment.currentFiles){
            fragment.currentFiles.addAll(fragment.excludeUploaded(fragment.unuploadedFiles));
        }
        // Message 1 is sent even when currentFiles is null.
        fragment.messageHandler.sendEmptyMessage(1);
        fragment.loaderThread = null;
    }
}
