/*
 * Walks the login screen through its launch routes and its form. Each test sets the stored build
 * version first, because a lower stored version sends the launcher to release notes instead of the
 * form. The tests cover the visible form, a refused login and then a good one, where a remembered
 * login leads, the empty-field toasts, release notes shown once, the forgot-password link, and
 * signing up.
 */
package com.cybedex.UI;

import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.launch;
import static com.cybedex.UI.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.R;
import com.cybedex.storage.LocalStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Test
	public void launcherOpensTheLoginForm() {
		// With 69 the form opens; with 68, as in releaseNotesShowOnceAfterAnUpdate, the launcher
		// finishes and opens release notes instead.
		LocalStorage.setBuildVersion(69);
		Activity activity = launch(LoginActivity.class);
		assertTrue(!activity.isFinishing());
		for (int id : new int[] {R.id.et_email, R.id.et_password, R.id.btn_login, R.id.btn_sign_up, R.id.btn_forgot_password}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}

	@Test
	public void theFormLogsInAndTheLoginIsRemembered() throws Exception {
		LocalStorage.setBuildVersion(69);
		Activity activity = launch(LoginActivity.class);
		((EditText) activity.findViewById(R.id.et_email)).setText("demo@example.com");
		((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
		click(activity, R.id.btn_login);
		// The wrong password is refused by the cloud, so the toast arrives asynchronously and must
		// be awaited; the screen stays open.
		support.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());

		((EditText) activity.findViewById(R.id.et_password)).setText("demo1234");
		click(activity, R.id.btn_login);
		support.await(activity::isFinishing);
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
		// The extra marks the scan screen as reached through the sign-in flow.
		assertTrue(scan.getBooleanExtra(ScanActivity.PARAM_IS_SIGNIN_FLOW, false));

		// A remembered login skips the form: to the scan first, home once a tap and a plan were picked.
		activity = launch(LoginActivity.class);
		assertTrue(activity.isFinishing());
		assertEquals(ScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Setting both flags changes where the next launch goes: home instead of scan.
		LocalStorage.setDonePickDevice(true);
		LocalStorage.setDonePickSubscriptionPlan(true);
		activity = launch(LoginActivity.class);
		assertTrue(activity.isFinishing());
		assertEquals(MyletsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyEmailOrPasswordIsReported() {
		LocalStorage.setBuildVersion(69);
		Activity activity = launch(LoginActivity.class);
		click(activity, R.id.btn_login);
		// Email is checked before password, so the empty form reports only the email.
		assertEquals("Email is required", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.et_email)).setText("demo@example.com");
		click(activity, R.id.btn_login);
		assertEquals("Password is required", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt started a service, so validation stops before any login work
		// begins.
		assertNull(shadowOf(MyleApplication.instance).getNextStartedService());
	}

	@Test
	public void releaseNotesShowOnceAfterAnUpdate() {
		// A stored version of 68 counts as an update, so the launcher finishes at once and opens
		// the release notes.
		LocalStorage.setBuildVersion(68);
		Activity activity = launch(LoginActivity.class);
		assertTrue(activity.isFinishing());
		Activity notes = next(activity, ReleaseNotesActivity.class);
		// The notes are read by position: the first child of the content view is a ScrollView, and
		// its first child is the TextView.
		ScrollView notesView = (ScrollView) ((ViewGroup) notes.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) notesView.getChildAt(0)).getText().toString().startsWith("What's new"));

		// A second launch opens the form and starts nothing, so the notes show only once.
		activity = launch(LoginActivity.class);
		assertTrue(!activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordOpensItsLink() {
		LocalStorage.setBuildVersion(69);
		Activity activity = launch(LoginActivity.class);
		click(activity, R.id.btn_forgot_password);
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// Only the end of the path is checked, so the link's host is left open.
		assertTrue(link.getData().toString().endsWith("/account/forget-password"));
	}

	@Test
	public void signUpRegistersANewAccountThatLogsIn() throws Exception {
		LocalStorage.setBuildVersion(69);
		Activity login = launch(LoginActivity.class);
		click(login, R.id.btn_sign_up);
		assertTrue(login.isFinishing());
		Activity register = next(login, RegisterActivity.class);
		((EditText) register.findViewById(R.id.et_username)).setText("Ann");
		((EditText) register.findViewById(R.id.et_email)).setText("demo@example.com");
		((EditText) register.findViewById(R.id.et_password)).setText("secret1");
		click(register, R.id.btn_register);
		support.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("An account with this email already exists", ShadowToast.getTextOfLatestToast());

		((EditText) register.findViewById(R.id.et_email)).setText("ann@example.com");
		click(register, R.id.btn_register);
		support.await(register::isFinishing);
		// A good registration stores the new email and hands over to login, which finishes
		// straight to scan as a remembered login does.
		assertEquals("ann@example.com", LocalStorage.getUserEmail());
		login = next(register, LoginActivity.class);
		assertTrue(login.isFinishing());
		assertEquals(ScanActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
