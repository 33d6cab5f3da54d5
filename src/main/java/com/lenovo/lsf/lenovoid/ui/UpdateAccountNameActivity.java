/*
 * Runs the first step of changing the account name. onCreate reads the current account from the
 * launching intent, and initViewElements then binds the views, applies any stored colours and
 * button background, and picks an email or phone confirmation text. Tapping the next button passes
 * the same account on to the second step activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class UpdateAccountNameActivity extends BaseActivity implements View.OnClickListener {
    private String mAccountname;
    private Button nextButton;
    private TextView tv_modify_confirm;

    private RelativeLayout mTitleLayout;

    private void gotoNext() {
        Intent goStepSecond = new Intent(this, UpdateAccountNameActivityStepSecond.class);
        // SINGLE_TOP reuses the second step if it is already on top of the task, instead of
        // stacking another copy.
        goStepSecond.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        goStepSecond.putExtra("current_account", mAccountname);
        startActivity(goStepSecond);
    }

    /**
     * A configured action bar colour or selected button drawable takes precedence over the default
     * one. With no stored settings, the layout's own styling is left as it is.
     */
    private void initFromConfig() {
        LenovoSetBean bean = LenovoSetingUtils.loadingData(this);
        if (bean != null) {
            if (bean.actionbar_color == null) {
                LenovoSetingUtils.setDIYcolor(mTitleLayout, bean.default_color);
                LenovoSetingUtils.setWindowStatusBarColor(this, bean.default_color);
            }else {
                LenovoSetingUtils.setWindowStatusBarColor(UpdateAccountNameActivity.this, bean.actionbar_color);
                LenovoSetingUtils.setDIYcolor(mTitleLayout, bean.actionbar_color);
            }

            if (bean.select_button_drawable == null) {
                LenovoSetingUtils.setDIYBackground(nextButton, this, "drawable", bean.default_button_drawable);
            }else {
                LenovoSetingUtils.setDIYBackground(nextButton, this, "drawable", bean.select_button_drawable);
            }
        }
    }

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_update_account_name"));
    }

    public void initViewElements() {
        nextButton = (Button) findViewById(id("next_btn"));
        nextButton.setOnClickListener(this);
        tv_modify_confirm = (TextView) findViewById(id("tv_modify_account_confirm_text"));
        mTitleLayout = (RelativeLayout) findViewById(id("title_layout"));

        initFromConfig();

        if (mAccountname.contains("@")) {
            tv_modify_confirm.setText(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_newemail_confirm_text"));
        }else {
            tv_modify_confirm.setText(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_newphone_confirm_text"));
        }
    }

    @Override
    public void onClick(View v) {
        int btn_id = v.getId();
            if (btn_id == id("next_btn")) {
                gotoNext();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("com_lenovo_lsf_activity_update_account_name_step0"));
        // This has to be read before initViewElements, which tests it for @.
        mAccountname = getIntent().getStringExtra("current_account");
        initViewElements();
    }
}
