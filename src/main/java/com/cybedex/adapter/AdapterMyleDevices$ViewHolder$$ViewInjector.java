/*
 * Binds the row holder's two TextViews, the device name and the device address, from the row view
 * and clears both on reset. ButterKnife names the missing field if an id is absent.
 */
package com.cybedex.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybedex.R;

public class AdapterMyleDevices$ViewHolder$$ViewInjector implements ButterKnife.Injector<com.cybedex.adapter.AdapterMyleDevices.ViewHolder> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.adapter.AdapterMyleDevices.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_device_name, "field 'tvDeviceName'");
    target.tvDeviceName = (TextView)view;
    // The second lookup runs only after the first succeeds, because a missing required view stops
    // inject.
    view = finder.findRequiredView(source, R.id.tv_device_address, "field 'tvDeviceAddress'");
    target.tvDeviceAddress = (TextView)view;
  }

  public void reset(com.cybedex.adapter.AdapterMyleDevices.ViewHolder target) {
    target.tvDeviceName = null;
    target.tvDeviceAddress = null;
  }
}
