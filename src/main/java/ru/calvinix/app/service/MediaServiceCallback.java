package ru.calvinix.app.service;

/**
 * Called from onPostExecute, on the main thread, with whether the catalog list has items.
 */
public interface MediaServiceCallback {

    void onMusicCatalogReady(boolean success);

}
