/*
 * Lets the logged-in driver change their password. The driver comes from AppApplication; with
 * none, the screen closes at once. On OK, the new password and its repeat are compared locally. If
 * they match, the driver id and the old and new passwords are sent to the server. The reply is
 * always shown to the user, and the screen closes only when the server reports success.
 */
package com.renratro.easy_car.driver.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.RequestResponse.ResultType;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.DriverInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends ActivityWithBackActionBar implements RequestListener {

	@InjectView(R.id.edit_old_password)
	EditText mPassword;

	@InjectView(R.id.register_text_password)
	EditText mNewPassword;

	@InjectView(R.id.register_text_re_password)
	EditText mNewRePassword;

	DriverInfo mDriverInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_layout);
		ButterKnife.inject(this);

		// mDriverInfo supplies the driver id that onOkClick sends, so the screen cannot work
		// without it.
		mDriverInfo = ((AppApplication) getApplication()).getDriverInfo();

		if (mDriverInfo == null) {
			finish();
		}
	}

	@OnClick(R.id.btn_ok)
	void onOkClick() {
		// Only the new password and its repeat are compared here. Two empty fields count as equal
		// and go on to the request; the old password is checked only by the server.
		String password = mPassword.getText().toString();
		String newPassword = mNewPassword.getText().toString();
		String newRePassword = mNewRePassword.getText().toString();
		if (!TextUtils.equals(newPassword, newRePassword)) {
			showErrorMessage(getString(R.string.password_not_eaquals_repassword));
		} else {
			try {
				JSONObject data = JsonBuilder.createModifyPasswordData(mDriverInfo.getId(), password, newPassword);
				// Passes this activity as both listener and context; the reply arrives in
				// onResponse.
				InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.DRIVER_MODIFY_PASSWORD, data, this, this);
			} catch (JSONException e) {
				// On a JSON build failure, no request is sent and the user gets no message.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.change_password);
	}

	/**
	 * The message is shown for every result type. Only success closes the screen; on failure it
	 * stays open so the user can try again.
	 */
	@Override
	public void onResponse(String url, RequestResponse response) {
		showWithResponse(response);
		if (response.getType() == ResultType.TYPE_SUCCESS) {
			finish();
		}
	}
}
