package com.lenovo.ledriver.activity;

import android.util.Log;

import com.lenovo.ledriver.utils.upgrade.LeSUS;
import com.lenovo.ledriver.utils.upgrade.SUSPkgInfo;

class AboutActivity$3 implements LeSUS.SUSPkgInfoCallback {
    final AboutActivity activity;

    AboutActivity$3(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(LeSUS.SUSPkgInfoCallback.Result result, SUSPkgInfo suspkgInfo) {
        Log.w(this.activity.logTag, "SUSPkgInfoCallback onQueryCompleted Result:" + result + " SUSPkgInfo:" + suspkgInfo);
        // Every result overwrites suPkgInfo, so an earlier answer never survives. Failure or null
        // info makes checkUpdate report the latest version.
        if (result != LeSUS.SUSPkgInfoCallback.Result.SUCCESS || suspkgInfo == null) {
            this.activity.suPkgInfo = null;
        } else {
            this.activity.suPkgInfo = suspkgInfo;
        }
    }
}
