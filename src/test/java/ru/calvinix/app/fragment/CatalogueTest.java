/*
 * Drives the catalogue screens through MainActivity under Robolectric against pages served by
 * TestSite, and checks which book ids, names or texts each screen ends up showing. Each test moves
 * by clicking row texts, menu items, spinners or search intents, then polls with the inherited
 * await and waitFor helpers until the expected screen holds the expected rows. failedPage stops
 * TestSite around a scroll so that the next page request fails, and it restarts the site in a
 * finally block. The local lists only show what the player and Realm stored, so those tests first
 * seed preferences or a Realm record.
 */
package ru.calvinix.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;
import ru.calvinix.app.TestSite;
import ru.calvinix.app.model.book;

/**
 * The catalogue screens as MainActivity opens them, reading the book site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends Screens {

    @Test
    public void genreListOpensAGenreAndLoadsTheNextPageOnScroll() throws Exception {
        // Clicking a genre's row text opens detailFragment for that genre.
        click("Фантастика, фэнтези");
        // The first page holds five books, with the highest id first.
        detailFragment genre = await(detailFragment.class, 5);
        assertEquals(books(107, 106, 105, 104, 103), ids(genre));
        RecyclerView list = genre.getView().findViewById(R.id.list);
        // Scrolling far past the end reaches the last row, which asks for the next page. That page
        // adds 102 and 101, giving seven rows.
        list.scrollBy(0, 10000);
        await(detailFragment.class, 7);
        assertEquals(books(107, 106, 105, 104, 103, 102, 101), ids(genre));
    }

    @Test
    public void aLaterPageThatFailedIsAskedForAgainOrEndsItsLoadingRow() throws Exception {
        click("Фантастика, фэнтези");
        // The genre list asks again for the page that failed, so the second scroll to the end
        // still brings all seven rows.
        assertEquals(books(107, 106, 105, 104, 103, 102, 101), ids(nextPageAfterAFailedOne(detailFragment.class, R.id.list, 7)));
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.new_news_book));
        // The new-books list also asks again: ten rows arrive after the retry.
        assertEquals(books(114, 113, 112, 111, 110, 109, 108, 107, 106, 105), ids(nextPageAfterAFailedOne(ListNewBooks.class, R.id.list, 10)));
        // Popular, top and search results move on past the failed page; its loading row goes.
        ((ListNewBooks) shown()).spinner.setSelection(1);
        Fragment popular = failedPage(ListPopularBooks.class, R.id.list);
        // A null row is the loading row at the foot of the list. The wait ends once no row is
        // null, meaning the list moved on instead of retrying.
        assertTrue(waitFor(() -> !rows(popular).contains(null)));
        // ListTopBooks is put into the container with a direct transaction, not through a menu
        // item.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ListTopBooks()).commit();
        Fragment top = failedPage(ListTopBooks.class, R.id.list_Razdel);
        assertTrue(waitFor(() -> !rows(top).contains(null)));
        // The query must match at least five books, because failedPage first waits for a full
        // first page of five rows.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ова"));
        Fragment search = failedPage(searchFragment.class, R.id.rv);
        assertTrue(waitFor(() -> !rows(search).contains(null)));
    }

    /** Scrolls the shown list of 5 rows to its end while the site is down for a second; returns the screen. */
    private <T extends Fragment> T failedPage(Class<T> type, int listId) throws Exception {
        // Waiting for the five first-page rows means the scroll starts from a loaded list, not
        // from an empty one.
        T screen = await(type, 5);
        // The site goes down before the scroll, so the request for the next page is refused.
        TestSite.stop();
        try {
            ((RecyclerView) screen.getView().findViewById(listId)).scrollBy(0, 10000);
            long end = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > end); // the refused request fails well within this second
        } finally {
            // The site is restarted even when the scroll throws, so no later step or test finds it
            // down.
            TestSite.start();
        }
        return screen;
    }

    /** After a failed page, scrolls the list to its end again; waits for rows rows. */
    private <T extends Fragment> T nextPageAfterAFailedOne(Class<T> type, int listId, int rows) throws Exception {
        RecyclerView list = failedPage(type, listId).getView().findViewById(listId);
        // Scrolling back up and then down again makes the list reach its last row a second time,
        // and that is what asks for the failed page again. One more downward scroll from the end
        // would not move the list.
        list.scrollBy(0, -10000);
        list.scrollBy(0, 10000);
        return await(type, rows);
    }

    @Test
    public void genreSpinnerOpensASubGenre() throws Exception {
        click("Фантастика, фэнтези");
        ((Spinner) await(detailFragment.class, 5).getView().findViewById(R.id.sort)).setSelection(3);
        assertEquals(books(104), ids(await(detailFragment.class, 1)));
    }

    @Test
    public void genreSpinnerSortsByPopularityAndBack() throws Exception {
        click("Детективы, триллеры, боевики");
        ((Spinner) await(detailFragment.class, 3).getView().findViewById(R.id.sort)).setSelection(1);
        ListPopularCategoryBooks popular = await(ListPopularCategoryBooks.class, 3);
        assertEquals(books(108, 109, 110), ids(popular));
        ((Spinner) popular.getView().findViewById(R.id.sort)).setSelection(0);
        assertEquals(books(110, 109, 108), ids(await(detailFragment.class, 3)));
    }

    @Test
    public void authorsAndReadersIndexesOpenTheirBooks() throws Exception {
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.new_autor_book));
        // On the authors index, ids returns the author names, in alphabetical order.
        assertEquals(List.of("Анна Сидорова", "Виктор Захаров", "Мария Орлова", "Николай Белов", "Пётр Петров"), ids(await(spisok_autor.class, 5)));
        // An index row shows the name with its book count in parentheses, so this author's row
        // opens his three books.
        click("Пётр Петров (3)");
        assertEquals(books(103, 102, 101), ids(await(detailFragment.class, 3)));

        activity.onNavigationItemSelected(new RoboMenuItem(R.id.new_declamator_book));
        // The readers index has four rows, and the reader clicked next also has four books.
        await(spisok_declam.class, 4);
        click("Елена Смирнова (4)");
        assertEquals(books(111, 109, 108, 104), ids(await(detailFragment.class, 4)));
    }

    @Test
    public void newPopularAndTopLists() throws Exception {
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.new_news_book));
        assertEquals(books(114, 113, 112, 111, 110), ids(await(ListNewBooks.class, 5)));
        ((ListNewBooks) shown()).spinner.setSelection(1);
        // The popular and top lists show the same five books in the same order on these pages.
        assertEquals(books(113, 104, 101, 108, 111), ids(await(ListPopularBooks.class, 5)));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ListTopBooks()).commit();
        assertEquals(books(113, 104, 101, 108, 111), ids(await(ListTopBooks.class, 5)));
    }

    /** A protocol-relative link on a page keeps its own host in the genre, new, popular and top lists and in the player. */
    @Test
    public void aProtocolRelativeLinkKeepsItsHost() {
        // The link starts with a space and has no scheme. Each screen's changeUrl must drop the
        // space and prepend https:, so the host cdn.host is kept.
        String link = " //cdn.host/a.jpg", url = "https://cdn.host/a.jpg";
        assertEquals(url, new detailFragment().changeUrl(link));
        assertEquals(url, new ListNewBooks().changeUrl(link));
        assertEquals(url, new ListPopularBooks().changeUrl(link));
        assertEquals(url, new ListTopBooks().changeUrl(link));
        // The player screen applies the same rule to its links.
        assertEquals(url, new AudioPlayerTestNew().changeUrl(link));
    }

    @Test
    public void searchFindsByTitleAndNothingForNoMatch() throws Exception {
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "звёздный курс"));
        // The title query matches two books, 103 and 101.
        assertEquals(books(103, 101), ids(await(searchFragment.class, 2)));
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "нет такой книги"));
        // A query with no match shows the no_result toast and leaves the result list empty.
        assertTrue(waitFor(() -> activity.getString(R.string.no_result).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(List.of(), ids(await(searchFragment.class, 0)));
    }

    @Test
    public void rowLinksOpenSeriesAuthorReaderAndDescription() throws Exception {
        click("Фантастика, фэнтези");
        await(detailFragment.class, -1);
        // The series link on a row opens the series screen, which lists the books in series order,
        // not by id.
        click("Цикл: Дальний космос");
        assertEquals(books(101, 103, 102), ids(await(series.class, 3)));
        // Going back returns to the genre list, whose rows hold the author and reader links
        // clicked next.
        activity.getSupportFragmentManager().popBackStackImmediate();
        await(detailFragment.class, -1);
        click("Пётр Петров");
        assertEquals(books(103, 102, 101), ids(await(detailFragment.class, 3)));
        // The reader's link opens that reader's books, 114, 106 and 103, on the same
        // detailFragment type as an author's books.
        click("Олег Кузнецов");
        assertEquals(books(114, 106, 103), ids(await(detailFragment.class, 3)));
        RecyclerView list = shown().getView().findViewById(R.id.list);
        // The image button on the first row opens a popup dialog with that book's description.
        list.getChildAt(0).findViewById(R.id.imageButton).performClick();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.text_popup);
        assertEquals("Короткие смешные рассказы о жизни в большом городе.", text.getText().toString());
    }

    /**
     * Returns the item texts of the reviews dialog found by the tag "dialogNote". The result is
     * empty while the dialog or its adapter is absent, so waitFor can poll it before the reviews
     * load.
     */
    private List<String> reviews() {
        CommentDetailBook dialog = (CommentDetailBook) activity.getSupportFragmentManager().findFragmentByTag("dialogNote");
        List<String> rows = new ArrayList<>();
        for (int i = 0; dialog != null && dialog.list.getAdapter() != null && i < dialog.list.getAdapter().getCount(); i++) {
            rows.add(dialog.list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    @Test
    public void reviewsDialogListsReviewsAndTakesOneAfterSignIn() throws Exception {
        // The book is reached through the authors index, then through its details link.
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.new_autor_book));
        await(spisok_autor.class, 5);
        click("Николай Белов (3)");
        await(detailFragment.class, 3);
        click("Подробнее");
        // Before sign-in the dialog shows only the single placeholder row.
        assertTrue(waitFor(() -> reviews().equals(List.of("Отзывов пока нет"))));
        View dialog = ((CommentDetailBook) activity.getSupportFragmentManager().findFragmentByTag("dialogNote")).getView();
        // Tapping comment_write shows the comment_add form.
        dialog.findViewById(R.id.comment_write).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.comment_add).getVisibility());
        ((CommentDetailBook) activity.getSupportFragmentManager().findFragmentByTag("dialogNote")).dismiss();

        // onActivityResult is not public, so reflection calls it as though sign-in returned
        // RESULT_OK with an email.
        Method result = MainActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(activity, MainActivity.RC_SIGN_IN, Activity.RESULT_OK, new Intent().putExtra("email", "reader@example.org"));
        // After sign-in the reopened dialog again holds one row, and its form is filled next.
        assertTrue(waitFor(() -> reviews().size() == 1));
        View form = ((CommentDetailBook) activity.getSupportFragmentManager().findFragmentByTag("dialogNote")).getView();
        ((TextView) form.findViewById(R.id.comment_name)).setText("Ирина");
        ((TextView) form.findViewById(R.id.comment_text)).setText("Слушаю с удовольствием.");
        // A sent review is listed as "name: text" and replaces the placeholder.
        form.findViewById(R.id.comment_send).performClick();
        assertTrue(waitFor(() -> reviews().equals(List.of("Ирина: Слушаю с удовольствием."))));
    }

    @Test
    public void localListsShowWhatThePlayerStoredSortAndDeleteSelected() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // With selectadapter set, the lists use the selectable adapter, which the long-click
        // selection further down needs.
        prefs.edit().putBoolean("selectadapter", true).apply();
        click("Детективы, триллеры, боевики");
        await(detailFragment.class, 3);
        // Opening a book in the player records it in the read and play lists. The favorite button
        // is pressed for 110 only.
        openInPlayer("Ночной поезд", "book110");
        shown().getView().findViewById(R.id.button_favorite).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        await(detailFragment.class, 3);
        openInPlayer("Тень на набережной", "book108");
        // the resume points the media service keeps while a book plays
        prefs.edit().putInt("book110_songPosit", 3000).putInt("book108_songPosit", 5000).apply();

        // Favorites hold only 110, the one book whose favorite button was pressed.
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.new_favorit_book));
        assertEquals(books(110), ids(await(listBook.class, 1)));
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.new_read_book));
        // The read list shows the book opened last first: 108, then 110.
        assertEquals(books(108, 110), ids(await(listBook.class, 2)));
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.new_play_book));
        listBook playList = await(listBook.class, 2);
        assertEquals(books(108, 110), ids(playList));
        // Spinner position 1 reverses the play list to 110, 108.
        playList.spinner.setSelection(1);
        assertTrue(waitFor(() -> ids(playList).equals(books(110, 108))));

        RecyclerView list = playList.getView().findViewById(R.id.list_book);
        // A long click on the second row, 108, starts action mode with that row selected, and
        // delete_two removes it.
        list.getChildAt(1).findViewById(R.id.imageBook).performLongClick();
        playList.actionModeCallback.onActionItemClicked(playList.actionMode, new RoboMenuItem(R.id.delete_two));
        assertTrue(waitFor(() -> ids(playList).equals(books(110))));
        // Returning to order 0 still shows only 110, and the read list lost 108 as well.
        playList.spinner.setSelection(0);
        assertTrue(waitFor(() -> ids(playList).equals(books(110))));
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.new_read_book));
        assertEquals(books(110), ids(await(listBook.class, 1)));
    }

    @Test
    public void readListOpensABookStoredWithoutASecondAuthorInEachAdapterAndLayout() throws Exception {
        // a stored book with one author and one reader: its second ones are null, as a new book has them
        boolean[] stored = new boolean[1];
        // Realm must be initialised before getInstance. The record is written asynchronously, and
        // the success callback sets stored[0], which the test polls.
        Realm.init(activity);
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("read_list_news.realm").build());
        realm.executeTransactionAsync(r -> {
            book b = r.createObject(book.class);
            b.setId("book110");
            b.setTitleBook("Ночной поезд");
            b.setUrlBook("https://pda.izib.uk/book/110-nochnoj-poezd");
            b.setAutor1("Мария Орлова");
            b.setDeklamator1("Иван Иванов");
        }, () -> stored[0] = true, e -> {
            // A failed write ends the test with the Realm error as the cause.
            throw new AssertionError(e);
        });
        realm.close();
        assertTrue(waitFor(() -> stored[0]));

        // RecyclerAdapterBooks in the grid, then in the list the toolbar button switches to;
        // RecyclerAdapterBooksSelect in the list, then switched back to the grid
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Steps 0 and 1 use the plain adapter, steps 2 and 3 the selectable one. Odd steps press
        // the column button, and the layout it picks carries into the next step, so the four steps
        // cover each adapter in both grid and list layouts.
        for (int step = 0; step < 4; step++) {
            prefs.edit().putBoolean("selectadapter", step >= 2).apply();
            activity.onNavigationItemSelected(new RoboMenuItem(R.id.new_read_book));
            listBook readList = await(listBook.class, 1);
            if (step % 2 == 1) readList.onOptionsItemSelected(new RoboMenuItem(R.id.action_column_format));
            click("Ночной поезд");
            // In every case, clicking the book must reach the player even though its second author
            // and second reader are null.
            assertTrue(waitFor(() -> shown() instanceof AudioPlayerTestNew));
        }
    }
}
