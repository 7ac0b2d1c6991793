/*
 * Binds the fragment's view fields and click handlers to views found in the given source, and
 * clears those fields again on reset. inject looks up each required view by id, stores the four
 * field views, casts the upload button to ImageButton, and wraps each click method in a
 * DebouncingOnClickListener that calls the matching method on the target. reset nulls only the
 * four fields, and the listeners stay on the views.
 */
package com.renratro.easy_car.driver.activity;

import android.view.View;

import butterknife.ButterKnife;

public class MainDriverArrivalEndFragment$$ViewInjector<T extends MainDriverArrivalEndFragment> implements ButterKnife.Injector<T> {

  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the view is absent, and the quoted text names the binding in
    // that error.
    view = (View) finder.findRequiredView(source, 2131427373, "field 'mContentView'");
    target.mContentView = view;
    view = (View) finder.findRequiredView(source, 2131427376, "field 'mContent'");
    target.mContent = view;
    view = (View) finder.findRequiredView(source, 2131427384, "field 'mContent2'");
    target.mContent2 = view;
    // One view serves as both a field and a click target, so it is looked up once and then cast
    // for the field.
    view = (View) finder.findRequiredView(source, 2131427390, "field 'mUploadFileButton' and method 'onUploadContentClick'");
    target.mUploadFileButton = (android.widget.ImageButton) finder.castView(view, 2131427390, "field 'mUploadFileButton'");
    // The debouncing listener collapses rapid repeated taps into a single call of the target
    // method.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      public void doClick(
        View p0
      ) {
        target.onUploadContentClick();
      }
    });
    // Views bound only for a method are not kept on the target, so reset has nothing of theirs to
    // clear.
    view = (View) finder.findRequiredView(source, 2131427389, "method 'onDriveArrivalClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      public void doClick(
        View p0
      ) {
        target.onDriveArrivalClick();
      }
    });
    view = (View) finder.findRequiredView(source, 2131427382, "method 'onCallClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      public void doClick(
        View p0
      ) {
        target.onCallClick();
      }
    });
    view = (View) finder.findRequiredView(source, 2131427386, "method 'onCallClick2'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      public void doClick(
        View p0
      ) {
        target.onCallClick2();
      }
    });
    view = (View) finder.findRequiredView(source, 2131427375, "method 'onShowHideClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      public void doClick(
        View p0
      ) {
        target.onShowHideClick();
      }
    });
  }

  public void reset(T target) {
    target.mContentView = null;
    target.mContent = null;
    target.mContent2 = null;
    target.mUploadFileButton = null;
  }
}
