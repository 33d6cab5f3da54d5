/*
 * Wraps one settings row, found by id in AccountInfoActivity, and exposes its title and hint text
 * plus its clickability. The row must contain views with android.R.id.title and android.R.id.hint,
 * which the constructor looks up.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.ViewGroup;
import android.widget.TextView;

class SettingItem {
	final AccountInfoActivity activity;
	private ViewGroup group;
	private TextView title;
	private TextView hint;

	public SettingItem(AccountInfoActivity paramUserCenterActivity,
			int paramInt) {

		activity = paramUserCenterActivity;
		group = (ViewGroup) paramUserCenterActivity.findViewById(paramInt);
		title = (TextView) group.findViewById(android.R.id.title);
		hint = (TextView) group.findViewById(android.R.id.hint);
	}

	protected void setClickable(boolean flag) {
		group.setClickable(flag);
	}

	protected void setHint(int paramId) {
		hint.setText(paramId);
	}

	protected void setHint(String paramString) {
		hint.setText(paramString);
	}

	protected void setTitle(int paramId) {
		title.setText(paramId);
	}
}
