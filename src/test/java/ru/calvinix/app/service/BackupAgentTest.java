package ru.calvinix.app.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {

    @Test
    public void requestBackupTellsTheBackupManagerThatDataChanged() {
        Context context = RuntimeEnvironment.getApplication();
        BackupAgent.requestBackup(context);
        assertTrue(shadowOf(new BackupManager(context)).isDataChanged());
    }
}
