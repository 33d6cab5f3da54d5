package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's login settings (the Weibo SDK is not served): the app key, the
 * address the login returns to and the rights asked for.
 */
public class AuthInfo {
    private final String appKey;

    /**
     * Drops redirectUrl and scope, which Weibo's AuthInfo keeps and returns through getters.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
