/*
 * Stand-in for the program's servers: the support domain (MyApplication.API_SUPPORT_DOMAIN), the
 * control and middleware servers that provisioning names, and the image and stream hosts. Used
 * only by tests, never shipped. It answers every path of network.APIInterface from the data files
 * in stubs/server/data and keeps its state in memory.
 */
package com.welvetro.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static com.welvetro.standin.StandInData.str;
import static com.welvetro.standin.StandInData.strings;

/**
 * A small HTTPS server on a free loopback port that stands in for the program's servers (the
 * program's HTTP client speaks TLS only; {@link #trustStore()} is the certificate a device must
 * trust). Base
 * paths: support domain {@code <base>support/}, control {@code <base>control/}, middleware
 * {@code <base>mw/}, images {@code <base>cdn/...png}, streams {@code <base>media/<name>.wav}.
 * Provisioning hands out the control and middleware URLs of this same server. Every answer is built
 * from the data files and the in-memory state (see stubs/server/README.md for routes and data).
 */
public class StandInServer {

    /** The date form of guide, current-event and catch-up times (model/epg/ChannelEvent). */
    private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss", Locale.US);
    private static final DateTimeFormatter DEVICE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    private static final DateTimeFormatter LOGIN_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final String CODE_EXPIRED = "Code not found or expired.";

    private final File dataDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> mediaCache = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private StandInData data;
    private String baseUrl;

    /**
     * Uses the data of the system property "standin.data.dir", else stubs/server/data under the
     * working directory.
     */
    public StandInServer() {
        this(defaultDataDir());
    }

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    private static File defaultDataDir() {
        String property = System.getProperty("standin.data.dir");
        if (property != null && !property.trim().isEmpty()) {
            return new File(property.trim());
        }
        return new File(System.getProperty("user.dir"), "stubs/server/data");
    }

    /**
     * Sets the prefix of the program's device ids (the text up to and including the first '.' of
     * its own id), which the data's other devices take. Call before start().
     */
    public void setDevicePrefix(String prefix) {
        StandInData.devicePrefix = prefix;
    }

    /**
     * Binds a free loopback port, loads the data and starts answering.
     */
    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer created = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        created.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        String host = loopback instanceof Inet6Address ? "[" + loopback.getHostAddress() + "]" : loopback.getHostAddress();
        String address = "https://" + host + ":" + created.getAddress().getPort();
        data = StandInData.load(dataDir, address);
        baseUrl = address + "/";
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        created.setExecutor(executor);
        created.createContext("/", this::handle);
        created.start();
        server = created;
    }

    private static final String STORE_PASSWORD = "standin";

    /**
     * The trust store (PKCS12, password "standin") that holds the server's self-signed certificate
     * for 127.0.0.1 and localhost, made once with the JDK's keytool under target/standin.
     */
    public static synchronized File trustStore() throws IOException {
        File dir = new File(System.getProperty("user.dir"), "target/standin");
        File keys = new File(dir, "server.p12");
        File trust = new File(dir, "trust.p12");
        if (!trust.exists()) {
            dir.mkdirs();
            keys.delete();
            File cert = new File(dir, "server.crt");
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,ip:0:0:0:0:0:0:0:1,dns:localhost",
                    "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
            keytool("-exportcert", "-alias", "standin", "-keystore", keys.getPath(), "-storepass", STORE_PASSWORD,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(),
                    "-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        }
        return trust;
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        Collections.addAll(command, args);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static SSLContext sslContext() throws IOException {
        try {
            trustStore();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), "target/standin/server.p12"))) {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** e.g. "http://127.0.0.1:40123/". */
    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /** The support domain, for MyApplication.API_SUPPORT_DOMAIN. */
    public String getSupportUrl() {
        return getBaseUrl() + "support/";
    }

    public String getControlUrl() {
        return getBaseUrl() + "control/";
    }

    public String getMiddlewareUrl() {
        return getBaseUrl() + "mw/";
    }

    /**
     * Chooses the skin served as default_skin for a franchise (all franchises when initId is null):
     * "top", "side", "banner" or a skin id. The app takes default_skin when a user signs in.
     */
    public void setSkin(String initId, String layoutOrSkinId) {
        synchronized (data) {
            if (!applySkin(initId, layoutOrSkinId)) {
                throw new IllegalArgumentException("No skin or franchise for " + initId + "/" + layoutOrSkinId);
            }
        }
    }

    /**
     * What a phone does with the code shown on the TV: approves it for the user. False when the
     * code is unknown, expired or used, or the password is wrong.
     */
    public boolean approveShortCode(String code, String username, String password) {
        synchronized (data) {
            return approveCode(code, username, password).code == 200;
        }
    }

    /**
     * The newest pending short code handed to the device (any device when deviceId is null), or null.
     */
    public String latestShortCode(String deviceId) {
        synchronized (data) {
            StandInData.ShortCode latest = null;
            for (StandInData.ShortCode code : data.shortCodes.values()) {
                if ((deviceId == null || deviceId.equals(code.deviceId)) && "PENDING".equals(code.state)
                        && code.expiresAt > System.currentTimeMillis()
                        && (latest == null || code.expiresAt > latest.expiresAt)) {
                    latest = code;
                }
            }
            return latest == null ? null : latest.code;
        }
    }

    /**
     * Marks a device as provisioned for a franchise, so that the first provisioning probe of the
     * device (no zip) succeeds and skips the zip screen.
     */
    public void provisionDevice(String deviceId, String initId) {
        synchronized (data) {
            if (data.franchise(initId) == null) {
                throw new IllegalArgumentException("Unknown franchise " + initId);
            }
            data.deviceFranchise.put(deviceId, initId);
        }
    }

    /**
     * Locks or unlocks a user's account (users.json "account_lock"): sign-in is refused and the
     * profile reports the lock.
     */
    public void setAccountLock(String username, boolean locked) {
        synchronized (data) {
            user(username).record.addProperty("account_lock", locked);
        }
    }

    /**
     * The user's devices as the account's device list has them: device id to signed in (active).
     */
    public Map<String, Boolean> devices(String username) {
        synchronized (data) {
            Map<String, Boolean> devices = new LinkedHashMap<>();
            for (StandInData.Device device : data.user(username).devices) {
                devices.put(device.id, device.active);
            }
            return devices;
        }
    }

    /**
     * Takes a device off a user's device list, as an operator would: the profile no longer lists
     * it (its token still answers). False when the user has no such device.
     */
    public boolean removeDevice(String username, String deviceId) {
        synchronized (data) {
            StandInData.User user = user(username);
            return user.devices.remove(user.device(deviceId));
        }
    }

    /**
     * Publishes new guide (EPG) and channel versions, as `version` and the guide answer them.
     */
    public void setGuideVersions(String epgVersion, String channelVersion) {
        synchronized (data) {
            data.epgVersion = epgVersion;
            data.channelVersion = channelVersion;
        }
    }

    /**
     * Renames a channel, as the channel list and channel info give it.
     */
    public void renameChannel(int channelId, String title) {
        synchronized (data) {
            JsonObject channel = data.channelById(channelId);
            if (channel == null) {
                throw new IllegalArgumentException("Unknown channel " + channelId);
            }
            channel.addProperty("title", title);
        }
    }

    /**
     * Sets the upgrade rules that `appdeploy` answers (content.json "appdeploy"): status 1 with
     * the given force and optional upgrade versions asks the app to compare them with its own.
     */
    public void setAppDeployment(int status, String forceUpgradeVersion, String optionalUpgradeVersion) {
        synchronized (data) {
            JsonObject deploy = data.contentDoc.getAsJsonObject("appdeploy");
            deploy.addProperty("status", status);
            deploy.addProperty("force_upgrade_version", forceUpgradeVersion);
            deploy.addProperty("optional_upgrade_version", optionalUpgradeVersion);
        }
    }

    private StandInData.User user(String username) {
        StandInData.User user = data.user(username);
        if (user == null) {
            throw new IllegalArgumentException("Unknown user " + username);
        }
        return user;
    }

    /**
     * Runs the server until the process is stopped and prints its addresses (for trying it by hand).
     */
    public static void main(String[] args) throws Exception {
        StandInServer standIn = args.length > 0 ? new StandInServer(new File(args[0])) : new StandInServer();
        standIn.start();
        System.out.println("support    " + standIn.getSupportUrl());
        System.out.println("control    " + standIn.getControlUrl());
        System.out.println("middleware " + standIn.getMiddlewareUrl());
        Thread.currentThread().join();
    }

    // =====================================================================================
    // HTTP plumbing
    // =====================================================================================

    private void handle(HttpExchange exchange) {
        Answer answer;
        try {
            Request request = new Request(exchange);
            answer = route(request);
        } catch (Exception e) {
            answer = Answer.text(500, "Stand-in server error: " + e);
        }
        try {
            send(exchange, answer);
        } catch (IOException ignored) {
            // The client went away.
        } finally {
            exchange.close();
        }
    }

    private Answer route(Request r) {
        String path = r.path.replaceAll("/{2,}", "/");
        if (path.startsWith("/media/")) {
            return media(r, path.substring("/media/".length()));
        }
        if (path.startsWith("/cdn/")) {
            return image(path.substring("/cdn/".length()));
        }
        synchronized (data) {
            if (path.startsWith("/support/")) {
                return support(r, trimSlash(path.substring("/support/".length())));
            }
            if (path.startsWith("/control/")) {
                return control(r, trimSlash(path.substring("/control/".length())));
            }
            if (path.startsWith("/mw/")) {
                return middleware(r, trimSlash(path.substring("/mw/".length())));
            }
        }
        return Answer.text(404, "Not found: " + r.path);
    }

    private static String trimSlash(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private void send(HttpExchange exchange, Answer answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        for (Map.Entry<String, String> header : answer.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(answer.body.length));
        }
        exchange.sendResponseHeaders(answer.code, head || answer.body.length == 0 ? -1 : answer.body.length);
        if (!head && answer.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer.body);
            out.flush();
        }
    }

    private Answer json(JsonElement body) {
        return json(200, body);
    }

    private Answer json(int code, JsonElement body) {
        return new Answer(code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The answer APIClient.callAPI takes for a bad token (it looks for BAD_TOKEN in a 200 body and
     * signs in again or signs out).
     */
    private Answer badToken() {
        return json(obj("status_code", 888, "error_description", "BAD_TOKEN",
                "extra_data", "Your session has ended. Please sign in again.", "response_object", new JsonArray()));
    }

    // =====================================================================================
    // Support domain: provisioning, franchises, short codes, search, tutorials, app deployment
    // =====================================================================================

    private Answer support(Request r, String route) {
        switch (r.method + " " + route) {
            case "GET provisioning/zip":
                return provisionByZip(r);
            case "GET provisioning/id":
                return provisionById(r);
            case "GET franchises":
                return franchiseList(r);
            case "POST shortcode/code":
                return shortCodeGet(r);
            case "POST shortcode/poll":
                return shortCodePoll(r);
            case "POST shortcode/approve":
                return approveCode(r.param("code"), r.param("username"), r.param("password"));
            case "GET activate":
                return activatePage(r);
            case "POST admin/skin":
                return skinSwitch(r);
            case "GET search":
                return search(r, false);
            case "GET search/exact":
                return search(r, true);
            case "GET userguide":
                return userGuide(r);
            case "GET appdeploy":
                return appDeployment(r);
            case "GET web/ondemand":
                return onDemandPage();
            default:
                return Answer.text(404, "Not found: " + r.method + " support/" + route);
        }
    }

    private String message(String key) {
        return str(data.franchisesDoc.getAsJsonObject("messages"), key);
    }

    /**
     * Provisioning look and status, without addresses.
     */
    private JsonObject provisioningAnswer(String status, String message, String deviceId) {
        JsonObject answer = obj("screen", "provision", "init_status", status);
        for (Map.Entry<String, JsonElement> entry : data.franchisesDoc.getAsJsonObject("look").entrySet()) {
            answer.add(entry.getKey(), entry.getValue().deepCopy());
        }
        put(answer, "init_message", message);
        put(answer, "dataset", str(data.franchisesDoc, "dataset"));
        put(answer, "device_id", deviceId == null ? "" : deviceId);
        put(answer, "init_startupsteps", data.franchisesDoc.get("startup_steps").getAsBoolean());
        return answer;
    }

    private void putAddresses(JsonObject answer, JsonObject franchise) {
        put(answer, "middleware", data.base + "/mw/");
        put(answer, "control", data.base + "/control/");
        put(answer, "region_id", str(franchise, "region_id"));
        put(answer, "franchise", str(franchise, "franchise"));
    }

    /**
     * One init_id entry. The provisioning model reads multi_view_players as a string, the
     * franchise-reset model as a number.
     */
    private JsonObject initEntry(JsonObject franchise, boolean playersAsNumber) {
        String players = str(franchise, "multi_view_players");
        return obj("id", str(franchise, "id"),
                "name", str(franchise, "name"),
                "middleware", data.base + "/mw/",
                "middleware_cdn", data.base + "/cdn",
                "control", data.base + "/control/",
                "region_id", str(franchise, "region_id"),
                "edgecache", str(franchise, "edgecache"),
                "multi_view_players", playersAsNumber ? (Object) Integer.valueOf(players) : players,
                "proidiumKey", str(franchise, "proidiumKey"));
    }

    private JsonObject provisioned(JsonObject franchise, String deviceId) {
        JsonObject answer = provisioningAnswer("success", String.format(message("provisioned"), str(franchise, "name")), deviceId);
        putAddresses(answer, franchise);
        answer.add("init_id", arr(initEntry(franchise, false)));
        return answer;
    }

    /**
     * Without a zip: "success" for a device provisioned before, else "fail" (the zip screen). With
     * a zip: the franchises serving it (init_status "success", the location list) or "fail".
     */
    private Answer provisionByZip(Request r) {
        String deviceId = r.param("device_id");
        String zip = r.param("init_zip");
        if (zip == null || zip.trim().isEmpty()) {
            JsonObject franchise = deviceId == null ? null : data.franchise(data.deviceFranchise.get(deviceId));
            if (franchise != null) {
                return json(provisioned(franchise, deviceId));
            }
            JsonObject answer = provisioningAnswer("fail", message("enter_zip"), deviceId);
            answer.add("init_id", new JsonArray());
            return json(answer);
        }
        List<JsonObject> franchises = data.franchisesForZip(zip);
        if (franchises.isEmpty()) {
            JsonObject answer = provisioningAnswer("fail", String.format(message("zip_not_found"), zip.trim()), deviceId);
            answer.add("init_id", new JsonArray());
            return json(answer);
        }
        JsonObject answer = provisioningAnswer("success", message("choose"), deviceId);
        putAddresses(answer, franchises.get(0));
        JsonArray entries = new JsonArray();
        for (JsonObject franchise : franchises) {
            entries.add(initEntry(franchise, false));
        }
        answer.add("init_id", entries);
        return json(answer);
    }

    private Answer provisionById(Request r) {
        String initId = r.param("init_id");
        JsonObject franchise = data.franchise(initId);
        if (franchise == null) {
            return Answer.text(404, String.format(message("unknown_franchise"), initId));
        }
        String deviceId = r.param("device_id");
        if (deviceId != null && !deviceId.isEmpty()) {
            data.deviceFranchise.put(deviceId, str(franchise, "id"));
        }
        return json(provisioned(franchise, deviceId));
    }

    /**
     * The franchises a device may move to: those sharing a zip code with its current one (all when
     * the current one is unknown).
     */
    private Answer franchiseList(Request r) {
        String deviceId = r.param("device_id");
        JsonObject current = data.franchise(r.param("init_id"));
        if (current == null && deviceId != null) {
            current = data.franchise(data.deviceFranchise.get(deviceId));
        }
        JsonArray entries = new JsonArray();
        for (JsonElement element : data.franchises()) {
            JsonObject franchise = element.getAsJsonObject();
            boolean related = current == null;
            if (!related) {
                List<String> zips = strings(current.getAsJsonArray("zips"));
                for (String zip : strings(franchise.getAsJsonArray("zips"))) {
                    related |= zips.contains(zip);
                }
            }
            if (related) {
                entries.add(initEntry(franchise, true));
            }
        }
        String userId = "";
        for (StandInData.User user : data.users.values()) {
            StandInData.Device device = user.device(deviceId);
            if (device != null && device.active) {
                userId = str(user.record, "user_id");
            }
        }
        return json(obj("screen", "franchise_reset", "franchise_reset", "true",
                "dataset", str(data.franchisesDoc, "dataset"), "device_id", deviceId == null ? "" : deviceId,
                "user_id", userId, "status", "success", "message", message("reset"), "init_id", entries));
    }

    private Answer shortCodeGet(Request r) {
        if (!"get_code".equals(r.param("action"))) {
            return Answer.text(400, "Unknown action " + r.param("action"));
        }
        long now = System.currentTimeMillis();
        data.shortCodes.values().removeIf(code -> code.expiresAt <= now);
        JsonObject settings = data.franchisesDoc.getAsJsonObject("shortcode");
        int seconds = settings.get("seconds").getAsInt();
        String alphabet = str(settings, "alphabet");
        String code;
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < settings.get("length").getAsInt(); i++) {
                builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            code = builder.toString();
        } while (data.shortCodes.containsKey(code));
        StandInData.ShortCode shortCode = new StandInData.ShortCode(code, randomHex(12), r.param("device_id"), now + seconds * 1000L);
        data.shortCodes.put(code, shortCode);
        JsonObject franchise = franchiseFor(r, null);
        return json(obj("short_code", code, "nonce", shortCode.nonce, "expires_in", seconds,
                "qr_url", baseUrl + "support/activate?code=" + code, "heading_logo", str(franchise, "heading_logo")));
    }

    /**
     * PENDING until a phone approves; then APPROVED once, CREDS_READY with the credentials once,
     * then COMPLETED. An unknown, expired or foreign code gets {"status":0,...}.
     */
    private Answer shortCodePoll(Request r) {
        StandInData.ShortCode code = r.param("code") == null ? null : data.shortCodes.get(r.param("code").trim().toUpperCase(Locale.ENGLISH));
        String deviceId = r.param("device_id");
        if (code == null || code.expiresAt <= System.currentTimeMillis() || !code.nonce.equals(r.param("nonce"))
                || (code.deviceId != null && deviceId != null && !code.deviceId.equals(deviceId))) {
            return json(obj("status", 0, "message", CODE_EXPIRED));
        }
        JsonObject answer = obj("status", 1, "state", code.state);
        switch (code.state) {
            case "PENDING":
                put(answer, "expires_in", (code.expiresAt - System.currentTimeMillis()) / 1000);
                break;
            case "APPROVED":
                code.state = "CREDS_READY";
                break;
            case "CREDS_READY":
                answer.add("credentials", obj("tv_user", code.username, "tv_pass", code.password));
                code.state = "COMPLETED";
                break;
            default:
                break;
        }
        return json(answer);
    }

    private Answer approveCode(String codeText, String username, String password) {
        StandInData.ShortCode code = codeText == null ? null : data.shortCodes.get(codeText.trim().toUpperCase(Locale.ENGLISH));
        if (code == null || code.expiresAt <= System.currentTimeMillis()) {
            return json(404, obj("status", 0, "message", CODE_EXPIRED));
        }
        StandInData.User user = data.checkPassword(username, password);
        if (user == null) {
            return json(401, obj("status", 0, "message", "Invalid username or password."));
        }
        if (!"PENDING".equals(code.state)) {
            return json(409, obj("status", 0, "message", "This code was already used."));
        }
        code.state = "APPROVED";
        code.username = user.username;
        code.password = password;
        return json(obj("status", 1, "state", code.state));
    }

    /**
     * The page the QR code of the short-code screen opens on a phone.
     */
    private Answer activatePage(Request r) {
        String code = r.param("code") == null ? "" : r.param("code");
        String page = "<!DOCTYPE html><html><head><title>Activate your TV</title></head><body>"
                + "<h1>Activate your TV</h1>"
                + "<form method=\"post\" action=\"" + baseUrl + "support/shortcode/approve\">"
                + "<p>Code <input name=\"code\" value=\"" + html(code) + "\"></p>"
                + "<p>Username <input name=\"username\"></p>"
                + "<p>Password <input name=\"password\" type=\"password\"></p>"
                + "<p><button type=\"submit\">Activate</button></p></form></body></html>";
        return Answer.html(page);
    }

    private Answer onDemandPage() {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>On Demand</title></head><body><h1>On Demand</h1>");
        for (JsonElement element : data.moviesDoc.getAsJsonArray("rows")) {
            JsonObject row = element.getAsJsonObject();
            page.append("<h2>").append(html(str(row, "title"))).append("</h2><ul>");
            for (String id : strings(row.getAsJsonArray("movies"))) {
                JsonObject movie = data.movie(id);
                if (movie != null) {
                    page.append("<li><a href=\"").append(html(str(movie, "video"))).append("\">")
                            .append(html(str(movie, "title"))).append("</a></li>");
                }
            }
            page.append("</ul>");
        }
        return Answer.html(page.append("</body></html>").toString());
    }

    private Answer skinSwitch(Request r) {
        String layout = r.param("layout") != null ? r.param("layout") : r.param("skin_id");
        if (!applySkin(r.param("init_id"), layout)) {
            return Answer.text(404, "No skin or franchise for " + r.param("init_id") + "/" + layout);
        }
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, Integer> entry : data.franchiseSkin.entrySet()) {
            put(answer, entry.getKey(), entry.getValue());
        }
        return json(obj("default_skin", answer));
    }

    private boolean applySkin(String initId, String layoutOrSkinId) {
        if (layoutOrSkinId == null) {
            return false;
        }
        Integer skinId = null;
        for (JsonElement element : data.styleDoc.getAsJsonArray("skins")) {
            JsonObject skin = element.getAsJsonObject();
            if (str(skin, "skin_layout").equalsIgnoreCase(layoutOrSkinId.trim()) || str(skin, "skin_id").equals(layoutOrSkinId.trim())) {
                skinId = Integer.valueOf(str(skin, "skin_id"));
                break;
            }
        }
        if (skinId == null) {
            return false;
        }
        if (initId == null || initId.isEmpty()) {
            for (String id : new ArrayList<>(data.franchiseSkin.keySet())) {
                data.franchiseSkin.put(id, skinId);
            }
            return true;
        }
        if (data.franchise(initId) == null) {
            return false;
        }
        data.franchiseSkin.put(initId, skinId);
        return true;
    }

    /**
     * Titles containing the query (exact: equal to it), and the titles of the cast members whose
     * name matches; hints are matching titles and names. An empty query gives the top-rated titles
     * as hints.
     */
    private Answer search(Request r, boolean exact) {
        StandInData.Session session = session(r);
        if (session == null) {
            return badToken();
        }
        String query = r.param("q") == null ? "" : r.param("q").trim();
        String lower = query.toLowerCase(Locale.ENGLISH);
        JsonObject answer = obj("kind", exact ? "exact" : "search", "poster_cdn", str(data.moviesDoc, "poster_cdn"), "message", "");
        JsonArray results = new JsonArray();
        Set<String> hints = new LinkedHashSet<>();
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement element : data.moviesDoc.getAsJsonArray("movies")) {
            movies.add(element.getAsJsonObject());
        }
        if (query.isEmpty()) {
            movies.sort(Comparator.comparingDouble((JsonObject movie) -> movie.get("vote_average").getAsDouble()).reversed());
            int count = data.moviesDoc.get("default_hint_count").getAsInt();
            for (JsonObject movie : movies.subList(0, Math.min(count, movies.size()))) {
                hints.add(str(movie, "title"));
            }
        } else {
            Set<String> found = new LinkedHashSet<>();
            for (JsonObject movie : movies) {
                String title = str(movie, "title").toLowerCase(Locale.ENGLISH);
                if (exact ? title.equals(lower) : title.contains(lower)) {
                    found.add(str(movie, "id"));
                    hints.add(str(movie, "title"));
                }
            }
            for (JsonElement element : data.moviesDoc.getAsJsonArray("people")) {
                JsonObject person = element.getAsJsonObject();
                String name = str(person, "name").toLowerCase(Locale.ENGLISH);
                if (exact ? name.equals(lower) : name.contains(lower)) {
                    hints.add(str(person, "name"));
                    for (JsonObject movie : movies) {
                        if (creditIds(movie).contains(str(person, "id"))) {
                            found.add(str(movie, "id"));
                        }
                    }
                }
            }
            for (String id : found) {
                results.add(searchResult(data.movie(id)));
            }
            if (found.isEmpty()) {
                answer.add("error", obj("id", "0", "title", query));
                put(answer, "message", query);
            }
        }
        answer.add("results", results);
        JsonArray hintArray = new JsonArray();
        for (String hint : hints) {
            if (hintArray.size() < 10) {
                hintArray.add(obj("hint", hint));
            }
        }
        answer.add("hints", hintArray);
        return json(answer);
    }

    private JsonObject searchResult(JsonObject movie) {
        List<String> names = new ArrayList<>();
        for (JsonElement element : movie.getAsJsonArray("cast")) {
            JsonObject person = data.person(str(element.getAsJsonObject(), "id"));
            if (person != null) {
                names.add(str(person, "name"));
            }
        }
        return obj("id", str(movie, "id"), "title", str(movie, "title"), "year", year(movie),
                "rating", str(movie, "rating"), "runtime", str(movie, "runtime"), "genre_ids", movie.get("genre_ids").deepCopy(),
                "provider", str(movie, "provider"), "poster_path", "/" + str(movie, "poster") + ".png",
                "overview", str(movie, "overview"), "youtube_key", str(movie, "youtube_key"),
                "poster_cdn", str(data.moviesDoc, "poster_cdn"), "trailer_uri", str(movie, "trailer"),
                "backdrop_path", "/" + str(movie, "backdrop") + ".png", "cast", String.join(", ", names));
    }

    private Answer userGuide(Request r) {
        if (session(r) == null) {
            return badToken();
        }
        return json(obj("items", data.contentDoc.getAsJsonArray("tutorials").deepCopy()));
    }

    /**
     * The upgrade rules of content.json; the token is optional (the app asks before signing in).
     */
    private Answer appDeployment(Request r) {
        JsonObject answer = obj("screen", "appdeploy", "dataset", str(data.franchisesDoc, "dataset"),
                "device_type", r.header("device_type") == null ? "" : r.header("device_type"));
        for (Map.Entry<String, JsonElement> entry : data.contentDoc.getAsJsonObject("appdeploy").entrySet()) {
            answer.add(entry.getKey(), entry.getValue().deepCopy());
        }
        return json(answer);
    }

    // =====================================================================================
    // Control: style, free movies, live TV landing, podcasts, apps, marketplace, subscriptions
    // =====================================================================================

    private Answer control(Request r, String route) {
        if ("GET style".equals(r.method + " " + route)) {
            return style(r);
        }
        StandInData.Session session = session(r);
        if (session == null) {
            return badToken();
        }
        StandInData.User user = session.user;
        switch (r.method + " " + route) {
            case "GET yondoo":
                return freeLanding(user);
            case "GET movie":
                return movieDetail(r);
            case "GET cast":
                return castDetail(r);
            case "GET livetv":
                return liveTv(user);
            case "GET podcast":
                return podcasts();
            case "GET apps/favorites":
                return json(obj("favorites", favoriteApps(user)));
            case "POST json/apps_landing.json":
                return json(appsLanding(user));
            case "POST apps/favorite":
                return appFavorite(r, user);
            case "POST apps/reorder":
                reorder(user.favoriteApps, csv(r.param("app_ids")));
                return json(appsLanding(user));
            case "POST marketplace":
                return marketplace();
            case "POST subscription/channel":
                return subscriptionChannel(r, session);
            case "GET subscription/check":
                return subscriptionCheck(user);
            case "GET subscription/tvlanding":
                return json(subscriptionLanding(r, session));
            case "POST favorites":
                return movieFavorites(r, user);
            default:
                return Answer.text(404, "Not found: " + r.method + " control/" + route);
        }
    }

    /**
     * The franchise of a request: its init_id, else its region_id, else the franchise its device
     * was provisioned for, else the first one.
     */
    private JsonObject franchiseFor(Request r, StandInData.Session session) {
        JsonObject franchise = data.franchise(r.param("init_id"));
        if (franchise == null) {
            franchise = data.franchiseByRegion(r.param("region_id"));
        }
        String deviceId = r.header("device_id") != null ? r.header("device_id") : r.param("device_id");
        if (franchise == null && deviceId != null) {
            franchise = data.franchise(data.deviceFranchise.get(deviceId));
        }
        if (franchise == null && session != null && session.deviceId != null) {
            franchise = data.franchise(data.deviceFranchise.get(session.deviceId));
        }
        return franchise != null ? franchise : data.franchises().get(0).getAsJsonObject();
    }

    /**
     * The base style with the franchise's changes, its skins and the franchise's chosen skin as
     * default_skin (ui_type is that skin's type). The token is optional: the first style comes
     * before sign-in.
     */
    private Answer style(Request r) {
        StandInData.Session session = session(r);
        JsonObject franchise = franchiseFor(r, session);
        String id = str(franchise, "id");
        JsonObject style = data.styleDoc.getAsJsonObject("base").deepCopy();
        JsonObject changes = data.styleDoc.getAsJsonObject("franchises").getAsJsonObject(id);
        if (changes != null) {
            merge(style, changes.deepCopy());
        }
        put(style, "dataset", str(data.franchisesDoc, "dataset"));
        if (!style.has("franchise")) {
            put(style, "franchise", str(franchise, "franchise"));
        }
        JsonArray skins = data.styleDoc.getAsJsonArray("skins").deepCopy();
        style.add("skins", skins);
        int skinId = data.franchiseSkin.get(id);
        put(style, "default_skin", skinId);
        for (JsonElement element : skins) {
            if (str(element.getAsJsonObject(), "skin_id").equals(String.valueOf(skinId))) {
                put(style, "ui_type", str(element.getAsJsonObject(), "skin_type"));
            }
        }
        if (!style.has("settings")) {
            style.add("settings", style.getAsJsonObject("globals").getAsJsonObject("settings").deepCopy());
        }
        return json(style);
    }

    private static void merge(JsonObject target, JsonObject changes) {
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            JsonElement old = target.get(entry.getKey());
            if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                target.add(entry.getKey(), entry.getValue());
            }
        }
    }

    private boolean hasFavorites(JsonObject provider) {
        return provider != null && provider.get("has_favorites").getAsBoolean();
    }

    private JsonObject movieResult(JsonObject movie) {
        JsonObject provider = data.provider(str(movie, "provider"));
        return obj("id", str(movie, "id"), "title", str(movie, "title"), "overview", str(movie, "overview"),
                "poster_path", "/" + str(movie, "poster") + ".png", "backdrop_path", "/" + str(movie, "backdrop") + ".png",
                "poster_cdn", str(data.moviesDoc, "poster_cdn"), "trailer_uri", str(movie, "trailer"),
                "youtube_key", str(movie, "youtube_key"), "video", str(movie, "video"), "video_hls", str(movie, "video_hls"),
                "rating", str(movie, "rating"), "runtime", str(movie, "runtime"), "duration", str(movie, "runtime"),
                "release_date", str(movie, "release_date"), "genre_ids", movie.get("genre_ids").deepCopy(),
                "genres", str(movie, "genres"), "vote_average", movie.get("vote_average").deepCopy(),
                "adult", movie.get("adult").getAsBoolean(), "has_favorite", hasFavorites(provider),
                "web_view", provider != null && provider.get("web_view").getAsBoolean(),
                "provider", str(movie, "provider"), "google_package", str(provider, "google_package"),
                "amazon_package", str(provider, "amazon_package"));
    }

    private JsonObject service(String title, String providerId, JsonArray results) {
        JsonObject provider = data.provider(providerId);
        return obj("title", title, "provider", providerId, "shortcut_url", str(provider, "shortcut_url"),
                "google_package", str(provider, "google_package"), "aosp_package", str(provider, "aosp_package"),
                "amazon_package", str(provider, "amazon_package"), "movie_intent_google", str(provider, "movie_intent_google"),
                "movie_intent_aosp", str(provider, "movie_intent_aosp"), "movie_intent_amazon", str(provider, "movie_intent_amazon"),
                "has_favorites", String.valueOf(hasFavorites(provider)),
                "hospitality", provider != null && provider.get("hospitality").getAsBoolean(),
                "content", arr(obj("results", results)));
    }

    /**
     * The free-movie landing: a "My Favorites" row per provider the user has favourites with,
     * then the rows of movies.json.
     */
    private Answer freeLanding(StandInData.User user) {
        JsonArray services = new JsonArray();
        for (Map.Entry<String, List<String>> entry : user.favoriteMovies.entrySet()) {
            if (!hasFavorites(data.provider(entry.getKey())) || entry.getValue().isEmpty()) {
                continue;
            }
            JsonArray results = new JsonArray();
            for (String id : entry.getValue()) {
                JsonObject movie = data.movie(id);
                if (movie != null) {
                    results.add(movieResult(movie));
                }
            }
            services.add(service(str(data.moviesDoc, "favorites_row_title"), entry.getKey(), results));
        }
        for (JsonElement element : data.moviesDoc.getAsJsonArray("rows")) {
            JsonObject row = element.getAsJsonObject();
            JsonArray results = new JsonArray();
            for (String id : strings(row.getAsJsonArray("movies"))) {
                JsonObject movie = data.movie(id);
                if (movie != null) {
                    results.add(movieResult(movie));
                }
            }
            services.add(service(str(row, "title"), str(row, "provider"), results));
        }
        return json(obj("screen", "yondoo", "poster_cdn", str(data.moviesDoc, "poster_cdn"),
                "trailer_uri", str(data.moviesDoc, "trailer_uri"), "defaults", arr(obj("services", services))));
    }

    private static List<String> creditIds(JsonObject movie) {
        List<String> ids = new ArrayList<>();
        for (String key : new String[]{"cast", "crew"}) {
            for (JsonElement element : movie.getAsJsonArray(key)) {
                ids.add(str(element.getAsJsonObject(), "id"));
            }
        }
        return ids;
    }

    private static String year(JsonObject movie) {
        String date = str(movie, "release_date");
        return date.length() >= 4 ? date.substring(0, 4) : date;
    }

    /**
     * Details with cast and crew, "similar" (same provider, a genre in common) and
     * "recommendations" (the best rated of the rest). 404 for an unknown movie.
     */
    private Answer movieDetail(Request r) {
        JsonObject movie = data.movie(r.param("movie_id"));
        if (movie == null) {
            return Answer.text(404, "No movie found.");
        }
        String providerId = str(movie, "provider");
        JsonObject provider = data.provider(providerId);
        JsonArray cast = new JsonArray();
        for (JsonElement element : movie.getAsJsonArray("cast")) {
            JsonObject person = data.person(str(element.getAsJsonObject(), "id"));
            if (person != null) {
                cast.add(obj("id", str(person, "id"), "character", str(element.getAsJsonObject(), "character"),
                        "name", str(person, "name"), "profile_path", "/" + str(person, "profile") + ".png"));
            }
        }
        JsonArray crew = new JsonArray();
        for (JsonElement element : movie.getAsJsonArray("crew")) {
            JsonObject person = data.person(str(element.getAsJsonObject(), "id"));
            if (person != null) {
                crew.add(obj("id", str(person, "id"), "job", str(element.getAsJsonObject(), "job"), "name", str(person, "name")));
            }
        }
        List<String> genres = strings(movie.getAsJsonArray("genre_ids"));
        List<JsonObject> others = new ArrayList<>();
        for (JsonElement element : data.moviesDoc.getAsJsonArray("movies")) {
            if (!str(element.getAsJsonObject(), "id").equals(str(movie, "id"))) {
                others.add(element.getAsJsonObject());
            }
        }
        others.sort(Comparator.comparingDouble((JsonObject other) -> other.get("vote_average").getAsDouble()).reversed());
        JsonArray similar = new JsonArray();
        Set<String> shown = new LinkedHashSet<>();
        for (JsonObject other : others) {
            if (similar.size() < data.moviesDoc.get("similar_count").getAsInt()
                    && str(other, "provider").equals(providerId)
                    && !Collections.disjoint(genres, strings(other.getAsJsonArray("genre_ids")))) {
                similar.add(obj("id", str(other, "id"), "poster_path", "/" + str(other, "poster") + ".png",
                        "title", str(other, "title"), "provider", str(other, "provider"), "caption", str(other, "title")));
                shown.add(str(other, "id"));
            }
        }
        JsonArray recommendations = new JsonArray();
        for (JsonObject other : others) {
            if (recommendations.size() < data.moviesDoc.get("recommendation_count").getAsInt() && !shown.contains(str(other, "id"))) {
                recommendations.add(obj("id", str(other, "id"), "backdrop_path", "/" + str(other, "backdrop") + ".png",
                        "title", str(other, "title"), "price", str(other, "price"), "text", str(other, "tagline"),
                        "release_date", str(other, "release_date"), "provider", str(other, "provider")));
            }
        }
        String selected = r.param("provider") == null || r.param("provider").isEmpty() ? providerId : r.param("provider");
        return json(obj("id", str(movie, "id"), "title", str(movie, "title"), "overview", str(movie, "overview"),
                "tagline", str(movie, "tagline"), "poster_cdn", str(data.moviesDoc, "poster_cdn"),
                "poster_path", "/" + str(movie, "poster") + ".png",
                "featured_on_text", "Featured On: " + str(provider, "featured_on"),
                "caption", "Free on " + str(provider, "title"), "button_caption", "Watch Now",
                "price", str(movie, "price"), "has_favorite", hasFavorites(provider),
                "provider", providerId, "selected_provider", selected, "target", str(provider, "target"),
                "release_date", str(movie, "release_date"), "runtime", str(movie, "runtime"),
                "genre_ids", String.join(",", genres), "genres", str(movie, "genres"), "rating", str(movie, "rating"),
                "vote_average", movie.get("vote_average").deepCopy(), "trailer_uri", str(movie, "trailer"),
                "youtube_key", str(movie, "youtube_key"), "video", str(movie, "video"), "video_hls", str(movie, "video_hls"),
                "google_package", str(provider, "google_package"), "amazon_package", str(provider, "amazon_package"),
                "cast_crew", arr(obj("cast", cast, "crew", crew)), "similar", similar,
                "recommendations", recommendations, "playlist", new JsonArray()));
    }

    private Answer castDetail(Request r) {
        JsonObject person = data.person(r.param("cast_id"));
        if (person == null) {
            return Answer.text(404, "No cast member found.");
        }
        JsonArray appearsIn = new JsonArray();
        for (JsonElement element : data.moviesDoc.getAsJsonArray("movies")) {
            JsonObject movie = element.getAsJsonObject();
            if (creditIds(movie).contains(str(person, "id"))) {
                appearsIn.add(obj("id", str(movie, "id"), "poster_path", "/" + str(movie, "poster") + ".png",
                        "title", str(movie, "title"), "year", year(movie), "provider", str(movie, "provider")));
            }
        }
        return json(obj("screen", "cast", "id", str(person, "id"), "name", str(person, "name"),
                "biography", str(person, "biography"), "profile_path", "/" + str(person, "profile") + ".png",
                "appears_in", appearsIn));
    }

    /**
     * The Live TV landing: the stream of the data's channel when the user has it, else of his first
     * subscribed channel; and the buttons.
     */
    private Answer liveTv(StandInData.User user) {
        JsonObject liveTv = data.contentDoc.getAsJsonObject("livetv");
        JsonObject channel = data.channelByNumber(liveTv.get("channel_number").getAsInt());
        if (channel == null || !data.isSubscribed(user, channel)) {
            channel = null;
            for (JsonObject candidate : channelsByNumber()) {
                if (data.isSubscribed(user, candidate)) {
                    channel = candidate;
                    break;
                }
            }
        }
        String url = channel == null ? "" : StandInData.streamUrl(channel, "LIVE");
        // The landing's preview plays only MP4 or HLS URLs: the channel's tone in an MP4.
        if (url != null && url.endsWith(".wav")) {
            url = url.substring(0, url.length() - ".wav".length()) + ".mp4";
        }
        return json(obj("screen", "livetv", "defaults", arr(
                obj("live_tv_url", url == null ? "" : url, "volume", str(liveTv, "volume")),
                obj("buttons", liveTv.getAsJsonArray("buttons").deepCopy()))));
    }

    private Answer podcasts() {
        JsonObject podcasts = data.contentDoc.getAsJsonObject("podcasts");
        JsonArray services = new JsonArray();
        for (JsonElement element : podcasts.getAsJsonArray("services")) {
            JsonObject service = element.getAsJsonObject();
            JsonArray results = new JsonArray();
            for (JsonElement itemElement : service.getAsJsonArray("items")) {
                JsonObject item = itemElement.getAsJsonObject();
                JsonObject result = obj("id", str(item, "id"), "title", str(item, "title"), "overview", str(item, "overview"),
                        "poster_path", "/" + str(item, "poster") + ".png", "backdrop_path", "/" + str(item, "backdrop") + ".png",
                        "adult", item.get("adult").getAsBoolean());
                for (String key : new String[]{"provider", "video", "androidtv_package", "androidtv_activity"}) {
                    put(result, key + "_1", str(item, key + "_1"));
                    put(result, key + "_2", str(item, key + "_2"));
                }
                results.add(result);
            }
            services.add(obj("title", str(service, "title"), "content", arr(obj("results", results))));
        }
        return json(obj("screen", "podcast", "poster_cdn", str(podcasts, "poster_cdn"), "defaults", arr(obj("services", services))));
    }

    private JsonArray favoriteApps(StandInData.User user) {
        JsonArray favorites = new JsonArray();
        for (String appId : user.favoriteApps) {
            if (data.app(appId) != null) {
                favorites.add(obj("app_id", appId));
            }
        }
        return favorites;
    }

    /** defaults: [0] favourites, [1] categories, [2] apps (the order the fragments read). */
    private JsonObject appsLanding(StandInData.User user) {
        return obj("screen", "apps", "dataset", str(data.franchisesDoc, "dataset"), "defaults", arr(
                obj("favorites", favoriteApps(user)),
                obj("categories", data.appsDoc.getAsJsonArray("categories").deepCopy()),
                obj("apps", data.appsDoc.getAsJsonArray("apps").deepCopy())));
    }

    private Answer appFavorite(Request r, StandInData.User user) {
        JsonObject app = data.app(r.param("app_id") == null ? "" : r.param("app_id"));
        if (app == null) {
            return Answer.text(404, "Unknown app " + r.param("app_id"));
        }
        String appId = str(app, "app_id");
        if ("fav_add".equals(r.param("action"))) {
            if (!user.favoriteApps.contains(appId)) {
                user.favoriteApps.add(appId);
            }
        } else if ("fav_remove".equals(r.param("action"))) {
            user.favoriteApps.remove(appId);
        } else {
            return Answer.text(400, "Unknown action " + r.param("action"));
        }
        return json(appsLanding(user));
    }

    /**
     * Puts the listed ids first, in the listed order; ids not in the list keep their order after
     * them; ids that are not in the list already are ignored.
     */
    private static void reorder(List<String> list, List<String> order) {
        List<String> result = new ArrayList<>();
        for (String id : order) {
            if (list.contains(id) && !result.contains(id)) {
                result.add(id);
            }
        }
        for (String id : list) {
            if (!result.contains(id)) {
                result.add(id);
            }
        }
        list.clear();
        list.addAll(result);
    }

    /** defaults: [0] categories, [1] apps (the order MarketPlaceFragment reads). */
    private Answer marketplace() {
        JsonObject market = data.appsDoc.getAsJsonObject("marketplace");
        return json(obj("screen", "marketplace", "dataset", str(data.franchisesDoc, "dataset"), "defaults", arr(
                obj("categories", market.getAsJsonArray("categories").deepCopy()),
                obj("apps", market.getAsJsonArray("apps").deepCopy()))));
    }

    private Answer subscriptionCheck(StandInData.User user) {
        JsonArray packages = new JsonArray();
        for (String id : user.packages) {
            JsonObject pack = data.packageById(id);
            if (pack != null) {
                packages.add(pack.deepCopy());
            }
        }
        return json(obj("status_code", 200, "extra_data", "", "response_object", packages));
    }

    private List<JsonObject> channelsByNumber() {
        List<JsonObject> channels = new ArrayList<>();
        for (JsonElement element : data.channels()) {
            channels.add(element.getAsJsonObject());
        }
        channels.sort(Comparator.comparingInt(channel -> channel.get("number").getAsInt()));
        return channels;
    }

    /**
     * The multi-view players of the user: the franchise's count of players, filled at first with
     * his subscribed channels in number order (repeated when he has fewer); none without any.
     */
    private List<Integer> playerSlots(StandInData.User user, int players) {
        List<Integer> subscribed = new ArrayList<>();
        for (JsonObject channel : channelsByNumber()) {
            if (data.isSubscribed(user, channel)) {
                subscribed.add(channel.get("channel_id").getAsInt());
            }
        }
        if (subscribed.isEmpty()) {
            return new ArrayList<>();
        }
        if (user.playerSlots == null || user.playerSlots.size() != players) {
            user.playerSlots = new ArrayList<>();
            for (int i = 0; i < players; i++) {
                user.playerSlots.add(subscribed.get(i % subscribed.size()));
            }
        }
        return user.playerSlots;
    }

    private JsonObject subscriptionLanding(Request r, StandInData.Session session) {
        JsonObject franchise = franchiseFor(r, session);
        List<Integer> slots = playerSlots(session.user, franchise.get("players").getAsInt());
        JsonArray channels = new JsonArray();
        for (Integer id : slots) {
            JsonObject channel = data.channelById(id);
            String url = StandInData.streamUrl(channel, "LIVE");
            channels.add(obj("channel_id", String.valueOf(id), "channel_num", String.valueOf(channel.get("number").getAsInt()),
                    "title", str(channel, "title"), "uri", url == null ? "" : url));
        }
        return obj("screen", "subscription", "image_cdn", str(data.channelsDoc, "image_cdn"),
                "header_logo", str(franchise, "heading_logo"), "players", slots.size(),
                "defaults", arr(obj("channels", channels)));
    }

    /**
     * Puts a channel the user has on player player_id (1-based) and answers the landing.
     */
    private Answer subscriptionChannel(Request r, StandInData.Session session) {
        JsonObject channel = data.channelById(parseInt(r.param("channel_id"), -1));
        if (channel == null) {
            return Answer.text(404, "Unknown channel " + r.param("channel_id"));
        }
        if (!data.isSubscribed(session.user, channel)) {
            return Answer.text(403, "This channel is not in your subscription.");
        }
        JsonObject franchise = franchiseFor(r, session);
        List<Integer> slots = playerSlots(session.user, franchise.get("players").getAsInt());
        int player = parseInt(r.param("player_id"), 0);
        if (player < 1 || player > slots.size()) {
            return Answer.text(400, "No player " + r.param("player_id"));
        }
        slots.set(player - 1, channel.get("channel_id").getAsInt());
        return json(subscriptionLanding(r, session));
    }

    /**
     * fav_add / fav_remove (ids = one id or several) and fav_reorder (ids = the new order) of the
     * user's favourite movies with a provider; answers that provider's favourites.
     */
    private Answer movieFavorites(Request r, StandInData.User user) {
        List<String> ids = csv(r.param("ids"));
        String providerId = r.param("provider");
        if ((providerId == null || providerId.isEmpty()) && !ids.isEmpty() && data.movie(ids.get(0)) != null) {
            providerId = str(data.movie(ids.get(0)), "provider");
        }
        if (!hasFavorites(data.provider(providerId))) {
            return Answer.text(403, "Favourites are not offered for " + providerId);
        }
        List<String> favorites = user.favoriteMovies.get(providerId);
        if (favorites == null) {
            favorites = new ArrayList<>();
            user.favoriteMovies.put(providerId, favorites);
        }
        String action = r.param("action") == null ? "" : r.param("action");
        switch (action) {
            case "fav_add":
                for (String id : ids) {
                    JsonObject movie = data.movie(id);
                    if (movie != null && str(movie, "provider").equals(providerId) && !favorites.contains(id)) {
                        favorites.add(id);
                    }
                }
                break;
            case "fav_remove":
                favorites.removeAll(ids);
                break;
            case "fav_reorder":
                reorder(favorites, ids);
                break;
            default:
                return Answer.text(400, "Unknown action " + action);
        }
        JsonArray answer = new JsonArray();
        for (String id : favorites) {
            JsonObject movie = data.movie(id);
            answer.add(obj("id", id, "poster_path", "/" + str(movie, "poster") + ".png", "provider", providerId,
                    "video", str(movie, "video"), "title", str(movie, "title"), "caption", str(movie, "title"),
                    "overview", str(movie, "overview"), "release_date", str(movie, "release_date"),
                    "genres", str(movie, "genres"), "video_hls", str(movie, "video_hls")));
        }
        return json(obj("screen", "favorites", "favorites", answer));
    }

    // =====================================================================================
    // Middleware: sign-in, devices, profile, channels, guide, current event, catch-up
    // =====================================================================================

    private Answer middleware(Request r, String route) {
        if ("POST auth".equals(r.method + " " + route)) {
            return auth(r);
        }
        StandInData.Session session = session(r);
        if (session == null) {
            return badToken();
        }
        switch (r.method + " " + route) {
            case "POST login":
                return login(r, session);
            case "POST logout":
                return logout(r, session);
            case "POST logout/all":
                for (StandInData.Device device : session.user.devices) {
                    device.active = false;
                }
                data.revokeSessions(session.user, null);
                return json(obj("status_code", 200, "extra_data", "Signed out of all devices.", "response_object", new JsonArray()));
            case "GET profile":
                return profile(r, session);
            case "GET version":
                return json(obj("status_code", 200, "response_object", arr(obj("epg_version", data.epgVersion,
                        "channel_version", data.channelVersion, "cur_epg_version_date", data.versionDate,
                        "cur_channel_version_date", data.versionDate))));
            case "GET apiv2/channels/list":
                return channelList(session.user);
            case "POST apiv2/channels/epg_list_by_channels":
                return guide(r, session.user);
            case "GET apiv2/channels/info":
                return channelInfo(r, session.user);
            case "POST epg/selected":
                return currentEvent(r, session.user);
            case "POST catchup/stream":
                return catchUpStream(r, session.user);
            case "GET catchup/events":
                return catchUpEvents(r, session.user);
            default:
                return Answer.text(404, "Not found: " + r.method + " mw/" + route);
        }
    }

    /**
     * A bare token for a right username and password; 401 with the message otherwise.
     */
    private Answer auth(Request r) {
        String username = r.param("username");
        String password = r.param("password");
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            return Answer.text(400, "Please enter your username and password.");
        }
        StandInData.User user = data.checkPassword(username, password);
        if (user == null) {
            return Answer.text(401, "Invalid username or password.");
        }
        String token = randomHex(16);
        data.sessions.put(token, new StandInData.Session(token, user, r.param("device_id")));
        return Answer.text(200, token);
    }

    private JsonObject loginError(int code, String description, String message) {
        return obj("status_code", code, "error_description", description, "extra_data", message, "response_object", new JsonArray());
    }

    /**
     * Signs the device in: wrong password, locked account and a full device list (705
     * DUAL_LOGIN_ATTEMPT) are refused with an empty response_object.
     */
    private Answer login(Request r, StandInData.Session session) {
        StandInData.User user = data.checkPassword(r.param("username"), r.param("password"));
        if (user == null || user != session.user) {
            return json(loginError(401, "INVALID_CREDENTIALS", "Invalid username or password."));
        }
        if (user.isLocked()) {
            return json(loginError(403, "ACCOUNT_LOCKED", "Your account is locked. Please contact customer support."));
        }
        String deviceId = r.param("device_id") != null && !r.param("device_id").isEmpty() ? r.param("device_id") : session.deviceId;
        StandInData.Device device = user.device(deviceId);
        if ((device == null || !device.active) && user.activeDeviceCount() >= user.maxLoginLimit()) {
            return json(loginError(705, "DUAL_LOGIN_ATTEMPT", "You are signed in on " + user.maxLoginLimit()
                    + " devices, the most your account allows. Sign out of one of them to continue."));
        }
        if (device == null) {
            device = new StandInData.Device(deviceId);
            user.devices.add(device);
        }
        device.active = true;
        device.brand = r.param("device_name") == null ? "" : r.param("device_name");
        device.mac = r.param("mac") == null ? "" : r.param("mac");
        device.os = r.param("os") == null ? "" : r.param("os");
        device.ip = r.remote;
        device.updatedAt = ZonedDateTime.now(ZoneOffset.UTC).format(DEVICE_TIME);
        session.deviceId = deviceId;

        JsonObject record = user.record;
        JsonObject userData = new JsonObject();
        for (String key : new String[]{"firstname", "lastname", "email", "address", "city", "country", "telephone",
                "timezone", "timezone_epg", "user_id", "pin", "state", "zip_code"}) {
            put(userData, key, str(record, key));
        }
        put(userData, "timestamp", ZonedDateTime.now(ZoneOffset.UTC).format(LOGIN_TIME));
        put(userData, "device_id", device.id);
        put(userData, "device_mac_address", device.mac);
        put(userData, "os", device.os);
        put(userData, "device_active", true);
        put(userData, "device_ip", device.ip);
        put(userData, "beta_user", record.get("beta_user").getAsBoolean());
        put(userData, "account_lock", user.isLocked());
        put(userData, "max_login_limit", user.maxLoginLimit());
        put(userData, "device_brand", device.brand);
        return json(obj("status_code", 200, "error_description", "", "extra_data", "Signed in.",
                "response_object", arr(obj("user_data", arr(userData)))));
    }

    /**
     * Signs one device of the user out (this one when device_id is missing) and ends its tokens.
     */
    private Answer logout(Request r, StandInData.Session session) {
        String deviceId = r.param("device_id") != null && !r.param("device_id").isEmpty() ? r.param("device_id") : session.deviceId;
        StandInData.Device device = session.user.device(deviceId);
        if (device == null) {
            return Answer.text(404, "This device is not signed in to your account.");
        }
        device.active = false;
        data.revokeSessions(session.user, deviceId);
        return json(obj("status_code", 200, "extra_data", "Signed out.", "response_object", new JsonArray()));
    }

    private Answer profile(Request r, StandInData.Session session) {
        StandInData.User user = session.user;
        String username = r.param("username");
        if (username != null && !username.isEmpty() && data.user(username) != user) {
            return Answer.text(403, "This token is not for " + username);
        }
        JsonObject record = user.record;
        JsonObject userData = obj("username", user.username, "account_lock", user.isLocked(), "pin", str(record, "pin"),
                "show_adult", record.get("show_adult").getAsBoolean(), "get_messages", record.get("get_messages").getAsBoolean(),
                "get_ads", record.get("get_ads").getAsBoolean(), "beta_user", record.get("beta_user").getAsBoolean(),
                "max_login_limit", user.maxLoginLimit());
        JsonArray devices = new JsonArray();
        for (StandInData.Device device : user.devices) {
            devices.add(obj("device_id", device.id, "device_active", device.active, "device_brand", device.brand,
                    "updated_at", device.updatedAt));
        }
        return json(obj("status_code", 200, "extra_data", "", "response_object",
                arr(obj("user_data", arr(userData), "device_data", devices))));
    }

    /**
     * A channel as the channel list and channel info give it. Channels outside the user's
     * packages come without streams.
     */
    private JsonObject channelJson(JsonObject channel, StandInData.User user) {
        boolean subscribed = data.isSubscribed(user, channel);
        JsonArray packages = new JsonArray();
        for (String id : strings(channel.getAsJsonArray("packages"))) {
            JsonObject pack = data.packageById(id);
            if (pack != null) {
                packages.add(pack.deepCopy());
            }
        }
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (String group : new String[]{"HLS", "MPEG", "SS", "Other"}) {
            groups.put(group, new JsonArray());
        }
        if (subscribed) {
            for (JsonElement element : channel.getAsJsonArray("streams")) {
                JsonObject stream = element.getAsJsonObject();
                String format = str(stream, "format").toUpperCase(Locale.ENGLISH);
                JsonArray group = groups.containsKey(format) ? groups.get(format) : groups.get("Other");
                group.add(obj("stream_format", format, "stream_mode", str(stream, "mode"), "stream_url", str(stream, "url"),
                        "encryption", "false", "encryption_url", "", "drm_platform", ""));
            }
        }
        JsonObject streams = new JsonObject();
        for (Map.Entry<String, JsonArray> entry : groups.entrySet()) {
            streams.add(entry.getKey(), entry.getValue());
        }
        String live = subscribed ? StandInData.streamUrl(channel, "LIVE") : null;
        int id = channel.get("channel_id").getAsInt();
        return obj("channel_id", id, "number", channel.get("number").getAsInt(), "title", str(channel, "title"),
                "epg_map_id", str(channel, "epg_map_id"), "description", str(channel, "description"),
                "icon_url", "/channel_logos/" + str(channel, "epg_map_id") + ".png",
                "playback_url", live == null ? "" : live,
                "subscribed", String.valueOf(subscribed),
                "favorite", String.valueOf(user.favoriteChannels.contains(channel.get("number").getAsInt())),
                "catchup_mode", String.valueOf(channel.get("catchup").getAsBoolean()),
                "pin_protected", String.valueOf(channel.get("pin_protected").getAsBoolean()),
                "encryption_url", "", "drm_platform", "",
                "package_data", packages, "stream_data_all", streams);
    }

    private Answer channelList(StandInData.User user) {
        JsonArray channels = new JsonArray();
        for (JsonObject channel : channelsByNumber()) {
            channels.add(channelJson(channel, user));
        }
        return json(obj("status_code", 200, "extra_data", "", "response_object", channels));
    }

    private Answer channelInfo(Request r, StandInData.User user) {
        JsonObject channel = data.channelById(parseInt(r.param("channel_id"), -1));
        if (channel == null) {
            return json(obj("status_code", 404, "extra_data", "Channel not found.", "response_object", new JsonArray()));
        }
        return json(obj("status_code", 200, "extra_data", "", "response_object", arr(channelJson(channel, user))));
    }

    private ZoneId scheduleZone() {
        return ZoneId.of(str(data.channelsDoc, "schedule_timezone"));
    }

    /**
     * The guide for the channels and dates of FetchEPGWorker's body: {"timeshift":"0"} (the next
     * hours from now) or {"start_date","end_date"} (yyyy-MM-dd, end exclusive), "channel_number"
     * and "device_timezone". Times are in the device's zone, within the week from today.
     */
    private Answer guide(Request r, StandInData.User user) {
        JsonObject body;
        try {
            body = r.body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(r.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return Answer.text(400, "The guide request is not JSON: " + e.getMessage());
        }
        ZoneId zone = parseZone(jsonText(body, "device_timezone"), scheduleZone());
        ZonedDateTime from;
        ZonedDateTime to;
        if (body.has("timeshift") || !body.has("start_date")) {
            double shift = parseDouble(jsonText(body, "timeshift"), 0);
            from = ZonedDateTime.now(zone).plusMinutes(Math.round(shift * 60));
            to = from.plusHours(data.channelsDoc.get("timeshift_hours").getAsInt());
        } else {
            LocalDate start;
            LocalDate end;
            try {
                start = LocalDate.parse(jsonText(body, "start_date"));
                end = body.has("end_date") ? LocalDate.parse(jsonText(body, "end_date")) : start.plusDays(1);
            } catch (RuntimeException e) {
                return json(obj("status_code", 400, "extra_data", "Dates must be yyyy-MM-dd.", "response_object", new JsonArray()));
            }
            if (!end.isAfter(start)) {
                end = start.plusDays(1);
            }
            from = start.atStartOfDay(zone);
            to = end.atStartOfDay(zone);
        }
        List<JsonObject> channels = new ArrayList<>();
        JsonElement numbers = body.get("channel_number");
        if (numbers != null && numbers.isJsonArray()) {
            for (JsonElement number : numbers.getAsJsonArray()) {
                JsonObject channel = data.channelByNumber(parseInt(number.getAsString(), -1));
                if (channel != null) {
                    channels.add(channel);
                }
            }
        } else {
            channels = channelsByNumber();
        }
        JsonArray answer = new JsonArray();
        for (JsonObject channel : channels) {
            JsonArray events = new JsonArray();
            for (JsonObject event : events(channel, from, to, zone, true)) {
                events.add(event);
            }
            answer.add(obj("channel_number", channel.get("number").getAsInt(), "channel_id", channel.get("channel_id").getAsInt(),
                    "channel_event", events));
        }
        return json(obj("status_code", 200, "extra_data", "",
                "response_object_extra", arr(obj("epg_version", data.epgVersion, "channel_version", data.channelVersion)),
                "response_object", answer));
    }

    /**
     * The events of the channel's daily schedule (schedule_timezone; each slot lasts until the next
     * one, the last until midnight) that overlap [from, to), with times in zone. The guide keeps to
     * the days from today to today + guide_days.
     */
    private List<JsonObject> events(JsonObject channel, ZonedDateTime from, ZonedDateTime to, ZoneId zone, boolean guideWeek) {
        if (guideWeek) {
            ZonedDateTime weekStart = LocalDate.now(zone).atStartOfDay(zone);
            ZonedDateTime weekEnd = weekStart.plusDays(data.channelsDoc.get("guide_days").getAsInt());
            from = from.isBefore(weekStart) ? weekStart : from;
            to = to.isAfter(weekEnd) ? weekEnd : to;
        }
        List<JsonObject> events = new ArrayList<>();
        if (!from.isBefore(to)) {
            return events;
        }
        ZoneId scheduleZone = scheduleZone();
        JsonArray schedule = channel.getAsJsonArray("schedule");
        LocalDate last = to.withZoneSameInstant(scheduleZone).toLocalDate();
        for (LocalDate day = from.withZoneSameInstant(scheduleZone).toLocalDate().minusDays(1); !day.isAfter(last); day = day.plusDays(1)) {
            for (int i = 0; i < schedule.size(); i++) {
                JsonObject slot = schedule.get(i).getAsJsonObject();
                ZonedDateTime start = day.atTime(LocalTime.parse(str(slot, "start"))).atZone(scheduleZone);
                ZonedDateTime end = i + 1 < schedule.size()
                        ? day.atTime(LocalTime.parse(str(schedule.get(i + 1).getAsJsonObject(), "start"))).atZone(scheduleZone)
                        : day.plusDays(1).atStartOfDay(scheduleZone);
                if (end.isAfter(from) && start.isBefore(to)) {
                    int id = channel.get("channel_id").getAsInt() * 100000 + (int) (day.toEpochDay() % 100) * 1000 + i;
                    events.add(obj("id", String.valueOf(id), "title", str(slot, "title"), "description", str(slot, "description"),
                            "shortname", str(channel, "epg_map_id"), "scheduled", true,
                            "programstart", start.withZoneSameInstant(zone).format(EVENT_TIME),
                            "programend", end.withZoneSameInstant(zone).format(EVENT_TIME),
                            "duration", (int) java.time.Duration.between(start, end).toMinutes(), "poster", "",
                            "event_category", slot.get("category").deepCopy(), "event_rating", str(slot, "rating"),
                            "event_credits", arr(obj("name", slot.get("credits").deepCopy())), "year", str(slot, "year")));
                }
            }
        }
        return events;
    }

    /**
     * The event on now on a channel and the next one, in the device's zone (org.json reader: the
     * status code is read with getString).
     */
    private Answer currentEvent(Request r, StandInData.User user) {
        JsonObject channel = data.channelByNumber(parseInt(r.param("channel_number"), -1));
        if (channel == null) {
            return json(obj("status_code", "404", "extra_data", "Channel not found.", "response_object", new JsonArray()));
        }
        ZoneId zone = parseZone(r.param("timezone"), scheduleZone());
        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonArray answer = new JsonArray();
        for (JsonObject event : events(channel, now, now.plusHours(12), zone, false)) {
            if (answer.size() < 2) {
                put(event, "channel_id", channel.get("channel_id").getAsInt());
                put(event, "channel_number", channel.get("number").getAsInt());
                put(event, "subscribed", String.valueOf(data.isSubscribed(user, channel)));
                put(event, "icon_url", "/channel_logos/" + str(channel, "epg_map_id") + ".png");
                answer.add(event);
            }
        }
        return json(obj("status_code", "200", "extra_data", "", "response_object", answer));
    }

    /**
     * The catch-up stream of a channel that keeps catch-up, for a user who has the channel, up to
     * catchup_hours back.
     */
    private Answer catchUpStream(Request r, StandInData.User user) {
        JsonObject channel = data.channelByNumber(parseInt(r.param("channel_number"), -1));
        if (channel == null) {
            return json(obj("status_code", "404", "extra_data", "Channel not found.", "response_object", new JsonArray()));
        }
        String url = StandInData.streamUrl(channel, "CATCHUP");
        if (!channel.get("catchup").getAsBoolean() || url == null || !data.isSubscribed(user, channel)) {
            return json(obj("status_code", "403", "extra_data", "Catch-up is not available on this channel.", "response_object", new JsonArray()));
        }
        long seconds = Math.abs((long) parseDouble(r.param("seconds"), 0));
        int hours = data.channelsDoc.get("catchup_hours").getAsInt();
        if (seconds > hours * 3600L) {
            return json(obj("status_code", "416", "extra_data", "Catch-up keeps the last " + hours + " hours.", "response_object", new JsonArray()));
        }
        return json(obj("status_code", "200", "extra_data", "", "response_object",
                arr(obj("streamurl", url + "?offset=" + seconds, "channel_number", channel.get("number").getAsInt(), "seconds", seconds))));
    }

    /**
     * The events of the catch-up window (catchup_hours before time, one hour after) of a channel.
     */
    private Answer catchUpEvents(Request r, StandInData.User user) {
        JsonObject channel = data.channelByNumber(parseInt(r.param("channel_number"), -1));
        if (channel == null) {
            return json(obj("status_code", 404, "extra_data", "Channel not found.", "response_object", new JsonArray()));
        }
        if (!channel.get("catchup").getAsBoolean() || !data.isSubscribed(user, channel)) {
            return json(obj("status_code", 403, "extra_data", "Catch-up is not available on this channel.", "response_object", new JsonArray()));
        }
        ZoneId zone = parseZone(r.param("timezone"), scheduleZone());
        long millis = (long) parseDouble(r.param("time"), System.currentTimeMillis());
        ZonedDateTime at = Instant.ofEpochMilli(millis).atZone(zone);
        JsonArray answer = new JsonArray();
        for (JsonObject event : events(channel, at.minusHours(data.channelsDoc.get("catchup_hours").getAsInt()), at.plusHours(1), zone, false)) {
            answer.add(obj("title", str(event, "title"), "description", str(event, "description"),
                    "programstart", str(event, "programstart"), "programend", str(event, "programend")));
        }
        return json(obj("status_code", 200, "extra_data", "", "response_object", answer));
    }

    // =====================================================================================
    // Images and streams
    // =====================================================================================

    /**
     * Any path under cdn/ ending in NAME.png, NAME a key of media.json "images" ("kind #rrggbb").
     */
    private Answer image(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!name.endsWith(".png")) {
            return Answer.text(404, "Not an image: " + path);
        }
        name = name.substring(0, name.length() - ".png".length());
        byte[] bytes;
        synchronized (mediaCache) {
            bytes = mediaCache.get("png:" + name);
            if (bytes == null) {
                JsonObject images = data.mediaDoc.getAsJsonObject("images");
                if (!images.has(name)) {
                    return Answer.text(404, "No image " + name);
                }
                String[] spec = images.get(name).getAsString().trim().split("\\s+");
                JsonArray size = data.mediaDoc.getAsJsonObject("sizes").getAsJsonArray(spec[0]);
                bytes = StandInMedia.solidPng(size.get(0).getAsInt(), size.get(1).getAsInt(), StandInMedia.parseColor(spec[1]));
                mediaCache.put("png:" + name, bytes);
            }
        }
        Answer answer = new Answer(200, "image/png", bytes);
        answer.headers.put("Cache-Control", "max-age=3600");
        return answer;
    }

    /**
     * NAME.wav for a key of media.json "sounds", and trailers/KEY (a movie's trailer base joined
     * with its youtube_key) for the trailer's; a "Range: bytes=a-b" request gets that part (206).
     */
    private Answer media(Request r, String path) {
        if (path.startsWith("trailers/")) {
            String key = path.substring("trailers/".length());
            boolean known = data.moviesDoc.getAsJsonArray("movies").asList().stream()
                    .anyMatch(movie -> key.equals(str(movie.getAsJsonObject(), "youtube_key")));
            path = known ? "trailer.wav" : path;
        }
        boolean mp4 = path.endsWith(".mp4");
        if (!(path.endsWith(".wav") || mp4) || path.contains("/")) {
            return Answer.text(404, "No stream " + path);
        }
        String name = path.substring(0, path.length() - ".wav".length());
        String contentType = mp4 ? "video/mp4" : "audio/wav";
        byte[] bytes;
        synchronized (mediaCache) {
            bytes = mediaCache.get((mp4 ? "mp4:" : "wav:") + name);
            if (bytes == null) {
                JsonObject sounds = data.mediaDoc.getAsJsonObject("sounds");
                if (!sounds.has(name)) {
                    return Answer.text(404, "No stream " + name);
                }
                JsonObject sound = sounds.getAsJsonObject(name);
                bytes = mp4 ? StandInMedia.toneMp4(sound.get("tone_hz").getAsInt(), sound.get("seconds").getAsInt())
                        : StandInMedia.toneWav(sound.get("tone_hz").getAsInt(), sound.get("seconds").getAsInt());
                mediaCache.put((mp4 ? "mp4:" : "wav:") + name, bytes);
            }
        }
        String range = r.header("Range");
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (matcher != null && matcher.matches() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
            long first;
            long last;
            if (matcher.group(1).isEmpty()) {
                first = Math.max(0, bytes.length - Long.parseLong(matcher.group(2)));
                last = bytes.length - 1;
            } else {
                first = Long.parseLong(matcher.group(1));
                last = matcher.group(2).isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(matcher.group(2)), bytes.length - 1);
            }
            if (first >= bytes.length || first > last) {
                Answer answer = Answer.text(416, "Range not satisfiable");
                answer.headers.put("Content-Range", "bytes */" + bytes.length);
                return answer;
            }
            byte[] part = new byte[(int) (last - first + 1)];
            System.arraycopy(bytes, (int) first, part, 0, part.length);
            Answer answer = new Answer(206, contentType, part);
            answer.headers.put("Content-Range", "bytes " + first + "-" + last + "/" + bytes.length);
            answer.headers.put("Accept-Ranges", "bytes");
            return answer;
        }
        Answer answer = new Answer(200, contentType, bytes);
        answer.headers.put("Accept-Ranges", "bytes");
        return answer;
    }

    // =====================================================================================
    // Helpers
    // =====================================================================================

    /**
     * The session of the request's Cookie "auth=<token>", or null when there is none or it ended.
     */
    private StandInData.Session session(Request r) {
        String cookie = r.header("Cookie");
        if (cookie == null) {
            return null;
        }
        String token = null;
        for (String part : cookie.split(";")) {
            String item = part.trim();
            if (item.startsWith("auth=")) {
                token = item.substring("auth=".length()).trim();
            }
        }
        if (token == null && !cookie.contains("=")) {
            token = cookie.trim();
        }
        return token == null ? null : data.sessions.get(token);
    }

    /**
     * A zone from what the app sends: a zone id ("America/New_York"), an offset ("-05:00", "-0500",
     * "GMT-5", "UTC+05:30") or a number of hours (|n| <= 14), minutes (<= 840) or seconds.
     */
    static ZoneId parseZone(String value, ZoneId fallback) {
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        String text = value.trim();
        if (text.contains("/")) {
            try {
                return ZoneId.of(text);
            } catch (RuntimeException ignored) {
                // not a region id
            }
        }
        String offset = text.toUpperCase(Locale.ENGLISH);
        if (offset.startsWith("GMT") || offset.startsWith("UTC")) {
            offset = offset.substring(3).trim();
            if (offset.isEmpty()) {
                return ZoneOffset.UTC;
            }
        }
        Matcher matcher = Pattern.compile("([+-]?)(\\d{1,2}):(\\d{2})|([+-])(\\d{2})(\\d{2})").matcher(offset);
        if (matcher.matches()) {
            boolean colon = matcher.group(2) != null;
            String sign = colon ? matcher.group(1) : matcher.group(4);
            int hours = Integer.parseInt(colon ? matcher.group(2) : matcher.group(5));
            int minutes = Integer.parseInt(colon ? matcher.group(3) : matcher.group(6));
            int seconds = (hours * 3600 + minutes * 60) * ("-".equals(sign) ? -1 : 1);
            return ZoneOffset.ofTotalSeconds(seconds);
        }
        try {
            double number = Double.parseDouble(offset);
            double abs = Math.abs(number);
            long seconds = abs <= 14 ? Math.round(number * 3600) : abs <= 840 ? Math.round(number * 60) : Math.round(number);
            return ZoneOffset.ofTotalSeconds((int) seconds);
        } catch (RuntimeException ignored) {
            // not a number
        }
        try {
            return ZoneId.of(text, ZoneId.SHORT_IDS);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static String jsonText(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double parseDouble(String text, double fallback) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static List<String> csv(String text) {
        List<String> list = new ArrayList<>();
        if (text != null) {
            for (String item : text.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    private String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder builder = new StringBuilder();
        for (byte b : buffer) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A JSON object from key, value pairs; values are strings, numbers, booleans or JSON.
     */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static void put(JsonObject object, String key, Object value) {
        if (value == null) {
            object.remove(key);
        } else if (value instanceof JsonElement) {
            object.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            object.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            object.addProperty(key, (Boolean) value);
        } else {
            object.addProperty(key, value.toString());
        }
    }

    private static JsonArray arr(JsonElement... elements) {
        JsonArray array = new JsonArray();
        for (JsonElement element : elements) {
            array.add(element);
        }
        return array;
    }

    /**
     * A request: verb, path, query and form parameters (form first), headers and body.
     */
    private static final class Request {
        final String method;
        final String path;
        final String body;
        final String remote;
        private final Map<String, String> params = new HashMap<>();
        private final Map<String, String> headers = new HashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase(Locale.ENGLISH);
            path = exchange.getRequestURI().getRawPath() == null ? "/" : decode(exchange.getRequestURI().getRawPath());
            for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    headers.put(entry.getKey().toLowerCase(Locale.ENGLISH), entry.getValue().get(0));
                }
            }
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            body = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            remote = exchange.getRemoteAddress() == null ? "" : exchange.getRemoteAddress().getAddress().getHostAddress();
            parse(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.toLowerCase(Locale.ENGLISH).contains("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ENGLISH));
        }

        private void parse(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String key = decode(equals < 0 ? pair : pair.substring(0, equals));
                String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
                params.put(key, value);
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return text;
            }
        }
    }

    /**
     * An answer: status, content type, body and extra headers.
     */
    private static final class Answer {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Answer text(int code, String text) {
            return new Answer(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Answer html(String page) {
            return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }
}
