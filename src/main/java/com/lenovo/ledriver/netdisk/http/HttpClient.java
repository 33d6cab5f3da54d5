/*
 * Abstract base for HTTP request objects that subclasses complete: here execute returns false,
 * notifyTimeout only logs, and pending stays true until a subclass's execute clears it.
 */
package com.lenovo.ledriver.netdisk.http;

import com.lenovo.ledriver.netdisk.utils.NetLog;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpClient {
    public Callback callback;
    HttpsURLConnection connection = null;
    String url = null;
    Object tag = null;
    boolean pending = true;

    public boolean execute() {
        return false;
    }
    public void notifyTimeout(int sequenceID) {
        NetLog.logInfo("notifyTimeout STUB" + ", SHOULD NOT go here!!");
    }

    public boolean isPending() {
        return pending;
    }
    public String getUrl(){return this.url;}

    public enum HttpRequestMethod {
        HTTP_METHOD_GET,
        HTTP_METHOD_POST,
        HTTP_METHOD_PUT,
        HTTP_METHOD_DELETE;
    }
}
