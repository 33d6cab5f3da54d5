/*
 * Single-method callback that receives a LocalFile through onLocalFile.
 */
package com.lenovo.ledriver.callback;

import com.lenovo.ledriver.utils.LocalFile;

public interface FileSelectListener {
    void onLocalFile(LocalFile localFile);
}
