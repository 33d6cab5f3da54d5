/*
 * BaseActivity.closeAllActivity sends the matching broadcast through LocalBroadcastManager, so a
 * receiver has to be registered there to hear it.
 */
package com.lenovo.lsf.lenovoid.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Closes its account screen on the local broadcast CLOSE_SDK_ALL_ACTIVITIES. */
public class CloseSdkReceiver extends BroadcastReceiver {
    private final Activity activity;

    public CloseSdkReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is compared first, so a null action simply fails the test; any other action
        // is ignored.
        if ("CLOSE_SDK_ALL_ACTIVITIES".equals(intent.getAction())) {
            activity.finish();
        }
    }
}
