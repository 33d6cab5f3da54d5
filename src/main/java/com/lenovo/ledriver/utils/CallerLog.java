/*
 * Writes info-level Android log lines tagged LEDRIVER_CLIENT, only while the enabled flag is true.
 * logInfo takes a stack trace, recordCaller copies the caller's file, method and line into shared
 * static fields, and buildLogMessage reads them back, giving text like
 * "Main.java--[onCreate:42]hello".
 */
package com.lenovo.ledriver.utils;

import android.os.Environment;
import android.util.Log;

public class CallerLog {
    static String callerFileName;
    static String callerMethodName;
    static int callerLineNumber;
    private static final String octopusDirPath = Environment.getExternalStorageDirectory() + "/.octopus2_dir";

    private static boolean enabled = false;

    public static void logInfo(String logMsg) {
        if (isEnabled()) {
            // The Throwable is created inside logInfo, so index 0 is logInfo itself and index 1 is
            // the method that called it.
            StackTraceElement[] trace = (new Throwable()).getStackTrace();
            recordCaller(trace);
            Log.i("LEDRIVER_CLIENT", callerFileName + "--" + buildLogMessage(logMsg));
        }
    }

    private static void recordCaller(StackTraceElement[] trace) {
        callerFileName = trace[1].getFileName();
        callerMethodName = trace[1].getMethodName();
        callerLineNumber = trace[1].getLineNumber();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static String buildLogMessage(String logMsg) {
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(callerMethodName).append(":").append(callerLineNumber).append("]").append(logMsg);
        return sb.toString();
    }
}
