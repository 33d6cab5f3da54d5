/*
 * Receives share results through the Tencent SDK's IUiListener interface. It only logs them at
 * error level: cancel, completion with the returned object's text, and error.
 */
package com.lenovo.ledriver.fragment;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqShareListener implements IUiListener {
    final LeDriverContentFragment fragment;
    public QqShareListener(LeDriverContentFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onCancel() {
        Log.e("qqShareListener", "onCancel");
    }

    @Override
    public void onComplete(Object arg0) {
        Log.e("qqShareListener", "onComplete" + arg0.toString());

    }

    @Override
    public void onError(UiError arg0) {
        Log.e("qqShareListener", "onError");
    }
}
