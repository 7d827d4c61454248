/*
 * Stores the language list view in AddLanguageActivity and routes the back button to back through
 * a debouncing listener. reset clears only the list field.
 */
package com.cybedex.UI;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class AddLanguageActivity$$ViewInjector implements ButterKnife.Injector<AddLanguageActivity> {
  public void inject(ButterKnife.Finder finder, final AddLanguageActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout has no such id.
    view = finder.findRequiredView(source, R.id.listview_lang, "field 'listview_lang'");
    target.listview_lang = (ListView) view;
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

  public void reset(AddLanguageActivity target) {
    target.listview_lang = null;
  }
}
