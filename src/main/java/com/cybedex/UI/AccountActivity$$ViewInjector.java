/*
 * Binds the account screen's five text views into AccountActivity and hooks the back and
 * change-plan buttons to its methods. reset later nulls the text fields.
 */
package com.cybedex.UI;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class AccountActivity$$ViewInjector implements ButterKnife.Injector<AccountActivity> {
  public void inject(ButterKnife.Finder finder, final AccountActivity target, Object source) {
    View view;
    // Each findRequiredView call fails with the quoted description if the id is absent, so every
    // listed view must exist in the layout the activity inflates.
    view = finder.findRequiredView(source, R.id.tv_subscription_plan, "field 'tvSubscriptionPlan'");
    target.tvSubscriptionPlan = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_number_transactions_left, "field 'tvNumberTransactionsLeft'");
    target.tvNumberTransactionsLeft = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_percentage_transactions_left, "field 'tvPercentageTransactionsLeft'");
    target.tvPercentageTransactionsLeft = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_number_days_left, "field 'tvNumberDaysLeft'");
    target.tvNumberDaysLeft = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_transaction_day_rate, "field 'tvTransactionDayRate'");
    target.tvTransactionDayRate = (TextView) view;
    // Back and change-plan are looked up only to attach listeners. No field holds them, which is
    // why reset leaves them out.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    // Clicks pass through a debouncing listener, so a burst of taps does not turn into repeated
    // back or changePlan calls.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_change_plan, "method 'changePlan'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.changePlan();
        }
      });
  }

  public void reset(AccountActivity target) {
    target.tvSubscriptionPlan = null;
    target.tvNumberTransactionsLeft = null;
    target.tvPercentageTransactionsLeft = null;
    target.tvNumberDaysLeft = null;
    target.tvTransactionDayRate = null;
  }
}
