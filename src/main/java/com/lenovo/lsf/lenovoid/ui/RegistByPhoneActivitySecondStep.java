/*
 * Runs the second step of phone sign-up, where the user enters the SMS code and a new password for
 * the phone number passed in the launching intent. The user can resend the code, and a countdown
 * keeps that button disabled for a while after each send. On commit, checkInput validates both
 * fields and fills the verifyCode and newPassword fields, then startRegist runs a RegistTask whose
 * callbacks either report an error or return a login intent with RESULT_OK and finish. The
 * getSMSVerifyCodeTask and registTask fields let only one request of each kind run at a time, and
 * reset() and endRegist() clear them. With READ_SMS granted, VerifyCodeReceiver writes incoming
 * codes into the code field.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.ResponseResult;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.Locale;

public class RegistByPhoneActivitySecondStep extends BaseActivity implements
        View.OnClickListener {
    /**
     * Log tag used by RegistTask when dismissing the progress dialog throws.
     */
    private static final String TAG = "RegistByPhoneActivity";

    private String mPhone;
    /**
     * Base label for the resend button, loaded in onCreate; CountDown.onTick appends the remaining
     * seconds to it.
     */
    String resend = null;

    /**
     * Read from the launching intent, then handed to registWithPhone unchanged together with
     * appPackageName.
     */
    private String rid;
    private String appPackageName;

    /**
     * Request code that onRequestPermissionsResult matches, also passed to
     * Utility.showPermissionDenyTips.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_READ_SMS = 115;

    @Override
    public String getCustomTitle() {
        return this.getString(stringInternal("string_title_regist_by_phone"));
    }

    /**
     * Highlights a different view for each kind of error: the code EditText itself for
     * VERIFY_CODE, but the re_password container for PASSWORD, while focus goes to the password
     * EditText. Any other type only shows the message. Setting isErrorShowing lets the next edit
     * in either field restore the background and hide the message.
     */
    final void showErrorMessage(int aId, INPUT_TYPE type) {
        if (type == INPUT_TYPE.VERIFY_CODE) {
            verifyCodeText.requestFocus();
            verifyCodeText
                    .setBackgroundResource(ResourceProxy
                            .getIdentifier(this, "drawable", "edite_background_error"));
        } else if (type == INPUT_TYPE.PASSWORD) {
            et_set_pwd_newpwd.requestFocus();
            re_password.setBackgroundResource(ResourceProxy
                    .getIdentifier(this, "drawable", "edite_background_error"));
        }
        errorMsg.setText(aId);
        errorMsg.setVisibility(View.VISIBLE);
        isErrorShowing = true;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the layout does not shift. Backgrounds are not restored
     * here; the text watchers do that before calling this.
     */
    final void hideErrorMessage() {
        errorMsg.setVisibility(View.INVISIBLE);
        isErrorShowing = false;
    }

    /**
     * Called when a countdown finishes and when a code request fails. Clearing
     * getSMSVerifyCodeTask is what lets resend() start a new request. After a successful send the
     * field stays set until that countdown ends, so resend() starts nothing in the meantime.
     */
    final void reset() {
        resendButton.setText(getString(ResourceProxy.getResource(this, "string",
                "com_lenovo_lsf_string_send_again")));
        resendButton.setEnabled(true);
        getSMSVerifyCodeTask = null;
    }

    /**
     * Closes and forgets the progress dialog and drops registTask, so the next startRegist builds
     * a fresh dialog and task.
     */
    final void endRegist() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        registTask = null;
    }

    /**
     * The null check keeps a second request from starting while one is pending or its countdown is
     * running. mPhone is the only parameter; SmsVerifyCodeTask reads it as params[0].
     */
    private void resend() {
        // Clears only the text, so isErrorShowing and the view's visibility stay as they were.
        errorMsg.setText("");
        if (getSMSVerifyCodeTask == null) {
            getSMSVerifyCodeTask = new GetSMSVerifyCodeTask(this);
            getSMSVerifyCodeTask.execute(mPhone);
        }
    }

    /**
     * Must follow a successful checkInput, which fills verifyCode and newPassword. A dialog left
     * over from an earlier attempt is shown again rather than recreated.
     */
    private void startRegist() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            DialogUtil.showLoadingDialog(getBaseContext(), progressDialog,
                    getString(ResourceProxy.getResource(this, "string",
                            "com_lenovo_lsf_string_is_registing")));
        } else {
            progressDialog.show();
        }

        // While a task is still running, another commit tap shows the dialog but sends no
        // duplicate request.
        if (registTask == null) {
            registTask = new RegistTask(this);
            registTask.registWithPhone(mPhone, verifyCode, getPhoneAreaCode(),
                    rid,appPackageName, newPassword);
        }
    }

    /**
     * The area code comes from a string resource, not from user input.
     */
    private String getPhoneAreaCode() {
        String areaCode = RegistByPhoneActivitySecondStep.this
                .getString(stringInternal("phone_area_code"));
        return areaCode;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows at a
     * time. For example, an empty code with a bad password reports only the empty code. The
     * password is trimmed before checking but the code is not. A missing network is reported
     * through ErrorLocal instead of the inline message, and it logs an analytics event.
     */
    private boolean checkInput() {
        verifyCode = verifyCodeText.getText().toString();
        newPassword = et_set_pwd_newpwd.getText().toString().trim();
        int msg = 0;
        boolean isOk = true;
        if (TextUtils.isEmpty(verifyCode)) {
            msg = stringInternal("error_empty_verycode");
            showErrorMessage(msg, INPUT_TYPE.VERIFY_CODE);
            isOk = false;
        } else if (!PatternUtil.checkCode(verifyCode)) {
            msg = stringInternal("string_captcha_pattern_is_wrong");
            showErrorMessage(msg, INPUT_TYPE.VERIFY_CODE);
            isOk = false;
        } else if (TextUtils.isEmpty(newPassword)) {
            msg = stringInternal("string_password_is_empty");
            showErrorMessage(msg, INPUT_TYPE.PASSWORD);
            isOk = false;
        } else if (!PatternUtil.checkPassword(newPassword)) {
            msg = stringInternal("string_password_pattern_is_wrong");
            showErrorMessage(msg, INPUT_TYPE.PASSWORD);
            isOk = false;
        } else if (!NetworkUtil.hasNetwork(RegistByPhoneActivitySecondStep.this)) {
            ErrorLocal(ResourceProxy.getResource(this, "string",
                    "com_lenovo_lsf_string_no_net_work"));
            AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_phone_no_net");
            isOk = false;
        }
        return isOk;
    }

    @Override
    public void onBackClicked(View v) {
        super.onBackClicked(v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // View ids are resolved by name at runtime, so they are compared with if/else instead of a
        // switch.
        if (id == id("resend_btn")) {
            resend();
        } else if (id == id("commit_btn")) {
            boolean check = checkInput();
            if (check) {
                startRegist();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only asks for the activity to close, so the rest of onCreate still runs and
        // builds the view.
        if (hasLogin()) {
            finish();
        }
        setContentView(layout("com_lenovo_lsf_activity_regist_by_phone_step2"));

        resend = getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_resend"));
        // The phone number shown on screen and sent with both the code request and the sign-up.
        mPhone = getIntent().getStringExtra("current_account");
        rid = getIntent().getStringExtra("rid");
        appPackageName = getIntent().getStringExtra("appPackageName");
        initView();
    }

    /**
     * Binds the views, creates or requests the SMS receiver, applies the configured colors and
     * adds the watchers. It then starts a 60-second countdown with resend disabled. When the
     * countdown ends, reset() enables resend.
     */
    @SuppressLint("NewApi")
    private void initView() {
        verifyCodeText = (EditText) findViewById(id("verify_code_etext"));
        et_set_pwd_newpwd = (EditText) findViewById(id("et_set_pwd_newpwd"));
        re_password = (RelativeLayout) findViewById(id("re_password"));
        iv_set_pwd_visible_password = (ImageView) findViewById(id("iv_set_pwd_visible_password"));
        mTitleLayout = (RelativeLayout) findViewById(id("title_layout"));
        phoneNumberView = (TextView) findViewById(id("phone_send"));
        phoneNumberView.setText(mPhone);
        resendButton = (TextView) findViewById(id("resend_btn"));
        resendButton.setOnClickListener(this);

        commitButton = (Button) findViewById(id("commit_btn"));
        commitButton.setOnClickListener(this);

        errorMsg = (TextView) findViewById(id("error_msg"));

        // The SMS receiver fills in the verify code automatically once READ_SMS is granted
        if (smsReceiver == null) {
            // Below API 23, READ_SMS is granted at install time, so the receiver is created
            // straight away.
            if (Build.VERSION.SDK_INT >= 23) {
                if (this
                        .checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives later in onRequestPermissionsResult, which creates the
                    // receiver if the user grants it.
                    requestPermissions(
                            new String[]{Manifest.permission.READ_SMS},
                            REQUEST_CODE_ASK_PERMISSIONS_READ_SMS);
                } else {
                    // Within this class, regist() is called on the receiver only after a
                    // successful resend, in GetSMSVerifyCodeTask.
                    smsReceiver = new LenovoSMSReceiver(this,
                            new VerifyCodeReceiver(this));
                }
            } else {
                smsReceiver = new LenovoSMSReceiver(this,
                        new VerifyCodeReceiver(this));
            }
        }

        initFromConfig();

        // Stays disabled until CountDown.onFinish calls reset().
        resendButton.setEnabled(false);

        // Commit is enabled only while both fields are non-empty. With code "123456" and an empty
        // password it stays disabled and greyed, and typing a password enables it through the
        // sibling watcher.
        verifyCodeText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // The first edit after an error puts the focus background back on this field and
                // hides the message.
                if (isErrorShowing) {
                    verifyCodeText
                            .setBackgroundResource(ResourceProxy
                                    .getIdentifier(
                                            RegistByPhoneActivitySecondStep.this,
                                            "drawable",
                                            "edite_background_focus"));
                    hideErrorMessage();
                }
                if (!"".equalsIgnoreCase(cs.toString())) {
                    if (!"".equals(et_set_pwd_newpwd.getText().toString())) {
                        commitButton.setEnabled(true);
                        commitButton.setTextColor(Color.parseColor("#ffffff"));
                    } else {

                        commitButton.setEnabled(false);
                        commitButton.setTextColor(Color.parseColor("#42000000"));
                    }

                } else {

                    commitButton.setEnabled(false);
                    commitButton.setTextColor(Color.parseColor("#42000000"));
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

        // Mirrors the code-field watcher. On error it restores the background of re_password, the
        // same view showErrorMessage marks for PASSWORD errors.
        et_set_pwd_newpwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                if (isErrorShowing) {
                    re_password
                            .setBackgroundResource(ResourceProxy
                                    .getIdentifier(
                                            RegistByPhoneActivitySecondStep.this,
                                            "drawable",
                                            "edite_background_focus"));
                    hideErrorMessage();
                }
                if (!"".equalsIgnoreCase(cs.toString())) {
                    if (!"".equals(verifyCodeText.getText().toString())) {
                        commitButton.setEnabled(true);
                        commitButton.setTextColor(Color.parseColor("#ffffff"));
                    } else {

                        commitButton.setEnabled(false);
                        commitButton.setTextColor(Color.parseColor("#42000000"));
                    }

                } else {

                    commitButton.setEnabled(false);
                    commitButton.setTextColor(Color.parseColor("#42000000"));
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

        // Each tap flips isVisibalPassword, which starts false, so the first tap shows the
        // password as plain text and swaps the icon.
        iv_set_pwd_visible_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVisibalPassword = !isVisibalPassword;
                if (isVisibalPassword) {
                    et_set_pwd_newpwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    iv_set_pwd_visible_password.setBackgroundResource(ResourceProxy
                            .getResource(RegistByPhoneActivitySecondStep.this, "drawable",
                                    "com_lenovo_lsf_password_invisible_icon"));
                } else {
                    et_set_pwd_newpwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    iv_set_pwd_visible_password.setBackgroundResource(ResourceProxy
                            .getResource(RegistByPhoneActivitySecondStep.this, "drawable",
                                    "com_lenovo_lsf_password_visible_icon"));
                }

                // Puts the cursor back at the end of the text after the transformation method is
                // swapped.
                RegistByPhoneActivitySecondStep.this.et_set_pwd_newpwd.setSelection
                        (RegistByPhoneActivitySecondStep.this.et_set_pwd_newpwd.length());
            }
        });

        (new CountDown(this, 60000)).start();
    }

    /**
     * Does nothing when no settings bean loads, and the layout's own colors remain. Otherwise each
     * setting falls back to the bean's default when its own value is null: the title bar and
     * status bar use default_color, the resend text uses default_color and the commit button uses
     * default_button_drawable.
     */
    private void initFromConfig() {
        LenovoSetBean data = LenovoSetingUtils
                .loadingData(RegistByPhoneActivitySecondStep.this);
        if (data != null) {
            if (data.actionbar_color == null) {
                LenovoSetingUtils.setDIYcolor(mTitleLayout,
                        data.default_color);
                LenovoSetingUtils.setWindowStatusBarColor(
                        RegistByPhoneActivitySecondStep.this, data.default_color);
            } else {
                LenovoSetingUtils.setWindowStatusBarColor(
                        RegistByPhoneActivitySecondStep.this, data.actionbar_color);
                LenovoSetingUtils.setDIYcolor(mTitleLayout,
                        data.actionbar_color);
            }
            if (data.text_color == null) {
                LenovoSetingUtils.setDIYtextColor(resendButton, data.default_color);
            } else {
                LenovoSetingUtils.setDIYtextColor(resendButton, data.text_color);
            }
            if (data.select_button_drawable == null) {
                LenovoSetingUtils.setDIYBackground(commitButton,
                        RegistByPhoneActivitySecondStep.this, "drawable",
                        data.default_button_drawable);
            } else {
                LenovoSetingUtils.setDIYBackground(commitButton,
                        RegistByPhoneActivitySecondStep.this, "drawable", data.select_button_drawable);
            }
        }
    }

    /**
     * cancel(false) does not interrupt a request in flight, but AsyncTask then skips its
     * onPostExecute, so it cannot touch this destroyed activity. The receiver is unregistered and
     * the dialog dismissed before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (getSMSVerifyCodeTask != null) {
            getSMSVerifyCodeTask.cancel(false);
            getSMSVerifyCodeTask = null;
        }
        if (smsReceiver != null) {
            smsReceiver.unRegist();
            smsReceiver = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public
    void onRequestPermissionsResult(int requestCode, String[] permissions,
                                    int[] grantResults) {
        // Only one permission is requested under this code, so only the first result is read.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_READ_SMS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (smsReceiver == null) {
                        smsReceiver = new LenovoSMSReceiver(this,
                                new VerifyCodeReceiver(this));
                    }
                } else {
                    // Explains the denial only when the system says a rationale should be shown.
                    // It tries Utility.showPermissionDenyTips first, and falls back to a plain
                    // dialog when that returns false. If the user has chosen not to be asked
                    // again, the rationale check is false and nothing is shown.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS)) {
                        if (!Utility.showPermissionDenyTips(this, Manifest.permission.READ_SMS, REQUEST_CODE_ASK_PERMISSIONS_READ_SMS)) {
                            DialogUtil
                                    .showLenovoDialog(
                                            RegistByPhoneActivitySecondStep.this,
                                            null,
                                            ResourceProxy.getIdentifier(
                                                    RegistByPhoneActivitySecondStep.this,
                                                    "string",
                                                    "no_such_permission_sms"),
                                            null, -1, ResourceProxy
                                                    .getIdentifier(
                                                            RegistByPhoneActivitySecondStep.this,
                                                            "string",
                                                            "lenovouser_btn_ok"),
                                                    true, null, true);
                        }

                    }
                }
                return;
            }
            // Requests this class did not make go to the base activity.
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }

    /**
     * Fields left package-private are the ones the inner task, timer and receiver classes reach
     * through their activity reference.
     */
    TextView resendButton;
    Button commitButton;
    EditText verifyCodeText;
    EditText et_set_pwd_newpwd;
    RelativeLayout re_password;
    ImageView iv_set_pwd_visible_password;
    private TextView errorMsg;
    private TextView phoneNumberView;
    ProgressDialog progressDialog;
    boolean isVisibalPassword = false;
    boolean isErrorShowing = false;

    /**
     * Stays null while READ_SMS is not granted, and then codes must be typed by hand.
     */
    LenovoSMSReceiver smsReceiver;
    /**
     * Doubles as the guard for a single pending request; see reset() and resend().
     */
    private GetSMSVerifyCodeTask getSMSVerifyCodeTask;

    /**
     * Guard against duplicate sign-up submissions, cleared by endRegist().
     */
    RegistTask registTask;

    private RelativeLayout mTitleLayout;

    /**
     * Filled by checkInput just before startRegist reads it, trimmed, unlike verifyCode.
     */
    private String newPassword;

    private String verifyCode;

    /**
     * ACCOUNT_NAME matches no branch in showErrorMessage, so it shows the message without
     * highlighting a field.
     */
    enum INPUT_TYPE {
        ACCOUNT_NAME,
        PASSWORD,
        VERIFY_CODE;
    }

    /**
     * Ticks every 500 ms, so the label refreshes at least once per displayed second even if
     * callbacks drift. onFinish hands control back through reset().
     */
    class CountDown extends CountDownTimer {
        final RegistByPhoneActivitySecondStep activity;

        /**
         * The 60-second form, used after each successful resend; initView passes its length
         * explicitly.
         */
        public CountDown(RegistByPhoneActivitySecondStep activity) {
            super(60 * 1000, 500);
            this.activity = activity;
        }

        public CountDown(RegistByPhoneActivitySecondStep activity, long milisInFuture) {
            super(milisInFuture, 500);
            this.activity = activity;
        }

        @Override
        public void onFinish() {
            activity.reset();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 59,740 ms left gives 59, so the label reads resend +
            // "(59)".
            long tick = millisUntilFinished / 1000;
            String sec = "(" + tick + ")";
            activity.resendButton.setText(activity.resend + sec);
        }
    }

    /**
     * Performs only the network call, sending params[0] (the phone number) to getRegistByPhoneVC.
     * The subclass adds the UI handling before and after it.
     */
    class SmsVerifyCodeTask extends AsyncTask<String, Void, ResponseResult> {
        final RegistByPhoneActivitySecondStep activity;

        SmsVerifyCodeTask(RegistByPhoneActivitySecondStep registByPhoneActivitySecondStep) {
            this.activity = registByPhoneActivitySecondStep;
        }

        @Override
        protected ResponseResult doInBackground(String... params) {
            ResponseResult requestQuickRegistSMSVerifyCode = LenovoIdServerApi
                    .getRegistByPhoneVC(activity.getBaseContext(), params[0]);
            return requestQuickRegistSMSVerifyCode;
        }
    }

    class GetSMSVerifyCodeTask extends SmsVerifyCodeTask {

        final RegistByPhoneActivitySecondStep activity;

        GetSMSVerifyCodeTask(RegistByPhoneActivitySecondStep registByPhoneActivitySecondStep) {
            super(registByPhoneActivitySecondStep);
            this.activity = registByPhoneActivitySecondStep;
        }

        @Override
        protected void onPostExecute(ResponseResult result) {
            // Closes the loading dialog opened in onPreExecute before the result is handled.
            LoadingDialogUtil.dismissLoadingDialog();
            if (result.isSuccess()) {
                // The SMS receiver is armed only when a receiver exists, that is, when READ_SMS
                // was granted. The countdown restarts either way, so resend becomes available
                // again.
                if (activity.smsReceiver != null) {
                    activity.smsReceiver.regist();
                }
                new CountDown(activity).start();
            } else {
                // On failure resend is enabled right away instead of waiting for a countdown.
                activity.reset();
                // Maps the server error code to a string resource. For example, "USS-0140" becomes
                // "uss_0140" and is looked up as com_lenovo_lsf_error_uss_0140. If no such
                // resource exists (id <= 0), the generic network-exception message is used.
                String codeError = result.getErrorMessage().toLowerCase(Locale.US)
                        .replace("-", "_");
                int idSource = ResourceProxy.getResource(activity.getBaseContext(),
                        "string", "com_lenovo_lsf_error_" + codeError);
                if (idSource <= 0) {
                    idSource = ResourceProxy.getResource(
                            activity.getBaseContext(), "string",
                            "com_lenovo_lsf_error_net_exception");
                }

                activity.ErrorNet(idSource);
            }
        }

        @Override
        protected void onPreExecute() {
            // Disabled while the request runs. On success the new countdown re-enables it, and on
            // failure reset() does.
            activity.resendButton.setEnabled(false);
            LoadingDialogUtil
                    .showLoadingDialog(
                            activity,
                            ResourceProxy.getResource(activity, "string",
                                    "com_lenovo_lsf_string_sending_captch"));
        }

    }

    /**
     * Wraps the shared sign-up and login task with this screen's UI steps. Errors are shown from
     * onCancelled, and success returns the login data to the caller.
     */
    class RegistTask extends RegistAndLoginTaskInfo {

        final RegistByPhoneActivitySecondStep activity;

        RegistTask(RegistByPhoneActivitySecondStep registByPhoneActivitySecondStep) {
            super(registByPhoneActivitySecondStep);
            activity = registByPhoneActivitySecondStep;
        }

        @Override
        protected void onCancelled() {
            // Dismissing the dialog can throw when the activity's window is gone. In that case the
            // two fields endRegist would clear are cleared by hand, and no error is shown.
            try {
                activity.endRegist();
            } catch (IllegalArgumentException e) {
                LogUtil.d(TAG, e.toString());
                activity.progressDialog = null;
                activity.registTask = null;
                return;
            } catch (AndroidRuntimeException e) {
                LogUtil.d(TAG, e.toString());
                activity.progressDialog = null;
                activity.registTask = null;
                return;
            }
            String errorcode = getError();
            // An empty error code shows nothing; the dialog is already closed at this point.
            if (!TextUtils.isEmpty(errorcode)) {
                // Replacing and lowercasing in this order gives the same key as
                // GetSMSVerifyCodeTask, for example "USS-0140" becomes "uss_0140".
                String error = getError().replace("-", "_").toLowerCase(Locale.US);
                int idSource = ResourceProxy.getResource(
                        activity.getBaseContext(), "string", "com_lenovo_lsf_error_"
                                + error);
                if (idSource <= 0) {
                    idSource = ResourceProxy.getResource(
                            activity.getBaseContext(), "string", "com_lenovo_lsf_error_net_exception");
                }
                // This one code is compared case-insensitively against the raw value and shown
                // inline on the verify-code field. Every other code goes through ErrorNet.
                if(("uss-0140").equalsIgnoreCase(errorcode)){
                    activity.showErrorMessage(idSource, INPUT_TYPE.VERIFY_CODE);
                } else {
                    activity.ErrorNet(idSource);
                }
            }
        }

        /**
         * Runs the same steps whatever isSuccess holds: it logs the event, closes the dialog and
         * returns getLoginDataInfo() to the caller with RESULT_OK before finishing.
         */
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            AnalyticsDataHelper.trackEvent("lenovoid_signup",
                    "clk_signup_phone_r_s");
            activity.endRegist();
            Intent intent = getLoginDataInfo();
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            // Changes the dialog text to the registered-and-logging-in message, and skips this if
            // endRegist has already dropped the dialog.
            if (activity.progressDialog != null) {
                DialogUtil
                        .updateLoadingDialog(
                                activity.progressDialog,
                                activity.getString(ResourceProxy.getResource(activity,
                                        "string",
                                        "com_lenovo_lsf_string_regist_sucess_and_login")));
            }
        }
    }

    /**
     * Callback that LenovoSMSReceiver uses to deliver a code read from an SMS.
     */
    class VerifyCodeReceiver implements
            LenovoSMSReceiver.SmsVerifyCodeReceiver {

        final RegistByPhoneActivitySecondStep activity;

        VerifyCodeReceiver(RegistByPhoneActivitySecondStep registByPhoneActivitySecondStep) {
            this.activity = registByPhoneActivitySecondStep;
        }

        @Override
        public void onReceive(String captcha) {
            // A null captcha is ignored. setText fires the code field's TextWatcher, which enables
            // commit if a password has already been typed.
            if (captcha != null) {
                activity.verifyCodeText.setText(captcha);
            }
        }

    }
}
