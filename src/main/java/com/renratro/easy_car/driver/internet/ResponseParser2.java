/*
 * Handles replies that carry "success" and "show" flags instead of a status code. Only the
 * password-change URL is claimed, yet every call writes a type and response text to output.
 */
package com.renratro.easy_car.driver.internet;

import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.ResponseParserInterface;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.JsonTools;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser2 implements ResponseParserInterface {

	@Override
	public boolean parseResponse(String requestUrl, JSONObject data, RequestResponse output) throws JSONException {
		boolean handled = true;
		commonParseResponse(requestUrl, data, output);
		// Nothing beyond type and text is parsed for this URL. Returning true keeps ResponseParser
		// from overwriting them with its own status handling.
		if (URLRequest.DRIVER_MODIFY_PASSWORD.equals(requestUrl)) {

		} else{
			handled = false;
		}
		return handled;
	}

	private void commonParseResponse(String requestUrl, JSONObject responseData,RequestResponse response) throws JSONException{
		boolean sign = JsonTools.getBoolean(responseData, "success");
		if (sign){
			response.setType(RequestResponse.ResultType.TYPE_SUCCESS);
		} else{
			response.setType(RequestResponse.ResultType.TYPE_ERROR);
		}
		// When "show" is false, the server message is replaced by a fixed text, so only flagged
		// messages are passed on.
		boolean show = JsonTools.getBoolean(responseData, "show");
		if (show){
			response.setResponseText(JsonTools.getString(responseData, "statusMessage"));
		} else{
			response.setResponseText("系统异常");
		}
	}

}
