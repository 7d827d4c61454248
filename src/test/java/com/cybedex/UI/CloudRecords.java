package com.cybedex.UI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.cybedex.MyleApplication;
import com.cybedex.audio.WaveHeader;
import com.cybedex.model.PendingAction;
import com.cybedex.model.PendingTranscript;
import com.cybedex.model.Record;
import com.cybedex.net.MyleRestAdapter;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Records on the cloud stand-in and the app's queue for the record screens: a record goes up the
 * way the queue sends one, with its recognised text through MyleRestAdapter.sendRecord, and its
 * local copy is dropped, so the screens get it from the cloud.
 */
final class CloudRecords {
	/** A time on the given day of March 2024, at the hour. */
	static long march(int day, int hour) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the minutes, seconds and milliseconds that getInstance carries, so the
		// same day and hour always give the same time, in the default time zone.
		calendar.clear();
		calendar.set(2024, Calendar.MARCH, day, hour, 0);
		return calendar.getTimeInMillis();
	}

	static void upload(String text, long time, double latitude, double longitude) throws Exception {
		// The file is named by the time, so two uploads at the same time write the same file.
		File wav = new File(MyleApplication.instance.getFilesDir(), time + ".wav");
		FileOutputStream out = new FileOutputStream(wav);
		new WaveHeader((short) 1, (short) 1, 16000, (short) 16, 320).write(out);
		// The 320 zero bytes written here match the 320 passed to the header; change both
		// together.
		out.write(new byte[320]);
		out.close();
		Record record = new Record();
		record.setFilename(wav.getPath());
		record.setTime(time);
		record.setLanguage(3);
		record.setProviderId(1);
		record.setLatitude(latitude);
		record.setLongitude(longitude);
		// The record is saved first because the action below is keyed by its id, which is read
		// after the save.
		DBManager.get().saveRecord(record);
		PendingAction action = DBManager.get().savePendingRecognitionAction(record.getRecordId(), 1);
		PendingTranscript transcript = new PendingTranscript();
		transcript.setText(text);
		action.setPendingTranscript(Collections.singletonList(transcript));
		// The upload fails the test at once if the cloud does not accept it.
		assertTrue(MyleRestAdapter.INSTANCE.sendRecord(LocalStorage.getAuthTicket(), action).execute().isSuccessful());
		// Removing the action and the local record leaves the queue empty, so queued() shows only
		// what a test adds.
		DBManager.get().deleteAction(action);
		DBManager.get().deleteRecordById(record.getRecordId());
	}

	/** The actions waiting in the app's queue, oldest first. */
	static List<String> queued() {
		List<String> actions = new ArrayList<>();
		// Ordering by actionid gives oldest first only while ids grow with each insert.
		Cursor cursor = DBManager.get().getReadableDatabase().rawQuery("SELECT action FROM pending_actions ORDER BY actionid", null);
		while (cursor.moveToNext()) {
			actions.add(cursor.getString(0));
		}
		cursor.close();
		return actions;
	}

	/** Runs the main looper, and not the services the app starts, until done holds. */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		// 500 rounds of 20 ms put the wait at about ten seconds plus idling time; the final check
		// then fails with "timed out".
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}
}
