package com.cybedex.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.LocalStorage;

import org.robolectric.Robolectric;

import java.time.Duration;

/** What the screen tests share: clicks, the screen an activity started, a logged-in user. */
final class Screens {
	private Screens() {
	}

	/** ButterKnife's click listeners ignore clicks until the main looper has run after the last one. */
	static void click(View view) {
		view.performClick();
		// Idling also runs any work the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screen draw a frame (lists lay out their rows on the next one); always true. */
	static boolean laidOut() {
		// Moves the main looper on 50 ms. It returns true so it can lead an await condition joined
		// with &&.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return true;
	}

	static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	/** Starts the activity the given one started last, which must be of the given class. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The same intent is used, so the extras reach the new activity.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static <T extends Activity> T launch(Class<T> expected) {
		// The launcher intent must resolve to the expected class.
		Intent launch = MyleApplication.instance.getPackageManager().getLaunchIntentForPackage("com.cybedex");
		assertEquals(expected.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(expected, launch).setup().get();
	}

	/** Logs the seeded user in and syncs the account, as the sign-in flow does before these screens. */
	static void logIn(CloudTestSupport support) throws Exception {
		LocalStorage.setBuildVersion(69);
		APIServiceHelper.INSTANCE.login("demo@example.com", "demo1234", false, null);
		// Login answers asynchronously; a ticket key marks it done.
		support.await(() -> LocalStorage.getAuthTicket().getKey() != null);
		APIServiceHelper.INSTANCE.syncAccount(null);
		// The screens read the subscription, so the account sync is awaited too.
		support.await(() -> LocalStorage.getAccount().getSubscription() != null);
	}

	/** The first view under root showing the text, or null. */
	static View withText(View root, String text) {
		// contentEquals also matches styled CharSequence text. The search is depth-first, and
		// earlier children win.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
