package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;

import com.lenovo.lsf.lenovoid.userauth.method.VerifyCodeTask;
import com.lenovo.lsf.lenovoid.utility.AlertDialogOperate;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * Turns the result code of the verify-code request into a message; 0 means success and shows
 * nothing.
 */
class ActivationbyMailActivity$GetVerifyCodeTask extends VerifyCodeTask {
	final ActivationbyMailActivity activity;

	public ActivationbyMailActivity$GetVerifyCodeTask(ActivationbyMailActivity activity, Context _context) {
		super(_context);
		this.activity = activity;
	}

	@Override
	protected void onPostExecute(Integer result) {
		LogUtil.i("ActivationbyMailActivity", "result:" + result);
		if (result != 0) {
			int errcode = result.intValue();
			// The error code is turned into a resource name, e.g. 180 gives
			// "com_lenovo_lsf_error_uss_0180"; a code with no matching string falls back to the
			// generic network error.
			int erres = ResourceProxy.getResource(activity.getBaseContext(),
					"string", "com_lenovo_lsf_error_uss_0" + errcode);
			if (erres <= 0) {
				activity.ErrorNet("error_net_exception");
			} else {
				// Code 180 shows a dialog and closes the activity however the dialog is dismissed;
				// other codes show a tip and leave the activity open.
				if (errcode == 180) {
					DialogUtil.showLenovoDialog(activity, null,
							ResourceProxy.getIdentifier(activity, "string",
									"error_uss_0" + errcode), null, -1,
							ResourceProxy.getIdentifier(activity, "string",
									"lenovouser_btn_ok"),
							true, new AlertDialogOperate() {

				            	@Override
				            	public void operate() {
				            		activity.finish();
				            		
				            	}

				            	@Override
				            	public void cancel() {
				            		activity.finish();
				            		
				            	}

				            	@Override
				            	public void physicalclose() {
				            		activity.finish();
				            		
				            	}

				            }, false);
				} else {
					activity.ErrorNet("error_uss_0" + errcode);
				}
			}
		}
		// The task reference is cleared on every result, success or failure.
		activity.getVerifyCodeTask = null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
