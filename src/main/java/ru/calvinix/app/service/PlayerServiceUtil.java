/*
 * Process-wide static helper that binds a context to MediaService, unbinds it and stops it. mBound
 * prevents a second bind, and mainContext remembers the binding context for later unbind and stop
 * calls. A service disconnect runs unBind, which resets the flags so bind() can connect again.
 */
package ru.calvinix.app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PlayerServiceUtil {

    public static boolean mBound = false;
    public static ServiceConnection serviceConnection;
    public static Context mainContext;

    public static void bind(Context context) {

        if (mBound)
            return;

        Intent playIntent = new Intent(context, MediaService.class);

        mainContext = context;
        serviceConnection = getServiceConnection();

        try {
            context.bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ignored) {
        }

        // The flag is set even when bindService threw, so a failed bind blocks retries until
        // unBind runs.
        mBound = true;

    }

    public static ServiceConnection getServiceConnection() {
        return new ServiceConnection() {

            // The binder is not kept, so clients cannot reach the service through this connection.
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                unBind(mainContext);
            }
        };
    }

    public static void shutdownService() {
        if (mainContext != null) {
            try {
                Intent playIntent = new Intent(mainContext, MediaService.class);
                // The connection is released before stopService; unBind also clears
                // serviceConnection.
                unBind(mainContext);
                mainContext.stopService(playIntent);

                serviceConnection = null;
            } catch (Exception ignored) {
                // not handled
            }
        }
    }

    public static void unBind(Context context) {
        try {
            // Unbinding errors are ignored, and the flags reset regardless, which makes repeated
            // calls harmless.
            context.unbindService(serviceConnection);
        } catch (Exception e) {
        }

        serviceConnection = null;
        mBound = false;
    }

}
