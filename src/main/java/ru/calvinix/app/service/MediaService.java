/*
 * Runs the audiobook player as a media browser service. It answers browse requests with a tree of
 * categories, paged book lists, favorite and in-progress books read from Realm, and the tracks of
 * one book, and it reacts to events from the shared playlist manager. onLoadChildren dispatches on
 * the requested media id and starts a catalog or book loading task with a Callback. Once the task
 * reports success, it builds the reply from the list fields and the playlist manager's items, so
 * the ids made by the item builders and the parsing in onLoadChildren must stay in step. Paging
 * state lives in page, currentPage, onepage and tempul, and onBack decides whether a loaded book's
 * tracks or the category list is shown. Playback state changes are re-broadcast as intents. On
 * pause, stop, error and destroy, the current track, position and duration are written to shared
 * preferences under keys built from the book folder.
 */
package ru.calvinix.app.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;
import androidx.preference.PreferenceManager;

import com.google.common.collect.Iterables;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import ru.calvinix.app.MainApp;
import ru.calvinix.app.adapter.RecyclerItem;
import ru.calvinix.app.data.MediaItem;
import ru.calvinix.app.helper.AudioApi;
import ru.calvinix.app.manager.PlaylistManager;
import ru.calvinix.app.model.book;
import ru.calvinix.app.playlistcore.api.MediaPlayerApi;
import ru.calvinix.app.playlistcore.api.PlaylistItem;
import ru.calvinix.app.playlistcore.components.playlisthandler.PlaylistHandler;
import ru.calvinix.app.playlistcore.data.PlaybackState;
import ru.calvinix.app.playlistcore.listener.PlaylistListener;
import ru.calvinix.app.playlistcore.service.BasePlaylistService;

/**
 * Extends the playlist service base class and listens to the playlist manager it gets from the
 * application: it registers itself in onCreate and unregisters in onDestroy.
 */
public class MediaService extends BasePlaylistService implements PlaylistListener {


    /**
     * MediaService initialization states
     */
    public enum State {

        NON_INITIALIZED,
        INITIALIZING,
        /**
         * In this state retrieveMediaAsyncBook and retrieveMediaAsyncBooks skip loading and report
         * success at once, which is why each browse branch sets NON_INITIALIZED before calling
         * them.
         */
        INITIALIZED

    }

    /**
     * Completion hook for the loading tasks: onLoadChildren passes a lambda that sends the
     * detached browse result, the built list on true and an empty list on false.
     */
    public interface Callback {

        void onMusicCatalogReady(boolean success);

    }

    /**
     * Root id that onGetRoot hands to every client; asking for its children yields the category
     * list.
     */
    public static final String MEDIA_ID_EMPTY_ROOT = "__EMPTY_ROOT__";

    /**
     * Id of the Back entry at the top of book and track lists; choosing it resets paging and sets
     * onBack, so the category list is shown.
     */
    public static final String MEDIA_ID_MUSICS_PREW_PAGE = "__PREW_PAGE__";
    /**
     * Prefix of the Next entry id; the page number is appended to it, so onLoadChildren matches
     * the id with contains rather than equals.
     */
    public static final String MEDIA_ID_MUSICS_NEXT_PAGE = "__NEXT_PAGE__";
    public static final int PLAYLIST_ID = 4;
    /**
     * Folder of the current book and prefix of the progress keys written to preferences; re-read
     * from the current item on item change, pause, stop, error and destroy.
     */
    public String bookfolder;
    public MediaItem mediaItem;
    /**
     * Playlist position of the current track, stored under the book folder's _songList key.
     */
    public int curentitem = 0;
    /**
     * Category entries for the root list, filled once by getGenre and reused afterwards.
     */
    public List<RecyclerItem> listItemsGenree = new ArrayList<>();
    /**
     * Books of the current catalog page; a book's index in this list is the number in its bookN
     * id.
     */
    public List<RecyclerItem> listItems = new ArrayList<>();

    /**
     * Favorite books read from Realm; cached, so Realm is read again only while the list is empty.
     * The index in the list is the number in each favorN id.
     */
    public List<RecyclerItem> listItemsRealmFavor = new ArrayList<>();
    /**
     * In-progress books read from Realm, cached and indexed the same way for readN ids.
     */
    public List<RecyclerItem> listItemsRealmRead = new ArrayList<>();
    /**
     * Scratch slot used inside the Realm transactions to hold the last-read book, so it can be
     * moved to index 0 after the loop.
     */
    public RecyclerItem temp = null;
    public SharedPreferences mSettings;
    /**
     * Volatile, so a write made on one thread is seen by reads on any other.
     */
    public volatile State mCurrentState = State.NON_INITIALIZED;
    /**
     * Page count that bounds paging and is shown as the total in the Next entry; the code here
     * resets it to 1 on Back and on category selection.
     */
    public int page = 1;
    /**
     * Number of the next page to request; createBrowsableMediaItemNextPage raises it each time it
     * builds a Next entry.
     */
    public int currentPage = 1;

    /**
     * When true, no Next entry is offered. It is set to false on Back and on category selection.
     */
    public Boolean onepage;
    /**
     * Address of the chosen category, the base that page numbers are appended to for Next
     * requests.
     */
    public String tempul;
    /**
     * True after Back. While it is false and the playlist holds tracks, every browse request other
     * than Back returns those tracks. A successful book load clears it.
     */
    public Boolean onBack = false;
    /**
     * Binder returned by onBind to clients that do not bind as media browsers.
     */
    public final IBinder mBinder = new MediaServiceLocalBinder(this);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Media browser clients bind with the SERVICE_INTERFACE action and get the browser binder
        // from the base class; any other intent, including one with no action, gets the local
        // binder.
        if (intent.getAction() != null && TextUtils.equals(intent.getAction(), MediaBrowserServiceCompat.SERVICE_INTERFACE))
            return super.onBind(intent);
        else
            return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Timer that creatTime starts on pause and chanelTime1 cancels on play and destroy; null means
     * none is running.
     */
    public CountDownTimer countDownTimerSeve = null;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are loaded first because the receiver setup below reads pref_headset from
        // them, and the save blocks later need them.
        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Adds the audio player implementation to the shared playlist manager; onDestroy releases
        // it and empties the player list.
        getPlaylistManager().addAudioApi(new AudioApi(getApplicationContext(), getApplication(), getPlaylistManager()));

        // Registers this service for playback-state and item-change callbacks; onDestroy removes
        // it again.
        getPlaylistManager().registerPlaylistListener(this);

        // Настройка интент фильтра для авто-пауза
        // и запускаем ресивер
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        // Headset plug events are added to the filter only when the pref_headset setting is stored
        // and true.
        if (mSettings != null && mSettings.contains("pref_headset") && mSettings.getBoolean("pref_headset", false)) {
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        }
        try {
            // becomingNoisyReceiver is a field initialiser, so it already exists here; a failed
            // registration is ignored and the service runs without the receiver.
            registerReceiver(becomingNoisyReceiver, intentFilter);
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels the running timer, if any, and clears the field, so the next pause can start a fresh
     * one in creatTime.
     */
    final void chanelTime1() {
        if (countDownTimerSeve != null) {
            try {
                countDownTimerSeve.cancel();
            } catch (Exception ignored) {
            }
            countDownTimerSeve = null;
        }
    }

    /**
     * Prefixes the site root to a path that starts with one "/", and "https:" to one that starts
     * with "//". Strings starting with "http" are only trimmed.
     */
    final String changeUrl(String str) {
        str = str.trim();

        if (!str.startsWith("http")) {
            if (str.startsWith("//")) {
                str = "https:" + str;
            } else if (str.startsWith("/")) {
                str = "https://pda.izib.uk" + str;
            }
        }

        return str;
    }

    @Override
    public PlaylistHandler newPlaylistHandler() {
        // The provider is given a callback that refreshes the media controls of the current
        // playlist handler whenever the provider invokes it.
        MediaImageProvider imageProvider = new MediaImageProvider(getApplicationContext(),
                () -> getPlaylistHandler().updateMediaControls());
        // Builds the handler that drives playback and media controls for this service class, using
        // the shared manager and the image provider.
        return new NewPlaylistHandler.Builder(getApplicationContext(), MediaService.class, getPlaylistManager(),
                imageProvider).build();
    }

    @Override
    public void onDestroy() {
        // The pause timer is cancelled first, since a cancelled CountDownTimer delivers no further
        // ticks or finish call.
        try {
            chanelTime1();
        } catch (Exception ignored) {
        }

        try {
            // Progress is read here, before the handler is stopped and the players are released
            // further down, so the values still describe the track that was playing.
            mediaItem = getPlaylistManager().getCurrentItem();
        } catch (Exception ignored) {
            mediaItem = null;
        }

        if (mediaItem != null) {
            try {
                curentitem = getPlaylistManager().getCurrentPosition();
            } catch (Exception ignored) {
            }
            try {
                bookfolder = mediaItem.getBookFolder();
            } catch (Exception ignored) {
            }

            // Nothing is written unless a folder is known, because every progress key is built
            // from it; saved_text is skipped in that case too.
            if (mSettings != null && bookfolder != null && !bookfolder.isEmpty()) {

                try {
                    mSettings.edit().putString("saved_text", mediaItem.getTitle()).apply();
                } catch (Exception ignored) {
                }

                long pos = 0;
                try {
                    pos = getPlaylistManager().getCurrentProgress().getPosition();
                } catch (Exception ignored) {
                }
                // A position of 0, or a read that failed, leaves the stored position as it was
                // instead of resetting the book to its start.
                if (pos > 0) {
                    try {
                        mSettings.edit().putInt(bookfolder + "_songPosit", (int) pos).apply();
                    } catch (Exception ignored) {
                    }
                }

                long dur = 0;
                try {
                    dur = getPlaylistManager().getCurrentProgress().getDuration();
                } catch (Exception ignored) {
                }
                // Duration follows the same rule: only a positive value overwrites the stored one.
                // Both values are milliseconds narrowed to int for putInt.
                if (dur > 0) {
                    try {
                        mSettings.edit().putInt(bookfolder + "_songDur", (int) dur).apply();
                    } catch (Exception ignored) {
                    }
                }

                try {
                    // The track index is written even when position and duration were not.
                    mSettings.edit().putInt(bookfolder + "_songList", curentitem).apply();
                } catch (Exception ignored) {
                }
            }
        }

        // Guarded because registration in onCreate may have failed, and unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (becomingNoisyReceiver != null) {
            try {
                unregisterReceiver(becomingNoisyReceiver);
            } catch (Exception ignored) {
            }
        }

        try {
            // Stops playback through the handler before the player objects are released.
            getPlaylistHandler().stop();
        } catch (Exception ignored) {
        }

        try {
            // Each player is released and the list is emptied. Since the manager lives on the
            // application, a later instance of this service adds its own player in onCreate
            // instead of stacking onto old ones.
            List<MediaPlayerApi> mediaPlayers = getPlaylistManager().getMediaPlayers();
            if (mediaPlayers != null && !mediaPlayers.isEmpty()) {
                for (MediaPlayerApi api : mediaPlayers) {
                    api.release();
                }
            }
        } catch (Exception ignored) {
        }

        try {
            getPlaylistManager().getMediaPlayers().clear();
        } catch (Exception ignored) {
        }

        try {
            // Removes the listener added in onCreate, so the application-level manager keeps no
            // reference to this destroyed service.
            getPlaylistManager().unRegisterPlaylistListener(this);
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }


    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, whatever its package or uid; rootHints are not read.
        return new BrowserRoot(MEDIA_ID_EMPTY_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull final String parentMediaId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Back resets paging to the first page and sets onBack, then replies at once with the
        // locally built category list.
        if (TextUtils.equals(parentMediaId, MEDIA_ID_MUSICS_PREW_PAGE)) {
            currentPage = 1;
            onepage = false;
            page = 1;
            onBack = true;
            try {
                result.detach();
            } catch (Exception ignored) {
            }
            result.sendResult(getMediaItemsGenre());
        } else {

            // With a book loaded and Back not chosen, the current track list answers whatever id
            // is requested.
            if (!onBack && getPlaylistManager().getMediaItems() != null && getPlaylistManager().getMediaItems().size() > 0) {

                try {
                    result.detach();
                } catch (Exception ignored) {
                }

                result.sendResult(getMediaItemsBook());
            } else {

                // currentPage already holds the requested page number, because it was raised when
                // the "next" item was built, so the last page is reached at currentPage == page.
                // The id is matched with contains because it ends in that page number.
                if (parentMediaId.contains(MEDIA_ID_MUSICS_NEXT_PAGE) && currentPage <= page && page > 1 && !onepage) {

                    // ul starts as the bare category address and gets the page parameter only when
                    // the inner check passes.
                    String ul = tempul;

                    try {
                        result.detach();
                    } catch (Exception ignored) {
                    }
                    if (currentPage > 1 && page > 1 && currentPage <= page) {

                        // Subcategory addresses already carry a query string, so the page number
                        // is joined with "&"; other category addresses start a query with "?". At
                        // currentPage 3, a plain category base B becomes B?p=3, and a subcategory
                        // base B becomes B&p=3.
                        if (tempul.contains("genre1?subcategory")) {
                            ul = tempul + "&p=" + currentPage;
                        } else {
                            ul = tempul + "?p=" + currentPage;
                        }


                        // Forces a fresh load: in the INITIALIZED state, retrieveMediaAsyncBooks
                        // would report success without fetching the new page.
                        mCurrentState = State.NON_INITIALIZED;

                        try {
                            retrieveMediaAsyncBooks(success -> {

                                if (success) {

                                    // getMediaItemsBooks also builds the following Next entry,
                                    // which raises currentPage once more.
                                    result.sendResult(getMediaItemsBooks());
                                } else {

                                    result.sendResult(new ArrayList<>());
                                }
                            }, ul);
                        } catch (Exception ignored) {
                        }

                    }

                } else if (parentMediaId.startsWith("Избранное")) {
                    try {
                        result.detach();
                    } catch (Exception ignored) {
                    }
                    // Realm is read only while the cached favorites are empty; a filled list is
                    // answered from memory in the else branch.
                    if (listItemsRealmFavor.isEmpty()) {

                        RealmConfiguration config = null;
                        // Building the configuration fails when Realm has not been initialised in
                        // this process, so the fallback initialises it with this service as
                        // context and builds again. If that fails too, config stays null and no
                        // reply is sent.
                        try {
                            config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                        } catch (Exception ignored) {

                            try {
                                Realm.init(MediaService.this);
                                config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                            } catch (Exception ignored1) {
                            }
                        }

                        if (config != null) {
                            try {
                                // The instance is opened on the calling thread and closed in
                                // whichever completion callback runs.
                                Realm mrealm = Realm.getInstance(config);

                                // The transaction body runs on a Realm background thread and fills
                                // the list field there, afresh, so a second request made before
                                // the first fill ends adds no duplicates. The success and error
                                // callbacks send the result and close this Realm instance.
                                mrealm.executeTransactionAsync(realm -> {
                                    // temp is reset, so a last-read book held by an earlier
                                    // transaction cannot slip into this list.
                                    temp = null;
                                    listItemsRealmFavor.clear();
                                    if (!realm.isEmpty()) {
                                        // Walking i from 1 to count reads indices count-1 down to
                                        // 0, so the list comes out in reverse of the findAll
                                        // order; with three books the order is 2, 1, 0.
                                        RealmResults<book> results = realm.where(book.class)
                                                .findAll();
                                        int count = results.size();

                                        for (int i = 1; i <= count; i++) {

                                            book t = results.get(count - i);
                                            if (t != null) {

                                                // Null getters become empty strings, so the checks
                                                // below need no null tests.
                                                String id = t.getId() != null ? t.getId() : "";
                                                String url = t.getUrlBook() != null ? t.getUrlBook() : "";

                                                // A book without an id takes one from its address:
                                                // the last path segment, cut at its first dash. For
                                                // a segment 12345-some-title the id is 12345. For a
                                                // segment with no dash, indexOf returns -1,
                                                // substring throws, and the whole segment stays as
                                                // the id.
                                                if (id.isEmpty() && !url.isEmpty()) {

                                                    id = "";
                                                    try {
                                                        id = url.substring(url.lastIndexOf("/") + 1);
                                                    } catch (Exception ignored) {
                                                    }

                                                    String href = url;

                                                    if (!TextUtils.isEmpty(id)) {

                                                        href = id;

                                                        try {
                                                            id = id.substring(0, id.indexOf("-"));
                                                        } catch (Exception error) {
                                                        }
                                                    }
                                                    // An address ending in a slash leaves an empty
                                                    // segment, so the whole address becomes the id.
                                                    if (TextUtils.isEmpty(id)) {
                                                        if (!TextUtils.isEmpty(href)) {
                                                            id = href;
                                                        } else {
                                                            id = "";
                                                        }
                                                    }
                                                }


                                                // Books with no usable id are left out.
                                                if (!id.isEmpty()) {


                                                    // Only books whose id has a _favorite key in
                                                    // preferences are listed.
                                                    if (mSettings != null && mSettings.contains(id + "_favorite")) {

                                                        try {
                                                            // The book whose address equals the lastreadinghttp
                                                            // setting goes into temp instead of the list, and
                                                            // continue skips the normal add for it.
                                                            if (mSettings.contains("lastreadinghttp")) {
                                                                String lastreadinghttp = mSettings.getString("lastreadinghttp", "");
                                                                if (lastreadinghttp.equals(t.getUrlBook())) {
                                                                    try {
                                                                        temp = new RecyclerItem(t.getCategoryBook(), t.getUrlBook(), t.getCountPlus(),
                                                                                t.getCountMinus(), t.getTime(), t.getAutor1Href(), t.getAutor2Href(),
                                                                                t.getDeklamator1Href(), t.getDeklamator2Href(),
                                                                                t.getId(), t.getCikle(), t.getUrlCikle(), t.getAutor1(), t.getAutor2(),
                                                                                t.getKratkoeOpisanie(), t.getDeklamator1(),
                                                                                t.getDeklamator2(),
                                                                                t.getUrlImage(), t.getUrlBook(), t.getTitleBook());
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                    continue;
                                                                }
                                                            }
                                                            try {
                                                                listItemsRealmFavor.add(new RecyclerItem(t.getCategoryBook(), t.getUrlBook(), t.getCountPlus(),
                                                                        t.getCountMinus(), t.getTime(), t.getAutor1Href(), t.getAutor2Href(),
                                                                        t.getDeklamator1Href(), t.getDeklamator2Href(),
                                                                        t.getId(), t.getCikle(), t.getUrlCikle(), t.getAutor1(), t.getAutor2(),
                                                                        t.getKratkoeOpisanie(), t.getDeklamator1(),
                                                                        t.getDeklamator2(),
                                                                        t.getUrlImage(), t.getUrlBook(), t.getTitleBook()));
                                                            } catch (Exception ignored) {
                                                            }

                                                        } catch (Exception ignored) {
                                                        }

                                                    }


                                                }


                                            }

                                        }

                                        // The held book is inserted at index 0, so it heads the
                                        // favorites and gets the id favor0.
                                        if (temp != null) {
                                            try {
                                                listItemsRealmFavor.add(0, temp);
                                            } catch (Exception ignored) {
                                            }
                                        }

                                    }
                                }, () -> {
                                    // An empty list is sent too: the result is detached.
                                    result.sendResult(getMediaItemsBooksFavor());
                                    if (!mrealm.isClosed()) {
                                        mrealm.close();

                                    }

                                }, error -> {
                                    // A failed transaction still answers the detached result, with
                                    // an empty list, and closes the instance.
                                    result.sendResult(new ArrayList<>());
                                    if (!mrealm.isClosed()) {
                                        mrealm.close();

                                    }

                                });
                            } catch (Exception ignored) {
                            }
                        }
                    } else {

                        // Cached favorites are turned into browse entries and sent at once.
                        result.sendResult(getMediaItemsBooksFavor());
                    }


                } else if (parentMediaId.startsWith("Читаемые")) {


                    result.detach();

                    // In-progress books follow the same cache rule as favorites, with their own
                    // list.
                    if (listItemsRealmRead.isEmpty()) {


                        RealmConfiguration config = null;
                        try {
                            config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                        } catch (Exception ignored) {

                            try {
                                Realm.init(MediaService.this);
                                config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                            } catch (Exception ignored1) {
                            }
                        }

                        if (config != null) {
                            try {
                                Realm mrealm = Realm.getInstance(config);

                                // Same background transaction shape as for favorites, but it fills
                                // listItemsRealmRead and selects books by saved progress instead
                                // of the favorite flag.
                                mrealm.executeTransactionAsync(realm -> {
                                    temp = null;
                                    listItemsRealmRead.clear();
                                    if (!realm.isEmpty()) {
                                        RealmResults<book> results = realm.where(book.class)
                                                .findAll();
                                        int count = results.size();


                                        for (int i = 1; i <= count; i++) {

                                            book t = results.get(count - i);
                                            if (t != null) {

                                                String id = t.getId() != null ? t.getId() : "";
                                                String url = t.getUrlBook() != null ? t.getUrlBook() : "";

                                                // Here the derived id is the whole last path
                                                // segment, not cut at a dash as for favorites; an
                                                // address ending in a slash falls back to the whole
                                                // address.
                                                if (id.isEmpty() && !url.isEmpty()) {

                                                    id = "";
                                                    try {
                                                        id = url.substring(url.lastIndexOf("/") + 1);
                                                    } catch (Exception ignored) {
                                                    }

                                                    String href = url;

                                                    if (TextUtils.isEmpty(id)) {
                                                        if (!TextUtils.isEmpty(href)) {
                                                            id = href;
                                                        } else {
                                                            id = "";
                                                        }
                                                    }
                                                }


                                                if (!id.isEmpty()) {


                                                    // A book counts as in progress when preferences hold
                                                    // a _songPosit key for its id; the save blocks write
                                                    // that key with the book folder as prefix.
                                                    if (mSettings != null && mSettings.contains(id + "_songPosit")) {

                                                        try {
                                                            if (mSettings.contains("lastreadinghttp")) {
                                                                String lastreadinghttp = mSettings.getString("lastreadinghttp", "");
                                                                if (lastreadinghttp.equals(t.getUrlBook())) {
                                                                    try {
                                                                        // This branch uses the constructor that takes the
                                                                        // category address as second argument and has no
                                                                        // minus count.
                                                                        temp = new RecyclerItem(t.getCategoryBook(), t.getUrlCategoryBook(), t.getCountPlus(),
                                                                                t.getTime(), t.getAutor1Href(), t.getAutor2Href(),
                                                                                t.getDeklamator1Href(), t.getDeklamator2Href(),
                                                                                t.getId(), t.getCikle(), t.getUrlCikle(), t.getAutor1(), t.getAutor2(),
                                                                                t.getKratkoeOpisanie(), t.getDeklamator1(),
                                                                                t.getDeklamator2(),
                                                                                t.getUrlImage(), t.getUrlBook(), t.getTitleBook());
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                    continue;
                                                                }
                                                            }
                                                            try {
                                                                listItemsRealmRead.add(new RecyclerItem(t.getCategoryBook(), t.getUrlCategoryBook(), t.getCountPlus(),
                                                                        t.getTime(), t.getAutor1Href(), t.getAutor2Href(),
                                                                        t.getDeklamator1Href(), t.getDeklamator2Href(),
                                                                        t.getId(), t.getCikle(), t.getUrlCikle(), t.getAutor1(), t.getAutor2(),
                                                                        t.getKratkoeOpisanie(), t.getDeklamator1(),
                                                                        t.getDeklamator2(),
                                                                        t.getUrlImage(), t.getUrlBook(), t.getTitleBook()));
                                                            } catch (Exception ignored) {
                                                            }

                                                        } catch (Exception ignored) {
                                                        }

                                                    }


                                                }


                                            }

                                        }

                                        // Moves the last-read book to the top, where its id
                                        // becomes read0.
                                        if (temp != null) {
                                            try {
                                                listItemsRealmRead.add(0, temp);
                                            } catch (Exception ignored) {
                                            }
                                        }

                                    }
                                }, () -> {

                                    result.sendResult(getMediaItemsBooksRead());

                                    if (!mrealm.isClosed()) {
                                        mrealm.close();

                                    }

                                }, error -> {
                                    result.sendResult(new ArrayList<>());
                                    if (!mrealm.isClosed()) {
                                        mrealm.close();

                                    }

                                });
                            } catch (Exception ignored) {
                            }
                        }
                    } else {

                        result.sendResult(getMediaItemsBooksRead());
                    }


                } else if (parentMediaId.startsWith("https://pda.izib.uk/genre") || parentMediaId.equals("https://pda.izib.uk/")) {

                    // Choosing a category or the new-books address starts paging again from page
                    // 1.
                    page = 1;
                    onepage = false;
                    currentPage = 1;

                    try {
                        result.detach();
                    } catch (Exception ignored) {
                    }

                    // Saved as the base that Next requests append their page number to.
                    tempul = parentMediaId;

                    // Reset so the catalog task runs for this category instead of replying from
                    // the previous load.
                    mCurrentState = State.NON_INITIALIZED;

                    try {
                        retrieveMediaAsyncBooks(success -> {

                            if (success) {

                                result.sendResult(getMediaItemsBooks());
                            } else {

                                result.sendResult(new ArrayList<>());
                            }
                        }, parentMediaId);
                    } catch (Exception ignored) {
                    }

                } else if (TextUtils.equals(parentMediaId, MEDIA_ID_EMPTY_ROOT)) {


                    try {
                        result.detach();
                    } catch (Exception ignored) {
                    }

                    try {
                        // The category list is built locally, so the reply is sent without waiting
                        // for a task.
                        result.sendResult(getMediaItemsGenre());
                    } catch (Exception ignored) {
                    }

                } else if (parentMediaId.startsWith("book")) {
                    // "bookN" is the index given by createBrowsableMediaItemForGenre into
                    // listItems. "book12" resolves to 12. A number that does not parse leaves -1,
                    // and an index out of range yields null; both send an empty list, as does an
                    // empty list.
                    if (listItems != null && listItems.size() > 0) {

                        int position = -1;

                        try {
                            position = Integer.parseInt(parentMediaId.replace("book", ""));
                        } catch (Exception ignored) {
                        }

                        RecyclerItem item;

                        if (position > -1) {

                            try {
                                item = listItems.get(position);
                            } catch (Exception ignored) {
                                item = null;
                            }

                        } else {
                            item = null;
                        }

                        if (item != null) {

                            try {
                                result.detach();
                            } catch (Exception ignored) {
                            }

                            // Without this reset, retrieveMediaAsyncBook would report the
                            // previously loaded book as ready.
                            mCurrentState = State.NON_INITIALIZED;

                            try {
                                retrieveMediaAsyncBook(success -> {

                                    if (success) {

                                        // onBack is cleared only after a successful load, so later
                                        // requests are answered with this book's tracks.
                                        result.sendResult(getMediaItemsBook());
                                        onBack = false;
                                    } else {

                                        result.sendResult(new ArrayList<>());
                                    }
                                }, item.getUrl(), item.getId());
                            } catch (Exception ignored) {
                            }
                        } else {

                            try {
                                result.detach();
                            } catch (Exception ignored) {
                            }
                            result.sendResult(new ArrayList<>());
                        }
                    } else {
                        result.sendResult(new ArrayList<>());
                    }
                } else if (parentMediaId.startsWith("read")) {
                    // readN works like bookN but indexes listItemsRealmRead in the order
                    // getMediaItemsBooksRead produced, so the in-progress node must have been
                    // opened first.
                    if (listItemsRealmRead != null && listItemsRealmRead.size() > 0) {

                        int position = -1;

                        try {
                            position = Integer.parseInt(parentMediaId.replace("read", ""));
                        } catch (Exception ignored) {
                        }

                        RecyclerItem item;

                        if (position > -1) {
                            try {
                                item = listItemsRealmRead.get(position);
                            } catch (Exception ignored) {
                                item = null;
                            }
                        } else {
                            item = null;
                        }

                        if (item != null) {

                            try {
                                result.detach();
                            } catch (Exception ignored) {
                            }

                            mCurrentState = State.NON_INITIALIZED;

                            try {
                                retrieveMediaAsyncBook(success -> {

                                    if (success) {

                                        result.sendResult(getMediaItemsBook());
                                        onBack = false;
                                    } else {
                                        result.sendResult(new ArrayList<>());
                                    }
                                }, item.getUrl(), item.getId());
                            } catch (Exception ignored) {
                            }
                        } else {

                            try {
                                result.detach();
                            } catch (Exception ignored) {
                            }
                            result.sendResult(new ArrayList<>());
                        }
                    } else {
                        result.sendResult(new ArrayList<>());
                    }
                } else if (parentMediaId.startsWith("favor")) {
                    // favorN indexes listItemsRealmFavor the same way, in the order
                    // getMediaItemsBooksFavor produced.
                    if (listItemsRealmFavor != null && listItemsRealmFavor.size() > 0) {

                        int position = -1;

                        try {
                            position = Integer.parseInt(parentMediaId.replace("favor", ""));
                        } catch (Exception ignored) {
                        }

                        RecyclerItem item;

                        if (position > -1) {

                            try {
                                item = listItemsRealmFavor.get(position);
                            } catch (Exception ignored) {
                                item = null;
                            }

                        } else {
                            item = null;
                        }

                        if (item != null) {

                            try {
                                result.detach();
                            } catch (Exception ignored) {
                            }

                            mCurrentState = State.NON_INITIALIZED;

                            try {
                                retrieveMediaAsyncBook(success -> {

                                    if (success) {

                                        result.sendResult(getMediaItemsBook());
                                        onBack = false;
                                    } else {
                                        result.sendResult(new ArrayList<>());
                                    }
                                }, item.getUrl(), item.getId());
                            } catch (Exception ignored) {
                            }
                        } else {

                            try {
                                result.detach();
                            } catch (Exception ignored) {
                            }
                            result.sendResult(new ArrayList<>());
                        }
                    } else {
                        result.sendResult(new ArrayList<>());
                    }
                } else {
                    // Any other id gets an empty list, and so does a Next id whose page checks
                    // fail.
                    result.sendResult(new ArrayList<>());
                }

            }

        }
    }

    /**
     * Replies at once with success when the state is INITIALIZED; otherwise it runs a LoadBookTask
     * for the book's id and address and leaves the callback to that task.
     */
    private void retrieveMediaAsyncBook(final Callback callback, String href, String id) {

        if (mCurrentState == State.INITIALIZED) {


            if (callback != null) {

                callback.onMusicCatalogReady(true);
            }
            return;
        }

        LoadBookTask task = new LoadBookTask(this, id, href, callback);

        task.execute();
    }

    /**
     * Replies at once with success when the state is INITIALIZED; otherwise it runs a
     * CatalogLoadTask for the given address and leaves the callback to that task.
     */
    private void retrieveMediaAsyncBooks(final Callback callback, String href) {

        if (mCurrentState == State.INITIALIZED) {


            if (callback != null) {

                callback.onMusicCatalogReady(true);
            }
            return;
        }

        CatalogLoadTask task = new CatalogLoadTask(this, href, callback);
        task.execute();
    }

    /**
     * Picks the first track whose chapter title (the item's album) contains the query, ignoring
     * case, and falls back to the first track. The item id is taken as a 1-based position: id 3 plays position 2, while id 0
     * stays at 0. Playback then starts from the beginning of that track.
     */
    @Override
    public void search(String query) {
        // An empty query or an empty playlist does nothing.
        if (!TextUtils.isEmpty(query)) {

            if (getPlaylistManager().getMediaItems() != null && getPlaylistManager().getMediaItems().size() > 0) {

                List<MediaItem> mediaItems = getPlaylistManager().getMediaItems();

                MediaItem mediaItem = null;

                try {
                    // tryFind yields an Optional; or() supplies the first track when no album
                    // matches. The predicate skips null items and null albums.
                    mediaItem = Iterables.tryFind(mediaItems, i -> i != null && i.getAlbum() != null && i.getAlbum().toUpperCase().contains(query.toUpperCase()))
                            .or(mediaItems.get(0));
                } catch (Exception ignored) {
                }

                if (mediaItem != null) {
                    int position = (int) mediaItem.getId();

                    if (position >= 1) {
                        position = position - 1;
                    }

                    getPlaylistManager().setCurrentPosition(position);
                    getPlaylistManager().play(0, false);
                }
            }
        }
    }

    @NonNull
    private List<MediaBrowserCompat.MediaItem> getMediaItemsBooks() {
        // Back comes first, then one entry per book with its list index, then Next while more
        // pages remain. Building Next raises currentPage, so each call moves the pager: with page
        // 3 and currentPage 1 the list ends in a Next for page 2, and currentPage becomes 2.
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();


        // An empty page yields an empty list, without even the Back entry.
        if (listItems != null && listItems.size() > 0) {

            result.add(createBrowsableMediaItemPrewPage());

            int i = 0;
            for (RecyclerItem song : listItems) {

                result.add(createBrowsableMediaItemForGenre(song, i));
                i++;
            }

            // The test uses the value before the raise: at currentPage 3 with page 3, no Next is
            // added and currentPage stays 3.
            if (currentPage < page && page > 1 && !onepage) {

                result.add(createBrowsableMediaItemNextPage());
            }

        }

        return result;
    }

    @NonNull
    private List<MediaBrowserCompat.MediaItem> getMediaItemsBooksFavor() {
        // Ids favor0, favor1 and so on follow list order, which onLoadChildren parses back into
        // indices.
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();


        if (listItemsRealmFavor != null && listItemsRealmFavor.size() > 0) {
            int i = 0;
            for (RecyclerItem song : listItemsRealmFavor) {

                result.add(createBrowsableMediaItemForFavorite(song, i));
                i++;
            }

        }

        return result;
    }

    @NonNull
    private List<MediaBrowserCompat.MediaItem> getMediaItemsBooksRead() {
        // Ids read0, read1 and so on follow list order, matching the readN parsing in
        // onLoadChildren.
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();


        if (listItemsRealmRead != null && listItemsRealmRead.size() > 0) {
            int i = 0;
            for (RecyclerItem song : listItemsRealmRead) {

                result.add(createBrowsableMediaItemForRead(song, i));
                i++;
            }

        }

        return result;
    }

    @NonNull
    private List<MediaBrowserCompat.MediaItem> getMediaItemsGenre() {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        // getGenre fills the list on first use; later calls reuse the same entries.
        if (listItemsGenree.size() == 0) {

            mCurrentState = State.NON_INITIALIZED;
            listItemsGenree = getGenre();
        }

        for (RecyclerItem songItem : listItemsGenree) {

            result.add(createBrowsableMediaItemForRoot(songItem));
        }

        return result;
    }

    @Override
    public PlaylistManager getPlaylistManager() {
        // The manager is kept on the application object, so it outlives this service instance; the
        // cast assumes the application class is MainApp.
        return ((MainApp) this.getApplication()).getPlaylistManager();
    }

    @Override
    public boolean onMetaChanged(String title, String artist, Bitmap art) {
        // Only notifies receivers; the title, artist and art are not passed on, and true is
        // returned.
        sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "metachange"));
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(String status, PlaybackState playbackState) {
        // Each state handled here is re-broadcast as a PlayOrPause intent with a status extra.
        // Playing, paused, stopped, preparing and error also go out as MainPlayer intents; any
        // other state sends nothing.
        switch (playbackState) {
            case ERROR:

                // On error, MainPlayer receivers are told the player stopped.
                sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "error"));

                try {
                    sendBroadcast(new Intent().setAction("MainPlayer").putExtra("status", "stop"));
                } catch (Exception ignored) {
                }

                // The status text, when given, becomes the toast message; otherwise a fixed prompt
                // asks the user to check the player's internet settings.
                if (!TextUtils.isEmpty(status)) {

                    try {
                        // The toast is posted to the main looper because Toast needs a thread with
                        // a looper, and this callback may arrive on another thread.
                        new android.os.Handler(Looper.getMainLooper()).post(() -> {
                            Toast toast = Toast.makeText(getApplicationContext(), status, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);

                            try {
                                // For text toasts on newer Android versions getView can return
                                // null; the resulting exception is caught and the toast is shown
                                // unstyled.
                                TextView v = toast.getView().findViewById(android.R.id.message);
                                View view = toast.getView();

                                if (v != null && view != null) {
                                    v.setTextColor(Color.WHITE);

                                    try {
                                        // setTextAlignment exists from API 17, so older devices
                                        // keep the default alignment.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ignored) {

                                    }
                                    view.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception ignored) {
                            }

                            toast.show();
                        });
                    } catch (Exception ignored) {
                    }
                } else {

                    try {
                        new android.os.Handler(Looper.getMainLooper()).post(() -> {
                            Toast toast = Toast.makeText(getApplicationContext(), "Проверьте настройки интернета для плеера!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);

                            try {
                                TextView v = toast.getView().findViewById(android.R.id.message);
                                View view = toast.getView();

                                if (v != null && view != null) {
                                    v.setTextColor(Color.WHITE);

                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ignored) {

                                    }
                                    view.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception ignored) {
                            }

                            toast.show();
                        });
                    } catch (Exception ignored) {
                    }
                }
                // в ошибке
                try {
                    // Progress is saved on error under the same key rules as in onDestroy, so a
                    // failed stream keeps the book's place.
                    mediaItem = getPlaylistManager().getCurrentItem();
                } catch (Exception ignored) {
                    mediaItem = null;
                }

                try {
                    if (mediaItem != null) {

                        try {
                            curentitem = getPlaylistManager().getCurrentPosition();
                        } catch (Exception ignored) {
                        }
                        try {
                            bookfolder = mediaItem.getBookFolder();
                        } catch (Exception ignored) {
                        }

                        if (mSettings != null && bookfolder != null && !bookfolder.isEmpty()) {

                            try {
                                mSettings.edit().putString("saved_text", mediaItem.getTitle()).apply();
                            } catch (Exception ignored) {
                            }

                            long pos = 0;
                            try {
                                pos = getPlaylistManager().getCurrentProgress().getPosition();
                            } catch (Exception ignored) {
                            }
                            if (pos > 0) {
                                try {
                                    mSettings.edit().putInt(bookfolder + "_songPosit", (int) pos).apply();
                                } catch (Exception ignored) {
                                }
                            }

                            long dur = 0;
                            try {
                                dur = getPlaylistManager().getCurrentProgress().getDuration();
                            } catch (Exception ignored) {
                            }
                            if (dur > 0) {
                                try {
                                    mSettings.edit().putInt(bookfolder + "_songDur", (int) dur).apply();
                                } catch (Exception ignored) {
                                }
                            }

                            try {
                                mSettings.edit().putInt(bookfolder + "_songList", curentitem).apply();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                break;
            case FINISH:

                // End of the playlist and end of the sleep time notify only PlayOrPause receivers.
                sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "finish"));
                break;
            case FINISHSLEEPTIME:

                sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "finishtime"));
                break;
            case PLAYING:
                try {
                    // Resuming playback cancels the pause timer.
                    chanelTime1();
                } catch (Exception ignored) {
                }

                sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "play"));

                try {
                    sendBroadcast(new Intent().setAction("MainPlayer").putExtra("status", "play"));
                } catch (Exception ignored) {
                }

                break;
            case PAUSED:
                try {
                    // Pausing starts the timer unless one is already running.
                    creatTime();
                } catch (Exception ignored) {
                }
                sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "pause"));
                try {
                    sendBroadcast(new Intent().setAction("MainPlayer").putExtra("status", "pause"));
                } catch (Exception ignored) {
                }

                // при паузе
                try {
                    // Each pause records the current track, position and duration under the book
                    // folder's keys.
                    mediaItem = getPlaylistManager().getCurrentItem();
                } catch (Exception ignored) {
                    mediaItem = null;
                }

                try {
                    if (mediaItem != null) {

                        try {
                            curentitem = getPlaylistManager().getCurrentPosition();
                        } catch (Exception ignored) {
                        }
                        try {
                            bookfolder = mediaItem.getBookFolder();
                        } catch (Exception ignored) {
                        }

                        if (mSettings != null && bookfolder != null && !bookfolder.isEmpty()) {

                            try {
                                mSettings.edit().putString("saved_text", mediaItem.getTitle()).apply();
                            } catch (Exception ignored) {
                            }

                            long pos = 0;
                            try {
                                pos = getPlaylistManager().getCurrentProgress().getPosition();
                            } catch (Exception ignored) {
                            }
                            if (pos > 0) {
                                try {
                                    mSettings.edit().putInt(bookfolder + "_songPosit", (int) pos).apply();
                                } catch (Exception ignored) {
                                }
                            }


                            long dur = 0;
                            try {
                                dur = getPlaylistManager().getCurrentProgress().getDuration();
                            } catch (Exception ignored) {
                            }
                            if (dur > 0) {
                                try {
                                    mSettings.edit().putInt(bookfolder + "_songDur", (int) dur).apply();
                                } catch (Exception ignored) {
                                }
                            }

                            try {
                                mSettings.edit().putInt(bookfolder + "_songList", curentitem).apply();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                break;
            case STOPPED:

                sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "stop"));
                try {
                    sendBroadcast(new Intent().setAction("MainPlayer").putExtra("status", "stop"));
                } catch (Exception ignored) {
                }
                try {
                    // Stopping records progress the same way as pausing.
                    mediaItem = getPlaylistManager().getCurrentItem();
                } catch (Exception ignored) {
                    mediaItem = null;
                }

                if (mediaItem != null) {

                    try {
                        curentitem = getPlaylistManager().getCurrentPosition();
                    } catch (Exception ignored) {
                    }
                    try {
                        bookfolder = mediaItem.getBookFolder();
                    } catch (Exception ignored) {
                    }

                    if (mSettings != null && bookfolder != null && !bookfolder.isEmpty()) {

                        try {
                            mSettings.edit().putString("saved_text", mediaItem.getTitle()).apply();
                        } catch (Exception ignored) {
                        }

                        long pos = 0;
                        try {
                            pos = getPlaylistManager().getCurrentProgress().getPosition();
                        } catch (Exception ignored) {
                        }
                        if (pos > 0) {
                            try {
                                mSettings.edit().putInt(bookfolder + "_songPosit", (int) pos).apply();
                            } catch (Exception ignored) {
                            }
                        }

                        long dur = 0;
                        try {
                            dur = getPlaylistManager().getCurrentProgress().getDuration();
                        } catch (Exception ignored) {
                        }
                        if (dur > 0) {
                            try {
                                mSettings.edit().putInt(bookfolder + "_songDur", (int) dur).apply();
                            } catch (Exception ignored) {
                            }
                        }

                        try {
                            mSettings.edit().putInt(bookfolder + "_songList", curentitem).apply();
                        } catch (Exception ignored) {
                        }
                    }
                }

                break;
            case PREPARING:
                // Preparing counts as playing for MainPlayer receivers.
                sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "preparing"));
                try {
                    sendBroadcast(new Intent().setAction("MainPlayer").putExtra("status", "play"));
                } catch (Exception ignored) {
                }

                break;
            case RETRIEVING:
                sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "retrieving"));
                break;
            case SEEKING:
                sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "seeking"));

                break;
        }
        return true;
    }

    private void creatTime() {
        // A running timer is kept, so repeated pauses do not restart the countdown. The arguments
        // are 5 × 3600 × 1000 = 18,000,000 and 1 × 3600 × 1000 = 3,600,000.
        if (countDownTimerSeve == null) {
            try {
                countDownTimerSeve = new SleepTimer(this, 5 * 3600 * 1000, 1 * 3600 * 1000).start();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Remembers the new current item and notifies the player screens.
     */
    public boolean onPlaylistItemChanged(MediaItem playlistItem, boolean playing, boolean newStart) {
        // A null item is ignored but still reported as handled by returning true.
        if (playlistItem != null) {

            mediaItem = playlistItem;
            try {
                curentitem = getPlaylistManager().getCurrentPosition();
            } catch (Exception ignored) {
            }
            try {
                bookfolder = playlistItem.getBookFolder();
            } catch (Exception ignored) {
            }
            // Both player screens' receivers are told that the item changed after the fields are
            // updated.
            sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "itemchange"));
            try {
                sendBroadcast(new Intent().setAction("MainPlayer").putExtra("status", "itemchange"));
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    @Override
    public boolean onPlaylistItemChanged(PlaylistItem playlistItem, boolean playing, boolean newStart) {
        // The cast assumes the manager's items are MediaItem instances; any other PlaylistItem
        // would throw ClassCastException.
        return onPlaylistItemChanged((MediaItem) playlistItem, playing, newStart);
    }


    /**
     * Formats a byte count with decimal units: below 1000 as plain bytes; otherwise exp is the
     * floor of the base-1000 logarithm, and it picks the prefix. 1500 gives exp 1, prefix k and
     * "1.5 kB"; 2,500,000 gives exp 2 and "2.5 MB". The decimal separator follows the default
     * locale.
     */
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1000) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        String pre = ("kMGTPE").charAt(exp - 1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(1000, exp), pre);
    }



    /**
     * Back comes first, then one playable entry per track of the current playlist; an empty or
     * unreadable playlist yields an empty list.
     */
    private List<MediaBrowserCompat.MediaItem> getMediaItemsBook() {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        List<MediaItem> mediaItems = new ArrayList<>();

        try {
            mediaItems = getPlaylistManager().getMediaItems();
        } catch (Exception ignored) {
        }

        if (mediaItems != null && mediaItems.size() > 0) {
            result.add(createBrowsableMediaItemPrewPage());
            for (MediaItem book : mediaItems) {
                result.add(createMediaItem(book));
            }
        }

        return result;
    }

    private MediaBrowserCompat.MediaItem createBrowsableMediaItemForRoot(RecyclerItem item) {
        String href = "";

        try {
            // The title is both the label and, for the two local entries, the word tested below.
            href = item.getTitle();

        } catch (Exception ignored) {
        }

        String iconUri = "android.resource://ru.calvinix.app/drawable/books";

        String genrhnew = href;

        // Favorites and in-progress entries get their own icons and the genitive form of their
        // label in the subtitle; every other category uses the books icon and its own title.
        if (!TextUtils.isEmpty(genrhnew) && genrhnew.equals("Избранное")) {

            iconUri = "android.resource://ru.calvinix.app/drawable/ic_star_border_24px_new";

            genrhnew = "Избранного";
        }

        if (!TextUtils.isEmpty(genrhnew) && genrhnew.equals("Читаемые")) {

            iconUri = "android.resource://ru.calvinix.app/drawable/play_button_new";

            genrhnew = "Читаемых";
        }

        // The media id is the entry's address. For the two local entries, getGenre stores the
        // label itself as the address, and that is what the startsWith tests in onLoadChildren
        // match.
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(item.getUrl())
                .setTitle(href)
                .setSubtitle("Аудиокниги из " + genrhnew)
                .setIconUri(Uri.parse(iconUri))
                .build();

        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private MediaBrowserCompat.MediaItem createBrowsableMediaItemForGenre(RecyclerItem item, int i) {

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId("book" + i)
                .setTitle(item.getTitle())
                .setSubtitle(item.getAutor1())
                .setIconUri(Uri.parse("android.resource://ru.calvinix.app/drawable/book"))
                .build();

        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private MediaBrowserCompat.MediaItem createBrowsableMediaItemForFavorite(RecyclerItem item, int i) {

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId("favor" + i)
                .setTitle(item.getTitle())
                .setSubtitle(item.getAutor1())
                .setIconUri(Uri.parse("android.resource://ru.calvinix.app/drawable/book"))
                .build();

        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private MediaBrowserCompat.MediaItem createBrowsableMediaItemForRead(RecyclerItem item, int i) {

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId("read" + i)
                .setTitle(item.getTitle())
                .setSubtitle(item.getAutor1())
                .setIconUri(Uri.parse("android.resource://ru.calvinix.app/drawable/book"))
                .build();

        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private MediaBrowserCompat.MediaItem createBrowsableMediaItemNextPage() {

        // Raised before use, so the id and title name the page this entry will load: from
        // currentPage 1, the id ends in 2.
        currentPage++;

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(MEDIA_ID_MUSICS_NEXT_PAGE + currentPage)
                .setTitle("Следующая " + currentPage)
                .setSubtitle("Всего страниц: " + page)
                .setIconUri(Uri.parse("android.resource://ru.calvinix.app/drawable/ic_action_next"))
                .build();

        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private MediaBrowserCompat.MediaItem createBrowsableMediaItemPrewPage() {

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(MEDIA_ID_MUSICS_PREW_PAGE)
                .setTitle("Назад")
                .setSubtitle("к категориям")
                .setIconUri(Uri.parse("android.resource://ru.calvinix.app/drawable/ic_action_prev"))
                .build();

        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private MediaBrowserCompat.MediaItem createMediaItem(MediaItem mediaItem) {

        MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder();

        // The track's numeric id becomes the media id, its chapter title the title and its track
        // title the subtitle; search matches against the same chapter title.
        description.setMediaId(String.valueOf(mediaItem.getId()));
        description.setTitle(mediaItem.getAlbum());
        description.setSubtitle(mediaItem.getTitle());
        description.setIconUri(Uri.parse("android.resource://ru.calvinix.app/drawable/play_button_new"));
        description.setMediaUri(Uri.parse(mediaItem.getMediaUrl()));

        MediaDescriptionCompat metadata = description.build();

        return new MediaBrowserCompat.MediaItem(metadata, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Created when the service object is constructed, before onCreate runs, so onCreate can
     * register it and onDestroy unregister it.
     */
    public final BroadcastReceiver becomingNoisyReceiver = new NoisyHeadsetReceiver(this);

    private List<RecyclerItem> getGenre() {
        // item is the listItemsGenree list itself, so entries are appended to the field and the
        // same list is returned.
        List<RecyclerItem> item = listItemsGenree;

        List<String> list = new ArrayList<>();
        List<String> list1 = new ArrayList<>();


        // Two parallel lists: list holds the labels and list1 the address at the same index. The
        // two local entries use their label as the address.
        list.add("Избранное");
        list1.add("Избранное");

        list.add("Читаемые");
        list1.add("Читаемые");



            list.add("Новые аудиокниги");
            list1.add("https://pda.izib.uk/");

            list.add("Фантастика, фэнтези");
            list1.add("https://pda.izib.uk/genre1");

            list.add("Детективы, триллеры, боевики");
            list1.add("https://pda.izib.uk/genre4");

            list.add("Аудиоспектакли, радиопостановки и литературные чтения");
            list1.add("https://pda.izib.uk/genre7");

            list.add("Бизнес, личностный рост");
            list1.add("https://pda.izib.uk/genre14");

            list.add("Биографии, мемуары, ЖЗЛ");
            list1.add("https://pda.izib.uk/genre22");

            list.add("Для детей, аудиосказки, стишки");
            list1.add("https://pda.izib.uk/genre6");

            list.add("История, культурология");
            list1.add("https://pda.izib.uk/genre12");

            list.add("Классика");
            list1.add("https://pda.izib.uk/genre13");

            list.add("ЛитРПГ");
            list1.add("https://pda.izib.uk/genre1?subcategory=2");

            list.add("Любовное Фэнтези");
            list1.add("https://pda.izib.uk/genre1?subcategory=3");

            list.add("Медицина, здоровье");
            list1.add("https://pda.izib.uk/genre21");

            list.add("Метро 2033");
            list1.add("https://pda.izib.uk/genre1?subcategory=7");

            list.add("На иностранных языках");
            list1.add("https://pda.izib.uk/genre15");

            list.add("Научно-популярное");
            list1.add("https://pda.izib.uk/genre11");

            list.add("Обучение");
            list1.add("https://pda.izib.uk/genre17");

            list.add("Попаданцы");
            list1.add("https://pda.izib.uk/genre1?subcategory=1");

            list.add("Поэзия");
            list1.add("https://pda.izib.uk/genre18");

            list.add("Приключения, военные приключения");
            list1.add("https://pda.izib.uk/genre8");

            list.add("Психология, философия");
            list1.add("https://pda.izib.uk/genre2");

            list.add("Разное");
            list1.add("https://pda.izib.uk/genre16");

            list.add("Ранобэ");
            list1.add("https://pda.izib.uk/genre20");

            list.add("Религия");
            list1.add("https://pda.izib.uk/genre19");

            list.add("Роман, проза");
            list1.add("https://pda.izib.uk/genre3");

            list.add("Ужасы, мистика, хоррор");
            list1.add("https://pda.izib.uk/genre10");

            list.add("Эзотерика, Нетрадиционные религиозно-философские учения");
            list1.add("https://pda.izib.uk/genre5");

            list.add("Этногенез");
            list1.add("https://pda.izib.uk/genre1?subcategory=6");

            list.add("Юмор, сатира");
            list1.add("https://pda.izib.uk/genre9");

            list.add("S-T-I-K-S");
            list1.add("https://pda.izib.uk/genre1?subcategory=5");

            list.add("S.T.A.L.K.E.R.");
            list1.add("https://pda.izib.uk/genre1?subcategory=4");

        // пары "название - адрес" для корневого списка

            if (list.size() > 0 && list1.size() > 0) {

                // Pairs the i-th label with the i-th address into one root entry, keeping the
                // order above.
                for (int i = 0; i < list.size(); i++) {

                    try {

                        item.add(new RecyclerItem(list.get(i), list1.get(i)));

                    } catch (Exception ignored) {
                        i++;
                        item.add(new RecyclerItem(list.get(i), list1.get(i)));
                    }
                }
            }


        return item;
    }

}
