/*
 * Wraps one ExoPlayer behind the playlist library's MediaPlayerApi and turns the player's
 * callbacks into MediaStatusListener calls. playItem loads a track without starting it. The first
 * READY state then reports onPrepared, a READY after seekTo reports onSeekComplete, and ENDED
 * reports onCompletion once. The prepared and seeking flags carry that state between callbacks.
 * Stream tags update tit and bit and are forwarded as metadata changes.
 */
package ru.calvinix.app.helper;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import ru.calvinix.app.MainApp;
import ru.calvinix.app.data.MediaItem;
import ru.calvinix.app.manager.PlaylistManager;
import ru.calvinix.app.playlistcore.api.MediaPlayerApi;
import ru.calvinix.app.playlistcore.api.PlaylistItem;
import ru.calvinix.app.playlistcore.listener.MediaStatusListener;

/**
 * The app's player: an ExoPlayer that reads tracks through the app's data source, so a
 * downloaded track plays from the download cache. The chapter title and cover come from the
 * stream's tags.
 */
public class AudioApi implements MediaPlayerApi, Player.Listener {

    private final SimpleExoPlayer player;
    private final DataSource.Factory dataSourceFactory;
    private MediaStatusListener statusListener;
    /**
     * prepared is set by the first READY after a load and cleared by reset, stop, an error or
     * completion. seeking is set by seekTo and cleared by the next READY.
     */
    private boolean prepared, seeking;
    private String tit = "";
    private Bitmap bit;
    /**
     * Book folder the current speed applies to; null once a track from another book has reset the
     * speed to 1.
     */
    private String speedFolder;

    public AudioApi(Context context, Application application, PlaylistManager playlistManager) {
        player = new SimpleExoPlayer.Builder(context).build();
        // Keeps the CPU and Wi-Fi awake during playback, so streaming continues with the screen
        // off.
        player.setWakeMode(C.WAKE_MODE_NETWORK);
        player.addListener(this);
        // The cast requires the Application passed in to be MainApp; any other class throws here.
        dataSourceFactory = ((MainApp) application).buildDataSourceFactory();
    }

    /**
     * The chapter title from the stream's tags, "" until they are read.
     */
    public String getTit() {
        return tit;
    }

    /**
     * The cover from the stream's tags, or null.
     */
    public Bitmap getBit() {
        return bit;
    }

    /**
     * Plays at the given speed; it holds until the playlist moves to another book.
     */
    public void chnageSpeed(float speed, String bookFolder) {
        speedFolder = bookFolder;
        player.setPlaybackParameters(new PlaybackParameters(speed));
    }

    @Override
    public void reset() {
        prepared = false;
        player.stop();
        player.clearMediaItems();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        long duration = player.getDuration();
        // TIME_UNSET, reported while the length is still unknown, becomes 0.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    @Override
    public int getBufferedPercent() {
        return player.getBufferedPercentage();
    }

    @Override
    public boolean isPlaying() {
        int state = player.getPlaybackState();
        // Buffering while set to play counts as playing; the idle and ended states never do.
        return player.getPlayWhenReady() && state != Player.STATE_IDLE && state != Player.STATE_ENDED;
    }

    @Override
    public boolean getHandlesOwnAudioFocus() {
        return false;
    }

    @Override
    public boolean handlesItem(PlaylistItem item) {
        return !TextUtils.isEmpty(item.getMediaUrl());
    }

    @Override
    public void playItem(PlaylistItem item) {
        // With speedFolder "A", a MediaItem from folder "B" resets the speed to 1 and clears
        // speedFolder. A same-folder item or an item that is not a MediaItem keeps the speed.
        if (speedFolder != null && item instanceof MediaItem && !speedFolder.equals(((MediaItem) item).getBookFolder())) {
            chnageSpeed(1f, null);
        }
        // reset clears prepared, so the coming READY is reported as onPrepared. tit and bit are
        // cleared, so the old track's tags are not shown for the new one.
        reset();
        tit = "";
        bit = null;
        // The track is loaded paused; sound starts only when play is called.
        player.setPlayWhenReady(false);
        player.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(item.getMediaUrl()))));
        player.prepare();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void stop() {
        prepared = false;
        player.stop();
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long timeMillis) {
        seeking = true;
        player.seekTo(timeMillis);
    }

    @Override
    public void setMediaStatusListener(MediaStatusListener mediaStatusListener) {
        statusListener = mediaStatusListener;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // The player has a single volume, so the two channels are averaged, e.g. 1.0 and 0.5 give
        // 0.75.
        player.setVolume((leftVolume + rightVolume) / 2);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // With no listener, states are not tracked at all, so prepared stays false until a
        // listener is set and a later READY arrives.
        if (statusListener == null) return;
        if (state == Player.STATE_READY && !prepared) {
            prepared = true;
            // A seek made before the first READY is covered by onPrepared and not reported again.
            seeking = false;
            statusListener.onPrepared(this);
        } else if (state == Player.STATE_READY && seeking) {
            seeking = false;
            statusListener.onSeekComplete(this);
        } else if (state == Player.STATE_ENDED && prepared) {
            prepared = false;
            statusListener.onCompletion(this);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        prepared = false;
        if (statusListener != null) {
            // Source errors are passed with a null message; other errors pass the exception's
            // message.
            statusListener.onError(this, error.type == ExoPlaybackException.TYPE_SOURCE ? null : error.getMessage());
        }
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        // An update with neither tag changes nothing. An update with only artwork keeps the
        // earlier title.
        if (mediaMetadata.title == null && mediaMetadata.artworkData == null) return;
        if (mediaMetadata.title != null) tit = mediaMetadata.title.toString();
        if (mediaMetadata.artworkData != null) {
            // decodeByteArray returns null for bytes it cannot decode, which leaves no cover.
            bit = BitmapFactory.decodeByteArray(mediaMetadata.artworkData, 0, mediaMetadata.artworkData.length);
        }
        if (statusListener != null) {
            statusListener.onMetaChanged(this, tit, mediaMetadata.artist == null ? null : mediaMetadata.artist.toString(), bit);
        }
    }
}
