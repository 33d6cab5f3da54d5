/*
 * Runs the activation guide, which extends plain Activity rather than BaseActivity, so it wires
 * its views in onCreate. Tapping activate sends a tracking event and requests account info with
 * the stored user token. ActivationCallback opens MainActivity and finishes this screen on code
 * 200 with a non-null response. Any other outcome hands NotActiveDialog to
 * ToastUtils.runOnUiThread, and it configures a single-button dialog. Tapping the back text starts
 * a login through LoginHelper instead of closing the screen.
 */
package com.lenovo.ledriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.AccountInfo2;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.LoginHelper;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.view.CommonDialog;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public class ActivateGuideActivity extends Activity implements View.OnClickListener {
    private Button activateButton;
    /**
     * One callback instance per activity; it holds the activity so the result can start
     * MainActivity or build a dialog on it.
     */
    Callback<AccountInfo2> activationCallback = new ActivationCallback(this);
    private TextView backView;
    static final String TAG = ActivateGuideActivity.class.getSimpleName();

    private void initViews() {
        this.activateButton = (Button) findViewById(R.id.btn_activation);
        this.backView = (TextView) findViewById(R.id.tv_back_guide);
        this.activateButton.setOnClickListener(this);
        this.backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this.activateButton) {
            AnalyticsTracker.getInstance().trackEvent("Cloud_MainPage", "Click_Experience");
            NetDiskManager.getAccountInfo(Constant.getUserToken(), this.activationCallback);
        }
        if (v == this.backView) {
            LoginHelper lenovoLoginHelper = LoginHelper.getInstance(this, true, null, "ActivateGuideActivity");
            lenovoLoginHelper.login();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(this, R.layout.activity_activate_guide, null));
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume--");
    }

    static class ActivationCallback extends Callback<AccountInfo2> {
        final ActivateGuideActivity activity;

        ActivationCallback(ActivateGuideActivity activity) {
            this.activity = activity;
        }

        /**
         * Success needs both HTTP-style code 200 and a non-null body; for example code 200 with
         * null still shows the not-active dialog.
         */
        @Override
        public void onResult(AccountInfo2 response, int code) {
            super.onResult(response, code);
            Log.e(ActivateGuideActivity.TAG, "onResponse code:" + code);
            if (code != 200 || response == null) {
                // Dialog work touches views, so it is passed to ToastUtils.runOnUiThread instead
                // of running inline in this callback.
                ToastUtils.runOnUiThread(new NotActiveDialog(this));
                return;
            }
            Intent intent = new Intent(this.activity, MainActivity.class);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            // Finishing after starting MainActivity removes the guide from the back stack, so Back
            // does not return to it.
            this.activity.finish();
        }
    }

    static class NotActiveDialog implements Runnable {
        final ActivationCallback callback;

        NotActiveDialog(ActivationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Gets the dialog for the activity behind the callback, then sets up one button, the
            // not-active text at 13sp in grey, and a red button label.
            CommonDialog dialog = CommonDialog.getInstance(this.callback.activity, R.style.CommDialog, false);
            dialog.setOneBtnVisible();
            dialog.setContent(ToastUtils.getString(R.string.user_not_active));
            dialog.getContent().setTextColor(ToastUtils.getColor(R.color.color_4a4a4a));
            dialog.getContent().setTextSize(13.0f);
            dialog.getOneButton().setTextColor(ToastUtils.getColor(R.color.color_F1504E));
        }
    }
}
