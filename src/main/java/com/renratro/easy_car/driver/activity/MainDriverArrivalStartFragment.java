/*
 * Shows an order the driver is heading to and lets the driver call the contact, collapse the
 * detail panel and start driving. While the fragment is resumed, a handler reruns a distance count
 * every ten seconds, from the last known location to the order's start. Each counted distance
 * comes back as a message and is written into two text views. Start driving posts straight to the
 * start-driving URL for 4S or normal-maintenance orders; otherwise it first fetches the order
 * detail and posts only if the refreshed order reports 4S confirmation, else it shows a prompt.
 * Responses are matched by URL in onResponse and passed to MainActivity.
 */
package com.renratro.easy_car.driver.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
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
import com.renratro.easy_car.common.tools.MapTools;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.DriverInfo;
import com.renratro.easy_car.driver.model.Order;
import com.renratro.easy_car.driver.model.Order.OrderType;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setShowingOrder and every text helper write through mContainerView, so they can only run after
 * onCreateView.
 */
public class MainDriverArrivalStartFragment extends Fragment implements RequestListener {
	private View mContainerView;
	@InjectView(R.id.content_view) View mContentView;
	@InjectView(R.id.content) View mContent;
	@InjectView(R.id.content2) View mContent2;
	
	/**
	 * Set by setShowingOrder and replaced by the fetched order after a successful detail query.
	 * The periodic count skips a null order, but the click handlers dereference it, so it must be
	 * set before any button is pressed.
	 */
	private Order mShowingOrder;
	/**
	 * True while the full panel is shown. It flips at the start of each toggle, not when the slide
	 * ends.
	 */
	private boolean mContentShowing = true;
	/**
	 * Delay between distance recounts in milliseconds: 10 * 1000 = 10 seconds.
	 */
	private static final int UPDATE_DISNTACE_TIME = 10 * 1000;
	/**
	 * The handler holds the fragment only weakly, so a pending delayed message does not keep the
	 * fragment reachable.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private static final int ID_START_COUNT_DISTANCE = 1;
	private static final int ID_DISTANCE_TO_START = 2;
	
	/**
	 * Handles two messages: ID_START_COUNT_DISTANCE starts a count and reschedules itself, and
	 * ID_DISTANCE_TO_START writes a finished count into the views.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<MainDriverArrivalStartFragment> refs;
		
		public MyHandler(MainDriverArrivalStartFragment fragment) {
			refs = new WeakReference<MainDriverArrivalStartFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MainDriverArrivalStartFragment fragment = refs.get();
			// A message that arrives after the fragment is collected or detached is ignored. A
			// dropped ID_START_COUNT_DISTANCE is not rescheduled, so the loop ends there.
			if (fragment != null && fragment.getActivity() != null) {
				switch (msg.what) {
				case ID_START_COUNT_DISTANCE:
					// The count's result comes back later, through the listener set in
					// actuallyStartCountDistance, as an ID_DISTANCE_TO_START message.
					fragment.getPositionToStart(fragment.mShowingOrder);
					// send message again!
					sendEmptyMessageDelayed(ID_START_COUNT_DISTANCE, UPDATE_DISNTACE_TIME);
					break;
					
				case ID_DISTANCE_TO_START:
					// arg1 holds the counted distance and is divided by 1000.0f before formatting,
					// so 2350 becomes 2.35.
					int distance = msg.arg1;
					fragment.setTextViewText(R.id.the_distance_start,
							R.string.order_title_distance_format, distance / 1000.0f);
					fragment.setTextViewText(R.id.the_distance_start2,
							R.string.order_title_distance_format, distance / 1000.0f);
					break;
				}
			}
		}
	}
	

	@Override
	public void onResume() {
		// Starts the loop at once; each later tick is scheduled by the handler itself.
		mHandler.sendEmptyMessage(ID_START_COUNT_DISTANCE);

		super.onResume();
	}
	
	/**
	 * Removing only the recount id stops the loop. A distance result already queued can still
	 * arrive and is applied if the fragment is still attached.
	 */
	@Override
	public void onPause() {
		// remove message 
		mHandler.removeMessages(ID_START_COUNT_DISTANCE);
		
		super.onPause();
	}
	
	/**
	 * Fills the format resource with args through String.format, then passes the text to the
	 * String overload.
	 */
	public void setTextViewText(int textViewId, int formatId, Object... args) {
		String showing = String.format(getResources().getString(formatId), args);
		setTextViewText(textViewId, showing);
	}
	
	/**
	 * Throws if the id is not found in mContainerView or the view is not a TextView.
	 */
	public void setTextViewText(int textViewId, String text) {
		((TextView)mContainerView.findViewById(textViewId)).setText(text);
	}
	
	/**
	 * The order's start position string is parsed as the target and the application's last known
	 * location is the source. Without a location no count starts until the next tick.
	 */
	private void getPositionToStart(Order order) {
		if (order != null) {
			LatLng endPosition = MapTools.String2LatLng(order.getStartPosition());
			BDLocation bdLocation = ((AppApplication)getActivity().getApplication()).getLastBDLocation();
			if (bdLocation != null) {
				LatLng startPosition = MapTools.bdLocation2Position(bdLocation);
				actuallyStartCountDistance(startPosition, endPosition);
			}
		}
	}
	
	private void actuallyStartCountDistance(LatLng start,LatLng end) {
		// Each call creates its own counter and listener. The listener posts the distance to
		// mHandler rather than touching views directly.
		MapDistanceCounter distanceCounter = new MapDistanceCounter();
		distanceCounter.setListener(new MapDistanceCounter.OnDistanceCountedListener() {
			@Override
			public void onDistanceCounted(int distance) {
				Message message = mHandler.obtainMessage(ID_DISTANCE_TO_START);
				message.arg1 = distance;
				message.sendToTarget();
			}
		});
		distanceCounter.startCount(start, end);
	}
	
	public void setShowingOrder(Order order) {
		mShowingOrder = order;
		setTextViewText(R.id.text_guessed_distance, R.string.distance_format_number,
				order.getDistance2end() / 1000);
		setTextViewText(R.id.text_guessed_price, R.string.price_format, order.getGuessPrice());
		
		String from = null;
		String to = null;
		// The send type decides the direction: for 4S the car goes from the receive address to the
		// service address, otherwise the other way. For 4S or normal maintenance the confirmation
		// hint is hidden; for other send-to-home orders it is shown. For any other type both
		// addresses stay null.
		if (order.getSendType() == OrderType.TYPE_SEND_TO_4S
				|| order.getMaintainType() == OrderType.TYPE_NORMAL) {
			// mShowingOrder was just set to order, so these reads use the same object.
			from = order.getSendType() == OrderType.TYPE_SEND_TO_4S ? mShowingOrder.getReceiveCarAddress() : mShowingOrder.getServiceAddress();
			to = order.getSendType() == OrderType.TYPE_SEND_TO_4S ? mShowingOrder.getServiceAddress() : mShowingOrder.getReceiveCarAddress();
			mContainerView.findViewById(R.id.need_confime).setVisibility(View.GONE);
		} else if (order.getSendType() == OrderType.TYPE_SEND_TO_HOME) {
			from = mShowingOrder.getServiceAddress();
			to = mShowingOrder.getReceiveCarAddress();
			mContainerView.findViewById(R.id.need_confime).setVisibility(View.VISIBLE);
		}
		// When neither branch matched, both addresses are null and the views show empty text.
		setTextViewText(R.id.text_from_address, from);
		setTextViewText(R.id.text_to_address, to);
		setTextViewText(R.id.text_car_plate_number, order.getCarPlateNumber());
		
		// The same name-and-number string fills both labels.
		setTextViewText(R.id.text_name_and_phone_number, getNameAndNumber());
		setTextViewText(R.id.text_name_and_phone_number2, getNameAndNumber());
	}
	
	/**
	 * Uses the user's name and contact number for 4S orders and the advisor's name and mobile for
	 * send-to-home orders; for any other type both are null. The name is prefixed only when it is
	 * non-empty and not the literal text "null": name N with number 555 gives "N 555", and an
	 * empty name gives just "555".
	 */
	private String getNameAndNumber() {
		String name = null;
		String number = null;
		if (mShowingOrder.getSendType() == OrderType.TYPE_SEND_TO_4S) {
			name = mShowingOrder.getUserName();
			number = mShowingOrder.getContactNumber();
		} else if (mShowingOrder.getSendType() == OrderType.TYPE_SEND_TO_HOME) {
			name = mShowingOrder.getAdvisorName();
			number = mShowingOrder.getAdvisorMobile();
		}
		if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
			number = name + " " + number;
		}
		return number;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the caller attaches the returned view.
		View ret = inflater.inflate(R.layout.main_driver_arrival_start_layout, container, false);
		// Button clicks are wired here; mContainerView is assigned next, and the text helpers need
		// it.
		ButterKnife.inject(this, ret);
		
		mContainerView = ret;
		return ret;
	}
	
	@OnClick(R.id.btn_show_hide)
	void onShowHideClick() {
		// The part of the panel that stays visible when collapsed.
		float dimenHeigt = getResources().getDimension(R.dimen.main_driver_arrival_closed_height);
		
		if (mContentShowing) {
			// Slides the panel down by the content's measured height minus the collapsed height.
			// For example, 600 px of content with a 120 px closed height moves it 480 px.
			Animator animator = ObjectAnimator.ofFloat(mContentView,
					View.TRANSLATION_Y, 0, mContent.getMeasuredHeight() - dimenHeigt);
			animator.start();
			animator.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {	
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {	
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// Not when the panel was opened again before the slide finished.
					if (!mContentShowing) {
						// mContent goes INVISIBLE rather than GONE, so it keeps its layout space
						// and measured height for the opening slide.
						mContent2.setVisibility(View.VISIBLE);
						mContent.setVisibility(View.INVISIBLE);
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			((TextView)mContainerView.findViewById(R.id.btn_show_hide)).setText(R.string.open);
			
			// Set right away, so a second tap during the slide takes the opening branch.
			mContentShowing = false;
		} else {
			Animator animator = ObjectAnimator.ofFloat(mContentView,
					View.TRANSLATION_Y, mContent.getMeasuredHeight() - dimenHeigt, 0);
			// The full content is made visible and the compact view hidden before the upward slide
			// starts, so the content shows while it moves.
			mContent.setVisibility(View.VISIBLE);
			mContent2.setVisibility(View.GONE);
			animator.start();
			((TextView)mContainerView.findViewById(R.id.btn_show_hide)).setText(R.string.close);
			
			mContentShowing = true;
		}
	}
	
	@OnClick(R.id.btn_call_from2)
	void onCallClick2() {
		callInternal();
	}
	
	@OnClick(R.id.btn_call_from)
	void onCallClick() {
		callInternal();
	}
	
	/**
	 * Uses the same choice as getNameAndNumber: the contact number for 4S and the advisor mobile
	 * for send-to-home. An empty or null number, including any other send type, opens nothing.
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
	 */
	private void callInternal() {
		String phoneNumber = null;
		if (mShowingOrder.getSendType() == OrderType.TYPE_SEND_TO_4S) {
			phoneNumber = mShowingOrder.getContactNumber();
		} else if (mShowingOrder.getSendType() == OrderType.TYPE_SEND_TO_HOME) {
			phoneNumber = mShowingOrder.getAdvisorMobile();
		}
		
		if (!TextUtils.isEmpty(phoneNumber)) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"+phoneNumber));
			startActivity(intent);
		}
	}
	
	/**
	 * Posts a detail query for the order number; the answer is handled in onResponse under
	 * GET_ORDER_DETAIL.
	 */
	private void updateOrderDetail() {
		String number = mShowingOrder.getNumber();
		try {
			JSONObject data = JsonBuilder.createQueryOrderDetailData(number);
			InternetRequest.getInstance().
				startRequest(Request.Method.POST, URLRequest.GET_ORDER_DETAIL,
						data, this, (MainActivity)getActivity());
		} catch (JSONException e) {
			MyLog.e(this, "parse json error when create query order detail data");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("order", mShowingOrder);
	}
	
	@OnClick(R.id.btn_arrive_start)
	void onStartDrivingClick() {
		// orders that need 4S confirmation query the order detail first
		if (mShowingOrder.getSendType() == OrderType.TYPE_SEND_TO_4S
				|| mShowingOrder.getMaintainType() == OrderType.TYPE_NORMAL) {
			// This matches the condition that hides the confirmation hint in setShowingOrder:
			// these orders skip the detail check and post start-driving directly.
			updateOrder();
		} else {
			updateOrderDetail();
		}
	}
	
	/**
	 * Posts the order number and driver id to the start-driving URL. Without driver info it only
	 * logs, and nothing is sent.
	 */
	private void updateOrder() {
		DriverInfo driverInfo = ((AppApplication)getActivity().getApplication())
		.getDriverInfo();
		if (driverInfo == null) {
			MyLog.e(this, "receive order with null driver");
			return;
		}
		
		try {
			JSONObject receiveData = JsonBuilder.createUpdateOrderData(mShowingOrder.getNumber(),
					driverInfo.getId());
			InternetRequest.getInstance().startRequest(
					Request.Method.POST, URLRequest.DRIVER_START_DRIVING_URL,
					receiveData, this, (MainActivity)getActivity());
		} catch (JSONException e) {
			e.printStackTrace();
			MyLog.e(this, "fatal exception when parse receive order data");
		}
	}
	
	private void showPromptMessageDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.prompt)
				.setMessage(R.string.pls_confirm_4s_finish)
				.setPositiveButton(R.string.ok, null)
				.create().show();
	}
	
	/**
	 * Runs after a successful detail query has replaced mShowingOrder, so the confirmation check
	 * reads the refreshed order.
	 */
	private void handleOrderDetailResult() {
		if (mShowingOrder.order4sConfirmed()) {
			updateOrder();
		} else {
			// show prompt dialog
			showPromptMessageDialog();
		}
	}
	
	/**
	 * One listener serves both requests, so the URL decides which result this is.
	 */
	@Override
	public void onResponse(String url, RequestResponse response) {
		// On success MainActivity moves the order to the driving state. The response is shown
		// whether or not it succeeded.
		if (URLRequest.DRIVER_START_DRIVING_URL.equals(url)) {
			if (response.getType() == ResultType.TYPE_SUCCESS) {
				((MainActivity)getActivity()).updateShowingOrderState(Order.ORDER_IS_DRIVERING);
			}
			((MainActivity)getActivity()).showWithResponse(response);
		} else if (URLRequest.GET_ORDER_DETAIL.equals(url)) {
			// A successful detail with a null result is ignored without any message. Failures are
			// shown.
			if (response.getType() == ResultType.TYPE_SUCCESS) {
				Order order = (Order)response.getResult();
				if (order != null) {
					mShowingOrder = order;
					handleOrderDetailResult();
				}
			} else {
				((MainActivity)getActivity()).showWithResponse(response);
			}
		}
	}

}
