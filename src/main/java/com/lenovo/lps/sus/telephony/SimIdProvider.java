/*
 * Finds a device identifier for a SIM slot by trying three sources in turn: a multi-SIM helper
 * object obtained by reflection, a reflected per-slot TelephonyManager method, and the plain
 * TelephonyManager device ID. A single lazily created instance holds the helper, fetched once
 * through a static factory with the first Context passed in. Later contexts do not change that
 * helper.
 */
package com.lenovo.lps.sus.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.lenovoid.utility.ReflectUtils;

public final class SimIdProvider {

	private static final String MULTI_SIM_UTILS_CLASS = "android.provider.MultiSIMUtils";
	private static final String GET_DEFAULT_METHOD = "getDefault";
	public static final int SIM_SLOT_0 = 0;
	public static final int SIM_SLOT_1 = 1;
	/**
	 * Guarded by the synchronized getInstance, so only one instance and one factory call happen
	 * per process.
	 */
	private static SimIdProvider instance = null;

	public static synchronized SimIdProvider getInstance(Context ctx) {
		if (instance == null) {
			instance = new SimIdProvider(ctx);
		}
		return instance;
	}

	private Object multiSimUtils;

	private SimIdProvider(Context ctx) {
		Object[] params = new Object[] { ctx };
		Class<?>[] paramsType = new Class<?>[] { Context.class };
		multiSimUtils = ReflectUtils.invokeClass(MULTI_SIM_UTILS_CLASS, GET_DEFAULT_METHOD, paramsType, params);
	}

	private Object invokeMultiSimMethod(String methodName, int simId) {
		Object res = null;
		// When the helper could not be obtained, no call is made and null is returned, which sends
		// getDeviceId on to its next source.
		if (multiSimUtils != null) {
			Object[] params = new Object[] { simId };
			Class<?>[] paramsType = new Class<?>[] { int.class };
			res = ReflectUtils.invoke(multiSimUtils, methodName, paramsType, params);
		}
		return res;
	}

	public String getDeviceIdForSlot(int simId) {
		String deviceId = (String) invokeMultiSimMethod("getDeviceId", simId);
		return deviceId;
	}

	// Tries the multi-SIM API, then the MediaTek Gemini API, then the plain TelephonyManager
	public static String getDeviceId(Context context, int simId){
		SimIdProvider p = SimIdProvider.getInstance(context);
		String deviceId = p.getDeviceIdForSlot(simId);

		TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");

		// An empty string counts as a miss, the same as null, so the next source is tried.
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = (String) ReflectUtils.invoke(tm, "getDeviceIdGemini", new Class<?>[] { int.class }, new Object[] { simId });
			if (deviceId == null || deviceId.length() == 0) {
				deviceId = tm.getDeviceId();
			}
		}
		return deviceId;
	}
}
