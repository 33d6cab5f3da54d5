/*
 * Single-method callback that receives one TransferItem through onFile.
 */
package com.lenovo.ledriver.callback;

import com.lenovo.ledriver.netdisk.model.TransferItem;

public interface DataChangeListener {
    void onFile(TransferItem transferItem);
}
