/*
 * Looks up the four views of a subscription plan row by resource id and stores them in a
 * SubscriptionPlanAdapter holder. reset sets those four fields back to null.
 */
package com.cybedex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybedex.R;

// Generated code from Butter Knife. Do not modify!
public class SubscriptionPlanAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector<com.cybedex.adapter.SubscriptionPlanAdapter.ViewHolder> {
  /**
   * Each lookup carries the field's name for reporting a missing view. The result is cast to the
   * type the holder declares, either ImageView or TextView.
   */
  public void inject(ButterKnife.Finder finder, final com.cybedex.adapter.SubscriptionPlanAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_add, "field 'ivAdd'");
    target.ivAdd = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_count_transactions, "field 'tvCountTransactions'");
    target.tvCountTransactions = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_amount, "field 'tvAmount'");
    target.tvAmount = (TextView) view;
  }

  /**
   * Clears exactly the four fields that inject filled.
   */
  public void reset(com.cybedex.adapter.SubscriptionPlanAdapter.ViewHolder target) {
    target.ivAdd = null;
    target.tvName = null;
    target.tvCountTransactions = null;
    target.tvAmount = null;
  }
}
