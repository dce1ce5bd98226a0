package ru.calvinix.app.helper;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.calvinix.app.TestSite;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    @BeforeClass
    public static void site() throws Exception {
        TestSite.start();
    }

    @Test
    public void getsTheNewBooksListAndFailsOnAnUnknownPage() throws Exception {
        Navigator nav = Navigator.getInstance(RuntimeEnvironment.getApplication());

        String page = nav.get("https://pda.izib.uk?user_id=0123456789");
        assertTrue(page.contains("<div id=\"books_list\">"));
        assertTrue(page.contains("class=\"_aab9b7 _5c0f1a\" id=\"book114\""));

        assertThrows(IOException.class, () -> nav.get("https://pda.izib.uk/no-such-page"));
    }
}
