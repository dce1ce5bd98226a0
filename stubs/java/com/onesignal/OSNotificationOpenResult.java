// Stand-in for OneSignal 3's com.onesignal.OSNotificationOpenResult: what the opened handler receives.
package com.onesignal;

/**
 * Only the notification is kept here, with no action field as in OneSignal's open result.
 */
public class OSNotificationOpenResult {
    public OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
