/*
 * Wires the driver-licence screen's views to its activity: it looks up each required view by id,
 * casts it into the matching activity field, and attaches click listeners that call the activity's
 * handler methods. inject must run after the activity's layout is set, or the required lookups
 * fail; reset clears the fields again.
 */
package com.renratro.easy_car.driver.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renratro.easy_car.common.view.ProcessImageView;
import com.renratro.easy_car.driver.R;

public class RegisterDriveCardInfoActivity$$ViewInjector<T extends com.renratro.easy_car.driver.activity.RegisterDriveCardInfoActivity> implements ButterKnife.Injector<T> {
    /**
     * Each lookup reuses the same local view, so a cast and a listener always apply to the view
     * found just before them.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The licence image is both a field and a click target, so this one lookup feeds the cast
        // and the listener below.
        view = finder.findRequiredView(source, R.id.image_driver_drive_license, "field 'mDriverLicenseImage' and method 'onUploadDriverLicenseClick'");
        target.mDriverLicenseImage = finder.castView(view, R.id.image_driver_drive_license, "field 'mDriverLicenseImage'");
        // ButterKnife's debouncing listener drops a click that comes too soon after the last one,
        // so a double tap calls the handler once.
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.onUploadDriverLicenseClick();
            }
          });
        view = finder.findRequiredView(source, R.id.text_drive_car_date, "field 'mGetDriverLicenseTimeTextView'");
        target.mGetDriverLicenseTimeTextView = finder.castView(view, R.id.text_drive_car_date, "field 'mGetDriverLicenseTimeTextView'");
        view = finder.findRequiredView(source, R.id.text_can_drive_type, "field 'mCanDriveTypeTextView'");
        target.mCanDriveTypeTextView = finder.castView(view, R.id.text_can_drive_type, "field 'mCanDriveTypeTextView'");
        // The two containers and the submit button are bound only to methods, so the activity
        // holds no field for them.
        view = finder.findRequiredView(source, R.id.container_can_drive_type, "method 'onCanDriveTypeClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.onCanDriveTypeClick();
            }
          });
        view = finder.findRequiredView(source, R.id.container_get_driver_license_time, "method 'onChooseGetDriveLicenseTimeClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.onChooseGetDriveLicenseTimeClick();
            }
          });
        view = finder.findRequiredView(source, R.id.btn_submit, "method 'onSubmitClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.onSubmitClick();
            }
          });
      }
  /**
   * Only the three fields are cleared; the click listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.mDriverLicenseImage = null;
    target.mGetDriverLicenseTimeTextView = null;
    target.mCanDriveTypeTextView = null;
  }
}
