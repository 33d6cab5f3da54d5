/*
 * Background loader that passes the external storage root to the owner's collectFiles, then sends
 * message 1 to the owner's handler and clears loadThread.
 */
package com.lenovo.ledriver.fragment;

import android.os.Environment;

import java.io.File;

class ScanDirThread extends Thread {
	final AllUploadFragment owner;

	ScanDirThread(AllUploadFragment fragment) {
		this.owner = fragment;
	}

	public void run() {
		File storageDir = Environment.getExternalStorageDirectory();
		this.owner.collectFiles(storageDir);
		this.owner.handler.sendEmptyMessage(1);
		this.owner.loadThread = null;
	}
}
