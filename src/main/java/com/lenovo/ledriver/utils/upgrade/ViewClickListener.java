/*
 * Receives the clicks that DownloadingDialog forwards from its background-update row.
 */
package com.lenovo.ledriver.utils.upgrade;

import android.view.View;

public interface ViewClickListener {
   public void onClick(View view);
}
