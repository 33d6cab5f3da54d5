/*
 * Gives callers one object for the login library's stored data. Each call is forwarded to a
 * database store (DBDataStorage), to the SharedPreferenceDataStorage preference files, or in a few
 * places to the system AccountManager or UserAuthHelper. Most methods are one-line delegations,
 * and the ones with logic choose where to read or write. getAccounts reads system accounts when
 * Utility reports an APK caller or SSO login, and reads the database otherwise. Values of type
 * "LenovoUser" live in UserAuthHelper user data under "LenovoUser#id", and other types go to the
 * "userdata" preference file.
 */
package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DataCache {

    /**
     * Created lazily on the first getInstance call; it is the class's only field, so the single
     * instance holds no data and only routes calls.
     */
    private static DataCache instance = null;


    /**
     * Private, so instances come only from getInstance.
     */
    private DataCache() {

    }

    /**
     * Synchronized so that two threads calling at first use cannot both see null and create
     * separate instances.
     */
    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }

        return instance;
    }

    public void clearFlag(Context context) {
        SharedPreferenceDataStorage.clearFlag(context);
    }

    public boolean getFristFlag(Context context) {
        return SharedPreferenceDataStorage.getFristFlag(context);
    }


    public String getCommenData(Context context, String key) {
        return DBDataStorage.getCommenData(context, key);
    }

    public void setCommenData(Context context, String key, String value) {
        DBDataStorage.setCommenData(context, key, value);
    }

    /**
     * save and get user location info
     * */
    public String getLocation(Context context, String userName) {
        return DBDataStorage.getLocation(context, userName);
    }

    public void setLocation(Context context, String userName, String location) {
        DBDataStorage.setLocation(context, userName, location);
    }

    /**
     * add Account as SSO Account.
     * @return if add succeed  returns true , otherwise returns false.
     */
    public boolean addAccount(Context context, String account) {
        return DBDataStorage.addAccount(context, account);
    }

    /**
     * remove Account from SSO Account
     */
    public void removeAccount(Context context, String account) {
        DBDataStorage.removeAccount(context, account);
    }

    /**
     * get all saved SSO Account.
     */
    public String[] getAccounts(Context context) {
        // Stays null when the chosen source has no accounts, so callers get null rather than an
        // empty array.
        String[] result = null;

        // When either check holds, names come from AccountManager filtered to this library's
        // account type; otherwise the database list is returned unchanged.
        if (Utility.isCalledByAPK(context) || Utility.canSsoLogin(context)) {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accountArray = accountManager.
                    getAccountsByType(Utility.getAccountType(context));
            if (accountArray != null && accountArray.length > 0) {
                int len = accountArray.length;
                result = new String[len];
                int i = 0;
                // Copies names in the order AccountManager returned them; i tracks the slot
                // because the enhanced for loop has no index.
                for (Account account : accountArray) {
                    result[i] = account.name;
                    i++;
                }
            }
        } else {
            result = DBDataStorage.getAccounts(context);
        }
        return result;
    }

    /**
     * save user history, stored in lower case.
     */
    public void addHistory(Context context, String history) {
        // A null context or an empty or null name is ignored silently instead of being stored as a
        // blank entry.
        if (context == null || TextUtils.isEmpty(history)) {
            return;
        }

        DBDataStorage.addHistory(context,
                history.toLowerCase(Locale.getDefault()));
    }

    /**
     * get the history user name.
     */
    public String[] getHistories(Context context) {
        if (context == null) {
            return null;
        }

        // Starts from the database history list; matching device accounts are appended to this
        // same list object, which is then returned as an array.
        List<String> histories = DBDataStorage.getHistories(context);
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        if (accounts != null && accounts.length > 0) {
            for (Account account : accounts) {
                String accountType = account.type;
                // Accounts of this library's own type are skipped, so only accounts of other types
                // are offered as extra names.
                if (!Utility.getAccountType(context).equals(accountType)) {
                    String accountStr = account.name;
                    if (!TextUtils.isEmpty(accountStr)) {
                        // The contains check is case-sensitive, and a name is added only when
                        // PatternUtil accepts it as an email or a phone number.
                        if (!histories.contains(accountStr)) {
                            if (PatternUtil.checkEmail(accountStr)) {
                                histories.add(accountStr);
                            } else if (PatternUtil.checkPhoneNum(accountStr)) {
                                histories.add(accountStr);
                            }
                        }
                    }
                }
            }
        }

        // The result holds the database histories first, followed by the device accounts that were
        // added.
        return histories.toArray(new String[histories.size()]);
    }

    /**
     * Uses the same filters as getHistories but returns only the device account names that are not
     * already in the database history, without the histories themselves.
     */
    public String[] getNonLenovoAccount(Context context) {
        if (context == null) {
            return null;
        }

        List<String> histories = DBDataStorage.getHistories(context);
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        List<String> allAccount = new ArrayList<String>();
        if (accounts != null && accounts.length > 0) {
            for (Account account : accounts) {
                String accountType = account.type;
                if (!Utility.getAccountType(context).equals(accountType)) {
                    String accountStr = account.name;
                    if (!TextUtils.isEmpty(accountStr)) {
                        // allAccount is also checked, so a name listed under two account types
                        // appears once; getHistories has no such check.
                        if (!histories.contains(accountStr) && !allAccount.contains(accountStr)) {
                            if (PatternUtil.checkEmail(accountStr)) {
                                allAccount.add(accountStr);
                            } else if (PatternUtil.checkPhoneNum(accountStr)) {
                                allAccount.add(accountStr);
                            }
                        }
                    }
                }
            }
        }

        return allAccount.toArray(new String[allAccount.size()]);
    }
    
    public boolean hasPermission(Context context, String permission, Account account) {
        return SharedPreferenceDataStorage.hasPermission(context, permission, account);
    }
    
    public void setPermission(Context context, String permission, Account account) {
        SharedPreferenceDataStorage.setPermission(context, permission, account);
    }
    
    /**
     * For "LenovoUser" the value is read from UserAuthHelper under "LenovoUser#" plus id. Any
     * other type reads the "userdata" preference key built from type, id and account. Any
     * exception, including a null id, is caught and yields null.
     */
    public String getValue(Context context, String type, String id, Account account) {
        String value = null;
        try {
            if ("LenovoUser".equals(type)) {
                // Matches any id containing "st" anywhere. If this read returns null, control
                // falls through and reads the same key again, returning that second result without
                // splitting it.
                if ((id.indexOf("st") >= 0)) {
                    String result = UserAuthHelper.getUserData(context, type + "#" + id, account);
                    if (result != null) {
                        // Keeps only the text before the first '#': a stored "abc#123" returns
                        // "abc", and a value without '#' comes back whole.
                        return result.split("#")[0];
                    }
                }
                value = UserAuthHelper.getUserData(context, type + "#" + id, account);
            } else {
                value = SharedPreferenceDataStorage.getUserDataSid(context, type, id, account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * For "LenovoUser" the value is always written to UserAuthHelper first, and the result then
     * depends on the bookkeeping step. An st id is indexed in StNameCache, "Userid" replaces the
     * single stored user id, and any other id counts as success once setUserData returns. Other
     * types go to "userdata", and the result is that commit's outcome.
     */
    public boolean setValue(Context context, String type, String id, String value, Account account) {
        boolean succ = false;
        try {
            if ("LenovoUser".equals(type)) {
                UserAuthHelper.setUserData(context, type + "#" + id, value, account);
                if ((id.indexOf("st") >= 0)) {
                    succ = SharedPreferenceDataStorage.setStValue(context, type, id, value, account);
                } else if ("Userid".equals(id)) {
                    succ = SharedPreferenceDataStorage.setUserIdValue(context, type, id, value, account);
                } else {
                    succ = true;
                }
            } else {
                succ = SharedPreferenceDataStorage.setUserDataValue(context, type, id, value, account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ;
    }
    
    public String getUserDataSid(Context context, String userId, String keyId, Account account) {
        return SharedPreferenceDataStorage.getUserDataSid(context, userId, keyId, account);
    }
    
    /**
     * Reads first, so false is returned and nothing is touched when there is no value. For
     * "LenovoUser" the entry is overwritten with null rather than removed.
     */
    public boolean delValue(Context context, String type, String id, Account account) {
        boolean succ = false;
        try {
            String value = getValue(context, type, id, account);
            if (value != null) {
                if ("LenovoUser".equals(type)) {
                    UserAuthHelper.setUserData(context, type + "#" + id, null, account);
                    succ = true;
                } else {
                    succ = SharedPreferenceDataStorage.delUserDataSid(context, type, id, account);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return succ;
    }
    
    public boolean delAllStValue(Context context, Account account) {
        return SharedPreferenceDataStorage.delAllStValue(context);
    }


    public boolean setSsoAuthToken(Context context, String accountName, String type,
            String tokenName, String token, String password) {
        return DBDataStorage.setSsoAuthToken(context, accountName, type, tokenName, token, password);
    }
    
    public void setUserId(Context context, String userId, String lsioUserId) {
        DBDataStorage.setUserId(context, userId, lsioUserId);
    }
    
    public String getUserId(Context context, String userId) {
        return DBDataStorage.getUserId(context, userId);
    }
    
    public void removeAuthTokenByAccount(Context context, String account) {
        DBDataStorage.removeAuthTokenByAccount(context, account);
    }
    
    public boolean setAuthToken(Context context, String accountName, String type,
            String tokenName, String token, String password) {
        return DBDataStorage.setAuthToken(context, accountName, type, tokenName, token, password);
    }
    
    public String getAuthTokenByColumName(Context context, String account, String type,
            String tokenName) {
        return DBDataStorage.getAuthTokenByColumName(context, account, type, tokenName);
    }
    
    public String getSsoAuthTokenByColumName(Context context, String accountName, String type,
            String tokenName) {
        return DBDataStorage.getSsoAuthTokenByColumName(context, accountName, type, tokenName);
    }
    
    public void deleteAuthToken(Context context, String accountName, boolean isDelAll) {
        DBDataStorage.deleteAuthToken(context, accountName, isDelAll);
    }
    
    public void setAccessToken(Context context, String access_token) {
        SharedPreferenceDataStorage.setAccessToken(context, access_token);
    }
    
    public String getAccessToken(Context context) {
        return SharedPreferenceDataStorage.getAccessToken(context);
    }
    
    public void setAccessExpiresTime(Context context, Long expiresTime) {
        SharedPreferenceDataStorage.setAccessExpiresTime(context, expiresTime);
    }
    
    public Long getAccessExpiresTime(Context context) {
        return SharedPreferenceDataStorage.getAccessExpiresTime(context);
    }
    
    public void setUserData(Context context, String userNme, String type, String userData) {
        DBDataStorage.setUserData(context, userNme, type, userData);
    }
    
    /**
     * Note the parameter order (type, userNme), which is the reverse of setUserData. For APK
     * callers the account-bound "LenovoUser" value, with type used as the id, is tried first.
     */
    public String getUserData(Context context, String type, String userNme) {
        String value = null;
        if (Utility.isCalledByAPK(context)) {
            // The account is looked up by name. getValue catches failures and returns null, and a
            // null or empty value falls through to the database entry.
            value = getValue(context, "LenovoUser", type, UserAuthHelper.getAccountByName(context, userNme));
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return DBDataStorage.getUserData(context, type, userNme);
    }
}
