/*
 * Tests the rules under the account screens without driving them: DataValidater's local form
 * checks for each URL, ResponseParser's status table and login body, ResponseParser2's success and
 * show reply, and PreferenceSave's encoded password. assertCheck, reply and parse build the inputs
 * and assertions shared by the tests. AndroidSystem is still built per test: its constructor
 * clears the WorkController singleton and starts the backend, and shutdown stops it.
 */
package com.renratro.easy_car.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.RequestResponse.ResultType;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.CyptoUtils;
import com.renratro.easy_car.driver.activity.LoginActivity;
import com.renratro.easy_car.driver.datasave.PreferenceSave;
import com.renratro.easy_car.driver.internet.DataValidater;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.internet.ResponseParser;
import com.renratro.easy_car.driver.internet.ResponseParser2;
import com.renratro.easy_car.driver.model.DriverInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules under the account jobs: local checks, reply parsing, the saved password's cipher. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * Eleven digits, a phone that passes the format check.
	 */
	private static final String PHONE = "13800000000";
	/**
	 * Seventeen characters, refused as too long; the tests also show five characters refused and
	 * six accepted.
	 */
	private static final String LONG = "12345678901234567";

	private AndroidSystem system;

	@Before
	public void setUp() {
		system = new AndroidSystem();
	}

	@After
	public void tearDown() {
		system.shutdown();
	}

	@Test
	public void dataValidaterRefusesBadFormsAndPassesGoodOnes() throws Exception {
		String login = URLRequest.DRIVER_LOGIN_URL;
		// Ten digits, one short, so the phone error comes before the password is looked at.
		assertCheck(login, JsonBuilder.createDriverLoginData("1380000000", "123456"), R.string.phone_number_format_error);
		assertCheck(login, JsonBuilder.createDriverLoginData(PHONE, "12345"), R.string.password_format_error);
		assertCheck(login, JsonBuilder.createDriverLoginData(PHONE, LONG), R.string.password_format_error);
		assertCheck(login, JsonBuilder.createDriverLoginData(PHONE, "123456"), 0);

		String register = URLRequest.DRIVER_REGISTER_URL;
		// checked in order: phone, auth code, password, repeat
		assertCheck(register, JsonBuilder.createRegisterCheckData("138000000001", "1", "2", "1"),
				R.string.phone_number_format_error);
		// Arguments go phone, password, repeat, then auth code: a five-character code is refused
		// with the auth code message, while the six-digit code below passes.
		assertCheck(register, JsonBuilder.createRegisterCheckData(PHONE, "1", "2", "12345"),
				R.string.auth_code_can_note_empty);
		// A five-character password is refused even though the repeat matches it.
		assertCheck(register, JsonBuilder.createRegisterCheckData(PHONE, "12345", "12345", "123456"),
				R.string.password_format_error);
		// Six characters each, differing only in the last, so only the equality check fails.
		assertCheck(register, JsonBuilder.createRegisterCheckData(PHONE, "abcdef", "abcdeg", "123456"),
				R.string.password_not_eaquals_repassword);
		assertCheck(register, JsonBuilder.createRegisterCheckData(PHONE, "abcdef", "abcdef", "123456"), 0);

		String modify = URLRequest.DRIVER_MODIFY_PASSWORD;
		// Both password arguments are held to the length rule: five characters in the second, or
		// seventeen in the third, is refused.
		assertCheck(modify, JsonBuilder.createModifyPasswordData("1", "12345", "abcdef"), R.string.password_format_error);
		assertCheck(modify, JsonBuilder.createModifyPasswordData("1", "123456", LONG), R.string.password_format_error);
		assertCheck(modify, JsonBuilder.createModifyPasswordData("1", "123456", "abcdef"), 0);

		// other requests go out unchecked
		assertCheck(URLRequest.DRIVER_RESET_PASSWORD_URL, JsonBuilder.createRegisterCheckData("1", "", "", ""), 0);
	}

	/**
	 * Every code in errors must give TYPE_ERROR, and every code in successes must give
	 * TYPE_SUCCESS with the statusMessage passed through as response text.
	 */
	@Test
	public void responseParserStatusTable() throws Exception {
		ResponseParser parser = new ResponseParser();
		int[] errors = {101, 102, 103, 104, 109, 201, 202, 203, 207, 621, 624, 628, 629, 631, 632, 635, 636, 638, 640, 653};
		int[] successes = {200, 105, 107, 110, 116, 206, 622, 623, 630, 633, 634, 637, 999};
		for (int code : errors) {
			assertEquals("status " + code, ResultType.TYPE_ERROR, parse(parser, URLRequest.DRIVER_STOP_WORK_URL, code).getType());
		}
		for (int code : successes) {
			RequestResponse response = parse(parser, URLRequest.DRIVER_STOP_WORK_URL, code);
			assertEquals("status " + code, ResultType.TYPE_SUCCESS, response.getType());
			assertEquals("message " + code, response.getResponseText());
		}

		// a login reply's body is read on success only; each flag is true for 1 alone
		JSONObject driver = new JSONObject().put("driverId", "1").put("driverName", "张师傅").put("driverMobile", PHONE)
				.put("driverIsDiscard", 0).put("driverIsReady", 1).put("driverIsDriving", 2)
				.put("driverHeadPortraitPath", "uploads/1.jpg");
		// driverIsReady 1 shows as isWorking, and the head path passes through as given.
		RequestResponse ok = new RequestResponse();
		assertTrue(parser.parseResponse(URLRequest.DRIVER_LOGIN_URL, reply(200).put("data", new JSONArray().put(driver)), ok));
		DriverInfo info = (DriverInfo) ok.getResult();
		assertEquals(PHONE, info.getPhoneNumber());
		assertEquals("uploads/1.jpg", info.getHeadUrl());
		assertTrue(info.isWorking());
		assertFalse(info.isDiscard() || info.isDriving());
		RequestResponse refused = new RequestResponse();
		// Same body with status 103: parseResponse returns false and leaves no DriverInfo in the
		// response.
		assertFalse(parser.parseResponse(URLRequest.DRIVER_LOGIN_URL, reply(103).put("data", new JSONArray().put(driver)), refused));
		assertEquals(ResultType.TYPE_ERROR, refused.getType());
		assertNull(refused.getResult());

		// A success status with no data array makes the login parser throw JSONException rather
		// than return false.
		assertThrows(JSONException.class, () -> parser.parseResponse(URLRequest.DRIVER_LOGIN_URL,
				new JSONObject().put("status", 200), new RequestResponse()));
	}

	@Test
	public void responseParser2ReadsTheModifyPasswordReply() throws Exception {
		String modify = URLRequest.DRIVER_MODIFY_PASSWORD;
		RequestResponse ok = new RequestResponse();
		// ResponseParser2 reads the success and show booleans: with show true, statusMessage
		// becomes the response text.
		assertTrue(new ResponseParser2().parseResponse(modify,
				new JSONObject().put("success", true).put("show", true).put("statusMessage", "密码修改成功"), ok));
		assertEquals(ResultType.TYPE_SUCCESS, ok.getType());
		assertEquals("密码修改成功", ok.getResponseText());

		RequestResponse hidden = new RequestResponse();
		// With show false, the server's message is replaced by a fixed text, whatever it said.
		new ResponseParser2().parseResponse(modify,
				new JSONObject().put("success", false).put("show", false).put("statusMessage", "原密码错误"), hidden);
		assertEquals(ResultType.TYPE_ERROR, hidden.getType());
		assertEquals("系统异常", hidden.getResponseText());

		// For a URL it does not handle, such as login, ResponseParser2 returns false.
		assertFalse(new ResponseParser2().parseResponse(URLRequest.DRIVER_LOGIN_URL, reply(200), new RequestResponse()));
		// the app's parser hands this reply, which has no status, to ResponseParser2
		RequestResponse viaApp = new RequestResponse();
		assertTrue(new ResponseParser().parseResponse(modify,
				new JSONObject().put("success", false).put("show", true).put("statusMessage", "原密码错误"), viaApp));
		// Because show is true, the server's own message reaches the response, with the error
		// type.
		assertEquals(ResultType.TYPE_ERROR, viaApp.getType());
		assertEquals("原密码错误", viaApp.getResponseText());
	}

	@Test
	public void savedPasswordIsEncodedWithTheSeedAndReadBack() {
		String password = "密码pass123";
		PreferenceSave.getInstance().saveUserNameAndPassword(new String[] {PHONE, password});
		String stored = AndroidSystem.app().getSharedPreferences("data_save", 0).getString("user_password", null);
		assertNotEquals(password, stored);

		String seed = ReflectionHelpers.getStaticField(PreferenceSave.class, "CRYPTO_SEED");
		assertEquals(password, CyptoUtils.decode(seed, stored));
		assertNotEquals(password, CyptoUtils.decode(seed + "x", stored));
		// buildActivity without setup only constructs the LoginActivity, which is enough to pass
		// it as the caller.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).get();
		assertArrayEquals(new String[] {PHONE, password}, PreferenceSave.getInstance().getUserNameAndPassword(login));
		// only the login and welcome screens may read it
		assertNull(PreferenceSave.getInstance().getUserNameAndPassword(this));
	}

	/**
	 * errorRes 0 means the data must pass, as TYPE_SUCCESS with no text; otherwise the type must
	 * be TYPE_LOCAL_CHECK_ERROR with that string resource's text.
	 */
	private static void assertCheck(String url, JSONObject data, int errorRes) {
		RequestResponse response = new RequestResponse();
		new DataValidater(AndroidSystem.app()).requestDatCheck(url, data, response);
		if (errorRes == 0) {
			assertEquals(ResultType.TYPE_SUCCESS, response.getType());
			assertNull(response.getResponseText());
		} else {
			assertEquals(ResultType.TYPE_LOCAL_CHECK_ERROR, response.getType());
			assertEquals(AndroidSystem.app().getString(errorRes), response.getResponseText());
		}
	}

	private static JSONObject reply(int status) throws JSONException {
		// Status, the text "message N", and an empty data array; the success cases expect exactly
		// that text back.
		return new JSONObject().put("status", status).put("statusMessage", "message " + status).put("data", new JSONArray());
	}

	private static RequestResponse parse(ResponseParser parser, String url, int status) throws JSONException {
		RequestResponse response = new RequestResponse();
		// parseResponse's return value is ignored; only what it wrote into the response is
		// checked.
		parser.parseResponse(url, reply(status), response);
		return response;
	}
}
