/*
 * Runs as a WorkManager job that starts the shared TapManager with the device address and password
 * read from preferences. It reports success as soon as start returns, whatever the connection
 * later does.
 */
package com.cybedex.service;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welreza.mylesdk.TapManager;
import com.cybedex.utils.PreferenceUtils;

public class BleConnectionWorker extends Worker {
    public static final String TAG = BleConnectionWorker.class.getSimpleName();

    public BleConnectionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String addressDevice = PreferenceUtils.getAddressDevice(getApplicationContext());
        String passwordDevice = PreferenceUtils.getPassword(getApplicationContext(),
                "1234abcd");
        // TapManager is a process-wide instance, so this starts the same manager the Bluetooth
        // broadcast receiver uses; unlike the receiver, nothing catches an exception here, so one
        // escaping start makes the work fail.
        TapManager.getInstance().start(
                addressDevice,
                passwordDevice);

        // Indicate whether the task finished successfully with the Result
        return Result.success();
    }
}
