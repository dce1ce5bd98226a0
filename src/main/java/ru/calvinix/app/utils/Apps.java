/*
 * Holds process-wide static flags and the install id that screens read, plus helpers for the app
 * version, a mail-to-developer chooser and a Wi-Fi check. The statics are plain fields with no
 * synchronisation and last only as long as the process.
 */
package ru.calvinix.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;

/**
 * App-wide state read by the screens, and small helpers about the app and the device.
 */
public final class Apps {

    /**
     * True once a donation is bought (set by the billing callbacks only): no ads then.
     */
    public static boolean pay = false;
    /**
     * Book lists as a list (true) or as a grid (false); the "changeview" setting.
     */
    public static boolean change = false;
    /**
     * The install's random id ("uniqueID"), sent to the site as user_id.
     */
    public static String USERID = "";

    private Apps() {
    }

    public static String getVersionName(Context context) throws Exception {
        // Throws if the package manager cannot find this package; onCrashEmail treats that as an
        // empty version.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Hands a message for the developer to the user's mail app: subject, text, then the app
     * version, the device and any extra text.
     */
    public static void onCrashEmail(Context context, String body, String subject, String extra) {
        // An unknown version leaves an empty string, so the mail is still composed.
        String version = "";
        try {
            version = getVersionName(context);
        } catch (Exception ignored) {
        }
        // SENDTO with a bare mailto URI limits the choice to mail apps and leaves the recipient
        // empty.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body comes first, then a blank line, then the version, Android release, maker and
        // model on one line, then extra on the next line when it is not null.
        intent.putExtra(Intent.EXTRA_TEXT, body + "\n\n" + version + ", Android " + Build.VERSION.RELEASE
                + ", " + Build.MANUFACTURER + " " + Build.MODEL + (extra == null ? "" : "\n" + extra));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // NEW_TASK on the chooser lets this run from a non-activity context; failure to start,
            // such as no mail app, is swallowed.
            context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
        }
    }

    /**
     * True when the active network is Wi-Fi.
     */
    public static boolean isWifiEnabled(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // From Android M the active network's capabilities decide; older versions check the
        // NetworkInfo type. Both return false when there is no active network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        final android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
