package com.welreza.mylesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.R;
import com.cybedex.UI.MyletsActivity;
import com.cybedex.model.PendingAction;
import com.cybedex.model.Record;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import tap.TapStandIn;

/** What the tap sends: audio files become records, battery levels reach the home screen and notifications. */
@RunWith(RobolectricTestRunner.class)
public class MyleBleServiceTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	private TapStandIn mTap;

	@Before
	public void setUp() throws Exception {
		mTap = TapTestSupport.startTap(support);
		TapTestSupport.connect(support);
	}

	/** Waits without running the services the app starts, so the queued action stays queued. */
	private static void await(Callable<Boolean> done) throws Exception {
		// Gives the condition 20 seconds, checked every 20 ms, and idles only the main looper in
		// between so that posted callbacks run.
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checks the condition once more after the loop, so a timeout fails with "timed out"
		// instead of passing unnoticed.
		assertTrue("timed out", done.call());
	}

	@Test
	public void anAudioFileWithLostPacketsBecomesAWavAndARecordQueuedForRecognition() throws Exception {
		// 16000 bytes hold 8000 little-endian 16-bit samples: one second of a 440 Hz sine at 8000
		// samples per second, with amplitude 8000.
		byte[] pcm = new byte[16000];
		for (int i = 0; i < pcm.length / 2; i++) {
			short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		mTap.sendAudioFile(pcm, 5, 300, 301);
		await(() -> !DBManager.get().getFullRecordsList().isEmpty());

		assertEquals(3, mTap.getResentPackets());
		Record record = DBManager.get().getFullRecordsList().get(0);
		byte[] wav = Files.readAllBytes(new File(record.getFilename()).toPath());
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		// Reading the samples from byte 44 expects a 44-byte WAV header with the PCM after it,
		// byte for byte unchanged.
		assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));
		assertEquals(TapTestSupport.MAC, record.getTapMac());
		assertEquals("1.0", record.getHwVersion());
		assertEquals("1.0.0", record.getFwVersion());
		// The recognition request must still be pending for this record, which is why await above
		// runs no services.
		PendingAction action = DBManager.get().getNextPendingActionToProcess();
		assertEquals("send-for-recognition", action.getAction());
		assertEquals(record.getRecordId(), action.getRecordId());
	}

	@Test
	public void theHomeScreenShowsTheBatteryAndALowOneIsNotifiedAsTheSettingAllows() throws Exception {
		MyletsActivity home = Robolectric.buildActivity(MyletsActivity.class).setup().get();
		TextView status = (TextView) home.findViewById(R.id.tv_device_status);
		// The first level the screen must show, 80%, comes before any setBatteryLevel call.
		support.await(() -> "80%".equals(status.getText().toString()));

		ShadowNotificationManager notifications = shadowOf((NotificationManager)
				MyleApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE));
		// With low-battery notifications turned off, a level of 15 still reaches the screen but
		// must give no notification.
		LocalStorage.saveNotificationBatteryLevel(false);
		mTap.setBatteryLevel(15);
		support.await(() -> "15%".equals(status.getText().toString()));
		assertEquals(0, batteryNotifications(notifications));

		LocalStorage.saveNotificationBatteryLevel(true);
		mTap.setBatteryLevel(60);
		mTap.setBatteryLevel(12);
		// With the setting on, 60 and then 12 must give exactly one low-battery notification, and
		// the screen must end on the last level.
		support.await(() -> batteryNotifications(notifications) == 1);
		assertEquals("12%", status.getText().toString());
	}

	@Test
	public void aConnectionsRequestQueueEndsWithIt() throws Exception {
		long workers = queueWorkers();
		TapManager.getInstance().disconnectFromCurrentTap();
		await(() -> queueWorkers() == workers - 1);
	}

	private static long queueWorkers() {
		// startsWith also matches nested and anonymous classes, whose names extend the queue's
		// class name.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(GattOperationQueue.class.getName()))).count();
	}

	private static int batteryNotifications(ShadowNotificationManager notifications) {
		int count = 0;
		for (Notification notification : notifications.getAllNotifications()) {
			// String.valueOf turns a missing text into "null", so a notification without text is
			// skipped rather than throwing.
			if (String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("battery is low")) count++;
		}
		return count;
	}
}
