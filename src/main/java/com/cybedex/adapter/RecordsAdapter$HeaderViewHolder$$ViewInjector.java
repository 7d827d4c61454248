/*
 * Looks up the header row's two text views by resource id and stores them in a RecordsAdapter
 * header holder. reset later sets both fields back to null.
 */
package com.cybedex.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybedex.R;

// Generated code from Butter Knife. Do not modify!
public class RecordsAdapter$HeaderViewHolder$$ViewInjector implements ButterKnife.Injector<com.cybedex.adapter.RecordsAdapter.HeaderViewHolder> {
  /**
   * Each lookup passes the field's name so that a missing view can be reported by that name. The
   * found view is then cast to the field's declared type.
   */
  public void inject(ButterKnife.Finder finder, final com.cybedex.adapter.RecordsAdapter.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_header, "field 'tvHeader'");
    target.tvHeader = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_number_records, "field 'tvNumberRecords'");
    target.tvNumberRecords = (TextView) view;
  }

  public void reset(com.cybedex.adapter.RecordsAdapter.HeaderViewHolder target) {
    target.tvHeader = null;
    target.tvNumberRecords = null;
  }
}
