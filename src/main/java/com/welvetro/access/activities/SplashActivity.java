/*
 * Runs the startup screen: it records the device type, advances a visible step counter as the
 * style and provisioning calls succeed, then polls for a loaded splash style to theme the screen
 * and move on. onCreate picks the style call when the launching intent says provisioning already
 * ran, otherwise the provisioning call, and onInternetFound starts provisioning while
 * isProvisionalAPICalled is still false. The counter is shared by the API callbacks and the
 * RetryCountReceiver broadcasts, and is shown as step.retry. loadSplash runs on a single
 * background thread every two seconds until mStyleModel holds a splash. Two seconds after the logo
 * loads, it opens the next screen and finishes.
 */
package com.welvetro.access.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.app_update.VersionCheckUtil;
import com.welvetro.access.comman.ConnectivityReceiver;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.StartupService;
import com.welvetro.access.model.style.StyleModel;
import com.welvetro.access.model.style.StyleSplash;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.preference.AppPreferences;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends MasterActivity {

    /**
     * Static, so it outlives this activity instance; loadSplash polls it until it is non-null and
     * carries a splash section.
     */
    public static StyleModel mStyleModel = null;
    private TextView txtVersion, txtRetryCount;
    /**
     * Single thread that reruns loadSplash; it is shut down once the splash style is found and
     * again in onDestroy.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set only when onCreate starts provisioning itself; onInternetFound starts provisioning only
     * while this is false.
     */
    private boolean isProvisionalAPICalled = false;
    /**
     * Shown before the dot in txtRetryCount; each successful step adds one, so the first success
     * shows "5.1".
     */
    private int currentStep = 4;

    private RetryCountReceiver registerReceiver = new RetryCountReceiver();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A stored 0 is treated as unset and replaced by the default delay, so any non-zero value
        // saved earlier is kept.
        if (AppPreferences.getIntPrefs(activity, "KEY_STILL_WATCHING_DELAY") == 0) {
            AppPreferences.savePrefs(activity, "KEY_STILL_WATCHING_DELAY", 14400000);
        }

        Bundle params = new Bundle();
        String deviceType = "AndroidTV";
        if (checkAmazonDevice(this)) {
            deviceType = "Amazon";
        }
        params.putString("device", deviceType);
        generateEvent("device_type", params);

        // Registered here and unregistered in onDestroy, so retry broadcasts update the counter
        // for the whole life of the screen.
        registerBroadcastReceiver(this, registerReceiver, new IntentFilter("UpdateRetryCount"));

        txtRetryCount = findViewById(R.id.txtRetryCount);
        boolean isAlreadyProvisionalAPICalled = getIntent().getBooleanExtra("isProvisionalAPICalled", false);
        // Without a connection neither call starts here, and provisioning is left to
        // onInternetFound.
        if (ConnectivityReceiver.isConnected()) {
            setStartupStepsVisibility(AppPreferences.isStartupStepsShow(this));
            // The startup step counter starts at 4 on this screen
            if (isAlreadyProvisionalAPICalled) {
                callStyleAPI(new APIClient.StyleCallback() {
                    @Override
                    public void onSuccess() {
                        updateCurrentStep();
                    }

                    @Override
                    public void onRetry(int retryCount) {
                        updateRetryCount(retryCount);
                    }
                });
            } else {
                // Provisioning not done yet, so run the provisional call directly
                isProvisionalAPICalled = true;
                updateCurrentStep();
                callProvisionalAPI();
            }
        }

        txtVersion = findViewById(R.id.txtVersion);
        TextView txtTagline = findViewById(R.id.txtTagline);
        try {
            txtVersion.setTypeface(getFont());
            txtTagline.setTypeface(getFont());
        } catch (Exception exc) {
            ExceptionHandler.recordException(exc);
        }
        setVersion();
        txtTagline.setText(AppPreferences.getInitName(activity));
    }

    /**
     * Posts to the UI thread so it can be called from any thread; at step 5 with retryCount 3 the
     * text reads "5.3".
     */
    private void updateRetryCount(int retryCount) {
        runOnUiThread(() -> {
            try {
                txtRetryCount.setText(currentStep +
                        "." +
                        retryCount);
            } catch (Exception e) {
                Logger.e(e);
            }
        });
    }

    /**
     * Moves to the next step and resets the retry part to 1, so step 4 becomes 5 and the text
     * reads "5.1".
     */
    private void updateCurrentStep() {
        currentStep += 1;
        updateRetryCount(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopService in onDestroy.
        startService(new Intent(this, StartupService.class));
        generateAppLaunchEvent();
    }

    private void setStartupStepsVisibility(boolean isShowStartupSteps) {
        // GONE rather than INVISIBLE, so the hidden counter takes no layout space.
        int isAppLogShow = isShowStartupSteps ? View.VISIBLE : View.GONE;
        try {
            txtRetryCount.setVisibility(isAppLogShow);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void callProvisionalAPI() {
        // Visibility is applied again after provisioning succeeds, because the show-steps
        // preference is read fresh at that point.
        callProvisioning(new APIClient.APICallback() {
            @Override
            public void onSuccess(String response) {
                setStartupStepsVisibility(AppPreferences.isStartupStepsShow(activity));
                updateCurrentStep();
            }

            @Override
            public void onFailure(String error, int code, String requestUrl) {

            }
        });
    }

    @Override
    public void onInternetFound() {
        super.onInternetFound();
        // Skipped below the minimum SDK and once onCreate has already started provisioning.
        if (!isBelowMinimumSdk() && !isProvisionalAPICalled) {
            updateCurrentStep();
            callProvisionalAPI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the splash polling through startHandler.
        if (!isBelowMinimumSdk()) {
            startHandler();
        }
    }

    /**
     * Called from onResume and from the scheduler thread, so all view work is posted with
     * runOnUiThread.
     */
    private void loadSplash() {
        StyleSplash splash = null;
        if (mStyleModel != null) {
            splash = mStyleModel.getSplash();
            if (splash != null) {
                StyleSplash finalSplash = splash;
                runOnUiThread(() -> {

                    View bodyContainer = findViewById(R.id.container);
                    TextView txtTagline = (TextView) findViewById(R.id.txtTagline);
                    try {
                        getCustomFont(txtTagline, finalSplash.getFontFamily());
                        getCustomFont(txtVersion, finalSplash.getFontFamily());
                        // An unparsable text colour is recorded, and both texts keep their current
                        // colour.
                        txtTagline.setTextColor(Color.parseColor(finalSplash.getTextColor()));
                        txtVersion.setTextColor(Color.parseColor(finalSplash.getTextColor()));
                    } catch (Exception exc) {
                        ExceptionHandler.recordException(exc);
                    }
                    // When no background colour is configured, the default "#002856" is used.
                    // A malformed value is recorded and the default colour is used instead.
                    try {
                        bodyContainer.setBackgroundColor(Color.parseColor(checkValueIsNull(finalSplash.getBackgroundColor(), "#002856")));
                    } catch (Exception exc) {
                        ExceptionHandler.recordException(exc);
                        bodyContainer.setBackgroundColor(Color.parseColor("#002856"));
                    }
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    try {
                        ImageLoader.loadImage(this, finalSplash.getLogoImage(), R.drawable.ic_action_logo, GenericTransitionOptions.with(R.anim.fade_in), options, new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {

                                ImageView imageView = findViewById(R.id.splashLogo);
                                imageView.setImageDrawable(resource);
                                // The two-second hold is counted from when the logo is ready, not
                                // from when the screen opened.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    // The posted task can outlive the activity, so a finishing or
                                    // destroyed screen must not start another.
                                    if (isFinishing() || isDestroyed()) {
                                        return;
                                    }
                                    // If the no-internet dialog is showing, this screen is not
                                    // left yet. The splash is loaded again so the move is retried
                                    // after the next delay.
                                    if (MyApplication.mNoInterNetDialog != null) {
                                        loadSplash();
                                        return;
                                    }
                                    // A value of 1 resets the startup flags and opens the intent
                                    // from checkFranchiseSetIntent; any other value opens
                                    // InitialScreenActivity when no init id is stored, else
                                    // ShortCodeLoginActivity.
                                    if (AppPreferences.loadPrefs(activity) == 1) {
                                        // Clears the EPG download flag, filter and last-visible
                                        // position so the next screen starts from these fixed
                                        // values.
                                        AppPreferences.savePrefs(activity, "isEPGDownloadStarted", false);
                                        createLoginLog(activity);
                                        AppPreferences.saveFilter(activity, "FILTER_PREF", 1);
                                        AppPreferences.savePrefs(activity, "KeyLastVisible", 0);
                                        Intent intent = MyApplication.checkFranchiseSetIntent(activity);
                                        activity.setUserId();
                                        startActivity(intent);
                                        getGenre();
                                        new VersionCheckUtil(activity).checkForUpdates();
                                    } else {
                                        Intent initialScreenActivity = new Intent();
                                        if (AppPreferences.getInitId(activity).isEmpty()) {
                                            initialScreenActivity.setClass(activity, InitialScreenActivity.class);
                                        } else {
                                            initialScreenActivity.setClass(activity, ShortCodeLoginActivity.class);
                                        }
                                        startActivity(initialScreenActivity);
                                    }
                                    // Runs on both paths so the splash is removed from the back
                                    // stack.
                                    finish();
                                }, 2000);

                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                    } catch (Exception e) {
                        ExceptionHandler.recordException(e);
                    }
                });
                // shutdownNow stops the polling. The check below then skips rescheduling, so the
                // scheduler is not re-armed once the splash style is found.
                scheduledExecutorService.shutdownNow();
            }
        }
        // Reached while the style is not ready; the task starts with no initial delay and leaves a
        // two-second gap between runs.
        if (!scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.scheduleWithFixedDelay(this::loadSplash, 0L, 2L, TimeUnit.SECONDS);
        }
    }

    public void startHandler() {
        loadSplash();
    }

    private void setVersion() {
        // Shows a fixed version string in the form "Version. <version>".
        txtVersion.setText(String.format("Version. %s", "1.8.81-debug"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.e("Destroy");
        // shutdown lets no new scheduled runs start after the screen is gone.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        stopService(new Intent(this, StartupService.class));
        if (registerReceiver != null) {
            // Matches the registration in onCreate.
            unregisterReceiver(registerReceiver);
        }
    }

    public class RetryCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the UpdateRetryCount action is handled; a missing RetryCount extra shows as
            // retry 1.
            if (intent.getAction().equalsIgnoreCase("UpdateRetryCount")) {
                updateRetryCount(intent.getIntExtra("RetryCount", 1));
            }
        }
    }
}
