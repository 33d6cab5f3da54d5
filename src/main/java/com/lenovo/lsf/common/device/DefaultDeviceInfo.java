/*
 * Backs AbstractDeviceInfo with the system TelephonyManager for slot 0 only; slot 1 always yields
 * a null cell location or DeviceInfo.Unknown.STRING. It passes null as the fallback, so any
 * missing value comes back as its sentinel. A null Context leaves tm null, and every reading is
 * then unknown.
 */
package com.lenovo.lsf.common.device;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DefaultDeviceInfo extends AbstractDeviceInfo {
	private static final String TAG = "DefaultDeviceInfo";
	TelephonyManager tm = null;
	CellLocation cl = null;

	public DefaultDeviceInfo(Context context) {
		super(null);
		if (context != null) {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
	}

	protected CellLocation getCellLocation(int slotID) {
		if (slotID == 0 && tm != null) {
			// The location is cached once read; if the call threw, cl stays null and a later call
			// tries again.
			if(cl==null){
				try {
					cl = tm.getCellLocation();
				} catch (Exception e) {
					Log.e(TAG,"getCellLocation error : "+e);
				}
			}
			return cl;
		}
		return null;
	}

	protected String getDeviceId(int slotID) {
		return slotID == 0 && tm != null ? tm.getDeviceId() : DeviceInfo.Unknown.STRING;
	}

	protected String getNetworkOperator(int slotID) {
		return slotID == 0 && tm != null ? tm.getNetworkOperator() : DeviceInfo.Unknown.STRING;
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	protected String getSMSCentor(int slotID) {
		return DeviceInfo.Unknown.STRING;
	}

	@Override
	public String getSWVersion() {
		return Build.DISPLAY;
	}

	protected String getSubscriberId(int slotID) {
		return slotID == 0 && tm != null ? tm.getSubscriberId() : DeviceInfo.Unknown.STRING;
	}

	/**
	 * Bypasses the cached phone type and asks TelephonyManager directly on each call, for any
	 * slot.
	 */
	@Override
	public boolean isCDMANetwork(int slotID) {
		return tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
	}

}
