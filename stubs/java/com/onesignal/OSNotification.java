// Stand-in for OneSignal 3's com.onesignal.OSNotification: an opened notification's payload.
package com.onesignal;

/**
 * Only the payload is kept here, while OneSignal's OSNotification also tells whether the app was
 * in focus, the Android notification id and the display type.
 */
public class OSNotification {
    public OSNotificationPayload payload;

    OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
