/*
 * Adapts a Samples.Sample to the PlaylistItem interface by forwarding each getter to the wrapped
 * sample. Download state and media type are fixed constants rather than sample data, and the
 * artwork and thumbnail share one URL.
 */
package ru.calvinix.app.data;

import ru.calvinix.app.playlistcore.api.PlaylistItem;

public class MediaItem implements PlaylistItem {
    public final Samples.Sample sample;

    public MediaItem(Samples.Sample sample) {
        this.sample = sample;
    }

    @Override
    public String getAlbum() {
        // Album comes from the sample's title, while getTitle below returns the seriatitle, so the
        // two names are crossed.
        return sample.getTitle();
    }

    @Override
    public String getArtist() {
        return sample.getDeklamator();
    }

    @Override
    public String getArtworkUrl() {
        return sample.getArtworkUrl();
    }

    public String getBookFolder() {
        return sample.getBookfolder();
    }

    @Override
    public boolean getDownloaded() {
        // Always false, which matches getDownloadedMediaUri returning null.
        return false;
    }

    @Override
    public String getDownloadedMediaUri() {
        return null;
    }

    public int getDuration() {
        // Already multiplied by 1000 in the Sample constructor, so no scaling happens here.
        return sample.getDuration();
    }

    @Override
    public long getId() {
        // The play index is widened from int to long to serve as the item id.
        return sample.getIndexplay();
    }

    @Override
    public long getIdserver() {
        return sample.getIdserver();
    }

    @Override
    public int getMediaType() {
        return 1;
    }

    @Override
    public String getMediaUrl() {
        return sample.getMediaUrl();
    }

    public int getSize() {
        return sample.getSize();
    }

    @Override
    public String getThumbnailUrl() {
        return sample.getArtworkUrl();
    }

    @Override
    public String getTitle() {
        return sample.getSeriatitle();
    }
}
