/*
 * Converts between Baidu fixes, LatLng points and position strings, and String2LatLng reads back
 * what bdLocation2String writes. Every method returns null for null input instead of throwing, so
 * callers can chain them on a fix that may not exist yet.
 */
package com.renratro.easy_car.common.tools;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.math.BigDecimal;

/**
 * Conversions between fixes, map points and position strings. A position string is
 * "latitude,longitude" in plain decimals, e.g. "31.2304,121.4737"; the server uses the same.
 */
public class MapTools {

	private static final String SEPARATOR = ",";

	/**
	 * Null for a null, blank or unreadable string.
	 */
	public static LatLng String2LatLng(String position) {
		if (position == null) {
			return null;
		}
		// split drops trailing empty parts, so "31.2," gives one part and "31.2,121.4,5" gives
		// three; both are rejected.
		String[] parts = position.trim().split(SEPARATOR);
		if (parts.length != 2) {
			return null;
		}
		try {
			double latitude = Double.parseDouble(parts[0].trim());
			double longitude = Double.parseDouble(parts[1].trim());
			// parseDouble accepts "NaN" and "Infinity", so they are rejected here rather than
			// becoming a point.
			if (Double.isNaN(latitude) || Double.isNaN(longitude)
					|| Double.isInfinite(latitude) || Double.isInfinite(longitude)) {
				return null;
			}
			return new LatLng(latitude, longitude);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static LatLng bdLocation2Position(BDLocation bdLocation) {
		if (bdLocation == null) {
			return null;
		}
		// Coordinates are copied as given; no range check is made.
		return new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
	}

	/**
	 * The fix as a position string; null for a null fix.
	 */
	public static String bdLocation2String(BDLocation bdLocation) {
		if (bdLocation == null) {
			return null;
		}
		return toPlain(bdLocation.getLatitude()) + SEPARATOR + toPlain(bdLocation.getLongitude());
	}

	public static String getCityFromBdLocation(BDLocation bdLocation) {
		if (bdLocation == null) {
			return null;
		}
		return bdLocation.getCity();
	}

	// 不用科学计数法
	private static String toPlain(double value) {
		// Example: 1.0E-5 becomes "0.000010", which String2LatLng parses back to the same value.
		return BigDecimal.valueOf(value).toPlainString();
	}
}
