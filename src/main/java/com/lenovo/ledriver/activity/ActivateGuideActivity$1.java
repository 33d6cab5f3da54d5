package com.lenovo.ledriver.activity;

import android.content.Intent;
import android.util.Log;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.message.AccountInfo2;
import com.lenovo.ledriver.utils.ToastUtils;

class ActivateGuideActivity$1 extends Callback<AccountInfo2> {
    final ActivateGuideActivity activity;

    ActivateGuideActivity$1(ActivateGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(AccountInfo2 response, int code) {
        super.onResult(response, code);
        Log.e(ActivateGuideActivity.TAG, "onResponse code:" + code);
        // Any code other than 200, or a null response, counts as not activated, and the dialog is
        // posted to the UI thread.
        if (code != 200 || response == null) {
            ToastUtils.runOnUiThread(new ActivateGuideActivity$1$1(this));
            return;
        }
        Intent intent = new Intent(this.activity, MainActivity.class);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
        // Finishing after MainActivity starts keeps the guide out of the back stack.
        this.activity.finish();
    }
}
