// Stand-in for OneSignal 3's com.onesignal.OSNotificationReceivedResult: a delivered push as
// NotificationExtenderService.onNotificationProcessing receives it.
package com.onesignal;

/**
 * Only the payload is kept here, with no isAppInFocus or restoring flags as in OneSignal's class.
 */
public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;

    OSNotificationReceivedResult(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
