/*
 * Caches the installed versionCode in a static field. init must run once with any Context before
 * getVersionCode gives a real value, and a failed lookup leaves the earlier value in place.
 */
package com.renratro.easy_car.common.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Keeps the installed version of the app, read once from the package manager.
 */
public class VersionType {

	private static int sVersionCode = 0;

	public static void init(Context context) {
		try {
			sVersionCode = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.e(VersionType.class, "package not found: " + e.getMessage());
		}
	}

	/** the installed versionCode; 0 before init */
	public static int getVersionCode() {
		return sVersionCode;
	}
}
