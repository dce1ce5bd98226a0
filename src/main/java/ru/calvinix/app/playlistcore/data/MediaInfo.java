/*
 * Mutable holder of what the media controls display, filled field by field; a new one starts
 * stopped, with no item and zero position and duration.
 */
package ru.calvinix.app.playlistcore.data;

import android.graphics.Bitmap;

import ru.calvinix.app.playlistcore.api.PlaylistItem;

/**
 * What the session, the media controls and the notification show: the current item, its chapter
 * line and artwork from the stream, the playback state and the progress.
 */
public class MediaInfo {
    public PlaylistItem playlistItem;
    public String chapter;
    public Bitmap artwork;
    public PlaybackState state = PlaybackState.STOPPED;
    public long position;
    public long duration;
    public boolean hasNext;
    public boolean hasPrevious;
}
