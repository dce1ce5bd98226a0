package ru.calvinix.app.playlistcore.api;

import ru.calvinix.app.playlistcore.listener.MediaStatusListener;

/**
 * A contract for one player backend. handlesItem lets a caller check whether this player can take
 * a given PlaylistItem before passing it to playItem. getHandlesOwnAudioFocus tells a caller
 * whether the player manages audio focus itself. Only seekTo states a unit, milliseconds.
 */
public interface MediaPlayerApi {

    /**
     * Resets the player.
     */
    void reset();

    /**
     * @return The current position of the player.
     */
    long getCurrentPosition();

    /**
     * @return The duration of the current item, if any
     */
    long getDuration();
    /**
     * @return The buffered percent of the current item
     */

    int getBufferedPercent();

    /**
     * @return True, if an item is being played
     */
    boolean isPlaying();

    /**
     * @return True if the player is capable of managing audio focus itself
     */
    boolean getHandlesOwnAudioFocus();

    /**
     * @return True, if {@code item} can be played by this player
     */
    boolean handlesItem(PlaylistItem item);

    /**
     * Plays the given item.
     *
     * @param mediaPlayerItem the item to play
     */
    void playItem(PlaylistItem mediaPlayerItem);

    /**
     * Releases the player.
     */
    void release();

    /**
     * Stops playback.
     */
    void stop();

    /**
     * Resumes playback.
     */
    void play();

    /**
     * Pauses playback.
     */
    void pause();

    /**
     * Seeks to the given time in milliseconds.
     *
     * @param timeMillis The desired playing position in milliseconds.
     */
    void seekTo(long timeMillis);



    /**
     * Sets the listener that is notified about player status changes.
     *
     * @param mediaStatusListener Callback listener for player status
     */
    void setMediaStatusListener(MediaStatusListener mediaStatusListener);

    /**
     * @param leftVolume - left output volume value for this player(, range = 0.0 to 1.0)
     * @param rightVolume - right output volume value for this player, range = 0.0 to 1.0)
     */
     void setVolume(float leftVolume, float rightVolume);

    /**
     * Listed in the order a connection progresses; ordinal() and compareTo follow this declaration
     * order.
     */
    enum RemoteConnectionState {NOT_CONNECTED, CONNECTING, CONNECTED}
}
