/*
 * Scans the folder named by the fragment's "local_folder_name" argument with scanAudioFiles, then
 * appends the not-yet-uploaded files to currentFiles and posts message 0.
 */
package com.lenovo.ledriver.fragment;

import java.io.File;

class LocalFolderScanThread extends Thread {
    final UnUploadFragment fragment;

    LocalFolderScanThread(UnUploadFragment fragment){
        super();
        this.fragment = fragment;
    }
    public void run() {
        String path = fragment.arguments.getString("local_folder_name");
        File folder = new File(path);
        fragment.scanAudioFiles(folder);
        // When currentFiles is null, no message is posted and loaderThread is left set.
        if (null != fragment.currentFiles){
            fragment.currentFiles.addAll(fragment.excludeUploaded(fragment.unuploadedFiles));
            fragment.messageHandler.sendEmptyMessage(0);
            fragment.loaderThread = null;
        }
    }
}
