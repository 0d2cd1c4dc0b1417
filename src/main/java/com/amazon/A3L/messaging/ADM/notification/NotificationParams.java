package com.amazon.A3L.messaging.ADM.notification;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.MissingFormatArgumentException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Utility class for accessing the extras in a Bundle that are related to notification
 * configuration and localization. Extracted from the Bundle are the {@code a3l.notification.*}
 * via getter methods. Parameters in this class also correspond with parameters in
 * {@link com.amazon.A3L.messaging.Notification.NotificationBuilder}
 */
public class NotificationParams {
    /**
     * Prefix for all notification related extras in the messaging
     */
    private static final String NOTIFICATION_KEY_PREFIX = "a3l.notification.";

    /**
     * Held by reference, not copied, so later changes to the caller's Bundle show through every
     * getter.
     */
    private final Bundle mData;

    public NotificationParams(Bundle data) {
        mData = data;
    }

    /**
     * Returns true if the Bundle should be used to display a notification.  A bundle
     * should be used to display a notification if it contains any key starting with
     * {@code a3l.notification.}
     *
     * @param data the bundle containing the notification.
     * @return true if the Bundle should be used to display a notification.
     */
    public static boolean isNotification(Bundle data) {
        // Only the key prefix counts; a key such as "a3l.notification.title" with a null or empty
        // value still makes this return true, and an empty Bundle returns false.
        for (String key : data.keySet()) {
            if (key.startsWith(NOTIFICATION_KEY_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches a string from its extra from the bundle.
     *
     * @param key - The key for the string.
     * @return the string value for the extra.
     */
    public String getString(String key) {
        return mData.getString(key);
    }

    /**
     * Returns either the string found for the key or a localized string related
     * to that key i.e. if the key is "name". This method will fetch the value found on
     * the key if it exists. Otherwise, it will fetch a locally stored string based on
     * "name_loc_key". If neither are found, it returns null.
     *
     * @param resources A resources object from which user facing string will be pulled from.
     * @param packageName name of the package that contains the resources
     * @param key The key to lookup
     * @return The message to display to the user
     */
    public String getPossibleLocalizedString(Resources resources, String packageName, String key) {
        // An empty direct value is treated like a missing one, so "" falls through to the
        // localized lookup instead of being shown.
        String directString = getString(key);
        if (!TextUtils.isEmpty(directString)) {
            return directString;
        } else {
            return getLocalizedString(resources, packageName, key);
        }
    }

    /**
     * Gets a string from a localization resource. Keys in this format are in the format:
     * {@code String key_loc_key="R.string.location_code";
     * String[] key_loc_args=["Mike", "someList"]}
     * The value of "location_code" is substituted into the markdown found by looking up the
     * value of R.string.location_code. The items in "key_loc_args" is substituted for
     * the markdown described by {@code %1$s and %2$s}.
     * Using the android resources system for string formatting.
     *
     * @param resources A resources object from which user facing string will be pulled from.
     * @param packageName name of the package that contains the resources
     * @param key The key to lookup
     * @return The string retrieved from the resources or null if either the resource is not found
     * or there are a mismatch between the format arguments expected in the string and the
     * argument supplied.
     */
    public String getLocalizedString(Resources resources, String packageName, String key) {
        String localizedResource = getLocalizationResourceForKey(key);
        // A missing or empty "<key>_loc_key" means there is no localization to try.
        if (TextUtils.isEmpty(localizedResource)) {
            return null;
        }
        // The resource name is resolved at runtime against the given package; getIdentifier
        // returns 0 when no string of that name exists there.
        int localizedId =
                resources.getIdentifier(localizedResource, "string", packageName);
        if (localizedId == 0) {
            return null;
        }
        Object[] args = getLocalizationArgsForKey(key);
        // Without "<key>_loc_args", or when they are not a valid JSON array, the raw resource
        // string is returned unformatted, so any "%1$s" in it stays literal.
        if (args == null) {
            return resources.getString(localizedId);
        }
        try {
            // Extra arguments beyond what the format uses are ignored by the formatter; only too
            // few arguments throw, which is the only failure caught here.
            return resources.getString(localizedId, args);
        } catch (MissingFormatArgumentException ex) {
            Log.w("ADM",
                    "Missing format argument for " + getUserFriendlyKey(key)
                            + ":" + Arrays.toString(args) + ". Default value will be used");
            return null;
        }
    }

    /**
     * Returns the localization resource key used for a given key. i.e. for the key "title" the
     * localization resource will be stored in {@code title_loc_key} The value of this string
     * is the key which should be used to lookup the localizaed string in the resources. For
     * instance, {@code title_loc_key="string_to_lookup" } will be a translated string because it
     * points to a translated resource
     *
     * @param key the key that stores the localization lookup key
     * @return the key used to lookup the user friendly key for the given key
     */
    public String getLocalizationResourceForKey(String key) {
        // For "a3l.notification.title" this reads "a3l.notification.title_loc_key".
        return getString(key + "_loc_key");
    }

    /**
     * Returns the arguments used to substitute into a string that is found by its localization
     * for an key. i.e. for the key "title" the localization resource will be stored in
     * {@code title_loc_key} The value of this string is the key which should be used to lookup the
     * localizaed string in the resources.  The list provided in {@code title_loc_args} are the
     * arguments to be substituted into the string.  For instance, {@code title_loc_key=
     * "string_to_lookup"} and {@code title_loc_args=["Fred"]} The string found by looking up
     * "string_to_lookup" will be displayed with "Fred" in its place. Before and after:
     * <pre>
     *     {@code title="Hello %1$s" }  to {@code title="Hello Fred" }
     * </pre>
     *
     * @param key The key to lookup.
     * @return The arguments as an array of Objects
     */
    public Object[] getLocalizationArgsForKey(String key) {
        // The args travel as a JSON array string such as ["Fred", 3], not as a Bundle string
        // array.
        JSONArray array = getJSONArray(key + "_loc_args");
        if (array == null) {
            return null;
        }
        String[] args = new String[array.length()];
        for (int i = 0; i < args.length; i++) {
            // optString turns non-string elements into text, e.g. 3 becomes "3", and a JSON null
            // element becomes the text "null", so every slot holds a string.
            args[i] = array.optString(i);
        }
        return args;
    }

    /**
     * Returns a "more" user friendly key.
     *
     * @param key the key with the prefix {@code a3l.notification.}
     * @return a user friendly key
     */
    private static String getUserFriendlyKey(String key) {
        // For "a3l.notification.title" this yields "title"; keys without the prefix are logged
        // unchanged.
        if (isNotificationKey(key)) {
            return key.substring(NOTIFICATION_KEY_PREFIX.length());
        }
        return key;
    }

    /**
     * Returns whether a key is related to a notification.
     *
     * @param key the name of the key
     * @return true if it starts with {@code a3l.notification.}
     */
    private static boolean isNotificationKey(String key) {
        return key.startsWith(NOTIFICATION_KEY_PREFIX);
    }

    /**
     * Returns the array value for a given key.
     *
     * @param key the name of the key
     * @return A JSONArray or null if the object could not be parsed as an array
     */
    public JSONArray getJSONArray(String key) {
        String jsonStr = getString(key);
        // A missing or empty value skips parsing and returns null without logging; only a
        // non-empty malformed value is logged.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return new JSONArray(jsonStr);
            } catch (JSONException ex) {
                Log.w("ADM", "Malformed json for key "
                        + getUserFriendlyKey(key) + ":" + jsonStr + ", falling back to default");
            }
        }
        return null;
    }

    /**
     * Returns a copy of the Bundle with all notification related extras removed.
     *
     * @return The Bundle without notification related extras.
     */
    public Bundle bundleWithNotificationParametersRemoved() {
        // The copy keeps the caller's Bundle intact, and iterating mData while removing from data
        // avoids changing the set being iterated.
        Bundle data = new Bundle(mData);
        for (String key : mData.keySet()) {
            if (isNotificationKey(key)) {
                data.remove(key);
            }
        }
        return data;
    }

    /**
     * Returns the long value for a given key.
     *
     * @param key the name of the key
     * @return A Long or null if the object could not be parsed as a long
     */
    public Long getLong(String key) {
        String longStr = getString(key);
        // Non-numeric text, text with surrounding spaces, and values outside the long range all
        // end in the catch and return null.
        if (!TextUtils.isEmpty(longStr)) {
            try {
                return Long.parseLong(longStr);
            } catch (NumberFormatException nfe) {
                Log.w("ADM", "Could not parse value of "
                        + getUserFriendlyKey(key) + " into a long");
            }
        }
        return null;
    }

    /**
     * Returns the boolean value for a given key.
     *
     * @param key the name of the key
     * @return A boolean value
     */
    public boolean getBoolean(String key) {
        // Anything other than "true" in any letter case, including a missing key, gives false.
        return Boolean.parseBoolean(getString(key));
    }

    /**
     * Returns null when the extra is absent, not an integer, or outside -2..2, so callers can
     * leave the priority unset; for example "3" gives null and "-2" gives -2.
     */
    public Integer getNotificationPriority() {
        Integer notificationPriority = getInteger("a3l.notification.notification_priority");

        if (notificationPriority == null) {
            return null;
        } else {
            // valid priorities range from -2 to 2
            if (notificationPriority < -2 || notificationPriority
                    > 2) {
                Log.w("ADM", "notificationPriority is invalid" +
                        notificationPriority + ". Skipping setting notificationPriority.");
                return null;
            }

        }
        return notificationPriority;
    }

    /**
     * Returns the integer value for a given key.
     *
     * @param key the name of the key
     * @return A Integer or null if the object could not be parsed as an integer
     */
    public Integer getInteger(String key) {
        String intStr = getString(key);
        if (!TextUtils.isEmpty(intStr)) {
            try {
                return Integer.parseInt(intStr);
            } catch (NumberFormatException nfe) {
                Log.w("ADM", "Could not parse value of "
                        + getUserFriendlyKey(key) + " into an int");
            }
        }
        return null;
    }

    /**
     * Returns null when the extra is absent, not an integer, or outside -1..1; for example "1"
     * gives 1 and "2" gives null.
     */
    public Integer getVisibility() {
        Integer visibility = getInteger("a3l.notification.visibility");

        if (visibility == null) {
            return null;
        } else {
            // valid visibilities range from -1 to 1
            if (visibility < -1 || visibility
                    > 1) {
                Log.w("ADM", "visibility is invalid" +
                        visibility + ". Skipping setting visibility.");
                return null;
            }

        }
        return visibility;
    }

    /**
     * Zero is accepted; only negative or unparseable counts give null.
     */
    public Integer getNotificationCount() {
        Integer notificationCount = getInteger("a3l.notification.notification_count");
        if (notificationCount == null) {
            return null;
        } else {
            if (notificationCount < 0) {
                Log.w("ADM", "notificationCount is invalid" +
                        notificationCount + ". Skipping setting notificationCount.");
                return null;
            }

        }
        return notificationCount;
    }

    /**
     * Takes the base key, not the "_loc_args" key; the suffix is added by
     * getLocalizationArgsForKey.
     */
    public String[] getLocalizationArgs(String messageLocArg) {
        Object[] objArgs = getLocalizationArgsForKey(messageLocArg);
        if(objArgs == null)
            return null;
        String[] strArgs = new String[objArgs.length];
        for (int i = 0; i < objArgs.length; i++) {
            // The elements are already strings, so String.valueOf only converts the Object[] into
            // a String[].
            strArgs[i] = String.valueOf(objArgs[i]);
        }
        return strArgs;
    }


}
