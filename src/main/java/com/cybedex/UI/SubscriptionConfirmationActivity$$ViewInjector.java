/*
 * Binds SubscriptionConfirmationActivity's views and click handlers. inject looks up five required
 * views and stores them in the activity's fields. It wires three debounced click handlers:
 * subscribe on the subscribe button, back on the back image and updatePaymentMethod on the
 * payment-method button. The back image and the payment-method button only get listeners and are
 * never stored, so reset nulls just the five stored fields.
 */
package com.cybedex.UI;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class SubscriptionConfirmationActivity$$ViewInjector implements ButterKnife.Injector<SubscriptionConfirmationActivity> {
    /**
     * A missing id makes findRequiredView fail, and the description string names the field or
     * method that needed the view.
     */
    public void inject(ButterKnife.Finder finder, final SubscriptionConfirmationActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_subtitle, "field 'tvSubtitle'");
        target.tvSubtitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_card_info, "field 'tvCardInfo'");
        target.tvCardInfo = (TextView) view;
        view = finder.findRequiredView(source, R.id.et_coupon, "field 'etCoupon'");
        target.etCoupon = (EditText) view;
        view = finder.findRequiredView(source, R.id.btn_subscribe, "field 'btnSubscribe' and method 'subscribe'");
        target.btnSubscribe = (Button) view;
        // A debounced listener, so a fast double tap on subscribe sends a single subscribe
        // request.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(View p0) {
                        target.subscribe();
                    }
                });
        // Looked up only to attach its click handler; no field keeps this view.
        view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(View p0) {
                        target.back();
                    }
                });
        view = finder.findRequiredView(source, R.id.btn_update_payment_method, "method 'updatePaymentMethod'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(View p0) {
                        target.updatePaymentMethod();
                    }
                });
    }

    public void reset(SubscriptionConfirmationActivity target) {
        target.tvTitle = null;
        target.tvSubtitle = null;
        target.tvCardInfo = null;
        target.etCoupon = null;
        target.btnSubscribe = null;
    }
}
