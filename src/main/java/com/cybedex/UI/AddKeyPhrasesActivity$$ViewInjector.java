/*
 * Binds the key-phrase input and the language spinner into AddKeyPhrasesActivity. It also routes
 * the add and back buttons to their methods through debouncing listeners.
 */
package com.cybedex.UI;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class AddKeyPhrasesActivity$$ViewInjector implements ButterKnife.Injector<AddKeyPhrasesActivity> {
  public void inject(ButterKnife.Finder finder, final AddKeyPhrasesActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if an id is missing, so the layout must
    // contain both fields and both buttons.
    view = finder.findRequiredView(source, R.id.et_key_phrase, "field 'etKeyPhrase'");
    target.etKeyPhrase = (EditText) view;
    view = finder.findRequiredView(source, R.id.sp_languages, "field 'spLanguages'");
    target.spLanguages = (Spinner) view;
    view = finder.findRequiredView(source, R.id.btn_add_key_phrase, "method 'addKeyPhrase'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.addKeyPhrase();
        }
      });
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
   * Only the two fields are cleared; the buttons were never stored on the target.
   */
  public void reset(AddKeyPhrasesActivity target) {
    target.etKeyPhrase = null;
    target.spLanguages = null;
  }
}
