/*
 * Tracks whether any network and whether Wi-Fi are connected, and forwards changes to a
 * ConnectivityListener. It must be registered as a receiver for connectivity broadcasts. onReceive
 * posts a message to its Handler, which re-reads the state from ConnectivityManager and then calls
 * the listener on the handler's thread. The two flags are volatile, so readers on other threads
 * see the latest values.
 */
package com.lenovo.ledriver.netdisk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

public class NetworkConnectivityManager extends BroadcastReceiver
{
  ConnectivityListener    listener;
  Context                  context   = null;

  volatile boolean         networkConnected  = false;
  volatile boolean         wifiConnected     = false;
  
  /**
   * The no-argument Handler binds to the Looper of the thread that constructs this object, so that
   * thread must have one, and the listener runs on it.
   */
  Handler handler  =  new Handler() {

      @Override
      public void handleMessage(Message msg) {
          updateNetworkState(context);
          if(listener !=null) listener.onNetworkStateChanged(networkConnected,wifiConnected);
      }

  };

  public NetworkConnectivityManager(Context ctx) {
	  this.context = ctx;
	  updateNetworkState(ctx);
  }

  /**
   * Wi-Fi wins: when it is connected both flags are true, and otherwise networkConnected follows
   * the mobile connection. Both flags stay false when no Wi-Fi info is reported, or when neither
   * Wi-Fi nor mobile is available.
   */
  public void updateNetworkState(Context ctx) {
    ConnectivityManager cm    = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo         wifi  = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo         mobile= cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    // Reset first so that a network that has gone away is reported as down instead of keeping its
    // old value.
    wifiConnected = false;
    networkConnected = false;
    
    // devices without a mobile radio report no mobile network info
    if(wifi!=null && (wifi.isAvailable() || (mobile!=null && mobile.isAvailable()))) {
    	
      if(wifi.isConnected()) {
        networkConnected = wifiConnected = true;
      } else if (mobile!=null) {
        networkConnected = mobile.isConnected();
      }
    }
  }

  public void setListener(ConnectivityListener l) {
    this.listener = l;
  }

  public boolean isWifiConnected() {
    return wifiConnected;
  }
  
  /**
   * Re-reads the state on every call, whereas isWifiConnected returns the last stored value.
   */
  public  boolean isNetworkConnected(){
	  updateNetworkState(context);
	  return networkConnected;
  }
  
  
  @Override
  public void onReceive(Context ctx, Intent intent) {
	  // The empty message only defers the update and the listener call to the handler's Looper.
	  if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){
		  handler.sendEmptyMessage(0);  
	  }
  }
}
