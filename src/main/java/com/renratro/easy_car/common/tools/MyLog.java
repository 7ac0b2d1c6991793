/*
 * Sends debug and error messages to android.util.Log under a tag chosen by toTag; String.valueOf
 * turns a null message into the text "null".
 */
package com.renratro.easy_car.common.tools;

import android.util.Log;

/**
 * Log helper. The tag may be a String, a Class (its simple name is used) or any object (the
 * simple name of its class is used).
 */
public class MyLog {

	private static final String DEFAULT_TAG = "EasyCar";

	public static void d(Object tag, String msg) {
		Log.d(toTag(tag), String.valueOf(msg));
	}

	public static void e(Object tag, String msg) {
		Log.e(toTag(tag), String.valueOf(msg));
	}

	private static String toTag(Object tag) {
		if (tag == null) {
			return DEFAULT_TAG;
		}
		// Strings are checked before the class case, so a String tag is used as is and not turned
		// into "String".
		if (tag instanceof CharSequence) {
			return tag.toString();
		}
		Class<?> cls = tag instanceof Class ? (Class<?>) tag : tag.getClass();
		String name = cls.getSimpleName();
		// anonymous classes have no simple name
		if (name.length() == 0) {
			name = cls.getName();
			name = name.substring(name.lastIndexOf('.') + 1);
		}
		return name;
	}
}
