/*
 * Connects the receive-order button, looked up by id and required to exist, to the target's
 * onReceiveOrderClick through a debouncing listener. reset has nothing to clear because no view
 * fields are bound.
 */
package com.renratro.easy_car.driver.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renratro.easy_car.driver.R;

public class MainOrderReceiveFragment$$ViewInjector<T extends com.renratro.easy_car.driver.activity.MainOrderReceiveFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_receive_order, "method 'onReceiveOrderClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onReceiveOrderClick();
        }
      });
  }

  @Override public void reset(T target) {
  }
}
