/*
 * Drives the payment-method list and the add-card form under Robolectric, with each test logging
 * in first and seeding cards through support.cloud. A list row is found by its visible label, and
 * a row counts as the default when its iv_add view is visible. Waits put laidOut() inside the
 * condition, so each check also advances the main looper and lets the RecyclerView lay out rows.
 * The add-card test walks the form from empty fields, through a rejected card number, to a request
 * that fails on the network, and checks the toast at each step.
 */
package com.cybedex.UI;

import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.laidOut;
import static com.cybedex.UI.Screens.logIn;
import static com.cybedex.UI.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;
import com.cybedex.storage.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	/**
	 * Assigned by openList or directly by a test; isDefault reads its RecyclerView, so it must be
	 * set before isDefault is called.
	 */
	private ListPaymentMethodsActivity mList;

	private boolean isDefault(String card) {
		// withText finds the first view showing the card label, and findContainingItemView climbs
		// from it to the row; if no row shows the label, this call fails instead of returning
		// false.
		View row = mList.rvPaymentMethods.findContainingItemView(withText(mList.rvPaymentMethods, card));
		return row.findViewById(R.id.iv_add).getVisibility() == View.VISIBLE;
	}

	private void openList() throws Exception {
		mList = Robolectric.buildActivity(ListPaymentMethodsActivity.class).setup().get();
		// The wait is on the MasterCard label, not on any row, so both seeded cards have arrived;
		// a test that seeds no MasterCard cannot use this helper and builds the activity itself.
		support.await(() -> laidOut() && withText(mList.rvPaymentMethods, "MasterCard ending in 4444") != null);
	}

	@Test
	public void listsTheCardsAndMakesOneTheDefault() throws Exception {
		logIn(support);
		support.cloud.addCard("demo@example.com", "Visa", "4242", 12, 2030);
		support.cloud.addCard("demo@example.com", "MasterCard", "4444", 1, 2031);
		openList();
		// With no choice made yet, the Visa row carries the default marker and the MasterCard row
		// does not.
		assertTrue(isDefault("Visa ending in 4242"));
		assertTrue(!isDefault("MasterCard ending in 4444"));

		click(mList.rvPaymentMethods.findContainingItemView(withText(mList.rvPaymentMethods, "MasterCard ending in 4444")));
		// Tapping a row changes the default, and the wait keeps laying out until the MasterCard
		// row shows the marker.
		support.await(() -> laidOut() && isDefault("MasterCard ending in 4444"));
		assertTrue(!isDefault("Visa ending in 4242"));
		// The cloud keeps the choice.
		openList();
		// Checked on a newly built activity, so rows held by the previous screen play no part in
		// this result.
		assertTrue(isDefault("MasterCard ending in 4444"));
	}

	@Test
	public void aUserWithNoCardsSeesAnEmptyList() throws Exception {
		logIn(support);
		mList = Robolectric.buildActivity(ListPaymentMethodsActivity.class).setup().get();
		// With no cards seeded, openList's label wait could never pass, so this waits for the list
		// to show and then expects zero rows.
		support.await(() -> mList.rvPaymentMethods.getVisibility() == View.VISIBLE);
		assertEquals(0, mList.rvPaymentMethods.getAdapter().getItemCount());
	}

	@Test
	public void aListLeftBeforeTheCloudAnswersIsFetchedAgainOnReturn() throws Exception {
		logIn(support);
		support.cloud.addCard("demo@example.com", "Visa", "4242", 12, 2030);
		// setup() followed by pause() leaves the screen paused while its request for the cards is
		// still out.
		ActivityController<ListPaymentMethodsActivity> screen = Robolectric.buildActivity(ListPaymentMethodsActivity.class).setup().pause();
		// Stored Stripe sources mean the answer has been saved locally, although the paused screen
		// has not shown it.
		support.await(() -> !DBManager.get().getStripeSources().isEmpty());
		// the answer reaches the paused screen's detached receiver
		Thread.sleep(300);
		// Runs the main-looper work posted by the answer now, so it is spent before resume; the
		// list becoming visible afterwards then depends on the screen fetching again.
		shadowOf(Looper.getMainLooper()).idle();
		mList = screen.resume().get();
		support.await(() -> mList.rvPaymentMethods.getVisibility() == View.VISIBLE);
	}

	@Test
	public void theAddCardFormChecksTheCardAndHandsAValidOneToStripe() throws Exception {
		logIn(support);
		AddPaymentMethodActivity form = Robolectric.buildActivity(AddPaymentMethodActivity.class).setup().get();
		// With every field empty, Done only raises the fill-in toast.
		click(form, R.id.btn_done);
		assertEquals("Please fill in all the card fields.", ShadowToast.getTextOfLatestToast());

		form.etCardName.setText("Ann Example");
		form.etCardAddress.setText("1 Main Street");
		form.etCardApt.setText("2");
		form.etCardCity.setText("Springfield");
		form.etCardState.setText("IL");
		form.etCardCountry.setText("US");
		form.etCardPostalCode.setText("62701");
		form.etDateCard.setText("12/30");
		form.etCvcCard.setText("123");
		// Every field is now filled, but this number differs from the accepted one only in its
		// last digit, and the form answers with the same toast.
		form.etCardNumber.setText("4242424242424241");
		// reset clears the earlier toast, so the next assertion can only see a toast raised by
		// this click.
		ShadowToast.reset();
		click(form, R.id.btn_done);
		assertEquals("Please fill in all the card fields.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, form.etCardNumber.getVisibility());

		form.etCardNumber.setText("4242424242424242");
		// The last-four label follows the number as it is typed, before Done is pressed.
		assertEquals("4242", form.tvCardLast4.getText().toString());
		// Only 127.0.0.1 may be reached: a proxy there that refuses keeps Stripe's host out of reach, and
		// the SDK's own error ("IOException during API request to Stripe ...") is what the form shows.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "1");
		try {
			ShadowToast.reset();
			click(form, R.id.btn_done);
			support.await(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			// Cleared in finally because system properties are JVM-wide; left set, they would send
			// later HTTPS requests in the same JVM to the refusing port.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		// The toast text is also the failure message, so a failing run shows what the form said;
		// the form stays open after the failed request.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Stripe"));
		assertTrue(!form.isFinishing());
	}
}
