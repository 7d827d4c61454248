/*
 * Tells whether a network connection is up, using the application instance so that callers need no
 * Context.
 */
package com.cybedex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybedex.MyleApplication;

public class NetUtils {
    private NetUtils() {
        // This is a utility class
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                MyleApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
