/*
 * Three reports, each answered with a boolean: a new current item with whether a next and a
 * previous exist, a state change with an optional status text, and new stream tags.
 */
package ru.calvinix.app.playlistcore.listener;

import android.graphics.Bitmap;

import ru.calvinix.app.playlistcore.api.PlaylistItem;
import ru.calvinix.app.playlistcore.data.PlaybackState;

/**
 * Told by the playlist manager about the current item, the playback state and the stream's tags.
 */
public interface PlaylistListener {

    boolean onPlaylistItemChanged(PlaylistItem currentItem, boolean hasNext, boolean hasPrevious);

    boolean onPlaybackStateChanged(String status, PlaybackState playbackState);

    boolean onMetaChanged(String title, String artist, Bitmap art);
}
