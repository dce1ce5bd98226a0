/*
 * Binder for in-process clients that returns the exact MediaService instance it was created with.
 */
package ru.calvinix.app.service;

import android.os.Binder;

public class MediaServiceLocalBinder extends Binder {

    private final MediaService mediaService;

    MediaServiceLocalBinder(MediaService service) {
        super();

        mediaService = service;
    }

    public MediaService getService() {
        return mediaService;
    }

}
