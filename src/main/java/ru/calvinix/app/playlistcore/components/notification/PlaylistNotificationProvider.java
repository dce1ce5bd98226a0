/*
 * Declares one method that returns an Android Notification built from MediaInfo, a
 * MediaSessionCompat and an untyped Class argument.
 */
package ru.calvinix.app.playlistcore.components.notification;

import android.app.Notification;
import android.support.v4.media.session.MediaSessionCompat;

import ru.calvinix.app.playlistcore.data.MediaInfo;

public interface PlaylistNotificationProvider {

    Notification buildNotification(MediaInfo mediaInfo,
                                   MediaSessionCompat mediaSession,
                                   Class cls);
}
