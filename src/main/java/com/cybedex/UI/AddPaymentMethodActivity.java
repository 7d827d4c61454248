/*
 * Collects a card number, expiry, CVC and billing address, and checks them with the Stripe Card
 * model both while the user types and again on submit. It then turns the card into a Stripe token
 * and registers that token with the backend. Text watchers added in onCreate write each edit into
 * the shared mCard and color the field red or black, and a valid number collapses the number field
 * into a last-four label. done() rebuilds mCard from every field and, if all checks pass, calls
 * createToken, whose callback passes the token id to addStripeSource. The result receiver then
 * chains selectDefaultStripeSource and finishes with RESULT_OK, and it is attached only between
 * onResume and onPause.
 */
package com.cybedex.UI;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.UiUtils;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class AddPaymentMethodActivity extends BaseActivity implements
        APIResultReceiver.Receiver {

    @InjectView(R.id.et_card_number)
    protected EditText etCardNumber;
    @InjectView(R.id.ll_card_info)
    protected LinearLayout llCardInfo;
    @InjectView(R.id.tv_card_last4)
    protected TextView tvCardLast4;
    @InjectView(R.id.et_date_card)
    protected EditText etDateCard;
    @InjectView(R.id.et_cvc_card)
    protected EditText etCvcCard;
    @InjectView(R.id.et_card_name)
    protected EditText etCardName;
    @InjectView(R.id.et_card_address)
    protected EditText etCardAddress;
    @InjectView(R.id.et_card_apt)
    protected EditText etCardApt;
    @InjectView(R.id.et_card_city)
    protected EditText etCardCity;
    @InjectView(R.id.et_card_state)
    protected EditText etCardState;
    @InjectView(R.id.et_card_country)
    protected EditText etCardCountry;
    @InjectView(R.id.et_card_postal_code)
    protected EditText etCardPostalCode;

    /**
     * The receiver is built with a Handler created in onCreate, which runs on the main thread, so
     * its callbacks are posted to the UI thread.
     */
    private APIResultReceiver mAPIResultReceiver;
    private Stripe mStripe;
    /**
     * One card object is shared by all three watchers and by done(). Each edit overwrites only its
     * own part, so the object holds the latest number, expiry and CVC seen. It starts with a null
     * number and a month and year of zero.
     */
    private Card mCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment_method);
        ButterKnife.inject(this);
        mAPIResultReceiver = new APIResultReceiver(new Handler());

        mStripe = new Stripe(this);
        mCard = new Card(null, 0, 0, null);
        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // getType is read after every edit. An empty type or "Unknown" turns the number
                // red, and the number is not validated further in that case.
                mCard.setNumber(s.toString());
                if (TextUtils.isEmpty(mCard.getType()) || mCard.getType().equals("Unknown")) {
                    etCardNumber.setTextColor(Color.RED);
                } else {
                    etCardNumber.setTextColor(Color.BLACK);
                    // Once the full number validates, the field is hidden behind llCardInfo, which
                    // shows only the last four digits, and focus moves to the expiry. A number
                    // that does not yet validate keeps the full field visible.
                    if (mCard.validateNumber()) {
                        etCardNumber.setVisibility(View.GONE);
                        llCardInfo.setVisibility(View.VISIBLE);
                        tvCardLast4.setText(mCard.getLast4());
                        etDateCard.requestFocus();
                    } else {
                        etCardNumber.setVisibility(View.VISIBLE);
                        llCardInfo.setVisibility(View.GONE);
                    }
                }
            }
        });

        etDateCard.addTextChangedListener(new TextWatcher() {
            private String mCachedData = "";
            // Keeps afterTextChanged from running again while a pass through it is still in
            // progress.
            private boolean isEditing = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mCachedData = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String dateCard = s.toString();
                // Empty text is skipped, so clearing the field leaves the previous month and year
                // on mCard.
                if (!TextUtils.isEmpty(dateCard) && !isEditing) {
                    isEditing = true;
                    try {
                        // Example: "12/25" gives month 12 and year 25. "1/" splits to just ["1"],
                        // so the month is 1 and the year stays 0. Input like "12/2x" or a leading
                        // "/" throws NumberFormatException, which is caught, and that edit is
                        // ignored.
                        String[] date = dateCard.split("/");
                        if (date.length > 0) {
                            int month = Integer.parseInt(date[0]);
                            int year = 0;
                            if (date.length > 1) {
                                year = Integer.parseInt(date[1]);
                            }
                            mCard.setExpMonth(month);
                            mCard.setExpYear(year);
                            // Focus moves on to the CVC only when both the month and the year
                            // validate.
                            if (mCard.validateExpMonth() && mCard.validateExpYear()) {
                                etDateCard.setTextColor(Color.BLACK);
                                etCvcCard.requestFocus();
                            } else {
                                etDateCard.setTextColor(Color.RED);
                            }
                        }
                    } catch (NumberFormatException e) {
                    }
                    isEditing = false;
                }
            }
        });

        etCvcCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The CVC is stored on every edit, and only its color reflects validateCVC. Focus
                // does not move from here.
                mCard.setCVC(s.toString());
                if (mCard.validateCVC()) {
                    etCvcCard.setTextColor(Color.BLACK);
                } else {
                    etCvcCard.setTextColor(Color.RED);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity receives backend callbacks only while it is resumed, and onPause detaches
        // it again.
        mAPIResultReceiver.setReceiver(this);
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


    @OnClick(R.id.btn_done)
    protected void done() {
        // Every field is reread here instead of relying on the watchers, so mCard matches the
        // current text even where a watcher skipped or ignored an edit.
        String cardNumber = etCardNumber.getText().toString();
        String expDate = etDateCard.getText().toString();
        String cvc = etCvcCard.getText().toString();
        String name = etCardName.getText().toString();
        String address = etCardAddress.getText().toString();
        String apt = etCardApt.getText().toString();
        String city = etCardCity.getText().toString();
        String state = etCardState.getText().toString();
        String country = etCardCountry.getText().toString();
        String postalCode = etCardPostalCode.getText().toString();

        mCard.setNumber(cardNumber);
        // The date is parsed the same way as in the expiry watcher. A blank or malformed date
        // leaves the previous month and year on mCard.
        try {
            String[] date = expDate.split("/");
            if (date.length > 0) {
                int month = Integer.parseInt(date[0]);
                int year = 0;
                if (date.length > 1) {
                    year = Integer.parseInt(date[1]);
                }
                mCard.setExpMonth(month);
                mCard.setExpYear(year);
            }
        } catch (NumberFormatException e) {
        }

        mCard.setCVC(cvc);

        // This repeats the number watcher's color and collapse logic, so pressing done also
        // updates how the number field is shown.
        if (TextUtils.isEmpty(mCard.getType()) || mCard.getType().equals("Unknown")) {
            etCardNumber.setTextColor(Color.RED);
        } else {
            etCardNumber.setTextColor(Color.BLACK);
            if (mCard.validateNumber()) {
                etCardNumber.setVisibility(View.GONE);
                llCardInfo.setVisibility(View.VISIBLE);
                tvCardLast4.setText(mCard.getLast4());
                etDateCard.requestFocus();
            } else {
                etCardNumber.setVisibility(View.VISIBLE);
                llCardInfo.setVisibility(View.GONE);
            }
        }

        // Tokenizing goes ahead only if validateCard passes and all seven billing fields,
        // including the apartment, are non-empty. Any failure shows the same single error message.
        if (mCard.validateCard()
                && !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(address)
                && !TextUtils.isEmpty(apt)
                && !TextUtils.isEmpty(city)
                && !TextUtils.isEmpty(state)
                && !TextUtils.isEmpty(country)
                && !TextUtils.isEmpty(postalCode)) {

            mCard.setName(name);
            mCard.setAddressLine1(address);
            mCard.setAddressLine2(apt);
            mCard.setAddressCity(city);
            mCard.setAddressState(state);
            mCard.setAddressCountry(country);
            mCard.setAddressZip(postalCode);

            // The progress dialog stays up through the token request and both backend calls. It is
            // closed in TokenCallback.onError or in this activity's onError, or once the
            // default-source request finishes.
            UiUtils.showProgressDialog(this, getString(R.string.progress_dialog_add_stripe_source));
            mStripe.createToken(
                    mCard,
                    "YOUR_STRIPE_PUBLISHABLE_KEY",
                    new TokenCallback() {
                        public void onSuccess(Token token) {
                            // The token id goes to the backend, and the reply comes back through
                            // mAPIResultReceiver to onFinish or onError.
                            APIServiceHelper.INSTANCE.addStripeSource(token.getId(), mAPIResultReceiver);
                        }

                        public void onError(Exception error) {
                            UiUtils.cancelProgressDialog();
                            UiUtils.showMessage(AddPaymentMethodActivity.this, error.getLocalizedMessage());
                        }
                    }
            );
        } else {
            UiUtils.showMessage(this, getString(R.string.error_empty_card_info));
        }
    }

    @OnClick(R.id.tv_card_last4)
    protected void showCardNumber() {
        etCardNumber.setVisibility(View.VISIBLE);
        llCardInfo.setVisibility(View.GONE);
    }

    @Override
    public void onFinish(int requestId) {
        // 17: new Stripe source added, 16: default Stripe source selected
        if (requestId == 17) {
            // Chains the second request: the new source id is read from LocalStorage and marked as
            // the default, so the screen closes only after that request completes.
            String sourceId = LocalStorage.getNewStripeSourceId();
            APIServiceHelper.INSTANCE.selectDefaultStripeSource(sourceId, mAPIResultReceiver);
        } else if (requestId == 16) {
            UiUtils.cancelProgressDialog();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onError(int requestId, int resultCode, String message) {
        UiUtils.cancelProgressDialog();
        if (requestId == 17) {
            if (resultCode == -1) {
                UiUtils.showMessage(this, getString(R.string.network_error));
            } else {
                UiUtils.showMessage(this, message);
            }
        } else if (requestId == 16) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
