/*
 * Binds the image row holder's two TextViews from the row view and clears them on reset.
 * ButterKnife reports the quoted field if an id is missing.
 */
package com.cybedex.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybedex.R;

public class ImagesAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector<com.cybedex.adapter.ImagesAdapter.ViewHolder> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.adapter.ImagesAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_name_image, "field 'tvNameImage'");
    target.tvNameImage = (TextView)view;
    view = finder.findRequiredView(source, R.id.tv_version_image, "field 'tvVersionImage'");
    // Both fields must exist in item_image; inject stops at the first one absent.
    target.tvVersionImage = (TextView)view;
  }

  public void reset(com.cybedex.adapter.ImagesAdapter.ViewHolder target) {
    target.tvNameImage = null;
    target.tvVersionImage = null;
  }
}
