package com.lenovo.ledriver.activity;

import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.view.OnToggleChangedListener;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

class AboutActivity$1 implements OnToggleChangedListener {
    final AboutActivity activity;

    AboutActivity$1(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggleChanged(boolean on) {
        ParamMap param = new ParamMap();
        if (on) {
            PrefsUtils.putValue(BaseActivity.currentActivity, "bigdata_conllection_flag", "isOpen");
            param.putExtra("Bigdata_Collection", "true");
        } else {
            PrefsUtils.putValue(BaseActivity.currentActivity, "bigdata_conllection_flag", "unOpen");
            param.putExtra("Bigdata_Collection", "false");
        }
        AnalyticsTracker.getInstance().trackEvent("Mine", "Click_Bigdata_Collection", param);
    }
}
