/*
 * Receives the link response from NetDiskManager.createDelivery, keeping the activity and share
 * target chosen in shareFiles, and passes code and link to ShareResultRunnable via
 * ToastUtils.runOnUiThread.
 */
package com.lenovo.ledriver.utils;

import android.app.Activity;

import com.lenovo.ledriver.netdisk.sdk.Callback;

class ShareCallback extends Callback<String> {

   final ShareHelper owner;
     final Activity activity;
    final Constant.SHARE_TYPE shareType;

    ShareCallback(ShareHelper owner, Activity activity, Constant.SHARE_TYPE shareType) {
        this.owner = owner;
        this.activity = activity;
        this.shareType = shareType;
    }

    @Override
    public void onResult(final String data, final int errorCode) {
        ToastUtils.runOnUiThread(new ShareResultRunnable(this, errorCode, data));

    }
}
