/*
 * Takes the net disk account reply for LoginHelper. A 200 reply on the splash screen first clears
 * stored data if the account changed. Code and info then go to LoginResultHandler via
 * ToastUtils.runOnUiThread.
 */
package com.lenovo.ledriver.utils;

import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.message.AccountInfo2;

public class LoginResultListener extends Callback<AccountInfo2> {

   final LoginHelper owner;

    public LoginResultListener(LoginHelper helper) {
        this.owner = helper;
    }

    @Override
    public void onResult(final AccountInfo2 accountInfo, final int errorCode) {
        if (200 == errorCode && "SplashActivity".equals(owner.pageName)) {
            owner.clearDataOnMd5Change();
        }
        ToastUtils.runOnUiThread(new LoginResultHandler(this, errorCode, accountInfo));
    }
}
