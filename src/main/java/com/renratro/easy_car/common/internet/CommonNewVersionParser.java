/*
 * Parses the replies to the version check and the version detail request. It claims only those two
 * URLs and copies statusMessage into the output. Status 200 means success and any other status
 * means error; on success, the first element of data becomes a VersionInfo stored as the result.
 * mHandled records whether the latest call claimed its URL.
 */
package com.renratro.easy_car.common.internet;

import com.renratro.easy_car.common.model.VersionInfo;
import com.renratro.easy_car.common.tools.JsonTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the replies of the two version URLs (check and detail) into a VersionInfo. Other URLs are
 * left alone and isHandled stays false.
 */
public class CommonNewVersionParser implements ResponseParserInterface {

	private static final int STATUS_OK = 200;

	private boolean mHandled = false;

	public CommonNewVersionParser() {
	}

	/**
	 * On status 200 the result is the VersionInfo of data[0] (none for an empty array); any other
	 * status gives TYPE_ERROR with the statusMessage.
	 */
	@Override
	public boolean parseResponse(String url, JSONObject data, RequestResponse output) throws JSONException {
		// Compares the whole URL with equals, so a URL with a query string or a different base is
		// not claimed.
		if (!URLRequest.getDriverCheckVersionUrl().equals(url)
				&& !URLRequest.getDriverVersionDetailUrl().equals(url)) {
			mHandled = false;
			return false;
		}
		mHandled = true;
		// getInt throws JSONException when status is missing or not a number; InternetRequest
		// turns that into a parse-error response.
		int status = data.getInt("status");
		output.setResponseText(JsonTools.getString(data, "statusMessage"));
		if (status != STATUS_OK) {
			output.setType(RequestResponse.ResultType.TYPE_ERROR);
			return true;
		}
		output.setType(RequestResponse.ResultType.TYPE_SUCCESS);
		// optJSONArray gives null when data is missing or is not an array. The response is then
		// still a success, with no result.
		JSONArray array = data.optJSONArray("data");
		if (array != null && array.length() > 0) {
			output.setResult(parseVersionInfo(array.getJSONObject(0)));
		}
		return true;
	}

	/** whether the last parseResponse claimed its URL */
	public boolean isHandled() {
		return mHandled;
	}

	private VersionInfo parseVersionInfo(JSONObject json) throws JSONException {
		VersionInfo info = new VersionInfo();
		info.setVersionCode(JsonTools.getInt(json, "versionCode"));
		info.setVersionName(JsonTools.getString(json, "versionName"));
		info.setDescription(JsonTools.getString(json, "description"));
		info.setDownloadUrl(JsonTools.getString(json, "downloadUrl"));
		return info;
	}
}
