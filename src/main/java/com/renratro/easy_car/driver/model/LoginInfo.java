/*
 * Holds a user's name, sex flag, phone number and auth key. The no-argument constructor leaves
 * them null and false until the setters fill them. createAuth wraps an auth key in a JSON object
 * under "uid" without needing an instance.
 */
package com.renratro.easy_car.driver.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {

	/**
	 * These are text labels, while the sex itself is stored as the boolean mIsMan.
	 */
	public static final String SEX_MAN = "男";
	public static final String SEX_WOMAN = "女";

	private String mUserName;
	private boolean mIsMan;
	private String mPhoneNumber;
	private String mAuthKey;

	public LoginInfo() {}

	public LoginInfo(String phoneNumber, String authKey) {
		mPhoneNumber = phoneNumber;
		mAuthKey = authKey;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public boolean isMan() {
		return mIsMan;
	}

	public void setSex(boolean isMan) {
		this.mIsMan = isMan;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	public void setAuthKey(String authKey) {
		this.mAuthKey = authKey;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getAuthKey() {
		return mAuthKey;
	}

	/**
	 * Builds a new object on each call with only the "uid" key, e.g. createAuth("k") gives
	 * {"uid":"k"}.
	 */
	public static JSONObject createAuth(String authKey) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("uid", authKey);
		return jsonObject;
	}

	/**
	 * The label reads "UserInfo", and all four fields appear.
	 */
	@Override
	public String toString() {
		return "UserInfo [mPhoneNumber=" + mPhoneNumber + ", mAuthKey="
				+ mAuthKey + ", mUserName=" + mUserName + ", mIsMan=" + mIsMan
				+ "]";
	}

}
