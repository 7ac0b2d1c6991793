/*
 * Runs one location client for all bound clients and fans each fix out to the listeners registered
 * through the binder. A LocationServiceConnection registers its listener on connect and removes it
 * with stopLocate. The client starts with the first listener and stops once the set is empty, on
 * unbind or on destroy. The set is guarded by its own lock and copied before each dispatch, so a
 * listener may stop itself while it is being called.
 */
package com.renratro.easy_car.common.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.renratro.easy_car.common.tools.MyLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Bound service that hands each location fix to the listener of every connection that bound it
 * and has not stopped. The location client runs only while some listener wants fixes.
 */
public class CurrentPositionService extends Service {

	private final IBinder mBinder = new LocationBinder();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * LinkedHashSet keeps registration order for dispatch and ignores a second add of the same
	 * listener, so one listener never gets a fix twice.
	 */
	private final Set<BDLocationListener> mListeners = new LinkedHashSet<BDLocationListener>();

	private LocationClient mLocationClient;

	/** 最近一次定位，给中途加入的监听 */
	private BDLocation mLastLocation;

	/**
	 * An explicit intent for binding this service.
	 */
	public static Intent startServiceIntent(Context context) {
		return new Intent(context, CurrentPositionService.class);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This single registered listener is the client's only way in; dispatchLocation then hands
		// the fix to every listener in the set.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				dispatchLocation(location);
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Every client is gone: nobody wants fixes any more.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false below means onRebind is not used, so a later bind goes through onBind
		// again and starts with an empty set.
		synchronized (mListeners) {
			mListeners.clear();
		}
		stopClientIfUnused();
		return false;
	}

	@Override
	public void onDestroy() {
		// Drops pending last-fix posts so none of them runs after the service is gone.
		mHandler.removeCallbacksAndMessages(null);
		synchronized (mListeners) {
			mListeners.clear();
		}
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Adds a listener. If the client already runs, the listener gets the last fix right away
	 * (posted), as a fresh start gives the last known one.
	 */
	private void startLocate(final BDLocationListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (mListeners) {
			mListeners.add(listener);
		}
		// Only the first listener starts the client; its first fix then reaches every listener
		// through dispatchLocation.
		if (!mLocationClient.isStarted()) {
			MyLog.d(this, "start location client");
			mLocationClient.start();
		} else if (mLastLocation != null) {
			// The fix is captured now and isListening is checked again when the post runs, so a
			// listener stopped in between gets nothing.
			final BDLocation last = mLastLocation;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isListening(listener)) {
						listener.onReceiveLocation(last);
					}
				}
			});
		}
	}

	private void stopLocate(BDLocationListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
		stopClientIfUnused();
	}

	private void stopClientIfUnused() {
		// The emptiness check runs under the lock but the stop runs outside it, so the lock is
		// never held across a client call.
		boolean unused;
		synchronized (mListeners) {
			unused = mListeners.isEmpty();
		}
		if (unused && mLocationClient != null && mLocationClient.isStarted()) {
			MyLog.d(this, "no listener left, stop location client");
			mLocationClient.stop();
		}
	}

	private boolean isListening(BDLocationListener listener) {
		synchronized (mListeners) {
			return mListeners.contains(listener);
		}
	}

	private void dispatchLocation(BDLocation location) {
		// A null fix is still dispatched, but it never replaces the last good fix that late
		// joiners receive.
		if (location != null) {
			mLastLocation = location;
		}
		// 复制一份，监听里可能停止定位
		List<BDLocationListener> listeners;
		synchronized (mListeners) {
			listeners = new ArrayList<BDLocationListener>(mListeners);
		}
		for (BDLocationListener listener : listeners) {
			// one that an earlier listener stopped during this fix is skipped
			if (isListening(listener)) {
				listener.onReceiveLocation(location);
			}
		}
	}

	/**
	 * Private, so only code in this class, such as LocationServiceConnection, can cast to it and
	 * register listeners.
	 */
	private class LocationBinder extends Binder {

		void startLocate(BDLocationListener listener) {
			CurrentPositionService.this.startLocate(listener);
		}

		void stopLocate(BDLocationListener listener) {
			CurrentPositionService.this.stopLocate(listener);
		}
	}

	/**
	 * Binds with a listener: once connected, each fix goes to it until stopLocate().
	 */
	public static class LocationServiceConnection implements ServiceConnection {

		private final BDLocationListener mListener;

		private LocationBinder mBinder;

		public LocationServiceConnection(BDLocationListener listener) {
			mListener = listener;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A binder that is not a LocationBinder leaves mBinder null, and stopLocate then does
			// nothing for this connection.
			if (!(service instanceof LocationBinder)) {
				MyLog.e(this, "not the location service's binder: " + service);
				return;
			}
			mBinder = (LocationBinder) service;
			mBinder.startLocate(mListener);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBinder = null;
		}

		/**
		 * Stops the fixes for this connection's listener.
		 */
		public void stopLocate() {
			if (mBinder != null) {
				mBinder.stopLocate(mListener);
				// Clearing the binder makes a second stopLocate a no-op.
				mBinder = null;
			}
		}
	}
}
