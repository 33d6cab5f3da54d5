/*
 * Restores the fragment's window alpha to 1, full opacity, whenever the popup window it is
 * attached to is dismissed.
 */
package com.lenovo.ledriver.fragment;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final LeDriverContentFragment fragment;
    PopupDismissListener(LeDriverContentFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.setWindowAlpha(1f);
    }
}
