/*
 * Builds Retrofit clients over OkHttp for three kinds of traffic (main API calls, electronic
 * program guide calls and short "quick" calls) and runs String calls through one shared response
 * handler. callAPI checks connectivity, enqueues the call, treats token-error bodies by
 * re-authenticating or logging out, and sends other outcomes to an APICallback. getStyle uses a
 * quick client to fetch the style document, stores the playback timeouts and skin choice in
 * preferences, and fills the static audio and screensaver lists. The last main and EPG clients
 * built are kept in static fields so their calls can be cancelled later.
 */
package com.welvetro.access.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.google.gson.Gson;
import com.welvetro.access.BuildConfig;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.comman.ConnectivityReceiver;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.AudioListItem;
import com.welvetro.access.model.provisioning.ProvisioningModel;
import com.welvetro.access.model.style.StyleModel;
import com.welvetro.access.model.style.StyleSkin;
import com.welvetro.access.preference.AppPreferences;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ConnectException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class APIClient {
    /**
     * Static lists shared with the rest of the app; getStyle replaces or clears them from the
     * style response, and each entry is one key/value pair of a JSON object.
     */
    public static List<AudioListItem> mAudioList = new ArrayList<AudioListItem>();
    public static List<AudioListItem> mImageList = new ArrayList<AudioListItem>();
    /**
     * Holds only the client made by the most recent getBuilder call, because every call overwrites
     * it; cancelAPIRequest therefore reaches calls on that client only.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Set by each getEPGBuilder call and reset to null by stopEPGAPICalling, so it tracks only the
     * latest EPG client.
     */
    private static OkHttpClient epgHttpClient;

    /**
     * EPG client with longer limits than the others: a whole call may take up to 5 minutes, and
     * reads and writes may each take 60 seconds. It has no retry interceptor.
     */
    private static Retrofit.Builder getEPGBuilder(String baseUrl) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Assigning the field rather than a local makes this the client that stopEPGAPICalling
        // cancels.
        epgHttpClient = getUnsafeOkHttpClient()
                .callTimeout(5, TimeUnit.MINUTES)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // Retrofit asks converter factories in the order they are added, so the scalars converter
        // comes first and String responses arrive as the raw body; other types go to Gson.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(epgHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(new WrapperConverterFactory(GsonConverterFactory.create()));
    }

    /**
     * Short-lived client whose RetryInterceptor is optional; OkHttp's own retry on connection
     * failure is turned off, so only that interceptor retries.
     */
    private static Retrofit.Builder getQuickBuilder(String BaseUrl, boolean isRetryInterceptorApplied) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        OkHttpClient.Builder builder = getUnsafeOkHttpClient()
                .connectTimeout(10, TimeUnit.SECONDS)
                .callTimeout(45, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false);
        // True for GET-style use through getQuickHttpClient and false for postQuickHttpClient, so
        // only the first gets the retry interceptor.
        if (isRetryInterceptorApplied) {
            builder.addInterceptor(new RetryInterceptor());
        }
        // This local hides the static field, so quick clients are never stored and neither cancel
        // method can reach their calls.
        OkHttpClient okHttpClient = builder.build();
        return new Retrofit.Builder()
                .baseUrl(BaseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(new WrapperConverterFactory(GsonConverterFactory.create()));
    }

    /**
     * Main API client: RetryInterceptorExponentialBackOff, a 10 s connect limit, a 45 s limit for
     * the whole call, 30 s read and write limits, and no built-in retry on connection failure.
     */
    private static Retrofit.Builder getBuilder(String baseUrl) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Overwrites the shared field, so building another main client hides the earlier one from
        // cancelAPIRequest.
        okHttpClient = getUnsafeOkHttpClient()
                .addInterceptor(new RetryInterceptorExponentialBackOff())
                .connectTimeout(10, TimeUnit.SECONDS)
                .callTimeout(45, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(new WrapperConverterFactory(GsonConverterFactory.create()));
    }

    /**
     * Uses the support domain held in MyApplication as the base URL.
     */
    public static Retrofit getClient() {
        return getBuilder(MyApplication.API_SUPPORT_DOMAIN).build();
    }

    /**
     * Cancels queued calls first and then running ones on the latest main client; if no main
     * client has been built yet, it does nothing.
     */
    public static void cancelAPIRequest(){
        if(okHttpClient!=null){
            for (Call call: okHttpClient.dispatcher().queuedCalls()) {
                call.cancel();
            }
            for (Call call: okHttpClient.dispatcher().runningCalls()) {
                call.cancel();
            }
        }
    }
    public static void stopEPGAPICalling(){
        if(epgHttpClient!=null){
            // cancelAll already cancels queued and running calls; the loops that follow repeat
            // this on the dispatcher's lists.
            epgHttpClient.dispatcher().cancelAll();
            for (Call call: epgHttpClient.dispatcher().queuedCalls()) {
                call.cancel();
            }
            for (Call call: epgHttpClient.dispatcher().runningCalls()) {
                call.cancel();
            }
            // Clearing the field means a second call does nothing until getEPGHttpClient builds a
            // new client.
            epgHttpClient = null;
        }
    }

    /**
     * Same main-client setup as the no-argument overload, but with the given base URL; it also
     * replaces the stored client.
     */
    public static Retrofit getClient(String baseURL) {
        return getBuilder(baseURL).build();
    }

    /**
     * Each call builds a fresh EPG client and makes it the one stopEPGAPICalling will cancel.
     */
    public static Retrofit getEPGHttpClient(String baseUrl) {
        return getEPGBuilder(baseUrl).build();
    }

    /**
     * Quick client with the RetryInterceptor added.
     */
    public static Retrofit getQuickHttpClient(String baseUrl) {
        return getQuickBuilder(baseUrl,true).build();
    }

    /**
     * Quick client without the RetryInterceptor.
     */
    public static Retrofit postQuickHttpClient(String baseUrl) {
        return getQuickBuilder(baseUrl,false).build();
    }


    /**
     * Returns an unbuilt OkHttpClient.Builder, so callers can still add timeouts and interceptors
     * before build().
     */
    public static OkHttpClient.Builder getUnsafeOkHttpClient() {
        try {
            // Platform default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The context uses the platform trust managers from the factory and no key managers,
            // because the first init argument is null.
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Takes the first trust manager to be an X509TrustManager; if that cast fails, the
            // catch below wraps the error.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);

            ConnectionSpec spec =
                    new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0, TlsVersion.SSL_3_0)
                            .allEnabledCipherSuites()
                            .allEnabledTlsVersions()
                            .build();
            builder.connectionSpecs(Collections.singletonList(spec));

            // In debug builds, whole request and response bodies are logged through Logger.api;
            // release builds add no logging interceptor.
            if (BuildConfig.DEBUG) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor(Logger::api);
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logging);
            }

            return builder;
        } catch (Exception exception) {
            // Any checked failure while setting up TLS becomes an unchecked exception, so callers
            // never get a half-configured builder.
            throw new RuntimeException(exception);
        }
    }

    /**
     * Central String-call handler. activity may be null: no-internet cases then send the
     * ACTION_NO_INTERNET broadcast instead of showing a dialog. Callbacks run on whatever thread
     * Retrofit uses for enqueue results; only the dialog is moved to the UI thread.
     */
    public static void callAPI(MasterActivity activity, retrofit2.Call<String> call, final APICallback apiCallback) {

        // When offline, the call is never enqueued and apiCallback gets neither onSuccess nor
        // onFailure.
        if (!ConnectivityReceiver.isConnected()) {
            Logger.e("No Internet before api calling");
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showNoInternetDialog();
                    }
                });
            } else {
                Logger.e("No Internet before api calling so sending broadcast");
                MyApplication.getInstance().getApplicationContext().sendBroadcast(new Intent("ACTION_NO_INTERNET").setPackage(MyApplication.getInstance().getPackageName()));
            }
            return;
        }
        // Asynchronous; callAPI returns at once and every outcome below arrives later.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                String url = call.request().url().toString();
                // Only 2xx responses come here. A null body makes contains throw; the catch logs
                // it and no callback runs.
                if (response.isSuccessful()) {
                    try {
                        String res = response.body();
                        // A token error in an otherwise successful body is matched as plain text.
                        // The caller's callback is never told, and the original call is not sent
                        // again here.
                        if (res.contains("\"status_code\": 888") || res.contains("BAD_TOKEN")) {
                            if (activity != null) {
                                String password = AppPreferences.getPrefs(activity, "LOGIN_PASSWORD");
                                String username = AppPreferences.getPrefs(activity, "LOGIN_USERNAME");
                                // Re-login needs both stored credentials; if either is empty, the
                                // user is logged out instead.
                                if (!password.isEmpty() && !username.isEmpty()) {
                                    generateToken(activity, username, password);
                                } else {
                                    MasterActivity.logout();
                                }
                            } else {
                                MasterActivity.logout();
                            }
                            // Returns without calling apiCallback in both the re-authentication
                            // and logout paths.
                            return;
                        } else {
                            if (apiCallback != null) {
                                apiCallback.onSuccess(res);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                } else {
                    try {
                        // The error body is read as a string before any branch, so every case
                        // below can use or record it.
                        String erroData = response.errorBody().string();
                        // Any HTTP 500 reaches the caller as a fixed maintenance message with code
                        // 500, and nothing is recorded.
                        if (response.code() == 500) {
                            String msg = "Our servers are undergoing maintenance. We will be back in a bit.";
                            apiCallback.onFailure(msg, response.code(), url);
                            return;
                        } else if (url.contains("current.json")) {
                            if (erroData.contains("No matching location found")) {
                                Logger.e("Location not found for Weather API");
                                return;
                            }
                        } else if (url.contains("updateprofile") && response.code() == 404) {
                            return;
                        } else if (url.contains("/json/apps_landing.json?action=app_open") && response.code() == 404) {
                            return;
                        } else {
                            apiCallback.onFailure(erroData, response.code(), url);
                        }
                        // Reached after the generic onFailure branch and for current.json errors
                        // without the location message; each is recorded with its URL, body and
                        // status code.
                        Exception exception = new Exception("Url: " + url + "\nResponse:" + erroData + "\nCode:" + response.code());
                        ExceptionHandler.recordException(exception);
                    } catch (IOException e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                // A cancelled call, for example one stopped by cancelAPIRequest or
                // stopEPGAPICalling, is only logged: there is no callback and nothing is recorded.
                if (call.isCanceled()) {
                    Logger.api("onFailure: " + call.request().url() + " Exception:" + t + " is cancelled.");
                } else {
                    String url = call.request().url().toString();

                    StringWriter errors = new StringWriter();
                    t.printStackTrace(new PrintWriter(errors));
                    Logger.releaseLog("Url : " + url + " errors=" + errors);

                    // Every other transport failure is recorded with its URL, exception, call
                    // timeout in nanoseconds and full stack trace before the branches below decide
                    // what the caller sees.
                    Exception exception = new Exception("Url: " + url + "\nException:" + t + "TimeOut=" + call.timeout().timeoutNanos() + "\n" + errors);
                    ExceptionHandler.recordException(exception);

                    // An SSL handshake failure is detected through the exception's cause and
                    // reported with code -1, the same code used for other transport errors.
                    if (t.getCause() != null && t.getCause() instanceof SSLHandshakeException) {
                        if (apiCallback != null) {
                            apiCallback.onFailure(t.getMessage(), -1, url);
                        }
                    } else if (t instanceof ConnectException) {
                        // A ConnectException shows the no-internet dialog, or sends the broadcast
                        // when there is no activity, and gives apiCallback no onFailure.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showNoInternetDialog();
                                }
                            });
                        } else {
                            Logger.e("No Internet after api calling and facing connection Exception so sending broadcast");
                            MyApplication.getInstance().getApplicationContext().sendBroadcast(new Intent("ACTION_NO_INTERNET").setPackage(MyApplication.getInstance().getPackageName()));
                        }
                    } else {
                        if (apiCallback != null) {
                            apiCallback.onFailure(t.getMessage(), -1, url);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the middleware for a new token with the stored credentials, using the same callAPI
     * path.
     */
    private static void generateToken(MasterActivity activity, final String username, final String password) {
        // The base URL comes from the saved provisioning model, not from the URL of the call that
        // failed.
        String url = AppPreferences.loadProvision(activity).getMiddleware();

        APIInterface mApiInterface = APIClient.getClient(url).create(APIInterface.class);
        // Sends the device ID and the literal "1" with the username and password.
        retrofit2.Call<String> registerCall = mApiInterface.postAuthRequest(username, password, MasterActivity.getDeviceID(), "1");
        callAPI(activity, registerCall, new APICallback() {
            @Override
            public void onSuccess(String response) {
                // The response body is stored as the token with an "auth=" prefix. Failures are
                // ignored, so the old token stays in place.
                AppPreferences.savePrefs(activity, "LOGIN_TOKEN", "auth=" + response);
            }

            @Override
            public void onFailure(String response, int code, String url) {
            }
        });
    }

    /**
     * Fetches and applies the style document. Work starts on a new single-thread executor; callAPI
     * then enqueues the request, so parsing runs on Retrofit's callback thread and only
     * styleCallback.onSuccess is posted to the main thread.
     */
    public static void getStyle(final Context context, final StyleCallback styleCallback) {
        ProvisioningModel provisioningModel = AppPreferences.loadProvision(context);
        if (provisioningModel.getControl().equalsIgnoreCase("https://")) {
            return;
        }
        // A new executor is created on every getStyle call and is never shut down here.
        Executor executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper so styleCallback.onSuccess runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            APIInterface mApiInterface = getQuickHttpClient(provisioningModel.getControl()).create(APIInterface.class);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("device_id", MasterActivity.getDeviceID());
            headerMap.put("app_version", "251");
            headerMap.put("device_type", MasterActivity.getDeviceType());
            headerMap.put("retry", "0");

            // The user_id header is added only when the stored login state is 1.
            if (AppPreferences.loadPrefs(context) == 1) {
                headerMap.put("user_id", AppPreferences.getUserData(context).getUserId());
            }
            // The token, region, init ID and headers all come from preferences read at request
            // time.
            retrofit2.Call<String> loginCall = mApiInterface.getStyle(AppPreferences.loadToken(context), provisioningModel.getRegionId(), AppPreferences.getInitId(context), headerMap);
            // Passing a null activity sends no-internet cases to the broadcast. Token-error bodies
            // and silently dropped errors end inside callAPI without calling either method here,
            // so no styleDownloaded broadcast is sent for them.
            callAPI(null, loginCall, new APICallback() {
                @Override
                public void onSuccess(String response) {

                    try {
                        Gson gson = new Gson();
                        // The raw response is saved before parsing, so it is kept even if parsing
                        // fails later.
                        MasterActivity.saveStyle(context, response);
                        Reader mReader = new StringReader(response);
                        SplashActivity.mStyleModel = gson.fromJson(mReader, StyleModel.class);

                        if (SplashActivity.mStyleModel != null) {

                            // Save Timeout for still watching in Prefrence
                            String timeoutStr = SplashActivity.mStyleModel.getPlayback_timeout();
                            // A missing or empty playback timeout defaults to "4", so the check
                            // after it always passes.
                            if (timeoutStr == null || timeoutStr.isEmpty()) {
                                timeoutStr = "4";
                            }
                            if (timeoutStr != null && !timeoutStr.isEmpty()) {
                                Logger.e("STILL_WATCHING_DELAY =>" + timeoutStr);
                                Integer timeout = Integer.parseInt(timeoutStr);
                                // The value is read as hours and stored as milliseconds: "4" gives
                                // 4 × 60 × 60 × 1000 = 14,400,000. The arithmetic is done in int.
                                AppPreferences.savePrefs(context, "KEY_STILL_WATCHING_DELAY", (timeout * 60 * 60 * 1000));
                            }

                            // Save Reset Timeout for still watching in Prefrence
                            String resetTimeoutStr = SplashActivity.mStyleModel.getPlayback_timeout_reset();
                            if (resetTimeoutStr == null || resetTimeoutStr.isEmpty()) {
                                resetTimeoutStr = "4";
                            }
                            if (resetTimeoutStr != null && !resetTimeoutStr.isEmpty()) {
                                Logger.e("STILL_WATCHING_RESET_DELAY =>" + resetTimeoutStr);
                                Integer timeout = Integer.parseInt(resetTimeoutStr);
                                // The same hours-to-milliseconds conversion, done in long because
                                // of the 1000L: "4" gives 14,400,000L.
                                AppPreferences.savePrefs(context, "KEY_RESET_DONT_ASK_AGAIN_DELAY", (timeout * 60 * 60 * 1000L));
                            }

                            // A non-empty ui_type sets SkinType first; a matching skin in the loop
                            // below can then replace it.
                            if (!SplashActivity.mStyleModel.getUi_type().isEmpty()) {
                                AppPreferences.savePrefs(context, "SkinType", SplashActivity.mStyleModel.getUi_type());
                            }
                            // When no SkinLayout is stored, the saved SkinId is used to find the
                            // skin; otherwise the stored layout name is matched, ignoring case.
                            String currentSkinLayout = AppPreferences.getPrefs(context, "SkinLayout");
                            String currentSkinId = AppPreferences.getPrefs(context, "SkinId");
                            List<StyleSkin> styleSkinsList = SplashActivity.mStyleModel.getSkins();
                            // The first matching skin wins, and its type and layout are saved in
                            // lower case. If nothing matches, the earlier SkinType value stays.
                            for (StyleSkin stylSkin : styleSkinsList) {
                                if (currentSkinLayout.isEmpty()) {
                                    if (stylSkin.getSkin_id().equalsIgnoreCase(currentSkinId)) {
                                        AppPreferences.savePrefs(context, "SkinType", stylSkin.getSkin_type().toLowerCase());
                                        AppPreferences.savePrefs(context, "SkinLayout", stylSkin.getSkin_layout().toLowerCase());
                                        break;
                                    }
                                } else {
                                    if (stylSkin.getSkin_layout().equalsIgnoreCase(currentSkinLayout)) {
                                        AppPreferences.savePrefs(context, "SkinType", stylSkin.getSkin_type().toLowerCase());
                                        AppPreferences.savePrefs(context, "SkinLayout", stylSkin.getSkin_layout().toLowerCase());
                                        break;
                                    }
                                }
                            }

                        }
                        MyApplication.setFinishDrawable();
                        // The response is parsed again as plain JSON to reach
                        // globals.header.hospitality_navigation, a part the Gson model is not used
                        // for.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jObjGlobals = jsonObject.optJSONObject("globals");
                        JSONObject jObjRtData = jObjGlobals != null ? jObjGlobals.optJSONObject("header") : null;
                        JSONArray jsonHospitalityNavigation = jObjRtData != null ? jObjRtData.optJSONArray("hospitality_navigation") : null;
                        // Only the first navigation entry is checked. If the array is missing or
                        // empty, both static lists keep their old contents.
                        if (jsonHospitalityNavigation != null && jsonHospitalityNavigation.length() > 0) {
                            // An action of "1" (the default is "0") rebuilds the lists; any other
                            // value clears both.
                            if (jsonHospitalityNavigation.optJSONObject(0).optString("action","0").equalsIgnoreCase("1")) {
                                JSONArray rtAudioArray = jsonHospitalityNavigation.optJSONObject(0).optJSONArray("background_audio_list");
                                if (rtAudioArray != null && rtAudioArray.length() > 0) {
                                    // A new list is made only when the array has entries, so an
                                    // empty or missing array leaves the previous list in place.
                                    mAudioList = new ArrayList<>();
                                    JSONObject jObj;
                                    for (int i = 0; i < rtAudioArray.length(); i++) {
                                        jObj = rtAudioArray.getJSONObject(i);
                                        Iterator<String> keys = jObj.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            // Each key of each array object becomes one item:
                                            // {"a":"x","b":"y"} adds two items.
                                            mAudioList.add(new AudioListItem(key, jObj.getString(key)));
                                        }
                                    }
                                }
                                JSONArray screenSaverImageArray = jsonHospitalityNavigation.optJSONObject(0).optJSONArray("screensaver_image_list");
                                if (screenSaverImageArray != null && screenSaverImageArray.length() > 0) {
                                    mImageList = new ArrayList<>();
                                    JSONObject jObj;
                                    for (int i = 0; i < screenSaverImageArray.length(); i++) {
                                        jObj = screenSaverImageArray.getJSONObject(i);
                                        Iterator<String> keys = jObj.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            mImageList.add(new AudioListItem(key, jObj.getString(key)));
                                        }
                                    }
                                }
                            } else {
                                // These clear the current lists in place, so any code holding a
                                // reference to them sees them empty.
                                mImageList.clear();
                                mAudioList.clear();
                            }


                        }

                        // Posted only when every step above succeeds; an exception skips it, so
                        // styleCallback hears nothing.
                        handler.post(() -> {
                            if (styleCallback != null) {
                                styleCallback.onSuccess();
                            }
                        });

                    } catch (Exception exception) {
                        Logger.e(exception);
                        ExceptionHandler.recordException(new Exception(exception + " Response:\n" + response));
                    }
                    // Sent after every onSuccess, even when parsing threw, so listeners can go on
                    // without the style.
                    MyApplication.getInstance().sendBroadcast(new Intent("com.welvetro.access.styleDownloaded").setPackage(MyApplication.getInstance().getPackageName()));

                }

                @Override
                public void onFailure(String error, int code, String url) {
                    // Failure also sends styleDownloaded, so listeners are told the fetch ended
                    // whichever way it went.
                    MyApplication.getInstance().sendBroadcast(new Intent("com.welvetro.access.styleDownloaded").setPackage(MyApplication.getInstance().getPackageName()));
                }
            });
        });
    }

    /**
     * code is the HTTP status for error responses, and -1 for transport failures such as an SSL
     * handshake error.
     */
    public interface APICallback {
        void onSuccess(String response);

        void onFailure(String error, int code, String url);
    }

    /**
     * onSuccess is delivered on the main thread through getStyle's handler.
     */
    public interface StyleCallback {
        void onSuccess();

        void onRetry(int retryCount);
    }
}
