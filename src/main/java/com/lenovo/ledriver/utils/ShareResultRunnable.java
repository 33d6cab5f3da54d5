/*
 * Finishes a file share from the delivery response. Code 200 with a link shares it to the chosen
 * target using the helper's current shareText, and 610 shows a share-count toast. Anything else,
 * including 200 without a link, goes to ToastUtils.handleErrorCode.
 */
package com.lenovo.ledriver.utils;

import android.util.Log;

import com.ledriver.R;

class ShareResultRunnable implements Runnable {
   final ShareCallback owner;
   final int code;
    final String data;

    ShareResultRunnable(ShareCallback shareCallback, int i, String s) {
        this.owner = shareCallback;
        this.code = i;
        this.data = s;
    }

    @Override
    public void run() {
        Log.e("share", "code:" + code);
        if (code == 200 && data != null) {
            owner.owner.share(owner.activity, data, owner.shareType, owner.owner.shareText);
        } else if (code == 610) {
            ToastUtils.showToast(ToastUtils.getString(R.string.share_count_erro));
        } else {
            ToastUtils.handleErrorCode(code);
        }
    }
}
