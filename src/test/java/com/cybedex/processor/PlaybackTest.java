/*
 * Opens RecordDetailsActivity for an uploaded record, clicks play and checks which data source
 * AudioPlayer's private MediaPlayer has started. Once the local file is deleted, play must fetch
 * the audio from the cloud into "<cloud id>.wav" in the same folder. It then plays that file and
 * saves the new path on the record.
 */
package com.cybedex.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.R;
import com.cybedex.UI.RecordDetailsActivity;
import com.cybedex.audio.AudioPlayer;
import com.cybedex.model.Record;
import com.cybedex.storage.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The record screen's play button plays the record's file, downloading it from the cloud when it is not here. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	@Rule public CloudTestSupport cloud = new CloudTestSupport();
	@Rule public SpeechTestSupport speech = new SpeechTestSupport();

	private MediaPlayer player() throws Exception {
		// Reads the private mPlayer field of the AudioPlayer singleton through reflection. It may
		// be null before anything plays.
		Field field = AudioPlayer.class.getDeclaredField("mPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(AudioPlayer.get());
	}

	private boolean playing(String path) throws Exception {
		MediaPlayer player = player();
		// A file counts as playing only when the player is STARTED and its data source equals the
		// path.
		return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
				&& DataSource.toDataSource(path).equals(shadowOf(player).getDataSource());
	}

	private void play(Record record) {
		Intent intent = new Intent(MyleApplication.instance, RecordDetailsActivity.class).putExtra(RecordDetailsActivity.RECORD_ID, record.getRecordId());
		Robolectric.buildActivity(RecordDetailsActivity.class, intent).setup().get().findViewById(R.id.btn_play).performClick();
	}

	@Test
	public void playsTheFileOrDownloadsItFromTheCloudFirst() throws Exception {
		// Gives every data source a duration of 1500 ms and no preparation delay, so the shadow
		// player accepts any file.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		SpeechTestSupport.login(cloud);
		String file = SpeechTestSupport.recordFile("hello world", 8000);
		new ActionProcessor().processNewRecord(file, System.currentTimeMillis(), 3, null, null, null);
		final long id = DBManager.get().getFullRecordsList().get(0).getRecordId();
		// Playback is tried only after the upload, so the record has the cloud id that the
		// download needs.
		cloud.await(() -> DBManager.get().getRecordById(id).welreZaRecordId() > 0);

		Record record = DBManager.get().getRecordById(id);
		play(record);
		cloud.await(() -> playing(file));

		// Keeps the original bytes so the downloaded file can be compared against them.
		byte[] audio = Files.readAllBytes(new File(file).toPath());
		new File(file).delete();
		play(record);
		// The expected download path is the old file's folder plus the record's cloud id with a
		// .wav suffix.
		final File downloaded = new File(new File(file).getParentFile(), record.welreZaRecordId() + ".wav");
		cloud.await(() -> playing(downloaded.getPath()));
		assertArrayEquals(audio, Files.readAllBytes(downloaded.toPath()));
		assertEquals(downloaded.getPath(), DBManager.get().getRecordById(id).getFilename());
	}
}
