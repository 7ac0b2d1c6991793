/*
 * InternetRequest calls it on the main thread; HttpPost calls it on the thread that ran post.
 */
package com.renratro.easy_car.common.internet;

/**
 * Receives the outcome of one request. url is the address the request was started with.
 */
public interface RequestListener {
	void onResponse(String url, RequestResponse response);
}
