/*
 * Drives a tap from discovery to an authenticated link and then serves it. startScan fills
 * mAvailableTaps, and start or connect opens a GATT connection whose callback discovers services,
 * builds a fresh GattOperationQueue, enables the PIN-verdict notification and writes the PIN. An
 * accepted PIN queues the battery and version reads, and the firmware value moves the status from
 * Authenticating to Connected. Every read, write and descriptor write goes through mQueue, which
 * advances only when a completion callback calls processNext. mTap, mGatt and mQueue are shared
 * with Bluetooth callback threads, so start, connect, disconnect and the connection-state handler
 * all hold the service's lock.
 */
package com.welreza.mylesdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;

import com.cybedex.MyleApplication;
import com.cybedex.MyleConfig;
import com.cybedex.audio.WaveHeader;
import com.cybedex.processor.ActionProcessor;
import com.cybedex.storage.LocalStorage;
import com.welreza.mylesdk.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service that talks to the tap over Bluetooth LE: scans for taps, connects to one and
 * authenticates with its PIN, reads and writes its characteristics one at a time through a
 * GattOperationQueue, receives its audio files and flashes firmware images. Connection changes
 * and battery readings go out as the local broadcasts named in Constants.
 */
public class MyleBleService extends Service {
    /**
     * Tag for every trace line and error log, also passed to each TraceListener.
     */
    private static final String TAG = MyleBleService.class.getSimpleName();

    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the tap send that characteristic's notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * First byte of a PIN-validity notification meaning accepted; any other value counts as
     * refused.
     */
    private static final byte PASSWORD_VALID = 1;
    /**
     * The tap records 8 kHz 16-bit mono PCM, as the phone's recorder does.
     */
    private static final int AUDIO_SAMPLE_RATE = 8000;
    /**
     * Battery percentage at or below which the low-battery notification can fire.
     */
    private static final int BATTERY_LOW_LEVEL = 20;
    /**
     * Record notifications use the record id and the transactions notice -1.
     */
    private static final int BATTERY_NOTIFICATION_ID = -2;

    /**
     * Handed to clients that bind in this process, so they call the service's methods directly.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Posts value relays and new-record processing to the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so trace can iterate while another thread adds a listener.
     */
    private final List<TraceListener> mTraceListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by address in first-seen order; iterating it must hold the map's own lock, as
     * getAvailableTaps does.
     */
    private final Map<String, BluetoothDevice> mAvailableTaps = Collections.synchronizedMap(new LinkedHashMap<String, BluetoothDevice>());
    /**
     * Last status per tap address, written by setStatus from both callers' threads and Bluetooth
     * threads.
     */
    private final Map<String, TapConnectionStatus> mTapStatuses = new ConcurrentHashMap<>();
    private final FileReceiver mFileReceiver = new FileReceiver();
    private final ImageFlasher mImageFlasher = new ImageFlasher();

    private BluetoothAdapter mBluetoothAdapter;
    private TapManager.CharacteristicValueListener mCharacteristicValueListener;
    private ImageFlasher.Callbacks mImageFlasherCallbacks;

    /**
     * The tap connected or being connected to; null after a disconnection asked for or a refused
     * PIN, so only an unexpected disconnection reconnects.
     */
    private volatile BluetoothDevice mTap;
    /**
     * The PIN written in onServicesDiscovered on every connection and reconnection; writePassword
     * replaces it.
     */
    private volatile String mPassword;
    /**
     * Null while disconnected; replaced when a lost connection is reopened.
     */
    private volatile BluetoothGatt mGatt;
    /**
     * Rebuilt on each service discovery. It is null between a drop and the next discovery, which
     * makes read, write and processNext do nothing.
     */
    private volatile GattOperationQueue mQueue;
    /**
     * -1 means unknown; it is reset on every disconnection.
     */
    private volatile byte mBatteryLevel = -1;
    private volatile String mHwVersion;
    private volatile String mFwVersion;

    public class LocalBinder extends Binder {
        public MyleBleService getService() {
            return MyleBleService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Stops the scan and closes the GATT connection before the service goes away; disconnect
        // also broadcasts the tap as Disconnected.
        stopScan();
        disconnect();
        super.onDestroy();
    }

    public void addTraceListener(TraceListener listener) {
        // The check keeps a listener from receiving each line twice.
        if (!mTraceListeners.contains(listener)) {
            mTraceListeners.add(listener);
        }
    }

    /**
     * Package-private for TapManager. onValue reads this field only when its main-thread relay
     * runs, so whichever listener is set at that moment gets the value.
     */
    void setCharacteristicValueListener(TapManager.CharacteristicValueListener listener) {
        mCharacteristicValueListener = listener;
    }

    public void startScan() {
        // There is no scanner while Bluetooth is off.
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            trace("Bluetooth is off, no scan");
            return;
        }
        trace("Scanning for taps");
        // Only devices advertising the tap service are reported, and the results arrive at
        // mScanCallback.
        List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(Constants.MYLE_SERVICE_UUID)).build());
        scanner.startScan(filters, new ScanSettings.Builder().build(), mScanCallback);
    }

    public void stopScan() {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        // With Bluetooth off there is no scanner and nothing to stop.
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    public List<BluetoothDevice> getAvailableTaps() {
        // The copy is taken under the map's lock, so callers can iterate it while scan results
        // keep arriving.
        synchronized (mAvailableTaps) {
            return new ArrayList<>(mAvailableTaps.values());
        }
    }

    public TapConnectionStatus getTapConnectionStatus(BluetoothDevice device) {
        // A null device, or an address that was never given a status, reads as Disconnected.
        TapConnectionStatus status = device != null ? mTapStatuses.get(device.getAddress()) : null;
        return status != null ? status : TapConnectionStatus.Disconnected;
    }

    /**
     * The tap once its PIN is accepted and its versions are read, else null.
     */
    public BluetoothDevice getConnectedTap() {
        // Read once, so the status check and the returned value concern the same device even if
        // another thread changes mTap.
        BluetoothDevice tap = mTap;
        return getTapConnectionStatus(tap) == TapConnectionStatus.Connected ? tap : null;
    }

    public byte getBatteryLevel() {
        return mBatteryLevel;
    }

    public String getHwVersion() {
        return mHwVersion;
    }

    /**
     * Connects to the remembered tap unless it is the one already connected or being connected;
     * it waits until the tap is in range. With Bluetooth off there was no connection to wait on.
     */
    public synchronized void start(String address, String password) {
        BluetoothDevice tap = mTap;
        // Worked cases: no remembered tap, a different tap, or no GATT object all lead to a
        // connection. The same address with a live GATT object, whether connecting or connected,
        // is left alone. A null address does nothing.
        if (address != null && (tap == null || !tap.getAddress().equals(address) || mGatt == null)) {
            connect(address, password, true);
        }
    }

    /**
     * Leaves the current tap for the one the user picked.
     */
    public synchronized void connect(String address, String password) {
        // autoConnect false asks for a direct connection now instead of waiting in the background
        // for the tap.
        connect(address, password, false);
    }

    private void connect(String address, String password, boolean autoConnect) {
        // Closes the previous connection first, so its tap is broadcast as Disconnected before the
        // new one becomes Connecting.
        disconnect();
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        trace("Connecting to " + address);
        // Adds the tap when it was never scanned, so lists show the tap being connected to.
        synchronized (mAvailableTaps) {
            if (!mAvailableTaps.containsKey(address)) {
                mAvailableTaps.put(address, device);
            }
        }
        // mTap is set before connectGatt because the connection callback closes any GATT whose
        // device is not mTap. The callers hold the service lock, so the callback cannot read mTap
        // or mGatt before this method returns.
        mTap = device;
        mPassword = password;
        setStatus(device, TapConnectionStatus.Connecting);
        // autoConnect true waits until the tap comes into range; false tries to reach it directly.
        mGatt = device.connectGatt(this, autoConnect, mGattCallback);
    }

    public synchronized void disconnect() {
        // Snapshot, then clear: with mTap null, a late disconnection event for this GATT is
        // treated as given up and is not reconnected.
        BluetoothDevice tap = mTap;
        BluetoothGatt gatt = mGatt;
        mTap = null;
        mGatt = null;
        // mQueue is cleared so that processNext, read and write do nothing until the next service
        // discovery.
        if (mQueue != null) mQueue.close();
        mQueue = null;
        mBatteryLevel = -1;
        if (gatt != null) {
            // close releases the client, and no further callbacks come for this GATT object
            // afterwards.
            gatt.disconnect();
            gatt.close();
        }
        if (tap != null) {
            trace("Disconnected from " + tap.getAddress());
            // setStatus sends this as a scan notice, so lists of taps update.
            setStatus(tap, TapConnectionStatus.Disconnected);
        }
    }

    /**
     * The new PIN is written to the tap and used from now on to authenticate.
     */
    public void writePassword(String password) {
        // Goes through the queue, so the write is dropped when no queue exists. mPassword changes
        // either way and is the PIN sent at the next service discovery.
        write(Constants.MYLE_SERVICE_UUID, Constants.MYLE_CHAR_SETTING_PASSWORD, password.getBytes(StandardCharsets.UTF_8));
        mPassword = password;
    }

    public void read(UUID service, UUID characteristic) {
        // Both are read from the current connection; the read is skipped when not connected or
        // when the tap lacks the characteristic.
        GattOperationQueue queue = mQueue;
        BluetoothGattCharacteristic chrt = getCharacteristic(mGatt, service, characteristic);
        if (queue != null && chrt != null) {
            queue.readCharacteristic(chrt);
        }
    }

    public void write(UUID service, UUID characteristic, byte[] value) {
        // Only the queue is checked here; the characteristic is looked up on the current mGatt.
        GattOperationQueue queue = mQueue;
        if (queue != null) {
            queue.writeCharacteristic(getCharacteristic(mGatt, service, characteristic), value);
        }
    }

    /**
     * Sends the image to the connected tap; the callbacks run on the Bluetooth threads. The tap
     * restarts with the new image, and the flashing completes once the version it then reports
     * is the image's.
     */
    public void flashImage(ImageMetadataMessage metadata, String imagePath, ImageFlasher.Callbacks callbacks) {
        // The caller's callbacks are kept for mImageFlasherListener, which does the Bluetooth side
        // and then forwards to them.
        mImageFlasherCallbacks = callbacks;
        mImageFlasher.start(metadata, imagePath, mImageFlasherListener);
    }

    private static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID service, UUID characteristic) {
        // Null when there is no GATT, when the service was not discovered or is absent, or when
        // the characteristic is absent.
        BluetoothGattService gattService = gatt != null ? gatt.getService(service) : null;
        return gattService != null ? gattService.getCharacteristic(characteristic) : null;
    }

    private void enableNotification(BluetoothGatt gatt, GattOperationQueue queue, UUID service, UUID characteristic) {
        BluetoothGattCharacteristic chrt = getCharacteristic(gatt, service, characteristic);
        if (chrt != null) {
            // Two steps: the local flag routes the tap's notifications to mGattCallback, and the
            // descriptor write, queued behind earlier operations, asks the tap to send them. A
            // missing characteristic skips both.
            gatt.setCharacteristicNotification(chrt, true);
            queue.writeDescriptor(chrt.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
    }

    /**
     * A tap that is now connected goes out as the "authed" notice, once per connection; any other
     * change as a scan notice, so lists of taps show it.
     */
    private void setStatus(BluetoothDevice tap, TapConnectionStatus status) {
        // The status is stored before the broadcast, so receivers that call getTapConnectionStatus
        // see the new value.
        mTapStatuses.put(tap.getAddress(), status);
        String action = status == TapConnectionStatus.Connected ? Constants.TAP_NOTIFICATION_CONNECTION_STATUS : Constants.TAP_NOTIFICATION_SCAN;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action)
                .putExtra(Constants.TAP_NOTIFICATION_CONNECTION_STATUS_ADDRESS_PARAM, tap.getAddress()));
    }

    private void trace(String text) {
        // Sent to the app log first, then to each TraceListener on the calling thread.
        LogUtils.mLogD(TAG, text);
        for (TraceListener listener : mTraceListeners) {
            listener.onTrace(TAG, text);
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // put returns null only for a new address, so each tap is traced and broadcast once
            // while it stays in the map; repeated advertisements just refresh the device object.
            if (mAvailableTaps.put(device.getAddress(), device) == null) {
                trace("Found tap " + device.getAddress());
                LocalBroadcastManager.getInstance(MyleBleService.this).sendBroadcast(new Intent(Constants.TAP_NOTIFICATION_SCAN));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The error code is only traced; the scan is not retried here.
            trace("Scan failed: " + errorCode);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Same lock as start, connect and disconnect, so mTap and mGatt cannot change while
            // this handler runs.
            synchronized (MyleBleService.this) {
                BluetoothDevice tap = mTap;
                // equals(null) is false, so once disconnect has cleared mTap, every late event for
                // an old GATT only closes it.
                if (!gatt.getDevice().equals(tap)) {
                    // A connection given up or replaced meanwhile
                    gatt.close();
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    trace("Connected to " + tap.getAddress() + ", discovering services");
                    // The new or reopened GATT object becomes current; services must be discovered
                    // before any characteristic can be found.
                    mGatt = gatt;
                    setStatus(tap, TapConnectionStatus.Authenticating);
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Every drop ends here whatever the status, including a failed direct attempt
                    // from connect. The tap is then reopened with autoConnect true, which waits
                    // until it is in range.
                    trace(String.format(Locale.US, "Connection to %s lost (status %d), reconnecting", tap.getAddress(), status));
                    gatt.close();
                    // The lost link's queue is discarded; a new one comes with the next service
                    // discovery.
                    if (mQueue != null) mQueue.close();
                    mQueue = null;
                    mBatteryLevel = -1;
                    // isInProgress is asked again after handleDisconnection, so the version check
                    // is armed only while the flasher still counts the flashing as running.
                    if (mImageFlasher.isInProgress()) {
                        mImageFlasher.handleDisconnection();
                        // A flashing still in progress has sent its last blocks: the tap restarts
                        // with the new image, whose version is checked once it is back.
                        mImageFlasher.setIsVersionCheck(mImageFlasher.isInProgress());
                    }
                    // The status goes back to Connecting, sent as a scan notice, until the
                    // reopened link is authenticated again.
                    setStatus(tap, TapConnectionStatus.Connecting);
                    mGatt = tap.connectGatt(MyleBleService.this, true, this);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Each discovery gets a fresh queue, and any old one is closed. The PIN-validity
            // notification is enabled before the PIN is written, and the queue keeps that order,
            // so the tap's verdict arrives as a notification.
            GattOperationQueue queue = new GattOperationQueue(gatt);
            if (mQueue != null) mQueue.close();
            mQueue = queue;
            enableNotification(gatt, queue, Constants.MYLE_SERVICE_UUID, Constants.MYLE_CHAR_STATUS_PASSWORD_VALIDITY);
            queue.writeCharacteristic(getCharacteristic(gatt, Constants.MYLE_SERVICE_UUID, Constants.MYLE_CHAR_COMMAND_PASSWORD),
                    mPassword.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read delivers no value, but processNext still runs, so one failure does not
            // stall the queue.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onValue(gatt, characteristic.getUuid(), characteristic.getValue());
            }
            processNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Writes and descriptor writes only advance the queue; their status is not looked at.
            processNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            processNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // One override exists per platform API level; both pass the new value to
            // onNotification.
            onNotification(gatt, characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onNotification(gatt, characteristic.getUuid(), value);
        }
    };

    private void processNext() {
        // Read once; after a disconnection there is no queue to advance.
        GattOperationQueue queue = mQueue;
        if (queue != null) {
            queue.processNext();
        }
    }

    private void onNotification(BluetoothGatt gatt, UUID uuid, byte[] value) {
        if (uuid.equals(Constants.MYLE_CHAR_STATUS_PASSWORD_VALIDITY)) {
            // The tap's answer to the written PIN; only a first byte of 1 counts as acceptance.
            onPasswordValidity(gatt, value[0] == PASSWORD_VALID);
        } else if (uuid.equals(Constants.MYLE_CHAR_STATUS_AUDIO_FILE_STORED)) {
            AudioFileStoredMessage message = new AudioFileStoredMessage(value);
            trace(message.toString());
            // The receiver is started before the transfer command is queued, so it is ready when
            // the first packets arrive. Files the tap reports as absent are ignored.
            if (message.doesFileExist()) {
                mFileReceiver.start(message, mFileReceiverCallbacks);
                write(Constants.MYLE_SERVICE_UUID, Constants.MYLE_CHAR_COMMAND_AUDIO_FILE_DISPOSITION,
                        new AudioFileDispositionMessage(message.getFileIndex(), AudioFileDispositionMessage.COMMAND_TRANSFER_FILE).toBytes());
            }
        } else if (uuid.equals(Constants.MYLE_CHAR_STATUS_AUDIO_FILE_PACKET)) {
            mFileReceiver.addPacket(new AudioFilePacketMessage(value));
        } else if (uuid.equals(Constants.MYLE_CHAR_STATUS_AUDIO_FILE_SENT)) {
            mFileReceiver.fileSent(new AudioFileSentMessage(value));
        } else if (uuid.equals(Constants.OTA_CHAR_IDENTITY_UUID)) {
            // OTA identity notifications go to the flasher's reject handling, read as the metadata
            // of the image already on the tap.
            mImageFlasher.handleReject(new ExistingImageMetadata(value));
        } else if (uuid.equals(Constants.OTA_CHAR_BLOCK_UUID)) {
            // The requested block number is little-endian: bytes 0x05 0x01 give 5 + 256 = 261. The
            // masks keep bytes of 0x80 and above from sign-extending into negative numbers.
            mImageFlasher.handleNextBlock((value[0] & 0xff) + ((value[1] & 0xff) << 8));
        } else {
            // Anything else, such as battery-level notifications, is handled like a read value.
            onValue(gatt, uuid, value);
        }
    }

    private void onPasswordValidity(BluetoothGatt gatt, boolean valid) {
        // The address is taken before disconnect clears the connection.
        String address = gatt.getDevice().getAddress();
        if (valid) {
            trace("PIN accepted by " + address);
            // The tap counts as connected once its firmware version, read last, is known.
            GattOperationQueue queue = mQueue;
            // Queued in this order, so the firmware version, which sets Connected in onValue, is
            // read after the battery level and hardware version; the notification setups queue
            // behind these reads.
            read(Constants.BATTERY_SERVICE_UUID, Constants.BATTERY_LEVEL_UUID);
            read(Constants.DEVINFO_SERVICE_UUID, Constants.DEVINFO_HARDWARE_REV_UUID);
            read(Constants.DEVINFO_SERVICE_UUID, Constants.DEVINFO_FIRMWARE_REV_UUID);
            enableNotification(gatt, queue, Constants.BATTERY_SERVICE_UUID, Constants.BATTERY_LEVEL_UUID);
            enableNotification(gatt, queue, Constants.MYLE_SERVICE_UUID, Constants.MYLE_CHAR_STATUS_AUDIO_FILE_PACKET);
            enableNotification(gatt, queue, Constants.MYLE_SERVICE_UUID, Constants.MYLE_CHAR_STATUS_AUDIO_FILE_SENT);
            enableNotification(gatt, queue, Constants.MYLE_SERVICE_UUID, Constants.MYLE_CHAR_STATUS_AUDIO_FILE_STORED);
        } else {
            trace("PIN refused by " + address);
            // disconnect clears mTap, so the drop that follows is not reconnected; the failure
            // broadcast carries the tap's address.
            disconnect();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.TAP_NOTIFICATION_TAP_AUTH_FAILED)
                    .putExtra(Constants.TAP_NOTIFICATION_TAP_AUTH_FAILED_PARAM, address));
        }
    }

    private void onValue(BluetoothGatt gatt, final UUID uuid, final byte[] value) {
        if (uuid.equals(Constants.BATTERY_LEVEL_UUID)) {
            // The battery level is the first byte, as a percentage.
            onBatteryLevel(value[0]);
        } else if (uuid.equals(Constants.DEVINFO_HARDWARE_REV_UUID)) {
            mHwVersion = new String(value, StandardCharsets.UTF_8);
        } else if (uuid.equals(Constants.DEVINFO_FIRMWARE_REV_UUID)) {
            mFwVersion = new String(value, StandardCharsets.UTF_8);
            trace("Firmware " + mFwVersion + ", hardware " + mHwVersion);
            // A version read while the flasher awaits its check completes the flashing with that
            // version.
            if (mImageFlasher.getIsVersionCheck()) {
                mImageFlasher.handleCompletion(mFwVersion);
            }
            BluetoothDevice tap = gatt.getDevice();
            // Only the first firmware read on a connection promotes Authenticating to Connected;
            // later reads do not broadcast again.
            if (getTapConnectionStatus(tap) == TapConnectionStatus.Authenticating) {
                setStatus(tap, TapConnectionStatus.Connected);
            }
        }
        // The listeners are told on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs on the main thread; uuid and value
                // are captured by the runnable.
                TapManager.CharacteristicValueListener listener = mCharacteristicValueListener;
                if (uuid.equals(Constants.BATTERY_LEVEL_UUID)) {
                    listener.onBatteryLevel(value[0]);
                } else if (uuid.equals(Constants.DEVINFO_HARDWARE_REV_UUID)) {
                    listener.onHardwareVersion(new String(value, StandardCharsets.UTF_8));
                } else if (uuid.equals(Constants.DEVINFO_FIRMWARE_REV_UUID)) {
                    listener.onFirmwareVersion(new String(value, StandardCharsets.UTF_8));
                } else if (uuid.equals(Constants.MYLE_CHAR_SETTING_AUDIO_LENGTH)) {
                    // Settings are single bytes, passed on as they are.
                    listener.onAudioLength(value[0]);
                } else if (uuid.equals(Constants.MYLE_CHAR_SETTING_MIC_LEVEL)) {
                    listener.onMicLevel(value[0]);
                } else if (uuid.equals(Constants.MYLE_CHAR_SETTING_SILENCE_LEVEL)) {
                    listener.onSilenceLevel(value[0]);
                } else if (uuid.equals(Constants.MYLE_CHAR_SETTING_SILENCE_LENGTH)) {
                    listener.onSilenceLength(value[0]);
                } else if (uuid.equals(Constants.MYLE_CHAR_SETTING_ACCELEROMETER_SENSITIVITY)) {
                    listener.onAccelerometerSensitivity(value[0]);
                } else if (uuid.equals(Constants.MYLE_CHAR_SETTING_PASSWORD)) {
                    listener.onPassword(new String(value, StandardCharsets.UTF_8));
                }
            }
        });
    }

    /**
     * Tells the user once when the level falls to the low mark, as the notification settings
     * allow; the last level is kept to know when it falls.
     */
    private void onBatteryLevel(byte level) {
        // Kept for getBatteryLevel.
        mBatteryLevel = level;
        // Notifies only when the level crosses the mark, compared with the level saved last time:
        // saved 21 and new 20 notifies, but saved 20 and new 19 does not. The user's battery
        // notification setting must also be on.
        if (level <= BATTERY_LOW_LEVEL && LocalStorage.getBatteryLevel() > BATTERY_LOW_LEVEL
                && LocalStorage.isNotificationBatteryLevel()) {
            // Tapping the notification opens the app's launcher activity.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            MyleApplication.showNotification(String.format(Locale.getDefault(), "The tap's battery is low: %d%%", level),
                    intent, BATTERY_NOTIFICATION_ID);
        }
        // Saved after the check, so the next reading is compared with this one.
        LocalStorage.saveBatteryLevel(level);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.TAP_NOTIFICATION_BATTERY_LEVEL)
                .putExtra(Constants.TAP_NOTIFICATION_BATTERY_LEVEL_VALUE, level));
    }

    /**
     * Writes a received audio file as a WAV in the records folder, named after the time the tap
     * recorded it, and makes a new record of it.
     */
    private void saveRecord(final Date date, byte[] data) {
        // The file name comes from the tap's recording time, through MyleConfig.
        final File file = new File(MyleConfig.getRecordsDir(this), MyleConfig.getRecordAudioFileName(date.getTime()));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The header comes first, sized for data.length bytes of samples, followed by the raw
            // samples as received.
            new WaveHeader((short) 1, (short) 1, AUDIO_SAMPLE_RATE, (short) 16, data.length).write(out);
            out.write(data);
        } catch (IOException e) {
            LogUtils.mLogE(TAG, "Unable to write " + file, e);
            // On a write error no record is created.
            return;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogUtils.mLogE(TAG, "Unable to close " + file, e);
            }
        }
        // The connection details are captured now, so the record keeps the tap and versions of
        // this transfer even if the link changes before the main thread runs.
        final BluetoothDevice tap = mTap;
        final String hwVersion = mHwVersion;
        final String fwVersion = mFwVersion;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The record is processed on the main thread, with the language active at that
                // moment.
                new ActionProcessor().processNewRecord(file.getAbsolutePath(), date.getTime(), LocalStorage.getActiveLanguageId(),
                        tap != null ? tap.getAddress() : null, hwVersion, fwVersion);
            }
        });
    }

    private final FileReceiver.Callbacks mFileReceiverCallbacks = new FileReceiver.Callbacks() {
        @Override
        public void onComplete(Date date, byte[] data, int bytesPerSecondTransfferSpeed, int missingPacketsCount, int duplicatedPacketsCount) {
            trace(String.format(Locale.US, "Audio file of %d bytes received at %d bytes/s, %d packets asked again, %d duplicates",
                    data.length, bytesPerSecondTransfferSpeed, missingPacketsCount, duplicatedPacketsCount));
            // Saving the file runs on the calling thread; only the record processing moves to the
            // main thread.
            saveRecord(date, data);
        }

        @Override
        public void onProgress(double progress) {
            trace(String.format(Locale.US, "Audio file %.0f%% received", progress));
        }

        @Override
        public void onAcknowledge(AudioFileReceivedMessage message) {
            // The receiver's acknowledgements go back to the tap through the queue.
            write(Constants.MYLE_SERVICE_UUID, Constants.MYLE_CHAR_COMMAND_AUDIO_FILE_RECEIVED, message.toBytes());
        }
    };

    private final ImageFlasher.Callbacks mImageFlasherListener = new ImageFlasher.Callbacks() {
        @Override
        public void onInit(ImageMetadataMessage imageMetadataMessage) {
            trace("Flashing image " + imageMetadataMessage.getVersion());
            BluetoothGatt gatt = mGatt;
            GattOperationQueue queue = mQueue;
            // Both OTA notifications are enabled before the identity is written, and the queue
            // keeps that order, so the tap's answers to the identity are not missed.
            enableNotification(gatt, queue, Constants.OTA_SERVICE_UUID, Constants.OTA_CHAR_IDENTITY_UUID);
            enableNotification(gatt, queue, Constants.OTA_SERVICE_UUID, Constants.OTA_CHAR_BLOCK_UUID);
            write(Constants.OTA_SERVICE_UUID, Constants.OTA_CHAR_IDENTITY_UUID, imageMetadataMessage.toBytes());
            mImageFlasherCallbacks.onInit(imageMetadataMessage);
        }

        @Override
        public void onSendBlock(SendBlockMessage sendBlockMessage) {
            // Each block the tap asks for is queued as one write.
            write(Constants.OTA_SERVICE_UUID, Constants.OTA_CHAR_BLOCK_UUID, sendBlockMessage.toBytes());
        }

        @Override
        public void onProgress(double percentage) {
            mImageFlasherCallbacks.onProgress(percentage);
        }

        @Override
        public void onComplete() {
            trace("Image flashed");
            mImageFlasherCallbacks.onComplete();
        }

        @Override
        public void onException(ImageFlasher.ImageFlasherException e) {
            // Logged in the app log, then forwarded to the caller.
            LogUtils.mLogE(TAG, "Flashing failed", e);
            mImageFlasherCallbacks.onException(e);
        }
    };

    /**
     * Gets the service's trace lines, e.g. to write them into the app's log.
     */
    public interface TraceListener {
        /**
         * Called synchronously from trace, so it runs on whichever thread traced: a Bluetooth
         * callback thread or a caller's.
         */
        void onTrace(String tag, String text);
    }
}
