package ru.calvinix.app;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteSettingTest {

    @BeforeClass
    public static void site() throws Exception {
        TestSite.start();
    }

    /** The player's HTTP source, as MainApp builds it, reaches the site over HttpURLConnection (as Glide does). */
    @Test
    public void httpUrlConnectionReachesATrack() throws Exception {
        DataSource source = new DefaultHttpDataSourceFactory("test").createDataSource();
        assertTrue(source.open(new DataSpec(Uri.parse("https://izib.uk/file10101.mp3"))) > 0);
        source.close();
    }
}
