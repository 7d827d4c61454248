package com.cybedex.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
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
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class TraceLogActivityTest {
	@Test
	public void showsTodaysLogThenNewLinesAndSharesLogsAndDatabaseAsZip() throws Exception {
		for (int i = 0; i < 7; i++) {
			LocalStorage.incrementNumberSecretTaps();
		}
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertEquals(View.VISIBLE, options.findViewById(R.id.btn_trace_log).getVisibility());
		options.findViewById(R.id.btn_trace_log).performClick();
		Intent open = shadowOf(options).getNextStartedActivity();

		LogUtils.mLogD("TraceTest", "written before the screen opened");
		final File today = new File(MyleConfig.getLogsDir(MyleApplication.instance), DateUtils.getLogDate() + ".log");
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return today.exists() && new String(Files.readAllBytes(today.toPath())).contains("written before the screen opened");
			}
		});
		final TextView log = Robolectric.buildActivity(TraceLogActivity.class, open).setup().get().findViewById(R.id.tv_log);
		final TraceLogActivity activity = (TraceLogActivity) log.getContext();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return log.getText().toString().contains("written before the screen opened");
			}
		});
		LogUtils.mLogD("TraceTest", "logged while it is open");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return log.getText().toString().contains("logged while it is open");
			}
		});

		// by now the app has opened its database
		DBManager.get().getLanguages();
		activity.findViewById(R.id.btn_share).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.cybedex.fileprovider/files/logs.zip", zip.toString());
		Set<String> names = new HashSet<>();
		ZipInputStream in = new ZipInputStream(new FileInputStream(new File(MyleApplication.instance.getFilesDir(), "logs.zip")));
		for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
			names.add(entry.getName());
		}
		in.close();
		assertTrue(names.toString(), names.contains("logs/" + DateUtils.getLogDate() + ".log"));
		assertTrue(names.toString(), names.contains("/myle.db"));
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}
}
