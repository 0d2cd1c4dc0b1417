/*
 * Stand-in for the program's servers (support domain, control and middleware, and the image and
 * stream hosts they name): used only by tests, never shipped. This part loads the stand-in's data
 * files (stubs/server/data/*.json) and holds its state in memory.
 */
package com.welvetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The data of the stand-in server and its state. Data files name URLs of the server itself as
 * "${base}/..."; the loader puts the server's address in their place. Everything that changes
 * (devices, tokens, short codes, favourites, player slots, chosen skins, provisioned devices) lives
 * here in memory and starts anew from the files with each server. Callers synchronise on this
 * object.
 */
public class StandInData {

    /** Server address without the trailing slash, e.g. "http://127.0.0.1:40123". */
    final String base;

    final JsonObject franchisesDoc;
    final JsonObject styleDoc;
    final JsonObject channelsDoc;
    final JsonObject moviesDoc;
    final JsonObject appsDoc;
    final JsonObject contentDoc;
    final JsonObject mediaDoc;

    /** Users by lower-case username. */
    final Map<String, User> users = new LinkedHashMap<>();
    /** Sessions by token. */
    final Map<String, Session> sessions = new HashMap<>();
    /** Short codes by code. */
    final Map<String, ShortCode> shortCodes = new HashMap<>();
    /** The franchise (init_id) each device was provisioned for. */
    final Map<String, String> deviceFranchise = new HashMap<>();
    /** The skin id served as default_skin, by franchise id. */
    final Map<String, Integer> franchiseSkin = new HashMap<>();

    String epgVersion;
    String channelVersion;
    String versionDate;

    private StandInData(File dir, String base) throws IOException {
        this.base = base;
        franchisesDoc = read(dir, "franchises.json");
        styleDoc = read(dir, "style.json");
        channelsDoc = read(dir, "channels.json");
        moviesDoc = read(dir, "movies.json");
        appsDoc = read(dir, "apps.json");
        contentDoc = read(dir, "content.json");
        mediaDoc = read(dir, "media.json");
        JsonObject usersDoc = read(dir, "users.json");

        for (JsonElement element : usersDoc.getAsJsonArray("users")) {
            User user = new User(element.getAsJsonObject());
            users.put(user.username.toLowerCase(Locale.ENGLISH), user);
        }
        for (JsonElement element : franchises()) {
            JsonObject franchise = element.getAsJsonObject();
            franchiseSkin.put(str(franchise, "id"), franchise.get("default_skin").getAsInt());
        }
        JsonObject devices = franchisesDoc.getAsJsonObject("devices");
        if (devices != null) {
            for (Map.Entry<String, JsonElement> entry : devices.entrySet()) {
                deviceFranchise.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        epgVersion = str(channelsDoc, "epg_version");
        channelVersion = str(channelsDoc, "channel_version");
        versionDate = str(channelsDoc, "version_date");
    }

    /**
     * The prefix that the program puts before its device ids, for "${device_prefix}" in the data
     * (the account's other devices look like the program's own).
     */
    static String devicePrefix = "";

    /**
     * Reads the data files of dir, with base (no trailing slash) for "${base}".
     */
    static StandInData load(File dir, String base) throws IOException {
        return new StandInData(dir, base);
    }

    private JsonObject read(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${base}", base).replace("${device_prefix}", devicePrefix))
                .getAsJsonObject();
    }

    // ---- franchises ----

    JsonArray franchises() {
        return franchisesDoc.getAsJsonArray("franchises");
    }

    JsonObject franchise(String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement element : franchises()) {
            if (str(element.getAsJsonObject(), "id").equals(id.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject franchiseByRegion(String regionId) {
        if (regionId == null) {
            return null;
        }
        for (JsonElement element : franchises()) {
            if (str(element.getAsJsonObject(), "region_id").equals(regionId.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    List<JsonObject> franchisesForZip(String zip) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : franchises()) {
            JsonObject franchise = element.getAsJsonObject();
            if (strings(franchise.getAsJsonArray("zips")).contains(zip.trim())) {
                list.add(franchise);
            }
        }
        return list;
    }

    // ---- channels ----

    JsonArray channels() {
        return channelsDoc.getAsJsonArray("channels");
    }

    JsonObject channelById(int id) {
        for (JsonElement element : channels()) {
            if (element.getAsJsonObject().get("channel_id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject channelByNumber(int number) {
        for (JsonElement element : channels()) {
            if (element.getAsJsonObject().get("number").getAsInt() == number) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject packageById(String id) {
        for (JsonElement element : channelsDoc.getAsJsonArray("packages")) {
            if (str(element.getAsJsonObject(), "package_id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A channel is subscribed when the user holds one of its packages; a channel without packages
     * is free to all.
     */
    boolean isSubscribed(User user, JsonObject channel) {
        List<String> packages = strings(channel.getAsJsonArray("packages"));
        if (packages.isEmpty()) {
            return true;
        }
        for (String id : packages) {
            if (user.packages.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The URL of the channel's first stream of the given mode ("LIVE", "CATCHUP"), or null.
     */
    static String streamUrl(JsonObject channel, String mode) {
        for (JsonElement element : channel.getAsJsonArray("streams")) {
            JsonObject stream = element.getAsJsonObject();
            if (str(stream, "mode").equalsIgnoreCase(mode)) {
                return str(stream, "url");
            }
        }
        return null;
    }

    // ---- catalogue ----

    JsonObject movie(String id) {
        for (JsonElement element : moviesDoc.getAsJsonArray("movies")) {
            if (str(element.getAsJsonObject(), "id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject person(String id) {
        for (JsonElement element : moviesDoc.getAsJsonArray("people")) {
            if (str(element.getAsJsonObject(), "id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject provider(String id) {
        JsonObject providers = moviesDoc.getAsJsonObject("providers");
        return id == null || !providers.has(id) ? null : providers.getAsJsonObject(id);
    }

    JsonObject app(String appId) {
        for (JsonElement element : appsDoc.getAsJsonArray("apps")) {
            if (str(element.getAsJsonObject(), "app_id").equalsIgnoreCase(appId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- users and sessions ----

    User user(String username) {
        return username == null ? null : users.get(username.trim().toLowerCase(Locale.ENGLISH));
    }

    /**
     * The user when the password is his, else null.
     */
    User checkPassword(String username, String password) {
        User user = user(username);
        if (user == null || password == null || !user.password.equals(password)) {
            return null;
        }
        return user;
    }

    /**
     * Drops every session of the user on the device (all of his sessions when deviceId is null).
     */
    void revokeSessions(User user, String deviceId) {
        sessions.values().removeIf(session -> session.user == user
                && (deviceId == null || deviceId.equals(session.deviceId)));
    }

    // ---- helpers ----

    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                list.add(element.getAsString());
            }
        }
        return list;
    }

    /**
     * A user of users.json and what changes about him.
     */
    static class User {
        /** The user's record of users.json (names, PIN, limits, lock...); tests may change it. */
        final JsonObject record;
        final String username;
        final String password;
        final Set<String> packages;
        final List<Device> devices = new ArrayList<>();
        final List<String> favoriteApps;
        final Set<Integer> favoriteChannels = new LinkedHashSet<>();
        /** Favourite movie ids by provider, in the user's order. */
        final Map<String, List<String>> favoriteMovies = new LinkedHashMap<>();
        /** Channel ids of the multi-view players, slot 0 = player 1; made on first use. */
        List<Integer> playerSlots;

        User(JsonObject record) {
            this.record = record;
            username = str(record, "username");
            password = str(record, "password");
            packages = new LinkedHashSet<>(strings(record.getAsJsonArray("packages")));
            favoriteApps = new ArrayList<>(strings(record.getAsJsonArray("favorite_apps")));
            for (JsonElement element : record.getAsJsonArray("favorite_channels")) {
                favoriteChannels.add(element.getAsInt());
            }
            JsonObject movies = record.getAsJsonObject("favorite_movies");
            for (Map.Entry<String, JsonElement> entry : movies.entrySet()) {
                favoriteMovies.put(entry.getKey(), new ArrayList<>(strings(entry.getValue().getAsJsonArray())));
            }
            for (JsonElement element : record.getAsJsonArray("devices")) {
                JsonObject object = element.getAsJsonObject();
                Device device = new Device(str(object, "device_id"));
                device.brand = str(object, "device_brand");
                device.active = object.get("active").getAsBoolean();
                device.updatedAt = str(object, "updated_at");
                devices.add(device);
            }
        }

        boolean isLocked() {
            return record.get("account_lock").getAsBoolean();
        }

        int maxLoginLimit() {
            return record.get("max_login_limit").getAsInt();
        }

        Device device(String deviceId) {
            for (Device device : devices) {
                if (device.id.equals(deviceId)) {
                    return device;
                }
            }
            return null;
        }

        int activeDeviceCount() {
            int count = 0;
            for (Device device : devices) {
                if (device.active) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * A device a user signed in on.
     */
    static class Device {
        final String id;
        String brand = "";
        String mac = "";
        String os = "";
        String ip = "";
        boolean active;
        /** Last sign-in, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'". */
        String updatedAt = "";

        Device(String id) {
            this.id = id;
        }
    }

    /**
     * A token issued by the auth call for a user on a device.
     */
    static class Session {
        final String token;
        final User user;
        String deviceId;

        Session(String token, User user, String deviceId) {
            this.token = token;
            this.user = user;
            this.deviceId = deviceId;
        }
    }

    /**
     * A short code shown on a TV; a phone approves it with a username and password.
     */
    static class ShortCode {
        final String code;
        final String nonce;
        final String deviceId;
        final long expiresAt;
        /** PENDING, APPROVED, CREDS_READY or COMPLETED. */
        String state = "PENDING";
        String username;
        String password;

        ShortCode(String code, String nonce, String deviceId, long expiresAt) {
            this.code = code;
            this.nonce = nonce;
            this.deviceId = deviceId;
            this.expiresAt = expiresAt;
        }
    }
}
