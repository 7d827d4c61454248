/*
 * Looks up the container, title text and indicator image of a RecordsAdapter record row and stores
 * them in the item holder's fields. reset sets the same three fields back to null.
 */
package com.cybedex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybedex.R;

// Generated code from Butter Knife. Do not modify!
public class RecordsAdapter$ItemViewHolder$$ViewInjector implements ButterKnife.Injector<com.cybedex.adapter.RecordsAdapter.ItemViewHolder> {
  /**
   * Each view is found by its id and cast to the field's type. llContent must be filled before the
   * ItemViewHolder constructor attaches the click listener to it.
   */
  public void inject(ButterKnife.Finder finder, final com.cybedex.adapter.RecordsAdapter.ItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_content, "field 'llContent'");
    target.llContent = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_name_record, "field 'tvNameRecord'");
    target.tvNameRecord = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_indicator, "field 'ivIndicator'");
    target.ivIndicator = (ImageView) view;
  }

  /**
   * Clears every field that inject set, so the holder no longer refers to the row's views.
   */
  public void reset(com.cybedex.adapter.RecordsAdapter.ItemViewHolder target) {
    target.llContent = null;
    target.tvNameRecord = null;
    target.ivIndicator = null;
  }
}
