/*
 * Opens the notification settings from options, toggles each of the four rows once, and checks
 * that each row's check mark flips from its default and that storage then holds the opposite of
 * every default.
 */
package com.cybedex.UI;

import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.cybedex.R;
import com.cybedex.storage.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {
	@Test
	public void eachSwitchIsStoredAndReadBack() {
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		click(options, R.id.btn_notification_settings);
		NotificationSettingsActivity activity = next(options, NotificationSettingsActivity.class);
		ListView list = activity.findViewById(R.id.lv_notification_settings);
		// Flipping these defaults gives false, false, true, false, which matches the four storage
		// reads below in order.
		boolean[] defaults = {true, true, false, true};
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(defaults[i], checked(list, i));
			shadowOf(list).performItemClick(i);
			assertEquals(!defaults[i], checked(list, i));
		}
		assertEquals(false, LocalStorage.isNotificationBatteryLevel());
		assertEquals(false, LocalStorage.isNotificationUnrecognizedRecord());
		assertEquals(true, LocalStorage.isNotificationUnassociatedRecord());
		assertEquals(false, LocalStorage.isNotificationMyletStatus());
	}

	private static boolean checked(ListView list, int position) {
		// Each call builds a new row view from the adapter, so the check mark reflects the current
		// setting rather than a recycled view.
		View row = list.getAdapter().getView(position, null, list);
		return row.findViewById(R.id.iv_check_mark).getVisibility() == View.VISIBLE;
	}
}
