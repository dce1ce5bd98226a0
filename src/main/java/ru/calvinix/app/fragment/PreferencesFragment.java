/*
 * Builds and drives the app's settings screen from the settings XML resource, then wires each
 * preference to the behaviour it controls: sync scheduling and Google Drive send/get, the storage
 * folder and moving its downloads, headset and theme switches, grid and playback columns, colour
 * pickers, and backup or restore of the shared_prefs folder. onCreatePreferences reads the stored
 * values once into fields, sets the first visibility of dependent preferences, and installs change
 * and click listeners that keep those fields and visibilities in step. Changes written elsewhere,
 * such as a new folder path or the last sync dates, arrive through onSharedPreferenceChanged,
 * which is registered only between onResume and onPause. Actions that need storage access first
 * ask MainActivity for permission, or fall back to the fragment's own requestPermissions, and the
 * result is handled in onRequestPermissionsResult. Many steps end by offering a process restart
 * through a Snackbar so the new setting takes effect.
 */
package ru.calvinix.app.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;
import ru.calvinix.app.colorpicker.ColorPickerPopup;
import ru.calvinix.app.custompref.ColorListDialogPref;
import ru.calvinix.app.custompref.SeekBarCustomPreference;
import ru.calvinix.app.filechooser.ChooserDialog;
import ru.calvinix.app.helper.ChooseDataFolderDialog;
import ru.calvinix.app.helper.Util;
import ru.calvinix.app.utils.AutoUpdateManager;
import ru.calvinix.app.utils.GFile;

/**
 * Settings fragment that also listens for shared-preference changes. Its public fields cache
 * stored flags and keep references to preferences so that the lambdas set up in
 * onCreatePreferences, the permission callback and setSyncGooleDrive all read and update the same
 * state.
 */
public class PreferencesFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Used with ActivityCompat.requestPermissions on the host activity, so the result goes to the
     * activity and not to this fragment's onRequestPermissionsResult switch.
     */
    public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 41;
    /**
     * Both read and write are requested together. The folder-choice path checks that both are
     * granted before it opens a chooser.
     */
    public static final String[] EXTERNAL_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request codes passed to this fragment's requestPermissions when MainActivity is not
     * available. Each one selects a branch in onRequestPermissionsResult that re-runs the blocked
     * action, so every code must stay distinct.
     */
    public final int BACKUP_PERMISSION_REQUEST_CODE = 1;
    public final int RESTORE_PERMISSION_REQUEST_CODE = 2;
    public final int SYNC_SEND_PERMISSION_REQUEST_CODE = 3;
    public final int SYNC_GET_PERMISSION_REQUEST_CODE = 4;
    /**
     * Mirrors "change_folder". It picks which folder picker the directorio click opens:
     * ChooserDialog when false, ChooseDataFolderDialog or a permission request when true.
     */
    public Boolean anoter = false;
    /**
     * Mirrors "themeplayernew". When true, "themeplayer" is hidden and forced to false in prefs.
     */
    public Boolean themenew = false;
    /**
     * Mirrors "sync_auto". It controls whether the interval list is shown and whether the update
     * alarm is restarted or disabled, and it is passed to GFile.runSyncGet.
     */
    public Boolean autosy = false;
    /**
     * Mirrors "sync_auto_wifi" and is passed as the second argument of every restartUpdateAlarm
     * call and to runSyncGet.
     */
    public Boolean wifi = false;
    public SharedPreferences prefs;
    /**
     * Current storage folder, resolved from the stored "directorio" when that path exists as a
     * directory, otherwise from app storage. It is used for the chooser start path, the summary
     * text and the sync-get path.
     */
    public File dowloaddir;
    /**
     * Folder in effect before the latest "directorio" change. It is the source passed to perenos
     * and moves forward to dowloaddir only after a move starts.
     */
    public File oldDownloadDir;
    /**
     * Kept as a field so onSharedPreferenceChanged can rewrite its summary when the folder path
     * changes.
     */
    public Preference directorio;
    /**
     * Raw stored value of "sync_auto_interval". The default "1" maps to one hour and is handed to
     * runSyncGet unchanged.
     */
    public String syncInterval = "1";
    public Boolean headphone = false;
    public Preference SyncSend;
    public Preference SyncGet;
    public SwitchPreferenceCompat SyncWifi;
    public SwitchPreferenceCompat SyncAuto;
    public SwitchPreferenceCompat HeadIn;
    public SwitchPreferenceCompat HeadOut;
    public SwitchPreferenceCompat syncGooleDrive;
    public ConsentInformation consentInformation;
    public ConsentForm form = null;
    public ListPreference autosyncInt;
    /**
     * Alarm period in milliseconds derived from the interval key. The default 3600 * 1000 =
     * 3,600,000 ms matches the "1" key.
     */
    public long syncIntervalMillis = 3600 * 1000L;
    /**
     * Created in perenos just before CopyFile runs and dismissed in CopyFile.onPostExecute, so
     * both must refer to this same field.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Returns false for every preference and value.
     */
    public boolean onPreferenceChangeRejected(Preference preference, Object newValue) {
        return false;
    }

    /**
     * Returning this makes this fragment the target of the preference callbacks that the library
     * routes through getCallbackFragment.
     */
    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu below would never run, and the activity menu would
        // keep the items of the previous screen.
        setHasOptionsMenu(true);
    }

    /**
     * Adjusts the host activity's menu for this screen. findItem must find every listed id, so the
     * menu the host inflates has to contain all of them.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.findItem(R.id.action_fullscreen).setVisible(false);
        menu.findItem(R.id.action_shuffle).setVisible(false);
        menu.findItem(R.id.action_web).setVisible(true);
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.action_sort_title).setVisible(false);
        menu.findItem(R.id.sort).setVisible(true);
        menu.findItem(R.id.action_favourite).setVisible(false);

        menu.findItem(R.id.action_shuffle).setVisible(false);
        // The visibility changes above are applied before the superclass call, so any items the
        // superclass adds are left unchanged.
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the bar colours and title are reapplied after
        // another screen has changed them.
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setColorToBars();
        }
        if (getActivity() != null)
            getActivity().setTitle(getResources().getString(R.string.settings_title));


        try {
            // Registered here and removed in onPause, so onSharedPreferenceChanged only reacts
            // while the screen is in the foreground. The two calls must stay paired or the
            // listener would leak or stop firing.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        } catch (Exception ignored) {

        }


    }

    @Override
    public void onPause() {
        try {
            // Unregistered before super.onPause so no change callback reaches a fragment that is
            // leaving the screen.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception ignored) {

        }
        super.onPause();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must be inflated first; every findPreference below returns null for keys that
        // are not in it, and each block is guarded for that case.
        addPreferencesFromResource(R.xml.settings);


        if (getActivity() != null) {

            getActivity().setTitle(getResources().getString(R.string.settings_title));
            URL url = null;
            try {
                url = new URL("https://author.example/privacy_policy_2/");
            } catch (Exception ignored) {
            }
        }
        // Clicking "restart" restarts the whole process through Util.
        final Preference restart = getPreferenceManager().findPreference("restart");
        if (restart != null) {
            try {
                restart.setOnPreferenceClickListener(preference -> {
                    Util.getInstance().restartProcess(getActivity());
                    // Returning false lets the preference's default click handling run after the
                    // restart request.
                    return false;
                });
            } catch (Exception ignored) {
            }
        }
        // The equaliser entry starts hidden and is shown below only if some installed activity
        // handles the audio-effect control-panel intent.
        final Preference eqanother = getPreferenceManager().findPreference("eqanother");
        if (eqanother != null) {
            eqanother.setVisible(false);
        }

        try {
            Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            if (eqanother != null) {

                if (getContext() != null)
                    if (getContext().getPackageManager().resolveActivity(effects, 0) != null) {
                        eqanother.setVisible(true);
                    }
            }
        } catch (Exception ignored) {
        }
        // "timershok" starts hidden and is shown only when the device reports a default
        // accelerometer. Each lookup step is guarded, so any failure leaves it hidden.
        final Preference timershok = getPreferenceManager().findPreference("timershok");
        if (timershok != null) {
            timershok.setVisible(false);
            try {
                if (getContext() != null) {
                    SensorManager sensorManager = null;
                    try {
                        sensorManager = ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE));
                    } catch (Exception ignored) {
                    }
                    Sensor sensor = null;
                    if (sensorManager != null) {
                        try {
                            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        } catch (Exception ignored) {
                        }
                    }
                    if (sensor != null) {
                        timershok.setVisible(true);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // "ad_settings" is always hidden; nothing below makes it visible again.
        final Preference ad_settings = getPreferenceManager().findPreference("ad_settings");
        if (ad_settings != null) {
            ad_settings.setVisible(false);
        }
        final ColorListDialogPref primario = getPreferenceManager().findPreference("primario");
        if (primario != null) {


            // Reapplies the bar colours at once. Returning false tells the preference framework
            // not to store the value itself, because the colour is saved by the picker in
            // onDisplayPreferenceDialog.
            primario.setOnPreferenceChangeListener((preference, newValue) -> {
                ((MainActivity) getActivity()).setColorToBars();

                return false;
            });
        }


        // Shared store read for every flag below and written by several listeners. Most later uses
        // still check it for null.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        if (getActivity() != null) {
            // Fallback chain for the storage folder: app-specific external files dir, then
            // internal files dir, then the app's data directory, so dowloaddir is non-null
            // whenever an activity is attached.
            dowloaddir = getActivity().getExternalFilesDir(null);

            if (dowloaddir == null) {
                dowloaddir = getActivity().getFilesDir();
            }
            if (dowloaddir == null) {
                dowloaddir = new File(getActivity().getApplicationInfo().dataDir);
            }
        }
        if (prefs != null) {
            // A stored path replaces the fallback only if it still exists as a directory. A
            // removed or unmounted folder silently falls back to app storage.
            if (prefs.contains("directorio")) {
                File direc = new File(prefs.getString("directorio", dowloaddir.getAbsolutePath()));
                if (direc.exists() && direc.isDirectory()) {
                    dowloaddir = direc;
                }
            }
        }
        // Snapshot taken before any listener can change dowloaddir. It becomes the source folder
        // if the user later picks a new one and asks for the downloads to be moved.
        oldDownloadDir = dowloaddir;

        // Each flag is read once here. From then on the matching change listener keeps the field
        // current, so later code reads the fields rather than prefs.
        if (prefs != null)
            anoter = prefs.getBoolean("change_folder", false);
        if (prefs != null)
            themenew = prefs.getBoolean("themeplayernew", false);
        if (prefs != null)
            autosy = prefs.getBoolean("sync_auto", false);
        if (prefs != null)
            wifi = prefs.getBoolean("sync_auto_wifi", false);
        if (prefs != null)
            headphone = prefs.getBoolean("pref_headset", false);

        final SwitchPreferenceCompat change_folder=getPreferenceManager().findPreference("change_folder");
        if (change_folder != null) {
            // Updates anoter before the value is stored. Returning true lets the framework save
            // the new state.
            change_folder.setOnPreferenceChangeListener((preference, newValue) -> {
                try {
                    anoter = (Boolean) newValue;
                }catch(Exception ignored){
                }


                return true;
            });
        }
        // The interval list is shown only while auto-sync is on, and the cached interval decides
        // both the alarm period and the summary text.
        autosyncInt = getPreferenceManager()
                .findPreference("sync_auto_interval");
        if (autosyncInt != null) {
            autosyncInt.setVisible(autosy);
            if (autosy && !autosyncInt.isEnabled())
                autosyncInt.setEnabled(true);
            // The read is wrapped because a non-string value stored under this key would throw
            // ClassCastException; in that case the default "1" is kept.
            if (prefs != null && prefs.contains("sync_auto_interval")) {
                try {
                    syncInterval = prefs.getString("sync_auto_interval", "1");
                } catch (Exception ignored) {
                }
            }
            // Default summary word used when the key matches no case below. syncIntervalMillis
            // then keeps its earlier value.
            String summ = "час";
            // The empty check also guards against null, since a switch on a null String throws
            // NullPointerException.
            if (!TextUtils.isEmpty(syncInterval))
                switch (syncInterval) {
                    case "1":
                        syncIntervalMillis = 3600 * 1000L;
                        summ = "час";
                        break;

                    case "2":
                        syncIntervalMillis = 2 * 3600 * 1000L;
                        summ = "2 часа";
                        break;
                    case "4":
                        syncIntervalMillis = 4 * 3600 * 1000L;
                        summ = "4 часа";
                        break;
                    case "8":
                        syncIntervalMillis = 8 * 3600 * 1000L;
                        summ = "8 часов";
                        break;
                    case "12":
                        syncIntervalMillis = 12 * 3600 * 1000L;
                        summ = "12 часов";
                        break;
                    case "24":
                        syncIntervalMillis = 24 * 3600 * 1000L;
                        summ = "24 часа";
                        break;
                    case "48":
                        syncIntervalMillis = 48 * 3600 * 1000L;
                        summ = "48 часов";
                        break;
                }
            // The summary comes from a format resource filled with summ. If the resource cannot be
            // read or is empty, hard-coded text is used instead.
            String sf = "";
            try {
                sf = getResources().getString(R.string.bv_sync_auto_interval_summary);
            } catch (Exception ignored) {

            }
            if (!TextUtils.isEmpty(sf)) {
                try {
                    autosyncInt.setSummary(String.format(sf,
                            summ));
                } catch (Exception ignored) {
                }
            } else {
                try {
                    autosyncInt.setSummary("Отправка каждые " + summ);
                } catch (Exception ignored) {
                }
            }
            // Repeats the same key-to-milliseconds mapping for the new value, so that
            // syncIntervalMillis already holds the new period when the alarm is restarted below.
            autosyncInt.setOnPreferenceChangeListener((preference, newValue) -> {
                String interval = "1";
                try {
                    // newValue is the value about to be stored, not yet the one in prefs. A value
                    // that is not a String leaves interval at "1".
                    interval = (String) newValue;
                } catch (Exception ignored) {
                }
                String summ1 = "час";

                switch (interval) {
                    case "1":
                        syncIntervalMillis = 3600 * 1000L;
                        summ1 = "час";
                        break;

                    case "2":
                        syncIntervalMillis = 2 * 3600 * 1000L;
                        summ1 = "2 часа";
                        break;
                    case "4":
                        syncIntervalMillis = 4 * 3600 * 1000L;
                        summ1 = "4 часа";
                        break;
                    case "8":
                        syncIntervalMillis = 8 * 3600 * 1000L;
                        summ1 = "8 часов";
                        break;
                    case "12":
                        syncIntervalMillis = 12 * 3600 * 1000L;
                        summ1 = "12 часов";
                        break;
                    case "24":
                        syncIntervalMillis = 24 * 3600 * 1000L;
                        summ1 = "24 часа";
                        break;
                    case "48":
                        syncIntervalMillis = 48 * 3600 * 1000L;
                        summ1 = "48 часов";
                        break;
                }
                String sf1 = "";
                try {
                    sf1 = getResources().getString(R.string.bv_sync_auto_interval_summary);
                } catch (Exception ignored) {

                }
                if (!TextUtils.isEmpty(sf1)) {
                    try {
                        autosyncInt.setSummary(String.format(sf1,
                                summ1));
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        autosyncInt.setSummary("Отправка каждые " + summ1);
                    } catch (Exception ignored) {
                    }
                }
                // The alarm is rescheduled immediately with the new period and the cached Wi-Fi
                // flag, so the change takes effect without re-toggling auto-sync.
                final MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.restartUpdateAlarm(syncIntervalMillis, wifi);
                }
                // Returning true lets the ListPreference persist the new key.
                return true;
            });
        }

        // The orientation button option is shown only when the sensor manager lists at least one
        // accelerometer; any lookup failure keeps it hidden.
        final SwitchPreferenceCompat sensor_support =
                getPreferenceManager()
                        .findPreference("button_orientation");
        if (sensor_support != null) {
            try {
                sensor_support.setVisible(false);
            } catch (Exception ignored) {
            }
            SensorManager sensorManager = null;
            try {
                sensorManager = ((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE));
            } catch (Exception ignored) {
            }
            if (sensorManager != null) {
                if (isSuppor(sensorManager, Sensor.TYPE_ACCELEROMETER)) {
                    try {
                        sensor_support.setVisible(true);
                    } catch (Exception ignored) {
                    }
                }

            }
        }
        // Sync and headset preferences are stored in fields because the sync-enable listener,
        // setSyncGooleDrive and onSharedPreferenceChanged all need them later.
        SyncAuto = getPreferenceManager().findPreference("sync_auto");
        SyncWifi = getPreferenceManager().findPreference("sync_auto_wifi");
        HeadIn = getPreferenceManager().findPreference("pref_headset_connect");
        HeadOut = getPreferenceManager().findPreference("pref_headset_disconnect");
        // The connect and disconnect options are only meaningful while "pref_headset" is on, so
        // their visibility follows the cached headphone flag.
        if (HeadOut != null)
            HeadOut.setVisible(headphone);
        if (HeadIn != null)
            HeadIn.setVisible(headphone);
        final SwitchPreferenceCompat pref_headset = getPreferenceManager().findPreference("pref_headset");
        if (pref_headset != null) {
            // Keeps headphone and the two dependent options in step with the switch. Returning
            // true persists it, and onSharedPreferenceChanged then offers a restart.
            pref_headset.setOnPreferenceChangeListener((preference, newValue) -> {
                try {
                    headphone = (Boolean) newValue;
                } catch (Exception ignored) {
                }
                if (HeadOut != null)
                    HeadOut.setVisible(headphone);
                if (HeadIn != null)
                    HeadIn.setVisible(headphone);

                return true;
            });
        }

        if (SyncAuto != null) {
            // Turning auto-sync off cancels scheduled updates through AutoUpdateManager. Turning
            // it on reschedules the alarm with the cached period and Wi-Fi flag.
            SyncAuto.setOnPreferenceChangeListener((preference, newValue) -> {
                try {
                    autosy = (Boolean) newValue;
                } catch (Exception ignored) {
                }
                if (autosyncInt != null) {
                    autosyncInt.setVisible(autosy);
                    // A hidden preference may have been disabled elsewhere, so it is re-enabled
                    // whenever it becomes visible.
                    if (autosy && !autosyncInt.isEnabled())
                        autosyncInt.setEnabled(true);
                }
                if (!autosy) {
                    AutoUpdateManager.disableAutoUpdate(getContext());
                } else {
                    final MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        mainActivity.restartUpdateAlarm(syncIntervalMillis, wifi);
                    }
                }
                return true;
            });
        }
        if (SyncWifi != null) {
            // Any Wi-Fi change reschedules the alarm, even when auto-sync is off;
            // restartUpdateAlarm receives the current period unchanged.
            SyncWifi.setOnPreferenceChangeListener((preference, newValue) -> {
                try {
                    wifi = (Boolean) newValue;
                } catch (Exception ignored) {
                }
                final MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.restartUpdateAlarm(syncIntervalMillis, wifi);
                }
                return true;
            });
        }


        // The old player-theme switch is hidden while the new theme is on. Its stored value is
        // forced to false so the two themes are never both active.
        final SwitchPreferenceCompat themepl = getPreferenceManager().findPreference("themeplayer");
        if (themepl != null) {
            themepl.setVisible(!themenew);
            if (themenew && !themepl.isEnabled())
                themepl.setEnabled(true);
        }

        if (prefs != null && themenew) {
            prefs.edit().putBoolean("themeplayer", false).apply();
        }

        final SwitchPreferenceCompat themeplayernew = getPreferenceManager().findPreference("themeplayernew");
        if (themeplayernew != null) {
            // The same hide-and-reset rule applied live. prefs is written directly because the old
            // switch is hidden and cannot be changed by the user.
            themeplayernew.setOnPreferenceChangeListener((preference, newValue) -> {

                try {
                    themenew = (Boolean) newValue;
                } catch (Exception ignored) {
                }
                if (themepl != null) {
                    themepl.setVisible(!themenew);
                    if (themenew && !themepl.isEnabled())
                        themepl.setEnabled(true);
                }
                if (prefs != null && themenew) {
                    prefs.edit().putBoolean("themeplayer", false).apply();
                }
                return true;
            });
        }
        final Preference update = getPreferenceManager().findPreference("update");


        if (update != null) {
            // Asks MainActivity to run its web update with true. Returning false keeps default
            // click handling.
            update.setOnPreferenceClickListener(preference -> {
                final MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {

                    mainActivity.web_update(true);
                }
                return false;
            });
        }

        directorio = getPreferenceManager().findPreference("directorio");
        if (directorio != null) {
            if (prefs != null) {
                // The folder is re-resolved from prefs here so the summary shows the stored path
                // when it is still valid.
                if (prefs.contains("directorio")) {
                    if (dowloaddir != null) {
                        File direc = new File(prefs.getString("directorio", dowloaddir.getAbsolutePath()));
                        if (direc.exists() && direc.isDirectory()) {
                            dowloaddir = direc;
                        }
                    }
                }
            }
            try {
                if (dowloaddir != null) {
                    String sf = "";
                    try {
                        sf = getResources().getString(R.string.prefScanDirectory);
                    } catch (Exception ignored) {

                    }
                    // The format resource receives the absolute path. If it cannot be read or is
                    // empty, a hard-coded Russian text that embeds the path is shown instead.
                    if (!TextUtils.isEmpty(sf)) {
                        directorio.setSummary(String.format(sf,
                                dowloaddir.getAbsolutePath()));
                    } else {
                        directorio.setSummary("Расположение кэшированных аудиокниг ("
                                + dowloaddir.getAbsolutePath()
                                + "). Вам надо будет переместить контент в новую папку самостоятельно и " +
                                "перезапустить приложение. При получение прав на чтение на Android 9 необходим " +
                                "перезапуск приложения!");
                    }
                }
            } catch (Exception ignored) {
            }
            // Folder choice runs only once MainActivity reports storage permission; otherwise it
            // requests permission and does nothing more. The chosen path is not applied here:
            // writing "directorio" fires onSharedPreferenceChanged, which updates the summary and
            // optionally moves the downloads.
            directorio.setOnPreferenceClickListener(preference -> {

                final MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    boolean permAllow = mainActivity.isStoragePermissionGiven();
                    if (permAllow) {
                        // Refreshes dowloaddir from prefs right before opening the chooser, so it
                        // starts at the last saved folder.
                        if (!anoter) {
                            if (prefs != null) {
                                if (prefs.contains("directorio")) {
                                    if (dowloaddir != null) {
                                        File direc = new File(prefs.getString("directorio", dowloaddir.getAbsolutePath()));
                                        if (direc.exists() && direc.isDirectory()) {
                                            dowloaddir = direc;
                                        }
                                    }
                                }
                            }

                            new ChooserDialog().with(getActivity())
                                    .withFilter(true, false)
                                    .withStartFile(dowloaddir.getAbsolutePath())
                                    .enableOptions(true)
                                    .withChosenListener((path, pathFile) -> {
                                        // Выбираем только доступную для записи папку
                                        if ((pathFile != null) && (pathFile.canWrite())) {
                                            if (prefs != null) {
                                                // Storing the path is the only effect in this
                                                // listener. The work that follows the change happens
                                                // in onSharedPreferenceChanged while the screen is
                                                // registered.
                                                prefs.edit().putString("directorio", path).apply();
                                            }
                                        } else {
                                            // Shown when the chosen folder is missing or not
                                            // writable. The stored path stays unchanged.
                                            final Toast toast = Toast.makeText(getActivity(),
                                                    R.string.no_write_in_folder, Toast.LENGTH_LONG);

                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            try {
                                                // The toast text is restyled through its view. If
                                                // getView returns null, the resulting exception is
                                                // caught and the toast still shows with default
                                                // styling.
                                                final TextView v = toast.getView().findViewById(android.R.id.message);
                                                final View toastView = toast.getView();
                                                if (v != null && toastView != null) {
                                                    v.setTextColor(Color.WHITE);
                                                    try {
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                        }
                                                    } catch (Exception ignored) {

                                                    }
                                                    toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                                                }
                                            } catch (Exception ignored) {

                                            }

                                            toast.show();
                                        }
                                    })
                                    .build()
                                    .show();
                        } else {
                            // вызов UIDialog-folderchooser на Android 4 - 5
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                showChooseDataFolderDialog();
                            } else {
                                // Both read and write must be granted. If either is missing, the
                                // request goes through ActivityCompat and the user has to tap the
                                // preference again after granting.
                                final int permissionCheckRead = ContextCompat.checkSelfPermission(mainActivity,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                final int permissionCheckWrite = ContextCompat.checkSelfPermission(mainActivity,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if ((permissionCheckRead != PackageManager.PERMISSION_GRANTED) ||
                                        (permissionCheckWrite != PackageManager.PERMISSION_GRANTED)) {
                                    requestPermission();
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        showChooseDataFolderDialog();
                                    } else {
                                        final Intent intent = new Intent(mainActivity, DirectoryChooserActivity.class);
                                        mainActivity.startActivityForResult(intent, 1);
                                    }
                                }
                            }
                        }
                    } else {
                        mainActivity.requestStoragePermissions();
                    }
                }

                // Returning false leaves default click handling in place after the chooser or
                // permission request has started.
                return false;
            });
        }
        // The fixed column count is hidden while automatic detection is on, which is the default
        // when the key is absent.
        final Preference grid_columns = getPreferenceManager().findPreference("grid_columns");
        boolean grid_columns_automatic_detection = prefs
                .getBoolean("grid_columns_automatic_detection", true);
        if (grid_columns_automatic_detection) {
            if (grid_columns != null) {
                grid_columns.setVisible(false);
            }

        } else {
            if (grid_columns != null) {
                grid_columns.setVisible(true);
                if (!grid_columns.isEnabled())
                    grid_columns.setEnabled(true);
            }
        }
        // Playback columns and pause are shown only while "playback" is on. When shown they are
        // re-enabled in case something disabled them.
        final Preference playback_columns = getPreferenceManager().findPreference("playback_columns");
        if (prefs.getBoolean("playback", false)) {
            if (playback_columns != null) {
                playback_columns.setVisible(true);
                if (!playback_columns.isEnabled())
                    playback_columns.setEnabled(true);
            }
        } else {
            if (playback_columns != null) {
                playback_columns.setVisible(false);
            }
        }
        final Preference playback_pause = getPreferenceManager().findPreference("playback_pause");
        if (prefs.getBoolean("playback", false)) {
            if (playback_pause != null) {
                playback_pause.setVisible(true);
                if (!playback_pause.isEnabled())
                    playback_pause.setEnabled(true);
            }
        } else {
            if (playback_pause != null) {
                playback_pause.setVisible(false);
            }
        }


        final SwitchPreferenceCompat playback = getPreferenceManager().findPreference("playback");
        if (playback != null) {
            // A change listener runs before the new value is stored, so prefs still holds the old
            // state. An old true means playback is being switched off, so both dependent options
            // are hidden, and an old false means they are shown.
            playback.setOnPreferenceChangeListener((preference, newValue) -> {

                final Context context = getContext();
                final SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(context);
                final Preference playback_columns1 = getPreferenceManager().findPreference("playback_columns");
                final Preference playback_pause1 = getPreferenceManager().findPreference("playback_pause");
                if (prefs.getBoolean("playback", false)) {
                    if (playback_columns1 != null) {
                        playback_columns1.setVisible(false);
                    }
                    if (playback_pause1 != null) {
                        playback_pause1.setVisible(false);
                    }
                } else {
                    if (playback_columns1 != null) {
                        playback_columns1.setVisible(true);
                        if (!playback_columns1.isEnabled())
                            playback_columns1.setEnabled(true);
                    }
                    if (playback_pause1 != null) {
                        playback_pause1.setVisible(true);
                        if (!playback_pause1.isEnabled())
                            playback_pause1.setEnabled(true);
                    }
                }
                if (prefs.getBoolean("playback", false)) {
                    if (playback_columns1 != null) {
                        playback_columns1.setVisible(false);
                    }
                    if (playback_pause1 != null) {
                        playback_pause1.setVisible(false);
                    }
                } else {
                    if (playback_columns1 != null) {
                        playback_columns1.setVisible(true);
                        if (!playback_columns1.isEnabled())
                            playback_columns1.setEnabled(true);
                    }
                    if (playback_pause1 != null) {
                        playback_pause1.setVisible(true);
                        if (!playback_pause1.isEnabled())
                            playback_pause1.setEnabled(true);
                    }
                }
                return true;
            });
        }

        final SeekBarCustomPreference playback_columns11 =
                getPreferenceManager()
                        .findPreference("playback_columns");
        if (playback_columns11 != null) {
            // The secondary progress and the preference's stored progress both follow the thumb on
            // every change, so the value is kept without waiting for the touch to end.
            playback_columns11.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekBar.setSecondaryProgress(progress);
                    playback_columns11.setProgress(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        final SeekBarCustomPreference playback_pause11 =
                getPreferenceManager()
                        .findPreference("playback_pause");
        if (playback_pause11 != null) {
            playback_pause11.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekBar.setSecondaryProgress(progress);
                    playback_pause11.setProgress(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        final SeekBarCustomPreference seec_sec_new =
                getPreferenceManager()
                        .findPreference("seec_sec_new");
        if (seec_sec_new != null) {
            // Same progress mirroring for "seec_sec_new". Start and stop of tracking need no
            // action.
            seec_sec_new.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekBar.setSecondaryProgress(progress);
                    seec_sec_new.setProgress(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        final SwitchPreferenceCompat grid_columns_automatic_detection1 = getPreferenceManager()
                .findPreference("grid_columns_automatic_detection");
        if (grid_columns_automatic_detection1 != null) {
            // Reads the stored value, which is still the old one. Old true means auto-detection is
            // being turned off, so the manual grid_columns entry is shown; old false means it is
            // being turned on, so the entry is hidden.
            grid_columns_automatic_detection1.setOnPreferenceChangeListener((preference, newValue) -> {

                final Context context = getContext();
                final SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(context);
                final Preference grid_columns1 = getPreferenceManager().findPreference("grid_columns");
                boolean grid_columns_automatic_detection2 = prefs
                        .getBoolean("grid_columns_automatic_detection", true);
                if (grid_columns_automatic_detection2) {

                    if (grid_columns1 != null) {
                        grid_columns1.setVisible(true);
                        if (!grid_columns1.isEnabled())
                            grid_columns1.setEnabled(true);
                    }


                } else {
                    if (grid_columns1 != null) {
                        grid_columns1.setVisible(false);
                    }
                }
                return true;
            });
        }
        // backup
        Preference backup = getPreferenceManager().findPreference("backup_settings");
        // Backup asks for confirmation only when the backup folder already holds files. Otherwise
        // it copies at once.
        if (backup != null) {
            backup.setOnPreferenceClickListener(preference -> {
                final MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    boolean permAllow = mainActivity.isStoragePermissionGiven();
                    if (permAllow) {
                        // The backup lives in a fixed folder under the external storage root, the
                        // same one backupPreferences and restorePreferences use.
                        File backuppath = new File(Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/audioBooksNew/shared_prefs_backup");
                        // list() returns null when the folder is missing or unreadable, which
                        // counts as no existing backup.
                        if (backuppath.list() != null) {
                            if (backuppath.list().length > 0) {
                                final Snackbar snak = Snackbar
                                        .make(getView(), R.string.backup_exists_replace, Snackbar.LENGTH_LONG)
                                        .setActionTextColor(Color.WHITE)
                                        .setAction("Да",
                                                v -> backupPreferences());
                                if (MainActivity.colors != null)
                                    snak.getView().setBackgroundColor(MainActivity.colors[0]);
                                snak.show();
                                // Returns early so the backup runs only if the user taps the
                                // Snackbar action.
                                return true;
                            }

                        }
                        backupPreferences();
                    } else {
                        mainActivity.requestStoragePermissions();
                    }
                } else {
                    // This branch runs when getActivity is not a MainActivity instance. It checks
                    // write permission itself and, if it is denied, requests it under
                    // BACKUP_PERMISSION_REQUEST_CODE so onRequestPermissionsResult can resume the
                    // backup.
                    final Context context = getContext();
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.
                            PERMISSION_GRANTED) {
                        requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, BACKUP_PERMISSION_REQUEST_CODE);
                    } else {
                        File backuppath = new File(Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/audioBooksNew/shared_prefs_backup");
                        if (backuppath.list() != null) {
                            if (backuppath.list().length > 0) {
                                final Snackbar snak = Snackbar
                                        .make(getView(), R.string.backup_exists_replace, Snackbar.LENGTH_LONG)
                                        .setActionTextColor(Color.WHITE)
                                        .setAction("Да",
                                                v -> backupPreferences());
                                if (MainActivity.colors != null)
                                    snak.getView().setBackgroundColor(MainActivity.colors[0]);
                                snak.show();
                                return true;
                            }

                        }
                        backupPreferences();
                    }
                }
                return true;
            });
        }

        final Preference disable_sleep = getPreferenceManager().findPreference("disable_sleep");
        if (disable_sleep != null) {
            // This click only offers a restart, because the sleep setting is read when the app
            // starts. The INDEFINITE Snackbar stays until the user acts on it or dismisses it.
            disable_sleep.setOnPreferenceClickListener(preference -> {
                final Snackbar snak = Snackbar
                        .make(getView(), R.string.restart_programm, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.WHITE)
                        .setAction("Да",
                                v -> Util.getInstance().restartProcess(getActivity()));
                if (MainActivity.colors != null)
                    snak.getView().setBackgroundColor(MainActivity.colors[0]);
                snak.show();
                return true;
            });
        }

        syncGooleDrive = getPreferenceManager().findPreference("sync_enable");
        SyncSend = getPreferenceManager().findPreference("sync_send");
        if (SyncSend != null) {

            if (prefs != null) {
                // Summaries show the last send or get date only when one is stored. Otherwise the
                // summary from the XML stays.
                if (prefs.contains("sync_send_date")) {
                    String sf = "";
                    try {
                        sf = getResources().getString(R.string.bv_sync_send);
                    } catch (Exception ignored) {

                    }
                    if (!TextUtils.isEmpty(sf)) {
                        try {
                            SyncSend.setSummary(String.format(sf,
                                    prefs.getString("sync_send_date", "")));
                        } catch (Exception ignored) {
                        }
                    } else {
                        try {
                            SyncSend.setSummary("Последняя отправка: " + prefs.getString("sync_send_date", "") +
                                    ". Отправка данных на Google Drive. Замена копии базы данных и настроек на текущие из " +
                                    "приложения.");
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        SyncGet = getPreferenceManager().findPreference("sync_get");
        if (SyncGet != null) {

            if (prefs != null) {
                if (prefs.contains("sync_get_date")) {
                    String sf = "";
                    try {
                        sf = getResources().getString(R.string.bv_sync_get);
                    } catch (Exception ignored) {

                    }
                    if (!TextUtils.isEmpty(sf)) {
                        try {
                            SyncGet.setSummary(String.format(sf,
                                    prefs.getString("sync_get_date", "")));
                        } catch (Exception ignored) {
                        }
                    } else {
                        try {
                            SyncGet.setSummary("Последнее удачное получение: " + prefs.getString("sync_get_date", "") +
                                    ". Получение данных с Google Drive и замена текущих в приложение. Приложение будет перезапущено " +
                                    "в конце при наличие обновлений.");
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        if (syncGooleDrive != null) {
            // Enabling Drive sync first starts Google sign-in through GFile.init when no account
            // is signed in. If that throws, returning false rejects the toggle and no dependent
            // option is shown.
            syncGooleDrive.setOnPreferenceChangeListener((preference, newValue) -> {
                            boolean enabled = false;

                            try {
                                // A value that cannot be cast leaves enabled false, so the
                                // dependent options are hidden.
                                enabled = (boolean) newValue;
                            } catch (Exception ignored) {
                            }
                            if (enabled) {
                                try {
                                    if (GoogleSignIn.getLastSignedInAccount(getActivity()) == null)
                                        GFile.init(getActivity());
                                } catch (Exception e) {
                                    return false;
                                }
                                if (SyncSend != null) {
                                    SyncSend.setVisible(true);
                                    if (!SyncSend.isEnabled())
                                        SyncSend.setEnabled(true);
                                }
                                if (SyncGet != null) {
                                    SyncGet.setVisible(true);
                                    if (!SyncGet.isEnabled())
                                        SyncGet.setEnabled(true);
                                }
                                if (SyncWifi != null) {
                                    SyncWifi.setVisible(true);
                                    if (!SyncWifi.isEnabled())
                                        SyncWifi.setEnabled(true);
                                }
                                // The interval list is revealed only if auto-sync is also on.
                                // Disabling sync hides all five options regardless.
                                if (autosy && autosyncInt != null) {

                                    autosyncInt.setVisible(true);
                                    if (!autosyncInt.isEnabled())
                                        autosyncInt.setEnabled(true);
                                }
                                if (SyncAuto != null) {
                                    SyncAuto.setVisible(true);
                                    if (!SyncAuto.isEnabled())
                                        SyncAuto.setEnabled(true);
                                }
                            } else {
                                if (SyncSend != null) {
                                    SyncSend.setVisible(false);
                                }
                                if (SyncGet != null) {
                                    SyncGet.setVisible(false);
                                }
                                if (SyncWifi != null) {
                                    SyncWifi.setVisible(false);
                                }
                                if (SyncAuto != null) {
                                    SyncAuto.setVisible(false);
                                }
                                if (autosyncInt != null) {
                                    autosyncInt.setVisible(false);
                                }
                            }
                            return true;
                        }
            );
        }

        // Initial visibility of the sync group follows the stored "sync_enable", using the same
        // rules as the listener above.
        if (prefs != null && prefs.getBoolean("sync_enable", false)) {
            if (SyncSend != null) {
                SyncSend.setVisible(true);
                if (!SyncSend.isEnabled())
                    SyncSend.setEnabled(true);
            }
            if (SyncGet != null) {
                SyncGet.setVisible(true);
                if (!SyncGet.isEnabled())
                    SyncGet.setEnabled(true);
            }
            if (SyncWifi != null) {
                SyncWifi.setVisible(true);
                if (!SyncWifi.isEnabled())
                    SyncWifi.setEnabled(true);
            }
            if (SyncAuto != null) {
                SyncAuto.setVisible(true);
                if (!SyncAuto.isEnabled())
                    SyncAuto.setEnabled(true);
            }
            if (autosyncInt != null)
                if (autosy) {
                    autosyncInt.setVisible(true);
                    if (!autosyncInt.isEnabled())
                        autosyncInt.setEnabled(true);
                }
        } else {
            if (SyncSend != null) {
                SyncSend.setVisible(false);
            }
            if (SyncGet != null) {
                SyncGet.setVisible(false);
            }
            if (SyncWifi != null) {
                SyncWifi.setVisible(false);
            }
            if (SyncAuto != null) {
                SyncAuto.setVisible(false);
            }
            if (autosyncInt != null) {
                autosyncInt.setVisible(false);
            }
        }

        if (SyncSend != null) {
            // Sending needs storage permission. When it is missing, the request is made and the
            // send runs only from onRequestPermissionsResult, or on the next click. A failure in
            // runSyncSend returns false without any message.
            SyncSend.setOnPreferenceClickListener(preference -> {
                final MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    boolean permAllow = mainActivity.isStoragePermissionGiven();
                    if (permAllow) {
                        try {
                            GFile.runSyncSend(getContext(), true);
                        } catch (Exception e) {
                            return false;
                        }
                    } else {
                        mainActivity.requestStoragePermissions();
                    }
                } else {
                    final Context context = getContext();
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.
                            PERMISSION_GRANTED) {
                        requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, SYNC_SEND_PERMISSION_REQUEST_CODE);
                    } else {
                        try {
                            GFile.runSyncSend(getContext(), true);
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }
                return true;
            });
        }
        if (SyncGet != null) {
            // Get passes the current storage path and the cached Wi-Fi, auto-sync and raw interval
            // values, so the sync code can restore data and settings consistently.
            SyncGet.setOnPreferenceClickListener(preference -> {
                final MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    boolean permAllow = mainActivity.isStoragePermissionGiven();
                    if (permAllow) {
                        try {
                            String path = "";
                            try {
                                // If dowloaddir is null the path stays empty and runSyncGet is
                                // still called.
                                path = dowloaddir.getAbsolutePath();
                            } catch (Exception ignored) {
                            }
                            GFile.runSyncGet(getActivity(), path, wifi, autosy, syncInterval);

                        } catch (Exception e) {
                            return false;
                        }
                    } else {
                        mainActivity.requestStoragePermissions();
                    }
                } else {
                    final Context context = getContext();
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.
                            PERMISSION_GRANTED) {
                        requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, SYNC_GET_PERMISSION_REQUEST_CODE);
                    } else {
                        try {
                            String path = "";
                            try {
                                path = dowloaddir.getAbsolutePath();
                            } catch (Exception ignored) {
                            }
                            GFile.runSyncGet(getActivity(), path, wifi, autosy, syncInterval);

                        } catch (Exception e) {
                            return false;
                        }
                    }
                }
                return true;
            });
        }

        final Preference restore = getPreferenceManager().findPreference("restore_settings");
        if (restore != null) {
            // Restore always asks for confirmation first, because it replaces every preference
            // file and restarts the app.
            restore.setOnPreferenceClickListener(preference -> {
                final MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    boolean permAllow = mainActivity.isStoragePermissionGiven();
                    if (permAllow) {
                        final Snackbar snak = Snackbar
                                .make(getView(), R.string.restore_confirm, Snackbar.LENGTH_LONG)
                                .setActionTextColor(Color.WHITE)
                                .setAction("Да",
                                        v -> restorePreferences());
                        if (MainActivity.colors != null)
                            snak.getView().setBackgroundColor(MainActivity.colors[0]);
                        snak.show();
                    } else {
                        mainActivity.requestStoragePermissions();
                    }
                } else {
                    final Context context = getContext();
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.
                            PERMISSION_GRANTED) {
                        requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, RESTORE_PERMISSION_REQUEST_CODE);
                    } else {
                        final Snackbar snak = Snackbar
                                .make(getView(), R.string.restore_confirm, Snackbar.LENGTH_LONG)
                                .setActionTextColor(Color.WHITE)
                                .setAction("Да",
                                        v -> restorePreferences());
                        if (MainActivity.colors != null)
                            snak.getView().setBackgroundColor(MainActivity.colors[0]);
                        snak.show();
                    }
                }
                return true;
            });
        }
        // Runs last, after prefs has been loaded, because it reads and writes prefs and touches
        // the grid_columns preference.
        setFirstRunDefaults();
    }

    /**
     * Column count for a 150 dp cell, clamped to 2 to 6. For example, 1080 px at density 2.75 is
     * about 392.7 dp, and 392.7 / 150 truncates to 2; 1600 px at density 1 gives 10, which is
     * clamped to 6.
     */
    private int getGridColumnSizeFromWidth() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int gridCellWidthDp = 150;
        // Считаем нуэное количество колоний
        int gridColumns = (int) ((metrics.widthPixels / getResources().getDisplayMetrics().density) / gridCellWidthDp);
        // Ограничеваем число колонок
        if (gridColumns < 2) {
            gridColumns = 2;
        } else if (gridColumns > 6) {
            gridColumns = 6;
        }
        return gridColumns;
    }

    /**
     * Moves the "downloads" subfolder from the old folder to the new one. The target subfolder is
     * deleted and recreated first, so anything already there is lost before copying. A non-empty
     * source is copied asynchronously behind a blocking progress dialog; an empty or unreadable
     * source skips copying and only offers a restart with a toast.
     */
    private void perenos(String oldFolder, String newFolder) {
        File dir = new File(oldFolder, "downloads");
        File newDir = new File(newFolder, "downloads");

        try {
            Util.getInstance().deleteRecursive(newDir);
        } catch (Exception ignored) {
        }
        try {
            newDir.mkdirs();
        } catch (Exception ignored) {
        }
        // list() is null for a missing source folder, which is handled the same way as an empty
        // one.
        if (dir.list() != null && dir.list().length > 0) {
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("Перенос");
                progressDialog.setMessage("Начинаю перенос...");
                // Not cancelable, so the user cannot leave while CopyFile is running.
                // onPostExecute is the only place that dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception ignored) {
            }
            new CopyFile(dir, newDir).execute();
            // Returns early because the restart prompt is shown by CopyFile.onPostExecute once
            // copying ends.
            return;
        }
        try {
            final Snackbar snak = Snackbar
                    .make(getView(), R.string.restart_programm, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(Color.WHITE)
                    .setAction("Да",
                            v -> Util.getInstance().restartProcess(getActivity()));
            if (MainActivity.colors != null)
                snak.getView().setBackgroundColor(MainActivity.colors[0]);
            snak.show();
        } catch (Exception ignored) {
        }
        try {
            final Toast toast2 = Toast.makeText(getActivity(),
                    "Папка для переноса пуста!", Toast.LENGTH_LONG);

            toast2.setGravity(Gravity.CENTER, 0, 0);
            try {
                final TextView textView = toast2.getView().findViewById(android.R.id.message);
                final View toastView = toast2.getView();
                if (textView != null && toastView != null) {
                    textView.setTextColor(Color.WHITE);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    } catch (Exception ignored) {

                    }
                    toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                }
            } catch (Exception ignored) {

            }
            toast2.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * True when the manager lists at least one sensor of the given type. Any exception leaves the
     * list null, and the method returns false.
     */
    private boolean isSuppor(SensorManager sensorManager, int sensor) {
        List<Sensor> sensorList = null;
        try {
            sensorList = new ArrayList<>(sensorManager.getSensorList(sensor));
        } catch (Exception ignored) {
        }
        return sensorList != null && !sensorList.isEmpty();
    }

    /**
     * Backup preferences.
     */
    private void backupPreferences() {
        // Source is the app's shared_prefs directory inside its data dir. Each file there is
        // copied into the external backup folder.
        final String path = getContext().getApplicationInfo().dataDir + "/shared_prefs/";
        final File backuppath = new File(path);
        final String mainCacheFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/audioBooksNew/shared_prefs_backup";
        final File backupDir = new File(mainCacheFolder);
        // The old backup is removed and the folder recreated first, so the result holds only the
        // current preference files.
        Util.getInstance().deleteRecursive(backupDir);

        try {
            backupDir.mkdirs();
        } catch (Exception ignored) {
        }
        final String[] prefFiles = backuppath.list();
        // Failures are caught per file, so one unreadable file does not stop the remaining copies.
        for (final String file : prefFiles) {
            try {
                Util.getInstance().copyFile(getActivity(), new File(backuppath.getPath(), file), new File(backupDir.getPath(), file));
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Restore backed-up preferences and trigger app restart.
     */
    private void restorePreferences() {
        final String path = getContext().getApplicationInfo().dataDir + "/shared_prefs/";
        final File prefsBackupPath = new File(path);
        final String mainCacheFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/audioBooksNew/shared_prefs_backup";
        final File cacheBackupPath = new File(mainCacheFolder);

        // Returns early with a Snackbar when no backup files exist, before anything is deleted.
        // The live preferences are touched only when there is something to restore.
        if (cacheBackupPath.list() == null || cacheBackupPath.list().length == 0) {
            Util.getInstance().showFastSnackBar(getString(R.string.backup_file_not_found), getView(), getContext());
            return;
        }

        // Clear existing prefs.
        Util.getInstance().deleteRecursive(prefsBackupPath);
        try {
            prefsBackupPath.mkdirs();
        } catch (Exception ignored) {
        }

        // Restore.
        if (cacheBackupPath.list() != null)
            if (cacheBackupPath.list().length > 0) {
                final String[] prefFiles = cacheBackupPath.list();
                for (final String file : prefFiles) {
                    try {
                        Util.getInstance().copyFile(getActivity(), new File(cacheBackupPath.getPath() + "/" + file),
                                new File(prefsBackupPath.getPath() + "/" + file));
                    } catch (Exception ignored) {
                    }
                }

            }
        // Trigger restart.
        Util.getInstance().restartProcess(getActivity());
    }

    /**
     * Runs once per install: a missing "version_code" reads as -1, which triggers writing a
     * screen-based column count. The version is then always stored, so later calls skip the
     * default.
     */
    private void setFirstRunDefaults() {
        final int currentVersion = prefs.getInt("version_code", -1);
        if (currentVersion == -1) {
            // Первый запуск приложения, передаем дефолтные значения
            final SharedPreferences.Editor editor = prefs.edit();
            final int gridColumnSize = getGridColumnSizeFromWidth();
            // Stored as a String, for example "3", while the preference object below receives the
            // int through setProgress.
            editor.putString("grid_columns", "" + gridColumnSize).apply();
            final SeekBarCustomPreference preference = getPreferenceManager().findPreference("grid_columns");
            if (preference != null) {
                preference.setProgress(gridColumnSize);
            }
        }
        prefs.edit().putInt("version_code", 122).apply();
    }

    private void showChooseDataFolderDialog() {
        // Opens ChooseDataFolderDialog on the host activity. The callback body does nothing with
        // the selected path.
        ChooseDataFolderDialog.showDialog(getActivity(), new ChooseDataFolderDialog.OnFolderSelectedCallback() {
            @Override
            public void folderSelected(String path) {

            }
        });
    }

    /**
     * Запросить доступ к SD карте
     */
    private void requestPermission() {
        // Goes through the activity, so the result arrives at the activity's handler under code
        // 41.
        ActivityCompat.requestPermissions(getActivity(), EXTERNAL_STORAGE_PERMISSIONS, PERMISSION_REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * Resumes the action that a fragment-level permission request interrupted. Empty grant results
     * mean the request was cancelled. Only the first result is checked because each of these
     * requests asks for one permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SYNC_SEND_PERMISSION_REQUEST_CODE:
                try {
                    // Если запрос отменен, массивы результатов пустые
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // разрешение получено
                        try {
                            GFile.runSyncSend(getContext(), true);
                        } catch (Exception ignored) {
                        }

                    } else {
                        // Разрешение не получено
                        Util.getInstance().toast(getContext(), getString(R.string.permission_location));


                    }
                } catch (Exception ignored) {
                }
                return;
            // On grant, shows the same restore confirmation as the click path, so restore still
            // needs an explicit tap.
            case RESTORE_PERMISSION_REQUEST_CODE:
                // Если запрос отменен, массивы результатов пустые
                try {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // разрешение получено
                        final Snackbar snak = Snackbar
                                .make(getView(), R.string.restore_confirm, Snackbar.LENGTH_LONG)
                                .setActionTextColor(Color.WHITE)
                                .setAction("Да",
                                        v -> restorePreferences());
                        if (MainActivity.colors != null)
                            snak.getView().setBackgroundColor(MainActivity.colors[0]);
                        snak.show();

                    } else {
                        // Разрешение не получено
                        Util.getInstance().toast(getContext(), getString(R.string.permission_location));
                    }
                } catch (Exception ignored) {
                }
                return;
            // Repeats the click logic: asks for confirmation when a backup already exists,
            // otherwise backs up at once.
            case BACKUP_PERMISSION_REQUEST_CODE:
                // Если запрос отменен, массивы результатов пустые
                try {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // разрешение получено
                        final File backuppath = new File(Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/audioBooksNew/shared_prefs_backup");
                        if (backuppath.list() != null) {
                            if (backuppath.list().length > 0) {
                                final Snackbar snak = Snackbar
                                        .make(getView(), R.string.backup_exists_replace, Snackbar.LENGTH_LONG)
                                        .setActionTextColor(Color.WHITE)
                                        .setAction("Да",
                                                v -> backupPreferences());
                                if (MainActivity.colors != null)
                                    snak.getView().setBackgroundColor(MainActivity.colors[0]);
                                snak.show();
                                return;
                            }

                        }
                        backupPreferences();
                    } else {
                        // Разрешение не получено
                        Util.getInstance().toast(getContext(), getString(R.string.permission_location));
                    }
                } catch (Exception ignored) {
                }
                return;
            // On grant, runs sync-get with the same arguments as the click handler, including an
            // empty path if dowloaddir is null.
            case SYNC_GET_PERMISSION_REQUEST_CODE:
                try {
                    // Если запрос отменен, массивы результатов пустые
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // разрешение получено
                        try {
                            String path = "";
                            try {
                                path = dowloaddir.getAbsolutePath();
                            } catch (Exception ignored) {
                            }
                            GFile.runSyncGet(getActivity(), path, wifi, autosy, syncInterval);
                        } catch (Exception ignored) {
                        }
                    } else {
                        // Разрешение не получено
                        Util.getInstance().toast(getContext(), getString(R.string.permission_location));

                    }
                } catch (Exception ignored) {
                }
                return;
            default:
                // Codes not handled here, such as the one used through ActivityCompat, are passed
                // to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * ColorListDialogPref entries open a ColorPickerPopup instead of the library dialog. Any other
     * preference type uses the default dialog.
     */
    @Override
    public final void onDisplayPreferenceDialog(final Preference preference) {
        if (preference instanceof ColorListDialogPref) {
            final ColorListDialogPref cpref = (ColorListDialogPref) preference;
            int oldColor;
            // The "secundario" key reads its own colour. Every other ColorListDialogPref reads
            // "primario". A hard-coded default is used when prefs is null or the key is absent.
            if (preference.getKey().equals("secundario")) {
                if (prefs != null) {
                    if (prefs.contains("secundario")) {
                        oldColor = prefs.getInt("secundario", 0xFF272A38);
                    } else {
                        oldColor = 0xFF272A38;
                    }
                } else {
                    oldColor = 0xFF272A38;
                }
            } else {
                if (prefs != null) {
                    if (prefs.contains("primario")) {
                        oldColor = prefs.getInt("primario", 0xFF2A52BE);
                    } else {
                        oldColor = 0xFF2A52BE;
                    }
                } else {
                    oldColor = 0xFF2A52BE;
                }
            }
            new ColorPickerPopup.Builder(getActivity())
                    .initialColor(oldColor) // Set initial color
                    .enableBrightness(true) // Enable brightness slider or not
                    .enableAlpha(true) // Enable alpha slider or not
                    .okTitle(getActivity().getString(R.string.choose))
                    .cancelTitle(getActivity().getString(R.string.cancel))
                    .showIndicator(true)
                    .showValue(false)
                    .build()
                    .show(getView(), new ColorPickerPopup.ColorPickerObserver() {
                        @Override
                        public void onColorPicked(int color) {
                            // The colour is saved first. Afterwards the process restarts only when
                            // prefs contains the key and the colour differs from the starting one,
                            // so picking the same colour restarts nothing.
                            cpref.setShowDialog(true);
                            cpref.saveValue(color);
                            if (prefs != null) {
                                if (prefs.contains(cpref.getKey())) {
                                    if (color == oldColor) {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }

                            Util.getInstance().restartProcess(getActivity());
                        }

                        @Override
                        public void onColor(int color, boolean fromUser) {
                            //running as color is chosen
                        }

                        @Override
                        public void onFail() {
                            // Failure is passed back to the preference so it can react.
                            cpref.onFail();
                        }
                    });
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Reacts to writes made while the screen is registered. A new "directorio" updates dowloaddir
     * and the summary, then either moves the downloads (when "perenos" is true) or offers a
     * restart. Other keys only offer a restart or refresh a sync-date summary.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        if (!TextUtils.isEmpty(key))
            if ((key.equals("directorio"))) {
                boolean perenosthis = false;
                try {
                    if (directorio != null && dowloaddir != null) {

                        // An invalid stored path leaves dowloaddir unchanged and shows a no-write
                        // toast. perenosthis stays false, so the restart prompt below is still
                        // offered.
                        File direc = new File(sharedPreferences.getString("directorio",
                                dowloaddir.getAbsolutePath()));
                        if (direc.exists() && direc.isDirectory()) {
                            dowloaddir = direc;
                            String sf = "";
                            try {
                                sf = getResources().getString(R.string.prefScanDirectory);
                            } catch (Exception ignored) {

                            }
                            if (!TextUtils.isEmpty(sf)) {
                                try {
                                    directorio.setSummary(String.format(sf,
                                            dowloaddir.getAbsolutePath()));

                                } catch (Exception ignored) {
                                }

                            } else {
                                directorio.setSummary("Расположение кэшированных аудиокниг ("
                                        + dowloaddir.getAbsolutePath()
                                        + "). Вам надо будет переместить контент в новую папку самостоятельно и " +
                                        "перезапустить приложение. При получение прав на чтение на Android 9 необходим " +
                                        "перезапуск приложения!");
                            }
                            // A move is requested only when an old folder is known and "perenos"
                            // is stored as true.
                            if (oldDownloadDir != null)
                                if (sharedPreferences.contains("perenos")) {
                                    if (sharedPreferences.getBoolean("perenos", false)) {
                                        // если надо переносить
                                        perenosthis = true;
                                    }
                                }
                        } else {
                            final Toast toast2 = Toast.makeText(getActivity(),
                                    R.string.no_write_in_folder, Toast.LENGTH_LONG);

                            toast2.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                final TextView textView = toast2.getView().findViewById(android.R.id.message);
                                final View toastView = toast2.getView();
                                if (textView != null && toastView != null) {
                                    textView.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ignored) {

                                    }
                                    toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                                }
                            } catch (Exception ignored) {

                            }
                            toast2.show();
                        }
                    }
                } catch (Exception ignored) {
                }
                // When no move happens, a restart is offered and an informational toast is shown;
                // the Snackbar needs a view and an attached activity.
                if (!perenosthis) {

                    if (getView() != null && getActivity() != null) {
                        try {

                            final Snackbar snak = Snackbar
                                    .make(getView(), R.string.restart_programm, Snackbar.LENGTH_INDEFINITE)
                                    .setActionTextColor(Color.WHITE)
                                    .setAction("Да",
                                            v -> Util.getInstance().restartProcess(getActivity()));
                            if (MainActivity.colors != null)
                                snak.getView().setBackgroundColor(MainActivity.colors[0]);
                            snak.show();
                        } catch (Exception ignored) {
                        }
                    }
                    try {
                        final Toast toast2 = Toast.makeText(getActivity(),
                                R.string.burist_del_permission_load_topre, Toast.LENGTH_LONG);

                        toast2.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            final TextView textView = toast2.getView().findViewById(android.R.id.message);
                            final View toastView = toast2.getView();
                            if (textView != null && toastView != null) {
                                textView.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception ignored) {

                                }
                                toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                            }
                        } catch (Exception ignored) {

                        }
                        toast2.show();
                    } catch (Exception ignored) {
                    }
                } else {
                    // After the move starts, the old folder advances to the new one, so a later
                    // change copies from the current location.
                    try {
                        perenos(oldDownloadDir.getAbsolutePath(),
                                dowloaddir.getAbsolutePath());
                        oldDownloadDir = dowloaddir;

                    } catch (Exception ignored) {

                    }
                }
            } else if (!TextUtils.isEmpty(key) && (key.equals("alterfokus") || key.equals("alterwakelock"))) {
                if (getView() != null && getActivity() != null) {
                    try {

                        final Snackbar snak = Snackbar
                                .make(getView(), R.string.restart_programm, Snackbar.LENGTH_INDEFINITE)
                                .setActionTextColor(Color.WHITE)
                                .setAction("Да",
                                        v -> Util.getInstance().restartProcess(getActivity()));
                        if (MainActivity.colors != null)
                            snak.getView().setBackgroundColor(MainActivity.colors[0]);
                        snak.show();
                    } catch (Exception ignored) {
                    }
                }
            } else if ((!TextUtils.isEmpty(key) && key.equals("pref_headset")) ||
                    (!TextUtils.isEmpty(key) && key.equals("playernext"))) {
                if (getView() != null && getActivity() != null) {
                    try {


                        final Snackbar snak = Snackbar
                                .make(getView(), R.string.restart_programm, Snackbar.LENGTH_INDEFINITE)
                                .setActionTextColor(Color.WHITE)
                                .setAction("Да",
                                        v -> Util.getInstance().restartProcess(getActivity()));
                        if (MainActivity.colors != null)
                            snak.getView().setBackgroundColor(MainActivity.colors[0]);
                        snak.show();
                    } catch (Exception ignored) {
                    }
                }
            } else if (!TextUtils.isEmpty(key) && key.equals("sync_send_date")) {
                if (SyncSend != null) {

                    if (prefs != null) {
                        if (prefs.contains("sync_send_date")) {
                            String sf = "";
                            try {
                                sf = getResources().getString(R.string.bv_sync_send);
                            } catch (Exception ignored) {

                            }
                            if (!TextUtils.isEmpty(sf)) {
                                try {
                                    SyncSend.setSummary(String.format(sf,
                                            prefs.getString("sync_send_date", "")));
                                } catch (Exception ignored) {
                                }
                            } else {
                                try {
                                    SyncSend.setSummary("Последняя отправка: " + prefs.getString("sync_send_date", "") +
                                            ". Отправка данных на Google Drive. Замена копии базы данных и настроек на текущие из " +
                                            "приложения.");
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(key) && key.equals("sync_get_date")) {
                if (SyncGet != null) {

                    if (prefs != null) {
                        if (prefs.contains("sync_get_date")) {
                            String sf = "";
                            try {
                                sf = getResources().getString(R.string.bv_sync_get);
                            } catch (Exception ignored) {

                            }
                            if (!TextUtils.isEmpty(sf)) {
                                try {
                                    SyncGet.setSummary(String.format(sf,
                                            prefs.getString("sync_get_date", "")));
                                } catch (Exception ignored) {
                                }
                            } else {
                                try {
                                    SyncGet.setSummary("Последнее удачное получение: " + prefs.getString("sync_get_date", "") +
                                            ". Получение данных с Google Drive и замена текущих в приложение. Приложение будет перезапущено " +
                                            "в конце при наличие обновлений.");
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }

            }
    }

    /**
     * Public hook that sets the Drive switch and the visibility of the whole sync group together.
     * setChecked does not call the change listener, so no sign-in starts from here.
     */
    public void setSyncGooleDrive(final boolean enabled) {
        if (syncGooleDrive != null) {
            syncGooleDrive.setChecked(enabled);
        }
        if (SyncSend != null) {
            SyncSend.setVisible(enabled);
            if (enabled && !SyncSend.isEnabled())
                SyncSend.setEnabled(true);
        }
        if (SyncGet != null) {
            SyncGet.setVisible(enabled);
            if (enabled && !SyncGet.isEnabled())
                SyncGet.setEnabled(true);
        }
        if (SyncWifi != null) {
            SyncWifi.setVisible(enabled);
            if (enabled && !SyncWifi.isEnabled())
                SyncWifi.setEnabled(true);
        }
        if (SyncAuto != null) {
            SyncAuto.setVisible(enabled);
            if (enabled && !SyncAuto.isEnabled())
                SyncAuto.setEnabled(true);
        }
        // The interval list is shown only when sync is enabled and autosy is true. In every other
        // case it is hidden.
        if (autosyncInt != null)
            if (enabled && autosy) {
                autosyncInt.setVisible(true);
                if (!autosyncInt.isEnabled())
                    autosyncInt.setEnabled(true);
            } else
                autosyncInt.setVisible(enabled);
    }

    /**
     * Inner AsyncTask that copies the downloads folder off the main thread. It relies on the
     * fragment's progressDialog and view, so the fragment must still be attached when it finishes.
     */
    class CopyFile extends AsyncTask<String, Void, Boolean> {
        private final File dir;
        private final File newDir;

        CopyFile(final File dir, final File newDir) {
            this.dir = dir;
            this.newDir = newDir;
        }

        /**
         * Returns false only when copy() throws. Any other exception is swallowed and reported as
         * success.
         */
        @Override
        protected Boolean doInBackground(String... objects) {
            try {
                Copyer copyer = null;
                try {
                    copyer = new Copyer(dir, newDir);
                } catch (Exception ignored) {
                }
                if (copyer != null) {
                    try {
                        copyer.copy();
                    } catch (Exception e) {
                        return false;
                    }
                }
            } catch (Exception ignored) {
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (ret) {
                    final Snackbar snak = Snackbar
                            .make(getView(), R.string.completed_move_restart_programm, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.WHITE)
                            .setAction("Да",
                                    v -> Util.getInstance().restartProcess(getActivity()));
                    if (MainActivity.colors != null)
                        snak.getView().setBackgroundColor(MainActivity.colors[0]);
                    snak.show();

                } else {
                    Toast toast2 = Toast.makeText(getActivity(),
                            R.string.errorMoveFile, Toast.LENGTH_LONG);

                    toast2.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        final TextView textView = toast2.getView().findViewById(android.R.id.message);
                        final View toastView = toast2.getView();
                        if (textView != null && toastView != null) {
                            textView.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception ignored) {

                            }
                            toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                        }
                    } catch (Exception ignored) {

                    }
                    toast2.show();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
