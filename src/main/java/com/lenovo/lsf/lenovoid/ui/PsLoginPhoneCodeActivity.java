/*
 * Screen for signing in with a phone number and a code sent by SMS. The user enters the number,
 * types the code shown in a captcha image fetched by VerifyCodeTask, and taps the SMS button,
 * which runs AuthenCodeTask and a resend countdown. The user then enters the six-character SMS
 * code and taps login, which runs sign-in on a worker thread. Text watchers enable the login and
 * SMS buttons only when the needed fields hold text, and error state is shared through
 * isErrorShowing and the commonError view. The outcome goes back to the caller as an activity
 * result plus a broadcast restricted by a permission.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.CountDownTimerUtils;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.ErrorTip;
import com.lenovo.lsf.lenovoid.utility.ErrorTip.IError;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * onClick dispatches every click registered in initViews on this activity. The ErrorLocal and
 * ErrorNet methods below implement ErrorTip.IError.
 */
public class PsLoginPhoneCodeActivity extends Activity implements View.OnClickListener, ErrorTip.IError {
    private static final String TAG = "PsLoginCommonActivity";
    /**
     * Dialog ids read by showLoginDialog: 5 shows the progress dialog while signing in.
     */
    private static final int DIALOG_COMMONLOGIN_LOGINING = 5;
    /**
     * 1 dismisses the progress dialog and shows the failure dialog.
     */
    private static final int DIALOG_LOGIN_FAILURE = 1;
    /**
     * Request code that onActivityResult checks for a returned user name or a returned token.
     */
    private static final int REQUEST_FINDPWD_CODE = 6;
    /**
     * ERROR_TYPE_* values choose which input showErrorLayout turns red: account, captcha code or
     * SMS code.
     */
    private static final int ERROR_TYPE_ACCOUNT = 1;
    private static final int ERROR_TYPE_VERIFYCODE = 2;
    private static final int ERROR_TYPE_AUTHENCODE = 3;
    /**
     * Set false when sign-in returns USS-0999 and set true after a token is obtained.
     */
    protected boolean mRequestNewAccount = true;
    EditText atAccount, edVerifyCode, edAuthenCode;
    /**
     * password holds the SMS code typed into edAuthenCode. rid comes from the launching intent and
     * decides whether a token is fetched after sign-in.
     */
    String username, rid, password;
    Button bClearAccountName, bLogin;
    private TextView commonError, titleText, tv_msg_tip;
    RelativeLayout accountnameLayout, authenCodeLayout;
    RelativeLayout verifyCodeLayout;
    private ImageView titleBack;
    ImageView verifyImageView;
    private String msgkey;
    private String uName;
    String mCallAppName = null;
    /**
     * Key that links the captcha image to the SMS request. VerifyCodeTask replaces it before each
     * image fetch, and AuthenCodeTask sends it.
     */
    String localVerifyCode;
    private String verifyCode;
    TextView tv_get_sms_authen_code;
    String appPackageName, appSign;
    /**
     * Progress dialog shown during sign-in; every showErrorMessage overload and the failure dialog
     * dismiss it.
     */
    private Dialog myDialog;
    private RelativeLayout titlelayout;
    /**
     * Registered once in onResume and unregistered in onDestroy.
     */
    private CloseSdkReceiver closeSdkReceiver;
    /**
     * Time of the last click that isFastDoubleClick accepted; it starts at 0, so the first click
     * always passes.
     */
    private long lastClickTime;
    /**
     * Non-null while a task runs. Each task clears its own field in onPostExecute, which allows
     * the next one to start.
     */
    PsLoginPhoneCodeActivity$VerifyCodeTask verifyCodeTask;
    PsLoginPhoneCodeActivity$AuthenCodeTask authenCodeTask;
    /**
     * Assigned when the SMS button is clicked; AuthenCodeTask posts "right" or "mistake" to it.
     */
    Handler handler;
    String errorMsg = "";
    /**
     * Set only by showErrorLayout and cleared only by hideErrorMessage. Watchers and focus
     * listeners check it to reset a red field once the user acts.
     */
    boolean isErrorShowing;
    /**
     * The text watchers check it so the SMS button is not re-enabled while the countdown runs.
     */
    boolean timerFinished = true;

    /**
     * Sets up the window and the layout, reads the intent extras and loads
     * the verify code image.
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour API exists only from API 21. initFromConfig can set the colour
        // again later from the stored settings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {// 5.0
            // 或更高版本
            Window window = this.getWindow();
            // 取消设置Window半透明的Flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置状态栏的颜色
            window.setStatusBarColor(Color.parseColor("#0f66ad"));

        }
        /* Obtain the parameters from intent, which call this activity. */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before this, since the platform rejects window
        // features once content has been set.
        setContentView(ResourceProxy.getIdentifier(this, "layout", "activity_login_phone_code"));
        // Only the title bar is found here, because initFromConfig reads it. The other views are
        // found in initViews on each resume.
        titlelayout = (RelativeLayout) findViewById(ResourceProxy.getIdentifier(this, "id", "title_layout"));
        Intent intent = getIntent();
        rid = intent.getStringExtra("rid");
        mCallAppName = intent.getStringExtra("CallPackageName");
        appPackageName = intent.getStringExtra("appPackageName");
        appSign = intent.getStringExtra("appSign");
        // A non-null msgkey makes initViews fill and lock the account field with current_account.
        msgkey = intent.getStringExtra("msgkey");
        uName = intent.getStringExtra("current_account");
        AnalyticsDataHelper.initAnalyticsTracker(this);
        // Starts the first captcha fetch, and its key, as soon as the screen is created.
        refreshVerifyImage();
    }

    /**
     * Finds the views and sets up their listeners.
     */
    private void initViews() {
        titleText = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "common_title_text"));
        tv_msg_tip = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "tv_msg_tip"));
        titleBack = (ImageView) findViewById(ResourceProxy.getIdentifier(this, "id", "common_title_back"));
        titleText.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        myDialog = new ProgressDialog(this);
        atAccount = (EditText) findViewById(ResourceProxy.getIdentifier(this, "id", "at_account"));
        edVerifyCode = (EditText) findViewById(ResourceProxy.getIdentifier(this, "id", "verifyCode"));
        edAuthenCode = (EditText) findViewById(ResourceProxy.getIdentifier(this, "id", "et_authen_code"));
        edAuthenCode.setTypeface(Typeface.SANS_SERIF);
        commonError = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "tv_commonError"));
        accountnameLayout = (RelativeLayout) findViewById(ResourceProxy.getIdentifier(this, "id", "re_accountname"));
        authenCodeLayout = (RelativeLayout) findViewById(ResourceProxy.getIdentifier(this, "id", "re_authen_code"));
        verifyCodeLayout = (RelativeLayout) findViewById(ResourceProxy.getIdentifier(this, "id", "re_verify_code"));
        bClearAccountName = (Button) findViewById(ResourceProxy.getIdentifier(this, "id", "b_clearAccountName"));
        bClearAccountName.setOnClickListener(this);
        bLogin = (Button) findViewById(ResourceProxy.getIdentifier(this, "id", "b_login"));
        bLogin.setOnClickListener(this);
        verifyImageView = (ImageView) findViewById(ResourceProxy.getIdentifier(this, "id", "localVerifyCode"));
        verifyImageView.setOnClickListener(this);
        tv_get_sms_authen_code = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "tv_get_sms_authen_code"));
        tv_get_sms_authen_code.setOnClickListener(this);
        // Title text; initViews sets it again later when ConfigManager reports an overseas setup.
        titleText.setText(ResourceProxy.getIdentifier(this, "string", "login_common_msg_code"));
        atAccount.setHint(ResourceProxy.getIdentifier(this, "string", "login_common_et_hint_phone"));
        atAccount.setInputType(InputType.TYPE_CLASS_PHONE);
        atAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {

            }

            @Override
            // s为当前文本，start表示开始输入位置，before为删除字符的数量，count表示字符数
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Typing after an error restores this field's focus background and hides the
                // message.
                if (isErrorShowing) {
                    accountnameLayout.setBackgroundResource(ResourceProxy
                            .getIdentifier(PsLoginPhoneCodeActivity.this,
                                    "drawable", "edite_background_focus"));
                    hideErrorMessage();
                }
                // Login is enabled only when all three fields hold text. Otherwise the SMS button
                // is enabled only when the number and captcha code are filled and no countdown is
                // running, and it is disabled when either is empty.
                if (!"".equalsIgnoreCase(s.toString())) {
                    bClearAccountName.setVisibility(View.VISIBLE);
                    if (!"".equals(edAuthenCode.getText().toString().trim())
                            && !"".equals(edVerifyCode.getText().toString().trim())) {
                        bLogin.setEnabled(true);
                        bLogin.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        if (!atAccount.getText().toString().trim().equals("")
                                && !"".equals(edVerifyCode.getText().toString()
                                .trim())) {
                            if (timerFinished) {
                                tv_get_sms_authen_code
                                        .setEnabled(true);
                            }
                        } else {
                            tv_get_sms_authen_code
                                    .setEnabled(false);
                        }
                        bLogin.setEnabled(false);
                        bLogin.setTextColor(Color.parseColor("#42000000"));
                    }
                } else {
                    // An empty number hides the clear button and disables both login and the SMS
                    // button.
                    bClearAccountName.setVisibility(View.INVISIBLE);
                    bLogin.setEnabled(false);
                    bLogin.setTextColor(Color.parseColor("#42000000"));
                    tv_get_sms_authen_code.setEnabled(false);
                }
            }
        });
        // When opened with a msgkey, the number is prefilled and locked, a tip is shown, and focus
        // and the keyboard go straight to the captcha code field.
        if (msgkey != null) {
            atAccount.setText(uName);
            tv_msg_tip.setVisibility(View.VISIBLE);
            tv_msg_tip.setText(ResourceProxy.getIdentifier(this, "string",
                    "login_msg_tip"));
            tv_msg_tip.setTextColor(Color.parseColor("#212121"));
            accountnameLayout.setBackgroundResource(ResourceProxy
                    .getIdentifier(this, "drawable", "edite_background_null"));
            bClearAccountName.setVisibility(View.GONE);
            verifyCodeLayout.setBackgroundResource(ResourceProxy.getIdentifier(
                    this, "drawable", "edite_background_focus"));
            atAccount.setFocusable(false);
            atAccount.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            edVerifyCode.setFocusable(true);
            edVerifyCode.setFocusableInTouchMode(true);
            edVerifyCode.requestFocus();
            imm.showSoftInput(edVerifyCode,
                    InputMethodManager.SHOW_FORCED);
        }
        // Typed characters are limited to digits and a decimal point.
        atAccount.setKeyListener(new DigitsKeyListener(false, true));

        edAuthenCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same reset of a red field as the account watcher.
                if (isErrorShowing) {
                    authenCodeLayout.setBackgroundResource(ResourceProxy
                            .getIdentifier(PsLoginPhoneCodeActivity.this,
                                    "drawable", "edite_background_focus"));
                    hideErrorMessage();
                }
                // Login is enabled only when the SMS code, number and captcha code all hold text;
                // the SMS code length is checked only on click.
                if (!"".equalsIgnoreCase(s.toString())) {
                    if (!"".equals(atAccount.getText().toString().trim())
                            && !"".equals(edVerifyCode.getText().toString()
                            .trim())) {
                        bLogin.setEnabled(true);
                        bLogin.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        bLogin.setEnabled(false);
                        bLogin.setTextColor(Color.parseColor("#42000000"));
                    }
                } else {
                    bLogin.setEnabled(false);
                    bLogin.setTextColor(Color.parseColor("#42000000"));
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        edVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (isErrorShowing) {
                    verifyCodeLayout.setBackgroundResource(ResourceProxy
                            .getIdentifier(PsLoginPhoneCodeActivity.this,
                                    "drawable", "edite_background_focus"));
                    hideErrorMessage();
                }
                // With all three fields filled, the SMS button is enabled without checking
                // timerFinished. With only the number filled, it is enabled only once the
                // countdown has finished.
                if (!"".equalsIgnoreCase(s.toString())) {
                    if (!"".equals(atAccount.getText().toString().trim())
                            && !"".equals(edAuthenCode.getText().toString()
                            .trim())) {
                        tv_get_sms_authen_code
                                .setEnabled(true);
                        bLogin.setEnabled(true);
                        bLogin.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        if (!"".equals(atAccount.getText().toString().trim())) {
                            if (timerFinished) {
                                tv_get_sms_authen_code
                                        .setEnabled(true);
                            }
                        }
                        bLogin.setEnabled(false);
                        bLogin.setTextColor(Color.parseColor("#42000000"));
                    }
                } else {
                    // An empty captcha code disables both the SMS button and login.
                    tv_get_sms_authen_code.setEnabled(false);
                    bLogin.setEnabled(false);
                    bLogin.setTextColor(Color.parseColor("#42000000"));
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        if (ConfigManager.isOversea(this)) {
            titleText.setText(ResourceProxy.getIdentifier(this, "string",
                    "login"));
        }
        atAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorMessage();
            }
        });
        atAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                try {
                    // Both focused branches set the focus background and hide a shown error;
                    // "".endsWith(text) is true only when the text is empty. Losing focus restores
                    // the plain background.
                    if (hasFocus && "".endsWith(atAccount.getText().toString())) {
                        accountnameLayout.setBackgroundResource(ResourceProxy.getIdentifier(PsLoginPhoneCodeActivity.this, "drawable", "edite_background_focus"));
                        if (isErrorShowing) {
                            hideErrorMessage();
                        }
                    } else if (hasFocus) {
                        accountnameLayout.setBackgroundResource(ResourceProxy.getIdentifier(PsLoginPhoneCodeActivity.this, "drawable", "edite_background_focus"));
                        if (isErrorShowing) {
                            hideErrorMessage();
                        }
                    } else {
                        accountnameLayout.setBackgroundResource(ResourceProxy.getIdentifier(PsLoginPhoneCodeActivity.this, "drawable", "edite_background"));
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, e.toString());
                }
            }
        });
        edAuthenCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                // Focus turns the field blue and hides a shown error; losing focus restores the
                // plain background.
                if (hasFocus) {
                    authenCodeLayout
                            .setBackgroundResource(ResourceProxy.getIdentifier(
                                    PsLoginPhoneCodeActivity.this, "drawable",
                                    "edite_background_focus"));
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                } else {
                    authenCodeLayout.setBackgroundResource(ResourceProxy
                            .getIdentifier(PsLoginPhoneCodeActivity.this,
                                    "drawable", "edite_background"));
                }
            }
        });
        edVerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                // Same focus handling as the SMS code field, applied to the captcha code field.
                if (hasFocus) {
                    verifyCodeLayout
                            .setBackgroundResource(ResourceProxy.getIdentifier(
                                    PsLoginPhoneCodeActivity.this, "drawable",
                                    "edite_background_focus"));
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                } else {
                    verifyCodeLayout.setBackgroundResource(ResourceProxy
                            .getIdentifier(PsLoginPhoneCodeActivity.this,
                                    "drawable", "edite_background"));
                }
            }
        });

        // Sets the starting state of the login button from whatever the number and SMS code fields
        // hold at this point.
        if (!"".equals(edAuthenCode.getText().toString())
                && !"".equals(atAccount.getText().toString())) {
            bLogin.setEnabled(true);
            bLogin.setTextColor(Color.parseColor("#ffffff"));
        }
        // Runs last so that configured colours and button drawables override those from the
        // layout.
        initFromConfig();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "requestCode = " + requestCode + ",resultCode = "
                + resultCode + ",data = " + data);
        // RESULT_OK on this request code puts the returned user name into the account field, which
        // triggers the account watcher.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FINDPWD_CODE:
                    String username = data.getStringExtra("username");
                    atAccount.setText(username);
                    break;
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                case REQUEST_FINDPWD_CODE:
                    String rst;
                    // Result code 8 carries a token in "st" and its lifetime in "ttl". The screen
                    // then finishes as a successful sign-in with the success broadcast.
                    if (resultCode == 8) {
                        rst = data.getStringExtra("st");
                        LogUtil.d(TAG, "st received");
                        finishLoginInfo(true, true,
                                UserAuthHelper.setSTInfo(true, rst, data.getStringExtra("ttl")));
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns one input red for the given ERROR_TYPE_* value and sets isErrorShowing. Any other
     * value sets only the flag.
     */
    final void showErrorLayout(final int type) {
        isErrorShowing = true;
        if (type == ERROR_TYPE_ACCOUNT) {
            accountnameLayout.setBackgroundResource(ResourceProxy
                    .getIdentifier(this, "drawable", "edite_background_error"));
        } else if (type == ERROR_TYPE_AUTHENCODE) {
            authenCodeLayout.setBackgroundResource(ResourceProxy.getIdentifier(
                    this, "drawable", "edite_background_error"));
        } else if (type == ERROR_TYPE_VERIFYCODE) {
            verifyCodeLayout.setBackgroundResource(ResourceProxy.getIdentifier(
                    this, "drawable", "edite_background_error"));
        }
    }

    /**
     * Hides the message only; callers restore field backgrounds themselves.
     */
    final void hideErrorMessage() {
        commonError.setVisibility(View.INVISIBLE);
        isErrorShowing = false;
    }

    /**
     * Returns true when under 1000 ms have passed since the last accepted click. Only accepted
     * clicks move lastClickTime: with clicks at t, t+500 and t+1200, the second is rejected and
     * the third accepted, measured from t. Math.abs also rejects a click made after the clock went
     * back by less than a second.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (Math.abs(timeD) < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * The number is checked before a new captcha is fetched. If it is empty, fails checkUserName
     * or fails checkPhoneNum, an error is shown and the account field marked. Otherwise the image
     * is refreshed when online, or a toast is shown when offline.
     */
    private void onRefreshVCClicked(View view) {
        username = atAccount.getText().toString().trim();
        if (username.length() == 0) {
            showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                    "lenovouser_login_error5"), false);
            atAccount.requestFocus();
            showErrorLayout(ERROR_TYPE_ACCOUNT);
        } else if(!Utility.checkUserName(username)){
            showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                    "lenovouser_phonenumber_format_error"), false);
            atAccount.requestFocus();
            showErrorLayout(ERROR_TYPE_ACCOUNT);
        } else if (!PatternUtil.checkPhoneNum(username)) {
            showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                    "lenovouser_phonenumber_format_error"), false);
            atAccount.requestFocus();
            showErrorLayout(ERROR_TYPE_ACCOUNT);
        } else if (NetworkUtil.hasNetwork(PsLoginPhoneCodeActivity.this)) {
            AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_n_phone", null, 0);
            refreshVerifyImage();
        } else {
            AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_n_phone_no_net", null, 0);
            Toast.makeText(this, ResourceProxy.getIdentifier(this, "string", "lenovouser_login_networkfailure"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks run in this order: number present, checkUserName, captcha code present, captcha code
     * exactly 5 characters, checkPhoneNum. The first failure shows its message and stops.
     */
    private void refreshSMSAuthenCode() {
        username = atAccount.getText().toString().trim();
        verifyCode = edVerifyCode.getText().toString();
        if (username.length() == 0) {
            showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                    "lenovouser_login_error5"), false);
            atAccount.requestFocus();
            showErrorLayout(ERROR_TYPE_ACCOUNT);
        } else if(!Utility.checkUserName(username)){
            showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                    "lenovouser_phonenumber_format_error"), false);
            atAccount.requestFocus();
            showErrorLayout(ERROR_TYPE_ACCOUNT);
        } else if (verifyCode.length() == 0) {
            showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                    "lenovouser_login_error4"), false);
            edVerifyCode.requestFocus();
            showErrorLayout(ERROR_TYPE_VERIFYCODE);
        } else if (verifyCode.length() != 5) {
            showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                    "lenovouser_register_error5"), false);
            edVerifyCode.requestFocus();
            showErrorLayout(ERROR_TYPE_VERIFYCODE);
        } else if (!PatternUtil.checkPhoneNum(username)) {
            showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                    "lenovouser_phonenumber_format_error"), false);
            atAccount.requestFocus();
            showErrorLayout(ERROR_TYPE_VERIFYCODE);
        } else if (NetworkUtil.hasNetwork(PsLoginPhoneCodeActivity.this)) {
            AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_n_phone", null, 0);
            // only one SMS code request at a time
            if (authenCodeTask == null) {
                // The task gets trimmed copies of both fields, so surrounding spaces in the
                // captcha code are not sent.
                String phone = atAccount
                        .getText().toString().trim();
                String code = edVerifyCode
                        .getText().toString().trim();
                authenCodeTask = new PsLoginPhoneCodeActivity$AuthenCodeTask(this, phone,
                        code);
                authenCodeTask.execute();
            }
        } else {
            AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_n_phone_no_net", null, 0);
            Toast.makeText(this, ResourceProxy.getIdentifier(this, "string", "lenovouser_login_networkfailure"), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("NewApi")
    private void showDropDown() {
        try {
            if (isFinishing()
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                    || !isDestroyed()) {
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views and listeners are set up here, so initViews runs on every resume and not only
        // once.
        initViews();
        hideErrorMessage();
        // Close the SDK all activities
        if (closeSdkReceiver == null) {
            // The null check keeps one receiver registered even though onResume repeats.
            closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    closeSdkReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the progress dialog and unregisters the receiver so neither outlives the
        // activity.
        if (myDialog != null) {
            myDialog.cancel();
        }
        if (closeSdkReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    closeSdkReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        /*
         * Send a broadcast that the login was cancelled.
         */
        sendResultBroadcast();
        try {
            // The cancel broadcast has already gone out before the default back handling runs.
            super.onBackPressed();
        } catch (Exception e) {
        }
    }

    /**
     * Cancel broadcast; only receivers holding the named permission get it.
     */
    private void sendResultBroadcast() {
        Intent intentCancel = new Intent();
        intentCancel.setAction("com.lenovo.lsf.id.action.LOGIN_CANCEL");
        sendBroadcast(intentCancel, "com.lenovo.lsf.permission.setup_wizard");
    }

    /**
     * Success or failure broadcast, sent under the same permission as the cancel broadcast.
     */
    private void sendResultBroadcast(boolean isSuccess) {
        if (isSuccess) {
            Intent intentSuccess = new Intent();
            intentSuccess.setAction("com.lenovo.lsf.id.action.LOGIN_SUCCESS");
            sendBroadcast(intentSuccess, "com.lenovo.lsf.permission.setup_wizard");
        } else {
            Intent intentFailed = new Intent();
            intentFailed.setAction("com.lenovo.lsf.id.action.LOGIN_FAILED");
            sendBroadcast(intentFailed, "com.lenovo.lsf.permission.setup_wizard");
        }
    }

    private void finishLogin(boolean isSuccess, String st) {
        Intent data = new Intent();
        data.putExtra("ret", isSuccess);
        data.putExtra("st", st);
        data.putExtra("name", username);
        this.setResult(RESULT_OK, data);
        sendResultBroadcast(isSuccess);
        finish();
    }

    /**
     * Always sets RESULT_OK: the outcome is in the "ret" extra, and broadCast alone chooses the
     * success or failed broadcast. stInfo must be non-null. It is called both on the UI thread and
     * on the sign-in worker thread.
     */
    final void finishLoginInfo(boolean broadCast, boolean isSuccess, STInfo stInfo) {
        String st = stInfo.getSt();
        String sttime = stInfo.getStTTL();
        Intent data = new Intent();
        data.putExtra("ret", isSuccess);
        data.putExtra("st", st);
        data.putExtra("ttl", sttime);
        data.putExtra("name", username);
        this.setResult(RESULT_OK, data);
        sendResultBroadcast(broadCast);
        finish();
    }

    /**
     * Signs in on a new thread with regLoginClientByCode, passing the number, rid and SMS code.
     * Error and toast UI goes through runOnUiThread, while finishLoginInfo is called straight from
     * the worker except in the USS-0999 case.
     */
    private void startLoginProcess(final boolean newLogin) {
        new Thread() {
            public void run() {
                long start = System.currentTimeMillis();
                LoginResultInfo loginResultInfo = NormalSingleUserAuthHelper
                        .regLoginClientByCode(
                                PsLoginPhoneCodeActivity.this, username,
                                rid, password);
                final String resultInfo = loginResultInfo.getResultData();
                // errFlag means the result data is a message to show as it is.
                if (loginResultInfo.errFlag) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorMessage(resultInfo);
                        }
                    });
                } else {
                    // A result starting with "USS" is an error code. The text must be at least
                    // three characters long, or substring throws.
                    if (resultInfo.substring(0, 3).equalsIgnoreCase("USS")) {
                        AnalyticsDataHelper.trackEventFail(
                                "lenovoid_login",
                                Utility.isEmaiName(username) ? "clk_login_n_email_r_f" : "clk_login_n_phone_r_f",
                                resultInfo);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Known codes map to a message. Account and SMS code errors
                                    // also mark their field red, USS-0999 also finishes the screen
                                    // as failed, and any other code shows the failure dialog.
                                    if (resultInfo.equalsIgnoreCase("USS-0100")) {
                                        showErrorMessage(ResourceProxy
                                                .getIdentifier(
                                                        PsLoginPhoneCodeActivity.this,
                                                        "string",
                                                        "lenovouser_login_error7"));
                                        atAccount.requestFocus();
                                        showErrorLayout(ERROR_TYPE_ACCOUNT);
                                    } else if (resultInfo.equalsIgnoreCase("USS-0101")) {
                                        showErrorMessage(ResourceProxy
                                                .getIdentifier(
                                                        PsLoginPhoneCodeActivity.this,
                                                        "string",
                                                        "lenovouser_login_error2"));
                                        edAuthenCode.requestFocus();
                                        showErrorLayout(ERROR_TYPE_AUTHENCODE);
                                    } else if (resultInfo.equalsIgnoreCase("USS-0103")) {
                                        showErrorMessage(ResourceProxy
                                                .getIdentifier(PsLoginPhoneCodeActivity.this,
                                                        "string",
                                                        "lenovouser_login_error1"));
                                        atAccount.requestFocus();
                                        showErrorLayout(ERROR_TYPE_ACCOUNT);
                                    } else if (resultInfo.equalsIgnoreCase("USS-0151")) {
                                        showErrorMessage(ResourceProxy
                                                .getIdentifier(
                                                        PsLoginPhoneCodeActivity.this,
                                                        "string",
                                                        "lenovouser_login_error6"));
                                    } else if (resultInfo.equalsIgnoreCase("USS-0111")) {
                                        showErrorMessage(ResourceProxy
                                                .getIdentifier(
                                                        PsLoginPhoneCodeActivity.this,
                                                        "string",
                                                        "lenovouser_login_error8"));
                                    } else if (resultInfo.equalsIgnoreCase("USS-0105")) {
                                        showErrorMessage(ResourceProxy
                                                .getIdentifier(
                                                        PsLoginPhoneCodeActivity.this,
                                                        "string",
                                                        "lenovouser_login_error3"));
                                    } else if (resultInfo.equalsIgnoreCase("USS-0110")) {
                                        showErrorMessage(ResourceProxy
                                                .getIdentifier(PsLoginPhoneCodeActivity.this,
                                                        "string",
                                                        "lenovouser_onekey_imeiinvalid"));
                                    } else if (resultInfo.equalsIgnoreCase("USS-0999")) {
                                        mRequestNewAccount = false;
                                        showErrorMessage(ResourceProxy
                                                .getIdentifier(
                                                        PsLoginPhoneCodeActivity.this,
                                                        "string",
                                                        "psauthen_text20"));
                                        STInfo stInfo = UserAuthHelper
                                                .setSTInfo(false, resultInfo, null);
                                        finishLoginInfo(false, false, stInfo);
                                    } else {
                                        showLoginDialog(DIALOG_LOGIN_FAILURE);
                                    }
                                } catch (Exception e) {
                                    LogUtil.d(TAG, e.toString());
                                }
                            }
                        });
                    } else {
                        // Success path: timing and analytics first, then token handling depending
                        // on rid.
                        LogUtil.i(TAG, "Login success !");
                        long end = System.currentTimeMillis();
                        // Milliseconds since the worker started. It is reported in whole seconds,
                        // so 2750 ms counts as 2.
                        long aa = end - start;
                        LogUtil.d(TAG, "loginTime:" + aa);
                        AnalyticsDataHelper
                                .trackEvent(
                                        "lenovoid_login",
                                        Utility.isEmaiName(username) ? "clk_login_n_email_r_s"
                                                : "clk_login_n_phone_r_s",
                                        username);
                        AnalyticsDataHelper.trackEvent("lenovoid_login",
                                Utility.isEmaiName(username) ? "clk_login_n_email_s_time"
                                        : "clk_login_n_phone_s_time", username, (int) (aa / 1000), new ParamMap());
                        // With a rid, a token is fetched for the calling app before finishing.
                        // Without one, the screen finishes as a success with no token.
                        if (!TextUtils.isEmpty(rid)) {
                            DataCache.getInstance().setCommenData(PsLoginPhoneCodeActivity.this, "UserName", username);
                            STInfo stInfo = NormalSingleUserAuthHelper
                                    .getStDataInfo(
                                            PsLoginPhoneCodeActivity.this,
                                            rid,
                                            loginResultInfo.getUsername(),
                                            mCallAppName, appPackageName, appSign);
                            final boolean ret = stInfo.isStinfo();
                            if (ret) {
                                end = System.currentTimeMillis();
                                aa = end - start;
                                LogUtil.d(TAG, "stTime:" + aa);
                                AnalyticsDataHelper
                                        .trackEvent(
                                                "lenovoid_login",
                                                Utility.isEmaiName(username) ? "clk_login_n_email_s_st_s_time"
                                                        : "clk_login_n_phone_s_st_s_time",
                                                username, (int) (aa / 1000),
                                                new ParamMap());
                                AnalyticsDataHelper
                                        .trackEvent(
                                                "lenovoid_login",
                                                Utility.isEmaiName(username) ? "clk_login_n_email_s_st_r_s"
                                                        : "clk_login_n_phone_s_st_r_s",
                                                username);
                                // Caches the user name under a different group than the branch
                                // without a rid uses.
                                DataCache.getInstance().setValue(PsLoginPhoneCodeActivity.this, "LenovoUser", "UserName", username, UserAuthHelper.getAccountByName(PsLoginPhoneCodeActivity.this, username));
                                mRequestNewAccount = true;
                                // Hides the keyboard if a view has focus and shows the success
                                // toast on the UI thread; finishing continues on the worker
                                // meanwhile.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        View v = PsLoginPhoneCodeActivity.this
                                                .getCurrentFocus();
                                        if (v != null) {
                                            inputManager
                                                    .hideSoftInputFromWindow(v
                                                            .getWindowToken(),
                                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                        }
                                        Toast.makeText(
                                                getApplicationContext(),
                                                getString(ResourceProxy
                                                        .getIdentifier(
                                                                PsLoginPhoneCodeActivity.this,
                                                                "string",
                                                                "login_common_loginsuccess_toast")),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // Finishes as a success with the success broadcast and the fetched
                                // token.
                                finishLoginInfo(true, ret, stInfo);
                            } else {
                                String status = stInfo.getErrorCode();
                                AnalyticsDataHelper.trackEvent("lenovoid_login",
                                        Utility.isEmaiName(username) ? "clk_login_n_email_s_st_r_f"
                                                : "clk_login_n_phone_s_st_r_f",
                                        username);
                                // A code starting USS-0701 ends as a failure with no toast.
                                // USS-0195 skips the toast too. Any other code shows the text
                                // ErrorManager gives for the code without its first five
                                // characters, so "USS-0123" looks up "123".
                                if (status.startsWith("USS-0701")) {
                                    finishLoginInfo(false, false, stInfo);
                                } else {
                                    if (!status.equalsIgnoreCase("USS-0195")) {
                                        final String message = ErrorManager.getInstance()
                                                .getErrorString(PsLoginPhoneCodeActivity.this,
                                                        status.substring(5));
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    // ret is false here, so this always reports failure and sends
                                    // the failed broadcast.
                                    finishLoginInfo(false, ret, stInfo);
                                }
                            }
                        } else {
                            // Caches the user name together with the account found for it before
                            // finishing.
                            DataCache.getInstance().setValue(PsLoginPhoneCodeActivity.this, "DataCache", "UserName",
                                    username, UserAuthHelper.getAccountByName(PsLoginPhoneCodeActivity.this, username));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    View v = PsLoginPhoneCodeActivity.this
                                            .getCurrentFocus();
                                    if (v != null) {
                                        inputManager.hideSoftInputFromWindow(
                                                v.getWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                    Toast.makeText(
                                            getApplicationContext(),
                                            getString(ResourceProxy
                                                    .getIdentifier(
                                                            PsLoginPhoneCodeActivity.this,
                                                            "string",
                                                            "login_common_loginsuccess_toast")),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            final boolean ret = true;
                            // Success result carrying neither token nor lifetime.
                            STInfo stInfo = UserAuthHelper.setSTInfo(ret, null, null);
                            finishLoginInfo(true, ret, stInfo);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * ErrorTip.IError callbacks: each passes the resource id or text to ErrorTip's local or
     * network handler for this activity.
     */
    public void ErrorLocal(int msgResourceId) {

        ErrorTip.local(this, msgResourceId);
    }

    @Override
    public void ErrorLocal(String msg) {

        ErrorTip.local(this, msg);
    }

    public void ErrorNet(int msgResourceId) {

        ErrorTip.net(this, msgResourceId);
    }

    @Override
    public void ErrorNet(String msg) {

        ErrorTip.net(this, msg);
    }

    /*
     * This method displays the dialogs: DIALOG_COMMONLOGIN_LOGINING shows the
     * loading dialog "Login,Please wait...", DIALOG_LOGIN_FAILURE shows the
     * network failure dialog.
     */
    public void showLoginDialog(int id) {
        // Ids other than the two dialog constants are ignored.
        switch (id) {
            case DIALOG_COMMONLOGIN_LOGINING: {
                DialogUtil.showLoadingDialog(this, myDialog, getString(ResourceProxy.getIdentifier(this, "string", "login_common_logining")));
                break;
            }
            case DIALOG_LOGIN_FAILURE: {
                // The progress dialog is dismissed before the failure dialog appears.
                myDialog.dismiss();
                DialogUtil.showLenovoDialog(this, null, ResourceProxy
                                .getIdentifier(this, "string",
                                        "lenovouser_login_networkfailure"), null,
                        -1, ResourceProxy.getIdentifier(this, "string",
                                "lenovouser_btn_ok"), true, null, false);
                break;
            }
        }
    }

    /**
     * Shows the shared error line and dismisses the progress dialog. It does not set
     * isErrorShowing, so typing hides the line only if showErrorLayout also ran.
     */
    void showErrorMessage(int resid) {
        commonError.setText(resid);
        commonError.setVisibility(View.VISIBLE);
        myDialog.dismiss();
    }

    void showErrorMessage(String message) {
        commonError.setText(message);
        commonError.setVisibility(View.VISIBLE);
        myDialog.dismiss();
    }

    private void showErrorMessage(int resid, boolean showPhone) {
        commonError.setText(resid);
        commonError.setVisibility(View.VISIBLE);
        myDialog.dismiss();
    }

    /**
     * Offline, only ErrorTip reports the problem. Online, a new captcha fetch starts unless one is
     * already running, so taps during a fetch change nothing.
     */
    public void refreshVerifyImage() {
        if (!NetworkUtil
                .hasNetwork(PsLoginPhoneCodeActivity.this)) {
            ErrorLocal(ResourceProxy
                    .getIdentifier(PsLoginPhoneCodeActivity.this, "string",
                            "string_no_net_work"));
        } else {
            if (verifyCodeTask == null) {
                verifyCodeTask = new PsLoginPhoneCodeActivity$VerifyCodeTask(this);
                verifyCodeTask.execute();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ids come from ResourceProxy lookups at run time and are not constants, hence the if-else
        // chain instead of a switch.
        final int id = view.getId();
        if (id == ResourceProxy.getIdentifier(this, "id", "common_title_back")) {
            // Repeated taps within a second, or taps while finishing, do not run the back action
            // twice.
            if (!isFastDoubleClick() && !isFinishing()) {
                onBackPressed();
            }
        } else if (id == ResourceProxy.getIdentifier(this, "id",
                "b_clearAccountName")) {
            // Clearing the text fires the account watcher, which disables both buttons.
            atAccount.setText("");
        } else if (id == ResourceProxy.getIdentifier(this, "id", "b_login")) {
            if (!isFastDoubleClick()) {
                hideErrorMessage();
                username = atAccount.getText().toString().trim();
                password = edAuthenCode.getText().toString();
                // Checks run in this order: number present, checkPhoneNum, SMS code present, SMS
                // code exactly 6 characters. The first failure shows its message, marks the field
                // and stops.
                if (username.length() == 0) {
                    showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                            "lenovouser_login_error5"), false);
                    atAccount.requestFocus();
                    showErrorLayout(ERROR_TYPE_ACCOUNT);
                } else if (!PatternUtil.checkPhoneNum(username)) {
                    showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                            "lenovouser_phonenumber_format_error"), false);
                    atAccount.requestFocus();
                    showErrorLayout(ERROR_TYPE_ACCOUNT);
                } else if (password.length() == 0) {
                    showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                            "lenovouser_register_error5"), false);
                    edAuthenCode.requestFocus();
                    showErrorLayout(ERROR_TYPE_AUTHENCODE);
                } else if (password.length() != 6) {
                    showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                            "lenovouser_register_error5"), false);
                    edAuthenCode.requestFocus();
                    showErrorLayout(ERROR_TYPE_AUTHENCODE);
                } else if (NetworkUtil
                        .hasNetwork(PsLoginPhoneCodeActivity.this)) {
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_n_phone", null, 0);
                    // The progress dialog is shown just after the worker starts. Anything the
                    // worker posts through runOnUiThread runs only after this click handler
                    // returns, so the dialog is already shown by then.
                    startLoginProcess(false);
                    showLoginDialog(DIALOG_COMMONLOGIN_LOGINING);
                } else {
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_n_phone_no_net", null, 0);
                    Toast.makeText(
                            this,
                            ResourceProxy
                                    .getIdentifier(this, "string",
                                            "lenovouser_login_networkfailure"),
                            Toast.LENGTH_LONG).show();
                }

            }
        } else if (id == ResourceProxy.getIdentifier(this, "id",
                "localVerifyCode")) {
            // Tapping the image clears the error and refreshes the captcha once the number is
            // valid.
            hideErrorMessage();
            onRefreshVCClicked(view);
        } else if (id == ResourceProxy.getIdentifier(this, "id",
                "tv_get_sms_authen_code")) {
            hideErrorMessage();
            // Any task started here delivers onPostExecute on the UI thread after this method
            // returns, so the handler assigned below is already set when the task posts to it.
            refreshSMSAuthenCode();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String string = (String) msg.obj;
                    LogUtil.e("====" + string);
                    // On "right", a 60 second countdown with 1 second ticks starts on the SMS
                    // button, unless an input is currently marked red.
                    if (string.equals("right")) {
                        if (!isErrorShowing) {
                            CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(
                                    tv_get_sms_authen_code, 60000L, 1000L,
                                    timerFinished,
                                    PsLoginPhoneCodeActivity.this);
                            mCountDownTimerUtils.start();
                        }
                    }
                    // "mistake" is only logged, because the task has already shown the server
                    // message and refreshed the captcha.
                    if (string.equals("mistake")) {
                        LogUtil.e("errorlogs=====" + string);
                    }
                }
            };
        }
    }

    /**
     * 初始化各属性
     */
    private void initFromConfig() {
        // A null bean keeps the layout's own colours. A missing actionbar colour or button
        // drawable falls back to the bean's defaults, and the text colour applies only when set.
        LenovoSetBean lenovoSetBean = LenovoSetingUtils.loadingData(this);
        if (lenovoSetBean != null) {
            if (lenovoSetBean.actionbar_color == null) {
                LenovoSetingUtils.setWindowStatusBarColor(this, lenovoSetBean.default_color);
                LenovoSetingUtils.setDIYcolor(titlelayout, lenovoSetBean.default_color);
            } else {
                LenovoSetingUtils.setWindowStatusBarColor(this, lenovoSetBean.actionbar_color);
                LenovoSetingUtils.setDIYcolor(titlelayout, lenovoSetBean.actionbar_color);
            }

            if (lenovoSetBean.text_color != null) {
                LenovoSetingUtils.setDIYtextColor(tv_get_sms_authen_code, lenovoSetBean.text_color);
            }
            if (lenovoSetBean.select_button_drawable == null) {
                LenovoSetingUtils.setDIYBackground(bLogin, this, "drawable", lenovoSetBean.default_button_drawable);
            } else {
                LenovoSetingUtils.setDIYBackground(bLogin, this, "drawable", lenovoSetBean.select_button_drawable);
            }

        }
    }

}
