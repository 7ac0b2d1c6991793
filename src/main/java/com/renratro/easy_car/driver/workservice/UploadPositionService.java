/*
 * Sends the driver's last known location to the server at intervals and acts on what the server
 * sends back. An alarm fires the upload intent, and onStartCommand routes it to uploadPosition.
 * uploadPosition reads the location and driver id held by the application object, builds a JSON
 * body and posts it with this service as the listener. When the reply carries an Order, onResponse
 * opens MainActivity with that order and posts a notification with sound that leads back to it.
 * Nothing can bind to the service; it is only started.
 */
package com.renratro.easy_car.driver.workservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.activity.MainActivity;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.DriverInfo;
import com.renratro.easy_car.driver.model.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPositionService extends Service implements
		RequestListener {
	
	public static final String EXTRA_NEW_ORDER = "new_order";

	private static final String UPLOAD_POSITION_ACTION = "com.renratro.easy_car.driver.UPLOAD_POSITION";

	private static final String INIT_ACTION = "com.renratro.easy_car.driver.init";

	/**
	 * Builds the intent that the repeating alarm fires; its action is the only one onStartCommand
	 * acts on.
	 */
	public static Intent createUploadPostionIntent(Context c) {
		Intent uploadIntent = new Intent(c, UploadPositionService.class);
		uploadIntent.setAction(UPLOAD_POSITION_ACTION);
		return uploadIntent;
	}
	
	/**
	 * No branch in onStartCommand matches the init action, so starting the service with it only
	 * creates the service and logs the action.
	 */
	public static Intent createInitIntent(Context c) {
		Intent uploadIntent = new Intent(c, UploadPositionService.class);
		uploadIntent.setAction(INIT_ACTION);
		return uploadIntent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can be handed a null intent, so the action falls back to null, which
		// matches no branch.
		String action = intent == null ? null : intent.getAction();
		MyLog.d(this, "upload position service action=" + action);
		if (UPLOAD_POSITION_ACTION.equals(action)) {
			// 开始周期上传地址
			uploadPosition();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 上传地址
	 */
	private void uploadPosition() {
		BDLocation bdLocation = ((AppApplication) getApplication())
				.getLastBDLocation();
		String loginKey = getLoginAuthKey();

		// The request body needs both the location and the id; if either is missing, this tick is
		// skipped silently and the next alarm tries again.
		if (bdLocation == null || TextUtils.isEmpty(loginKey)) {
			return;
		}
		try {
			JSONObject data = JsonBuilder.createUploadDriverInofData(loginKey,
					bdLocation);
			InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.DRIVER_UPLOAD_POSITION_URL, data,
					this);
		} catch (JSONException e) {
			e.printStackTrace();
			MyLog.e(this, "parse json error! when upload position");
		}
	}

	private String getLoginAuthKey() {
		DriverInfo driverInfo = ((AppApplication) getApplication())
				.getDriverInfo();

		// The driver's id serves as the login key; with no driver info there is no key, and
		// uploadPosition returns early.
		return driverInfo == null ? null : driverInfo.getId();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onResponse(String url, RequestResponse response) {
		final Object data = response.getResult();
		MyLog.d(UploadPositionService.this, "response url" + url
				+ " error:"
				+ (response.getType() == RequestResponse.ResultType.TYPE_ERROR)
				+ " message:" + response.getResponseText() + " data = null" + (data == null));
		// Only a reply whose result is an Order is acted on; errors and other results are just
		// logged.
		if(data instanceof Order){
			// notification 
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(EXTRA_NEW_ORDER, (Order)data);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			
			// Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
			// extras, so tapping the notification opens the most recent order.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationManager nManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentText(getResources().getString(R.string.new_order_receive))
			.setSound(
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
			.setContentIntent(pendingIntent)
			.build();
			// The fixed id -1 makes each new order replace the previous notification instead of
			// adding another.
			nManager.notify(-1, notification);
		}
	}
}
