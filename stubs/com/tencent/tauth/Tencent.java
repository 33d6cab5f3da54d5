package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's entry point (the QQ SDK is not served). The QQ app it hands requests
 * to is a host program that is not here: there is no QQ session, and a login or share request is
 * answered at once through the listener given with it, as an error saying QQ is not installed. The last
 * request's parameters are kept (getLastShareParams).
 */
public class Tencent {
    public static final int ERROR_NOT_INSTALLED = -6;

    private final String appId;
    private volatile Bundle lastShareParams;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Always false, unlike the QQ SDK, which reports whether a saved token is still valid.
     */
    public boolean isSessionValid() {
        return false;
    }

    public String getOpenId() {
        return null;
    }

    /**
     * Reports onError at once, whereas the QQ SDK opens QQ or a web login page.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        notInstalled(listener);
    }

    private void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed (app " + appId + ")"));
        }
    }

    /** No QQ screen is ever started, so no activity result is QQ's: nothing is reported. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public Bundle getLastShareParams() {
        return lastShareParams;
    }
}
