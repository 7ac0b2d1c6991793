/*
 * Lets the logged-in driver redeem a coupon, either by scanning a code or by typing its id and
 * pressing submit. Both paths end in carryCoupon, which posts the driver id and the coupon id.
 * onResponse shows the server's text in a dialog, and on success it saves the coupon and sets
 * mSuccess. When the dialog is dismissed, the activity either closes or restarts scanning
 * depending on mSuccess. The scanner's resume, pause and destroy calls are forwarded from the
 * activity lifecycle.
 */
package com.renratro.easy_car.driver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.activity.MipcaActivityCapture;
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

public class CarryCouponActivity extends ActivityWithBackActionBar implements View.OnClickListener, RequestListener {

	private Button mOkButton;
	
	private EditText mCouponIdEditText;
	
	private MipcaActivityCapture mMipcaActivityCapture;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_coupon_activity);
		
		mOkButton = (Button) findViewById(R.id.btn_submit);
		mCouponIdEditText = (EditText) findViewById(R.id.edit_coupon_id);
		
		// Submit follows the field's text: empty disables it and anything else enables it. Before
		// the first edit, the layout decides whether it is enabled.
		mCouponIdEditText.addTextChangedListener(new CouponEditTextWatcher());
		
		mOkButton.setOnClickListener(this);
		
		mMipcaActivityCapture = new MipcaActivityCapture(this) {
			@Override
			protected void handleDecode(final String data) {
				// Putting the decoded text into the field also enables submit, and the request
				// reads the id back from the field, so onResponse later saves the same text.
				mCouponIdEditText.setText(data);
				// 发起兑换请求
				carryCoupon(mCouponIdEditText.getText().toString());
			}
			
			@Override
			protected int getViewFinderViewId() {
				return R.id.viewfinder_view;
			}
			
			@Override
			protected int getPreviewViewId() {
				return R.id.preview_view;
			}
		};
		
		mMipcaActivityCapture.init();
		
	}
	
	private DialogInterface.OnDismissListener onDialogDismiss = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			
			// mSuccess only becomes true after a successful reply and is never reset, so after one
			// success every later dismissal closes the screen.
			if(mSuccess) {
				// 领券成功，关闭当前Activity
				finish();
			} else {
				// 领券失败，应继续扫码
				mMipcaActivityCapture.restart();
			}
			
		}
	};
	
	private void showResultDialog(String text) {
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setMessage(text)
			.setPositiveButton(R.string.ok, null)
			.create();
		dialog.setOnDismissListener(onDialogDismiss);
		dialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMipcaActivityCapture.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMipcaActivityCapture.onPause();
	}
	
	@Override
	protected void onDestroy() {
		mMipcaActivityCapture.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.scan_coupon);
	}

	@Override
	public void onClick(View v) {
		if(mOkButton.equals(v)) {
			carryCoupon(mCouponIdEditText.getText().toString());
		}
	}

	private void carryCoupon(String couponId) {
		DriverInfo dirver = ((AppApplication)getApplication()).getDriverInfo();
		// With no logged-in driver, no request is sent and no dialog appears.
		if(dirver != null) {
			try {
				JSONObject data = JsonBuilder.createCarryCouponData(dirver.getId(), couponId);
				InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.DRIVER_CARRY_COUPON, data, this, this);
			} catch(JSONException jsonException) {
				jsonException.printStackTrace();
				MyLog.e(this, "parse json error when create get coupon data");
			}
		}
	}
	
	@Override
	public void onResponse(String url, RequestResponse response) {
		
		// The dialog is shown for every reply, whether it succeeded or not. Setting mSuccess after
		// show() is enough because the dismissal comes from a later user action.
		showResultDialog(response.getResponseText());
		
		if(response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
			// 更新领券信息
			PreferenceSave.saveMealCoupon(this, mCouponIdEditText.getText().toString());
			mSuccess = true;
		}
	}
	
	/**
	 * Decides in onDialogDismiss whether to finish or resume scanning.
	 */
	private boolean mSuccess = false;
	
	private class CouponEditTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			String editString = s.toString();
			
			if(TextUtils.isEmpty(editString)) {
				mOkButton.setEnabled(false);
			} else {
				mOkButton.setEnabled(true);
			}
		}
		
	}
	
}
