/*
 * Sets up the process-wide services once at startup (the map SDK, crash reporting, push messaging,
 * saved preferences and the shared request client) and holds the state that activities share: the
 * latest location fix and the logged-in driver. Location fixes come from the bound position
 * service through mBDLocationListener into setLastBDLocation. stopLocationService unbinds the
 * connection, so it should only follow a matching startLocationService, because unbinding a
 * connection that is not bound throws. Setting the driver also registers or clears the push alias.
 */
package com.renratro.easy_car.driver;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.service.CurrentPositionService;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.common.tools.VersionType;
import com.renratro.easy_car.driver.datasave.PreferenceSave;
import com.renratro.easy_car.driver.internet.DataValidater;
import com.renratro.easy_car.driver.internet.ResponseParser;
import com.renratro.easy_car.driver.model.DriverInfo;
import com.tencent.bugly.crashreport.CrashReport;

public class AppApplication extends Application {
	
	private BDLocationListener mBDLocationListener;
	
	private CurrentPositionService.LocationServiceConnection mServiceConnection;
	
	/**
	 * Volatile so that a fix written by the location callback is visible to readers on any thread
	 * without locking.
	 */
	public volatile BDLocation lastBDLocation = null;

	
	/** 当前的司机，如果为null则表示未登陆 */
	private DriverInfo mDriverInfo = null;
	
	@Override
	public void onCreate() {
        super.onCreate();
        
        SDKInitializer.initialize(getApplicationContext());
        
        CrashReport.initCrashReport(getApplicationContext(), "900007569", false);
        
        JPushInterface.init(getApplicationContext());
        // The push library is told to keep only the most recent notification, so a new one
        // replaces the previous one instead of stacking.
        JPushInterface.setLatestNotificationNumber(getApplicationContext(), 1);
        
        PreferenceSave.getInstance().init(getApplicationContext());
        
        InternetRequest.getInstance().init(getApplicationContext(), new ResponseParser(), new DataValidater(this));
        
        mBDLocationListener = new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation bdlocation) {
				
				MyLog.d(AppApplication.this, "onReceive location bdlocation = null" + (bdlocation == null));
				setLastBDLocation(bdlocation);
			}
		};
        
        // The connection is built once here and reused by every start and stop pair, so all fixes
        // reach the same listener.
        mServiceConnection = new CurrentPositionService.LocationServiceConnection(mBDLocationListener);
		
        VersionType.init(this);
    }
	
	/**
	 * 开启定位服务
	 */
	public void startLocationService() {

		Intent intent = CurrentPositionService.startServiceIntent(this);
		
		bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
		
	}
	
	/**
	 * 关闭定位服务
	 */
	public void stopLocationService() {
		mServiceConnection.stopLocate();
		unbindService(mServiceConnection);
	}
	
	/**
	 * 保存最后的定位改变
	 */
	public void setLastBDLocation(BDLocation bdLocation) {
		// Null fixes are ignored, so the previous fix stays available. getLastBDLocation returns
		// null only until the first non-null fix arrives.
		if(bdLocation != null) {
			lastBDLocation = bdLocation;
		}
	}
	
	/**
	 * 获取最后的定位变化
	 */
	public BDLocation getLastBDLocation() {
		return lastBDLocation;
	}
	
	/**
	 * 返回是否有用户登陆
	 */
	public boolean haveLoginUser() {
		// Login state depends only on whether mDriverInfo is set, so setDriverInfo(null) is the
		// logout path.
		return mDriverInfo != null;
	}
	
	/**
	 * 获取登陆用户信息
	 */
	public DriverInfo getDriverInfo() {
		return mDriverInfo;
	}
	
	/**
	 * 设置登陆用户
	 */
	public void setDriverInfo(DriverInfo driverInfo) {
		// Null logs the driver out by removing the push alias and the saved password. Otherwise
		// the driver's phone number becomes the push alias.
		mDriverInfo = driverInfo;
		if(mDriverInfo == null) {
			// 清空当前的登陆信息
			JPushInterface.setAlias(getApplicationContext(), null, null);
			PreferenceSave.getInstance().clearPassword();
		} else {
			JPushInterface.setAlias(getApplicationContext(), driverInfo.getPhoneNumber(), null);
		}
	}
}
