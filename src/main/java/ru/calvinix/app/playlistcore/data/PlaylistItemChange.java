/*
 * Immutable record of one item change; the playlist manager caches the latest one and passes its
 * three values to each playlist listener.
 */
package ru.calvinix.app.playlistcore.data;

import ru.calvinix.app.playlistcore.api.PlaylistItem;

/**
 * The item that just became current, and whether the playlist has items after and before it.
 */
public class PlaylistItemChange {
    private final PlaylistItem currentItem;
    private final boolean hasNext;
    private final boolean hasPrevious;

    /**
     * hasNext and hasPrevious are fixed when the change is built and are not recomputed if the
     * list changes later.
     */
    public PlaylistItemChange(PlaylistItem currentItem, boolean hasNext, boolean hasPrevious) {
        this.currentItem = currentItem;
        this.hasNext = hasNext;
        this.hasPrevious = hasPrevious;
    }

    public PlaylistItem getCurrentItem() {
        return currentItem;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public boolean getHasPrevious() {
        return hasPrevious;
    }
}
