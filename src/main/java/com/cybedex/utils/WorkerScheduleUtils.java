package com.cybedex.utils;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.cybedex.MyleApplication;
import com.cybedex.service.ActionProcessorWorker;
import com.cybedex.service.BleConnectionWorker;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the background workers that, from Android O on, take the place of starting the tap
 * connection and the pending-action processing directly.
 */
public class WorkerScheduleUtils {
    private WorkerScheduleUtils() {
        // This is a utility class
    }

    /**
     * Connects to the stored tap now and again every 15 minutes (WorkManager's shortest period),
     * so a lost connection comes back. Scheduling again replaces the earlier work, which starts
     * the connection at once, as the direct start does before Android O.
     */
    public static void scheduleBleWorker() {
        // The tag lets the work also be found or cancelled by tag. It is the same string as the
        // unique name.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BleConnectionWorker.class,
                PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                .addTag(BleConnectionWorker.TAG)
                .build();
        WorkManager.getInstance(MyleApplication.instance)
                .enqueueUniquePeriodicWork(BleConnectionWorker.TAG, ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    public static void cancelBleWorker() {
        // Cancels by the unique name used when scheduling, so periodic runs stop too.
        WorkManager.getInstance(MyleApplication.instance).cancelUniqueWork(BleConnectionWorker.TAG);
    }

    /**
     * Processes the pending actions once; while such a run is still waiting, it is not queued twice.
     */
    public static void scheduleActionProcessorWorker() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ActionProcessorWorker.class)
                .addTag(ActionProcessorWorker.TAG)
                .build();
        WorkManager.getInstance(MyleApplication.instance)
                .enqueueUniqueWork(ActionProcessorWorker.TAG, ExistingWorkPolicy.KEEP, request);
    }
}
