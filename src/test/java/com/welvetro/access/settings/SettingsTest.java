package com.welvetro.access.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.access.Host;
import com.welvetro.access.R;
import com.welvetro.access.activities.FullScreenVideoPlayerActivity;
import com.welvetro.access.activities.InitialScreenActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.ProfileActivity;
import com.welvetro.access.activities.ShortCodeLoginActivity;
import com.welvetro.access.activities.TutorialsActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.snavigation.SNavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The settings screen (ProfileActivity) and the tutorials, from a signed-in home against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Created for each test in setUp and stopped in tearDown.
     */
    private Host host;
    /**
     * This app's own device ID, read once; the server's device map is keyed by it, and phoneId
     * derives from it.
     */
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        deviceId = MasterActivity.getDeviceID();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A provisioned device, signed in through the short code as a phone approves it. */
    private void signIn(String user, String password) {
        // Provisioned before the launch so that the app opens the short-code screen.
        host.server.provisionDevice(deviceId, "100");
        host.launch(InitialScreenActivity.class);
        host.waitForActivity(ShortCodeLoginActivity.class, 20000);
        String code = null;
        // Polls up to 50 × 200 ms, about 10 s, for the code the screen registered; a null code is
        // still passed to approveShortCode.
        for (int i = 0; i < 50 && code == null; i++) {
            host.waitFor(200);
            code = host.server.latestShortCode(deviceId);
        }
        assertTrue(host.server.approveShortCode(code, user, password));
        // Unlike SignedIn.home, no settling wait follows, so callers continue at once.
        assertTrue(host.waitForActivity(YFActivity.class, 30000) instanceof YFActivity);
    }

    /** The settings button at the right of the home's header, reached with the remote past the header's last entry. */
    private ProfileActivity openSettings() {
        // Both views are looked up in the home activity; the header must hold focus before moving
        // right, since the button sits past its last entry.
        View header = host.current().findViewById(R.id.widget_grid_view);
        View button = host.current().findViewById(R.id.menuButton);
        // Up to 5 UP presses reach the header and up to 10 RIGHT presses reach the button; each
        // loop stops early once focus arrives, and the assertion reports the focused view if it
        // never does.
        for (int i = 0; i < 5 && !header.hasFocus(); i++) {
            host.key(KeyEvent.KEYCODE_DPAD_UP);
        }
        for (int i = 0; i < 10 && !button.isFocused(); i++) {
            host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertTrue(String.valueOf(host.focused()), button.isFocused());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Activity settings = host.waitForActivity(ProfileActivity.class, 5000);
        // A fixed second after the activity appears lets its list load before callers look for
        // texts.
        host.waitFor(1000);
        assertTrue(settings instanceof ProfileActivity);
        return (ProfileActivity) settings;
    }

    /** Scrolls the settings list to its end, where sign-out is. */
    private void scrollToEnd() {
        // The first RecyclerView in a depth-first search of the window is taken as the settings
        // list.
        RecyclerView list = find(host.current().getWindow().getDecorView(), RecyclerView.class);
        // Scrolling to the last position binds that row, so clickText can then find Sign out.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.waitFor(300);
    }

    /**
     * Searches depth-first in child order, testing the root itself first, and returns the first
     * match or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only a dialog that is still showing counts, so a dismissed latest dialog reads as none.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The pad is captured before typing; digits are clicked by their labels, then OK is clicked on
     * the pad itself.
     */
    private void enterPin(String pin) {
        Dialog pad = dialog();
        for (char digit : pin.toCharArray()) {
            host.clickText(String.valueOf(digit));
        }
        pad.findViewById(R.id.imgOK).performClick();
        host.waitFor(200);
    }

    @Test
    public void userInformationOpensOnlyWithTheUsersPin() {
        signIn("demo", "demo1234");
        openSettings();
        // The account's details stay hidden until the PIN is accepted.
        assertFalse(host.texts().contains("demo@standin.invalid"));

        host.clickText("User information");
        Dialog pad = dialog();
        assertNotNull(pad);
        enterPin("9999");
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        // A wrong PIN leaves the pad open for another try.
        assertTrue(pad.isShowing());

        pad.findViewById(R.id.imgDelete).performClick();
        enterPin("1234");
        // The user's PIN closes the pad, and the details show after a short wait.
        assertFalse(pad.isShowing());
        host.waitFor(500);
        assertTrue(host.texts().toString(), host.texts().contains("demo@standin.invalid"));
        assertTrue(host.texts().contains("Dana Demo"));
    }

    @Test
    public void aNewSkinOpensItsHomeAndIsKept() {
        signIn("demo", "demo1234");
        openSettings();
        // The skin in use again changes nothing.
        host.clickText("Choose a skin");
        host.clickText("Top Navigation");
        assertTrue(host.current() instanceof ProfileActivity);
        assertFalse(host.current().isFinishing());

        host.clickText("Choose a skin");
        host.clickText("Side Navigation");
        assertTrue(host.waitForActivity(SNavigationActivity.class, 10000) instanceof SNavigationActivity);
        // Kept: the skin and layout that the program routes its homes by.
        assertEquals("2", AppPreferences.getPrefs(Host.app(), "SkinId"));
        assertEquals("side", AppPreferences.getPrefs(Host.app(), "SkinLayout"));
        assertEquals("side", MyApplication.getSelectedSkinLayout());
    }

    @Test
    public void refreshGuideDownloadsANewGuideAndSaysWhenItIsCurrent() throws Exception {
        signIn("demo", "demo1234");
        openSettings();
        // The guide this device has is the server's current one.
        AppPreferences.savePrefs(Host.app(), "EPG_VERSION_PREF", "1.0.0");
        AppPreferences.savePrefs(Host.app(), "CHANNEL_VERSION_PREF", "1.0.0");
        host.server.setGuideVersions("1.0.0", "1.0.0");
        host.clickText("Refresh guide");
        host.waitFor(2000);
        assertEquals("Your guide data is up to date.", ShadowToast.getTextOfLatestToast());
        // An up-to-date guide shows only a toast, with no progress dialog left open.
        assertTrue(dialog() == null);
        assertEquals("1.0.0", AppPreferences.getPrefs(Host.app(), "EPG_VERSION_PREF"));

        // A new guide on the server: the stored one is dropped and downloaded again.
        host.server.setGuideVersions("1.0.1", "1.0.0");
        host.clickText("Refresh guide");
        // The progress text is checked right after the click, before the download has finished.
        assertTrue(host.texts().contains("Refreshing guide…"));
        // Polls up to 50 × 200 ms, about 10 s, for the new guide version to be stored.
        for (int i = 0; i < 50 && !"1.0.1".equals(AppPreferences.getPrefs(Host.app(), "EPG_VERSION_PREF")); i++) {
            host.waitFor(200);
        }
        assertEquals("1.0.1", AppPreferences.getPrefs(Host.app(), "EPG_VERSION_PREF"));
        // Only the guide version changed on the server, so the channel version stays as it was.
        assertEquals("1.0.0", AppPreferences.getPrefs(Host.app(), "CHANNEL_VERSION_PREF"));
    }

    @Test
    public void refreshGuideAfterASubScreenClosesItsDialogAndShowsTheNewSyncTime() {
        signIn("demo", "demo1234");
        openSettings();
        // A sub-screen and back: the settings list's view is built again.
        host.clickText("My devices");
        assertNotNull(host.waitForText("Living room TV ◍ ", 5000));
        host.key(KeyEvent.KEYCODE_BACK);
        assertNotNull(host.waitForText("Refresh guide", 5000));

        host.server.setGuideVersions("1.0.1", "1.0.0");
        host.clickText("Refresh guide");
        assertTrue(host.texts().contains("Refreshing guide…"));
        // waitUntil gives false if the dialog is still open after 20 s, and the message then names
        // the failure.
        assertTrue("the progress dialog stays open", host.waitUntil(() -> dialog() == null, 20000));
        assertEquals("1.0.1", AppPreferences.getPrefs(Host.app(), "EPG_VERSION_PREF"));
        // The list shows the stored last-sync text, so it has been rebound after the refresh.
        assertTrue(host.texts().toString(), host.texts().contains(AppPreferences.getPrefs(Host.app(), "EPGLastSyncTimeShow")));
    }

    @Test
    public void signOutReachesSignInAndEndsThisDevice() {
        signIn("demo", "demo1234");
        // The server's map holds TRUE for a device that is signed in and FALSE once it is signed
        // out.
        assertEquals(Boolean.TRUE, host.server.devices("demo").get(deviceId));
        openSettings();
        scrollToEnd();
        host.clickText("Sign out");
        // The confirmation opens on "No": OK at once closes it and the user stays.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(host.texts().toString(), host.texts().contains("Yes"));
        host.clickText("Sign out");
        // This time the choice is clicked by its text, so the default focus on No does not matter.
        host.clickText("Yes");
        assertTrue(host.waitForActivity(ShortCodeLoginActivity.class, 10000) instanceof ShortCodeLoginActivity);
        assertEquals("Signed out successfully", ShadowToast.getTextOfLatestToast());
        // The device stays in the account's map, marked as signed out.
        assertEquals(Boolean.FALSE, host.server.devices("demo").get(deviceId));
    }

    @Test
    public void myDevicesListsTheAccountsDevicesAndSignOutOfAllEndsThem() throws Exception {
        // The other device signs in first over HTTP, so the list shows two devices.
        signInElsewhere("demo", "demo1234", phoneId(), "Kitchen TV");
        signIn("demo", "demo1234");
        openSettings();
        host.clickText("My devices");
        host.waitFor(500);
        assertTrue(host.texts().toString(), host.texts().contains("Kitchen TV"));
        assertTrue(host.texts().contains("Living room TV ◍ "));
        // Back returns from the device list to the settings, where the sign-out-of-all entry is
        // clicked.
        host.key(KeyEvent.KEYCODE_BACK);

        host.clickText("Sign out of all devices");
        host.clickText("Yes");
        assertTrue(host.waitForActivity(ShortCodeLoginActivity.class, 10000) instanceof ShortCodeLoginActivity);
        assertEquals("Signed out from all devices", ShadowToast.getTextOfLatestToast());
        Map<String, Boolean> devices = host.server.devices("demo");
        assertEquals(Boolean.FALSE, devices.get(deviceId));
        // Both this device and the other one are marked as signed out.
        assertEquals(Boolean.FALSE, devices.get(phoneId()));
    }

    @Test
    public void tutorialsListTheServersVideosAndOnePlays() {
        signIn("demo", "demo1234");
        openSettings();
        // The list is longer than the screen: down to the tutorials, as the remote moves.
        for (int i = 0; i < 15 && host.findText("Tutorials and user guide") == null; i++) {
            host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        host.clickText("Tutorials and user guide");
        assertTrue(host.waitForActivity(TutorialsActivity.class, 5000) instanceof TutorialsActivity);
        host.waitFor(2000);
        assertTrue(host.texts().toString(), host.texts().contains("Using your remote"));
        assertTrue(host.texts().contains("The TV guide"));

        // The first card has the focus; OK twice plays it.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.waitFor(500);
        Activity player = host.waitForActivity(FullScreenVideoPlayerActivity.class, 5000);
        assertTrue(player instanceof FullScreenVideoPlayerActivity);
        assertEquals(host.server.getBaseUrl() + "media/tutorial.wav", player.getIntent().getStringExtra("PLAYBACK_URL"));
        // The player plays (seen by its listener), and at the video's end goes back to the tutorials.
        Player p = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        // Starts from the current state in case playback began before the listener was added;
        // compareAndSet only turns it from false to true, so a later stop cannot clear it.
        AtomicBoolean played = new AtomicBoolean(p.isPlaying());
        p.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                played.compareAndSet(false, isPlaying);
            }
        });
        // Allows up to 30 s for the media to end and the player to return to the tutorials.
        assertTrue(host.waitForActivity(TutorialsActivity.class, 30000) instanceof TutorialsActivity);
        assertTrue(played.get());
    }

    @Test
    public void settingsEndTheSessionOfADeviceSignedOutElsewhere() throws Exception {
        signIn("demo", "demo1234");
        String token = signInElsewhere("demo", "demo1234", phoneId(), "Kitchen TV");
        // The other device's token logs this device out on the server.
        post(host.server.getMiddlewareUrl() + "logout", "device_id=" + enc(deviceId), token);
        // Each request checks the session: the first finds the token ended and signs in again
        // (quietly, with the stored password); a later one finds this device signed out and ends
        // the session here, while the settings open or when they are opened again.
        host.current().findViewById(R.id.menuButton).performClick();
        // The settings may never finish opening if the session ends while they load; only when
        // they open fully are they closed and opened again, which makes a further request.
        if (host.waitForActivity(ProfileActivity.class, 5000) instanceof ProfileActivity
                && host.waitUntil(() -> host.texts().contains("Choose a skin"), 5000)) {
            host.key(KeyEvent.KEYCODE_BACK);
            assertTrue(host.waitForActivity(YFActivity.class, 5000) instanceof YFActivity);
            host.current().findViewById(R.id.menuButton).performClick();
        }
        assertTrue(host.waitForActivity(ShortCodeLoginActivity.class, 10000) instanceof ShortCodeLoginActivity);
        assertEquals(Boolean.FALSE, host.server.devices("demo").get(deviceId));
    }

    /** Another device of the account signs in, as the program does: auth, then login. */
    private String signInElsewhere(String user, String password, String otherDevice, String brand) throws Exception {
        // Every field is URL-encoded; the same form serves auth and, with device_name added,
        // login.
        String form = "username=" + enc(user) + "&password=" + enc(password) + "&device_id=" + enc(otherDevice);
        // The whole body of the auth answer is taken as the token and sent as the auth cookie on
        // the login post.
        String token = post(host.server.getMiddlewareUrl() + "auth", form, null);
        post(host.server.getMiddlewareUrl() + "login", form + "&device_name=" + enc(brand), token);
        return token;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Posts a URL-encoded form, with an auth cookie when a token is given; any status other than
     * 200 fails the test before the body is read, and the body is returned as UTF-8 text.
     */
    private static String post(String url, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("Cookie", "auth=" + token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }

    /** Another device of the account, with the program's own device-id prefix. */
    private static String phoneId() {
        String own = MasterActivity.getDeviceID();
        // Keeps the own ID up to and including its first dot and appends PHONE9, e.g. abc.123
        // gives abc.PHONE9; an ID with no dot gives just PHONE9, since indexOf's -1 plus one is 0.
        return own.substring(0, own.indexOf('.') + 1) + "PHONE9";
    }
}
