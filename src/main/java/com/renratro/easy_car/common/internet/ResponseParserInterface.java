/*
 * InternetRequest and HttpPost both call it; a thrown JSONException becomes TYPE_ERROR with a
 * parse-error text.
 */
package com.renratro.easy_car.common.internet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a server reply into output (type, text and result). Returns whether the url was claimed.
 */
public interface ResponseParserInterface {
	boolean parseResponse(String url, JSONObject data, RequestResponse output) throws JSONException;
}
