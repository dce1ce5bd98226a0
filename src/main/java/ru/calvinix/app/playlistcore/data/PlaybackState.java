/*
 * Lists nine playback states as a plain enum with no fields or methods.
 */
package ru.calvinix.app.playlistcore.data;

public enum PlaybackState {
    RETRIEVING, PREPARING, PLAYING, PAUSED, SEEKING, STOPPED, ERROR, FINISHSLEEPTIME, FINISH
}
