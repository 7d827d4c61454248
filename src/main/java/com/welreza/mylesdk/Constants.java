/*
 * Gathers shared names as interface constants, which are implicitly public, static and final:
 * timestamp patterns for saved file names, notification strings, Bluetooth service and
 * characteristic UUIDs, receive-mode codes, a connection result enum and preference keys. Code can
 * reference them or implement the interface without creating any object.
 */
package com.welreza.mylesdk;

import java.util.UUID;

/**
 * TAP related UUIDs and constants
 */
public interface Constants {
    // File name patterns
    String LogFileNameFormat = "yyyy-MM-dd-HH-mm-ss'.log'";
    /**
     * Both file-name patterns give a 24-hour year-month-day-hour-minute-second stamp joined by
     * hyphens; the quotes make the extension literal text rather than pattern letters.
     */
    String AudioFileNameFormat = "yyyy-MM-dd-HH-mm-ss'.wav'";

    // Broadcast messages
    String TAP_NOTIFICATION_CONNECTION_STATUS = "tap-notification-tap-authed";
    /**
     * Every notification string is distinct, so a receiver matching by string equality can tell
     * them apart.
     */
    String TAP_NOTIFICATION_TAP_AUTH_FAILED = "tap-notification-tap-auth-failed";
    String TAP_NOTIFICATION_BATTERY_LEVEL = "tap-notification-battery-level";
    String TAP_NOTIFICATION_BATTERY_LEVEL_VALUE = "tap-notification-battery-level-value";
    String TAP_NOTIFICATION_MAC_ADDRESS = "tap-notification-mac-address";
    String TAP_NOTIFICATION_HW_VERSION = "tap-notification-hw-version";
    String TAP_NOTIFICATION_FW_VERSION = "tap-notification-fw-version";
    String TAP_NOTIFICATION_FILE_TRANSFER_START = "tap-notification-file-transfer-start";
    String TAP_NOTIFICATION_FILE_TRANSFER_END = "tap-notification-file-transfer-end";
    String TAP_NOTIFICATION_FILE_TIME_PARAM = "tap-notification-file-time-param";
    String TAP_NOTIFICATION_FILE_PATH_PARAM = "tap-notification-file-path-param";
    String TAP_NOTIFICATION_CONNECTION_STATUS_ADDRESS_PARAM = "tap-notification-tap-authed-param";
    String TAP_NOTIFICATION_TAP_AUTH_FAILED_PARAM = "tap-notification-tap-auth-failed-param";
    String TAP_NOTIFICATION_SCAN = "tap-notification-scan";

    // myle services and characteristics
    UUID MYLE_SERVICE_UUID = UUID.fromString("12174536-BE68-4383-B858-CE1DB0BD0FA9");
    /**
     * UUID.fromString runs when the interface is initialized and accepts hex digits in either
     * case; UUID equality compares the 128-bit value, so these match UUIDs written in any letter
     * case.
     */
    UUID MYLE_CHAR_SETTING_AUDIO_LENGTH = UUID.fromString("265A81D5-C02F-40FC-A8AF-16296294E3A1");
    UUID MYLE_CHAR_SETTING_MIC_LEVEL = UUID.fromString("4BA433FC-A3D4-403C-870B-7F02D935AB31");
    UUID MYLE_CHAR_SETTING_SILENCE_LEVEL = UUID.fromString("FC70C3BA-1B21-4EF6-B365-2C9D66D8EBB0");
    UUID MYLE_CHAR_SETTING_SILENCE_LENGTH = UUID.fromString("D654AA71-44EF-4031-92CA-58C40C2964E0");
    UUID MYLE_CHAR_SETTING_ACCELEROMETER_SENSITIVITY = UUID.fromString("C4EF09EE-C059-4F6E-91DF-03AEB8BDBE97");
    UUID MYLE_CHAR_SETTING_PASSWORD = UUID.fromString("2289E2CE-C329-4589-8FFC-9100907486A0");
    UUID MYLE_CHAR_COMMAND_AUDIO_FILE_DISPOSITION = UUID.fromString("D1EE2E44-89E1-4A95-8B49-E1141C7992C5");
    UUID MYLE_CHAR_COMMAND_AUDIO_FILE_RECEIVED = UUID.fromString("0507EDC8-78CE-45F9-9D3B-FDDDB5686AE5");
    UUID MYLE_CHAR_COMMAND_BLUETOOTH_LOCATOR = UUID.fromString("620F4601-C37C-458D-A79F-C55C7286F8F0");
    UUID MYLE_CHAR_COMMAND_FACTORY_RESET = UUID.fromString("79B17525-F67A-49A8-9542-3CD84BDE6B81");
    UUID MYLE_CHAR_COMMAND_PASSWORD = UUID.fromString("EA70BB9B-AACB-41E7-9D0F-371B7A87A02A");
    UUID MYLE_CHAR_COMMAND_UPDATE_TIME = UUID.fromString("D5634A82-0C12-4325-9EA1-71FDCBABFE50");
    UUID MYLE_CHAR_COMMAND_PLAY_CANNED_SEQUENCE = UUID.fromString("D5A4FCA0-B240-4B10-ACCE-FB899C7AEEF3");
    UUID MYLE_CHAR_STATUS_AUDIO_FILE_PACKET = UUID.fromString("684D284D-E43A-4D6C-A151-9839DA748490");
    UUID MYLE_CHAR_STATUS_AUDIO_FILE_SENT = UUID.fromString("B75B2C0C-BB10-4664-84C4-2AF1DB2A33E5");
    UUID MYLE_CHAR_STATUS_AUDIO_FILE_STORED = UUID.fromString("C61E2C40-839A-4237-856A-207DFA4D0FF5");
    UUID MYLE_CHAR_STATUS_PASSWORD_VALIDITY = UUID.fromString("F3C9FCCC-917C-4966-B745-F2C926A4E528");

    // Battery level service and characteristics
    UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    /**
     * The battery and device information entries are 16-bit assigned numbers placed into the
     * Bluetooth base UUID 0000xxxx-0000-1000-8000-00805f9b34fb, and only the xxxx part differs
     * between them.
     */
    UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    // Device info service and characteristics
    UUID DEVINFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    UUID DEVINFO_HARDWARE_REV_UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    UUID DEVINFO_FIRMWARE_REV_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    // Over-the-air update service UUIDs
    UUID OTA_SERVICE_UUID = UUID.fromString("F000FFC0-0451-4000-B000-000000000000");
    /**
     * The four update-service UUIDs differ only in the last two hex digits of the first group, C0
     * through C3.
     */
    UUID OTA_CHAR_IDENTITY_UUID = UUID.fromString("F000FFC1-0451-4000-B000-000000000000");
    UUID OTA_CHAR_BLOCK_UUID = UUID.fromString("F000FFC2-0451-4000-B000-000000000000");
    UUID OTA_CHAR_COUNT_UUID = UUID.fromString("F000FFC3-0451-4000-B000-000000000000");

    interface RECEIVE_MODE {
        /**
         * The three receive modes are the consecutive codes 30, 31 and 32.
         */
        int RECEIVE_AUDIO_FILE = 0x1E;
        int RECEIVE_LOG_FILE = 0x1F;
        int RECEIVE_NONE = 0x20;
    }

    enum ConnectState {
        /**
         * Only these two outcomes exist, so a switch over them needs no other case.
         */
        BLE_CONNECT_SUCCESS,
        BLE_CONNECT_FAIL
    }

    interface SharedPrefencesKeyword {
        // keyword for stored preferences values
        String LAST_CONNECTED_TAP_UUID = "LAST_CONNECTED_TAP_UUID";
        /**
         * Each preference key string is identical to its constant's name, so a stored entry can be
         * found by that name.
         */
        String LAST_CONNECTED_TAP_PASS = "LAST_CONNECTED_TAP_PASS";
    }
}
