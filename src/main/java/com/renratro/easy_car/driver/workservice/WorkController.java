/*
 * Holds the driver's on-duty state and runs the work that goes with it. startWorking and
 * stopWorking post the driver's id and location to the start or stop URL. Only a successful reply
 * in onResponse flips the state. On that reply, actuallyStartWorking or actuallyStopWorking turns
 * the location service, the 30-second upload alarm for UploadPositionService and a screen-dim wake
 * lock on or off, then tells the registered listeners. One shared instance keeps this state and
 * points at whichever activity last asked for it, and that activity shows the request's messages.
 */
package com.renratro.easy_car.driver.workservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.os.PowerManager;
import android.os.SystemClock;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.renratro.easy_car.common.activity.AllBaseActivity;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.DriverInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkController implements RequestListener {

	/**
	 * Upload period in milliseconds: 30 * 1000 = 30000, that is, 30 seconds between location
	 * uploads.
	 */
	public static final int SCADULE_TIME = 30 * 1000;

	private AlarmManager mAlarmManager;
	private boolean mWorking = false;
	private AllBaseActivity mActivity;
	private PowerManager.WakeLock mWakeLock;
	private static WorkController sInstance;

	private List<WorkingStateChangeListener> mStateChangeListeners = Collections
			.synchronizedList(new ArrayList<WorkingStateChangeListener>());

	private WorkController(AllBaseActivity activity) {
		this.mActivity = activity;
		mAlarmManager = (AlarmManager) mActivity
				.getSystemService(Service.ALARM_SERVICE);
		PowerManager pm = (PowerManager) activity
				.getSystemService(Service.POWER_SERVICE);
		// A screen-dim wake lock keeps the screen on, dimmed, while working; actuallyStartWorking
		// acquires it and actuallyStopWorking releases it.
		mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "EaseCar-Driver");
	}

	/**
	 * Synchronized so that two callers cannot create two instances. Each call swaps in the
	 * caller's activity, so error messages and response dialogs reach the screen now in use.
	 */
	public synchronized static WorkController getInstance(
			AllBaseActivity activity) {
		if (sInstance == null) {
			sInstance = new WorkController(activity);
		}
		sInstance.mActivity = activity;
		return sInstance;
	}

	public void addListener(WorkingStateChangeListener listener) {
		this.mStateChangeListeners.add(listener);
	}

	public void removeListener(WorkingStateChangeListener listener) {
		this.mStateChangeListeners.remove(listener);
	}

	public boolean isWorking() {
		return mWorking;
	}
	
	/**
	 * Switching from off to on runs the full start sequence, which also notifies listeners.
	 * Switching to off only clears the flag, without calling actuallyStopWorking or notifying
	 * anyone.
	 */
	public void setWorKingState(boolean working) {
		if (mWorking != working && working) {
			actuallyStartWorking();
		}
		mWorking = working;
	}

	/**
	 * Listeners hear only about a real change, so setting the same state twice sends nothing.
	 */
	private void setWorkingInternalState(boolean working) {
		if (mWorking != working) {
			mWorking = working;
			notifyListener();
		}
	}
	
	private void notifyListener() {
		for (WorkingStateChangeListener l : mStateChangeListeners) {
			l.onWorkingStateChange(mWorking);
		}
	}

	private JSONObject createInternal() throws JSONException {
		BDLocation bdLocation = ((AppApplication) mActivity.getApplication())
				.getLastBDLocation();
		String id = getLoginAuthKey();
		return JsonBuilder.createUploadDriverInofData(id,
				bdLocation);
	}

	private String getLoginAuthKey() {
		DriverInfo driverInfo = ((AppApplication) mActivity.getApplication())
				.getDriverInfo();

		return driverInfo == null ? null : driverInfo.getId();
	}

	/**
	 * With no location fix the user sees the position_null message and nothing is sent. Otherwise
	 * the same id-and-location body goes to the start or stop URL, and the activity is passed
	 * along with the request.
	 */
	private void requstWorking(boolean working) {
		MyLog.d(this, "request working state:" + working);
		try {
			JSONObject data = createInternal();
			BDLocation bdLocation = ((AppApplication) mActivity
					.getApplication()).getLastBDLocation();
			if (bdLocation == null) {
				// 无效的定位
				mActivity.showErrorMessage(mActivity
						.getString(R.string.position_null));
				return;
			}
			String url;
			if (working) {
				url = URLRequest.DRIVER_START_WORK_URL;
			} else {
				url = URLRequest.DRIVER_STOP_WORK_URL;
			}
			InternetRequest.getInstance().startRequest(Request.Method.POST, url, data, this,
					mActivity);
		} catch (JSONException e) {
			e.printStackTrace();
			MyLog.e(this, "parse data error, while start working");
		}
	}

	/**
	 * This only sends the request; mWorking stays false until a successful reply reaches
	 * onResponse.
	 */
	public void startWorking() {
		if (!mWorking) {
			requstWorking(true);
		}
	}

	public void stopWorking() {
		if(mWorking){
			requstWorking(false);
		}
	}

	private void actuallyStartWorking() {
		MyLog.d(this, "actuallyStartWorking() .... ");
		((AppApplication) mActivity.getApplication()).startLocationService();
		// 启动上传定位服务
		PendingIntent penditingUploadIntent = PendingIntent.getService(
				mActivity, 0,
				UploadPositionService.createUploadPostionIntent(mActivity),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// ELAPSED_REALTIME counts from boot and does not wake a sleeping device. The first upload
		// fires 30000 ms from now, then again every 30000 ms.
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + SCADULE_TIME, SCADULE_TIME,
				penditingUploadIntent);
		setWorkingInternalState(true);
		mWakeLock.acquire();
	}

	private void actuallyStopWorking() {
		MyLog.d(this, "actuallyStoptWorking() .... ");
		((AppApplication) mActivity.getApplication()).stopLocationService();
		// The same component, action and request code 0 give back the pending intent registered at
		// start, which cancel needs in order to match and remove the alarm.
		PendingIntent penditingUploadIntent = PendingIntent.getService(
				mActivity, 0,
				UploadPositionService.createUploadPostionIntent(mActivity),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.cancel(penditingUploadIntent);
		setWorkingInternalState(false);
		mWakeLock.release();
	}

	@Override
	public void onResponse(String url, RequestResponse response) {
		// Every reply, success or error, is first shown on the current activity.
		mActivity.showWithResponse(response);
		// Both requests share this listener, so the url tells them apart. Only a successful
		// response changes the working state, and a second reply to a repeated tap changes nothing.
		if (URLRequest.DRIVER_START_WORK_URL.equals(url)) {
			// start working
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS && !mWorking) {
				actuallyStartWorking();
			}
		} else if (URLRequest.DRIVER_STOP_WORK_URL.equals(url)) {
			// stop working
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS && mWorking) {
				actuallyStopWorking();
			}
		}
	}

	public interface WorkingStateChangeListener {
		public void onWorkingStateChange(boolean newWorkingState);
	}
}
