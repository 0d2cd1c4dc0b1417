/*
 * Provisions the device on first launch: if a non-blank init id is already stored it forwards
 * straight to SplashActivity, otherwise it calls the provisioning API with no zip, then with a
 * typed zip code or OTP, and finally with a chosen location id. Each call is sent from a fresh
 * single-thread executor, the JSON reply is parsed with Gson, and every view change is posted back
 * through a main-looper Handler. The field model keeps the first parsed reply and supplies the
 * styling for the location screen, while each later reply decides which screen follows. The step
 * counter currentStep and a retry suffix are written into txtRetryCount, and a broadcast receiver
 * updates that suffix. Success ends in ShortCodeLoginActivity or SplashActivity.
 */
package com.welvetro.access.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.google.gson.Gson;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.adapter.LocationAdapter;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.provisioning.ProvisioningModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.otp_view.OtpView;
import com.welvetro.access.preference.AppPreferences;

import java.io.Reader;
import java.io.StringReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

/**
 * Three sibling views are toggled to form the screens: layout (zip entry), locationSelectionLayout
 * (location choice) and progress (waiting); activity, deviceInfoHelper and the message and font
 * helpers are inherited from MasterActivity.
 */
public class InitialScreenActivity extends MasterActivity {

    private Button btnContinue;
    private TextView txtVersion, txtMessage, txtLocationMessage, txtRetryCount;
    private ImageView imgLocationLogo;
    private EditText edtZipCode;
    private OtpView otpView;
    private VerticalGridView locationSelectionList;
    private ImageView imgLogo;
    /**
     * True for two seconds after a first back press; a second press while it is true exits the
     * app.
     */
    boolean isBackKeyPressed = false;
    /**
     * Replaced on every back press after its pending reset has been removed, so only the newest
     * two-second timer can clear the flag.
     */
    private Handler backKeyHandler = new Handler();
    /**
     * Assigned from the first reply whose parse yields a model; once set, later replies never
     * replace it, so location styling always comes from that first reply.
     */
    private ProvisioningModel model = null;
    /**
     * Integer part of the progress text; updateCurrentStep raises it, and a failed zip or a
     * network failure resets it to 1 just before setView raises it to 2.
     */
    private int currentStep = 0;
    /**
     * Stays null when the activity forwards to SplashActivity early, which is why onDestroy checks
     * it before unregistering.
     */
    private RetryCountReceiver registerReceiver = null;

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved before the init-id check, so the flag is set on both the forwarding path and the
        // provisioning path.
        AppPreferences.savePrefs(activity, "KEY_CHECK_FOR_APP_UPDATE", true);
        // A trimmed, non-empty init id means provisioning already finished on an earlier run.
        if (!AppPreferences.getInitId(activity).trim().isEmpty()) {

            // We already know configuration, no need to re-process that.
            Intent i = new Intent(activity, SplashActivity.class);
            startActivity(i);
            finish();
            // Returning here skips layout inflation and receiver creation, so the receiver field
            // stays null.
            return;
        }

        // Init registerReceiver and register receiver
        registerReceiver = new RetryCountReceiver();
        generateScreenOpen("InitialZipCode", getClass().getSimpleName());
        setContentView(R.layout.activity_initial_screen);
        // Registered before the device checks, so onDestroy still unregisters it when an exit
        // dialog makes onCreate return early.
        registerBroadcastReceiver(this, registerReceiver, new IntentFilter("UpdateRetryCount"));
        // Both checks return before any view is bound or any API call is made.
        if (!isTVDevice()) {

            // Device is Mobile, not TV.
            showExitAppDialog("TV App not supported on this device.",
                    "Please install the mobile version of this app.");
            return;
        }

        if (isBelowMinimumSdk()) {

            // Device's SDK is not supported.
            showExitAppDialog("TV App not supported on this device.",
                    "This application is no longer compatible with your device.");
            return;
        }
        btnContinue = findViewById(R.id.btnContinue);
        txtVersion = findViewById(R.id.txtVersion);
        txtMessage = findViewById(R.id.txtMessage);
        txtLocationMessage = findViewById(R.id.txtLocationMessage);
        imgLocationLogo = findViewById(R.id.imgLocationLogo);
        edtZipCode = findViewById(R.id.edtZipCode);
        otpView = findViewById(R.id.otp_view);
        locationSelectionList = findViewById(R.id.vgLocationSelection);
        imgLogo = findViewById(R.id.imgLogo);
        txtVersion.setTypeface(getFont());
        txtVersion.setText("Version. 1.8.81-debug");

        // txtRetryCount must be bound before updateCurrentStep, because updateRetryCount writes
        // into it; the first step shown is "1".
        txtRetryCount = findViewById(R.id.txtRetryCount);
        updateCurrentStep();

        // The first call passes no zip; its reply decides between going straight to login and
        // asking for a zip code.
        setProvisioning(null);

        edtZipCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                String zipCode = edtZipCode.getText().toString().trim();

                // The API is called once the trimmed text reaches 5 characters: "1234" does
                // nothing, "12345" calls it, and every further edit at length 5 or more calls it
                // again. Clearing the field in focusOnZipCode also reaches here, but an empty
                // string stays below 5.
                if (zipCode.length() >= 5) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtZipCode.getWindowToken(), 0);
                    setProvisioning(zipCode);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // A completed OTP takes the same path as a zip code and is sent as the initZip argument.
        otpView.setOtpCompletionListener(otp -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(otpView.getWindowToken(), 0);
            setProvisioning(otp);
        });

        // Returning true consumes D-pad direction presses, so focus cannot move off the OTP field;
        // every other key returns false and keeps its normal handling.
        otpView.setOnKeyListener((v, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT));

        edtZipCode.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Direction keys are swallowed as in the OTP listener, so focus stays in the zip
                // field.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                        keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                        keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                        keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Handle the "enter" key here
                    String zipCode = edtZipCode.getText().toString().trim();
                    // A short entry shows a message and, after 500 ms, calls focusOnZipCode, which
                    // clears both entry fields for a new attempt.
                    if (zipCode.length() >= 5) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtZipCode.getWindowToken(), 0);
                        setProvisioning(zipCode);
                    } else {
                        showMessageToUser(getString(R.string.please_fill_5_digit_valid_pin_code_and_try_again));
                        Handler mainHandler = new Handler();
                        mainHandler.postDelayed(this::focusOnZipCode, 500);
                    }
                    // Returning false leaves the enter key unconsumed, so default handling still
                    // runs after the submit or the message.
                    return false;
                }
            }

            return false;
        });
    }

    /**
     * Moves to the next step and clears the retry suffix; it runs in onCreate, when each screen is
     * shown and when a location is chosen.
     */
    private void updateCurrentStep() {
        currentStep++;
        updateRetryCount(0);
    }

    /**
     * Needs a non-null model; the startup-steps flag alone decides whether the progress text is
     * visible.
     */
    private void setStartupStepsVisibility(ProvisioningModel provisioningModel) {
        txtRetryCount.setVisibility(provisioningModel.isInit_startupsteps() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handleOnBackPressed() {
        // finish is followed by System.exit(0), which ends the whole process rather than only this
        // activity.
        try {
            finish();
            System.exit(0);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @SuppressLint("DefaultLocale")
    private void setImageSize(int requiredWidth) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int imageWidth = (int) (width * requiredWidth / 100.0);
        int imageHeight = (int) (imageWidth / (width * 1.00 / height));

        // Each logo has its own try, so a failure on one still lets the other be resized.
        try {
            ViewGroup.LayoutParams layoutParams = imgLogo.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            imgLogo.setLayoutParams(layoutParams);
        } catch (Exception e) {
            Logger.e(e);
        }
        try {
            ViewGroup.LayoutParams layoutParams = imgLocationLogo.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            imgLocationLogo.setLayoutParams(layoutParams);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    // Shows the zip code entry screen styled from the provisioning response.
    private void setView(ProvisioningModel provisioningModel) {
        // Hides the spinner first; the entry layout is shown later even if the model is null or
        // styling throws.
        findViewById(R.id.progress).setVisibility(View.GONE);
        if (provisioningModel != null) {
            try {
                // The logo is sized and loaded only when both the width text and the logo URL are
                // non-blank.
                if (!provisioningModel.getInitLogoWidth().trim().isEmpty()) {
                    if (!provisioningModel.getInitLogo().trim().isEmpty()) {
                        ViewGroup.LayoutParams layoutParams = imgLogo.getLayoutParams();
                        try {
                            // A width such as "30%" becomes 30 and is sized against the screen; a
                            // width such as "200px" becomes 200 and is written into the existing
                            // layout params as pixels.
                            if (provisioningModel.getInitLogoWidth().contains("%")) {
                                int width = Integer.parseInt(provisioningModel.getInitLogoWidth().replace("px", "").replace("%", ""));
                                setImageSize(width);
                            } else {
                                layoutParams.width = Integer.parseInt(provisioningModel.getInitLogoWidth().replace("px", ""));
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }

                        ImageLoader.loadImage(this, provisioningModel.getInitLogo(), null, null, imgLogo);
                    }
                }
                // setTextStyle can throw on a bad color or border value; the surrounding catch
                // logs it and the layout is still shown below.
                txtMessage.setText(provisioningModel.getInitMessage());
                setTextStyle(provisioningModel);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        findViewById(R.id.layout).setVisibility(View.VISIBLE);
        // After a reset to 1 this shows step 2.
        updateCurrentStep();
        focusOnZipCode();
    }

    /**
     * Clears both fields and focuses edtZipCode and then otpView, so the OTP view ends up holding
     * focus while the keyboard is requested for the zip field.
     */
    private void focusOnZipCode() {

        edtZipCode.requestFocus();
        edtZipCode.setText("");
        otpView.setText("");
        otpView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtZipCode, InputMethodManager.SHOW_IMPLICIT);
    }

    // This method is called when more than one location found
    private void setViewForLocationSelection(ProvisioningModel provisioningModel) {

        // The step is raised before anything else, so the screen opens at a new step number.
        updateCurrentStep();

        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.layout).setVisibility(View.GONE);

        // List data comes from the provisioningModel argument, but logo, colors and fonts come
        // from the stored first reply in model.
        if (provisioningModel != null) {
            try {

                if (!model.getInitLogoWidth().trim().isEmpty()) {
                    if (!model.getInitLogo().trim().isEmpty()) {

                        ViewGroup.LayoutParams layoutParams = imgLocationLogo.getLayoutParams();

                        try {
                            // Only a "px" width is applied here; a percentage width leaves the
                            // layout size unchanged.
                            if (model.getInitLogoWidth().contains("px")) {
                                layoutParams.width = Integer.parseInt(model.getInitLogoWidth().replace("px", ""));
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }

                        ImageLoader.loadImageBitmap(this, model.getInitLogo(), null, imgLocationLogo);
                    }
                }
                if (provisioningModel.getInitId() != null) {
                    btnContinue.setOnFocusChangeListener((v, hasFocus) -> {
                        String focusColor = model.getInitFocusColor();
                        // A focused button gets the focus color as its border, an unfocused one
                        // the button focus color, both over the configured background.
                        setBackgroundStyle(v, model.getInitBorderWidth(), hasFocus ? focusColor : model.getInitButtonFocusColor(), model.getInitBackgroundColor());
                    });
                    btnContinue.setOnClickListener(view -> {
                        updateCurrentStep();
                        // The continue button always provisions with the first location in the
                        // list.
                        setProvisioningWithId(provisioningModel.getInitId().get(0).getId());
                    });
                    getCustomFontSize(btnContinue, model.getInitFontSize());
                    getCustomFont(btnContinue, model.getInitFontFamily());

                    txtLocationMessage.setVisibility(View.VISIBLE);
                    txtLocationMessage.setText(R.string.choose_your_location);
                    // With exactly one location the list is made unfocusable, so D-pad focus rests
                    // on the shown button; with zero or several the button is hidden and selection
                    // happens in the list.
                    if (provisioningModel.getInitId().size() == 1) {
                        btnContinue.setVisibility(View.VISIBLE);
                        locationSelectionList.setFocusable(false);
                        locationSelectionList.setFocusableInTouchMode(false);
                        btnContinue.requestFocus();
                    } else {
                        btnContinue.setVisibility(View.GONE);
                    }
                    // The location title uses the focus color, with "#eeeeee" passed to
                    // checkValueIsNull as the fallback.
                    String textColor = checkValueIsNull(model.getInitFocusColor(), "#eeeeee");

                    String fontSize = model.getInitFontSize().replace("px", "");
                    getCustomFontSize(txtLocationMessage, fontSize);
                    getCustomFont(txtLocationMessage, model.getInitFontFamily());
                    txtLocationMessage.setTextColor(Color.parseColor(textColor));

                    // The adapter receives both the location list and the styling model, and each
                    // click provisions with the id at the clicked position.
                    LocationAdapter locationAdapter = new LocationAdapter(this, provisioningModel.getInitId(), model);
                    locationAdapter.setOnItemClickListener(new LocationAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            updateCurrentStep();
                            // action to be done when item is clicked
                            setProvisioningWithId(provisioningModel.getInitId().get(position).getId());
                        }
                    });

                    locationSelectionList.setAdapter(locationAdapter);
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        // Shown after the try, so the selection layout appears even when styling fails.
        findViewById(R.id.locationSelectionLayout).setVisibility(View.VISIBLE);
    }

    private void setBackgroundStyle(View view, String borderWidthstr, String strokeColor, String backgroundColor) {
        try {
            // Only the first space-separated token counts: "2px solid #ffffff" gives "2".
            String borderWidth = borderWidthstr.split(" ")[0].replace("px", "");
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(Integer.parseInt(borderWidth), Color.parseColor(strokeColor));
            gradientDrawable.setColor(Color.parseColor(backgroundColor));
            StateListDrawable stateListDrawable = new StateListDrawable();
            // A single wildcard state means the drawable looks the same in every state; focus is
            // shown by calling this method again with another stroke color.
            stateListDrawable.addState(StateSet.WILD_CARD, gradientDrawable);
            view.setBackground(stateListDrawable);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void setTextStyle(ProvisioningModel provisioningModel) {
        // The focus color falls back to "#ffffff" and the text color to "#eeeeee" through
        // checkValueIsNull.
        String focusColor = checkValueIsNull(provisioningModel.getInitFocusColor(), "#ffffff");
        String textColor = checkValueIsNull(provisioningModel.getInitColor(), "#eeeeee");

        String fontSize = provisioningModel.getInitFontSize().replace("px", "");
        getCustomFontSize(edtZipCode, fontSize);
        getCustomFontSize(otpView, fontSize);
        getCustomFontSize(txtMessage, fontSize);
        getCustomFont(txtMessage, provisioningModel.getInitFontFamily());
        getCustomFont(edtZipCode, provisioningModel.getInitFontFamily());
        txtMessage.setTextColor(Color.parseColor(textColor));

        // The zip field switches both its text color and its border color on focus change, reusing
        // setBackgroundStyle.
        edtZipCode.setOnFocusChangeListener((view, hasFocus) -> {
            edtZipCode.setTextColor(hasFocus ? Color.parseColor(focusColor) : Color.parseColor(textColor));
            setBackgroundStyle(view, provisioningModel.getInitBorderWidth(), hasFocus ? focusColor : provisioningModel.getInitButtonFocusColor(), provisioningModel.getInitBackgroundColor());
        });

        // Unlike setBackgroundStyle, this parse is not caught here; a bad value is caught by the
        // try in setView.
        String[] borderWidthValues = provisioningModel.getInitBorderWidth().split(" ");
        String borderWidth = borderWidthValues[0].replace("px", "");
        int border = Integer.parseInt(borderWidth);

        // ColorStateList picks the first matching state set, and an empty set matches every state,
        // so the default entry must come last.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{} // default
        };

        // Create ColorStateList with two colors based on the states
        int[] colors = new int[]{
                Color.parseColor(focusColor),
                Color.parseColor(provisioningModel.getInitButtonFocusColor())
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        otpView.setLineWidth(border);
        otpView.setLineColor(colorStateList);
    }

    // call provisioning API with zip code.
    public void setProvisioning(final String initZip) {
        // INVISIBLE, not GONE, keeps the entry layout's space while the spinner shows.
        findViewById(R.id.layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.locationSelectionLayout).setVisibility(View.GONE);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        APIInterface apiService = APIClient.getQuickHttpClient(MyApplication.API_SUPPORT_DOMAIN)
                .create(APIInterface.class);

        // initZip is null on the first call and a zip or OTP afterwards; the device id is sent
        // twice, and the device name keeps only letters, digits and spaces, so "Box-1 (TV)"
        // becomes "Box1 TV".
        Call<String> call = apiService.getProvisionWithZip(deviceInfoHelper.getDeviceID(),
                deviceInfoHelper.getDeviceID(), "1", "1", "1.8.81-debug", deviceInfoHelper.getDeviceName().replaceAll("[^a-zA-Z0-9 ]", ""),
                deviceInfoHelper.getScreenSize(this), deviceInfoHelper.getFirmware(),
                "" + deviceInfoHelper.getMacAddr(), deviceInfoHelper.getLocale(), "Android", getDeviceType(),
                "251", initZip, "com.catalinabb.streamtv");

        // Shows the first attempt of this step, such as "1.1"; later attempts arrive through
        // RetryCountReceiver.
        updateRetryCount(1);

        // Results arrive off the main thread, so every view change below is posted through this
        // main-looper Handler.
        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            APIClient.callAPI(null, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    Gson gson;
                    try {
                        ProvisioningModel provisioningModel;
                        gson = new Gson();
                        Reader reader = new StringReader(response);
                        provisioningModel = gson.fromJson(reader,
                                ProvisioningModel.class);
                        // This runs before the null check, so a first reply that parses to null
                        // leaves model null and a later reply can still fill it.
                        if (model == null)
                            model = provisioningModel;
                        if (provisioningModel == null) {
                            return;
                        }
                        // This runs after the null check, so only a parsed model is posted.
                        handler.post(() -> setStartupStepsVisibility(provisioningModel));
                        // With no zip sent, "success" stores "Blank" as the zip and saves the
                        // reply, fetches the style and then opens the short-code login; any other
                        // status shows the zip entry screen.
                        if (initZip == null) {
                            if (provisioningModel.getInit_status().equalsIgnoreCase("success")) {
                                AppPreferences.setInitZip(getApplicationContext(), "Blank");
                                AppPreferences.saveProvision(getApplicationContext(), provisioningModel);
                                APIClient.getStyle(getApplicationContext(), new APIClient.StyleCallback() {
                                    @Override
                                    public void onSuccess() {
                                        handler.post(() -> {
                                            Intent i = new Intent();
                                            i.setClass(activity, ShortCodeLoginActivity.class);
                                            startActivity(i);
                                            finish();
                                        });
                                    }

                                    @Override
                                    public void onRetry(int retryCount) {
                                    }
                                });
                            } else {
                                handler.post(() -> setView(provisioningModel));
                            }
                        } else {
                            // With a zip sent, a "fail" status resets the step and shows the entry
                            // screen again; every other status stores the zip and opens location
                            // selection.
                            if (provisioningModel.getInit_status().equalsIgnoreCase("fail")) {
                                handler.post(() -> {
                                    currentStep = 1;
                                    // setView calls focusOnZipCode again, after the layout is
                                    // visible.
                                    focusOnZipCode();
                                    setView(provisioningModel);
                                });
                            } else {
                                handler.post(() -> {
                                    AppPreferences.setInitZip(getApplicationContext(), initZip);

                                    // Server returned more than one matched location.
                                    // We will ask user to select one.
                                    setViewForLocationSelection(provisioningModel);
                                });
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                        // The raw response goes into the recorded exception so the failing payload
                        // can be inspected.
                        ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
                        handleAPIFailure();
                    }
                }

                @Override
                public void onFailure(String msg, int code, String url) {
                    // A network failure shows its message and the zip entry screen again, at step
                    // "2" as a failed zip does.
                    handler.post(() -> {
                        showMessageToUser(msg);
                        // Set to 1 so setView's increment shows step 2, matching a failed zip.
                        currentStep = 1;
                        setView(model);
                    });
                }
            });
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press arms a two-second window and the second press inside it exits; a
        // press at 0 s arms it, a press at 1.5 s exits, and a press at 2.5 s only re-arms it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyHandler.removeCallbacksAndMessages(null);
            backKeyHandler = new Handler();
            if (isBackKeyPressed) {
                handleOnBackPressed();
            } else {
                isBackKeyPressed = true;
                backKeyHandler.postDelayed(() -> isBackKeyPressed = false, 2000);
            }
            return (false);
        }
        return super.onKeyDown(keyCode, event);
    }

    // call provisioning API with location id.
    public void setProvisioningWithId(final String initId) {
        // Starts the retry suffix before the request, in the step that the location click just
        // raised.
        updateRetryCount(1);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.locationSelectionLayout).setVisibility(View.GONE);
        APIInterface apiService = APIClient.getQuickHttpClient(MyApplication.API_SUPPORT_DOMAIN).create(APIInterface.class);
        // This call sends the chosen location id plus getExtraParameters, but no zip and no device
        // type.
        Call<String> call = apiService.getProvisionWithId(deviceInfoHelper.getDeviceID(), "1",
                "1", "1.8.81-debug", deviceInfoHelper.getDeviceName().replaceAll("[^a-zA-Z0-9 ]", ""), deviceInfoHelper.getScreenSize(this), deviceInfoHelper.getFirmware(),
                "" + deviceInfoHelper.getMacAddr(), deviceInfoHelper.getLocale(), "Android", initId, "com.catalinabb.streamtv", getExtraParameters());

        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            APIClient.callAPI(null, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    Gson gson;

                    try {
                        gson = new Gson();
                        Reader reader = new StringReader(response);
                        ProvisioningModel provisioningModel = gson.fromJson(reader,
                                ProvisioningModel.class);
                        // The reply is saved before SplashActivity starts, so the next launch
                        // passes the init-id check in onCreate.
                        AppPreferences.saveProvision(getApplicationContext(), provisioningModel);
                        setStartupStepsVisibility(provisioningModel);
                        handler.post(() -> {
                            SplashActivity.mStyleModel = null; // this is to
                            // reset
                            // mstyle model
                            Intent i = new Intent();
                            i.setClass(activity, SplashActivity.class);
                            // SplashActivity gets the startup-steps flag and a marker that the
                            // provisioning API was just called.
                            i.putExtra("startupSteps", provisioningModel.isInit_startupsteps());

                            // We using this param to identify, Provisional
                            // API called.
                            i.putExtra("isProvisionalAPICalled", true);
                            startActivity(i);
                            finish();
                        });
                    } catch (Exception e) {
                        Logger.e(e);
                        // The exception is recorded twice, once alone and once with the raw
                        // response attached.
                        ExceptionHandler.recordException(e);
                        ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
                        handleAPIFailure();
                    }
                }

                @Override
                public void onFailure(String msg, int code, String url) {
                    // The location list comes back, so another choice can be made.
                    handler.post(() -> {
                        showMessageToUser(msg);
                        // The spinner is hidden and the location list shown again, so another
                        // location can be picked.
                        findViewById(R.id.progress).setVisibility(View.GONE);
                        findViewById(R.id.locationSelectionLayout).setVisibility(View.VISIBLE);
                    });
                }
            });
        });
    }

    /**
     * Formats the progress text as the step alone when retryCount is 0 (for example "3") and as
     * step.retry otherwise ("3.2"); runOnUiThread lets the receiver and the background callbacks
     * call it.
     */
    private void updateRetryCount(int retryCount) {
        runOnUiThread(() -> {
            if (retryCount == 0) {
                txtRetryCount.setText(currentStep + "");
            } else {
                txtRetryCount.setText(currentStep + "." + retryCount);
            }
        });
    }

    /**
     * Matches the "UpdateRetryCount" action case-insensitively and reads the "RetryCount" extra,
     * which defaults to 1 when missing.
     */
    public class RetryCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("UpdateRetryCount")) {
                int retryCount = intent.getIntExtra("RetryCount", 1);
                updateRetryCount(retryCount);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate forwarded to SplashActivity before the receiver was created and
        // registered.
        if (registerReceiver != null) {
            unregisterReceiver(registerReceiver);
        }
    }
}
