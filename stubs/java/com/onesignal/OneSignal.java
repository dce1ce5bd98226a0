// Stand-in for OneSignal 3's com.onesignal.OneSignal (no push service here): keeps the opened
// handler set by startInit(...).init() and calls it when a notification shown by
// NotificationExtenderService with its default action is opened; clears the notifications it showed.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class OneSignal {
    private static Context appContext;
    private static NotificationOpenedHandler openedHandler;
    private static final Set<Integer> shownNotificationIds = new HashSet<>();

    private OneSignal() {
    }

    public enum OSInFocusDisplayOption {
        None
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Consent matters only to an app that requires it, which this one never does: nothing changes. */
    public static void provideUserConsent(boolean consent) {
    }

    /** Removes every notification NotificationExtenderService has shown. */
    public static synchronized void clearOneSignalNotifications() {
        if (appContext == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only ids recorded in this process are cancelled, so notifications shown before a restart
        // stay; OneSignal keeps the notifications it has shown in a database.
        for (int id : shownNotificationIds) {
            manager.cancel(id);
        }
        shownNotificationIds.clear();
    }

    static synchronized void notificationShown(Context context, int id) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        shownNotificationIds.add(id);
    }

    static void notificationOpened(OSNotificationPayload payload) {
        NotificationOpenedHandler handler;
        synchronized (OneSignal.class) {
            handler = openedHandler;
        }
        // Only the handler runs here, while OneSignal also starts the app's launcher activity
        // unless the manifest turns that off.
        if (handler != null) {
            handler.notificationOpened(new OSNotificationOpenResult(new OSNotification(payload)));
        }
    }

    /**
     * The settings of startInit. Only the opened handler has an effect: location prompts, Google
     * Play services prompts, other GCM receivers, push subscriptions and OneSignal's own in-focus
     * display do not exist here.
     */
    public static final class Builder {
        private final Context context;
        private NotificationOpenedHandler handler;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder autoPromptLocation(boolean enable) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder disableGmsMissingPrompt(boolean disable) {
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder filterOtherGCMReceivers(boolean set) {
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                appContext = context.getApplicationContext();
                openedHandler = handler;
            }
        }
    }
}
