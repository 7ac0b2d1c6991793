/*
 * Checks request payloads on the device before they are sent, choosing the check from the request
 * URL: login, registration or password change. A failed check sets the response type to
 * TYPE_LOCAL_CHECK_ERROR and attaches a localized message. A passing check, or any other URL,
 * leaves the response untouched. Length limits come from integer resources, except in the password
 * change check, which uses a fixed 6 to 16.
 */
package com.renratro.easy_car.driver.internet;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.easy_car.common.internet.DataValidateInterface;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.JsonTools;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DataValidater implements DataValidateInterface {
	private Context mContext;

	public DataValidater(Context context) {
		mContext = context;
	}
	
	@Override
	public void requestDatCheck(String url, JSONObject data, RequestResponse response) {
		if (URLRequest.DRIVER_LOGIN_URL.equals(url)) {
			checkLogin(data, response);
		} else  if (URLRequest.DRIVER_REGISTER_URL.equals(url)) {
			checkRegister(data, response);
		} else if (URLRequest.DRIVER_MODIFY_PASSWORD.equals(url)) {
			checkModifyPassword(data, response);
		}
	}

	/**
	 * Reads the old password from driverPassword and the new one from repeatPwd, the same keys
	 * createModifyPasswordData writes. The old password is checked first, so when both are out of
	 * range only one message is set. Example: a 5-character password fails, and a 16-character one
	 * passes.
	 */
	private void checkModifyPassword(JSONObject data, RequestResponse response) {
		try {
			String password = JsonTools.getString(data, "driverPassword");
			String newPasssword = JsonTools.getString(data, "repeatPwd");
			
			if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
				markAsError(response);
				response.setResponseText(getString(R.string.password_format_error));
			} else if (TextUtils.isEmpty(newPasssword) || newPasssword.length() < 6 || newPasssword.length() > 16) {
				markAsError(response);
				response.setResponseText(getString(R.string.password_format_error));
			}
		} catch (JSONException e) {
			// A JSON error is only logged, so the response keeps whatever it held before.
			MyLog.e(this, "check register error:" + e.getMessage());
		}
	}
	
	private void markAsError(RequestResponse response) {
		response.setType(RequestResponse.ResultType.TYPE_LOCAL_CHECK_ERROR);
	}
	
	private String getString(int resId) {
		// Resolves the string resource through the Context given at construction.
		return mContext.getResources().getString(resId);
	}

	/**
	 * Checks in this order: phone number, auth code, password length, then that the password
	 * equals repeatPwd. It stops at the first failure, so exactly one message is set.
	 */
	private void checkRegister(JSONObject data, RequestResponse response) {
		int phoneNumberLength = mContext.getResources().getInteger(R.integer.phone_number_length);
		int authCodeLength = mContext.getResources().getInteger(R.integer.auth_code_length);
		int passwordMinLength = mContext.getResources().getInteger(R.integer.password_min_length);
		int passwordMaxLength = mContext.getResources().getInteger(R.integer.password_max_length);
		
		try {
			// data.getString throws JSONException when a key is missing; the catch below only logs
			// it, so the response keeps its prior type.
			String phoneNumber = data.getString("driverMobile");
			String password = data.getString("driverPassword");
			String rePassword = data.getString("repeatPwd");
			String authKey = data.getString("identifyingCode");
			
			if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != phoneNumberLength) {
				markAsError(response);
				response.setResponseText(getString(R.string.phone_number_format_error));
				return;
			}
			
			if (TextUtils.isEmpty(authKey) || authKey.length() != authCodeLength) {
				markAsError(response);
				response.setResponseText(getString(R.string.auth_code_can_note_empty));
				return;
			}
			
			if (TextUtils.isEmpty(password) || password.length() < passwordMinLength
					|| password.length() > passwordMaxLength) {
				markAsError(response);
				response.setResponseText(getString(R.string.password_format_error));
				return;
			}
			
			// Runs after the length check, so a mismatch is only reported for a password of valid
			// length.
			if (!password.equals(rePassword)) {
				markAsError(response);
				response.setResponseText(getString(R.string.password_not_eaquals_repassword));
				return;
			}
			
		} catch (JSONException e) {
			MyLog.e(this, "check register error:" + e.getMessage());
		}
	}

	/**
	 * Applies the same phone and password checks as registration, without the auth code or repeat
	 * password. Example: with phone_number_length set to 11, a 10-digit number fails at the first
	 * check.
	 */
	private void checkLogin(JSONObject data, RequestResponse response) {
		try {
			int phoneNumberLength = mContext.getResources().getInteger(R.integer.phone_number_length);
			int passwordMinLength = mContext.getResources().getInteger(R.integer.password_min_length);
			int passwordMaxLength = mContext.getResources().getInteger(R.integer.password_max_length);
			
			String phoneNumber = data.getString("driverMobile");
			String password = data.getString("driverPassword");
			if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != phoneNumberLength) {
				markAsError(response);
				response.setResponseText(getString(R.string.phone_number_format_error));
				return;
			}
			
			if (TextUtils.isEmpty(password) || password.length() < passwordMinLength
					|| password.length() > passwordMaxLength) {
				markAsError(response);
				response.setResponseText(getString(R.string.password_format_error));
				return;
			}
		} catch (JSONException e) {
			MyLog.e(this, e.getMessage());
		}
	}
}
