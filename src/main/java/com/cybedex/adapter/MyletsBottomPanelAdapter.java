/*
 * Shows a grid page of mylet icons for the bottom panel. Inactive icons get a translucent black
 * tint and active ones get none. A tap passes the Mylet to an optional listener and then rebinds
 * that cell, so a changed active state is redrawn. MyletsPagerBottomPanelAdapter creates one of
 * these adapters per page and gives it that page's slice of mylets.
 */
package com.cybedex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.cybedex.R;
import com.cybedex.UI.views.CustomImageView;
import com.cybedex.model.Mylet;
import com.cybedex.utils.VolleyWrapper;

import java.util.ArrayList;

public class MyletsBottomPanelAdapter extends RecyclerView.Adapter<MyletsBottomPanelAdapter.ViewHolder> {

    private static final String TAG = MyletsBottomPanelAdapter.class.getSimpleName();

    private Context mContext;

    private ArrayList<Mylet> mListMylets;
    private MyletsBottomPanelAdapterListener mListener;

    /**
     * Package-private, and implemented by MyletsPagerBottomPanelAdapter, which forwards each
     * selection to its own listener.
     */
    interface MyletsBottomPanelAdapterListener {
        void onSelectMylet(Mylet mylet);
    }

    public MyletsBottomPanelAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout root has to be a FrameLayout containing a CustomImageView with id
        // iv_icon_mylet.
        FrameLayout rootView = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_mylets, null);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }

        Mylet mylet = mListMylets.get(position);
        // The tint alpha is 0 for an active mylet and 80 out of 255 for an inactive one. It is set
        // on every bind, so a recycled cell never keeps an earlier row's tint.
        holder.ivIconMylet.setColor(Color.argb(mylet.isActive() ? 0 : 80, 0, 0, 0));
        if (!TextUtils.isEmpty(mylet.getIconUrl())) {
            holder.imageRequest = VolleyWrapper.getImage(mylet.getIconUrl(), holder.ivIconMylet);
        } else {
            holder.ivIconMylet.setImageResource(R.drawable.app_placeholder);
        }

        // Recorded so onClick can look up the mylet for this cell.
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

    public void setListener(MyletsBottomPanelAdapterListener listener) {
        mListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CustomImageView ivIconMylet;

        public ImageLoader.ImageContainer imageRequest;

        public int mPosition = 0;

        public ViewHolder(FrameLayout root) {
            super(root);
            ivIconMylet = (CustomImageView) root.findViewById(R.id.iv_icon_mylet);
            root.setOnClickListener(this);
        }

        /**
         * The mylet is read before the listener runs. notifyItemChanged then rebinds this
         * position, which reads isActive again and updates the tint after any change the listener
         * made.
         */
        @Override
        public void onClick(View v) {
            Mylet mylet = mListMylets.get(mPosition);

            if (mListener != null) {
                mListener.onSelectMylet(mylet);
            }

            notifyItemChanged(mPosition);
        }
    }
}
