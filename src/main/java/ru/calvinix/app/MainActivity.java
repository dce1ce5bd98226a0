/*
 * Hosts one fragment container together with a navigation drawer, toolbar search, a mini player
 * bar, billing callbacks and several dialogs. onCreate sets the saved theme before any view is
 * inflated. It then moves values out of a temporary preferences file, records a per-install id,
 * checks for a newer app version and picks the first screen from the launch intent action or the
 * "startpage" preference. Screens change by replacing R.id.fragment_container, and
 * onBackStackChanged keeps the toolbar's drawer or back behaviour in step with the back stack.
 * onResume refreshes the mini player from the shared PlaylistManager and hides it while the full
 * player fragment tagged "playerbook" is visible.
 */
package ru.calvinix.app;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.onesignal.OneSignal;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import ru.calvinix.app.adapter.RecyclerItem;
import ru.calvinix.app.fragment.AudioPlayerTestNew;
import ru.calvinix.app.fragment.ListNewBooks;
import ru.calvinix.app.fragment.PreferencesFragment;
import ru.calvinix.app.fragment.detailFragment;
import ru.calvinix.app.fragment.listBook;
import ru.calvinix.app.fragment.listdownload;
import ru.calvinix.app.fragment.mainFragment;
import ru.calvinix.app.fragment.searchFragment;
import ru.calvinix.app.fragment.spisok_autor;
import ru.calvinix.app.fragment.spisok_declam;
import ru.calvinix.app.helper.BillingManager;
import ru.calvinix.app.helper.ThemeColors;
import ru.calvinix.app.helper.Util;
import ru.calvinix.app.manager.PlaylistManager;
import ru.calvinix.app.model.book;
import ru.calvinix.app.service.BookDownloadService;
import ru.calvinix.app.service.FeedUpdateWorker;
import ru.calvinix.app.service.PlayerServiceUtil;
import ru.calvinix.app.utils.Apps;
import ru.calvinix.app.utils.AutoUpdateManager;
import ru.calvinix.app.utils.GFile;
import ru.calvinix.app.utils.MySuggestionProvider;
import ru.calvinix.app.viewmodel.MainActivityViewModel;

/**
 * The activity is registered as three listeners. onCreate registers it with the drawer's
 * NavigationView and with the fragment manager's back stack, and onDestroy removes the back stack
 * listener. The BillingManager built in onCreate also reports to it, and those billing callbacks
 * drive the show flag, the paid flag in Apps and the two purchase menu items.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, FragmentManager.OnBackStackChangedListener,
        BillingManager.BillingUpdatesListener {

    /**
     * Request code passed to requestPermissions by requestStoragePermissions.
     * onRequestPermissionsResult does not branch on it; it counts granted storage permissions in
     * whatever result it receives.
     */
    public static final int PERM_REQUEST_STORAGE_CODE = 77;

    /**
     * setShowPlayer sets this to false and setHidelayer sets it to true, so it records which of
     * the two calls last changed the mini player bar.
     */
    public boolean currentplay = false;
    public ActionBarDrawerToggle toggle;
    /**
     * Static, so it outlives a restart of this activity. onCreate loads it from the "dark_theme"
     * preference just before setTheme. onResume compares it with the preference again and restarts
     * the app through Util when they differ, which is how a theme chosen in the settings screen
     * takes effect.
     */
    public static boolean darkTheme = false;
    public Toolbar toolbar;
    /**
     * Default shared preferences, assigned at the very start of onCreate. Most reads are guarded
     * by a null check and often by a contains check as well, so a missing key usually leaves a
     * feature off rather than using the getter's default value.
     */
    public SharedPreferences pm;
    public ActionBar mActBar;
    public DrawerLayout drawer;
    public SearchView searchView;
    /**
     * Filled from ThemeColors.getColors in onResume and in setColorToBars. setColorToBars reads
     * index 0 for the toolbar and navigation bar and index 4 for the status bar, so the array must
     * hold at least five entries.
     */
    public static int[] colors;
    /**
     * Taken from the MainApp application object in onCreate, and fetched again in onResume if it
     * is still null. Every caller checks it for null, and also its current item and audio API,
     * because nothing may be loaded yet.
     */
    public PlaylistManager playlistManager;
    /**
     * Mini player bar. Its click listener looks the current book up in Realm and opens the full
     * player. onResume, setShowPlayer and setHidelayer switch it between VISIBLE and GONE.
     */
    public RelativeLayout relativeLayout;
    /**
     * These four views are the title line, chapter line, cover image and play/pause button of the
     * mini player bar. onCreate binds them, and onResume and setShowPlayer refresh them.
     */
    public TextView textView;
    public TextView textViewGlava;
    public ImageView imageViewStation;
    public ImageButton imageButton;
    /**
     * Result slot for the asynchronous Realm lookups. It is cleared to null before each lookup and
     * filled inside the transaction's execute on Realm's background thread. onSuccess then reads
     * it and calls selectHref only when it is non-null.
     */
    public RecyclerItem foundBook = null;
    /**
     * Support fragment manager, cached in onCreate before any transaction runs. Every screen
     * change goes through it with commitAllowingStateLoss. A change made after onSaveInstanceState
     * therefore does not throw, but it can be lost if the activity is recreated.
     */
    public FragmentManager fragmentManager;
    /**
     * Obtained in onCreate. startSignIn and startGoogleSignIn set its signing-in flag to true, and
     * onActivityResult sets it back to false for RC_SIGN_IN. It stays null if ViewModelProviders
     * throws, and each use checks for that.
     */
    public MainActivityViewModel mViewModel;
    /**
     * Artwork URL last given to Glide for imageViewStation. onResume and setShowPlayer start a new
     * load only when this is empty, or when the current item's URL is non-empty and different.
     * Returning to the screen with the same book therefore does not reload the cover.
     */
    public String urlimag = "";

    /**
     * Created once with the activity and reused. onResume registers it for the "MainPlayer" action
     * and onPause unregisters it. onDestroy unregisters it again inside a try, which absorbs the
     * IllegalArgumentException that unregisterReceiver throws for a receiver that is no longer
     * registered.
     */
    public final BroadcastReceiver miniPlayerReceiver = new MiniPlayerReceiver(this);

    /**
     * Number of searches since the last back-stack pop; while it is above 0, onNewIntent first pops
     * the earlier search's back-stack entry.
     */
    public int search = 0;

    // turns a dotted version string into a comparable number, e.g. "1.2.3" -> 10203
    final long value(String a){
        // Splits at the last dot and recurses on the left part, so each dot multiplies the earlier
        // parts by 100. Tracing "10.0.1": value("10.0") is 10*100+0 = 1000, then 1000*100+1 =
        // 100001. The order is kept only while every part stays below 100; "1.100" gives 200, the
        // same as "2.0". An empty or non-numeric part, as in "1..2" or "1.2b", makes Long.valueOf
        // throw NumberFormatException, which propagates to the caller.
        a = a.trim();
        if (a.contains(".")) {
            final int index = a.lastIndexOf(".");

            return value(a.substring(0, index)) * 100L + value(a.substring(index + 1));
        } else {
            return Long.valueOf(a);
        }
    }

    /**
     * Returns null for a paid user (Apps.pay), so callers that test for null skip the ad without
     * reading the flag themselves. Otherwise it returns the field, which stays null until
     * something assigns it.
     */
    public RewardedVideoAd getmRewardedVideoAd() {
        if(Apps.pay) {
            return null;
        }
        else {
            return mRewardedVideoAd;
        }
    }

    public RewardedVideoAd mRewardedVideoAd = null;

    /**
     * Follows the same rule as getmRewardedVideoAd: null when Apps.pay is set, otherwise the
     * stored interstitial. selectHref and onResume read the field directly and make their own
     * checks.
     */
    public InterstitialAd getmInterstitialAd() {
        if(Apps.pay) {
            return null;
        }
        else {
            return mInterstitialAd;
        }
    }
    public InterstitialAd mInterstitialAd = null;


    private void loadRewardedVideoAd() {
    }

    final void requestNewInterstitial() {
    }

    /**
     * Request code for the FirebaseUI sign-in activity started by startSignIn and
     * startGoogleSignIn. onActivityResult also handles request code 1 (a directory chooser
     * returning "selected_dir") and 1110 (Google sign-in for Drive sync). All three values must
     * stay distinct.
     */
    public static final int RC_SIGN_IN = 9001;
    public boolean rotationEnabled = false;
    /**
     * Orientation toggle item, found in onCreateOptionsMenu. Its visibility follows the
     * "button_orientation" preference. onResume applies it again because that preference can
     * change in the settings screen while the menu already exists.
     */
    public MenuItem menuItemChange = null;
    /**
     * Built in onCreate with this activity as both context and update listener. It stays null if
     * the constructor throws, and every use checks for that. onDestroy calls destroy on it.
     */
    public BillingManager billingManager = null;

    /**
     * Each field holds the last dialog built by the method it is named after, so its buttons can
     * dismiss it.
     */
    public AlertDialog newAppDialog = null;
    public AlertDialog sendEmailDialog = null;
    public AlertDialog removeAdDialog = null;
    public AlertDialog signInDialog = null;


    /**
     * Remove-ads and restore-purchases items, null until onCreateOptionsMenu runs. Billing
     * callbacks change show and apply it to whichever items already exist. onCreateOptionsMenu and
     * onResume apply show again later, so an answer that arrives before the menu exists is not
     * lost.
     */
    public MenuItem menuItemPay = null;
    public MenuItem menuItemRest = null;

    /**
     * Whether the purchase items should be visible. It becomes true in onBileOk and on an empty or
     * null purchase list. It becomes false on a billing error, on a donation purchase, and on a
     * completed or restored purchase.
     */
    public boolean show = false;

    /**
     * Returns true only when both read and write external storage are granted; if either is
     * missing it returns false. Unlike requestStoragePermissions it has no SDK check, so on older
     * versions it reports the permissions granted at install.
     */
    public boolean isStoragePermissionGiven() {
        if(ContextCompat.checkSelfPermission(getApplicationContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    /**
     * Runtime permission requests exist only from Android M on, so on older versions this method
     * does nothing. It asks only for the permissions not yet granted, write before read, after an
     * explanatory toast whose failure is ignored. The outcome arrives in
     * onRequestPermissionsResult. When both are already granted the list is empty and no system
     * dialog appears.
     */
    public void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionCheck = this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
            int permissionCheck2 = this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            List<String> listPermissionsNeeded = new ArrayList<String>();
            if(permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }

            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if(!listPermissionsNeeded.isEmpty()) {
                try {
                    Util.getInstance().toast(this, getResources().getString(R.string.message_pla));
                }catch (Exception ex){}
                this.requestPermissions(listPermissionsNeeded.toArray(new String[0]), PERM_REQUEST_STORAGE_CODE);
            }
        }
    }
    /**
     * Startup runs in a fixed order. First come the theme and preference reads, then
     * super.onCreate and the layout. Then preference migration, the install id, the update check,
     * billing and the version notice. After that come mini player wiring, toolbar and drawer, the
     * ViewModel, the first screen, and finally the download service. The theme must be set before
     * super.onCreate and setContentView so the inflated views use the light or dark style.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Uses reflection to force ViewConfiguration's private sHasPermanentMenuKey flag to false,
        // so the toolbar shows its overflow button even on devices with a hardware menu key. If
        // the field is missing or not accessible, the exception is swallowed and the device
        // default stays.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);}catch (Exception ex){}

        this.pm = PreferenceManager.getDefaultSharedPreferences(this);
        if(this.pm != null) {
            MainActivity.darkTheme = this.pm.getBoolean("dark_theme", false);
        }
        this.setTheme(MainActivity.darkTheme ? R.style.AppThemeDark : R.style.AppTheme);


        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        this.setTitle(this.getResources().getString(R.string.app_name));

        try{
            // One-time migration. Values left in the private "TEMPPREF" file are copied into the
            // default preferences, and then the file is cleared. The two string keys are copied
            // only when non-empty, so an empty leftover cannot overwrite a saved directory or sync
            // date. The two booleans and the interval are copied whenever their key is present.
            final SharedPreferences prefs = this.getSharedPreferences("TEMPPREF", Context.MODE_PRIVATE);
            if(prefs != null && this.pm != null) {
                if (prefs.contains("directorio") && !prefs.getString("directorio", "").isEmpty()) {
                    // Each apply writes to the in-memory preferences at once and saves to disk in
                    // the background, so values copied here can be read later in this same
                    // onCreate.
                    this.pm.edit().putString("directorio", prefs.getString("directorio", "")).apply();
                }
                if (prefs.contains("sync_get_date") && !prefs.getString("sync_get_date", "").isEmpty()) {

                    this.pm.edit().putString("sync_get_date", prefs.getString("sync_get_date",
                            "")).apply();
                }
                if (prefs.contains("sync_auto")) {
                    this.pm.edit().putBoolean("sync_auto", prefs.getBoolean("sync_auto", false)).apply();
                }

                if (prefs.contains("sync_auto_wifi")) {
                    this.pm.edit().putBoolean("sync_auto_wifi", prefs.getBoolean("sync_auto_wifi", false)).apply();
                }

                if (prefs.contains("sync_auto_interval")) {
                    this.pm.edit().putString("sync_auto_interval", prefs.getString("sync_auto_interval", "1")).apply();
                }
                // Clearing TEMPPREF after the copy makes the migration run once. On the next
                // launch every contains check fails and nothing is copied again. An exception
                // anywhere in this block skips the remaining steps, including this clear.
                final SharedPreferences.Editor ed = prefs.edit();
                ed.clear().apply();
            }
        }catch (Exception ec){
        }

        // The keep-screen-on window flag is added only when "disable_sleep" exists and is true. It
        // applies to this activity's window.
        if(this.pm != null && this.pm.contains("disable_sleep")  && this.pm.getBoolean("disable_sleep", false)) {
            try {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }catch (Exception ex){}
        }


        // Copies the "changeview" preference into the shared Apps.change flag so other code can
        // read it without touching preferences. When the key is absent, Apps.change keeps whatever
        // value it already had.
        if(this.pm != null && this.pm.contains("changeview")) {
            try {
                Apps.change = this.pm.getBoolean("changeview", false);
            }catch (Exception ec){
            }
        }


        // Per-install id. On the launch that creates the id, the UUID is only stored and
        // Apps.USERID is not set here; onResume fills Apps.USERID from the stored value. On later
        // launches the else branch copies the stored id into Apps.USERID directly.
        if(this.pm != null && !this.pm.contains("uniqueID")) {
            String id = "";
            try {
                id = UUID.randomUUID().toString();
            }catch (Exception ex){

            }
            if(!TextUtils.isEmpty(id)) {
                try {
                    this.pm.edit().putString("uniqueID", id).apply();
                } catch (Exception ec) {
                }
            }
        } else {
            if(this.pm != null && this.pm.contains("uniqueID")) {
                try {
                    Apps.USERID = this.pm.getString("uniqueID", "");
                }  catch (Exception ec) {
                }
            }
        }

        try {
            // Requests hardware acceleration for this window. The flag and the mask are the same
            // constant, so only that one bit changes.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }catch (Exception ex){}

        // The update check runs only when the "updateapp" key exists and is true, so an install
        // with no saved value makes no check. web_update(false) starts UpdateCheckTask without a
        // progress indicator.
        if(this.pm != null) {
            if (this.pm.contains("updateapp") && this.pm.getBoolean("updateapp", true)) {

                this.web_update(false);
            }
        }

        try {
            this.billingManager = new BillingManager(this, this);
        } catch (Exception ex) {
        }


        // Decides whether to show the release notes (newApp). If "lastreadingbookfolder" exists,
        // both inner branches compare the saved "version" with the installed one through value().
        // A newer install stores its version and shows the dialog; a missing saved version is
        // stored and also shows it. Without that key, the first launch only records the version,
        // and later launches take the same comparison path.
        if(this.pm != null && this.pm.contains("lastreadingbookfolder")) {
            if (!this.pm.contains("newapp")) {
                // "newapp" is set to true the first time either branch runs. The later branches
                // only check that it is still true before comparing versions.
                this.pm.edit().putBoolean("newapp", true).apply();
                String version = "";
                try {
                    // getVersionName can fail; the version then stays empty and the whole
                    // comparison is skipped for this launch, leaving the stored "version"
                    // unchanged.
                    version = Apps.getVersionName(this);
                }catch (Exception ex){}
                if(!TextUtils.isEmpty(version)) {
                    if(this.pm.contains("version")) {
                       String savedVersion = this.pm.getString("version", "");
                       if(!TextUtils.isEmpty(savedVersion)) {
                           // Worked case: saved "1.2.9" and installed "1.3.0" give 10209 < 10300,
                           // so "1.3.0" is stored and the dialog opens. On the next launch both
                           // sides give 10300 and nothing is shown. Equal or older installed
                           // versions also show nothing, so the dialog appears once per upgrade.
                           if (this.value(savedVersion.trim()) < this.value(version)) {
                               this.pm.edit().putString("version", version).apply();
                               this.newApp();
                           }
                       }

                    } else {
                        this.pm.edit().putString("version", version).apply();
                        this.newApp();
                    }
                }
            }
            else if (this.pm.contains("newapp") && this.pm.getBoolean("newapp", true)) {
                String version = "";
                try {
                    version = Apps.getVersionName(this);
                }catch (Exception ex){}
                if(!TextUtils.isEmpty(version)) {
                    if(this.pm.contains("version")) {
                        String savedVersion = this.pm.getString("version", "");
                        if(!TextUtils.isEmpty(savedVersion)) {
                            if (this.value(savedVersion.trim()) < this.value(version)) {
                                this.pm.edit().putString("version", version).apply();
                                this.newApp();
                            }
                        }
                    } else {
                        this.pm.edit().putString("version", version).apply();
                        this.newApp();
                    }
                }
            }
        } else { // начальное состояние
            // On a first install the version is stored without calling newApp, so no release notes
            // appear on the very first launch.
            if(this.pm != null && !this.pm.contains("newapp")) { //если приложение только установили
                this.pm.edit().putBoolean("newapp", true).apply();
                String version = "";
                try {
                    version = Apps.getVersionName(this);
                }catch (Exception ex){}
                if(!TextUtils.isEmpty(version)) {
                    this.pm.edit().putString("version", version).apply();
                }
            }
            else if(this.pm != null && this.pm.contains("newapp") && this.pm.getBoolean("newapp", true)) {
                String version = "";
                try {
                    version = Apps.getVersionName(this);
                }catch (Exception ex){}
                if(!TextUtils.isEmpty(version)) {
                    if(this.pm.contains("version")) {
                        String savedVersion = this.pm.getString("version", "");
                        if(!TextUtils.isEmpty(savedVersion)) {
                            if (this.value(savedVersion.trim()) < this.value(version)) {
                                this.pm.edit().putString("version", version).apply();
                                this.newApp();
                            }
                        }

                    } else {
                        this.pm.edit().putString("version", version).apply();
                        this.newApp();
                    }
                }
            }
        }

        // Tapping the mini player opens the full player for the book currently in the playlist.
        // The book folder of the current item is used as an id to find the book in the
        // "read_list_news.realm" file. If the playlist, its current item or the folder is missing,
        // the tap does nothing.
        this.relativeLayout = findViewById(R.id.rellay);
        this.relativeLayout.setOnClickListener(v -> {

            if(MainActivity.this.playlistManager != null) {
                if(MainActivity.this.playlistManager.getCurrentItem() != null) {
                    if(!TextUtils.isEmpty(MainActivity.this.playlistManager.getCurrentItem().getBookFolder())) {
                        final String bookid = MainActivity.this.playlistManager.getCurrentItem().getBookFolder();

                            Realm bookhistory = null;
                            RealmConfiguration config = null;
                            // Building the configuration throws when Realm has not been
                            // initialised in this process. The catch then calls Realm.init and
                            // tries once more. If that also fails, config stays null and the tap
                            // is ignored.
                            try {
                                config = new RealmConfiguration.Builder().name("read_list_news.realm").build();

                            } catch (Exception ex) {
                                try {
                                    Realm.init(MainActivity.this);
                                    config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                } catch (Exception ec) {
                                }
                            }

                            if (config != null) {
                                try {
                                    // Each Realm.getInstance must be matched by a close. Here the
                                    // onSuccess and onError callbacks close it, and the catch
                                    // below closes it if executeTransactionAsync throws before any
                                    // callback is scheduled.
                                    bookhistory = Realm.getInstance(config);

                                    if (bookhistory != null) {
                                        // The Realm is copied into a final local because the
                                        // anonymous callbacks below can only capture final or
                                        // effectively final variables, and bookhistory is
                                        // reassigned above.
                                        final Realm finalBookhistory = bookhistory;
                                        try {
                                            // execute runs on Realm's background thread and builds
                                            // foundBook from the match. onSuccess reads it back
                                            // on the calling thread after the transaction ends.
                                            MainActivity.this.foundBook = null;
                                            bookhistory.executeTransactionAsync(new Realm.Transaction() {
                                                @Override
                                                public void execute(Realm realm) {
                                                    // execute receives Realm's own background instance
                                                    // rather than bookhistory, so all queries inside the
                                                    // transaction go through this realm parameter.
                                                    if (!realm.isEmpty() && realm != null) {
                                                        String searchbookid = "";
                                                        // For any non-empty bookid this condition holds, so
                                                        // the alternative id is the trimmed folder plus a
                                                        // newline. The query below then matches a stored id
                                                        // equal to either form. For example, " 42 " tries "
                                                        // 42 " and "42\n".
                                                        if (!TextUtils.isEmpty(bookid) &&TextUtils.isEmpty("")) {
                                                            searchbookid = bookid.trim()+"\n";
                                                        }
                                                        // проверяем что такая книга есть
                                                        final book dat_book = realm.where(book.class).equalTo("id", bookid).or().equalTo("id", searchbookid).findFirst();
                                                        if(dat_book != null) {

                                                            try {

                                                                // The managed book object belongs to the
                                                                // transaction's background Realm and cannot be used
                                                                // on the UI thread after execute returns. Its values
                                                                // are therefore copied into a plain RecyclerItem
                                                                // here. If any getter throws, foundBook stays null.
                                                                foundBook = new RecyclerItem(dat_book.getCategoryBook(),
                                                                        dat_book.getUrlCategoryBook(), "", dat_book.getCountPlus(),
                                                                        dat_book.getCountMinus(), dat_book.getTime(), dat_book.getAutor1Href(),
                                                                        dat_book.getAutor2Href(), dat_book.getDeklamator1Href(), dat_book.getDeklamator2Href(),
                                                                        dat_book.getId(), dat_book.getCikle(), dat_book.getUrlCikle(), dat_book.getAutor1(),
                                                                        dat_book.getAutor2(), dat_book.getKratkoeOpisanie(), dat_book.getDeklamator1(),
                                                                        dat_book.getDeklamator2(), dat_book.getUrlImage(), dat_book.getUrlBook(), dat_book.getTitleBook());

                                                            }catch(Exception ec){
                                                            }
                                                        }
                                                    }
                                                }
                                            }, new Realm.Transaction.OnSuccess() {
                                                @Override
                                                public void onSuccess() {
                                                    // Realm delivers onSuccess on the looper thread that
                                                    // started the transaction, here the UI thread. That
                                                    // is why selectHref can commit a fragment
                                                    // transaction directly.
                                                    if(MainActivity.this.foundBook != null) {
                                                        try {
                                                            MainActivity.this.selectHref();
                                                        }catch(Exception ec){
                                                        }
                                                    }
                                                    if (finalBookhistory != null && !finalBookhistory.isClosed()) {
                                                        finalBookhistory.close();
                                                    }
                                                }
                                            }, new Realm.Transaction.OnError() {
                                                @Override
                                                public void onError(Throwable error) {
                                                    if (finalBookhistory != null && !finalBookhistory.isClosed()) {
                                                        finalBookhistory.close();
                                                    }
                                                }
                                            });
                                        } catch (Exception ec) {
                                            // Reached only when executeTransactionAsync throws
                                            // synchronously. No callback will run in that case, so
                                            // the Realm is closed here instead.
                                            if (!finalBookhistory.isClosed()) {
                                                finalBookhistory.close();
                                            }
                                        }
                                    }
                                } catch (Exception ec) {
                                }
                            }
                    }
                }
            }
        });
        this.textView = findViewById(R.id.textTekst);
        this.textViewGlava = findViewById(R.id.textTekstView);
        this.imageViewStation = findViewById(R.id.imageTekst);
        this.imageButton = findViewById(R.id.button_play);
        // Both branches call invokePausePlay, which toggles playback. The icon and content
        // description are chosen from the state read before the toggle: a tap while playing shows
        // the play icon, and a tap while paused shows the stop icon. With no playlist or audio API
        // the tap is ignored.
        this.imageButton.setOnClickListener(v -> {
            if(MainActivity.this.playlistManager != null &&
                    MainActivity.this.playlistManager.getAudioApi() != null) {
                if(MainActivity.this.playlistManager.getAudioApi().isPlaying()) {
                    try {
                        MainActivity.this.playlistManager.invokePausePlay();
                    }catch (Exception ec){
                    }
                    MainActivity.this.imageButton.setContentDescription("Плей");
                    MainActivity.this.imageButton.setImageResource(R.drawable.icon_play);
                }
                else {
                    if(MainActivity.this.playlistManager != null &&
                            MainActivity.this.playlistManager.getAudioApi() != null) {
                        try {
                            MainActivity.this.playlistManager.invokePausePlay();
                        }catch (Exception ec){
                        }
                        MainActivity.this.imageButton.setContentDescription("Пауза");
                        MainActivity.this.imageButton.setImageResource(R.drawable.icon_stop);
                    }
                }
            }
        });

       try {
           // The playlist manager comes from the application object, the same source onResume
           // falls back to. onDestroy undoes PlayerServiceUtil.bind with unBind. If either call
           // throws, playlistManager may stay null until onResume tries again.
           this.playlistManager = ((MainApp) this.getApplication()).getPlaylistManager();
           PlayerServiceUtil.bind(this);
       }catch (Exception ec){
       }


        this.toolbar = findViewById(R.id.toolbar);
        this.drawer = findViewById(R.id.drawer_layout);



        // The toolbar is made the support action bar before the drawer toggle is created and
        // before the fragment manager is cached. The back stack listener added here calls
        // syncActionBarArrowState after every back stack change, and onDestroy removes it.
        this.setSupportActionBar(this.toolbar);
        this.fragmentManager = this.getSupportFragmentManager();
        this.fragmentManager.addOnBackStackChangedListener(this);

        try {
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception ec) {}

        // DrawerToggle receives this activity twice, plus the drawer, the toolbar and the two
        // accessibility strings for opening and closing. The override restyles the drawer on every
        // slide callback, so the work below repeats many times while the drawer is dragged or
        // animating.
        this.toggle = new DrawerToggle(this, this, drawer, toolbar, R.string.open_drawer,R.string.close_drawer) {
            @Override
            public void onDrawerSlide(final @NonNull View drawerView, final float slideOffset){
                 super.onDrawerSlide(drawerView, slideOffset);
                 if(drawerView != null) {
                     try {
                         // Colors are first read with the older getColor(int). On Android M and
                         // later they are read again with the theme-aware overload, so themed
                         // color resources resolve against the current theme.
                         int textColor = getResources().getColor(R.color.text_color_primary);
                         int lineColor = getResources().getColor(R.color.colorPrimary);
                         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            textColor = getResources().getColor(R.color.text_color_primary, getTheme());
                            lineColor = getResources().getColor(R.color.colorPrimary, getTheme());
                         }


                         // Moves the drawer's top edge down in step with the slide so that, fully
                         // open, it starts just below the toolbar. With the toolbar bottom at 168
                         // px and the drawer half open (slideOffset 0.5), the top is set to 84 px;
                         // fully open, it reaches 168.
                         drawerView.setTop((int) (toolbar.getBottom() * slideOffset));
                         drawerView.setBackgroundColor(getResources().getColor(R.color.toolbar_bg));

                         final NavigationView nav = drawerView.findViewById(R.id.nav_view);
                         if(nav != null) {
                             // Each non-empty menu title is rebuilt as a span with a fixed size of
                             // 18 density-scaled pixels and the primary text color. At density 2.0
                             // the size is 36 px; the int cast truncates, so density 2.625 gives
                             // 47 px. Rebuilding an already styled title works because toString
                             // drops the earlier spans before the new ones are applied.
                             for (int i = 0; i < nav.getMenu().size(); i++) {

                                 final MenuItem item = nav.getMenu().getItem(i);
                                 if (item != null) {
                                     if (!TextUtils.isEmpty(item.getTitle().toString())) {
                                         String alreadyTitled = item.getTitle().toString();
                                         final Spannable sb = new SpannableString(alreadyTitled);
                                         sb.setSpan(new AbsoluteSizeSpan((int) (getResources().getDisplayMetrics().density * 18)), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                         try {
                                             sb.setSpan(new ForegroundColorSpan(textColor), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                         }catch (Exception ec){}
                                         item.setTitle(sb);
                                     }
                                 }
                             }

                             try {
                                 // The NavigationView's first child is expected to be its internal
                                 // NavigationMenuView. The cast and the background color sit
                                 // inside a try, so a different child leaves the default
                                 // background in place.
                                 final NavigationMenuView navigationMenuView = (NavigationMenuView) nav.getChildAt(0);
                                 navigationMenuView.setBackgroundColor(lineColor);
                             }catch (Exception ec){}
                         }

                     }catch (Exception ec){}
                 }
            }
        };

        // syncState is called after the listener is attached, so the toggle's icon matches whether
        // the drawer starts open or closed.
        this.toggle.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
        this.drawer.addDrawerListener(this.toggle);
        this.toggle.syncState();

        final NavigationView navigationView1 = findViewById(R.id.nav_view);
        // The NavigationView reports drawer taps to onNavigationItemSelected, which also closes
        // the drawer.
        navigationView1.setNavigationItemSelectedListener(this);

        try {
            this.mViewModel = ViewModelProviders.of(this).get(MainActivityViewModel.class);
        }catch (Exception ec) {
        }


        // The start screen is chosen only when the container is empty. After a configuration
        // change the fragment manager restores the previous fragment, findFragmentById returns it,
        // and this whole block is skipped, so the user stays on the same screen. mainFragment is
        // added without a back stack entry, and each screen chosen below replaces it with an
        // entry, so Back returns to mainFragment.
        final Fragment fragment_current = this.fragmentManager.findFragmentById(R.id.fragment_container);
        final Bundle bundle = new Bundle();
        if(fragment_current == null) {
            final Fragment fragment = new mainFragment();
            this.fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();

            final Intent intent = this.getIntent();

            // Three custom actions open their list directly. Any other non-empty action that is
            // not ACTION_MAIN falls into the default case, which applies the "startpage" logic of
            // a normal launch with one difference. An unrecognised startpage there runs the
            // fallback block, while the ACTION_MAIN branch leaves mainFragment shown.
            if(intent != null && !TextUtils.isEmpty(this.getIntent().getAction()) && !this.getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                switch (this.getIntent().getAction()) {
                    case "ru.calvinix.app.reads":{
                        // The same listBook class is opened for several lists, told apart only by
                        // the "razdel" argument ("play_list", "favorit_list" or "read_list"). Each
                        // list also gets its own back stack name.
                        final Fragment fragment_list_read = new listBook();
                        bundle.putString("razdel", "play_list");
                        fragment_list_read.setArguments(bundle);
                        this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();
                    }
                    break;
                    case "ru.calvinix.app.favors":{
                        final Fragment fragment_list_favorite = new listBook();
                        bundle.putString("razdel", "favorit_list");
                        fragment_list_favorite.setArguments(bundle);
                        this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_favorite).addToBackStack("list_favorite").commitAllowingStateLoss();
                    }
                    break;
                    case "ru.calvinix.app.news":{
                        final Fragment fragment_list_book_news = new ListNewBooks();
                        this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_book_news).addToBackStack("list_new_books").commitAllowingStateLoss();
                    }
                    break;
                    default: {
                        // A start page counts as configured only when "startpage" exists and is
                        // not "0". In that case the "Book_count" and "NewBooks" keys are deleted
                        // first. apply updates the in-memory preferences at once, so every
                        // contains check after this sees them as gone.
                        if(this.pm != null && this.pm.contains("startpage") && !this.pm.getString("startpage", "0").equals("0")) {


                            if (this.pm.contains("Book_count")) {
                                try {
                                    this.pm.edit().remove("Book_count").apply();
                                }catch (Exception ex) {}
                            }
                            if (this.pm.contains("NewBooks")) {
                                try {
                                    this.pm.edit().remove("NewBooks").apply();
                                }catch (Exception ex) {}
                            }

                            // Maps the stored choice "1" to "8" onto cases 0 to 7; anything else
                            // becomes -1. For example, "3" gives 2, which opens the play list, and
                            // "8" gives 7, which resumes the last book.
                            int userchoutput = -1;
                            String string = this.pm.getString("startpage", "0");
                            if (string != null) {
                                switch (string) {
                                    case "1":
                                        userchoutput = 0;
                                        break;
                                    case "2":
                                        userchoutput = 1;
                                        break;
                                    case "3":
                                        userchoutput = 2;
                                        break;
                                    case "4":
                                        userchoutput = 3;
                                        break;
                                    case "5":
                                        userchoutput = 4;
                                        break;
                                    case "6":
                                        userchoutput = 5;
                                        break;
                                    case "7":
                                        userchoutput = 6;
                                        break;
                                    case "8":
                                        userchoutput = 7;
                                        break;
                                    default:
                                        userchoutput = -1;
                                        break;
                                }
                            }
                        // Case 0 keeps mainFragment. Cases 1 to 6 open new books, the play list,
                        // favourites, spisok_autor, spisok_declam and the read list. Case 7
                        // reopens the last book through Realm and falls back to the play list when
                        // it cannot be found.
                        switch(userchoutput) {
                            default: {
                                // Fallback when no start page applies. If "Book_count" is above 0,
                                // the new-books list opens. Otherwise the play list opens, but
                                // only if "lastreadingtitle" and "lastreadinghttp" both hold
                                // non-null strings. If neither condition holds, mainFragment
                                // stays.
                                if (this.pm.contains("Book_count") && this.pm.contains("NewBooks")) {
                                    if (this.pm.getInt("Book_count", 0) > 0) {
                                        final Fragment fragment_list_book_news = new ListNewBooks();
                                        this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_book_news).addToBackStack("list_new_books").commitAllowingStateLoss();
                                    } else {
                                        if (this.pm.contains("lastreadingtitle") && this.pm.contains("lastreadinghttp")) {
                                            final String lastreadinghttp = this.pm.getString("lastreadinghttp", null);
                                            final String lastreadingtitle = this.pm.getString("lastreadingtitle", null);
                                            if (lastreadinghttp != null && lastreadingtitle != null) {
                                                final Fragment fragment_list_read = new listBook();
                                                bundle.putString("razdel", "play_list");
                                                fragment_list_read.setArguments(bundle);
                                                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();
                                            }
                                        }
                                    }
                                } else {
                                    if (this.pm.contains("lastreadingtitle") && this.pm.contains("lastreadinghttp")) {
                                        final String lastreadinghttp = this.pm.getString("lastreadinghttp", null);
                                        final String lastreadingtitle = this.pm.getString("lastreadingtitle", null);
                                        if (lastreadinghttp != null && lastreadingtitle != null) {
                                            final Fragment fragment_list_read = new listBook();
                                            bundle.putString("razdel", "play_list");
                                            fragment_list_read.setArguments(bundle);
                                            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();
                                        }
                                    }
                                }
                            }
                            break;

                            case 0:
                                break;
                            case 1:{
                                final Fragment fragment_list_book_news = new ListNewBooks();
                                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_book_news).addToBackStack("list_new_books").commitAllowingStateLoss();

                            }
                            break;
                            case 2:{
                                final Fragment fragment_list_read = new listBook();
                                bundle.putString("razdel", "play_list");
                                fragment_list_read.setArguments(bundle);
                                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();
                            }
                            break;
                            case 3:{
                                final Fragment fragment_list_favorite = new listBook();
                                bundle.putString("razdel", "favorit_list");
                                fragment_list_favorite.setArguments(bundle);
                                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_favorite).addToBackStack("list_favorite").commitAllowingStateLoss();
                            }
                            break;
                            case 4:{
                                final Fragment fragment_autor = new spisok_autor();
                                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_autor).addToBackStack("spisok_autor").commitAllowingStateLoss();
                            }
                            break;
                            case 5: {
                                final Fragment fragment_declam = new spisok_declam();
                                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_declam).addToBackStack("spisok_declamator").commitAllowingStateLoss();
                            }
                            break;

                            case 6: {
                                final Fragment fragment_list_read = new listBook();
                                bundle.putString("razdel", "read_list");
                                fragment_list_read.setArguments(bundle);
                                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_read").commitAllowingStateLoss();
                            }
                            break;
                            case 7: {
                                // Resumes the last book. The saved "lastreadingbookfolder" is
                                // looked up in Realm the same way as a mini player tap. A missing
                                // key or an empty value opens the play list straight away instead.
                                if(this.pm != null && this.pm.contains("lastreadingbookfolder")) {
                                    final String bookid = this.pm.getString("lastreadingbookfolder", null);
                                    if (!TextUtils.isEmpty(bookid)) {
                                        Realm bookhistory = null;
                                        RealmConfiguration config = null;
                                        try {
                                            config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception ex) {
                                            try {
                                                Realm.init(this);
                                                config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                            } catch (Exception ec) {
                                            }
                                        }

                                        if (config != null) {
                                            try {
                                                bookhistory = Realm.getInstance(config);

                                                if (bookhistory != null) {
                                                    final Realm finalBookhistory = bookhistory;
                                                    try {
                                                        // Cleared before the lookup so that a book found by
                                                        // an earlier tap or launch cannot be opened when
                                                        // this lookup finds nothing.
                                                        MainActivity.this.foundBook = null;
                                                        bookhistory.executeTransactionAsync(new Realm.Transaction() {
                                                            @Override
                                                            public void execute(Realm realm) {
                                                                if (!realm.isEmpty() && realm != null) {
                                                                    String searchbookid = "";
                                                                    if (!TextUtils.isEmpty(bookid) & TextUtils.isEmpty("")) {
                                                                        searchbookid = bookid.trim()+"\n";
                                                                    }
                                                                    // проверяем что такая книга есть
                                                                    final book dat_book = realm.where(book.class).equalTo("id", bookid).or().equalTo("id", searchbookid).findFirst();
                                                                    if (dat_book != null) {

                                                                        try {

                                                                            foundBook = new RecyclerItem(dat_book.getCategoryBook(),
                                                                                    dat_book.getUrlCategoryBook(), "", dat_book.getCountPlus(),
                                                                                    dat_book.getCountMinus(), dat_book.getTime(), dat_book.getAutor1Href(),
                                                                                    dat_book.getAutor2Href(), dat_book.getDeklamator1Href(), dat_book.getDeklamator2Href(),
                                                                                    dat_book.getId(), dat_book.getCikle(), dat_book.getUrlCikle(), dat_book.getAutor1(),
                                                                                    dat_book.getAutor2(), dat_book.getKratkoeOpisanie(), dat_book.getDeklamator1(),
                                                                                    dat_book.getDeklamator2(), dat_book.getUrlImage(), dat_book.getUrlBook(), dat_book.getTitleBook());

                                                                        } catch (Exception ec) {
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }, new Realm.Transaction.OnSuccess() {
                                                            @Override
                                                            public void onSuccess() {
                                                                // Unlike the mini player tap, a failed lookup here
                                                                // still changes the screen: when foundBook is null,
                                                                // the play list opens.
                                                                try {
                                                                    if (MainActivity.this.foundBook != null) {
                                                                        MainActivity.this.selectHref();
                                                                    } else {
                                                                        final Fragment fragment_list_read = new listBook();
                                                                        // This Bundle is created inside the callback and
                                                                        // shadows the outer one, so the play list receives
                                                                        // only its "razdel" key.
                                                                        final Bundle bundle = new Bundle();
                                                                        bundle.putString("razdel", "play_list");
                                                                        fragment_list_read.setArguments(bundle);
                                                                        MainActivity.this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();

                                                                    }
                                                                } catch (Exception ec) {
                                                                }
                                                                if (finalBookhistory != null && !finalBookhistory.isClosed()) {
                                                                    finalBookhistory.close();
                                                                }
                                                            }
                                                        }, new Realm.Transaction.OnError() {
                                                            @Override
                                                            public void onError(Throwable error) {
                                                                if (finalBookhistory != null && !finalBookhistory.isClosed()) {
                                                                    finalBookhistory.close();
                                                                }
                                                            }
                                                        });
                                                    } catch (Exception ec) {
                                                        if (!finalBookhistory.isClosed()) {
                                                            finalBookhistory.close();
                                                        }
                                                    }
                                                }
                                            } catch (Exception ec) {
                                            }
                                        }
                                    } else {

                                        final Fragment fragment_list_read = new listBook();
                                        bundle.putString("razdel", "play_list");
                                        fragment_list_read.setArguments(bundle);
                                        this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();

                                    }

                                } else {
                                    final Fragment fragment_list_read = new listBook();
                                    bundle.putString("razdel", "play_list");
                                    fragment_list_read.setArguments(bundle);
                                    this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();
                                }
                            }

                            break;
                        }
                        } else {
                            // No start page is set in this branch, so the new-books count decides.
                            // More than 0 opens the new-books list. Otherwise the last played
                            // book's stored title and lastreadinghttp, when both are present, open
                            // the play list.
                            if (this.pm != null && this.pm.contains("Book_count") && this.pm.contains("NewBooks")) {
                                if (this.pm.getInt("Book_count", 0) > 0) {
                                    final Fragment fragment_list_book_news = new ListNewBooks();
                                    this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_book_news).addToBackStack("list_new_books").commitAllowingStateLoss();
                                } else {
                                    if (this.pm.contains("lastreadingtitle") && this.pm.contains("lastreadinghttp")) {
                                        final String lastreadinghttp = this.pm.getString("lastreadinghttp", null);
                                        final String lastreadingtitle = this.pm.getString("lastreadingtitle", null);
                                        if (lastreadinghttp != null && lastreadingtitle != null) {
                                            final Fragment fragment_list_read = new listBook();
                                            bundle.putString("razdel", "play_list");
                                            fragment_list_read.setArguments(bundle);
                                            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();
                                        }
                                    }
                                }
                            }
                            else {
                                if (this.pm != null && this.pm.contains("lastreadingtitle") && this.pm.contains("lastreadinghttp")) {
                                    final String lastreadinghttp = this.pm.getString("lastreadinghttp", null);
                                    final String lastreadingtitle = this.pm.getString("lastreadingtitle", null);
                                    if (lastreadinghttp != null && lastreadingtitle != null) {
                                        final Fragment fragment_list_read = new listBook();
                                        bundle.putString("razdel", "play_list");
                                        fragment_list_read.setArguments(bundle);
                                        this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            } else {
                // Normal launch with ACTION_MAIN or no action at all. The start page handling
                // matches the branch above, except that case 0 and unrecognised values share the
                // empty default and keep mainFragment.
                if(this.pm != null && this.pm.contains("startpage") && !this.pm.getString("startpage", "0").equals("0")) {


                    if (this.pm.contains("Book_count")) {
                        try {
                            this.pm.edit().remove("Book_count").apply();
                        }catch (Exception ex) {}
                    }
                    if (this.pm.contains("NewBooks")) {
                        try {
                            this.pm.edit().remove("NewBooks").apply();
                        }catch (Exception ex) {}
                    }

                    int userchoutput = -1;
                    String string = this.pm.getString("startpage", "0");
                    if (string != null) {
                        switch (string) {
                            case "1":
                                userchoutput = 0;
                                break;
                            case "2":
                                userchoutput = 1;
                                break;
                            case "3":
                                userchoutput = 2;
                                break;
                            case "4":
                                userchoutput = 3;
                                break;
                            case "5":
                                userchoutput = 4;
                                break;
                            case "6":
                                userchoutput = 5;
                                break;
                            case "7":
                                userchoutput = 6;
                                break;
                            case "8":
                                userchoutput = 7;
                                break;
                            default:
                                userchoutput = -1;
                                break;
                        }
                    }
                    switch(userchoutput) {
                        case 1:{
                            final Fragment fragment_list_book_news = new ListNewBooks();
                            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_book_news).addToBackStack("list_new_books").commitAllowingStateLoss();

                        }
                        break;
                        case 2:{
                            final Fragment fragment_list_read = new listBook();
                            bundle.putString("razdel", "play_list");
                            fragment_list_read.setArguments(bundle);
                            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();
                        }
                        break;
                        case 3:{
                            final Fragment fragment_list_favorite = new listBook();
                            bundle.putString("razdel", "favorit_list");
                            fragment_list_favorite.setArguments(bundle);
                            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_favorite).addToBackStack("list_favorite").commitAllowingStateLoss();
                        }
                        break;
                        case 4:{
                            final Fragment fragment_autor = new spisok_autor();
                            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_autor).addToBackStack("spisok_autor").commitAllowingStateLoss();
                        }
                        break;
                        case 5: {
                            final Fragment fragment_declam = new spisok_declam();
                            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_declam).addToBackStack("spisok_declamator").commitAllowingStateLoss();
                        }
                        break;

                        case 6: {
                            final Fragment fragment_list_read = new listBook();
                            bundle.putString("razdel", "read_list");
                            fragment_list_read.setArguments(bundle);
                            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_read").commitAllowingStateLoss();
                        }
                        break;
                        case 7: {
                            // Case 7 for a normal launch, the same as above. It looks up
                            // "lastreadingbookfolder" in Realm, opens the player through
                            // selectHref on a match, and opens the play list on a miss or when no
                            // folder is stored.
                            if(this.pm != null && this.pm.contains("lastreadingbookfolder")) {
                                final String bookid = this.pm.getString("lastreadingbookfolder", null);
                                if (!TextUtils.isEmpty(bookid)) {
                                    Realm bookhistory = null;
                                    RealmConfiguration config = null;
                                    try {
                                        config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                    } catch (Exception ex) {
                                        try {
                                            Realm.init(this);
                                            config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception ec) {
                                        }
                                    }

                                    if (config != null) {
                                        try {
                                            bookhistory = Realm.getInstance(config);

                                            if (bookhistory != null) {
                                                final Realm finalBookhistory = bookhistory;
                                                try {
                                                    MainActivity.this.foundBook = null;
                                                    bookhistory.executeTransactionAsync(new Realm.Transaction() {
                                                        @Override
                                                        public void execute(Realm realm) {
                                                            if (!realm.isEmpty() && realm != null) {
                                                                String searchbookid = "";
                                                                if (!TextUtils.isEmpty(bookid) & TextUtils.isEmpty("")) {
                                                                    searchbookid = bookid.trim()+"\n";
                                                                }
                                                                // проверяем что такая книга есть
                                                                final book dat_book = realm.where(book.class).equalTo("id", bookid).or().equalTo("id", searchbookid).findFirst();
                                                                if (dat_book != null) {

                                                                    try {

                                                                        foundBook = new RecyclerItem(dat_book.getCategoryBook(),
                                                                                dat_book.getUrlCategoryBook(), "", dat_book.getCountPlus(),
                                                                                dat_book.getCountMinus(), dat_book.getTime(), dat_book.getAutor1Href(),
                                                                                dat_book.getAutor2Href(), dat_book.getDeklamator1Href(), dat_book.getDeklamator2Href(),
                                                                                dat_book.getId(), dat_book.getCikle(), dat_book.getUrlCikle(), dat_book.getAutor1(),
                                                                                dat_book.getAutor2(), dat_book.getKratkoeOpisanie(), dat_book.getDeklamator1(),
                                                                                dat_book.getDeklamator2(), dat_book.getUrlImage(), dat_book.getUrlBook(), dat_book.getTitleBook());

                                                                    } catch (Exception ec) {
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }, new Realm.Transaction.OnSuccess() {
                                                        @Override
                                                        public void onSuccess() {
                                                            try {
                                                                if (MainActivity.this.foundBook != null) {
                                                                    MainActivity.this.selectHref();
                                                                } else {
                                                                    final Fragment fragment_list_read = new listBook();
                                                                    final Bundle bundle = new Bundle();
                                                                    bundle.putString("razdel", "play_list");
                                                                    fragment_list_read.setArguments(bundle);
                                                                    MainActivity.this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();

                                                                }
                                                            } catch (Exception ec) {
                                                            }
                                                            if (finalBookhistory != null && !finalBookhistory.isClosed()) {
                                                                finalBookhistory.close();
                                                            }
                                                        }
                                                    }, new Realm.Transaction.OnError() {
                                                        @Override
                                                        public void onError(Throwable error) {
                                                            if (finalBookhistory != null && !finalBookhistory.isClosed()) {
                                                                finalBookhistory.close();
                                                            }
                                                        }
                                                    });
                                                } catch (Exception ec) {
                                                    if (!finalBookhistory.isClosed()) {
                                                        finalBookhistory.close();
                                                    }
                                                }
                                            }
                                        } catch (Exception ec) {
                                        }
                                    }
                                } else {

                                    final Fragment fragment_list_read = new listBook();
                                    bundle.putString("razdel", "play_list");
                                    fragment_list_read.setArguments(bundle);
                                    this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();

                                }

                            } else {
                                final Fragment fragment_list_read = new listBook();
                                bundle.putString("razdel", "play_list");
                                fragment_list_read.setArguments(bundle);
                                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();
                            }
                        }

                        break;
                        default:
                            break;
                    }
                } else {
                    // Fallback for a normal launch with no start page, the same as the fallback
                    // above. New books open while "Book_count" is positive; otherwise the play
                    // list opens when the last book's title and lastreadinghttp are stored.
                    if (this.pm != null && this.pm.contains("Book_count") && this.pm.contains("NewBooks")) {
                        if (this.pm.getInt("Book_count", 0) > 0) {
                            final Fragment fragment_list_book_news = new ListNewBooks();
                            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_book_news).addToBackStack("list_new_books").commitAllowingStateLoss();
                        } else {
                            if (this.pm.contains("lastreadingtitle") && this.pm.contains("lastreadinghttp")) {
                                final String lastreadinghttp = this.pm.getString("lastreadinghttp", null);
                                final String lastreadingtitle = this.pm.getString("lastreadingtitle", null);
                                if (lastreadinghttp != null && lastreadingtitle != null) {
                                    final Fragment fragment_list_read = new listBook();
                                    bundle.putString("razdel", "play_list");
                                    fragment_list_read.setArguments(bundle);
                                    this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();
                                }
                            }
                        }
                    }
                    else {
                        if (this.pm != null && this.pm.contains("lastreadingtitle") && this.pm.contains("lastreadinghttp")) {
                            final String lastreadinghttp = this.pm.getString("lastreadinghttp", null);
                            final String lastreadingtitle = this.pm.getString("lastreadingtitle", null);
                            if (lastreadinghttp != null && lastreadingtitle != null) {
                                final Fragment fragment_list_read = new listBook();
                                bundle.putString("razdel", "play_list");
                                fragment_list_read.setArguments(bundle);
                                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_play").commitAllowingStateLoss();
                            }
                        }
                    }
                }
            }
        }
        // Starts BookDownloadService through ExoPlayer's DownloadService helper. A plain service
        // start that Android 8 and later refuse from the background throws IllegalStateException,
        // so that case retries with startForeground. Any other failure is ignored.
        try {
            DownloadService.start(this, BookDownloadService.class);
        }catch(IllegalStateException iex) {
            try {
                DownloadService.startForeground(this, BookDownloadService.class);
            }catch(Exception ec){
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Opens the full player for foundBook. The fragment is tagged "playerbook", so onResume and
     * onActivityResult can find it later and check whether it is visible.
     */
    private void selectHref() {
        final Bundle bundle = new Bundle();
        // selectHref requires foundBook to be non-null. The interstitial shows only when it is
        // loaded and the app is not paid.
        if (this.mInterstitialAd != null && this.mInterstitialAd.isLoaded() && !Apps.pay) {
            try {
                this.mInterstitialAd.show();
            } catch (Exception ec) {
            }
        }
        // Bundle keys do not always match the getter names. "razdel" and "urlrazdel" take
        // getRazdel1 and getUrlrazdel1, while "cikle" and "urlcikle" take getRazdel and
        // getUrlrazdel. If a key is renamed here, it must be renamed wherever these arguments are
        // read.
        bundle.putBoolean("bookseria", false);
        bundle.putString("id", this.foundBook.getId());
        bundle.putString("href", this.foundBook.getUrl());
        bundle.putString("title", this.foundBook.getTitle());
        bundle.putString("razdel", this.foundBook.getRazdel1());
        bundle.putString("urlrazdel", this.foundBook.getUrlrazdel1());
        bundle.putString("cikle", this.foundBook.getRazdel());
        bundle.putString("urlcikle", this.foundBook.getUrlrazdel());
        bundle.putString("deklamator", this.foundBook.getDeklamator1());
        bundle.putString("deklamator2", this.foundBook.getDeklamator2());
        bundle.putString("kratkoe", this.foundBook.getKratkoe());
        bundle.putString("autor", this.foundBook.getAutor1());
        bundle.putString("autor2", this.foundBook.getAutor2());
        bundle.putString("urlimage", this.foundBook.getUrlImage());
        bundle.putString("time", this.foundBook.getTime());
        bundle.putString("plus", this.foundBook.getPlus());
        bundle.putString("minus", this.foundBook.getMinus());
        bundle.putString("deklamator1Url", this.foundBook.getDeklamator1Href());
        bundle.putString("deklamator2Url", this.foundBook.getDeklamator2Href());
        bundle.putString("autor1Url", this.foundBook.getAutor1Href());
        bundle.putString("autor2Url", this.foundBook.getAutor2Href());
        final Fragment fragment_player = new AudioPlayerTestNew();
        fragment_player.setArguments(bundle);
        // The player replaces the current screen with a back stack entry, so Back returns to
        // whatever was showing before, including mainFragment at startup.
        this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_player, "playerbook").addToBackStack("booksPlayer_new").commitAllowingStateLoss();
    }

    /**
     * Shows the release-notes dialog built from R.string.release; if that string is empty or the
     * lookup fails, nothing is shown. One button opens this app's store page and the other only
     * closes the dialog. onCreate calls it after an upgrade, and the drawer item new_mobile_app
     * calls it on demand.
     */
    private void newApp() {
        String message = "";
        try {
            message = this.getResources().getString(R.string.release);
        }catch (Exception ec){
        }
        if(!TextUtils.isEmpty(message)) {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                final LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    // Inflated with a null parent because the AlertDialog supplies the container
                    // once setView is called.
                    final View create_component = inflater.inflate(R.layout.new_home_dialog, null);
                    TextView donatetext = create_component.findViewById(R.id.text_d);
                    donatetext.setText(message);
                    builder.setView(create_component);
                    final Button B1 = create_component.findViewById(R.id.button_way1);
                    try {
                        B1.setOnClickListener(v -> {
                            // The market: scheme asks a store app to open this package's page. If
                            // no activity handles it, ActivityNotFoundException leads to a second
                            // attempt with the store's web page. NO_HISTORY and MULTIPLE_TASK keep
                            // the store out of this activity's stack. NEW_DOCUMENT is added from
                            // Lollipop on, and CLEAR_WHEN_TASK_RESET before that.
                            final Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getPackageName());
                            final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            else
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                MainActivity.this.startActivity(goToMarket);
                            } catch (final ActivityNotFoundException e) {
                                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                            }

                            try {
                                if (MainActivity.this.newAppDialog != null) {
                                    MainActivity.this.newAppDialog.dismiss();
                                }
                            } catch (Exception ec) {
                            }

                        });
                    } catch (Exception ec) {
                    }
                    final Button B2 = create_component.findViewById(R.id.button_way2);
                    try {
                        B2.setOnClickListener(v -> {
                            if (MainActivity.this.newAppDialog != null) {
                                MainActivity.this.newAppDialog.dismiss();
                            }

                        });
                    } catch (Exception ec) {
                    }
                    // The dialog is stored in newAppDialog before show, because both button
                    // listeners run later and dismiss it through that field.
                    MainActivity.this.newAppDialog = builder.create();
                    MainActivity.this.newAppDialog.show();

                }
            } catch (Exception ec) {
            }
        }
    }

    /**
     * Shows the donation dialog. Its four buttons start billing flows for "donation300",
     * "donation500", "donation1000" and "donation1500" and then dismiss the dialog. Without a
     * billingManager the purchase buttons only close it. The fifth button just dismisses.
     */
    private void removeAd() {
        try{
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            final LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                final View create_component = inflater.inflate(R.layout.buy_layout, null);

                final Button B1 = create_component.findViewById(R.id.buy1);
                try {
                    B1.setOnClickListener(v -> {
                        if(MainActivity.this.billingManager != null) {

                            try {
                                // These product ids must match the four that onPurchasesUpdated
                                // accepts. A purchase under any other id would not set Apps.pay
                                // there.
                                MainActivity.this.billingManager.initiatePurchaseFlow("donation300");
                            } catch (Exception ec) {
                            }
                        }
                        try {
                            if( MainActivity.this.removeAdDialog != null) {
                                MainActivity.this.removeAdDialog.dismiss();
                            }}catch (Exception ec){ }

                    });
                }catch (Exception ec) {}

                final Button B2 = create_component.findViewById(R.id.buy5);
                try {
                    B2.setOnClickListener(v -> {
                        if(MainActivity.this.billingManager != null) {

                            try {
                                MainActivity.this.billingManager.initiatePurchaseFlow("donation500");
                            } catch (Exception ec) {
                            }
                        }
                        try {
                            if( MainActivity.this.removeAdDialog != null) {
                                MainActivity.this.removeAdDialog.dismiss();
                            }}catch (Exception ec){ }

                    });
                }catch (Exception ec) {}

                final Button B3 = create_component.findViewById(R.id.buy10);
                try {
                    B3.setOnClickListener(v -> {
                        if(MainActivity.this.billingManager != null) {

                            try {
                                MainActivity.this.billingManager.initiatePurchaseFlow("donation1000");
                            } catch (Exception ec) {
                            }
                        }
                        try {
                            if( MainActivity.this.removeAdDialog != null) {
                                MainActivity.this.removeAdDialog.dismiss();
                            }}catch (Exception ec){ }

                    });
                }catch (Exception ec){}

                final Button B4 = create_component.findViewById(R.id.buy15);
                try {
                    B4.setOnClickListener(v -> {
                        if(MainActivity.this.billingManager != null) {

                            try {
                                MainActivity.this.billingManager.initiatePurchaseFlow("donation1500");
                            } catch (Exception ec) {
                            }
                        }
                        try {
                            if( MainActivity.this.removeAdDialog != null) {
                                MainActivity.this.removeAdDialog.dismiss();
                            }}catch (Exception ec){ }

                    });
                }catch (Exception ec) {}

                final Button B5 = create_component.findViewById(R.id.button_close);
                try {
                    B5.setOnClickListener(v -> {
                        if (MainActivity.this.removeAdDialog != null) {
                            MainActivity.this.removeAdDialog.dismiss();
                        }

                    });
                }catch (Exception ec) {}

                builder.setView(create_component);
                // Stored in removeAdDialog so the button handlers and onPremiumPurchaseCompleted
                // can dismiss it.
                MainActivity.this.removeAdDialog = builder.create();
                MainActivity.this.removeAdDialog.show();
            }
        }catch (Exception ec){}
    }

    /**
     * Explains battery optimisation before sending the user to settings. OK calls
     * ShowPermissionDialog, the neutral button opens the manual in a browser, and Cancel just
     * closes the dialog. setCancelable(false) means Back and outside taps do not close it, so one
     * of the three buttons must be pressed.
     */
    private void showDozeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.setting_doze_title));
        builder.setMessage(getResources().getString(R.string.setting_doze_title)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {
                    // ShowPermissionDialog runs before the dialog is cancelled, so the settings
                    // screen is started while this dialog is still closing.
                    MainActivity.this.ShowPermissionDialog();
                    dialog.cancel();
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {
                    dialog.cancel();
                })
                .setNeutralButton(getResources().getString(R.string.instr), (dialog, id) -> {

                    final Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse("https://help.example/manual/"));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        MainActivity.this.startActivity(intent1);
                    }catch (Exception ec){
                    }
                    dialog.cancel();
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true when the system still applies battery optimisation to this package. Returns
     * false when the package is exempt or the PowerManager cannot be obtained.
     * isIgnoringBatteryOptimizations exists only from Android M, so onCreateOptionsMenu checks the
     * SDK level before calling this.
     */
    public boolean isBatteryOptimized() {
        final String pkg = this.getPackageName();
        final PowerManager pm1 = (PowerManager) this.getSystemService(POWER_SERVICE);
        if(pm1 != null) {
            return !pm1.isIgnoringBatteryOptimizations(pkg);
        } else {
            return false;
        }
    }

    /**
     * Sends the user to the system list of battery optimisation exemptions. It returns at once
     * when no PowerManager is available or the app is already exempt. If no activity can show that
     * list, the manual opens in a browser instead. After the settings screen starts, a red centred
     * toast shows R.string.close_doze.
     */
    public void ShowPermissionDialog() {
        final Intent intentnew = new Intent();
        final String packageNew = getPackageName();
        final PowerManager pm1 = (PowerManager) this.getSystemService(POWER_SERVICE);
        if(pm1 == null || pm1.isIgnoringBatteryOptimizations(packageNew)) {
            return;
        }

        intentnew.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        intentnew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // resolveActivity checks first that some settings screen handles this action, because some
        // devices have none and startActivity would then throw.
        if (intentnew.resolveActivity(getPackageManager()) != null) {
            try {
                startActivity(intentnew);
                final Toast toast = Toast.makeText(MainActivity.this, (R.string.close_doze), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    // Toast.getView is used to color the text and background. If it returns null,
                    // the call throws, the catch skips the styling, and the toast still shows with
                    // its default look.
                    final TextView v = toast.getView().findViewById(android.R.id.message);
                    final View toastView = toast.getView();
                    if (v != null && toastView != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception e2) {}
                        toastView.setBackgroundColor(Color.RED);
                    }
                }catch (Exception ec) {}
                toast.show();
            }catch(Exception ec){
                // If starting the settings screen fails, the toast shows the first non-empty text
                // from the exception's cause, then its localised message, then its plain message.
                // If all are empty, no toast is shown.
                if(ec.getCause() != null && !TextUtils.isEmpty(ec.getCause().getLocalizedMessage())) {
                    try {
                        final Toast toast = Toast.makeText(MainActivity.this, ec.getCause().getLocalizedMessage(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            final TextView v = toast.getView().findViewById(android.R.id.message);
                            final View toastView = toast.getView();
                            if (v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception e2) {}
                                toastView.setBackgroundColor(Color.RED);
                            }
                        }catch (Exception ec2) {}
                        toast.show();
                    }catch (Exception ec2){
                    }
                }
                else if(!TextUtils.isEmpty(ec.getLocalizedMessage())) {
                    try {
                        final Toast toast = Toast.makeText(MainActivity.this, ec.getLocalizedMessage(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            final TextView v = toast.getView().findViewById(android.R.id.message);
                            final View toastView = toast.getView();
                            if (v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception e2) {}
                                toastView.setBackgroundColor(Color.RED);
                            }
                        }catch (Exception ec2) {}
                        toast.show();
                    }catch (Exception ec3){
                    }
                }
                else if(!TextUtils.isEmpty(ec.getMessage())) {
                    try {
                        final Toast toast = Toast.makeText(MainActivity.this, ec.getMessage(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            final TextView v = toast.getView().findViewById(android.R.id.message);
                            final View toastView = toast.getView();
                            if (v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception e2) {}
                                toastView.setBackgroundColor(Color.RED);
                            }
                        }catch (Exception ec2) {}
                        toast.show();
                    }catch (Exception ec3){
                    }
                }
            }
        } else {
            // Without a handler for the exemption list, the manual page opens instead so the user
            // can change the setting by hand.
            final Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setData(Uri.parse("https://help.example/manual/"));
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                MainActivity.this.startActivity(intent1);
            }catch (Exception ec){

            }

        }
    }

    /**
     * Runs on every return to the screen, so it applies again anything that may have changed
     * elsewhere. That covers the theme and bar colors, the orientation item, billing state, the
     * mini player bar, notification cleanup, purchase item visibility, the install id, and the
     * bar's visibility against the full player.
     */
    @Override
    public void onResume() {
        if(this.mRewardedVideoAd != null) {
        }

        super.onResume();
        if (this.mInterstitialAd != null) {
            try {
                // A new interstitial is requested only when none is loaded or loading, so repeated
                // resumes do not pile up requests.
                if (!this.mInterstitialAd.isLoaded() && !this.mInterstitialAd.isLoading()) {
                    this.requestNewInterstitial();
                }
            }catch (Exception ec) {
            }
            try {
                if (this.mRewardedVideoAd != null && !this.mRewardedVideoAd.isLoaded()) {
                    this.loadRewardedVideoAd();
                }
            }catch (Exception ec) {
            }
        }

        // параметры с настроек
        if(this.pm != null) {
            // This is where a theme chosen in settings takes effect. If the static flag no longer
            // matches the preference, the app restarts, and the next onCreate reads the new value
            // before setTheme.
            if(MainActivity.darkTheme !=this.pm.getBoolean("dark_theme", false)) {
                 Util.getInstance().restartApp(this);
            }
            // Colors are read from preferences on each resume, so a color picked in settings shows
            // on the bars when the user comes back.
            MainActivity.colors = ThemeColors.getColors(this.pm);
            this.setColorToBars();
        }

        try {
            if( this.menuItemChange != null && this.pm != null && this.pm.contains("button_orientation")) {
                this.menuItemChange.setVisible(this.pm.getBoolean("button_orientation", false));
            }
        }catch (Exception ex) {}

        this.setTitle(this.getResources().getString(R.string.app_name));

        // Response code 0 is BillingClient's OK, so with a live connection the purchases are
        // queried again. Otherwise, when getStart() returns 3, the connection is restarted with
        // startServiceConnection(7).
        if(this.billingManager != null && this.billingManager.getBillingClientResponseCode() == 0) {
            this.billingManager.queryPurchases1();
        }
        else if(this.billingManager != null &&
                this.billingManager.getStart() == 3) {
            try {
                this.billingManager.startServiceConnection(7);
            } catch (Exception ec) {
            }
        }

        // The playlist manager may still be null if onCreate's call threw, so it is fetched again
        // before the mini player refresh below.
        if(this.playlistManager == null) {
            this.playlistManager = ((MainApp) this.getApplication()).getPlaylistManager();
        }

       try {
           // Registered for the "MainPlayer" action on every resume and unregistered in onPause,
           // so it receives broadcasts only while this screen is in the foreground.
           this.registerReceiver(this.miniPlayerReceiver, new IntentFilter("MainPlayer"));
       }catch (Exception ec){
       }

        try {
            if (this.playlistManager == null || this.playlistManager.getCurrentItem() == null
                    || this.playlistManager.getAudioApi() == null) {

                if (this.relativeLayout != null) {
                    this.relativeLayout.setVisibility(View.GONE);
                }
            }
        }catch (Exception ec){
        }

        // Refreshes the bar from the current item: first the title, then the chapter line, then
        // the cover and the play/pause icon. The chapter line prefers the audio API's getTit() and
        // falls back to the item's album. When both are empty, the previous text stays.
        if(this.relativeLayout != null) {
            if (this.playlistManager != null &&
                    this.playlistManager.getAudioApi() != null &&
                    this.playlistManager.getCurrentItem() != null) {
                if (!TextUtils.isEmpty(this.playlistManager.getCurrentItem().getTitle())) {
                    try {
                        this.textView.setText(this.playlistManager.getCurrentItem().getTitle());
                    } catch (Exception ec) {
                    }
                }

                String glava = "";
                try {
                    glava = this.playlistManager.getCurrentItem().getAlbum();
                }catch (Exception ec){
                    glava = "";
                }

                String chapterTitle = "";
                try {
                    chapterTitle = this.playlistManager.getAudioApi().getTit();
                }catch (Exception ec){}

                if(!TextUtils.isEmpty(chapterTitle)){
                    try {
                        this.textViewGlava.setText(chapterTitle);
                    } catch (Exception ec) {}
                } else {
                    if(!TextUtils.isEmpty(glava)) {
                        try {
                            this.textViewGlava.setText(glava);
                        } catch (Exception ec) { }
                    }
                }


                // The first load takes the current item's artwork URL into urlimag; later resumes
                // reload only when the item's URL is non-empty and different. Glide loads the
                // image as a bitmap with a crossfade, resized to 132x132 px, with automatic disk
                // caching, and shows default_podcast_xhdpi on error.
                if (TextUtils.isEmpty(this.urlimag)) {
                    try {
                        this.urlimag = this.playlistManager.getCurrentItem().getArtworkUrl();
                    } catch (Exception ec) {
                    }
                    if (!TextUtils.isEmpty(this.urlimag)) {
                        try {
                            Glide.with(this)
                                    .asBitmap()
                                    .load(this.urlimag)
                                    .transition(BitmapTransitionOptions.withCrossFade())
                                    .apply(new RequestOptions()
                                            .override(132, 132)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .error(R.drawable.default_podcast_xhdpi))
                                    .into(this.imageViewStation);
                        } catch (Exception ec1) {
                        }
                    }
                } else {
                    String artworkUrl = "";
                    try {
                        artworkUrl = this.playlistManager.getCurrentItem().getArtworkUrl();
                    } catch (Exception ec) {
                    }
                    if (!TextUtils.isEmpty(artworkUrl) && !TextUtils.equals(artworkUrl, this.urlimag)) {
                        this.urlimag = artworkUrl;
                        try {
                            Glide.with(this)
                                    .asBitmap().load(this.urlimag)
                                    .transition(BitmapTransitionOptions.withCrossFade())
                                    .apply(new RequestOptions()
                                            .override(132, 132)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .error(R.drawable.default_podcast_xhdpi))
                                    .into(this.imageViewStation);
                        } catch (Exception ec1) {
                        }
                    }
                }

                // The icon shows what a tap would do: the stop icon while playing, the play icon
                // while paused. The content description changes with it for accessibility
                // services.
                if(this.playlistManager.getAudioApi().isPlaying()) {

                    this.imageButton.setContentDescription("Пауза");
                    this.imageButton.setImageResource(R.drawable.icon_stop);
                }
                else {
                      this.imageButton.setContentDescription("Плей");
                      this.imageButton.setImageResource(R.drawable.icon_play);
                }

                // The bar is made visible only when no full player fragment is visible, so the
                // full player and the bar are not shown together by this pass.
                try {
                    if (this.fragmentManager != null) {

                        AudioPlayerTestNew player = null;
                        try {
                            player = (AudioPlayerTestNew) this.fragmentManager.findFragmentByTag("playerbook");
                        } catch (Exception ec) {}
                        if (player == null || !player.isVisible()) {
                            this.relativeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ec) {
                }

            } else {
                this.relativeLayout.setVisibility(View.GONE);
            }
        }

        // убираем не нужные нотификации
        try {
            // Clears the OneSignal notifications once the user is back in the app.
            OneSignal.clearOneSignalNotifications();
        }catch (Exception ec) {
        }

        // The purchase items follow show, which billing callbacks may have changed while the menu
        // was not yet built.
        if( this.menuItemPay != null) {
            try {
                this.menuItemPay.setVisible(this.show);
            }catch (Exception ex) {
            }
        }

        if( this.menuItemRest != null) {
            try {
                this.menuItemRest.setVisible(this.show);
            }catch (Exception ex){
            }
        }


        // Makes sure Apps.USERID is set. The stored id is copied when the field is empty. If no id
        // is stored at all, a new UUID is stored, and it also becomes Apps.USERID if that field is
        // still empty.
        try{
            if(TextUtils.isEmpty(Apps.USERID) && this.pm != null && this.pm.contains("uniqueID")) {
                Apps.USERID = this.pm.getString("uniqueID", "");
            }
            else if(this.pm != null && !this.pm.contains("uniqueID")) {
                String id = "";
                try {
                    id = UUID.randomUUID().toString();
                }catch (Exception ex){

                }
                if(!TextUtils.isEmpty(id)) {
                    try {
                        this.pm.edit().putString("uniqueID", id).apply();
                    }catch (Exception ecc){
                    }
                    if(TextUtils.isEmpty(Apps.USERID)) {
                        Apps.USERID = id;
                    }
                }
            }
        }catch(Exception ec){
        }

        // Final visibility pass against the full player fragment. A visible player hides the bar.
        // A hidden player shows the bar through setShowPlayer when the playlist has items, and
        // hides it otherwise. When no player fragment exists, the visibility set above stays.
        try{
            if (this.fragmentManager != null) {
                AudioPlayerTestNew player = null;
                try {
                    player = (AudioPlayerTestNew) this.fragmentManager.findFragmentByTag("playerbook");
                } catch (Exception ec) {}
                if (player != null && player.isVisible()) {
                   this.setHidelayer();
                }
                else {
                    if(player != null) {
                        if (this.playlistManager != null &&
                                this.playlistManager.getCurrentItem() != null) {
                            if (this.playlistManager.getMediaItems() != null && !this.playlistManager.getMediaItems().isEmpty()) {
                               this.setShowPlayer();
                            }
                            else {
                                this.setHidelayer();
                            }
                        }
                        else {
                            this.setHidelayer();
                        }
                    }

                }
            }
        }catch (Exception ec){
        }

        if(this.pm != null) {

        }
    }


    /**
     * Receives search submissions from the toolbar SearchView, whose searchable info points at
     * this activity. An intent without extras returns early, since the query travels in the
     * SearchManager.QUERY extra.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if(intent.getExtras() == null ) return;
        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {

            final String query = intent.getStringExtra(SearchManager.QUERY);

            if(!TextUtils.isEmpty(query)) {


                try {
                    // Saves the query to the recent-suggestions provider so it can appear as a
                    // suggestion in later searches. A failure here does not stop the search.
                    final SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE);
                    suggestions.saveRecentQuery(query, null);
                }catch (Exception ec){
                }

                try {
                    final Fragment fragment_search = new searchFragment();
                    final Bundle b = new Bundle();
                    if(!TextUtils.isEmpty(query)) {
                        // The trimmed query is URL-encoded; for example " war & peace " becomes
                        // "war+%26+peace".
                        b.putString("href", "https://pda.izib.uk/search?q=" + URLEncoder.encode(query.trim(), "UTF-8"));
                        // The title keeps the query exactly as typed, untrimmed, while the address
                        // above uses the trimmed form.
                        b.putString("title", query);

                        fragment_search.setArguments(b);
                        // search counts searches since the last back-stack pop. The first one adds
                        // the back-stack entry; the toolbar up action resets the counter to 0.
                        if (this.search == 0) {
                            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_search).addToBackStack("search").commitAllowingStateLoss();
                            this.search++;
                        } else {
                            // A later search replaces the earlier results under the same one
                            // entry, so one Back press leaves the whole chain of searches at once.
                            // When Back already left the search, the pop finds nothing and the
                            // new results get their own entry.
                            this.fragmentManager.popBackStackImmediate("search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_search).addToBackStack("search").commitAllowingStateLoss();
                        }

                        // Collapses and empties the SearchView after a submission, so the next
                        // search starts from a clean field.
                        if (this.searchView != null) {
                            this.searchView.onActionViewCollapsed();
                            this.searchView.setQuery("", false);
                            this.searchView.clearFocus();
                        }
                    }
                }catch (Exception ec){
                }
            }
        }
    }

    /**
     * Lets the user write a message from a dialog. Send goes ahead only when both subject and text
     * are non-empty. It passes them to Apps.onCrashEmail as text then subject, with an empty third
     * argument, and closes the dialog. If a field is empty, a centred toast asks the user to fill
     * it in and the dialog stays open.
     */
    private void sendEmail() {
        try {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                final View component_alert = inflater.inflate(R.layout.compose_mail_dialog, null);
                final EditText subject = component_alert.findViewById(R.id.reason_content);
                final EditText text = component_alert.findViewById(R.id.reason_content1);
                final Button send = component_alert.findViewById(R.id.button_send);
                try {
                    send.setOnClickListener(view -> {
                        String sub = "";
                        try {
                            sub = subject.getText().toString();
                        }catch (Exception ec){
                        }

                        String te = "";
                        try {
                            te = text.getText().toString();
                        }catch (Exception ec){
                        }

                       if(!TextUtils.isEmpty(sub) && !TextUtils.isEmpty(te)) {
                           Apps.onCrashEmail(MainActivity.this, te, sub, "");

                           try {
                               if( MainActivity.this.sendEmailDialog != null) {
                                   MainActivity.this.sendEmailDialog.dismiss();
                               }
                           }catch (Exception ex){
                           }
                       } else {
                           try{
                               final Toast toast = Toast.makeText(MainActivity.this, "Не все данные заполнены!",
                                       Toast.LENGTH_LONG);
                               toast.setGravity(Gravity.CENTER, 0, 0);
                               try {
                                   final TextView v = toast.getView().findViewById(android.R.id.message);
                                   final View toastView = toast.getView();
                                   if (v != null && toastView != null) {
                                       v.setTextColor(Color.WHITE);
                                       try {
                                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                               v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                           }
                                       }catch (Exception ec) {
                                       }
                                       toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                                   }
                               }catch (Exception ec){
                               }
                               toast.show();
                           }catch (Exception ec){
                           }
                       }


                    });
                }catch (Exception ec){
                }
                final Button B2 = component_alert.findViewById(R.id.button_close);
                try {
                    B2.setOnClickListener(v -> {
                        if(sendEmailDialog != null) {
                            sendEmailDialog.dismiss();
                        }

                    });
                }catch (Exception ec){
                }

                builder.setView(component_alert);
                // The dialog is stored in sendEmailDialog before show, so both button listeners
                // can dismiss it when they run later.
                sendEmailDialog = builder.create();
                sendEmailDialog.show();
            }
        } catch (Exception e1) {
        }
    }


    /**
     * Returns false, so SignIn returns true at once and SignInDialog is not opened from there.
     */
    private boolean shouldStartSignIn() {
        return false;
    }

    /**
     * Returns true when the caller may go on without signing in. Returns false when the sign-in
     * dialog was shown instead, or when an exception occurred.
     */
    public boolean SignIn() {

        try {
            if (this.shouldStartSignIn()) {
                try {
                    this.SignInDialog();
                } catch (Exception ex) {
                }
                return false;
            } else {
                return true;
            }
        }
        catch (Exception ec) {
        }
        return false;
    }

    public int signInProvider = -1;
    /**
     * Dialog with a close button and two provider buttons: buy1 starts the email flow and buy5 the
     * Google flow. Each provider button records its choice in signInProvider before launching,
     * then dismisses the dialog through signInDialog.
     */
    private void SignInDialog(){
        // While the dialog is open with no provider chosen, signInProvider is 0. The buttons set it
        // to 1 (email, startSignIn) or 2 (Google, startGoogleSignIn) before launching.
        this.signInProvider = 0;
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
               final View create_component1 = inflater.inflate(R.layout.google_sig_dialogs, null);
               final Button B1 = create_component1.findViewById(R.id.button_close);
               final Button B2 = create_component1.findViewById(R.id.buy1);
               final Button B3 = create_component1.findViewById(R.id.buy5);

                try {
                    B2.setOnClickListener(v -> {
                        MainActivity.this.signInProvider = 1;
                        try {
                            MainActivity.this.startSignIn();
                        }catch (Exception ec){
                        }

                        try {
                            if (signInDialog != null) {
                                signInDialog.dismiss();
                            }
                        }catch (Exception ex){
                        }
                    });
                }catch (Exception ec){
                }
                try {
                    B3.setOnClickListener(v -> {
                        MainActivity.this.signInProvider = 2;
                        try {
                            MainActivity.this.startGoogleSignIn();
                        }catch (Exception ec){
                        }

                        try {
                            if( signInDialog != null) {
                                signInDialog.dismiss();
                            }
                        }catch (Exception ex){
                        }
                    });
                }catch (Exception ec){
                }
                try {
                    B1.setOnClickListener(v -> {
                        if(MainActivity.this.signInDialog != null) {
                            MainActivity.this.signInDialog.dismiss();
                        }
                    });
                } catch (Exception ec) {
                }
                builder.setView(create_component1);
                this.signInDialog = builder.create();
                this.signInDialog.show();
            }
        }catch (Exception ec){
        }
    }



    /**
     * Launches FirebaseUI for a result with RC_SIGN_IN, and onActivityResult handles the answer.
     * If the launch throws, a toast with R.string.google_play_services appears. The ViewModel's
     * signing-in flag is set to true afterwards either way, and onActivityResult clears it when a
     * result arrives.
     */
    private void startSignIn() {
        // This flow offers only the email provider; startGoogleSignIn is the same flow with Google.
        // Smart Lock is off, so no saved credentials are offered.
        final List<AuthUI.IdpConfig> providers = Collections.singletonList(
                new AuthUI.IdpConfig.EmailBuilder().build());
        // Create and launch sign-in intent
        final Intent intent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setIsSmartLockEnabled(false)
                .build();
        try {
            this.startActivityForResult(intent, RC_SIGN_IN);
        } catch (Exception ec) {
            try {
                final Toast toast = Toast.makeText(MainActivity.this, R.string.google_play_services, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    final TextView v = toast.getView().findViewById(android.R.id.message);
                    final View toastView = toast.getView();
                    if (v != null && toastView != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception e2) {}
                        toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                    }
                }catch (Exception ex) {}
                toast.show();
            }catch (Exception ex1){}
        }
        if(this.mViewModel != null) {
            this.mViewModel.setIsSigningIn(true);
        }
    }

    /**
     * Opened from the dialog's buy5 button and from the retry in showSignInErrorDialog. Its result
     * also comes back under RC_SIGN_IN, so onActivityResult handles both providers in one branch.
     */
    private void startGoogleSignIn() {
        final List<AuthUI.IdpConfig> providers = Collections.singletonList(
                new AuthUI.IdpConfig.GoogleBuilder().build());
        // Create and launch sign-in intent
        final Intent intent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setIsSmartLockEnabled(false)
                .build();
        try {
            this.startActivityForResult(intent, RC_SIGN_IN);
        } catch (Exception ec) {
            try {
                final Toast toast = Toast.makeText(MainActivity.this, R.string.google_play_services, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    final TextView v = toast.getView().findViewById(android.R.id.message);
                    final View toastView = toast.getView();
                    if (v != null && toastView != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                            }
                        }catch (Exception ex) {}
                        toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                    }
                }catch (Exception ex) {}
                toast.show();
            }catch (Exception ex1){}
        }
        if(this.mViewModel != null) {
            this.mViewModel.setIsSigningIn(true);
        }
    }


    /**
     * Back first closes an open drawer and stops there. With the drawer closed and an empty back
     * stack, an exit dialog appears. Yes shuts down the player service and finishes the activity.
     * No sends the user to the home screen and keeps the activity alive. With entries on the
     * stack, the default handling pops the top one.
     */
    @Override
    public void onBackPressed() {

        // The drawer is looked up again here instead of reading the field, so this works the same
        // when onKeyDown or the exit menu item calls it.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        boolean isClose = false;
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            // close drawer first, if we have one
            drawer.closeDrawer(GravityCompat.START);
            isClose = true;

        }
        if(!isClose) {
            // An empty back stack means the base screen is showing, either the fragment added in
            // onCreate or the one that main_book put in place, because other screens are added
            // with a back stack entry.
            if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // -- no user-specific items on back stack, so show leave dialog--
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(this.getResources().getString(R.string.exit_title))
                        .setMessage(this.getResources().getString(R.string.exit))
                        .setPositiveButton(this.getResources().getString(R.string.yes), (arg0, arg1) -> {
                            try {
                                PlayerServiceUtil.shutdownService();
                            }catch (Exception ec){
                            }
                            MainActivity.this.finish();
                        })
                        .setNegativeButton(this.getResources().getString(R.string.no), (arg0, arg1) -> {
                            try {
                                // Starting the home screen with NEW_TASK moves this task to the
                                // background without finishing it, so the app reopens where it was
                                // left.
                                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(intent);
                            }catch (Exception ec){

                            }
                        }).show();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Inflates the menu and finds the purchase and orientation items, which billing callbacks and
     * onResume toggle later. Visibility is applied here too, because billing may have answered
     * before the menu existed. Returns true so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_app, menu);

        try {
            this.menuItemPay = menu.findItem(R.id.remove_ad);
        } catch (Exception ex) {
        }
        try {
        this.menuItemRest = menu.findItem(R.id.restore);
        }  catch (Exception ex) {
        }
        try {
            this.menuItemChange = menu.findItem(R.id.menu_main_change_position);
        }  catch (Exception ex) {
        }

        if(this.menuItemPay != null) {
            try {
                this.menuItemPay.setVisible(this.show);
            } catch (Exception ex) {
            }
        }

        if(this.menuItemRest != null) {
            try {
                this.menuItemRest.setVisible(this.show);
            }catch (Exception ex){
            }
        }

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Get the SearchView and set the searchable configuration
        final MenuItem mSearch = menu.findItem(R.id.menu_main_search);
        // The search item's action view is taken as an AppCompat SearchView. setSearchableInfo
        // with this component makes submissions arrive as ACTION_SEARCH in onNewIntent.
        this.searchView = (SearchView) mSearch.getActionView();
        if (searchManager != null && this.searchView != null) {
            this.searchView.setContentDescription("Поиск");
            this.searchView.setQueryHint("Поиск");
            this.searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        }

        try {
            // The battery optimisation item is made visible only on Android M or later, and only
            // while the app is still optimised.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    this.isBatteryOptimized()) {

                final MenuItem item = menu.findItem(R.id.menu_doze_permission);
                if(item != null) {
                    item.setVisible(true);
                }
            }
        }catch (Exception ex) {
        }


        try {
            if (this.menuItemChange != null && this.pm != null && this.pm.contains("button_orientation")) {
                this.menuItemChange.setVisible(this.pm.getBoolean("button_orientation", false));
            }
        }catch (Exception ex) {
        }

       return true;
    }

    /**
     * After the switch, the result of super.onOptionsItemSelected is returned for every item,
     * handled here or not. Toolbar navigation taps go to the listener set in
     * syncActionBarArrowState instead.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.exit:
                this.onBackPressed();
                break;
            // Both items open the preferences screen tagged "settings". onActivityResult finds it
            // by that tag to call setSyncGooleDrive(false) after a failed Drive sign-in.
            case R.id.nastroyki:
            case R.id.menu_main_players:
                final Fragment settings = new PreferencesFragment();
                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, settings, "settings").addToBackStack("setting").commitAllowingStateLoss();

                break;
            case R.id.menu_main_mail:
                this.sendEmail();
                break;
            case R.id.menu_doze_permission:
                 this.showDozeDialog();
                 break;
            // Restore runs only when a billingManager exists; without one the item does nothing.
            case R.id.restore:
            if(this.billingManager != null) {
                try {
                   this.billingManager.restorePurchases();
                }catch (Exception ec){
                }
            }
             break;
            // The donation dialog opens only when billingManager exists, since its buttons need it
            // to start a purchase.
            case R.id.remove_ad:
            if(this.billingManager != null) {
                try {
                    this.removeAd();
                }catch (Exception ec){
                }
            }
            break;
            // Rate dialog. OK opens this package's store page with the same market-then-web
            // fallback and flags as newApp; the negative button just closes it.
            case R.id.menu_main_rate:
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(this.getResources().getString(R.string.rate_title));
                builder.setMessage(this.getResources().getString(R.string.rate_content));
                builder.setPositiveButton(this.getResources().getText(R.string.ok), (dialog, which) -> {
                    final Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getPackageName());
                    final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    else
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        MainActivity.this.startActivity(goToMarket);
                    } catch (final ActivityNotFoundException e) {
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                    }
                    dialog.dismiss();

                });
                builder.setNegativeButton(this.getResources().getText(R.string.notnow), (dialog, which) -> {
                    dialog.dismiss();

                });
                builder.show();
            break;
            // Rotation can be switched only while a book is loaded, meaning the audio API and
            // current item are present. Each switch shows a toast naming the new state.
            case R.id.menu_main_change_position:
                if(this.playlistManager != null) {
                    if (this.playlistManager.getAudioApi() != null &&
                            this.playlistManager.getCurrentItem() !=  null) {
                        // rotationEnabled is the rotation state, not persisted. It flips only
                        // while a book is loaded; otherwise a toast asks the user to start
                        // playback first.
                        this.rotationEnabled = !this.rotationEnabled;
                        if (this.rotationEnabled) {
                            try {
                                this.playlistManager.enableRotation();
                            } catch (Exception ec) {
                            }
                        } else {
                            try {
                                this.playlistManager.disableRotation();
                            } catch (Exception ec) {
                            }
                        }

                        if (this.rotationEnabled) {
                            try {
                                final Toast toast = Toast.makeText(MainActivity.this, "Включено",
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    final TextView v = toast.getView().findViewById(android.R.id.message);
                                    final View toastView = toast.getView();
                                    if (v != null && toastView != null) {
                                        v.setTextColor(Color.WHITE);
                                        toastView.setBackgroundColor(Color.parseColor("#388E3C"));
                                    }
                                } catch (Exception e2) {}
                                toast.show();
                            } catch (Exception ec) {
                            }
                        }
                        else {
                            try {
                                final Toast toast = Toast.makeText(MainActivity.this, "Выключено",
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    final TextView v = toast.getView().findViewById(android.R.id.message);
                                    final View toastView = toast.getView();
                                    if (v != null && toastView != null) {
                                        v.setTextColor(Color.WHITE);
                                        toastView.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception e2) {}
                                toast.show();
                            } catch (Exception ec) {
                            }
                        }
                    }
                    else {
                        try {
                            final Toast toast = Toast.makeText(MainActivity.this, "Необходимо запустить проигрывание!",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                final TextView v = toast.getView().findViewById(android.R.id.message);
                                final View toastView = toast.getView();
                                if (v != null && toastView != null) {
                                    v.setTextColor(Color.WHITE);
                                    toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                                }
                            } catch (Exception e2) {}
                            toast.show();
                        } catch (Exception ec) {
                        }
                    }
                }
                else {
                    try {
                        final Toast toast = Toast.makeText(MainActivity.this, "Необходимо запустить проигрывание!",
                                Toast.LENGTH_LONG);
                        toast.setGravity( Gravity.CENTER, 0, 0);
                        try {
                            final TextView v = toast.getView().findViewById(android.R.id.message);
                            final View toastView = toast.getView();
                            if(v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                            }
                        }catch (Exception ec) {
                        }
                        toast.show();
                    }catch (Exception ec){
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer items either swap the content screen or open pages in other apps. Each list screen
     * goes on the back stack under its own name. main_book replaces the content without adding an
     * entry. The drawer closes after any item, and returning true marks the tapped item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        final Bundle fragmentBundle = new Bundle();
        switch (item.getItemId()) {
            case R.id.new_news_book:{
                final Fragment fragment_new_books = new ListNewBooks();
                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_new_books).addToBackStack("list_new_books").commitAllowingStateLoss();
            }
            break;
            case R.id.new_mobile_app:
                // Reopens the release notes on demand; unlike the startup check, no version
                // comparison is made.
                this.newApp();
                break;
            case R.id.new_play_book:{
                final Fragment fragment_list_play = new listBook();
                fragmentBundle.putString("razdel", "play_list");
                fragment_list_play.setArguments(fragmentBundle);
                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_play).addToBackStack("list_play").commitAllowingStateLoss();
            }
            break;
            case R.id.new_autor_book:{
                final Fragment fragment_autor = new spisok_autor();
                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_autor).addToBackStack("spisok_autor").commitAllowingStateLoss();
            }
            break;
            case R.id.new_declamator_book:{
                final Fragment fragment_declam = new spisok_declam();
                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_declam).addToBackStack("spisok_declamator").commitAllowingStateLoss();
            }
            break;
            case R.id.new_favorit_book:{
                final Fragment fragment_list_favorite = new listBook();
                fragmentBundle.putString("razdel", "favorit_list");
                fragment_list_favorite.setArguments(fragmentBundle);
                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_favorite).addToBackStack("list_favorite").commitAllowingStateLoss();
            }
            break;
            case R.id.new_read_book: {
                final Fragment fragment_list_read = new listBook();
                fragmentBundle.putString("razdel", "read_list");
                fragment_list_read.setArguments(fragmentBundle);
                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_list_read).addToBackStack("list_read").commitAllowingStateLoss();
            }
            break;
            case R.id.load_book: {
                final Fragment fragment_downloads = new listdownload();
                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_downloads).addToBackStack("spisok_download").commitAllowingStateLoss();
            }
            break;
            case R.id.main_book: {
                final Fragment fragment_main = new mainFragment();
                this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment_main).commitAllowingStateLoss();
            }
           break;
            // The remaining items open store listings or help pages in other apps. nav_rate1 and
            // nav_rate2 try the market: scheme first and fall back to the web listing when that
            // throws.
            case R.id.nav_rate:
             final Intent intent = new Intent(Intent.ACTION_VIEW);
             intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             this.startActivity(intent);

             break;
            case R.id.nav_rate1:
                final Uri uri1 = Uri.parse("market://details?id=com.audiobooks.play");
                final Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    goToMarket1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                else
                    goToMarket1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    this.startActivity(goToMarket1);
                } catch (final Exception e) {
                    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.audiobooks.play")));
                }

                break;
            case R.id.nav_rate2:
                final Uri uri2 = Uri.parse("market://details?id=org.radio.app");
                final Intent goToMarket2 = new Intent(Intent.ACTION_VIEW, uri2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    goToMarket2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                else
                    goToMarket2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    this.startActivity(goToMarket2);
                } catch (final Exception e) {
                    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=org.radio.app")));
                }

                break;

            case R.id.nav_rate4:
                final Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("https://help.example/faq/"));
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    this.startActivity(intent1);
                }catch (Exception ec){
                }
                break;
            case R.id.nav_rate5:
                final Intent intent3 = new Intent(Intent.ACTION_VIEW);
                intent3.setData(Uri.parse("https://help.example/privacy-policy-14"));
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    this.startActivity(intent3);
                }catch (Exception ec){
                }
                break;
        }

        // The drawer is closed after every item, including ones the switch does not handle.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Shows and fills the mini player bar when a book is loaded and the playlist has items;
     * otherwise it hides the bar. It repeats onResume's refresh, including the chapter fallback
     * and the urlimag check, and it also sets currentplay to false. onResume's final pass calls
     * it, and being public, other classes can call it too.
     */
    public void setShowPlayer() {
        this.currentplay = false;
        if(this.relativeLayout != null) {

            if (this.playlistManager != null &&
                    this.playlistManager.getAudioApi() != null &&
                    this.playlistManager.getCurrentItem() != null) {
                if (this.playlistManager.getMediaItems() != null && !this.playlistManager.getMediaItems().isEmpty()) {
                    this.relativeLayout.setVisibility(View.VISIBLE);
                    if (this.playlistManager.getCurrentItem() != null &&
                            !TextUtils.isEmpty(this.playlistManager.getCurrentItem().getTitle())) {
                        try {
                            this.textView.setText(this.playlistManager.getCurrentItem().getTitle());
                        } catch (Exception ec1) {
                        }
                    }

                    String glava = "";

                    // The album is read only when non-empty, so otherwise glava stays "" and the
                    // chapter line depends on getTit() alone.
                    if (!TextUtils.isEmpty(this.playlistManager.getCurrentItem().getAlbum())) {
                        try {
                            glava = this.playlistManager.getCurrentItem().getAlbum();
                        }catch (Exception ec){
                            glava = "";
                        }
                    }

                    String chapterTitle = "";
                    try {
                        chapterTitle = this.playlistManager.getAudioApi().getTit();
                    }catch (Exception ec){}

                    if(!TextUtils.isEmpty(chapterTitle)){
                        try {
                            this.textViewGlava.setText(chapterTitle);
                        } catch (Exception ec) {}
                    } else {
                        if(!TextUtils.isEmpty(glava)) {
                            try {
                                this.textViewGlava.setText(glava);
                            } catch (Exception ec) { }
                        }
                    }

                    // Same artwork rule as in onResume. A first call loads whatever the item has;
                    // later calls load only a different, non-empty URL, so showing the bar again
                    // for the same book does not reload the cover.
                    if (TextUtils.isEmpty(this.urlimag)) {
                        try {
                            this.urlimag = this.playlistManager.getCurrentItem().getArtworkUrl();
                        } catch (Exception ec) {
                        }
                        if (!TextUtils.isEmpty(this.urlimag)) {
                            try {
                                Glide.with(this)
                                        .asBitmap()
                                        .load(this.urlimag)
                                        .transition(BitmapTransitionOptions.withCrossFade())
                                        .apply(new RequestOptions()
                                                .override(132, 132)
                                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                .error(R.drawable.default_podcast_xhdpi))
                                        .into(this.imageViewStation);
                            } catch (Exception ec1) {
                            }
                        }
                    } else {
                        String artworkUrl = "";
                        try {
                            artworkUrl = this.playlistManager.getCurrentItem().getArtworkUrl();
                        } catch (Exception ec) {
                        }
                        if (!TextUtils.isEmpty(artworkUrl) && !TextUtils.equals(artworkUrl, this.urlimag)) {
                            this.urlimag = artworkUrl;
                            try {
                                Glide.with(this)
                                        .asBitmap().load(this.urlimag)
                                        .transition(BitmapTransitionOptions.withCrossFade())
                                        .apply(new RequestOptions()
                                                .override(132, 132)
                                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                .error(R.drawable.default_podcast_xhdpi))
                                        .into(this.imageViewStation);
                            } catch (Exception ec1) {
                            }
                        }
                    }


                    if (this.playlistManager.getAudioApi().isPlaying()) {
                        this.imageButton.setContentDescription("Пауза");
                        this.imageButton.setImageResource(R.drawable.icon_stop);
                    } else {
                        this.imageButton.setContentDescription("Плей");
                        this.imageButton.setImageResource(R.drawable.icon_play);
                    }

                } else {
                    this.relativeLayout.setVisibility(View.GONE);
                }
            } else {
                this.relativeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the bar and sets currentplay to true. onResume calls it while the full player is
     * visible, or when a player exists but there is nothing to play.
     */
    public void setHidelayer(){
        this.currentplay = true;
        if(this.relativeLayout != null) {
            this.relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles three request codes: 1 for a directory chooser, RC_SIGN_IN for FirebaseUI, and 1110
     * for the Drive sign-in. super runs first, so fragments that started activities still receive
     * their results.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen directory arrives in the "selected_dir" extra; without one, the app's
        // external files directory is checked instead. An error dialog names the path when it is
        // missing, unreadable or unwritable. Otherwise dir is stored under "directorio".
        if (resultCode == Activity.RESULT_OK
                && requestCode == 1) {
            // Извлекаем путь к директории, выбранной
            // пользователем
            final String dir =
                    data.getStringExtra("selected_dir");

            // Получаем полный путь к каталогу
            final File f;
            if (dir == null) {
                f = this.getExternalFilesDir(null);
            } else {
                f = new File(dir);
            }
            final Context context = this.getApplicationContext();

            String error = null;

            if (f != null) {

                if (!f.exists()) {
                    error = String.format(
                            context.getString(R.string.error_dir_not_exist), dir);
                } else if (!f.canRead()) {
                    error = String.format(
                            context.getString(R.string.error_cannot_read_dir), dir);
                } else if (!f.canWrite()) {
                    error = String.format(
                            context.getString(R.string.error_cannot_write_dir), dir);
                }
            }

            if (error == null) {
                // Установка выбранного нового пути
                if(this.pm != null) {
                    this.pm.edit().putString("directorio", dir).apply();
                }
            }
            else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(error);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
        else if(requestCode == RC_SIGN_IN) {
            // fromResultIntent gives null when the user left the flow with Back. The signing-in
            // flag is cleared before the outcome is examined, so a failure resets it too.
            final IdpResponse response = IdpResponse.fromResultIntent(data);

            if(this.mViewModel != null) {
                this.mViewModel.setIsSigningIn(false);
            }

            // Successfully signed in
            if (resultCode == RESULT_OK) {
                // On success, openOtziv(true) is called on whichever of two screens is visible.
                // The full player tagged "playerbook" is checked first, then the detail screen
                // tagged "detailnew". If neither is visible, nothing further happens.
                if(this.fragmentManager != null) {
                    if(response != null) {
                        AudioPlayerTestNew player = null;
                        try {
                            player = (AudioPlayerTestNew) this.fragmentManager.findFragmentByTag("playerbook");
                        } catch (Exception ec) {}
                        if (player != null && player.isVisible()) {
                            player.openOtziv(true);
                        }
                        else {
                            detailFragment detail = null;
                            try {
                                detail = (detailFragment) this.fragmentManager.findFragmentByTag("detailnew");
                            } catch (Exception ec) {}
                            if (detail != null && detail.isVisible()) {
                                detail.openOtziv(true);
                            }
                        }
                    }
                }
            } else {
                // Sign in failed. If response is null the user canceled the
                // sign-in flow using the back button.
                if (response == null) {
                    // Failures are reported in this order: cancelled (null response), no network,
                    // the error's cause message, its localised message, its plain message, and
                    // finally a generic unknown-response text. The first case that applies wins.
                    this.showSignInErrorDialog(R.string.message_sign_in_cancelled);
                } else if ((response.getError() != null &&
                        response.getError().getErrorCode() == ErrorCodes.NO_NETWORK)) {
                    this.showSignInErrorDialog(R.string.message_no_network);
                } else if ((response.getError() != null && response.getError() != null
                        && response.getError().getCause() != null
                        && !TextUtils.isEmpty(response.getError().getCause().getLocalizedMessage()))) {
                    this.showSignInErrorDialog(response.getError().getCause().getLocalizedMessage());

                } else if ((response.getError() != null && response.getError() != null
                        && !TextUtils.isEmpty(response.getError().getLocalizedMessage()))) {
                    this.showSignInErrorDialog(response.getError().getLocalizedMessage());

                } else if ((response.getError() != null && response.getError() != null
                        && !TextUtils.isEmpty(response.getError().getMessage()))) {
                    this.showSignInErrorDialog(response.getError().getMessage());
                } else {
                    this.showSignInErrorDialog(R.string.message_unknown_sign_in_response);

                }
            }
        }
        else if(requestCode == 1110) {
            // Result of the Google sign-in used for Drive sync. Success turns "sync_enable" on,
            // shows a toast, and then asks GFile for the account's display info. If that is empty,
            // sync is switched off again, and a visible settings screen gets
            // setSyncGooleDrive(false).
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(googleSignInAccount -> {
                        if(MainActivity.this.pm != null) {
                            MainActivity.this.pm.edit().putBoolean("sync_enable", true).apply();
                        }
                        try {
                            final Toast toast = Toast.makeText(MainActivity.this, R.string.message_sync_signed_in, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                final TextView v = toast.getView().findViewById(android.R.id.message);
                                final View toastView = toast.getView();
                                if (v != null && toastView != null) {
                                    v.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                        }
                                    }catch (Exception ec) {}
                                    toastView.setBackgroundColor(Color.parseColor("#388E3C"));
                                }
                            }catch (Exception ex) {}
                            toast.show();
                        }catch (Exception ec) {}

                        String user = "";
                        try {
                            user = GFile.getDisplayInfo(MainActivity.this);
                        }catch (Exception ec){
                            user = "";
                        }
                        if(TextUtils.isEmpty(user)){
                            if(MainActivity.this.pm != null) {
                                MainActivity.this.pm.edit().putBoolean("sync_enable", false).apply();
                            }

                            if (MainActivity.this.fragmentManager != null) {

                                    final PreferencesFragment settings = (PreferencesFragment) MainActivity.this.fragmentManager.findFragmentByTag("settings");
                                    if (settings != null && settings.isVisible()) {

                                        settings.setSyncGooleDrive(false);
                                    }

                            }
                        }


                    })
                    .addOnFailureListener(e -> {
                        // Failure switches sync off, shows the first non-empty error text after a
                        // fixed prefix, and then resets a visible settings screen the same way as
                        // the success path does.
                        if(MainActivity.this.pm != null) {
                            MainActivity.this.pm.edit().putBoolean("sync_enable", false).apply();
                        }
                        if(e.getCause() != null && !TextUtils.isEmpty(e.getCause().getLocalizedMessage())) {
                            try {
                                final Toast toast = Toast.makeText(MainActivity.this, "Ошибка при авторизации: "+e.getCause().getLocalizedMessage(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    final TextView v = toast.getView().findViewById(android.R.id.message);
                                    final View toastView = toast.getView();
                                    if (v != null && toastView != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                            }
                                        }catch (Exception ec) {
                                        }
                                        toastView.setBackgroundColor(Color.RED);
                                    }
                                }catch (Exception ec) {}
                                toast.show();
                            }catch (Exception ec) {}
                        }
                        else if(e.getCause() != null && !TextUtils.isEmpty(e.getCause().getMessage())) {
                            try {
                                final Toast toast = Toast.makeText(MainActivity.this, "Ошибка при авторизации: "+e.getCause().getMessage(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    final TextView v = toast.getView().findViewById(android.R.id.message);
                                    final View toastView = toast.getView();
                                    if (v != null && toastView != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                            }
                                        }catch (Exception ec) {
                                        }
                                        toastView.setBackgroundColor(Color.RED);
                                    }
                                }catch (Exception ec) {}
                                toast.show();
                            }catch (Exception ec) {}
                        }

                        else if(!TextUtils.isEmpty(e.getLocalizedMessage())) {
                            try {
                                final Toast toast = Toast.makeText(MainActivity.this, "Ошибка при авторизации: "+e.getLocalizedMessage(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    final TextView v = toast.getView().findViewById(android.R.id.message);
                                    final View toastView = toast.getView();
                                    if (v != null && toastView != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                            }
                                        }catch (Exception ec) {
                                        }
                                        toastView.setBackgroundColor(Color.RED);
                                    }
                                }catch (Exception ec) {}
                                toast.show();
                            }catch (Exception ec) {}
                        }

                        else if(!TextUtils.isEmpty(e.getMessage())) {
                            try {
                                final Toast toast = Toast.makeText(MainActivity.this, "Ошибка при авторизации: "+e.getMessage(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    final TextView v = toast.getView().findViewById(android.R.id.message);
                                    final View toastView = toast.getView();
                                    if (v != null && toastView != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                            }
                                        }catch (Exception ec) {
                                        }
                                        toastView.setBackgroundColor(Color.RED);
                                    }
                                }catch (Exception ec) {}
                                toast.show();
                            }catch (Exception ec) {}
                        }

                        else {
                            try {
                                final Toast toast = Toast.makeText(MainActivity.this, R.string.title_sign_in_error, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    final TextView v = toast.getView().findViewById(android.R.id.message);
                                    final View toastView = toast.getView();
                                    if (v != null && toastView != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                            }
                                        }catch (Exception ec) {
                                        }
                                        toastView.setBackgroundColor(Color.RED);
                                    }
                                }catch (Exception ec) {}
                                toast.show();
                            }catch (Exception ec) {}
                        }

                        if (MainActivity.this.fragmentManager != null) {
                            final PreferencesFragment settings =
                                    (PreferencesFragment) MainActivity.this.fragmentManager.findFragmentByTag("settings");
                            if (settings != null && settings.isVisible()) {
                                settings.setSyncGooleDrive(false);
                            }
                        }

                    });

        }

    }

    /**
     * Error dialog taking a string resource. Its twin below takes a String for messages read from
     * the error itself. setCancelable(false) forces a choice between retry and cancel.
     */
    private void showSignInErrorDialog(final @StringRes int message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_sign_in_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.message_retry, (dialog, which) -> {
                    // signInProvider records the provider picked in SignInDialog, 1 for email and 2
                    // for Google. Retry relaunches that same flow; with 0 or -1 the retry button
                    // does nothing.
                    int click = MainActivity.this.signInProvider;
                    try {
                        if (click == 1) {
                            MainActivity.this.startSignIn();
                        } else if (click == 2) {
                            MainActivity.this.startGoogleSignIn();
                        }
                    }catch (Exception ex){}
                })
                .setNegativeButton(R.string.cancelar, (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * String overload with the same buttons and retry rule as the resource version above.
     */
    private void showSignInErrorDialog(final String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_sign_in_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.message_retry, (dialog, which) -> {
                    int click = MainActivity.this.signInProvider;
                    try {
                        if (click == 1) {
                            MainActivity.this.startSignIn();
                        } else if (click == 2) {
                            MainActivity.this.startGoogleSignIn();
                        }
                    }catch (Exception ex){}
                })
                .setNegativeButton(R.string.cancelar, (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    @Override
    public void onBackStackChanged() {
        // Runs after every push or pop, so the toolbar's icon and click handling always match the
        // new back stack depth.
        this.syncActionBarArrowState();
    }

    /**
     * The drawer indicator shows only when the back stack is empty; otherwise the toggle gives way
     * to the up arrow. The click listener captures the count at the time of the change, which is
     * why it is replaced on every back stack change. With entries, a click pops one and resets
     * search, so the next search adds a fresh entry. Without entries, it opens or closes the
     * drawer.
     */
    final void syncActionBarArrowState() {

        final int backStackEntryCount = this.getSupportFragmentManager().getBackStackEntryCount();
        //This is the ActionBarDrawerToggle (a.k.a. Hamburger button)
        this.toggle.setDrawerIndicatorEnabled(backStackEntryCount == 0);
        this.toolbar.setNavigationOnClickListener(v -> {

            if (backStackEntryCount > 0) {
                try {
                    MainActivity.this.fragmentManager.popBackStack();
                    MainActivity.this.search = 0;
                } catch (final IllegalStateException ignored) {
                    // There's no way to avoid getting this if saveInstanceState has already been called.
                }
            } else {
                if (MainActivity.this.drawer != null && !MainActivity.this.drawer.isDrawerOpen(GravityCompat.START)) {
                    MainActivity.this.drawer.openDrawer(GravityCompat.START);
                }
                else if(MainActivity.this.drawer != null){
                    MainActivity.this.drawer.closeDrawer(GravityCompat.START);
                }
            }
        });
    }

    /**
     * Teardown in a fixed order: GFile.timeout reset to 0, billing destroyed, player service
     * unbound, back stack listener removed, receiver unregistered. Each step has its own try so
     * one failure does not skip the rest, and super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        if (this.mRewardedVideoAd != null) {
        }
        try {
            GFile.timeout = 0L;
        } catch (Exception ec1) {}

        try {
            if(this.billingManager != null) {
                this.billingManager.destroy();
            }
        }catch (Exception ec){
        }

        try {
            PlayerServiceUtil.unBind(this);
        }catch (Exception ec){
        }

        try {
            this.getSupportFragmentManager().removeOnBackStackChangedListener(this);
        }catch (Exception ec) {}

        try {
            this.unregisterReceiver(this.miniPlayerReceiver);
        }catch (Exception ec) {}
        super.onDestroy();
    }


    /**
     * The hardware menu key opens or closes the drawer. The three volume keys broadcast
     * "PlayOrPause" with status "changevolume". super.onKeyDown still receives every key, so
     * normal handling goes on.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            final DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer != null && !drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            }
            else if(drawer != null){
                drawer.closeDrawer(GravityCompat.START);
            }

        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            try {
                this.sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "changevolume"));
            }catch (Exception ex){
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when billing is unavailable. Both purchase items are hidden and show is cleared, so
     * onResume and onCreateOptionsMenu keep them hidden. Apps.pay is left unchanged.
     */
    @Override
    public void onBiliError() {
        this.show = false;
        if(this.menuItemPay != null) {
            try {
                this.menuItemPay.setVisible(false);
            }catch (Exception ex){
            }
        }

        if(this.menuItemRest != null) {
            try {
                this.menuItemRest.setVisible(false);
            }catch (Exception ex){
            }
        }
    }

    /**
     * A non-null completed purchase sets Apps.pay, so both ad getters return null from then on. It
     * also hides both purchase items, shows a success toast, and closes the donation dialog if one
     * exists. A null purchase changes nothing.
     */
    @Override
    public void onPremiumPurchaseCompleted(Purchase purchases) {
        if(purchases != null){
            this.show = false;
            if(this.menuItemPay != null) {
                try {
                    this.menuItemPay.setVisible(false);
                }catch (Exception ex){
                }
            }

            if(this.menuItemRest != null) {
                try {
                    this.menuItemRest.setVisible(false);
                }catch (Exception ex){
                }
            }
            Apps.pay = true;
            try {
                final Toast toast = Toast.makeText(this, "Покупка прошла успешно!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    final TextView v = toast.getView().findViewById(android.R.id.message);
                    final View toastView = toast.getView();
                    if (v != null && toastView != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                            }
                        }catch (Exception ec) {
                        }
                        toastView.setBackgroundColor(Color.parseColor("#388E3C"));
                    }
                }catch (Exception ec) {
                }
                toast.show();
            }catch (Exception ec){
            }

            if( MainActivity.this.removeAdDialog != null) {
                try {
                    MainActivity.this.removeAdDialog.dismiss();
                }catch (Exception ec){
                }
            }


        }
    }

    /**
     * Only the PURCHASED state marks the app as paid. PENDING shows a waiting toast and leaves ads
     * on. Any other state shows an error toast, and null does nothing.
     */
    @Override
    public void onPremiumPurchaseRestored(Purchase purchases) {
        if(purchases != null && purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            this.show = false;

            if(this.menuItemPay != null) {
                try {
                    this.menuItemPay.setVisible(false);
                }catch (Exception ex){
                }
            }

            if(this.menuItemRest != null) {
                try {
                    this.menuItemRest.setVisible(false);
                }catch (Exception ex){
                }
            }
            Apps.pay = true;
            try {
                final Toast toast = Toast.makeText(this, "Восстановление прошло успешно!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    final TextView v = toast.getView().findViewById(android.R.id.message);
                    final View toastView = toast.getView();
                    if (v != null && toastView != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                            }
                        }catch (Exception ec) {
                        }
                        toastView.setBackgroundColor(Color.parseColor("#388E3C"));
                    }
                }catch (Exception ec) {
                }
                toast.show();
            }catch (Exception ec){
            }
        }
        else if(purchases != null && purchases.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            try {
                final Toast toast = Toast.makeText(this, "Восстановление отменено - идет ожидания оплаты! Когда оплата подтвердится - реклама отключится!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    final TextView v = toast.getView().findViewById(android.R.id.message);
                    final View toastView = toast.getView();
                    if (v != null && toastView != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                            }
                        }catch (Exception ec) {
                        }
                        toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                    }
                }catch (Exception ec) {
                }
                toast.show();
            }catch (Exception ec){
            }
        }
        else {
            try{
               if(purchases != null) {
                   final Toast toast = Toast.makeText(this, "Восстановление отменено - произошла ошибка во время оплаты! Когда оплата подтвердится - реклама отключится", Toast.LENGTH_LONG);
                   toast.setGravity(Gravity.CENTER, 0, 0);
                   try {
                       final TextView v = toast.getView().findViewById(android.R.id.message);
                       final View toastView = toast.getView();
                       if (v != null && toastView != null) {
                           v.setTextColor(Color.WHITE);
                           try {
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                   v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                               }
                           }catch (Exception ec) {
                           }
                           toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                       }
                   }catch (Exception ec) {
                   }
                   toast.show();
               }
            }catch (Exception ec){
            }
        }
    }

    /**
     * Billing connection is ready, so show becomes true and the purchase items appear.
     */
    @Override
    public void onBileOk() {

        this.show = true;
        if(this.menuItemPay != null) {
            try {
                this.menuItemPay.setVisible(true);
            }catch (Exception ex){
            }
        }

        if(this.menuItemRest != null) {
            try {
                this.menuItemRest.setVisible(true);
            }catch (Exception ex){
            }
        }
    }

    /**
     * The listener interface gives a raw List, which is cast to Purchase here. Any purchase whose
     * sku is one of the four donation ids marks the app as paid and hides the purchase items;
     * other skus are skipped. A null or empty list counts as no purchase: Apps.pay goes back to
     * false and the items are shown.
     */
    @Override
    public void onPurchasesUpdated(List purchases) {
        if(purchases != null && !purchases.isEmpty()){
            for ( final Purchase purchase : (List<Purchase>)purchases) {
                if(purchase != null) {
                    if (purchase.getSku().equals("donation300")
                            || purchase.getSku().equals("donation500")
                            || purchase.getSku().equals("donation1000")
                            || purchase.getSku().equals("donation1500")) {
                        this.show = false;
                        Apps.pay = true;
                        if (this.menuItemPay != null) {
                            try {
                                this.menuItemPay.setVisible(false);
                            } catch (Exception ex) {
                            }
                        }

                        if (this.menuItemRest != null) {
                            try {
                                this.menuItemRest.setVisible(false);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        }
        else {
            this.show = true;
            Apps.pay = false;
            if(this.menuItemPay != null) {
                try {
                    this.menuItemPay.setVisible(true);
                }catch (Exception ex){
                }
            }

            if(this.menuItemRest != null) {
                try {
                    this.menuItemRest.setVisible(true);
                }catch (Exception ex){
                }
            }
        }
    }

    /**
     * Shows a red toast for each denied permission and counts granted storage permissions. When
     * both read and write are granted, a snackbar offers to restart. The platform gives
     * grantResults the same length as permissions, and when the request is interrupted both arrays
     * are empty, so nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        int havePermissions = 0;
        for(int i=0; i<permissions.length; i++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                try {
                    final Toast toast = Toast.makeText(this, "Permission " + permissions[i] + " DENIED", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        final TextView v = toast.getView().findViewById(android.R.id.message);
                        final View toastView = toast.getView();
                        if (v != null && toastView != null) {
                            v.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                }
                            }catch (Exception ec) {
                            }
                            toastView.setBackgroundColor(Color.RED);
                        }
                    }catch (Exception ec) {
                    }
                    toast.show();
                }catch (Exception ec){
                }
            }
            // Each storage permission adds one when granted, so 2 means both read and write were
            // granted in this result. A result granting write alone leaves the count at 1, and no
            // snackbar appears.
            if(permissions[i].compareTo(Manifest.permission.READ_EXTERNAL_STORAGE)==0 && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                havePermissions++;
            if(permissions[i].compareTo(Manifest.permission.WRITE_EXTERNAL_STORAGE)==0 && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                havePermissions++;
        }
        // both storage permissions granted
        if(2==havePermissions) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // LENGTH_INDEFINITE keeps the snackbar until Ok restarts the app through
                    // Util.restartProcess. If the snackbar cannot be shown, a toast carries the same
                    // message.
                    Snackbar.make(this.findViewById(android.R.id.content), R.string.message_notify_pme, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.WHITE)
                            .setAction("Ok", view -> Util.getInstance().restartProcess(MainActivity.this)).show();
                }catch (Exception ex){
                    try {
                        final Toast toast = Toast.makeText(this, R.string.message_notify_pme, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            final TextView v = toast.getView().findViewById(android.R.id.message);
                            final View toastView = toast.getView();
                            if (v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                }catch (Exception ec) {
                                }
                                toastView.setBackgroundColor(Color.parseColor("#388E3C"));
                            }
                        }catch (Exception ec) {
                        }
                        toast.show();
                    }catch (Exception ec){
                    }
                }
            } else {

                try {
                    final Toast toast = Toast.makeText(this, "Разрешение дано!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        final TextView v = toast.getView().findViewById(android.R.id.message);
                        final View toastView = toast.getView();
                        if (v != null && toastView != null) {
                            v.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                }
                            }catch (Exception ec) {
                            }
                            toastView.setBackgroundColor(Color.parseColor("#388E3C"));
                        }
                    }catch (Exception ec) {
                    }
                    toast.show();
                }catch (Exception ec){
                }
            }
        }
        // super runs last so the fragment manager can still pass results to fragments that made
        // their own requests.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        if (this.mRewardedVideoAd != null) {
        }
        // onResume registers the receiver again and refreshes the mini player.
        try {
            this.unregisterReceiver(this.miniPlayerReceiver);
        }catch (Exception ec) {}

        super.onPause();
    }

    /**
     * Schedules FeedUpdateWorker every repeatTime milliseconds under the constraints
     * AutoUpdateManager builds for the given network type. The flex window is repeatTime minus one
     * minute, and the first run waits a full interval. With repeatTime 3,600,000 (one hour), flex
     * is 3,540,000, so each run may fall anywhere after the first minute of its hour. REPLACE
     * under a fixed unique name cancels any earlier schedule, so calling this again changes the
     * interval rather than adding a second job.
     */
    public void restartUpdateAlarm(final long repeatTime, final boolean networkType) {
        PeriodicWorkRequest workRequest = null;
        try {
           workRequest =
                   new PeriodicWorkRequest.Builder(FeedUpdateWorker.class,
                            repeatTime, TimeUnit.MILLISECONDS, repeatTime - 60 * 1000L, TimeUnit.MILLISECONDS)
                            .setConstraints(AutoUpdateManager.getConstraints(networkType))
                            .setInitialDelay(repeatTime, TimeUnit.MILLISECONDS)
                            .build();
        }catch (Exception ec){}

        if(workRequest != null) {
            try {
                WorkManager
                        .getInstance(this)
                        .enqueueUniquePeriodicWork("ru.calvinix.app.service.FeedUpdateWorker", ExistingPeriodicWorkPolicy.REPLACE,
                                workRequest);
            }catch (Exception ec){}
        }
    }

    /**
     * Colors the action bar and, from Lollipop on, the navigation and status bars from the theme
     * color array. Does nothing when preferences are unavailable.
     */
    public void setColorToBars(){
        if(MainActivity.this.pm != null) {
            MainActivity.colors = ThemeColors.getColors(MainActivity.this.pm);
            MainActivity.this.mActBar = MainActivity.this.getSupportActionBar();
            if (MainActivity.this.mActBar != null) {
                MainActivity.this.mActBar.setBackgroundDrawable(new ColorDrawable(MainActivity.colors[0]));//TOOLBAR
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Window window = MainActivity.this.getWindow();
                window.setNavigationBarColor(MainActivity.colors[0]);
                window.setStatusBarColor(MainActivity.colors[4]);
            }
        }
    }

    public void onRewardedVideoAdLoaded() { }

    /**
     * Shown when a rewarded ad opens: a centred toast telling the user the download becomes
     * available after the ad.
     */
    public void onRewardedVideoAdOpened() {
        try {
            final Toast toast = Toast.makeText(this, "Загрузка будет доступна после просмотра рекламы!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            try {
                final TextView v = toast.getView().findViewById(android.R.id.message);
                final View toastView = toast.getView();
                if (v != null && toastView != null) {
                    v.setTextColor(Color.WHITE);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                        }
                    }catch (Exception ec) {
                    }
                    toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                }
            }catch (Exception ec) {
            }
            toast.show();
        }catch (Exception ec){
        }
    }

    /**
     * Thanks the user with a toast and then broadcasts "PlayOrPause" with status "reward". The
     * broadcast sits outside the try, so it is sent even if the toast fails.
     */
    public void onRewarded(RewardItem reward) {
        try {
            final Toast toast = Toast.makeText(this, "Спасибо за просмотр рекламы - это помогает развитию приложения!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            try {
                final TextView v = toast.getView().findViewById(android.R.id.message);
                final View toastView = toast.getView();
                if (v != null && toastView != null) {
                    v.setTextColor(Color.WHITE);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                        }
                    }catch (Exception ec) {
                    }
                    toastView.setBackgroundColor(Color.parseColor("#388E3C"));
                }
            }catch (Exception ec) {
            }
            toast.show();

        }catch (Exception ec){
        }

        this.sendBroadcast(new Intent().setAction("PlayOrPause").putExtra("status", "reward"));
    }

    public void onRewardedVideoStarted() {

    }

    public void onRewardedVideoCompleted() {

    }

    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * Closing a rewarded ad asks loadRewardedVideoAd for the next one.
     */
    public void onRewardedVideoAdClosed() {
        this.loadRewardedVideoAd();
    }

    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    /**
     * Starts an UpdateCheckTask for this activity. showProgress is passed through unchanged, and
     * the automatic check in onCreate passes false.
     */
    public void web_update(final boolean showProgress) {
        new UpdateCheckTask(this, showProgress).execute();
    }
}
