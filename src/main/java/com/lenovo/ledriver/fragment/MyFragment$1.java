package com.lenovo.ledriver.fragment;

import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.message.AccountInfo2;
import com.lenovo.ledriver.utils.ToastUtils;

/**
 * Network callback; all view work is posted to the UI thread and the response argument is not read
 * here.
 */
class MyFragment$1 extends Callback<AccountInfo2> {
	final MyFragment fragment;

	MyFragment$1(MyFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onResult(AccountInfo2 Usercontent, int status) {
		super.onResult(Usercontent, status);

		ToastUtils.runOnUiThread(new MyFragment$1$1(this));

	}
}
