/*
 * Declares a getter returning a MediaSessionCompat and an update method taking a long actions
 * value and MediaInfo.
 */
package ru.calvinix.app.playlistcore.components.mediasession;

import android.support.v4.media.session.MediaSessionCompat;

import ru.calvinix.app.playlistcore.data.MediaInfo;

public interface MediaSessionProvider {

    MediaSessionCompat get();

    void update(long actions, MediaInfo mediaInfo);
}
