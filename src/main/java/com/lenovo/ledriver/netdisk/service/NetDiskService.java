/*
 * Android service that starts background transfer work on request: the intent's action string
 * selects whether the DownloadManager, UploadManager or PhotoObserver singleton is started, or all
 * three. It returns no binder, so it is only ever started, never bound, and its start result comes
 * from the base Service implementation.
 */
package com.lenovo.ledriver.netdisk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.ledriver.netdisk.db.DownloadManager;
import com.lenovo.ledriver.netdisk.db.PhotoObserver;
import com.lenovo.ledriver.netdisk.db.UploadManager;
import com.lenovo.ledriver.netdisk.utils.NetLog;

public class NetDiskService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result;
		// A null intent is what the system passes when it restarts a sticky service after its
		// process was killed; no work is started in that case.
		if(intent==null){
			result= super.onStartCommand(intent, START_STICKY, startId);
		}else {
			String action = intent.getAction();
			
			// Actions are matched exactly, and any other action, including a null one, starts
			// nothing.
			if("start_download".equals(action)){
				DownloadManager.getInstance(null, null).start2();
			}else if("start_upload".equals(action)){
				UploadManager.getInstance(null, null).start3();
			}else if("start_backup".equals(action)){
				PhotoObserver.getInstance(null, null).startBackup();
			}else if ("start_all_work".equals(action)) {
				NetLog.logDebug("get ACTION_START_ALL_WORK");
				DownloadManager.getInstance(null, null).start2();
				UploadManager.getInstance(null, null).start3();
				PhotoObserver.getInstance(null, null).startBackup();
			}
			result =super.onStartCommand(intent, START_STICKY, startId);
		}
		return result;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}
	
}
