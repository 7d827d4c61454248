/*
 * Binds ListKeyPhrasesActivity to its layout. inject looks up each required view by id in source,
 * casts it into the matching field of target, and attaches click listeners that call back() and
 * addKeyPhrase(). reset nulls the three view fields so the activity no longer holds its views.
 */
package com.cybedex.UI;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class ListKeyPhrasesActivity$$ViewInjector implements ButterKnife.Injector<com.cybedex.UI.ListKeyPhrasesActivity> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.UI.ListKeyPhrasesActivity target, Object source) {
    View view;
    // findRequiredView throws when source has no view with this id, and the quoted text names the
    // field or method in that message. The cast on the next line assumes the layout declares that
    // id with this view type.
    view = finder.findRequiredView(source, R.id.iv_icon_mylet, "field 'ivIconMylet'");
    target.ivIconMylet = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.key_phrases_recycler_view, "field 'rvKeyPhrases'");
    target.rvKeyPhrases = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, R.id.pb_loading_data, "field 'pbLoadingData'");
    target.pbLoadingData = (android.widget.ProgressBar) view;
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not run
    // back() twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_add_key_phrase, "method 'addKeyPhrase'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.addKeyPhrase();
        }
      });
  }
  /**
   * Only the fields are cleared; the click listeners set in inject stay on their views.
   */
  public void reset(com.cybedex.UI.ListKeyPhrasesActivity target) {
    target.ivIconMylet = null;
    target.rvKeyPhrases = null;
    target.pbLoadingData = null;
  }
}
