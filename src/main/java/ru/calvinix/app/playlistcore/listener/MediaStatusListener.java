/*
 * Callbacks a player makes as it prepares, seeks, finishes, fails or reads new tags from the
 * stream; the playlist handler registers itself as the listener before each item starts.
 */
package ru.calvinix.app.playlistcore.listener;

import android.graphics.Bitmap;

import ru.calvinix.app.playlistcore.api.MediaPlayerApi;

/**
 * What a player reports back about the item it was given.
 */
public interface MediaStatusListener {

    void onPrepared(MediaPlayerApi mediaPlayer);

    void onSeekComplete(MediaPlayerApi mediaPlayer);

    void onCompletion(MediaPlayerApi mediaPlayer);

    void onError(MediaPlayerApi mediaPlayer, String message);

    /**
     * Chapter title, artist and artwork read from the stream's tags.
     */
    void onMetaChanged(MediaPlayerApi mediaPlayer, String title, String artist, Bitmap art);
}
