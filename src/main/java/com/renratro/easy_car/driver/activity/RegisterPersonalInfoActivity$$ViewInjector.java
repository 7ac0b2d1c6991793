/*
 * Wires the personal-info registration screen to its activity: three text fields and two image
 * views are looked up by id and cast into the activity's fields, and the next button calls
 * onNextClick. The two image views get no click binding here.
 */
package com.renratro.easy_car.driver.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renratro.easy_car.common.view.ProcessImageView;
import com.renratro.easy_car.driver.R;

public class RegisterPersonalInfoActivity$$ViewInjector<T extends com.renratro.easy_car.driver.activity.RegisterPersonalInfoActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.edit_name, "field 'mNameEdit'");
        target.mNameEdit = finder.castView(view, R.id.edit_name, "field 'mNameEdit'");
        view = finder.findRequiredView(source, R.id.edit_brank_card_number, "field 'mBandCardNumberEdit'");
        target.mBandCardNumberEdit = finder.castView(view, R.id.edit_brank_card_number, "field 'mBandCardNumberEdit'");
        view = finder.findRequiredView(source, R.id.edit_id_number, "field 'mIdCardNumberEdit'");
        target.mIdCardNumberEdit = finder.castView(view, R.id.edit_id_number, "field 'mIdCardNumberEdit'");
        // The view with id image_drive_lincense is bound to the ID-card image field.
        view = finder.findRequiredView(source, R.id.image_drive_lincense, "field 'mIdCardImage'");
        target.mIdCardImage = finder.castView(view, R.id.image_drive_lincense, "field 'mIdCardImage'");
        // The head image id names a button, but the cast requires the view to be a
        // ProcessImageView.
        view = finder.findRequiredView(source, R.id.btn_upload_head_image, "field 'mHeadImage'");
        target.mHeadImage = finder.castView(view, R.id.btn_upload_head_image, "field 'mHeadImage'");
        // The next button is bound only as a click target, with no field.
        view = finder.findRequiredView(source, R.id.btn_next, "method 'onNextClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.onNextClick();
            }
          });
      }
  /**
   * Clears the five fields; the next button keeps its listener.
   */
  @Override public void reset(T target) {
    target.mNameEdit = null;
    target.mBandCardNumberEdit = null;
    target.mIdCardNumberEdit = null;
    target.mIdCardImage = null;
    target.mHeadImage = null;
  }
}
