/*
 * Runs the TV program guide screen: a grid of channel rows whose program cells line up under a
 * half-hour time bar, a live preview player, and an info panel for the focused channel and event.
 * Init binds the views, builds the time bar on a background thread and loads the channel list for
 * the stored filter, while getSubscription and updatePlayback pick the channel to play. Two
 * handlers keep the screen current while it is running: one redraws the clock every second, the
 * other moves the now-marker every five seconds and rebuilds the grid once the first slot has
 * passed. Scrolling the time bar to its last slot appends slots and program cells to each
 * registered row, and an EPG-changed broadcast rebuilds the whole guide. Several fields are static
 * (selected channel and event, player, isRunning, startingTime, endingTime), and the grid depends
 * on startingTime, endingTime and timeSlot describing the same range.
 */
package com.welvetro.access.hospitality.fragment;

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
import com.welvetro.access.hospitality.FreeAccessActivity;
import com.welvetro.access.hospitality.adapter.HChannelAdapter;
import com.welvetro.access.hospitality.adapter.HChannelProgramAdapter;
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
import java.util.concurrent.TimeUnit;

public class EPGFragment extends Fragment implements HChannelProgramAdapter.ChannelListener {

    /**
     * Overlay that covers the preview for channels whose subscribed flag is "false"; the paths
     * that show it also hide the loading spinner.
     */
    public RelativeLayout nfContainer1;
    /**
     * Spinner over the preview: the player listener shows it while buffering or after playback
     * ends and makes it INVISIBLE once the player is ready.
     */
    public ProgressBar loading;
    /**
     * Start times, in epoch milliseconds, of the half-hour time bar slots in ascending order.
     * Index 1 is the end of the first slot, which mUpdateEPG watches to decide when the grid must
     * be rebuilt.
     */
    public ArrayList<Long> timeSlot = new ArrayList<>();

    /**
     * Whole minutes between startingTime and now, recomputed by onResume and drawTimeline;
     * drawTimeline turns it into the now-marker's pixel offset.
     */
    public static int scrollingDistance = 0;

    /**
     * Horizontal time bar; getTimebar installs its adapter and the scroll listener that extends
     * the range when its last slot comes into view.
     */
    public RecyclerView hgvSmallTimebar;

    /**
     * Now-marker views inside a RelativeLayout: drawTimeline places them by left margin from the
     * current time, resetTimeLine puts them back at the left edge of the program area.
     */
    public View verticalTimeLine;
    public View horizontalTimeLine;
    public View diamondViewTimeLine;
    /**
     * Channel whose stream was last set on the player; pause saves it with currentEvent, and the
     * EPG broadcast compares its subscribed flag and playback URL with fresh data.
     */
    public static ChannelDataModel mChannelDataModel = null;

    /**
     * Epoch milliseconds of the first time bar slot. Zero means not yet set: getTimebar adopts the
     * first slot it builds only while this is 0, which is why onCreateView and updateEPGGrid reset
     * it before rebuilding.
     */
    public static long startingTime = 0;
    /**
     * Epoch milliseconds where the time bar range ends; getTimebar sets it, each load-more
     * extension moves it forward, and it picks the day whose events are appended to the rows.
     */
    public static long endingTime = 0;
    /**
     * Channel selected for playback, set by updatePlayback, updateInfoWindow and applyFilter;
     * initializePlayer reads its stream.
     */
    public static ChannelDataModel channelDataModel;
    /**
     * Event paired with channelDataModel; updateInfoWindow adopts the focused pair only while
     * either static is still null.
     */
    public static ChannelEvent channelEvent;
    /**
     * Date label above the guide: today's date from loadProgramGuide, the focused event's start
     * date from updateInfoWindow, both as weekday plus month/day.
     */
    public static TextView txtProgramTime;
    /**
     * Cleared by onPause, pause and onDetach, set again by onAttach, Init and onResume. While
     * false, initializePlayer and configPlayback do nothing, focus is not reported to DataUtils
     * and EPG broadcasts are ignored.
     */
    private static boolean isRunning = true;
    /**
     * Single preview player held statically; initializePlayer builds it, and releasePlayer drops
     * the reference only after a confirmed release.
     */
    private static ExoPlayer mPlayer;
    /**
     * Header logo taken from the latest successful subscription response.
     */
    public static String headerLogo = "";
    private CustomScrollListener customScrollListener;
    /**
     * Set to null whenever it is unregistered, so onCreateView and onResume can tell that a new
     * receiver must be registered.
     */
    private EPGDataReceiver epgDataReceiver = new EPGDataReceiver();
    private View layGuideProgress = null;
    private View layGuideContainer = null;
    public TextView currentTime;

    /**
     * Runs mUpdateClockTask; startHandler clears it before posting, so repeated starts leave a
     * single clock loop.
     */
    private Handler mHandler = new Handler();
    /**
     * Runs mUpdateEPG every five seconds; cleared together with mHandler in onPause and pause.
     */
    private Handler mEPGHandler = new Handler();
    /**
     * Reset to -1 when the focused event has ended; mUpdateEPG moves focus to the next cell only
     * while it is not -1.
     */
    private int currentEventIndex = -1;
    /**
     * Focused event that has not yet ended, or null. It gates the time bar's load-more check,
     * supplies the channel and end time for that check, and is saved by pause.
     */
    private ChannelEvent currentEvent = null;
    /**
     * Reposts itself every second, so the clock keeps updating until removeCallbacksAndMessages
     * clears mHandler.
     */
    private final Runnable mUpdateClockTask = new Runnable() {
        public void run() {
            updateClock();
            mHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Created in onCreateView and handed to the activity between onStart and onStop; it collects
     * typed digits and calls searchChannel.
     */
    private SearchChannelNumberHelper searchChannelNumberHelper = null;
    private RecyclerView.OnScrollListener timebarScrollListener = null;

    /**
     * Stores the event index that mUpdateEPG needs before it will move focus to the next program
     * cell; the channel index is not kept.
     */
    public void setCurrentEventIndex(int currentEventIndex, int currentChannelIndex) {
        this.currentEventIndex = currentEventIndex;
    }

    /**
     * Shared by the player view and the filter label. OK (DPAD_CENTER) is consumed only when the
     * channel-number helper reports it handled, and UP on the filter label moves focus to the
     * guide but still returns false, so default key handling continues.
     */
    private final View.OnKeyListener onKeyListener = (view, keyCode, event) -> {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return handleOKForChannelSearch();
            } else if (view.getId() == txtProgramFilter.getId() && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                rcvFullGuide.requestFocus();
            }
        }

        return false;
    };

    /**
     * Returns false when no helper exists yet, leaving the OK key unconsumed.
     */
    public boolean handleOKForChannelSearch() {
        if (searchChannelNumberHelper != null) {
            return searchChannelNumberHelper.handleOKForChannelSearch();
        } else {
            return false;
        }
    }

    /**
     * Takes the host as MasterActivity; a context of any other type throws ClassCastException
     * here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MasterActivity) context;
        isRunning = true;
    }

    /**
     * Resets startingTime, registers the receiver, builds the search helper and then the views
     * through Init. Init starts the time bar and channel loads on background threads, so the guide
     * fills in after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epg_fragment, container, false);
        activity = (MasterActivity) getActivity();
        exoPlayUtils = new ExoPlayUtils(activity);
        // Zero lets the next getTimebar run adopt its first slot as the grid's start.
        startingTime = 0;
        if (epgDataReceiver == null)
            epgDataReceiver = new EPGDataReceiver();
        // The same receiver is registered for three actions; onResume registers it again only when
        // pause or onDestroyView has set it to null.
        MasterActivity.registerBroadcastReceiver(activity, epgDataReceiver, new IntentFilter("ACTION_EPG_CHANGED"));
        MasterActivity.registerBroadcastReceiver(activity, epgDataReceiver, new IntentFilter("ACTION_CHANNEL_LIST"));
        MasterActivity.registerBroadcastReceiver(activity, epgDataReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        searchChannelNumberHelper = new SearchChannelNumberHelper() {
            @Override
            public void searchChannel(int searchChannelNum) {
                // Digit count picks the path: a five-digit entry such as 12345 goes to the
                // activity as a special code; any other length, such as 105, is looked up as a
                // channel number, and a miss shows channel_not_found.
                int length = ("" + searchChannelNum).length();
                if (length == 5) {
                    activity.handleSpecialCode(searchChannelNum);
                } else {
                    boolean isChannelFound = jumpToSelectedChannel(searchChannelNum);
                    if (!isChannelFound) {
                        activity.showMessageToUser(String.format(Locale.ENGLISH, getString(R.string.channel_not_found), searchChannelNum + ""));
                    }
                }
            }
        };

        Init(view);

        // This local shadows the activity field for the rest of the method, so the following calls
        // go through the FreeAccessActivity cast.
        FreeAccessActivity activity = ((FreeAccessActivity) getActivity());
        if (activity != null)
            activity.generateScreenOpen("EpgGuide", getClass().getSimpleName());

        // Must follow Init, which binds mTxtChannelChanger.
        searchChannelNumberHelper.setmTxtChannelChanger(mTxtChannelChanger);
        activity.uploadEPGuideLog();
        return view;
    }

    /**
     * Hands the helper and its display view to the activity while the fragment is started; onStop
     * passes nulls to take them back.
     */
    @Override
    public void onStart() {
        super.onStart();
        activity.setSearchChannelNumberHelper(searchChannelNumberHelper, mTxtChannelChanger);
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.setSearchChannelNumberHelper(null, null);
    }

    /**
     * Compares only the current time with endDate: true from the first millisecond at or after it,
     * e.g. endDate 15:00:00 and now 15:00:03.
     */
    private boolean hasSlotEnded(final Date startDate, final Date endDate) {

        final Calendar now = Calendar.getInstance();
        final Date currentDate = now.getTime();
        return currentDate.getTime() >= endDate.getTime();
    }

    /**
     * Work is done only when the stored KeyLastVisible preference is 1. It rebuilds a stale grid,
     * restarts both handlers, registers the receiver again if it was dropped, and requests the
     * subscription, whose callback starts playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppPreferences.getIntPrefs(getActivity(), "KeyLastVisible") == 1) {
            Logger.e("EPGFragment onResume()");
            isRunning = true;
            final Calendar mNewCurrentTime = Calendar.getInstance();
            // Example: startingTime 14:30 and a resume at 15:05 give 35 minutes, more than 31, so
            // the grid is rebuilt from the current slot.
            scrollingDistance = (int) TimeUnit.MILLISECONDS.toMinutes(mNewCurrentTime.getTimeInMillis() - startingTime);
            if (scrollingDistance > 31) {
                updateEPGGrid();
            }
            startHandler();
            if (epgDataReceiver == null) {
                epgDataReceiver = new EPGDataReceiver();
                MasterActivity.registerBroadcastReceiver(activity, epgDataReceiver, new IntentFilter("ACTION_EPG_CHANGED"));
                MasterActivity.registerBroadcastReceiver(activity, epgDataReceiver, new IntentFilter("ACTION_CHANNEL_LIST"));
                MasterActivity.registerBroadcastReceiver(activity, epgDataReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
            }

            getSubscription();
        }
    }

    /**
     * Builds players, media items and sources; created in onCreateView before Init runs.
     */
    private ExoPlayUtils exoPlayUtils;

    /**
     * Picks the channel to play and starts it. An id from the subscription API wins over the
     * stored LastPlayedChannelId; if neither resolves to a channel, the first entry of getChannels
     * is used. Any exception, such as a non-numeric stored id, is logged and the method stops.
     */
    private void updatePlayback(int channelIDFromAPI) {
        try {
            String lastPlayedChannelID = AppPreferences.getPrefs(activity, "LastPlayedChannelId");
            Logger.e("Stored LastWatchedChannel=" + lastPlayedChannelID + " (channelId) FromAPI=" + channelIDFromAPI);
            ArrayList<ChannelDataModel> mChannelList = (ArrayList<ChannelDataModel>) DbManager.getInstance().getChannels();
            // With an empty channel table there is nothing to play, so the method returns before
            // touching the statics.
            if (DbManager.getInstance().getChannelCount() == 0)
                return;
            if (channelIDFromAPI != -1)
                lastPlayedChannelID = (channelIDFromAPI + "");

            // An empty stored id leaves channelDataModel at its previous value, which may already
            // be set from an earlier pass.
            if (lastPlayedChannelID.trim().length() > 0)
                channelDataModel = DbManager.getInstance().getChannelFromId(Integer.parseInt(lastPlayedChannelID));

            if (channelDataModel == null) {
                channelDataModel = mChannelList.get(0);
            }

            ChannelEvent epgEvent = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(),
                    Calendar.getInstance().getTimeInMillis());

            // Channels without guide data still get an event: a no-broadcasting event spanning the
            // day bounds DbManager computes for now, so the info panel has something to show.
            if (epgEvent == null) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                epgEvent = MasterActivity.generateNoBroadcastingEvent(activity, DbManager.getStartTime(currentTime), DbManager.getEndTime(currentTime),
                        channelDataModel.getChannelId().intValue());
            }

            channelEvent = epgEvent;

            if (channelEvent == null)
                return;
            if (channelDataModel == null)
                return;

            mChannelDataModel = channelDataModel;

            // Releases and rebuilds the player for the chosen channel; does nothing while
            // isRunning is false.
            configPlayback();

            // Unsubscribed channels keep the overlay up and the player stopped with its queue
            // cleared, right after configPlayback loaded it.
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
                mChannelDataModel = channelDataModel;
            }
            showInfo(channelDataModel, channelEvent);
            setEpgFocus();
            // Clears the channel info that pause saved, since playback now reflects the current
            // choice.
            DataUtils.getInstance().setChannelInfo(null);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Focuses the row of the playing channel half a second later, after the guide adapter has had
     * time to bind. The index comes from a list built by filter (2 favourites, 1 subscribed,
     * otherwise all); filters 3 and 4 use a name sort instead. A row on screen gets focus at once,
     * otherwise the guide scrolls and CustomScrollListener focuses it afterwards.
     */
    private void setEpgFocus() {
        try {
            if (DbManager.getInstance().getChannelCount() > 0) {
                final List<ChannelDataModel> allChannels = new ArrayList<>();
                int filterValue = AppPreferences.loadFilter(activity);
                if (filterValue == 2) {
                    allChannels.addAll(DbManager.getInstance().getFavoriteChannels());
                } else if (filterValue == 1) {
                    allChannels.addAll(DbManager.getInstance().getSubscribedChannels());
                } else {
                    allChannels.addAll(DbManager.getInstance().getAllChannels());
                }
                rcvFullGuide.postDelayed(() -> {
                    try {
                        int channelIndex = getSelectedChannelIndex(allChannels, EPGFragment.channelDataModel);

                        int filterVal = AppPreferences.loadFilter(activity);
                        if (filterVal == 3 || filterVal == 4) {
                            //Apply sorting
                            int sortVal = (filterVal == 3) ? 0 : 1;
                            channelIndex = getSelectedChannelIndex(allChannels, EPGFragment.channelDataModel, sortVal);
                        }
                        View view = Objects.requireNonNull(rcvFullGuide.getLayoutManager()).findViewByPosition(channelIndex);
                        if (view != null) {
                            view.requestFocus(android.view.View.FOCUS_DOWN);
                        } else {
                            Objects.requireNonNull(rcvFullGuide.getLayoutManager()).scrollToPosition(channelIndex);
                            customScrollListener.setCustomScroll(true);
                            customScrollListener.setFocusIndex(channelIndex);
                        }
                        Objects.requireNonNull(rcvFullGuide.getLayoutManager()).scrollToPosition(channelIndex);
                        customScrollListener.setCustomScroll(true);
                        customScrollListener.setFocusIndex(channelIndex);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                    // Closes the activity's navigation drawer after focusing; a failed cast or
                    // call is only printed.
                    try {
                        ((FreeAccessActivity) activity).closeNavigationView();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }, 500);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Restarts the grid at the current half hour. Clearing startingTime and timeSlot lets
     * getTimebar rebuild both; rebinding each visible row by its tag redraws the rows against the
     * new start; the now-marker jumps to the left edge until the next drawTimeline.
     */
    private void updateEPGGrid() {
        startingTime = 0;
        timeSlot.clear();
        hgvSmallTimebar.setAdapter(null);
        getTimebar();
        // Rows rebind and register their inner lists again, so the old list is dropped first.
        HChannelAdapter.mHorizontalGridList.clear();
        for (int i = 0; i < rcvFullGuide.getChildCount(); i++) {
            View view = rcvFullGuide.getChildAt(i);
            int position = (int) view.getTag();
            hChannelAdapter.notifyItemChanged(position);
        }

        resetTimeLine();

        // Two seconds later the inner program list of each visible row is found again and put back
        // in mHorizontalGridList, which the load-more code iterates.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {

                    hChannelAdapter.mHorizontalGridList.clear();
                    for (int i = 0; i < rcvFullGuide.getChildCount(); i++) {
                        View view = rcvFullGuide.getChildAt(i);
                        int position = (int) view.getTag();
                        ChannelDataModel channelDataModel = hChannelAdapter.getmItem().get(position);
                        // Inner lists are found by id channelPosition * 20000, e.g.
                        // channelPosition 3 looks up id 60000; rows without a match are skipped.
                        RecyclerView recyclerView = view.findViewById(channelDataModel.channelPosition * 20000);
                        if (recyclerView != null) {
                            hChannelAdapter.mHorizontalGridList.add(recyclerView);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }, 2000);
    }

    /**
     * Clears pending clock ticks and EPG runs, then posts one of each, so repeated calls leave a
     * single loop of each.
     */
    private void startHandler() {
        if (mHandler == null)
            mHandler = new Handler();
        else
            mHandler.removeCallbacksAndMessages(null);

        if (mEPGHandler == null)
            mEPGHandler = new Handler(Looper.getMainLooper());

        mHandler.post(mUpdateClockTask);
        mEPGHandler.removeCallbacksAndMessages(null);
        mEPGHandler.post(mUpdateEPG);
    }

    /**
     * Guide scroll listener that performs one deferred focus: armed with setCustomScroll(true) and
     * an index, the next scroll callback focuses that row and disarms itself. It also tells the
     * adapter when scrolling starts and stops.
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
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            try {
                if (hChannelAdapter != null) {
                    // Any state other than 0 (idle) marks the adapter as scrolling;
                    // refreshCarousal ignores requests until it is idle again.
                    hChannelAdapter.setScrolling(newState != 0);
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
                        // Posting defers the lookup until the scrolled rows are attached. If the
                        // row is still absent, requireNonNull throws, the error is logged and the
                        // flag stays set for the next scroll callback.
                        if (isCustomScroll && recyclerView != null) {
                            Objects.requireNonNull(Objects.requireNonNull(recyclerView.getLayoutManager()).findViewByPosition(focusIndex)).requestFocus(View.FOCUS_DOWN);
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

    /**
     * Host activity, set in onAttach and again in onCreateView; used for fonts, stream data,
     * preferences and API calls.
     */
    private MasterActivity activity;
    private LinearLayout fullScreenContainer;

    private ImageView channel_logo;
    private ImageView feventPoster;
    private ImageView bannerAds;
    public View separator;
    public TextView channel_name, channel_title, channel_description, channel_genre, channel_cast, channel_info, channel_wtve;

    public TextView nfChannelName1, nfChannelSubscribed1;


    private PlayerView mPlayerView;

    /**
     * Filter label; applyFilter writes the current filter's name into it and loadProgramGuide
     * colours it by focus.
     */
    public static TextView txtProgramFilter;
    public TextView mTxtChannelChanger;
    /**
     * Vertical channel guide; updateEPGGrid and the load-more code look up an inner RecyclerView
     * of program cells inside its rows.
     */
    public static VerticalGridView rcvFullGuide;
    public HChannelAdapter hChannelAdapter;

    /**
     * Binds views and starts loading. Order matters: the 4-hour flag is read before getTimebar,
     * which sizes the slot range from it, and loadProgramGuide runs after the guide views are
     * bound.
     */
    private void Init(View view) {

        customScrollListener = new CustomScrollListener();
        isRunning = true;

        fullScreenContainer = view.findViewById(R.id.fullScreenContainer);
        bannerAds = view.findViewById(R.id.bannerAds);
        separator = view.findViewById(R.id.separator);

        mPlayerView = view.findViewById(R.id.player1);
        // The preview stretches to fill its frame and shows no playback controls; its keys go to
        // onKeyListener.
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        mPlayerView.setUseController(false);

        loading = view.findViewById(R.id.loading1);

        currentTime = view.findViewById(R.id.currentTime);
        channel_name = view.findViewById(R.id.channel_name);
        channel_title = view.findViewById(R.id.channel_title);
        channel_description = view.findViewById(R.id.channel_description);
        channel_genre = view.findViewById(R.id.channel_genre);
        channel_cast = view.findViewById(R.id.channel_cast);
        channel_wtve = view.findViewById(R.id.channel_wtve);
        channel_info = view.findViewById(R.id.channel_info);
        channel_logo = view.findViewById(R.id.channel_logo);
        feventPoster = view.findViewById(R.id.feventPoster);
        nfContainer1 = view.findViewById(R.id.nfContainer1);
        nfChannelName1 = view.findViewById(R.id.nfChannelName1);
        nfChannelSubscribed1 = view.findViewById(R.id.nfChannelSubscribed1);

        /********************************************* Start Horizontal Guide **********************************************************/
        txtProgramTime = view.findViewById(R.id.txtProgramTime);
        txtProgramFilter = view.findViewById(R.id.txtProgramFilter);
        hgvSmallTimebar = view.findViewById(R.id.hgvSmallTimebar);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        hgvSmallTimebar.setLayoutManager(mLayoutManager1);
        rcvFullGuide = view.findViewById(R.id.rcvFullGuide);

        layGuideContainer = view.findViewById(R.id.layGuideContainer);
        layGuideProgress = view.findViewById(R.id.layGuideProgress);
        verticalTimeLine = view.findViewById(R.id.verticalTimeLine);
        horizontalTimeLine = view.findViewById(R.id.horizontalTimeLine);
        diamondViewTimeLine = view.findViewById(R.id.diamondTimeLine);

        // Keeps five off-screen rows bound, so short moves up and down reuse them.
        rcvFullGuide.setItemViewCacheSize(5);
        rcvFullGuide.addOnScrollListener(customScrollListener);

        mTxtChannelChanger = view.findViewById(R.id.txtChannelChanger);

        // Leanback keeps the focused row at its alignment point except near the first and last
        // rows, where the list stops at its edges.
        rcvFullGuide.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_BOTH_EDGE);
        // Banner height comes from the activity's getViewHeight scaling of 77.
        bannerAds.getLayoutParams().height = activity.getViewHeight(77);
        setStyle();
        updateClock();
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
        // Seeds 4-hour mode from the stored isSingleDayDataDownloaded preference; each EPG
        // broadcast later overwrites it from its extra.
        is4HoursEPGDownloaded = AppPreferences.getBoolean(activity, "isSingleDayDataDownloaded");
        getTimebar();
        loadProgramGuide();

        mPlayerView.setOnKeyListener(onKeyListener);
        txtProgramFilter.setOnKeyListener(onKeyListener);
    }

    @Override
    public void expandPlayer() {

    }

    /**
     * Wraps focus when navigation runs off the guide: index carries a key code, KEYCODE_DPAD_DOWN
     * jumps to the first row and anything else to the last. Before focusing, the time bar is
     * scrolled back by its accumulated offset and each registered program row returns to position
     * 0, so all rows line up at the start time again.
     */
    @Override
    public void refreshCarousal(int index) {
        try {

            // Ignored while the guide is scrolling or not yet built.
            if (hChannelAdapter == null || hChannelAdapter.isScrolling()) {
                return;
            }

            if (rcvFullGuide != null) {
                int postion = 0;
                // Stays 0 for an empty list, so both directions target row 0.
                int lastPosition = 0;
                if (hChannelAdapter.getmItem() != null &&
                        hChannelAdapter.getmItem().size() > 0)
                    lastPosition = hChannelAdapter.getmItem().size() - 1;

                if (index == KeyEvent.KEYCODE_DPAD_DOWN) {
                    postion = 0;
                } else {
                    postion = lastPosition;
                }
                View view = Objects.requireNonNull(rcvFullGuide.getLayoutManager()).findViewByPosition(postion);
                HChannelAdapter.isKEYUPDOWN = true;
                // Scrolls back exactly the pixels the time bar listener has added up since its
                // last reset.
                if (HChannelAdapter.scroll_timebaroffset > 0) {
                    HChannelAdapter.timeView.scrollBy(-HChannelAdapter.scroll_timebaroffset, 0);
                }
                for (RecyclerView recyclerView : HChannelAdapter.mHorizontalGridList) {
                    recyclerView.scrollToPosition(0);
                }
                // A row on screen takes focus directly; otherwise it is scrolled in and focused by
                // customScrollListener.
                if (view != null) {
                    view.requestFocus(android.view.View.FOCUS_DOWN);
                } else {
                    Objects.requireNonNull(rcvFullGuide.getLayoutManager()).scrollToPosition(postion);
                    customScrollListener.setFocusIndex(postion);
                    customScrollListener.setCustomScroll(true);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void channelSelected(ChannelDataModel channel) {
    }

    @Override
    public void channelFocused(ChannelDataModel channel) {
    }


    /**
     * Unregisters the receiver and nulls it so a new view registers a fresh one; errors while
     * unregistering are ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (epgDataReceiver != null && activity != null) {
                activity.unregisterReceiver(epgDataReceiver);
                epgDataReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    public PlayerView getPlayerView() {
        return mPlayerView;
    }


    /**
     * Finds the first guide row with the given channel number by linear search and reports success
     * at once; focus changes on the next frame, after the time bar is scrolled back to its first
     * slot. Returns false when the guide has no HChannelAdapter, the list is null or no row
     * matches.
     */
    private boolean jumpToSelectedChannel(final int channelNum) {
        try {

            int channelIndex = -1;
            if (Objects.requireNonNull(rcvFullGuide).getAdapter() instanceof HChannelAdapter) {
                final List<ChannelDataModel> allChannels = ((HChannelAdapter) rcvFullGuide.getAdapter()).getmItem();
                if (allChannels != null) {
                    try {
                        for (int i = 0; i < allChannels.size(); i++) {
                            // The channel number is unboxed for ==, so a null number throws; the
                            // inner catch logs it and the search ends as not found.
                            if (allChannels.get(i).getChannelNumber() == channelNum) {
                                channelIndex = i;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            if (channelIndex != -1) {
                int finalChannelIndex = channelIndex;
                rcvFullGuide.post(() -> {
                    try {
                        if (rcvFullGuide != null) {
                            hgvSmallTimebar.scrollToPosition(0);
                            View view = Objects.requireNonNull(rcvFullGuide.getLayoutManager()).findViewByPosition(finalChannelIndex);
                            if (view != null) {
                                view.requestFocus(android.view.View.FOCUS_DOWN);
                            } else {
                                Objects.requireNonNull(rcvFullGuide.getLayoutManager()).scrollToPosition(finalChannelIndex);
                                customScrollListener.setFocusIndex(finalChannelIndex);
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
        }

        return false;
    }

    /**
     * Position of the item whose getChannelId equals the target's getChannel_id. Falls back to 0,
     * the first row, when nothing matches or the target is null.
     */
    private int getSelectedChannelIndex(final List<ChannelDataModel> allChannels, ChannelDataModel channelDataModel) {
        try {
            for (int i = 0; i < allChannels.size(); i++) {
                if (allChannels.get(i).getChannelId().equals(channelDataModel.getChannel_id())) {
                    return i;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return 0;

    }

    /**
     * Reproduces the name-sorted order of filters 3 and 4 on a copy: ascending by channel name,
     * reversed for sortVal 1, then matched by channel number. Names B, A, C give A, B, C or C, B,
     * A; the target's place in that order is returned, or 0 when absent.
     */
    private int getSelectedChannelIndex(final List<ChannelDataModel> allChannels, ChannelDataModel channelDataModel,final int sortVal) {

        final List<ChannelDataModel> sortedArraylist = new ArrayList<>();
        sortedArraylist.addAll(allChannels);
        Collections.sort(sortedArraylist, new Comparator<ChannelDataModel>() {
            @Override
            public int compare(ChannelDataModel o1, ChannelDataModel o2) {
                return o1.getChannelName().compareTo(o2.getChannelName());
            }
        });
        if (sortVal==1) {
            Collections.reverse(sortedArraylist);
        }

        try {
            for (int i = 0; i < sortedArraylist.size(); i++) {
                if (sortedArraylist.get(i).getChannelNumber().equals(channelDataModel.getChannelNumber())) {
                    return i;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        return 0;

    }

    /**
     * Pixel offset for a number of minutes, with event_width taken as the width of sixty minutes:
     * if event_width were 240 px, 15 minutes would give 15 * 4 = 60 px.
     */
    private float calculateScrollingDistance(int minutes) {
        float width = getResources().getDimension(R.dimen.event_width) / 60.0F;
        return minutes * width;
    }

    /**
     * Applies the server style when loaded: banner image from the fullscreen style, separator and
     * background colours from the body style with defaults. Returning after the colours skips the
     * fallback; with no style, no body or header, or a parse error such as a malformed colour
     * string, colorPrimary is painted instead.
     */
    private void setStyle() {
        try {
            if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null) {

                StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                StyleHeader styleHeader = SplashActivity.mStyleModel.getGlobals().getHeader();
                StyleFullscreen styleFullscreen = SplashActivity.mStyleModel.getFullscreen();
                if (styleFullscreen != null) {

                    RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

                    // Images are requested only while the activity reports itself running.
                    if (activity.isActivityRunning) {
                        ImageLoader.loadImage(
                                bannerAds.getContext(),
                                styleFullscreen.getBannerImage(),
                                GenericTransitionOptions.with(R.anim.fade_in),
                                requestOptions, bannerAds);
                    }
                }
                if (styleBody != null && styleHeader != null) {
                    separator.setBackgroundColor(Color.parseColor(MasterActivity.
                            checkValueIsNull(styleBody.getFocusColor(), "#ffffff")));
                    fullScreenContainer.setBackgroundColor(Color.parseColor(MasterActivity.
                            checkValueIsNull(styleBody.getBackgroundColor(), "#002856")));
                    return;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        fullScreenContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, activity.getTheme()));
    }

    private void setNextEPGRefreshTime(long time) {
        Calendar mCurrentTime = Calendar.getInstance();
        mCurrentTime.setTimeInMillis(time);
        final int min = mCurrentTime.get(Calendar.MINUTE);
        if (min >= 30 && min <= 59) {
            mCurrentTime.add(Calendar.HOUR_OF_DAY, 1);
            mCurrentTime.set(Calendar.MINUTE, 1);
        } else {
            mCurrentTime.set(Calendar.MINUTE, 31);
        }
    }

    /**
     * Builds half-hour slots off the main thread and adds them to timeSlot on the main thread, starting from the current time
     * rounded down to :00 or :30. In 4-hour mode the range ends 4 hours later; for example, 14:47
     * gives slots 14:30 through 18:00. Otherwise the range runs to 23:59:59, or to 23:59:59 of the
     * next day when 6 hours or less remain.
     */
    public void getTimebar() {

        // A fresh single-thread executor per call does the Calendar work off the main thread; the
        // results return through the main-looper handler.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {

            ArrayList<Long> newSlots = new ArrayList<>();
            try {
                Calendar mCurrentTime = Calendar.getInstance();
                Calendar mNewCurrentTime = Calendar.getInstance();
                mCurrentTime.setTime(new Date());
                if (mCurrentTime.get(Calendar.MINUTE) >= 30) {
                    mCurrentTime.set(Calendar.MINUTE, 30);
                } else {
                    mCurrentTime.set(Calendar.MINUTE, 0);
                }
                mCurrentTime.set(Calendar.SECOND, 0);
                mCurrentTime.set(Calendar.MILLISECOND, 0);

                mNewCurrentTime.setTime(mCurrentTime.getTime());


                if (is4HoursEPGDownloaded) {
                    mNewCurrentTime.add(Calendar.HOUR_OF_DAY, 4);
                    if (mNewCurrentTime.get(Calendar.MINUTE) > 30) {
                        mNewCurrentTime.add(Calendar.MINUTE, 30);
                    } else {
                        mNewCurrentTime.add(Calendar.MINUTE, 0);
                    }
                    mNewCurrentTime.add(Calendar.SECOND, 0);
                } else {
                    mNewCurrentTime.set(Calendar.HOUR_OF_DAY, 23);
                    mNewCurrentTime.set(Calendar.MINUTE, 59);
                    mNewCurrentTime.set(Calendar.SECOND, 59);
                    // Example: at 19:10 the start is 19:00 and 23:59:59 is under five hours away,
                    // so the range runs to 23:59:59 tomorrow: 10 slots today plus 48 tomorrow.
                    if ((mNewCurrentTime.getTimeInMillis() - mCurrentTime.getTimeInMillis()) <= 21600000L) {//Less than 6Hr
                        mNewCurrentTime.add(Calendar.DATE, 1);
                    }
                }

                // Emits each half hour strictly before the end, so an end of 23:59:59 makes 23:30
                // the last slot.
                while (mNewCurrentTime.after(mCurrentTime)) {
                    Long slot = mCurrentTime.getTimeInMillis();
                    newSlots.add(slot);
                    // Only the first slot of a run after a reset becomes startingTime; a run
                    // without a reset keeps the older value.
                    if (startingTime == 0)
                        startingTime = mCurrentTime.getTimeInMillis();
                    mCurrentTime.add(Calendar.MINUTE, 30);
                }
                endingTime = mNewCurrentTime.getTimeInMillis();
            } catch (Exception e) {
                Logger.e(e);
            }

            setNextEPGRefreshTime(startingTime);
            // Slots are appended, not replaced, so callers that rebuild clear timeSlot first, as
            // updateEPGGrid and the EPG broadcast do.
            handler.post(() -> {
                timeSlot.addAll(newSlots);
                TimebarAdapter mAdapter = new TimebarAdapter(activity, timeSlot, 1);
                hgvSmallTimebar.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // The listener from an earlier getTimebar call is removed first, so only one keeps
                // firing.
                if (timebarScrollListener != null)
                    hgvSmallTimebar.removeOnScrollListener(timebarScrollListener);
                timebarScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // RecyclerView reports dx 0 after a layout pass, such as when a new
                        // adapter is set, which resets the offset; otherwise the offset adds up
                        // the horizontal pixels scrolled, which refreshCarousal later scrolls
                        // back.
                        if (dx == 0)
                            HChannelAdapter.scroll_timebaroffset = 0;
                        else
                            HChannelAdapter.scroll_timebaroffset = HChannelAdapter.scroll_timebaroffset + dx;

                        // visibleItemCount holds the slot count and totalItemCount the last
                        // visible position: with 20 slots, more is loaded once position 19 is on
                        // screen, or at once when the focused event ends after endingTime.
                        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                        int visibleItemCount = layoutManager.getItemCount();
                        int totalItemCount = layoutManager.findLastVisibleItemPosition();
                        boolean isLoadMoreRequired = false;
                        if (currentEvent != null) {
                            if (currentEvent.getEventEnd() > endingTime) {
                                isLoadMoreRequired = true;
                            } else {
                                isLoadMoreRequired = totalItemCount == visibleItemCount - 1;
                            }
                        }
                        if (isLoadMoreRequired) {

                            int leftEventCount = DbManager.getInstance().getEventCount(currentEvent.channelId, currentEvent.getEventEnd());
                            // When no events remain after the focused one and the isEPGDownloaded
                            // preference reads "Fetching", extension waits for a later scroll.
                            if (leftEventCount == 0 &&
                                    AppPreferences.getPrefs(activity, "isEPGDownloaded")
                                            .equalsIgnoreCase("Fetching")) {
                                return;
                            }
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar newEndingTimeCal = Calendar.getInstance();
                            Calendar newStartTimeCal = Calendar.getInstance();

                            newEndingTimeCal.setTimeInMillis(endingTime);
                            // Works back from 30 minutes before the old end, so the day set below
                            // is the one the range last covered; the new slots begin at the old end.
                            newEndingTimeCal.add(Calendar.MINUTE, -30);

                            Logger.e("End = " + simpleDateFormat.format(newEndingTimeCal.getTime()) +
                                    " is4HoursEPGDownloaded=" + is4HoursEPGDownloaded + " isCurrentDayLoadingDone=" + isCurrentDayLoadingDone);

                            // On the first extension in 4-hour mode, the range is completed to the
                            // end of today, and this happens only once. Every later extension adds
                            // the whole next day.
                            if (is4HoursEPGDownloaded && !isCurrentDayLoadingDone) {

                                // First 4-hour extension, example: a range ending 18:30 steps back
                                // to 18:00, stays on today and ends at 23:59:59, while slots start
                                // at the old end, so 18:30 through 23:30 are added.
                                newStartTimeCal.setTimeInMillis(endingTime);

                                newEndingTimeCal.set(Calendar.HOUR_OF_DAY, 23);
                                newEndingTimeCal.set(Calendar.MINUTE, 59);
                                newEndingTimeCal.set(Calendar.SECOND, 59);


                                if (newStartTimeCal.get(Calendar.MINUTE) > 30) {
                                    newStartTimeCal.add(Calendar.MINUTE, 30);
                                } else {
                                    newStartTimeCal.add(Calendar.MINUTE, 0);
                                }

                                // Marks today as completed so every later extension takes the
                                // whole-day branch.
                                isCurrentDayLoadingDone = true;

                                Logger.e("11==> End = " + simpleDateFormat.format(newEndingTimeCal.getTime()) +
                                        ",Start=" + simpleDateFormat.format(newStartTimeCal.getTime()));

                            } else {

                                // Sets the end to 23:59:59 of the day after the old end's date.
                                // The new slots run on from the loaded end: 00:00 after a day
                                // ending 23:59:59.
                                newEndingTimeCal.set(Calendar.HOUR_OF_DAY, 23);
                                newEndingTimeCal.set(Calendar.MINUTE, 59);
                                newEndingTimeCal.set(Calendar.SECOND, 59);
                                newEndingTimeCal.add(Calendar.DATE, 1);

                                newStartTimeCal.setTimeInMillis(endingTime);
                                newStartTimeCal.set(Calendar.SECOND, 0);
                                // Example: endingTime 23:59:59 gives an end of 23:59:59 the next
                                // day and a start of 23:59:00 plus one minute, 00:00, so 48 slots
                                // from 00:00 to 23:30 are added.
                                newStartTimeCal.add(Calendar.MINUTE, 1);

                                Logger.e("1122 ?>> End = " + simpleDateFormat.format(newEndingTimeCal.getTime()) +
                                        ",Start=" + simpleDateFormat.format(newStartTimeCal.getTime()));
                            }

                            // Slot count before appending, so only the new range is notified: with
                            // 20 slots and 48 added, positions 20 to 67 are reported inserted.
                            final int oldSlotCount = timeSlot.size();
                            while (newEndingTimeCal.after(newStartTimeCal)) {
                                Logger.e("2>>" + simpleDateFormat.format(newStartTimeCal.getTime()) + " is4HoursEPGDownloaded=" + is4HoursEPGDownloaded);
                                timeSlot.add(newStartTimeCal.getTimeInMillis());
                                newStartTimeCal.add(Calendar.MINUTE, 30);
                            }

                            // Moving endingTime first makes the per-row code below read events for
                            // the newly added day.
                            endingTime = newEndingTimeCal.getTimeInMillis();
                            final int addedSlotCount = timeSlot.size() - oldSlotCount;

                            // Posting keeps the adapter notification out of the scroll callback,
                            // where RecyclerView can reject adapter changes while it is scrolling.
                            hgvSmallTimebar.post(new Runnable() {
                                @Override
                                public void run() {
                                    hgvSmallTimebar.getAdapter().notifyItemRangeInserted(oldSlotCount, addedSlotCount);
                                }
                            });

                            // Extends each registered program row with the events of the new day
                            // so its cells reach as far as the time bar.
                            for (RecyclerView recyclerView1 : HChannelAdapter.mHorizontalGridList) {
                                if (recyclerView1.getAdapter() != null) {
                                    final int orgPosition = recyclerView1.getAdapter().getItemCount() - 1;
                                    if (orgPosition >= 0) {
                                        final ChannelEvent channelEvent = ((HChannelProgramAdapter) recyclerView1.getAdapter()).getItem(orgPosition);
                                        // A row that already reaches the end of that day takes nothing
                                        // more (the rows are first loaded to the end of the time bar's
                                        // last day), so each day stands in it once.
                                        if (channelEvent.getEventEnd() >= DbManager.getEndTime(endingTime)) {
                                            continue;
                                        }
                                        // Events between DbManager's start and end for the day
                                        // containing endingTime; an empty day becomes one
                                        // no-broadcasting event covering it.
                                        ArrayList<ChannelEvent> masterArrayList = new ArrayList<>(DbManager.getInstance().getDayWise(channelEvent.getChannelId(),
                                                DbManager.getStartTime(endingTime), DbManager.getEndTime(endingTime)));
                                        if (masterArrayList.size() == 0) {
                                            masterArrayList.add(MasterActivity.generateNoBroadcastingEvent(activity,
                                                    DbManager.getStartTime(endingTime), DbManager.getEndTime(endingTime), channelEvent.getChannelId()));
                                        }


                                        if (masterArrayList.size() > 0) {
                                            ChannelEvent lastChannelEvent = masterArrayList.get(masterArrayList.size() - 1);

                                            //Calculate time difference to update Duration
                                            if (lastChannelEvent.getEventEnd() >= DbManager.getEndTime(endingTime)) {
                                                // Example: a last event ending 00:30:00 against a
                                                // day end of 23:59:59 is 30 minutes 1 second over,
                                                // which truncates to 30, so its duration is cut by
                                                // 30 minutes to stop at the day boundary.
                                                final long mls = Math.abs(lastChannelEvent.getEventEnd() - DbManager.getEndTime(endingTime));
                                                int minutes = (int) (mls / (1000 * 60));
                                                lastChannelEvent.setDuration(lastChannelEvent.getDuration() - minutes);
                                            }

                                            masterArrayList.set(masterArrayList.size() - 1, lastChannelEvent);
                                            HChannelProgramAdapter hChannelProgramAdapter = (HChannelProgramAdapter) recyclerView1.getAdapter();
                                            hChannelProgramAdapter.addItems(masterArrayList);
                                            // Also posted out of the scroll callback; the old last
                                            // cell is marked changed and size - 1 cells after it
                                            // inserted.
                                            recyclerView1.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hChannelProgramAdapter.notifyItemChanged(orgPosition);
                                                    hChannelProgramAdapter.notifyItemRangeInserted(orgPosition + 1, masterArrayList.size() - 1);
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

    /**
     * True when the guide starts as a 4-hour window; getTimebar then builds only four hours, and
     * the first extension completes today.
     */
    private boolean is4HoursEPGDownloaded = false;
    /**
     * Set once the 4-hour window has been extended to the end of today; nothing in this class sets
     * it back, so later extensions add whole days.
     */
    private boolean isCurrentDayLoadingDone = false;

    /**
     * Shows the progress view and today's date, then, only when channels exist, swaps to the guide
     * and loads rows with fillChannel. With no channels the progress view stays visible; the EPG
     * broadcast calls this method again.
     */
    public void loadProgramGuide() {
        layGuideProgress.setVisibility(View.VISIBLE);
        layGuideContainer.setVisibility(View.GONE);
        SimpleDateFormat dateformat1 = new SimpleDateFormat("EEE MM/dd");
        Date now1 = new Date();
        txtProgramTime.setText(dateformat1.format(now1));
        if (DbManager.getInstance().getChannelCount() > 0) {
            layGuideContainer.setVisibility(View.VISIBLE);
            layGuideProgress.setVisibility(View.GONE);
            fillChannel(false);
            Resources resources = getResources();
            if (resources != null) {
                txtProgramFilter.setTextColor(resources.getColor(R.color.colorMidGray, activity.getTheme()));
            }

            // Colours the filter label white while focused and mid-gray otherwise; isAdded guards
            // against callbacks after the fragment is detached.
            txtProgramFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (isAdded() && resources != null) {
                        if (hasFocus) {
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
     * Header text in the form number | name | event title, passed through the activity's
     * stringDecode into channel_name.
     */
    private void setPlayerInfo(ChannelDataModel channelDataModel, ChannelEvent channelEventModel) {
        activity.stringDecode(channel_name, channelDataModel.getChannelNumber()
                + " | " + channelDataModel.getChannelName() + " | " + channelEventModel.getTitle());
    }

    /**
     * Switches the preview without creating a player: current playback stops, an unsubscribed
     * channel gets the overlay, a subscribed one becomes mChannelDataModel with its stream URL,
     * and a new source is set only if a player exists. Ends by refreshing the info panel; nothing
     * happens unless both arguments are non-null.
     */
    public void updateInfoWindowBundle(final ChannelDataModel model, final ChannelEvent channelEventModel) {
        if (model != null && channelEventModel != null) {

            if (isRunning) {
                try {
                    DataUtils.getInstance().setFocusedChannel(model.getChannelNumber());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }

            // Playback stops before the branch, so an unsubscribed channel is left with an empty
            // player.
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.clearMediaItems();
            }
            if (model.getSubscribed().equalsIgnoreCase("false")) {
                nfContainer1.setVisibility(View.VISIBLE);
                // The overlay name and the stream lookup use the model argument.
                nfChannelName1.setText(model.getChannelName());
                loading.setVisibility(View.GONE);
            } else {
                nfContainer1.setVisibility(View.GONE);
                mChannelDataModel = model;
                // Stream data comes from the activity by channel id; playback uses the edge-cache
                // URL, with the encryption URL and DRM platform attached to the media item.
                StreamDataModel streamDataModel = activity.getStreamData(model.getChannelId());
                mChannelDataModel.setPlaybackUrl(streamDataModel.getStream_url());
                Logger.e("Update Channel for EPGFragmentPlayer : " + streamDataModel);

                MediaItem mediaItem = exoPlayUtils.createMediaItem(activity.getEdgeCacheUrl(streamDataModel), model.getChannelName(),
                        streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
                if (mPlayer != null) {
                    mPlayer.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));
                    mPlayer.setPlayWhenReady(true);
                    mPlayer.prepare();
                }
            }

            showInfo(model, channelEventModel);

        }
    }

    /**
     * Refreshes the info panel. Channel fields are set first and each event field reset to
     * no_data_found, so gaps in the event show that text or are hidden instead of keeping the
     * previous channel's values; the event block then overwrites what it has.
     */
    private void showInfo(final ChannelDataModel channelDataModel, final ChannelEvent channelEventModel) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_action_bird)
                .error(R.drawable.ic_action_bird);

        if (channelDataModel != null) {
            setPlayerInfo(channelDataModel, channelEventModel);
            if (activity.isActivityRunning) {
                ImageLoader.loadImage(
                        channel_logo.getContext(),
                        activity.getChannelLogoUrl(channelDataModel),
                        GenericTransitionOptions.with(R.anim.fade_in),
                        requestOptions, channel_logo);
            }

            channel_title.setText(R.string.no_data_found);
            channel_description.setText(R.string.no_data_found);
            channel_info.setText(R.string.no_data_found);
            channel_genre.setText(R.string.no_data_found);
            channel_cast.setText(R.string.no_data_found);
            // On-demand label only for subscribed channels whose epg_map_id appears in
            // YFActivity.mAppChannelID.
            if (YFActivity.mAppChannelID.contains(String.valueOf(channelDataModel.getEpg_map_id())) && channelDataModel.getSubscribed().equalsIgnoreCase("true")) {
                channel_wtve.setText(R.string.on_demand_this_channel);
                channel_wtve.setVisibility(View.VISIBLE);
            } else {
                channel_wtve.setVisibility(View.GONE);
            }
        }

        if (channelEventModel != null) {
            setPlayerInfo(channelDataModel, channelEventModel);
            channel_title.setText(channelEventModel.getTitle());
            channel_description.setText(channelEventModel.getDescription());
            if (channelEventModel.getEventCategory().size() > 0
                    && channelEventModel.getEventCategoryString().trim().length() > 0) {
                // Removes list brackets and every period from the list text: [Talk, Sci.Fi]
                // becomes Talk, SciFi.
                String genre = channelEventModel.getEventCategory().toString().replace(", ", ", ").
                        replaceAll("[\\[.\\]]", "");
                channel_genre.setText("Genre: " + genre);
                channel_genre.setVisibility(View.VISIBLE);
            } else {
                channel_genre.setVisibility(View.GONE);
            }

            try {
                // Names from all credits are flattened into one list; any exception while doing so
                // hides the cast line.
                if (channelEventModel.getEventCredits().size() > 0) {
                    List<String> list1 = new ArrayList<>();
                    for (ChannelEventCredit owp : channelEventModel.getEventCredits()) {
                        list1.addAll(owp.getName());
                    }

                    String actor = list1.toString().replace(", ", ", ").replaceAll("[\\[.\\]]", "");
                    channel_cast.setText("Cast: " + actor);
                    channel_cast.setVisibility(View.VISIBLE);
                } else {
                    channel_cast.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                channel_cast.setVisibility(View.GONE);
            }

            // Times arrive as MM/dd/yyyy HH:mm:ss and are shown as 12-hour times with a padded
            // duration: 20:00 to 21:30 gives 08:00 PM - 09:30 PM |  1h 30m | year. A parse failure
            // leaves no_data_found.
            DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            DateFormat currentFormat = new SimpleDateFormat("hh:mm a");
            try {
                Date startTime = srcDf.parse(channelEventModel.getProgramstart());
                Date endTime = srcDf.parse(channelEventModel.getProgramend());

                long mills = endTime.getTime() - startTime.getTime();
                int Hours = (int) (mills / (1000 * 60 * 60));
                int Mins = (int) (mills / (1000 * 60)) % 60;

                String diff = String.format("%2dh %2dm", Hours, Mins);

                channel_info.setText(currentFormat.format(startTime)
                        + " - "
                        + currentFormat.format(endTime)
                        + " | "
                        + diff
                        + " | " + channelEventModel.getYear());

            } catch (ParseException e) {
                Logger.e(e);
            }
            // Posters are requested only while the activity reports itself running.
            if (activity.isActivityRunning) {
                ImageLoader.loadImage(
                        feventPoster.getContext(),
                        channelEventModel.getPoster(),
                        GenericTransitionOptions.with(R.anim.fade_in),
                        requestOptions, feventPoster);
            }
        }
    }


    /**
     * Like updateInfoWindowBundle, but it creates the player when none exists. The subscribed
     * branch sets the source only when a player exists, since initializePlayer returns early when
     * isRunning is false.
     */
    public void updateChannel(ChannelDataModel channelDataModel, ChannelEvent channelEventModel) {
        if (channelDataModel != null && channelEventModel != null) {
            if (isRunning) {
                try {
                    DataUtils.getInstance().setFocusedChannel(channelDataModel.getChannelNumber());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
            // A missing player is built first; initializePlayer loads the stream of the static
            // channelDataModel, and the subscribed branch below then sets this channel's source.
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.clearMediaItems();
            } else if (mPlayer == null) {
                initializePlayer();
            }


            if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                nfContainer1.setVisibility(View.VISIBLE);
                nfChannelName1.setText(channelDataModel.getChannelName());
                loading.setVisibility(View.GONE);
            } else {
                nfContainer1.setVisibility(View.GONE);
                mChannelDataModel = channelDataModel;
                StreamDataModel streamDataModel = activity.getStreamData(channelDataModel.getChannelId());
                mChannelDataModel.setPlaybackUrl(streamDataModel.getStream_url());
                Logger.e("Update Channel for EPGFragmentPlayer : " + streamDataModel);
                final MediaItem mediaItem = exoPlayUtils.createMediaItem(activity.getEdgeCacheUrl(streamDataModel), channelDataModel.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());

                if (mPlayer != null) {
                    mPlayer.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));
                    mPlayer.setPlayWhenReady(true);
                    mPlayer.prepare();
                }
            }

            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_action_bird)
                    .error(R.drawable.ic_action_bird);

            // Fills the info panel the same way showInfo does.
            if (channelDataModel != null) {
                setPlayerInfo(channelDataModel, channelEventModel);
                if (activity.isActivityRunning) {
                    ImageLoader.loadImage(
                            channel_logo.getContext(),
                            activity.getChannelLogoUrl(channelDataModel),
                            GenericTransitionOptions.with(R.anim.fade_in),
                            requestOptions, channel_logo);
                }
                channel_title.setText(R.string.no_data_found);
                channel_description.setText(R.string.no_data_found);
                channel_info.setText(R.string.no_data_found);
                channel_genre.setText(R.string.no_data_found);
                channel_cast.setText(R.string.no_data_found);
                if (YFActivity.mAppChannelID.contains(String.valueOf(channelDataModel.getEpg_map_id())) && channelDataModel.getSubscribed().equalsIgnoreCase("true")) {
                    channel_wtve.setText(R.string.on_demand_this_channel);
                    channel_wtve.setVisibility(View.VISIBLE);
                } else {
                    channel_wtve.setVisibility(View.GONE);
                }
            }
            if (channelEventModel != null) {
                setPlayerInfo(channelDataModel, channelEventModel);
                channel_title.setText(channelEventModel.getTitle());
                channel_description.setText(channelEventModel.getDescription());
                if (channelEventModel.getEventCategory().size() > 0 &&
                        channelEventModel.getEventCategoryString().trim().length() > 0) {
                    String genre = channelEventModel.getEventCategory().toString().
                            replace(", ", ", ").
                            replaceAll("[\\[.\\]]", "");
                    channel_genre.setText("Genre: " + genre);
                    channel_genre.setVisibility(View.VISIBLE);
                } else {
                    channel_genre.setVisibility(View.GONE);
                }

                if (channelEventModel.getEventCredits().size() > 0) {
                    List<String> list1 = new ArrayList<>();
                    for (ChannelEventCredit channelEventCredit : channelEventModel.getEventCredits()) {
                        list1.addAll(channelEventCredit.getName());
                    }
                    String actor = list1.toString().replace(", ", ", ").replaceAll("[\\[.\\]]", "");
                    channel_cast.setText("Cast: " + actor);
                    channel_cast.setVisibility(View.VISIBLE);
                } else {
                    channel_cast.setVisibility(View.GONE);
                }
                DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                DateFormat currentFormat = new SimpleDateFormat("hh:mm a");
                try {
                    Date startTime = srcDf.parse(channelEventModel.getProgramstart());
                    Date endTime = srcDf.parse(channelEventModel.getProgramend());
                    long mills = endTime.getTime() - startTime.getTime();
                    int Hours = (int) (mills / (1000 * 60 * 60));
                    int Mins = (int) (mills / (1000 * 60)) % 60;
                    String diff = String.format("%2dh %2dm", Hours, Mins);
                    channel_info.setText(currentFormat.format(startTime)
                            + " - "
                            + currentFormat.format(endTime)
                            + " | "
                            + diff
                            + " | " + channelEventModel.getYear());
                } catch (ParseException e) {
                    Logger.e(e);
                }
                if (activity.isActivityRunning) {
                    ImageLoader.loadImage(
                            feventPoster.getContext(),
                            channelEventModel.getPoster(),
                            GenericTransitionOptions.with(R.anim.fade_in),
                            requestOptions, feventPoster);
                }
            }
        }
    }

    /**
     * Stops what the screen runs: releases the player, clears isRunning so player setup and
     * broadcasts are skipped, cancels both loops, saves the playing channel and focused event to
     * DataUtils when both exist, and unregisters the receiver. updatePlayback later clears that
     * saved info.
     */
    public void pause() {
        if (mPlayer != null) {
            releasePlayer();
        }
        isRunning = false;

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mEPGHandler != null) {
            mEPGHandler.removeCallbacksAndMessages(null);
        }

        ChannelInfo channelInfo = new ChannelInfo();
        if (mChannelDataModel != null && currentEvent != null) {
            channelInfo.setChannelEvent(currentEvent);
            channelInfo.setChannelDataModel(mChannelDataModel);
            DataUtils.getInstance().setChannelInfo(channelInfo);
            DataUtils.getInstance().setFocusedChannel(mChannelDataModel.getChannelNumber());
        }

        try {
            if (epgDataReceiver != null && activity != null) {
                activity.unregisterReceiver(epgDataReceiver);
                epgDataReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes the focused channel and event. Title and description update at once; when the statics
     * are still empty this pair is adopted and playback switches to it. The rest runs only while
     * isRunning: focus is reported, currentEvent tracked, the now-marker redrawn and the other
     * info fields filled.
     */
    public void updateInfoWindow(final ChannelDataModel channelDataModel, final ChannelEvent channelEventModel) {
        channel_title.setText(channelEventModel.getTitle());
        channel_description.setText(channelEventModel.getDescription());

        if (EPGFragment.channelDataModel == null || EPGFragment.channelEvent == null) {
            EPGFragment.channelEvent = channelEventModel;
            EPGFragment.channelDataModel = channelDataModel;
            updateInfoWindowBundle(EPGFragment.channelDataModel, EPGFragment.channelEvent);
        }

        if (isRunning) {

            try {
                DataUtils.getInstance().setFocusedChannel(channelDataModel.getChannelNumber());
            } catch (Exception e) {
                Logger.e(e);
            }

            DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            DateFormat currentFormat = new SimpleDateFormat("hh:mm a");

            try {
                Date startTime = srcDf.parse(channelEventModel.getProgramstart());
                Date endTime = srcDf.parse(channelEventModel.getProgramend());

                //Calculate current Event
                Date currentTime = new Date();
                // An ended event stops being currentEvent, which turns off the event test in the
                // load-more check and mUpdateEPG's focus move.
                if (currentTime.after(endTime)) {
                    currentEvent = null;
                    currentEventIndex = -1;
                } else {
                    currentEvent = channelEventModel;
                }
                drawTimeline();

                final long startTimeInMillis = startTime.getTime();

                // The vertical marker and diamond hide for events starting more than 30 minutes
                // after startingTime: with startingTime 14:30, an event at 15:30 is past 15:00 and
                // hides them.
                if (startTimeInMillis > (EPGFragment.startingTime + TimeUnit.MINUTES.toMillis(30))) {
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

            if (channelEventModel.getEventCategory().size() > 0 &&
                    channelEventModel.getEventCategoryString().trim().length() > 0) {
                String genre = channelEventModel.getEventCategory().toString().replace(", ", ", ").replaceAll("[\\[.\\]]", "");
                channel_genre.setText("Genre: " + genre);
                channel_genre.setVisibility(View.VISIBLE);
            } else {
                channel_genre.setVisibility(View.GONE);
            }

            if (channelEventModel.getEventCredits().size() > 0) {
                List<String> list1 = new ArrayList<>();
                for (ChannelEventCredit owp : channelEventModel.getEventCredits()) {
                    list1.addAll(owp.getName());
                }
                String actor = list1.toString().replace(", ", ", ").replaceAll("[\\[.\\]]", "");
                channel_cast.setText("Cast: " + actor);
                channel_cast.setVisibility(View.VISIBLE);
            } else {
                channel_cast.setVisibility(View.GONE);
            }

            try {
                // Parsed again to set txtProgramTime to the event's own date and to fill the time
                // and duration text.
                Date startTime = srcDf.parse(channelEventModel.getProgramstart());
                Date endTime = srcDf.parse(channelEventModel.getProgramend());
                SimpleDateFormat dateformat = new SimpleDateFormat("EEE MM/dd");
                txtProgramTime.setText(dateformat.format(startTime));
                long mills = endTime.getTime() - startTime.getTime();
                int Hours = (int) (mills / (1000 * 60 * 60));
                int Mins = (int) (mills / (1000 * 60)) % 60;

                String diff = String.format("%2dh %2dm", Hours, Mins);

                channel_info.setText(currentFormat.format(startTime)
                        + " - "
                        + currentFormat.format(endTime)
                        + " | "
                        + diff
                        + " | " + channelEventModel.getYear());
            } catch (ParseException e) {
                Logger.e(e);
            }

            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_action_bird)
                    .error(R.drawable.ic_action_bird);
            ImageLoader.loadImage(
                    channel_logo.getContext(),
                    activity.getChannelLogoUrl(channelDataModel),
                    GenericTransitionOptions.with(R.anim.fade_in),
                    requestOptions, channel_logo);
            ImageLoader.loadImage(
                    feventPoster.getContext(),
                    channelEventModel.getPoster(),
                    GenericTransitionOptions.with(R.anim.fade_in),
                    requestOptions, feventPoster);
        }
    }

    /**
     * Stops both loops and clears isRunning but, unlike pause, keeps the player and the receiver.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mEPGHandler != null) {
            mEPGHandler.removeCallbacksAndMessages(null);
        }
        isRunning = false;
    }

    /**
     * Runs every five seconds while resumed: moves the now-marker, moves focus off a focused event
     * that has just ended, and rebuilds the grid once the first half-hour slot is over.
     */
    private final Runnable mUpdateEPG = new Runnable() {
        public void run() {
            if (!isAdded()) {
                return;
            }
            Calendar mNewCurrentTime = Calendar.getInstance();
            drawTimeline();

            if (currentEvent != null && currentEventIndex != -1) {
                try {
                    DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    Date endTime = srcDf.parse(currentEvent.getProgramend());

                    Calendar cal = Calendar.getInstance();
                    if (timeSlot.size() > 0) {
                        // timeSlot[1] is the end of the first slot; the focus move applies only to
                        // events ending more than a minute before it.
                        final long endDate = timeSlot.get(1);
                        if ((endDate - endTime.getTime()) > 60 * 1000) {
                            if (cal.getTimeInMillis() >= endTime.getTime()) {
                                final int min = cal.get(Calendar.MINUTE);
                                // Skipped on the exact :00 and :30 minutes; otherwise focus goes
                                // to the next cell of the same row, found by getDynamicId from the
                                // event's channel and program indexes.
                                if (min != 30 && min != 0) {
                                    if (cal.getTimeInMillis() >= endTime.getTime()) {
                                        View view = rcvFullGuide.findViewById(HChannelProgramAdapter.getDynamicId(currentEvent.channelIndex, (currentEvent.programIndex + 1)));
                                        if (view != null) {
                                            view.requestFocus();
                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (ParseException e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            }

            if (timeSlot.size() > 0) {
                try {
                    Date startDate = new Date(timeSlot.get(0));
                    Date endDate = new Date(timeSlot.get(1));

                    // Example: first slots 14:30 and 15:00; at 15:00:02 the first slot is over and
                    // updateEPGGrid restarts the grid at 15:00.
                    boolean hasEnded = hasSlotEnded(startDate, endDate);
                    if (hasEnded) {
                        updateEPGGrid();
                    }
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            }

            // Clearing first keeps a single pending run even if startHandler posted another
            // meanwhile.
            mEPGHandler.removeCallbacksAndMessages(null);
            mEPGHandler.postDelayed(this, 5000L);
        }
    };

    /**
     * Places the now-marker from the minutes elapsed since startingTime; Math.abs keeps the offset
     * positive if the clock reads earlier than startingTime.
     */
    public void drawTimeline() {
        if (!isAdded()) {
            return;
        }
        final Resources res = getResources();
        final int diamondSize = (int) res.getDimension(R.dimen.timeline_diamond_size);
        Calendar mCurrentTime = Calendar.getInstance();
        scrollingDistance = (int) TimeUnit.MILLISECONDS.toMinutes(Math.abs(mCurrentTime.getTimeInMillis() - startingTime));

        int distance = (int) calculateScrollingDistance(scrollingDistance);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) verticalTimeLine.getLayoutParams();
        // Example: if channel_width were 200 px, event_width 240 px and 20 minutes had elapsed,
        // the offset is 80 px, the vertical marker sits at 280 px, a 16 px diamond at 280 - 8 + 1
        // = 273 px, and the horizontal bar is 80 px wide from 200 px.
        params.setMargins((int) res.getDimension(R.dimen.channel_width) + distance, params.topMargin, params.rightMargin, params.bottomMargin);
        verticalTimeLine.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) diamondViewTimeLine.getLayoutParams();
        params.setMargins((int) res.getDimension(R.dimen.channel_width) + distance - (diamondSize / 2) + 1, params.topMargin, params.rightMargin, params.bottomMargin);
        diamondViewTimeLine.setLayoutParams(params);

        RelativeLayout.LayoutParams oldLayoutParam = (RelativeLayout.LayoutParams) horizontalTimeLine.getLayoutParams();
        oldLayoutParam.width = distance;
        oldLayoutParam.setMargins((int) res.getDimension(R.dimen.channel_width), oldLayoutParam.topMargin, diamondSize, oldLayoutParam.bottomMargin);
        horizontalTimeLine.setLayoutParams(oldLayoutParam);
    }

    /**
     * Puts the marker at the start of the program area: vertical marker at channel_width, diamond
     * centred on it and the horizontal bar zero wide.
     */
    private void resetTimeLine() {
        final Resources res = getResources();
        final int diamondSize = (int) res.getDimension(R.dimen.timeline_diamond_size);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) verticalTimeLine.getLayoutParams();
        params.setMargins((int) res.getDimension(R.dimen.channel_width), params.topMargin, params.rightMargin, params.bottomMargin);
        verticalTimeLine.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) diamondViewTimeLine.getLayoutParams();
        params.setMargins((int) getResources().getDimension(R.dimen.channel_width) - (diamondSize / 2), params.topMargin, params.rightMargin, params.bottomMargin);
        diamondViewTimeLine.setLayoutParams(params);

        RelativeLayout.LayoutParams oldLayoutParam = (RelativeLayout.LayoutParams) horizontalTimeLine.getLayoutParams();
        oldLayoutParam.width = 0;
        oldLayoutParam.setMargins((int) res.getDimension(R.dimen.channel_width), oldLayoutParam.topMargin, diamondSize, oldLayoutParam.bottomMargin);
        horizontalTimeLine.setLayoutParams(oldLayoutParam);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isRunning = false;
        Logger.e("EPGFragment -> onDetach() isRunning=false");
    }

    /**
     * Builds a new player and starts the static channelDataModel's stream; does nothing while
     * isRunning is false and releases any existing player first. The listener keeps the spinner in
     * step with buffering and decides after errors whether to retry or stop.
     */
    public void initializePlayer() {
        Logger.e("EPGFragment -> initializePlayer() " + isRunning);

        if (!isRunning) {
            return;
        }

        if (mPlayer != null)
            releasePlayer();

        mPlayer = exoPlayUtils.buildExoplayer(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
                exoPlayUtils.showTrackDetails(mPlayer);
            }


            @Override
            public void onPlaybackStateChanged(int state) {
                Player.Listener.super.onPlaybackStateChanged(state);
                Player.Listener.super.onPlaybackStateChanged(state);
                if (state == Player.STATE_BUFFERING) {
                    loading.setVisibility(View.VISIBLE);
                } else if (state == Player.STATE_READY) {
                    loading.setVisibility(View.INVISIBLE);
                } else if (state == Player.STATE_ENDED) {
                    loading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                // Fell behind the live window: jump back to the live default position and prepare
                // again without reporting.
                if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                    mPlayer.seekToDefaultPosition();
                    mPlayer.prepare();
                } else {

                    Logger.e("EPGFragmentPlayer: " + error.getErrorCodeName() + " " + error.getMessage() + " cause=" + error.getCause());
                    Logger.e(error);

                    StringWriter errors = new StringWriter();
                    error.printStackTrace(new PrintWriter(errors));
                    // Errors whose stack trace mentions a release timeout are dropped without
                    // being reported.
                    if (errors.toString().contains("Player release timed out")) {
                        return;
                    }

                    String detail = "-";

                    // The report carries the media URI and title when a media item is loaded,
                    // otherwise just "-".
                    MediaItem currentMediaItem = mPlayer.getCurrentMediaItem();

                    if (currentMediaItem != null) {
                        detail = detail + currentMediaItem.localConfiguration.uri;

                        detail = detail + "\n Title:-" + currentMediaItem.mediaMetadata.title;
                    }
                    activity.setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(),
                            "EPG Fragment Player", detail, activity);
                    FirebaseCrashlytics.getInstance().recordException(error);

                    // Once paused, the failed stream is stopped and cleared rather than retried.
                    if (!isRunning) {
                        mPlayer.stop();
                        mPlayer.clearMediaItems();
                        return;
                    }

                    // The activity decides which errors get a fresh prepare from the live default
                    // position; the others stop playback.
                    if (activity.isInitRequiredAfterError(error)) {
                        mPlayer.seekToDefaultPosition();
                        mPlayer.prepare();
                    } else {
                        mPlayer.stop();
                        mPlayer.clearMediaItems();
                    }
                }
            }
        });

        // Logs decoder setup and dropped frames with the BannerNav prefix, on top of EventLogger's
        // own output.
        mPlayer.addAnalyticsListener(new EventLogger("BannerNavEPGPlayer") {
            @Override
            public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                Logger.e("BannerNav -> EPGPlayer Audio Decoder Initialize " + decoderName);
            }

            @Override
            public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                Logger.e("BannerNav -> EPGPlayer Video Decoder Initialize " + decoderName);
            }

            @Override
            public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
                super.onDroppedVideoFrames(eventTime, droppedFrames, elapsedMs);
                Logger.e("BannerNav -> EPGPlayer VideoFrames Dropped: " + droppedFrames + " frames");
            }
        });

        mPlayer.setTrackSelectionParameters(exoPlayUtils.getTrackSelectionParameter(0));

        // Media usage with movie content type; true lets the player manage audio focus itself.
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MOVIE).build();
        mPlayer.setAudioAttributes(audioAttributes, true);

        mPlayerView.setPlayer(mPlayer);
        // Needs channelDataModel and mChannelDataModel set beforehand; updatePlayback sets both
        // before configPlayback.
        StreamDataModel streamDataModel = activity.getStreamData(channelDataModel.getChannelId());
        mChannelDataModel.setPlaybackUrl(streamDataModel.getStream_url());
        Logger.e("play: " + streamDataModel);

        MediaItem mediaItem = exoPlayUtils.createMediaItem(activity.getEdgeCacheUrl(streamDataModel), channelDataModel.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
        mPlayer.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));

        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
            mPlayer.prepare();
        }
    }

    /**
     * Rebuilds the player for the current channel; a no-op while isRunning is false.
     */
    public void configPlayback() {
        Logger.e("configPlayback() isRunning=" + isRunning);
        if (!isRunning) {
            return;
        }
        releasePlayer();
        initializePlayer();
    }

    /**
     * Releases through ExoPlayUtils. Only a confirmed release drops mPlayer and detaches it from
     * the view; otherwise the failure is recorded and the player is paused and stopped but stays
     * referenced.
     */
    public void releasePlayer() {

        try {
            if (mPlayer != null) {
                boolean isPlayerReleased = ExoPlayUtils.releasePlayer(mPlayer, mPlayerView);
                if (isPlayerReleased) {
                    mPlayer = null;
                    mPlayerView.setPlayer(null);
                    Logger.e("BannerNavEPGFragmentPlayer is Released");
                } else {
                    ExceptionHandler.recordException(new Exception("BannerNavEPGFragmentPlayer is not released properly =>" + mPlayer));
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
            ExceptionHandler.handleException(e);
        }
        Logger.e("Player: Release player for EPG Fragment");
    }

    /**
     * Asks the activity for subscription landing data and starts playback either way. A players
     * value of 2 plays the first channel of the first default entry; other values, a null model,
     * an unparsable id or a failed call pass -1, so updatePlayback falls back to the stored
     * channel.
     */
    public void getSubscription() {
        activity.apiCallForSubscriptionTvLanding(new MasterActivity.SubscriptionTvLandingAPICallBack() {
            @Override
            public void onSuccess(SubscriptionModel subscriptionModel) {
                int videoChannelID = -1;
                if (subscriptionModel != null) {
                    headerLogo = subscriptionModel.getHeader_logo();
                    if (subscriptionModel.getPlayers() != 0) {
                        if (subscriptionModel.getPlayers() == 2) {
                            // Start with the first channel of the first default entry
                            String myId = subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_id();
                            try {
                                videoChannelID = Integer.parseInt(myId);
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                    }
                }
                updatePlayback(videoChannelID);
            }

            @Override
            public void onFailure(String errorMessage, int errorCode, String errorLocation) {
                updatePlayback(-1);
            }
        });
    }

    /**
     * Saves the id as LastPlayedChannelId, which updatePlayback uses when the subscription names
     * no channel, then forwards the change to the activity.
     */
    public void updateChannels(final String channel_id, final String url, final String portal_id, final String channel_name, String channel_number) {
        Logger.e("Set LastWatchedChannel=" + channel_id + " (channelId)");
        AppPreferences.savePrefs(activity, "LastPlayedChannelId", channel_id + "");
        activity.updateChannels(channel_id, url, "1", channel_name, channel_number);
    }

    /**
     * Starts or holds playback without releasing the player; with no player the exception is
     * logged.
     */
    public void setPlayPause(boolean enable) {
        try {
            mPlayer.setPlayWhenReady(enable);
            @Player.State
            int state = mPlayer.getPlaybackState();

        } catch (Exception e) {
            Logger.e(e);
        }
    }


    /**
     * Installs a guide adapter over the filtered list and publishes the list as the subscription
     * playlist. With setFocus, the next frame picks the selected channel, shows its current event
     * in the header and focuses its row. The filter label then follows the stored filter: 3 and 4
     * show sort, 2 favorites, 1 subscribed, 0 all; other values leave it unchanged.
     */
    public void applyFilter(final List<ChannelDataModel> listFiltered, boolean setFocus) {

        SubscriptionActivity.subscriptionPlaylist = new PlaylistChannel();
        SubscriptionActivity.subscriptionPlaylist.add(listFiltered);
        HChannelAdapter mAdapter = new HChannelAdapter(activity, listFiltered, hgvSmallTimebar, this);
        mAdapter.setChannelListener(this);
        hChannelAdapter = mAdapter;
        rcvFullGuide.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        if (setFocus) {
            rcvFullGuide.post(() -> {
                try {

                    // With no selected channel yet the first listed one is used; an empty list
                    // leaves it null.
                    if (EPGFragment.channelDataModel == null && listFiltered.size() > 0) {
                        EPGFragment.channelDataModel = listFiltered.get(0);
                    }

                    int channelIndex = getSelectedChannelIndex(listFiltered, EPGFragment.channelDataModel);

                    int filterVal = AppPreferences.loadFilter(activity);
                    if (filterVal == 3 || filterVal == 4) {
                        //Apply sorting
                        int sortVal = (filterVal == 3) ? 0 : 1;
                        channelIndex = getSelectedChannelIndex(listFiltered, EPGFragment.channelDataModel, sortVal);
                    }

                    // Uses the static channelDataModel, just defaulted above, to put its current
                    // event in the header; without an event the header is left as is.
                    ChannelEvent channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(),
                            Calendar.getInstance().getTimeInMillis());
                    if (channelEvent != null)
                        setPlayerInfo(channelDataModel, channelEvent);
                    View view = Objects.requireNonNull(rcvFullGuide.getLayoutManager()).findViewByPosition(channelIndex);
                    if (view != null) {
                        view.requestFocus(android.view.View.FOCUS_DOWN);
                    } else {

                        int channelIndex1 = getSelectedChannelIndex(listFiltered, EPGFragment.channelDataModel);
                        if (filterVal == 3 || filterVal == 4) {
                            //Apply sorting
                            int sortVal = (filterVal == 3) ? 0 : 1;
                            channelIndex1 = getSelectedChannelIndex(listFiltered, EPGFragment.channelDataModel, sortVal);
                        }
                        Objects.requireNonNull(rcvFullGuide.getLayoutManager()).scrollToPosition(channelIndex1);
                        // Adds a separate listener armed with the index, which focuses the row
                        // after the scroll and then stays attached, disarmed.
                        rcvFullGuide.addOnScrollListener(new CustomScrollListener(true, channelIndex1));
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            });
        }
        final int filterValue = AppPreferences.loadFilter(activity);

        if (filterValue == 3) {
            txtProgramFilter.setText(R.string.sort);
        } else if (filterValue == 4) {
            txtProgramFilter.setText(R.string.sort);
        } else if (filterValue == 2) {
            txtProgramFilter.setText(R.string.favorites);
        } else if (filterValue == 1) {
            txtProgramFilter.setText(R.string.subscribed);
        } else if (filterValue == 0) {
            txtProgramFilter.setText(R.string.all);
        }
    }

    /**
     * Reads the channel list for the stored filter on a background thread (3 ascending, 4
     * descending, 2 favourites, 0 all, any other value getChannels), then applies it on the main
     * thread.
     */
    private void fillChannel(final boolean setFocus) {

        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            final List<ChannelDataModel> adapterList = new ArrayList<>();
            int filterValue = AppPreferences.loadFilter(activity);
            if (filterValue == 3) {
                adapterList.addAll(DbManager.getInstance().getAscChannel());
            } else if (filterValue == 4) {
                adapterList.addAll(DbManager.getInstance().getDescChannels());
            } else if (filterValue == 2) {
                adapterList.addAll(DbManager.getInstance().getFavoriteChannels());
            } else if (filterValue == 0) {
                adapterList.addAll(DbManager.getInstance().getAllChannels());
            } else {
                adapterList.addAll(DbManager.getInstance().getChannels());
            }

            new Handler(Looper.getMainLooper()).post(() -> {
                applyFilter(adapterList, setFocus);
            });
        });
    }


    /**
     * Reacts to ACTION_EPG_CHANGED alone. On success while running it refreshes the playing
     * channel from the database, then rebuilds the time bar, guide and focus; on failure it shows
     * the broadcast's message.
     */
    public class EPGDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("ACTION_EPG_CHANGED")) {
                String result = intent.getStringExtra("result");
                if (result.equals("success")) {

                    if (EPGFragment.isRunning) {
                        try {
                            if (mChannelDataModel != null) {
                                final ChannelDataModel channelDataModel1 = DbManager.getInstance().getChannelFromId(mChannelDataModel.getChannelId());
                                if (channelDataModel1 != null) {

                                    StreamDataModel streamDataModel1 = activity.getStreamData(channelDataModel1.getChannelId());
                                    Logger.e("BannerNav > EPG Fragment > EPG Update Received -> Old Value " + mChannelDataModel + " New Value={" + channelDataModel1 + " Stream Data=" + streamDataModel1 + "}");

                                    // Same subscription and same stream URL: playback continues
                                    // and only the info panel changes, and only for an event whose
                                    // id is above 0. Any difference restarts the preview through
                                    // updateInfoWindowBundle.
                                    if (channelDataModel1.getSubscribed().equals(mChannelDataModel.getSubscribed()) &&
                                            mChannelDataModel.getPlaybackUrl().equals(streamDataModel1.getStream_url())) {
                                        try {
                                            ChannelEvent channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel1.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                            Logger.e("BannerNav > EPG Fragment > EPG Update Received ->New Value=" + channelEvent + " Old Value=" + currentEvent);
                                            if (channelEvent.getEventId() > 0) {
                                                Logger.e("BannerNav > EPG Fragment > EPG Update Received Showing updated event ->New Value=" + channelEvent);
                                                showInfo(channelDataModel1, channelEvent);
                                            }
                                        } catch (Exception e) {
                                            Logger.e(e);
                                        }
                                    } else {
                                        try {
                                            ChannelEvent channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel1.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                            updateInfoWindowBundle(channelDataModel1, channelEvent);
                                        } catch (Exception e) {
                                            Logger.e(e);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                        try {
                            // The broadcast says whether the new data is a 4-hour window; slots
                            // are cleared first because getTimebar appends.
                            is4HoursEPGDownloaded = intent.getBooleanExtra("is4HoursEPGDownloaded", false);
                            timeSlot.clear();
                            getTimebar();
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

    /**
     * Called once in Init and every second by mUpdateClockTask: formats the instant held by the
     * time format's calendar as 12-hour hh:mm a text and reapplies the activity font.
     */
    private void updateClock() {
        DateFormat df = DateFormat.getTimeInstance();
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar calendar = df.getCalendar();
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        currentTime.setText(dateFormat.format(calendar.getTime()));
        currentTime.setTypeface(activity.getFont());
    }
}
