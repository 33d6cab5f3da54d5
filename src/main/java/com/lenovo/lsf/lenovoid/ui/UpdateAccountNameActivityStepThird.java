/*
 * Handles a step of changing the account name: it shows where a verification code was sent, lets
 * the user request a new code, and checks the typed code with the server before opening
 * UpdateAccountNameActivityStepForth. onCreate reads the current and new account names from the
 * intent. initViewElements then wires the views, may prepare an SMS reader that fills in the code
 * field, and starts a 60-second countdown that keeps the get-code button disabled. Tapping
 * get-code runs GetSecondSMSVerifyCodeTask, whose result either restarts the countdown or
 * re-enables the button with an error. Tapping commit validates the input locally and runs
 * CheckVerifyCodeValidTask, which calls gotoNext on success. The getSMSVerifyCodeTask field is
 * shared between resend and the task, so only one code request runs at a time.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.Arrays;

/**
 * 修改帐户名，第2步，获取和输入验证码
 * 
 * 
 */
public class UpdateAccountNameActivityStepThird extends BaseActivity implements OnClickListener {

    private static final String TAG = "UpdateAccountNameActivityStepThird";
    /**
     * Request code passed to requestPermissions for READ_SMS; onRequestPermissionsResult matches
     * it to decide whether to build the SMS reader, and any other code goes to the superclass.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_READ_SMS = 109;
    // 验证码输入框
    EditText verifyCodeEText;
    // 获取验证码按钮
    TextView verifyCodeButton;
    // 提交验证码按钮
    Button commitButton;
    // 是否正在显示错误信息
    boolean isErrorShowing;
    // 正在修改成的新帐户名
    String newAccount;
    // 正在获取验证码的异步任务
    GetSecondSMSVerifyCodeTask getSMSVerifyCodeTask;
    // 错误提示文本框
    private TextView errorMessage;
    // 新的帐户名
    private TextView sendNewAccountTView;
    // 发送状态提示
    private TextView sendStateTView;
    // 验证码（短信）接收的广播
    private LenovoSMSReceiver smsReceiver;
    /**
     * Current account name from the "current_account" extra; it keys the cached TgtData lookup,
     * chooses the email or phone wording in showSendStateTip, and is forwarded to the next step.
     */
    String mAccountname = null;
    /**
     * Set by checkInputAndNetwork from the field, then both sent for checking and forwarded by
     * gotoNext, so it must be read before either happens.
     */
    private String verifyCode;
    private TextView tv_no_getverifycode;
    /**
     * Loaded once in initViewElements; CountDown reads it on every tick and on finish, so it must
     * be set before startCountDown runs.
     */
    String resend = null;
    private RelativeLayout mTitleLayout;

    /**
     * Handler for the get-code button; resend drops the tap while an earlier request is still
     * running.
     */
    private void acquireVerifyCode() {
        resend();
    }

    /**
     * 获取输入框中的验证码，若无次验证码则显示提醒，若验证码不合格、网络未连接等出错则显断错误提示并返回false
     */
    private boolean checkInputAndNetwork() {
        // The checks run in order and stop at the first failure: empty input shows the empty tip,
        // a code rejected by PatternUtil.checkCode shows the pattern tip, and no network shows the
        // network error; an empty field therefore returns false without the network ever being
        // checked.
        verifyCode = verifyCodeEText.getText().toString();
        if (TextUtils.isEmpty(verifyCode))
            showErrorTip(stringInternal("string_captcha_is_empty"));
        else if (!PatternUtil.checkCode(verifyCode))
            showErrorTip(stringInternal("string_captcha_pattern_is_wrong"));
        else if (!NetworkUtil.hasNetwork(this)) {
            ErrorNet("string_no_net_work");
            return false;
        } else
            return true;
        // Reached after either of the two input tips has been shown.
        return false;
    }

    final void gotoNext() {

        // SINGLE_TOP reuses the next step if it is already on top instead of stacking a second
        // copy; the extras carry the new name, the current name and the code that was just
        // accepted.
        Intent intent = new Intent(this, UpdateAccountNameActivityStepForth.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("newAccountname", newAccount);
        intent.putExtra("current_account", mAccountname);
        intent.putExtra("verifyCode", verifyCode);
        startActivity(intent);
    }

    /**
     * 隐藏错误提示
     */
    final void hideErrorTip() {
        // Clearing the flag lets onTextChanged skip this reset on later keystrokes until
        // showErrorTip sets it again.
        isErrorShowing = false;
        errorMessage.setVisibility(View.INVISIBLE);
        verifyCodeEText.setBackgroundResource(ResourceProxy.getIdentifier(UpdateAccountNameActivityStepThird.this, "drawable", "edite_background_focus"));
    }
    
    private void initFromConfig() {
        // Each setting falls back to default_color or default_button_drawable when its own value
        // is null; when no settings are saved, the layout's own colors stay.
        LenovoSetBean bean = LenovoSetingUtils.loadingData(this);
        if (bean != null) {
            if (bean.actionbar_color == null) {
                LenovoSetingUtils.setDIYcolor(mTitleLayout, bean.default_color);
                LenovoSetingUtils.setWindowStatusBarColor(this, bean.default_color);
            } else {
                LenovoSetingUtils.setWindowStatusBarColor(this,
                        bean.actionbar_color);
                LenovoSetingUtils.setDIYcolor(mTitleLayout, bean.actionbar_color);
            }
            if (bean.text_color == null) {
                LenovoSetingUtils.setDIYtextColor(verifyCodeButton,
                        bean.default_color);
                LenovoSetingUtils.setDIYtextColor(tv_no_getverifycode,
                        bean.default_color);
            } else {
                LenovoSetingUtils.setDIYtextColor(verifyCodeButton,
                        bean.text_color);
                LenovoSetingUtils.setDIYtextColor(tv_no_getverifycode,
                        bean.text_color);
            }
            
            if (bean.select_button_drawable == null) {
                LenovoSetingUtils.setDIYBackground(commitButton, this, "drawable",
                        bean.default_button_drawable);
            } else {
                LenovoSetingUtils.setDIYBackground(commitButton, this, "drawable",
                        bean.select_button_drawable);
            }
        }
    }

    /**
     * 查找并初始化所有显示元素
     */
    private void initViewElements() {
        Log.i("uacc", "onActivityCreated()");
        resend = getString(ResourceProxy.getResource(
                UpdateAccountNameActivityStepThird.this, "string",
                "com_lenovo_lsf_string_resend"));
        verifyCodeEText = (EditText) findViewById(id("verify_code_etext"));
        verifyCodeButton = (TextView) findViewById(id("verify_code_btn"));
        verifyCodeButton.setOnClickListener(this);
        commitButton = (Button) findViewById(id("commit_btn"));
        commitButton.setOnClickListener(this);
        // Commit starts disabled because the field is empty; the TextWatcher below enables it once
        // text is present.
        commitButton.setEnabled(false);
        errorMessage = (TextView) findViewById(id("error_msg"));
        sendStateTView = (TextView) findViewById(id("send_state_tview"));
        sendNewAccountTView = (TextView) findViewById(id("new_account_tview"));
        tv_no_getverifycode = (TextView) findViewById(id("tv_no_getverifycode"));
        mTitleLayout = (RelativeLayout) findViewById(id("title_layout"));
        // Opens the help screen for users who have not received a code.
        tv_no_getverifycode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpdateAccountNameActivityStepThird.this,
                        VerifyCodeActivity.class);
                startActivity(intent);
            }
        });
        // Runs after the lookups above because it recolors the title layout, the get-code button,
        // the help link and the commit button.
        initFromConfig();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(verifyCodeEText,0);
        // A new name without '@' is treated as a phone number, so only then is an SMS reader
        // prepared to fill in the code; for an email address nothing listens for messages.
        if (newAccount != null && !newAccount.contains("@"))
            registSMSReceiver();
        // 显示发送到的帐户
        showSendStateTip();
        // 开始计时
        startCountDown();
        verifyCodeEText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Any edit clears a visible error. The commit button is enabled exactly while the
                // field is non-empty, so deleting the last digit disables it again and switches
                // its text color.
                if (isErrorShowing)
                    hideErrorTip();
                if (!"".equalsIgnoreCase(s.toString())) {
                    commitButton.setEnabled(true);
                    commitButton.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    commitButton.setEnabled(false);
                    commitButton.setTextColor(Color.parseColor("#42000000"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void makeSMSReceiver() {
        // Built at most once; the callback writes the received code into the field, which fires
        // the TextWatcher and enables commit.
        if (smsReceiver == null) {

            smsReceiver = new LenovoSMSReceiver(
                    UpdateAccountNameActivityStepThird.this,
                    new LenovoSMSReceiver.SmsVerifyCodeReceiver() {
                        @Override
                        public void onReceive(String code) {
                            if (verifyCodeEText != null) {
                                verifyCodeEText.setText(code);
                            }
                        }
                    });
        }

    }

    @SuppressLint("NewApi")
    private void registSMSReceiver() {
        // From API 23 onward READ_SMS is a runtime permission: without it a request is made and
        // the reader is built later in onRequestPermissionsResult, while older versions get the
        // reader directly.
        if(Build.VERSION.SDK_INT >= 23){
            int permissionCheck = checkSelfPermission(Manifest.permission.READ_SMS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.READ_SMS},REQUEST_CODE_ASK_PERMISSIONS_READ_SMS);
            }else{
                makeSMSReceiver();
            }
        }else{
            makeSMSReceiver();
        }
    }

    /**
     * 重发验证码
     */
    private void resend() {
        // The task field is cleared in onPostExecute, so a tap during a running request starts
        // nothing new.
        if (getSMSVerifyCodeTask == null) {
            getSMSVerifyCodeTask = new GetSecondSMSVerifyCodeTask(UpdateAccountNameActivityStepThird.this);
                getSMSVerifyCodeTask.execute(newAccount);
        }
        // The reader's regist is called on every request, but only when a reader was built, that
        // is, when the new name has no '@' and READ_SMS was available.
        if (smsReceiver != null)
            smsReceiver.regist();
    }

    /**
     * 显示错误信息
     * 
     * @param messageId
     *            错误信息的字符串资源ID
     */
    final void showErrorTip(int messageId) {
        // messageId is a string resource id, as returned by stringInternal; the field keeps its
        // error background until hideErrorTip runs.
        errorMessage.setText(messageId);
        errorMessage.setVisibility(View.VISIBLE);
        verifyCodeEText.setBackgroundResource(ResourceProxy.getIdentifier(
                UpdateAccountNameActivityStepThird.this, "drawable",
                "edite_background_error"));
        isErrorShowing = true;
    }

    /**
     * 显示发送状态提示
     */
    private void showSendStateTip() {
        sendNewAccountTView.setText(newAccount);
        // The email or phone wording is chosen by whether mAccountname contains '@'.
        if (mAccountname.contains("@")) {
            sendStateTView.setText(stringInternal("verifycode_sended_to_email"));
        } else {
            sendStateTView.setText(stringInternal("verifycode_sended_to_phone"));
        }
    }

    /**
     * 开始60秒倒计时,并在当前activity使获取验证码按钮不可使用
     */
    final void startCountDown() {
        // The CountDown constructor also disables the button; it is re-enabled only by onFinish or
        // by a failed request.
        verifyCodeButton.setEnabled(false);
        new CountDown(this, verifyCodeButton).start();
    }

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_update_account_name"));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Views are matched by resource ids looked up at runtime by name, so each branch follows
        // the ids used in the layout.
        if (viewId == id("verify_code_btn"))
            acquireVerifyCode();
        else if (viewId == id("commit_btn")) {

            // Input problems show a tip and stop here, so the server check only sees codes that
            // passed the local checks; 4 and "+86" are the same values the code request uses.
            if (checkInputAndNetwork()) {
                CheckVerifyCodeValidTask checkVerifyCodeTask = new CheckVerifyCodeValidTask(
                        UpdateAccountNameActivityStepThird.this);
                checkVerifyCodeTask.checkVerifyCode(newAccount, 4, verifyCode, "+86");
            }
        } else if (viewId == id("tv_no_getverifycode")) {
            Intent intent = new Intent(UpdateAccountNameActivityStepThird.this,
                    VerifyCodeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("com_lenovo_lsf_activity_update_account_name_step2"));
        // Both names must be set before initViewElements, which reads them for the SMS decision,
        // the sent-to text and later requests.
        mAccountname = getIntent().getStringExtra("current_account");
        newAccount = getIntent().getStringExtra("newAccountname");
        initViewElements();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_READ_SMS:
                 // If granted, the reader is built now. If denied but a rationale may be shown,
                 // the shared tip helper runs first, and a dialog with one confirm button follows
                 // when it returns false. In any other case nothing happens here and the code must
                 // be typed.
                 if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                       makeSMSReceiver();
                   }else if(shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS)){
                       boolean result = Utility.showPermissionDenyTips(this, Manifest.permission.READ_SMS, REQUEST_CODE_ASK_PERMISSIONS_READ_SMS);
                       if(!result){
                           int no_permission_id = ResourceProxy.getIdentifier(UpdateAccountNameActivityStepThird.this, "string", "no_such_permission_sms");
                           int msg_id = ResourceProxy.getIdentifier(UpdateAccountNameActivityStepThird.this, "string",
                                   "lenovouser_btn_ok");
                           DialogUtil.showLenovoDialog(UpdateAccountNameActivityStepThird.this, null, no_permission_id,null, 
                                   -1, msg_id, true, null, true); 
                       }
                    }
                 break;
               default:
                   super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                   break;
           }
    }
    

    /**
     * 获取第二阶段短信验证码异步任务
     * 
     */
    class GetSecondSMSVerifyCodeTask extends SmsVerifyCodeTask {

        GetSecondSMSVerifyCodeTask(
                UpdateAccountNameActivityStepThird activity) {
            super(activity);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The loading dialog from onPreExecute is closed first, and clearing the task field
            // allows resend again. A result of 0 restarts the 60-second countdown; any other value
            // re-enables the button and shows the failure message.
            LoadingDialogUtil.dismissLoadingDialog();
            getSMSVerifyCodeTask = null;
            if (result == 0) {
                startCountDown();
            } else {
                // 获取短信验证码失败
                verifyCodeButton.setEnabled(true);
                ErrorLocal(getString(ResourceProxy.getResource(
                        UpdateAccountNameActivityStepThird.this, "string",
                        "com_lenovo_lsf_string_failed_get_captcha")));
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground and stores the cached TgtData for the
            // current account in tgt, which the request sends; the button stays disabled while
            // loading.
            tgt = DataCache.getInstance().getUserData(
                    UpdateAccountNameActivityStepThird.this, "TgtData",mAccountname);
            verifyCodeButton.setEnabled(false);
            LoadingDialogUtil.showLoadingDialog(
                    UpdateAccountNameActivityStepThird.this,
                    ResourceProxy.getResource(
                            UpdateAccountNameActivityStepThird.this, "string",
                            "com_lenovo_lsf_string_getting_captcha"));
        }
    }

    /**
     * 验证码有效性校验异步任务
     * 
     */
    class CheckVerifyCodeValidTask extends CheckVerifyCodeTask {

        CheckVerifyCodeValidTask(
                UpdateAccountNameActivityStepThird activity) {
            super(activity);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // True opens the next step; false shows the wrong-code tip under the field, which the
            // next edit clears.
            LoadingDialogUtil.dismissLoadingDialog();
            if (result)
                gotoNext();
            else {
                showErrorTip(stringInternal("string_wrong_captcha"));
            }
        }

        @Override
        protected void onPreExecute() {
            LoadingDialogUtil.showLoadingDialog(
                    UpdateAccountNameActivityStepThird.this, ResourceProxy
                            .getResource(
                                    UpdateAccountNameActivityStepThird.this,
                                    "string",
                                    "com_lenovo_lsf_string_captcha_checking"));
        }
    }

    /**
     * <p>
     * 倒计时对象
     * </p>
     * <p>
     * 秒数显示格式为重发文字加（秒数），如第一秒为“(59)”
     * </p>
     * 
     */
    static class CountDown extends CountDownTimer {

        final UpdateAccountNameActivityStepThird activity;
        private TextView mTime;

        /**
         * 初始化倒计时
         * 
         * @param time
         *            需要显示秒数的控件
         */
        public CountDown(UpdateAccountNameActivityStepThird activity,
                TextView time) {
            // 60000 ms in total with a tick every 500 ms, so each second's label is set about
            // twice; integer division truncates, so 59600 ms left shows the label followed by (59)
            // and 1400 ms shows (1).
            super(60000, 500);
            this.activity = activity;
            mTime = time;
            mTime.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Restores the plain resend label and re-enables the button.
            mTime.setText(activity.resend);
            mTime.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long remainder = millisUntilFinished / 1000;
            mTime.setText(activity.resend + "(" + remainder + ")");
        }
    }

    /**
     * 获取短信验证码异步任务
     * 
     */
    class SmsVerifyCodeTask extends AsyncTask<String, Void, Integer> {
        protected String tgt;
        final UpdateAccountNameActivityStepThird activity;

        SmsVerifyCodeTask(UpdateAccountNameActivityStepThird activity) {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(String... para) {
            // The request is built from the activity's newAccount, type 4, prefix "+86" and tgt,
            // and the passed parameters are only logged; the returned int goes to onPostExecute,
            // where 0 counts as success.
            LogUtil.d(TAG, "获取验证码：" + Arrays.toString(para));
            int res = LenovoIdServerApi.getVerifyCode(
                    UpdateAccountNameActivityStepThird.this, newAccount, 4,
                    "+86", tgt);
            LogUtil.d(TAG, "验证码获取结果:" + res);
            return res;
        }
    }
}
