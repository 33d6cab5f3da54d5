/*
 * Keeps one signed-in account in sync between the server API, the local DataCache store and the
 * Android AccountManager. Every login path (password, registration, token, code, third-party SSO
 * and binding) parses a colon-separated server reply of TGT, TTL, user id and sometimes a name.
 * Each then passes through addAccountToAccountManager and saveLoginInfo, which store the fields
 * and broadcast the login. Service tickets come from the cache while fresh; otherwise the stored
 * TGT is renewed once it is past half its lifetime, and a new ticket is requested along with the
 * caller package's signature hash. Two static flags are shared by every path: isLogoutting makes
 * ticket and profile calls fail fast while logout runs, and isRenewTgting stops a second renewal
 * from starting.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.Time;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.DBDataStorage;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.net.PortraitResult;
import com.lenovo.lsf.lenovoid.net.ThirdPartyInfo;
import com.lenovo.lsf.lenovoid.net.UKIResult;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.PreferencesHelper;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class NormalSingleUserAuthHelper {
    /**
     * Set just before a ticket request calls renewTgtData, and cleared inside renewTgtData once
     * the server replies. While it is set, other or re-entered ticket requests skip renewal and
     * use whatever TGT is cached.
     */
    private static boolean isRenewTgting = false;
    /**
     * Raised at the start of logout and lowered by removeLenovoAccount and by the account-removal
     * callback. While it is true, ticket, renewal and profile requests return USS-C0202, and a
     * USS-0120 reply does not start another logout.
     */
    public static boolean isLogoutting = false;
    private static final String TAG = "NormalSingleUserAuthHelper";
    /**
     * Content provider table that delAllValue clears during account removal, and only when a push
     * engine is installed.
     */
    private static final Uri USERDATA_URI = Uri
            .parse("content://com.android.provider.pushsetting/userdata");
    private static boolean islock = true;
    private static String stData = null;

    private NormalSingleUserAuthHelper() {

    }

    /**
     * Trades a TGT held by another app for one of this app's own; the reply is expected as
     * tgt:ttl:userId. A reply starting with USS, in any letter case, is an error code and is
     * returned unchanged. On success the new TGT, its TTL, the current epoch second and the user
     * id are cached under the given username, and the new TGT string is returned.
     */
    public static String addAccountByTgt(Context mcontext, String tgtData, String username) {
        String strTgt = null;
        strTgt = LenovoIdServerApi.getNewTgtDataByOtherApp(mcontext, tgtData);
        if (!strTgt.substring(0, 3).equalsIgnoreCase("USS")) {
            String[] strArray = strTgt.split(":");
            if (strArray[0] == null || strArray[1] == null || strArray[2] == null) {
                strTgt = "USS-C0200";
                return strTgt;
            }
            DataCache.getInstance().setUserData(mcontext, "TgtData", strArray[0], username);
            DataCache.getInstance().setUserData(mcontext, "TgtDatattl", strArray[1], username);
            // TgtDatatime is stored in epoch seconds so isTgtValid can compare it with the TTL;
            // LoginTime further down is in milliseconds instead.
            DataCache.getInstance().setUserData(mcontext, "TgtDatatime", String.valueOf(getUTCCurrentSeconds()), username);
            DataCache.getInstance().setUserData(mcontext, "Userid", strArray[2], username);
            // Only the account-owning APK registers the account with AccountManager and records a
            // login with sign-in type 1, which also sends the login broadcast. It then copies the
            // values into the per-account table, including the login time.
            if (Utility.isCalledByAPK(mcontext)) {
                String token = strArray[0];
                addAccountToAccountManager(mcontext, null, strArray[2], username, null, token, strArray[1]);
                saveLoginInfo(mcontext, username, token, strArray[1], strArray[2], 1, true);

                Account account = UserAuthHelper.getAccountByName(mcontext, username);
                DataCache.getInstance().setValue(mcontext, "LenovoUser", "Userid", strArray[2], account);
                DataCache.getInstance().setValue(mcontext, "LenovoUser", "UserName", username, account);
                DataCache.getInstance().setValue(mcontext, "LenovoUser", "IsLogon", "1", account);
                DataCache.getInstance().setValue(mcontext, "LenovoUser", "TgtData", strArray[0], account);
                DataCache.getInstance().setValue(mcontext, "LenovoUser", "TgtDatattl", strArray[1], account);
                DataCache.getInstance().setValue(mcontext, "LenovoUser", "TgtDatatime", String.valueOf(getUTCCurrentSeconds()), account);
                DataCache.getInstance().setValue(mcontext, "LenovoUser", "LoginTime", String.valueOf(System.currentTimeMillis()), account);
            }
            strTgt = strArray[0];
        }
        return strTgt;
    }

    /**
     * 通过Token向server请求tgt
     */
    public static String addAccountByToken(Context mcontext, String token, String enData) {
        // Expects the reply as tgt:ttl:userId:userName. Unlike the other login paths, it returns
        // the user name rather than the TGT on success. It also never calls saveLoginInfo, so no
        // login broadcast is sent from here.
        String strTgt = null;
        strTgt = LenovoIdServerApi.addAccountByToken(mcontext,token, enData);
        if (!strTgt.substring(0, 3).equalsIgnoreCase("USS")) {
            String[] strArray = strTgt.split(":");
            if (strArray[0] == null || strArray[1] == null || strArray[2] == null || strArray[3] == null) {
                strTgt = "USS-C0200";
                return strTgt;
            }
            String tgtData = strArray[0];
            String ttl = strArray[1];
            String userId = strArray[2];
            String userName = strArray[3];

            strTgt = userName;
            // The incoming token becomes the authTokenType of the AccountManager account, and is
            // then reused as the realm of the server ticket request for that user.
            addAccountToAccountManager(mcontext, token, userId, userName, null, tgtData, ttl);
            LenovoIdServerApi.getStData(mcontext, token,userName);
        }
        return strTgt;
    }

    /**
     * Chooses how an account is registered. The account-owning APK adds it explicitly with only
     * name and password. Any other caller goes through the authenticator with the full TGT bundle,
     * and only when the SSO configuration allows it; otherwise nothing is registered and the login
     * exists only in DataCache.
     */
    public static void addAccountToAccountManager(Context context,
                                                  String authTokenType, String userId, String username, String password, String tgtData, String tgtExpiredTime) {
        boolean isCalledByAPK = Utility.isCalledByAPK(context);
        if (isCalledByAPK) {
            addLenovoAccount(context, username, password);
        } else {
            boolean canSSO = ConfigManager.isCanSSO(context);
            if (canSSO) {
                addLenovoAccount(context, authTokenType, userId, username,
                        password, tgtData, tgtExpiredTime);
            }
        }

    }

    /**
     * Keeps at most one account of this type: if any account of the type already exists, nothing
     * is added, even when its name differs from username. Failures are printed and swallowed, so
     * the login continues.
     */
    private static synchronized void addLenovoAccount(Context context,
                                                      String username, String password) {

        try {
            AccountManager accountManager = AccountManager.get(context);
            Account account = getAccount(context);
            if (account == null || TextUtils.isEmpty(account.name)) {
                account = new Account(username, Utility.getAccountType(context));
                accountManager.addAccountExplicitly(account, password, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the user id, name, password, TGT, its expiry and the device source to the account
     * authenticator as the addAccount options bundle, under the keys set below.
     */
    private static void addLenovoAccount(Context context, String authTokenType,
                                         String userId, String username, String password, String tgtData, String tgtExpiredTime) {
        AccountManager accountManager = AccountManager.get(context);
        final Bundle userdata = new Bundle();
        userdata.putString("source",
                DeviceInfoUtil.getSource(context));
        userdata.putString("userId", userId);
        userdata.putString("username", username);
        userdata.putString("password", password);
        userdata.putString("tgtData", tgtData);
        userdata.putString("tgtExpiredTime", tgtExpiredTime);

        // An Activity is passed only when the context is one, which lets the framework start the
        // authenticator's own screen. From any other context no screen is started by this call,
        // and with no callback the result is not observed.
        if (context instanceof Activity) {
            accountManager.addAccount(Utility.getAccountType(context),
                    authTokenType, null, userdata, (Activity) context, null,
                    null);
        } else {
            accountManager.addAccount(Utility.getAccountType(context),
                    authTokenType, null, userdata, null, null, null);
        }
    }

    /**
     * Binds a third-party identity to the account and, when the server reply is not a failure,
     * signs the user in from it. A blank username returns USS-C0103 without a server call. A
     * successful bind returns tgt:accountName rather than the raw reply; failed replies are passed
     * through unchanged.
     */
    public static String bindingThirdPartyAccount(Context context, String username, String thirdpartyId,
                                                  String thirdpartyAccessToken, String thirdpartyRefreshToken, String ClientKey,
                                                  String ClientSecret, String logintype,
                                                  String thirdparty_callbackuri, boolean isNewUser, int clientApiVersion) {
        String result = null;
        if (username == null || username.isEmpty()) {
            result = "USS-C0103";
            return result;
        }
        result = LenovoIdServerApi.bindingThirdPartyAccount(context, username, thirdpartyId,
                thirdpartyAccessToken, thirdpartyRefreshToken, ClientKey, ClientSecret,
                logintype, thirdparty_callbackuri, isNewUser, clientApiVersion);
        if (!Utility.isFailed(result)) {
            String tgtData = null;
            String ttl = null;
            String userId = null;
            String accountName = null;
            String[] strArray = result.split(":");
            // The reply must split into at least four fields: tgt, ttl, userId and account name.
            // Any fields after the fourth are ignored.
            if (strArray != null && strArray.length > 3 && strArray[0] != null
                    && (strArray[1] != null && strArray[2] != null) && (strArray[3] != null)) {
                for (int i = 0; i < strArray.length; i++) {
                    if (i == 0) {
                        tgtData = strArray[i];
                    } else if (i == 1) {
                        ttl = strArray[i];
                    } else if (i == 2) {
                        userId = strArray[i];
                    } else if (i == 3) {
                        accountName = strArray[i];
                    }
                }
                // The profile name fetched with the new TGT wins over the name in the reply, and
                // the caller's username is the last fallback. Example: reply name a and profile
                // name b give b; both empty give username.
                UserInfo userInfo = LenovoIdServerApi.getUserInfoByTgt(context,
                        username, strArray[0]);
                String infoName = null;
                if (userInfo != null && userInfo.getError() == null) {
                    infoName = userInfo.getUserName();
                }
                if (!TextUtils.isEmpty(infoName)) {
                    accountName = infoName;
                }
                if (TextUtils.isEmpty(accountName)) {
                    accountName = username;
                }
                // The sign-in type is derived from logintype; saveLoginInfo stores it and sends it
                // in the login broadcast.
                int signinType = Utility.getSigninThirdType(logintype);
                addAccountToAccountManager(context, null, userId, accountName, null, tgtData, ttl);
                saveLoginInfo(context, accountName, tgtData, ttl, userId, signinType, true);
                LogUtil.d(TAG, "bindingThirdPartyAccount name = "+accountName);
                result = tgtData + ":" + accountName;
            } else {
                result = "USS-C0200";
                return result;
            }
        }
        return result;
    }

    /**
     * Returns the cached service ticket for this realm (mst) and account while it is more than two
     * hours from expiry, otherwise null. It counts as valid when stored time <= now < time + ttl -
     * 7200. Example: time 10000 and ttl 86400 give a cut-off of 89200, and a ttl of 7200 or less
     * never counts as valid.
     */
    private static String checkStValidAndReturn(Context context, String mst,
                                                String account) {
        String nst = null;
        nst = DataCache.getInstance().getAuthTokenByColumName(context, account, mst,
                "authtoken");
        if (nst == null) {
            return nst;
        }
        boolean stValid = false;
        String nsttime = DataCache.getInstance().getAuthTokenByColumName(context, account, mst,
                "authtokenTime");
        String nstttl = DataCache.getInstance().getAuthTokenByColumName(context, account, mst,
                "authtokenTtl");

        // A ticket with no stored time or TTL counts as stale, so a fresh one is requested. A
        // current time earlier than the stored time is treated as a changed clock and also rejects
        // the ticket.
        if (nsttime != null && nstttl != null) {
            long stTime = Long.valueOf(nsttime);
            long stTtl = Long.valueOf(nstttl);
            long stLimit = 7200;
            long stValidLine = stTime + stTtl - stLimit;
            long curTime = getUTCCurrentSeconds();
            if (curTime < stTime) {
                stValid = false;
                LogUtil.d(TAG, "system changed, st invalid");
            } else if (curTime < stValidLine) {
                stValid = true;
            }
        } else {
            stValid = false;
        }
        if (!stValid) {
            nst = null;
        }
        return nst;
    }

    /**
     * Deletes every row of the push-setting provider whose sid equals table, and reports whether
     * at least one row was removed.
     */
    private static boolean delAllValue(Context context, String table) {
        String selection = "(sid=\"" + table + "\")";
        return context.getContentResolver().delete(USERDATA_URI,
                selection, null) > 0;
    }

    public static int forgetPassword(Context context, String username,
                                     String password, String thirdparty_callbackauri) {
        // Pass-through; the int returned is the server API's status code and is not interpreted
        // here.
        return LenovoIdServerApi.forgetPassword(context, username, password, thirdparty_callbackauri);
    }

    private static Account getAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        // Returns the first account of this app's account type, or null when there is none. When
        // several accounts of the type exist, which one is returned depends on the order
        // AccountManager lists them in.
        Account[] accounts = accountManager.getAccountsByType(Utility
                .getAccountType(context));
        Account account = null;
        if (accounts != null && accounts.length > 0) {
            account = accounts[0];
        }
        return account;
    }

    /**
     * 获取AppKey和AppSecrity
     */
    public static ThirdPartyInfo getAppKey(Context context, String AppName) {
        // Pass-through to the server lookup by app name; nothing is cached.
        return LenovoIdServerApi.getAppKey(context, AppName);
    }

    /**
     * 获取地址stData
     *
     * @param sha1               If it is null,should use a current pack name sha1.
     * @return str 若成功，则返回一个有效的St； 否则，返回“USS-”开头的错误码
     */
    public static String getStData(Context context, String mst,
                                   String accountName, String authTokenLabel, String packageName,
                                   String sha1) {
        // Serves a service ticket for realm mst, in this order. Fail with USS-C0202 when no
        // account is cached or a logout is running. Add accountName to the cache if the database
        // holds no accounts. Return the cached ticket while checkStValidAndReturn accepts it.
        // Renew the TGT synchronously when it is past half its life and no renewal is already
        // running. Finally ask the server; a successful reply is st:ttl, optionally followed by a
        // fresh tgt:tgtttl, and only the ticket is returned.
        String haveaccounts[] = DataCache.getInstance().getAccounts(context);
        String str = null;
        if (haveaccounts == null || haveaccounts.length == 0 || isLogoutting) {
            str = "USS-C0202";
        } else {
            if (DBDataStorage.getAccounts(context) == null) {
                DataCache.getInstance().addAccount(context, accountName);
            }
            str = checkStValidAndReturn(context, mst, accountName);
            if (str != null) {
                return str;
            }
            if (!isTgtValid(context, accountName) && !isRenewTgting) {
                isRenewTgting = true;
                renewTgtData(context, accountName);
            }
            str = handleGetStRequest(context, mst, accountName, authTokenLabel,
                    packageName, sha1);
            // Caching the ticket with the current epoch second is what lets the next call be
            // answered from the cache. Example: reply a:86400 stores a with ttl 86400 and returns
            // a.
            if (!Utility.isFailed(str)) {
                String[] strArray = str.split(":");
                DataCache.getInstance().setAuthToken(context, accountName, mst,
                        strArray[0], strArray[1], String.valueOf(getUTCCurrentSeconds()));
                // A four-field reply also carries a refreshed TGT, which replaces the stored one
                // and restarts its clock. A two-field reply leaves the TGT untouched.
                if (strArray.length == 4) {
                    DataCache.getInstance().setUserData(context,
                            "TgtData", strArray[2], accountName);
                    DataCache.getInstance().setUserData(context,
                            "TgtDatattl", strArray[3], accountName);
                    DataCache.getInstance().setUserData(context,
                            "TgtDatatime", String.valueOf(getUTCCurrentSeconds()),
                            accountName);
                }
                str = strArray[0];
            }
        }
        return str;
    }

    public static STInfo getStDataInfo(Context context, String mst,
                                       String accountName, String authTokenLabel, String packageName,
                                       String sha1) {
        // Same flow as getStData, but the outcome is wrapped in STInfo. Failures carry the error
        // code with a null TTL. A cached ticket reports the TTL stored with it, not the time it
        // has left.
        String haveaccounts[] = DataCache.getInstance().getAccounts(context);
        STInfo stinfo = null;
        String str = null;
        if (haveaccounts == null || haveaccounts.length == 0 || isLogoutting) {
            str = "USS-C0202";
            stinfo = UserAuthHelper.setSTInfo(false, str, null);
        } else {
            if (DBDataStorage.getAccounts(context) == null) {
                DataCache.getInstance().addAccount(context, accountName);
            }
            str = checkStValidAndReturn(context, mst, accountName);
            if (str != null) {
                String ttl = DataCache.getInstance().getAuthTokenByColumName(
                        context, accountName, mst,
                        "authtokenTtl");
                stinfo = UserAuthHelper.setSTInfo(true, str, ttl);
            } else {
                if (!isTgtValid(context, accountName) && !isRenewTgting) {
                    isRenewTgting = true;
                    renewTgtData(context, accountName);
                }
                str = handleGetStRequest(context, mst, accountName,
                        authTokenLabel, packageName, sha1);
                if (Utility.isFailed(str)) {
                    stinfo = UserAuthHelper.setSTInfo(false, str, null);
                } else {
                    String[] strArray = str.split(":");
                    DataCache.getInstance().setAuthToken(context, accountName, mst,
                            strArray[0], strArray[1], String.valueOf(getUTCCurrentSeconds()));
                    if (strArray.length == 4) {
                        DataCache.getInstance().setUserData(context,
                                "TgtData", strArray[2], accountName);
                        DataCache.getInstance().setUserData(context,
                                "TgtDatattl", strArray[3], accountName);
                        DataCache.getInstance().setUserData(context,
                                "TgtDatatime", String.valueOf(getUTCCurrentSeconds()),
                                accountName);
                    }
                    stinfo = UserAuthHelper.setSTInfo(true, strArray[0], strArray[1]);
                }
            }
        }
        return stinfo;
    }

    /**
     * Current time in whole seconds since the epoch. Every stored TgtDatatime and authtokenTime,
     * and every validity check, uses this unit.
     */
    private static long getUTCCurrentSeconds() {
        Time now = new Time();
        now.setToNow();
        return now.toMillis(false) / 1000;
    }

    /**
     * Returns null without a server call when token or account is null. A returned profile also
     * updates the cache: the user id keyed by the token and the location keyed by the profile's
     * user name, each only when present.
     */
    public static UserInfo getUserInfoByToken(Context context, String token,
                                              String account) {
        UserInfo userInfo = null;
        if (token != null && account != null) {
            userInfo = LenovoIdServerApi.getUserInfoByToken(context, token, account);
            if (userInfo != null) {
                String userId = userInfo.getUserId();
                if (userId != null) {
                    DataCache.getInstance().setUserId(context, token, userId);
                }
                String location = userInfo.getLocation();
                if (location != null) {
                    DataCache.getInstance().setLocation(context, userInfo.getUserName(), location);
                }
            }
        }
        return userInfo;
    }

    public static int getVerifyInfo(Context context, String userName,
                                    String phone) {
        // Pass-through; the int status comes straight from the server API, as does the string from
        // getverificationstatus below.
        return LenovoIdServerApi.getVerifyInfo(context, userName, phone);
    }

    public static String getverificationstatus(Context context, String userName) {
        return LenovoIdServerApi.getverificationstatus(context, userName);
    }

    /**
     * 处理向服务器请求st的时候所有需要的参数
     */
    public static String handleGetStRequest(Context context, String mst,
                                            String accountName, String authTokenLabel, String packageName,
                                            String sha1) {
        // A null packageName means the calling app itself. A package that cannot be looked up, or
        // any other failure during the lookup, ends the request with USS-C1000 before any network
        // call.
        if (packageName == null)
            packageName = context.getPackageName();

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return "USS-C1000";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "USS-C1000";
        }

        // When no hash is given, it is computed from the package's first signing certificate. The
        // app's visible label stands in for a missing authTokenLabel. Both are sent to the server
        // together with the cached TGT.
        if (sha1 == null && packageInfo != null)
            sha1 = Utility
                    .getPublicKey(packageInfo.signatures[0].toByteArray());

        if (authTokenLabel == null && packageInfo != null) {
            authTokenLabel = packageInfo.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
        }

        // The TGT is read from the cache at this point, so a renewal the caller has just finished
        // is already used.
        String tgtData = DataCache.getInstance().getUserData(context,
                "TgtData", accountName);
        String strgtst = LenovoIdServerApi.getStCredentialByServer(context, mst, accountName, tgtData, packageName, sha1,
                authTokenLabel);

        // A USS-0120 reply logs the account out with no toast and no finish callback, unless a
        // logout is already running. Every error string, this one included, is still returned to
        // the caller.
        if (strgtst.substring(0, 3).equalsIgnoreCase("USS")) {
            if (strgtst.equalsIgnoreCase("USS-0120") && !isLogoutting) {
                LogUtil.d(TAG, "handleGetStRequest USS-0120 logout");
                logout(context, accountName, false);
            }
        }
        return strgtst;
    }

    /**
     * Treats the cached TGT as usable only during the first half of its TTL, so renewal happens
     * well before expiry: valid when stored time <= now < time + ttl/2. Example: time 1000 and ttl
     * 3600 give a cut-off of 2800. A missing or non-numeric time or TTL makes Long.valueOf throw
     * NumberFormatException, which is caught and leaves the result false.
     */
    private static boolean isTgtValid(Context context, String account) {
        boolean tgtIsValid = false;
        String oldTgtData = DataCache.getInstance().getUserData(context,
                "TgtData", account);
        LogUtil.i(TAG, "isTgtValid()");
        try {
            if (oldTgtData != null) {
                String tgttime = DataCache.getInstance().getUserData(context,
                        "TgtDatatime", account);
                String tgtttl = DataCache.getInstance().getUserData(context,
                        "TgtDatattl", account);
                long tgtTime = Long.valueOf(tgttime);
                long tgtTtl = Long.valueOf(tgtttl);
                long ttlLine = tgtTime + tgtTtl / 2;
                long curTime = getUTCCurrentSeconds();
                if (curTime < tgtTime) {
                    tgtIsValid = false;
                    LogUtil.d(TAG, "system changed, tgt invalid");
                } else if (curTime < ttlLine) {
                    LogUtil.i(TAG, "oldtgt is valid, use it");
                    tgtIsValid = true;
                }
            }
        } catch (NumberFormatException e) {
        }
        return tgtIsValid;
    }

    /**
     * 通过用户名和密码验证LenovoID帐号信息
     */
    public static synchronized LoginResultInfo loginUser(Context context,
                                                         String userName, String password, int signinType, boolean isNewUser, boolean isReg, String domain) {
        // Runs password logins one at a time on the class lock, and always passes autoReg as true,
        // so a successful login is registered as an account.
        LoginResultInfo info = null;
        info = NormalSingleUserAuthHelper.refreshTgt(context, userName, password,
                signinType, true, isReg, domain);
        return info;
    }

    /**
     * 帐号注销
     */
    public static synchronized int logout(Context context, String username, boolean isShowToast) {
        // The order matters. The flag is raised first so that concurrent ticket requests fail
        // fast. The TGT is read before removeLenovoAccount wipes the cache, because the server
        // logout below still needs it.
        isLogoutting = true;
        String tgtData = DataCache.getInstance().getUserData(context,
                "TgtData", username);
        // For the account-owning APK, the TGT is also dropped from the per-account table, and the
        // boot registration system setting is reset to 0. A failed settings write is ignored.
        if (Utility.isCalledByAPK(context)) {
            Account accountTemp = UserAuthHelper.getAccountByName(context, username);
            if (accountTemp != null) {
                DataCache.getInstance().delValue(context,
                        "LenovoUser", "TgtData", accountTemp);
            }
            try {
                Settings.System.putInt(
                        context.getContentResolver(), "LenovoID_Boot_Registered", 0);
            } catch (Exception e) {

            }
        }
        removeLenovoAccount(context, username);

        // The user name currently stored by the active single-user API may differ from the one
        // passed in. That account is removed too, so no second signed-in name remains.
        String longName = null;
        if (Utility.isCalledByAPK(context)) {
            longName = SSOSingleUserAuth.getUserName(context);
        } else {
            longName = NormalSingleUserAuth.getUserName(context);
        }
        if (longName != null && !longName.equals(username)) {
            if (Utility.isCalledByAPK(context)) {
                Account accountTemp = UserAuthHelper.getAccountByName(context, longName);
                if (accountTemp != null) {
                    DataCache.getInstance().delValue(context,
                            "LenovoUser", "TgtData", accountTemp);
                }

            }
            removeLenovoAccount(context, longName);
        }
        LogUtil.d(TAG, " logout case 1" + context.getPackageName());
        LenovoIdServerApi.logout(context, username, tgtData);
        // The APK cancels its notification and closes the SDK screens only when isShowToast is
        // true, using a local broadcast limited to this package. Any other caller always gets a
        // status broadcast with status 1 instead.
        if (Utility.isCalledByAPK(context)) {
            if (isShowToast) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(12345678);
                Intent intent = new Intent();
                String pkgName = context.getPackageName();
                if (pkgName != null) {
                    intent.setPackage(pkgName);
                }
                intent.setAction("CLOSE_SDK_ALL_ACTIVITIES");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } else {
            LogUtil.d(TAG, " logout broadcast");
            sendStatusIntent(context, 1);
        }
        if (isShowToast) {
            UserAuthManager.getInstance().logoutFinished();
        }
        // Always returns 0, whatever the server logout did.
        return 0;
    }

    public static String newStData(Context context, String mst,
                                   String accountName, String authTokenLabel, String packageName,
                                   String sha1) {
        // Forces a new service ticket. It is the same as getStData except that the cached ticket
        // is never checked, so after the optional TGT renewal a server request is always made, and
        // the new ticket replaces the cached one.
        String haveaccounts[] = DataCache.getInstance().getAccounts(context);
        String str = null;
        if (haveaccounts == null || haveaccounts.length == 0 || isLogoutting) {
            str = "USS-C0202";
        } else {
            if (DBDataStorage.getAccounts(context) == null) {
                DataCache.getInstance().addAccount(context, accountName);
            }
            if (!isTgtValid(context, accountName) && !isRenewTgting) {
                isRenewTgting = true;
                renewTgtData(context, accountName);
            }
            str = handleGetStRequest(context, mst, accountName, authTokenLabel,
                    packageName, sha1);

            if (!Utility.isFailed(str)) {
                String[] strArray = str.split(":");
                DataCache.getInstance().setAuthToken(context, accountName, mst,
                        strArray[0], strArray[1], String.valueOf(getUTCCurrentSeconds()));
                if (strArray.length == 4) {
                    DataCache.getInstance().setUserData(context,
                            "TgtData", strArray[2], accountName);
                    DataCache.getInstance().setUserData(context,
                            "TgtDatattl", strArray[3], accountName);
                    DataCache.getInstance().setUserData(context,
                            "TgtDatatime", String.valueOf(getUTCCurrentSeconds()),
                            accountName);
                }
                str = strArray[0];
            }
        }
        return str;
    }

    public static STInfo newStDataInfo(Context context, String mst,
                                       String accountName, String authTokenLabel, String packageName,
                                       String sha1) {
        // STInfo form of newStData, wrapping errors and successes the same way as getStDataInfo
        // but never returning a cached ticket.
        String haveaccounts[] = DataCache.getInstance().getAccounts(context);
        STInfo stinfo = null;
        String str = null;
        if (haveaccounts == null || haveaccounts.length == 0 || isLogoutting) {
            str = "USS-C0202";
            stinfo = UserAuthHelper.setSTInfo(false, str, null);
        } else {
            if (DBDataStorage.getAccounts(context) == null) {
                DataCache.getInstance().addAccount(context, accountName);
            }
            if (!isTgtValid(context, accountName) && !isRenewTgting) {
                isRenewTgting = true;
                renewTgtData(context, accountName);
            }
            str = handleGetStRequest(context, mst, accountName, authTokenLabel,
                    packageName, sha1);

            if (Utility.isFailed(str)) {
                stinfo = UserAuthHelper.setSTInfo(false, str, null);
            } else {
                String[] strArray = str.split(":");
                DataCache.getInstance().setAuthToken(context, accountName, mst,
                        strArray[0], strArray[1], String.valueOf(getUTCCurrentSeconds()));
                if (strArray.length == 4) {
                    DataCache.getInstance().setUserData(context,
                            "TgtData", strArray[2], accountName);
                    DataCache.getInstance().setUserData(context,
                            "TgtDatattl", strArray[3], accountName);
                    DataCache.getInstance().setUserData(context,
                            "TgtDatatime", String.valueOf(getUTCCurrentSeconds()),
                            accountName);
                }
                stinfo = UserAuthHelper.setSTInfo(true, strArray[0], strArray[1]);
            }
        }
        return stinfo;
    }

    /**
     * 通过用户名和密码验证用户信息
     */
    public static LoginResultInfo refreshTgt(Context context, String username,
                                             String password, int signinType, boolean autoReg,
                                             boolean isReg, String domain) {
        // Signs in with user name and password. An empty name gives USS-C0103 and an empty
        // password gives USS-C0101, both without a server call. errFlag stays true for every
        // failure and is cleared only after the login is stored.
        LoginResultInfo info = new LoginResultInfo();
        info.errFlag = true;

        if (TextUtils.isEmpty(username)) {
            info.setResultData("USS-C0103");
        } else if (TextUtils.isEmpty(password)) {
            info.setResultData("USS-C0101");
        } else {
            String result = LenovoIdServerApi.getTgtData(context, username, password, isReg);
            if (result.substring(0, 3).equalsIgnoreCase("USS")) {
                info.setResultData(result);
            } else {
                // The reply is tgt:ttl:userId with an optional fourth field holding the canonical
                // user name; without it, the typed name is used. Example: reply t:3600:42 for
                // input bob stores bob.
                String[] strAry = result.split(":");
                if (strAry[0] == null || strAry[1] == null || strAry[2] == null) {
                    info.setResultData("USS-C0200");
                    return info;
                }
                String tgtData = strAry[0];
                String tgtTtl = strAry[1];
                String userId = strAry[2];
                String userName = strAry.length > 3 ? strAry[3] : null;
                if (userName == null) {
                    userName = username;
                }
                // autoReg decides two things: whether an AccountManager account is created, with
                // domain as its authTokenType, and whether saveLoginInfo writes LoginTime.
                if (autoReg) {
                    addAccountToAccountManager(context, domain, userId,
                            userName, password, tgtData, tgtTtl);
                }
                saveLoginInfo(context, userName, tgtData, tgtTtl, userId,
                        signinType,
                        autoReg);

                info.setResultData(tgtData);
                info.setUsername(userName);
                info.errFlag = false;
                // History records the name as typed, which may differ from the canonical name
                // stored above.
                DataCache.getInstance().addHistory(context, username);
                final Context lcontext = context;
                final String luser = userName;
                // The profile and portrait refresh runs on a plain background thread, so the login
                // returns without waiting for those extra network calls; its result is discarded.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUki(lcontext, luser);
                    }
                }).start();
            }
        }
        return info;
    }

    /**
     * Refreshes the cached nickname, gender and portrait. It first gets a service ticket for a
     * fixed realm, then fetches the profile and the portrait URL with it. It returns an empty
     * string on success, the server error or USS-C0203 on failure, and USS-C0202 when no account
     * exists or a logout is running. Being synchronized, overlapping refreshes started by login
     * threads run one at a time.
     */
    public static synchronized String refreshUki(Context context, String username) {
        String result = "";
        String haveaccounts[] = DataCache.getInstance().getAccounts(context);
        if (haveaccounts == null || haveaccounts.length == 0 || isLogoutting) {
            result = "USS-C0202";
        } else {
            PreferencesHelper preference = new PreferencesHelper(context);
            STInfo stInfo = NormalSingleUserAuth.getStDataInfo(context,
                    "lenovoid_example.lenovo.com", true);
            UKIResult uki = LenovoIdServerApi.getUki(context, "lenovoid_example.lenovo.com", stInfo.getSt());
            if (uki != null && TextUtils.isEmpty(uki.getError())) {
                // Nickname and gender are kept in preferences even if the portrait step fails
                // afterwards.
                preference.put("nick_name", uki.getNickname());
                preference.put("gender", uki.getGender());

                PortraitResult portrait = LenovoIdServerApi.getPortraitUrl(context,
                        "lenovoid_example.lenovo.com", stInfo.getSt());
                // The portrait is downloaded only when the server version differs from the stored
                // one or the local file is missing. Example: stored version 3, server version 3
                // and an existing file make the method return at once.
                if (portrait != null && TextUtils.isEmpty(portrait.getError())) {
                    String version = preference.getString(
                            "protrait_version", "");
                    if (version.equalsIgnoreCase(portrait.getVersion())
                            && Utility.existPortrait(context, username)) {
                        return result;
                    }
                    String url = portrait.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Bitmap bit = Utility.getImage(url);
                        // The stored version is updated only after a successful save, so a failed
                        // download is tried again on the next refresh.
                        if (bit != null) {
                            Utility.savePortrait(context, bit, username);
                            preference.put("protrait_version",
                                    portrait.getVersion());
                        } else {
                            result = "USS-C0203";
                        }
                    }
                } else {
                    LogUtil.i(TAG, "getPortraitUrl error:" + uki.getError());
                    return portrait != null ? portrait.getError() : "USS-C0203";
                }
            } else {
                // A missing profile reply becomes USS-C0203; otherwise the server's own error
                // string is returned.
                String error = uki != null ? uki.getError() : "USS-C0203";
                LogUtil.i(TAG, "getUki error:" + error);
                return error;
            }
        }
        return result;
    }

    public static LoginResultInfo regLogin(Context context, String username,
                                           String password, String validationcode, String thirdparty_clientkey, String thirdparty_callbackuri) {
        // Registers and signs in with a single server call. It uses the same validation codes and
        // reply format as refreshTgt, with three differences: the account is always added with an
        // empty authTokenType, the sign-in type comes from the final user name, and no history
        // entry or profile refresh follows.
        LoginResultInfo info = new LoginResultInfo();
        info.errFlag = true;

        if (TextUtils.isEmpty(username)) {
            info.setResultData("USS-C0103");
        } else if (TextUtils.isEmpty(password)) {
            info.setResultData("USS-C0101");
        } else {
            String result = LenovoIdServerApi.regLogin(context, username,
                    password, validationcode, thirdparty_clientkey, thirdparty_callbackuri);

            if (Utility.isFailed(result)) {
                info.setResultData(result);
            } else {
                String[] strAry = result.split(":");
                if (strAry[0] == null || strAry[1] == null || strAry[2] == null) {
                    info.setResultData("USS-C0200");
                    return info;
                }
                String tgtData = strAry[0];
                String tgtTtl = strAry[1];
                String userId = strAry[2];
                String userName = strAry.length > 3 ? strAry[3] : null;
                if (userName == null) {
                    userName = username;
                }

                int signinType = Utility.getSigninType(userName);
                addAccountToAccountManager(context, "", userId,
                        userName, password, tgtData, tgtTtl);
                saveLoginInfo(context, userName, tgtData, tgtTtl, userId,
                        signinType, true);
                info.setResultData(tgtData);
                info.setUsername(userName);
                info.errFlag = false;
            }

        }
        return info;
    }

    public static LoginResultInfo regLoginClientByCode(Context context, String username,
                                                       String domain, String inviteId) {
        // Signs in through code-based registration. A USS reply or a set errFlag is returned
        // untouched. Otherwise the profile fetched with the new TGT supplies the real user name,
        // falling back to the given name, and a profile error turns the result into a failure
        // carrying that error.
        LoginResultInfo loginInfo = LenovoIdServerApi.regLoginClientByCode(context, username, domain, inviteId);
        if (loginInfo.getResultData().substring(0, 3).equalsIgnoreCase("USS")) {
            return loginInfo;
        }
        if (loginInfo.errFlag) {
            return loginInfo;
        }
        String tgt = loginInfo.getTgtData();
        String userId = loginInfo.getUserId();
        String ttl = loginInfo.getTtl();
        UserInfo userInfo = LenovoIdServerApi.getUserInfoByTgt(context, username, tgt);
        String error = userInfo.getError();
        if (!TextUtils.isEmpty(error)) {
            loginInfo.errFlag = true;
            loginInfo.setResultData(error);
            return loginInfo;
        }
        String realName = userInfo.getUserName();
        if (TextUtils.isEmpty(realName)) {
            realName = username;
        }
        loginInfo.setUsername(realName);
        addAccountToAccountManager(context, domain, userId,
                realName, null, tgt, ttl);
        // The sign-in type comes from the name passed in, not from the profile name used for
        // storage.
        int signinType = Utility.getSigninType(username);
        saveLoginInfo(context, realName, tgt, ttl, userId,
                signinType, true);
        // After the login is stored, a service ticket is requested with the account type as the
        // realm; its result is not used here.
        LenovoIdServerApi.getStData(context, Utility.getAccountType(context), realName);
        return loginInfo;
    }

    public static int registerAccountNew(Context context, String username,
                                         String password, String clientKey, String callbackUri, String title) {
        // Pass-through; returns the server API's int status for the registration.
        return LenovoIdServerApi.registerAccount(context, username, password, clientKey, callbackUri, title);
    }

    /**
     * Removes the account asynchronously; the callback runs later and lowers isLogoutting once
     * removal has finished. A null account does nothing, and any exception is printed and logged
     * instead of thrown.
     */
    public static void removeLenovoAccount(Context context, Account account) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            if (account != null) {
                LogUtil.i(TAG, "removeLenovoAccount:" + account.name);
                accountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {

                    @Override
                    public void run(AccountManagerFuture<Boolean> future) {
                        try {
                            LogUtil.i(TAG, " Logout AccountManagerCallback:" + String.valueOf(future.getResult()));
                            isLogoutting = false;
                        } catch (Exception e) {
                        }
                    }
                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "removeLenovoAccount : " + e.toString());
        }


    }

    /**
     * 清除该用户下的所有数据（当注销时）
     */
    public static void removeLenovoAccount(Context context, String account) {
        // Clears everything held for the named user: its cached auth tokens, its cache entry and
        // its Userid value. For the APK it then removes the matching AccountManager account,
        // matched case-insensitively, removing only the first match. The push provider's user
        // table is emptied only when a push engine is installed, and isLogoutting is lowered at
        // the end.
        DataCache.getInstance().removeAuthTokenByAccount(context, account);
        DataCache.getInstance().removeAccount(context, account);
        DataCache.getInstance().setValue(context, "Userid", account, "", null);
        if (Utility.isCalledByAPK(context)) {
            try {
                AccountManager accountManager = AccountManager.get(context);
                Account[] allAccount = accountManager.getAccountsByType(Utility.getAccountType(context));
                for (Account accountTemp : allAccount) {
                    if (accountTemp.name.equalsIgnoreCase(account)) {
                        removeLenovoAccount(context, accountTemp);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (Utility.isPushEngineInstalled(context)
                || Utility.isOldPushEngineInstalled(context)) {
            delAllValue(context, "LenovoUser");
        }
        isLogoutting = false;
    }

    /**
     * Asks the server for a new TGT for account. It returns USS-C0202 without a server call when
     * no account exists or a logout is running. A USS reply is returned as it is, after a silent
     * logout when the reply is USS-0120.
     */
    private static String renewTgtData(Context context, String account) {
        String tgtData = null;
        String alldata = null;
        String haveaccounts[] = DataCache.getInstance().getAccounts(context);
        if (haveaccounts == null || haveaccounts.length == 0 || isLogoutting) {
            tgtData = "USS-C0202";
            return tgtData;
        } else {
            alldata = LenovoIdServerApi.getNewTgtData(context, account);
            // The flag is cleared as soon as the server has answered, before the reply is
            // examined, so the next stale-TGT check may start a new renewal even if this one
            // failed.
            if (isRenewTgting) {
                isRenewTgting = false;
            }
            if (alldata.substring(0, 3).equalsIgnoreCase("USS")) {
                if (alldata.equalsIgnoreCase("USS-0120") && !isLogoutting) {
                    LogUtil.d(TAG, "renewTgtData USS-0120 logout");
                    logout(context, account, false);
                }
                return alldata;
            }
        }

        String[] strArray = alldata.split(":");
        if (strArray[0] == null || strArray[1] == null || strArray[2] == null) {
            tgtData = "USS-C0200";
            return tgtData;
        }

        // A successful reply tgt:ttl:userId replaces the stored TGT, restarts its clock at the
        // current epoch second and updates the user id; the new TGT is returned.
        tgtData = strArray[0];
        DataCache.getInstance().setUserData(context,
                "TgtData", strArray[0], account);
        DataCache.getInstance().setUserData(context,
                "TgtDatattl", strArray[1], account);
        DataCache.getInstance().setUserData(context,
                "TgtDatatime", String.valueOf(getUTCCurrentSeconds()), account);
        DataCache.getInstance().setUserData(context, "Userid",
                strArray[2], account);

        // The APK also copies the renewed values into the per-account table, with a fresh
        // LoginTime in milliseconds.
        if (Utility.isCalledByAPK(context)) {
            Account accountTemp = UserAuthHelper.getAccountByName(context, account);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "Userid",
                    strArray[2], accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "UserName",
                    account, accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "IsLogon", "1", accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "TgtData", strArray[0],
                    accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "TgtDatattl", strArray[1],
                    accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "TgtDatatime", String.valueOf(getUTCCurrentSeconds()),
                    accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "LoginTime",
                    String.valueOf(System.currentTimeMillis()), accountTemp);
        }
        return tgtData;
    }

    public static void saveLoginInfo(Context context, String userName,
                                     String tgtData, String ttl, String userId, int signinType,
                                     boolean isTime) {
        // Records a completed login for userName. It adds the name to the cached accounts and
        // writes the id, name, logged-on flag, TGT, TTL, TGT time and sign-in type, plus LoginTime
        // only when isTime is true. It also sets a system setting to 1, ignoring any failure of
        // that write.
        DataCache.getInstance().addAccount(context, userName);
        DataCache.getInstance().setUserData(context, "Userid", userId, userName);
        DataCache.getInstance().setUserData(context,
                "UserName", userName, userName);
        DataCache.getInstance().setUserData(context, "IsLogon",
                "1", userName);
        DataCache.getInstance().setUserData(context,
                "TgtData", tgtData, userName);
        DataCache.getInstance().setUserData(context,
                "TgtDatattl", ttl, userName);
        DataCache.getInstance().setUserData(context,
                "TgtDatatime", String.valueOf(getUTCCurrentSeconds()), userName);
        if (isTime) {
            DataCache.getInstance().setUserData(context,
                    "LoginTime",
                    String.valueOf(System.currentTimeMillis()), userName);
        }
        DataCache.getInstance().setUserData(context, "Signintype",
                String.valueOf(signinType), userName);
        try {
            Settings.System.putInt(context.getContentResolver(),
                    "lenovoid_has_login", 1);
        } catch (Exception e) {

        }

        // For the APK the same values are copied into the per-account table of the AccountManager
        // account with this name. That account is looked up by name, so callers add it to
        // AccountManager first, as every login path here does.
        if (Utility.isCalledByAPK(context)) {
            Account accountTemp = UserAuthHelper.getAccountByName(context, userName);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "Userid",
                    userId, accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "UserName",
                    userName, accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "IsLogon", "1", accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "TgtData", tgtData, accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "TgtDatattl", ttl, accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "TgtDatatime", String.valueOf(getUTCCurrentSeconds()),
                    accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "LoginTime",
                    String.valueOf(System.currentTimeMillis()), accountTemp);
            DataCache.getInstance().setValue(context, "LenovoUser",
                    "Signintype",
                    String.valueOf(signinType), accountTemp);
        }

        // Every login ends with a status broadcast of 2 carrying the sign-in type, and the user id
        // is passed to the analytics tracker.
        LogUtil.d(TAG, " login broadcast");
        sendStatusIntentInfo(context, signinType, 2);
        AnalyticsTracker.getInstance().setUserId(userId);
    }

    /**
     * Broadcasts the user status as a string extra. Outside the APK the intent is limited to the
     * caller's own package; from the APK it reaches every receiver of the action. Logout sends 1;
     * logins send 2 through sendStatusIntentInfo.
     */
    public static void sendStatusIntent(Context context, int type) {
        String action = "android.intent.action.user.LENOVOUSER_STATUS";
        Intent intent = new Intent(action);
        String pkgName = context.getPackageName();
        if (!Utility.isCalledByAPK(context)) {
            intent.setPackage(pkgName);
        }
        intent.putExtra("status", String.valueOf(type));
        context.sendBroadcast(intent);
    }

    /**
     * Same broadcast as sendStatusIntent, with the sign-in type added as an int extra named type.
     */
    public static void sendStatusIntentInfo(Context context, int signinType, int type) {
        String action = "android.intent.action.user.LENOVOUSER_STATUS";
        Intent intent = new Intent(action);
        String pkgName = context.getPackageName();
        if (!Utility.isCalledByAPK(context)) {
            intent.setPackage(pkgName);
        }
        intent.putExtra("status", String.valueOf(type));
        intent.putExtra("type", signinType);
        context.sendBroadcast(intent);
    }

    public static int setPasswdInfo(Context context, String userName,
                                    String oldPasswd, String passwd) {
        // Pass-through; returns the server API's int status for the password change.
        return LenovoIdServerApi.setPasswdInfo(context, userName, oldPasswd, passwd);
    }

    /**
     * Stores data on the first account of this type under the key userName, so the user name is
     * the key here, not the account. Any exception yields false.
     */
    static boolean setUserDataTOAccount(Context context, String userName,
                                        String data) {
        boolean result = false;
        try {
            Account account = getAccount(context);
            AccountManager accountManager = AccountManager.get(context);
            accountManager.setUserData(account, userName, data);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Returns false only while a token with a known ttl and start time has more than an hour left;
     * any missing value means a new token is needed. Example: start 1000 and ttl 7200 give a
     * threshold of 4600, so it returns false at 4000 and true at 5000. A start time in the future
     * still counts as fresh here.
     */
    static boolean shouldGetNewToken(String token, String ttl, String beginTime) {
        boolean isValid = true;
        if (token != null && beginTime != null && ttl != null) {
            long queTick = 3600;
            long tokenTime = Long.valueOf(beginTime);
            long tokenTtl = Long.valueOf(ttl);
            long curTime = getUTCCurrentSeconds();
            if (curTime < tokenTime + tokenTtl - queTick) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Third-party login that also binds the identity on the server. Failed replies are returned as
     * they are. A success missing the TGT, name, id or TTL becomes USS-C0200 and nothing is
     * stored. Otherwise the account is added and stored with the sign-in type derived from
     * logintype.
     */
    public static LoginResultInfo thirdSsoLogin(Context context, String thirdpartyname,
                                                String thirdpartyusername, String logintype) {
        LoginResultInfo info = LenovoIdServerApi.thirdSsoLoginAndBind(context,
                thirdpartyname, thirdpartyusername, logintype);
        if (Utility.isFailed(info.getResultData())) {
            return info;
        }
        String tgtData = info.getTgtData();
        String userName = info.getUsername();
        String userId = info.getUserId();
        String tgtTtl = info.getTtl();
        if (tgtData == null || userName == null || userId == null || tgtTtl == null) {
            info.setResultData("USS-C0200");
            return info;
        }
        int signinType = Utility.getSigninThirdType(logintype);
        addAccountToAccountManager(context, null, userId,
                userName, null, tgtData, tgtTtl);
        saveLoginInfo(context, userName, tgtData, tgtTtl, userId,
                signinType, true);
        return info;
    }

    /**
     * Same storage flow as the other overload, but the sign-in type comes from thirdAffiliateId
     * instead of a login type string.
     */
    public static LoginResultInfo thirdSsoLogin(Context context, String thirdpartyname,
                                                String launchparams, String clientKey, String thirdAffiliateId) {
        LoginResultInfo info = LenovoIdServerApi.thirdSsoLogin(context,
                thirdpartyname, launchparams, clientKey, thirdAffiliateId);
        if (Utility.isFailed(info.getResultData())) {
            return info;
        }
        String tgtData = info.getTgtData();
        String userName = info.getUsername();
        String userId = info.getUserId();
        String tgtTtl = info.getTtl();
        if (tgtData == null || userName == null || userId == null || tgtTtl == null) {
            info.setResultData("USS-C0200");
            return info;
        }

        // The sign-in type is 3 for sina, 4 for qqsns and 0 for any other affiliate id; it is
        // stored and broadcast by saveLoginInfo.
        int signinType = 0;
        String threePackageNameSina = "sina";
        String threePackageNameQQ = "qqsns";
        if (thirdAffiliateId.equals(threePackageNameSina)) {
            signinType = 3;
        } else if (thirdAffiliateId.equals(threePackageNameQQ)) {
            signinType = 4;
        }
        addAccountToAccountManager(context, null, userId,
                userName, null, tgtData, tgtTtl);
        saveLoginInfo(context, userName, tgtData, tgtTtl, userId,
                signinType, true);
        return info;
    }
}
