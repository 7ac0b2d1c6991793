/*
 * Tests the main screen's own controls and also provides the helpers the other screen tests reuse.
 * openMain supplies a position at LAT, LNG before the welcome screen runs, so every test starts
 * with the map there. logIn returns to a resumed, logged-in main screen. Toasts, dialogs, started
 * intents and drawable resource ids are read through Robolectric shadows, and AndroidSystem.pass
 * advances the clock for timed behaviour.
 */
package com.renratro.easy_car.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.renratro.easy_car.driver.AndroidSystem;
import com.renratro.easy_car.driver.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The main screen's own jobs: working panel, bar buttons, position, zoom, back key. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	/**
	 * The first position each test supplies; NavigationJobsTest expects it as the navigation
	 * origin 31.23,121.49.
	 */
	static final double LAT = 31.23, LNG = 121.49;

	private AndroidSystem system;

	@Before
	public void setUp() {
		system = new AndroidSystem();
	}

	@After
	public void tearDown() {
		system.shutdown();
	}

	/** The welcome screen gets the device's fix and opens the main screen. */
	static MainActivity openMain(AndroidSystem system) throws Exception {
		// The position has to be given before welcome starts, because the wait below ends only
		// once welcome has what it needs and finishes.
		system.giveFix(LAT, LNG);
		Activity welcome = system.start(new Intent(AndroidSystem.app(), WelcomActivity.class));
		AndroidSystem.waitFor(welcome::isFinishing);
		system.close(welcome);
		return system.startNext();
	}

	/** Logs in through the login screen that the working panel opens. */
	static void logIn(AndroidSystem system, MainActivity main) throws Exception {
		click(main.findViewById(R.id.btn_left));
		LoginActivity login = system.startNext();
		((EditText) login.findViewById(R.id.edit_text_phone_number)).setText("13800000000");
		((EditText) login.findViewById(R.id.edit_text_password)).setText("123456");
		click(login.findViewById(R.id.btn_login));
		AndroidSystem.waitFor(login::isFinishing);
		system.close(login);
		system.resume(main);
	}

	/** A tap: the app's buttons take the next tap only after the looper has run. */
	static void click(View view) {
		view.performClick();
		AndroidSystem.idle();
	}

	/** The newest dialog on the screen with this message, or null. */
	static AlertDialog dialogSaying(String message) {
		// Walks the shown dialogs from newest to oldest so the most recent match wins;
		// String.valueOf turns a missing message into the text null instead of throwing.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	static String nextStarted() {
		Intent intent = shadowOf(AndroidSystem.app()).getNextStartedActivity();
		// Each call consumes the next started intent, so repeated calls read successive starts;
		// null means nothing was started.
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	private static int background(View view) {
		// The resource id the background drawable was created from, which tells the left button's
		// login, start and stop looks apart.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void workingPanelOffersLoginAndRegisterThenStartAndStopWork() throws Exception {
		MainActivity main = openMain(system);
		View left = main.findViewById(R.id.btn_left), register = main.findViewById(R.id.btn_right);
		// Before login the left button has the login look, the register button is visible with its
		// label, and tapping register opens its screen.
		assertEquals(R.drawable.map_nav_login_bg, background(left));
		assertTrue(register.isShown() && AndroidSystem.visibleText(main).contains("注册\n"));
		click(register);
		assertEquals(".activity.RegisterActivity", nextStarted());

		logIn(system, main);
		assertFalse(register.isShown());
		assertEquals(R.drawable.map_nav_start_bg, background(left));
		// The count is taken before the taps so the wait below counts exactly the two toasts they
		// cause.
		int toasts = ShadowToast.shownToastCount();
		synchronized (system.backend()) { // the backend answers once both taps are made
			click(left);
			click(left);
		}
		AndroidSystem.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		// After two quick taps the driver must end up working, with the start toast shown last and
		// the left button showing its stop look.
		assertTrue(main.isWorking());
		assertEquals("开始接单", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.map_nav_stop_bg, background(left));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld()); // the screen stays on
		// One more tap stops work, restores the start look and releases the wake lock.
		click(left);
		AndroidSystem.waitFor(() -> !main.isWorking());
		assertEquals("已停止接单", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.map_nav_start_bg, background(left));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void barButtonsOpenTheDrawerAndTheCouponScreens() throws Exception {
		MainActivity main = openMain(system);
		Button barLeft = main.findViewById(R.id.actionbar_left_button);
		Button barRight = main.findViewById(R.id.actionbar_right_button);
		// Both bar buttons stay hidden until a driver logs in.
		assertFalse(barLeft.isShown() || barRight.isShown());

		logIn(system, main);
		assertEquals(R.drawable.actionbar_map_to_user_bg, background(barLeft)); // its word: 我的, not 返回
		assertEquals("", barLeft.getText().toString());
		click(barLeft);
		// drawFrames lets the drawer finish opening before isDrawerOpen is checked.
		AndroidSystem.drawFrames(main);
		assertTrue(((DrawerLayout) main.findViewById(R.id.container)).isDrawerOpen(Gravity.LEFT));

		assertEquals("领券", barRight.getText());
		click(barRight);
		Activity carry = system.startNext();
		((EditText) carry.findViewById(R.id.edit_coupon_id)).setText("EC20240001");
		click(carry.findViewById(R.id.btn_submit));
		AndroidSystem.waitFor(() -> dialogSaying("领取成功") != null);
		click(dialogSaying("领取成功").getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(carry.isFinishing());
		system.close(carry);
		system.resume(main);

		// Once a coupon is saved, the right button changes its label and opens the detail screen,
		// passing the number in the coupon_str extra.
		assertEquals("我的券", barRight.getText());
		click(barRight);
		Intent detail = shadowOf(AndroidSystem.app()).getNextStartedActivity();
		assertEquals(".activity.CouponDetailActivity", detail.getComponent().getShortClassName());
		assertEquals("EC20240001", detail.getStringExtra("coupon_str"));
	}

	@Test
	public void positionButtonTakesOneFixAndCentresTheMapOnIt() throws Exception {
		MainActivity main = openMain(system);
		BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
		assertEquals(LAT, map.getMapStatus().target.latitude, 1e-9);

		// A position that arrives on its own does not move the map. Only the position button
		// centres the map and sets the location marker, and a later position leaves the centre at
		// 31.30.
		system.giveFix(31.30, 121.50);
		assertEquals(LAT, map.getMapStatus().target.latitude, 1e-9);
		click(main.findViewById(R.id.btn_position));
		assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
		LatLng centre = map.getMapStatus().target;
		assertEquals(31.30, centre.latitude, 1e-9);
		assertEquals(121.50, centre.longitude, 1e-9);
		assertEquals(31.30, map.getMyLocationData().latitude, 1e-9);

		system.giveFix(31.40, 121.60);
		assertEquals(31.30, map.getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void zoomButtonsStepWithinTheMapsBounds() throws Exception {
		MainActivity main = openMain(system);
		BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
		View plus = main.findViewById(R.id.btn_zoomout), minus = main.findViewById(R.id.btn_zoomin);
		float zoom = map.getMapStatus().zoom;
		click(plus);
		// Each tap changes the zoom by exactly 1, so plus followed by minus returns to the
		// starting level.
		assertEquals(zoom + 1, map.getMapStatus().zoom, 0);
		click(minus);
		assertEquals(zoom, map.getMapStatus().zoom, 0);

		// Minus is tapped until the minimum is reached; one more tap there shows a toast and
		// leaves the zoom at the minimum. The same holds for plus at the maximum.
		while (map.getMapStatus().zoom > map.getMinZoomLevel()) {
			click(minus);
		}
		click(minus);
		assertEquals("已经缩至最小！", ShadowToast.getTextOfLatestToast());
		assertEquals(map.getMinZoomLevel(), map.getMapStatus().zoom, 0);
		while (map.getMapStatus().zoom < map.getMaxZoomLevel()) {
			click(plus);
		}
		click(plus);
		assertEquals("已经放至最大！", ShadowToast.getTextOfLatestToast());
		assertEquals(map.getMaxZoomLevel(), map.getMapStatus().zoom, 0);
	}

	@Test
	public void backKeyTwiceWithinTwoAndAHalfSecondsLeaves() throws Exception {
		MainActivity main = openMain(system);
		// The first press only shows a toast. The second comes 2600 ms later, outside the 2.5 s
		// window, so it starts a new window instead of leaving. The third comes 2400 ms after
		// that, inside the window, and finishes the activity.
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		AndroidSystem.pass(Duration.ofMillis(2600));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		AndroidSystem.pass(Duration.ofMillis(2400));
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
