/*
 * Shows a leanback settings screen listing the user's active devices and lets the user sign one of
 * them out so that login can go ahead on this device. The outer fragment builds PrefFragment
 * instances from the alldevice XML and passes the resource id and an optional root key through
 * arguments. Each PrefFragment adds one row per active device from MasterActivity.myDeviceList.
 * Clicking a row sends a logout for that device on a background executor. On success it retries
 * login with the credentials from the host activity's intent extras, stores the session, resets
 * EPG state, checks the subscription and finishes the activity.
 */
package com.welvetro.access.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import com.amazon.A3L.messaging.A3LMessaging;
import com.amazon.A3L.messaging.exception.PlatformNotSupportedException;
import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.AllDeviceActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.device.MyDeviceModelData;
import com.welvetro.access.model.login.LoginModel;
import com.welvetro.access.model.login.LoginResponseObject;
import com.welvetro.access.model.login.LoginUserDatum;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

/**
 * Acts as the dialog TargetFragment, so dialog preferences resolve their target through
 * findPreference below.
 */
public class AllDeviceFragment extends LeanbackSettingsFragment
        implements androidx.preference.DialogPreference.TargetFragment {
    public AllDeviceFragment() {
    }

    /**
     * Argument keys written by buildPreferenceFragment and read back in
     * PrefFragment.onCreatePreferences; both sides must use the same constants.
     */
    private static final String PREFERENCE_ROOT = "root";
    private static final String PREFERENCE_RESOURCE_ID = "preferenceResource";

    // The initial preference fragment, used to look up preferences by key
    private static PreferenceFragment mPreferenceFragment;


    /**
     * The root screen is built with a null root key, so PrefFragment inflates the whole XML, and
     * it is kept in the static field that findPreference searches.
     */
    @Override
    public void onPreferenceStartInitialScreen() {
        mPreferenceFragment = buildPreferenceFragment(R.xml.alldevice, null);
        startPreferenceFragment(mPreferenceFragment);
    }

    /**
     * Reuses the same XML but roots the new fragment at the clicked preference's key; returning
     * true tells leanback the navigation was handled here.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment,
                                             Preference preference) {
        PreferenceFragment frag = buildPreferenceFragment(R.xml.alldevice, preference.getKey());
        startPreferenceFragment(frag);
        return true;
    }

    /**
     * Same as onPreferenceStartFragment, rooted at the nested screen's key.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment,
                                           PreferenceScreen preferenceScreen) {
        PreferenceFragment frag = buildPreferenceFragment(R.xml.alldevice, preferenceScreen.getKey());
        startPreferenceFragment(frag);
        return true;
    }

    /**
     * Always searches the fragment saved by onPreferenceStartInitialScreen, so it must not be
     * called before that method has run.
     */
    @Override
    public Preference findPreference(CharSequence prefKey) {
        return mPreferenceFragment.findPreference(prefKey);
    }


    /**
     * Puts the content in arguments rather than fields, so a framework-recreated fragment still
     * knows which XML and subtree to load.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {

        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt(PREFERENCE_RESOURCE_ID, preferenceResId);
        args.putString(PREFERENCE_ROOT, root);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Public and static so the framework can instantiate it from arguments alone.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment {
        private AllDeviceActivity activity;
        private EditText mEditText;
        private ImageView imgOK, imgDelete;



        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // A null root loads the whole XML; a key makes setPreferencesFromResource inflate only
            // that subtree.
            String root = getArguments().getString(PREFERENCE_ROOT, null);
            int prefResId = getArguments().getInt(PREFERENCE_RESOURCE_ID);
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }
            // The cast requires the host to be AllDeviceActivity, and activity must be set before
            // getAllDevices because the rows use it as their Context.
            activity = (AllDeviceActivity) getActivity();
            getAllDevices();
        }

        /**
         * Only devices whose getDeviceActive is true get a row; inactive ones are skipped. The
         * "pref" category is used without a null check, so the loaded XML must contain it.
         */
        public void getAllDevices() {

            PreferenceScreen keyMessage = (PreferenceScreen) findPreference("keyMessage");
            if (keyMessage != null) {
                keyMessage.setSummary("You are logged in on another device. Do you want to log out from other devices and login on this one?");
            }

            PreferenceCategory keyProfile = (PreferenceCategory) findPreference("pref");
            for (final MyDeviceModelData myDeviceModelData : MasterActivity.myDeviceList) {
                if (myDeviceModelData.getDeviceActive()) {
                    // An anonymous subclass binds the custom row layout itself and captures this
                    // device for the click handler.
                    Preference preference = new Preference(activity) {
                        @Override
                        public void onBindViewHolder(PreferenceViewHolder holder) {
                            super.onBindViewHolder(holder);

                            TextView textViewBrand = (TextView) holder.findViewById(R.id.txtDeviceName);
                            textViewBrand.setText(myDeviceModelData.getDeviceBrand());

                            TextView textViewID = (TextView) holder.findViewById(R.id.txtDeviceId);
                            String deviceId = myDeviceModelData.getDeviceId();
                            // Only the text after the first dot is shown, e.g. "abc.12345"
                            // displays "12345"; an id with no dot is shown whole.
                            if (deviceId.contains(".")) {
                                deviceId = deviceId.substring(deviceId.indexOf(".") + 1);
                            }
                            textViewID.setText(deviceId);

                            // The tag carries the device to the click listener, which sends the
                            // full id to logout, not the trimmed text shown.
                            holder.itemView.setTag(myDeviceModelData);
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MyDeviceModelData data = (MyDeviceModelData) v.getTag();
                                    logout(data.getDeviceId());
                                }
                            });
                        }
                    };
                    preference.setLayoutResource(R.layout.preference_list);
                    keyProfile.addPreference(preference);
                }
            }
        }

        /**
         * Reads a string extra from the host activity's intent; an absent extra yields null.
         */
        private String getExtra(String key) {
            return activity.getIntent().getStringExtra(key);
        }


        // Logs the selected device out, then retries the login on this device
        private void logout(String deviceId) {

            // Bound to the main looper so the failure message is posted to the UI thread from the
            // callback.
            Handler handler = new Handler(Looper.getMainLooper());
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // The middleware URL and token are loaded on the executor thread, not on the main
                // thread.
                String api = AppPreferences.loadProvision(activity).getMiddleware();
                APIInterface service = APIClient.getClient(api).create(APIInterface.class);
                Call<String> call = service.postLogoutRequest(AppPreferences.loadToken(activity),deviceId);
                APIClient.callAPI(activity, call, new APIClient.APICallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The stored token carries an "auth=" prefix that is stripped here because
                        // getLoginRequest adds it back, e.g. "auth=xyz" becomes "xyz" and is sent
                        // as "auth=xyz".
                        getLoginRequest(AppPreferences.loadToken(activity).replace("auth=", ""),getExtra("userName"),getExtra("password"));
                    }

                    @Override
                    public void onFailure(String error, int code, String api) {
                        handler.post(() -> {
                            activity.showMessageToUser(error);
                        });
                    }
                });
            });


        }

        private void getLoginRequest(final String token, final String username, final String password) {
            // Stays empty if the platform lookup throws; any value other than "ADM_PLATFORM",
            // including empty, reports "google".
            String platform = "";
            try {
                platform = A3LMessaging.getCurrentPlatform(getActivity());
            } catch (PlatformNotSupportedException e) {
                // A device with neither push service signs in as LoginActivity does, without one.
                Logger.e(e);
            }
            final String currentPlatform =
                    "ADM_PLATFORM".equals(platform) ? "amazon" : "google";
            final String url = AppPreferences.loadProvision(activity).getMiddleware();
            // A null or empty middleware URL stops the login before any request and shows the
            // administrator message on the UI thread.
            if (url == null) {
                activity.runOnUiThread(() -> {
                    activity.showMessageToUser(R.string.contact_to_administrator);
                });
                return;
            }
            if (url.length() == 0) {
                activity.runOnUiThread(() -> {
                    activity.showMessageToUser(R.string.contact_to_administrator);
                });
                return;
            }
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                APIInterface apiService = APIClient.getClient(url).create(APIInterface.class);
                // Argument order must match the postLoginRequest declaration; device details come
                // from intent extras, so a missing extra is sent as null.
                Call<String> call = apiService.postLoginRequest("auth=" + token,
                        username,
                        password,
                        getExtra("deviceId"),
                        "1",
                        "1",
                        "1.8.81-debug",
                        getExtra("deviceName"),
                        getExtra("deviceSize"),
                        getExtra("firmware"),
                        getExtra("macAddress"),
                        Locale.getDefault().getDisplayName()+"",
                        "Android",
                        currentPlatform,
                        getExtra("token"));
                APIClient.callAPI(activity, call, new APIClient.APICallback() {
                    @Override
                    public void onSuccess(String response) {
                        Gson gson = new Gson();
                        Reader reader = new StringReader(response);
                        LoginModel loginModel = gson.fromJson(reader, LoginModel.class);
                        // Credentials and the re-prefixed token are saved before the response is
                        // checked, so they are stored even when the server refuses the login.
                        AppPreferences.savePrefs(activity, "LOGIN_USERNAME", username);
                        AppPreferences.savePrefs(activity, "LOGIN_PASSWORD", password);
                        AppPreferences.savePrefs(activity, "LOGIN_TOKEN", "auth=" + token);
                        // A non-empty response object list means the login was accepted; only the
                        // first object's first user datum is stored.
                        if (loginModel.getLoginResponseObject().size() > 0) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                            // commit writes synchronously, so the cleared channel-list flag is on
                            // disk before the rest of the session setup.
                            pref.edit().putBoolean("IsChannelListUpdate182", false).commit();
                            LoginResponseObject loginResponseObject = loginModel.getLoginResponseObject().get(0);
                            LoginUserDatum loginUserDatum = loginResponseObject.getUserData().get(0);
                            AppPreferences.setUserData(activity, loginUserDatum);
                            AppPreferences.savePrefs(activity, "LOGIN_PREF", 1);

                            try {
                                // Deleting the cached response file is best-effort: any exception
                                // is printed and login setup continues.
                                File file = new File(activity.getFilesDir(), "api_response.json");
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Starts the EPG window at the current time and marks guide data as
                            // removed and not yet downloaded.
                            AppPreferences.savePrefs(activity, "EPG_Start_Date", Calendar.getInstance().getTimeInMillis());
                            AppPreferences.savePrefs(activity, "isEPGDataRemoved", true);
                            AppPreferences.savePrefs(activity, "isSingleDayDataDownloaded", false);
                            AppPreferences.savePrefs(activity, "isNotifyEPGDownloadComplete", true);
                            AppPreferences.savePrefs(activity, "isEPGDownloaded", "");
                            AllDeviceActivity.createLoginLog(activity);

                            // Only a successful subscription check finishes the activity; on
                            // failure the user stays on this screen with the error.
                            AppPreferences.saveFilter(activity, "FILTER_PREF", 1);
                            ((MyApplication)activity.getApplication()).checkSubscription(new APIClient.APICallback() {
                                @Override
                                public void onSuccess(String response) {
                                    ((MyApplication)activity.getApplication()).getApps();
                                    // The message, the next-screen check and finish run together
                                    // on the UI thread, in that order.
                                    activity.runOnUiThread(() -> {
                                        activity.showMessageToUser(R.string.successful_logged_in);
                                        MyApplication.checkFranchiseLoadScreen(activity);
                                        activity.finish();
                                    });

                                }

                                @Override
                                public void onFailure(String error, int code, String api) {
                                    activity.showMessageToUser(error);
                                }
                            });

                        } else {
                            // An empty list means the login was refused. Status 705 or a
                            // DUAL_LOGIN_ATTEMPT description reopens AllDeviceActivity with only
                            // userName and password extras; any other refusal shows getExtraData.
                            activity.runOnUiThread(() -> {
                                if (loginModel.getStatusCode() == 705 || loginModel.getErrorDescription().equals("DUAL_LOGIN_ATTEMPT")) {
                                    AllDeviceActivity.createLoginLog(activity);
                                    startActivity(new Intent(activity, AllDeviceActivity.class).putExtra("userName", username).putExtra("password", password));
                                    return;
                                }
                                activity.showMessageToUser(loginModel.getExtraData());
                            });
                        }

                    }

                    @Override
                    public void onFailure(String error, int code, String api) {
                        // Request failures show the error text on the UI thread, and the user
                        // stays on the device list.
                        activity.runOnUiThread(() -> {
                            activity.showMessageToUser(error);
                        });
                    }
                });
            });
        }
    }
}
