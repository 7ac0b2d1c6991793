// Stand-in for the Baidu map SDK's initializer: there is no native engine to set up, so it does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
