/*
 * Gets a service ticket (auth token) for a realm from the Android AccountManager and resolves the
 * user id behind it. getStDataInfo picks the path: with no listener it blocks in
 * syncGetStDataInfo, which tries the DataCache copy first and then asks AccountManager. With a
 * listener it returns at once and lets asyncGetStDataInfo issue getAuthTokenByFeatures on a worker
 * thread, whose callback parseBuddleResultInfo reports to the listener. Both paths wrap outcomes
 * with UserAuthHelper.setSTInfo and, on success, push the user id from getUserId into
 * AnalyticsTracker.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class SSOSingleUserAuth {
	private static final String TAG = "SSOSingleUserAuth";

	private SSOSingleUserAuth() {
	}
	
	/**
	 * Returns an empty STInfo at once; the caller gets the real token or error code only through
	 * listener.onFinished, called either by parseBuddleResultInfo or by the catch block below.
	 */
	private static STInfo asyncGetStDataInfo(final Context context,
			final String realmId, final boolean get_st_no_from_catche,
			final OnSTInfoListener listener, final Bundle loginOption) {
		final STInfo st = new STInfo();
		new Thread() {
			@Override
			public void run() {
				try {
					// The forced-refresh flag drops the token AccountManager holds before asking,
					// and it is also put into the options so the authenticator sees it.
					if (get_st_no_from_catche) {
						UserAuthHelper.invalidateAuthToken(context, realmId);
					}
					// loginOption is the caller's bundle and is changed in place; a null bundle
					// throws here and ends in the catch block, so the listener receives USS-C1000.
					loginOption.putString("androidPackageName",
							context.getPackageName());
					String thirdPartyName = ConfigManager.getInstance()
							.getThirdPartyAppName();
					loginOption.putString("androidApplicationName",
							thirdPartyName);
					loginOption.putString("source",
							DeviceInfoUtil.getSource(context));
					loginOption.putBoolean("get_st_no_from_catche",
							get_st_no_from_catche);
					AccountManager am = AccountManager.get(context);
					// Only an Activity can be handed to AccountManager for starting account or
					// login screens; otherwise null is passed. loginOption serves as both the
					// add-account and the auth-token options, and the null handler runs the
					// callback on the main thread.
					if (context instanceof Activity) {
						Activity activity = ((Activity) context);
						am.getAuthTokenByFeatures(
								Utility.getAccountType(context), realmId, null,
								activity, loginOption, loginOption,
								new AccountManagerCallback<Bundle>() {
									@Override
									public void run(AccountManagerFuture<Bundle> future) {
										SSOSingleUserAuth.parseBuddleResultInfo(future,
												listener, realmId, context);
									}
								}, null);
					} else {
						am.getAuthTokenByFeatures(
								Utility.getAccountType(context), realmId, null,
								null, loginOption, loginOption,
								new AccountManagerCallback<Bundle>() {
									@Override
									public void run(AccountManagerFuture<Bundle> future) {
										SSOSingleUserAuth.parseBuddleResultInfo(future,
												listener, realmId, context);
									}
								}, null);
					}
				} catch (Exception e) {
					// Covers only exceptions raised while building or issuing the request;
					// failures of the request itself arrive later in parseBuddleResultInfo.
					listener.onFinished(UserAuthHelper.setSTInfo(false, //
							"USS-C1000",//
							null));
					LogUtil.d(TAG, e.toString());
					AnalyticsDataHelper.trackEventFail(
							"lenovoid_st",
							"lenovoid_getst_sso_async_f",
							"USS-C1000" + " === " + e.toString());
				}
			}
		}.start();
		return st;
	}

	
	/**
	 * Blocks the calling thread for the "_MD5::"+realmId token of the first account and
	 * invalidates it right after reading, so each call fetches a new one; returns null when there
	 * is no account or anything throws.
	 */
	public static String getMD5AuthToken(Context context, String realmId) {
		String result = null;
		try {
		       AccountManager accountManager = AccountManager.get(context);
		        Account account = UserAuthHelper.getAccount(context, Utility.getAccountType(context));
		        if (account != null) {
		            String authtoken = null;
		           
			            authtoken = accountManager.blockingGetAuthToken(account,"_MD5::"+realmId, false);
		            accountManager.invalidateAuthToken("_MD5::"+realmId, authtoken);
		            result = authtoken;
		        }
		    
		} catch (Exception e) {
			 e.printStackTrace();
		}

		return result;
	}
	 /**
	  * Reads the cached ttl column for the first account and this realm; null when no account
	  * exists.
	  */
	 public static String getSTttl(Context context, String realmId) {
		 String result = null;
		        Account account = UserAuthHelper.getAccount(context, Utility.getAccountType(context));
		        if (account != null) {
		        	result = DataCache.getInstance().getSsoAuthTokenByColumName(context, account.name, realmId, "authtokenTtl");
		        }
		    
		        return result;			
	}

	/**
	 * A null listener selects the blocking path, so only there is the user id resolved on the
	 * calling thread, which may reach the server.
	 */
	public static STInfo getStDataInfo(Context context, String realmId,
			boolean get_st_no_from_catche, OnSTInfoListener listener,
			Bundle loginOption) {
		STInfo structST = null;
		if (listener == null) {
			structST = syncGetStDataInfo(context, realmId,
					get_st_no_from_catche);
			final String st = structST.getSt();
			// Any non-null value is set as the analytics user id, including the error codes
			// getUserId can return.
			String userId = SSOSingleUserAuth.getUserId(context, st, realmId);
			if (null != userId) {
				AnalyticsTracker.getInstance().setUserId(userId);
			}
		} else {
			structST = asyncGetStDataInfo(context, realmId,
					get_st_no_from_catche, listener, loginOption);
		}
		return structST;
	}

	/**
	 * Returns 2 when an account of the app's type exists and 1 when none does; no other value is
	 * produced.
	 */
	public static int getStatus(Context context) {
		int status = 2;
		Account account = UserAuthHelper.getAccount(context,
				Utility.getAccountType(context));
		if (account == null) {
			status = 1;
			LogUtil.d(TAG, "getStatus offline");
		}
		return status;
	}

	/**
	 * @param st
	 * @param realmId
	 * @return the user id if found, else an error code
	 */
	public static String getUserId(Context context, String st, String realmId) {
		String userId = null;
		
	
		// Lookup order: account user data (only when isCalledByAPK), then the id DataCache keeps
		// for this token, then the id cached under the account name, then a server call by token.
		// Exceptions in the first step are swallowed and fall through. Error results: USS-C0202
		// for no account in the first step, the server's error when it returns no id, USS-C0206
		// when it returns nothing.
		if(Utility.isCalledByAPK(context)){
			LogUtil.d(TAG, "getUserId  case 0");
			try{
				//get userid from accountmanager
				Account account = UserAuthHelper.getAccount(context,
						Utility.getAccountType(context));
				if (account == null) {
					return "USS-C0202";
				}
				AccountManager am = AccountManager.get(context);
				userId = am.getUserData(account, "LenovoUser#Userid");
				if (!TextUtils.isEmpty(userId)) {
					return userId;
				}
			}catch(Exception e){
			}

		}
		LogUtil.d(TAG, "getUserId  case 1");
		userId = DataCache.getInstance().getUserId(context, st);
		
		if (TextUtils.isEmpty(userId)) {
			LogUtil.d(TAG, "getUserId  case 2");

			// userName is null when there is no account, and that null is then the cache key
			// below.
			String userName = getUserName(context);
			userId = DataCache.getInstance().getValue(context, "Userid", userName,null);
			if(TextUtils.isEmpty(userId)){
				LogUtil.d(TAG, "getUserId  case 3");
				// realmId is passed as the location argument of getUserInfoByToken, which also
				// caches the id by token for the earlier lookup.
				UserInfo info = UserAuthHelper.getUserInfoByToken(context, st, realmId);
				LogUtil.d(TAG, "info == " + info);
				if (info != null) {
					userId = info.getUserId();
					if (!TextUtils.isEmpty(userId)) {
						LogUtil.d(TAG, "getUserId  case 4");			
						DataCache.getInstance().setValue(context, "Userid", userName,userId,null);
					} else {
						userId = info.getError();
					}
				} else {
					userId = "USS-C0206";
				}
			}
		}

		return userId;
	}

	public static String getUserName(Context context) {
		Account account = UserAuthHelper.getAccount(context,
				Utility.getAccountType(context));
		if (account == null) {
			return null;
		}
		return account.name;
	}

	/**
	 * Decides the outcome from the callback's bundle: a non-empty errorCode fails with
	 * errorMessage, otherwise a non-null authtoken succeeds with authtoken_ttl, otherwise
	 * USS-C1000. getResult does not wait here because the callback runs after the request is done.
	 * Failures go to ErrorManager and analytics before the listener receives the token or the
	 * error code.
	 */
	static void parseBuddleResultInfo(AccountManagerFuture<?> future,
			OnSTInfoListener listener, String realmId, Context context) {
		LogUtil.d(TAG, "[sdk parseBuddleResultInfo] ==AccountManagerCallback==");
		String error = null;
		String stNew = null;
		String errorDescription = null;
		String ttl =null;
		boolean result = false;
		try {
			Bundle bll = (Bundle) future.getResult();
			if (bll == null) {
				// A null bundle is reported the same way as an authenticator failure, USS-C0208.
				throw new AuthenticatorException();
			}
			error = bll.getString("errorCode");
			if (error != null && !"".equals(error)) {
				LogUtil.d(TAG, "[sdk parseBuddleResult] errorCode:********** "
						+ error);
				errorDescription = bll.getString("errorMessage");
			} else {
				stNew = bll.getString("authtoken");
				
				if (stNew == null) {
					error = "USS-C1000";
				} else {
					result = true;

					ttl = bll.getString("authtoken_ttl");
					final String st = stNew;
					// The user id lookup gets its own thread because this callback runs on the
					// main thread and getUserId may call the server.
					new Thread() {
						public void run() {
							try {
								String userId = SSOSingleUserAuth.getUserId(context, st,
										realmId);
								if (null != userId) {
									AnalyticsTracker.getInstance()
											.setUserId(userId);
								}
							} catch (Exception e) {
								LogUtil.d(TAG, e.toString());
							}
						}
					}.start();
				}
			}
		} catch (OperationCanceledException e) {
			error = "USS-C0001";
			LogUtil.i(TAG,
					"[sdk parseBuddleResult] android.accounts.OperationCanceledException");
			errorDescription = "OperationCanceledException";
		} catch (AuthenticatorException e) {
			error = "USS-C0208";
			LogUtil.i(TAG, "[sdk parseBuddleResult] AuthenticatorException:"
					+ e.getMessage());
			errorDescription = "AuthenticatorException";
		} catch (IOException e) {
			error = "USS-C1000";
			LogUtil.d(TAG,
					"[sdk parseBuddleResult] IOException:" + e.getMessage());
		}

		if (!result) {
			ErrorManager.getInstance().addError(error, errorDescription);
			AnalyticsDataHelper.trackEventFail(
					"lenovoid_st",
					"lenovoid_getst_sso_async_f", error);
		}
		if (listener != null) {
			listener.onFinished(UserAuthHelper.setSTInfo(result, //
					result ? stNew : error, ttl));
		}
	}

	/**
	 * Returns a cached token from DataCache when it is still valid, unless a refresh is forced, in
	 * which case it deletes it and asks AccountManager. Any exception, including a timeout, ends
	 * in the generic failure at the end.
	 */
	@SuppressLint("NewApi")
	private static STInfo syncGetStDataInfo(final Context context,
			final String realmId, boolean get_st_no_from_catche) {
		// get cached authtoken first.
		try {
			Account account = UserAuthHelper.getAccount(context,
					Utility.getAccountType(context));
			if (account == null) {
				LogUtil.d(TAG, "account == null");
				AnalyticsDataHelper
						.trackEventFail(
								"lenovoid_st",
								"lenovoid_getst_sso_sync_f",
								"account == null");
				return UserAuthHelper.setSTInfo(false, null, null);
			}
			String oldst = DataCache.getInstance().getSsoAuthTokenByColumName(context, account.name, realmId, "authtoken");
			String oldsoldtime = DataCache.getInstance().getSsoAuthTokenByColumName(context, account.name, realmId, "authtokenTime");
			String oldsoldttl = DataCache.getInstance().getSsoAuthTokenByColumName(context, account.name, realmId, "authtokenTtl");
			// A forced refresh deletes the cached token so it is not offered again; otherwise
			// isTokenValid decides whether the cache alone answers.
			if(get_st_no_from_catche){
				DataCache.getInstance().deleteAuthToken(context, oldst, true);
			}else{
					if(UserAuthHelper.isTokenValid(oldst, oldsoldttl, oldsoldtime)){
						return UserAuthHelper.setSTInfo(true, oldst, oldsoldttl);
					}
			}
			Bundle loginOption = new Bundle();
			loginOption.putString("source", DeviceInfoUtil.getSource(context));
			loginOption.putString("androidPackageName",
					context.getPackageName());
			String thirdPartyName = ConfigManager.getInstance()
					.getThirdPartyAppName();
			loginOption.putString("androidApplicationName", thirdPartyName);
			loginOption.putBoolean("get_st_no_from_catche",
					get_st_no_from_catche);
			AccountManager am = AccountManager.get(context);
			Bundle out = null;

			if (context instanceof Activity) {
				Activity activity = ((Activity) context);
				// With an Activity the wait has no time limit, since AccountManager may show UI on
				// it.
				AccountManagerFuture<Bundle> accountManagerFuture = am
						.getAuthToken(account, realmId, loginOption, activity,
								null, null);
				out = accountManagerFuture.getResult();
			} else {
				AccountManagerFuture<Bundle> accountManagerFuture = null;
				// Below API 14 the overload taking a null Activity is used; from 14 on, the
				// overload with notifyAuthFailure false is used. Both wait at most 120 seconds.
				if(Build.VERSION.SDK_INT < 14){
					accountManagerFuture = am.getAuthToken(account, realmId,
						loginOption, null, null, null);
					out = accountManagerFuture.getResult(120, TimeUnit.SECONDS);
				}else{
					 accountManagerFuture = am.getAuthToken(account, realmId,
							loginOption, false, null, null);
					out = accountManagerFuture.getResult(120, TimeUnit.SECONDS);
				}

			}
			if (out == null) {
				LogUtil.d(TAG, "getAuthToken result == null");
				AnalyticsDataHelper.trackEventFail(
						"lenovoid_st",
						"lenovoid_getst_sso_sync_f",
						"getAuthToken result == null");
				return UserAuthHelper.setSTInfo(false, null, null);
			} else {
				// An intent in the result means the user must log in: it is started as a new task
				// and no token is returned, so control reaches the failure return at the end with
				// a null error code.
				Intent launch = (Intent) out.getParcelable("intent");
				if (launch != null) {
					launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					UserAuthManager.getInstance().startActivity(context, launch);
				} else {
					String st = out.getString(AccountManager.KEY_AUTHTOKEN);
					final String st2 = out
							.getString(AccountManager.KEY_ERROR_CODE);
					LogUtil.d(TAG, "syncGetStData error code === " + st2);
					String ttl = out.getString("authtoken_ttl");
					// A token starting with "USS" (any case) is an error code. A token shorter
					// than three characters throws in substring and ends in the catch block.
					if ((st != null) && 
							(!st.substring(0, 3).equalsIgnoreCase("USS"))) {
						return UserAuthHelper.setSTInfo(true, st,ttl);
					} else {
						// USS-0195 from the error code key is returned as it is, without
						// ErrorManager or analytics.
						if ("USS-0195".equalsIgnoreCase(st2)) {
							return UserAuthHelper.setSTInfo(false,
									"USS-0195", null);
						}
						String errorCode = "";
						if (st != null) {
							// Drops the first five characters, so "USS-C1000" becomes "1000"; with
							// a null token the code stays "". Analytics still gets the full token
							// text.
							errorCode = st.substring(5);
						}
						LogUtil.d(TAG, "syncGetStData errorCode === "
								+ errorCode);
						ErrorManager.getInstance().addError(errorCode, context);
						AnalyticsDataHelper.trackEventFail(
								"lenovoid_st",
								"lenovoid_getst_sso_sync_f", st);
						return UserAuthHelper.setSTInfo(false, errorCode, null);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "syncGetStData exception === " + e.toString());
			AnalyticsDataHelper.trackEventFail(
					"lenovoid_st",
					"lenovoid_getst_sso_sync_f",
					"syncGetStData exception === " + e.toString());
		}
		// Reached after an exception or after a login intent was started.
		return UserAuthHelper.setSTInfo(false, null, null);
	}
}
