/*
 * Keeps login, provisioning and playback settings in Android SharedPreferences through static
 * methods, so callers never hold an instance. Login data is written field by field into the
 * welvetro file and rebuilt into a fresh LoginUserDatum on each read, with "NULL" standing in for
 * absent strings. Provisioning results go to the PROVISION file, where the first init entry
 * overrides several top-level values. All other settings live in the default store under
 * caller-chosen or fixed keys. Most methods fall back to the application context when given null,
 * but the PROVISION getters and setters other than loadProvision and clearProvision use the
 * context directly and need a non-null one.
 */
package com.welvetro.access.preference;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.Franchise;
import com.welvetro.access.model.device.MyProfileModel;
import com.welvetro.access.model.login.LoginUserDatum;
import com.welvetro.access.model.provisioning.ProvisioningModel;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Static helpers over three stores: the "welvetro" file for user data, the "PROVISION" file for
 * provisioning data, and the default shared preferences for player, track, filter and EPG values.
 */
public class AppPreferences implements Serializable {
    /**
     * Missing string fields come back with this text from the user reader and the provisioning
     * reader, so callers test for the text "NULL" rather than for a null reference.
     */
    public static final String DEFAULT_VAL = "NULL";
    /**
     * Private file that holds the login fields; clearDB and clearPreferenceWithProvision empty it.
     */
    private static final String PREFS_NAME = "welvetro";
    private static final long serialVersionUID = -2417702823134167882L;

    /**
     * Empties the welvetro file with a synchronous commit. Values in the default store, such as
     * LOGIN_TOKEN or PLAYER_PREF, and everything in the PROVISION file keep their values.
     */
    public static void clearDB(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, 0);
        SharedPreferences.Editor dbEditor = prefs.edit();
        dbEditor.clear();
        dbEditor.commit();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().commit();
    }

    /**
     * Does the same as clearDB and then also empties the PROVISION file, so the next loadProvision
     * returns "NULL" fields and the WELVETRO franchise default.
     */
    public static void clearPreferenceWithProvision(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, 0);
        SharedPreferences.Editor dbEditor = prefs.edit();
        dbEditor.clear();
        dbEditor.commit();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().commit();

        //Provision Clear
        SharedPreferences provisionPref = context.getSharedPreferences(
                "PROVISION", 0);
        SharedPreferences.Editor provisionDbEditor = provisionPref.edit();
        provisionDbEditor.clear();
        provisionDbEditor.commit();
    }

    /**
     * Overwrites every login field in one commit. Edits only land at commit, so a null user throws
     * before anything is written. Strings are stored as given, and putString with null removes
     * that key, so a later getUserData returns the default for it.
     */
    public static void setUserData(Context context, LoginUserDatum user) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, 0);
        SharedPreferences.Editor dbEditor = prefs.edit();
        dbEditor.putString("firstname", user.getFirstname());
        dbEditor.putString("lastname", user.getLastname());
        dbEditor.putString("email", user.getEmail());
        dbEditor.putString("address", user.getAddress());
        dbEditor.putString("city", user.getCity());
        dbEditor.putString("country", user.getCountry());
        dbEditor.putString("telephone", user.getTelephone());
        dbEditor.putString("timezone", user.getTimezone());
        dbEditor.putString("timezone_epg", user.getTimezoneEpg());
        dbEditor.putString("timestamp", user.getTimestamp());
        dbEditor.putString("user_id", user.getUserId());
        dbEditor.putString("device_id", user.getDeviceId());
        dbEditor.putString("device_mac_address", user.getDeviceMacAddress());
        dbEditor.putString("os", user.getOs());
        dbEditor.putBoolean("device_active", user.getDeviceActive());
        dbEditor.putString("device_ip", user.getDeviceIp());
        dbEditor.putBoolean("beta_user", user.getBetaUser());
        dbEditor.putBoolean("account_lock", user.getAccountLock());
        dbEditor.putInt("max_login_limit", user.getMaxLoginLimit());
        dbEditor.putString("device_brand", user.getDeviceBrand());
        dbEditor.putString("pin", user.getPin());
        dbEditor.putString("state", user.getState());
        dbEditor.putString("zip_code", MasterActivity.checkStringIsNull(user.getZip_code()));
        dbEditor.commit();
    }

    /**
     * Profile refresh: updates only the four account-control keys and leaves the name, device and
     * timezone values from the last full login untouched.
     */
    public static void setUserData(Context context, MyProfileModel.UserDatum user) {

        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, 0);
        SharedPreferences.Editor dbEditor = prefs.edit();
        dbEditor.putBoolean("beta_user", user.getBetaUser());
        dbEditor.putBoolean("account_lock", user.getAccountLock());
        dbEditor.putInt("max_login_limit", user.getMaxLoginLimit());
        dbEditor.putString("pin", user.getPin());
        dbEditor.commit();
    }

    /**
     * Returns "NULL" before any login has been stored and after clearDB.
     */
    public static String getUserId(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, 0);
        return prefs.getString("user_id", DEFAULT_VAL);
    }

    /**
     * Builds a new LoginUserDatum on each call, so changes made to it are not saved unless it is
     * passed back to setUserData. Missing strings read as "NULL", missing flags as false and the
     * login limit as 0.
     */
    public static LoginUserDatum getUserData(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, 0);
        LoginUserDatum user = new LoginUserDatum();
        user.setUserId(prefs.getString("user_id", DEFAULT_VAL));
        user.setFirstname(prefs.getString("firstname", DEFAULT_VAL));
        user.setLastname(prefs.getString("lastname", DEFAULT_VAL));
        user.setEmail(prefs.getString("email", DEFAULT_VAL));
        user.setAddress(prefs.getString("address", DEFAULT_VAL));
        user.setCity(prefs.getString("city", DEFAULT_VAL));
        user.setCountry(prefs.getString("country", DEFAULT_VAL));
        user.setTelephone(prefs.getString("telephone", DEFAULT_VAL));
        user.setTimestamp(prefs.getString("timestamp", DEFAULT_VAL));
        user.setDeviceId(prefs.getString("device_id", DEFAULT_VAL));
        user.setDeviceMacAddress(prefs.getString("device_mac_address", DEFAULT_VAL));
        user.setOs(prefs.getString("os", DEFAULT_VAL));
        user.setDeviceActive(prefs.getBoolean("device_active", false));
        user.setDeviceIp(prefs.getString("device_ip", DEFAULT_VAL));
        user.setBetaUser(prefs.getBoolean("beta_user", false));
        user.setAccountLock(prefs.getBoolean("account_lock", false));
        user.setMaxLoginLimit(prefs.getInt("max_login_limit", 0));

        // getString throws ClassCastException if a key holds a non-string value. The catch logs it
        // and leaves both timezone fields as the new object holds them, while the fields below are
        // still read.
        try {
            user.setTimezone(prefs.getString("timezone", AppPreferences.DEFAULT_VAL));
            user.setTimezoneEpg(prefs.getString("timezone_epg", AppPreferences.DEFAULT_VAL));
        } catch (Exception ignored) {
            Logger.e(ignored);
        }

        user.setDeviceBrand(prefs.getString("device_brand", AppPreferences.DEFAULT_VAL));
        user.setPin(prefs.getString("pin", AppPreferences.DEFAULT_VAL));
        // Unlike the fields above, zip_code and state default to an empty string, so an unset
        // value here reads as "" rather than "NULL".
        user.setZip_code(prefs.getString("zip_code", ""));
        user.setState(prefs.getString("state", ""));
        return user;
    }

    /**
     * Video Track selection
     **/
    public static void saveVideoTrack(Context mContext, String key, String value) {
        // The key is chosen by the caller, but getVideoTrack reads only "VIDEO_TRACK", so a value
        // saved under another key is never seen by it.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext == null ? MyApplication.getInstance().getApplicationContext() : mContext);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getVideoTrack(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext == null ? MyApplication.getInstance().getApplicationContext() : mContext);
        // Returns null, not "NULL", when no video track has been saved.
        return sp.getString("VIDEO_TRACK", null);
    }

    /**
     * Audio Track selection
     **/
    public static void saveAudioTrack(Context mContext, String key, String value) {
        // getAudioTrack reads only "AUDIO_TRACK"; values saved under any other key are not
        // returned there.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext == null ? MyApplication.getInstance().getApplicationContext() : mContext);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getAudioTrack(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext == null ? MyApplication.getInstance().getApplicationContext() : mContext);
        // Returns null when no audio track has been saved.
        return sp.getString("AUDIO_TRACK", null);
    }

    /**
     * Sub Title selection
     **/
    public static void saveSubTitleTrack(Context mContext, String key, String value) {
        // getSubTitleTrack reads only "SUBTITLE_TRACK", so callers must pass that key for the
        // choice to be read back.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext == null ? MyApplication.getInstance().getApplicationContext() : mContext);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getSubTitleTrack(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext == null ? MyApplication.getInstance().getApplicationContext() : mContext);
        // Returns null when no subtitle track has been saved.
        return sp.getString("SUBTITLE_TRACK", null);
    }

    /**
     * Each savePrefs overload writes one key and commits synchronously, blocking until the write
     * is on disk. The type used must match the later getter, because reading an int key with
     * getPrefs throws ClassCastException.
     */
    public static void savePrefs(Context context, String key, int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void savePrefs(Context context, String key, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void savePrefs(Context context, String key, long value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static void savePrefs(Context context, String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Returns "" only for a missing key. After clearEPGExtraInfo the EPG version keys hold "-"
     * instead.
     */
    public static String getPrefs(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        return sp.getString(key, "");
    }

    /**
     * A missing key gives 0, which cannot be told apart from a stored 0.
     */
    public static int getIntPrefs(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        return sp.getInt(key, 0);
    }

    /**
     * Reads the fixed LOGIN_PREF key, which any int write under that name feeds. Returns 0 when
     * nothing has been stored.
     */
    public static int loadPrefs(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        int loginPreference = sp.getInt("LOGIN_PREF", 0);
        return loginPreference;
    }

    /**
     * Same write as the int savePrefs overload; loadPlayer reads the value only when the key is
     * "PLAYER_PREF".
     */
    public static void savePlayer(Context context, String key, int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int loadPlayer(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        // Defaults to 2 when no player choice has been stored.
        int player = sp.getInt("PLAYER_PREF", 2);
        return player;
    }

    public static String loadToken(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        // Returns null when absent. The token lives in the default store, so clearDB leaves it in
        // place.
        String tokenPref = sp.getString("LOGIN_TOKEN", null);
        return tokenPref;
    }

    /**
     * Save the Genre Filter value.
     **/

    public static void saveFilter(Context context, String key, int value) {
        // Writes any int key, but loadFilter reads only "FILTER_PREF".
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int loadFilter(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        // Defaults to 1 when no genre filter has been saved.
        int loginPreference = sp.getInt("FILTER_PREF", 1);
        return loginPreference;
    }

    /**
     * The context must be non-null here. Top-level model values are written first. If the init
     * list has at least one entry, that first entry then overwrites middleware, control and
     * region_id within the same edit. Any later entries in the list are ignored.
     */
    public static void saveProvision(Context context, ProvisioningModel provisioningModel) {
        SharedPreferences prefs = context.getSharedPreferences("PROVISION", 0);
        SharedPreferences.Editor dbEditor = prefs.edit();
        dbEditor.putString("screen", provisioningModel.getScreen());
        dbEditor.putString("dataset", provisioningModel.getDataset());
        dbEditor.putString("middleware", provisioningModel.getMiddleware());
        // The boolean is stored as the text "true" or "false" so that isStartupStepsShow can parse
        // it back.
        dbEditor.putString("showStartupSteps", provisioningModel.isInit_startupsteps() + "");
        // The top-level control is written only when there is no top-level middleware. Otherwise
        // control keeps the value the file already had, unless the init entry below sets it.
        if (provisioningModel.getMiddleware() == null)
            dbEditor.putString("control", provisioningModel.getControl());
        dbEditor.putString("region_id", provisioningModel.getRegionId());
        dbEditor.putString("device_id", provisioningModel.getDeviceId());
        dbEditor.putString("franchise", provisioningModel.getFranchiseValue());

        if (provisioningModel.getInitId() != null && provisioningModel.getInitId().size() > 0) {
            ProvisioningModel.InitId initId = provisioningModel.getInitId().get(0);
            dbEditor.putString("initId", initId.getId());

            dbEditor.putString("middleware", initId.getMiddleware());
            dbEditor.putString("middleware_cdn", initId.getMiddleware_cdn());
            dbEditor.putString("proidiumKey", initId.getProidiumKey());
            dbEditor.putString("edgeCache", initId.getEdgecache());

            // A null init middleware would first remove the key, dropping the top-level value as
            // well. This later put of "" wins within the same edit, so the stored value is an
            // empty string rather than missing.
            if (initId.getMiddleware() == null)
                dbEditor.putString("middleware", "");
            // control and region_id from the init entry always replace the top-level ones. A null
            // value here removes the key, and loadProvision then reports "NULL".
            dbEditor.putString("control", initId.getControl());
            dbEditor.putString("region_id", initId.getRegionId());
            dbEditor.putString("multiplayer_count", initId.getMulti_view_players());
            dbEditor.putString("initIdName", initId.getName());
        }
        dbEditor.apply();
        dbEditor.commit();
    }


    public static boolean isStartupStepsShow(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PROVISION", 0);
        // Any casing of "true" counts as true; a missing key or any other text gives false.
        return prefs.getString("showStartupSteps", "false")
                .equalsIgnoreCase("true");
    }

    public static String getMultiPlayerCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PROVISION", 0);
        // Returned as text, with "4" when provisioning gave no count, so callers must parse it
        // themselves.
        return prefs.getString("multiplayer_count", "4");
    }

    public static String getInitId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PROVISION", 0);
        return prefs.getString("initId", "");
    }

    public static String getInitZip(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PROVISION", 0);
        // initZip is written only by setInitZip, not by saveProvision. It is emptied along with
        // the rest of the file by clearProvision and clearPreferenceWithProvision.
        return prefs.getString("initZip", "");
    }
    public static void setInitZip(Context context,String zipCode) {
        SharedPreferences prefs = context.getSharedPreferences("PROVISION", 0);
        // apply updates the in-memory values at once, so an immediate getInitZip sees the new zip
        // even before the write reaches disk.
        prefs.edit().putString("initZip", zipCode).apply();
    }
    public static String getEdgeCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PROVISION", 0);
        return prefs.getString("edgeCache", "");
    }
    public static String getInitName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PROVISION", 0);
        return prefs.getString("initIdName", "");
    }

    public static String getProidiumKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PROVISION", 0);
        return prefs.getString("proidiumKey", "");
    }

    public static String getMiddleWareCDN(Context context, String olderUrl) {
        SharedPreferences prefs = context.getSharedPreferences("PROVISION", 0);
        // Example: a stored "  " trims to "", so olderUrl is returned; a stored " x " returns "x".
        String newUrl = prefs.getString("middleware_cdn", "").trim();
        return (newUrl.isEmpty()) ? olderUrl : newUrl;
    }

    /**
     * Reads back only seven top-level keys. initId, the CDN, edge cache, key and player count stay
     * in the file and are read through their own getters. Missing strings come back as "NULL".
     */
    public static ProvisioningModel loadProvision(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(
                "PROVISION", 0);
        ProvisioningModel provisioningModel = new ProvisioningModel();
        provisioningModel.setScreen(prefs.getString("screen", "NULL"));
        provisioningModel.setDataset(prefs.getString("dataset", "NULL"));
        provisioningModel.setMiddleware(prefs.getString("middleware", "NULL"));
        provisioningModel.setControl(prefs.getString("control", "NULL"));
        provisioningModel.setRegionId(prefs.getString("region_id", "NULL"));
        provisioningModel.setDeviceId(prefs.getString("device_id", "NULL"));
        // A missing franchise falls back to the WELVETRO franchise value rather than "NULL".
        provisioningModel.setFranchise(prefs.getString("franchise", Franchise.WELVETRO.franchise));

        return provisioningModel;
    }

    /**
     * Leaves the welvetro file and the default store unchanged.
     */
    public static void clearProvision(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(
                "PROVISION", 0);
        SharedPreferences.Editor dbEditor = prefs.edit();
        dbEditor.clear();
        dbEditor.commit();
    }

    /**
     * Resets the EPG markers by writing placeholders rather than removing keys. The three version
     * and time keys become "-" and isEPGDownloaded becomes "", each through its own synchronous
     * commit.
     */
    public static void clearEPGExtraInfo(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();

        savePrefs(context, "EPG_VERSION_PREF", "-");
        savePrefs(context, "CHANNEL_VERSION_PREF", "-");
        savePrefs(context, "EPGLastSyncTimeShow", "-");
        savePrefs(context, "isEPGDownloaded", "");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().apply();
    }

    public static long getLong(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        // With no stored value, the current time in milliseconds is returned, so a missing
        // timestamp reads as now rather than zero.
        return sp.getLong(key, Calendar.getInstance().getTimeInMillis());
    }

    public static long getLong(Context context, String key, long defaultVal) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        // Use this overload when a missing key must be told apart from a real time, for example by
        // passing -1 as defaultVal.
        return sp.getLong(key, defaultVal);
    }

    public static void setLong(Context context, String key, long ts) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        // apply returns at once. The value is visible to reads in this process immediately but
        // reaches disk later, unlike the committing savePrefs(long).
        sp.edit().putLong(key, ts).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
        // A missing key reads as false, so it cannot be told apart from a stored false.
        return sp.getBoolean(key, false);
    }
}
