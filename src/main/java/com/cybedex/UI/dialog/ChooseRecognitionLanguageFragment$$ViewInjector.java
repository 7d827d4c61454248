/*
 * Binds the fragment's spLanguages field to the Spinner with id sp_languages inside the source
 * view, and sets it back to null on reset. ButterKnife reports the quoted field name if that view
 * is not found.
 */
package com.cybedex.UI.dialog;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.cybedex.R;

public class ChooseRecognitionLanguageFragment$$ViewInjector implements ButterKnife.Injector<com.cybedex.UI.dialog.ChooseRecognitionLanguageFragment> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.UI.dialog.ChooseRecognitionLanguageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sp_languages, "field 'spLanguages'");
    // The cast throws ClassCastException if the view with this id is not a Spinner.
    target.spLanguages = (Spinner)view;
  }

  public void reset(com.cybedex.UI.dialog.ChooseRecognitionLanguageFragment target) {
    target.spLanguages = null;
  }
}
