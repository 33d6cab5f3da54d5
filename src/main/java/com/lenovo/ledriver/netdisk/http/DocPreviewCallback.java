/*
 * Handles a document preview request at the connection level: the response code becomes the
 * status, and the result string is either the 200 body or the redirect Location header. onResult
 * only logs, so the SDK callback in target is notified only from onConnection.
 */
package com.lenovo.ledriver.netdisk.http;

import com.lenovo.ledriver.netdisk.utils.NetLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

class DocPreviewCallback extends Callback {
    
    final NetDiskApi manager;
    
    public DocPreviewCallback(NetDiskApi mgr, Object tag, Object callback) {
        super(tag, callback);
        manager = mgr;
    }
    
    @Override
    public void onResult(Object tag, String result, int sequenceID) {
        NetLog.logDebug("DocPreviewCallback:" + result);
        
    }
    
    @Override
    public void onConnection(HttpURLConnection connection, int sequenceID) {
        String result = "";
        try {
            // -1 remains the status if getResponseCode throws.
            sequenceID = -1;
            sequenceID = connection.getResponseCode();
            result = connection.getHeaderField("Location");
            if (sequenceID == 200) {
                InputStream istream = connection.getInputStream();
                // The body is read in chunks of up to 8192 bytes until the stream ends.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] content = new byte[8192];
                int readBytes;
                while ((readBytes = istream.read(content)) != -1) {
                    out.write(content, 0, readBytes);
                }
                result = out.toString();
                istream.close();
            } else if (result.length() > 0) {
                sequenceID = 200;
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Whatever result and status were reached before any exception are reported.
        if (target != null) {
            com.lenovo.ledriver.netdisk.sdk.Callback callback = (com.lenovo.ledriver.netdisk.sdk.Callback) target;
            if (callback != null) {
                callback.onResult(result, sequenceID);
            }
        }
    }
}
