/*
 * Binds the three views of the start/stop working panel layout to MainWorkinPanelFragment's fields
 * and routes clicks on its two buttons to the fragment's handlers.
 */
package com.renratro.easy_car.driver.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renratro.easy_car.driver.R;

public class MainWorkinPanelFragment$$ViewInjector<T extends MainWorkinPanelFragment> implements ButterKnife.Injector<T> {
	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails if the layout lacks this id; the string names the field and
		// method, for that error message.
		view = (View) finder.findRequiredView(source, R.id.btn_left, "field 'mLeftButton' and method 'onLeftButtonClick'");
		target.mLeftButton = (Button) finder.castView(view, R.id.btn_left, "field 'mLeftButton'");
		// The debouncing listener ignores repeat clicks that arrive in quick succession, so one
		// tap triggers one handler call.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onLeftButtonClick();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.btn_right, "field 'mRightButton' and method 'onRightButtonClick'");
		target.mRightButton = (Button) finder.castView(view, R.id.btn_right, "field 'mRightButton'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onRightButtonClick();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.view_line, "field 'mLineView'");
		target.mLineView = view;
	}

	/**
	 * Clears the three bound fields so the fragment no longer refers to the old views.
	 */
	@Override
	public void reset(T target) {
		target.mLeftButton = null;
		target.mRightButton = null;
		target.mLineView = null;
	}
}
