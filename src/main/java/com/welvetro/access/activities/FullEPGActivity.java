/*
 * Runs a full-screen TV program guide: a grid of channel rows whose programs line up under a
 * shared half-hour time bar, a small preview player for the selected channel, and an info panel
 * for the focused program. The time bar and channel list are built on short-lived background
 * executors, and their results are posted to the main thread. A scheduler started in onResume
 * ticks the clock every second, and every five seconds it redraws the now-line, moves focus off
 * programs that have ended and rebuilds the grid once the first half hour has passed. Scrolling
 * the time bar to its end appends slots and each visible row's events for the next stretch of
 * time. Many fields are static (grid views, start and end times, selected channel and event), and
 * the selection is handed back through DataUtils when the guide pauses or closes.
 */
package com.welvetro.access.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ChannelProgramAdapter;
import com.welvetro.access.adapter.FullChannelAdapter;
import com.welvetro.access.adapter.FullChannelProgramAdapter;
import com.welvetro.access.adapter.TimebarAdapter;
import com.welvetro.access.comman.DataUtils;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.SearchChannelNumberHelper;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.ChannelEventCredit;
import com.welvetro.access.model.epg.ChannelInfo;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.model.playlist.PlaylistChannel;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleFullscreen;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.preference.AppPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FullEPGActivity extends MasterActivity implements ChannelProgramAdapter.ChannelListener {
    /**
     * Minutes elapsed since epgBaseTime. drawTimeline and onResume recompute it; it is public
     * static, so every instance and any other class read one shared value.
     */
    static public int scrollingDistance = 0;
    /**
     * Static handles to the channel-row grid and the header menu grid. Each onCreate reassigns
     * them, so they always point at the most recently created guide.
     */
    static public VerticalGridView rcvFullGuide;
    static public HorizontalGridView horizontalGridView;
    /**
     * Registered twice in onCreate, once per intent filter, and unregistered in destroy.
     */
    final private EPGDataReceiver epgDataReceiver = new EPGDataReceiver();
    /**
     * Scheduled every second by startHandler on a pool thread. updateClock itself hops to the UI
     * thread before touching views.
     */
    private final Runnable mUpdateClockTask = () -> FullEPGActivity.this.updateClock();

    /**
     * Start times in epoch millis of each 30-minute column of the time bar, in ascending order.
     * getTimebar appends a fresh range and the time-bar scroll listener extends it, so callers
     * clear it before a rebuild. mUpdateEPG treats index 0 and 1 as the start and end of the first
     * column.
     */
    public ArrayList<Long> timeSlot = new ArrayList<>();
    public RecyclerView hgvSmallTimebar;
    /**
     * Channel most recently set up for playback by updateChannel or updateInfoWindowBundle.
     */
    static public ChannelDataModel mChannelDataModel = null;
    CustomScrollListener customScrollListener;
    /**
     * Taken from the EPG-changed broadcast. When true the time bar spans four hours from the
     * current half hour instead of running to the end of the day.
     */
    private boolean is4HoursEPGDownloaded = false;
    /**
     * Set after the first load-more in four-hour mode has stretched the bar to the end of the
     * current day; from then on each load-more adds a whole following day.
     */
    private boolean isCurrentDayLoadingDone = false;
    /**
     * startingTime is the first slot's millis and is captured only while it is 0, so every rebuild
     * zeroes it first. endingTime is the end of the range the bar currently covers and marks where
     * load-more continues.
     */
    static public long startingTime = 0, endingTime = 0;
    public TextView mTxtChannelChanger;
    private ImageView bannerAds, feventPoster, actionLogo, channel_logo;
    public TextView currentTime, channel_name, channel_title, channel_description, channel_genre, channel_cast, channel_wtve, channel_info, nfChannelName1, nfChannelSubscribed1;
    public RelativeLayout nfContainer1;
    public ProgressBar loading;
    private PlayerView mPlayerView;
    private LinearLayout fullScreenContainer;
    private ExoPlayer mPlayer;
    private View layGuideProgress = null, layGuideContainer = null, separator;
    private LinearLayout topHeader;
    /**
     * Selected channel and event. They come from the launching intent, from DataUtils on resume,
     * or from the first focused program, and they are handed back on back-press and pause.
     */
    public static ChannelDataModel channelDataModel = null;
    public static ChannelEvent channelEvent = null;
    public static TextView txtProgramTime, txtProgramFilter;
    private ScheduledExecutorService scheduledExecutorService = null;
    /**
     * False while the guide is paused. It gates player setup and info-panel updates, and it is
     * static, so it is shared by all instances.
     */
    private static boolean isRunning = true;
    /**
     * Filter in effect at creation. Back-press and pause compare it with the current filter to
     * report whether the user changed it.
     */
    private int filterIndex = 0;

    public DefaultTrackSelector mTrackSelector;

    /**
     * Time that now-line offsets are measured from. setNextEPGRefreshTime sets it to the first
     * slot's start.
     */
    private long epgBaseTime = 0;
    //for timeline
    public View verticalTimeLine, horizontalTimeLine, diamondViewTimeLine;
    public FullChannelAdapter fullChannelAdapter;
    /**
     * Event whose info is shown, or null if that event had already ended when it was focused. The
     * load-more check and the auto-advance in mUpdateEPG need it to be non-null.
     */
    private ChannelEvent currentEvent = null;

    private SearchChannelNumberHelper searchChannelNumberHelper = null;
    /**
     * Kept so the next getTimebar call can detach it; otherwise each rebuild would stack another
     * load-more listener on the bar.
     */
    private RecyclerView.OnScrollListener timebarScrollListener = null;
    private ExoPlayUtils exoPlayUtils;
    /**
     * Time of the last key event that was let through, used to throttle repeated navigation keys.
     */
    private long mLastKeyDownTime;

    /**
     * Back on key-down starts the return to the subscription screen but still returns false, so
     * other handlers see the key. Centre is consumed only if the channel-number search wants it.
     */
    private final View.OnKeyListener onKeyListener = (v, keyCode, event) -> {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handleOnBackPressed();
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return FullEPGActivity.this.handleOKForChannelSearch();
            }
        }
        return false;
    };

    /**
     * Returns false when no search helper exists, which lets the OK key carry on with its normal
     * handling.
     */
    public boolean handleOKForChannelSearch() {
        if (searchChannelNumberHelper != null) {
            return searchChannelNumberHelper.handleOKForChannelSearch();
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        long now = System.currentTimeMillis();
        if (isNavigationKeyPressed(event.getKeyCode()) && isInputIgnoreRequired(now, mLastKeyDownTime))
            return true;
        mLastKeyDownTime = now;
        return super.dispatchKeyEvent(event);
    }

    /**
     * Rebuilds the guide from the current half hour. startingTime is zeroed so getTimebar records
     * the new first slot, the old bar adapter is dropped, the visible rows are rebound, the player
     * info is refreshed and the now-line is put back at the channel column edge.
     */
    private void updateEPGGrid() {
        startingTime = 0;
        timeSlot.clear();
        hgvSmallTimebar.setAdapter(null);
        getTimebar();

        // Cleared because the rebinds below may replace the rows' inner grids. The delayed task
        // rebuilds the list from the views as they stand afterwards.
        FullChannelAdapter.mHorizontalGridList.clear();
        int i = 0;
        try {
            // Each row view's tag holds its adapter position. A view without an Integer tag
            // throws, which ends the loop early and is only logged.
            for (; i < rcvFullGuide.getChildCount(); i++) {
                View childView = rcvFullGuide.getChildAt(i);
                int pos = (int) childView.getTag();
                fullChannelAdapter.notifyItemChanged(pos);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        updatePlayerInfo();
        resetTimeLine();
        // The 500 ms delay gives the rebound rows time to lay out their program grids before they
        // are collected. The handler runs on the calling thread's looper, and callers reach this
        // method on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    FullChannelAdapter.mHorizontalGridList.clear();
                    for (int i = 0; i < rcvFullGuide.getChildCount(); i++) {
                        View view = rcvFullGuide.getChildAt(i);
                        int pos = (int) view.getTag();
                        ChannelDataModel channelDataModel = fullChannelAdapter.getmItem().get(pos);
                        // A row's program grid is found by the view id channelPosition × 20000.
                        // For example, channelPosition 3 looks for id 60000, and a row without
                        // that view is skipped.
                        RecyclerView recyclerView = view.findViewById(channelDataModel.channelPosition * 20000);
                        if (recyclerView != null) {
                            FullChannelAdapter.mHorizontalGridList.add(recyclerView);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }, 500);
    }

    /**
     * Looks up a channel by number in the current adapter's list and moves focus to it. When
     * numbers repeat, the last match wins because index is overwritten on each hit. It returns
     * true as soon as a match is found, before the posted focus step has run.
     */
    private boolean jumpToSelectedChannel(int channelNum) {
        try {
            int index = -1;
            if (rcvFullGuide.getAdapter() instanceof FullChannelAdapter) {
                List<ChannelDataModel> channelDataModels = ((FullChannelAdapter) rcvFullGuide.getAdapter()).getmItem();
                if (channelDataModels != null) {
                    int i = 0;
                    try {
                        for (ChannelDataModel dataModel : channelDataModels) {
                            if (dataModel.getChannelNumber() == channelNum) {
                                index = i;
                            }
                            i++;
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }
            if (index != -1) {
                int finalIndex = index;
                // Posted so that scrolling and focusing happen after the current layout pass.
                rcvFullGuide.post(() -> {
                    try {
                        if (rcvFullGuide != null) {
                            // The time bar goes back to its first slot, so the jumped-to row shows
                            // its programs from the start.
                            hgvSmallTimebar.scrollToPosition(0);
                            View view = Objects.requireNonNull(rcvFullGuide.getLayoutManager()).findViewByPosition(finalIndex);
                            if (view != null) {
                                view.requestFocus(View.FOCUS_DOWN);
                            } else {
                                Objects.requireNonNull(rcvFullGuide.getLayoutManager()).scrollToPosition(finalIndex);
                                customScrollListener.setFocusIndex(finalIndex);
                                customScrollListener.setCustomScroll(true);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                });
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset because the field is static and would otherwise keep the first slot of an earlier
        // guide instance, which getTimebar would then keep.
        startingTime = 0;
        setContentView(R.layout.activity_fullepg);
        exoPlayUtils = new ExoPlayUtils(this);
        generateScreenOpen("FullEPGGuide", this.getClass().getSimpleName());

        // The same receiver is registered once for EPG updates and once for screen-on.
        registerBroadcastReceiver(activity, epgDataReceiver, new IntentFilter("ACTION_EPG_CHANGED"));
        registerBroadcastReceiver(activity, epgDataReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        customScrollListener = new CustomScrollListener();

        // Typed numbers with exactly five digits go to the special-code handler, for example
        // 12345; any other length is treated as a channel number, for example 105, and a miss
        // shows a not-found message.
        searchChannelNumberHelper = new SearchChannelNumberHelper() {
            @Override
            public void searchChannel(int channelNumber) {
                mTxtChannelChanger.animate().alpha(0f).setDuration(300);
                if (("" + channelNumber).length() == 5) {
                    FullEPGActivity.this.handleSpecialCode(channelNumber);
                } else {
                    boolean isChannelFound = jumpToSelectedChannel(channelNumber);
                    if (!isChannelFound) {
                        FullEPGActivity.this.showMessageToUser(String.format(Locale.ENGLISH, getString(R.string.channel_not_found), "" + channelNumber));
                    }
                }
            }
        };
        setSearchChannelNumberHelper(searchChannelNumberHelper, mTxtChannelChanger);
        FullEPGActivity.isRunning = true;

        fullScreenContainer = findViewById(R.id.fullScreenContainer);
        topHeader = findViewById(R.id.topHeader);
        horizontalGridView = findViewById(R.id.widget_grid_view);
        actionLogo = findViewById(R.id.actionLogo);
        ImageView menuButton = findViewById(R.id.menuButton);
        View menuSelector = findViewById(R.id.menuSelector);
        bannerAds = findViewById(R.id.bannerAds);
        separator = findViewById(R.id.separator);
        // The banner height comes from getViewHeight applied to 77.
        bannerAds.getLayoutParams().height = getViewHeight(77f);
        mPlayerView = findViewById(R.id.player1);
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        mPlayerView.setUseController(false);
        loading = findViewById(R.id.loading1);
        currentTime = findViewById(R.id.currentTime);
        channel_name = findViewById(R.id.channel_name);
        channel_title = findViewById(R.id.channel_title);
        channel_description = findViewById(R.id.channel_description);
        channel_genre = findViewById(R.id.channel_genre);
        channel_cast = findViewById(R.id.channel_cast);
        channel_wtve = findViewById(R.id.channel_wtve);
        channel_info = findViewById(R.id.channel_info);
        channel_logo = findViewById(R.id.channel_logo);
        feventPoster = findViewById(R.id.feventPoster);
        nfContainer1 = findViewById(R.id.nfContainer1);
        nfChannelName1 = findViewById(R.id.nfChannelName1);
        nfChannelSubscribed1 = findViewById(R.id.nfChannelSubscribed1);
        txtProgramTime = findViewById(R.id.txtProgramTime);
        txtProgramFilter = findViewById(R.id.txtProgramFilter);
        hgvSmallTimebar = findViewById(R.id.hgvSmallTimebar);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(FullEPGActivity.this, RecyclerView.HORIZONTAL, false);
        hgvSmallTimebar.setLayoutManager(layoutManager);
        rcvFullGuide = findViewById(R.id.rcvFullGuide);
        //setting horizontal timeline and vertical timeline
        verticalTimeLine = findViewById(R.id.verticalTimeLine);
        horizontalTimeLine = findViewById(R.id.horizontalTimeLine);
        diamondViewTimeLine = findViewById(R.id.diamondTimeLine);
        // Keeps five off-screen row views ready for reuse.
        rcvFullGuide.setItemViewCacheSize(5);

        rcvFullGuide.addOnScrollListener(customScrollListener);
        layGuideContainer = findViewById(R.id.layGuideContainer);
        layGuideProgress = findViewById(R.id.layGuideProgress);
        mTxtChannelChanger = findViewById(R.id.txtChannelChanger);
        // Keeps the focused row at the grid's alignment point except where that would scroll past
        // the first or last row.
        rcvFullGuide.setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE);
        setHeaderMenuStyle(horizontalGridView, "3");
        setHeaderToasterStyle(menuButton, menuSelector);

        // A caller can pass the program and channel to start on. updateInfoWindowBundle then fills
        // the panel and starts the preview if the channel is subscribed.
        if (this.getIntent().getExtras() != null) {
            channelEvent = (ChannelEvent) this.getIntent().getExtras().getSerializable("EVENT");
            channelDataModel = (ChannelDataModel) this.getIntent().getExtras().getSerializable("CHANNEL");
            updateInfoWindowBundle(channelDataModel, channelEvent);
        }
        searchChannelNumberHelper.setmTxtChannelChanger(mTxtChannelChanger);

        setStyle();

        updateClock();

        channel_name.setTypeface(getFont());
        channel_title.setTypeface(getFont());
        channel_description.setTypeface(getFont());
        channel_genre.setTypeface(getFont());
        channel_cast.setTypeface(getFont());
        channel_info.setTypeface(getFont());
        nfChannelName1.setTypeface(getFont());
        nfChannelSubscribed1.setTypeface(getFont());
        txtProgramFilter.setTypeface(getFont());
        txtProgramTime.setTypeface(getFont());
        // Filter remembered at creation so a later change can be detected.
        filterIndex = AppPreferences.loadFilter(activity);
        // Both calls start background work, so the time bar and the channel rows may arrive in
        // either order.
        getTimebar();
        loadProgramGuide();
        mPlayerView.setOnKeyListener(onKeyListener);
        txtProgramFilter.setOnKeyListener(onKeyListener);
        horizontalGridView.setOnKeyListener(onKeyListener);
        activity.uploadEPGuideLog();
    }

    /**
     * Finds the position whose channel_id matches. It returns 0, the first row, when there is no
     * match or when the loop throws, for example on a null id.
     */
    private int getSelectedChannelIndex(List<ChannelDataModel> allChannels, ChannelDataModel channelDataModel) {
        int index = 0;
        try {
            for (ChannelDataModel dataModel : allChannels) {
                if (channelDataModel.getChannel_id().equals(dataModel.getChannel_id())) {
                    return index;
                }
                index++;
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return 0;
    }

    /**
     * Finds the position in a copy sorted by channel name, ascending for sortOrder 0 and
     * descending for 1, and matches by channel number. For names B, A, C with target C the sorted
     * copy is A, B, C giving 2; reversed it is C, B, A giving 0. It returns 0 on a miss, and
     * allChannels itself is not reordered.
     */
    private int getSelectedChannelIndex(List<ChannelDataModel> allChannels, ChannelDataModel channelDataModel, int sortOrder) {
        ArrayList<ChannelDataModel> sortedArraylist = new ArrayList<>();
        sortedArraylist.addAll(allChannels);
        Collections.sort(sortedArraylist, new Comparator<ChannelDataModel>() {
            @Override
            public int compare(ChannelDataModel o1, ChannelDataModel o2) {
                return o1.getChannelName().compareTo(o2.getChannelName());
            }
        });
        if (sortOrder == 1) {
            Collections.reverse(sortedArraylist);
        }
        try {
            for (int k = 0; k < sortedArraylist.size(); k++) {
                if (sortedArraylist.get(k).getChannelNumber().equals(channelDataModel.getChannelNumber())) {
                    return k;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return 0;
    }

    /**
     * One event_width covers 60 minutes, so the pixel offset grows linearly. If event_width were
     * 300 px, 45 minutes would give 225 px.
     */
    private float calculateScrollingDistance(int minutes) {
        return getResources().getDimension(R.dimen.event_width) / 60 * minutes;
    }

    /**
     * Reads the shared style model on a new worker thread and applies colours, sizes and images on
     * the main thread. With body and header present it returns early. Otherwise it asks APIClient
     * for the style, whose success calls setStyle again, and meanwhile posts the default colours.
     */
    private void setStyle() {
        Handler handler = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null) {
                    StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                    StyleHeader styleHeader = SplashActivity.mStyleModel.getGlobals().getHeader();
                    StyleFullscreen styleFullscreen = SplashActivity.mStyleModel.getFullscreen();
                    if (styleFullscreen != null) {
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                        handler.post(() -> {
                            // The banner is loaded whenever a fullscreen style exists, even if
                            // body or header are missing and the code falls through to the style
                            // request.
                            ImageLoader.loadImage(FullEPGActivity.this, styleFullscreen.getBannerImage(), GenericTransitionOptions.with(R.anim.fade_in), options, bannerAds);
                        });
                    }
                    if (styleBody != null && styleHeader != null) {
                        handler.post(() -> {
                            try {
                                // Missing colours fall back to the given hex defaults. A parse
                                // failure resets only the container to colorPrimary and leaves the
                                // separator and header as far as they got.
                                separator.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getFocusColor(), "#ffffff")));
                                fullScreenContainer.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")));
                                topHeader.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleHeader.getBackgroundColor(), "#33284282")));
                            } catch (Exception e) {
                                Logger.e(e);
                                fullScreenContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                            }
                            try {
                                // Uses the first space-separated token with px removed, so "80px
                                // auto" gives 80; an empty value gives 92. A non-numeric value
                                // throws, is logged, and also skips the logo-height step below
                                // because both share this try.
                                if (styleHeader.getHeight().length() > 0) {
                                    String headerHeight = styleHeader.getHeight().split(" ")[0];
                                    headerHeight = headerHeight.replace("px", "");
                                    topHeader.getLayoutParams().height = getViewHeight(Integer.parseInt(headerHeight));
                                } else {
                                    String headerHeight = "92";
                                    topHeader.getLayoutParams().height = getViewHeight(Integer.parseInt(headerHeight));
                                }

                                if (styleHeader.getImageHeight().length() > 0) {
                                    // Uses the text before the first px, so "48px" gives 48; an
                                    // empty value gives 60.
                                    int imageHeight = Integer.parseInt(styleHeader.getImageHeight().split("px")[0]);
                                    actionLogo.getLayoutParams().height = getViewHeight(imageHeight);
                                } else {
                                    int imageHeight = 60;
                                    actionLogo.getLayoutParams().height = getViewHeight(imageHeight);
                                }
                            } catch (Exception e) {
                                Logger.e(e);
                            }

                            try {
                                List<StyleNavigation> styleNavigation = SplashActivity.mStyleModel.getGlobals().getHeader().getNavigation();
                                if (styleNavigation != null) {
                                    // A headerLogo extra on the intent takes precedence over the
                                    // logo from the navigation style.
                                    if (getIntent().hasExtra("headerLogo")) {
                                        String headerLogo = getIntent().getStringExtra("headerLogo");
                                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                                        ImageLoader.loadImage(activity, headerLogo, GenericTransitionOptions.with(R.anim.fade_in), options, actionLogo);
                                    } else {
                                        loadLogoImage(this, actionLogo, styleNavigation);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.e(e);
                                ExceptionHandler.recordException(e);
                            }
                        });
                        // Leaves the worker here so that neither the style request nor the default
                        // colours below run.
                        return;
                    }
                }
                // onSuccess re-runs the whole method to apply the fetched style; retries are
                // ignored.
                APIClient.getStyle(activity, new APIClient.StyleCallback() {
                    @Override
                    public void onSuccess() {
                        setStyle();
                    }

                    @Override
                    public void onRetry(int retryCount) {
                    }
                });
            } catch (Exception e) {
                Logger.e(e);
            }
            // Reached when no usable style was found or an exception was caught. The default
            // colours may later be overwritten if the fetched style arrives.
            handler.post(() -> {
                fullScreenContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                topHeader.setBackgroundColor(getResources().getColor(R.color.colorActionBackground, getTheme()));
            });
        });
    }

    // Builds the time slots of the time bar starting at the current half hour
    public void getTimebar() {
        // The slots are computed off the main thread. timeSlot, the adapter and the listener are
        // touched only in the posted block, while startingTime and endingTime are written from the
        // worker.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            ArrayList<Long> newSlots = new ArrayList<>();
            try {
                Calendar mStartTimeCalendar, mEndTimeCalendar;
                mStartTimeCalendar = Calendar.getInstance();
                mStartTimeCalendar.setTime(mStartTimeCalendar.getTime());
                // Rounds down to the half hour: 14:47 becomes 14:30 and 14:12 becomes 14:00.
                if (mStartTimeCalendar.get(Calendar.MINUTE) >= 30) {
                    mStartTimeCalendar.set(Calendar.MINUTE, 30);
                } else {
                    mStartTimeCalendar.set(Calendar.MINUTE, 0);
                }
                mStartTimeCalendar.set(Calendar.SECOND, 0);
                mStartTimeCalendar.set(Calendar.MILLISECOND, 0);
                mEndTimeCalendar = Calendar.getInstance();
                mEndTimeCalendar.setTime(mStartTimeCalendar.getTime());
                // Four-hour mode ends four hours after the rounded start. A 14:30 start ends at
                // 18:30 and yields eight slots, 14:30 through 18:00.
                if (is4HoursEPGDownloaded) {
                    mEndTimeCalendar.add(Calendar.HOUR_OF_DAY, 4);
                    if (mEndTimeCalendar.get(Calendar.MINUTE) > 30) {
                        mEndTimeCalendar.add(Calendar.MINUTE, 30);
                    } else {
                        mEndTimeCalendar.add(Calendar.MINUTE, 0);
                    }
                    mEndTimeCalendar.add(Calendar.SECOND, 0);
                } else {
                    mEndTimeCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    mEndTimeCalendar.set(Calendar.MINUTE, 59);
                    mEndTimeCalendar.set(Calendar.SECOND, 59);
                    if (mEndTimeCalendar.getTimeInMillis() - mStartTimeCalendar.getTimeInMillis() <= (6 * 3600 * 1000)) {
                        mEndTimeCalendar.add(Calendar.DATE, 1);
                    }
                }

                // Every slot start before the end is added, and startingTime takes only the first
                // one, and only when a caller has zeroed it.
                while (mEndTimeCalendar.after(mStartTimeCalendar)) {
                    newSlots.add(mStartTimeCalendar.getTimeInMillis());
                    if (startingTime == 0) {
                        startingTime = mStartTimeCalendar.getTimeInMillis();
                    }
                    mStartTimeCalendar.add(Calendar.MINUTE, 30);
                }
                endingTime = mEndTimeCalendar.getTimeInMillis();
            } catch (Exception e) {
                Logger.e(e);
            }
            // Makes the first slot the base for the now-line; the calendar built inside does not
            // change what is stored.
            setNextEPGRefreshTime(startingTime);
            mainHandler.post(() -> {
                // Appends rather than replaces, which is why rebuild paths clear timeSlot first.
                timeSlot.addAll(newSlots);
                TimebarAdapter timebarAdapter = new TimebarAdapter(FullEPGActivity.this, timeSlot, 1);
                hgvSmallTimebar.setAdapter(timebarAdapter);
                timebarAdapter.notifyDataSetChanged();
                // Loads more time slots and events when the time bar is scrolled to its end. The
                // listener from an earlier getTimebar call is removed first.
                if (timebarScrollListener != null)
                    hgvSmallTimebar.removeOnScrollListener(timebarScrollListener);
                // On each horizontal scroll of the bar, the listener decides whether more time
                // range is needed and, if so, extends both the bar and every collected row.
                timebarScrollListener = new RecyclerView.OnScrollListener() {
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Accumulates horizontal scroll in the shared static offset so
                        // refreshCarousal can scroll the bar back by the same amount; a callback
                        // with dx 0 resets it.
                        if (dx == 0) {
                            FullChannelAdapter.scroll_timebaroffset = 0;
                        } else {
                            FullChannelAdapter.scroll_timebaroffset = FullChannelAdapter.scroll_timebaroffset + dx;
                        }
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int total = linearLayoutManager.getItemCount();
                        int lastitem = linearLayoutManager.findLastVisibleItemPosition();
                        boolean isLoadMoreRequired = false;

                        // More range is needed when the current event runs past endingTime, or
                        // otherwise when the bar's last slot is visible. With no current event
                        // nothing loads.
                        if (FullEPGActivity.this.currentEvent != null) {
                            if (FullEPGActivity.this.currentEvent.getEventEnd() > FullEPGActivity.endingTime) {
                                isLoadMoreRequired = true;
                            } else isLoadMoreRequired = lastitem == total - 1;
                        }

                        if (isLoadMoreRequired) {
                            // If nothing is stored after the current event's end and the download
                            // is still Fetching, it gives up for now; a later scroll retries.
                            int count = DbManager.getInstance().getEventCount(FullEPGActivity.this.currentEvent.channelId, FullEPGActivity.this.currentEvent.getEventEnd());
                            if (count == 0 && AppPreferences.getPrefs(FullEPGActivity.this.activity, "isEPGDownloaded").equalsIgnoreCase("Fetching")) {
                                return;
                            }

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar endTimeCalendar = Calendar.getInstance();
                            Calendar startTimeCalendar = Calendar.getInstance();
                            endTimeCalendar.setTimeInMillis(endingTime);
                            // Steps back one slot from endingTime, so the day set below is the
                            // one the grid last covered; the new slots continue from endingTime.
                            endTimeCalendar.add(Calendar.MINUTE, -30);
                            Logger.e("End = " + simpleDateFormat.format(endTimeCalendar.getTime()) + " is4HoursEPGDownloaded=" + is4HoursEPGDownloaded + " isCurrentDayLoadingDone=" + isCurrentDayLoadingDone);
                            // First load-more in four-hour mode: it fills from endingTime to the
                            // end of that same day. With endingTime 18:30 it appends 18:30 through
                            // 23:30, eleven slots.
                            if (is4HoursEPGDownloaded && !isCurrentDayLoadingDone) {
                                startTimeCalendar.setTimeInMillis(endingTime);
                                endTimeCalendar.set(Calendar.HOUR_OF_DAY, 23);
                                endTimeCalendar.set(Calendar.MINUTE, 59);
                                endTimeCalendar.set(Calendar.SECOND, 59);
                                if (startTimeCalendar.get(Calendar.MINUTE) > 30) {
                                    startTimeCalendar.add(Calendar.MINUTE, 30);
                                } else {
                                    startTimeCalendar.add(Calendar.MINUTE, 0);
                                }
                                isCurrentDayLoadingDone = true;

                                Logger.e("11==> End = " + simpleDateFormat.format(endTimeCalendar.getTime()) + ",Start=" + simpleDateFormat.format(startTimeCalendar.getTime()));
                            } else {
                                endTimeCalendar.set(Calendar.HOUR_OF_DAY, 23);
                                endTimeCalendar.set(Calendar.MINUTE, 59);
                                endTimeCalendar.set(Calendar.SECOND, 59);
                                // The next day's slots run on from the loaded end. For example,
                                // after a day ending 23:59:59 the new slots are 00:00, 00:30 ...
                                // 23:30 of the following day.
                                endTimeCalendar.add(Calendar.DATE, 1);
                                startTimeCalendar.setTimeInMillis(endingTime);
                                // Dropping the seconds and adding a minute turns an end of
                                // 23:59:59 into 00:00:00 of the next day.
                                startTimeCalendar.set(Calendar.SECOND, 0);
                                startTimeCalendar.add(Calendar.MINUTE, 1);
                                Logger.e("1122 ?>> End = " + simpleDateFormat.format(endTimeCalendar.getTime()) + ",Start=" + simpleDateFormat.format(startTimeCalendar.getTime()));
                            }

                            // Appends every half hour from the new start up to, but not including,
                            // the new end.
                            while (endTimeCalendar.after(startTimeCalendar)) {
                                Logger.e("2>>" + simpleDateFormat.format(startTimeCalendar.getTime()) + " is4HoursEPGDownloaded=" + is4HoursEPGDownloaded);
                                timeSlot.add(startTimeCalendar.getTimeInMillis());
                                startTimeCalendar.add(Calendar.MINUTE, 30);
                            }
                            // Moves the covered end forward, so the next load-more continues from
                            // here and the row loop below reads this new day.
                            FullEPGActivity.endingTime = endTimeCalendar.getTimeInMillis();
                            // total was read before the appends, so the difference is exactly the
                            // number of slots added.
                            final int inserted = timeSlot.size() - total;
                            hgvSmallTimebar.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Every slot appended above is reported as inserted.
                                    Objects.requireNonNull(hgvSmallTimebar.getAdapter()).notifyItemRangeInserted(total, inserted);
                                }
                            });


                            // Each collected row grid is extended with the events of the day that
                            // contains the new endingTime.
                            for (RecyclerView recyclerView1 : FullChannelAdapter.mHorizontalGridList) {
                                if (recyclerView1.getAdapter() != null) {
                                    int position = recyclerView1.getAdapter().getItemCount() - 1; //Get last Position
                                    if (position >= 0) {
                                        ChannelEvent channelEvent = ((FullChannelProgramAdapter) recyclerView1.getAdapter()).getItem(position);//Get Last Channel Event
                                        // A row that already reaches the end of that day takes nothing
                                        // more (the rows are first loaded to the end of the time bar's
                                        // last day), so each day stands in it once.
                                        if (channelEvent.getEventEnd() >= DbManager.getEndTime(endingTime)) {
                                            continue;
                                        }
                                        // Loads that day's events for the row's channel; a day
                                        // without data gets one no-broadcasting placeholder
                                        // spanning the whole day.
                                        ArrayList<ChannelEvent> masterArrayList = new ArrayList<>(DbManager.getInstance().getDayWise(channelEvent.getChannelId(), DbManager.getStartTime(endingTime), DbManager.getEndTime(endingTime)));
                                        if (masterArrayList.size() == 0) {
                                            masterArrayList.add(MasterActivity.generateNoBroadcastingEvent(activity, DbManager.getStartTime(endingTime), DbManager.getEndTime(endingTime), channelEvent.getChannelId()));
                                        }
                                        if (masterArrayList.size() > 0) {
                                            ChannelEvent lastEvent = masterArrayList.get(masterArrayList.size() - 1);
                                            // Shortens the last event so it stops at the day end.
                                            // An event running 15 minutes past it loses 15
                                            // minutes, and integer division drops any part minute.
                                            if (lastEvent.getEventEnd() >= DbManager.getEndTime(endingTime)) {
                                                long diff = Math.abs(lastEvent.getEventEnd() - DbManager.getEndTime(endingTime));
                                                int min = (int) (diff / 60000);
                                                lastEvent.setDuration(lastEvent.getDuration() - min);
                                            }
                                            masterArrayList.set(masterArrayList.size() - 1, lastEvent);

                                            FullChannelProgramAdapter channelProgramAdapter = (FullChannelProgramAdapter) recyclerView1.getAdapter();
                                            channelProgramAdapter.addItems(masterArrayList);
                                            // The adapter notifications run on the row's next
                                            // frame rather than inside this scroll callback.
                                            recyclerView1.post(() -> {
                                                channelProgramAdapter.notifyItemChanged(position);
                                                channelProgramAdapter.notifyItemRangeInserted(position + 1, masterArrayList.size() - 1);
                                            });
                                        }
                                    }
                                }
                            }

                        }
                    }
                };
                hgvSmallTimebar.addOnScrollListener(timebarScrollListener);

            });
        });
    }

    /**
     * Writes the header line as number | name | title, for example "105 | News | Evening Report".
     */
    private void setPlayerInfo(ChannelDataModel channelDataModel, ChannelEvent event) {
        stringDecode(channel_name, channelDataModel.getChannelNumber() + " | " + channelDataModel.getChannelName() + " | " + event.getTitle());
    }

    /**
     * Installs a fresh row adapter for the given channel list, optionally moves focus to the
     * selected channel, and labels the filter button.
     */
    public void applyFilter(List<ChannelDataModel> allChannels, boolean setFocus) {
        FullChannelAdapter channelAdapter = new FullChannelAdapter(this, allChannels, hgvSmallTimebar);

        channelAdapter.setChannelListener(this);
        fullChannelAdapter = channelAdapter;

        rcvFullGuide.setAdapter(channelAdapter);
        channelAdapter.notifyDataSetChanged();
        if (setFocus) {
            rcvFullGuide.post(() -> {
                try {
                    int index;
                    // With no selection the first channel is chosen; an empty list throws here,
                    // and the error is only logged.
                    if (channelDataModel == null) {
                        channelDataModel = allChannels.get(0);
                    }
                    index = getSelectedChannelIndex(allChannels, channelDataModel);
                    int filterVal1 = AppPreferences.loadFilter(activity);
                    // Filters 3 and 4 show channels sorted by name, so the position is taken from
                    // the name-sorted order, ascending for 3 and descending for 4.
                    if (filterVal1 == 3 || filterVal1 == 4) {
                        index = getSelectedChannelIndex(allChannels, channelDataModel, filterVal1 == 3 ? 0 : 1);
                    }
                    // The header line shows the program airing now on the selected channel, if the
                    // database has one.
                    ChannelEvent channelEvent1 = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                    if (channelEvent1 != null)
                        setPlayerInfo(channelDataModel, channelEvent1);
                    View view = Objects.requireNonNull(rcvFullGuide.getLayoutManager()).findViewByPosition(index);
                    if (view != null) {
                        view.requestFocus(View.FOCUS_DOWN);
                    } else {
                        // The row is not laid out yet, so the grid scrolls to it and a new
                        // listener focuses it. That listener stays attached but goes idle after
                        // its first successful focus.
                        int index1 = getSelectedChannelIndex(allChannels, channelDataModel);
                        if (filterVal1 == 3 || filterVal1 == 4) {
                            index1 = getSelectedChannelIndex(allChannels, channelDataModel, filterVal1 == 3 ? 0 : 1);
                        }
                        Objects.requireNonNull(rcvFullGuide.getLayoutManager()).scrollToPosition(index1);
                        rcvFullGuide.addOnScrollListener(new CustomScrollListener(true, index1));
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            });
        }


        // Filters 3 and 4 share the sort label; a value outside 0–4 leaves the text unchanged.
        int filterVal = AppPreferences.loadFilter(activity);
        if (filterVal == 3) {
            txtProgramFilter.setText(R.string.sort);
        } else if (filterVal == 4) {
            txtProgramFilter.setText(R.string.sort);
        } else if (filterVal == 2) {
            txtProgramFilter.setText(R.string.favorites);
        } else if (filterVal == 1) {
            txtProgramFilter.setText(R.string.subscribed);
        } else if (filterVal == 0) {
            txtProgramFilter.setText(R.string.all);
        }
    }

    /**
     * Loads channels for the saved filter on a worker thread: 3 ascending, 4 descending, 0 all,
     * and any other value uses getChannels. It also replaces SubscriptionActivity's shared
     * playlist with the same list before applying it on the main thread.
     */
    private void fillChannel(boolean setFocus) {
        Handler handler = new Handler(Looper.getMainLooper());
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<ChannelDataModel> adapterList = new ArrayList<>();
            int filterVal = AppPreferences.loadFilter(activity);
            if (filterVal == 3) {
                adapterList.addAll(DbManager.getInstance().getAscChannel());
            } else if (filterVal == 4) {
                adapterList.addAll(DbManager.getInstance().getDescChannels());
            } else if (filterVal == 0) {
                adapterList.addAll(DbManager.getInstance().getAllChannels());
            } else {
                adapterList.addAll(DbManager.getInstance().getChannels());
            }
            SubscriptionActivity.subscriptionPlaylist = new PlaylistChannel();
            SubscriptionActivity.subscriptionPlaylist.add(adapterList);
            handler.post(() -> {
                applyFilter(adapterList, setFocus);
            });
        });
    }

    /**
     * Shows the progress view until the database holds channels. With none it stays there and
     * returns without filling; the EPG-changed broadcast calls this again once data has arrived.
     */
    public void loadProgramGuide() {
        txtProgramTime.setText(new SimpleDateFormat("EEE MM/dd").format(new Date()));
        layGuideProgress.setVisibility(View.VISIBLE);
        layGuideContainer.setVisibility(View.GONE);
        if (DbManager.getInstance().getChannelCount() > 0) {
            layGuideContainer.setVisibility(View.VISIBLE);
            layGuideProgress.setVisibility(View.GONE);
        } else {
            return;
        }
        fillChannel(true);
        txtProgramFilter.setTextColor(getResources().getColor(R.color.colorMidGray, getTheme()));
        // The filter button turns white while focused and mid-gray otherwise.
        txtProgramFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtProgramFilter.setTextColor(getResources().getColor(R.color.colorWhite, getTheme()));
                } else {
                    txtProgramFilter.setTextColor(getResources().getColor(R.color.colorMidGray, getTheme()));
                }
            }
        });
    }

    /**
     * The formatter's calendar holds the instant the formatter was created, and GMT only changes
     * its zone, so the label shows the current time in the device's default zone. This runs from a
     * pool thread, hence the hop to the UI thread.
     */
    private void updateClock() {
        DateFormat df = DateFormat.getTimeInstance();
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar calendar = df.getCalendar();
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        activity.runOnUiThread(() -> {
            currentTime.setText(dateFormat.format(calendar.getTime()));
            currentTime.setTypeface(getFont());
        });
    }

    /**
     * Only the end is compared: the slot has ended once the current time reaches e, and s is
     * ignored.
     */
    private boolean hasSlotEnded(final Date s, final Date e) {
        final Calendar date = Calendar.getInstance();
        final Date now = date.getTime();
        return now.getTime() >= e.getTime();
    }

    /**
     * Places the now-line: minutes since epgBaseTime become pixels to the right of the channel
     * column. With channel_width 200, distance 150 and a 20 px diamond, the vertical line sits at
     * 350, the diamond at 341 and the horizontal bar is 150 wide.
     */
    public void drawTimeline() {
        Calendar calendar = Calendar.getInstance();
        final Resources res = getResources();
        int diamondSize = (int) res.getDimension(R.dimen.timeline_diamond_size);
        scrollingDistance = (int) TimeUnit.MILLISECONDS.toMinutes(calendar.getTimeInMillis() - epgBaseTime);
        int distance = (int) calculateScrollingDistance(scrollingDistance);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) verticalTimeLine.getLayoutParams();
        int left = (int) res.getDimension(R.dimen.channel_width) + distance;
        layoutParams.setMargins(left, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        verticalTimeLine.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) diamondViewTimeLine.getLayoutParams();
        left = left - diamondSize / 2 + 1;
        layoutParams.setMargins(left, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        diamondViewTimeLine.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams oldLayoutParam = (RelativeLayout.LayoutParams) horizontalTimeLine.getLayoutParams();
        oldLayoutParam.width = distance;
        oldLayoutParam.setMargins((int) (res.getDimension(R.dimen.channel_width)), oldLayoutParam.topMargin, diamondSize, oldLayoutParam.bottomMargin);
        horizontalTimeLine.setLayoutParams(oldLayoutParam);
    }

    /**
     * Puts the now-line back at the channel column edge with a zero-width bar; the next
     * drawTimeline tick moves it again. Here the diamond is offset by half its size without the
     * extra pixel.
     */
    private void resetTimeLine() {
        final Resources res = getResources();
        int diamondSize = (int) res.getDimension(R.dimen.timeline_diamond_size);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) verticalTimeLine.getLayoutParams();
        layoutParams.setMargins((int) (res.getDimension(R.dimen.channel_width)), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        verticalTimeLine.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) diamondViewTimeLine.getLayoutParams();
        int left = (int) getResources().getDimension(R.dimen.channel_width) - diamondSize / 2;
        layoutParams.setMargins(left, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        diamondViewTimeLine.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams oldLayoutParam = (RelativeLayout.LayoutParams) horizontalTimeLine.getLayoutParams();
        oldLayoutParam.width = 0;
        oldLayoutParam.setMargins((int) (res.getDimension(R.dimen.channel_width)), oldLayoutParam.topMargin, diamondSize, oldLayoutParam.bottomMargin);
        horizontalTimeLine.setLayoutParams(oldLayoutParam);
    }

    /**
     * If no channel is selected yet, the first subscribed channel is chosen, and an empty or null
     * result is reported to Crashlytics. A selection that is still null then throws inside the try
     * and is only logged.
     */
    private void updatePlayerInfo() {
        if (channelDataModel == null) {
            ArrayList<ChannelDataModel> channelDataModels = (ArrayList<ChannelDataModel>) DbManager.getInstance().getSubscribedChannels();
            if (channelDataModels == null) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("updatePlayerInfo: channelDataModel is null for EPGFragment"));
            } else if (channelDataModels.size() == 0) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("updatePlayerInfo: channelDataModel is null for EPGFragment"));
            } else {
                channelDataModel = channelDataModels.get(0);
            }
        }
        try {
            ChannelEvent channelEvent = DbManager.getInstance().getCurrentEvent(FullEPGActivity.channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
            showEPGInfo(channelDataModel, channelEvent);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        Logger.e("FullEPG OnResume =" + SubscriptionActivity.isRequiredToPause);
        if (SubscriptionActivity.isRequiredToPause) {
            Calendar calendar = Calendar.getInstance();
            scrollingDistance = (int) TimeUnit.MILLISECONDS.toMinutes(calendar.getTimeInMillis() - epgBaseTime);
            if (scrollingDistance > 31) {
                updateEPGGrid();
            }
            FullEPGActivity.isRunning = true;
            updateClock();
            startHandler();
            updatePlayback();
        }
        SubscriptionActivity.isRequiredToPause = true;
    }

    /**
     * Creates a pool only when none is live. The clock ticks after one second and then every
     * second; the guide task runs at once and then every five seconds.
     */
    private void startHandler() {
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newScheduledThreadPool(3);
        }
        scheduledExecutorService.scheduleWithFixedDelay(mUpdateClockTask, 1, 1, TimeUnit.SECONDS);
        scheduledExecutorService.scheduleWithFixedDelay(mUpdateEPG, 0, 5, TimeUnit.SECONDS);
    }

    /**
     * Consumes the selection stashed in DataUtils by another screen, applies and focuses it, then
     * clears it so it is applied only once.
     */
    private void updatePlayback() {
        try {
            ChannelInfo channelInfo = DataUtils.getInstance().getChannelInfo();
            if (channelInfo != null) {
                channelDataModel = channelInfo.getChannelDataModel();
                channelEvent = channelInfo.getChannelEvent();
                updateInfoWindowBundle(channelDataModel, channelEvent);
                setEpgFocus();
                DataUtils.getInstance().setChannelInfo(null);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Reloads the channel list for the saved filter on a worker thread (2 favourites, 1
     * subscribed, anything else all) and then focuses the selected row, scrolling to it first if
     * it is not laid out.
     */
    private void setEpgFocus() {
        try {
            Executor executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                ArrayList<ChannelDataModel> allChannels = new ArrayList<>();
                int filterVal = AppPreferences.loadFilter(activity);
                if (filterVal == 2) {
                    allChannels.addAll(DbManager.getInstance().getFavoriteChannels());
                } else if (filterVal == 1) {
                    allChannels.addAll(DbManager.getInstance().getSubscribedChannels());
                } else {
                    allChannels.addAll(DbManager.getInstance().getAllChannels());
                }
                rcvFullGuide.post(() -> {
                    try {
                        int index = getSelectedChannelIndex(allChannels, channelDataModel);
                        int filter = AppPreferences.loadFilter(activity);
                        if (filter == 3 || filter == 4) {
                            index = getSelectedChannelIndex(allChannels, channelDataModel, filter == 3 ? 0 : 1);
                        }
                        View view = Objects.requireNonNull(rcvFullGuide.getLayoutManager()).findViewByPosition(index);
                        if (view != null) {
                            view.requestFocus(View.FOCUS_DOWN);
                        } else {
                            Objects.requireNonNull(rcvFullGuide.getLayoutManager()).scrollToPosition(index);

                            customScrollListener.setCustomScroll(true);
                            customScrollListener.setFocusIndex(index);
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                });
            });
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Stores the base for now-line offsets; the calendar computed afterwards is local and is not
     * kept.
     */
    private void setNextEPGRefreshTime(long date) {
        epgBaseTime = date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int min = calendar.get(Calendar.MINUTE);
        if (min >= 30 && min <= 59) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 1);
        } else {
            calendar.set(Calendar.MINUTE, 31);
        }
    }

    /**
     * Runs on the UI thread every five seconds: it redraws the now-line, moves focus off a program
     * that has ended, and rebuilds the grid once the first column is over.
     */
    final private Runnable mUpdateEPG = new Runnable() {
        public void run() {
            runOnUiThread(() -> {
                Calendar calendar = Calendar.getInstance();
                FullEPGActivity.this.drawTimeline();

                if (currentEvent != null && currentEventIndex != -1) {
                    try {
                        DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        Date endTime = srcDf.parse(currentEvent.getProgramend());
                        calendar = Calendar.getInstance();
                        if (timeSlot.size() > 0) {
                            // Advances only if the event ended more than a minute before the first
                            // column ends, and not on an exact :00 or :30 minute. With the first
                            // column 14:00–14:30 and an event ending at 14:10, at 14:11 focus
                            // moves to the next program in that row.
                            long endDate = timeSlot.get(1);
                            if ((endDate - endTime.getTime() > 60000) && calendar.getTimeInMillis() >= endTime.getTime()) {
                                int min = calendar.get(Calendar.MINUTE);
                                if (min != 30 && min != 0 && calendar.getTimeInMillis() >= endTime.getTime()) {
                                    // Move the focus to the next program once the current one has ended
                                    View view = findViewById(FullChannelProgramAdapter.getDynamicId(currentEvent.channelIndex, currentEvent.programIndex + 1));
                                    if (view != null) {
                                        view.requestFocus();
                                    }
                                    updatePlayerInfo();
                                }
                            }
                        }
                    } catch (ParseException e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(e);
                    }
                }


                // Once the current time reaches the second slot, the first column lies in the past
                // and the grid is rebuilt from the new half hour.
                if (timeSlot.size() > 0) {
                    try {
                        Date startDate = new Date(timeSlot.get(0));
                        Date endDate = new Date(timeSlot.get(1));
                        boolean hasEnded = hasSlotEnded(startDate, endDate);
                        if (hasEnded) {
                            updateEPGGrid();
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(e);
                    }
                }
            });
        }
    };

    @Override
    public void refreshCarousal(int direction) {
        try {
            if (fullChannelAdapter == null) return;
            if (fullChannelAdapter.isScrolling()) return;
            if (rcvFullGuide != null) {
                int lastIndex = 0;
                if (fullChannelAdapter.getmItem() != null && fullChannelAdapter.getmItem().size() > 0) {
                    lastIndex = fullChannelAdapter.getmItem().size() - 1;
                }
                lastIndex = direction == KeyEvent.KEYCODE_DPAD_DOWN ? 0 : lastIndex;
                View view = Objects.requireNonNull(rcvFullGuide.getLayoutManager()).findViewByPosition(lastIndex);
                FullChannelAdapter.isKEYUPDOWN = true;
                if (FullChannelAdapter.scroll_timebaroffset > 0) {
                    FullChannelAdapter.timeView.scrollBy(-FullChannelAdapter.scroll_timebaroffset, 0);
                }
                for (RecyclerView recyclerView1 : FullChannelAdapter.mHorizontalGridList) {
                    recyclerView1.scrollToPosition(0);
                }
                if (view != null) {
                    view.requestFocus(View.FOCUS_DOWN);
                } else {
                    // The target row is off screen, so the grid scrolls on the next message and
                    // customScrollListener focuses it when the scroll reports.
                    int i1 = lastIndex;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Objects.requireNonNull(rcvFullGuide.getLayoutManager()).scrollToPosition(i1);
                            customScrollListener.setFocusIndex(i1);
                            customScrollListener.setCustomScroll(true);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void channelSelected(ChannelDataModel channelDataModel) {
    }

    @Override
    public void channelFocused(ChannelDataModel channelDataModel) {
    }

    /**
     * Only index is stored; -1 means there is no current event and turns off auto-advance in
     * mUpdateEPG.
     */
    public void setCurrentEventIndex(int index, int channelIndex) {
        currentEventIndex = index;
    }

    private int currentEventIndex = -1;

    /**
     * Fills the info panel for a focused program. It does nothing while paused. If nothing was
     * selected yet it adopts this channel and event, which also starts the preview.
     */
    public void updateInfoWindow(ChannelDataModel dataModel, final ChannelEvent event) {
        if (!isRunning) {
            return;
        }

        channel_title.setText(event.getTitle());
        channel_description.setText(event.getDescription());
        if (channelDataModel == null || channelEvent == null) {
            channelEvent = event;
            channelDataModel = dataModel;
            updateInfoWindowBundle(channelDataModel, channelEvent);
        }


        if (FullEPGActivity.isRunning) {
            try {
                DataUtils.getInstance().setFocusedChannel(dataModel.getChannelNumber());
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        try {
            Date startTime = srcDf.parse(event.getProgramstart());
            Date endTime = srcDf.parse(event.getProgramend());
            Date now = new Date();
            // An event that has already ended is not kept as the current event, so it neither
            // triggers load-more nor auto-advance.
            if (now.after(endTime)) {
                currentEvent = null;
                currentEventIndex = -1;
            } else {
                currentEvent = event;
            }
            drawTimeline();
            // The now-line is hidden for programs starting more than 30 minutes after the first
            // slot. With a 14:00 first slot, a 14:45 program hides it and a 14:30 program keeps
            // it.
            if (startTime.getTime() > startingTime + (30 * 60000)) {
                verticalTimeLine.setVisibility(View.GONE);
                diamondViewTimeLine.setVisibility(View.GONE);
            } else {
                verticalTimeLine.setVisibility(View.VISIBLE);
                diamondViewTimeLine.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        // The on-demand note appears only for subscribed channels whose epg_map_id is listed in
        // YFActivity.mAppChannelID.
        if (YFActivity.mAppChannelID.contains(String.valueOf(dataModel.getEpg_map_id())) && dataModel.getSubscribed().equalsIgnoreCase("true")) {
            channel_wtve.setText(R.string.on_demand_this_channel);
            channel_wtve.setVisibility(View.VISIBLE);
        } else {
            channel_wtve.setVisibility(View.GONE);
        }

        // The list's brackets and any periods are stripped from its text form, so [Drama, Comedy]
        // shows as "Genre: Drama, Comedy".
        if (event.getEventCategory().size() > 0 && channelEvent.getEventCategoryString().trim().length() > 0) {
            String genre = event.getEventCategory().toString().replace(", ", ", ");
            genre = genre.replaceAll("[\\[.\\]]", "");
            channel_genre.setText("Genre: " + genre);
            channel_genre.setVisibility(View.VISIBLE);
        } else {
            channel_genre.setVisibility(View.GONE);
        }

        // Names from every credit are flattened into one list and cleaned the same way as the
        // genre.
        if (event.getEventCredits().size() > 0) {
            List<String> actorList = new ArrayList<>();
            for (ChannelEventCredit credit : event.getEventCredits()) {
                actorList.addAll(credit.getName());
            }
            String actor = actorList.toString().replace(", ", ", ");
            actor = actor.replaceAll("[\\[.\\]]", "");
            channel_cast.setText("Cast: " + actor);
            channel_cast.setVisibility(View.VISIBLE);
        } else {
            channel_cast.setVisibility(View.GONE);
        }

        try {
            Date startTime = srcDf.parse(event.getProgramstart());
            Date endTime = srcDf.parse(event.getProgramend());
            // The duration is split into hours and minutes, each padded to width 2: a 20:00–21:35
            // program shows " 1h 35m".
            SimpleDateFormat currentFormat = new SimpleDateFormat("EEE MM/dd");
            txtProgramTime.setText(currentFormat.format(startTime));
            long different = endTime.getTime() - startTime.getTime();
            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;
            long elapsedMinutes = different / minutesInMilli;
            String timeString = String.format("%2dh %2dm", elapsedHours, elapsedMinutes);
            channel_info.setText(dateFormat.format(startTime) + " - " + dateFormat.format(endTime) + " | " + timeString + " | " + event.getYear());
        } catch (ParseException e) {
            Logger.e(e);
        }
        // The channel logo and the poster share one option set, with the same placeholder and
        // error image.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_action_bird).error(R.drawable.ic_action_bird);
        ImageLoader.loadImage(this, getChannelLogoUrl(dataModel), GenericTransitionOptions.with(R.anim.fade_in), options, channel_logo);
        ImageLoader.loadImage(this, event.getPoster(), GenericTransitionOptions.with(R.anim.fade_in), options, feventPoster);
    }

    /**
     * Switches the existing preview to another channel without rebuilding the player. The current
     * media is cleared first, then either the not-subscribed panel is shown or the new stream is
     * set and prepared.
     */
    public void updateChannel(ChannelDataModel channelDataModel, ChannelEvent channelEvent) {
        if (channelDataModel == null || channelEvent == null) {
            return;
        }
        if (FullEPGActivity.isRunning) {
            try {
                DataUtils.getInstance().setFocusedChannel(channelDataModel.getChannelNumber());
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        mPlayer.stop();
        mPlayer.clearMediaItems();

        if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
            nfContainer1.setVisibility(View.VISIBLE);
            nfChannelName1.setText(channelDataModel.getChannelName());
            loading.setVisibility(View.GONE);
        } else {
            nfContainer1.setVisibility(View.GONE);
            mChannelDataModel = channelDataModel;
            StreamDataModel streamDataModel = getStreamData(channelDataModel.getChannelId());
            Logger.e("Update Channel FullEPGPlayer: " + streamDataModel);
            // The stream URL is recorded on the channel so the EPG-changed receiver can tell when
            // it changes.
            channelDataModel.setPlaybackUrl(streamDataModel.getStream_url());
            MediaItem mediaItem = exoPlayUtils.createMediaItem(getEdgeCacheUrl(streamDataModel), channelDataModel.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
            mPlayer.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));
            mPlayer.setPlayWhenReady(true);
            mPlayer.prepare();
        }
        showEPGInfo(channelDataModel, channelEvent);
    }


    /**
     * Like updateChannel, but rebuilds the player through configPlayback, and releases it entirely
     * for an unsubscribed channel.
     */
    public void updateInfoWindowBundle(ChannelDataModel channelDataModel, ChannelEvent channelEvent) {
        if (channelDataModel == null || channelEvent == null) {
            return;
        }
        if (FullEPGActivity.isRunning) {
            try {
                DataUtils.getInstance().setFocusedChannel(channelDataModel.getChannelNumber());
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
            nfContainer1.setVisibility(View.VISIBLE);
            nfChannelName1.setText(channelDataModel.getChannelName());
            loading.setVisibility(View.GONE);
            releasePlayer();
        } else {
            nfContainer1.setVisibility(View.GONE);
            mChannelDataModel = channelDataModel;
            configPlayback(mChannelDataModel);
        }
        showEPGInfo(channelDataModel, channelEvent);
    }

    /**
     * First resets the panel to no-data text for the channel, then overwrites the fields the event
     * provides. Genre and cast keep their earlier visibility during the reset.
     */
    public void showEPGInfo(ChannelDataModel channelDataModel, ChannelEvent channelEvent) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_action_bird).error(R.drawable.ic_action_bird);
        if (channelDataModel != null) {
            setPlayerInfo(channelDataModel, channelEvent);
            ImageLoader.loadImage(FullEPGActivity.this, getChannelLogoUrl(channelDataModel), GenericTransitionOptions.with(R.anim.fade_in), options, FullEPGActivity.this.channel_logo);
            FullEPGActivity.this.channel_title.setText(R.string.no_data_found);
            FullEPGActivity.this.channel_description.setText(R.string.no_data_found);
            FullEPGActivity.this.channel_info.setText(R.string.no_data_found);
            FullEPGActivity.this.channel_genre.setText(R.string.no_data_found);
            FullEPGActivity.this.channel_cast.setText(R.string.no_data_found);
            if (YFActivity.mAppChannelID.contains(String.valueOf(channelDataModel.getEpg_map_id())) && channelDataModel.getSubscribed().equalsIgnoreCase("true")) {
                channel_wtve.setText(R.string.on_demand_this_channel);
                channel_wtve.setVisibility(View.VISIBLE);
            } else {
                channel_wtve.setVisibility(View.GONE);
            }
        }
        if (channelEvent != null) {
            setPlayerInfo(channelDataModel, channelEvent);
            FullEPGActivity.this.channel_title.setText(channelEvent.getTitle());
            FullEPGActivity.this.channel_description.setText(channelEvent.getDescription());

            if (channelEvent.getEventCategory().size() > 0 && channelEvent.getEventCategoryString().trim().length() > 0) {
                String genre = channelEvent.getEventCategory().toString().replace(", ", ", ");
                genre = genre.replaceAll("[\\[.\\]]", "");
                channel_genre.setText("Genre: " + genre);
                channel_genre.setVisibility(View.VISIBLE);
            } else {
                channel_genre.setVisibility(View.GONE);
            }

            if (channelEvent.getEventCredits().size() > 0) {
                List<String> actorList = new ArrayList<>();
                for (ChannelEventCredit credit : channelEvent.getEventCredits()) {
                    actorList.addAll(credit.getName());
                }
                String actor = actorList.toString().replace(", ", ", ");
                actor = actor.replaceAll("[\\[.\\]]", "");
                channel_cast.setText("Cast: " + actor);
                channel_cast.setVisibility(View.VISIBLE);
            } else {
                channel_cast.setVisibility(View.GONE);
            }

            DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
            try {
                Date startTime = srcDf.parse(channelEvent.getProgramstart());
                Date endTime = srcDf.parse(channelEvent.getProgramend());
                long different = endTime.getTime() - startTime.getTime();
                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;
                long elapsedHours = different / hoursInMilli;
                different = different % hoursInMilli;
                long elapsedMinutes = different / minutesInMilli;
                String timeString = String.format("%2dh %2dm", elapsedHours, elapsedMinutes);
                channel_info.setText(dateFormat.format(startTime) + " - " + dateFormat.format(endTime) + " | " + timeString + " | " + channelEvent.getYear());
            } catch (ParseException e) {
                Logger.e(e);
            }
            ImageLoader.loadImage(FullEPGActivity.this, channelEvent.getPoster(), GenericTransitionOptions.with(R.anim.fade_in), options, FullEPGActivity.this.feventPoster);
        }
    }

    /**
     * Handles the pause and EPG-changed actions sent to this activity.
     */
    public class EPGDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pause stops the timers and the player and marks the guide as not running.
            if (intent.getAction().equals("ACTION_EPG_PLAYER_PAUSE")) {
                isRunning = false;
                if (scheduledExecutorService != null) {
                    scheduledExecutorService.shutdownNow();
                    scheduledExecutorService = null;
                }
                releasePlayer();
            } else if (intent.getAction().equals("ACTION_EPG_CHANGED")) {
                // On a successful EPG update it rechecks the selected channel against the
                // database. A missing channel becomes not subscribed; a changed subscription or
                // stream URL replaces the selection and reconfigures playback; otherwise only the
                // shown program is refreshed. Then the time bar, rows and focus are rebuilt.
                if (intent.getStringExtra("result").equals("success")) {
                    try {
                        ChannelDataModel channelDataModel1 = DbManager.getInstance().getChannelFromId(channelDataModel.getChannelId());
                        if (channelDataModel1 == null) {
                            channelDataModel.setSubscribed("false");
                            nfContainer1.setVisibility(View.VISIBLE);
                            nfChannelName1.setText(channelDataModel.getChannelName());
                            nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                            releasePlayer();
                        } else {
                            StreamDataModel streamDataModel = activity.getStreamData(channelDataModel.getChannelId());
                            Logger.e("TopNav > Full EPG > EPG Update Received -> Old Value " + channelDataModel + " New Value={" + channelDataModel1 + " Stream Data=" + streamDataModel + "}");
                            if (!channelDataModel1.getSubscribed().equals(channelDataModel.getSubscribed()) ||
                                    !streamDataModel.getStream_url().equals(channelDataModel.getPlaybackUrl())) {
                                try {
                                    channelDataModel = channelDataModel1;
                                    if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                                        nfContainer1.setVisibility(View.VISIBLE);
                                        nfChannelName1.setText(channelDataModel.getChannelName());
                                        nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                                        releasePlayer();
                                    } else {
                                        nfContainer1.setVisibility(View.GONE);
                                        nfChannelName1.setText("");
                                        nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                                        releasePlayer();
                                        configPlayback(channelDataModel);
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            } else {
                                try {
                                    ChannelEvent event = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                    Logger.e("TopNav > Full EPG > EPG Update Received ->New Value=" + event + " Old Value=" + FullEPGActivity.this.currentEvent);
                                    // Only events with a positive id are shown; other values leave
                                    // the panel as it is.
                                    if (event.getEventId() > 0) {
                                        Logger.e("TopNav > Full EPG > EPG Update Received  Showing updated event ->New Value=" + event);
                                        FullEPGActivity.this.showEPGInfo(channelDataModel1, event);
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ExceptionHandler.recordException(e);
                    }
                    try {
                        Logger.e(intent.getAction() + " FullScreenEPGActivity Updating EPG");
                        // This second block runs after every successful update, even if the
                        // channel check above failed.
                        is4HoursEPGDownloaded = intent.getBooleanExtra("is4HoursEPGDownloaded", false);
                        timeSlot.clear();
                        getTimebar();
                        loadProgramGuide();
                        setEpgFocus();
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }
        }
    }

    /**
     * Builds a new player for the selected channel, first releasing any old one. It does nothing
     * while paused.
     */
    public void initializePlayer() {
        if (!isRunning) {
            return;
        }
        mTrackSelector = getTrackSelector(0);
        if (mPlayer != null) {
            releasePlayer();
        }
        mPlayer = exoPlayUtils.buildExoplayer(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
                exoPlayUtils.showTrackDetails(mPlayer);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                // The spinner shows while buffering and after the stream ends, and hides once the
                // stream is ready.
                if (playbackState == Player.STATE_BUFFERING) {
                    loading.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_READY) {
                    loading.setVisibility(View.INVISIBLE);
                } else if (playbackState == Player.STATE_ENDED) {
                    loading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                // A stream that fell behind the live window is moved to its default position and
                // prepared again.
                if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                    mPlayer.seekToDefaultPosition();
                    mPlayer.prepare();
                } else {
                    Logger.e("FullEPGPlayer: " + error.getErrorCodeName() + " " + error.getMessage() + " cause=" + error.getCause());
                    Logger.e(error);
                    StringWriter errors = new StringWriter();
                    error.printStackTrace(new PrintWriter(errors));
                    // Errors whose trace mentions a release timeout are ignored entirely.
                    if (errors.toString().contains("Player release timed out")) return;
                    String detail = "-";
                    MediaItem currentItem = mPlayer.getCurrentMediaItem();
                    if (currentItem != null) {
                        detail = channelDataModel.toString();
                        detail += "\n StreamData=" + getStreamData(channelDataModel.getChannel_id());
                    }
                    // While paused, errors only stop the player and clear its media, with no retry
                    // and no report.
                    if (!isRunning) {
                        mPlayer.stop();
                        mPlayer.clearMediaItems();
                        return;
                    }
                    // The shared activity decides whether the error is worth a fresh prepare; if
                    // not, playback stops. Either way the error and the channel detail go to
                    // Crashlytics.
                    if (activity.isInitRequiredAfterError(error)) {
                        mPlayer.seekToDefaultPosition();
                        mPlayer.prepare();
                    } else {
                        mPlayer.stop();
                        mPlayer.clearMediaItems();
                    }
                    setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(), "Full EPG Activity Player", detail, FullEPGActivity.this);
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            }
        });

        // Logs decoder initialisation and dropped frames under the FullEPGPlayer tag on top of the
        // standard event logging.
        mPlayer.addAnalyticsListener(new EventLogger("FullEPGPlayer") {
            @Override
            public void onAudioDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                Logger.e("TopNav -> FullEPGPlayer Audio Decoder Initialize " + decoderName);
            }

            @Override
            public void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                Logger.e("TopNav -> FullEPGPlayer Video Decoder Initialize " + decoderName);
            }

            @Override
            public void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
                super.onDroppedVideoFrames(eventTime, droppedFrames, elapsedMs);
                Logger.e("TopNav -> FullEPGPlayer VideoFrames Dropped: " + droppedFrames + " frames");
            }
        });
        mPlayer.setTrackSelectionParameters(exoPlayUtils.getTrackSelectionParameter(0));
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build();
        // Passing true lets the player manage audio focus itself.
        mPlayer.setAudioAttributes(audioAttributes, true);
        mPlayerView.setPlayer(mPlayer);
        StreamDataModel streamDataModel = getStreamData(channelDataModel.getChannelId());
        Logger.e("play: " + streamDataModel);
        // Recorded so the EPG-changed receiver can compare it with the latest stream URL.
        channelDataModel.setPlaybackUrl(streamDataModel.getStream_url());
        MediaItem mediaItem = exoPlayUtils.createMediaItem(getEdgeCacheUrl(streamDataModel), channelDataModel.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
        mPlayer.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
            mPlayer.prepare();
        }
    }

    /**
     * Releases the current player and starts a new one unless the static selected channel is
     * marked not subscribed; the model argument is not read.
     */
    public void configPlayback(ChannelDataModel model) {
        if (!isRunning) {
            return;
        }
        releasePlayer();
        if (!FullEPGActivity.channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
            initializePlayer();
        }
    }

    @Override
    public void expandPlayer() {
    }

    @Override
    public void handleOnBackPressed() {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannelDataModel(channelDataModel);
        int filterVal = AppPreferences.loadFilter(activity);
        channelInfo.setChannelEvent(channelEvent);

        DataUtils.getInstance().setFilterStatus(filterIndex != filterVal);
        DataUtils.getInstance().setChannelInfo(channelInfo);
        Intent intent = new Intent(this, SubscriptionActivity.class);
        intent.putExtra("EVENT", channelEvent);
        intent.putExtra("CHANNEL", channelDataModel);
        intent.putExtra("isFocusOnEPG", true);
        intent.putExtra("channelId", channelDataModel.getChannelId());
        SubscriptionActivity.isRequiredToPause = true;
        intent.putExtras(ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        startActivity(intent);
        releasePlayer();
        finish();
    }

    /**
     * The reference is dropped only when ExoPlayUtils reports a successful release. Otherwise the
     * failure is recorded and the player is just paused and stopped, so a later call can try
     * again.
     */
    public void releasePlayer() {
        try {
            if (mPlayer != null) {
                boolean result = ExoPlayUtils.releasePlayer(mPlayer, mPlayerView);
                if (result) {
                    mPlayer = null;
                    mPlayerView.setPlayer(null);
                    Logger.e("FullEPGPlayer is Released");
                } else {
                    ExceptionHandler.recordException(new Exception("FullEPGPlayer is not released properly =>" + mPlayer));
                    if (mPlayer != null) {
                        try {
                            mPlayer.pause();
                            mPlayer.stop();
                        } catch (Exception e) {
                            ExceptionHandler.recordException(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SubscriptionActivity.isRequiredToPause) {
            FullEPGActivity.isRunning = false;
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdownNow();
                scheduledExecutorService = null;
            }
            releasePlayer();
        }
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannelDataModel(channelDataModel);
        int filterVal = AppPreferences.loadFilter(activity);
        channelInfo.setChannelEvent(channelEvent);
        DataUtils.getInstance().setFilterStatus(filterIndex != filterVal);
        DataUtils.getInstance().setChannelInfo(channelInfo);
    }

    @Override
    public void destroy() {
        if (epgDataReceiver != null) {
            unregisterReceiver(epgDataReceiver);
        }
        mPlayerView.removeAllViews();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    //class used in scrolling the list using key up and key down
    class CustomScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Set when a programmatic scroll should end with focus on focusIndex; it is cleared after
         * the focus succeeds.
         */
        boolean isCustomScroll = false;
        int focusIndex = -1;

        public CustomScrollListener() {

        }

        public CustomScrollListener(boolean isCustomScroll, int focusIndex) {
            this.isCustomScroll = isCustomScroll;
            this.focusIndex = focusIndex;
        }

        public void setCustomScroll(boolean customScroll) {
            isCustomScroll = customScroll;
        }

        public void setFocusIndex(int focusIndex) {
            this.focusIndex = focusIndex;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            try {
                if (fullChannelAdapter != null) {
                    fullChannelAdapter.setScrolling(newState != 0);
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                recyclerView.post(() -> {
                    try {
                        if (isCustomScroll) {
                            if (recyclerView != null) {
                                Objects.requireNonNull(Objects.requireNonNull(recyclerView.getLayoutManager()).findViewByPosition(focusIndex)).requestFocus(View.FOCUS_DOWN);
                                isCustomScroll = false;
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                });
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }
}
