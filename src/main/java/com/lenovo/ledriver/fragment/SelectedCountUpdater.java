/*
 * Shows or hides the fragment's selected-count label, and refreshSelection posts it to the UI
 * thread. A non-empty selection shows the btn_selected text plus the count, so three files give
 * that text followed by "(3)". Otherwise the label is hidden.
 */
package com.lenovo.ledriver.fragment;

import android.view.View;

import com.ledriver.R;
import com.lenovo.ledriver.utils.ToastUtils;

class SelectedCountUpdater implements Runnable {
	final UnUploadFragment owner;

	SelectedCountUpdater(UnUploadFragment fragment) {
		this.owner = fragment;
	}

	public void run() {
		if ((this.owner.selectedFiles != null)
				&& (!this.owner.selectedFiles.isEmpty())) {
			this.owner.selectedCountTv.setVisibility(View.VISIBLE);
			this.owner.selectedCountTv.setText(ToastUtils.getString(R.string.btn_selected)+"("
					+ this.owner.selectedFiles.size() + ")");
		} else {
			this.owner.selectedCountTv.setVisibility(View.GONE);
		}
	}
}
