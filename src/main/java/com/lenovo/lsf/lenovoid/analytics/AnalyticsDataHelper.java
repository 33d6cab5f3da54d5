/*
 * Static front end for sending events to the AnalyticsTracker singleton. initAnalyticsTracker must
 * run first: it initializes the tracker once and sets isSDK, and isSDK decides whether the token,
 * name and code extras are added to each event's ParamMap. The generic trackEvent and
 * trackEventFail overloads pass category, action, label and value straight through to the tracker.
 * The specialised methods build maps with fixed keys for charge, phone-charge and inactivity
 * reports, and they report any exception from the tracker through trackThrowable.
 */
package com.lenovo.lsf.lenovoid.analytics;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class AnalyticsDataHelper {

    /**
     * Values attached under SPECIAL_TOKEN, SPECIAL_V_NAME and SPECIAL_V_CODE, and only when isSDK
     * is true.
     */
    private static final String TOKEN = "YOUR_ANALYTICS_TOKEN";
    private static final String NAME = "SDK.V4.3.0";
    private static final String CODE = "20141108";
    // true when not called from the account APK itself
    private static boolean isSDK = false;

    private AnalyticsDataHelper() {
    }

    public static void initAnalyticsTracker(Context context) {
        // Returns early when the tracker is already initialized, so only the call that performs
        // the initialization sets isSDK; otherwise isSDK keeps its current value, which starts as
        // false.
        if (AnalyticsTracker.getInstance().isTrackerInitialized())
            return;
        AnalyticsTracker.getInstance().initialize(context);
        isSDK = !Utility.isCalledByAPK(context);
    }

    public static void trackChargeResult(String resultcode, String fee,
                                         String vamount, String transid) {
        ParamMap map = new ParamMap();
        // Only the token is added here, not the name and code extras that trackEvent adds.
        if (isSDK)
            map.putExtra("SPECIAL_TOKEN", TOKEN);
        map.putExtra("transid", transid);
        map.putExtra("fee", fee);
        map.putExtra("vamount", vamount);
        map.putExtra("resultcode", resultcode);
        try {
            // Sent with a null label and a value of 0; an exception from the tracker goes to
            // trackThrowable and does not reach the caller.
            AnalyticsTracker.getInstance().trackEvent("VBCharge", "vbcharge", null, 0, map);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().trackThrowable(e);
        }
    }

    public static void trackEvent(String category, String action) {
        // The short overloads always pass a value of 1 and a fresh map, so they take the
        // parameter-map branch and receive the SDK extras.
        trackEvent(category, action, null, 1, new ParamMap());
    }

    public static void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, 1, new ParamMap());
    }

    public static void trackEvent(String category, String action, String label, int value, ParamMap parammap) {
        // A null map skips the extras and calls the tracker overload that takes no ParamMap.
        if (parammap != null) {
            if (isSDK) {
                parammap.putExtra("SPECIAL_TOKEN", TOKEN);
                parammap.putExtra("SPECIAL_V_NAME", NAME);
                parammap.putExtra("SPECIAL_V_CODE", CODE);
            }
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value, parammap);
        } else {
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
        }
    }

    public static void trackEventFail(String category, String action,
                                      String failResult) {
        trackEventFail(category, action, failResult, 1, new ParamMap());
    }

    public static void trackEventFail(String category, String action,
                                      String failResult, int value, ParamMap parammap) {
        if (parammap != null) {
            if (isSDK) {
                parammap.putExtra("SPECIAL_TOKEN", TOKEN);
                parammap.putExtra("SPECIAL_V_NAME", NAME);
                parammap.putExtra("SPECIAL_V_CODE", CODE);
            }
            // failResult is sent twice, as the event label and as the FAIL_RESULT parameter in
            // slot 1; with a null map only the label carries it.
            parammap.put(1, DataAnalyticsTracker.FAIL_RESULT, failResult);
            AnalyticsTracker.getInstance().trackEvent(category, action, failResult, value, parammap);
        } else {
            AnalyticsTracker.getInstance().trackEvent(category, action, failResult, value);
        }
    }

    public static void trackOneMonthNotLogin(String deviceid, String model, String version, long uploadTimes) {
        ParamMap map = new ParamMap();
        if (isSDK)
            map.putExtra("SPECIAL_TOKEN", TOKEN);
        map.putExtra("deviceid", deviceid);
        map.putExtra("model", model);
        map.putExtra("version", version);
        // The long count is turned into its decimal string, the form every other extra here is
        // passed in.
        map.putExtra("upload_times", String.valueOf(uploadTimes));
        try {
            AnalyticsTracker.getInstance().trackEvent(DataAnalyticsTracker.CATEGORY_LOGIN, DataAnalyticsTracker.ACTION_ONE_MONTH_NOT_LOGIN, null, 0, map);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().trackThrowable(e);
        }
    }

    public static void trackPhoneChargeResult(String actual_amount, String amount,
            String transid, int user_id, String phone_number, String payType) {
        ParamMap map = new ParamMap();
        if (isSDK)
            map.putExtra("SPECIAL_TOKEN", TOKEN);
        map.putExtra("transid", transid);
        map.putExtra("actual_amount", actual_amount);
        map.putExtra("amount", amount);
        // The int user id is stored as its decimal string.
        map.putExtra("user_id", String.valueOf(user_id));
        map.putExtra("phone_number", phone_number);
        map.putExtra("pay_type", payType);
        try {
            AnalyticsTracker.getInstance().trackEvent("lenovoid_phone_charge", "phone_charge", null, 0, map);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().trackThrowable(e);
        }
    }
}
