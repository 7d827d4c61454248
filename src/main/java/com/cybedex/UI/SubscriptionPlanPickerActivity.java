/*
 * Lists subscription plans and lets the user pick one, skip, or go back. Each resume fills the
 * list from the local database. A server fetch of plans runs only while loadDataFromServer is set.
 * Results come back through the receiver to onFinish or onError, which hide the progress bar and
 * then either refill the list from the database or move on to the main screen. Picking a plan
 * opens a confirmation screen for a result, and a RESULT_OK from it sets the flag again. The
 * receiver is attached only between resume and pause.
 */
package com.cybedex.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.adapter.SubscriptionPlanAdapter;
import com.cybedex.model.SubscriptionPlan;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.storage.model.Subscription;
import com.cybedex.utils.UiUtils;

/**
 * One activity acts as both the API result receiver and the adapter's selection listener, so every
 * callback lands here.
 */
public class SubscriptionPlanPickerActivity extends BaseActivity implements APIResultReceiver.Receiver,
        SubscriptionPlanAdapter.SubscriptionPlanAdapterListener {
    /**
     * Intent extra read in onCreate and forwarded to the confirmation screen in onSelectItem.
     */
    public static final String PARAM_IS_SIGNIN_FLOW = "is_sign_in_flow";
    /**
     * Plan id sent to subscribeToPlan when skip finds no active or trialing subscription.
     */
    public static final String DEFAULT_STRIPE_PLAN_ID = "free";

    /**
     * Request code for the confirmation screen. Only a RESULT_OK under this code triggers a
     * refetch.
     */
    private static final int REQUEST_CODE_UPDATE_LIST_PLANS = 1;

    @InjectView(R.id.rv_subscription_plans)
    protected RecyclerView rvSubscriptionPlans;
    @InjectView(R.id.pb_loading_data)
    protected ProgressBar pbLoadingData;
    @InjectView(R.id.btn_skip)
    protected Button btnSkip;

    private SubscriptionPlanAdapter mSubscriptionPlanAdapter;
    private DBManager mDb;
    private APIResultReceiver mAPIResultReceiver;

    private boolean isSignInFlow = false;
    /**
     * Starts true, so the first resume always fetches plans from the server.
     */
    private boolean loadDataFromServer = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_plan_picker);
        ButterKnife.inject(this);

        isSignInFlow = getIntent().getBooleanExtra(PARAM_IS_SIGNIN_FLOW, false);

        // Handler() binds to the looper of the thread creating it, which is the main thread in
        // onCreate.
        mAPIResultReceiver = new APIResultReceiver(new Handler());
        mDb = DBManager.get();

        rvSubscriptionPlans.setLayoutManager(new LinearLayoutManager(this));
        mSubscriptionPlanAdapter = new SubscriptionPlanAdapter(this);
        rvSubscriptionPlans.setAdapter(mSubscriptionPlanAdapter);
        mSubscriptionPlanAdapter.setSubscriptionPlanAdapterListener(this);

        if (isSignInFlow) {
            // show the skip button during sign in
            btnSkip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver must be attached before the request goes out so that the answer has
        // somewhere to land.
        mAPIResultReceiver.setReceiver(this);

        // The flag is cleared before the request so that later resumes do not refetch; only a
        // RESULT_OK from the confirmation screen, or a pause before the answer, sets it again.
        if (loadDataFromServer) {
            loadDataFromServer = false;
            showProgress();
            APIServiceHelper.INSTANCE.getStripePlans(mAPIResultReceiver);
        }

        // Runs on every resume. While a fetch is pending, the list is refilled behind the progress
        // bar and stays hidden until onFinish or onError reveals it.
        mSubscriptionPlanAdapter.setSubscriptionPlans(mDb.getSubscriptionPlans());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAPIResultReceiver.setReceiver(null);
        // A fetch still running answers to no one now, so the next resume sends it again.
        if (pbLoadingData.getVisibility() == View.VISIBLE) loadDataFromServer = true;
    }

    /**
     * The list and the progress bar are always toggled as a pair. onPause reads the bar's
     * visibility to tell whether a fetch is still pending.
     */
    private void showProgress() {
        rvSubscriptionPlans.setVisibility(View.GONE);
        pbLoadingData.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        rvSubscriptionPlans.setVisibility(View.VISIBLE);
        pbLoadingData.setVisibility(View.GONE);
    }

    /**
     * Records that the plan step is done, then starts the main screen with NEW_TASK and
     * CLEAR_TASK, so this task's back stack is replaced. finish ends this activity as well.
     */
    private void moveNextScreen() {
        LocalStorage.setDonePickSubscriptionPlan(true);
        MyletsActivity.start(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    @OnClick(R.id.iv_back)
    protected void back() {
        finish();
    }

    @OnClick(R.id.btn_skip)
    protected void skip() {
        Subscription subscription = LocalStorage.getAccount().getSubscription();
        String subscriptionStatus = subscription.getStatus();

        // An active or trialing status moves on at once. Any other status, including null, first
        // subscribes to the free plan and moves on from onFinish or onError.
        if (subscriptionStatus != null && (subscriptionStatus.equals("active") || subscriptionStatus.equals("trialing"))) {
            moveNextScreen();
        } else {
            // Unlike the plan fetch, this call shows no progress bar.
            APIServiceHelper.INSTANCE.subscribeToPlan(DEFAULT_STRIPE_PLAN_ID, null, mAPIResultReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of the confirmation screen, leaves the flag false.
        // The following resume then shows only the cached plans.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_LIST_PLANS:
                    loadDataFromServer = true;
                    break;
            }
        }
    }

    @Override
    public void onFinish(int requestId) {
        // Progress is hidden whatever the request id is.
        hideProgress();
        // 13: plans loaded, 14: subscribed to plan
        if (requestId == 13) {
            mSubscriptionPlanAdapter.setSubscriptionPlans(mDb.getSubscriptionPlans());
        } else if (requestId == 14) {
            moveNextScreen();
        }
    }

    @Override
    public void onError(int requestId, int errorCode, String errorMsg) {
        hideProgress();
        // A failed subscribe shows the message and still moves on. A failed plan fetch only
        // reveals the cached list.
        if (requestId == 14) {
            UiUtils.showMessage(this, errorMsg);
            moveNextScreen();
        }
    }

    @Override
    public void onSelectItem(SubscriptionPlan subscriptionPlan) {
        // The answer returns through onActivityResult under REQUEST_CODE_UPDATE_LIST_PLANS.
        Intent intent = new Intent(this, SubscriptionConfirmationActivity.class);
        intent.putExtra(PARAM_IS_SIGNIN_FLOW, isSignInFlow);
        intent.putExtra("subscription_plan_id", subscriptionPlan.getId());
        startActivityForResult(intent, REQUEST_CODE_UPDATE_LIST_PLANS);
    }
}
