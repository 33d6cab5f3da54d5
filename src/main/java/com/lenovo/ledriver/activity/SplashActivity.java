/*
 * Launch screen that records a start event, sets screen scaling and initialises the account API,
 * then waits for a network before moving on. Each onResume checks connectivity: without it a toast
 * is shown and the screen stays, otherwise a SplashOpenTask is posted after 2000 ms. onPause
 * removes any pending task, so leaving within the delay cancels it and the next onResume starts a
 * new countdown.
 */
package com.lenovo.ledriver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.ledriver.R;
import com.lenovo.ledriver.utils.DeviceUtils;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.utils.ScreenAdapter;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

/**
 * 欢迎界面。
 */
public class SplashActivity extends FragmentActivity {
    static final String TAG = SplashActivity.class.getSimpleName();

    boolean openedMain;

    private final Handler mEnterHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AnalyticsTracker.getInstance().trackEvent("Cloud_MainPage", "Start_Cloud");
        ScreenAdapter.initScreen(this, false, 720, 1280);
        setContentView(R.layout.activity_splash);

        LenovoIDApi.init(this, "clouddisk.example", null);

        Log.e(TAG, "onCreate--");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the init call in onCreate.
        LenovoIDApi.unInit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e(TAG, "onResume--");
        checkNetworkAndEnter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEnterHandler.removeCallbacksAndMessages(null);
    }

    private void checkNetworkAndEnter() {
        if (!DeviceUtils.isNetworkAvailable(this)) {

            ToastUtils.showToast(ToastUtils.getString(R.string.net_erro));
            return;
        }

        // Set on the activity before the task is posted, since the task receives this activity. It
        // is false when the key is unset.
        openedMain = (Boolean) PrefsUtils.getValue(this, "is_open_main_activity_key",
                Boolean.valueOf(false));

        mEnterHandler.postDelayed(new SplashOpenTask(this), 2000L);
    }
}
