/*
 * Signs the current account in again on a background thread, using the cached sign-in type plus
 * curAccountName, newPassword and rid from AccountInfoActivity. A loading dialog covers the call.
 * Success shows a success message; failure shows a failure message and reopens the set-password
 * dialog.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

class LoginTask extends AsyncTask<Void, Void, LoginResultInfo> {
	final AccountInfoActivity activity;

	LoginTask(AccountInfoActivity paramUserCenterActivity) {
		super();
		activity = paramUserCenterActivity;
	}

	protected LoginResultInfo doInBackground(Void[] params) {
		int accountType = Utility.getSigninTypeFromCacche(
				activity, activity.curAccountName);
		return NormalSingleUserAuthHelper.loginUser(activity,activity.curAccountName,
				activity.newPassword, accountType, true, false,
				activity.rid);
	}

	protected void onPostExecute(LoginResultInfo loginResultInfo) {
		LoadingDialogUtil.dismissLoadingDialog();
		// Cleared so login() can start another attempt later.
		activity.loginTask = null;

		if(!loginResultInfo.errFlag)
		{
			activity.ErrorLocal("string_login_success");
		}else{
			activity.ErrorLocal("string_login_failuer");
			activity.showPwd();
		}
	}

	@Override
	protected void onPreExecute() {
		LoadingDialogUtil.showLoadingDialog(activity,
				ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_modifying_password"));
	}
}
