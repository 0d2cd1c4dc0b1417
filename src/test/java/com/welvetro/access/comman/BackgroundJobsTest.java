/*
 * Tests what the program does off-screen: the BackgroundServices profile and guide polls, pushes
 * handed to the messaging library's listener, the update prompt after the splash, and loss of the
 * network. WorkManager gets a SynchronousExecutor so queued jobs run on the test thread, and
 * runGuideDownload uses the TestDriver to mark their constraints met. Most tests start with
 * signIn, which provisions the device on the server as franchise 100 and approves its short code.
 * Each test then changes server state through host.server and lets a poll, a push or a relaunch
 * make the program see the change.
 */
package com.welvetro.access.comman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.amazon.A3L.messaging.FCM.messaging.A3LMessagingFCMPlatformListener;
import com.google.firebase.messaging.RemoteMessage;
import com.welvetro.access.Host;
import com.welvetro.access.R;
import com.welvetro.access.activities.DialogActivity;
import com.welvetro.access.activities.EmergencyAlertDialogActivity;
import com.welvetro.access.activities.InitialScreenActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.ShortCodeLoginActivity;
import com.welvetro.access.app_update.AppUpdateDialogActivity;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.preference.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

/**
 * What runs without a screen, from the start against the stand-in: the background polls, pushes as
 * the messaging library delivers them, the version check after the splash, and the network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class BackgroundJobsTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Set up before the Host is built, so the program's first use of WorkManager finds the
        // test instance with its synchronous executor.
        WorkManagerTestInitHelper.initializeTestWorkManager(Host.app(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        host = new Host();
    }

    @After
    public void tearDown() {
        // The running service is static in the program; a next test starts its own.
        BackgroundServices.stopService();
        host.stop();
    }

    @Test
    public void profilePollSignsOutADeviceTheServerNoLongerLists() {
        signIn();
        // Removing this device from demo's list on the server and restarting the service lets its
        // first poll see the change; the device must end up signed out, with loadPrefs at 0, on
        // the short-code screen.
        assertTrue(host.server.removeDevice("demo", MasterActivity.getDeviceID()));
        restartBackgroundService();
        assertTrue(host.waitUntil(() -> AppPreferences.loadPrefs(Host.app()) == 0, 15000));
        assertTrue(host.waitForActivity(ShortCodeLoginActivity.class, 10000) instanceof ShortCodeLoginActivity);
    }

    @Test
    public void profilePollSignsOutALockedAccount() {
        signIn();
        // The same path as above, but here the poll sees a locked account instead of a missing
        // device.
        host.server.setAccountLock("demo", true);
        restartBackgroundService();
        assertTrue(host.waitUntil(() -> AppPreferences.loadPrefs(Host.app()) == 0, 15000));
        assertTrue(host.waitForActivity(ShortCodeLoginActivity.class, 10000) instanceof ShortCodeLoginActivity);
    }

    @Test
    public void guideVersionPollDownloadsANewerGuide() throws Exception {
        // The server now reports guide version 8.8.10; the second value stays the same through the
        // whole test.
        host.server.setGuideVersions("8.8.10", "1.0.1");
        signIn();
        // runGuideDownload runs the queued download, after which EPG_VERSION_PREF must hold the
        // version fetched.
        runGuideDownload();
        assertTrue(host.waitUntil(() -> "8.8.10".equals(AppPreferences.getPrefs(Host.app(), "EPG_VERSION_PREF")), 15000));
        // The same version downloads nothing.
        UUID before = guideWorkId();
        BackgroundServices.getInstance().checkEPGVersion();
        // LAST_EPG_VERSION_PREF being set shows the check has run; the extra second leaves time
        // for any work it might queue.
        host.waitUntil(() -> !AppPreferences.getPrefs(Host.app(), "LAST_EPG_VERSION_PREF").isEmpty(), 5000);
        host.waitFor(1000);
        assertEquals(before, guideWorkId());

        // 8.9.0 is newer than 8.8.10, part by part.
        host.server.setGuideVersions("8.9.0", "1.0.1");
        BackgroundServices.getInstance().checkEPGVersion();
        // A new work id under EPG_DOWNLOAD shows a download was queued. Part by part, 8 equals 8
        // and then 9 beats 8, so 8.9.0 is newer even though its last part, 0, is below 10.
        assertTrue(host.waitUntil(() -> !before.equals(guideWorkId()), 10000));
        runGuideDownload();
        assertTrue(host.waitUntil(() -> "8.9.0".equals(AppPreferences.getPrefs(Host.app(), "EPG_VERSION_PREF")), 15000));
    }

    @Test
    public void pushesTakeTheirBranches() throws Exception {
        signIn();
        // The guide is downloaded first so channel 1 is in the database before the channel-update
        // push below refers to it.
        runGuideDownload();
        assertTrue(host.waitUntil(() -> DbManager.getInstance().getChannelFromId(1) != null, 15000));

        // A plain message: a dialog with its text.
        push("title", "Maintenance", "body", "Tonight from 2 to 3 am.", "type", "textonly");
        Activity dialog = host.waitForActivity(DialogActivity.class, 5000);
        assertTrue(dialog instanceof DialogActivity);
        assertTrue(String.valueOf(host.texts()), host.texts().contains("Tonight from 2 to 3 am."));

        // An emergency alert: its text, its audio and a countdown; exit shows once the audio has played.
        long now = System.currentTimeMillis() / 1000;
        push("eventFlags", "{\"SW_flag\":true}",
                "audio_urls", "{\"file\":\"" + host.server.getBaseUrl() + "media/alert.wav\"}",
                "timing", "{\"startTime\":\"" + now + "\",\"endTime\":\"" + (now + 30) + "\",\"duration\":\"30\",\"gmtStartTimeStr\":\"now\"}",
                "message", "Flood warning", "translation", "{}", "alert_type", "EAS");
        Activity alert = host.waitForActivity(EmergencyAlertDialogActivity.class, 5000);
        assertTrue(alert instanceof EmergencyAlertDialogActivity);
        assertTrue(host.texts().contains("Flood warning"));
        View exit = alert.findViewById(R.id.layExitButton);
        assertEquals(View.GONE, exit.getVisibility());
        host.waitFor(4000);
        // After 4 s of a 30 s alert the countdown must read between 00:20 and 00:29, and by then
        // the audio has played, so the exit button is showing.
        assertTrue(String.valueOf(host.texts()), host.texts().stream().anyMatch(t -> t.matches("end in 00:2\\d")));
        assertEquals(View.VISIBLE, exit.getVisibility());

        // A channel update: the channel is fetched again and stored.
        host.server.renameChannel(1, "Metro News HD");
        // The body carries channel_id 1; the channel is fetched again, so the name changed on the
        // server must reach DbManager.
        push("title", "Channel_Detail", "body", "{\"channel_id\":1}");
        assertTrue(host.waitUntil(() -> "Metro News HD".equals(DbManager.getInstance().getChannelFromId(1).getChannel_name()), 10000));

        // An account lock: signed out, to the sign-in screen.
        push("values", "{\"action\":\"account_locked\"}");
        // The lock push signs the device out at once, with no poll needed.
        assertTrue(host.waitUntil(() -> AppPreferences.loadPrefs(Host.app()) == 0, 5000));
        assertTrue(host.waitForActivity(ShortCodeLoginActivity.class, 5000) instanceof ShortCodeLoginActivity);
    }

    @Test
    public void emergencyAlertWithoutATranslationShowsItsMessage() {
        signIn();
        // An emergency alert that comes without a translation shows its own message.
        long now = System.currentTimeMillis() / 1000;
        // The same alert as in pushesTakeTheirBranches but without the translation key; its own
        // message must still show.
        push("eventFlags", "{\"SW_flag\":true}",
                "audio_urls", "{\"file\":\"" + host.server.getBaseUrl() + "media/alert.wav\"}",
                "timing", "{\"startTime\":\"" + now + "\",\"endTime\":\"" + (now + 30) + "\",\"duration\":\"30\",\"gmtStartTimeStr\":\"now\"}",
                "message", "Flood warning", "alert_type", "EAS");
        Activity alert = host.waitForActivity(EmergencyAlertDialogActivity.class, 5000);
        assertTrue(String.valueOf(alert), alert instanceof EmergencyAlertDialogActivity);
        assertTrue(String.valueOf(host.texts()), host.texts().contains("Flood warning"));
    }

    @Test
    public void versionCheckAfterTheSplashShowsOptionalThenForcedUpdate() {
        signIn();
        // With this deployment, the relaunch after the splash must open AppUpdateDialogActivity
        // with the optional prompt, "Update available".
        host.server.setAppDeployment(1, "1.8.81", "1.9.3");
        host.launch(InitialScreenActivity.class);
        Activity optional = host.waitForActivity(AppUpdateDialogActivity.class, 20000);
        assertTrue(optional instanceof AppUpdateDialogActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(host.texts().contains("Update available"));
        // BACK closes the optional prompt and its screen.
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitUntil(optional::isDestroyed, 5000));

        // Shown again on a later day, Later closes them too.
        AppPreferences.savePrefs(Host.app(), "KEY_LAST_APP_UPDATE_SHOW", 0L);
        host.launch(InitialScreenActivity.class);
        optional = host.waitForActivity(AppUpdateDialogActivity.class, 20000);
        assertTrue(optional instanceof AppUpdateDialogActivity);
        dialog = ShadowDialog.getLatestDialog();
        View later = dialog.findViewById(R.id.dialogLater);
        assertEquals(View.VISIBLE, later.getVisibility());
        later.performClick();
        assertTrue(host.waitUntil(optional::isDestroyed, 5000));

        // With this deployment the prompt is forced: it is titled "Update required", shows the
        // force_update text and has no Later button.
        host.server.setAppDeployment(1, "2.0.0", "1.8.81");
        host.launch(InitialScreenActivity.class);
        Activity forced = host.waitForActivity(AppUpdateDialogActivity.class, 20000);
        assertTrue(forced instanceof AppUpdateDialogActivity);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(host.texts().contains("Update required"));
        assertTrue(host.texts().contains(Host.app().getString(R.string.force_update)));
        assertEquals(View.GONE, dialog.findViewById(R.id.dialogLater).getVisibility());
    }

    @Test
    public void losingTheNetworkShowsTheNoInternetDialogAndRegainingItGoesOn() {
        host.launch(InitialScreenActivity.class);
        host.waitFor(1000);
        // Turning the connection off must, within 300 ms, make MyApplication hold a no-internet
        // dialog showing its title. Turning it back on must set the field to null and remove the
        // dialog.
        Host.setConnected(false);
        host.waitFor(300);
        assertNotNull(MyApplication.mNoInterNetDialog);
        assertTrue(host.texts().contains(Host.app().getString(R.string.no_internet_title)));
        Host.setConnected(true);
        host.waitFor(300);
        assertEquals(null, MyApplication.mNoInterNetDialog);
        assertFalse(host.texts().contains(Host.app().getString(R.string.no_internet_title)));
    }

    // ---- the user's and the device's part ----

    /** A new user's first run: provisioned device, short code approved on a phone, home screen. */
    private void signIn() {
        // Provisioning the device on the server with franchise 100 lets InitialScreenActivity go
        // straight to the short-code screen, with no zip or franchise step.
        host.server.provisionDevice(MasterActivity.getDeviceID(), "100");
        host.launch(InitialScreenActivity.class);
        assertTrue(host.waitForActivity(ShortCodeLoginActivity.class, 20000) instanceof ShortCodeLoginActivity);
        // A one-element array lets the lambda keep the code it read, because locals captured by a
        // lambda must be effectively final.
        String[] code = new String[1];
        assertTrue(host.waitUntil(() -> (code[0] = host.server.latestShortCode(MasterActivity.getDeviceID())) != null, 10000));
        assertTrue(host.server.approveShortCode(code[0], "demo", "demo1234"));
        // Sign-in counts as done only when loadPrefs reads 1 and the BackgroundServices instance
        // exists, since tests call getInstance on it right afterwards.
        assertTrue(host.waitUntil(() -> AppPreferences.loadPrefs(Host.app()) == 1 && BackgroundServices.getInstance() != null, 30000));
    }

    /** The service starts again (as on the next start of the program): its first poll runs at once. */
    private void restartBackgroundService() {
        BackgroundServices.stopService();
        BackgroundServices.startService(Host.app());
        // The service is stopped before it is started, so only one instance runs when host.follow
        // lets its first poll go.
        host.follow();
    }

    /** A push, as Firebase hands it to the messaging library's listener. */
    private void push(String... keyValues) {
        // Data is taken in pairs, key then value, so callers pass an even number of strings.
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        // Robolectric.setupService builds the listener service and onMessageReceived is called on
        // it directly; the 300 ms after let the screen or work that the push starts get going.
        Robolectric.setupService(A3LMessagingFCMPlatformListener.class).onMessageReceived(message.build());
        host.waitFor(300);
    }

    /** The device's job scheduler runs the guide download once the network constraint is met. */
    private void runGuideDownload() throws Exception {
        // Up to 10 rounds: each lists the ENQUEUED work, marks every item's constraints met so it
        // runs, and waits 500 ms. The loop stops early once nothing is queued, so work queued by a
        // finished job also gets its turn.
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(Host.app());
        for (int round = 0; round < 10; round++) {
            List<WorkInfo> queued = WorkManager.getInstance(Host.app())
                    .getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get();
            if (queued.isEmpty()) {
                return;
            }
            for (WorkInfo info : queued) {
                driver.setAllConstraintsMet(info.getId());
            }
            host.waitFor(500);
        }
    }

    /**
     * Returns the id of the last work under the unique name EPG_DOWNLOAD, or null if there is
     * none.
     */
    private UUID guideWorkId() {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(Host.app()).getWorkInfosForUniqueWork("EPG_DOWNLOAD").get();
            return infos.isEmpty() ? null : infos.get(infos.size() - 1).getId();
        } catch (Exception e) {
            // Failures from the future are rethrown unchecked, so the lambdas in the guide test
            // can call this method.
            throw new IllegalStateException(e);
        }
    }
}
