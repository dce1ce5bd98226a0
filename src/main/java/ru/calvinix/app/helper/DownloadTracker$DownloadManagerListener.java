package ru.calvinix.app.helper;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;

public class DownloadTracker$DownloadManagerListener implements DownloadManager.Listener {
    public final DownloadTracker tracker;

    DownloadTracker$DownloadManagerListener(DownloadTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
        // Keeps the latest state per URI, replacing any earlier one, before listeners are told.
        tracker.trackedDownloadStates.put(download.request.uri, download);
        for (DownloadTracker.Listener listener : tracker.listeners) {
            listener.onDownloadsChanged(download);
        }
    }

    @Override
    public void onDownloadRemoved(DownloadManager downloadManager, Download download) {

        // удаление было запрошено для перезагрузки: скачать файл заново
        if (tracker.uritemp != null && tracker.uritemp.equals(download.request.uri)) {
            // The entry must be removed before startDownload, which ignores URIs still in the map.
            tracker.trackedDownloadStates.remove(download.request.uri);
            tracker.uritemp = null;
            for (DownloadTracker.Listener listener : tracker.listeners) {
                listener.onDownloadsChanged(download);
            }
            if (tracker.uri1 != null) {
                try {
                    // The restart reuses the removed request's data and assumes an mp3 extension.
                    DownloadHelper downloadHelper = tracker.getDownloadHelper(tracker.uri1, "mp3",
                            new DefaultRenderersFactory(tracker.context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF));
                    tracker.startDownload(downloadHelper.getDownloadRequest(download.request.data));
                } catch (Exception ignored) {
                }
                // Clearing uri1 makes the replacement URI apply to one restart only.
                tracker.uri1 = null;
            } else {
                try {
                    DownloadHelper downloadHelper = tracker.getDownloadHelper(download.request.uri, "mp3",
                            new DefaultRenderersFactory(tracker.context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF));
                    tracker.startDownload(downloadHelper.getDownloadRequest(download.request.data));
                } catch (Exception ignored) {
                }
            }
        } else {
            tracker.trackedDownloadStates.remove(download.request.uri);
            for (DownloadTracker.Listener listener : tracker.listeners) {
                listener.onDownloadsChanged(download);
            }
            // Any removal other than the pending one also drops the pending re-download.
            tracker.uritemp = null;
        }
    }

}
