/*
 * Keeps one shared object per process that uses the SUS library to check for, download and install
 * a newer build of this app. checkVersion starts an asynchronous query, and the reply comes back
 * through the SUS listener into onSusEvent. onSusEvent parses the reply into the shared pkgInfo
 * and hands the result to the registered callbacks on a manual check, or otherwise to
 * defaultCallback, which may open UpgradeActivity. startDownload fetches the package described by
 * pkgInfo. Download events are passed on to the DownloadListeners, and a completed download posts
 * a handler message that checks the file and starts the system installer.
 */
package com.lenovo.ledriver.utils.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.lenovo.ledriver.activity.UpgradeActivity;
import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeSUS {
    final static String TAG = LeSUS.class.getSimpleName();

    private static LeSUS instance = null;
    /**
     * The context from the first getInstance call, used for package lookups, preferences,
     * FileProvider URIs and starting activities.
     */
    Context context = null;

    /**
     * Shared package description: parseUpgradeInfo fills it, only stopUpgrade(true) clears it, and
     * startDownload, installExistingApk and the install handler read it.
     */
    SUSPkgInfo pkgInfo = null;
    String downloadDir = null;

    /**
     * Routes query results: true sends them to the registered callbacks, false sends them to
     * defaultCallback. checkVersion sets it and stopUpgrade resets it.
     */
    private boolean manualCheck = false;

    /**
     * The size limit handed to SUS. startDownload overwrites it with each Size that parses, so
     * 30000000 applies only until one parses, and a later bad Size reuses the last good value.
     */
    long maxDownloadSize = 30000000;

    private SUSPkgInfoCallback defaultCallback;
    private List<SUSPkgInfoCallback> callbacks;
    private List<DownloadListener> downloadListeners;

    /**
     * The result of a version query, delivered together with the shared pkgInfo; pkgInfo is
     * freshly filled only on SUCCESS.
     */
    public interface SUSPkgInfoCallback {
        enum Result {
            SUCCESS, LATESTVERSION, NOTFOUND, EXCEPTION }

        public void onResult(Result result, SUSPkgInfo pkgInfo);
    }

    /**
     * Synchronized so that only one instance is ever made; the context passed on any later call is
     * ignored.
     */
    public static synchronized LeSUS getInstance(Context context) {
        if (instance == null) {
            instance = new LeSUS(context);
        }
        return instance;
    }

    private LeSUS(final Context context) {
        this.context = context;
        downloadDir = Environment.getExternalStorageDirectory() + "/LeDriverSUSdownload/";

        SUS.setNotificationProgressDisableFlag(false);
        SUS.setUpdateDescribeDisableFlag(true); // Don't show upgrade info
        SUS.setNotificationActivityDisableFlag(true);
        SUS.setCustomDefNotificationActivityFlag(false);

        // Every SUS notification is passed to onSusEvent.
        SUS.setSUSListener(new SUSListener() {
            @Override
            public void onUpdateNotification(final EventType eventtype, final String pkgInfo, final Object object) {
                onSusEvent(eventtype, pkgInfo, object);
            }
        });

        defaultCallback = new SUSPkgInfoCallback() {

            @Override
            public void onResult(Result result, SUSPkgInfo pkgInfo) {
                // Only a SUCCESS that comes with package data can open the upgrade screen. Any
                // other result ends the session through stopUpgrade(false), which keeps pkgInfo.
                if (Result.SUCCESS == result && pkgInfo != null) {
                    SharedPreferences shared = context.getSharedPreferences("version_code", Activity.MODE_PRIVATE);
                    String version = shared.getString("version", "");
                    // The offered version is compared as text with the value stored under
                    // "version" in the version_code preferences. For example, stored "12" and
                    // offered "13" opens UpgradeActivity, while "13" and "13" does nothing.
                    if(!pkgInfo.getVerCode().equals(version))
                    {
                        Intent i = new Intent();
                        i.setClass(context.getApplicationContext(), UpgradeActivity.class);
                        // NEW_TASK lets the start succeed when context is not an Activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("update_info", pkgInfo.getUpdateDesc());
                        i.putExtra("updateVersion", pkgInfo.getVerCode());
                        i.putExtra("updateName", pkgInfo.getVerName());
                        i.putExtra("ForceorNot", pkgInfo.getForceUpdate());
                        i.putExtra("apksize", pkgInfo.getSize());
                        context.startActivity(i);
                    }
                }
                else {
                    stopUpgrade(false);
                }

            }
        };

        callbacks = new ArrayList<SUSPkgInfoCallback>();
        downloadListeners = new ArrayList<DownloadListener>();
    }

    /**
     * Created during field initialization with the no-argument constructor, so it runs on the
     * looper of the thread that first calls getInstance. It acts only on message 34, which
     * onSusEvent sends after a download completes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 34:
                    try {
                        String apkPath = downloadDir + pkgInfo.getPkgName();
                        // The file name must resolve inside downloadDir and the archive must carry
                        // this app's package name; otherwise message 33 is posted and no installer
                        // starts.
                        if (!isFileInDir(downloadDir, pkgInfo.getPkgName()) || !isOwnPackageArchive(apkPath)) {
                            Log.e(TAG, "Downloaded package rejected: " + apkPath);
                            handler.sendEmptyMessage(33);
                            break;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The authority must match a FileProvider declared as the package name
                        // plus ".fileprovider". Otherwise getUriForFile throws, and the catch
                        // below posts message 33.
                        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                                new File(apkPath)), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "" + e.getMessage());
                        handler.sendEmptyMessage(33);
                    }
                    break;
            }
        }
    };

    /**
     * Canonicalizes both paths so that "." and ".." segments are resolved before the comparison.
     * With the default downloadDir, "a.apk" gives true, "../a.apk" gives false, and "." gives
     * false because it resolves to the directory itself. A null name, an empty name or an I/O
     * error also gives false.
     */
    private static boolean isFileInDir(String dir, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // The separator is appended because the canonical base has no trailing slash; without
            // it, a sibling path such as "LeDriverSUSdownload2/x" would match.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
            return false;
        }
    }

    /**
     * Reads the package name from the archive file itself; a file the package manager cannot parse
     * yields null and fails the check.
     */
    private boolean isOwnPackageArchive(String path) {
        PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return archive != null && context.getPackageName().equals(archive.packageName);
    }

    /*
     * 解析升级包信息
     */
    private SUSPkgInfoCallback.Result parseUpgradeInfo(String jsonstr) {
        // Null or empty input gives EXCEPTION. Otherwise the RES field is mapped onto a Result,
        // and only "SUCCESS" goes on to fill pkgInfo; every other value returns at once and leaves
        // pkgInfo as it was.
        Log.w(TAG, "SUS parseUpgradeInfo param:" + jsonstr);
        if (jsonstr == null || jsonstr.length() <= 0) {
            return SUSPkgInfoCallback.Result.EXCEPTION;
        }

        try {
            JSONObject json = new JSONObject(jsonstr);

            String resString = null;
            if (null != (resString = json.getString("RES"))) {
                if ("SUCCESS".equals(resString)) {
                    // ok
                }
                else if ("LATESTVERSION".equals(resString)) {
                    return SUSPkgInfoCallback.Result.LATESTVERSION;
                }
                else if ("NOTFOUND".equals(resString)) {
                    return SUSPkgInfoCallback.Result.NOTFOUND;
                }
                else if ("EXCEPTION".equals(resString)) {
                    return SUSPkgInfoCallback.Result.EXCEPTION;
                }
                else {
                    return SUSPkgInfoCallback.Result.EXCEPTION;
                }
            }

            // The same object is reused across queries, so if a later field throws, the fields set
            // before it hold new values and the rest keep their old ones.
            if (pkgInfo == null) {
                pkgInfo = new SUSPkgInfo();
            }

            // getString throws JSONException when a key is absent, so every field read here must
            // be present or the whole reply yields EXCEPTION. Empty values become null.
            resString = json.getString("ChannelKey");
            pkgInfo.setChannelKey(resString != null && resString.length() > 0 ? URLDecoder.decode(resString) : null);

            resString = json.getString("VerCode");
            pkgInfo.setVerCode(resString != null && resString.length() > 0 ? URLDecoder.decode(resString) : null);

            resString = json.getString("VerName");
            pkgInfo.setVerName(resString != null && resString.length() > 0 ? URLDecoder.decode(resString) : null);

            // DownloadURL
            resString = json.getString("DownloadURL");
            pkgInfo.setDownloadURL(resString != null && resString.length() > 0 ? URLDecoder.decode(resString) : null);

            // Size - apk size
            resString = json.getString("Size");
            pkgInfo.setSize(resString != null && resString.length() > 0 ? URLDecoder.decode(resString) : null);

            // UpdateDesc
            resString = json.getString("UpdateDesc");
            pkgInfo.setUpdateDesc(resString != null && resString.length() > 0 ? URLDecoder.decode(resString) : null);

            // fileName
            resString = json.getString("FileName");
            pkgInfo.setPkgName(resString != null && resString.length() > 0 ? URLDecoder.decode(resString) : null);

            // PackageId
            resString = json.getString("PackageId");
            pkgInfo.setPkgId(resString != null && resString.length() > 0 ? URLDecoder.decode(resString) : null);

            // ForceUpdate
            resString = json.getString("ForceUpdate");
            pkgInfo.setForceUpdate(resString != null && resString.length() > 0 ? URLDecoder.decode(resString) : null);

            Log.w(TAG, "SUS parseUpgradeInfo pkgInfo:" + pkgInfo.toString());

            return SUSPkgInfoCallback.Result.SUCCESS;

        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage());
            return SUSPkgInfoCallback.Result.EXCEPTION;
        }
    }

    /*
     * SUS 事件处理
     */
    final void onSusEvent(final EventType eventtype, final String pkgInfo, final Object object) {
        // Query replies are parsed and dispatched, and download events go out to every listener.
        // The four failure types grouped below end in onDownloadFailed. All other events,
        // including any not named in the switch, do nothing.
        SUSPkgInfoCallback.Result result = null;
        boolean exceptionFailed = false;
        Log.w("setSUSListener", "EventType = " + eventtype);
        int rate = 0;
        switch (eventtype) {
            case SUS_QUERY_RESP:
                result = parseUpgradeInfo(pkgInfo);
                Log.w("manualEventHandler", "isForDownloading = " + manualCheck);
                if (manualCheck) {
                    for (SUSPkgInfoCallback susPkgInfoCallback : callbacks) {
                        susPkgInfoCallback.onResult(result, LeSUS.this.pkgInfo);
                    }
                }
                else {
                    defaultCallback.onResult(result, LeSUS.this.pkgInfo);
                }
                break;
            case SUS_FINISH:
            	
                break;
            case SUS_DOWNLOADPROGRESS:
                if (object != null) {
                    // Progress arrives as a Bundle, and its "rate" int is passed on unchanged.
                    Bundle data = (Bundle) object;
                    rate = data.getInt("rate");
                    for (DownloadListener downloadListener : downloadListeners) {
                        downloadListener.onProgress(rate);
                    }
                }
                break;
            case SUS_DOWNLOADSTART:
                for (DownloadListener downloadListener : downloadListeners) {
                    downloadListener.onDownloadStart();
                }
                break;
            case SUS_DOWNLOADCOMPLETE:
                for (DownloadListener downloadListener : downloadListeners) {
                    downloadListener.onDownloadComplete();
                }
                // The install is posted to the handler, after every listener has been told the
                // download completed.
                handler.sendEmptyMessage(34);
                break;
            case SUS_WARNING_PENDING:
                break;
            case SUS_FAIL_NOWLANCONNECTED:
                break;
            case SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST:
            case SUS_FAIL_DOWNLOAD_EXCEPTION:
            case SUS_FAIL_NETWORKUNAVAILABLE:
            case SUS_FAIL_INSUFFICIENTSTORAGESPACE:
                exceptionFailed = true;
                break;
        }

        Log.w("setSUSListener", "exceptionFailed = " + exceptionFailed);
        if (exceptionFailed) {
            for (DownloadListener downloadListener : downloadListeners) {
                downloadListener.onDownloadFailed();
            }
        }
    }

    public void stopUpgrade(final boolean isManualCheck) {

        // Clears manualCheck so that later replies go to defaultCallback, then finishes the SUS
        // session. Passing true also drops pkgInfo, which makes startDownload and
        // installExistingApk no-ops until the next successful query.
        manualCheck = false;
        
        SUS.finish();

        if (isManualCheck) {
            pkgInfo = null;
        }
    }

    public boolean isUpgradeRunning() {
        return SUS.isVersionUpdateStarted();
    }

    public void checkVersion(final boolean doManualCheck) {
        // Must be set before the query starts, because onSusEvent routes the reply by this value
        // when it arrives.
        manualCheck = doManualCheck;
        Log.d("hello", "manualcheck = " + doManualCheck);
        try {
            final PackageManager packageManager = context.getPackageManager();
            final String packageName = context.getPackageName();
            // 获取包信息
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // 应用版本号
            int versionCode = packageInfo.versionCode;

            // Sends this app's package name and installed versionCode; the answer comes back
            // asynchronously as SUS_QUERY_RESP.
            SUS.AsyncQueryLatestVersionByPackageName(context, packageName, versionCode, null);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    public void startDownload() {
        // Does nothing while an update is already running, or before a successful query has filled
        // pkgInfo.
        if (isUpgradeRunning() || pkgInfo == null) {
            return;
        }

        if (!isFileInDir(downloadDir, pkgInfo.getPkgName())) {
            Log.e(TAG, "Invalid package file name: " + pkgInfo.getPkgName());
            return;
        }

        try {
            // A missing or non-numeric Size throws NumberFormatException, which is logged and
            // leaves the previous limit in place.
            maxDownloadSize = Long.valueOf(pkgInfo.getSize());
        } catch (NumberFormatException e) {
            Log.e(TAG, "" + e.getMessage());
        }

        long maxSDCardFreeSize = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();

            // Free bytes are available blocks times block size; for example, 1000000 blocks of
            // 4096 bytes give 4096000000. If storage is not mounted, 0 is passed.
            maxSDCardFreeSize = availCount * blockSize;
        }

        SUS.setDownloadPath(downloadDir, maxSDCardFreeSize, maxDownloadSize); // 设置SDCARD文件存储的路径

        SUS.downloadApp(context, pkgInfo.getDownloadURL(), pkgInfo.getPkgName(), maxDownloadSize, pkgInfo.getPkgName(), pkgInfo.getChannelKey(),
                pkgInfo.getPkgId());
    }

    public void addCallback(final SUSPkgInfoCallback callback) {
        if (callbacks.contains(callback)) {
            // ignore
        }
        else {
            callbacks.add(callback);
        }
    }

    public void removeCallback(final SUSPkgInfoCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    public void addDownloadListener(DownloadListener downloadListener) {
        if (downloadListeners.contains(downloadListener)) {
            // ignore
        }
        else {
            downloadListeners.add(downloadListener);
        }
    }

    public void removeDownloadListener(DownloadListener downloadListener) {
        if (downloadListener != null) {
            downloadListeners.remove(downloadListener);
        }
    }

    /*
     * 判断 临时文件是否存在，如果存在且大小与pkg中描述一致，安装该安装包
     */
    public boolean installExistingApk() {
        // Installs a package already in downloadDir without downloading it again. The install
        // starts only when pkgInfo is set, the file name stays inside the directory and the file's
        // length equals Size as text. The archive must also belong to this app and its version
        // must not be below VerCode, which has to be numeric or parseInt throws. Returns true only
        // when the installer was started.
        if (pkgInfo != null) {
            Log.d("checkExistApk", "packgage = " + pkgInfo);
            boolean hasNewerVersion = false;
            String existingDir = downloadDir;
            if (!isFileInDir(existingDir, pkgInfo.getPkgName())) {
                return false;
            }
            String path = existingDir + pkgInfo.getPkgName();
            Log.d(TAG, "path = " + path);
            PackageManager pm = context.getPackageManager();

            PackageInfo pinfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

            if (pinfo != null) {
                int versionCode = pinfo.versionCode;
                Log.d(TAG, "pkgInfo.getVerCode() = " + pkgInfo.getVerCode());
                // hasNewerVersion means the server offers a higher version than the file holds.
                // For example, a file at 12 against VerCode 13 sets it and blocks the install,
                // while 13 against 13 allows it.
                if (versionCode < Integer.parseInt(pkgInfo.getVerCode())) {
                    hasNewerVersion = true;
                } else {
                    hasNewerVersion = false;
                }
            } else {
                hasNewerVersion = false;
            }

            File file = new File(path);

            if (file.exists() && String.valueOf(file.length()).equals(pkgInfo.getSize()) && !hasNewerVersion
                    && pinfo != null && context.getPackageName().equals(pinfo.packageName)) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);

                return true;
            }

        }

        return false;
    }
}
