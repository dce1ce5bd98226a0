package ru.calvinix.app.playlistcore.api;

/**
 * A final class whose only method is static and empty; calling it has no effect.
 */
public final class PlaylistItem$DefaultImpls {
    public static void mediaType$annotations() {
    }
}
