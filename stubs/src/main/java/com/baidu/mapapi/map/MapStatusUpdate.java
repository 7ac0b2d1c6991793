// Stand-in for the Baidu map SDK's MapStatusUpdate: the change BaiduMap.animateMapStatus applies
// (a new centre, a new zoom level and/or a zoom step; null means unchanged).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng target;
	final Float zoom;
	final float zoomBy;

	MapStatusUpdate(LatLng target, Float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}
}
