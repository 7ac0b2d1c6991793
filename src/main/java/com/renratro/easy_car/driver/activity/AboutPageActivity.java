/*
 * Shows a fixed page in a WebView under the back-button action bar. The page URL comes from
 * URLRequest.ABOUT_US_PAGE, and the base class reads the title through getActionBarTitle.
 */
package com.renratro.easy_car.driver.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.driver.R;

public class AboutPageActivity extends ActivityWithBackActionBar {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page_activity);
		
		WebView webView = (WebView) findViewById(R.id.webview_about);
		webView.loadUrl(URLRequest.ABOUT_US_PAGE);
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.about_us);
	}

}
