/*
 * Feeds spoken raw samples to the shadowed microphone and clicks the record button in
 * RecordsActivity. It then posts recorder events until every sample has been read, and clicks
 * again to stop. It waits for the new record to be uploaded with the recognition server's words as
 * its text, then for those words to appear in the record list.
 */
package com.cybedex.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.R;
import com.cybedex.UI.RecordsActivity;
import com.cybedex.model.Record;
import com.cybedex.storage.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import recognizer.RecognizerServer;

/** The record button records the microphone into a record that is recognised, uploaded and listed. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	@Rule public CloudTestSupport cloud = new CloudTestSupport();
	@Rule public SpeechTestSupport speech = new SpeechTestSupport();

	@Test
	public void theRecordButtonRecordsARecognisedUploadedListedRecord() throws Exception {
		SpeechTestSupport.login(cloud);
		cloud.cloud.setPaid("demo@example.com", "basic");
		// Raw 8000 Hz samples with no WAV header, because the microphone hands out bare samples.
		final byte[] spoken = Files.readAllBytes(SpeechTestSupport.speak("hello world", 8000, true).toPath());
		final int[] position = {0};
		final AudioRecord[] mic = {null};
		// the microphone: the spoken samples, then silence
		ShadowAudioRecord.setSourceProvider(audioRecord -> {
			mic[0] = audioRecord;
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
					// count is the number of bytes left, capped at size and never below zero. The
					// rest of the buffer is zero-filled and the full size is always returned. For
					// example, with 100 bytes left and a size of 320, it copies 100 bytes, adds
					// 220 zero bytes and returns 320. Later reads return only silence.
					int count = Math.max(0, Math.min(size, spoken.length - position[0]));
					System.arraycopy(spoken, position[0], data, offset, count);
					Arrays.fill(data, offset + count, offset + size, (byte) 0);
					position[0] += count;
					return size;
				}
			};
		});
		shadowOf(MyleApplication.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
		RecordsActivity activity = Robolectric.buildActivity(RecordsActivity.class).setup().get();

		activity.findViewById(R.id.iv_record).performClick();
		// what the platform does each period: tell the recorder new samples are there
		Method post = AudioRecord.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
		post.setAccessible(true);
		while (position[0] < spoken.length) {
			// Posts the event through a weak reference to the AudioRecord the app opened, then
			// idles the main looper so the recorder reads. The loop ends once every spoken byte
			// has been read.
			post.invoke(null, new WeakReference<>(mic[0]), 3, 0, 0, null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The second click stops the recording, which saves the record and queues it.
		activity.findViewById(R.id.iv_record).performClick();

		// The new record is taken as the first entry of the full list, which the cleared database
		// makes the only one.
		final Record record = DBManager.get().getFullRecordsList().get(0);
		cloud.await(() -> DBManager.get().getRecordById(record.getRecordId()).welreZaRecordId() > 0);
		String words = RecognizerServer.words(new File(record.getFilename()));
		assertFalse(words.isEmpty());
		assertEquals(words, DBManager.get().getRecordById(record.getRecordId()).getText());
		final RecyclerView list = activity.findViewById(R.id.lv_records);
		// The RecyclerView gets no layout pass by itself here, so each poll measures it at 480 by
		// 800 and lays it out to create rows. The poll repeats until a row shows the recognised
		// words.
		cloud.await(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView name = list.getChildAt(i).findViewById(R.id.tv_name_record);
				if (name != null && words.equals(name.getText().toString())) return true;
			}
			return false;
		});
	}
}
