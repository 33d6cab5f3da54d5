/*
 * Fetches the account's user info on a background thread using the cached ticket, then applies it
 * to AccountInfoActivity: userInfo, bDeputyAccount, the activation button and the
 * secondary-account row. When the server returns USS-0120 for a non-empty ticket, the account is
 * logged out in the background. Then, on the UI thread, a message is shown, the login page is
 * opened and the activity finishes.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

class AccountInfoTask extends AsyncTask<Void, Void, UserInfo> {
	private String tgtData;
	final AccountInfoActivity activity;

	AccountInfoTask(AccountInfoActivity accountInfoActivity) {
		super();
		activity = accountInfoActivity;
		// The ticket is read once at construction on the UI thread, so a later change to
		// curAccountName does not alter it.
		tgtData = DataCache
				.getInstance()
				.getUserData(activity, "TgtData",
						activity.curAccountName);

	}

	protected UserInfo doInBackground(Void[] params) {
		UserInfo localUserInfo = LenovoIdServerApi.getUserInfoByTgt(
				AccountInfoTask.this.activity.getBaseContext(),
				AccountInfoTask.this.activity.curAccountName, tgtData);
		if (localUserInfo != null
				&& !TextUtils.isEmpty(tgtData)
				&& "USS-0120".equals(localUserInfo.getError())) {
			LogUtil.d("AccountInfoActivity", "userinfo USS-0120 logout");
			NormalSingleUserAuthHelper.logout(activity,
					activity.curAccountName, false);
		}
		return localUserInfo;
	}

	protected void onPostExecute(UserInfo localUserInfo) {
		// Cleared first so a later resume or click can start a new fetch.
		activity.accountInfoTask = null;

		if (!activity.isFinishing()) {
			// The row is made clickable again whatever the result.
			activity.deputyAccount.setClickable(true);

			if (localUserInfo != null && localUserInfo.getError() == null) {
				activity.userInfo = localUserInfo;

				if (localUserInfo.isVerified())
					activity.btn_activate.setVisibility(View.INVISIBLE);
				else
					activity.btn_activate.setVisibility(View.VISIBLE);

				activity.bDeputyAccount = true;

				if (localUserInfo.getBindAccount() != null
						&& !TextUtils.isEmpty(localUserInfo.getBindAccount()
								.getBindName())) {
					// When a secondary account is bound, curAccountName is replaced with the
					// server's user name before updateDeputyAccount derives the row's title and
					// icon from it.
					activity.curAccountName = localUserInfo
							.getUserName();
					activity.updateDeputyAccount();
					activity.deputyAccount.setHint(localUserInfo
							.getBindAccount().getBindName());
				} else {
					activity.deputyAccount.setHint(activity
							.stringInternal("deputy_unset"));
				}
			} else {
				// On any failure the activation button is hidden and bDeputyAccount is set false,
				// which lets onSetDeputyClicked retry.
				activity.btn_activate.setVisibility(View.INVISIBLE);
				activity.bDeputyAccount = false;
				activity.deputyAccount.setHint(activity
						.getString(ResourceProxy.getResource(activity,
								"string", "com_lenovo_lsf_string_getting_failure")));
				if(localUserInfo!=null && "USS-0120".equals(localUserInfo.getError()) && !TextUtils.isEmpty(tgtData)){
					Toast.makeText(AccountInfoTask.this.activity, 
							ResourceProxy.getResource(activity, "string",
									"com_lenovo_lsf_tgt_error"), 0).show();
					AccountInfoTask.this.activity.showAccountPage(AccountInfoTask.this.activity);
					activity.finish();
				}
			}
		}

	}
}
