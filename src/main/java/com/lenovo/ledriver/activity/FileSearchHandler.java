/*
 * Forwards each message to the search activity, which it holds only through a weak reference, so
 * messages that arrive after the activity has been collected are dropped.
 */
package com.lenovo.ledriver.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class FileSearchHandler extends Handler{
	
	WeakReference<FileSearchActivity> activityRef;
	
	FileSearchHandler(FileSearchActivity activity) {
		activityRef = new WeakReference<FileSearchActivity>(activity); 
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		FileSearchActivity activity = activityRef.get();
		if(activity!=null){
			activity.handleMessage(msg);
		}
	}

}
