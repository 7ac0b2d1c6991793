/*
 * Robolectric tests check that starting the main screen against the backend shows an upgrade
 * dialog when the server's version is newer, and no dialog when the server's version matches the
 * installed one. Each test gets a fresh AndroidSystem, which is shut down afterwards.
 * startMainAndWaitForCheck must run before any dialog is inspected, because a dialog read too
 * early would come back missing.
 */
package com.renratro.easy_car.driver.activity;

import static com.renratro.easy_car.driver.AndroidSystem.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.renratro.easy_car.driver.AndroidSystem;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 7: the main screen asks the server for a newer version when it starts. */
@RunWith(RobolectricTestRunner.class)
public class NewVersionJobsTest {

	private AndroidSystem system;

	@Before
	public void setUp() {
		system = new AndroidSystem();
	}

	@After
	public void tearDown() {
		system.shutdown();
	}

	/** The check is over when the main screen lets the version service go. */
	private void startMainAndWaitForCheck() throws Exception {
		system.start(new Intent(app(), MainActivity.class));
		// This polls until some service connection has been unbound, which these tests take as the
		// end of the version check.
		AndroidSystem.waitFor(() -> !shadowOf(app()).getUnboundServiceConnections().isEmpty());
	}

	@Test
	public void newerVersionIsOfferedAndUpgradeOpensItsDownload() throws Exception {
		startMainAndWaitForCheck();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("1. 新订单提醒更及时\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());

		// The upgrade is clicked and pending work is run, so that the view intent is recorded
		// before it is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AndroidSystem.idle();
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://www.example.com/easycar/driver-1.1.apk", opened.getDataString());
	}

	@Test
	public void sameVersionOnServerShowsNoDialog() throws Exception {
		JSONObject data = AndroidSystem.startingData();
		// The server copy is changed before the backend restarts, and the main screen starts only
		// after that, so the check sees the new data.
		data.getJSONObject("version").put("versionCode", 1); // the installed version (manifest)
		system.restartBackend(data);

		startMainAndWaitForCheck();

		// The value is null because no alert dialog was built during this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
