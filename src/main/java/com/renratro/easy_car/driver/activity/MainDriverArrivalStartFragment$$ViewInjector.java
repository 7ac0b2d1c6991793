/*
 * Binds the arrival-and-start fragment's three panel views and four buttons from a view hierarchy.
 * inject looks each one up by id and fails if it is missing, then stores the panels in the
 * target's package-visible fields. Each button's clicks go through a debouncing listener to the
 * matching target method. reset clears only the three view fields.
 */
package com.renratro.easy_car.driver.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renratro.easy_car.driver.R;

public class MainDriverArrivalStartFragment$$ViewInjector<T extends com.renratro.easy_car.driver.activity.MainDriverArrivalStartFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field or method in the finder's error message when source has no
    // view with this id.
    view = finder.findRequiredView(source, R.id.content_view, "field 'mContentView'");
    target.mContentView = view;
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = view;
    view = finder.findRequiredView(source, R.id.content2, "field 'mContent2'");
    target.mContent2 = view;
    // Each listener calls back into the target object it was built with, so clicks act on
    // whichever fragment was injected.
    view = finder.findRequiredView(source, R.id.btn_show_hide, "method 'onShowHideClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShowHideClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_call_from2, "method 'onCallClick2'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCallClick2();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_call_from, "method 'onCallClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCallClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_arrive_start, "method 'onStartDrivingClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onStartDrivingClick();
        }
      });
  }

  /**
   * Only the field references are nulled; the click listeners set in inject stay on the buttons.
   */
  @Override public void reset(T target) {
    target.mContentView = null;
    target.mContent = null;
    target.mContent2 = null;
  }
}
