/*
 * Binds ForgetPasswordActivity's btn_getAuthCode view to its mTimerButton field and routes that
 * view's clicks to onGetAuthCodeClick. The activity's ButterKnife.inject call runs inject, and
 * reset clears the field again.
 */
package com.renratro.easy_car.driver.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renratro.easy_car.common.view.TimerButton;
import com.renratro.easy_car.driver.R;

// Generated code from Butter Knife. Do not modify!
public class ForgetPasswordActivity$$ViewInjector<T extends ForgetPasswordActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.btn_getAuthCode, "field 'mTimerButton' and method 'onGetAuthCodeClick'");
    target.mTimerButton = (TimerButton) finder.castView(view, R.id.btn_getAuthCode, "field 'mTimerButton'");
    // DebouncingOnClickListener ignores a click that comes right after another, so a quick double
    // tap sends one auth-code request.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onGetAuthCodeClick();
        }
      });
  }

  @Override public void reset(T target) {
    target.mTimerButton = null;
  }
}
