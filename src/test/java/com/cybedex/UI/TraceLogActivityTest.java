/*
 * Opens the trace log screen from Options and checks that it shows today's log file, picks up
 * lines written while open, and shares the logs and the database as one zip. Seven calls to
 * incrementNumberSecretTaps come first, after which Options shows the trace log button. Lines are
 * written through LogUtils, and each wait idles until the text reaches the file or the view.
 * Sharing is checked through the intent the screen starts, which carries an ACTION_SEND intent,
 * and by listing the entries of the zip it wrote.
 */
package com.cybedex.UI;

import static com.cybedex.UI.CloudRecords.idleUntil;
import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cybedex.MyleApplication;
import com.cybedex.MyleConfig;
import com.cybedex.R;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.DateUtils;
import com.cybedex.utils.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class TraceLogActivityTest {
	@Test
	public void showsTodaysLogThenNewLinesAndSharesLogsAndDatabaseAsZip() throws Exception {
		for (int i = 0; i < 7; i++) {
			LocalStorage.incrementNumberSecretTaps();
		}
		// by now the app has opened its database and logged
		DBManager.get().getLanguages();
		LogUtils.mLogD("TraceTest", "written before the screen opened");
		// Today's file sits in the logs directory and is named from DateUtils.getLogDate() plus
		// ".log".
		File today = new File(MyleConfig.getLogsDir(MyleApplication.instance), DateUtils.getLogDate() + ".log");
		// Polled until the file exists and holds the line, so the screen opens on a file that is
		// already written.
		idleUntil(() -> today.exists() && new String(Files.readAllBytes(today.toPath())).contains("written before the screen opened"));

		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertEquals(View.VISIBLE, options.findViewById(R.id.btn_trace_log).getVisibility());
		click(options, R.id.btn_trace_log);
		TraceLogActivity activity = next(options, TraceLogActivity.class);
		TextView log = activity.findViewById(R.id.tv_log);
		idleUntil(() -> log.getText().toString().contains("written before the screen opened"));
		LogUtils.mLogD("TraceTest", "logged while it is open");
		idleUntil(() -> log.getText().toString().contains("logged while it is open"));

		click(activity, R.id.btn_share);
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The started intent wraps the share intent in EXTRA_INTENT, and that inner intent carries
		// the zip's content URI.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.cybedex.fileprovider/files/logs.zip", zip.toString());
		Set<String> names = new HashSet<>();
		// The zip is read from the app's files directory, where the file behind that URI is
		// written.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(MyleApplication.instance.getFilesDir(), "logs.zip")))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				names.add(entry.getName());
			}
		}
		assertTrue(names.toString(), names.contains("logs/" + DateUtils.getLogDate() + ".log"));
		// The database entry name starts with a slash, unlike the log entries under "logs/".
		assertTrue(names.toString(), names.contains("/myle.db"));
	}
}
