/*
 * Copies eight views from a layout source into the matching fields of a MyletsActivity, and clears
 * them again. inject looks up each view by resource id through the Finder and casts it to the
 * field's declared type; reset sets the same eight fields back to null.
 */
package com.cybedex.UI;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybedex.R;
import com.viewpagerindicator.CirclePageIndicator;

public class MyletsActivity$$ViewInjector implements ButterKnife.Injector<com.cybedex.UI.MyletsActivity> {
  /**
   * Each lookup is required, so a layout lacking any of these ids fails here rather than leaving a
   * null field; the quoted string names the field in that failure message.
   */
  public void inject(ButterKnife.Finder finder, final com.cybedex.UI.MyletsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'mCircleIndicator'");
    target.mCircleIndicator = (CirclePageIndicator) view;
    view = finder.findRequiredView(source, R.id.ll_thoughts, "field 'llThoughts'");
    target.llThoughts = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_settings, "field 'llSettings'");
    target.llSettings = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_market, "field 'llMarket'");
    target.llMarket = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_mylet, "field 'llMylet'");
    target.llMylet = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_dev_mode, "field 'tvDevMode'");
    target.tvDevMode = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_device_status, "field 'tvDeviceStatus'");
    target.tvDeviceStatus = (TextView) view;
  }

  /**
   * Nulls exactly the fields that inject set and touches nothing else, so the views themselves
   * keep any listeners.
   */
  public void reset(com.cybedex.UI.MyletsActivity target) {
    target.viewPager = null;
    target.mCircleIndicator = null;
    target.llThoughts = null;
    target.llSettings = null;
    target.llMarket = null;
    target.llMylet = null;
    target.tvDevMode = null;
    target.tvDeviceStatus = null;
  }
}
