/*
 * Measures the distance between two map points on the calling thread and delivers the rounded
 * metres to the listener through a main-thread Handler. The listener is read once per call, so a
 * later setListener does not redirect a result already posted.
 */
package com.renratro.easy_car.common.tools;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Counts the great-circle distance between two points and hands it, in metres, to the listener
 * on the main thread. Nothing is handed over when either point is missing.
 */
public class MapDistanceCounter {

	public interface OnDistanceCountedListener {
		void onDistanceCounted(int metres);
	}

	private OnDistanceCountedListener mListener;

	public MapDistanceCounter() {
	}

	public void setListener(OnDistanceCountedListener listener) {
		mListener = listener;
	}

	public void startCount(LatLng start, LatLng end) {
		if (start == null || end == null) {
			MyLog.e(this, "null point, distance not counted");
			return;
		}
		final OnDistanceCountedListener listener = mListener;
		// Without a listener nothing is computed, since the result would have nowhere to go.
		if (listener == null) {
			return;
		}
		// distanceBetween writes the distance into results[0]; one slot is enough because bearings
		// are not needed.
		float[] results = new float[1];
		Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
		// Example: 1234.6 m rounds to 1235.
		final int metres = Math.round(results[0]);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onDistanceCounted(metres);
			}
		});
	}
}
