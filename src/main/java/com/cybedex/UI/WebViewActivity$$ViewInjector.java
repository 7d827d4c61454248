/*
 * Binds the mylet screen's views and refresh icon. inject finds the web view, the title text and
 * the progress bar, stores each in the activity's fields, and hooks the refresh icon to a
 * debounced listener that calls refreshMylet. reset clears the three view fields.
 */
package com.cybedex.UI;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class WebViewActivity$$ViewInjector implements ButterKnife.Injector<com.cybedex.UI.WebViewActivity> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.UI.WebViewActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview_mylet, "field 'webviewMylet'");
    target.webviewMylet = (WebView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'textviewTitle'");
    target.textviewTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.pb_loading_data, "field 'pbLoadingData'");
    target.pbLoadingData = (ProgressBar) view;
    // The refresh icon only gets a listener. It is never stored, so reset leaves it alone.
    view = finder.findRequiredView(source, R.id.iv_refresh_mylet, "method 'refreshMylet'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.refreshMylet();
        }
      });
  }

  /**
   * Only the stored view fields are nulled. The listener set on the refresh icon stays attached to
   * that view.
   */
  public void reset(com.cybedex.UI.WebViewActivity target) {
    target.webviewMylet = null;
    target.textviewTitle = null;
    target.pbLoadingData = null;
  }
}
