// Stand-in for OneSignal 3's bundled com.onesignal.shortcutbadger.ShortcutBadger: hands on to the
// served me.leolin:ShortcutBadger.
package com.onesignal.shortcutbadger;

import android.content.Context;

public final class ShortcutBadger {
    private ShortcutBadger() {
    }

    public static boolean isBadgeCounterSupported(Context context) {
        return me.leolin.shortcutbadger.ShortcutBadger.isBadgeCounterSupported(context);
    }

    public static boolean applyCount(Context context, int badgeCount) {
        return me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, badgeCount);
    }
}
