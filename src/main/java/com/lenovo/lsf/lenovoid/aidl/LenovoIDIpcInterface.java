package com.lenovo.lsf.lenovoid.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * The binder interface LenovoIDIpcService offers to apps that bind it (written by hand in the
 * shape of an AIDL interface). A binder of this process is handed over as is.
 */
public interface LenovoIDIpcInterface extends IInterface {

    String getMD5AuthToken(String userInfo) throws RemoteException;

    String getUserName() throws RemoteException;

    String getUserId(String account, String wsid) throws RemoteException;

    void init(String appId) throws RemoteException;

    int getStatus() throws RemoteException;

    String getDeviceId() throws RemoteException;

    void showAccountPage(String wsid) throws RemoteException;

    void unInit() throws RemoteException;

    String getLastError() throws RemoteException;

    String getLastErrorString() throws RemoteException;

    Map<String, Object> getAccountInfo(String userInfo, String wsid) throws RemoteException;

    String showActivePage() throws RemoteException;

    String checkAccount(String userInfo, String wsid, String accountType, String countryCode) throws RemoteException;

    void getStDataByQuickLogin(String deviceId, OnAuthenListenerIpc callback, boolean isST, Bundle bundle)
            throws RemoteException;

    String showBindPage() throws RemoteException;

    String getStData(String userInfo, boolean isST, OnAuthenListenerIpc listener, Bundle bundle)
            throws RemoteException;

    String getRegistLogcation(String eUri, String userinfo) throws RemoteException;

    String showUkiInfoPage() throws RemoteException;

    void getUki(OnUkiInfoListenerIpc listener, String wsid) throws RemoteException;

    abstract class Stub extends Binder implements LenovoIDIpcInterface {
        private static final String DESCRIPTOR = "com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LenovoIDIpcInterface asInterface(IBinder binder) {
            return binder == null ? null : (LenovoIDIpcInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
