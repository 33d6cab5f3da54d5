package com.lenovo.lsf.lenovoid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Callback of LenovoIDIpcInterface.getStData: ret with the ST / user name, or the error code. */
public interface OnAuthenListenerIpc extends IInterface {

    void onFinished(boolean ret, String data) throws RemoteException;

    abstract class Stub extends Binder implements OnAuthenListenerIpc {
        private static final String DESCRIPTOR = "com.lenovo.lsf.lenovoid.aidl.OnAuthenListenerIpc";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OnAuthenListenerIpc asInterface(IBinder binder) {
            return binder == null ? null : (OnAuthenListenerIpc) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
