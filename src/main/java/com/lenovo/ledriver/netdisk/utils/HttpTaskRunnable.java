/*
 * Runs one HttpClient request on a worker thread and retries it while Wi-Fi stays connected. If no
 * attempt finishes, it reports a failure code back to the client. run records startTime and
 * registers itself with HttpTaskScheduler.addRunningTimeout before the first attempt. It calls
 * HttpTaskScheduler.removeTask once done.
 */
package com.lenovo.ledriver.netdisk.utils;

import android.os.SystemClock;

import com.lenovo.ledriver.netdisk.http.HttpClient;
import com.lenovo.ledriver.netdisk.http.NetDiskApi;

public class HttpTaskRunnable implements Runnable {

    long startTime;
    /**
     * Set at construction and startTime is set in run, both from elapsedRealtime, so their
     * difference is the time spent waiting before run began.
     */
    long creationTime;
    HttpClient httpClient;

    int timeoutMillis = 20000;

    public HttpTaskRunnable(HttpClient httpClient) {
        creationTime = SystemClock.elapsedRealtime();
        this.httpClient = httpClient;
    }

    @Override
    public void run() {

        try {

            int timeoutCode = 504;
            boolean isFinished = false;

            //Record the start time
            startTime = SystemClock.elapsedRealtime();
            // startTime is assigned before registering, so the scheduler never sees this task with
            // the value from a previous run.
            HttpTaskScheduler.addRunningTimeout(this);

            if (httpClient != null) {
                Thread.currentThread().setName(httpClient.getUrl());
            }

            //  Try the request up to 3 times, stop early if the network is lost
            short retryCount = 0;
            // Example with Wi-Fi connected throughout: three failed attempts each sleep 3333 ms,
            // the last included, so about 10 seconds pass before code 504 is reported.
            while (retryCount < 3) {
                if (httpClient != null) {
                    isFinished = httpClient.execute();
                }

                if (isFinished) {
                    NetLog.logDebug("HTTP command finished");
                    break;
                }

                // Checked only after a failed attempt; losing Wi-Fi ends the loop at once and
                // switches the reported code to 700.
                if (!NetDiskApi.getInstance().isWifiConnected()) {
                    NetLog.logDebug("Network lost, just break");
                    timeoutCode = 700;
                    break;
                }

                NetLog.logDebug("HTTP command retry:" + retryCount);
                SystemClock.sleep(3333);

                retryCount++;
            }

            //  If the task failed, report the error code to the client
            if (!isFinished && httpClient != null) {
                httpClient.notifyTimeout(timeoutCode);
            }

            // Skipped when an exception escapes above, because the catch only logs, so the task
            // then stays registered.
            httpClient = null;
            HttpTaskScheduler.removeTask(this);
        } catch (Exception e) {
            NetLog.logDebug("TaskRunnable, exception occurs");
            e.printStackTrace();
        }
    }
}
