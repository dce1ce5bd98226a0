/*
 * Book and player screen. onCreateView reads the arguments once into string fields, binds views
 * and wires listeners, then either starts a BookPageLoadTask or replays its onPostExecute when
 * songList already holds the book. Playing builds MediaItems from songList and hands them to the
 * shared PlaylistManager; progress and sleep-timer changes come back through ProgressListener. The
 * speed and timer dialogs share positionspeed, speed, time and timText with static listener
 * classes that reach back into this fragment through their player field.
 */
package ru.calvinix.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.MainApp;
import ru.calvinix.app.R;
import ru.calvinix.app.adapter.SpeedAdapter;
import ru.calvinix.app.data.MediaItem;
import ru.calvinix.app.data.Samples;
import ru.calvinix.app.helper.AudioApi;
import ru.calvinix.app.helper.DialoNote;
import ru.calvinix.app.helper.Navigator;
import ru.calvinix.app.manager.PlaylistManager;
import ru.calvinix.app.model.Playsong;
import ru.calvinix.app.model.Serial;
import ru.calvinix.app.model.Song;
import ru.calvinix.app.playlistcore.data.MediaProgress;
import ru.calvinix.app.playlistcore.listener.ProgressListener;
import ru.calvinix.app.service.MediaService;

/**
 * The book and player screen. Its arguments give the book card; the page loader
 * (BookPageLoadTask) fills the rest from the book page. Playback goes through the
 * app's playlist manager; the player's broadcasts come back through PlayerStatusReceiver and its
 * progress through ProgressListener. The player's views react only while the book shown here is
 * the book in the player (oldTitle equals newTitle).
 */
public class AudioPlayerTestNew extends Fragment implements ProgressListener {

    /**
     * Speeds offered by the speed dialog. A saved speed finds its index by exact float match, so
     * only these values select a row.
     */
    static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f, 2.5f, 3f};

    /**
     * bookFolder is the prefix of every per-book preference key; readArguments sets it to id.
     */
    String http = "", title = "", id = "", bookFolder = "", bookFolderTemp = "", error = "";
    boolean bookSeria, donthrefcycly;
    String kratkoe = "", plus = "", minus = "", autor = "", autorUrl = "", autor2 = "", auto2rUrl = "",
            deklamator = "", deklamatorUrl = "", deklamator2 = "", deklamator2Url = "", cikle = "", urlCikle = "",
            fulltextimetplay = "", size = "", razdel = "", urlRazdel = "", urlImage = "";
    /**
     * The book's tracks in play order. Whether it is empty decides whether the page is loaded
     * again and whether play can start.
     */
    ArrayList<Song> songList = new ArrayList<>();
    Collection<Playsong> playsongs = new ArrayList<>();
    Collection<Serial> serials = new ArrayList<>();
    Collection feeds = new ArrayList();
    /**
     * arrayTitle and arrayHrev are parallel lists of series titles and links; OpenNext reads both
     * at the same index.
     */
    ArrayList<String> arrayTitle = new ArrayList<>();
    ArrayList<String> arrayHrev = new ArrayList<>();

    ImageView artworkView;
    TextView subtitleTextView, bookDeklam1, bookAutor1, boookRazdel, timefull, textSpeed, currentPositionView, TextTimer;
    TextView durationView, favoriteView;
    Spinner SpinnerPlaylist;
    ListView listSeria;
    View opisani, gifImageView, numberProgressBar;
    SeekBar seekBarVolume, seekBar;
    ImageButton playButton;

    /**
     * The host activity; onResume and onPause cast it to MainActivity.
     */
    FragmentActivity content;
    FragmentManager fragmentManager;
    SharedPreferences sPref;
    RequestManager glide;
    AudioManager audioManager;
    PlaylistManager playlistManager;
    RealmConfiguration myConfig;
    AlertDialog.Builder dialogBuilder;
    AlertDialog b;

    /**
     * PlayorPause records whether the player was playing when this screen last synced; the speed
     * listeners apply a new speed only while it is true.
     */
    boolean PlayorPause, savespeed = true;
    float speed = 1f;
    /**
     * positionspeed is the index into SPEEDS of the current speed, shared by the slider and
     * spinner listeners.
     */
    int positionspeed, oneclickspeed;
    int time;
    /**
     * timText is the length in ms of the sleep timer last started, or 0 when it is off; tempText
     * is the last value passed to onResetSleepTimer.
     */
    long timText, tempText;
    boolean timerOpen, finishtime;
    boolean clikplayelist;
    int selectedPosition;
    /**
     * setupPlaylistManager copies newTitle into oldTitle when it loads this book into the player.
     */
    String oldTitle = "", newTitle = "";
    boolean starter, clickbutton, userInteracting, shouldSetDuration, finish, loadnex, revard;
    int onsaveProg, saveSeekbar, loadpage;
    long saveprogres, currentprogres;
    Bitmap bitmapOld;
    private PlayerStatusReceiver statusReceiver;

    public AudioPlayerTestNew() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player, container, false);
        content = requireActivity();
        fragmentManager = content.getSupportFragmentManager();
        sPref = PreferenceManager.getDefaultSharedPreferences(content);
        // Glide bound to this fragment, so its requests follow the fragment's lifecycle.
        glide = Glide.with(this);
        audioManager = (AudioManager) content.getSystemService(Context.AUDIO_SERVICE);
        // The playlist manager belongs to the application, so every screen shares it and it
        // outlives this fragment.
        playlistManager = ((MainApp) content.getApplication()).getPlaylistManager();
        // Arguments are read only while songList is empty; when it already holds tracks, the
        // fields keep their earlier values.
        if (songList.isEmpty()) readArguments();

        artworkView = v.findViewById(R.id.artworkView);
        subtitleTextView = v.findViewById(R.id.subtitleTextView);
        bookDeklam1 = v.findViewById(R.id.bookDeklam1);
        bookAutor1 = v.findViewById(R.id.bookAutor1);
        boookRazdel = v.findViewById(R.id.boookRazdel);
        timefull = v.findViewById(R.id.timefull);
        textSpeed = v.findViewById(R.id.textSpeed);
        currentPositionView = v.findViewById(R.id.currentPositionView);
        durationView = v.findViewById(R.id.durationView);
        TextTimer = v.findViewById(R.id.TextTimer);
        favoriteView = v.findViewById(R.id.button_favorite);
        SpinnerPlaylist = v.findViewById(R.id.SpinnerPlaylist);
        listSeria = v.findViewById(R.id.listSeria);
        opisani = v.findViewById(R.id.opisani);
        gifImageView = v.findViewById(R.id.gifImageView);
        numberProgressBar = v.findViewById(R.id.numberProgressBar);
        seekBarVolume = v.findViewById(R.id.seekBarVolume);
        seekBar = v.findViewById(R.id.seekBarPosition);
        playButton = v.findViewById(R.id.button_play_pause);

        ((TextView) v.findViewById(R.id.player_title)).setText(title);
        // A series entry arrives with only bookseria, href and title, as OpenNext builds it, so
        // the author and reader links and the cover are not set here.
        if (!bookSeria) {
            link(bookAutor1, autor, autorUrl);
            link(bookDeklam1, deklamator, deklamatorUrl);
            if (!TextUtils.isEmpty(urlImage)) glide.load(urlImage).error(R.drawable.default_podcast_xhdpi).into(artworkView);
        }
        // A speed of 1 writes nothing, so the label keeps its layout text.
        if (speed != 1f) textSpeed.setText("x " + speed);
        showFavorite();

        seekBar.setOnSeekBarChangeListener(new SeekBarChanged(this));
        // The volume bar works in the music stream's own steps, from 0 to the stream maximum.
        seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
        // Only a pick the user makes in the list may start a track.
        SpinnerPlaylist.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) clikplayelist = true;
            // Returning false lets the spinner still handle the touch and open its list.
            return false;
        });
        playButton.setOnClickListener(view -> onPlayClicked());
        v.findViewById(R.id.button_prev).setOnClickListener(view -> skip(-1));
        v.findViewById(R.id.button_next).setOnClickListener(view -> skip(1));
        textSpeed.setOnClickListener(view -> showSpeedDialog());
        TextTimer.setOnClickListener(view -> showTimerDialog());
        v.findViewById(R.id.button_notes).setOnClickListener(view -> new DialoNote().show(fragmentManager, "dialogNote"));
        v.findViewById(R.id.button_download).setOnClickListener(view -> {
            DownloadFragment downloadFragment = new DownloadFragment();
            downloadFragment.setData(title, size, songList);
            downloadFragment.show(fragmentManager, "download");
        });
        favoriteView.setOnClickListener(view -> {
            // The favourite is a boolean under "<bookFolder>_favorite". The key's presence alone
            // means favourite, so it is removed rather than set to false.
            if (sPref.contains(bookFolder + "_favorite")) sPref.edit().remove(bookFolder + "_favorite").apply();
            else sPref.edit().putBoolean(bookFolder + "_favorite", true).apply();
            showFavorite();
        });
        // false opens the reviews for reading, not straight into writing one.
        v.findViewById(R.id.button_reviews).setOnClickListener(view -> openOtziv(false));

        MediaItem current = playlistManager.getCurrentItem();
        // A player with no item or a null title gives "".
        oldTitle = current != null && current.getTitle() != null ? current.getTitle() : "";
        if (oldTitle.equals(newTitle)) {
            // A missing audio engine counts as not playing.
            PlayorPause = playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying();
            // The button is synced now only when this screen shows the book in the player;
            // otherwise it keeps its layout icon.
            doneLoading(PlayorPause);
        }
        statusReceiver = new PlayerStatusReceiver(this);
        IntentFilter filter = new IntentFilter("PlayOrPause");
        // From Android 13 the receiver is registered as not exported, so other apps cannot send it
        // the "PlayOrPause" action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) content.registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else content.registerReceiver(statusReceiver, filter);
        // Both registrations are undone in onDestroyView.
        playlistManager.registerProgressListener(this);

        if (songList.isEmpty()) {
            SpinnerPlaylist.setOnItemSelectedListener(new LoadingPlaylistSpinnerListener(this));
            // execute runs the page load in the background. The else branch calls onPostExecute
            // directly on this thread with a null result, so the views are filled from the fields
            // already held.
            new BookPageLoadTask(this).execute();
        } else {
            // Back from another screen: the loaded book is shown again without a new request.
            new BookPageLoadTask(this).onPostExecute(null);
            SpinnerPlaylist.setOnItemSelectedListener(new RestoredPlaylistSpinnerListener(this));
        }
        return v;
    }

    private void readArguments() {
        // Without arguments every field gets its default, mostly "".
        Bundle a = getArguments() != null ? getArguments() : new Bundle();
        bookSeria = a.getBoolean("bookseria");
        id = a.getString("id", "");
        http = a.getString("href", "");
        title = a.getString("title", "");
        razdel = a.getString("razdel", "");
        urlRazdel = a.getString("urlrazdel", "");
        cikle = a.getString("cikle", "");
        urlCikle = a.getString("urlcikle", "");
        deklamator = a.getString("deklamator", "");
        deklamator2 = a.getString("deklamator2", "");
        kratkoe = a.getString("kratkoe", "");
        autor = a.getString("autor", "");
        autor2 = a.getString("autor2", "");
        urlImage = a.getString("urlimage", "");
        fulltextimetplay = a.getString("time", "");
        plus = a.getString("plus", "");
        minus = a.getString("minus", "");
        deklamatorUrl = a.getString("deklamator1Url", "");
        deklamator2Url = a.getString("deklamator2Url", "");
        autorUrl = a.getString("autor1Url", "");
        auto2rUrl = a.getString("autor2Url", "");
        // The book id doubles as the key prefix for speed, favourite, view flag and saved
        // position.
        bookFolder = id;
        newTitle = title;
        speed = sPref.getFloat(bookFolder + "_speed", 1f);
        // Exact float compare; a saved speed outside SPEEDS leaves positionspeed at 0.
        for (int i = 0; i < SPEEDS.length; i++) if (SPEEDS[i] == speed) positionspeed = i;
        // Marks the book as viewed; skipped when the id is empty, so no bare "_view" key is
        // written.
        if (!TextUtils.isEmpty(bookFolder)) sPref.edit().putBoolean(bookFolder + "_view", true).apply();
    }

    private void link(TextView view, String text, String href) {
        // Empty text leaves the view in its layout state; text without a link is shown but not
        // clickable.
        if (TextUtils.isEmpty(text)) return;
        view.setVisibility(View.VISIBLE);
        view.setText(text);
        if (TextUtils.isEmpty(href)) return;
        view.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("href", href);
            bundle.putString("title", text);
            bundle.putString("razdel", razdel);
            Fragment fragment = new detailFragment();
            fragment.setArguments(bundle);
            // commitAllowingStateLoss does not throw if the activity state was already saved; such
            // a transaction may not survive a restore.
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "detailnew").addToBackStack("detail").commitAllowingStateLoss();
        });
    }

    private void showFavorite() {
        favoriteView.setText(sPref.contains(bookFolder + "_favorite") ? R.string.player_favorite_remove : R.string.player_favorite_add);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mini player is hidden while this screen shows and comes back when it is left.
        ((MainActivity) content).setHidelayer();
        // The book finished while this screen was not shown: the next one of the series opens now.
        if (loadnex) {
            loadnex = false;
            // OpenNext reads index loadpage + 1 of arrayHrev and arrayTitle, so that index must
            // exist.
            OpenNext(loadpage + 1);
        }
    }

    @Override
    public void onPause() {
        ((MainActivity) content).setShowPlayer();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Both were registered in onCreateView, which runs again each time the view is rebuilt, so
        // they are undone with the view.
        playlistManager.unRegisterProgressListener(this);
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // hence the catch.
            content.unregisterReceiver(statusReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    /**
     * The book shown here plays or pauses; another book in the player is paused first, so it
     * keeps its place, and this one starts where it was left.
     */
    private void onPlayClicked() {
        // When the player already holds this book, the button only toggles play and pause.
        if (playlistManager.getCurrentItem() != null && oldTitle.equals(newTitle)) {
            playlistManager.invokePausePlay();
            return;
        }
        if (songList.isEmpty()) {
            Toast.makeText(content, R.string.player_not_loaded, Toast.LENGTH_LONG).show();
            return;
        }
        AudioApi api = playlistManager.getAudioApi();
        if (playlistManager.getCurrentItem() != null && api != null && api.isPlaying()) playlistManager.invokePausePlay();
        // Resume point: "<bookFolder>_songPosit", else the same key under bookFolderTemp, else 0.
        saveprogres = sPref.getInt(bookFolder + "_songPosit", sPref.getInt(bookFolderTemp + "_songPosit", 0));
        starter = true;
        clickbutton = true;
        onsaveProg = 1;
        // The book's play request is sent in the background; local playback below does not wait
        // for it.
        new send(this).execute();
        // setupPlaylistManager returns false for an empty queue, and then startPlayback does
        // nothing.
        startPlayback(setupPlaylistManager());
    }

    private void skip(int step) {
        int position = playlistManager.getCurrentPosition() + step;
        // Next and previous act only on the book in the player and stay inside its queue. Example:
        // at track 0, previous gives -1 and is ignored.
        if (oldTitle.equals(newTitle) && position >= 0 && position < playlistManager.getMediaItems().size()) {
            selectedPosition = position;
            startPlayback(true);
        }
    }

    /**
     * Puts this book's tracks in the player, at the selected track.
     */
    boolean setupPlaylistManager() {
        List<MediaItem> queue = new ArrayList<>();
        for (Song song : songList) {
            // Each track becomes one MediaItem that carries the book folder and title, the track's
            // own fields and the total track count.
            queue.add(new MediaItem(new Samples.Sample(bookFolder, title, song.getTitle(), song.getUrlBook(), song.getArtist(),
                    song.getNumberBook(), song.getUrlImage(), songList.size(), song.getDuration(), song.getId())));
        }
        // An empty book leaves the player's queue untouched.
        if (queue.isEmpty()) return false;
        playlistManager.setParameters(queue, selectedPosition);
        playlistManager.setMediaItems(queue);
        playlistManager.setId(MediaService.PLAYLIST_ID);
        // From here on the player holds this book, so the title checks across the screen pass.
        oldTitle = newTitle;
        // Stored as the last book read, under fixed keys that each new book overwrites.
        sPref.edit().putString("saved_text", title).putString("lastreadingtitle", title)
                .putString("lastreadinghttp", http).putString("lastreadingbookfolder", bookFolder).apply();
        return true;
    }

    /**
     * Plays the selected track from its start.
     */
    void startPlayback(boolean start) {
        if (!start) return;
        // The position is set before play, so the selected track is the one that starts.
        playlistManager.setCurrentPosition(selectedPosition);
        playlistManager.play(0, false);
    }

    void doneLoading(boolean playing) {
        // Views can still be null before onCreateView has bound them, hence the checks.
        if (gifImageView != null) gifImageView.setVisibility(View.GONE);
        if (playButton != null) {
            playButton.setImageResource(playing ? R.drawable.ic_pause_circle_filled_white_48dp : R.drawable.ic_play_circle_filled_white_48dp);
            // The content description follows the icon, so accessibility services announce the
            // right action.
            playButton.setContentDescription(content.getString(playing ? R.string.player_pause : R.string.player_play));
        }
    }

    void restartLoading() {
        // Shows the loading animation again; doneLoading hides it.
        if (gifImageView != null) gifImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the subtitle, spinner, skip buttons and seek bar for the player's new item; a null
     * item changes nothing.
     */
    void onPlaylistItemChanged(MediaItem item, boolean hasNext, boolean hasPrevious) {
        if (item == null) return;
        selectedPosition = playlistManager.getCurrentPosition();
        // The subtitle shows the album, then the item id and the track count in brackets.
        subtitleTextView.setText(item.getAlbum() + " (" + item.getId() + " из " + songList.size() + ")");
        // Skipped when the spinner holds fewer rows than the player's position.
        if (selectedPosition < SpinnerPlaylist.getCount()) SpinnerPlaylist.setSelection(selectedPosition);
        getView().findViewById(R.id.button_next).setEnabled(hasNext);
        getView().findViewById(R.id.button_prev).setEnabled(hasPrevious);
        // The new track starts at 0, so the bar and time are reset before the next progress
        // update.
        seekBar.setProgress(0);
        currentPositionView.setText(formatMs(0));
    }

    /**
     * Opens the book at index i of the series list in this screen's place.
     */
    void OpenNext(int i) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bookseria", true);
        // Only the series flag, link and title are passed; the new screen has an empty songList
        // and loads the rest of the page itself.
        bundle.putString("href", arrayHrev.get(i));
        bundle.putString("title", arrayTitle.get(i));
        AudioPlayerTestNew next = new AudioPlayerTestNew();
        next.setArguments(bundle);
        // Replaced without addToBackStack, so Back does not return to the previous book.
        fragmentManager.beginTransaction().replace(R.id.fragment_container, next, "playerbook").commitAllowingStateLoss();
    }

    /**
     * The book's reviews; openOtziv is true when the user has just signed in to write one.
     */
    public void openOtziv(boolean openOtziv) {
        CommentDetailBook newFragment = new CommentDetailBook();
        Bundle bundle = new Bundle();
        // The book id is the last path segment of http: "/a/b/123" gives "123"; with no slash, the
        // whole link is used.
        bundle.putString("key_book_id", http.substring(http.lastIndexOf("/") + 1));
        bundle.putString("book_name", title);
        bundle.putBoolean("openotz", openOtziv);
        bundle.putString("book_http", http);
        newFragment.setArguments(bundle);
        // STYLE_NO_TITLE with theme 0 keeps the default theme and drops the title bar.
        newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        newFragment.show(fragmentManager, "dialogNote");
    }

    @Override
    public boolean onProgressUpdated(MediaProgress mediaProgress) {
        // Updates are refused while the user drags the bar or while another book plays, so the
        // thumb is not moved under the finger.
        if (!oldTitle.equals(newTitle) || userInteracting || seekBar == null) return false;
        currentprogres = mediaProgress.getPosition();
        // Max and progress are both in ms cast to int, so SeekBarChanged's seek position is in ms
        // too.
        seekBar.setMax((int) mediaProgress.getDuration());
        seekBar.setProgress((int) mediaProgress.getPosition());
        currentPositionView.setText(formatMs(mediaProgress.getPosition()));
        durationView.setText(formatMs(mediaProgress.getDuration()));
        return true;
    }

    @Override
    public boolean onResetSleepTimer(long newtime, long oldtime) {
        if (TextTimer == null) return false;
        tempText = newtime;
        // A value of 0 or less shows the plain timer label instead of a time.
        TextTimer.setText(newtime > 0 ? formatMs(newtime) : content.getString(R.string.player_timer));
        return true;
    }

    private void showSpeedDialog() {
        View v = LayoutInflater.from(content).inflate(R.layout.dialog_speed, null);
        TextView label = v.findViewById(R.id.speed_label);
        SeekBar bar = v.findViewById(R.id.speed_seek);
        Spinner spinner = v.findViewById(R.id.speed_spinner);
        ArrayList<Float> speeds = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (float s : SPEEDS) {
            speeds.add(s);
            // Names are padded with spaces; SpeedSpinnerListener trims them before parsing.
            names.add(" " + s + " ");
        }
        String format = content.getString(R.string.player_speed_format);
        // The format string comes from resources and gets the speed as its only argument.
        label.setText(String.format(format, speed));
        // Slider steps are indexes 0 to 8 into SPEEDS, not speeds.
        bar.setMax(speeds.size() - 1);
        bar.setProgress(positionspeed);
        bar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this, speeds, format, label));
        spinner.setAdapter(new SpeedAdapter(content, names));
        // The spinner also starts at positionspeed, so both controls show the same entry.
        spinner.setSelection(positionspeed);
        spinner.setOnItemSelectedListener(new SpeedSpinnerListener(this, names));
        // The positive button only closes; speed changes are applied as the controls move.
        new AlertDialog.Builder(content).setTitle(R.string.player_speed).setView(v).setPositiveButton(R.string.player_ok, null).show();
    }

    private void showTimerDialog() {
        View v = LayoutInflater.from(content).inflate(R.layout.dialog_timer, null);
        NumberPicker hours = v.findViewById(R.id.timer_hours);
        NumberPicker minutes = v.findViewById(R.id.timer_minutes);
        // The pickers allow up to 12 h 59 min.
        hours.setMaxValue(12);
        minutes.setMaxValue(59);
        if (timText > 0) {
            // Example: 5400000 ms gives 5400000 / 3600000 = 1 hour and 5400000 / 60000 % 60 = 30
            // minutes.
            hours.setValue((int) (timText / 3600000));
            minutes.setValue((int) (timText / 60000 % 60));
        }
        Spinner spinner = v.findViewById(R.id.timer_spinner);
        spinner.setAdapter(new ArrayAdapter<>(content, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.player_timer_entries)));
        // time is the index of the last timer entry chosen.
        spinner.setSelection(time);
        spinner.setOnItemSelectedListener(new TimerSpinnerListener(this, hours, minutes));
        new AlertDialog.Builder(content).setTitle(R.string.player_timer).setView(v)
                .setPositiveButton(R.string.player_timer_start, (dialog, which) -> {
                    // Example: 1 h 30 min gives 3600000 + 1800000 = 5400000 ms; 0 h 0 min starts
                    // nothing and leaves any running timer as it is.
                    long ms = hours.getValue() * 3600000L + minutes.getValue() * 60000L;
                    if (ms > 0) {
                        timText = ms;
                        // timerOpen marks a running timer and finishtime is reset for it; the
                        // manager receives the same ms.
                        timerOpen = true;
                        finishtime = false;
                        playlistManager.setSleepTimer(ms);
                    }
                })
                .setNegativeButton(R.string.player_timer_off, (dialog, which) -> {
                    timText = 0;
                    timerOpen = false;
                    playlistManager.setSleepTimer(0);
                }).show();
    }

    /**
     * "m:ss" style time: "05:07", or "1:02:03" from an hour on.
     */
    String formatMs(long ms) {
        // Whole seconds only, as integer division drops the rest: 3723000 ms gives 3723 s and
        // "1:02:03", and 307999 ms gives "05:07".
        long s = ms / 1000;
        // Below an hour the minutes take two digits; from an hour on, the hours take as many
        // digits as needed.
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * Decimal units: 81234567 bytes give "81.2 MB".
     */
    static String humanReadableByteCount(long bytes) {
        if (bytes < 1000) return bytes + " B";
        // exp is the power of 1000 at or below bytes: 81234567 gives 2, so the unit letter is at
        // index 1, M. String.format without a Locale uses the device's decimal separator.
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        return String.format("%.1f %sB", bytes / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    /**
     * A root-relative link gets the site's host, a protocol-relative one "https:"; other values are
     * only trimmed.
     */
    String changeUrl(String str) {
        str = str.trim();
        if (str.startsWith("//")) return "https:" + str;
        if (str.startsWith("/")) return "https://pda.izib.uk" + str;
        return str;
    }

    /**
     * Drag listener for the playback seek bar. It records the dragged position and seeks only when the
     * drag is released.
     */
    public static class SeekBarChanged implements SeekBar.OnSeekBarChangeListener {
        public final AudioPlayerTestNew player;

        SeekBarChanged(AudioPlayerTestNew player) {
            this.player = player;
            seekPosition = -1;
        }

        /**
         * -1 means no drag is pending. It is reset to -1 after each seek is handed off.
         */
        public int seekPosition;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Events are handled only while the displayed title matches the loaded one. Otherwise all
            // progress changes are ignored.
            if (player.oldTitle.equals(player.newTitle)) {
                // One-shot flag: it swallows exactly one progress change, then clears itself so later
                // changes are handled.
                if (player.saveSeekbar == 1) {
                    player.saveSeekbar = 0;
                    return;
                }
                // Programmatic progress updates must not overwrite the dragged position.
                if (!fromUser) {
                    return;
                }
                // progress is in ms, like the player's duration, so it goes straight to formatMs.
                seekPosition = progress;
                player.currentPositionView.setText(player.formatMs(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // A drag starts a seek only while audio is playing. Otherwise the user gets a hint
            // instead.
            if (player.oldTitle.equals(player.newTitle) && player.playlistManager != null && player.playlistManager.getCurrentItem() != null && player.playlistManager.getAudioApi() != null && player.playlistManager.getAudioApi().isPlaying()) {
                // userInteracting stops onProgressUpdated from moving the thumb until the drag
                // ends.
                player.userInteracting = true;
                // Seeded with the current progress, so a tap without movement seeks to where the
                // thumb already is.
                seekPosition = seekBar.getProgress();
            } else if (player.oldTitle.equals(player.newTitle) && player.playlistManager != null && player.playlistManager.getCurrentItem() != null) {

                // Reached when this screen's book is in the player but not playing; with another
                // book loaded, neither branch runs.
                Toast toast = Toast.makeText(player.content, R.string.start_playback_first, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);

                // If the toast view or its message text is missing, styling is skipped and the toast
                // still shows with the default look.
                try {
                    // Получаем TextView сообщения
                    TextView textView = toast.getView().findViewById(android.R.id.message);

                    // Получаем View (фон) сообщения
                    View messageView = toast.getView();

                    if (textView != null && messageView != null) {
                        textView.setTextColor(Color.WHITE);
                        try {
                            // setTextAlignment exists only from API 17.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //v17
                                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception ignored) {
                        }
                        messageView.setBackgroundColor(Color.parseColor("#3F51B5"));
                    }
                } catch (Exception ignored) {
                }
                toast.show();

            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player.oldTitle.equals(player.newTitle) && player.playlistManager != null && player.playlistManager.getCurrentItem() != null && player.playlistManager.getAudioApi() != null && player.playlistManager.getAudioApi().isPlaying()) {
                // Cleared before the seek, so progress updates resume at once.
                player.userInteracting = false;
                // The seek goes to the last dragged position, not the bar's current progress.
                player.playlistManager.invokeSeekEnded(seekPosition);
                seekPosition = -1;
            } else if (player.oldTitle.equals(player.newTitle) && player.playlistManager != null && player.playlistManager.getCurrentItem() != null) {

                // Released while not playing: the seek is dropped, the hint is shown again and
                // seekPosition keeps its value.
                Toast toast = Toast.makeText(player.content, R.string.start_playback_first, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);

                try {

                    // Получаем TextView сообщения
                    TextView textView = toast.getView().findViewById(android.R.id.message);

                    // Получаем View (фон) сообщения
                    View messageView = toast.getView();

                    if (textView != null && messageView != null) {
                        textView.setTextColor(Color.WHITE);
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //v17
                                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception ignored) {
                        }
                        messageView.setBackgroundColor(Color.parseColor("#3F51B5"));
                    }
                } catch (Exception ignored) {
                }
                toast.show();

            }

        }
    }

    public static class send extends AsyncTask<Void, Void, Void> {
        public final AudioPlayerTestNew player;

        send(AudioPlayerTestNew player) {
            this.player = player;
            // The Navigator is fetched on the calling thread, before the task runs.
            nav = Navigator.getInstance(player.content);
        }

        public final Navigator nav;

        @Override
        public Void doInBackground(Void... arg0) {
            // Fire-and-forget request. Failures are swallowed and the response is ignored.
            try {
                // The normalised link is written back into player.http from the background thread,
                // so later readers such as openOtziv see the absolute form.
                player.http = player.http.trim();
                // Relative paths get the site host prefixed. Absolute URLs are kept as they are.
                if (player.http.startsWith("/")) {
                    player.http = "https://pda.izib.uk" + player.http;
                }

                String url = player.http.toString() + "/play.ajax";
                nav.get(url);
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Speed slider listener. The slider's progress is an index into speeds, and each entry is
     * read as a Float speed.
     */
    public static class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public final AudioPlayerTestNew player;
        /**
         * Boxed Floats in SPEEDS order; slider index i reads entry i.
         */
        public final ArrayList speeds;
        public final String format;
        public final TextView label;

        public SpeedSeekBarListener(AudioPlayerTestNew player, ArrayList speeds, String format, TextView label) {
            this.player = player;
            this.speeds = speeds;
            this.format = format;
            this.label = label;
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only a change of index counts. positionspeed is shared with the speed spinner listener,
            // so if the spinner already picked this index, nothing happens here.
            if (progress != this.player.positionspeed) {
                // The index is recorded before the lookup, so an entry that fails is still taken
                // as the current index.
                this.player.positionspeed = progress;
                try {
                    // If the index is out of range or the entry is not a Float, speed keeps its
                    // previous value.
                    this.player.speed = ((Float) this.speeds.get(progress)).floatValue();
                } catch (Exception e) {
                }
                // A speed of zero or less is never saved or applied, but the label at the end is still
                // rewritten.
                if (this.player.speed > 0.0f) {
                    // bookFolderTemp is filled only while it is empty: trimmed bookFolder plus a
                    // newline.
                    if (!TextUtils.isEmpty(this.player.bookFolder) && TextUtils.isEmpty(this.player.bookFolderTemp)) {
                        this.player.bookFolderTemp = this.player.bookFolder.trim() + "\n";
                    }
                    // The speed is stored under "<bookFolder>_speed". If bookFolder is empty, the
                    // bookFolderTemp key is used instead. Nothing is stored unless savespeed is on.
                    if (this.player.savespeed && this.player.sPref != null && this.player.bookFolder != null && !this.player.bookFolder.isEmpty()) {
                        this.player.sPref.edit().putFloat(this.player.bookFolder + "_speed", this.player.speed).apply();
                    } else if (this.player.savespeed && this.player.sPref != null && this.player.bookFolderTemp != null && !this.player.bookFolderTemp.isEmpty()) {
                        this.player.sPref.edit().putFloat(this.player.bookFolderTemp + "_speed", this.player.speed).apply();
                    }
                    // The player only gets the new speed when PlayorPause is set and a current item is
                    // playing. Otherwise the speed is saved but not applied, and a toast is shown.
                    if (!this.player.PlayorPause || this.player.playlistManager == null || this.player.playlistManager.getAudioApi() == null || this.player.playlistManager.getCurrentItem() == null || !this.player.playlistManager.getAudioApi().isPlaying()) {
                        Toast toast = Toast.makeText(this.player.content, R.string.start_playback_first, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            // Any failure while restyling the toast is ignored, and the toast is still
                            // shown.
                            TextView vTextView = toast.getView().findViewById(android.R.id.message);
                            View vView = toast.getView();
                            if (!(vTextView == null || vView == null)) {
                                vTextView.setTextColor(Color.WHITE);
                                try {
                                    // setTextAlignment exists only from API 17.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        vTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception e2) {
                                }
                                vView.setBackgroundColor(Color.parseColor("#3F51B5"));
                            }
                        } catch (Exception e3) {
                        }
                        toast.show();
                    } else {
                        try {
                            // chnageSpeed gets the speed and bookFolder; if it throws, the label
                            // below is still updated.
                            this.player.playlistManager.getAudioApi().chnageSpeed(this.player.speed, this.player.bookFolder);
                        } catch (Exception e4) {
                        }
                        try {
                            // The "x" label on the player screen changes only on this path, where
                            // the speed reached the player.
                            this.player.textSpeed.setText("x " + this.player.speed);
                        } catch (Exception e5) {
                        }
                    }
                }
                // With no format string, a fixed text is used. Example: with "%.2f" and speed 1.5, the
                // label shows "1.50". A format that rejects a float leaves the label unchanged.
                if (TextUtils.isEmpty(this.format)) {
                    this.label.setText("Текущая скорость - " + this.player.speed);
                } else {
                    try {
                        this.label.setText(String.format(this.format, new Object[]{Float.valueOf(this.player.speed)}));
                    } catch (Exception e7) {
                    }
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Sleep-timer spinner listener. It turns the chosen entry into hours and minutes for the two
     * pickers.
     */
    public static class TimerSpinnerListener implements AdapterView.OnItemSelectedListener {
        public final AudioPlayerTestNew player;
        public final NumberPicker hours;
        public final NumberPicker minutes;

        public TimerSpinnerListener(AudioPlayerTestNew player, NumberPicker hours, NumberPicker minutes) {
            this.player = player;
            this.hours = hours;
            this.minutes = minutes;
        }

        public void onItemSelected(AdapterView<?> adapterView, View view, int postiton, long arg3) {
            // This runs on a new position, or on any selection while timText is still 0. Once entry 9
            // has set timText, choosing the same entry again does nothing.
            if (this.player.timText == 0 || this.player.time != postiton) {
                long timduration;
                long hudration = 0;
                // Recorded before the switch, so showTimerDialog can restore this entry next time.
                this.player.time = postiton;
                // Map the selected timer entry to hours and minutes for the pickers
                switch (this.player.time) {
                    // Entries 0 to 3 set only minutes, 10, 20, 30 and 45, with 0 hours.
                    case 0:
                        timduration = 10;
                        break;
                    case 1:
                        timduration = 20;
                        break;
                    case 2:
                        timduration = 30;
                        break;
                    case 3:
                        timduration = 45;
                        break;
                    case 4:
                        // Entries 4 to 8 step by half an hour from 1 to 3 hours.
                        timduration = 0;
                        hudration = 1;
                        break;
                    // Example: entry 5 sets 1 hour and 30 minutes.
                    case 5:
                        timduration = 30;
                        hudration = 1;
                        break;
                    case 6:
                        timduration = 0;
                        hudration = 2;
                        break;
                    case 7:
                        timduration = 30;
                        hudration = 2;
                        break;
                    case 8:
                        timduration = 0;
                        hudration = 3;
                        break;
                    // Entry 9 sets both pickers to 0 and also sets timText.
                    case 9:
                        timduration = 0;
                        this.player.timText = 12345678;
                        break;
                    // Positions past 9 give 0 hours and 0 minutes.
                    default:
                        timduration = 0;
                        break;
                }
                // Each picker is set in its own guard, so a failure on hours does not stop the minutes
                // from updating.
                try {
                    this.hours.setValue((int) hudration);
                } catch (Exception e) {
                }
                try {
                    this.minutes.setValue((int) timduration);
                } catch (Exception e2) {
                }
            }
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Sets the music stream volume from the volume bar; flag 0 shows no system volume panel.
     */
    public static class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public final AudioPlayerTestNew player;

        public VolumeSeekBarListener(AudioPlayerTestNew player) {
            this.player = player;
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the stream volume. Progress set from code is ignored, so syncing
            // the bar cannot loop back.
            if (fromUser) {
                try {
                    this.player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                } catch (Exception e) {
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Speed spinner listener. Entries of speedNames are strings that are trimmed and parsed,
     * so " 1.25 " becomes 1.25.
     */
    public static class SpeedSpinnerListener implements AdapterView.OnItemSelectedListener {
        public final AudioPlayerTestNew player;
        public final ArrayList speedNames;

        public SpeedSpinnerListener(AudioPlayerTestNew player, ArrayList speedNames) {
            this.player = player;
            this.speedNames = speedNames;
        }

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // positionspeed is shared with the speed slider listener. Picking the index the slider
            // already set is ignored.
            if (this.player.positionspeed != position) {
                // Recorded before parsing, so an entry that fails to parse still blocks a second
                // pick of the same index.
                this.player.positionspeed = position;
                try {
                    // An entry that is missing or cannot be parsed leaves speed unchanged.
                    this.player.speed = Float.parseFloat(((String) this.speedNames.get(position)).trim());
                } catch (Exception e) {
                }
                // A speed of 0 or less is neither saved nor applied; unlike the slider, this
                // listener writes no dialog label.
                if (this.player.speed > 0.0f) {
                    if (!TextUtils.isEmpty(this.player.bookFolder) && TextUtils.isEmpty(this.player.bookFolderTemp)) {
                        // bookFolderTemp is set only once, while it is empty.
                        this.player.bookFolderTemp = this.player.bookFolder.trim() + "\n";
                    }
                    // The key is "<bookFolder>_speed". If bookFolder is empty, the bookFolderTemp key
                    // is used. This only happens when savespeed is on.
                    if (this.player.savespeed && this.player.sPref != null && this.player.bookFolder != null && !this.player.bookFolder.isEmpty()) {
                        this.player.sPref.edit().putFloat(this.player.bookFolder + "_speed", this.player.speed).apply();
                    } else if (this.player.savespeed && this.player.sPref != null && this.player.bookFolderTemp != null && !this.player.bookFolderTemp.isEmpty()) {
                        this.player.sPref.edit().putFloat(this.player.bookFolderTemp + "_speed", this.player.speed).apply();
                    }
                    // If nothing is playing, the speed stays saved but unapplied. The toast is the
                    // only feedback, and the return skips the player and label updates.
                    if (!this.player.PlayorPause || this.player.playlistManager == null || this.player.playlistManager.getAudioApi() == null || this.player.playlistManager.getCurrentItem() == null || !this.player.playlistManager.getAudioApi().isPlaying()) {
                        Toast toast = Toast.makeText(this.player.content, R.string.start_playback_first, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            TextView vTextView = toast.getView().findViewById(android.R.id.message);
                            View vView = toast.getView();
                            if (!(vTextView == null || vView == null)) {
                                vTextView.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        vTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception e2) {
                                }
                                vView.setBackgroundColor(Color.parseColor("#3F51B5"));
                            }
                        } catch (Exception e3) {
                        }
                        toast.show();
                        return;
                    }
                    try {
                        // chnageSpeed always receives bookFolder, even when the save above used the
                        // bookFolderTemp key.
                        this.player.playlistManager.getAudioApi().chnageSpeed(this.player.speed, this.player.bookFolder);
                    } catch (Exception e4) {
                    }
                    try {
                        this.player.textSpeed.setText("x " + this.player.speed);
                    } catch (Exception e5) {
                    }
                }
            }
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
