/*
 * Follows the app's first screens through at most two hand-offs: if the launcher activity finishes
 * and starts another, that one is built. If that one is the release notes, its texts are printed
 * and Back is pressed, and any activity it then starts is built. The final screen's texts are
 * printed and its decor view is drawn to a PNG.
 */
package com.cybedex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the cloud stand-in on 127.0.0.1 and the manifest's launcher
 * activity inside Robolectric, prints the visible texts of the screen it shows and writes
 * target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Test
	public void start() throws Exception {
		Intent launch = MyleApplication.instance.getPackageManager().getLaunchIntentForPackage("com.cybedex");
		// setup() runs the activity through create, start, resume and becoming visible, so its
		// layout is measured before anything is read.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		// Only a launcher that finishes at once and has started another activity is treated as a
		// hand-off; otherwise the launcher itself is the screen reported.
		if (activity.isFinishing() && next != null) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// the release notes after an install or update: read, then Back, as a user does
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			printTexts(activity.getWindow().getDecorView());
			// Back is sent, and only an activity it starts replaces the notes; if none, the notes
			// screen is the one drawn.
			activity.onBackPressed();
			next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, which follows the @Config qualifiers:
		// 411×731 dp at xxhdpi, where one dp is three pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE is skipped with its whole subtree, so hidden or gone parts of
		// the screen print nothing.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field falls back to its hint, and a view with neither prints nothing.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) System.out.println("  " + shown);
		}
		if (view instanceof ViewGroup) {
			// Children are visited depth-first in index order, which gives the print order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
