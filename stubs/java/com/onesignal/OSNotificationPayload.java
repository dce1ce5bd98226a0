// Stand-in for OneSignal 3's com.onesignal.OSNotificationPayload: the fields of a delivered push
// (Intent extras "title", "body", "launchURL").
package com.onesignal;

import android.content.Intent;

/**
 * Only the title, body and launch URL are read here, while OneSignal's payload also carries the
 * notification id, additional data, images and buttons.
 */
public class OSNotificationPayload {
    public String title;
    public String body;
    public String launchURL;

    OSNotificationPayload(Intent intent) {
        title = intent.getStringExtra("title");
        body = intent.getStringExtra("body");
        launchURL = intent.getStringExtra("launchURL");
    }
}
