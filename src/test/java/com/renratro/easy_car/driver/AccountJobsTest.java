/*
 * Drives the driver app's account screens end to end under Robolectric. Each test starts screens
 * through AndroidSystem, types and clicks as a user would, and runs the main looper while requests
 * go to the BackendServer that AndroidSystem starts in setUp. The helpers at the end answer the
 * image chooser's dialog, read an upload view's progress by reflection, check that an uploaded
 * path is served, and send raw requests through InternetRequest. Those raw requests let a test
 * confirm server-side effects, such as a changed password, without going through the screens. Each
 * test builds a fresh AndroidSystem, and tearDown must run so the screens are destroyed and the
 * server stopped.
 */
package com.renratro.easy_car.driver;

import static com.renratro.easy_car.driver.AndroidSystem.click;
import static com.renratro.easy_car.driver.AndroidSystem.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renratro.easy_car.common.internet.HttpPost;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.RequestResponse.ResultType;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.driver.activity.ForgetPasswordActivity;
import com.renratro.easy_car.driver.activity.LoginActivity;
import com.renratro.easy_car.driver.activity.MainActivity;
import com.renratro.easy_car.driver.activity.ModifyPasswordActivity;
import com.renratro.easy_car.driver.activity.RegisterActivity;
import com.renratro.easy_car.driver.activity.RegisterDriveCardInfoActivity;
import com.renratro.easy_car.driver.activity.RegisterPersonalInfoActivity;
import com.renratro.easy_car.driver.activity.ServiceProtocolActivity;
import com.renratro.easy_car.driver.activity.WelcomActivity;
import com.renratro.easy_car.driver.datasave.PreferenceSave;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.DriverInfo;
import com.renratro.easy_car.driver.model.RegisterInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 3: log in, log in on start, register, forget and change the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Eleven digits, the length the phone check accepts; the ten-digit numbers typed below are one
	 * digit short and are refused locally.
	 */
	private static final String NEW_PHONE = "13700000000";

	/**
	 * Rebuilt for every test in setUp; its constructor clears WorkController's singleton and
	 * starts a new backend, so no test sees another's data.
	 */
	private AndroidSystem system;
	/**
	 * The Robolectric application cast to the app's own class, for its login state through
	 * getDriverInfo, setDriverInfo and haveLoginUser.
	 */
	private AppApplication app;

	@Before
	public void setUp() {
		system = new AndroidSystem();
		app = (AppApplication) AndroidSystem.app();
	}

	@After
	public void tearDown() {
		// Destroys the screens still open, runs what that teardown posted while the backend still
		// answers, and only then stops the backend.
		system.shutdown();
	}

	/**
	 * Walks login from a bad phone format through a wrong password to success, then reopens the
	 * screen to check that the saved user is shown with the head image, and that change user
	 * clears it.
	 */
	@Test
	public void logIn() throws Exception {
		// driver 1 has a head image on the server, uploaded as the register screen does
		HttpPost.post(URLRequest.UPLOAD_HEAD_IMAGE, Map.of("mobile", "13800000000"),
				Map.of("headPortrait", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)), null, null);
		// The upload above gave the server a head image for 13800000000; a fresh login screen with
		// nothing saved shows the phone field and hides the head container.
		LoginActivity login = system.start(new Intent(app, LoginActivity.class));
		assertTrue(login.findViewById(R.id.edit_text_phone_number).isShown());
		assertFalse(login.findViewById(R.id.container_head).isShown());

		// Ten digits, so the local check refuses it with a toast before any request is built.
		type(login, R.id.edit_text_phone_number, "1380000000");
		type(login, R.id.edit_text_password, "123456");
		click(login, R.id.btn_login);
		// refused at once, before anything was sent
		assertEquals(login.getString(R.string.phone_number_format_error), ShadowToast.getTextOfLatestToast());

		// Right number, wrong password: the refusal comes from the server as a toast, and the
		// screen must stay open.
		type(login, R.id.edit_text_phone_number, "13800000000");
		type(login, R.id.edit_text_password, "654321");
		click(login, R.id.btn_login);
		// waitFor is needed here and not idle alone, because the reply arrives on Volley's threads
		// and is posted back to the main looper later.
		AndroidSystem.waitFor(() -> "用户名或密码不对".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// The phone field keeps 13800000000 from the previous attempt, so only the password is
		// retyped.
		type(login, R.id.edit_text_password, "123456");
		click(login, R.id.btn_login);
		// Success finishes the screen and stores the driver on the app; the name checked is the
		// one the backend's starting data holds for this phone.
		AndroidSystem.waitFor(login::isFinishing);
		assertEquals("张师傅", app.getDriverInfo().getName());
		// data_save is the preference file the login writes to: the user name is stored as typed,
		// but the password must be stored and must differ from what was typed (AccountRulesTest
		// checks the cipher).
		SharedPreferences saved = app.getSharedPreferences("data_save", 0);
		assertEquals("13800000000", saved.getString("user_name", null));
		assertNotNull(saved.getString("user_password", null));
		assertNotEquals("123456", saved.getString("user_password", null));
		system.close(login);

		// A second login screen finds the saved user, so it hides the phone field and shows the
		// saved number and the head image instead.
		LoginActivity next = system.start(new Intent(app, LoginActivity.class));
		assertFalse(next.findViewById(R.id.edit_text_phone_number).isShown());
		assertEquals("13800000000", text(next, R.id.text_phonenumber));
		NetworkImageView head = (NetworkImageView) next.findViewById(R.id.image_head);
		assertTrue(head.isShown());
		// The saved head path is the one the upload at the top of this test produced on the fresh
		// backend.
		assertEquals("uploads/1.jpg", saved.getString("head_image_url", null));
		// loaded from the server; Volley hands images over after a 100 ms batching delay
		AndroidSystem.waitFor(() -> {
			// Each round lets 100 ms pass on the looper clock, because waitFor's idle runs only
			// what is due now and would never reach Volley's delayed hand-over.
			AndroidSystem.pass(Duration.ofMillis(100));
			return head.getDrawable() != null;
		});

		// Change user forgets the shown account: both fields come back empty and the head image is
		// hidden again.
		click(next, R.id.btn_change_user);
		assertTrue(next.findViewById(R.id.edit_text_phone_number).isShown());
		assertEquals("", text(next, R.id.edit_text_phone_number));
		assertEquals("", text(next, R.id.edit_text_password));
		assertFalse(head.isShown());
	}

	/**
	 * The welcome screen logs in on its own from the saved name and password; the expected name is
	 * the one the backend holds for 13900000000.
	 */
	@Test
	public void welcomeLogsInWithTheSavedNameAndPassword() throws Exception {
		// Saved the same way a successful login saves them, so the password goes through the
		// cipher before the welcome screen reads it back.
		PreferenceSave.getInstance().saveUserNameAndPassword(new String[] {"13900000000", "654321"});
		system.start(new Intent(app, WelcomActivity.class));
		AndroidSystem.waitFor(app::haveLoginUser);
		assertEquals("李师傅", app.getDriverInfo().getName());
	}

	/**
	 * Checks the first register screen: the auth code request and its countdown, the local checks
	 * on submit, the protocol screen, and the hand-off to the personal info screen.
	 */
	@Test
	public void registerFirstScreen() throws Exception {
		RegisterActivity register = system.start(new Intent(app, RegisterActivity.class));
		TextView timer = (TextView) register.findViewById(R.id.btn_getAuthCode);
		type(register, R.id.register_text_phone_number, "1370000000");
		click(register, R.id.btn_getAuthCode);
		assertEquals(register.getString(R.string.phone_number_format_error), ShadowToast.getTextOfLatestToast());

		type(register, R.id.register_text_phone_number, NEW_PHONE);
		click(register, R.id.btn_getAuthCode);
		// The button turns disabled once the code request is answered, and from then on the
		// backend can report the code it issued for the number.
		AndroidSystem.waitFor(() -> !timer.isEnabled());
		String code = system.backend().lastAuthCode(NEW_PHONE);
		assertNotNull(code);
		// Countdown trace: it shows 60 at once and 59 after one second; after 51 seconds in all, 9
		// remain, so it stays disabled; after 66 seconds it is enabled with the plain label again.
		assertEquals("获取验证码(60)", timer.getText().toString());
		AndroidSystem.pass(Duration.ofSeconds(1));
		assertEquals("获取验证码(59)", timer.getText().toString());
		AndroidSystem.pass(Duration.ofSeconds(50));
		assertFalse(timer.isEnabled());
		AndroidSystem.pass(Duration.ofSeconds(15));
		assertTrue(timer.isEnabled());
		assertEquals("获取验证码", timer.getText().toString());

		// The repeat differs by one character, so submit is refused locally before the protocol
		// checkbox is looked at.
		type(register, R.id.register_text_auth_code, code);
		type(register, R.id.register_text_password, "abc123");
		type(register, R.id.register_text_re_password, "abc124");
		click(register, R.id.btn_submit);
		assertEquals(register.getString(R.string.password_not_eaquals_repassword), ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_text_re_password, "abc123");
		click(register, R.id.btn_submit);
		assertEquals(register.getString(R.string.must_agree_protocol), ShadowToast.getTextOfLatestToast());
		// While the protocol is unchecked, nothing may have been started yet.
		assertNull(shadowOf(app).peekNextStartedActivity());

		// Tapping the protocol text starts ServiceProtocolActivity, whose WebView must load
		// URLRequest.SERVICE_PROTOCOL_PAGE.
		click(register, R.id.text_protocol);
		ServiceProtocolActivity protocol = system.startNext();
		assertTrue(AndroidSystem.visibleText(protocol).contains("服务协议"));
		WebView page = (WebView) protocol.findViewById(R.id.webview_about);
		assertEquals(URLRequest.SERVICE_PROTOCOL_PAGE, shadowOf(page).getLastLoadedUrl());
		system.close(protocol);

		((CheckBox) register.findViewById(R.id.ckb_agree_protocol)).setChecked(true);
		// With the box checked, submit finishes this screen at once, with no wait, and hands a
		// RegisterInfo holding the phone, the password and the issued code to the personal info
		// screen.
		click(register, R.id.btn_submit);
		assertTrue(register.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(RegisterPersonalInfoActivity.class.getName(), next.getComponent().getClassName());
		RegisterInfo info = next.getParcelableExtra(RegisterActivity.EXTRA_REGISTER_INFO);
		assertEquals(NEW_PHONE, info.getPhoneNumber());
		assertEquals("abc123", info.getPassword());
		assertEquals(code, info.getAuthCode());
	}

	/**
	 * Fills in the personal info, uploads a head image from the camera and an ID image from the
	 * gallery, tries an upload with the backend stopped, then checks what Next passes on.
	 */
	@Test
	public void registerPersonalInfo() throws Exception {
		Intent intent = new Intent(app, RegisterPersonalInfoActivity.class).putExtra(RegisterActivity.EXTRA_REGISTER_INFO,
				new RegisterInfo(NEW_PHONE, "abc123", "abc123", "123456"));
		RegisterPersonalInfoActivity screen = system.start(intent);
		type(screen, R.id.edit_name, "王五");
		type(screen, R.id.edit_brank_card_number, "6222020200998877665");
		type(screen, R.id.edit_id_number, "310101199001011111");

		// The upload button is itself an image view: it shows the picked picture, and its progress
		// is read by reflection.
		View head = screen.findViewById(R.id.btn_upload_head_image);
		head.performClick();
		// Chooser item 0 is the camera, answered with a 1600x1200 bitmap in the data extra; the
		// screen shows it scaled down to 800 pixels wide.
		Intent camera = pick(screen, 0, new Intent().putExtra("data", Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(800, ((BitmapDrawable) ((ImageView) head).getDrawable()).getBitmap().getWidth());
		// The chooser is also a dialog, so the wait is for the ProgressDialog that the upload
		// opens, not for whichever dialog came last.
		AndroidSystem.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog); // not the chooser
		ProgressDialog uploading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.upload_head_image), shadowOf(uploading).getMessage().toString());
		AndroidSystem.waitFor(() -> !uploading.isShowing());
		// Progress stands at 100 once the upload dialog has closed.
		assertEquals(100, progress(head));

		View idCard = screen.findViewById(R.id.image_drive_lincense);
		// Chooser item 1 is the gallery, answered with a content Uri; the content resolver is
		// given a 400x300 JPEG to return for that Uri.
		idCard.performClick();
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg(400, 300)));
		Intent gallery = pick(screen, 1, new Intent().setData(photo));
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// stored on the server too, and served back by its path
		AndroidSystem.waitFor(() -> progress(idCard) == 100 && served("uploads/2.jpg"));

		system.backend().stop(); // the network is gone: the user is told, and the progress leaves the image
		idCard.performClick();
		pick(screen, 0, new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		// The failed upload is reported with the app's internet error string as a toast.
		AndroidSystem.waitFor(() -> screen.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ReflectionHelpers.<Boolean>getField(idCard, "mShowOverride"));

		// Next starts RegisterDriveCardInfoActivity with the typed fields and the head path from
		// the first upload; the extra is read here under the literal key register_info.
		click(screen, R.id.btn_next);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(RegisterDriveCardInfoActivity.class.getName(), next.getComponent().getClassName());
		RegisterInfo info = next.getParcelableExtra("register_info");
		assertEquals("王五", info.getName());
		assertEquals("6222020200998877665", info.getBankAccount());
		assertEquals("310101199001011111", info.getIdCardNumber());
		assertEquals("uploads/1.jpg", info.getHeadImageUrl());
	}

	/**
	 * The last register screen: the license type and date pickers, a license image upload, then
	 * submit, which registers the new driver and logs in.
	 */
	@Test
	public void registerDriveCardInfoRegistersAndLogsIn() throws Exception {
		// Asks the backend for a code for NEW_PHONE directly, so that a valid code exists without
		// running the first register screen.
		send(0, URLRequest.createGetIdentifyAuthUrl(NEW_PHONE), null);
		RegisterInfo info = new RegisterInfo(NEW_PHONE, "abc123", "abc123", system.backend().lastAuthCode(NEW_PHONE));
		info.setName("王五");
		info.setIdCardNumber("310101199001011111");
		RegisterDriveCardInfoActivity screen = system.start(
				new Intent(app, RegisterDriveCardInfoActivity.class).putExtra("register_info", info));

		// Item 4 of the licence type list must show as B2.
		click(screen, R.id.container_can_drive_type);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("B2", text(screen, R.id.text_can_drive_type));

		// The date dialog has a year wheel (whellView1) and a month wheel (whellView);
		// NumberPicker.setValue does not notify listeners, so the test calls the year wheel's
		// change listener itself, as a scroll would.
		click(screen, R.id.container_get_driver_license_time);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker year = (NumberPicker) dialog.findViewById(R.id.whellView1);
		NumberPicker month = (NumberPicker) dialog.findViewById(R.id.whellView);
		year.setValue(2); // as a scroll of the wheel does
		ReflectionHelpers.<NumberPicker.OnValueChangeListener>getField(year, "mOnValueChangeListener")
				.onValueChange(year, 0, 2);
		// After the year moves to 2, the month wheel's maximum must be 11.
		assertEquals(11, month.getMaxValue());
		month.setValue(4);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AndroidSystem.idle();
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		// Year value 2 means two years back, and month value 4 reads as month 5: in a current year
		// Y the text reads (Y-2)年5月.
		assertEquals((curYear - 2) + "年5月", text(screen, R.id.text_drive_car_date));

		View license = screen.findViewById(R.id.image_driver_drive_license);
		// Camera item with a 200x150 bitmap; being the first upload on this test's fresh backend,
		// it is served as uploads/1.jpg.
		license.performClick();
		pick(screen, 0, new Intent().putExtra("data", Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)));
		AndroidSystem.waitFor(() -> progress(license) == 100 && served("uploads/1.jpg"));

		// Submit registers and then logs in, finishing the screen; after that the app holds the
		// new driver and the phone is saved as the user name.
		click(screen, R.id.btn_submit);
		AndroidSystem.waitFor(screen::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(NEW_PHONE, app.getDriverInfo().getPhoneNumber());
		assertEquals("王五", app.getDriverInfo().getName());
		assertEquals(NEW_PHONE, app.getSharedPreferences("data_save", 0).getString("user_name", null));
	}

	/**
	 * ForgetPasswordActivity hides the protocol row and labels submit OK; the test resets
	 * 13900000000's password with an auth code and proves the reset by logging in with the new
	 * password.
	 */
	@Test
	public void forgetPassword() throws Exception {
		ForgetPasswordActivity screen = system.start(new Intent(app, ForgetPasswordActivity.class));
		assertFalse(screen.findViewById(R.id.container_protocol).isShown());
		assertEquals(screen.getString(R.string.ok), text(screen, R.id.btn_submit));

		type(screen, R.id.register_text_phone_number, "13900000000");
		click(screen, R.id.btn_getAuthCode);
		AndroidSystem.waitFor(() -> !screen.findViewById(R.id.btn_getAuthCode).isEnabled());
		type(screen, R.id.register_text_auth_code, system.backend().lastAuthCode("13900000000"));
		type(screen, R.id.register_text_password, "newpass1");
		type(screen, R.id.register_text_re_password, "newpass1");
		click(screen, R.id.btn_submit);
		AndroidSystem.waitFor(screen::isFinishing);
		assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
		// logInAs sends the login request straight to the backend, so the new password is checked
		// without any screen.
		assertEquals(ResultType.TYPE_SUCCESS, logInAs("13900000000", "newpass1").getType());
	}

	/**
	 * Logs in by request instead of through the screen, then opens ModifyPasswordActivity from the
	 * main screen's drawer menu.
	 */
	@Test
	public void changePasswordFromTheDrawer() throws Exception {
		app.setDriverInfo((DriverInfo) logInAs("13800000000", "123456").getResult());
		MainActivity main = system.start(new Intent(app, MainActivity.class));
		click(main, R.id.actionbar_left_button);
		ListView menu = (ListView) main.findViewById(R.id.list_action);
		// The drawer item at position and id 6 opens the modify password screen; no row view is
		// passed, only the position and id.
		menu.performItemClick(null, 6, 6);
		ModifyPasswordActivity screen = system.startNext();

		type(screen, R.id.edit_old_password, "123456");
		type(screen, R.id.register_text_password, "abcdefg");
		// New password and repeat differ, so the refusal is local and its text comes from the
		// app's resources.
		type(screen, R.id.register_text_re_password, "abcdefh");
		click(screen, R.id.btn_ok);
		assertEquals(screen.getString(R.string.password_not_eaquals_repassword), ShadowToast.getTextOfLatestToast());

		// With the repeat now matching, the wrong old password reaches the server; its refusal is
		// shown as a toast and the screen stays open.
		type(screen, R.id.edit_old_password, "111111");
		type(screen, R.id.register_text_re_password, "abcdefg");
		click(screen, R.id.btn_ok);
		AndroidSystem.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());

		// The right old password succeeds, finishing the screen, and the backend then accepts
		// abcdefg at login.
		type(screen, R.id.edit_old_password, "123456");
		click(screen, R.id.btn_ok);
		AndroidSystem.waitFor(screen::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ResultType.TYPE_SUCCESS, logInAs("13800000000", "abcdefg").getType());
	}

	// ---- helpers

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks an item of the image chooser's dialog and answers the picker it starts, as the system does. */
	private static Intent pick(Activity activity, int item, Intent result) {
		// If the chosen item starts no activity for result, request is null and the next line
		// throws NullPointerException. The picker intent is returned so the caller can check its
		// action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
		return request.intent;
	}

	private static int progress(View processImageView) {
		// Reads the private mProgress field of the upload image view by reflection; the tests
		// treat 100 as a finished upload.
		return ReflectionHelpers.getField(processImageView, "mProgress");
	}

	private static boolean served(String path) {
		try {
			// A plain HttpURLConnection to the image URL built from the stored path, true only for
			// a 200 reply; IOException is rethrown unchecked so this can run inside a waitFor
			// condition.
			return ((HttpURLConnection) new URL(URLRequest.getDriverHearImageUrl(path)).openConnection()).getResponseCode() == 200;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new RGB image without alpha, which ImageIO's JPEG writer accepts, encoded to real JPEG
		// bytes for the content resolver to hand out.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	private static RequestResponse send(int method, String url, JSONObject body) {
		// A one-slot array lets the callback store the reply, since a local captured by a lambda
		// must be effectively final; waitFor then runs the looper until the slot is filled.
		RequestResponse[] reply = new RequestResponse[1];
		InternetRequest.getInstance().startRequest(method, url, body, (u, response) -> reply[0] = response);
		AndroidSystem.waitFor(() -> reply[0] != null);
		return reply[0];
	}

	private static RequestResponse logInAs(String phone, String password) throws Exception {
		// Sends the JsonBuilder login body as method 1; the reply's type tells success, and on
		// success its result is the DriverInfo.
		return send(1, URLRequest.DRIVER_LOGIN_URL, JsonBuilder.createDriverLoginData(phone, password));
	}
}
