// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: builds the updates the app asks for.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	/** One zoom level closer. */
	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(null, null, 1f);
	}

	/** One zoom level further out. */
	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(null, null, -1f);
	}

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, null, 0f);
	}

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new MapStatusUpdate(latLng, zoom, 0f);
	}
}
