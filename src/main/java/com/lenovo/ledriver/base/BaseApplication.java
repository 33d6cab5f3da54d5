/*
 * Initializes process-wide state once in onCreate and exposes it through static getters: the
 * application instance, a Handler and thread id recorded on the main thread, the NetDiskManager,
 * and the share API clients. The fields are static and set only in onCreate, so every getter
 * returns null if called before the application has been created.
 */
package com.lenovo.ledriver.base;

import android.app.Application;
import android.os.Handler;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * The application class: holds the app context, the main-thread handler and thread id for
 * ToastUtils and Constant; starts the cloud-drive core and the share APIs.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private static Handler handler;
    private static long mainThreadId;
    private static Tencent tencent;
    private static IWXAPI wxApi;
    private static IWeiboShareAPI weiboApi;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // new Handler() binds to the current thread's Looper; onCreate runs on the main thread, so
        // anything posted through it runs on the UI thread.
        handler = new Handler();
        // ToastUtils.isMainThread compares this with Process.myTid().
        mainThreadId = android.os.Process.myTid();
        NetDiskManager.init(this);
        // The share APIs ShareHelper hands files to, with the app's ids.
        tencent = Tencent.createInstance(getString(R.string.share_qq_app_id), this);
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.share_wx_app_id), true);
        // registerApp is called once, with the same id the API was created with; the true argument
        // to createWXAPI turns on signature checking.
        wxApi.registerApp(getString(R.string.share_wx_app_id));
        weiboApi = WeiboShareSDK.createWeiboAPI(this, getString(R.string.share_weibo_app_key));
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

    public static Tencent getTencent() {
        return tencent;
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    public static IWeiboShareAPI getWeiboApi() {
        return weiboApi;
    }
}
