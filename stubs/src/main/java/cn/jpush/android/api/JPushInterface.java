// Stand-in for the JPush SDK's JPushInterface: no push service runs; the calls only record their
// arguments.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/** The type of setAlias's callback; the app always passes null, so it is never called. */
	public interface TagAliasCallback {
	}

	private static boolean sInitialised;
	private static int sLatestNotificationNumber;
	private static String sAlias;

	private JPushInterface() {
	}

	public static void init(Context context) {
		sInitialised = true;
	}

	/**
	 * Only stored here; JPush keeps at most this many recent notifications in the status bar.
	 */
	public static void setLatestNotificationNumber(Context context, int number) {
		sLatestNotificationNumber = number;
	}

	/** A null alias clears it. */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		sAlias = alias;
	}
}
