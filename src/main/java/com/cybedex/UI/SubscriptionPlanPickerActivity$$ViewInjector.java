/*
 * Binds the plan picker's views and clicks. inject finds each required view in the source, casts
 * it into the matching field of the activity, and hooks the skip button and back icon to debounced
 * listeners that call skip and back. reset clears the three view fields.
 */
package com.cybedex.UI;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class SubscriptionPlanPickerActivity$$ViewInjector implements ButterKnife.Injector<com.cybedex.UI.SubscriptionPlanPickerActivity> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.UI.SubscriptionPlanPickerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_subscription_plans, "field 'rvSubscriptionPlans'");
    target.rvSubscriptionPlans = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.pb_loading_data, "field 'pbLoadingData'");
    target.pbLoadingData = (ProgressBar) view;
    // A single lookup serves both purposes for the skip button: it fills a field and also gets a
    // click listener.
    view = finder.findRequiredView(source, R.id.btn_skip, "field 'btnSkip' and method 'skip'");
    target.btnSkip = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.skip();
        }
      });
    // The back icon only gets a listener and is never stored, so reset has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
  }

  public void reset(com.cybedex.UI.SubscriptionPlanPickerActivity target) {
    target.rvSubscriptionPlans = null;
    target.pbLoadingData = null;
    target.btnSkip = null;
  }
}
