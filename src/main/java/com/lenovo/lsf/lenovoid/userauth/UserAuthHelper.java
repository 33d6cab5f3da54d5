/*
 * Static helpers used by the SSO token code: finding the app's account in AccountManager, reading
 * and writing its user data, fetching user info by token and caching it in DataCache, invalidating
 * tokens, judging whether a cached token is still fresh, and packing results into STInfo. Every
 * lookup by type takes the first account AccountManager lists, so with several accounts the others
 * are ignored.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.IOException;

public class UserAuthHelper {

	private static final String TAG = "UserAuthHelper";

	private UserAuthHelper() {
	}

	/**
	 * Returns the first account in AccountManager's order, or null when there is none.
	 */
	public static Account getAccount(Context context, String accountType) {
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType(accountType);
		if ((accounts != null) && (accounts.length > 0)) {
			return accounts[0];
		}
		return null;
	}

	/**
	 * Matches the name exactly, case-sensitive; null when no account has it.
	 */
	public static Account getAccountByName(Context context, String name) {
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType(Utility
				.getAccountType(context));
		Log.d(TAG, "getAccountByName:accounts.length ==" + accounts.length);
		for (Account account : accounts) {
			if(account.name.equals(name)){
				return account;
			}
			
		}
		return null;
	}

	/**
	 * A null account means the first account of the app's type; any exception, such as when there
	 * is no account at all, yields null.
	 */
	public static String getUserData(Context context, String key, Account account) {
		String ret = null;
		try {
			Account account2 = account;
			if (account == null) {
				account2 = getAccount(context, Utility.getAccountType(context));
			}
			AccountManager am = AccountManager.get(context);
			ret = am.getUserData(account2, key);
		} catch (Exception e) {

		}

		return ret;
	}

	/**
	 * @param userName
	 * @return userid
	 */
	public static String getUserId(Context context, String userName) {

		// Reads only the cached "Userid" value for this user name, with none of the fallbacks of
		// SSOSingleUserAuth.getUserId.
		return DataCache.getInstance().getUserData(context,
				"Userid", userName);
	}

	/**
	 * Returns null without a network call when either argument is null. On success it caches the
	 * id under the token and the location under the user name, which later lookups by token read.
	 */
	public static UserInfo getUserInfoByToken(Context context, String authToken,
			String locationUrl) {
		if (authToken == null || locationUrl == null) {
			LogUtil.i(TAG, "authToken is null or authTokenType is null");
			return null;
		}
		UserInfo userInfo = LenovoIdServerApi.getUserInfoByToken(context,
				authToken, locationUrl);
		if (userInfo == null) {
			return userInfo;
		} else {
			String userId = userInfo.getUserId();
			if (null != userId) {
				DataCache.getInstance().setUserId(context, authToken,
						userId);
			}
			String location = userInfo.getLocation();
			if (null != location) {
				DataCache.getInstance().setLocation(context,
						userInfo.getUserName(), location);
			}
		}
		return userInfo;
	}

	/**
	 * Reads the current token without notifying of failure and invalidates it, so the next request
	 * gets a new one; all failures are silently ignored.
	 */
	public static void invalidateAuthToken(Context context, String realmId) {
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(context, Utility.getAccountType(context));
		if (account != null) {
			try {
				String setoken = null;
				setoken = accountManager.blockingGetAuthToken(account, realmId, false);
				if (setoken != null) {
					accountManager.invalidateAuthToken(
							Utility.getAccountType(context), setoken);
				}
			} catch (OperationCanceledException e) {
			} catch (AuthenticatorException e) {
			} catch (IOException e) {
		
			}
		}
	}

	/**
	 * Valid only for a non-null token with both times present and now between soldtime and
	 * soldtime+ttl-7200, all in seconds. Non-numeric strings throw NumberFormatException to the
	 * caller.
	 */
	static boolean isTokenValid(String token, String ttl,
			String soldtime) {
		boolean result = false;
		if (token != null) {
			LogUtil.i(TAG, "getStData(): cache soldtime == " + soldtime);
			LogUtil.i(TAG, "getStData(): cache soldttl == " + ttl);
			if ((soldtime != null) && (ttl != null)) {
				// treat the token as expired 2 hours before its ttl runs out.
				long mSolgTime = Long.valueOf(soldtime);
				// Example: soldtime 1000 and ttl 10000 give 3800; now 3799 is valid, 3800 is not,
				// and 999 fails as a clock set back.
				long mValidtime_st = Long.valueOf(ttl) + mSolgTime - 60 * 60
						* 2;
				Time t = new Time();
				t.setToNow();
				// Milliseconds divided by 1000 give seconds, so the cached times must be epoch
				// seconds.
				long currentTime = t.toMillis(false) / 1000;
				if (currentTime < mSolgTime) {
					LogUtil.i(TAG,
							"getStData(): system time changed, st is invalid");
					result = false;
				} else {
					if (currentTime < mValidtime_st) {
						LogUtil.i(TAG,
								"getStData(): cache stdata is valid");
						result = true;
					} else {
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * key is the token on success and the error code on failure; ttl is kept only on success.
	 */
	public static STInfo setSTInfo(boolean stinfo, String key, String ttl) {
		STInfo struct = new STInfo();
		struct.setStinfo(stinfo);
		if (stinfo) {
			struct.setSt(key);
			struct.setStTTL(ttl);
		} else {
			struct.setErrorCode(key);
		}
		return struct;
	}

	/**
	 * Returns false only when AccountManager throws; the exception is printed and not rethrown.
	 */
	public static boolean setUserData(Context context, String key, String value,
			Account account) {
		boolean ret = true;
		try {
			AccountManager am = AccountManager.get(context);
			am.setUserData(account, key, value);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}
}
