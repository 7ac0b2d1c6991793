/*
 * Runs the first step of driver registration. The auth-code button checks the phone number's
 * length, asks the server to send a code and starts the button's timer on success. Submit checks
 * phone, password, repeated password and code through DataValidater. It then requires the protocol
 * checkbox before moving on. If both pass, a RegisterInfo goes to RegisterPersonalInfoActivity and
 * this screen closes.
 */
package com.renratro.easy_car.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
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
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.common.view.TimerButton;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.internet.DataValidater;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.RegisterInfo;

import org.json.JSONException;

public class RegisterActivity extends ActivityWithBackActionBar {

	/**
	 * Intent extra key under which submitClick passes the RegisterInfo to
	 * RegisterPersonalInfoActivity.
	 */
	public static final String EXTRA_REGISTER_INFO = "register_info";

	@InjectView(R.id.register_text_phone_number)
	EditText mPhoneNumberEditText;

	@InjectView(R.id.btn_getAuthCode)
	TimerButton mTimerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		ButterKnife.inject(this);
	}

	@OnClick(R.id.btn_submit)
	void submitClick() {
		// The auth code, password and repeat fields are read by id on each click rather than held
		// in injected fields.
		String authCode = ((EditText) findViewById(R.id.register_text_auth_code)).getText()
				.toString();

		String phoneNumber = mPhoneNumberEditText.getText().toString();
		String password = ((EditText) findViewById(R.id.register_text_password)).getText()
				.toString();
		String rePassword = ((EditText) findViewById(R.id.register_text_re_password)).getText()
				.toString();

		RegisterInfo registerInfo = new RegisterInfo(phoneNumber, password, rePassword, authCode);

		// The validator writes its verdict into `response` instead of returning it; the branch
		// below reads that object.
		DataValidater dataValidater = new DataValidater(this);
		RequestResponse response = new RequestResponse();
		try {
			dataValidater.requestDatCheck(URLRequest.DRIVER_REGISTER_URL,
					JsonBuilder.createRegisterCheckData(phoneNumber, password, rePassword, authCode),
					response);
		} catch (JSONException e) {
			// If building the check data fails, `response` keeps its initial state and the branch
			// below decides on that.
			MyLog.e(this, "parse json error!");
		}

		// Only TYPE_LOCAL_CHECK_ERROR blocks submission; every other type continues to the
		// protocol check.
		if (response.getType() != ResultType.TYPE_LOCAL_CHECK_ERROR) {
			boolean agreeProtocol = ((CheckBox) findViewById(R.id.ckb_agree_protocol)).isChecked();
			if (agreeProtocol) {

				Intent intent = new Intent(this, RegisterPersonalInfoActivity.class);
				intent.putExtra(EXTRA_REGISTER_INFO, registerInfo);
				startActivity(intent);
				// Finishing after the hand-off means Back from the next screen does not return to
				// this form.
				finish();
			} else {
				showErrorMessage(getResources().getString(R.string.must_agree_protocol));
			}

		} else {
			showErrorMessage(response.getResponseText());
		}
	}

	@OnClick(R.id.text_protocol)
	void serviceProtocolClick() {
		Intent intent = new Intent(this, ServiceProtocolActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.btn_getAuthCode)
	void authCodeClick() {
		String phoneNumber = mPhoneNumberEditText.getText().toString();
		// Only the length is checked: a 10-character entry is rejected and any 11-character entry
		// passes, digits or not.
		if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
			showErrorMessage(getResources().getString(R.string.phone_number_format_error));
			return;
		}

		// A GET request with no body; the phone number is carried in the URL.
		InternetRequest.getInstance().startRequest(Request.Method.GET,
				URLRequest.createGetIdentifyAuthUrl(phoneNumber), null, new RequestListener() {
					@Override
					public void onResponse(String url, RequestResponse response) {
						if (response.getType() == ResultType.TYPE_SUCCESS) {
							// The timer starts only once the server confirms; the response message
							// is shown on success and on failure alike.
							mTimerButton.startTimer(-1);
						}
						showWithResponse(response);
					}
				});
		((EditText) findViewById(R.id.register_text_auth_code)).requestFocus();
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.register_title);
	}

}
