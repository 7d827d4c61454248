/*
 * Shows a summary of one subscription plan and subscribes the account to it. onCreate loads the
 * plan named by the plan-id extra and puts its name and monthly price in the title. onResume
 * refreshes the subscription and payment methods and shows the stored default card, and subscribe
 * is enabled only when such a card exists. subscribe sends the plan id with an optional coupon.
 * onFinish and onError, routed by request id, update the subtitle or card text, start an account
 * sync, or close the screen.
 */
package com.cybedex.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.model.SubscriptionPlan;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.storage.model.StripeSource;
import com.cybedex.storage.model.Subscription;
import com.cybedex.utils.UiUtils;

import java.text.SimpleDateFormat;

public class SubscriptionConfirmationActivity extends BaseActivity implements APIResultReceiver.Receiver {

    public static final String PARAM_SUBSCRIPTION_PLAN_ID = "subscription_plan_id";
    public static final String PARAM_IS_SIGNIN_FLOW = "is_sign_in_flow";

    /**
     * Pattern for the end date shown in the subtitle.
     */
    public static final String SHORT_DATE_FORMAT = "MM/dd/yyyy";

    @InjectView(R.id.tv_title)
    protected TextView tvTitle;

    @InjectView(R.id.tv_subtitle)
    protected TextView tvSubtitle;

    @InjectView(R.id.tv_card_info)
    protected TextView tvCardInfo;

    @InjectView(R.id.et_coupon)
    protected EditText etCoupon;

    @InjectView(R.id.btn_subscribe)
    protected Button btnSubscribe;

    /**
     * Read from the intent in onCreate; used to look up the plan and sent again by subscribe.
     */
    private String mPlanId;
    private boolean isSignInFlow = false;
    private APIResultReceiver mAPIResultReceiver;
    private DBManager mDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_confirmation);
        ButterKnife.inject(this);

        isSignInFlow = getIntent().getBooleanExtra(PARAM_IS_SIGNIN_FLOW, false);

        mPlanId = getIntent().getStringExtra(PARAM_SUBSCRIPTION_PLAN_ID);

        mAPIResultReceiver = new APIResultReceiver(new Handler());

        mDb = DBManager.get();

        SubscriptionPlan subscriptionPlan = mDb.getSubscriptionPlanById(mPlanId);

        // The amount is divided by 100.0 and printed with two decimals, so an amount of 999 shows
        // as $9.99.
        tvTitle.setText(String.format(
                "Please confirm subscription to the plan %s." +
                " Your monthly bill will be $%.2f.",
                subscriptionPlan.getName(),
                subscriptionPlan.getAmount() / 100.0));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAPIResultReceiver.setReceiver(this);

        Subscription subscription = LocalStorage.getAccount().getSubscription();
        // The current subscription is refreshed only when the account already has a subscription
        // id; a null or empty id skips that request.
        if (!TextUtils.isEmpty(subscription.getId())) {
            APIServiceHelper.INSTANCE.getAccountSubscription(mAPIResultReceiver);
        }
        APIServiceHelper.INSTANCE.getPaymentMethods(mAPIResultReceiver);

        // Shown at once from local storage, and shown again when request 15 finishes.
        updateInfoPaymentMethod();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mAPIResultReceiver.setReceiver(null);
    }

    @OnClick(R.id.iv_back)
    protected void back() {
        finish();
    }

    @OnClick(R.id.btn_subscribe)
    protected void subscribe() {
        UiUtils.showProgressDialog(this, getString(R.string.progress_dialog_subscribe));
        // An empty coupon field is sent as null.
        String coupon = etCoupon.getText().toString();
        APIServiceHelper.INSTANCE.subscribeToPlan(mPlanId, TextUtils.isEmpty(coupon) ? null : coupon,
                mAPIResultReceiver);
    }

    @OnClick(R.id.btn_update_payment_method)
    protected void updatePaymentMethod() {
        // With no stored card, the add-card screen opens; otherwise the list of payment methods
        // opens.
        StripeSource defaultSource = LocalStorage.getDefaultSource();
        if (defaultSource == null || TextUtils.isEmpty(defaultSource.getCardId())) {
            startActivity(new Intent(this, AddPaymentMethodActivity.class));
        } else {
            startActivity(new Intent(this, ListPaymentMethodsActivity.class));
        }
    }

    private void updateInfoPaymentMethod() {
        StripeSource defaultSource = LocalStorage.getDefaultSource();
        // Subscribe stays disabled until a default source with a non-empty card id is stored.
        if (defaultSource == null || TextUtils.isEmpty(defaultSource.getCardId())) {
            tvCardInfo.setText(getString(R.string.no_payment_method));
            btnSubscribe.setEnabled(false);
        } else {
            tvCardInfo.setText(getString(R.string.your_payment_method,
                    defaultSource.getBrand(), defaultSource.getLast4()));
            btnSubscribe.setEnabled(true);
        }
    }

    @Override
    public void onFinish(int requestId) {
        // Request 12 fills the subtitle with the plan name and the end time formatted as
        // MM/dd/yyyy.
        if (requestId == 12) {
            Subscription subscription = LocalStorage.getAccount().getSubscription();
            SimpleDateFormat sdf = new SimpleDateFormat(SHORT_DATE_FORMAT);
            tvSubtitle.setText(String.format(
                    "Your current %s subscription will remain active until its end period %s.",
                    subscription.getPlanName(),
                    sdf.format(subscription.getEndTime())));
        } else if (requestId == 15) {
            updateInfoPaymentMethod();
        } else if (requestId == 14) {
            APIServiceHelper.INSTANCE.syncAccount(mAPIResultReceiver);
        } else if (requestId == 10) {
            UiUtils.cancelProgressDialog();
            if (isSignInFlow) {
                LocalStorage.setDonePickSubscriptionPlan(true);

                MyletsActivity.start(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onError(int requestId, int errorCode, String errorMsg) {
        // Any error first closes the progress dialog that subscribe opened.
        UiUtils.cancelProgressDialog();

        if (requestId == 14) {
            // For request 14, error code -1 shows the network-error text, and any other code shows
            // the server's message.
            if (errorCode == -1) {
                UiUtils.showMessage(this, getString(R.string.network_error));
            } else {
                UiUtils.showMessage(this, errorMsg);
            }
        } else if (requestId == 10) {
            if (isSignInFlow) {
                LocalStorage.setDonePickSubscriptionPlan(true);

                MyletsActivity.start(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

}
