/*
 * Binds AddPaymentMethodActivity's view fields and click handlers to the views of an inflated
 * layout, and clears those fields again on reset. inject looks up each id through the ButterKnife
 * Finder on the given source, casts the view to the field's declared type and stores it on the
 * target. Three views also get click listeners that call back into the activity. The target's
 * fields stay null until inject runs, so the activity must call it before touching any of them.
 */
package com.cybedex.UI;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class AddPaymentMethodActivity$$ViewInjector implements ButterKnife.Injector<AddPaymentMethodActivity> {
  public void inject(ButterKnife.Finder finder, final AddPaymentMethodActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted text names the
    // field or method in that failure. Every lookup here is required, so a layout missing any of
    // these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.et_card_number, "field 'etCardNumber'");
    target.etCardNumber = (EditText) view;
    view = finder.findRequiredView(source, R.id.ll_card_info, "field 'llCardInfo'");
    target.llCardInfo = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_card_last4, "field 'tvCardLast4' and method 'showCardNumber'");
    target.tvCardLast4 = (TextView) view;
    // The last-four label is both a stored field and a click target. The debouncing listener
    // filters rapid repeated taps before it calls showCardNumber.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showCardNumber();
        }
      });
    view = finder.findRequiredView(source, R.id.et_date_card, "field 'etDateCard'");
    target.etDateCard = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_cvc_card, "field 'etCvcCard'");
    target.etCvcCard = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_card_name, "field 'etCardName'");
    target.etCardName = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_card_address, "field 'etCardAddress'");
    target.etCardAddress = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_card_apt, "field 'etCardApt'");
    target.etCardApt = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_card_city, "field 'etCardCity'");
    target.etCardCity = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_card_state, "field 'etCardState'");
    target.etCardState = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_card_country, "field 'etCardCountry'");
    target.etCardCountry = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_card_postal_code, "field 'etCardPostalCode'");
    target.etCardPostalCode = (EditText) view;
    // The back and done views are bound only for their clicks, so the target keeps no field for
    // either of them.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_done, "method 'done'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.done();
        }
      });
  }

  /**
   * Nulls only the fields that inject set. The click listeners stay attached to their views.
   */
  public void reset(AddPaymentMethodActivity target) {
    target.etCardNumber = null;
    target.llCardInfo = null;
    target.tvCardLast4 = null;
    target.etDateCard = null;
    target.etCvcCard = null;
    target.etCardName = null;
    target.etCardAddress = null;
    target.etCardApt = null;
    target.etCardCity = null;
    target.etCardState = null;
    target.etCardCountry = null;
    target.etCardPostalCode = null;
  }
}
