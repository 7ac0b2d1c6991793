/*
 * Binds the history list view from the layout to the activity's mHistoryOrderList on inject, and
 * sets that field back to null on reset. findRequiredView fails with the quoted field description
 * if the id is absent from the layout.
 */
package com.renratro.easy_car.driver.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.renratro.easy_car.driver.R;

public class DriverHistoryOrderListActivity$$ViewInjector<T extends DriverHistoryOrderListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_history_order, "field 'mHistoryOrderList'");
    target.mHistoryOrderList = finder.castView(view, R.id.list_history_order, "field 'mHistoryOrderList'");
  }

  @Override public void reset(T target) {
    target.mHistoryOrderList = null;
  }
}
