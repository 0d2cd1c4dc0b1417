/*
 * Application subclass that sets up process-wide services and holds state shared through static
 * fields. onCreate resolves the support-server URL, starts Firebase and installs the crash
 * handler. It also starts tracking activities and registers the connectivity and
 * subscription-change receivers, then asks for the subscription of a logged-in user. Static
 * helpers turn the stored franchise, skin id and skin layout into one Franchise value, which picks
 * the home screen. Network answers fill static caches (subscription answer, app list, channel ids)
 * that screens read later; the exit logo is downloaded on a single background thread.
 */
package com.welvetro.access.comman;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.welvetro.access.BuildConfig;
import com.welvetro.access.activities.HomeActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.alexa.reporter.DynamicCapabilityReporter;
import com.welvetro.access.fragment.FinishFragment;
import com.welvetro.access.model.Franchise;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.apps.ApplicationDefaultModel;
import com.welvetro.access.model.apps.ApplicationModel;
import com.welvetro.access.model.style.StyleExit;
import com.welvetro.access.model.subscription.CheckSubscriptionModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.snavigation.SNavigationActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

/**
 * The application: app-wide state (support server, subscription answer, app lists, current
 * activity, exit logo) and the skin rules that decide which home screen opens.
 */
public class MyApplication extends Application implements Configuration.Provider {

    /**
     * System property that points the support server elsewhere (for example a stand-in server on
     * this machine). Read once when the application is created.
     */
    public static final String API_SUPPORT_DOMAIN_PROPERTY = "welvetro.api_support_domain";

    /**
     * Base URL of the support server (provisioning, franchise list, short code, search, tutorials,
     * app deployment).
     */
    public static String API_SUPPORT_DOMAIN = BuildConfig.BASEURL;

    /**
     * Set by screens just before they open another app or a store page, so that the coming stay in
     * the background is known to be intended; cleared when the app comes back to the foreground.
     */
    public static boolean mAppPause = false;

    /**
     * True while no activity of the app is started (the app is behind another app or the launcher).
     */
    public static boolean mAppInBackground = true;

    /**
     * Exit-screen logo, downloaded once per style so that the exit screen need not fetch it.
     */
    public static Drawable finishDrawable = null;

    /**
     * Last answer of the subscription check; null until a check has answered.
     */
    public static CheckSubscriptionModel mCheckSubscriptionModel = null;

    /**
     * The no-internet dialog while it is showing, else null.
     */
    public static Dialog mNoInterNetDialog = null;

    /**
     * Set in attachBaseContext and again in onCreate; getInstance and the skin getters read it, so
     * they work only once the application exists.
     */
    private static MyApplication instance;
    /**
     * Weak, so the application never keeps a destroyed activity alive; it holds null until the
     * first resume.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * The URL the cached finishDrawable came from; it is set only together with a non-null
     * drawable.
     */
    private static String finishDrawableUrl = null;
    /**
     * The user whose subscription mCheckSubscriptionModel holds.
     */
    private static String subscriptionUserId = null;
    /**
     * A single thread, so logo downloads run one after another and the one queued last writes
     * last.
     */
    private static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Counts activities that are started but not yet stopped; reaching 0 marks the app as in the
     * background.
     */
    private int startedActivities = 0;
    private DynamicCapabilityReporter dynamicCapabilityReporter;
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    /**
     * A push that reports a subscription change makes the app ask the server again.
     */
    private final BroadcastReceiver subscriptionChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when loadPrefs returns 1, the same logged-in test that onCreate uses.
            if (AppPreferences.loadPrefs(context) == 1) {
                checkSubscription(null);
            }
        }
    };

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set this early: content providers are created before onCreate and may ask for it.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Resolved before anything builds API clients, so every request of the process uses this
        // base URL.
        API_SUPPORT_DOMAIN = readApiSupportDomain();

        FirebaseApp.initializeApp(this);
        // Crashes on any thread without its own handler go to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // Registered in onCreate, before any activity starts, so the start and stop counts begin
        // from zero.
        registerActivityLifecycleCallbacks(new ActivityTracker());

        // Connectivity changes reach ConnectivityReceiver only through a runtime registration (a
        // manifest receiver no longer gets them); the app's own ACTION_NO_INTERNET, sent to this
        // package, reaches the manifest's receiver.
        MasterActivity.registerBroadcastReceiver(this, connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Registered at runtime like the connectivity receiver; while the process lives, a
        // SUBSCRIPTION_CHANGED broadcast triggers checkSubscription.
        MasterActivity.registerBroadcastReceiver(this, subscriptionChangedReceiver, new IntentFilter(Constants.SUBSCRIPTION_CHANGED));

        // A user who stays logged in across launches gets the subscription answer before the
        // guide or Live TV asks for it.
        if (AppPreferences.loadPrefs(this) == 1) {
            // No callback is passed, so the answer only lands in mCheckSubscriptionModel.
            checkSubscription(null);
        }
    }

    /**
     * WorkManager's own on-demand initialisation uses this configuration the first time
     * WorkManager.getInstance(context) is called (unless a test initialised it first).
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Debug builds log WorkManager at DEBUG, release builds at INFO.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(BuildConfig.DEBUG ? Log.DEBUG : Log.INFO)
                .build();
    }

    /**
     * The support server URL from the system property, else BuildConfig.BASEURL; Retrofit needs
     * the trailing slash.
     */
    private static String readApiSupportDomain() {
        // A blank or missing property falls back to BuildConfig.BASEURL. Surrounding spaces are
        // trimmed and a missing final slash is added, e.g. "x/v1" becomes "x/v1/".
        String url = System.getProperty(API_SUPPORT_DOMAIN_PROPERTY, BuildConfig.BASEURL);
        if (url == null || url.trim().isEmpty()) {
            url = BuildConfig.BASEURL;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    //region skin and franchise rules

    public static String getSelectedSkinId() {
        // Reads through instance, so it works only after attachBaseContext has run.
        return AppPreferences.getPrefs(instance, Constants.SKINID);
    }

    public static String getSelectedSkinLayout() {
        return AppPreferences.getPrefs(instance, Constants.SKINLayout);
    }

    public static String loadFranchise(Context context) {
        return AppPreferences.loadProvision(context).getFranchise();
    }

    /**
     * The skin type "hospitality" hides the user's own settings (skin, profile, devices, decoder)
     * and favourites.
     */
    public static boolean isSkinTypeHospitality(Context context) {
        // The stored value is trimmed and compared ignoring case, so the same type written with
        // stray spaces or other capitals still matches.
        return AppPreferences.getPrefs(context, Constants.SKINType).trim().equalsIgnoreCase(Constants.HOSPITALITY_SKIN_TYPE);
    }

    /**
     * The home a skin opens. The stored layout decides first ("top", "side", "banner"); without one
     * the skin id does ("1" top, "2" side, "4" residential, any other id hospitality); without
     * either the franchise name. A banner layout is residential when the skin id or franchise says
     * so, hospitality otherwise.
     */
    private static Franchise resolveFranchise(String franchise, String skinId, String skinLayout) {
        // Nulls become empty strings, so each level below needs only an isEmpty test.
        franchise = franchise == null ? "" : franchise.trim();
        skinId = skinId == null ? "" : skinId.trim();
        skinLayout = skinLayout == null ? "" : skinLayout.trim();

        // An unrecognised layout does not return here; it falls through to the skin-id rules.
        if (!skinLayout.isEmpty()) {
            if (skinLayout.equalsIgnoreCase(Franchise.WELVETRO.skinLayout)) {
                return Franchise.WELVETRO;
            } else if (skinLayout.equalsIgnoreCase(Franchise.SNAVIGATION.skinLayout)) {
                return Franchise.SNAVIGATION;
            } else if (skinLayout.equalsIgnoreCase(Franchise.HOSPITALITY.skinLayout)) {
                // For example, banner with skin id "4", or with a franchise equal to RESIDENTIAL's
                // name, gives RESIDENTIAL; banner with skin id "7" gives HOSPITALITY.
                if (skinId.equals(Franchise.RESIDENTIAL.skinId) || franchise.equalsIgnoreCase(Franchise.RESIDENTIAL.franchise)) {
                    return Franchise.RESIDENTIAL;
                }
                return Franchise.HOSPITALITY;
            }
        }
        if (!skinId.isEmpty()) {
            if (skinId.equals(Franchise.WELVETRO.skinId)) {
                return Franchise.WELVETRO;
            } else if (skinId.equals(Franchise.SNAVIGATION.skinId)) {
                return Franchise.SNAVIGATION;
            } else if (skinId.equals(Franchise.RESIDENTIAL.skinId)) {
                return Franchise.RESIDENTIAL;
            }
            // Any non-empty id that is not listed, e.g. "7", is hospitality, and the franchise
            // name is then never consulted.
            return Franchise.HOSPITALITY;
        }
        // Last resort is a match on the franchise name. Values with an empty franchise are skipped
        // so that an empty name cannot match them, and no match gives DEFAULT.
        for (Franchise value : Franchise.values()) {
            if (!value.franchise.isEmpty() && value.franchise.equalsIgnoreCase(franchise)) {
                return value;
            }
        }
        return Franchise.DEFAULT;
    }

    public static boolean isWelveTroFranchise(String franchise, String skinId, String skinLayout) {
        Franchise resolved = resolveFranchise(franchise, skinId, skinLayout);
        // DEFAULT counts as the top-navigation skin, so with nothing stored the app behaves as
        // WELVETRO.
        return resolved == Franchise.WELVETRO || resolved == Franchise.DEFAULT;
    }

    public static boolean isSNavigationFranchise(String franchise, String skinId, String skinLayout) {
        return resolveFranchise(franchise, skinId, skinLayout) == Franchise.SNAVIGATION;
    }

    public static boolean isHospitalityFranchise(String franchise, String skinId, String skinLayout) {
        return resolveFranchise(franchise, skinId, skinLayout) == Franchise.HOSPITALITY;
    }

    public static boolean isResidentialFranchise(String franchise, String skinId, String skinLayout) {
        return resolveFranchise(franchise, skinId, skinLayout) == Franchise.RESIDENTIAL;
    }

    /**
     * The intent that opens the home of the stored skin: top navigation, side navigation or the
     * banner home of the hospitality and residential skins.
     */
    public static Intent checkFranchiseSetIntent(Activity activity) {
        Franchise franchise = resolveFranchise(loadFranchise(activity), getSelectedSkinId(), getSelectedSkinLayout());
        Class<?> home;
        // WELVETRO and DEFAULT both fall to the last branch and open YFActivity.
        if (franchise == Franchise.SNAVIGATION) {
            home = SNavigationActivity.class;
        } else if (franchise == Franchise.HOSPITALITY || franchise == Franchise.RESIDENTIAL) {
            home = HomeActivity.class;
        } else {
            home = YFActivity.class;
        }
        return new Intent(activity, home);
    }

    /**
     * Returns to the home of the stored skin: an existing home below is brought back (everything
     * above it is closed), otherwise a new one is opened.
     */
    public static void checkFranchiseLoadScreen(Activity activity) {
        Intent intent = checkFranchiseSetIntent(activity);
        // CLEAR_TOP with SINGLE_TOP reuses an existing home instance, which receives onNewIntent,
        // instead of recreating it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static boolean isProIdiomEnabled() {
        return BuildConfig.ENABLE_PROIDIOM;
    }

    //endregion

    //region current activity

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static String getCurrentActivityName() {
        Activity activity = currentActivity.get();
        // Returns an empty string rather than null when no activity is current, so callers can log
        // or compare the name directly.
        return activity == null ? "" : activity.getClass().getSimpleName();
    }

    /**
     * Tracks the resumed activity, whether the app is in the foreground, and hands connectivity
     * changes to the resumed activity when it listens for them.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // Only the first start after the count was zero marks the return to the foreground.
            startedActivities++;
            if (mAppInBackground) {
                mAppInBackground = false;
                // Back from the app or store that was opened on purpose.
                mAppPause = false;
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Set on resume rather than start, so it names the activity the user is interacting
            // with.
            currentActivity = new WeakReference<>(activity);
            if (activity instanceof ConnectivityReceiver.ConnectivityReceiverListener) {
                // Only listening activities become the target; resuming a non-listening one leaves
                // the previous listener in place.
                ConnectivityReceiver.connectivityReceiverListener = (ConnectivityReceiver.ConnectivityReceiverListener) activity;
            }
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            // Clamped at zero so that an unmatched stop can never make the count negative.
            startedActivities = Math.max(0, startedActivities - 1);
            if (startedActivities == 0) {
                // Switching between two of the app's activities does not mark the background,
                // because the new one starts before the old one stops; only a count of zero, such
                // as after going to the launcher, does.
                mAppInBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // Cleared only if the destroyed activity is still the current one, so a newer resumed
            // activity is kept.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
            // The static listener is dropped along with its activity, so it does not keep that
            // activity alive.
            if (ConnectivityReceiver.connectivityReceiverListener == activity) {
                ConnectivityReceiver.connectivityReceiverListener = null;
            }
        }
    }

    //endregion

    //region exit logo

    /**
     * Downloads the exit logo of the current style in the background (once per URL), for the exit
     * screen. Without an exit logo in the style the cached one is dropped.
     */
    public static void setFinishDrawable() {
        // mStyleModel can still be null before the splash has loaded the style; that counts as
        // having no logo.
        StyleExit exit = SplashActivity.mStyleModel == null ? null : SplashActivity.mStyleModel.getExit();
        final String url = exit == null ? null : exit.getLogoImage();
        if (url == null || url.trim().isEmpty()) {
            finishDrawable = null;
            finishDrawableUrl = null;
            return;
        }
        // The same URL with a loaded drawable needs nothing. The same URL after a failed download
        // is tried again, because a failure leaves finishDrawableUrl null.
        if (url.equals(finishDrawableUrl) && finishDrawable != null) {
            return;
        }
        backgroundExecutor.execute(() -> {
            try {
                Drawable drawable = FinishFragment.drawableFromUrl(url);
                if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null) {
                    // Undecodable data: leave it to the exit screen's own fallback.
                    drawable = null;
                }
                // Written from the background thread; the exit screen takes whatever is there when
                // it opens, which may still be null.
                finishDrawable = drawable;
                finishDrawableUrl = drawable == null ? null : url;
            } catch (Exception e) {
                Logger.e(e);
                finishDrawable = null;
                finishDrawableUrl = null;
            }
        });
    }

    //endregion

    //region server calls

    /**
     * Asks the control server which packages the user is subscribed to and keeps the answer in
     * mCheckSubscriptionModel. The callback (may be null) hears success once the answer is kept,
     * failure when there is no network, no login, an error answer or an unreadable one; on failure
     * the previous answer of the same user stays (another user's is dropped first).
     */
    public void checkSubscription(final APIClient.APICallback apiCallback) {
        // A change of user clears the previous user's answer before any request, so a failed check
        // never leaves another user's packages in place.
        final String userId = AppPreferences.getUserData(this).getUserId();
        if (!userId.equals(subscriptionUserId)) {
            mCheckSubscriptionModel = null;
            subscriptionUserId = null;
        }
        final APIClient.APICallback callback = new APIClient.APICallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Gson returns null for empty input, and that is treated as an unreadable
                    // answer.
                    CheckSubscriptionModel model = new Gson().fromJson(response, CheckSubscriptionModel.class);
                    if (model == null) {
                        throw new IllegalStateException("Empty subscription answer");
                    }
                    // A missing package list becomes an empty one, so readers can call size() and
                    // iterate without null checks.
                    if (model.getResponseObject() == null) {
                        model.setResponseObject(new ArrayList<>());
                    }
                    mCheckSubscriptionModel = model;
                    // Recorded only on success, which ties the kept answer to the user it belongs
                    // to.
                    subscriptionUserId = userId;
                    Logger.e("checkSubscription -> packages=" + model.getResponseObject().size());
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
                    // Routed through this wrapper's own onFailure, so the caller hears one
                    // failure; the return skips the success call.
                    onFailure("Unable to read the subscription details.", -1, "checkSubscription");
                    return;
                }
                // The caller hears success only once mCheckSubscriptionModel holds the new answer.
                if (apiCallback != null) {
                    apiCallback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(String error, int code, String url) {
                Logger.e("checkSubscription -> failed " + code + " " + error);
                if (apiCallback != null) {
                    apiCallback.onFailure(error, code, url);
                }
            }
        };

        String token = AppPreferences.loadToken(this);
        if (token == null || token.isEmpty()) {
            // In the no-login and offline cases, failure is reported synchronously, before this
            // method returns.
            callback.onFailure("Not logged in.", -1, "checkSubscription");
            return;
        }
        // APIClient.callAPI drops a request silently when offline; the caller still hears of it.
        if (!ConnectivityReceiver.isConnected()) {
            callback.onFailure("No internet connection.", -1, "checkSubscription");
            return;
        }
        // The request goes to the provision's control server, not to API_SUPPORT_DOMAIN.
        APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(this).getControl()).create(APIInterface.class);
        Call<String> call = apiInterface.checkSubscription(token, MasterActivity.getExtraParameters(this));
        APIClient.callAPI(null, call, callback);
    }

    /**
     * Reloads the app lists for the logged-in user (the lists of a previous user are dropped).
     */
    public void getApps() {
        // The lists are emptied first, so until the answer arrives, or if it fails, the guides see
        // no apps rather than a previous user's.
        YFActivity.mAppList = new ArrayList<>();
        YFActivity.mAppChannelID = new ArrayList<>();
        apiCallForAppsLanding();
    }

    /**
     * Fetches the apps landing and fills YFActivity.mAppList (hospitality skins keep only the
     * hospitality apps) and YFActivity.mAppChannelID (the channel ids listed in the apps'
     * wtve_ids), which the guides use to offer an app for a channel.
     */
    public void apiCallForAppsLanding() {
        String token = AppPreferences.loadToken(this);
        if (token == null || token.isEmpty()) {
            // Without a login nothing is requested, and the lists stay as they are.
            return;
        }
        APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(this).getControl()).create(APIInterface.class);
        Call<String> call = apiInterface.postApp(token,
                AppPreferences.getUserData(this).getUserId(),
                MasterActivity.getDeviceID(),
                AppPreferences.loadProvision(this).getRegionId(),
                MasterActivity.getDeviceType());
        APIClient.callAPI(null, call, new APIClient.APICallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    ApplicationModel model = new Gson().fromJson(response, ApplicationModel.class);
                    if (model == null || model.getDefaults() == null) {
                        // An unreadable or empty answer leaves the current lists untouched.
                        return;
                    }
                    // The skin type is read once per answer, so a skin change during the request
                    // takes effect on the next fetch.
                    boolean hospitality = isSkinTypeHospitality(MyApplication.this);
                    ArrayList<ApplicationAppModel> apps = new ArrayList<>();
                    ArrayList<String> channelIds = new ArrayList<>();
                    for (ApplicationDefaultModel defaults : model.getDefaults()) {
                        if (defaults == null || defaults.getApps() == null) {
                            continue;
                        }
                        for (ApplicationAppModel app : defaults.getApps()) {
                            if (hospitality && !app.isHospitality()) {
                                continue;
                            }
                            apps.add(app);
                            // Ids may be separated by any mix of commas, semicolons and
                            // whitespace. For example, "12, 34;34 56" yields 12, 34 and 56, and
                            // duplicates across all apps are kept once. A leading separator
                            // produces an empty first piece, which the isEmpty check drops.
                            for (String channelId : app.getWtve_ids().split("[,;\\s]+")) {
                                if (!channelId.isEmpty() && !channelIds.contains(channelId)) {
                                    channelIds.add(channelId);
                                }
                            }
                        }
                    }
                    // Both lists are built aside and swapped in at the end, so readers never see a
                    // half-filled list.
                    YFActivity.mAppList = apps;
                    YFActivity.mAppChannelID = channelIds;
                    Logger.e("apiCallForAppsLanding -> apps=" + apps.size() + " channels=" + channelIds.size());
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
                }
            }

            @Override
            public void onFailure(String error, int code, String url) {
                Logger.e("apiCallForAppsLanding -> failed " + code + " " + error);
            }
        });
    }

    //endregion

    /**
     * The Alexa capability reporter, made on first use.
     */
    public synchronized DynamicCapabilityReporter getDynamicCapabilityReporter() {
        // Synchronized, so two threads asking at the same moment get the same reporter.
        if (dynamicCapabilityReporter == null) {
            dynamicCapabilityReporter = new DynamicCapabilityReporter(this);
        }
        return dynamicCapabilityReporter;
    }
}
