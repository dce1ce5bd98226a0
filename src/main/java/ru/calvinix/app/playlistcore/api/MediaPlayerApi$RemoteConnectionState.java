package ru.calvinix.app.playlistcore.api;

/**
 * Listed in the order a connection progresses; ordinal() and compareTo follow this declaration
 * order.
 */
public enum MediaPlayerApi$RemoteConnectionState {NOT_CONNECTED, CONNECTING, CONNECTED}
