/*
 * Copies the add icon and the payment info text from an item_payment_method row into
 * PaymentMethodAdapter.ViewHolder by id, and reset sets both fields back to null. findRequiredView
 * fails when either id is missing from the row.
 */
package com.cybedex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybedex.R;

public class PaymentMethodAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector<PaymentMethodAdapter.ViewHolder> {
  public void inject(ButterKnife.Finder finder, final PaymentMethodAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_add, "field 'ivAdd'");
    target.ivAdd = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_info_payment_method, "field 'tvInfoPaymentMethod'");
    target.tvInfoPaymentMethod = (TextView) view;
  }

  public void reset(PaymentMethodAdapter.ViewHolder target) {
    target.ivAdd = null;
    target.tvInfoPaymentMethod = null;
  }
}
