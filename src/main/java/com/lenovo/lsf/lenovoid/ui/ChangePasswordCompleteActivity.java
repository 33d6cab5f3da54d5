/*
 * This is the second step of a password change. The user types a new password, which is checked
 * locally and then sent to the server with the account and old password taken from the intent
 * extras. ModifyPasswordTask calls LenovoIdServerApi.setPasswdInfo in the background and, on
 * result 0, signs in again with the new password. Its onPostExecute then sets result 4 and
 * finishes, shows a login error under the field for 101, or shows ErrorNet for anything else.
 * Errors go through ErrorLocal, which marks the field and sets isErrorShowing; the text watcher
 * clears that state on the next edit and enables the OK button only while the field is non-empty.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class ChangePasswordCompleteActivity extends BaseActivity implements
        View.OnClickListener {
    EditText et_change_pwd_complete_newpwd;
    Button btn_changepwd_complete_ok;
    private ImageView iv_change_pwd_complete_visible_password;// 密码可见、密码不可见切换按钮
    /**
     * Flipped by the eye icon in onClick. false means the text is masked.
     */
    private boolean isVisibalPassword = false;
    private TextView tv_change_password_complete_error_tip;// 错误提示文本
    RelativeLayout passwordLayout;
    private static final String TAG = "ChangePasswordCompleteActivity";
    private RelativeLayout mTitle;
    /**
     * Set by ErrorLocal and cleared by hideErrorMessage. The text watcher restores the focus
     * background only while this is true.
     */
    boolean isErrorShowing = false;
    /**
     * Both values come from the intent extras. They are sent to setPasswdInfo, and the account is
     * used again for the sign-in after the change.
     */
    String account;// 账号
    String oldPassword;// 旧密码
    /**
     * Non-null while a request is running, so modifyPassword ignores repeated clicks.
     * onPostExecute resets it to null.
     */
    ModifyPasswordTask modifyPasswordTask;

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy
                .getResource(this, "string",
                        "com_lenovo_lsf_change_string_changepassword"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getResource(this, "layout",
                "com_lenovo_lsf_activity_change_password_complete"));
        account = getIntent().getStringExtra("changePwdAccount");
        oldPassword = getIntent().getStringExtra("changePwdPassword");
        // initViews must run first, because setClickListener attaches listeners to the views it
        // looks up.
        initViews();
        setClickListener();
    }

    final void hideErrorMessage() {
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so the form does not
        // shift.
        tv_change_password_complete_error_tip.setVisibility(View.INVISIBLE);
        isErrorShowing = false;
    }

    /**
     * Same fallback as elsewhere: default_color is used when actionbar_color is null, and
     * default_button_drawable when select_button_drawable is null. Nothing changes if no settings
     * are loaded.
     */
    private void initFromconfig() {
        LenovoSetBean data = LenovoSetingUtils.loadingData(this);
        if (data != null) {
            if (data.actionbar_color == null) {
                LenovoSetingUtils.setDIYcolor(mTitle, data.default_color);
                LenovoSetingUtils.setWindowStatusBarColor(this,
                        data.default_color);
            } else {
                LenovoSetingUtils.setWindowStatusBarColor(this,
                        data.actionbar_color);
                LenovoSetingUtils.setDIYcolor(mTitle, data.actionbar_color);
            }
            if (data.select_button_drawable == null) {
                LenovoSetingUtils.setDIYBackground(btn_changepwd_complete_ok,
                        this, "drawable", data.default_button_drawable);

            } else {
                LenovoSetingUtils.setDIYBackground(btn_changepwd_complete_ok,
                        this, "drawable", data.select_button_drawable);
            }
        }
    }

    private void initViews() {
        et_change_pwd_complete_newpwd = (EditText) findViewById(ResourceProxy
                .getResource(this, "id", "et_change_pwd_complete_newpwd"));
        passwordLayout = (RelativeLayout) findViewById(ResourceProxy
                .getResource(this, "id", "passwordLayout"));
        tv_change_password_complete_error_tip = (TextView) findViewById(ResourceProxy
                .getResource(this, "id",
                        "tv_change_password_complete_error_tip"));
        btn_changepwd_complete_ok = (Button) findViewById(ResourceProxy
                .getResource(this, "id", "btn_changepwd_complete_ok"));
        iv_change_pwd_complete_visible_password = (ImageView) findViewById(ResourceProxy
                .getResource(this, "id",
                        "iv_change_pwd_complete_visible_password"));
        mTitle = (RelativeLayout) findViewById(ResourceProxy.getResource(this,
                "id", "title_layout"));

        et_change_pwd_complete_newpwd.setTypeface(Typeface.SANS_SERIF);
        initFromconfig();

        // 监听文本框的内容是否改变
        et_change_pwd_complete_newpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 错误提示正在显示时，修改密码，需要隐藏错误提示信息
                if (isErrorShowing) {
                    passwordLayout
                            .setBackgroundResource(ResourceProxy
                                    .getIdentifier(
                                            ChangePasswordCompleteActivity.this,
                                            "drawable",
                                            "edite_background_focus"));
                    hideErrorMessage();
                }

                // The button is enabled only while the field has text. Its label turns white, or
                // semi-transparent black when the field is empty.
                if (!"".equalsIgnoreCase(s.toString())) {
                    btn_changepwd_complete_ok.setEnabled(true);
                    btn_changepwd_complete_ok.setTextColor(Color
                            .parseColor("#ffffff"));
                } else {
                    btn_changepwd_complete_ok.setEnabled(false);
                    btn_changepwd_complete_ok.setTextColor(Color
                            .parseColor("#42000000"));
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
    }

    /**
     * Starts the task only if none is running. The field is cleared in onPostExecute, which lets
     * the user try again.
     */
    private void modifyPassword() {
        if (modifyPasswordTask == null) {
            modifyPasswordTask = new ModifyPasswordTask(this);
            modifyPasswordTask.execute();
        }
    }

    private void setClickListener() {
        btn_changepwd_complete_ok.setOnClickListener(this);
        iv_change_pwd_complete_visible_password.setOnClickListener(this);
    }

    /**
     * Takes a string resource id. It sets the field's error background and shows that text in the
     * tip, and the next edit undoes both.
     */
    @Override
    public void ErrorLocal(int stringbody) {
        passwordLayout
                .setBackgroundResource(ResourceProxy.getIdentifier(this,
                        "drawable", "edite_background_error"));
        tv_change_password_complete_error_tip.setText(stringbody);
        tv_change_password_complete_error_tip.setVisibility(View.VISIBLE);
        isErrorShowing = true;
    }

    @Override
    public void onClick(View v) {
        int myId = v.getId();
        if (myId == ResourceProxy.getResource(this, "id",
                "btn_changepwd_complete_ok")) {
            // The checks run in order: empty, then the PatternUtil rule, then the network. The
            // first failure shows its error and returns, so the task starts only when all three
            // pass.
            if (TextUtils
                    .isEmpty(et_change_pwd_complete_newpwd.getText()
                            .toString())) {
                ErrorLocal(ResourceProxy
                        .getResource(this, "string",
                                "com_lenovo_lsf_string_password_is_empty"));
                return;
            }
            if (!PatternUtil.checkPassword(et_change_pwd_complete_newpwd
                    .getText().toString())) {
                ErrorLocal(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_password_pattern_is_wrong"));
                return;
            }
            if (!NetworkUtil.hasNetwork(this)) {
                ErrorNet(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_no_net_work"));
                return;
            } else {
                modifyPassword();
            }
        } else if (myId == ResourceProxy.getResource(this, "id",
                "iv_change_pwd_complete_visible_password")) {
            // HideReturnsTransformationMethod shows plain text, and PasswordTransformationMethod
            // masks it. The icon is switched together with the transformation method.
            isVisibalPassword = !isVisibalPassword;
            if (isVisibalPassword == true) {
                et_change_pwd_complete_newpwd
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                iv_change_pwd_complete_visible_password
                        .setBackgroundResource(ResourceProxy.getResource(this,
                                "drawable",
                                "com_lenovo_lsf_password_invisible_icon"));

            } else {

                et_change_pwd_complete_newpwd
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                iv_change_pwd_complete_visible_password
                        .setBackgroundResource(ResourceProxy.getResource(this,
                                "drawable",
                                "com_lenovo_lsf_password_visible_icon"));
            }
            // Puts the cursor back at the end of the text after the transformation method changes.
            et_change_pwd_complete_newpwd.setSelection(et_change_pwd_complete_newpwd
                    .length());
        }
    }

    //
    // *修改密码线程：
    // 功能描述：此线程采用异步方式调用修改密码接口
    class ModifyPasswordTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Read in onPreExecute on the main thread, so doInBackground never touches the view.
         */
        private String newPassword;// 新密码
        final ChangePasswordCompleteActivity activity;

        ModifyPasswordTask(ChangePasswordCompleteActivity activity) {
            this.activity = activity;
        }

        protected void onPreExecute() {
            newPassword = activity.et_change_pwd_complete_newpwd.getText()
                    .toString();
            LoadingDialogUtil
                    .showLoadingDialog(
                            activity,
                            ResourceProxy.getResource(
                                    activity, "string",
                                    "com_lenovo_lsf_string_modifying_password"));
        }

        /**
         * After a successful change, it signs in again with the new password and the signin type
         * cached for the account. A failed sign-in is only logged. The method still returns the
         * result of the password change, so the screen treats it as success.
         */
        protected Integer doInBackground(Void[] params) {

            int modifyResult = LenovoIdServerApi.setPasswdInfo(activity,
                    oldPassword, newPassword, account);
            if (modifyResult == 0) {// 修改密码成功后则重新登录
                int signinType = Utility.getSigninTypeFromCacche(
                        ChangePasswordCompleteActivity.this, account);
                LoginResultInfo login_result = NormalSingleUserAuthHelper.loginUser(
                        ChangePasswordCompleteActivity.this, account,
                        newPassword, signinType, true, false, null);
                if (login_result.errFlag) {
                    LogUtil.d(TAG,
                            "login error = " + login_result.getResultData());
                }
            }

            return Integer.valueOf(modifyResult);
        }

        /**
         * Dismisses the loading dialog and clears the task reference so another attempt can start.
         * Result 0 records an analytics event, sets result code 4 and finishes. Result 101 shows
         * the login-error text under the field, and any other code goes to ErrorNet with the
         * change-failed message.
         */
        protected void onPostExecute(Integer result) {
            LoadingDialogUtil.dismissLoadingDialog();
            modifyPasswordTask = null;
            int CHANGE_PASSWORD_FAILURE_PASS = ResourceProxy.getResource(
                    activity, "string",
                    "com_lenovo_lsf_string_chang_password_failure");
            int LENOVOUSER_LOGIN_ERROR2 = ResourceProxy.getResource(activity,
                    "string", "com_lenovo_lsf_lenovouser_login_error2");
            switch (result) {
                case 0:
                    AnalyticsDataHelper.trackEvent(
                            "lenovoid_changePwd",
                            "clk_change_pwd_r_s");
                    setResult(4);
                    finish();
                    return;
                case 101:
                    ErrorLocal(LENOVOUSER_LOGIN_ERROR2);
                    break;
                default:
                    ErrorNet(CHANGE_PASSWORD_FAILURE_PASS);
                    break;
            }
        }
    }
}
