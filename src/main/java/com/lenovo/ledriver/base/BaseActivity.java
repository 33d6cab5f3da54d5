/*
 * Gives every screen the same lifecycle frame. onCreate records the activity in a static field,
 * registers a receiver for the upgrade-finish broadcast, then runs initView followed by initData,
 * and onDestroy unregisters the receiver. onResume refreshes the static field, so currentActivity
 * names the screen most recently created or resumed. openActivity starts another screen with
 * optional extras and a slide transition.
 */
package com.lenovo.ledriver.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ledriver.R;

/**
 * Base of the app's screens: onCreate calls initView (the subclass sets its own content view),
 * then initData.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * It is not cleared in onDestroy; it changes only when another screen is created or resumed.
     */
    public static BaseActivity currentActivity;
    protected Context context;
    /** Leaving a forced update (UpgradeActivity, com.ledriver.upgrade.finish) closes every screen. */
    private final BroadcastReceiver upgradeFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        currentActivity = this;
        IntentFilter upgradeFinish = new IntentFilter("com.ledriver.upgrade.finish");
        // RECEIVER_NOT_EXPORTED exists from API level 33, so newer devices register the receiver
        // as not exported and older ones use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(upgradeFinishReceiver, upgradeFinish, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(upgradeFinishReceiver, upgradeFinish);
        }
        // initView runs before initData, so initData can rely on the views set up there.
        initView(savedInstanceState);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(upgradeFinishReceiver);
        super.onDestroy();
    }

    public abstract void initView(Bundle savedInstanceState);

    public void initData() {
    }

    public void reload() {
    }

    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // Called right after startActivity so the pair of slide animations replaces the default
        // transition.
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }
}
