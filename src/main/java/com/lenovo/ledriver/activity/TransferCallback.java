/*
 * Relays NetDiskManager results to MainActivity's network reminder. Nothing happens unless
 * transfers are running; then response code 11 shows the reminder if it is hidden, 10 cancels it
 * if it is showing, and other codes change nothing. MainActivity registers it in initData.
 */
package com.lenovo.ledriver.activity;

import android.util.Log;

import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.utils.TransferBadge;

class TransferCallback extends Callback<Object> {
    final MainActivity activity;

    TransferCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object object, int responseCode) {
        super.onResult(object, responseCode);
        // Checked on every result, so the reminder stays as it is while no transfer is pending.
        if(!TransferBadge.hasOngoingTransfers()){
            Log.e(activity.logTag,"TransferCountUtils.transferHNotTask():"+TransferBadge.hasOngoingTransfers());
            return;
        }

        if (responseCode == 11) {
            if (activity.networkReminderDialog != null && !activity.networkReminderDialog.isShowing()) {
                activity.networkReminderDialog.show();
            }
        } else if (responseCode == 10) {
            if (activity.networkReminderDialog != null && activity.networkReminderDialog.isShowing()) {
                activity.networkReminderDialog.cancel();
            }
        }
    }
}
