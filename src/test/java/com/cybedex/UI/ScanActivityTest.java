/*
 * Runs the tap scan screen in sign-in flow against a tap started through TapTestSupport before
 * each test. setUp listens for the auth-failed broadcast and keeps its address in mAuthFailed,
 * then opens the screen and waits until its list shows one device. enterPin clicks that device,
 * types into the PIN dialog, confirms, and resets the dialog shadow so the next lookup finds only
 * a new dialog. The tests cover a wrong PIN, a right one that pairs and moves on, and cancelling a
 * connection that cannot finish.
 */
package com.cybedex.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.model.MyleDevice;
import com.cybedex.utils.PreferenceUtils;
import com.welreza.mylesdk.Constants;
import com.welreza.mylesdk.TapConnectionStatus;
import com.welreza.mylesdk.TapTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tap.TapStandIn;

/** The scan screen finds the stand-in tap, checks its PIN, registers it and goes on. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	private TapStandIn mTap;
	private ScanActivity mActivity;
	private ListView mList;
	private String mAuthFailed;

	@Before
	public void setUp() throws Exception {
		mTap = TapTestSupport.startTap(support);
		// Registered before the screen opens, so a failure broadcast from the first PIN attempt is
		// not missed.
		LocalBroadcastManager.getInstance(MyleApplication.instance).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Holds the address from the last auth-failed broadcast; tests compare it with
				// TapTestSupport.MAC.
				mAuthFailed = intent.getStringExtra(Constants.TAP_NOTIFICATION_TAP_AUTH_FAILED_PARAM);
			}
		}, new IntentFilter(Constants.TAP_NOTIFICATION_TAP_AUTH_FAILED));
		mActivity = Robolectric.buildActivity(ScanActivity.class,
				new Intent().putExtra(ScanActivity.PARAM_IS_SIGNIN_FLOW, true)).setup().get();
		mList = (ListView) mActivity.findViewById(com.cybedex.R.id.lv_devices);
		// One row means the scan has found the tap, and every test reads that device at position
		// 0.
		support.await(() -> mList.getCount() == 1);
	}

	private MyleDevice tap() {
		// Read from the adapter at every check rather than kept, so status assertions use what the
		// list holds now.
		return (MyleDevice) mList.getAdapter().getItem(0);
	}

	private void enterPin(String pin) throws Exception {
		shadowOf(mList).performItemClick(0);
		// The dialog can appear after the click returns, so this waits for it.
		support.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(pin);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Reset so a later enterPin or cancel cannot pick up this dialog.
		ShadowAlertDialog.reset();
	}

	@Test
	public void wrongPinFailsAndTheRightOneRegistersTheTapAndGoesOnToThePlans() throws Exception {
		assertEquals("Tap 7", tap().getName());

		enterPin("0000");
		// A wrong PIN is reported by broadcast and leaves the tap disconnected.
		support.await(() -> TapTestSupport.MAC.equals(mAuthFailed));
		assertEquals(TapConnectionStatus.Disconnected, tap().getStatus());

		enterPin(TapTestSupport.PIN);
		// Pairing ends by starting the plan picker; peek leaves the intent in place for the
		// assertion below.
		support.await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
		assertEquals(SubscriptionPlanPickerActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		// and only once: the PIN's listener hears the tap's sensitivity once
		long settled = System.currentTimeMillis() + 2000;
		// Two seconds of wall time pass, so a second start, if it came, would be queued before the
		// null check.
		support.await(() -> System.currentTimeMillis() > settled);
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		assertEquals(TapConnectionStatus.Connected, tap().getStatus());
		// a new tap with no sensitivity set gets the default one
		assertEquals(0x0F, mTap.getValue(Constants.MYLE_CHAR_SETTING_ACCELEROMETER_SENSITIVITY)[0]);
		// The paired tap's address is saved in preferences.
		assertEquals(TapTestSupport.MAC, PreferenceUtils.getAddressDevice(mActivity));
		// the cloud holds the paired tap
		assertEquals(TapStandIn.HARDWARE_VERSION, support.cloud.devices("demo@example.com").get(TapTestSupport.MAC));
	}

	@Test
	public void aConnectingTapCanBeCancelled() throws Exception {
		// An unreachable tap stays in Connecting after the right PIN, which leaves a connection to
		// cancel.
		mTap.setReachable(false);
		enterPin(TapTestSupport.PIN);
		support.await(() -> tap().getStatus() == TapConnectionStatus.Connecting);

		shadowOf(mList).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking the connecting device again brings up a dialog, and its negative button returns
		// the tap to Disconnected.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		support.await(() -> tap().getStatus() == TapConnectionStatus.Disconnected);
	}
}
