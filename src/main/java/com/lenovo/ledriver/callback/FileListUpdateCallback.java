/*
 * Single-method callback that receives a list of TransferItem objects.
 */
package com.lenovo.ledriver.callback;

import java.util.List;

import com.lenovo.ledriver.netdisk.model.TransferItem;

public interface FileListUpdateCallback {
    void onFileListUpdate(List<TransferItem> list);
}
