/*
 * Keeps the latest known Download for each media URI and drives starting, removing and
 * re-downloading files through BookDownloadService. The map is filled from the manager's download
 * index when the tracker is built. After that, DownloadManagerListener keeps it current and
 * forwards every change or removal to the registered Listeners. A re-download is a removal
 * followed by a fresh start. toggleDownload or toggleRedownload records the URI in redownloadUri
 * before asking the service to remove it, and onDownloadRemoved checks that field to start the new
 * download.
 */
package ru.calvinix.app.helper;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import ru.calvinix.app.service.BookDownloadService;

/**
 * Tracks media that has been downloaded.
 */
public class DownloadTracker implements DownloadManager.Listener {

    /**
     * URI whose next removal should be followed by a new download; null means a removal is final.
     * Any removal of another URI clears it.
     */
    public Uri redownloadUri;
    /**
     * Optional source for that new download. When it is null, the removed URI itself is fetched
     * again.
     */
    public Uri redownloadFromUri;

    public final Context context;
    public final DataSource.Factory dataSourceFactory;
    /**
     * A copy-on-write set, so listeners may add or remove themselves while callbacks iterate over
     * it.
     */
    public final CopyOnWriteArraySet<Listener> listeners;
    /**
     * Keyed by request URI and holding the last state reported for it. Entries leave only when the
     * manager reports a removal.
     */
    public final HashMap<Uri, Download> trackedDownloadStates;
    public final DownloadIndex downloadIndex;

    public DownloadTracker(
            Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager)  {
        // Only the application context is kept, so the tracker does not hold the caller's context.
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        listeners = new CopyOnWriteArraySet<>();
        trackedDownloadStates = new HashMap<>();
        downloadIndex = downloadManager.getDownloadIndex();
        downloadManager.addListener(new DownloadManagerListener(this));
        loadDownloads();
    }

    /**
     * Returns a {@link DownloadHelper} for the given media item.
     */
    /* package */ final DownloadHelper getDownloadHelper(Uri uri, String extension, RenderersFactory renderersFactory) {
        // An explicit extension takes precedence over the URI path. For example, "mp3" matches no
        // streaming format, so it gives C.TYPE_OTHER and a progressive helper.
        int type = Util.inferContentType(uri, extension);
        switch (type) {
            case C.TYPE_DASH:
                return DownloadHelper.forDash(context, uri, dataSourceFactory, renderersFactory);
            case C.TYPE_SS:
                return DownloadHelper.forSmoothStreaming(uri, dataSourceFactory, renderersFactory);
            case C.TYPE_HLS:
                return DownloadHelper.forHls(context, uri, dataSourceFactory, renderersFactory);
            case C.TYPE_OTHER:
                return DownloadHelper.forProgressive(context, uri);
            default:
                // The callers in this class catch this exception, so an unsupported type simply
                // starts nothing.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private void loadDownloads() {
        // The cursor is closed by try-with-resources. An IOException leaves the map holding
        // whatever was read before it.
        try (DownloadCursor loadedDownloads = downloadIndex.getDownloads()) {
                while (loadedDownloads.moveToNext()) {
                Download download = loadedDownloads.getDownload();
                trackedDownloadStates.put(download.request.uri, download);
            }
        } catch (IOException e) {
            // Ошибка чтения индекса загрузок игнорируется
        }
    }

    /* package */ final void startDownload(DownloadRequest downloadRequest) {
        // Any tracked entry blocks a new request for the same URI, even a failed or stopped one.
        // That is why restarts remove the download first and start again only after the removal
        // callback has dropped the entry.
        if (trackedDownloadStates.containsKey(downloadRequest.uri)) {
            // Do nothing.
            return;
        }
        DownloadService.sendAddDownload(
                context,
                BookDownloadService.class,
                downloadRequest,
                /* foreground= */ false);
    }

    @Nullable
    public Download getDownload(Uri uri) {
        Download download = null;
        try {
            download = trackedDownloadStates.get(uri);
        } catch (Exception ignored) {
        }

        return download;
    }

    /**
     * Adds a {@link Listener} to receive updates on download changes.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Nullable
    public DownloadRequest getDownloadRequest(Uri uri) {
        Download download = trackedDownloadStates.get(uri);
        // A failed download reports no request, as if the URI were untracked.
        return download != null && download.state != Download.STATE_FAILED ? download.request : null;
    }

    public HashMap<Uri, Download> getTrackedDownloadStates() {
        return trackedDownloadStates;
    }

    // 1 — нет загрузки, 2 — загружено, 3 — остановлено или с ошибкой, 4 — в процессе
    public int isDownloaded(Uri uri) {
        Download download = trackedDownloadStates.get(uri);
        // STATE_REMOVING counts as in progress. Toggling during a removal therefore sends another
        // removal rather than starting a new download.
        if (download != null && (download.state == Download.STATE_FAILED || download.state == Download.STATE_STOPPED)) {
            return 3;
        } else if (download != null && (download.state == Download.STATE_DOWNLOADING || download.state == Download.STATE_QUEUED || download.state == Download.STATE_RESTARTING || download.state == Download.STATE_REMOVING)) {
            return 4;
        } else if (download != null && download.state == Download.STATE_COMPLETED) {
            return 2;
        }
        return 1;
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void toggleDownload(Boolean restart, String name, Uri uri, String extension) {
        // Completed or in-progress downloads are removed for good. Clearing redownloadUri keeps the
        // removal callback from downloading them again.
        if (isDownloaded(uri) == 2 || isDownloaded(uri) == 4) {
            redownloadUri = null;
            Download download = trackedDownloadStates.get(uri);
            if (download != null) {
                try {
                    // The service finds the download by its request id, not by its URI.
                    DownloadService.sendRemoveDownload(
                            context, BookDownloadService.class, download.request.id, /* foreground= */ false);
                } catch (Exception ignored) {
                }
            }
        } else if (isDownloaded(uri) == 3) {
            Download download = trackedDownloadStates.get(uri);
            if (download != null) {
                // Toggling the same URI twice cancels its pending re-download, and toggling a
                // different URI replaces it. The re-download is from uri itself.
                redownloadFromUri = null;
                // Example: with redownloadUri null, toggling A sets it to A. Toggling A again sets
                // it back to null, and toggling B while A is pending sets it to B.
                if (redownloadUri == null || uri.equals(redownloadUri)) {
                    if (redownloadUri == null) {
                        redownloadUri = uri;
                    } else {
                        redownloadUri = null;
                    }
                } else {
                    redownloadUri = uri;
                }

                if (restart) {// при restart загрузка удаляется без повторного скачивания
                    redownloadUri = null;
                }


                try {
                    // The removal is sent whether or not a re-download is pending.
                    // onDownloadRemoved decides later whether to start again.
                    DownloadService.sendRemoveDownload(
                            context,
                                BookDownloadService.class,
                                download.request.id,
                                /* foreground= */ false);
                } catch (Exception ignored) {
                }
            }
        } else {
            try {
                // Extension renderers are turned off for the helper. The name becomes the
                // request's custom data as UTF-8 bytes, and a later re-download reuses those
                // bytes.
                DownloadHelper downloadHelper = getDownloadHelper(uri, extension,
                        new DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF));
                startDownload(downloadHelper.getDownloadRequest(Util.getUtf8Bytes(name)));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Works like the failed-or-stopped branch of toggleDownload, but the new download is taken
     * from uri2. It does nothing unless uri is failed or stopped.
     */
    public void toggleRedownload(Uri uri, Uri uri2) {
        if (isDownloaded(uri) == 3) {
            Download download = trackedDownloadStates.get(uri);
            // uri2 is stored before the null check, so it is kept even when no removal is sent.
            redownloadFromUri = uri2;
            if (download != null) {
                // This is the same toggle as in toggleDownload. A second call for the same uri
                // cancels the pending re-download but still sends the removal.
                if (redownloadUri == null || uri.equals(redownloadUri)) {
                    if (redownloadUri == null) {
                        redownloadUri = uri;
                    } else {
                        redownloadUri = null;
                    }
                } else {
                    redownloadUri = uri;
                }

                try {
                    DownloadService.sendRemoveDownload(
                            context,
                            BookDownloadService.class,
                            download.request.id,
                            /* foreground= */ false);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Callback to be notified of download changes.
     */
    public interface Listener {
        /**
         * Called when a tracked download changes or is removed.
         */
        void onDownloadsChanged(Download download);
    }

    public static class DownloadManagerListener implements DownloadManager.Listener {
        public final DownloadTracker tracker;

        DownloadManagerListener(DownloadTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            // put replaces the previous state, and listeners run only after the map is updated.
            // isDownloaded therefore already returns the new code inside onDownloadsChanged.
            tracker.trackedDownloadStates.put(download.request.uri, download);
            for (Listener listener : tracker.listeners) {
                listener.onDownloadsChanged(download);
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {

            // удаление было запрошено для перезагрузки: скачать файл заново
            if (tracker.redownloadUri != null && tracker.redownloadUri.equals(download.request.uri)) {
                // The entry is dropped before startDownload, which would otherwise see the URI as
                // tracked and return without starting.
                tracker.trackedDownloadStates.remove(download.request.uri);
                // Cleared before starting, so this removal triggers only one new download.
                tracker.redownloadUri = null;
                for (Listener listener : tracker.listeners) {
                    listener.onDownloadsChanged(download);
                }
                if (tracker.redownloadFromUri != null) {
                    try {
                        // The "mp3" extension forces a progressive helper, and the request keeps
                        // the custom data of the removed download.
                        DownloadHelper downloadHelper = tracker.getDownloadHelper(tracker.redownloadFromUri, "mp3",
                                new DefaultRenderersFactory(tracker.context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF));
                        // The new download is tracked under redownloadFromUri, not under the
                        // removed URI.
                        tracker.startDownload(downloadHelper.getDownloadRequest(download.request.data));
                    } catch (Exception ignored) {
                    }
                    // Clearing redownloadFromUri makes the replacement URI apply to one restart only.
                    tracker.redownloadFromUri = null;
                } else {
                    try {
                        DownloadHelper downloadHelper = tracker.getDownloadHelper(download.request.uri, "mp3",
                                new DefaultRenderersFactory(tracker.context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF));
                        tracker.startDownload(downloadHelper.getDownloadRequest(download.request.data));
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // A removal of any other URI also cancels a pending re-download.
                tracker.trackedDownloadStates.remove(download.request.uri);
                for (Listener listener : tracker.listeners) {
                    listener.onDownloadsChanged(download);
                }
                tracker.redownloadUri = null;
            }
        }

    }
}
