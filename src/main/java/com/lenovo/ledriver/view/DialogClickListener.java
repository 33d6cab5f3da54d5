/*
 * One callback serves every button, and the clicked view tells which button it was.
 */
package com.lenovo.ledriver.view;

import android.widget.TextView;

/** Click on one of EditTextAlertDialog's buttons, with the trimmed text of its field. */
public interface DialogClickListener {
    void onDialogClick(String text, TextView clicked);
}
