/*
 * Runs ExoPlayer's download service, taking its DownloadManager from the application and
 * scheduling resumption with JobScheduler on API 21 and above. While downloads run, it shows one
 * progress notification that opens MainActivity. When a download finishes or fails,
 * onDownloadChanged posts a separate notification whose text comes from the request's custom data.
 * The helper that builds every notification is created in onCreate, so both notification methods
 * depend on onCreate having run first.
 */
package ru.calvinix.app.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.MainApp;
import ru.calvinix.app.R;

public class BookDownloadService extends DownloadService {
    /**
     * Job id given to PlatformScheduler to identify the scheduled resume job.
     */
    public static final int JOB_ID = 1;
    /**
     * Completion notifications use 674 and failure notifications use 676, so neither replaces this
     * foreground notification; each new completion replaces the previous completion.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 675;
    public static final String CHANNEL_ID = "download_channel";
    /**
     * Stays null until onCreate assigns it.
     */
    public DownloadNotificationHelper notificationHelper;

    public BookDownloadService() {
        // Passes the foreground id, the default update interval, the channel id and the channel
        // name and description resources; the channel id matches the one the helper uses.
        super(FOREGROUND_NOTIFICATION_ID,
                DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                CHANNEL_ID,
                R.string.exo_download_notification_channel_name,R.string.exo_download_description);
    }

    @Override
    public DownloadManager getDownloadManager() {
        return ((MainApp) getApplication()).getDownloadManager();
    }

    @Override
    public PlatformScheduler getScheduler() {
        // Returns null below API 21, where JobScheduler is unavailable, so downloads get no
        // scheduler there.
        return Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new PlatformScheduler(this, JOB_ID) : null;
    }

    @Nullable
    @Override
    public Notification getForegroundNotification(List<Download> downloads) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent as
        // onDownloadChanged, reopening an existing MainActivity instead of stacking a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = R.drawable.ic_file_download;
        // The text is "Загружаю файлов" followed by the count; for three running downloads it ends
        // in 3.
        return notificationHelper.buildProgressNotification(
                this, icon, pendingIntent, "Загружаю файлов " + downloads.size(), downloads);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new DownloadNotificationHelper(this, CHANNEL_ID);
    }

    @Override
    public void onDownloadChanged(Download download) {
        Notification notification = null;
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Starts at 674; completed keeps 674, failed adds 2 to get 676.
        int id = FOREGROUND_NOTIFICATION_ID - 1;
        DownloadRequest request;
        request = download.request;
        String message = "";
        // The message is the request's custom data decoded as UTF-8; missing or empty data leaves
        // it empty.
        if (request != null) {
            byte[] data = request.data;
            if (data != null)
                if (data.length > 0)
                    message = Util.fromUtf8Bytes(data);
        }
        switch (download.state) {
            case Download.STATE_COMPLETED:
                int iconDone = R.drawable.download_done;
                notification = notificationHelper.buildDownloadCompletedNotification(
                        this, iconDone,
                        pendingIntent,
                        message);
                break;

            case Download.STATE_FAILED:
                id = id + 2;
                // A failure with no custom data falls back to a fixed Russian error text; a
                // completion with none shows an empty message.
                if (message.isEmpty()) message = "Ошибка при загрузке!";
                int iconFailed = R.drawable.ic_file_error;
                notification = notificationHelper.buildDownloadFailedNotification(
                        this, iconFailed, pendingIntent, message);
                break;
        }

        // Only completed and failed states build a notification, so every other state posts
        // nothing.
        if (notification != null) {
            NotificationUtil.setNotification(this, id, notification);
        }
    }


}
