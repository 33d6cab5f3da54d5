package com.lenovo.ledriver.activity;

import com.ledriver.R;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.view.CommonDialog;

class ActivateGuideActivity$1$1 implements Runnable {
    final ActivateGuideActivity$1 callback;

    ActivateGuideActivity$1$1(ActivateGuideActivity$1 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // This builds views, which is why it is posted through runOnUiThread. The dialog has one
        // button and 13sp content text in the given colors.
        CommonDialog dialog = CommonDialog.getInstance(this.callback.activity, R.style.CommDialog, false);
        dialog.setOneBtnVisible();
        dialog.setContent(ToastUtils.getString2(R.string.user_not_active));
        dialog.getContent().setTextColor(ToastUtils.getColor2(R.color.color_4a4a4a));
        dialog.getContent().setTextSize(13.0f);
        dialog.getOneButton().setTextColor(ToastUtils.getColor2(R.color.color_F1504E));
    }
}
