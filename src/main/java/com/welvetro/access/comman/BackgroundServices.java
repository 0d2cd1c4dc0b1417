/*
 * A started service that keeps its live instance in a static field and, once created, runs three
 * repeating background polls: the user profile, the EPG and channel versions, and the
 * subscription. Each poll makes an API call and then queues its own next run on a shared scheduled
 * executor after a random delay of a few minutes. The profile poll stops rescheduling when it
 * broadcasts a logout, a locked account or a device-limit event. The profile response refreshes
 * the saved user data and MasterActivity.myDeviceList. The version response starts
 * MasterActivity.downloadEPGData when a newer version is reported or the EPG base date is over
 * four days old.
 */
package com.welvetro.access.comman;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.app_update.VersionCheckUtil;
import com.welvetro.access.model.device.MyDeviceModelData;
import com.welvetro.access.model.device.MyProfileModel;
import com.welvetro.access.model.epg.EPGVersionModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;

import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class BackgroundServices extends Service {
    /**
     * Set when onCreate finds another instance already registered. onDestroy consumes it once and
     * resets it to false, so destroying that duplicate leaves the scheduler and instance
     * untouched.
     */
    private static boolean isDuplicateInstance = false;
    /**
     * The running service. startService checks it to avoid sending another start intent, and
     * onDestroy and stopService clear it.
     */
    private static BackgroundServices instance = null;

    /**
     * The instance is only set in onCreate, so calls made before the service has been created
     * still send an intent.
     */
    public static void startService(Context context) {
        if (instance == null) {
            Intent ias = new Intent(context, BackgroundServices.class);
            context.startService(ias);
            Logger.e("BackgroundService started");
        }
    }

    public static BackgroundServices getInstance() {
        return instance;
    }

    /**
     * Calls onDestroy directly instead of going through the system; onDestroy shuts the scheduler
     * down and calls stopSelf.
     */
    public static void stopService() {
        if (instance != null) {
            Logger.e("BackgroundService stopped");
            instance.onDestroy();
            instance = null;
        }
    }

    private Context context = null;

    /**
     * Static and shared by all three polls. Once it is shut down, each schedule method returns
     * early, so the polls stop rescheduling themselves.
     */
    private static ScheduledExecutorService scheduler = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used as a started service.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // With a plain shutdown, the default ScheduledThreadPoolExecutor policy still runs delayed
        // tasks that are already queued. Any rescheduling those tasks attempt returns early,
        // because isShutdown is then true.
        try {
            if (scheduler != null && !scheduler.isTerminated()) {
                scheduler.shutdown();
            }
            stopSelf();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A second live instance marks itself as a duplicate and asks to stop, so its later
        // onDestroy skips shutting down the shared scheduler.
        if (instance != null) {
            isDuplicateInstance = true;
            BackgroundServices.this.stopSelf();
        }
        context = this;
        instance = this;
        scheduler = Executors.newScheduledThreadPool(3);
        // The first profile call runs at once; later ones are queued on the scheduler by
        // scheduleProfileAPI.
        getProfile();
        Calendar cToday = Calendar.getInstance();
        Calendar epgbaseTime = Calendar.getInstance();
        // Both dates are truncated to midnight, so the difference counts calendar days. For
        // example, a base date of yesterday at 23:00 and a current time of 00:30 gives midnights
        // 24 hours apart, which is one day.
        epgbaseTime.setTimeInMillis(AppPreferences.getLong(BackgroundServices.this, "EPG_base_Date"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        Logger.e("BackgroundService created");
        long startTime = MasterActivity.resetToMidnight(cToday);
        long endTime = MasterActivity.resetToMidnight(epgbaseTime);

        long diff = startTime - endTime;
        int dayDifference = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        Logger.epg("Background Service: EPG Base Time =>" + simpleDateFormat.format(epgbaseTime.getTimeInMillis()) + " Current Day =>" + simpleDateFormat.format(cToday.getTimeInMillis()) + " dayDifference=" + dayDifference);
        // A base date at least one day old triggers an immediate version check; otherwise the
        // first check waits 6 to 9 minutes. Both paths keep polling afterwards.
        if (dayDifference >= 1) {
            checkEPGVersion();
        } else {
            scheduleCheckingEPGVersionAPI();
        }
        // The subscription is checked immediately, and checkSubscription reschedules every later
        // check.
        checkSubscription();
    }

    private void scheduleProfileAPI() {
        if (scheduler.isShutdown()) return;
        int delay = getRandomDelay(3, 5); // 3 to 5 minutes
        Logger.e("Profile Delay=" + delay);
        scheduler.schedule(() -> {
            getProfile();
        }, delay, TimeUnit.MINUTES); // Delay in minutes
    }

    private void scheduleCheckingEPGVersionAPI() {
        if (scheduler.isShutdown()) return;
        int delay = getRandomDelay(6, 9); // 6 to 9 minutes
        Logger.e("CheckEPGVersion Delay=" + delay);
        scheduler.schedule(() -> {
            checkEPGVersion();
        }, delay, TimeUnit.MINUTES); // Delay in minutes
    }

    private void scheduleCheckingSubscriptionAPI() {
        if (scheduler.isShutdown()) return;
        int delay = getRandomDelay(6, 9); // 6 to 9 minutes
        Logger.e("CheckSubscription Delay=" + delay);
        scheduler.schedule(() -> {
            checkSubscription();
        }, delay, TimeUnit.MINUTES); // Delay in minutes
    }

    /**
     * Returns a value from min to max inclusive. For (6, 9), nextInt(4) gives 0 to 3, and adding 6
     * gives 6 to 9. Random.nextInt throws IllegalArgumentException if max is less than min.
     */
    private int getRandomDelay(int min, int max) {
        return new Random().nextInt(max - min + 1) + min;
    }

    private void getProfile() {
        Logger.e("BackgroundService -> getProfile()");
        try {
            // With no saved username there is no call and nothing is rescheduled, so profile
            // polling stops until getProfile is called again.
            if (getPrefs("LOGIN_USERNAME").isEmpty()) {
                Logger.e("BackgroundService -> getProfile return");
                return;
            }
        } catch (Exception e) {
            Logger.e(e);
            return;
        }

        // The request runs on a new single-thread executor, and broadcasts are posted to the main
        // looper through this handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            APIInterface apiService = APIClient.getClient(AppPreferences.loadProvision(this).getMiddleware()).create(APIInterface.class);
            Call<String> call = apiService.getProfile(getPrefs("LOGIN_TOKEN"), getPrefs("LOGIN_USERNAME"));

            APIClient.callAPI(null, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Gson gSon = new Gson();
                        Reader reader = new StringReader(response);
                        MyProfileModel myDeviceModel = gSon.fromJson(reader, MyProfileModel.class);

                        // The list is replaced before parsing, so a parse failure can leave it
                        // empty or only partly filled.
                        MasterActivity.myDeviceList = new ArrayList<>();
                        int deviceCount = 0;
                        String deviceId = AppPreferences.getUserData(getApplicationContext()).getDeviceId();
                        // Starts true and is cleared only when this device's id is found among the
                        // active counted devices. A response without device data therefore leads
                        // to a logout broadcast.
                        boolean isLogOut = true;
                        // Only the first response object that carries user data is used
                        for (int i = 0; i < myDeviceModel.getResponseObject().size(); i++) {
                            List<MyProfileModel.UserDatum> userData = myDeviceModel.getResponseObject().get(i).getUserData();
                            if (userData == null) continue;
                            for (MyProfileModel.UserDatum profileData : userData) {
                                // A locked account broadcasts the lock message and returns from
                                // onSuccess, so profile polling is not rescheduled.
                                if (profileData.getAccountLock()) {
                                    handler.post(() -> {
                                        sendBroadcast(new Intent("com.welvetro.access.maxDeviceReach").putExtra("msg", getString(R.string.account_locked)).setPackage(getPackageName()));
                                    });
                                    return;
                                }
                                // Each entry overwrites the saved user data, so the last entry of
                                // the first non-null list wins.
                                AppPreferences.setUserData(BackgroundServices.this, profileData);
                            }
                            break;
                        }
                        // Only the first response object that carries device data is used
                        for (int i = 0; i < myDeviceModel.getResponseObject().size(); i++) {
                            List<MyDeviceModelData> deviceData = myDeviceModel.getResponseObject().get(i).getDeviceData();
                            if (deviceData == null) continue;
                            for (MyDeviceModelData md : deviceData) {
                                // Only ids containing "CATALIN." are listed. Inactive ones are
                                // added to the list but are not counted toward the limit.
                                if (md.getDeviceId().contains("CATALIN.")) {
                                    if (md.getDeviceActive()) {
                                        deviceCount++;
                                        if (md.getDeviceId().equals(deviceId) && isLogOut) isLogOut = false;
                                    }
                                    MasterActivity.myDeviceList.add(md);
                                }
                            }
                            break;
                        }

                        // Read after the loop, so it reflects the user data just saved.
                        int maxLoginLimit = AppPreferences.getUserData(getApplicationContext()).getMaxLoginLimit();
                        // Logout is checked before the device limit. For example, with a limit of
                        // 2 and three active devices that include this one, 3 > 2 broadcasts
                        // maxDeviceReach. Both branches return without rescheduling.
                        if (isLogOut) {
                            handler.post(() -> {
                                sendBroadcast(new Intent("com.welvetro.access.logout").setPackage(getPackageName()));
                            });
                            return;
                        } else if (deviceCount > maxLoginLimit) {
                            handler.post(() -> {
                                sendBroadcast(new Intent("com.welvetro.access.maxDeviceReach").putExtra("msg", getString(R.string.reach_to_max_device)).setPackage(getPackageName()));
                            });
                            return;
                        }
                    } catch (Exception e) {
                        // Parse errors are logged and recorded together with the raw response, and
                        // then polling continues.
                        Logger.e(e);
                        ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
                    }
                    scheduleProfileAPI();
                }

                @Override
                public void onFailure(String error, int statusCode, String postParam) {
                    // A failed call keeps polling on the usual 3 to 5 minute delay.
                    scheduleProfileAPI();
                }
            });
        });
    }

    public String getPrefs(String key) {
        return AppPreferences.getPrefs(this, key);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e("BackgroundService -> onDestroy() isDuplicateInstance=" + isDuplicateInstance);
        if (isDuplicateInstance) {
            isDuplicateInstance = false;
        } else {
            try {
                Logger.e("BackgroundService -> onDestroy() scheduler=" + scheduler);

                if (scheduler != null) {
                    // shutdownNow cancels the queued delayed tasks of all polls and interrupts any
                    // that are running.
                    scheduler.shutdownNow();
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            instance = null;
            // Calling stopSelf here also stops the service on the stopService path, which calls
            // onDestroy directly.
            stopSelf();
        }
    }

    public void checkSubscription() {
        Logger.e("BackgroundService -> checkSubscription()");
        ((MyApplication) getApplication()).checkSubscription(new APIClient.APICallback() {
            @Override
            public void onSuccess(String response) {
                scheduleCheckingSubscriptionAPI();
            }

            @Override
            public void onFailure(String error, int statusCode, String postParam) {
                scheduleCheckingSubscriptionAPI();
            }
        });
    }

    public void checkEPGVersion() {
        Logger.e("Checking EPG & Channel version from background service");
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // The check time is stored before the request is sent, so it is recorded even when the
            // call fails.
            AppPreferences.setLong(context, "LAST_CHECK_TIME_EPG_VERSION_PREF", Calendar.getInstance().getTimeInMillis());
            APIInterface apiService = APIClient.getClient(AppPreferences.loadProvision(context).getMiddleware()).create(APIInterface.class);
            Call<String> call = apiService.version_data(AppPreferences.loadToken(context));
            APIClient.callAPI(null, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Gson gson = new Gson();
                        Reader reader = new StringReader(response);
                        EPGVersionModel epgVersionModel = gson.fromJson(reader, EPGVersionModel.class);

                        // Within each response object, the EPG version is compared first and then
                        // the channel version. The first newer version found clears
                        // isEPGDownloadStarted, starts a download and breaks out of the loop, so
                        // this loop starts at most one download.
                        for (EPGVersionModel.ResponseObject data : epgVersionModel.getResponseObject()) {
                            // Versions compare by their dot-separated parts as numbers, so
                            // 8.9.0 is newer than 8.8.10 (VersionCheckUtil.compareVersions).
                            String apiEPGVersion = data.getEpgVersion();
                            String apiChannelVersion = data.getChannelVersion();

                            String currentEPGVersion = AppPreferences.getPrefs(context, "EPG_VERSION_PREF");
                            String currentChannelVersion = AppPreferences.getPrefs(context, "CHANNEL_VERSION_PREF");
                            Logger.firebaseLog("Current EPG Version=" + currentEPGVersion + ", API EPG Version=" + apiEPGVersion + " Current Channel Version" + currentChannelVersion + ", API Channel Version=" + apiChannelVersion);
                            AppPreferences.savePrefs(context, "LAST_EPG_VERSION_PREF", "API Version-> EPG:" + apiEPGVersion + ", Channel:" + apiChannelVersion);

                            try {
                                // A stored version of "-" skips the comparison. Exceptions are
                                // caught per check, so a failed EPG comparison still lets the
                                // channel check run.
                                if (!currentEPGVersion.equalsIgnoreCase("-")) {
                                    if (VersionCheckUtil.compareVersions(currentEPGVersion, apiEPGVersion) < 0) {
                                        AppPreferences.savePrefs(context, "isEPGDownloadStarted", false);
                                        MasterActivity.downloadEPGData(BackgroundServices.this);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                            try {
                                if (!currentChannelVersion.equalsIgnoreCase("-")) {
                                    if (VersionCheckUtil.compareVersions(currentChannelVersion, apiChannelVersion) < 0) {
                                        AppPreferences.savePrefs(context, "isEPGDownloadStarted", false);
                                        MasterActivity.downloadEPGData(BackgroundServices.this);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
                        AppPreferences.savePrefs(context, "LAST_EPG_VERSION_PREF", "Error " + e);
                    }
                    try {
                        // This age check runs whatever the version result. For example, a base
                        // date five days old gives 5 > 4 and starts a download.
                        Calendar cToday = Calendar.getInstance();
                        Calendar epgbaseTime = Calendar.getInstance();
                        epgbaseTime.setTimeInMillis(AppPreferences.getLong(BackgroundServices.this.context, "EPG_base_Date"));

                        long startTime = MasterActivity.resetToMidnight(cToday);
                        long endTime = MasterActivity.resetToMidnight(epgbaseTime);

                        long diff = startTime - endTime;
                        int dayDifference = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                        if (dayDifference > 4) {
                            MasterActivity.downloadEPGData(BackgroundServices.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Polling continues after every success, including one whose response failed
                    // to parse.
                    scheduleCheckingEPGVersionAPI();
                }

                @Override
                public void onFailure(String error, int statusCode, String postParam) {
                    scheduleCheckingEPGVersionAPI();
                    // The failure text and status code are saved so the last version-check outcome
                    // can be inspected.
                    AppPreferences.savePrefs(context, "LAST_EPG_VERSION_PREF", "onFailure -" + error + ", code:" + statusCode);
                }
            });
        });
    }
}
