/*
 * Registers the app's default shared preferences and one named file with Android's key/value
 * backup system. The static helper lets other code mark data as changed so the system schedules a
 * backup.
 */
package ru.calvinix.app.service;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

public class BackupAgent extends BackupAgentHelper {

    /**
     * Any exception from BackupManager is swallowed, so callers cannot see whether the backup
     * request was made.
     */
    public static void requestBackup(Context context) {
        try {
            BackupManager bm = new BackupManager(context);
            bm.dataChanged();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate() {
        // From API 24 the platform supplies the default preferences name; older versions build the
        // same packageName_preferences form by hand.
        String uiPreferencesPack = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                PreferenceManager.getDefaultSharedPreferencesName(this) :
                getPackageName() + "_preferences";
        SharedPreferencesBackupHelper uiHelper = new SharedPreferencesBackupHelper(this, uiPreferencesPack);
        addHelper("prefs", uiHelper);
        // If the file helper cannot be created, the exception is ignored and the preferences
        // helper added above stays registered.
        try {
            FileBackupHelper uiHelperR = new FileBackupHelper(this, "read_list_news.realm");
            addHelper("realm", uiHelperR);
        } catch (Exception ignored) {
        }

    }

}
