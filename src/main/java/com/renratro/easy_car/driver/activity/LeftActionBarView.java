/*
 * Fills MainActivity's side drawer: a header with the driver's name, phone number and head image,
 * and a ListView of actions built from TITLE_RES and ICON_RES. Separator rows sit at positions
 * first_line, second_line and third_line. getTitleRes and getIconRes map a list position back to
 * an array index by subtracting the number of separators before it. onItemClick uses the same
 * title mapping to open an activity, dial customer service or confirm logout. After any tap on an
 * action row, the drawer is closed through MainActivity.requestCloseLeftView.
 */
package com.renratro.easy_car.driver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.location.BDLocation;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.qrcode.view.ActionListAdapter;
import com.renratro.easy_car.common.tools.MapTools;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.model.DriverInfo;

public class LeftActionBarView implements AdapterView.OnItemClickListener {
	
	private static final int[] TITLE_RES = { R.string.order, R.string.price,
			R.string.contact_service, R.string.about_us,
			R.string.change_password, R.string.login_out };
	private static final int[] ICON_RES = {
			R.drawable.user_order,
			R.drawable.user_price,
			R.drawable.user_contact,
			R.drawable.user_about,
			R.drawable.user_password,
			R.drawable.user_aout };
	
	/**
	 * Six actions plus three separators give nine rows, at positions 0 to 8.
	 */
	private static final int ITEMS_SIZE = TITLE_RES.length + 3;
	
	/**
	 * These are the separator positions, which leaves rows 0, 2-4, 6 and 8 as actions. Moving any
	 * of them requires matching changes to the offset branches in getTitleRes and getIconRes.
	 */
	private static final int first_line = 1;
	private static final int second_line = 5;
	private static final int third_line = 7;

	private View mRootView;
	private ListView mActionList;
	private ActionListAdapter mActionListAdapter;
	private DriverInfo mDriverInfo = null;
	private MainActivity mMainActivity;

	public LeftActionBarView(MainActivity context, View rootView) {
		mMainActivity = context;
		mRootView = rootView;
	}

	/**
	 * 初始化view
	 * 
	 * @param driverInfo
	 *            司机信息
	 */
	public void initViews(DriverInfo driverInfo) {
		// A null argument, or a DriverInfo equal to mDriverInfo, leaves the views untouched.
		if (driverInfo == null || driverInfo.equals(mDriverInfo)) {
			return;
		}
		setTextViewText(R.id.text_user_name, driverInfo.getName());
		setTextViewText(R.id.text_user_phone_number,
				driverInfo.getPhoneNumber());
		setHeadImageUrl(driverInfo.getHeadUrl());
		mRootView.findViewById(R.id.container_user_head).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.startActivity(new Intent(mMainActivity, DriverInfoActivity.class));
			}
		});
		
		mActionList = (ListView) mRootView.findViewById(R.id.list_action);
		
		// A new adapter is built and set on every call that gets past the early return.
		mActionListAdapter = new ActionListAdapter(initActionItems(), mMainActivity);
		mActionList.setAdapter(mActionListAdapter);
		mActionList.setOnItemClickListener(this);
	}
	
	private void setHeadImageUrl(String url) {
		// A null or empty URL leaves the image view showing whatever it already had.
		if(TextUtils.isEmpty(url)) {
			return;
		}
		NetworkImageView networkImageView = (NetworkImageView) mRootView
				.findViewById(R.id.user_head_portrait);
		networkImageView.setImageUrl(URLRequest.getDriverHearImageUrl(url),
				InternetRequest.getInstance().gerImageLoader());
	}

	private void setTextViewText(int resId, String str) {
		TextView textView = (TextView) mRootView.findViewById(resId);
		textView.setText(str);
	}

	private ActionListAdapter.ActionItem[] initActionItems() {
		ActionListAdapter.ActionItem[] actionItems = new ActionListAdapter.ActionItem[ITEMS_SIZE];
		for (int i = 0; i < actionItems.length; i++) {
			ActionListAdapter.ActionItem item = new ActionListAdapter.ActionItem();
			// Separator rows only set isLine; their titleId and resourceId stay at their default
			// values.
			if ((i == first_line || i == second_line || i==third_line)) {
				item.isLine = true;
			} else {
				item.isLine = false;
				item.titleId = getTitleRes(i);
				item.resourceId = getIconRes(i);
			}
			actionItems[i] = item;
		}
		return actionItems;
	}

	// 范围是1-5,5-6,7-末尾
	private int getTitleRes(int position) {
		int resId ; 
		// Position 0 falls through to the last branch and uses index 0 (order). Positions 2-4
		// subtract one, giving indexes 1-3. Position 6 subtracts two, giving index 4
		// (change_password), and 8 subtracts three, giving index 5 (login_out). A separator
		// position would also reach the last branch, and 7 would run past the array, so both
		// callers skip separators first.
		if(position>first_line && position<second_line){
			resId = TITLE_RES[position-1];
		} else if(position>second_line && position<third_line){
			resId = TITLE_RES[position-2];
		} else if(position>third_line){
			resId = TITLE_RES[position-3];
		} else {
			resId = TITLE_RES[position];
		}
		return resId;
	}

	// 范围是1-5,5-6,7-末尾
	private int getIconRes(int position) {
		int resId;
		// This uses the same offsets as getTitleRes, so each row's icon and title come from the
		// same array index.
		if(position>first_line && position<second_line){
			resId = ICON_RES[position-1];
		} else if(position>second_line && position<third_line){
			resId = ICON_RES[position-2];
		} else if(position>third_line){
			resId = ICON_RES[position-3];
		} else {
			resId = ICON_RES[position];
		}
		return resId;
	}

	private void showLoginOutComfirmDialog() {
		new AlertDialog.Builder(mMainActivity).setTitle(R.string.login_out)
				.setMessage(R.string.confirm_to_login_out).setCancelable(true)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// While the driver is working, logout stops work instead of opening
						// LoginActivity. In both branches the stored DriverInfo is cleared and the
						// success toast is shown.
						if(mMainActivity.getWorkController().isWorking()) {
							mMainActivity.getWorkController().stopWorking();
						} else {
							Intent intent = new Intent(mMainActivity,
									LoginActivity.class);
							mMainActivity.startActivity(intent);
						}
						((AppApplication) mMainActivity.getApplication()).setDriverInfo(null);
						Toast.makeText(mMainActivity, R.string.login_out_success, Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Separator rows are ignored, and because of this early return they do not close the
		// drawer.
		if (position == first_line || position == second_line || position==third_line) {
			return;
		}
		int resId = getTitleRes(position);
		// The action is chosen by title resource, following getTitleRes, rather than by raw list
		// position.
		switch (resId) {
		case R.string.order:{
			Intent intent = new Intent(mMainActivity,DriverHistoryOrderListActivity.class);
			mMainActivity.startActivity(intent);
			break;
		}
		case R.string.price: {
            Intent priceIntent = new Intent(mMainActivity, DrivePriceActivity.class);
            // City and province come from the last location held by AppApplication and are passed
            // to DrivePriceActivity as the "city" and "province" extras.
            BDLocation bdLocation = ((AppApplication) mMainActivity.getApplication()).getLastBDLocation();
            String cityStr = MapTools.getCityFromBdLocation(bdLocation);
            String province = bdLocation.getProvince();
		    priceIntent.putExtra("city",cityStr);
		    priceIntent.putExtra("province", province);
			mMainActivity.startActivity(priceIntent);
			break;
		}
		case R.string.contact_service: {
			// ACTION_DIAL opens the dialer with the resource number filled in; it does not place
			// the call.
			Intent callServiceIntent = new Intent(Intent.ACTION_DIAL);
			String number = mMainActivity.getResources().getString(R.string.customer_service_phone_nunber);
			callServiceIntent.setData(Uri.parse("tel:" + number));
			mMainActivity.startActivity(callServiceIntent);
			break;
		}
		case R.string.about_us: {
			Intent aboutIntent = new Intent(mMainActivity, AboutPageActivity.class);
			mMainActivity.startActivity(aboutIntent);
			break;
		}
		case R.string.change_password: {
			Intent resetPasswordIntent = new Intent(mMainActivity,
					ModifyPasswordActivity.class);
			mMainActivity.startActivity(resetPasswordIntent);
			break;
		}
		case R.string.login_out: {
			showLoginOutComfirmDialog();
			break;
		}
		}
		// This runs for every action, including logout, where the confirmation dialog stays up
		// while the drawer closes.
		mMainActivity.requestCloseLeftView();
	}

}
