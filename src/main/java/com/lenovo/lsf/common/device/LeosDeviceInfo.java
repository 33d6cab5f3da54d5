/*
 * Answers per-slot telephony queries from the platform's subscription API. forSlot maps a slot
 * index to its active subscription, and a TelephonyManager bound to that subscription gives the
 * operator and subscriber id. The IMEI is read from the shared manager by slot index. Every error
 * or empty slot gives null.
 */
package com.lenovo.lsf.common.device;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Device info per SIM slot from the platform's own multi-SIM telephony API; null where a slot or
 * the permission is missing, so the next DeviceInfo answers.
 */
public class LeosDeviceInfo extends AbstractDeviceInfo {
    private final Context context;
    private final TelephonyManager tm;

    public LeosDeviceInfo(Context context, DeviceInfo deviceInfo) {
        super(deviceInfo);
        this.context = context;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The TelephonyManager of the SIM in slotID, or null. */
    private TelephonyManager forSlot(int slotID) {
        try {
            // A SecurityException from a missing phone-state permission lands in the catch, so
            // callers get either a manager or null.
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slotID);
            // An empty slot has no SubscriptionInfo. createForSubscriptionId returns a new manager
            // pinned to that subscription and leaves the shared tm unchanged.
            return info == null ? null : tm.createForSubscriptionId(info.getSubscriptionId());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected CellLocation getCellLocation(int slotID) {
        return null;
    }

    @Override
    protected String getDeviceId(int slotID) {
        try {
            // getImei takes the slot index itself, not a subscription, so it needs no forSlot
            // lookup.
            return tm.getImei(slotID);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected String getNetworkOperator(int slotID) {
        TelephonyManager slot = forSlot(slotID);
        return slot == null ? null : slot.getNetworkOperator();
    }

    @Override
    protected String getSMSCentor(int slotID) {
        return null;
    }

    @Override
    protected String getSubscriberId(int slotID) {
        // This try covers getSubscriberId itself, which can throw without the phone-state
        // permission; forSlot only guards the lookup.
        try {
            TelephonyManager slot = forSlot(slotID);
            return slot == null ? null : slot.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }
}
