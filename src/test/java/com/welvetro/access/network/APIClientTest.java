package com.welvetro.access.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welvetro.access.Host;
import com.welvetro.access.activities.DialogActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.ShortCodeLoginActivity;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.epg.ChannelModel;
import com.welvetro.access.model.provisioning.ProvisioningModel;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import retrofit2.Call;

/**
 * Server calls through APIClient.callAPI: the answer reaches the callback, a bad token and errors
 * take callAPI's branches, and the retrying client gives up after its retries.
 */
@RunWith(RobolectricTestRunner.class)
public class APIClientTest {

    private Host host;
    /**
     * Set only by startFailingServer, so it stays null in tests that never start one, which
     * tearDown checks.
     */
    private HttpsServer failing;
    /**
     * Incremented on the HTTP server's handler threads and read by the test thread, hence atomic;
     * the retry test compares it with the number of tries.
     */
    private final AtomicInteger failingHits = new AtomicInteger();
    /**
     * Written by the test thread and read by the handler, so a change applies to the next request
     * without restarting the server, as the 500 case relies on.
     */
    private volatile int failingCode;

    /** What reached the callback: "ok:<body>" or "fail:<code>:<error>". */
    private final List<String> results = new ArrayList<>();

    /**
     * Adds one entry for each reported outcome, so results.size() tells how many times callAPI
     * reported.
     */
    private final APIClient.APICallback callback = new APIClient.APICallback() {
        @Override
        public void onSuccess(String response) {
            results.add("ok:" + response);
        }

        @Override
        public void onFailure(String error, int code, String url) {
            results.add("fail:" + code + ":" + error);
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        if (failing != null) {
            failing.stop(0);
        }
        host.stop();
    }

    /**
     * Polls in 100 ms steps until the first result arrives or about millis have passed, e.g. 10000
     * gives at most 100 waits; on timeout it returns quietly and the assertions after it fail on
     * the empty list.
     */
    private void waitForResult(long millis) {
        for (long done = 0; done < millis && results.isEmpty(); done += 100) {
            host.waitFor(100);
        }
    }

    @Test
    public void anAnswerReachesTheCallback() {
        Call<String> call = APIClient.getClient(host.server.getControlUrl()).create(APIInterface.class)
                .getStyle(null, "1", "100", new HashMap<>());
        APIClient.callAPI(null, call, callback);
        waitForResult(10000);
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("ok:{") && results.get(0).contains("\"globals\""));
    }

    @Test
    public void aBadTokenGetsANewTokenWithTheStoredLoginOrEndsTheSession() throws IOException {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        // Fetches the provisioning answer synchronously with execute() and stores it, so that
        // loadProvision below can supply the middleware URL for the channel calls.
        AppPreferences.saveProvision(activity, new Gson().fromJson(APIClient.postQuickHttpClient(MyApplication.API_SUPPORT_DOMAIN)
                .create(APIInterface.class)
                .getProvisionWithId(MasterActivity.getDeviceID(), "1", "1", "1", "TV", "1920x1080", "1", "-", "en", "Android",
                        "100", "com.welvetro.access", new HashMap<>())
                .execute().body(), ProvisioningModel.class));
        APIInterface middleware = APIClient.getClient(AppPreferences.loadProvision(activity).getMiddleware()).create(APIInterface.class);
        AppPreferences.savePrefs(activity, "LOGIN_USERNAME", "demo");
        AppPreferences.savePrefs(activity, "LOGIN_PASSWORD", "demo1234");
        // The stored token is the same one sent with the call below, so the loop can detect
        // renewal when the stored value changes.
        AppPreferences.savePrefs(activity, "LOGIN_TOKEN", "auth=ended");

        APIClient.callAPI(activity, middleware.getChannelList("auth=ended"), callback);
        String token = null;
        // Assigns and compares in the condition so that token holds the last stored value when the
        // loop stops, after at most 100 waits of 100 ms.
        for (int i = 0; i < 100 && (token = AppPreferences.loadToken(activity)).equals("auth=ended"); i++) {
            host.waitFor(100);
        }
        // Renewing the token reports nothing to the callback, neither success nor failure.
        assertTrue(results.isEmpty());
        assertTrue(token, token.startsWith("auth=") && !token.equals("auth=ended"));
        // The new token works.
        ChannelModel channels = new Gson().fromJson(middleware.getChannelList(token).execute().body(), ChannelModel.class);
        assertEquals(Integer.valueOf(200), channels.getStatusCode());

        // Without a stored login the session ends and the login screen opens.
        AppPreferences.savePrefs(activity, "LOGIN_PASSWORD", "");
        APIClient.callAPI(activity, middleware.getChannelList("auth=ended"), callback);
        // Waits up to 10 s for the stored token to be cleared, the sign that the session has
        // ended.
        for (int i = 0; i < 100 && AppPreferences.loadToken(activity) != null; i++) {
            host.waitFor(100);
        }
        assertNull(AppPreferences.loadToken(activity));
        // The device is provisioned, so the login screen is the short-code one.
        assertTrue(String.valueOf(host.current()), host.current() instanceof ShortCodeLoginActivity);
        assertTrue(results.isEmpty());
    }

    /** A server on loopback (with the stand-in's certificate) that answers every call with one code. */
    private String startFailingServer(int code) throws Exception {
        failingCode = code;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        StandInServer.trustStore();
        // The PKCS12 file under target/standin is opened relative to the working directory, and
        // the same password is used for the store and its key.
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), "target/standin/server.p12"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source make the context use the platform defaults;
        // the server needs only its own key to present.
        context.init(keyManagers.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port, which is read back for the URL below; backlog 0
        // means the system default.
        failing = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        failing.setHttpsConfigurator(new HttpsConfigurator(context));
        failing.createContext("/", exchange -> {
            failingHits.incrementAndGet();
            byte[] body = ("error " + failingCode).getBytes(StandardCharsets.UTF_8);
            // Sends the code with a fixed-length body; the 404 case expects this body text as the
            // error, while the 500 case expects callAPI's own message instead.
            exchange.sendResponseHeaders(failingCode, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        return "https://" + loopback.getHostAddress() + ":" + failing.getAddress().getPort() + "/";
    }

    @Test
    public void errorAnswersTakeTheirBranches() throws Exception {
        String url = startFailingServer(404);
        APIInterface api = APIClient.postQuickHttpClient(url).create(APIInterface.class);
        APIClient.callAPI(null, api.getStyle(null, "1", "100", new HashMap<>()), callback);
        waitForResult(10000);
        assertEquals("fail:404:error 404", results.get(0));

        results.clear();
        // Same server and client: only the volatile code changes, so the next request is answered
        // with 500.
        failingCode = 500;
        APIClient.callAPI(null, api.getStyle(null, "1", "100", new HashMap<>()), callback);
        waitForResult(10000);
        assertEquals("fail:500:Our servers are undergoing maintenance. We will be back in a bit.", results.get(0));
    }

    @Test
    public void theRetryingClientRetriesThenGivesUp() throws Exception {
        String url = startFailingServer(503);
        List<Integer> attempts = new ArrayList<>();
        // Records the retry count from each retry broadcast, or -1 if the extra is missing; the
        // receiver is not exported, so only this app's broadcasts reach it.
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                attempts.add(intent.getIntExtra(Constants.PARAM_RETRY_COUNT, -1));
            }
        }, new IntentFilter(Constants.RECEIVER_RETRY_COUNT), Context.RECEIVER_NOT_EXPORTED);

        APIInterface api = APIClient.getQuickHttpClient(url).create(APIInterface.class);
        APIClient.callAPI(null, api.getStyle(null, "1", "100", new HashMap<>()), callback);
        waitForResult(20000);
        // Lets broadcasts sent around the final failure arrive before attempts is checked.
        host.waitFor(200);

        // Four requests are the first try and three retries; the broadcasts carry the numbers of
        // the tries after the first, 2 to 4, and the last 503 body reaches the callback as the
        // error.
        assertEquals(4, failingHits.get());
        assertEquals(List.of(2, 3, 4), attempts);
        assertEquals("fail:503:error 503", results.get(0));
    }
}
