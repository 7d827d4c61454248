/*
 * Shows subscription plans in a RecyclerView and marks the user's current plan.
 * setSubscriptionPlans reads the current plan id from the stored account, then swaps in the list
 * and redraws. Each row holder remembers its position, so a tap can pass that plan to the
 * registered listener.
 */
package com.cybedex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cybedex.R;
import com.cybedex.model.SubscriptionPlan;
import com.cybedex.storage.LocalStorage;
import com.cybedex.storage.model.Subscription;

import java.util.List;

public class SubscriptionPlanAdapter extends RecyclerView.Adapter<SubscriptionPlanAdapter.ViewHolder> {

    private static final String TAG = KeyPhrasesAdapter.class.getSimpleName();
    /**
     * Null until setSubscriptionPlans is called; getItemCount treats null as an empty list.
     */
    private List<SubscriptionPlan> mListSubscriptionPlans;
    private Context mContext;
    private SubscriptionPlanAdapterListener mListener;
    /**
     * Id of the account's current plan. Rows whose plan id equals it show the ivAdd icon.
     */
    private String mPlanId;

    public interface SubscriptionPlanAdapterListener {
        void onSelectItem(SubscriptionPlan plan);
    }

    public SubscriptionPlanAdapter(Context context) {
        mContext = context;
    }

    public void setSubscriptionPlanAdapterListener(SubscriptionPlanAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public SubscriptionPlanAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subscription_plan, parent, false);
        return new SubscriptionPlanAdapter.ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(SubscriptionPlanAdapter.ViewHolder holder, int position) {
        SubscriptionPlan subscriptionPlan = mListSubscriptionPlans.get(position);
        holder.tvName.setText(subscriptionPlan.getName());
        // The amount is divided by 3000 and printed with two decimals. For example, an amount of
        // 6000 is shown as "$2.00/day".
        holder.tvAmount.setText(String.format("$%.2f/day", ((double)subscriptionPlan.getAmount() / 3000.0)));
        holder.ivAdd.setVisibility(mPlanId!= null && mPlanId.equals(subscriptionPlan.getId()) ? View.VISIBLE : View.INVISIBLE );
        String s;
        // A count of 0 gets fixed text; any other count is formatted, so 50 reads "50 textualized
        // notes/month".
        if (subscriptionPlan.getCountTransactions() == 0)
            s = "audio notes only";
        else
           s = String.format("%d textualized notes/month", subscriptionPlan.getCountTransactions());
        holder.tvCountTransactions.setText(s);
        // Stores the bound position so the holder's onClick can fetch the matching plan.
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return mListSubscriptionPlans != null? mListSubscriptionPlans.size() : 0;
    }

    /**
     * Reads the plan id before replacing the list, so the check marks are correct on the redraw
     * triggered by notifyDataSetChanged.
     */
    public void setSubscriptionPlans(List<SubscriptionPlan> subscriptionPlans) {
        Subscription subscription = LocalStorage.getAccount().getSubscription();
        mPlanId = subscription.getPlanId();
        mListSubscriptionPlans = subscriptionPlans;
        notifyDataSetChanged();
    }

    /**
     * This is an inner class, not a static nested one, so it can reach the adapter's listener and
     * plan list. The whole row view is the click target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.iv_add)
        public ImageView ivAdd;

        @InjectView(R.id.tv_name)
        public TextView tvName;

        @InjectView(R.id.tv_count_transactions)
        public TextView tvCountTransactions;

        @InjectView(R.id.tv_amount)
        public TextView tvAmount;

        private int mPosition = 0;

        public ViewHolder(View root) {
            super(root);
            ButterKnife.inject(this, root);
            root.setOnClickListener(this);
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // A tap does nothing when no listener has been set.
            if (mListener != null) {
                mListener.onSelectItem(mListSubscriptionPlans.get(mPosition));
            }
        }
    }
}
