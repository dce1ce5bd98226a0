package ru.calvinix.app.helper;

import com.google.android.exoplayer2.offline.Download;

/**
 * Callback to be notified of download changes.
 */
public interface DownloadTracker$Listener {
    /**
     * Called when a tracked download changes or is removed.
     */
    void onDownloadsChanged(Download download);
}
