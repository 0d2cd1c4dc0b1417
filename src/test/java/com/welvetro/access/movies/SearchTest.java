/*
 * Tests the search screen and the home's voice-search row. Keypad tests open SearchActivity and
 * tap letters by their visible text, then wait for result text or the no-results message. A hint
 * test picks a person's name and waits for exactly their movies in SearchHelper.mRowAdapter. The
 * voice test sends the assistant's ACTION_SEARCH_DISPLAY with movies taken from the home's rows,
 * and checks that a results row is inserted at the top. An empty hand-over must add no row.
 */
package com.welvetro.access.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.welvetro.access.Host;
import com.welvetro.access.activities.SearchActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.fragment.SearchHelper;
import com.welvetro.access.model.search.SearchResult;
import com.welvetro.access.model.yondoo.YondooResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The search screen's keypad, hints and results against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Polls every 200 ms up to millis and then asserts, printing all visible texts if the text
     * never appeared.
     */
    private void waitForText(String text, long millis) {
        for (long done = 0; done < millis && !host.texts().contains(text); done += 200) {
            host.waitFor(200);
        }
        assertTrue(text + " in " + host.texts(), host.texts().contains(text));
    }

    @Test
    public void partOfATitleListsItAndNoMatchSaysSo() {
        Activity home = SignedIn.home(host, "demo", "demo1234");
        home.startActivityForResult(new Intent(home, SearchActivity.class), 2);
        assertTrue(host.waitForActivity(SearchActivity.class, 10000) instanceof SearchActivity);
        // "Z" is the keypad's last letter; once it is visible, the keys can be clicked.
        waitForText("Z", 10000);
        for (String key : new String[]{"R", "O", "C"}) {
            assertTrue(key + " on the keypad: " + host.texts(), host.clickText(key));
        }
        waitForText("Three friends build a rocket in a garage.", 10000);
        assertTrue(host.texts().contains("ROC"));
        // Two more letters make the query "ROCQQ", which matches no title, so the screen must show
        // its no-results message.
        for (String key : new String[]{"Q", "Q"}) {
            assertTrue(host.clickText(key));
        }
        waitForText("No results for \"ROCQQ\"", 10000);
        assertTrue(host.texts().contains("Try searching for something else."));
    }

    /** The home's rows (its spinner may stand in the same container while they load). */
    private static YFFragment landing(Activity home) {
        for (Fragment f : ((YFActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof YFFragment) {
                return (YFFragment) f;
            }
        }
        throw new AssertionError("no rows on " + home);
    }

    @Test
    public void aVoiceSearchShowsItsResultsOnTheHome() {
        YFActivity first = SignedIn.home(host, "demo", "demo1234");
        // Two of the home's movies, as the assistant hands them over.
        YFFragment landing = landing(first);
        Map<String, YondooResultModel> shown = new HashMap<>();
        // Gathers every movie from every row, keyed by id. putIfAbsent keeps the first copy when a
        // movie appears in several rows.
        for (int r = 0; r < landing.mRowsAdapter.size(); r++) {
            ObjectAdapter row = ((ListRow) landing.mRowsAdapter.get(r)).getAdapter();
            for (int i = 0; i < row.size(); i++) {
                shown.putIfAbsent(((YondooResultModel) row.get(i)).getId(), (YondooResultModel) row.get(i));
            }
        }
        // List.of rejects null elements, so this throws if 1003 or 1006 is not shown on the home.
        ArrayList<YondooResultModel> movies = new ArrayList<>(List.of(shown.get("1003"), shown.get("1006")));
        // As the assistant sends it: the action alone, which the system resolves to the home.
        Activity home = host.launch(new Intent("com.example.vskfiretv.ACTION_SEARCH_DISPLAY")
                .setPackage(Host.app().getPackageName())
                .putExtra("searchText", "kite").putParcelableArrayListExtra("searchedMovies", movies));
        assertTrue(home instanceof YFActivity);
        waitForText("Search results for kite", 10000);
        YFFragment rows = landing(home);
        // The results row is expected at index 0, above the home's own rows.
        ListRow results = (ListRow) rows.mRowsAdapter.get(0);
        assertEquals("Search results for kite", results.getHeaderItem().getName());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().size(); i++) {
            ids.add(((YondooResultModel) results.getAdapter().get(i)).getId());
        }
        assertEquals(List.of("1003", "1006"), ids);
        // A search that hands over no movies adds no row.
        int size = rows.mRowsAdapter.size();
        ((YFActivity) home).showResults("nothing", new ArrayList<>());
        assertEquals(size, rows.mRowsAdapter.size());
    }

    @Test
    public void aPersonsHintListsTheMoviesTheyAppearIn() {
        Activity home = SignedIn.home(host, "demo", "demo1234");
        home.startActivityForResult(new Intent(home, SearchActivity.class), 2);
        assertTrue(host.waitForActivity(SearchActivity.class, 10000) instanceof SearchActivity);
        waitForText("Z", 10000);
        for (String key : new String[]{"M", "I", "L"}) {
            assertTrue(host.clickText(key));
        }
        // The person's name is offered as a hint; choosing it puts it in the field and lists
        // exactly the movies that person appears in.
        waitForText("Milo Vance", 10000);
        assertTrue(host.clickText("Milo Vance"));
        List<String> titles = new ArrayList<>();
        // Polls up to 50 times at 200 ms. Each pass rebuilds the titles from the static
        // SearchHelper.mRowAdapter and stops once exactly three are present.
        for (int i = 0; i < 50 && titles.size() != 3; i++) {
            host.waitFor(200);
            titles.clear();
            for (int j = 0; j < SearchHelper.mRowAdapter.size(); j++) {
                titles.add(((SearchResult) SearchHelper.mRowAdapter.get(j)).getTitle());
            }
        }
        // Index 1 of host.texts() is expected to hold the search field's content once the hint has
        // been chosen.
        assertEquals("Milo Vance", host.texts().get(1));
        assertEquals(List.of("Rocket Garage", "Night Shift", "Puppy Camp"), titles);
    }
}
