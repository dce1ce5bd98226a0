package ru.calvinix.app.service;

/**
 * MediaService initialization states
 */
public enum MediaServiceState {

    /**
     * The catalog load sets INITIALIZED only after at least one card is parsed.
     */
    NON_INITIALIZED,
    INITIALIZING,
    INITIALIZED

}
