/*
 * Fetches a thumbnail preview: onConnection saves a 200 response through the NetDiskApi preview
 * cache and returns the resulting Drawable to the SDK callback in target, while onResult reports a
 * null drawable with whatever status it is given.
 */
package com.lenovo.ledriver.netdisk.http;

import android.graphics.drawable.Drawable;

import com.lenovo.ledriver.netdisk.db.PreviewImageCache.PREVIEW_TYPE;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.utils.NetLog;

import java.io.InputStream;
import java.net.HttpURLConnection;

class PreviewCallback extends Callback {
    
    final NetDiskApi manager;
    
    public PreviewCallback(NetDiskApi mgr, Object tag, Object callback) {
        super(tag, callback);
        manager = mgr;
    }
    
    @Override
    public void onResult(Object tag, String result, int sequenceID) {
        NetLog.logDebug("PreviewCallback:" + result);
        if (target != null) {
            com.lenovo.ledriver.netdisk.sdk.Callback callback = (com.lenovo.ledriver.netdisk.sdk.Callback) target;
            callback.onResult(null, sequenceID);
        }
    }
    
    @Override
    public void onConnection(HttpURLConnection connection, int sequenceID) {
        FileItem item;
        PREVIEW_TYPE size;
        Drawable drawable = null;
        
        try {
            // data[0] must be the FileItem and data[1] a Boolean choosing the large (true) or
            // small preview.
            item = (FileItem) data[0];
            size = (Boolean) data[1] ? PREVIEW_TYPE.LARGE : PREVIEW_TYPE.SMALL;
            
            sequenceID = connection.getResponseCode();
            if (sequenceID == 200) {
                InputStream istream = connection.getInputStream();
                drawable = manager.previewCache.save(item, istream, size);
                istream.close();
            } else if (item.getSizeByte() < (100 * 1024)) {
                drawable = manager.getPreviewFromItem(item);
                if (drawable != null) {
                    sequenceID = 200;
                }
            } else {
                drawable = null;
            }
        } catch (Exception e) {
            // After an exception the status reached so far is still reported to target.
            e.printStackTrace();
        }
        
        // The connection is released on every path.
        if (connection != null) {
            connection.disconnect();
        }
        
        if (target != null) {
            com.lenovo.ledriver.netdisk.sdk.Callback callback = (com.lenovo.ledriver.netdisk.sdk.Callback) target;
            callback.onResult(drawable, sequenceID);
        }
    }
}
