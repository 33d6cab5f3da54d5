/*
 * Registered through LenovoIDApi.setLogoutFinishListener; the callback gets no arguments.
 */
package com.lenovo.lsf.lenovoid;

/** Told on the main thread when a logout the user asked for has completed. */
public interface OnLogoutFinishListener {
    void onLogoutFinish();
}
