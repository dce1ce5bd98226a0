/*
 * Declares a single update method taking a long actions value, MediaInfo, a float speed and a
 * MediaSessionCompat.
 */
package ru.calvinix.app.playlistcore.components.mediacontrols;

import android.support.v4.media.session.MediaSessionCompat;

import ru.calvinix.app.playlistcore.data.MediaInfo;

public interface MediaControlsProvider {

    void update(long actions, MediaInfo mediaInfo, float speed, MediaSessionCompat mSessionCompat);

}
