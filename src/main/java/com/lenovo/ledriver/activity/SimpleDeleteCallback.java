/*
 * Because done runs on failure as well, subclasses get no outcome from it: onResult passes neither
 * the code nor the object on to done.
 */
package com.lenovo.ledriver.activity;

import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.utils.ToastUtils;

/**
 * The answer to a delete: done in every case, after the error's toast on failure.
 */
public abstract class SimpleDeleteCallback extends Callback<Object> {

	public abstract void done();

	@Override
	public void onResult(Object obj, int code) {
		if (code != 200) {
			ToastUtils.handleErrorCode(code);
		}
		done();
	}
}
