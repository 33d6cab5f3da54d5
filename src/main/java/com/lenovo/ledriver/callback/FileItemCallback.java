/*
 * Single-method callback that receives one FileItem through onFileItem.
 */
package com.lenovo.ledriver.callback;

import com.lenovo.ledriver.netdisk.sdk.message.FileItem;

public interface FileItemCallback {
    void onFileItem(FileItem fileItem);
}
