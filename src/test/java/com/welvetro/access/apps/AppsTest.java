/*
 * Drives AppActivity and MarketPlaceActivity under Robolectric in a landscape TV configuration.
 * Every test first signs in as demo through the short-code flow, then opens the apps screen from
 * home or starts the marketplace directly. Rows are read through the static Leanback adapters
 * AppFragment.mRowsAdapter and MarketPlaceFragment.mRowsAdapter, whose ListRow entries hold
 * ApplicationAppModel items, while focus moves by D-pad keys sent through host.key. Favourite
 * changes go through menu, which long-presses the focused poster and clicks a pop-up entry;
 * whether they last is checked by leaving and reopening the screen.
 */
package com.welvetro.access.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.welvetro.access.Host;
import com.welvetro.access.activities.AppActivity;
import com.welvetro.access.activities.AppDetailActivity;
import com.welvetro.access.activities.InitialScreenActivity;
import com.welvetro.access.activities.MarketPlaceActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.ShortCodeLoginActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.fragment.AppFragment;
import com.welvetro.access.fragment.MarketPlaceFragment;
import com.welvetro.access.model.apps.ApplicationAppModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The apps screen and the marketplace, driven from a new user's sign-in against the stand-in
 * (demo's favourite apps: Stand-in Weather, Stand-in News).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppsTest {
    /**
     * Built anew for every test and stopped in tearDown.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Static state of the program that would otherwise carry one test's screen into the next.
        AppActivity.mSelectedIndex = 0;
        // The fragment's selected row is also static, so it is reset alongside mSelectedIndex.
        AppFragment.selectedRowPosition = 0;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void appsScreenShowsCategoriesAndApps() {
        // Expects three rows: the favourites row first, then one row per category. The same two
        // apps appear both as favourites and under News & Weather.
        openApps();
        assertEquals("My Favorites - Apps", title(0));
        assertEquals(names("Stand-in Weather", "Stand-in News"), appNames(0));
        assertEquals("News & Weather Apps", title(1));
        assertEquals(names("Stand-in Weather", "Stand-in News"), appNames(1));
        assertEquals("Entertainment Apps", title(2));
        assertEquals(names("Stand-in Music", "Stand-in Fitness"), appNames(2));
        assertEquals(3, AppFragment.mRowsAdapter.size());
        // Besides the adapter holding it, the favourites title must actually be drawn on screen.
        assertTrue(host.texts().toString(), host.texts().contains("My Favorites - Apps"));
    }

    @Test
    public void favouriteAddedMovedAndRemovedIsKeptByTheServer() {
        openApps();
        // Down into the favourites row, then to the Entertainment row: Stand-in Music.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        waitUntil(() -> AppActivity.mSelectedIndex == 2, "the Entertainment row");
        menu("Add to favorites");
        // The row goes from two to three entries once the server has answered, with the new app at
        // the end.
        waitUntil(() -> appNames(0).size() == 3, "three favourites");
        assertEquals(names("Stand-in Weather", "Stand-in News", "Stand-in Music"), appNames(0));
        assertEquals("Stand-in Music added to favorites", ShadowToast.getTextOfLatestToast());

        // Back up to the favourites row, to its last app, and move it to the front.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        waitUntil(() -> AppActivity.mSelectedIndex == 0, "the favourites row");
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        menu("Move");
        // In move mode each LEFT moves the app one place toward the front, so two LEFTs carry
        // Music from index 2 to 0. The row order changes at once, before the order is sent.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(names("Stand-in Music", "Stand-in Weather", "Stand-in News"), appNames(0));
        host.focused().performClick();   // ends the move and sends the order
        // The pause lets the order request finish before the next change is made.
        host.waitFor(1500);

        // Remove the one that is now last (News).
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // After the move, focus is on Music at index 0, so two RIGHTs reach News at index 2.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        menu("Remove from favorites");
        waitUntil(() -> appNames(0).size() == 2, "two favourites");

        // The next visit shows what the server kept.
        host.key(KeyEvent.KEYCODE_BACK);
        host.waitForActivity(YFActivity.class, 10000);
        // Reopening rebuilds the rows from the server, so the expected Music, Weather shows that
        // both the new order and the removal were stored and not only drawn.
        openAppsFromHome();
        assertEquals(names("Stand-in Music", "Stand-in Weather"), appNames(0));
    }

    @Test
    public void moveLeftByDownSendsNothingAndTheMenuOffersWhatTheFavouritesRowLacks() {
        openApps();
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);   // favourites row: Weather, News
        // In move mode, one RIGHT swaps Weather and News in the row.
        menu("Move");
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(names("Stand-in News", "Stand-in Weather"), appNames(0));
        // Waits for the host to settle so the move has ended before focus leaves the row.
        waitUntil(host::settled, "the move to end");
        // Down leaves move mode without sending the order.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        waitUntil(() -> AppActivity.mSelectedIndex == 2, "the Entertainment row");
        // The focused app in the Entertainment row is read from the description on screen rather
        // than assumed from its column.
        String app = selectedAppName();
        menu("Add to favorites");
        // The row is rebuilt from the server's answer: its order, not the unsent move.
        waitUntil(() -> appNames(0).size() == 3, "three favourites");
        // Weather and News keep the server's order with the new app after them, so the News-first
        // move that was never sent has been dropped.
        assertEquals(names("Stand-in Weather", "Stand-in News", app), appNames(0));

        // In a category row, an app that is a favourite is offered for removal.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        waitUntil(() -> AppActivity.mSelectedIndex == 1, "the News & Weather row");
        String favourite = selectedAppName();
        menu("Remove from favorites");
        waitUntil(() -> appNames(0).size() == 2, "two favourites");
        assertTrue(appNames(0).toString(), !appNames(0).contains(favourite));
        // The toast names the app removed.
        assertEquals(favourite + " removed from favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailOpensAndWatchNowStartsTheAppOrItsStorePage() {
        openApps();
        // The screen opens on Watch Now, with the first favourite (Stand-in Weather) shown.
        assertTrue(host.texts().toString(), host.texts().contains("Forecasts for your city."));
        assertEquals(com.welvetro.access.R.id.btnAppWatchNow, host.focused().getId());

        // Not installed: Watch Now opens the app's store page.
        host.focused().performClick();
        // The last intent the program started outside itself must be a VIEW of the store's details
        // page for the app's package.
        Intent store = last(host.startedOutside());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.standin.weather", store.getDataString());

        // Installed: Watch Now starts the app's own activity.
        install("com.standin.weather", "com.standin.weather.MainActivity");
        host.waitFor(1000);   // the one-shot click listener's guard
        host.focused().performClick();
        Intent launch = last(host.startedOutside());
        // With the package installed, the intent names the package and its activity explicitly.
        assertNotNull(launch.getComponent());
        assertEquals("com.standin.weather", launch.getComponent().getPackageName());
        assertEquals("com.standin.weather.MainActivity", launch.getComponent().getClassName());

        // The menu key on an app opens its detail.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // One DOWN moves focus from Watch Now to the first poster in the favourites row; MENU
        // there opens AppDetailActivity for that app, showing its description and category.
        assertEquals(com.welvetro.access.R.id.appPoster, host.focused().getId());
        host.key(KeyEvent.KEYCODE_MENU);
        Activity detail = host.waitForActivity(AppDetailActivity.class, 5000);
        assertTrue(String.valueOf(detail), detail instanceof AppDetailActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Forecasts for your city."));
        assertTrue(host.texts().toString(), host.texts().contains("News & Weather"));
        // The poster shows, with the shadow at its edge rather than over it.
        Rect poster = new Rect();
        Rect shadow = new Rect();
        // getGlobalVisibleRect gives each view's box on screen. An empty poster box means the
        // poster is not visible, and any overlap means the shadow lies over it.
        detail.findViewById(com.welvetro.access.R.id.detailVideoCardView).getGlobalVisibleRect(poster);
        detail.findViewById(com.welvetro.access.R.id.detailVideoShadow).getGlobalVisibleRect(shadow);
        assertFalse(poster + " " + shadow, poster.isEmpty() || Rect.intersects(poster, shadow));

        // BACK closes the detail, and its card's player with it.
        ExoPlayer player = (ExoPlayer) ((PlayerView) detail.findViewById(com.welvetro.access.R.id.videoView)).getPlayer();
        host.key(KeyEvent.KEYCODE_BACK);
        // The player is taken before BACK so it can still be checked after the activity finishes;
        // it must report released within 5 s.
        assertTrue(host.waitUntil(player::isReleased, 5000));
    }

    @Test
    public void marketplaceShowsItsCategoriesAndApps() {
        signIn();
        // What Settings' marketplace entry starts.
        host.launch(new Intent(Host.app(), MarketPlaceActivity.class));
        // MarketPlaceFragment keeps its own static rows adapter, null until the screen builds it,
        // hence the null check before size.
        waitUntil(() -> MarketPlaceFragment.mRowsAdapter != null && MarketPlaceFragment.mRowsAdapter.size() == 2,
                "the marketplace rows");
        assertEquals("Games Marketplace", ((ListRow) MarketPlaceFragment.mRowsAdapter.get(0)).getHeaderItem().getName());
        assertEquals("Lifestyle Marketplace", ((ListRow) MarketPlaceFragment.mRowsAdapter.get(1)).getHeaderItem().getName());
        // The two-argument appNames reads the marketplace adapter instead of the apps screen's.
        assertEquals(names("Stand-in Chess"), appNames(MarketPlaceFragment.mRowsAdapter, 0));
        assertEquals(names("Stand-in Cooking", "Stand-in Fitness Plus"), appNames(MarketPlaceFragment.mRowsAdapter, 1));
        // The selected app's price, once.
        waitUntil(() -> host.texts().contains("Only $2.99/month"), "the price");
    }

    // ---- the user's way there ----

    private void signIn() {
        host.launch(InitialScreenActivity.class);
        host.waitFor(3000);
        host.type("10001");
        host.waitFor(1000);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.waitForActivity(ShortCodeLoginActivity.class, 15000);
        // The short code exists only after ShortCodeLoginActivity has asked the server for one, so
        // this waits for it instead of reading it at once.
        waitUntil(() -> host.server.latestShortCode(MasterActivity.getDeviceID()) != null, "a short code");
        assertTrue(host.server.approveShortCode(host.server.latestShortCode(MasterActivity.getDeviceID()), "demo", "demo1234"));
        Activity home = host.waitForActivity(YFActivity.class, 30000);
        assertTrue(String.valueOf(home), home instanceof YFActivity);
        host.waitFor(2000);
    }

    private void openApps() {
        signIn();
        openAppsFromHome();
    }

    private void openAppsFromHome() {
        // clickText reports whether it found the entry, so a missing Apps entry fails here with
        // every text on screen in the message.
        assertTrue(host.texts().toString(), host.clickText("Apps"));
        Activity apps = host.waitForActivity(AppActivity.class, 10000);
        assertTrue(String.valueOf(apps), apps instanceof AppActivity);
        // All three rows must be in the adapter before the tests read them; the extra 500 ms give
        // focus time to settle before keys are sent.
        waitUntil(() -> AppFragment.mRowsAdapter != null && AppFragment.mRowsAdapter.size() == 3, "the app rows");
        host.waitFor(500);
    }

    /** Long-presses the focused app and picks the pop-up's entry. */
    private void menu(String entry) {
        // Precondition: focus is on an app poster; otherwise the id check fails before anything is
        // pressed.
        View poster = host.focused();
        assertEquals(com.welvetro.access.R.id.appPoster, poster.getId());
        poster.performLongClick();
        // 200 ms let the pop-up appear; the 1.5 s after the click let the server round trip and
        // the row rebuild finish.
        host.waitFor(200);
        assertTrue("no pop-up entry " + entry, host.clickText(entry));
        host.waitFor(1500);
    }

    /** The app whose description the screen shows for the focused poster. */
    private String selectedAppName() {
        for (int r = 0; r < AppFragment.mRowsAdapter.size(); r++) {
            for (String name : appNames(r)) {
                // The name comes from the same row's adapter, so find always returns an item here.
                ApplicationAppModel m = find(r, name);
                if (host.texts().contains(m.getAppDescription()) && r == AppActivity.mSelectedIndex) {
                    return name;
                }
            }
        }
        throw new AssertionError("no app selected; texts: " + host.texts());
    }

    /**
     * Returns the first item in the row whose name equals name, or null when none does.
     */
    private static ApplicationAppModel find(int row, String name) {
        ArrayObjectAdapter apps = (ArrayObjectAdapter) ((ListRow) AppFragment.mRowsAdapter.get(row)).getAdapter();
        for (int i = 0; i < apps.size(); i++) {
            if (((ApplicationAppModel) apps.get(i)).getAppName().equals(name)) {
                return (ApplicationAppModel) apps.get(i);
            }
        }
        return null;
    }

    /**
     * Registers a package with one activity in Robolectric's package manager shadow, so the
     * program can find the app and its activity when Watch Now is pressed.
     */
    private void install(String packageName, String activityName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = activityName;
        activity.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[]{activity};
        shadowOf(Host.app().getPackageManager()).installPackage(info);
    }

    // ---- what the screen shows ----

    private static String title(int row) {
        // Assumes the row at that index is a ListRow; any other row type fails the cast.
        return ((ListRow) AppFragment.mRowsAdapter.get(row)).getHeaderItem().getName();
    }

    private static List<String> appNames(int row) {
        return appNames(AppFragment.mRowsAdapter, row);
    }

    private static List<String> appNames(ArrayObjectAdapter rows, int row) {
        // Names come out in display order, so comparing them with names(...) checks order as well
        // as content.
        ArrayObjectAdapter apps = (ArrayObjectAdapter) ((ListRow) rows.get(row)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            names.add(((ApplicationAppModel) apps.get(i)).getAppName());
        }
        return names;
    }

    /**
     * Builds an ordered list of the given names to compare with appNames.
     */
    private static List<String> names(String... names) {
        List<String> out = new ArrayList<>();
        for (String n : names) {
            out.add(n);
        }
        return out;
    }

    private static Intent last(List<Intent> intents) {
        // Fails with a clear message when nothing was started; otherwise returns the most recent
        // intent.
        assertTrue("nothing was started outside the program", !intents.isEmpty());
        return intents.get(intents.size() - 1);
    }

    /**
     * All waits here share a 20 s limit, and a failure names what was awaited along with the texts
     * on screen.
     */
    private void waitUntil(BooleanSupplier condition, String what) {
        assertTrue("waited in vain for " + what + "; texts: " + host.texts(), host.waitUntil(condition, 20000));
    }
}
