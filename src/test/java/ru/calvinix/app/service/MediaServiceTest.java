package ru.calvinix.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.media.session.ISessionCallback;
import android.os.Bundle;

import androidx.media.BrowserResults;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import ru.calvinix.app.MainApp;
import ru.calvinix.app.Playback;
import ru.calvinix.app.TestSite;
import ru.calvinix.app.helper.AudioApi;
import ru.calvinix.app.manager.PlaylistManager;
import ru.calvinix.app.model.Serial;
import ru.calvinix.app.model.book;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

    private Application app;
    private MediaService service;
    private PlaylistManager manager;
    private final List<String> statuses = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void site() throws Exception {
        TestSite.start();
    }

    @Before
    public void setUp() {
        Playback.registerMp3Decoder();
        app = RuntimeEnvironment.getApplication();
        // The system creates the service that MainActivity binds.
        service = Robolectric.setupService(MediaService.class);
        manager = ((MainApp) app).getPlaylistManager();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("status"));
            }
        }, new IntentFilter("PlayOrPause"));
    }

    private List<String> children(String parentId) throws Exception {
        AtomicReference<List<MediaBrowserCompat.MediaItem>> sent = new AtomicReference<>();
        service.onLoadChildren(parentId, BrowserResults.into(sent));
        assertTrue(parentId, Playback.idleUntil(() -> sent.get() != null, 30));
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : sent.get()) {
            titles.add(item.getMediaId() + "|" + item.getDescription().getTitle() + "|" + item.getDescription().getSubtitle());
        }
        return titles;
    }

    /**
     * Picks "Третий уровень" (3 tracks: 70, 75 and 65 s) in the browser's genre list; the service
     * loads it and plays its first track.
     */
    private AudioApi playBook() throws Exception {
        assertEquals(4, openBook("Третий уровень").size());
        AudioApi api = manager.getAudioApi();
        assertTrue(Playback.idleUntil(() -> api.isPlaying() && api.getCurrentPosition() > 1000, 30));
        return api;
    }

    /** Picks the first book of that title in the browser's genre list; returns its tracks. */
    private List<String> openBook(String title) throws Exception {
        List<String> books = children("https://pda.izib.uk/genre1");
        int index = -1;
        for (int i = books.size() - 1; i >= 0; i--) if (books.get(i).contains("|" + title + "|")) index = i - 1;
        return children("book" + index);
    }

    @Test
    public void playsABooksTracksAndMovesToTheNextOne() throws Exception {
        AudioApi api = playBook();
        assertEquals("Третий уровень", manager.getCurrentItem().getTitle());
        assertEquals(0, manager.getCurrentPosition());

        manager.invokeSeekEnded(68000);
        assertTrue(Playback.idleUntil(() -> manager.getCurrentPosition() == 1 && api.isPlaying() && api.getCurrentPosition() > 500, 30));
        assertTrue(statuses.contains("itemchange"));
        assertTrue(Playback.idleUntil(() -> "Уровень 2".equals(api.getTit()), 10));
    }

    @Test
    public void pausesAndResumes() throws Exception {
        AudioApi api = playBook();
        manager.invokePausePlay();
        Playback.idleUntil(() -> false, 1);
        assertFalse(api.isPlaying());
        assertTrue(statuses.contains("pause"));
        long paused = api.getCurrentPosition();
        assertEquals(paused, PreferenceManager.getDefaultSharedPreferences(app).getInt("book104_songPosit", 0), 1000);
        Playback.idleUntil(() -> false, 3);
        assertEquals(paused, api.getCurrentPosition());

        manager.invokePausePlay();
        assertTrue(Playback.idleUntil(() -> api.getCurrentPosition() > paused + 2000, 10));
    }

    @Test
    public void seeks() throws Exception {
        AudioApi api = playBook();
        manager.invokeSeekEnded(50000);
        assertTrue(Playback.idleUntil(() -> statuses.contains("seeking") && api.isPlaying() && api.getCurrentPosition() > 52000, 10));
    }

    @Test
    public void stopsAfterFiveHoursPaused() throws Exception {
        AudioApi api = playBook();
        manager.invokePausePlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
        Playback.idleUntil(() -> false, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(statuses.contains("stop"));
        assertFalse(api.isPlaying());
    }

    @Test
    public void browsesCatalogBookFavouritesAndReadList() throws Exception {
        List<String> root = children(MediaService.MEDIA_ID_EMPTY_ROOT);
        assertTrue(root.get(0).startsWith("Избранное|"));
        assertTrue(root.get(1).startsWith("Читаемые|"));
        assertTrue(root.contains("https://pda.izib.uk/|Новые аудиокниги|Аудиокниги из Новые аудиокниги"));

        playBook();
        assertEquals(List.of("__PREW_PAGE__|Назад|к категориям", "1|Уровень 1|Третий уровень", "2|Уровень 2|Третий уровень",
                "3|Уровень 3|Третий уровень"), children("any"));
        manager.invokePausePlay();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("book104_favorite", true).apply();

        children(MediaService.MEDIA_ID_MUSICS_PREW_PAGE);
        assertEquals(List.of("favor0|Третий уровень|Николай Белов"), children("Избранное"));
        assertEquals(List.of("read0|Третий уровень|Николай Белов"), children("Читаемые"));
    }

    @Test
    public void emptyListsAndRememberedIdsAnswerWithNothing() throws Exception {
        // No book marked favourite or read, and no list loaded since the service started.
        for (String id : List.of("Избранное", "Читаемые", "book2", "favor0", "read0")) assertEquals(id, List.of(), children(id));
    }

    @Test
    public void storesABooksOtherVoiceUnderTheBooksTitle() throws Exception {
        openBook("Звёздный курс");
        assertTrue(Playback.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("book103_reading"), 10));
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("read_list_news.realm").build());
        List<String> serials = new ArrayList<>();
        for (Object serial : realm.where(book.class).equalTo("id", "book103").findFirst().getSerilas()) serials.add(((Serial) serial).title);
        realm.close();
        assertTrue(serials.toString(), serials.contains("Звёздный курс (читает Иван Иванов)"));
    }

    @Test
    public void pausesOnBecomingNoisy() throws Exception {
        AudioApi api = playBook();
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(Playback.idleUntil(() -> !api.isPlaying(), 5));
        assertTrue(statuses.contains("pause"));
    }

    @Test
    public void playsTheChapterASearchNames() throws Exception {
        AudioApi api = playBook();
        // What the system does for a controller's (e.g. a voice assistant's) playFromSearch.
        ISessionCallback session = ReflectionHelpers.getField(service.getPlaylistHandler().get().getMediaSession(), "mCbStub");
        session.onPlayFromSearch(app.getPackageName(), 0, 0, "уровень 3", new Bundle());
        assertTrue(Playback.idleUntil(() -> manager.getCurrentPosition() == 2 && api.isPlaying(), 10));
    }
    @Test
    public void notificationButtonsPauseAndResume() throws Exception {
        AudioApi api = playBook();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Третий уровень", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent pause = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        // the system delivers the button's intent to the service
        service.onStartCommand(pause, 0, 2);
        assertFalse(api.isPlaying());
        service.onStartCommand(pause, 0, 3);
        assertTrue(Playback.idleUntil(api::isPlaying, 5));
    }

    @Test
    public void turningThePhoneFaceDownPausesAndBackResumes() throws Exception {
        AudioApi api = playBook();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        manager.enableRotation();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, -9.8f}).build());
        assertFalse(api.isPlaying());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        assertTrue(Playback.idleUntil(api::isPlaying, 5));
    }

    @Test
    public void pluggingHeadphonesInResumesAPausedBookAndKeepsAPlayingOne() throws Exception {
        AudioApi api = playBook();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_headset_connect", true).apply();
        Intent plugged = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
        service.becomingNoisyReceiver.onReceive(app, plugged);
        assertTrue(api.isPlaying());
        manager.invokePausePlay();
        service.becomingNoisyReceiver.onReceive(app, plugged);
        assertTrue(Playback.idleUntil(api::isPlaying, 5));
    }
}
