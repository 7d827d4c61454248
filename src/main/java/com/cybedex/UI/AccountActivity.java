/*
 * Shows the account's plan, remaining transactions, days left and average transactions per day,
 * using the account held in LocalStorage. The screen is drawn once from stored data in onCreate.
 * onResume then attaches this activity to the result receiver and starts an account sync. When
 * request 10 finishes the activity asks for the subscription, and when request 12 finishes it
 * redraws. onPause detaches the receiver, so results that arrive while paused are not handled
 * here.
 */
package com.cybedex.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.LocalStorage;
import com.cybedex.storage.model.Account;
import com.cybedex.storage.model.Subscription;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * This Activity will display the current account info about transactions
 */
public class AccountActivity extends BaseActivity implements APIResultReceiver.Receiver {

    @InjectView(R.id.tv_subscription_plan)
    protected TextView tvSubscriptionPlan;

    @InjectView(R.id.tv_number_transactions_left)
    protected TextView tvNumberTransactionsLeft;

    @InjectView(R.id.tv_percentage_transactions_left)
    protected TextView tvPercentageTransactionsLeft;

    @InjectView(R.id.tv_number_days_left)
    protected TextView tvNumberDaysLeft;

    @InjectView(R.id.tv_transaction_day_rate)
    protected TextView tvTransactionDayRate;

    private APIResultReceiver mAPIResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.inject(this);

        mAPIResultReceiver = new APIResultReceiver(new Handler());

        showAccountInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAPIResultReceiver.setReceiver(this);
        APIServiceHelper.INSTANCE.syncAccount(mAPIResultReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Detach receiver while paused
        mAPIResultReceiver.setReceiver(null);
    }

    @Override
    public void onFinish(int requestId) {
        if (requestId == 10) {
            //get subscription info
            APIServiceHelper.INSTANCE.getAccountSubscription(mAPIResultReceiver);
        } else if (requestId == 12) {
            showAccountInfo();
        }
    }

    /**
     * Errors are ignored; the screen keeps whatever it last drew from storage.
     */
    @Override
    public void onError(int requestId, int errorCode, String errorMsg) {

    }

    @OnClick(R.id.iv_back)
    protected void back() {
        finish();
    }

    @OnClick(R.id.btn_change_plan)
    protected void changePlan() {
        Intent intent = new Intent(this, SubscriptionPlanPickerActivity.class);
        startActivity(intent);
    }

    private void showAccountInfo() {
        Account account = LocalStorage.getAccount();
        Subscription subscription = account.getSubscription();
        // Subscription plan
        String subscriptionStatus = subscription.getStatus();
        // With status "trialing" and plan "Pro" the label reads "Pro (trial)". Any other status,
        // or a null one, shows the plan name alone.
        tvSubscriptionPlan.setText(subscriptionStatus != null && subscriptionStatus.equals("trialing") ? String.format("%s (trial)", subscription.getPlanName()) : subscription.getPlanName());

        // Number transaction left
        int numberTrxLeft = Math.max(account.getAllowedTrxCount() - account.getUsedTrxCount(), 0);
        // The count is clamped at zero: allowed 50 and used 60 give 0, not -10.
        tvNumberTransactionsLeft.setText(String.valueOf(numberTrxLeft));

        // Transactions left (%)
        int percentageTrxLeft = account.getAllowedTrxCount() == 0 ? 0 : numberTrxLeft * 100 / account.getAllowedTrxCount();
        // Integer division truncates: allowed 200 and used 50 leave 150, and 150*100/200 = 75.
        // When allowed is 0 the check skips the division and shows 0.
        tvPercentageTransactionsLeft.setText(String.valueOf(percentageTrxLeft));

        // Days left
        Date currentDate = new Date();
        // getEndTime is used as epoch milliseconds. Converting to days truncates, so 36 hours
        // remaining show 1. An end time that is not in the future shows 0.
        Date endTrialDate = new Date(subscription.getEndTime());
        if (endTrialDate.getTime() > currentDate.getTime()) {
            long diff = endTrialDate.getTime() - currentDate.getTime();
            long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            tvNumberDaysLeft.setText(String.valueOf(diffDays));
        } else {
            tvNumberDaysLeft.setText("0");
        }

        // Transaction / day rate
        tvTransactionDayRate.setText("0");

        // The rate label was set to "0" first, and it keeps that value when the start is not in
        // the past or no transactions were used. Days since the start truncate, and less than a
        // full day counts as 1 so the division never uses zero. For example, 7 used over 36 hours
        // gives 7/1 = "7.00", and 10 used over 5 days gives "2.00".
        Date currentDate1 = new Date();
        Date startTrialDate = new Date(subscription.getStartTime());
        if (currentDate1.getTime() > startTrialDate.getTime()) {
            long diff = currentDate1.getTime() - startTrialDate.getTime();
            int numberUsedTrx = account.getUsedTrxCount();
            long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            if (diffDays == 0) {
                diffDays = 1;
            }

            if (numberUsedTrx > 0) {
                double rate = (double) numberUsedTrx / diffDays;
                tvTransactionDayRate.setText(String.format("%.2f", rate));
            }
        }
    }

}
