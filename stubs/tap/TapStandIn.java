// Stand-in for the tap, the wearable voice recorder: a plain Bluetooth LE peripheral behind
// Robolectric's Bluetooth shadows. It advertises the tap's service to scans, takes the GATT
// connections the app opens (ShadowBluetoothDevice's connection interceptor) and answers the GATT
// protocol the SDK (com.welreza.mylesdk) speaks: the PIN check, settings, battery and versions, audio
// files sent in numbered packets (sending again the ones asked for), and firmware images taken in
// OTA blocks, after which it restarts with the new version.
package tap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.welreza.mylesdk.AudioFileDispositionMessage;
import com.welreza.mylesdk.Constants;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TapStandIn {
    public static final String HARDWARE_VERSION = "1.0";

    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;
    private static final int PAYLOAD_SIZE = PACKET_SIZE - 2;
    private static final int BLOCK_SIZE = 16;
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    /** An audio file waiting on the tap; the dropped packets are left out of its first sending. */
    private static final class AudioFile {
        final int index;
        final byte[] data;
        final Set<Integer> dropped = new HashSet<>();

        AudioFile(int index, byte[] data) {
            this.index = index;
            this.data = data;
        }
    }

    private final BluetoothDevice mDevice;
    private final List<BluetoothGattService> mServices = new ArrayList<>();
    private final Map<UUID, BluetoothGattCharacteristic> mCharacteristics = new HashMap<>();
    private final Set<UUID> mNotifying = new HashSet<>();
    private final LinkedList<AudioFile> mFiles = new LinkedList<>();
    private final List<Byte> mTunes = new CopyOnWriteArrayList<>();
    /** The tap's radio: everything it does on its own runs here, one thing at a time. */
    private final ExecutorService mRadio = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "tap-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private volatile boolean mReachable = true;
    private volatile BluetoothGatt mGatt;
    private volatile BluetoothGattCallback mApp;
    private volatile boolean mAuthenticated;
    private int mNextFileIndex;
    private volatile int mResentPackets;
    private byte[] mImageHeader;
    private byte[] mImage;
    private volatile int mFlashedBlocks;

    /**
     * Switches Bluetooth on, and powers on a tap that scans find; it keeps the given PIN and runs
     * the given firmware.
     */
    public static TapStandIn start(String address, String name, String pin, String firmwareVersion) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        TapStandIn tap = new TapStandIn(adapter.getRemoteDevice(address), name, pin, firmwareVersion);
        tap.advertise(adapter, name);
        return tap;
    }

    private TapStandIn(BluetoothDevice device, String name, String pin, String firmwareVersion) {
        mDevice = device;
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::onNewGattConnection);

        BluetoothGattService myle = service(Constants.MYLE_SERVICE_UUID);
        for (UUID setting : new UUID[]{Constants.MYLE_CHAR_SETTING_AUDIO_LENGTH, Constants.MYLE_CHAR_SETTING_MIC_LEVEL,
                Constants.MYLE_CHAR_SETTING_SILENCE_LEVEL, Constants.MYLE_CHAR_SETTING_SILENCE_LENGTH}) {
            characteristic(myle, setting, READ | WRITE, new byte[]{10});
        }
        // new from the factory: no sensitivity set yet
        characteristic(myle, Constants.MYLE_CHAR_SETTING_ACCELEROMETER_SENSITIVITY, READ | WRITE, new byte[]{0});
        characteristic(myle, Constants.MYLE_CHAR_SETTING_PASSWORD, READ | WRITE, pin.getBytes(StandardCharsets.UTF_8));
        for (UUID command : new UUID[]{Constants.MYLE_CHAR_COMMAND_PASSWORD, Constants.MYLE_CHAR_COMMAND_AUDIO_FILE_DISPOSITION,
                Constants.MYLE_CHAR_COMMAND_AUDIO_FILE_RECEIVED, Constants.MYLE_CHAR_COMMAND_PLAY_CANNED_SEQUENCE}) {
            characteristic(myle, command, WRITE, null);
        }
        for (UUID status : new UUID[]{Constants.MYLE_CHAR_STATUS_PASSWORD_VALIDITY, Constants.MYLE_CHAR_STATUS_AUDIO_FILE_STORED,
                Constants.MYLE_CHAR_STATUS_AUDIO_FILE_PACKET, Constants.MYLE_CHAR_STATUS_AUDIO_FILE_SENT}) {
            characteristic(myle, status, NOTIFY, null);
        }
        // The level stays at this fixed value until setBatteryLevel changes it, unlike a real tap,
        // which reports the level it measures.
        characteristic(service(Constants.BATTERY_SERVICE_UUID), Constants.BATTERY_LEVEL_UUID, READ | NOTIFY, new byte[]{80});
        BluetoothGattService deviceInfo = service(Constants.DEVINFO_SERVICE_UUID);
        characteristic(deviceInfo, Constants.DEVINFO_HARDWARE_REV_UUID, READ, HARDWARE_VERSION.getBytes(StandardCharsets.UTF_8));
        characteristic(deviceInfo, Constants.DEVINFO_FIRMWARE_REV_UUID, READ, firmwareVersion.getBytes(StandardCharsets.UTF_8));
        BluetoothGattService ota = service(Constants.OTA_SERVICE_UUID);
        characteristic(ota, Constants.OTA_CHAR_IDENTITY_UUID, WRITE | NOTIFY, null);
        characteristic(ota, Constants.OTA_CHAR_BLOCK_UUID, WRITE | NOTIFY, null);
    }

    /** When unreachable, connections to the tap never complete. */
    public void setReachable(boolean reachable) {
        mReachable = reachable;
    }

    /** The current value of one of its characteristics, e.g. a setting the app wrote. */
    public byte[] getValue(UUID characteristic) {
        return mCharacteristics.get(characteristic).getValue();
    }

    public String getFirmwareVersion() {
        return new String(getValue(Constants.DEVINFO_FIRMWARE_REV_UUID), StandardCharsets.UTF_8);
    }

    public void setBatteryLevel(int level) {
        mRadio.execute(() -> notify(Constants.BATTERY_LEVEL_UUID, new byte[]{(byte) level}));
    }

    /**
     * Records a file of 8 kHz 16-bit mono PCM and announces it to a connected app; the packets
     * numbered in dropped get lost on the first sending.
     */
    public void sendAudioFile(byte[] pcm, int... dropped) {
        mRadio.execute(() -> {
            AudioFile file = new AudioFile(mNextFileIndex++, pcm);
            for (int packet : dropped) {
                file.dropped.add(packet);
            }
            mFiles.add(file);
            if (mFiles.size() == 1) {
                announce(file);
            }
        });
    }

    /** The packets sent again because the app asked for them. */
    public int getResentPackets() {
        return mResentPackets;
    }

    /** The firmware blocks taken so far for the image being flashed. */
    public int getFlashedBlocks() {
        return mFlashedBlocks;
    }

    public List<Byte> getPlayedTunes() {
        return mTunes;
    }

    private BluetoothGattService service(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mServices.add(service);
        return service;
    }

    private void characteristic(BluetoothGattService service, UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        mCharacteristics.put(uuid, characteristic);
    }

    /** Flags, the tap's service UUID and its name, as its advertising packet holds them. */
    private void advertise(BluetoothAdapter adapter, String name) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer packet = ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        packet.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        packet.put((byte) 17).put((byte) 0x07)
                .putLong(Constants.MYLE_SERVICE_UUID.getLeastSignificantBits())
                .putLong(Constants.MYLE_SERVICE_UUID.getMostSignificantBits());
        packet.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        ScanResult result = new ScanResult(mDevice, ScanRecord.parseFromBytes(packet.array()), -50, System.nanoTime());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Puts the tap between the app's GATT client and its callback. */
    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        for (BluetoothGattService service : mServices) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        if (mReachable) {
            mRadio.execute(() -> {
                mGatt = gatt;
                mApp = app;
                shadow.notifyConnection(mDevice.getAddress());
            });
        }
    }

    /** The app's side of one connection: the tap sees each write and then acts on it. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback mAppCallback;

        Link(BluetoothGattCallback app) {
            mAppCallback = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mRadio.execute(() -> {
                    if (mGatt == gatt) {
                        mGatt = null;
                        mAuthenticated = false;
                        mNotifying.clear();
                    }
                });
            }
            mAppCallback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mAppCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mAppCallback.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            mAppCallback.onCharacteristicWrite(gatt, characteristic, status);
            mRadio.execute(() -> onWrite(characteristic.getUuid(), value));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            boolean enabled = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mAppCallback.onDescriptorWrite(gatt, descriptor, status);
            mRadio.execute(() -> {
                if (enabled) {
                    mNotifying.add(uuid);
                } else {
                    mNotifying.remove(uuid);
                }
                if (enabled && uuid.equals(Constants.MYLE_CHAR_STATUS_AUDIO_FILE_STORED) && !mFiles.isEmpty()) {
                    announce(mFiles.getFirst());
                }
            });
        }
    }

    private void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = mCharacteristics.get(uuid);
        characteristic.setValue(value);
        BluetoothGatt gatt = mGatt;
        if (gatt != null && mNotifying.contains(uuid)) {
            mApp.onCharacteristicChanged(gatt, characteristic, value);
        }
    }

    private void onWrite(UUID uuid, byte[] value) {
        ByteBuffer in = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        if (uuid.equals(Constants.MYLE_CHAR_COMMAND_PASSWORD)) {
            mAuthenticated = Arrays.equals(value, getValue(Constants.MYLE_CHAR_SETTING_PASSWORD));
            notify(Constants.MYLE_CHAR_STATUS_PASSWORD_VALIDITY, new byte[]{(byte) (mAuthenticated ? 1 : 0)});
        } else if (!mAuthenticated) {
            return;
        } else if (uuid.equals(Constants.MYLE_CHAR_COMMAND_PLAY_CANNED_SEQUENCE)) {
            mTunes.add(value[0]);
        } else if (uuid.equals(Constants.MYLE_CHAR_COMMAND_AUDIO_FILE_DISPOSITION)) {
            // file index, command: 0 sends the file, 1 deletes it
            AudioFile file = mFiles.isEmpty() ? null : mFiles.getFirst();
            if (file != null && file.index == (in.getShort() & 0xffff)) {
                if (in.get() == AudioFileDispositionMessage.COMMAND_TRANSFER_FILE) {
                    for (int packet = 0; packet < packetCount(file); packet++) {
                        if (!file.dropped.remove(packet)) {
                            sendPacket(file, packet);
                        }
                    }
                    notify(Constants.MYLE_CHAR_STATUS_AUDIO_FILE_SENT, sent(file));
                } else {
                    next();
                }
            }
        } else if (uuid.equals(Constants.MYLE_CHAR_COMMAND_AUDIO_FILE_RECEIVED)) {
            // file index, count of the packet numbers that follow; none means all arrived
            AudioFile file = mFiles.isEmpty() ? null : mFiles.getFirst();
            if (file != null && file.index == (in.getShort() & 0xffff)) {
                int count = in.get();
                if (count == 0) {
                    next();
                } else {
                    for (int i = 0; i < count; i++) {
                        sendPacket(file, in.getShort() & 0xffff);
                        mResentPackets++;
                    }
                    notify(Constants.MYLE_CHAR_STATUS_AUDIO_FILE_SENT, sent(file));
                }
            }
        } else if (uuid.equals(Constants.OTA_CHAR_IDENTITY_UUID)) {
            onImageHeader(value);
        } else if (uuid.equals(Constants.OTA_CHAR_BLOCK_UUID)) {
            onImageBlock(in.getShort() & 0xffff, Arrays.copyOfRange(value, 2, 2 + BLOCK_SIZE));
        }
    }

    /** Metadata of the stored file: version, exists, time valid, codec, time (UTC), size, packet size, index. */
    private void announce(AudioFile file) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        ByteBuffer out = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) 1).put((byte) 1).put((byte) 1).put((byte) 0)
                .put((byte) now.get(Calendar.SECOND)).put((byte) now.get(Calendar.MINUTE))
                .put((byte) now.get(Calendar.HOUR_OF_DAY)).put((byte) (now.get(Calendar.DAY_OF_MONTH) - 1))
                .put((byte) now.get(Calendar.MONTH)).put((byte) (now.get(Calendar.YEAR) - 2000))
                .putInt(file.data.length).putShort((short) PACKET_SIZE).putShort((short) file.index);
        notify(Constants.MYLE_CHAR_STATUS_AUDIO_FILE_STORED, out.array());
    }

    /** The current file is done with; the next one, if any, is announced. */
    private void next() {
        mFiles.removeFirst();
        if (!mFiles.isEmpty()) {
            announce(mFiles.getFirst());
        }
    }

    private static int packetCount(AudioFile file) {
        return (file.data.length + PAYLOAD_SIZE - 1) / PAYLOAD_SIZE;
    }

    private void sendPacket(AudioFile file, int packet) {
        int from = packet * PAYLOAD_SIZE;
        int to = Math.min(from + PAYLOAD_SIZE, file.data.length);
        ByteBuffer out = ByteBuffer.allocate(2 + to - from).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) packet).put(file.data, from, to - from);
        notify(Constants.MYLE_CHAR_STATUS_AUDIO_FILE_PACKET, out.array());
    }

    private static byte[] sent(AudioFile file) {
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) file.index).array();
    }

    /**
     * An image header: CRC-16, version (3 bytes), type, start address and length (3 bytes each).
     * The image the tap runs already is refused with the tap's own image metadata; another one is
     * taken block by block from the first.
     */
    private void onImageHeader(byte[] header) {
        String version = String.format("%d.%d.%d", header[2], header[3], header[4]);
        if (version.equals(getFirmwareVersion())) {
            notify(Constants.OTA_CHAR_IDENTITY_UUID, Arrays.copyOfRange(header, 2, 12));
            return;
        }
        mImageHeader = header;
        mImage = new byte[(header[9] & 0xff) + ((header[10] & 0xff) << 8) + ((header[11] & 0xff) << 16)];
        mFlashedBlocks = 0;
        requestBlock(0);
    }

    /**
     * After the last block the tap checks the image's CRC: a good image makes it restart with the
     * new version, a bad one is reported as block 0xFFFF.
     */
    private void onImageBlock(int block, byte[] data) {
        if (mImage == null) {
            return;
        }
        System.arraycopy(data, 0, mImage, block * BLOCK_SIZE, Math.min(BLOCK_SIZE, mImage.length - block * BLOCK_SIZE));
        mFlashedBlocks++;
        if ((block + 1) * BLOCK_SIZE < mImage.length) {
            requestBlock(block + 1);
        } else if (crc(mImage) == ((mImageHeader[0] & 0xff) + ((mImageHeader[1] & 0xff) << 8))) {
            String version = String.format("%d.%d.%d", mImageHeader[2], mImageHeader[3], mImageHeader[4]);
            mCharacteristics.get(Constants.DEVINFO_FIRMWARE_REV_UUID).setValue(version.getBytes(StandardCharsets.UTF_8));
            mImage = null;
            restart();
        } else {
            mImage = null;
            requestBlock(0xffff);
        }
    }

    private void requestBlock(int block) {
        notify(Constants.OTA_CHAR_BLOCK_UUID, new byte[]{(byte) block, (byte) (block >> 8)});
    }

    /** Drops the connection as a restart does; the app connects again. */
    private void restart() {
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        mAuthenticated = false;
        mNotifying.clear();
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(mDevice.getAddress());
    }

    /** CRC-16/CCITT (polynomial 0x1021, start 0xFFFF), as the image's metadata holds it. */
    private static int crc(byte[] data) {
        int crc = 0xffff;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xffff;
            }
        }
        return crc;
    }
}
