/*
 * Runs the driver's duty and order flows end to end through the main screen's panels. A test logs
 * in through the welcome, main and login screens and goes on duty. The position-upload alarm then
 * brings in an order from the backend AndroidSystem runs, and the test clicks buttons and waits
 * for the next panel to show. Server state is read and changed by posting straight to
 * URLRequest.SERVER paths, without the app. The helpers build on one another (openAppAndLogIn,
 * onDutyNear, nextOrder, drivingOrderNear), so each test starts at the stage it needs, and main
 * always holds the live main screen.
 */
package com.renratro.easy_car.driver;

import static com.renratro.easy_car.driver.AndroidSystem.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.driver.activity.DriverHistoryOrderListActivity;
import com.renratro.easy_car.driver.activity.LoginActivity;
import com.renratro.easy_car.driver.activity.MainActivity;
import com.renratro.easy_car.driver.activity.UploadFileActivity;
import com.renratro.easy_car.driver.activity.WelcomActivity;
import com.renratro.easy_car.driver.datasave.ImageCache;
import com.renratro.easy_car.driver.model.Order;
import com.renratro.easy_car.driver.workservice.UploadPositionService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The duty and order jobs, through the main screen's panels and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {

	/** Where the driver goes on duty (the nearest waiting order: 1001), and places near the pickups. */
	private static final double[] HOME = {31.2304, 121.4737};
	/**
	 * Each place makes its order the nearest waiting one when the position goes up. The trailing
	 * comments give the distance to the pickup that the panels show to one decimal.
	 */
	private static final double[] NEAR_1001 = {31.2390, 121.4990};
	private static final double[] NEAR_1002 = {31.2300, 121.4450}; // 1.1 km from its pickup
	private static final double[] NEAR_1003 = {31.2046, 121.4365}; // 1.0 km from its pickup

	private AndroidSystem system;
	/**
	 * Reassigned whenever the main screen is recreated or started again, so the helpers always act
	 * on the live instance.
	 */
	private MainActivity main;
	private Bitmap photo;

	@Before
	public void setUp() {
		system = new AndroidSystem();
		// One bitmap is returned by every camera result, so assertSame can prove the upload screen
		// shows that very object.
		photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
	}

	@After
	public void tearDown() {
		system.shutdown();
	}

	@Test
	public void goOnAndOffDuty() throws Exception {
		openAppAndLogIn();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));

		// Without a fix, going on duty stops at a toast: the server still holds driverIsReady 0
		// and no alarm is set.
		click(main, R.id.btn_left); // no fix yet
		assertEquals(app().getString(R.string.position_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, driverOnServer().getInt("driverIsReady"));
		assertNull(alarms.getNextScheduledAlarm());

		system.giveFix(HOME[0], HOME[1]);
		click(main, R.id.btn_position);
		click(main, R.id.btn_left);
		// Going on duty completes asynchronously. After it, the server flag is 1 and a repeating
		// 30-second alarm targets UploadPositionService.
		AndroidSystem.waitFor(main::isWorking);
		assertEquals(1, driverOnServer().getInt("driverIsReady"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(30 * 1000, alarm.interval);
		assertEquals(UploadPositionService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(R.drawable.map_nav_stop_bg, background(R.id.btn_left));
		// While on duty, new fixes reach the application's last location. Off duty, the later fix
		// at 31.25 is not passed on, so the last location stays at 31.24.
		system.giveFix(31.2400, 121.4800); // the location service passes new fixes on
		assertEquals(31.2400, ((AppApplication) app()).getLastBDLocation().getLatitude(), 1e-9);

		// Going off duty undoes all three steps: the server flag returns to 0, the alarm is
		// cancelled and the start background comes back.
		click(main, R.id.btn_left);
		AndroidSystem.waitFor(() -> !main.isWorking());
		assertEquals(0, driverOnServer().getInt("driverIsReady"));
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(R.drawable.map_nav_start_bg, background(R.id.btn_left));
		system.giveFix(31.2500, 121.4900);
		assertEquals(31.2400, ((AppApplication) app()).getLastBDLocation().getLatitude(), 1e-9);
	}

	@Test
	public void aNewOrderComesWithThePositionUpload() throws Exception {
		onDutyWithOrderNear(NEAR_1002); // went on duty at HOME, nearer to 1001: the new fix went up
		String shown = AndroidSystem.visibleText(main);
		// The offer panel shows the start and end addresses on consecutive lines, the trip length
		// with its estimated price, the pickup window, and the 1.1 km distance from NEAR_1002.
		assertTrue(shown, shown.contains("上海市静安区南京西路1200号\n上海市虹口区四川北路1500号\n"));
		assertTrue(shown, shown.contains("全程6.3公里，预估45.5元"));
		assertTrue(shown, shown.contains("接车时间：2024-05-20 14:30~2024-05-20 15:00"));
		assertTrue(shown, shown.contains("距您1.1公里"));
		// The offer also raises a notification carrying the new-order text.
		Notification notification = notifications().getAllNotifications().get(0);
		assertEquals(app().getString(R.string.new_order_receive),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void anOfferStaysQuietWhenItsDistanceComesAfterTheScreenHasGone() throws Exception {
		onDutyNear(NEAR_1002);
		// The offer's intent is handed to the existing screen, which then leaves straight away.
		// The test needs only that the screen ends up destroyed without failing when the offer's
		// later distance work completes.
		system.fireAlarms();
		AndroidSystem.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		system.newIntentThenLeave(main, shadowOf(app()).getNextStartedActivity());
		assertTrue(main.isDestroyed());
	}

	@Test
	public void aRecreatedMainScreenShowsOnePanelAtATime() throws Exception {
		onDutyNear(NEAR_1002);
		// recreate returns a new instance, so main is reassigned. The working panel must show
		// again afterwards.
		main = system.recreate(main);
		assertTrue(shown(R.id.btn_left));
		nextOrder();
		ViewGroup panels = main.findViewById(R.id.fragment_container);
		int shownPanels = 0;
		// More than one shown child would mean a panel kept from before the recreation overlaps
		// the new offer panel.
		for (int i = 0; i < panels.getChildCount(); i++) {
			shownPanels += panels.getChildAt(i).isShown() ? 1 : 0;
		}
		assertEquals(1, shownPanels);
	}

	@Test
	public void acceptAnOrder() throws Exception {
		onDutyWithOrderNear(NEAR_1002);
		// Another driver, id 2, takes 1002 directly on the server, so this driver's accept fails.
		// The toast reports the order was taken, the working panel returns and the new-order
		// notification is cleared.
		post("order/receive", "{\"orderNumber\":\"S20240520002O1002\",\"driverId\":\"2\"}"); // taken first
		click(main, R.id.btn_receive_order);
		AndroidSystem.waitFor(() -> shown(R.id.btn_left));
		assertEquals("已经有人接单了", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(R.id.btn_receive_order));
		assertTrue(notifications().getAllNotifications().isEmpty());

		nextOrder(); // the next nearest: 1003
		// Accepting 1003 succeeds: the pickup panel shows, the server status becomes 4 and the
		// panel shows the order's plate.
		click(main, R.id.btn_receive_order);
		AndroidSystem.waitFor(() -> shown(R.id.btn_arrive_start));
		assertEquals(4, orderOnServer("S20240520003M1003").getInt("orderStatus"));
		assertTrue(AndroidSystem.visibleText(main).contains("沪C34567"));
	}

	@Test
	public void driveToThePickup() throws Exception {
		onDutyWithOrderNear(NEAR_1003); // an order that waits for the 4S shop's confirmation
		click(main, R.id.btn_receive_order);
		AndroidSystem.waitFor(() -> shown(R.id.btn_arrive_start));
		View panel = panel(R.id.btn_arrive_start);
		// The distance refreshes on a timer, so 10 s pass before each read. Moving to 31.1983
		// brings the pickup from 1.0 to 0.3 km.
		AndroidSystem.pass(Duration.ofSeconds(10));
		assertEquals("距您1.0公里", text(panel, R.id.the_distance_start));
		system.giveFix(31.1983, 121.4365);
		AndroidSystem.pass(Duration.ofSeconds(10));
		assertEquals("距您0.3公里", text(panel, R.id.the_distance_start));

		assertDials(panel, R.id.btn_call_from, "tel:13766667777"); // back home: the shop's advisor
		// The short line checked when folded is the pickup distance's own second copy.
		assertFolds(panel, R.id.the_distance_start2);
		assertDials(panel, R.id.btn_call_from2, "tel:13766667777");

		assertTrue(AndroidSystem.visibleText(main).contains("上海市徐汇区漕溪北路200号\n上海市普陀区中山北路3000号\n"));
		// Arriving before the shop has confirmed is refused with a dialog asking for its
		// confirmation, and the status stays at 4.
		click(panel, R.id.btn_arrive_start);
		AndroidSystem.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& app().getString(R.string.pls_confirm_4s_finish).equals(
						String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(4, orderOnServer("S20240520003M1003").getInt("orderStatus"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Once the shop confirms on the server, the same button moves on to the drive panel and
		// status 5.
		post("admin/confirm?orderNumber=S20240520003M1003", "");
		click(panel, R.id.btn_arrive_start);
		AndroidSystem.waitFor(() -> shown(R.id.btn_drive_arrival));
		assertEquals(5, orderOnServer("S20240520003M1003").getInt("orderStatus"));
	}

	@Test
	public void aSendHomeOrderShowsTheSameRouteOnTheOfferAndThePickupPanel() throws Exception {
		onDutyWithOrderNear(NEAR_1002); // back home after normal maintenance: from the shop to the home
		String route = "上海市静安区南京西路1200号\n上海市虹口区四川北路1500号\n";
		assertTrue(AndroidSystem.visibleText(main).contains(route));
		click(main, R.id.btn_receive_order);
		AndroidSystem.waitFor(() -> shown(R.id.btn_arrive_start));
		String shown = AndroidSystem.visibleText(main);
		// On the pickup panel the same two address lines are followed directly by the plate.
		assertTrue(shown, shown.contains(route + "沪B23456\n"));
	}

	@Test
	public void driveToTheDestination() throws Exception {
		drivingOrderNear(NEAR_1002);
		View panel = panel(R.id.btn_drive_arrival);
		// On the drive panel the distance counts to the destination, shown as a bare distance: 2.0
		// km, then 0.5 km, each after a 10 s refresh.
		system.giveFix(31.2470, 121.4850);
		AndroidSystem.pass(Duration.ofSeconds(10));
		assertEquals("2.0公里", text(panel, R.id.the_distance_end));
		system.giveFix(31.2605, 121.4850);
		AndroidSystem.pass(Duration.ofSeconds(10));
		assertEquals("0.5公里", text(panel, R.id.the_distance_end));

		assertDials(panel, R.id.btn_call_from, "tel:13633334444"); // back home: the owner
		assertFolds(panel, R.id.the_distance_end2);
		assertDials(panel, R.id.btn_call_from2, "tel:13633334444");

		click(panel, R.id.btn_upload_content);
		// The upload screen receives the order as a parcelable extra, which is what
		// OrderRulesTest's parcel round trip guards.
		UploadFileActivity upload = system.startNext();
		assertEquals("S20240520002O1002",
				upload.getIntent().<Order>getParcelableExtra(UploadFileActivity.EXTRA_ORDER).getNumber());
		takePhoto(upload, R.id.btn_add_drive_license);
		system.close(upload);
		// Screens are moved through their lifecycle by hand, so main is resumed before its panel
		// is clicked again.
		system.resume(main);

		// Ending the drive of this send-home order sets status 7 and empties both cached photos.
		click(panel, R.id.btn_drive_arrival);
		AndroidSystem.waitFor(() -> shown(R.id.btn_call));
		assertEquals(7, orderOnServer("S20240520002O1002").getInt("orderStatus"));
		assertNull(ImageCache.getInstance().getmDriveLicence());
		assertNull(ImageCache.getInstance().getmOrder());
	}

	@Test
	public void theEndOfADriveIsKeptWhenItsReplyComesAfterTheScreenHasGone() throws Exception {
		drivingOrderNear(NEAR_1001);
		ImageCache.getInstance().setmDriveLicence(photo);
		// The click's request is still pending when the screen closes, yet the order must end at
		// status 6 with the cached licence photo cleared. A to-4S order ends its drive at 6, where
		// a send-home one ends at 7.
		synchronized (system.backend()) { // the backend answers once the screen has gone
			click(main, R.id.btn_drive_arrival);
			system.close(main);
		}
		AndroidSystem.waitFor(() -> ImageCache.getInstance().getmDriveLicence() == null);
		assertEquals(6, orderOnServer("R20240520001M1001").getInt("orderStatus"));
	}

	@Test
	public void uploadFiles() throws Exception {
		drivingOrderNear(NEAR_1002); // not to the 4S shop: the maintenance order photo too
		click(main, R.id.btn_upload_content);
		UploadFileActivity upload = system.startNext();
		// A send-home order shows the maintenance-order photo slot. Both uploads land on the
		// server as a permit image and a maintenance image.
		assertTrue(upload.findViewById(R.id.content_maintenance_order).isShown());
		takePhoto(upload, R.id.btn_add_drive_license);
		takePhoto(upload, R.id.btn_add_order);
		String images = orderOnServer("S20240520002O1002").getJSONArray("uploadedImages").toString();
		assertTrue(images, images.contains("permitImage") && images.contains("maintenanceImage"));
		system.close(upload);
		system.resume(main);

		click(main, R.id.btn_upload_content);
		UploadFileActivity again = system.startNext();
		// Reopening shows the same bitmaps kept in ImageCache from the first visit.
		assertSame(photo, bitmapShown(again, R.id.btn_add_drive_license));
		assertSame(photo, bitmapShown(again, R.id.btn_add_order));

		system.backend().stop(); // the network is gone: a new photo is not kept as uploaded
		choosePhoto(again, R.id.btn_add_order);
		// A failed upload drops only the new photo from the cache and toasts the network error,
		// while the licence photo stays. A second failed upload then drops that one too.
		AndroidSystem.waitFor(() -> ImageCache.getInstance().getmOrder() == null);
		assertEquals(app().getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
		assertSame(photo, ImageCache.getInstance().getmDriveLicence());
		choosePhoto(again, R.id.btn_add_drive_license);
		AndroidSystem.waitFor(() -> ImageCache.getInstance().getmDriveLicence() == null);
	}

	@Test
	public void waitForPayment() throws Exception {
		drivingOrderNear(NEAR_1001); // to the 4S shop for maintenance: state 6 waits for the shop
		click(main, R.id.btn_drive_arrival);
		AndroidSystem.waitFor(() -> shown(R.id.btn_call));
		String shown = AndroidSystem.visibleText(main);
		// State 6 shows the waiting-for-the-shop line with the order number and the contact phone.
		assertTrue(shown, shown.contains("等待4S店接车\n订单号：R20240520001M1001\n联系电话：13611112222\n"));
		assertFalse(shown(R.id.btn_user_paid)); // not paid yet: no way to end the order

		post("admin/pay?orderNumber=R20240520001M1001", ""); // the owner pays
		// After the owner pays on the server, 30 s pass so the screen can pick up the payment. The
		// paid button and paid-status text then show, and tapping the button returns to the
		// working panel.
		AndroidSystem.pass(Duration.ofSeconds(30));
		AndroidSystem.waitFor(() -> shown(R.id.btn_user_paid));
		assertTrue(AndroidSystem.visibleText(main).contains(app().getString(R.string.order_status_paid)));
		click(main, R.id.btn_user_paid);
		assertTrue(shown(R.id.btn_left));
		assertFalse(shown(R.id.btn_call));
	}

	@Test
	public void anOrderThatWaitsForTheShopComesBackOnThePaymentPanel() throws Exception {
		resumesOnThePaymentPanel(0, 6, "等待4S店接车\n订单号：R20240520001M1001\n");
	}

	@Test
	public void anOrderThatWaitsForPaymentComesBackOnThePaymentPanel() throws Exception {
		resumesOnThePaymentPanel(1, 7, "等待车主付款\n订单号：S20240520002O1002\n");
	}

	/** The driver closed the app with a driven order of the starting data: it opens on the payment panel. */
	private void resumesOnThePaymentPanel(int order, int state, String shownText) throws Exception {
		// The starting data is edited before the backend restarts. The first driver is on duty,
		// and the chosen order (index 0 is 1001, index 1 is 1002) belongs to driver 1 at the given
		// state.
		JSONObject data = AndroidSystem.startingData();
		data.getJSONArray("drivers").getJSONObject(0).put("driverIsReady", 1);
		data.getJSONArray("orders").getJSONObject(order).put("driverId", "1").put("orderStatus", state);
		system.restartBackend(data);
		// Logging in finds the driven order and opens straight on the payment panel, with no offer
		// in between.
		openAppAndLogIn();
		AndroidSystem.waitFor(() -> shown(R.id.btn_call));
		String shown = AndroidSystem.visibleText(main);
		assertTrue(shown, shown.contains(shownText));
	}

	@Test
	public void anOrderInProgressResumes() throws Exception {
		onDutyWithOrderNear(NEAR_1001);
		click(main, R.id.btn_receive_order);
		AndroidSystem.waitFor(() -> shown(R.id.btn_arrive_start));
		// Two back presses finish the main screen while an order is accepted. A fresh main screen
		// must then restore the pickup panel for that same order.
		main.onBackPressed();
		main.onBackPressed();
		assertTrue(main.isFinishing());
		system.close(main);

		main = system.start(new Intent(app(), MainActivity.class));
		AndroidSystem.waitFor(() -> shown(R.id.btn_arrive_start));
		assertTrue(AndroidSystem.visibleText(main).contains("沪A12345"));
	}

	@Test
	public void orderHistoryMergesBothListsNewestFirst() throws Exception {
		openAppAndLogIn();
		ListView menu = (ListView) main.findViewById(R.id.list_action);
		menu.performItemClick(null, 0, 0); // the drawer's "order"
		DriverHistoryOrderListActivity history = system.startNext();
		ListView list = (ListView) history.findViewById(R.id.list_history_order);
		// The list fills asynchronously. Its two entries come from the two merged lists, ordered
		// newest first as OrderTimeComparator sorts them.
		AndroidSystem.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("2024-05-12 15:00:00", text(list.getAdapter().getView(0, null, list), R.id.text_order_time));
		assertEquals("2024-05-10 08:00:00", text(list.getAdapter().getView(1, null, list), R.id.text_order_time));
	}

	// ---------------------------------------------------------------- shared steps

	/** Opens the app as after the intro (the welcome screen, then the main screen) and logs in. */
	private void openAppAndLogIn() throws Exception {
		Activity welcome = system.start(new Intent(app(), WelcomActivity.class));
		AndroidSystem.pass(Duration.ofSeconds(5)); // without a fix it goes on after 5 s
		system.close(welcome);
		main = system.startNext();
		click(main, R.id.btn_left); // logged out: the working panel's button opens the login
		LoginActivity login = system.startNext();
		((TextView) login.findViewById(R.id.edit_text_phone_number)).setText("13800000000");
		((TextView) login.findViewById(R.id.edit_text_password)).setText("123456");
		click(login, R.id.btn_login);
		// Login finishes itself once it succeeds. main is then resumed by hand because lifecycle
		// steps are driven explicitly here.
		AndroidSystem.waitFor(login::isFinishing);
		system.close(login);
		system.resume(main);
	}

	/** Logs in, goes on duty at HOME, moves near the place and lets the 30 s alarm upload the position. */
	private void onDutyWithOrderNear(double[] place) throws Exception {
		onDutyNear(place);
		nextOrder();
	}

	private void onDutyNear(double[] place) throws Exception {
		// The first fix is HOME, so going on duty uploads from there. The move to the place comes
		// only afterwards, so the alarm's next upload carries it.
		system.giveFix(HOME[0], HOME[1]);
		openAppAndLogIn();
		click(main, R.id.btn_left);
		AndroidSystem.waitFor(main::isWorking);
		system.giveFix(place[0], place[1]);
	}

	/** The alarm starts the upload; an order in the reply brings the main screen up with it. */
	private void nextOrder() throws Exception {
		// The reply's order starts the same main instance again, which assertSame checks, so tests
		// keep using main.
		system.fireAlarms();
		AndroidSystem.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertSame(main, system.startNext());
		assertTrue(shown(R.id.btn_receive_order));
	}

	/** An order accepted and driven from its pickup: the drive-to-destination panel. */
	private void drivingOrderNear(double[] place) throws Exception {
		onDutyWithOrderNear(place);
		click(main, R.id.btn_receive_order);
		AndroidSystem.waitFor(() -> shown(R.id.btn_arrive_start));
		click(main, R.id.btn_arrive_start);
		AndroidSystem.waitFor(() -> shown(R.id.btn_drive_arrival));
	}

	private static void click(Activity activity, int id) {
		// Searches from the decor view so an id anywhere in the window's views is found.
		click(activity.getWindow().getDecorView(), id);
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Runs the work the click posted, so the next assertion sees its effect.
		AndroidSystem.idle();
	}

	private boolean shown(int id) {
		return main.findViewById(id).isShown();
	}

	/** The order panel (a fragment's view in the main screen) that holds the view. */
	private View panel(int id) {
		View view = main.findViewById(id);
		// Climbs until the parent is the fragment container. The view must lie inside it, or the
		// climb runs past the root.
		while (((View) view.getParent()).getId() != R.id.fragment_container) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private int background(int id) {
		// Gives the resource id the background was created from, which tells the start and stop
		// backgrounds apart.
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void assertDials(View panel, int button, String number) {
		// The button must open the dialler with an ACTION_DIAL intent rather than place a call,
		// and the intent's data is the tel: number.
		click(panel, button);
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(number, dial.getDataString());
	}

	/** The fold button folds the panel to its short line and unfolds it again. */
	private static void assertFolds(View panel, int shortLineText) {
		click(panel, R.id.btn_show_hide);
		// One second passes before each visibility check so the fold can settle. The button's
		// label flips between open and close.
		AndroidSystem.pass(Duration.ofSeconds(1));
		assertFalse(panel.findViewById(R.id.content).isShown());
		assertTrue(panel.findViewById(shortLineText).isShown());
		assertEquals(app().getString(R.string.open), text(panel, R.id.btn_show_hide));
		click(panel, R.id.btn_show_hide);
		AndroidSystem.pass(Duration.ofSeconds(1));
		assertTrue(panel.findViewById(R.id.content).isShown());
		assertFalse(panel.findViewById(shortLineText).isShown());
		assertEquals(app().getString(R.string.close), text(panel, R.id.btn_show_hide));
	}

	/** Takes the photo through the image's chooser (the camera answers) and waits for its upload. */
	private void takePhoto(Activity upload, int image) {
		choosePhoto(upload, image);
		View view = upload.findViewById(image);
		AndroidSystem.waitFor(() -> { // the progress written over the photo
			Canvas canvas = new Canvas();
			view.draw(canvas);
			// Draws the view into a shadow canvas and reads the last text drawn. Earlier progress
			// values keep the wait going until that text is 100%.
			int drawn = shadowOf(canvas).getTextHistoryCount();
			return drawn > 0 && "100%".equals(shadowOf(canvas).getDrawnTextEvent(drawn - 1).text);
		});
	}

	private void choosePhoto(Activity upload, int image) {
		click(upload, image);
		// The chooser's first item must start ACTION_IMAGE_CAPTURE. The result returns photo under
		// the data extra, the key a camera uses for its thumbnail.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	private static Bitmap bitmapShown(Activity activity, int image) {
		// Assumes the ImageView holds a BitmapDrawable, as it does once a photo has been set.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(image)).getDrawable()).getBitmap();
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The driver as the app reads it at login. */
	private static JSONObject driverOnServer() throws Exception {
		// Reads the driver through a login with the app's own credentials, so the flag is seen
		// exactly as the server holds it.
		return post("driver/login", "{\"driverMobile\":\"13800000000\",\"driverPassword\":\"123456\"}")
				.getJSONArray("data").getJSONObject(0);
	}

	private static JSONObject orderOnServer(String number) throws Exception {
		return post("order/detail", "{\"orderNumber\":\"" + number + "\"}").getJSONArray("data").getJSONObject(0);
	}

	private static JSONObject post(String path, String body) throws Exception {
		// Posts straight to the backend and reads the whole reply as UTF-8 JSON. An error status
		// makes getInputStream throw, which fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL(URLRequest.SERVER + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
