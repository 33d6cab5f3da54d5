package com.lenovo.ledriver.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ledriver.R;

/**
 * Activity that only shows the activity_wxentry layout and has no other logic.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
    }
}
