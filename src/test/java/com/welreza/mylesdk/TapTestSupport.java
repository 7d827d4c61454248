package com.welreza.mylesdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.LocalStorage;

import java.lang.reflect.Field;

import tap.TapStandIn;

/** The tap tests' common steps: a logged-in user, the permissions a scan needs, the stand-in tap. */
public class TapTestSupport {
	public static final String MAC = "00:11:22:33:44:55";
	public static final String PIN = "4321";

	public static TapStandIn startTap(CloudTestSupport support) throws Exception {
		// WorkManager keeps an earlier test's instance in statics, whose BLE worker would connect
		// to the tap that test remembered; this test gets its own
		for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
			// getDeclaredField throws if WorkManagerImpl renames these private fields.
			Field field = WorkManagerImpl.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// and waits for its start-up check, which would set running work back to enqueued (see BackgroundStartsTest)
		WorkManager.getInstance(MyleApplication.instance).getWorkInfosForUniqueWork("").get();
		// Scanning and connecting need these runtime permissions.
		shadowOf(MyleApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		APIServiceHelper.INSTANCE.login("demo@example.com", "demo1234", false, null);
		// The login answers asynchronously; tap calls need the ticket key.
		support.await(() -> LocalStorage.getAuthTicket().getKey() != null);
		// The firmware version given here is the "1.0.0" that the records' fwVersion is checked
		// against.
		return TapStandIn.start(MAC, "Tap 7", PIN, "1.0.0");
	}

	/** Connects as the app does at its start, to the tap it remembers. */
	public static void connect(CloudTestSupport support) throws Exception {
		// These are the same address and PIN the tap was started with.
		TapManager.getInstance().start(MAC, PIN);
		support.await(() -> TapManager.getInstance().getConnectedTap() != null);
	}
}
