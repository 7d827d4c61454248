package com.cybedex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybedex.processor.ActionProcessor;
import com.cybedex.utils.LogUtils;

public class NetworkConnectionBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = NetworkConnectionBroadcastReceiver.class.getSimpleName();
    private Context mContext;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Kept so isConnected can reach the connectivity service; it holds the context of the
        // latest broadcast.
        mContext = context;
        // Any one of these network types being connected triggers processing; a broadcast for a
        // lost connection with nothing else up does nothing. The offline back-off alarm always
        // runs the queue, which checks the network itself and sets the next alarm.
        if ("com.cybedex.action.alarm_notification".equals(intent.getAction())
                || isConnected(ConnectivityManager.TYPE_MOBILE)
                || isConnected(ConnectivityManager.TYPE_WIFI)
                || isConnected(ConnectivityManager.TYPE_WIMAX)
                || isConnected(ConnectivityManager.TYPE_ETHERNET)
                || isConnected(ConnectivityManager.TYPE_VPN)) {
            LogUtils.mLogD(TAG, "Network change detected");
            ActionProcessor.processPendingActions();
        }
    }

    private boolean isConnected(final int typeNetwork) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(typeNetwork);
        // getNetworkInfo returns null for a type the device lacks, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
