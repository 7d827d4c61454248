/*
 * Fills a notification settings row holder with its label and check mark views, found under the
 * row view passed as source, and nulls both fields in reset. Both lookups are required, so a row
 * layout missing either id fails during inject instead of leaving a null field.
 */
package com.cybedex.UI;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybedex.R;

public class NotificationSettingsActivity$NotificationSettingsAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector<com.cybedex.UI.NotificationSettingsActivity.NotificationSettingsAdapter.ViewHolder> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.UI.NotificationSettingsActivity.NotificationSettingsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_notification_setting, "field 'tvNotificationSetting'");
    target.tvNotificationSetting = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_check_mark, "field 'ivCheckMark'");
    target.ivCheckMark = (ImageView) view;
  }

  public void reset(com.cybedex.UI.NotificationSettingsActivity.NotificationSettingsAdapter.ViewHolder target) {
    target.tvNotificationSetting = null;
    target.ivCheckMark = null;
  }
}
