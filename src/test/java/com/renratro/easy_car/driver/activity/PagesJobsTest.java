package com.renratro.easy_car.driver.activity;

import static com.renratro.easy_car.driver.activity.MainScreenJobsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.driver.AndroidSystem;
import com.renratro.easy_car.driver.R;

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
		assertTrue(AndroidSystem.visibleText(page).contains(title));
		return shadowOf((WebView) page.findViewById(R.id.webview_about)).getLastLoadedUrl();
	}

	@Test
	public void webPagesLoadTheirUrls() throws Exception {
		Activity about = system.start(new Intent(AndroidSystem.app(), AboutPageActivity.class));
		assertEquals("http://www.company.example/mobile/app/aboutus.do", loadedUrl(about, "关于我们"));

		Activity register = system.start(new Intent(AndroidSystem.app(), RegisterActivity.class));
		click(register.findViewById(R.id.text_protocol));
		Activity protocol = system.startNext();
		assertEquals("http://www.vendor.example/mobile/app/registdeal.do", loadedUrl(protocol, "服务协议"));

		// as the drawer's price row sends it
		Intent intent = new Intent(AndroidSystem.app(), DrivePriceActivity.class)
				.putExtra("city", "上海市").putExtra("province", "上海市");
		Uri price = Uri.parse(loadedUrl(system.start(intent), "代驾价格"));
		assertEquals(URLRequest.SERVER + "price", price.buildUpon().clearQuery().toString());
		assertEquals("上海市", price.getQueryParameter("city"));
		assertEquals("上海市", price.getQueryParameter("province"));
	}

	@Test
	public void driverInfoShowsTheLoggedInDriver() throws Exception {
		LoginActivity login = system.start(new Intent(AndroidSystem.app(), LoginActivity.class));
		((EditText) login.findViewById(R.id.edit_text_phone_number)).setText("13900000000");
		((EditText) login.findViewById(R.id.edit_text_password)).setText("654321");
		click(login.findViewById(R.id.btn_login));
		AndroidSystem.waitFor(login::isFinishing);
		system.close(login);

		Activity info = system.start(new Intent(AndroidSystem.app(), DriverInfoActivity.class));
		String shown = AndroidSystem.visibleText(info);
		for (String line : new String[] {"个人信息", "李师傅", "13900000000", "身份证号：310101198505055678",
				"银行卡号：6222020200556677889", "驾龄：35年"}) {
			assertTrue(shown, shown.contains(line + "\n"));
		}
	}
}
