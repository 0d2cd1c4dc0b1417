/*
 * Drives the program's own activities under Robolectric in a landscape TV configuration, through a
 * Host that launches screens, types, clicks and reaches the server via host.server. Each test
 * starts at InitialScreenActivity. provision covers the zip and franchise steps up to
 * ShortCodeLoginActivity, and signInWithPassword continues from there into LoginActivity. Results
 * are checked on screen (the current activity, visible texts, toasts) and in AppPreferences.
 * There, getInitId holds the chosen franchise's id, and loadPrefs reads 1 once signed in and 0
 * before.
 */
package com.welvetro.access.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.welvetro.access.Host;
import com.welvetro.access.R;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.preference.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A new user's first start against the stand-in server, as the program joins the screens: zip code,
 * franchise, splash, short code or user name and password, the device limit, the home of the skin,
 * the next start, and the franchise reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class FirstStartTest {
    /**
     * Built anew in setUp and stopped in tearDown, so each test works with its own Host.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        // The style of an earlier test's franchise must not stand in for this one's.
        SplashActivity.mStyleModel = null;
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Zip code and franchise as the user types and picks them, up to the short-code screen. */
    private void provision(String zip, String franchiseName) {
        // The 1 s pause lets the zip entry come up before typing; the franchise name must then
        // appear within 10 s, and the failure message lists every text on screen.
        host.launch(InitialScreenActivity.class);
        host.waitFor(1000);
        host.type(zip);
        assertNotNull(host.texts().toString(), host.waitForText(franchiseName, 10000));
        host.clickText(franchiseName);
        // Picking the franchise must reach ShortCodeLoginActivity within 20 s; the final check
        // that the email-and-password link is drawn is what signInWithPassword relies on next.
        assertTrue(host.waitForActivity(ShortCodeLoginActivity.class, 20000) instanceof ShortCodeLoginActivity);
        assertNotNull(host.waitForText("Sign in with email and password", 10000));
    }

    /**
     * Precondition: provision has left ShortCodeLoginActivity showing. It presses login without
     * waiting for the outcome, so each caller waits for the screen it expects.
     */
    private void signInWithPassword(String user, String password) {
        host.clickText("Sign in with email and password");
        Activity login = host.waitForActivity(LoginActivity.class, 5000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        // Clearing toasts first means a later getTextOfLatestToast can only return one raised by
        // this attempt.
        ShadowToast.reset();
        EditText name = login.findViewById(R.id.edtUsername);
        EditText pass = login.findViewById(R.id.edtPassword);
        name.setText(user);
        // The password field takes focus first so the keystrokes from host.type land in it and not
        // in the user name.
        pass.requestFocus();
        host.type(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void provisioningRefusesAWrongZipAndSavesTheChosenFranchise() {
        host.launch(InitialScreenActivity.class);
        host.waitFor(1000);
        // 99999 matches no franchise. After 3 s the screen must still be InitialScreenActivity,
        // with no franchise id saved (a stored "NULL" counts as empty through the replace), no
        // franchise offered and the error text shown.
        host.type("99999");
        host.waitFor(3000);
        assertTrue(host.current() instanceof InitialScreenActivity);
        assertEquals("", AppPreferences.getInitId(Host.app()).replace("NULL", ""));
        assertNull(host.findText("Welvetro Metro"));
        assertNotNull(host.texts().toString(),
                host.findText("No TV provider serves ZIP code 99999. Please check it and try again."));

        // 10002 is served by two franchises: both are offered, the second one is taken.
        host.type("10002");
        assertNotNull(host.texts().toString(), host.waitForText("Side Street TV", 10000));
        assertNotNull(host.findText("Welvetro Metro"));
        host.clickText("Side Street TV");
        assertTrue(host.waitForActivity(ShortCodeLoginActivity.class, 20000) instanceof ShortCodeLoginActivity);
        // Side Street TV has id 300, while Welvetro Metro has 100 (see
        // resetFranchiseCodeChangesTheFranchise), so this proves the clicked entry was saved and
        // not the first one offered.
        assertEquals("300", AppPreferences.getInitId(Host.app()));
    }

    @Test
    public void aLookupTheServerFailsShowsTheScreenBeforeItAgain() {
        host.launch(InitialScreenActivity.class);
        host.waitFor(1000);
        Activity screen = host.current();
        // The support domain is a static field; it is saved here and put back after each forced
        // failure so the retry reaches the working server.
        String support = MyApplication.API_SUPPORT_DOMAIN;
        // The zip lookup fails: the zip entry comes back, and the next lookup goes on.
        MyApplication.API_SUPPORT_DOMAIN = host.server.getBaseUrl() + "missing/";
        host.type("10002");
        // Recovery means the zip entry layout is visible again and the progress indicator is gone,
        // so the user can type the zip once more.
        assertTrue(host.waitUntil(() -> screen.findViewById(R.id.layout).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        MyApplication.API_SUPPORT_DOMAIN = support;
        host.type("10002");
        assertNotNull(host.texts().toString(), host.waitForText("Side Street TV", 10000));

        // The chosen franchise's lookup fails: the list comes back, and the next choice goes on.
        MyApplication.API_SUPPORT_DOMAIN = host.server.getBaseUrl() + "missing/";
        host.clickText("Side Street TV");
        // This time recovery is the franchise list showing again, with progress hidden, ready for
        // a second choice.
        assertTrue(host.waitUntil(() -> screen.findViewById(R.id.locationSelectionLayout).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        MyApplication.API_SUPPORT_DOMAIN = support;
        host.clickText("Side Street TV");
        assertTrue(host.waitForActivity(ShortCodeLoginActivity.class, 20000) instanceof ShortCodeLoginActivity);
        assertEquals("300", AppPreferences.getInitId(Host.app()));
    }

    @Test
    public void approvedShortCodeSignsInAndTheNextStartGoesStraightHome() {
        provision("10001", "Welvetro Metro");
        // The pause gives the short-code screen time to ask the server for a code tied to this
        // device's id. latestShortCode reads that code back, and approveShortCode then approves it
        // as if from a phone.
        host.waitFor(2000);
        String code = host.server.latestShortCode(MasterActivity.getDeviceID());
        assertNotNull(code);
        assertTrue(host.server.approveShortCode(code, "demo", "demo1234"));
        assertTrue(String.valueOf(host.current()), host.waitForActivity(YFActivity.class, 30000) instanceof YFActivity);
        // loadPrefs at 1 marks the signed-in state and LOGIN_USERNAME keeps the approved user,
        // both of which the second start below needs.
        assertEquals(1, AppPreferences.loadPrefs(Host.app()));
        assertEquals("demo", AppPreferences.getPrefs(Host.app(), "LOGIN_USERNAME"));

        // Next start: from the launcher through the splash to the home, with no sign-in screen.
        host.closeAll();
        // Cleared as in setUp, so the second start loads its style afresh and does not reuse the
        // first run's.
        SplashActivity.mStyleModel = null;
        host.launch(InitialScreenActivity.class);
        Activity next = host.current();
        assertTrue(String.valueOf(next), next instanceof SplashActivity);
        // Polls up to 100 times at 200 ms, about 20 s. Each pass requires the splash to still be
        // current, so any detour through a sign-in screen fails at once rather than at the end.
        for (int i = 0; i < 100 && !(host.current() instanceof YFActivity); i++) {
            assertTrue(String.valueOf(host.current()), host.current() instanceof SplashActivity);
            host.waitFor(200);
        }
        assertTrue(String.valueOf(host.current()), host.current() instanceof YFActivity);
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheHotelHome() {
        // Zip 20001 offers Harbor Hotel; a successful login there ends in HomeActivity rather than
        // the YFActivity that the other franchises reach.
        provision("20001", "Harbor Hotel");
        signInWithPassword("guest", "wrong");
        host.waitFor(3000);
        // A refused login keeps LoginActivity, raises a toast and leaves loadPrefs at 0.
        assertTrue(host.current() instanceof LoginActivity);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppPreferences.loadPrefs(Host.app()));

        // The user name is still in its field, so only the password is replaced before login is
        // pressed again.
        EditText pass = host.current().findViewById(R.id.edtPassword);
        pass.setText("guest1234");
        host.current().findViewById(R.id.btnLogin).performClick();
        assertTrue(String.valueOf(host.current()), host.waitForActivity(HomeActivity.class, 20000) instanceof HomeActivity);
        assertEquals(1, AppPreferences.loadPrefs(Host.app()));
    }

    @Test
    public void overTheDeviceLimitAnotherDeviceIsSignedOut() {
        provision("10001", "Welvetro Metro");
        // For this account the sign-in stops at AllDeviceActivity, which lists the account's other
        // devices (Bedroom Stick, Living Room TV), and this device stays signed out with loadPrefs
        // at 0.
        signInWithPassword("family", "family1234");
        Activity devices = host.waitForActivity(AllDeviceActivity.class, 20000);
        assertTrue(String.valueOf(devices), devices instanceof AllDeviceActivity);
        assertNotNull(host.texts().toString(), host.waitForText("Bedroom Stick", 5000));
        assertNotNull(host.findText("Living Room TV"));
        assertEquals(0, AppPreferences.loadPrefs(Host.app()));

        // Choosing a listed device signs it out, after which this device finishes signing in,
        // reaches YFActivity and stores loadPrefs 1.
        host.clickText("Bedroom Stick");
        assertTrue(String.valueOf(host.current()), host.waitForActivity(YFActivity.class, 20000) instanceof YFActivity);
        assertEquals(1, AppPreferences.loadPrefs(Host.app()));
    }

    @Test
    public void resetFranchiseCodeChangesTheFranchise() {
        // 10002 offers both franchises; taking Welvetro Metro first saves 100, so the later change
        // to 300 is visible.
        provision("10002", "Welvetro Metro");
        assertEquals("100", AppPreferences.getInitId(Host.app()));
        ((MasterActivity) host.current()).handleSpecialCode(Constants.RESET_FRANCHISE);
        Activity reset = host.waitForActivity(ResetFranchiseActivity.class, 5000);
        assertTrue(String.valueOf(reset), reset instanceof ResetFranchiseActivity);
        assertNotNull(host.texts().toString(), host.waitForText("Side Street TV", 10000));
        host.clickText("Side Street TV");
        // Waits up to about 20 s for the reset screen to close before the saved id and name are
        // read.
        for (int i = 0; i < 100 && host.current() instanceof ResetFranchiseActivity; i++) {
            host.waitFor(200);
        }
        assertEquals("300", AppPreferences.getInitId(Host.app()));
        assertEquals("Side Street TV", AppPreferences.getInitName(Host.app()));
    }
}
