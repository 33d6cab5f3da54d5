/*
 * Resets the search activity's window alpha to 1.0, fully opaque, whenever the popup window this
 * listener is attached to closes.
 */
package com.lenovo.ledriver.activity;

import android.widget.PopupWindow;

/**
 * description:弹窗关闭监听
 */
class FileSearchDismissListener implements PopupWindow.OnDismissListener {
	final FileSearchActivity activity;

	 FileSearchDismissListener(FileSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		
		activity.setWindowAlpha(1.0f);
	}

}
