/*
 * Binds RegisterActivity's phone field and auth-code TimerButton, and routes clicks on the
 * auth-code button, the submit button and the protocol text to its handlers.
 */
package com.renratro.easy_car.driver.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renratro.easy_car.common.view.TimerButton;
import com.renratro.easy_car.driver.R;

public class RegisterActivity$$ViewInjector<T extends RegisterActivity> implements ButterKnife.Injector<T> {
	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.register_text_phone_number, "field 'mPhoneNumberEditText'");
		target.mPhoneNumberEditText = (EditText) finder.castView(view, R.id.register_text_phone_number, "field 'mPhoneNumberEditText'");
		// One view serves as both a field and a click target, so it is cast and given a listener.
		view = (View) finder.findRequiredView(source, R.id.btn_getAuthCode, "field 'mTimerButton' and method 'authCodeClick'");
		target.mTimerButton = (TimerButton) finder.castView(view, R.id.btn_getAuthCode, "field 'mTimerButton'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.authCodeClick();
			}
		});
		// Submit and protocol are bound only as click targets, so reset leaves them alone.
		view = (View) finder.findRequiredView(source, R.id.btn_submit, "method 'submitClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.submitClick();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.text_protocol, "method 'serviceProtocolClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.serviceProtocolClick();
			}
		});
	}

	/**
	 * Clears only the two bound fields; the click listeners remain on their views.
	 */
	@Override
	public void reset(T target) {
		target.mPhoneNumberEditText = null;
		target.mTimerButton = null;
	}
}
