/*
 * Drives playback of the playlist manager's current item and serves as its own audio focus, media
 * controls and notification provider. startItemPlayback picks the first player whose handlesItem
 * accepts the item, registers itself as that player's status listener and asks it to play. Calls
 * made before onPrepared are stored in prepared, startPaused and seekOnPrepare and applied there.
 * Every state change goes through setState, which refreshes progress, the session and the
 * notification, restarts the one-second tick on a main-looper handler while playing, and reports
 * to the manager.
 */
package ru.calvinix.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import ru.calvinix.app.R;
import ru.calvinix.app.manager.PlaylistManager;
import ru.calvinix.app.playlistcore.api.MediaPlayerApi;
import ru.calvinix.app.playlistcore.api.PlaylistItem;
import ru.calvinix.app.playlistcore.components.audiofocus.AudioFocusProvider;
import ru.calvinix.app.playlistcore.components.image.ImageProvider;
import ru.calvinix.app.playlistcore.components.mediacontrols.MediaControlsProvider;
import ru.calvinix.app.playlistcore.components.notification.PlaylistNotificationProvider;
import ru.calvinix.app.playlistcore.components.playlisthandler.PlaylistHandler;
import ru.calvinix.app.playlistcore.data.MediaInfo;
import ru.calvinix.app.playlistcore.data.MediaProgress;
import ru.calvinix.app.playlistcore.data.PlaybackState;
import ru.calvinix.app.playlistcore.data.PlaylistItemChange;
import ru.calvinix.app.playlistcore.listener.MediaStatusListener;
import ru.calvinix.app.playlistcore.listener.ServiceCallbacks;
import ru.calvinix.app.playlistcore.service.BasePlaylistService;

/**
 * Plays the playlist manager's current item on the first player that takes it, holds the audio
 * focus while playing, reports state, progress and the sleep timer through the manager, and
 * keeps the media session and the MediaStyle notification up to date.
 */
public class NewPlaylistHandler extends PlaylistHandler implements MediaStatusListener, AudioFocusProvider,
        MediaControlsProvider, PlaylistNotificationProvider, AudioManager.OnAudioFocusChangeListener {

    public static final int NOTIFICATION_ID = 1564;
    public static final String CHANNEL_ID = "player";

    private final Context context;
    private final Class<? extends Service> serviceClass;
    private final PlaylistManager playlistManager;
    private final ImageProvider imageProvider;
    /**
     * A snapshot of the current item, tags, position, duration, neighbours and state, from which
     * the session and the notification are built.
     */
    private final MediaInfo mediaInfo = new MediaInfo();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the pending tick.
     */
    private final Runnable progressTick = this::tick;
    private ServiceCallbacks serviceCallbacks;
    private MediaSessionCompat mediaSession;
    private MediaPlayerApi currentMediaPlayer;
    /**
     * The handler that focus changes play or pause; the constructor sets it to this instance.
     */
    private PlaylistHandler focusHandler;
    private AudioManager audioManager;
    private AudioFocusRequestCompat focusRequest;
    /**
     * prepared means the player has reported onPrepared for the current item, and startPaused and
     * seekOnPrepare hold what to do once it does. pausedForFocus marks a pause caused by a
     * transient focus loss. foreground records that runAsForeground last succeeded.
     */
    private boolean prepared, startPaused, pausedForFocus, foreground;
    /**
     * sleepRemaining and sleepDuration are in milliseconds and are 0 when no timer runs. lastTick
     * is the elapsedRealtime of the last tick or of entering PLAYING.
     */
    private long seekOnPrepare, sleepRemaining, sleepDuration, lastTick;

    NewPlaylistHandler(Builder builder) {
        context = builder.context;
        serviceClass = builder.serviceClass;
        playlistManager = builder.playlistManager;
        imageProvider = builder.imageProvider;
        // Sets up audio focus against this instance, so focus changes come back to its own play
        // and pause.
        setPlaylistHandler(this, context);
    }

    public static class Builder {
        final Context context;
        final Class<? extends Service> serviceClass;
        final PlaylistManager playlistManager;
        final ImageProvider imageProvider;

        public Builder(Context context, Class<? extends Service> serviceClass, PlaylistManager playlistManager, ImageProvider imageProvider) {
            this.context = context;
            this.serviceClass = serviceClass;
            this.playlistManager = playlistManager;
            this.imageProvider = imageProvider;
        }

        public NewPlaylistHandler build() {
            return new NewPlaylistHandler(this);
        }
    }

    @Override
    public void setup(ServiceCallbacks serviceCallbacks) {
        this.serviceCallbacks = serviceCallbacks;
    }

    @Override
    public void tearDown() {
        // Drops the pending tick, then focus, the notification and the session; the session is
        // released only if get ever created it.
        handler.removeCallbacksAndMessages(null);
        abandonFocus();
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
        if (mediaSession != null) mediaSession.release();
    }

    @Override
    public void startItemPlayback(long positionMs, boolean startPaused) {
        PlaylistItem item = playlistManager.getCurrentItem();
        // With no current item nothing changes, including the current player.
        if (item == null) return;
        // The previous player is paused before a new one is picked; the first player in
        // getMediaPlayers order whose handlesItem is true wins.
        if (currentMediaPlayer != null) currentMediaPlayer.pause();
        currentMediaPlayer = null;
        for (MediaPlayerApi player : playlistManager.getMediaPlayers()) {
            if (player.handlesItem(item)) {
                currentMediaPlayer = player;
                break;
            }
        }
        // The per-item state is reset before the new player can report anything: position and
        // duration read 0, and chapter and tag artwork stay cleared until onMetaChanged supplies
        // new ones.
        prepared = false;
        seekOnPrepare = positionMs;
        this.startPaused = startPaused;
        mediaInfo.playlistItem = item;
        mediaInfo.chapter = null;
        mediaInfo.artwork = null;
        mediaInfo.position = 0;
        mediaInfo.duration = 0;
        mediaInfo.hasNext = playlistManager.isNextAvailable();
        mediaInfo.hasPrevious = playlistManager.isPreviousAvailable();
        // The cover load starts here; its result arrives later through the provider's own
        // callback.
        imageProvider.updateImages(item);
        playlistManager.onPlaylistItemChanged(new PlaylistItemChange(item, mediaInfo.hasNext, mediaInfo.hasPrevious));
        // When no player takes the item, the state becomes ERROR with no message and nothing is
        // played.
        if (currentMediaPlayer == null) {
            setState(PlaybackState.ERROR, null);
            return;
        }
        setState(PlaybackState.PREPARING, null);
        // The listener is set before playItem, so every report that playItem triggers reaches this
        // handler.
        currentMediaPlayer.setMediaStatusListener(this);
        currentMediaPlayer.playItem(item);
    }

    @Override
    public void play() {
        // After FINISH, or when no player was ever picked for an existing item, play restarts the
        // item from 0. While the item is preparing, play only clears startPaused so that
        // onPrepared starts playback. Otherwise it takes focus, resumes the player and reports
        // PLAYING.
        if (mediaInfo.state == PlaybackState.FINISH || (currentMediaPlayer == null && playlistManager.getCurrentItem() != null)) {
            startItemPlayback(0, false);
        } else if (currentMediaPlayer != null && !prepared) {
            startPaused = false;
        } else if (currentMediaPlayer != null) {
            requestFocus();
            currentMediaPlayer.play();
            setState(PlaybackState.PLAYING, null);
        }
    }

    @Override
    public void pause(boolean transientPause) {
        if (currentMediaPlayer == null) return;
        if (!prepared) {
            // Before onPrepared the pause is only remembered; onPrepared then reports PAUSED
            // instead of playing.
            startPaused = true;
            return;
        }
        currentMediaPlayer.pause();
        // A transient pause keeps the focus request, so a later focus gain can still arrive and
        // resume playback.
        if (!transientPause) abandonFocus();
        setState(PlaybackState.PAUSED, null);
    }

    @Override
    public void togglePlayPause() {
        // The decision rests on the player's own isPlaying, so a player that is still preparing is
        // sent to play, which only clears startPaused.
        if (currentMediaPlayer != null && currentMediaPlayer.isPlaying()) pause(false);
        else play();
    }

    @Override
    public void next() {
        if (playlistManager.isNextAvailable()) {
            // The manager's position moves first because startItemPlayback reads the current item
            // from it; at the end of the list nothing happens.
            playlistManager.setCurrentPosition(playlistManager.getCurrentPosition() + 1);
            startItemPlayback(0, false);
        }
    }

    @Override
    public void previous() {
        if (playlistManager.isPreviousAvailable()) {
            playlistManager.setCurrentPosition(playlistManager.getCurrentPosition() - 1);
            startItemPlayback(0, false);
        }
    }

    @Override
    public void seek(long positionMs) {
        // With no player, or before onPrepared, the seek is stored for onPrepared and replaces any
        // earlier stored seek.
        if (currentMediaPlayer == null || !prepared) {
            seekOnPrepare = positionMs;
            return;
        }
        currentMediaPlayer.seekTo(positionMs);
        // SEEKING lasts until onSeekComplete turns it into PLAYING or PAUSED, based on the
        // player's isPlaying.
        setState(PlaybackState.SEEKING, null);
    }

    @Override
    public void stop() {
        if (currentMediaPlayer != null) currentMediaPlayer.stop();
        // Clearing prepared means later pause and seek calls are stored rather than sent to the
        // stopped player.
        prepared = false;
        abandonFocus();
        setState(PlaybackState.STOPPED, null);
        handler.removeCallbacks(progressTick);
    }

    @Override
    public void setSleepTimer(long durationMs) {
        // The countdown and its full length both start at durationMs, so the manager hears
        // (1800000, 1800000) for 30 minutes; a value of 0 turns the countdown off in tick.
        sleepRemaining = durationMs;
        sleepDuration = durationMs;
        playlistManager.onResetSleepTimer(durationMs, durationMs);
    }

    // Player reports

    @Override
    public void onPrepared(MediaPlayerApi mediaPlayer) {
        prepared = true;
        // A stored position of 0 or less is skipped. The store is then cleared so that a later
        // prepare does not seek again.
        if (seekOnPrepare > 0) mediaPlayer.seekTo(seekOnPrepare);
        seekOnPrepare = 0;
        // With startPaused the item sits prepared at PAUSED without taking focus; otherwise play
        // takes focus and reports PLAYING.
        if (startPaused) setState(PlaybackState.PAUSED, null);
        else play();
    }

    @Override
    public void onSeekComplete(MediaPlayerApi mediaPlayer) {
        // Only a seek this handler started changes the state; a seek report in any other state is
        // ignored.
        if (mediaInfo.state == PlaybackState.SEEKING) {
            setState(mediaPlayer.isPlaying() ? PlaybackState.PLAYING : PlaybackState.PAUSED, null);
        }
    }

    @Override
    public void onCompletion(MediaPlayerApi mediaPlayer) {
        // At the end of an item, playback moves on by itself. After the last item, focus is
        // released and FINISH lets play restart the item from 0.
        if (playlistManager.isNextAvailable()) {
            next();
        } else {
            abandonFocus();
            setState(PlaybackState.FINISH, null);
        }
    }

    @Override
    public void onError(MediaPlayerApi mediaPlayer, String message) {
        // prepared is cleared, so later pause and seek calls are only stored.
        prepared = false;
        abandonFocus();
        setState(PlaybackState.ERROR, message);
    }

    @Override
    public void onMetaChanged(MediaPlayerApi mediaPlayer, String title, String artist, android.graphics.Bitmap art) {
        mediaInfo.chapter = title;
        // A null tag image keeps the artwork already shown. The title replaces the chapter even
        // when it is null, and a null chapter falls back to the album.
        if (art != null) mediaInfo.artwork = art;
        updateMediaControls();
        playlistManager.onMetaChanged(title, artist, art);
    }

    private void setState(PlaybackState state, String status) {
        // The state is stored first because progress and the controls both read mediaInfo.state;
        // the manager hears last.
        mediaInfo.state = state;
        updateProgress();
        updateMediaControls();
        handler.removeCallbacks(progressTick);
        // Only PLAYING schedules the tick. lastTick restarts here so that time spent paused is not
        // charged to the sleep timer.
        if (state == PlaybackState.PLAYING) {
            lastTick = SystemClock.elapsedRealtime();
            handler.postDelayed(progressTick, 1000);
        }
        playlistManager.onPlaybackStateChanged(status, state);
    }

    private void updateProgress() {
        // Before onPrepared the player's position and duration are not read, and listeners get no
        // progress.
        if (currentMediaPlayer != null && prepared) {
            mediaInfo.position = currentMediaPlayer.getCurrentPosition();
            mediaInfo.duration = currentMediaPlayer.getDuration();
            playlistManager.onProgressUpdated(new MediaProgress(mediaInfo.position, mediaInfo.duration));
        }
    }

    /**
     * Runs once a second while playing: progress to the listeners, and the sleep timer, which
     * counts playing time only.
     */
    private void tick() {
        updateProgress();
        long now = SystemClock.elapsedRealtime();
        if (sleepRemaining > 0) {
            // The real time elapsed since the last tick is subtracted and clamped at 0: 5000 ms
            // left and a tick 1002 ms later leaves 3998.
            sleepRemaining = Math.max(0, sleepRemaining - (now - lastTick));
            playlistManager.onResetSleepTimer(sleepRemaining, sleepDuration);
            // At 0, playback pauses with focus released, and FINISHSLEEPTIME is reported after the
            // PAUSED report. No new tick is posted, and the timer stays at 0 until it is set
            // again.
            if (sleepRemaining == 0) {
                pause(false);
                playlistManager.onPlaybackStateChanged(null, PlaybackState.FINISHSLEEPTIME);
                return;
            }
        }
        // lastTick moves only when the tick reschedules, so each tick measures from the one before
        // it.
        lastTick = now;
        handler.postDelayed(progressTick, 1000);
    }

    // Audio focus

    @Override
    public void setPlaylistHandler(PlaylistHandler playlistHandler, Context context) {
        focusHandler = playlistHandler;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A gain request for media speech playback, with changes reported to onAudioFocusChange.
        focusRequest = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributesCompat.Builder()
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH).build())
                .setOnAudioFocusChangeListener(this).build();
    }

    @Override
    public boolean requestFocus() {
        // Returns false when setPlaylistHandler has not run or the system denies the request.
        return audioManager != null && AudioManagerCompat.requestAudioFocus(audioManager, focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public boolean abandonFocus() {
        return audioManager != null && AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void refreshFocus() {
        if (currentMediaPlayer != null && currentMediaPlayer.isPlaying()) requestFocus();
        else abandonFocus();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A gain resumes only a pause caused by a transient loss. AUDIOFOCUS_LOSS pauses with
        // pause(false), which abandons focus, so no gain follows it. Every other loss kind, while
        // playing, is treated as transient.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (pausedForFocus) focusHandler.play();
            pausedForFocus = false;
        } else if (currentMediaPlayer != null && currentMediaPlayer.isPlaying()) {
            boolean transientLoss = focusChange != AudioManager.AUDIOFOCUS_LOSS;
            pausedForFocus = transientLoss;
            focusHandler.pause(transientLoss);
        }
    }

    // Session, controls and notification

    @Override
    public MediaSessionCompat get() {
        // Created on first use and kept until tearDown releases it.
        if (mediaSession == null) mediaSession = new MediaSessionCompat(context, "MediaService");
        return mediaSession;
    }

    @Override
    public void updateMediaControls() {
        // Skip actions are offered only when a neighbour existed at the last startItemPlayback.
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | (mediaInfo.hasNext ? PlaybackStateCompat.ACTION_SKIP_TO_NEXT : 0)
                | (mediaInfo.hasPrevious ? PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS : 0);
        // Metadata is set first, then the session's playback state at speed 1.
        update(actions, mediaInfo);
        update(actions, mediaInfo, 1f, get());
        // Before setup there are no service callbacks, so the notification is left untouched.
        if (serviceCallbacks == null) return;
        // With no item, or in STOPPED, the service leaves the foreground with its notification
        // removed, and the notification is cancelled.
        if (mediaInfo.playlistItem == null || mediaInfo.state == PlaybackState.STOPPED) {
            if (foreground) serviceCallbacks.endForeground(true);
            foreground = false;
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
            return;
        }
        Notification notification = buildNotification(mediaInfo, get(), serviceClass);
        // Active states keep the service in the foreground. Paused, error and finished states post
        // the same notification as an ordinary one, and dismissing it sends ACTION_STOP.
        if (isActive(mediaInfo.state)) {
            try {
                // If this throws, foreground keeps its previous value and no notification is
                // posted on this call.
                serviceCallbacks.runAsForeground(NOTIFICATION_ID, notification);
                foreground = true;
            } catch (Exception ignored) {
                // starting the foreground from the background is refused on newer systems
            }
        } else {
            if (foreground) serviceCallbacks.endForeground(false);
            foreground = false;
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
        }
    }

    private static boolean isActive(PlaybackState state) {
        return state == PlaybackState.PLAYING || state == PlaybackState.PREPARING || state == PlaybackState.SEEKING
                || state == PlaybackState.RETRIEVING;
    }

    @Override
    public void update(long actions, MediaInfo mediaInfo) {
        PlaylistItem item = mediaInfo.playlistItem;
        // Without an item no metadata is set. The chapter tag is the title, with the album as
        // fallback; the book title goes in the album field; tag artwork wins over the provider's
        // cover.
        if (item == null) return;
        get().setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaInfo.chapter != null ? mediaInfo.chapter : item.getAlbum())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getArtist())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaInfo.duration)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, mediaInfo.artwork != null ? mediaInfo.artwork : imageProvider.getRemoteViewArtwork())
                .build());
    }

    @Override
    public void update(long actions, MediaInfo mediaInfo, float speed, MediaSessionCompat mSessionCompat) {
        int state;
        // PREPARING, RETRIEVING and SEEKING all show as buffering; PAUSED, FINISH and any other
        // state show as paused.
        switch (mediaInfo.state) {
            case PLAYING:
                state = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PREPARING:
            case RETRIEVING:
            case SEEKING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case ERROR:
                state = PlaybackStateCompat.STATE_ERROR;
                break;
            case STOPPED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            default:
                state = PlaybackStateCompat.STATE_PAUSED;
        }
        mSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions)
                .setState(state, mediaInfo.position, speed).build());
        // The session stays active in every state except STOPPED.
        mSessionCompat.setActive(mediaInfo.state != PlaybackState.STOPPED);
    }

    @Override
    public Notification buildNotification(MediaInfo mediaInfo, MediaSessionCompat mediaSession, Class cls) {
        // The channel is created on every build; on Android O and later, creating an existing
        // channel again does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        PlaylistItem item = mediaInfo.playlistItem;
        // The middle button shows pause in any active state, preparing included, and play
        // otherwise.
        boolean playing = isActive(mediaInfo.state);
        // The package's launch intent opens the app from the notification; without one, tapping
        // does nothing.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Each button sends its ACTION_ to the service class, and the compact view shows all
        // three: previous, play/pause and next.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(imageProvider.getNotificationIconRes())
                .setLargeIcon(mediaInfo.artwork != null ? mediaInfo.artwork : imageProvider.getLargeNotificationImage())
                .setContentTitle(item.getTitle())
                .setContentText(mediaInfo.chapter != null ? mediaInfo.chapter : item.getAlbum())
                .setContentIntent(launch == null ? null : PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(action(cls, BasePlaylistService.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .addAction(R.drawable.ic_action_prev, "Предыдущая", action(cls, BasePlaylistService.ACTION_PREVIOUS))
                .addAction(playing ? R.drawable.ic_pause_circle_filled_white_48dp : R.drawable.ic_play_circle_filled_white_48dp,
                        playing ? "Пауза" : "Плей", action(cls, BasePlaylistService.ACTION_PLAY_PAUSE))
                .addAction(R.drawable.ic_action_next, "Следующая", action(cls, BasePlaylistService.ACTION_NEXT))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken()).setShowActionsInCompactView(0, 1, 2))
                .build();
    }

    private PendingIntent action(Class cls, String action) {
        // The action's hashCode serves as the request code, giving each action its own immutable
        // PendingIntent.
        return PendingIntent.getService(context, action.hashCode(), new Intent(context, cls).setAction(action), PendingIntent.FLAG_IMMUTABLE);
    }
}
