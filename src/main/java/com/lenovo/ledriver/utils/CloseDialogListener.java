/*
 * Handles the button of LoginHelper's error dialog: it dismisses the dialog, then finishes the
 * helper's activity, so closing the error also closes that screen.
 */
package com.lenovo.ledriver.utils;

import android.view.View;

import com.lenovo.ledriver.view.CommonDialog;

class CloseDialogListener implements View.OnClickListener {
    final LoginHelper owner;
    final CommonDialog dialog;

    CloseDialogListener(LoginHelper owner, CommonDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.Dismiss();
        owner.activity.finish();
    }
}
