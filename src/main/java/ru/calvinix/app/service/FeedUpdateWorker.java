/*
 * Runs as a WorkManager job that calls GFile.runSyncSend with false and reports success even when
 * the call throws, so WorkManager never retries a failed run.
 */
package ru.calvinix.app.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ru.calvinix.app.utils.GFile;

public class FeedUpdateWorker extends Worker {
    public FeedUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }
    @Override
    public Result doWork() {
        try {
            GFile.runSyncSend(getApplicationContext(), false);
        } catch (Exception ignored) {
        }
        return Result.success();
    }
}
