/*
 * Binds the trace log screen's views and its share button. inject finds the scroll view, the log
 * text and the header title and stores each in the activity's fields, then hooks the share button
 * to a debounced listener that calls shareTraceLog. reset clears the three view fields.
 */
package com.cybedex.UI;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class TraceLogActivity$$ViewInjector implements ButterKnife.Injector<com.cybedex.UI.TraceLogActivity> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.UI.TraceLogActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sv_log, "field 'svLog'");
    target.svLog = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.tv_log, "field 'tvLog'");
    target.tvLog = (TextView) view;
    view = finder.findRequiredView(source, R.id.header_name, "field 'tvHeaderName'");
    target.tvHeaderName = (TextView) view;
    // The share button is only given a listener and is never stored in a field.
    view = finder.findRequiredView(source, R.id.btn_share, "method 'shareTraceLog'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.shareTraceLog();
        }
      });
  }

  /**
   * The view fields are cleared here. The share button's listener stays on the view itself.
   */
  public void reset(com.cybedex.UI.TraceLogActivity target) {
    target.svLog = null;
    target.tvLog = null;
    target.tvHeaderName = null;
  }
}
