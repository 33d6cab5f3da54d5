/*
 * Keeps the phone-binding OK button in step with the code field. Each edit first hides any error
 * tip still shown, then enables the button with the enabled text colour when the field holds text,
 * or disables it with the other colour when the field is empty.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class AssociatedPhoneVerifyCodeWatcher implements TextWatcher {
    final SetSafemailOrBindPhoneNumConfirmActivity activity;

    AssociatedPhoneVerifyCodeWatcher(SetSafemailOrBindPhoneNumConfirmActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        if (activity.isErrorShowing) {
            activity.hideErrorTipBySetSafePhone();
        }
        // Only an exactly empty field disables the button. A field of spaces enables it, and
        // onClick then trims it and reports an empty code.
        if (!"".equalsIgnoreCase(s.toString())) {
            activity.btn_associated_phone_ok.setEnabled(true);
            activity.btn_associated_phone_ok.setTextColor(Color.parseColor("#ffffff"));
        } else {
	        activity.btn_associated_phone_ok.setEnabled(false);
	        activity.btn_associated_phone_ok.setTextColor(Color.parseColor("#42000000"));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
