/*
 * Background loader that takes a folder path from the owner's "local_folder_name" argument, hands
 * it to collectFilteredFiles, then sends message 0 and clears loadThread.
 */
package com.lenovo.ledriver.fragment;

import java.io.File;

class FolderLoadThread extends Thread {
	final AllUploadFragment owner;

	FolderLoadThread(AllUploadFragment fragment) {
		this.owner = fragment;
	}

	public void run() {
		String folderName = this.owner.arguments
				.getString("local_folder_name");
		File file = new File(folderName);
		this.owner.collectFilteredFiles(file);
		this.owner.handler.sendEmptyMessage(0);
		this.owner.loadThread = null;
	}
}
