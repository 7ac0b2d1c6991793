// Stand-in for the Baidu location SDK's BDLocation: a plain value holding one fix and the address
// fields that reverse geocoding filled in (null when unknown).
package com.baidu.location;

public class BDLocation {

	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private String mProvince;
	private String mCity;
	private String mAddrStr;

	public BDLocation() {
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	/** Accuracy of the fix in metres. */
	public float getRadius() {
		return mRadius;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public String getProvince() {
		return mProvince;
	}

	public void setProvince(String province) {
		mProvince = province;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public void setAddrStr(String addrStr) {
		mAddrStr = addrStr;
	}
}
