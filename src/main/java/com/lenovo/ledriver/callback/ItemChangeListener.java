/*
 * Single-method callback that receives one TransferItem through onFileAction.
 */
package com.lenovo.ledriver.callback;

import com.lenovo.ledriver.netdisk.model.TransferItem;

public interface ItemChangeListener {
    void onFileAction(TransferItem transferItem);
}
