/*
 * Restores the preview activity's window alpha to 1.0, fully opaque, when the popup window it
 * listens to is dismissed.
 */
package com.lenovo.ledriver.activity;

import android.widget.PopupWindow;

class FilePreviewDismissListener implements PopupWindow.OnDismissListener {
	
	final FilePreviewActivity activity;

	FilePreviewDismissListener(FilePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {

		activity.setWindowAlpha(1.0f);
	}
}
