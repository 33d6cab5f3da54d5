/*
 * Registers the email account on a background thread, then logs the new account in and keeps the
 * resulting login data for the activity to return. Success and failure are reported back through
 * the activity's fields and methods: progress text, error display, the verify image refresh and
 * the success dialog. A failed registration cancels the task itself, so failure handling lives in
 * onCancelled rather than onPostExecute.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.Locale;

class RegistTask extends BaseActivity.RegistAndLoginTaskInfo {

	final RegistByEmailActivity activity;
	
	public RegistTask(RegistByEmailActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Context context = activity.getBaseContext();
		// params[0] and params[1] are also used below as the account and password for the login
		// step.
		int registResult = LenovoIdServerApi.registerAccount(context,
								params[0], params[1], params[2], params[3], params[4]);
		// A result of 0 is treated as success; any other value becomes an error code.
		if(registResult == 0){
			// Switches the loading dialog text to the "registered, logging in" message on the UI
			// thread.
			publishProgress(true);
			int type = Utility.getSigninType(params[0]);
			LoginResultInfo activateResult = 
					NormalSingleUserAuthHelper.loginUser(
							activity.getBaseContext(), 
							params[0], params[1], 
							type, false, false, activity.rid);
			// Login data is kept only when login succeeds, yet the task still returns true below,
			// since registration itself worked.
			if(!activateResult.errFlag) {
				if(activity.rid != null){
					String userName = NormalSingleUserAuth.getUserName(activity);
					STInfo stDataInfo = NormalSingleUserAuth.getStDataInfo(activity, activity.rid, userName, null, true, activity.appPackageName,null);
					
					// If fetching ST data for rid did not produce ST info, falls back to info
					// built from the login's TGT data.
					setLoginDataInfo(true, !stDataInfo.isStinfo() ?
							UserAuthHelper.setSTInfo(true,activateResult.getTgtData(), null):stDataInfo);
				} else {
					setLoginDataInfo(true, UserAuthHelper.setSTInfo(true,activateResult.getTgtData(), null));
				}
			}
			return true;
		} else{
			// The code is prefixed with "USS-0": a result of 140 gives "USS-0140".
			setRegistError("USS-0"+registResult);
			// Cancelling here makes onCancelled run instead of onPostExecute once this method
			// returns.
			this.cancel(false);
			return false;
		}
	}

	
	@Override
	protected void onProgressUpdate(Boolean... values) {
		if (activity.progressDialog != null) {
			DialogUtil.updateLoadingDialog(activity.progressDialog, activity
					.getString(ResourceProxy
							.getResource(
									activity,
									"string",
									"com_lenovo_lsf_string_regist_sucess_and_login")));

		}
	}


	@Override
	protected void onCancelled() {
		LogUtil.d("regist cancelled");
		// If dismissing fails, the task state is cleared and handling stops without showing the
		// error or refreshing the image.
		try {
			activity.progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			LogUtil.d("RegistByEmailActivity", e.toString());
			activity.progressDialog = null;
			activity.registTask = null;
			return;
		} catch (AndroidRuntimeException e){
			LogUtil.d("RegistByEmailActivity", e.toString());
			activity.progressDialog = null;
			activity.registTask = null;
			return;
		}
		activity.progressDialog = null;
		activity.registTask = null;

		if (!TextUtils.isEmpty(getError())) {
			// Turns the error into a string resource name: "USS-0140" becomes
			// "com_lenovo_lsf_error_uss_0140"; an unknown name falls back to the network-exception
			// message.
			String key = getError().toLowerCase(Locale.US).replace("-","_");
			int id = ResourceProxy.getResource(activity.getBaseContext(), "string", "com_lenovo_lsf_error_" + key);
			if (id <= 0) {
				id = ResourceProxy.getResource(activity.getBaseContext(), "string", "com_lenovo_lsf_error_net_exception");
			}
			// Only this code is shown on the verify code field; every other error goes through
			// ErrorNet.
			if ("uss-0140".equalsIgnoreCase(getError())) {
				activity.showErrorMessage(id, InputType.VERIFY_CODE);
			} else {
				activity.ErrorNet(id);
			}
		}
		// After a failed attempt a new verify image is fetched under a new key.
		activity.refreshVerifyImage();
	}

	@Override
	protected void onPostExecute(Boolean logined) {
		LogUtil.d("regist finish, logined:" + logined);
		// The dialog is nulled even when dismiss throws, so register creates a fresh one next
		// time.
		try {
			activity.progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.progressDialog = null;
		}
		// On success registTask is left set for the success dialog; otherwise it is cleared so the
		// user can try again.
		if (logined) {
			AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_mail_r_s");
			activity.showRegistSuccessDialog();
		} else {
			activity.registTask = null;
		}
	}
}
