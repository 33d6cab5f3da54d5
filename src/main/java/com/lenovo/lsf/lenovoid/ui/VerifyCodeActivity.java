/*
 * Shows a help screen opened from the tv_no_getverifycode link of
 * UpdateAccountNameActivityStepThird. onCreate loads the layout and the title text by resource
 * name and builds a colored text from three strings. It then colors the title bar and status bar
 * from saved settings.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.RelativeLayout;

import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class VerifyCodeActivity extends BaseActivity {

    private RelativeLayout mTitleLayou;

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.getResource(VerifyCodeActivity.this, "string",
                "com_lenovo_lsf_no_getverifycode1"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getResource(VerifyCodeActivity.this, "layout",
                "com_lenovo_lsf_activity_verifycode"));
        String s3 = getString(stringInternal("verifycode3"));
        String s3d1 = getString(stringInternal("verifycode3_detail"));
        String period = getString(stringInternal("period"));
        // The three strings are joined so that span offsets can be computed from their lengths;
        // lengths 5, 10 and 1 give a 16-character text.
        String s = s3 + s3d1 + period;
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        // With those lengths the first color covers offsets 0 to 5 and the second covers 5 to 15,
        // leaving the period; EXCLUSIVE_INCLUSIVE extends a span to text inserted at its end but
        // not at its start.
        style.setSpan(new ForegroundColorSpan(0xFF191919), 0, s3.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(0xFF0B7CD9), s3.length(),
                s.length() - period.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(0xFF191919), s3.length()
                + s3d1.length(), s.length() - 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Looked up before initFromConfig, which colors this layout.
        mTitleLayou = (RelativeLayout) this.findViewById(id("title_layout"));
        initFromConfig();
    }

    private void initFromConfig() {
        // actionbar_color sets both the title bar and the status bar, falling back to
        // default_color when null; without saved settings the layout's own colors stay.
        LenovoSetBean bean = LenovoSetingUtils.loadingData(this);
        if (bean != null) {
            if (bean.actionbar_color == null) {
                LenovoSetingUtils.setDIYcolor(mTitleLayou, bean.default_color);
                LenovoSetingUtils.setWindowStatusBarColor(VerifyCodeActivity.this,
                        bean.default_color);
            } else {
                LenovoSetingUtils.setWindowStatusBarColor(VerifyCodeActivity.this,
                        bean.actionbar_color);
                LenovoSetingUtils.setDIYcolor(mTitleLayou, bean.actionbar_color);
            }
        }
    }
}
