package com.cybedex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welreza.mylesdk.Constants;

/**
 * The tap last connected to and its PIN, under the tap SDK's preference keys.
 */
public class PreferenceUtils {
    private PreferenceUtils() {
        // This is a utility class
    }

    /**
     * Null when no tap has been chosen yet.
     */
    public static String getAddressDevice(Context context) {
        // The address stored by setAddressDevice.
        return getPrefs(context).getString(Constants.SharedPrefencesKeyword.LAST_CONNECTED_TAP_UUID, null);
    }

    public static void setAddressDevice(Context context, String address) {
        // apply() writes to disk in the background. A read right after in the same process already
        // sees the new value.
        getPrefs(context).edit().putString(Constants.SharedPrefencesKeyword.LAST_CONNECTED_TAP_UUID, address).apply();
    }

    /**
     * Returns defaultPassword when no PIN has been stored.
     */
    public static String getPassword(Context context, String defaultPassword) {
        return getPrefs(context).getString(Constants.SharedPrefencesKeyword.LAST_CONNECTED_TAP_PASS, defaultPassword);
    }

    public static void setPassword(Context context, String password) {
        getPrefs(context).edit().putString(Constants.SharedPrefencesKeyword.LAST_CONNECTED_TAP_PASS, password).apply();
    }

    /**
     * The app's default preferences file. Its keys are shared with any code that uses the same
     * Constants.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
