// Stand-in for the Baidu location SDK's LocationClient: fixes come from Android's GPS provider and
// the address fields from android.location.Geocoder, so a test can drive both through Robolectric.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final LocationListener mGpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};
	private Runnable mPendingLastKnown;
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * Asks for GPS updates; a last known fix, if any, is delivered from a posted message, so the
	 * caller is not re-entered from inside start().
	 */
	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, mGpsListener,
				Looper.getMainLooper());
		final Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			mPendingLastKnown = new Runnable() {
				@Override
				public void run() {
					mPendingLastKnown = null;
					deliver(last);
				}
			};
			mHandler.post(mPendingLastKnown);
		}
	}

	public void stop() {
		if (!mStarted) {
			return;
		}
		mStarted = false;
		mLocationManager.removeUpdates(mGpsListener);
		if (mPendingLastKnown != null) {
			mHandler.removeCallbacks(mPendingLastKnown);
			mPendingLastKnown = null;
		}
	}

	public boolean isStarted() {
		return mStarted;
	}

	private void deliver(Location location) {
		BDLocation bdLocation = toBDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}

	/** Address fields stay null when the geocoder fails or knows nothing about the point. */
	private BDLocation toBDLocation(Location location) {
		BDLocation bdLocation = new BDLocation();
		bdLocation.setLatitude(location.getLatitude());
		bdLocation.setLongitude(location.getLongitude());
		bdLocation.setRadius(location.getAccuracy());
		// The address is always looked up here, whereas the SDK fills in address fields only when
		// its LocationClientOption asks for an address.
		try {
			List<Address> addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null) {
				Address address = addresses.get(0);
				String province = address.getAdminArea();
				String city = address.getLocality();
				String addrStr = address.getAddressLine(0);
				bdLocation.setProvince(province);
				bdLocation.setCity(city);
				bdLocation.setAddrStr(addrStr);
			}
		} catch (IOException e) {
			// no address: fields stay null
		} catch (RuntimeException e) {
			// no address: fields stay null
		}
		return bdLocation;
	}
}
