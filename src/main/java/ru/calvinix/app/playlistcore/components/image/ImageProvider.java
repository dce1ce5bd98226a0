/*
 * Declares a contract with one method that takes a PlaylistItem and four getters, two returning
 * Bitmaps and two returning int values.
 */
package ru.calvinix.app.playlistcore.components.image;

import android.graphics.Bitmap;

import ru.calvinix.app.playlistcore.api.PlaylistItem;

public interface ImageProvider {

    void updateImages(PlaylistItem playlistItem);

    Bitmap getLargeNotificationImage();

    Bitmap getRemoteViewArtwork();

    int getNotificationIconRes();

    int getRemoteViewIconRes();

}
