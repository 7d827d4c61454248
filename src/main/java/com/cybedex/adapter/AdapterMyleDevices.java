/*
 * A ListView adapter that shows MyleDevice rows in the order they were added. addMyleDevice, clear
 * and setRegisteringStatus each change the backing list or a device in it, then call
 * notifyDataSetChanged so the list redraws. getView reuses row views and keeps their TextViews in
 * a ViewHolder stored as the row's tag. The second line of each row shows a status word rather
 * than an address.
 */
package com.cybedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cybedex.R;
import com.cybedex.model.MyleDevice;

import java.util.ArrayList;

public class AdapterMyleDevices extends BaseAdapter {

    private ArrayList<MyleDevice> mListMyleDevices;
    private LayoutInflater mInflater;

    public AdapterMyleDevices(Context context) {
        mInflater = LayoutInflater.from(context);
        mListMyleDevices = new ArrayList<MyleDevice>();
    }

    /**
     * Duplicates are not checked; adding the same device twice shows two rows.
     */
    public void addMyleDevice(MyleDevice myleDevice) {
        mListMyleDevices.add(myleDevice);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListMyleDevices.size();
    }

    @Override
    public MyleDevice getItem(int i) {
        return mListMyleDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow a device after clear or insertion.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // General ListView optimization code.
        ViewHolder viewHolder;

        if (view == null) {
            view = mInflater.inflate(R.layout.scan_device_item, null);

            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            // Recycled rows always carry the ViewHolder set when they were inflated.
            viewHolder = (ViewHolder) view.getTag();
        }

        MyleDevice myleDevice = mListMyleDevices.get(position);

        viewHolder.tvDeviceName.setText(myleDevice.getName());

        // Example: a device that is registering shows "registering..." whatever its status.
        // Otherwise Connected shows "connected", and any status besides the three listed leaves
        // the text empty.
        String strDeviceAddress = "";

        if (myleDevice.isRegistering()) {
            strDeviceAddress = "registering...";
        } else {
            switch (myleDevice.getStatus()) {
                case Authenticating:
                    strDeviceAddress = "authenticating...";
                    break;

                case Connecting:
                    strDeviceAddress = "connecting...";
                    break;

                case Connected:
                    strDeviceAddress = "connected";
                    break;

                default:
                    break;
            }
        }

        viewHolder.tvDeviceAddress.setText(strDeviceAddress);

        return view;
    }

    public void clear() {
        mListMyleDevices.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the first device with an equal address is updated and redrawn. If no address matches,
     * nothing changes and no redraw happens.
     */
    public void setRegisteringStatus(String address, boolean registering) {

        for (MyleDevice myleDevice : mListMyleDevices) {
            if (myleDevice.getAddress().equals(address)) {
                myleDevice.setRegistering(registering);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Inner class holding the row's two TextViews, which ButterKnife fills from the row view.
     */
    public class ViewHolder {

        @InjectView(R.id.tv_device_name)
        public TextView tvDeviceName;

        @InjectView(R.id.tv_device_address)
        public TextView tvDeviceAddress;

        public ViewHolder(View root) {
            ButterKnife.inject(this, root);
        }
    }
}
