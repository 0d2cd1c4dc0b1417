package com.welvetro.access.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.welvetro.access.Host;
import com.welvetro.access.R;
import com.welvetro.access.activities.FinishActivity;
import com.welvetro.access.activities.HomeActivity;
import com.welvetro.access.activities.InitialScreenActivity;
import com.welvetro.access.activities.LiveTVActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.ShortCodeLoginActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.hospitality.FreeAccessActivity;
import com.welvetro.access.hospitality.fragment.FreeAccessFragment;
import com.welvetro.access.model.style.navigation.StyleHospitalityNavigation;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.snavigation.SNavigationActivity;
import com.welvetro.access.snavigation.fragment.SAppFragment;
import com.welvetro.access.snavigation.fragment.SFreeAccessFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screens of the three skins, reached as a new user does (zip code, short code approved
 * by a phone); the stand-in serves top for 10001, side for 30001 and banner for 20001.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomesTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Activity signIn(String zip, Class<? extends Activity> home) {
        host.launch(InitialScreenActivity.class);
        host.waitFor(1500);
        host.type(zip);
        host.waitFor(1000);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.waitForActivity(ShortCodeLoginActivity.class, 15000) instanceof ShortCodeLoginActivity);
        host.waitFor(1500);
        String code = host.server.latestShortCode(MasterActivity.getDeviceID());
        assertTrue(host.server.approveShortCode(code, "demo", "demo1234"));
        Activity a = host.waitForActivity(home, 30000);
        assertTrue("home is " + a, home.isInstance(a));
        host.waitFor(3000);
        return a;
    }

    private void keys(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            host.key(keyCode);
            assertTrue(host.waitUntil(host::settled, 5000));
        }
    }

    /** Presses OK and returns the activity that comes to the front. */
    private Activity open(Class<? extends Activity> expected) {
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Activity a = host.waitForActivity(expected, 8000);
        assertTrue("expected " + expected.getSimpleName() + ", front is " + a, expected.isInstance(a));
        host.waitFor(1000);
        return a;
    }

    private Activity back(Class<? extends Activity> expected) {
        host.key(KeyEvent.KEYCODE_BACK);
        Activity a = host.waitForActivity(expected, 5000);
        assertTrue("expected " + expected.getSimpleName() + ", front is " + a, expected.isInstance(a));
        host.waitFor(1000);
        return a;
    }

    /** Presses the key until the focused view shows the text. */
    private void pressUntil(int keyCode, String text, int max) {
        for (int i = 0; i < max && !text.equalsIgnoreCase(focusedText()); i++) {
            host.key(keyCode);
            assertTrue(host.waitUntil(host::settled, 5000));
        }
        assertTrue(text + " not reached, focus on " + host.focused(), text.equalsIgnoreCase(focusedText()));
    }

    /** The text that the focused view (or its children) shows. */
    private String focusedText() {
        return String.join(" ", Host.textsIn(host.focused()));
    }

    /** The number of movie posters on the screen that show a picture loaded from the server. */
    private static int loadedPosters(View v) {
        int n = 0;
        if (v instanceof ImageView && v.getId() == R.id.moviePoster && v.isShown()
                && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            n++;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += loadedPosters(((ViewGroup) v).getChildAt(i));
            }
        }
        return n;
    }

    private static List<String> rowTitles(ArrayObjectAdapter rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            titles.add(((ListRow) rows.get(i)).getHeaderItem().getName().trim());
        }
        return titles;
    }

    /**
     * Waits until the shared video card plays the movie's trailer (the stand-in serves it at
     * media/trailers/KEY): its player has that item and is ready, or has played the short tone out.
     */
    private boolean trailerPlays(YondooResultModel movie) {
        String url = host.server.getBaseUrl() + "media/trailers/" + movie.getYoutubeKey();
        return host.waitUntil(() -> {
            Player p = YFActivity.videoCardView == null ? null
                    : ((PlayerView) YFActivity.videoCardView.findViewById(R.id.videoView)).getPlayer();
            MediaItem item = p == null ? null : p.getCurrentMediaItem();
            return item != null && url.equals(String.valueOf(item.localConfiguration.uri))
                    && (p.getPlaybackState() == Player.STATE_READY
                    || (p.getPlaybackState() == Player.STATE_ENDED && p.getCurrentPosition() > 0));
        }, 10000);
    }

    private static Fragment fragment(Activity a, int id) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(id);
    }

    @Test
    public void topSkinHomeShowsRowsOpensMoviesAndHeaderEntries() {
        Activity yf = signIn("10001", YFActivity.class);
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Free Movies", "Live TV", "On Demand", "Apps")));
        assertTrue(texts.toString(), texts.contains("Most Popular on: My Favorites - Free Access"));
        YFFragment rows = (YFFragment) fragment(yf, R.id.yf_container);
        assertTrue(rowTitles(rows.mRowsAdapter).toString(), rows.mRowsAdapter.size() >= 2);
        assertTrue("posters", loadedPosters(yf.getWindow().getDecorView()) > 0);

        // Down from Watch Now into the rows, OK on a movie: its details.
        keys(KeyEvent.KEYCODE_DPAD_DOWN, 3);
        Object selected = YFActivity.selectedObj;
        assertTrue(String.valueOf(selected), selected instanceof YondooResultModel);
        String title = ((YondooResultModel) selected).getTitle();
        // Resting on the poster starts its trailer on the video card.
        assertTrue("trailer of " + title, trailerPlays((YondooResultModel) selected));
        Activity details = open(YFDetailsActivity.class);
        assertTrue(host.texts().toString(), host.texts().contains(title));
        assertNotNull(details);
        back(YFActivity.class);

        // Up to the header entries: each opens its screen.
        // Up from the rows reaches the genre filter, whose "All" sits over Watch Now; up from
        // Watch Now goes to the header's Free Movies.
        pressUntil(KeyEvent.KEYCODE_DPAD_UP, "All", 3);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Watch now", focusedText());
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.waitFor(500);
        assertEquals("Free Movies", focusedText());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Live TV", focusedText());
        open(LiveTVActivity.class);
        back(YFActivity.class);
        back(FinishActivity.class);
        assertTrue(host.texts().toString(), host.texts().contains("Do you want to exit?"));
    }

    @Test
    public void topSkinGenreFilterKeepsOnlyThatGenreAndDropsEmptyRows() {
        Activity yf = signIn("10001", YFActivity.class);
        YFFragment rows = (YFFragment) fragment(yf, R.id.yf_container);
        List<String> before = rowTitles(rows.mRowsAdapter);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        pressUntil(KeyEvent.KEYCODE_DPAD_UP, "All", 3);
        pressUntil(KeyEvent.KEYCODE_DPAD_RIGHT, "Comedy", 3);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.waitFor(1000);

        // Comedy is genre 35; the stand-in's comedies are three FreeFlix titles.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.mRowsAdapter.size(); i++) {
            ListRow row = (ListRow) rows.mRowsAdapter.get(i);
            assertTrue(row.getHeaderItem().getName(), row.getAdapter().size() > 0);
            for (int j = 0; j < row.getAdapter().size(); j++) {
                YondooResultModel movie = (YondooResultModel) row.getAdapter().get(j);
                assertTrue(movie.getTitle() + " " + movie.getGenreIds(), movie.getGenreIds().contains(35));
                titles.add(movie.getTitle());
            }
        }
        assertTrue(titles.toString(), titles.contains("Rocket Garage"));
        assertTrue(titles.toString(), java.util.Arrays.asList("Rocket Garage", "Puppy Camp", "Snow Fort").containsAll(titles));
        assertTrue(yf.findViewById(R.id.rdoComedy).isSelected());

        // All brings every row back.
        pressUntil(KeyEvent.KEYCODE_DPAD_LEFT, "All", 3);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.waitFor(1000);
        assertEquals(before, rowTitles(rows.mRowsAdapter));
    }

    @Test
    public void sideSkinHomeOpensFreeMoviesAndEachMenuEntry() {
        Activity side = signIn("30001", SNavigationActivity.class);
        // The menu preselects Free Movies (id 2): its rows come from the stand-in.
        assertTrue(String.valueOf(fragment(side, R.id.yf_container)), fragment(side, R.id.yf_container) instanceof SFreeAccessFragment);
        host.waitFor(2000);
        SFreeAccessFragment free = (SFreeAccessFragment) fragment(side, R.id.yf_container);
        assertTrue(rowTitles(free.mRowsAdapter).toString(), free.mRowsAdapter.size() >= 2);
        assertTrue("posters", loadedPosters(side.getWindow().getDecorView()) > 0);

        // Resting on a row's movie starts its trailer on the video card; OK opens its details.
        keys(KeyEvent.KEYCODE_DPAD_DOWN, 2);
        Object selected = YFActivity.selectedObj;
        assertTrue(String.valueOf(selected), selected instanceof YondooResultModel);
        assertTrue("trailer of " + ((YondooResultModel) selected).getTitle(), trailerPlays((YondooResultModel) selected));
        open(YFDetailsActivity.class);
        back(SNavigationActivity.class);

        // Left from Watch Now opens the menu on Free Movies; down moves through the entries.
        pressUntil(KeyEvent.KEYCODE_DPAD_UP, "Watch now", 4);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Free Movies", focusedText());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Apps", focusedText());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.waitFor(2000);
        assertTrue(String.valueOf(fragment(side, R.id.yf_container)), fragment(side, R.id.yf_container) instanceof SAppFragment);
        assertTrue(host.texts().toString(), host.texts().contains("My Favorites - Apps"));
        // The closed menu shows its logo whole.
        ImageView logo = side.findViewById(R.id.imgCollapseLogo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(255, logo.getImageAlpha());
        assertEquals(1f, logo.getAlpha(), 0f);

        // BACK returns to the entry before (Free Movies), then asks to exit.
        back(SNavigationActivity.class);
        host.waitFor(1500);
        assertTrue(String.valueOf(fragment(side, R.id.yf_container)), fragment(side, R.id.yf_container) instanceof SFreeAccessFragment);
        back(FinishActivity.class);
    }

    @Test
    public void bannerSkinHomeListsTheStyleMenuAndOpensFreeAccessRows() {
        Activity home = signIn("20001", HomeActivity.class);
        assertTrue(host.texts().toString(), host.texts().contains("Welcome to the Harbor Hotel"));

        // The menu, walked with the remote: the style's entries with action 1, without the
        // podcasts entry (id 12), which this menu always leaves out.
        List<String> menu = new ArrayList<>();
        String last = null;
        for (int i = 0; i < 12; i++) {
            String t = focusedText();
            if (t.equals(last)) {
                break;
            }
            menu.add(t);
            last = t;
            host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(java.util.Arrays.asList("Home", "Live TV", "Guide", "Free Movies", "Apps", "Tutorials", "Search", "Settings"), menu);

        keys(KeyEvent.KEYCODE_DPAD_UP, 4);
        assertEquals("Free Movies", focusedText());
        Activity free = open(FreeAccessActivity.class);
        host.waitFor(3000);
        Fragment rows = fragment(free, R.id.yf_container);
        assertTrue(String.valueOf(rows), rows instanceof FreeAccessFragment);
        assertTrue(rowTitles(((FreeAccessFragment) rows).mRowsAdapter).toString(), ((FreeAccessFragment) rows).mRowsAdapter.size() >= 2);
        assertTrue("posters", loadedPosters(free.getWindow().getDecorView()) > 0);

        keys(KeyEvent.KEYCODE_DPAD_DOWN, 2);
        open(YFDetailsActivity.class);
        back(FreeAccessActivity.class);
        back(HomeActivity.class);
        back(FinishActivity.class);
        assertTrue(host.texts().toString(), host.texts().contains("Do you want to exit?"));
    }

    @Test
    public void bannerMenuLeavesOutEntriesTheStyleDoesNotEnable() {
        signIn("20001", HomeActivity.class);
        // The franchise's style turns the Apps entry off; the next home built from it has no Apps.
        for (StyleHospitalityNavigation n : SplashActivity.mStyleModel.getGlobals().getHeader().getHospitalityNavigation()) {
            if (n.getId().equals("4")) {
                n.setAction("0");
            }
        }
        keys(KeyEvent.KEYCODE_DPAD_DOWN, 3);
        assertEquals("Free Movies", focusedText());
        open(FreeAccessActivity.class);
        back(HomeActivity.class);
        List<String> menu = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            menu.add(focusedText());
            host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertFalse(menu.toString(), menu.contains("Apps"));
        assertTrue(menu.toString(), menu.contains("Free Movies") && menu.contains("Tutorials"));
    }
}
