/*
 * Drives MainActivity end to end under Robolectric, using the activity and helpers inherited from
 * Screens. Each test works the real UI or sends intents, lets the main looper run, and then checks
 * the shown fragment, dialogs, toasts, preferences, started activities or notifications. The
 * player tests share playBook, which registers the fake decoder, creates MediaService and starts a
 * book. The billing tests set the next purchase state before each donation. The push tests build
 * the notification service with a crafted intent and run one start command.
 */
package ru.calvinix.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.MainApp;
import ru.calvinix.app.Playback;
import ru.calvinix.app.R;
import ru.calvinix.app.helper.AudioApi;
import ru.calvinix.app.manager.PlaylistManager;
import ru.calvinix.app.service.CalvinixOnlineNotificationService;
import ru.calvinix.app.service.MediaService;
import ru.calvinix.app.service.PlayerServiceUtil;
import ru.calvinix.app.utils.Apps;

/**
 * MainActivity's own jobs (start page, drawer, search box, mini player, update check, what's new,
 * e-mail, donations, exit) and the push notifications MainApp takes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest extends Screens {

    /**
     * playBook sets this, so a test can later destroy the service it created. It stays null in
     * tests that never play.
     */
    private ServiceController<MediaService> service;

    private SharedPreferences prefs() {
        // These are the default preferences the app reads, so values written here before restart()
        // are seen by the next launch.
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Starts MainActivity again, as the next launch does. */
    private void restart() {
        // Only the field is replaced. The previous activity is not destroyed and keeps anything it
        // bound or started.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsOnTheGenreListByDefault() throws Exception {
        // assertTrue fails if waitFor gives up before the genre list is shown with this genre
        // among its ids.
        assertTrue(waitFor(() -> shown() instanceof mainFragment && ids(shown()).contains("Фантастика, фэнтези")));
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Each row holds a menu id, the expected fragment class, and the expected razdel argument
        // (null where none is checked). The rows run in order, and the last one returns to the
        // start page.
        Object[][] items = {{R.id.new_news_book, ListNewBooks.class, null}, {R.id.new_play_book, listBook.class, "play_list"},
                {R.id.new_read_book, listBook.class, "read_list"}, {R.id.new_favorit_book, listBook.class, "favorit_list"},
                {R.id.new_autor_book, spisok_autor.class, null}, {R.id.new_declamator_book, spisok_declam.class, null},
                {R.id.load_book, listdownload.class, null}, {R.id.main_book, mainFragment.class, null}};
        for (Object[] item : items) {
            drawer.performIdentifierAction((int) item[0], 0);
            // The expected class is the failure message, which shows which row failed.
            assertTrue(item[1].toString(), waitFor(() -> shown().getClass() == item[1]));
            // The razdel argument tells apart the three drawer items that all open listBook.
            if (item[2] != null) assertEquals(item[2], shown().getArguments().getString("razdel"));
        }
        // This help item opens no fragment; it starts an activity, and only that activity's data
        // string is checked.
        drawer.performIdentifierAction(R.id.nav_rate4, 0);
        assertEquals("https://help.example/faq/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchBoxOpensTheResultsAndRemembersTheQuery() throws Exception {
        // What the search box sends once a query is submitted (Robolectric has no searchable info to submit it).
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "звёздный курс"));
        // The submitted query must show searchFragment with these two books, in this order.
        assertEquals(books(103, 101), ids(await(searchFragment.class, 2)));
        // Queries the recent-suggestions provider at its suggest path with a partial term. The
        // full submitted query must come back as the first suggestion.
        Cursor recent = activity.getContentResolver().query(Uri.parse("content://ru.calvinix.app.utils.MySuggestionProvider/"
                + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[]{"звёзд"}, null);
        assertTrue(recent.moveToFirst());
        assertEquals("звёздный курс", recent.getString(recent.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // Back leaves the results; a new search then gets its own entry, and Back leaves it too.
        activity.onBackPressed();
        await(mainFragment.class, -1);
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "орбита"));
        assertEquals(books(102), ids(await(searchFragment.class, 1)));
        activity.onBackPressed();
        await(mainFragment.class, -1);
    }

    /** Opens "Третий уровень" from its genre in the player and plays it in the player service. */
    private AudioApi playBook() throws Exception {
        // The decoder must be registered before Play is pressed, so the player's codec lookup
        // finds it.
        Playback.registerMp3Decoder();
        // The system creates the player service the app starts.
        service = Robolectric.buildService(MediaService.class).create();
        click("Фантастика, фэнтези");
        await(detailFragment.class, -1);
        openInPlayer("Третий уровень", "book104");
        // Play is pressed on the player screen that openInPlayer left showing.
        shown().getView().findViewById(R.id.button_play_pause).performClick();
        PlaylistManager manager = ((MainApp) activity.getApplication()).getPlaylistManager();
        // The null check comes first because the manager may not have an AudioApi yet when polling
        // starts.
        assertTrue(waitFor(() -> manager.getAudioApi() != null && manager.getAudioApi().isPlaying()));
        // Clearing the whole back stack returns to the start screen while playback continues, so
        // callers begin with the mini player in view.
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return manager.getAudioApi();
    }

    @Test
    public void miniPlayerShowsThePlayingBookPausesResumesAndReopensIt() throws Exception {
        AudioApi api = playBook();
        // The bar shows the playing book's title, and its button description names the action on
        // offer, which is Pause while playing.
        assertTrue(waitFor(() -> activity.relativeLayout.isShown() && "Третий уровень".equals(activity.textView.getText().toString())));
        assertEquals("Уровень 1", activity.textViewGlava.getText().toString());
        assertEquals("Пауза", activity.imageButton.getContentDescription());
        activity.imageButton.performClick();
        // Each click toggles playback, and the button description flips with it.
        assertTrue(waitFor(() -> !api.isPlaying() && "Плей".equals(activity.imageButton.getContentDescription())));
        activity.imageButton.performClick();
        assertTrue(waitFor(() -> api.isPlaying() && "Пауза".equals(activity.imageButton.getContentDescription())));
        activity.relativeLayout.performClick();
        // Tapping the bar reopens the player for the same book id.
        assertTrue(waitFor(() -> shown() instanceof AudioPlayerTestNew && "book104".equals(shown().getArguments().getString("id"))));
        // The player screen's own buttons stay uncovered while it shows; Back brings the bar back.
        assertTrue(waitFor(() -> api.getCurrentPosition() > 0));
        assertFalse(activity.relativeLayout.isShown());
        activity.onBackPressed();
        assertTrue(waitFor(() -> !(shown() instanceof AudioPlayerTestNew) && activity.relativeLayout.isShown()));
    }

    @Test
    public void exitDialogStopsPlayback() throws Exception {
        // As on a device, unbinding does not report a disconnection. Earlier tests' activities were
        // never destroyed; their binding ends as their onDestroy would end it.
        shadowOf(activity.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // Unbinds the current activity, so that only the restarted one holds a binding to the
        // player service.
        PlayerServiceUtil.unBind(activity);
        restart();
        AudioApi api = playBook();
        // Back on the start screen opens the exit dialog. It is dismissed here so that the menu
        // route can be tested.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().dismiss();
        // The start screen's "Выход" item shows the dialog Back shows there.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.toolbar.getMenu().findItem(R.id.exit).isVisible());
        activity.toolbar.getMenu().performIdentifierAction(R.id.exit, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming must finish the activity and request a stop of MediaService. Robolectric only
        // records that stop, so destroying the service built in playBook is what ends playback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(MediaService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(api.isPlaying());
    }

    /**
     * Counts every dialog shown so far, not just the latest, whose message is the update offer, so
     * offers from several restarts add up.
     */
    private static int offers() {
        int offers = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals("Доступна новая версия приложения! Установить из?")) offers++;
        }
        return offers;
    }

    @Test
    public void updateCheckOffersANewerReleaseAndSaysNothingWhenCurrent() throws Exception {
        // Turns the update check on for the launches below.
        prefs().edit().putBoolean("updateapp", true).apply();
        restart();
        // The update page offers release 2.10 (installed) and beta 2.11; then an older build starts.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.9";
        // The restart just before ran as 2.10, a case that must offer nothing. This one runs as
        // 2.9 and must offer the update.
        restart();
        // Update checks run one after another, so the first one has ended when the second offers.
        assertTrue(waitFor(() -> offers() > 0));
        // Exactly one offer shows that the 2.10 launch offered nothing.
        assertEquals(1, offers());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button is expected to open the store page for this package.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=ru.calvinix.app", shadowOf(activity).getNextStartedActivity().getDataString());
        // The direct download stores the APK under its own name in Downloads.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This launch has storage permissions, so the neutral button can queue a download. The
        // earlier offer dialog still counts, hence the wait for more than one.
        restart();
        assertTrue(waitFor(() -> offers() > 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Request 0 is the first queued download, and its destination must be the public Downloads
        // directory under the APK's file name.
        DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app-release_audibook.apk"),
                new File(shadowOf(request).getDestination().getPath()));
    }

    @Test
    public void whatsNewShowsOnceAfterAnUpgrade() {
        // Sets up a state the launch treats as an upgrade: newapp is on and the stored version is
        // older than the installed one.
        prefs().edit().putString("lastreadingbookfolder", "book104").putBoolean("newapp", true).putString("version", "2.4").apply();
        restart();
        Dialog whatsNew = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.release), ((TextView) whatsNew.findViewById(R.id.text_d)).getText().toString());
        // The launch saves the installed version right away, before the dialog is closed.
        assertEquals("2.10", prefs().getString("version", null));
        whatsNew.findViewById(R.id.button_way2).performClick();
        assertFalse(whatsNew.isShowing());
        restart();
        // assertSame shows that the next launch opened no new dialog, because the latest one is
        // still the closed what's-new dialog.
        assertSame(whatsNew, ShadowDialog.getLatestDialog());
    }

    @Test
    public void mailDialogWantsSubjectAndTextThenHandsTheMessageOn() {
        // The menu item is handed in directly as a RoboMenuItem, without going through the options
        // menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_mail));
        Dialog mail = ShadowDialog.getLatestDialog();
        EditText subject = mail.findViewById(R.id.reason_content);
        EditText text = mail.findViewById(R.id.reason_content1);
        subject.setText("Вопрос");
        // Sending with the text field empty shows a toast and leaves the dialog open.
        mail.findViewById(R.id.button_send).performClick();
        assertEquals("Не все данные заполнены!", ShadowToast.getTextOfLatestToast());
        subject.setText("");
        text.setText("Не играет глава");
        mail.findViewById(R.id.button_send).performClick();
        // The second incomplete send, this time with the subject empty, adds a second toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(mail.isShowing());
        subject.setText("Вопрос");
        mail.findViewById(R.id.button_send).performClick();
        // The started activity wraps the message, and the real SENDTO intent is carried in
        // EXTRA_INTENT.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("Вопрос", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with the typed text, then a blank line, then the app version.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Не играет глава\n\n2.10"));
        assertFalse(mail.isShowing());
    }

    /** Picks the donation's button in the donation dialog and lets the store answer. */
    private void donate(int button) {
        // Opens the donation dialog from the remove-ad menu item. The button argument picks which
        // donation is made.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.remove_ad));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Idling delivers the billing client's answer to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void donationLeftUnpaidKeepsAdsAndAPaidOneRemovesThem() {
        // Lets the options menu be prepared, so that menuItemPay exists and its visibility is
        // settled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.menuItemPay.isVisible());
        // No approveNextPurchaseForTests call comes first, so this donation ends unpaid: Apps.pay
        // stays false and both menu items remain.
        donate(R.id.buy1);
        assertFalse(Apps.pay);
        assertTrue(activity.menuItemPay.isVisible() && activity.menuItemRest.isVisible());
        // This call sets the state the next purchase flow reports. PURCHASED must set Apps.pay and
        // hide both menu items.
        BillingClient.approveNextPurchaseForTests(Purchase.PurchaseState.PURCHASED);
        donate(R.id.buy5);
        assertTrue(Apps.pay);
        assertFalse(activity.menuItemPay.isVisible() || activity.menuItemRest.isVisible());
        assertEquals("Покупка прошла успешно!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreFindsAPendingThenAPaidPurchase() {
        // A pending purchase must not count as paid, so restore reports that payment is still
        // awaited.
        BillingClient.approveNextPurchaseForTests(Purchase.PurchaseState.PENDING);
        donate(R.id.buy10);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.restore));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Apps.pay);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Восстановление отменено - идет ожидания оплаты!"));
        BillingClient.approveNextPurchaseForTests(Purchase.PurchaseState.PURCHASED);
        // A later paid purchase is what restore then finds, and it sets Apps.pay.
        donate(R.id.buy15);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.restore));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Apps.pay);
        assertEquals("Восстановление прошло успешно!", ShadowToast.getTextOfLatestToast());
    }

    /** Hands a push (or its opening) to the app's notification service, as OneSignal does. */
    private void push(Intent intent) {
        // create() followed by one startCommand with flags 0 and start id 1 delivers the intent to
        // the service once.
        Robolectric.buildService(CalvinixOnlineNotificationService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushedNewBooksAreCountedAndShown() {
        // Enables the preference that the new-book pushes in this test depend on.
        prefs().edit().putBoolean("notificationnew", true).apply();
        push(new Intent().putExtra("title", "Ночной поезд").putExtra("body", "Новая книга").putExtra("launchURL", "https://pda.izib.uk/book/110-nochnoj-poezd"));
        push(new Intent().putExtra("title", "Кот и фонарь").putExtra("body", "Новая книга").putExtra("launchURL", "https://pda.izib.uk/book/113-kot-i-fonar"));
        // Each push adds one to Book_count, and NewBooks lists the titles newest first, one per
        // line.
        assertEquals(2, prefs().getInt("Book_count", 0));
        assertEquals("Кот и фонарь\nНочной поезд", prefs().getString("NewBooks", null));
        // Both pushes use notification id 117, so the second replaces the first and the shown
        // title is the latest one.
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(117);
        assertEquals("Кот и фонарь", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushWithoutATitleIsShownAndTheBlockListIsStoredNotShown() {
        prefs().edit().putBoolean("notificationnew", true).apply();
        // A push with no title is still posted, with its body as the text.
        push(new Intent().putExtra("body", "Новая книга").putExtra("launchURL", "https://pda.izib.uk/book/110-nochnoj-poezd"));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals("Новая книга", shadowOf(notifications).getNotification(117).extras.getString(Notification.EXTRA_TEXT));
        // A push with this title stores its body as the blocked book id and posts nothing, so the
        // notification count stays at one.
        push(new Intent().putExtra("title", "блоккниг").putExtra("body", "book110").putExtra("launchURL", "https://pda.izib.uk/"));
        assertEquals("book110", prefs().getString("blockbook", null));
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void openedNotificationOpensItsUrlOrTheApp() {
        // An opened push that carries a launch URL starts a VIEW activity for that URL.
        push(new Intent("com.onesignal.OPENED").putExtra("title", "ДляпользователейНовые!").putExtra("body", "Важно")
                .putExtra("launchURL", "https://pda.izib.uk/book/104-tretij-uroven"));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://pda.izib.uk/book/104-tretij-uroven", opened.getDataString());
        // An opened push without a launch URL starts MainActivity instead.
        push(new Intent("com.onesignal.OPENED").putExtra("title", "Кот и фонарь"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
