/*
 * Null-safe emptiness check for any CharSequence; whitespace counts as content, so " " is not
 * empty.
 */
package com.renratro.easy_car.common.tools;

/**
 * String helpers.
 */
public class TextUtils {

	/** true for null or a zero length text */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
