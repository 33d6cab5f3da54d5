/*
 * Maps each per-slot query to a reflective call of a slot-indexed method on the shared
 * TelephonyManager and casts the result to the expected type.
 */
package com.lenovo.lsf.common.device;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.lenovoid.utility.ReflectUtils;

/**
 * Device info from the per-slot "Gemini" telephony methods of MediaTek dual-SIM devices, called by
 * reflection; null where the device lacks them, so the next DeviceInfo answers.
 */
public class MediatekDeviceInfo extends AbstractDeviceInfo {
    private final TelephonyManager tm;

    public MediatekDeviceInfo(Context context, DeviceInfo deviceInfo) {
        super(deviceInfo);
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private Object call(String method, int slotID) {
        // The parameter type is given as the primitive int, because the boxed slotID in the
        // varargs would not match a method declared with int.
        return ReflectUtils.invoke(tm, method, new Class[] {Integer.TYPE}, slotID);
    }

    @Override
    protected CellLocation getCellLocation(int slotID) {
        return (CellLocation) call("getCellLocationGemini", slotID);
    }

    @Override
    protected String getDeviceId(int slotID) {
        return (String) call("getDeviceIdGemini", slotID);
    }

    @Override
    protected String getNetworkOperator(int slotID) {
        return (String) call("getNetworkOperatorGemini", slotID);
    }

    @Override
    protected String getSMSCentor(int slotID) {
        // No per-slot SMS-centre method is called, so this query always gives null.
        return null;
    }

    @Override
    protected String getSubscriberId(int slotID) {
        return (String) call("getSubscriberIdGemini", slotID);
    }
}
