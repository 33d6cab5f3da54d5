/*
 * Creates titleless dialogs in the CommDialog style around a given view; showDialog is
 * createDialog followed by show.
 */
package com.lenovo.ledriver.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ledriver.R;

/**
 * Wraps an inflated view in a dialog; createDialog leaves it hidden for the caller to show.
 */
public class DialogBuilder {

    public Dialog createDialog(View content, Context context) {
        Dialog dialog = new Dialog(context, R.style.CommDialog);
        // requestWindowFeature has to come before setContentView, or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // A touch outside does not close the dialog; the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public Dialog showDialog(View content, Context context) {
        Dialog dialog = createDialog(content, context);
        dialog.show();
        return dialog;
    }
}
