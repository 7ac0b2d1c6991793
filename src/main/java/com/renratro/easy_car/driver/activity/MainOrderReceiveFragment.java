/*
 * Shows a new order offered to the driver and sends the driver's acceptance. setShowingOrder fills
 * in the addresses, price, pickup window and confirmation hint, then starts one distance count
 * from the last known location to the order's start. The count's result returns through a weakly
 * held handler and updates the title. Tapping receive posts the order number and driver id. The
 * response sets the order state in MainActivity, clears all notifications and is shown.
 */
package com.renratro.easy_car.driver.activity;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.RequestResponse.ResultType;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.MapDistanceCounter;
import com.renratro.easy_car.common.tools.MapDistanceCounter.OnDistanceCountedListener;
import com.renratro.easy_car.common.tools.MapTools;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.DriverInfo;
import com.renratro.easy_car.driver.model.Order;
import com.renratro.easy_car.driver.model.Order.OrderType;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainOrderReceiveFragment extends Fragment implements RequestListener {
	private View mContainerView;
	
	/**
	 * Null until setShowingOrder runs; the receive button dereferences it.
	 */
	private Order mShowingOrder;
	
	private static final int ID_DISTANCE_TO_START = 1;
	private MyHandler mHandler = new MyHandler(this);
	
	/**
	 * Only ID_DISTANCE_TO_START is handled. Distance is counted once per setShowingOrder, with no
	 * repeating timer.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<MainOrderReceiveFragment> reference = null;
		
		public MyHandler(MainOrderReceiveFragment fragment) {
			reference = new WeakReference<MainOrderReceiveFragment>(fragment);
		}
		
		/**
		 * The result is dropped once the fragment has been detached or garbage-collected.
		 */
		public void handleMessage(Message msg) {
			if (msg.what == ID_DISTANCE_TO_START) {
				int distance = msg.arg1;
				MainOrderReceiveFragment fragment = reference.get();
				if (fragment != null && fragment.isAdded()) {
					fragment.setToStartPosition(distance);
				}
			}
		}
	}
	
	/**
	 * If called before onCreateView, the order is kept but the views stay unfilled: configView
	 * returns early and onCreateView does not call it.
	 */
	public void setShowingOrder(Order order) {
		mShowingOrder = order;
		configView(mShowingOrder);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void configView(Order order) {
		if (mContainerView != null) {
			if (order != null) {
				String from = null;
				String to = null;
				// 4S orders go from the receive address to the service address. Every other type,
				// including unknown ones, goes the other way.
				if (order.getSendType() == OrderType.TYPE_SEND_TO_4S) {
					from = order.getReceiveCarAddress();
				} else {
					from = order.getServiceAddress();
				}
				if (order.getSendType() == OrderType.TYPE_SEND_TO_4S) {
					to = order.getServiceAddress();
				} else {
					to = order.getReceiveCarAddress();
				}
				setTextViewText(R.id.text_from, from);
				setTextViewText(R.id.text_send_car_to, to);
				// Distance is divided by 1000.0 as a double, so 2350 becomes 2.35.
				setTextViewText(R.id.text_distance_price, R.string.ditance_price_format,
						order.getDistance2end() / 1000.0, order.getGuessPrice());
				setTextViewText(R.id.text_receive_car_time, R.string.receive_car_time,
						getReceiveCar(order.getReceiveCarTime()));
				// order title!
				setToStartPosition(0);
				// The title first shows 0 as 0.0, and the count replaces it when its message
				// arrives. Without a last known location the 0 stays.
				getPositionToStart(order);
				// For a type that is neither case, the hint keeps its previous visibility.
				if (order.getSendType() == OrderType.TYPE_SEND_TO_4S
						|| order.getMaintainType() == OrderType.TYPE_NORMAL) {
					mContainerView.findViewById(R.id.text_need_confime).setVisibility(View.GONE);
				} else if (order.getSendType() == OrderType.TYPE_SEND_TO_HOME){
					mContainerView.findViewById(R.id.text_need_confime).setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Parses the time and appends the time 30 minutes later, so 09:45 gives a window ending at
	 * 10:15, and a time near midnight rolls the date. Unparseable or null input is returned
	 * unchanged, because every exception is caught.
	 */
	private String getReceiveCar(String timeStr) {
		// A fixed locale makes parsing and formatting independent of the device locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		try {
			Date time = format.parse(timeStr);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(time);
			calendar.add(Calendar.MINUTE, 30);
			String time2 = format.format(calendar.getTime());
			timeStr = timeStr + "~" + time2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeStr;
	}
	
	private void getPositionToStart(Order order) {
		if (order != null) {
			// The order's start position is the target and the application's last known location
			// is the source. Without a location no count starts.
			LatLng endPosition = MapTools.String2LatLng(order.getStartPosition());
			BDLocation bdLocation = ((AppApplication)getActivity().getApplication()).getLastBDLocation();
			if (bdLocation != null) {
				LatLng startPosition = MapTools.bdLocation2Position(bdLocation);
				actuallyStartCountDistance(startPosition, endPosition);
			}
		}
	}
	
	private void actuallyStartCountDistance(LatLng start,LatLng end) {
		// The listener posts the distance to mHandler, which updates the title only while the
		// fragment is added.
		MapDistanceCounter distanceCounter = new MapDistanceCounter();
		distanceCounter.setListener(new OnDistanceCountedListener() {
			@Override
			public void onDistanceCounted(int distance) {
				Message message = mHandler.obtainMessage(ID_DISTANCE_TO_START);
				message.arg1 = distance;
				message.sendToTarget();
			}
		});
		distanceCounter.startCount(start, end);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_new_order_receive_layout, container, false);
		mContainerView = view;
		// mContainerView is set before injection, and the text helpers depend on it.
		ButterKnife.inject(this, mContainerView);
		return view;
	}
	
	public void setTextViewText(int textViewId, int formatId, Object... args) {
		String showing = String.format(getResources().getString(formatId), args);
		setTextViewText(textViewId, showing);
	}
	
	public void setTextViewText(int textViewId, String text) {
		((TextView)mContainerView.findViewById(textViewId)).setText(text);
	}
	
	/**
	 * Without driver info it only logs, and no request is sent.
	 */
	@OnClick(R.id.btn_receive_order)
	void onReceiveOrderClick() {
		// receive order here!
		DriverInfo driverInfo = ((AppApplication)getActivity()
				.getApplication()).getDriverInfo();
		if (driverInfo == null) {
			MyLog.e(this, "receive order with null driver");
			return;
		}
		
		try {
			JSONObject receiveData = JsonBuilder.createUpdateOrderData(
					mShowingOrder.getNumber(), driverInfo.getId());
			InternetRequest.getInstance().startRequest(
					Request.Method.POST, URLRequest.DRIVER_RECEIVE_ORDER_URL,
					receiveData, this, (MainActivity)getActivity());
		} catch (JSONException e) {
			e.printStackTrace();
			MyLog.e(this, "fatal exception when parse receive order data");
		}
	}
	
	private void clearAllNotification() {
		NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}
	
	/**
	 * Every response, whatever its URL, is passed on to MainActivity to show.
	 */
	@Override
	public void onResponse(String url, RequestResponse response) {
		// Success marks the order driver-confirmed; any other result marks it ORDER_ALREADY_PAID.
		// Notifications are cleared in both cases.
		if (URLRequest.DRIVER_RECEIVE_ORDER_URL.equals(url)) {
			if (response.getType() == ResultType.TYPE_SUCCESS) {
				((MainActivity)getActivity()).updateShowingOrderState(Order.ORDER_DRIVER_CONFIRMED);
			} else {
				// here we should set this order to be invalid order
				((MainActivity)getActivity()).updateShowingOrderState(Order.ORDER_ALREADY_PAID);
			}
			
			clearAllNotification();
		}
		((MainActivity)getActivity()).showWithResponse(response);
	}
	
	/**
	 * The distance is divided by 1000.0f before formatting, so 0 shows as 0.0.
	 */
	private void setToStartPosition(int distance) {
		setTextViewText(R.id.text_order_title, R.string.order_title_distance_format,
				distance / 1000.0f);
	}
}
