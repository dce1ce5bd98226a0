/*
 * Holds the item list, the position, the players, and the last progress and item change. Commands
 * go to a PlaylistHandler once the service has set one; without one, play starts MediaService with
 * an ACTION_START intent. The handler's reports come back through the on methods, which cache the
 * latest change and progress and pass them to the listener lists. Rotation sensing toggles
 * playback through the same invokePausePlay path.
 */
package ru.calvinix.app.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.calvinix.app.data.MediaItem;
import ru.calvinix.app.helper.AudioApi;
import ru.calvinix.app.playlistcore.api.MediaPlayerApi;
import ru.calvinix.app.playlistcore.components.playlisthandler.PlaylistHandler;
import ru.calvinix.app.playlistcore.data.MediaProgress;
import ru.calvinix.app.playlistcore.data.PlaybackState;
import ru.calvinix.app.playlistcore.data.PlaylistItemChange;
import ru.calvinix.app.playlistcore.listener.PlaylistListener;
import ru.calvinix.app.playlistcore.listener.ProgressListener;
import ru.calvinix.app.playlistcore.service.BasePlaylistService;
import ru.calvinix.app.service.MediaService;

/**
 * The one playlist of the process: the items, the current position and the players. It starts
 * MediaService and drives it through the service's playlist handler, and relays what the handler
 * reports to the registered listeners.
 */
public class PlaylistManager {

    public final Application application;
    /**
     * One list instance, refilled in place, so a reference from getMediaItems sees later changes.
     */
    private final List<MediaItem> mediaItems = new ArrayList<>();
    private final List<MediaPlayerApi> mediaPlayers = new ArrayList<>();
    /**
     * Copy-on-write lets a listener unregister itself while being notified.
     */
    private final List<PlaylistListener> playlistListeners = new CopyOnWriteArrayList<>();
    private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private int currentPosition = 0;
    private long id = 0;
    /**
     * Cleared to null on each item change, so it never shows the previous item's position.
     */
    private MediaProgress currentProgress;
    private PlaylistItemChange currentItemChange;
    private PlaylistHandler playlistHandler;
    private SensorEventListener rotationListener;

    public PlaylistManager(Application application) {
        this.application = application;
    }

    public MediaItem getCurrentItem() {
        // Returns null instead of throwing on an empty list or an out-of-range position; play and
        // the rotation listener test for this.
        return currentPosition >= 0 && currentPosition < mediaItems.size() ? mediaItems.get(currentPosition) : null;
    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public void setMediaItems(List<MediaItem> items) {
        // Passing the manager's own list back does nothing; otherwise clear would empty the source
        // before addAll copied it.
        if (items != mediaItems) {
            mediaItems.clear();
            mediaItems.addAll(items);
        }
    }

    public void setParameters(List<MediaItem> items, int position) {
        setMediaItems(items);
        // Items come first, because the position is clamped against the new list size.
        setCurrentPosition(position);
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        // With 5 items, 7 becomes 4 and -2 becomes 0; with no items, min gives -1 and max raises
        // it to 0.
        currentPosition = Math.max(0, Math.min(position, mediaItems.size() - 1));
    }

    public boolean isNextAvailable() {
        return currentPosition + 1 < mediaItems.size();
    }

    public boolean isPreviousAvailable() {
        return currentPosition > 0;
    }

    public MediaProgress getCurrentProgress() {
        return currentProgress;
    }

    public PlaylistItemChange getCurrentItemChange() {
        return currentItemChange;
    }

    public List<MediaPlayerApi> getMediaPlayers() {
        return mediaPlayers;
    }

    public void addAudioApi(AudioApi audioApi) {
        mediaPlayers.add(audioApi);
    }

    public AudioApi getAudioApi() {
        return mediaPlayers.isEmpty() ? null : (AudioApi) mediaPlayers.get(0);
    }

    /**
     * Plays the current item from seekMs. Without a running service the service is started with
     * the request.
     */
    public void play(long seekMs, boolean startPaused) {
        // Does nothing without a current item, so an empty playlist never starts the service.
        if (getCurrentItem() == null) return;
        if (playlistHandler != null) {
            playlistHandler.startItemPlayback(seekMs, startPaused);
        } else {
            // The seek position and the pause flag travel in the start intent.
            application.startService(new Intent(application, MediaService.class).setAction(BasePlaylistService.ACTION_START)
                    .putExtra(BasePlaylistService.EXTRA_SEEK, seekMs).putExtra(BasePlaylistService.EXTRA_PAUSED, startPaused));
        }
    }

    public void invokePausePlay() {
        // Before the service exists, a toggle starts playback from the beginning.
        if (playlistHandler != null) playlistHandler.togglePlayPause();
        else play(0, false);
    }

    public void invokeSeekEnded(long seekMs) {
        if (playlistHandler != null) playlistHandler.seek(seekMs);
    }

    /**
     * The player screen's sleep timer: playback pauses after durationMs, 0 cancels it.
     */
    public void setSleepTimer(long durationMs) {
        if (playlistHandler != null) playlistHandler.setSleepTimer(durationMs);
    }

    /**
     * Set by the playlist service while it runs.
     */
    public void setPlaylistHandler(PlaylistHandler handler) {
        // This value decides the path of every command: when it is null, play starts the service
        // and the other commands are dropped.
        playlistHandler = handler;
    }

    public void registerPlaylistListener(PlaylistListener listener) {
        playlistListeners.add(listener);
    }

    public void unRegisterPlaylistListener(PlaylistListener listener) {
        playlistListeners.remove(listener);
    }

    public void registerProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void unRegisterProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void onPlaylistItemChanged(PlaylistItemChange change) {
        // The change is cached and the old progress dropped before listeners run, so
        // getCurrentProgress returns null to them.
        currentItemChange = change;
        currentProgress = null;
        for (PlaylistListener l : playlistListeners) l.onPlaylistItemChanged(change.getCurrentItem(), change.getHasNext(), change.getHasPrevious());
    }

    public void onPlaybackStateChanged(String status, PlaybackState state) {
        for (PlaylistListener l : playlistListeners) l.onPlaybackStateChanged(status, state);
    }

    public void onMetaChanged(String title, String artist, Bitmap art) {
        for (PlaylistListener l : playlistListeners) l.onMetaChanged(title, artist, art);
    }

    public void onProgressUpdated(MediaProgress progress) {
        currentProgress = progress;
        for (ProgressListener l : progressListeners) l.onProgressUpdated(progress);
    }

    public void onResetSleepTimer(long remainingMs, long durationMs) {
        for (ProgressListener l : progressListeners) l.onResetSleepTimer(remainingMs, durationMs);
    }

    /**
     * Turning the phone face down pauses the book; turning it back resumes what was paused so.
     */
    public void enableRotation() {
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        // Also returns when a listener is already registered, so repeated calls register only
        // once.
        if (sensorManager == null || rotationListener != null) return;
        rotationListener = new SensorEventListener() {
            // Remembers that this listener caused the pause, so turning back resumes only a pause
            // it made, not one the user made.
            boolean pausedFaceDown = false;

            @Override
            public void onSensorChanged(SensorEvent event) {
                AudioApi api = getAudioApi();
                if (api == null || getCurrentItem() == null) return;
                // values[2] is the z-axis acceleration, about -9.8 face down and +9.8 face up; the
                // gap between -7 and 7 stops small tilts from toggling.
                if (event.values[2] < -7f && api.isPlaying()) {
                    pausedFaceDown = true;
                    invokePausePlay();
                } else if (event.values[2] > 7f && pausedFaceDown) {
                    pausedFaceDown = false;
                    // The isPlaying check keeps it from pausing again if playback already resumed
                    // another way.
                    if (!api.isPlaying()) invokePausePlay();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(rotationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void disableRotation() {
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && rotationListener != null) sensorManager.unregisterListener(rotationListener);
        // Cleared even without a sensor service, so enableRotation can register again later.
        rotationListener = null;
    }
}
