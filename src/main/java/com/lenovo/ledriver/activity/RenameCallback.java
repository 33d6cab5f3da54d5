/*
 * Subclasses supply only renameDone; the result object is ignored, and for any code other than 200
 * the toast is the whole response.
 */
package com.lenovo.ledriver.activity;

import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.utils.ToastUtils;

/**
 * The answer to a rename: renameDone on success, else the error's toast.
 */
public abstract class RenameCallback extends Callback<Object> {

	public abstract void renameDone();

	@Override
	public void onResult(Object obj, int code) {
		if (code == 200) {
			renameDone();
		} else {
			ToastUtils.handleErrorCode(code);
		}
	}
}
