package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's login through the Weibo app (the Weibo SDK is not served). The
 * Weibo app is a host program that is not here: a login is answered at once through its listener
 * as an error saying Weibo is not installed, and no screen is started whose result would be Weibo's.
 */
public class SsoHandler {
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Fails at once through onWeiboException, whereas Weibo's SsoHandler opens the Weibo app or a
     * web login.
     */
    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not installed (app " + authInfo.getAppKey() + ")"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
