/*
 * Thin wrappers over android.util.Log. The overloads without a tag log under "LenovoID"; the
 * others pass the caller's tag and throwable straight through.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

/** The SDK's log, written to logcat. */
public class LogUtil {
    private static final String TAG = "LenovoID";

    private LogUtil() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
