/*
 * Binds the records screen's views and click handlers onto a RecordsActivity. inject looks up each
 * view by id through the finder, stores it in the matching activity field, and attaches debounced
 * click listeners that call the activity's buttonRecording, selectLanguage and back methods. reset
 * sets the stored view fields back to null. inject must run before any of those fields are used.
 */
package com.cybedex.UI;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class RecordsActivity$$ViewInjector implements ButterKnife.Injector<com.cybedex.UI.RecordsActivity> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.UI.RecordsActivity target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is not present in source, and
    // the quoted text names the field or method in that failure message.
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = (EditText) view;
    view = finder.findRequiredView(source, R.id.lv_records, "field 'lvRecords'");
    target.lvRecords = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.iv_record, "field 'ivRecord' and method 'buttonRecording'");
    target.ivRecord = (ImageView) view;
    // DebouncingOnClickListener passes a click on to doClick only when no other debounced click is
    // already being handled, so a quick double tap does not start and stop recording at once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.buttonRecording();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_select_language, "field 'btnSelectLanguage' and method 'selectLanguage'");
    target.btnSelectLanguage = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.selectLanguage();
        }
      });
    view = finder.findRequiredView(source, R.id.fl_bottom_panel, "field 'flBottomPanel'");
    target.flBottomPanel = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.tv_time_recording, "field 'tvTimeRecording'");
    target.tvTimeRecording = (TextView) view;
    view = finder.findRequiredView(source, R.id.pb_loading_data, "field 'pbLoadingData'");
    target.pbLoadingData = (ProgressBar) view;
    // The back arrow gets only a listener and no field holds it, so reset has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.back();
        }
      });
  }

  /**
   * Only the view fields are cleared here, and the click listeners stay attached to their views.
   */
  public void reset(com.cybedex.UI.RecordsActivity target) {
    target.etSearch = null;
    target.lvRecords = null;
    target.ivRecord = null;
    target.btnSelectLanguage = null;
    target.flBottomPanel = null;
    target.tvTimeRecording = null;
    target.pbLoadingData = null;
  }
}
