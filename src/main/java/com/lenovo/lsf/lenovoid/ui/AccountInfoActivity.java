/*
 * Shows the signed-in user's account page: account name, nickname, portrait, activation button,
 * the secondary-account row, and entries that open other screens for renaming, password change,
 * binding, activation and logout. onCreate only inflates the layout and sets the title. onResume
 * re-reads the current account name through the SSO or normal auth path and finishes if there is
 * none; otherwise it builds the views and starts AccountInfoTask, UkiTask and PortraitTask. Each
 * task is kept in a field that its onPostExecute sets back to null, so no second one starts while
 * one is pending. These tasks, plus SetPasswordTask, LoginTask and LogoutTask, read and write this
 * activity's package-visible fields directly. When a stored preference holds its marker value, a
 * set-password dialog is offered once per creation, and its success chains SetPasswordTask into
 * LoginTask.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.ui.widget.CircleImageDrawable;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.AlertDialogOperate;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorTip;
import com.lenovo.lsf.lenovoid.utility.ErrorTip.IError;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.PreferencesHelper;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class AccountInfoActivity extends Activity implements OnClickListener,IError {
	private static final String TAG = "AccountInfoActivity";
	private TextView tv_account;
	/**
	 * Package-visible so UkiTask can put the nickname it fetches here.
	 */
	TextView tv_nickname;
	private ScrollView mBackground;
	private LinearLayout mTitleLayout;
	/**
	 * Receives a circular portrait drawable from both loadCachePortrait and PortraitTask.
	 */
	ImageView account_logo;
	private ImageView deputyAccountIcon;
	private View tv_modify_account;
	private Button rl_account_setting_logout;
	/**
	 * AccountInfoTask shows it only when the fetched user info reports the account as not
	 * verified.
	 */
	Button btn_activate;
	private ImageButton back;
	/**
	 * Filled only by a successful AccountInfoTask; while it is null, tapping the secondary-account
	 * row retries the fetch instead of opening the binding screen.
	 */
	UserInfo userInfo;
	private CloseSdkReceiver closeSdkReceiver;

	/**
	 * Loaded from DataCache by setPassword just before SetPasswordTask runs, which sends it along
	 * with newPassword.
	 */
	String tgt;
	/**
	 * Realm meta-data value, read in login() before LoginTask starts and also passed to the
	 * forgot-password screen from the logout dialog.
	 */
	String rid;
	/**
	 * Each task field is non-null only while its task is pending; the task clears it in
	 * onPostExecute and onDestroy clears the fetch tasks.
	 */
	AccountInfoTask accountInfoTask;
	SetPasswordTask setPwdTask;
	private View pwdView;
	/**
	 * True while the set-password field shows plain text; flipped by the eye button wired in
	 * initPwd.
	 */
	boolean showPSW = false;
	Button bShowPw, bLogoutShowPw;

	PreferencesHelper mHelper;

	/**
	 * Chooses the activation screen by account type: a name that Utility.isEmaiName accepts goes
	 * to mail activation, any other name to phone activation, and both carry the name as
	 * current_account.
	 */
	private void active() {

		if (Utility.isEmaiName(curAccountName)) {
			Intent intent = new Intent(this, ActivationbyMailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("current_account", curAccountName);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ActivationbyPhoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("current_account", curAccountName);
			startActivity(intent);
		}
	}

	/**
	 * Reports only the first failing check as a local error, the empty account name before the
	 * missing network, and returns true only when both checks pass.
	 */
	private boolean checkFormatAndNetwork() {
		boolean pass = false;
		if (TextUtils.isEmpty(curAccountName)) {
			ErrorLocal("lenovouser_login_error7");
		} else if (!NetworkUtil.hasNetwork(this)) {
			ErrorLocal("lenovouser_register_sendfailure");
		} else {
			pass = true;
		}
		return pass;
	}

	/**
	 * Nulls the field after dismissing, so a repeated call does nothing; an exception from dismiss
	 * is only logged.
	 */
	final void dismissLogoutDlg() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			LogUtil.d(TAG, e.toString());
		}
	}

	private String getCustomTitle() {
		return getString(stringInternal("account_settings"));
	}

	/**
	 * Applies the optional theme config. The title bar and status bar take actionbar_color, or
	 * default_color when it is null; the logout button takes select_button_drawable, or
	 * default_button_drawable when it is null. With no config nothing changes.
	 */
	private void initFromConfig() {
		LenovoSetBean configBean = LenovoSetingUtils.loadingData(this);

		if (configBean != null) {
			if (configBean.actionbar_color == null) {
				LenovoSetingUtils.setDIYcolor(mTitleLayout,
						configBean.default_color);
				LenovoSetingUtils.setWindowStatusBarColor(this,
							configBean.default_color);
			} else {
				LenovoSetingUtils.setWindowStatusBarColor(this,
							configBean.actionbar_color);
				LenovoSetingUtils.setDIYcolor(mTitleLayout,
						configBean.actionbar_color);
			}
			if(configBean.select_button_drawable == null)
			{
				LenovoSetingUtils.setDIYBackground(rl_account_setting_logout, this,
						"drawable", configBean.default_button_drawable);
			}else{
				LenovoSetingUtils.setDIYBackground(rl_account_setting_logout, this,
						"drawable", configBean.select_button_drawable);
			}
		}
	}

	/**
	 * Inflates the set-password view used by showPwd and wires its show-password toggle and focus
	 * background; it must run before showPwd, whose confirm handler reads edPassword.
	 */
	private void initPwd() {
		pwdView = View.inflate(this,
				ResourceProxy.getResource(this, "layout",
						"com_lenovo_lsf_pwd_item"), null);
		bShowPw = (Button) pwdView.findViewById(ResourceProxy.getIdentifier(
				this, "id", "pw_showPW"));
		edPassword = (EditText) pwdView
				.findViewById(ResourceProxy.getIdentifier(
						this, "id", "pw_password_edit"));
		passwordLayout = (RelativeLayout) pwdView.findViewById(ResourceProxy
				.getIdentifier(this, "id", "pw_relative"));

		edPassword.setTypeface(Typeface.SANS_SERIF);
		bShowPw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When plain text is shown, the field returns to a masked password type with the
				// visible icon; otherwise it switches to the visible-password variation. Either
				// way the cursor is then moved after the last character.
				boolean selected = showPSW;
				if (selected) {
					edPassword
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					bShowPw
							.setBackgroundResource(ResourceProxy
									.getIdentifier(
											AccountInfoActivity.this,
											"drawable",
											"password_visible_icon"));
					showPSW = false;
				} else {
					edPassword
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					bShowPw
							.setBackgroundResource(ResourceProxy
									.getIdentifier(
											AccountInfoActivity.this,
											"drawable",
											"password_invisible_icon"));
					showPSW = true;
				}
				edPassword.setSelection(edPassword.getText().length());
			}

		});
		// The field's container takes the focus background while the field has focus and the
		// normal one otherwise.
		edPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					passwordLayout
							.setBackgroundResource(ResourceProxy
									.getIdentifier(
											AccountInfoActivity.this,
											"drawable",
											"edite_background_focus"));
				else {
					passwordLayout.setBackgroundResource(ResourceProxy
							.getIdentifier(AccountInfoActivity.this, "drawable",
									"edite_background"));
				}

			}
		});

	}

	/**
	 * Runs on every onResume, so views are looked up and listeners rebound each time. It needs a
	 * non-null curAccountName, because updateDeputyAccount calls contains on it.
	 */
	private void initView() {
		tv_modify_account = findViewById(ResourceProxy.getIdentifier(
				this, "id", "modify_account"));
		tv_modify_account.setOnClickListener(this);
		tv_account = ((TextView) findViewById(ResourceProxy.getIdentifier(
				this, "id", "tv_account")));
		tv_account.setText(curAccountName);
		mTitleLayout = (LinearLayout) findViewById(ResourceProxy
				.getIdentifier(this, "id", "title_layout"));
		// Outside the SSO path the binding row is made INVISIBLE, which hides it but keeps its
		// space in the layout.
		if (!Utility.isCalledByAPK(this)) {
			ViewGroup otherLayout = ((ViewGroup) findViewById(ResourceProxy
					.getResource(this, "id", "rl_account_setting_other")));
			otherLayout.setVisibility(View.INVISIBLE);
		}
		((Button) (btn_activate = (Button) findViewById(ResourceProxy
				.getResource(this, "id", "btn_activate"))))
				.setOnClickListener(this);
		findViewById(
				ResourceProxy.getResource(this, "id", "deputy_account_state"))
				.setOnClickListener(this);
		// deputyAccount must exist before updateDeputyAccount sets its title on the next lines.
		deputyAccount = new SettingItem(this, id("deputy_account_state"));
		deputyAccountIcon = (ImageView) findViewById(ResourceProxy
				.getIdentifier(this, "id",
						"deputy_account_icon"));
		updateDeputyAccount();
		findViewById(
				ResourceProxy.getResource(this, "id",
						"modify_password_state"))
				.setOnClickListener(this);
		findViewById(
				ResourceProxy.getResource(this, "id",
						"rl_account_setting_other"))
				.setOnClickListener(this);
		rl_account_setting_logout = ((Button) findViewById(ResourceProxy
				.getResource(this, "id", "rl_account_setting_logout")));
		rl_account_setting_logout.setOnClickListener(this);
		mBackground = ((ScrollView) findViewById(ResourceProxy
				.getResource(this, "id", "sc_background")));

		SharedPreferences sp = getSharedPreferences("lenovoid_reg_pwd",
				Context.MODE_PRIVATE);
		String lenovoidRegPwd = sp.getString("lenovoid_reg_pwd_key", "");
		// pwdFlag is set only in onCreate and cleared here, so the dialog appears at most once per
		// activity instance even though initView runs on every resume. It also appears only while
		// the stored value matches the marker, and SetPasswordTask removes that key on success.
		if (pwdFlag
				&& "lenovoid_reg_pwd_value".equals(lenovoidRegPwd)) {
			pwdFlag = false;
			initPwd();
			showPwd();
		}

		// The QR entry is shown only on the SSO path; mHelper, which onQrCode reads, is created
		// later in onResume but before the user can tap.
		if (Utility.isCalledByAPK(this)) {
			ImageButton qr = (ImageButton) findViewById(ResourceProxy
					.getResource(AccountInfoActivity.this, "id",
							"base_title_qrcode"));
			qr.setVisibility(View.VISIBLE);
			qr.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onQrCode();
				}
			});
		}

		account_logo = (ImageView) findViewById(ResourceProxy.getResource(
				AccountInfoActivity.this, "id", "account_logo"));
		account_logo.setOnClickListener(this);
		tv_nickname = (TextView) findViewById(ResourceProxy.getResource(
				this, "id", "tv_alias"));
		// Runs last, after the title layout and logout button it styles have been found.
		initFromConfig();
	}

	/**
	 * A click within 500 ms of the last accepted click counts as a double click. Only accepted
	 * clicks move lastClickTime, so a burst of taps is rejected until 500 ms have passed since the
	 * first one. Example: with a click accepted at t=1000, a tap at 1400 is rejected (400 < 500)
	 * and a tap at 1600 is accepted.
	 */
	private boolean isFastDoubleClick() {
		long l = System.currentTimeMillis();
		boolean flag;
		if (Math.abs(l - lastClickTime) < 500L) {
			flag = true;
		} else {
			lastClickTime = l;
			flag = false;
		}
		return flag;
	}

	LoginTask loginTask;
	LogoutTask logoutTask;
	private Dialog dialog;

	String newPassword;
	String curAccountName;

	/**
	 * Starts at 0, so the first click is always accepted.
	 */
	private long lastClickTime;

	private boolean pwdFlag = false;
	/**
	 * Comes from the isuercenter intent extra; when it is true, onResume does not register the
	 * close receiver.
	 */
	private boolean isUserCenter = false;
	UkiTask ukiTask;
	PortraitTask portraitTask;
	String logoutPassowrd;
	/**
	 * Set true by a successful AccountInfoTask and false by a failed one; onSetDeputyClicked
	 * retries the fetch only while it is false.
	 */
	boolean bDeputyAccount;
	SettingItem deputyAccount;

	/**
	 * Reads the stored portrait for curAccountName on a worker thread and posts an 80 dp circular
	 * drawable to the UI thread; when no bitmap is stored, the current image stays.
	 */
	private void loadCachePortrait() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = Utility.getPortrait(
						AccountInfoActivity.this, curAccountName);
				if (bitmap != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							CircleImageDrawable portraidDrawable = new CircleImageDrawable(
									bitmap, Utility.dip2px(
											AccountInfoActivity.this, 80));
							account_logo.setImageDrawable(portraidDrawable);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Called by SetPasswordTask after success. rid has to be set before the task starts because
	 * LoginTask reads it, and an already pending login is not restarted.
	 */
	final void login() {
		rid = Utility.getLenovoMetaData("lenovoid:realm",
				AccountInfoActivity.this);
		if (loginTask == null) {
			(loginTask = new LoginTask(this)).execute(new Void[0]);
		}
	}

	private void onAccountBindClicked(View v) {
		Intent intent = new Intent(this, AccountSettingActivity.class);
		intent.setPackage("com.lenovo.lsf.user");
		startActivity(intent);
	}

	private void onChangePassWordClicked(View v) {
		Intent intent = new Intent(this, ChangePasswordFirstActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("disable_account_change", true);
		intent.putExtra("current_account", curAccountName);
		startActivity(intent);
	}

	/**
	 * Double clicks are dropped. Confirming with a network dismisses the dialog, records the
	 * logout event and starts LogoutTask unless one is pending; confirming without a network shows
	 * an error and also dismisses.
	 */
	private void onLogoutClicked(View v) {
		if (!isFastDoubleClick()) {
			DialogUtil.showLenovoDialogKeep(this,
					"myaccount_string_logout",
					stringInternal("logout_are_you_sure_logout_lenovo_account"),
					null, stringInternal("lenovouser_btn_ok"),
					stringInternal("lenovouser_btn_cancel"), true,
					new AlertDialogOperate() {
						@Override
						public void operate() {
							if (!NetworkUtil.hasNetwork(AccountInfoActivity.this)) {
								ErrorLocal("string_no_net_work");
								DialogUtil.dismiss();
							} else {
								DialogUtil.dismiss();
								AnalyticsDataHelper.trackEvent(
										"lenovoid_logout",
										"clk_logout");
								if (logoutTask == null) {
									logoutTask = new LogoutTask(
											AccountInfoActivity.this);
									logoutTask
											.execute(new Void[0]);
								}
							}

						}

						@Override
						public void cancel() {
							DialogUtil.dismiss();

						}

						@Override
						public void physicalclose() {
							DialogUtil.dismiss();
						}
					}, false, true);

		}
	}

	/**
	 * 修改名称（邮箱、手机名）
	 */
	private void onModifyAccount() {
		Intent intent = new Intent(this, UpdateAccountNameActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("current_account", curAccountName);
		startActivity(intent);
	}

	/**
	 * show_wizard defaults to true, so the wizard action is used until that preference has been
	 * stored as false.
	 */
	final void onQrCode() {
		if (mHelper.getBoolean("show_wizard", true)) {
			Intent intent = new Intent("com.lenovo.lsf.account.QRCODE_WIZARD");
			intent.setPackage("com.lenovo.lsf.user");
			startActivity(intent);
		} else {
			Intent intent = new Intent("com.lenovo.lsf.account.QRCODE");
			intent.setPackage("com.lenovo.lsf.user");
			startActivity(intent);
		}
	}

	/**
	 * With user info loaded, opens the binding screen and tells it whether a secondary account is
	 * bound and its name, which stays null when none is bound. Without user info it only restarts
	 * AccountInfoTask when the last fetch failed and none is running.
	 */
	private void onSetDeputyClicked(View v) {
		if (userInfo != null) {
			String bindAccountName = null;
			boolean isBindDeputyAccount = false;;
			if (userInfo.getBindAccount() != null
					&& !TextUtils.isEmpty(userInfo.getBindAccount()
							.getBindName())) {
				isBindDeputyAccount = true;
				bindAccountName = userInfo.getBindAccount().getBindName();
			}
			Intent intent = new Intent(this,
					SetSafemailOrBindPhoneNumActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("current_account", curAccountName);
			intent.putExtra("isBindDeputyAccount", isBindDeputyAccount);
			intent.putExtra("bindAccountName", bindAccountName);
			startActivity(intent);
		} else {
			if (!bDeputyAccount) {
				if (accountInfoTask == null) {
					(accountInfoTask = new AccountInfoTask(this))
							.execute(new Void[0]);
				}
			}
		}
	}

	/**
	 * An empty ticket is only logged and the task still starts; a pending SetPasswordTask is not
	 * restarted.
	 */
	final void setPassword() {
		tgt = DataCache.getInstance().getUserData(this,
				"TgtData", curAccountName);
		if (TextUtils.isEmpty(tgt)) {
			LogUtil.d(TAG, "tgt == null");
		}
		if (setPwdTask == null) {
			setPwdTask = new SetPasswordTask(this);
			setPwdTask.execute(new Void[0]);
		}
	}

	/**
	 * 打开个人信息页面
	 */
	private void onUki() {
		Intent intent = new Intent(this, MyselfInformationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("current_account", curAccountName);
		startActivity(intent);
	}

	private void onVBCenterClicked(View v) {
		Intent intent = new Intent("com.lenovo.lsf.account.VB_CENTER");
		intent.setPackage("com.lenovo.lsf.user");
		intent.putExtra("current_account", curAccountName);
		startActivity(intent);
	}

	private void setUpTitle() {
		TextView customTitle = ((TextView) findViewById(id("custom_title")));
		customTitle.setText(getCustomTitle());
	}

	/**
	 * AccountInfoTask uses this to open the login screen; an exception from starting it is only
	 * printed.
	 */
	final void showAccountPage(Context context) {
		try {
			Intent intent = new Intent();
			intent.setClass(context, PsLoginActivity.class);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void showErrorMessage(int resId, boolean isErrorCode) {
		ErrorLocal(resId);
	}

	EditText edPassword, edLogoutPassword;
	RelativeLayout passwordLayout, passwordLogoutLayout;

	/**
	 * Called from onRestart; a status of 1 from the SSO or normal auth path closes the page.
	 */
	protected void checkLogin() {
		int result;
		if (Utility.isCalledByAPK(this)) {
			result = SSOSingleUserAuth.getStatus(this);
		} else {
			result = NormalSingleUserAuth.getStatus(this);
		}

		if (result == 1) {
			LogUtil.d(TAG, "not login, close the activity");

			finish();
		}
	}

	/**
	 * These helpers resolve resource ids by type and name through ResourceProxy.
	 */
	protected int drawable(String resName) {
		return ResourceProxy.getResource(this, "drawable", resName);
	}

	protected int id(String resName) {
		return ResourceProxy.getResource(this, "id", resName);
	}

	protected int layout(String resName) {
		return ResourceProxy.getResource(this, "layout", resName);
	}

	public void onActive(View view) {
		if (checkFormatAndNetwork()) {
			active();
		}
	}

	/**
	 * Falls back to finish() if onBackPressed throws.
	 */
	protected void onBackClicked(View view) {
		try {
			onBackPressed();
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * Dispatches by comparing the view id with ids resolved by name each time; an id that matches
	 * none of them is ignored.
	 */
	public void onClick(View view) {
		if (view.getId() == ResourceProxy.getResource(
				this, "id", "modify_account"))
			onModifyAccount();
		else if (view.getId() == ResourceProxy.getResource(
				this, "id", "modify_password_state"))
			onChangePassWordClicked(view);
		else if (view.getId() == ResourceProxy.getResource(
				this, "id", "rl_account_setting_other"))
			onAccountBindClicked(view);
		else if (view.getId() == ResourceProxy.getResource(
				this, "id", "vb_center"))
			onVBCenterClicked(view);
		else if (view.getId() == ResourceProxy.getResource(
				this, "id", "btn_activate"))
		 	onActive(view);
		else if (view.getId() == ResourceProxy.getResource(
				this, "id", "account_logo"))
			onUki();
		else if (view.getId() == ResourceProxy.getResource(
				this, "id", "deputy_account_state"))
			onSetDeputyClicked(view);
		else if (view.getId() == ResourceProxy.getResource(this, "id",
				"rl_account_setting_logout"))
			onLogoutClicked(view);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From Lollipop on, the translucent status flag is cleared so the fixed status bar colour
		// takes effect; initFromConfig may replace that colour later in onResume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor("#0f66ad"));
        }
		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isUserCenter = getIntent().getBooleanExtra("isuercenter", false);

		setContentView(layout("com_lenovo_lsf_activity_account_info"));

		setUpTitle();
		// Arms the one-time set-password check that initView performs.
		pwdFlag = true;
		Utility.asyncStartVersionUpdate(this);
		AnalyticsDataHelper.initAnalyticsTracker(this);
	}

	protected void onDestroy() {
		// Cancels the pending fetch tasks and unregisters the close receiver; any exception is
		// swallowed so super.onDestroy still runs.
		try {
			if (accountInfoTask != null) {
				accountInfoTask.cancel(true);
				accountInfoTask = null;
			}
			if (ukiTask != null) {
				ukiTask.cancel(true);
				ukiTask = null;
			}
			if (portraitTask != null) {
				portraitTask.cancel(true);
				portraitTask = null;
			}
			if (closeSdkReceiver != null) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(
						closeSdkReceiver);
			}
		} catch (Exception localException) {
		}
		super.onDestroy();
	}

	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void onRestart() {
		super.onRestart();
		checkLogin();
	}

	protected void onResume() {
		super.onResume();
		// The receiver is registered once per instance, because the field stays set, and never for
		// user-center launches; onDestroy unregisters it.
		if ((closeSdkReceiver == null) && (!isUserCenter)) {
			closeSdkReceiver = new CloseSdkReceiver(this);
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
			LocalBroadcastManager.getInstance(this).registerReceiver(
					closeSdkReceiver, localIntentFilter);
		}

		back = (ImageButton) findViewById(id("base_title_imb"));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClicked(v);
			}
		});

		// The account name is re-read on each resume, so a name changed while the page was in the
		// background is picked up.
		if (Utility.isCalledByAPK(this))
			curAccountName = SSOSingleUserAuth
					.getUserName(AccountInfoActivity.this);
		else {
			curAccountName = NormalSingleUserAuth
					.getUserName(AccountInfoActivity.this);
		}

		LogUtil.d(TAG, "onResume curAccountName = " + curAccountName);
		// With no signed-in account the page closes without building any views.
		if (curAccountName == null) {
			LogUtil.d(TAG, "curAccountName == null");
			finish();
		} else {
			initView();
			loadCachePortrait();
			// mHelper must exist before UkiTask and PortraitTask run, because both read or write
			// it.
			mHelper = new PreferencesHelper(this);
			String Userid = NormalSingleUserAuth
					.getUserId(AccountInfoActivity.this);
			String userIdCache = mHelper.getString("Userid", "");
			String nickname = mHelper.getString("nick_name", "");
			// The cached nickname is shown only when the user id stored with it by UkiTask equals
			// the current user id; otherwise the field waits for UkiTask.
			if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(Userid)) {
				if (Userid.equals(userIdCache)) {
					tv_nickname.setText(nickname);
				}
			}
			if (accountInfoTask == null) {
				(accountInfoTask = new AccountInfoTask(this)).execute(new Void[0]);
			}
			if (ukiTask == null) {
				(ukiTask = new UkiTask(this)).execute(new Void[0]);
			}
			if (portraitTask == null) {
				(portraitTask = new PortraitTask(this)).execute(new Void[0]);
			}
			// When the protrait_cache_changed preference is true, the flag is removed and the
			// stored portrait is loaded again.
			if (mHelper.getBoolean("protrait_cache_changed", false)) {
				mHelper.remove("protrait_cache_changed", false);
				loadCachePortrait();
			}
		}
	}

	/**
	 * True while the logout dialog's password field shows plain text.
	 */
	boolean showLogoutPSW;
	TextView renrendialog_ok;
	private TextView renrendialog_cancel;

	/**
	 * Builds a logout dialog that asks for the password and keeps it in the dialog field for
	 * dismissLogoutDlg. OK stays disabled while the field is empty and checks the length before
	 * starting LogoutTask; Cancel and the back key close the dialog.
	 */
	public void showLenovoDialog() {
		 dialog = new Dialog(this, ResourceProxy.getResource(this, "style", "LenovoSDKDialog"));
		 dialog.setContentView(ResourceProxy.getResource(AccountInfoActivity.this, "layout", "com_lenovo_lsf_logout_dialog"));
		 Window window = dialog.getWindow();
		 WindowManager.LayoutParams lp = window.getAttributes();
		 window.setGravity(Gravity.CENTER);
		 window.setAttributes(lp);
		 ((TextView) window.findViewById(ResourceProxy.getResource(
		 AccountInfoActivity.this, "id", "account_text")))
		 .setText(curAccountName);
		 bLogoutShowPw = (Button) window.findViewById(ResourceProxy
		 .getIdentifier(this, "id", "pw_showPW"));
		 bLogoutShowPw.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View view) {
		 // Same toggle as in initPwd, applied to the logout password field and its own flag.
		 boolean isShow = showLogoutPSW;
		 if (isShow) {
		 edLogoutPassword
		 .setInputType(InputType.TYPE_CLASS_TEXT
		 | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		 bLogoutShowPw
		 .setBackgroundResource(ResourceProxy
		 .getIdentifier(
		 AccountInfoActivity.this,
		 "drawable",
		 "password_visible_icon"));
		 showLogoutPSW = false;
		 } else {
		 edLogoutPassword
		 .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		 bLogoutShowPw
		 .setBackgroundResource(ResourceProxy
		 .getIdentifier(
		 AccountInfoActivity.this,
		 "drawable",
		 "password_invisible_icon"));
		 showLogoutPSW = true;
		 }
		 edLogoutPassword.setSelection(edLogoutPassword
		 .getText().length());
		 }
		
		 });
		 ((TextView) window.findViewById(ResourceProxy.getResource(
		 AccountInfoActivity.this, "id",
		 "account_forgot_password"))).setOnClickListener(new
		 OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 // Opens password recovery with the account, the realm and a logout flag set to true.
		 Intent intent = new Intent(AccountInfoActivity.this,
		 FindPasswordActivity.class);
		 intent.putExtra("current_account", curAccountName);
		 intent.putExtra("rid", rid);
		 intent.putExtra("logout", true);
		 startActivity(intent);
		 }
		 });
		 edLogoutPassword = (EditText) window.findViewById(ResourceProxy
		 .getIdentifier(this, "id", "pw_password_edit"));
		 passwordLogoutLayout = (RelativeLayout) window
		 .findViewById(ResourceProxy.getIdentifier(this, "id",
		 "pw_relative"));
		 edLogoutPassword.setOnFocusChangeListener(new
		 OnFocusChangeListener() {
		 public void onFocusChange(View v, boolean hasFocus) {
		 if (hasFocus)
		 passwordLogoutLayout
		 .setBackgroundResource(ResourceProxy
		 .getIdentifier(
		 AccountInfoActivity.this,
		 "drawable",
		 "edite_background_focus"));
		 else {
		 passwordLogoutLayout
		 .setBackgroundResource(ResourceProxy
		 .getIdentifier(
		 AccountInfoActivity.this,
		 "drawable",
		 "edite_background"));
		 }
		
		 }
		 });
		 // renrendialog_ok is only looked up further below, but the watcher fires only on typing
		 // after show(), by which time the field is set.
		 edLogoutPassword.addTextChangedListener(new TextWatcher() {
		 @Override
		 public void onTextChanged(CharSequence s, int start,
		 int before, int count) {
		 if (android.text.TextUtils.isEmpty(s))
		 renrendialog_ok.setEnabled(false);
		 else
		 renrendialog_ok.setEnabled(true);
		 }
		
		 @Override
		 public void beforeTextChanged(CharSequence s, int start,
		 int count, int after) {
		 passwordLogoutLayout
		 .setBackgroundResource(ResourceProxy
		 .getIdentifier(
		 AccountInfoActivity.this,
		 "drawable",
		 "edite_background_focus"));
		 }
		
		 @Override
		 public void afterTextChanged(Editable s) {
		 }
		 });
		
		 renrendialog_ok = (TextView)
		 window.findViewById(ResourceProxy.getResource(this, "id",
		 "lenovodialog_ok"));
		 renrendialog_cancel = (TextView)
		 window.findViewById(ResourceProxy.getResource(this, "id",
		 "lenovodialog_cancel"));
		 renrendialog_ok.setEnabled(false);
		 renrendialog_ok.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 // The password is checked in order: empty first, then a length outside 4..20 (for example
		 // 3 or 21 characters fails). Each failure refocuses the field and gives it the error
		 // background.
		 logoutPassowrd = edLogoutPassword.getText().toString();
		 if (logoutPassowrd.length() == 0) {
		 showErrorMessage(ResourceProxy.getIdentifier(
		 AccountInfoActivity.this, "string",
		 "lenovouser_login_error4"), false);
		 edLogoutPassword.requestFocus();
		 passwordLogoutLayout
		 .setBackgroundResource(ResourceProxy
		 .getIdentifier(
		 AccountInfoActivity.this,
		 "drawable",
		 "edite_background_error"));
		 return;
		 }
		 if ((logoutPassowrd.length() < 4)
		 || (logoutPassowrd.length() > 20)) {
		 showErrorMessage(ResourceProxy.getIdentifier(
		 AccountInfoActivity.this, "string",
		 "lenovouser_register_error3"), false);
		 edLogoutPassword.requestFocus();
		 passwordLogoutLayout
		 .setBackgroundResource(ResourceProxy
		 .getIdentifier(
		 AccountInfoActivity.this,
		 "drawable",
		 "edite_background_error"));
		 return;
		 }
		 AnalyticsDataHelper.trackEvent("lenovoid_logout",
		 "clk_logout");
		 if (logoutTask == null) {
		 logoutTask = new LogoutTask(
		 AccountInfoActivity.this);
		 logoutTask.execute(new Void[0]);
		 }
		 }
		 });
		 renrendialog_cancel.setOnClickListener(new View.OnClickListener()
		 {
		
		 @Override
		 public void onClick(View v) {
		 dismissLogoutDlg();
		 }
		 });
		 // The back key closes the dialog and consumes the event; other keys pass through.
		 dialog.setOnKeyListener(new OnKeyListener() {
		 @Override
		 public boolean onKey(DialogInterface dialog, int keyCode,
		 KeyEvent event) {
		 boolean result = false;
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
		 dismissLogoutDlg();
		 result = true;
		 }
		 return result;
		 }
		
		 });
		 // A failure to show the dialog is only logged.
		 try {
		 dialog.show();
		 } catch (Exception e) {
		 LogUtil.d(TAG, e.toString());
		 }
	}

	/**
	 * Shows pwdView in the shared dialog with a confirm button only. Confirm checks, in order, a
	 * non-empty trimmed password, the PatternUtil format and the network, then calls setPassword.
	 * Cancel does nothing, and the physical close finishes the activity. LoginTask and
	 * SetPasswordTask call this again on failure, reusing the same pwdView.
	 */
	final void showPwd() {
		DialogUtil.showLenovoDialogKeep(this, "pwd", -1, pwdView,
				ResourceProxy.getIdentifier(this, "string",
						"change_string_confirm"), -1, false,
				new AlertDialogOperate() {
					@Override
					public void operate() {
						newPassword = edPassword.getText().toString().trim();
						if (TextUtils.isEmpty(newPassword)) {
							ErrorLocal("string_password_is_empty");
						} else if (!PatternUtil.checkPassword(newPassword)) {
							ErrorLocal("string_password_pattern_is_wrong");
						} else if (!NetworkUtil
								.hasNetwork(AccountInfoActivity.this)) {
							ErrorLocal("string_no_net_work");
						} else {
							setPassword();
						}
					}

					@Override
					public void cancel() {
					}

					@Override
					public void physicalclose() {
						finish();
					}
				}, true, true);
	}
	/**
	 * 根据账号类型（邮箱或手机）更新副账号项的标题和图标
	 */
	final void updateDeputyAccount() {
		// An account name containing @ is offered phone binding; any other name is offered email
		// binding.
		if (curAccountName.contains("@")) {
			deputyAccount.setTitle(stringInternal("bind_phone"));
			deputyAccountIcon.setBackgroundDrawable(getResources()
					.getDrawable(
							drawable("com_lenovo_lsf_deputy_account_icon_phone")));
		} else {
			deputyAccount.setTitle(stringInternal("bind_email"));
			deputyAccountIcon.setBackgroundDrawable(getResources()
					.getDrawable(
							drawable("com_lenovo_lsf_deputy_account_icon_email")));
		}
	}

	/**
	 * Adds the module's fixed resource prefix before the name; getCustomTitle uses it to resolve
	 * account_settings.
	 */
	protected int stringInternal(String resName) {
		return ResourceProxy.getResource(this, "string",
				"com_lenovo_lsf_" + resName);
	}

	/**
	 * The IError callbacks forward to ErrorTip.net or ErrorTip.local with this activity as the
	 * context.
	 */
	public void ErrorNet(int errorcode) {
		ErrorTip.net(this,errorcode);
	}

	@Override
	public void ErrorNet(String errorcode) {
		ErrorTip.net(this,errorcode);
	}

	public void ErrorLocal(int errorcode) {
		ErrorTip.local(this,errorcode);
	}

	@Override
	public void ErrorLocal(String errorcode) {
		ErrorTip.local(this,errorcode);
	}
}
