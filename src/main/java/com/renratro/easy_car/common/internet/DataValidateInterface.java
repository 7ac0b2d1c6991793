/*
 * Lets InternetRequest run a local check before each request, writing into the response it will
 * deliver.
 */
package com.renratro.easy_car.common.internet;

import org.json.JSONObject;

/**
 * Checks request data before it is sent. A failed check sets TYPE_LOCAL_CHECK_ERROR and a text
 * on response; then nothing is sent.
 */
public interface DataValidateInterface {
	void requestDatCheck(String url, JSONObject data, RequestResponse response);
}
