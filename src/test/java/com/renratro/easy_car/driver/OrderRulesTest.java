/*
 * Pins down the model rules the order screens rest on. Order reads its send and maintain types
 * from letters in its number, and OrderTimeComparator sorts start times newest first. Order and
 * RegisterInfo must come back from a parcel field for field, and ResponseParser must keep the
 * owner's name and gender from an order-detail reply. Orders are built through two helpers that
 * set only the number or the start time and leave the other arguments null or zero.
 */
package com.renratro.easy_car.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.driver.internet.ResponseParser;
import com.renratro.easy_car.driver.model.Order;
import com.renratro.easy_car.driver.model.Order.OrderType;
import com.renratro.easy_car.driver.model.RegisterInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the order jobs rest on: the order number's letters, the history's order, parcels, the server's order. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

	@Test
	public void theOrderNumbersLettersGiveItsTypes() {
		// The send type comes from R (to the 4S shop) or S (home). In S1R the S appears earlier,
		// yet R decides, so the letter's priority wins over its position. A number with neither
		// letter, or a null number, gives unknown.
		assertEquals(OrderType.TYPE_SEND_TO_4S, numbered("R20240520001M1001").getSendType());
		assertEquals(OrderType.TYPE_SEND_TO_HOME, numbered("S20240520002O1002").getSendType());
		assertEquals(OrderType.TYPE_SEND_TO_4S, numbered("S1R").getSendType()); // R first
		assertEquals(OrderType.TYPE_UNKNOWN, numbered("20240520").getSendType());
		assertEquals(OrderType.TYPE_UNKNOWN, numbered(null).getSendType());
		// isSendTo4s applies the same R check to a bare number.
		assertTrue(Order.isSendTo4s("R20240520001M1001"));
		assertFalse(Order.isSendTo4s("S20240520002O1002"));

		// The maintain type reads M as maintain and O as normal, and M outranks O wherever it
		// sits: in S1O2M the O comes first and M still decides. A number with neither letter,
		// including the empty one, gives unknown.
		assertEquals(OrderType.TYPE_MAINTAIN, numbered("R20240520001M1001").getMaintainType());
		assertEquals(OrderType.TYPE_NORMAL, numbered("S20240520002O1002").getMaintainType());
		assertEquals(OrderType.TYPE_MAINTAIN, numbered("S1O2M").getMaintainType()); // M first
		assertEquals(OrderType.TYPE_UNKNOWN, numbered("S1").getMaintainType());
		assertEquals(OrderType.TYPE_UNKNOWN, numbered("").getMaintainType());
	}

	@Test
	public void theTimeComparatorPutsTheNewestFirst() {
		// Three times in shuffled order must come out descending: the 12th, then the 11th, then
		// the 10th.
		List<Order> orders = new ArrayList<>(Arrays.asList(started("2024-05-10 08:00:00"),
				started("2024-05-12 15:00:00"), started("2024-05-11 09:30:00")));
		orders.sort(new Order.OrderTimeComparator());
		assertEquals("2024-05-12 15:00:00", orders.get(0).getOrderStarTime());
		assertEquals("2024-05-11 09:30:00", orders.get(1).getOrderStarTime());
		assertEquals("2024-05-10 08:00:00", orders.get(2).getOrderStarTime());

		Order.OrderTimeComparator comparator = new Order.OrderTimeComparator();
		// Equal times, two nulls, and an empty time against a null all compare as 0, so any two
		// missing times count as equal.
		assertEquals(0, comparator.compare(started("2024-05-10 08:00:00"), started("2024-05-10 08:00:00")));
		assertEquals(0, comparator.compare(started(null), started(null)));
		assertEquals(0, comparator.compare(started(""), started(null)));

		List<Order> someWithoutTime = new ArrayList<>(Arrays.asList(started(null),
				started("2024-05-10 08:00:00"), started(""), started("2024-05-12 15:00:00")));
		// With missing times mixed in, the two real times take the first two places, newest first.
		// Null and empty times therefore sort after every real one.
		someWithoutTime.sort(comparator);
		assertEquals("2024-05-12 15:00:00", someWithoutTime.get(0).getOrderStarTime());
		assertEquals("2024-05-10 08:00:00", someWithoutTime.get(1).getOrderStarTime());
	}

	@Test
	public void anOrderAndRegisterInfoComeBackFromAParcel() {
		// Every constructor field gets a distinct value, so two fields swapped between
		// writeToParcel and createFromParcel would show up in the comparison.
		Order order = new Order("1001", "R20240520001M1001", 4, "2024-05-20 08:30:00", "换机油",
				"2024-05-20 10:00", "13611112222", "陆家嘴环路1000号", "徐汇4S店", "4S01", "漕溪北路200号",
				"沪A12345", "car-101", "上海市", 7764.5, "13722223333", "赵顾问");
		order.setUserName("王先生");
		order.setUserGender("男");
		order.setStartPosition("31.2397,121.4998");
		order.setEndPosition("31.1956,121.4365");
		order.setGuessPrice(58.5f);
		order.setBrandIcon("audi.png");
		order.setOrderIsCollectionForOthers(2); // not confirmed by the 4S shop
		// describe lists every getter, so equal lists mean every field survived, including the
		// 4S-confirmed flag that was set through the value 2.
		assertEquals(describe(order), describe(throughParcel(order, Order.CREATOR)));

		RegisterInfo info = new RegisterInfo("13800000000", "123456", "1234567", "654321");
		info.setName("张师傅");
		info.setIdCardNumber("310101198001011234");
		info.setIdCardImageUrl("uploads/1.jpg");
		info.setDriveCardImageUrl("uploads/2.jpg");
		info.setBankAccount("6222020200112233445");
		info.setHeadImageUrl("uploads/3.jpg");
		assertEquals(describe(info), describe(throughParcel(info, RegisterInfo.CREATOR)));
	}

	@Test
	public void theServersOrderKeepsTheOwnersNameAndGender() throws Exception {
		// The reply carries no estimate and sends the collection flag as a string. Parsing must
		// still succeed and keep userName and userGender.
		JSONObject sent = new JSONObject().put("orderNumber", "S20240520002O1002").put("userName", "李女士")
				.put("userGender", "女").put("orderIsCollectionForOthers", "1"); // and no estimate
		RequestResponse read = new RequestResponse();
		// The order is wrapped as a one-element data array beside status 200 and an empty message,
		// the reply shape parsed for GET_ORDER_DETAIL. The parser puts the Order into read's
		// result.
		new ResponseParser().parseResponse(URLRequest.GET_ORDER_DETAIL,
				new JSONObject().put("status", 200).put("statusMessage", "").put("data", new JSONArray().put(sent)), read);
		Order order = (Order) read.getResult();
		assertEquals("李女士", order.getUserName());
		assertEquals("女", order.getUserGender());
	}

	private static Order numbered(String number) {
		// Only the number varies; state 2 and a zero distance are fixed because the type checks
		// ignore them.
		return new Order(null, number, 2, null, null, null, null, null, null, null, null, null, null, null, 0, null,
				null);
	}

	private static Order started(String time) {
		// Number S1O and state 10 are fixed; only the start time varies for the comparator checks.
		return new Order(null, "S1O", 10, time, null, null, null, null, null, null, null, null, null, null, 0, null,
				null);
	}

	/** Writes the value and reads it back, as the system does with an intent's extras. */
	private static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		// Writing leaves the position at the end of the data, so it is rewound before reading or
		// createFromParcel would find nothing.
		parcel.setDataPosition(0);
		T copy = creator.createFromParcel(parcel);
		// No bytes left means createFromParcel read exactly what writeToParcel wrote. A field
		// written but never read would leave data behind.
		assertEquals("all that was written is read", 0, parcel.dataAvail());
		parcel.recycle();
		return copy;
	}

	private static List<Object> describe(Order o) {
		// Each field's value goes into a list, so List.equals compares the two orders field by
		// field with each value's own equals, boxed numbers included.
		return Arrays.asList(o.getId(), o.getNumber(), o.getState(), o.getOrderStarTime(), o.getComment(),
				o.getReceiveCarTime(), o.getContactNumber(), o.getReceiveCarAddress(), o.getServiceName(),
				o.getServiceId(), o.getServiceAddress(), o.getCarPlateNumber(), o.getCarId(), o.getCity(),
				o.getDistance2end(), o.getAdvisorMobile(), o.getAdvisorName(), o.getUserName(), o.getUserGender(),
				o.getStartPosition(), o.getEndPosition(), o.getGuessPrice(), o.getBrandIcon(), o.order4sConfirmed());
	}

	private static List<Object> describe(RegisterInfo r) {
		// Covers the four constructor arguments and every setter used above, so each RegisterInfo
		// field is compared.
		return Arrays.asList(r.getName(), r.getPhoneNumber(), r.getPassword(), r.getRePassword(),
				r.getIdCardNumber(), r.getAuthCode(), r.getIdCardImageUrl(), r.getDriveCardImageUrl(),
				r.getBankAccount(), r.getHeadImageUrl());
	}
}
