/*
 * Fetches answers from the server that Host runs, through the program's own Retrofit client,
 * parses each with Gson into the app's model classes, and compares the model fields against the
 * same answer read as a raw JSON tree. setUp logs in once on the middleware and builds the token
 * that every later call carries, and tearDown stops the host. Each test covers one answer: style,
 * movie detail, channel list, catch-up events and the short-code login.
 */
package com.welvetro.access.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvetro.access.Host;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.catchup.CatchUpDataPojo;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.ChannelModel;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.model.short_code.GetShortCodePojo;
import com.welvetro.access.model.style.StyleModel;
import com.welvetro.access.model.style.StyleSettings;
import com.welvetro.access.model.style.navigation.StyleSideNavigation;
import com.welvetro.access.model.yondoo.YondooDetailCast;
import com.welvetro.access.model.yondoo.YondooDetailModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

/**
 * The stand-in's answers, fetched through the program's client and parsed into the models as the
 * screens do, give the values that the answers hold.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest {

    private Host host;
    /**
     * Client for the control URL, which serves the style and movie-detail answers.
     */
    private APIInterface control;
    /**
     * Client for the middleware URL, which serves login, channel list and catch-up.
     */
    private APIInterface middleware;
    /**
     * The login answer's body with an "auth=" prefix, passed unchanged as the first argument of
     * the later calls.
     */
    private String token;

    @Before
    public void setUp() throws IOException {
        host = new Host();
        control = APIClient.postQuickHttpClient(host.server.getControlUrl()).create(APIInterface.class);
        middleware = APIClient.postQuickHttpClient(host.server.getMiddlewareUrl()).create(APIInterface.class);
        // execute() runs the login synchronously, so the token exists before any test starts.
        token = "auth=" + middleware.postAuthRequest("demo", "demo1234", MasterActivity.getDeviceID(), "1").execute().body();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Retrofit gives a null body when the call does not succeed, so this assertion makes a failed
     * request fail the test here rather than later inside Gson.
     */
    private static String body(Call<String> call) throws IOException {
        String body = call.execute().body();
        assertNotNull(body);
        return body;
    }

    /**
     * A field missing from the JSON makes get return null and this throws, so absent fields fail
     * the comparison instead of matching a null in the model.
     */
    private static String text(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    @Test
    public void styleGivesTheSideNavigationAndTheSettings() throws IOException {
        String answer = body(control.getStyle(token, "1", "100", new HashMap<>()));
        StyleModel style = new Gson().fromJson(answer, StyleModel.class);
        // The same answer is parsed twice so that every model value can be checked against the
        // JSON it came from.
        JsonObject globals = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("globals");

        JsonArray sideJson = globals.getAsJsonObject("header").getAsJsonArray("side_navigation");
        List<StyleSideNavigation> side = style.getGlobals().getHeader().getSideNavigation();
        // Comparing sizes first guards the index-by-index loop against a list that was cut short
        // or padded.
        assertEquals(sideJson.size(), side.size());
        for (int i = 0; i < side.size(); i++) {
            JsonObject entry = sideJson.get(i).getAsJsonObject();
            assertEquals(text(entry, "id"), side.get(i).getId());
            assertEquals(text(entry, "title"), side.get(i).getTitle());
            assertEquals(text(entry, "action"), side.get(i).getAction());
            assertEquals(text(entry, "text-margin"), side.get(i).getTextMargin());
            assertEquals(text(entry, "img"), side.get(i).getImg());
            // The logo pair appears only on some entries, so it is checked only where the JSON has
            // it.
            if (entry.has("nav_logo_expand")) {
                assertEquals(text(entry, "nav_logo_expand"), side.get(i).getNav_logo_expand());
                assertEquals(text(entry, "nav_logo_contract"), side.get(i).getNav_logo_contract());
            }
        }

        // The bandwidth test of the settings screen streams the top-level settings' URI.
        assertEquals(host.server.getBaseUrl() + "media/bandwidth.wav", style.getSettings().getVideoBandWidthUri());

        // These settings come from globals and are separate from the top-level settings checked
        // just above.
        JsonObject settingsJson = globals.getAsJsonObject("settings");
        StyleSettings settings = style.getGlobals().getSettings();
        assertEquals(text(settingsJson, "title"), settings.getTitle());
        JsonArray options = settingsJson.getAsJsonArray("options");
        assertEquals(options.size(), settings.getOptions().size());
        for (int i = 0; i < options.size(); i++) {
            JsonObject optionJson = options.get(i).getAsJsonObject();
            StyleSettings.Option option = settings.getOptions().get(i);
            // Each option fills the one entry of the settings screen that its name gives.
            Object[] parts = {option.getBandwidthTest(), option.getChooseSkin(), option.getEpgVersionInformation(),
                    option.getRefreshEpg(), option.getShowDevices(), option.getSignOut(), option.getSignOutAllDevice(),
                    option.getUserInformation()};
            // names lines up by index with parts, so each JSON key is tied to the getter for the
            // same entry.
            String[] names = {"bandwidth_test", "choose_skin", "epg_version_information", "refresh_epg", "show_devices",
                    "sign_out", "sign_out_all_device", "user_information"};
            for (int k = 0; k < names.length; k++) {
                // The key's name is the assertion message; an entry must be present in the model
                // exactly when its key is present in the JSON.
                assertEquals(names[k], optionJson.has(names[k]), parts[k] != null);
                if (parts[k] != null) {
                    JsonObject entry = optionJson.getAsJsonObject(names[k]);
                    // All eight getters give the same entry type, so one cast and one set of
                    // checks cover title, img and visible.
                    StyleSettings.Entry e = (StyleSettings.Entry) parts[k];
                    assertEquals(text(entry, "title"), e.getTitle());
                    assertEquals(text(entry, "img"), e.getImg());
                    assertEquals(entry.get("visible").getAsBoolean(), e.getVisible());
                }
            }
        }
    }

    @Test
    public void movieDetailsGiveTheCastAndTheRowsOfOtherMovies() throws IOException {
        // The request is for movie 1001 from the "freeflix" source, and the title check below
        // expects that movie's fixed title.
        String answer = body(control.getMovieDetail(token, "1001", "freeflix", new HashMap<>()));
        YondooDetailModel movie = new Gson().fromJson(answer, YondooDetailModel.class);
        JsonObject json = JsonParser.parseString(answer).getAsJsonObject();

        assertEquals("Harbor Lights", movie.getTitle());
        assertEquals(text(json, "overview"), movie.getOverview());
        assertEquals(text(json, "poster_cdn"), movie.getPosterCDN());
        assertEquals(text(json, "poster_path"), movie.getPosterPath());
        JsonArray castJson = json.getAsJsonArray("cast_crew").get(0).getAsJsonObject().getAsJsonArray("cast");
        List<YondooDetailCast> cast = movie.getCastCrew().get(0).getCast();
        // Non-empty first, so get(0) below is meaningful and an empty cast on both sides cannot
        // pass unnoticed.
        assertFalse(cast.isEmpty());
        assertEquals(castJson.size(), cast.size());
        assertEquals(text(castJson.get(0).getAsJsonObject(), "name"), cast.get(0).getName());
        assertEquals(text(castJson.get(0).getAsJsonObject(), "character"), cast.get(0).getCharacter());
        JsonArray similar = json.getAsJsonArray("similar");
        assertEquals(similar.size(), movie.getSimilar().size());
        for (int i = 0; i < similar.size(); i++) {
            assertEquals(text(similar.get(i).getAsJsonObject(), "title"), movie.getSimilar().get(i).getTitle());
        }
        JsonArray recommendations = json.getAsJsonArray("recommendations");
        // The recommendations must be present; only their count and the first title are compared.
        assertFalse(recommendations.size() == 0);
        assertEquals(recommendations.size(), movie.getRecommendations().size());
        assertEquals(text(recommendations.get(0).getAsJsonObject(), "title"), movie.getRecommendations().get(0).getTitle());
    }

    @Test
    public void channelListGivesEachChannelWithItsStreams() throws IOException {
        String answer = body(middleware.getChannelList(token));
        ChannelModel model = new Gson().fromJson(answer, ChannelModel.class);
        JsonArray json = JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("response_object");

        assertEquals(Integer.valueOf(200), model.getStatusCode());
        assertEquals(json.size(), model.getChannelDataModel().size());
        for (int i = 0; i < json.size(); i++) {
            JsonObject channelJson = json.get(i).getAsJsonObject();
            ChannelDataModel channel = model.getChannelDataModel().get(i);
            // The model holds the number as an Integer, so it is unboxed before comparing with the
            // JSON int.
            assertEquals(channelJson.get("number").getAsInt(), channel.getChannelNumber().intValue());
            assertEquals(text(channelJson, "title"), channel.getChannelName());
            assertEquals(text(channelJson, "epg_map_id"), channel.getEpg_map_id());
            JsonObject streamsJson = channelJson.getAsJsonObject("stream_data_all");
            // streams lines up by index with groups, HLS first and MPEG second; the raw List<?>
            // type is why each item is cast below.
            List<?>[] streams = {channel.getStreamDataAll().getHlsStreamData(), channel.getStreamDataAll().getMpegStreamData()};
            String[] groups = {"HLS", "MPEG"};
            for (int g = 0; g < groups.length; g++) {
                JsonArray group = streamsJson.getAsJsonArray(groups[g]);
                assertEquals(group.size(), streams[g].size());
                for (int k = 0; k < group.size(); k++) {
                    // Stream URLs must match in order within each group.
                    assertEquals(text(group.get(k).getAsJsonObject(), "stream_url"), ((StreamDataModel) streams[g].get(k)).getStream_url());
                }
            }
        }
    }

    @Test
    public void catchUpEventsCoverNowInTheDevicesTime() throws Exception {
        long now = System.currentTimeMillis();
        // The request carries the device's zone offset and the current instant as text, so the
        // server can shift the schedule to the device's time.
        String answer = body(middleware.catchup_events_data(token, "101", MasterActivity.getCurrentTimezoneOffset(), String.valueOf(now)));
        CatchUpDataPojo data = new Gson().fromJson(answer, CatchUpDataPojo.class);

        assertEquals(Integer.valueOf(200), data.getStatusCode());
        assertFalse(data.getResponseObject().isEmpty());
        // The player shows the event that covers the (time-shifted) now, read as the player reads it.
        SimpleDateFormat format = new SimpleDateFormat(ChannelEvent.DATE_FORMAT, Locale.ENGLISH);
        int covering = 0;
        for (CatchUpDataPojo.ResponseObject event : data.getResponseObject()) {
            assertFalse(event.getTitle().isEmpty());
            long start = format.parse(event.getProgramstart()).getTime();
            long end = format.parse(event.getProgramend()).getTime();
            assertTrue(start < end);
            // Same half-open rule as the live guide: an event covers now from its start up to, but
            // not including, its end.
            if (start <= now && now < end) {
                covering++;
            }
        }
        // Exactly one event may cover now; a gap or an overlap in the schedule would give 0 or 2.
        assertEquals(1, covering);
    }

    @Test
    public void shortCodeGivesTheCodeToShowAndItsLink() throws IOException {
        String deviceId = MasterActivity.getDeviceID();
        // This client uses the app's support domain, not the host's control or middleware URLs,
        // and takes no auth token.
        String answer = body(APIClient.postQuickHttpClient(MyApplication.API_SUPPORT_DOMAIN).create(APIInterface.class)
                .getShortCodeAuth("get_code", deviceId, "1", "100"));
        GetShortCodePojo code = new Gson().fromJson(answer, GetShortCodePojo.class);
        JsonElement json = JsonParser.parseString(answer);

        // The server keeps the last code it issued per device, so the code shown must be that one.
        assertEquals(host.server.latestShortCode(deviceId), code.getShortCode());
        assertEquals(text(json.getAsJsonObject(), "nonce"), code.getNonce());
        assertEquals(json.getAsJsonObject().get("expires_in").getAsInt(), code.getExpiresIn());
        assertTrue(code.getExpiresIn() > 0);
        // The QR link must end with the code itself, so scanning it leads to the same code; the
        // URL is the failure message.
        assertTrue(code.getQrUrl(), code.getQrUrl().endsWith("code=" + code.getShortCode()));
        assertEquals(text(json.getAsJsonObject(), "heading_logo"), code.getHeading_logo());
    }
}
