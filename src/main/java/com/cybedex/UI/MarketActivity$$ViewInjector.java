/*
 * Binds MarketActivity's list and swipe-refresh layout to its fields and makes the back image call
 * back() through a debounced click listener. reset clears both fields.
 */
package com.cybedex.UI;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class MarketActivity$$ViewInjector implements ButterKnife.Injector<MarketActivity> {
  public void inject(ButterKnife.Finder finder, final MarketActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_market_mylets, "field 'rvMarketMylets'");
    target.rvMarketMylets = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.srl_market_mylets, "field 'srlMarketMylets'");
    target.srlMarketMylets = (SwipeRefreshLayout) view;
    // The back view is only used for its click, so it is neither stored nor cleared.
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

  /**
   * Only the fields are cleared here; the back listener stays attached to its view.
   */
  public void reset(MarketActivity target) {
    target.rvMarketMylets = null;
    target.srlMarketMylets = null;
  }
}
