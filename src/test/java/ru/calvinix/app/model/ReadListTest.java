package ru.calvinix.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

/** The read list: books with their tracks kept in read_list_news.realm across restarts. */
@RunWith(RobolectricTestRunner.class)
public class ReadListTest {
    private RealmConfiguration config;

    @Before
    public void setUp() {
        Realm.init(RuntimeEnvironment.getApplication());
        config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
    }

    /** Stores a book as LoadBookTask.onPostExecute does, closing its instance right after scheduling. */
    private void storeBook(String id, String title, RealmList playsongs) {
        RealmList serials = new RealmList();
        serials.add(new Serial("Часть 2", "https://izib.uk/part2"));
        boolean[] done = new boolean[1];
        Realm instance = Realm.getInstance(config);
        instance.executeTransactionAsync(realm -> {
            if (realm.where(book.class).equalTo("id", id).findAll().size() == 0) {
                book bbb = realm.createObject(book.class);
                bbb.setId(id);
                bbb.getSerilas().addAll(serials);
                bbb.getRealmList().addAll(playsongs);
                bbb.getFeeds().addAll(new RealmList());
                bbb.setTitleBook(title);
                bbb.setUrlBook("https://izib.uk/" + id);
            }
        }, () -> done[0] = true, error -> {
            throw new AssertionError(error);
        });
        if (!instance.isClosed()) instance.close();
        await(done);
    }

    private static void await(boolean[] done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("transaction finished", done[0]);
    }

    private static RealmList tracks(String... urls) {
        RealmList playsongs = new RealmList();
        for (int i = 0; i < urls.length; i++) {
            playsongs.add(new Playsong(60, i, i + 1, urls[i], "Глава " + (i + 1), "Чтец", "", "", 0));
        }
        return playsongs;
    }

    @Test
    public void bookAndTracksAreFoundAgainAfterReopening() {
        storeBook("book42", "Книга", tracks("https://izib.uk/file1.mp3", "https://izib.uk/file2.mp3"));

        Realm realm = Realm.getInstance(config);
        book found = realm.where(book.class).equalTo("id", "book42").or().equalTo("id", "book42\n").findFirst();
        assertNotNull(found);
        assertEquals("Книга", found.getTitleBook());
        assertEquals(2, found.getRealmList().size());
        assertEquals("https://izib.uk/file1.mp3", ((Playsong) found.getRealmList().first()).getUrlBook());
        assertEquals(1, found.getSerilas().size());
        realm.close();
    }

    @Test
    public void deletedBookIsGoneAfterReopening() {
        storeBook("book1", "Первая", tracks("https://izib.uk/file1.mp3"));
        storeBook("book2", "Вторая", tracks("https://izib.uk/file2.mp3"));

        // As the read list's adapter (RecyclerAdapterBooks) deletes a row.
        boolean[] done = new boolean[1];
        Realm realm = Realm.getInstance(config);
        realm.executeTransactionAsync(bgRealm -> {
            if (!bgRealm.isEmpty()) {
                book myBook = bgRealm.where(book.class).equalTo("id", "book1").findFirst();
                if (myBook != null) {
                    myBook.deleteFromRealm();
                }
            }
        }, () -> {
            done[0] = true;
            if (!realm.isClosed()) realm.close();
        }, error -> {
            throw new AssertionError(error);
        });
        await(done);

        Realm reopened = Realm.getInstance(config);
        assertNull(reopened.where(book.class).equalTo("id", "book1").findFirst());
        assertEquals(1, reopened.where(book.class).findAll().size());
        assertEquals("Вторая", reopened.where(book.class).findAll().get(0).getTitleBook());
        reopened.close();
    }
}
