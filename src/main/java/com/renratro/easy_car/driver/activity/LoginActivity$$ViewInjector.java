/*
 * Wires LoginActivity's layout into its fields and click handlers when the activity calls
 * ButterKnife.inject. Every lookup goes through findRequiredView, which fails when the id is
 * missing from the layout. Typed fields are cast with castView, and the text passed along names
 * the field or method for the failure message. Four clicks are routed: change user, login, forget
 * password and register. reset nulls every bound field but leaves the listeners on the views.
 */
package com.renratro.easy_car.driver.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renratro.easy_car.driver.R;

// Generated code from Butter Knife. Do not modify!
public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.edit_text_phone_number, "field 'mPhoneNumberEdt'");
    target.mPhoneNumberEdt = (EditText) finder.castView(view, R.id.edit_text_phone_number, "field 'mPhoneNumberEdt'");
    view = (View) finder.findRequiredView(source, R.id.edit_text_password, "field 'mPasswordEdt'");
    target.mPasswordEdt = (EditText) finder.castView(view, R.id.edit_text_password, "field 'mPasswordEdt'");
    view = (View) finder.findRequiredView(source, R.id.text_phonenumber, "field 'mPhoneNumberText'");
    target.mPhoneNumberText = (TextView) finder.castView(view, R.id.text_phonenumber, "field 'mPhoneNumberText'");
    view = (View) finder.findRequiredView(source, R.id.container_head, "field 'mPhotoContainer'");
    // container_head, text1 and view_line are declared as plain View fields, so they are stored
    // without a cast.
    target.mPhotoContainer = view;
    // This single view is both stored in mChangeAccountButton and wired to onChangeModeClick.
    view = (View) finder.findRequiredView(source, R.id.btn_change_user, "field 'mChangeAccountButton' and method 'onChangeModeClick'");
    target.mChangeAccountButton = (Button) finder.castView(view, R.id.btn_change_user, "field 'mChangeAccountButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onChangeModeClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.text1, "field 'mPhoneTab'");
    target.mPhoneTab = view;
    view = (View) finder.findRequiredView(source, R.id.view_line, "field 'mPhoneLineView'");
    target.mPhoneLineView = view;
    // The login, forget-password and register buttons are only wired for clicks and never stored
    // in fields, so reset has nothing to clear for them.
    view = (View) finder.findRequiredView(source, R.id.btn_login, "method 'onLoginClick'");
    // Debouncing ignores a tap that comes right after another, so a quick double tap sends one
    // login request.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onLoginClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.btn_forget_password, "method 'onForgetPasswordClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onForgetPasswordClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.btn_register, "method 'registerClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.registerClick();
        }
      });
  }

  @Override public void reset(T target) {
    target.mPhoneNumberEdt = null;
    target.mPasswordEdt = null;
    target.mPhoneNumberText = null;
    target.mPhotoContainer = null;
    target.mChangeAccountButton = null;
    target.mPhoneTab = null;
    target.mPhoneLineView = null;
  }
}
