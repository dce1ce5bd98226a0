/*
 * Declares three service callbacks: enter foreground with an id and Notification, leave
 * foreground, and stop.
 */
package ru.calvinix.app.playlistcore.listener;

import android.app.Notification;

public interface ServiceCallbacks {

    void runAsForeground(int notificationId, Notification notification);

    void endForeground(boolean removeNotification);

    void stop();

}
