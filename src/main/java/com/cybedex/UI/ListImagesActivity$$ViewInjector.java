/*
 * Binds ListImagesActivity's recycler view, progress bar and empty-list label from the source
 * through the ButterKnife Finder, and routes iv_back clicks to back(). reset nulls the three
 * fields but leaves the click listener in place. Every lookup is required, so a missing id makes
 * inject fail.
 */
package com.cybedex.UI;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class ListImagesActivity$$ViewInjector implements ButterKnife.Injector<ListImagesActivity> {
  public void inject(ButterKnife.Finder finder, final ListImagesActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.images_recycler_view, "field 'rvImages'");
    target.rvImages = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.pb_loading_data, "field 'pbLoadingData'");
    target.pbLoadingData = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.tv_no_items, "field 'tvNoItems'");
    target.tvNoItems = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
  }

  public void reset(ListImagesActivity target) {
    target.rvImages = null;
    target.pbLoadingData = null;
    target.tvNoItems = null;
  }
}
