/*
 * Holds one driving order and builds it in three ways: parseJson reads a server JSON object,
 * CREATOR rebuilds it from a Parcel filled by writeToParcel, and the constructor plus setters fill
 * it directly. getOrderStateString turns the state int into a display string. The type checks
 * (getSendType, getMaintainType, isCollaborateType and the static helpers) look only at which
 * marker letters appear in the order number. The parcel reader and writer share one field
 * sequence, so they must change together. OrderTimeComparator sorts orders by their start-time
 * string, newest first.
 */
package com.renratro.easy_car.driver.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renratro.easy_car.common.tools.JsonTools;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.R;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class Order implements Parcelable {

	/**
	 * Value of orderIsCollectionForOthers that makes order4sConfirmed return false; any other
	 * value, including the field's default 0, makes it return true.
	 */
	private static final int COLLECTION_FOR_OTHERS_DEFUALT = 2;

	/**
	 * 待确认
	 */
	public static final int ORDER_TO_BE_CONFIRMED = 0;

	/**
	 * 已确认
	 */
	public static final int ORDER_4S_CONFIRMED = 2;

	/**
	 * 客服确认
	 */
	public static final int ORDER_SA_CONFIRMED = 3;

	/**
	 * 司机已确认
	 */
	public static final int ORDER_DRIVER_CONFIRMED = 4;

	/**
	 * 司机进行中
	 */
	public static final int ORDER_IS_DRIVERING = 5;

	/**
	 * 司机行程结束
	 */
	public static final int ORDER_DRIVER_DRIVE_END = 6;
	
	/**
	 * 等待支付
	 */
	public static final int ORDER_WAITING_FOR_PAYMENT = 7;

	/**
	 * 用户已支付
	 */
	public static final int ORDER_ALREADY_PAID = 10;
	
	/**
	 * 用户取消订单
	 */
	public static final int ORDER_CAR_OWNER_CANCELED = 1;

	/**
	 * Rebuilds an Order from a Parcel filled by writeToParcel. Each read type (String, int,
	 * double, float) must line up with the matching write, or every later value is read from the
	 * wrong place.
	 */
	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {

		public Order[] newArray(int size) {
			return new Order[size];
		}

		public Order createFromParcel(Parcel source) {
			String id = source.readString();
			String number = source.readString();
			int state = source.readInt();
			String orderStarTime = source.readString();
			String comment = source.readString();
			String receiveCarTime = source.readString();
			String contactNumber = source.readString();
			String receiveCarAddress = source.readString();
			String serviceName = source.readString();
			String serviceId = source.readString();
			String serviceAddress = source.readString();

			String carPlateNumber = source.readString();
			String carId = source.readString();
			String city = source.readString();
			double distance2end = source.readDouble();
			String advisorMobile = source.readString();
			String advisorName = source.readString();
			String userName = source.readString();
			String userGender = source.readString();
			String startPosition = source.readString();
			String endPosition = source.readString();
			float guessPrice = source.readFloat();
			String brandIcon = source.readString();
			int orderIsCollectionForOthers = source.readInt();

			// The constructor takes the first seventeen values and the last seven go through
			// setters. The positional order here is not the parcel order for every field, so match
			// arguments by name.
			Order orderResult = new Order(id, number, state, orderStarTime,
					comment, receiveCarTime, contactNumber, receiveCarAddress,
					serviceName, serviceId, serviceAddress, carPlateNumber,
					carId, city, distance2end, advisorMobile, advisorName);
			orderResult.setUserName(userName);
			orderResult.setUserGender(userGender);
			orderResult.setStartPosition(startPosition);
			orderResult.setEndPosition(endPosition);
			orderResult.setGuessPrice(guessPrice);
			orderResult.setBrandIcon(brandIcon);
			orderResult.setOrderIsCollectionForOthers(orderIsCollectionForOthers);
			return orderResult;
		}

	};

	/**
	 * Maps a state code to its localized label through the app's string resources. The codes are
	 * not contiguous: 8 and 9 have no case, so state 9, for example, falls to default, is logged,
	 * and the method returns null, which callers must expect.
	 */
	public static String getOrderStateString(Context context, int state) {
		String orderState = null;
		Resources res = context.getResources();
		switch (state) {
		case ORDER_TO_BE_CONFIRMED:
			orderState = res.getString(R.string.order_state_wait_for_ensure);
			break;
		case ORDER_CAR_OWNER_CANCELED:
			orderState = res.getString(R.string.order_state_user_canceled);
			break;
		case ORDER_4S_CONFIRMED:
			orderState = res.getString(R.string.order_state_4s_confirmed);
			break;
		case ORDER_SA_CONFIRMED:
			orderState = res.getString(R.string.order_state_sa_confirmed);
			break;
		case ORDER_DRIVER_CONFIRMED:
			orderState = res.getString(R.string.order_state_driver_confirmed);
			break;
		case ORDER_IS_DRIVERING:
			orderState = res.getString(R.string.order_state_driver_is_driving);
			break;
		case ORDER_DRIVER_DRIVE_END:
			orderState = res.getString(R.string.order_state_driver_drive_end);
			break;
		case ORDER_ALREADY_PAID:
			orderState = res.getString(R.string.order_status_paid);
			break;
		case ORDER_WAITING_FOR_PAYMENT:
			orderState = res.getString(R.string.order_state_wait_for_payment);
			break;
		default:
			MyLog.e("Order", "Unknown status:" + state);
		}
		return orderState;

	}

	/**
	 * Checks for "R" before "S", so a number holding both letters is labelled as going to the 4S
	 * shop, and a number with neither gives null. There is no empty check here, so number must be
	 * non-null.
	 */
	public String getSendTypeString(Context context) {
		if (number.indexOf("R") != -1) {
			return context.getResources().getString(R.string.receive_to_4s);
		} else if (number.indexOf("S") != -1) {
			return context.getResources().getString(R.string.send_car_to_home);
		} else {
			return null;
		}
	}

	/**
	 * Uses the same letter test as getSendTypeString but returns an enum, and maps a null or empty
	 * number to TYPE_UNKNOWN instead of reading it.
	 */
	public OrderType getSendType() {
		if (TextUtils.isEmpty(number)) {
			return OrderType.TYPE_UNKNOWN;
		}
		if (number.indexOf("R") != -1) {
			return OrderType.TYPE_SEND_TO_4S;
		} else if (number.indexOf("S") != -1) {
			return OrderType.TYPE_SEND_TO_HOME;
		} else {
			return OrderType.TYPE_UNKNOWN;
		}
	}

	/**
	 * Tests "M" before "O", so a number containing both is TYPE_MAINTAIN; a null or empty number,
	 * or one with neither letter, gives TYPE_UNKNOWN.
	 */
	public OrderType getMaintainType() {
		if (TextUtils.isEmpty(number)) {
			return OrderType.TYPE_UNKNOWN;
		}
		if (number.indexOf("M") != -1) {
			return OrderType.TYPE_MAINTAIN;
		} else if (number.indexOf("O") != -1) {
			return OrderType.TYPE_NORMAL;
		} else {
			return OrderType.TYPE_UNKNOWN;
		}
	}
	
	/**
	 * Returns an enum, not a boolean: "C" wins over "N", and a null or empty number, or one with
	 * neither letter, gives TYPE_UNKNOWN.
	 */
	public OrderType isCollaborateType() {
		if (TextUtils.isEmpty(number)) {
			return OrderType.TYPE_UNKNOWN;
		}
		if (number.indexOf("C") != -1) {
			return OrderType.TYPE_COLLABORATE;
		} else if(number.indexOf("N") != -1){
			return OrderType.TYPE_NON_COLLABORATE;
		} else {
			return OrderType.TYPE_UNKNOWN;
		}
	}
	
	/**
	 * 是否是协作订单
	 * @param orderNumber
	 * @return
	 */
	public static boolean isCollaborate(String orderNumber) {
		// Starts false, so a number with neither "C" nor "N" is reported false, the same result as
		// one with "N". orderNumber must be non-null.
		boolean ret = false;
		if (orderNumber.indexOf("C") != -1) {
			ret = true;
		} else if (orderNumber.indexOf("N") != -1) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * 送往4s店
	 * @param orderNumber
	 * @return
	 */
	public static boolean isSendTo4s(String orderNumber) {
		// True whenever "R" appears anywhere in the number, the same test getSendType uses for
		// TYPE_SEND_TO_4S; orderNumber must be non-null.
		return orderNumber.indexOf("R") != -1;
	}
	
	/**
	 * Sorts by plain String.compareTo on orderStarTime, which matches time order only when all
	 * values share one fixed-width format. Example: "10:05" against "09:30" compares positive, is
	 * negated to negative, so the 10:05 order comes first.
	 */
	public static class OrderTimeComparator implements Comparator<Order> {

		@Override
		public int compare(Order order1, Order order2) {
			String date1 = order1.orderStarTime;
			String date2 = order2.orderStarTime;
			// Negated to give descending order; an order without a date comes after one with a date.
			if (!TextUtils.isEmpty(date1)) {
				//这里是降序
				return TextUtils.isEmpty(date2) ? -1 : -date1.compareTo(date2);
			} else if (!TextUtils.isEmpty(date2)) {
				// Only order2 has a date, so order1 sorts after it.
				return 1;
			}
			// Neither order has a date, so they count as equal and keep their relative place in a
			// stable sort.
			return 0;
		}

	}

	/** 订单号 */
	private String number;

	/** id */
	private String id;

	/** 订单状态 */
	private int state;

	/** 下单时间 */
	private String orderStarTime;

	/** 备注 */
	private String comment;

	/** 接车时间时间 */
	private String receiveCarTime;

	/** 联系电话 */
	private String contactNumber;

	/** 接车地址 */
	private String receiveCarAddress;

	/** 4s店名称 */
	private String serviceName;

	/** 4s店编号 */
	private String serviceId;

	/** 4s店地址 */
	private String serviceAddress;

	/** 车牌号 */
	private String carPlateNumber;

	/** 车型（车的id） */
	private String carId;

	/** 城市 */
	private String city;
	
	/** distance to the end*/
	private double distance2end;

	private String advisorMobile;

	private String advisorName;

	/**
	 * Set only through setBrandIcon; parseJson never sets it, so it stays null there, while
	 * CREATOR restores it from the parcel.
	 */
	private String brandIcon;
	
	/** 开始位置 */
	private String startPosition;
	
	/** 结束位置 */
	private String endPosition;
	
	/** 预估价格 */
	private float guessPrice;
	
	/** 是否是为他人叫车*/
	private int orderIsCollectionForOthers;
	
	/**
	 * Not a constructor argument; parseJson and CREATOR set it through setUserName afterwards, as
	 * they do userGender.
	 */
	private String userName;
	
	private String userGender;
	
	/**
	 * @param id
	 * @param number
	 * @param state
	 * @param orderStarTime
	 * @param comment
	 * @param receiveCarTime
	 * @param contactNumber
	 * @param receiveCarAddress
	 * @param serviceName
	 * @param serviceId
	 * @param serviceAddress
	 * @param carPlateNumber
	 * @param carId
	 * @param city
	 * @param distance
	 * @param advisorMobile
	 * @param advisorName
	 */
	public Order(String id, String number, int state, String orderStarTime,
			String comment, String receiveCarTime, String contactNumber,
			String receiveCarAddress, String serviceName, String serviceId,
			String serviceAddress, String carPlateNumber, String carId,
			String city, double distance, String advisorMobile,
			String advisorName) {
		// Sets only these seventeen fields. userName, userGender, startPosition, endPosition,
		// guessPrice, brandIcon and orderIsCollectionForOthers stay null or zero until their
		// setters run.
		super();
		this.id = id;
		this.number = number;
		this.state = state;
		this.orderStarTime = orderStarTime;
		this.comment = comment;
		this.receiveCarTime = receiveCarTime;
		this.contactNumber = contactNumber;
		this.receiveCarAddress = receiveCarAddress;
		this.serviceName = serviceName;
		this.serviceId = serviceId;
		this.serviceAddress = serviceAddress;
		this.carPlateNumber = carPlateNumber;
		this.carId = carId;
		this.city = city;
		// The parameter named distance is stored as distance2end, which is parcelled as a double
		// and read back by getDistance2end.
		this.distance2end = distance;
		this.advisorMobile = advisorMobile;
		this.advisorName = advisorName;
	}

	/**
	 * @return the guessPrice
	 */
	public float getGuessPrice() {
		return guessPrice;
	}

	/**
	 * @param guessPrice the guessPrice to set
	 */
	public void setGuessPrice(float guessPrice) {
		this.guessPrice = guessPrice;
	}

	public String getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}

	public String getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(String endPosition) {
		this.endPosition = endPosition;
	}

	public boolean order4sConfirmed() {
		// Example: the field defaults to 0, as after parseJson, which never sets it, so this
		// returns true. Only a value of 2, from setOrderIsCollectionForOthers or the parcel, makes
		// it false.
		return orderIsCollectionForOthers != COLLECTION_FOR_OTHERS_DEFUALT;
	}

	/**
	 * @param orderIsCollectionForOthers the orderIsCollectionForOthers to set
	 */
	public void setOrderIsCollectionForOthers(int orderIsCollectionForOthers) {
		this.orderIsCollectionForOthers = orderIsCollectionForOthers;
	}
	
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the brandIcon
	 */
	public String getBrandIcon() {
		return brandIcon;
	}

	/**
	 * @param brandIcon
	 *            the brandIcon to set
	 */
	public void setBrandIcon(String brandIcon) {
		this.brandIcon = brandIcon;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the userGender
	 */
	public String getUserGender() {
		return userGender;
	}

	/**
	 * @param userGender the userGender to set
	 */
	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	/**
	 * @param advisorMobile
	 *            the advisorMobile to set
	 */
	public void setAdvisorMobile(String advisorMobile) {
		this.advisorMobile = advisorMobile;
	}

	/**
	 * @param advisorName
	 *            the advisorName to set
	 */
	public void setAdvisorName(String advisorName) {
		this.advisorName = advisorName;
	}

	/**
	 * @return the carId
	 */
	public String getCarId() {
		return carId;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return the receiveCarTime
	 */
	public String getReceiveCarTime() {
		return receiveCarTime;
	}

	/**
	 * @return the contactNumber
	 */
	public String getContactNumber() {
		return contactNumber;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * @return the receiveCarAddress
	 */
	public String getReceiveCarAddress() {
		return receiveCarAddress;
	}

	/**
	 * @return the serviceAddress
	 */
	public String getServiceAddress() {
		return serviceAddress;
	}

	/**
	 * @return the advisorMobile
	 */
	public String getAdvisorMobile() {
		return advisorMobile;
	}

	/**
	 * @return the advisorName
	 */
	public String getAdvisorName() {
		return advisorName;
	}
	
	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public int getState() {
		return state;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getCarPlateNumber() {
		return carPlateNumber;
	}

	/**
	 * @return the distance
	 */
	public double getDistance2end() {
		return distance2end;
	}
	
	public String getOrderStarTime() {
		return orderStarTime;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel, so no content flags are reported.
		return 0;
	}

	/**
	 * Must write in exactly the order CREATOR reads, including the double for distance2end, the
	 * float for guessPrice and the trailing int for orderIsCollectionForOthers.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(number);
		dest.writeInt(state);
		dest.writeString(orderStarTime);
		dest.writeString(comment);
		dest.writeString(receiveCarTime);
		dest.writeString(contactNumber);
		dest.writeString(receiveCarAddress);
		dest.writeString(serviceName);
		dest.writeString(serviceId);
		dest.writeString(serviceAddress);
		dest.writeString(carPlateNumber);
		dest.writeString(carId);
		dest.writeString(city);
		dest.writeDouble(distance2end);

		dest.writeString(advisorMobile);
		dest.writeString(advisorName);
		
		// These seven values follow advisorName; CREATOR passes them to setters, not to the
		// constructor.
		dest.writeString(userName);
		dest.writeString(userGender);
		dest.writeString(startPosition);
		dest.writeString(endPosition);
		dest.writeFloat(guessPrice);
		dest.writeString(brandIcon);
		dest.writeInt(orderIsCollectionForOthers);
	}

	/**
	 * Builds an Order from a server JSON object using the server's key names (orderNumber,
	 * orderStatus, orderDistance and others). id, orderStarTime, comment and serviceId are passed
	 * as null, and brandIcon and orderIsCollectionForOthers are never set, so they stay null and
	 * 0. Logs and returns null if JsonTools throws JSONException.
	 */
	public static Order parseJson(JSONObject orderJson) {
		try {
			String orderNumber = JsonTools.getString(orderJson, "orderNumber");
			String receiveCarTime = JsonTools.getString(orderJson,
					"orderUserSubscribeTime");
			String receiveCarAddress = JsonTools.getString(orderJson,
					"orderCarAddress");
			String advisorMobile = JsonTools.getString(orderJson,
					"advisorMobile");
			String advisorName = JsonTools.getString(orderJson, "advisorName");
			String serviceName = JsonTools.getString(orderJson, "serviceName");
			String serviceAddress = JsonTools.getString(orderJson,
					"serviceAddress");
			String contactNumber = JsonTools.getString(orderJson,
					"orderContactNumber");
			String carId = JsonTools.getString(orderJson, "carId");
			String carPlateNumber = JsonTools
					.getString(orderJson, "carPlateNumber");
			String city = JsonTools.getString(orderJson, "orderCity");

			int status = JsonTools.getInt(orderJson, "orderStatus");
			double distance = JsonTools.getDouble(orderJson, "orderDistance");

			String userName = JsonTools.getString(orderJson, "userName");
			String userGender = JsonTools.getString(orderJson, "userGender");
			String startPosition = JsonTools.getString(orderJson, "orderStartPosition");
			String endPosition = JsonTools.getString(orderJson, "orderEndPosition");
			// The estimate arrives as a string and is parsed here. A null value, or text that
			// Float.parseFloat rejects, leaves 0, while "12.5" gives 12.5f.
			String guessPriceString = JsonTools.getString(orderJson, "orderEstimateCost");
			float guessPrice = 0;
			if (guessPriceString != null) {
				try {
					guessPrice = Float.parseFloat(guessPriceString);
				} catch (NumberFormatException e) {
					
				}
			}
			
			// The arguments are positional: nulls fill id, orderStarTime, comment and serviceId,
			// and the value under orderUserSubscribeTime goes into receiveCarTime.
			Order orderResult = new Order(null, orderNumber, status, null, null,
					receiveCarTime, contactNumber, receiveCarAddress,
					serviceName, null, serviceAddress, carPlateNumber, carId,
					city, distance, advisorMobile, advisorName);
			orderResult.setUserGender(userGender);
			orderResult.setUserName(userName);
			orderResult.setStartPosition(startPosition);
			orderResult.setEndPosition(endPosition);
			orderResult.setGuessPrice(guessPrice);
			return orderResult;
		} catch (JSONException e) {
			e.printStackTrace();
			MyLog.e(Order.class, "parse json error when create order");
			return null;
		}
	}
	
	/**
	 * Results of the letter tests on the order number. One enum serves three separate checks (send
	 * direction, maintenance, collaboration), and all three share TYPE_UNKNOWN.
	 */
	public enum OrderType {
		TYPE_UNKNOWN,
		TYPE_SEND_TO_4S,
		TYPE_SEND_TO_HOME,
		TYPE_MAINTAIN,
		TYPE_NORMAL,
		
		
		/**
		 * 协作订单
		 */
		TYPE_COLLABORATE,
		
		/**
		 * 非协作订单
		 */
		TYPE_NON_COLLABORATE,
	}
}
