/*
 * Builds every server address by putting SERVER in front of a path. SERVER is read once, when the
 * class loads. Fixed endpoints are constants, and addresses with variable parts come from static
 * methods. Changing the property after the class has loaded has no effect.
 */
package com.renratro.easy_car.common.internet;

import android.net.Uri;

/**
 * Every server address the app uses, all under one base URL. The base comes from the system
 * property easycar.server (default http://localhost:18080/).
 */
public class URLRequest {

	public static final String SERVER = System.getProperty("easycar.server", "http://localhost:18080/");

	public static final String DRIVER_LOGIN_URL = SERVER + "driver/login";
	public static final String DRIVER_REGISTER_URL = SERVER + "driver/register";
	public static final String DRIVER_MODIFY_PASSWORD = SERVER + "driver/modifyPassword";
	public static final String DRIVER_RESET_PASSWORD_URL = SERVER + "driver/resetPassword";
	public static final String DRIVER_QUERY_WORKING_RECEIVE_ORDER = SERVER + "driver/workingReceiveOrder";
	public static final String DRIVER_QUERY_WORKING_SEND_ORDER = SERVER + "driver/workingSendOrder";
	public static final String GET_ORDER_DETAIL = SERVER + "order/detail";
	public static final String DRIVER_UPLOAD_POSITION_URL = SERVER + "driver/uploadPosition";
	public static final String DRIVER_GET_HISTORY_RECEIVE_CAR_ORDER = SERVER + "driver/historyReceiveOrder";
	public static final String DRIVER_GET_HISTORY_SEND_CAR_ORDER = SERVER + "driver/historySendOrder";
	public static final String DRIVER_START_WORK_URL = SERVER + "driver/startWork";
	public static final String DRIVER_STOP_WORK_URL = SERVER + "driver/stopWork";
	public static final String DRIVER_RECEIVE_ORDER_URL = SERVER + "order/receive";
	public static final String DRIVER_START_DRIVING_URL = SERVER + "order/startDriving";
	public static final String DRIVER_END_DRIVING_URL = SERVER + "order/endDriving";
	public static final String DRIVER_CARRY_COUPON = SERVER + "coupon/carry";
	public static final String UPLOAD_HEAD_IMAGE = SERVER + "upload/headImage";
	public static final String DRIVER_UPLOAD_ID_CARD_URL = SERVER + "upload/idCard";
	public static final String DRIVER_UPLOAD_DRIVER_DRIVE_LICENSE_URL = SERVER + "upload/driveLicense";
	public static final String DRIVER_UPLOAD_ORDER_NUMERURL = SERVER + "upload/orderImage";
	public static final String DRIVER_UPLOAD_CAR_LICENSE_CARD_URL = SERVER + "upload/carLicense";
	public static final String ABOUT_US_PAGE = SERVER + "mobile/app/aboutus.do";
	public static final String SERVICE_PROTOCOL_PAGE = SERVER + "mobile/app/registdeal.do";

	/**
	 * These return equal strings on every call, which CommonNewVersionParser relies on when it
	 * compares with equals.
	 */
	public static String getDriverCheckVersionUrl() {
		return SERVER + "version/driver/check";
	}

	public static String getDriverVersionDetailUrl() {
		return SERVER + "version/driver/detail";
	}

	/** path is what an upload answered with: a path on the server, relative to its base. */
	public static String getDriverHearImageUrl(String path) {
		// A null path gives null rather than an address ending in files/null. For example, a/b.jpg
		// gives SERVER followed by files/a/b.jpg.
		return path == null ? null : SERVER + "files/" + path;
	}

	public static String createGetIdentifyAuthUrl(String phone) {
		// Uri.encode escapes the phone text, so characters such as + or & cannot change the query.
		return SERVER + "driver/authCode?mobile=" + Uri.encode(phone);
	}

	public static String getDrivePricePage(String city, String province) {
		// Both values are escaped separately; a space in the city becomes %20 in the address.
		return SERVER + "price?city=" + Uri.encode(city) + "&province=" + Uri.encode(province);
	}
}
