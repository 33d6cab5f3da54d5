/*
 * Mutable progress record for one transfer, linked to its TransferItem. Its volatile fields make
 * the latest written values visible to reads from other threads. updateProgress writes state,
 * bytes and time, then pushes the task to the NetDiskApi listeners.
 */
package com.lenovo.ledriver.netdisk.sdk.message;

import com.lenovo.ledriver.netdisk.http.NetDiskApi;
import com.lenovo.ledriver.netdisk.model.TransferItem;

public class TransferTask {

    String name;

    String path;

    /**
     * state is 0 after construction and is later replaced only by updateProgress.
     */
    volatile int state;

    volatile int bytesDone;

    private long totalBytes;

    volatile int percent = 0;

    short retryCount;

    TransferItem request;

    volatile int offset;

    /**
     * volatile also makes reads and writes of this long atomic, which Java does not guarantee for
     * a plain long.
     */
    private volatile long updateTime;

    volatile int priority;

    /**
     * Only name and path are required here; request, sizes, offset and priority are set afterwards
     * through setters.
     */
    public TransferTask(String name, String path) {
        this.name = name;
        this.path = path;
        state = 0;
    }

    public int getState() {
        return state;
    }

    public void setRetryCount(short retryCount) {
        this.retryCount = retryCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getPath() {
        return path;
    }

    public void setRequest(TransferItem request) {
        this.request = request;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getName() {
        return name;
    }

    /**
     * Fields are written before notifyListeners so the listener sees the new values. The percent
     * argument is forwarded only, never stored; the percent field changes only through setPercent.
     */
    public void updateProgress(int state, int bytesDone, long updateTime, int percent) {
        this.state = state;
        this.bytesDone = bytesDone;
        this.updateTime = updateTime;
        NetDiskApi.getInstance().notifyListeners(this, percent);
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TransferItem getRequest() {
        return request;
    }
}
