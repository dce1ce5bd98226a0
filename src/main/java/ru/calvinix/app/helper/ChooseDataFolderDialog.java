/*
 * Gathers the candidate folders: the app folder on each available external volume, with the
 * internal files folder last. It shows them as a dialog list. A picked folder is created if needed
 * and checked for write access; only then is it saved in the default preferences and passed to the
 * callback.
 */
package ru.calvinix.app.helper;

import android.app.Activity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.calvinix.app.R;

/**
 * Lets the user pick the app's folder on one of the storage volumes (internal memory or an SD
 * card, where from Android 4.4 on only the app's own folder is writable) and stores it as
 * "directorio".
 */
public final class ChooseDataFolderDialog {

    public interface OnFolderSelectedCallback {
        void folderSelected(String path);
    }

    private ChooseDataFolderDialog() {
    }

    public static void showDialog(final Activity activity, final OnFolderSelectedCallback callback) {
        final List<String> paths = new ArrayList<>();
        // A volume that is not available gives a null entry, which is skipped. The list order
        // matches the dialog rows, so which indexes paths directly.
        for (File dir : ContextCompat.getExternalFilesDirs(activity, null)) {
            if (dir != null) {
                paths.add(dir.getAbsolutePath());
            }
        }
        paths.add(activity.getFilesDir().getAbsolutePath());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_data_folder)
                .setItems(paths.toArray(new String[0]), (d, which) -> {
                    final File folder = new File(paths.get(which));
                    // The mkdirs result is ignored and canWrite decides. A folder that can't be
                    // written shows a toast and saves nothing.
                    folder.mkdirs();
                    if (!folder.canWrite()) {
                        Toast.makeText(activity, R.string.no_write_in_folder, Toast.LENGTH_LONG).show();
                        return;
                    }
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putString("directorio", folder.getAbsolutePath()).apply();
                    callback.folderSelected(folder.getAbsolutePath());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
