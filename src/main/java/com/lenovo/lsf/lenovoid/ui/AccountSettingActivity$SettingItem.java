package com.lenovo.lsf.lenovoid.ui;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wraps one settings row; the status text is the child with android.R.id.hint.
 */
class AccountSettingActivity$SettingItem {
	final AccountSettingActivity activity;

	private ViewGroup group;

	private TextView hint;

	public AccountSettingActivity$SettingItem(AccountSettingActivity activity,
			int id) {
		this.activity = activity;
		group = (ViewGroup) activity.findViewById(id);
		hint = (TextView) group.findViewById(android.R.id.hint);
	}

	/**
	 * Toggles clicks on the whole row group, not just the hint text.
	 */
	protected void setClickable(boolean clickable) {
		group.setClickable(clickable);
	}

	protected void setHint(int id) {
		hint.setText(id);
	}

	protected void setHint(String id) {
		hint.setText(id);
	}

}
