/*
 * All four getters share isAbsent, so a null object or null key is treated like a missing key
 * instead of throwing NullPointerException. Only a present, non-null value reaches the JSONObject
 * getter.
 */
package com.renratro.easy_car.common.tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON getters: an absent or JSON-null key gives null, 0, 0.0 or false. A present value
 * is read with the JSONObject's own coercion, which throws JSONException when it cannot convert.
 */
public class JsonTools {

	public static String getString(JSONObject json, String key) throws JSONException {
		// Example: for {"a":null}, getString(json, "a") is null rather than the text "null", and
		// getInt gives 0.
		if (isAbsent(json, key)) {
			return null;
		}
		return json.getString(key);
	}

	public static int getInt(JSONObject json, String key) throws JSONException {
		if (isAbsent(json, key)) {
			return 0;
		}
		// A present string such as "12" is coerced by getInt, while "abc" throws JSONException.
		return json.getInt(key);
	}

	public static double getDouble(JSONObject json, String key) throws JSONException {
		if (isAbsent(json, key)) {
			return 0.0;
		}
		return json.getDouble(key);
	}

	public static boolean getBoolean(JSONObject json, String key) throws JSONException {
		if (isAbsent(json, key)) {
			return false;
		}
		return json.getBoolean(key);
	}

	private static boolean isAbsent(JSONObject json, String key) {
		return json == null || key == null || !json.has(key) || json.isNull(key);
	}
}
