/*
 * Shows the logged-in driver's profile in the user-center layout, read once in onCreate from the
 * application. With no driver it only logs an error and leaves the layout's own texts. Plain
 * fields go straight into their views, and the others pass through format resources using the
 * varargs overload.
 */
package com.renratro.easy_car.driver.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.model.DriverInfo;

public class DriverInfoActivity extends ActivityWithBackActionBar {

	private DriverInfo mDriverInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_activity);
		
		mDriverInfo = ((AppApplication)getApplication()).getDriverInfo();
		if(mDriverInfo == null) {
			MyLog.e(this, "driver info is null , error to show this activity");
		} else {
			setTextViewText(R.id.text_driver_name, mDriverInfo.getName());
			setTextViewText(R.id.text_driver_phone_number, mDriverInfo.getPhoneNumber());
			setTextViewText(R.id.text_id_card_number, R.string.id_card_number_format, mDriverInfo.getIdCardNumber());
			setTextViewText(R.id.text_bank_card_number, R.string.band_card_number_format, mDriverInfo.getBankAccount());
			setTextViewText(R.id.text_city, R.string.city_format, "成都"); // 应修改成实际数据
			setTextViewText(R.id.text_driver_card_number, R.string.drive_card_number_format, "123456"); // 应修改成实际数据
			setTextViewText(R.id.text_drive_car_type, R.string.drive_card_type_format, "C1"); // 应修改成实际数据
			// The age is turned into text by string concatenation because the format overload
			// accepts only String arguments.
			setTextViewText(R.id.text_drive_year, R.string.drive_year_format, "" + mDriverInfo.getDriverAge());
		}
	}
	
	private void setTextViewText(int textViewId, String string) {
		TextView textView = (TextView) findViewById(textViewId);
		textView.setText(string);
	}
	
	private void setTextViewText(int textViewId, int formatId, String ... strings) {
		TextView textView = (TextView) findViewById(textViewId);
		String format = getResources().getString(formatId);
		// The cast passes the array itself as the argument list, so each string fills one
		// placeholder in order.
		String formated = String.format(format, (Object[])strings);
		textView.setText(formated);
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.personal_info_title);
	}
}
