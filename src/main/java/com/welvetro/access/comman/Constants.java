/*
 * Holds the shared string and number constants that the rest of the app refers to. Most strings
 * are key names for stored preferences, intent extras or broadcast actions, so the exact text
 * decides whether a writer and a reader meet. The nested interfaces group related values: download
 * states, default colors, screen names and screen positions. Fields in an interface are implicitly
 * public static final, so those groups act as constants too. The numeric fields are durations,
 * limits, sizes and fixed codes.
 */
package com.welvetro.access.comman;

public class Constants {

    public static final String PLAYBACK_URL = "PLAYBACK_URL";
    public static final String LOGIN_PREF = "LOGIN_PREF";
    public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
    public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";

    public static final String EPG_VERSION_PREF = "EPG_VERSION_PREF";
    public static final String LAST_EPG_VERSION_PREF = "LAST_EPG_VERSION_PREF";
    /**
     * The stored text mixes case ("Device") where the field name does not, so readers and writers
     * must both go through this constant rather than retyping the key.
     */
    public static final String LAST_CHECK_TIME_DEVICE_PREF = "LAST_CHECK_TIME_Device_PREF";
    public static final String LAST_CHECK_TIME_EPG_VERSION_PREF = "LAST_CHECK_TIME_EPG_VERSION_PREF";

    public static final String FILTER_PREF = "FILTER_PREF";
    public static final String CHANNEL_VERSION_PREF = "CHANNEL_VERSION_PREF";
    /**
     * These two retry-count keys are different strings, so a count written under one is not seen
     * by code reading the other.
     */
    public static final String PARAM_RETRY_COUNT = "RetryCount";
    public static final String RECEIVER_RETRY_COUNT = "UpdateRetryCount";
    /**
     * Each ACTION_ value here equals its own field name, with no package prefix, so it is a
     * different string from the package-qualified actions further down.
     */
    public static final String ACTION_APP_UPDATE = "ACTION_APP_UPDATE";
    public static final String ACTION_LOGOUT = "ACTION_LOGOUT";
    public static final String ACTION_NO_INTERNET = "ACTION_NO_INTERNET";
    public static final String ACTION_MAX_TRY_REACHED = "ACTION_MAX_TRY_REACHED";
    public static final String ACTION_EPG_CHANGED = "ACTION_EPG_CHANGED";
    public static final String ACTION_CHANNEL_LIST = "ACTION_CHANNEL_LIST";
    public static final String ACTION_EPG_PLAYER_PAUSE = "ACTION_EPG_PLAYER_PAUSE";
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_SUBTITLE = "SUBTITLE_TRACK";
    public static final String KEY_AUDIO = "AUDIO_TRACK";
    public static final String KEY_VIDEO = "VIDEO_TRACK";
    public static final String KEY_LAST_PLAYED_CHANNEL_ID = "LastPlayedChannelId";
    public static final String KEY_DONT_ASK_AGAIN = "KEY_DONT_ASK_AGAIN";
    public static final String KEY_DONT_ASK_AGAIN_TIMESTEMP = "KEY_DONT_ASK_AGAIN_TIMESTEMP";
    public static final String KEY_RESET_DONT_ASK_AGAIN_DELAY = "KEY_RESET_DONT_ASK_AGAIN_DELAY";
    public static final String KEY_STILL_WATCHING_DELAY = "KEY_STILL_WATCHING_DELAY";
    public static final String KEY_AUDIO_TITLE = "AudioTitle";
    public static final String KEY_AUDIO_URI = "AudioUri";
    public static final String KEY_IMAGE_CDN = "image_cdn";
    public static final String KEY_CLOSED_CAPTION_FLAG = "KEY_CLOSED_CAPTION_FLAG";
    public static final String KEY_CLOSED_CAPTION_STYLE = "KEY_CLOSED_CAPTION_STYLE";
    public static final String KEY_CLOSED_CAPTION_SIZE = "KEY_CLOSED_CAPTION_SIZE";
    public static final String KEY_LAST_APP_UPDATE_SHOW = "KEY_LAST_APP_UPDATE_SHOW";
    public static final String KEY_OPTIONAL_UPGRADE_VERSION = "KEY_OPTIONAL_UPGRADE_VERSION";
    public static final String KEY_OPTIONAL_UPDATE_FOUND_DAY = "KEY_OPTIONAL_UPDATE_FOUND_DAY";
    public static final String KEY_EMERGENCY_ALERT_RESPONSE = "EMERGENCY_ALERT_RESPONSE";
    public static final String KEY_EMERGENCY_ALERT_AUDIO = "EMERGENCY_ALERT_AUDIO";
    public static final String KEY_SERIAL_NUMBER = "KEY_SerialNumber";
    public static final String KEY_WIFI_MAC_ADDRESS = "KEY_WifiMacAddress";
    public static final String KEY_ETHERNET_MAC_ADDRESS = "KEY_EthernetMacAddress";
    public static final String KEY_LAST_VISIBLE = "KeyLastVisible";
    public static final String KEY_CHECK_FOP_APP_UPDATE = "KEY_CHECK_FOR_APP_UPDATE";
    /**
     * These EPG keys use camelCase and mixed-case text while most keys above are upper case, so
     * their exact spelling must be copied from here.
     */
    public static final String IS_NOTIFY_EPG_DOWNLOAD_COMPLETE = "isNotifyEPGDownloadComplete";
    public static final String IS_EPG_DOWNLOAD_STARTED = "isEPGDownloadStarted";
    public static final String IS_EPG_DOWNLOADED = "isEPGDownloaded";
    public static final String EPG_BASE_DATE = "EPG_base_Date";
    public static final String EPG_START_DATE = "EPG_Start_Date";
    public static final String IS_EPG_DATA_REMOVED = "isEPGDataRemoved";
    public static final String IS_SINGLE_DAY_DATA_DOWNLOADED = "isSingleDayDataDownloaded";

    public static final String EPG_LAST_SYNC_TIME_ZONE = "EPGLastSyncTimeZone";
    public static final String EPG_LAST_SYNC_TIME_SHOW = "EPGLastSyncTimeShow";
    public static final String KEY_DEVICEID = "KEY_DeviceID";

    public static final String MY_FAVORITES_APPS = "My Favorites - Apps";
    public static final String IS = "My Favorites - Apps";
    public static final String DATA = "DATA";
    /**
     * TITLE and MOVIE_TITLE below hold the same text, so an extra stored under either name is read
     * back under the other.
     */
    public static final String TITLE = "TITLE";
    public static final String URL = "URL";
    public static final String APP = "APP";
    public static final String CAST = "CAST";
    public static final String INDEX = "INDEX";

    public static final String MOVIE  = "MOVIE";
    public static final String CHANNEL  = "CHANNEL";
    public static final String EVENT  = "EVENT";


    public static final String MOVIE_TITLE = "TITLE";
    public static final String MOVIE_DESCRIPTION = "DESCRIPTION";
    public static final String POSTER  = "POSTER";
    public static final String PROVISION  = "PROVISION";
    public static final String PROVIDER  = "PROVIDER";
    /**
     * These two are path fragments rather than keys, and they differ only in the final segment.
     */
    public static final String MOVIE_BIGPOSTER = "/t/p/w1280";
    public static final String MOVIE_SMALLPOSTER = "/t/p/w780";

    /**
     * Both prefixes end in an open parameter, so they form a complete link only once an app
     * identifier is appended.
     */
    public static final String GOOGLE_MARKET_URL  = "market://details?id=";
    public static final String AMAZONE_URL  = "amzn://apps/android?p=";

    /**
     * Package-qualified action strings like this are distinct from the plain ACTION_ values above,
     * for example LOGOUT_ACTION versus ACTION_LOGOUT, so a receiver must register for the exact
     * one that is sent.
     */
    public static final String LOGOUT_ACTION  = "com.welvetro.access.logout";
    public static final int MAX_VIDEO_BIT_RATE  = 3000;
    public static final String SUBSCRIPTION_CHANGED  = "com.welvetro.access.subscription_changed";
    public static final String MAX_DEVICE_ACTION  = "com.welvetro.access.maxDeviceReach";
    public static final String STYLE_DOWNLOADED_ACTION = "com.welvetro.access.styleDownloaded";

    /**
     * Download-state values; compare against these fields, because the stored text does not always
     * match the field name.
     */
    public interface EPG_DOWNLOAD_STATUS {

        String FETCHING = "Fetching";
        /**
         * The stored text is "Complete", not "Completed", so only this constant matches it.
         */
        String COMPLETED = "Complete";
        String DEFAULT = "";
    }


    /**
     * SKINID, SKINType and SKINLayout name keys, while HOSPITALITY_SKIN_TYPE holds a lowercase
     * value, so an exact comparison against it is case-sensitive.
     */
    public static final String SKINID = "SkinId";
    public static final String SKINType = "SkinType";
    public static final String SKINLayout = "SkinLayout";
    public static final String HOSPITALITY_SKIN_TYPE = "hospitality";
    public static final String DEV_SKIN_TYPE = "DevSkinType";
    public static final String DEFAULT_INTERNET_STATUS = "";

    /**
     * Connection status texts; comparisons against them are exact string matches.
     */
    public static final String CONNECTED = "Connected";
    public static final String DISCONNECTED = "Disconnected";


    public static final String Franchise = "Franchise";

    public static final String PIM_KEY = "PIM_KEY";
    /**
     * The five codes are distinct, so a check against any one of them matches at most one of these
     * actions.
     */
    public static final int CAPTURE_UPLOAD_LOG = 21111;
    public static final int RESET_CODE = 11211;
    public static final int SHOW_DECODER_TOGGLE = 11112;
    public static final int SHOW_INFO = 11121;
    public static final int RESET_FRANCHISE = 12111;

    /**
     * The product is computed in int as 120000 and then widened to long, which is 2 minutes.
     */
    public static final long COUNTDOWN_TIME = 120 * 1000; // Time in milliseconds
    /**
     * Evaluated in int arithmetic: 24 * 1000 * 60 * 60 = 86,400,000, which is below 2,147,483,647,
     * so the result is correct before it is widened to long.
     */
    public static final long ONE_DAY = (24 * 1000 * 60 * 60);
    /**
     * 15000 milliseconds, matching the 15 seconds in the field name.
     */
    public static final long IDLE_TIME_15_SEC = 15000L;

    //Timer
    public static final int TIMER_DELAY = 1000;
    /**
     * The timer delays are int, while the durations above are long.
     */
    public static final int TIMER_PREVIEW_DELAY = 3000;
    public static final int TIMER_BANDWIDTH_DELAY = 5000;
    public static final int CHANNEL_NUMBER_INPUT_DELAY = 3000;
    public static final int MARKET_PLACE_TIMER_PREVIEW_DELAY = 2000;
    public static final int TIMELINE_VISIBLE_DELAY = 1800000;

    public static final int MAX_LENGTH_CHANNEL_NUMBER = 5;
    public static final long PLAYER_RELEASE_TIMEOUT = 5000;
    public static final long MAX_CPU_USAGE = 70L;
    public static final long MAX_MEMORY_USAGE = 70L;
    public static final String COMEFROM = "COMEFROM";
    /**
     * Preference key under which DecoderDialog stores and reads the chosen media decoder.
     */
    public static final String MEDIA_DECODER = "MediaDecoder";
    public static final String ICON_BASEURL = "https://control.tvportal.example";
    public static final String DEFAULT = "DEFAULT";
    public static final String MODE = "MODE";
    public static final String IS_NPR_PROVIDER = "isNPRProvider";
    public static final String PLAYER_PREF = "PLAYER_PREF";
    public static final String HIDE_CONTROLLER = "isHideController";

    /**
     * Hex color strings, some with six digits and some with eight; the movie, loading and cast
     * backgrounds share one value.
     */
    public interface DEF_COLOR {
        String HEADER_BACKGROUND = "#33284282";
        String BODY_BACKGROUND = "#002856";
        String BUTTON_BACKGROUND = "#03111a";
        String LOGIN_BACKGROUND = "#082334";
        String MOVIE_BACKGROUND = "#242424";
        String LOADING_BACKGROUND = "#242424";
        String CAST_BACKGROUND = "#242424";
        String ACCENT = "#ec7a08";
        String WHITE = "#ffffff";
        String BLACK = "#000000";
        String BLACK_90 = "#CC000000";
        String OFF_WHITE = "#eeeeee";
        String DARK_SILVER = "#707070";
    }


    public static final int GLIDE_TIMEOUT = 60000;
    public static final int STATIC_HEADER_HEIGHT = 92;
    public static final int STATIC_LOGO_HEIGHT = 60;

    /**
     * The stored names do not always follow the field names: FULL_PLAYER is "Trailer Player",
     * SETTING is "Settings", and some values contain spaces.
     */
    public interface SCREEN_VIEW_NAME {
        String LIVETV = "LiveTV";
        String EPGGUIDE = "EpgGuide";
        String FULL_EPG_GUIDE = "FullEPGGuide";
        String PLAYBACK = "Playback";
        String FREE_ACCESS = "FreeAccess";
        String CAST_DETAIL = "CastDetail";
        String MOVIE_DETAIL = "MovieDetail";
        String APPS = "Apps";
        String PLAYER = "Player";
        String PODCAST = "Podcast";
        String FULL_PLAYER = "Trailer Player";
        String MULTIVIEW = "MultiView";
        String HOME = "Home";
        String SEARCH = "Search";
        String TUTORIAL = "Tutorial";
        String SETTING = "Settings";
        String DEVICE_SELECTION = "Device Selection";
        String IINITIAL_ZIPCODE = "InitialZipCode";
        String NO_SUBSCRIPTION = "NoSubscription";
        String LOGIN = "Login";
        String EXIT = "Exit";
    }


    /**
     * Consecutive integers from 0 through 6 with no gaps and no repeats.
     */
    public interface HOSPITALITY_SCREEN_NAMES {
        int LIVE_TV = 0;
        int TV_GUIDE = 1;
        int FREE_ACCESS = 2;
        int APPS = 3;
        int SEARCH = 4;
        int SETTING = 5;
        int TUTORIAL = 6;
    }
}
