/*
 * Immutable progress snapshot: neither value can change, so each update needs a new instance.
 */
package ru.calvinix.app.playlistcore.data;

/**
 * Position and duration of the current item, both in milliseconds.
 */
public class MediaProgress {
    private final long position;
    private final long duration;

    public MediaProgress(long position, long duration) {
        this.position = position;
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }
}
