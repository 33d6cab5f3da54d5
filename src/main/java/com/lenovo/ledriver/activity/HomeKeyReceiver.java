/*
 * Reacts to the system-dialog close broadcast. When its reason extra is the home key, the app
 * exits only if the upgrade activity's forceUpdate is "Yes"; "No" only logs, and any other value
 * does nothing.
 */
package com.lenovo.ledriver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * 家按键广播
 */
class HomeKeyReceiver extends BroadcastReceiver {
	final UpgradeActivity activity;

	HomeKeyReceiver(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			
			String reason = intent.getStringExtra("reason");
			// TextUtils.equals accepts a null reason, so broadcasts without the extra fall through
			// without error.
			if (TextUtils.equals(reason, "homekey")) {
				if(activity.forceUpdate != null && activity.forceUpdate.equals("Yes")){
				Log.e("hello", "receive home key    yes");
				activity.exitApp();
				}else if(activity.forceUpdate != null && activity.forceUpdate.equals("No")){
					 Log.e("hello", "receive home key   no");
									}
			}
		}
	}
}
