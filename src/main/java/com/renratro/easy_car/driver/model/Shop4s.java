/*
 * Describes one 4S service shop, with contact details, brand, map position, city, a partner flag
 * and a sort rank, and can be passed through a Parcel. Natural ordering is ascending by sort, and
 * shops built without an explicit rank get 100. createServiceIdData builds a one-key JSON object
 * that carries a shop id.
 */
package com.renratro.easy_car.driver.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop4s implements Parcelable, Comparable<Shop4s> {

	/**
	 * Rank given by the nine-argument constructor; because compareTo sorts ascending, shops ranked
	 * below 100 come ahead of these defaults.
	 */
	private static final int DEFAULT_SORT_ORDER = 100;

	/**
	 * Reads the ten values in writeToParcel order; the partner flag travels as a string, not a
	 * boolean.
	 */
	public static final Parcelable.Creator<Shop4s> CREATOR = new Parcelable.Creator<Shop4s>() {

		@Override
		public Shop4s createFromParcel(Parcel source) {
			String name = source.readString();
			String address = source.readString();
			String phoneNumber = source.readString();
			String icon = source.readString();
			String brand = source.readString();
			String serviceId = source.readString();
			String mapPosition = source.readString();
			String city = source.readString();
			// Only the exact string "1" means partner; "0", null or any other text becomes false.
			boolean isPatener = "1".equals(source.readString());
			int sort = source.readInt();
			Shop4s shop4sResult = new Shop4s(name, address, phoneNumber, icon,
					brand, serviceId, mapPosition, city, isPatener, sort);

			return shop4sResult;
		}

		@Override
		public Shop4s[] newArray(int size) {
			return new Shop4s[size];
		}
	};
	
	/** 名称 */
	private String name;

	/** 地址 */
	private String address;

	/** 服务电话 */
	private String phoneNumber;

	/** 图标路径 */
	private String icon;

	/** 品牌 */
	private String brand;

	/** 唯一标识 */
	private String serviceId;

	/** 坐标 */
	private String mapPosition;

	/** 城市 */
	private String city;

	/** 是否是合作商 */
	private boolean isPatener;

	/** 店铺的排序 */
	private int sort;

	/**
	 * 构造函数
	 * 
	 * @param name
	 * @param address
	 * @param phoneNumber
	 * @param icon
	 * @param brand
	 * @param serviceId
	 * @param mapPosition
	 * @param city
	 * @param isPatener
	 * @param sort
	 */
	public Shop4s(String name, String address, String phoneNumber, String icon,
			String brand, String serviceId, String mapPosition, String city,
			boolean isPatener, int sort) {
		super();
		this.name = name;
		this.address = address;
		this.phoneNumber = phoneNumber;
		this.icon = icon;
		this.brand = brand;
		this.serviceId = serviceId;
		this.mapPosition = mapPosition;
		this.city = city;
		this.isPatener = isPatener;
		this.sort = sort;
	}

	public Shop4s(String name, String address, String phoneNumber, String icon,
			String brand, String serviceId, String mapPosition, String city,
			boolean isPatener) {
		// Delegates with DEFAULT_SORT_ORDER, so shops made this way tie with each other under
		// compareTo.
		this(name, address, phoneNumber, icon, brand, serviceId, mapPosition,
				city, isPatener, DEFAULT_SORT_ORDER);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the isPatener
	 */
	public boolean isPatener() {
		return isPatener;
	}

	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @return the brand
	 */
	public String getBrand() {
		return brand;
	}

	/**
	 * @return the serviceId
	 */
	public String getServiceId() {
		return serviceId;
	}

	/**
	 * @return the mapPosition
	 */
	public String getMapPosition() {
		return mapPosition;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return the order
	 */
	public int getOrder() {
		// Returns the sort rank that compareTo uses.
		return sort;
	}

	@Override
	public String toString() {
		return "Shop4s [name=" + name + ", address=" + address
				+ ", phoneNumber=" + phoneNumber + ", icon=" + icon + ", brand="
				+ brand + ", serviceId=" + serviceId + ", mapPosition="
				+ mapPosition + ", city=" + city + ", isPatener=" + isPatener
				+ ", sort=" + sort + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** 写到parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(phoneNumber);
		dest.writeString(icon);
		dest.writeString(brand);
		dest.writeString(serviceId);
		dest.writeString(mapPosition);
		dest.writeString(city);
		// Written as "1" or "0" to match the string check in CREATOR.
		dest.writeString(isPatener ? "1" : "0");
		// Written last, so CREATOR reads it last with readInt.
		dest.writeInt(sort);
	}

	public static JSONObject createServiceIdData(String serviceId)
			throws JSONException {
		// Uses the single key "serviceServiceId"; a JSONException goes to the caller instead of
		// being caught here.
		JSONObject result = new JSONObject();
		result.put("serviceServiceId", serviceId);
		return result;
	}

	@Override
	public int compareTo(Shop4s another) {
		// Sorts ascending by sort. Example: a shop with sort 5 against one with the default 100
		// gives 5 - 100 = -95, so the rank-5 shop comes first; equal ranks give 0.
		return this.sort - another.sort;
	}

}
