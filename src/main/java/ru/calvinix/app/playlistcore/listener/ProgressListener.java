/*
 * Declares two boolean-returning callbacks: one receives a MediaProgress, the other receives two
 * long time values.
 */
package ru.calvinix.app.playlistcore.listener;

import ru.calvinix.app.playlistcore.data.MediaProgress;

public interface ProgressListener {

    boolean onProgressUpdated(MediaProgress mediaProgress);

    //таймер сна
    boolean onResetSleepTimer(long newtime, long oldtime);
}
