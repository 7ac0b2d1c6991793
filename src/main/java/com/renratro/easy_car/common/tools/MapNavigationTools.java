/*
 * Builds a baidumap direction Uri from the given points and opens it with ACTION_VIEW, showing a
 * toast when no app can handle it. Coordinates are written through BigDecimal, so very large or
 * small doubles never appear in exponent notation in the query.
 */
package com.renratro.easy_car.common.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;

import java.math.BigDecimal;

/**
 * Starts driving navigation in the Baidu map app.
 */
public class MapNavigationTools {

	/**
	 * Without a start point (no fix yet) the map app starts from where it is.
	 */
	public static void startNavigation(Context context, LatLng from, LatLng to) {
		if (to == null) {
			MyLog.e(MapNavigationTools.class, "no destination, skip navigation");
			return;
		}
		StringBuilder uri = new StringBuilder("baidumap://map/direction?");
		// origin is left out when from is null; otherwise a trailing '&' lets destination follow
		// directly.
		if (from != null) {
			uri.append("origin=").append(toString(from)).append('&');
		}
		uri.append("destination=").append(toString(to));
		uri.append("&mode=driving");

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
		// A non-activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK, or
		// startActivity throws.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MyLog.e(MapNavigationTools.class, "no map app for " + uri);
			Toast.makeText(context, "请先安装百度地图", Toast.LENGTH_SHORT).show();
		}
	}

	private static String toString(LatLng latLng) {
		// Example: latitude 31.2304 and longitude 121.4737 give "31.2304,121.4737".
		return BigDecimal.valueOf(latLng.latitude).toPlainString() + ","
				+ BigDecimal.valueOf(latLng.longitude).toPlainString();
	}
}
