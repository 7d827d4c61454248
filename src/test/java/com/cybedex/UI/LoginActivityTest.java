package com.cybedex.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybedex.MyleApplication;
import com.cybedex.R;
import com.cybedex.storage.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private static Activity launch() {
		Intent launch = MyleApplication.instance.getPackageManager().getLaunchIntentForPackage("com.cybedex");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
	}

	/** ButterKnife's click listeners ignore clicks until the main looper has run after the last one. */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherOpensTheLoginForm() {
		LocalStorage.setBuildVersion(69);
		Activity activity = launch();
		assertTrue(!activity.isFinishing());
		for (int id : new int[] {R.id.et_email, R.id.et_password, R.id.btn_login, R.id.btn_sign_up, R.id.btn_forgot_password}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}

	@Test
	public void emptyEmailOrPasswordIsReported() {
		LocalStorage.setBuildVersion(69);
		Activity activity = launch();
		click(activity, R.id.btn_login);
		assertEquals("Email is required", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.et_email)).setText("someone@example.com");
		click(activity, R.id.btn_login);
		assertEquals("Password is required", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(MyleApplication.instance).getNextStartedService());
	}

	@Test
	public void releaseNotesShowOnceAfterAnUpdate() {
		LocalStorage.setBuildVersion(68);
		Activity activity = launch();
		assertTrue(activity.isFinishing());
		Intent notes = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReleaseNotesActivity.class.getName(), notes.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(ReleaseNotesActivity.class, notes).setup().get();
		ScrollView notesView = (ScrollView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) notesView.getChildAt(0)).getText().toString().startsWith("What's new"));

		activity = launch();
		assertTrue(!activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordOpensItsLink() {
		LocalStorage.setBuildVersion(69);
		Activity activity = launch();
		click(activity, R.id.btn_forgot_password);
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getData().toString().endsWith("/account/forget-password"));
	}
}
