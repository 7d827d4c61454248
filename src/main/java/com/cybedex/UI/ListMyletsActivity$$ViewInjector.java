/*
 * Binds ListMyletsActivity to its layout. inject finds the required mylets RecyclerView by id and
 * stores it in rvMyletsRecyclerView, then makes a click on the back view call back(). reset nulls
 * the field again.
 */
package com.cybedex.UI;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class ListMyletsActivity$$ViewInjector implements ButterKnife.Injector<com.cybedex.UI.ListMyletsActivity> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.UI.ListMyletsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mylets_recycler_view, "field 'rvMyletsRecyclerView'");
    target.rvMyletsRecyclerView = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
  }
  /**
   * Only the list field is cleared; the back listener stays on its view.
   */
  public void reset(com.cybedex.UI.ListMyletsActivity target) {
    target.rvMyletsRecyclerView = null;
  }
}
