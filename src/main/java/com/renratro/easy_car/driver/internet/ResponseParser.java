/*
 * Turns driver-side server JSON replies into a RequestResponse. parseResponse tries
 * CommonNewVersionParser first, then ResponseParser2, and only when neither claims the reply does
 * it read the "status" code itself and pick a per-URL parser for the "data" array. The per-URL
 * parsers build DriverInfo or Order objects and store them with setResult. A false result tells
 * the caller the reply was an error or had no parser here, but by then type and message text are
 * already written to output.
 */
package com.renratro.easy_car.driver.internet;

import com.renratro.easy_car.common.internet.CommonNewVersionParser;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.ResponseParserInterface;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.JsonTools;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.model.DriverInfo;
import com.renratro.easy_car.driver.model.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser implements ResponseParserInterface {

	@Override
	public boolean parseResponse(String requestUrl, JSONObject data, RequestResponse output) throws JSONException {
		// The new-version parser is asked first so that a reply it claims never reaches the older
		// status-code handling below.
		if (handleNewVersionParser(requestUrl, data, output)){//如果使用最新版本则不再修改
			return true;
		}
		// ResponseParser2 writes type and text to output before deciding; when it declines,
		// commonParseResponse below overwrites both from "status" and "statusMessage".
		if (mResponseParser2.parseResponse(requestUrl, data, output)){//新协议，交由ResponseParser2处理
			return true;
		}
		commonParseResponse(requestUrl, data, output);
		// Data is parsed only on success; an error status returns false with just type and text
		// set, even for a known URL.
		if (output.getType() == RequestResponse.ResultType.TYPE_SUCCESS){
			if (URLRequest.DRIVER_LOGIN_URL.equals(requestUrl)){
				parseDriverInfo(data, output);
			} else if (URLRequest.DRIVER_QUERY_WORKING_RECEIVE_ORDER.equals(requestUrl)
					|| URLRequest.DRIVER_QUERY_WORKING_SEND_ORDER.equals(requestUrl)
					|| URLRequest.GET_ORDER_DETAIL.equals(requestUrl)
					){
				parseOrder(data, output);
			} else if (URLRequest.DRIVER_UPLOAD_POSITION_URL.equals(requestUrl)){
				// A position-upload reply may carry a new order, and it is built with
				// Order.parseJson rather than parsOneOrder.
				parseNewOrder(data, output);
			} else if (URLRequest.DRIVER_GET_HISTORY_RECEIVE_CAR_ORDER.equals(requestUrl)
					|| URLRequest.DRIVER_GET_HISTORY_SEND_CAR_ORDER.equals(requestUrl)
					){
				parseOrders(data, output);
			} else{
				// A success reply for a URL with no parser here still returns false.
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * One ResponseParser2 per parser instance, reused across calls.
	 */
	private ResponseParser2 mResponseParser2 = new ResponseParser2();

	/**
	 * Returns true when CommonNewVersionParser reports the reply as handled; output is passed to
	 * it in either case.
	 */
	private boolean handleNewVersionParser(String url, JSONObject data, RequestResponse output) throws JSONException{
		CommonNewVersionParser parser = new CommonNewVersionParser();
		parser.parseResponse(url, data, output);
		return parser.isHandled();
	}

	/**
	 * Only the first element of "data" is used. An empty array leaves output's result unchanged,
	 * and a missing "data" array throws JSONException.
	 */
	private void parseNewOrder(JSONObject data, RequestResponse output) throws JSONException {
		JSONArray jsonArray = data.getJSONArray("data");
		if (jsonArray.length() > 0){
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			Order order = Order.parseJson(jsonObject);
			output.setResult(order);
		}
	}

	/**
	 * Array order is kept, and an empty "data" array yields an empty list rather than no result.
	 */
	private void parseOrders(JSONObject data, RequestResponse output) throws JSONException{
		List<Order> list = new ArrayList<>();
		JSONArray jsonArray = data.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++){
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			list.add(parsOneOrder(jsonObject));
		}
		output.setResult(list);
	}

	/**
	 * Uses the same first-element rule as parseNewOrder, but reads each field through
	 * parsOneOrder.
	 */
	private void parseOrder(JSONObject data, RequestResponse output) throws JSONException {
		JSONArray jsonArray = data.getJSONArray("data");
		if (jsonArray.length() > 0){
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			output.setResult(parsOneOrder(jsonObject));
		}
	}

	private Order parsOneOrder(JSONObject jsonObject) throws JSONException{
		String mainRequire = JsonTools.getString(jsonObject, "orderComment");
		String id = JsonTools.getString(jsonObject, "orderId");
		String orderNumber = JsonTools.getString(jsonObject, "orderNumber");
		String time;
		String address;
		// The order number decides which fields hold the appointment: orders accepted by
		// Order.isSendTo4s use the receive time and address, and the others use the send time and
		// address.
		if (Order.isSendTo4s(orderNumber)){
			// This key is required for these orders, because getString throws JSONException when
			// it is absent.
			time = jsonObject.getString("orderUserSubscribeReceiveTime");
			address = JsonTools.getString(jsonObject, "orderCarReceiveAddress");
		} else{
			time = JsonTools.getString(jsonObject, "orderUserSubscribeSendTime");
			address = JsonTools.getString(jsonObject, "orderCarSendAddress");
		}
		String advisorMobile = JsonTools.getString(jsonObject, "advisorMobile");
		String advisorName = JsonTools.getString(jsonObject, "advisorName");
		String service = JsonTools.getString(jsonObject, "serviceName");
		String serviceId = JsonTools.getString(jsonObject, "serviceId");
		String serviceAddress = JsonTools.getString(jsonObject, "serviceAddress");
		String phone = JsonTools.getString(jsonObject, "orderContactNumber");
		String carID = JsonTools.getString(jsonObject, "carId");
		String plateNumber = JsonTools.getString(jsonObject, "carPlateNumber");
		String userStartTime = JsonTools.getString(jsonObject, "orderStartTime");
		String city = JsonTools.getString(jsonObject, "orderCity");
		int orderState = JsonTools.getInt(jsonObject, "orderStatus");
		// This key is required as well. Its text is parsed to an int, and 2 stays when parsing
		// fails, e.g. "1" gives 1 while "" or "yes" give 2.
		String orderIsCollectionForOthersStr = jsonObject.getString("orderIsCollectionForOthers");
		int orderIsCollectionForOthers = 2;
		try {
			orderIsCollectionForOthers = Integer.parseInt(orderIsCollectionForOthersStr);
		} catch (NumberFormatException e){
		}
		double distanceBeforeStart = JsonTools.getDouble(jsonObject, "orderDistance");
		String username = JsonTools.getString(jsonObject, "userName");
		String userGender = JsonTools.getString(jsonObject, "userGender");
		String brandIcon = JsonTools.getString(jsonObject, "brandIconName");
		String startPosition = JsonTools.getString(jsonObject, "orderStartPosition");
		String endPosition = JsonTools.getString(jsonObject, "orderEndPosition");
		String orderGuessPriceStr = JsonTools.getString(jsonObject, "orderEstimateCost");
		// This value is kept when the estimate is missing or not a number, e.g. "abc" gives 0.
		float orderGuessPrice = 0;
		try {
			orderGuessPrice = orderGuessPriceStr == null ? 0 : Float.parseFloat(orderGuessPriceStr);
		} catch (NumberFormatException e){
		}

		// Arguments follow Order's constructor order; swapping two String arguments still compiles
		// but mixes fields.
		Order order = new Order(id, orderNumber, orderState, userStartTime, mainRequire, time, phone
				, address, service, serviceId, serviceAddress, plateNumber, carID, city, distanceBeforeStart
				, advisorMobile, advisorName);
		// Only non-null values are set, so Order keeps its own values for missing keys; the start
		// and end positions below are set even when null.
		if (userGender != null){
			order.setUserGender(userGender);
		}
		if (username != null){
			order.setUserName(username);
		}
		if (brandIcon != null){
			order.setBrandIcon(brandIcon);
		}
		order.setStartPosition(startPosition);
		order.setEndPosition(endPosition);
		order.setOrderIsCollectionForOthers(orderIsCollectionForOthers);
		order.setGuessPrice(orderGuessPrice);
		return order;
	}

	/**
	 * A login reply carries the driver as the first "data" element; an empty array leaves no
	 * result.
	 */
	private void parseDriverInfo(JSONObject data, RequestResponse output) throws JSONException {
		JSONArray jsonArray = data.getJSONArray("data");
		if (jsonArray.length() > 0){
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			String id = JsonTools.getString(jsonObject, "driverId");
			String name = JsonTools.getString(jsonObject, "driverName");
			String phoneNumber = JsonTools.getString(jsonObject, "driverMobile");
			String idCardNumber = JsonTools.getString(jsonObject, "driverIdCardNumber");
			String bankAccount = JsonTools.getString(jsonObject, "driverBankAccount");
			int age = JsonTools.getInt(jsonObject, "driverAge");

			// Each flag is true only for exactly 1, e.g. 0 or 2 give false.
			boolean isDiscard = JsonTools.getInt(jsonObject, "driverIsDiscard") == 1;
			boolean isWorking = JsonTools.getInt(jsonObject, "driverIsReady") == 1;
			boolean isDriving = JsonTools.getInt(jsonObject, "driverIsDriving") == 1;
			String headUrl = JsonTools.getString(jsonObject, "driverHeadPortraitPath");

			DriverInfo userInfo = new DriverInfo(id, name, phoneNumber, idCardNumber, bankAccount, age, isDiscard, isWorking, isDriving);
			userInfo.setHeadUrl(headUrl);
			output.setResult(userInfo);
		}
	}

	/**
	 * Maps "status" to TYPE_ERROR or TYPE_SUCCESS and copies "statusMessage" as the response text;
	 * both keys are required and throw JSONException if absent.
	 */
	private void commonParseResponse(String url, JSONObject responseData, RequestResponse output) throws JSONException {
		int code = responseData.getInt("status");
		boolean isError = false;
		// Only the first group of codes is an error. The second group and any unlisted code count
		// as success, e.g. 640 gives TYPE_ERROR, 622 gives TYPE_SUCCESS, and 999 is logged and
		// then also gives TYPE_SUCCESS.
		switch (code) {
			case 101://您需要进行登陆!
			case 102://当前登陆的用户已经丢失!
			case 103://当前用户 用户名称或者密码不对!
			case 104://当前用户不可用
			case 109://channel error !!!
			case 201://order/ordervehicle201 error,msg => this order has billed !!!
			case 202://order/ordervehicle202 error,msg => this vehicle order has billed !!!
			case 203://order/ordervehicle203 error,msg => this order info is error
			case 207://order/ordervehicle207 error,msg => user has bespeak order not,finished
			case 621://服务器忙，请稍后重试
			case 624://异常操作
			case 628://这是自己的订单
			case 629://拒绝接单失败
			case 631:  //发送短信失败
			case 632: //密码错误
			case 635:  //修改密码失败
			case 636: //用户已经存在
			case 638: //邮箱已被注册
			case 640:  //已经有人接单了
			case 653://有未完成订单
				isError = true;
				break;
			case 105://siginIn/view401 error user does not exists!!!
			case 107://errot => 'syserror',
			case 110://自己发送的密码，为了试试，看密码是否设置成了功
			case 116://PHONE is error,check the phone !!!
			case 206://use new has bean login
			case 622://订单不存在
			case 623://获取错误码异常
			case 630:  //用户不存在
			case 633:  //账号被冻结
			case 634: //KEY过期
			case 637:  //登陆状态过期
				isError = false;
				break;
			default:
				// isError is still false here, so an unknown code is logged but reported as
				// success.
				MyLog.e(this, "unknown code: "+code);
				break;
		}
		output.setType(isError ? RequestResponse.ResultType.TYPE_ERROR : RequestResponse.ResultType.TYPE_SUCCESS);
		output.setResponseText(responseData.getString("statusMessage"));
	}

}
