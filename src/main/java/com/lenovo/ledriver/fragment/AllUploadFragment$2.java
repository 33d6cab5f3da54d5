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
import java.util.Iterator;
import java.util.List;

class AllUploadFragment$2 implements Runnable {
	final AllUploadFragment fragment;

	AllUploadFragment$2(AllUploadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Runs on a worker thread, so it reads selectedFiles while the UI thread may still change
		// it.
		List<String> pathlist = new ArrayList<String>();
		Iterator iterator = fragment.selectedFiles.iterator();
		while (iterator.hasNext()) {
			LocalFile file = (LocalFile) iterator.next();
			String path = file.getPath();
			pathlist.add(path);
		}
		NetDiskManager.addUploads(pathlist, fragment.uploadPath);
		// Posts the total count of localFiles, not the count of selected files.
		EventBus.getDefault().post(new EventMessage(fragment.localFiles.size()));
		fragment.loadingHelper.dismiss();
		ToastUtils.showToast(ToastUtils.getString2(R.string.has_added_upload_list));
		// Folder browse mode closes every activity in the stack; other modes close only this
		// screen.
		if (fragment.fileTag == 0) {
			ActivityStack.finishAllActivities();
		}
		Constant.setDebugMode(false);
		fragment.activity.finish();
	}
}
