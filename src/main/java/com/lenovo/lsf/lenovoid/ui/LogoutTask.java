/*
 * Logs the current account out on a background thread behind a progress dialog, then finishes
 * AccountInfoActivity whatever the result.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

class LogoutTask extends AsyncTask<Void, Void, Integer> {
	private ProgressDialog progressDialog;
	final AccountInfoActivity activity;

	LogoutTask(AccountInfoActivity paramUserCenterActivity) {
		super();
		activity = paramUserCenterActivity;
		progressDialog = null;
	}

	protected Integer doInBackground(Void[] params) {
		LogUtil.d("AccountInfoActivity", "user choosed logout");
		return Integer.valueOf(NormalSingleUserAuthHelper.logout(activity,
				activity.curAccountName, true));
	}

	protected void onPostExecute(Integer result) {
		activity.logoutTask = null;

		// A dismiss error is only logged so finish() is still reached.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			LogUtil.d("AccountInfoActivity", e.toString());
		}
		activity.finish();

	}

	@Override
	protected void onPreExecute() {
		// The dialog is created here on the UI thread and kept for onPostExecute to dismiss.
		progressDialog = new ProgressDialog(activity);
		DialogUtil.showLoadingDialog(activity.getBaseContext(),
				progressDialog,
				activity.getString(activity
						.stringInternal("lenovouser_userinfo_logouting")));
	}
}
