/*
 * Binds LoginActivity's login-screen views to its fields and wires their click handlers. inject
 * looks up each view by id through the Finder, casts it into the matching field, and gives the
 * clickable ones a DebouncingOnClickListener that calls the activity method. reset clears the
 * fields that inject filled.
 */
package com.cybedex.UI;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class LoginActivity$$ViewInjector implements ButterKnife.Injector<LoginActivity> {
  public void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
    View view;
    // The description string names the field and method bound to this id, so a missing view
    // produces a failure message that points at them.
    view = finder.findRequiredView(source, R.id.et_email, "field 'etEmail'");
    target.etEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword'");
    target.etPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_forgot_password, "field 'btnForgotPassword' and method 'openPageForgotPassword'");
    target.btnForgotPassword = (Button) view;
    // The debouncing listener ignores rapid repeat taps, so a double tap runs
    // openPageForgotPassword only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.openPageForgotPassword();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_sign_up, "field 'btnSignUp' and method 'openRegistrationPage'");
    target.btnSignUp = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.openRegistrationPage();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'back'");
    target.ivBack = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
    // The login button only has a click binding and no field, so reset has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.btn_login, "method 'login'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.login();
        }
      });
  }

  /**
   * Only the fields are set to null here; the click listeners stay attached to their views.
   */
  public void reset(LoginActivity target) {
    target.etEmail = null;
    target.etPassword = null;
    target.btnForgotPassword = null;
    target.btnSignUp = null;
    target.ivBack = null;
  }
}
