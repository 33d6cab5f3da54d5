/*
 * Runs the phone-activation screen for the account name passed in the "current_account" extra. On
 * start it asks the server for an SMS verification code and starts a one-minute countdown on the
 * resend button. When the request succeeds, it registers an SMS receiver that fills the code field
 * from incoming messages. The activate button checks the input, then calls the server through
 * ActiveTask, shows the result and closes the screen. The nested tasks, timer and receiver share
 * the activity's fields (button, dialog, task slots, receiver) and run their callbacks on the UI
 * thread.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.userauth.method.VerifyCodeTask;
import com.lenovo.lsf.lenovoid.utility.AlertDialogOperate;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorTip;
import com.lenovo.lsf.lenovoid.utility.ErrorTip.IError;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class ActivationbyPhoneActivity extends Activity implements OnClickListener, IError {

    /**
     * Countdown length in milliseconds (60 × 1000 = 60000), used by both CountDown constructors.
     */
    private static final long ONE_MINITU = 60 * 1000;
    private static final String TAG = "ActivationbyPhoneActivity";
    private String verifyCode;
    private String uName;
    /**
     * Localized resend label, loaded in init(), that CountDown.onTick prefixes to the remaining
     * seconds.
     */
    String resend = null;
    EditText verifyCodeText;
    Button resendButton;
    /**
     * Holds the running code request; while it is non-null, resend() starts nothing. It is cleared
     * by the task's onPostExecute and by reset().
     */
    GetSMSVerifyCodeTask getSMSVerifyCodeTask;
    private ActiveTask activeTask;
    /**
     * One ProgressDialog shared by ActiveTask for its loading indicator; it is cancelled in
     * onDestroy so it does not outlive the window.
     */
    Dialog myDialog;

    private  final  int  REQUEST_CODE_ASK_PERMISSIONS_READ_SMS = 110;

    /**
     * Delivers SMS content to VerifyCodeReceiver, but only after GetSMSVerifyCodeTask succeeds and
     * calls regist().
     */
    LenovoSMSReceiver smsReceiver;
    
    private TextView active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getIdentifier(this,
                "layout", "activity_ac_phone"));
        init();

    }

    /**
     * Leaving the foreground ends the screen, so a fresh countdown and code request start if the
     * user comes back.
     */
    @Override
    protected void onStop(){
        super.onStop();
        finish();
    }
    
    @Override
    protected void onDestroy() {

        if (myDialog != null) {
            myDialog.cancel();
        }

        super.onDestroy();
    }

    /**
     * Views must be bound before resend() and the countdown run, because both write to
     * resendButton.
     */
    private void init() {
        uName = getIntent().getStringExtra("current_account");
        resend = getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_resend"));
        myDialog = new ProgressDialog(this);
        TextView name = (TextView) findViewById(ResourceProxy
                .getResource(this, "id", "ac_name_phone"));
        name.setText(uName);
        verifyCodeText = (EditText) findViewById(ResourceProxy
                .getResource(this, "id", "ac_verify_code_etext"));
        resendButton = (Button) findViewById(ResourceProxy
                .getResource(this, "id", "ac_resend_btn"));
        resendButton.setEnabled(false);
        resendButton.setOnClickListener(this);
        
        TextView cancel = (TextView) findViewById(ResourceProxy
                .getResource(this, "id", "ac_cancel"));
        cancel.setOnClickListener(this);
        
        active = (TextView) findViewById(ResourceProxy
                .getResource(this, "id", "ac_active"));
        active.setOnClickListener(this);
        
        // A receiver is built up front, so smsReceiver is non-null by the time a code request
        // succeeds and calls regist().
        if(smsReceiver == null) {
            smsReceiver = new LenovoSMSReceiver(this, new VerifyCodeReceiver(
                    this));

        }
        // From API 23, READ_SMS is a runtime permission. When it is missing it is requested, and
        // the answer comes back in onRequestPermissionsResult under code 110.
        if(Build.VERSION.SDK_INT>=23){

            if (this.checkSelfPermission(android.Manifest.permission.READ_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions( new String[]{android.Manifest.permission.READ_SMS}, REQUEST_CODE_ASK_PERMISSIONS_READ_SMS);
            } else {
                smsReceiver = new LenovoSMSReceiver(this, new VerifyCodeReceiver(
                        this));
            }
        } else {
            smsReceiver = new LenovoSMSReceiver(this, new VerifyCodeReceiver(
                    this));
        }

        // The first code request goes out at once, and the button stays disabled until the
        // countdown's onFinish calls reset().
        resend();
        new CountDown(this, ONE_MINITU).start();
        initFromConfig();
    }
    
    /**
     * 初始化DIY控件
     */
    private void initFromConfig(){
        // When no settings are stored, the activate text keeps its layout color. A stored
        // text_color wins, and default_color is used only when text_color is null.
        LenovoSetBean set =  LenovoSetingUtils.loadingData(this);
        if(set != null){
            if(set.text_color == null){       
                LenovoSetingUtils.setDIYtextColor(active, set.default_color);
            } else {
                LenovoSetingUtils.setDIYtextColor(active, set.text_color);
            }
        }
    }

    /**
     * View ids are resolved by name at runtime through ResourceProxy, so they are compared one by
     * one rather than in a switch.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceProxy.getResource(this, "id", "ac_resend_btn")) {
            onResend(view);
        } else if (id == ResourceProxy.getResource(this, "id", "ac_cancel")) {
            onCancel(view);
        } else if (id == ResourceProxy.getResource(this, "id", "ac_active")) {
            onActive(view);
        }
    }

    private void onCancel(View view) {
        finish();
    }

    private void onActive(View view) {
        if(checkInput()) {
            startActive();
        }

    }


    /**
     * Checks run in order (empty, pattern, network), and only the first failure is shown. For
     * example, an empty field reports error_empty_verycode even when offline.
     */
    private boolean checkInput() {
        verifyCode = verifyCodeText.getText().toString();
        if(TextUtils.isEmpty(verifyCode)) {
            ErrorLocal("error_empty_verycode");
        }else if(!PatternUtil.checkCode(verifyCode)) {
            ErrorLocal("string_captcha_pattern_is_wrong");
        }else if(!NetworkUtil.hasNetwork(this)) {
            ErrorLocal("string_no_net_work");
        }else {
            return true;
        }
        return false;
    }

    /**
     * activeTask is only assigned here and never reset, so repeated taps start at most one
     * activation per screen.
     */
    private void startActive() {
        verifyCode = verifyCodeText.getText().toString();
        if(activeTask == null) {
           activeTask = new ActiveTask(this);
           activeTask.execute(uName, verifyCode);
        }
    }

    private void onResend(View view) {
        resend();
    }
    
    /**
     * Guarded by the task field, so a tap while a request is running is ignored.
     */
    private void resend() {
        if(getSMSVerifyCodeTask == null) {
            getSMSVerifyCodeTask = new GetSMSVerifyCodeTask(this, this);
            getSMSVerifyCodeTask.execute(uName);
        }
    }

    @Override
    public void ErrorLocal(String key) {
        ErrorTip.local(this, key);
    }

    @Override
    public void ErrorNet(String key) {
        ErrorTip.net(this, key);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 110 is handled here. Any other code goes to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_READ_SMS:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(smsReceiver == null) {
                        smsReceiver = new LenovoSMSReceiver(this, new VerifyCodeReceiver(
                                this));
                    }
                } else {

                    // On denial, tips are attempted only when the system says a rationale should
                    // be shown. The generic no-permission dialog appears when the helper returns
                    // false.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS)) {
                        if(!Utility.showPermissionDenyTips(this, Manifest.permission.SEND_SMS, REQUEST_CODE_ASK_PERMISSIONS_READ_SMS)) {
                            DialogUtil.showLenovoDialog(this, null,
                                    ResourceProxy.getIdentifier(this, "string", "no_such_permission_sms"), null, -1,
                                    ResourceProxy.getIdentifier(this, "string", "lenovouser_btn_ok"), true, null, true);
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called when a countdown ends. It restores the "send again" text, enables the button and
     * frees the task slot so resend() can fire again.
     */
    final void reset() {
        resendButton.setText(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_send_again")));
        resendButton.setEnabled(true);
        getSMSVerifyCodeTask = null;
    }

    /**
     * Sends the account name and typed code (params[0], params[1]) to the server off the UI thread
     * and returns the server's integer status.
     */
    static class ActiveTask extends AsyncTask<String, Integer, Integer> {

        private final ActivationbyPhoneActivity activity;

        ActiveTask(ActivationbyPhoneActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return LenovoIdServerApi.activePhone(activity, params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            activity.myDialog.dismiss();
            LogUtil.i(TAG, "result_activePhone:" + result);
            // Zero means success. Any other status is mapped to a message key, and the screen
            // closes either way.
            if (result == 0) {
                activity.ErrorLocal("activing_success");
            } else {
                // The status selects a message only if a matching string resource exists. For
                // example, 180 gives "error_uss_0180", checked as "com_lenovo_lsf_error_uss_0180";
                // if it is missing, the key falls back to error_net_exception.
                int error = result;
                String code_id = "error_uss_0" + error;
                if (ResourceProxy.getResource(activity.getBaseContext(), "string", "com_lenovo_lsf_error_uss_0"
                                              + error) <= 0) {
                    code_id = "error_net_exception";
                }
                activity.ErrorLocal(code_id);
            }
            activity.finish();
        }

        @Override
        protected void onPreExecute() {
            DialogUtil.showFullLoadingDialog(
                    activity,
                    activity.myDialog,
                    activity.getString(ResourceProxy.getIdentifier(activity,
                            "string", "activing")));
        }


    }

    /**
     * Ticks every 500 ms. The one-argument constructor uses the full minute, and the two-argument
     * one takes any length.
     */
    static class CountDown extends CountDownTimer {

        final ActivationbyPhoneActivity activity;

        public CountDown(ActivationbyPhoneActivity activity) {
            super(ONE_MINITU, 500); // 参数：总时间，每隔多少时间跳一次
            this.activity = activity;
        }

        public CountDown(ActivationbyPhoneActivity activity, long millis) {
            super(millis, 500);
            this.activity = activity;
        }

        @Override
        public void onFinish() {
            activity.reset();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59600 ms left shows as "(59)" and the last
            // half-second shows "(0)".
            long temp = millisUntilFinished / 1000;
            activity.resendButton.setText(activity.resend + "(" + temp + ")");
        }
    }

    /**
     * Requests an SMS code for the account through VerifyCodeTask and reacts to its status on the
     * UI thread.
     */
    static class GetSMSVerifyCodeTask extends VerifyCodeTask {

        final ActivationbyPhoneActivity activity;

        public GetSMSVerifyCodeTask(ActivationbyPhoneActivity activity,
                Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        protected void onPostExecute(Integer result) {
            LogUtil.i(TAG, "result:" + result);
            // Receiving SMS is enabled only after the server accepts the request, and a new
            // one-minute countdown then drives the button.
            if (result == 0) {
                activity.smsReceiver.regist(); // 注册广播
                new CountDown(activity).start();

            } else {
                // No countdown starts on failure, so the button is enabled again here.
                activity.resendButton.setEnabled(true);
                // Statuses with no matching string resource are shown as a generic network error.
                // Known ones are shown by their own key, e.g. status 42 gives "error_uss_042".
                int error = result;
                String errorName = "com_lenovo_lsf_error_uss_0" + error;
                if (ResourceProxy.getResource(activity.getBaseContext(), "string", errorName) <= 0) {
                    activity.ErrorNet("error_net_exception");
                } else {
                    // Status 180 shows a dialog that is not cancelled by touching outside it.
                    // Confirming, cancelling or closing it always finishes the activity.
                    if (error == 180) {
                        DialogUtil.showLenovoDialog(
                                activity,
                                null,
                                ResourceProxy.getIdentifier(activity, "string",
                                        "error_uss_0" + error), null, -1,
                                ResourceProxy.getIdentifier(activity, "string",
                                        "lenovouser_btn_ok"), true,
                                new AlertDialogOperate() {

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
                        activity.ErrorNet("error_uss_0" + error);
                    }
                }
            }
            // Cleared on every outcome so a later resend can start a new request.
            activity.getSMSVerifyCodeTask = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled while the request runs. The countdown's onFinish, or a failed result,
            // re-enables the button.
            activity.resendButton.setEnabled(false);
        }
    }

    /**
     * Puts text received from the SMS receiver into the code field. It does not start activation
     * by itself.
     */
    static class VerifyCodeReceiver implements LenovoSMSReceiver.SmsVerifyCodeReceiver {

        final ActivationbyPhoneActivity activity;

        VerifyCodeReceiver(ActivationbyPhoneActivity activity) {
            this.activity = activity;
        }

        /**
         * Null content leaves whatever the user already typed unchanged.
         */
        @Override
        public void onReceive(String content) {
            if (content != null) {
                activity.verifyCodeText.setText(content);
            }
        }
    }
}
