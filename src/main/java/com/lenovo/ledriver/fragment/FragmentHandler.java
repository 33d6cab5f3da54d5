/*
 * Forwards messages on the handler's thread to LeDriverContentFragment.handleMessage. It holds the
 * fragment through a WeakReference so pending messages do not keep it reachable, and messages
 * arriving after the fragment is collected are dropped.
 */
package com.lenovo.ledriver.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class FragmentHandler extends Handler{
    WeakReference<LeDriverContentFragment> fragmentRef;
    FragmentHandler(LeDriverContentFragment fragment){
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        LeDriverContentFragment fragment = this.fragmentRef.get();
        if (null != fragment) {
            fragment.handleMessage(msg);
        }
    }
}
