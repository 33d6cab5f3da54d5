/*
 * Checks the typed number in a fixed order (empty, then format, then network) and sends at most
 * one code request at a time on an AsyncTask. On success it opens the second step with the number
 * and this screen's own rid and appPackageName extras, then closes. On failure it turns the
 * server's error code into a string resource and shows it under the field.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.ResponseResult;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.util.Locale;

/**
 * Registration by phone, first step: the phone number gets a code by SMS
 * (accounts/1.4/sendVerifyCode, type 1); RegistByPhoneActivitySecondStep takes the code and the
 * password and gives its result straight to this screen's caller.
 */
public class RegistByPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneText;
    private TextView errorMsg;
    /**
     * Non-null while a request is in flight. onClick starts no new task until onPostExecute clears
     * it, so repeated taps on next send a single request.
     */
    private SendCodeTask sendCodeTask;

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("string_title_regist_by_phone"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged-in user has nothing to register, so the screen closes before any layout is set.
        // No listeners exist yet, so onClick never runs with the fields still null.
        if (hasLogin()) {
            finish();
            return;
        }
        setContentView(layout("com_lenovo_lsf_activity_regist_by_phone"));
        phoneText = (EditText) findViewById(id("et_set_phone_number"));
        errorMsg = (TextView) findViewById(id("error_msg"));
        findViewById(id("next_btn")).setOnClickListener(this);
        findViewById(id("register_term")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the terms link and the next button get this listener, so any other click is treated
        // as next.
        if (v.getId() == id("register_term")) {
            gotoActivity(ServiceProtocolActivity.class);
            return;
        }
        // The checks stop at the first failure. The first two show their message under the field,
        // and the network check goes through ErrorLocal instead. A tap while a task is running
        // does nothing.
        String phone = phoneText.getText().toString().trim();
        if (phone.length() == 0) {
            showError(stringInternal("string_empty_phone_number"));
        } else if (!PatternUtil.checkPhoneNum(phone)) {
            showError(ResourceProxy.getResource(this, "string", "lenovouser_phonenumber_format_error"));
        } else if (!NetworkUtil.hasNetwork(this)) {
            ErrorLocal("string_no_net_work");
        } else if (sendCodeTask == null) {
            // Hides any earlier error so it does not stay on screen while the new request runs.
            errorMsg.setVisibility(View.INVISIBLE);
            sendCodeTask = new SendCodeTask(phone);
            sendCodeTask.execute();
        }
    }

    private void showError(int message) {
        errorMsg.setText(message);
        errorMsg.setVisibility(View.VISIBLE);
    }

    private class SendCodeTask extends AsyncTask<Void, Void, ResponseResult> {
        private final String phone;

        SendCodeTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            LoadingDialogUtil.showLoadingDialog(RegistByPhoneActivity.this,
                    stringInternal("string_sending_captch"));
        }

        @Override
        protected ResponseResult doInBackground(Void... params) {
            return LenovoIdServerApi.getRegistByPhoneVC(RegistByPhoneActivity.this, phone);
        }

        @Override
        protected void onPostExecute(ResponseResult result) {
            LoadingDialogUtil.dismissLoadingDialog();
            // Cleared before the outcome is handled, so another tap can send again after either
            // success or failure.
            sendCodeTask = null;
            if (result.isSuccess()) {
                Intent intent = new Intent(RegistByPhoneActivity.this, RegistByPhoneActivitySecondStep.class);
                intent.putExtra("current_account", phone);
                intent.putExtra("rid", getIntent().getStringExtra("rid"));
                intent.putExtra("appPackageName", getIntent().getStringExtra("appPackageName"));
                // With this flag, the second step's result goes to whoever started this screen.
                // Finishing here also means back from the second step skips this step.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            } else {
                // Builds the resource name from the server code, lower-cased with Locale.US so the
                // device language cannot change the letters: "USS-0101" becomes
                // "com_lenovo_lsf_error_uss_0101". A lookup that gives no positive id falls back
                // to the generic network error.
                int id = ResourceProxy.getResource(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_error_"
                        + result.getErrorMessage().toLowerCase(Locale.US).replace('-', '_'));
                showError(id > 0 ? id : stringInternal("error_net_exception"));
            }
        }
    }
}
