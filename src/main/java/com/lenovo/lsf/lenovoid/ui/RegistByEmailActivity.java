/*
 * Runs the email sign-up screen: it collects an email account, password and image verify code,
 * checks them locally, then hands them to a RegistTask that registers and logs in on a background
 * thread. A VerifyCodeTask fetches the verify image under a fresh random key kept in
 * localVerifyCode, and registration sends that key with the typed code. Both tasks read and clear
 * this activity's fields (progressDialog, registTask, verifyCodeTask, errorMsg); a null task field
 * means that task is not running. Error display state in isErrorShowing is set by showErrorMessage
 * and cleared by the text watchers on the next edit.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.utility.AlertDialogOperate;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LocationInfo;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class RegistByEmailActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "RegistByEmailActivity";
	
	/**
	 * service term text, opens the service protocol
	 */
	private TextView register_term;
	/**
	 * clear input textView account name content btn
	 */
	Button clearAccountName;
	/**
	 * Image to open or close the password 
	 */
	private ImageView iv_regist_by_mail_visible_password;
	/**
	 * Regist by Email div
	 */
	RelativeLayout ll_register_by_email_account;
	LinearLayout ll_register_by_email_password;
	/**
	 * input region
	 */
	EditText passwordEText;
	/**
	 * Filled from the input only by checkInputAndNetwork, then used by register and by the success
	 * dialog text.
	 */
	private String name;
	String appPackageName;
	private String password;
	ProgressDialog progressDialog;
	private TextView register_by_phone;
	private ListView countriesList;
	BaseAdapter mAdapter;
	
	/**
	 * Starts false to match the masked password field; each press of the eye icon flips it.
	 */
	private boolean isPasswordVisibal = false;
	ImageView verifyImageView;
	private RelativeLayout titleLayout;
	private Button btnCommitLogin;
	/**
	 * Mail domain endings from the "emails" array resource, appended to the typed local part to
	 * build autocomplete suggestions.
	 */
	String[] mailends;
	/**
	 * Previously used accounts that contain "@"; built in setAutoCompleteTextviewAdapter and
	 * shared by the suggestion list and the focus dropdown.
	 */
	List<String> catchedUsers;
	/**
	 * Key of the verify image on screen, replaced by each VerifyCodeTask before it fetches;
	 * register sends it together with the typed code.
	 */
	String localVerifyCode;
	
	/**
	 * Country sent with the registration; stays "cn" unless a country is picked from the list,
	 * which is only reachable in oversea mode.
	 */
	String countryId = "cn";
	String countryName;
	
	TextView errorMsg;
	EditText verifyEText;
	AutoCompleteTextView nameEText;
	/**
	 * True while an error message is visible; the text watchers use it to restore the field
	 * background and hide the message on the next keystroke.
	 */
	boolean isErrorShowing = false;
	
	/**
	 * Optional value from the starting intent; when non-null, RegistTask also fetches ST data
	 * after login.
	 */
	String rid;
	
	/**
	 * Task to regist to server and login if succeed
	 */
	RegistTask registTask;
	/**
	 * country area TextView
	 */
	TextView country_area;
	/**
	 * Task to get verifyImage from server
	 */
	VerifyCodeTask verifyCodeTask;
	ArrayAdapter<String> preAdapter;
	
	
	
	/**
	 * Oversea builds show the generic sign-up title, others the email-registration title.
	 */
	@Override
	public String getCustomTitle() {
		boolean oversea = ConfigManager.isOversea(this);
		if(oversea){
			return getString(stringInternal("sign_up"));
		}
		return getString(stringInternal("string_title_regist_by_mail"));
	}

	@Override
	public void onClick(View v) {
		// Resource ids are looked up by name on each click, so every branch compares against the
		// id resolved for this activity's package.
		int id = v.getId();
		if (id == ResourceProxy.getIdentifier(this, "id", "regist_email_clearAccountName")) {
			onClearAccountClicked(v);
		} else if (id == ResourceProxy.getIdentifier(this, "id", "iv_regist_by_mail_visible_password")) {
			onShowPasswordClicked(v);
		} else if (id == ResourceProxy.getIdentifier(this, "id", "localVerifyCode")) {
			onRefreshVCClicked(v);
		} else if (id == ResourceProxy.getIdentifier(this, "id", "ll_country_area")) {
			onCountryClick(v);
		} else if (id == ResourceProxy.getIdentifier(this, "id", "commit_login")) {
			onRegistClicked(v);
		} else if (id == ResourceProxy.getIdentifier(this, "id", "register_term")) {
			onServiceProtocolClicked(v);
		} else if (id == ResourceProxy.getIdentifier(this, "id", "register_by_phone")) {
			onUsePhoneClicked(v);
		}

	}
	
	
	/**
	 * Only closes this screen; the activity that started it takes over.
	 */
	private void onUsePhoneClicked(View v) {
		
		finish();
	}

	private void onServiceProtocolClicked(View v) {
		gotoActivity(ServiceProtocolActivity.class);
	}

	/**
	 * Clears any old message first so a previous error is not left beside a new attempt.
	 */
	private void onRegistClicked(View v) {
		errorMsg.setText("");
		if (checkInputAndNetwork()) {
			AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_mail");
			register();
		}
	}

	private void onRefreshVCClicked(View v) {
		refreshVerifyImage();
	}

	/**
	 * Shows the shared country ListView inside a dialog; a second tap within one second is ignored
	 * so the dialog is not opened twice.
	 */
	public void onCountryClick(View v) {
		if(!isFastDoubleClick()){
			DialogUtil.showLenovoDialog(this, "country_select_title",
					-1, countriesList, -1, -1, true, null, false);
		}
	}
	
	private long lastClickTime;
	/**
	 * Returns true when called within 1000 ms of the last accepted click; the first call compares
	 * against 0 and so is always accepted.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// The absolute value keeps a clock moved backwards from yielding a negative delta that
		// would count as a double click.
		long delta = Math.abs(time - lastClickTime);
		// A rejected click leaves lastClickTime alone, so the one-second window is measured from
		// the last accepted click, not from each tap.
		if (delta < 1000) {

			return true;
		}
		lastClickTime = time;
		return false;
	}

	private void onClearAccountClicked(View v) {
		this.nameEText.setText("");
	}

	/**
	 * Switches between masked and plain text, then shows the icon for the opposite action: the
	 * "invisible" icon while the password is readable.
	 */
	private void onShowPasswordClicked(View v) {
		if (this.isPasswordVisibal) {
			this.passwordEText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			this.passwordEText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		this.isPasswordVisibal ^= true;
		if (this.isPasswordVisibal) {
			this.iv_regist_by_mail_visible_password.setBackgroundResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_invisible_icon"));
		} else {
			this.iv_regist_by_mail_visible_password.setBackgroundResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_visible_icon"));
		}
		// Puts the cursor back at the end of the text after the transformation change.
		this.passwordEText.setSelection(this.passwordEText.length());

	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (hasLogin()) {
			finish();
		}
		
		setContentView(layout("com_lenovo_lsf_activity_regist_by_email"));
		mailends = getResources().getStringArray(ResourceProxy.getResource(this, "array", "emails"));
		this.errorMsg = (TextView) findViewById(id("error_msg"));
		this.nameEText = (AutoCompleteTextView) findViewById(id("accountName"));
		this.passwordEText = (EditText) findViewById(id("accountPassword"));
		this.passwordEText.setTypeface(Typeface.SANS_SERIF);
		this.verifyEText =  (EditText) findViewById(id("verifyCode"));
		this.verifyImageView = (ImageView) findViewById(id("localVerifyCode"));
		this.iv_regist_by_mail_visible_password = (ImageView) findViewById(id("iv_regist_by_mail_visible_password"));
		this.clearAccountName = (Button) findViewById(id("regist_email_clearAccountName"));
		this.register_term = (TextView) findViewById(id("register_term"));
		this.country_area = (TextView) findViewById(id("country_area"));
		this.register_by_phone = (TextView) findViewById(id("register_by_phone"));
		
		// get the rid and appPackageName
		this.rid = getIntent().getStringExtra("rid");
		this.appPackageName = getIntent().getStringExtra("appPackageName");
		
		this.ll_register_by_email_account = (RelativeLayout) findViewById(id("ll_register_by_email_account"));
		this.ll_register_by_email_password = (LinearLayout) findViewById(id("ll_register_by_email_password"));
		this.btnCommitLogin = (Button) findViewById(id("commit_login"));
		titleLayout = (RelativeLayout) findViewById(id("title_layout"));
		// Must run before the oversea branch below, which attaches the click listener to the
		// country row whose list this builds.
		initCountrySelector();
		initTerm();
		// In oversea mode the phone sign-up link is hidden and the country picker row is shown and
		// made clickable; elsewhere that row never gets a listener.
		if(ConfigManager.isOversea(this)){
			//"use phone to sign up" disappear
			register_by_phone.setVisibility(View.GONE);
			
			ViewGroup group = (ViewGroup) findViewById(id("ll_country_area"));
			group.setVisibility(View.VISIBLE);
			group.setOnClickListener(this);
			
			nameEText.setHint(ResourceProxy.getIdentifier(this, "string", "login_common_et_hint_email"));
			passwordEText.setHint(ResourceProxy.getIdentifier(this, "string", "login_common_et_hint_password"));
		}
		
		// Starts loading the first verify image; the later onResume call does nothing while this
		// task is still running because of the null check in refreshVerifyImage.
		refreshVerifyImage();
		// Has to come before showTipDown, since that wraps catchedUsers, which is created here, in
		// its adapter.
		setAutoCompleteTextviewAdapter();
		showTipDown();
		setClickListner();
		initFromConfig();
	}
	
	
	/**
	 * Applies the saved color settings; each value falls back to default_color or
	 * default_button_drawable when its own setting is null, and nothing changes if no settings
	 * load.
	 */
	private void initFromConfig() {
		LenovoSetBean lenovoSetBean = LenovoSetingUtils.loadingData(this);
		if (lenovoSetBean != null) {
			if (lenovoSetBean.actionbar_color == null) {
				LenovoSetingUtils.setWindowStatusBarColor(this, lenovoSetBean.default_color);
				LenovoSetingUtils.setDIYcolor(titleLayout, lenovoSetBean.default_color);
			} else {
				LenovoSetingUtils.setWindowStatusBarColor(this, lenovoSetBean.actionbar_color);
				LenovoSetingUtils.setDIYcolor(titleLayout, lenovoSetBean.actionbar_color);
			}
			if (lenovoSetBean.text_color == null) {
				LenovoSetingUtils.setDIYtextColor(register_by_phone, lenovoSetBean.default_color);
			} else {
				LenovoSetingUtils.setDIYtextColor(register_by_phone, lenovoSetBean.text_color);
			}
			if (lenovoSetBean.select_button_drawable == null) {
				LenovoSetingUtils.setDIYBackground(btnCommitLogin, this, "drawable", lenovoSetBean.default_button_drawable);
			} else {
				LenovoSetingUtils.setDIYBackground(btnCommitLogin, this, "drawable", lenovoSetBean.select_button_drawable);
			}
		}
	}

	/**
	 * The ListView is built once and reused by every country dialog; its adapter holds the
	 * locations loaded at creation.
	 */
	private void initCountrySelector() {

		mAdapter = new LocationAdapter(RegistByEmailActivity.this,Utility.getLocations(RegistByEmailActivity.this));
		countriesList = new ListView(this);
		countriesList.setAdapter(mAdapter);
		/**
		 * OnItemClickListener for ListView contain the location item
		 */
		countriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// On a valid pick the chosen id is stored for registration and its name shown; the
				// dialog closes either way.
				LocationInfo selectedLocation = (LocationInfo) mAdapter.getItem(position); 
				if (selectedLocation != null) {
					countryId = selectedLocation.getId();
					countryName = selectedLocation.getName();
					country_area.setText(countryName);
				}
				DialogUtil.dismiss();
			}
		});
	}
	
	/**
	 * Builds the terms text as prefix plus link text: the prefix gets the light gray 0xff999999,
	 * and the span from the prefix length to one before the end gets the darker 0xff4d4d4d. For a
	 * 10-character prefix and 25 characters in total, characters 0-9 are light and 10-23 dark.
	 */
	private void initTerm() {
		String regist_read_access = getString(stringInternal("regist_read_access"));
		String lenovouser_userinfo_registerlegalt = getString(stringInternal("lenovouser_userinfo_registerlegalt"));
	
		String read_and_agree_to = regist_read_access + lenovouser_userinfo_registerlegalt;
		SpannableStringBuilder builder = new SpannableStringBuilder(read_and_agree_to);
		builder.setSpan(new ForegroundColorSpan(0xff4d4d4d), regist_read_access.length(), read_and_agree_to.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		builder.setSpan(new ForegroundColorSpan(0xff999999), 0, regist_read_access.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		register_term.setText(builder);
	}



	/**
	 * Checks in a fixed order and stops at the first failure, showing its message on the matching
	 * field: empty name, bad email format, empty password, bad password pattern, verify code, then
	 * network.
	 */
	private boolean checkInputAndNetwork() {
		// Stores the values in fields because register and the success dialog read them later
		// rather than the live input.
		this.name = this.nameEText.getText().toString();
		this.password = this.passwordEText.getText().toString();
		
		if (TextUtils.isEmpty(name)) {
			showErrorMessage(stringInternal("username_not_null"), InputType.ACCOUNT_NAME);
			return false;
		}
		if(!PatternUtil.checkEmail(name)) {
			showErrorMessage(stringInternal("lenovouser_register_error1"), InputType.ACCOUNT_NAME);
			return false;
		}
		if (TextUtils.isEmpty(password)) {
			showErrorMessage(stringInternal("password_not_null"), InputType.PASSWORD);
			return false;
		}
		if(PatternUtil.checkPassword(password) == false) {
			showErrorMessage(stringInternal("lenovouser_register_error3"), InputType.PASSWORD);
			return false;
		}
		// The code is checked only while its field is on screen; four or fewer characters, like an
		// empty one, shows the same error.
		if (this.verifyEText.isShown()) {
			String verifyCode = this.verifyEText.getText().toString();
			if (TextUtils.isEmpty(verifyCode)) {
				showErrorMessage(stringInternal("error_uss_0140"), InputType.VERIFY_CODE);
				return false;
			}
			if (verifyCode.length() <= 4) {
				showErrorMessage(stringInternal("error_uss_0140"), InputType.VERIFY_CODE);
				return false;
			}
		}
		// The network check comes last so input errors are reported even when offline.
		if (!NetworkUtil.hasNetwork(this)) {
			ErrorNet(stringInternal("string_no_net_work"));
			AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_mail_no_net");
			return false;
		}
		return true;
	}
	
	/**
	 * Reuses an existing progress dialog or creates and shows a new one, then starts a
	 * registration unless a RegistTask already exists.
	 */
	private void register() {
		if (this.progressDialog != null) {
			this.progressDialog.show();
		} else {
			progressDialog = new ProgressDialog(this);
			DialogUtil.showLoadingDialog(getBaseContext(), progressDialog,
					getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_is_registing")));
		}
		// A non-null task means a registration is running or its success dialog is still open, so
		// repeated taps send no second request.
		if (registTask == null) {
			registTask = new RegistTask(this);
			registTask.registWithEmail(name, password, localVerifyCode,
					verifyEText.getText().toString(),
					countryId, rid, appPackageName);
		}
	}
	
	/**
	 * Loads the account suggestions and installs watchers on all three inputs that clear errors
	 * and update the submit button as the user types.
	 */
	private void setAutoCompleteTextviewAdapter() {
		catchedUsers = new ArrayList<String>();
		String[] users = DataCache.getInstance().getNonLenovoAccount(this);
		if (users != null && users.length != 0) {
			for (String user : users) {
				// Only cached accounts containing "@" are offered, since this screen takes email
				// accounts.
				if (user.contains("@")) {
					catchedUsers.add(user);
				}
			}
		}
		this.nameEText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isErrorShowing) {
					ll_register_by_email_account.setBackgroundResource(ResourceProxy.getIdentifier(RegistByEmailActivity.this, "drawable", "edite_background_focus"));
					hideErrorMessage();
				}
				// The clear button shows only when name, password and verify code are all
				// non-empty.
				if(!"".equalsIgnoreCase(s.toString())&&!"".equals(passwordEText.getText().toString())&&!"".equals(verifyEText.getText().toString())){
					clearAccountName.setVisibility(View.VISIBLE);
				}else{
					clearAccountName.setVisibility(View.INVISIBLE);
				}
				setCommitButtonState(s.toString());
				String textTmp = s.toString();
				// Suggestions use only the part before "@": typing "bob@gm" gives "bob", then
				// "bob" plus each mail ending, with "bob" itself inserted first and cached
				// accounts appended.
				if (textTmp.contains("@")) {
					textTmp = textTmp.substring(0, s.toString().indexOf("@"));
				}
				ArrayList<String> adapterList = new ArrayList<String>();
				for (String end : mailends) {
					adapterList.add(textTmp + end);
				}
				adapterList.add(0, textTmp);
				if (catchedUsers.size() != 0){
					adapterList.addAll(catchedUsers);
				}
				ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
						RegistByEmailActivity.this,
						ResourceProxy.getResource(RegistByEmailActivity.this,
								"layout", "com_lenovo_lsf_autocomplete_item"),
								adapterList);
				// A new adapter is installed on every keystroke, so suggestions always follow the
				// current text.
				nameEText.setAdapter(aAdapter);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
			
		});
		this.passwordEText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isErrorShowing) {
					ll_register_by_email_password.setBackgroundResource(ResourceProxy.getIdentifier(RegistByEmailActivity.this, "drawable", "edite_background_focus"));
					hideErrorMessage();
				}
				// Passes the password text, so the button is judged on password, password and
				// verify code here; the account name is not checked in this watcher.
				setCommitButtonState(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
			
		});
		this.verifyEText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isErrorShowing) {
					verifyEText.setBackgroundResource(ResourceProxy.getIdentifier(RegistByEmailActivity.this, "drawable", "edite_background_focus"));
					hideErrorMessage();
				}
				setCommitButtonState(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
			
		});

	}

	private void setClickListner() {
		this.clearAccountName.setOnClickListener(this);
		this.iv_regist_by_mail_visible_password.setOnClickListener(this);
		this.verifyImageView.setOnClickListener(this);
		this.btnCommitLogin.setOnClickListener(this);
		this.register_term.setOnClickListener(this);
		this.register_by_phone.setOnClickListener(this);
		
	}

	/**
	 * Enables the submit button only when the given text and both the password and verify code
	 * fields are non-empty; otherwise it is disabled and its text shown in translucent black.
	 */
	final void setCommitButtonState(String s) {
		if(!"".equalsIgnoreCase(s)&&!"".equals(passwordEText.getText().toString())&&!"".equals(verifyEText.getText().toString())){
			btnCommitLogin.setEnabled(true);
			btnCommitLogin.setTextColor(Color.parseColor("#ffffff"));
		}else{
			btnCommitLogin.setEnabled(false);
			btnCommitLogin.setTextColor(Color.parseColor("#42000000"));
		}
	}

	final void hideErrorMessage() {
		errorMsg.setVisibility(View.INVISIBLE);
		isErrorShowing = false;
	}

	/**
	 * Focuses the field named by type and gives its container the error background: the verify
	 * field itself, the password row, or the account row for ACCOUNT_NAME.
	 */
	final void showErrorMessage(int resourceId, InputType type) {
		if (type == InputType.VERIFY_CODE) {
			verifyEText.requestFocus();
			verifyEText.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "edite_background_error"));
		} else if (type == InputType.PASSWORD) {
			passwordEText.requestFocus();
			ll_register_by_email_password.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "edite_background_error"));
		} else {
			nameEText.requestFocus();
			ll_register_by_email_account.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "edite_background_error"));
		}
		errorMsg.setText(resourceId);
		errorMsg.setVisibility(View.VISIBLE);
		isErrorShowing = true;
	}

	/**
	 * Tells the user a mail was sent to the registered address ("prefix:name.suffix"); pressing
	 * the button returns the task's login data as the result and closes the screen.
	 */
	final void showRegistSuccessDialog() {
		String message = getString(stringInternal("email_send_prefix")) + ":" + name + "."
				+ getString(stringInternal("email_send_suffix"));
		DialogUtil.showLenovoDialog(this, stringInternal("dialog_title_tip"), message, null, stringInternal("i_know"), -1,
				false, new AlertDialogOperate() {

					@Override
					public void cancel() { }

					@Override
					public void operate() {
						setResult(RESULT_OK, registTask.getLoginDataInfo());
						finish();
						// Cleared only here, after the result is read, so registTask stays
						// available for getLoginDataInfo until the user confirms.
						registTask = null;
					}

					@Override
					public void physicalclose() { }
				}, true);
	}

	/**
	 * When the empty account field gains focus and cached accounts exist, shows them all as a
	 * dropdown before anything is typed.
	 */
	private void showTipDown() {
		preAdapter = new ArrayAdapter<String>(RegistByEmailActivity.this,
				ResourceProxy.getResource(RegistByEmailActivity.this,
						"layout", "com_lenovo_lsf_autocomplete_item"),
				catchedUsers);
		nameEText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (hasFocus && catchedUsers.size() != 0 && TextUtils.isEmpty(nameEText.getText())) {
							nameEText.setAdapter(preAdapter);
							nameEText.showDropDown();
						}
					}
				});

	}
	

	@Override
	protected void onDestroy() {
		if (registTask != null) {
			// Passing false lets a running request finish its current step instead of interrupting
			// the thread.
			registTask.cancel(false);
			registTask = null;
		}
		super.onDestroy();
	}

	/**
	 * Each return to the screen fetches a new verify image under a new key.
	 */
	@Override
	protected void onResume() { 
		super.onResume();
		refreshVerifyImage();
	}
	
	/**
	 * When offline only an error is shown; otherwise a fetch starts unless one is already running,
	 * so at most one VerifyCodeTask exists at a time.
	 */
	public void refreshVerifyImage(){
		if (!NetworkUtil.hasNetwork(this)) {
			ErrorLocal(stringInternal("string_no_net_work"));
		} else {
			if (verifyCodeTask == null) {
				verifyCodeTask = new VerifyCodeTask(this);
				verifyCodeTask.execute();
			}
		}
		
	}

	

}
