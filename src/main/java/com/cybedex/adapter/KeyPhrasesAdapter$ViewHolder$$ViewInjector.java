/*
 * Binds the key phrase row holder's phrase and language TextViews from the row view and clears
 * both on reset. ButterKnife reports the quoted field if an id is missing.
 */
package com.cybedex.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybedex.R;

public class KeyPhrasesAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector<com.cybedex.adapter.KeyPhrasesAdapter.ViewHolder> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.adapter.KeyPhrasesAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_key_phrase, "field 'tvKeyPhrase'");
    target.tvKeyPhrase = (TextView)view;
    view = finder.findRequiredView(source, R.id.tv_key_phrase_language, "field 'tvKeyPhraseLanguage'");
    // The language TextView is bound the same way as the phrase and must be a TextView for the
    // cast to succeed.
    target.tvKeyPhraseLanguage = (TextView)view;
  }

  public void reset(com.cybedex.adapter.KeyPhrasesAdapter.ViewHolder target) {
    target.tvKeyPhrase = null;
    target.tvKeyPhraseLanguage = null;
  }
}
