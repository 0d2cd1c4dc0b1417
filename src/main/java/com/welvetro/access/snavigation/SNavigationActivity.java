/*
 * Runs a TV screen with a narrow side menu on the left and one content area on the right, where
 * focusing a menu entry swaps a content fragment into one of several containers: live TV, guide,
 * free-access rows, apps, search or tutorial. Row fragments report focused items back through
 * onItemSelected, which fills a shared details panel and stores the selection and trailer URL in
 * static fields of YFActivity, and playMovieTrailer may later start that trailer after a delay.
 * dispatchKeyEvent reads D-pad left and right to decide when expandMenu(true) opens the menu and
 * when expandMenu(false) sends focus back to the view saved in isBackToWatchNow. fragmentStack
 * keeps the visited menu ids, so back either pops to the previous screen or opens FinishActivity.
 * An on-screen keypad and the remote's number keys append to stringBuilderValue, which is copied
 * into mEditText after every edit.
 */
package com.welvetro.access.snavigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.AppActivity;
import com.welvetro.access.activities.AppDetailActivity;
import com.welvetro.access.activities.FinishActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.ProfileActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.adapter.KeypadAdapter;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.OneShotClickListener;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.hospitality.fragment.TutorialsFragment;
import com.welvetro.access.listener.MenuListener;
import com.welvetro.access.listener.RowListener;
import com.welvetro.access.model.EmergencyAlertHelper;
import com.welvetro.access.model.Franchise;
import com.welvetro.access.model.HeaderItem;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.StyleWelcome;
import com.welvetro.access.model.style.navigation.StyleHospitalityNavigation;
import com.welvetro.access.model.yondoo.YondooContentModel;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.model.yondoo.YondooServiceModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CustomListRowPresenterNew;
import com.welvetro.access.presenter.CustomRowHeaderPresenter;
import com.welvetro.access.presenter.YondooPresenter;
import com.welvetro.access.snavigation.fragment.SAppFragment;
import com.welvetro.access.snavigation.fragment.SEPGFragment;
import com.welvetro.access.snavigation.fragment.SFreeAccessFragment;
import com.welvetro.access.snavigation.fragment.SLiveFragment;
import com.welvetro.access.snavigation.fragment.SMenuFragment;
import com.welvetro.access.snavigation.fragment.SSearchFragment;
import com.welvetro.access.videocard.VideoCardView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SNavigationActivity extends MasterActivity implements RowListener, MenuListener, SFreeAccessFragment.OnBrowseRowListener, SAppFragment.OnBrowseRowListener, SSearchFragment.OnSearchListener, CustomRowHeaderPresenter.OnHeaderRowListener, View.OnFocusChangeListener, View.OnClickListener, TutorialsFragment.OnBrowseRowListener {
    /**
     * Set to the running instance in onCreate before any background work starts, because setStyle,
     * ImageLoader calls and the key throttling in dispatchKeyEvent all reach the activity through
     * this static field rather than through this.
     */
    public static MasterActivity activity = null;
    /**
     * Set to true at the end of onCreate and back to false in onDestroy, so it is true only
     * between those two calls of the latest instance.
     */
    public static boolean mYondooPause = false;
    public LinearLayout content_details, content_details_info, content_button;
    public ImageView appLogo;
    public View searchContainer;
    public ImageView imgVoice, imgClear, imgSpace, imgBackspace;
    public EditText mEditText;
    public ProgressBar mLoading;
    public Bundle bundle;
    public TextView txtCaption;
    private final int index = 1;
    /**
     * Registered in onResume and unregistered in onPause, so a style broadcast is only handled
     * while the screen is in the foreground.
     */
    private final StyleReceiver styleReceiver = new StyleReceiver();
    /**
     * Registered in onCreate and unregistered in onDestroy, so an EPG pause broadcast stops video
     * during the whole lifetime, including while paused.
     */
    private final EPGPlayerPauseReceiver epgPauseReceiver = new EPGPlayerPauseReceiver();
    private ApplicationAppModel appResult;
    private HorizontalGridView mHorizontalGridView;
    private RecyclerView mRecyclerView;
    private RelativeLayout mTop;
    private Button btnWatchNow, btnMoreInfo, btnMyList;
    private ImageView content_image_shadow, content_logo;
    private TextView content_type, content_name, content_info, content_other;
    private RadioButton actionSelector1, actionSelector2, actionSelector3, actionSelector4, actionSelector5, actionSelector6;
    /**
     * Time of the last key press let through while the guide is shown; dispatchKeyEvent passes it
     * to isInputIgnoreRequired to drop navigation keys that come too close together.
     */
    private long mLastKeyDownTime;
    private SMenuFragment menuFragment;
    /**
     * View that had focus when a left press opened the menu; expandMenu(false) requests focus on
     * it again for the guide and error screens and compares its id with Watch Now or the All
     * selector on the free-access and apps screens. It stays null until the first left press
     * stores a view, and every read happens inside expandMenu's try block.
     */
    private View isBackToWatchNow;
    /**
     * Menu ids in visiting order, top being the current screen; loadFragment pushes only when
     * isRemoved is false. Example: focusing "2" then "4" gives [2, 4]; back pops "4" and reloads
     * "2" with isRemoved true, leaving [2]; a further back with size 1 opens FinishActivity.
     */
    public Stack<String> fragmentStack = new Stack<>();
    /**
     * Search text buffer shared by the keypad, the remote's number keys, space, backspace and
     * clear; each edit is followed by setText so mEditText always shows the whole buffer.
     */
    public StringBuilder stringBuilderValue = new StringBuilder();
    /**
     * Menu item of the last content successfully committed by loadFragment; it decides whether a
     * repeat selection only moves focus, whether leaving the guide ("10") needs a pause, and which
     * player stopVideo releases ("10" guide, "3" live).
     */
    HeaderItem prevMenu = null;
    /**
     * Turns remote number keys 0 to 9 into search input while focus sits on a keypad key or on the
     * clear, space or backspace icons. It returns false in every case, so the key still goes on to
     * normal handling after being appended.
     */
    View.OnKeyListener keyListener = (v, keyCode, event) -> {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            String key = "";
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    key = "0";
                    break;
                case KeyEvent.KEYCODE_1:
                    key = "1";
                    break;
                case KeyEvent.KEYCODE_2:
                    key = "2";
                    break;
                case KeyEvent.KEYCODE_3:
                    key = "3";
                    break;
                case KeyEvent.KEYCODE_4:
                    key = "4";
                    break;
                case KeyEvent.KEYCODE_5:
                    key = "5";
                    break;
                case KeyEvent.KEYCODE_6:
                    key = "6";
                    break;
                case KeyEvent.KEYCODE_7:
                    key = "7";
                    break;
                case KeyEvent.KEYCODE_8:
                    key = "8";
                    break;
                case KeyEvent.KEYCODE_9:
                    key = "9";
                    break;
            }
            // Any other key leaves key as the empty string, so nothing is appended and the press
            // is only passed on.
            if (!key.trim().isEmpty()) {
                search(key);
            }

        }
        return false;
    };

    /**
     * Set through changeFocus by the row fragments; dispatchKeyEvent only treats a left press on a
     * card or image as a request to open the menu while this is true.
     */
    private boolean isFirstRow = false;

    /**
     * Width comes from the system display metrics rather than this window; expandMenu and
     * closeNavigationView size the menu as a fraction of it. Example: 1920 px gives 0.064 × 1920 =
     * 122 px collapsed and 0.2 × 1920 = 384 px open.
     */
    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies setAssistBlocked to the root content view before the layout is inflated into it.
        View rootContent = findViewById(android.R.id.content);
        setAssistBlocked(rootContent, true);
        // The EPG pause receiver is registered here, before the layout exists, and stays
        // registered until onDestroy.
        MasterActivity.registerBroadcastReceiver(this, epgPauseReceiver, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        setContentView(R.layout.activity_sfreeaccess);
        // Must be assigned before loadEPG, setStyle and the keypad task run, because their
        // background and UI callbacks read the static activity field.
        activity = this;
        loadEPG();
        // Init finds every view and assigns YFActivity.videoCardView; setStyle and setData
        // dereference those fields, so this order must be kept.
        Init();
        setStyle();
        setData();
        getApps();
        Logger.e("SNavigationActivity -> " + getResources().getString(R.string.density_name));
        Logger.e("SNavigationActivity -> " + getResources().getDimension(R.dimen.search_margin) + " --> " + getResources().getDimensionPixelSize(R.dimen.search_margin));
        // Records the skin layout of this navigation type in preferences each time the screen is
        // created.
        AppPreferences.savePrefs(SNavigationActivity.this, "DevSkinType", Franchise.SNAVIGATION.skinLayout);
        menuFragment = (SMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        try {
            // The optional SELECTED_ID extra opens a screen directly. "Tutorial" loads the
            // tutorial and highlights menu id "2"; "10" loads the guide and highlights "10". Both
            // load with isRemoved true, so fragmentStack is not pushed, and any other value loads
            // nothing here.
            if (getIntent().hasExtra("SELECTED_ID")) {
                if (getIntent().getStringExtra("SELECTED_ID").equalsIgnoreCase("Tutorial")) {
                    HeaderItem headerItem = new HeaderItem();
                    headerItem.setStrId("Tutorial");
                    headerItem.setName("Tutorial");
                    loadFragment(headerItem, true);
                    expandMenu(false);
                    VerticalGridView verticalGridView = findViewById(R.id.menu_list);
                    if (verticalGridView != null) {
                        // Posting to the menu grid delays the highlight until the grid has handled
                        // its pending layout, when setSelectedId can find the row.
                        verticalGridView.post(() -> menuFragment.setSelectedId("2"));
                    }
                } else if (getIntent().getStringExtra("SELECTED_ID").equalsIgnoreCase("10")) {
                    HeaderItem headerItem = new HeaderItem();
                    headerItem.setStrId("10");
                    loadFragment(headerItem, true);
                    expandMenu(false);
                    VerticalGridView verticalGridView = findViewById(R.id.menu_list);
                    if (verticalGridView != null) {
                        verticalGridView.post(() -> menuFragment.setSelectedId("10"));
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        // Only written here and in onDestroy.
        mYondooPause = true;

    }

    /**
     * Collapses the menu to 6.4% of the screen width and clears menu focus, but unlike
     * expandMenu(false) it does not move focus into the content.
     */
    public void closeNavigationView() {
        try {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.menu_fragment).getLayoutParams();
            // Same collapsed fraction that expandMenu uses; the two must agree or the menu would
            // jump in size between the two calls.
            layoutParams.width = (int) (getWidth() * 0.064);
            findViewById(R.id.menu_fragment).setLayoutParams(layoutParams);
            menuFragment.clearFocus();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    protected void onPause() {
        // Undoes the registration made in onResume; the matching pair keeps the receiver from
        // being registered twice across pause and resume.
        super.onPause();
        if (styleReceiver != null) {
            unregisterReceiver(styleReceiver);
        }
        // Cancels a trailer start that is still waiting, so it cannot fire after the screen has
        // left the foreground.
        if (movieTrailerScheduler != null)
            movieTrailerScheduler.cancel(true);

        if (YFActivity.videoCardView != null)
            YFActivity.videoCardView.stopVideo();
        // stopVideo also clears YFActivity.videoUrl and videoCardView and pauses or releases the
        // current fragment's player.
        stopVideo();
    }

    /**
     * Applies the downloaded style on a new single-thread executor. With no style model it does
     * nothing; with a model but no globals it fetches the style through setStyleAgain, whose
     * success calls this method again; with globals it styles the details panel and loads the
     * top-left logo.
     */
    private void setStyle() {
        Executors.newSingleThreadExecutor().execute(() -> {
            // Read on the background thread; only the UI work inside setYFStyle and the logo load
            // is posted back to the main thread.
            if (SplashActivity.mStyleModel != null) {
                if (SplashActivity.mStyleModel.getGlobals() != null) {
                    StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                    StyleHeader styleHeader = SplashActivity.mStyleModel.getGlobals().getHeader();
                    if (styleBody != null && styleHeader != null) {
                        setYFStyle(styleBody);
                    }
                    if (styleHeader != null) {
                        // Takes the first hospitality navigation entry whose action contains "1"
                        // and whose id is "0"; break stops at that first match, so later matching
                        // entries are ignored.
                        for (int i = 0; i < styleHeader.getHospitalityNavigation().size(); i++) {
                            if (styleHeader.getHospitalityNavigation().get(i).getAction().contains("1") && styleHeader.getHospitalityNavigation().get(i).getId().equals("0")) {
                                StyleHospitalityNavigation title = styleHeader.getHospitalityNavigation().get(i);
                                activity.runOnUiThread(() -> ImageLoader.loadImage(activity, title.getTop_left_logo(), null, null, appLogo));
                                break;
                            }
                        }
                    }
                } else {
                    // Reached only when the style model exists but has no globals.
                    setStyleAgain();
                }
            }
        });
    }

    /**
     * Restyles the details panel on the UI thread: the shadow behind the poster becomes a
     * left-to-right gradient from the body background color to transparent, with "#002856" passed
     * as the fallback to checkValueIsNull, and the text and genre selectors get the body font.
     */
    private void setYFStyle(StyleBody styleBody) {
        runOnUiThread(() -> {
            content_image_shadow.setVisibility(View.VISIBLE);
            try {
                if (content_image_shadow.getBackground() instanceof LayerDrawable) {
                    // Both drawable branches end by setting the same left-to-right gradient; a
                    // background that is neither a LayerDrawable nor a GradientDrawable is left as
                    // it is.
                    GradientDrawable leftLayer = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")), getResources().getColor(R.color.colorTransparent, getTheme()), getResources().getColor(R.color.colorTransparent, getTheme())});
                    leftLayer.setGradientCenter(0.1f, 0.0f);
                    leftLayer = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")), getResources().getColor(R.color.colorTransparent, getTheme()), getResources().getColor(R.color.colorTransparent, getTheme())});
                    leftLayer.setGradientCenter(0.15f, 1.0f);
                    content_image_shadow.setBackground(leftLayer);
                } else if (content_image_shadow.getBackground() instanceof GradientDrawable) {
                    GradientDrawable leftLayer = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")), getResources().getColor(R.color.colorTransparent, getTheme()), getResources().getColor(R.color.colorTransparent, getTheme())});
                    leftLayer.setGradientCenter(0.15f, 1.0f);
                    content_image_shadow.setBackground(leftLayer);
                }

                // Color.parseColor throws on a malformed color string; the catch below then logs
                // it and skips the font and genre styling.
                getCustomFont(content_type, styleBody.getFontFamily());
                getCustomFont(content_name, styleBody.getFontFamily());
                getCustomFont(content_info, styleBody.getFontFamily());
                getCustomFont(content_other, styleBody.getFontFamily());

                getCustomFont(actionSelector1, styleBody.getFontFamily());
                getCustomFont(actionSelector2, styleBody.getFontFamily());
                getCustomFont(actionSelector3, styleBody.getFontFamily());
                getCustomFont(actionSelector4, styleBody.getFontFamily());
                getCustomFont(actionSelector5, styleBody.getFontFamily());
                getCustomFont(actionSelector6, styleBody.getFontFamily());

                // setGenreStyle is applied to all six genre selectors so the filter row matches
                // the body style.
                setGenreStyle(actionSelector1);
                setGenreStyle(actionSelector2);
                setGenreStyle(actionSelector3);
                setGenreStyle(actionSelector4);
                setGenreStyle(actionSelector5);
                setGenreStyle(actionSelector6);

            } catch (Exception e) {
                // A failure anywhere in the block skips the remaining styling steps but leaves the
                // screen running.
                Logger.e(e);
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Reloads the EPG a second time once the window is attached, only when the stored
            // preference returned by loadPrefs equals 1.
            if (AppPreferences.loadPrefs(activity) == 1) {
                loadEPG();
            }
        } catch (Exception e) {
            Logger.e(e);
        }

    }

    /**
     * Fetches the style from the network and, on success, reruns setStyle so the newly stored
     * model is applied; the retry callback does nothing.
     */
    private void setStyleAgain() {
        APIClient.getStyle(activity, new APIClient.StyleCallback() {
            @Override
            public void onSuccess() {
                setStyle();
            }

            @Override
            public void onRetry(int retryCount) {

            }
        });
    }

    private void getApps() {
        // Starts the app-level landing request when either the app list or the channel id list
        // held by YFActivity is empty; otherwise the cached lists are used.
        if (YFActivity.mAppList.isEmpty() || YFActivity.mAppChannelID.isEmpty()) {
            ((MyApplication) getApplication()).apiCallForAppsLanding();
        }
    }

    private void setData() {
        // Keeps the launch extras in the public bundle field.
        bundle = getIntent().getExtras();
        setNewButtonStyle(btnWatchNow);
        setNewButtonStyle(btnMoreInfo);
        setNewButtonStyle(btnMyList);

        // Custom D-pad handling for More Info: right goes to My List when it is shown and
        // otherwise wraps to Watch Now, left goes to Watch Now. Both are consumed with true; other
        // keys fall through to the default focus search.
        btnMoreInfo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (btnMyList.isShown()) {
                            btnMyList.requestFocus();
                        } else {
                            btnWatchNow.requestFocus();
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        btnWatchNow.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        // Sizes the details panel from the window width. The text column is 45% of it: 1920 px
        // gives Math.round(1920 / 100 × 45) = 864 px.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int imageHeight = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_width);
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_height);
        int textWidth = Math.round(width / 100f * 45f);
        // YFActivity.videoCardView was assigned in Init, which runs before this method in
        // onCreate.
        YFActivity.videoCardView.setMainContainerDimensions(imageWidth, imageHeight);

        content_image_shadow.getLayoutParams().height = imageHeight;
        content_image_shadow.getLayoutParams().width = imageWidth;
        content_details.getLayoutParams().height = imageHeight;
        content_details_info.getLayoutParams().width = textWidth;

        // The poster, shadow and text panels are made non-focusable so D-pad moves pass over them
        // to the buttons and rows.
        YFActivity.videoCardView.setFocusable(false);
        content_image_shadow.setFocusable(false);
        content_details.setFocusable(false);
        content_details_info.setFocusable(false);

        // Watch Now acts on whichever fragment sits in yf_container: the apps screen deep-links
        // into the selected app, the free-access screen deep-links into the selected title's
        // provider app, and any other fragment, or none, does nothing.
        btnWatchNow.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {
                Fragment frg = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                if (frg == null)
                    return;
                // appResult is set by onItemSelected when an app card gains focus; without it only
                // a message is shown.
                if (frg instanceof SAppFragment) {
                    if (appResult != null) {
                        generateClickEvent("WatchNow", "App", appResult.getAppName());

                        // mAppPause is set to true before the deep link launches another app and
                        // set back to false in the free-access catch below when launching fails.
                        MyApplication.mAppPause = true;
                        deepLinkingWinAppModel(appResult, null, false);
                    } else {
                        generateClickEvent("WatchNow", "App");
                        showMessageToUser(R.string.application_not_found);
                    }
                } else if (frg instanceof SFreeAccessFragment) {
                    // The selection is shared through YFActivity.selectedObj, written by
                    // onItemSelected; any selection that is not a free-access title shows the
                    // not-found message.
                    if (YFActivity.selectedObj != null) {
                        if (YFActivity.selectedObj instanceof YondooResultModel) {
                            try {
                                MyApplication.mAppPause = true;
                                YondooResultModel yondooResultModel = ((YondooResultModel) YFActivity.selectedObj);
                                generateClickEvent("WatchNow", "FreeAccess", yondooResultModel.getTitle());
                                // The "Featured On: " prefix is stripped only for the provider
                                // name used in the not-found message. Example: "Featured On:
                                // ServiceX" becomes "ServiceX".
                                String provider = yondooResultModel.getServiceTitle();
                                if (provider.contains("Featured On")) {
                                    provider = provider.replace("Featured On: ", "");
                                }

                                // Two package fields exist per title; the device check picks which
                                // package name to look up among the installed apps.
                                String packageName = yondooResultModel.getGooglePackage();
                                if (MasterActivity.checkAmazonDevice(activity)) {
                                    packageName = yondooResultModel.getAmazonPackage();
                                }
                                // Three outcomes: app found with a video link launches it, no app
                                // found names the provider in a message, and an app found with an
                                // empty link shows the blank-URL message.
                                ApplicationAppModel appmodel = fetchAppModelFromPackageName(packageName);
                                String data = yondooResultModel.getVideo();
                                if (appmodel != null && !data.isEmpty()) {
                                    MyApplication.mAppPause = true;
                                    deepLinkingWinAppModel(appmodel, data, false);
                                } else if (appmodel == null) {
                                    showMessageToUser(String.format(Locale.ENGLISH, getString(R.string.provider_not_found), provider));
                                } else if (data.isEmpty()) {
                                    showMessageToUser(R.string.deep_linking_blank_url);
                                }
                            } catch (Exception e) {
                                // Any failure in the lookup or launch, such as a null field,
                                // resets mAppPause and logs, leaving the screen as it was.
                                MyApplication.mAppPause = false;
                                Logger.e(e);
                            }
                        } else {
                            showMessageToUser(R.string.application_not_found);
                        }
                    } else {
                        showMessageToUser(R.string.application_not_found);
                    }
                }
            }
        });

        // More Info opens a detail screen for the current selection. Request codes 20 (app detail)
        // and 21 (free-access detail) are matched in onActivityResult, which puts focus back on
        // this button after the detail screen closes.
        btnMoreInfo.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {
                Fragment frg = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                if (frg == null)
                    return;

                if (frg instanceof SAppFragment) {
                    generateClickEvent("MoreInfo", "App");

                    if (appResult != null) {
                        // With no selected app nothing opens, although the click event is still
                        // logged.
                        startActivityForResult(AppDetailActivity.createIntent(getApplicationContext(), appResult, "0"), 20);
                    }
                } else if (frg instanceof SFreeAccessFragment) {
                    generateClickEvent("MoreInfo", "FreeAccess");

                    if (YFActivity.selectedObj != null) {
                        if (YFActivity.selectedObj instanceof YondooResultModel) {
                            // Detail screen opened from the selected title's id and provider.
                            startActivityForResult(YFDetailsActivity.createIntentYondoo(getApplicationContext(), ((YondooResultModel) YFActivity.selectedObj).getId(), ((YondooResultModel) YFActivity.selectedObj).getProvider()), 21);
                        }
                    }
                }
            }
        });

        // My List only shows a message dialog on both screens; the positive button gets focus so
        // OK can be pressed at once.
        btnMyList.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {
                generateClickEvent("MyList", "App");

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SNavigationActivity.this, R.style.SmallDialogTheme);
                alertDialog.setMessage(R.string.app_landing_my_favorite_click_msg);
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // After the dialog closes, focus is put back on My List 500 ms later, on the
                // Handler bound to the main looper of this thread.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btnMyList.requestFocus();
                            }
                        }, 500);
                    }
                });
                // show() returns the dialog, whose positive button exists only after showing, so
                // the button lookup must follow it.
                AlertDialog dialog = alertDialog.show();
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.requestFocus();
            }
        });

        // Builds the keypad labels off the main thread and attaches the adapter on the main thread
        // through mainHandler, since views may only be touched there.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Produces "A,...,Z,0,...,9", removes the final comma and splits it into 36 labels. With
        // six grid columns they form six rows, which dispatchKeyEvent relies on when it uses
        // position % 6 to find the left and right edge columns.
        executor.execute(() -> {
            StringBuilder stringBuilder = new StringBuilder();
            for (char i = 'A'; i <= 'Z'; i++) {
                stringBuilder.append(i).append(",");
            }
            for (char i = '0'; i <= '9'; i++) {
                stringBuilder.append(i).append(",");
            }
            // The length check only guards the call; with the two fixed loops the builder always
            // holds text.
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
            }
            final List<String> keyList = new ArrayList<>(Arrays.asList(stringBuilder.toString().split(",")));
            // The adapter receives keyListener so remote number keys also work while a key has
            // focus.
            mainHandler.post(() -> {
                // Update UI using mainHandler.
                KeypadAdapter keyPadAdapter = new KeypadAdapter(this, keyList, keyListener);
                mRecyclerView.setAdapter(keyPadAdapter);
                keyPadAdapter.notifyDataSetChanged();
                keyPadAdapter.setOnItemClickListener(new KeypadAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int itemEntity) {
                        // A clicked key appends its label to the search buffer; the listener's
                        // index is the position in keyList.
                        search(keyList.get(itemEntity));
                    }

                    @Override
                    public void onFocusChange(View view) {
                        // Moving focus onto a key stops the search fragment's preview video, the
                        // same as focusing the clear, space or backspace icons.
                        SSearchFragment mSearchFragment = getSearchFragment();
                        if (mSearchFragment != null) {
                            mSearchFragment.stopVideo();
                        }

                    }
                });
            });

        });

        // The three editing icons share this activity's handlers: onFocusChange tints them,
        // onClick edits the buffer and keyListener accepts number keys.
        imgClear.setOnFocusChangeListener(this);
        imgSpace.setOnFocusChangeListener(this);
        imgBackspace.setOnFocusChangeListener(this);

        imgClear.setOnClickListener(this);
        imgSpace.setOnClickListener(this);
        imgBackspace.setOnClickListener(this);

        imgClear.setOnKeyListener(keyListener);
        imgSpace.setOnKeyListener(keyListener);
        imgBackspace.setOnKeyListener(keyListener);


    }

    /**
     * Appends one key or label to the buffer and replaces the field text with the whole buffer, so
     * mEditText never drifts from stringBuilderValue.
     */
    private void search(String key) {
        stringBuilderValue.append(key);
        mEditText.setText(stringBuilderValue.toString());
    }

    /**
     * Each of these lookups returns the fragment in its container only when it has the expected
     * type, and null when the container is empty or holds something else; every caller checks for
     * null or instanceof.
     */
    public SSearchFragment getSearchFragment() {
        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.search_container);
        if (!(frg instanceof SSearchFragment)) {
            return null;
        } else
            return (SSearchFragment) frg;
    }

    public SLiveFragment getLiveTVFragment() {
        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.livetv_framelayout);
        if (!(frg instanceof SLiveFragment)) {
            return null;
        } else
            return (SLiveFragment) frg;
    }

    public TutorialsFragment getTutorialFragment() {
        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.containerTutorial);
        if (!(frg instanceof TutorialsFragment)) {
            return null;
        } else
            return (TutorialsFragment) frg;
    }

    public SEPGFragment getEPGFragment() {
        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.tv_guide_framelayout);
        if (!(frg instanceof SEPGFragment)) {
            return null;
        } else
            return (SEPGFragment) frg;
    }

    /**
     * Looks up all views and wires the listeners that do not depend on data; it must run before
     * setStyle and setData, which use these fields.
     */
    private void Init() {

        mHorizontalGridView = findViewById(R.id.widget_grid_view);

        mTop = findViewById(R.id.top);
        txtCaption = findViewById(R.id.txtCaption);
        btnWatchNow = findViewById(R.id.btnWatchNow);
        btnMoreInfo = findViewById(R.id.btnMoreInfo);
        btnMyList = findViewById(R.id.btnMyList);
        appLogo = findViewById(R.id.appLogo);

        // The video card lives in a static field of YFActivity so other screens and this activity
        // share it; stopVideo clears it again and onItemSelected looks it up anew when it is null.
        YFActivity.videoCardView = findViewById(R.id.videoCardView);
        YFActivity.videoCardView.setVideoListener(() -> {
            // When a trailer finishes, focus goes back to the free-access fragment's last focused
            // view. If yf_container holds another fragment, the cast or null result throws and is
            // only logged.
            YFActivity.isVideoComplete = true;
            try {
                SFreeAccessFragment mBrowseFragment = (SFreeAccessFragment) getSupportFragmentManager().findFragmentById(R.id.yf_container);
                mBrowseFragment.getViewFocused().requestFocus();
            } catch (Exception ex) {
                Logger.e(ex);
            }
        });
        content_button = findViewById(R.id.content_button);
        content_image_shadow = findViewById(R.id.content_image_shadow);
        content_type = findViewById(R.id.content_type);
        content_name = findViewById(R.id.content_name);
        content_logo = findViewById(R.id.content_logo);
        content_info = findViewById(R.id.content_info);
        content_other = findViewById(R.id.content_other);
        content_details = findViewById(R.id.content_details);
        content_details_info = findViewById(R.id.content_details_info);

        // The six genre selectors map in order to radioFilter indexes 0 to 5 through onClick.
        actionSelector1 = findViewById(R.id.rdoAll);
        actionSelector2 = findViewById(R.id.rdoAction);
        actionSelector3 = findViewById(R.id.rdoComedy);
        actionSelector4 = findViewById(R.id.rdoDrama);
        actionSelector5 = findViewById(R.id.rdoFamily);
        actionSelector6 = findViewById(R.id.rdoRomance);

        actionSelector1.setOnClickListener(this);
        actionSelector2.setOnClickListener(this);
        actionSelector3.setOnClickListener(this);
        actionSelector4.setOnClickListener(this);
        actionSelector5.setOnClickListener(this);
        actionSelector6.setOnClickListener(this);

        searchContainer = findViewById(R.id.linearSearch);
        mRecyclerView = findViewById(R.id.recyclerViewKP);
        mLoading = findViewById(R.id.mLoading);
        // Six columns per row; dispatchKeyEvent's column tests (position % 6 equal to 0 or 5)
        // depend on this count.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);


        mEditText = findViewById(R.id.editText);


        imgClear = findViewById(R.id.imgClear);
        imgSpace = findViewById(R.id.imgSpace);
        imgBackspace = findViewById(R.id.imgBackspace);
        imgVoice = findViewById(R.id.imgVoice);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.search_title);
    }

    /**
     * Checks for an emergency alert each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EmergencyAlertHelper.checkEmergencyAlert(this);
    }


    /**
     * Fills the shared details panel for the focused card. Free-access titles show provider,
     * overview, genres and year and get a trailer URL; apps show category, description, poster and
     * logo. Both branches first store the item in YFActivity.selectedObj, which Watch Now, More
     * Info and radioFilter read.
     */
    @Override
    public void onItemSelected(Object item, long index) {
        // The static video card may have been cleared by stopVideo, so it is looked up again here
        // before use.
        YFActivity.selectedObj = item;
        content_image_shadow.setVisibility(View.VISIBLE);
        if (YFActivity.videoCardView == null)
            YFActivity.videoCardView = findViewById(R.id.videoCardView);
        if (YFActivity.videoCardView != null)
            YFActivity.videoCardView.setVisibility(View.VISIBLE);
        mTop.setVisibility(View.VISIBLE);
        content_logo.setVisibility(View.GONE);


        // Label reset first; the apps branch below overrides it with the favorite text.
        btnMyList.setText(R.string.my_list);
        if (item instanceof YondooResultModel) {
            try {
                // The title size comes from the welcome style with "px" removed. Example: "32px"
                // becomes "32". A missing style model or size is only logged.
                StyleWelcome styleWelcome = SplashActivity.mStyleModel.getGlobals().getWelcome();
                if (styleWelcome != null) {
                    try {
                        String fontSize = styleWelcome.getTitleFontSize().replace("px", "");
                        getCustomFontSize(content_name, fontSize);
                    } catch (Exception ex) {
                        Logger.e(ex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            content_logo.setImageDrawable(null);
            content_other.setVisibility(View.VISIBLE);
            content_button.setVisibility(View.VISIBLE);

            YondooResultModel yondooResult = ((YondooResultModel) item);
            try {
                if (yondooResult != null) {
                    // The trailer URL is stored statically for playMovieTrailer; any failure or
                    // null item stores an empty string so no trailer starts.
                    YFActivity.videoUrl = generateVideoURLForYondooAccessLanding(yondooResult);
                } else {
                    YFActivity.videoUrl = "";
                }
            } catch (Exception ex) {
                YFActivity.videoUrl = "";
            }

            // The provider line is prefixed with "Featured On: ", which Watch Now strips again for
            // its message.
            content_type.setText("Featured On: " + ((YondooResultModel) item).getServiceTitle());

            content_info.setMaxLines(3);
            stringDecode(content_info, yondooResult.getOverview());
            stringDecode(content_name, yondooResult.getTitle());

            // Genre names come from the first entry in YFFragment.genreModelLst whose id matches
            // each genre id, followed by the item's own genres text when present. Each part is
            // followed by ", ".
            StringBuilder stringBuilder = new StringBuilder();
            for (Integer id : yondooResult.getGenreIds()) {
                for (int i = 0; i < YFFragment.genreModelLst.size(); i++) {
                    if (YFFragment.genreModelLst.get(i).getId().equals(id)) {
                        stringBuilder.append(YFFragment.genreModelLst.get(i).getName()).append(", ");
                        break;
                    }
                }
            }
            if (yondooResult.getGenres() != null) {
                stringBuilder.append(yondooResult.getGenres()).append(", ");
            }
            // Only the last comma is removed, so the trailing space stays. Example: ids 28 and 35
            // naming Action and Comedy give "Action, Comedy, ", then "Action, Comedy ", then
            // "Action, Comedy  | 2019".
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
            }

            // A release date in yyyy-MM-dd form is cut to its year, "2019-05-03" giving "2019";
            // when parsing fails the raw string is shown as it came.
            String releaseDate = yondooResult.getReleaseDate();
            try {
                String relDate = yondooResult.getReleaseDate();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date rDate = dateFormat.parse(relDate);

                DateFormat relDateFormat = new SimpleDateFormat("yyyy");
                releaseDate = relDateFormat.format(rDate);
            } catch (Exception e) {

            }
            content_other.setText(stringBuilder + " | " + releaseDate);

            // The backdrop goes into the video card's main image, the same view the trailer plays
            // in.
            if (YFActivity.videoCardView != null)
                ImageLoader.loadImagecenterCrop(activity, generateBackDropImageUrl(yondooResult), GenericTransitionOptions.with(R.anim.fade_in), null, YFActivity.videoCardView.getMainImageView());
        }

        // For apps, index is the row position passed in, which hides the field of the same name.
        // Row 0 shows its heading and both buttons with three info lines; other rows show the
        // app's category name, hide the buttons and allow five info lines.
        if (item instanceof ApplicationAppModel) {
            // The row position is also stored in AppActivity.mSelectedIndex.
            AppActivity.mSelectedIndex = index;
            content_logo.setVisibility(View.VISIBLE);
            content_other.setVisibility(View.GONE);
            content_button.setVisibility(View.VISIBLE);
            appResult = (ApplicationAppModel) item;
            btnMyList.setText(R.string.my_fav);
            getCustomFontSize(content_name, "20");
            content_type.setText(R.string.apps);
            // In row 0 the heading is the app's category name on the hospitality skin and the
            // fixed favorites text otherwise.
            if (index == 0) {
                if (MyApplication.isSkinTypeHospitality(activity)) {
                    content_name.setText(appResult.getAppCategoryName());
                } else {
                    content_name.setText(R.string.my_favorites_apps);
                }
                content_button.setVisibility(View.VISIBLE);
                content_info.setMaxLines(3);
            } else {
                content_name.setText(appResult.getAppCategoryName());
                content_button.setVisibility(View.GONE);
                content_info.setMaxLines(5);


            }


            // An empty description clears the text instead of decoding it.
            if (
                    appResult.getAppDescription().
                            equalsIgnoreCase(

                                    "")) {
                content_info.setText("");
            } else {
                stringDecode(content_info, appResult.getAppDescription());

            }

            // The app poster replaces the video card image; the logo is loaded only when its URL
            // is non-empty, otherwise the previous logo stays in content_logo.
            ImageLoader.loadImage(activity, appResult.getAppPoster(), GenericTransitionOptions.with(R.anim.fade_in), null, YFActivity.videoCardView.getMainImageView());
            if (!appResult.getAppLogo().
                    equalsIgnoreCase(

                            "")) {
                ImageLoader.loadImage(activity, appResult.getAppLogo(), GenericTransitionOptions.with(R.anim.fade_in), null, content_logo);
            }
        }
    }

    /**
     * Handle of the pending delayed trailer start; cancelled by stopMovieTrailer,
     * playMovieTrailer, onPause and stopVideo so that at most one start is waiting.
     */
    private ScheduledFuture movieTrailerScheduler = null;

    /**
     * Cancels a waiting start and stops a trailer that is already playing; the menu opening and
     * the EPG pause broadcast use it.
     */
    public void stopMovieTrailer() {
        if (movieTrailerScheduler != null) {
            movieTrailerScheduler.cancel(true);
        }
        if (YFActivity.videoCardView != null) {
            YFActivity.videoCardView.stopVideo();
        }
    }

    /**
     * Starts the trailer for the current selection after Constants.TIMER_PREVIEW_DELAY
     * milliseconds. Each call cancels the previous wait, so moving quickly across cards only plays
     * the trailer of the card where focus stops.
     */
    public void playMovieTrailer() {
        YFActivity.isVideoComplete = false;
        if (movieTrailerScheduler != null) {
            movieTrailerScheduler.cancel(true);
        }

        // A new single-thread scheduler per call. shutdown right after schedule still lets the
        // already scheduled task run, under the default policy for delayed tasks, and lets the
        // thread end afterwards.
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        // Start the trailer after a short delay, only while the free access screen is visible
        movieTrailerScheduler = scheduler.schedule(() -> runOnUiThread(() -> {
            if (YFActivity.videoCardView != null) {
                // The task rechecks the screen on the main thread when it fires. A
                // screen change during the delay therefore stops the trailer from starting.
                if (AppPreferences.getIntPrefs(activity, "KeyLastVisible") == 2) {
                    if (!YFActivity.videoUrl.isEmpty() && YFActivity.videoCardView != null) {
                        YFActivity.videoCardView.setVideoUrl(YFActivity.videoUrl, "SideNavYFVideoCardView");
                        YFActivity.videoCardView.startVideo();
                    }
                }
            }

        }), Constants.TIMER_PREVIEW_DELAY, TimeUnit.MILLISECONDS);
        // Shutting down does not cancel the delayed task; only movieTrailerScheduler.cancel does.
        scheduler.shutdown();

    }

    /**
     * Row clicks need no handling on this screen.
     */
    @Override
    public void onItemClick(String string, long index, int pos, Row row) {
    }

    /**
     * Back first releases the search video. On the tutorial it releases the trailer and finishes
     * at once. On free-access and apps, when focus is past the first card of a row, it scrolls
     * that row to card 0 and stays. Otherwise it pops fragmentStack, or opens FinishActivity when
     * one screen or none is recorded.
     */
    @Override
    public void handleOnBackPressed() {
        // true means the press was used to scroll back within a row, which stops the stack
        // handling at the end.
        boolean callBack = false;
        try {
            // Search preview video is released before any other back handling, whatever screen is
            // shown.
            SSearchFragment mSearchFragment = getSearchFragment();
            if (mSearchFragment != null) {
                mSearchFragment.releaseVideo();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        try {
            // finish() here returns before the delayed DPAD_DOWN below is posted.
            if (findViewById(R.id.containerTutorial).isShown()) {
                Fragment frg = getTutorialFragment();
                if (frg instanceof TutorialsFragment) {
                    TutorialsFragment mBrowseFragment = (TutorialsFragment) frg;
                    mBrowseFragment.releaseTrailer();
                    finish();
                    return;
                }
            }

            if (findViewById(R.id.yf_container).isShown()) {
                Fragment frg = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                if (frg instanceof SFreeAccessFragment) {
                    SFreeAccessFragment mBrowseFragment = (SFreeAccessFragment) frg;

                    // Reads the focused card's position inside the selected row. Position 0 lets
                    // back go on to the stack; any other position is reset to 0 with a select task
                    // on that row.
                    int selectedRowPosition = mBrowseFragment.getRowsSupportFragment().getSelectedPosition();
                    ListRowPresenter.ViewHolder selectedRow = (ListRowPresenter.ViewHolder) mBrowseFragment.getRowsSupportFragment().getRowViewHolder(selectedRowPosition);
                    int selectedItemPosition = selectedRow.getSelectedPosition();

                    if (selectedItemPosition == 0) {
                        callBack = false;
                    } else {
                        callBack = true;
                        mBrowseFragment.getRowsSupportFragment()
                                .setSelectedPosition(selectedRowPosition, true, new ListRowPresenter.SelectItemViewHolderTask(0));
                        // Focus is moved to the first poster 200 ms later, after the smooth scroll
                        // has started.
                        new Handler().postDelayed(() -> mBrowseFragment.setFocusOnFirstPoster(), 200);

                    }
                } else if (frg instanceof SAppFragment) {
                    SAppFragment mAppFragment = (SAppFragment) frg;
                    int selectedRowPosition = mAppFragment.getRowsSupportFragment().getSelectedPosition();
                    ListRowPresenter.ViewHolder selectedRow = (ListRowPresenter.ViewHolder) mAppFragment.getRowsSupportFragment().getRowViewHolder(selectedRowPosition);
                    int selectedItemPosition = selectedRow.getSelectedPosition();

                    if (selectedItemPosition == 0) {
                        callBack = false;
                    } else {
                        callBack = true;
                        mAppFragment.getRowsSupportFragment()
                                .setSelectedPosition(selectedRowPosition, true, new ListRowPresenter.SelectItemViewHolderTask(0));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAppFragment.setFocusOnFirstPoster();
                            }
                        }, 200);
                    }
                }
            }

        } catch (Exception e) {
            Logger.e(e);
        }

        // A synthetic DPAD_DOWN is dispatched 500 ms after every back press that gets this far,
        // including the row reset and the FinishActivity paths.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            }
        }, 500);
        // Stack rules: an empty stack or a single entry opens FinishActivity with a scene
        // transition; two or more entries pop back. Example: [2, 4] pops to 2; [2] opens
        // FinishActivity.
        if (!callBack) {
            if (fragmentStack.isEmpty()) {
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(SNavigationActivity.this).toBundle();
                Intent intent = new Intent(SNavigationActivity.this, FinishActivity.class);
                startActivity(intent, bundle);
            } else {
                if (fragmentStack.size() == 1) {
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(SNavigationActivity.this).toBundle();
                    Intent intent = new Intent(SNavigationActivity.this, FinishActivity.class);
                    startActivity(intent, bundle);
                } else {
                    popFragment();
                }

            }
        }
    }

    /**
     * Returns to the previous menu screen: collapses the menu, removes the current id, reads the
     * new top without removing it, highlights that menu entry and reloads it with isRemoved true
     * so it is not pushed again. It needs at least two entries, which handleOnBackPressed checks
     * before calling it.
     */
    public void popFragment() {
        expandMenu(false);
        // The popped value is discarded; only the new top decides what is shown.
        String value = fragmentStack.pop();
        HeaderItem headerItem = new HeaderItem();
        SMenuFragment menuFragment = (SMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        headerItem.setStrId(fragmentStack.get(fragmentStack.size() - 1));
        if (menuFragment != null) {
            menuFragment.setSelectedId(headerItem.getStrId());
        }
        // The reload goes through the normal path, including stopVideo and the KeyLastVisible
        // update.
        loadFragment(headerItem, true);
    }

    /**
     * Re-registers the style receiver removed in onPause and, for the live TV and guide screens,
     * stores the visible-screen code (0 live, 1 guide) and calls the fragment's onResume directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            registerBroadcastReceiver(this, styleReceiver, new IntentFilter("com.welvetro.access.styleDownloaded"));
        } catch (Exception e) {
            Logger.e(e);
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // frg is dereferenced without a null check, so a visible live TV container is expected to
        // hold its fragment.
        if (findViewById(R.id.livetv_framelayout).isShown()) {
            AppPreferences.savePrefs(SNavigationActivity.this, "KeyLastVisible", 0);
            Fragment frg = getLiveTVFragment();
            frg.onResume();
        }

        if (findViewById(R.id.tv_guide_framelayout).isShown()) {
            AppPreferences.savePrefs(SNavigationActivity.this, "KeyLastVisible", 1);
            Fragment frg = getEPGFragment();
            frg.onResume();
        }
        // The menu fragment's onResume is also called directly, followed by re-highlighting the
        // last loaded menu id.
        SMenuFragment menuFragment = (SMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        if (menuFragment != null) {
            menuFragment.onResume();
        }

        if (menuFragment != null) {
            if (prevMenu != null) {
                menuFragment.setSelectedId(prevMenu.getStrId());
            }
        }
    }

    /**
     * Two modes. With the guide shown, left from the program filter or menu list opens the menu,
     * and navigation keys that come too soon after the previous one are dropped. Otherwise left
     * and right decide when the menu opens and when focus jumps between the keypad and search
     * results.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Guide mode applies throttling to every key event, both down and up.
        if (findViewById(R.id.tv_guide_framelayout).isShown()) {
            long current = System.currentTimeMillis();
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                Fragment frg = getEPGFragment();
                View view = getCurrentFocus();
                if (frg != null && frg instanceof SEPGFragment) {
                    if (view.getId() == R.id.txtProgramFilter) {
                        isBackToWatchNow = view;
                        expandMenu(true);
                        return true;
                    } else if (view.getId() == R.id.menu_list) {
                        isBackToWatchNow = view;
                        expandMenu(true);
                        return true;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                }
            }
            // isInputIgnoreRequired compares the current time with mLastKeyDownTime; a dropped key
            // returns true without updating the timestamp.
            if ((activity.isNavigationKeyPressed(event.getKeyCode())) && activity.isInputIgnoreRequired(current, mLastKeyDownTime)) {
                return true;
            }
            // Only events that get through update the timestamp.
            mLastKeyDownTime = current;
            return super.dispatchKeyEvent(event);
        } else {
            // Outside the guide only down events are examined; up events go straight to super.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    View view = getCurrentFocus();
                    // Left presses are routed by which container is visible, checked in this
                    // order: free-access or apps, tutorial, live TV, error, then any other screen,
                    // which always opens the menu.
                    if (!findViewById(R.id.search_container).isShown() && !findViewById(R.id.noSearchResultLayout).isShown()) {
                        if (findViewById(R.id.yf_container).isShown()) {
                            // On free-access and apps the menu opens only from Watch Now or the
                            // All selector; other views fall through to the first-row check
                            // further down.
                            if (view.getId() == R.id.btnWatchNow || view.getId() == R.id.rdoAll) {
                                isBackToWatchNow = view;
                                expandMenu(true);
                            }
                        } else if (findViewById(R.id.containerTutorial).isShown()) {
                            // The tutorial opens the menu only when the focused card is first in
                            // its row; a failure reading the row also opens it, so the user is
                            // never stuck.
                            try {
                                TutorialsFragment mBrowseFragment = getTutorialFragment();
                                int selectedRowPosition = mBrowseFragment.getRowsSupportFragment().getSelectedPosition();
                                ListRowPresenter.ViewHolder selectedRow = (ListRowPresenter.ViewHolder) mBrowseFragment.getRowsSupportFragment().getRowViewHolder(selectedRowPosition);
                                int selectedItemPosition = selectedRow.getSelectedPosition();

                                if (selectedItemPosition == 0) {
                                    expandMenu(true);
                                }
                            } catch (Exception ex) {
                                Logger.e(ex);
                                expandMenu(true);
                            }

                        } else if (findViewById(R.id.livetv_container).isShown()) {
                            // Live TV: left on lnrYondoo opens the menu and is consumed; on any
                            // view other than the player it also triggers the fragment's
                            // performKeyEvent and then continues.
                            SLiveFragment frg = getLiveTVFragment();
                            if (frg != null && frg instanceof SLiveFragment) {
                                if (view.getId() == R.id.lnrYondoo) {
                                    isBackToWatchNow = view;
                                    expandMenu(true);
                                    return true;
                                } else {
                                    if (view.getId() != R.id.player_view) {
                                        frg.performKeyEvent();
                                    }
                                }
                            }

                        } else if (findViewById(R.id.errorContainer).isShown()) {
                            // Error screen: left on the error button opens the menu and left on
                            // More Info moves to the error button. The press is consumed in every
                            // case, so default focus search never runs here.
                            if (view.getId() == R.id.button) {
                                isBackToWatchNow = view;
                                expandMenu(true);
                            } else if (view.getId() == R.id.btnMoreInfo) {
                                findViewById(R.id.button).requestFocus();
                            }
                            return true;
                        } else {
                            expandMenu(true);
                        }
                    } else {
                        // Search screen: left on a keypad key in the first column opens the menu,
                        // as do the clear, suggestion and voice views; every other view uses the
                        // default focus search.
                        SSearchFragment frg = getSearchFragment();
                        if (frg != null && frg instanceof SSearchFragment) {
                            // The keypad key's tag holds its grid position as an Integer;
                            // positions 0, 6, 12, 18, 24 and 30 make up the left column.
                            if (view.getId() == R.id.keypadParent) {
                                int position = (int) view.getTag();
                                if (position % 6 == 0) {
                                    expandMenu(true);
                                    return true;
                                } else {
                                    return super.dispatchKeyEvent(event);
                                }
                            }
                            if (view.getId() == R.id.imgClear) {
                                expandMenu(true);
                                return true;
                            }
                            if (view.getId() == R.id.suggestionParent) {
                                expandMenu(true);
                                return true;
                            }
                            if (view.getId() == R.id.imgVoice) {
                                expandMenu(true);
                                return true;
                            }
                            return super.dispatchKeyEvent(event);
                        }

                    }

                    // A left press on a card or image in the first row opens the menu, unless the
                    // card is a free-access title with a favorites icon shown in its row, in which
                    // case focus goes to that icon.
                    if (isFirstRow && (view instanceof BaseCardView || view instanceof ImageView)) {

                        if (view instanceof BaseCardView) {
                            // The favorites icon gets the focused card as its tag so the icon can
                            // later send focus back to that card.
                            if (view.getTag() != null && view.getTag() instanceof YondooResultModel) {
                                YondooResultModel yondooResultModel = ((YondooResultModel) view.getTag());
                                if (yondooResultModel.isHas_favorite()) {
                                    SFreeAccessFragment mBrowseFragment = (SFreeAccessFragment) getSupportFragmentManager().findFragmentById(R.id.yf_container);
                                    int selectedRowPosition = mBrowseFragment.getRowsSupportFragment().getSelectedPosition();
                                    ListRowPresenter.ViewHolder selectedRow = (ListRowPresenter.ViewHolder) mBrowseFragment.getRowsSupportFragment().getRowViewHolder(selectedRowPosition);
                                    // The icon is looked up in the parent of the row's grid,
                                    // meaning the row view that also holds the header.
                                    View parentView = (View) selectedRow.getGridView().getParent();
                                    if (parentView != null) {
                                        ImageView favoriteIcon = parentView.findViewById(R.id.row_favorite);
                                        if (favoriteIcon != null && favoriteIcon.isShown()) {
                                            favoriteIcon.setFocusable(true);
                                            favoriteIcon.setTag(view);
                                            // Focus moves 100 ms later, after this key event has
                                            // finished.
                                            new Handler().postDelayed(() -> favoriteIcon.requestFocus(), 100);
                                        } else {
                                            isBackToWatchNow = view;
                                            expandMenu(true);
                                        }

                                        // Returning false without calling super keeps the press
                                        // away from the view tree, so only the delayed request
                                        // moves focus.
                                        return false;
                                    }
                                }
                            }
                        }
                        // Cards without a favorites icon, and images, open the menu and remember
                        // the view for the way back.
                        isBackToWatchNow = view;
                        expandMenu(true);
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Right presses on search: a key in the last column (position % 6 equal to 5,
                    // e.g. 5, 11, 35), backspace or voice move focus into the results through
                    // setFocus.
                    View view = getCurrentFocus();
                    SSearchFragment mSearchFragment = getSearchFragment();
                    if (mSearchFragment != null) {
                        if (view.getId() == R.id.keypadParent) {
                            int position = (int) view.getTag();
                            if (position % 6 == 5) {
                                mSearchFragment.setFocus();
                                return true;
                            } else {
                                return super.dispatchKeyEvent(event);
                            }
                        } else {
                            if (view.getId() == R.id.imgBackspace) {
                                mSearchFragment.setFocus();
                                return true;
                            }
                            if (view.getId() == R.id.imgVoice) {
                                mSearchFragment.setFocus();
                                return true;
                            }
                        }
                    }
                }
            }
            // Every press not handled above uses the activity's default dispatch.
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Single-argument callback used while the menu has focus: right collapses the menu and is
     * consumed, any other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            expandMenu(false);
            return true;
        }
        return false;
    }

    /**
     * Restores focus after a child screen closes. Codes 1 and 2 refocus the free-access card once
     * the grid has laid out; 20 and 21 refocus More Info after 1000 ms and 500 ms while the
     * matching fragment is still in yf_container; 23, used for the profile screen, collapses the
     * menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Posting to the vertical grid waits for its next layout pass, when the last focused
            // view can take focus.
            if (requestCode == 1 || requestCode == 2) {
                Fragment frg = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                if (frg instanceof SFreeAccessFragment) {
                    ((SFreeAccessFragment) frg).getVerticalGridView().post(() -> {
                        try {
                            ((SFreeAccessFragment) frg).getViewFocused().requestFocus();
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    });
                }

            } else if (requestCode == 20) {

                // The 1000 ms delay gives the app screen time to come back before focus is
                // requested.
                if (findViewById(R.id.yf_container).isShown()) {
                    Fragment frg = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                    if (frg instanceof SAppFragment) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btnMoreInfo.requestFocus();
                            }
                        }, 1000);
                    }
                }
            } else if (requestCode == 21) {

                if (findViewById(R.id.yf_container).isShown()) {
                    Fragment frg = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                    if (frg instanceof SFreeAccessFragment) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btnMoreInfo.requestFocus();
                            }
                        }, 500);
                    }
                }
            } else if (requestCode == 23) {
                // expandMenu(false) also puts focus back into whichever content container is
                // visible.
                expandMenu(false);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the static flag, removes the receiver registered in onCreate and releases video; a
     * failed unregister is logged so stopVideo still runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mYondooPause = false;
        try {
            unregisterReceiver(epgPauseReceiver);
        } catch (Exception ex) {
            Logger.e(ex);
        }
        stopVideo();
    }

    /**
     * Stops all playback and clears shared video state: cancels the waiting trailer, stops the
     * card, sets YFActivity.videoUrl and videoCardView to null, then pauses or releases the live,
     * tutorial, search, guide and live-player fragments. Each step has its own try so one failure
     * does not skip the rest.
     */
    private void stopVideo() {
        if (movieTrailerScheduler != null) {
            movieTrailerScheduler.cancel(true);
        }
        if (YFActivity.videoCardView != null) {
            YFActivity.videoCardView.stopVideo();
        }
        // After this, onItemSelected has to find the card again and set a new URL before a trailer
        // can play.
        YFActivity.videoUrl = null;
        YFActivity.videoCardView = null;
        // The live TV fragment is paused whenever it exists, not only while it is visible.
        try {
            Fragment frg = getLiveTVFragment();
            if (frg != null) {
                frg.onPause();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        try {
            if (findViewById(R.id.containerTutorial).isShown()) {
                Fragment frg = getTutorialFragment();
                if (frg instanceof TutorialsFragment) {
                    TutorialsFragment mBrowseFragment = (TutorialsFragment) frg;
                    mBrowseFragment.stopVideo();
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        try {
            SSearchFragment mSearchFragment = getSearchFragment();
            if (mSearchFragment != null) {
                mSearchFragment.releaseVideo();
            }

        } catch (Exception e) {
            Logger.e(e);
        }
        // The guide is paused and the live player released only when the last loaded menu item was
        // that screen ("10" guide, "3" live).
        try {
            if (prevMenu != null && prevMenu.getStrId().equals("10")) {
                SEPGFragment sEpgFragment = getEPGFragment();
                if (sEpgFragment != null) {
                    sEpgFragment.pause();
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        try {
            if (prevMenu != null && prevMenu.getStrId().equals("3")) {
                SLiveFragment sLiveFragment = getLiveTVFragment();
                if (sLiveFragment != null) {
                    sLiveFragment.releasePlayer();
                }
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * Called by the row fragments to report whether focus is in their first row, which
     * dispatchKeyEvent reads.
     */
    @Override
    public void changeFocus(boolean status) {
        isFirstRow = status;
    }

    /**
     * A fragment that finished loading calls this to get its initial focus.
     */
    @Override
    public void viewLoaded() {
        setFocus();
    }

    /*********************************************************** Fragments Actions ****************************************************************/


    public void loadFragment(HeaderItem headerItem, boolean isRemoved) {
        // Shows the content for a menu id. Selecting the current id again only moves focus.
        // Otherwise it hides the error view, pauses a guide being left, stops all video, sets the
        // visible-screen code, empties all five frame containers, pushes the id unless isRemoved,
        // then commits the new fragment and records prevMenu.
        Logger.e("SNavigationActivity LoadFragment Selected ->" + headerItem.getStrId() + "," + headerItem.getName() + " Previously Selected=>" + prevMenu);
        try {

            // Focus moving over the same menu entry again does not rebuild the screen.
            if (prevMenu != null && prevMenu.getStrId().equals(headerItem.getStrId())) {
                setFocus();
                return;
            }
            // The error view is hidden before any switch, even when the switch is later refused,
            // as with the guide without a subscription.
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            int resId = R.id.yf_container;
            // Defaults used when no branch below matches: yf_container receives an empty Fragment
            // and prevMenu still becomes the given item.
            Fragment frg = new Fragment();
            // Leaving the guide pauses it here; stopVideo pauses it again on the same condition.
            if (prevMenu != null && prevMenu.getStrId().equals("10")) {
                SEPGFragment sEpgFragment = getEPGFragment();
                if (sEpgFragment != null) {
                    sEpgFragment.pause();
                }
            }
            stopVideo();
            // KeyLastVisible codes per menu id: "3" live gives 0, "10" guide 1, "2" free access 2,
            // "4" apps 3, "1" search 4, "Tutorial" 6. playMovieTrailer starts only while the value
            // is 2.
            if (headerItem.getStrId().equals("3")) {
                AppPreferences.savePrefs(SNavigationActivity.this, "KeyLastVisible", 0);
                resId = R.id.livetv_framelayout;
                ((FrameLayout) findViewById(R.id.livetv_framelayout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.yf_container)).removeAllViews();
                ((FrameLayout) findViewById(R.id.tv_guide_framelayout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.containerTutorial)).removeAllViews();
                ((FrameLayout) findViewById(R.id.search_container)).removeAllViews();
                // Each branch empties all five frame containers before pushing, so no view of the
                // previous screen stays behind the new fragment.
                if (!isRemoved)
                    fragmentStack.push(headerItem.getStrId());
                frg = new SLiveFragment();
                findViewById(R.id.linearSearch).setVisibility(View.GONE);
                findViewById(R.id.tv_guide_container).setVisibility(View.GONE);
                findViewById(R.id.lienarFA).setVisibility(View.GONE);
                findViewById(R.id.btnMyList).setVisibility(View.GONE);
                findViewById(R.id.tutorialContainer).setVisibility(View.GONE);
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.livetv_container).setVisibility(View.VISIBLE);
                stayWakeFeature(true);

            } else if (headerItem.getStrId().equals("Tutorial")) {
                AppPreferences.savePrefs(SNavigationActivity.this, "KeyLastVisible", 6);
                ((FrameLayout) findViewById(R.id.livetv_framelayout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.yf_container)).removeAllViews();
                ((FrameLayout) findViewById(R.id.tv_guide_framelayout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.containerTutorial)).removeAllViews();
                ((FrameLayout) findViewById(R.id.search_container)).removeAllViews();
                if (!isRemoved)
                    fragmentStack.push(headerItem.getStrId());
                resId = R.id.containerTutorial;
                frg = new TutorialsFragment();
                findViewById(R.id.linearSearch).setVisibility(View.GONE);
                findViewById(R.id.livetv_container).setVisibility(View.GONE);
                findViewById(R.id.tv_guide_container).setVisibility(View.GONE);
                findViewById(R.id.lienarFA).setVisibility(View.GONE);
                findViewById(R.id.tutorialContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.loading).setVisibility(View.GONE);
                stayWakeFeature(true);
            } else if (headerItem.getStrId().equals("10")) {
                // Without a subscription the guide is not loaded; the method returns before the
                // stack push and before prevMenu changes, so the previous screen stays recorded.
                if (!isSubscribed()) {
                    openNoSubscriptionScreen();
                    return;
                }
                AppPreferences.savePrefs(SNavigationActivity.this, "KeyLastVisible", 1);
                resId = R.id.tv_guide_framelayout;
                ((FrameLayout) findViewById(R.id.tv_guide_framelayout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.livetv_framelayout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.yf_container)).removeAllViews();
                ((FrameLayout) findViewById(R.id.containerTutorial)).removeAllViews();
                ((FrameLayout) findViewById(R.id.search_container)).removeAllViews();
                // The guide's static channel fields are cleared before the new guide instance is
                // created.
                SEPGFragment.channelDataModel = null;
                SEPGFragment.channelEvent = null;
                if (!isRemoved)
                    fragmentStack.push(headerItem.getStrId());
                frg = new SEPGFragment();
                findViewById(R.id.linearSearch).setVisibility(View.GONE);
                findViewById(R.id.livetv_container).setVisibility(View.GONE);
                findViewById(R.id.lienarFA).setVisibility(View.GONE);
                findViewById(R.id.btnMyList).setVisibility(View.GONE);
                findViewById(R.id.tutorialContainer).setVisibility(View.GONE);
                findViewById(R.id.tv_guide_container).setVisibility(View.VISIBLE);
                stayWakeFeature(true);
            } else if (headerItem.getStrId().equals("2")) {
                AppPreferences.savePrefs(SNavigationActivity.this, "KeyLastVisible", 2);
                frg = new SFreeAccessFragment();
                ((FrameLayout) findViewById(R.id.tv_guide_framelayout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.livetv_framelayout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.yf_container)).removeAllViews();
                ((FrameLayout) findViewById(R.id.containerTutorial)).removeAllViews();
                ((FrameLayout) findViewById(R.id.search_container)).removeAllViews();
                if (!isRemoved)
                    fragmentStack.push(headerItem.getStrId());
                findViewById(R.id.linearSearch).setVisibility(View.GONE);
                findViewById(R.id.livetv_container).setVisibility(View.GONE);
                findViewById(R.id.tv_guide_container).setVisibility(View.GONE);
                findViewById(R.id.lienarFA).setVisibility(View.GONE);
                findViewById(R.id.tutorialContainer).setVisibility(View.GONE);
                findViewById(R.id.btnMyList).setVisibility(View.GONE);
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                // stayWakeFeature(true) keeps the screen on for live, tutorial, guide, search and
                // profile, and false lets it turn off on the free-access and apps screens.
                stayWakeFeature(false);
            } else if (headerItem.getStrId().equals("4")) {
                AppPreferences.savePrefs(SNavigationActivity.this, "KeyLastVisible", 3);
                ((FrameLayout) findViewById(R.id.tv_guide_framelayout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.livetv_framelayout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.yf_container)).removeAllViews();
                ((FrameLayout) findViewById(R.id.containerTutorial)).removeAllViews();
                ((FrameLayout) findViewById(R.id.search_container)).removeAllViews();
                frg = new SAppFragment();
                if (!isRemoved)
                    fragmentStack.push(headerItem.getStrId());
                findViewById(R.id.linearSearch).setVisibility(View.GONE);
                findViewById(R.id.livetv_container).setVisibility(View.GONE);
                findViewById(R.id.tv_guide_container).setVisibility(View.GONE);
                findViewById(R.id.lienarFA).setVisibility(View.GONE);
                findViewById(R.id.btnMyList).setVisibility(View.VISIBLE);
                findViewById(R.id.tutorialContainer).setVisibility(View.GONE);
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                stayWakeFeature(false);
            } else if (headerItem.getStrId().equals("1")) {
                // Search uses its own container and makes the keypad panel visible.
                AppPreferences.savePrefs(SNavigationActivity.this, "KeyLastVisible", 4);
                ((FrameLayout) findViewById(R.id.tv_guide_framelayout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.livetv_framelayout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.yf_container)).removeAllViews();
                ((FrameLayout) findViewById(R.id.containerTutorial)).removeAllViews();
                ((FrameLayout) findViewById(R.id.search_container)).removeAllViews();
                resId = R.id.search_container;
                frg = new SSearchFragment();
                if (!isRemoved)
                    fragmentStack.push(headerItem.getStrId());
                findViewById(R.id.livetv_container).setVisibility(View.GONE);
                findViewById(R.id.lienarFA).setVisibility(View.GONE);
                findViewById(R.id.tv_guide_container).setVisibility(View.GONE);
                findViewById(R.id.btnMyList).setVisibility(View.GONE);
                findViewById(R.id.tutorialContainer).setVisibility(View.GONE);
                findViewById(R.id.linearSearch).setVisibility(View.VISIBLE);
                AppPreferences.savePrefs(SNavigationActivity.this, "KeyLastVisible", 4);
                stayWakeFeature(true);
            } else if (headerItem.getStrId().equals("11")) {
                // Menu id "11" opens the profile screen instead of a fragment, passing the current
                // KeyLastVisible code. It returns before the commit, so prevMenu and fragmentStack
                // keep the screen underneath.
                Intent intent = new Intent(this, ProfileActivity.class);
                int keyLastVisible = AppPreferences.getIntPrefs(this, "KeyLastVisible");
                intent.putExtra("KeyLastVisible", keyLastVisible);
                // SINGLE_TOP reuses a profile screen already on top instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 23 makes onActivityResult collapse the menu when the profile screen
                // returns.
                startActivityForResult(intent, 23);
                stayWakeFeature(true);
                return;
            }
            FragmentManager fm = getSupportFragmentManager();
            // commitAllowingStateLoss lets the switch run even after state has been saved, when a
            // plain commit would throw.
            fm.beginTransaction().replace(resId, frg).commitAllowingStateLoss();
            // prevMenu is updated only after a commit; an exception before this leaves the
            // previous item recorded.
            prevMenu = headerItem;
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * Focusing a menu header loads its screen right away, pushing it onto fragmentStack, and
     * collapses the menu; the collapse runs after the load so focus goes into the new container.
     */
    @Override
    public void headerFocused(HeaderItem headerItem) {
        loadFragment(headerItem, false);
        expandMenu(false);
    }

    @Override
    public void onItemSelected(Object item) {

    }

    /**
     * true adds FLAG_KEEP_SCREEN_ON to the window and false clears it.
     */
    public void stayWakeFeature(boolean isRemove) {
        if (isRemove) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Gives initial focus to whatever content is loaded: Watch Now on free access, the first
     * poster on apps and tutorial, then the search and live fragments. The checks follow one
     * another with no else, so when several match, the last request wins.
     */
    private void setFocus() {
        try {
            Fragment frg = getSupportFragmentManager().findFragmentById(R.id.yf_container);
            if (frg instanceof SFreeAccessFragment) {
                if (btnWatchNow != null) {
                    btnWatchNow.setFocusable(true);
                    btnWatchNow.requestFocus();
                }
            }
            if (frg instanceof SAppFragment) {
                ((SAppFragment) frg).setFocusOnFirstPoster();
            }
            // The tutorial lookup runs only while its container is shown.
            if (findViewById(R.id.containerTutorial).isShown()) {
                frg = getTutorialFragment();
                if (frg instanceof TutorialsFragment) {
                    ((TutorialsFragment) frg).setFocusOnFirstPoster();
                }

            }
            // The search and live lookups run whether or not their containers are visible.
            frg = getSearchFragment();
            if (frg instanceof SSearchFragment) {
                getSearchFragment().setFocus();
            }

            frg = getLiveTVFragment();
            if (frg instanceof SLiveFragment) {
                ((SLiveFragment) frg).setFocus();
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * Opens the menu to 20% of the screen width or collapses it to 6.4%. Opening plays the slide
     * animation, stops the trailer and focuses the menu; collapsing clears menu focus and sends
     * focus into the visible container.
     */
    public void expandMenu(boolean isExpand) {
        try {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.menu_fragment).getLayoutParams();
            // Example on 1920 px: 384 px open and 122 px collapsed.
            layoutParams.width = (int) (getWidth() * (isExpand ? 0.2 : 0.064));
            findViewById(R.id.menu_fragment).setLayoutParams(layoutParams);

            if (isExpand) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.navigation);
                findViewById(R.id.menu_fragment).startAnimation(animation);
                // setFillAfter keeps the animation's end state on the menu once it finishes.
                animation.setFillAfter(true);
                // Trailers are stopped while the menu is open so none plays behind it.
                stopMovieTrailer();
                menuFragment.resetFocus();

            } else {
                // On collapse the visible containers are tested in order: guide, live, search,
                // tutorial, free-access or apps, then error; the first visible one takes focus.
                menuFragment.clearFocus();
                // The guide and error screens return focus to the exact view saved by the left
                // press that opened the menu.
                if (findViewById(R.id.tv_guide_container).isShown()) {
                    isBackToWatchNow.requestFocus();
                } else if (findViewById(R.id.livetv_framelayout).isShown()) {
                    // The live fragment picks its own target through backFocusFromSideMenu.
                    SLiveFragment frg = getLiveTVFragment();
                    if (frg != null)
                        frg.backFocusFromSideMenu();
                } else if (findViewById(R.id.search_container).isShown() || findViewById(R.id.noSearchResultLayout).isShown()) {
                    // Search returns to the first keypad key. Before the grid has laid out its
                    // children getChildAt(0) is null; the exception is caught and the request is
                    // tried again after 1000 ms.
                    SSearchFragment frg = getSearchFragment();
                    if (frg != null) {
                        try {
                            mRecyclerView.getChildAt(0).requestFocus();
                        } catch (Exception e) {
                            Logger.e(e);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerView.getChildAt(0).requestFocus();
                                }
                            }, 1000);
                        }
                    }

                } else if (findViewById(R.id.containerTutorial).isShown()) {
                    Fragment frg = getTutorialFragment();
                    if (frg != null && frg instanceof TutorialsFragment) {
                        TutorialsFragment mBrowseFragment = (TutorialsFragment) frg;
                        mBrowseFragment.setFocusOnFirstPoster();
                    }
                } else if (findViewById(R.id.yf_container).isShown()) {
                    Fragment frg = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                    if (frg instanceof SFreeAccessFragment) {
                        SFreeAccessFragment mBrowseFragment = (SFreeAccessFragment) frg;
                        // Free access returns to Watch Now or the All selector when the menu was
                        // opened from there, and otherwise to the first poster.
                        if (isBackToWatchNow.getId() == btnWatchNow.getId()) {
                            btnWatchNow.setFocusable(true);
                            btnWatchNow.requestFocus();
                        } else if (isBackToWatchNow.getId() == R.id.rdoAll) {
                            actionSelector1.setFocusable(true);
                            actionSelector1.requestFocus();
                        } else {
                            // Watch Now is made unfocusable for 1000 ms so the poster request is
                            // not drawn to the button, then made focusable again.
                            btnWatchNow.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    btnWatchNow.setFocusable(true);
                                }
                            }, 1000);
                            mBrowseFragment.setFocusOnFirstPoster();
                        }

                    } else if (frg instanceof SAppFragment) {
                        SAppFragment mAppFragment = (SAppFragment) frg;
                        if (isBackToWatchNow.getId() == btnWatchNow.getId()) {
                            btnWatchNow.setFocusable(true);
                            btnWatchNow.requestFocus();
                        } else {
                            // Apps use the same rule with only Watch Now as a remembered target.
                            btnWatchNow.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    btnWatchNow.setFocusable(true);
                                }
                            }, 1000);
                            mAppFragment.setFocusOnFirstPoster();

                        }
                    }
                } else if (findViewById(R.id.errorContainer).isShown()) {
                    isBackToWatchNow.requestFocus();
                }
            }
        } catch (Exception exception) {
            Logger.e(exception);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    /**
     * Focus change on the clear, space and backspace icons: it stops the search preview video,
     * then tints the icon black when focused and white when not.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            SSearchFragment mSearchFragment = getSearchFragment();
            if (mSearchFragment != null) {
                mSearchFragment.stopVideo();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        // Views are matched by id, and each one is looked up again by id instead of using the
        // field.
        int id = v.getId();
        if (id == R.id.imgClear) {
            ImageView imgClear = findViewById(R.id.imgClear);
            if (hasFocus) {
                imgClear.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            } else {
                imgClear.setImageTintList(ColorStateList.valueOf(Color.WHITE));

            }
        } else if (id == R.id.imgSpace) {
            ImageView imgSpace = (ImageView) findViewById(R.id.imgSpace);
            if (hasFocus) {
                imgSpace.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            } else {
                imgSpace.setImageTintList(ColorStateList.valueOf(Color.WHITE));

            }
        } else if (id == R.id.imgBackspace) {
            ImageView imgBackspace = (ImageView) findViewById(R.id.imgBackspace);
            if (hasFocus) {
                imgBackspace.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            } else {
                imgBackspace.setImageTintList(ColorStateList.valueOf(Color.WHITE));


            }
        }
    }

    /**
     * Genre selectors log the click and filter rows with indexes 0 to 5; the three icons edit the
     * search buffer and copy it into mEditText.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rdoAll) {
            generateClickEvent("All", "FreeAccess");
            radioFilter(0);
        } else if (id == R.id.rdoAction) {
            generateClickEvent("Action", "FreeAccess");
            radioFilter(1);
        } else if (id == R.id.rdoComedy) {
            generateClickEvent("Comedy", "FreeAccess");
            radioFilter(2);
        } else if (id == R.id.rdoDrama) {
            generateClickEvent("Drama", "FreeAccess");
            radioFilter(3);
        } else if (id == R.id.rdoFamily) {
            generateClickEvent("Family", "FreeAccess");
            radioFilter(4);
        } else if (id == R.id.rdoRomance) {
            generateClickEvent("Romance", "FreeAccess");
            radioFilter(5);
        } else if (id == R.id.imgClear) {
            // Clear cancels the pending API request first, so a late response for the old text
            // does not arrive after the field is emptied.
            try {
                APIClient.cancelAPIRequest();
            } catch (Exception e) {
                Logger.e(e);
            }
            stringBuilderValue.setLength(0);
            mEditText.setText(stringBuilderValue.toString());
        } else if (id == R.id.imgSpace) {
            // Space appends one character and shows the same builder.
            mEditText.setText(stringBuilderValue.append(" "));
        } else if (id == R.id.imgBackspace) {
            // Backspace removes the last character only when the buffer is not empty. Example:
            // "AB" becomes "A"; an empty buffer is left unchanged.
            if (stringBuilderValue.length() != 0) {
                mEditText.setText(stringBuilderValue.deleteCharAt(stringBuilderValue.length() - 1));
            }
        }
    }

    /**
     * Request code 100 granted by the first result repeats the voice button click so voice input
     * continues at once; every other outcome shows a dialog that leads to moveToPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imgVoice.performClick();
        } else {
            String msg = getString(R.string.microphone_permission_message);
            showMessageDialog(msg, getString(R.string.microphone_permission_tittle), dialogInterface -> moveToPermission());
        }
    }

    /**
     * Rebuilds the free-access rows for one genre: highlights the chosen selector, walks every
     * service of the selected title's getParentSectionSize, keeps matching titles and replaces the
     * rows adapter of the fragment in yf_container. Index 0 keeps every non-null title.
     */
    private void radioFilter(int index) {
        actionSelector1.setSelected(index == 0);
        actionSelector2.setSelected(index == 1);
        actionSelector3.setSelected(index == 2);
        actionSelector4.setSelected(index == 3);
        actionSelector5.setSelected(index == 4);
        actionSelector6.setSelected(index == 5);

        // With no selection nothing changes; a selection that is not a free-access title sets an
        // empty row list.
        if (YFActivity.selectedObj != null) {
            ArrayObjectAdapter sampleAdapter = new ArrayObjectAdapter(new CustomListRowPresenterNew(this, 0));

            // Header ids count only the rows kept. Example: three services where the second has no
            // match get headers 0 and 1, for the first and third.
            int indexParent = 0;
            if (YFActivity.selectedObj instanceof YondooResultModel) {
                for (YondooServiceModel yondooServiceModel : ((YondooResultModel) YFActivity.selectedObj).getParentSectionSize()) {

                    // Each row gets its own presenter whose focus callback starts the delayed
                    // trailer.
                    YondooPresenter mGridPresenter = new YondooPresenter(activity);
                    mGridPresenter.setYondooListener(viewFocused -> {
                        playMovieTrailer();
                    });

                    ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(mGridPresenter);
                    for (YondooContentModel yondooContentModel : yondooServiceModel.getContent()) {
                        for (YondooResultModel yondooResultModel : yondooContentModel.getResults()) {
                            // Null titles are skipped under index 0; for other indexes the null
                            // check below skips them.
                            if (index == 0 && yondooResultModel != null) {
                                arrayObjectAdapter.add(yondooResultModel);
                                continue;
                            }
                            // Genre ids: 28 action, 35 comedy, 18 drama, 10751 family, 10749 romance
                            try {
                                // A title is added when one of its genre ids matches the chosen
                                // index; a failure reading one title is logged and the loop goes
                                // on with the next.
                                if (yondooResultModel != null && yondooResultModel.getGenreIds() != null) {
                                    for (Integer id : yondooResultModel.getGenreIds()) {
                                        if (id == null) {
                                            continue;
                                        }
                                        if (id == 28 && index == 1) {
                                            arrayObjectAdapter.add(yondooResultModel);
                                            continue;
                                        }
                                        if (id == 35 && index == 2) {
                                            arrayObjectAdapter.add(yondooResultModel);
                                            continue;
                                        }
                                        if (id == 18 && index == 3) {
                                            arrayObjectAdapter.add(yondooResultModel);
                                            continue;
                                        }
                                        if (id == 10751 && index == 4) {
                                            arrayObjectAdapter.add(yondooResultModel);
                                            continue;
                                        }
                                        if (id == 10749 && index == 5) {
                                            arrayObjectAdapter.add(yondooResultModel);
                                            continue;
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                Logger.e(e);
                            }

                        }
                    }

                    // Services with no matching titles produce no row.
                    if (arrayObjectAdapter.size() > 0) {
                        // The header text wraps the service title between fixed prefix and suffix
                        // strings.
                        androidx.leanback.widget.HeaderItem updateHeader = new androidx.leanback.widget.HeaderItem(indexParent, "Most Popular on: " + yondooServiceModel.getTitle() + " - Free Access ");
                        // Provider and favorites are packed into the description as
                        // "provider$Favorite=value$", and the shortcut URL goes in the content
                        // description.
                        updateHeader.setDescription(yondooServiceModel.getProvider() + "$Favorite=" + yondooServiceModel.getFavorites() + "$");
                        updateHeader.setContentDescription(yondooServiceModel.getShortcutUrl());

                        sampleAdapter.add(indexParent++, new ListRow(updateHeader, arrayObjectAdapter));
                    }
                }
            }
            // The cast assumes yf_container holds the free-access fragment; setItems replaces its
            // rows with the new list.
            Fragment frg = getSupportFragmentManager().findFragmentById(R.id.yf_container);
            ((SFreeAccessFragment) frg).mRowsAdapter.setItems(sampleAdapter.unmodifiableList(), null);
        }
    }

    /**
     * Reapplies the style when the download broadcast arrives, but only on API 24 and above, and
     * only between onResume and onPause while it is registered.
     */
    private class StyleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared again even though the filter already limits it.
            if (intent.getAction().equals("com.welvetro.access.styleDownloaded")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setStyle();
                }
            }

        }
    }

    /**
     * Handles the EPG player pause broadcast by stopping the waiting and playing trailer and
     * running the full stopVideo cleanup.
     */
    private class EPGPlayerPauseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("ACTION_EPG_PLAYER_PAUSE")) {
                stopMovieTrailer();
                stopVideo();
            }

        }
    }

    /**
     * Looks up the public View method named "setAssistBlocked" that takes a boolean by reflection
     * and invokes it on the given view. If the method is missing, inaccessible or throws, the
     * failure is logged and onCreate goes on.
     */
    private void setAssistBlocked(View view, boolean isAssistBlocked) {
        try {
            // Get the public method 'setAssistBlocked' from the View class
            Method setAssistBlockedMethod = View.class.getMethod("setAssistBlocked", boolean.class);

            // Invoke the method on the provided view with the specified argument
            setAssistBlockedMethod.invoke(view, isAssistBlocked);
        } catch (NoSuchMethodException e) {
            // Each of the three reflective failures is only logged; none of them stops the screen
            // from being created.
            Logger.e(e);
        } catch (InvocationTargetException e) {
            Logger.e(e);
        } catch (IllegalAccessException e) {
            Logger.e(e);
        }
    }
}
