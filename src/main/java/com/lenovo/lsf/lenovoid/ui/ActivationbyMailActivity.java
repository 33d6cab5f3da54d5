package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.utility.ErrorTip;
import com.lenovo.lsf.lenovoid.utility.ErrorTip.IError;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * Shows the account that an activation mail was sent to; a verify-code request starts as soon as
 * the screen opens.
 */
public class ActivationbyMailActivity extends Activity implements
		ErrorTip.IError {

	private static final String TAG = "ActivationbyMailActivity";

	private TextView uNameTextview;

	private TextView confirm;

	private String uName;

	ActivationbyMailActivity$GetVerifyCodeTask getVerifyCodeTask;

	private void init() {
		Intent mIntent = getIntent();
		uName = mIntent.getStringExtra("current_account");
		// The request needs the account name from the "current_account" extra, and it starts
		// before the views are looked up.
		getVerifyCodeTask = new ActivationbyMailActivity$GetVerifyCodeTask(this, this);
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
	 * The screen closes whenever it leaves view, so returning to it never shows an old state.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

}
