/*
 * Signs a driver in with a phone number and password, using two modes chosen by changeModel.
 * Saved-account mode hides the phone input and shows the remembered number and head image from
 * PreferenceSave. Input mode is for entering a new number. onLoginClick reads the phone field in
 * both modes and posts to DRIVER_LOGIN_URL. On success, onResponse saves the credentials and head
 * URL, stores the DriverInfo in AppApplication and closes the screen.
 */
package com.renratro.easy_car.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.datasave.PreferenceSave;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.DriverInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActivityWithBackActionBar implements
		RequestListener {

	@InjectView(R.id.edit_text_phone_number) EditText mPhoneNumberEdt;
	@InjectView(R.id.edit_text_password) EditText mPasswordEdt;
	@InjectView(R.id.text_phonenumber) TextView mPhoneNumberText;
	@InjectView(R.id.container_head) View mPhotoContainer;
	@InjectView(R.id.btn_change_user) Button mChangeAccountButton;
	@InjectView(R.id.text1) View mPhoneTab;
	@InjectView(R.id.view_line) View mPhoneLineView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		ButterKnife.inject(this);
		// This must run after injection because it writes to the injected views.
		checkForSavedNameAndPassword();
	}

	private void checkForSavedNameAndPassword() {
		String[] userNameAndPasswor = PreferenceSave.getInstance()
				.getUserNameAndPassword(this);
		// A null saved name selects input mode, and any other value selects saved-account mode.
		if(userNameAndPasswor[0] == null) {
			changeModel(true);
		} else {
			changeModel(false);
		}
		// This runs in both modes. In saved-account mode the phone field is hidden but still holds
		// the remembered number, which onLoginClick reads; without it, login from that mode would
		// send an empty phone number.
		mPhoneNumberEdt.setText(userNameAndPasswor[0]);
	}

	private void setPhoneNumberInputTextVisible(boolean show) {
		int visible = show ? View.VISIBLE : View.GONE;
		mPhoneNumberEdt.setVisibility(visible);
		mPhoneTab.setVisibility(visible);
		mPhoneLineView.setVisibility(visible);
	}

	private void changeModel(boolean change) {
		if (change) {
			mPhotoContainer.setVisibility(View.GONE);
			mChangeAccountButton.setVisibility(View.GONE);
			// Clearing the field means that switching to input mode removes the remembered number
			// from the form.
			mPhoneNumberEdt.setText(null);
			setPhoneNumberInputTextVisible(true);
			mPhoneNumberEdt.requestFocus();

		} else {
			mPhotoContainer.setVisibility(View.VISIBLE);
			mChangeAccountButton.setVisibility(View.VISIBLE);
			mPasswordEdt.requestFocus();
			setPhoneNumberInputTextVisible(false);
			String[] userNameAndPasswor = PreferenceSave.getInstance()
					.getUserNameAndPassword(this);
			mPhoneNumberText.setText(userNameAndPasswor[0]);
			
			// The head image uses the URL saved by the last successful login.
			String photoUrl = PreferenceSave.getHeadUrl(this);
			NetworkImageView networkImageView = (NetworkImageView) findViewById(R.id.image_head);
			networkImageView.setImageUrl(URLRequest.getDriverHearImageUrl(photoUrl),
					InternetRequest.getInstance().gerImageLoader());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@OnClick(R.id.btn_login)
	void onLoginClick() {
		String phoneNumber = mPhoneNumberEdt.getText().toString();
		String password = mPasswordEdt.getText().toString();
		try {
			JSONObject data = JsonBuilder.createDriverLoginData(phoneNumber, password);
			InternetRequest.getInstance().startRequest(
					Request.Method.POST, URLRequest.DRIVER_LOGIN_URL,
					data, this);
		} catch (JSONException e) {
			MyLog.e(this, "meet error when parse json");
		}
	}

	@OnClick(R.id.btn_change_user)
	void onChangeModeClick() {
		changeModel(true);
		// The password is cleared too, so the previous account's password is not sent with a newly
		// typed number.
		mPasswordEdt.setText(null);
	}

	@OnClick(R.id.btn_forget_password)
	void onForgetPasswordClick() {
		Intent intent = new Intent(this, ForgetPasswordActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.btn_register)
	void registerClick() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		// Unlike the forget-password path, register finishes this activity, so Back from
		// registration does not return here.
		finish();
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.login);
	}

	@Override
	public void onResponse(String url, RequestResponse response) {

		// Responses for any other URL are ignored.
		if (URLRequest.DRIVER_LOGIN_URL.equals(url)) {
			showWithResponse(response);
			DriverInfo driverInfo = (DriverInfo) response.getResult();
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS && driverInfo != null) {

				// The credentials are read from the fields when the response arrives, not when the
				// request was sent.
				String phoneNumber = mPhoneNumberEdt.getText().toString();
				String password = mPasswordEdt.getText().toString();
				PreferenceSave.getInstance().saveUserNameAndPassword(
						new String[] { phoneNumber, password });

				PreferenceSave.saveHeadImage(this, driverInfo.getHeadUrl());

				((AppApplication) getApplication()).setDriverInfo(driverInfo);
				finish();

			}

		}
	}
}
