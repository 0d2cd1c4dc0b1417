/*
 * Shows a browse screen of titles with a hero area at the top: a video card, text details, Watch
 * Now, More Info and My List buttons, and six genre radio buttons above a rows fragment. Init must
 * run first, because setStyle and setData read the views it finds. Selecting a card updates the
 * hero area and the static videoUrl and selectedObj. Focusing a card then schedules a delayed
 * trailer start on one shared static scheduler, and pausing, leaving or focusing a genre button
 * cancels it. Clicking a genre or a row rebuilds the fragment's rows from the selected item's
 * sections, keeping only matching items. A broadcast receiver reapplies the downloaded style and
 * stops the trailer on request.
 */
package com.welvetro.access.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Row;

import com.bumptech.glide.GenericTransitionOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.alexa.reporter.DynamicCapabilityReporter;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.OneShotClickListener;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.model.EmergencyAlertHelper;
import com.welvetro.access.model.Franchise;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.npr.FavoriteMovies;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.StyleWelcome;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.model.yondoo.YondooContentModel;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.model.yondoo.YondooServiceModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CustomListRowPresenterNew;
import com.welvetro.access.presenter.CustomRowHeaderPresenter;
import com.welvetro.access.presenter.YondooPresenter;
import com.welvetro.access.videocard.PreviewCardView;
import com.welvetro.access.videocard.VideoCardView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Receives selection and click callbacks from the rows fragment and the header presenter, and
 * clicks from the six genre radio buttons through onClick.
 */
public class YFActivity extends MasterActivity implements YFFragment.OnBrowseRowListener, CustomRowHeaderPresenter.OnHeaderRowListener, View.OnClickListener {

    /**
     * Shared by every instance. Init fills it, onItemSelected looks it up again if it is null, and
     * realeseTrailer and onDestroy set it back to null.
     */
    public static VideoCardView videoCardView = null;
    /**
     * Set on each selection, or to an empty string when URL generation throws. The scheduled start
     * reads it when it fires, not when it was scheduled, so it plays the latest selection's URL.
     */
    public static String videoUrl = null;
    /**
     * Holds the last item passed to onItemSelected. The buttons, the genre filter and onItemClick
     * act only when it is a YondooResultModel.
     */
    public static Object selectedObj;
    /**
     * getApps skips the network call only when both this list and mAppList are non-empty.
     */
    public static ArrayList<String> mAppChannelID = new ArrayList<>();
    public static ArrayList<ApplicationAppModel> mAppList = new ArrayList<>();
    /**
     * Set to true in onCreate and to false in onDestroy.
     */
    public static boolean mYondooPause = false;
    /**
     * Cleared whenever a trailer start is scheduled and set when the video card reports the end of
     * playback.
     */
    public static boolean isVideoComplete = false;
    public static HashMap<String, ArrayList<FavoriteMovies>> favoritesList = new HashMap<>();
    /**
     * One receiver instance is registered under three separate filters in onCreate and
     * unregistered with a single call in onDestroy.
     */
    private final StyleReceiver styleReceiver = new StyleReceiver();
    public Bundle bundle;
    public LinearLayout content_button;
    public LinearLayout content_details;
    public LinearLayout content_details_info;
    private RelativeLayout yfContainer;
    private LinearLayout topHeader;
    private ImageView actionLogo;
    private ImageView menuButton;
    private View menuSelector;
    private HorizontalGridView mHorizontalGridView;
    private RelativeLayout mTop;
    private Button btnWatchNow, btnMoreInfo, btnMyList;
    /**
     * Holds the pending trailer start, or null when none is pending. Every method that schedules
     * or stops a trailer cancels this future and then nulls it.
     */
    private static ScheduledFuture movieTrailerScheduler = null;
    /**
     * A single worker thread, so scheduled trailer starts never run at the same time. Each one
     * only posts its real work to the UI thread.
     */
    private static final ScheduledExecutorService trailerExecutor = Executors.newSingleThreadScheduledExecutor();
    private ImageView content_image_shadow;
    private TextView content_type, content_name, content_info, content_other;

    /**
     * Mapped to filter indexes 0 through 5 in onClick, and radioFilter marks exactly one of them
     * selected.
     */
    private RadioButton actionSelector1, actionSelector2, actionSelector3, actionSelector4, actionSelector5, actionSelector6;
    private YFFragment mBrowseFragment;

    /**
     * Stops playback and then drops the shared card and URL, so later stop or play calls find
     * nothing to act on until Init or onItemSelected looks the card up again.
     */
    public static void realeseTrailer() {
        stopTrailer();
        videoCardView = null;
        videoUrl = null;
    }

    /**
     * Cancels first so a start that has not yet fired cannot begin after the stop, then stops any
     * video that is already playing. Passing true to cancel allows the worker thread to be
     * interrupted if the task is running.
     */
    public static void stopTrailer() {
        if (movieTrailerScheduler != null) {
            movieTrailerScheduler.cancel(true);
            movieTrailerScheduler = null;
        }

        if (videoCardView != null) {
            videoCardView.stopVideo();
        }
    }

    /**
     * Does the same steps as stopTrailer. The genre focus listeners and the receiver's pause
     * action call this instance method.
     */
    public void stopMovieTrailer() {
        if (movieTrailerScheduler != null) {
            movieTrailerScheduler.cancel(true);
            movieTrailerScheduler = null;
        }

        if (videoCardView != null) {
            videoCardView.stopVideo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generateScreenOpen("FreeAccess", this.getClass().getSimpleName());
        setContentView(R.layout.activity_yf);
        // The style-download action and screen-on both reach setStyle in the receiver, while the
        // pause action only stops the trailer.
        MasterActivity.registerBroadcastReceiver(this, styleReceiver, new IntentFilter("com.welvetro.access.styleDownloaded"));
        MasterActivity.registerBroadcastReceiver(this, styleReceiver, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        MasterActivity.registerBroadcastReceiver(this, styleReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        mYondooPause = true;
        // The fragment is added only on a first launch. After recreation the framework restores
        // it, and onAttachFragment picks it up.
        if (savedInstanceState == null) {
            mBrowseFragment = new YFFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.yf_container, mBrowseFragment).commit();
        }
        // onResume clears the same flag again on each return to the screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppPreferences.savePrefs(this, "DevSkinType", Franchise.WELVETRO.skinLayout);
        Init();
        setupAlexa();
        setStyle();
        setData();
        // Runs last and may return at once when the app lists are already cached in the static
        // fields.
        getApps();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from another activity.
        EmergencyAlertHelper.checkEmergencyAlert(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // loadEPG runs only when the loaded preference equals 1. Any exception is logged, so
            // attaching the window never fails because of it.
            if (AppPreferences.loadPrefs(activity) == 1) {
                loadEPG();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Creates a new single-thread executor on each call, so the two reporter tasks run off the UI
     * thread, one after the other, in the order they are submitted.
     */
    private void setupAlexa() {
        DynamicCapabilityReporter reporter = MyApplication.getInstance().getDynamicCapabilityReporter();
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(reporter::reportDynamicCapabilities);
        executorService.execute(reporter::requestTestDirectiveFromVSKAgent);
    }

    /**
     * mBrowseFragment must already be set, which onCreate or onAttachFragment does before
     * onNewIntent can call this.
     */
    public void showResults(final String searchTerm, final List<YondooResultModel> searchedMovies) {
        mBrowseFragment.displaySearchResults(searchTerm, searchedMovies);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof YFFragment) {
            mBrowseFragment = (YFFragment) fragment;
        }
        Intent intent = getIntent();
        if (intent != null) {
            onNewIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        String intentAction = intent.getAction();
        if ("com.example.vskfiretv.ACTION_SEARCH_DISPLAY".equals(intentAction)) {
            String searchText = (String) intent.getSerializableExtra("searchText");
            //noinspection unchecked
            List<YondooResultModel> searchedMovies = intent.getParcelableArrayListExtra("searchedMovies");
            if (searchText != null && searchedMovies != null) {
                showResults(searchText, searchedMovies);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTrailer();
    }

    /**
     * Applies the resource colours first so the screen has a look even when the style model is
     * missing or partial, then overrides them from the model when its globals exist.
     */
    private void setStyle() {
        yfContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
        topHeader.setBackgroundColor(getResources().getColor(R.color.colorActionBackground, getTheme()));
        if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null) {
            StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
            StyleHeader styleHeader = SplashActivity.mStyleModel.getGlobals().getHeader();
            if (styleBody != null && styleHeader != null) {
                setYFStyle(styleBody, styleHeader);
            }

            StyleWelcome styleWelcome = SplashActivity.mStyleModel.getGlobals().getWelcome();
            if (styleWelcome != null) {
                try {
                    // Strips the unit, so "24px" becomes "24". A missing title size throws and is
                    // only logged, leaving the default font size.
                    String fontSize = styleWelcome.getTitleFontSize().replace("px", "");
                    getCustomFontSize(content_name, fontSize);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }

            // Uses the same header value that focusOnWelveTro selects.
            setHeaderMenuStyle(mHorizontalGridView, "2");
            setHeaderToasterStyle(menuButton, menuSelector);
        } else {
            // Without a loaded style model, it fetches the style, and its success callback calls
            // setStyle again.
            setStyleAgain();
        }
    }

    /**
     * All of the styling runs inside one try block. An unparsable colour or number stops every
     * later step, including the logo and fonts, and is logged and recorded.
     */
    private void setYFStyle(StyleBody styleBody, StyleHeader styleHeader) {

        try {
            yfContainer.setBackgroundColor(Color.parseColor(checkValueIsNull(styleBody.getBackgroundColor(), "#002856")));
            topHeader.setBackgroundColor(Color.parseColor(checkValueIsNull(styleHeader.getBackgroundColor(), "#33284282")));

            // The header height keeps only the first space-separated token without its unit, so
            // "92px solid" becomes "92". An empty value keeps 92.
            String height = "92";
            if (!styleHeader.getHeight().isEmpty()) {
                height = styleHeader.getHeight().split(" ")[0];
                height = height.replace("px", "");
            }
            topHeader.getLayoutParams().height = getViewHeight(Integer.parseInt(height));


            // In this case the background ends up as a single left-to-right gradient. Later calls,
            // such as from the style receiver, therefore take the GradientDrawable branch below.
            if (content_image_shadow.getBackground() instanceof LayerDrawable) {

                LayerDrawable layerDrawable = (LayerDrawable) content_image_shadow.getBackground();
                GradientDrawable topLayer = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.topLayer);
                GradientDrawable leftLayer = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.leftLayer);

                GradientDrawable newTopLayer = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                        Color.parseColor(checkValueIsNull(styleBody.getBackgroundColor(), "#002856")),
                        getResources().getColor(R.color.colorTransparent, getTheme()),
                        getResources().getColor(R.color.colorTransparent, getTheme())
                });
                newTopLayer.setGradientCenter(0.1f, 0.00f);


                GradientDrawable newLeftLayer = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                        Color.parseColor(checkValueIsNull(styleBody.getBackgroundColor(), "#002856")),
                        getResources().getColor(R.color.colorTransparent, getTheme()),
                        getResources().getColor(R.color.colorTransparent, getTheme())
                });
                // The centre at 15 percent of the width keeps the body colour on the far left and
                // fades to transparent across the image.
                newLeftLayer.setGradientCenter(0.15f, 1.0f);
                content_image_shadow.setBackground(newLeftLayer);
            } else if (content_image_shadow.getBackground() instanceof GradientDrawable) {
                GradientDrawable leftLayer = (GradientDrawable) content_image_shadow.getBackground();
                GradientDrawable newLeftLayer = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                        Color.parseColor(checkValueIsNull(styleBody.getBackgroundColor(), "#002856")),
                        getResources().getColor(R.color.colorTransparent, getTheme()),
                        getResources().getColor(R.color.colorTransparent, getTheme())
                });
                newLeftLayer.setGradientCenter(0.15f, 1.0f);
                content_image_shadow.setBackground(newLeftLayer);
            }

            // Takes the text before "px", so "60px" gives 60. An empty value also gives 60.
            if (styleHeader.getImageHeight().length() > 0) {
                int imgHeight = Integer.parseInt(styleHeader.getImageHeight().split("px")[0]);
                actionLogo.getLayoutParams().height = getViewHeight(imgHeight);
            } else {
                int imgHeight = 60;
                actionLogo.getLayoutParams().height = getViewHeight(imgHeight);
            }
            // A nested try block keeps a logo failure from skipping the font and genre styling
            // that follows.
            try {
                List<StyleNavigation> styleNavigation = SplashActivity.mStyleModel.getGlobals().getHeader().getNavigation();
                if (styleNavigation != null) {
                    runOnUiThread(() -> loadLogoImage(YFActivity.this, actionLogo, styleNavigation));
                }
            } catch (Exception e) {
                Logger.e(e);
                ExceptionHandler.recordException(e);
            }

            // runOnUiThread runs the block at once when it is already on the UI thread and
            // otherwise posts it.
            runOnUiThread(() -> {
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
                setGenreStyle(actionSelector1);
                setGenreStyle(actionSelector2);
                setGenreStyle(actionSelector3);
                setGenreStyle(actionSelector4);
                setGenreStyle(actionSelector5);
                setGenreStyle(actionSelector6);
            });
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * Retries are ignored. Only a successful fetch reapplies the header menu style and the whole
     * style.
     */
    private void setStyleAgain() {
        APIClient.getStyle(activity, new APIClient.StyleCallback() {

            @Override
            public void onSuccess() {
                setHeaderMenuStyle(mHorizontalGridView, "2");
                setStyle();
            }

            @Override
            public void onRetry(int retryCount) {

            }
        });

    }

    /**
     * Both cached lists must be non-empty to skip the fetch, so one empty list triggers the call
     * again.
     */
    private void getApps() {
        if (mAppList.size() > 0 && mAppChannelID.size() > 0) {
            return;
        }
        ((MyApplication) getApplication()).apiCallForAppsLanding();
    }

    /**
     * Wires the hero buttons and sizes the hero views. Watch Now takes focus first, so the screen
     * opens on it.
     */
    private void setData() {

        bundle = getIntent().getExtras();
        setNewButtonStyle(btnWatchNow);
        setNewButtonStyle(btnMoreInfo);
        setNewButtonStyle(btnMyList);

        btnWatchNow.setFocusable(true);
        btnWatchNow.setFocusableInTouchMode(true);
        btnWatchNow.requestFocus();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int deviceHeight = metrics.heightPixels;
        int deviceWidth = metrics.widthPixels;

        int videoCardHeight = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_width);
        int videoCardWidth = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_height);
        // Integer division runs first. With a width of 1920, 1920 / 100 gives 19 and 19 * 45 gives
        // 855 pixels.
        int contentDesDetailsWidth = Math.round((deviceWidth / 100) * 45);

        // videoCardView must be non-null here, which holds because Init has just assigned it.
        videoCardView.setMainContainerDimensions(videoCardWidth, videoCardHeight);
        content_image_shadow.getLayoutParams().height = videoCardHeight;
        content_image_shadow.getLayoutParams().width = videoCardWidth;
        content_details.getLayoutParams().height = videoCardHeight;
        content_details_info.getLayoutParams().width = contentDesDetailsWidth;


        btnWatchNow.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {

                // Acts only when the last selection is a YondooResultModel. Otherwise the click
                // does nothing.
                if ((selectedObj != null) && (selectedObj instanceof YondooResultModel)) {
                    try {
                        YondooResultModel model = (YondooResultModel) selectedObj;
                        generateClickEvent("WatchNow", "FreeAccess", model.getTitle());
                        String packageName = model.getGooglePackage();
                        // getAmazonPackage replaces getGooglePackage when checkAmazonDevice
                        // returns true.
                        if (checkAmazonDevice(activity)) {
                            packageName = model.getAmazonPackage();
                        }

                        ApplicationAppModel appmodel = fetchAppModelFromPackageName(packageName);
                        String mShortCutUrl = model.getVideo();

                        // The deep link needs both an installed app model and a non-empty video
                        // URL. A missing app takes precedence, so the provider message shows even
                        // when the URL is also empty.
                        if (appmodel != null && mShortCutUrl.length() > 0) {
                            // Set before the deep link and reset to false only if an exception is
                            // thrown.
                            MyApplication.mAppPause = true;
                            deepLinkingWinAppModel(appmodel, mShortCutUrl, false);

                        } else if (appmodel == null) {
                            String providerName = model.getServiceTitle();
                            // Strips the prefix, so "Featured On: X" gives "X".
                            if (providerName.contains("Featured On")) {
                                providerName = providerName.replace("Featured On: ", "");
                            }
                            showMessageToUser(String.format(Locale.ENGLISH, getString(R.string.provider_not_found), providerName));
                        } else if (mShortCutUrl.length() == 0) {
                            showMessageToUser(R.string.deep_linking_blank_url);
                        }
                    } catch (Exception ex) {
                        MyApplication.mAppPause = false;
                        Logger.e(ex);
                        ExceptionHandler.recordException(ex);
                    }
                }

            }
        });


        // Only records the click and shows a message.
        btnMyList.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {
                generateClickEvent("My List", "FreeAccess");
                showMessageToUser(R.string.coming_soon);
            }
        });

        btnMoreInfo.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {

                // Opens the details screen with the selected item's id and provider. Any other
                // selection is ignored.
                if ((selectedObj != null) && (selectedObj instanceof YondooResultModel)) {
                    generateClickEvent("MoreInfo", "FreeAccess");
                    startActivity(YFDetailsActivity.createIntentYondoo(getApplicationContext(), ((YondooResultModel) selectedObj).getId(), ((YondooResultModel) selectedObj).getProvider()));
                }
            }
        });
    }

    /**
     * Must run after setContentView, because every lookup below needs the inflated layout.
     */
    private void Init() {

        yfContainer = (RelativeLayout) findViewById(R.id.yfContainer);
        topHeader = findViewById(R.id.topHeader);
        actionLogo = findViewById(R.id.actionLogo);
        menuButton = findViewById(R.id.menuButton);
        menuSelector = findViewById(R.id.menuSelector);
        mHorizontalGridView = (HorizontalGridView) findViewById(R.id.widget_grid_view);
        mTop = findViewById(R.id.top);
        btnWatchNow = findViewById(R.id.btnWatchNow);
        btnMoreInfo = findViewById(R.id.btnMoreInfo);
        btnMyList = findViewById(R.id.btnMyList);

        videoCardView = (VideoCardView) findViewById(R.id.videoCardView);
        // When the preview ends, focus returns to the card the fragment reports as focused.
        // Failures are only logged.
        videoCardView.setVideoListener(new PreviewCardView.VideoListener() {
            @Override
            public void onVideoEnded() {
                isVideoComplete = true;
                try {
                    if (mBrowseFragment != null && mBrowseFragment.getViewFocused() != null) {
                        mBrowseFragment.getViewFocused().requestFocus();
                    }
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }
        });
        content_button = (LinearLayout) findViewById(R.id.content_button);
        content_image_shadow = (ImageView) findViewById(R.id.content_image_shadow);
        content_type = (TextView) findViewById(R.id.content_type);
        content_name = (TextView) findViewById(R.id.content_name);
        content_info = (TextView) findViewById(R.id.content_info);
        content_other = (TextView) findViewById(R.id.content_other);
        content_details = (LinearLayout) findViewById(R.id.content_details);
        content_details_info = (LinearLayout) findViewById(R.id.content_details_info);
        actionSelector1 = (RadioButton) findViewById(R.id.rdoAll);
        actionSelector2 = (RadioButton) findViewById(R.id.rdoAction);
        actionSelector3 = (RadioButton) findViewById(R.id.rdoComedy);
        actionSelector4 = (RadioButton) findViewById(R.id.rdoDrama);
        actionSelector5 = (RadioButton) findViewById(R.id.rdoFamily);
        actionSelector6 = (RadioButton) findViewById(R.id.rdoRomance);

        // Focusing any genre button stops a playing or pending trailer, so moving up from the rows
        // silences the preview.
        for (RadioButton radioButton : new RadioButton[]{actionSelector1, actionSelector2, actionSelector3, actionSelector4, actionSelector5, actionSelector6}) {
            radioButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        stopMovieTrailer();
                    }
                }
            });
        }
        // All six buttons share onClick, which tells them apart by view id.
        actionSelector1.setOnClickListener(this);
        actionSelector2.setOnClickListener(this);
        actionSelector3.setOnClickListener(this);
        actionSelector4.setOnClickListener(this);
        actionSelector5.setOnClickListener(this);
        actionSelector6.setOnClickListener(this);
    }


    @Override
    public void onItemSelected(Object item, long groupId) {
        selectedObj = item;
        content_image_shadow.setVisibility(View.VISIBLE);

        if (videoCardView == null) {
            videoCardView = (VideoCardView) findViewById(R.id.videoCardView);
        }
        if (videoCardView != null) {
            videoCardView.setVisibility(View.VISIBLE);
        }

        mTop.setVisibility(View.VISIBLE);
        if (item instanceof YondooResultModel) {
            content_button.setVisibility(View.VISIBLE);
            YondooResultModel yondooResultModel = (YondooResultModel) item;

            try {
                if (yondooResultModel != null) {
                    // A generation failure leaves an empty URL, which the scheduled start treats
                    // as nothing to play.
                    videoUrl = generateVideoURLForYondooAccessLanding(yondooResultModel);
                } else {
                    videoUrl = "";
                }
            } catch (Exception e) {
                videoUrl = "";
            }
            Logger.e("videoUrl=" + videoUrl);

            content_type.setText("Featured On: " + ((YondooResultModel) item).getServiceTitle());
            content_info.setMaxLines(3);
            stringDecode(content_info, yondooResultModel.getOverview());
            stringDecode(content_name, yondooResultModel.getTitle());

            // Names come from the fragment's genre list by id, followed by the item's own genres
            // text. For ids 28 and 35 named "A" and "B" plus genres "C", the builder holds "A, B,
            // C, ". Deleting the last comma leaves "A, B, C ".
            StringBuilder genres = new StringBuilder();
            if (yondooResultModel.getGenreIds() != null) {
                for (Integer id : yondooResultModel.getGenreIds()) {
                    for (int i = 0; i < YFFragment.genreModelLst.size(); i++) {
                        if (YFFragment.genreModelLst.get(i).getId().equals(id)) {
                            genres.append(YFFragment.genreModelLst.get(i).getName()).append(", ");
                            break;
                        }
                    }
                }
            }

            if (yondooResultModel.getGenres() != null) {
                genres.append(yondooResultModel.getGenres()).append(", ");
            }
            if (genres.length() > 0) {
                genres.deleteCharAt(genres.lastIndexOf(","));
            }
            // The raw date is kept if parsing fails, so "2019-05-01" shows "2019", while a value
            // that cannot be parsed is shown as it is.
            String releaseDate = yondooResultModel.getReleaseDate();
            try {
                String relDate = yondooResultModel.getReleaseDate();
                DateFormat displayDate2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date frmDate = displayDate2.parse(relDate);
                DateFormat format2 = new SimpleDateFormat("yyyy");
                releaseDate = format2.format(frmDate);
            } catch (Exception ex) {
            }
            // With the values above this shows "A, B, C  | 2019".
            content_other.setText(genres + " | " + releaseDate);

            try {
                // Loads the backdrop into the card's main image with a fade-in. A load failure is
                // logged and the text stays updated.
                ImageLoader.loadImagecenterCrop(this, generateBackDropImageUrl(yondooResultModel), GenericTransitionOptions.with(R.anim.fade_in), null, videoCardView.getMainImageView());
            } catch (Exception e) {
                Logger.e(e);
            }
            // A null or empty trailer URL tells the user that no trailer is available.
            if (yondooResultModel.getTrailerURL() == null || yondooResultModel.getTrailerURL().equalsIgnoreCase("")) {
                showMessageToUser(R.string.movie_trailer_not_available);
            }
        }
    }

    /**
     * Returns at once when another activity is current. A null current activity does not block
     * scheduling.
     */
    public void playMovieTrailer() {
        String currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (!currentActivity.equalsIgnoreCase(YFActivity.class.getCanonicalName()))
                return;
        }


        isVideoComplete = false;
        if (movieTrailerScheduler != null) {
            movieTrailerScheduler.cancel(true);
            movieTrailerScheduler = null;
        }

        // The delay comes from Constants.TIMER_PREVIEW_DELAY.
        long delayInMilliseconds = Constants.TIMER_PREVIEW_DELAY;

        // Each call schedules on one shared single-thread scheduler, and any earlier pending start
        // is cancelled first. Only the most recently focused item can start playing, and only after
        // 3000 ms of staying put.
        movieTrailerScheduler = trailerExecutor.schedule(() -> runOnUiThread(() -> {
            // Checks the card and URL when the task fires, so a card released in the meantime is
            // skipped.
            if (videoCardView != null && !videoUrl.isEmpty()) {
                try {
                    videoCardView.setVideoUrl(videoUrl, "TopNavYFVideoCardView");
                    videoCardView.startVideo();

                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }), delayInMilliseconds, TimeUnit.MILLISECONDS);

    }


    @Override
    public void onItemClick(String splittedDescription, long headerId, int columns, Row row) {

        if (selectedObj != null) {
            // Header ids advance only for rows that are added, so rows kept from sections one and
            // three get ids 0 and 1.
            int pos = 0;
            ArrayObjectAdapter sampleAdapter = new ArrayObjectAdapter(new CustomListRowPresenterNew(this, 0));
            if (selectedObj instanceof YondooResultModel) {
                for (YondooServiceModel m : ((YondooResultModel) selectedObj).getParentSectionSize()) {
                    YondooPresenter mGridPresenter = new YondooPresenter(this);
                    // Each card presenter schedules a trailer when its card reports focus.
                    mGridPresenter.setYondooListener(viewFocused -> playMovieTrailer());
                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(mGridPresenter);
                    List<YondooContentModel> yondooContentLst = m.getContent();
                    for (YondooContentModel yondooContentModel : yondooContentLst) {
                        for (YondooResultModel yondooModel : yondooContentModel.getResults()) {
                            if (columns == 0) {
                                if (yondooModel != null)
                                    listRowAdapter.add(yondooModel);

                            } else {
                                try {
                                    if (yondooModel != null && yondooModel.getGenreIds() != null) {
                                        // An item is added once for each matching entry in its
                                        // genre list, so a repeated genre id adds it more than
                                        // once.
                                        for (Integer genre : (yondooModel.getGenreIds())) {
                                            if (genre != null && (genre == 28) && columns == 1) {
                                                listRowAdapter.add(yondooModel);
                                            } else if (genre != null && (genre == 35) && columns == 2) {
                                                listRowAdapter.add(yondooModel);
                                            } else if (genre != null && (genre == 18) && columns == 3) {
                                                listRowAdapter.add(yondooModel);
                                            } else if (genre != null && (genre == 10751) && columns == 4) {
                                                listRowAdapter.add(yondooModel);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        }
                    }

                    if (listRowAdapter.size() > 0) {
                        HeaderItem header = new HeaderItem(pos, "Most Popular on: " + m.getTitle() + " - Free Access");
                        // Packs the provider and the favourites value into the description as
                        // provider$Favorite=value$, and keeps the shortcut URL in the content
                        // description.
                        header.setDescription(m.getProvider() + "$Favorite=" + m.getFavorites() + "$");
                        header.setContentDescription(m.getShortcutUrl());
                        sampleAdapter.add(pos++, new ListRow(header, listRowAdapter));
                    }
                }
            }
            // Assumes the fragment in the container is a YFFragment, and replaces all of its rows
            // at once.
            Fragment yFFragment = getSupportFragmentManager().findFragmentById(R.id.yf_container);
            ((YFFragment) yFFragment).mRowsAdapter.setItems(sampleAdapter.unmodifiableList(), null);

        }
    }

    @Override
    public void handleOnBackPressed() {
        boolean isSelectedFirstPage = false;
        try {
            int posSelected = mBrowseFragment.getRowsSupportFragment().getSelectedPosition();
            ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) mBrowseFragment.getRowsSupportFragment().getRowViewHolder(posSelected);
            int posSelected1 = vh.getSelectedPosition();

            if (posSelected1 == 0) {
                isSelectedFirstPage = false;

            } else {
                isSelectedFirstPage = true;

                mBrowseFragment.getRowsSupportFragment().setSelectedPosition(posSelected, true, new ListRowPresenter.SelectItemViewHolderTask(0));
                // Resets the poster after a 200 ms delay.
                new Handler().postDelayed(() -> mBrowseFragment.setFirstPosterView(), 200);

            }
        } catch (Exception e) {
            Logger.e(e);
        }

        // A synthetic DPAD_DOWN goes through dispatchKeyEvent after 500 ms on both paths.
        new Handler().postDelayed(() -> {
            YFActivity.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        }, 500);
        if (!isSelectedFirstPage) {
            Bundle bundle;
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this);
            bundle = activityOptionsCompat.toBundle();
            Intent intent = new Intent(this, FinishActivity.class);
            startActivity(intent, bundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Records whether the header grid had focus at the previous key event, so the event that moves
     * focus out of the grid still gets default handling.
     */
    boolean oldFocus = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean hasFocus = mHorizontalGridView.hasFocus();

        Fragment yFFragment = getSupportFragmentManager().findFragmentById(R.id.yf_container);
        // With the grid focused, a key-down uses default handling and sets oldFocus. If focus then
        // leaves, the matching key-up still takes this path once, and oldFocus becomes false.
        if ((hasFocus && (event.getAction() == KeyEvent.ACTION_DOWN)) || oldFocus) {
            oldFocus = hasFocus;
            return super.dispatchKeyEvent(event);
        } else {
            oldFocus = hasFocus;
        }

        // Both the down and up events of DPAD_DOWN reach the fragment's handler.
        if (yFFragment instanceof YFFragment && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            return ((YFFragment) yFFragment).dispatchKeyEvent(event);
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                View v = getCurrentFocus();
                if (v != null) {
                    if (v.getId() == R.id.btnWatchNow || v.getId() == R.id.btnMoreInfo) {
                        focusOnWelveTro();
                        return true;
                    }
                }

            }
        }


        return super.dispatchKeyEvent(event);
    }

    /**
     * Moves focus to the same header value that setStyle passes to setHeaderMenuStyle.
     */
    private void focusOnWelveTro() {
        setHeaderSelection(mHorizontalGridView, "2");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 || requestCode == 2) {

            try {
                Fragment yFFragment = getSupportFragmentManager().findFragmentById(R.id.yf_container);
                if (yFFragment instanceof YFFragment) {
                    ((YFFragment) yFFragment).getVerticalGridView().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((YFFragment) yFFragment).getViewFocused().requestFocus();
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                Logger.e(ex);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the container's top margin before the static state is cleared.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) findViewById(R.id.yf_container).getLayoutParams();
        param.topMargin = 0;

        // Clears the shared pause flag and the trailer references so another instance starts
        // clean. Any pending scheduled start is not cancelled here.
        mYondooPause = false;
        if (videoCardView != null) {
            videoCardView.stopVideo();
        }
        videoUrl = null;
        videoCardView = null;
        try {
            // One unregister call removes the receiver for all three filters registered in
            // onCreate.
            if (styleReceiver != null) {
                unregisterReceiver(styleReceiver);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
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
        }

    }

    /**
     * Exactly one selector is marked selected. The rows are then rebuilt in the same way as
     * onItemClick, with index 5 keeping genre id 10749.
     */
    private void radioFilter(int id) {
        actionSelector1.setSelected(id == 0);
        actionSelector2.setSelected(id == 1);
        actionSelector3.setSelected(id == 2);
        actionSelector4.setSelected(id == 3);
        actionSelector5.setSelected(id == 4);
        actionSelector6.setSelected(id == 5);

        if (selectedObj != null) {
            int pos = 0;
            ArrayObjectAdapter sampleAdapter = new ArrayObjectAdapter(new CustomListRowPresenterNew(this, 0));
            if (selectedObj instanceof YondooResultModel) {
                for (YondooServiceModel m : ((YondooResultModel) selectedObj).getParentSectionSize()) {
                    YondooPresenter mGridPresenter = new YondooPresenter(activity);
                    mGridPresenter.setYondooListener(viewFocused -> playMovieTrailer());
                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(mGridPresenter);
                    List<YondooContentModel> yondooContentLst = m.getContent();
                    for (YondooContentModel yondooContentModel : yondooContentLst) {
                        for (YondooResultModel yondooModel : yondooContentModel.getResults()) {
                            if (id == 0) {
                                if (yondooModel != null)
                                    listRowAdapter.add(yondooModel);

                            } else {
                                try {
                                    if (yondooModel != null && yondooModel.getGenreIds() != null) {
                                        for (Integer genre : (yondooModel.getGenreIds())) {
                                            if (genre != null && (genre == 28) && id == 1) {
                                                listRowAdapter.add(yondooModel);
                                            } else if (genre != null && (genre == 35) && id == 2) {
                                                listRowAdapter.add(yondooModel);
                                            } else if (genre != null && (genre == 18) && id == 3) {
                                                listRowAdapter.add(yondooModel);
                                            } else if (genre != null && (genre == 10751) && id == 4) {
                                                listRowAdapter.add(yondooModel);
                                            } else if (genre != null && (genre == 10749) && id == 5) {
                                                listRowAdapter.add(yondooModel);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        }
                    }

                    if (listRowAdapter.size() > 0) {
                        // The title here ends with a trailing space, unlike the one built in
                        // onItemClick.
                        HeaderItem header = new HeaderItem(pos, "Most Popular on: " + m.getTitle() + " - Free Access ");
                        header.setDescription(m.getProvider() + "$Favorite=" + m.getFavorites() + "$");
                        header.setContentDescription(m.getShortcutUrl());
                        sampleAdapter.add(pos++, new ListRow(header, listRowAdapter));
                    }
                }
            }
            // Assumes a YFFragment is in the container, and replaces its rows with the filtered
            // set.
            Fragment yFFragment = getSupportFragmentManager().findFragmentById(R.id.yf_container);
            ((YFFragment) yFFragment).mRowsAdapter.setItems(sampleAdapter.unmodifiableList(), null);

        }
    }

    /**
     * The pause action only stops the trailer. The style-download and screen-on actions reapply
     * the style, and only on API level 24 or higher.
     */
    private class StyleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("ACTION_EPG_PLAYER_PAUSE")) {
                stopMovieTrailer();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setStyle();
            }

        }
    }
}
