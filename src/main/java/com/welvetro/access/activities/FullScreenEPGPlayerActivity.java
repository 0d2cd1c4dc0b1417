/*
 * Runs a full-screen live TV player: it builds a Media3 ExoPlayer and drives a custom controller
 * for channel changes, typed channel numbers, captions, pause and catch-up rewind or forward.
 * Channel changes go through play(), which records the channel, refreshes programme details,
 * applies the PIN gate and loads the stream; rewind, forward and resume instead request a catch-up
 * URL from the middleware. The fields rewindTime and pauseTime hold how far playback is behind
 * live, and the ticker, progress bar and catch-up calls all read them. onPause releases the player
 * and sets onStopCalled, which blocks play() until onResume.
 */
package com.welvetro.access.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.util.DebugTextViewHelper;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.welvetro.access.BuildConfig;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.TrackSelectionDialog;
import com.welvetro.access.comman.DataUtils;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.OneShotClickListener;
import com.welvetro.access.comman.PlayProtectedFeatureHelper;
import com.welvetro.access.comman.PlayerErrorMessageProvider;
import com.welvetro.access.comman.SearchChannelNumberHelper;
import com.welvetro.access.comman.StillWatchFeatureHelper;
import com.welvetro.access.comman.ToggleButtonBase;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.model.catchup.CatchUpDataPojo;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.ChannelInfo;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.model.playlist.PlaylistChannel;
import com.welvetro.access.model.provisioning.ProvisioningModel;
import com.welvetro.access.model.style.StyleButtons;
import com.welvetro.access.model.style.StyleVideoPlayer;
import com.welvetro.access.model.subscription.SubscriptionChannel;
import com.welvetro.access.multiplayer.MultiPlayerActivity;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.utils.ClosedCaptionStyleHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class FullScreenEPGPlayerActivity extends MasterActivity {
    /**
     * Step sizes in milliseconds for the 30-second rewind or forward, the 5-minute rewind and the
     * one-hour jump back; checkRewindMaxLimit caps the accumulated rewind at one hour (3600 s).
     */
    private final int REWIND_FORWARD_30_SEC = 30 * 1000;
    private final int REWIND_5_M = 5 * 60 * 1000;
    private final int REWIND_1_HOURS = 60 * 60 * 1000;
    /**
     * Delay before the watched channel is reported to the server. play() cancels any pending
     * report first, so zapping through channels faster than five seconds only reports the one that
     * stays on screen.
     */
    private final int LAST_WATCH_CHANNEL_DELAY = 5 * 1000;
    /**
     * Idle time after which the custom controller hides; every key press while it is visible
     * restarts this countdown.
     */
    private final int CONTROLLER_VISIBILITY_DELAY = 10 * 1000;
    /**
     * Created on the constructing thread's looper, which for an activity field is the main thread,
     * so the posted last-watched reports run on the UI thread.
     */
    private final Handler mLastWatchChannelHandler = new Handler();
    /**
     * Holds the delayed hide of the controller. Both places that post a hide clear earlier posts
     * first, so at most one hide is pending.
     */
    private final Handler controllerVisibilityHandler = new Handler(Looper.getMainLooper());
    // Runs on a scheduler thread, so the clock view is updated on the UI thread
    private final Runnable mUpdateClockTask = () -> runOnUiThread(this::updateClock);
    /**
     * Channel list used for up/down zapping and number lookup; filled on a background thread in
     * configureData and replaced when the guide changes.
     */
    public PlaylistChannel mPlaylistChannel;
    public TextView mStreamingType;
    /**
     * Selects the content path: 4 plays a SubscriptionChannel, 5 and 6 play a ChannelDataModel;
     * configureData starts nothing for other values.
     */
    int mode;
    /**
     * Playlist position of the current item, taken from the INDEX extra in mode 4 or looked up by
     * channel id in modes 5 and 6.
     */
    int currentTrackIndex;
    private LinearLayout mControllerView;
    /**
     * Lets the controller-visibility listener move focus only on the first VISIBLE callback after
     * each GONE.
     */
    boolean isFocusDone = false;
    /**
     * Created in onResume and shut down in onPause; it runs the clock and guide-check tasks off
     * the main thread.
     */
    private ScheduledExecutorService scheduledExecutorService = null;
    private ExoPlayer mPlayer;
    private PlayerView mPlayerView;
    private DefaultTrackSelector mTrackSelector;
    private ToggleButtonBase mExoCC;
    private ToggleButtonBase mExoCCStyle;
    private ToggleButtonBase mExoMultiPlayer;
    private ToggleButtonBase mExoPlay;
    private ToggleButtonBase mExoPause;
    private ToggleButtonBase mExoRewind;
    private ToggleButtonBase mExoRewind5M;
    private ToggleButtonBase mExoForward;
    private ToggleButtonBase mExoLock;
    private ToggleButtonBase mExoSettings;
    private ToggleButtonBase mExoInformation;
    private ToggleButtonBase mExoPrevious;
    private ToggleButtonBase mExoLive;
    private ProgressBar loading;
    private SeekBar mSeekbar;
    private DebugTextViewHelper debugViewHelper;
    private TextView mDebugTextView;
    private TextView mTxtChannelChanger;
    private TextView exo_current_time;
    private TextView exo_title;
    private TextView exo_description;
    private ImageView exo_poster;

    private TextView exo_position;
    private TextView exo_duration;
    private TextView event_subscribed;
    private TextView exo_number;
    private TextView exo_timeslot;
    /**
     * Non-null while the one-second ticker is scheduled. startTimer only schedules when it is
     * null, and the ticker sets it back to null when totalDelay runs out.
     */
    private Handler mHandlerTimer = null;
    /**
     * Screen name the player was opened from, read by handleOnBackPressed to decide where to
     * return.
     */
    private String parentScreen = "";
    private SubscriptionChannel mSubscriptionParent;
    private ChannelEvent mChannelEvent;
    private ChannelDataModel mChannelDataModel;
    /**
     * Milliseconds left for the ticker; set by setProgress and reduced by 1000 per tick while
     * timings is set.
     */
    private long totalDelay = 0;
    /**
     * Start and end of the displayed programme in epoch milliseconds at index 0 and 1; null until
     * setProgress runs.
     */
    private long[] timings;
    private Date endDate, startDate;
    private ClosedCaptionStyleHelper closedCaptionStyleHelper;
    /**
     * Guards against opening a second track selection dialog; the dialog's dismiss callback resets
     * it.
     */
    private boolean isShowingTrackSelectionDialog = false;
    /**
     * Milliseconds the user has rewound behind live, in steps of 30 s, 5 min or 1 h. Forward
     * subtracts 30 s, and Live, a channel change or a typed channel reset it to zero.
     */
    private long rewindTime = 0;
    /**
     * Milliseconds accumulated while manually paused. The ticker adds 1000 per second during a
     * manual pause, and the value is added to rewindTime when building a catch-up offset.
     */
    private long pauseTime = 0;

    /**
     * Toggled by the lock button to switch its label and icon.
     */
    private boolean mControllerLocked = false;
    /**
     * Whether captions are wanted; loaded from and saved to the KEY_CLOSED_CAPTION_FLAG
     * preference.
     */
    private boolean ccClick = false;
    private boolean debugClick = false;
    /**
     * Set in onPause and onDestroy. While it is true both play overloads return without doing
     * anything, and onResume uses it to tell that the player must be rebuilt.
     */
    private boolean onStopCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onStopCalled = false;
        setContentView(R.layout.full_screen_epg_player_activity);
        generateScreenOpen("Player", getClass().getSimpleName());

        // One receiver handles guide updates, player-pause requests and screen on/off, branching
        // on the action inside onReceive.
        registerBroadcastReceiver(this, refreshEPGData, new IntentFilter("ACTION_EPG_CHANGED"));
        registerBroadcastReceiver(this, refreshEPGData, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        registerBroadcastReceiver(this, refreshEPGData, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerBroadcastReceiver(this, refreshEPGData, new IntentFilter(Intent.ACTION_SCREEN_ON));

        // Reapplies the player style once the style download broadcast arrives.
        registerBroadcastReceiver(this, receiver, new IntentFilter("com.welvetro.access.styleDownloaded"));
        getWindow().setBackgroundDrawableResource(R.color.colorBlack);
        // Built before Init and configureData because initializePlayer and every stream load go
        // through it.
        exoPlayUtils = new ExoPlayUtils(activity);

        // Invoked once a typed channel number is confirmed. It clears the on-screen digits, sends
        // five-digit numbers to handleSpecialCode and otherwise plays the matching channel only if
        // it is subscribed.
        searchChannelNumberHelper = new SearchChannelNumberHelper() {

            @Override
            public void searchChannel(int channelNumber) {
                mTxtChannelChanger.animate().alpha(0).setDuration(300);
                mTxtChannelChanger.setText("");
                // The number of decimal digits decides the path: 12345 has five digits and goes to
                // handleSpecialCode, while 123 is looked up as a channel.
                if (("" + channelNumber).length() == 5) {
                    handleSpecialCode(channelNumber);
                } else {
                    try {

                        // The lookup may throw as well as return null; both cases end with the
                        // channel-not-found message.
                        ChannelDataModel channelDataModel = mPlaylistChannel.selectedChannel("" + channelNumber);
                        if (channelDataModel != null) {
                            boolean isSubscribed = channelDataModel.getSubscribed().equalsIgnoreCase("true");
                            if (isSubscribed) {
                                // Typing a channel returns to live: the Live button is hidden and
                                // both offsets are cleared before play.
                                showLiveButton(View.INVISIBLE);
                                rewindTime = 0;
                                pauseTime = 0;
                                // Moves the playlist cursor to the typed channel so later up/down
                                // keys continue from it.
                                mPlaylistChannel.setCurrentIndex("" + channelNumber);
                                play(channelDataModel, "Search channel with channel num = " + channelNumber);
                            } else {
                                showMessageToUser(String.format(Locale.ENGLISH, getString(R.string.channel_not_subscribed), "" + channelNumber));
                            }
                        } else {
                            showMessageToUser(String.format(Locale.ENGLISH, getString(R.string.channel_not_found), "" + channelNumber));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessageToUser(String.format(Locale.ENGLISH, getString(R.string.channel_not_found), "" + channelNumber));
                    }

                }
            }
        };
        // Runs before Init, so mTxtChannelChanger is still null here; the view is handed to the
        // helper again after Init.
        setSearchChannelNumberHelper(searchChannelNumberHelper, mTxtChannelChanger);
        // Read before the first play so onRenderedFirstFrame can turn captions on when the saved
        // preference is set.
        ccClick = AppPreferences.getBoolean(activity, "KEY_CLOSED_CAPTION_FLAG");
        Init();
        searchChannelNumberHelper.setmTxtChannelChanger(mTxtChannelChanger);
        // configureData only posts playback back to the main thread, and that post cannot run
        // until onCreate returns, so the listeners wired by setData are in place before the first
        // play.
        configureData();
        setData();
        // When the still-watching helper reports no input, the player leaves as if Back were
        // pressed; confirming still watching needs no action here.
        watchFeatureHelper.setStillWatchFeatureListener(new StillWatchFeatureHelper.StillWatchFeatureListener() {
            @Override
            public void onStillWatching() {

            }

            @Override
            public void onNoUserInput() {
                Logger.e("No Input from user - FullScreenEPGPlayerActivity ");
                handleOnBackPressed();
            }
        });
    }

    private void startHandler() {
        watchFeatureHelper.startHandler();
    }

    /**
     * Replays the channel watched before the current one. Nothing happens when no channel was
     * played before (-1), when there is no current channel, or when the previous id equals the
     * current one.
     */
    private void handleLastChannel() {

        Logger.e("handleLastChannel --> " + previousChannelId + " CurrentChannel:" + mChannelDataModel);
        if (previousChannelId != -1 && mChannelDataModel != null && previousChannelId != mChannelDataModel.getChannelId()) {
            ChannelDataModel channel = DbManager.getInstance().getChannelFromId(previousChannelId);
            play(channel, "LastChannelPlay");
        }


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, down or up, counts as user activity for the still-watching check.
        startHandler();
        // Last-channel is consumed on key down only, after making sure the controller is visible.
        if (event.getKeyCode() == KeyEvent.KEYCODE_LAST_CHANNEL && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (!isControllerVisible()) {
                showController();
            }
            handleLastChannel();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {

            if (!isControllerVisible()) {
                showController();
            }
            if (!mExoForward.isDisabled()) mExoForward.performClick();
            // Returning false without calling super keeps the key from reaching the focused views
            // while reporting it as unhandled.
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (!isControllerVisible()) {
                showController();
            }
            // Clicks whichever of play or pause is currently shown, so the one key toggles
            // playback.
            if (mExoPlay.isShown()) {
                mExoPlay.performClick();
            } else if (mExoPause.isShown()) {
                mExoPause.performClick();
            }
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {

            if (!isControllerVisible()) {
                showController();
            }
            if (!mExoRewind.isDisabled()) mExoRewind.performClick();
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_CAPTIONS) {

            if (!isControllerVisible()) {
                showController();
            }
            mExoCC.performClick();

            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && mTxtChannelChanger.getText().length() > 0) {
            return handleOKForChannelSearch();
        } else {
            return super.dispatchKeyEvent(event);
        }

    }

    /**
     * Schedules a ticker that runs once per second on the main thread while totalDelay is
     * positive. Each tick updates the position label, clock and progress bar, counts manual pause
     * time and restarts playback that stopped without a manual pause. A call while a ticker exists
     * does nothing.
     */
    private void startTimer() {
        if (mHandlerTimer == null) {
            mHandlerTimer = new Handler();
            mHandlerTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // onDestroy nulls the handler, so a tick that is already queued ends without
                    // rescheduling.
                    if (mHandlerTimer == null) {
                        return;
                    }
                    // Ticks while the player is missing or loading only reschedule, so neither
                    // pauseTime nor totalDelay changes during buffering.
                    if (mPlayer == null) {
                        mHandlerTimer.postDelayed(this, 1 * 1000);
                        return;
                    }
                    if (loading.isShown()) {
                        mHandlerTimer.postDelayed(this, 1 * 1000);
                        return;
                    }
                    if (!mPlayer.isPlaying()) {
                        // During a manual pause the live edge keeps moving, so each tick adds one
                        // second to pauseTime; pausing for 90 s leaves pauseTime at 90000, and
                        // after resuming the position label runs 90 s behind the clock.
                        if (isPauseManually) {
                            pauseTime = pauseTime + 1000;
                            mHandlerTimer.postDelayed(this, 1 * 1000);
                            return;
                        } else {
                            // Playback that stopped without the user pausing is resumed here.
                            try {
                                mPlayer.play();
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                    }

                    // The position label is the wall clock shifted back by both offsets: at
                    // 10:00:00 with rewindTime 300000 and pauseTime 60000 it shows 09:54:00.
                    SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
                    Calendar cal = Calendar.getInstance();

                    cal.setTimeInMillis(cal.getTimeInMillis() - rewindTime - pauseTime);
                    exo_position.setText(df.format(cal.getTime()));

                    updateClock();//Update Clock
                    if (timings != null) {
                        Calendar cal2 = Calendar.getInstance();
                        long currentTime = cal2.getTimeInMillis() - rewindTime - pauseTime;


                        // Progress is a percentage of the programme: for 09:30 to 10:30 and a
                        // shifted time of 09:54 it is 24 min / 60 min × 100 = 40.
                        long progress = currentTime - timings[0];
                        long duration = timings[1] - timings[0];
                        mSeekbar.setProgress((int) (progress * 100 / duration));
                        // totalDelay only decreases while timings is set; without timings it keeps
                        // its value, so a zero value stops the ticker after a single tick.
                        totalDelay = totalDelay - 1000;
                    }
                    if (totalDelay > 0) {
                        //Repeat the timer
                        mHandlerTimer.postDelayed(this, 1 * 1000);
                    } else {
                        //Force nullify
                        mHandlerTimer = null;
                    }


                }
            }, 1000);
        }
    }

    /**
     * Shows wall-clock time in 12-hour form with AM/PM, such as 03:07 PM; the scheduled clock task
     * reaches it through runOnUiThread.
     */
    private void updateClock() {
        Calendar calendar = Calendar.getInstance();
        DateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        exo_current_time.setText(timeFormat.format(calendar.getTime()));
        exo_current_time.setTypeface(getFont());
    }

    /**
     * Posts one delayed hide of the whole controller that also returns focus to the player view;
     * callers clear earlier posts first.
     */
    private void setControllerVisibility(int timeout) {
        controllerVisibilityHandler.postDelayed(() -> {
            View controller = findViewById(R.id.fullScreenEPGController);
            Logger.e("setControllerVisibility -> " + controller.isShown());
            controller.setVisibility(View.GONE);
            mPlayerView.requestFocus();
        }, timeout);
    }

    /**
     * Multi-view is offered when the stored player count parses to more than one: "4" gives true
     * and "1" gives false.
     */
    private boolean isMultiViewSupported() {
        String strPlayerCount = AppPreferences.getMultiPlayerCount(activity);
        int playerMax = Integer.parseInt(strPlayerCount);
        return playerMax > 1;
    }

    /**
     * Also hides the caption-style panel so it is not left open under the controller, cancels the
     * pending hide, focuses the multi-view button when available or else the CC button, and arms
     * the ten-second auto-hide.
     */
    private void showController() {

        findViewById(R.id.linearSubtitle).setVisibility(View.GONE);
        View controller = findViewById(R.id.fullScreenEPGController);
        Logger.e("showController -> " + controller.isShown());
        controllerVisibilityHandler.removeCallbacksAndMessages(null);
        controller.setVisibility(View.VISIBLE);
        View controllers = findViewById(R.id.controller);
        controllers.setVisibility(View.VISIBLE);
        if (isMultiViewSupported()) {
            mExoMultiPlayer.requestFocusFromTouch();
            mExoMultiPlayer.requestFocus();
        } else {
            mExoCC.requestFocusFromTouch();
            mExoCC.requestFocus();
        }

        setControllerVisibility(CONTROLLER_VISIBILITY_DELAY);
    }

    /**
     * Hides at once and drops the pending timed hide.
     */
    private void hideController() {
        View controller = findViewById(R.id.fullScreenEPGController);
        Logger.e("hideController -> " + controller.isShown());
        controllerVisibilityHandler.removeCallbacksAndMessages(null);
        controller.setVisibility(View.GONE);
    }

    /**
     * Uses isShown, which is false when the controller or any of its ancestors is not visible.
     */
    private boolean isControllerVisible() {
        View controller = findViewById(R.id.fullScreenEPGController);
        return controller.isShown();
    }

    /**
     * Looks up the views and sets the player view to fill the screen with its built-in controller
     * turned off; the activity's own controller layout takes its place.
     */
    private void Init() {
        mPlayerView = findViewById(R.id.player_view);
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        mPlayerView.setUseController(false);
        mPlayerView.setControllerShowTimeoutMs(CONTROLLER_VISIBILITY_DELAY);
        mPlayerView.setControllerAutoShow(true);
        mPlayerView.setErrorMessageProvider(new PlayerErrorMessageProvider(activity, "FullScreenEPGPlayer"));

        mTxtChannelChanger = findViewById(R.id.txtChannelChanger);
        mControllerView = findViewById(R.id.controllerView);
        loading = findViewById(R.id.loading);
        mSeekbar = findViewById(R.id.exo_seekbar);

        mDebugTextView = findViewById(R.id.debugTextView);
        exo_current_time = findViewById(R.id.exo_current_time);
        exo_title = findViewById(R.id.player_title);
        exo_number = findViewById(R.id.player_number);
        exo_timeslot = findViewById(R.id.player_timeslot);
        exo_description = findViewById(R.id.player_description);
        exo_poster = findViewById(R.id.player_logo);
        exo_position = findViewById(R.id.exo_start);
        exo_duration = findViewById(R.id.exo_end);
        event_subscribed = findViewById(R.id.event_subscribed);

        mExoPlay = findViewById(R.id.play);
        mExoPause = findViewById(R.id.pause);
        mExoRewind = findViewById(R.id.exo_rewind);
        mExoRewind5M = findViewById(R.id.exo_rewind5M);
        mExoForward = findViewById(R.id.exo_fforward);
        mExoPrevious = findViewById(R.id.exo_previous);
        mExoLive = findViewById(R.id.exo_live);
        mExoCC = findViewById(R.id.exo_caption);
        mExoCCStyle = findViewById(R.id.exo_captionStyle);
        mExoMultiPlayer = findViewById(R.id.exo_multiplayer);
        mExoMultiPlayer.setVisibility(isMultiViewSupported() ? View.VISIBLE : View.GONE);
        mExoLock = findViewById(R.id.exo_lock);
        mExoSettings = findViewById(R.id.settings);
        mExoInformation = findViewById(R.id.exo_information);

        mStreamingType = findViewById(R.id.player_streaming_type);
        // Captions are drawn in a separate SubtitleView; the player view's own subtitle view is
        // hidden so the text does not appear twice.
        subtitleView = findViewById(R.id.subtitle);
        mPlayerView.getSubtitleView().setVisibility(View.GONE);
        findViewById(R.id.linearSubtitle).setVisibility(View.GONE);
        // When the caption-style panel closes, captions come back with the default text track
        // selected and the controller is shown again.
        closedCaptionStyleHelper = new ClosedCaptionStyleHelper(mPlayerView, subtitleView, findViewById(R.id.linearSubtitle), findViewById(R.id.controller), findViewById(R.id.fullScreenEPGController), new ClosedCaptionStyleHelper.OnCallBackListener() {
            @Override
            public void hideClosedCaptionStyleController() {
                subtitleView.setVisibility(View.VISIBLE);
                showDefaultSubtitle();
                showController();
            }
        });
        setStyle();
    }

    /**
     * Applies the video-player font, colour and size to the seven text labels when that style is
     * active ("1"). With no style loaded yet it fetches one and calls itself again on success.
     */
    public void setStyle() {
        if (SplashActivity.mStyleModel != null) {
            StyleVideoPlayer styleVideoPlayer = SplashActivity.mStyleModel.getVideo_player();
            if (styleVideoPlayer != null && styleVideoPlayer.getActive().equals("1")) {
                activity.getCustomFont(mStreamingType, styleVideoPlayer.getFontFamily());
                activity.getCustomFontColor(mStreamingType, styleVideoPlayer.getTextColor());
                activity.getCustomFontSize(mStreamingType, styleVideoPlayer.getFontSize());

                activity.getCustomFont(exo_title, styleVideoPlayer.getFontFamily());
                activity.getCustomFontColor(exo_title, styleVideoPlayer.getTextColor());
                activity.getCustomFontSize(exo_title, styleVideoPlayer.getFontSize());

                activity.getCustomFont(exo_number, styleVideoPlayer.getFontFamily());
                activity.getCustomFontColor(exo_number, styleVideoPlayer.getTextColor());
                activity.getCustomFontSize(exo_number, styleVideoPlayer.getFontSize());

                activity.getCustomFont(exo_description, styleVideoPlayer.getFontFamily());
                activity.getCustomFontColor(exo_description, styleVideoPlayer.getTextColor());
                activity.getCustomFontSize(exo_description, styleVideoPlayer.getFontSize());

                activity.getCustomFont(exo_current_time, styleVideoPlayer.getFontFamily());
                activity.getCustomFontColor(exo_current_time, styleVideoPlayer.getTextColor());
                activity.getCustomFontSize(exo_current_time, styleVideoPlayer.getFontSize());

                activity.getCustomFont(event_subscribed, styleVideoPlayer.getFontFamily());
                activity.getCustomFontColor(event_subscribed, styleVideoPlayer.getTextColor());
                activity.getCustomFontSize(event_subscribed, styleVideoPlayer.getFontSize());

                activity.getCustomFont(exo_timeslot, styleVideoPlayer.getFontFamily());
                activity.getCustomFontColor(exo_timeslot, styleVideoPlayer.getTextColor());
                activity.getCustomFontSize(exo_timeslot, styleVideoPlayer.getFontSize());

            }
        } else {
            APIClient.getStyle(activity, new APIClient.StyleCallback() {
                @Override
                public void onSuccess() {
                    setStyle();
                }

                @Override
                public void onRetry(int count) {

                }
            });
        }
    }

    /**
     * The NO_DATA extra shows a fetching-guide message and returns before any playlist or player
     * is set up; onResume also returns early for it.
     */
    private void configureData() {

        if (getIntent().hasExtra("NO_DATA")) {
            findViewById(R.id.channelNotSubscribed).setVisibility(View.VISIBLE);
            findViewById(R.id.fullScreenEPGController).setVisibility(View.GONE);
            event_subscribed.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.channelNotSubscribed)).setText(R.string.fetching_guide_data);
            return;
        } else {
            findViewById(R.id.fullScreenEPGController).setVisibility(View.VISIBLE);
        }


        // The playlist is assembled on a background thread and playback is posted back through
        // mainHandler, since the player and the views are used on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Run background task
        executor.execute(() -> {
            mPlaylistChannel = new PlaylistChannel();
            String comeFrom;
            // With COMEFROM the shared subscription playlist is used and the source screen is kept
            // in parentScreen; a launch from MultiPlayerActivity takes the source from the parent
            // extra instead.
            if (getIntent().hasExtra("COMEFROM")) {
                comeFrom = getIntent().getStringExtra("COMEFROM");
                if (comeFrom.equalsIgnoreCase("MultiPlayerActivity")) {
                    comeFrom = getIntent().getStringExtra("parent");
                }
                mPlaylistChannel = SubscriptionActivity.subscriptionPlaylist;
                FirebaseCrashlytics.getInstance().setCustomKey("StartFrom", comeFrom);
                parentScreen = comeFrom;
                // Without a shared playlist every channel from the database is loaded; an empty
                // table leaves an empty playlist.
                if (mPlaylistChannel == null) {
                    if (SubscriptionActivity.subscriptionPlaylist != null) {
                        mPlaylistChannel = SubscriptionActivity.subscriptionPlaylist;
                    } else {
                        mPlaylistChannel = new PlaylistChannel();
                        ArrayList<ChannelDataModel> mChannelList = (ArrayList<ChannelDataModel>) DbManager.getInstance().getChannels();
                        if (mChannelList.size() > 0) {
                            mPlaylistChannel.add(mChannelList);
                        }
                    }
                }
            } else {
                // Without COMEFROM parentScreen stays empty, so Back later resets the focused
                // channel to -1.
                mPlaylistChannel = SubscriptionActivity.subscriptionPlaylist;
                FirebaseCrashlytics.getInstance().setCustomKey("StartFrom", "SubscriptionActivity");
                if (mPlaylistChannel == null) {
                    mPlaylistChannel = new PlaylistChannel();
                    ArrayList<ChannelDataModel> mChannelList = (ArrayList<ChannelDataModel>) DbManager.getInstance().getChannels();
                    if (mChannelList.size() > 0) {
                        mPlaylistChannel.add(mChannelList);
                    }
                }
            }
            String source = getIntent().getStringExtra("Source");
            FirebaseCrashlytics.getInstance().setCustomKey("Source", source);
            mode = getIntent().getIntExtra("MODE", 0);
            // Mode 4 takes a SubscriptionChannel from the MOVIE extra and positions the shared
            // subscribe playlist before playing it.
            if (mode == 4) {
                mSubscriptionParent = getIntent().getParcelableExtra("MOVIE");
                currentTrackIndex = getIntent().getIntExtra("INDEX", 0);
                YFFragment.mPlaylistSubscribe.setCurrentPosition(currentTrackIndex);
                YFFragment.mPlaylistSubscribe.setChannelId(mSubscriptionParent.getChannel_id());
                mainHandler.post(() -> {
                    play(mSubscriptionParent);
                });
            } else if (mode == 5 || mode == 6) {

                // Modes 5 and 6 take the event and channel from the intent; the playlist index is
                // found by channel id, falling back to the index stored on the channel when the id
                // is not found (-1).
                mChannelEvent = (ChannelEvent) getIntent().getSerializableExtra("EVENT");
                mChannelDataModel = (ChannelDataModel) getIntent().getSerializableExtra("CHANNEL");
                int index = mPlaylistChannel.getCurrentIndexFromChannelId(mChannelDataModel.getChannelId());
                if (index != -1) {
                    currentTrackIndex = index;
                } else {
                    currentTrackIndex = mChannelDataModel.getIndex();
                }
                mPlaylistChannel.setCurrentPosition(currentTrackIndex);
                mPlaylistChannel.setChannelId(mChannelDataModel.getChannelId());
                extraLog(mChannelDataModel + " configure data()");


                // Any earlier player is released and both offsets are cleared before a fresh
                // player is built for the first channel.
                mainHandler.post(() -> {
                    if (mPlayer != null) {
                        releasePlayer();
                    }
                    rewindTime = 0;
                    pauseTime = 0;
                    initializePlayer();
                    play(mChannelDataModel, "Configure data");
                });

            }


        });
    }

    /**
     * Wires focus and key handling on the player view and controller buttons, and tints the seek
     * bar with the style's focus border colour, using a fixed default when that colour is missing.
     */
    private void setData() {

        mPlayerView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) visibility -> {
            Logger.e("ControllerVisibilityListener " + (visibility == View.VISIBLE ? "Visible" : "Gone") + " isFocusDone=" + isFocusDone);
            // Focus moves into the controller only on the first VISIBLE callback after a GONE, so
            // repeated callbacks do not pull focus back.
            if (visibility == View.VISIBLE && !isFocusDone) {
                if (isMultiViewSupported()) {
                    mExoMultiPlayer.requestFocusFromTouch();
                    mExoMultiPlayer.requestFocus();
                } else {
                    mExoCC.requestFocusFromTouch();
                    mExoCC.requestFocus();
                }
                isFocusDone = true;
            } else if (visibility == View.GONE) {
                isFocusDone = false;
            }
        });

        // A click on the player view is only logged.
        mPlayerView.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                Logger.e("OneShotClickListener " + view);
            }
        });
        // The same listener on the player view and on each button handles Back, revealing the
        // controller and channel zapping.
        mPlayerView.setOnKeyListener(onKeyListener);
        mExoCC.setOnKeyListener(onKeyListener);
        mExoCCStyle.setOnKeyListener(onKeyListener);
        mExoPlay.setOnKeyListener(onKeyListener);
        mExoPause.setOnKeyListener(onKeyListener);
        mExoRewind.setOnKeyListener(onKeyListener);
        mExoRewind5M.setOnKeyListener(onKeyListener);
        mExoForward.setOnKeyListener(onKeyListener);
        mExoPrevious.setOnKeyListener(onKeyListener);
        mExoLive.setOnKeyListener(onKeyListener);


        if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null) {
            StyleButtons styleButtons = SplashActivity.mStyleModel.getGlobals().getButtons();
            if (styleButtons != null) {
                String focusBorderColor = checkValueIsNull(styleButtons.getFocusBorderColor(), "#707070");
                mSeekbar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(focusBorderColor)));
                mSeekbar.setThumbTintList(ColorStateList.valueOf(Color.parseColor(focusBorderColor)));
            }
        }
    }

    /**
     * Sets play-when-ready before prepare so playback starts as soon as enough media is buffered.
     */
    private void setPlayPause() {
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare();
    }

    /**
     * Handles key-down events only. Back hides a visible controller; any other key first reveals a
     * hidden controller, and while it is visible each key restarts the ten-second hide countdown
     * before the channel keys are handled.
     */
    private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode1 = event.getKeyCode();
                if (keyCode1 == KeyEvent.KEYCODE_BACK) {
                    if (isControllerVisible()) {
                        hideController();
                        return true;
                    } else {
                        return false;
                    }
                }

                if (!isControllerVisible()) {
                    showController();
                    // The first key only reveals the controller and is consumed, except digits,
                    // which pass through so they start a channel-number entry.
                    return !SearchChannelNumberHelper.isChannelNumberInput(event.getKeyCode());
                }
                // Removing pending posts before re-arming keeps a single hide scheduled.
                controllerVisibilityHandler.removeCallbacksAndMessages(null);
                setControllerVisibility(CONTROLLER_VISIBILITY_DELAY);

                // Channel down and D-pad down step to the previous playlist entry, channel up and
                // D-pad up to the next, and zapping returns to live by clearing both offsets. Mode
                // 4 only shows a message and leaves the key unconsumed.
                if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (mode == 4) {
                        showMessageToUser(R.string.no_data_found);
                    } else if (mode == 5 || mode == 6) {
                        // With an empty playlist the key is left unconsumed.
                        if (mPlaylistChannel.size() > 0) {
                            showLiveButton(View.INVISIBLE);
                            rewindTime = 0;
                            pauseTime = 0;
                            ChannelDataModel model = mPlaylistChannel.previous();
                            play(model, "KEYCODE_CHANNEL_DOWN or KEYCODE_DPAD_DOWN (keycode=" + event.getKeyCode() + ") button clicked");
                            return true;
                        }
                    }

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP) {
                    if (mode == 4) {
                        showMessageToUser(R.string.no_data_found);
                    } else if (mode == 5 || mode == 6) {
                        if (mPlaylistChannel.size() > 0) {
                            showLiveButton(View.INVISIBLE);
                            rewindTime = 0;
                            pauseTime = 0;
                            ChannelDataModel model = mPlaylistChannel.next();
                            play(model, "KEYCODE_DPAD_UP or KEYCODE_CHANNEL_UP (keycode=" + event.getKeyCode() + ")  button clicked");
                            return true;
                        }
                    }

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && mTxtChannelChanger.getText().length() > 0) {
                    return handleOKForChannelSearch();
                }
            }

            return false;
        }
    };

    /**
     * Stops the hide timer, the still-watching handlers and the scheduled clock and guide tasks,
     * then releases the player; onStopCalled then makes onResume rebuild it and blocks play()
     * meanwhile.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.e("FullScreenPlayerActivity OnPaused");
        if (controllerVisibilityHandler != null) controllerVisibilityHandler.removeCallbacksAndMessages(null);
        watchFeatureHelper.stopHandlers();
        if (scheduledExecutorService != null) {
            // shutdownNow interrupts running tasks; onResume creates a new executor, because a
            // shut-down executor cannot be reused.
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
        releasePlayer();
        onStopCalled = true;
    }

    /**
     * Stops the ticker, unregisters both receivers and removes the player view's child views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.e("FullScreenPlayerActivity onDestroy");
        if (mHandlerTimer != null) {
            mHandlerTimer.removeCallbacksAndMessages(null);
            mHandlerTimer = null;
        }
        onStopCalled = true;
        if (refreshEPGData != null) {
            unregisterReceiver(refreshEPGData);
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (mPlayerView != null) {
            mPlayerView.removeAllViews();

        }

    }

    /**
     * Saves the current event and channel for the screen being returned to, starts that screen
     * when parentScreen names FullEPGActivity or SubscriptionActivity, then releases the player
     * and finishes. The still-watching check also calls it when there is no input.
     */
    @Override
    public void handleOnBackPressed() {

        // In mode 5 the focused channel number is always set; modes 4 and 6 set it only when a
        // channel exists.
        if (mode == 5) {
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannelEvent(this.mChannelEvent);
            channelInfo.setChannelDataModel(this.mChannelDataModel);
            DataUtils.getInstance().setChannelInfo(channelInfo);
            // mChannelDataModel is dereferenced here without a null check in MODE 5.
            DataUtils.getInstance().setFocusedChannel(mChannelDataModel.getChannelNumber());
        } else if (mode == 4 || mode == 6) {
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannelEvent(this.mChannelEvent);
            channelInfo.setChannelDataModel(this.mChannelDataModel);
            DataUtils.getInstance().setChannelInfo(channelInfo);
            if (mChannelDataModel != null) {
                DataUtils.getInstance().setFocusedChannel(mChannelDataModel.getChannelNumber());
            }
        }
        try {
            // Returns to the full guide with the current event and channel when both exist;
            // COMEFROM carries LiveTVActivity's simple name.
            if (parentScreen.equalsIgnoreCase("FullEPGActivity")) {
                Intent intent = new Intent(this, FullEPGActivity.class);
                if (this.mChannelEvent != null && this.mChannelDataModel != null) {
                    intent.putExtra("EVENT", this.mChannelEvent);
                    intent.putExtra("CHANNEL", this.mChannelDataModel);
                }
                intent.putExtra("COMEFROM", LiveTVActivity.class.getSimpleName());
                this.startActivity(intent);
            } else if (parentScreen.equalsIgnoreCase("SubscriptionActivity")) {
                SubscriptionActivity.isRequiredToPause = true;

                this.startActivity(new Intent(this, SubscriptionActivity.class).putExtra("FOCUS_ON", "PLAYER"));
            } else {
                // Any other source clears the focused channel with -1, replacing the value set
                // above.
                DataUtils.getInstance().setFocusedChannel(-1);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        releasePlayer();
        finish();
    }

    private void showPlayProtectedDialog(ChannelDataModel channelDataModel) {
    }

    // release the player
    private void releasePlayer() {
        // After a successful ExoPlayUtils.releasePlayer the debug helper, player, view binding and
        // track selector are cleared so initializePlayer starts fresh. On failure mPlayer stays
        // non-null and is only paused and stopped, and the failure is recorded.
        try {
            if (mPlayer != null) {
                boolean released = ExoPlayUtils.releasePlayer(mPlayer, mPlayerView);
                if (released) {
                    try {
                        debugViewHelper.stop();
                        debugViewHelper = null;
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                    mPlayer = null;
                    mPlayerView.setPlayer(null);
                    mTrackSelector = null;
                    Logger.e("FullScreenEPGPlayer is Released");
                } else {
                    ExceptionHandler.recordException(new Exception("FullScreenEPGPlayer is not released properly" + " =>" + mPlayer));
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

    // Initialize Exo player
    private void initializePlayer() {
        // The listener reacts to the first frame, cues, playback state, tracks and errors; its
        // startTime records when buffering began.
        mPlayer = exoPlayUtils.buildExoplayer(new Player.Listener() {
            long startTime = 0;

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
                exoPlayUtils.showTrackDetails(mPlayer);
                // Caption buttons appear only when the stream has a text track group; if the saved
                // caption preference is on, the default caption track is selected right away.
                int trackCount = getTrackCountSubtitle();
                // Update UI based on track availability
                if (trackCount == 0) {
                    mExoCC.setVisibility(View.GONE);
                    mExoCCStyle.setVisibility(View.GONE);
                } else {
                    mExoCC.setVisibility(View.VISIBLE);
                    mExoCCStyle.setVisibility(View.VISIBLE);
                    if (ccClick) showDefaultSubtitle();
                }
            }

            @Override
            public void onCues(@NonNull CueGroup cueGroup) {
                Player.Listener.super.onCues(cueGroup);
                // Each cue group is handed to closedCaptionStyleHelper.applyCustomCues while the
                // helper exists.
                if (closedCaptionStyleHelper != null) {
                    closedCaptionStyleHelper.applyCustomCues(cueGroup);
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                Player.Listener.super.onPlaybackStateChanged(state);
                Logger.e("onPlaybackStateChanged=" + state);
                // Buffering shows the spinner. READY hides it, resumes play-when-ready unless the
                // user paused and starts the ticker if none runs; ENDED keeps the spinner on; the
                // remaining idle state prepares the player again.
                if (state == Player.STATE_BUFFERING) {
                    loading.setVisibility(View.VISIBLE);
                    startTime = Calendar.getInstance().getTimeInMillis();
                } else if (state == Player.STATE_READY) {
                    // Skipping setPlayPause after a manual pause keeps the seek done by the pause
                    // button, which passes through READY again, from restarting playback.
                    if (!isPauseManually) {
                        setPlayPause();
                    }
                    loading.setVisibility(View.INVISIBLE);
                    if (mHandlerTimer == null) {
                        startTimer();
                    }
                } else if (state == Player.STATE_ENDED) {
                    loading.setVisibility(View.VISIBLE);
                } else {
                    // The idle state after a stop or an error is followed by another prepare as
                    // long as mPlayer is set.
                    if (mPlayer != null) {
                        setPlayPause();
                    }
                }
            }

            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, @Player.MediaItemTransitionReason int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);
                // Builds a log line from the new item's URI and the transition reason; a null item
                // is logged as such.
                String sMediaItem = " mediaItem is null";
                if (mediaItem != null) {
                    extraLog("Media item changed: " + mediaItem.mediaId);
                    extraLog("URI: " + mediaItem.localConfiguration.uri);
                    sMediaItem = mediaItem.localConfiguration.uri + "";
                }

                String sReason = "";
                switch (reason) {
                    case Player.MEDIA_ITEM_TRANSITION_REASON_AUTO -> sReason = "Auto: Playback moved to the next item";
                    case Player.MEDIA_ITEM_TRANSITION_REASON_SEEK -> sReason = "User seeked to another media item";
                    case Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED -> sReason = "Playlist updated";
                }
                extraLog("onMediaItemTransition =>" + sMediaItem + " reason=" + sReason);
            }


            @Override
            public void onAudioAttributesChanged(@NonNull AudioAttributes audioAttributes) {
                Player.Listener.super.onAudioAttributesChanged(audioAttributes);
                Logger.e("onAudioAttributesChanged" + audioAttributes);
            }


            @Override
            public void onTracksChanged(@NonNull Tracks tracks) {
                // Sets the CC icon on when any text track is selected and off otherwise; the
                // channel counts of selected tracks are logged, six or more as surround.
                boolean hasSubTitle = false;
                for (Tracks.Group trackGroup : tracks.getGroups()) {
                    for (int i = 0; i < trackGroup.length; i++) {
                        if (trackGroup.isTrackSelected(i)) {
                            Format format = trackGroup.getTrackFormat(i);
                            if (format.channelCount >= 6) {
                                Logger.e("Surround sound detected: " + format.channelCount + " channels");
                            } else {
                                Logger.e("Stereo or mono audio detected");
                            }
                        }
                    }
                    if (trackGroup.getType() == C.TRACK_TYPE_TEXT) {
                        for (int i = 0; i < trackGroup.length; i++) {
                            if (trackGroup.isTrackSelected(i)) {
                                hasSubTitle = true;
                                break;
                            }
                        }
                    }
                }
                if (hasSubTitle) {
                    mExoCC.mImageButton.setImageResource(R.drawable.ic_action_cc_on);
                } else {
                    mExoCC.mImageButton.setImageResource(R.drawable.ic_action_cc_off);
                }

            }

            @Override
            public void onPlayerError(@NonNull PlaybackException exception) {
                Player.Listener.super.onPlayerError(exception);
                Logger.e("FullScreenEPGPlayer: " + exception.getErrorCodeName() + " " + exception.getMessage() + " cause=" + exception.getCause());
                // Recovery is tried in order: falling behind the live window returns to the live
                // edge, a mixed-language track group retries the same item with English audio
                // preferred, a release timeout is ignored, and other errors either re-prepare at
                // the default position or stop and clear, as isInitRequiredAfterError decides,
                // before being reported with channel and stream details.
                if (exception.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                    // Re-initialize player at the current live window default position.
                    mPlayer.seekToDefaultPosition();
                    mPlayer.prepare();
                } else {

                    extraLog(exception + " onPlaybackError");
                    Logger.e(exception);
                    Throwable cause = exception.getCause();
                    // Matched on the exception message text; the current item is reused so the
                    // same URL plays again under the new audio preference.
                    if (cause instanceof IllegalStateException && cause.getMessage() != null && cause.getMessage().contains("Different languages combined in one TrackGroup")) {
                        Log.e("PlaybackError", "TrackGroup language mismatch detected. Retrying with fallback.");
                        TrackSelectionParameters fallbackParams = mPlayer.getTrackSelectionParameters()
                                .buildUpon()
                                .setPreferredAudioLanguage("en")
                                .build();
                        MediaItem originalMediaItem = mPlayer.getCurrentMediaItem();
                        extraLog(originalMediaItem.localConfiguration.uri + " onPlaybackError");
                        mPlayer.setTrackSelectionParameters(fallbackParams);
                        mPlayer.stop();
                        mPlayer.setMediaItem(originalMediaItem);
                        mPlayer.prepare();
                        mPlayer.play();
                        return;
                    }
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    exception.printStackTrace(pw);
                    String sStackTrace = sw.toString();
                    // Stack traces mentioning a release timeout are dropped without any report.
                    if (sStackTrace.contains("Player release timed out")) {
                        return;
                    }

                    if (isInitRequiredAfterError(exception)) {
                        // Re-preparing at the default position puts a live stream back at its live
                        // edge; modes 5 and 6 need a current channel for this.
                        if (mode == 4) {
                            mPlayer.seekToDefaultPosition();
                            mPlayer.prepare();
                        } else if (mode == 5 || mode == 6) {
                            if (mChannelDataModel != null) {
                                mPlayer.seekToDefaultPosition();
                                mPlayer.prepare();
                            }

                        }

                    } else {
                        // Errors that need no re-init stop playback and remove the item.
                        mPlayer.stop();
                        mPlayer.clearMediaItems();
                    }

                    String msg = "-";
                    if (mChannelDataModel != null) {
                        msg = mChannelDataModel.toString();
                        msg = msg + "\n StreamData=" + getStreamData(mChannelDataModel.getChannel_id());
                        try {
                            String currentUri = "" + mPlayer.getCurrentMediaItem().localConfiguration.uri;
                            msg = msg + "\n Full Screen EPG Player current Uri=" + currentUri;
                        } catch (Exception ignored) {
                        }
                    }


                    Logger.e("FullScreenEPGPlayer: " + exception.getErrorCodeName() + " " + msg);
                    setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(), "-", msg, FullScreenEPGPlayerActivity.this);
                    FirebaseCrashlytics.getInstance().recordException(exception);
                    // After onPause the player is stopped and cleared so no media stays loaded
                    // while the activity is in the background.
                    if (onStopCalled) {
                        mPlayer.stop();
                        mPlayer.clearMediaItems();
                    }
                }

            }


        });


        // EventLogger logs the player's events; the overrides add decoder names and dropped-frame
        // counts and handle audio timestamp discontinuities.
        mPlayer.addAnalyticsListener(new EventLogger("FullScreenEPGPlayer") {
            @Override
            public void onAudioDecoderInitialized(@NonNull EventTime eventTime, @NonNull String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                Logger.e("FullScreenEPGPlayer Audio Decoder Initialize " + decoderName);
            }

            @Override
            public void onVideoDecoderInitialized(@NonNull EventTime eventTime, @NonNull String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                Logger.e("FullScreenEPGPlayer Video Decoder Initialize " + decoderName);
            }


            @Override
            public void onDroppedVideoFrames(@NonNull EventTime eventTime, int droppedFrameCount, long elapsedMs) {
                super.onDroppedVideoFrames(eventTime, droppedFrameCount, elapsedMs);
                Logger.e("FullScreenEPGPlayer VideoFrames Dropped: " + droppedFrameCount + " frames");
            }

            @Override
            public void onAudioSinkError(@NonNull EventTime eventTime, @NonNull Exception audioSinkError) {
                super.onAudioSinkError(eventTime, audioSinkError);
                // An audio timestamp discontinuity rebuilds the whole player and reloads the item;
                // the item is read before releasePlayer, which clears mPlayer.
                if (audioSinkError instanceof AudioSink.UnexpectedDiscontinuityException) {
                    Logger.e("FullScreenEPGPlayer Audio timestamp discontinuity detected: " + audioSinkError.getMessage());
                    MediaItem mediaItem = mPlayer.getCurrentMediaItem();
                    releasePlayer();
                    initializePlayer();
                    mPlayer.setMediaItem(mediaItem);
                    mPlayer.prepare();
                    mPlayer.play();
                }
            }
        });


        // The first track selection comes from ExoPlayUtils; captions are turned on later by
        // showDefaultSubtitle.
        mPlayer.setTrackSelectionParameters(exoPlayUtils.getTrackSelectionParameter(1));
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
        // The second argument makes the player manage audio focus for this movie-type media
        // playback.
        mPlayer.setAudioAttributes(audioAttributes, true);
        subtitleView.setVisibility(View.VISIBLE);
        mPlayerView.setPlayer(mPlayer);
        // The debug overlay follows this player; it stays hidden until the information button
        // shows mDebugTextView.
        debugViewHelper = new DebugTextViewHelper(mPlayer, mDebugTextView);
        debugViewHelper.start();
    }

    /**
     * Plays a subscription item on a newly built player, showing only its title and number; the
     * spinner appears only when a current channel exists and is subscribed.
     */
    private void play(SubscriptionChannel categoryModel) {
        if (onStopCalled) {
            return;
        }
        if (mPlayer != null) {
            releasePlayer();
        }
        initializePlayer();
        exo_title.setText(categoryModel.getTitle());
        exo_number.setText(categoryModel.getChannel_num() + "");
        exo_timeslot.setText("");
        exo_description.setText("");
        loadStreaming(categoryModel.getUri(), categoryModel.getTitle(), "", null);
        setPlayPause();

        if (mChannelDataModel != null) {
            boolean isSubscribed = mChannelDataModel.getSubscribed().equalsIgnoreCase("true");
            if (isSubscribed) {
                loading.setVisibility(View.VISIBLE);
            } else {
                loading.setVisibility(View.INVISIBLE);
            }

        } else {
            loading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only replaces the media source and does not prepare; play() and the subscription path follow
     * it with setPlayPause.
     */
    private void loadStreaming(String streamUrl, String title, String licenseURL, String drmType) {
        Logger.e("loadStreaming()-> " + "streamUrl=" + streamUrl + ", title=" + title + ", licenseUrl=" + licenseURL + ", drmType=" + drmType);

        MediaItem mediaItem = exoPlayUtils.createMediaItem(streamUrl, title, licenseURL, drmType);
        MediaSource mediaSource = exoPlayUtils.createMediaSource(mediaItem);
        mPlayer.setMediaSource(mediaSource);
    }

    /**
     * Refreshes title, channel, stream label, time slot, description and end time from the event
     * airing on the current channel at the present wall-clock time, and starts the ticker if none
     * runs; nothing changes when the database has no such event.
     */
    private void loadEvent(Calendar c1) {
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        ChannelEvent mChannelEvent = DbManager.getInstance().getCurrentEvent(mChannelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
        if (mChannelEvent == null) {
            return;
        }
        try {
            DateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date start = df.parse(mChannelEvent.getProgramstart());
            Date end = df.parse(mChannelEvent.getProgramend());
            setProgress(start, end);
            stringDecode(exo_title, mChannelEvent.getTitle());
            showChannelNumber(mChannelDataModel.getChannelName(), mChannelDataModel.getChannelNumber(), mChannelDataModel.getChannel_id());
            // Channels whose catchup_mode is "true" are labelled CATCHUP with the catch-up colour,
            // the rest LIVE with the live colour.
            String streamingType = mChannelDataModel.getCatchup_mode().equalsIgnoreCase("true") ? "CATCHUP" : "LIVE";
            int mColor = mChannelDataModel.getCatchup_mode().equalsIgnoreCase("true") ? getResources().getColor(R.color.colorCatchUp, getTheme()) : getResources().getColor(R.color.colorLive, getTheme());
            mStreamingType.setText(streamingType);
            mStreamingType.setBackgroundColor(mColor);
            exo_timeslot.setText(dateFormat.format(start) + " - " + dateFormat.format(end));
            showDescription(mChannelEvent.getDescription());
            // Show end time to be on the right side
            DateFormat dateFormat2 = new SimpleDateFormat("hh:mm:ss");
            exo_duration.setText(dateFormat2.format(end));
            if (mHandlerTimer == null) {
                startTimer();
            }
        } catch (ParseException e) {
            Logger.e(e);
        }
    }

    /**
     * Shows "name - number", such as "News - 12"; debug builds add a leading glyph for streams
     * whose URL ends in .mpd.
     */
    private void showChannelNumber(String channelName, int channelNumber, int channelId) {
        StreamDataModel streamDataModel = getStreamData(channelId);

        exo_number.setText(channelName + " - " + channelNumber);
        if (streamDataModel != null && BuildConfig.DEBUG) {
            Log.e("DEBUG", "showChannelNumber: " + streamDataModel);
            if (streamDataModel.getStream_url().endsWith(".mpd")) {
                exo_number.setText("\uD83D\uDD12 " + channelName + " - " + channelNumber);
            }
        }
    }

    /**
     * Forward is enabled only while playback is behind live (rewindTime + pauseTime > 0); at zero
     * rewind the forward and both rewind buttons reset their click counters.
     */
    private void updateForwardButton() {
        long totalRewind = rewindTime + pauseTime;
        if (totalRewind > 0) {
            mExoForward.enable();
        } else {
            mExoForward.disable();
        }
        checkRewindMaxLimit();

        if (rewindTime == 0) {
            mExoForward.resetClickCounter();
            mExoRewind5M.resetClickCounter();
            mExoRewind.resetClickCounter();
        }
    }

    /**
     * Turns captions on for the first text track group: it clears text overrides, enables text,
     * accepts undetermined languages, prefers caption-role tracks and overrides to that group's
     * first track. Formats other than CEA-608/708 get the same override but are also recorded as
     * exceptions.
     */
    private void showDefaultSubtitle() {
        if (getTrackCountSubtitle() == 0) {
            return;
        }
        TrackSelectionParameters trackSelectionParameters = mPlayer.getTrackSelectionParameters();
        TrackSelectionParameters.Builder builder = trackSelectionParameters.buildUpon();

        Tracks mappedTrackInfo = mPlayer.getCurrentTracks();
        if (mappedTrackInfo == null) {
            return;
        }
        for (Tracks.Group trackGroupArray : mappedTrackInfo.getGroups()) {
            if (trackGroupArray.getType() != C.TRACK_TYPE_TEXT) {
                continue;
            }
            builder.clearOverridesOfType(trackGroupArray.getType()).setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).setSelectUndeterminedTextLanguage(true).setPreferredTextRoleFlags(C.ROLE_FLAG_CAPTION);

            TrackGroup trackGroup = trackGroupArray.getMediaTrackGroup();
            Format textFormat = trackGroup.getFormat(0);
            Logger.e("format=>" + textFormat + " " + textFormat.sampleMimeType);
            if (textFormat.id != null && (textFormat.sampleMimeType.equalsIgnoreCase(MimeTypes.APPLICATION_CEA608) || textFormat.sampleMimeType.equalsIgnoreCase(MimeTypes.APPLICATION_CEA708))) {
                builder.addOverride(new TrackSelectionOverride(trackGroup, 0));
            } else {
                ExceptionHandler.recordException(new Exception("UnHandled Format for subtitle =>" + textFormat));
                builder.addOverride(new TrackSelectionOverride(trackGroup, 0));
            }
            mPlayer.setTrackSelectionParameters(builder.build());
            break;
        }


    }

    /**
     * Called on each channel play and when the guide window passes. It rebinds the controller's
     * click handlers for the current channel, refreshes the forward and rewind state, shows the
     * catch-up info view when styled to, and fills the programme details from the event airing
     * now, or from a generated no-broadcast event when there is none.
     */
    private void updateMetaData() {
        mExoCC.setOnKeyListener(onKeyListener);
        mExoCCStyle.setOnKeyListener(onKeyListener);
        mExoMultiPlayer.setOnKeyListener(onKeyListener);
        // Opens multi-view with the current channel and finishes this player. When launched from
        // multi-view, the slot named by selectedPlayer gets the current channel and slots 1 to 4
        // otherwise keep their earlier channels.
        mExoMultiPlayer.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(activity, MultiPlayerActivity.class);
                generateClickEvent("MultiView", "Player");
                intent.putExtra("parent", parentScreen);
                if (getIntent().hasExtra("COMEFROM") && getIntent().getStringExtra("COMEFROM").equalsIgnoreCase("MultiPlayerActivity")) {
                    if (getIntent().hasExtra("selectedPlayer")) {
                        String selectedPlayer = getIntent().getStringExtra("selectedPlayer");
                        for (int i = 1; i <= 4; i++) {
                            String key = "channelDataModel" + i;
                            if ((String.valueOf(i).equals(selectedPlayer))) {

                                intent.putExtra(key, mChannelDataModel);
                            } else {
                                intent.putExtra(key, getIntent().getSerializableExtra(key));
                            }
                        }
                        intent.putExtra("selectedPlayer", selectedPlayer);
                    }
                }
                intent.putExtra("CHANNEL", mChannelDataModel);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                releasePlayer();
                finish();
            }
        });

        mExoCC.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                try {

                    // Turning captions on saves the preference and selects the default text track;
                    // turning them off disables the text type and clears text overrides.
                    if (!ccClick) {
                        ccClick = true;
                        mExoCC.mImageButton.setImageResource(R.drawable.ic_action_cc_on);
                        AppPreferences.savePrefs(activity, "KEY_CLOSED_CAPTION_FLAG", true);
                        showDefaultSubtitle();
                    } else {
                        ccClick = false;
                        mExoCC.mImageButton.setImageResource(R.drawable.ic_action_cc_off);
                        mPlayer.setTrackSelectionParameters(mPlayer.getTrackSelectionParameters().buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).clearOverridesOfType(C.TRACK_TYPE_TEXT).build());
                        AppPreferences.savePrefs(activity, "KEY_CLOSED_CAPTION_FLAG", false);
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });
        mExoCCStyle.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                try {
                    // The caption-style panel replaces the subtitle view while open and the
                    // controller auto-hide is cancelled; if captions were off, the flag, icon and
                    // preference are set on first.
                    subtitleView.setVisibility(View.GONE);
                    if (ccClick) {
                        closedCaptionStyleHelper.showClosedCaptionStyleController();
                        controllerVisibilityHandler.removeCallbacksAndMessages(null);
                    } else {
                        ccClick = true;
                        mExoCC.mImageButton.setImageResource(R.drawable.ic_action_cc_on);
                        AppPreferences.savePrefs(activity, "KEY_CLOSED_CAPTION_FLAG", true);
                        closedCaptionStyleHelper.showClosedCaptionStyleController();
                        controllerVisibilityHandler.removeCallbacksAndMessages(null);
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });
        mExoForward.setOnKeyListener(onKeyListener);
        // Run on each metadata refresh so the forward button matches the current offsets.
        updateForwardButton();
        mExoForward.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {
                if (mExoForward.isDisabled()) {
                    Logger.e("Forward Button is disabled");
                    return;
                }
                // Forward moves 30 s toward live; reaching zero total offset goes live through the
                // Live button, so rewindTime 30000 with pauseTime 0 becomes 0 and triggers Live.
                rewindTime = rewindTime - REWIND_FORWARD_30_SEC;
                if (rewindTime + pauseTime <= 0) {
                    mExoLive.performClick();
                    showLiveButton(mExoLive.isShown() ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // Otherwise the catch-up offset is rewind plus pause, so 90000 + 20000 ms
                    // gives a request of 110 s.
                    long timeToShow = rewindTime;
                    if (pauseTime > 0) {
                        timeToShow = rewindTime + pauseTime;
                    }
                    mExoForward.increaseClickCounter();

                    postCatchUp(timeToShow / 1000, mChannelDataModel.getChannelNumber());
                    if (timeToShow <= 0) timeToShow = 0;
                    Calendar c1 = Calendar.getInstance();
                    c1.setTimeInMillis(c1.getTimeInMillis() - timeToShow);

                    // When the shifted time is at or past the displayed programme's end, the
                    // programme details are refreshed.
                    if (c1.getTimeInMillis() >= endDate.getTime()) {
                        loadEvent(c1);
                    }
                }
                updateForwardButton();
            }
        });

        mExoRewind5M.setOnKeyListener(onKeyListener);
        mExoRewind5M.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                if (mExoRewind5M.isDisabled()) {
                    Logger.e("Rewind 5M Button is disabled");
                    return;
                }

                // Each 5-minute step shows Live, hides Previous and requests catch-up at the new
                // total offset; from live with 15000 ms paused the request is 315 s.
                showLiveButton(View.VISIBLE);
                rewindTime = rewindTime + REWIND_5_M;
                mExoRewind5M.increaseClickCounter();

                long timeToShow = rewindTime;
                if (pauseTime > 0) {
                    timeToShow = rewindTime + pauseTime;
                }

                postCatchUp(timeToShow / 1000, mChannelDataModel.getChannelNumber());

                Calendar c1 = Calendar.getInstance();
                // The start check uses rewindTime alone; once the shifted time is at or before the
                // programme start, the details are refreshed.
                c1.setTimeInMillis(c1.getTimeInMillis() - rewindTime);
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                updateForwardButton();
                if (c1.getTimeInMillis() <= startDate.getTime()) {
                    loadEvent(c1);
                }
            }
        });
        // Play starts hidden because play() leaves playback running with Pause shown.
        mExoPlay.setVisibility(View.GONE);
        mExoRewind.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                if (mExoRewind.isDisabled()) {
                    Logger.e("Rewind Button is disabled");
                    return;
                }
                showLiveButton(View.VISIBLE);
                // Works like the 5-minute step with 30 s: two presses from live give rewindTime
                // 60000 and a 60 s request when not paused.
                rewindTime = rewindTime + REWIND_FORWARD_30_SEC;
                mExoRewind.increaseClickCounter();
                long timeToShow = rewindTime;
                if (pauseTime > 0) {
                    timeToShow = rewindTime + pauseTime;
                }

                postCatchUp(timeToShow / 1000, mChannelDataModel.getChannelNumber());

                Calendar c1 = Calendar.getInstance();
                c1.setTimeInMillis(c1.getTimeInMillis() - rewindTime);
                updateForwardButton();
                if (c1.getTimeInMillis() <= startDate.getTime()) {
                    loadEvent(c1);
                }
            }
        });


        mExoPrevious.setOnKeyListener(onKeyListener);
        mExoPrevious.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                // The one-hour jump hides itself, shows Live and requests catch-up for rewindTime
                // alone, so 3600 s from live; checkRewindMaxLimit then disables both rewind
                // buttons because the offset reaches one hour.
                showLiveButton(View.VISIBLE);
                mExoPrevious.setVisibility(View.INVISIBLE);
                rewindTime = rewindTime + REWIND_1_HOURS;

                postCatchUp(rewindTime / 1000, mChannelDataModel.getChannelNumber());

                Calendar c1 = Calendar.getInstance();
                c1.setTimeInMillis(c1.getTimeInMillis() - rewindTime);
                updateForwardButton();
                mExoForward.requestFocus();
            }
        });

        findViewById(R.id.pause).setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                // A manual pause sets isPauseManually so the ticker counts pauseTime and the READY
                // handler does not resume playback.
                if (mPlayer != null) {
                    isPauseManually = true;
                    mPlayer.pause();
                    mPlayer.setPlayWhenReady(false);
                    mPlayer.seekTo(mPlayer.getCurrentPosition());
                }
                showLiveButton(View.VISIBLE);
                findViewById(R.id.pause).setVisibility(View.GONE);
                findViewById(R.id.play).setVisibility(View.VISIBLE);
                findViewById(R.id.play).requestFocus();
            }
        });
        findViewById(R.id.play).setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                isPauseManually = false;
                findViewById(R.id.pause).setVisibility(View.VISIBLE);
                findViewById(R.id.play).setVisibility(View.GONE);
                findViewById(R.id.pause).requestFocus();

                // When rewound, resuming requests catch-up at rewind plus pause, so 30000 + 12000
                // ms gives 42 s; the else branch goes live. With no rewind the paused stream
                // simply resumes and pauseTime keeps its value.
                if (rewindTime > 0) {
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    Calendar c1;
                    c1 = Calendar.getInstance();
                    long timeToShowInMillis = c1.getTimeInMillis() - rewindTime - pauseTime;
                    if (c1.getTimeInMillis() > timeToShowInMillis) {
                        long sec = (c1.getTimeInMillis() - (timeToShowInMillis));
                        sec = sec / 1000;


                        postCatchUp(sec, mChannelDataModel.getChannelNumber());
                        if (mPlayer != null) {
                            mPlayer.play();
                        }
                    } else {
                        mExoLive.performClick();
                    }

                } else {
                    if (mPlayer != null) {
                        mPlayer.setPlayWhenReady(true);
                        mPlayer.play();
                    }
                }
            }
        });
        mExoLive.setOnKeyListener(onKeyListener);
        mExoLive.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                // Live clears both offsets, restores Previous and replays the current content for
                // the active mode.
                showLiveButton(View.INVISIBLE);
                mExoPrevious.setVisibility(View.VISIBLE);
                mExoMultiPlayer.requestFocus();
                rewindTime = 0;
                pauseTime = 0;
                updateForwardButton();
                if (mode == 4) {
                    play(mSubscriptionParent);
                } else if (mode == 5 || mode == 6) {
                    play(mChannelDataModel, "Live button clicked");
                }
            }
        });
        mExoSettings.setVisibility(View.VISIBLE);
        mExoInformation.setVisibility(View.VISIBLE);
        mExoLock.setOnKeyListener(onKeyListener);

        mExoLock.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                if (!mControllerLocked) {
                    mControllerLocked = true;
                    mExoLock.mDescView.setText(R.string.unlock);
                    mExoLock.mImageButton.setImageResource(R.drawable.ic_action_lock);
                } else {
                    mControllerLocked = false;
                    mExoLock.mDescView.setText(R.string.lock);
                    mExoLock.mImageButton.setImageResource(R.drawable.ic_action_lock_off);
                }
            }
        });
        mExoSettings.setOnKeyListener(onKeyListener);

        mExoSettings.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                // Only one track dialog opens at a time; the flag is cleared when it is dismissed.
                if (!isShowingTrackSelectionDialog) {
                    isShowingTrackSelectionDialog = true;
                    try {

                        TrackSelectionDialog trackSelectionDialog = TrackSelectionDialog.createForPlayer(mPlayer, dismissedDialog -> isShowingTrackSelectionDialog = false);
                        trackSelectionDialog.show(getSupportFragmentManager(), /* tag= */ null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        mExoInformation.setOnKeyListener(onKeyListener);

        mExoInformation.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                // Toggles the debug text overlay that DebugTextViewHelper fills.
                if (!debugClick) {
                    debugClick = true;
                    mDebugTextView.setVisibility(View.VISIBLE);
                    mExoInformation.mImageButton.setImageResource(R.drawable.ic_action_info_on);
                } else {
                    debugClick = false;
                    mDebugTextView.setVisibility(View.GONE);
                    mExoInformation.mImageButton.setImageResource(R.drawable.ic_action_info_off);
                }
            }
        });

        // The catch-up info view is shown only for catch-up channels when the video-player style
        // is active and its display flag is "true".
        mControllerView.setVisibility(View.GONE);
        if (SplashActivity.mStyleModel != null) {
            if (mChannelDataModel.getCatchup_mode().equalsIgnoreCase("true")) {
                StyleVideoPlayer styleVideoPlayer = SplashActivity.mStyleModel.getVideo_player();
                if (styleVideoPlayer != null && styleVideoPlayer.getActive().equals("1")) {
                    if (styleVideoPlayer.getDisplay().equalsIgnoreCase("true")) {
                        mControllerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // A channel without a current guide entry gets a generated no-broadcast event bounded by
        // DbManager's event start and end for now, so the labels and progress bar still have a
        // range.
        mChannelEvent = DbManager.getInstance().getCurrentEvent(mChannelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
        if (mChannelEvent == null) {
            // Show Not broadcast
            mChannelEvent = generateNoBroadcastingEvent(activity, DbManager.getEventStartTime(Calendar.getInstance().getTimeInMillis()), DbManager.getEndTime(Calendar.getInstance().getTimeInMillis()), mChannelDataModel.getChannelId());
        }
        try {
            // Parsing uses MM/dd/yyyy HH:mm:ss; a ParseException is only logged and the earlier
            // labels stay in place.
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            startDate = df.parse(mChannelEvent.getProgramstart());
            endDate = df.parse(mChannelEvent.getProgramend());
            setProgress(startDate, endDate);

            stringDecode(exo_title, mChannelEvent.getTitle());
            showChannelNumber(mChannelDataModel.getChannelName(), mChannelDataModel.getChannelNumber(), mChannelDataModel.getChannel_id());
            String streamingType = mChannelDataModel.getCatchup_mode().equalsIgnoreCase("true") ? "CATCHUP" : "LIVE";
            int mColor = mChannelDataModel.getCatchup_mode().equalsIgnoreCase("true") ? getResources().getColor(R.color.colorCatchUp, getTheme()) : getResources().getColor(R.color.colorLive, getTheme());
            mStreamingType.setText(streamingType);
            mStreamingType.setBackgroundColor(mColor);
            DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
            exo_timeslot.setText(dateFormat.format(startDate) + " - " + dateFormat.format(endDate));
            showDescription(mChannelEvent.getDescription());
            // Show end time to be on the right side
            DateFormat dateFormat2 = new SimpleDateFormat("hh:mm:ss");
            exo_duration.setText(dateFormat2.format(endDate));
            // startTimer does nothing while a ticker is already running.
            startTimer();
        } catch (ParseException e) {
            Logger.e(e);
        }
    }

    /**
     * Limits rewinding to one hour. At 3600 s or more both rewinds are disabled; 300 s or more
     * below the cap enables both; 30 to 299 s below enables only the 30-second rewind, so 3390 s
     * leaves 210 s and the 5-minute button keeps its state. Within 30 s of the cap nothing
     * changes.
     */
    public void checkRewindMaxLimit() {
        long totalInSec = rewindTime / 1000;
        if (totalInSec >= 3600) {
            mExoRewind.disable();
            mExoRewind5M.disable();
        } else if (Math.abs(totalInSec - 3600) >= 300) {
            mExoRewind.enable();
            mExoRewind5M.enable();
        } else if (Math.abs(totalInSec - 3600) >= 30) {
            mExoRewind.enable();
        }
    }

    /**
     * Stores the programme bounds for the ticker and guide check, sets the progress bar from the
     * real clock, and sets totalDelay to the distance from the end to the shifted time: for end
     * 10:30, now 10:00 and rewindTime 300000 that is 35 minutes (2,100,000 ms).
     */
    public void setProgress(Date start, Date end) {
        this.startDate = start;
        this.endDate = end;
        timings = new long[]{startDate.getTime(), endDate.getTime()};
        long progress = Calendar.getInstance().getTimeInMillis() - startDate.getTime();
        long duration = endDate.getTime() - startDate.getTime();
        mSeekbar.setProgress((int) (progress * 100 / duration));
        totalDelay = Math.abs(endDate.getTime() - (Calendar.getInstance().getTimeInMillis() - rewindTime));
    }

    /**
     * Asks the middleware for a catch-up stream sec seconds behind live on a new single-thread
     * executor. Any outstanding API request is cancelled first; on status_code "200" with entries,
     * the first streamurl plays on the UI thread and the programme airing at the shifted time is
     * fetched. Failures go to handleAPIFailure.
     */
    private void postCatchUp(long sec, Integer channelNumber) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            APIClient.cancelAPIRequest();
            ProvisioningModel provisioningModel = AppPreferences.loadProvision(this);
            APIInterface apiInterface = APIClient.getClient(provisioningModel.getMiddleware()).create(APIInterface.class);
            Call<String> call = apiInterface.postCatchUpStream(loadToken(), String.valueOf(channelNumber), String.valueOf(sec));
            APIClient.callAPI(activity, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status_code");
                        if (status.equalsIgnoreCase("200")) {
                            JSONArray responseObject = jsonObject.getJSONArray("response_object");
                            if (responseObject.length() > 0) {
                                JSONObject info = responseObject.getJSONObject(0);
                                String streamurl = info.getString("streamurl");
                                Logger.e("Catchup Url from API -> " + streamurl);
                                runOnUiThread(() -> playCatchUp(streamurl));
                                Calendar c1 = Calendar.getInstance();
                                // postCatchUpData receives the real current time and applies
                                // rewindTime itself.
                                postCatchUpData(c1.getTimeInMillis(), channelNumber);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                @Override
                public void onFailure(String errorMsg, int errorCode, String apiTag) {
                    runOnUiThread(() -> activity.handleAPIFailure());
                }
            });
        });
    }

    /**
     * Fetches the channel's catch-up guide with the device's timezone offset and, on status 200,
     * shows the first programme whose start ≤ now − rewindTime < end; the UI update runs on the
     * main thread and the loop stops at that first match.
     */
    private void postCatchUpData(long time, Integer channelNumber) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Run background task
        executor.execute(() -> {
            APIClient.cancelAPIRequest();
            ProvisioningModel provisioningModel = AppPreferences.loadProvision(this);
            APIInterface apiInterface = APIClient.getClient(provisioningModel.getMiddleware()).create(APIInterface.class);
            Call<String> call = apiInterface.catchup_events_data(loadToken(), String.valueOf(channelNumber), getCurrentTimezoneOffset(), String.valueOf(time));
            APIClient.callAPI(activity, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        CatchUpDataPojo data = new Gson().fromJson(response, CatchUpDataPojo.class);
                        if (data.getStatusCode().equals(200)) {
                            final DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");


                            Calendar currentTime = Calendar.getInstance();
                            // The match uses rewindTime alone; pauseTime is not part of this
                            // shift.
                            currentTime.setTimeInMillis(currentTime.getTimeInMillis() - rewindTime);
                            boolean isNowInBetween;

                            for (CatchUpDataPojo.ResponseObject responseObject : data.getResponseObject()) {

                                try {
                                    DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
                                    Date start = df.parse(responseObject.getProgramstart());
                                    Date end = df.parse(responseObject.getProgramend());
                                    isNowInBetween = (currentTime.getTimeInMillis() >= start.getTime() && currentTime.getTimeInMillis() < end.getTime());

                                    if (isNowInBetween) {
                                        runOnUiThread(() -> {
                                            setProgress(start, end);
                                            stringDecode(exo_title, responseObject.getTitle());
                                            showChannelNumber(mChannelDataModel.getChannelName(), mChannelDataModel.getChannelNumber(), mChannelDataModel.getChannel_id());
                                            String streamingType = mChannelDataModel.getCatchup_mode().equalsIgnoreCase("true") ? "CATCHUP" : "LIVE";
                                            int mColor = mChannelDataModel.getCatchup_mode().equalsIgnoreCase("true") ? getResources().getColor(R.color.colorCatchUp, getTheme()) : getResources().getColor(R.color.colorLive, getTheme());
                                            mStreamingType.setText(streamingType);
                                            mStreamingType.setBackgroundColor(mColor);
                                            showDescription(responseObject.getDescription());
                                            exo_timeslot.setText(dateFormat.format(start) + " - " + dateFormat.format(end));
                                            // Show end time to be on the right side
                                            DateFormat dateFormat2 = new SimpleDateFormat("hh:mm:ss");
                                            exo_duration.setText(dateFormat2.format(end));
                                            if (mHandlerTimer == null) {
                                                startTimer();
                                            }

                                        });
                                        break;
                                    }
                                } catch (ParseException e) {
                                    Logger.e(e);
                                }

                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                @Override
                public void onFailure(String errorMsg, int errorCode, String apiTag) {
                    runOnUiThread(() -> activity.handleAPIFailure());
                }
            });
        });

    }

    public void showDescription(String description) {
        stringDecode(exo_description, description);
    }

    /**
     * Live and Previous are exclusive: showing Live hides Previous (INVISIBLE keeps its space),
     * and any other visibility shows Previous.
     */
    public void showLiveButton(int visibility) {
        mExoPrevious.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        mExoLive.setVisibility(visibility);
    }

    /**
     * Swaps the current stream for the catch-up URL via the edge cache with the channel's DRM
     * data; when the channel needs a PIN, loading waits for onCorrectPin and a cancel shows a
     * message.
     */
    private void playCatchUp(String streamurl) {
        mPlayer.stop();
        mPlayer.clearMediaItems();
        PlayProtectedFeatureHelper helper = new PlayProtectedFeatureHelper(activity, mChannelDataModel);
        helper.setPlayProtectListener(new PlayProtectedFeatureHelper.PlayProtectListener() {
            @Override
            public void onCorrectPin() {
                StreamDataModel streamDataModel = getStreamData(mChannelDataModel.getChannelId());
                loadStreaming(getEdgeCacheUrl(streamurl, streamDataModel), mChannelDataModel.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
            }

            @Override
            public void onCancelPlayProtected() {
                showMessageToUser("PIN is required to access this channel");
            }
        });
        // When a PIN prompt is needed this returns; the listener above loads the stream after a
        // correct PIN.
        if (helper.isPlayProtectedRequired()) {
            return;
        }
        StreamDataModel streamDataModel = getStreamData(mChannelDataModel.getChannelId());
        loadStreaming(getEdgeCacheUrl(streamurl, streamDataModel), mChannelDataModel.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
    }

    private void extraLog(String message) {
    }

    /**
     * Switches to a channel: keeps the outgoing id for the last-channel key, saves this one as
     * LastPlayedChannelId, stops the old media, resets both offsets, refreshes metadata and logo,
     * then loads the stream for subscribed channels after the PIN gate or shows the not-subscribed
     * message with an empty source. The watched channel is reported five seconds later unless
     * another play cancels it.
     */
    private void play(ChannelDataModel model, String operation) {
        if (onStopCalled) {
            return;
        }

        try {
            View fullScreenEPGController = findViewById(R.id.fullScreenEPGController);
            // After the controller's next layout pass the listener removes itself and, if the
            // controller is on screen, calls showController for focus and the auto-hide.
            fullScreenEPGController.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.e("onGlobalLayout fullScreenEPGController");
                    fullScreenEPGController.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (fullScreenEPGController.isShown()) {
                        showController();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            extraLog("FullScreenEPGPlayer -> " + model + " op=" + operation);
            // A null model stops here, after the layout listener has already been added.
            if (model == null) {
                return;
            }
            // The outgoing channel becomes previousChannelId, so switching from channel id 7 to 12
            // lets the last-channel key return to 7.
            if (this.mChannelDataModel != null) {
                previousChannelId = this.mChannelDataModel.getChannelId();
            }
            this.mChannelDataModel = model;

            Logger.e("Stored LastWatchedChannel=" + this.mChannelDataModel.getChannelId() + " (channelId)");
            AppPreferences.savePrefs(activity, "LastPlayedChannelId", "" + this.mChannelDataModel.getChannelId());

            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.clearMediaItems();
            }
            rewindTime = 0;
            pauseTime = 0;
            findViewById(R.id.pause).setVisibility(View.VISIBLE);
            findViewById(R.id.play).setVisibility(View.GONE);

            // updateMetaData reads mChannelDataModel, so it runs after the assignment above.
            updateMetaData();
            RequestOptions options = new RequestOptions().placeholder(null).diskCacheStrategy(DiskCacheStrategy.ALL).error(null);
            ImageLoader.loadImage(this, getChannelLogoUrl(model), GenericTransitionOptions.with(R.anim.fade_in), options, exo_poster);
            // Cancels the pending last-watched report for the channel being left.
            if (mLastWatchChannelHandler != null) {
                mLastWatchChannelHandler.removeCallbacksAndMessages(null);
            }
            // Only channels whose subscribed field is "true" get a stream.
            if (model.getSubscribed().equalsIgnoreCase("true")) {
                PlayProtectedFeatureHelper helper = new PlayProtectedFeatureHelper(activity, model);
                helper.setPlayProtectListener(new PlayProtectedFeatureHelper.PlayProtectListener() {
                    @Override
                    public void onCorrectPin() {

                        // After a correct PIN the same steps as the unprotected path run,
                        // including setPlayPause, because the early return below skips the shared
                        // call at the end.
                        mLastWatchChannelHandler.postDelayed(() -> {
                            String player = "1";
                            ProvisioningModel provisioningModel = AppPreferences.loadProvision(activity);
                            String franchise = provisioningModel.getFranchise();
                            String skin = MyApplication.getSelectedSkinId().trim();
                            // This local mode holds the skin layout and shadows the activity's
                            // mode field only inside the lambda.
                            String mode = MyApplication.getSelectedSkinLayout().trim();
                            if (MyApplication.isWelveTroFranchise(franchise, skin, mode)) {
                                player = String.valueOf(AppPreferences.loadPlayer(activity));
                            }
                            StreamDataModel streamDataModel = getStreamData(mChannelDataModel.getChannelId());
                            updateChannels("" + mChannelDataModel.getChannelId(), getEdgeCacheUrl(streamDataModel), player, mChannelDataModel.getChannelName(), "" + mChannelDataModel.getChannelNumber());
                        }, LAST_WATCH_CHANNEL_DELAY);
                        event_subscribed.setVisibility(View.INVISIBLE);
                        findViewById(R.id.channelNotSubscribed).setVisibility(View.GONE);
                        findViewById(R.id.fullScreenEPGController).setVisibility(View.VISIBLE);

                        StreamDataModel streamDataModel = getStreamData(model.getChannel_id());
                        mChannelDataModel.setPlaybackUrl(streamDataModel.getStream_url());
                        loadStreaming(getEdgeCacheUrl(streamDataModel), mChannelDataModel.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
                        setPlayPause();
                    }

                    @Override
                    public void onCancelPlayProtected() {
                        showMessageToUser("PIN is required to access this channel");
                    }
                });
                // Protected channels return here and wait for the PIN listener.
                if (helper.isPlayProtectedRequired()) {
                    return;
                }
                // The reported player slot is "1" unless MyApplication's franchise check passes,
                // in which case the stored player number is sent.
                mLastWatchChannelHandler.postDelayed(() -> {
                    Logger.e("Update Last Watched Channel");
                    String player = "1";
                    ProvisioningModel provisioningModel = AppPreferences.loadProvision(activity);
                    String franchise = provisioningModel.getFranchise();
                    String skin = MyApplication.getSelectedSkinId().trim();
                    String mode = MyApplication.getSelectedSkinLayout().trim();
                    if (MyApplication.isWelveTroFranchise(franchise, skin, mode)) {
                        player = String.valueOf(AppPreferences.loadPlayer(activity));
                    }
                    StreamDataModel streamDataModel = getStreamData(mChannelDataModel.getChannelId());
                    updateChannels("" + mChannelDataModel.getChannelId(), getEdgeCacheUrl(streamDataModel), player, mChannelDataModel.getChannelName(), "" + mChannelDataModel.getChannelNumber());
                }, LAST_WATCH_CHANNEL_DELAY);

                event_subscribed.setVisibility(View.INVISIBLE);
                findViewById(R.id.channelNotSubscribed).setVisibility(View.GONE);
                findViewById(R.id.fullScreenEPGController).setVisibility(View.VISIBLE);

                StreamDataModel streamDataModel = getStreamData(model.getChannel_id());
                Logger.e("play: " + streamDataModel);
                // The stream URL is stored on the channel so a later guide update can compare it
                // and replay only when it changes.
                mChannelDataModel.setPlaybackUrl(streamDataModel.getStream_url());
                loadStreaming(getEdgeCacheUrl(streamDataModel), mChannelDataModel.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
            } else {
                findViewById(R.id.channelNotSubscribed).setVisibility(View.VISIBLE);
                findViewById(R.id.fullScreenEPGController).setVisibility(View.GONE);
                event_subscribed.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.channelNotSubscribed)).setText(R.string.not_subscribed_msg);
                // For unsubscribed channels an empty source replaces the old stream.
                MediaItem mediaItem = exoPlayUtils.createMediaItem("", "", "", null);
                MediaSource mediaSource = exoPlayUtils.createMediaSource(mediaItem);
                mPlayer.setMediaSource(mediaSource);
            }

            setPlayPause();

            if (mChannelDataModel == null) {
                loading.setVisibility(View.INVISIBLE);
            } else {
                boolean isSubscribed = mChannelDataModel.getSubscribed().equalsIgnoreCase("true");
                if (isSubscribed) {
                    loading.setVisibility(View.VISIBLE);
                } else {
                    loading.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shifts the programme end later by pauseTime plus rewindTime, so 10:00 with 5 min rewound
     * becomes 10:05 and guide checks follow the shifted position; it also refreshes the forward
     * and rewind buttons.
     */
    private Date updateEndTime(Date endDate) {
        Calendar c2 = Calendar.getInstance();
        c2.setTime(endDate);
        c2.setTimeInMillis(c2.getTimeInMillis() + pauseTime + rewindTime);
        updateForwardButton();
        return c2.getTime();
    }

    private boolean isNowBetweenDateTime(final Date startDate, final Date endDate) {
        return MasterActivity.isNowInBetween(startDate, endDate);
    }

    /**
     * NO_DATA screens skip all playback setup. Otherwise a fresh two-thread scheduler runs the
     * clock every second and the guide check every ten seconds, and a player released by onPause
     * is rebuilt and the current content replayed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().hasExtra("NO_DATA")) {
            return;
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(2);
        updateClock();//Update Clock
        startHandler();
        if (mPlayer == null && onStopCalled) {
            // The flag must be cleared before play(), which returns early while it is true.
            onStopCalled = false;
            Logger.e("FullScreenEPGPlayerActivity -> before initializePlayer onresume");
            initializePlayer();
            if (mode == 5 || mode == 6) {
                play(mChannelDataModel, "onResume()");
            } else {
                // Any mode other than 5 or 6 replays mSubscriptionParent.
                play(mSubscriptionParent);
            }
        }
        onStopCalled = false;
        scheduledExecutorService.scheduleWithFixedDelay(mUpdateClockTask, 0, 1, TimeUnit.SECONDS);
        scheduledExecutorService.scheduleWithFixedDelay(mUpdateEPG, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Returns 1 as soon as any text track group exists and 0 otherwise, so callers only compare it
     * with zero.
     */
    public int getTrackCountSubtitle() {
        Tracks mappedTrackInfo = mPlayer.getCurrentTracks();
        for (Tracks.Group trackGroup : mappedTrackInfo.getGroups()) {
            if (trackGroup.getType() == C.TRACK_TYPE_TEXT) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Confirms the typed digits through the search helper; returns false when no helper exists so
     * the key continues.
     */
    public boolean handleOKForChannelSearch() {
        if (searchChannelNumberHelper != null) {
            return searchChannelNumberHelper.handleOKForChannelSearch();
        }
        return false;
    }

    /**
     * Every ten seconds, on the UI thread, rebuilds the programme details when the real clock has
     * left the displayed programme's window extended by the current offsets; a 09:00 to 10:00
     * programme with 5 min rewound stays until 10:05.
     */
    private final Runnable mUpdateEPG = new Runnable() {
        public void run() {
            if (timings != null && timings.length > 0) {
                runOnUiThread(() -> {
                    try {
                        Date start = new Date(timings[0]);
                        Date end = new Date(timings[1]);
                        boolean isNowInBetween = isNowBetweenDateTime(start, updateEndTime(end));
                        if (!isNowInBetween) {
                            updateMetaData();
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                });
            }
        }
    };


    /**
     * On the style-downloaded broadcast, shows the catch-up info view for catch-up channels when
     * the style allows it and reapplies fonts and colours; nothing happens while no style model is
     * loaded.
     */
    private class StyleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.welvetro.access.styleDownloaded")) {

                if (SplashActivity.mStyleModel != null) {
                    if (mChannelDataModel != null && mChannelDataModel.getCatchup_mode().equalsIgnoreCase("true")) {
                        StyleVideoPlayer styleVideoPlayer = SplashActivity.mStyleModel.getVideo_player();
                        if (styleVideoPlayer != null && styleVideoPlayer.getActive().equals("1") && styleVideoPlayer.getDisplay().equalsIgnoreCase("true")) {
                            mControllerView.setVisibility(View.VISIBLE);
                        }
                    }
                    setStyle();
                }
            }
        }
    }

    /**
     * Screen off closes the still-watching dialog, a player-pause request also releases the
     * player, and a successful guide change rebuilds the playlist and replays the current channel
     * when its subscription flag or stream URL changed. Other actions, such as screen on, are only
     * logged.
     */
    public class RefreshEPGData extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.d("Received =>" + intent.getAction());
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                if (watchFeatureHelper != null) {
                    watchFeatureHelper.closeDialog();
                }
            } else if (intent.getAction().equalsIgnoreCase("ACTION_EPG_PLAYER_PAUSE")) {
                if (watchFeatureHelper != null) {
                    watchFeatureHelper.closeDialog();
                }
                releasePlayer();
            } else if (intent.getAction().equals("ACTION_EPG_CHANGED")) {
                if (intent.getStringExtra("result").equals("success")) {
                    String TAG_DATA = "FullScreenEPGPlayerActivity -> " + intent.getAction() + " received.\n";

                    try {
                        ArrayList<ChannelDataModel> mChannelList = (ArrayList<ChannelDataModel>) DbManager.getInstance().getChannels();
                        TAG_DATA = TAG_DATA + "mChannelList.size() =" + mChannelList.size() + "\n OldChannel=" + mChannelDataModel;
                        if (mChannelList.size() > 0 && mChannelDataModel != null) {

                            // The new playlist takes every database channel in order, renumbers
                            // their index from 0 and notes where the current channel now sits.
                            PlaylistChannel mPlaylistChannelUpdate = new PlaylistChannel();
                            int channelId = mChannelDataModel.getChannel_id();
                            int position = 0;
                            int index = 0;
                            if (mPlaylistChannel != null) {
                                index = mPlaylistChannel.getCurrentPosition();
                            }
                            // Get the latest index of old channel

                            boolean isChannelIdNotFound = true;
                            for (ChannelDataModel mChannel : mChannelList) {
                                mChannel.setIndex(position);
                                position++;
                                mPlaylistChannelUpdate.add(mChannel);
                                if (channelId == mChannel.getChannelId()) {
                                    isChannelIdNotFound = false;
                                    // Take the channel's new index
                                    if (index != mChannel.getIndex()) {
                                        index = mChannel.getIndex();
                                    }
                                }

                            }
                            TAG_DATA = TAG_DATA + "\nisChannelIdNotFound=" + isChannelIdNotFound;
                            // The old playlist is replaced only when the current channel is still
                            // present; otherwise it is kept.
                            if (!isChannelIdNotFound && mPlaylistChannel != null) {
                                // Channel ID is Found
                                if (channelId != mPlaylistChannel.getChannelId()) {
                                    mPlaylistChannel = mPlaylistChannelUpdate;
                                    mPlaylistChannel.setCurrentId("" + channelId);
                                } else {
                                    mPlaylistChannel = mPlaylistChannelUpdate;
                                    mPlaylistChannel.setCurrentIndex(index);
                                    mPlaylistChannel.setCurrentId("" + channelId);
                                }
                            }

                            //Reload Stream URL
                            ChannelDataModel channelDataModel = DbManager.getInstance().getChannelFromId(channelId);
                            if (channelDataModel != null) {
                                StreamDataModel streamDataModel = getStreamData(channelDataModel.getChannelId());
                                Logger.e("Full Screen Player > EPG Update Received -> Old Value " + mChannelDataModel + " New Value={" + channelDataModel + " Stream Data=" + streamDataModel + "}");
                                TAG_DATA = TAG_DATA + "\nFull Screen Player > EPG Update Received -> Old Value " + mChannelDataModel + " New Value={" + channelDataModel + " Stream Data=" + streamDataModel + "}";
                                // Replays only when the subscribed value or stream URL differs
                                // from what play() stored, so unchanged guide refreshes do not
                                // interrupt playback.
                                if (!channelDataModel.getSubscribed().equals(mChannelDataModel.getSubscribed()) || !streamDataModel.getStream_url().equals(mChannelDataModel.getPlaybackUrl())) {

                                    mChannelDataModel = channelDataModel;
                                    TAG_DATA = TAG_DATA + "\n before playing mChannelDataModel=" + mChannelDataModel;
                                    play(mChannelDataModel, "EPG Update");
                                }
                            }
                        }
                    } catch (Exception e) {
                        ExceptionHandler.recordException(e);
                    }
                    TAG_DATA = TAG_DATA + "\nCompleted";
                }
            }
        }
    }

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy; the still-watching
     * helper is bound to this activity.
     */
    private final RefreshEPGData refreshEPGData = new RefreshEPGData();
    private final StillWatchFeatureHelper watchFeatureHelper = new StillWatchFeatureHelper(this);
    private final StyleReceiver receiver = new StyleReceiver();
    private SearchChannelNumberHelper searchChannelNumberHelper;
    private ExoPlayUtils exoPlayUtils;
    private SubtitleView subtitleView;
    /**
     * -1 means no channel was played before the current one, which handleLastChannel checks.
     */
    private int previousChannelId = -1;

    /**
     * Set by the pause button and cleared by the play button; read by the ticker and the READY
     * handler.
     */
    private boolean isPauseManually = false;
}
