/*
 * Handles the final step of changing the account name. The user re-enters the password, which is
 * checked locally along with network access before CommitTask sends the change to the server in
 * the background. CommitTask first reads the cached ticket for the current account. On success it
 * starts LoginTask, which logs the old account out, signs in with the new name and the same
 * password, and then closes all activities. The fields password, tgt and rid are set on the UI
 * thread before the tasks read them. While commitTask is non-null a commit is running, and clicks
 * are ignored.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class UpdateAccountNameActivityStepForth extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mtitleLayout;
    private RelativeLayout passwordLayout;
    private EditText passwordEText;
    Button commitButton;
    private ImageView visiblePassword;

    private TextView errorMessage;
    /**
     * This only decides which eye icon is shown. It flips on every toggle, whatever the field's
     * actual input type is.
     */
    private boolean ispasswordVisible = false;
    /**
     * Non-null while a change request is running. onClick returns early during that time, and
     * CommitTask clears it when it finishes.
     */
    CommitTask commitTask;
    boolean isErrorShowing = false;
    ProgressDialog progressDialog;
    String TAG = UpdateAccountNameActivityStepForth.class.getSimpleName();

    String password;
    String mAccountname;
    String newAccount;
    String rid;
    /**
     * Holds the cached ticket for the current account, set by CommitTask.onPreExecute just before
     * doInBackground sends it.
     */
    String tgt;
    String verifyCode;

    /**
     * Checks, in order, for an empty field, then the password pattern, then the network, and shows
     * only the first failure. For example, an empty field shows the empty-password tip and the
     * network is never checked. The entered text is also stored in password for the tasks.
     */
    private boolean checkInputAndNetwork() {
        password = passwordEText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showErrorTip(stringInternal("string_password_is_empty"));
        } else if (!PatternUtil.checkPassword(password)) {
            showErrorTip(stringInternal("string_password_pattern_is_wrong"));
        } else if (!NetworkUtil.hasNetwork(this)) {
            ErrorNet("string_no_net_work");
        } else {
            return true;
        }
        return false;
    }

    private void commit() {
        // The dialog is built and shown through DialogUtil on the first call only, and simply
        // shown again on later calls.
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(this);
            DialogUtil.showLoadingDialog(getBaseContext(), progressDialog, getString(ResourceProxy.getResource(this,"string","com_lenovo_lsf_string_account_is_transferring")));
        }
        // A task is started only when none is running, so a repeated call cannot send the change
        // twice.
        if (commitTask == null) {
            commitTask = new CommitTask(this);
            commitTask.execute();
        }
    }

    /**
     * Undoes showErrorTip by hiding the message while keeping its space (as INVISIBLE does) and
     * restoring the focused field background.
     */
    final void hideErrorTip() {
        isErrorShowing = false;
        errorMessage.setVisibility(View.INVISIBLE);
        passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "edite_background_focus"));
    }

    /**
     * Uses the same styling rules as the first step, applied here to the title bar and the commit
     * button.
     */
    private void initFromConfig() {
        LenovoSetBean bean = LenovoSetingUtils.loadingData(this);
        if (bean != null) {
            if (bean.actionbar_color == null) {
                LenovoSetingUtils.setDIYcolor(mtitleLayout, bean.default_color);
                LenovoSetingUtils.setWindowStatusBarColor(this, bean.default_color);
            }else {
                LenovoSetingUtils.setWindowStatusBarColor(UpdateAccountNameActivityStepForth.this, bean.actionbar_color);
                LenovoSetingUtils.setDIYcolor(mtitleLayout, bean.actionbar_color);
            }

            if (bean.select_button_drawable == null) {
                LenovoSetingUtils.setDIYBackground(commitButton, this, "drawable", bean.default_button_drawable);
            }else {
                LenovoSetingUtils.setDIYBackground(commitButton, this, "drawable", bean.select_button_drawable);
            }
        }
    }

    private void initViewElements() {
        passwordEText = (EditText) findViewById(id("password_etext"));
        commitButton = (Button) findViewById(id("commit_btn"));
        commitButton.setOnClickListener(this);
        errorMessage = (TextView) findViewById(id("error_msg"));
        visiblePassword = (ImageView) findViewById(id("show_password"));
        visiblePassword.setOnClickListener(this);
        passwordLayout = (RelativeLayout)findViewById(id("passwordLayout"));
        mtitleLayout = (RelativeLayout) findViewById(id("title_layout"));

        InputMethodManager mInputMethodMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard on the password field as soon as the views are bound.
        mInputMethodMgr.showSoftInput(passwordEText, 0);

        initFromConfig();

        passwordEText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit clears a shown error, so it does not linger over new input.
                if (isErrorShowing) {
                    hideErrorTip();
                }

                // The commit button is enabled with white text once the field holds at least one
                // character. It is disabled, with the other colour, when the field is empty again.
                if (!"".equalsIgnoreCase(s.toString())) {
                    commitButton.setEnabled(true);
                    commitButton.setTextColor(Color.parseColor("#ffffff"));
                }else {
                    commitButton.setEnabled(false);
                    commitButton.setTextColor(Color.parseColor("#42000000"));
                }
            }
        });
    }

    /**
     * resourceId is a string resource id. The flag is set last so the next keystroke hides the tip
     * again.
     */
    final void showErrorTip(int resourceId) {
        errorMessage.setText(resourceId);
        errorMessage.setVisibility(View.VISIBLE);
        passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "edite_background_error"));
        isErrorShowing = true;
    }

    private void togglePasswordInputType() {
        ispasswordVisible = !ispasswordVisible;
        // Switches between plain text and hidden password input based on the current type. A plain
        // text field becomes hidden, and any other type becomes plain text.
        if (passwordEText.getInputType() == InputType.TYPE_CLASS_TEXT) {
            passwordEText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            passwordEText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        if (ispasswordVisible) {
            visiblePassword.setBackgroundResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_invisible_icon"));
        } else {
            visiblePassword.setBackgroundResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_visible_icon"));
        }
        // Puts the cursor after the last character so typing continues at the end.
        passwordEText.setSelection(passwordEText.length());
    }

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_update_account_name"));
    }

    @Override
    public void onClick(View v) {
        // Blocks both the commit button and the eye icon while a commit is in flight.
        if (commitTask != null) {
            return;
        }
        int btn_id = v.getId();
            if (btn_id == id("commit_btn")) {
                if (checkInputAndNetwork()) {
                    commit();
                }
            } else if (btn_id == id("show_password")) {
                togglePasswordInputType();
            }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("com_lenovo_lsf_activity_update_account_name_step3"));
        // All three extras come from the previous step and reach the tasks through these activity
        // fields.
        newAccount = getIntent().getStringExtra("newAccountname");
        mAccountname = getIntent().getStringExtra("current_account");
        verifyCode = getIntent().getStringExtra("verifyCode");

        initViewElements();
    }

    /**
     * Being static, the task holds no implicit reference to the activity. It keeps an explicit one
     * instead and reads the activity's fields on both threads.
     */
    static class CommitTask extends AsyncTask<String, Void, Integer> {

        CommitTask(final com.lenovo.lsf.lenovoid.ui.UpdateAccountNameActivityStepForth activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(String... args) {
            // Returns the server's result code, where 0 means success as onPostExecute reads it.
            // The old name, ticket, password, new name and verification code all come from the
            // activity.
            return LenovoIdServerApi.changeAccount(activity, activity.mAccountname, activity.tgt, activity.password, "+86", activity.newAccount, activity.verifyCode, "+86");
        }

        @Override
        protected void onPostExecute(final Integer result) {
            activity.progressDialog.dismiss();
            // Cleared before the result is handled so the user can retry after an error.
            activity.commitTask = null;
            if (result == 0) {
                AnalyticsDataHelper.trackEvent("lenovoid_updatename", "clk_update_name_r_s");
                Toast.makeText(activity.getBaseContext(), ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_change_account_success"), Toast.LENGTH_LONG).show();

                // On success the commit button stays unclickable until LoginTask finishes.
                new LoginTask(activity).execute();
            } else if (result == 101) {
                activity.commitButton.setClickable(true);
                activity.showErrorTip(activity.stringInternal("error_uss_0101"));
            } else {
                activity.commitButton.setClickable(true);
                // Any other code is mapped to a string named after it, so 102 gives
                // com_lenovo_lsf_error_uss_0102. If no such string exists (id 0), a generic
                // network error is shown instead.
                String result_str = "com_lenovo_lsf_error_uss_0" + String.valueOf(result);
                int resourceId = ResourceProxy.getResource(activity.getBaseContext(),"string", result_str);
                if (resourceId > 0) {
                    activity.ErrorLocal(resourceId);
                } else {
                    activity.ErrorNet("error_net_exception");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            activity.commitButton.setClickable(false);
            // Runs on the UI thread before doInBackground, so the ticket is ready when
            // changeAccount reads it.
            activity.tgt = DataCache.getInstance().getUserData(activity, "TgtData", activity.mAccountname);
        }

        final UpdateAccountNameActivityStepForth activity;

    }

    static class LoginTask extends AsyncTask<Void, Void, LoginResultInfo> {

        LoginTask(final com.lenovo.lsf.lenovoid.ui.UpdateAccountNameActivityStepForth activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected LoginResultInfo doInBackground(Void... params) {
            // Logs out the old account and then signs in under the new name with the password just
            // confirmed. The sign-in type is derived from the new name.
            LogUtil.d(activity.TAG, "user use different account transfer account logout");
            NormalSingleUserAuthHelper.logout(activity, activity.mAccountname, false);
            int signinType = Utility.getSigninType(activity.newAccount);
            LoginResultInfo result = NormalSingleUserAuthHelper.loginUser(activity, activity.newAccount, activity.password, signinType, true, false, activity.rid);
            return result;
        }

        @Override
        protected void onPostExecute(final LoginResultInfo result) {
            // Re-enables the commit button, which has been unclickable since
            // CommitTask.onPreExecute.
            activity.commitButton.setClickable(true);

            LoadingDialogUtil.dismissLoadingDialog();

            if (!result.errFlag) {
                Toast.makeText(activity, ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_login_success"), Toast.LENGTH_SHORT).show();
                // After a successful sign-in, closeAllActivity is called. On failure only a toast
                // is shown and this screen stays open.
                activity.closeAllActivity();
            } else {
                Toast.makeText(activity, ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_login_failuer"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            LoadingDialogUtil.showLoadingDialog(activity, ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_login_common_logining"));
            // Sets rid on the UI thread before loginUser uses it in doInBackground.
            activity.rid = Utility.getLenovoMetaData("lenovoid:realm", activity);
        }

        final UpdateAccountNameActivityStepForth activity;

    }
}
