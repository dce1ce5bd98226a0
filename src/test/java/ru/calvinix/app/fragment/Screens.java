/*
 * Base class for screen tests that builds a fresh MainActivity for each test. Subclasses use shown
 * to get the fragment in fragment_container, and await and waitFor to advance the paused main
 * looper in real time until a condition holds. They use ids, rows and click to read and act on
 * list screens. Rows are read by reflection from a public listItems field. A click lays the root
 * out very tall, finds the visible TextView with the exact text and climbs to the nearest ancestor
 * with a click listener. tick is a hook subclasses can override to act between looper runs.
 */
package ru.calvinix.app.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;
import ru.calvinix.app.TestSite;
import ru.calvinix.app.adapter.RecyclerItem;

/**
 * MainActivity started with the book site stand-in up, and what a user does on its screens.
 */
abstract class Screens {

    /**
     * Rebuilt before each test; shown, click and openInPlayer all act on it.
     */
    MainActivity activity;

    /**
     * Static and class-level, so every subclass gets the site started before its tests run.
     */
    @BeforeClass
    public static void site() throws Exception {
        TestSite.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Null until a fragment has been committed into the container, which is why callers check for
     * null.
     */
    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits for a screen of the given class whose list holds count rows (-1: any); returns it. */
    <T extends Fragment> T await(Class<T> type, int count) throws Exception {
        // shown() is read again on every pass because the fragment may be replaced while waiting.
        // With count -1 any non-empty list passes; otherwise the size must match exactly, and
        // since ids skips null, the loading row is never counted.
        assertTrue(type.getSimpleName() + " with " + count + " rows",
                waitFor(() -> shown() != null && shown().getClass() == type && shown().getView() != null && (count < 0 ? !ids(shown()).isEmpty() : ids(shown()).size() == count)));
        return type.cast(shown());
    }

    /** Runs the main looper until the condition holds, for up to 20 s while the site answers. */
    boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline and the sleeps use wall-clock time so other threads get to run. Each pass
        // advances the main looper by 10 ms, calls tick and then checks the condition, so the
        // condition is first tested after one idle.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            tick();
            if (condition.getAsBoolean()) return true;
        }
        // Returns false on timeout instead of throwing; callers wrap the result in assertTrue with
        // their own message.
        return false;
    }

    /** Something the system does between looper runs; nothing here. */
    void tick() {
    }

    /** The ids (book lists) or titles (indexes) of a list screen's rows. */
    static List<String> ids(Fragment screen) {
        List<String> ids = new ArrayList<>();
        for (Object row : rows(screen)) {
            // A row without an id contributes its title, so each real row gives exactly one
            // string.
            if (row != null) ids.add(((RecyclerItem) row).getId() != null ? ((RecyclerItem) row).getId() : ((RecyclerItem) row).getTitle());
        }
        return ids;
    }

    /** A list screen's rows; null is its loading row. */
    static List<?> rows(Fragment screen) {
        try {
            // getField sees only public fields, so every list screen has to keep listItems public;
            // any reflective failure becomes an AssertionError carrying the cause.
            return (List<?>) screen.getClass().getField("listItems").get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the screen out tall enough for every row and clicks the view that shows text. */
    void click(String text) {
        clickable(shown().getView(), text).performClick();
    }

    /** Lays the screen out tall enough for every row; returns the clickable view showing the text. */
    static View clickable(View root, String text) {
        // A 480 by 8000 exact size makes even long lists lay out every row, so find can reach rows
        // that are far down.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 8000);
        View view = find(root, text);
        // The match is usually a text child inside the row; the parents are then walked up to the
        // first view that has a click listener.
        assertTrue("no view shows " + text, view != null);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String text) {
        // Depth-first: only exact text on a shown view matches, so hidden duplicates are skipped
        // and the first visible match in child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> books(int... ids) {
        List<String> list = new ArrayList<>();
        // books(104, 7) gives [book104, book7], the same form in which list rows report their ids.
        for (int id : ids) list.add("book" + id);
        return list;
    }

    /** Opens a book from the shown list in the player screen and waits until the player stored it. */
    void openInPlayer(String title, String id) throws Exception {
        click(title);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The player writes <id>_reading to preferences once it has the book, and that marks the
        // open as complete.
        assertTrue(waitFor(() -> prefs.contains(id + "_reading")));
    }
}
