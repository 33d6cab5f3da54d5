/*
 * Static pass-throughs to android.util.Log: debug maps to Log.d, info to Log.i and error to Log.e,
 * with tag and message unchanged.
 */
package com.lenovo.leos.appstore.sdk.query.log;

import android.util.Log;

/**
 * Logging of the update-query SDK, written to the Android log.
 */
public class QueryLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
