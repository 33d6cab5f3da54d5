/*
 * Static helpers that report device, OS, locale and app details. The device ID and its type come
 * from a device.cfg file in the com.lenovo.lsf package's data directory, whose first line is read
 * as "type=id". Both values are cached in static fields. Without the file, the ID falls back to
 * IMEI, then to the serial number on Lenovo-made devices, then to the Wi-Fi MAC address.
 * getDeviceidType2 walks the same order, so the type it reports matches the source of the ID.
 */
package com.lenovo.lsf.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.common.device.DefaultDeviceInfo;
import com.lenovo.lsf.common.device.LeosDeviceInfo;
import com.lenovo.lsf.common.device.MediatekDeviceInfo;
import com.lenovo.lsf.common.device.MultiSIMDeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Device {
	/**
	 * Once non-null, this is returned as is, so later changes to device.cfg are not seen in this
	 * process.
	 */
	private static String deviceID = null;

	private static String deviceType = null;

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		return id;
	}

	public static String getAppstoreVersion(Context context) {
		String version = "unknown";

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(
					"com.lenovo.leos.appstore", 0);

			version = info.versionName;
		} catch (Exception e) {
		}

		return version;
	}

	public static String getBrand(Context context) {
		return Build.BRAND;
	}

	public static String getCategory(Context context) {
		return "unknown";
	}

	public static String getDeviceId(Context context) {

		BufferedReader buffer = null;
		try {
			if (deviceID != null)
				return deviceID;

			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(
					"com.lenovo.lsf", PackageManager.GET_META_DATA);

			// Same file and line as getDeviceidType reads; the two split one line into its two
			// halves.
			String binFileFullPath = info.dataDir + "/files/device.cfg";
			File file = new File(binFileFullPath);
			if (!file.exists()) {
				deviceID = getDeviceId2(context);
				return deviceID;
			}

			buffer = new BufferedReader(new FileReader(file));
			String line = buffer.readLine();
			if (line != null) {
				// Keeps the text after the first '='; for "imei=12345" this gives "12345". A line
				// with no '=' or nothing after it throws, and the catch below switches to the
				// fallback. An empty file leaves deviceID null.
				deviceID = line.split("=")[1];
			}
			return deviceID;
		} catch (Exception e) {
			// Also reached when com.lenovo.lsf is not installed, because getApplicationInfo then
			// throws.
			deviceID = getDeviceId2(context);
			return deviceID;
		} finally {
			try {
				if (buffer != null)
					buffer.close();
			} catch (Exception e) {

			}
		}
	}

	private static String getDeviceId2(Context context) {
		String id = getIMEI(context); // first,try to get imei
		if (id == null) {
			// Lower-casing lets "Lenovo" and "LENOVO" both match the check below.
			String temp = (Build.MANUFACTURER).toLowerCase();
			if (temp != null && temp.toLowerCase().indexOf("lenovo") >= 0) { // if lenovo device
				// second,try to get sn number
				id = getSerialNumber(context);
				// A serial of "unknown" is treated like a missing one.
				if (id == null || id.equalsIgnoreCase("unknown")) { // third,use mac address instead
					id = getMacAddr(context);
				}
			} else {
				id = getMacAddr(context);
			}
		}
		return id;
	}

	public static String getDeviceidType(Context context) {

		BufferedReader buffer = null;
		try {
			if (deviceType != null)
				return deviceType;

			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(
					"com.lenovo.lsf", PackageManager.GET_META_DATA);

			String binFileFullPath = info.dataDir + "/files/device.cfg";
			File file = new File(binFileFullPath);
			if (!file.exists()) {
				deviceType = getDeviceidType2(context);
				return deviceType;
			}

			buffer = new BufferedReader(new FileReader(file));
			String line = buffer.readLine();
			if (line != null) {
				// Takes the text before the first '='; for "sn=ABC123" this gives "sn". A line
				// with no '=' yields the whole line.
				deviceType = line.split("=")[0];
			}
			return deviceType;
		} catch (Exception e) {
			deviceType = getDeviceidType2(context);
			return deviceType;
		} finally {
			try {
				if (buffer != null)
					buffer.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns "imei", "sn" or "mac" for whichever source getDeviceId2 would use. Every branch
	 * assigns a value, so the initial empty string is never returned.
	 */
	private static String getDeviceidType2(Context context) {
		String type = "";
		if (getIMEI(context) != null)
			type = "imei";
		else {
			String temp = (Build.MANUFACTURER).toLowerCase();
			if (temp != null && temp.toLowerCase().indexOf("lenovo") >= 0) { // if lenovo device
				// second,try to get sn number
				String id = getSerialNumber(context);
				if (id != null && !id.equalsIgnoreCase("unknown")) {
					type = "sn";
				} else {
					type = "mac";
				}
			} else {
				type = "mac";
			}
		}
		return type;
	}

	public static String getFamily(Context context) {
		return "unknown";
	}

	public static String getFirmwareVersion(Context context) {

		String result = Build.MODEL + "_";
		result = result + Build.FINGERPRINT + "_";
		result = result + Build.RADIO;
		return result;
	}

	public static String getIMEI(Context context) {

		String imei = null;
		// Each info object is built around the previous one, and the outermost is asked for slot
		// 0.
		DefaultDeviceInfo defaultInfo = new DefaultDeviceInfo(context);
		LeosDeviceInfo leosInfo = new LeosDeviceInfo(context, defaultInfo);
		MediatekDeviceInfo mtkInfo = new MediatekDeviceInfo(context, leosInfo);
		MultiSIMDeviceInfo simInfo = new MultiSIMDeviceInfo(context, mtkInfo);

		imei = simInfo.getIMEI(0);
		// Normalised to upper case without surrounding spaces; for example, " a1b2 " becomes
		// "A1B2".
		imei = (imei != null) ? imei.toUpperCase().trim() : null;

		return imei;
	}

	public static String getLanguage(Context ctx) {
		String loc = "";
		try {
			// A locale such as "en_US" becomes "en-US". On failure the empty string is returned.
			loc = ctx.getResources().getConfiguration().locale
					.toString().replace('_', '-');
		} catch (Exception e) {
			Log.e("Device.getLanguage", e.toString());
		}

		return loc;
	}

	public static String getLeosApiLevel(Context context) {
		return Build.DISPLAY;
	}

	public static String getLeosVersion(Context context) {
		String value = null;
		try {
			BufferedReader bufferedReader = new BufferedReader(
					new FileReader("/etc/version.conf"), 1024);

			try {

				String line;

				while ((line = bufferedReader.readLine()) != null) {
					// The last line containing "operating" wins, and value keeps everything after
					// that line's first comma.
					if (line.indexOf("operating") != -1) {
						value = line.substring(line.indexOf(',') + 1,
								line.length());
					}
				}
			} finally {
				bufferedReader.close();
			}
		} catch (IOException e) {
		}

		if (value == null) {
			value = "unkown";
		} else {
			// Keeps the first three characters after the first ':'; for example, "x:4.0.3" gives
			// "4.0". With no ':' or fewer than three characters this throws, and nothing here
			// catches it.
			value = value.split(":")[1].substring(0, 3);
		}

		return value;
	}

	public static String getMacAddr(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		// Null connection info yields null, which getDeviceId2 then returns as the ID.
		if (wifiInfo != null)
			return wifiInfo.getMacAddress();
		return null;
	}

	public static String getManufacture(Context context) {
		return Build.MANUFACTURER;
	}

	public static String getModel(Context context) {
		return Build.MODEL;
	}

	public static String getOsApiLevel(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getOsName(Context context) {
		return "Android";
	}

	public static String getOsSdkVersion(Context context) {
		return Build.VERSION.SDK;
	}

	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getSerialNumber(Context context) {
		String serialNum = null;
		try {
			// Build.SERIAL exists only from API level 9, hence the SDK_INT check. Any failure
			// leaves the result null.
			if (Build.VERSION.SDK_INT > 8 && Build.SERIAL != null) {
				serialNum = Build.SERIAL.trim();
			}
		} catch (Exception e) {
		}
		return serialNum;
	}

	public static String getSimOperator(Context context) {
		TelephonyManager mgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mgr.getSimOperator();
	}

	public static String getSource(Context context) {
		String packageName = context.getPackageName();

		String version = "unknown";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packageName, 0);

			version = info.versionName;
		} catch (Exception e) {
		}

		// Builds "android:<package>-<version>", for example "android:com.example.app-2.1", using
		// "unknown" when the version can't be read. This is the shape PsUserSettingActivity splits
		// on '-' and strips of "android:".
		StringBuilder sb = new StringBuilder();
		sb.append("android:");
		sb.append(packageName);
		sb.append("-");
		sb.append(version);

		return sb.toString();
	}

	public static String getSubscriberId(Context context) {
		TelephonyManager mgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mgr.getSubscriberId();
	}
}
