/*
 * Shows mylets in a RecyclerView using a row layout that the caller chooses. Each row has an icon
 * loaded through VolleyWrapper and a title. A tap on a row passes the Mylet at that row's bound
 * position to the optional MyletsAdapterListener. The list comes from setMylets and is returned
 * unchanged by getMylets.
 */
package com.cybedex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cybedex.R;
import com.cybedex.model.Mylet;
import com.cybedex.utils.VolleyWrapper;

import java.util.ArrayList;

public class MyletsAdapter extends RecyclerView.Adapter<MyletsAdapter.ViewHolder> {

    private static final String TAG = MyletsAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * A layout resource id whose root has to be a LinearLayout holding views with ids image and
     * name_mylet, because onCreateViewHolder casts the root and the holder looks up both ids.
     */
    private int mItemLayout;

    private ArrayList<Mylet> mListMylets;
    private MyletsAdapterListener mListener;

    public interface MyletsAdapterListener {
        void onSelectItem(Mylet mylet);
    }

    public MyletsAdapter(Context context, int itemLayout) {
        this.mContext = context;
        this.mItemLayout = itemLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the XML layout_ attributes on the root are not
        // applied and the RecyclerView's layout manager supplies its layout parameters.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(mItemLayout, null);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A recycled holder may still be downloading an icon for its earlier row, so that download
        // is cancelled before the holder is rebound.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }

        Mylet mylet = mListMylets.get(position);
        // With an empty URL no request starts and the placeholder of the layout is shown.
        if (!TextUtils.isEmpty(mylet.getIconUrl())) {
            holder.imageRequest = VolleyWrapper.getImage(mylet.getIconUrl(), holder.ivIconMylet);
        } else {
            holder.ivIconMylet.setImageResource(R.drawable.app_placeholder);
        }
        holder.tvNameMylet.setText(mListMylets.get(position).getTitle());

        // onClick reads this field to find the tapped mylet.
        holder.mPosition = position;
    }

    @Override
    public int getItemCount() {
        return (mListMylets != null ? mListMylets.size() : 0);
    }

    public void setMylets(ArrayList<Mylet> newMylets) {
        mListMylets = newMylets;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object passed to setMylets, or null before setMylets is called.
     */
    public ArrayList<Mylet> getMylets() {
        return mListMylets;
    }

    public void setListener(MyletsAdapterListener listener) {
        mListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView ivIconMylet;
        public TextView tvNameMylet;

        public ImageLoader.ImageContainer imageRequest;

        public int mPosition = 0;

        public ViewHolder(LinearLayout root) {
            super(root);
            ivIconMylet = (ImageView) root.findViewById(R.id.image);
            tvNameMylet = (TextView) root.findViewById(R.id.name_mylet);
            root.setOnClickListener(this);
        }

        /**
         * A tap with no listener set is ignored.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSelectItem(mListMylets.get(mPosition));
            }
        }
    }
}
