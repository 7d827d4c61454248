/*
 * Binds NotificationSettingsActivity's settings list field and routes clicks on the back icon to
 * its back method. reset clears only the list field; the click listener stays on the view.
 */
package com.cybedex.UI;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class NotificationSettingsActivity$$ViewInjector implements ButterKnife.Injector<com.cybedex.UI.NotificationSettingsActivity> {
  public void inject(ButterKnife.Finder finder, final com.cybedex.UI.NotificationSettingsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_notification_settings, "field 'lvNotificationSettings'");
    target.lvNotificationSettings = (ListView) view;
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // back only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.back();
        }
      });
  }

  public void reset(com.cybedex.UI.NotificationSettingsActivity target) {
    target.lvNotificationSettings = null;
  }
}
