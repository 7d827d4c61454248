package com.welreza.mylesdk;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's front to the tap: scanning, connecting, settings and tunes, through MyleBleService.
 * Issue 7 fills it in; what runs when the app merely starts already works.
 */
public class TapManager {
    private static final Object INIT_LOCK = new Object();
    private static TapManager instance;

    private final List<MyleBleServiceListener> mMyleBleServiceListeners = new CopyOnWriteArrayList<>();
    private final List<CharacteristicValueListener> mCharacteristicValueListeners = new CopyOnWriteArrayList<>();

    public static TapManager getInstance() {
        if (instance == null) {
            synchronized (INIT_LOCK) {
                if (instance == null) {
                    instance = new TapManager();
                }
            }
        }
        return instance;
    }

    private TapManager() {
    }

    /**
     * Whether MyleBleService is bound; it never is before issue 7.
     */
    public boolean isServiceAvailable() {
        return false;
    }

    public BluetoothDevice getConnectedTap() {
        throw new UnsupportedOperationException("issue 7");
    }

    public void playTune(byte tune) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void start(String address, String password) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void connectToTap(String address, String password) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void disconnectFromCurrentTap() {
        throw new UnsupportedOperationException("issue 7");
    }

    public void startScan() {
        throw new UnsupportedOperationException("issue 7");
    }

    public void stopScan() {
        throw new UnsupportedOperationException("issue 7");
    }

    public List<BluetoothDevice> getAvailableTaps() {
        throw new UnsupportedOperationException("issue 7");
    }

    public byte getConnectedTapBatteryLevel() {
        throw new UnsupportedOperationException("issue 7");
    }

    public String getConnectedTapHwVersion() {
        throw new UnsupportedOperationException("issue 7");
    }

    public TapConnectionStatus getTapConnectionStatus(BluetoothDevice device) {
        throw new UnsupportedOperationException("issue 7");
    }

    public String getTapName(BluetoothDevice device) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void readAccelerometerSensitivity() {
        throw new UnsupportedOperationException("issue 7");
    }

    public void writeAccelerometerSensitivity(byte level) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void addCharacteristicValueListener(CharacteristicValueListener listener) {
        mCharacteristicValueListeners.add(listener);
    }

    public void removeCharacteristicValueListener(CharacteristicValueListener listener) {
        mCharacteristicValueListeners.remove(listener);
    }

    public void addMyleBleServiceListener(MyleBleServiceListener listener) {
        mMyleBleServiceListeners.add(listener);
    }

    public void removeMyleBleServiceListener(MyleBleServiceListener listener) {
        mMyleBleServiceListeners.remove(listener);
    }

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
