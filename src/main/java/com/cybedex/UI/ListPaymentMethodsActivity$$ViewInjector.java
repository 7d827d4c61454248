/*
 * Binds ListPaymentMethodsActivity to its layout. inject looks up the payment-method RecyclerView
 * and the loading ProgressBar by id into their fields, and sets click listeners that call back()
 * and addNewCard(). reset clears the two view fields.
 */
package com.cybedex.UI;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class ListPaymentMethodsActivity$$ViewInjector implements ButterKnife.Injector<com.cybedex.UI.ListPaymentMethodsActivity> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.UI.ListPaymentMethodsActivity target, Object source) {
    View view;
    // Every lookup is required, so a layout missing any of these ids makes injection throw with
    // the quoted description.
    view = finder.findRequiredView(source, R.id.rv_payment_methods, "field 'rvPaymentMethods'");
    target.rvPaymentMethods = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, R.id.pb_loading_data, "field 'pbLoadingData'");
    target.pbLoadingData = (android.widget.ProgressBar) view;
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_add_new_card, "method 'addNewCard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.addNewCard();
        }
      });
  }
  public void reset(com.cybedex.UI.ListPaymentMethodsActivity target) {
    target.rvPaymentMethods = null;
    target.pbLoadingData = null;
  }
}
