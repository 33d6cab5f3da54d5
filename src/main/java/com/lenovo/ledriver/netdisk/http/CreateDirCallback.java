/*
 * Parses the JSON reply to a folder-creation POST and hands a FileItem plus status to the SDK
 * callback passed in as tag.
 */
package com.lenovo.ledriver.netdisk.http;

import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.utils.NetLog;

import org.json.JSONObject;

class CreateDirCallback extends Callback {
	final NetDiskApi manager;

	CreateDirCallback(NetDiskApi mgr) {
		manager = mgr;
	}

	@Override
	public void onResult(Object tag, String result, int sequenceID) {
		NetLog.logDebug("mCreateDirCallback:" + result);
		JSONObject jsonObj;
		FileItem itemInfo = null;
		try {
			jsonObj = new JSONObject(result);
			itemInfo = new FileItem();
			// A 200 fills the item from the JSON and marks it a folder; otherwise the server code
			// is mapped to a local status by convertServerCode2Local.
			if (sequenceID == 200) {
				itemInfo.fromString(jsonObj);
				itemInfo.setFolderState(true);
			} else {
				itemInfo.setErrorMessage(jsonObj.getString("message"));
				sequenceID = manager.convertServerCode2Local(jsonObj.getString("code"), sequenceID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the JSON fails to parse, itemInfo stays null but the callback is still called.
		com.lenovo.ledriver.netdisk.sdk.Callback callback = (com.lenovo.ledriver.netdisk.sdk.Callback) tag;
		if (callback != null) {
			callback.onResult(itemInfo, sequenceID);
		}
	}
}
