/*
 * Runs sign-in for one screen in stages. login asks the Lenovo ID SDK to sign in, and
 * LoginCallback then calls fetchAccountInfo. LoginTask fetches the token and user id in the
 * background and requests net disk account info, and LoginResultListener with LoginResultHandler
 * route the reply by pageName. The package-private fields are state shared with those classes:
 * they read activity, handler, pageName and showAccountPage, and LoginTask fills in token,
 * accountInfo and userId.
 */
package com.lenovo.ledriver.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.view.CommonDialog;
import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

public class LoginHelper {

    static final String TAG = LoginHelper.class.getSimpleName();
    private static LoginHelper instance = null;
    Activity activity;
    String userId;
    String token;
    boolean showAccountPage;
    AccountInfo accountInfo;
    Handler handler;
    String pageName;

    private LoginHelper(Activity activity, boolean showAccountPage, Handler handler, String pageName) {
        this.activity = activity;
        this.showAccountPage = showAccountPage;
        this.handler = handler;
        this.pageName = pageName;
    }

    /**
     * Each call builds a fresh helper and replaces the stored instance, so the latest call's
     * arguments win and nothing carries over from an earlier call.
     */
    public static LoginHelper getInstance(Activity activity, boolean showAccountPage, Handler handler, String pageName) {
        instance = new LoginHelper(activity, showAccountPage, handler, pageName);
        return instance;
    }

    final void showErrorDialog(String errorMsg) {
        // A destroyed activity cannot host a dialog, so the error is dropped silently then; the
        // button closes both the dialog and the activity.
        if (!activity.isDestroyed()) {
            CommonDialog dialog = CommonDialog.getInstance(activity, R.style.CommDialog, false);
            dialog.setOneBtnVisible();
            dialog.setContent(errorMsg);
            dialog.getContent().setTextColor(ToastUtils.getColor(R.color.color_4a4a4a));
            dialog.getContent().setTextSize(13);
            dialog.getOneButton().setTextColor(ToastUtils.getColor(R.color.color_F1504E));
            dialog.getOneButton().setOnClickListener(new CloseDialogListener(this, dialog));
        }
    }

    final void fetchAccountInfo() {
        new LoginTask(this).execute();
    }

    /**
     * 登陆帐号，成功后，异步获取网盘帐号信息
     */
    public void login() {
        LoginCallback loginCallback = new LoginCallback(this);
        LenovoIDApi.getStData(activity, "netdisk.example", loginCallback, true);
    }

    /**
     * 用户切换时，清空所有数据
     */
    final void clearDataOnMd5Change() {
        // The userId hash is compared with the one saved at the previous login. With none saved it
        // is just stored, and an equal hash does nothing. A different hash means another account
        // signed in, so the per-account data below is wiped.
        String md5Str = Md5Utils.md5(userId);
        Log.e(TAG, "md5Str===" + md5Str);
        String oldStr = (String) PrefsUtils.getValue(activity, "md5str_key1", "");
        if (oldStr.equals("")) {
            PrefsUtils.putValue(activity, "md5str_key1", md5Str);
        } else if (!oldStr.equals(md5Str)) {
            Log.e(TAG, oldStr + "===" + md5Str + "clean data");
            //如果md5发生变化，则说明已换了帐号登录，清空所有数据
            PrefsUtils.putValue(activity, "md5str_key1", md5Str);
            DataUtils.deleteFile(activity, "fileSearch");//清空搜索缓存数据
            PrefsUtils.remove(activity, "bcakup_tag");//清空自动备份数据
            PrefsUtils.remove(activity, "bcakup_power_tag");//清空省电模式数据
            PrefsUtils.remove(activity, "video_isopen");//清空视频备份数据
            PrefsUtils.remove(activity, "isOpen");
            NetDiskManager.clearPreviewCache();
            NetDiskManager.clearDownloads();
            NetDiskManager.clearUploads();
        }
    }
}
