/*
 * Builds the JSON request bodies the driver app sends for login, registration, location upload,
 * order update and lookup, coupons and password change. Each method returns a new JSONObject and
 * passes any JSONException from put up to the caller. Key names match those DataValidater reads,
 * so login and registration data share driverMobile and driverPassword.
 */
package com.renratro.easy_car.driver.internet;

import com.baidu.location.BDLocation;
import com.renratro.easy_car.common.tools.MapTools;
import com.renratro.easy_car.driver.model.RegisterInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
	public static final String LOGIN_MOBILE_KEY = "driverMobile";
	public static final String LOGIN_PASSWORD_KEY = "driverPassword";
	
	public static final String REGISTER_PHONE_NUMBER_KEY = "driverMobile";
	public static final String REGISTER_PASSWORD_KEY = "driverPassword";
	public static final String REGISTER_AUTH_CODE = "identifyingCode";
	public static final String REGISTER_RE_PASSWORD_KEY = "repeatPwd";
	public static final String REGISTER_NAME_KEY = "driverName";
	public static final String REGISTER_ID_CARD_NUMBER_KEY = "driverIdCardNumber";
	public static final String REGISTER_AGE_KEY = "driverAge";
	
	public static final String DRIVER_POSITION = "driverCurrentPosition";
	public static final String DRIVER_ADDRESS = "driverCurrentAddress";
	public static final String DRIVER_PROVINCE = "driverProvince";
	public static final String DRIVER_CITY = "driverCity";
	public static final String ORDER_NUMBER = "orderNumber";
	public static final String DRIVER_ID_KEY = "driverId";
	
	public static JSONObject createDriverLoginData(String userName, String passwrod) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(LOGIN_MOBILE_KEY, userName);
		jsonObject.put(LOGIN_PASSWORD_KEY, passwrod);
		
		return jsonObject;
	}
	
	public static JSONObject createRegisterCheckData(String phoneNumber, String password, String rePassword,
			String authCode) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(REGISTER_PHONE_NUMBER_KEY, phoneNumber);
		jsonObject.put(REGISTER_PASSWORD_KEY, password);
		jsonObject.put(REGISTER_RE_PASSWORD_KEY, rePassword);
		jsonObject.put(REGISTER_AUTH_CODE, authCode);
		return jsonObject;
	}

	/**
	 * Starts from the four fields the register check reads, then adds the name, ID card number and
	 * head image path. driverAge is always sent as 20.
	 */
	public static JSONObject createRegisterData(RegisterInfo input) throws JSONException {
		JSONObject jsonObject = createRegisterCheckData(input.getPhoneNumber(), input.getPassword(),
				input.getRePassword(), input.getAuthCode());
		jsonObject.put(REGISTER_NAME_KEY, input.getName());
		jsonObject.put(REGISTER_ID_CARD_NUMBER_KEY, input.getIdCardNumber());
		jsonObject.put(REGISTER_AGE_KEY, 20);
		jsonObject.put("driverHeadPortraitPath", input.getHeadImageUrl());
		return jsonObject;
	}

	/**
	 * With a null location, every location field is null, and JSONObject.put removes a key when
	 * given a null value, so the body holds only driverId. Otherwise the position and city come
	 * from MapTools, and the address and province come from the location itself.
	 */
	public static JSONObject createUploadDriverInofData(String driverId, BDLocation bdLocation) throws JSONException {
		JSONObject jsonObject;
		if (bdLocation == null) {
			jsonObject = createUploadDriverInofData(driverId, null, null, null, null);
		} else {
			String driverPosition = MapTools.bdLocation2String(bdLocation);
			String driverAddress = bdLocation.getAddrStr();
			String driverProvince = bdLocation.getProvince();
			String driverCity = MapTools.getCityFromBdLocation(bdLocation);
			jsonObject = createUploadDriverInofData(driverId, driverPosition,
					driverAddress, driverProvince, driverCity);
		}
		
		return jsonObject;
	}
	
	public static JSONObject createUploadDriverInofData(String driverId,
			String driverPosition, String driverAddress, String driverProvince,
			String driverCity) throws JSONException {
		// Any null argument drops its key instead of writing a JSON null.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(DRIVER_ID_KEY, driverId);
		
		jsonObject.put(DRIVER_POSITION, driverPosition);
		jsonObject.put(DRIVER_ADDRESS, driverAddress);
		jsonObject.put(DRIVER_PROVINCE, driverProvince);
		jsonObject.put(DRIVER_CITY, driverCity);
		
		return jsonObject;
	}

	public static JSONObject createUpdateOrderData(String orderId, String driverId) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// These literal keys equal DRIVER_ID_KEY and ORDER_NUMBER.
		jsonObject.put("driverId", driverId);
		jsonObject.put("orderNumber", orderId);
		
		return jsonObject;
	}

	public static JSONObject createQueryWorkingOrderData(String driverId) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("driverId", driverId);
		
		return jsonObject;
	}

	public static JSONObject createQueryOrderDetailData(String orderNumber) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("orderNumber", orderNumber);
		
		return jsonObject;
	}

	public static JSONObject createCarryCouponData(String driverId, String number) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// The coupon number is sent as given, alongside driverId.
		jsonObject.put("number", number);
		jsonObject.put("driverId", driverId);
		return jsonObject;
	}
	
	public static JSONObject createModifyPasswordData(String driverId, String oldPassword,
			String newPassword) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// The old password goes under driverPassword and the new one under repeatPwd, which are
		// the keys checkModifyPassword reads.
		jsonObject.put("driverId", driverId);
		jsonObject.put("driverPassword", oldPassword);
		jsonObject.put("repeatPwd", newPassword);
		
		return jsonObject;
	}
}
