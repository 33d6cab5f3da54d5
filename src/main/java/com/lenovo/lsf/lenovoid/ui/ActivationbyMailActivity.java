/*
 * Shows the account name passed in the "current_account" extra and, on creation, starts a
 * verify-code request for it in the background. Tapping confirm finishes the activity, and so does
 * onStop, so the screen never stays in the back stack. GetVerifyCodeTask reports a non-zero result
 * as an error tip, or as a dialog for code 180 in which every choice closes the screen.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.userauth.method.VerifyCodeTask;
import com.lenovo.lsf.lenovoid.utility.AlertDialogOperate;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorTip;
import com.lenovo.lsf.lenovoid.utility.ErrorTip.IError;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class ActivationbyMailActivity extends Activity implements
		ErrorTip.IError {

	private static final String TAG = "ActivationbyMailActivity";

	private TextView uNameTextview;

	private TextView confirm;

	private String uName;

	GetVerifyCodeTask getVerifyCodeTask;

	/**
	 * Starts the request before the views are looked up. Its onPostExecute runs on the main
	 * thread, so results are handled only after onCreate returns.
	 */
	private void init() {
		Intent mIntent = getIntent();
		uName = mIntent.getStringExtra("current_account");
		getVerifyCodeTask = new GetVerifyCodeTask(this, this);
		getVerifyCodeTask.execute(uName);
		uNameTextview = (TextView) findViewById(ResourceProxy.getResource(this,
				"id", "name_mail"));

		uNameTextview.setText(uName);
		confirm = (TextView) findViewById(ResourceProxy.getResource(this, "id",
				"ac_ok"));
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onConfirm(v);
			}
		});
		initFromConfig();
	}
	
	/**
	 * Colors the confirm text with the saved text color, or with the default color when none is
	 * set. confirm must already be assigned.
	 */
	private void initFromConfig() {
		LenovoSetBean bean = LenovoSetingUtils.loadingData(this);
		if (bean != null) {
			if (bean.text_color == null) {
				LenovoSetingUtils.setDIYtextColor(confirm, bean.default_color);
			} else {
				LenovoSetingUtils.setDIYtextColor(confirm, bean.text_color);
			}
		}
	}

	final void onConfirm(View v) {
		finish();
	}

	@Override
	public void ErrorLocal(String ErrorMsg) {
		ErrorTip.local(this, ErrorMsg);
	}

	@Override
	public void ErrorNet(String ErrorMsg) {
		ErrorTip.net(this, ErrorMsg);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getIdentifier(this, "layout",
				"activity_ac_mail"));
		init();
	}

	/**
	 * Finishes as soon as the screen is no longer visible, so returning to the app does not bring
	 * it back.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	static class GetVerifyCodeTask extends VerifyCodeTask {
		final ActivationbyMailActivity activity;

		public GetVerifyCodeTask(ActivationbyMailActivity activity, Context _context) {
			super(_context);
			this.activity = activity;
		}

		/**
		 * A result of 0 means success and shows nothing. Any other code looks up
		 * com_lenovo_lsf_error_uss_0 followed by the code; for example, 180 gives
		 * com_lenovo_lsf_error_uss_0180. If no such string exists, the generic network error is
		 * shown.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			LogUtil.i("ActivationbyMailActivity", "result:" + result);
			if (result != 0) {
				int errcode = result.intValue();
				int erres = ResourceProxy.getResource(activity.getBaseContext(),
						"string", "com_lenovo_lsf_error_uss_0" + errcode);
				if (erres <= 0) {
					activity.ErrorNet("error_net_exception");
				} else {
					// Code 180 shows a dialog instead of a tip. OK, cancel and a hardware close
					// all finish the activity.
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
			// Cleared on every outcome, so the field only ever holds a task that is still running.
			activity.getVerifyCodeTask = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
}
