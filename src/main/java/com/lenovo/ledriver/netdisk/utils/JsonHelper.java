/*
 * Reads typed fields from an org.json JSONObject without throwing. A missing key, a wrong type or
 * a null object yields a fixed default (null, -1 or false); getStringArray is the one reader that
 * lets JSONException escape.
 */
package com.lenovo.ledriver.netdisk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	public static String getString(JSONObject obj, String name) {
		String str = null;
		try {
			if (obj.has(name))
				str = obj.getString(name);
		} catch (Exception e) {
		}
		return str;
	}

	public static int getInt(JSONObject obj, String name) {
		// -1 also comes back for a stored -1, so callers cannot tell that apart from a missing
		// key.
		int r = -1;
		try {
			if (obj.has(name))
				r = obj.getInt(name);
		} catch (Exception e) {
		}
		return r;
	}

	public static long getLong(JSONObject obj, String name) {
		long r = -1;
		try {
			if (obj.has(name))
				r = obj.getLong(name);
		} catch (Exception e) {
		}
		return r;
	}

	public static boolean getBoolean(JSONObject obj, String name) {
		boolean r = false;
		try {
			if (obj.has(name))
				r = obj.getBoolean(name);
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * Throws JSONException when the key is missing or not an array, and returns null rather than
	 * an empty array for [].
	 */
	public static String[] getStringArray(JSONObject json, String name) throws JSONException {

		JSONArray jArray = json.getJSONArray(name);
		if (jArray.length() < 1)
			return null;

		String[] result = new String[jArray.length()];

		for (int i = 0; i < jArray.length(); i++) {
			result[i] = jArray.getString(i);
		}

		return result;
	}
}
