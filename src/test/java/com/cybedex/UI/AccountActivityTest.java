/*
 * Marks the demo account as paid on the cloud server and logs in, then opens Account from Options
 * and waits for the server's data to replace the screen's initial values before checking the plan
 * and counts.
 */
package com.cybedex.UI;

import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.logIn;
import static com.cybedex.UI.Screens.next;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Test
	public void showsThePlanAndTheTransactionsFromTheCloud() throws Exception {
		// Set before logIn so the account already has a paid plan when the app first asks the
		// server.
		support.cloud.setPaid("demo@example.com", "pro");
		logIn(support);

		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		click(options, R.id.btn_account);
		AccountActivity activity = next(options, AccountActivity.class);
		TextView daysLeft = activity.findViewById(R.id.tv_number_days_left);
		// Days left starts as "0", so a change means the server's data has been applied to the
		// screen.
		support.await(() -> !"0".equals(daysLeft.getText().toString()));
		assertEquals("Pro", text(activity, R.id.tv_subscription_plan));
		assertEquals("500", text(activity, R.id.tv_number_transactions_left));
		assertEquals("100", text(activity, R.id.tv_percentage_transactions_left));
		assertEquals("29", daysLeft.getText().toString());
	}

	private static String text(AccountActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
