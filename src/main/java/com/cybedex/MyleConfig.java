package com.cybedex;

import android.content.Context;

import com.welreza.mylesdk.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app keeps its files, and its settings. Each setting is read from the JVM system
 * property named beside it; without one, the value the code has always used applies.
 */
public class MyleConfig {

    private MyleConfig() {
        // This is a utility class
    }

    /**
     * The cloud's base URL: the production server, or the dev server for a dev-mode login.
     */
    public static String getServerUrl(boolean devMode) {
        // Read on every call, so a property set while running applies from the next call on.
        return devMode
                ? System.getProperty("cybedex.server.dev.url", "https://dev.myapp.example:444")
                : System.getProperty("cybedex.server.url", "https://api.myapp.example:443");
    }

    /**
     * Hawk credentials the app signs its app-ticket request with.
     */
    public static String getAppId() {
        return System.getProperty("cybedex.app.id", "cybedex-android");
    }

    public static String getAppKey() {
        return System.getProperty("cybedex.app.key", "cybedex-android-key");
    }

    public static String getAppAlgorithm() {
        return System.getProperty("cybedex.app.algorithm", "sha256");
    }

    /**
     * Base URLs of the two speech recognisers a record's provider picks.
     */
    public static String getIbmRecognizerUrl() {
        return System.getProperty("cybedex.recognizer.ibm.url", "https://stt-ibm.myapp.example");
    }

    public static String getNuanceRecognizerUrl() {
        return System.getProperty("cybedex.recognizer.nuance.url", "https://stt-nuance.myapp.example");
    }

    /**
     * Credentials of the two speech recognisers: the IBM-style one's API key, the Nuance-style
     * one's app id and app key.
     */
    public static String getIbmRecognizerApiKey() {
        return System.getProperty("cybedex.recognizer.ibm.key", "cybedex-ibm-key");
    }

    public static String getNuanceAppId() {
        return System.getProperty("cybedex.recognizer.nuance.app.id", "cybedex-android");
    }

    public static String getNuanceAppKey() {
        return System.getProperty("cybedex.recognizer.nuance.app.key", "cybedex-nuance-key");
    }

    /**
     * The folder both the app's and the tap SDK's day logs are written to.
     */
    public static File getLogsDir(Context context) {
        // Under the app's private files folder, so it goes with the app's data. It is created on
        // first use; later calls only check that it exists.
        File dir = new File(context.getFilesDir(), "logs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The folder the records' WAV files are kept in.
     */
    public static File getRecordsDir(Context context) {
        File dir = new File(context.getFilesDir(), "records");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Names a record's audio file after the time it was made, e.g. 2024-03-05-14-30-00.wav.
     */
    public static String getRecordAudioFileName(long millis) {
        // Locale.US keeps the digits ASCII whatever the device language, so names stay comparable.
        // The time is in the device's time zone. A new formatter per call, since SimpleDateFormat
        // is not thread-safe.
        return new SimpleDateFormat(Constants.AudioFileNameFormat, Locale.US).format(new Date(millis));
    }
}
