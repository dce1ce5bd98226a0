package ru.calvinix.app.playlistcore.annotation;

/**
 * Marks methods that continue the player service's work.
 */
public @interface ServiceContinuationMethod {
}
