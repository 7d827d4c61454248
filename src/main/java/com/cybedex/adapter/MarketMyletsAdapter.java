/*
 * Lists store mylets in a RecyclerView, one row per MarketMylet, showing the icon, title, version,
 * publisher and category. Each row has install or update and uninstall buttons, and their
 * visibility comes from the installed and current version ids. A button click opens a yes/no
 * dialog through showDialog. On yes, the mylet's RDNS id at the holder's bound position goes to
 * the registered MarketMyletsAdapterListener. The list and the listener are set after
 * construction, and the list is read again when the dialog is confirmed.
 */
package com.cybedex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.ImageLoader;
import com.cybedex.R;
import com.cybedex.model.MarketMylet;
import com.cybedex.utils.VolleyWrapper;

import java.util.List;

public class MarketMyletsAdapter extends RecyclerView.Adapter<MarketMyletsAdapter.ViewHolder> {

    /**
     * The two alert types tell showDialog which listener method to call. The two button types are
     * stored as the install button's tag so its click handler can pick the confirmation text.
     */
    private static final int TYPE_ALERT_INSTALL_MYLET = 1;
    private static final int TYPE_ALERT_UNINSTALL_MYLET = 2;
    private static final int TYPE_BUTTON_INSTALL_MYLET = 3;
    private static final int TYPE_BUTTON_UPDATE_MYLET = 4;

    private Context mContext;
    private List<MarketMylet> mListMarketMylet;
    private MarketMyletsAdapterListener mListener;

    public interface MarketMyletsAdapterListener {
        void installMylet(String idMylet);

        void uninstallMylet(String idMylet);
    }

    public MarketMyletsAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_mylet, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A recycled holder may still have an icon download running for an earlier row, so it is
        // cancelled before a new one can start.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }

        // The click handlers and showDialog read this field to find which mylet the row now shows.
        holder.position = position;

        // Clears the icon left over from the holder's earlier row. When the URL is empty it stays
        // blank.
        holder.ivIconMylet.setImageResource(0);

        MarketMylet mylet = mListMarketMylet.get(position);
        if (!TextUtils.isEmpty(mylet.getIconUrl())) {
            holder.imageRequest = VolleyWrapper.getImage(mylet.getIconUrl(), holder.ivIconMylet);
        }

        holder.tvTitle.setText(mylet.getTitle());
        holder.tvVersionMylet.setText(mylet.getVersion());
        holder.tvPublisher.setText("by " + mylet.getPublisher());
        holder.tvCategory.setText(mylet.getCategory());

        // An installed version id of 0 means not installed. Example: installed 5 and current 7 on
        // an owned mylet gives canUpdate true, so both Update and Uninstall are shown. Installed 5
        // that is not owned shows only Uninstall. Installed 0 shows only Install.
        boolean isInstalled = mylet.getInstalledVersionId() != 0;
        boolean canUpdate = mylet.isOwned() && isInstalled && (mylet.getInstalledVersionId() != mylet.getVersionId());
        if (isInstalled) {
            holder.btnUninstallMylet.setVisibility(View.VISIBLE);
            if (canUpdate) {
                holder.btnInstallMylet.setVisibility(View.VISIBLE);
                holder.btnInstallMylet.setText(mContext.getString(R.string.update));
                // The tag is set again on every visible case, because the click handler unboxes it
                // to choose the update message.
                holder.btnInstallMylet.setTag(TYPE_BUTTON_UPDATE_MYLET);
            } else {
                holder.btnInstallMylet.setVisibility(View.GONE);
            }
        } else {
            holder.btnInstallMylet.setVisibility(View.VISIBLE);
            holder.btnUninstallMylet.setVisibility(View.GONE);
            holder.btnInstallMylet.setText(mContext.getString(R.string.install));
            holder.btnInstallMylet.setTag(TYPE_BUTTON_INSTALL_MYLET);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setMarketMylets is given a list, so binding never runs before then.
        return (mListMarketMylet != null ? mListMarketMylet.size() : 0);
    }

    /**
     * Keeps the list object as passed, without copying it, and redraws every row.
     */
    public void setMarketMylets(List<MarketMylet> listMarketMylet) {
        this.mListMarketMylet = listMarketMylet;
        notifyDataSetChanged();
    }

    public void setMarketMyletsAdapterListener(MarketMyletsAdapterListener listener) {
        mListener = listener;
    }

    /**
     * The dialog is built on mContext, so that context has to be able to show an AlertDialog. type
     * has to be one of the TYPE_ALERT constants, since any other value makes yes do nothing. No
     * only dismisses the dialog.
     */
    public void showDialog(final String message, final int type, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message)
                .setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // The mylet is looked up when yes is pressed, not when the dialog
                            // opens, so this uses whatever list is current at that moment.
                            String idMylet = mListMarketMylet.get(position).getMyletRdns();
                            if (type == TYPE_ALERT_INSTALL_MYLET) {
                                mListener.installMylet(idMylet);
                            } else if (type == TYPE_ALERT_UNINSTALL_MYLET) {
                                mListener.uninstallMylet(idMylet);
                            }
                        }
                    }
                })
                .setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Non-static, so its click handlers can reach the adapter's context and showDialog. Its fields
     * are filled by ButterKnife.inject in the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.iv_icon_mylet)
        public ImageView ivIconMylet;

        @InjectView(R.id.tv_title)
        public TextView tvTitle;

        @InjectView(R.id.tv_version_mylet)
        public TextView tvVersionMylet;

        @InjectView(R.id.tv_publisher)
        public TextView tvPublisher;

        @InjectView(R.id.tv_category)
        public TextView tvCategory;

        @InjectView(R.id.btn_install_mylet)
        public Button btnInstallMylet;

        @InjectView(R.id.btn_uninstall_mylet)
        public Button btnUninstallMylet;

        /**
         * Holds the running icon download so the next bind can cancel it.
         */
        public ImageLoader.ImageContainer imageRequest;

        public int position = 0;

        public ViewHolder(View root) {
            super(root);
            ButterKnife.inject(this, root);

            btnInstallMylet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textMessage = mContext.getString(R.string.alert_confirm_install_mylet);
                    Integer tag = (Integer) v.getTag();
                    if (tag == TYPE_BUTTON_UPDATE_MYLET) {
                        textMessage = mContext.getString(R.string.alert_confirm_update_mylet);
                    }
                    // Install and update both confirm through TYPE_ALERT_INSTALL_MYLET, so the
                    // listener gets installMylet for either one. Only the message text differs.
                    showDialog(textMessage, TYPE_ALERT_INSTALL_MYLET, position);
                }
            });

            btnUninstallMylet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(mContext.getString(R.string.alert_confirm_uninstall_mylet), TYPE_ALERT_UNINSTALL_MYLET, position);
                }
            });
        }
    }
}
