package com.lenovo.ledriver.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ledriver.R;
import com.lenovo.ledriver.utils.ActivityStack;

/**
 * Base of the app's screens: onCreate calls initView (the subclass sets its own content view),
 * then initData.
 */
public abstract class BaseActivity extends FragmentActivity {
    public static BaseActivity currentActivity;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        currentActivity = this;
        ActivityStack.addActivity(this);
        initView(savedInstanceState);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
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
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }
}
