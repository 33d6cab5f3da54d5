/*
 * Runs one server Step at a time: the task field holds the running AsyncTask and is cleared in
 * onPostExecute. Both buttons share onClick, which checks the account first. The code button sends
 * a code. The commit button checks code and password, changes the password, logs in and, given a
 * rid extra, fetches an ST before done() returns the result. A failing step's number is mapped to
 * a string resource.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.Locale;

/**
 * A new password for a forgotten one: the account (phone or e-mail) gets a code
 * (accounts/1.4/sendVerifyCode, type 2), the code sets the new password (accounts/1.4/mpwd,
 * type 2), and the account is logged in with it. Result code 8 carries UserName, Password and,
 * when a rid was given, the ST (st, ttl).
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Returned through setResult in place of RESULT_OK, so callers must check for 8.
     */
    static final int RESULT_PASSWORD_SET = 8;
    /**
     * Type sent with both the verify-code and the modify-password request for this flow.
     */
    private static final int FIND_PASSWORD = 2;

    private EditText accountText;
    private EditText codeText;
    private EditText passwordText;
    private TextView errorMsg;
    /**
     * Non-null while a Step runs; both actions check it, so a second tap during a request starts
     * nothing.
     */
    private AsyncTask<Void, Void, Integer> task;

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_find_password"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("com_lenovo_lsf_activity_find_password"));
        accountText = (EditText) findViewById(id("new_account_etext"));
        codeText = (EditText) findViewById(id("verify_code_etext"));
        passwordText = (EditText) findViewById(id("password_etext"));
        errorMsg = (TextView) findViewById(id("error_msg"));
        // A missing current_account extra leaves the field empty; disable_account_change set to
        // true locks the prefilled account.
        accountText.setText(getIntent().getStringExtra("current_account"));
        accountText.setEnabled(!getIntent().getBooleanExtra("disable_account_change", false));
        findViewById(id("verify_code_btn")).setOnClickListener(this);
        findViewById(id("commit_btn")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String account = accountText.getText().toString().trim();
        // The account is checked before the buttons are told apart, so an invalid account also
        // blocks sending a code.
        if (account.length() == 0) {
            showError(stringInternal("string_account_is_empty"));
        } else if (!PatternUtil.checkEmail(account) && !PatternUtil.checkPhoneNum(account)) {
            showError(stringInternal("string_account_pattern_is_wrong"));
        } else if (v.getId() == id("verify_code_btn")) {
            // A tap while a step runs does nothing, with or without network; only an idle screen
            // without network shows the toast.
            if (NetworkUtil.hasNetwork(this) && task == null) {
                run(new Step(stringInternal("string_sending_captch")) {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        // Runs on the worker thread; the returned code goes to onPostExecute,
                        // where 0 leads to done().
                        return LenovoIdServerApi.getVerifyCode(FindPasswordActivity.this, account,
                                FIND_PASSWORD, areaCode(), null);
                    }

                    @Override
                    void done() {
                        // An @ in the account picks the e-mail message; anything else picks the
                        // phone message.
                        ErrorLocal(account.contains("@") ? "verifycode_sended_to_email"
                                : "verifycode_sended_to_phone");
                    }
                });
            } else if (task == null) {
                ErrorLocal("string_no_net_work");
            }
        } else {
            final String code = codeText.getText().toString().trim();
            // The account is trimmed but the password is not, so leading or trailing spaces count
            // as part of the password.
            final String password = passwordText.getText().toString();
            if (code.length() == 0) {
                showError(stringInternal("error_empty_verycode"));
            } else if (!PatternUtil.checkPassword(password)) {
                showError(stringInternal("string_password_pattern_is_wrong"));
            } else if (!NetworkUtil.hasNetwork(this)) {
                ErrorLocal("string_no_net_work");
            } else if (task == null) {
                run(new Step(stringInternal("string_modifying_password")) {
                    // Written on the worker thread and read in done() on the UI thread; AsyncTask
                    // makes the write visible there, so no lock is needed.
                    private STInfo stInfo;

                    @Override
                    protected Integer doInBackground(Void... params) {
                        int ret = LenovoIdServerApi.modifyPassword(FindPasswordActivity.this, account,
                                FIND_PASSWORD, code, password, areaCode());
                        // A failed change returns its server code, so the screen shows that error
                        // and neither logs in nor finishes.
                        if (ret != 0) {
                            return ret;
                        }
                        String rid = getIntent().getStringExtra("rid");
                        LoginResultInfo login = NormalSingleUserAuthHelper.loginUser(FindPasswordActivity.this,
                                account, password, Utility.getSigninType(account), true, false, rid);
                        // A failed login still returns 0 because the password was changed, so the
                        // screen finishes with UserName and Password but no st.
                        if (!login.errFlag && rid != null) {
                            stInfo = NormalSingleUserAuthHelper.getStDataInfo(FindPasswordActivity.this,
                                    rid, account, null, null, null);
                        }
                        return 0;
                    }

                    @Override
                    void done() {
                        Intent data = new Intent();
                        data.putExtra("UserName", account);
                        data.putExtra("Password", password);
                        // st and ttl are added only for a successful ticket, so a caller must
                        // allow them to be missing.
                        if (stInfo != null && stInfo.isStinfo()) {
                            data.putExtra("st", stInfo.getSt());
                            data.putExtra("ttl", stInfo.getStTTL());
                        }
                        setResult(RESULT_PASSWORD_SET, data);
                        finish();
                    }
                });
            }
        }
    }

    private String areaCode() {
        // The area code comes from a string resource, so it is fixed by the app's resources, not
        // chosen by the user.
        return getString(stringInternal("phone_area_code"));
    }

    private void run(Step step) {
        // Hides the previous error before the new step starts.
        errorMsg.setVisibility(View.INVISIBLE);
        task = step;
        step.execute();
    }

    private void showError(int message) {
        errorMsg.setText(message);
        errorMsg.setVisibility(View.VISIBLE);
    }

    /** One server step: 0 = done(), else the server's code is shown (USS-0nnn texts). */
    private abstract class Step extends AsyncTask<Void, Void, Integer> {
        private final int progress;

        Step(int progress) {
            this.progress = progress;
        }

        abstract void done();

        @Override
        protected void onPreExecute() {
            LoadingDialogUtil.showLoadingDialog(FindPasswordActivity.this, progress);
        }

        @Override
        protected void onPostExecute(Integer result) {
            LoadingDialogUtil.dismissLoadingDialog();
            // Cleared before done() or the error is shown, so the user can try again at once.
            task = null;
            if (result == 0) {
                done();
            } else {
                // The code is zero-padded to four digits, so 101 looks up
                // com_lenovo_lsf_error_uss_0101; a lookup that gives no positive id falls back to
                // error_net_exception.
                int id = ResourceProxy.getResource(FindPasswordActivity.this, "string",
                        String.format(Locale.US, "com_lenovo_lsf_error_uss_%04d", result));
                showError(id > 0 ? id : stringInternal("error_net_exception"));
            }
        }
    }
}
