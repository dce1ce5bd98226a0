// Stand-in for OneSignal 3's com.onesignal.NotificationExtenderService: a Service started with a
// delivered push as Intent extras ("title", "body", "launchURL"); it calls onNotificationProcessing
// and shows the default notification when that returns false. A notification it shows opens through
// this service again (action com.onesignal.OPENED), which calls OneSignal's opened handler.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public abstract class NotificationExtenderService extends Service {
    private static final String ACTION_OPENED = "com.onesignal.OPENED";
    private static final String CHANNEL_ID = "onesignal_default";

    private Intent delivered;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
        public Integer androidNotificationId;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_OPENED.equals(intent.getAction())) {
                OneSignal.notificationOpened(new OSNotificationPayload(intent));
            } else {
                delivered = intent;
                if (!onNotificationProcessing(new OSNotificationReceivedResult(new OSNotificationPayload(intent)))) {
                    displayNotification(new OverrideSettings());
                }
                delivered = null;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Shows the push being processed: its title and body, then the extender's changes. */
    protected void displayNotification(OverrideSettings overrideSettings) {
        // Unlike OneSignal 3, whose displayNotification returns an OSNotificationDisplayedResult
        // holding the shown notification's Android id, this stub returns nothing, so callers here
        // cannot read back the id it picked.
        OSNotificationPayload payload = new OSNotificationPayload(delivered);
        int id = overrideSettings.androidNotificationId != null
                ? overrideSettings.androidNotificationId : new Random().nextInt();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent opened = new Intent(delivered).setClass(this, getClass()).setAction(ACTION_OPENED);
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(this, id, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        Notification notification = builder.build();
        manager.notify(id, notification);
        OneSignal.notificationShown(this, id);
    }
}
