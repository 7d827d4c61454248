package com.cybedex.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welreza.mylesdk.MyleBleService;
import com.welreza.mylesdk.TapManager;
import com.cybedex.MyleApplication;
import com.cybedex.utils.LogUtils;
import com.cybedex.utils.PreferenceUtils;

/**
 * When the Bluetooth on an Android device is enabled, the system automatically fires the
 * ACTION_STATE_CHANGED broadcast event with Extra
 * STATE_ON to notify registered broadcast receivers that Bluetooth has been enabled.
 *
 * In response to this broadcast action, we will start the MYLE BLE Service to enable it to connect
 * with the paired device.
 */
public class BleBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = BleBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.mLogD(TAG, "Starting MYLE BLE Service due to a state change of the local " +
                "Bluetooth adapter...");

        // ERROR is the fallback when the extra is missing, so an intent without a state is treated
        // like any state other than on and does nothing.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        LogUtils.mLogD(TAG, String.format("BluetoothAdapter.EXTRA_STATE %d", state));
        // Only the transition to on starts the service; turning off, turning on and turning off
        // broadcasts are logged and ignored.
        if (state == BluetoothAdapter.STATE_ON) {
            TapManager tapManager = TapManager.getInstance();
            try {
                String addressDevice = PreferenceUtils.getAddressDevice(context);
                // The second argument is the password used when none has been stored.
                String passwordDevice = PreferenceUtils.getPassword(context, "1234abcd");
                tapManager.start(
                        addressDevice,
                        passwordDevice);
            } catch (Exception ex) {
                LogUtils.mLogE(TAG, "Exception setting up TapManager", ex);
            }

            // The listener is registered even when start threw, so the trace listener is attached
            // whenever the service connects later.
            tapManager.addMyleBleServiceListener(new TapManager.MyleBleServiceListener() {
                @Override
                public void onServiceConnected(MyleBleService service) {
                    service.addTraceListener(MyleApplication.TraceListener);
                }
            });
        }
    }
}
