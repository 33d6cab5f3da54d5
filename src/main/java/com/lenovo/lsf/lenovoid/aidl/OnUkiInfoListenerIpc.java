package com.lenovo.lsf.lenovoid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/** Callback of LenovoIDIpcInterface.getUki: keys errorcode, alias, gender, avatar (a Bitmap). */
public interface OnUkiInfoListenerIpc extends IInterface {

    void onResult(Map<String, Object> uki) throws RemoteException;

    abstract class Stub extends Binder implements OnUkiInfoListenerIpc {
        private static final String DESCRIPTOR = "com.lenovo.lsf.lenovoid.aidl.OnUkiInfoListenerIpc";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OnUkiInfoListenerIpc asInterface(IBinder binder) {
            return binder == null ? null : (OnUkiInfoListenerIpc) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
