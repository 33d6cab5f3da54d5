/*
 * Plain mutable holder of two strings, stored exactly as set; nothing here checks that the
 * callback URL is well formed.
 */
package com.lenovo.lsf.lenovoid.net;

/** A third-party platform's app key and callback URL as the server gives them. */
public class ThirdPartyInfo {
    private String appkey;
    private String callbackurl;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getCallbackurl() {
        return callbackurl;
    }

    public void setCallbackurl(String callbackurl) {
        this.callbackurl = callbackurl;
    }
}
