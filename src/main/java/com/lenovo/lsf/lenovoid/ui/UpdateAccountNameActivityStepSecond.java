/*
 * Runs the second step of changing the account name, where the user types a new email or phone
 * number. The mode follows the current account: any "@" means email. Tapping next checks the input
 * and the network, then CheckIsCanUseTask asks the server about the new name. A result of 103
 * starts GetFirstSMSVerifyCodeTask, and success there opens UpdateAccountNameActivityStepThird
 * with both names. The activity and its tasks share newAccount, progressDialog and the task
 * fields; each task clears its own field when it finishes, so later taps can start a fresh
 * request.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.util.Arrays;

public class UpdateAccountNameActivityStepSecond extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "UpdateAccountNameActivityStepSecond";
	
	EditText newAccountEText;
	Button nextButton;
	private TextView curAccountTView;
	private TextView errorTView;

	/**
	 * True while the error tip is visible, so typing hides it only when something is actually
	 * shown.
	 */
	boolean isErrorShowing;
	
	private TextView curAccountTipTView;
	private TextView newAccountTipTView;
	/**
	 * Read from the "current_account" extra; it picks email or phone mode and keys the ticket
	 * lookup in GetFirstSMSVerifyCodeTask.
	 */
	String mAccountname;
	private RelativeLayout mTiteLayou;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("com_lenovo_lsf_activity_update_account_name_step1"));
		mAccountname = getIntent().getStringExtra("current_account");
		initViewElements();
	}

	private void initViewElements() {
		newAccountEText = (EditText)findViewById(id("new_account_etext"));
		nextButton = (Button)findViewById(id("next_btn"));
		nextButton.setOnClickListener(this);
		nextButton.setEnabled(false);
		
		curAccountTView = (TextView)findViewById(id("current_account"));
		curAccountTView.setText(mAccountname);
		
		errorTView = (TextView)findViewById(id("error_msg"));
		
		curAccountTipTView = (TextView) findViewById(id("cur_account_tip_tview"));
		newAccountTipTView = (TextView) findViewById(id("new_account_tip_tview"));
		
		mTiteLayou = (RelativeLayout) findViewById(id("title_layout"));
		
		if(mAccountname.contains("@")) 
		{ 
			curAccountTipTView.setText(ResourceProxy.getResource(this,"string", "com_lenovo_lsf_string_current_email"));
			newAccountTipTView.setText(ResourceProxy.getResource(this,"string", "com_lenovo_lsf_string_please_input_new_email"));
			newAccountEText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);  
			newAccountEText.setHint(ResourceProxy.getResource(this,"string", "com_lenovo_lsf_new_email_number"));
			nextButton.setText(ResourceProxy.getResource(this,"string", "com_lenovo_lsf_get_email_verifycode"));	
		} 
		else
		{ 
			curAccountTipTView.setText(ResourceProxy.getResource(this,"string", "com_lenovo_lsf_string_current_phone_number"));
			newAccountTipTView.setText(ResourceProxy.getResource(this,"string", "com_lenovo_lsf_string_please_input_new_phone_number"));
			newAccountEText.setInputType(InputType.TYPE_CLASS_PHONE);  
			newAccountEText.setHint(ResourceProxy.getResource(this,"string", "com_lenovo_lsf_new_phone_number"));
			nextButton.setText(ResourceProxy.getResource(this,"string", "com_lenovo_lsf_get_phone_verifycode"));					
		} 
		
		// 获取焦点
		newAccountEText.setFocusable(true);
		newAccountEText.setFocusableInTouchMode(true);
		newAccountEText.requestFocus();
		// The keyboard is requested after requestFocus so it opens on the new-account field.
		InputMethodManager inputManager = (InputMethodManager) newAccountEText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// 显示
		inputManager.showSoftInput(newAccountEText, 0);
		
		// Must run after the views are looked up, because it recolours mTiteLayou and restyles
		// nextButton.
		initFromConfig();
	
		newAccountEText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(isErrorShowing) {
					hideErrorTip();
				}			
				// The button is enabled only for non-empty text: white text when enabled,
				// semi-transparent black (ARGB) when disabled.
				if(!"".equalsIgnoreCase(s.toString())){
					nextButton.setEnabled(true);
					nextButton.setTextColor(Color.parseColor("#ffffff"));
				} else 
				{
					nextButton.setEnabled(false);
					nextButton.setTextColor(Color.parseColor("#42000000"));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {			
			}
		});
	}
	
	/**
	 * If loadingData returns null, nothing is changed; otherwise null actionbar_color or
	 * select_button_drawable fall back to the default colour or drawable.
	 */
	private void initFromConfig(){
		LenovoSetBean lsf=LenovoSetingUtils.loadingData(this);
		if(lsf!=null){
			if(lsf.actionbar_color==null){
				LenovoSetingUtils.setDIYcolor(mTiteLayou, lsf.default_color);
				LenovoSetingUtils.setWindowStatusBarColor(this, lsf.default_color);
			}else {
				LenovoSetingUtils.setWindowStatusBarColor(this, lsf.actionbar_color);
				LenovoSetingUtils.setDIYcolor(mTiteLayou, lsf.actionbar_color);
			}
			
			if(lsf.select_button_drawable==null){
			   LenovoSetingUtils.setDIYBackground(nextButton,this, "drawable", lsf.default_button_drawable);
			}else{
			   LenovoSetingUtils.setDIYBackground(nextButton,this, "drawable", lsf.select_button_drawable);
	        }
		}
	}
	
	
	@Override
	public String getCustomTitle() {
		return getString(stringInternal("title_update_account_name"));
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == id("next_btn")){
			// Only non-empty, well-formed input with a network connection goes on to the server
			// check.
			if(checkInputAndNetwork()) {		
				// 添加统计
				AnalyticsDataHelper.trackEvent("lenovoid_updatename", "clk_update_name");
				
				checkAccountIsRigisted();
			
				
			}
		}
	}
	
	ProgressDialog progressDialog;
	
	/**
	 * An existing dialog is shown again rather than recreated; a check task starts only when none
	 * is pending, so repeated taps during a check do not launch a second request.
	 */
	private void checkAccountIsRigisted() {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			DialogUtil.showLoadingDialog(
					getBaseContext(),
					progressDialog,
					getString(ResourceProxy.getResource(this,"string",
							"com_lenovo_lsf_string_getting_captcha_with_point")));	
		} else {
			progressDialog.show();
		}
		
		if(checkIsCanUseTask == null) {
			checkIsCanUseTask = new CheckIsCanUseTask(this);
			checkIsCanUseTask.execute();
		}
	}
	
	/**
	 * Also stores the trimmed-free text in newAccount, which getVerifyCode and gotoNext read
	 * later. Returns true only when the text is non-empty, matches the email or phone pattern for
	 * the current mode, and a network is present; each failure shows its own message.
	 */
	private boolean checkInputAndNetwork() {
		newAccount = newAccountEText.getText().toString();
		boolean returnValue = false;
		if(TextUtils.isEmpty(newAccount)) {
			showErrorTip(stringInternal("string_account_is_empty"));
		} else {
			boolean isEmail = false;
			if (mAccountname.contains("@")) {
				isEmail = true;
			}
			if(isEmail) { //如果是邮箱
				if(!PatternUtil.checkEmail(newAccount)) {
					showErrorTip(stringInternal("string_account_pattern_is_wrong"));
					return returnValue;
				}
			}
			else { //如果是手机号
				if(!PatternUtil.checkPhoneNum(newAccount)) {
					showErrorTip(stringInternal("string_account_pattern_is_wrong"));
					return returnValue;
				}
			}
			
			if(!NetworkUtil.hasNetwork(this)) {
				ErrorNet("string_no_net_work");
			} else {
				returnValue = true;
				
			}
		}
		return returnValue;
	}
	
	String newAccount;
	
	GetFirstSMSVerifyCodeTask codeTask;
	CheckIsCanUseTask checkIsCanUseTask;
	
	
	/**
	 * Passes newAccount as params[0]; the null guard keeps only one code request in flight.
	 */
	final void getVerifyCode() {
		if(codeTask == null) {
			codeTask = new GetFirstSMSVerifyCodeTask(this);
			codeTask.execute(newAccount);
		}
	}
	
	/**
	 * Forwards the new name and the current name to the third step.
	 */
	final void gotoNext() {
		Intent intent = new Intent(this, UpdateAccountNameActivityStepThird.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("newAccountname", newAccount);
		intent.putExtra("current_account",mAccountname);
		startActivity(intent);
	}
	
	/**
	 * Takes a string resource id, shows it, switches the field to the error background and raises
	 * isErrorShowing.
	 */
	final void showErrorTip(int res) {
		errorTView.setText(res);
		errorTView.setVisibility(View.VISIBLE);
		newAccountEText.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "edite_background_error"));
		isErrorShowing = true;
	}
	
	final void hideErrorTip() {
		isErrorShowing = false;
		errorTView.setVisibility(View.INVISIBLE);
		newAccountEText.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "edite_background_focus"));
	}
	
	/**
	 * Fetches the first verification code for the new account and, on success, advances to the
	 * third step.
	 */
	static class GetFirstSMSVerifyCodeTask extends SmsVerifyCodeTask {

		final UpdateAccountNameActivityStepSecond activity;
		
		GetFirstSMSVerifyCodeTask(UpdateAccountNameActivityStepSecond activity) {
			super(activity);
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the cached "TgtData" for the current
			// account is ready to pass to getVerifyCode.
			tgt = DataCache.getInstance().getUserData(activity, "TgtData", activity.mAccountname);
		}
		
		@Override
		protected void onPostExecute(Integer integer) {
			// Cleared first so a later tap can start a new request whatever the outcome.
			activity.codeTask = null;
			// A failed dismiss is only logged, and the dialog reference is dropped either way.
			try {
				activity.progressDialog.dismiss();
			}catch(Exception e) {
				LogUtil.d(TAG, e.toString());
			}
			activity.progressDialog = null;
			// Result 0 means success: newAccount is set to the value captured from params[0],
			// which getVerifyCode supplied from newAccount itself.
			if(integer == 0) {
				activity.newAccount = getAccountName();
				activity.gotoNext();	
			} else {
				activity.ErrorLocal(
						activity.getString(ResourceProxy.getResource(activity,"string",
								"com_lenovo_lsf_error_verifycode_exception")));
			}
		}
		
	}
	
	/**
	 * Asks the server whether the typed account already exists.
	 */
	static class CheckIsCanUseTask extends AsyncTask<Void, Void, Integer> {
		final UpdateAccountNameActivityStepSecond activity;

		CheckIsCanUseTask(UpdateAccountNameActivityStepSecond activity) {
			this.activity = activity;
		}
		
		private String newAccount;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The text is read here on the UI thread, since doInBackground should not touch views.
			newAccount = activity.newAccountEText.getText().toString();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return LenovoIdServerApi.isAccountExist(activity, newAccount);
		}
		
		@Override
		protected void onPostExecute(Integer integer) {
			activity.checkIsCanUseTask = null;
			// 103 goes on to the code request and leaves the dialog open;
			// GetFirstSMSVerifyCodeTask dismisses it. In other cases the dialog closes here: 0
			// means the name exists, 100 means a bad pattern, and any other value shows a generic
			// error.
			if(integer == 103) {
				activity.getVerifyCode();
			} else {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
				if(integer == 0){
					activity.showErrorTip(ResourceProxy.getResource(activity,"string",
							"com_lenovo_lsf_string_username_has_exist"));
				} else if(integer == 100){
					activity.showErrorTip(ResourceProxy.getResource(activity,"string",
							"com_lenovo_lsf_string_account_pattern_is_wrong"));
				} else {
					activity.showErrorTip(ResourceProxy.getResource(activity,"string",
							"com_lenovo_lsf_lenovouser_login_error23"));
				}	
			}
		}
		
	}
	
	/**
	 * Base task for requesting a code; subclasses set tgt before it runs.
	 */
	static class SmsVerifyCodeTask extends AsyncTask<String, Void, Integer> {

		final UpdateAccountNameActivityStepSecond activity;
		
		SmsVerifyCodeTask(UpdateAccountNameActivityStepSecond activity) {
			this.activity = activity;
		}
		
		
		private String phone;
		protected String tgt;
		@Override
		protected Integer doInBackground(String... params) {
			LogUtil.d(TAG, "获取验证码：" + Arrays.toString(params));
			phone = params[0];
			// The request uses activity.newAccount, not params[0]; the two are equal when the task
			// is started by getVerifyCode. It passes the constant 4 and the "+86" prefix as given.
			int i = LenovoIdServerApi.getVerifyCode(activity, activity.newAccount, 4, "+86", tgt);
			LogUtil.d(TAG, "验证码获取结果:" + i);
			return i;
		}
		
		/**
		 * Returns params[0] from the last run, or null before doInBackground has run.
		 */
		protected String getAccountName() {
			return phone;
		}
	}
}
