package com.cybedex.service;

import android.support.annotation.NonNull;

import androidx.work.Worker;

import com.cybedex.processor.ActionProcessor;

public class ActionProcessorWorker extends Worker {
    public static final String TAG = ActionProcessorWorker.class.getSimpleName();

    @NonNull
    @Override
    public Result doWork() {
        // Success is reported whatever processPendingActions does, so WorkManager never retries
        // this work.
        ActionProcessor.processPendingActions();

        // Indicate whether the task finished successfully with the Result
        return Result.SUCCESS;
    }
}
