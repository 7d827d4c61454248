package com.cybedex.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.LocalStorage;
import com.welreza.mylesdk.Constants;
import com.welreza.mylesdk.TapConnectionStatus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tap.TapStandIn;

/** J6: the scan screen finds the stand-in tap, checks its PIN, registers it and goes on. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
	private static final String MAC = "00:11:22:33:44:55";

	@Rule public CloudTestSupport support = new CloudTestSupport();

	private TapStandIn mTap;
	private ScanActivity mActivity;
	private ListView mList;
	private String mAuthFailed;

	@Before
	public void setUp() throws Exception {
		shadowOf(MyleApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		System.out.println("DBG " + System.currentTimeMillis() + " login");
		APIServiceHelper.INSTANCE.login("demo@example.com", "demo1234", false, null);
		support.await(() -> LocalStorage.getAuthTicket().getKey() != null);
		mTap = TapStandIn.start(MAC, "Tap 7", "4321", "1.0.0");
		LocalBroadcastManager.getInstance(MyleApplication.instance).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mAuthFailed = intent.getStringExtra(Constants.TAP_NOTIFICATION_TAP_AUTH_FAILED_PARAM);
			}
		}, new IntentFilter(Constants.TAP_NOTIFICATION_TAP_AUTH_FAILED));
		mActivity = Robolectric.buildActivity(ScanActivity.class,
				new Intent().putExtra(ScanActivity.PARAM_IS_SIGNIN_FLOW, true)).setup().get();
		mList = (ListView) mActivity.findViewById(com.cybedex.R.id.lv_devices);
		System.out.println("DBG " + System.currentTimeMillis() + " before list");
		support.await(() -> mList.getCount() == 1);
		System.out.println("DBG " + System.currentTimeMillis() + " list");
		com.welreza.mylesdk.TapManager.getInstance().addMyleBleServiceListener(s -> s.addTraceListener((t, x) -> System.out.println("DBG " + System.currentTimeMillis() + " " + x)));
	}

	private MyleDevice tap() {
		return (MyleDevice) mList.getAdapter().getItem(0);
	}

	private void enterPin(String pin) throws Exception {
		System.out.println("DBG " + System.currentTimeMillis() + " status " + tap().getStatus());
		shadowOf(mList).performItemClick(0);
		support.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(pin);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
	}

	@Test
	public void wrongPinFailsAndTheRightOneRegistersTheTapAndGoesOnToThePlans() throws Exception {
		assertEquals("Tap 7", tap().getName());

		enterPin("0000");
		support.await(() -> MAC.equals(mAuthFailed));
		assertEquals(TapConnectionStatus.Disconnected, tap().getStatus());

		enterPin("4321");
		support.await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
		assertEquals(SubscriptionPlanPickerActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(TapConnectionStatus.Connected, tap().getStatus());
		// a new tap with no sensitivity set gets the default one
		assertEquals(0x0F, mTap.getValue(Constants.MYLE_CHAR_SETTING_ACCELEROMETER_SENSITIVITY)[0]);
		assertEquals(MAC, com.cybedex.utils.PreferenceUtils.getAddressDevice(mActivity));
	}

	@Test
	public void aConnectingTapCanBeCancelled() throws Exception {
		mTap.setReachable(false);
		enterPin("4321");
		support.await(() -> tap().getStatus() == TapConnectionStatus.Connecting);

		shadowOf(mList).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		support.await(() -> tap().getStatus() == TapConnectionStatus.Disconnected);
	}
}
