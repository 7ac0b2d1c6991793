// Stand-in for the Baidu map SDK's BaiduMap: draws nothing, but keeps the zoom, centre, location
// data and overlays the app gives it, so tests can read them back.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	private static final float MAX_ZOOM = 21f;
	private static final float MIN_ZOOM = 3f;

	private float mZoom = 12f;
	private LatLng mTarget;
	private boolean mMyLocationEnabled;
	private MyLocationConfiguration mMyLocationConfiguration;
	private MyLocationData mMyLocationData;
	private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mMyLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	/** For tests: the last data given to setMyLocationData, or null. */
	public MyLocationData getMyLocationData() {
		return mMyLocationData;
	}

	/** Removes all overlays. */
	public void clear() {
		mOverlays.clear();
	}

	/** A snapshot; later changes to the map do not show in it. */
	public MapStatus getMapStatus() {
		return new MapStatus(mZoom, mTarget);
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	/** Applied at once: no animation. The zoom stays within the min and max levels. */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			mTarget = update.target;
		}
		float zoom = update.zoom != null ? update.zoom : mZoom;
		zoom += update.zoomBy;
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/** Keeps the options and returns them; the app ignores the result. */
	public Object addOverlay(OverlayOptions options) {
		mOverlays.add(options);
		return options;
	}

	/** For tests: the overlays added since the last clear(), oldest first. */
	public List<OverlayOptions> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<OverlayOptions>(mOverlays));
	}
}
