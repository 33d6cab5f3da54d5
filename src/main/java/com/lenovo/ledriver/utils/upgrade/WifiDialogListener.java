/*
 * Receives clicks from both WifiDialog buttons; the view passed in tells which button was clicked.
 */
package com.lenovo.ledriver.utils.upgrade;

import android.view.View;

public interface WifiDialogListener {
   public void onClick(View view);
}
