/*
 * Shows the service protocol by loading its URL into a WebView, under a back action bar titled
 * with the protocol tip string.
 */
package com.renratro.easy_car.driver.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.driver.R;

public class ServiceProtocolActivity extends ActivityWithBackActionBar {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the about page layout and its webview_about view.
        setContentView(R.layout.about_page_activity);
        WebView webView = (WebView) findViewById(R.id.webview_about);
        // The page loads again each time the activity is created, with the WebView left on its
        // default settings.
        webView.loadUrl(URLRequest.SERVICE_PROTOCOL_PAGE);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.register_next_tips_protocol);
    }
}
