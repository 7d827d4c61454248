/*
 * Binds the about screen's views into an AboutActivity and wires two click handlers, the version
 * label and the back icon. inject must run after the layout is set, because each lookup needs the
 * view to exist in source. reset drops the stored field references.
 */
package com.cybedex.UI;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class AboutActivity$$ViewInjector implements ButterKnife.Injector<AboutActivity> {
  public void inject(ButterKnife.Finder finder, final AboutActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing. A layout without
    // one of these views therefore stops injection instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername'");
    target.tvUsername = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_version_app, "field 'tvVersionApp' and method 'clickOnVersionApp'");
    target.tvVersionApp = (TextView) view;
    // The version label is both stored and clickable; each tap reaches clickOnVersionApp through
    // the debouncing listener.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.clickOnVersionApp();
        }
      });
    target.tvTermsService = (TextView) finder.findRequiredView(source, R.id.tv_terms_service, "field 'tvTermsService'");
    view = finder.findRequiredView(source, R.id.tv_privacy_policy, "field 'tvPrivacyPolicy'");
    target.tvPrivacyPolicy = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_contact_us, "field 'tvContactUs'");
    target.tvContactUs = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
  }

  /**
   * Only fields are cleared; the back icon's listener stays on its view.
   */
  public void reset(AboutActivity target) {
    target.tvUsername = null;
    target.tvVersionApp = null;
    target.tvTermsService = null;
    target.tvPrivacyPolicy = null;
    target.tvContactUs = null;
  }
}
