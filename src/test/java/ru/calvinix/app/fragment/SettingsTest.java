/*
 * Tests the preferences screen reached from MainActivity's options menu. Each test builds its own
 * activity controller, opens PreferencesFragment through the menu item, and clicks rows found by
 * their visible title through Screens.clickable. It then checks both the stored default
 * preferences and the visible effect: theme, bar colour, grid span, start screen, moving the
 * download folder, restore and a refused folder. Tests that check the next launch replace the
 * controller with a freshly built one, so shown() follows the newest activity.
 */
package ru.calvinix.app.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.MainApp;
import ru.calvinix.app.Playback;
import ru.calvinix.app.R;
import ru.calvinix.app.TestSite;

/**
 * The settings screen as MainActivity opens it (menu "Настройки").
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Replaced inside startPageChoiceOpensThatScreenAtTheNextStart; shown() and the helpers always
     * read the current value.
     */
    private ActivityController<MainActivity> controller;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // As on a device, unbinding a connection that was never bound throws (MainActivity.onDestroy).
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        // The flag above is set before setup, so it already applies to this activity's lifecycle.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());
    }

    private Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private PreferencesFragment openSettings() throws Exception {
        // Settings opens from the menu item menu_main_players, and the fragment then appears in
        // the container asynchronously.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_players));
        assertTrue(Playback.idleUntil(() -> shown() instanceof PreferencesFragment && shown().getView() != null, 5));
        return (PreferencesFragment) shown();
    }

    /** Lays the settings list out tall enough for every row and returns the row showing the title. */
    private View row(String title) {
        return Screens.clickable(shown().getView(), title);
    }

    @Test
    public void darkThemeSwitchRecreatesTheActivityDark() throws Exception {
        openSettings();
        // The switch writes dark_theme immediately. Leaving the screen leads to recreation, after
        // which MainActivity.darkTheme is set and isLightTheme resolves to 0, meaning false.
        row("Тёмная тема").performClick();
        assertTrue(prefs.getBoolean("dark_theme", false));
        controller.get().onBackPressed();
        assertTrue(Playback.idleUntil(() -> MainActivity.darkTheme, 5));
        TypedValue light = new TypedValue();
        controller.get().getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    @Test
    public void pickingAPrimaryColourStoresItAndTheBarsTakeIt() throws Exception {
        openSettings();
        row("Основной цвет").performClick();
        // A hue of 120 must store a colour in primario different from 0xFF2A52BE, and confirming
        // must apply that colour to the navigation bar.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.picker_hue)).setProgress(120);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the positive button posts before the colour is read.
        shadowOf(Looper.getMainLooper()).idle();
        int color = prefs.getInt("primario", 0);
        assertNotEquals(0xFF2A52BE, color);
        assertEquals(color, controller.get().getWindow().getNavigationBarColor());
    }

    @Test
    public void gridColumnsSeekBarChangesTheBookGrid() throws Exception {
        openSettings();
        // Automatic columns is toggled first; idling lets that change settle before the column
        // seek bar is touched.
        row("Число колонок автоматически").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) row("Число колонок").findViewById(R.id.seekbar)).setProgress(3);
        // Seek bar progress 3 is stored as the string "4", so the column count is the progress
        // plus one.
        assertEquals("4", prefs.getString("grid_columns", null));
        controller.get().onBackPressed();
        // Opening the new-books list afterwards must use that stored count as the
        // GridLayoutManager span.
        controller.get().onNavigationItemSelected(new RoboMenuItem(R.id.new_news_book));
        assertTrue(Playback.idleUntil(() -> shown() instanceof ListNewBooks && shown().getView() != null, 5));
        RecyclerView list = shown().getView().findViewById(R.id.list);
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void startPageChoiceOpensThatScreenAtTheNextStart() throws Exception {
        openSettings();
        row("Стартовый экран").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The choice list is clicked at position 4, which is stored as the string "4" in
        // startpage.
        choice.getListView().performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", prefs.getString("startpage", null));
        // A second controller runs a fresh start that reads startpage and opens listBook with
        // razdel favorit_list.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Playback.idleUntil(() -> shown() instanceof listBook, 5));
        assertEquals("favorit_list", shown().getArguments().getString("razdel"));
        // An index chosen as the start page keeps its own title over the app name.
        prefs.edit().putString("startpage", "5").apply();
        // The same relaunch with startpage 5 opens spisok_autor.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Playback.idleUntil(() -> shown() instanceof spisok_autor, 5));
        assertEquals("Авторы", controller.get().getTitle().toString());
    }

    /** Opens the folder chooser from the settings, goes into the named folder and picks it. */
    private void chooseFolder(String name) throws Exception {
        chooseFolder(name, null);
    }

    /** Opens the folder chooser, enters the named folder, runs beforeChoosing, then chooses it. */
    private void chooseFolder(String name, Runnable beforeChoosing) throws Exception {
        row("Папка для аудиокниг").performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.getListView();
        // Folders are listed with a trailing slash and the parent entry as plain "..", so the loop
        // compares against that form.
        int position = 0;
        while (!list.getAdapter().getItem(position).equals(name.equals("..") ? name : name + "/")) position++;
        list.performItemClick(null, position, position);
        // Runs after entering the folder but before confirming, so a test can change the disk
        // between listing and choosing.
        if (beforeChoosing != null) beforeChoosing.run();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherDownloadFolderGetsTheDownloadsAndMainAppUsesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        File old = app.getDownloadDirectory();
        File track = new File(old, "downloads/book1/track.mp3");
        // A nested three-byte file under the current download folder lets the test check that both
        // the path and the contents move.
        track.getParentFile().mkdirs();
        Files.write(track.toPath(), new byte[]{1, 2, 3});
        File moved = new File(old, "moved");
        moved.mkdirs();
        openSettings();
        // The move option is switched on first, so the following folder choice copies the
        // downloads across.
        row("Переносить загруженное в новую папку").performClick();
        chooseFolder("moved");
        File copy = new File(moved, "downloads/book1/track.mp3");
        // The copy happens after the click returns, so the test waits for the file instead of
        // checking right away.
        assertTrue(Playback.idleUntil(copy::exists, 10));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        // Clearing the cached field makes getDownloadDirectory compute the folder again, and it
        // must now return moved.
        app.downloadDirectory = null;
        assertEquals(moved, app.getDownloadDirectory());
        // Moving back to the first folder brings the downloads back with it.
        chooseFolder("..");
        // Moving back to ".." restores the file at its first path with the same bytes.
        assertTrue(Playback.idleUntil(track::exists, 10));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(track.toPath()));
    }

    @Test
    public void restoreWithoutABackupKeepsTheSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit writes synchronously, so the value is on disk before the restore runs.
        prefs.edit().putString("startpage", "4").commit();
        openSettings();
        row("Восстановить из резервной копии").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is found by its text from the activity window's decor view and clicked.
        Screens.clickable(controller.get().getWindow().getDecorView(), "Да").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no backup to restore, the process is not killed and the preferences XML on disk
        // still holds startpage 4, read as raw text from shared_prefs/<package>_preferences.xml.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        File stored = new File(controller.get().getApplicationInfo().dataDir, "shared_prefs/" + controller.get().getPackageName() + "_preferences.xml");
        assertTrue(new String(Files.readAllBytes(stored.toPath()), "UTF-8").contains("\"startpage\">4<"));
    }

    @Test
    public void aFolderThatCannotBeWrittenIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The folder is created inside the current download folder so it appears in the chooser
        // listing.
        File gone = new File(((MainApp) RuntimeEnvironment.getApplication()).getDownloadDirectory(), "gone");
        gone.mkdirs();
        // Can be null if no folder was ever chosen; the final check only requires it to be
        // unchanged.
        String before = prefs.getString("directorio", null);
        openSettings();
        // The folder disappears (e.g. its card is removed) after it was listed: it cannot be written.
        chooseFolder("gone", gone::delete);
        // Choosing the deleted folder shows no_write_in_folder and leaves directorio as it was.
        assertEquals(controller.get().getString(R.string.no_write_in_folder), ShadowToast.getTextOfLatestToast());
        assertEquals(before, prefs.getString("directorio", null));
    }
}
