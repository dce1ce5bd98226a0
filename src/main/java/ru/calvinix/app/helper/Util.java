/*
 * Stateless helpers reached through one shared instance. They size the book grid from the screen
 * width, restart the activity or the whole process, show toasts and snackbars tinted with the main
 * screen's primary colour, copy files, delete folder trees and set the status bar colour.
 */
package ru.calvinix.app.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.calvinix.app.MainActivity;

public final class Util {

    private static final Util INSTANCE = new Util();

    private Util() {
    }

    public static Util getInstance() {
        return INSTANCE;
    }

    /**
     * Book grid columns for the screen width: one per 150 dp, from 2 to 6.
     */
    public int getGridColumnSizeFromWidth(FragmentActivity activity) {
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Width in dp divided by 150, truncated. 411 dp gives 2; 1200 dp gives 8, capped to 6; 240
        // dp gives 1, raised to 2.
        final int gridColumns = (int) ((metrics.widthPixels / metrics.density) / 150);
        return Math.max(2, Math.min(6, gridColumns));
    }

    /**
     * Recreates the activity, so a changed theme applies.
     */
    public void restartApp(Activity activity) {
        if (activity != null) {
            // Only this activity is rebuilt, in the same process, unlike restartProcess.
            activity.recreate();
        }
    }

    /**
     * Restarts the whole app: the launcher screen is scheduled to open at once, then the process
     * ends, so settings read only at start (such as the download folder) apply.
     */
    public void restartProcess(Activity activity) {
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK makes the relaunched screen start a fresh task, since it is
            // opened from a pending intent and not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            final PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
            final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarm != null) {
                // The alarm is held by the system, so it still fires 100 ms later after this
                // process is killed below.
                alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 100, pending);
            }
        }
        // With no launch intent or alarm service, the app still closes but does not reopen.
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }

    public void toast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public void showFastSnackBar(String text, View view, Context context) {
        if (view == null) {
            // Without a view to anchor a snackbar, the text falls back to a long toast, which
            // itself does nothing for a null context.
            toast(context, text);
            return;
        }
        final Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        // Takes the primary colour, index 0, when MainActivity.colors is set; otherwise the
        // snackbar keeps its default background.
        if (MainActivity.colors != null) {
            snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
        }
        snackbar.show();
    }

    public void copyFile(Context context, File src, File dst) throws IOException {
        final File parent = dst.getParentFile();
        // Missing parent folders are created first; if that fails it throws before any output
        // stream is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            final byte[] buffer = new byte[8192];
            int read;
            // Copies 8 KB at a time until read returns -1 at end of stream; an existing dst is
            // overwritten.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }
        // listFiles is null for a plain file or an unreadable folder, so those go straight to
        // delete. Children go first because only an empty folder can be deleted.
        final File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    public static void setSystemBarColor(Activity activity, @ColorRes int color) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, color));
        }
    }
}
