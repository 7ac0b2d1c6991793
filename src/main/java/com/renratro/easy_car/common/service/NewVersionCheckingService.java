/*
 * Runs a two-step version check over InternetRequest. The first GET returns the server's newest
 * VersionInfo, and only if its versionCode is above the installed one does a second GET fetch the
 * details for the listener. Clients bind, get the service from MyBinder and call startChecking.
 * Once a response arrives, each path ends in one listener call, with null meaning up to date or
 * failed.
 */
package com.renratro.easy_car.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.model.VersionInfo;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.common.tools.VersionType;

/**
 * Asks the server for its newest version and, when it is newer than the installed one, for its
 * details. Bind it and call startChecking.
 */
public class NewVersionCheckingService extends Service {

	public interface NewVersionListener {
		/** versionInfo is null when the app is up to date or the check failed */
		void onNewVersionReceive(VersionInfo versionInfo);
	}

	public class MyBinder extends Binder {
		public NewVersionCheckingService getService() {
			return NewVersionCheckingService.this;
		}
	}

	private final MyBinder mBinder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * GETs checkUrl; when its versionCode is above the installed one, GETs detailUrl and hands
	 * that VersionInfo to listener. Otherwise listener gets null.
	 */
	public void startChecking(String checkUrl, final String detailUrl, final NewVersionListener listener) {
		InternetRequest.getInstance().startRequest(0, checkUrl, null, new RequestListener() {
			@Override
			public void onResponse(String url, RequestResponse response) {
				VersionInfo newest = getVersionInfo(response);
				// VersionType.getVersionCode is 0 until VersionType.init runs, so before init any
				// positive server code counts as newer.
				int installed = VersionType.getVersionCode();
				// Example: server 12 and installed 12 give null; server 13 goes on to the detail
				// request.
				if (newest == null || newest.getVersionCode() <= installed) {
					MyLog.d(NewVersionCheckingService.this, "no newer version, installed " + installed);
					notifyListener(listener, null);
					return;
				}
				requestDetail(detailUrl, listener);
			}
		});
	}

	private void requestDetail(String detailUrl, final NewVersionListener listener) {
		InternetRequest.getInstance().startRequest(0, detailUrl, null, new RequestListener() {
			@Override
			public void onResponse(String url, RequestResponse response) {
				// The detail result is not compared with the installed version again; a failed or
				// non-VersionInfo response becomes null.
				notifyListener(listener, getVersionInfo(response));
			}
		});
	}

	private VersionInfo getVersionInfo(RequestResponse response) {
		// A non-success type and a success whose result is not a VersionInfo both become null, so
		// callers see one failure value.
		if (response.getType() != RequestResponse.ResultType.TYPE_SUCCESS) {
			MyLog.e(this, "version check fail: " + response.getResponseText());
			return null;
		}
		Object result = response.getResult();
		return result instanceof VersionInfo ? (VersionInfo) result : null;
	}

	private void notifyListener(NewVersionListener listener, VersionInfo versionInfo) {
		if (listener != null) {
			listener.onNewVersionReceive(versionInfo);
		}
	}
}
