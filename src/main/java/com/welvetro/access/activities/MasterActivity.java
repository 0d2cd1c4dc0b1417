/*
 * Base class for every screen. It holds the per-screen plumbing and a wide set of shared helpers
 * that read global state from SplashActivity.mStyleModel, MyApplication statics and
 * AppPreferences. onCreate registers the back callback and the session receiver and restores a
 * saved style; onDestroy or destroy releases them once through releaseMasterResources. Style
 * helpers turn the style's colours, fonts and 1080-line pixel sizes into drawables and typefaces,
 * falling back to Constants.DEF_COLOR. Server calls run on a fresh single-thread executor, go
 * through APIClient.callAPI and post results to the main handler. Session end, guide download and
 * deep links change preferences and MyApplication flags that other screens read.
 */
package com.welvetro.access.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.preference.PreferenceManager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.welvetro.access.BuildConfig;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ActionWidgetAdapter;
import com.welvetro.access.comman.BackgroundServices;
import com.welvetro.access.comman.ConnectivityReceiver;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.DecoderDialog;
import com.welvetro.access.comman.DeviceInfoDialog;
import com.welvetro.access.comman.DeviceInfoHelper;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.SearchChannelNumberHelper;
import com.welvetro.access.comman.StyleStorage;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.database.FirebaseDBHelper;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.device.MyDeviceModelData;
import com.welvetro.access.model.device.MyProfileModel;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.model.genre.GenreModel;
import com.welvetro.access.model.npr.FavoriteMovies;
import com.welvetro.access.model.npr.MyFavorites;
import com.welvetro.access.model.podcast.PodcastResultModel;
import com.welvetro.access.model.provisioning.ProvisioningModel;
import com.welvetro.access.model.search.SearchResult;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleButtons;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.StyleModel;
import com.welvetro.access.model.style.StyleProgramguide;
import com.welvetro.access.model.style.StyleSubscription;
import com.welvetro.access.model.style.navigation.ActionModel;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.model.subscription.SubscriptionModel;
import com.welvetro.access.model.yondoo.YondooContentModel;
import com.welvetro.access.model.yondoo.YondooDefaultModel;
import com.welvetro.access.model.yondoo.YondooModel;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.model.yondoo.YondooServiceModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.YondooPresenter;
import com.welvetro.access.workers.FetchChannelListWorker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * Base of every screen. Besides the activity plumbing (back handling, connectivity, session
 * broadcasts, channel-number keys) it is the app-wide helper: style from SplashActivity.mStyleModel,
 * analytics, server calls, streams and guide, free-access landing, deep links and remote codes.
 */
public class MasterActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    //region types and fields

    /**
     * Result of getAllDevices: the number of active devices of the account (only ids carrying this
     * app's device-id prefix count) and whether this device is one of them.
     */
    public interface DEVICE_CALLBACK {
        /**
         * deviceCount counts only active devices; isDeviceFound is true when one of them has this
         * device's id or the id stored in the user data.
         */
        void checkForDeviceLimit(int deviceCount, boolean isDeviceFound);

        /**
         * Called when the profile call fails or its answer cannot be read.
         */
        void onFailure();
    }

    /**
     * getAllDevices-style callbacks for the TV landing; apiCallForSubscriptionTvLanding calls both
     * methods on the main thread.
     */
    public interface SubscriptionTvLandingAPICallBack {
        void onSuccess(SubscriptionModel model);

        /**
         * An unreadable answer arrives with code -1 and location "subscriptionTvLanding"; server
         * failures pass APIClient's own values.
         */
        void onFailure(String errorMessage, int errorCode, String errorLocation);
    }

    /**
     * Devices of the account as last read by getAllDevices (or BackgroundServices).
     */
    public static List<MyDeviceModelData> myDeviceList = new ArrayList<>();

    /**
     * Name of the unique work that downloads channels and guide.
     */
    private static final String EPG_WORK_NAME = "EPG_DOWNLOAD";
    /**
     * Package name sent to the provisioning server: the build's application id.
     */
    private static final String PROVISION_PACKAGE = BuildConfig.APPLICATION_ID;
    /**
     * Style sizes are given in px for a 1080-line screen.
     */
    private static final float DESIGN_SCREEN_HEIGHT = 1080f;
    /**
     * Navigation keys closer together than this are dropped by screens that throttle the guide.
     */
    private static final long KEY_INPUT_IGNORE_MS = 150L;
    /**
     * VERSION_CODES.M is API level 23; isBelowMinimumSdk compares the running SDK against it.
     */
    private static final int MINIMUM_SUPPORTED_SDK = Build.VERSION_CODES.M;
    /**
     * Retries after the first try. With delays of 2000 ms times the retry number, that is six
     * attempts spread over 2+4+6+8+10 = 30 s of waiting.
     */
    private static final int STYLE_MAX_RETRY = 5;
    /**
     * The favourites call knows fav_add, fav_remove and fav_reorder, each answering the provider's
     * whole list; a reorder that names no movie leaves the order as it is, so it reads the list.
     */
    private static final String FAVORITE_LIST_ACTION = "fav_reorder";
    /**
     * Parsed by getGenre into GenreModel; getStaticGenre returns it unchanged.
     */
    private static final String STATIC_GENRES = "{\"genres\":[{\"id\":28,\"name\":\"Action\"},{\"id\":12,\"name\":\"Adventure\"},"
            + "{\"id\":16,\"name\":\"Animation\"},{\"id\":35,\"name\":\"Comedy\"},{\"id\":80,\"name\":\"Crime\"},"
            + "{\"id\":99,\"name\":\"Documentary\"},{\"id\":18,\"name\":\"Drama\"},{\"id\":10751,\"name\":\"Family\"},"
            + "{\"id\":14,\"name\":\"Fantasy\"},{\"id\":36,\"name\":\"History\"},{\"id\":27,\"name\":\"Horror\"},"
            + "{\"id\":10402,\"name\":\"Music\"},{\"id\":9648,\"name\":\"Mystery\"},{\"id\":10749,\"name\":\"Romance\"},"
            + "{\"id\":878,\"name\":\"Science Fiction\"},{\"id\":10770,\"name\":\"TV Movie\"},{\"id\":53,\"name\":\"Thriller\"},"
            + "{\"id\":10752,\"name\":\"War\"},{\"id\":37,\"name\":\"Western\"}]}";

    /**
     * Created on first use from the application context, so static helpers need no screen.
     */
    private static DeviceInfoHelper staticDeviceInfoHelper;
    /**
     * Keyed by the upper-case family name and shared by all screens; every access synchronizes on
     * the map itself.
     */
    private static final Map<String, Typeface> typefaceCache = new HashMap<>();
    /**
     * Static, so a loss seen by one screen makes a later screen's connect event call
     * onInternetFound.
     */
    private static boolean internetLost = false;
    /**
     * Time of the last session end; another end within 2 s of it is ignored.
     */
    private static long lastSessionEnd = 0;

    /**
     * This screen, for inner classes, adapters and fragments.
     */
    public MasterActivity activity = this;
    /**
     * Per-screen helper used by provisioning; static callers use getStaticDeviceInfoHelper
     * instead.
     */
    public DeviceInfoHelper deviceInfoHelper;
    /**
     * True from creation until destruction; adapters check it before loading images.
     */
    public boolean isActivityRunning = false;

    /**
     * Set by setSearchChannelNumberHelper; while null, digit keys reach the views as usual.
     */
    private SearchChannelNumberHelper searchChannelNumberHelper;
    /**
     * All posted results and style retries go through this handler, so release can drop them in
     * one call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Receivers of style attempts still waiting for their broadcast; release unregisters any left.
     */
    private final List<BroadcastReceiver> pendingStyleReceivers = new ArrayList<>();
    /**
     * Makes release run once, since destroy and onDestroy may both call it.
     */
    private boolean masterReleased = false;

    /**
     * An always-enabled callback routes every BACK to the overridable handleOnBackPressed.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            MasterActivity.this.handleOnBackPressed();
        }
    };

    /**
     * Session broadcasts from BackgroundServices / ProfileActivity; only the screen in front acts.
     */
    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no known current screen, every registered screen acts; the 2 s guard in
            // endSessionAndMoveToLogin keeps the session from ending twice.
            Activity current = MyApplication.getCurrentActivity();
            // Every screen registers this receiver, so only the one in front handles the
            // broadcast.
            if (current != null && current != MasterActivity.this) {
                return;
            }
            if (Constants.LOGOUT_ACTION.equals(intent.getAction())) {
                logout();
            } else if (Constants.MAX_DEVICE_ACTION.equals(intent.getAction())) {
                String msg = intent.getStringExtra("msg");
                // A broadcast without "msg" shows the standard device-limit message.
                endSessionAndMoveToLogin(msg == null ? getString(R.string.reach_to_max_device) : msg);
            }
        }
    };

    //endregion

    //region lifecycle and keys

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again, since the field is public and may have been reassigned.
        activity = this;
        isActivityRunning = true;
        deviceInfoHelper = new DeviceInfoHelper(this);
        // Tied to this screen's lifecycle, so the dispatcher drops the callback when the screen is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        IntentFilter sessionFilter = new IntentFilter(Constants.LOGOUT_ACTION);
        sessionFilter.addAction(Constants.MAX_DEVICE_ACTION);
        // Registered through the helper below, so only broadcasts from this app reach it.
        registerBroadcastReceiver(this, sessionReceiver, sessionFilter);
        // After the process was recreated a screen can start before the splash loaded the style.
        if (SplashActivity.mStyleModel == null && !(this instanceof SplashActivity) && !(this instanceof InitialScreenActivity)) {
            try {
                SplashActivity.mStyleModel = StyleStorage.loadFromPrefs(this);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
        // A screen that starts offline hears onInternetFound when the network comes.
        if (!ConnectivityReceiver.isConnected()) {
            // Marks the loss so the next connect event calls onInternetFound for this screen.
            internetLost = true;
        }
        // Runs on every resume, so a zone change made while the app was in the background is
        // caught when it returns.
        checkTimeZoneMismatch();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while receivers and dialogs still belong to a live
        // screen.
        releaseMasterResources();
        isActivityRunning = false;
        super.onDestroy();
    }

    /**
     * Digit keys go to the channel-number helper a screen (or its guide fragment) registered;
     * OK is taken only while digits are pending.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Read once into a local, since release may null the field between the checks.
        SearchChannelNumberHelper helper = searchChannelNumberHelper;
        if (helper != null) {
            int keyCode = event.getKeyCode();
            boolean digit = keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
            if (digit) {
                // Only the first down event enters a digit; held-key repeats and up events are
                // consumed without input.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    helper.inputChannelNumber(keyCode);
                }
                return true;
            }
            // OK is taken only while digits are pending; otherwise it goes on to the focused view.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && SearchChannelNumberHelper.sbChannelChanger.length() > 0) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    helper.handleOKForChannelSearch();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Back key. The default pops fragments or finishes the screen; screens override it.
     */
    public void handleOnBackPressed() {
        // Disabling this callback makes the dispatcher fall through to the next callback or the
        // default finish. Without it, onBackPressed would call straight back into this method.
        // Re-enabling in finally keeps the next BACK routed here.
        backPressedCallback.setEnabled(false);
        try {
            getOnBackPressedDispatcher().onBackPressed();
        } finally {
            backPressedCallback.setEnabled(true);
        }
    }

    /**
     * Releases what this base holds (dialogs, receivers). Screens override it for their own
     * players and receivers and call it from onDestroy.
     */
    public void destroy() {
        releaseMasterResources();
    }

    private void releaseMasterResources() {
        // Second and later calls return at once.
        if (masterReleased) {
            return;
        }
        masterReleased = true;
        // Digit keys stop going to a helper that belongs to this closing screen.
        searchChannelNumberHelper = null;
        mainHandler.removeCallbacksAndMessages(null);
        try {
            // Unregistering fails when registration did not happen; that is only logged.
            unregisterReceiver(sessionReceiver);
        } catch (Exception e) {
            Logger.e(e);
        }
        for (BroadcastReceiver receiver : pendingStyleReceivers) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
        pendingStyleReceivers.clear();
        Dialog noInternet = MyApplication.mNoInterNetDialog;
        // Only a dialog owned by this screen is dismissed, so a screen closing does not take away
        // another screen's no-internet dialog.
        if (noInternet != null && noInternet.getOwnerActivity() == this) {
            noInternet.dismiss();
            MyApplication.mNoInterNetDialog = null;
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The plain overload forwards with an empty action.
        onNetworkConnectionChanged(isConnected, "");
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected, String action) {
        // A loss shows the dialog. A connect event acts once per loss: internetLost is reset
        // before onInternetFound, and a showing dialog alone also triggers it.
        if (!isConnected) {
            internetLost = true;
            showNoInternetDialog();
        } else if (internetLost || MyApplication.mNoInterNetDialog != null) {
            internetLost = false;
            onInternetFound();
        }
    }

    /**
     * Connectivity came back: the no-internet dialog goes and a style that could not be loaded is
     * requested again.
     */
    public void onInternetFound() {
        Logger.e("onInternetFound -> " + getClass().getSimpleName());
        Dialog dialog = MyApplication.mNoInterNetDialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.e(e);
            }
            MyApplication.mNoInterNetDialog = null;
        }
        // The style is fetched again only when it is missing and the device is provisioned, i.e.
        // has an init id.
        if (SplashActivity.mStyleModel == null && !AppPreferences.getInitId(this).isEmpty()) {
            APIClient.getStyle(this, null);
        }
    }

    /**
     * Device time zone differs from the zone the guide was downloaded for: the user is logged out
     * through TimeZoneMismatchDialogActivity.
     */
    private void checkTimeZoneMismatch() {
        // Skipped on the mismatch screen itself, which would otherwise open itself again, and when
        // no one is logged in.
        if (this instanceof TimeZoneMismatchDialogActivity || AppPreferences.loadPrefs(this) != 1) {
            return;
        }
        String epgZone = AppPreferences.getPrefs(this, Constants.EPG_LAST_SYNC_TIME_ZONE).trim();
        // Zone ids are compared first, then raw offsets. For example, two different ids that are
        // both 5 hours behind UTC cause no logout; raw offsets leave daylight saving out.
        if (!epgZone.isEmpty() && !epgZone.equals(TimeZone.getDefault().getID())
                && TimeZone.getTimeZone(epgZone).getRawOffset() != TimeZone.getDefault().getRawOffset()) {
            startActivity(new Intent(this, TimeZoneMismatchDialogActivity.class));
        }
    }

    public void setSearchChannelNumberHelper(SearchChannelNumberHelper helper, TextView txtChannelChanger) {
        // A null helper turns channel-number input off for this screen.
        searchChannelNumberHelper = helper;
        if (helper != null && txtChannelChanger != null) {
            helper.setmTxtChannelChanger(txtChannelChanger);
        }
    }

    public boolean isNavigationKeyPressed(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    public boolean isInputIgnoreRequired(long currentTime, long lastKeyDownTime) {
        // For example, key downs at 1000 and 1100 ms are 100 ms apart, below 150, so the second is
        // ignored.
        return currentTime - lastKeyDownTime < KEY_INPUT_IGNORE_MS;
    }

    /**
     * The canonical class name of this screen (compared with X.class.getCanonicalName()).
     */
    public String getCurrentActivity() {
        return getClass().getCanonicalName();
    }

    //endregion

    //region null helpers and small statics

    public static String checkStringIsNull(String value) {
        // Never null, so callers can trim or compare without checks.
        return value == null ? "" : value;
    }

    public static String checkValueIsNull(String value, String defaultValue) {
        // A blank or whitespace-only value gives the default; any other value comes back
        // untrimmed.
        return (value == null || value.trim().isEmpty()) ? defaultValue : value;
    }

    /**
     * Text of any Gson value; whole numbers lose their ".0".
     */
    public static String ObjectToString(Object value) {
        if (value == null) {
            return "";
        }
        // Gson reads untyped JSON numbers as Double, so 28.0 becomes "28" while 2.5 stays "2.5".
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // The infinity check keeps the long cast away from infinite values; NaN fails the rint
            // comparison and prints as "NaN".
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return String.valueOf((long) d);
            }
        }
        return String.valueOf(value);
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        // A null context falls back to the application's, so static callers can pass null.
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.getInstance().getApplicationContext() : context);
    }

    /**
     * Receivers are app-internal; system broadcasts (screen on/off, connectivity) still arrive.
     */
    public static void registerBroadcastReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context == null || receiver == null || filter == null) {
            return;
        }
        // Null arguments register nothing and return without error.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static long resetToMidnight(Calendar calendar) {
        // Works on a clone, so the caller's calendar is untouched; the result is midnight in that
        // calendar's own zone.
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The device's current offset from UTC, e.g. "-05:00".
     */
    public static String getCurrentTimezoneOffset() {
        // The offset at the current instant includes daylight saving, e.g. -300 minutes gives
        // "-05:00" and +330 gives "+05:30".
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.ENGLISH, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    public static boolean isNowInBetween(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        // A half-open range: the start instant counts as inside, the end instant does not.
        return now >= startDate.getTime() && now < endDate.getTime();
    }

    public static void showToast(Context context, String message) {
        if (context == null || message == null) {
            return;
        }
        // The application context and a main-thread post let this run from worker threads and
        // after the screen closes.
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, message, Toast.LENGTH_LONG).show());
    }

    /**
     * Minutes ("125") as "2h 5m"; other text is returned as it is.
     */
    public static String getRuntime(String runtime) {
        String value = checkStringIsNull(runtime).trim();
        try {
            // Parsed as float and truncated, so "125" gives "2h 5m", "90.7" gives "1h 30m", "60"
            // gives "1h", "0" gives "" and "abc" comes back as "abc".
            int minutes = (int) Float.parseFloat(value);
            if (minutes <= 0) {
                return "";
            }
            int hours = minutes / 60;
            int rest = minutes % 60;
            if (hours == 0) {
                return rest + "m";
            }
            return rest == 0 ? hours + "h" : hours + "h " + rest + "m";
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * The movie genre list (TMDB ids) the free-access screens map genre_ids with.
     */
    public static String getStaticGenre() {
        return STATIC_GENRES;
    }

    public void getGenre() {
        // Loaded once into YFFragment's static list; later calls return at once.
        if (YFFragment.genreModelLst != null && !YFFragment.genreModelLst.isEmpty()) {
            return;
        }
        GenreModel genreModel = new Gson().fromJson(getStaticGenre(), GenreModel.class);
        if (genreModel != null && genreModel.getGenres() != null) {
            YFFragment.genreModelLst = genreModel.getGenres();
        }
    }

    /**
     * A release date "yyyy-MM-dd" as "MMM d, yyyy"; text in another form is returned unchanged.
     */
    public String getReleaseDate(String releaseDate) {
        String value = checkStringIsNull(releaseDate).trim();
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Non-lenient, so an impossible month or day is rejected and the text comes back
            // unchanged instead of rolling over.
            in.setLenient(false);
            Date date = in.parse(value);
            return new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(date);
        } catch (Exception e) {
            return value;
        }
    }

    public String stringDecode(String value) {
        String text = checkStringIsNull(value);
        try {
            // '+' is kept as a plus; only %xx sequences are decoded.
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // A malformed % sequence makes decode throw, and the original text is returned.
            return text;
        }
    }

    public void stringDecode(TextView textView, String value) {
        if (textView != null) {
            textView.setText(stringDecode(value));
        }
    }

    //endregion

    //region device

    private static synchronized DeviceInfoHelper getStaticDeviceInfoHelper() {
        // Synchronized so concurrent first calls create only one helper.
        if (staticDeviceInfoHelper == null) {
            staticDeviceInfoHelper = new DeviceInfoHelper(MyApplication.getInstance().getApplicationContext());
        }
        return staticDeviceInfoHelper;
    }

    /**
     * The id this device is known by (DeviceInfoHelper adds the app's device-id prefix).
     */
    public static String getDeviceID() {
        return getStaticDeviceInfoHelper().getDeviceID();
    }

    private static String getDeviceIdPrefix() {
        String id = getDeviceID();
        // Everything up to and including the first dot; an id without a dot gives "", and then
        // getAllDevices counts every device.
        int dot = id.indexOf('.');
        return dot >= 0 ? id.substring(0, dot + 1) : "";
    }

    public static String getDeviceType() {
        return checkAmazonDevice(MyApplication.getInstance().getApplicationContext()) ? "Amazon" : "AndroidTV";
    }

    public static boolean checkAmazonDevice(Context context) {
        // AFT models or an Amazon manufacturer count first; otherwise the Fire TV system feature
        // decides.
        if (Build.MODEL.matches("AFT.*") || Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
            return true;
        }
        return context != null && context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    public static String getUserAgent() {
        Context context = MyApplication.getInstance().getApplicationContext();
        // Built by media3 from the app_name resource.
        return androidx.media3.common.util.Util.getUserAgent(context, context.getString(R.string.app_name));
    }

    public boolean isTVDevice() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // TV UI mode, a leanback feature or an Amazon device each count as TV.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) || pm.hasSystemFeature("android.software.leanback_only")
                || checkAmazonDevice(this);
    }

    /**
     * True when the OS is older than the app supports.
     */
    public boolean isBelowMinimumSdk() {
        return Build.VERSION.SDK_INT < MINIMUM_SUPPORTED_SDK;
    }

    public boolean appInstalledOrNot(String packageName) {
        if (packageName == null || packageName.trim().isEmpty()) {
            return false;
        }
        try {
            // Flags 0 ask only whether the package exists; NameNotFoundException means it is not
            // installed.
            getPackageManager().getPackageInfo(packageName.trim(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String[] decoderChoices() {
        // The entry at index 1 is what handleSpecialCode saves for software decoding, and index 0
        // for hardware.
        return MyApplication.getInstance().getResources().getStringArray(R.array.listDecoder);
    }

    private static String storedDecoder() {
        return AppPreferences.getPrefs(MyApplication.getInstance().getApplicationContext(), Constants.MEDIA_DECODER).trim();
    }

    public static boolean isSoftwareDecoder() {
        String decoder = storedDecoder();
        // An empty stored value is the system default, which counts as neither software nor
        // hardware.
        return !decoder.isEmpty() && decoder.equalsIgnoreCase(decoderChoices()[1]);
    }

    public static boolean isHardwareDecoder() {
        String decoder = storedDecoder();
        // Any non-empty value other than entry 1 counts as hardware.
        return !decoder.isEmpty() && !decoder.equalsIgnoreCase(decoderChoices()[1]);
    }

    //endregion

    //region session

    public String loadToken() {
        return AppPreferences.loadToken(this);
    }

    /**
     * Headers sent with most calls: device, app version, device type and, when logged in, user.
     */
    public Map<String, String> getExtraParameters() {
        return getExtraParameters(this);
    }

    /**
     * The extra parameters for a context that is not a screen (the application).
     */
    public static Map<String, String> getExtraParameters(Context context) {
        // A new map on every call, so callers may add entries without affecting others.
        Map<String, String> extra = new HashMap<>();
        extra.put("device_id", getDeviceID());
        extra.put("app_version", String.valueOf(BuildConfig.VERSION_CODE));
        extra.put("device_type", getDeviceType());
        // user_id is sent only while logged in (loadPrefs of 1).
        if (AppPreferences.loadPrefs(context) == 1) {
            extra.put("user_id", AppPreferences.getUserData(context).getUserId());
        }
        return extra;
    }

    /**
     * Subscribed means the last subscription check answered 200 with at least one package.
     */
    public boolean isSubscribed() {
        // getStatusCode is checked for null before it is unboxed in the 200 comparison.
        return MyApplication.mCheckSubscriptionModel != null
                && MyApplication.mCheckSubscriptionModel.getStatusCode() != null
                && MyApplication.mCheckSubscriptionModel.getStatusCode() == 200
                && countSubscribedPackages() > 0;
    }

    public static int countSubscribedPackages() {
        if (MyApplication.mCheckSubscriptionModel == null || MyApplication.mCheckSubscriptionModel.getResponseObject() == null) {
            return 0;
        }
        return MyApplication.mCheckSubscriptionModel.getResponseObject().size();
    }

    public void setUserId() {
        String userId = AppPreferences.getUserData(this).getUserId();
        // The same user id goes to Analytics and Crashlytics; clearSession sets Crashlytics' back
        // to "".
        FirebaseAnalytics.getInstance(this).setUserId(userId);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(userId);
        crashlytics.setCustomKey("user_id", userId);
        crashlytics.setCustomKey("DeviceId", getDeviceID());
        crashlytics.setCustomKey("Franchise", AppPreferences.getInitName(this));
    }

    public void setCustomeFieldCrashlytics(FirebaseCrashlytics crashlytics, String key, String value, Context context) {
        // Null Crashlytics or context arguments fall back to the shared instance and this screen.
        FirebaseCrashlytics c = crashlytics == null ? FirebaseCrashlytics.getInstance() : crashlytics;
        Context ctx = context == null ? this : context;
        // A blank key is logged under "-" so the value is not lost.
        c.setCustomKey(checkValueIsNull(key, "-"), checkStringIsNull(value));
        c.setCustomKey("DeviceId", getDeviceID());
        c.setCustomKey("user_id", AppPreferences.getUserId(ctx));
        c.setCustomKey("Screen", ctx.getClass().getSimpleName());
        c.setCustomKey("EPG_STATUS", AppPreferences.getPrefs(ctx, Constants.IS_EPG_DOWNLOADED));
        c.setCustomKey("EPG_VERSION", AppPreferences.getPrefs(ctx, Constants.EPG_VERSION_PREF));
        c.setCustomKey("CHANNEL_VERSION", AppPreferences.getPrefs(ctx, Constants.CHANNEL_VERSION_PREF));
    }

    /**
     * Records who logged in on which device (FirebaseDBHelper fields; the password is not sent) as
     * an analytics event and a Crashlytics log line.
     */
    public static void createLoginLog(Context context) {
        Context ctx = context == null ? MyApplication.getInstance().getApplicationContext() : context;
        try {
            FirebaseDBHelper log = new FirebaseDBHelper();
            log.userId = AppPreferences.getUserId(ctx);
            log.init_zip = AppPreferences.getInitZip(ctx);
            log.init_id = AppPreferences.getInitId(ctx);
            log.middleWare = AppPreferences.loadProvision(ctx).getMiddleware();
            log.epgVersion = AppPreferences.getPrefs(ctx, Constants.EPG_VERSION_PREF);
            log.channelVersion = AppPreferences.getPrefs(ctx, Constants.CHANNEL_VERSION_PREF);
            log.lastEPGUpdatedTime = AppPreferences.getPrefs(ctx, Constants.EPG_LAST_SYNC_TIME_SHOW);
            log.appVersion = BuildConfig.VERSION_NAME;
            log.deviceId = getDeviceID();
            log.currentTimeZone = TimeZone.getDefault().getID();
            Bundle params = new Bundle();
            for (Map.Entry<String, String> entry : log.getValues().entrySet()) {
                if (entry.getValue() != null) {
                    String value = entry.getValue();
                    // Values are cut to 100 characters, the Analytics limit for parameter values;
                    // null values are left out.
                    params.putString(entry.getKey(), value.length() > 100 ? value.substring(0, 100) : value);
                }
            }
            // AD_PLATFORM carries the device platform here, as in withPlatform.
            params.putString(FirebaseAnalytics.Param.AD_PLATFORM, checkAmazonDevice(ctx) ? "Amazon" : "AndroidTV");
            FirebaseAnalytics.getInstance(ctx).logEvent("login_log", params);
            Logger.firebaseLog("LoginLog " + log);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Ends the session on this device (token, user data, guide data, background work) without
     * touching the provisioning.
     */
    private static void clearSession(Context context) {
        // The download, background service and pending calls are stopped first, so none of them
        // writes into preferences or the database after they are cleared.
        cancelEPGDownloading(context);
        BackgroundServices.stopService();
        APIClient.cancelAPIRequest();
        AppPreferences.savePrefs(context, Constants.LOGIN_PREF, 0);
        // commit writes at once, so the login screen started right after reads the cleared values.
        getDefaultPreferences(context).edit()
                .remove(Constants.LOGIN_TOKEN)
                .remove(Constants.LOGIN_USERNAME)
                .remove(Constants.LOGIN_PASSWORD)
                .putString(Constants.EPG_VERSION_PREF, "-")
                .putString(Constants.CHANNEL_VERSION_PREF, "-")
                .putString(Constants.EPG_LAST_SYNC_TIME_SHOW, "-")
                .remove(Constants.EPG_LAST_SYNC_TIME_ZONE)
                .putString(Constants.IS_EPG_DOWNLOADED, Constants.EPG_DOWNLOAD_STATUS.DEFAULT)
                .putBoolean(Constants.IS_EPG_DOWNLOAD_STARTED, false)
                .commit();
        AppPreferences.clearDB(context);
        MyApplication.mCheckSubscriptionModel = null;
        myDeviceList = new ArrayList<>();
        YFActivity.favoritesList.clear();
        FirebaseCrashlytics.getInstance().setUserId("");
        // The channel and event tables are emptied off the main thread, after the preferences
        // already show no guide.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                DbManager.getInstance().deleteChannelsData();
                DbManager.getInstance().deleteEventsData();
            } catch (Exception e) {
                Logger.e(e);
            }
        });
    }

    private static Intent loginIntent(Context context) {
        // An unprovisioned device goes to the initial screen, a provisioned one to short-code
        // login. Clearing the task keeps BACK from returning to a logged-in screen.
        Class<?> target = AppPreferences.getInitId(context).isEmpty() ? InitialScreenActivity.class : ShortCodeLoginActivity.class;
        return new Intent(context, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    private static void endSessionAndMoveToLogin(String message) {
        long now = System.currentTimeMillis();
        // A second end within 2 s, e.g. a logout broadcast and a failed call at once, is ignored,
        // so the session is cleared and login opened only once.
        if (now - lastSessionEnd < 2000) {
            return;
        }
        lastSessionEnd = now;
        // The application context, since this is static and may run with no screen in front.
        Context context = MyApplication.getInstance().getApplicationContext();
        clearSession(context);
        if (message != null && !message.isEmpty()) {
            showToast(context, message);
        }
        context.startActivity(loginIntent(context));
    }

    /**
     * Logs this device out (session over, bad token, time-zone change) and opens the login screen.
     */
    public static void logout() {
        endSessionAndMoveToLogin(null);
    }

    /**
     * Opens the login screen with a message after the session ended (0 = no message).
     */
    public static void moveToLogin(int messageResId) {
        Context context = MyApplication.getInstance().getApplicationContext();
        endSessionAndMoveToLogin(messageResId == 0 ? null : context.getString(messageResId));
    }

    //endregion

    //region messages and dialogs

    public void showMessageToUser(String message) {
        // Blank text or a closing screen shows nothing; runOnUiThread lets worker threads call
        // this.
        if (message == null || message.trim().isEmpty() || isFinishing()) {
            return;
        }
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show());
    }

    public void showMessageToUser(int messageResId) {
        showMessageToUser(getString(messageResId));
    }

    public void handleAPIFailure() {
        runOnUiThread(() -> {
            // Offline shows the no-internet dialog; online, the failure is reported with the
            // contact message.
            if (!ConnectivityReceiver.isConnected()) {
                showNoInternetDialog();
            } else {
                showMessageToUser(R.string.contact_to_administrator);
            }
        });
    }

    public void showNoInternetDialog() {
        runOnUiThread(() -> {
            // A closing screen shows no dialog.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            Dialog current = MyApplication.mNoInterNetDialog;
            // One no-internet dialog exists app-wide, held in MyApplication.mNoInterNetDialog.
            if (current != null && current.isShowing()) {
                return;
            }
            // Not cancelable: Retry or Exit are the only ways out. Exit closes every screen of the
            // task.
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.SmallDialogTheme)
                    .setTitle(R.string.no_internet_title)
                    .setMessage(R.string.no_internet_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry, null)
                    .setNegativeButton(R.string.exit, (d, which) -> finishAffinity())
                    .create();
            // The owner lets releaseMasterResources dismiss only this screen's dialog.
            dialog.setOwnerActivity(this);
            dialog.setOnDismissListener(d -> {
                // Cleared only if the field still holds this dialog, so a newer dialog is not
                // forgotten.
                if (MyApplication.mNoInterNetDialog == d) {
                    MyApplication.mNoInterNetDialog = null;
                }
            });
            // Replacing the button's listener after show keeps the dialog open on Retry while
            // still offline; once connected, onInternetFound dismisses it.
            dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (ConnectivityReceiver.isConnected()) {
                    internetLost = false;
                    onInternetFound();
                }
            }));
            MyApplication.mNoInterNetDialog = dialog;
            dialog.show();
        });
    }

    public void showMessageDialog(String message, String title, DialogInterface.OnDismissListener onDismissListener) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.SmallDialogTheme)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, (d, which) -> d.dismiss())
                    .create();
            // The listener may be null; OK simply dismisses.
            dialog.setOnDismissListener(onDismissListener);
            dialog.show();
        });
    }

    /**
     * A dialog whose only way out is leaving the app (unsupported device).
     */
    public void showExitAppDialog(String title, String message) {
        // Not cancelable, and OK closes every screen of the task.
        new AlertDialog.Builder(this, R.style.SmallDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (d, which) -> finishAffinity())
                .show();
    }

    /**
     * Information on the program that is on now, for the given preview player.
     */
    public void showPopupWindow(int player, ChannelEvent event, ChannelDataModel channel, MasterActivity context) {
        // The host gives the dialog its window and style; null uses this screen.
        MasterActivity host = context == null ? this : context;
        if (event == null || channel == null || host.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(host, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_comman);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        CardView cardView = dialog.findViewById(R.id.cardView);
        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        TextView dialogInfo = dialog.findViewById(R.id.dialogInfo);
        Button dialogClose = dialog.findViewById(R.id.dialogClose);
        host.setGuideFocusStyle(cardView);
        host.setNormalButtonStyle(dialogClose);
        dialogClose.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                host.setFocusButtonStyle(dialogClose);
            } else {
                host.setNormalButtonStyle(dialogClose);
            }
        });
        dialogClose.setOnClickListener(v -> dialog.dismiss());
        // Only the text "false" counts as not subscribed; any other value, null included, shows
        // the program.
        if ("false".equalsIgnoreCase(channel.getSubscribed())) {
            dialogTitle.setText(R.string.not_subscribed_title);
            dialogInfo.setText(R.string.not_subscribed_msg);
        } else {
            // Start and end times in the device zone, 12-hour with AM/PM.
            SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            dialogTitle.setText(host.stringDecode(event.getTitle()));
            dialogInfo.setText(channel.getChannelNumber() + " " + checkStringIsNull(channel.getChannelName()) + " (Player " + player + ")\n"
                    + time.format(new Date(event.getEventStart())) + " - " + time.format(new Date(event.getEventEnd())) + "\n"
                    + host.stringDecode(event.getDescription()));
        }
        dialog.show();
        // Focus goes to Close so OK on the remote dismisses at once.
        dialogClose.requestFocus();
    }

    public void moveToPermission() {
        // Opens this app's details page; without such a settings screen, general settings opens
        // instead.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The page shown to a user without a subscription: the URL of the Live TV entry (id "3") of
     * the header navigation.
     */
    public void openNoSubscriptionScreen() {
        String url = "";
        // The first entry with id "3" and a URL wins; without one only a message is shown.
        for (StyleNavigation navigation : headerNavigation()) {
            if ("3".equals(navigation.getId()) && navigation.getUrl() != null) {
                url = navigation.getUrl().trim();
                break;
            }
        }
        if (url.isEmpty()) {
            showMessageToUser(R.string.not_subscribed_msg);
            return;
        }
        startActivity(new Intent(this, WebActivity.class).putExtra(Constants.URL, url));
    }

    //endregion

    //region analytics

    private Bundle withPlatform(Bundle bundle) {
        Bundle params = bundle == null ? new Bundle() : bundle;
        // A null bundle becomes a new one, so every event carries the platform.
        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, checkAmazonDevice(this) ? "Amazon" : "AndroidTV");
        return params;
    }

    public void generateEvent(String eventName, Bundle params) {
        try {
            // Characters other than letters, digits and underscores become "_", e.g. "Screen-Open"
            // is logged as "Screen_Open"; failures are only logged.
            FirebaseAnalytics.getInstance(this).logEvent(eventName.replaceAll("[^A-Za-z0-9_]", "_"), withPlatform(params));
            Logger.event_data(eventName + " " + params);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void generateClickEvent(String clickItem, String screenName) {
        generateClickEvent(clickItem, screenName, null);
    }

    public void generateClickEvent(String clickItem, String screenName, String value) {
        Bundle params = new Bundle();
        params.putString("event_name", checkStringIsNull(screenName));
        params.putString("click_item", checkStringIsNull(clickItem));
        if (value != null) {
            // Click values are cut to the 100-character limit for parameter values.
            params.putString("click_value", value.length() > 100 ? value.substring(0, 100) : value);
        }
        generateEvent("Click", params);
    }

    public void generateScreenOpen(String screenName, String className) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, checkStringIsNull(screenName));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, checkStringIsNull(className));
        generateEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        // The Crashlytics log line makes the screen sequence visible in crash reports.
        FirebaseCrashlytics.getInstance().log("Screen " + screenName + " (" + className + ")");
    }

    public void generateAppLaunchEvent() {
        Bundle params = new Bundle();
        params.putString("device_id", getDeviceID());
        params.putString("app_version", BuildConfig.VERSION_NAME);
        params.putString("franchise", AppPreferences.getInitName(this));
        generateEvent(FirebaseAnalytics.Event.APP_OPEN, params);
    }

    /**
     * Guide state (channels, events now, versions, download state) to the crash log.
     */
    public void uploadEPGuideLog() {
        // Off the main thread, since it runs one current-event query per channel.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                DbManager db = DbManager.getInstance();
                long now = System.currentTimeMillis();
                int channelCount = db.getChannelCount();
                int withEvent = 0;
                for (ChannelDataModel channel : db.getChannels()) {
                    if (db.getCurrentEvent(channel.getChannelId(), now) != null) {
                        withEvent++;
                    }
                }
                String log = "EPGuide channels=" + channelCount + " channelsWithCurrentEvent=" + withEvent
                        + " epgVersion=" + AppPreferences.getPrefs(this, Constants.EPG_VERSION_PREF)
                        + " channelVersion=" + AppPreferences.getPrefs(this, Constants.CHANNEL_VERSION_PREF)
                        + " lastSync=" + AppPreferences.getPrefs(this, Constants.EPG_LAST_SYNC_TIME_SHOW)
                        + " syncZone=" + AppPreferences.getPrefs(this, Constants.EPG_LAST_SYNC_TIME_ZONE)
                        + " status=" + AppPreferences.getPrefs(this, Constants.IS_EPG_DOWNLOADED)
                        + " subscribedPackages=" + countSubscribedPackages();
                Logger.epg(log);
                FirebaseCrashlytics.getInstance().log(log);
                FirebaseCrashlytics.getInstance().setCustomKey("EPG_CHANNELS", channelCount);
                FirebaseCrashlytics.getInstance().setCustomKey("EPG_CHANNELS_NOW", withEvent);
            } catch (Exception e) {
                Logger.e(e);
            }
        });
    }

    //endregion

    //region style

    private static StyleModel style() {
        // May be null before the splash loads it or after a reset, so every getter below checks
        // it.
        return SplashActivity.mStyleModel;
    }

    private static StyleBody bodyStyle() {
        // Null when the style or its globals are missing, which the callers turn into defaults.
        return style() == null || style().getGlobals() == null ? null : style().getGlobals().getBody();
    }

    private static StyleHeader headerStyle() {
        return style() == null || style().getGlobals() == null ? null : style().getGlobals().getHeader();
    }

    private static StyleButtons buttonStyle() {
        return style() == null || style().getGlobals() == null ? null : style().getGlobals().getButtons();
    }

    private static List<StyleNavigation> headerNavigation() {
        StyleHeader header = headerStyle();
        // An empty list, never null, so callers can loop without checks.
        return header == null || header.getNavigation() == null ? new ArrayList<>() : header.getNavigation();
    }

    private static int parseColor(String value, String defaultColor) {
        try {
            // A blank value gives the default; an unparsable one is caught and also gives the
            // default, which must itself parse.
            return Color.parseColor(checkValueIsNull(value, defaultColor).trim());
        } catch (Exception e) {
            return Color.parseColor(defaultColor);
        }
    }

    /**
     * First number of a CSS-like size ("24px bold" gives 24), or the default.
     */
    private static float parseSize(String value, float defaultValue) {
        try {
            // The first token with "px" removed: "1.5px" gives 1.5. An empty value makes
            // parseFloat throw, which gives the default.
            return Float.parseFloat(checkStringIsNull(value).trim().split("\\s+")[0].replace("px", ""));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Style px (for a 1080-line screen) as device px.
     */
    public int getViewHeight(float designPx) {
        // Scales by screen height, e.g. 24 design px are 16 px on a 720-line screen and 48 on a
        // 2160-line one.
        return Math.round(designPx * getResources().getDisplayMetrics().heightPixels / DESIGN_SCREEN_HEIGHT);
    }

    /**
     * Style px as density-independent units (text sizes in sp, margins in dp).
     */
    public int getMultiplierSize(float designPx) {
        float density = getResources().getDisplayMetrics().density;
        // For example, 24 design px on a 1080-line screen at density 2 give 24 px and then 12
        // units; a density of 0 or less is treated as 1.
        return Math.round(getViewHeight(designPx) / (density <= 0 ? 1f : density));
    }

    /**
     * Font assets are named after the family in upper case ("roboto" is ROBOTO.TTF); ROBOTO.TTF
     * and then the system font stand in.
     */
    private Typeface loadTypeface(String fontFamily) {
        // Only the first family of a CSS list, quotes removed: "'Open Sans', Arial" becomes key
        // "OPEN SANS" and asset "OPEN SANS.TTF".
        String family = checkStringIsNull(fontFamily).split(",")[0].replace("\"", "").replace("'", "").trim();
        String key = family.isEmpty() ? "ROBOTO" : family.toUpperCase(Locale.ENGLISH);
        // Synchronized on the shared cache, so screens never create the same face twice at once.
        synchronized (typefaceCache) {
            Typeface cached = typefaceCache.get(key);
            if (cached != null) {
                return cached;
            }
            Typeface typeface;
            try {
                // A missing asset throws, which moves on to the next fallback.
                typeface = Typeface.createFromAsset(getAssets(), key + ".TTF");
            } catch (Exception e) {
                try {
                    typeface = Typeface.createFromAsset(getAssets(), "ROBOTO.TTF");
                } catch (Exception e1) {
                    // Without ROBOTO.TTF either, the system font of that family name is asked for,
                    // or the default font when no family was given.
                    typeface = family.isEmpty() ? Typeface.DEFAULT : Typeface.create(family, Typeface.NORMAL);
                }
            }
            // Cached under the requested key even when a fallback was used, so a missing asset is
            // looked up only once.
            typefaceCache.put(key, typeface);
            return typeface;
        }
    }

    public void getCustomFont(TextView textView, String fontFamily) {
        if (textView != null) {
            textView.setTypeface(loadTypeface(fontFamily));
        }
    }

    public void getCustomFontColor(TextView textView, String color) {
        if (textView != null && color != null && !color.trim().isEmpty()) {
            // A blank colour leaves the text colour as it is.
            textView.setTextColor(parseColor(color, Constants.DEF_COLOR.WHITE));
        }
    }

    public void getCustomFontSize(TextView textView, String size) {
        // -1 marks a missing or unreadable size, which leaves the text size as it is.
        float px = parseSize(size, -1f);
        if (textView != null && px > 0) {
            // Set in PX units, because getViewHeight already returns device pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getViewHeight(px));
        }
    }

    public Typeface getFont() {
        StyleBody body = bodyStyle();
        return loadTypeface(body == null ? null : body.getFontFamily());
    }

    public Typeface getFontBold() {
        // The bold style of the body font.
        return Typeface.create(getFont(), Typeface.BOLD);
    }

    /**
     * Bold typeface of the buttons' font, for the info texts and buttons of app and market screens.
     */
    public Typeface getInfoFontBold() {
        StyleButtons buttons = buttonStyle();
        // Without button style, the body font is used.
        Typeface base = buttons == null ? getFont() : loadTypeface(buttons.getFontFamily());
        return Typeface.create(base, Typeface.BOLD);
    }

    private GradientDrawable boxDrawable(int color, int strokeColor, int strokePx, float radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusPx);
        // A width of 0 draws no border.
        if (strokePx > 0) {
            drawable.setStroke(strokePx, strokeColor);
        }
        return drawable;
    }

    public void getChannelStyle(LinearLayout container, StyleProgramguide guide) {
        if (container == null || guide == null) {
            return;
        }
        // A 1 px divider border around a square cell.
        container.setBackground(boxDrawable(parseColor(guide.getChannelBackground(), Constants.DEF_COLOR.BODY_BACKGROUND),
                parseColor(guide.getChannelDivider(), Constants.DEF_COLOR.BLACK), 1, 0));
    }

    /**
     * Channel cell of a channel that has an app (WTVE) in the guide.
     */
    public void getChannelAppStyle(LinearLayout container, StyleProgramguide guide) {
        if (container == null || guide == null) {
            return;
        }
        // The WTVE background falls back to the channel background, and then to the accent
        // default.
        container.setBackground(boxDrawable(parseColor(checkValueIsNull(guide.getWtveBackground(), guide.getChannelBackground()), Constants.DEF_COLOR.ACCENT),
                parseColor(guide.getChannelDivider(), Constants.DEF_COLOR.BLACK), 1, 0));
    }

    public void getTimebarStyle(LinearLayout container, StyleProgramguide guide) {
        if (container == null || guide == null) {
            return;
        }
        container.setBackground(boxDrawable(parseColor(guide.getTimebarBackground(), Constants.DEF_COLOR.BODY_BACKGROUND),
                parseColor(guide.getTimebarDivider(), Constants.DEF_COLOR.BLACK), 1, 0));
    }

    public void setGuideFocusStyle(CardView cardView) {
        if (cardView == null) {
            return;
        }
        StyleProgramguide guide = style() == null ? null : style().getProgramguide();
        // The guide's focus colour, else the body background, else the default.
        String color = guide == null ? null : guide.getEventFocusBackground();
        if (color == null || color.trim().isEmpty()) {
            StyleBody body = bodyStyle();
            color = body == null ? null : body.getBackgroundColor();
        }
        cardView.setCardBackgroundColor(parseColor(color, Constants.DEF_COLOR.BODY_BACKGROUND));
    }

    public void setBodyBackgroundStyle(LinearLayout layout) {
        if (layout != null) {
            StyleBody body = bodyStyle();
            layout.setBackgroundColor(parseColor(body == null ? null : body.getBackgroundColor(), Constants.DEF_COLOR.BODY_BACKGROUND));
        }
    }

    public void setPopupBackground(View view) {
        if (view != null) {
            StyleBody body = bodyStyle();
            // A 2 design px border in the focus colour and a 12 design px corner radius.
            view.setBackground(boxDrawable(parseColor(body == null ? null : body.getBackgroundColor(), Constants.DEF_COLOR.BODY_BACKGROUND),
                    parseColor(body == null ? null : body.getFocusColor(), Constants.DEF_COLOR.ACCENT), getViewHeight(2), getViewHeight(12)));
        }
    }

    public void setLogoInPopup(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        List<StyleNavigation> navigation = headerNavigation();
        // The navigation's logo image comes first, then the splash logo, then the bundled logo.
        if (findLogoEntry(navigation) != null) {
            loadLogoImage(this, imageView, navigation);
        } else if (style() != null && style().getSplash() != null && !checkStringIsNull(style().getSplash().getLogoImage()).isEmpty()) {
            ImageLoader.loadImage(this, style().getSplash().getLogoImage(), null, new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL), imageView);
        } else {
            imageView.setImageResource(R.drawable.ic_action_logo);
        }
    }

    private static boolean isLogoEntry(StyleNavigation navigation) {
        // A logo entry is id "0" or a title of "logo", ignoring case and surrounding spaces.
        return navigation != null && ("0".equals(navigation.getId()) || "logo".equalsIgnoreCase(checkStringIsNull(navigation.getTitle()).trim()));
    }

    private static StyleNavigation findLogoEntry(List<StyleNavigation> navigation) {
        if (navigation != null) {
            for (StyleNavigation item : navigation) {
                // Logo entries without an image are skipped, so a later one that has an image can
                // win.
                if (isLogoEntry(item) && !checkStringIsNull(item.getImg()).isEmpty()) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The header logo: the image of the navigation entry with id "0" (or titled "logo").
     */
    public static void loadLogoImage(Activity activity, ImageView imageView, List<StyleNavigation> navigation) {
        if (activity == null || imageView == null) {
            return;
        }
        StyleNavigation logo = findLogoEntry(navigation);
        if (logo == null) {
            imageView.setImageResource(R.drawable.ic_action_logo);
            return;
        }
        // The bundled logo also shows when the image fails to load.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_action_logo);
        ImageLoader.loadImage(activity, logo.getImg(), null, options, imageView);
    }

    private List<ActionModel> headerActions() {
        List<ActionModel> actions = new ArrayList<>();
        for (StyleNavigation navigation : headerNavigation()) {
            if (!isLogoEntry(navigation)) {
                // Logo entries are left out, and each action is numbered by its position among the
                // remaining entries.
                actions.add(new ActionModel(actions.size(), navigation, false));
            }
        }
        return actions;
    }

    /**
     * Fills the top navigation bar from the style; selectedId is the id of the current screen.
     */
    public void setHeaderMenuStyle(HorizontalGridView gridView, String selectedId) {
        if (gridView == null) {
            return;
        }
        ActionWidgetAdapter adapter = new ActionWidgetAdapter(this, gridView, selectedId);
        // The adapter gets a copy of the list.
        adapter.addActions(new ArrayList<>(headerActions()));
    }

    /**
     * Moves focus to the navigation entry with the given id.
     */
    public void setHeaderSelection(HorizontalGridView gridView, String selectedId) {
        if (gridView == null) {
            return;
        }
        List<ActionModel> actions = headerActions();
        for (int i = 0; i < actions.size(); i++) {
            // Ids are compared as text ignoring case; the first match wins.
            if (String.valueOf(actions.get(i).getStyleScreen().getId()).equalsIgnoreCase(selectedId)) {
                final int position = i;
                gridView.setSelectedPosition(position);
                // Posted because the row's view may not be laid out yet; without it, the grid
                // itself takes the focus.
                gridView.post(() -> {
                    View child = gridView.getLayoutManager() == null ? null : gridView.getLayoutManager().findViewByPosition(position);
                    if (child != null) {
                        child.requestFocus();
                    } else {
                        gridView.requestFocus();
                    }
                });
                return;
            }
        }
        // No matching id: the grid takes the focus at its current position.
        gridView.requestFocus();
    }

    /**
     * The menu button at the right of the header opens the settings; its selector shows focus.
     */
    public void setHeaderToasterStyle(ImageView menuButton, View menuSelector) {
        if (menuButton == null) {
            return;
        }
        StyleHeader header = headerStyle();
        final int focusColor = parseColor(header == null ? null : header.getFocusColor(), Constants.DEF_COLOR.WHITE);
        if (menuSelector != null) {
            menuSelector.setBackgroundColor(focusColor);
            // The selector starts out matching the button's current focus.
            menuSelector.setVisibility(menuButton.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        }
        menuButton.setFocusable(true);
        menuButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (menuSelector != null) {
                menuSelector.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });
        menuButton.setOnClickListener(v -> {
            generateClickEvent("Settings", getClass().getSimpleName());
            // The settings screen gets the last visible position stored under KEY_LAST_VISIBLE.
            startActivity(new Intent(this, ProfileActivity.class).putExtra(Constants.KEY_LAST_VISIBLE, AppPreferences.getIntPrefs(this, Constants.KEY_LAST_VISIBLE)));
        });
    }

    private GradientDrawable buttonDrawable(boolean focused) {
        StyleButtons b = buttonStyle();
        int background = focused ? parseColor(b == null ? null : b.getFocusBackgroundColor(), Constants.DEF_COLOR.ACCENT)
                : parseColor(b == null ? null : b.getBackgroundColor(), Constants.DEF_COLOR.BUTTON_BACKGROUND);
        int border = focused ? parseColor(b == null ? null : b.getFocusBorderColor(), Constants.DEF_COLOR.WHITE)
                : parseColor(b == null ? null : b.getBorderColor(), Constants.DEF_COLOR.DARK_SILVER);
        // The style's border width, 1 design px when missing, scaled to the screen.
        int width = getViewHeight(parseSize(b == null ? null : b.getBorderWidth(), 1f));
        // Corners use a 6 design px radius.
        return boxDrawable(background, border, width, getViewHeight(6));
    }

    private int buttonTextColor(boolean focused) {
        StyleButtons b = buttonStyle();
        return focused ? parseColor(b == null ? null : b.getFocusTextColor(), Constants.DEF_COLOR.WHITE)
                : parseColor(b == null ? null : b.getTextColor(), Constants.DEF_COLOR.OFF_WHITE);
    }

    private void applyButtonState(TextView button, boolean focused) {
        if (button == null) {
            return;
        }
        StyleButtons b = buttonStyle();
        button.setBackground(buttonDrawable(focused));
        button.setTextColor(buttonTextColor(focused));
        // A focused button falls back to the normal font when no focus font is set.
        String family = b == null ? null : (focused ? checkValueIsNull(b.getFocusFontFamily(), b.getFontFamily()) : b.getFontFamily());
        button.setTypeface(loadTypeface(family));
    }

    public void setNormalButtonStyle(Button button) {
        applyButtonState(button, false);
    }

    public void setFocusButtonStyle(Button button) {
        applyButtonState(button, true);
    }

    public void setNormalButtonFontSizeStyle(Button button, String size) {
        applyButtonState(button, false);
        // Size is set after the state, since applyButtonState leaves the size alone.
        getCustomFontSize(button, size);
    }

    public void setFocusButtonFontSizeStyle(Button button, String size) {
        applyButtonState(button, true);
        getCustomFontSize(button, size);
    }

    /**
     * Text-only button (a link): the button text colour and font, no background.
     */
    public void setNormalButtonFontStyle(TextView textView) {
        if (textView != null) {
            StyleButtons b = buttonStyle();
            textView.setTextColor(buttonTextColor(false));
            textView.setTypeface(loadTypeface(b == null ? null : b.getFontFamily()));
        }
    }

    private StateListDrawable buttonStates() {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable takes the first matching entry, so the empty catch-all set must stay
        // last. Focused and selected both get the focused look.
        states.addState(new int[]{android.R.attr.state_focused}, buttonDrawable(true));
        states.addState(new int[]{android.R.attr.state_selected}, buttonDrawable(true));
        states.addState(new int[]{}, buttonDrawable(false));
        return states;
    }

    private ColorStateList buttonTextStates() {
        // The colour rows follow the same order as buttonStates, with the catch-all last.
        return new ColorStateList(new int[][]{{android.R.attr.state_focused}, {android.R.attr.state_selected}, {}},
                new int[]{buttonTextColor(true), buttonTextColor(true), buttonTextColor(false)});
    }

    /**
     * Button that follows its own focus: focused and normal style as a state list.
     */
    public void setNewButtonStyle(Button button) {
        if (button == null) {
            return;
        }
        StyleButtons b = buttonStyle();
        button.setBackground(buttonStates());
        button.setTextColor(buttonTextStates());
        button.setTypeface(loadTypeface(b == null ? null : b.getFontFamily()));
    }

    public void setNewButtonFontStyle(View view, String size) {
        if (view == null) {
            return;
        }
        // Button is checked first because Button extends TextView.
        if (view instanceof Button) {
            setNewButtonStyle((Button) view);
            getCustomFontSize((Button) view, size);
        } else if (view instanceof TextView) {
            view.setBackground(buttonStates());
            ((TextView) view).setTextColor(buttonTextStates());
            getCustomFontSize((TextView) view, size);
        } else {
            view.setBackground(buttonStates());
        }
    }

    public void setGenreStyle(RadioButton radioButton) {
        if (radioButton == null) {
            return;
        }
        StyleBody body = bodyStyle();
        int focus = parseColor(body == null ? null : body.getFocusColor(), Constants.DEF_COLOR.ACCENT);
        StateListDrawable states = new StateListDrawable();
        // Focused fills with the focus colour; selected or checked draws a 2 design px outline;
        // otherwise nothing shows. Focused is listed first, so it wins over checked.
        states.addState(new int[]{android.R.attr.state_focused}, boxDrawable(focus, focus, 0, getViewHeight(20)));
        states.addState(new int[]{android.R.attr.state_selected}, boxDrawable(Color.TRANSPARENT, focus, getViewHeight(2), getViewHeight(20)));
        states.addState(new int[]{android.R.attr.state_checked}, boxDrawable(Color.TRANSPARENT, focus, getViewHeight(2), getViewHeight(20)));
        states.addState(new int[]{}, boxDrawable(Color.TRANSPARENT, Color.TRANSPARENT, 0, getViewHeight(20)));
        // Removes the radio circle, so only the background shows the state.
        radioButton.setButtonDrawable(null);
        radioButton.setBackground(states);
        int text = parseColor(body == null ? null : body.getTextColor(), Constants.DEF_COLOR.WHITE);
        // Focused text is white; otherwise the body text colour is used.
        radioButton.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_focused}, {}}, new int[]{Color.WHITE, text}));
        radioButton.setTypeface(loadTypeface(body == null ? null : body.getFontFamily()));
    }

    public void setLiveTVFocusStyle(LinearLayout layout) {
        if (layout != null) {
            StyleBody body = bodyStyle();
            int focus = parseColor(body == null ? null : body.getFocusColor(), Constants.DEF_COLOR.ACCENT);
            layout.setBackground(boxDrawable(Color.TRANSPARENT, focus, getViewHeight(4), getViewHeight(8)));
        }
    }

    public void setLiveTVNormalStyle(LinearLayout layout) {
        if (layout != null) {
            layout.setBackground(boxDrawable(Color.TRANSPARENT, Color.TRANSPARENT, 0, getViewHeight(8)));
        }
    }

    private void setPlayerBorder(PlayerView playerView, boolean focused) {
        if (playerView == null) {
            return;
        }
        StyleSubscription s = style() == null ? null : style().getSubscription();
        int color = focused ? parseColor(s == null ? null : s.getPlayerFocusBorderColor(), Constants.DEF_COLOR.ACCENT)
                : parseColor(s == null ? null : s.getPlayerNormalBorderColor(), Constants.DEF_COLOR.DARK_SILVER);
        // Default widths are 4 design px when focused and 2 when not.
        int width = getViewHeight(parseSize(s == null ? null : (focused ? s.getPlayerFocusBorderWidth() : s.getPlayerBorderWidth()), focused ? 4f : 2f));
        playerView.setBackground(boxDrawable(Color.BLACK, color, width, 0));
        // Padding equal to the border keeps the video inside the frame.
        playerView.setPadding(width, width, width, width);
    }

    public void setPlayerFocusStyle(PlayerView playerView) {
        setPlayerBorder(playerView, true);
    }

    public void setPlayerNormalStyle(PlayerView playerView) {
        setPlayerBorder(playerView, false);
    }

    /**
     * Keeps the style JSON that APIClient.getStyle received, for a start without network.
     */
    public static void saveStyle(Context context, String styleJson) {
        try {
            // Parsed before it is saved; unparsable JSON is logged and nothing is stored.
            StyleStorage.saveToPrefs(context, new Gson().fromJson(styleJson, StyleModel.class));
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    //endregion

    //region server calls

    /**
     * Provisions again with the stored location id and then loads the style. When provisioning
     * fails the stored provision is kept and the style is still loaded from it.
     */
    public void callProvisioning(final APIClient.APICallback apiCallback) {
        final String initId = AppPreferences.getInitId(this);
        // An unprovisioned device fails at once and makes no call and no style request.
        if (initId.isEmpty()) {
            if (apiCallback != null) {
                apiCallback.onFailure("Device is not provisioned.", -1, "provisioning");
            }
            return;
        }
        Executors.newSingleThreadExecutor().execute(() -> {
            APIInterface apiInterface = APIClient.getQuickHttpClient(MyApplication.API_SUPPORT_DOMAIN).create(APIInterface.class);
            // The device name is stripped to letters, digits and spaces, and the MAC address is
            // turned into text even when null.
            Call<String> call = apiInterface.getProvisionWithId(deviceInfoHelper.getDeviceID(), "1", "1", BuildConfig.VERSION_NAME,
                    deviceInfoHelper.getDeviceName().replaceAll("[^a-zA-Z0-9 ]", ""), deviceInfoHelper.getScreenSize(this),
                    deviceInfoHelper.getFirmware(), "" + deviceInfoHelper.getMacAddr(), deviceInfoHelper.getLocale(), "Android",
                    initId, PROVISION_PACKAGE, getExtraParameters());
            APIClient.callAPI(this, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        ProvisioningModel provisioningModel = new Gson().fromJson(response, ProvisioningModel.class);
                        if (provisioningModel == null) {
                            throw new IllegalStateException("Empty provisioning answer");
                        }
                        // The provision is saved only when the answer parses; otherwise the stored
                        // one stays in use.
                        AppPreferences.saveProvision(getApplicationContext(), provisioningModel);
                    } catch (Exception e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
                    }
                    // The callback runs on the main thread, and the style is requested after
                    // success and failure alike.
                    mainHandler.post(() -> {
                        if (apiCallback != null) {
                            apiCallback.onSuccess(response);
                        }
                        callStyleAPI(null);
                    });
                }

                @Override
                public void onFailure(String error, int code, String url) {
                    mainHandler.post(() -> {
                        if (apiCallback != null) {
                            apiCallback.onFailure(error, code, url);
                        }
                        callStyleAPI(null);
                    });
                }
            });
        });
    }

    /**
     * Loads the style (APIClient.getStyle); a failed load is retried a few times, each retry told
     * to the callback and broadcast as UpdateRetryCount.
     */
    public void callStyleAPI(final APIClient.StyleCallback styleCallback) {
        requestStyle(styleCallback, 0);
    }

    private void requestStyle(final APIClient.StyleCallback styleCallback, final int retry) {
        // An array so the anonymous callbacks can set the flag.
        final boolean[] loaded = {false};
        BroadcastReceiver doneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    unregisterReceiver(this);
                } catch (Exception ignored) {
                }
                pendingStyleReceivers.remove(this);
                // Nothing more happens when the style arrived before this broadcast or the screen
                // was released.
                if (loaded[0] || masterReleased) {
                    return;
                }
                if (retry < STYLE_MAX_RETRY) {
                    int next = retry + 1;
                    if (styleCallback != null) {
                        styleCallback.onRetry(next);
                    }
                    // UpdateRetryCount goes only to this app's own receivers.
                    sendBroadcast(new Intent(Constants.RECEIVER_RETRY_COUNT).putExtra(Constants.PARAM_RETRY_COUNT, next).setPackage(getPackageName()));
                    // The wait grows with each retry: 2000 ms times its number.
                    mainHandler.postDelayed(() -> requestStyle(styleCallback, next), 2000L * next);
                } else {
                    handleAPIFailure();
                }
            }
        };
        // Tracked so release can unregister it if the broadcast never comes.
        pendingStyleReceivers.add(doneReceiver);
        registerBroadcastReceiver(this, doneReceiver, new IntentFilter(Constants.STYLE_DOWNLOADED_ACTION));
        // The outcome is judged when STYLE_DOWNLOADED_ACTION arrives. If onSuccess has run by
        // then, the attempt counts as loaded; otherwise it is retried.
        APIClient.getStyle(this, new APIClient.StyleCallback() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
                if (styleCallback != null) {
                    styleCallback.onSuccess();
                }
            }

            @Override
            public void onRetry(int retryCount) {
                if (styleCallback != null) {
                    styleCallback.onRetry(retryCount);
                }
            }
        });
    }

    /**
     * Reads the account's devices (getProfile) into myDeviceList and reports how many active
     * devices of this app there are and whether this device is one. With syncProfile the
     * profile's user data (limits, lock, pin) is saved too.
     */
    public void getAllDevices(final DEVICE_CALLBACK deviceCallback, final boolean syncProfile) {
        Executors.newSingleThreadExecutor().execute(() -> {
            // The profile comes from the provisioned middleware server.
            APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(this).getMiddleware()).create(APIInterface.class);
            Call<String> call = apiInterface.getProfile(loadToken(), AppPreferences.getPrefs(this, Constants.LOGIN_USERNAME));
            APIClient.callAPI(this, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        MyProfileModel profile = new Gson().fromJson(response, MyProfileModel.class);
                        List<MyDeviceModelData> devices = new ArrayList<>();
                        // Only ids carrying this prefix count; an empty prefix counts every
                        // device.
                        String prefix = getDeviceIdPrefix();
                        String thisDevice = getDeviceID();
                        // The device id saved in the user data also counts as this device.
                        String storedDevice = AppPreferences.getUserData(MasterActivity.this).getDeviceId();
                        int deviceCount = 0;
                        boolean found = false;
                        boolean devicesRead = false;
                        boolean userRead = false;
                        // Only the first object with user data and the first with device data are
                        // read; later ones are skipped.
                        for (MyProfileModel.ResponseObject object : profile.getResponseObject()) {
                            if (syncProfile && !userRead && object.getUserData() != null) {
                                userRead = true;
                                for (MyProfileModel.UserDatum user : object.getUserData()) {
                                    AppPreferences.setUserData(MasterActivity.this, user);
                                }
                            }
                            if (!devicesRead && object.getDeviceData() != null) {
                                devicesRead = true;
                                for (MyDeviceModelData device : object.getDeviceData()) {
                                    String id = checkStringIsNull(device.getDeviceId());
                                    // Devices of other apps are left out entirely, including from
                                    // myDeviceList.
                                    if (!prefix.isEmpty() && !id.contains(prefix)) {
                                        continue;
                                    }
                                    // A null active flag counts as inactive; inactive devices are
                                    // still listed but not counted.
                                    if (Boolean.TRUE.equals(device.getDeviceActive())) {
                                        deviceCount++;
                                        if (id.equals(thisDevice) || id.equals(storedDevice)) {
                                            found = true;
                                        }
                                    }
                                    devices.add(device);
                                }
                            }
                        }
                        // The list is replaced as a whole, so readers never see it half-filled.
                        myDeviceList = devices;
                        final int count = deviceCount;
                        final boolean isFound = found;
                        mainHandler.post(() -> {
                            if (deviceCallback != null) {
                                deviceCallback.checkForDeviceLimit(count, isFound);
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
                        mainHandler.post(() -> {
                            if (deviceCallback != null) {
                                deviceCallback.onFailure();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String error, int code, String url) {
                    mainHandler.post(() -> {
                        if (deviceCallback != null) {
                            deviceCallback.onFailure();
                        }
                    });
                }
            });
        });
    }

    /**
     * The subscription TV landing (players and default channels); its image_cdn is kept for
     * channel logos. The callback runs on the main thread.
     */
    public void apiCallForSubscriptionTvLanding(final SubscriptionTvLandingAPICallBack callBack) {
        Executors.newSingleThreadExecutor().execute(() -> {
            // The landing comes from the provisioned control server.
            APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(this).getControl()).create(APIInterface.class);
            Call<String> call = apiInterface.getSubscriptionTvLanding(loadToken(), getExtraParameters());
            APIClient.callAPI(this, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    SubscriptionModel model;
                    try {
                        model = new Gson().fromJson(response, SubscriptionModel.class);
                        if (model == null) {
                            throw new IllegalStateException("Empty subscription landing");
                        }
                        if (!checkStringIsNull(model.getImage_cdn()).trim().isEmpty()) {
                            // Saved for imageCdn, which prefers it over the middleware CDN.
                            AppPreferences.savePrefs(MasterActivity.this, Constants.KEY_IMAGE_CDN, model.getImage_cdn().trim());
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
                        mainHandler.post(() -> {
                            if (callBack != null) {
                                callBack.onFailure(String.valueOf(e.getMessage()), -1, "subscriptionTvLanding");
                            }
                        });
                        // Returns so an unreadable answer reaches only onFailure.
                        return;
                    }
                    final SubscriptionModel result = model;
                    mainHandler.post(() -> {
                        if (callBack != null) {
                            callBack.onSuccess(result);
                        }
                    });
                }

                @Override
                public void onFailure(String error, int code, String url) {
                    mainHandler.post(() -> {
                        if (callBack != null) {
                            callBack.onFailure(error, code, url);
                        }
                    });
                }
            });
        });
    }

    /**
     * Adds, removes or reorders favourites of a provider; the answer (MyFavorites) goes to the
     * callback as it came.
     */
    public void favorite(String action, String ids, String provider, APIClient.APICallback apiCallback) {
        // The favourites call uses the control server and the session token; the answer goes to
        // apiCallback untouched.
        APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(this).getControl()).create(APIInterface.class);
        Call<String> call = apiInterface.postFavorite(loadToken(), action, ids, provider, getExtraParameters());
        APIClient.callAPI(this, call, apiCallback);
    }

    /**
     * Tells the control server which channel a player shows (postSubscriptionChannel).
     */
    public void updateChannels(String channelId, String playbackUrl, String playerId, String channelName, String channelNumber) {
        APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(this).getControl()).create(APIInterface.class);
        Call<String> call = apiInterface.postSubscriptionChannel(loadToken(), channelId, playbackUrl, playerId, channelName, channelNumber, getExtraParameters());
        APIClient.callAPI(this, call, new APIClient.APICallback() {
            @Override
            public void onSuccess(String response) {
                Logger.d("updateChannels -> channel=" + channelId + " player=" + playerId);
            }

            @Override
            public void onFailure(String error, int code, String url) {
                Logger.e("updateChannels -> failed " + code + " " + error);
            }
        });
    }

    //endregion

    //region streams and guide

    /**
     * The live stream of a channel: HLS first, then DASH, then any live stream; without a stored
     * stream one is made from the channel's own playback URL.
     */
    public StreamDataModel getStreamData(int channelId) {
        DbManager db = DbManager.getInstance();
        StreamDataModel stream = null;
        try {
            // HLS is tried first, then DASH, then any live stream; a database error leaves the
            // search at null.
            stream = db.getHLS_LIVE_Stream(channelId);
            if (stream == null) {
                stream = db.getDASH_LIVE_Stream(channelId);
            }
            if (stream == null) {
                stream = db.getLIVE_Stream(channelId);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        if (stream == null) {
            // With no stored stream, the channel's own URL and DRM data are used. A missing
            // channel leaves a stream with only its id.
            stream = new StreamDataModel(channelId);
            ChannelDataModel channel = db.getChannelFromId(channelId);
            if (channel != null) {
                stream.setStream_url(checkStringIsNull(channel.getPlayback_url()));
                stream.setDrm_platform(checkStringIsNull(channel.getDrm_platform()));
                stream.setEncryption_url(checkStringIsNull(channel.getEncryption_url()));
                stream.setStream_mode("LIVE");
            }
        }
        return stream;
    }

    public String getEdgeCacheUrl(StreamDataModel streamDataModel) {
        return getEdgeCacheUrl(streamDataModel == null ? null : streamDataModel.getStream_url(), streamDataModel);
    }

    /**
     * The stream URL moved to the provisioned edge cache (scheme and host replaced, the edge
     * cache's path put in front). Non-http URLs and an empty edge cache leave it as it is.
     */
    public String getEdgeCacheUrl(String streamUrl, StreamDataModel streamDataModel) {
        String url = checkStringIsNull(streamUrl).trim();
        // An empty URL argument falls back to the model's stream URL.
        if (url.isEmpty() && streamDataModel != null) {
            url = checkStringIsNull(streamDataModel.getStream_url()).trim();
        }
        String edge = AppPreferences.getEdgeCache(this).trim();
        // Only http and https URLs are rewritten; everything else comes back unchanged.
        if (url.isEmpty() || edge.isEmpty() || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        try {
            Uri source = Uri.parse(url);
            // An edge cache given without a scheme borrows the stream's scheme.
            Uri edgeUri = Uri.parse(edge.contains("://") ? edge : source.getScheme() + "://" + edge);
            // An edge value with no host leaves the URL unchanged.
            if (edgeUri.getEncodedAuthority() == null || edgeUri.getEncodedAuthority().isEmpty()) {
                return url;
            }
            // Trailing slashes are trimmed, e.g. an edge path "/e/" becomes "/e" and goes before a
            // stream path "/live/x.m3u8" to give "/e/live/x.m3u8".
            String prefix = checkStringIsNull(edgeUri.getEncodedPath());
            while (prefix.endsWith("/")) {
                prefix = prefix.substring(0, prefix.length() - 1);
            }
            // buildUpon keeps the stream's query and fragment; only the scheme, host and path
            // change.
            return source.buildUpon()
                    .scheme(edgeUri.getScheme())
                    .encodedAuthority(edgeUri.getEncodedAuthority())
                    .encodedPath(prefix + checkStringIsNull(source.getEncodedPath()))
                    .build().toString();
        } catch (Exception e) {
            Logger.e(e);
            return url;
        }
    }

    private String imageCdn() {
        // The landing's image CDN comes first, then the middleware CDN, then the built-in base.
        String cdn = AppPreferences.getPrefs(this, Constants.KEY_IMAGE_CDN).trim();
        if (cdn.isEmpty()) {
            cdn = AppPreferences.getMiddleWareCDN(this, "").trim();
        }
        return cdn.isEmpty() ? Constants.ICON_BASEURL : cdn;
    }

    /**
     * Logo of a channel by its epg map id (or short name).
     */
    public String getChannelLogoUrl(String epgMapId) {
        // The logo path is the CDN, "/channel_logos/", the trimmed id and ".png".
        return imageCdn() + "/channel_logos/" + checkStringIsNull(epgMapId).trim() + ".png";
    }

    public String getChannelLogoUrl(ChannelDataModel channel) {
        if (channel == null) {
            return "";
        }
        // Without an epg map id, an absolute icon URL is used as it is, a relative one is appended
        // to the CDN, and an empty one gives "".
        if (checkStringIsNull(channel.getEpg_map_id()).trim().isEmpty()) {
            String iconUrl = checkStringIsNull(channel.getIcon_url());
            if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                return iconUrl;
            }
            return iconUrl.isEmpty() ? "" : imageCdn() + iconUrl;
        }
        return getChannelLogoUrl(channel.getEpg_map_id());
    }

    /**
     * A stand-in event ("no broadcasting", id 0) for a stretch of a channel without guide data.
     */
    public static ChannelEvent generateNoBroadcastingEvent(Context context, long start, long end, int channelId) {
        Context ctx = context == null ? MyApplication.getInstance().getApplicationContext() : context;
        ChannelEvent event = new ChannelEvent();
        // Formatted like the guide's own events, so screens that parse programstart read these
        // too.
        SimpleDateFormat format = new SimpleDateFormat(ChannelEvent.DATE_FORMAT, Locale.ENGLISH);
        event.setChannelId(channelId);
        try {
            ChannelDataModel channel = DbManager.getInstance().getChannelFromId(channelId);
            if (channel != null && channel.getChannelNumber() != null) {
                event.setChannelNumber(channel.getChannelNumber());
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        event.setId("0");
        event.setEventId(0);
        event.setTitle(ctx.getString(R.string.no_broadcasting));
        event.setDescription("");
        event.setShortname("");
        event.setScheduled(false);
        event.setPoster("");
        event.setProgramstart(format.format(new Date(start)));
        event.setProgramend(format.format(new Date(end)));
        event.setEventStart(start);
        event.setEventEnd(end);
        // Whole minutes rounded down and never negative, e.g. a span of 90.5 minutes gives 90, and
        // an end before the start gives 0.
        event.setDuration((int) Math.max(0, (end - start) / 60000));
        event.setEventCategory(new ArrayList<>());
        event.setEventCategoryString("");
        event.setEventCredits(new ArrayList<>());
        event.setEventCredits_string("[]");
        return event;
    }

    /**
     * Track selector of a player; slot 0 is a small preview, kept below the preview bitrate.
     */
    public DefaultTrackSelector getTrackSelector(int playerSlot) {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        // Subtitle language and roles follow the system captioning settings.
        DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters()
                .setPreferredTextLanguageAndRoleFlagsToCaptioningManagerSettings(this);
        if (playerSlot == 0) {
            // The constant is multiplied by 1000, so it is read as kbps and set in bits per
            // second.
            builder.setMaxVideoBitrate(Constants.MAX_VIDEO_BIT_RATE * 1000);
        }
        trackSelector.setParameters(builder.build());
        return trackSelector;
    }

    /**
     * Errors after which preparing the same stream again can work (network, live window, broken
     * segment); others (missing stream, DRM, unsupported format) cannot.
     */
    public boolean isInitRequiredAfterError(PlaybackException error) {
        if (error == null) {
            return false;
        }
        // Every other code returns false.
        switch (error.errorCode) {
            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
            case PlaybackException.ERROR_CODE_TIMEOUT:
            case PlaybackException.ERROR_CODE_IO_UNSPECIFIED:
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
            case PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE:
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED:
            case PlaybackException.ERROR_CODE_UNSPECIFIED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Starts the guide download (channels, then guide days) unless one is already running.
     */
    public void loadEPG() {
        // Only while logged in (loadPrefs of 1).
        if (AppPreferences.loadPrefs(this) != 1) {
            return;
        }
        try {
            // The background service is started on every call; a failure is logged and the
            // download check still runs.
            BackgroundServices.startService(this);
        } catch (Exception e) {
            Logger.e(e);
        }
        // downloadEPGData sets this flag and cancelEPGDownloading clears it, so a second call
        // during a download does nothing.
        if (!AppPreferences.getBoolean(this, Constants.IS_EPG_DOWNLOAD_STARTED)) {
            downloadEPGData(this);
        }
    }

    /**
     * Downloads channels and guide again from today: FetchChannelListWorker stores the channels
     * and queues FetchEPGWorker, which fetches a day at a time.
     */
    public static void downloadEPGData(Context context) {
        Context ctx = context.getApplicationContext();
        // Base and start dates are both set to now, so the download begins with today.
        long now = Calendar.getInstance().getTimeInMillis();
        AppPreferences.savePrefs(ctx, Constants.EPG_BASE_DATE, now);
        AppPreferences.savePrefs(ctx, Constants.EPG_START_DATE, now);
        AppPreferences.savePrefs(ctx, Constants.IS_EPG_DATA_REMOVED, true);
        AppPreferences.savePrefs(ctx, Constants.IS_EPG_DOWNLOAD_STARTED, true);
        AppPreferences.savePrefs(ctx, Constants.IS_EPG_DOWNLOADED, Constants.EPG_DOWNLOAD_STATUS.FETCHING);
        // Runs only with a network, and a failed run retries with exponential backoff starting at
        // 60 s.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FetchChannelListWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 60, TimeUnit.SECONDS)
                .addTag(EPG_WORK_NAME)
                .build();
        // REPLACE drops a pending or running download of the same name and starts this one.
        WorkManager.getInstance(ctx).enqueueUniqueWork(EPG_WORK_NAME, ExistingWorkPolicy.REPLACE, request);
        Logger.epg("EPG download queued");
    }

    /**
     * Stops a running guide download. The guide workers queue their follow-ups without a name, and
     * they are the app's only WorkManager jobs, so all work is cancelled.
     */
    public static void cancelEPGDownloading(Context context) {
        Context ctx = context.getApplicationContext();
        WorkManager workManager = WorkManager.getInstance(ctx);
        workManager.cancelUniqueWork(EPG_WORK_NAME);
        // Cancels every WorkManager job of the app, since the follow-up guide workers have no
        // name.
        workManager.cancelAllWork();
        APIClient.stopEPGAPICalling();
        // Cleared so the next loadEPG starts a new download.
        AppPreferences.savePrefs(ctx, Constants.IS_EPG_DOWNLOAD_STARTED, false);
        Logger.epg("EPG download cancelled");
    }

    //endregion

    //region remote codes

    /**
     * Five-digit codes typed on the remote in the guide and player screens.
     */
    public void handleSpecialCode(int code) {
        switch (code) {
            case Constants.CAPTURE_UPLOAD_LOG:
                captureAndUploadLog();
                break;
            case Constants.RESET_CODE:
                resetApplication();
                break;
            case Constants.SHOW_DECODER_TOGGLE:
                DecoderDialog.showDecoderChoiceDialog(this, new DecoderDialog.DecoderChoiceListener() {
                    @Override
                    public void onDefaultDecoderSelected() {
                        // An empty value means the system default decoder.
                        saveDecoder("");
                    }

                    @Override
                    public void onSoftwareDecoderSelected() {
                        saveDecoder(decoderChoices()[1]);
                    }

                    @Override
                    public void onHardwareDecoderSelected() {
                        saveDecoder(decoderChoices()[0]);
                    }
                });
                break;
            case Constants.SHOW_INFO:
                DeviceInfoDialog.showDeviceInfoDialog(this);
                break;
            case Constants.RESET_FRANCHISE:
                startActivity(new Intent(this, ResetFranchiseActivity.class));
                break;
            default:
                // Any other code is reported as an unknown channel number.
                showMessageToUser(String.format(Locale.ENGLISH, getString(R.string.channel_not_found), "" + code));
                break;
        }
    }

    private void saveDecoder(String decoder) {
        AppPreferences.savePrefs(this, Constants.MEDIA_DECODER, decoder);
        showMessageToUser("Media decoder: " + (decoder.isEmpty() ? "System Default" : decoder));
    }

    /**
     * This process's recent log lines and the guide state go to Crashlytics as a report.
     */
    private void captureAndUploadLog() {
        uploadEPGuideLog();
        Executors.newSingleThreadExecutor().execute(() -> {
            StringBuilder log = new StringBuilder();
            try {
                // The last 500 lines of this process only.
                Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "500", "--pid=" + android.os.Process.myPid()});
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        log.append(line).append('\n');
                    }
                }
            } catch (Exception e) {
                log.append("logcat failed: ").append(e);
            }
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            String text = log.toString();
            // Crashlytics keeps 64 kB of log per report.
            crashlytics.log(text.length() > 60000 ? text.substring(text.length() - 60000) : text);
            // A non-fatal report carries the log, and sendUnsentReports uploads it now instead of
            // at the next start.
            crashlytics.recordException(new Exception("Captured log from device " + getDeviceID()));
            crashlytics.sendUnsentReports();
            // Callable from this worker, since showMessageToUser switches to the main thread.
            showMessageToUser("Log uploaded.");
        });
    }

    /**
     * Back to a first start: session, guide and provisioning are cleared.
     */
    private void resetApplication() {
        Context context = getApplicationContext();
        // The session is cleared before the provisioning, so no background work runs on with a
        // half-cleared state.
        clearSession(context);
        AppPreferences.clearPreferenceWithProvision(context);
        // Null, so the next start loads the style again.
        SplashActivity.mStyleModel = null;
        startActivity(new Intent(context, InitialScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finishAffinity();
    }

    //endregion

    //region free access

    /**
     * Rows of the free-access landing: a row per service with its results, each result told its
     * service, row and position; the results are kept in SEARCH_ARRAY for global search, and the
     * favourites of services that have them are fetched.
     */
    public ArrayList<ListRow> parseFreeLandingResponse(String json, YondooPresenter.YondooListener listener) {
        ArrayList<ListRow> rows = new ArrayList<>();
        YondooModel model = new Gson().fromJson(json, YondooModel.class);
        // A missing body or defaults gives no rows, and SEARCH_ARRAY is left as it was.
        if (model == null || model.getDefaults() == null) {
            return rows;
        }
        // The hospitality skin shows only services marked for hospitality.
        boolean hospitality = MyApplication.isSkinTypeHospitality(this);
        List<YondooServiceModel> shownServices = new ArrayList<>();
        List<List<YondooResultModel>> sections = new ArrayList<>();
        for (YondooDefaultModel defaults : model.getDefaults()) {
            if (defaults == null || defaults.getServices() == null) {
                continue;
            }
            for (YondooServiceModel service : defaults.getServices()) {
                if (service == null || (hospitality && !service.isHospitality()) || service.getContent() == null) {
                    continue;
                }
                List<YondooResultModel> section = new ArrayList<>();
                for (YondooContentModel content : service.getContent()) {
                    if (content != null && content.getResults() != null) {
                        for (YondooResultModel result : content.getResults()) {
                            if (result != null) {
                                section.add(result);
                            }
                        }
                    }
                }
                // Services without results get no row, so row numbers count shown services only.
                if (!section.isEmpty()) {
                    shownServices.add(service);
                    sections.add(section);
                }
            }
        }
        JSONArray searchArray = new JSONArray();
        for (int row = 0; row < shownServices.size(); row++) {
            YondooServiceModel service = shownServices.get(row);
            List<YondooResultModel> section = sections.get(row);
            for (int i = 0; i < section.size(); i++) {
                YondooResultModel result = section.get(i);
                // Each result learns its index in the row, the row list and the list of shown
                // services, which the presenters use for navigation.
                result.setPrimaryIndex(i);
                result.setSectionSize(section);
                result.setParentSectionSize(shownServices);
                result.setServiceTitle(service.getTitle());
                // A result's own values win; the landing's CDN and trailer URL and the service's
                // provider and packages fill only empty ones.
                if (checkStringIsNull(result.getPosterCDN()).isEmpty()) {
                    result.setPosterCDN(model.getPosterCDN());
                }
                if (checkStringIsNull(result.getTrailerURL()).isEmpty()) {
                    result.setTrailerURL(model.getTrailerURL());
                }
                if (checkStringIsNull(result.getProvider()).isEmpty()) {
                    result.setProvider(service.getProvider());
                }
                if (checkStringIsNull(result.getGooglePackage()).isEmpty()) {
                    result.setGooglePackage(service.getGooglePackage());
                }
                if (checkStringIsNull(result.getAmazonPackage()).isEmpty()) {
                    result.setAmazonPackage(service.getAmazonPackage());
                }
                try {
                    // Each result is stored as JSON for global search; a result that fails to
                    // convert is skipped.
                    searchArray.put(new JSONObject(result.toJson()));
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
            YondooPresenter presenter = new YondooPresenter(this);
            presenter.setYondooListener(listener);
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
            adapter.addAll(0, section);
            // The header id is the row index among shown services.
            HeaderItem header = new HeaderItem(row, "Most Popular on: " + service.getTitle() + " - Free Access");
            // "<provider>$Favorite=<true|false>$" is what the row presenters read back.
            header.setDescription(service.getProvider() + "$Favorite=" + service.getFavorites() + "$");
            header.setContentDescription(service.getShortcutUrl());
            rows.add(new ListRow(header, adapter));
            if ("true".equalsIgnoreCase(checkStringIsNull(service.getFavorites()).trim())) {
                loadFavorites(service.getProvider());
            }
        }
        // SEARCH_ARRAY is replaced with this landing's results on every parse.
        AppPreferences.savePrefs(this, "SEARCH_ARRAY", searchArray.toString());
        return rows;
    }

    private void loadFavorites(final String provider) {
        if (provider == null || provider.isEmpty()) {
            return;
        }
        // A reorder with no ids answers with the provider's current list.
        favorite(FAVORITE_LIST_ACTION, "", provider, new APIClient.APICallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    MyFavorites favorites = new Gson().fromJson(response, MyFavorites.class);
                    if (favorites != null && favorites.getFavorites() != null) {
                        // The provider's list is replaced as a whole.
                        YFActivity.favoritesList.put(provider, favorites.getFavorites());
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }

            @Override
            public void onFailure(String error, int code, String url) {
                Logger.e("favorites of " + provider + " -> " + code + " " + error);
            }
        });
    }

    public ArrayList<FavoriteMovies> fetchFavoritesFromList(String provider) {
        // Never null: an unknown or null provider gives an empty list.
        ArrayList<FavoriteMovies> favorites = provider == null ? null : YFActivity.favoritesList.get(provider);
        return favorites == null ? new ArrayList<>() : favorites;
    }

    /**
     * The app of the apps landing with this package name (or app id).
     */
    public ApplicationAppModel fetchAppModelFromPackageName(String packageName) {
        String name = checkStringIsNull(packageName).trim();
        if (name.isEmpty() || YFActivity.mAppList == null) {
            return null;
        }
        for (ApplicationAppModel app : YFActivity.mAppList) {
            // Matches on package name or app id, ignoring case and spaces; the first match wins.
            if (app != null && (name.equalsIgnoreCase(checkStringIsNull(app.getPackage_name()).trim())
                    || name.equalsIgnoreCase(checkStringIsNull(app.getAppId()).trim()))) {
                return app;
            }
        }
        return null;
    }

    private static String backdrop(String cdn, String backdropPath, String posterPath) {
        // The backdrop is used when present, else the poster; with neither the URL is "".
        String path = checkStringIsNull(backdropPath).isEmpty() ? checkStringIsNull(posterPath) : backdropPath;
        return path.isEmpty() ? "" : checkStringIsNull(cdn) + Constants.MOVIE_BIGPOSTER + path;
    }

    public String generateBackDropImageUrl(YondooResultModel result) {
        return result == null ? "" : backdrop(result.getPosterCDN(), result.getBackdropPath(), result.getPosterPath());
    }

    public String generateBackDropImageUrl(SearchResult result) {
        return result == null ? "" : backdrop(result.getPosterCDN(), result.getBackdrop_path(), result.getPosterPath());
    }

    /**
     * Trailer to play: a trailer URI that already names a media file is used as it is, otherwise
     * the YouTube key (or the movie id) is appended to it.
     */
    public String getTrailerPlaybackUrl(String trailerUrl, String movieId, String youtubeKey) {
        String base = checkStringIsNull(trailerUrl).trim();
        if (base.isEmpty()) {
            return "";
        }
        // A last path segment with an extension names the media file itself (.m3u8, .mp4, .wav...).
        String file = checkStringIsNull(Uri.parse(base).getLastPathSegment());
        // The dot must come after the first character, so "x.m3u8" names a file while a segment
        // like ".hidden" does not.
        if (file.lastIndexOf('.') > 0) {
            return base;
        }
        String key = checkStringIsNull(youtubeKey).trim();
        if (key.isEmpty()) {
            key = checkStringIsNull(movieId).trim();
        }
        if (key.isEmpty()) {
            return base;
        }
        // Adds a single slash between base and key.
        return base.endsWith("/") ? base + key : base + "/" + key;
    }

    public String generateVideoURLForYondooAccessLanding(YondooResultModel result) {
        if (result == null) {
            return "";
        }
        return getTrailerPlaybackUrl(result.getTrailerURL(), result.getId(), result.getYoutubeKey());
    }

    public String generateVideoURLForSearch(SearchResult result) {
        if (result == null) {
            return "";
        }
        return getTrailerPlaybackUrl(result.getTrailer_uri(), result.getId(), result.getYoutube_key());
    }

    /**
     * Marketplace: a QR code of the app's store page, drawn into the row on the main thread.
     */
    public void loadQRFromAPI(String appId, ImageView imageQRCode, ApplicationAppModel model, ProgressBar loader, View rowLayout) {
        // The model's package name is used, else the given appId.
        String packageName = checkStringIsNull(model == null ? appId : checkValueIsNull(model.getPackage_name(), appId)).trim();
        Bitmap bitmap = null;
        if (!packageName.isEmpty()) {
            try {
                Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.MARGIN, 1);
                // 400 by 400 px with a one-module quiet zone; a failure leaves no bitmap and the
                // image is hidden.
                BitMatrix matrix = new MultiFormatWriter().encode(Constants.GOOGLE_MARKET_URL + packageName, BarcodeFormat.QR_CODE, 400, 400, hints);
                int width = matrix.getWidth();
                int height = matrix.getHeight();
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Set bits are black on white.
                        pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        final Bitmap qr = bitmap;
        // The bitmap is built on the calling thread and drawn on the main thread.
        runOnUiThread(() -> {
            if (loader != null) {
                loader.setVisibility(View.GONE);
            }
            if (imageQRCode != null) {
                if (qr != null) {
                    imageQRCode.setImageBitmap(qr);
                    imageQRCode.setVisibility(View.VISIBLE);
                } else {
                    imageQRCode.setVisibility(View.GONE);
                }
            }
            if (rowLayout != null) {
                rowLayout.invalidate();
            }
        });
    }

    //endregion

    //region deep links

    private void pauseEmbeddedPlayers() {
        // Only this app's players receive the pause.
        sendBroadcast(new Intent(Constants.ACTION_EPG_PLAYER_PAUSE).setPackage(getPackageName()));
    }

    private Intent launchIntent(String packageName) {
        PackageManager pm = getPackageManager();
        // The TV launcher entry comes first, then the standard launcher.
        Intent intent = pm.getLeanbackLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = pm.getLaunchIntentForPackage(packageName);
        }
        return intent;
    }

    /**
     * Opens an installed app: the deep link (as a VIEW in that app) when there is one, else the
     * given activity or the app's launcher. False when nothing could be started.
     */
    private boolean startInstalledApp(String packageName, String deepLink, String activityName) {
        String link = checkStringIsNull(deepLink).trim();
        String component = checkStringIsNull(activityName).trim();
        try {
            if (!link.isEmpty()) {
                // setPackage keeps the link inside that app; a given activity narrows it to that
                // component.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(packageName);
                if (!component.isEmpty()) {
                    intent.setClassName(packageName, component);
                }
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.e("deep link not handled by " + packageName + ": " + e);
        }
        try {
            Intent intent;
            if (!component.isEmpty()) {
                intent = new Intent(Intent.ACTION_MAIN).setClassName(packageName, component);
            } else {
                intent = launchIntent(packageName);
            }
            if (intent != null) {
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.e(e);
        }
        return false;
    }

    private void openStorePage(String packageName) {
        if (checkAmazonDevice(this)) {
            moveToAmazonStore(packageName);
        } else {
            moveToPlayStore(packageName);
        }
    }

    /**
     * Opens an app of the apps landing, with a deep link when given; an app that is not installed
     * opens its store page. pausePlayers stops the previews of the screen first.
     */
    public void deepLinkingWinAppModel(ApplicationAppModel app, String deepLink, boolean pausePlayers) {
        if (app == null) {
            showMessageToUser(R.string.application_not_found);
            return;
        }
        String packageName = checkStringIsNull(checkValueIsNull(app.getPackage_name(), app.getAppId())).trim();
        generateClickEvent("AppLaunch", getClass().getSimpleName(), checkStringIsNull(app.getAppName()));
        if (pausePlayers) {
            pauseEmbeddedPlayers();
        }
        // Set before leaving the app and set back when nothing could be started.
        MyApplication.mAppPause = true;
        if (appInstalledOrNot(packageName)) {
            if (!startInstalledApp(packageName, deepLink, app.getLaunch_activity())) {
                MyApplication.mAppPause = false;
                showMessageToUser(R.string.application_not_found);
            }
        } else {
            openStorePage(packageName);
        }
    }

    /**
     * Podcast on Spotify or YouTube: the provider pair (1 or 2) whose name matches the type.
     */
    public void deepLinkingPodcast(PodcastResultModel podcast, String type) {
        if (podcast == null) {
            return;
        }
        String wanted = checkStringIsNull(type).toLowerCase(Locale.ENGLISH);
        boolean second;
        // The type is matched as text inside the provider names, ignoring case. When neither
        // matches, "spotify" picks pair 1 and anything else pair 2.
        if (checkStringIsNull(podcast.getProvider1()).toLowerCase(Locale.ENGLISH).contains(wanted)) {
            second = false;
        } else if (checkStringIsNull(podcast.getProvider2()).toLowerCase(Locale.ENGLISH).contains(wanted)) {
            second = true;
        } else {
            second = !"spotify".equals(wanted);
        }
        String video = second ? podcast.getVideo2() : podcast.getVideo1();
        String packageName = checkStringIsNull(second ? podcast.getAndroidtvPackage2() : podcast.getAndroidtvPackage1()).trim();
        String activityName = second ? podcast.getAndroidtvActivity2() : podcast.getAndroidtvActivity1();
        generateClickEvent("Podcast", type, podcast.getTitle());
        // Without a package the video link opens in the web screen.
        if (packageName.isEmpty()) {
            openDeeplinkInWeb(video, packageName);
            return;
        }
        deepLinkingWithPackage(video, packageName, activityName, type);
    }

    /**
     * Opens a deep link in the given app; the store page when the app is missing, the web page
     * when there is no app.
     */
    public void deepLinkingWithPackage(String deepLink, String packageName, String activityName, String provider) {
        String pkg = checkStringIsNull(packageName).trim();
        if (pkg.isEmpty()) {
            openDeeplinkInWeb(deepLink, pkg);
            return;
        }
        MyApplication.mAppPause = true;
        if (appInstalledOrNot(pkg)) {
            if (!startInstalledApp(pkg, deepLink, activityName)) {
                MyApplication.mAppPause = false;
                showMessageToUser(String.format(Locale.ENGLISH, getString(R.string.provider_not_found), checkStringIsNull(provider)));
            }
        } else {
            openStorePage(pkg);
        }
    }

    public void openDeeplinkInWeb(String url, String packageName) {
        String link = checkStringIsNull(url).trim();
        if (link.isEmpty()) {
            showMessageToUser(R.string.deep_linking_blank_url);
            return;
        }
        generateClickEvent("WebView", getClass().getSimpleName(), checkValueIsNull(packageName, link));
        startActivity(new Intent(this, WebActivity.class).putExtra(Constants.URL, link));
    }

    public void startAppForAmazon(String packageName, String deepLink, String activityName) {
        if (!startInstalledApp(checkStringIsNull(packageName).trim(), deepLink, activityName)) {
            // When nothing could be started, the store page opens.
            moveToAmazonStore(packageName);
        }
    }

    public void startAppForPlayStore(String packageName, String deepLink, String activityName) {
        if (!startInstalledApp(checkStringIsNull(packageName).trim(), deepLink, activityName)) {
            moveToPlayStore(packageName);
        }
    }

    public void moveToAmazonStore(String packageName) {
        openStore(Constants.AMAZONE_URL, packageName);
    }

    public void moveToPlayStore(String packageName) {
        openStore(Constants.GOOGLE_MARKET_URL, packageName);
    }

    private void openStore(String storeUrl, String packageName) {
        String pkg = checkStringIsNull(packageName).trim();
        if (pkg.isEmpty()) {
            showMessageToUser(R.string.application_not_found);
            return;
        }
        MyApplication.mAppPause = true;
        try {
            // The store URL plus the package; without a store app, the flag is reset and a message
            // shown.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl + pkg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            MyApplication.mAppPause = false;
            showMessageToUser(R.string.application_not_found);
        }
    }

    //endregion
}
