/*
 * Binds the three password fields of ModifyPasswordActivity and routes clicks on the OK button to
 * its onOkClick handler.
 */
package com.renratro.easy_car.driver.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renratro.easy_car.driver.R;

public class ModifyPasswordActivity$$ViewInjector<T extends ModifyPasswordActivity> implements ButterKnife.Injector<T> {
	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.edit_old_password, "field 'mPassword'");
		target.mPassword = (EditText) finder.castView(view, R.id.edit_old_password, "field 'mPassword'");
		view = (View) finder.findRequiredView(source, R.id.register_text_password, "field 'mNewPassword'");
		target.mNewPassword = (EditText) finder.castView(view, R.id.register_text_password, "field 'mNewPassword'");
		view = (View) finder.findRequiredView(source, R.id.register_text_re_password, "field 'mNewRePassword'");
		target.mNewRePassword = (EditText) finder.castView(view, R.id.register_text_re_password, "field 'mNewRePassword'");
		// The OK button is bound only for its click, with no field, so reset has nothing of it to
		// clear.
		view = (View) finder.findRequiredView(source, R.id.btn_ok, "method 'onOkClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onOkClick();
			}
		});
	}

	/**
	 * Clears only the three EditText fields; the click listener stays on the button view.
	 */
	@Override
	public void reset(T target) {
		target.mPassword = null;
		target.mNewPassword = null;
		target.mNewRePassword = null;
	}
}
