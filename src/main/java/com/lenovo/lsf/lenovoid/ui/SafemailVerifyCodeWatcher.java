/*
 * Keeps the mail-binding OK button in step with the code field. Each edit hides any error tip
 * still shown, then enables the button for any text and disables it for an empty field.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class SafemailVerifyCodeWatcher implements TextWatcher {
    final SetSafemailOrBindPhoneNumConfirmActivity activity;
    SafemailVerifyCodeWatcher(SetSafemailOrBindPhoneNumConfirmActivity activity) {
        this.activity = activity;
    }
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        if (activity.isErrorShowing) {
            activity.hideErrorTipBySetSafemail();
        }
        // A field holding only spaces still enables the button, because the check is against the
        // exact empty string; onClick trims it and shows the empty-code tip.
        if (!"".equalsIgnoreCase(s.toString())) {
            activity.btn_set_safemail_ok.setEnabled(true);
            activity.btn_set_safemail_ok.setTextColor(Color.parseColor("#ffffff"));
        } else {
	        activity.btn_set_safemail_ok.setEnabled(false);
	        activity.btn_set_safemail_ok.setTextColor(Color.parseColor("#42000000"));
        }
    }
}
