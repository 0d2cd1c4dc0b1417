/*
 * Runs a username and password sign-in screen whose look comes from the style model that
 * SplashActivity holds. onCreate registers a receiver that reapplies the style when a new one
 * arrives. It also starts A3L messaging, which fills the notification token and platform later
 * sent with the login call, then binds views, wires listeners and applies the style. A login tap
 * validates the fields and calls getAuthRequest, whose response token feeds getLoginRequest. The
 * parsed LoginModel then leads to finishing through moveNextHandler, to AllDeviceActivity when the
 * device limit applies, or to an error. A recover option swaps to a second layout and draws a QR
 * code on a worker thread.
 */
package com.welvetro.access.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amazon.A3L.messaging.A3LMessaging;
import com.amazon.A3L.messaging.exception.PlatformNotSupportedException;
import com.amazon.A3L.messaging.registration.InitCallbackResponse;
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
import com.welvetro.access.comman.ConnectivityReceiver;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.login.LoginModel;
import com.welvetro.access.model.login.LoginUserDatum;
import com.welvetro.access.model.style.StyleButtons;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.StyleLogin;
import com.welvetro.access.model.style.StyleSkin;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;

/**
 * The fields and helpers used here without a declaration, such as activity, deviceInfoHelper,
 * getAllDevices, showMessageToUser and the button style setters, are inherited from
 * MasterActivity.
 */
public class LoginActivity extends MasterActivity {
    private ProgressBar loading;
    private TextView txtTitle, txtInfo, txtTagline, txtRecoverUrl;
    private TextView txtRecoverPassword, txtRecoverTag;
    private EditText edtUsername, edtPassword;
    private Button btnLogin, btnBack;
    private FrameLayout loginContainer;
    private ImageView imgPoster, appLogo, appLogoRecover;
    private ImageView imgQRCode;
    /**
     * Final step of a successful login, reached only when message 100 is posted after the
     * subscription check succeeds. The no-argument Handler constructor binds to the looper of the
     * thread that builds the activity, so handleMessage runs on that thread and can touch views
     * and call finish.
     */
    private final Handler moveNextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is ignored.
            if (msg.what == 100) {
                MasterActivity.createLoginLog(activity);
                SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(activity);
                // commit writes synchronously, unlike apply, so the flag is stored before the
                // remaining steps and finish run.
                sharedPreference.edit().putBoolean("IsChannelListUpdate182", false).commit();
                showMessageToUser(R.string.successful_logged_in);
                MyApplication.checkFranchiseLoadScreen(LoginActivity.this);
                AppPreferences.saveFilter(activity, "FILTER_PREF", 1);
                FirebaseCrashlytics.getInstance().setCustomKey("Email", AppPreferences.getUserData(activity).getEmail()); // Save the mail id
                AppPreferences.savePrefs(activity, "LastPlayedChannelId", "");
                // The background service is stopped before finish, so the activity closes with it
                // already stopped.
                BackgroundServices.stopService();
                finish();
            }
        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final LoginActivity.StyleReceiver receiver = new LoginActivity.StyleReceiver();
    /**
     * Both values start empty and are set only when A3L init reports success. getLoginRequest
     * sends whatever they hold at that moment, so a login made before the callback, or after a
     * failed init, sends two empty strings.
     */
    private String notificationToken = "";
    private String currentPlatform = "";
    /**
     * Holds the one login message dialog that may be open; null means none is showing. The dismiss
     * listener and showLoginDialog keep it in step with the screen.
     */
    private AlertDialog mLoginMessageDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Broadcasts are delivered on the main thread, the same thread that runs onCreate, so
        // setStyle from the receiver cannot run before Init below has bound the views it uses.
        MasterActivity.registerBroadcastReceiver(this, receiver, new IntentFilter("com.welvetro.access.styleDownloaded"));

        OnInitCallback onInitCallback = new OnInitCallback() {
            @Override
            public void onReady(InitCallbackResponse initCallbackResponse) {
                if (initCallbackResponse.isSuccessFul()) {
                    notificationToken = initCallbackResponse.getToken();
                    Logger.e("TV Token = "+notificationToken);
                    // The platform string "ADM_PLATFORM" maps to "amazon"; every other value maps
                    // to "google".
                    currentPlatform = "ADM_PLATFORM".equals(A3LMessaging.getCurrentPlatform(LoginActivity.this)) ? "amazon" : "google";
                }
            }
        };
        try {
            // If the platform is unsupported, the exception is only logged. The token stays empty
            // and login still works.
            A3LMessaging.init(getApplicationContext(), onInitCallback);
        } catch (PlatformNotSupportedException e) {
            Logger.e(e);
        }

        generateScreenOpen("Login", getClass().getSimpleName());
        // Init must run first because setData and setStyle dereference the view fields it assigns.
        Init();
        setData();
        setStyle();
    }

    /**
     * Applies the login section of the style model to the views and installs the focus listeners
     * that restyle the fields and buttons. The whole body sits in one try. An exception, for
     * example from Color.parseColor on a malformed color or Integer.parseInt on a border width,
     * stops styling at that point; it is logged and recorded, and the views keep whatever was
     * already applied. When the style model exists but has no login section, nothing is changed.
     */
    private void setStyle() {
        try {
            // Without any style model, only the container background is set, to the primary color
            // from resources.
            if (SplashActivity.mStyleModel != null) {
                if (SplashActivity.mStyleModel.getLogin() != null) {

                    StyleLogin mLoginModel = SplashActivity.mStyleModel.getLogin();
                    StyleButtons btnBackground = SplashActivity.mStyleModel.getGlobals().getButtons();
                    if (mLoginModel != null && btnBackground != null) {
                        // The body background color comes from the global style, with a default
                        // color handed to checkValueIsNull.
                        loginContainer.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(SplashActivity.mStyleModel.getGlobals().getBody().getBackgroundColor(), "#002856")));
                        // The featured text holds the title and the info line separated by a
                        // newline. For example "Welcome\nSign in here" puts "Welcome" in txtTitle
                        // and "Sign in here" in txtInfo.
                        if (mLoginModel.getFeaturedText().length() > 0) {
                            txtTitle.setText(mLoginModel.getFeaturedText().split("\n")[0]);
                            txtInfo.setText(mLoginModel.getFeaturedText().split("\n")[1]);
                        }
                        txtTagline.setText(mLoginModel.getTagLine());
                        // Both fields get the login background color here; if a border width is
                        // configured, the stroked drawable set a few lines below replaces it.
                        String bgColor = MasterActivity.checkValueIsNull(mLoginModel.getBackgroundColor(), "#082334");
                        edtUsername.setBackgroundColor(Color.parseColor(bgColor));
                        edtPassword.setBackgroundColor(Color.parseColor(bgColor));

                        // Sets the unfocused look first; the focus listeners below switch between
                        // the focused and normal styles as focus moves.
                        setNormalButtonStyle(btnLogin);
                        setNormalButtonFontStyle(txtRecoverPassword);
                        setNormalButtonStyle(btnBack);

                        btnLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                if (b) {
                                    setFocusButtonStyle(btnLogin);
                                } else {
                                    setNormalButtonStyle(btnLogin);
                                }
                            }
                        });

                        txtRecoverPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                if (b) {
                                    // OR sets only the underline bit, and AND with its complement
                                    // clears only that bit, so the other paint flags keep their
                                    // values.
                                    txtRecoverPassword.setPaintFlags(txtRecoverPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                } else {
                                    txtRecoverPassword.setPaintFlags(txtRecoverPassword.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                                }
                            }
                        });

                        btnBack.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                if (b) {
                                    setFocusButtonStyle(btnBack);
                                } else {
                                    setNormalButtonStyle(btnBack);
                                }
                            }
                        });

                        // The border width is the first space-separated token with "px" removed.
                        // For example "2px solid" gives "2", and then a 2-pixel stroke in the
                        // border color. This unfocused shape has no fill. One drawable instance is
                        // shared by both fields until a focus change gives each field its own.
                        if (btnBackground.getBorderWidth().length() > 0) {
                            String borderWidth = btnBackground.getBorderWidth().split(" ")[0].replace("px", "");
                            GradientDrawable normalShape = new GradientDrawable();
                            normalShape.setShape(GradientDrawable.RECTANGLE);
                            normalShape.setStroke(Integer.parseInt(borderWidth), Color.parseColor(checkValueIsNull(btnBackground.getBorderColor(), "#707070")));
                            edtUsername.setBackground(normalShape);
                            edtPassword.setBackground(normalShape);
                        }
                        // Each focus change builds a new drawable. On focus it is filled with the
                        // login background color and stroked with the focus border color; on loss
                        // of focus it gets the plain normal-color stroke with no fill.
                        // btnBackground and mLoginModel are captured from setStyle, so the style
                        // in effect at that call is used.
                        edtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                if (b) {
                                    if (btnBackground.getBorderWidth().length() > 0) {
                                        String borderWidth = btnBackground.getBorderWidth().split(" ")[0].replace("px", "");
                                        GradientDrawable normalShape = new GradientDrawable();
                                        normalShape.setColor(Color.parseColor(checkValueIsNull(mLoginModel.getBackgroundColor(), "#082334")));
                                        normalShape.setShape(GradientDrawable.RECTANGLE);
                                        normalShape.setStroke(Integer.parseInt(borderWidth), Color.parseColor(checkValueIsNull(btnBackground.getFocusBorderColor(), "#707070")));
                                        edtUsername.setBackground(normalShape);
                                    }
                                } else {
                                    if (btnBackground.getBorderWidth().length() > 0) {
                                        String borderWidth = btnBackground.getBorderWidth().split(" ")[0].replace("px", "");
                                        GradientDrawable normalShape = new GradientDrawable();
                                        normalShape.setShape(GradientDrawable.RECTANGLE);
                                        normalShape.setStroke(Integer.parseInt(borderWidth), Color.parseColor(checkValueIsNull(btnBackground.getBorderColor(), "#707070")));
                                        edtUsername.setBackground(normalShape);
                                    }
                                }
                            }
                        });

                        // Same focus handling as the username field, applied to the password
                        // field.
                        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                if (b) {
                                    if (btnBackground.getBorderWidth().length() > 0) {
                                        String borderWidth = btnBackground.getBorderWidth().split(" ")[0].replace("px", "");
                                        GradientDrawable normalShape = new GradientDrawable();
                                        normalShape.setColor(Color.parseColor(checkValueIsNull(mLoginModel.getBackgroundColor(), "#082334")));
                                        normalShape.setShape(GradientDrawable.RECTANGLE);
                                        normalShape.setStroke(Integer.parseInt(borderWidth), Color.parseColor(checkValueIsNull(btnBackground.getFocusBorderColor(), "#707070")));
                                        edtPassword.setBackground(normalShape);
                                    }
                                } else {
                                    if (btnBackground.getBorderWidth().length() > 0) {
                                        String borderWidth = btnBackground.getBorderWidth().split(" ")[0].replace("px", "");
                                        GradientDrawable normalShape = new GradientDrawable();
                                        normalShape.setShape(GradientDrawable.RECTANGLE);
                                        normalShape.setStroke(Integer.parseInt(borderWidth), Color.parseColor(checkValueIsNull(btnBackground.getBorderColor(), "#707070")));
                                        edtPassword.setBackground(normalShape);
                                    }
                                }
                            }
                        });

                        // Returning false consumes no key, so every key goes on to the field's
                        // default handling.
                        edtPassword.setOnKeyListener((view, keyCode, event) -> false);

                        // The Done action hides the soft keyboard and moves focus to the login
                        // button. Returning true marks the action as handled; other actions return
                        // false and keep their default behavior.
                        edtPassword.setOnEditorActionListener((v, actionId, event) -> {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
                                }
                                btnLogin.requestFocus();
                                return true;
                            }
                            return false;
                        });

                        // One options object with DiskCacheStrategy.ALL is shared by the three
                        // image loads.
                        RequestOptions newOption = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

                        // Each load has its own try, so a failure on one image does not skip the
                        // others.
                        try {
                            ImageLoader.loadImage(this, mLoginModel.getFeaturedImage(), -1, GenericTransitionOptions.with(R.anim.fade_in), newOption, imgPoster);
                        } catch (Exception e) {
                            Logger.e(e);
                        }

                        try {
                            ImageLoader.loadImage(this, mLoginModel.getLogoImage(), -1, GenericTransitionOptions.with(R.anim.fade_in), newOption, appLogo);
                        } catch (Exception e) {
                            Logger.e(e);
                        }

                        try {
                            // The same logo is also loaded into the recover layout, so both
                            // layouts show it.
                            ImageLoader.loadImage(this, mLoginModel.getLogoImage(), -1, GenericTransitionOptions.with(R.anim.fade_in), newOption, appLogoRecover);
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    } else {
                        // Reached when the global buttons style is missing; only the primary
                        // background color is applied.
                        loginContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                    }
                }
            } else {
                loginContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * Intercepts Back on key down. When the recover layout is showing, Back returns to the login
     * layout and returns false without calling super, so the activity's default handling of this
     * event is skipped. Otherwise it opens ShortCodeLoginActivity and finishes, then still passes
     * the event to super. Key-up events and other keys go straight to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // isShown is true only when the view and all its ancestors are visible.
                    if (findViewById(R.id.layoutRecover).isShown()) {
                        findViewById(R.id.layoutLogin).setVisibility(View.VISIBLE);
                        findViewById(R.id.layoutRecover).setVisibility(View.GONE);
                        return false;
                    }
                    startActivity(new Intent(LoginActivity.this, ShortCodeLoginActivity.class));
                    finish();
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    private void setData() {
        // Back clears the stored provision and restarts from InitialScreenActivity.
        btnBack.setOnClickListener(v -> {
            AppPreferences.clearProvision(LoginActivity.this);
            startActivity(new Intent(this, InitialScreenActivity.class));
            finish();
        });
        // Switches to the recover layout and encodes a forgot-password link as a QR code. For a
        // control value C and username "bob", the text is "C/login?action=forgot&thisval=bob";
        // with an empty or blank username the thisval part is left out. The emptiness test trims,
        // but the appended value is the raw field text.
        txtRecoverPassword.setOnClickListener(v -> {
            findViewById(R.id.layoutLogin).setVisibility(View.GONE);
            findViewById(R.id.layoutRecover).setVisibility(View.VISIBLE);
            ProgressBar qrCodeLoadingProgress = findViewById(R.id.qrCodeLoading);
            String qrCodeText = AppPreferences.loadProvision(activity).getControl() + "/login?action=forgot";
            if (!edtUsername.getText().toString().trim().isEmpty()) {
                qrCodeText += "&thisval=" + edtUsername.getText().toString();
            }
            String strURl = AppPreferences.loadProvision(activity).getControl() + "/login";
            txtRecoverUrl.setText(strURl.replace("https://", "").replace("http://", ""));
            // Each tap starts a new thread. Its constructor runs here on the UI thread and shows
            // the spinner before encoding begins.
            new LoadQRCodeTask(imgQRCode, qrCodeLoadingProgress, activity, qrCodeText).start();
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing to "" with equalsIgnoreCase is the same as an empty check. A
                // whitespace-only entry passes it and is sent as an empty string after trim.
                if (edtUsername.getText().toString().equalsIgnoreCase("")) {
                    showMessageToUser(R.string.blank_user_name);
                } else if (edtPassword.getText().toString().equalsIgnoreCase("")) {
                    showMessageToUser(R.string.blank_password);
                } else {

                    generateClickEvent("Login", "Login");
                    // When there is no connection, the no-internet dialog is shown and the spinner
                    // stays hidden.
                    if (ConnectivityReceiver.isConnected()) {
                        // The spinner shown here is hidden in the failure callback of
                        // getAuthRequest and in both callbacks of getLoginRequest.
                        loading.setVisibility(View.VISIBLE);
                        getAuthRequest(edtUsername.getText().toString().trim(), edtPassword.getText().toString().trim());
                    } else {
                        showNoInternetDialog();
                    }
                }
            }
        });
    }

    /**
     * First of two network steps. The middleware value from the stored provision is the base for
     * APIClient, and the literal string "NULL" stops the request with an administrator message. On
     * success, the whole response body is passed unchanged to getLoginRequest as the token.
     */
    private void getAuthRequest(final String userName, final String userPassword) {
        String auth;
        if ((auth = AppPreferences.loadProvision(this).getMiddleware()).equals("NULL")) {
            showMessageToUser(R.string.contact_to_administrator);
            return;
        }
        APIInterface apiService = APIClient.getClient(auth).create(APIInterface.class);
        Call<String> call = apiService.postAuthRequest(userName, userPassword, getDeviceID(), "1");
        APIClient.callAPI(activity, call, new APIClient.APICallback() {
            @Override
            public void onSuccess(String response) {
                getLoginRequest(response, userName, userPassword);
            }

            @Override
            public void onFailure(String description, int errorNumber, String url) {
                loading.setVisibility(View.INVISIBLE);
                showMessageToUser(description);
            }
        });
    }

    /**
     * Second network step. It sends the token prefixed with "auth=", the credentials, device
     * details and the messaging platform and token, then routes on the parsed LoginModel. The
     * device name keeps only letters, digits and spaces, so "Box-X (2)" is sent as "BoxX 2".
     */
    private void getLoginRequest(String token, final String userName, final String password) {
        String auth;
        if ((auth = AppPreferences.loadProvision(this).getMiddleware()).equals("NULL")) {
            showMessageToUser(R.string.contact_to_administrator);
            return;
        }
        APIInterface apiService = APIClient.getClient(auth).create(APIInterface.class);

        Call<String> call = apiService.postLoginRequest("auth=" + token, userName, password,
                deviceInfoHelper.getDeviceID(), "1", "1", "1.8.81-debug",
                deviceInfoHelper.getDeviceName().replaceAll("[^a-zA-Z0-9 ]", ""), deviceInfoHelper.getScreenSize(this),
                deviceInfoHelper.getFirmware(), "" + deviceInfoHelper.getWifiMac(), deviceInfoHelper.getLocale(),
                "Android", currentPlatform, notificationToken);
        APIClient.callAPI(activity, call, new APIClient.APICallback() {
            @Override
            public void onSuccess(String response) {
                loading.setVisibility(View.INVISIBLE);
                // The body is parsed into LoginModel through a StringReader.
                Gson gson = new Gson();
                Reader reader = new StringReader(response);
                final LoginModel loginModel = gson.fromJson(reader, LoginModel.class);
                // The EPG extra info and the channel and event tables are cleared on every
                // successful HTTP response, before the result is checked. A rejected login
                // therefore also leaves them empty.
                AppPreferences.clearEPGExtraInfo(activity);
                DbManager.getInstance().deleteChannelsData();
                DbManager.getInstance().deleteEventsData();
                // A non-empty response object list marks a successful login; an empty one means
                // the error fields describe the outcome.
                if (!loginModel.getLoginResponseObject().isEmpty()) {
                    AppPreferences.savePrefs(activity, "LOGIN_USERNAME", userName);
                    AppPreferences.savePrefs(activity, "LOGIN_PASSWORD", password);
                    AppPreferences.savePrefs(activity, "LOGIN_TOKEN", "auth=" + token);
                    // SkinId defaults to "1" and is replaced by the style model's default skin
                    // when a model is loaded.
                    AppPreferences.savePrefs(activity, "SkinId", "1");
                    activity.setUserId();
                    if (SplashActivity.mStyleModel != null) {
                        String skinId = "" + SplashActivity.mStyleModel.getDefault_skin();
                        AppPreferences.savePrefs(activity, "SkinId", skinId);
                        String skinLayout = AppPreferences.getPrefs(activity, "SkinLayout");
                        List<StyleSkin> styleSkins = SplashActivity.mStyleModel.getSkins();
                        // Picks the skin type. With no saved SkinLayout, the first skin whose id
                        // equals the SkinId is used; otherwise the first skin whose layout
                        // matches. The type is stored in lowercase. With no match, SkinType keeps
                        // its previous value.
                        for (StyleSkin i : styleSkins) {
                            if (skinLayout.isEmpty()) {
                                if (i.getSkin_id().equalsIgnoreCase(skinId)) {
                                    AppPreferences.savePrefs(activity, "SkinType", i.getSkin_type().toLowerCase());
                                    break;
                                }
                            } else if (i.getSkin_layout().equalsIgnoreCase(skinLayout)) {
                                AppPreferences.savePrefs(activity, "SkinType", i.getSkin_type().toLowerCase());
                                break;
                            }
                        }
                    }
                    // Only the first user entry of the first response object is used and saved.
                    final LoginUserDatum loginUserDatum = loginModel.getLoginResponseObject().get(0).getUserData().get(0);
                    AppPreferences.setUserData(LoginActivity.this, loginUserDatum);
                    // Compares the account's device count with its limit. For example, with a
                    // limit of 3, a count of 4 and this device not in the list, the user goes to
                    // AllDeviceActivity with the credentials and device details. The same count
                    // with this device already listed continues the normal login. This activity is
                    // not finished in the device-limit branch.
                    getAllDevices(new DEVICE_CALLBACK() {
                        @Override
                        public void checkForDeviceLimit(int deviceCount, boolean isDeviceFound) {
                            if (deviceCount > loginUserDatum.getMaxLoginLimit() && !isDeviceFound) {
                                MasterActivity.createLoginLog(activity);
                                startActivity(new Intent(LoginActivity.this, AllDeviceActivity.class)
                                        .putExtra("userName", userName)
                                        .putExtra("password", password)
                                        .putExtra("deviceId", deviceInfoHelper.getDeviceID())
                                        .putExtra("deviceName", deviceInfoHelper.getDeviceName())
                                        .putExtra("deviceSize", deviceInfoHelper.getScreenSize(LoginActivity.this))
                                        .putExtra("firmware", deviceInfoHelper.getFirmware())
                                        .putExtra("macAddress", deviceInfoHelper.getWifiMac())
                                        .putExtra("token", notificationToken));
                            } else {
                                try {
                                    // Removes any stored api_response.json from internal storage;
                                    // a failure here is only printed and login continues.
                                    File fileName = new File(getApplicationContext().getFilesDir(), "api_response.json");
                                    if (fileName.exists()) {
                                        fileName.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // These preference values mark the user as logged in and reset the
                                // EPG download state, with the EPG start set to the current time
                                // in milliseconds.
                                AppPreferences.savePrefs(activity, "LOGIN_PREF", 1);
                                AppPreferences.savePrefs(activity, "EPG_Start_Date", Calendar.getInstance().getTimeInMillis());
                                AppPreferences.savePrefs(activity, "isEPGDataRemoved", true);
                                AppPreferences.savePrefs(activity, "isSingleDayDataDownloaded", false);
                                AppPreferences.savePrefs(activity, "isNotifyEPGDownloadComplete", true);
                                AppPreferences.savePrefs(activity, "isEPGDownloaded", "");
                                ((MyApplication) getApplicationContext()).checkSubscription(new APIClient.APICallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        ((MyApplication) getApplicationContext()).getApps();
                                        moveNextHandler.obtainMessage(100).sendToTarget();
                                    }

                                    @Override
                                    public void onFailure(String description, int errorNumber, String requestUrl) {
                                        showMessageToUser(description);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, false);
                } else {
                    // Status code 705 or the DUAL_LOGIN_ATTEMPT description saves the same
                    // credentials and skin as a success, logs the login, and always opens
                    // AllDeviceActivity once the device list loads, whatever the count. If the
                    // device list fails, the server's extra data is shown and the fields are
                    // cleared.
                    if (loginModel.getStatusCode() == 705 || loginModel.getErrorDescription().equals("DUAL_LOGIN_ATTEMPT")) {
                        AppPreferences.savePrefs(activity, "LOGIN_USERNAME", userName);
                        AppPreferences.savePrefs(activity, "LOGIN_PASSWORD", password);
                        AppPreferences.savePrefs(activity, "LOGIN_TOKEN", "auth=" + token);
                        AppPreferences.savePrefs(activity, "SkinId", "1");
                        if (SplashActivity.mStyleModel != null) {
                            String skinId = "" + SplashActivity.mStyleModel.getDefault_skin();
                            AppPreferences.savePrefs(activity, "SkinId", skinId);
                            String skinLayout = AppPreferences.getPrefs(activity, "SkinLayout");
                            List<StyleSkin> styleSkins = SplashActivity.mStyleModel.getSkins();
                            for (StyleSkin i : styleSkins) {
                                if (skinLayout.isEmpty()) {
                                    if (i.getSkin_id().equalsIgnoreCase(skinId)) {
                                        AppPreferences.savePrefs(activity, "SkinType", i.getSkin_type().toLowerCase());
                                        break;
                                    }
                                } else if (i.getSkin_layout().equalsIgnoreCase(skinLayout)) {
                                    AppPreferences.savePrefs(activity, "SkinType", i.getSkin_type().toLowerCase());
                                    break;
                                }
                            }
                        }
                        MasterActivity.createLoginLog(activity);
                        getAllDevices(new DEVICE_CALLBACK() {
                            @Override
                            public void checkForDeviceLimit(int deviceCount, boolean isDeviceFound) {
                                startActivity(new Intent(LoginActivity.this, AllDeviceActivity.class)
                                        .putExtra("userName", userName)
                                        .putExtra("password", password)
                                        .putExtra("deviceId", deviceInfoHelper.getDeviceID())
                                        .putExtra("deviceName", deviceInfoHelper.getDeviceName())
                                        .putExtra("deviceSize", deviceInfoHelper.getScreenSize(LoginActivity.this))
                                        .putExtra("firmware", deviceInfoHelper.getFirmware())
                                        .putExtra("macAddress", deviceInfoHelper.getWifiMac())
                                        .putExtra("token", notificationToken));
                            }

                            @Override
                            public void onFailure() {
                                showMessageToUser(loginModel.getExtraData());
                                clearCredentials();
                            }
                        }, false);
                    } else {
                        // ACCOUNT_LOCKED gets the modal dialog; every other error gets the plain
                        // message. Both clear the fields.
                        if (loginModel.getErrorDescription().equalsIgnoreCase("ACCOUNT_LOCKED"))
                            showLoginDialog(loginModel.getExtraData());
                        else
                            showMessageToUser(loginModel.getExtraData());
                        clearCredentials();
                    }
                }
            }

            @Override
            public void onFailure(String description, int errorNumber, String url) {
                // A transport or server failure hides the spinner, shows the description and
                // clears both fields.
                loading.setVisibility(View.INVISIBLE);
                showMessageToUser(description);
                clearCredentials();
            }
        });
    }

    /**
     * Keeps at most one dialog. If one is already open, it is dismissed, the reference is cleared,
     * and the method calls itself; that call finds the field null and builds a fresh dialog. The
     * dialog is shown first and filled afterwards, with a transparent window background so the
     * layout's own shape shows.
     */
    private void showLoginDialog(String message) {

        if (mLoginMessageDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View itemView = inflater.inflate(R.layout.dialog_notification, null);
            mLoginMessageDialog = new AlertDialog.Builder(this, R.style.SmallDialogTheme)
                    .setView(itemView)
                    .show();
            Objects.requireNonNull(mLoginMessageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            try {
                ImageView actionLogo = itemView.findViewById(R.id.logo);
                try {
                    StyleHeader mHeaderModel = SplashActivity.mStyleModel.getGlobals().getHeader();
                    // The header image height is read as a pixel string, so "48px" gives 48, which
                    // getViewHeight converts; an empty value falls back to 60.
                    if (mHeaderModel.getImageHeight().length() > 0) {
                        int imageHeight = Integer.parseInt(mHeaderModel.getImageHeight().split("px")[0]);
                        actionLogo.getLayoutParams().height = getViewHeight(imageHeight);
                    } else {
                        int imageHeight = 60;
                        actionLogo.getLayoutParams().height = getViewHeight(imageHeight);
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }

                List<StyleNavigation> styleNavigation = SplashActivity.mStyleModel.getGlobals().getHeader().getNavigation();

                if (styleNavigation != null) {
                    // Called from the UI thread, runOnUiThread runs the load at once rather than
                    // queueing it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            MasterActivity.loadLogoImage(LoginActivity.this, actionLogo, styleNavigation);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            // Clearing the field on dismiss lets the next call build a new dialog instead of
            // dismissing a closed one.
            mLoginMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mLoginMessageDialog = null;
                }
            });
            TextView dialogTitle = itemView.findViewById(R.id.dialogTitle);
            TextView dialogMessage = itemView.findViewById(R.id.dialogMessage);
            Button dialogOk = itemView.findViewById(R.id.dialogOK);
            if (dialogMessage != null) {
                dialogMessage.setText(message);
            }
            if (dialogTitle != null) {
                dialogTitle.setText(R.string.unable_login);
            }
            if (dialogOk != null) {
                dialogOk.requestFocus();
                // OK dismisses the dialog, and the dismiss listener then clears the reference.
                dialogOk.setOnClickListener(view -> {
                    if (mLoginMessageDialog != null) {
                        mLoginMessageDialog.dismiss();
                    }
                });
            }
        } else {
            mLoginMessageDialog.dismiss();
            mLoginMessageDialog = null;
            showLoginDialog(message);
        }
    }

    /**
     * Empties both fields and returns focus to the username so the user can type again at once.
     */
    private void clearCredentials() {
        edtUsername.setText("");
        edtPassword.setText("");
        edtUsername.requestFocus();
    }

    /**
     * Empties only the password and focuses it, keeping the username.
     */
    private void clearPassword() {
        edtPassword.setText("");
        edtPassword.requestFocus();
    }

    /**
     * Binds every view field and sets their typefaces; txtInfo alone uses the bold font. It must
     * run before any method that reads these fields.
     */
    private void Init() {
        loading = findViewById(R.id.loading);
        txtTitle = findViewById(R.id.txtTitle);
        txtInfo = findViewById(R.id.txtInfo);
        txtTagline = findViewById(R.id.txtTagline);
        txtRecoverPassword = findViewById(R.id.btnRecover);
        txtRecoverTag = findViewById(R.id.txtQRCodeTagline);
        txtRecoverUrl = findViewById(R.id.txtQRCodeUrl);
        imgQRCode = findViewById(R.id.qr_code_image);

        edtUsername = findViewById(R.id.edtUsername);
        edtPassword = findViewById(R.id.edtPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnBack = findViewById(R.id.btnBack);
        loginContainer = findViewById(R.id.loginContainer);

        imgPoster = findViewById(R.id.imgPoster);
        appLogo = findViewById(R.id.appLogo);
        appLogoRecover = findViewById(R.id.appLogoRecover);

        txtTitle.setTypeface(getFont());
        txtInfo.setTypeface(getFontBold());
        txtTagline.setTypeface(getFont());
        edtUsername.setTypeface(getFont());
        edtPassword.setTypeface(getFont());
        txtRecoverPassword.setTypeface(getFont());
        txtRecoverUrl.setTypeface(getFont());
        txtRecoverTag.setTypeface(getFont());
        btnLogin.setTypeface(getFont());
        btnBack.setTypeface(getFont());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the fade animations each time the screen comes to the front.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // ### BroadCast
    private class StyleReceiver extends BroadcastReceiver {
        /**
         * Reapplies the style when the style-downloaded action arrives. setStyle sets the
         * listeners and backgrounds again, replacing the earlier ones rather than adding more.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.welvetro.access.styleDownloaded")) {
                setStyle();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver is not left registered after the
        // activity is gone.
        unregisterReceiver(receiver);
    }

    /**
     * Encodes the QR bitmap off the UI thread and posts the result back to the UI thread. It holds
     * the views and activity passed in at construction.
     */
    private class LoadQRCodeTask extends Thread {
        private ImageView imageQRCode;
        private ProgressBar imageQRCodeLoader;
        private MasterActivity activity;
        private String qrcode;

        /**
         * Runs on the thread that creates the task, here the UI thread, which is why it may change
         * view visibility directly.
         */
        public LoadQRCodeTask(ImageView imageQRCode, ProgressBar imageQRCodeLoader, MasterActivity activity, String qrcode) {
            this.imageQRCode = imageQRCode;
            this.imageQRCodeLoader = imageQRCodeLoader;
            this.activity = activity;
            this.qrcode = qrcode;
            setLoaderVisibility(true);
        }

        /**
         * Shows exactly one of the QR image and its spinner: true shows the spinner, false shows
         * the image.
         */
        private void setLoaderVisibility(boolean isShow) {
            imageQRCode.setVisibility(isShow ? View.GONE : View.VISIBLE);
            imageQRCodeLoader.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        /**
         * The encoding runs on this worker thread. Nothing is posted when a reference is missing
         * or the activity is finishing or destroyed, so the views of a closed screen are left
         * untouched. A null bitmap hides both the spinner and the image.
         */
        @Override
        public void run() {
            Bitmap bitmap = loadQRBitmap(qrcode);
            if (activity == null || imageQRCode == null || imageQRCodeLoader == null) {
                return;
            }
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> {
                setLoaderVisibility(false);
                if (bitmap == null) {
                    imageQRCode.setVisibility(View.GONE);
                } else {
                    // The bitmap goes through ImageLoader with a 500-pixel-square override, center
                    // crop and a placeholder image.
                    RequestOptions requestOptions = new RequestOptions().override(getResources().getDimensionPixelSize(R.dimen.dimen_500px), getResources().getDimensionPixelSize(R.dimen.dimen_500px)).centerCrop().placeholder(R.drawable.ic_action_bird_no_image);
                    ImageLoader.loadImageBitmap(activity, bitmap, requestOptions, imageQRCode);
                }
            });
        }

        /**
         * Uses the highest error correction level, H, with a one-module margin, and asks for a 512
         * by 512 matrix. Each cell becomes a black or white pixel, so a 512 by 512 result takes
         * 262,144 setPixel calls. Any encoding or bitmap exception is logged and returns null.
         */
        private Bitmap loadQRBitmap(String value) {
            try {
                Map<EncodeHintType, Object> hints = new HashMap<>();
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                hints.put(EncodeHintType.MARGIN, 1);
                BitMatrix bitMatrix = new MultiFormatWriter().encode(value, BarcodeFormat.QR_CODE, 512, 512, hints);
                int bitMatrixWidth = bitMatrix.getWidth();
                int bitMatrixHeight = bitMatrix.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
                for (int y = 0; y < bitMatrixHeight; y++) {
                    for (int x = 0; x < bitMatrixWidth; x++) {
                        if (bitMatrix.get(x, y))
                            bitmap.setPixel(x, y, Color.BLACK);
                        else
                            bitmap.setPixel(x, y, Color.WHITE);
                    }
                }
                return bitmap;
            } catch (WriterException e) {
                Logger.e(e);
            } catch (Exception e) {
                Logger.e(e);
            }
            return null;
        }
    }
}
