/*
 * Checks the options screen's logout and developer login. Both tests start logged in with one
 * mylet stored. Logout, once confirmed, clears the ticket key, the stored mylets and the default
 * card, and starts login in a fresh task. The dev login hides sign-up and forgot-password, logs in
 * through the dev server setting, and leaves no mylets stored.
 */
package com.cybedex.UI;

import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.logIn;
import static com.cybedex.UI.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	/** Logged in, with the user's mylets stored as the home screen stores them. */
	private OptionsActivity loggedIn() throws Exception {
		logIn(support);
		// The fetch stores the user's mylet locally so that its clearing can be seen afterwards.
		APIServiceHelper.INSTANCE.getMylets(null);
		support.await(() -> DBManager.get().getMyletsList().size() == 1);
		return Robolectric.buildActivity(OptionsActivity.class).setup().get();
	}

	@Test
	public void logoutAfterItsConfirmationClearsTheLocalDataAndReturnsToLogin() throws Exception {
		OptionsActivity options = loggedIn();
		// A card is added and fetched so there is a stored default source for logout to clear.
		support.cloud.addCard("demo@example.com", "Visa", "4242", 12, 2030);
		APIServiceHelper.INSTANCE.getPaymentMethods(null);
		support.await(() -> LocalStorage.getDefaultSource().getCardId() != null);
		click(options, R.id.btn_logout);
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		support.await(() -> options.isFinishing());

		Intent login = shadowOf(options).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Both flags together start login in a new task with the old screens cleared, so back
		// cannot return to options.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertNull(LocalStorage.getAuthTicket().getKey());
		assertEquals(0, DBManager.get().getMyletsList().size());
		assertNull(LocalStorage.getDefaultSource().getCardId());
	}

	@Test
	public void devLoginHidesSignUpAndUsesTheDevServerAfterClearingLocalData() throws Exception {
		OptionsActivity options = loggedIn();
		click(options, R.id.btn_login_dev_account);
		LoginActivity login = next(options, LoginActivity.class);
		assertEquals(View.GONE, login.findViewById(R.id.btn_sign_up).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.btn_forgot_password).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.iv_back).getVisibility());

		// only the dev server's setting leads to the cloud now
		System.setProperty("cybedex.server.url", "http://127.0.0.1:9");
		((EditText) login.findViewById(R.id.et_email)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.et_password)).setText("demo1234");
		click(login, R.id.btn_login);
		support.await(() -> login.isFinishing());
		assertTrue(LocalStorage.isDevMode());
		// The mylet stored before the switch is gone, so local data was cleared for the dev
		// account.
		assertEquals(0, DBManager.get().getMyletsList().size());
		assertEquals(ScanActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
