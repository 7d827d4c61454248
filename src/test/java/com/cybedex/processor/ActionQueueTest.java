/*
 * Runs the ActionProcessor queue of pending actions against the cloud server and the speech
 * recognition server supplied by the two rules, then checks records, associations and key phrases
 * in the database. Tests queue work through ActionProcessor and poll the database with await. A
 * record counts as finished once it has a cloud id (welreZaRecordId above zero) and the
 * pending_actions table is empty. The cases cover unpaid and paid accounts, a codec or language
 * the recogniser refuses, retry delays, loss of network and actions the cloud refuses.
 */
package com.cybedex.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.R;
import com.cybedex.model.AuthTicket;
import com.cybedex.model.PendingAction;
import com.cybedex.model.Record;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import recognizer.RecognizerServer;

/** ActionProcessor queues, ActionService runs against the cloud and recogniser stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ActionQueueTest {
	/**
	 * cloud.cloud is the server object the tests use to mark an account paid, revoke tickets or
	 * stop the server.
	 */
	@Rule public CloudTestSupport cloud = new CloudTestSupport();
	/**
	 * speech.recognizer can be stopped so that recognition requests fail.
	 */
	@Rule public SpeechTestSupport speech = new SpeechTestSupport();

	private final DBManager mDB = DBManager.get();

	/**
	 * Takes element 0 of the full list as the new record. That relies on the database starting
	 * empty in each test and on this record coming first.
	 */
	private Record newRecord(String file, int languageId) throws Exception {
		new ActionProcessor().processNewRecord(file, System.currentTimeMillis(), languageId, null, null, null);
		return mDB.getFullRecordsList().get(0);
	}

	private Record awaitUploaded(final Record record) throws Exception {
		// Both conditions are needed. The record can get its cloud id while follow-up actions,
		// such as an association, are still queued.
		cloud.await(() -> mDB.getRecordById(record.getRecordId()).welreZaRecordId() > 0 && pending() == 0);
		return mDB.getRecordById(record.getRecordId());
	}

	private long pending() {
		return count("SELECT COUNT(*) FROM pending_actions");
	}

	private long count(String sql, String... args) {
		// Runs a single-value query. The args bind to the ? placeholders in order.
		Cursor cursor = mDB.getReadableDatabase().rawQuery(sql, args);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	private static String text(int id) {
		return MyleApplication.instance.getString(id);
	}

	@Test
	public void usedUpTransactionsGiveTheUnpaidTextAndSendNoAudio() throws Exception {
		SpeechTestSupport.login(cloud);
		// audio sent to a recogniser that is gone would fail and wait for a retry
		speech.recognizer.stop();
		Record record = awaitUploaded(newRecord(SpeechTestSupport.recordFile("hello world", 8000), 3));
		// The demo account is not marked paid here. The record still gets provider 1, but its text
		// is the unpaid string.
		assertEquals(text(R.string.unpaid), record.getText());
		assertEquals(1, record.getProviderId());
	}

	@Test
	public void aCodecNoProviderTakesIsUnrecognized() throws Exception {
		SpeechTestSupport.login(cloud);
		// Marking the account paid lets the queue actually send audio for recognition.
		cloud.cloud.setPaid("demo@example.com", "basic");
		// espeak-ng speaks at 22050 Hz, a rate no codec has
		Record record = awaitUploaded(newRecord(SpeechTestSupport.recordFile("hello world", 22050), 3));
		// Provider 0 means no provider matched the file's codec, so the record is marked
		// unrecognized without a recognition attempt.
		assertEquals(0, record.getProviderId());
		assertEquals(text(R.string.unrecognized), record.getText());
	}

	@Test
	public void aLanguageTheRecogniserRefusesIsUnrecognizedAtOnce() throws Exception {
		SpeechTestSupport.login(cloud);
		cloud.cloud.setPaid("demo@example.com", "basic");
		// French: the stand-in's pocketsphinx knows English only and answers 400
		Record record = awaitUploaded(newRecord(SpeechTestSupport.recordFile("bonjour", 8000), 2));
		assertEquals(text(R.string.unrecognized), record.getText());
	}

	@Test
	public void aFailedRecognitionIsRetriedAfterItsDelayAndOutOfRetriesIsUnrecognized() throws Exception {
		SpeechTestSupport.login(cloud);
		cloud.cloud.setPaid("demo@example.com", "basic");
		speech.recognizer.stop();
		long start = System.currentTimeMillis();
		final Record record = newRecord(SpeechTestSupport.recordFile("hello world", 8000), 3);
		// Waits until the failed recognition has been put back idle (busy = 0) with a delay set.
		cloud.await(() -> count("SELECT COUNT(*) FROM pending_actions WHERE busy = 0 AND delay > 0") == 1);
		Cursor cursor = mDB.getReadableDatabase().rawQuery("SELECT actionid FROM pending_actions", null);
		cursor.moveToFirst();
		final PendingAction action = mDB.getActionById(cursor.getLong(0));
		cursor.close();
		// The delay is an absolute wall-clock time at least 10000 ms after the test began, and the
		// action has 2 retries left.
		assertTrue(action.getDelay() >= start + 10000);
		assertEquals(2, action.getRetryCount());
		// made the last retry: nothing happens before the delay is over, then it fails again
		action.setRetryCount(0);
		mDB.updateAction(action);
		// Polls until 500 ms before the delay ends. The single action still being queued at that
		// point shows nothing ran early. After the delay it fails again, and with no retries left
		// the record becomes unrecognized.
		cloud.await(() -> System.currentTimeMillis() > action.getDelay() - 500);
		assertEquals(1, pending());
		Record uploaded = awaitUploaded(record);
		assertEquals(text(R.string.unrecognized), uploaded.getText());
	}

	@Test
	public void theRecognisedTextIsUploadedAndBroadcastToHoldersOfThePluginPermission() throws Exception {
		SpeechTestSupport.login(cloud);
		cloud.cloud.setPaid("demo@example.com", "basic");
		final List<String> heard = new ArrayList<>();
		// Grants the permission so the registered receiver can get the broadcast, which the test
		// expects only holders of that permission to receive.
		shadowOf(MyleApplication.instance).grantPermissions("com.cybedex.permission.plugin");
		MyleApplication.instance.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Gathers every string in the broadcast's "recognized_text" list.
				heard.addAll(intent.getStringArrayListExtra("recognized_text"));
			}
		}, new IntentFilter("com.cybedex.action.plugin.recognized_text"), Context.RECEIVER_EXPORTED);
		// provider 2, the IBM-style recogniser
		String file = SpeechTestSupport.recordFile("hello world", 16000);
		// Builds the record by hand with provider 2, codec 2 and 16000 Hz audio, instead of
		// letting processNewRecord pick them. It then queues the recognition for language 3 and
		// starts the queue directly.
		Record record = new Record();
		record.setFilename(file);
		record.setTime(System.currentTimeMillis());
		record.setLanguage(3);
		record.setProviderId(2);
		record.setAudioCodecId(2);
		mDB.saveRecord(record);
		mDB.savePendingRecognitionAction(record.getRecordId(), 3);
		ActionProcessor.processPendingActions();
		Record uploaded = awaitUploaded(record);
		// The recognition server's own transcription of the same file is the expected text, both
		// in the database and in the broadcast.
		String words = RecognizerServer.words(new File(file));
		assertTrue(!words.isEmpty());
		assertEquals(words, uploaded.getText());
		assertEquals(words, heard.get(0));
	}

	@Test
	public void updateDeleteAssociationAndKeyPhraseActionsReachTheCloud() throws Exception {
		SpeechTestSupport.login(cloud);
		Record record = awaitUploaded(newRecord(SpeechTestSupport.recordFile("hello world", 8000), 3));
		final String id = String.valueOf(record.getRecordId());
		ActionProcessor processor = new ActionProcessor();

		// the cloud sends a record holding a mylet's key phrase ("note") to that mylet
		processor.updateRecord(record.getRecordId(), "a note to keep");
		// Waits for the queue to drain and for one association of this record with a nonzero
		// lastupdatetime.
		cloud.await(() -> pending() == 0 && count("SELECT COUNT(*) FROM association WHERE recordid = ? AND lastupdatetime > 0", id) == 1);
		assertEquals("a note to keep", mDB.getRecordById(record.getRecordId()).getText());

		// Removing the association must delete the row. Adding it back must bring the row back
		// with a nonzero lastupdatetime.
		processor.removeAssociationAction(record.getRecordId(), "com.example.notes");
		cloud.await(() -> pending() == 0 && count("SELECT COUNT(*) FROM association WHERE recordid = ?", id) == 0);
		processor.addAssociationAction(record.getRecordId(), "com.example.notes");
		cloud.await(() -> pending() == 0 && count("SELECT COUNT(*) FROM association WHERE recordid = ? AND lastupdatetime > 0", id) == 1);

		// Adding the key phrase for language 3 must end with a row that has a nonzero
		// lastupdatetime, and removing it must leave no row.
		processor.addKeyPhrase("shopping", "com.example.notes", 3);
		cloud.await(() -> pending() == 0 && count("SELECT COUNT(*) FROM key_phrase WHERE keyphrase = 'shopping' AND lastupdatetime > 0") == 1);
		processor.removeKeyPhrase("shopping", "com.example.notes", 3);
		cloud.await(() -> pending() == 0 && count("SELECT COUNT(*) FROM key_phrase WHERE keyphrase = 'shopping'") == 0);

		// Deleting with true must remove the database row and also the audio file on disk.
		processor.deleteRecord(record.getRecordId(), true);
		cloud.await(() -> pending() == 0 && mDB.getRecordById(record.getRecordId()) == null);
		assertTrue(!new File(record.getFilename()).exists());
	}

	@Test
	public void anAssociationMadeBeforeItsRecordIsUploadedIsSentAfterIt() throws Exception {
		SpeechTestSupport.login(cloud);
		Record record = newRecord(SpeechTestSupport.recordFile("hello world", 8000), 3);
		// The association is queued before the record has a cloud id. After the upload it must
		// still reach the cloud and come back with a nonzero lastupdatetime.
		new ActionProcessor().addAssociationAction(record.getRecordId(), "com.example.notes");
		awaitUploaded(record);
		assertEquals(1, count("SELECT COUNT(*) FROM association WHERE recordid = ? AND lastupdatetime > 0", String.valueOf(record.getRecordId())));
	}

	@Test
	public void anActionRefusedByTheCloudOrWhoseTicketCannotBeRenewedFailsInsteadOfStayingBusy() throws Exception {
		SpeechTestSupport.login(cloud);
		ActionProcessor processor = new ActionProcessor();
		// With the tickets revoked the cloud refuses the action. The queue must still empty, not
		// keep the action busy.
		cloud.cloud.revokeTickets("demo@example.com");
		processor.addKeyPhrase("shopping", "com.example.notes", 3);
		cloud.await(() -> pending() == 0);

		AuthTicket ticket = LocalStorage.getAuthTicket();
		// A copy of the ticket with expiry 0 forces a renewal, and stopping the server makes that
		// renewal fail. The queue must still empty.
		LocalStorage.setAuthTicket(new AuthTicket(ticket.getId(), ticket.getApp(), 0, ticket.getKey(), ticket.getAlgorithm()));
		cloud.cloud.stop();
		processor.addKeyPhrase("groceries", "com.example.notes", 3);
		cloud.await(() -> pending() == 0);
	}

	@Test
	public void withNoNetworkTheQueueBacksOffWithAlarms() throws Exception {
		SpeechTestSupport.login(cloud);
		ConnectivityManager connectivity = (ConnectivityManager) MyleApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network and both the mobile and wifi entries makes the queue see no
		// connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) MyleApplication.instance.getSystemService(Context.ALARM_SERVICE));
		newRecord(SpeechTestSupport.recordFile("hello world", 8000), 3);
		// Each expected back-off is a window of 5000 ms. For example, with now at 1000 the first
		// alarm must trigger in [6000, 11000) and the second in [now + 10000, now + 15000).
		long[] delays = {5000, 10000};
		for (int i = 0; i < delays.length; i++) {
			long now = SystemClock.elapsedRealtime();
			cloud.await(() -> alarms.peekNextScheduledAlarm() != null);
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
			assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
			assertTrue(alarm.getTriggerAtMs() >= now + delays[i] && alarm.getTriggerAtMs() < now + delays[i] + 5000);
			if (i == 0) {
				// the alarm runs the queue again, which is still offline
				alarm.operation.send();
			}
		}
		// After the two offline attempts the stored no-internet retry count is 3, and the record's
		// action is still queued.
		assertEquals(3, LocalStorage.getActionProcessorNoInternetCurrentRetryCount());
		assertEquals(1, pending());
	}
}
