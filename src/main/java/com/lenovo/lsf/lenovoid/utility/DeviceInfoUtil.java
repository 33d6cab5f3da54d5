/*
 * Gathers device, OS, app and SIM details as strings, mostly by reading Build, Settings and the
 * telephony service, with exceptions swallowed into null or default values. The device id and its
 * type are cached in static fields after they are resolved. They come first from a config file in
 * another package's data directory, whose first line holds type=id. Failing that they come from
 * IMEI, hardware serial or Wi-Fi MAC, and last from a random UUID kept in system settings. A
 * source string can be set from outside; otherwise it is built from the package name and version.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.UUID;

import com.lenovo.lsf.common.device.MultiSIMDeviceInfo;

public class DeviceInfoUtil {
    
    private static final String TAG = "DeviceInfoUtil";

    private static final String OS_NAME = "Android";

    private static final String UNKONWN = "unknown";
    
    /**
     * Set only by setSource; while it is null, getSource builds a fresh string on each call.
     */
    private static String source = null;
    
    /**
     * Cached result of getDeviceId; once non-null it is returned without reading the file or
     * settings again.
     */
    private static volatile String deviceID = null;
    
    /**
     * Cached result of getDeviceidType, taken from the part of the config line before "=".
     */
    private static volatile String deviceType = null;
    
    public static boolean canQQSsoLogin(Context context) {
        // Gives true only when Utility.isCalledByAPK holds and the fixed package is installed with
        // a non-empty versionName; a missing package throws into the catch and gives false.
        if (Utility.isCalledByAPK(context)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        "com.tencent.mobileqq", PackageManager.GET_SIGNATURES);
                if (packageInfo != null && !TextUtils.isEmpty(packageInfo.versionName)) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
    
    /**
     * judge if the weibo version support
     * @param context
     * @return
     */
    public static boolean canWeiSsoLogin(Context context) {
        if (Utility.isCalledByAPK(context)) {
            Log.d(TAG, " canWeiSsoLogin");
            boolean result = false;
            String appVerName = getWeiboVersion(context);
            Log.d(TAG, " canWeiSsoLogin :  weibo client version " + appVerName);
            if (appVerName != null) {
                int appVerMajor = 0;
                int appVerMinor = 0;
                try{
                    String[] appSplits = appVerName.split("\\.");
                    // Fewer than two dot-separated parts, such as "5", give no minor number, so
                    // the answer stays false.
                    if (appSplits == null || appSplits.length == 0 || appSplits.length < 2) {
                        return result;
                    }
                    appVerMajor = Integer.parseInt(appSplits[0]);
                    appVerMinor = Integer.parseInt(appSplits[1]);
                    Log.d(TAG, "split" + appVerMajor);
                    Log.d(TAG, "split" + appVerMinor);
                    // Version 3.3 or later passes: "4.0" and "3.3.1" give true and "3.2" gives
                    // false. A non-numeric part such as "3.x" throws into the empty catch and also
                    // leaves false.
                    if (appVerMajor > 3) {
                        result = true;
                    } else if (appVerMajor == 3 && appVerMinor >= 3) {
                        result = true;
                    }
                }catch (Exception e) {
                }
            }
            return result;
        }
        return false;
    }
    
    public static String getAndroidId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * 返回当前程序版本名(versionName)
     * 
     * @param context
     * @return
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            // Reads this app's own versionName; the empty-string default is returned only when the
            // package lookup fails.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceCategory(Context context) {
        return UNKONWN;
    }

    public static String getDeviceFamily(Context context) {
        return UNKONWN;
    }

    /**
     * Resolution order is the cached value, the config file, getInternalDeviceId, a value stored
     * in system settings, then a new UUID. It is synchronized so concurrent first calls do not
     * race on the cache.
     */
    public static synchronized String getDeviceId(Context context) {
        if (deviceID != null) {
            return deviceID;
        }

        BufferedReader reader = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            ai = pm.getApplicationInfo("com.lenovo.lsf.user", PackageManager.GET_META_DATA);
            String fileName = ai.dataDir + "/files/device.cfg";
            File file = new File(fileName);
            // Without the file, the id comes from hardware identifiers. If the other package is
            // not installed, the lookup throws into the catch, which does the same.
            if (!file.exists()) {
                deviceID = getInternalDeviceId(context);
            } else {
                reader = new BufferedReader(new FileReader(file));
                String config = reader.readLine();
                if (config != null) {
                    // The first line is expected as type=id, so "imei=123" keeps "123". A line
                    // without "=" throws ArrayIndexOutOfBoundsException and falls back to
                    // getInternalDeviceId in the catch.
                    deviceID = config.split("=")[1];
                }
            }
        } catch (Exception e) {
            deviceID = getInternalDeviceId(context);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        // Reached when the file and hardware sources gave null or empty. The id is read back from,
        // or written to, a system settings key so that later lookups can find the same value.
        if (TextUtils.isEmpty(deviceID)) {
            try {
                deviceID = Settings.System.getString(context.getContentResolver(), "com.lenovo.lsf.uuid");
            } catch (Exception e) {

            }
            if (deviceID == null) {
                // A UUID with its dashes removed is 32 hex characters. If writing it to settings
                // throws, only the in-memory cache keeps it.
                deviceID = UUID.randomUUID().toString().replace("-", "");
                try {
                    Settings.System.putString(context.getContentResolver(), "com.lenovo.lsf.uuid", deviceID);
                } catch (Exception e) {

                }
            }
        }
        return deviceID;
    }

    /**
     * 返回设备型号，比如说是“C2029N”
     * 
     * @param context
     * @return
     */
    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    /**
     * 返回设备厂商制造商
     * 
     * @param context
     * @return
     */
    public static String getDeviceVendor(Context context) {
        return Build.MANUFACTURER;
    }
    /**
     * Mirrors getDeviceId but keeps the part before "=", e.g. "imei" from "imei=123". Without the
     * file it names the branch getInternalDiviceIdType picks. The returns inside try still run the
     * finally block that closes the reader.
     */
    public static synchronized String getDeviceidType(Context context) {
        if (deviceType != null) {
            return deviceType;
        } 
        BufferedReader reader = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            ai = pm.getApplicationInfo("com.lenovo.lsf.user", PackageManager.GET_META_DATA);
            String fileName = ai.dataDir + "/files/device.cfg";
            File file = new File(fileName);
            if (!file.exists()) {
                deviceType = getInternalDiviceIdType(context);
                return deviceType;
            } else {
                reader = new BufferedReader(new FileReader(file));
                String config = reader.readLine();
                if (config != null) {
                    deviceType = config.split("=")[0];
                }
                return deviceType;
            }
        } catch (Exception e) {
            deviceType = getInternalDiviceIdType(context);
            return deviceType;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Tries three sources in turn for the given SIM slot: MultiSIMDeviceInfo, then a reflective
     * getDeviceIdGemini(int) on TelephonyManager, then plain TelephonyManager.getDeviceId(). Any
     * exception outside the reflective attempt yields null.
     */
    private static String getIMEI(Context context, int slot) {
        String szImei = null;
        try {
            MultiSIMDeviceInfo in = MultiSIMDeviceInfo.getInstance(context);
            String szSimImei = in.getDeviceId(slot);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (szSimImei == null || szSimImei.length() == 0) {
                try {
                    szSimImei = (String) ReflectUtils.invoke(telephonyManager, "getDeviceIdGemini", new Class[] { int.class }, new Object[] { slot });
                } catch (Exception e1) {
                }
            }
            if (szSimImei != null && szSimImei.length() != 0) {
                szImei = szSimImei;
            } else {
                szImei = telephonyManager.getDeviceId();
            }
        } catch (Exception ex) {
        }
        return szImei;
    }

    public static String getImeiAddr(Context context) {
        return getIMEI(context, 0);
    }

    /**
     * Prefers the slot-0 IMEI. If that is null and the lower-cased manufacturer contains the fixed
     * substring, a serial other than "unknown" is used; otherwise the Wi-Fi MAC is used. An empty
     * IMEI string is not null and is returned as it is.
     */
    private static String getInternalDeviceId(Context context) {
        String diviceId = getImeiAddr(context);
        if (null == diviceId) {
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
            if (null != manufacturer && manufacturer.toLowerCase(Locale.US).indexOf("lenovo") >= 0) {
                diviceId = getSnAddr();
                if (diviceId != null && !diviceId.equalsIgnoreCase(UNKONWN)) {
                    return diviceId;
                }
            }
            diviceId = getMacAddr(context);
        }
        return diviceId;
    }

    /**
     * Takes the same decisions as getInternalDeviceId but returns the label "imei", "sn" or "mac"
     * for the branch taken, so the two must change together.
     */
    private static String getInternalDiviceIdType(Context context) {
        String diviceType = "imei";
        String diviceId = getImeiAddr(context);
        if (null == diviceId) {
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
            if (null != manufacturer && manufacturer.toLowerCase(Locale.US).indexOf("lenovo") >= 0) {
                diviceId = getSnAddr();
                if (diviceId != null && !diviceId.equalsIgnoreCase(UNKONWN)) {
                    diviceType = "sn";
                    return diviceType;
                }
            }
            diviceType = "mac";
        }else{
            diviceType = "imei";
        }
        return diviceType;
    }

    public static String getLanguage(Context context) {
        // Locale.toString separates parts with underscores; replacing them turns "en_US" into
        // "en-US".
        String strLanguage = context.getResources().getConfiguration().locale.toString().replace('_', '-');
        return strLanguage;
    }

    private static String getMacAddr(Context context) {
        WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // Gives null when the Wi-Fi service returns no connection info.
        return info != null ? info.getMacAddress() : null;
    }

    public static String getOsName(Context context) {
        return OS_NAME;
    }

    public static String getOsSdkVersion(Context context) {
        return Build.VERSION.SDK;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getSDKVersion() {
        return "SDKV4.3.020141108";
    }

    /**
     * 获得sim卡运营商
     * 
     * @param context
     * @return
     */
    public static String getSimOperator(Context context) {
        String ret = null;
        try {
            // Concatenating with "" turns a null operator into the text "null"; only an exception
            // leaves ret null.
            ret = "" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getSnAddr() {
        String snNumber = null;
        // Gives no serial on SDK 8 or lower, or when Build.SERIAL is null or blank. The null
        // result makes getInternalDeviceId move on to the MAC.
        if (Build.VERSION.SDK_INT <= 8 || Build.SERIAL == null || Build.SERIAL.trim().length() <= 0) {

        } else {
            try {
                snNumber = Build.SERIAL.replaceAll("\n", "");
            } catch (Exception e) {
            }
        }
        return snNumber;
    }

    /**
     * 获取source字段
     * 
     * @param context
     * @return
     */
    public static String getSource(Context context) {
        // While no source has been set, the value is rebuilt on each call as
        // android:<package>-<version>, e.g. "android:com.example-1.2". The version part stays
        // "unknown" if the lookup throws.
        if (source == null) {
            String prefix = "android:";
            String packageName = context.getPackageName();
            String versionName = "unknown";
            try {
                versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (Exception e) {
            }
            return prefix + packageName + "-" + versionName;
        }
        return source;
    }

    public static String getSubscriberId(Context context) {
        String ret = null;
        try {
            // Same null-to-"null" conversion as in getSimOperator.
            ret = "" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * get current weibo client version
     * 
     * @param context
     * @return version,like x.x.x
     */
    private static String getWeiboVersion(Context context) {
        // Gives null when the fixed package is not installed, and canWeiSsoLogin then answers
        // false.
        String version = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.sina.weibo", PackageManager.GET_SIGNATURES);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 设置source字段
     * 
     * @param source
     */
    public static void setSource(String source) {
        DeviceInfoUtil.source = source;
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private DeviceInfoUtil() {
    }
}
