/*
 * Lists Stripe payment sources in a RecyclerView, showing each one's brand and last four digits. A
 * marker icon is visible only on the row whose card id matches the default source id. A tap passes
 * the StripeSource at that row's position to an optional listener. The sources and the default id
 * are set separately, and each setter redraws every row.
 */
package com.cybedex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cybedex.R;
import com.cybedex.model.StripeSource;

import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder> {

    private static final String TAG = PaymentMethodAdapter.class.getSimpleName();

    private Context mContext;
    private List<StripeSource> mListStripeSources;

    private PaymentMethodAdapterListener mListener;
    /**
     * A card id compared against StripeSource.getCardId. When it is null or empty, no row is
     * marked.
     */
    private String mDefaultStripeSource;

    public interface PaymentMethodAdapterListener {
        void onSelectItem(StripeSource stripeSource);
    }

    public PaymentMethodAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StripeSource stripeSource = mListStripeSources.get(position);
        // The brand and last four digits fill the item_list_payment_method format string.
        holder.tvInfoPaymentMethod.setText(mContext.getString(R.string.item_list_payment_method, stripeSource.getBrand(), stripeSource.getLast4()));
        // INVISIBLE keeps the icon's space, so rows stay aligned whether or not they are the
        // default.
        holder.ivAdd.setVisibility(
                (TextUtils.isEmpty(mDefaultStripeSource) || !mDefaultStripeSource.equals(stripeSource.getCardId())) ?
                        View.INVISIBLE : View.VISIBLE
        );
        // Recorded so the holder's onClick can find the source for this row.
        holder.mPosition = position;
    }

    @Override
    public int getItemCount() {
        return (mListStripeSources != null ? mListStripeSources.size() : 0);
    }

    public void setStripeSources(List<StripeSource> listStripeSources) {
        mListStripeSources = listStripeSources;
        notifyDataSetChanged();
    }

    /**
     * The default can change on its own without a new list, so every row is redrawn to move the
     * marker.
     */
    public void setDefaultStripeSource(String defaultStripeSource) {
        mDefaultStripeSource = defaultStripeSource;
        notifyDataSetChanged();
    }

    public void setListener(PaymentMethodAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Non-static, so onClick can read the adapter's current list and listener. ButterKnife.inject
     * fills both view fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.tv_info_payment_method)
        public TextView tvInfoPaymentMethod;

        @InjectView(R.id.iv_add)
        public ImageView ivAdd;

        public int mPosition = 0;

        public ViewHolder(View root) {
            super(root);
            ButterKnife.inject(this, root);
            root.setOnClickListener(this);
        }

        /**
         * Looks up the source in the current list using the position recorded at the last bind. A
         * tap with no listener set is ignored.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSelectItem(mListStripeSources.get(mPosition));
            }
        }
    }
}
