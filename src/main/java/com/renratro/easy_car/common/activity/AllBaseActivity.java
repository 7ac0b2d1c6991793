/*
 * Sends screen messages to toasts. Errors show long; success and hint texts show short.
 * showWithResponse picks between success and error by the type of the reply.
 */
package com.renratro.easy_car.common.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.renratro.easy_car.common.internet.RequestResponse;

/**
 * Base of every screen: shows short messages as toasts. Empty texts are skipped.
 */
public class AllBaseActivity extends Activity {

	/**
	 * Shows the reply's text as a success message when it succeeded, else as an error.
	 */
	public void showWithResponse(RequestResponse response) {
		if (response == null) {
			return;
		}
		// Both TYPE_ERROR and TYPE_LOCAL_CHECK_ERROR take the error branch.
		if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
			showSuccessMessage(response.getResponseText());
		} else {
			showErrorMessage(response.getResponseText());
		}
	}

	public void showErrorMessage(String message) {
		showToast(message, Toast.LENGTH_LONG);
	}

	protected void showSuccessMessage(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	protected void showHintMessage(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	private void showToast(String message, int duration) {
		// TextUtils.isEmpty counts null as empty, so a reply with no text shows no toast.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		Toast.makeText(this, message, duration).show();
	}
}
