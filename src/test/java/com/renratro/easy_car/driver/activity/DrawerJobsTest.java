/*
 * Checks the main screen's left drawer once a driver is logged in: the driver's name, phone and
 * head portrait, the rows that start other screens or the dialer, and log out with and without
 * work running. Each test opens main with MainScreenJobsTest.openMain and logs in with its logIn.
 * It then taps rows by their text and reads the intents the app started. The price row's city and
 * province come from reverse geocoding, which ShanghaiGeocoder supplies only in the test that
 * installs it.
 */
package com.renratro.easy_car.driver.activity;

import static com.renratro.easy_car.driver.activity.MainScreenJobsTest.click;
import static com.renratro.easy_car.driver.activity.MainScreenJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renratro.easy_car.common.internet.HttpPost;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.driver.AndroidSystem;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The drawer (LeftActionBarView): the driver, its rows and log out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

	/** Reverse geocoding that knows the fixes are in Shanghai. */
	@Implements(Geocoder.class)
	public static class ShanghaiGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("上海市");
			address.setLocality("上海市");
			return Collections.singletonList(address);
		}
	}

	private AndroidSystem system;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		system = new AndroidSystem();
		main = MainScreenJobsTest.openMain(system);
	}

	@After
	public void tearDown() {
		system.shutdown();
	}

	private void openDrawer() {
		click(main.findViewById(R.id.actionbar_left_button));
		// drawFrames lets the drawer finish opening and lay out its list before any row is
		// clicked.
		AndroidSystem.drawFrames(main);
	}

	private void clickRow(String title) {
		// Clicks the first row whose text contains the title as a substring, then idles so that
		// row's work runs.
		shadowOf((ListView) main.findViewById(R.id.list_action)).clickFirstItemContainingText(title);
		AndroidSystem.idle();
	}

	private AlertDialog logOut() {
		openDrawer();
		clickRow("退出登录");
		// dialogSaying returns null when no dialog with that message is showing, so the title
		// check then fails with a NullPointerException.
		AlertDialog dialog = MainScreenJobsTest.dialogSaying("确定要退出登录吗？");
		assertEquals("退出登录", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static String savedPassword() {
		// The password is read straight from the app's preferences, so the test sees exactly what
		// log out removed.
		return AndroidSystem.app().getSharedPreferences("data_save", Context.MODE_PRIVATE)
				.getString("user_password", null);
	}

	@Test
	@Config(shadows = ShanghaiGeocoder.class)
	public void drawerShowsTheDriverAndItsRowsOpenTheirScreens() throws Exception {
		Bitmap head = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Uploading an 8 by 8 portrait for the driver's number before login gives the backend an
		// image to serve; its width of 8 later identifies it in the drawer.
		HttpPost.post(URLRequest.UPLOAD_HEAD_IMAGE, Collections.singletonMap("mobile", "13800000000"),
				Collections.singletonMap("headPortrait", head), null, null);
		MainScreenJobsTest.logIn(system, main);
		openDrawer();
		assertEquals("张师傅", ((TextView) main.findViewById(R.id.text_user_name)).getText().toString());
		assertEquals("13800000000", ((TextView) main.findViewById(R.id.text_user_phone_number)).getText().toString());
		NetworkImageView headView = main.findViewById(R.id.user_head_portrait);
		// The portrait loads asynchronously, so the wait lasts until a real bitmap is set on the
		// view.
		AndroidSystem.waitFor(() -> headView.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) headView.getDrawable()).getBitmap() != null);
		assertEquals(8, ((BitmapDrawable) headView.getDrawable()).getBitmap().getWidth());

		clickRow("我的订单");
		assertEquals(".activity.DriverHistoryOrderListActivity", nextStarted());
		clickRow("价格");
		// The raw intent is read here because its city and province extras, taken from the
		// geocoded address, are checked as well.
		Intent price = shadowOf(AndroidSystem.app()).getNextStartedActivity();
		assertEquals(".activity.DrivePriceActivity", price.getComponent().getShortClassName());
		assertEquals("上海市", price.getStringExtra("city"));
		assertEquals("上海市", price.getStringExtra("province"));
		clickRow("联系客服");
		Intent dial = shadowOf(AndroidSystem.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The contact row opens the dialer with the number filled in rather than placing a call.
		assertEquals("tel:4000000000", dial.getDataString());
		clickRow("关于我们");
		assertEquals(".activity.AboutPageActivity", nextStarted());
		clickRow("修改密码");
		assertEquals(".activity.ModifyPasswordActivity", nextStarted());
	}

	@Test
	public void logOutAsksFirstThenOpensLoginAndForgetsThePassword() throws Exception {
		MainScreenJobsTest.logIn(system, main);
		assertNotNull(savedPassword());
		// Declining the confirmation keeps the user logged in and starts no screen.
		click(logOut().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(((AppApplication) main.getApplication()).haveLoginUser());
		assertNull(nextStarted());

		// Confirming shows a toast, drops the logged-in user and the saved password, and opens
		// login with the phone number still shown but the password field empty.
		click(logOut().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(((AppApplication) main.getApplication()).haveLoginUser());
		assertNull(savedPassword());
		LoginActivity login = system.startNext();
		String shown = AndroidSystem.visibleText(login);
		assertTrue(shown, shown.contains("13800000000"));
		assertEquals("", ((TextView) login.findViewById(R.id.edit_text_password)).getText().toString());
	}

	@Test
	public void logOutWhileWorkingStopsWorkAndTheBarButtonsThenOpenLogin() throws Exception {
		MainScreenJobsTest.logIn(system, main);
		click(main.findViewById(R.id.btn_left));
		AndroidSystem.waitFor(main::isWorking);

		// Logging out while working stops work first and opens no screen; the register button
		// shows again, and afterwards either bar button leads to login.
		click(logOut().getButton(DialogInterface.BUTTON_POSITIVE));
		AndroidSystem.waitFor(() -> !main.isWorking());
		assertEquals("已停止接单", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertNull(savedPassword());
		assertTrue(main.findViewById(R.id.btn_right).isShown());

		click(main.findViewById(R.id.actionbar_right_button));
		assertEquals(".activity.LoginActivity", nextStarted());
		click(main.findViewById(R.id.actionbar_left_button));
		assertEquals(".activity.LoginActivity", nextStarted());
	}
}
