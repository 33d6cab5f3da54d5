/*
 * Handles the reply to a file upload: a 200 with result "success" continues by calling
 * NetDiskApi.renameFile, and any other outcome is reported as a failure to the SDK callback held
 * in tag.
 */
package com.lenovo.ledriver.netdisk.http;

import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.utils.NetLog;

import org.json.JSONObject;

class FileUploadCallback extends Callback {
	final NetDiskApi manager;

	FileUploadCallback(NetDiskApi mgr) {
		this.manager = mgr;
	}

	@Override
	public void onResult(Object tag, String result, int sequenceID) {
		NetLog.logDebug("FileUploadCallback:" + result);
		FileItem itemInfo = null;
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (sequenceID == 200 ){ // HTTP code success
				// 解析结果
				if ("success".equals(jsonObj.getString("result"))) {
				// data must hold a FileItem then a String; target becomes the callback for the
				// rename, so nothing is reported here.
				manager.renameFile((FileItem)data[0], (String)data[1], (com.lenovo.ledriver.netdisk.sdk.Callback)this.target);
				} else {
					sequenceID = 60;
				}

			} else {
				itemInfo = new FileItem();
				itemInfo.setErrorMessage(jsonObj.getString("message"));
				sequenceID = manager.convertServerCode2Local(jsonObj.getString("code"), sequenceID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse error on a 200 reply maps to 60 so it is still reported.
			if (sequenceID == 200) {
				sequenceID = 60;
			}
		}

		com.lenovo.ledriver.netdisk.sdk.Callback callback = (com.lenovo.ledriver.netdisk.sdk.Callback) tag;
		if (callback != null && sequenceID != 200) {
			callback.onResult(itemInfo, sequenceID);
		}
	}
}
