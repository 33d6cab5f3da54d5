/*
 * Runs the last step of login for whichever screen started it, choosing the next screen or error
 * display from the response code and the helper's pageName. Code 200 is success; there, null
 * account info sends the splash and guide screens to the activation guide instead of the main
 * screen. Code 404 on the splash screen also goes to the activation guide. Any other code,
 * including 404 on other screens, is handled as a server login error. The helper is reached
 * through owner.owner, the listener's helper.
 */
package com.lenovo.ledriver.utils;

import android.content.Intent;
import android.util.Log;

import com.ledriver.R;
import com.lenovo.ledriver.activity.ActivateGuideActivity;
import com.lenovo.ledriver.activity.MainActivity;
import com.lenovo.ledriver.netdisk.sdk.message.AccountInfo2;

class LoginResultHandler implements Runnable {
    final int code;
    final LoginResultListener owner;
    final AccountInfo2 data;

    LoginResultHandler(LoginResultListener loginResultListener, int i, AccountInfo2 accountInfo2) {
        this.owner = loginResultListener;
        this.code = i;
        this.data = accountInfo2;
    }

    @Override
    public void run() {
        Log.e(LoginHelper.TAG, " Login onResponse code:" + code);
        // On success the splash and guide screens always finish after starting the next screen.
        // The activation guide screen leaves only when account info exists; otherwise it stays so
        // the user can continue there.
        if (code == 200) {
            switch (owner.owner.pageName) {
                case "SplashActivity":
                    if (data != null) {//无账户信息则去引导页面
                        Intent intent = new Intent(owner.owner.activity, MainActivity.class);
                        owner.owner.activity.startActivity(intent);
                        Log.e(LoginHelper.TAG, " Login OK_SUCCESS go MainActivity--");
                    } else {
                        Intent intent = new Intent(owner.owner.activity, ActivateGuideActivity.class);
                        owner.owner.activity.startActivity(intent);
                        Log.e(LoginHelper.TAG, " Login OK_SUCCESS UserInfo is null ,go ActivateGuideActivity--");
                    }
                    owner.owner.activity.finish();
                    break;
                case "GuideActivity":
                    if (data != null) {//无账户信息则去引导页面
                        Intent intent = new Intent(owner.owner.activity, MainActivity.class);
                        owner.owner.activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(owner.owner.activity, ActivateGuideActivity.class);
                        owner.owner.activity.startActivity(intent);
                    }
                    owner.owner.activity.finish();
                    // The slide animation is set right after finish so it applies to this screen's
                    // exit.
                    owner.owner.activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
                    break;
                case "ActivateGuideActivity":
                    Log.e(LoginHelper.TAG, " Login OK_SUCCESS  ActivateGuideActivity--");
                    if (data != null) {
                        Intent intent = new Intent(owner.owner.activity, MainActivity.class);
                        owner.owner.activity.startActivity(intent);
                        owner.owner.activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
                        owner.owner.activity.finish();
                    }
                    break;
                case "MyFragment":
                    Log.e(LoginHelper.TAG, " Login OK_SUCCESS  MyFragment--");
                    break;
                case "LeDriverContentFragment":
                    // The fragment gets message 200 through its handler, the same message sent on
                    // failure, so it only learns that login finished, not how.
                    owner.owner.handler.sendEmptyMessage(200);
                    Log.e(LoginHelper.TAG, " Login OK_SUCCESS  LeDriverContentFragment--");
                default:
                    break;
            }
        } else if (code == 404 && owner.owner.pageName.equals("SplashActivity")) {
            Intent intent = new Intent(owner.owner.activity, ActivateGuideActivity.class);
            owner.owner.activity.startActivity(intent);
            Log.e(LoginHelper.TAG, " Login Erro 404 ActivateGuideActivity--");
        } else {
            switch (owner.owner.pageName) {
                case "SplashActivity":
                    // On the splash screen the error dialog is shown and login is started again
                    // right away; the dialog's button finishes the activity.
                    owner.owner.showErrorDialog("服务器登录异常，请稍后重试");
                    Log.e(LoginHelper.TAG, " Login Erro 504 splashactivity--");
                    owner.owner.login();
                    break;
                case "GuideActivity":
                    // On error the guide screen falls back to the activation guide and does not
                    // finish itself.
                    Intent intent = new Intent(owner.owner.activity, ActivateGuideActivity.class);
                    owner.owner.activity.startActivity(intent);
                    owner.owner.activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
                    Log.e(LoginHelper.TAG, " Login Erro GuideActivity");
                    break;
                case "ActivateGuideActivity":
                    Log.e(LoginHelper.TAG, " Login Erro ActivateGuideActivity");
                    owner.owner.showErrorDialog("服务器登录异常，请稍后重试");
                    break;
                case "MyFragment":
                    Log.e(LoginHelper.TAG, " Login Erro MyFragment");
                    owner.owner.showErrorDialog("服务器登录异常，请稍后重试");
                    break;
                case "LeDriverContentFragment":
                    owner.owner.handler.sendEmptyMessage(200);
                    Log.e(LoginHelper.TAG, " Login Erro 504 LeDriverContentFragment--");
                default:
                    break;
            }
        }
    }
}
