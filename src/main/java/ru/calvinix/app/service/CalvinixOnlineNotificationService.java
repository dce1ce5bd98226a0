/*
 * Intercepts each OneSignal push and decides from its title what to do with it. The title, body
 * and launch URL go into fields that an extender reads later. A "блоккниг" push stores its body in
 * preferences and is never shown. A "ДляпользователейНовые!" push becomes a high-priority notice
 * that opens the URL. Any other title counts as a new book: it is added to a list and a counter
 * kept in preferences, and one summarising notification with the fixed id 117 is shown. Display
 * depends on the "notificationnew" preference, except for the announcement title, which is always
 * shown.
 */
package ru.calvinix.app.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.shortcutbadger.ShortcutBadger;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;

public class CalvinixOnlineNotificationService extends NotificationExtenderService {
    /**
     * Starts at 1 and is not reset between pushes; it is reloaded only when both stored keys
     * exist, otherwise its current value is written to preferences.
     */
    public int count = 1;
    public String title;
    /**
     * Holds the push body, used as description text and, for "блоккниг", as the stored value.
     */
    public String opisanie;
    /**
     * Holds the push launch URL; the extender does nothing when it is null, even for book pushes
     * that never use it.
     */
    public String url;
    /**
     * Collapsed and expanded custom layouts, rebuilt for each push so visibility changes from an
     * earlier push do not carry over.
     */
    public RemoteViews views,bigViews;
    public SharedPreferences mSettings; // Для предпочтение пользователя

    @Override
    public boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        Context context = getApplicationContext();
        views = new RemoteViews(getPackageName(), R.layout.notification);
        bigViews = new RemoteViews(getPackageName(), R.layout.notification_big);
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        title = receivedResult.payload.title;
        opisanie = receivedResult.payload.body;
        url = receivedResult.payload.launchURL;

        NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();

        // Every displayed push uses id 117, so each one replaces the previous notification; the
        // stored list and counter let the book notification summarise all of them.
        overrideSettings.androidNotificationId = 117;

        // The extender runs when the notification is displayed, or below for the block list, and
        // reads the fields set above, not copies of them.
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(
                    NotificationCompat.Builder builder) {
                try {
                    // If the URL, title or body is missing, the builder is returned unchanged.
                    if(url!=null && title!=null && opisanie!=null){
                        switch (title){
                            case "блоккниг":
                                if (mSettings != null) {
                                    // The body is stored under "blockbook" with apply(), which
                                    // writes asynchronously.
                                    mSettings.edit().putString("blockbook", opisanie).apply();
                                }
                                break;
                            case "ДляпользователейНовые!":
                                Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
                                notificationIntent.setData(Uri.parse(url));
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from a service context, not from an activity.
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                                // The announcement hides the counter text and shows the vnim image
                                // in both layouts.
                                views.setViewVisibility(R.id.textView, View.GONE);
                                bigViews.setViewVisibility(R.id.textView, View.GONE);
                                views.setImageViewResource(R.id.icon, R.drawable.vnim);
                                bigViews.setImageViewResource(R.id.icon,R.drawable.vnim);
                                views.setTextViewText(R.id.textViewtitle, "Важно!");
                                bigViews.setTextViewText(R.id.textViewtitle, "Важно!");
                                views.setTextViewText(R.id.textView2, opisanie);
                                bigViews.setTextViewText(R.id.textView2, opisanie);
                                builder.setContentIntent(pendingIntent)
                                        .setSmallIcon(R.drawable.ic_bell_ring)
                                        .setCustomContentView(views)
                                        .setCustomBigContentView(bigViews)
                                        .setPriority(NotificationCompat.PRIORITY_MAX)
                                        .setContentTitle(title).setContentText(opisanie).setDefaults(Notification.DEFAULT_LIGHTS)
                                        .setAutoCancel(true);


                                break;

                            default:
                                // Any title that is not one of the two special ones is treated as
                                // a new book.
                                Intent notificationIntentKniga = new Intent(context, MainActivity.class);
                                notificationIntentKniga.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                PendingIntent pendingIntentKniga = PendingIntent.getActivity(context, 0, notificationIntentKniga, 0);
                                String title1 = title;
                                String NewBooks ="";
                                // Both keys must exist to extend the list; for example, stored "A"
                                // with count 1 and a push titled "B" gives "B\nA", count 2, badge
                                // 2, so the newest title comes first.
                                if (mSettings != null && mSettings.contains("Book_count") && mSettings.contains("NewBooks")) {
                                    NewBooks = mSettings.getString("NewBooks", "");
                                    count = mSettings.getInt("Book_count", 0);
                                    title1 = title1 + "\n" + NewBooks;
                                    mSettings.edit().putString("NewBooks", title1).apply();
                                    count = count+1;
                                    mSettings.edit().putInt("Book_count", count).apply();
                                    if (ShortcutBadger.isBadgeCounterSupported(context)) {
                                        ShortcutBadger.applyCount(context, count);
                                    }
                                } else {
                                    // First book: stores the field's count, normally 1, and the
                                    // title as a fresh list.
                                    if (mSettings != null) {
                                        mSettings.edit().putInt("Book_count", count).apply();
                                        mSettings.edit().putString("NewBooks", title1).apply();
                                    }
                                    if (ShortcutBadger.isBadgeCounterSupported(context)) {
                                        ShortcutBadger.applyCount(context, count);
                                    }
                                }
                                // Hides the icon in the collapsed layout only; setting its image
                                // below does not show it again.
                                views.setViewVisibility(R.id.icon, View.GONE);

                                views.setTextViewText(R.id.textView, Integer.toString(count));
                                bigViews.setTextViewText(R.id.textView, Integer.toString(count));
                                // With more than one book, the title line shows the
                                // "you_have_new_books" text plus the count and the body lists all
                                // titles; a single book shows its own title and body.
                                if (count>1){
                                    views.setImageViewResource(R.id.icon, R.drawable.logo3);
                                    bigViews.setImageViewResource(R.id.icon, R.drawable.logo3);
                                    views.setTextViewText(R.id.textViewtitle,context.getString(R.string.you_have_new_books)+" "+count);
                                    bigViews.setTextViewText(R.id.textViewtitle,context.getString(R.string.you_have_new_books)+" "+count);
                                    views.setTextViewText(R.id.textView2, title1);
                                    bigViews.setTextViewText(R.id.textView2, title1);
                                }else{
                                    views.setImageViewResource(R.id.icon, R.drawable.logo5_1);
                                    bigViews.setImageViewResource(R.id.icon, R.drawable.logo5_1);
                                    views.setTextViewText(R.id.textViewtitle, title1);
                                    bigViews.setTextViewText(R.id.textViewtitle, title1);
                                    views.setTextViewText(R.id.textView2, opisanie);
                                    bigViews.setTextViewText(R.id.textView2, opisanie);
                                }


                                // Uses the same styling as the announcement, but a tap opens
                                // MainActivity instead of the URL.
                                builder.setContentIntent(pendingIntentKniga)
                                        .setSmallIcon(R.drawable.ic_bell_ring)
                                        .setCustomContentView(views)
                                        .setCustomBigContentView(bigViews)
                                        .setPriority(NotificationCompat.PRIORITY_MAX)
                                        .setContentTitle(title).setContentText(opisanie).setDefaults(Notification.DEFAULT_LIGHTS)
                                        .setAutoCancel(true);



                                break;
                        }
                    }

                } catch (Exception ignored) {

                }
                return builder;
            }
        };
        // The block list is never displayed, so its extender, which stores it, runs here.
        if ("блоккниг".equals(title)) overrideSettings.extender.extend(new NotificationCompat.Builder(context));
        // When the user has enabled "notificationnew", every title except "блоккниг" is shown.
        if (mSettings != null && mSettings.getBoolean("notificationnew", false)) {
            if(!"блоккниг".equals(title))displayNotification(overrideSettings);
        } else if (title != null && !title.isEmpty() && title.equals("ДляпользователейНовые!")) {
            if(!title.equals("блоккниг"))displayNotification(overrideSettings);

        }
        // Returning true stops OneSignal from showing its own copy, so only pushes passed to
        // displayNotification appear.
        return true;
    }
}
