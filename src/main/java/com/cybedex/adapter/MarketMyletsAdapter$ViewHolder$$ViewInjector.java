/*
 * Copies seven views from a market row layout into the matching public fields of
 * MarketMyletsAdapter.ViewHolder, looking each one up by id and casting it to its widget type, and
 * reset sets those same fields back to null. ButterKnife.inject in the holder's constructor drives
 * inject.
 */
package com.cybedex.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybedex.R;

public class MarketMyletsAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector<MarketMyletsAdapter.ViewHolder> {
  public void inject(ButterKnife.Finder finder, final MarketMyletsAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails when the id is not found in the source, and the quoted field name
    // goes into that failure message, so the layout has to contain every one of these seven ids.
    view = finder.findRequiredView(source, R.id.iv_icon_mylet, "field 'ivIconMylet'");
    target.ivIconMylet = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_version_mylet, "field 'tvVersionMylet'");
    target.tvVersionMylet = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_publisher, "field 'tvPublisher'");
    target.tvPublisher = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_category, "field 'tvCategory'");
    target.tvCategory = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_install_mylet, "field 'btnInstallMylet'");
    target.btnInstallMylet = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_uninstall_mylet, "field 'btnUninstallMylet'");
    target.btnUninstallMylet = (Button) view;
  }

  /**
   * reset sets exactly the seven fields that inject assigns.
   */
  public void reset(MarketMyletsAdapter.ViewHolder target) {
    target.ivIconMylet = null;
    target.tvTitle = null;
    target.tvVersionMylet = null;
    target.tvPublisher = null;
    target.tvCategory = null;
    target.btnInstallMylet = null;
    target.btnUninstallMylet = null;
  }
}
