/*
 * Follows one order from offer to pickup to check the navigation banner and the Baidu map
 * direction link that the navigation button opens. It also checks how MapTools turns positions
 * into "latitude,longitude" text and back. navigate taps the button and returns the data of the
 * view intent it started: its origin is the latest position and its destination is the order's
 * current target.
 */
package com.renratro.easy_car.driver.activity;

import static com.renratro.easy_car.driver.activity.MainScreenJobsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.renratro.easy_car.common.tools.MapTools;
import com.renratro.easy_car.driver.AndroidSystem;
import com.renratro.easy_car.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The banner and the navigation button of an order in states 4 and 5. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

	private AndroidSystem system;

	@Before
	public void setUp() {
		system = new AndroidSystem();
	}

	@After
	public void tearDown() {
		system.shutdown();
	}

	private static String navigate(MainActivity main) {
		click(main.findViewById(R.id.btn_start_navigation));
		// The intent is consumed here, so each call reads the intent started by its own tap.
		Intent intent = shadowOf(AndroidSystem.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void bannerShowsWhereToDriveAndNavigationStartsFromTheLastFix() throws Exception {
		MainActivity main = MainScreenJobsTest.openMain(system);
		View banner = main.findViewById(R.id.container_navigation);
		TextView address = main.findViewById(R.id.text_position);
		assertFalse(banner.isShown());
		MainScreenJobsTest.logIn(system, main);
		click(main.findViewById(R.id.btn_left));
		AndroidSystem.waitFor(main::isWorking);

		// the next position upload is offered the nearest waiting order, R20240520001M1001
		system.fireAlarms();
		// fireAlarms triggers the position upload; the offer arrives asynchronously, so the test
		// waits until some screen has been started and then takes it.
		AndroidSystem.waitFor(() -> shadowOf(AndroidSystem.app()).peekNextStartedActivity() != null);
		system.startNext();
		// The banner stays hidden until the order is actually received.
		assertFalse(banner.isShown());
		click(main.findViewById(R.id.btn_receive_order));
		AndroidSystem.waitFor(banner::isShown);
		assertEquals("上海市浦东新区陆家嘴环路1000号", address.getText().toString());
		// The origin is the startup position LAT, LNG and the destination is the order's first
		// stop.
		assertEquals("baidumap://map/direction?origin=31.23,121.49&destination=31.2397,121.4998&mode=driving",
				navigate(main));

		// After arriving at the start, the banner switches to the order's second address and the
		// link's destination follows it.
		click(main.findViewById(R.id.btn_arrive_start));
		AndroidSystem.waitFor(() -> address.getText().toString().equals("上海市徐汇区漕溪北路200号"));
		// the position button's one fix does not stop the fixes that working takes
		click(main.findViewById(R.id.btn_position));
		// The position given after the button's single update still becomes the origin, which
		// shows that working keeps receiving positions.
		system.giveFix(31.22, 121.47);
		assertEquals("baidumap://map/direction?origin=31.22,121.47&destination=31.1956,121.4365&mode=driving",
				navigate(main));
	}

	/** Positions travel as "latitude,longitude" between the app and the backend. */
	@Test
	public void positionStringsRoundTripAndBadOnesGiveNoPoint() {
		BDLocation fix = new BDLocation();
		fix.setLatitude(0.0001);
		fix.setLongitude(-121.4737);
		String text = MapTools.bdLocation2String(fix);
		// Here latitude comes out with five decimals and longitude with four, and parsing returns
		// both values exactly.
		assertEquals("0.00010,-121.4737", text);
		LatLng point = MapTools.String2LatLng(text);
		assertEquals(0.0001, point.latitude, 0);
		assertEquals(-121.4737, point.longitude, 0);
		// Spaces around either number are tolerated.
		assertEquals(31.2397, MapTools.String2LatLng(" 31.2397 , 121.4998 ").latitude, 0);
		// Null, empty text, one part, three parts, non-numbers and NaN all give null instead of
		// throwing.
		for (String bad : new String[] {null, "", "31.2", "31.2,121.4,0", "a,b", "NaN,1"}) {
			assertNull(bad, MapTools.String2LatLng(bad));
		}
	}
}
