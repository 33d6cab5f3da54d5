/*
 * Single-method callback that receives a TransferItem list through onFileList.
 */
package com.lenovo.ledriver.callback;

import java.util.List;

import com.lenovo.ledriver.netdisk.model.TransferItem;

public interface ItemCheckListener {
    void onFileList(List<TransferItem> list);
}
