/*
 * Defines how a component receives a playlist handler and context, then requests, abandons or
 * refreshes audio focus, with boolean results.
 */
package ru.calvinix.app.playlistcore.components.audiofocus;

import android.content.Context;

import ru.calvinix.app.playlistcore.components.playlisthandler.PlaylistHandler;

public interface AudioFocusProvider {

    void setPlaylistHandler(PlaylistHandler playlistHandler, Context context);

    boolean abandonFocus();

    boolean requestFocus();

    void refreshFocus();

}
