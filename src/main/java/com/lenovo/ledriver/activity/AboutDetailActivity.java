/*
 * Displays the bundled privacy_declare.html asset in a WebView with JavaScript and DOM storage
 * turned off, and closes with a slide-right animation when the back area is tapped.
 */
package com.lenovo.ledriver.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseActivity;

public class AboutDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private WebView webView;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_detail);
        this.backLayout = (LinearLayout) findViewById(R.id.ll_back_aboutdetail);
        this.webView = (WebView) findViewById(R.id.web_detail);
    }

    @Override
    public void initData() {
        super.initData();
        this.backLayout.setOnClickListener(this);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setDomStorageEnabled(false);
        this.webView.loadUrl("file:///android_asset/privacy_declare.html");
    }

    @Override
    public void onClick(View v) {
        if (v == this.backLayout) {
            finish();
            // The transition is applied through the inherited currentActivity field rather than
            // called on this directly.
            this.currentActivity.overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        }
    }
}
