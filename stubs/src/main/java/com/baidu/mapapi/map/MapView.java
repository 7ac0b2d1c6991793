// Stand-in for the Baidu map SDK's MapView: an empty FrameLayout that owns a BaiduMap and, like the
// real view, one ZoomControls child (the app finds it by type and hides it). It renders no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {

	private final BaiduMap mBaiduMap = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new ZoomControls(context));
	}

	public BaiduMap getMap() {
		return mBaiduMap;
	}

	/**
	 * These lifecycle methods are empty here; the SDK's MapView pauses, resumes and releases its
	 * map rendering in them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
