/*
 * Exercises the plan picker and the confirmation screen in sign-in flow, after logIn has synced
 * the account. openPicker builds the picker with PARAM_IS_SIGNIN_FLOW set and waits, laying out on
 * each check, until a row reading "Pro" exists, which means the plans have arrived. One test skips
 * to home, one pauses the picker before the plans arrive, and one subscribes with a seeded card
 * and checks the account stored afterwards.
 */
package com.cybedex.UI;

import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.laidOut;
import static com.cybedex.UI.Screens.logIn;
import static com.cybedex.UI.Screens.next;
import static com.cybedex.UI.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.R;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.storage.model.Subscription;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The plan picker and confirmation, as the sign-in flow opens them after the tap scan. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	private SubscriptionPlanPickerActivity openPicker() throws Exception {
		Intent intent = new Intent(MyleApplication.instance, SubscriptionPlanPickerActivity.class)
				.putExtra(SubscriptionPlanPickerActivity.PARAM_IS_SIGNIN_FLOW, true);
		SubscriptionPlanPickerActivity picker = Robolectric.buildActivity(SubscriptionPlanPickerActivity.class, intent).setup().get();
		// Waiting for the "Pro" label rather than a non-empty adapter makes sure the plans are
		// bound into visible rows.
		support.await(() -> laidOut() && withText(picker.rvSubscriptionPlans, "Pro") != null);
		return picker;
	}

	@Test
	public void pickerListsTheCloudsPlansAndSkipGoesHome() throws Exception {
		logIn(support);
		SubscriptionPlanPickerActivity picker = openPicker();
		// The Basic row is found through its label, and its price and quota are then looked up
		// inside that row only.
		View basic = picker.rvSubscriptionPlans.findContainingItemView(withText(picker.rvSubscriptionPlans, "Basic"));
		assertTrue(withText(basic, "$1.00/day") != null);
		assertTrue(withText(basic, "100 textualized notes/month") != null);
		assertTrue(withText(picker.rvSubscriptionPlans, "Free") != null);

		click(picker, R.id.btn_skip);
		// Skip finishes the picker, starts the home screen and records that plan picking is done.
		support.await(picker::isFinishing);
		assertEquals(MyletsActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
		assertTrue(LocalStorage.isDonePickSubscriptionPlan());
	}

	@Test
	public void aPickerLeftBeforeTheCloudAnswersFetchesThePlansAgainOnReturn() throws Exception {
		logIn(support);
		// Paused straight after setup, so the plans request is answered while the screen is not
		// resumed.
		ActivityController<SubscriptionPlanPickerActivity> screen = Robolectric.buildActivity(SubscriptionPlanPickerActivity.class).setup().pause();
		// Plans in the database mean the answer arrived and was stored.
		support.await(() -> !DBManager.get().getSubscriptionPlans().isEmpty());
		// the answer reaches the paused screen's detached receiver
		Thread.sleep(300);
		// Runs the posted work now, so it is over before resume; a list that becomes visible
		// afterwards has to come from the screen fetching again on return.
		shadowOf(Looper.getMainLooper()).idle();
		SubscriptionPlanPickerActivity picker = screen.resume().get();
		support.await(() -> picker.rvSubscriptionPlans.getVisibility() == View.VISIBLE);
	}

	@Test
	public void subscribingToAPlanLeavesItUnpaid() throws Exception {
		logIn(support);
		// This seeded card is the one the confirmation screen names as the payment method.
		support.cloud.addCard("demo@example.com", "Visa", "4242", 12, 2030);
		SubscriptionPlanPickerActivity picker = openPicker();
		click(picker.rvSubscriptionPlans.findContainingItemView(withText(picker.rvSubscriptionPlans, "Basic")));
		SubscriptionConfirmationActivity confirmation = next(picker, SubscriptionConfirmationActivity.class);
		assertEquals("Please confirm subscription to the plan Basic. Your monthly bill will be $29.99.",
				confirmation.tvTitle.getText().toString());
		// Waits for Subscribe to become enabled before the card line is read.
		support.await(confirmation.btnSubscribe::isEnabled);
		assertEquals("Your payment method: Visa ending in 4242", confirmation.tvCardInfo.getText().toString());

		click(confirmation.btnSubscribe);
		support.await(confirmation::isFinishing);
		assertEquals(MyletsActivity.class.getName(), shadowOf(confirmation).getNextStartedActivity().getComponent().getClassName());
		// Read from LocalStorage, so these are the values saved after subscribing: plan basic,
		// status unpaid, no allowed transactions.
		Subscription subscription = LocalStorage.getAccount().getSubscription();
		assertEquals("basic", subscription.getPlanId());
		assertEquals("unpaid", subscription.getStatus());
		assertEquals(0, LocalStorage.getAccount().getAllowedTrxCount());
	}
}
