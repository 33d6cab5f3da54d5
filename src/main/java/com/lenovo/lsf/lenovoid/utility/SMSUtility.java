/*
 * Checks the SIM and radio state, reads a slot's IMSI, and sends the SMS an SmsOneKeyInfo
 * describes; deleteLenovoSMS later removes it from the sent box. sendMessage uses the default
 * SmsManager with a sent broadcast. sendMultiSimSms repeats the text on the second active
 * subscription without one. The send paths, the IMSI fallback and the deletion catch and log their
 * failures instead of throwing.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

/** SIM state and the SMS a one-key login sends (and removes afterwards). */
public class SMSUtility {
    private static final String TAG = "SMSUtility";
    /** Broadcast when the one-key SMS has left; Onekey listens for it. */
    private static final String SMS_SEND_ACTION = "SMS_SEND_ACTION";

    private SMSUtility() {
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than ready, such as absent, locked or unknown, gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // The setting defaults to 0 here, so a missing value reads as airplane mode off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** IMSI of a SIM slot (multi-SIM devices), the default SIM's for slot 0, else null. */
    public static String getIMSI(Context context, int slot) {
        // Without android.provider.MultiSIMUtils the lookup gives null, and ReflectUtils.invoke
        // then gives null for the subscriber id too.
        Object multiSim = ReflectUtils.invokeClass("android.provider.MultiSIMUtils", "getDefault",
                new Class[] {Context.class}, context);
        String imsi = (String) ReflectUtils.invoke(multiSim, "getSubscriberId", new Class[] {Integer.TYPE}, slot);
        // Only slot 0 falls back to the single-SIM TelephonyManager; other slots stay null. A
        // refused permission there is logged and null is returned.
        if (imsi == null && slot == 0) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imsi = tm.getSubscriberId();
            } catch (Exception e) {
                LogUtil.d(TAG, "getIMSI " + e);
            }
        }
        return imsi;
    }

    /** Sends the server's text to its first number; SMS_SEND_ACTION reports the outcome. */
    public static void sendMessage(Context context, SmsOneKeyInfo info) {
        // setPackage keeps the broadcast inside this app. Request code 0 means every send reuses
        // the same PendingIntent.
        Intent sent = new Intent(SMS_SEND_ACTION).setPackage(context.getPackageName());
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, sent, PendingIntent.FLAG_IMMUTABLE);
        send(SmsManager.getDefault(), info, sentIntent);
    }

    /** Sends the text again through the second SIM, when there is one. */
    public static void sendMultiSimSms(Context context, SmsOneKeyInfo info) {
        try {
            List<SubscriptionInfo> subs = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
            if (subs != null && subs.size() > 1) {
                // Index 1 is the second active subscription, so with a single SIM nothing is sent.
                send(SmsManager.getSmsManagerForSubscriptionId(subs.get(1).getSubscriptionId()), info, null);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "sendMultiSimSms " + e);
        }
    }

    private static void send(SmsManager manager, SmsOneKeyInfo info, PendingIntent sentIntent) {
        try {
            // Only the first number is used. An empty list throws IndexOutOfBoundsException, which
            // is logged like any other send failure.
            manager.sendTextMessage(info.getNumberSendList().get(0), null, info.getSendBody(), sentIntent, null);
        } catch (Exception e) {
            LogUtil.e(TAG, "send", e);
        }
    }

    /** Removes the sent one-key SMS to number from the SMS store. */
    public static void deleteLenovoSMS(Context context, String number) {
        try {
            // Deletes every sent message to that address, not only the latest one.
            context.getContentResolver().delete(Uri.parse("content://sms/sent"), "address=?", new String[] {number});
        } catch (Exception e) {
            LogUtil.d(TAG, "deleteLenovoSMS " + e);
        }
    }
}
