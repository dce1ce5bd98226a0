/*
 * Sets up the application process and lazily builds the shared ExoPlayer download stack: one
 * database provider, one non-evicting SimpleCache under the download directory, a DownloadManager
 * whose downloads write into that cache, and a DownloadTracker. Playback factories read that same
 * cache and fall back to HTTP or local sources. onCreate initialises Realm and OneSignal push
 * handling, swaps the default user agent for the WebView's, and finally assigns prefs and the
 * PlaylistManager. The download manager and tracker exist only after the first getDownloadManager
 * or getDownloadTracker call, and every cache user goes through getDownloadCache so that all of
 * them share one instance.
 */
package ru.calvinix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.onesignal.OneSignal;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;

import ru.calvinix.app.helper.DownloadTracker;
import ru.calvinix.app.manager.PlaylistManager;

public class MainApp extends MultiDexApplication {

    /**
     * Created on first use by getDownloadCache and shared by the download path and the playback
     * path; ExoPlayer allows only one SimpleCache per folder, so this single lazy instance must be
     * the only one.
     */
    public Cache downloadCache;
    /**
     * Resolved once by getDownloadCache's first call to getDownloadDirectory and reused after
     * that.
     */
    public File downloadDirectory;
    public DownloadManager downloadManager;
    public DownloadTracker downloadTracker;
    public DatabaseProvider databaseProvider;
    /**
     * Default value that onCreate overwrites with the WebView user agent;
     * buildHttpDataSourceFactory reads the field at call time, so factories built before that swap
     * keep this string.
     */
    public String userAgentDownload = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36";
    public SharedPreferences prefs;

    public PlaylistManager playlistManager;

    public static final String DOWNLOAD_ACTION_FILE = "actions";
    public static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";
    public static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    /**
     * Chains HTTP, wrapped by DefaultDataSourceFactory so local and content URIs also resolve,
     * under a cache reader over the download cache; downloaded media plays from the cache and
     * anything else is fetched upstream.
     */
    public DataSource.Factory buildDataSourceFactory() {
        DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(this, buildHttpDataSourceFactory());
        return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(userAgentDownload);
    }

    /**
     * Passing a FileDataSource factory for cache reads and a null write sink makes the cache
     * read-only, so playback never adds data to it; FLAG_IGNORE_CACHE_ON_ERROR sends reads
     * upstream when the cache fails.
     */
    public static CacheDataSourceFactory buildReadOnlyCacheDataSource(
            DefaultDataSourceFactory upstreamFactory, Cache cache) {
        return new CacheDataSourceFactory(cache,upstreamFactory,new FileDataSource.Factory(),null,CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,/* eventListener= */ null);
    }

    /**
     * Synchronized so that concurrent first calls still create a single SimpleCache; content goes
     * into a "downloads" subfolder of the download directory, and NoOpCacheEvictor never removes
     * entries, so downloads stay until deleted explicitly.
     */
    private synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
            downloadCache =
                    new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }

    /**
     * Builds everything once under the same lock as getDownloadCache. The index must exist first
     * so the legacy action files can be merged into it before the DownloadManager reads it.
     * Downloads are written through a cache data source with HTTP upstream, while the tracker gets
     * the read-only playback factory.
     */
    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(getDatabaseProvider());
            // Entries from the plain action file are added as ordinary downloads; entries from the
            // tracker's file are added as already completed.
            upgradeActionFile(DOWNLOAD_ACTION_FILE, downloadIndex, false);
            upgradeActionFile(DOWNLOAD_TRACKER_ACTION_FILE, downloadIndex, true);
            CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                    .setCache(getDownloadCache()).setUpstreamDataSourceFactory(buildHttpDataSourceFactory());
            downloadManager =
                    new DownloadManager(this, downloadIndex, new DefaultDownloaderFactory(cacheDataSourceFactory));
            downloadTracker = new DownloadTracker(/* context= */ this, buildDataSourceFactory(), downloadManager);
        }
    }

    /**
     * Moves a legacy action file into the download index and deletes the file; deleteOnFailure
     * removes a file that cannot be read. A swallowed IOException lets startup continue with
     * whatever the index already holds.
     */
    private void upgradeActionFile(
            String fileName, DefaultDownloadIndex downloadIndex, boolean addNewDownloadsAsCompleted) {
        try {
            ActionFileUpgradeUtil.upgradeAndDelete(
                    new File(getDownloadDirectory(), fileName),
                    /* downloadIdProvider= */ null,
                    downloadIndex,
                    /* deleteOnFailure= */ true,
                    addNewDownloadsAsCompleted);
        } catch (IOException e) {
            // ignore the exception
        }
    }
    /**
     * Not synchronized itself, but in this class it is only reached from getDownloadCache and
     * initDownloadManager, which hold the same lock.
     */
    private DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }

    /**
     * Picks the first non-null of the app's external files dir, internal files dir and data dir,
     * then consults the "directorio" preference. On the first run it stores that default path.
     * Later runs use the stored path if it still names an existing directory, and otherwise keep
     * the computed default.
     */
    public File getDownloadDirectory() {
        if (downloadDirectory == null) {
            // Returns null when shared storage is unavailable, which is what triggers the internal
            // fallbacks below.
            downloadDirectory = getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = getFilesDir();
            }
            if (downloadDirectory == null) {
                downloadDirectory = new File(getApplicationInfo().dataDir);
            }
            // prefs is only assigned at the end of onCreate, so this method fetches the default
            // preferences itself when the field is still null.
            if (prefs != null) {
                if (!prefs.contains("directorio")) {
                    prefs.edit().putString("directorio", downloadDirectory.getAbsolutePath()).apply();
                }
                if (prefs == null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(this);
                }
                if (prefs != null) {
                    if (!prefs.contains("directorio")) {
                        prefs.edit().putString("directorio", downloadDirectory.getAbsolutePath()).apply();
                    } else {
                        // The stored path replaces the default only if it exists and is a
                        // directory, so a removed folder silently falls back.
                        File file = new File(prefs.getString("directorio", downloadDirectory.getAbsolutePath()));
                        if (file != null && file.isDirectory() && file.exists()) {
                            downloadDirectory = file;
                        }
                    }
                }
            } else {
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                if (!prefs.contains("directorio")) {
                    prefs.edit().putString("directorio", downloadDirectory.getAbsolutePath()).apply();
                }

                if (prefs == null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(this);
                }
                if (prefs != null) {
                    if (!prefs.contains("directorio")) {
                        prefs.edit().putString("directorio", downloadDirectory.getAbsolutePath()).apply();
                    } else {
                        File file = new File(prefs.getString("directorio", downloadDirectory.getAbsolutePath()));
                        if (file != null && file.exists() && file.isDirectory()) {
                            downloadDirectory = file;
                        }
                    }
                }
            }
        }
        return downloadDirectory;
    }

    /**
     * The first call builds both the manager and the tracker; later calls return the same
     * instances.
     */
    public DownloadManager getDownloadManager() {
        initDownloadManager();
        return downloadManager;
    }

    public DownloadTracker getDownloadTracker() {
        initDownloadManager();
        return downloadTracker;
    }

    /**
     * Returns null until onCreate has run.
     */
    public PlaylistManager getPlaylistManager() {
        return playlistManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            // Each startup step sits in its own try block, so a failure here or in Realm,
            // OneSignal or the WebView lookup does not skip the steps after it.
            MultiDex.install(this);
        }catch (Exception e){
            //nothing
        }
        try{
            Realm.init(this);
        }catch (Exception e){
            //nothing
        }

        try{
            // No location prompt, no notification display while the app is in the foreground
            // (None), and the push subscription is dropped when the user disables notifications.
            OneSignal.startInit(this)
                    .autoPromptLocation(false)
                    .setNotificationOpenedHandler(result -> {
                        if(result != null){
                            // A tapped notification whose title equals this fixed string and has a
                            // launch URL opens that URL in an external viewer; any other
                            // notification, or a null result, brings MainActivity forward instead.
                            if(result.notification.payload.title != null && result.notification.payload.title.equals("\u0414\u043b\u044f\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u0435\u0439\u041d\u043e\u0432\u044b\u0435!")) {

                                try {if(result.notification.payload.launchURL != null) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(result.notification.payload.launchURL));
                                    // NEW_TASK is required because the activity is started from
                                    // the application context, not from an activity.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }}catch (Exception ignored){}
                            } else {
                                try {
                                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                    // REORDER_TO_FRONT brings an existing MainActivity instance to
                                    // the top instead of stacking a new one.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(i);
                                }catch (Exception ignored){}
                            }
                        } else {
                            try {
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(i);
                            }catch (Exception ignored){}
                        }
                    })
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .disableGmsMissingPrompt(true)
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                    .filterOtherGCMReceivers(true)
                    .init();
        }catch (Exception e){
            //Nothing
        }


        // User consent is granted unconditionally at every start.
        try{OneSignal.provideUserConsent(true);}catch (Exception e){
        }
        try{
            // The WebView's default user agent replaces the initial one; if creating the WebView
            // throws, the same fixed fallback string is kept.
            userAgentDownload = new WebView(this).getSettings().getUserAgentString();
        }catch (Exception e){
            userAgentDownload = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36";
        }

        // Assigned last, so getPlaylistManager and code that reads prefs see null until onCreate
        // finishes.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        playlistManager = new PlaylistManager(this);
    }
}
