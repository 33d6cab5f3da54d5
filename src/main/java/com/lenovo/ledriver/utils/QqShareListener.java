/*
 * Receives the QQ SDK's result for a share started by ShareHelper and only logs it, whether that
 * is a cancel, a completion with the returned object's text, or an error.
 */
package com.lenovo.ledriver.utils;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqShareListener implements IUiListener {

    final ShareHelper owner;

    public QqShareListener(ShareHelper helper) {
        this.owner = helper;
    }

    @Override
    public void onCancel() {
        Log.e("qqShareListener", "onCancel");
    }

    @Override
    public void onComplete(Object o) {
        Log.e("qqShareListener", "onComplete" + o.toString());
    }

    @Override
    public void onError(UiError uiError) {
        Log.e("qqShareListener", "onError");
    }
}
