package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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

import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * Final step: the user re-enters the password, the account is renamed on the server, then the user
 * is logged out and logged back in under the new name.
 */
public class UpdateAccountNameActivityStepForth extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mtitleLayout;
    private RelativeLayout passwordLayout;
    private EditText passwordEText;
    Button commitButton;
    private ImageView visiblePassword;

    private TextView errorMessage;
    private boolean ispasswordVisible = false;
    /**
     * Non-null while a rename request is running; onClick ignores every tap until CommitTask
     * clears it in onPostExecute.
     */
    UpdateAccountNameActivityStepForth$CommitTask commitTask;
    boolean isErrorShowing = false;
    ProgressDialog progressDialog;
    String TAG = UpdateAccountNameActivityStepForth.class.getSimpleName();

    String password;
    String mAccountname;
    String newAccount;
    /**
     * Filled by LoginTask.onPreExecute just before it is used for login.
     */
    String rid;
    /**
     * Filled by CommitTask.onPreExecute from the cache, keyed by the old account name.
     */
    String tgt;
    String verifyCode;

    /**
     * Checks run in order and only the first failure is shown: empty password, then password
     * format, then connectivity.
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

    /**
     * The dialog is created once and shown again on later commits; a second task is never started
     * while one exists.
     */
    private void commit() {
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(this);
            DialogUtil.showLoadingDialog(getBaseContext(), progressDialog, getString(ResourceProxy.getResource(this,"string","com_lenovo_lsf_string_account_is_transferring")));
        }
        if (commitTask == null) {
            commitTask = new UpdateAccountNameActivityStepForth$CommitTask(this);
            commitTask.execute();
        }
    }

    /**
     * Clearing the flag lets the text watcher skip this work until another error is shown.
     */
    final void hideErrorTip() {
        isErrorShowing = false;
        errorMessage.setVisibility(View.INVISIBLE);
        passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "edite_background_focus"));
    }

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
        mInputMethodMgr.showSoftInput(passwordEText, 0);

        initFromConfig();

        // Any edit clears a visible error. The commit button is enabled only while the field is
        // non-empty, and is greyed out with a translucent text colour when empty.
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
                if (isErrorShowing) {
                    hideErrorTip();
                }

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

    final void showErrorTip(int resourceId) {
        errorMessage.setText(resourceId);
        errorMessage.setVisibility(View.VISIBLE);
        passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "edite_background_error"));
        isErrorShowing = true;
    }

    /**
     * Flips between plain text and masked password by comparing with the bare text class; the icon
     * follows the flag rather than the input type, so the two must start out in step.
     */
    private void togglePasswordInputType() {
        ispasswordVisible = !ispasswordVisible;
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
        // Changing the input type resets the cursor, so it is put back at the end of the text.
        passwordEText.setSelection(passwordEText.length());
    }

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_update_account_name"));
    }

    @Override
    public void onClick(View v) {
        // Blocks both buttons, including the password toggle, while a commit is in flight.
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
        newAccount = getIntent().getStringExtra("newAccountname");
        mAccountname = getIntent().getStringExtra("current_account");
        verifyCode = getIntent().getStringExtra("verifyCode");

        initViewElements();
    }

}
