/*
 * Background step of login. doInBackground fetches the Lenovo ID token and account info off the
 * main thread and stores them on the helper. onPostExecute checks them, and when both user id and
 * token are present it saves the token and asks the net disk for account info, with a
 * LoginResultListener to receive the reply.
 */
package com.lenovo.ledriver.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

class LoginTask extends AsyncTask<Void, Void, AccountInfo> {

   final LoginHelper owner;

    LoginTask(LoginHelper helper) {
        this.owner = helper;
    }

    protected AccountInfo fetchAccount(Void... params) {
        // The token must be fetched first because the user id lookup takes it; a null accountInfo
        // leaves userId null instead of throwing.
        owner.token = LenovoIDApi.getStData(owner.activity, "netdisk.example");//获取token
        owner.accountInfo = LenovoIDApi.getUserId(owner.activity, owner.token, "netdisk.example");//获取lenovoid
        owner.userId = owner.accountInfo == null ? null : owner.accountInfo.getUserId();//获取lenovoid
        return owner.accountInfo;
    }

    protected void handleAccountResult(AccountInfo accountInfo) {
        if (accountInfo != null) {
            // Account info alone is not enough: a blank user id or token still counts as a login
            // error.
            if (FileTypeUtils.isBlank(owner.userId) || FileTypeUtils.isBlank(owner.token)) {
                ToastUtils.showToast("LenovoId is null " + owner.activity.getResources().getString(R.string.login_error));
                Log.e(LoginHelper.TAG, " LenovoId Login onPostExecute mLenovoId:" + owner.userId + " token:" + owner.token);
                owner.showErrorDialog("LenovoId " + owner.activity.getResources().getString(R.string.login_error));
            } else {
                Constant.setUserToken(owner.token);
                NetDiskManager.getAccountInfo(owner.token, new LoginResultListener(owner));
            }
        } else {
            ToastUtils.showToast("AccountInfo is null " + owner.activity.getResources().getString(R.string.login_error));
            owner.showErrorDialog("LenovoId " + owner.activity.getResources().getString(R.string.login_error));
        }

        // This check runs whatever the result above, so the account page also opens after errors.
        if (owner.showAccountPage) {//需要显示账户设置页面
            Log.e(LoginHelper.TAG, "gotoLenovoLoginPage  ishowAccountPage");
            LenovoIDApi.showAccountPage(owner.activity, "netdisk.example");//进入账户设置页面
        }
    }

    @Override
    protected AccountInfo doInBackground(Void... params) {
        return fetchAccount(params);
    }

    @Override
    protected void onPostExecute(AccountInfo accountInfo) {
        handleAccountResult(accountInfo);
    }
}
