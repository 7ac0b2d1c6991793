/*
 * A mutable holder passed from the validator to the parser and then to the listener. Each stage
 * may overwrite the type, text or result, so the last write wins.
 */
package com.renratro.easy_car.common.internet;

/**
 * The outcome of one request: its type, the text to show and the parsed result. A new one is
 * TYPE_SUCCESS with no text and no result.
 */
public class RequestResponse {

	public enum ResultType {
		TYPE_SUCCESS, TYPE_ERROR, TYPE_LOCAL_CHECK_ERROR
	}

	private ResultType mType = ResultType.TYPE_SUCCESS;

	private String mResponseText;

	/**
	 * Untyped: a VersionInfo after a version reply, a path String after an upload, or null. The
	 * reader casts it according to the URL.
	 */
	private Object mResult;

	public RequestResponse() {
	}

	public ResultType getType() {
		return mType;
	}

	public void setType(ResultType type) {
		mType = type;
	}

	public String getResponseText() {
		return mResponseText;
	}

	public void setResponseText(String responseText) {
		mResponseText = responseText;
	}

	public Object getResult() {
		return mResult;
	}

	public void setResult(Object result) {
		mResult = result;
	}
}
