/*
 * Binds UploadFileActivity's views to its fields and its back button to onBackClick. inject looks
 * up each view by id in the source and casts the two image widgets. reset clears the three view
 * fields so the activity stops holding them.
 */
package com.renratro.easy_car.driver.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renratro.easy_car.common.view.ProcessImageView;
import com.renratro.easy_car.driver.R;

public class UploadFileActivity$$ViewInjector<T extends com.renratro.easy_car.driver.activity.UploadFileActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup names the field or method it serves in its last argument, so a missing id is
    // reported against that member.
    view = finder.findRequiredView(source, R.id.btn_add_drive_license, "field 'mImageDriveLicense'");
    target.mImageDriveLicense = (ProcessImageView) finder.castView(view, R.id.btn_add_drive_license, "field 'mImageDriveLicense'");
    view = finder.findRequiredView(source, R.id.btn_add_order, "field 'mImageOrder'");
    target.mImageOrder = (ProcessImageView) finder.castView(view, R.id.btn_add_order, "field 'mImageOrder'");
    view = finder.findRequiredView(source, R.id.content_maintenance_order, "field 'mOrderContainer'");
    target.mOrderContainer = view;
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // onBackClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onBackClick();
      }
    });
  }

  @Override public void reset(T target) {
    target.mImageDriveLicense = null;
    target.mImageOrder = null;
    target.mOrderContainer = null;
  }
}
