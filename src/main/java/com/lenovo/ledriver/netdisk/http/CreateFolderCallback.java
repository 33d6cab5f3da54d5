/*
 * First step of folder creation: a 200 reply whose result is "success" triggers a second POST
 * whose reply CreateDirCallback handles, and only failures are reported here to the SDK callback
 * held in tag.
 */
package com.lenovo.ledriver.netdisk.http;

import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.utils.NetLog;

import org.json.JSONObject;

class CreateFolderCallback extends Callback {
	final NetDiskApi manager;

	CreateFolderCallback(NetDiskApi mgr) {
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
					// data[0] is the folder path; a slash is added when it lacks one, so "a/b" and
					// "/a/b" give the same URL.
					String tmpPath = (String)data[0];
					String serverUrl = "";
					if ( tmpPath.indexOf("/") != 0 ) {
						serverUrl = "https://clouddisk.example/v2/fileops/create_folder/databox";
						serverUrl += "/";
						serverUrl += tmpPath;
					} else
						serverUrl = "https://clouddisk.example/v2/fileops/create_folder/databox" + tmpPath;
					
					Callback callbackTmp = new CreateDirCallback(manager);
					// target is passed on as the tag, so CreateDirCallback reports to the same
					// com.lenovo.ledriver.netdisk.sdk.Callback.
					manager.sendRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_POST, serverUrl, null, null, callbackTmp, target, 10);
					
				} else {
					// A 200 without "success" becomes local status 60 with a null item.
					sequenceID = 60;
				}

			} else {
				itemInfo = new FileItem();
				itemInfo.setErrorMessage(jsonObj.getString("message"));
				sequenceID = manager.convertServerCode2Local(jsonObj.getString("code"), sequenceID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse error on a 200 reply also maps to 60, so the check below still reports it.
			if (sequenceID == 200) {
				sequenceID = 60;
			}
		}

		com.lenovo.ledriver.netdisk.sdk.Callback callback = (com.lenovo.ledriver.netdisk.sdk.Callback) tag;
		// Status 200 means the follow-up request is running and CreateDirCallback will report, so
		// nothing is sent here.
		if (callback != null && sequenceID != 200) {
			callback.onResult(itemInfo, sequenceID);
		}
	}
}
