/*
 * Runs the hospitality browse screen on a D-pad device. A side menu fragment selects entries, and
 * loadFragment swaps the matching content fragment into one of several containers, shows or hides
 * those containers, and records a screen code under "KeyLastVisible". Content fragments report the
 * focused item through onItemSelected, which fills the shared banner and sets the static
 * YFActivity.videoUrl. A single-thread scheduler later plays that URL in the static
 * YFActivity.videoCardView. dispatchKeyEvent decides when a left press opens the menu, and
 * expandMenu(false) returns focus to the view stored in isBackToWatchNow. fragmentStack drives
 * back navigation, and stringBuilderValue holds the search text built from the on-screen keypad.
 */
package com.welvetro.access.hospitality;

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
import com.welvetro.access.activities.FullScreenEPGPlayerActivity;
import com.welvetro.access.activities.HomeActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.ProfileActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.SubscriptionActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.adapter.KeypadAdapter;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.OneShotClickListener;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.hospitality.fragment.AppFragment;
import com.welvetro.access.hospitality.fragment.EPGFragment;
import com.welvetro.access.hospitality.fragment.FreeAccessFragment;
import com.welvetro.access.hospitality.fragment.LiveFragment;
import com.welvetro.access.hospitality.fragment.MenuFragment;
import com.welvetro.access.hospitality.fragment.PodcastFragment;
import com.welvetro.access.hospitality.fragment.SearchFragment;
import com.welvetro.access.hospitality.fragment.TutorialsFragment;
import com.welvetro.access.listener.MenuListener;
import com.welvetro.access.listener.RowListener;
import com.welvetro.access.model.HeaderItem;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.playlist.PlaylistChannel;
import com.welvetro.access.model.podcast.PodcastResultModel;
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FreeAccessActivity extends MasterActivity implements RowListener, MenuListener, PodcastFragment.OnBrowseRowListener, FreeAccessFragment.OnBrowseRowListener, AppFragment.OnBrowseRowListener, SearchFragment.OnSearchListener, CustomRowHeaderPresenter.OnHeaderRowListener, View.OnFocusChangeListener, View.OnClickListener, TutorialsFragment.OnBrowseRowListener {

    /**
     * Set to this instance in onCreate, before Init and setStyle run. The trailer runnable, the
     * background style loader and the image loads all go through it instead of an enclosing
     * reference.
     */
    public static MasterActivity activity = null;
    /**
     * Becomes true at the end of onCreate and false in onDestroy, so it tells whether this screen
     * currently exists.
     */
    public static boolean mYondooPause = false;
    public Bundle bundle;
    public LinearLayout content_details;
    public LinearLayout content_details_info;
    public TextView movieInfo;
    public TextView movieName;
    public TextView usaRating;
    public ProgressBar mLoading;
    public View searchContainer;
    /**
     * Holds the string ids of menu entries, pushed by loadFragment unless it was called with
     * popped set to true. Back navigation reads its size: zero or one entry returns to
     * HomeActivity, and more than one entry pops back to the previous entry.
     */
    public Stack<String> fragmentStack = new Stack<>();
    public LinearLayout content_button;
    /**
     * This builder is the search text itself. Keypad keys, digit keys, space, backspace and clear
     * all change the builder first and then write the whole value into mEditText, so the EditText
     * only shows a copy.
     */
    public StringBuilder stringBuilderValue = new StringBuilder();
    public EditText mEditText;
    public ImageView imgClear, imgSpace, imgBackspace, imgVoice;
    public ImageView appLogo;
    /**
     * The last header that loadFragment fully loaded. Selecting the same id again only refocuses
     * the content, onResume uses it to restore the menu highlight, and an id of "10" makes the EPG
     * fragment pause when the user leaves it.
     */
    HeaderItem prevMenu = null;
    private final AppPreferences appPreferences = new AppPreferences();
    private final EPGPlayerPauseReceiver receiver = new EPGPlayerPauseReceiver();
    /**
     * Runs on the scheduler thread, Constants.TIMER_PREVIEW_DELAY ms after playMovieTrailer. It
     * plays only when "KeyLastVisible" is 2, which loadFragment stores for ids "2" and "12". The
     * video calls are posted to the UI thread, and nothing plays if onItemSelected left the URL
     * empty or null.
     */
    private final Runnable movieTrailerRunnable = () -> {
        int currScreen = AppPreferences.getIntPrefs(activity, "KeyLastVisible");
        if (currScreen == 2) {
            runOnUiThread(() -> {
                if (YFActivity.videoUrl != null && !YFActivity.videoUrl.isEmpty()) {
                    if (YFActivity.videoCardView != null) {
                        YFActivity.videoCardView.setVideoUrl(YFActivity.videoUrl, "BannerNavYFVideoCardView");
                        YFActivity.videoCardView.startVideo();
                    }
                }
            });
        }
    };
    /**
     * Lets hardware digit keys type into the search while a keypad key or one of the clear, space
     * or backspace icons has focus. It acts on key-down only, so one press adds one character.
     */
    View.OnKeyListener keyListener = (v, keyCode, event) -> {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            String key = "";
            switch (keyCode) {
                // numbers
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
            // Every key other than 0 to 9 leaves key as "", so only digits reach search.
            if (!key.trim().isEmpty()) {
                search(key);
            }
        }
        // Always returns false, so the focused view still handles the key normally, for example
        // D-pad moves and OK clicks.
        return false;
    };
    /**
     * The last ApplicationAppModel passed to onItemSelected. Watch Now and More Info use it while
     * the apps fragment is shown.
     */
    private ApplicationAppModel appResult;
    private PodcastResultModel podcastResult;
    private RecyclerView mRecyclerView;
    private MenuFragment menuFragment;
    private TextView content_type;
    private TextView content_name;
    private TextView content_info;
    private TextView content_other;
    private RelativeLayout mTop;
    /**
     * The last YondooResultModel passed to onItemSelected. It is used for the video URL, overview,
     * title, genres and backdrop.
     */
    private YondooResultModel yondooResult;
    private ImageView content_logo;
    private ImageView content_image_shadow;
    private Button btnMoreInfo;
    private RadioButton actionSelector1;
    private RadioButton actionSelector2;
    private RadioButton actionSelector3;
    private RadioButton actionSelector4;
    private RadioButton actionSelector5;
    private RadioButton actionSelector6;
    /**
     * The time of the last navigation key let through while the TV guide is shown.
     * isInputIgnoreRequired compares it with the current time to drop keys that repeat too
     * quickly.
     */
    private long mLastKeyDownTime;
    /**
     * Set by content fragments through changeFocus. When it is true, a left press on a card or
     * image in that row opens the menu instead of only moving focus.
     */
    private boolean isFirstRow = false;
    /**
     * The view that had focus when a left press opened the menu. It stays null until a left press
     * stores one, and expandMenu(false) reads its id to choose where focus returns.
     */
    private View isBackToWatchNow;
    private Button btnWatchNow;
    private Button btnMyList;
    /**
     * The pending trailer start. stopMovieTrailer cancels it, so only the most recent selection
     * can start a preview.
     */
    private ScheduledFuture movieTrailerScheduler = null;
    /**
     * One scheduler thread serves every trailer start. onDestroy calls shutdownNow on it, which
     * also drops any pending start.
     */
    private final ScheduledExecutorService movieTrailerExecutor = Executors.newScheduledThreadPool(1);

    /**
     * Reads the metrics of the whole display from the system resources, not this window. Both menu
     * widths are fractions of this value.
     */
    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android.R.id.content is the window's content frame and already exists before
        // setContentView fills it, so the blocking flag covers the layout inflated on the next
        // line.
        View subRoot = findViewById(android.R.id.content);
        setAssistBlocked(subRoot, true);
        setContentView(R.layout.activity_freeaccess);
        // Must be assigned before Init, setStyle and setData, because their lambdas and background
        // tasks use activity.
        activity = this;
        // Listens for the custom "ACTION_EPG_PLAYER_PAUSE" action so another component can stop
        // this screen's playback. onDestroy unregisters the receiver.
        registerBroadcastReceiver(this, receiver, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        // Init finds every view that setStyle, setData and onItemSelected use, so it has to run
        // first.
        Init();

        setStyle();
        setData();
        //Fetch Apps from API
        getApps();
        // menuFragment is read by expandMenu and closeNavigationView, so neither may run before
        // this lookup. The Tutorial branch below runs after it.
        menuFragment = ((MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment));
        try {
            // With the extra "SELECTED_ID" equal to "Tutorial" (case ignored), the tutorial opens
            // at once with the menu collapsed. The menu selection is set to "2" in a posted task,
            // which runs after the menu list's current layout pass.
            if (getIntent().hasExtra("SELECTED_ID")) {
                if (getIntent().getStringExtra("SELECTED_ID").equalsIgnoreCase("Tutorial")) {
                    HeaderItem item = new HeaderItem();
                    item.setStrId("Tutorial");
                    item.setName("Tutorial");
                    loadFragment(item, true);
                    expandMenu(false);
                    VerticalGridView verticalGridView = findViewById(R.id.menu_list);
                    if (verticalGridView != null) {
                        verticalGridView.post(() -> {
                            menuFragment.setSelectedId("2");
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a null string extra, is only logged, and the screen stays
            // on its default content.
            Logger.e(e);
        }
        mYondooPause = true;
    }

    /**
     * Collapses the menu to the same 6.4% of display width that expandMenu(false) uses, for
     * example 1920 px × 0.064 = 122 px. Unlike expandMenu, it clears menu focus and does not move
     * focus anywhere.
     */
    public void closeNavigationView() {
        try {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.menu_fragment).getLayoutParams();
            double relativeWidth = 0.064;
            layoutParams.width = (int) ((getWidth()) * relativeWidth);
            findViewById(R.id.menu_fragment).setLayoutParams(layoutParams);
            menuFragment.clearFocus();
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen cancels the pending trailer start and pauses the tutorial, live, EPG
        // and search players through stopVideo.
        super.onPause();
        stopMovieTrailer();
        stopVideo();
    }

    /**
     * Reads the static style model on a new single-thread executor. When the model or its globals
     * are missing, setStyleAgain fetches it, and a successful fetch with globals calls setStyle
     * again, so styling is applied once the data exists.
     */
    private void setStyle() {
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Background work here
            if (SplashActivity.mStyleModel != null) {
                if (SplashActivity.mStyleModel.getGlobals() != null) {
                    StyleBody body = SplashActivity.mStyleModel.getGlobals().getBody();
                    StyleHeader header = SplashActivity.mStyleModel.getGlobals().getHeader();
                    if (body != null && header != null) {
                        // The banner gradient and fonts are applied only when both body and header
                        // exist. The logo lookup below needs only the header.
                        setYFStyle(body, header);
                    }
                    if (header != null) {
                        // Looks for the first navigation entry whose action contains "1" and whose
                        // id equals "0", loads its top-left logo into appLogo on the UI thread,
                        // and stops searching.
                        for (int i = 0; i < header.getHospitalityNavigation().size(); i++) {
                            if (header.getHospitalityNavigation().get(i).getAction().contains("1")) {
                                if (header.getHospitalityNavigation().get(i).getId().equals("0")) {
                                    StyleHospitalityNavigation data = header.getHospitalityNavigation().get(i);
                                    activity.runOnUiThread(() -> ImageLoader.loadImage(activity, data.getTop_left_logo(), null, null, appLogo));
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    setStyleAgain();
                }
            } else {
                setStyleAgain();
            }
        });

    }

    /**
     * Called from the style executor, so all view work is posted to the UI thread. It builds the
     * banner shadow from the body background color, with "#002856" as the fallback handed to
     * checkValueIsNull, and then applies fonts and genre styling to the banner text and the six
     * genre selectors.
     */
    private void setYFStyle(StyleBody body, StyleHeader header) {
        runOnUiThread(() -> {
            try {
                // In both branches the background ends up as a new left-to-right gradient: body
                // color, then transparent, then transparent.
                if (content_image_shadow.getBackground() instanceof LayerDrawable) {
                    LayerDrawable background = (LayerDrawable) content_image_shadow.getBackground();
                    GradientDrawable topGradientDrawable = (GradientDrawable) background.findDrawableByLayerId(R.id.topLayer);
                    GradientDrawable drawableBottom = (GradientDrawable) background.findDrawableByLayerId(R.id.leftLayer);

                    GradientDrawable zeroDrawableBack = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{
                                    Color.parseColor(MasterActivity.checkValueIsNull(body.getBackgroundColor(), "#002856")),
                                    getResources().getColor(R.color.colorTransparent, getTheme()),
                                    getResources().getColor(R.color.colorTransparent, getTheme())});

                    zeroDrawableBack.setGradientCenter(0.1f, 0f);
                    drawableBottom = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                            new int[]{
                                    Color.parseColor(MasterActivity.checkValueIsNull(body.getBackgroundColor(), "#002856")),
                                    getResources().getColor(R.color.colorTransparent, getTheme()),
                                    getResources().getColor(R.color.colorTransparent, getTheme())});

                    // With the gradient center at x = 0.15, the body color has faded out within
                    // roughly the first 15% of the shadow's width, which leaves most of the
                    // backdrop visible.
                    drawableBottom.setGradientCenter(0.15f, 1f);
                    content_image_shadow.setBackground(drawableBottom);
                } else if (content_image_shadow.getBackground() instanceof GradientDrawable) {
                    GradientDrawable drawableBottom = (GradientDrawable) content_image_shadow.getBackground();
                    GradientDrawable drawableBottom1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                            new int[]{
                                    Color.parseColor(MasterActivity.checkValueIsNull(body.getBackgroundColor(), "#002856")),
                                    getResources().getColor(R.color.colorTransparent, getTheme()),
                                    getResources().getColor(R.color.colorTransparent, getTheme())});
                    drawableBottom1.setGradientCenter(0.15f, 1f);
                    content_image_shadow.setBackground(drawableBottom1);
                }
                // Uses the same font family for the four banner text views and the six genre
                // selectors, so one style value changes them all.
                getCustomFont(content_type, body.getFontFamily());
                getCustomFont(content_name, body.getFontFamily());
                getCustomFont(content_info, body.getFontFamily());
                getCustomFont(content_other, body.getFontFamily());
                getCustomFont(actionSelector1, body.getFontFamily());
                getCustomFont(actionSelector2, body.getFontFamily());
                getCustomFont(actionSelector3, body.getFontFamily());
                getCustomFont(actionSelector4, body.getFontFamily());
                getCustomFont(actionSelector5, body.getFontFamily());
                getCustomFont(actionSelector6, body.getFontFamily());
                setGenreStyle(actionSelector1);
                setGenreStyle(actionSelector2);
                setGenreStyle(actionSelector3);
                setGenreStyle(actionSelector4);
                setGenreStyle(actionSelector5);
                setGenreStyle(actionSelector6);

            } catch (Exception ex) {
                // Color.parseColor throws IllegalArgumentException for a malformed color string.
                // That and any cast failure end here and are recorded, and the previous background
                // stays.
                Logger.e(ex);
                ExceptionHandler.recordException(ex);
            }

        });

    }

    private void setStyleAgain() {
        // Asks for the style again. The empty onRetry means retries are not reported back to this
        // screen.
        APIClient.getStyle(activity, new APIClient.StyleCallback() {
            @Override
            public void onSuccess() {
                // setStyle runs again only when the fetch produced globals, which stops an endless
                // fetch cycle when the server sends none.
                if (SplashActivity.mStyleModel.getGlobals() != null) {
                    setStyle();
                }
            }

            @Override
            public void onRetry(int count) {

            }
        });
    }

    private void getApps() {
        // The app landing request is skipped when both the static app list and the channel-id list
        // already hold entries. If either is empty, the application object loads them again.
        if (YFActivity.mAppList.size() > 0 && YFActivity.mAppChannelID.size() > 0) {
            return;
        }
        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.apiCallForAppsLanding();

    }

    private void setData() {
        // Stores the launch extras, which may be null when the screen starts without any.
        bundle = getIntent().getExtras();
        setNewButtonStyle(btnWatchNow);
        setNewButtonStyle(btnMoreInfo);
        setNewButtonStyle(btnMyList);
        // Handles D-pad moves from More Info: right goes to My List when it is shown and otherwise
        // wraps to Watch Now, and left goes to Watch Now. Returning true stops the default focus
        // search from picking another target.
        btnMoreInfo.setOnKeyListener((v, keyCode, event) -> {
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
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // The shadow overlay's height comes from yondoo_big_poster_width and its width from
        // yondoo_big_poster_height, in the same order passed to setMainContainerDimensions, so the
        // overlay matches the video card.
        int min = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_width);
        int max = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_height);
        //Percent 45%
        int percent = Math.round((width / 100) * 45);
        YFActivity.videoCardView.setMainContainerDimensions(max, min);
        content_image_shadow.getLayoutParams().height = min;
        content_image_shadow.getLayoutParams().width = max;
        content_details.getLayoutParams().height = min;
        // percent divides before it multiplies in integer math. A 1920 px width gives 1920 / 100 =
        // 19, then 19 × 45 = 855 px for the info column.
        content_details_info.getLayoutParams().width = percent;
        // The banner parts are made non-focusable so D-pad focus moves only between the buttons,
        // the genre selectors and the rows.
        YFActivity.videoCardView.setFocusable(false);
        content_image_shadow.setFocusable(false);
        content_details.setFocusable(false);
        content_details_info.setFocusable(false);
        // Watch Now acts on whichever fragment is in yf_container. For apps it deep-links the
        // selected app. For free-access and podcast content it uses YFActivity.selectedObj, which
        // onItemSelected set.
        btnWatchNow.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {
                Fragment selectedFrag = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                if (selectedFrag == null)
                    return;
                if (selectedFrag instanceof AppFragment) {
                    if (appResult != null) {
                        generateClickEvent("WatchNow", "App", appResult.getAppName());
                        // mAppPause is raised before launching another app and reset to false in
                        // the catch blocks when the launch throws.
                        MyApplication.mAppPause = true;
                        deepLinkingWinAppModel(appResult, null, false);
                    } else {
                        generateClickEvent("WatchNow", "App");
                        showMessageToUser(R.string.application_not_found);
                    }
                } else if (selectedFrag instanceof FreeAccessFragment || selectedFrag instanceof PodcastFragment) {
                    if (YFActivity.selectedObj != null) {
                        if (YFActivity.selectedObj instanceof YondooResultModel) {
                            try {
                                MyApplication.mAppPause = true;
                                YondooResultModel data2 = (YondooResultModel) YFActivity.selectedObj;
                                generateClickEvent("WatchNow", "FreeAccess", data2.getTitle());
                                String serviceTitle = data2.getServiceTitle();
                                // onItemSelected adds "Featured On: " to the service title for
                                // display, and here it is removed again so the provider-not-found
                                // message names only the service.
                                if (serviceTitle.contains("Featured On")) {
                                    serviceTitle = serviceTitle.replace("Featured On: ", "");
                                }
                                String packageName = data2.getGooglePackage();
                                // When the device check returns true, the alternate package field
                                // is used, so the installed-app lookup matches the device's store.
                                if (MasterActivity.checkAmazonDevice(activity)) {
                                    packageName = data2.getAmazonPackage();
                                }
                                ApplicationAppModel appmodel = fetchAppModelFromPackageName(packageName);
                                String deepLinking = data2.getVideo();
                                // There are three outcomes. With a known app and a non-empty video
                                // link, it deep-links into the app. With no app for the package,
                                // it names the service in the message. With the app present but an
                                // empty link, it shows the blank-URL message.
                                if (appmodel != null && deepLinking.length() > 0) {
                                    MyApplication.mAppPause = true;
                                    deepLinkingWinAppModel(appmodel, deepLinking, false);
                                } else if (appmodel == null) {
                                    showMessageToUser(String.format(Locale.ENGLISH, getString(R.string.provider_not_found), serviceTitle));
                                } else if (deepLinking.length() == 0) {
                                    showMessageToUser(R.string.deep_linking_blank_url);
                                }
                            } catch (Exception ex) {
                                MyApplication.mAppPause = false;
                                Logger.e(ex);
                            }
                        } else if (YFActivity.selectedObj instanceof PodcastResultModel) {
                            generateClickEvent("WatchNow", "Podcast");
                            try {
                                MyApplication.mAppPause = true;
                                PodcastResultModel podcastResultModel = (PodcastResultModel) YFActivity.selectedObj;
                                // Podcasts use the first provider key here and the second one
                                // under More Info. This matches onItemSelected, which labels the
                                // two buttons with getProvider1 and getProvider2.
                                deepLinkingPodcast(podcastResultModel, "spotify");
                            } catch (Exception ex) {
                                MyApplication.mAppPause = false;
                                Logger.e(ex);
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
        // For the apps fragment, More Info opens app details with request code 20. For free-access
        // content it opens details with code 21. For podcasts it deep-links the second provider.
        // onActivityResult uses codes 20 and 21 to put focus back on this button.
        btnMoreInfo.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {
                Fragment selectedFrag = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                if (selectedFrag == null)
                    return;
                if (selectedFrag instanceof AppFragment) {
                    generateClickEvent("MoreInfo", "App");
                    if (appResult != null) {
                        Intent intent = AppDetailActivity.createIntent(getApplicationContext(), appResult, "0");
                        startActivityForResult(intent, 20);
                    }
                } else if ((selectedFrag instanceof FreeAccessFragment || selectedFrag instanceof PodcastFragment) && YFActivity.selectedObj != null) {
                    if (YFActivity.selectedObj instanceof YondooResultModel) {
                        generateClickEvent("MoreInfo", "FreeAccess");
                        Intent intent = YFDetailsActivity.createIntentYondoo(getApplicationContext(), ((YondooResultModel) YFActivity.selectedObj).getId(),
                                ((YondooResultModel) YFActivity.selectedObj).getProvider());
                        startActivityForResult(intent, 21);
                    }
                    if (YFActivity.selectedObj instanceof PodcastResultModel) {
                        generateClickEvent("MoreInfo", "Podcast");
                        try {
                            MyApplication.mAppPause = true;
                            PodcastResultModel podcastResultModel = (PodcastResultModel) YFActivity.selectedObj;
                            deepLinkingPodcast(podcastResultModel, "youtube");
                        } catch (Exception ex) {
                            MyApplication.mAppPause = false;
                            Logger.e(ex);
                        }

                    }
                }

            }
        });
        // My List only shows an information dialog. Once the dialog is dismissed, focus returns to
        // the button after 500 ms, giving the dialog window time to close before the request.
        btnMyList.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {
                generateClickEvent("MyList", "App");
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(FreeAccessActivity.this, R.style.SmallDialogTheme);
                alertDialog.setMessage(R.string.app_landing_my_favorite_click_msg);
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        new Handler().postDelayed(new Runnable() {

                            public void run() {

                                btnMyList.requestFocus();

                            }
                        }, 500);

                    }
                });
                AlertDialog alert = alertDialog.show();
                // Focus goes to the positive button so one OK press on the remote closes the
                // dialog.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
            }
        });
        // The key labels are built on a background executor and handed to the main looper, because
        // the adapter and RecyclerView may only be touched on the UI thread.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // Background work here
            StringBuilder keys = new StringBuilder();
            // Letters A to Z and then digits 0 to 9 give 36 keys. In the 6-column grid from Init,
            // position 0 is "A", position 25 is "Z", position 26 is "0" and position 35 is "9".
            for (char letter = 'A'; letter <= 'Z'; letter++) {
                keys.append(letter).append(",");
            }
            for (char number = '0'; number <= '9'; number++) {
                keys.append(number).append(",");
            }
            // Removes the comma after the last key before the split, so splitting yields exactly
            // the 36 labels.
            if (keys.length() > 0) {
                keys.deleteCharAt(keys.lastIndexOf(","));
            }
            List<String> keyList = new ArrayList<String>(Arrays.asList(keys.toString().split(",")));

            handler.post(() -> {
                KeypadAdapter keyPadAdapter = new KeypadAdapter(this, keyList, keyListener);
                mRecyclerView.setAdapter(keyPadAdapter);
                keyPadAdapter.notifyDataSetChanged();
                keyPadAdapter.setOnItemClickListener(new KeypadAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A click appends the key's own label, which is the same text search()
                        // gets from a digit key press.
                        search(keyList.get(position));
                    }

                    @Override
                    public void onFocusChange(View v) {
                        // Moving across the keypad stops the search fragment's preview video.
                        SearchFragment selectedFrag = getSearchFragment();
                        if (selectedFrag != null) {
                            selectedFrag.stopVideo();
                        }
                    }
                });
            });

        });


        // The three icon buttons use this activity's onFocusChange for their tint and its onClick
        // for clear, space and backspace.
        imgClear.setOnFocusChangeListener(this);
        imgSpace.setOnFocusChangeListener(this);
        imgBackspace.setOnFocusChangeListener(this);
        imgClear.setOnClickListener(this);
        imgSpace.setOnClickListener(this);
        imgBackspace.setOnClickListener(this);

    }

    /**
     * Appends the key and rewrites the whole EditText from the builder. The text has no length
     * limit.
     */
    private void search(String key) {
        stringBuilderValue.append(key);
        mEditText.setText(stringBuilderValue.toString());
    }

    /**
     * FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible. loadFragment turns it
     * on for live TV, the guide, search and podcasts, and off for free access, apps and the
     * tutorial.
     */
    public void stayWakeFeature(boolean isRequiredToEnable) {
        if (isRequiredToEnable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Returns null when the search container is empty or holds another fragment type, so every
     * caller checks for null.
     */
    public SearchFragment getSearchFragment() {
        Fragment fs = getSupportFragmentManager()
                .findFragmentById(R.id.search_container);
        if (!(fs instanceof SearchFragment))
            return null;
        return ((SearchFragment) fs);
    }

    /**
     * Returns null unless the tutorial container holds a TutorialsFragment.
     */
    public TutorialsFragment getTutorialFragment() {
        Fragment fs = getSupportFragmentManager()
                .findFragmentById(R.id.containerTutorial);
        if (!(fs instanceof TutorialsFragment))
            return null;
        return ((TutorialsFragment) fs);
    }

    /**
     * Returns null unless the live TV container holds a LiveFragment.
     */
    public LiveFragment getLiveTVFragment() {
        Fragment fs = getSupportFragmentManager()
                .findFragmentById(R.id.livetv_framelayout);
        if (!(fs instanceof LiveFragment))
            return null;
        return ((LiveFragment) fs);
    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout.
     */
    private void Init() {

        mTop = findViewById(R.id.top);
        btnWatchNow = findViewById(R.id.btnWatchNow);
        btnMoreInfo = findViewById(R.id.btnMoreInfo);
        btnMyList = findViewById(R.id.btnMyList);
        appLogo = findViewById(R.id.appLogo);

        // The video card is stored in a static field on YFActivity, so screens share it. onDestroy
        // sets it back to null.
        YFActivity.videoCardView = findViewById(R.id.videoCardView);
        // When a preview finishes, isVideoComplete is set and focus goes back to the free-access
        // fragment's focused view. If another fragment type is loaded, the cast fails and the
        // exception is only logged.
        YFActivity.videoCardView.setVideoListener(() -> {
            YFActivity.isVideoComplete = true;
            try {
                FreeAccessFragment mBrowseFragment = ((FreeAccessFragment) getSupportFragmentManager().findFragmentById(R.id.yf_container));
                mBrowseFragment.getViewFocused().requestFocus();
            } catch (Exception csException) {
                Logger.e(csException);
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
        // The six genre selectors all send clicks to onClick, which maps them in this order to
        // radioFilter positions 0 to 5.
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

        mRecyclerView = findViewById(R.id.recyclerViewKP);
        mLoading = findViewById(R.id.mLoading);
        searchContainer = findViewById(R.id.linearSearch);
        // The 6-column vertical grid is the layout that dispatchKeyEvent relies on when it tests
        // keypad positions with % 6.
        GridLayoutManager lm = new GridLayoutManager(this, 6);
        lm.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(lm);
        // setHasFixedSize tells the RecyclerView that adapter changes do not resize it, which
        // holds because the keypad always has 36 keys.
        mRecyclerView.setHasFixedSize(true);
        mEditText = findViewById(R.id.editText);
        imgClear = findViewById(R.id.imgClear);
        imgSpace = findViewById(R.id.imgSpace);
        imgBackspace = findViewById(R.id.imgBackspace);
        imgVoice = findViewById(R.id.imgVoice);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.search_title);
        // The digit-key listener is also attached to clear, space and backspace, so number keys
        // still type while one of those has focus.
        imgClear.setOnKeyListener(keyListener);
        imgSpace.setOnKeyListener(keyListener);
        imgBackspace.setOnKeyListener(keyListener);

        movieName = findViewById(R.id.movie_name);
        usaRating = findViewById(R.id.txtUSARating);
        movieInfo = findViewById(R.id.movie_info);

    }

    /**
     * Content fragments call this when an item gets focus. It resets the banner to its defaults,
     * such as showing the video card, resetting the button labels and hiding the logo, and then
     * fills it by item type. Each type check is a separate if, and an object matches at most one
     * of them.
     */
    @Override
    public void onItemSelected(Object object, long index) {
        // Stored statically so Watch Now, More Info and radioFilter all act on the item that
        // currently has focus.
        YFActivity.selectedObj = object;

        content_image_shadow.setVisibility(View.VISIBLE);
        // Looks the card up again if onDestroy or another screen cleared the static field.
        if (YFActivity.videoCardView == null) {
            YFActivity.videoCardView = findViewById(R.id.videoCardView);
        }
        if (YFActivity.videoCardView != null) {
            YFActivity.videoCardView.setVisibility(View.VISIBLE);
        }
        mTop.setVisibility(View.VISIBLE);
        btnWatchNow.setText(getString(R.string.watch_now));
        btnMoreInfo.setText(getString(R.string.more_info));
        btnMyList.setText(getString(R.string.my_list));
        content_logo.setVisibility(View.GONE);

        if (object instanceof YondooResultModel) {
            StyleWelcome styleWelcome = (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null)
                    ? SplashActivity.mStyleModel.getGlobals().getWelcome() : null;
            if (styleWelcome != null) {
                try {
                    // Takes the title size from the style and strips "px", so "48px" becomes "48"
                    // before it is applied. A null size throws, and the exception is only logged.
                    String titleFontSize = styleWelcome.getTitleFontSize();
                    titleFontSize = titleFontSize.replace("px", "");
                    getCustomFontSize(content_name, titleFontSize);
                } catch (Exception ex) {
                    Logger.e(ex);
                }

            }
            content_logo.setImageDrawable(null);
            content_other.setVisibility(View.VISIBLE);
            content_button.setVisibility(View.VISIBLE);
            yondooResult = ((YondooResultModel) object);
            try {
                if (yondooResult != null) {
                    // An exception while building the URL leaves it empty, and the trailer
                    // runnable then plays nothing for this item.
                    YFActivity.videoUrl = generateVideoURLForYondooAccessLanding(yondooResult);
                } else {
                    YFActivity.videoUrl = "";
                }
            } catch (Exception ignored) {
                YFActivity.videoUrl = "";
            }


            content_type.setText("Featured On: " + ((YondooResultModel) object).getServiceTitle());
            content_info.setMaxLines(3);
            stringDecode(content_info, yondooResult.getOverview());
            stringDecode(content_name, yondooResult.getTitle());

            // Builds the genre text by matching each genre id against YFFragment.genreModelLst,
            // stopping at the first match, and then appends getGenres. Matches "Drama" and
            // "Family" give "Drama, Family, ", and removing the last comma leaves "Drama, Family "
            // with its trailing space.
            StringBuilder generes = new StringBuilder();
            for (Integer genere : yondooResult.getGenreIds()) {
                for (int i = 0; i < YFFragment.genreModelLst.size(); i++) {
                    if (YFFragment.genreModelLst.get(i).getId().equals(genere)) {
                        generes.append(YFFragment.genreModelLst.get(i).getName()).append(", ");
                        break;
                    }
                }
            }
            if (yondooResult.getGenres() != null) {
                generes.append(yondooResult.getGenres()).append(", ");
            }
            if (generes.length() > 0) {
                generes
                        .deleteCharAt(generes.lastIndexOf(","));
            }

            // A release date in yyyy-MM-dd form is reduced to its four-digit year. When parsing
            // fails, including for null, formattedDate keeps the raw value.
            String formattedDate = yondooResult.getReleaseDate();
            try {
                String relDate = yondooResult.getReleaseDate();
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = inputFormat.parse(relDate);
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy");
                formattedDate = outputFormat.format(date);
            } catch (Exception ignored) {
            }
            // The line reads "genres | year". With no genres, it starts with " | ".
            content_other.setText(generes + " | " + formattedDate);

            // The backdrop goes into the video card's own image view, so the still shows until the
            // scheduled trailer starts in the same card.
            ImageLoader.loadImagecenterCrop(activity, generateBackDropImageUrl(yondooResult),
                    GenericTransitionOptions.with(R.anim.fade_in), null, YFActivity.videoCardView.getMainImageView());

        }
        if (object instanceof PodcastResultModel) {
            content_logo.setImageDrawable(null);
            content_other.setVisibility(View.GONE);
            content_button.setVisibility(View.VISIBLE);
            podcastResult = ((PodcastResultModel) object);
            StyleWelcome styleWelcome = (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null)
                    ? SplashActivity.mStyleModel.getGlobals().getWelcome() : null;
            if (styleWelcome != null) {

                try {
                    String titleFontSize = styleWelcome.getTitleFontSize();
                    titleFontSize = titleFontSize.replace("px", "");
                    getCustomFontSize(content_name, titleFontSize);
                } catch (Exception ex) {
                    Logger.e(ex);
                }

            }
            // Podcast buttons show the provider names, matching the first and second provider keys
            // used by Watch Now and More Info.
            btnWatchNow.setText(((PodcastResultModel) object).getProvider1());
            btnMoreInfo.setText(((PodcastResultModel) object).getProvider2());
            content_type.setText("Featured On: " + ((PodcastResultModel) object).getServiceTitle());
            stringDecode(content_info, podcastResult.getOverview());
            stringDecode(content_name, podcastResult.getTitle());

            // The image URL is the CDN prefix followed directly by the backdrop path, with no
            // separator added.
            ImageLoader.loadImagecenterCrop(activity, podcastResult.getPosterCDN() + podcastResult.getBackdropPath(),
                    GenericTransitionOptions.with(R.anim.fade_in), null, YFActivity.videoCardView.getMainImageView());

        }
        if (object instanceof ApplicationAppModel) {
            // Row index 0 keeps the action buttons and allows 3 lines of description. Any other
            // row hides the buttons and allows 5 lines.
            AppActivity.mSelectedIndex = index;
            content_logo.setVisibility(View.VISIBLE);
            content_other.setVisibility(View.GONE);
            content_button.setVisibility(View.VISIBLE);
            btnMyList.setText(getString(R.string.my_fav));
            appResult = ((ApplicationAppModel) object);
            content_type.setText(R.string.apps);
            if (index == 0) {
                // On row 0, the hospitality skin shows the app's category name, and the other
                // skins show the fixed favorites title.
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
            // An empty description clears the text, because stringDecode would otherwise leave the
            // previous item's text in place.
            if (appResult.getAppDescription().equalsIgnoreCase("")) {
                content_info.setText("");
            } else {
                stringDecode(content_info, appResult.getAppDescription());
            }
            ImageLoader.loadImagecenterCrop(activity, appResult.getAppPoster(),
                    GenericTransitionOptions.with(R.anim.fade_in), null, YFActivity.videoCardView.getMainImageView());

            // The logo is loaded only when its URL is not empty.
            if (!appResult.getAppLogo().equalsIgnoreCase("")) {
                ImageLoader.loadImage(activity, appResult.getAppLogo(),
                        GenericTransitionOptions.with(R.anim.fade_in), null, content_logo);
            }

        }

    }

    /**
     * Cancels any pending start first, so quick selection changes produce only one start, 3 s
     * after the last change. All calls share one single-thread scheduler.
     */
    public void playMovieTrailer() {
        // Clearing isVideoComplete marks a new preview as pending. The completion listener set in
        // Init sets it back to true.
        YFActivity.isVideoComplete = false;
        stopMovieTrailer();
        movieTrailerScheduler = movieTrailerExecutor.schedule(movieTrailerRunnable, Constants.TIMER_PREVIEW_DELAY, TimeUnit.MILLISECONDS);
    }

    /**
     * Back first releases any search video. If the tutorial is shown, it releases the trailer and
     * finishes. If a content row's focus is past its first item, the row scrolls back to item 0
     * and the screen stays. Otherwise the stack decides between going home and popping.
     */
    @Override
    public void handleOnBackPressed() {
        boolean IsExpanded = false;
        try {
            SearchFragment selectedFrag = getSearchFragment();
            if (selectedFrag != null) {
                selectedFrag.releaseVideo();
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        try {
            Fragment selectedFrag = null;
            if (findViewById(R.id.containerTutorial).isShown()) {
                selectedFrag = getTutorialFragment();
                if (selectedFrag instanceof TutorialsFragment) {
                    TutorialsFragment mBrowseFragment = ((TutorialsFragment) selectedFrag);
                    mBrowseFragment.releaseTrailer();
                    finish();
                    return;
                }
            }

            if (findViewById(R.id.yf_container).isShown()) {
                selectedFrag = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                if (selectedFrag instanceof FreeAccessFragment) {
                    FreeAccessFragment mBrowseFragment = ((FreeAccessFragment) selectedFrag);
                    // getSelectedPosition on the row view holder is the item index inside the
                    // focused row. Index 0 means the row is already at its start, so back may
                    // leave the screen.
                    int selectRowId = mBrowseFragment.getRowsSupportFragment().getSelectedPosition();
                    ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) mBrowseFragment.getRowsSupportFragment().getRowViewHolder(selectRowId);
                    int currFocusPosition = vh.getSelectedPosition();

                    if (currFocusPosition == 0) {
                        //do nothing
                    } else {
                        IsExpanded = true;
                        // SelectItemViewHolderTask(0) selects item 0 of that row with a smooth
                        // scroll. The poster is focused 200 ms later, after the scroll has had
                        // time to settle.
                        mBrowseFragment.getRowsSupportFragment().setSelectedPosition(selectRowId, true, new ListRowPresenter.SelectItemViewHolderTask(0));
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mBrowseFragment.setFocusOnFirstPoster();
                            }
                        }, 200);

                    }

                } else if (selectedFrag instanceof AppFragment) {
                    AppFragment mAppFragment = ((AppFragment) selectedFrag);
                    int selectRowId = mAppFragment.getRowsSupportFragment().getSelectedPosition();
                    ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) mAppFragment.getRowsSupportFragment().getRowViewHolder(selectRowId);
                    int currFocusPosition = vh.getSelectedPosition();

                    if (currFocusPosition == 0) {
                        //do nothing
                    } else {
                        IsExpanded = true;
                        mAppFragment.getRowsSupportFragment().setSelectedPosition(selectRowId, true, new ListRowPresenter.SelectItemViewHolderTask(0));
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mAppFragment.setFocusOnFirstPoster();
                            }
                        }, 200);

                    }

                } else if (selectedFrag instanceof PodcastFragment) {
                    PodcastFragment podcastFragment = ((PodcastFragment) selectedFrag);
                    int selectRowId = podcastFragment.getRowsSupportFragment().getSelectedPosition();
                    ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) podcastFragment.getRowsSupportFragment().getRowViewHolder(selectRowId);
                    int currFocusPosition = vh.getSelectedPosition();

                    if (currFocusPosition == 0) {
                        //do nothing
                    } else {
                        IsExpanded = true;
                        podcastFragment.getRowsSupportFragment().setSelectedPosition(selectRowId, true, new ListRowPresenter.SelectItemViewHolderTask(0));
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                podcastFragment.setFocusOnFirstPoster();
                            }
                        }, 200);

                    }

                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        // A synthetic DPAD_DOWN is posted 500 ms after every back press, including presses that
        // finish the activity or pop the stack, and goes through dispatchKeyEvent.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));

            }
        }, 500);
        // The stack is consulted only when back did not just rewind a row. An empty stack or a
        // single entry goes to HomeActivity with a scene transition and finishes this screen.
        if (IsExpanded == false) {
            if (fragmentStack.isEmpty()) {
                Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle();
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent, options);
                finish();

            } else {
                if (fragmentStack.size() == 1) {
                    Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle();
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent, options);
                    finish();
                } else {
                    this.popFragment();
                }
            }
        }
    }

    /**
     * Removes the current id and reloads the id beneath it with popped set to true, so that id is
     * not pushed a second time. For example, ["2", "4"] pops "4" and loads "2". Back calls this
     * only when at least two entries exist, so an entry is always left to read.
     */
    public void popFragment() {
        try {
            expandMenu(false);
            String fTag = fragmentStack.pop();
            HeaderItem item = new HeaderItem();
            MenuFragment selectedFrag = ((MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment));
            item.setStrId(fragmentStack.get(fragmentStack.size() - 1));
            if (selectedFrag != null) {
                // Keeps the menu highlight in step with the content that is being restored.
                selectedFrag.setSelectedId(item.getStrId());
            }
            loadFragment(item, true);
        } catch (Exception e) {
            Logger.e(e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Fragment lifecycle methods are called directly here for whichever player container is
        // visible. When the guide is visible, screen code 1 is stored again.
        if (findViewById(R.id.livetv_framelayout).isShown()) {
            LiveFragment selectedFrag = getLiveTVFragment();
            selectedFrag.onResume();
        }
        if (findViewById(R.id.tv_guide_framelayout).isShown()) {
            AppPreferences.savePrefs(this, "KeyLastVisible", 1);

            EPGFragment selectedFrag = getEPGFragment();
            selectedFrag.onResume();
        }
        MenuFragment selectedFrag = ((MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment));
        if (selectedFrag != null) {
            selectedFrag.onResume();
        }
        // Reapplies the last loaded menu id, so the highlight matches the content after returning
        // from another activity.
        if (selectedFrag != null && prevMenu != null) {
            selectedFrag.setSelectedId(prevMenu.getStrId());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // While the guide is shown, a left press from the program filter or the menu list opens
        // the menu. Other navigation keys arriving too soon after the previous accepted one are
        // consumed and dropped.
        if (findViewById(R.id.tv_guide_framelayout).isShown()) {
            long currentTime = System.currentTimeMillis();
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                View view = getCurrentFocus();
                EPGFragment selectedFrag = getEPGFragment();
                if (selectedFrag != null && selectedFrag instanceof EPGFragment) {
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
            if (activity.isNavigationKeyPressed(event.getKeyCode()) && activity.isInputIgnoreRequired(currentTime, mLastKeyDownTime))
                return true;

            // The timestamp is updated only for keys that were let through, so dropped repeats do
            // not extend the blocking window.
            mLastKeyDownTime = currentTime;
            return super.dispatchKeyEvent(event);

        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                View view = getCurrentFocus();
                if (findViewById(R.id.search_container).isShown() || findViewById(R.id.noSearchResultLayout).isShown()) {
                    Fragment selectedFrag = getSearchFragment();
                    if (selectedFrag != null && selectedFrag instanceof SearchFragment) {
                        if (view.getId() == R.id.keypadParent) {
                            // The key's tag holds its grid position, and position % 6 == 0 is the
                            // left column. Position 12 gives 0 and opens the menu, while position
                            // 13 moves focus normally.
                            int position = (int) view.getTag();
                            Logger.e("position: " + position);
                            if (position % 6 == 0) {
                                expandMenu(true);
                                return true;
                            } else {
                                return super.dispatchKeyEvent(event);
                            }

                        } else if (view.getId() == R.id.imgClear) {
                            expandMenu(true);
                            return true;
                        } else if (view.getId() == R.id.suggestionParent) {
                            expandMenu(true);
                            return true;
                        } else if (view.getId() == R.id.imgVoice) {
                            expandMenu(true);
                            return true;
                        } else {
                            return super.dispatchKeyEvent(event);
                        }
                    }
                } else if (findViewById(R.id.yf_container).isShown()) {
                    // Left from Watch Now or from the "All" genre selector opens the menu and
                    // stores the view. The event is not consumed and continues to the first-row
                    // check and to super.
                    if (view.getId() == R.id.btnWatchNow || view.getId() == R.id.rdoAll) {
                        Fragment selectedFrag = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                        isBackToWatchNow = view;
                        expandMenu(true);
                    }
                } else if (findViewById(R.id.containerTutorial).isShown()) {
                    // In the tutorial, the menu opens only when the first item of the focused row
                    // is selected. Any lookup failure also opens the menu, so focus cannot get
                    // stuck.
                    TutorialsFragment mBrowseFragment;
                    try {
                        mBrowseFragment = getTutorialFragment();
                        int selectRowId = mBrowseFragment.getRowsSupportFragment().getSelectedPosition();
                        ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) mBrowseFragment.getRowsSupportFragment().getRowViewHolder(selectRowId);
                        int currFocusPosition = vh.getSelectedPosition();
                        if (currFocusPosition == 0) {
                            expandMenu(true);
                        }

                    } catch (Exception ex) {
                        Logger.e(ex);
                        expandMenu(true);
                    }
                } else if (findViewById(R.id.livetv_container).isShown()) {
                    Fragment selectedFrag = getLiveTVFragment();
                    if (selectedFrag != null && selectedFrag instanceof LiveFragment) {
                        if (view.getId() == R.id.lnrYondoo) {
                            isBackToWatchNow = view;
                            expandMenu(true);
                            return true;
                        } else {
                            return super.dispatchKeyEvent(event);
                        }
                    }
                } else if (findViewById(R.id.errorContainer).isShown()) {
                    // On the error screen, left from the retry button opens the menu, and left
                    // from More Info moves focus to the retry button. Either way the event is
                    // consumed.
                    if (view.getId() == R.id.button) {
                        isBackToWatchNow = view;
                        expandMenu(true);
                    } else if (view.getId() == R.id.btnMoreInfo) {
                        findViewById(R.id.button).requestFocus();

                    }
                    return true;
                } else {
                    // Any other state opens the menu on a left press.
                    expandMenu(true);
                }

                // In the first row, a favorite-enabled card sends focus to the row's favorite icon
                // when that icon is shown. Returning false without calling super means no other
                // view receives the press.
                if (isFirstRow) {
                    if (view instanceof BaseCardView || view instanceof ImageView) {
                        if (view instanceof BaseCardView) {
                            if (view.getTag() != null && view.getTag() instanceof YondooResultModel) {
                                YondooResultModel object = (YondooResultModel) view.getTag();
                                if (object.isHas_favorite()) {
                                    FreeAccessFragment mBrowseFragment = ((FreeAccessFragment) getSupportFragmentManager().findFragmentById(R.id.yf_container));
                                    int selectRowId = mBrowseFragment.getRowsSupportFragment().getSelectedPosition();
                                    ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) mBrowseFragment.getRowsSupportFragment().getRowViewHolder(selectRowId);
                                    View parentView = ((View) vh.getGridView().getParent());
                                    if (parentView != null) {
                                        ImageView img = (ImageView) parentView.findViewById(R.id.row_favorite);
                                        if (img != null && img.isShown()) {
                                            img.setFocusable(true);
                                            img.setTag(view);
                                            // The card view is stored as the icon's tag, and the
                                            // focus request waits 100 ms so the icon's new
                                            // focusable state applies first.
                                            new Handler().postDelayed(() -> img.requestFocus(), 100);
                                        } else {
                                            isBackToWatchNow = view;
                                            expandMenu(true);
                                        }
                                        return false;
                                    }
                                }
                            }
                        }
                        isBackToWatchNow = view;
                        expandMenu(true);
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                View view = getCurrentFocus();
                SearchFragment mSearchFragment = getSearchFragment();
                if (mSearchFragment != null) {
                    if (view.getId() == R.id.keypadParent) {
                        int position = (int) view.getTag();
                        // position % 6 == 5 is the right column, for example 35 ("9"). Right from
                        // there, or from backspace or voice, moves focus into the search results.
                        if (position % 6 == 5) {
                            mSearchFragment.setFocus();
                            return true;
                        } else {
                            return super.dispatchKeyEvent(event);
                        }

                    } else if (view.getId() == R.id.imgBackspace) {
                        mSearchFragment.setFocus();
                        return true;
                    } else if (view.getId() == R.id.imgVoice) {
                        mSearchFragment.setFocus();
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * When the guide container is empty, this returns a new EPGFragment that has not been added to
     * the fragment manager. Callers such as stopVideo then have an object to call pause on even if
     * the guide was never shown.
     */
    public EPGFragment getEPGFragment() {
        Fragment fs = getSupportFragmentManager()
                .findFragmentById(R.id.tv_guide_framelayout);

        if (fs == null)
            fs = new EPGFragment();
        if (!(fs instanceof EPGFragment))
            return null;
        return ((EPGFragment) fs);

    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Right from the menu collapses it, and the call returns true so the menu fragment treats
        // the key as handled.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            expandMenu(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request codes 1 and 2 restore focus in the free-access grid in a posted task, which
            // runs after the grid has laid out again.
            if (requestCode == 1 || requestCode == 2) {
                Fragment selectedFrag = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                if (selectedFrag instanceof FreeAccessFragment) {
                    if (((FreeAccessFragment) selectedFrag).getVerticalGridView() != null) {
                        ((FreeAccessFragment) selectedFrag).getVerticalGridView().post(() -> {
                            try {
                                ((FreeAccessFragment) selectedFrag).getViewFocused().requestFocus();
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        });
                    }
                }
            } else if (requestCode == 20) {
                if (findViewById(R.id.yf_container).isShown()) {
                    Fragment selectedFrag = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                    if (selectedFrag instanceof AppFragment) {
                        // After app details (code 20), More Info is refocused after 1000 ms. After
                        // free-access details (code 21), it is refocused after 500 ms. The profile
                        // screen (code 23) collapses the menu.
                        new Handler().postDelayed(() -> btnMoreInfo.requestFocus(), 1000);
                    }
                }

            } else if (requestCode == 21) {

                if (findViewById(R.id.yf_container).isShown()) {
                    Fragment selectedFrag = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                    if (selectedFrag instanceof FreeAccessFragment) {
                        new Handler().postDelayed(() -> btnMoreInfo.requestFocus(), 500);
                    }
                }
            } else if (requestCode == 23) {
                expandMenu(false);
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }
        // super runs last, so the fragment manager still gets the result after this screen's own
        // focus handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mYondooPause = false;
        // shutdownNow drops a pending trailer start, so the runnable cannot reach views after
        // destruction.
        movieTrailerExecutor.shutdownNow();
        YFActivity.videoUrl = null;
        // Clearing the static card and URL keeps other screens from using this destroyed screen's
        // view or its last preview URL.
        YFActivity.videoCardView = null;
        try {
            if (receiver != null) {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, so the call sits in a try block.
                unregisterReceiver(receiver);
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    @Override
    public void changeFocus(boolean value) {
        // Called by content fragments to report whether focus is in their first row, which
        // dispatchKeyEvent reads.
        isFirstRow = value;
    }

    @Override
    public void viewLoaded() {
        // A content fragment that has finished building its views gets its initial focus through
        // setFocus.
        setFocus();
    }

    /**
     * cancel(true) also interrupts the runnable if it is already running. The video is then
     * stopped directly, since a start may have been posted to the UI thread already. A null
     * scheduler, as before the first preview, is skipped.
     */
    public void stopMovieTrailer() {
        if (movieTrailerScheduler != null)
            movieTrailerScheduler.cancel(true);
        if (YFActivity.videoCardView != null) {
            YFActivity.videoCardView.stopVideo();
        }
    }

    /**
     * When the tutorial is shown, only its video is stopped and the method returns early.
     * Otherwise the live fragment is paused, the EPG fragment is paused, and the search video is
     * released, each in its own block so one failure does not skip the others.
     */
    private void stopVideo() {
        stopMovieTrailer();
        try {
            Fragment selectedFrag = null;
            if (findViewById(R.id.containerTutorial).isShown()) {
                selectedFrag = getTutorialFragment();
                if (selectedFrag instanceof TutorialsFragment) {
                    ((TutorialsFragment) selectedFrag).stopVideo();
                    return;
                }
            }

        } catch (Exception ex) {
            Logger.e(ex);
        }
        LiveFragment livefragment = getLiveTVFragment();
        if (livefragment != null) {
            livefragment.onPause();
        }
        try {
            EPGFragment fragment = getEPGFragment();
            if (fragment != null) {
                fragment.pause();
            }
            if (prevMenu != null && prevMenu.getStrId().equals("10")) {
                if (fragment != null) {
                    fragment.pause();
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        try {
            SearchFragment selectedFrag = getSearchFragment();
            if (selectedFrag != null) {
                selectedFrag.releaseVideo();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Routes every menu selection. Choosing the id already loaded only refocuses the content. Ids
     * "0", "3" and "11" open other activities and return early without setting prevMenu. The other
     * known ids push themselves unless popped is true, set container visibility, store a screen
     * code and replace the target container.
     */
    public void loadFragment(HeaderItem headerItem, boolean popped) {
        Logger.e("FreeAccessActivity LoadFragment Selected ->" + headerItem.getStrId() + "," + headerItem.getName() + " Previously Selected=>" + prevMenu);
        try {
            if (prevMenu != null && prevMenu.getStrId().equals(headerItem.getStrId())) {
                setFocus();
                return;
            }
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            int container = R.id.yf_container;
            // An id that matches no branch replaces yf_container with this empty Fragment.
            Fragment fragment = new Fragment();
            if (prevMenu != null) {
                if (prevMenu.getStrId().equals("10")) {
                    EPGFragment fe = getEPGFragment();
                    if (fe != null) {
                        Logger.e("loadFragment()");
                        fe.pause();
                    }
                }
            }
            stopVideo();
            // Screen codes written to "KeyLastVisible": "0" gives 0, "10" gives 1, "2" and "12"
            // give 2, "4" gives 3, "1" gives 4 and "Tutorial" gives 6. The trailer runnable plays
            // only under code 2.
            if (headerItem.getStrId().equals("0")) {
                AppPreferences.savePrefs(this, "KeyLastVisible", 0);
                Intent i2 = new Intent(FreeAccessActivity.this, HomeActivity.class);
                i2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i2);
                finish();
                stayWakeFeature(true);
                return;
            } else if (headerItem.getStrId().equals("3")) {
                // Live TV opens the full-screen player only for subscribers. Because prevMenu is
                // not updated on this path, selecting "3" again goes through this branch again.
                if (isSubscribed()) {
                    handleLiveTVClickEvents();
                    stayWakeFeature(true);
                } else {
                    openNoSubscriptionScreen();
                }
                return;
            } else if (headerItem.getStrId().equals("10")) {
                if (isSubscribed()) {
                    // Clearing the static channel and event before creating the guide means it
                    // does not start from the previous selection.
                    EPGFragment.channelDataModel = null;
                    EPGFragment.channelEvent = null;
                    AppPreferences.savePrefs(this, "KeyLastVisible", 1);
                    container = R.id.tv_guide_framelayout;
                    if (!popped) {
                        fragmentStack.push(headerItem.getStrId());
                    }
                    fragment = new EPGFragment();
                    findViewById(R.id.linearSearch).setVisibility(View.GONE);
                    findViewById(R.id.tv_guide_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.livetv_container).setVisibility(View.GONE);
                    findViewById(R.id.lienarFA).setVisibility(View.GONE);
                    findViewById(R.id.tutorialContainer).setVisibility(View.GONE);
                    findViewById(R.id.btnMyList).setVisibility(View.GONE);
                    stayWakeFeature(true);
                } else {
                    openNoSubscriptionScreen();
                    return;
                }
            } else if (headerItem.getStrId().equals("2")) {
                AppPreferences.savePrefs(this, "KeyLastVisible", 2);
                if (!popped) {
                    fragmentStack.push(headerItem.getStrId());
                }
                fragment = new FreeAccessFragment();
                findViewById(R.id.linearSearch).setVisibility(View.GONE);
                findViewById(R.id.livetv_container).setVisibility(View.GONE);
                findViewById(R.id.tv_guide_container).setVisibility(View.GONE);
                findViewById(R.id.lienarFA).setVisibility(View.GONE);
                findViewById(R.id.btnMyList).setVisibility(View.GONE);
                findViewById(R.id.tutorialContainer).setVisibility(View.GONE);
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                stayWakeFeature(false);
            } else if (headerItem.getStrId().equals("4")) {
                AppPreferences.savePrefs(this, "KeyLastVisible", 3);
                if (!popped) {
                    fragmentStack.push(headerItem.getStrId());
                }
                fragment = new AppFragment();
                findViewById(R.id.linearSearch).setVisibility(View.GONE);
                findViewById(R.id.livetv_container).setVisibility(View.GONE);
                findViewById(R.id.tv_guide_container).setVisibility(View.GONE);
                findViewById(R.id.lienarFA).setVisibility(View.GONE);
                findViewById(R.id.btnMyList).setVisibility(View.VISIBLE);
                findViewById(R.id.tutorialContainer).setVisibility(View.GONE);
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                stayWakeFeature(false);
            } else if (headerItem.getStrId().equals("Tutorial")) {
                AppPreferences.savePrefs(this, "KeyLastVisible", 6);
                if (!popped) {
                    fragmentStack.push(headerItem.getStrId());
                }
                container = R.id.containerTutorial;
                fragment = new TutorialsFragment();
                findViewById(R.id.linearSearch).setVisibility(View.GONE);
                findViewById(R.id.livetv_container).setVisibility(View.GONE);
                findViewById(R.id.tv_guide_container).setVisibility(View.GONE);
                findViewById(R.id.lienarFA).setVisibility(View.GONE);
                findViewById(R.id.tutorialContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.loading).setVisibility(View.GONE);
                stayWakeFeature(false);
            } else if (headerItem.getStrId().equals("1")) {
                AppPreferences.savePrefs(this, "KeyLastVisible", 4);
                container = R.id.search_container;
                if (!popped) {
                    fragmentStack.push(headerItem.getStrId());
                }
                fragment = new SearchFragment();
                findViewById(R.id.linearSearch).setVisibility(View.VISIBLE);
                findViewById(R.id.livetv_container).setVisibility(View.GONE);
                findViewById(R.id.tv_guide_container).setVisibility(View.GONE);
                findViewById(R.id.lienarFA).setVisibility(View.GONE);
                findViewById(R.id.tutorialContainer).setVisibility(View.GONE);
                findViewById(R.id.btnMyList).setVisibility(View.GONE);
                AppPreferences.savePrefs(this, "KeyLastVisible", 4);
                stayWakeFeature(true);
            } else if (headerItem.getStrId().equals("11")) {

                Intent profileActivity = new Intent(FreeAccessActivity.this, ProfileActivity.class);
                // Passes the current screen code to the profile screen, which is started with
                // request code 23 so onActivityResult collapses the menu on return.
                int lastVisible = AppPreferences.getIntPrefs(this, "KeyLastVisible");
                profileActivity.putExtra("KeyLastVisible", lastVisible);
                profileActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(profileActivity, 23);
                stayWakeFeature(true);
                return;

            } else if (headerItem.getStrId().equals("12")) {
                AppPreferences.savePrefs(this, "KeyLastVisible", 2);
                if (!popped) {
                    fragmentStack.push(headerItem.getStrId());
                }
                fragment = new PodcastFragment();
                findViewById(R.id.linearSearch).setVisibility(View.GONE);
                findViewById(R.id.livetv_container).setVisibility(View.GONE);
                findViewById(R.id.tv_guide_container).setVisibility(View.GONE);
                findViewById(R.id.tutorialContainer).setVisibility(View.GONE);
                findViewById(R.id.lienarFA).setVisibility(View.GONE);
                findViewById(R.id.btnMyList).setVisibility(View.GONE);
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                stayWakeFeature(true);
            }

            FragmentManager fm = getSupportFragmentManager();
            // commitAllowingStateLoss lets the swap happen even after the state has been saved,
            // where a normal commit would throw IllegalStateException. The change may then be lost
            // if the activity is restored.
            fm.beginTransaction()
                    .replace(container, fragment)
                    .commitAllowingStateLoss();

            // prevMenu changes only after the commit is reached. An exception earlier in the
            // method leaves the old value and the old content.
            prevMenu = headerItem;
        } catch (Exception e) {
            Logger.e(e);
        }

    }

    /**
     * Opens the full-screen player. With no channels stored, only "NO_DATA" is passed. Otherwise
     * it uses the channel from the stored "LastPlayedChannelId" and falls back to the first
     * channel. A missing or non-numeric id makes parseInt throw, and the exception is only logged.
     * The channel and event extras are added only when a current event exists.
     */
    private void handleLiveTVClickEvents() {
        Intent intent = new Intent(activity, FullScreenEPGPlayerActivity.class);

        String lastListIndex = AppPreferences.getPrefs(activity, "LastPlayedChannelId");
        ChannelDataModel mDataItem = null;
        ChannelEvent event = null;
        Logger.e("Stored LastWatchedChannel=" + lastListIndex + " (channelId)");
        ArrayList<ChannelDataModel> mChannelList = (ArrayList<ChannelDataModel>) DbManager.getInstance().getChannels();

        if (DbManager.getInstance().getChannelCount() == 0) {
            intent.putExtra("NO_DATA", true);
        } else {
            try {
                mDataItem = DbManager.getInstance().getChannelFromId(Integer.parseInt(lastListIndex));
            } catch (Exception ex) {
                Logger.e(ex);
            }

            // The static subscription playlist is rebuilt from all channels before the player
            // starts, so the player can step through the full list.
            SubscriptionActivity.subscriptionPlaylist = new PlaylistChannel();
            SubscriptionActivity.subscriptionPlaylist.add(mChannelList);
            if (mDataItem == null) {
                mDataItem = mChannelList.get(0);
            }
            // Looks up the event airing at the current time on the chosen channel.
            event = DbManager.getInstance().getCurrentEvent(mDataItem.getChannelId(), Calendar.getInstance().getTimeInMillis());
            intent.putExtras(ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
            if (event != null) {
                if (mDataItem != null) {
                    intent.putExtra("EVENT", event);
                    intent.putExtra("CHANNEL", mDataItem);
                    intent.putExtra("INDEX", 1);
                    intent.putExtra("MODE", 5);
                }
            }
        }
        intent.putExtra("Source", "freeAccessActivity");
        intent.putExtra("COMEFROM", "FreeAccessActivity");
        // The player is started with NEW_TASK together with SINGLE_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Needed by one of the implemented listener interfaces. Nothing happens on this notification.
     */
    @Override
    public void onItemSelected(Object item) {

    }

    /**
     * Needed by one of the implemented listener interfaces. Clicks reported this way are not
     * handled.
     */
    @Override
    public void onItemClick(String Name, long Id, int Position, Row row) {

    }

    /**
     * Selecting a menu entry loads it with popped set to false, so its id is pushed, and then
     * collapses the menu.
     */
    @Override
    public void headerFocused(HeaderItem headerItem) {
        Logger.e("Header Clicked" + headerItem);
        loadFragment(headerItem, false);
        expandMenu(false);
    }

    /**
     * Gives initial focus to whichever content is present. Several checks can match at once, and
     * the last focus request wins, so the order of the checks matters.
     */
    private void setFocus() {
        Fragment selectedFrag = getSupportFragmentManager().findFragmentById(R.id.yf_container);
        if (selectedFrag instanceof FreeAccessFragment) {
            if (btnWatchNow != null) {
                btnWatchNow.setFocusable(true);
                btnWatchNow.requestFocus();
            }
        }
        if (selectedFrag instanceof AppFragment) {
            ((AppFragment) selectedFrag).setFocusOnFirstPoster();
        }
        if (getSearchFragment() instanceof SearchFragment) {
            getSearchFragment().setFocus();
        }
        if (findViewById(R.id.containerTutorial) != null) {
            if (findViewById(R.id.containerTutorial).isShown()) {
                selectedFrag = getTutorialFragment();
                if (selectedFrag instanceof TutorialsFragment) {
                    ((TutorialsFragment) selectedFrag).setFocusOnFirstPoster();
                }
            }
        }

        if (getLiveTVFragment() instanceof LiveFragment) {
            getLiveTVFragment().setFocus();
        }
    }

    /**
     * The menu width is 20% of the display when expanded and 6.4% when collapsed, which is 384 px
     * and 122 px on a 1920 px display. Expanding animates the menu, stops the trailer and moves
     * focus into it. Collapsing returns focus according to the first visible container: guide,
     * live, search, tutorial, browse content or error.
     */
    public void expandMenu(boolean isExpand) {
        try {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.menu_fragment).getLayoutParams();
            double relativeWidth = isExpand ? 0.2 : 0.064;
            layoutParams.width = (int) ((getWidth()) * relativeWidth);
            findViewById(R.id.menu_fragment).setLayoutParams(layoutParams);
            if (isExpand) {
                Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.navigation);
                findViewById(R.id.menu_fragment).startAnimation(slideIn);
                // setFillAfter keeps the animation's final state after it ends, so the expanded
                // menu does not jump back to where it started.
                slideIn.setFillAfter(true);
                stopMovieTrailer();
                menuFragment.resetFocus();
            } else {
                menuFragment.clearFocus();
                if (findViewById(R.id.tv_guide_container).isShown()) {
                    //reset original position
                    if (isBackToWatchNow != null) {
                        isBackToWatchNow.requestFocus();
                    }
                } else if (findViewById(R.id.livetv_framelayout).isShown()) {
                    Fragment selectedFrag = getLiveTVFragment();
                    if (selectedFrag != null && selectedFrag instanceof LiveFragment) {
                        try {
                            // Focus goes to the live fragment's static lnrYondoo view. If the
                            // first request throws, it is tried once more after 1000 ms, when the
                            // fragment's views should exist.
                            LiveFragment.lnrYondoo.requestFocus();
                        } catch (Exception e) {
                            Logger.e(e);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LiveFragment.lnrYondoo.requestFocus();
                                }
                            }, 1000);
                        }
                    }
                } else if (findViewById(R.id.search_container).isShown() || findViewById(R.id.noSearchResultLayout).isShown()) {
                    Fragment selectedFrag = getSearchFragment();
                    if (selectedFrag != null && selectedFrag instanceof SearchFragment) {
                        try {
                            // Focuses the first keypad child ("A" at position 0). If the grid has
                            // no children yet, getChildAt returns null and the call throws, so it
                            // is tried again after one second.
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
                    Fragment selectedFrag = getTutorialFragment();
                    if (selectedFrag != null && selectedFrag instanceof TutorialsFragment) {
                        ((TutorialsFragment) selectedFrag).setFocusOnFirstPoster();
                    }
                } else if (findViewById(R.id.yf_container).isShown()) {

                    Fragment selectedFrag = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                    if (selectedFrag instanceof FreeAccessFragment) {
                        FreeAccessFragment mBrowseFragment = ((FreeAccessFragment) selectedFrag);
                        // Focus returns to the stored Watch Now or "All" selector. Otherwise Watch
                        // Now is made non-focusable for one second, so focus search does not land
                        // on it while the fragment focuses its first poster.
                        if (isBackToWatchNow.getId() == btnWatchNow.getId()) {
                            btnWatchNow.setFocusable(true);
                            btnWatchNow.requestFocus();
                        } else if (isBackToWatchNow.getId() == R.id.rdoAll) {
                            actionSelector1.setFocusable(true);
                            actionSelector1.requestFocus();
                        } else {
                            btnWatchNow.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    btnWatchNow.setFocusable(true);
                                }
                            }, 1000);//wait for 1 second

                            mBrowseFragment.setFocusOnFirstPoster();
                        }


                    } else if (selectedFrag instanceof AppFragment) {
                        AppFragment mAppFragment = ((AppFragment) selectedFrag);
                        if (isBackToWatchNow.getId() == btnWatchNow.getId()) {
                            btnWatchNow.setFocusable(true);
                            btnWatchNow.requestFocus();
                        } else {
                            btnWatchNow.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    btnWatchNow.setFocusable(true);
                                }
                            }, 1000);//wait for 1 second
                            mAppFragment.setFocusOnFirstPoster();
                        }

                    } else if (selectedFrag instanceof PodcastFragment) {
                        PodcastFragment podFragment = ((PodcastFragment) selectedFrag);
                        if (isBackToWatchNow.getId() == btnWatchNow.getId()) {
                            btnWatchNow.setFocusable(true);
                            btnWatchNow.requestFocus();
                        } else {
                            btnWatchNow.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    btnWatchNow.setFocusable(true);
                                }
                            }, 1000);//wait for 1 second
                            podFragment.setFocusOnFirstPoster();
                        }

                    }
                } else if (findViewById(R.id.errorContainer).isShown()) {
                    // On the error screen, focus returns to the view that was stored when the menu
                    // was opened.
                    isBackToWatchNow.requestFocus();
                }
            }

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Any focus change on clear, space or backspace stops the search preview first.
        try {
            SearchFragment selectedFrag = getSearchFragment();
            if (selectedFrag != null) {
                selectedFrag.stopVideo();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        // The focused icon is tinted black and the unfocused icon white. Each branch looks up its
        // own view by id.
        if (view.getId() == R.id.imgClear) {
            ImageView imgc = findViewById(R.id.imgClear);
            if (hasFocus) {
                imgc.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            } else {
                imgc.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            }
        } else if (view.getId() == R.id.imgSpace) {
            ImageView imgs = findViewById(R.id.imgSpace);
            if (hasFocus) {
                imgs.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            } else {
                imgs.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            }
        } else if (view.getId() == R.id.imgBackspace) {
            ImageView imgb = findViewById(R.id.imgBackspace);
            if (hasFocus) {
                imgb.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            } else {
                imgb.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The genre selectors map in layout order to positions 0 to 5 and log a click event named
        // after each selector.
        if (v.getId() == R.id.rdoAll) {
            generateClickEvent("All", "FreeAccess");
            radioFilter(0);
        } else if (v.getId() == R.id.rdoAction) {
            generateClickEvent("Action", "FreeAccess");
            radioFilter(1);
        } else if (v.getId() == R.id.rdoComedy) {
            generateClickEvent("Comedy", "FreeAccess");
            radioFilter(2);
        } else if (v.getId() == R.id.rdoDrama) {
            generateClickEvent("Drama", "FreeAccess");
            radioFilter(3);
        } else if (v.getId() == R.id.rdoFamily) {
            generateClickEvent("Family", "FreeAccess");
            radioFilter(4);
        } else if (v.getId() == R.id.rdoRomance) {
            generateClickEvent("Romance", "FreeAccess");
            radioFilter(5);
        } else if (v.getId() == R.id.imgClear) {
            try {
                // Clearing first cancels any pending API request, so a result for the old text
                // cannot arrive after the field is empty.
                APIClient.cancelAPIRequest();
            } catch (Exception ex) {
                Logger.e(ex);
            }

            stringBuilderValue.setLength(0);
            mEditText.setText(stringBuilderValue.toString());
        } else if (v.getId() == R.id.imgSpace) {
            mEditText.setText(stringBuilderValue.append(" "));
        } else if (v.getId() == R.id.imgBackspace) {
            // Backspace on empty text does nothing. Otherwise it removes the last character and
            // shows the builder's new content.
            if (stringBuilderValue.length() != 0) {
                mEditText.setText(stringBuilderValue.deleteCharAt(stringBuilderValue.length() - 1));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If code 100 is granted, the voice button is clicked again to retry the action. Any other
        // outcome, including other request codes or an empty result array, shows a dialog that
        // leads to the permission settings through moveToPermission.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imgVoice.performClick();
            return;
        }
        String message = getString(R.string.microphone_permission_message);
        String title = getString(R.string.microphone_permission_tittle);
        showMessageDialog(message, title, dialogInterface -> moveToPermission());
    }

    /**
     * Marks the chosen genre selector and rebuilds the free-access rows from the sections of the
     * selected item. Position 0 keeps every non-null result. The other positions keep results that
     * carry one specific genre id. Rows left empty are dropped.
     */
    private void radioFilter(int position) {
        actionSelector1.setSelected(position == 0);
        actionSelector2.setSelected(position == 1);
        actionSelector3.setSelected(position == 2);
        actionSelector4.setSelected(position == 3);
        actionSelector5.setSelected(position == 4);
        actionSelector6.setSelected(position == 5);


        if (YFActivity.selectedObj != null) {
            // rowIndex increases only when a row is kept, so header ids stay contiguous. For
            // example, if the second of three sections is filtered empty, the rows get ids 0 and
            // 1.
            int rowIndex = 0;
            ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new CustomListRowPresenterNew(FreeAccessActivity.this, 0));

            if (YFActivity.selectedObj instanceof YondooResultModel) {
                List<YondooServiceModel> dataList = ((YondooResultModel) YFActivity.selectedObj).getParentSectionSize();
                for (YondooServiceModel data : dataList) {
                    YondooPresenter mGridPresenter = new YondooPresenter(activity);
                    // Each row's presenter restarts the trailer timer through playMovieTrailer
                    // whenever its listener fires.
                    mGridPresenter.setYondooListener(view -> playMovieTrailer());
                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(mGridPresenter);
                    for (YondooContentModel contentData : data.getContent()) {
                        for (YondooResultModel resultData : contentData.getResults()) {
                            if (position == 0) {
                                if (resultData != null) {
                                    listRowAdapter.add(resultData);
                                }
                            } else {
                                try {
                                    if (resultData != null && resultData.getGenreIds() != null) {
                                        for (Object genreId : resultData.getGenreIds()) {
                                            if (genreId != null) {
                                                int genreIdInt = (int) genreId;
                                                // Positions map to genre ids as follows: 1 keeps 28,
                                                // 2 keeps 35, 3 keeps 18, 4 keeps 10751 and 5 keeps
                                                // 10749.
                                                if (genreIdInt == 28 && position == 1) {
                                                    listRowAdapter.add(resultData);
                                                } else if (genreIdInt == 35 && position == 2) {
                                                    listRowAdapter.add(resultData);
                                                } else if (genreIdInt == 18 && position == 3) {
                                                    listRowAdapter.add(resultData);
                                                } else if (genreIdInt == 10751 && position == 4) {
                                                    listRowAdapter.add(resultData);
                                                } else if (genreIdInt == 10749 && position == 5) {
                                                    listRowAdapter.add(resultData);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    // A genre entry that cannot be cast to int is logged, and the
                                    // rest of that result's genres are skipped.
                                    Logger.e(ex);
                                }
                            }
                        }
                    }
                    if (listRowAdapter.size() > 0) {
                        androidx.leanback.widget.HeaderItem header = new androidx.leanback.widget.HeaderItem(rowIndex, "Most Popular on: " + data.getTitle() + " - Free Access ");
                        // The description packs the provider and the favorite flag between "$"
                        // markers, so provider "P" with favorites true gives "P$Favorite=true$".
                        header.setDescription(data.getProvider() + "$Favorite=" + data.getFavorites() + "$");
                        header.setContentDescription(data.getShortcutUrl());
                        ListRow row = new ListRow(header, listRowAdapter);
                        rowsAdapter.add(rowIndex++, row);
                    }
                }
            }

            // The free-access fragment's adapter receives the new rows. If the selected item was
            // not a YondooResultModel, the list is empty.
            Fragment selectedFrag = getSupportFragmentManager().findFragmentById(R.id.yf_container);
            ((FreeAccessFragment) selectedFrag).mRowsAdapter.setItems(rowsAdapter.unmodifiableList(), null);
        }

    }

    /**
     * Calls View.setAssistBlocked through reflection, so the call compiles even though that method
     * is not part of the public SDK. If the method is missing, inaccessible or throws, the failure
     * is only logged and the view stays as it was.
     */
    private void setAssistBlocked(View sourceView, boolean blocked) {
        try {
            Method setAssistBlockedMethod = View.class.getMethod("setAssistBlocked", boolean.class);
            setAssistBlockedMethod.invoke(sourceView, blocked);
        } catch (NoSuchMethodException e) {
            Logger.e(e);
        } catch (InvocationTargetException e) {
            Logger.e(e);
        } catch (IllegalAccessException e) {
            Logger.e(e);
        }
    }

    /**
     * Stops this screen's trailer and players when another component sends the custom
     * "ACTION_EPG_PLAYER_PAUSE" broadcast, which onCreate registered this receiver for.
     */
    private class EPGPlayerPauseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The action is checked again here, even though onCreate registered the receiver for
            // this action only.
            if (intent.getAction().equals("ACTION_EPG_PLAYER_PAUSE")) {
                stopMovieTrailer();
                stopVideo();
            }
        }
    }
}
