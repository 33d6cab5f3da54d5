/*
 * Confirms binding a secondary mail address or phone number with a verification code.
 * getCustomTitle reads subAccount from the intent and picks the mode by whether it contains "@",
 * and onCreate shows the matching layout, wires the listeners and starts a 60-second resend
 * countdown. A TimerTask on a Timer thread decrements the shared count and posts messages to a
 * main-thread Handler, which updates the resend button. Resend and OK taps run GetCaptchTask and
 * BindSubaccountTask, at most one of each at a time, whose results show error tips or finish with
 * result 6.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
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

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SetSafemailOrBindPhoneNumConfirmActivity extends BaseActivity
        implements View.OnClickListener {
    private static final String TAG = "SetSafemailOrBindPhoneNumConfirmActivity";

    /**
     * Passed to requestPermissions for READ_SMS and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_READ_SMS = 107;
    
    private TextView btn_set_safemail_reget_code;
    private EditText et_set_safemail_verify_code;

    LinearLayout ll_set_safemail_confirm_layout;
    private LinearLayout ll_associated_phone_number_confirm_layout;
    private TextView tv_associated_phone_number;
    private TextView tv_set_safemail_account;

    private TextView tv_associated_phone_number_confirm_error_tip;
    private TextView btn_associated_phone_reget_code;
    EditText et_associated_phone_verify_code;

    private TextView tv_set_safemail_confirm_error_tip;
    Button btn_set_safemail_ok;

    Button btn_associated_phone_ok;

    private RelativeLayout mTitleLayout;

    private TextView tv_no_getverifycode;
    private TextView tv_no_getverifycode1;

    SetSafemailCountTask setSafemailCountTask;
    AssociatedPhoneCountTask associatedPhoneCountTask;

    Timer setSafemailTimer;
    Timer associatedPhoneTimer;

    /**
     * Resend label loaded in onCreate. The countdown shows it as "label(n)" and restores the bare
     * label when it ends.
     */
    private String resend = null;
    // Seconds left before the code can be requested again.
    int count = 60;

    /**
     * Both handlers are built in onCreate on the main thread, so handleMessage runs there and may
     * touch views while the count tasks post to them from the Timer thread. Message 0 is a tick
     * and 1 is the end of the countdown.
     */
    Handler associatedPhoneHandler = null;
    Handler setSafemailHandler = null;

    /**
     * Non-null while a request is in flight, so getCapthcaFromServer and startBindAccount start
     * nothing new until onPostExecute clears the field; a double tap sends one request.
     */
    SetSafemailOrBindPhoneNumConfirmActivity.GetCaptchTask getCaptchaTask;
    SetSafemailOrBindPhoneNumConfirmActivity.BindSubaccountTask bindSubaccountTask;

    /**
     * Set in getCustomTitle: true when subAccount has no "@". BindSubaccountTask reads it to
     * choose which layout's tip shows an error.
     */
    boolean isAssociatedPhoneNumber;
    /**
     * Mail address or phone number being bound, read from the "subAccount" extra. It is assigned
     * only in getCustomTitle, so each method that calls contains on it needs that method to have
     * run first and the extra to be present, or a NullPointerException follows.
     */
    String subAccount;
    // Client Token.
    String tgt;
    /**
     * Shared by both layouts. The inline show methods set it and the hide methods clear it, and
     * the text watchers call a hide method on the next edit.
     */
    boolean isErrorShowing = false;
    /**
     * Trimmed code from the visible field. onClick writes it on the main thread and
     * BindSubaccountTask reads it in the background.
     */
    String verifyCode;
    private String currentAccount;
    /**
     * Built only in phone mode once READ_SMS is available. regist is called after each code
     * request completes, and unRegist is called in onDestroy.
     */
    LenovoSMSReceiver smsReceiver;

    /**
     * Called from both resend buttons. GetCaptchTask restarts the countdown when it finishes; this
     * method does not.
     */
    private void getCapthcaFromServer() {
        if (getCaptchaTask == null) {
            getCaptchaTask = new GetCaptchTask(this);
            getCaptchaTask.execute();
        }
    }

    /**
     * Reverses showErrorTipBySetSafePhone. The tip is hidden but keeps its space (INVISIBLE), and
     * the field gets its focus background back.
     */
    final void hideErrorTipBySetSafePhone() {
        isErrorShowing = false;
        tv_associated_phone_number_confirm_error_tip.setVisibility(View.INVISIBLE);
        et_associated_phone_verify_code.setBackgroundResource(ResourceProxy
                .getIdentifier(this, "drawable", "edite_background_focus"));
    }

    final void hideErrorTipBySetSafemail() {
        isErrorShowing = false;
        tv_set_safemail_confirm_error_tip.setVisibility(View.INVISIBLE);
        et_set_safemail_verify_code.setBackgroundResource(ResourceProxy
                .getIdentifier(this, "drawable", "edite_background_focus"));
    }

    /**
     * Applies optional colours from the saved LenovoSetBean. A null bean leaves the layout's own
     * look, and each null custom value falls back to the bean's default colour or default button
     * drawable. The views must already be looked up, so initViews calls this only after every
     * findViewById.
     */
    private void initFromConfig() {
        LenovoSetBean lenovoSetBean = LenovoSetingUtils.loadingData(this);
        if (lenovoSetBean != null) {
            if (lenovoSetBean.actionbar_color == null) {
            	LenovoSetingUtils.setDIYcolor(mTitleLayout,lenovoSetBean.default_color);
            	LenovoSetingUtils.setWindowStatusBarColor(this,lenovoSetBean.default_color);
            }else {        
            	LenovoSetingUtils.setWindowStatusBarColor(this,lenovoSetBean.actionbar_color);
            	LenovoSetingUtils.setDIYcolor(mTitleLayout,lenovoSetBean.actionbar_color);
            }
            
            if (lenovoSetBean.text_color == null) {
            	LenovoSetingUtils.setDIYtextColor(btn_associated_phone_reget_code,lenovoSetBean.default_color);
            	LenovoSetingUtils.setDIYtextColor(btn_set_safemail_reget_code,lenovoSetBean.default_color);
            	LenovoSetingUtils.setDIYtextColor(tv_no_getverifycode1,lenovoSetBean.default_color);
            	LenovoSetingUtils.setDIYtextColor(tv_no_getverifycode,lenovoSetBean.default_color);
            }else {
            	LenovoSetingUtils.setDIYtextColor(btn_associated_phone_reget_code,lenovoSetBean.text_color);
            	LenovoSetingUtils.setDIYtextColor(btn_set_safemail_reget_code,lenovoSetBean.text_color);
            	LenovoSetingUtils.setDIYtextColor(tv_no_getverifycode1,lenovoSetBean.text_color);
            	LenovoSetingUtils.setDIYtextColor(tv_no_getverifycode,lenovoSetBean.text_color);
            }
            if (lenovoSetBean.select_button_drawable == null) {
            	LenovoSetingUtils.setDIYBackground(btn_associated_phone_ok,this,"drawable",lenovoSetBean.default_button_drawable);
            	LenovoSetingUtils.setDIYBackground(btn_set_safemail_ok,this,"drawable",lenovoSetBean.default_button_drawable);
            }else {
            	LenovoSetingUtils.setDIYBackground(btn_associated_phone_ok,this,"drawable",lenovoSetBean.select_button_drawable);
            	LenovoSetingUtils.setDIYBackground(btn_set_safemail_ok,this,"drawable",lenovoSetBean.select_button_drawable);
            }
        }
    }

    private void initViews() {
        ll_set_safemail_confirm_layout = (LinearLayout) findViewById(ResourceProxy.getResource(this,
                "id", "ll_set_safemail_confirm_layout"));
        mTitleLayout = (RelativeLayout) findViewById(ResourceProxy.getResource(this, "id", "title_layout"));
        ll_associated_phone_number_confirm_layout = (LinearLayout) findViewById(ResourceProxy
                .getResource(this, "id", "ll_associated_phone_number_confirm_layout"));

        tv_associated_phone_number_confirm_error_tip = (TextView) findViewById(ResourceProxy
                .getResource(this, "id", "tv_associated_phone_number_confirm_error_tip"));
        tv_set_safemail_confirm_error_tip = (TextView) findViewById(ResourceProxy.getResource(this,
                "id", "tv_set_safemail_confirm_error_tip"));

        tv_associated_phone_number = (TextView) findViewById(ResourceProxy.getResource(this, "id",
                "tv_associated_phone_number"));
        tv_set_safemail_account = (TextView) findViewById(ResourceProxy.getResource(this, "id",
                "tv_set_safemail_account"));

        et_associated_phone_verify_code = (EditText) findViewById(ResourceProxy.getResource(this,
                "id", "et_associated_phone_verify_code"));
        btn_associated_phone_reget_code = (TextView) findViewById(ResourceProxy.getResource(this,
                "id", "btn_associated_phone_reget_code"));
        btn_associated_phone_ok = (Button) findViewById(ResourceProxy.getResource(this, "id",
                "btn_associated_phone_ok"));

        btn_set_safemail_reget_code = (TextView) findViewById(ResourceProxy.getResource(this, "id",
                "btn_set_safemail_reget_code"));
        btn_set_safemail_ok = (Button) findViewById(ResourceProxy
                .getResource(this, "id", "btn_set_safemail_ok"));
        et_set_safemail_verify_code = (EditText) findViewById(ResourceProxy.getResource(this, "id",
                "et_set_safemail_verify_code"));
        tv_no_getverifycode = ((TextView)findViewById(ResourceProxy.getResource(this, "id",
                "tv_no_getverifycode")));
        tv_no_getverifycode1= ((TextView)findViewById(ResourceProxy.getResource(this, "id",
                "tv_no_getverifycode1")));
        
        // Runs after all lookups so the custom colours reach non-null views. The watchers are
        // attached last.
        initFromConfig();
        et_set_safemail_verify_code.addTextChangedListener(new SafemailVerifyCodeWatcher(this));
        et_associated_phone_verify_code.addTextChangedListener(new AssociatedPhoneVerifyCodeWatcher(this));
    }

    /**
     * Runs on the main thread through AssociatedPhoneHandler. A tick (what 0) locks the button and
     * shows the seconds left, so count 59 gives "label(59)". Any other value restores the plain
     * label and makes the button tappable again.
     */
    final void processAssociatedPhone(Message msg) {
        if (msg.what == 0) {
            btn_associated_phone_reget_code.setText(resend + "(" + count + ")");
            btn_associated_phone_reget_code.setClickable(false);
            btn_associated_phone_reget_code.setEnabled(false);
        } else {
            btn_associated_phone_reget_code.setText(resend);
            btn_associated_phone_reget_code.setClickable(true);
            btn_associated_phone_reget_code.setEnabled(true);
        }
    }

    /**
     * Same handling for the mail resend button, fed by SetSafeMailHandler.
     */
    final void processSetSafeMailMessage(Message msg) {
        if (msg.what == 0) {
            btn_set_safemail_reget_code.setEnabled(false);
            btn_set_safemail_reget_code.setClickable(false);
            btn_set_safemail_reget_code.setText(resend + "(" + count + ")");
        } else {
            btn_set_safemail_reget_code.setEnabled(true);
            btn_set_safemail_reget_code.setClickable(true);
            btn_set_safemail_reget_code.setText(resend);
        }
    }

    private void setClickListener() {
        btn_associated_phone_reget_code.setOnClickListener(this);
        btn_associated_phone_ok.setOnClickListener(this);
        btn_set_safemail_reget_code.setOnClickListener(this);
        btn_set_safemail_ok.setOnClickListener(this);
       tv_no_getverifycode.setOnClickListener(this);
       tv_no_getverifycode1.setOnClickListener(this);
       // The mail OK button starts disabled until SafemailVerifyCodeWatcher sees text.
       btn_set_safemail_ok.setEnabled(false);
    }

    /**
     * Must run after initViews and after getCustomTitle has set subAccount. It stores
     * currentAccount, which onCreate then uses to read the token, and shows exactly one of the two
     * layouts. GetCaptchTask later tells the modes apart by whether the mail layout is GONE.
     */
    private void setLayoutAndTitle() {
        Intent verifyCodeIntent = getIntent();
        currentAccount = verifyCodeIntent.getStringExtra("currentAccount");
        tv_associated_phone_number.setText(subAccount);
        tv_set_safemail_account.setText(subAccount);
        if (subAccount.contains("@")) {
            ll_set_safemail_confirm_layout.setVisibility(View.VISIBLE);
            ll_associated_phone_number_confirm_layout.setVisibility(View.GONE);
        } else {
            ll_set_safemail_confirm_layout.setVisibility(View.GONE);
            ll_associated_phone_number_confirm_layout.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorTipByAssociatePhoneConfirm(int warningId) {
       ErrorLocal(warningId);
    }

    final void showErrorTipByAssociatePhoneConfirmnet(int warningId) {
       ErrorNet(warningId);
    }

    /**
     * Inline error on the phone code field. It shows the tip, swaps in the error background and
     * sets isErrorShowing so the next edit hides the tip.
     */
    final void showErrorTipBySetSafePhone(int warningId) {
        tv_associated_phone_number_confirm_error_tip.setVisibility(View.VISIBLE);
        tv_associated_phone_number_confirm_error_tip.setText(warningId);
        et_associated_phone_verify_code.setBackgroundResource(ResourceProxy.getIdentifier(this,
                "drawable", "edite_background_error"));
        isErrorShowing = true;
    }

    final void showErrorTipBySetSafemail(int warningId) {
        tv_set_safemail_confirm_error_tip.setVisibility(View.VISIBLE);
        tv_set_safemail_confirm_error_tip.setText(warningId);
        et_set_safemail_verify_code.setBackgroundResource(ResourceProxy.getIdentifier(this,
                "drawable", "edite_background_error"));
        isErrorShowing = true;
    }

    private void showErrorTipBySetSafemailConfirm(int warningId) {
       ErrorLocal(warningId);
    }

    final void showErrorTipBySetSafemailConfirmnet(int warningId) {
       ErrorNet(warningId);
    }

    /**
     * Restarts the phone resend countdown. A TimerTask can be scheduled only once, so this relies
     * on the count task having nulled the task and timer when the last run ended. The resend
     * button stays disabled until then, so each new run gets fresh objects. Delay 0 and period
     * 1000 ms make the first tick happen at once.
     */
    final void startAssociatedPhoneCount() {
        tv_associated_phone_number_confirm_error_tip.setText("");
        btn_associated_phone_reget_code.setEnabled(false);
        btn_associated_phone_reget_code.setClickable(false);

        if (associatedPhoneTimer == null) {
            associatedPhoneTimer = new Timer();
        }
        if (associatedPhoneCountTask == null) {
            associatedPhoneCountTask = new AssociatedPhoneCountTask(this);
        }
        associatedPhoneTimer.schedule(associatedPhoneCountTask, 0, 1000);
    }

    /**
     * Re-reads the token for currentAccount before each bind, so the task sends the value stored
     * at that moment.
     */
    private void startBindAccount() {
        tgt = DataCache.getInstance().getUserData(SetSafemailOrBindPhoneNumConfirmActivity.this,
                 "TgtData", currentAccount);

        if (bindSubaccountTask == null) {
            bindSubaccountTask = new BindSubaccountTask(this);
            bindSubaccountTask.execute();
        }
    }

    /**
     * Mail-mode counterpart of startAssociatedPhoneCount, with the same one-schedule-per-task
     * rule.
     */
    final void startSetSafemailCount() {
        tv_set_safemail_confirm_error_tip.setText("");
        btn_set_safemail_reget_code.setEnabled(false);
        btn_set_safemail_reget_code.setClickable(false);

        if (setSafemailTimer == null) {
            setSafemailTimer = new Timer();
        }
        if (setSafemailCountTask == null) {
            setSafemailCountTask = new SetSafemailCountTask(this);
        }

        setSafemailTimer.schedule(setSafemailCountTask, 0, 1000);
    }

    /**
     * Besides returning the title, this sets subAccount and isAssociatedPhoneNumber, which the
     * rest of the class depends on.
     */
    @Override
    public String getCustomTitle() {
        Intent intent = getIntent();
        subAccount = intent.getStringExtra("subAccount");
        String mTitle = null;
        if (subAccount.contains("@")) {
            isAssociatedPhoneNumber = false;
            mTitle =  getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_bind_email"));
        } else {
            isAssociatedPhoneNumber = true;
            mTitle =  getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_bind_phone"));
        }
        return mTitle;
    }
    @Override
    public void onClick(View v) {
        // Each candidate id is resolved by name through ResourceProxy and compared in turn.
        int id = v.getId();
        if (id == ResourceProxy.getResource(this, "id", "btn_associated_phone_reget_code")) {
            // The associated mobile phone number,get the verification code again
            getCapthcaFromServer();
        } else if (id == ResourceProxy.getResource(this, "id", "btn_associated_phone_ok")) {
            // The creation of the associated phone number
            verifyCode = et_associated_phone_verify_code.getText().toString().trim();
            // The checks run in order: empty, then PatternUtil.checkCode, then network. Only input
            // that passes all three starts the bind. Empty and pattern errors show inline on the
            // field; the no-network message goes through showErrorTipByAssociatePhoneConfirmnet
            // instead.
            if (TextUtils.isEmpty(verifyCode)) {
                showErrorTipBySetSafePhone(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_captcha_is_empty"));
            } else if (!PatternUtil.checkCode(verifyCode)) {
                showErrorTipBySetSafePhone(ResourceProxy.getResource(this,
                        "string", "com_lenovo_lsf_string_captcha_pattern_is_wrong"));
            } else if (!NetworkUtil.hasNetwork(SetSafemailOrBindPhoneNumConfirmActivity.this)) {
                showErrorTipByAssociatePhoneConfirmnet(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_no_net_work"));
            } else {
                startBindAccount();
            }
        } else if (id == ResourceProxy.getResource(this, "id", "btn_set_safemail_reget_code")) {
            // To get the verification code to set the security
            // mailbox again
            getCapthcaFromServer();
        } else if (id == ResourceProxy.getResource(this, "id", "btn_set_safemail_ok")) {
            // Safe mailbox
            verifyCode = et_set_safemail_verify_code.getText().toString().trim();
            // Same three checks for mail mode. Both modes end in startBindAccount, because the
            // task sends subAccount as it is.
            if (TextUtils.isEmpty(verifyCode)) {
                showErrorTipBySetSafemail(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_captcha_is_empty"));
            } else if (!PatternUtil.checkCode(verifyCode)) {
                showErrorTipBySetSafemail(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_captcha_pattern_is_wrong"));
            } else if (!NetworkUtil.hasNetwork(SetSafemailOrBindPhoneNumConfirmActivity.this)) {
                showErrorTipBySetSafemailConfirmnet(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_no_net_work"));
            } else {
                startBindAccount();
            }
        }else if(id == ResourceProxy.getResource(this,"id","tv_no_getverifycode")){
           // Both "no code received" links open VerifyCodeActivity.
           startActivity(new Intent(this, VerifyCodeActivity.class));
        }else if(id == ResourceProxy.getResource(this,"id","tv_no_getverifycode1")){
           startActivity(new Intent(this,VerifyCodeActivity.class));
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any countdown can post a tick, because the handlers format this label.
        resend = getString(
                ResourceProxy.getResource(this, "string", "com_lenovo_lsf_registersuccess_string_resend"));
        // The handlers must exist before startSetSafemailCount or startAssociatedPhoneCount
        // schedules its first tick, which runs with no delay.
        associatedPhoneHandler = new AssociatedPhoneHandler(this);
        setSafemailHandler = new SetSafeMailHandler(this);
        // Sets the page for additional mailbox
        // verification code layout.
        setContentView(ResourceProxy.getResource(this, "layout",
                "com_lenovo_lsf_activity_set_safemail_and_associate_phone_confirm"));
        // Order matters: views first, then the layout choice and currentAccount, then the
        // listeners.
        initViews();
        setLayoutAndTitle();
        setClickListener();
        // Read the client token of the current account.
        tgt = DataCache.getInstance().getUserData(SetSafemailOrBindPhoneNumConfirmActivity.this,
                 "TgtData", currentAccount);
        // Only phone mode needs SMS. On API 23 and later the permission is checked at run time; if
        // it is missing, it is requested and the receiver is built in onRequestPermissionsResult
        // instead.
        if (!subAccount.contains("@")) {
            if (Build.VERSION.SDK_INT>=23) {
                if (this.checkSelfPermission(Manifest.permission.READ_SMS)
                        != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(new String[] {
                        Manifest.permission.READ_SMS
                    }, REQUEST_CODE_ASK_PERMISSIONS_READ_SMS);
                } else {
                    if (smsReceiver == null) {
                        smsReceiver = new LenovoSMSReceiver(this,
                                new BindPhoneVerifyCodeReceiver(this));
                    }
                }
                
            } else {
                if (smsReceiver == null) {
                    smsReceiver = new LenovoSMSReceiver(this, new BindPhoneVerifyCodeReceiver(this));
                }
            }
        }
        // The countdown starts on entry, so the resend button stays locked for the first 60
        // seconds.
        if (subAccount.contains("@")) {
            // Set safe mail
            startSetSafemailCount();
        } else {
            // Bind mobile phone number
            startAssociatedPhoneCount();
        }
    }
    
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "void onDestroy()");
        // Unregistered first so no SMS callback reaches the activity after it is destroyed.
        if (smsReceiver != null) {
            smsReceiver.unRegist();
            smsReceiver = null;
        }
        // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask does not call
        // onPostExecute. Cancelling the count tasks and timers stops further ticks. Any exception
        // is ignored so super.onDestroy still runs.
        try {
            if (getCaptchaTask != null) {
                getCaptchaTask.cancel(true);
                getCaptchaTask = null;
            }

            if (bindSubaccountTask != null) {
                bindSubaccountTask.cancel(true);
                bindSubaccountTask = null;
            }

            if (setSafemailCountTask != null) {
                setSafemailCountTask.cancel();
                setSafemailCountTask = null;
            }
            if (associatedPhoneCountTask != null) {
                associatedPhoneCountTask.cancel();
                associatedPhoneCountTask = null;
            }

            if (setSafemailTimer != null) {
                setSafemailTimer.cancel();
                setSafemailTimer = null;
            }

            if (associatedPhoneTimer != null) {
                associatedPhoneTimer.cancel();
                associatedPhoneTimer = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only the READ_SMS request code is handled here; other codes go to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_READ_SMS:
                // An empty grant array, as when the request is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (smsReceiver == null) {
                        smsReceiver = new LenovoSMSReceiver(this,
                                new BindPhoneVerifyCodeReceiver(this));
            }
        } else {
                    // When the system would show a rationale, Utility.showPermissionDenyTips is
                    // tried first, and the plain dialog appears only if it returns false. When no
                    // rationale is due, nothing is shown.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS)) {
                        if (!Utility.showPermissionDenyTips(this,
                                Manifest.permission.READ_SMS, REQUEST_CODE_ASK_PERMISSIONS_READ_SMS)) {
                            DialogUtil.showLenovoDialog(
                                    this,
                                    null, 
                                    ResourceProxy.getIdentifier(this, "string", "no_such_permission_sms"),
                                    null,
                                    -1,
                                    ResourceProxy.getIdentifier(this, "string", "lenovouser_btn_ok"),
                                    true, null, true);
                        }
                     }
            }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Fills the phone code field with a code read from an SMS. setText fires
     * AssociatedPhoneVerifyCodeWatcher, which enables the OK button.
     */
    private class BindPhoneVerifyCodeReceiver implements LenovoSMSReceiver.SmsVerifyCodeReceiver {

        final SetSafemailOrBindPhoneNumConfirmActivity activity;

        BindPhoneVerifyCodeReceiver(SetSafemailOrBindPhoneNumConfirmActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onReceive(String verifyCode) {
            activity.et_associated_phone_verify_code.setText(verifyCode);
        }
    }

    /**
     * Holds the activity weakly and drops messages once it has been collected, so queued ticks do
     * nothing after that.
     */
    private static class AssociatedPhoneHandler extends Handler {
        private final WeakReference<SetSafemailOrBindPhoneNumConfirmActivity> mActivity;

        private AssociatedPhoneHandler(SetSafemailOrBindPhoneNumConfirmActivity activity) {
            mActivity = new WeakReference<SetSafemailOrBindPhoneNumConfirmActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            SetSafemailOrBindPhoneNumConfirmActivity activity = mActivity.get();
            if (activity != null) {
                activity.processAssociatedPhone(msg);
            }
        }
    }
    private static class SetSafeMailHandler extends Handler {
        private final WeakReference<SetSafemailOrBindPhoneNumConfirmActivity> mActivity;

        private SetSafeMailHandler(SetSafemailOrBindPhoneNumConfirmActivity activity) {
            mActivity = new WeakReference<SetSafemailOrBindPhoneNumConfirmActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetSafemailOrBindPhoneNumConfirmActivity activity = mActivity.get();
            if (activity != null) {
                activity.processSetSafeMailMessage(msg);
            }
        }
    }

    /**
     * Runs on the Timer thread once a second. Starting from 60, ticks 1 to 60 bring count to 0 and
     * each posts message 0. Tick 61 finds 0, resets count to 60, cancels itself, nulls the task
     * and timer so the next start builds new ones, and posts 1 to unlock the button. count is
     * shared with AssociatedPhoneCountTask, and each screen starts only its own mode's countdown.
     */
    private static class SetSafemailCountTask extends TimerTask {
        final SetSafemailOrBindPhoneNumConfirmActivity activity;

        SetSafemailCountTask(SetSafemailOrBindPhoneNumConfirmActivity activity) {
            this.activity = activity;
        }
        @Override
        public void run() {

            if (activity.count > 0) {
                activity.count--;
                activity.setSafemailHandler.sendEmptyMessage(0);
            } else {
                activity.count = 60;
                activity.setSafemailCountTask.cancel();
                activity.setSafemailCountTask = null;
                activity.setSafemailTimer = null;

                activity.setSafemailHandler.sendEmptyMessage(1);
            }
        }

    }

    /**
     * Phone-mode counterpart of SetSafemailCountTask, posting to associatedPhoneHandler.
     */
    private static class AssociatedPhoneCountTask extends TimerTask {

        final SetSafemailOrBindPhoneNumConfirmActivity activity;

        AssociatedPhoneCountTask(SetSafemailOrBindPhoneNumConfirmActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.count > 0) {
                activity.count--;
                activity.associatedPhoneHandler.sendEmptyMessage(0);
            } else {
                activity.count = 60;
                activity.associatedPhoneCountTask.cancel();
                activity.associatedPhoneCountTask = null;
                activity.associatedPhoneTimer = null;
                activity.associatedPhoneHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Requests a new code for subAccount with the current token, showing a loading dialog while it
     * runs.
     */
    private static class GetCaptchTask extends AsyncTask<Void, Void, Integer> {
        final SetSafemailOrBindPhoneNumConfirmActivity activity;

        GetCaptchTask(SetSafemailOrBindPhoneNumConfirmActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            LoadingDialogUtil.showLoadingDialog(activity,
                    ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_getting_captcha"));
        }

        @Override
        protected Integer doInBackground(Void... values) {
            // Runs off the main thread. onPostExecute treats 0 as success and any other value as
            // an error.
            return LenovoIdServerApi.getVerifyCode(activity,
                    activity.subAccount, 5, "+86", activity.tgt);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Cleared first so a later resend tap can start a new task.
            activity.getCaptchaTask = null;
            LoadingDialogUtil.dismissLoadingDialog();
            // The countdown restarts whatever the result. In phone mode the SMS receiver is
            // registered only here; it is built in onCreate or the permission callback, so a null
            // receiver skips registration.
            if (activity.ll_set_safemail_confirm_layout.getVisibility() == View.GONE) {
                activity.startAssociatedPhoneCount();
                if (activity.smsReceiver != null) {
                    activity.smsReceiver.regist();
                }
            } else {
                activity.startSetSafemailCount();
            }
            // Only 135 gets its own message. Every other non-zero code shows the generic failure
            // text in the visible layout's tip.
            if (result != 0) {
                if (result == 135) {
                    // invalid request parameters
                    if (activity.ll_set_safemail_confirm_layout.getVisibility() == View.GONE) {
                        activity.showErrorTipByAssociatePhoneConfirmnet(ResourceProxy.getResource(activity, "string",
                                "com_lenovo_lsf_string_invalid_param_request"));
                    } else {
                        activity.showErrorTipBySetSafemailConfirmnet(ResourceProxy.getResource(activity, "string",
                                "com_lenovo_lsf_string_invalid_param_request"));
                    }
                } else {
                    // failed to get the captcha
                    if (activity.ll_set_safemail_confirm_layout.getVisibility() == View.GONE) {
                        activity.showErrorTipByAssociatePhoneConfirmnet(ResourceProxy.getResource(activity, "string",
                                "com_lenovo_lsf_string_failed_get_captcha"));
                    } else {
                        activity.showErrorTipBySetSafemailConfirmnet(ResourceProxy.getResource(activity, "string",
                                "com_lenovo_lsf_string_failed_get_captcha"));
                    }
                }
            }
        }
    }

    /**
     * Sends the token, subAccount and verifyCode to bind the account, showing a loading dialog
     * while it runs.
     */
    private static class BindSubaccountTask extends AsyncTask<Void, Void, Integer> {
        final SetSafemailOrBindPhoneNumConfirmActivity activity;

        BindSubaccountTask(SetSafemailOrBindPhoneNumConfirmActivity activity) {
            this.activity = activity;
        }
        @Override
        protected void onPreExecute() {
            LoadingDialogUtil.showLoadingDialog(activity,
                    ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_is_binding"));
        }

        @Override
        protected Integer doInBackground(Void... values) {
            return LenovoIdServerApi.bindAccount(activity, 
                     activity.tgt,  activity.subAccount,
                     activity.verifyCode, "+86");
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed and the field cleared before the result is handled, so a
            // failed bind can be retried.
            LoadingDialogUtil.dismissLoadingDialog();
            activity.bindSubaccountTask = null;
            // On success an analytics event is recorded, result code 6 is returned to the caller
            // and the screen closes. Each known error code maps to its own message, and unknown
            // codes show the generic binding-failure text.
            if (result == 0) {
                // Bind action successful
            	AnalyticsDataHelper.trackEvent("lenovoid_bindname", "clk_bind_name_r_s");
                activity.setResult(6);
                activity.finish();
            } else if (result == 231) {
                if (activity.isAssociatedPhoneNumber == true) {
                    activity.showErrorTipByAssociatePhoneConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_account_no_match_pattern"));
                } else {
                    activity.showErrorTipBySetSafemailConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_account_no_match_pattern"));
                }
            } else if (result == 100) {
                if (activity.isAssociatedPhoneNumber == true) {
                    activity.showErrorTipByAssociatePhoneConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_invalid_username"));
                } else {
                    activity.showErrorTipBySetSafemailConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_invalid_username"));
                }
            } else if (result == 140) {
                // A wrong code (140) is the one error shown inline on the code field, so the
                // watcher clears it as soon as the code is edited. The other errors go through the
                // Confirmnet methods.
                if (activity.isAssociatedPhoneNumber == true) {
                    activity.showErrorTipBySetSafePhone(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_wrong_captcha"));
                } else {
                    activity.showErrorTipBySetSafemail(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_wrong_captcha"));
                }
            } else if (result == 120) {
                if (activity.isAssociatedPhoneNumber == true) {
                    activity.showErrorTipByAssociatePhoneConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_wrong_tgt"));
                } else {
                    activity.showErrorTipBySetSafemailConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_wrong_tgt"));
                }
            } else if (result == 135) {
                if (activity.isAssociatedPhoneNumber == true) {
                    activity.showErrorTipByAssociatePhoneConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_invalid_param_request"));
                } else {
                    activity.showErrorTipBySetSafemailConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_invalid_param_request"));
                }
            } else if (result == 104) {
                if (activity.isAssociatedPhoneNumber == true) {
                    activity.showErrorTipByAssociatePhoneConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_username_has_exist"));
                } else {
                    activity.showErrorTipBySetSafemailConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_username_has_exist"));
                }
            } else if (result == 103) {
                if (activity.isAssociatedPhoneNumber == true) {
                    activity.showErrorTipByAssociatePhoneConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_user_not_exist"));
                } else {
                    activity.showErrorTipBySetSafemailConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_user_not_exist"));
                }
            } else {
                if (activity.isAssociatedPhoneNumber == true) {
                    activity.showErrorTipByAssociatePhoneConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_binging_failure"));
                } else {
                    activity.showErrorTipBySetSafemailConfirmnet(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_binging_failure"));
                }
            }
        }
    }
}
