// Stand-in for Tencent Bugly's CrashReport: reports nothing, only records that it was initialised.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	private static boolean sInitialised;
	private static String sAppId;

	private CrashReport() {
	}

	/**
	 * The debug flag is ignored; Bugly uses it for verbose logging.
	 */
	public static void initCrashReport(Context context, String appId, boolean debug) {
		sInitialised = true;
		sAppId = appId;
	}
}
