/*
 * Looks up one multi-SIM helper object when the instance is built. Each slot query is then
 * forwarded by reflection to the method of the same name on that object, with the slot passed as
 * an int.
 */
package com.lenovo.lsf.common.device;

import android.content.Context;
import android.telephony.CellLocation;

import com.lenovo.lsf.lenovoid.utility.ReflectUtils;

/**
 * Device info from the multi-SIM API of dual-SIM devices (android.provider.MultiSIMUtils), called
 * by reflection; null where the device lacks it, so the next DeviceInfo answers.
 */
public class MultiSIMDeviceInfo extends AbstractDeviceInfo {
    private final Object multiSim;

    public MultiSIMDeviceInfo(Context context, DeviceInfo deviceInfo) {
        super(deviceInfo);
        // The static getDefault(Context) is resolved only here, and every later query of this
        // instance reuses its result.
        multiSim = ReflectUtils.invokeClass("android.provider.MultiSIMUtils", "getDefault",
                new Class[] {Context.class}, context);
    }

    public static MultiSIMDeviceInfo getInstance(Context context) {
        // Passes null as the next DeviceInfo, so this instance has nothing to fall back on.
        return new MultiSIMDeviceInfo(context, null);
    }

    private String call(String method, int slotID) {
        return (String) ReflectUtils.invoke(multiSim, method, new Class[] {Integer.TYPE}, slotID);
    }

    @Override
    protected CellLocation getCellLocation(int slotID) {
        // Unlike the string queries, this one bypasses call(), whose cast to String would fail on
        // a CellLocation.
        return (CellLocation) ReflectUtils.invoke(multiSim, "getCellLocation", new Class[] {Integer.TYPE}, slotID);
    }

    @Override
    public String getDeviceId(int slotID) {
        return call("getDeviceId", slotID);
    }

    @Override
    protected String getNetworkOperator(int slotID) {
        return call("getNetworkOperator", slotID);
    }

    @Override
    protected String getSMSCentor(int slotID) {
        return null;
    }

    @Override
    protected String getSubscriberId(int slotID) {
        return call("getSubscriberId", slotID);
    }
}
