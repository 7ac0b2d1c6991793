// Stand-in for the Baidu search SDK's GeoCodeResult: an address and the point it was geocoded to.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Carries no error code, unlike the SDK's result.
 */
public class GeoCodeResult {

	private final String mAddress;
	private final LatLng mLocation;

	public GeoCodeResult(String address, LatLng location) {
		mAddress = address;
		mLocation = location;
	}

	public String getAddress() {
		return mAddress;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
