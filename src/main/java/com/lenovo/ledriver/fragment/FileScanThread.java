/*
 * Background loader that lists the top level of external storage and records that folder as the
 * owner's currentPath. It passes the entries through the owner's buildFileList and filterFiles,
 * replaces MediaCache's contents with the result and sends message 4. loadThread is cleared
 * whether or not the list exists.
 */
package com.lenovo.ledriver.fragment;

import android.os.Environment;

import com.lenovo.ledriver.utils.MediaCache;

import java.io.File;

class FileScanThread extends Thread {
	final AllUploadFragment owner;

	FileScanThread(AllUploadFragment fragment) {
		this.owner = fragment;
	}

	public void run() {
		File storageDir = Environment.getExternalStorageDirectory();
		this.owner.currentPath = storageDir.getPath();
		File[] files = storageDir.listFiles();
		if (this.owner.localFiles != null) {
			this.owner.localFiles.addAll(this.owner.buildFileList(files));
			this.owner.filterFiles(this.owner.localFiles);
			MediaCache.clear();
			MediaCache.addAll(this.owner.localFiles);
			this.owner.handler.sendEmptyMessage(4);
		}
		this.owner.loadThread = null;
	}
}
