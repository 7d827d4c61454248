package com.cybedex.UI;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.audio.WaveHeader;
import com.cybedex.model.PendingAction;
import com.cybedex.model.PendingTranscript;
import com.cybedex.model.Record;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.net.MyleRestAdapter;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Puts a user's data on the cloud stand-in the way the app's queue does: a record goes up with
 * its recognised text through MyleRestAdapter.sendRecord; the local copy is then dropped, so the
 * screens get it from the cloud.
 */
final class CloudRecords {
	private static int sFinished;

	static void login(CloudTestSupport support) throws Exception {
		APIResultReceiver receiver = new APIResultReceiver(new Handler(Looper.getMainLooper()));
		receiver.setReceiver(new APIResultReceiver.Receiver() {
			@Override public void onFinish(int requestId) { sFinished++; }
			@Override public void onError(int requestId, int errorCode, String errorMsg) { }
		});
		sFinished = 0;
		APIServiceHelper.INSTANCE.login("demo@example.com", "demo1234", false, receiver);
		support.await(() -> sFinished == 1);
		// the home screen syncs the account before the other screens can be reached
		APIServiceHelper.INSTANCE.syncAccount(receiver);
		support.await(() -> sFinished == 2);
	}

	static void upload(String text, long time, double latitude, double longitude) throws Exception {
		File wav = new File(MyleApplication.instance.getFilesDir(), time + ".wav");
		FileOutputStream out = new FileOutputStream(wav);
		new WaveHeader((short) 1, (short) 1, 16000, (short) 16, 320).write(out);
		out.write(new byte[320]);
		out.close();
		Record record = new Record();
		record.setFilename(wav.getPath());
		record.setTime(time);
		record.setLanguage(3);
		record.setProviderId(1);
		record.setLatitude(latitude);
		record.setLongitude(longitude);
		DBManager.get().saveRecord(record);
		PendingAction action = DBManager.get().savePendingRecognitionAction(record.getRecordId(), 1);
		PendingTranscript transcript = new PendingTranscript();
		transcript.setText(text);
		action.setPendingTranscript(Collections.singletonList(transcript));
		assertTrue(MyleRestAdapter.INSTANCE.sendRecord(LocalStorage.getAuthTicket(), action).execute().isSuccessful());
		DBManager.get().deleteAction(action);
		DBManager.get().deleteRecordById(record.getRecordId());
	}
}
