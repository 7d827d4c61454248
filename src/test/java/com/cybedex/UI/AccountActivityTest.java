package com.cybedex.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	private int mFinished;

	@Test
	public void showsThePlanAndTheTransactionsFromTheCloud() throws Exception {
		support.cloud.setPaid("demo@example.com", "pro");
		APIResultReceiver receiver = new APIResultReceiver(new Handler(Looper.getMainLooper()));
		receiver.setReceiver(new APIResultReceiver.Receiver() {
			@Override public void onFinish(int requestId) { mFinished++; }
			@Override public void onError(int requestId, int errorCode, String errorMsg) { }
		});
		APIServiceHelper.INSTANCE.login("demo@example.com", "demo1234", false, receiver);
		support.await(() -> mFinished == 1);
		// the home screen syncs the account before Options can be reached
		APIServiceHelper.INSTANCE.syncAccount(receiver);
		support.await(() -> mFinished == 2);

		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		options.findViewById(R.id.btn_account).performClick();
		AccountActivity activity = Robolectric.buildActivity(AccountActivity.class,
				shadowOf(options).getNextStartedActivity()).setup().get();
		TextView daysLeft = activity.findViewById(R.id.tv_number_days_left);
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
