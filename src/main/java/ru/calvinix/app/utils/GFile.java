/*
 * Backs up and restores the app's Realm file and default preferences in the signed-in account's
 * Drive app data folder over the REST API. Both directions get an OAuth token for the app-folder
 * scope and look each file up by name with find; they then upload, creating or overwriting, or
 * download. Preferences travel as the XML that prefsXml writes and restorePrefs reads, and
 * restorePrefs leaves the KEPT keys alone. run moves blocking work off the main thread, and toast
 * posts results back to it.
 */
package ru.calvinix.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import ru.calvinix.app.R;
import ru.calvinix.app.helper.Util;

/**
 * Sync of the listening state with the user's Google Drive (its app data folder, through the
 * Drive REST API): the Realm file read_list_news.realm and the default preferences (progress,
 * favourites, deletions) as a preferences XML file.
 */
public final class GFile {

    /** While a send runs, the time after which another may start anyway; 0 when none runs. */
    public static long timeout = 0L;

    private static final String FILES = "https://www.googleapis.com/drive/v3/files";
    private static final String UPLOAD = "https://www.googleapis.com/upload/drive/v3/files";
    private static final String REALM = "read_list_news.realm";
    private static final String PREFS = "preferences.xml";
    /**
     * Five minutes in milliseconds: how long one send blocks others before a new one may start
     * anyway.
     */
    private static final long SEND_LIMIT = 5 * 60 * 1000L;
    /** Kept from this device on a restore (MainActivity copies them back from TEMPPREF). */
    private static final List<String> KEPT = Arrays.asList("directorio", "sync_enable", "sync_auto",
            "sync_auto_wifi", "sync_auto_interval", "sync_send_date", "sync_get_date");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    /**
     * One shared client for all Drive calls, with 30 seconds to connect and 60 to read.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    private GFile() {
    }

    /** Starts the Google sign-in with access to the Drive app data folder; MainActivity gets 1110. */
    public static void init(Activity activity) {
        // Asks for email plus the app-folder scope, the same scope that token requests later.
        final GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(Scopes.DRIVE_APPFOLDER))
                .build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), 1110);
    }

    /** The signed-in user's email, or "" when nobody is signed in. */
    public static String getDisplayInfo(Context context) {
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account == null || account.getEmail() == null ? "" : account.getEmail();
    }

    /**
     * Uploads the Realm file and the preferences and stores sync_send_date. Off the main thread it
     * runs on the caller's thread (the periodic worker); show tells the result in a toast.
     */
    public static void runSyncSend(Context context, final boolean show) {
        // The application context is used, so the background work holds no activity.
        final Context app = context.getApplicationContext();
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(app);
        if (account == null) {
            toast(app, show, app.getString(R.string.sync_not_signed_in));
            return;
        }
        // The check and the claim happen under one lock so two sends started together cannot both
        // pass. While timeout lies in the future, a new send returns silently, without a toast.
        synchronized (GFile.class) {
            final long now = System.currentTimeMillis();
            if (timeout > now) {
                return;
            }
            timeout = now + SEND_LIMIT;
        }
        run(() -> {
            try {
                final String token = token(app, account);
                final File realm = new File(app.getFilesDir(), REALM);
                // A missing Realm file is skipped; the preferences are always uploaded.
                if (realm.exists()) {
                    upload(token, REALM, read(realm));
                }
                upload(token, PREFS, prefsXml(PreferenceManager.getDefaultSharedPreferences(app).getAll()));
                // The send date is stored only after both uploads succeed.
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sync_send_date", now()).apply();
                toast(app, show, app.getString(R.string.sync_sent));
            } catch (Exception e) {
                toast(app, show, app.getString(R.string.sync_error, String.valueOf(e.getMessage())));
            } finally {
                // The claim is cleared after success or failure, so the next send need not wait
                // the full limit.
                timeout = 0L;
            }
        });
    }

    /**
     * Downloads the Realm file and the preferences and puts them in place, keeping this device's
     * folder and sync settings (also left in "TEMPPREF" for MainActivity), then restarts the app.
     */
    public static void runSyncGet(final Activity activity, final String path, final Boolean wifi,
                                  final Boolean autosync, final String interval) {
        final Context app = activity.getApplicationContext();
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(app);
        if (account == null) {
            toast(app, true, app.getString(R.string.sync_not_signed_in));
            return;
        }
        run(() -> {
            try {
                final String token = token(app, account);
                // The preferences are fetched first: without them the restore stops before
                // anything on this device is overwritten.
                final byte[] prefs = download(token, PREFS);
                if (prefs == null) {
                    toast(app, true, app.getString(R.string.sync_nothing));
                    return;
                }
                final byte[] realm = download(token, REALM);
                if (realm != null) {
                    // A downloaded Realm file replaces the local one byte for byte; when Drive has
                    // none, the local file stays.
                    try (OutputStream out = new FileOutputStream(new File(app.getFilesDir(), REALM))) {
                        out.write(realm);
                    }
                }
                restorePrefs(PreferenceManager.getDefaultSharedPreferences(app), prefs);
                // commit writes synchronously, so these values are on disk before the process
                // restarts.
                app.getSharedPreferences("TEMPPREF", Context.MODE_PRIVATE).edit()
                        .putString("directorio", path)
                        .putBoolean("sync_auto_wifi", wifi)
                        .putBoolean("sync_auto", autosync)
                        .putString("sync_auto_interval", interval)
                        .putString("sync_get_date", now())
                        .commit();
                toast(app, true, app.getString(R.string.sync_received));
                // The restart is posted to the main thread after the success toast.
                new Handler(Looper.getMainLooper()).post(() -> Util.getInstance().restartProcess(activity));
            } catch (Exception e) {
                toast(app, true, app.getString(R.string.sync_error, String.valueOf(e.getMessage())));
            }
        });
    }

    private static void run(Runnable task) {
        // On the main thread the task runs on a new thread; on any other thread it runs inline,
        // blocking the caller until it is done.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(task, "gfile-sync").start();
        } else {
            task.run();
        }
    }

    private static void toast(final Context context, boolean show, final String text) {
        if (show) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
        }
    }

    private static String now() {
        // Day, month, year, hour and minute in the device's locale and time zone.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date());
    }

    private static String token(Context context, GoogleSignInAccount account) throws Exception {
        return GoogleAuthUtil.getToken(context, account.getAccount(), "oauth2:" + Scopes.DRIVE_APPFOLDER);
    }

    private static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[64 * 1024];
            int n;
            // Reads in 64 KiB chunks until read returns -1 or 0, collecting the whole file in
            // memory.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Response call(String token, Request.Builder request) throws IOException {
        final Response response = HTTP.newCall(request.header("Authorization", "Bearer " + token).build()).execute();
        // Any non-2xx response is closed and turned into an IOException carrying the status code;
        // the caller must close a successful response.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Google Drive: HTTP " + response.code());
        }
        return response;
    }

    /** The id of the app data folder's file of that name, or null. */
    private static String find(String token, String name) throws IOException, JSONException {
        // Searches only the app data folder, by exact name, and asks for id and name; when there
        // are several matches, the first is used.
        final HttpUrl url = HttpUrl.parse(FILES).newBuilder()
                .addQueryParameter("spaces", "appDataFolder")
                .addQueryParameter("q", "name = '" + name + "'")
                .addQueryParameter("fields", "files(id,name)")
                .build();
        try (Response response = call(token, new Request.Builder().url(url))) {
            final JSONArray files = new JSONObject(response.body().string()).getJSONArray("files");
            return files.length() == 0 ? null : files.getJSONObject(0).getString("id");
        }
    }

    private static void upload(String token, String name, byte[] data) throws IOException, JSONException {
        final String id = find(token, name);
        final Request.Builder request = new Request.Builder();
        // With no file yet, the upload is a multipart/related create whose first part is the JSON
        // metadata (name and appDataFolder parent) and whose second part is the bytes. Otherwise a
        // media PATCH replaces the existing file's content and keeps its id.
        if (id == null) {
            final String metadata = new JSONObject().put("name", name)
                    .put("parents", new JSONArray().put("appDataFolder")).toString();
            request.url(UPLOAD + "?uploadType=multipart").post(new MultipartBody.Builder()
                    .setType(MediaType.parse("multipart/related"))
                    .addPart(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), metadata))
                    .addPart(RequestBody.create(OCTET, data))
                    .build());
        } else {
            request.url(UPLOAD + "/" + id + "?uploadType=media").patch(RequestBody.create(OCTET, data));
        }
        // The response body is not needed; closing it frees the connection.
        call(token, request).close();
    }

    private static byte[] download(String token, String name) throws IOException, JSONException {
        final String id = find(token, name);
        // A file missing from Drive gives null rather than an error.
        if (id == null) {
            return null;
        }
        try (Response response = call(token, new Request.Builder().url(FILES + "/" + id + "?alt=media"))) {
            return response.body().bytes();
        }
    }

    /** The preferences in the shape of a preferences file. */
    private static byte[] prefsXml(Map<String, ?> all) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", true);
        xml.startTag(null, "map");
        for (Map.Entry<String, ?> e : all.entrySet()) {
            final Object v = e.getValue();
            // A string set becomes a named set element with unnamed string children; a string
            // carries its text as element content.
            if (v instanceof Set) {
                xml.startTag(null, "set").attribute(null, "name", e.getKey());
                for (Object s : (Set<?>) v) {
                    xml.startTag(null, "string").text(String.valueOf(s)).endTag(null, "string");
                }
                xml.endTag(null, "set");
            } else if (v instanceof String) {
                xml.startTag(null, "string").attribute(null, "name", e.getKey()).text((String) v).endTag(null, "string");
            } else if (v != null) {
                // Anything that is not an Integer, Long or Float is written as boolean.
                final String tag = v instanceof Integer ? "int" : v instanceof Long ? "long"
                        : v instanceof Float ? "float" : "boolean";
                // An Integer 3 under key x becomes an int element with name x and value 3.
                xml.startTag(null, tag).attribute(null, "name", e.getKey()).attribute(null, "value", v.toString()).endTag(null, tag);
            }
        }
        xml.endTag(null, "map");
        xml.endDocument();
        return out.toByteArray();
    }

    /** Makes the preferences those of the file, except the keys kept from this device. */
    private static void restorePrefs(SharedPreferences prefs, byte[] data) throws IOException, XmlPullParserException {
        final SharedPreferences.Editor editor = prefs.edit();
        // Collects every key the file sets, so that local keys absent from the file can be removed
        // afterwards.
        final Set<String> names = new HashSet<>();
        final XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new ByteArrayInputStream(data), StandardCharsets.UTF_8.name());
        Set<String> set = null;
        String setName = null;
        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            // The end of a set element stores the collected strings under the set's name. This
            // check comes before the START_TAG filter because the event is an END_TAG.
            if (event == XmlPullParser.END_TAG && set != null && xml.getName().equals("set")) {
                editor.putStringSet(setName, set);
                set = null;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            // Inside a set, every start tag is one member; nextText reads its text and moves to
            // its end tag.
            if (set != null) {
                set.add(xml.nextText());
                continue;
            }
            final String name = xml.getAttributeValue(null, "name");
            // Unnamed tags, such as the map root, and KEPT keys are skipped, so this device's
            // folder and sync settings survive the restore.
            if (name == null || KEPT.contains(name)) {
                continue;
            }
            names.add(name);
            final String value = xml.getAttributeValue(null, "value");
            // A float tag with value "1.5" becomes putFloat(name, 1.5f). Any other tag name falls
            // to boolean, where every value except "true" (case ignored) gives false.
            switch (xml.getName()) {
                case "set":
                    set = new HashSet<>();
                    setName = name;
                    break;
                case "string":
                    editor.putString(name, xml.nextText());
                    break;
                case "int":
                    editor.putInt(name, Integer.parseInt(value));
                    break;
                case "long":
                    editor.putLong(name, Long.parseLong(value));
                    break;
                case "float":
                    editor.putFloat(name, Float.parseFloat(value));
                    break;
                default:
                    editor.putBoolean(name, Boolean.parseBoolean(value));
                    break;
            }
        }
        // Any local key the file did not set, apart from the KEPT keys, is removed, so the result
        // mirrors the backup.
        for (String key : prefs.getAll().keySet()) {
            if (!KEPT.contains(key) && !names.contains(key)) {
                editor.remove(key);
            }
        }
        // commit applies all puts and removals together and waits for the write.
        editor.commit();
    }
}
