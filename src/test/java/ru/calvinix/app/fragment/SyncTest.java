/*
 * Exercises Google Drive backup and restore of the app's preferences and Realm data from the
 * settings screen, against a local Drive server started once per JVM. Each test clears
 * GoogleSignIn's cached account so it starts signed out, builds a new MainActivity, finds settings
 * by its tag and clicks rows by their visible title. enableSync answers the sign-in request with
 * an email extra. The tests then check sync_send_date and sync_get_date, the TEMPPREF file used
 * during restore, WorkManager scheduling, and the backup file read back over HTTP.
 */
package ru.calvinix.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import drive.DriveServer;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import ru.calvinix.app.MainActivity;
import ru.calvinix.app.Playback;
import ru.calvinix.app.R;
import ru.calvinix.app.model.book;

/**
 * Google Drive sync from the settings screen, with the Drive stand-in (stubs/drive). Each test
 * starts signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Returned as the email extra of the sign-in result; backup() builds its bearer token from the
     * same value, so its reads address the account that uploaded.
     */
    private static final String EMAIL = "reader@example.com";

    private ActivityController<MainActivity> controller;
    private SharedPreferences prefs;

    @BeforeClass
    public static void drive() throws Exception {
        // The system property stops a second server from starting when several test classes share
        // one JVM; the shutdown hook stops the server when the JVM exits.
        if (System.getProperty("testdrive.started") != null) return;
        // Loads a PKCS#12 keystore from target/site for the server's TLS certificate.
        DriveServer drive = DriveServer.start(Paths.get("target/site/server.p12"), "changeit".toCharArray());
        Runtime.getRuntime().addShutdownHook(new Thread(drive::stop));
        System.setProperty("testdrive.started", "true");
    }

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Clears GoogleSignIn's static last-account field, so a sign-in from an earlier test does
        // not carry over into this one.
        ReflectionHelpers.setStaticField(GoogleSignIn.class, "lastSignedInAccount", null);
        // As on a device, unbinding a connection that was never bound throws (MainActivity.onDestroy).
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Built last, so the cleared account, the unbind behaviour and the granted permissions all
        // apply from onCreate onward.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private PreferencesFragment openSettings() throws Exception {
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_players));
        assertTrue(Playback.idleUntil(() -> settings() != null && settings().getView() != null, 5));
        return settings();
    }

    private PreferencesFragment settings() {
        // Looked up by the tag settings, so it is null until the menu has opened the screen.
        return (PreferencesFragment) controller.get().getSupportFragmentManager().findFragmentByTag("settings");
    }

    /** Clicks the settings row that shows the title. */
    private void click(String title) {
        // Idling first lets the list bind its rows; idling after lets the work the click posts
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.clickable(settings().getView(), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns sync on; the sign-in the switch starts (request 1110) is completed as the user would. */
    private void enableSync() {
        click("Синхронизация с Google Drive");
        ShadowActivity activity = shadowOf(controller.get());
        ShadowActivity.IntentForResult signIn = activity.getNextStartedActivityForResult();
        // signIn is null when the switch started no activity for result, and then there is nothing
        // to answer.
        if (signIn != null) {
            assertEquals(1110, signIn.requestCode);
            // RESULT_OK carrying the email extra is delivered as the result of request 1110.
            activity.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("email", EMAIL));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Sync counts as enabled only once sync_enable is stored as true.
        assertTrue(prefs.getBoolean("sync_enable", false));
    }

    private static RealmConfiguration realm() {
        // Realm.init has to run before a configuration is built; read_list_news.realm is the file
        // the round-trip test deletes from the files dir and expects back.
        Realm.init(RuntimeEnvironment.getApplication());
        return new RealmConfiguration.Builder().name("read_list_news.realm").build();
    }

    @Test
    public void sendWhileSignedOutUploadsNothingAndSaysSo() throws Exception {
        // Sync is switched on in preferences without any sign-in, so sending meets a missing
        // account.
        prefs.edit().putBoolean("sync_enable", true).commit();
        openSettings();
        click("Отправить данные");
        assertEquals(controller.get().getString(R.string.sync_not_signed_in), ShadowToast.getTextOfLatestToast());
        // A failed send writes no sync_send_date.
        assertFalse(prefs.contains("sync_send_date"));
    }

    @Test
    public void syncRoundTripRestoresTheStateAndKeepsTheSyncSettings() throws Exception {
        // The Realm write is asynchronous: stored[0] turns true on success, and idleUntil advances
        // the looper until the callback runs; an error becomes an AssertionError.
        boolean[] stored = new boolean[1];
        Realm instance = Realm.getInstance(realm());
        instance.executeTransactionAsync(r -> r.createObject(book.class).setId("book7"), () -> stored[0] = true, e -> {
            throw new AssertionError(e);
        });
        instance.close();
        assertTrue(Playback.idleUntil(() -> stored[0], 10));
        // The local state to back up: a Realm book with id book7 and a playback position of 1234
        // for it.
        prefs.edit().putInt("book7_songPosit", 1234).commit();

        openSettings();
        enableSync();
        click("Отправить данные");
        // The upload is complete once sync_send_date appears.
        assertTrue(Playback.idleUntil(() -> prefs.contains("sync_send_date"), 20));

        controller.get().onBackPressed();
        // After the upload the local state is altered: the Realm file is deleted, the position is
        // set to 1, a book8 favourite is added and auto-sync settings are set. Restore must bring
        // back 1234, drop book8_favorite and keep the sync settings.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "read_list_news.realm").delete();
        prefs.edit().putInt("book7_songPosit", 1).putBoolean("book8_favorite", true)
                .putBoolean("sync_auto_wifi", true).putString("sync_auto_interval", "4").commit();
        openSettings();
        // The download folder shown now must come back as directorio after the restore.
        String folder = settings().dowloaddir.getAbsolutePath();
        click("Получить данные");
        // During the restore the sync settings are held in TEMPPREF and the activity finishes; at
        // that point TEMPPREF still holds interval "4".
        SharedPreferences temp = controller.get().getSharedPreferences("TEMPPREF", Context.MODE_PRIVATE);
        assertTrue(Playback.idleUntil(() -> controller.get().isFinishing(), 20));
        assertEquals("4", temp.getString("sync_auto_interval", null));

        // A new activity completes the restore: the backed-up values return, the sync settings are
        // reapplied and TEMPPREF is left empty.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1234, prefs.getInt("book7_songPosit", 0));
        assertFalse(prefs.contains("book8_favorite"));
        assertTrue(prefs.getBoolean("sync_auto_wifi", false));
        assertEquals("4", prefs.getString("sync_auto_interval", null));
        assertEquals(folder, prefs.getString("directorio", null));
        assertTrue(prefs.contains("sync_get_date"));
        assertTrue(temp.getAll().isEmpty());
        Realm reopened = Realm.getInstance(realm());
        assertNotNull(reopened.where(book.class).equalTo("id", "book7").findFirst());
        reopened.close();
    }

    @Test
    public void turningAutoSyncOnSchedulesTheWorkAndItsRunSends() throws Exception {
        // Robolectric starts no providers: WorkManager is initialised here, on one background thread.
        ExecutorService background = Executors.newSingleThreadExecutor();
        Context app = RuntimeEnvironment.getApplication();
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(background).setTaskExecutor(background).build());
        // The unique work name under which the auto-send job is enqueued and later cancelled.
        String name = "ru.calvinix.app.service.FeedUpdateWorker";
        openSettings();
        enableSync();
        // Wi-Fi only is set before turning on auto send, so the enqueued work carries the
        // UNMETERED constraint.
        click("Отправлять только по Wi-Fi");
        click("Автоматическая отправка");

        // Exactly one enqueued entry under the name shows the switch scheduled the work once.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // The WorkSpec is read from WorkManager's database on the background executor instead of
        // the test thread.
        WorkSpec spec = background.submit(() -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao()
                .getWorkSpec(work.get(0).getId().toString())).get();
        assertEquals(NetworkType.UNMETERED, spec.constraints.getRequiredNetworkType());

        prefs.edit().putInt("book9_songPosit", 99).commit();
        // The worker is built from the stored spec's class name and run on the same executor,
        // without waiting for its constraints; its WorkerParameters get a fresh id and empty
        // input.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, background, null, WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(app, spec.workerClassName, params);
        background.submit(((Worker) worker)::doWork).get();
        // The uploaded preferences XML must carry the value written just before the run, which
        // shows the worker sent current data.
        assertTrue(backup().contains("name=\"book9_songPosit\" value=\"99\""));

        // Turning auto send off cancels the unique work.
        click("Автоматическая отправка");
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().get(0).getState());
    }

    /** The preferences file on the signed-in user's Drive, read as the Drive API gives it. */
    private static String backup() throws Exception {
        // Both requests send the same bearer token, which carries the account email.
        OkHttpClient http = new OkHttpClient();
        String auth = "Bearer stand-in." + EMAIL;
        String list = http.newCall(new Request.Builder().header("Authorization", auth)
                .url("https://www.googleapis.com/drive/v3/files?q=name%20%3D%20'preferences.xml'").build()).execute().body().string();
        // The first request lists files named preferences.xml. The greedy (?s).* before the group
        // makes the regex take the last "id" in the JSON, and the second request downloads that
        // file with alt=media.
        String id = list.replaceAll("(?s).*\"id\":\"([^\"]+)\".*", "$1");
        return http.newCall(new Request.Builder().header("Authorization", auth)
                .url("https://www.googleapis.com/drive/v3/files/" + id + "?alt=media").build()).execute().body().string();
    }
}
