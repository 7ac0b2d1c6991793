/*
 * Robolectric tests open the app's web-view screens and the driver's information page and check
 * what they show. loadedUrl first checks that the screen's title is visible, then reads the last
 * URL the WebView loaded through its shadow. assertServesStartingText compares that URL with
 * URLRequest.SERVER and fetches it. It then checks that every line of the matching page text in
 * the backend's starting data appears in the HTML. The drawer test reuses MainScreenJobsTest's
 * helpers to open the main screen and log in before opening the drawer.
 */
package com.renratro.easy_car.driver.activity;

import static com.renratro.easy_car.driver.activity.MainScreenJobsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.driver.AndroidSystem;
import com.renratro.easy_car.driver.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web pages and the driver's own page. */
@RunWith(RobolectricTestRunner.class)
public class PagesJobsTest {

	private AndroidSystem system;

	@Before
	public void setUp() {
		system = new AndroidSystem();
	}

	@After
	public void tearDown() {
		system.shutdown();
	}

	private static String loadedUrl(Activity page, String title) {
		// The title check makes sure the expected screen is the one showing before its web view is
		// read.
		assertTrue(AndroidSystem.visibleText(page).contains(title));
		return shadowOf((WebView) page.findViewById(R.id.webview_about)).getLastLoadedUrl();
	}

	/** The page that the screen loaded holds the text of the backend's starting data. */
	private static void assertServesStartingText(Activity page, String title, String name) throws Exception {
		String url = loadedUrl(page, title);
		assertEquals(URLRequest.SERVER + "mobile/app/" + name, url);
		// The page is fetched over the network, so the backend must be listening at
		// URLRequest.SERVER.
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Lines are checked one by one, because the served HTML does not have to keep the newlines
		// between them.
		for (String line : AndroidSystem.startingData().getJSONObject("pages").getJSONObject(name).getString("text").split("\n")) {
			assertTrue(html, html.contains(line));
		}
	}

	@Test
	public void webPagesLoadTheirUrls() throws Exception {
		Activity about = system.start(new Intent(AndroidSystem.app(), AboutPageActivity.class));
		assertServesStartingText(about, "关于我们", "aboutus.do");

		Activity register = system.start(new Intent(AndroidSystem.app(), RegisterActivity.class));
		click(register.findViewById(R.id.text_protocol));
		Activity protocol = system.startNext();
		assertServesStartingText(protocol, "服务协议", "registdeal.do");

		// as the drawer's price row sends it
		Intent intent = new Intent(AndroidSystem.app(), DrivePriceActivity.class)
				.putExtra("city", "上海市").putExtra("province", "上海市");
		Uri price = Uri.parse(loadedUrl(system.start(intent), "代驾价格"));
		// Clearing the query compares the base URL on its own, and the parameters are then checked
		// by name, so their order does not matter.
		assertEquals(URLRequest.SERVER + "price", price.buildUpon().clearQuery().toString());
		assertEquals("上海市", price.getQueryParameter("city"));
		assertEquals("上海市", price.getQueryParameter("province"));
	}

	@Test
	public void theDrawerHeaderOpensTheDriverInfo() throws Exception {
		MainActivity main = MainScreenJobsTest.openMain(system);
		MainScreenJobsTest.logIn(system, main);
		click(main.findViewById(R.id.actionbar_left_button));
		AndroidSystem.drawFrames(main);
		click(main.findViewById(R.id.container_user_head));
		Activity info = system.startNext();
		String shown = AndroidSystem.visibleText(info);
		for (String line : new String[] {"个人信息", "张师傅", "13800000000", "身份证号：310101198001011234",
				"银行卡号：6222020200112233445", "驾龄：40年"}) {
			// Each expected value must be followed by a newline, so the text has to end there. For
			// example, "驾龄：40年" would fail if the screen showed "驾龄：40年以上".
			assertTrue(shown, shown.contains(line + "\n"));
		}
		click(info.findViewById(R.id.actionbar_left_button));
		// The back button in the action bar must finish the information screen.
		assertTrue(info.isFinishing());
	}
}
