/*
 * Shows the order a driver is waiting to be paid for, refreshes that order from the server every
 * 30 seconds, and lets the driver call the contact or mark the order paid. The host must call
 * setWorkingOrder after onCreateView, because it writes into the inflated view. setWorkingOrder
 * schedules the first refresh on mHandler. Each MSG_LOAD_DETAIL message runs updateOrderDetail,
 * which sends a request whose answer arrives in onResponse. onResponse schedules the next refresh
 * only when a non-null order comes back, so any other result ends polling. paid() drops any
 * pending refresh and passes the paid state to MainActivity.
 */
package com.renratro.easy_car.driver.activity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.RequestResponse.ResultType;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.Order;
import com.renratro.easy_car.driver.model.Order.OrderType;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MainWaitForPaymentFragment extends Fragment implements RequestListener {
	/**
	 * Delay in milliseconds: 30 * 1000 = 30000, so consecutive refreshes are 30 seconds apart.
	 */
	private static final int WAIT_FOR_PAYMENT_FRESH_TIME = 30 * 1000; // 每30秒更新一次状态

	/**
	 * The only message type mHandler acts on; any other `what` value is ignored.
	 */
	private static final int MSG_LOAD_DETAIL = 1;

	private View mContainer;

	private TextView mStatusText;

	private Order mOrder;

	/**
	 * Reads mOrder, so it is attached to the call button only in setWorkingOrder, once an order is
	 * set.
	 */
	private OnClickListener mCallListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			String number = mOrder.getContactNumber();
			intent.setData(Uri.parse("tel:" + number));
			startActivity(intent);
		}
	};

	/**
	 * Holds the fragment weakly so a queued refresh does not keep it alive; if it has been
	 * collected or detached, the message is dropped and the polling ends.
	 */
	private static class MyHandler extends Handler {
		public WeakReference<MainWaitForPaymentFragment> refs;

		public MyHandler(MainWaitForPaymentFragment fragment) {
			refs = new WeakReference<MainWaitForPaymentFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MainWaitForPaymentFragment fragment = refs.get();
			if (fragment != null && fragment.isAdded()) {
				if (msg.what == MSG_LOAD_DETAIL) {
					fragment.updateOrderDetail();
				}
			}
		}
	}

	/**
	 * Created during field initialisation, so it exists before any lifecycle callback runs.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the caller adds the returned view to the container.
		mContainer = inflater.inflate(R.layout.main_driver_wait_for_payment_layout, container, false);
		mContainer.findViewById(R.id.btn_user_paid).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				paid();
			}
		});

		mStatusText = (TextView) mContainer.findViewById(R.id.view_line_1);

		return mContainer;
	}

	/**
	 * Sends the detail query for the current order; the result comes back through onResponse. The
	 * host activity must be a MainActivity for the cast to succeed. If building the JSON fails, no
	 * request is sent and nothing reschedules, so polling stops.
	 */
	private void updateOrderDetail() {
		String number = mOrder.getNumber();
		try {
			JSONObject data = JsonBuilder.createQueryOrderDetailData(number);
			InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.GET_ORDER_DETAIL, data, this,
					(MainActivity) getActivity());
		} catch (JSONException e) {
			MyLog.e(this, "parse json error when create query order detail data");
			e.printStackTrace();
		}
	}

	/**
	 * Precondition: onCreateView has already run, otherwise mContainer is null. The first refresh
	 * fires 30000 ms after this call.
	 */
	public void setWorkingOrder(Order order) {
		mOrder = order;

		setTextViewText(R.id.text_order_number, R.string.order_number_format, order.getNumber());
		setTextViewText(R.id.order_contact_number, R.string.name_format, order.getContactNumber());
		mContainer.findViewById(R.id.btn_call).setOnClickListener(mCallListener);

		mHandler.sendEmptyMessageDelayed(MSG_LOAD_DETAIL, WAIT_FOR_PAYMENT_FRESH_TIME);
		mContainer.findViewById(R.id.container_paid).setVisibility(View.GONE);

		updateStatusTitle(mOrder);
	}

	/**
	 * Looks up the format resource and fills it with String.format, so the placeholders in the
	 * resource must match the args passed.
	 */
	private void setTextViewText(int viewId, int formatId, Object... args) {
		TextView textView = (TextView) mContainer.findViewById(viewId);
		String strFormat = getResources().getString(formatId);
		String text = String.format(strFormat, args);
		textView.setText(text);
	}

	/**
	 * Ignores every URL except the order-detail query. On success with an order, it schedules the
	 * next refresh and updates the title. On success with no order, it hides container_paid. On
	 * any other result type, it shows container_paid. Neither of the last two branches
	 * reschedules.
	 */
	@Override
	public void onResponse(String url, RequestResponse response) {
		if (URLRequest.GET_ORDER_DETAIL.equals(url)) {
			if (response.getType() == ResultType.TYPE_SUCCESS) {
				Order order = (Order) response.getResult();
				if (order != null) {
					mHandler.sendEmptyMessageDelayed(MSG_LOAD_DETAIL, WAIT_FOR_PAYMENT_FRESH_TIME);
					updateStatusTitle(order);
				} else {
					mContainer.findViewById(R.id.container_paid).setVisibility(View.GONE);
				}
			} else {
				mContainer.findViewById(R.id.container_paid).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The service-receive text is shown only when the order is TYPE_SEND_TO_4S and in
	 * ORDER_DRIVER_DRIVE_END. Every other type and state combination gets the wait-for-payment
	 * text.
	 */
	private void updateStatusTitle(Order order) {
		String text;
		if (order.getSendType() == OrderType.TYPE_SEND_TO_4S
				&& order.getState() == Order.ORDER_DRIVER_DRIVE_END) {
			text = getResources().getString(R.string.wait_for_service_receive_car);
		} else {
			text = getResources().getString(R.string.wait_for_payment_bold);
		}
		mStatusText.setText(text);
	}

	/** 司机点击用户已结算，完成订单 **/
	private void paid() {
		// Removes any queued refresh, so no detail request fires after the order is reported paid.
		mHandler.removeMessages(MSG_LOAD_DETAIL);
		((MainActivity) getActivity()).updateShowingOrderState(Order.ORDER_ALREADY_PAID);
	}
}
