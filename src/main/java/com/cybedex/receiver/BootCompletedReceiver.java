/*
 * On boot, schedules the BLE and action-processing workers again, but only on Android O (API 26)
 * or later and only when the locally stored auth ticket has a key.
 */
package com.cybedex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cybedex.model.AuthTicket;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.WorkerScheduleUtils;

/**
 * Reschedules the background workers after the device has booted.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AuthTicket authTicket = LocalStorage.getAuthTicket();
            // TextUtils.isEmpty treats a null key like an empty one, so either case schedules
            // nothing.
            if (!TextUtils.isEmpty(authTicket.getKey())) {
                WorkerScheduleUtils.scheduleBleWorker();
                WorkerScheduleUtils.scheduleActionProcessorWorker();
            }
        }
    }
}
