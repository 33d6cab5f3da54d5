package com.lenovo.ledriver.base;

import android.app.Application;
import android.os.Handler;

import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;

/**
 * The application class: holds the app context, the main-thread handler and thread id for
 * ToastUtils and Constant; starts the cloud-drive core.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private static Handler handler;
    private static long mainThreadId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler();
        // ToastUtils.isMainThread compares this with Process.myTid().
        mainThreadId = android.os.Process.myTid();
        NetDiskManager.init(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }
}
