/*
 * Builds the network constraints for the periodic backup work and cancels that work by the unique
 * name it is scheduled under.
 */
package ru.calvinix.app.utils;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkManager;

/**
 * The periodic backup to Google Drive (service.FeedUpdateWorker), scheduled by
 * MainActivity.restartUpdateAlarm under the unique name below.
 */
public final class AutoUpdateManager {

    private static final String WORK_NAME = "ru.calvinix.app.service.FeedUpdateWorker";

    private AutoUpdateManager() {
    }

    /** Any network, or only an unmetered one (Wi-Fi). */
    public static Constraints getConstraints(boolean wifiOnly) {
        return new Constraints.Builder()
                .setRequiredNetworkType(wifiOnly ? NetworkType.UNMETERED : NetworkType.CONNECTED)
                .build();
    }

    public static void disableAutoUpdate(Context context) {
        // In WorkManager, cancelling a name with no scheduled work does nothing.
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
    }
}
