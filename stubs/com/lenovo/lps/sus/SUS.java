/*
 * Static state shared by all calls ties an update session together, so setDownloadPath must come
 * before downloadApp; without it, downloadApp reports the missing folder. downloadApp checks the
 * folder and the free space, then starts one thread running fetch. The download field names the
 * only thread whose work counts: once finish or a later downloadApp replaces it, the old thread
 * stops at its next read, and end drops its final event. Every listener call is posted to the main
 * looper, so events arrive there in the order they were posted. A query clears started only when
 * no download is running.
 */
package com.lenovo.lps.sus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the update service (the update SDK and its server are not served). A version query is
 * answered through the SUSListener, on the main thread, with {"RES":"LATESTVERSION"} unless
 * setQueryAnswer gave another answer. downloadApp fetches the URL with HttpURLConnection into the
 * folder given to setDownloadPath and reports start, progress ("rate" in a Bundle), completion or
 * failure. The notification/description flags do nothing: this stand-in shows no UI of its own.
 */
public final class SUS {
    private static final String TAG = "SUS";

    private static volatile SUSListener listener;
    private static volatile String queryAnswer;
    private static volatile boolean started;
    private static volatile Thread download;
    private static String downloadDir;
    private static long freeBytes;
    private static long apkBytes;

    private SUS() {
    }

    public static void setNotificationProgressDisableFlag(boolean flag) {
    }

    public static void setUpdateDescribeDisableFlag(boolean flag) {
    }

    public static void setNotificationActivityDisableFlag(boolean flag) {
    }

    public static void setCustomDefNotificationActivityFlag(boolean flag) {
    }

    public static void setSUSListener(SUSListener susListener) {
        listener = susListener;
    }

    /** The answer (JSON text) the following queries get; null for "no new version". */
    public static void setQueryAnswer(String json) {
        queryAnswer = json;
    }

    public static boolean isVersionUpdateStarted() {
        return started;
    }

    public static void AsyncQueryLatestVersionByPackageName(Context context, String packageName, int versionCode,
            String channel) {
        started = true;
        final String answer = queryAnswer != null ? queryAnswer : "{\"RES\":\"LATESTVERSION\"}";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (download == null) {
                    started = false;
                }
                notifyListener(EventType.SUS_QUERY_RESP, answer, null);
            }
        });
    }

    public static synchronized void setDownloadPath(String dir, long freeSpace, long expectedSize) {
        downloadDir = dir;
        freeBytes = freeSpace;
        apkBytes = expectedSize;
    }

    public static synchronized void downloadApp(Context context, final String url, String appName, long size,
            final String fileName, String channelKey, String packageId) {
        final File dir = new File(downloadDir == null ? "" : downloadDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            post(EventType.SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST, null);
            return;
        }
        if (freeBytes < Math.max(size, apkBytes)) {
            post(EventType.SUS_FAIL_INSUFFICIENTSTORAGESPACE, null);
            return;
        }
        started = true;
        download = new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, new File(dir, fileName));
            }
        }, "SUS-download");
        download.start();
    }

    /** Ends the session: a running download stops and nothing counts as started. */
    public static synchronized void finish() {
        Thread running = download;
        download = null;
        started = false;
        if (running != null) {
            running.interrupt();
        }
    }

    static void fetch(String url, File target) {
        Thread self = Thread.currentThread();
        post(EventType.SUS_DOWNLOADSTART, null);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                long total = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastRate = -1;
                    for (int n; (n = in.read(buffer)) != -1;) {
                        if (download != self) {
                            throw new IOException("download stopped");
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        int rate = total > 0 ? (int) (done * 100 / total) : 0;
                        if (rate != lastRate) {
                            lastRate = rate;
                            Bundle progress = new Bundle();
                            progress.putInt("rate", rate);
                            post(EventType.SUS_DOWNLOADPROGRESS, progress);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            end(self, EventType.SUS_DOWNLOADCOMPLETE);
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + e);
            target.delete();
            end(self, EventType.SUS_FAIL_DOWNLOAD_EXCEPTION);
        }
    }

    private static synchronized void end(Thread self, EventType event) {
        if (download == self) {
            download = null;
            started = false;
            post(event, null);
        }
    }

    private static void post(final EventType event, final Object payload) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyListener(event, null, payload);
            }
        });
    }

    static void notifyListener(EventType event, String pkgInfo, Object payload) {
        SUSListener current = listener;
        if (current != null) {
            current.onUpdateNotification(event, pkgInfo, payload);
        }
    }
}
