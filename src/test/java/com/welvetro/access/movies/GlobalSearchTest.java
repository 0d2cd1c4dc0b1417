/*
 * Follows the system's global-search path through the program's own resources. It reads attributes
 * from searchable.xml and checks that the manifest registers VideoContentProvider under the named
 * authority. It then builds the suggestion query URI and collects the rows the provider returns.
 * Finally it builds the intent the system would send for the chosen row and resolves it to
 * SearchableActivity. It checks that this lands on YFDetailsActivity with the movie's id.
 */
package com.welvetro.access.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import com.welvetro.access.Host;
import com.welvetro.access.R;
import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.assistant.SearchableActivity;
import com.welvetro.access.assistant.VideoContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's global search asks the program's provider, as its searchable configuration
 * names it, and opens a result.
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

    /** An attribute of the program's searchable configuration, as the system reads it. */
    private static String searchable(Activity activity, String name) throws Exception {
        // Skips to the first START_TAG, the root element, and reads the attribute by name in the
        // android namespace. Each call opens its own parser on R.xml.searchable.
        XmlResourceParser xml = activity.getResources().getXml(R.xml.searchable);
        while (xml.getEventType() != XmlResourceParser.START_TAG) {
            xml.next();
        }
        return xml.getAttributeValue("http://schemas.android.com/apk/res/android", name);
    }

    @Test
    public void aQueryReturnsTheProgramsRowsAndOpensTheMovie() throws Exception {
        Activity home = SignedIn.home(host, "demo", "demo1234");
        // The manifest registers the provider under the authority that the searchable configuration names.
        String authority = searchable(home, "searchSuggestAuthority");
        ProviderInfo provider = home.getPackageManager().getProviderInfo(new ComponentName(home, VideoContentProvider.class), 0);
        assertEquals(provider.authority, authority);

        Uri uri = Uri.parse("content://" + authority + "/" + searchable(home, "searchSuggestPath") + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/rocket");
        List<String> titles = new ArrayList<>();
        String dataId = null;
        String action = null;
        // The cursor is closed by try-with-resources, and getColumnIndexOrThrow fails the test if
        // a suggestion column is missing. dataId and action keep the last row's values, which
        // belong to the only row once titles equals one title.
        try (Cursor c = home.getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
                dataId = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
                action = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_ACTION));
            }
        }
        assertEquals(List.of("Rocket Garage"), titles);

        // The system opens the chosen row with its action and the configuration's data plus the row's id.
        Intent open = new Intent(action, Uri.parse(searchable(home, "searchSuggestIntentData") + "/" + dataId));
        ActivityInfo handler = home.getPackageManager().resolveActivity(open, 0).activityInfo;
        assertEquals(SearchableActivity.class.getName(), handler.name);
        // Pins the intent to the resolved activity so the start goes to the same handler that
        // resolveActivity found.
        open.setClassName(home, handler.name);
        home.startActivity(open);
        Activity a = host.waitForActivity(YFDetailsActivity.class, 10000);
        assertTrue("details: " + a, a instanceof YFDetailsActivity);
        assertEquals("1002", a.getIntent().getStringExtra("MOVIE"));
    }
}
