/*
 * Checks that the market list shows which mylets are installed, and that installing and
 * uninstalling through a confirmation dialog still hold after a refresh. Helpers find a row by its
 * title once the list is laid out, read the installed state from the uninstall button's
 * visibility, and press a row's button and accept its dialog.
 */
package com.cybedex.UI;

import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.laidOut;
import static com.cybedex.UI.Screens.logIn;
import static com.cybedex.UI.Screens.withText;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	/**
	 * Set by the test before any helper runs; row and refresh both read it.
	 */
	private MarketActivity mMarket;

	private View row(String title) throws Exception {
		// Waits for a finished layout and for a view with the title, because rows exist only after
		// layout.
		support.await(() -> laidOut() && withText(mMarket.rvMarketMylets, title) != null);
		return mMarket.rvMarketMylets.findContainingItemView(withText(mMarket.rvMarketMylets, title));
	}

	private static boolean installed(View row) {
		// A visible uninstall button is taken as the sign of an installed mylet.
		return row.findViewById(R.id.btn_uninstall_mylet).getVisibility() == View.VISIBLE;
	}

	/** Presses a row's button and says yes to its question. */
	private void confirm(String title, int button) throws Exception {
		click(row(title).findViewById(button));
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Pulls to refresh: the list comes again from the cloud. */
	private void refresh() throws Exception {
		mMarket.srlMarketMylets.setRefreshing(true);
		// onRefresh is called directly rather than by a pull, so the spinner is set by hand first;
		// the wait ends when the screen clears it.
		mMarket.onRefresh();
		support.await(() -> !mMarket.srlMarketMylets.isRefreshing());
	}

	@Test
	public void listsInstallsAndUninstallsMylets() throws Exception {
		logIn(support);
		mMarket = Robolectric.buildActivity(MarketActivity.class).setup().get();
		assertEquals(true, installed(row("Notes")));
		assertEquals(false, installed(row("To-do")));
		// Reminders and Journal only need to be listed.
		row("Reminders");
		row("Journal");

		confirm("To-do", R.id.btn_install_mylet);
		support.await(() -> installed(row("To-do")));
		refresh();
		assertEquals(true, installed(row("To-do")));

		confirm("Notes", R.id.btn_uninstall_mylet);
		support.await(() -> !installed(row("Notes")));
		refresh();
		assertEquals(false, installed(row("Notes")));
	}
}
