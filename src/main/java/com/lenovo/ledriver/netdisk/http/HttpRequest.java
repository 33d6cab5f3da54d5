/*
 * One HTTPS request and its callback. executeAsync and executeSync wrap a new request in an
 * HttpTaskRunnable for the dispatcher or scheduler to run; execute opens the connection through
 * openConnection2, which builds it with createConnection, connects and writes any body, then hands
 * it to the callback's onConnection. FileDownloader calls openConnection2 directly. notifyTimeout
 * reports an empty result and clears the callback, so a later execute skips onConnection.
 */
package com.lenovo.ledriver.netdisk.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.lenovo.ledriver.netdisk.utils.HttpTaskDispatcher;
import com.lenovo.ledriver.netdisk.utils.HttpTaskRunnable;
import com.lenovo.ledriver.netdisk.utils.HttpTaskScheduler;
import com.lenovo.ledriver.netdisk.utils.NetLog;

public class HttpRequest extends HttpClient {
    HttpsURLConnection connection2 = null;
    Map<String, String> headers;
    HttpRequestMethod method;
    byte[] body;
    boolean followRedirects;
    
    public HttpRequest(HttpRequestMethod method, String uri, Map<String, String> headers,byte[] body, Callback callback) {
        this.method = method;
        this.url = uri;
        this.headers = headers;
        this.body = body;
        this.callback = callback;
        this.followRedirects = true;
    }
    
    /**
     * Same as the other constructor but lets the caller turn off redirect following.
     */
    public HttpRequest(HttpRequestMethod method, String uri, Map<String, String> headers,byte[] body, Callback callback, boolean followRedirects) {
        this.method = method;
        this.url = uri;
        this.headers = headers;
        this.body = body;
        this.callback = callback;
        this.followRedirects = followRedirects;
    }
    
    public static boolean executeAsync(HttpRequestMethod method, String uri, Map<String, String> header, byte[] body, Callback callback) {
        HttpRequest reqObj = new HttpRequest(method, uri, header, body,callback);
        return HttpTaskDispatcher.submit(new HttpTaskRunnable(reqObj), true);
    }
    
    public static boolean executeSync(HttpRequestMethod method, String uri, Map<String, String> header, byte[] body,Callback callback) {
        // The synchronous path turns redirect following off, so a 3xx status and its Location
        // header reach the callback itself.
        HttpRequest reqObj = new HttpRequest(method, uri, header, body,callback, false);
        return HttpTaskScheduler.execute(new HttpTaskRunnable(reqObj), false);
    }
    
    public HttpURLConnection openConnection2() {
        NetLog.logInfo("HTTP Method:" + method + ", uri=" + url);
        
        try {
            connection2 = createConnection(url, headers);
            connection2.connect();
            
            // Bodies are only valid for POST and PUT; GET and DELETE disable output, so a body
            // there makes getOutputStream throw and the method return null.
            if (body != null && body.length > 0) {
                DataOutputStream dos = new DataOutputStream(connection2.getOutputStream());
                dos.write(body);
                dos.flush();
                dos.close();
            }
            
        } catch (IOException e) {
            NetLog.logError("HTTP exception Method:" + method + ", uri=" + url);
            e.printStackTrace();
            // Any IOException disconnects and returns null, so callers must check for null.
            if (connection2 != null) {
                connection2.disconnect();
            }
            connection2 = null;
        }
        
        return connection2;
    }
    
    protected HttpsURLConnection createConnection(String uri, Map<String, String> header) throws IOException {
        // The URL must be https, since the connection is cast to HttpsURLConnection.
        connection2 = (HttpsURLConnection) (new URL(uri)).openConnection();
        
        // 设置通用的请求属性
        connection2.setRequestProperty("Accept", "*/*");
        connection2.setUseCaches(false);
        connection2.setInstanceFollowRedirects(followRedirects);
        connection2.setRequestProperty("accept-charset", "utf-8");
        
        // Caller headers are applied after the defaults, so a key such as Accept in the map
        // replaces the default value.
        if (header != null) {
            for (String key : header.keySet()) {
                connection2.setRequestProperty(key, header.get(key));
            }
        }
        
        connection2.setDoInput(true);
        connection2.setDoOutput(true);
        // Both connect and read time out after 5 seconds.
        connection2.setConnectTimeout(5000);
        connection2.setReadTimeout(5000);
        
        switch (method) {
            case HTTP_METHOD_GET:
                connection2.setDoOutput(false);
                connection2.setRequestMethod("GET");
                break;
            case HTTP_METHOD_POST:
                connection2.setRequestMethod("POST");
                break;
            case HTTP_METHOD_PUT:
                connection2.setRequestMethod("PUT");
                break;
            case HTTP_METHOD_DELETE:
                connection2.setDoOutput(false);
                connection2.setRequestMethod("DELETE");
                break;
            default:
                break;
        }
        
        return connection2;
    }
    
    @Override
    public void notifyTimeout(int sequenceID) {
        NetLog.logInfo("notifyTimeout,send response");
        if (this.callback != null) {
            this.callback.onResult(this.tag, "", sequenceID);
        }
        // With the callback cleared, a later execute skips onConnection, so the callback hears
        // about the request only once.
        this.callback = null;
    }
    
    /**
     * Like openConnection2 but sends no body and only prints exceptions, returning whatever
     * connection2 then holds, possibly null.
     */
    public HttpURLConnection connect() {
        NetLog.logInfo("HTTP Method:" + this.method + ", uri=" + this.url);
        
        try {
            connection2 = createConnection(url, headers);
            connection2.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection2;
    }
    
    @Override
    public boolean execute() {
        boolean taskExecuted = false;
        HttpURLConnection connection = openConnection2();
        // pending is cleared even if opening failed.
        pending = false;
        if (this.callback != null) {
            // The callback gets the connection, possibly null, with 200 as sequence ID whatever
            // the real response, so it must read the response code itself.
            this.callback.onConnection(connection, 200);
        }
        taskExecuted = connection != null;
        return taskExecuted;
    }
}
