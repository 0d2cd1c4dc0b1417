/*
 * Shows a TV program guide: a grid of channels, a half-hour time bar, a preview player and an info
 * panel for the focused program. getTimebar builds the time slots on a worker thread and hands
 * them to the main thread. Its scroll listener later appends more days of slots and row events. A
 * five-second task draws the now-line, moves focus past programs that have ended, and rebuilds the
 * grid once the first slot is over. Channel lists load off the main thread according to the stored
 * filter (fillChannel, then applyFilter). updatePlayback picks the channel to preview from the
 * subscription API or the last played id. Many fields are static, so the selection, the time range
 * and the player outlive one fragment instance. isRunning gates the timer task, playback and
 * focused-channel updates; onResume sets it when the stored visibility flag is 1, and pause clears
 * it.
 */
package com.welvetro.access.snavigation.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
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
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.SubscriptionActivity;
import com.welvetro.access.activities.YFActivity;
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
import com.welvetro.access.model.subscription.SubscriptionModel;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.snavigation.SNavigationActivity;
import com.welvetro.access.snavigation.adapter.SChannelAdapter;
import com.welvetro.access.snavigation.adapter.SChannelProgramAdapter;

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
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SEPGFragment extends Fragment implements SChannelProgramAdapter.ChannelListener {
    /**
     * Single preview player shared through a static field. initializePlayer replaces it, and
     * releasePlayer nulls it only when ExoPlayUtils reports a successful release.
     */
    private static ExoPlayer mPlayer;
    /**
     * Minutes between now and startingTime, rewritten by onResume and drawTimeline. onResume
     * rebuilds the grid when the value exceeds 31.
     */
    public static int scrollingDistance = 0;
    /**
     * Channel currently loaded into the preview player. EPGDataReceiver compares its subscribed
     * flag and playback URL with fresh database values to decide whether playback must restart.
     */
    public static ChannelDataModel mChannelDataModel = null;
    /**
     * Epoch millis of the first time-bar slot and of the end of the loaded range. getTimebar sets
     * startingTime only while it is 0, so callers reset it to 0 to move the bar's origin. The
     * timebar scroll listener pushes endingTime out a day at a time.
     */
    public static long startingTime = 0, endingTime = 0;
    /**
     * True between onResume (with the visibility flag set) and pause. While it is false, the timer
     * task returns at once, the broadcast handler skips its refresh, and configPlayback and
     * initializePlayer do nothing.
     */
    private static boolean isRunning = false;
    /**
     * Header logo from the last successful subscription call.
     */
    public static String headerLogo = "";

    private LinearLayout SEPGFragmentContainer;
    private MasterActivity activity;

    /**
     * Half-hour slot start times in ascending epoch millis. Index 0 is the current slot and index
     * 1 its end. getTimebar builds it on a worker thread and fills it on the main thread, where
     * the UI reads it.
     */
    public ArrayList<Long> timeSlot = new ArrayList<>();
    /**
     * One receiver object handles both the EPG-changed broadcast and screen-on; only the EPG
     * action is acted on.
     */
    private final EPGDataReceiver epgDataReceiver = new EPGDataReceiver();

    public TextView channel_name, channel_title, channel_description, channel_genre, channel_cast, channel_wtve, channel_info, currentTime;
    private ImageView channel_logo;
    private ImageView bannerAds;
    private ImageView feventPoster;
    public RelativeLayout nfContainer1;
    public TextView nfChannelName1;
    public TextView nfChannelSubscribed1;
    private PlayerView mPlayerView;
    public static TextView txtProgramTime, txtProgramFilter;
    public TextView mTxtChannelChanger;
    /**
     * Channel and event selected for the guide, shared statically. updatePlayback, applyFilter and
     * updateInfoWindow seed them, and setEpgFocus finds the channel's row from them.
     */
    public static ChannelDataModel channelDataModel;
    public static ChannelEvent channelEvent;
    public RecyclerView hgvSmallTimebar;

    public ProgressBar loading;
    private View layGuideProgress = null, layGuideContainer = null;
    public static VerticalGridView rcvFullGuide;
    public View verticalTimeLine, horizontalTimeLine, diamondViewTimeLine;
    public View separator;

    public SChannelAdapter sChannelAdapter;
    private ExoPlayUtils exoPlayUtils;
    private CustomScrollListener customScrollListener;
    /**
     * Runs the clock and grid tasks. pause shuts it down and nulls it, so startHandler builds a
     * new pool on the next resume.
     */
    private ScheduledExecutorService scheduledExecutorService = null;
    /**
     * Set once the receiver is registered, so onDestroy unregisters only after that.
     */
    private boolean isEPGReceiverRegistered = false;
    private SearchChannelNumberHelper searchChannelNumberHelper = null;
    /**
     * Time-bar scroll listener from the most recent getTimebar run, kept so the next run can
     * remove it before adding its own.
     */
    private RecyclerView.OnScrollListener timebarScrollListener = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a MasterActivity; the cast throws otherwise.
        activity = (MasterActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epg_fragment, container, false);
        // Reset so that the getTimebar run started from Init sets startingTime to this view's
        // first slot.
        startingTime = 0;
        activity = (MasterActivity) getActivity();
        exoPlayUtils = new ExoPlayUtils(activity);

        // Both filters go to the same receiver, and onDestroy undoes them with one unregister
        // call.
        MasterActivity.registerBroadcastReceiver(activity, epgDataReceiver, new IntentFilter("ACTION_EPG_CHANGED"));
        MasterActivity.registerBroadcastReceiver(activity, epgDataReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        searchChannelNumberHelper = new SearchChannelNumberHelper() {
            @Override
            public void searchChannel(int channelNumber) {
                mTxtChannelChanger.animate().alpha(0.0f).setDuration(300);
                // Five-digit entries are special codes rather than channel numbers. 12345 goes to
                // handleSpecialCode, while 123 is looked up in the grid and reported as not found
                // if no row carries that number.
                if ((channelNumber + "").length() == 5) {
                    activity.handleSpecialCode(channelNumber);
                } else {
                    boolean isChannelFound = false;
                    isChannelFound = jumpToSelectedChannel(channelNumber);
                    if (!isChannelFound) {
                        activity.showMessageToUser(String.format(Locale.ENGLISH, getString(R.string.channel_not_found), channelNumber + ""));
                    }
                }
            }
        };
        isEPGReceiverRegistered = true;
        Init(view);
        // Init must run first, because it binds mTxtChannelChanger.
        searchChannelNumberHelper.setmTxtChannelChanger(mTxtChannelChanger);

        SNavigationActivity sNavigationActivity = (SNavigationActivity) getActivity();
        if (sNavigationActivity != null)
            sNavigationActivity.generateScreenOpen("EpgGuide", this.getClass().getSimpleName());
        sNavigationActivity.uploadEPGuideLog();


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The number-entry helper is handed to the activity only while the fragment is started,
        // and onStop takes it away again, so digit keys reach this guide only while it is visible.
        activity.setSearchChannelNumberHelper(searchChannelNumberHelper, mTxtChannelChanger);
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.setSearchChannelNumberHelper(null, null);
    }

    /* Boolean method to check if date now has reached the end date */
    private boolean hasSlotEnded(final Date s, final Date e) {
        final Calendar calendar = Calendar.getInstance();
        final Date now = calendar.getTime();
        return (now.getTime() >= e.getTime());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The body runs only when the stored KeyLastVisible flag is 1. Otherwise isRunning stays
        // false and no timer starts.
        if (AppPreferences.getIntPrefs(getActivity(), "KeyLastVisible") == 1) {
            isRunning = true;
            Calendar calendar = Calendar.getInstance();

            // Minutes since the first slot. With startingTime at 10:00 and the clock at 10:40 this
            // is 40, which passes 31 and rebuilds the grid so the bar starts at the current half
            // hour again.
            scrollingDistance = (int) TimeUnit.MILLISECONDS.toMinutes(Math.abs(calendar.getTimeInMillis() - startingTime));
            if (scrollingDistance > 31) {
                updateEPGGrid();
            }

            // Timers first, then the subscription call, whose result chooses the channel to
            // preview.
            startHandler();
            getSubscription();
        } // end of If KeyLastVisible
    }

    private void updatePlayback(int lastChannelIdFromApi) {
        try {
            // Database reads run on a fresh worker thread; the UI work is posted back at the end.
            Executors.newSingleThreadExecutor().execute(() -> {
                String lastChannelId = AppPreferences.getPrefs(activity, "LastPlayedChannelId");
                Logger.e("Stored LastWatchedChannel=" + lastChannelId + " (channelId) FromAPI=" + lastChannelIdFromApi);
                // With no channels stored there is nothing to preview or focus.
                if (DbManager.getInstance().getChannelCount() == 0) {
                    return;
                }

                // from landing set default focus to given channel
                if (lastChannelIdFromApi != -1) {
                    lastChannelId = lastChannelIdFromApi + "";
                }

                // An empty stored id leaves channelDataModel at whatever the static field already
                // holds; the next check falls back only if that value is null.
                if (lastChannelId.trim().length() > 0) {
                    channelDataModel = DbManager.getInstance().getChannelFromId(Integer.parseInt(lastChannelId));
                }
                if (channelDataModel == null) {
                    // The fallback is the first channel from getChannels, so an unknown id still
                    // selects a channel.
                    channelDataModel = DbManager.getInstance().getChannels().get(0);
                }

                channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                if (channelEvent == null) {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // A channel with no current event gets a generated placeholder spanning
                    // DbManager's start and end times around now, so the info panel and focus
                    // still have an event.
                    channelEvent = MasterActivity.generateNoBroadcastingEvent(activity, DbManager.getStartTime(currentTime), DbManager.getEndTime(currentTime), channelDataModel.getChannelId());
                }

                // Back on the main thread, in order: info panel and player, then grid focus, then
                // the channel info that pause stored in DataUtils is cleared.
                if (channelEvent != null && channelDataModel != null) activity.runOnUiThread(() -> {
                    updateInfoWindowBundle(channelDataModel, channelEvent);
                    setEpgFocus();
                    DataUtils.getInstance().setChannelInfo(null);
                });
            });
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void setEpgFocus() {
        try {
            Executors.newSingleThreadExecutor().execute(() -> {
                ArrayList<ChannelDataModel> allChannels = new ArrayList<>();
                // Filter 2 lists favourites and filter 1 subscribed channels. Any other value,
                // including the sort filters 3 and 4, uses all channels.
                int filterVal = AppPreferences.loadFilter(activity);

                if (filterVal == 2) {
                    allChannels.addAll(DbManager.getInstance().getFavoriteChannels());
                } else if (filterVal == 1) {
                    allChannels.addAll(DbManager.getInstance().getSubscribedChannels());
                } else {
                    allChannels.addAll(DbManager.getInstance().getAllChannels());
                }
                // Posted to the grid with a 500 ms delay, which also moves the lookup and focus
                // work onto the main thread.
                rcvFullGuide.postDelayed(() -> {
                    try {
                        // Index by channel id in the filtered list. The sort filters replace it
                        // with the index in a copy sorted by name, ascending for 3 and descending
                        // for 4.
                        int index = getSelectedChannelIndex(allChannels, channelDataModel);
                        int filter = AppPreferences.loadFilter(activity);
                        if (filter == 3 || filter == 4) {
                            index = getSelectedChannelIndex(allChannels, channelDataModel, filter == 3 ? 0 : 1);
                        }

                        // A row that is already laid out takes focus directly. Otherwise the grid
                        // scrolls and the custom scroll listener focuses the row once the scroll
                        // lands.
                        View view = rcvFullGuide.getLayoutManager().findViewByPosition(index);
                        if (view != null)
                            view.requestFocus(View.FOCUS_DOWN);
                        else {
                            rcvFullGuide.getLayoutManager().scrollToPosition(index);
                            customScrollListener.setCustomScroll(true);
                            customScrollListener.setFocusIndex(index);
                        }

                        rcvFullGuide.getLayoutManager().scrollToPosition(index);
                        customScrollListener.setCustomScroll(true);
                        customScrollListener.setFocusIndex(index);

                    } catch (Exception e1) {
                        Logger.e(e1);
                    }

                    // Closing navigation View
                    try {
                        ((SNavigationActivity) activity).closeNavigationView();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }, 500);
            });
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void updateEPGGrid() {
        try {
            // Zeroing startingTime lets getTimebar take the new current half hour as the bar's
            // origin.
            startingTime = 0;
            timeSlot.clear();
            // Detaching the adapter removes the old slots from the screen until getTimebar posts a
            // new adapter.
            hgvSmallTimebar.setAdapter(null);
            getTimebar();
            // The shared list of row RecyclerViews is emptied, so rows from the old layout stop
            // being scrolled and extended.
            SChannelAdapter.mHorizontalGridList.clear();

            // Each visible row keeps its adapter position in its tag. Notifying those positions
            // redraws the rows against the new time range.
            for (int i = 0; i < rcvFullGuide.getChildCount(); i++) {
                View childView = rcvFullGuide.getChildAt(i);
                int pos = (int) childView.getTag();
                sChannelAdapter.notifyItemChanged(pos);
            }

            // The now-line goes back to the edge of the channel column; the next timer tick
            // redraws it at the current minute.
            resetTimeLine();
            // After 500 ms the rebound rows are collected again. Each row's program RecyclerView
            // is found by the id channelPosition * 20000 (for example 60000 for position 3) and
            // added when present.
            new Handler().postDelayed(() -> {
                try {
                    SChannelAdapter.mHorizontalGridList.clear();

                    for (int i = 0; i < rcvFullGuide.getChildCount(); i++) {
                        View childView = rcvFullGuide.getChildAt(i);
                        int pos = (int) childView.getTag();
                        ChannelDataModel channelDataModel = sChannelAdapter.getmItem().get(pos);
                        RecyclerView recyclerView = childView.findViewById(channelDataModel.channelPosition * 20000);
                        if (recyclerView != null)
                            SChannelAdapter.mHorizontalGridList.add(recyclerView);
                    }
                } catch (Exception e1) {
                    Logger.e(e1);
                }
            }, 500);
        } catch (Exception e) {
            ExceptionHandler.recordException(e);
        }
    }

    // Start Handler
    private void startHandler() {
        // A pool of three threads runs the one-second clock task and the five-second grid task.
        // The grid task starts at once, the clock after one second.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newScheduledThreadPool(3);
        }
        if (!scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.scheduleWithFixedDelay(mUpdateClockTask, 1, 1, TimeUnit.SECONDS);
            scheduledExecutorService.scheduleWithFixedDelay(mUpdateEPG, 0, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * Acts on the EPG-changed broadcast only when its result extra is "success" and the guide is
     * running. Any other result shows the broadcast's message instead.
     */
    public class EPGDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_EPG_CHANGED")) {
                Logger.e("Received -> " + intent.getAction() + " --> " + isRunning);
                if (intent.getStringExtra("result").equals("success")) {
                    if (isRunning) {
                        try {
                            // Re-reads the channel being previewed. A changed subscribed flag or
                            // stream URL goes through updateInfoWindowBundle, which restarts
                            // playback. Otherwise only the info panel is refreshed, and only for
                            // an event with a positive id.
                            if (mChannelDataModel != null) {
                                ChannelDataModel channelDataModel = DbManager.getInstance().getChannelFromId(mChannelDataModel.getChannelId());
                                if (channelDataModel != null) {
                                    StreamDataModel streamDataModel = activity.getStreamData(channelDataModel.getChannelId());
                                    Logger.e("SideNav > EPG Fragment > EPG Update Received -> Old Value " + mChannelDataModel + " New Value={" + channelDataModel + " Stream Data=" + streamDataModel + "}");
                                    if (!channelDataModel.getSubscribed().equals(mChannelDataModel.getSubscribed()) || !mChannelDataModel.getPlaybackUrl().equals(streamDataModel.getStream_url())) {
                                        try {
                                            ChannelEvent channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                            updateInfoWindowBundle(channelDataModel, channelEvent);
                                        } catch (Exception e) {
                                            Logger.e(e);
                                        }
                                    } else {
                                        try {
                                            ChannelEvent event = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                            Logger.e("SideNav > EPG Fragment > EPG Update Received ->New Value=" + event + " Old Value=" + currentEvent);
                                            if (event.getEventId() > 0) {
                                                Logger.e("SideNav > EPG Fragment > EPG Update Received Showing updated event ->New Value=" + event);
                                                showEPGInfo(channelDataModel, event);
                                            }
                                        } catch (Exception e) {
                                            Logger.e(e);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ExceptionHandler.recordException(e);
                        }
                        try {
                            Logger.e(intent.getAction() + " SEPGFragment Updating EPG");
                            // The extra decides whether getTimebar builds a four-hour bar or one
                            // reaching the end of the day.
                            is4HoursEPGDownloaded = intent.getBooleanExtra("is4HoursEPGDownloaded", false);
                            // Cleared at once; getTimebar replaces the slots on the main thread
                            // when they are built.
                            timeSlot.clear();
                            getTimebar();
                            // The channel list is reloaded and focus restored after the new slots
                            // are requested.
                            loadProgramGuide();
                            setEpgFocus();
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                } else {
                    activity.showMessageToUser(intent.getStringExtra("message"));
                }
            }
        }
    }

    private void Init(View rootView) {
        // Must exist before the grid receives it as a scroll listener below and before any focus
        // request uses it.
        customScrollListener = new CustomScrollListener();
        SEPGFragmentContainer = rootView.findViewById(R.id.fullScreenContainer);
        bannerAds = rootView.findViewById(R.id.bannerAds);
        separator = rootView.findViewById(R.id.separator);
        mPlayerView = rootView.findViewById(R.id.player1);
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        mPlayerView.setUseController(false);
        loading = rootView.findViewById(R.id.loading1);
        currentTime = rootView.findViewById(R.id.currentTime);
        channel_name = rootView.findViewById(R.id.channel_name);
        channel_title = rootView.findViewById(R.id.channel_title);
        channel_description = rootView.findViewById(R.id.channel_description);
        channel_genre = rootView.findViewById(R.id.channel_genre);
        channel_cast = rootView.findViewById(R.id.channel_cast);
        channel_wtve = rootView.findViewById(R.id.channel_wtve);
        channel_info = rootView.findViewById(R.id.channel_info);
        channel_logo = rootView.findViewById(R.id.channel_logo);
        feventPoster = rootView.findViewById(R.id.feventPoster);
        nfContainer1 = rootView.findViewById(R.id.nfContainer1);
        nfChannelName1 = rootView.findViewById(R.id.nfChannelName1);
        nfChannelSubscribed1 = rootView.findViewById(R.id.nfChannelSubscribed1);
        txtProgramTime = rootView.findViewById(R.id.txtProgramTime);
        txtProgramFilter = rootView.findViewById(R.id.txtProgramFilter);
        hgvSmallTimebar = rootView.findViewById(R.id.hgvSmallTimebar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        hgvSmallTimebar.setLayoutManager(layoutManager);
        rcvFullGuide = rootView.findViewById(R.id.rcvFullGuide);
        layGuideContainer = rootView.findViewById(R.id.layGuideContainer);
        layGuideProgress = rootView.findViewById(R.id.layGuideProgress);

        verticalTimeLine = rootView.findViewById(R.id.verticalTimeLine);
        horizontalTimeLine = rootView.findViewById(R.id.horizontalTimeLine);
        diamondViewTimeLine = rootView.findViewById(R.id.diamondTimeLine);

        // Keeps up to five off-screen rows cached before they return to the shared view pool.
        rcvFullGuide.setItemViewCacheSize(5);
        rcvFullGuide.addOnScrollListener(customScrollListener);
        mTxtChannelChanger = rootView.findViewById(R.id.txtChannelChanger);


        rcvFullGuide.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_BOTH_EDGE);

        ViewGroup.LayoutParams params = bannerAds.getLayoutParams();
        params.height = activity.getViewHeight(77);

        // Colours and the banner load asynchronously; the container gets a fallback colour if no
        // style is available.
        setStyle();

        // Set Current Time
        updateClock();

        // Font
        channel_name.setTypeface(activity.getFont());
        channel_title.setTypeface(activity.getFont());
        channel_description.setTypeface(activity.getFont());
        channel_genre.setTypeface(activity.getFont());
        channel_cast.setTypeface(activity.getFont());
        channel_info.setTypeface(activity.getFont());
        nfChannelName1.setTypeface(activity.getFont());
        nfChannelSubscribed1.setTypeface(activity.getFont());
        txtProgramFilter.setTypeface(activity.getFont());
        txtProgramTime.setTypeface(activity.getFont());

        // The stored single-day-download flag sets the bar's length before the first getTimebar
        // run.
        is4HoursEPGDownloaded = AppPreferences.getBoolean(activity, "isSingleDayDataDownloaded");
        getTimebar();

        //For EPG Grid
        loadProgramGuide();

        // Both views send the centre key to channel-number entry.
        mPlayerView.setOnKeyListener(onKeyListener);
        txtProgramFilter.setOnKeyListener(onKeyListener);
    }

    @Override
    public void expandPlayer() {

    }

    /**
     * Returns the helper's answer, or false before onCreateView has created the helper.
     */
    public boolean handleOKForChannelSearch() {
        if (searchChannelNumberHelper != null)
            return searchChannelNumberHelper.handleOKForChannelSearch();
        else
            return false;
    }

    /**
     * Handles key-down events only. Centre confirms a typed channel number and consumes the key
     * when the helper reports it handled. Up on the filter label moves focus into the grid but
     * returns false, so normal handling still runs.
     */
    private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    return handleOKForChannelSearch();
                }
                if (v.getId() == txtProgramFilter.getId() && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    rcvFullGuide.requestFocus();
                }
            }
            return false;
        }
    };

    // Wrap channel grid focus to the first or last channel
    @Override
    public void refreshCarousal(int keyUPDOWN) {
        try {
            // Does nothing while the adapter reports scrolling, which CustomScrollListener sets
            // from the grid's scroll state.
            if (sChannelAdapter == null) return;
            if (sChannelAdapter.isScrolling()) return;

            if (rcvFullGuide != null) {
                // Up wraps to the last channel and Down to the first. With 40 channels Up gives
                // index 39 and Down gives 0; an empty list leaves 0.
                int index = 0;
                // Scroll to Last Item Position
                if (sChannelAdapter.getmItem() != null && sChannelAdapter.getmItem().size() > 0) {
                    index = sChannelAdapter.getmItem().size() - 1;
                }

                // Scroll to First Item Position on Key Press Down
                if (keyUPDOWN == KeyEvent.KEYCODE_DPAD_DOWN) {
                    index = 0;
                }
                View view = rcvFullGuide.getLayoutManager().findViewByPosition(index);

                // Reset scroll offset
                SChannelAdapter.isKEYUPDOWN = true;
                // The time bar is scrolled back by the offset the timebar listener has
                // accumulated, and every row returns to its first program, so the wrapped row
                // starts at the bar's origin.
                if (SChannelAdapter.scroll_timebaroffset > 0)
                    SChannelAdapter.timeView.scrollBy(-SChannelAdapter.scroll_timebaroffset, 0);

                for (RecyclerView recyclerView1 : SChannelAdapter.mHorizontalGridList) {
                    recyclerView1.scrollToPosition(0);
                }

                if (view != null)
                    view.requestFocus(View.FOCUS_DOWN);
                else {
                    rcvFullGuide.getLayoutManager().scrollToPosition(index);
                    customScrollListener.setFocusIndex(index);
                    customScrollListener.setCustomScroll(true);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Moves focus to a row once a programmatic scroll brings it on screen. The flag is one-shot
     * and is set together with the target index.
     */
    class CustomScrollListener extends RecyclerView.OnScrollListener {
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
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            super.onScrollStateChanged(rv, newState);
            try {
                if (sChannelAdapter != null) {
                    boolean scrolling = false;
                    // Any state other than idle counts as scrolling; refreshCarousal reads this
                    // through the adapter.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        scrolling = true;
                    }
                    sChannelAdapter.setScrolling(scrolling);
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                // Posted so the lookup runs after this scroll's layout. If the target row is still
                // not laid out, the null result throws, the exception is logged and the flag stays
                // set, so the next scroll tries again.
                recyclerView.post(() -> {
                    try {
                        if (isCustomScroll && recyclerView != null) {
                            recyclerView.getLayoutManager().findViewByPosition(focusIndex).requestFocus(View.FOCUS_DOWN);
                            isCustomScroll = false;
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

    @Override
    public void channelSelected(ChannelDataModel channelDataModel) {

    }

    @Override
    public void channelFocused(ChannelDataModel channelDataModel) {

    }

    /**
     * Finds the first row whose channel number equals the typed number and returns whether one
     * exists. Focus is applied later from the grid's message queue, so true is returned before the
     * row has focus.
     */
    private boolean jumpToSelectedChannel(int channelNum) {
        try {
            int index = -1;
            if (rcvFullGuide.getAdapter() instanceof SChannelAdapter) {
                List<ChannelDataModel> channelDataModels = ((SChannelAdapter) rcvFullGuide.getAdapter()).getmItem();

                if (channelDataModels != null) {
                    int k = 0;
                    try {
                        for (ChannelDataModel data : channelDataModels) {
                            if (data.getChannelNumber() == channelNum) {
                                index = k;
                                break;
                            }
                            k++;
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            if (index != -1) {
                int finalIndex = index;
                rcvFullGuide.post(() -> {
                    try {
                        if (rcvFullGuide != null) {
                            // Reset scroll offset
                            hgvSmallTimebar.scrollToPosition(0);

                            // A laid-out row takes focus at once; otherwise the scroll listener
                            // focuses it after the scroll.
                            View view = rcvFullGuide.getLayoutManager().findViewByPosition(finalIndex);
                            if (view != null)
                                view.requestFocus(View.FOCUS_DOWN);
                            else {
                                rcvFullGuide.getLayoutManager().scrollToPosition(finalIndex);
                                customScrollListener.setFocusIndex(finalIndex);
                                customScrollListener.setCustomScroll(true);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                });
                return true;
            } else
                return false;
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }
    }

    /**
     * Position of the channel by channel_id in the list, or 0 when it is missing. A null channel
     * also ends at 0 through the caught exception.
     */
    private int getSelectedChannelIndex(List<ChannelDataModel> allChannels, ChannelDataModel channelDataModel) {
        try {
            int index = 0;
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
     * Same lookup on a copy sorted by channel name, reversed when sortOrder is 1, and matched by
     * channel number. Names C, A, B sort to A, B, C, so B is index 1; reversed to C, B, A it is
     * still 1. A miss returns 0, and the caller's list keeps its order.
     */
    private int getSelectedChannelIndex(List<ChannelDataModel> allChannels, ChannelDataModel channelDataModel, int sortOrder) {
        //for sorted channel index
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver removes every filter registered for this receiver object, so both
            // registrations go with one call. A failure, such as an already removed receiver, is
            // only logged.
            if (epgDataReceiver != null && activity != null && isEPGReceiverRegistered) {
                try {
                    activity.unregisterReceiver(epgDataReceiver);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    // Pause SEPGFragmentPlayer
    public void pause() {
        // Stops the timer task and playback first. The scheduler is shut down with shutdownNow and
        // dropped, so the next startHandler creates a new one.
        isRunning = false;
        if (mPlayer != null) releasePlayer();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
        // The focused event and previewed channel are stored in DataUtils; updatePlayback clears
        // that info again after it restores the preview.
        if (currentEvent != null && mChannelDataModel != null) {
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannelEvent(currentEvent);
            channelInfo.setChannelDataModel(mChannelDataModel);
            DataUtils.getInstance().setChannelInfo(channelInfo);
            DataUtils.getInstance().setFocusedChannel(mChannelDataModel.getChannelNumber());
        }
    }

    // Calculate scrolling distance
    private float calculateScrollingDistance(int minutes) {
        // Pixels per minute, as event_width covers 60 minutes. The parameter holds minutes; for
        // example, 30 minutes with event_width 300 px gives 150 px.
        float singleEventWidth = getResources().getDimension(R.dimen.event_width) / 60;
        return minutes * singleEventWidth;
    }

    // Set Style
    private void setStyle() {
        // Style data is read on a worker thread; every view change is posted to the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // Style Model
                if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null) {
                    StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                    StyleHeader styleHeader = SplashActivity.mStyleModel.getGlobals().getHeader();
                    StyleFullscreen styleSEPGFragment = SplashActivity.mStyleModel.getFullscreen();

                    if (styleSEPGFragment != null) {
                        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                        // The banner is requested only while the activity reports itself running.
                        if (activity.isActivityRunning) {
                            mainHandler.post(() -> ImageLoader.loadImage(bannerAds.getContext(), styleSEPGFragment.getBannerImage(), GenericTransitionOptions.with(R.anim.fade_in), requestOptions, bannerAds));
                        }
                    }

                    if (styleBody != null && styleHeader != null) {
                        mainHandler.post(() -> {

                            try {
                                // Missing colours fall back to fixed defaults, white for the
                                // separator. A colour string that cannot be parsed falls back to
                                // the theme's primary colour.
                                separator.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getFocusColor(), "#ffffff")));
                                SEPGFragmentContainer.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")));
                            } catch (Exception e) {
                                Logger.e(e);
                                SEPGFragmentContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, activity.getTheme()));
                            }

                        });
                        // Returning skips the generic fallback below. That fallback runs when
                        // there is no style model, no globals, no body or header, or when an
                        // exception stopped the colour setup.
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            mainHandler.post(() -> SEPGFragmentContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, activity.getTheme())));
        });
    }

    // Update current date time text view
    private final Runnable mUpdateClockTask = this::updateClock;

    private void setNextEPGRefreshTime(long startingTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startingTime);
        int minute = calendar.get(Calendar.MINUTE);
        if (minute >= 30 && minute <= 59) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 1);
        } else {
            calendar.set(Calendar.MINUTE, 31);
        }
    }

    // Currently focused event and its index
    private ChannelEvent currentEvent = null;
    private int currentEventIndex = -1;

    /**
     * Only the event index is kept; mUpdateEPG moves focus only when it is not -1.
     */
    public void setCurrentEventIndex(int eventIndex, int channelIndex) {
        currentEventIndex = eventIndex;
    }

    // Draw time line on current time
    public void drawTimeline() {
        // Returns once the fragment is detached, since resources are read below.
        if (!isAdded())
            return;

        Calendar calendar = Calendar.getInstance();
        Resources res = getResources();
        int diamondSize = (int) res.getDimension(R.dimen.timeline_diamond_size);
        // Offset in pixels from the channel column. For example, 20 minutes past startingTime with
        // event_width 300 px gives 100 px, which is added to channel_width for the vertical line.
        scrollingDistance = (int) TimeUnit.MILLISECONDS.toMinutes(Math.abs(calendar.getTimeInMillis() - startingTime));
        int distance = (int) calculateScrollingDistance(scrollingDistance);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) verticalTimeLine.getLayoutParams();
        int left = (int) res.getDimension(R.dimen.channel_width) + distance;
        layoutParams.setMargins(left, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        verticalTimeLine.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) diamondViewTimeLine.getLayoutParams();
        // The diamond is centred on the line by shifting it left by half its size, plus one pixel.
        layoutParams.setMargins(left - diamondSize / 2 + 1, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        diamondViewTimeLine.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams oldLayoutParam = (RelativeLayout.LayoutParams) horizontalTimeLine.getLayoutParams();
        // The horizontal line runs from the channel column to the current time.
        oldLayoutParam.width = distance;
        oldLayoutParam.setMargins((int) res.getDimension(R.dimen.channel_width), oldLayoutParam.topMargin, diamondSize, oldLayoutParam.bottomMargin);
        horizontalTimeLine.setLayoutParams(oldLayoutParam);
    }

    // Reset Time line container
    private void resetTimeLine() {
        // Same layout as drawTimeline at zero minutes, except that the diamond has no one-pixel
        // shift and the horizontal line has zero width.
        Resources res = getResources();
        int diamondSize = (int) res.getDimension(R.dimen.timeline_diamond_size);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) verticalTimeLine.getLayoutParams();
        layoutParams.setMargins((int) res.getDimension(R.dimen.channel_width), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        verticalTimeLine.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) diamondViewTimeLine.getLayoutParams();
        int left = (int) getResources().getDimension(R.dimen.channel_width);
        layoutParams.setMargins(left - diamondSize / 2, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        diamondViewTimeLine.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams oldLayoutParam = (RelativeLayout.LayoutParams) horizontalTimeLine.getLayoutParams();
        oldLayoutParam.width = 0;
        oldLayoutParam.setMargins((int) res.getDimension(R.dimen.channel_width), oldLayoutParam.topMargin, diamondSize, oldLayoutParam.bottomMargin);
        horizontalTimeLine.setLayoutParams(oldLayoutParam);
    }

    // Update EPG grid every 5 seconds
    private final Runnable mUpdateEPG = new Runnable() {
        @Override
        public void run() {
            // Checked on the executor thread before any UI work is posted.
            if (!SEPGFragment.isRunning)
                return;
            activity.runOnUiThread(() -> {
                try {
                    if (!isAdded())
                        return;

                    Calendar calendar = Calendar.getInstance();
                    drawTimeline();

                    // When the focused event has ended, focus moves to the next program in its
                    // row. This happens only when the event ends more than a minute before the
                    // current slot's end, and not at minute 0 or 30, when the slot-end rebuild
                    // below takes over. Example: slot 10:00 to 10:30, event ends 10:15, clock
                    // 10:16; focus goes to the cell with id getDynamicId(channelIndex,
                    // programIndex + 1).
                    if (currentEvent != null && currentEventIndex != -1) {
                        try {
                            DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            Date endTime = srcDf.parse(currentEvent.getProgramend());
                            calendar = Calendar.getInstance();

                            if (timeSlot.size() > 0) {
                                long endDate = timeSlot.get(1);
                                if (endDate - endTime.getTime() > 60000 && calendar.getTimeInMillis() >= endTime.getTime()) {
                                    int min = calendar.get(Calendar.MINUTE);
                                    if (!(min == 30 || min == 0)) {
                                        if (calendar.getTimeInMillis() >= endTime.getTime()) {
                                            View view = rcvFullGuide.findViewById(SChannelProgramAdapter.getDynamicId(currentEvent.channelIndex, currentEvent.programIndex + 1));
                                            if (view != null)
                                                view.requestFocus();
                                        }
                                    }
                                }
                            }
                        } catch (ParseException e) {
                            Logger.e(e);
                            ExceptionHandler.recordException(e);
                        }
                    }

                    // Once the clock passes the end of the first slot (timeSlot[1]), the whole
                    // grid is rebuilt from the new half hour.
                    if (timeSlot.size() > 0) {
                        try {
                            Date startDate = new Date(timeSlot.get(0));
                            Date endDate = new Date(timeSlot.get(1));
                            if (hasSlotEnded(startDate, endDate)) {
                                updateEPGGrid();
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                            ExceptionHandler.recordException(e);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            });
        }
    };

    // Add Time slot for Timebar & Grid header
    private boolean is4HoursEPGDownloaded = false;
    /**
     * Set by the first extension after a four-hour load, so later extensions add whole days.
     */
    private boolean isCurrentDayLoadingDone = false;

    /**
     * Builds the slot list off the main thread, then on the main thread puts it into timeSlot, a
     * new TimebarAdapter and a fresh scroll listener. Callers that want the origin to move must
     * zero startingTime first.
     */
    public void getTimebar() {
        Executor executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            ArrayList<Long> slots = new ArrayList<>();
            try {
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(startCalendar.getTime());

                // Rounds down to the half hour: 10:47:12 becomes 10:30:00.000, and 10:12 becomes
                // 10:00.
                if (startCalendar.get(Calendar.MINUTE) >= 30) {
                    startCalendar.set(Calendar.MINUTE, 30);
                } else {
                    startCalendar.set(Calendar.MINUTE, 00);
                }

                startCalendar.set(Calendar.SECOND, 0);
                startCalendar.set(Calendar.MILLISECOND, 0);

                Calendar endCalendar = Calendar.getInstance();

                endCalendar.setTime(startCalendar.getTime());

                // Four-hour mode: a 10:30 start ends at 14:30, giving eight slots from 10:30
                // through 14:00, since the end itself is not added.
                if (is4HoursEPGDownloaded) {
                    endCalendar.add(Calendar.HOUR_OF_DAY, 4);
                    if (endCalendar.get(Calendar.MINUTE) > 30) {
                        endCalendar.add(Calendar.MINUTE, 30);
                    } else {
                        endCalendar.add(Calendar.MINUTE, 00);
                    }
                    endCalendar.add(Calendar.SECOND, 0);
                } else {
                    // Full-day mode ends at 23:59:59 today.
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                    endCalendar.set(Calendar.SECOND, 59);

                    // Less than 6 hours left in the day: continue into the next day
                    if ((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) <= 6 * 3600000) {
                        // For example, starting at 19:00 leaves five hours, under six, so the bar
                        // runs through 23:30 tomorrow.
                        endCalendar.add(Calendar.DATE, 1);
                    }
                }

                // One slot per half hour while the end is still later than the slot.
                while (endCalendar.after(startCalendar)) {
                    slots.add(startCalendar.getTimeInMillis());
                    // Only an unset origin is overwritten.
                    if (startingTime == 0)
                        startingTime = startCalendar.getTimeInMillis();
                    startCalendar.add(Calendar.MINUTE, 30);

                }
                endingTime = endCalendar.getTimeInMillis();

            } catch (Exception e) {
                Logger.e(e);
            }

            setNextEPGRefreshTime(startingTime);

            // Cleared and refilled in one main-thread step, so the UI never sees a partly built
            // list.
            mainHandler.post(() -> {
                timeSlot.clear();
                timeSlot.addAll(slots);
                TimebarAdapter timebarAdapter = new TimebarAdapter(activity, timeSlot, 1);
                hgvSmallTimebar.setAdapter(timebarAdapter);
                timebarAdapter.notifyDataSetChanged();

                // Infinite timebar. Each scroll accumulates the offset the rows use to stay
                // aligned. When the focused event runs past endingTime, or the last slot is
                // visible, more slots and matching events are appended. The listener from an
                // earlier getTimebar call is removed first, so only one keeps firing.
                if (timebarScrollListener != null)
                    hgvSmallTimebar.removeOnScrollListener(timebarScrollListener);
                timebarScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                        super.onScrolled(rv, dx, dy);
                        // Horizontal offset shared with the rows: dx 0 resets it and any other
                        // scroll adds dx, so +150 then -50 leaves 100.
                        if (dx == 0)
                            SChannelAdapter.scroll_timebaroffset = 0;
                        else {
                            SChannelAdapter.scroll_timebaroffset += dx;
                        }

                        // total is the slot count before any append, and currentLastItem is the
                        // last slot on screen.
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
                        int total = linearLayoutManager.getItemCount();
                        int currentLastItem = linearLayoutManager.findLastVisibleItemPosition();


                        boolean isLoadMoreRequired = false;
                        // More is needed when the focused event runs past the loaded end, or when
                        // the last slot is visible. Without a focused event nothing is loaded.
                        if (currentEvent != null) {
                            if (currentEvent.getEventEnd() > endingTime) {
                                isLoadMoreRequired = true;
                            } else {
                                isLoadMoreRequired = currentLastItem == total - 1;
                            }
                        }

                        if (isLoadMoreRequired) {
                            int count = DbManager.getInstance().getEventCount(currentEvent.channelId, currentEvent.getEventEnd());
                            // When there are no events after the focused one and the download flag
                            // reads Fetching, the extension waits for the download.
                            if (count == 0) {
                                if (AppPreferences.getPrefs(activity, "isEPGDownloaded").equalsIgnoreCase("Fetching")) {
                                    return;
                                }
                            }
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar end = Calendar.getInstance();
                            Calendar start = Calendar.getInstance();

                            end.setTimeInMillis(endingTime);
                            end.add(Calendar.MINUTE, -30);

                            Logger.e("SEPGFragment End = " + formatter.format(end.getTime()) + " is4HoursEPGDownloaded=" + is4HoursEPGDownloaded + " isCurrentDayLoadingDone=" + isCurrentDayLoadingDone);
                            // The first extension after a 4-hour load fills the rest of today.
                            // Every later one adds the whole next day.
                            if (is4HoursEPGDownloaded && !isCurrentDayLoadingDone) {
                                // Example: a four-hour bar ending 14:30 gets slots 14:30 through
                                // 23:30 today. end was endingTime minus 30 minutes, so it stays on
                                // the same day before being set to 23:59:59.
                                start.setTimeInMillis(endingTime);
                                end.set(Calendar.HOUR_OF_DAY, 23);
                                end.set(Calendar.MINUTE, 59);
                                end.set(Calendar.SECOND, 59);

                                if (start.get(Calendar.MINUTE) > 30) {
                                    start.add(Calendar.MINUTE, 30);
                                } else {
                                    start.add(Calendar.MINUTE, 00);
                                }

                                isCurrentDayLoadingDone = true;
                                Logger.e("11==> End = " + formatter.format(end.getTime()) + ",Start=" + formatter.format(start.getTime()));
                            } else {


                                // endingTime less 30 minutes falls on the same day, so setting
                                // 23:59:59 and adding a day reaches the end of the next day:
                                // 23:59:59 today becomes 23:59:59 tomorrow.
                                end.set(Calendar.HOUR_OF_DAY, 23);
                                end.set(Calendar.MINUTE, 59);
                                end.set(Calendar.SECOND, 59);
                                end.add(Calendar.DATE, 1);

                                // The slots run on from the loaded end: 00:00 after a day
                                // ending 23:59:59.
                                start.setTimeInMillis(endingTime);
                                start.set(Calendar.SECOND, 0);
                                start.add(Calendar.MINUTE, 1);

                                Logger.e("1122 ?>> End = " + formatter.format(end.getTime()) + ",Start=" + formatter.format(start.getTime()));
                            }

                            // A full next day adds 48 slots, 00:00 through 23:30.
                            while (end.after(start)) {
                                Logger.e("2>>" + formatter.format(start.getTime()) + " is4HoursEPGDownloaded=" + is4HoursEPGDownloaded);
                                timeSlot.add(start.getTimeInMillis());
                                start.add(Calendar.MINUTE, 30);
                            }

                            // The loaded range now ends at this day's last second, so the next
                            // extension adds the following day.
                            endingTime = end.getTimeInMillis();
                            int insertedCount = timeSlot.size() - total;

                            // Posted because RecyclerView rejects adapter change notifications
                            // made inside a scroll callback.
                            hgvSmallTimebar.post(new Runnable() {
                                @Override
                                public void run() {
                                    // total is the slot count before appending, i.e. the first new
                                    // position; every appended slot is announced.
                                    hgvSmallTimebar.getAdapter().notifyItemRangeInserted(total, insertedCount);
                                }
                            });

                            // Each bound row is extended with the events of the day that
                            // endingTime now falls in.
                            for (RecyclerView recyclerView : SChannelAdapter.mHorizontalGridList) {
                                if (recyclerView.getAdapter() != null) {
                                    // Position of the row's last event before the new day is
                                    // added.
                                    int position = recyclerView.getAdapter().getItemCount() - 1;
                                    if (position >= 0) {
                                        ChannelEvent channelEvent = ((SChannelProgramAdapter) recyclerView.getAdapter()).getItem(position);
                                        // A row that already reaches the end of that day takes nothing
                                        // more (the rows are first loaded to the end of the time bar's
                                        // last day), so each day stands in it once.
                                        if (channelEvent.getEventEnd() >= DbManager.getEndTime(endingTime)) {
                                            continue;
                                        }

                                        ArrayList<ChannelEvent> masterArrayList = new ArrayList<>();
                                        // Events for the whole day of endingTime, between
                                        // DbManager's start and end times for that day.
                                        masterArrayList.addAll(DbManager.getInstance().getDayWise(channelEvent.getChannelId(), DbManager.getStartTime(endingTime), DbManager.getEndTime(endingTime)));

                                        if (masterArrayList.size() == 0) {
                                            // A row with no events that day gets one placeholder
                                            // covering the whole day.
                                            masterArrayList.add(MasterActivity.generateNoBroadcastingEvent(activity, DbManager.getStartTime(endingTime), DbManager.getEndTime(endingTime), (channelEvent.getChannelId())));
                                        }

                                        if (masterArrayList.size() > 0) {
                                            ChannelEvent lastEvent = masterArrayList.get(masterArrayList.size() - 1);

                                            // An event that runs past the day's end is shortened
                                            // by the overflow in whole minutes. Ending at 00:30:00
                                            // against 23:59:59 is 30 minutes 1 second, so 30
                                            // minutes come off its duration.
                                            if (lastEvent.getEventEnd() >= DbManager.getEndTime(endingTime)) {
                                                long diff = Math.abs(lastEvent.getEventEnd() - DbManager.getEndTime(endingTime));

                                                int min = (int) (diff / (60 * 1000));
                                                lastEvent.setDuration(lastEvent.getDuration() - min);
                                            }

                                            masterArrayList.set(masterArrayList.size() - 1, lastEvent);

                                            SChannelProgramAdapter channelProgramAdapter = ((SChannelProgramAdapter) recyclerView.getAdapter());
                                            // Items are added now. The notifications are posted to
                                            // the row, since RecyclerView rejects them during a
                                            // scroll callback.
                                            channelProgramAdapter.addItems(masterArrayList);
                                            recyclerView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    channelProgramAdapter.notifyItemChanged(position);
                                                    channelProgramAdapter.notifyItemRangeInserted(position + 1, masterArrayList.size() - 1);
                                                }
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

    public void loadProgramGuide() {
        // The progress view stays up until channels exist; with an empty database it remains and
        // the list is not loaded.
        layGuideProgress.setVisibility(View.VISIBLE);
        layGuideContainer.setVisibility(View.GONE);
        // Today's date label in the pattern EEE MM/dd; updateInfoWindow later replaces it with the
        // focused event's start day.
        txtProgramTime.setText(new SimpleDateFormat("EEE MM/dd").format(new Date()));

        if (DbManager.getInstance().getChannelCount() > 0) {
            layGuideContainer.setVisibility(View.VISIBLE);
            layGuideProgress.setVisibility(View.GONE);
            fillChannel(false);

            Resources resources = getResources();
            if (resources != null) {
                txtProgramFilter.setTextColor(resources.getColor(R.color.colorMidGray, activity.getTheme()));
            }

            txtProgramFilter.setTextColor(getResources().getColor(R.color.colorMidGray, activity.getTheme()));

            // The filter label turns white while focused and mid gray otherwise, and only while
            // the fragment is attached.
            txtProgramFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean b) {
                    if (isAdded() && resources != null) {
                        if (b) {
                            txtProgramFilter.setTextColor(resources.getColor(R.color.colorWhite, activity.getTheme()));
                        } else {
                            txtProgramFilter.setTextColor(resources.getColor(R.color.colorMidGray, activity.getTheme()));
                        }

                    }
                }
            });
        }
    }

    /**
     * Header line reads number | name | title, for example 101 | News | Evening Show.
     */
    private void setPlayerInfo(ChannelDataModel channelDataModel, ChannelEvent channelEvent) {
        activity.stringDecode(channel_name, channelDataModel.getChannelNumber() + " | " + channelDataModel.getChannelName() + " | " + channelEvent.getTitle());
    }

    /**
     * Sets a new previewed channel: stores it as mChannelDataModel and restarts playback through
     * configPlayback when running. A channel whose subscribed flag is false gets the overlay and a
     * stopped, cleared player. In every case the info panel is then filled.
     */
    public void updateInfoWindowBundle(ChannelDataModel channelDataModel, ChannelEvent channelEvent) {
        if (channelDataModel != null && channelEvent != null) {
            if (isRunning) {
                try {
                    DataUtils.getInstance().setFocusedChannel(channelDataModel.getChannelNumber());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }

            mChannelDataModel = channelDataModel;
            // configPlayback reads mChannelDataModel, so the assignment must come first.
            configPlayback();

            if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                nfContainer1.setVisibility(View.VISIBLE);
                nfChannelName1.setText(channelDataModel.getChannelName());
                loading.setVisibility(View.GONE);
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.clearMediaItems();
                }
            } else {
                nfContainer1.setVisibility(View.GONE);
            }
            showEPGInfo(channelDataModel, channelEvent);
        }
    }

    private void showEPGInfo(ChannelDataModel channelDataModel, ChannelEvent channelEvent) {
        // The bird drawable is shown while an image loads and when loading fails.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_action_bird)
                .error(R.drawable.ic_action_bird);

        if (channelDataModel != null) {
            setPlayerInfo(channelDataModel, channelEvent);

            ImageLoader.loadImage(channel_logo.getContext(), activity.getChannelLogoUrl(channelDataModel), GenericTransitionOptions.with(R.anim.fade_in), requestOptions, channel_logo);

            // Fields start as no-data text; an event, when given, overwrites them below.
            channel_title.setText(R.string.no_data_found);
            channel_description.setText(R.string.no_data_found);
            channel_info.setText(R.string.no_data_found);
            channel_genre.setText(R.string.no_data_found);
            channel_cast.setText(R.string.no_data_found);

            // Set WTVE text
            if (YFActivity.mAppChannelID.contains(String.valueOf(channelDataModel.getEpg_map_id())) && channelDataModel.getSubscribed().equalsIgnoreCase("true")) {
                channel_wtve.setText(R.string.on_demand_this_channel);
                channel_wtve.setVisibility(View.VISIBLE);
            } else {
                channel_wtve.setVisibility(View.GONE);
            }
        }

        if (channelEvent != null) {
            setPlayerInfo(channelDataModel, channelEvent);

            channel_title.setText(channelEvent.getTitle());
            channel_description.setText(channelEvent.getDescription());

            if (channelEvent.getEventCategory().size() > 0 &&
                    channelEvent.getEventCategoryString().trim().length() > 0) {
                // The list text loses its brackets and periods: [Drama, Comedy] becomes Drama,
                // Comedy.
                String genre = channelEvent.getEventCategory().toString().replace(", ", ", ")
                        .replaceAll("[\\[.\\]]", "");
                channel_genre.setText("Genre: " + genre);
                channel_genre.setVisibility(View.VISIBLE);
            } else {
                channel_genre.setVisibility(View.GONE);
            }

            if (channelEvent.getEventCredits().size() > 0) {
                List<String> actorList = new ArrayList<>();
                for (ChannelEventCredit credit : channelEvent.getEventCredits()) {
                    // Each credit contributes all of its names.
                    actorList.addAll(credit.getName());
                }
                String actor = actorList.toString().replace(", ", ", ").replaceAll("[\\[.\\]]", "");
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
                // Duration from start to end. 19:00 to 20:45 is 105 minutes, shown as " 1h 45m"
                // because %2d pads each number to two characters.
                String timeString = String.format("%2dh %2dm", elapsedHours, elapsedMinutes);
                channel_info.setText(dateFormat.format(startTime) + " - " + dateFormat.format(endTime) + " | " + timeString + " | " + channelEvent.getYear());
            } catch (ParseException e) {
                Logger.e(e);
            }

            ImageLoader.loadImage(feventPoster.getContext(), channelEvent.getPoster(), GenericTransitionOptions.with(R.anim.fade_in), requestOptions, feventPoster);
        }
    }

    /**
     * Switches the preview to a chosen channel. The player is stopped and cleared first. A
     * subscribed channel gets a new media source and is saved as last played. An unsubscribed one
     * only gets the overlay and leaves mChannelDataModel unchanged.
     */
    public void updateChannel(ChannelDataModel channelDataModel, ChannelEvent channelEvent) {
        if (channelDataModel != null && channelEvent != null) {
            if (isRunning) {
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
                StreamDataModel streamDataModel = activity.getStreamData(mChannelDataModel.getChannelId());
                // The stored playback URL is what EPGDataReceiver compares with fresh stream data.
                mChannelDataModel.setPlaybackUrl(streamDataModel.getStream_url());
                Logger.e("Update Channel for SEPGFragmentPlayer : " + streamDataModel);

                // The media item uses the activity's edge-cache URL for the stream plus its
                // encryption and DRM settings; the same URL is passed on through updateChannels.
                MediaItem mediaItem = exoPlayUtils.createMediaItem(activity.getEdgeCacheUrl(streamDataModel), channelDataModel.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
                mPlayer.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));
                mPlayer.setPlayWhenReady(true);
                mPlayer.prepare();

                String channelID = String.valueOf(mChannelDataModel.getChannelId());

                updateChannels(channelID, activity.getEdgeCacheUrl(streamDataModel), "1", mChannelDataModel.getChannelName(), String.valueOf(mChannelDataModel.getChannelNumber()));
            }

            showEPGInfo(channelDataModel, channelEvent);
        }
    }

    /**
     * Asks the landing API for defaults. The chosen channel id, or -1, goes to updatePlayback on
     * success and on failure alike.
     */
    public void getSubscription() {
        activity.apiCallForSubscriptionTvLanding(new MasterActivity.SubscriptionTvLandingAPICallBack() {
            @Override
            public void onSuccess(SubscriptionModel subscriptionModel) {
                int channelId = -1;
                if (subscriptionModel != null) {

                    //Set Header Logo
                    headerLogo = subscriptionModel.getHeader_logo();

                    // Only a players value of 2 supplies a channel: the first channel of the first
                    // default list. An id that cannot be parsed leaves -1, so the last played
                    // channel is used.
                    if (subscriptionModel.getPlayers() != 0) {
                        if (subscriptionModel.getPlayers() == 2) {
                            String videoChannelID = subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_id();
                            try {
                                channelId = Integer.parseInt(videoChannelID);
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }

                    }

                }
                updatePlayback(channelId);
            }

            @Override
            public void onFailure(String error, int statusCode, String url) {
                updatePlayback(-1);
            }
        });
    }

    /**
     * Refreshes the panel for a focused cell. The first call, while no static selection exists,
     * also seeds that selection and runs the full bundle, including playback.
     */
    public void updateInfoWindow(ChannelDataModel channelDataModel, ChannelEvent channelEvent) {
        channel_title.setText(channelEvent.getTitle());
        channel_description.setText(channelEvent.getDescription());
        if (SEPGFragment.channelDataModel == null || SEPGFragment.channelEvent == null) {
            SEPGFragment.channelEvent = channelEvent;
            SEPGFragment.channelDataModel = channelDataModel;
            updateInfoWindowBundle(channelDataModel, channelEvent);
        }
        if (isRunning) {
            try {
                DataUtils.getInstance().setFocusedChannel(channelDataModel.getChannelNumber());
            } catch (Exception e) {
                Logger.e(e);
            }

            DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
            try {
                Date startTime = srcDf.parse(channelEvent.getProgramstart());
                Date endTime = srcDf.parse(channelEvent.getProgramend());
                Date todayDate = new Date();
                // An event that is already over is not kept as currentEvent, so the auto-advance
                // and load-more logic ignore it.
                if (todayDate.after(endTime)) {
                    currentEvent = null;
                    currentEventIndex = -1;
                } else {
                    currentEvent = channelEvent;
                }

                drawTimeline();

                // The now-line is hidden when the event starts more than 30 minutes after the
                // bar's origin. With the origin at 10:00, an event at 10:45 hides it and one at
                // 10:15 shows it.
                if (startTime.getTime() > SEPGFragment.startingTime + (30 * 60000)) {
                    verticalTimeLine.setVisibility(View.GONE);
                    diamondViewTimeLine.setVisibility(View.GONE);
                } else {
                    verticalTimeLine.setVisibility(View.VISIBLE);
                    diamondViewTimeLine.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Logger.e(e);
            }

            if (YFActivity.mAppChannelID.contains(String.valueOf(channelDataModel.getEpg_map_id())) && channelDataModel.getSubscribed().equalsIgnoreCase("true")) {
                channel_wtve.setText(R.string.on_demand_this_channel);
                channel_wtve.setVisibility(View.VISIBLE);
            } else {
                channel_wtve.setVisibility(View.GONE);
            }

            if (channelEvent.getEventCategory().size() > 0 &&
                    channelEvent.getEventCategoryString().trim().length() > 0) {
                String genre = channelEvent.getEventCategory().toString().replace(", ", ", ")
                        .replaceAll("[\\[.\\]]", "");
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
                String actor = actorList.toString().replace(", ", ", ").replaceAll("[\\[.\\]]", "");
                channel_cast.setText("Cast: " + actor);
                channel_cast.setVisibility(View.VISIBLE);

            } else {
                channel_cast.setVisibility(View.GONE);
            }

            // Program date and time
            try {
                Date startTime = srcDf.parse(channelEvent.getProgramstart());
                Date endTime = srcDf.parse(channelEvent.getProgramend());

                DateFormat currentFormat = new SimpleDateFormat("EEE MM/dd");
                // The date label follows the focused event, so a program tomorrow shows tomorrow's
                // day.
                txtProgramTime.setText(currentFormat.format(startTime));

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

            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_action_bird)
                    .error(R.drawable.ic_action_bird);

            // Images load only while the activity reports itself running.
            if (activity.isActivityRunning) {
                ImageLoader.loadImage(channel_logo.getContext(), activity.getChannelLogoUrl(channelDataModel), GenericTransitionOptions.with(R.anim.fade_in), requestOptions, channel_logo);
            }

            if (activity.isActivityRunning) {
                ImageLoader.loadImage(feventPoster.getContext(), channelEvent.getPoster(), GenericTransitionOptions.with(R.anim.fade_in), requestOptions, feventPoster);
            }
        }
    }

    // Player
    public void initializePlayer() {
        // Needs mChannelDataModel to be set, as the stream is looked up by its channel id; does
        // nothing when not running.
        if (!isRunning)
            return;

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
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                // The spinner shows while buffering and after the stream ends, and hides once
                // ready.
                if (playbackState == ExoPlayer.STATE_BUFFERING)
                    loading.setVisibility(View.VISIBLE);
                else if (playbackState == ExoPlayer.STATE_READY) {
                    loading.setVisibility(View.INVISIBLE);
                } else if (playbackState == Player.STATE_ENDED) {
                    loading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                // Falling behind the live window rejoins at the live edge by seeking to the
                // default position and preparing again.
                if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                    mPlayer.seekToDefaultPosition();
                    mPlayer.prepare();
                } else {
                    Logger.e("SideNavPlayer: " + error.getErrorCodeName() + " " + error.getMessage() + " cause=" + error.getCause());
                    Logger.e(error);
                    StringWriter errors = new StringWriter();
                    error.printStackTrace(new PrintWriter(errors));
                    String s = errors.toString();
                    // Release timeouts are neither reported nor retried. Other errors go to
                    // Crashlytics with the stream URI and title.
                    if (!s.contains("Player release timed out")) {
                        String detail = "-";
                        MediaItem currentItem = mPlayer.getCurrentMediaItem();
                        if (currentItem != null) {
                            detail += currentItem.localConfiguration.uri;
                            detail += "\n Title:-" + currentItem.mediaMetadata.title;
                        }
                        activity.setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(), "SEPG Fragment Player", detail, activity);
                        FirebaseCrashlytics.getInstance().recordException(error);
                        if (!isRunning) {
                            mPlayer.stop();
                            mPlayer.clearMediaItems();
                            return;
                        }

                        // The activity decides whether the error calls for a fresh prepare;
                        // otherwise playback stops and the item is cleared.
                        if (activity.isInitRequiredAfterError(error)) {
                            mPlayer.seekToDefaultPosition();
                            mPlayer.prepare();
                        } else {
                            mPlayer.stop();
                            mPlayer.clearMediaItems();
                        }
                    }
                }
            }
        });
        mPlayer.addAnalyticsListener(new EventLogger("SideNavEPGPlayer") {
            @Override
            public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                Logger.e("SideNav -> EPGPlayer Audio Decoder Initialize " + decoderName);
            }

            @Override
            public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                Logger.e("SideNav -> EPGPlayer Video Decoder Initialize " + decoderName);
            }

            @Override
            public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
                super.onDroppedVideoFrames(eventTime, droppedFrames, elapsedMs);
                Logger.e("SideNav -> EPGPlayer VideoFrames Dropped: " + droppedFrames + " frames");
            }
        });

        mPlayer.setTrackSelectionParameters(exoPlayUtils.getTrackSelectionParameter(0));
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build();
        // The true argument lets the player manage audio focus itself.
        mPlayer.setAudioAttributes(audioAttributes, true);
        mPlayerView.setPlayer(mPlayer);

        // Stream data is looked up fresh each time, and its URL is stored on mChannelDataModel for
        // the receiver's comparison.
        StreamDataModel streamDataModel = activity.getStreamData(mChannelDataModel.getChannelId());
        mChannelDataModel.setPlaybackUrl(streamDataModel.getStream_url());
        Logger.e("play: " + streamDataModel);

        MediaItem mediaItem = exoPlayUtils.createMediaItem(activity.getEdgeCacheUrl(streamDataModel), mChannelDataModel.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
        mPlayer.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));

        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
            mPlayer.prepare();
        }
    }

    public void configPlayback() {
        if (!isRunning)
            return;

        // Always builds a fresh player: the old one is released before a new one is created.
        releasePlayer();
        initializePlayer();
    }

    // Destroying Player
    public void releasePlayer() {
        try {
            if (mPlayer != null) {
                // mPlayer is dropped only on a successful release. On failure it is paused and
                // stopped but kept.
                boolean result = ExoPlayUtils.releasePlayer(mPlayer, mPlayerView);
                if (result) {
                    mPlayer = null;
                    mPlayerView.setPlayer(null);
                    Logger.e("SideNavEPGPlayer is Released");
                } else {
                    ExceptionHandler.recordException(new Exception("SideNavEPGPlayer is not released properly =>" + mPlayer));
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
            ExceptionHandler.recordException(e);
        }
    }

    public void updateChannels(String channelID, String playbackURL, final String playerID, final String channelName, String channelNUM) {
        Logger.e("Set LastWatchedChannel=" + channelID + " (channelId)");
        // updatePlayback restores this stored id on the next resume.
        AppPreferences.savePrefs(activity, "LastPlayedChannelId", channelID + "");
        activity.updateChannels(channelID, playbackURL, "1", channelName, channelNUM);
    }

    public void setPlayPause(boolean play) {
        try {
            // With no player, the call ends in the logged exception.
            mPlayer.setPlayWhenReady(play);
            mPlayer.getPlaybackState();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void applyFilter(List<ChannelDataModel> allChannels, boolean setFocus) {
        // The list is also published as SubscriptionActivity's playlist.
        SubscriptionActivity.subscriptionPlaylist = new PlaylistChannel();
        SubscriptionActivity.subscriptionPlaylist.add(allChannels);

        // A new adapter is made each time, and the grid rebinds all rows from allChannels.
        sChannelAdapter = new SChannelAdapter(activity, allChannels, hgvSmallTimebar, this);
        sChannelAdapter.setChannelListener(this);
        rcvFullGuide.setAdapter(sChannelAdapter);

        sChannelAdapter.notifyDataSetChanged();
        Logger.e("ApplyFilter --> setFocus=" + setFocus);

        if (setFocus) {
            rcvFullGuide.post(() -> {
                try {
                    // Without a selection the first channel is chosen; an empty list throws and is
                    // logged.
                    if (SEPGFragment.channelDataModel == null) {
                        SEPGFragment.channelDataModel = allChannels.get(0);
                    }
                    int index = getSelectedChannelIndex(allChannels, SEPGFragment.channelDataModel);
                    int filterVal = AppPreferences.loadFilter(activity);
                    if (filterVal == 3 || filterVal == 4) {
                        index = getSelectedChannelIndex(allChannels, SEPGFragment.channelDataModel, filterVal == 3 ? 0 : 1);
                    }

                    // The header shows the current event when the database has one.
                    ChannelEvent channelEvent1 = DbManager.getInstance().getCurrentEvent(SEPGFragment.channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                    if (channelEvent1 != null)
                        setPlayerInfo(SEPGFragment.channelDataModel, channelEvent1);

                    View view = rcvFullGuide.getLayoutManager().findViewByPosition(index);
                    if (view != null) {
                        view.requestFocus(View.FOCUS_DOWN);
                    } else {
                        int finalIndex = getSelectedChannelIndex(allChannels, SEPGFragment.channelDataModel);
                        if (filterVal == 3 || filterVal == 4) {
                            finalIndex = getSelectedChannelIndex(allChannels, SEPGFragment.channelDataModel, filterVal == 3 ? 0 : 1);
                        }

                        rcvFullGuide.getLayoutManager().scrollToPosition(finalIndex);
                        // A new listener carrying the target index focuses the row after the
                        // scroll.
                        rcvFullGuide.addOnScrollListener(new CustomScrollListener(true, finalIndex));
                    }

                    // Closing navigation View
                    try {
                        ((SNavigationActivity) activity).closeNavigationView();
                        Logger.e("Closing navigationView");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            });
        }

        // Label by filter: 3 and 4 both show the sort text, 2 favourites, 1 subscribed, 0 all. Any
        // other value leaves the text unchanged.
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
     * Loads the list for the stored filter on a worker thread: 3 sorted ascending, 4 descending, 2
     * favourites, 0 all, and any other value uses getChannels. applyFilter then runs on the main
     * thread.
     */
    private void fillChannel(boolean isFocusNeedToBeSet) {
        Executor executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            List<ChannelDataModel> adapterList = new ArrayList<>();
            int filterVal = AppPreferences.loadFilter(activity);

            if (filterVal == 3) {
                adapterList.addAll(DbManager.getInstance().getAscChannel());
            } else if (filterVal == 4) {
                adapterList.addAll(DbManager.getInstance().getDescChannels());
            } else if (filterVal == 2) {
                adapterList.addAll(DbManager.getInstance().getFavoriteChannels());
            } else if (filterVal == 0) {
                adapterList.addAll(DbManager.getInstance().getAllChannels());
            } else {
                adapterList.addAll(DbManager.getInstance().getChannels());
            }

            new Handler(Looper.getMainLooper()).post(() -> {
                applyFilter(adapterList, isFocusNeedToBeSet);
            });
        });
    }

    /**
     * Called every second from the scheduler, so the text is set on the main thread through
     * runOnUiThread.
     */
    private void updateClock() {
        DateFormat df = DateFormat.getTimeInstance();
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar calendar = df.getCalendar();
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        activity.runOnUiThread(() -> {
            currentTime.setText(dateFormat.format(calendar.getTime()));
            currentTime.setTypeface(activity.getFont());
        });
    }
}
