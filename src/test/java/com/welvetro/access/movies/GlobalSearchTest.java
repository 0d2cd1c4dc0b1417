package com.welvetro.access.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.welvetro.access.Host;
import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.assistant.SearchableActivity;
import com.welvetro.access.assistant.VideoContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The system's global search asks the program's provider and opens a result. The provider's
 * authority is the one its own UriMatcher was built with, read from it at run time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlobalSearchTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The authority that the provider's UriMatcher answers for (its first child node). */
    private static String authorityOf(VideoContentProvider provider) throws Exception {
        Field matcherField = VideoContentProvider.class.getDeclaredField("mUriMatcher");
        matcherField.setAccessible(true);
        UriMatcher matcher = (UriMatcher) matcherField.get(provider);
        Field children = UriMatcher.class.getDeclaredField("mChildren");
        children.setAccessible(true);
        Object first = ((List<?>) children.get(matcher)).get(0);
        Field text = UriMatcher.class.getDeclaredField("mText");
        text.setAccessible(true);
        return (String) text.get(first);
    }

    @Test
    public void aQueryReturnsTheProgramsRowsAndOpensTheMovie() throws Exception {
        Activity home = SignedIn.home(host, "demo", "demo1234");
        VideoContentProvider probe = Robolectric.buildContentProvider(VideoContentProvider.class).create().get();
        String authority = authorityOf(probe);
        Robolectric.buildContentProvider(VideoContentProvider.class).create(authority);

        Uri uri = Uri.parse("content://" + authority + "/search/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/rocket");
        List<String> titles = new ArrayList<>();
        String dataId = null;
        try (Cursor c = home.getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
                dataId = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
            }
        }
        assertEquals(List.of("Rocket Garage"), titles);

        Intent open = new Intent(Intent.ACTION_SEARCH, Uri.parse("content://" + authority + "/video/" + dataId), home, SearchableActivity.class);
        home.startActivity(open);
        Activity a = host.waitForActivity(YFDetailsActivity.class, 10000);
        assertTrue("details: " + a, a instanceof YFDetailsActivity);
        assertEquals("1002", a.getIntent().getStringExtra("MOVIE"));
    }
}
