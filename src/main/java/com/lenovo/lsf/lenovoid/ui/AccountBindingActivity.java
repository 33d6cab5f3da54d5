/*
 * Links a third-party account, described by the token and name extras of the launching intent, to
 * an account on the service, either from typed credentials or through a one-key SMS flow. onCreate
 * reads the extras and initDisplayMode picks one of four display modes. onResume (through
 * initViews) lays out the screen for that mode. The OK click either checks the typed fields and
 * calls startBinding, or starts the SMS worker. That worker polls the server and posts
 * MSG_STARTBINDING to MyHandler, which ends in startBinding(true) on the main thread.
 * startBinding's worker thread makes the bind request and either returns a result intent and
 * finishes, or shows a mapped error on the UI thread. The volatile flags mDeadFlag, isTimeout and
 * cancle coordinate these threads with the activity's lifecycle.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.ui.widget.CircleImageDrawable;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.AlertDialogOperate;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.ErrorTip;
import com.lenovo.lsf.lenovoid.utility.ErrorTip.IError;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class AccountBindingActivity extends Activity implements
		OnClickListener, IError {
	/**
	 * Message codes handled by MyHandler: MSG_TIMEOUT is posted 90 s after the SMS is sent, and
	 * MSG_STARTBINDING is posted by the poll loop with a username/password bundle.
	 */
	private static final int MSG_STARTBINDING = 2;
	private static final int MSG_TIMEOUT = 1;

	/**
	 * Display modes chosen by initDisplayMode. They decide which layouts initViews shows and where
	 * the OK click reads its credentials from.
	 */
	private static final int DISPLAY_ONEKEY_MODE = 1;
	private static final int DISPLAY_IS_LENOOVOID_MODE = 2;
	private static final int DISPLAY_NOT_LENOOVOID_MODE = 3;
	private static final int DISPLAY_NO_USERNAME_MODE = 4;

	/**
	 * Taken from the launching intent in onCreate and passed unchanged to bindingThirdPartyAccount
	 * on every bind attempt.
	 */
	String appkey;
	String accesstoken;
	String refreshtoken;
	String oauthversion;
	private String screenname;
	String appPackageName, appSign;
	/**
	 * Compared with "0" in initDisplayMode; when a username is known, "0" selects
	 * DISPLAY_NOT_LENOOVOID_MODE and any other value, including null, selects
	 * DISPLAY_IS_LENOOVOID_MODE.
	 */
	private String existed;
	String thirdName;
	String thirdDes;
	/**
	 * Written by onCreate (the "email" extra), by the OK click, by doStartBinding and by
	 * onActivityResult, and read by the binding thread. A successful bind may overwrite username
	 * with the name the server returns.
	 */
	String username;
	String password;
	private String profileimageurl;
	private String revealScreenname;
	AutoCompleteTextView mAccountEdit;
	EditText mPasswordEdit;
	ImageView mPhoto;
	Button bShowPsw, bClearAccount;
	private ScrollView mAccountBingdingScrollview;
	private TextView titleText;
	private ImageView titleBack;
	private LinearLayout mAccountbindingtitlelayout;
	private ProgressDialog progressDialog = null;
	private TextView mBinging_account_name;
	private TextView mBinging_account_description;
	private TextView mBinging_account_input_description;
	SmsOneKeyInfo oneKeyInfo;
	private TextView mError;
	private Button ok;
	ArrayAdapter<String> adapter;
	/**
	 * autoStrs holds the account history used for the dropdown; mailends holds the suffixes
	 * appended to the typed name to build mail suggestions.
	 */
	String[] autoStrs;
	String[] mailends;
	/**
	 * When non-null, a successful bind also fetches a ticket for this value and returns it in the
	 * result intent.
	 */
	String rid = null;
	MyHandler myHandler;

	private LinearLayout mErrorLinearLayout;
	/**
	 * Set first in onDestroy, so that results arriving later from worker threads skip touching the
	 * UI.
	 */
	volatile boolean mDeadFlag = false;
	/**
	 * Ends the SMS poll loop. doTimeOut sets it on the main thread and the worker clears it before
	 * polling starts.
	 */
	volatile boolean isTimeout = false;
	boolean isPasswordSet = true;
	/**
	 * isBindAnother and PreDisplayMode let the back key undo the "bind another" switch and restore
	 * the previous display mode.
	 */
	private boolean isBindAnother = false;
	private LinearLayout mAccountLinearLayout;
	private LinearLayout mAccountInputLinearLayout;
	private static final String TAG = "AccountBindingActivity";
	private boolean ssoLogin = false;
	private LinearLayout mBindingAnotherLayout;
	private TextView mBindingAnother;
	private TextView mBindingForgetpwd;
	private boolean showPSW = false;
	private TextView accountBindingWelcome;
	private long lastClickTime;
	private int PreDisplayMode = -1;
	int displayMode = -1;
	private SmsReceiver receiver;
	/**
	 * Stops the SMS poll loop. It is set by the dialog's cancel button, by onDestroy and by the OK
	 * click before a restart.
	 */
	volatile boolean cancle = false;
	private final int REQUEST_CODE_ASK_PERMISSIONS_ONEKEY = 120;

	/**
	 * Lets the focus and text listeners hide the error row only when one is actually showing.
	 */
	boolean isErrorShowing;
	ImageView accountIco, passwordIco;
	RelativeLayout accountnameLayout, passwordLayout;

	/**
	 * Called from the main thread and from worker threads, hence synchronized. The field is nulled
	 * so a second call does nothing and showOnekeyDialog can install a fresh dialog.
	 */
	final synchronized void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Runs on the main thread through MyHandler and does nothing once the activity is destroyed.
	 * The bundle values were put as Strings by the poll loop, so getString reads them back. A
	 * SecurityException from the settings write is only printed, and binding still goes ahead with
	 * onekey set to true.
	 */
	final void doStartBinding(Message msg) {
		if (!mDeadFlag) {
			Bundle bundle = msg.getData();
			username = bundle.getString("username");
			password = bundle.getString("password");
			try {
				Settings.System.putString(getContentResolver(),
						"lenovo_phone_number_tag", username);
			} catch (SecurityException e) {
				e.printStackTrace();
			}

			startBinding(true);
		}
	}

	/**
	 * Reached through the delayed MSG_TIMEOUT. Setting isTimeout makes the poll loop exit at its
	 * next check, and the timeout text is shown.
	 */
	final void doTimeOut() {
		isTimeout = true;
		showErrorMessage(ResourceProxy.getIdentifier(this, "string",
				"register_time_out"));
	}

	/**
	 * Blocking network read, so it is only called from the AsyncTask in onResume. Any failure is
	 * swallowed and yields null, which the caller treats as "keep the current photo".
	 */
	static Bitmap getImage(String url) {
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			InputStream is = aURL.openStream();
			bm = BitmapFactory.decodeStream(is);
		} catch (Exception e) {

		}
		return bm;
	}

	/**
	 * INVISIBLE rather than GONE keeps the row's space, so the form does not shift when errors
	 * come and go.
	 */
	final void hideErrorMessage() {
		mErrorLinearLayout.setVisibility(View.INVISIBLE);
		isErrorShowing = false;
	}

	/**
	 * Must run after onCreate has read ssoLogin, username and existed. For SSO the known username
	 * decides first; otherwise a ready SIM wins even when a username is known. Example: with a
	 * ready SIM and username "a@b", non-SSO gives ONEKEY, while SSO with existed "1" gives IS
	 * mode.
	 */
	private void initDisplayMode() {
		if (ssoLogin) {
			if (username == null) {
				if (SMSUtility.isSimReady(this)) {
					displayMode = DISPLAY_ONEKEY_MODE;
				} else {
					displayMode = DISPLAY_NO_USERNAME_MODE;
				}
			} else if (existed != null && existed.equals("0")) {
				displayMode = DISPLAY_NOT_LENOOVOID_MODE;
			} else {
				displayMode = DISPLAY_IS_LENOOVOID_MODE;
			}
		} else {
			if (SMSUtility.isSimReady(this)) {
				displayMode = DISPLAY_ONEKEY_MODE;
			} else if (username == null) {
				displayMode = DISPLAY_NO_USERNAME_MODE;
			} else if (existed != null && existed.equals("0")) {
				displayMode = DISPLAY_NOT_LENOOVOID_MODE;
			} else {
				displayMode = DISPLAY_IS_LENOOVOID_MODE;
			}

		}
	}

	/**
	 * Applies the saved theme. Each slot (action bar and status bar colour, link text colour, OK
	 * button drawable, background) falls back to its default when the custom value is null.
	 * Nothing changes when no settings are stored. The views must already be found, so this runs
	 * at the end of initViews.
	 */
	private void initFromConfig() {
		LenovoSetBean mLenovoSetBean = LenovoSetingUtils
				.loadingData(AccountBindingActivity.this);
		if (mLenovoSetBean != null) {
			if (mLenovoSetBean.actionbar_color == null) {
				LenovoSetingUtils.setDIYcolor(
						mAccountbindingtitlelayout,
						mLenovoSetBean.default_color);
				LenovoSetingUtils.setWindowStatusBarColor(
						AccountBindingActivity.this,
						mLenovoSetBean.default_color);
			} else {
				LenovoSetingUtils.setWindowStatusBarColor(
						AccountBindingActivity.this,
						mLenovoSetBean.actionbar_color);
				LenovoSetingUtils.setDIYcolor(
						mAccountbindingtitlelayout,
						mLenovoSetBean.actionbar_color);
			}
			if (mLenovoSetBean.text_color == null) {
				LenovoSetingUtils.setDIYtextColor(mBindingAnother,
						mLenovoSetBean.default_color);
				LenovoSetingUtils.setDIYtextColor(mBindingForgetpwd,
						mLenovoSetBean.default_color);
			} else {
				LenovoSetingUtils.setDIYtextColor(mBindingAnother,
						mLenovoSetBean.text_color);
				LenovoSetingUtils.setDIYtextColor(mBindingForgetpwd,
						mLenovoSetBean.text_color);
			}
			if (mLenovoSetBean.select_button_drawable == null) {
				LenovoSetingUtils.setDIYBackground(ok, this, "drawable",
						mLenovoSetBean.default_button_drawable);
			} else {
				LenovoSetingUtils.setDIYBackground(ok, this, "drawable",
						mLenovoSetBean.select_button_drawable);
			}
			if (mLenovoSetBean.select_background == null) {
				LenovoSetingUtils.setDIYcolor(
						mAccountBingdingScrollview,
						mLenovoSetBean.default_background);
			} else {
				LenovoSetingUtils.setDIYcolor(
						mAccountBingdingScrollview,
						mLenovoSetBean.select_background);
			}

		}

	}

	/**
	 * Called from every onResume, so the layout is rebuilt from the current displayMode whenever
	 * the activity comes back to the foreground.
	 */
	private void initViews() {
		titleText = (TextView) findViewById(ResourceProxy.getIdentifier(this,
				"id", "accountbinding_title_text"));
		titleBack = (ImageView) findViewById(ResourceProxy.getIdentifier(this,
				"id", "accountbinding_title_back"));
		titleText.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		mAccountLinearLayout = (LinearLayout) findViewById(ResourceProxy
				.getIdentifier(this, "id", "account_binding_layout"));
		mAccountbindingtitlelayout = (LinearLayout) findViewById(ResourceProxy
				.getIdentifier(this, "id", "accountbinding_title_layout"));
		mAccountBingdingScrollview = (ScrollView) findViewById(ResourceProxy
				.getIdentifier(this, "id", "account_bingding_scrollview"));
		mAccountInputLinearLayout = (LinearLayout) findViewById(ResourceProxy
				.getIdentifier(this, "id", "account_binging_input_layout"));
		mBindingAnotherLayout = (LinearLayout) findViewById(ResourceProxy
				.getIdentifier(this, "id", "binding_another_layout"));
		mBindingAnotherLayout.setOnClickListener(this);
		accountBindingWelcome = (TextView) findViewById(ResourceProxy
				.getIdentifier(this, "id", "binding_welcome"));
		mBinging_account_name = (TextView) findViewById(ResourceProxy
				.getIdentifier(this, "id", "binging_account_name"));
		mBinging_account_description = (TextView) findViewById(ResourceProxy
				.getIdentifier(this, "id", "account_binding_description"));
		mBinging_account_input_description = (TextView) findViewById(ResourceProxy
				.getIdentifier(this, "id",
						"account_binding_input_textview"));
		mBindingAnother = (TextView) findViewById(ResourceProxy.getIdentifier(
				this, "id", "binding_another"));
		mBindingAnother.setOnClickListener(this);
		mBindingForgetpwd = (TextView) findViewById(ResourceProxy
				.getIdentifier(this, "id", "binding_text_forgetpwd"));
		mBindingForgetpwd.setOnClickListener(this);
		mAccountEdit = (AutoCompleteTextView) findViewById(ResourceProxy
				.getIdentifier(this, "id", "account_binging_edit_account"));
		mPasswordEdit = (EditText) findViewById(ResourceProxy.getIdentifier(
				this, "id", "account_binging_edit_password"));
		mPasswordEdit.setTypeface(Typeface.SANS_SERIF);
		// The revealed screen name is preferred; the plain screen name is used only when it is
		// null.
		accountBindingWelcome
				.setText((revealScreenname == null) ? screenname
						: revealScreenname);
		accountBindingWelcome.requestFocus();
		mPhoto = (ImageView) findViewById(ResourceProxy.getIdentifier(this,
				"id", "photo"));
		bShowPsw = (Button) findViewById(ResourceProxy.getIdentifier(this,
				"id", "b_account_bindingshowPW"));
		bShowPsw.setOnClickListener(this);
		bClearAccount = (Button) findViewById(ResourceProxy.getIdentifier(this,
				"id", "b_account_bindingclearAccountName"));
		bClearAccount.setOnClickListener(this);

		accountnameLayout = (RelativeLayout) findViewById(ResourceProxy
				.getIdentifier(this, "id", "re_binding_accountname"));
		passwordLayout = (RelativeLayout) findViewById(ResourceProxy
				.getIdentifier(this, "id", "re_binding_password"));
		accountIco = (ImageView) findViewById(ResourceProxy.getIdentifier(this,
				"id", "account_binging_account"));
		passwordIco = (ImageView) findViewById(ResourceProxy.getIdentifier(
				this, "id", "account_binging_password"));

		// One-key mode shows the phone-number label instead of the input fields and hides "forgot
		// password". The photo starts as the icon for the third-party name, and onResume's image
		// task may later replace it.
		if (displayMode == DISPLAY_ONEKEY_MODE) {
			mBindingAnotherLayout.setVisibility(View.VISIBLE);
			mAccountLinearLayout.setVisibility(View.VISIBLE);
			mAccountInputLinearLayout.setVisibility(View.GONE);
			mBindingForgetpwd.setVisibility(View.INVISIBLE);
			mBinging_account_name.setText(ResourceProxy
					.getIdentifier(this, "string",
							"binding_account_phone_num"));
			String thirdname;
			if (thirdName != null && thirdName.equals("qqsns")) {
				thirdname = getString(ResourceProxy.getIdentifier(this,
						"string", "binding_account_name_qq"));
				mPhoto.setImageResource(ResourceProxy.getIdentifier(this,
						"drawable", "photo_qq"));
			} else {
				thirdname = getString(ResourceProxy.getIdentifier(this,
						"string", "binding_account_name_sina"));
				mPhoto.setImageResource(ResourceProxy.getIdentifier(this,
						"drawable", "photo_sina"));
			}
			mBinging_account_description.setText(getResources().getString(
					ResourceProxy.getIdentifier(this, "string",
							"account_binding_description"), thirdname));
		} else {
			mBindingForgetpwd.setVisibility(View.VISIBLE);
			String thirdname;
			// Any thirdName other than qqsns, null included, gets the other name string.
			if (thirdName != null && thirdName.equals("qqsns")) {
				thirdname = getString(ResourceProxy.getIdentifier(this,
						"string", "binding_account_name_qq"));
			} else {
				thirdname = getString(ResourceProxy.getIdentifier(this,
						"string", "binding_account_name_sina"));
			}
			mBinging_account_description.setText(getResources().getString(
					ResourceProxy.getIdentifier(this, "string",
							"account_binding_description"), thirdname));
			// NOT mode shows the username read-only with a "bind another" link. IS mode prefills
			// the editable account field. NO_USERNAME mode shows only the empty input form.
			if (displayMode == DISPLAY_NOT_LENOOVOID_MODE) {
				mAccountLinearLayout.setVisibility(View.VISIBLE);
				mBindingAnotherLayout.setVisibility(View.VISIBLE);
				mAccountInputLinearLayout.setVisibility(View.GONE);
				mBinging_account_name.setText(username);
			} else if (displayMode == DISPLAY_IS_LENOOVOID_MODE) {
				mAccountLinearLayout.setVisibility(View.GONE);
				mBindingAnotherLayout.setVisibility(View.GONE);
				mAccountEdit.setText(username);
				mBinging_account_input_description.setText(getResources()
						.getString(
								ResourceProxy
										.getIdentifier(
												this,
												"string",
												"account_binding_exists_account_description"),
								thirdname));
			} else if (displayMode == DISPLAY_NO_USERNAME_MODE) {
				mAccountInputLinearLayout.setVisibility(View.VISIBLE);
				mAccountLinearLayout.setVisibility(View.GONE);
				mBindingAnotherLayout.setVisibility(View.GONE);
			}
		}

		mErrorLinearLayout = (LinearLayout) findViewById(ResourceProxy
				.getIdentifier(this, "id", "layout_error"));
		mError = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id",
				"text_error"));
		mErrorLinearLayout.setVisibility(View.INVISIBLE);

		ok = (Button) findViewById(ResourceProxy.getIdentifier(this, "id",
				"account_binding_ok"));
		ok.setOnClickListener(this);
		// History list shown on click or focus. It is emptied in onDestroy, so late listener calls
		// see a zero length and skip the dropdown.
		autoStrs = DataCache.getInstance().getHistories(this);
		adapter = new ArrayAdapter<String>(this,
				ResourceProxy.getIdentifier(this, "layout", "autocomplete_item"),
				autoStrs);

		mAccountEdit.setAdapter(adapter);

		mAccountEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (autoStrs.length > 0) {
					hideErrorMessage();
					mAccountEdit.showDropDown();
				}
			}
		});
		mAccountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// "".endsWith(x) is true only when x is empty, so an empty field switches back
					// to the history adapter on focus.
					if ("".endsWith(mAccountEdit.getText().toString())) {
						mAccountEdit.setAdapter(adapter);
					}
					if (autoStrs.length > 0) {
						mAccountEdit.showDropDown();
					}
					accountnameLayout
							.setBackgroundResource(ResourceProxy
									.getIdentifier(AccountBindingActivity.this,
											"drawable",
											"edite_background_focus"));

					if (isErrorShowing) {
						hideErrorMessage();
					}
				} else {
					accountnameLayout.setBackgroundResource(ResourceProxy
							.getIdentifier(AccountBindingActivity.this,
									"drawable", "edite_background"));
					accountIco.setImageResource(ResourceProxy.getIdentifier(
							AccountBindingActivity.this, "drawable",
							"text_field_icon_accountname"));
				}

			}
		});
		mAccountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isErrorShowing) {
					hideErrorMessage();
					accountnameLayout
							.setBackgroundResource(ResourceProxy
									.getIdentifier(AccountBindingActivity.this,
											"drawable",
											"edite_background_focus"));
				}
				if (!"".equalsIgnoreCase(s.toString())) {
					bClearAccount.setVisibility(View.VISIBLE);
				} else {
					bClearAccount.setVisibility(View.INVISIBLE);
				}
				String userStrs = null;
				// Builds mail suggestions from the part before "@". Example: typing "bob@x" gives
				// userStrs "bob" and mails ["bob", "bob"+mailends[0], …]. Slot 0 holds the bare
				// name, which is why the array is one longer than mailends. An empty prefix
				// restores the history adapter.
				if (s.toString().contains("@")) {
					userStrs = s.toString().substring(0,
							s.toString().indexOf("@"));
				} else {
					userStrs = s.toString();
				}
				String[] mails = new String[mailends.length + 1];
				for (int i = 1; i < mails.length; i++) {
					mails[i] = userStrs + mailends[i - 1];
				}
				mails[0] = userStrs;
				ArrayAdapter<String> mailadapter = new ArrayAdapter<String>(
						AccountBindingActivity.this,
						ResourceProxy.getIdentifier(AccountBindingActivity.this,
								"layout", "autocomplete_item"), mails);
				if (userStrs.toString().equalsIgnoreCase("")) {
					mAccountEdit.setAdapter(adapter);
				} else {
					mAccountEdit.setAdapter(mailadapter);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mPasswordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					passwordLayout.setBackgroundResource(ResourceProxy
							.getIdentifier(AccountBindingActivity.this,
									"drawable", "edite_background_focus"));
					if (isErrorShowing) {
						hideErrorMessage();
					}
				} else {
					passwordLayout.setBackgroundResource(ResourceProxy
							.getIdentifier(AccountBindingActivity.this,
									"drawable", "edite_background"));
					passwordIco.setImageResource(ResourceProxy.getIdentifier(
							AccountBindingActivity.this, "drawable",
							"text_field_icon_password"));
				}
			}
		});

		mPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isErrorShowing) {
					hideErrorMessage();
					passwordLayout
							.setBackgroundResource(ResourceProxy
									.getIdentifier(AccountBindingActivity.this,
											"drawable",
											"edite_background_focus"));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		initFromConfig();
	}

	/**
	 * A click within 1000 ms of the last accepted click is rejected, and only accepted clicks move
	 * lastClickTime. Example: clicks at t=0 (accepted), t=600 (rejected) and t=1100 (accepted).
	 * Math.abs also accepts a click when the clock has gone backwards by more than a second.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean isFastDoubleclick = false;
		long timeD = Math.abs(time - lastClickTime);
		if (timeD < 1000) {
			isFastDoubleclick = true;
		} else {
			lastClickTime = time;
		}
		return isFastDoubleclick;
	}

	/**
	 * Must run before the SMS is sent so the send-result broadcast is not missed. When
	 * Utility.isCalledByAPK is true, only senders holding the named permission can deliver to this
	 * receiver.
	 */
	final void registSMSReceiver() {
		String SMS_SEND_ACTIOIN = "SMS_SEND_ACTION";
		receiver = new SmsReceiver();
		IntentFilter filter = new IntentFilter(SMS_SEND_ACTIOIN);
		if (Utility.isCalledByAPK(this))
			registerReceiver(receiver, filter,
					"com.lenovo.lsf.permission.sms_callback", null);
		else
			registerReceiver(receiver, filter);
	}

	/**
	 * Only the error drawables are set here; the focus listeners restore the normal drawables when
	 * the field loses focus.
	 */
	final void showErrorLayout(boolean isAccountError) {
		isErrorShowing = true;
		if (isAccountError) {
			accountnameLayout.setBackgroundResource(ResourceProxy
					.getIdentifier(this, "drawable",
							"edite_background_error"));
			accountIco.setImageResource(ResourceProxy.getIdentifier(this,
					"drawable", "text_field_icon_accountname_error"));
		} else {
			passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(
					this, "drawable", "edite_background_error"));
			passwordIco.setImageResource(ResourceProxy.getIdentifier(this,
					"drawable", "text_field_icon_password_error"));
		}

	}

	/**
	 * sid is a string resource id, not text.
	 */
	final void showErrorMessage(int sid) {
		mErrorLinearLayout.setVisibility(View.VISIBLE);
		mError.setText(sid);
		isErrorShowing = true;
	}

	/**
	 * "Retry" restarts the whole one-key flow, including the airplane-mode and permission checks.
	 */
	final void showLoginFailDialog() {
		DialogUtil.showLenovoDialog(this, "lenovouser_onekey_error_titlt",
				ResourceProxy.getIdentifier(this, "string",
						"lenovouser_register_sendfailure"), null,
				ResourceProxy.getIdentifier(this, "string",
						"lenovouser_btn_retry"), ResourceProxy.getIdentifier(
						this, "string", "lenovouser_btn_cancel"), true,
				new AlertDialogOperate() {
					@Override
					public void operate() {
						startOneKeyAccountBindingProgress();
					}

					@Override
					public void physicalclose() {

					}

					@Override
					public void cancel() {

					}
				}, true);
	}

	/**
	 * Builds a new non-cancellable dialog each time, so callers close the previous one first. Its
	 * cancel button sets cancle, which stops the poll loop. When clickable is false, the button is
	 * greyed and ignores taps; the binding dialog uses this mode.
	 */
	private void showOnekeyDialog(String title, String desc, boolean clickable) {

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.show();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layOut = inflater.inflate(ResourceProxy.getIdentifier(this,
				"layout", "alert_dialog_onekey_doing"), null);
		TextView textTitle = ((TextView) layOut.findViewById(ResourceProxy
				.getIdentifier(this, "id", "alert_progress_dialog_title")));
		textTitle.setText(title);

		((TextView) layOut.findViewById(ResourceProxy.getIdentifier(this, "id",
				"iv_progress_dialog_tips"))).setText(desc);
		Button cancleBnt = ((Button) layOut.findViewById(ResourceProxy
				.getIdentifier(this, "id", "alert_progress_dialog_cancle")));
		cancleBnt.setText(ResourceProxy.getIdentifier(this, "string",
				"login_entrance_onekey_logining_dialog_cancle"));
		if (!clickable) {
			cancleBnt.setTextColor(Color.parseColor("#d1d1d1"));
		}
		cancleBnt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				closeProgressDialog();
				cancle = true;

			}
		});
		cancleBnt.setClickable(clickable);
		if (progressDialog != null) {
			progressDialog.setContentView(layOut);
		}
	}

	/**
	 * onekey is passed through to the server call, telling it whether the credentials came from
	 * the SMS flow. Any earlier binding thread is interrupted and dropped before the new one
	 * starts.
	 */
	private void startBinding(final boolean onekey) {
		String str = getResources()
				.getString(
						ResourceProxy.getIdentifier(this, "string",
								"account_binding_progress_description"));
		closeProgressDialog();
		showOnekeyDialog(
				getString(ResourceProxy.getIdentifier(this, "string",
						"login_entrance_onekey_logining_title")), str, false);

		final Toast toast = Toast.makeText(AccountBindingActivity.this, "",
				Toast.LENGTH_LONG);

		if (bindingThread != null) {
			try {
				bindingThread.interrupt();
			} catch (Exception e) {
			}
			bindingThread = null;
		}
		bindingThread = new Thread() {
			@Override
			public void run() {
				// Only NOT mode sends bindFlag 1; every other mode sends 0.
				int bindFlag = displayMode == DISPLAY_NOT_LENOOVOID_MODE ? 1 : 0;
				String thirdBindResResponse = NormalSingleUserAuthHelper
						.bindingThirdPartyAccount(AccountBindingActivity.this,
								username, password, appkey, accesstoken,
								refreshtoken, oauthversion, thirdName,
								thirdDes, onekey, bindFlag);
				// The response is "<code>[:<username>]". A first part starting with USS is a
				// failure; anything else counts as success.
				String[] responseValues = thirdBindResResponse.split(":");
				String result = responseValues[0];
				if (!result.substring(0, 3).equalsIgnoreCase("USS")) {
					if (responseValues.length > 1
							&& !TextUtils.isEmpty(responseValues[1])) {
						// The server's username replaces the local one, so it is what gets saved
						// and returned.
						username = responseValues[1];
					}
					View view = getCurrentFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// With a rid, a ticket is requested for the returned (or local) username;
					// stInfo holds either the ticket or an error code. USS-0195 still finishes
					// with RESULT_OK and that code as st. Other USS codes look up a message from
					// the text after "USS-" (e.g. "USS-0101" gives "0101") and keep the activity
					// open.
					if (rid != null) {
						STInfo stInfo = NormalSingleUserAuthHelper
								.getStDataInfo(AccountBindingActivity.this,
										rid, responseValues.length > 1 ? responseValues[1] : username, null,
										appPackageName, appSign);
						closeProgressDialog();
						String st;
						if (stInfo.isStinfo()) {
							st = stInfo.getSt();
						} else {
							st = stInfo.getErrorCode();
						}
						if ("USS-0195".equalsIgnoreCase(st)) {
							Intent rintent = new Intent();
							rintent.putExtra("username", username);
							rintent.putExtra("st", st);
							AccountBindingActivity.this.setResult(RESULT_OK,
									rintent);
							AccountBindingActivity.this.finish();
						} else if (st.substring(0, 3).equalsIgnoreCase("USS")) {
							ErrorManager mErrorManager = ErrorManager
									.getInstance();
							String tip = mErrorManager.getErrorString(
									AccountBindingActivity.this, st.substring(5));
							toast.setText(tip);
							toast.show();
						} else {
							DataCache.getInstance().setCommenData(
									AccountBindingActivity.this,
									"UserName", username);
							Intent rintent = new Intent();
							rintent.putExtra("username", username);
							rintent.putExtra("st", st);
							rintent.putExtra("ttl", stInfo.getStTTL());
							AccountBindingActivity.this.setResult(RESULT_OK,
									rintent);
							AccountBindingActivity.this.finish();
						}
					} else {
						// Without a rid, only the username is returned; no ticket or ttl is
						// included.
						closeProgressDialog();
						toast.setText(ResourceProxy.getIdentifier(
								AccountBindingActivity.this, "string",
								"string_login_success"));
						toast.show();
						DataCache.getInstance().setCommenData(
								AccountBindingActivity.this, "UserName",
								username);
						Intent rintent = new Intent();
						rintent.putExtra("username", username);
						AccountBindingActivity.this
								.setResult(RESULT_OK, rintent);
						AccountBindingActivity.this.finish();
					}
				} else {
					// Maps the failure code to a message on the UI thread, skipped if the activity
					// is gone. Codes that concern the account or the password also focus that
					// field and mark it. USS-0191 is matched with contains, so longer forms still
					// match. Unknown codes get the generic message.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!mDeadFlag) {
								if (result.equalsIgnoreCase("USS-0100")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error7"));
									mAccountEdit.requestFocus();
									showErrorLayout(true);
								} else if (result.equalsIgnoreCase("USS-0101")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error2"));
									mPasswordEdit.requestFocus();
									showErrorLayout(false);
								} else if (result.equalsIgnoreCase("USS-0103")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error1"));
									mAccountEdit.requestFocus();
									showErrorLayout(true);
								} else if (result.equalsIgnoreCase("USS-0151")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error6"));
								} else if (result.equalsIgnoreCase("USS-0111")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error8"));
								} else if (result.equalsIgnoreCase("USS-0105")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error3"));
								} else if (result.equalsIgnoreCase("USS-0135")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error10"));
								} else if (result.equalsIgnoreCase("USS-0110")) {
									Toast.makeText(
											AccountBindingActivity.this,
											getResources()
													.getString(
															ResourceProxy
																	.getIdentifier(
																			AccountBindingActivity.this,
																			"string",
																			"lenovouser_onekey_imeiinvalid")),
											Toast.LENGTH_SHORT).show();
								} else if (result.equalsIgnoreCase("USS-0999")) {
									Toast.makeText(
											AccountBindingActivity.this,
											getResources()
													.getString(
															ResourceProxy
																	.getIdentifier(
																			AccountBindingActivity.this,
																			"string",
																			"psauthen_text20")),
											Toast.LENGTH_SHORT).show();
								} else if (result.contains("USS-0191")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"account_link_third_accout_timeout"));
								} else if (result.equalsIgnoreCase("USS-0193")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"account_binding_error"));
								} else if (result.equalsIgnoreCase("USS-0194")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"account_has_binding_antheor"));
								} else if (result.equalsIgnoreCase("USS-0195")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"thirdaccount_has_binding_antheor_lenovoid"));
								} else if (result.equalsIgnoreCase("USS-0170")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_register_error3"));
									mPasswordEdit.requestFocus();
									showErrorLayout(false);
								} else if (result.equalsIgnoreCase("USS-0210")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error11"));
								} else if (result.equalsIgnoreCase("USS-0220")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error12"));
								} else {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error20"));
								}
								closeProgressDialog();
							}
						}
					});
					// Closes the dialog from the worker as well; closeProgressDialog is
					// synchronized, so both calls are allowed.
					if (!mDeadFlag) {
						closeProgressDialog();
					}
				}

			}
		};

		bindingThread.start();
	}

	/**
	 * In airplane mode only a toast is shown. On API 23+ without SEND_SMS, permission is requested
	 * and the method returns; onRequestPermissionsResult calls it again once permission is
	 * granted.
	 */
	final void startOneKeyAccountBindingProgress() {
		boolean airPlane = SMSUtility.isAirplaneModeOn(this);
		if (airPlane) {
			Toast.makeText(
					this,
					ResourceProxy.getIdentifier(this, "string",
							"onekey_airplanemode"), Toast.LENGTH_LONG).show();
		} else {
			if (Build.VERSION.SDK_INT >= 23) {
				final int hasPermissionOnekey = checkSelfPermission(Manifest.permission.SEND_SMS);
				if (hasPermissionOnekey != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(
							new String[] { Manifest.permission.SEND_SMS },
							REQUEST_CODE_ASK_PERMISSIONS_ONEKEY);
					return;
				}
			}
			showOnekeyDialog(
					getString(ResourceProxy.getIdentifier(this, "string",
							"login_entrance_onekey_authentication_title")),
					getString(ResourceProxy.getIdentifier(this, "string",
							"login_entrance_onekey_authentication_tips")), true);
			loginThread = new Thread() {

				@Override
				public void run() {
					// Stays "" if the flow fails before sending; the finally clean-up still runs
					// with that value.
					String mobile_phone = "";
					try {
						oneKeyInfo = LenovoIdServerApi
								.getOneKeyRegisterDataNew(getApplicationContext());
						// An empty send body or an empty number list means nothing can be sent.
						// Both branches close the dialog and offer a retry.
						if (oneKeyInfo.getSendBody().equals("")
								|| oneKeyInfo.getNumberSendList().size() <= 0) {
							if ("USS-0190".equals(oneKeyInfo.getErrorMessage())) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										closeProgressDialog();
										showLoginFailDialog();
									}
								});
								return;
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										closeProgressDialog();
										showLoginFailDialog();
									}
								});
								return;
							}
						}
						registSMSReceiver();

						SMSUtility.sendMessage(AccountBindingActivity.this,
								oneKeyInfo);
						mobile_phone = oneKeyInfo.getNumberSendList().get(0);
						// The 90 s timeout is posted first and isTimeout cleared after it. The
						// loop then polls once a second until the timeout, a cancel or a final
						// result, so about 90 queries at most.
						myHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 90000);
						isTimeout = false;
						while (!isTimeout) {
							if (cancle) {
								break;
							}
							sleep(1000);
							String result = LenovoIdServerApi
									.getOneKeyRegisterResultNew(
											getApplicationContext(),
											oneKeyInfo.getQueryMessage());
							// "USS-0-1" means the result is not ready and the loop polls again.
							// Any other USS-0 reply is a failure, and the pending timeout is
							// removed.
							if (result.startsWith("USS-0")) {
								// retry to query this result
								if ("USS-0-1".equals(result))
									continue;
								closeProgressDialog();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showLoginFailDialog();
									}

								});
								myHandler.removeMessages(MSG_TIMEOUT);
								return;
							} else {
								// A non-error reply is colon-separated: [0] username, [2] status,
								// [3] a password-set flag. Example: "u:x:1:0" has status 1 and
								// password-set false. Statuses 0 to 2 hand the username and the
								// SMS password to the main thread. -1 polls again, -2 offers a
								// retry, and any other status stops quietly.
								String[] strs = result.split(":");
								switch (Integer.valueOf(strs[2])) {
								case 0:
								case 1:
								case 2:
									closeProgressDialog();
									android.os.Message msg = myHandler
											.obtainMessage();
									Bundle data = new Bundle();
									String st = result;
									String[] resultarray = st.split(":");
									data.putCharSequence("username",
											resultarray[0]);
									data.putCharSequence("password",
											oneKeyInfo.getPassword());
									if (resultarray[3] != null
											&& resultarray[3]
													.equalsIgnoreCase("0")) {
										data.putCharSequence("isPasswordSet",
												"false");
										isPasswordSet = false;
									} else {
										data.putCharSequence("isPasswordSet",
												"true");
										isPasswordSet = true;
									}
									msg.setData(data);
									msg.what = MSG_STARTBINDING;
									myHandler.sendMessage(msg);
									return;
								case -1:
									LogUtil.d(TAG, "retry 1s later");
									continue;
								case -2:
									closeProgressDialog();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showLoginFailDialog();
										}
									});
									return;
								default:
									myHandler.removeMessages(MSG_TIMEOUT);
									return;
								}
							}
						}
						// On cancel, the pending timeout is removed so no timeout error appears
						// later.
						if (cancle)
							myHandler.removeMessages(MSG_TIMEOUT);
						closeProgressDialog();

					} catch (Exception e) {
					} finally {
						SMSUtility.deleteLenovoSMS(AccountBindingActivity.this,
								mobile_phone);
					}
					closeProgressDialog();
				}
			};
			loginThread.start();
		}
	}

	/**
	 * Can be reached twice, from the receiver itself and from onDestroy; the exception from a
	 * second unregister is caught and printed.
	 */
	final void unRegistSMSReceiver() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * IError callbacks forward straight to ErrorTip with this activity as context.
	 */
	public void ErrorLocal(int errorCode) {
		ErrorTip.local(this, errorCode);
	}

	@Override
	public void ErrorLocal(String errorMsg) {
		ErrorTip.local(this, errorMsg);
	}

	public void ErrorNet(int errorCode) {
		ErrorTip.net(this, errorCode);
	}

	@Override
	public void ErrorNet(String errorMsg) {
		ErrorTip.net(this, errorMsg);
	}

	/**
	 * Request 7 is the forgot-password screen. Result code 8 returns new credentials and starts a
	 * non-one-key bind at once. Any other RESULT_OK that carries a username only prefills the
	 * account field and clears the password.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 7 && resultCode == 8) {

			username = data.getStringExtra("UserName");
			password = data.getStringExtra("Password");
			startBinding(false);
		} else if (resultCode == RESULT_OK) {
			String username = data.getStringExtra("username");
			if (username != null) {
				mPasswordEdit.setText("");
				mAccountEdit.setText(username);
				mAccountEdit.setSelection(username.length());
				hideErrorMessage();
			}
		}
	}

	/**
	 * In "bind another" mode, back returns to the previous read-only view and restores its
	 * displayMode instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		if (isBindAnother) {
			hideErrorMessage();
			mBindingForgetpwd.setVisibility(View.INVISIBLE);
			mAccountInputLinearLayout.setVisibility(View.GONE);
			mAccountLinearLayout.setVisibility(View.VISIBLE);
			mBindingAnotherLayout.setVisibility(View.VISIBLE);
			displayMode = PreDisplayMode;
			isBindAnother = false;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Every click goes through the 1 s debounce first, including back, clear and show-password.
	 */
	@Override
	public void onClick(View v) {

		if (isFastDoubleClick()) {
			return;
		}
		int id = v.getId();
		if (id == ResourceProxy.getIdentifier(this, "id",
				"account_binding_ok")) {
			if (displayMode == DISPLAY_ONEKEY_MODE) {
				boolean airplane = SMSUtility.isAirplaneModeOn(this);
				if (airplane)
					Toast.makeText(
							this,
							ResourceProxy.getIdentifier(this, "string",
									"onekey_airplanemode"), Toast.LENGTH_LONG)
							.show();
				else {
					// A running SMS worker is stopped through cancle and interrupt. cancle is then
					// cleared so the new worker's loop can run.
					if (loginThread != null) {
						cancle = true;
						try {
							loginThread.interrupt();
						} catch (Exception e) {
						}
						loginThread = null;
					}
					cancle = false;
					startOneKeyAccountBindingProgress();
				}
			} else {
				// NOT mode has its input fields hidden, so the displayed username is used together
				// with a fixed six-character password value.
				if (displayMode == DISPLAY_NOT_LENOOVOID_MODE) {
					username = mBinging_account_name.getText().toString();
					password = "111111";
				} else {
					username = mAccountEdit.getText().toString();

					password = mPasswordEdit.getText().toString();
				}

				// Checks run in this order: empty username, empty password, no "@" and not 11
				// characters, then password length outside 4 to 20. Example: "abc" fails the third
				// check, while "a@b" or any 11-character name passes it.
				if (username.length() == 0) {
					showErrorMessage(ResourceProxy.getIdentifier(this, "string",
							"lenovouser_login_error5"));
					mAccountEdit.requestFocus();
					showErrorLayout(true);
				} else if (password.length() == 0) {
					showErrorMessage(ResourceProxy.getIdentifier(this, "string",
							"lenovouser_login_error4"));;
					mPasswordEdit.requestFocus();
					showErrorLayout(false);
				} else if (!username.contains("@") && username.length() != 11) {
					showErrorMessage(ResourceProxy.getIdentifier(this, "string",
							"lenovouser_login_error7"));
					mAccountEdit.requestFocus();
					showErrorLayout(true);
				}else if(password.length()<4||password.length()>20){
					showErrorMessage(ResourceProxy.getIdentifier(this,
									"string", "lenovouser_register_error3"));
				    mPasswordEdit.requestFocus();
					showErrorLayout(false);
						
				} else {
					startBinding(false);
				}
			}

		} else if (id == ResourceProxy.getIdentifier(this, "id",
				"binding_text_forgetpwd")) {
			// Started for result with request code 7; onActivityResult handles what it returns.
			Intent intent = new Intent(AccountBindingActivity.this,
					FindPasswordActivity.class);
			intent.putExtra("current_account", mAccountEdit.getText()
					.toString());
			intent.putExtra("isBinding", true);
			startActivityForResult(intent, 7);
		} else if (id == ResourceProxy.getIdentifier(this, "id",
				"accountbinding_title_text")
				|| id == ResourceProxy.getIdentifier(this, "id",
						"accountbinding_title_back")) {
			try {
				View v1 = getCurrentFocus();
				if (v1 != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v1.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception localException) {
			}
			onBackPressed();
		} else if (id == ResourceProxy.getIdentifier(this, "id",
				"b_account_bindingshowPW")) {
			// Toggles between hidden and visible password input and swaps the icon. The cursor is
			// then put back at the end of the text.
			if (showPSW) {
				mPasswordEdit
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				bShowPsw.setBackgroundResource(ResourceProxy.getIdentifier(
						this, "drawable", "password_visible_icon"));
				showPSW = false;
			} else {
				mPasswordEdit
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				bShowPsw.setBackgroundResource(ResourceProxy.getIdentifier(
						this, "drawable", "password_invisible_icon"));
				showPSW = true;
			}
			mPasswordEdit.setSelection(mPasswordEdit.getText().length());
		} else if (id == ResourceProxy.getIdentifier(this, "id",
				"b_account_bindingclearAccountName")) {
			mAccountEdit.setText("");
		} else if (id == ResourceProxy.getIdentifier(this, "id",
				"binding_another")) {
			hideErrorMessage();
			mAccountInputLinearLayout.setVisibility(View.VISIBLE);
			mAccountLinearLayout.setVisibility(View.GONE);
			mBindingAnotherLayout.setVisibility(View.GONE);
			mBindingForgetpwd.setVisibility(View.VISIBLE);
			mAccountEdit.setText("");
			mPasswordEdit.setText("");
			PreDisplayMode = displayMode;
			displayMode = DISPLAY_NO_USERNAME_MODE;
			isBindAnother = true;
		}
	}

	/**
	 * Only reads state here; the views are built in onResume. initDisplayMode must run after the
	 * extras are read and before the first onResume. On API 21+ the status bar gets a fixed
	 * colour.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor("#0f66ad"));
		}
		requestWindowFeature(1);
		setContentView(ResourceProxy.getIdentifier(this, "layout",
				"account_binding"));
		Intent intent = getIntent();
		appkey = intent.getStringExtra("appkey");
		accesstoken = intent.getStringExtra("accesstoken");
		refreshtoken = intent.getStringExtra("refreshtoken");
		oauthversion = intent.getStringExtra("oauthversion");
		screenname = intent.getStringExtra("screenname");
		// The account name arrives in the "email" extra.
		username = intent.getStringExtra("email");
		thirdName = intent.getStringExtra("name");
		thirdDes = intent.getStringExtra("thirddesc");
		existed = intent.getStringExtra("existed");
		profileimageurl = intent.getStringExtra("profileimageurl");
		revealScreenname = intent.getStringExtra("reveal_ScreenName");

		ssoLogin = intent.getBooleanExtra("sso", false);
		rid = intent.getStringExtra("rid");
		appPackageName = intent.getStringExtra("appPackageName");
		appSign = intent.getStringExtra("appSign");

		myHandler = new MyHandler(this);

		initDisplayMode();
		mailends = getResources().getStringArray(
				ResourceProxy.getResource(this, "array", "emails"));
	}

	/**
	 * mDeadFlag is set first so worker callbacks still in flight skip the UI. Both threads are
	 * then interrupted, and cancle also stops the SMS loop.
	 */
	@Override
	protected void onDestroy() {
		mDeadFlag = true;
		if (autoStrs != null) {
			autoStrs = new String[0];
		}
		closeProgressDialog();
		unRegistSMSReceiver();
		if (loginThread != null) {
			cancle = true;
			try {
				loginThread.interrupt();
			} catch (Exception e) {
			}
			loginThread = null;
		}
		if (bindingThread != null) {
			try {
				bindingThread.interrupt();
			} catch (Exception e) {
			}
			bindingThread = null;
		}
		super.onDestroy();
	}

	/**
	 * On grant, the one-key flow restarts. On denial, the "no permission" dialog appears only when
	 * the rationale may be shown and Utility.showPermissionDenyTips returned false.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_PERMISSIONS_ONEKEY:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission Granted
				startOneKeyAccountBindingProgress();
			} else {
				if (shouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS)
						&& !Utility
								.showPermissionDenyTips(
										AccountBindingActivity.this,
										Manifest.permission.SEND_SMS,
										REQUEST_CODE_ASK_PERMISSIONS_ONEKEY)) {
					DialogUtil
							.showLenovoDialog(
									AccountBindingActivity.this,
									null,
									ResourceProxy.getIdentifier(
											AccountBindingActivity.this,
											"string",
											"no_such_permission_sms"),
									null,
									-1,
									ResourceProxy
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_btn_ok"),
									true, null, true);
				}
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	/**
	 * The profile image is downloaded on the AsyncTask's background thread; onPostExecute runs on
	 * the main thread and shows it as a circle, keeping the default icon when the download failed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initViews();
		if (profileimageurl != null) {
			new AsyncTask<String, Void, Bitmap>() {

				protected Bitmap doInBackground(String... strs) {
					return getImage(strs[0]);
				}

				protected void onPostExecute(Bitmap result) {
					if (result != null) {
						mPhoto.setImageDrawable(new CircleImageDrawable(result));
					}
				}
			}.execute(new String[] { profileimageurl });
		}
		hideErrorMessage();
	}

	/**
	 * Holds the activity weakly, so the 90 s delayed timeout does not keep a destroyed activity
	 * alive; messages are dropped once it is collected. It is created in onCreate on the main
	 * thread, so handleMessage runs there.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<AccountBindingActivity> mActivity;

		MyHandler(AccountBindingActivity activity) {
			mActivity = new WeakReference<AccountBindingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AccountBindingActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case MSG_TIMEOUT:
					activity.doTimeOut();
					break;
				case MSG_STARTBINDING:
					activity.doStartBinding(msg);
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * At most one thread of each kind is tracked; starting a new one interrupts and replaces the
	 * old one.
	 */
	private Thread loginThread = null;
	private Thread bindingThread = null;

	/**
	 * Handles the send result of the one-key SMS. Any result other than RESULT_OK triggers one
	 * resend through the multi-SIM path. The receiver unregisters itself after the first matching
	 * broadcast, so later ones are ignored.
	 */
	class SmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null) {
				return;
			}
			int resultCode = getResultCode();
			LogUtil.d(TAG, "send sms message returned = " + resultCode);
			String action = intent.getAction();
			if ("SMS_SEND_ACTION".equals(action)) {
				if (resultCode != Activity.RESULT_OK) {
					SMSUtility.sendMultiSimSms(AccountBindingActivity.this,
							oneKeyInfo);
				}
				unRegistSMSReceiver();
			}
		}
	}
}
