/*
 * Lists nearby tap devices, lets the user connect to one with a PIN, and then registers the
 * authenticated tap with the server. Once the permission check in updateBleService passes, it
 * registers mMessageReceiver for local tap broadcasts and starts a scan; each broadcast rebuilds
 * the list from TapManager. An authed broadcast leads to sendDevice, and that request's completion
 * triggers syncAccount. In the sign-in flow the tap's accelerometer sensitivity is read before
 * sending, and the sync result moves on through moveToNextScreen. mAPIResultReceiver is pointed at
 * this activity in onResume and cleared in onPause.
 */
package com.cybedex.UI;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.welreza.mylesdk.MyleBleService;
import com.welreza.mylesdk.TapConnectionStatus;
import com.welreza.mylesdk.TapManager;
import com.cybedex.R;
import com.cybedex.UI.dialog.MyleDevicePasswordDialogFragment;
import com.cybedex.adapter.AdapterMyleDevices;
import com.cybedex.model.MyleDevice;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIService;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.LocalStorage;
import com.cybedex.storage.model.Subscription;
import com.cybedex.utils.PreferenceUtils;
import com.cybedex.utils.UiUtils;
import com.cybedex.utils.WorkerScheduleUtils;

import java.net.HttpURLConnection;

/**
 * Receives the PIN from MyleDevicePasswordDialogFragment through onLoginUserData, and API results
 * through onFinish and onError.
 */
public class ScanActivity extends BaseActivity
        implements MyleDevicePasswordDialogFragment.OnDialogLoginListener, APIResultReceiver.Receiver {

    private static final String TAG = ScanActivity.class.getSimpleName();

    /**
     * Intent extra read in onCreate and passed on to SubscriptionPlanPickerActivity; when true,
     * skip is shown, back is hidden, and a finished account sync advances to the next screen.
     */
    public static final String PARAM_IS_SIGNIN_FLOW = "is_sign_in_flow";

    @InjectView(R.id.lv_devices)
    protected ListView mListDevices;

    @InjectView(R.id.pb_loading_data)
    protected ProgressBar pbLoadingData;

    @InjectView(R.id.btn_skip)
    protected Button btnSkip;

    @InjectView(R.id.iv_back)
    protected ImageView btnBack;

    /**
     * Written to the tap only when its read-back sensitivity is zero; any nonzero level is left as
     * it is.
     */
    private static final byte ACCELEROMETER_SENSITIVITY = (byte)0x0F;

    private final int PERMISSIONS_REQUEST_FINE_LOCATION = 1;

    private AdapterMyleDevices mAdapter;
    /**
     * Address of the row last tapped while not connected or connecting; onLoginUserData saves it
     * and connects to it with the entered PIN.
     */
    private String mDeviceAddress;
    private boolean isSignInFlow = false;
    /**
     * Registered in updateBleService for the scan, authed and auth-failed actions and unregistered
     * in onStop. Every action first rebuilds the list; only an authed action with a connected tap
     * goes further.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();

            if (intent.getAction().equals("tap-notification-tap-authed")) {
                TapManager tm = TapManager.getInstance();
                BluetoothDevice tap = tm.getConnectedTap();
                if (tap != null) {
                    if (isSignInFlow) {
                        // Device picking is marked done as soon as a tap authenticates in the
                        // sign-in flow, before the server has answered.
                        LocalStorage.setDonePickDevice(true);
                        // The answer to this read arrives in
                        // mTapParametersListener.onAccelerometerSensitivity, which then sends the
                        // device, so registration waits for the read.
                        tm.addCharacteristicValueListener(mTapParametersListener);
                        tm.readAccelerometerSensitivity();
                    } else {
                        // Flags the tap's row as registering while sendDevice runs; onFinish
                        // rebuilds the list when it completes.
                        mAdapter.setRegisteringStatus(tap.getAddress(), true);
                        APIServiceHelper.INSTANCE.sendDevice(
                                tm.getConnectedTap().getAddress(),
                                tm.getConnectedTapHwVersion(),
                                mAPIResultReceiver);
                    }
                }
            }
        }
    };

    /**
     * Shared by every API call on this screen, so onFinish and onError tell requests apart by
     * request id.
     */
    private APIResultReceiver mAPIResultReceiver;

    /**
     * Created only in the sign-in flow; onStop passes it to removeMyleBleServiceListener even when
     * it is still null.
     */
    private TapManager.MyleBleServiceListener mBLEServiceListener;

    /**
     * Only onAccelerometerSensitivity does work; every other callback is empty.
     */
    private TapManager.CharacteristicValueListener mTapParametersListener = new TapManager.CharacteristicValueListener() {
        @Override
        public void onAccelerometerSensitivity(byte level) {
            TapManager tm = TapManager.getInstance();

            // A level of zero gets ACCELEROMETER_SENSITIVITY written; the device is registered
            // afterwards either way.
            if (level == 0x00) {
                tm.writeAccelerometerSensitivity(ACCELEROMETER_SENSITIVITY);
            }

            // A tap lost since the read was asked for is not registered.
            if (tm.getConnectedTap() == null) return;
            mAdapter.setRegisteringStatus(tm.getConnectedTap().getAddress(), true);
            APIServiceHelper.INSTANCE.sendDevice(
                    tm.getConnectedTap().getAddress(),
                    tm.getConnectedTapHwVersion(),
                    mAPIResultReceiver);
        }

        @Override
        public void onPassword(String password) {}

        @Override
        public void onSilenceLevel(byte level) {}

        @Override
        public void onSilenceLength(byte length) {}

        @Override
        public void onMicLevel(byte micLevel) {}

        @Override
        public void onBatteryLevel(byte batteryLevel) {}

        @Override
        public void onAudioLength(byte audioLength) {}

        @Override
        public void onFirmwareVersion(String firmwareVersion) {}

        @Override
        public void onHardwareVersion(String hardwareVersion) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        ButterKnife.inject(this);

        // Defaults to false, so an intent without the extra runs the plain flow.
        isSignInFlow = getIntent().getBooleanExtra(PARAM_IS_SIGNIN_FLOW, false);

        mAdapter = new AdapterMyleDevices(this);
        mListDevices.setAdapter(mAdapter);

        mAPIResultReceiver = new APIResultReceiver(new Handler());

        // In the sign-in flow, skip replaces back so the user can continue without picking a
        // device.
        if (isSignInFlow) {
            btnSkip.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.INVISIBLE);
        }

        // Schedule BLE worker or connect directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WorkerScheduleUtils.scheduleBleWorker();
        } else {
            // Address and password saved by an earlier onLoginUserData; the second argument is the
            // fallback getPassword receives.
            String address = PreferenceUtils.getAddressDevice(this);
            String password = PreferenceUtils.getPassword(this, "1234abcd");
            TapManager.getInstance().start(address, password);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isSignInFlow) {
            // In the sign-in flow the permission check and scan wait until the BLE service
            // connects, and the parameter listener is attached at that point.
            mBLEServiceListener = new TapManager.MyleBleServiceListener() {
                @Override
                public void onServiceConnected(MyleBleService service) {
                    TapManager tm = TapManager.getInstance();
                    tm.addCharacteristicValueListener(mTapParametersListener);
                    updateBleService();
                }
            };
            TapManager.getInstance().addMyleBleServiceListener(mBLEServiceListener);
        } else {
            // Outside the sign-in flow, scanning starts without waiting for onServiceConnected.
            updateBleService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAPIResultReceiver.setReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mAPIResultReceiver.setReceiver(null);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Resets the views so the screen does not come back stuck on the spinner.
        hideProgress();

        TapManager tm = TapManager.getInstance();
        if (tm.isServiceAvailable()) {
            tm.stopScan();
        }

        // The parameter listener is only removed while the service is available, and only in the
        // sign-in flow that added it.
        if (isSignInFlow && tm.isServiceAvailable()) {
            tm.removeCharacteristicValueListener(mTapParametersListener);
        }
        tm.removeMyleBleServiceListener(mBLEServiceListener);
        // LocalBroadcastManager ignores a receiver that was never registered, which happens when
        // permission was denied.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Rebuilds the adapter from scratch out of TapManager's available taps, so each row shows the
     * latest name and connection status. It also hides the spinner, so any broadcast ends the
     * loading state.
     */
    private void refreshList() {
        hideProgress();

        TapManager tm = TapManager.getInstance();
        mAdapter.clear();
        for (BluetoothDevice device : tm.getAvailableTaps()) {
            String name = tm.getTapName(device);
            mAdapter.addMyleDevice(new MyleDevice(device.getAddress(),
                    name, false, tm.getTapConnectionStatus(device)));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Scanning needs ACCESS_FINE_LOCATION. Without it, this asks for it, first showing an
     * explanation dialog when the platform says one should be shown, and returns.
     * onRequestPermissionsResult calls back in once the permission is granted. With it, this shows
     * the current taps, registers the receiver and starts the scan.
     */
    private void updateBleService() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                UiUtils.showSimpleDialog(this,
                        getString(R.string.information),
                        getString(R.string.ble_permission_explanation),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                ActivityCompat.requestPermissions(ScanActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        PERMISSIONS_REQUEST_FINE_LOCATION);
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSIONS_REQUEST_FINE_LOCATION);
            }
        } else {
            // The list is filled before registering, so taps already known show before any
            // broadcast arrives.
            refreshList();

            // Prepare Intent Filter
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("tap-notification-scan");
            intentFilter.addAction("tap-notification-tap-authed");
            intentFilter.addAction("tap-notification-tap-auth-failed");

            // Register BroadcastReceiver to track connection updates.
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);

            TapManager tapManager = TapManager.getInstance();
            // The spinner appears only for a non-null, empty list; a null list leaves the list
            // view visible.
            if (tapManager.getAvailableTaps() != null &&
                    tapManager.getAvailableTaps().isEmpty()) {
                showProgress();
            }
            // Start BLE scanning
            tapManager.startScan();
        }
    }

    private void showProgress() {
        pbLoadingData.setVisibility(View.VISIBLE);
        mListDevices.setVisibility(View.GONE);
    }

    private void hideProgress() {
        pbLoadingData.setVisibility(View.GONE);
        mListDevices.setVisibility(View.VISIBLE);
    }

    /**
     * An active or trialing subscription skips plan picking: the plan is marked picked, and
     * MyletsActivity opens as a new task with the back stack cleared. Any other status, including
     * null, opens the plan picker and keeps this screen on the stack.
     */
    private void moveToNextScreen() {
        Subscription subscription = LocalStorage.getAccount().getSubscription();
        String status = subscription.getStatus();
        if (status != null &&
                (status.equals("active") ||
                        status.equals("trialing"))) {
            LocalStorage.setDonePickSubscriptionPlan(true);
            MyletsActivity.start(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
        } else {
            Intent intent = new Intent(this, SubscriptionPlanPickerActivity.class);
            intent.putExtra(PARAM_IS_SIGNIN_FLOW, isSignInFlow);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the fine-location request code is handled; a denied or cancelled request, with
        // empty grantResults, leaves the screen without a scan.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_FINE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateBleService();
                }
                break;
            }
        }
    }

    @OnItemClick(R.id.lv_devices)
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Routing by status: a connected tap opens its parameters, a connecting or authenticating
        // tap offers to cancel, and any other status asks for a PIN.
        MyleDevice device = mAdapter.getItem(position);
        if (device.getStatus() == TapConnectionStatus.Connected) {
            startActivity(new Intent(this, MyleDeviceParametersActivity.class));
        } else if (device.getStatus() == TapConnectionStatus.Connecting ||
                device.getStatus() == TapConnectionStatus.Authenticating) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.alert_device_connecting);
            builder.setNegativeButton(
                    getString(R.string.cancel_connection),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // On API 26 and up, the BLE worker scheduled in onCreate is cancelled
                            // before disconnecting.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                WorkerScheduleUtils.cancelBleWorker();
                            }
                            TapManager.getInstance().disconnectFromCurrentTap();
                        }
                    });
            // OK only closes the dialog and leaves the connection attempt running.
            builder.setPositiveButton(
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            builder.create().show();
        } else {
            // The address is kept here because the dialog reports only the PIN back.
            mDeviceAddress = mAdapter.getItem(position).getAddress();

            MyleDevicePasswordDialogFragment dialogFragment =
                    MyleDevicePasswordDialogFragment.newInstance();
            dialogFragment.setListener(this);
            dialogFragment.show(getSupportFragmentManager(), MyleDevicePasswordDialogFragment.TAG);
        }
    }

    @OnClick(R.id.btn_skip)
    protected void onSkip() {
        // Skip syncs the account without registering a device; onFinish advances only in the
        // sign-in flow, which is the only flow that shows skip.
        APIServiceHelper.INSTANCE.syncAccount(mAPIResultReceiver);
    }

    @OnClick(R.id.iv_back)
    protected void back() {
        finish();
    }

    @Override
    public void onLoginUserData(String pin) {
        // Saved so that, below API 26, onCreate reconnects to this tap with this PIN on the next
        // launch.
        PreferenceUtils.setPassword(this, pin);
        PreferenceUtils.setAddressDevice(this, mDeviceAddress);

        TapManager tm = TapManager.getInstance();
        // Success arrives later as the tap-authed broadcast that mMessageReceiver handles.
        tm.connectToTap(mDeviceAddress, pin);
    }

    @Override
    public void onFinish(int requestId) {
        // Device registration is always followed by an account sync; only the sync's result, and
        // only in the sign-in flow, moves to the next screen.
        if (requestId == APIServiceHelper.API_METHOD_SEND_DEVICE) {
            refreshList();
            APIServiceHelper.INSTANCE.syncAccount(mAPIResultReceiver);
        } else if (requestId == APIServiceHelper.API_METHOD_SYNC_ACCOUNT &&
                isSignInFlow) {
            // Set here too because the skip path reaches this point without any tap
            // authenticating.
            LocalStorage.setDonePickDevice(true);

            moveToNextScreen();
        }
    }

    @Override
    public void onError(int requestId, int errorCode, String errorMsg) {
        // Errors only produce a message: connection errors get the generic network text, HTTP 401
        // shows nothing, and any other code shows the server's message.
        UiUtils.cancelProgressDialog();

        if (errorCode == APIService.TYPE_ERROR_CONNECTION) {
            UiUtils.showMessage(this, getString(R.string.network_error));
        } else if (errorCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
            UiUtils.showMessage(this, errorMsg);
        }
    }
}
