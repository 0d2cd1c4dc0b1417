/*
 * Asks the server for app deployment settings and decides whether to show a forced or an optional
 * update prompt by comparing the returned versions with the build version. checkForUpdates runs
 * the request on a background executor. The success callback parses the JSON into AppDeployModel,
 * applies the preference-based gates, and posts showAppUpdateDialog to the main thread, which
 * starts AppUpdateDialogActivity. Preferences shared with that activity carry state between runs:
 * KEY_CHECK_FOR_APP_UPDATE lets one check through, KEY_OPTIONAL_UPGRADE_VERSION and
 * KEY_OPTIONAL_UPDATE_FOUND_DAY track the optional version first seen, and
 * KEY_LAST_APP_UPDATE_SHOW limits optional prompts to one per day.
 */
package com.welvetro.access.app_update;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.AppDeployModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;

import java.io.Reader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class VersionCheckUtil {

    private AppUpdateListener appUpdateListener;
    /**
     * Used for preferences, the token, the extra request parameters and for starting the dialog
     * activity, so it must be non-null by the time checkForUpdates runs.
     */
    private MasterActivity activity;

    public VersionCheckUtil(MasterActivity activity) {
        this.activity = activity;
        // Fired on the main thread after a prompt is posted; appUpdateRequired broadcasts
        // ACTION_APP_UPDATE through the activity so other receivers learn that a prompt is up.
        appUpdateListener = new AppUpdateListener() {
            @Override
            public void appUpdateRequired() {
                if(activity != null){
                    activity.sendBroadcast(new Intent("ACTION_APP_UPDATE"));
                }
            }

            @Override
            public void appUpdateNotRequired() {

            }
        };
    }

    private void callAppDeploymentApi() {

        final APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Map<String, String> map = activity.getExtraParameters();
        Call<String> call = apiInterface.appDeployment(AppPreferences.loadToken(activity), map);

        // The request runs on a newly created single-thread executor, so the caller is not
        // blocked. This handler, bound to the main looper, carries the dialog start and listener
        // call back to the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> APIClient.callAPI(null, call, new APIClient.APICallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Reader reader = new StringReader(response);
                    // Stored in the field rather than a local variable so the posted lambdas and
                    // showAppUpdateDialog read the same parsed model.
                    appDeployModel = gson.fromJson(reader, AppDeployModel.class);

                    if (appDeployModel != null) {
                        // Any status other than 1 ends the check without touching preferences.
                        if (appDeployModel.getStatus() != 1) {
                            return;
                        }

                        boolean isCheckForAppUpdate = AppPreferences.getBoolean(activity, "KEY_CHECK_FOR_APP_UPDATE");
                        Logger.e("appUpdate: isCheckForAppUpdate =" + isCheckForAppUpdate);
                        // The flag is cleared just below, before any version comparison. One true
                        // value therefore permits a single pass whatever its outcome, and the
                        // dialog activity also clears it when the prompt is cancelled or
                        // postponed.
                        if (!isCheckForAppUpdate) {
                            return;
                        }

                        AppPreferences.savePrefs(activity, "KEY_CHECK_FOR_APP_UPDATE", false);
                        // Versions are compared by their dot-separated parts as numbers, one by
                        // one (compareVersions), so "1.8.81-debug" is 1.8.81 and older than 1.9.3.
                        final String currentVersion = "1.8.81-debug".replaceAll("[^0-9.]", "");

                        // Check force update
                        try {
                            // Characters other than digits and dots are stripped so a suffix never
                            // reaches Integer.parseInt in compareVersions.
                            final String forceUpgradeVersion = appDeployModel.getForceUpgradeVersion().replaceAll("[^0-9.]", "");
                            Logger.releaseLog("appUpdate: forceUpgradeVersion=" + forceUpgradeVersion + ", current=" + currentVersion);

                            // When the server's force version is newer, the remembered optional
                            // version is cleared, the forced dialog is posted and the return skips
                            // the optional check.
                            if (compareVersions(forceUpgradeVersion, currentVersion) > 0) {
                                AppPreferences.savePrefs(activity, "KEY_OPTIONAL_UPGRADE_VERSION", "");

                                handler.post(() -> {
                                    showAppUpdateDialog(true,
                                            appDeployModel.getForceUpgradeTitle(),
                                            appDeployModel.getForceUpgradeMessage());
                                    if (appUpdateListener != null) {
                                        appUpdateListener.appUpdateRequired();
                                    }
                                });
                                return;
                            }
                        } catch (Exception e) {
                            // A failure here, such as a missing force version, is recorded with
                            // the raw response, and the optional check still runs.
                            ExceptionHandler.recordException(new Exception(response + "->" + e));
                        }

                        // Check optional update
                        try {
                            final int repeatDays = appDeployModel.getOptionalUpgradePopupRepeatDays();
                            final String optionalUpgradeVersion = appDeployModel.getOptionalUpgradeVersion().replaceAll("[^0-9.]", "");
                            Logger.e("appUpdate: optionalUpgradeVersion=" + optionalUpgradeVersion + ", current=" + currentVersion);

                            // Reset saved values if any
                            String optionalUpgradeVersionPref = AppPreferences.getPrefs(activity, "KEY_OPTIONAL_UPGRADE_VERSION");
                            optionalUpgradeVersionPref = optionalUpgradeVersionPref.replaceAll("[^0-9.]", "");
                            // A remembered optional version that is no longer newer than this
                            // build is cleared so a newer optional version can start its own
                            // repeat window. For example, a remembered "1.8.81" compares 0 against
                            // 1.8.81 and is cleared.
                            if (!optionalUpgradeVersionPref.isEmpty() && compareVersions(optionalUpgradeVersionPref, currentVersion) <= 0) {
                                AppPreferences.savePrefs(activity, "KEY_OPTIONAL_UPGRADE_VERSION", "");
                            }

                            // Check optional value if it greater than current app version
                            if (compareVersions(optionalUpgradeVersion, currentVersion) <= 0) {
                                return;
                            }

                            // check if optional upgrade version is set and if not then set the current date
                            if (AppPreferences.getPrefs(activity, "KEY_OPTIONAL_UPGRADE_VERSION").isEmpty()) {
                                AppPreferences.savePrefs(activity, "KEY_OPTIONAL_UPDATE_FOUND_DAY", Calendar.getInstance().getTimeInMillis());
                                AppPreferences.savePrefs(activity, "KEY_OPTIONAL_UPGRADE_VERSION", appDeployModel.getOptionalUpgradeVersion());

                                // Make last app update showing days as last 2 days than current day, to get the update popup immediately
                                Calendar c = Calendar.getInstance();
                                c.add(Calendar.DATE, -2);
                                AppPreferences.savePrefs(activity, "KEY_LAST_APP_UPDATE_SHOW", c.getTimeInMillis());
                            }

                            // Return if not visible today
                            boolean isAppUpdateVisibleToday = isAppUpdateVisibleToday();
                            if (!isAppUpdateVisibleToday) {
                                return;
                            }

                            long optionalVersionFoundDay = AppPreferences.getLong(activity, "KEY_OPTIONAL_UPDATE_FOUND_DAY");
                            long today = Calendar.getInstance().getTimeInMillis();

                            // The prompt shows only while at most repeatDays days have passed
                            // since the version was first found. For repeatDays 3, the window is 3
                            // × 86,400,000 = 259,200,000 ms; after that, the optional prompt stops
                            // until the remembered version is cleared. The multiplication uses a
                            // long literal so large day counts do not overflow int.
                            if (today - optionalVersionFoundDay <= repeatDays * 86400000L) {
                                handler.post(() -> {
                                    showAppUpdateDialog(false,
                                            appDeployModel.getOptionalUpgradeTitle(),
                                            appDeployModel.getOptionalUpgradeMessage());
                                    if(appUpdateListener != null){
                                        appUpdateListener.appUpdateRequired();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ExceptionHandler.recordException(new Exception(response + "->" + e));
                        }
                    }

                } catch (Exception e) {
                    Logger.e(e);
                    // Parse errors and any other failure in this callback are logged and recorded
                    // together with the response text.
                    ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
                }
            }

            @Override
            public void onFailure(String error, int responseCode, String url) {

            }
        }));
    }

    private AppDeployModel appDeployModel = null;

    /** Compares two versions part by part as numbers: 2.0.0 and 1.9.3 are both newer than 1.8.81. */
    public static int compareVersions(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            // Missing or empty parts count as 0, so "1.2" equals "1.2.0". Comparing "1.8.81" with
            // "1.9.3" returns a negative value at the second part, because 8 < 9. A part too large
            // for int makes parseInt throw, and the callers in this class catch that.
            int part = i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
            int otherPart = i < otherParts.length && !otherParts[i].isEmpty() ? Integer.parseInt(otherParts[i]) : 0;
            if (part != otherPart) {
                return Integer.compare(part, otherPart);
            }
        }
        return 0;
    }

    /**
     * The method returns at once; the result arrives only through the posted dialog and the
     * listener.
     */
    public void checkForUpdates() {
        callAppDeploymentApi();
    }

    private boolean isAppUpdateVisibleToday() {
        try {
            // Extract day data from the time in milliseconds
            Calendar lastVisibleCal = Calendar.getInstance();
            long lastAppUpdateShownTimeInMillis = AppPreferences.getLong(activity, "KEY_LAST_APP_UPDATE_SHOW");
            lastVisibleCal.setTimeInMillis(lastAppUpdateShownTimeInMillis);

            // Extract finally current time to compare days
            Calendar currentCal = Calendar.getInstance();

            // Format day data for lastVisibleDate and currentDate
            String lastVisibleDate = String.format(Locale.US, "%04d%02d%02d", lastVisibleCal.get(Calendar.YEAR),
                    lastVisibleCal.get(Calendar.MONTH), lastVisibleCal.get(Calendar.DAY_OF_MONTH));
            // Each date becomes a number shaped like yyyyMMdd. Calendar.MONTH is zero-based in
            // both strings, so the two numbers stay comparable, and with fixed-width padding a
            // later day gives a larger number.
            String currentDate = String.format(Locale.US, "%04d%02d%02d", currentCal.get(Calendar.YEAR),
                    currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));

            // If currentDate is greater than lastVisibleDate then
            // it means app update dialog should be visible today
            Logger.releaseLog("isAppUpdateVisibleToday: lastVisibleDate=" + lastVisibleDate + ", currentDate=" + currentDate);
            // The comparison is strictly greater, so a prompt already shown today blocks another
            // one. Any exception returns false and hides the prompt.
            return Integer.parseInt(currentDate) > Integer.parseInt(lastVisibleDate);
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }

    /**
     * Runs on the main thread through the handler. It passes the force flag and texts that
     * AppUpdateDialogActivity reads and starts that activity in a new task.
     */
    public void showAppUpdateDialog(boolean isForceUpdate, String title, String message) {
        Intent intent = new Intent(activity, AppUpdateDialogActivity.class);
        intent.putExtra("isForceUpdate", isForceUpdate);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("appDeployModel", appDeployModel);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Callbacks fired after a prompt is posted; the constructor supplies the implementation used
     * by this class.
     */
    public interface AppUpdateListener {
        void appUpdateRequired();
        void appUpdateNotRequired();
    }
}
