/*
 * Gives tests a MediaBrowserServiceCompat.Result that stores the list it is sent in an
 * AtomicReference, so a test can call onLoadChildren and then read that list back.
 */
package androidx.media;

import android.support.v4.media.MediaBrowserCompat;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A media browser client's side of onLoadChildren: the Result the service answers into.
 */
public final class BrowserResults {

    private BrowserResults() {
    }

    public static MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> into(AtomicReference<List<MediaBrowserCompat.MediaItem>> sent) {
        // Because this class sits in package androidx.media, this subclass can override the
        // package-private onResultSent.
        return new MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>("test") {
            @Override
            void onResultSent(List<MediaBrowserCompat.MediaItem> result) {
                sent.set(result);
            }
        };
    }
}
