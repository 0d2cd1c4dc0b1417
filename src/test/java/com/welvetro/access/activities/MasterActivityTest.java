package com.welvetro.access.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvetro.access.Host;
import com.welvetro.access.R;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.DeviceInfoHelper;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.ChannelModel;
import com.welvetro.access.model.provisioning.ProvisioningModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * The rules of the screens' base class that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MasterActivityTest {

    private Host host;

    @Before
    public void setUp() throws IOException {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void nullHelpersGiveTheValueOrItsDefault() {
        // A null becomes ""; any other string comes back unchanged, spaces included.
        assertEquals("", MasterActivity.checkStringIsNull(null));
        assertEquals(" a ", MasterActivity.checkStringIsNull(" a "));
        assertEquals("-", MasterActivity.checkValueIsNull(null, "-"));
        // A blank string counts as missing for checkValueIsNull, unlike checkStringIsNull.
        assertEquals("-", MasterActivity.checkValueIsNull("  ", "-"));
        assertEquals("x", MasterActivity.checkValueIsNull("x", "-"));
    }

    @Test
    public void deviceIdCarriesThePrefixOnceAndStaysTheSameOnTheNextStart() {
        // A fixed ANDROID_ID makes the expected device id computable.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "ab-cd.ef12");
        // The bare id is the Android id followed by Build.ID, upper-cased, with dots and dashes
        // removed; here "ab-cd.ef12" becomes "ABCDEF12" ahead of the cleaned build id.
        String bare = ("ab-cd.ef12" + Build.ID).toUpperCase(Locale.ENGLISH).replace(".", "").replace("-", "");
        String first = new DeviceInfoHelper(Host.app()).getDeviceID();
        // The code's prefix, ending in a dot, stands before the bare id.
        assertTrue(first, first.endsWith("." + bare) && first.length() > bare.length() + 1);
        // The prefix includes its trailing dot.
        String prefix = first.substring(0, first.length() - bare.length());
        // The serial kept for the next start is the bare id, so the prefix is not doubled.
        assertEquals(bare, AppPreferences.getPrefs(Host.app(), "KEY_SerialNumber"));
        // A second helper reads the kept serial and must produce the same id.
        assertEquals(first, new DeviceInfoHelper(Host.app()).getDeviceID());

        String id = MasterActivity.getDeviceID();
        // indexOf from index 1 finding nothing means the prefix occurs only at the start, never
        // twice.
        assertTrue(id, id.startsWith(prefix) && id.indexOf(prefix, 1) < 0);
        assertEquals(id, MasterActivity.getDeviceID());
    }

    @Test
    public void streamsMoveToTheProvisionedEdgeCache() throws IOException {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        // Gets the provisioning through the program's own HTTP client and interface, with fixed
        // device fields.
        ProvisioningModel provisioning = new Gson().fromJson(APIClient.postQuickHttpClient(MyApplication.API_SUPPORT_DOMAIN)
                .create(APIInterface.class)
                .getProvisionWithId(MasterActivity.getDeviceID(), "1", "1", "1", "TV", "1920x1080", "1", "-", "en", "Android",
                        "100", "com.welvetro.access", new HashMap<>())
                .execute().body(), ProvisioningModel.class);
        // Saved so that getEdgeCacheUrl and loadProvision read this provisioning.
        AppPreferences.saveProvision(activity, provisioning);
        String stream = firstStreamUrl(activity);
        assertTrue(stream, stream.startsWith(host.server.getBaseUrl()));

        // The stand-in's franchise has no edge cache: the stream stays where it is.
        assertEquals(stream, activity.getEdgeCacheUrl(stream, null));

        // Changing the first init entry and saving again is how the test switches the franchise's
        // edge cache on.
        provisioning.getInitId().get(0).setEdgecache("https://edge.example/cache/");
        AppPreferences.saveProvision(activity, provisioning);
        // Starting at length - 1 keeps the slash that ends the base URL, so path begins with '/';
        // the cache's trailing slash is not doubled in the result.
        String path = stream.substring(host.server.getBaseUrl().length() - 1);
        assertEquals("https://edge.example/cache" + path, activity.getEdgeCacheUrl(stream, null));
        // An edge cache given without a scheme takes the stream's.
        provisioning.getInitId().get(0).setEdgecache("edge.example");
        AppPreferences.saveProvision(activity, provisioning);
        assertEquals("https://edge.example" + path, activity.getEdgeCacheUrl(stream, null));
        // Only http(s) streams go through it.
        assertEquals("udp://239.1.1.1:5000", activity.getEdgeCacheUrl("udp://239.1.1.1:5000", null));
    }

    /** The first channel stream the stand-in gives to the user demo, through the program's client. */
    private String firstStreamUrl(MasterActivity activity) throws IOException {
        // Uses the middleware address from the saved provisioning, as the program does.
        String middleware = AppPreferences.loadProvision(activity).getMiddleware();
        APIInterface api = APIClient.postQuickHttpClient(middleware).create(APIInterface.class);
        // The auth call returns a bare token, which the channel list call takes as "auth=" +
        // token.
        String token = api.postAuthRequest("demo", "demo1234", MasterActivity.getDeviceID(), "1").execute().body();
        ChannelModel channels = new Gson().fromJson(api.getChannelList("auth=" + token).execute().body(), ChannelModel.class);
        // The first channel's first HLS stream.
        return channels.getChannelDataModel().get(0).getStreamDataAll().getHlsStreamData().get(0).getStream_url();
    }

    @Test
    public void noBroadcastingEventFillsTheGapWithParsableTimes() {
        // An end 90 minutes after the start should give a duration of 90.
        long start = 1_700_000_000_000L;
        long end = start + 90 * 60_000L;
        ChannelEvent event = MasterActivity.generateNoBroadcastingEvent(Host.app(), start, end, 7);

        assertEquals(Host.app().getString(R.string.no_broadcasting), event.getTitle());
        assertEquals(7, event.getChannelId());
        // A filler event has id "0" and the channel id that was passed in.
        assertEquals("0", event.getId());
        assertEquals(Integer.valueOf(90), event.getDuration());
        assertEquals(start, event.getEventStart());
        assertEquals(end, event.getEventEnd());
        // The guide reads the times back from the texts.
        assertEquals(new SimpleDateFormat(ChannelEvent.DATE_FORMAT, Locale.ENGLISH).format(start), event.getProgramstart());
        assertEquals(start, event.getStart());
        assertEquals(end, event.getEnd());
    }

    @Test
    public void fiveDigitCodesOpenTheirDialogOrScreen() {
        // DialogActivity stands in as a concrete MasterActivity.
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();

        activity.handleSpecialCode(Constants.SHOW_INFO);
        // The info dialog is shown through the looper, so the test drains it before reading the
        // latest dialog.
        idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The info dialog's message carries the device id.
        String text = ((TextView) info.findViewById(R.id.message)).getText().toString();
        assertTrue(text, text.contains("Device Id: " + MasterActivity.getDeviceID()));
        info.dismiss();

        activity.handleSpecialCode(Constants.SHOW_DECODER_TOGGLE);
        idle();
        Dialog decoder = ShadowDialog.getLatestDialog();
        assertTrue(decoder.isShowing());
        ((RadioGroup) decoder.findViewById(R.id.rgDecoder)).check(R.id.rbSoftwareDecoder);
        decoder.findViewById(R.id.dialogSelect).performClick();
        idle();
        assertEquals(activity.getResources().getStringArray(R.array.listDecoder)[1],
                AppPreferences.getPrefs(activity, Constants.MEDIA_DECODER));

        activity.handleSpecialCode(Constants.RESET_FRANCHISE);
        // The reset franchise code starts its activity at once, so no idle is needed before
        // reading the started intent.
        assertEquals(ResetFranchiseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A code that is not special is taken as a channel number, and the toast names it.
        activity.handleSpecialCode(12345);
        idle();
        assertEquals(String.format(Locale.ENGLISH, activity.getString(R.string.channel_not_found), "12345"),
                ShadowToast.getTextOfLatestToast());

        activity.handleSpecialCode(Constants.CAPTURE_UPLOAD_LOG);
        // The log upload runs in the background; the test polls for up to 50 × 100 ms = 5 s for
        // its toast.
        for (int i = 0; i < 50 && !"Log uploaded.".equals(ShadowToast.getTextOfLatestToast()); i++) {
            host.waitFor(100);
        }
        assertEquals("Log uploaded.", ShadowToast.getTextOfLatestToast());

        // A token is stored first so that the reset code's clearing of it can be seen.
        AppPreferences.savePrefs(activity, "LOGIN_TOKEN", "auth=old");
        activity.handleSpecialCode(Constants.RESET_CODE);
        idle();
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertNotNull(start);
        assertEquals(InitialScreenActivity.class.getName(), start.getComponent().getClassName());
        assertNull(AppPreferences.loadToken(activity));
        // After a reset the activity finishes and the program starts again at the zip-code screen.
        assertTrue(activity.isFinishing());
    }

    private static void idle() {
        // Runs every task already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
