/*
 * Callback for network availability changes, with separate flags for any network and for Wi-Fi.
 */
package com.lenovo.ledriver.netdisk.utils;

/**
 * 网络状态监听
 *
 */
public interface ConnectivityListener {

  public void onNetworkStateChanged(boolean networkUp, boolean wifiUp);

}
