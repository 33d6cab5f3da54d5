package com.lenovo.lsf.lenovoid.aidl;

/** Callback of LenovoIDIpcInterface.getUki: keys errorcode, alias, gender, avatar (a Bitmap). */
interface OnUkiInfoListenerIpc {
    void onResult(in Map uki);
}
