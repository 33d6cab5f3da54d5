/*
 * Callbacks that LeSUS relays to every registered listener as a download progresses.
 */
package com.lenovo.ledriver.utils.upgrade;

public interface DownloadListener {
    public void onProgress(int progress);

    public void onDownloadStart();

    public void onDownloadComplete();

    public void onDownloadFailed();
}
