/*
 * Runs one HTTPS request built from a method, URL, headers and string body, and hands the result
 * to a callback. sendRequest wraps a task in an HttpTaskRunnable for HttpTaskScheduler; execute
 * then opens the connection through openConnection3 and writes the body. It reads either UTF-8
 * text or, when binaryResponse is set, raw chunks gathered by readChunks. Non-200 replies are
 * answered with the text from readErrorBody, and two static counters total sent and received
 * characters across all instances for logging.
 */
package com.lenovo.ledriver.netdisk.http;

import com.lenovo.ledriver.netdisk.utils.HttpTaskRunnable;
import com.lenovo.ledriver.netdisk.utils.HttpTaskScheduler;
import com.lenovo.ledriver.netdisk.utils.NetLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpsRequestTask extends HttpClient {
    HttpRequestMethod method = null;
    /**
     * Static, so the totals cover every task; execute adds string lengths in characters, not
     * encoded bytes.
     */
    static int sentBytes = 0;
    static int receivedBytes = 0;
    /**
     * Set by openConnection3 and reused through execute; each call replaces it.
     */
    HttpsURLConnection connection3 = null;
    /**
     * Holds the same callback as the inherited callback field; execute and notifyTimeout use this
     * one.
     */
    Callback callback2 = null;
    String url2 = null;
    String body = null;
    Map<String, String> headers = null;
    Object tag2 = null;

    /**
     * When true, execute assembles the reply as bytes and casts callback2 to ByteStreamCallback;
     * the constructor sets it false.
     */
    boolean binaryResponse = false;

    public HttpsRequestTask(HttpRequestMethod method, String url, Map<String, String> headers, String body, Callback callback, Object tag) {
        this.method = method;
        this.url2 = url;
        this.headers = headers;
        this.body = body;
        this.callback2 = callback;
        this.callback = callback;
        this.tag2 = tag;
        binaryResponse = false;
    }

    /**
     * Queues a new task on HttpTaskScheduler and returns the scheduler's answer; the request
     * itself runs later in execute.
     */
    public static boolean sendRequest(HttpRequestMethod method, String url,
                                      Map<String, String> headers, String body, Callback callback, Object tag,
                                      int priority) {
        HttpsRequestTask taskRu = new HttpsRequestTask(method, url, headers,
                body, callback, tag);
        return HttpTaskScheduler.execute(new HttpTaskRunnable(taskRu), false);
    }

    /**
     * Reads the whole success stream into 2048-byte chunks, each in its own array with the count
     * actually read, so the last is usually partial. Returns null for a null connection or on
     * EOFException.
     */
    protected ArrayList<ResponseChunk>
    readChunks(HttpsURLConnection conn) throws IOException {
        if (conn == null) {
            return null;
        }

        InputStream is = conn.getInputStream();
        ArrayList<ResponseChunk> channkList = new ArrayList<ResponseChunk>();

        try {
            while (true) {
                byte[] bytes = new byte[2048];
                int rn = is.read(bytes);
                if (rn < 0) {
                    break;
                }
                ResponseChunk chunk = new ResponseChunk(this,
                        bytes, rn);
                channkList.add(chunk);
            }
        } catch (EOFException e) {
            e.printStackTrace();
            channkList = null;
        }
        is.close();

        return channkList;
    }

    /**
     * Sets fixed headers first and then the caller's, so a caller header with the same name
     * replaces the fixed one; connect and read each time out after 5000 ms. doOutput starts true
     * and execute adjusts it per method.
     */
    protected HttpsURLConnection openConnection3
            (String urlString, Map<String, String> headers)
            throws IOException {
        URL url = new URL(urlString);

        connection3 = (HttpsURLConnection) url.openConnection();
        connection3.setRequestProperty("Accept", "*/*");
        connection3.setUseCaches(false);
        connection3.setRequestProperty("mConnection", "keep-alive");
        connection3.setRequestProperty("accept-charset", "utf-8");

        connection3.getRequestProperties();

        if (headers != null) {
            Iterator<String> it = headers.keySet().iterator();
            while (it.hasNext()) {
                String field = it.next();
                String value = headers.get(field);
                connection3.setRequestProperty(field, value);
            }
        }

        connection3.setDoInput(true);
        connection3.setDoOutput(true);
        connection3.setConnectTimeout(5000);
        connection3.setReadTimeout(5000);

        return connection3;
    }

    /**
     * Reports a timeout to callback2 as an empty body with err in place of an HTTP status.
     */
    @Override
    public void notifyTimeout(int err) {
        NetLog.logInfo("notifyTimeout,send response");
        callback2.onResult(tag2, "", err);
    }

    /**
     * Sends requestString as UTF-8 and returns false for a null connection or any write failure.
     */
    protected boolean writeBody(HttpsURLConnection conn, String requestString) {
        if (conn == null) {
            return false;
        }

        boolean ret = true;
        try {
            byte[] body = requestString.getBytes(Charset.forName("UTF-8"));
            NetLog.logInfo("HTTP Request Content:" + requestString);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(body);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Collects the error stream in 4096-byte reads, decoding each as UTF-8; returns an empty
     * string when the connection or stream is null.
     */
    protected String
    readErrorBody(HttpsURLConnection connection3) {
        if (connection3 == null) {
            return "";
        }

        String errMsg = "";
        try {
            InputStream inputStream = connection3.getErrorStream();
            if (inputStream != null) {
                byte[] bd = new byte[4096];
                int nCount = 0;
                while (true) {
                    nCount = inputStream.read(bd);
                    if (-1 == nCount)
                        break;
                    errMsg += new String(bd, 0, nCount, "utf-8");
                }
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errMsg;
    }

    /**
     * Performs the request synchronously and returns false if opening, connecting or reading
     * fails, in which case no callback is made. Otherwise the callback gets the body for a 200 or
     * the error text for any other status.
     */
    @Override
    public boolean execute() {
        boolean result = true;

        NetLog.logInfo("HTTP Method:" + method + ", uri=" + url2);
        NetLog.logInfo("Content:" + body);
        try {
            connection3 = openConnection3(url2, headers);
        } catch (IOException e) {
            NetLog.logError("HTTP exception Method:" + method + ", uri=" + url2);
            e.printStackTrace();
            result = false;
        }
        // pending is cleared as soon as opening was attempted, whether or not it worked.
        pending = false;
        if (!result) {
            if (connection3 != null) {
                connection3.disconnect();
            }
        } else {
            try {
                switch (method) {
                    case HTTP_METHOD_GET:
                        connection3.setDoOutput(false);
                        connection3.setRequestMethod("GET");
                        break;
                    case HTTP_METHOD_POST:
                        connection3.setDoOutput(true);
                        connection3.setRequestMethod("POST");
                        break;
                    // PUT keeps doOutput true from openConnection3.
                    case HTTP_METHOD_PUT:
                        connection3.setRequestMethod("PUT");
                        break;
                    case HTTP_METHOD_DELETE:
                        connection3.setDoOutput(false);
                        connection3.setRequestMethod("DELETE");
                        break;
                }
                connection3.connect();
            } catch (IOException e) {
                NetLog.logError("HTTP exception Method:" + method + ", uri=" + url2);
                e.printStackTrace();
                result = false;
            }

            String responseString = null;
            byte[] responseBinary = null;
            int responseCode = -1;
            if (result) {
                try {
                    // The body is written only when non-empty; a failed write makes result false,
                    // which skips the read and the callback.
                    if (body != null && body.length() > 0) {
                        result = writeBody(connection3, body);
                    }
                    responseCode = connection3.getResponseCode();
                    if (result && responseCode == 200) {
                        if (binaryResponse == false) {
                            StringBuffer sb = new StringBuffer();
                            InputStream is = connection3.getInputStream();
                            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                            BufferedReader br = new BufferedReader(isr);
                            String line = null;

                            // Lines are joined without line breaks.
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            responseString = new String(sb);
                            is.close();
                            isr.close();
                            br.close();
                        } else {
                            ArrayList<ResponseChunk> ret = readChunks(connection3);
                            // Two passes: first the total length, then each chunk copied in order,
                            // so chunks of 2048 and 500 bytes give a 2548-byte array filled at
                            // positions 0 and 2048. An empty list leaves responseBinary null.
                            if (ret.size() > 0) {
                                int size = 0;
                                Iterator<ResponseChunk> itRc = ret.iterator();
                                while (itRc.hasNext()) {
                                    size += itRc.next().length;
                                }
                                responseBinary = new byte[size];

                                int pos = 0;
                                itRc = ret.iterator();
                                while (itRc.hasNext()) {
                                    ResponseChunk chk = itRc.next();
                                    System.arraycopy(chk.data, 0, responseBinary, pos, chk.length);
                                    pos += chk.length;
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    NetLog.logError("HTTP exception Method:" + method + ", uri=" + url2);
                    e.printStackTrace();
                    result = false;
                }
            }

            if (null != responseString)
                receivedBytes += responseString.length();
            if (null != body)
                sentBytes += body.length();
            NetLog.logInfo("HTTP Code:" + responseCode + "(S:" + sentBytes + ",R:" + receivedBytes + ") U:" + url2 + " /Response:" + responseString);
            // For non-200 replies the text passed on is the error stream, read after the log line
            // above, which therefore shows null for them.
            if (result) {
                try {
                    if (connection3 != null && responseCode != 200) {
                        responseString = readErrorBody(connection3);
                        NetLog.logInfo("errorMsg:" + responseString);
                    }
                } catch (Exception e) {
                    NetLog.logError("HTTP exception Method:" + method + ", uri=" + url2);
                    e.printStackTrace();
                }
                if (callback2 != null) {
                    if (binaryResponse) {
                        ((ByteStreamCallback) callback2).onBytes(tag2, responseBinary, responseCode, null);
                    } else {
                        callback2.onResult(tag2, responseString, responseCode);
                    }
                }
            }

            // The connection is closed on every path where opening succeeded, after the callback
            // has run.
            if (connection3 != null) {
                connection3.disconnect();
            }
        }

        return result;
    }

    @Override
    public String getUrl() {
        return url2;
    }
}
