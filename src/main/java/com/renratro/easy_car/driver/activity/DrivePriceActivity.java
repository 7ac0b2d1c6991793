/*
 * Shows a price page for the city and province passed as intent extras, reusing the about-page
 * layout and its WebView. URLRequest.getDrivePricePage builds the URL from the two values, and
 * each value is null when its extra is absent.
 */
package com.renratro.easy_car.driver.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.driver.R;

public class DrivePriceActivity extends ActivityWithBackActionBar {

	public static final String EXTRA_CITY = "city";
	public static final String EXTRA_PROVINCE = "province";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared layout means the WebView is found under the about page's id.
		setContentView(R.layout.about_page_activity);
	
		String city = getIntent().getStringExtra(EXTRA_CITY);
		String province = getIntent().getStringExtra(EXTRA_PROVINCE);
		
		WebView webView = (WebView) findViewById(R.id.webview_about);
		webView.loadUrl(URLRequest.getDrivePricePage(city, province));
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.drive_price_info);
	}

}
