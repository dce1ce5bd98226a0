/*
 * Runs downloads of a two-track book through the player's download dialog, DownloadTracker and
 * BookDownloadService. It then checks the downloads list, playback from the cache with the site
 * down, deletion, retries after failures, and the progress notification. Robolectric does not run
 * started services on its own, so tick builds the service from the first intent and delivers every
 * started intent as a fresh start command. online gives the active network validated capabilities
 * before each test. endProcess destroys the service, releases the manager and clears
 * DownloadService's static helper map, so the next test starts with none.
 */
package ru.calvinix.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.calvinix.app.MainApp;
import ru.calvinix.app.Playback;
import ru.calvinix.app.R;
import ru.calvinix.app.TestSite;
import ru.calvinix.app.data.MediaItem;
import ru.calvinix.app.data.Samples;
import ru.calvinix.app.helper.AudioApi;
import ru.calvinix.app.helper.DownloadTracker;
import ru.calvinix.app.playlistcore.api.MediaPlayerApi;
import ru.calvinix.app.playlistcore.listener.MediaStatusListener;
import ru.calvinix.app.service.BookDownloadService;

/**
 * Downloads through ExoPlayer's DownloadManager, from the player screen's download dialog to the
 * downloads list. The download manager works on its own threads; the tests run the main looper
 * and hand started service intents to the download service until what they wait for happens.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends Screens {

    /**
     * TRACK1 and TRACK2 are the two tracks of the book the dialog downloads. TRACK3 is queued on
     * its own through the tracker.
     */
    private static final Uri TRACK1 = Uri.parse("https://izib.uk/file11301.mp3");
    private static final Uri TRACK2 = Uri.parse("https://izib.uk/file11302.mp3");
    private static final Uri TRACK3 = Uri.parse("https://izib.uk/file10101.mp3");

    /**
     * Built in tick on the first intent meant for BookDownloadService. It stays null if no
     * download started, which endProcess checks.
     */
    private ServiceController<BookDownloadService> service;
    /**
     * Increased before each start command, so every command gets a new id, as the system would
     * give it.
     */
    private int startId;
    /**
     * Big texts of the service's foreground notification, recorded each time a download is in the
     * downloading state.
     */
    private final List<String> notified = new ArrayList<>();

    /** The phone is online: its network is validated, which the download manager requires. */
    @Before
    public void online() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are set for the active network, the one the download manager checks.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** The process ends: the service and the download manager stop, and ExoPlayer forgets them. */
    @After
    public void endProcess() throws Exception {
        // The service is destroyed before the manager is released, matching the order in which a
        // process stops.
        if (service != null) service.destroy();
        MainApp app = (MainApp) activity.getApplication();
        if (app.downloadManager != null) app.downloadManager.release();
        // downloadManagerHelpers is a static map, so it outlives the test. Clearing it keeps the
        // next test's service from finding this test's released manager.
        Field helpers = DownloadService.class.getDeclaredField("downloadManagerHelpers");
        helpers.setAccessible(true);
        ((Map<?, ?>) helpers.get(null)).clear();
    }

    /** Hands the intents started for the download service to it, as the system would. */
    @Override
    void tick() {
        Intent intent;
        // Drains every started intent and skips those addressed to other services.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (!BookDownloadService.class.getName().equals(intent.getComponent().getClassName())) continue;
            if (service == null) {
                // The service is created only once, and later intents go to the same instance.
                service = Robolectric.buildService(BookDownloadService.class, intent).create();
                // Notes the service's foreground notification each time a download is running.
                service.get().getDownloadManager().addListener(new DownloadManager.Listener() {
                    @Override
                    public void onDownloadChanged(DownloadManager manager, Download download, Exception e) {
                        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
                        if (download.state == Download.STATE_DOWNLOADING && shown != null) {
                            notified.add(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
                        }
                    }
                });
            }
            // Every intent, including the first, is delivered as a start command.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private DownloadTracker tracker() {
        return ((MainApp) activity.getApplication()).getDownloadTracker();
    }

    /** Opens "Кот и фонарь" (two tracks) in the player and its download dialog. */
    private DownloadFragment downloadDialog() throws Exception {
        click("Для детей, аудиосказки, стишки");
        await(detailFragment.class, 1);
        openInPlayer("Кот и фонарь", "book113");
        shown().getView().findViewById(R.id.button_download).performClick();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("download") != null));
        return (DownloadFragment) activity.getSupportFragmentManager().findFragmentByTag("download");
    }

    /** Opens "Кот и фонарь" (two tracks) in the player and downloads it from its download dialog. */
    private void downloadBook() throws Exception {
        // okDownload queues both tracks. The wait uses the tracker value 2, which the tests reach
        // once a track is downloaded.
        downloadDialog().getView().findViewById(R.id.okDownload).performClick();
        assertTrue(waitFor(() -> tracker().isDownloaded(TRACK1) == 2 && tracker().isDownloaded(TRACK2) == 2));
    }

    /** Taps a track's row in the download dialog, as it shows the track's current state. */
    private static void tapTrack(DownloadFragment dialog, int row) {
        // rows is called only for its measure and layout, so the RecyclerView has child views
        // before getChildAt.
        rows(dialog.getView());
        ((RecyclerView) dialog.getView().findViewById(R.id.recycler_view)).getChildAt(row).findViewById(R.id.titleDownload).performClick();
    }

    @Test
    public void downloadsABooksTracksAndListsThem() throws Exception {
        downloadBook();
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.load_book));
        assertTrue(waitFor(() -> shown() instanceof listdownload && shown().getView() != null));
        listdownload list = (listdownload) shown();
        assertEquals(2, list.songList.size());
        // One row per track: the title with the track count in parentheses, then the size. The
        // larger track comes first.
        assertEquals(List.of("Кот и фонарь(2) Размер: 220.9 kB", "Кот и фонарь(2) Размер: 160.9 kB"), rows(list.getView()));
    }

    @Test
    public void aDownloadedTrackPlaysFromTheCacheWithTheSiteDown() throws Exception {
        downloadBook();
        // The decoder is registered before the player is built, so the cached MP3 can be played.
        Playback.registerMp3Decoder();
        List<String> events = new CopyOnWriteArrayList<>();
        AudioApi player = new AudioApi(activity, activity.getApplication(), null);
        player.setMediaStatusListener(new MediaStatusListener() {
            public void onPrepared(MediaPlayerApi api) { events.add("prepared"); }
            public void onSeekComplete(MediaPlayerApi api) { }
            public void onCompletion(MediaPlayerApi api) { events.add("completed"); }
            public void onError(MediaPlayerApi api, String message) { events.add("error"); }
            public void onMetaChanged(MediaPlayerApi api, String title, String artist, Bitmap art) { events.add(title); }
        });
        // With the site stopped, the track can only come from the download cache.
        TestSite.stop();
        try {
            player.playItem(new MediaItem(new Samples.Sample("book113", "", "Песенка", TRACK2.toString(), "", 1, "", 0, 40, 11302)));
            player.play();
            // The wait ends once playback passes a second or an error arrives. The events must
            // then be the title followed by prepared, with no error and no completion.
            assertTrue(waitFor(() -> player.getCurrentPosition() > 1000 || events.contains("error")));
            assertEquals(List.of("Песенка", "prepared"), events);
        } finally {
            player.release();
            TestSite.start();
        }
    }

    @Test
    public void deletesOneDownloadThenAll() throws Exception {
        downloadBook();
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.load_book));
        assertTrue(waitFor(() -> shown() instanceof listdownload && shown().getView() != null));
        RecyclerView list = shown().getView().findViewById(R.id.recycler_view);
        rows(shown().getView());
        // start_view on the first row deletes that download, the larger track, leaving the other
        // one.
        list.getChildAt(0).findViewById(R.id.start_view).performClick();
        assertTrue(waitFor(() -> tracker().getTrackedDownloadStates().size() == 1));
        assertEquals(List.of("Кот и фонарь(2) Размер: 160.9 kB"), rows(shown().getView()));

        shown().getView().findViewById(R.id.deleteAll).performClick();
        // deleteAll asks for confirmation first, and the positive button removes every download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> tracker().getTrackedDownloadStates().isEmpty() && rows(shown().getView()).isEmpty()));
    }

    /** A file whose title has no "(N из M)" keeps its whole name in its row and makes no book group. */
    @Test
    public void aTitleWithoutTheTrackCountIsKeptWholeAndMakesNoGroup() throws Exception {
        downloadBook();
        // The file titled "Глава 1" is queued on its own, next to the downloaded book.
        tracker().toggleDownload(false, "Глава 1", TRACK3, "mp3");
        assertTrue(waitFor(() -> tracker().isDownloaded(TRACK3) == 2));
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.load_book));
        assertTrue(waitFor(() -> shown() instanceof listdownload && shown().getView() != null));
        // The failure message shows all the rows, so a mismatched title can be seen.
        assertTrue(rows(shown().getView()).toString(), rows(shown().getView()).contains("Глава 1 Размер: 380.9 kB"));

        // Deleting the only book leaves that file, shown as a file, with no groups to switch to.
        shown().getView().findViewById(R.id.showbook).performClick();
        // showbook switches to the group view. Only the book forms a group, and "Глава 1" makes
        // none.
        assertEquals(List.of("Кот и фонарь(2)"), rows(shown().getView()));
        ((RecyclerView) shown().getView().findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.start_view).performClick();
        // start_view on the group deletes the whole book, leaving the single file.
        assertTrue(waitFor(() -> ((listdownload) shown()).songList.size() == 1));
        assertEquals(List.of("Глава 1 Размер: 380.9 kB"), rows(shown().getView()));
        // With no groups left, the showbook button is hidden.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.showbook).getVisibility());
    }

    /** A retried track that fails again can be retried once more, and then it downloads. */
    @Test
    public void aRetriedTrackThatFailsAgainCanBeRetriedAgain() throws Exception {
        DownloadFragment dialog = downloadDialog();
        TestSite.stop();
        try {
            tapTrack(dialog, 0);
            // With the site down, the first tap starts TRACK1 and it fails. The tests see that as
            // tracker value 3.
            assertTrue(waitFor(() -> tracker().isDownloaded(TRACK1) == 3));
            tapTrack(dialog, 0);
            // A tap on a failed track retries it (value 4), and the retry fails again, back to 3.
            assertTrue(waitFor(() -> tracker().isDownloaded(TRACK1) == 4));
            assertTrue(waitFor(() -> tracker().isDownloaded(TRACK1) == 3));
        } finally {
            TestSite.start();
        }
        tapTrack(dialog, 0);
        // With the site up again, one more tap downloads the track.
        assertTrue(waitFor(() -> tracker().isDownloaded(TRACK1) == 2));
    }

    /** After a retry is tapped away again, a failed track retried from the downloads list downloads from its own address. */
    @Test
    public void aTrackRetriedFromTheListDownloadsItself() throws Exception {
        DownloadFragment dialog = downloadDialog();
        TestSite.stop();
        try {
            tapTrack(dialog, 0);
            // The first tap starts TRACK1, which fails while the site is down.
            assertTrue(waitFor(() -> tracker().isDownloaded(TRACK1) == 3));
            // Retried, and the retry tapped away at once: the track is removed.
            tapTrack(dialog, 0);
            tapTrack(dialog, 0);
            // A tap during the retry removes the track, which the tracker then reports as 1.
            assertTrue(waitFor(() -> tracker().isDownloaded(TRACK1) == 1));
            // The other track fails while the downloads list shows it.
            tapTrack(dialog, 1);
            assertTrue(waitFor(() -> tracker().isDownloaded(TRACK2) == 4));
            activity.onNavigationItemSelected(new RoboMenuItem(R.id.load_book));
            assertTrue(waitFor(() -> shown() instanceof listdownload && shown().getView() != null));
            // The failure must show up while the downloads list is open.
            assertTrue(waitFor(() -> tracker().isDownloaded(TRACK2) == 3));
        } finally {
            TestSite.start();
        }
        // rows lays the list out first. Row 0 is now the failed TRACK2, because TRACK1 was
        // removed.
        rows(shown().getView());
        ((RecyclerView) shown().getView().findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.start_view).performClick();
        // On a failed row, start_view retries that track and does not delete it, and the track
        // downloads.
        assertTrue(waitFor(() -> tracker().isDownloaded(TRACK2) == 2));
        // The removed TRACK1 is not fetched along with TRACK2.
        assertEquals(1, tracker().isDownloaded(TRACK1));
    }

    @Test
    public void showsTheProgressNotificationWhileDownloading() throws Exception {
        downloadBook();
        // The failure message lists every notification text seen, and one of them must count a
        // single file in progress.
        assertTrue(notified.toString(), notified.contains("Загружаю файлов 1"));
    }

    /** The texts of a download list's rows. */
    private static List<String> rows(View screen) {
        // Measuring and laying out at a fixed 480 by 4000 makes the RecyclerView bind its rows
        // without a window. The height fits every row these tests produce.
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows of the downloads list carry label_btn, and rows of the download dialog carry
            // titleDownload. Whichever the row has is read.
            TextView title = row.findViewById(R.id.label_btn) != null ? row.findViewById(R.id.label_btn) : row.findViewById(R.id.titleDownload);
            texts.add(title.getText().toString());
        }
        return texts;
    }
}
