/*
 * Runs on its own thread, started by startUpload, and queues every selected file's path for upload
 * to the fragment's uploadPath through NetDiskManager.addUploads. It then dismisses the loading
 * dialog, shows a confirmation toast and posts an EventMessage with the current row count on the
 * default EventBus. With fileTag 0 it calls ActivityStack.finishAllActivities. It finishes the
 * activity in every case.
 */
package com.lenovo.ledriver.fragment;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.ActivityStack;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.EventMessage;
import com.lenovo.ledriver.utils.LocalFile;
import com.lenovo.ledriver.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

class UploadSubmitTask implements Runnable {
	final UnUploadFragment owner;

	UploadSubmitTask(UnUploadFragment fragment) {
		this.owner = fragment;
	}

	public void run() {
		List pathList = new ArrayList();
		// selectedFiles was synced from the row flags by refreshSelection just before this task
		// started.
		for (LocalFile localFile : this.owner.selectedFiles) {
			pathList.add(localFile.getPath());
		}
		NetDiskManager.addUploads(pathList, this.owner.uploadPath);

		this.owner.loadingHelper.dismiss();
		ToastUtils.showCustomToast(ToastUtils.getString(R.string.has_added_upload_list));
		EventBus.getDefault().post(new EventMessage(owner.currentFiles.size()));
		
		if (owner.fileTag == 0) {
			ActivityStack.finishAllActivities();
		}
		Constant.setDebugMode(false);
		this.owner.activity.finish();
	}
}
