/*
 * Checks that the About screen shows the stored email and the app version, that tapping the
 * version seven times makes the trace log button appear on the Options screen, and that the terms
 * text opens a browser link.
 */
package com.cybedex.UI;

import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cybedex.R;
import com.cybedex.storage.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Test
	public void showsEmailAndVersionAndSevenTapsUnlockTheTraceLog() {
		LocalStorage.saveUserEmail("ann@mail.example");
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertEquals(View.GONE, options.findViewById(R.id.btn_trace_log).getVisibility());
		click(options, R.id.btn_about);
		AboutActivity about = next(options, AboutActivity.class);
		assertEquals("ann@mail.example", ((TextView) about.findViewById(R.id.tv_username)).getText().toString());
		TextView version = about.findViewById(R.id.tv_version_app);
		assertEquals("Version 1.7.1", version.getText().toString());

		// The button is checked on a fresh Options screen before each tap, so it must still be
		// hidden after six taps and appear only after the seventh; fresh screens show the state
		// lasts beyond one activity.
		for (int i = 0; i < 7; i++) {
			assertEquals(View.GONE, Robolectric.buildActivity(OptionsActivity.class).setup().get().findViewById(R.id.btn_trace_log).getVisibility());
			click(version);
		}
		assertEquals(View.VISIBLE, Robolectric.buildActivity(OptionsActivity.class).setup().get().findViewById(R.id.btn_trace_log).getVisibility());

		TextView terms = about.findViewById(R.id.tv_terms_service);
		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://cloud.vendor.example/account/terms-of-service"), link.getData());
	}
}
