/*
 * Runs the driver's home screen: a Baidu map showing the driver's last known fix, plus one panel
 * chosen from five by the state of the current working order. An order reaches setWorkingOrder
 * from the launching or a later intent, or from the two server queries that onResume starts when
 * the driver is working. setWorkingOrder records the receive-car and service positions, drops
 * their markers, and refreshes the panel, title and navigation bar; updateShowingOrderState
 * changes the state of the held order. A handler message redraws the location every ten seconds
 * while resumed, and two bound services supply a per-press location fix and a one-off version
 * check.
 */
package com.renratro.easy_car.driver.activity;

import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.NewVersionDialog;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.model.VersionInfo;
import com.renratro.easy_car.common.service.CurrentPositionService;
import com.renratro.easy_car.common.service.NewVersionCheckingService;
import com.renratro.easy_car.common.tools.MapNavigationTools;
import com.renratro.easy_car.common.tools.MapTools;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.datasave.PreferenceSave;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.DriverInfo;
import com.renratro.easy_car.driver.model.Order;
import com.renratro.easy_car.driver.workservice.WorkController;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for work-state changes, network replies, geocoding results and the version
 * check; onClick is the handler configRightButton attaches to the right action-bar button.
 */
public class MainActivity extends ActivityWithBackActionBar implements
        WorkController.WorkingStateChangeListener ,RequestListener ,OnGetGeoCoderResultListener, View.OnClickListener , NewVersionCheckingService.NewVersionListener{	
	
	public static final String ACTION_SHOW_NEW_ORDER = "com.renratro.easy_card.driver.ACTION_NEW_ORDER";
	/**
	 * Intent extra key under which getNewOrder reads a Parcelable Order; an absent extra means no
	 * order.
	 */
	public static final String EXTRA_NEW_ORDER = "new_order";

	/**
	 * What-codes for mHandler: one ends the back-press window, the other redraws the location.
	 */
	private static final int MSG_EXIST_TIME_OUT = 1;
	private static final int MSG_UPDATE_POSITION = 2;
	/**
	 * Milliseconds within which a second back press finishes the activity.
	 */
	private static final int EXIST_TIME_OUT_TIME = 2500;
	
	/**
	 * Non-null while a location fix is pending; startLocation checks it and the location listener
	 * resets it.
	 */
	private CurrentPositionService.LocationServiceConnection mLocationServiceConnection;

	private WorkController mWorkController;

	/**
	 * Cached work state, taken from DriverInfo on resume and from WorkController callbacks; read
	 * through isWorking.
	 */
	private boolean	mWorking = false;

	private BaiduMap mBaiduMap;

	@InjectView(R.id.bmapView)
	MapView mMapView;
	@InjectView(R.id.container)
	DrawerLayout mDrawerLayout;
	@InjectView(R.id.container_navigation)
	View mNavigationContainer;
	@InjectView(R.id.text_position)
	TextView mNavigationAddreeeTextView;
	
	/**
	 * Where the car is received and where it is serviced; filled by setWorkingOrder or by
	 * geocoding, and read as navigation destinations.
	 */
	private LatLng mReceiveCarAddressPosition;
	private LatLng mServiceAddressPosition;

	/**
	 * Created with the activity, so its delayed messages reach this instance through a weak
	 * reference.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private FragmentManager mFragmentManager;
	private MainWorkinPanelFragment mWorkingPanelFragment;
	private MainOrderReceiveFragment mOrderReceiveFragment;
	private MainDriverArrivalStartFragment mArrivalStartFragment;
	private MainDriverArrivalEndFragment mArrivalEndFragment;
	/**
	 * Null means no order in hand; its state picks the visible panel and the navigation bar
	 * contents.
	 */
	private Order mWorkingOrder;
	private MainWaitForPaymentFragment mWaitForPaymentFragment;
	/**
	 * True for EXIST_TIME_OUT_TIME ms after a first back press.
	 */
	private boolean mCanExist;
	/**
	 * Coupon id read from preferences on each resume; empty or null changes the right button's
	 * label and its target screen.
	 */
	private String mStoredCouponId;
	
	private NewVersionServiceConnection mServiceConnection ;
	
	private LeftActionBarView mLeftActionBarView;

	/**
	 * Order matters: inject views before touching mMapView, create mServiceConnection before
	 * checkForNewVersion binds it, and add the fragments before getNewOrder, because
	 * setWorkingOrder shows and hides them. The saved state is not handed to super, so the
	 * panels of a recreated screen are not restored beside the five that initFragment adds; the
	 * views get their state in onRestoreInstanceState.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.main_activity);
		ButterKnife.inject(this);
		
		// Turns the location layer on in NORMAL mode with the default marker (null), so later
		// setMyLocationData calls draw the driver's dot; moving the camera is left to
		// movePosition.
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));
		
		mWorkController= WorkController.getInstance(this);
		// Registered here and removed in onDestroy, so work-state changes reach this activity for
		// its whole life.
		mWorkController.addListener(this);
		// Locked closed, the drawer cannot be swiped open; onLeftButtonClick opens it in code.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mFragmentManager = getFragmentManager();
		mServiceConnection = new NewVersionServiceConnection();
		initFragment();
		displayLocation();
        hideZoomView();
        conifgDrawerLayout();
        getNewOrder(getIntent());
        checkForNewVersion();
        mLeftActionBarView  = new LeftActionBarView(this, findViewById(R.id.left_action_container));
	}
	
	/**
	 * Shows the panel of the working order again after saved state is applied.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		showFragment();
	}
	
	/**
	 * A new connection and bind on a press with no fix pending; the listener unbinds after the
	 * first fix. A press while one is pending leaves that one to answer.
	 */
	private void startLocation(){
		if (mLocationServiceConnection != null) {
			return;
		}
		mLocationServiceConnection = new CurrentPositionService.LocationServiceConnection(new MyBDLocationListener());
		Intent intent = CurrentPositionService.startServiceIntent(this);
		bindService(intent, mLocationServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Binding starts the check: NewVersionServiceConnection calls startChecking once connected,
	 * and the answer comes back through onNewVersionReceive.
	 */
	private void checkForNewVersion(){
		Intent intent = new Intent(this , NewVersionCheckingService.class);
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
    
	/**
	 * Unbinds after one result, so onDestroy has nothing left to unbind; an unbind failure is only
	 * logged. Null means no newer version.
	 */
	@Override
	public void onNewVersionReceive(VersionInfo versionInfo) {
		try {
			unbindService(mServiceConnection);
		} catch (Exception e) {
			MyLog.e(this, "unbindService fail");
		}
		mServiceConnection = null;
		if(versionInfo == null){
			MyLog.d(this, "app is up to date");
		}else{
			NewVersionDialog.createNewVersionDialog(this, versionInfo).show();
		}
	}
	
	private void configViewForLoginState(){
		if(!haveLoginUser()){
			getLeftButton().setVisibility(View.GONE);
			getRightButton().setVisibility(View.GONE);
		}else{
			getLeftButton().setVisibility(View.VISIBLE);
			getRightButton().setVisibility(View.VISIBLE);
		}
	}
	
	private void getStoredMealCoupon(){
		mStoredCouponId = PreferenceSave.getMealCoupon(this);
	}
	
	/**
	 * The label tracks mStoredCouponId, which must be read first (onResume calls
	 * getStoredMealCoupon just before); clicks go to onClick, which makes the same empty test.
	 */
	private void configRightButton(){
		Button button = getRightButton();
		if(TextUtils.isEmpty(mStoredCouponId)){
			button.setText(R.string.cache_coupon);
		}else{
			button.setText(R.string.show_coupon);
		}
		button.setOnClickListener(this);
	}

	/**
	 * All five panels share fragment_container and are added in one commit; afterwards
	 * showFragment only hides and shows them, so each keeps its instance across order changes.
	 */
	private void initFragment() {
		mWorkingPanelFragment = new MainWorkinPanelFragment();
		mOrderReceiveFragment = new MainOrderReceiveFragment();
		mArrivalStartFragment = new MainDriverArrivalStartFragment();
		mArrivalEndFragment = new MainDriverArrivalEndFragment();
		mWaitForPaymentFragment = new MainWaitForPaymentFragment();
		mFragmentManager.beginTransaction().add(R.id.fragment_container, mWorkingPanelFragment)
				.add(R.id.fragment_container, mOrderReceiveFragment).add(R.id.fragment_container, mArrivalStartFragment)
				.add(R.id.fragment_container, mArrivalEndFragment).add(R.id.fragment_container, mWaitForPaymentFragment)
				.commit();
	}

	/**
	 * Changes the state of the held order and refreshes panel and navigation bar; with no order it
	 * only logs. Drive-end and waiting-for-payment clear all map overlays, so the two address
	 * markers go once driving ends.
	 */
	public void updateShowingOrderState(int state){
		if(mWorkingOrder == null){
			MyLog.e(this, "Error! null working order");
		}else{
			if(state == Order.ORDER_DRIVER_DRIVE_END
					|| state == Order.ORDER_WAITING_FOR_PAYMENT){
				mBaiduMap.clear();
			}
			mWorkingOrder.setState(state);
			showFragment();
			configNavigationContainer();
		}
	}
	
	/**
	 * commitAllowingStateLoss lets panel switches from onResume, network replies or geocoding
	 * callbacks go through even after state has been saved, where commit would throw.
	 */
	private void hideAllFramgment() {
		mFragmentManager.beginTransaction()
				.hide(mWorkingPanelFragment)
				.hide(mOrderReceiveFragment)
				.hide(mArrivalStartFragment)
				.hide(mArrivalEndFragment)
				.hide(mWaitForPaymentFragment)
				.commitAllowingStateLoss();
	}

	/**
	 * Hides every panel, then shows one by order state: 4S- or SA-confirmed shows the receive
	 * panel, driver-confirmed the arrival-start panel, driving the arrival-end panel, drive-end or
	 * waiting-for-payment the payment panel, already-paid or no order the working panel. Any other
	 * state leaves all five hidden and the title unchanged.
	 */
	private void showFragment() {
		hideAllFramgment();
		if (mWorkingOrder != null) {
			if(mWorkingOrder.getState() == Order.ORDER_4S_CONFIRMED
					|| mWorkingOrder.getState() == Order.ORDER_SA_CONFIRMED){
				getCenterTextView().setText(R.string.goto_receive_cawr);
				mFragmentManager.beginTransaction().show(mOrderReceiveFragment).commitAllowingStateLoss();
				mOrderReceiveFragment.setShowingOrder(mWorkingOrder);
			}else if(mWorkingOrder.getState() == Order.ORDER_DRIVER_CONFIRMED){
				getCenterTextView().setText(R.string.goto_receive_cawr);
				mArrivalStartFragment.setShowingOrder(mWorkingOrder);
				mFragmentManager.beginTransaction().show(mArrivalStartFragment).commitAllowingStateLoss();
			}else if(mWorkingOrder.getState() == Order.ORDER_IS_DRIVERING){
				getCenterTextView().setText(R.string.is_in_driving);
				mArrivalEndFragment.setShowingOrder(mWorkingOrder);
				mFragmentManager.beginTransaction().show(mArrivalEndFragment).commitAllowingStateLoss();
			}else if(mWorkingOrder.getState() == Order.ORDER_WAITING_FOR_PAYMENT
					|| mWorkingOrder.getState() == Order.ORDER_DRIVER_DRIVE_END){
				getCenterTextView().setText(R.string.wait_for_payment);
				mWaitForPaymentFragment.setWorkingOrder(mWorkingOrder);
				mFragmentManager.beginTransaction().show(mWaitForPaymentFragment).commitAllowingStateLoss();
			}else if(mWorkingOrder.getState() == Order.ORDER_ALREADY_PAID){
				// Paid ends the order: setWorkingOrder(null) clears the map and calls back into
				// showFragment, which takes the no-order branch; the show below repeats that one.
				getCenterTextView().setText(getActionBarTitle());
				setWorkingOrder(null);
				mFragmentManager.beginTransaction().show(mWorkingPanelFragment).commitAllowingStateLoss();
			}
		} else {
			getCenterTextView().setText(getActionBarTitle());
			mFragmentManager.beginTransaction().show(mWorkingPanelFragment).commitAllowingStateLoss();
		}
	}
	
	/**
	 * Single entry point for swapping orders. For a send-to-4S order the start position is where
	 * the car is received and the end is the service address; any other send type swaps them. Each
	 * setter adds a marker and reads the order's send type, so the field is assigned first.
	 */
	private void setWorkingOrder(Order order){
		mWorkingOrder = order;
		if(mWorkingOrder != null){
			LatLng startPosition = MapTools.String2LatLng(mWorkingOrder.getStartPosition());
			LatLng endPosition = MapTools.String2LatLng(mWorkingOrder.getEndPosition());
			if(mWorkingOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_4S){
				setServiceAddressPosition(endPosition);
				setReceiveCarAddressPosition(startPosition);
			}else{
				setServiceAddressPosition(startPosition);
				setReceiveCarAddressPosition(endPosition);
			}
		}else{
			// Null clears all overlays, removing the previous order's markers.
			mBaiduMap.clear();
		}
		showFragment();
		configNavigationContainer();
	}

	public void requestCloseLeftView() {
		mDrawerLayout.closeDrawer(Gravity.LEFT);
	}
	
	@OnClick(R.id.btn_position)
	void onPositionClick(){
		startLocation();
	}
	
	/**
	 * Starts external navigation from the last known fix to the leg now due. Example: a send-to-4S
	 * order in driver-confirmed goes to the receive-car position, and once driving, to the service
	 * position; other send types reverse the two. States other than these two do nothing.
	 */
	@OnClick(R.id.btn_start_navigation)
	void onStartNavigationClick(){
		if(mWorkingOrder == null){
			MyLog.e(this, "working order is null, skip!");
			return;
		}
		// Start is the application's last stored fix, which the position button's listener
		// refreshes.
		LatLng start = MapTools.bdLocation2Position(((AppApplication)getApplication()).getLastBDLocation());
		
		if(mWorkingOrder.getState() == Order.ORDER_DRIVER_CONFIRMED){
			if(mWorkingOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_4S){
				MapNavigationTools.startNavigation(this, start, mReceiveCarAddressPosition);
			}else{
				MapNavigationTools.startNavigation(this, start, mServiceAddressPosition);
			}
		}else if(mWorkingOrder.getState() == Order.ORDER_IS_DRIVERING){
			if(mWorkingOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_4S){
				MapNavigationTools.startNavigation(this, start, mServiceAddressPosition);
			}else{
				MapNavigationTools.startNavigation(this, start, mReceiveCarAddressPosition);
			}
		}
	}
	
	/**
	 * Mirrors onStartNavigationClick: the text shows the address of the same destination, and the
	 * bar is visible only in the driver-confirmed and driving states and gone otherwise, including
	 * with no order.
	 */
	private void configNavigationContainer(){
		boolean show = false;
		if(mWorkingOrder != null){
			if(mWorkingOrder.getState() == Order.ORDER_DRIVER_CONFIRMED){
				if(mWorkingOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_4S){
					mNavigationAddreeeTextView.setText(mWorkingOrder.getReceiveCarAddress());
				}else{
					mNavigationAddreeeTextView.setText(mWorkingOrder.getServiceAddress());
				}
				show = true;
			}else if(mWorkingOrder.getState() == Order.ORDER_IS_DRIVERING){
				if(mWorkingOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_4S){
					mNavigationAddreeeTextView.setText(mWorkingOrder.getServiceAddress());
				}else{
					mNavigationAddreeeTextView.setText(mWorkingOrder.getReceiveCarAddress());
				}
				show = true;
			}
		}
		mNavigationContainer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	WorkController getWorkController(){
		return mWorkController;
	}

	/**
	 * Steps one zoom level closer while below the map's maximum; at the maximum it shows a toast
	 * instead.
	 */
	@OnClick(R.id.btn_zoomout)
	void zoomOutButtonClick() {
		float currentZoom = mBaiduMap.getMapStatus().zoom;
		if (currentZoom < mBaiduMap.getMaxZoomLevel()) {
			MapStatusUpdate newState = MapStatusUpdateFactory.zoomIn();
			mBaiduMap.animateMapStatus(newState);
		} else {
			Toast.makeText(this, "已经放至最大！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Steps one zoom level out while above the map's minimum; at the minimum it shows a toast
	 * instead.
	 */
	@OnClick(R.id.btn_zoomin)
	void zoomInButtonClick() {
		float currentZoom = mBaiduMap.getMapStatus().zoom;
		if (currentZoom > mBaiduMap.getMinZoomLevel()) {
			MapStatusUpdate newState = MapStatusUpdateFactory.zoomOut();
			mBaiduMap.animateMapStatus(newState);
		} else {
			Toast.makeText(this, "已经缩至最小！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Syncs work state from the stored DriverInfo into WorkController; a working driver with no
	 * order in hand triggers the server query. No DriverInfo leaves everything unchanged.
	 */
	private void configUserInfo(){
		DriverInfo driverInfo = ((AppApplication)getApplication()).getDriverInfo();
		if(driverInfo != null){
			mWorking = driverInfo.isWorking();
			mWorkController.setWorKingState(mWorking);
			// 查询是否有订单
			if(mWorking && mWorkingOrder == null){
				queryWorkingOrder(driverInfo.getId());
			}
		}
	}
	
	/**
	 * Sends the same driver-id body to two endpoints, one for orders to receive and one for orders
	 * to send; both replies go to onResponse, so if both carry an order the later reply wins.
	 */
	private void queryWorkingOrder(String driverId){
		try {
			JSONObject jsonObject  = JsonBuilder.createQueryWorkingOrderData(driverId);
			InternetRequest.getInstance().startRequest(Request.Method.POST, 
					URLRequest.DRIVER_QUERY_WORKING_RECEIVE_ORDER,
					jsonObject, this, this);
			InternetRequest.getInstance().startRequest(Request.Method.POST, 
					URLRequest.DRIVER_QUERY_WORKING_SEND_ORDER,
					jsonObject, this, this);
		} catch (JSONException e) {
			MyLog.e(this, "parse json error when query working order");
			e.printStackTrace();
		}
	}

	private void configLeftButton() {
		if(haveLoginUser()){
			getLeftButton().setBackgroundResource(R.drawable.actionbar_map_to_user_bg);
		}
	}

	/**
	 * Unlocking only while the drawer is open lets the user swipe it shut; closing locks it again,
	 * so swiping it open stays blocked.
	 */
	private void conifgDrawerLayout(){
		 DrawerLayout.DrawerListener drawerToggle = new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {
			}
			
			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerClosed(View arg0) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			
			@Override
			public void onDrawerOpened(View arg0) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		};
		mDrawerLayout.setDrawerListener(drawerToggle);
	}

	/**
	 * Hides the map view's built-in ZoomControls child so the layout's own zoom buttons take over.
	 */
	private void hideZoomView() {
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}
	
	void startLoginActivity(){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Logged in opens the drawer, which is locked closed but can still be opened in code; logged
	 * out goes to login.
	 */
	@Override
	protected void onLeftButtonClick() {
		if(haveLoginUser()){
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}else{
			startLoginActivity();
		}
	}

	boolean haveLoginUser(){
		return ((AppApplication)getApplication()).haveLoginUser();
	}

	// 显示当前位置
	private void displayLocation() {
		// 获取当前位置
		 BDLocation bdLocation = ((AppApplication)getApplication()).getLastBDLocation();
		// 设置定位数据
		if (bdLocation != null) {
			// Draws the stored fix as the location dot, with the fix's radius used as accuracy.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(bdLocation.getRadius())
					.direction(100)
					.latitude(bdLocation.getLatitude())
					.longitude(bdLocation.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Each draw queues another in 10 s, so the dot keeps refreshing from the application's
			// last fix; onPause removes pending ticks, and with no fix stored nothing is drawn or
			// queued.
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_POSITION, 10 * 1000);
		}
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView is told of each lifecycle step (resume, pause, destroy) as the Baidu map SDK
		// requires.
		mMapView.onDestroy();
		mWorkController.removeListener(this);
		// A version check that has not answered yet is unbound here.
		if (mServiceConnection != null) {
			unbindService(mServiceConnection);
		}
	}

	/**
	 * Order counts: the refresh tick is queued, checkLoginDriver drops the order of a logged-out
	 * driver before configUserInfo may query a new one, and the coupon id is read before
	 * configRightButton uses it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_POSITION, 10 * 1000);
		mMapView.onResume();
		checkLoginDriver();
		moveToLocation();
		configLeftButton();
		configUserInfo();
		setWorkingButtonText();
		getStoredMealCoupon();
		configRightButton();
		configViewForLoginState();
		mLeftActionBarView.initViews(((AppApplication)getApplication()).getDriverInfo());
	}
    
	private void checkLoginDriver(){
		if(!((AppApplication)getApplication()).haveLoginUser()){
			// 没有登录用户时清除订单及Fragment信息
			setWorkingOrder(null);
		}
	}
	
	/**
	 * An order already in hand is never replaced by an intent. With no order in hand, a missing
	 * extra goes to setWorkingOrder(null), which clears the map and shows the working panel.
	 */
	private void getNewOrder(Intent intent){
		Order order = intent.getParcelableExtra(EXTRA_NEW_ORDER);
		System.out.println("ZHIPENG  CODE IS HERE ,.. mWorking order= "+(order == null)+" mWorkingOrder = "+mWorkingOrder);
		if(mWorkingOrder != null){
			MyLog.e(this, "working order is not null, skip");
			return;
		}
		setWorkingOrder(order);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A later intent's extra is handled the same way as the launching one.
		getNewOrder(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the ten-second refresh; onResume queues it again.
		mHandler.removeMessages(MSG_UPDATE_POSITION);
		mMapView.onPause();
    }
	
	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.main_title);
	}
	
	private void moveToLocation(){
		// -1 keeps the current zoom level.
		moveToLocation(-1);
	}

	/**
	 * With no stored fix nothing moves; otherwise the camera animates to the fix and the dot is
	 * redrawn, which also queues a refresh tick.
	 */
	private void moveToLocation(int newLevel) {
		BDLocation bdLocation = ((AppApplication)getApplication()).getLastBDLocation();
		if (bdLocation != null) {
			LatLng ll = new LatLng(bdLocation.getLatitude(),
					bdLocation.getLongitude());
			movePosition(ll, newLevel);
			displayLocation();
		}
	}

	// 移动地图到指定位置
	private void movePosition(LatLng latLng, int newLevel) {
		MapStatusUpdate mapStatusUpdate;
		// -1 moves only the centre; any other value also sets that zoom, e.g. 16 centres on the
		// point at zoom level 16.
		if (newLevel == -1) {
			mapStatusUpdate = MapStatusUpdateFactory
					.newLatLng(latLng);
		} else {
			mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(
					latLng, newLevel);
		}
		mBaiduMap.animateMapStatus(mapStatusUpdate);
	}

	public boolean isWorking() {
		return mWorking;
	}

	private void setWorkingButtonText(){
		mWorkingPanelFragment.setWorkingButtonText();
	}

	/**
	 * Keeps mWorking, the working panel's button and the stored DriverInfo in step with
	 * WorkController; with no DriverInfo only the first two change.
	 */
	@Override
	public void onWorkingStateChange(boolean isWorking) {
		MyLog.d(this, "working state change :"+isWorking);
		mWorking = isWorking;
		setWorkingButtonText();
		DriverInfo driverInfo = ((AppApplication)getApplication()).getDriverInfo();
		if(driverInfo != null){
			driverInfo.setWorking(mWorking);
			((AppApplication)getApplication()).setDriverInfo(driverInfo);
		}
	}

	/**
	 * Only the two working-order queries are handled; failures and empty results leave the current
	 * order as it is.
	 */
	@Override
	public void onResponse(String url, RequestResponse response) {
		if (URLRequest.DRIVER_QUERY_WORKING_RECEIVE_ORDER.equals(url)
				|| URLRequest.DRIVER_QUERY_WORKING_SEND_ORDER.equals(url)) {
			if(response.getType() == RequestResponse.ResultType.TYPE_SUCCESS){
				Order order = (Order)response.getResult();
				if(order != null){
					setWorkingOrder(order);
				}
			}
		}
	}
	
	/**
	 * For a send-to-home order the service address gets the start icon, otherwise the end icon.
	 */
	private void setServiceAddressPosition(LatLng latLng){
		mServiceAddressPosition = latLng;
		addPositionToMap(mWorkingOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_HOME , latLng);
	}
	
	/**
	 * For a send-to-4S order the receive-car address gets the start icon, otherwise the end icon.
	 */
	private void setReceiveCarAddressPosition(LatLng latLng){
		mReceiveCarAddressPosition = latLng;
		addPositionToMap(mWorkingOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_4S , latLng);
	}
	
	/**
	 * Decodes the icon and adds a new marker on each call; earlier markers stay until the map is
	 * cleared.
	 */
	private void addPositionToMap(boolean isStart , LatLng latLng){
		int resId = isStart ? R.drawable.map_icon_start : R.drawable.map_icon_end;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
		BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bmp);  
		//构建MarkerOption，用于在地图上添加Marker  
		OverlayOptions option = new MarkerOptions().position(latLng).icon(bd);  
		//在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
	}

	/**
	 * Matches the geocoded address text against the order's two addresses, service first, then
	 * updates that position and adds its marker; a match to neither, or a result with no order in
	 * hand, changes nothing.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if(result == null){
			MyLog.e(this, "on result but result = null");
			return;
		}
		MyLog.d(this, "on get geo code result address :"+result.getAddress());
	    LatLng latLng = result.getLocation();
	    if(mWorkingOrder != null){
	    	if(mWorkingOrder.getServiceAddress().equals(result.getAddress())){
	    		setServiceAddressPosition(latLng);
	    	}else if(mWorkingOrder.getReceiveCarAddress().equals(result.getAddress())){
	    		setReceiveCarAddressPosition(latLng);
	    	}
	    }
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	/**
	 * Double press to leave: the first press shows a toast and opens the window. E.g. presses at 0
	 * s and 1 s finish; at 0 s and 3 s the flag was reset at 2.5 s, so the second press only shows
	 * the toast again.
	 */
	@Override
	public void onBackPressed() {
		if(mCanExist){
			finish();
		}else{
			Toast.makeText(this, R.string.click_to_exist, Toast.LENGTH_SHORT).show();
			mCanExist = true;
			mHandler.sendEmptyMessageDelayed(MSG_EXIST_TIME_OUT, EXIST_TIME_OUT_TIME);
		}
	}
	
	/**
	 * With no DriverInfo this goes to login; otherwise it opens the carry-coupon screen when no
	 * coupon is stored, or the coupon detail screen with the id as coupon_str.
	 */
	@Override
	public void onClick(View v) {
		DriverInfo driverInfo = ((AppApplication)getApplication()).getDriverInfo();
		if(driverInfo == null){
			startLoginActivity();
		}else{
			Intent intent;
			if(TextUtils.isEmpty(mStoredCouponId)){
				intent = new Intent(this , CarryCouponActivity.class);
			}else{
				intent = new Intent(this , CouponDetailActivity.class);
				intent.putExtra("coupon_str", mStoredCouponId);
			}
			startActivity(intent);
		}
	}


	/**
	 * Holds the activity weakly so queued delayed messages do not keep a finished activity alive;
	 * messages arriving after it is collected do nothing.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<MainActivity> refs;

		public MyHandler(MainActivity activity) {
			refs = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = refs.get();
			if (activity != null) {
				int what = msg.what;
				switch (what) {
				case MSG_EXIST_TIME_OUT:
					activity.mCanExist = false;
					break;
				case MSG_UPDATE_POSITION:
					activity.displayLocation();
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Handles the fix requested by startLocation: stores it on the application, stops locating and
	 * unbinds (failures only printed), clears the connection so the next press binds anew, then
	 * recentres on the new fix.
	 */
	private class MyBDLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			showSuccessMessage("定位成功");
			((AppApplication)getApplication()).setLastBDLocation(bdLocation);
			try {
				mLocationServiceConnection.stopLocate();
				unbindService(mLocationServiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mLocationServiceConnection = null;
			moveToLocation(-1);
		}
	}
	
	private class NewVersionServiceConnection implements ServiceConnection{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			NewVersionCheckingService checkingService = ((NewVersionCheckingService.MyBinder)service).getService();
			checkingService.startChecking(URLRequest.getDriverCheckVersionUrl(), URLRequest.getDriverVersionDetailUrl(), MainActivity.this);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
