/*
 * Checks that once the cloud revokes the logged-in user's tickets, an account screen shows the
 * invalid-grant alert, and that the alert's positive button ends the screen, starts login and
 * clears the stored ticket key and unauthorized-user error.
 */
package com.cybedex.UI;

import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;
import com.cybedex.storage.LocalStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Test
	public void anInvalidGrantShowsTheAlertWhoseButtonLogsOut() throws Exception {
		logIn(support);
		// The ticket stored by logIn stays in place while the cloud stops accepting it, so the
		// alert can only come from the cloud turning that ticket down.
		support.cloud.revokeTickets("demo@example.com");
		AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
		support.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.alert_invalid_grant),
				((TextView) alert.findViewById(android.R.id.message)).getText().toString());

		click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
		support.await(() -> screen.isFinishing());
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(LocalStorage.getAuthTicket().getKey());
		assertNull(LocalStorage.getErrorUnauthorizedUser());
	}
}
