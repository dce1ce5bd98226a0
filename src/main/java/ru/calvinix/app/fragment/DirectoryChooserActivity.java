/*
 * Opens a folder chooser dialog over this activity and hands the choice back to the caller through
 * the activity result.
 */
package ru.calvinix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import ru.calvinix.app.filechooser.ChooserDialog;

/**
 * Folder chooser screen for Android below 4.4: returns the folder picked as the String extra
 * "selected_dir" with RESULT_OK; a cancel returns RESULT_CANCELED.
 */
public class DirectoryChooserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Browsing starts at the external storage root.
        new ChooserDialog().with(this)
                .withFilter(true, false)
                .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
                .enableOptions(true)
                .withOnCancelListener(d -> finish())
                .withChosenListener((path, pathFile) -> {
                    setResult(RESULT_OK, new Intent().putExtra("selected_dir", path));
                    finish();
                })
                .build()
                .show();
    }
}
