/*
 * Exercises YFDetailsActivity for movies fetched from the test server. The helper details signs
 * in, opens a movie and waits until its rows have loaded. The tests then check the row headers and
 * open a cast member's page, toggle a favourite through the heart button, play the trailer and the
 * movie, and check that a web provider's movie opens in WebActivity. Favourites are read from the
 * static YFActivity.favoritesList, which setUp empties first.
 */
package com.welvetro.access.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.welvetro.access.Host;
import com.welvetro.access.R;
import com.welvetro.access.activities.PlaybackActivity;
import com.welvetro.access.activities.WebActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.activities.YFCastActivity;
import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.fragment.YFDetailFragment;
import com.welvetro.access.model.npr.FavoriteMovies;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** A free movie's details, its cast, favourites and playback, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieDetailsTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        // favoritesList is static, so it is cleared before each sign-in. This keeps the
        // exact-order id assertions from seeing entries left by an earlier test.
        YFActivity.favoritesList.clear();
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Signs in, starts the details through createIntentYondoo and waits up to 10 s for the screen.
     * It then waits up to 20 s for "Top Billed Cast", a sign the rows have arrived, plus 1 s more
     * for the remaining rows.
     */
    private Activity details(String movieId, String provider) {
        Activity home = SignedIn.home(host, "demo", "demo1234");
        home.startActivity(YFDetailsActivity.createIntentYondoo(home, movieId, provider));
        Activity a = host.waitForActivity(YFDetailsActivity.class, 10000);
        assertTrue("details: " + a, a instanceof YFDetailsActivity);
        waitForText("Top Billed Cast", 20000);
        host.waitFor(1000);
        return a;
    }

    /**
     * Polls every 200 ms until the text is visible or millis has passed, so 10000 means up to 50
     * polls. The final assertion lists every visible text on failure.
     */
    private void waitForText(String text, long millis) {
        for (long done = 0; done < millis && !host.texts().contains(text); done += 200) {
            host.waitFor(200);
        }
        assertTrue(text + " in " + host.texts(), host.texts().contains(text));
    }

    /**
     * Keeps the list's order, so the assertions compare order as well as membership.
     */
    private static List<String> ids(List<FavoriteMovies> list) {
        List<String> ids = new ArrayList<>();
        for (FavoriteMovies m : list) {
            ids.add(m.getId());
        }
        return ids;
    }

    @Test
    public void detailsShowCastSimilarAndRecommendationsAndACastMemberOpens() {
        details("1002", "freeflix");
        assertTrue(host.texts().contains("Rocket Garage"));
        // Its crew of one, name over job.
        assertTrue(host.texts().toString(), host.texts().contains("Tom Baker Hill\nDirector"));
        List<String> rows = new ArrayList<>();
        // Reads the static YFDetailFragment.mRowsAdapter. The first row has no header and is
        // recorded as "details"; every row with a header must hold at least one item.
        for (int i = 0; i < YFDetailFragment.mRowsAdapter.size(); i++) {
            HeaderItem header = ((ListRow) YFDetailFragment.mRowsAdapter.get(i)).getHeaderItem();
            rows.add(header == null ? "details" : header.getName());
            if (header != null) {
                assertTrue(header.getName(), ((ListRow) YFDetailFragment.mRowsAdapter.get(i)).getAdapter().size() > 0);
            }
        }
        assertEquals(List.of("details", "Top Billed Cast", "More Like This:", "Recommendations:"), rows);

        assertTrue(host.clickText("Milo Vance"));
        Activity cast = host.waitForActivity(YFCastActivity.class, 10000);
        assertTrue("cast: " + cast, cast instanceof YFCastActivity);
        // Up to 50 polls of 200 ms for the cast page's "Appears In" row.
        for (int i = 0; i < 50 && !host.texts().contains("Appears In"); i++) {
            host.waitFor(200);
        }
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Milo Vance", "Appears In", "Rocket Garage")));
    }

    @Test
    public void aFavouriteIsAddedAndRemoved() {
        Activity a = details("1002", "freeflix");
        // The demo user's favourites (1001, 1003) were read with the landing.
        assertEquals(List.of("1001", "1003"), ids(YFActivity.favoritesList.get("freeflix")));
        View heart = a.findViewById(R.id.btnMyFavorites);
        // Watch now's LEFT reaches the button to its left, Back's RIGHT the heart to its right.
        View watchNow = a.findViewById(R.id.btnDWatchNow);
        watchNow.requestFocus();
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(R.id.btnPlayFavorites, host.focused().getId());
        assertTrue(host.focused().getRight() < watchNow.getLeft());
        View back = a.findViewById(R.id.btnDExit);
        back.requestFocus();
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(heart, host.focused());
        assertTrue(heart.getLeft() > back.getRight());
        // The tag is "ADD" when the movie is not a favourite. After a click the id is appended at
        // the end and the tag becomes "REMOVE"; a second click removes it. Each click gets a fixed
        // 3 s for the change to reach the list.
        assertEquals("ADD", heart.getTag());
        heart.performClick();
        host.waitFor(3000);
        assertEquals(List.of("1001", "1003", "1002"), ids(YFActivity.favoritesList.get("freeflix")));
        assertEquals("REMOVE", heart.getTag());
        heart.performClick();
        host.waitFor(3000);
        assertEquals(List.of("1001", "1003"), ids(YFActivity.favoritesList.get("freeflix")));
    }

    /** Waits until the player's controls show the media's length: it is ready to play. */
    private String waitForDuration(long millis) {
        // Scans all visible texts every 200 ms for an m:ss value other than "0:00"; "0:03" matches
        // and returns at once. When time runs out it returns a message with the texts, so the
        // caller's assertEquals shows what was on screen.
        for (long done = 0; done < millis; done += 200) {
            for (String text : host.texts()) {
                if (text.matches("\\d+:\\d\\d") && !text.equals("0:00")) {
                    return text;
                }
            }
            host.waitFor(200);
        }
        return "no duration in " + host.texts();
    }

    @Test
    public void trailerAndMoviePlay() {
        Activity a = details("1002", "freeflix");
        // RIGHT from More info, where the focus starts, reaches Watch now, and again the trailer button.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.btnDWatchNow, host.focused().getId());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.btnDWatchTrailer, host.focused().getId());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Activity p = host.waitForActivity(PlaybackActivity.class, 10000);
        assertTrue("player: " + p, p instanceof PlaybackActivity);
        assertEquals(host.server.getBaseUrl() + "media/trailers/tr1002", p.getIntent().getStringExtra("DATA"));
        // The stand-in's trailer is a 3 s tone, its movie a 4 s one.
        assertEquals("0:03", waitForDuration(20000));
        // The player is closed and the details awaited before clicking Watch now on the same
        // activity instance a.
        p.finish();
        host.waitForActivity(YFDetailsActivity.class, 5000);
        a.findViewById(R.id.btnDWatchNow).performClick();
        p = host.waitForActivity(PlaybackActivity.class, 10000);
        assertTrue("player: " + p, p instanceof PlaybackActivity);
        assertEquals("0:04", waitForDuration(20000));
    }

    @Test
    public void aWebProvidersMovieOpensItsPageInTheProgram() {
        // DocuHub's movies are watched on its web page.
        Activity a = details("1007", "docuhub");
        a.findViewById(R.id.btnDWatchNow).performClick();
        Activity web = host.waitForActivity(WebActivity.class, 10000);
        assertTrue("web: " + web, web instanceof WebActivity);
        WebView page = web.findViewById(R.id.webNews);
        // The shadow records the last URL the WebView was asked to load, which must be the movie's
        // address from the server.
        assertEquals(host.server.getBaseUrl() + "media/movie.wav", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.isShown());
    }
}
