/*
 * Drives the book player fragment inside a real MainActivity under Robolectric, against the book
 * site that the class-level setup starts. Each test opens a book through open, which waits until
 * the fragment's loading image is hidden. It may then start playback through play, which waits
 * until the shared PlaylistManager holds a playing AudioApi and the seek bar has moved. Assertions
 * then read the fragment's public fields and dialogs, the default SharedPreferences under keys
 * that start with the book id, and the MediaService browse tree.
 */
package ru.calvinix.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media.BrowserResults;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.MainApp;
import ru.calvinix.app.Playback;
import ru.calvinix.app.R;
import ru.calvinix.app.TestSite;
import ru.calvinix.app.helper.AudioApi;
import ru.calvinix.app.manager.PlaylistManager;
import ru.calvinix.app.service.MediaService;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    private MainActivity activity;
    /**
     * Created directly by Robolectric rather than taken from the activity's binding; only the
     * favourites test uses it, calling onLoadChildren on it.
     */
    private MediaService service;
    /**
     * The application-wide PlaylistManager, reached through MainApp, so tests can watch playback
     * state without going through the UI.
     */
    private PlaylistManager manager;
    /**
     * The activity's default preferences, where the player stores per-book values under keys such
     * as book104_speed or book104_reading.
     */
    private SharedPreferences prefs;

    /**
     * Class-level, so the site is up before any test's fragment requests a book page.
     */
    @BeforeClass
    public static void site() throws Exception {
        TestSite.start();
    }

    @Before
    public void setUp() {
        // Registered in every test before the activity is built, so the decoder is in place by the
        // time playback starts.
        Playback.registerMp3Decoder();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The system creates the player service the activity binds.
        service = Robolectric.setupService(MediaService.class);
        manager = ((MainApp) activity.getApplication()).getPlaylistManager();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Opens a book the way a list row does: the card's values, into the activity's container.
     */
    private AudioPlayerTestNew open(String id, String href, String title) throws Exception {
        Bundle bundle = new Bundle();
        // These keys and their spellings have to match the ones the fragment reads from its
        // arguments.
        bundle.putBoolean("bookseria", false);
        bundle.putString("id", id);
        bundle.putString("href", href);
        bundle.putString("title", title);
        bundle.putString("autor", "Николай Белов");
        bundle.putString("autor1Url", "https://pda.izib.uk/author/belov");
        bundle.putString("deklamator", "Елена Смирнова");
        bundle.putString("deklamator1Url", "https://pda.izib.uk/reader/smirnova");
        AudioPlayerTestNew player = new AudioPlayerTestNew();
        player.setArguments(bundle);
        // Replaces whatever is in fragment_container and adds a back-stack entry, as a list row
        // would; commitAllowingStateLoss does not throw if the activity state was already saved.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, player, "playerbook")
                .addToBackStack("booksPlayer_new").commitAllowingStateLoss();
        // Loading counts as finished when the view exists and gifImageView is GONE. The result of
        // the wait is not asserted, so a page that fails to load still returns the player, which
        // the error test relies on.
        Playback.idleUntil(() -> player.getView() != null && player.gifImageView.getVisibility() == View.GONE, 30);
        return player;
    }

    private AudioPlayerTestNew openBook() throws Exception {
        // The served page for book104 has three tracks, so later tests can select indexes 0 to 2.
        AudioPlayerTestNew player = open("book104", "https://pda.izib.uk/book/104-tretij-uroven", "Третий уровень");
        assertEquals(3, player.SpinnerPlaylist.getCount());
        return player;
    }

    private AudioApi play(AudioPlayerTestNew player) throws Exception {
        player.getView().findViewById(R.id.button_play_pause).performClick();
        // Playback starts asynchronously. The wait requires an AudioApi to exist, to report
        // playing, and the seek bar to pass 1000 ms, which shows that position updates are
        // reaching the UI.
        assertTrue(Playback.idleUntil(() -> manager.getAudioApi() != null && manager.getAudioApi().isPlaying()
                && player.seekBar.getProgress() > 1000, 30));
        // Read again after the wait, so the caller holds the instance that is actually playing.
        return manager.getAudioApi();
    }

    @Test
    public void opensABookAndShowsItsDescriptionAndTracks() throws Exception {
        AudioPlayerTestNew player = openBook();
        // The subtitle is the track title followed by its 1-based number and the total, so track
        // index 0 of 3 reads "1 из 3".
        assertEquals("Уровень 1 (1 из 3)", player.subtitleTextView.getText().toString());
        assertTrue(player.SpinnerPlaylist.getAdapter().getItem(2).toString().startsWith("Уровень 3"));
        assertEquals("Николай Белов", player.bookAutor1.getText().toString());

        // The description control opens a dialog whose text_dialog holds the book description
        // taken from the page.
        player.opisani.performClick();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog);
        assertEquals("Игрок застревает в игре и проходит её уровень за уровнем.", text.getText().toString());
    }

    @Test
    public void playsATrackAndShowsItsTitleTimeAndSeekBar() throws Exception {
        AudioPlayerTestNew player = openBook();
        play(player);
        // A plain string comparison works because the position text is zero-padded mm:ss, so any
        // time from two seconds on sorts at or after "00:02".
        assertTrue(Playback.idleUntil(() -> player.currentPositionView.getText().toString().compareTo("00:02") >= 0, 10));
        // The first served track lasts about 70 s; the 1000 ms delta allows for how the duration
        // is reported.
        assertEquals(70000, player.seekBar.getMax(), 1000);
        // durationView must show the seek bar's max run through the same formatMs, so both come
        // from one duration value.
        assertEquals(player.formatMs(player.seekBar.getMax()), ((TextView) player.getView().findViewById(R.id.durationView)).getText().toString());
        assertEquals("Уровень 1 (1 из 3)", player.subtitleTextView.getText().toString());
    }

    @Test
    public void picksAnotherTrackFromTheList() throws Exception {
        AudioPlayerTestNew player = openBook();
        AudioApi api = play(player);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch at (0,0) is dispatched before setSelection, so the spinner sees a
        // touch before the selection, as it would when a user picks a row.
        player.SpinnerPlaylist.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        player.SpinnerPlaylist.setSelection(2);
        // api was captured before the switch, so it must still be playing: a track change keeps
        // the same AudioApi instance while the manager's position moves to 2.
        assertTrue(Playback.idleUntil(() -> manager.getCurrentPosition() == 2 && api.isPlaying(), 10));
        assertTrue(Playback.idleUntil(() -> "Уровень 3 (3 из 3)".equals(player.subtitleTextView.getText().toString()), 10));
    }

    @Test
    public void changesSpeed() throws Exception {
        AudioPlayerTestNew player = openBook();
        AudioApi api = play(player);
        player.textSpeed.performClick();
        SeekBar speeds = ShadowDialog.getLatestDialog().findViewById(R.id.speed_seek);
        // Progress 6 on speed_seek corresponds to 2.0x. The label, the ExoPlayer read by
        // reflection from AudioApi's player field, and the book104_speed preference must all
        // agree.
        speeds.setProgress(6);
        assertEquals("x 2.0", player.textSpeed.getText().toString());
        assertEquals(2f, ((SimpleExoPlayer) ReflectionHelpers.getField(api, "player")).getPlaybackParameters().speed, 0f);
        assertEquals(2f, prefs.getFloat("book104_speed", 0f), 0f);
    }

    @Test
    public void setsTheSleepTimer() throws Exception {
        AudioPlayerTestNew player = openBook();
        AudioApi api = play(player);
        player.TextTimer.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner presets = dialog.findViewById(R.id.timer_spinner);
        // Preset index 9 is selected, then the looper is idled once (the condition is always
        // false, so it runs for the full limit of 1) before the minutes picker is set to one.
        presets.setSelection(9);
        Playback.idleUntil(() -> false, 1);
        ((NumberPicker) dialog.findViewById(R.id.timer_minutes)).setValue(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, TextTimer shows a countdown from 01:00, so within ten it reads 00:5x.
        assertTrue(Playback.idleUntil(() -> player.TextTimer.getText().toString().startsWith("00:5"), 10));

        // The timer stops playback when it runs out; the limit of 70 leaves a margin over the
        // one-minute countdown.
        assertTrue(Playback.idleUntil(() -> !api.isPlaying(), 70));
        // finishtime turns true after expiry, and the label then shows the chosen duration again.
        assertTrue(Playback.idleUntil(() -> player.finishtime, 5));
        assertEquals("01:00", player.TextTimer.getText().toString());
    }

    @Test
    public void addsANoteAndSeesItListed() throws Exception {
        AudioPlayerTestNew player = openBook();
        play(player);
        player.getView().findViewById(R.id.button_notes).performClick();
        // Idles so the note dialog fragment, added under the tag dialogNote, is attached and has a
        // view.
        Playback.idleUntil(() -> false, 1);
        View notes = activity.getSupportFragmentManager().findFragmentByTag("dialogNote").getView();
        ((EditText) notes.findViewById(R.id.text_to_note)).setText("Важное место");
        ((Button) notes.findViewById(R.id.button_save_txt)).performClick();
        RecyclerView list = notes.findViewById(R.id.my_recycler_view);
        // RecyclerView creates no rows until it is measured and laid out, so this comes before the
        // item count is read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        // The saved note is stored in book104_newnotes, with its text followed by the _****_
        // separator.
        assertTrue(prefs.getString("book104_newnotes", "").startsWith("Важное место_****_"));
    }

    @Test
    public void marksAFavouriteAndFindsItInTheFavouritesList() throws Exception {
        AudioPlayerTestNew player = openBook();
        TextView favourite = player.getView().findViewById(R.id.button_favorite);
        favourite.performClick();
        // After a click the label switches to the remove-from-favourites text.
        assertEquals("Из избранного", favourite.getText().toString());
        // Marking a favourite also writes book104_reading; the wait allows for that write
        // happening after the click returns.
        assertTrue(Playback.idleUntil(() -> prefs.contains("book104_reading"), 5));

        AtomicReference<List<MediaBrowserCompat.MediaItem>> favourites = new AtomicReference<>();
        // The browse tree is queried directly with the favourites node id. BrowserResults.into
        // fills the reference when the result is sent, which can be later, hence the wait.
        service.onLoadChildren("Избранное", BrowserResults.into(favourites));
        assertTrue(Playback.idleUntil(() -> favourites.get() != null, 5));
        assertEquals("Третий уровень", favourites.get().get(0).getDescription().getTitle().toString());
    }

    @Test
    public void aPageThatFailsToLoadShowsTheErrorTextAndNothingCrashes() throws Exception {
        // book999 is not on the site, so loading the page fails.
        AudioPlayerTestNew player = open("book999", "https://pda.izib.uk/book/999-net-takoj", "Нет такой");
        // The failure is reported as the unknown-network-error toast, and the playlist stays
        // empty.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_network_uncnown)));
        assertEquals(0, player.SpinnerPlaylist.getCount());
        // Play with nothing loaded only shows player_not_loaded; the last two checks confirm that
        // the activity and the fragment are still alive.
        player.getView().findViewById(R.id.button_play_pause).performClick();
        assertEquals(activity.getString(R.string.player_not_loaded), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNotNull(player.getView());
    }
}
