/*
 * Returns fixed server base addresses and ignores both the context and the environment argument.
 */
package com.lenovo.lsf.lenovoid.net;

import android.content.Context;

public class ServerInfo {

    public static String queryServerUrl(Context pContext, String pEnvironment) {
        String url = "https://uss.example/";
        return url;
    }
    
    public static String queryUKIServerUrl(Context pContext, String pEnvironment) {
        String uki = "https://uki.example/";
        return uki;
    }

    private ServerInfo() {
    }
}
