/*
 * Keeps one app-wide handle on a bound MyleBleService and forwards tap commands to it. Requests
 * made before binding (start, startScan) are stored in fields and replayed in onServiceConnected,
 * so callers need not wait for the bind. Values the service reads come back through one dispatcher
 * listener, which passes each to every registered CharacteristicValueListener. Methods that call
 * mService without a null check need a bound service, meaning isServiceAvailable is true or a
 * MyleBleServiceListener has already heard.
 */
package com.welreza.mylesdk;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's front to the tap: scanning, connecting, settings and tunes, through MyleBleService,
 * which it binds for the life of the app.
 */
public class TapManager {
    /**
     * Null until init runs, so getInstance returns null before that.
     */
    private static TapManager instance;

    /**
     * A copy-on-write list lets the connection callback loop over a snapshot while other code adds
     * or removes listeners, without a ConcurrentModificationException.
     */
    private final List<MyleBleServiceListener> mMyleBleServiceListeners = new CopyOnWriteArrayList<>();
    /**
     * Declared with its concrete type because addCharacteristicValueListener needs addIfAbsent,
     * which List lacks.
     */
    private final CopyOnWriteArrayList<CharacteristicValueListener> mCharacteristicValueListeners = new CopyOnWriteArrayList<>();

    private final Context mContext;
    /**
     * Written in the ServiceConnection callback and read by callers on other threads; volatile
     * makes the new value visible to them.
     */
    private volatile MyleBleService mService;
    /**
     * Set in bindService and cleared only in onServiceDisconnected, so one bind is outstanding at
     * a time.
     */
    private boolean mBinding;
    /**
     * The last address and password passed to start, replayed when the service connects; both stay
     * null if binding was triggered another way.
     */
    private String mAddress;
    private String mPassword;
    /**
     * Remembers a scan request made before binding so onServiceConnected can start it.
     */
    private boolean mScanning;

    /**
     * Called once as the app starts.
     */
    public static void init(Context context) {
        // A second call replaces the instance; the context kept here is the one bindService binds
        // with.
        instance = new TapManager(context);
    }

    public static TapManager getInstance() {
        return instance;
    }

    private TapManager(Context context) {
        mContext = context;
    }

    /**
     * Whether MyleBleService is bound.
     */
    public boolean isServiceAvailable() {
        return mService != null;
    }

    public BluetoothDevice getConnectedTap() {
        return mService != null ? mService.getConnectedTap() : null;
    }

    public void playTune(byte tune) {
        // The tune id is sent as a single-byte write to the play-sequence characteristic.
        mService.write(Constants.MYLE_SERVICE_UUID, Constants.MYLE_CHAR_COMMAND_PLAY_CANNED_SEQUENCE, new byte[]{tune});
    }

    /**
     * Connects to the remembered tap, binding the service first if needed; a null address only
     * binds it.
     */
    public void start(String address, String password) {
        mAddress = address;
        mPassword = password;
        // When bound, the call is forwarded at once; otherwise the stored address and password
        // reach the service in onServiceConnected.
        if (mService != null) {
            mService.start(address, password);
        } else {
            bindService();
        }
    }

    public void connectToTap(String address, String password) {
        mService.connect(address, password);
    }

    public void disconnectFromCurrentTap() {
        mService.disconnect();
    }

    public void startScan() {
        // Set before the bound check so a scan asked for while unbound still starts once the
        // service connects.
        mScanning = true;
        if (mService != null) {
            mService.startScan();
        } else {
            bindService();
        }
    }

    public void stopScan() {
        mScanning = false;
        mService.stopScan();
    }

    public List<BluetoothDevice> getAvailableTaps() {
        // Unbound, it returns a new empty list rather than null.
        return mService != null ? mService.getAvailableTaps() : new ArrayList<BluetoothDevice>();
    }

    /**
     * -1 until the connected tap reports its level.
     */
    public byte getConnectedTapBatteryLevel() {
        return mService != null ? mService.getBatteryLevel() : -1;
    }

    public String getConnectedTapHwVersion() {
        return mService.getHwVersion();
    }

    public TapConnectionStatus getTapConnectionStatus(BluetoothDevice device) {
        // Unbound, every device reports Disconnected.
        return mService != null ? mService.getTapConnectionStatus(device) : TapConnectionStatus.Disconnected;
    }

    public String getTapName(BluetoothDevice device) {
        return device.getName();
    }

    public void readAccelerometerSensitivity() {
        mService.read(Constants.MYLE_SERVICE_UUID, Constants.MYLE_CHAR_SETTING_ACCELEROMETER_SENSITIVITY);
    }

    public void writeAccelerometerSensitivity(byte level) {
        writeSetting(Constants.MYLE_CHAR_SETTING_ACCELEROMETER_SENSITIVITY, level);
    }

    /**
     * Reads the settings, the battery level and the versions of the connected tap; the
     * CharacteristicValueListeners get them.
     */
    public void readParameters() {
        // Queues nine reads: six MYLE settings, then battery level, then hardware and firmware
        // revision; each result reaches listeners later through the dispatcher, not as a return
        // value.
        for (UUID setting : new UUID[]{Constants.MYLE_CHAR_SETTING_AUDIO_LENGTH, Constants.MYLE_CHAR_SETTING_MIC_LEVEL,
                Constants.MYLE_CHAR_SETTING_SILENCE_LEVEL, Constants.MYLE_CHAR_SETTING_SILENCE_LENGTH,
                Constants.MYLE_CHAR_SETTING_ACCELEROMETER_SENSITIVITY, Constants.MYLE_CHAR_SETTING_PASSWORD}) {
            mService.read(Constants.MYLE_SERVICE_UUID, setting);
        }
        mService.read(Constants.BATTERY_SERVICE_UUID, Constants.BATTERY_LEVEL_UUID);
        mService.read(Constants.DEVINFO_SERVICE_UUID, Constants.DEVINFO_HARDWARE_REV_UUID);
        mService.read(Constants.DEVINFO_SERVICE_UUID, Constants.DEVINFO_FIRMWARE_REV_UUID);
    }

    /**
     * Writes one of the tap's one-byte settings (MYLE_CHAR_SETTING_...).
     */
    public void writeSetting(UUID setting, byte value) {
        mService.write(Constants.MYLE_SERVICE_UUID, setting, new byte[]{value});
    }

    public void writePassword(String password) {
        mService.writePassword(password);
    }

    /**
     * Flashes a downloaded firmware image; metadata is the image's hex metadata from the cloud.
     * The callbacks run on the Bluetooth threads.
     */
    public void flashImage(String imagePath, String metadata, ImageFlasher.Callbacks callbacks) {
        // The hex metadata string is parsed into an ImageMetadataMessage before it is handed to
        // the service.
        mService.flashImage(ImageMetadataMessage.parse(metadata), imagePath, callbacks);
    }

    public void addCharacteristicValueListener(CharacteristicValueListener listener) {
        // ScanActivity may add the same listener twice; it hears each value once.
        mCharacteristicValueListeners.addIfAbsent(listener);
    }

    public void removeCharacteristicValueListener(CharacteristicValueListener listener) {
        mCharacteristicValueListeners.remove(listener);
    }

    /**
     * The listener hears at once when the service is already bound; otherwise binding starts.
     */
    public void addMyleBleServiceListener(MyleBleServiceListener listener) {
        // Added before the check, so the listener also hears every later connect after an unbind
        // and rebind; when already bound it is called at once on the caller's thread.
        mMyleBleServiceListeners.add(listener);
        if (mService != null) {
            listener.onServiceConnected(mService);
        } else {
            bindService();
        }
    }

    public void removeMyleBleServiceListener(MyleBleServiceListener listener) {
        mMyleBleServiceListeners.remove(listener);
    }

    /**
     * BleConnectionWorker starts from a background thread, so the service is bound once either way.
     */
    private synchronized void bindService() {
        // Together with synchronized, the flag turns a second call during a pending bind into a
        // no-op; that caller's request is still served, because onServiceConnected replays the
        // stored state.
        if (!mBinding) {
            mBinding = true;
            mContext.bindService(new Intent(mContext, MyleBleService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds only because the service hands back its LocalBinder to a caller in
            // the same process.
            mService = ((MyleBleService.LocalBinder) binder).getService();
            // The dispatcher is installed before start and scan run, so any value the service
            // reports after them already reaches the listeners.
            mService.setCharacteristicValueListener(mCharacteristicValueDispatcher);
            // Replays the stored request; with a null address this only brings the service up, as
            // start's comment says.
            mService.start(mAddress, mPassword);
            if (mScanning) {
                mService.startScan();
            }
            // Listeners hear last, after start and any scan have been issued to the service.
            for (MyleBleServiceListener listener : mMyleBleServiceListeners) {
                listener.onServiceConnected(mService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both lets the next bindService call bind again, and meanwhile the
            // null-checking getters fall back to their defaults.
            mService = null;
            mBinding = false;
        }
    };

    /**
     * Hands each value the service reads on to every CharacteristicValueListener.
     */
    private final CharacteristicValueListener mCharacteristicValueDispatcher = new CharacteristicValueListener() {
        @Override
        public void onAccelerometerSensitivity(byte level) {
            // Each dispatcher method has the same shape: it loops over the copy-on-write list, so
            // a listener removed during delivery may still get the current value.
            for (CharacteristicValueListener listener : mCharacteristicValueListeners) {
                listener.onAccelerometerSensitivity(level);
            }
        }

        @Override
        public void onPassword(String password) {
            for (CharacteristicValueListener listener : mCharacteristicValueListeners) {
                listener.onPassword(password);
            }
        }

        @Override
        public void onSilenceLevel(byte level) {
            for (CharacteristicValueListener listener : mCharacteristicValueListeners) {
                listener.onSilenceLevel(level);
            }
        }

        @Override
        public void onSilenceLength(byte length) {
            for (CharacteristicValueListener listener : mCharacteristicValueListeners) {
                listener.onSilenceLength(length);
            }
        }

        @Override
        public void onMicLevel(byte micLevel) {
            for (CharacteristicValueListener listener : mCharacteristicValueListeners) {
                listener.onMicLevel(micLevel);
            }
        }

        @Override
        public void onBatteryLevel(byte batteryLevel) {
            for (CharacteristicValueListener listener : mCharacteristicValueListeners) {
                listener.onBatteryLevel(batteryLevel);
            }
        }

        @Override
        public void onAudioLength(byte audioLength) {
            for (CharacteristicValueListener listener : mCharacteristicValueListeners) {
                listener.onAudioLength(audioLength);
            }
        }

        @Override
        public void onFirmwareVersion(String firmwareVersion) {
            for (CharacteristicValueListener listener : mCharacteristicValueListeners) {
                listener.onFirmwareVersion(firmwareVersion);
            }
        }

        @Override
        public void onHardwareVersion(String hardwareVersion) {
            for (CharacteristicValueListener listener : mCharacteristicValueListeners) {
                listener.onHardwareVersion(hardwareVersion);
            }
        }
    };

    /**
     * onServiceConnected runs either from addMyleBleServiceListener on the caller's thread or from
     * the connection callback.
     */
    public interface MyleBleServiceListener {
        void onServiceConnected(MyleBleService service);
    }

    /**
     * Gets the tap's settings and readings as they are read from it.
     */
    public interface CharacteristicValueListener {
        void onAccelerometerSensitivity(byte level);

        void onPassword(String password);

        void onSilenceLevel(byte level);

        void onSilenceLength(byte length);

        void onMicLevel(byte micLevel);

        void onBatteryLevel(byte batteryLevel);

        void onAudioLength(byte audioLength);

        void onFirmwareVersion(String firmwareVersion);

        void onHardwareVersion(String hardwareVersion);
    }
}
