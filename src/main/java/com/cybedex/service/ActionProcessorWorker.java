/*
 * Runs as a WorkManager job that drains the pending action queue through ActionProcessor in one
 * synchronous call, and reports success whenever that call returns, so the scheduler does not
 * retry it.
 */
package com.cybedex.service;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cybedex.processor.ActionProcessor;

public class ActionProcessorWorker extends Worker {
    public static final String TAG = ActionProcessorWorker.class.getSimpleName();

    public ActionProcessorWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        ActionProcessor.processPendingActions();

        // Indicate whether the task finished successfully with the Result
        return Result.success();
    }
}
