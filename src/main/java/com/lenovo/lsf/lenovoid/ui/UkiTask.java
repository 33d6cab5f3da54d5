/*
 * Fetches the account's profile on a background thread using a service ticket. If the activity is
 * still alive and a nickname comes back without error, the UI thread shows it and caches it in
 * mHelper together with the current user id. onResume shows that cached nickname only when the
 * stored user id matches.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.UKIResult;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;

class UkiTask extends AsyncTask<Void, Void, UKIResult> {
	final AccountInfoActivity activity;

	UkiTask(AccountInfoActivity accountInfoActivity) {
		super();
		activity = accountInfoActivity;
	}

	@Override
	protected UKIResult doInBackground(Void... params) {

		STInfo stInfo = NormalSingleUserAuth.getStDataInfo(activity,
				"lenovoid_example.lenovo.com", true);
		return LenovoIdServerApi.getUki(activity, "lenovoid_example.lenovo.com", stInfo
				.getSt());
	}

	@Override
	protected void onPostExecute(UKIResult ukiResult) {
		activity.ukiTask = null;
		if (!activity.isFinishing() && ukiResult!=null && TextUtils.isEmpty(ukiResult.getError())
				&& !TextUtils.isEmpty(ukiResult.getNickname())) {
			activity.tv_nickname.setText(ukiResult.getNickname());

			// The user id is stored next to the nickname so onResume can tell whose nickname is
			// cached.
			String userId = NormalSingleUserAuth.getUserId(activity);
			activity.mHelper.put("Userid", userId);
			activity.mHelper.put("nick_name", ukiResult.getNickname());
		}
	}

	@Override
	protected void onPreExecute() {
	}
}
