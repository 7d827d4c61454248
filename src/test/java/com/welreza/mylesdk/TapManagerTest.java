package com.welreza.mylesdk;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.MyleConfig;
import com.cybedex.utils.DateUtils;
import com.cybedex.utils.PreferenceUtils;
import com.cybedex.service.BleConnectionWorker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

/** Bluetooth coming on and the BLE worker connect to the tap the app remembers. */
@RunWith(RobolectricTestRunner.class)
public class TapManagerTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Before
	public void setUp() throws Exception {
		TapTestSupport.startTap(support);
		PreferenceUtils.setAddressDevice(MyleApplication.instance, TapTestSupport.MAC);
		PreferenceUtils.setPassword(MyleApplication.instance, TapTestSupport.PIN);
	}

	@Test
	public void bluetoothComingOnConnectsAndTracesIntoTheAppsLog() throws Exception {
		// Sends the state-change broadcast the system sends when Bluetooth turns on.
		MyleApplication.instance.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		support.await(() -> TapManager.getInstance().getConnectedTap() != null);
		// The log file is named by DateUtils' log date and sits in the app's logs folder; the test
		// waits until it exists and holds "PIN accepted".
		File log = new File(MyleConfig.getLogsDir(MyleApplication.instance), DateUtils.getLogDate() + ".log");
		support.await(() -> log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("PIN accepted"));
	}

	@Test
	public void theBleWorkerConnects() throws Exception {
		// Builds the worker's parameters by hand: empty input, no tags, run attempt 0, a
		// single-thread executor and null for the remaining services.
		WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
				new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null, null, null, null);
		// doWork must answer success when it returns; the connection itself is awaited afterwards.
		assertEquals(ListenableWorker.Result.success(), new BleConnectionWorker(MyleApplication.instance, parameters).doWork());
		support.await(() -> TapManager.getInstance().getConnectedTap() != null);
	}
}
