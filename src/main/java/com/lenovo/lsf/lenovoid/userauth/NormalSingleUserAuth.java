/*
 * Static entry points that obtain an STInfo for the first stored account, either synchronously or
 * through an OnSTInfoListener. The asynchronous getStDataInfo checks for an account first. With no
 * account it goes to showLoginRegisterDialogInfo, which tries one-key SMS login, then SSO, then
 * PsLoginActivity. With an account it fetches on a new thread through SSO or
 * NormalSingleUserAuthHelper, normalizes the failure codes, records them in ErrorManager, and
 * calls back on the UI thread when given an Activity. One-key results come back through
 * MyHandlerInfo. MyHandlerInfo reads the static flags isHandleErrorBySelf and isNoUi, which
 * showLoginRegisterDialogInfo sets from the caller's bundle.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.userauth.method.Onekey;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class NormalSingleUserAuth {
    public static final String IDSERVICE_ACTTYPE = "acttype";
    public static final String IDSERVICE_MOTO_ID = "motoid";
    public static final int MOTO_MIGRATION = 13;
    private static final String TAG = "NormalSingleUserAuth";
    /**
     * Set from the bundle in showLoginRegisterDialogInfo and read by MyHandlerInfo; being static,
     * the value from the latest request applies to every attempt in flight.
     */
    static boolean isHandleErrorBySelf = false;
    /**
     * Set from the bundle; when the one-key attempt limit is reached, it makes
     * showLoginRegisterDialogInfo return an error instead of showing any login UI.
     */
    static boolean isNoUi = false;

    private NormalSingleUserAuth() {
    }

    /**
     * Stops any running one-key attempt before starting a new one, and registers the new one with
     * UserAuthManager so a later call can stop it. Timeouts outside 5..40 become 40, so 3 or 60
     * turn into 40 while 20 stays.
     */
    private static void doOnekeyLoginInfo(Context context, String rid, long timeout, OnSTInfoListener onSTInfoListener) {
        UserAuthManager.getInstance().stopOnekey();
        AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_auto_onekey_native");
        MyHandlerInfo myHandlerInfo = new MyHandlerInfo(context, onSTInfoListener, rid);
        if (timeout < 5 || timeout > 40) {
            timeout = 40;
        }
        String publicKey = getPublickey(context);
        Onekey onekey = new Onekey(context, myHandlerInfo, timeout, rid, "native", context.getPackageName(), publicKey);
        onekey.start(true);
        UserAuthManager.getInstance().addOnekey(onekey);
    }

    /**
     * A null listener is ignored and any exception the listener throws is swallowed, so a faulty
     * callback cannot break the caller.
     */
    private static void finishLogin(OnAuthenListener onAuthenListener, boolean success, String data) {
        if (onAuthenListener != null) {
            try {
                onAuthenListener.onFinished(success, data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same guard as finishLogin, for STInfo listeners; MyHandlerInfo uses it to deliver one-key
     * results.
     */
    static void finishLoginInfo(OnSTInfoListener onSTInfoListener, STInfo sTInfo) {
        if (onSTInfoListener != null) {
            try {
                onSTInfoListener.onFinished(sTInfo);
            } catch (Exception e) {
            }
        }
    }

    public static String getMD5AuthToken(Context context, String rid) {
        return null;
    }

    /**
     * Derives the key from the first signing certificate of this app's own package; any failure
     * yields null, which is passed to Onekey as is.
     */
    private static String getPublickey(Context context) {
        try {
            return Utility.getPublicKey(context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prefers the location cached for userName and asks LenovoIdServerApi only on a cache miss.
     */
    public static String getRegistLogcation(Context context, String userName, String token) {
        String location = DataCache.getInstance().getLocation(context, userName);
        return location == null ? LenovoIdServerApi.getUserInfoByToken(context, userName, token).getLocation() : location;
    }

    /**
     * Synchronous. A null userName fails with USS-C0202 and never reaches the helper. refresh
     * chooses newStDataInfo over getStDataInfo. On success, an empty error is recorded in
     * ErrorManager.
     */
    public static STInfo getStDataInfo(Context context, String rid, String userName, String credential, boolean refresh, String firstExtra, String secondExtra) {
        STInfo oldStDataInfo;
        AnalyticsDataHelper.trackEvent("lenovoid_st", "lenovoid_getst");
        if (userName == null) {
            AnalyticsDataHelper.trackEventFail("lenovoid_st", "lenovoid_getst_normal_f", "userName == null");
            oldStDataInfo = UserAuthHelper.setSTInfo(false, "USS-C0202", null);
        } else {
            oldStDataInfo = refresh ? NormalSingleUserAuthHelper.newStDataInfo(context, rid, userName, credential, firstExtra, secondExtra) : NormalSingleUserAuthHelper.getStDataInfo(context, rid, userName, credential, firstExtra, secondExtra);
            if (oldStDataInfo.isStinfo()) {
                ErrorManager.getInstance().addError("", context);
            }
        }
        return oldStDataInfo;
    }

    /**
     * Uses the first stored account and, when a user id is found, passes it to the analytics
     * tracker.
     */
    public static STInfo getStDataInfo(Context context, String rid, boolean refresh) {
        STInfo stDataInfo = getStDataInfo(context, rid, getUserName(context), null, refresh, null, null);
        String userId = getUserId(context);
        if (userId != null) {
            AnalyticsTracker.getInstance().setUserId(userId);
        }
        return stDataInfo;
    }

    public static void getStDataInfo(Context context, String rid, OnSTInfoListener onSTInfoListener) {
        getStDataInfo(context, rid, onSTInfoListener, false);
    }

    public static void getStDataInfo(Context context, String rid, OnSTInfoListener onSTInfoListener, boolean refresh) {
        getStDataInfo(context, rid, onSTInfoListener, refresh, new Bundle());
    }

    /**
     * With no stored account, this goes straight to the login flow on the calling thread.
     * Otherwise the fetch runs on a new thread. The listener is called on the UI thread when
     * context is an Activity, and on that worker thread otherwise.
     */
    public static void getStDataInfo(final Context context, final String rid, final OnSTInfoListener onSTInfoListener, final boolean refresh, final Bundle bundle) {
        final String userName = getUserName(context);
        if (userName == null) {
            showLoginRegisterDialogInfo(context, rid, onSTInfoListener, bundle);
        } else {
            new Thread() {
                @Override
                public void run() {
                    STInfo stDataInfo;
                    // The SSO path ignores userName and the local helper.
                    if (ConfigManager.isCanSSO(context)) {
                        stDataInfo = SSOSingleUserAuth.getStDataInfo(context, rid, refresh, null, null);
                        stDataInfo.isStinfo();
                    } else if (refresh) {
                        stDataInfo = NormalSingleUserAuthHelper.newStDataInfo(context, rid, userName, null, null, null);
                    } else {
                        stDataInfo = NormalSingleUserAuthHelper.getStDataInfo(context, rid, userName, null, null, null);
                    }
                    // A success without a token becomes failure USS-C0207, and a failure without a
                    // code becomes USS-C1000, so every failure below has a non-null code for
                    // substring.
                    if (stDataInfo.isStinfo() && stDataInfo.getSt() == null) {
                        stDataInfo = UserAuthHelper.setSTInfo(false, "USS-C0207", null);
                    }
                    if (!stDataInfo.isStinfo() && stDataInfo.getErrorCode() == null) {
                        stDataInfo = UserAuthHelper.setSTInfo(false, "USS-C1000", null);
                    }
                    if (!stDataInfo.isStinfo()) {
                        String errorCode = stDataInfo.getErrorCode();
                        // USS-0195 is not recorded. Other codes lose their first five characters,
                        // so "USS-C0207" is stored as "0207".
                        if (!errorCode.equalsIgnoreCase("USS-0195")) {
                            ErrorManager.getInstance().addError(errorCode.substring(5), context);
                        }
                    } else {
                        ErrorManager.getInstance().addError("", context);
                        String userId = NormalSingleUserAuth.getUserId(context);
                        if (userId != null) {
                            AnalyticsTracker.getInstance().setUserId(userId);
                        }
                    }
                    final STInfo result = stDataInfo;
                    if (context instanceof Activity) {
                        // If posting to the UI thread throws, the exception is only logged.
                        try {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // the stored account is no longer valid, so ask the user to log in again
                                    if (!result.isStinfo() && "USS-0120".equalsIgnoreCase(result.getErrorCode())) {
                                        NormalSingleUserAuth.showLoginRegisterDialogInfo(context, rid, onSTInfoListener, bundle);
                                    } else {
                                        onSTInfoListener.onFinished(result);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            LogUtil.d(TAG, e.toString());
                        }
                    } else {
                        onSTInfoListener.onFinished(result);
                    }
                }
            }.start();
        }
    }

    public static int getStatus(Context context) {
        // Returns 1 when no account is stored and 2 otherwise.
        if (getUserName(context) == null) {
            LogUtil.d(TAG, "getStatus offline");
            return 1;
        } else {
            return 2;
        }
    }

    public static String getUserId(Context context) {
        String userName = getUserName(context);
        // With no account, this returns the string "USS-C0202" rather than null; otherwise it
        // returns the cached Userid for that account.
        return userName == null ? "USS-C0202" : DataCache.getInstance().getUserData(context, "Userid", userName);
    }

    public static String getUserName(Context context) {
        // The first stored account counts as the current user; a null or empty array gives null.
        String[] accounts = DataCache.getInstance().getAccounts(context);
        return (accounts == null || accounts.length <= 0) ? null : accounts[0];
    }

    /**
     * The listener must be non-null. Unlike finishLogin, exceptions it throws are not caught.
     */
    private static void onCallBack(Context context, final OnAuthenListener onAuthenListener, final boolean success, final String data) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAuthenListener.onFinished(success, data);
                }
            });
        } else {
            onAuthenListener.onFinished(success, data);
        }
    }

    /**
     * Same delivery as onCallBack, for STInfo results. The listener must be non-null.
     */
    static void onCallBackInfo(Context context, final OnSTInfoListener onSTInfoListener, final STInfo sTInfo) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSTInfoListener.onFinished(sTInfo);
                }
            });
        } else {
            onSTInfoListener.onFinished(sTInfo);
        }
    }

    public static boolean setMotoMigrationFlag(Context context, String userName) {
        // Returns false for a non-null name without "@"; a null name or one containing "@" goes on
        // to the service request.
        if (!(userName == null || userName.contains("@"))) {
            return false;
        }
        LogUtil.i(TAG, "setMotoMigrationFlag username right");
        Intent intent = new Intent();
        // Explicit intent to the IDService of another package, carrying action type MOTO_MIGRATION
        // and the name; the result is true only when startService reports a component, and any
        // exception gives false.
        intent.setClassName("com.lenovo.lsf.user", "com.lenovo.lsf.account.service.IDService");
        intent.putExtra(IDSERVICE_ACTTYPE, 13);
        intent.putExtra(IDSERVICE_MOTO_ID, userName);
        boolean started = false;
        try {
            started = context.startService(intent) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "setMotoMigrationFlag flag :" + started);
        return started;
    }

    /**
     * bundle must be non-null. One-key login is tried only when the bundle sets auto_onekey_login,
     * fewer than 40 attempts are recorded, the SIM is ready and airplane mode is off. A SIM
     * problem ends here with an error only if isHandleErrorBySelf is set. Reaching the limit ends
     * here only if isNoUi is set. Every other case falls through to SSO, then to PsLoginActivity.
     */
    static void showLoginRegisterDialogInfo(final Context context, String rid, final OnSTInfoListener onSTInfoListener, Bundle bundle) {
        if (bundle.getBoolean("auto_onekey_login")) {
            isNoUi = bundle.getBoolean("auto_onekey_login_no_ui_sso");
            if (Utility.getOnkeyLoginTimes(context) < 40) {
                LogUtil.d(TAG, "showLoginRegisterDialog onekey");
                isHandleErrorBySelf = bundle.getBoolean("auto_onekey_login_handle_by_self");
                if (SMSUtility.isSimReady(context) && !SMSUtility.isAirplaneModeOn(context)) {
                    long timeout = bundle.getLong("auto_onekey_login_time_out");
                    // A missing timeout key reads as 0, which becomes 40.
                    if (timeout < 5 || timeout > 40) {
                        timeout = 40;
                    }
                    doOnekeyLoginInfo(context, rid, timeout, onSTInfoListener);
                    return;
                } else if (isHandleErrorBySelf) {
                    onCallBackInfo(context, onSTInfoListener, UserAuthHelper.setSTInfo(false, context.getResources().getString(ResourceProxy.getIdentifier(context, "string", "sim_error")), null));
                    return;
                }
            } else if (isNoUi) {
                onCallBackInfo(context, onSTInfoListener, UserAuthHelper.setSTInfo(false, context.getResources().getString(ResourceProxy.getIdentifier(context, "string", "auto_oneKeyLogin_times_more_than_limit")), null));
                return;
            }
        }
        if (ConfigManager.isCanSSO(context)) {
            // The bundle handed to SSO no longer requests one-key login.
            bundle.putBoolean("auto_onekey_login", false);
            SSOSingleUserAuth.getStDataInfo(context, rid, false, new OnSTInfoListener() {
                @Override
                public void onFinished(STInfo sTInfo) {
                    NormalSingleUserAuth.onCallBackInfo(context, onSTInfoListener, sTInfo);
                }
            }, bundle);
            return;
        }
        // The listener is registered on PsLoginActivity before launch. The activity receives the
        // caller's bundle keys plus rid and source.
        PsLoginActivity.setCallback(onSTInfoListener);
        Intent intent = new Intent(context, PsLoginActivity.class);
        intent.setFlags(268435456);
        bundle.putString("rid", rid);
        bundle.putString("source", DeviceInfoUtil.getSource(context));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
