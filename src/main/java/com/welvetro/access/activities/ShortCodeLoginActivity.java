/*
 * Runs a television-style sign-in screen where the device shows a short code and a QR code, and
 * the user approves the sign-in from another device. getShortCode asks the support server for a
 * code, nonce and lifetime, draws them, and calls startHandler, which starts a one-second
 * countdown and a poll every three seconds on a shared scheduled executor. pullShortCode reads
 * each poll reply and switches between the code, active, accepted, expired, error and welcome
 * layouts. Once the reply carries credentials, getAuthRequest and then getLoginRequest log in
 * against the provisioned middleware. They store the session and either open the device-limit
 * screen or show a welcome message that finishes the activity after two seconds.
 */
package com.welvetro.access.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.A3L.messaging.A3LMessaging;
import com.amazon.A3L.messaging.exception.PlatformNotSupportedException;
import com.amazon.A3L.messaging.registration.OnInitCallback;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.comman.BackgroundServices;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.login.LoginModel;
import com.welvetro.access.model.login.LoginUserDatum;
import com.welvetro.access.model.short_code.GetShortCodePojo;
import com.welvetro.access.model.style.StyleButtons;
import com.welvetro.access.model.style.StyleLogin;
import com.welvetro.access.model.style.StyleSkin;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;

import java.io.File;
import java.io.StringReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Holds the state of one code cycle in fields shared by the UI thread, the executor threads and
 * the network callbacks: the current shortCode and nonce, the elapsed countdownTime, and the
 * scheduled futures that stopHandler cancels.
 */
public class ShortCodeLoginActivity extends MasterActivity {

    /**
     * Replaced by startHandler on every new code. stopHandler only shuts it down and keeps the
     * reference, so code that schedules on it must check isShutdown or run after startHandler has
     * made a new one.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Handle to the one-second countdown task. It is kept so a later code or stopHandler can
     * cancel it before another one starts.
     */
    private ScheduledFuture<?> countdownFeature = null;
    /**
     * Handle to the three-second poll task. pullShortCode treats a null value as "polling stopped"
     * and returns without calling the server.
     */
    private ScheduledFuture<?> pollFeature = null;
    private TextView shortCodeTV, shortCodeTVActive, txtWelcomeUser;
    private TextView txtExpiresIn, txtExpiresInActive, txtOption2TV;
    private Button btnLogin, btnTryAgain;
    private View loading;
    /**
     * Milliseconds of the current code's lifetime already shown. It grows by 1000 on each
     * countdown tick and is reset to 0 when a new code arrives.
     */
    private long countdownTime = 0;
    /**
     * Total lifetime of the current code in milliseconds. It starts from Constants.COUNTDOWN_TIME
     * and is replaced by the server's expiresIn times 1000 on each successful getShortCode.
     */
    private long COUNTDOWN = Constants.COUNTDOWN_TIME;
    /**
     * The code and nonce from the last get_code reply. Every poll sends both, so they must change
     * together.
     */
    String shortCode = "", nonce = "";
    private ImageView imgQRCode, imgLogo;
    private ProgressBar qrCodeProgress;
    private String notificationToken = "", currentPlatform = "";
    private View shortCodeLoginContainer;
    /**
     * The poll request currently in flight. getShortCode cancels it so that a reply for an old
     * code cannot change the screen after a new code has been requested.
     */
    Call<String> pollShortCodeApi = null;

    /**
     * Creates an executor before onCreate so the field is never null. startHandler shuts this
     * first pool down and replaces it when the first code arrives.
     */
    public ShortCodeLoginActivity() {
        scheduledExecutorService = Executors.newScheduledThreadPool(2);
    }

    /**
     * Builds the layout and styles it, then starts push messaging setup in the background. The
     * token and platform it returns are stored in fields that getLoginRequest and the device-limit
     * screen read later. Until the callback succeeds, both stay empty strings, and those empty
     * values are what gets sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generateScreenOpen("Login", getClass().getSimpleName());
        setContentView(R.layout.activity_short_cut_login);
        Init();
        setStyle();
        // Runs only when messaging init succeeds. On failure the token and platform keep their
        // empty defaults.
        OnInitCallback initCallback = response -> {
            if (response.isSuccessFul()) {
                notificationToken = response.getToken();
                Logger.e("TV Token = " + notificationToken);
                // Any platform other than "ADM_PLATFORM" is reported as "google".
                currentPlatform = "ADM_PLATFORM".equals(A3LMessaging.getCurrentPlatform(this)) ?
                        "amazon" : "google";
            }
        };
        // On platforms the messaging library does not support, init throws. The error is only
        // logged and sign-in goes on without a token.
        try {
            A3LMessaging.init(getApplicationContext(), initCallback);
        } catch (PlatformNotSupportedException e) {
            Logger.e(e);
        }
    }

    /**
     * Looks up every view the other methods use and wires the navigation. Both the third option
     * and the login button stop the timers before leaving for LoginActivity, so no countdown or
     * poll keeps running against a finished activity.
     */
    private void Init() {
        shortCodeLoginContainer = findViewById(R.id.shortCodeLoginContainer);
        imgQRCode = findViewById(R.id.qr_code_image);
        imgLogo = findViewById(R.id.imgLogo);
        loading = findViewById(R.id.loading);
        qrCodeProgress = findViewById(R.id.qrCodeLoading);
        shortCodeTV = findViewById(R.id.shortCodeTV);
        shortCodeTVActive = findViewById(R.id.shortCodeActive);
        txtOption2TV = findViewById(R.id.option2TV);
        btnLogin = findViewById(R.id.btnLogin);
        btnTryAgain = findViewById(R.id.btnTryAgain);
        txtWelcomeUser = findViewById(R.id.txtUserName);
        txtExpiresIn = findViewById(R.id.txtExpiresIn);
        txtExpiresInActive = findViewById(R.id.txtExpiresInActive);
        TextView txtVersion = findViewById(R.id.txtVersion);
        txtVersion.setTypeface(getFont());
        txtVersion.setText("Version. 1.8.81-debug");
        findViewById(R.id.layoutOpt3).setOnClickListener(v -> {
            stopHandler();
            startActivity(new Intent(activity, LoginActivity.class));
            finish();
        });
        btnLogin.setOnClickListener(view -> {
            stopHandler();
            startActivity(new Intent(activity, LoginActivity.class));
            finish();
        });

        // Try again only requests a new code. If that succeeds, getShortCode hides the error
        // layout and restarts the timers through startHandler.
        btnTryAgain.setOnClickListener(v -> getShortCode());

        btnLogin.setTypeface(getFont());
        btnTryAgain.setTypeface(getFont());
    }


    /**
     * Stops both timers before switching layouts, so a late countdown tick or poll cannot switch
     * the screen away from the error layout. Focus moves to the retry button so a remote can
     * activate it at once.
     */
    private void showErrorScreen() {
        stopHandler();
        runOnUiThread(() -> {
            findViewById(R.id.layGetCode).setVisibility(View.GONE);
            findViewById(R.id.layCodeActive).setVisibility(View.GONE);
            findViewById(R.id.layCodeAccepted).setVisibility(View.GONE);
            findViewById(R.id.layExpired).setVisibility(View.GONE);
            findViewById(R.id.layWelcome).setVisibility(View.GONE);
            findViewById(R.id.layError).setVisibility(View.VISIBLE);
            btnTryAgain.requestFocus();
        });
    }

    /**
     * Styles the expiry label as a bordered box from the global button style. All five style
     * strings must be non-empty, otherwise the label keeps its layout background.
     */
    private void setExpiresInBorder() {
        if (SplashActivity.mStyleModel == null || SplashActivity.mStyleModel.getGlobals() == null) {
            return;
        }
        StyleButtons styleButtons = SplashActivity.mStyleModel.getGlobals().getButtons();
        // Only a null buttons object is guarded. The getters are assumed to return non-null
        // strings.
        if (styleButtons == null || styleButtons.getBorderWidth().isEmpty() || styleButtons.getLargefontSize().isEmpty()
                || styleButtons.getBackgroundColor().isEmpty() || styleButtons.getBorderColor().isEmpty()
                || styleButtons.getTextColor().length() <= 0) {
            return;
        }
        // Takes the first space-separated token and strips "px". For example, "2px solid" gives
        // "2px", then "2", so the stroke width is 2. A value that is not a number after this
        // throws NumberFormatException.
        String _borderWidth = styleButtons.getBorderWidth().split(" ")[0].replace("px", "");
        GradientDrawable border = new GradientDrawable();
        border.setStroke(Integer.parseInt(_borderWidth), Color.parseColor(styleButtons.getBorderColor()));
        border.setColor(Color.parseColor(styleButtons.getBackgroundColor()));
        txtExpiresIn.setBackground(border);
    }

    /**
     * Unfocused option style. The stroke is drawn in the background color, so it blends into the
     * fill while keeping the same stroke width as the focused style.
     */
    private void setOptionsNormalBorder(View view) {
        if (SplashActivity.mStyleModel == null || SplashActivity.mStyleModel.getGlobals() == null) {
            return;
        }
        StyleButtons styleButtons = SplashActivity.mStyleModel.getGlobals().getButtons();
        if (styleButtons == null || styleButtons.getBorderWidth().length() <= 0
                || styleButtons.getLargefontSize().length() <= 0
                || styleButtons.getBackgroundColor().length() <= 0
                || styleButtons.getBorderColor().length() <= 0
                || styleButtons.getTextColor().length() <= 0) {
            return;
        }
        String _borderWidth = styleButtons.getBorderWidth().split(" ")[0].replace("px", "");
        String fontSize = styleButtons.getLargefontSize().split(" ")[0].replace("px", "");
        GradientDrawable border = new GradientDrawable();
        // The stroke uses getBackgroundColor, not getBorderColor, which is why no border is
        // visible in the unfocused state.
        border.setStroke(Integer.parseInt(_borderWidth), Color.parseColor(styleButtons.getBackgroundColor()));
        border.setColor(Color.parseColor(styleButtons.getBackgroundColor()));
        view.setBackground(border);
    }

    /**
     * Focused option style. It uses the same parsing as the unfocused style but draws the stroke
     * in the border color and rounds the corners, so focus shows up as a visible outline.
     */
    private void setOptionsFocusBorder(View view) {
        if (SplashActivity.mStyleModel == null || SplashActivity.mStyleModel.getGlobals() == null) {
            return;
        }
        StyleButtons styleButtons = SplashActivity.mStyleModel.getGlobals().getButtons();
        if (styleButtons == null || styleButtons.getBorderWidth().length() <= 0
                || styleButtons.getLargefontSize().length() <= 0
                || styleButtons.getBackgroundColor().length() <= 0
                || styleButtons.getBorderColor().length() <= 0
                || styleButtons.getTextColor().length() <= 0) {
            return;
        }
        String _borderWidth = styleButtons.getBorderWidth().split(" ")[0].replace("px", "");
        String fontSize = styleButtons.getLargefontSize().split(" ")[0].replace("px", "");
        GradientDrawable border = new GradientDrawable();
        border.setStroke(Integer.parseInt(_borderWidth), Color.parseColor(styleButtons.getBorderColor()));
        border.setColor(Color.parseColor(styleButtons.getBackgroundColor()));
        border.setCornerRadius(20);
        view.setBackground(border);
    }

    /**
     * Applies the splash-loaded style model to the background, the buttons and the three option
     * rows. Any exception, such as a bad color string or a missing globals or body object, is
     * logged and recorded. The styles applied before that point stay in place.
     */
    private void setStyle() {
        try {
            // With no style model at all, the container falls back to the app's primary color and
            // no focus listeners are installed.
            if (SplashActivity.mStyleModel == null) {
                shortCodeLoginContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                return;
            }
            // A missing login section returns before any styling, so the layout's own background
            // is kept.
            if (SplashActivity.mStyleModel.getLogin() == null) {
                return;
            }
            StyleLogin login = SplashActivity.mStyleModel.getLogin();
            StyleButtons styleButtons = SplashActivity.mStyleModel.getGlobals().getButtons();
            if (login == null || styleButtons == null) {
                shortCodeLoginContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                return;
            }

            // The body background color goes through checkValueIsNull with "#002856" as the
            // fallback. Color.parseColor throws on a malformed value.
            shortCodeLoginContainer.setBackgroundColor(Color.parseColor(checkValueIsNull(SplashActivity.mStyleModel.getGlobals().getBody().getBackgroundColor(), "#002856")));

            setExpiresInBorder();
            setNormalButtonStyle(btnLogin);
            setNormalButtonStyle(btnTryAgain);

            // Each button switches between focus and normal styles as the remote moves focus. The
            // cast is valid because this listener is only attached to Buttons.
            btnLogin.setOnFocusChangeListener((v, hasFocus) -> {
                Button button = (Button) v;
                if (hasFocus) {
                    setFocusButtonStyle(button);
                } else {
                    setNormalButtonStyle(button);
                }
            });
            btnTryAgain.setOnFocusChangeListener((v, hasFocus) -> {
                Button button = (Button) v;
                if (hasFocus) {
                    setFocusButtonStyle(button);
                } else {
                    setNormalButtonStyle(button);
                }
            });
            // The three option rows share one listener that swaps their border drawables as focus
            // changes.
            findViewById(R.id.layoutOpt2).setOnFocusChangeListener(focusChangeListener);
            findViewById(R.id.layoutOpt1).setOnFocusChangeListener(focusChangeListener);
            findViewById(R.id.layoutOpt3).setOnFocusChangeListener(focusChangeListener);
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * Final field initialised with the instance, so it exists before setStyle attaches it.
     */
    private final View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
        if (hasFocus)
            setOptionsFocusBorder(v);
        else
            setOptionsNormalBorder(v);
    };

    /////// Handler Code
    private void startHandler() {
        // Cancels any running countdown before the old executor is shut down. The executor is then
        // recreated, so both tasks below are scheduled on a pool that is not shut down.
        if (countdownFeature != null) {
            countdownFeature.cancel(true);
            countdownFeature = null;
        }
        // shutdown lets tasks already running finish but accepts no new ones. The field is then
        // replaced, not reused.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        // The order matters: startPollShortCode does not check isShutdown, so it depends on this
        // new pool already existing.
        scheduledExecutorService = Executors.newScheduledThreadPool(2);
        startCountDownTimer();
        startPollShortCode();
    }

    /**
     * Cancels the poll and countdown with interruption and clears both handles. pullShortCode sees
     * the null pollFeature and skips its request. The executor is shut down but not nulled.
     */
    private void stopHandler() {
        Logger.e("StopHandler");
        if (pollFeature != null) {
            boolean result = pollFeature.cancel(true);
            Logger.e("pollFeature is " + (result ? " successfully " : " failed to ") + " cancelled");
            pollFeature = null;
        }
        if (countdownFeature != null) {
            boolean result = countdownFeature.cancel(true);
            Logger.e("countdownFeature is " + (result ? " successfully " : " failed to ") + " cancelled");
            countdownFeature = null;
        }
        // Leaves the shut-down executor in the field. startCountDownTimer's isShutdown check is
        // what stops it from scheduling on this pool again.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            Logger.e("scheduledExecutorService is shutting down");
        }
    }

    /**
     * Schedules a tick every second starting at once. Each tick either updates both expiry labels
     * or, once the lifetime is used up, shows the expired layout and requests a new code.
     */
    private void startCountDownTimer() {
        if (countdownFeature != null) {
            countdownFeature.cancel(true);
            countdownFeature = null;
        }
        // Does nothing when the executor has been shut down by stopHandler and not yet replaced.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            // Runs on an executor thread, so views are changed only through runOnUiThread or
            // View.post.
            countdownFeature = scheduledExecutorService.scheduleWithFixedDelay(() -> {
                // Expiry path. It stops both timers and calls getShortCode on the UI thread.
                // getShortCode's success later restarts the timers with a fresh countdown.
                if (countdownTime >= COUNTDOWN) {
                    runOnUiThread(() -> {
                        findViewById(R.id.layGetCode).setVisibility(View.GONE);
                        findViewById(R.id.layExpired).setVisibility(View.VISIBLE);
                        stopHandler();
                        getShortCode();
                    });
                } else {
                    // Example: with COUNTDOWN 300000 and countdownTime 61000, the remaining time
                    // is 239000 ms. That gives minutes 239000/1000/60 = 3 and seconds 239 % 60 =
                    // 59, shown as "Expires in 03:59".
                    long remainValue = COUNTDOWN - countdownTime;
                    long minutes = remainValue / 1000 / 60;
                    long mod = (remainValue / 1000) % 60;
                    int seconds = (int) mod;
                    // The values are captured on this thread and posted, so each label receives
                    // the text computed for this tick.
                    txtExpiresIn.post(() -> txtExpiresIn.setText(String.format(Locale.ENGLISH, "Expires in %02d:%02d", minutes, seconds)));
                    txtExpiresInActive.post(() -> txtExpiresInActive.setText(String.format(Locale.ENGLISH, "Expires in %02d:%02d", minutes, seconds)));
                    // Advances by the tick period, so countdownTime counts ticks in milliseconds,
                    // not wall-clock time.
                    countdownTime += 1000;
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Replaces any earlier poll task with a new one on the current executor.
     */
    private void startPollShortCode() {
        if (pollFeature != null) {
            pollFeature.cancel(true);
            pollFeature = null;
        }
        // The first poll runs 2 seconds after start. After that there is a 3-second gap between
        // the end of one run and the start of the next. pullShortCode only sends the request, so
        // the gap does not wait for the reply.
        pollFeature = scheduledExecutorService.scheduleWithFixedDelay(() -> pullShortCode(), 2, 3, TimeUnit.SECONDS);
    }

    ///////////// GET CODE
    private void getShortCode() {
        // Stops polling first, so no poll for the old code runs while the new code is being
        // requested.
        if (pollFeature != null) {
            pollFeature.cancel(true);
            pollFeature = null;
        }
        // Also cancels the request already in flight, so its reply cannot mark the new code as
        // expired or approved.
        if (pollShortCodeApi != null) {
            pollShortCodeApi.cancel();
        }
        // The get_code request goes to the support domain and carries the device id, the
        // provisioned region id and the stored init id.
        APIInterface apiInterface = APIClient.postQuickHttpClient(MyApplication.API_SUPPORT_DOMAIN).create(APIInterface.class);
        // AppPreferences.loadProvision is assumed to return an object here, because its region id
        // is read without a check.
        Call<String> registerCall = apiInterface.getShortCodeAuth("get_code", getDeviceID(), AppPreferences.loadProvision(this).getRegionId(), AppPreferences.getInitId(activity));
        APIClient.callAPI(activity, registerCall, new APIClient.APICallback() {
            @Override
            public void onSuccess(String Response) {
                loading.setVisibility(View.INVISIBLE);
                Gson gson = new Gson();
                StringReader jsonReader = new StringReader(Response);
                // Gson maps the reply onto GetShortCodePojo. A null result, as Gson returns for an
                // empty body, skips every update, so the screen and timers stay as they were.
                GetShortCodePojo getShortCodePojo = gson.fromJson(jsonReader, GetShortCodePojo.class);
                // Layout changes are posted to the UI thread. The field updates below happen
                // directly in this callback.
                if (getShortCodePojo != null) {
                    RequestOptions requestOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    runOnUiThread(() -> {
                        try {
                            ImageLoader.loadImage(activity, getShortCodePojo.getHeading_logo(), -1,
                                    GenericTransitionOptions.with(R.anim.fade_in), requestOptions, imgLogo);
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                        findViewById(R.id.layGetCode).setVisibility(View.VISIBLE);
                        findViewById(R.id.layExpired).setVisibility(View.GONE);
                        findViewById(R.id.layCodeActive).setVisibility(View.GONE);
                        findViewById(R.id.layCodeAccepted).setVisibility(View.GONE);
                        findViewById(R.id.layWelcome).setVisibility(View.GONE);
                        findViewById(R.id.layError).setVisibility(View.GONE);
                        // Resets the elapsed time on the UI thread. The countdown ticks that read
                        // this value run on the executor.
                        countdownTime = 0;
                    });
                    // Encodes the QR code on a separate thread. Its constructor shows the spinner
                    // at once, and run swaps in the image when encoding is done.
                    new LoadQRCodeTask(imgQRCode, qrCodeProgress, activity, getShortCodePojo.getQrUrl()).start();
                    shortCode = getShortCodePojo.getShortCode();
                    nonce = getShortCodePojo.getNonce();
                    // The server's lifetime is in seconds. For example, expiresIn 300 gives
                    // COUNTDOWN 300000 ms, which shows as "Expires in 05:00" on the first tick.
                    COUNTDOWN = getShortCodePojo.getExpiresIn() * 1000;
                    Logger.e("shortCode=" + shortCode);
                    if (shortCode == null || shortCode.isEmpty()) {
                        shortCodeTV.setText("");
                        shortCodeTVActive.setText("");
                    } else {
                        shortCodeTV.setText(shortCode);
                        shortCodeTVActive.setText(shortCode);
                    }
                    String shortCodeLink = getShortCodePojo.getQrUrl();
                    if (shortCodeLink.contains("?")) {
                        shortCodeLink = shortCodeLink.substring(0, shortCodeLink.indexOf("?"));
                    }
                    shortCodeLink = shortCodeLink.replace("https://", "");
                    // The same text is used as both the link target and the visible label, then
                    // rendered through Html.fromHtml.
                    String htmlString = "Go to:<br><a href='" + shortCodeLink + "'>" + shortCodeLink + "</a>" + "<br>Enter this code";
                    txtOption2TV.setText(Html.fromHtml(htmlString));
                    // Timers start only after shortCode and nonce are set, so the first poll, 2
                    // seconds later, sends the new pair.
                    startHandler();
                }
            }

            @Override
            public void onFailure(String failureMessage, int code, String url) {
                // Any failure to get a code is recorded with its status code and URL and ends on
                // the error screen. The user then has to press Try again.
                Logger.e("onFailure= getShortCode==" + failureMessage);
                ExceptionHandler.recordException(new Exception("Code=" + code + " Error=" + failureMessage + " Url=" + url));
                stopHandler();
                showErrorScreen();
            }
        });
    }

    /**
     * On key down, Back clears the stored provision and returns to the initial screen. The event
     * is still passed to the superclass afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    AppPreferences.clearProvision(this);
                    startActivity(new Intent(this, InitialScreenActivity.class));
                    finish();
                    break;
            }
        }
        // Returning the superclass result keeps normal key handling, including for the Back key
        // just handled above.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sends one poll for the current shortCode and nonce and moves the screen on according to the
     * reply. The reply is checked by substring matching on the raw JSON text, so the exact spacing
     * and quoting of keys matter.
     */
    private void pullShortCode() {
        // Guards against a tick that was already queued when stopHandler cleared pollFeature.
        if (pollFeature == null) {
            Logger.e("pollFeatuer is null");
            return;
        }
        APIInterface apiInterface = APIClient.postQuickHttpClient(MyApplication.API_SUPPORT_DOMAIN).create(APIInterface.class);
        // Stored in the field so getShortCode can cancel this request if a new code is requested
        // before the reply arrives.
        pollShortCodeApi = apiInterface.pullShortCodeAuth("poll", shortCode, nonce, getDeviceID(), AppPreferences.loadProvision(this).getRegionId(), AppPreferences.getInitId(activity));

        Logger.e("poll Request=" + shortCode + ", nonce=" + nonce + ", deviceId=" + getDeviceID());
        APIClient.callAPI(activity, pollShortCodeApi, new APIClient.APICallback() {
            @Override
            public void onSuccess(String Response) {
                // The response may carry login credentials, which must not reach the log
                Logger.e("Poll Response = " + (Response.contains("\"credentials\"") ? "<credentials hidden>" : Response));
                loading.setVisibility(View.INVISIBLE);
                // Both a zero status and the "code not found or expired." message, compared in
                // lowercase, must be present. Then the screen shows the expired layout and a new
                // code is requested, just as when the local countdown runs out.
                if (Response.contains("{\"status\":0") && Response.toLowerCase(Locale.ENGLISH).contains("code not found or expired.")) {
                    ExceptionHandler.recordException(new Exception("Code=" + shortCode + " Res=" + Response + " Code Showing on the screen:" + shortCodeTV.getText()));
                    findViewById(R.id.layGetCode).setVisibility(View.GONE);
                    findViewById(R.id.layExpired).setVisibility(View.VISIBLE);
                    stopHandler();
                    getShortCode();
                } else {
                    // APPROVED means the code was accepted but credentials are not ready yet.
                    // Polling continues and only the layout changes.
                    if (Response.contains("\"state\":\"APPROVED\"")) {
                        runOnUiThread(() -> {
                            findViewById(R.id.layGetCode).setVisibility(View.GONE);
                            findViewById(R.id.layCodeActive).setVisibility(View.VISIBLE);
                            findViewById(R.id.layCodeAccepted).setVisibility(View.GONE);
                        });
                    } else if (Response.contains("\"state\":\"CREDS_READY\"")) {
                        // Credentials come from the "credentials" object. A missing tv_user or
                        // tv_pass becomes an empty string, while a missing credentials object
                        // throws and is only printed. Polling is not stopped here.
                        try {
                            JSONObject jsonObject = new JSONObject(Response);
                            JSONObject credentialObject = jsonObject.getJSONObject("credentials");
                            final String userName = credentialObject.optString("tv_user", "");
                            final String password = credentialObject.optString("tv_pass", "");
                            runOnUiThread(() -> {
                                findViewById(R.id.layGetCode).setVisibility(View.GONE);
                                findViewById(R.id.layCodeActive).setVisibility(View.GONE);
                                findViewById(R.id.layCodeAccepted).setVisibility(View.VISIBLE);
                            });
                            // Starts login with the received pair. Its failure paths stop the
                            // timers and show the error screen.
                            getAuthRequest(userName, password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (Response.contains("\"state\":\"COMPLETED\"")) {
                        stopHandler();
                    } else if (Response.contains("\"state\":\"PENDING\"")) {
                        // Still waiting for approval; keep polling
                    } else {
                        // Any reply that matches none of the known states ends polling on the
                        // error screen. It is recorded with the code, nonce, device id, init id
                        // and region id for diagnosis.
                        stopHandler();
                        showErrorScreen();
                        ExceptionHandler.recordException(new Exception("Res:" + Response
                                + " poll code=" + shortCode + ", nonce=" + nonce + ", deviceId=" + getDeviceID() + ", franchises=" + AppPreferences.getInitId(activity) + ", RegionId=" + AppPreferences.loadProvision(activity).getRegionId()));
                    }
                }
            }

            @Override
            public void onFailure(String failureMessage, int code, String url) {
                // Transport or HTTP failures of a poll. The failure text is searched for the same
                // expiry marker the success path uses.
                Logger.e("onFailure= pullShortCode==> " + failureMessage);
                // A timeout leaves polling running, so the next scheduled poll is the retry.
                if (failureMessage.toLowerCase().contains("timeout") || failureMessage.toLowerCase().contains("timed out")) {
                    // Timeouts are ignored; the next poll retries
                } else {
                    // An expired code that arrives as an error reply gets the same treatment as
                    // one in a successful reply: the expired layout and a new code.
                    if (failureMessage.contains("{\"status\":0") && failureMessage.toLowerCase(Locale.ENGLISH).contains("code not found or expired.")) {
                        ExceptionHandler.recordException(new Exception("Code=" + shortCode + " Error=" + failureMessage + " Code Showing on the screen:" + shortCodeTV.getText()));
                        findViewById(R.id.layGetCode).setVisibility(View.GONE);
                        findViewById(R.id.layExpired).setVisibility(View.VISIBLE);
                        stopHandler();
                        getShortCode();
                    } else {
                        // Every other failure is recorded with its HTTP code and URL and ends
                        // polling on the error screen.
                        ExceptionHandler.recordException(new Exception("Code=" + code + " Error=" + failureMessage + " Url=" + url));
                        stopHandler();
                        showErrorScreen();
                    }
                }
            }
        });
    }

    /**
     * Shows only the welcome layout with the user's first name. It then waits 2 seconds and sends
     * message 100 to moveNextHandler, which does the post-login work and finishes the activity.
     */
    private void showWelcomeScreen(String userName) {
        runOnUiThread(() -> {
            findViewById(R.id.layWelcome).setVisibility(View.VISIBLE);
            findViewById(R.id.layCodeActive).setVisibility(View.GONE);
            findViewById(R.id.layGetCode).setVisibility(View.GONE);
            findViewById(R.id.layCodeAccepted).setVisibility(View.GONE);
            findViewById(R.id.layError).setVisibility(View.GONE);
            findViewById(R.id.layExpired).setVisibility(View.GONE);
            txtWelcomeUser.setText("Welcome back, " + userName + "!");
            // Created inside runOnUiThread, so this Handler is bound to the main looper.
            new Handler().postDelayed(() -> {
                moveNextHandler.obtainMessage(100).sendToTarget();
            }, 2000);
        });
    }

    /**
     * Fetches a fresh code the first time the screen appears and after every onPause, because a
     * paused screen has already stopped its timers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.e("isReGenerateCodeRequired => " + isReGenerateCodeRequired);
        // The flag is cleared after the request starts, so a resume without an earlier pause does
        // not request a second code.
        if (isReGenerateCodeRequired) {
            getShortCode();
            isReGenerateCodeRequired = false;
        }
    }

    /**
     * Starts true so the first onResume requests a code.
     */
    private boolean isReGenerateCodeRequired = true;

    /**
     * Leaving the screen stops both timers and marks the code as needing regeneration. The
     * countdown does not keep running in the background, and a possibly stale code is not reused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.e("onPause ==>" + isReGenerateCodeRequired);
        isReGenerateCodeRequired = true;
        stopHandler();
    }

    /**
     * Main-thread handler that runs the final step of a successful short-code login once the
     * welcome message has been shown.
     */
    private final Handler moveNextHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 100, as sent by showWelcomeScreen, is acted on. It logs the login,
            // resets several stored preferences, shows the success message, and sets the
            // Crashlytics "Email" key from the stored user data.
            if (msg.what == 100) {
                createLoginLog(activity);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
                // commit writes synchronously, so the flag is on disk before the next screen is
                // chosen.
                settings.edit().putBoolean("IsChannelListUpdate182", false).commit();
                showMessageToUser(R.string.successful_logged_in);
                MyApplication.checkFranchiseLoadScreen(ShortCodeLoginActivity.this);
                AppPreferences.saveFilter(activity, "FILTER_PREF", 1);
                FirebaseCrashlytics.getInstance().setCustomKey("Email", AppPreferences.getUserData(activity).getEmail());
                AppPreferences.savePrefs(activity, "LastPlayedChannelId", "");
                // Stops the app's background services and closes this screen.
                // MyApplication.checkFranchiseLoadScreen was called just before this line.
                BackgroundServices.stopService();
                finish();
            }
        }
    };

    /**
     * First of two middleware calls. It sends the received credentials and the device id and
     * passes the reply body on unchanged as the token for getLoginRequest.
     */
    private void getAuthRequest(final String username, final String password) {
        String adminApi = AppPreferences.loadProvision(this).getMiddleware();
        // The literal string "NULL" counts as no middleware being provisioned. The user is told to
        // contact the administrator, and the timers are left running.
        if (adminApi.equals("NULL")) {
            showMessageToUser(R.string.contact_to_administrator);
            return;
        }
        APIInterface apiInterface = APIClient.getClient(adminApi).create(APIInterface.class);
        Call<String> registerCall = apiInterface.postAuthRequest(username, password, getDeviceID(), "1");
        APIClient.callAPI(activity, registerCall, new APIClient.APICallback() {
            @Override
            public void onSuccess(String Response) {
                // The whole reply body becomes the token, which getLoginRequest sends as "auth="
                // plus that body.
                getLoginRequest(Response, username, password);
            }

            @Override
            public void onFailure(String failureMessage, int code, String url) {
                stopHandler();
                showErrorScreen();
            }
        });
    }

    /**
     * Second middleware call. It logs in with the token, credentials and device details, then
     * stores the session and chooses the next screen from the reply. The middleware is read from
     * provision again, so the same "NULL" check applies.
     */
    private void getLoginRequest(final String token, final String username, final String password) {
        String adminApi = AppPreferences.loadProvision(this).getMiddleware();
        if (adminApi.equals("NULL")) {
            showMessageToUser(R.string.contact_to_administrator);
            return;
        }
        APIInterface apiInterface = APIClient.getClient(adminApi).create(APIInterface.class);
        // Removes every character except ASCII letters, digits and spaces from the device name.
        // For example, "Living Room-TV!" becomes "Living RoomTV". The push token and platform
        // collected in onCreate go in the final two arguments.
        Call<String> registerCall = apiInterface.postLoginRequest("auth=" + token, username, password,
                deviceInfoHelper.getDeviceID(), "1", "1", "1.8.81-debug",
                deviceInfoHelper.getDeviceName().replaceAll("[^a-zA-Z0-9 ]", ""), deviceInfoHelper.getScreenSize(this),
                deviceInfoHelper.getFirmware(), "" + deviceInfoHelper.getWifiMac(), deviceInfoHelper.getLocale(),
                "Android", currentPlatform, notificationToken);
        APIClient.callAPI(activity, registerCall, new APIClient.APICallback() {
            @Override
            public void onSuccess(String Response) {
                loading.setVisibility(View.INVISIBLE);
                Gson gson = new Gson();
                StringReader jsonReader = new StringReader(Response);
                LoginModel loginModel = gson.fromJson(jsonReader, LoginModel.class);
                // Cached guide info and the channel and event tables are cleared on every login
                // reply, before success is known, so even a failed login leaves these empty.
                AppPreferences.clearEPGExtraInfo(activity);
                DbManager.getInstance().deleteChannelsData();
                DbManager.getInstance().deleteEventsData();
                // A non-empty login response list means success. An empty list goes to the error
                // branches below.
                if (!loginModel.getLoginResponseObject().isEmpty()) {
                    AppPreferences.savePrefs(activity, "LOGIN_USERNAME", username);
                    AppPreferences.savePrefs(activity, "LOGIN_PASSWORD", password);
                    // The stored token carries the same "auth=" prefix that was sent with the
                    // login request.
                    AppPreferences.savePrefs(activity, "LOGIN_TOKEN", "auth=" + token);
                    AppPreferences.savePrefs(activity, "SkinId", "1");
                    activity.setUserId();
                    if (SplashActivity.mStyleModel != null) {
                        // Chooses the skin type. With no saved SkinLayout, the skin whose id
                        // matches the default skin wins. Otherwise the skin whose layout matches
                        // the saved one wins. For example, with layout empty and default skin 3,
                        // the first skin with id "3" sets SkinType. If nothing matches, SkinType
                        // keeps its earlier value.
                        final String skinId = "" + SplashActivity.mStyleModel.getDefault_skin();
                        AppPreferences.savePrefs(activity, "SkinId", skinId);
                        String _skinLayout = AppPreferences.getPrefs(activity, "SkinLayout");
                        List<StyleSkin> skins = SplashActivity.mStyleModel.getSkins();
                        // Stops at the first match, so with duplicates only the earlier list entry
                        // counts.
                        for (StyleSkin style : skins) {
                            if (_skinLayout.isEmpty()) {
                                if (style.getSkin_id().equalsIgnoreCase(skinId)) {
                                    AppPreferences.savePrefs(activity, "SkinType", style.getSkin_type().toLowerCase());
                                    break;
                                }
                            } else {
                                if (style.getSkin_layout().equalsIgnoreCase(_skinLayout)) {
                                    AppPreferences.savePrefs(activity, "SkinType", style.getSkin_type().toLowerCase());
                                    break;
                                }
                            }
                        }
                    }

                    // Uses the first user of the first response object. Lists that are present but
                    // empty would throw IndexOutOfBoundsException here.
                    LoginUserDatum loginUserData = loginModel.getLoginResponseObject().get(0).getUserData().get(0);
                    AppPreferences.setUserData(ShortCodeLoginActivity.this, loginUserData);
                    // Counts the account's devices before finishing login. Going over the user's
                    // max login limit sends the user to the device list instead of the welcome
                    // screen.
                    getAllDevices(new DEVICE_CALLBACK() {
                        @Override
                        public void checkForDeviceLimit(int totalDevices, boolean isBackLink) {

                            // Strictly greater than the limit. For example, with a limit of 2, a
                            // count of 2 continues the login and a count of 3 opens the device
                            // screen. isBackLink being true skips the check.
                            if (totalDevices > loginUserData.getMaxLoginLimit() && !isBackLink) {
                                createLoginLog(activity);
                                startActivity(new Intent(ShortCodeLoginActivity.this, AllDeviceActivity.class)
                                        .putExtra("userName", username)
                                        .putExtra("password", password)
                                        .putExtra("deviceId", deviceInfoHelper.getDeviceID())
                                        .putExtra("deviceName", deviceInfoHelper.getDeviceName())
                                        .putExtra("deviceSize", deviceInfoHelper.getScreenSize(ShortCodeLoginActivity.this))
                                        .putExtra("firmware", deviceInfoHelper.getFirmware())
                                        .putExtra("macAddress", deviceInfoHelper.getWifiMac())
                                        .putExtra("token", notificationToken));
                            } else {
                                try {
                                    // Deletes a cached API reply file so the next screen fetches
                                    // fresh data for the new account. A failed delete is only
                                    // printed.
                                    File cachedFile = new File(getApplicationContext().getFilesDir(), "api_response.json");
                                    if (cachedFile.exists()) {
                                        cachedFile.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Marks the user as logged in and resets the guide download flags,
                                // stamping the current time as the guide start date.
                                AppPreferences.savePrefs(activity, "LOGIN_PREF", 1);
                                AppPreferences.savePrefs(activity, "EPG_Start_Date", Calendar.getInstance().getTimeInMillis());
                                AppPreferences.savePrefs(activity, "isEPGDataRemoved", true);
                                AppPreferences.savePrefs(activity, "isSingleDayDataDownloaded", false);
                                AppPreferences.savePrefs(activity, "isNotifyEPGDownloadComplete", true);
                                AppPreferences.savePrefs(activity, "isEPGDownloaded", "");

                                ((MyApplication) getApplicationContext()).checkSubscription(new APIClient.APICallback() {
                                    @Override
                                    public void onSuccess(String Response) {
                                        ((MyApplication) getApplicationContext()).getApps();
                                        // The welcome screen, and so the finish in
                                        // moveNextHandler, is reached only when the subscription
                                        // check succeeds. A failure only shows the message and
                                        // leaves this screen open.
                                        showWelcomeScreen(loginUserData.getFirstname());
                                    }

                                    @Override
                                    public void onFailure(String failureMessage, int code, String url) {
                                        showMessageToUser(failureMessage);
                                    }
                                });

                            }
                        }

                        @Override
                        public void onFailure() {
                            stopHandler();
                            showErrorScreen();
                        }
                    }, false);
                } else {
                    // Status 705 or a DUAL_LOGIN_ATTEMPT description both mean the account is in
                    // use elsewhere. The session is stored as on success, but the device list
                    // screen always opens so the user can free a slot.
                    if (loginModel.getStatusCode() == 705 || loginModel.getErrorDescription().equals("DUAL_LOGIN_ATTEMPT")) {
                        AppPreferences.savePrefs(activity, "LOGIN_USERNAME", username);
                        AppPreferences.savePrefs(activity, "LOGIN_PASSWORD", password);
                        AppPreferences.savePrefs(activity, "LOGIN_TOKEN", "auth=" + token);
                        AppPreferences.savePrefs(activity, "SkinId", "1");
                        if (SplashActivity.mStyleModel != null) {
                            final String skinId = "" + SplashActivity.mStyleModel.getDefault_skin();
                            AppPreferences.savePrefs(activity, "SkinId", skinId);
                            String _skinLayout = AppPreferences.getPrefs(activity, "SkinLayout");
                            List<StyleSkin> skins = SplashActivity.mStyleModel.getSkins();
                            for (StyleSkin style : skins) {
                                if (_skinLayout.isEmpty()) {
                                    if (style.getSkin_id().equalsIgnoreCase(skinId)) {
                                        AppPreferences.savePrefs(activity, "SkinType", style.getSkin_type().toLowerCase());
                                        break;
                                    }
                                } else {
                                    if (style.getSkin_layout().equalsIgnoreCase(_skinLayout)) {
                                        AppPreferences.savePrefs(activity, "SkinType", style.getSkin_type().toLowerCase());
                                        break;
                                    }
                                }
                            }
                        }
                        // The login is logged here even though the user data is not stored in this
                        // branch.
                        createLoginLog(activity);
                        getAllDevices(new DEVICE_CALLBACK() {
                            @Override
                            public void checkForDeviceLimit(int totalDevices, boolean isBackLink) {
                                // Opens the device list whatever the device count. The credentials
                                // and device details go along as extras so that screen can retry
                                // the login.
                                startActivity(new Intent(ShortCodeLoginActivity.this, AllDeviceActivity.class)
                                        .putExtra("userName", username)
                                        .putExtra("password", password)
                                        .putExtra("deviceId", deviceInfoHelper.getDeviceID())
                                        .putExtra("deviceName", deviceInfoHelper.getDeviceName())
                                        .putExtra("deviceSize", deviceInfoHelper.getScreenSize(ShortCodeLoginActivity.this))
                                        .putExtra("firmware", deviceInfoHelper.getFirmware())
                                        .putExtra("macAddress", deviceInfoHelper.getWifiMac())
                                        .putExtra("token", notificationToken));
                            }

                            @Override
                            public void onFailure() {
                                stopHandler();
                                showErrorScreen();
                            }
                        }, false);
                    } else {
                        // The lock message is fixed text. Every other error shows the server's
                        // extra data string to the user.
                        if (loginModel.getErrorDescription().equalsIgnoreCase("ACCOUNT_LOCKED")) {
                            showMessageToUser("Your account is locked.");
                        } else {
                            showMessageToUser(loginModel.getExtraData());
                        }
                    }
                }
            }

            @Override
            public void onFailure(String failureMessage, int code, String url) {
                stopHandler();
                showErrorScreen();
            }
        });
    }

    /**
     * Background thread that turns the QR URL into a bitmap and hands it to the image loader on
     * the UI thread. It holds its own references to the views and activity it updates.
     */
    private class LoadQRCodeTask extends Thread {
        private ImageView imageQRCode;
        private ProgressBar imageQRCodeLoader;
        private MasterActivity activity;
        private String qrcode;

        /**
         * Shows either the spinner or the image, never both.
         */
        private void setLoaderVisibility(boolean isLoading) {
            imageQRCode.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            imageQRCodeLoader.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        /**
         * Runs on the thread that creates the task, not the worker thread. It switches to the
         * spinner before encoding starts.
         */
        public LoadQRCodeTask(ImageView _imageQRCode, ProgressBar _imageQRCodeLoader, MasterActivity _activity, String _link) {
            imageQRCode = _imageQRCode;
            imageQRCodeLoader = _imageQRCodeLoader;
            activity = _activity;
            qrcode = _link;
            Logger.e("LoadQRCodeTask -> " + _link);
            // Views are only touched from the UI thread, so the task must be created there.
            setLoaderVisibility(true);
        }

        @Override
        public void run() {
            // Encoding happens first, on the worker thread, and the result is null on any failure.
            Bitmap bitmap = loadQRBitmap(qrcode);
            // Skips the UI update if a reference is missing, leaving the spinner showing.
            if (activity == null || imageQRCode == null || imageQRCodeLoader == null) {
                return;
            }
            // Skips the UI update if the activity is closing or gone, so views of a dead screen
            // are not touched.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> {
                setLoaderVisibility(false);

                // A failed encode hides both the image and the spinner, leaving an empty space
                // instead of an endless spinner.
                if (bitmap == null) {
                    imageQRCode.setVisibility(View.GONE);
                } else {
                    // The bitmap is scaled and center-cropped to a square of dimen_500px on each
                    // side, with a placeholder shown while it loads.
                    RequestOptions options = new RequestOptions()
                            .override(getResources().getDimensionPixelSize(R.dimen.dimen_500px), getResources().getDimensionPixelSize(R.dimen.dimen_500px))
                            .centerCrop()
                            .placeholder(R.drawable.ic_action_bird_no_image);
                    ImageLoader.loadImageBitmap(activity, bitmap, options, imageQRCode);
                }
            });
        }

        /**
         * Encodes the value as a QR matrix and copies it into a bitmap one pixel at a time. Set
         * modules become black and the rest white.
         */
        private Bitmap loadQRBitmap(String qrcodeValue) {
            try {
                Map<EncodeHintType, Object> hintMap = new HashMap<>();
                // Level H error correction lets the code still be read when part of it is damaged,
                // at the cost of denser modules. A margin of 1 keeps a narrow quiet zone inside
                // the 512 by 512 image.
                hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                hintMap.put(EncodeHintType.MARGIN, 1);
                MultiFormatWriter multiWriter = new MultiFormatWriter();
                // A null or empty value makes the writer throw, and that ends in the null return
                // below.
                BitMatrix bitMatrix = multiWriter.encode(qrcodeValue, BarcodeFormat.QR_CODE, 512, 512, hintMap);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The loops cover the matrix's own size, which is 512 by 512 as requested, so
                // about 262144 setPixel calls per code.
                for (int z = 0; z < width; z++) {
                    for (int j = 0; j < height; j++) {
                        bitmap.setPixel(z, j, bitMatrix.get(z, j) ? Color.BLACK
                                : Color.WHITE);
                    }
                }
                return bitmap;
            } catch (WriterException e) {
                Logger.e(e);
            } catch (Exception e) {
                Logger.e(e);

            }
            // Reached after any caught exception. A null return makes run hide the QR image.
            return null;
        }
    }

}
