/*
 * Receives the outcome of the Lenovo ID sign-in started by LoginHelper.login: success moves on to
 * fetching account details, and failure logs the returned data and shows an error toast.
 */
package com.lenovo.ledriver.utils;

import android.util.Log;

import com.ledriver.R;
import com.lenovo.lsf.lenovoid.OnAuthenListener;

class LoginCallback implements OnAuthenListener {
    final LoginHelper owner;

    LoginCallback(LoginHelper helper) {
        this.owner = helper;
    }

    @Override
    public void onFinished(boolean ret, String data) {
        if (ret) {
            owner.fetchAccountInfo();
        } else {
            Log.e(LoginHelper.TAG, " Login onResponse ret false,data:" + data);
            ToastUtils.showToast(ToastUtils.getString(R.string.account_info_err));
            if ("USS-0x0001".equalsIgnoreCase(data))
                ;
        }
    }
}
