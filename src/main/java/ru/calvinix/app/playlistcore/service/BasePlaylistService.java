/*
 * Connects the Android media framework to a playlist handler. onCreate makes the handler, sets it
 * up with this service as its callbacks, wires its media session and publishes the session token
 * for browsers, then hands the handler to the playlist manager; onDestroy undoes this in reverse
 * order. Remote commands arrive two ways, as session callbacks and as start intents carrying the
 * ACTION_ constants, and both end in the same handler calls. Subclasses supply the handler, the
 * manager and search.
 */
package ru.calvinix.app.playlistcore.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import ru.calvinix.app.manager.PlaylistManager;
import ru.calvinix.app.playlistcore.components.playlisthandler.PlaylistHandler;
import ru.calvinix.app.playlistcore.listener.ServiceCallbacks;

/**
 * A media browser service that plays the playlist manager's items through its playlist handler.
 * The handler's media session takes the remote controls; the notification's buttons come back as
 * start commands.
 */
public abstract class BasePlaylistService extends MediaBrowserServiceCompat implements ServiceCallbacks {

    /**
     * Intent actions that the notification's buttons send back to onStartCommand; ACTION_START may
     * carry EXTRA_SEEK in milliseconds (default 0) and EXTRA_PAUSED (default false).
     */
    public static final String ACTION_START = "ru.calvinix.app.playlist.START";
    public static final String ACTION_PLAY_PAUSE = "ru.calvinix.app.playlist.PLAY_PAUSE";
    public static final String ACTION_NEXT = "ru.calvinix.app.playlist.NEXT";
    public static final String ACTION_PREVIOUS = "ru.calvinix.app.playlist.PREVIOUS";
    public static final String ACTION_STOP = "ru.calvinix.app.playlist.STOP";
    public static final String EXTRA_SEEK = "seek";
    public static final String EXTRA_PAUSED = "paused";

    /**
     * Made lazily by getPlaylistHandler, so every caller shares one instance for the service's
     * life.
     */
    private PlaylistHandler playlistHandler;

    public abstract PlaylistHandler newPlaylistHandler();

    public abstract PlaylistManager getPlaylistManager();

    /**
     * Plays what a voice or text search asks for.
     */
    public abstract void search(String query);

    public PlaylistHandler getPlaylistHandler() {
        if (playlistHandler == null) playlistHandler = newPlaylistHandler();
        return playlistHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // setup must come first because the handler keeps these callbacks to go foreground; the
        // session is then fetched and wired to SessionCallback before its token is published.
        getPlaylistHandler().setup(this);
        MediaSessionCompat session = getPlaylistHandler().get();
        session.setCallback(new SessionCallback());
        setSessionToken(session.getSessionToken());
        getPlaylistManager().setPlaylistHandler(getPlaylistHandler());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent, or an intent without an action, maps to the empty string,
        // which matches no case, so nothing happens.
        String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
        switch (action) {
            case ACTION_START:
                getPlaylistHandler().startItemPlayback(intent.getLongExtra(EXTRA_SEEK, 0), intent.getBooleanExtra(EXTRA_PAUSED, false));
                break;
            case ACTION_PLAY_PAUSE:
                getPlaylistHandler().togglePlayPause();
                break;
            case ACTION_NEXT:
                getPlaylistHandler().next();
                break;
            case ACTION_PREVIOUS:
                getPlaylistHandler().previous();
                break;
            case ACTION_STOP:
                stop();
                break;
        }
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The manager is detached before the handler is torn down, the reverse of the order in
        // onCreate.
        getPlaylistManager().setPlaylistHandler(null);
        getPlaylistHandler().tearDown();
        super.onDestroy();
    }

    /**
     * The service is also started, so that it keeps playing once the screens unbind.
     */
    @Override
    public void runAsForeground(int notificationId, Notification notification) {
        // startForegroundService requires startForeground to follow promptly, which the next line
        // does.
        ContextCompat.startForegroundService(this, new Intent(this, getClass()));
        startForeground(notificationId, notification);
    }

    @Override
    public void endForeground(boolean removeNotification) {
        stopForeground(removeNotification);
    }

    @Override
    public void stop() {
        getPlaylistHandler().stop();
        // The handler's player is stopped before the service stops itself, so playback does not
        // outlive the service.
        stopSelf();
    }

    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            getPlaylistHandler().play();
        }

        @Override
        public void onPause() {
            getPlaylistHandler().pause(false);
        }

        @Override
        public void onSkipToNext() {
            getPlaylistHandler().next();
        }

        @Override
        public void onSkipToPrevious() {
            getPlaylistHandler().previous();
        }

        @Override
        public void onSeekTo(long pos) {
            getPlaylistHandler().seek(pos);
        }

        @Override
        public void onStop() {
            stop();
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            search(query);
        }

        /**
         * A track of the browsed book; its media id is the track's 1-based number.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            try {
                // Media id "3" selects position 2. A non-numeric id throws, and the exception is
                // ignored, which leaves the playlist as it was.
                getPlaylistManager().setCurrentPosition(Integer.parseInt(mediaId) - 1);
                getPlaylistManager().play(0, false);
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
