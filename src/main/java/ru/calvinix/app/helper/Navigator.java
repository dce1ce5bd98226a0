/*
 * Lazily creates one downloader for the whole process, holding the application context and one
 * OkHttpClient. get makes a blocking GET, adds the app's user agent when there is one, turns a
 * non-success status into an HttpStatusException and returns the body as a string.
 */
package ru.calvinix.app.helper;

import android.content.Context;

import org.jsoup.HttpStatusException;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.calvinix.app.MainApp;

/**
 * Downloads the book site's pages. One instance per process; get runs the request on the calling
 * thread, so it is called from the background tasks only.
 */
public class Navigator {

    private static Navigator instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();

    private Navigator(Context context) {
        this.context = context;
    }

    public static synchronized Navigator getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton holds no activity; it is also
            // what lets userAgent find MainApp.
            instance = new Navigator(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the page text. An HTTP error status throws HttpStatusException, which the callers
     * report as a site error, like the network failures okhttp throws.
     */
    public String get(String url) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        String userAgent = userAgent();
        // Without a MainApp context the request goes out with okhttp's default user agent.
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        // try-with-resources closes the response, and with it the body, on both the error path and
        // the success path.
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpStatusException("HTTP error fetching URL", response.code(), url);
            }
            return response.body().string();
        }
    }

    /**
     * The app's user agent, MainApp.userAgentDownload, read on each request because MainApp
     * replaces it in onCreate.
     */
    private String userAgent() {
        return context instanceof MainApp ? ((MainApp) context).userAgentDownload : null;
    }
}
