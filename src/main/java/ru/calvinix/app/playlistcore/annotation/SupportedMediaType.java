package ru.calvinix.app.playlistcore.annotation;

/**
 * Marks the media types supported by a media service.
 */
public @interface SupportedMediaType {
}
