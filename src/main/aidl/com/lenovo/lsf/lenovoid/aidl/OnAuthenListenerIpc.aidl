package com.lenovo.lsf.lenovoid.aidl;

/** Callback of LenovoIDIpcInterface.getStData: ret with the ST / user name, or the error code. */
interface OnAuthenListenerIpc {
    void onFinished(boolean ret, String data);
}
