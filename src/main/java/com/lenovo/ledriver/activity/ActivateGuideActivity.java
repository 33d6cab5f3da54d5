package com.lenovo.ledriver.activity;

import android.app.Activity;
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
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

/**
 * Extends plain Activity rather than BaseActivity, so layout and views are set up in onCreate
 * instead of initView/initData.
 */
public class ActivateGuideActivity extends Activity implements View.OnClickListener {
    private Button activateButton;
    /**
     * Created once per activity instance. Its result decides between the not-active dialog and
     * opening MainActivity.
     */
    Callback<AccountInfo2> activationCallback = new ActivateGuideActivity$1(this);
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
            // Activation is checked by fetching account info with the stored user token. Nothing
            // further happens until the callback runs.
            NetDiskManager.getAccountInfo(Constant.getUserToken(), this.activationCallback);
        }
        if (v == this.backView) {
            // Back starts a login instead of finishing this screen.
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
}
