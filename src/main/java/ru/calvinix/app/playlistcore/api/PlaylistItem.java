/*
 * Describes a playable item by ids, display text, image links, media type and local or remote
 * source, with a flag for whether it is downloaded.
 */
package ru.calvinix.app.playlistcore.api;

public interface PlaylistItem {

    long getId();

    long getIdserver();

    String getTitle();

    String getThumbnailUrl();

    String getArtworkUrl();

    String getArtist();

    String getAlbum();

    int getMediaType();

    String getDownloadedMediaUri();

    String getMediaUrl();

    boolean getDownloaded();

    final class DefaultImpls {
        public static void mediaType$annotations() {
        }
    }
}
