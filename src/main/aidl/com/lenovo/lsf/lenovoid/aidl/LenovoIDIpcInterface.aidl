package com.lenovo.lsf.lenovoid.aidl;

import android.os.Bundle;
import com.lenovo.lsf.lenovoid.aidl.OnAuthenListenerIpc;
import com.lenovo.lsf.lenovoid.aidl.OnUkiInfoListenerIpc;

/** The binder interface LenovoIDIpcService offers to apps that bind it. */
interface LenovoIDIpcInterface {

    String getMD5AuthToken(String userInfo);

    String getUserName();

    String getUserId(String account, String wsid);

    void init(String appId);

    int getStatus();

    String getDeviceId();

    void showAccountPage(String wsid);

    void unInit();

    String getLastError();

    String getLastErrorString();

    Map getAccountInfo(String userInfo, String wsid);

    String showActivePage();

    String checkAccount(String userInfo, String wsid, String accountType, String countryCode);

    void getStDataByQuickLogin(String deviceId, OnAuthenListenerIpc callback, boolean isST, in Bundle bundle);

    String showBindPage();

    String getStData(String userInfo, boolean isST, OnAuthenListenerIpc listener, in Bundle bundle);

    String getRegistLogcation(String eUri, String userinfo);

    String showUkiInfoPage();

    void getUki(OnUkiInfoListenerIpc listener, String wsid);
}
