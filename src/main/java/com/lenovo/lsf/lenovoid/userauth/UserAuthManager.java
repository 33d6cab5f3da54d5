/*
 * A lazily created singleton. init must run before getStDataByQuickLoginInfo, which uses the
 * stored realm, and before anything that needs ConfigManager. Most reads pick the SSO or the local
 * path with Utility.isCalledByAPK, but getStDataInfo picks with ConfigManager.isCanSSO. The page
 * openers build explicit intents by class name. getUkiInfo answers on a worker thread, and
 * logoutFinished posts its answer to the main thread.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;
import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.UkiInfo;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.net.BindAccountInfo;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.PortraitResult;
import com.lenovo.lsf.lenovoid.net.UKIResult;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.userauth.method.Onekey;
import com.lenovo.lsf.lenovoid.userauth.method.UserAuthMethodManager;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.Constants;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * The SDK's single entry for the app (LenovoIDApi) and for other apps (LenovoIDIpcService): keeps
 * the realm, the running one-key login and the logout listener, and hands each call on to the
 * single-user auth code (local accounts) or SSOSingleUserAuth (the account APK).
 */
public class UserAuthManager {
    private static final String ACCOUNT_SETTING_ACTIVITY = "com.lenovo.lsf.account.PsUserSettingActivity";
    private static final String UI_PACKAGE = "com.lenovo.lsf.lenovoid.ui.";
    /**
     * Created on the first getInstance call. clean() does not reset it, so one instance serves the
     * whole process.
     */
    private static UserAuthManager instance;
    /**
     * Static, so a listener survives clean() until the next set call replaces it. When it is null,
     * logouts are not reported.
     */
    private static OnLogoutFinishListener logoutFinishListener;

    /**
     * Set by init or initIpc. It is null before either runs, and getStDataByQuickLoginInfo passes
     * it on as it is.
     */
    private String realmId;
    /**
     * The one-key login to stop on clean(). It is read and written only under this object's lock.
     */
    private Onekey onekey;

    /** Online state as IPC callers read it (Constants.LENOVOUSER_OFFLINE / ONLINE). */
    public enum Status {
        OFFLINE(Constants.LENOVOUSER_OFFLINE), ONLINE(Constants.LENOVOUSER_ONLINE);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private UserAuthManager() {
    }

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    public static synchronized UserAuthManager getInstance() {
        if (instance == null) {
            instance = new UserAuthManager();
        }
        return instance;
    }

    public void init(Context context, String rid) {
        realmId = rid;
        ConfigManager.getInstance().init(context);
        AnalyticsDataHelper.initAnalyticsTracker(context);
    }

    public void initIpc(Context context, String appId) {
        // For IPC callers, the caller's app id serves as the realm id.
        init(context, appId);
    }

    /** Stops a running one-key login and forgets the SDK's settings; harmless when repeated. */
    public void clean(Context context) {
        stopOnekey();
        UserAuthMethodManager.clean(context);
        ConfigManager.getInstance().clean();
    }

    public synchronized void stopOnekey() {
        if (onekey != null) {
            onekey.stop();
            // Clearing after stop makes a repeated call a no-op.
            onekey = null;
        }
    }

    public synchronized void addOnekey(Onekey onekey) {
        // Only records the reference so stopOnekey can stop it later; it starts nothing.
        this.onekey = onekey;
    }

    public void startActivity(Context context, Intent intent) {
        // A non-Activity context, such as a service or the application, cannot start an activity
        // without FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's intent in place.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void setLogoutFinishListener(OnLogoutFinishListener listener) {
        logoutFinishListener = listener;
    }

    /** Tells the app's logout listener, on the main thread, that a user's logout has completed. */
    public void logoutFinished() {
        // Copied to a local so that, even if the field changes before the post runs, the listener
        // read here is the one called. The main-looper Handler runs the callback on the UI thread
        // even when logout finishes on a worker.
        final OnLogoutFinishListener listener = logoutFinishListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onLogoutFinish();
                }
            });
        }
    }

    public String getUserName(Context context) {
        // Callers in this class treat null as nobody logged in.
        return Utility.isCalledByAPK(context) ? SSOSingleUserAuth.getUserName(context)
                : NormalSingleUserAuth.getUserName(context);
    }

    public String getUserId(Context context, String st, String wsid) {
        // Always asks SSO, whoever the caller is.
        return SSOSingleUserAuth.getUserId(context, st, wsid);
    }

    public Status getStatus(Context context) {
        int status = Utility.isCalledByAPK(context) ? SSOSingleUserAuth.getStatus(context)
                : NormalSingleUserAuth.getStatus(context);
        // Any value other than ONLINE, including an unknown one, maps to OFFLINE.
        return status == Constants.LENOVOUSER_ONLINE ? Status.ONLINE : Status.OFFLINE;
    }

    public String getDeviceId(Context context) {
        return DeviceInfoUtil.getDeviceId(context);
    }

    public String getLastError(Context context) {
        return ErrorManager.getInstance().getLastError();
    }

    public String getLastErrorString(Context context) {
        return ErrorManager.getInstance().getLastErrorString();
    }

    /** Synchronous ST for rid; never shows UI. A failure's code is kept for getLastError. */
    public STInfo getStDataInfo(Context context, String rid) {
        // Chooses by isCanSSO, not by caller type as getUserName does.
        STInfo info = ConfigManager.isCanSSO(context)
                ? SSOSingleUserAuth.getStDataInfo(context, rid, false, null, null)
                : NormalSingleUserAuth.getStDataInfo(context, rid, false);
        // Codes longer than five characters lose their first five to fit ErrorManager: "USS-C0200"
        // becomes "0200" and "USS-0101" becomes "101". A success leaves the previous last error in
        // place.
        if (!info.isStinfo() && info.getErrorCode() != null && info.getErrorCode().length() > 5) {
            ErrorManager.getInstance().addError(info.getErrorCode().substring(5), context);
        }
        return info;
    }

    /**
     * Asynchronous ST (isST) or only a logged-in user (!isST, answered with the user name); opens
     * the login screen when nobody is logged in.
     */
    public String getStDataIpc(final Context context, String rid, final boolean isST,
            final OnAuthenListener listener, Bundle bundle) {
        // When only a user is wanted and one is logged in, the listener is answered at once on the
        // calling thread with no network. The return value is always null; results come only
        // through the listener.
        String userName = getUserName(context);
        if (!isST && userName != null) {
            if (listener != null) {
                listener.onFinished(true, userName);
            }
            return null;
        }
        // Always uses the local-account path, even for APK callers, and never passes a null
        // Bundle. A failure hands the listener the error code in place of data.
        NormalSingleUserAuth.getStDataInfo(context, rid, new OnSTInfoListener() {
            @Override
            public void onFinished(STInfo info) {
                if (listener == null) {
                    return;
                }
                if (!info.isStinfo()) {
                    listener.onFinished(false, info.getErrorCode());
                } else {
                    // The user name is read again because the one read on entry may have been null
                    // before this login.
                    listener.onFinished(true, isST ? info.getSt() : getUserName(context));
                }
            }
        }, false, bundle == null ? new Bundle() : bundle);
        return null;
    }

    /** As getStDataIpc for the realm given at init, logging in by one-key (SMS) when nobody is. */
    public void getStDataByQuickLoginInfo(Context context, String deviceId, boolean isST,
            final OnSTInfoListener listener, Bundle bundle) {
        // The flag is written into the caller's own Bundle when one is given. The listener must
        // not be null, because the callback calls it unchecked.
        Bundle options = bundle == null ? new Bundle() : bundle;
        options.putBoolean("auto_onekey_login", true);
        getStDataIpc(context, realmId, isST, new OnAuthenListener() {
            @Override
            public void onFinished(boolean ret, String data) {
                listener.onFinished(UserAuthHelper.setSTInfo(ret, data, null));
            }
        }, options);
    }

    /** The account behind an ST: user id, error, and whether a phone/mail is bound to it. */
    public AccountInfo getAccountInfo(Context context, String st, String rid) {
        AccountInfo info = new AccountInfo();
        // No answer is reported as USS-C0206. Otherwise the server's error, possibly null, is
        // copied as is next to the user id.
        UserInfo userInfo = UserAuthHelper.getUserInfoByToken(context, st, rid);
        if (userInfo == null) {
            info.setErrorMessage("USS-C0206");
            return info;
        }
        info.setUserId(userInfo.getUserId());
        info.setErrorMessage(userInfo.getError());
        BindAccountInfo bind = userInfo.getBindAccount();
        // Binded is true for any bound account, but the phone number is set only when the bound
        // name passes the phone check. So a mail-bound account shows as binded with no phone.
        info.setBinded(bind != null);
        if (bind != null && PatternUtil.checkPhoneNum(bind.getBindName())) {
            info.setPhoneNumber(bind.getBindName());
        }
        return info;
    }

    /** Whether an account name is registered: "0" exists, "103" free, else the error number. */
    public String checkAccount(Context context, String userInfo, String wsid, String accountType,
            String countryCode) {
        return String.valueOf(LenovoIdServerApi.isAccountExist(context, userInfo));
    }

    public String getRegistLogcation(Context context, String eUri, String userinfo) {
        // The arguments are passed as userinfo then eUri, the reverse of this method's order.
        return NormalSingleUserAuth.getRegistLogcation(context, userinfo, eUri);
    }

    public void showAccountPageIpc(Context context, String wsid) {
        Intent intent = new Intent();
        // The class name is resolved in the calling context's package, so that package must
        // contain the activity.
        intent.setClassName(context, ACCOUNT_SETTING_ACTIVITY);
        intent.putExtra("rid", wsid);
        intent.putExtra("source", DeviceInfoUtil.getSource(context));
        startActivity(context, intent);
    }

    public String showActivePageIpc(Context context) {
        String userName = getUserName(context);
        // The activation screen is chosen by the shape of the name: mail, or otherwise phone.
        return showPage(context, Utility.isEmaiName(userName) ? "ActivationbyMailActivity"
                : "ActivationbyPhoneActivity", userName);
    }

    public String showBindPageIpc(Context context) {
        return showPage(context, "SetSafemailOrBindPhoneNumActivity", getUserName(context));
    }

    public String showUkiInfoPageIpc(Context context) {
        return showPage(context, "MyselfInformationActivity", getUserName(context));
    }

    private String showPage(Context context, String activity, String userName) {
        // Returns USS-C0202 when nobody is logged in, and null once the page has been started.
        if (userName == null) {
            return "USS-C0202";
        }
        Intent intent = new Intent();
        // Activity names are relative to the SDK's UI package.
        intent.setClassName(context, UI_PACKAGE + activity);
        intent.putExtra("current_account", userName);
        startActivity(context, intent);
        return null;
    }

    /** Nickname, gender and avatar of the logged-in user, read with an ST for rid on a worker thread. */
    public void getUkiInfo(final Context context, final OnUkiInfoListener listener, final String rid) {
        // Each call starts a new thread, and the listener runs on it, not on the UI thread, so
        // callers post any UI work themselves.
        new Thread() {
            @Override
            public void run() {
                listener.onResult(readUkiInfo(context, rid));
            }
        }.start();
    }

    /**
     * Works in the order ST, then profile, then portrait, and returns early with a code at the
     * first failure. An empty error code marks success. A failed portrait only leaves the avatar
     * unset. The image download runs on the worker thread.
     */
    private UkiInfo readUkiInfo(Context context, String rid) {
        UkiInfo info = new UkiInfo();
        STInfo st = getStDataInfo(context, rid);
        // getStDataInfo has already recorded this failure for getLastError.
        if (!st.isStinfo()) {
            info.setErrorcode(st.getErrorCode());
            return info;
        }
        UKIResult uki = LenovoIdServerApi.getUki(context, rid, st.getSt());
        if (uki == null) {
            info.setErrorcode("USS-C0201");
            return info;
        }
        if (!TextUtils.isEmpty(uki.getError())) {
            info.setErrorcode(uki.getError());
            return info;
        }
        info.setErrorcode("");
        info.setAlias(uki.getNickname());
        info.setGender(uki.getGender());
        PortraitResult portrait = LenovoIdServerApi.getPortraitUrl(context, rid, st.getSt());
        if (portrait != null && TextUtils.isEmpty(portrait.getError()) && !TextUtils.isEmpty(portrait.getUrl())) {
            Bitmap avatar = Utility.getImage(portrait.getUrl());
            info.setAvatar(avatar);
        }
        return info;
    }
}
