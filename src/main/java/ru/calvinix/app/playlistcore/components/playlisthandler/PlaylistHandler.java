/*
 * The abstract contract a playlist service drives. setup, when the service is created, and
 * tearDown, when it is destroyed, bracket all the commands, which act on the manager's current
 * item and players.
 */
package ru.calvinix.app.playlistcore.components.playlisthandler;

import ru.calvinix.app.playlistcore.components.mediasession.MediaSessionProvider;
import ru.calvinix.app.playlistcore.listener.ServiceCallbacks;

/**
 * Plays the playlist manager's items through its players for a playlist service, and keeps the
 * media session and the notification up to date.
 */
public abstract class PlaylistHandler implements MediaSessionProvider {

    /**
     * Called by the service once it is created; the callbacks put it in and out of the foreground.
     */
    public abstract void setup(ServiceCallbacks serviceCallbacks);

    /**
     * Called by the service when it is destroyed.
     */
    public abstract void tearDown();

    /**
     * Starts the manager's current item at the given position, paused or playing.
     */
    public abstract void startItemPlayback(long positionMs, boolean startPaused);

    public abstract void play();

    /**
     * A transient pause (another item about to start, a short loss of audio focus) keeps the audio
     * focus.
     */
    public abstract void pause(boolean transientPause);

    public abstract void togglePlayPause();

    public abstract void next();

    public abstract void previous();

    /**
     * Milliseconds, as in startItemPlayback and MediaProgress.
     */
    public abstract void seek(long positionMs);

    public abstract void stop();

    public abstract void updateMediaControls();

    /**
     * Pauses playback once the given time has run out; 0 cancels.
     */
    public abstract void setSleepTimer(long durationMs);
}
