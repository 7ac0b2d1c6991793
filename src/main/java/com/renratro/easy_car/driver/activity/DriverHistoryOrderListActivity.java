/*
 * Lists the logged-in driver's past orders by merging two server queries, one for receive-car
 * history and one for send-car history. Each onResume clears the adapter and sends both requests
 * with the same driver-id payload. Each successful reply is appended and the whole list is
 * re-sorted by Order.OrderTimeComparator, so the final order does not depend on which reply
 * arrives first. Failed replies go to showWithResponse, and without a logged-in driver the
 * activity finishes.
 */
package com.renratro.easy_car.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.DriverInfo;
import com.renratro.easy_car.driver.model.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverHistoryOrderListActivity extends ActivityWithBackActionBar implements RequestListener {

	@InjectView(R.id.list_history_order)
	ListView mHistoryOrderList;
	
	private HistoryOrderListAdapter mListAdapter;
	
	private DriverInfo mLoginDriver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_history_order_list_activity);
		
		// Must follow setContentView, because the list is looked up in the inflated layout; before
		// this call mHistoryOrderList is null.
		ButterKnife.inject(this);
		
		mListAdapter = new HistoryOrderListAdapter();
		mHistoryOrderList.setAdapter(mListAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first stops orders from an earlier resume from being listed twice when both
		// queries refill the list.
		mListAdapter.clearOrders();
		mLoginDriver = ((AppApplication)getApplication()).getDriverInfo();
		if(mLoginDriver == null) {
			finish();
		} else {
			try {
				// One payload is reused for both history endpoints, since each takes only the
				// driver id.
				JSONObject jsonObject = JsonBuilder.createQueryWorkingOrderData(mLoginDriver.getId());
				InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.DRIVER_GET_HISTORY_RECEIVE_CAR_ORDER, jsonObject, this, this);
				InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.DRIVER_GET_HISTORY_SEND_CAR_ORDER, jsonObject, this, this);
			} catch (JSONException e) {
				e.printStackTrace();
				MyLog.e(this, "parse jason error when create query working order data");
			}
		}
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.order);
	}
	
	@Override
	public void onResponse(String url, RequestResponse response) {
		
		// Replies for any other URL are ignored.
		if(URLRequest.DRIVER_GET_HISTORY_RECEIVE_CAR_ORDER.equals(url)
				|| URLRequest.DRIVER_GET_HISTORY_SEND_CAR_ORDER.equals(url)) {
			if(response.getType() != RequestResponse.ResultType.TYPE_SUCCESS) {
				showWithResponse(response);
			} else {
				@SuppressWarnings("unchecked")
				List<Order> result = (List<Order>) response.getResult();
				mListAdapter.addOrdes(result);
			}
		}
		
	}
	
	private class HistoryOrderListAdapter extends BaseAdapter {

		private List<Order> mData = new ArrayList<Order>();	
		
		public void addOrdes(List<Order> orders) {
			// A null or empty reply leaves the list as it is, with no sort and no refresh.
			if(orders != null && orders.size() > 0) {
				mData.addAll(orders);
				// The whole list is re-sorted after each append. For example, if send-car orders
				// arrive after receive-car ones, they are interleaved by time rather than shown
				// after them.
				Collections.sort(mData, new Order.OrderTimeComparator());
				notifyDataSetChanged();
			}
		}
		
		public void clearOrders() {
			mData.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and all four text views are rewritten below, so a reused row
			// never keeps an old order's values.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_driver_history_order, parent, false);
			}
			
			Order order = mData.get(position);
			
			setTextViewText(convertView, R.id.text_order_time, order.getOrderStarTime());
			setTextViewTextWithFormat(convertView, R.id.text_order_price, R.string.order_price, order.getGuessPrice());
			
			String start;
			String end;
			
			// For TYPE_SEND_TO_4S, the trip runs from the receive-car address to the service
			// address. For any other type, the two are swapped.
			if(order.getSendType() == Order.OrderType.TYPE_SEND_TO_4S) {
				start = order.getReceiveCarAddress();
				end = order.getServiceAddress();
			} else {
				start = order.getServiceAddress();
				end = order.getReceiveCarAddress();
			}
			setTextViewText(convertView, R.id.text_start_position, start);
			setTextViewText(convertView, R.id.text_end_position, end);
			
			return convertView;
		}
		
		private void setTextViewText(View parent, int id, String text) {
			((TextView)parent.findViewById(id)).setText(text);
		}
		
		/**
		 * The varargs array becomes the format arguments. The price call above passes one value
		 * for one placeholder.
		 */
		private void setTextViewTextWithFormat(View parent, int id, int formatId, Object ... text) {
			String format = getResources().getString(formatId);
			String formated = String.format(format, text);
			setTextViewText(parent, id, formated);
		}
	}
}
