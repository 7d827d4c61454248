package com.cybedex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.model.AuthTicket;
import com.cybedex.processor.ActionService;
import com.cybedex.processor.SpeechTestSupport;
import com.cybedex.service.ActionProcessorWorker;
import com.cybedex.service.BleConnectionWorker;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.WorkerScheduleUtils;
import com.welreza.mylesdk.MyleBleService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** After boot a logged-in user's two workers are scheduled and run; a network change runs the queue. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundStartsTest {
	@Rule public CloudTestSupport cloud = new CloudTestSupport();

	@Before
	public void ownWorkManager() throws Exception {
		// WorkManager keeps the first test's instance (and its database) in statics; this test makes its own
		for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
			Field field = WorkManagerImpl.class.getDeclaredField(name);
			field.setAccessible(true);
			// Clearing both statics makes getInstance build a new WorkManager for this test.
			field.set(null, null);
		}
		// A new WorkManager first runs its start-up check (ForceStopRunnable), which sets running work
		// back to enqueued; a query queues behind it on the same serial executor, so it is done after this
		work("");
	}

	private static WorkInfo work(String name) throws Exception {
		List<WorkInfo> infos = WorkManager.getInstance(MyleApplication.instance).getWorkInfosForUniqueWork(name).get();
		// null when no work has that unique name.
		return infos.isEmpty() ? null : infos.get(0);
	}

	private static String startedService() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(MyleApplication.instance).getNextStartedService();
		// Robolectric lists bound services among them: the BLE worker binds MyleBleService
		while (started != null && started.getComponent().getClassName().equals(MyleBleService.class.getName())) {
			started = shadowOf(MyleApplication.instance).getNextStartedService();
		}
		// null when no service other than the BLE one was started.
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void bootSchedulesBothWorkersForALoggedInUserAndTheyRun() throws Exception {
		// The ticket expires an hour (3600000 ms) from now, so the user counts as logged in.
		LocalStorage.setAuthTicket(new AuthTicket("id", "app", System.currentTimeMillis() + 3600000, "key", "sha256"));
		MyleApplication.instance.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		long deadline = System.currentTimeMillis() + 20000;
		// Polls up to 20 s until the queue worker has succeeded.
		while (work(ActionProcessorWorker.TAG) == null || work(ActionProcessorWorker.TAG).getState() != WorkInfo.State.SUCCEEDED) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// WorkManager starts the work on the main thread
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Running the queue worker starts ActionService.
		assertEquals(ActionService.class.getName(), startedService());
		assertTrue(work(BleConnectionWorker.TAG) != null);
		WorkerScheduleUtils.cancelBleWorker();
		assertEquals(WorkInfo.State.CANCELLED, work(BleConnectionWorker.TAG).getState());
	}

	@Test
	public void aNetworkChangeSendsTheQueuedActionsToTheCloud() throws Exception {
		SpeechTestSupport.login(cloud);
		// queued while offline
		DBManager.get().savePendingAddKeyPhraseAction("shopping", "com.example.notes", 3);
		MyleApplication.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		cloud.await(() -> DatabaseUtils.longForQuery(DBManager.get().getReadableDatabase(),
				"SELECT COUNT(*) FROM key_phrase WHERE keyphrase = 'shopping' AND lastupdatetime > 0", null) == 1);
	}
}
