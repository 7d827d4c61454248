/*
 * Lists saved payment methods from the local database, marks the default one, and lets the user
 * pick a new default or add a card. The server is asked for payment methods only when
 * loadDataFromServer is set. That happens on the first resume, after AddPaymentMethodActivity
 * returns RESULT_OK, and after a pause during a fetch. onFinish tells replies apart by request id.
 * A loaded list is redrawn from the database. A newly selected default closes the dialog and marks
 * the default again from LocalStorage.
 */
package com.cybedex.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.adapter.PaymentMethodAdapter;
import com.cybedex.model.StripeSource;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.UiUtils;

import java.util.List;

public class ListPaymentMethodsActivity extends BaseActivity implements APIResultReceiver.Receiver,
PaymentMethodAdapter.PaymentMethodAdapterListener {

    @InjectView(R.id.rv_payment_methods)
    protected RecyclerView rvPaymentMethods;

    @InjectView(R.id.pb_loading_data)
    protected ProgressBar pbLoadingData;

    /**
     * Starts true so the first onResume fetches. onResume clears it when it sends the request, and
     * onActivityResult and onPause can set it again.
     */
    private boolean loadDataFromServer = true;

    private PaymentMethodAdapter mPaymentMethodAdapter;
    private APIResultReceiver mAPIResultReceiver;
    private DBManager mDb;

    private static final int REQUEST_CODE_UPDATE_LIST_PAYMENT_METHODS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_payment_methods);
        ButterKnife.inject(this);

        mAPIResultReceiver = new APIResultReceiver(new Handler());
        mDb = DBManager.get();
        rvPaymentMethods.setLayoutManager(new LinearLayoutManager(this));
        mPaymentMethodAdapter = new PaymentMethodAdapter(this);
        rvPaymentMethods.setAdapter(mPaymentMethodAdapter);
        mPaymentMethodAdapter.setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        mAPIResultReceiver.setReceiver(this);

        // Cleared before the request is sent, so later resumes do not fetch again unless one of
        // the flag setters has run.
        if (loadDataFromServer) {
            loadDataFromServer = false;

            showProgress();

            APIServiceHelper.INSTANCE.getPaymentMethods(mAPIResultReceiver);
        }

        // Runs whether or not a fetch was started. Cached rows are bound at once, though the list
        // stays hidden behind the spinner until the reply.
        showListPaymentMethods();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAPIResultReceiver.setReceiver(null);
        // A fetch still running answers to no one now, so the next resume sends it again.
        if (pbLoadingData.getVisibility() == View.VISIBLE) loadDataFromServer = true;
    }

    private void showProgress() {
        rvPaymentMethods.setVisibility(View.GONE);
        pbLoadingData.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        rvPaymentMethods.setVisibility(View.VISIBLE);
        pbLoadingData.setVisibility(View.GONE);
    }

    private void showListPaymentMethods() {
        List<StripeSource> listStripeSource = mDb.getStripeSources();

        mPaymentMethodAdapter.setStripeSources(listStripeSource);

        // The default comes from LocalStorage, not from the database list, and is handed to the
        // adapter by card id.
        com.cybedex.storage.model.StripeSource stripeSource = LocalStorage.getDefaultSource();
        mPaymentMethodAdapter.setDefaultStripeSource(stripeSource.getCardId());
    }

    @OnClick(R.id.iv_back)
    protected void back() {
        finish();
    }

    @OnClick(R.id.btn_add_new_card)
    protected void addNewCard() {
        Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_LIST_PAYMENT_METHODS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only sets the flag. onResume runs after this result is delivered and performs the fetch.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_UPDATE_LIST_PAYMENT_METHODS) {
            loadDataFromServer = true;
        }
    }

    @Override
    public void onSelectItem(StripeSource stripeSource) {
        // The dialog stays up until onFinish for request 16 or onError cancels it.
        UiUtils.showProgressDialog(this, getString(R.string.progress_dialog_select_default_stripe_source));
        APIServiceHelper.INSTANCE.selectDefaultStripeSource(stripeSource.getCardId(), mAPIResultReceiver);
    }

    @Override
    public void onFinish(int requestId) {
        // hideProgress runs for every request id, including the default-source reply, so the list
        // shows even if it was hidden.
        hideProgress();
        // 15: payment methods loaded, 16: default source selected
        if (requestId == 15) {
            showListPaymentMethods();
        } else if (requestId == 16) {
            UiUtils.cancelProgressDialog();
            com.cybedex.storage.model.StripeSource stripeSource = LocalStorage.getDefaultSource();
            mPaymentMethodAdapter.setDefaultStripeSource(stripeSource.getCardId());
        }
    }

    @Override
    public void onError(int requestId, int errorCode, String errorMsg) {
        // An error on either request ends both the spinner and the dialog. The list keeps whatever
        // the database held when it was last bound.
        hideProgress();
        UiUtils.cancelProgressDialog();
    }
}
