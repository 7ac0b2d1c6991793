/*
 * Splash screen that waits for a first location fix before opening MainActivity. onCreate binds
 * the location service, arms a timeout and, when no user is logged in, tries a login with the
 * stored name and password. The first location fix cancels the timeout, stores the location in the
 * application and opens MainActivity; if the timeout fires first, a toast is shown and
 * MainActivity opens without a location. The login reply is handled apart from navigation: a
 * successful one stores the DriverInfo in the application. onDestroy cancels the timeout, stops
 * locating and unbinds the service.
 */
package com.renratro.easy_car.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.renratro.easy_car.common.activity.AllBaseActivity;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.service.CurrentPositionService;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.datasave.PreferenceSave;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.DriverInfo;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomActivity extends AllBaseActivity implements RequestListener {
	private CurrentPositionService.LocationServiceConnection mServiceConnection;

	private BDLocationListener mBDLocationListener;

	/**
	 * Delay in milliseconds for the launch timeout, so MainActivity opens after at most 5 seconds
	 * without a fix.
	 */
	private final int TIME_OUT_TO_LAUNCH = 5000;

	private Handler mHandler = new MyHandler(this);

	private static final int MSG_LAUNCH_TIME_OUT = 1;// no location received in time

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		bindServiceAndStartLocate();
		// Armed before the login starts, so a slow login never delays the launch.
		mHandler.sendEmptyMessageDelayed(MSG_LAUNCH_TIME_OUT, TIME_OUT_TO_LAUNCH);
		autoLogin();
	}

	// 未登录时用存储的用户名和密码自动登录
	private void autoLogin() {
		// Index 0 holds the name and index 1 the password; a null array or either value empty
		// skips the login.
		if (!((AppApplication) getApplication()).haveLoginUser()) {
			String[] nameAndPassword = PreferenceSave.getInstance().getUserNameAndPassword(this);
			if (nameAndPassword == null || TextUtils.isEmpty(nameAndPassword[1]) || TextUtils.isEmpty(nameAndPassword[0]))
				return;
			String password = nameAndPassword[1];
			String name = nameAndPassword[0];
			try {
				JSONObject data = JsonBuilder.createDriverLoginData(name, password);
				// The reply comes back through onResponse, since this activity is passed as the
				// listener.
				InternetRequest.getInstance()
						.startRequest(Request.Method.POST, URLRequest.DRIVER_LOGIN_URL, data, this);
			} catch (JSONException e) {
				// The failure is only logged; no request is sent and the launch is unaffected.
				MyLog.e(this, "meet error when parse json");
			}
		}
	}

	private void bindServiceAndStartLocate() {
		MyLog.d(this, "bindServiceAndStartLocate here");
		mBDLocationListener = new MyBDLocationListener();
		// The connection is handed the listener, so fixes from the bound service reach
		// MyBDLocationListener.
		mServiceConnection = new CurrentPositionService.LocationServiceConnection(mBDLocationListener);
		Intent intent = CurrentPositionService.startServiceIntent(this);
		// BIND_AUTO_CREATE creates the service if it is not running yet.
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Locating is stopped before unbinding from the service, and a pending timeout no longer
		// opens MainActivity once the user has left.
		mHandler.removeMessages(MSG_LAUNCH_TIME_OUT);
		mServiceConnection.stopLocate();
		unbindService(mServiceConnection);
		super.onDestroy();
	}

	private class MyBDLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Cancelling the timeout keeps the handler from opening MainActivity a second time.
			mHandler.removeMessages(MSG_LAUNCH_TIME_OUT);
			((AppApplication) getApplication()).setLastBDLocation(location);
			startMainActivity();
		}
	}

	/**
	 * Holds the activity weakly so the delayed timeout message does not keep it alive; if it has
	 * been collected, the message is ignored.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<WelcomActivity> mActivity;

		public MyHandler(WelcomActivity activity) {
			mActivity = new WeakReference<WelcomActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WelcomActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case MSG_LAUNCH_TIME_OUT:
					// No fix arrived in time: the user is told, and MainActivity opens without a
					// location.
					Toast.makeText(activity, R.string.get_location_fail, Toast.LENGTH_SHORT).show();
					activity.startMainActivity();
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onResponse(String url, RequestResponse requestResponse) {
		// The URL is checked because this listener can receive replies for other requests; only a
		// success is cast to DriverInfo.
		if (URLRequest.DRIVER_LOGIN_URL.equals(url)
				&& requestResponse.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
			DriverInfo info = (DriverInfo) requestResponse.getResult();
			((AppApplication) getApplication()).setDriverInfo(info);
		}
	}

	/**
	 * Finishing removes the splash screen from the back stack, so Back in MainActivity does not
	 * return here.
	 */
	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
