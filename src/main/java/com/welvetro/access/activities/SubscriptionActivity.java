/*
 * Runs a live-TV screen with two players (five in another layout) above a compact program guide
 * whose channel rows line up with a half-hour time bar. onCreate binds and styles the views and
 * builds the time bar and guide. onResume loads the players from the subscription service, or from
 * locally stored channels, and schedules a one-second clock and a five-second guide refresh.
 * Player 1 keeps its channel in the static pair channelDataModel1/channelEvent1, and player 2 in
 * channelDataModel/channelEvent. The saved PLAYER_PREF value picks which player is heard and
 * described, and the static flags isPause and isRequiredToPause gate playback across pause, resume
 * and exit.
 */
package com.welvetro.access.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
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
import com.google.gson.Gson;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ChannelAdapter;
import com.welvetro.access.adapter.ChannelProgramAdapter;
import com.welvetro.access.adapter.TimebarAdapter;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.DataUtils;
import com.welvetro.access.comman.DoubleClick;
import com.welvetro.access.comman.DoubleClickListener;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.SearchChannelNumberHelper;
import com.welvetro.access.comman.StillWatchFeatureHelper;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.ChannelEventCredit;
import com.welvetro.access.model.epg.ChannelInfo;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.model.playlist.PlaylistChannel;
import com.welvetro.access.model.playlist.PlaylistSubscription;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.StyleProgramguide;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.model.subscription.SubscriptionChannel;
import com.welvetro.access.model.subscription.SubscriptionDefault;
import com.welvetro.access.model.subscription.SubscriptionModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;

public class SubscriptionActivity extends MasterActivity
        implements ChannelProgramAdapter.ChannelListener {
    /**
     * Idle watchdog. Each key-down restarts it through startWatchHandler, and pause, destroy and
     * the player-pause broadcast stop it. When it reports no input, the screen exits the same way
     * as Back.
     */
    private final StillWatchFeatureHelper watchFeatureHelper = new StillWatchFeatureHelper(this);
    // EPG Guide
    public static RecyclerView hgvSmallTimebar;
    /**
     * hgvSmallTimebar above holds one cell per entry of timeSlot, and getTimebar gives it a new
     * adapter and a load-more scroll listener. rcvSmallGuide is the vertical list of channel rows.
     * Each row view carries its adapter position as its tag and contains a horizontal program list
     * whose view id is channelPosition * 20000. Both fields are static, so every instance of this
     * activity shares them.
     */
    public static VerticalGridView rcvSmallGuide;
    /**
     * Static expand button. Its click opens the full guide for the selected player's channel, and
     * DPAD right on it moves focus into the guide.
     */
    public static ImageView btnExpand;
    private RelativeLayout subscriptionContainer;
    private LinearLayout expandContainer;
    private LinearLayout programTimeContainer;
    private TextView currentTime;
    public HorizontalGridView horizontalGridView;
    public View horizontalTimeLine;
    public View verticalTimeLine;
    public View diamondViewTimeLine;
    /**
     * When true, setVolume leaves focus on the guide row of the selected channel instead of on the
     * selected player. setData reads it from the isFocusOnEPG extra, onCreate then lets a FOCUS_ON
     * extra override it, and moveToFullScreenEPG sets it before leaving.
     */
    public boolean isFocusOnEPG = false;
    /**
     * Adapter of rcvSmallGuide, replaced by every fillChannel call. refreshCarousal and
     * CustomScrollListener read and write its scrolling flag.
     */
    private ChannelAdapter channelAdapter;
    /**
     * Shared by refreshCarousal, resetEPGFocus and jumpToSelectedChannel. Each of them sets a row
     * index and the custom-scroll flag, and the listener focuses that row once the scroll it
     * started has laid the row out.
     */
    CustomScrollListener customScrollListener;
    private LinearLayout androidtvLayout;
    private LinearLayout amazonLayout;
    private LinearLayout topHeader;
    /**
     * Builds players 1 and 2 and their media items and sources. It is created in onCreate before
     * anything can start a player.
     */
    private ExoPlayUtils exoPlayUtils;
    // Player
    private DefaultTrackSelector mTrackSelector;
    /**
     * Players 1 and 2 belong to the two-player layout and players 3 to 7 to the five-player
     * layout; updatePlayerInfo picks the layout from subscriptionModel.getPlayers(). A
     * successfully released player is set to null, and the null checks elsewhere rely on that.
     */
    private ExoPlayer mPlayer1, mPlayer2, mPlayer3, mPlayer4, mPlayer5, mPlayer6, mPlayer7;
    /**
     * videoUrl and videoChannelID describe player 1, and videoUrl1 and videoChannelID1 describe
     * player 2. The double-click handlers parse these IDs when no channel model is stored yet.
     */
    private String videoUrl, videoUrl1;
    public String videoChannelID, videoChannelID1;
    public PlayerView mPlayerView1, mPlayerView2, mPlayerView3, mPlayerView4, mPlayerView5, mPlayerView6, mPlayerView7;
    /**
     * Set true at the end of updateEPGGrid. The next layout of rcvSmallGuide consumes it and
     * rebuilds ChannelAdapter.mHorizontalGridList half a second later.
     */
    public boolean isFillHorizontalGridList = false;
    /**
     * Player labels: txtVideoTitle1 and txtVideoTitle2 show "number | name | program" for players
     * 1 and 2, txtVideoTitle3 to txtVideoTitle7 the five-player titles, and mTxtChannelChanger the
     * digits typed for a channel search.
     */
    public TextView txtVideoTitle1, mTxtChannelChanger, txtVideoTitle2, txtVideoTitle3,
            txtVideoTitle4, txtVideoTitle5, txtVideoTitle6, txtVideoTitle7;
    /**
     * Info panel texts, filled either from local data by updateInfoWindow or from the server by
     * getSubscriptionInfo.
     */
    public TextView txtChannelGenre, txtChannelWTVE, txtChannelCast, txtProgramTime,
            txtChannelInfo, txtChannelDescription, txtExpand;
    public TextView txtChannelTitle;
    public ImageView imgChannelLogo;
    public ImageView eventPoster;
    /**
     * Spinners over each player: shown while buffering or ended and hidden when ready. Players 1
     * and 2 also hide theirs when the not-subscribed overlay appears.
     */
    public ProgressBar loading1, loading2, loading3, loading4, loading5, loading6, loading7;
    /**
     * Static current event and channel of player 2 (channelEvent, channelDataModel) and of player
     * 1 (channelEvent1, channelDataModel1). Because they are static, they keep their values across
     * instances. This lets onResume report a stored channel with getSubscriptionChannels rather
     * than asking for the landing subscription.
     */
    public static ChannelEvent channelEvent;
    public static ChannelDataModel channelDataModel;
    public static ChannelEvent channelEvent1;
    public static ChannelDataModel channelDataModel1;
    /**
     * Start times in milliseconds of the half-hour cells of the time bar, oldest first. getTimebar
     * fills it and the time bar scroll listener appends whole days. mUpdateEPG treats the second
     * entry as the end of the first slot and refreshes the grid once the clock reaches it.
     */
    public static ArrayList<Long> timeSlot = new ArrayList<>();
    /**
     * startingTime is the start of the first slot and the zero point of drawTimeline. getTimebar
     * sets it only while it is 0, so onCreate and updateEPGGrid reset it first. endingTime is the
     * end of the loaded range and moves forward with each load-more.
     */
    public static long startingTime = 0, endingTime = 0;
    /**
     * isPause: static and shared across instances; set to true by both destroy and onPause.
     * isRequiredToPause: defaults to true, so normal pauses release playback.
     */
    public static boolean isPause = false, isRequiredToPause = true;
    /**
     * One receiver object serves the four actions registered in onCreate and is unregistered in
     * destroy.
     */
    private final EPGDataReceiver epgDataReceiver = new EPGDataReceiver();
    /**
     * Static playlist rebuilt by fillChannel from the channel list the guide shows.
     */
    public static PlaylistChannel subscriptionPlaylist;
    /**
     * Last subscription reply, from the landing API or from getSubscriptionChannels. Its first
     * default group supplies the players' channels and the MOVIE extra of movieToPlayerScreen.
     */
    public SubscriptionModel subscriptionModel;
    /**
     * Time of the last key that got through dispatchKeyEvent. Navigation keys arriving too soon
     * after it are dropped.
     */
    private long mLastKeyDownTime;
    /**
     * Selects the time bar span in getTimebar: four hours from the current half hour when true,
     * otherwise to the end of the day. It is read from the isSingleDayDataDownloaded preference in
     * setData and from the EPG-changed broadcast.
     */
    private boolean is4HoursEPGDownloaded = false;
    /**
     * Used only in four-hour mode. The first load-more fills the rest of the current day and sets
     * this flag, and later load-mores add whole days.
     */
    private boolean isCurrentDayLoadingDone = false;
    private View layGuideContainer = null;
    /**
     * Scheduled every second by startHandler on a pool thread; updateClock hands the text change
     * to the UI thread.
     */
    private final Runnable mUpdateClockTask = this::updateClock;
    /**
     * Created on the first startHandler call and shut down in destroy. It runs the clock task and
     * mUpdateEPG.
     */
    private ScheduledExecutorService scheduledExecutorService = null;
    /**
     * Volume last chosen for players 1 and 2 by setVolumeControl: 0 is muted and 1 is audible. -1
     * means no level has been chosen yet, and initializePlayer then leaves the new player's volume
     * as built.
     */
    private float player1Volume = -1, player2Volume = -1;
    /**
     * Kept so getTimebar can remove the previous listener before adding a new one, which leaves a
     * single load-more listener on the time bar.
     */
    private RecyclerView.OnScrollListener timebarScrollListener = null;
    /**
     * Collects typed digits. It is built in onCreate, so handleOKForChannelSearch returns false
     * before then.
     */
    private SearchChannelNumberHelper searchChannelNumberHelper = null;
    /**
     * Overlay views over player 1 (the …1 fields) and player 2 (the …2 fields). They show the
     * channel name and a not-subscribed message when that channel's subscribed value is "false".
     */
    public TextView nfChannelName1;
    public TextView nfChannelName2;
    public RelativeLayout nfContainer1;
    public RelativeLayout nfContainer2;
    public TextView nfChannelSubscribed1;
    public TextView nfChannelSubscribed2;



    //handle OK press with raw code of remote for Input Channel
    public boolean handleOKForChannelSearch() {
        // Delegates the OK key to the digit collector. A false result lets the key go on to normal
        // handling.
        if (searchChannelNumberHelper!=null){
            return searchChannelNumberHelper.handleOKForChannelSearch();
        }
        return false;
    }
    /**
     * Setup runs in a fixed order. The receiver and the digit helper come first, then Init binds
     * the views that setStyle and setData use. The FOCUS_ON extra is read last, so it wins over
     * the value setData took from the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTimebar only sets startingTime while it is 0, and this static field may still hold a
        // previous instance's value.
        startingTime = 0;
        // Clears a pause left by an earlier instance, because initializers and callbacks return
        // early while isPause is true.
        isPause = false;
        generateScreenOpen("EpgGuide", getClass().getSimpleName());
        setContentView(R.layout.activity_subscription);
        // Must exist before any player is built; initializePlayer and updateChannel depend on it.
        exoPlayUtils=new ExoPlayUtils(this);
        // The same receiver is registered once per action, and EPGDataReceiver tells the
        // broadcasts apart by the intent action.
        registerBroadcastReceiver(SubscriptionActivity.this, epgDataReceiver, new IntentFilter("ACTION_EPG_CHANGED"));
        registerBroadcastReceiver(SubscriptionActivity.this, epgDataReceiver, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        registerBroadcastReceiver(SubscriptionActivity.this, epgDataReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        registerBroadcastReceiver(SubscriptionActivity.this, epgDataReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));

        // Created before Init, which adds it to rcvSmallGuide as a scroll listener.
        customScrollListener = new CustomScrollListener();
        searchChannelNumberHelper = new SearchChannelNumberHelper() {
            @Override
            public void searchChannel(int channelNumber) {
                // The overlay showing the typed digits fades out over 300 ms whatever the search
                // finds.
                mTxtChannelChanger.animate().alpha(0.0f).setDuration(300);
                // A five-digit number is not treated as a channel number but as a special code
                if (("" + channelNumber).length() == 5) {
                    // Example: typing 12345 goes to handleSpecialCode, while typing 105 searches
                    // the guide for the row whose channel number is 105.
                    handleSpecialCode(channelNumber);
                } else {
                    try {
                        // An exception from jumpToSelectedChannel is logged and recorded.
                        boolean isChannelFound = jumpToSelectedChannel(channelNumber);
                        if (!isChannelFound) {
                            // jumpToSelectedChannel returns false when no row carries that channel
                            // number. The message fills the number into the channel_not_found
                            // string.
                            showMessageToUser(String.format(Locale.ENGLISH ,getString(R.string.channel_not_found), "" + channelNumber));
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(e);
                    }
                }
            }
        };
        // mTxtChannelChanger is still null here because Init runs later; the view is passed to the
        // helper again once Init has bound it.
        setSearchChannelNumberHelper(searchChannelNumberHelper,mTxtChannelChanger);

        // Still Watching Feature
        watchFeatureHelper.setStillWatchFeatureListener(new StillWatchFeatureHelper.StillWatchFeatureListener() {
            @Override
            public void onStillWatching() {
            }

            @Override
            public void onNoUserInput() {
                Logger.e("No Input from user - subscriptionActivity");
                // No input for the watchdog's period ends the screen the same way as the Back key.
                handleOnBackPressed();
            }
        });

        // Binds every view field. setStyle and setData dereference those fields, so this call has
        // to come first.
        Init();
        setStyle();
        setData();
        if (getIntent().hasExtra("FOCUS_ON")) {
            // Any FOCUS_ON value other than "PLAYER" puts focus on the guide.
            isFocusOnEPG = !getIntent().getStringExtra("FOCUS_ON").equals("PLAYER");
        }
        // Hands the helper the overlay view now that Init has bound it.
        searchChannelNumberHelper.setmTxtChannelChanger(mTxtChannelChanger);
        activity.uploadEPGuideLog();
    }


    /**
     * Reads SplashActivity.mStyleModel on a single-use background thread and posts all view
     * changes to the main looper. With both a header and a body, it applies them and returns. When
     * the model is missing, it requests the style and calls itself again on success. Every path
     * that does not return falls back to the theme's primary and action colors.
     */
    private void setStyle() {
        Handler handler = new Handler(Looper.getMainLooper());
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                if (SplashActivity.mStyleModel != null) {
                    StyleBody styleBody = null;
                    StyleHeader styleHeader = null;
                    StyleProgramguide styleProgramguide = null;
                    if (SplashActivity.mStyleModel.getGlobals() != null) {
                        styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                        styleHeader = SplashActivity.mStyleModel.getGlobals().getHeader();
                        styleProgramguide = SplashActivity.mStyleModel.getProgramguide();
                    }

                    // Both the body and the header are needed. With either one missing, the code
                    // drops to the default colors posted below.
                    if (styleBody != null && styleHeader != null) {
                        StyleBody finalStyleBody = styleBody;
                        StyleHeader finalStyleHeader = styleHeader;
                        StyleProgramguide finalStyleProgramguide = styleProgramguide;
                        handler.post(() -> {
                            try {
                                // checkValueIsNull supplies the fallback color for an absent
                                // value. A value that parseColor rejects lands in the catch, which
                                // colors only the container.
                                findViewById(R.id.separator).setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(finalStyleBody.getFocusColor(), "#ffffff")));
                                subscriptionContainer.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(finalStyleBody.getBackgroundColor(), "#002856")));
                                topHeader.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(finalStyleHeader.getBackgroundColor(), "#33284282")));
                            } catch (Exception e) {
                                Logger.e(e);
                                subscriptionContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                            }
                            ImageView actionLogo = (ImageView) findViewById(R.id.actionLogo);
                            // The header height takes the first space-separated token with "px"
                            // removed, and the image height takes the text before "px". Example:
                            // "92px" and "60px" give getViewHeight(92) and getViewHeight(60). A
                            // non-numeric token is logged and leaves the sizes unchanged.
                            if (finalStyleHeader.getHeight().length() > 0 && finalStyleHeader.getImageHeight().length() > 0) {
                                try {
                                    String headerHeight = finalStyleHeader.getHeight().split(" ")[0].replace("px", "");
                                    topHeader.getLayoutParams().height = getViewHeight(Integer.parseInt(headerHeight));
                                    int imageHeight = Integer.parseInt(finalStyleHeader.getImageHeight().split("px")[0]);
                                    actionLogo.getLayoutParams().height = getViewHeight(imageHeight);
                                } catch (NumberFormatException e) {
                                    Logger.e(e);
                                }
                            } else {
                                // Fallback sizes used when either style value is empty.
                                String headerHeight = "92";
                                topHeader.getLayoutParams().height = getViewHeight(Integer.parseInt(headerHeight));
                                int imageHeight = 60;
                                actionLogo.getLayoutParams().height = getViewHeight(imageHeight);
                            }
                            try {
                                // The header's navigation entries supply the logo image. A failure
                                // here is recorded but leaves the rest of the style applied.
                                List<StyleNavigation> styleNavigation = SplashActivity.mStyleModel.getGlobals().getHeader().getNavigation();
                                if (styleNavigation != null) {
                                    loadLogoImage(this, actionLogo, styleNavigation);
                                }
                            } catch (Exception e) {
                                Logger.e(e);
                                ExceptionHandler.recordException(e);
                            }
                            // The time bar's background, font and text color come from the program
                            // guide section of the style.
                            getTimebarStyle(expandContainer, finalStyleProgramguide);
                            getTimebarStyle(programTimeContainer, finalStyleProgramguide);
                            getCustomFont(txtExpand, finalStyleProgramguide.getTimebarFontFamily());
                            getCustomFontColor(txtExpand, finalStyleProgramguide.getTimebarTextColor());
                        });
                        // Skips the default colors posted below.
                        return;
                    }
                } else {
                    // need to call set style API
                    APIClient.getStyle(activity, new APIClient.StyleCallback() {
                        @Override
                        public void onSuccess() {
                            setStyle();
                        }

                        @Override
                        public void onRetry(int retry) {
                        }
                    });
                }

            } catch (Exception e) {
                Logger.e(e);
                ExceptionHandler.recordException(e);
            }
            // Reached when the style is missing, incomplete or failed to apply.
            handler.post(() -> {
                subscriptionContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                topHeader.setBackgroundColor(getResources().getColor(R.color.colorActionBackground, getTheme()));
            });
        });
    }


    /**
     * Opens player 1's channel full screen. It marks player 1 as selected and warns with a dialog
     * when the channel is not subscribed. It loads the channel from the database when no model is
     * stored and substitutes a placeholder event when none is current. When the channel or the
     * event is still missing, it records a diagnostic exception instead of navigating.
     */
    private void player1DoubleClick() {
        AppPreferences.savePlayer(activity, "PLAYER_PREF", 1);
        if (channelDataModel1 != null) {
            if (channelDataModel1.getSubscribed().equalsIgnoreCase("false")) {
                // Execution continues past the dialog to the navigation checks below.
                final Dialog dialog = new Dialog(SubscriptionActivity.this, R.style.DialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_comman);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                dialog.show();
                TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialogInfo);
                Button dialogClose = (Button) dialog.findViewById(R.id.dialogClose);

                if (channelDataModel1.getSubscribed().equalsIgnoreCase("false")) {
                    dialogTitle.setText(R.string.not_subscribed_title);
                    dialogInfo.setText(R.string.not_subscribed_msg);
                }

                dialogClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        } else {
            // No stored model: look up player 1's channel by the ID kept in videoChannelID, and
            // its event at the current time.
            int id = Integer.parseInt(videoChannelID);
            ChannelDataModel channelDataModelNew = DbManager.getInstance().getChannelFromId(id);
            if (channelDataModelNew != null) {
                channelDataModel1 = channelDataModelNew;
                channelEvent1 = DbManager.getInstance().getCurrentEvent(channelDataModel1.getChannelId(), Calendar.getInstance().getTimeInMillis());
            }
        }
        if(channelEvent1 == null && channelDataModel1 != null){
            // A placeholder event spanning DbManager.getStartTime to getEndTime of now lets the
            // full-screen player open on a channel without guide data.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            channelEvent1 = MasterActivity.generateNoBroadcastingEvent(activity, DbManager.getStartTime(currentTime), DbManager.getEndTime(currentTime), channelDataModel1.getChannelId());
        }
        if (channelEvent1 != null && channelDataModel1 != null) {
            // Index 1, mode 6 and player number 1 go to movieToPlayerScreen, which finishes this
            // screen.
            movieToPlayerScreen(1, 6, channelEvent1, channelDataModel1, 1);
        } else {
            String msg = "Player1DoubleClicked";
            // The EPG download state and the last sync time are added to the report to help tell a
            // missing download from a missing channel.
            String prefrenceSync = AppPreferences.getPrefs(SubscriptionActivity.this, "isEPGDownloaded");
            String lastsyncTime = AppPreferences.getPrefs(SubscriptionActivity.this, "EPGLastSyncTimeShow");
            msg += "\nEvent=" + channelEvent1;
            msg += "\nChannel=" + channelDataModel;
            msg += "\nEPG Download Status=" + prefrenceSync + " lastSyncTime=" + lastsyncTime;
            Exception exception = new Exception(msg);
            ExceptionHandler.recordException(exception);
        }
    }

    // Up key on player 1 makes the Horizontal Grid View focusable
    // Right key on the Expand Button moves focus to the EPG
    private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        // Shared by both players, the expand button and the header grid. Only key-down events are
        // handled, and each one restarts the idle watchdog. Returning false lets the view's own
        // handling run as well, except for the center key, whose result comes from the
        // channel-number helper.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            try {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                startWatchHandler();
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back leaves the screen. The checks below still run, but none of them matches
                    // KEYCODE_BACK.
                    handleOnBackPressed();
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && v.getId() == R.id.player1) {
                    // The grid is made focusable and given FOCUS_AFTER_DESCENDANTS before
                    // requestFocus, so focus can enter its items.
                    horizontalGridView.setFocusable(true);
                    horizontalGridView.setFocusableInTouchMode(true);
                    horizontalGridView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    horizontalGridView.requestFocus();
                    setHeaderSelection(horizontalGridView, "3");
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    return handleOKForChannelSearch();
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && v == btnExpand) {
                    try {
                        // The row to focus is the selected player's channel. A missing model
                        // throws, and the exception is only printed.
                        int player = AppPreferences.loadPlayer(activity);
                        if (player == 1) {
                            resetEPGFocus(channelDataModel1.getChannelId());
                        } else {
                            resetEPGFocus(channelDataModel.getChannelId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    private boolean isAPICalled = false;
    /**
     * currentEvent is the program shown in the info panel, kept while it has not ended.
     * updateInfoWindow sets or clears it, mUpdateEPG uses it to move focus past its end, and the
     * time bar listener uses it to decide when to load more. currentEventIndex stays -1 until
     * setCurrentEventIndex stores a program index.
     */
    private ChannelEvent currentEvent = null;
    private int currentEventIndex = -1;

    // Redraws the timeline, moves focus past an ended program and refreshes the grid for the current slot
    private final Runnable mUpdateEPG = new Runnable() {
        // Runs every five seconds on a scheduler thread and does its work on the UI thread. It
        // returns at once while the screen is paused.
        @Override
        public void run() {
            if (isPause) {
                return;
            }
            runOnUiThread(() -> {
                Calendar.getInstance();
                // Moves the now line to the current minute.
                drawTimeline();
                // Auto-advance: when the shown program ends more than a minute before the first
                // slot's end and now is past its end, focus moves to the next program in the same
                // row. Minutes :00 and :30, the slot boundaries where the refresh below can
                // rebuild the rows, are skipped. Example: first slot 20:00–20:30 and a program
                // ending 20:15; at 20:15:05 the next cell is focused.
                if (currentEvent != null && currentEventIndex != -1) {
                    try {
                        DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        Date endTime = srcDf.parse(currentEvent.getProgramend());
                        Calendar calendar = Calendar.getInstance();
                        if (timeSlot.size() > 0) {
                            long timeslotEnd = timeSlot.get(1);
                            if (timeslotEnd - endTime.getTime() > 60000) {
                                int min = calendar.get(Calendar.MINUTE);
                                if (min != 30 && min != 0 && calendar.getTimeInMillis() >= endTime.getTime()) {
                                    // getDynamicId builds a program cell's view id from its
                                    // channel index and program index; programIndex + 1 is the
                                    // cell after the current one.
                                    View view = findViewById(ChannelProgramAdapter.getDynamicId(currentEvent.channelIndex,
                                            currentEvent.programIndex + 1));
                                    if (view != null) {
                                        view.requestFocus();
                                    }
                                    // Refreshes both player titles from the events now current in
                                    // the database.
                                    updatePlayerInfoOffline();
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
                        // The grid is refreshed only once now has reached the end of the stored
                        // slot, and updateEPGGrid() rebuilds timeSlot itself.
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
    private boolean isgetSubscriptionChannelCalled = false;

    // update the data of all the Recyclerview to update the EPG
    private void updateEPGGrid() {
        // Rebuilds the guide for a new time window. It resets startingTime and currentEvent and
        // clears timeSlot, which getTimebar refills asynchronously. It then moves the time line
        // back to the channel column and rebinds each visible row. The row list that load-more
        // walks is emptied here and refilled after the next layout.
        try {
            // reset timeline start time
            startingTime = 0;
            currentEvent = null;
            timeSlot.clear();
            // The old adapter is detached, so the time bar is empty until getTimebar posts the new
            // slots.
            hgvSmallTimebar.setAdapter(null);
            getTimebar();
            updatePlayerInfoOffline();
            resetTimeLine();
            ChannelAdapter.mHorizontalGridList.clear();

            // After the rebinds below cause a layout, this one-shot listener collects the visible
            // rows' program lists again after a half-second delay. Example: the row at channel
            // position 3 is found by view id 60000.
            rcvSmallGuide.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The flag is set at the end of this method, after the listener is
                            // added. The listener removes itself on its first call whether or not
                            // the flag was set.
                            if (isFillHorizontalGridList) {
                                isFillHorizontalGridList = false;
                                new Handler().postDelayed(() -> {
                                    try {
                                        ChannelAdapter.mHorizontalGridList.clear();
                                        for (int i = 0; i < rcvSmallGuide.getChildCount(); i++) {
                                            View child = rcvSmallGuide.getChildAt(i);
                                            int position = (int) child.getTag();
                                            ChannelDataModel model = channelAdapter.getmItem().get(position);
                                            RecyclerView rv = (RecyclerView) child.findViewById(model.channelPosition * 20000);
                                            if (rv != null) {
                                                ChannelAdapter.mHorizontalGridList.add(rv);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.e(e);
                                        ExceptionHandler.recordException(e);
                                    }
                                }, 500);
                            }
                            // Remember to remove the listener to avoid multiple callbacks
                            rcvSmallGuide.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
            );

            // update data of all the Recyclerviews in the parent
            if (channelAdapter != null) {
                // Each visible row is rebound so its programs line up with the new slots; the
                // row's tag gives its adapter position.
                for (int i = 0; i < rcvSmallGuide.getChildCount(); i++) {
                    View child = rcvSmallGuide.getChildAt(i);
                    int position = (int) child.getTag();
                    ChannelDataModel model = channelAdapter.getmItem().get(position);
                    channelAdapter.notifyItemChanged(position);
                }
            }

        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        // Set even when a step above failed.
        isFillHorizontalGridList = true;
    }


    /**
     * Restarts the idle watchdog; the key listener calls it on every key-down.
     */
    public void startWatchHandler() {
        watchFeatureHelper.startHandler();
    }

    /**
     * Mirror of player1DoubleClick for player 2, using channelDataModel, channelEvent and player
     * number 2.
     */
    private void player2DoubleClick() {
        AppPreferences.savePlayer(activity, "PLAYER_PREF", 2);
        if (channelDataModel != null) {
            if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                final Dialog dialog = new Dialog(this, R.style.DialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_comman);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                dialog.show();
                TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                TextView dialogInfo = dialog.findViewById(R.id.dialogInfo);
                Button dialogClose = dialog.findViewById(R.id.dialogClose);
                if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                    dialogTitle.setText(R.string.not_subscribed_title);
                    dialogInfo.setText(R.string.not_subscribed_msg);
                }
                dialogClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        } else {
            Logger.e("Double Clicked -> " + videoChannelID1 + " vs " + channelDataModel);
            // This local variable hides the static player 1 field, so only player 2's static pair
            // is changed here.
            ChannelDataModel channelDataModel1 = DbManager.getInstance().getChannelFromId(Integer.parseInt(videoChannelID1));
            if (channelDataModel1 != null) {
                channelDataModel = channelDataModel1;
                channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
            }
        }
        if (channelEvent == null && channelDataModel != null) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            channelEvent = generateNoBroadcastingEvent(activity, DbManager.getStartTime(currentTime), DbManager.getEndTime(currentTime), channelDataModel.getChannelId());
        }
        if (channelEvent != null && channelDataModel != null) {
            movieToPlayerScreen(1, 6, channelEvent, channelDataModel, 2);
        } else {
            String msg = "Player2DoubleClicked";
            String epgDownloadState = AppPreferences.getPrefs(this, "isEPGDownloaded");
            String lastSyncTime = AppPreferences.getPrefs(this, "EPGLastSyncTimeShow");
            msg += "\nEvent=" + channelEvent1;
            msg += "\nChannel=" + channelDataModel;
            msg += "\nEPG Download Status=" + epgDownloadState + " lastSyncTime=" + lastSyncTime;
            Exception e = new Exception(msg);
            // Reports directly to Crashlytics, while the player 1 path goes through
            // ExceptionHandler.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Asks the landing API for the subscription. On success it stores the model, shows its header
     * logo when one is given, and fills the players through updatePlayerInfo. On failure it fills
     * them from the stored channel models instead.
     */
    public void getSubscription(final boolean isInitPlayerRequired) {
        apiCallForSubscriptionTvLanding(new SubscriptionTvLandingAPICallBack() {
            @Override
            public void onSuccess(SubscriptionModel model) {
                subscriptionModel = model;

                if (!subscriptionModel.getHeader_logo().isEmpty()) {
                    // The logo loads only for a non-empty value. Glide's DiskCacheStrategy.ALL
                    // keeps both the source and the transformed image on disk.
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    ImageView actionLogo = findViewById(R.id.actionLogo);
                    ImageLoader.loadImage(activity, subscriptionModel.getHeader_logo(), GenericTransitionOptions.with(R.anim.fade_in), options, actionLogo);
                }
                updatePlayerInfo(isInitPlayerRequired);
            }

            @Override
            public void onFailure(String error, int code, String url) {
                //offline case
                updatePlayerInfoOffline();
            }
        });
    }

    /**
     * Fills the players from subscriptionModel. The first default group's channels become
     * YFFragment.mPlaylistSubscribe. A player count of 2 puts channels 0 and 1 on players 1 and 2,
     * and a count of 5 puts channels 0 to 4 on players 3 to 7. Any other non-zero count stops
     * after the playlist.
     */
    private void updatePlayerInfo(boolean isInitPlayerRequired) {
        if (subscriptionModel == null) {
            return;
        }
        if (subscriptionModel.getPlayers() != 0) {
            YFFragment.mPlaylistSubscribe = new PlaylistSubscription();
            for (SubscriptionChannel subscriptionChannel : subscriptionModel.getDefaults().get(0).getChannels()) {
                YFFragment.mPlaylistSubscribe.add(subscriptionChannel);
            }
            if (subscriptionModel.getPlayers() == 2) {
                // Shows the two-player layout and hides the five-player layout.
                amazonLayout.setVisibility(View.VISIBLE);
                androidtvLayout.setVisibility(View.GONE);

                videoChannelID = subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_id();
                videoUrl = subscriptionModel.getDefaults().get(0).getChannels().get(0).getUri();
                try {
                    // getSelectedChannelDataModel already falls back to the first stored channel,
                    // so the model built below is used only when the database holds no channels.
                    channelDataModel1 = getSelectedChannelDataModel(Integer.parseInt(videoChannelID));
                   try {
                       if (channelDataModel1 == null) {
                           // A minimal model built from the subscription's own number, ID, title
                           // and URI.
                           channelDataModel1 = new ChannelDataModel();
                           channelDataModel1.setChannel_number(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_num()));
                           channelDataModel1.setChannel_id(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_id()));
                           channelDataModel1.setChannel_name(subscriptionModel.getDefaults().get(0).getChannels().get(0).getTitle());
                           channelDataModel1.setPlaybackUrl(videoUrl);
                       }
                   }catch (Exception e){
                       Logger.e(e);
                       Logger.e(new Exception("Subscription -> "+subscriptionModel));
                   }
                    // The event is null when the database has nothing current for this channel;
                    // the title is then left as it was.
                    channelEvent1 = DbManager.getInstance().getCurrentEvent(channelDataModel1.getChannelId(), Calendar.getInstance().getTimeInMillis());
                    if (channelDataModel1 != null && channelEvent1 != null) {
                        setVideoTitlePlayer1(channelDataModel1, channelEvent1.getTitle(), channelEvent1.getDescription());
                    }
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(new Exception(subscriptionModel+" --> "+e));
                }
                // When false, the players keep their current streams, while the titles, listeners,
                // volume and info panel are still refreshed.
                if (isInitPlayerRequired) {
                    // initializePlayer picks player 1 by comparing view ids and replaces the
                    // passed mPlayer1 reference with the player it builds.
                    initializePlayer(mPlayer1, mPlayerView1, loading1, player1Volume, channelDataModel1.getChannelId(), channelDataModel1.getChannelName());
                    // Not subscribed: the player is built but emptied at once, and the overlay is
                    // shown. Subscribed: the model records its stream's edge cache URL.
                    if (channelDataModel1.getSubscribed().equalsIgnoreCase("false")) {
                        nfContainer1.setVisibility(View.VISIBLE);
                        nfChannelName1.setText(channelDataModel1.getChannelName());
                        nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                        loading1.setVisibility(View.GONE);
                        mPlayer1.stop();
                        mPlayer1.clearMediaItems();
                    } else {
                        StreamDataModel streamDataModel = activity.getStreamData(channelDataModel1.getChannelId());
                        channelDataModel1.setPlayback_url(getEdgeCacheUrl(streamDataModel));
                    }
                }
                // Player 2 takes the second default channel in the same way.
                videoChannelID1 = subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_id();
                videoUrl1 = subscriptionModel.getDefaults().get(0).getChannels().get(1).getUri();
                try {
                    channelDataModel = getSelectedChannelDataModel(Integer.parseInt(videoChannelID1));
                    try {
                        if (channelDataModel == null) {
                            channelDataModel = new ChannelDataModel();
                            channelDataModel.setChannel_number(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_num()));
                            channelDataModel.setChannel_id(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_id()));
                            channelDataModel.setChannel_name(subscriptionModel.getDefaults().get(0).getChannels().get(1).getTitle());
                            channelDataModel.setPlaybackUrl(videoUrl1);
                        }
                    }catch (Exception e){
                        Logger.e(e);
                    }
                    channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                    if (channelDataModel != null && channelEvent != null) {
                        setVideoTitlePlayer2(channelDataModel, channelEvent.getTitle(), channelEvent.getDescription());
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
                if (isInitPlayerRequired) {
                    initializePlayer(mPlayer2, mPlayerView2, loading2, player2Volume, channelDataModel.getChannelId(), channelDataModel.getChannelName());
                    if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                        nfContainer2.setVisibility(View.VISIBLE);
                        nfChannelName2.setText(channelDataModel.getChannelName());
                        nfChannelSubscribed2.setText(R.string.not_subscribed_msg);
                        loading2.setVisibility(View.GONE);
                        mPlayer2.stop();
                        mPlayer2.clearMediaItems();
                    } else {
                        StreamDataModel streamDataModel = activity.getStreamData(channelDataModel.getChannelId());
                        channelDataModel.setPlayback_url(getEdgeCacheUrl(streamDataModel));
                    }
                }
                // The server-side info panel is requested for player 2's channel.
                getSubscriptionInfo(subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_num(), Integer.parseInt(videoChannelID1));
                // Installs the focus listeners that move audio between the players and applies the
                // saved selection.
                setVolume();

                // A long press does the same as a double click.
                mPlayerView1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        player1DoubleClick();
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });

                // DoubleClick separates single taps from double taps. A single tap saves player
                // 1's channel as LastPlayedChannelId, selects player 1 and scrolls the guide to
                // its channel. A double tap opens the channel full screen.
                mPlayerView1.setOnClickListener(new DoubleClick(new DoubleClickListener() {
                    @Override
                    public void onSingleClick(View view, int position) {
                        Logger.e("Clicked-> " + channelDataModel1);
                        AppPreferences.savePrefs(activity, "LastPlayedChannelId", channelDataModel1.getChannelId() + "");
                        AppPreferences.savePlayer(activity, "PLAYER_PREF", 1);
                        showEPGGridAsSelectedPlayer(channelDataModel1.getChannelId());
                    }

                    @Override
                    public void onDoubleClick(View view, int position) {
                        player1DoubleClick();
                    }
                }));

                mPlayerView2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        player2DoubleClick();
                        return true;
                    }
                });

                // Same single and double tap handling for player 2.
                mPlayerView2.setOnClickListener(new DoubleClick(new DoubleClickListener() {
                    @Override
                    public void onSingleClick(View view, int position) {
                        Logger.e("Clicked-> " + channelDataModel);
                        AppPreferences.savePrefs(activity, "LastPlayedChannelId", channelDataModel.getChannelId() + "");
                        AppPreferences.savePlayer(activity, "PLAYER_PREF", 2);
                        showEPGGridAsSelectedPlayer(channelDataModel.getChannelId());
                    }

                    @Override
                    public void onDoubleClick(View view, int position) {
                        player2DoubleClick();
                    }
                }));
                // The info panel shows the selected player's channel from local data; a saved
                // value other than 1 or 2 leaves the panel unchanged.
                if (AppPreferences.loadPlayer(activity) == 1) {
                    updateInfoWindow(channelDataModel1, channelEvent1);
                } else if (AppPreferences.loadPlayer(activity) == 2) {
                    updateInfoWindow(channelDataModel, channelEvent);
                }
            } else if (subscriptionModel.getPlayers() == 5) {
                // Five-player layout: player 7 gets the initial focus, and on API 26 and up it is
                // also the default focus.
                amazonLayout.setVisibility(View.GONE);
                androidtvLayout.setVisibility(View.VISIBLE);
                mPlayerView7.requestFocus();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mPlayerView7.setFocusedByDefault(true);
                }

                String videoTitle = subscriptionModel.getDefaults().get(0).getChannels().get(0).getTitle();
                String videoTitle1 = subscriptionModel.getDefaults().get(0).getChannels().get(1).getTitle();
                String videoTitle2 = subscriptionModel.getDefaults().get(0).getChannels().get(2).getTitle();
                String videoTitle3 = subscriptionModel.getDefaults().get(0).getChannels().get(3).getTitle();
                String videoTitle4 = subscriptionModel.getDefaults().get(0).getChannels().get(4).getTitle();

                // Titles of default channels 0 to 4 go to players 3 to 7 in that order.
                txtVideoTitle3.setText(videoTitle);
                txtVideoTitle4.setText(videoTitle1);
                txtVideoTitle5.setText(videoTitle2);
                txtVideoTitle6.setText(videoTitle3);
                txtVideoTitle7.setText(videoTitle4);

                String videoUrl = subscriptionModel.getDefaults().get(0).getChannels().get(0).getUri();
                String videoUrl1 = subscriptionModel.getDefaults().get(0).getChannels().get(1).getUri();
                String videoUrl2 = subscriptionModel.getDefaults().get(0).getChannels().get(2).getUri();
                String videoUrl3 = subscriptionModel.getDefaults().get(0).getChannels().get(3).getUri();
                String videoUrl4 = subscriptionModel.getDefaults().get(0).getChannels().get(4).getUri();

                // Players 3 to 7 are each built and set to play when ready. setVolumeATV then
                // leaves only player 7 audible.
                initializePlayer3(videoUrl);
                initializePlayer4(videoUrl1);
                initializePlayer5(videoUrl2);
                initializePlayer6(videoUrl3);
                initializePlayer7(videoUrl4);
                setVolumeATV();

                // Each tile opens the full-screen player with index 2 to 6, mode 4 and no event,
                // so movieToPlayerScreen sends the first default channel instead.
                mPlayerView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        movieToPlayerScreen(2, 4, null, null, 3);
                    }
                });

                mPlayerView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        movieToPlayerScreen(3, 4, null, null, 4);
                    }
                });

                mPlayerView5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       movieToPlayerScreen(4, 4, null, null, 5);
                    }
                });

                mPlayerView6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        movieToPlayerScreen(5, 4, null, null, 6);
                    }
                });

                mPlayerView7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        movieToPlayerScreen(6, 4, null, null, 7);
                    }
                });
            }
        }
    }

    /**
     * Leaves for the full-screen player, releasing the players first. With both an event and a
     * channel, the pair is sent and a click event logged. Otherwise the first default subscription
     * channel is sent as MOVIE, which requires subscriptionModel. INDEX, MODE, the caller name and
     * the scene-transition options are attached, and the screen finishes without onPause's pause
     * work.
     */
    private void movieToPlayerScreen(int index, int mode, ChannelEvent event, ChannelDataModel channelDataModel, int player) {
        releasePlayer();
        Logger.e("MoveToPlayer--> " + channelDataModel);
        Bundle bundle = new Bundle();
        if (event != null && channelDataModel != null) {
            activity.generateClickEvent("ExpandPlayer","EPG", "" + channelDataModel.getChannelId());
            bundle.putSerializable("EVENT", event);
            bundle.putSerializable("CHANNEL", channelDataModel);
        } else {
            bundle.putParcelable("MOVIE", (Parcelable) subscriptionModel.getDefaults().get(0).getChannels().get(0));
        }
        if (channelDataModel != null) {
            AppPreferences.savePrefs(activity, "LastPlayedChannelId", channelDataModel.getChannelId() + "");
        }
        bundle.putInt("INDEX", index);
        bundle.putInt("MODE", mode);
        bundle.putString("COMEFROM", getClass().getSimpleName());
        Intent intent = new Intent(this, FullScreenEPGPlayerActivity.class);
        intent.putExtras(ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        intent.putExtras(bundle);
        intent.putExtra("Source", "subscriptionActivity");
        startActivity(intent);
        // The players were released above, so this acts only on a player whose release failed and
        // kept its reference.
        setPlayPause(false, player);
        finishSubscriptionActivity();
    }


    /**
     * Clearing isRequiredToPause makes onPause skip its pause and release work for this exit, and
     * makes a following onResume skip its reload until it resets the flag.
     */
    private void finishSubscriptionActivity() {
        isRequiredToPause = false;
        this.finish();
    }

    /**
     * Refills both players' labels from the stored models without a network call. All four static
     * fields must be set; otherwise the activity's API-failure handling runs instead. Each
     * player's event is re-read from the database at the current time, and a failure for one
     * player is only logged so the other still updates. The info panel then follows the saved
     * player.
     */
    private void updatePlayerInfoOffline() {
        if (channelDataModel == null || channelDataModel1 == null || channelEvent == null || channelEvent1 == null) {
            activity.handleAPIFailure();
            return;
        }

        videoChannelID = "" + channelDataModel1.getChannel_id();
        videoUrl = channelDataModel1.getPlaybackUrl();



        try {
            channelEvent1 = DbManager.getInstance().getCurrentEvent(channelDataModel1.getChannelId(), Calendar.getInstance().getTimeInMillis());
            setVideoTitlePlayer1(channelDataModel1, channelEvent1.getTitle(), channelEvent1.getDescription());
        } catch (Exception e) {
            Logger.e(e);
        }

        videoChannelID1 = "" + channelDataModel.getChannel_id();
        videoUrl1 = channelDataModel.getPlaybackUrl();

        try {
            channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
            setVideoTitlePlayer2(channelDataModel, channelEvent.getTitle(), channelEvent.getDescription());
        } catch (Exception e) {
            Logger.e(e);
        }

        if (AppPreferences.loadPlayer(activity) == 1) {
            updateInfoWindow(channelDataModel1, channelEvent1);
        } else if (AppPreferences.loadPlayer(activity) == 2) {
            updateInfoWindow(channelDataModel, channelEvent);
        }
    }


    /**
     * Fills the info panel from the server for one channel. The request runs on a new background
     * thread and sends the token, the timezone offset and the channel number. The response is
     * handled on the UI thread and is ignored while paused or when status_code is not "200".
     */
    public void getSubscriptionInfo(String channelNumber, Integer channelId) {
        Executor bg = Executors.newSingleThreadExecutor();
        bg.execute(() -> {
            // Uses the middleware endpoint from the provisioning data.
            APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(this).getMiddleware()).create(APIInterface.class);

            Call<String> call = apiInterface.postEPGSelected(loadToken(), getCurrentTimezoneOffset(), channelNumber, "0");

            APIClient.callAPI(activity, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    runOnUiThread(() -> {
                        if (isPause)
                            return;

                        // Find the program of the requested channel that is running now
                        JSONArray jsonArray1;
                        // Index of the entry to show. It stays 0 when no entry of this channel
                        // covers now, in which case the first entry is shown.
                        int a = 0;
                        try {
                            JSONObject obj = new JSONObject(response);
                            String statusCode = obj.getString("status_code");
                            if (!statusCode.equalsIgnoreCase("200"))
                                return;

                            jsonArray1 = obj.getJSONArray("response_object");
                            JSONObject jObj1;
                            DateFormat srcDf1;
                            // Example: entries [channel 5, 18:00–19:00] and [channel 7,
                            // 18:30–19:30], with channelId 7 at 18:45, select index 1.
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                jObj1 = jsonArray1.getJSONObject(i);
                                srcDf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                int channel_id = jObj1.getInt("channel_id");
                                if (channel_id == channelId) {
                                    try {
                                        Date startDate = srcDf1.parse(jObj1.getString("programstart"));
                                        Date endDate = srcDf1.parse(jObj1.getString("programend"));
                                        boolean isnow = MasterActivity.isNowInBetween(startDate, endDate);
                                        if (isnow) {
                                            a = i;
                                            break;
                                        }
                                    } catch (ParseException e) {
                                        Logger.e(e);
                                        ExceptionHandler.recordException(e);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                            ExceptionHandler.recordException(e);
                            runOnUiThread(() -> handleAPIFailure());
                            return;
                        }

                        JSONObject jObj1;
                        DateFormat destDf;
                        DateFormat desDf;
                        Date startDate;
                        Date endDate;
                        long elapsedHours;
                        long elapsedMinutes;
                        try {
                            // An empty array leaves index 0 out of range, so nothing is shown.
                            if (a >= jsonArray1.length())
                                return;

                            jObj1 = jsonArray1.getJSONObject(a);
                            DateFormat srcDf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            destDf = new SimpleDateFormat("hh:mm a");
                            desDf = new SimpleDateFormat("yyyy");
                            startDate = srcDf1.parse(jObj1.getString("programstart"));
                            endDate = srcDf1.parse(jObj1.getString("programend"));
                            // Splits the length into hours and leftover minutes, dropping seconds.
                            // Example: 5,400,000 ms gives 1 h and 30 min, which %2d prints as " 1h
                            // 30m".
                            long different = endDate.getTime() - startDate.getTime();
                            long secondsInMilli = 1000;
                            long minutesInMilli = secondsInMilli * 60;
                            long hoursInMilli = minutesInMilli * 60;

                            elapsedHours = different / hoursInMilli;
                            different = different % hoursInMilli;

                            elapsedMinutes = different / minutesInMilli;
                        } catch (Exception e) {
                            Logger.e(e);
                            ExceptionHandler.recordException(e);
                            return;
                        }

                        try {
                            String duration = String.format("%2dh %2dm", elapsedHours, elapsedMinutes);

                            TextView txtChannelInfo = ((TextView) findViewById(R.id.txtChannelInfo));
                            // Shown as the start and end in hh:mm a, then the duration, then the
                            // year of the end date.
                            txtChannelInfo.setText(destDf.format(startDate) + " - " + destDf.format(endDate) + " | " + duration + " | " + desDf.format(endDate));

                            TextView txtChannelTitle = ((TextView) findViewById(R.id.txtChannelTitle));
                            stringDecode(txtChannelTitle, jObj1.getString("title"));

                            TextView txtChannelDesc = ((TextView) findViewById(R.id.txtChannelDescription));
                            stringDecode(txtChannelDesc, jObj1.getString("description"));

                            // The on-demand label appears only when the shortname is in
                            // YFActivity.mAppChannelID and the entry is subscribed.
                            if (YFActivity.mAppChannelID.contains(jObj1.getString("shortname")) && jObj1.getString("subscribed").equalsIgnoreCase("true")){
                                txtChannelWTVE.setText(R.string.on_demand_this_channel);
                                txtChannelWTVE.setVisibility(View.VISIBLE);
                            } else {
                                txtChannelWTVE.setVisibility(View.GONE);
                            }

                            RequestOptions options = new RequestOptions()
                                    .placeholder(null)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(null);


                            String logoUrl = "";
                            String shortName = jObj1.optString("shortname");
                            if (shortName == null || shortName.isEmpty()) {
                                String icon_url = jObj1.optString("icon_url");
                                if (icon_url != null) {
                                    boolean isURL = jObj1.getString("icon_url").startsWith("http://") || jObj1.getString("icon_url").startsWith("https://");
                                    if (isURL) {
                                        logoUrl = jObj1.getString("icon_url");
                                    } else {
                                        logoUrl = AppPreferences.getPrefs(activity, "image_cdn") + jObj1.getString("icon_url");
                                    }
                                }
                            } else {
                                logoUrl = getChannelLogoUrl(shortName);
                            }

                            if (!logoUrl.isEmpty()) {
                                ImageLoader.loadImage(
                                        imgChannelLogo.getContext(), logoUrl,
                                        GenericTransitionOptions.with(R.anim.fade_in), options, imgChannelLogo);
                            }

                            // Genre
                            TextView txtChannelGenre = findViewById(R.id.txtChannelGenre);
                            // Hidden first, so a program without categories clears the previous
                            // program's genre. getJSONArray throws when event_category is absent,
                            // which ends this block at the catch before the cast is updated.
                            txtChannelGenre.setVisibility(View.GONE);
                            List<String> geners = new ArrayList<>();
                            if (jObj1.getJSONArray("event_category") != null && jObj1.getJSONArray("event_category").length() > 0) {
                                for (int i = 0; i < jObj1.getJSONArray("event_category").length(); i++) {
                                    geners.add(String.valueOf(jObj1.getJSONArray("event_category").get(i)));
                                }
                                if (geners.size() > 0) {
                                    String generName = geners.toString();
                                    String genere = generName.replace(", ", ", ");
                                    // The list's toString gives "[Drama, Comedy]". The character
                                    // class then removes '[', ']' and every '.', leaving "Drama,
                                    // Comedy".
                                    String strResult = genere.replaceAll("[\\[.\\]]", "");
                                    stringDecode(txtChannelGenre, "Genre: " + strResult);
                                    txtChannelGenre.setVisibility(View.VISIBLE);
                                }
                            }

                            // Cast
                            List<String> names = new ArrayList<>();
                            TextView txtChannelCast = findViewById(R.id.txtChannelCast);
                            txtChannelCast.setVisibility(View.GONE);
                            if (jObj1.getJSONArray("event_credits") != null && jObj1.getJSONArray("event_credits").length() > 0) {
                                for (int j = 0; j < jObj1.getJSONArray("event_credits").length(); j++) {
                                    // Each credit holds an array of names, and all of them are
                                    // joined into one cast line.
                                    JSONArray newJsonArry = jObj1.getJSONArray("event_credits").getJSONObject(j).getJSONArray("name");
                                    for (int k = 0; k < newJsonArry.length(); k++) {
                                        names.add(String.valueOf(newJsonArry.get(k)));
                                    }
                                }
                                if (names.size() > 0) {
                                    String eventName = names.toString();
                                    String newString = eventName.replace(", ", ", ");
                                    String StrResult = newString.replaceAll("[\\[.\\]]", "");
                                    stringDecode(txtChannelCast, "Cast: " + StrResult);
                                    txtChannelCast.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    });
                }

                @Override
                public void onFailure(String error, int errorCode, String apiName) {

                }
            });
        });
    }



    /**
     * A navigation key arriving within the throttle window after the last accepted key is consumed
     * and dropped. Keys that get through update mLastKeyDownTime and are dispatched normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final long curTime = System.currentTimeMillis();
        boolean keyIgnore = isNavigationKeyPressed(event.getKeyCode()) && isInputIgnoreRequired(curTime, mLastKeyDownTime);
        if (keyIgnore)
            return true;
        mLastKeyDownTime = curTime;
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reports the selected player's channel to the control server and rebuilds both players from
     * the subscription it returns. The report carries the channel ID, its edge cache URL, the
     * saved player number, the name and the number. A null channel is only logged. Only a
     * two-player reply changes the players.
     */
    public void getSubscriptionChannels(ChannelDataModel cdatamodel) {
        if (cdatamodel == null) {
            Logger.e("SubscriptionActivity getSubscriptionChannels ==>" + cdatamodel);
            return;
        }

        Executors.newSingleThreadExecutor().execute(() -> {
            StreamDataModel streamDataModel = getStreamData(cdatamodel.getChannelId());

            // Uses the control endpoint from the provisioning data, where getSubscriptionInfo uses
            // the middleware endpoint.
            APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(this).getControl()).create(APIInterface.class);
            Logger.e("postSubscriptionChannels channelID=" + cdatamodel.getChannelId() + " playbackURL=" + getEdgeCacheUrl(streamDataModel) + " playerID=" + AppPreferences.loadPlayer(activity) + " channelName=" + cdatamodel.getChannelName() + " channelNUM=" + cdatamodel.getChannelNumber());
            Call<String> call = apiInterface.postSubscriptionChannel(loadToken(),
                    String.valueOf(cdatamodel.getChannelId()),getEdgeCacheUrl(streamDataModel) , String.valueOf(AppPreferences.loadPlayer(activity)) , cdatamodel.getChannelName() , String.valueOf(cdatamodel.getChannelNumber()), getExtraParameters());

            APIClient.callAPI(activity, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Gson gson = new Gson();
                        Reader reader = new StringReader(response);
                        // A null or incomplete reply throws at getDefaults below, and the catch
                        // then calls handleAPIFailure.
                        subscriptionModel = gson.fromJson(reader, SubscriptionModel.class);
                        if (subscriptionModel != null && !subscriptionModel.getHeader_logo().isEmpty()) {
                            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                            runOnUiThread(() -> {
                                ImageView actionLogo = findViewById(R.id.actionLogo);

                                ImageLoader.loadImage(
                                        activity,
                                        subscriptionModel.getHeader_logo(),
                                        GenericTransitionOptions.with(R.anim.fade_in),
                                        options,
                                        actionLogo
                                );
                            });
                        }

                        YFFragment.mPlaylistSubscribe = new PlaylistSubscription();

                        for (SubscriptionChannel subscriptionChannel : subscriptionModel.getDefaults().get(0).getChannels())
                            YFFragment.mPlaylistSubscribe.add(subscriptionChannel);
                        runOnUiThread(() -> {
                            // Unlike updatePlayerInfo, both players are always rebuilt here, and a
                            // fallback model gets no playback URL.
                            if (subscriptionModel.getPlayers() == 2) {
                                findViewById(R.id.amazonLayout).setVisibility(View.VISIBLE);
                                findViewById(R.id.androidtvLayout).setVisibility(View.GONE);

                                // Player 1 takes the first default channel.
                                videoUrl = subscriptionModel.getDefaults().get(0).getChannels().get(0).getUri();
                                videoChannelID = subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_id();

                                try {
                                    channelDataModel1 = getSelectedChannelDataModel(Integer.parseInt(videoChannelID));
                                    if (channelDataModel1 == null) {
                                        channelDataModel1 = new ChannelDataModel();
                                        channelDataModel1.setChannel_number(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_num()));
                                        channelDataModel1.setChannel_id(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_id()));
                                        channelDataModel1.setChannel_name(subscriptionModel.getDefaults().get(0).getChannels().get(0).getTitle());
                                    }

                                    channelEvent1 = DbManager.getInstance().getCurrentEvent(channelDataModel1.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                    if (channelEvent1 != null) {
                                        setVideoTitlePlayer1(channelDataModel1, channelEvent1.getTitle(), channelEvent1.getDescription());
                                    }
                                    initializePlayer(mPlayer1, mPlayerView1, loading1, player1Volume, channelDataModel1.getChannelId(), channelDataModel1.getChannelName());

                                    // Not subscribed: the overlay is shown and the freshly built
                                    // player emptied. Subscribed: the edge cache URL is stored on
                                    // the model.
                                    if (channelDataModel1.getSubscribed().equalsIgnoreCase("false")) {
                                        // Show placeholder for non-subscribed channel 1
                                        findViewById(R.id.nfContainer1).setVisibility(View.VISIBLE);
                                        TextView textView = findViewById(R.id.nfChannelName1);
                                        textView.setText(channelDataModel1.getChannelName());
                                        nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                                        loading1.setVisibility(View.GONE);

                                        mPlayer1.stop();
                                        mPlayer1.clearMediaItems();

                                    } else {
                                        StreamDataModel streamDataModel1 = activity.getStreamData(channelDataModel1.getChannelId());
                                        channelDataModel1.setPlayback_url(getEdgeCacheUrl(streamDataModel1));
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }

                                // Player 2 takes the second default channel.
                                videoChannelID1 = subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_id();
                                videoUrl1 = subscriptionModel.getDefaults().get(0).getChannels().get(1).getUri();

                                try {
                                    channelDataModel = getSelectedChannelDataModel(Integer.parseInt(videoChannelID1));
                                    if (channelDataModel == null) {
                                        channelDataModel = new ChannelDataModel();
                                        channelDataModel.setChannel_number(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_num()));
                                        channelDataModel.setChannel_id(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_id()));
                                        channelDataModel.setChannel_name(subscriptionModel.getDefaults().get(0).getChannels().get(1).getTitle());
                                    }
                                    channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                    if (channelEvent != null) {
                                        setVideoTitlePlayer2(channelDataModel, channelEvent.getTitle(), channelEvent.getDescription());
                                    }
                                    // Player 2 is rebuilt from its channel's stored stream data.
                                    initializePlayer(mPlayer2, mPlayerView2, loading2, player2Volume, channelDataModel.getChannelId(), channelDataModel.getChannelName());

                                    //if channel is not subscribed
                                    if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                                        // Show placeholder for non-subscribed channel 2
                                        findViewById(R.id.nfContainer2).setVisibility(View.VISIBLE);
                                        nfChannelName2.setText(channelDataModel.getChannelName());
                                        nfChannelSubscribed2.setText(R.string.not_subscribed_msg);
                                        loading2.setVisibility(View.GONE);

                                        mPlayer2.stop();
                                        mPlayer2.clearMediaItems();

                                    } else {
                                        //if channel is subscribed, set its playback url
                                        StreamDataModel streamDataModel1 = activity.getStreamData(channelDataModel.getChannelId());
                                        channelDataModel.setPlayback_url(getEdgeCacheUrl(streamDataModel1));
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }

                                // Here the server info panel follows the saved player, whereas
                                // updatePlayerInfo asks for player 2's channel.
                                if(AppPreferences.loadPlayer(activity) == 1 && channelDataModel1 != null)
                                    getSubscriptionInfo(String.valueOf(channelDataModel1.getChannelNumber()), channelDataModel1.getChannelId());
                                else if(AppPreferences.loadPlayer(activity) == 2 && channelDataModel != null)
                                    getSubscriptionInfo(String.valueOf(channelDataModel.getChannelNumber()), channelDataModel.getChannelId());

                                setVolume();

                                mPlayerView1.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        player1DoubleClick();
                                        // Returning true consumes the long press, so no click
                                        // follows the double-click action.
                                        return true;
                                    }
                                });

                                // Same tap handling as in updatePlayerInfo, installed again for
                                // the rebuilt player 1.
                                mPlayerView1.setOnClickListener(new DoubleClick(new DoubleClickListener() {
                                    @Override
                                    public void onSingleClick(View view, int charOne) {
                                        Logger.e("111 Clicked-> "+channelDataModel1);
                                        AppPreferences.savePrefs(activity,"LastPlayedChannelId",""+channelDataModel1.getChannelId());
                                        AppPreferences.savePlayer(activity, "PLAYER_PREF", 1);
                                        showEPGGridAsSelectedPlayer(channelDataModel1.getChannelId());
                                    }

                                    @Override
                                    public void onDoubleClick(View view, int charOne) {
                                        player1DoubleClick();
                                    }
                                }));

                                mPlayerView2.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        player2DoubleClick();
                                        return true;
                                    }
                                });

                                // Same tap handling for player 2.
                                mPlayerView2.setOnClickListener(new DoubleClick(new DoubleClickListener() {
                                    @Override
                                    public void onSingleClick(View view, int charOne) {
                                        Logger.e("1111 Clicked-> "+channelDataModel);
                                        AppPreferences.savePrefs(activity,"LastPlayedChannelId",""+channelDataModel.getChannelId());
                                        AppPreferences.savePlayer(activity, "PLAYER_PREF", 2);
                                        showEPGGridAsSelectedPlayer(channelDataModel.getChannelId());
                                    }

                                    @Override
                                    public void onDoubleClick(View view, int charOne) {
                                        player2DoubleClick();
                                    }
                                }));
                            }

                        });
                    } catch (Exception e) {
                        Logger.e(e);
                        handleAPIFailure();
                    }
                }
                @Override
                public void onFailure(String error, int code, String url) {
                    Logger.e("SubscriptionActivity getSubscriptionChannels onFailure error="+error+", code=" + code + ", url=" + url+ " ==>"+cdatamodel);
                }
            });
        });

    }

    /**
     * Marks the saved player as selected and styles it as focused, with the other player styled as
     * normal. Any saved value other than 1 counts as player 2 for the styling.
     */
    public void highlightSelectedPlayer() {
        int selectedPlayer = AppPreferences.loadPlayer(activity);

        mPlayerView1.setSelected(selectedPlayer == 1);  // Highlight player 1 if selected, false otherwise
        mPlayerView2.setSelected(selectedPlayer == 2);  // Highlight player 2 if selected, false otherwise

        if(selectedPlayer == 1) {
            setPlayerNormalStyle(mPlayerView2);
            setPlayerFocusStyle(mPlayerView1);
        } else {
            setPlayerNormalStyle(mPlayerView1);
            setPlayerFocusStyle(mPlayerView2);
        }
    }

    /**
     * Wires audio to focus for players 1 and 2 and applies the saved selection. While paused, both
     * players are muted and nothing else happens. Otherwise the player that gains focus becomes
     * audible and the other is muted. The saved player is made audible now and gets focus unless
     * the guide should have it, and the guide scrolls to its channel.
     */
    private void setVolume() {
        if(isPause) {
            setVolumeControl(VolumeState.OFF, 1);
            setVolumeControl(VolumeState.OFF, 2);
            return;
        }
        // Handle focus changes for Player 1
        mPlayerView1.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setPlayerFocusStyle(mPlayerView1);
                mPlayerView1.setSelected(true);
                mPlayerView2.setSelected(false);
                setVolumeControl(VolumeState.ON, 1);
                setVolumeControl(VolumeState.OFF, 2);
            } else {
                setPlayerNormalStyle(mPlayerView1);
            }
        });

        // Handle focus changes for Player 2
        mPlayerView2.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setPlayerFocusStyle(mPlayerView2);
                mPlayerView1.setSelected(false);
                mPlayerView2.setSelected(true);
                setVolumeControl(VolumeState.ON, 2);
                setVolumeControl(VolumeState.OFF, 1);
            } else {
                setPlayerNormalStyle(mPlayerView2);
            }
        });

        // Set default player based on user preference
        int playerIndex = AppPreferences.loadPlayer(activity);
        if (playerIndex == 1) {
            setVolumeControl(VolumeState.ON, 1);
            setVolumeControl(VolumeState.OFF, 2);
            if (!isFocusOnEPG) mPlayerView1.requestFocus();
            setPlayerNormalStyle(mPlayerView2);
        } else {
            setVolumeControl(VolumeState.ON, 2);
            setVolumeControl(VolumeState.OFF, 1);
            if (!isFocusOnEPG) mPlayerView2.requestFocus();
            setPlayerNormalStyle(mPlayerView1);
        }

        // Show the EPG grid for the selected player's channel
        showEPGGridAsSelectedPlayer(AppPreferences.loadPlayer(activity) == 1 ? channelDataModel1.getChannelId() : channelDataModel.getChannelId());

        if (isFocusOnEPG) {
            Logger.e("SetVolume -> EPG Focus is set on Channel Number=" +
                    (playerIndex == 1 ? channelDataModel1.getChannelNumber() : channelDataModel.getChannelNumber()));
            String lastPlayedChannelId = AppPreferences.getPrefs(activity, "LastPlayedChannelId");
            Logger.e("Stored LastWatchedChannel=" + lastPlayedChannelId);
            // With guide focus requested, the row of the selected player's channel takes focus
            // once it is laid out.
            resetEPGFocus(playerIndex == 1 ? channelDataModel1.getChannel_id() : channelDataModel.getChannel_id());
        }
    }

    /**
     * ON and OFF map to volume 1 and 0 in setVolumeControl.
     */
    public enum VolumeState { ON, OFF }

    ///TV properties start
    private void setVolumeATV() {
        // Players 3 to 7 are heard only while focused. Player 7 starts audible because
        // updatePlayerInfo gives it the initial focus.
        setVolumeControl(VolumeState.OFF, 3);
        mPlayerView3.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setVolumeControl(VolumeState.ON, 3);
            } else {
                setVolumeControl(VolumeState.OFF, 3);
            }
        });
        setVolumeControl(VolumeState.OFF, 4);
        mPlayerView4.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setVolumeControl(VolumeState.ON, 4);
            } else {
                setVolumeControl(VolumeState.OFF, 4);
            }
        });

        setVolumeControl(VolumeState.OFF, 5);
        mPlayerView5.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setVolumeControl(VolumeState.ON, 5);
            } else {
                setVolumeControl(VolumeState.OFF, 5);
            }
        });

        setVolumeControl(VolumeState.OFF, 6);
        mPlayerView6.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setVolumeControl(VolumeState.ON, 6);
            } else {
                setVolumeControl(VolumeState.OFF, 6);
            }
        });

        setVolumeControl(VolumeState.ON, 7);
        mPlayerView7.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setVolumeControl(VolumeState.ON, 7);
            } else {
                setVolumeControl(VolumeState.OFF, 7);
            }
        });
    }

    ///TV properties ends

    public void moveToFullScreenEPG(ChannelEvent channelEvent1, ChannelDataModel channelDataModel1) {

        // Opens the full guide for the given channel, releasing the players first. Without a
        // subscription model it returns after the release. Unlike movieToPlayerScreen, it calls
        // finish() directly, so isRequiredToPause stays true and onPause also runs its pause work.
        releasePlayer();

        Intent intent = new Intent(this, FullEPGActivity.class);
        if (channelEvent1 != null && channelDataModel1 != null) {
            generateClickEvent("ExpandGuide", "EPG", "" + channelDataModel1.getChannelId());
            intent.putExtra("EVENT", channelEvent1);
            intent.putExtra("CHANNEL", channelDataModel1);
        }

        isFocusOnEPG = true;

        if (subscriptionModel == null)
            return;

        intent.putExtra("headerLogo", subscriptionModel.getHeader_logo());// send logo to next page
        intent.putExtra("COMEFROM", getClass().getSimpleName());

        Bundle bndlanimation = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
        intent.putExtras(bndlanimation);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the full guide for the saved player's channel and event; any other saved value does
     * nothing.
     */
    @Override
    public void expandPlayer() {
        try {
            if (AppPreferences.loadPlayer(activity) == 1)
                moveToFullScreenEPG(channelEvent1, channelDataModel1);
            else if (AppPreferences.loadPlayer(activity) == 2)
                moveToFullScreenEPG(channelEvent, channelDataModel);
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * Wraps guide focus at an edge: DPAD down moves to the first channel and any other direction
     * to the last. Nothing happens while the adapter reports scrolling. The time bar and every row
     * are scrolled back to their first slot before the target row takes focus. Example: with 50
     * channels, DPAD up at the top focuses row 49.
     */
    @Override
    public void refreshCarousal(int direction) {
        try {
            if (channelAdapter == null || channelAdapter.isScrolling())
                return;

            if (rcvSmallGuide != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                Executors.newSingleThreadExecutor().execute(() -> {
                    int lastIndex;
                    if (channelAdapter.getmItem() != null && channelAdapter.getmItem().size() > 0) {
                        lastIndex = channelAdapter.getmItem().size() - 1;
                    } else {
                        lastIndex = 0;
                    }

                    // DPAD down focuses the first channel, any other direction the last one
                    int focusIndex = (direction == KeyEvent.KEYCODE_DPAD_DOWN) ? 0 : lastIndex;

                    View view = Objects.requireNonNull(rcvSmallGuide.getLayoutManager()).findViewByPosition(focusIndex);
                    ChannelAdapter.isKEYUPDOWN = true;

                    handler.post(() -> {
                        // scroll_timebaroffset is the horizontal distance the time bar listener
                        // has added up, so scrolling back by it returns the bar to its start.
                        if (ChannelAdapter.scroll_timebaroffset > 0) {
                            ChannelAdapter.timeView.scrollBy(-ChannelAdapter.scroll_timebaroffset, 0);
                        }
                        for (RecyclerView horizontalGrid : ChannelAdapter.mHorizontalGridList) {
                            horizontalGrid.scrollToPosition(0);
                        }
                        if (view != null) {
                            view.requestFocus(View.FOCUS_DOWN);
                        } else {
                            // The row is not laid out yet, so scroll to it and let
                            // CustomScrollListener focus it once the scroll reports.
                            new Handler().post(() -> {
                                Objects.requireNonNull(rcvSmallGuide.getLayoutManager()).scrollToPosition(focusIndex);
                                customScrollListener.setFocusIndex(focusIndex);
                                customScrollListener.setCustomScroll(true);
                            });
                        }
                    });
                });
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * Guide callbacks that this screen does not act on.
     */
    @Override
    public void channelFocused(ChannelDataModel channel_id) {

    }

    @Override
    public void channelSelected(ChannelDataModel channel_id) {

    }

    // set or handle audio, start
    public void setVolumeControl(VolumeState state, int screen) {
        // Sets one player's volume and whether it handles audio focus. For players 1 and 2, the
        // level is also remembered so initializePlayer can restore it on a rebuilt player, and
        // only the audible player requests audio focus. Players 3 to 7 only change volume and must
        // already exist.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build();

        if (screen == 1) {
            // Example: setVolumeControl(ON, 1) stores 1 in player1Volume and, if player 1 exists,
            // sets its volume to 1 with focus handling on.
            player1Volume = (state == VolumeState.OFF) ? 0f : 1f;
            if (mPlayer1 != null) {
                if (state == VolumeState.OFF) {
                    mPlayer1.setVolume(0f);
                    mPlayer1.setAudioAttributes(audioAttributes, false);
                } else if (state == VolumeState.ON) {
                    mPlayer1.setVolume(1f);
                    mPlayer1.setAudioAttributes(audioAttributes, true);
                }
            }
        }

        if (screen == 2) {
            player2Volume = (state == VolumeState.OFF) ? 0f : 1f;
            if (mPlayer2 != null) {
                if (state == VolumeState.OFF) {
                    mPlayer2.setVolume(0f);
                    mPlayer2.setAudioAttributes(audioAttributes, false);
                } else if (state == VolumeState.ON) {
                    mPlayer2.setVolume(1f);
                    mPlayer2.setAudioAttributes(audioAttributes, true);
                }
            }
        }

        if (screen == 3) {
            if (state == VolumeState.OFF) {
                mPlayer3.setVolume(0f);
            } else if (state == VolumeState.ON) {
                mPlayer3.setVolume(1f);
            }
        }

        if (screen == 4) {
            if (state == VolumeState.OFF) {
                mPlayer4.setVolume(0f);
            } else if (state == VolumeState.ON) {
                mPlayer4.setVolume(1f);
            }
        }

        if (screen == 5) {
            if (state == VolumeState.OFF) {
                mPlayer5.setVolume(0f);
            } else if (state == VolumeState.ON) {
                mPlayer5.setVolume(1f);
            }
        }
        if (screen == 6) {
            if (state == VolumeState.OFF) {
                mPlayer6.setVolume(0f);
            } else if (state == VolumeState.ON) {
                mPlayer6.setVolume(1f);
            }
        }

        if (screen == 7) {
            if (state == VolumeState.OFF) {
                mPlayer7.setVolume(0f);
            } else if (state == VolumeState.ON) {
                mPlayer7.setVolume(1f);
            }
        }
    }

    // set or handle audio end

    public void initializePlayer1() {
        // Builds player 1 through exoPlayUtils, replacing any previous one; while paused it does
        // nothing and mPlayer1 keeps its old value. The listener keeps the spinner and frame
        // background in step with the playback state and restarts playback whenever it stops while
        // the screen is not paused. It also recovers from playback errors.
        Logger.e("SubscriptionActivity initializePlayer1 isPause=" + isPause);
        if (isPause)
            return;

        mTrackSelector = getTrackSelector(6);

        if (mPlayer1 != null)
            releasePlayer1();

        // The listener passed here is attached by exoPlayUtils when it builds the player.
        mPlayer1 = exoPlayUtils.buildExoplayer(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();

                if (mPlayer1 != null) {
                    exoPlayUtils.showTrackDetails(mPlayer1);
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);

                if (playbackState == Player.STATE_BUFFERING) {
                    loading1.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_READY) {
                    // Ready: the spinner is hidden and the black background set by clearOldFrame
                    // is removed, so the video shows.
                    loading1.setVisibility(View.INVISIBLE);
                    resetFrame(mPlayerView1);
                } else if (playbackState == Player.STATE_ENDED) {
                    loading1.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                // Reason 2 is the same audio-focus-loss reason that player 2's listener names by
                // constant. Playback resumes unless the screen is paused, so losing audio focus
                // does not stop this stream.
                if (reason == 2 && !isPause)
                    mPlayer1.play();
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                // Whenever the player stops playing while the screen is not paused, play() is
                // called again.
                if (!mPlayer1.isPlaying() && !isPause)
                    mPlayer1.play();
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                if (mPlayer1 != null) {
                    Logger.e("Subscription Player1: " + error.getErrorCodeName() + " " + error.getMessage() + " cause=" + error.getCause());
                    if (error.errorCode == PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED)
                        Logger.e("DRM --> License acquisition failed", error);

                    // Fallen behind the live window: jump to the default live position and prepare
                    // again. Such errors are not reported.
                    if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                        mPlayer1.seekToDefaultPosition();
                        mPlayer1.prepare();
                    } else {
                        Logger.e(error);
                        StringWriter errors = new StringWriter();
                        error.printStackTrace(new PrintWriter(errors));

                        String error_reason = errors.toString();
                        // Errors whose stack trace mentions a release timeout are neither retried
                        // nor reported.
                        if (!error_reason.contains("Player release timed out")) {
                            String ne_data = "-";
                            MediaItem mediaItem = mPlayer1.getCurrentMediaItem();

                            // Channel and stream details are attached to the report only when a
                            // media item is loaded.
                            if (mediaItem != null) {
                                ne_data = channelDataModel1.toString();
                                ne_data += "\n " + "StreamData=" + getStreamData(channelDataModel1.getChannel_id());
                            }

                            // isInitRequiredAfterError decides between preparing again at the live
                            // position and stopping with the playlist cleared.
                            if (activity.isInitRequiredAfterError(error)) {
                                mPlayer1.seekToDefaultPosition();
                                mPlayer1.prepare();
                            } else {
                                mPlayer1.stop();
                                mPlayer1.clearMediaItems();
                            }

                            Logger.e("Subscription Player1 Error: " + ne_data);
                            setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(), "Subscription Activity Player1", ne_data, SubscriptionActivity.this);

                            FirebaseCrashlytics.getInstance().recordException(error);
                        }

                    }
                }
            }
        });

        // EventLogger subclass that also writes decoder, codec, underrun, video size and
        // dropped-frame lines for player 1 to the app log.
        mPlayer1.addAnalyticsListener(new EventLogger("Player1") {

            @Override
            public void onAudioDecoderInitialized(@NonNull EventTime eventTime, @NonNull String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                Logger.e("TopNav -> Subscription > Player1 Audio Decoder Initialize " + decoderName);
            }

            @Override
            public void onVideoCodecError(@NonNull EventTime eventTime, @NonNull Exception videoCodecError) {
                super.onVideoCodecError(eventTime, videoCodecError);
                Logger.e("TopNav -> Subscription > Player1 VideoCodecError " + videoCodecError);

            }

            @Override
            public void onAudioCodecError(@NonNull EventTime eventTime, @NonNull Exception audioCodecError) {
                super.onAudioCodecError(eventTime, audioCodecError);
                Logger.e("TopNav -> Subscription > Player1 AudioCodecError " + audioCodecError);

            }

            @Override
            public void onAudioUnderrun(@NonNull EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
                super.onAudioUnderrun(eventTime, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
                Logger.e("TopNav -> Subscription > Player1 Audio Underrun " + bufferSize + " " + bufferSizeMs + " " + elapsedSinceLastFeedMs);

            }

            @Override
            public void onAudioDecoderReleased(@NonNull EventTime eventTime, @NonNull String decoderName) {
                super.onAudioDecoderReleased(eventTime, decoderName);
                Logger.e("TopNav -> Subscription > Player1 onAudioDecoderReleased " + decoderName);

            }

            @Override
            public void onVideoDecoderReleased(@NonNull EventTime eventTime, @NonNull String decoderName) {
                super.onVideoDecoderReleased(eventTime, decoderName);
                Logger.e("TopNav -> Subscription > Player1 Video Decoder Released " + decoderName);

            }

            @Override
            public void onVideoDecoderInitialized(@NonNull EventTime eventTime, @NonNull String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                Logger.e("TopNav -> Subscription > Player1 Video Decoder Initialize " + decoderName);

            }


            @Override
            public void onPlayerError(@NonNull EventTime eventTime, @NonNull PlaybackException error) {
                super.onPlayerError(eventTime, error);

                Logger.e("TopNav -> Subscription > Player1 error: " + error.getMessage(), error);
            }

            @Override
            public void onVideoSizeChanged(@NonNull EventTime eventTime, @NonNull VideoSize videoSize) {
                super.onVideoSizeChanged(eventTime, videoSize);
                Logger.e("TopNav -> Subscription > Player1 Video size changed: " + videoSize.width + "x" + videoSize.height);
            }


            @Override
            public void onVideoInputFormatChanged(@NonNull EventTime eventTime, @NonNull Format format, @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
                super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
                Logger.e("TopNav -> Subscription > Player1 VideoInputFormatChanged: " + format + "x");
            }

            @Override
            public void onDroppedVideoFrames(@NonNull EventTime eventTime, int droppedFrames, long elapsedMs) {
                super.onDroppedVideoFrames(eventTime, droppedFrames, elapsedMs);
                Logger.e("TopNav -> Subscription > Player1 VideoFrames Dropped: " + droppedFrames + " frames " + elapsedMs + " ms");
            }


        });

    }


    /**
     * Converts minutes to pixels on the time bar: getDimension returns pixels, and
     * small_event_width spans 60 minutes. Example: with a 300 px width, 45 minutes give 225 px.
     */
    private float calculateScrollingDistance(int minutes) {

        float distanceInDpPerMinute = getResources().getDimension(R.dimen.small_event_width) / 60f;
        return minutes * distanceInDpPerMinute;
    }

    /**
     * Same as initializePlayer1, but for player 2 and without the separate DRM-failure log line.
     */
    public void initializePlayer2() {
        Logger.e("SubscriptionActivity initializePlayer2 isPause=" + isPause);
        if (isPause) {
            return;
        }
        mTrackSelector = getTrackSelector(0);

        if (mPlayer2 != null) { // Release existing player if exists
            releasePlayer2();
        }

        // Same listener structure as player 1: spinner, restart on stop and error recovery.
        mPlayer2 = exoPlayUtils.buildExoplayer(new Player.Listener() {

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
                if (mPlayer2 != null) {
                    exoPlayUtils.showTrackDetails(mPlayer2);
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS && !isPause) {
                    mPlayer2.play();
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                if (!mPlayer2.isPlaying() && !isPause) {
                    mPlayer2.play();
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                if (playbackState == Player.STATE_BUFFERING) {
                    loading2.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_READY) {
                    loading2.setVisibility(View.INVISIBLE);
                    resetFrame(mPlayerView2);
                } else if (playbackState == Player.STATE_ENDED) {
                    loading2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                if (mPlayer2 != null) {
                    Logger.e("Subscription Player2: " + error.getErrorCodeName() + " " + error.getMessage() + " cause=" + error.getCause());
                    // Fallen behind the live window: jump to the live position and prepare again
                    // without reporting.
                    if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                        mPlayer2.seekToDefaultPosition();
                        mPlayer2.prepare();
                    } else {
                        Logger.e(error);
                        StringWriter errors = new StringWriter();
                        error.printStackTrace(new PrintWriter(errors));
                        if (!errors.toString().contains("Player release timed out")) {
                            String detail = "-";
                            MediaItem mediaItem = mPlayer2.getCurrentMediaItem();
                            if (mediaItem != null) {
                                detail = channelDataModel.toString();
                                detail += "\n StreamData=" + getStreamData(channelDataModel.getChannel_id());
                            }
                            // Same retry-or-stop decision as player 1.
                            if (activity.isInitRequiredAfterError(error)) {
                                mPlayer2.seekToDefaultPosition();
                                mPlayer2.prepare();
                            } else {
                                mPlayer2.stop();
                                mPlayer2.clearMediaItems();
                            }
                            Logger.e("Subscription Player2: " + detail);
                            setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(),
                                    "Subscription Activity Player2", detail, SubscriptionActivity.this);
                            FirebaseCrashlytics.getInstance().recordException(error);
                        }
                    }
                }
            }
        });

        // Logs player 2's decoder, frame and size events to the app log.
        mPlayer2.addAnalyticsListener(new EventLogger("Player2") {
            @Override
            public void onAudioDecoderInitialized(@NonNull EventTime eventTime, @NonNull String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                Logger.e("TopNav -> Subscription > Player2 Audio Decoder Initialize " + decoderName);
            }

            @Override
            public void onVideoDecoderInitialized(@NonNull EventTime eventTime, @NonNull String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                Logger.e("TopNav -> Subscription > Player2 Video Decoder Initialize " + decoderName);
            }

            @Override
            public void onDroppedVideoFrames(@NonNull EventTime eventTime, int droppedFrames, long elapsedMs) {
                super.onDroppedVideoFrames(eventTime, droppedFrames, elapsedMs);
                Logger.e("TopNav -> Subscription > Player2 VideoFrames Dropped: " + droppedFrames + " frames " + elapsedMs + " ms");
            }

            @Override
            public void onPlayerError(@NonNull EventTime eventTime, @NonNull PlaybackException error) {
                super.onPlayerError(eventTime, error);
                Logger.e("TopNav -> Subscription > Player1 error: " + error.getMessage(), error);
            }

            @Override
            public void onVideoSizeChanged(@NonNull EventTime eventTime, @NonNull VideoSize videoSize) {
                super.onVideoSizeChanged(eventTime, videoSize);
                Logger.e("TopNav -> Subscription > Player2 Video size changed: " + videoSize.width + "x" + videoSize.height);
            }

            @Override
            public void onVideoInputFormatChanged(@NonNull EventTime eventTime, @NonNull Format format, @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
                super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
                Logger.e("TopNav -> Subscription > Player2 VideoInputFormatChanged: " + format + "x");
            }
        });
    }

    /**
     * Builds player 1 or 2, chosen by which PlayerView id matches, and starts the channel's
     * stream. The mPlayer argument is replaced by the newly built player; for any other view it is
     * used as passed. The stream comes from the channel's stored stream data. Audio focus handling
     * starts off until setVolumeControl turns it on, and a remembered volume is reapplied.
     */
    public void initializePlayer(ExoPlayer mPlayer, PlayerView playerView, ProgressBar loader, float playerVolume, int channelId, String channelName) {
        if (isPause) {
            return;
        }

        mTrackSelector = getTrackSelector(0);

        if (mPlayerView1.getId() == playerView.getId()) {
            initializePlayer1();
            mPlayer = mPlayer1;
        } else if (mPlayerView2.getId() == playerView.getId()) {
            initializePlayer2();
            mPlayer = mPlayer2;
        }
        mPlayer.setTrackSelectionParameters(exoPlayUtils.getTrackSelectionParameter(6));
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build();
        mPlayer.setAudioAttributes(audioAttributes, false);
        playerView.setPlayer(mPlayer);

        StreamDataModel streamData = getStreamData(channelId);
        // The media item uses the channel's edge cache URL, its encryption URL and its DRM
        // platform.
        MediaItem mediaItem = exoPlayUtils.createMediaItem(getEdgeCacheUrl(streamData), channelName, streamData.getEncryption_url(), streamData.getDrm_platform());
        mPlayer.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));

        // -1 means no level has been chosen, so the player keeps its default volume.
        if (playerVolume != -1){
            mPlayer.setVolume(playerVolume);
        }
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
            mPlayer.prepare();
        }
    }

    /**
     * Builds player 3 with an HTTP data source that sends the app user agent, renderers without
     * extension decoders and the app's release timeout. It attaches the player to its view, sets
     * it to play when ready and adds the spinner listener.
     */
    private void initializePlayer3(String videoURL) {
        DataSource.Factory dataSourceFactory =
                new DefaultDataSource.Factory(SubscriptionActivity.this,
                        new DefaultHttpDataSource.Factory().setUserAgent(getUserAgent()));

        mTrackSelector = getTrackSelector(0);
        boolean preferExtensionDecoders = false;
        RenderersFactory renderersFactory =
                ExoPlayUtils.buildRenderersFactory(SubscriptionActivity.this, preferExtensionDecoders);
        MediaSource.Factory mediaSourceFactory =
                new DefaultMediaSourceFactory(dataSourceFactory);
        mPlayer3 = new ExoPlayer.Builder(SubscriptionActivity.this, renderersFactory)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(mTrackSelector)
                .setReleaseTimeoutMs(Constants.PLAYER_RELEASE_TIMEOUT)
                .build();
        mPlayerView3.setPlayer(mPlayer3);
        setPlayPause(true, 3);
        executeListener(3);
    }

    /**
     * Same construction as player 3, for player 4.
     */
    private void initializePlayer4(String videoURL) {
        DataSource.Factory dataSourceFactory =
                new DefaultDataSource.Factory(SubscriptionActivity.this,
                        new DefaultHttpDataSource.Factory().setUserAgent(getUserAgent()));
        mTrackSelector = getTrackSelector(0);
        boolean preferExtensionDecoders = false;
        RenderersFactory renderersFactory =
                ExoPlayUtils.buildRenderersFactory(SubscriptionActivity.this, preferExtensionDecoders);
        MediaSource.Factory mediaSourceFactory =
                new DefaultMediaSourceFactory(dataSourceFactory);
        mPlayer4 = new ExoPlayer.Builder(SubscriptionActivity.this, renderersFactory)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(mTrackSelector)
                .setReleaseTimeoutMs(Constants.PLAYER_RELEASE_TIMEOUT)
                .build();
        mPlayerView4.setPlayer(mPlayer4);
        setPlayPause(true, 4);
        executeListener(4);
    }

    /**
     * Same construction as player 3, for player 5.
     */
    private void initializePlayer5(String videoURL) {
        DataSource.Factory dataSourceFactory =
                new DefaultDataSource.Factory(SubscriptionActivity.this,
                        new DefaultHttpDataSource.Factory().setUserAgent(getUserAgent()));
        mTrackSelector = getTrackSelector(0);
        boolean preferExtensionDecoders = false;
        RenderersFactory renderersFactory =
                ExoPlayUtils.buildRenderersFactory(SubscriptionActivity.this, preferExtensionDecoders);
        MediaSource.Factory mediaSourceFactory =
                new DefaultMediaSourceFactory(dataSourceFactory);
        mPlayer5 = new ExoPlayer.Builder(SubscriptionActivity.this, renderersFactory)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(mTrackSelector)
                .setReleaseTimeoutMs(Constants.PLAYER_RELEASE_TIMEOUT)
                .build();
        mPlayerView5.setPlayer(mPlayer5);
        setPlayPause(true, 5);
        executeListener(5);
    }

    /**
     * Same construction as player 3, for player 6.
     */
    private void initializePlayer6(String videoURL) {
        DataSource.Factory dataSourceFactory =
                new DefaultDataSource.Factory(SubscriptionActivity.this,
                        new DefaultHttpDataSource.Factory().setUserAgent(getUserAgent()));
        mTrackSelector = getTrackSelector(0);
        boolean preferExtensionDecoders = false;
        RenderersFactory renderersFactory =
                ExoPlayUtils.buildRenderersFactory(SubscriptionActivity.this, preferExtensionDecoders);
        MediaSource.Factory mediaSourceFactory =
                new DefaultMediaSourceFactory(dataSourceFactory);
        mPlayer6 = new ExoPlayer.Builder(SubscriptionActivity.this, renderersFactory)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(mTrackSelector)
                .setReleaseTimeoutMs(Constants.PLAYER_RELEASE_TIMEOUT)
                .build();
        mPlayerView6.setPlayer(mPlayer6);
        setPlayPause(true, 6);
        executeListener(6);
    }

    /**
     * Same construction as player 3, for player 7.
     */
    private void initializePlayer7(String videoURL) {
        DataSource.Factory dataSourceFactory =
                new DefaultDataSource.Factory(SubscriptionActivity.this,
                        new DefaultHttpDataSource.Factory().setUserAgent(getUserAgent()));
        mTrackSelector = getTrackSelector(0);
        boolean preferExtensionDecoders = false;
        RenderersFactory renderersFactory =
                ExoPlayUtils.buildRenderersFactory(SubscriptionActivity.this, preferExtensionDecoders);
        MediaSource.Factory mediaSourceFactory =
                new DefaultMediaSourceFactory(dataSourceFactory);
        mPlayer7 = new ExoPlayer.Builder(SubscriptionActivity.this, renderersFactory)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(mTrackSelector)
                .setReleaseTimeoutMs(Constants.PLAYER_RELEASE_TIMEOUT)
                .build();
        mPlayerView7.setPlayer(mPlayer7);
        setPlayPause(true, 7);
        executeListener(7);
    }

    /**
     * mode is the player number, 1 to 7. A missing player is skipped, and any other number does
     * nothing.
     */
    public void setPlayPause(boolean play, int mode) {
        if (mode == 1) {
            if (mPlayer1 != null) {
                mPlayer1.setPlayWhenReady(play);
                mPlayer1.getPlaybackState();
            }
        }

        if (mode == 2) {
            if (mPlayer2 != null) {
                mPlayer2.setPlayWhenReady(play);
                mPlayer2.getPlaybackState();
            }
        }

        if (mode == 3) {
            if (mPlayer3 != null) {
                mPlayer3.setPlayWhenReady(play);
                mPlayer3.getPlaybackState();
            }
        }

        if (mode == 4) {
            if (mPlayer4 != null) {
                mPlayer4.setPlayWhenReady(play);
                mPlayer4.getPlaybackState();
            }
        }

        if (mode == 5) {
            if (mPlayer5 != null) {
                mPlayer5.setPlayWhenReady(play);
                mPlayer5.getPlaybackState();
            }
        }

        if (mode == 6) {
            if (mPlayer6 != null) {
                mPlayer6.setPlayWhenReady(play);
                mPlayer6.getPlaybackState();
            }
        }

        if (mode == 7) {
            if (mPlayer7 != null) {
                mPlayer7.setPlayWhenReady(play);
                mPlayer7.getPlaybackState();
            }
        }
    }

    /**
     * Adds a listener to one of players 3 to 7 that shows its spinner while buffering or ended and
     * hides it when ready. Any other mode adds nothing.
     */
    private void executeListener(int mode) {
        if (mode == 3) {
            mPlayer3.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Player.Listener.super.onPlaybackStateChanged(playbackState);
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            loading3.setVisibility(View.VISIBLE);
                            break;

                        case Player.STATE_READY:
                            loading3.setVisibility(View.INVISIBLE);
                            break;

                        case Player.STATE_ENDED:
                            loading3.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        } else if (mode == 4) {
            mPlayer4.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Player.Listener.super.onPlaybackStateChanged(playbackState);
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            loading4.setVisibility(View.VISIBLE);
                            break;

                        case Player.STATE_READY:
                            loading4.setVisibility(View.INVISIBLE);
                            break;

                        case Player.STATE_ENDED:
                            loading4.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        } else if (mode == 5) {
            mPlayer5.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Player.Listener.super.onPlaybackStateChanged(playbackState);
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            loading5.setVisibility(View.VISIBLE);
                            break;

                        case Player.STATE_READY:
                            loading5.setVisibility(View.INVISIBLE);
                            break;

                        case Player.STATE_ENDED:
                            loading5.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        } else if (mode == 6) {
            mPlayer6.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Player.Listener.super.onPlaybackStateChanged(playbackState);
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            loading6.setVisibility(View.VISIBLE);
                            break;

                        case Player.STATE_READY:
                            loading6.setVisibility(View.INVISIBLE);
                            break;

                        case Player.STATE_ENDED:
                            loading6.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        } else if (mode == 7) {
            mPlayer7.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Player.Listener.super.onPlaybackStateChanged(playbackState);
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            loading7.setVisibility(View.VISIBLE);
                            break;

                        case Player.STATE_READY:
                            loading7.setVisibility(View.INVISIBLE);
                            break;

                        case Player.STATE_ENDED:
                            loading7.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Sets player 1's label to "number | name | program", for example "105 | News | Evening
     * Report". The work is posted to the UI thread, so any thread may call this.
     */
    private void setVideoTitlePlayer1(ChannelDataModel channelDataModel, String videoTitle, String description) {
        runOnUiThread(() -> {
            stringDecode(txtVideoTitle1, channelDataModel.getChannelNumber() + " | " + channelDataModel.getChannelName() + " | " + videoTitle);
        });
    }

    /**
     * Same label format for player 2.
     */
    private void setVideoTitlePlayer2(ChannelDataModel channelDataModel, String videoTitle, String description) {
        runOnUiThread(() -> {
            stringDecode(txtVideoTitle2, channelDataModel.getChannelNumber() + " | " + channelDataModel.getChannelName() + " | " + videoTitle);
        });
    }

    /**
     * UpdateChannel use to update the channel infomation on selected player
     *
     * @param player       player position
     * @param channel      selected channel date model
     * @param channelEvent selected channel events
     */
    public void updateChannel(int player, ChannelDataModel channel, ChannelEvent channelEvent) {
        // For player 1, the stored pair, ID and title are replaced and the old stream stopped.
        // Then either the not-subscribed overlay is shown, or the new stream is prepared and
        // player 1 made audible. Either way, the new channel is then reported to the server with
        // the saved player number. Player 2 does the same and also saves itself as the selected
        // player when subscribed.
        Logger.e("updateChannel->player=" + player + ", channel=" + channel + ", event=" + channelEvent);
        if (player == 1) {
            channelDataModel1 = channel;
            SubscriptionActivity.channelEvent1 = channelEvent;
            videoChannelID = channelDataModel1.getChannel_id() + "";
            setVideoTitlePlayer1(channelDataModel1, channelEvent.getTitle(), channelEvent.getDescription());

            if (mPlayer1 != null) {
                // Stopping and clearing first keeps the old stream from playing under the overlay.
                mPlayer1.stop();
                mPlayer1.clearMediaItems();
            }

            if (channelDataModel1.getSubscribed().equalsIgnoreCase("false")) {
                nfContainer1.setVisibility(View.VISIBLE);
                nfChannelName1.setText(channelDataModel1.getChannelName());
                nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                loading1.setVisibility(View.GONE);
            } else {
                nfContainer1.setVisibility(View.GONE);
                setVolumeControl(VolumeState.ON, 1);
                setVolumeControl(VolumeState.OFF, 2);

                StreamDataModel streamDataModel = activity.getStreamData(channelDataModel1.getChannelId());
                channelDataModel1.setPlayback_url(getEdgeCacheUrl(streamDataModel));
                videoUrl = getEdgeCacheUrl(streamDataModel);

                Logger.e("Update Channel on Player#1: " + streamDataModel);
                MediaItem mediaItem = exoPlayUtils.createMediaItem(getEdgeCacheUrl(streamDataModel), channelDataModel1.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
                if (mPlayer1 != null) {
                    mPlayer1.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));
                    mPlayer1.setPlayWhenReady(true);
                    mPlayer1.prepare();
                }
            }
            StreamDataModel streamDataModel = getStreamData(channelDataModel1.getChannelId());
            // Reported with the saved player number, which this branch does not change.
            updateChannels(String.valueOf(channelDataModel1.getChannelId()), getEdgeCacheUrl(streamDataModel), String.valueOf(AppPreferences.loadPlayer(activity)), channelDataModel1.getChannelName(), String.valueOf(channelDataModel1.getChannelNumber()));
        } else if (player == 2) {
            channelDataModel = channel;
            SubscriptionActivity.channelEvent = channelEvent;
            // Player 2's ID is kept in videoChannelID1.
            videoChannelID1 = channelDataModel.getChannel_id() + "";
            setVideoTitlePlayer2(channelDataModel, SubscriptionActivity.channelEvent.getTitle(), SubscriptionActivity.channelEvent.getDescription());

            if (mPlayer2 != null) {
                mPlayer2.stop();
                mPlayer2.clearMediaItems();
            }

            if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                nfContainer2.setVisibility(View.VISIBLE);
                nfChannelName2.setText(channel.getChannelName());
                nfChannelSubscribed2.setText(R.string.not_subscribed_msg);
                loading2.setVisibility(View.GONE);
            } else {
                // Subscribed: hide the overlay and switch player 2 to the new stream.
                nfContainer2.setVisibility(View.GONE);
                StreamDataModel streamDataModel = activity.getStreamData(channelDataModel.getChannelId());
                channelDataModel.setPlayback_url(getEdgeCacheUrl(streamDataModel));
                videoUrl1 = getEdgeCacheUrl(streamDataModel);

                Logger.e("Update Channel on Player#2: " + streamDataModel);
                MediaItem mediaItem = exoPlayUtils.createMediaItem(getEdgeCacheUrl(streamDataModel), channelDataModel.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
                if (mPlayer2 != null) {
                    mPlayer2.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));
                    mPlayer2.setPlayWhenReady(true);
                    mPlayer2.prepare();
                }
                setVolumeControl(VolumeState.ON, 2);
                setVolumeControl(VolumeState.OFF, 1);
                // Only player 2's subscribed path saves the selection here.
                AppPreferences.savePlayer(activity, "PLAYER_PREF", 2);
            }
            StreamDataModel streamDataModel = getStreamData(channelDataModel.getChannelId());
            updateChannels(String.valueOf(channelDataModel.getChannelId()), getEdgeCacheUrl(streamDataModel), String.valueOf(AppPreferences.loadPlayer(activity)), channelDataModel.getChannelName(), String.valueOf(channelDataModel.getChannelNumber()));
        }
    }

    /**
     * updateClock method use for showing the current time in the clock text
     */
    private void updateClock() {
        // Formats the current time as hh:mm a, for example 08:05 PM. The text is set on the UI
        // thread because the scheduler calls this method from a pool thread.
        final Calendar c = Calendar.getInstance();
        final DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        runOnUiThread(() -> currentTime.setText(dateFormat.format(c.getTime())));
    }

    /**
     * setData method use for setting up data on activity
     */
    private void setData() {
        // Prepares the guide from the intent and builds the time bar and channel list. An EVENT
        // and CHANNEL pair from the intent goes to the saved player's static pair and the info
        // panel. Slots and adapters are cleared before getTimebar and loadProgramGuide rebuild
        // them, and the shared key listener is attached at the end.
        int channelNo = -1;
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("EVENT") && getIntent().hasExtra("CHANNEL")) {
                if (AppPreferences.loadPlayer(activity) == 1) {
                    channelEvent1 = (ChannelEvent) getIntent().getExtras().getSerializable("EVENT");
                    channelDataModel1 = (ChannelDataModel) getIntent().getExtras().getSerializable("CHANNEL");
                    updateInfoWindow(channelDataModel1, channelEvent1);
                } else if (AppPreferences.loadPlayer(activity) == 2) {
                    channelEvent = (ChannelEvent) getIntent().getExtras().getSerializable("EVENT");
                    channelDataModel = (ChannelDataModel) getIntent().getExtras().getSerializable("CHANNEL");
                    updateInfoWindow(channelDataModel, channelEvent);
                }
            }
            isFocusOnEPG = getIntent().getBooleanExtra("isFocusOnEPG", false);
            // channelId defaults to -1. loadProgramGuide below is called without focus, so the
            // value does not move focus.
            channelNo = getIntent().getIntExtra("channelId", -1);
        }
        updateClock();

        setHeaderMenuStyle(horizontalGridView, "3");
        ImageView menuButton = findViewById(R.id.menuButton);
        View menuSelector = findViewById(R.id.menuSelector);
        setHeaderToasterStyle(menuButton, menuSelector);

        // The expand icon is gray until focused. Focus tints it with the style's focus color
        // (default #ec7a08) or the theme accent, and re-highlights the selected player.
        btnExpand.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorMidGray, getTheme())));
        btnExpand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (SplashActivity.mStyleModel != null) {
                        if (SplashActivity.mStyleModel.getGlobals() != null) {
                            StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                            if (styleBody != null) {
                                btnExpand.setImageTintList(ColorStateList.valueOf(Color.parseColor(checkValueIsNull(styleBody.getFocusColor(), "#ec7a08"))));
                            } else {
                                btnExpand.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent, getTheme())));
                            }
                        }
                    } else {
                        btnExpand.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent, getTheme())));
                    }
                    highlightSelectedPlayer();
                } else {
                    btnExpand.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorMidGray, getTheme())));
                }
            }
        });

        btnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandPlayer();
            }
        });

        // Cleared here because getTimebar appends to timeSlot rather than replacing it.
        timeSlot.clear();
        hgvSmallTimebar.setAdapter(null);
        rcvSmallGuide.setAdapter(null);

        // The four-hour window is used while only the download's first hours are stored
        // (FetchEPGWorker sets the flag until the first whole day is in).
        is4HoursEPGDownloaded = AppPreferences.getBoolean(activity, "isSingleDayDataDownloaded");

        // getTimebar works on a background thread, so the time bar may fill after the guide is set
        // up.
        getTimebar();
        loadProgramGuide(false, channelNo);

        // One key listener serves both players, the expand button and the header grid.
        mPlayerView1.setOnKeyListener(onKeyListener);
        mPlayerView2.setOnKeyListener(onKeyListener);
        btnExpand.setOnKeyListener(onKeyListener);
        horizontalGridView.setOnKeyListener(onKeyListener);
    }

    /**
     * getTimebar method use for get all time bar list and set to timebar adapter
     */
    public void getTimebar() {
        // Computes the half-hour slots on a background thread, then on the main thread appends
        // them to timeSlot, gives the time bar a new adapter and installs the load-more listener.
        // The first slot starts at the current half hour, and startingTime takes that value when
        // it is still 0.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            ArrayList<Long> newSlots = new ArrayList<>();
            try {
                Calendar calendarStart = Calendar.getInstance();
                calendarStart.setTime(calendarStart.getTime());
                // Example: 19:47 rounds down to 19:30, and 19:12 rounds down to 19:00.
                if (calendarStart.get(Calendar.MINUTE) >= 30) {
                    calendarStart.set(Calendar.MINUTE, 30);
                } else {
                    calendarStart.set(Calendar.MINUTE, 0);
                }
                calendarStart.set(Calendar.SECOND, 0);
                calendarStart.set(Calendar.MILLISECOND, 0);

                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTime(calendarStart.getTime());
                // Four-hour mode: starting at 19:30, the end is 23:30, giving eight slots from
                // 19:30 to 23:00.
                if (is4HoursEPGDownloaded) {
                    calendarEnd.add(Calendar.HOUR_OF_DAY, 4);
                    if (calendarEnd.get(Calendar.MINUTE) > 30) {
                        calendarEnd.add(Calendar.MINUTE, 30);
                    } else {
                        calendarEnd.add(Calendar.MINUTE, 0);
                    }
                    calendarEnd.add(Calendar.SECOND, 0);
                } else {
                    // Day mode ends at 23:59:59 today, or at 23:59:59 tomorrow when six hours or
                    // less are left. Example: from 19:30 only 4 h 29 min 59 s remain, so the bar
                    // runs through tomorrow and holds 57 slots, nine today and 48 tomorrow.
                    calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
                    calendarEnd.set(Calendar.MINUTE, 59);
                    calendarEnd.set(Calendar.SECOND, 59);

                    // If at most 6 hours are left in the day
                    if ((calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis()) <= (6 * 60 * 60 * 1000)) {
                        calendarEnd.add(Calendar.DAY_OF_MONTH, 1);  // next day
                    }
                }

                // Adds each slot start until the start reaches the end.
                while (calendarEnd.after(calendarStart)) {
                    newSlots.add(calendarStart.getTimeInMillis());
                    if (startingTime == 0) {
                        startingTime = calendarStart.getTimeInMillis();
                    }
                    calendarStart.add(Calendar.MINUTE, 30);
                }
                // The end of the bar is the point from which load-more continues.
                endingTime = calendarEnd.getTimeInMillis();
            } catch (Exception e) {
                Logger.e(e);
            }

            handler.post(() -> {
                // Appended rather than replacing, so callers clear timeSlot first.
                timeSlot.addAll(newSlots);
                TimebarAdapter timebarAdapter = new TimebarAdapter(this, timeSlot, 0);
                hgvSmallTimebar.setAdapter(timebarAdapter);
                timebarAdapter.notifyDataSetChanged();


                if (timebarScrollListener != null) {
                    hgvSmallTimebar.removeOnScrollListener(timebarScrollListener);
                }
                timebarScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Sums the horizontal scroll into ChannelAdapter.scroll_timebaroffset,
                        // which refreshCarousal uses to scroll back; a zero dx resets the sum.
                        if (dx == 0) {
                            ChannelAdapter.scroll_timebaroffset = 0;
                        } else {
                            ChannelAdapter.scroll_timebaroffset += dx;
                        }

                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        int total = layoutManager.getItemCount();
                        final int currentLastItem = layoutManager.findLastVisibleItemPosition();

                        boolean isLoadMoreRequired = false;

                        // Load more when the shown program runs past the loaded end or the last
                        // slot is visible. With no current program, nothing is loaded.
                        if (currentEvent != null) {
                            if (currentEvent.getEventEnd() > endingTime) {
                                isLoadMoreRequired = true;
                            } else {
                                isLoadMoreRequired = (currentLastItem == total - 1);
                            }
                        }

                        if (isLoadMoreRequired) {
                            int count = DbManager.getInstance().getEventCount(currentEvent.channelId, currentEvent.getEventEnd());
                            // No stored events after the current program while the download is
                            // still Fetching: wait for the download instead of adding empty days.
                            if (count == 0 &&
                                    AppPreferences.getPrefs(activity, "isEPGDownloaded").equalsIgnoreCase("Fetching")) {
                                return;
                            }

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            Calendar end = Calendar.getInstance();
                            Calendar start = Calendar.getInstance();

                            end.setTimeInMillis(endingTime);
                            Logger.e("Ending = " + simpleDateFormat.format(end.getTime()));
                            // Stepping back half an hour keeps a 23:59:59 end on its own day
                            // before the day-end fields are set below.
                            end.add(Calendar.MINUTE, -30);

                            Logger.e("End = " + simpleDateFormat.format(end.getTime()) +
                                    " is4HoursEPGDownloaded=" + is4HoursEPGDownloaded +
                                    " isCurrentDayLoadingDone=" + isCurrentDayLoadingDone);

                            // First load in four-hour mode fills from the loaded end to the end of
                            // that day. Example: from a loaded end of 23:30, this adds the single
                            // slot 23:30 and moves endingTime to 23:59:59; later loads then take
                            // whole days.
                            if (is4HoursEPGDownloaded && !isCurrentDayLoadingDone) {
                                start.setTimeInMillis(endingTime);
                                end.set(Calendar.HOUR_OF_DAY, 23);
                                end.set(Calendar.MINUTE, 59);
                                end.set(Calendar.SECOND, 59);
                                if (start.get(Calendar.MINUTE) > 30) {
                                    start.add(Calendar.MINUTE, 30);
                                } else {
                                    start.add(Calendar.MINUTE, 0);
                                }

                                isCurrentDayLoadingDone = true;
                                Logger.e("11==> End = " + simpleDateFormat.format(end.getTime()) + ",Start=" + simpleDateFormat.format(start.getTime()));
                            } else {
                                // Next day, slots up to 23:59:59
                                end.set(Calendar.HOUR_OF_DAY, 23);
                                end.set(Calendar.MINUTE, 59);
                                end.set(Calendar.SECOND, 59);

                                end.add(Calendar.DAY_OF_MONTH, 1); // next day

                                // The slots run on from the loaded end. Example: an end of
                                // 23:59:59 on day N gives slots from 00:00 to 23:30 on day N+1.
                                start.setTimeInMillis(endingTime);
                                start.set(Calendar.SECOND, 0);
                                start.add(Calendar.MINUTE, 1);

                                Logger.e("1122 ?>> End = " + simpleDateFormat.format(end.getTime()) + ",Start=" + simpleDateFormat.format(start.getTime()));
                            }

                            while (end.after(start)) {
                                Logger.e("2>>" + simpleDateFormat.format(start.getTime()) + " is4HoursEPGDownloaded=" + is4HoursEPGDownloaded);
                                timeSlot.add(start.getTimeInMillis());
                                start.add(Calendar.MINUTE, 30);
                            }
                            endingTime = end.getTimeInMillis();
                            // Number of slots just appended. The posted notify inserts them after
                            // the old count.
                            final int inserted = timeSlot.size() - total;

                            hgvSmallTimebar.post(new Runnable() {
                                @Override
                                public void run() {
                                    hgvSmallTimebar.getAdapter().notifyItemRangeInserted(total, inserted);
                                }
                            });

                            // Each row collected in mHorizontalGridList is extended with the day
                            // that contains the new endingTime, read from the database. A day
                            // without events gets one placeholder event.
                            for (RecyclerView recyclerView1 : ChannelAdapter.mHorizontalGridList) {
                                if (recyclerView1.getAdapter() != null) {
                                    int pos = recyclerView1.getAdapter().getItemCount() - 1;

                                    if (pos >= 0) {
                                        ChannelEvent channelEvent1 = ((ChannelProgramAdapter) recyclerView1.getAdapter()).getItem(pos);
                                        // A row that already reaches the end of that day takes nothing
                                        // more (the rows are first loaded to the end of the time bar's
                                        // last day), so each day stands in it once.
                                        if (channelEvent1.getEventEnd() >= DbManager.getEndTime(endingTime)) {
                                            continue;
                                        }
                                        ArrayList<ChannelEvent> masterArrayList = new ArrayList<>();
                                        masterArrayList.addAll(DbManager.getInstance().getDayWise(channelEvent1.getChannelId(), DbManager.getStartTime(endingTime), DbManager.getEndTime(endingTime)));

                                        if (masterArrayList.size() == 0) {
                                            masterArrayList.add(generateNoBroadcastingEvent(activity, DbManager.getStartTime(endingTime), DbManager.getEndTime(endingTime), channelEvent1.getChannelId()));
                                        }

                                        if (masterArrayList.size() > 0) {
                                            // The day's last event is cut so it ends at the day's
                                            // end. Example: an event ending 00:30 the next day
                                            // against a day end of 23:59:59 differs by 30 min 1 s,
                                            // so its duration drops by 30 minutes.
                                            ChannelEvent modify = masterArrayList.get(masterArrayList.size() - 1);

                                            if (modify.getEventEnd() >= DbManager.getEndTime(endingTime)) {
                                                long diff = Math.abs(modify.getEventEnd() - DbManager.getEndTime(endingTime));
                                                int min = (int) ((diff / 1000) / 60);
                                                modify.setDuration(modify.getDuration() - min);
                                                Logger.d("update LastEvent -> " + channelEvent1.getChannelNumber() + " --> " + modify.getTitle() +
                                                        " duration=" + modify.getDuration() + " start=" + modify.getProgramstart() +
                                                        " end=" + modify.getProgramend());
                                            }
                                            masterArrayList.set(masterArrayList.size() - 1, modify);

                                            ChannelProgramAdapter channelProgramAdapter = (ChannelProgramAdapter) recyclerView1.getAdapter();
                                            channelProgramAdapter.addItems(masterArrayList);
                                            final int finalPos = pos;
                                            // The old last item is refreshed and the rest are
                                            // inserted after it, after the current layout pass.
                                            recyclerView1.post(() -> {
                                                channelProgramAdapter.notifyItemChanged(finalPos);
                                                channelProgramAdapter.notifyItemRangeInserted(finalPos + 1, masterArrayList.size() - 1);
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
     * fillChannel method use for set up the channel on epg page
     *
     * @param setFocus  Set focus on the guid
     * @param channelId Channel id
     */
    private void fillChannel(boolean setFocus, int channelId) {
        // The saved filter chooses the channel list: getAscChannel for 3, getDescChannels for 4,
        // getFavoriteChannels for 2, getAllChannels for 0 and getChannels otherwise. The query
        // runs on a background thread, the adapter is set on the UI thread, and the requested row
        // is focused one second later.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ArrayList<ChannelDataModel> mChannelList = new ArrayList<>();
            int filterVal = AppPreferences.loadFilter(activity);
            if (filterVal == 3) {
                mChannelList.addAll(DbManager.getInstance().getAscChannel());
            } else if (filterVal == 4) {
                mChannelList.addAll(DbManager.getInstance().getDescChannels());
            } else if (filterVal == 2) {
                mChannelList.addAll(DbManager.getInstance().getFavoriteChannels());
            } else if (filterVal == 0) {
                mChannelList.addAll(DbManager.getInstance().getAllChannels());
            } else {
                mChannelList.addAll(DbManager.getInstance().getChannels());
            }

            // subscriptionPlaylist is rebuilt from the same list the guide shows.
            subscriptionPlaylist = new PlaylistChannel();
            subscriptionPlaylist.add(mChannelList);

            runOnUiThread(() -> {

                channelAdapter = new ChannelAdapter(this, mChannelList, hgvSmallTimebar);
                channelAdapter.setChannelListener(this);
                rcvSmallGuide.setAdapter(channelAdapter);

                Logger.e("EPG Focus-->setting adapter");

                // The row is focused only when the caller asked for it.
                new Handler().postDelayed(() -> {
                    Logger.e("EPG Focus-->loadProgramGuide setFocus=" + setFocus + " ChannelId=" + channelId);
                    if (setFocus) {
                        resetEPGFocus(channelId);
                    }
                }, 1000);

                channelAdapter.notifyDataSetChanged();
            });
        });
    }

    /**
     * Shows the progress view, labels the day in EEE MM/dd form and, when the database holds
     * channels, swaps to the guide and fills it. With no channels the progress view stays up until
     * a later call, such as the one from the EPG-changed broadcast.
     */
    public void loadProgramGuide(final boolean setFocus, final int channelNo) {

        int channelCount = 0;
        findViewById(R.id.layGuideProgress).setVisibility(View.VISIBLE);
        findViewById(R.id.layGuideContainer).setVisibility(View.GONE);
        TextView txtProgramTime = findViewById(R.id.txtProgramTime);
        txtProgramTime.setText(new SimpleDateFormat("EEE MM/dd").format(new Date()));
        channelCount = DbManager.getInstance().getChannelCount();

        if (channelCount > 0) {
            findViewById(R.id.layGuideContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.layGuideProgress).setVisibility(View.GONE);
            fillChannel(setFocus, channelNo);
        }
    }

    /**
     * Binds every view field and configures players 1 and 2 (no controller, fill resize) and the
     * guide lists. customScrollListener must already exist because it is added to rcvSmallGuide at
     * the end.
     */
    private void Init() {
        subscriptionContainer = findViewById(R.id.subscriptionContainer);
        topHeader = findViewById(R.id.topHeader);
        txtExpand = findViewById(R.id.txtExpand);
        mTxtChannelChanger = findViewById(R.id.txtChannelChanger);
        amazonLayout = findViewById(R.id.amazonLayout);
        androidtvLayout = findViewById(R.id.androidtvLayout);

        horizontalGridView = findViewById(R.id.widget_grid_view);
        eventPoster = findViewById(R.id.eventPoster);
        currentTime = findViewById(R.id.currentTime);
        currentTime.setTypeface(getFont());

        mPlayerView1 = findViewById(R.id.player1);
        mPlayerView1.setUseController(false);
        mPlayerView1.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        mPlayerView2 = findViewById(R.id.player2);
        mPlayerView2.setUseController(false);
        mPlayerView2.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        
        loading1 = findViewById(R.id.loading1);
        loading2 = findViewById(R.id.loading2);
        txtVideoTitle1 = findViewById(R.id.txtVideoTitle1);
        txtVideoTitle2 = findViewById(R.id.txtVideoTitle2);
        txtVideoTitle1.setTypeface(getFont());
        txtVideoTitle2.setTypeface(getFont());

        mPlayerView3 = findViewById(R.id.player3);
        mPlayerView4 = findViewById(R.id.player4);
        mPlayerView5 = findViewById(R.id.player5);
        mPlayerView6 = findViewById(R.id.player6);
        mPlayerView7 = findViewById(R.id.player7);
        loading3 = findViewById(R.id.loading3);
        loading4 = findViewById(R.id.loading4);
        loading5 = findViewById(R.id.loading5);
        loading6 = findViewById(R.id.loading6);
        loading7 = findViewById(R.id.loading7);
        txtVideoTitle3 = findViewById(R.id.txtVideoTitle3);
        txtVideoTitle4 = findViewById(R.id.txtVideoTitle4);
        txtVideoTitle5 = findViewById(R.id.txtVideoTitle5);
        txtVideoTitle6 = findViewById(R.id.txtVideoTitle6);
        txtVideoTitle7 = findViewById(R.id.txtVideoTitle7);
        txtVideoTitle3.setTypeface(getFont());
        txtVideoTitle4.setTypeface(getFont());
        txtVideoTitle5.setTypeface(getFont());
        txtVideoTitle6.setTypeface(getFont());
        txtVideoTitle7.setTypeface(getFont());

        txtChannelTitle = findViewById(R.id.txtChannelTitle);
        txtChannelDescription = findViewById(R.id.txtChannelDescription);
        txtChannelGenre = findViewById(R.id.txtChannelGenre);
        txtChannelCast = findViewById(R.id.txtChannelCast);
        txtChannelWTVE = findViewById(R.id.txtChannelWTVE);
        txtChannelInfo = findViewById(R.id.txtChannelInfo);
        txtProgramTime = findViewById(R.id.txtProgramTime);
        imgChannelLogo = findViewById(R.id.imgChannelLogo);

        nfContainer1 = findViewById(R.id.nfContainer1);
        nfContainer2 = findViewById(R.id.nfContainer2);
        nfChannelName1 = findViewById(R.id.nfChannelName1);
        nfChannelName2 = findViewById(R.id.nfChannelName2);
        nfChannelSubscribed1  = findViewById(R.id.nfChannelSubscribed1);
        nfChannelSubscribed2 = findViewById(R.id.nfChannelSubscribed2);

        txtChannelTitle.setTypeface(getFont());
        txtChannelDescription.setTypeface(getFont());
        txtChannelGenre.setTypeface(getFont());
        txtChannelCast.setTypeface(getFont());
        txtChannelWTVE.setTypeface(getFontBold());
        txtChannelInfo.setTypeface(getFont());

        nfChannelName1.setTypeface(getFont());
        nfChannelName2.setTypeface(getFont());
        nfChannelSubscribed1.setTypeface(getFont());
        nfChannelSubscribed2.setTypeface(getFont());
        //expand guide
        btnExpand = findViewById(R.id.btnExpand);
        expandContainer = findViewById(R.id.expandContainer);
        programTimeContainer = findViewById(R.id.programTimeContainer);
        hgvSmallTimebar = findViewById(R.id.hgvSmallTimebar);
        // The time bar scrolls horizontally.
        hgvSmallTimebar.setLayoutManager(new LinearLayoutManager(SubscriptionActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rcvSmallGuide = findViewById(R.id.rcvSmallGuide);
        // WINDOW_ALIGN_BOTH_EDGE aligns the selection window to both list edges.
        rcvSmallGuide.setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE);
        layGuideContainer  = findViewById(R.id.layGuideContainer);
        verticalTimeLine = findViewById(R.id.verticalTimeLine);
        horizontalTimeLine = findViewById(R.id.horizontalTimeLine);
        diamondViewTimeLine = findViewById(R.id.diamondTimeLine);
        rcvSmallGuide.addOnScrollListener(customScrollListener);
    }

    /**
     * Final teardown, also run by onDestroy. isPause is set first so scheduled tasks and callbacks
     * stop touching the players. Then the players and their views are released, the watchdog and
     * the scheduler are stopped, and the receiver is unregistered.
     */
    @Override
    public void destroy() {
        isPause = true;
        releasePlayer();
        removeAllPlayerViews();

        watchFeatureHelper.stopHandlers();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        if (epgDataReceiver != null) {
            unregisterReceiver(epgDataReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy();
    }

    /**
     * The watchdog stops on every pause. The rest runs only for an ordinary pause: it marks the
     * screen paused, drops the focused-channel observer that onResume adds and releases the
     * players. Exits through finishSubscriptionActivity skip it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        watchFeatureHelper.stopHandlers();
        if(isRequiredToPause) {
            isPause = true;
            DataUtils.getInstance().getFocusedChannel().removeObservers(this);
            releasePlayer();
        }
    }



    /**
     * Releases player 1 through ExoPlayUtils. On success, the player, its view binding and the
     * track selector are cleared. On failure, the reference is kept and the player paused and
     * stopped, so a later call can try the release again.
     */
    public void releasePlayer1(){
        try {
            if (mPlayer1 != null) {
                boolean isReleased = ExoPlayUtils.releasePlayer(mPlayer1, mPlayerView1);
                if (isReleased) {
                    mPlayer1 = null;
                    mPlayerView1.setPlayer(null);
                    mTrackSelector = null;
                    Logger.e("Subscription Player1 is released");
                } else {
                    ExceptionHandler.recordException(new Exception("Subscription Player1 is not released properly =>" + mPlayer1));
                    if (mPlayer1 != null) {
                        try {
                            mPlayer1.pause();
                            mPlayer1.stop();
                        } catch (Exception e) {
                            ExceptionHandler.recordException(e);
                        }
                    }
                }
            }
        } catch (Exception e){
            Logger.e(e);
        }
    }

    /**
     * Same release steps for player 2.
     */
    public void releasePlayer2(){
        try {
            if (mPlayer2 != null) {
                boolean isReleased = ExoPlayUtils.releasePlayer(mPlayer2, mPlayerView2);
                if (isReleased) {
                    mPlayer2 = null;
                    mPlayerView2.setPlayer(null);
                    mTrackSelector = null;
                    Logger.e("Subscription Player2 is released");
                } else {
                    ExceptionHandler.recordException(new Exception("Subscription Player2 is not released properly =>" + mPlayer2));
                    if (mPlayer2 != null) {
                        try {
                            mPlayer2.pause();
                            mPlayer2.stop();
                        } catch (Exception e) {
                            ExceptionHandler.recordException(e);
                        }
                    }
                }
            }
        } catch (Exception e){
            Logger.e(e);
        }
    }

    /**
     * Releases all seven players, each in its own try so one failure does not stop the rest.
     * Players 1 and 2 also get a black surface background so no last frame stays visible;
     * resetFrame clears it once a new stream is ready.
     */
    private void releasePlayer() {
        try {
            if (mPlayer1 != null) {
                releasePlayer1();
                clearOldFrame(mPlayerView1);
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.handleException(e);
        }
        try {
            if (mPlayer2 != null) {
                releasePlayer2();
                clearOldFrame(mPlayerView2);
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.handleException(e);
        }
        Logger.e("Player: Release both player in subscription landing");

        try {
            if (mPlayer3 != null) {
                // Players 3 to 7 are released inline with the same success and failure handling.
                boolean isReleased = ExoPlayUtils.releasePlayer(mPlayer3, mPlayerView3);
                if (isReleased) {
                    mPlayer3.release();
                    mPlayer3 = null;
                    mPlayerView3.setPlayer(null);
                    Logger.e("SubscriptionActivity Player 3 is Released");
                } else {
                    ExceptionHandler.recordException(new Exception("Subscription Player3 is not released properly =>" + mPlayer3));
                    if (mPlayer3 != null) {
                        try {
                            mPlayer3.pause();
                            mPlayer3.stop();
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
        try {
            if (mPlayer4 != null) {
                boolean isReleased = ExoPlayUtils.releasePlayer(mPlayer4, mPlayerView4);
                if (isReleased) {
                    mPlayer4.release();
                    mPlayer4 = null;
                    mPlayerView4.setPlayer(null);
                    Logger.e("SubscriptionActivity Player 4 is Released");
                } else {
                    ExceptionHandler.recordException(new Exception("Subscription Player4 is not released properly =>" + mPlayer4));
                    if (mPlayer4 != null) {
                        try {
                            mPlayer4.pause();
                            mPlayer4.stop();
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
        try {
            if (mPlayer5 != null) {
                boolean isReleased = ExoPlayUtils.releasePlayer(mPlayer5, mPlayerView5);
                if (isReleased) {
                    mPlayer5.release();
                    mPlayer5 = null;
                    mPlayerView5.setPlayer(null);
                    Logger.e("SubscriptionActivity Player 5 is Released");
                } else {
                    ExceptionHandler.recordException(new Exception("Subscription Player5 is not released properly =>" + mPlayer5));
                    if (mPlayer5 != null) {
                        try {
                            mPlayer5.pause();
                            mPlayer5.stop();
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
        try {
            if (mPlayer6 != null) {
                boolean isReleased = ExoPlayUtils.releasePlayer(mPlayer6, mPlayerView6);
                if (isReleased) {
                    mPlayer6.release();
                    mPlayer6 = null;
                    mPlayerView6.setPlayer(null);
                    Logger.e("SubscriptionActivity Player 6 is Released");
                } else {
                    ExceptionHandler.recordException(new Exception("Subscription Player6 is not released properly =>" + mPlayer6));
                    if (mPlayer6 != null) {
                        try {
                            mPlayer6.pause();
                            mPlayer6.stop();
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
        try {
            if (mPlayer7 != null) {
                boolean isReleased = ExoPlayUtils.releasePlayer(mPlayer7, mPlayerView7);
                if (isReleased) {
                    mPlayer7.release();
                    mPlayer7 = null;
                    mPlayerView7.setPlayer(null);
                    Logger.e("SubscriptionActivity Player 7 is Released");
                } else {
                    ExceptionHandler.recordException(new Exception("Subscription Player7 is not released properly =>" + mPlayer7));
                    if (mPlayer7 != null) {
                        try {
                            mPlayer7.pause();
                            mPlayer7.stop();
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

    /**
     * Only the program index is kept. mUpdateEPG auto-advances only while it is not -1.
     */
    public void setCurrentEventIndex(int currentEventIndex, int focusedEventChannelIndex) {
        this.currentEventIndex = currentEventIndex;
     }

    /**
     * Removes each player view's children on exit, each in its own try.
     */
    public void removeAllPlayerViews(){
        try {
            if(mPlayerView1 != null){
                mPlayerView1.removeAllViews();
            }
        } catch (Exception e){
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        try {
            if(mPlayerView2 != null){
                mPlayerView2.removeAllViews();
            }
        } catch (Exception e){
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        try {
            if(mPlayerView3 != null){
                mPlayerView3.removeAllViews();
            }
        } catch (Exception e){
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        try {
            if(mPlayerView4 != null){
                mPlayerView4.removeAllViews();
            }
        } catch (Exception e){
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        try {
            if(mPlayerView5 != null){
                mPlayerView5.removeAllViews();
            }
        } catch (Exception e){
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        try {
            if(mPlayerView6 != null){
                mPlayerView6.removeAllViews();
            }
        } catch (Exception e){
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        try {
            if(mPlayerView7 != null){
                mPlayerView7.removeAllViews();
            }
        } catch (Exception e){
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * On an ordinary resume, this rebuilds a stale guide, takes a channel handed over by another
     * screen, reloads the players and restarts the observer, clock and refresh. After an exit
     * through finishSubscriptionActivity the flag is false, and only the watchdog restarts. The
     * flag is then reset to true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.e("SubscriptionActivity " + isRequiredToPause);
        if (isRequiredToPause) {
            // Example: with startingTime at 19:30 and a resume at 20:05, 35 minutes have passed,
            // so the grid is rebuilt from the current half hour.
            long mCurrTime = Calendar.getInstance().getTimeInMillis();
            long mCurrDiffrence = (mCurrTime - startingTime);
            long minute = (mCurrDiffrence / (1000 * 60));
            if (minute > 30) {
                updateEPGGrid();
            }
            isPause = false;
            try {
                // A ChannelInfo left in DataUtils replaces the saved player's pair and is
                // consumed, so it applies only once.
                ChannelInfo channelInfo = DataUtils.getInstance().getChannelInfo();
                if (channelInfo != null) {
                    if (AppPreferences.loadPlayer(activity) == 1) {
                        channelEvent1 = channelInfo.getChannelEvent();
                        channelDataModel1 = channelInfo.getChannelDataModel();
                        updateInfoWindow(channelDataModel1, channelEvent1);
                    } else if (AppPreferences.loadPlayer(activity) == 2) {
                        channelEvent = channelInfo.getChannelEvent();
                        channelDataModel = channelInfo.getChannelDataModel();
                        updateInfoWindow(channelDataModel, channelEvent);
                    }
                    DataUtils.getInstance().setChannelInfo(null);
                    updatePlayerInfoOffline();
                }
                isgetSubscriptionChannelCalled = false;
                Logger.e("SubscriptionActivity channelDataModel=" + channelDataModel + ", channelEvent=" + channelEvent + ", channelDataModel1=" + channelDataModel1 + ", channelEvent1=" + channelEvent1);
                // With all four models known, the selected channel is reported and the players are
                // rebuilt from the reply. Otherwise the landing subscription is loaded from
                // scratch.
                if (channelDataModel != null && channelEvent != null && channelDataModel1 != null && channelEvent1 != null) {
                    if (AppPreferences.loadPlayer(activity) == 1) {
                        Logger.e("SubscriptionActivity getSubscriptionChannels() channelDataModel1=" + channelDataModel1 + ", channelEvent1=" + channelEvent1);
                        getSubscriptionChannels(channelDataModel1);
                    } else if (AppPreferences.loadPlayer(activity) == 2) {
                        Logger.e("SubscriptionActivity getSubscriptionChannels() channelDataModel=" + channelDataModel + ", channelEvent=" + channelEvent);
                        getSubscriptionChannels(channelDataModel);
                    }
                } else {
                    Logger.e("SubscriptionActivity getSubscription()");
                    getSubscription(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e);
            }
            // Observes the focused-channel value, where null or -1 means none. With a filter on,
            // the guide is reloaded and focuses that channel; otherwise focus moves to it
            // directly. onPause removes this observer.
            DataUtils.getInstance().getFocusedChannel().observe(this, integer -> {
                try {
                    Logger.e("EPG Focus---> getFocusedChannel()" + integer);
                    if (integer != null && integer != -1) {
                        boolean isFilterOn = false;
                        if (DataUtils.getInstance().getFilterStatus().getValue() != null) {
                            isFilterOn = DataUtils.getInstance().getFilterStatus().getValue();
                        }
                        Logger.e("EPG Focus---> getFocusedChannel()" + isFilterOn);
                        if (isFilterOn) {
                            loadProgramGuide(true, integer);
                        } else {
                            resetEPGFocus(integer);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            });
            updateClock();
            // Starts the clock and the guide refresh.
            startHandler();
        }
        startWatchHandler();
        isRequiredToPause = true;
        isPause = false;
    }

    /**
     * Runs the clock every second starting after one second, and the guide check every five
     * seconds starting now, on a pool of three threads created on first use.
     */
    private void startHandler() {
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newScheduledThreadPool(3);
        }
        scheduledExecutorService.scheduleWithFixedDelay(mUpdateClockTask, 1, 1, TimeUnit.SECONDS);
        scheduledExecutorService.scheduleWithFixedDelay(mUpdateEPG, 0, 5, TimeUnit.SECONDS);
    }

    /**
     * Selects the row of the given channel without requesting focus. The value is matched against
     * getChannel_id. getSelectedChannelIndex returns 0 for an unknown channel, so selectedIndex
     * stays -1 only when the adapter is not a ChannelAdapter or has no list.
     */
    private void showEPGGridAsSelectedPlayer(int channelNum) {
        Logger.e("EPG Focus---> showEPGGridAsSelectedPlayer()" + channelNum);
        int selectedIndex = -1;
        try {
            highlightSelectedPlayer();
            Logger.e("EPG Focus---> showEPGGridAsSelectedPlayer/()" + rcvSmallGuide.getAdapter() + " --> channelNum=" + channelNum);
            if (rcvSmallGuide.getAdapter() instanceof ChannelAdapter) {
                List<ChannelDataModel> allChannels = ((ChannelAdapter) rcvSmallGuide.getAdapter()).getmItem();
                if (allChannels != null) {
                    // Set selected index
                    selectedIndex = getSelectedChannelIndex(allChannels, channelNum);
                }
            }
            if (selectedIndex != -1) {
                rcvSmallGuide.setSelectedPosition(selectedIndex);
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * Gives focus to the row of the given channel ID. The lookup runs now, while the focus step is
     * posted to run after pending layout. It focuses the row if it is laid out; otherwise it
     * scrolls to the row and lets CustomScrollListener focus it.
     */
    private void resetEPGFocus(int channelNum) {
        Logger.e("EPG Focus---> resetEPGFocus()" + channelNum);
        int selectedIndex = -1;
        try {
            highlightSelectedPlayer();
            Logger.e("EPG Focus---> resetEPGFocus()" + rcvSmallGuide.getAdapter() + " --> channelNum=" + channelNum);
            if (rcvSmallGuide.getAdapter() instanceof ChannelAdapter) {
                List<ChannelDataModel> allChannels = ((ChannelAdapter) rcvSmallGuide.getAdapter()).getmItem();
                if (allChannels != null) {
                    // Set selected index
                    selectedIndex = getSelectedChannelIndex(allChannels, channelNum);
                }
            }
            if (selectedIndex != -1) {
                final int finalIndex = selectedIndex;
                rcvSmallGuide.post(() -> {
                    try {
                        View view = Objects.requireNonNull(rcvSmallGuide.getLayoutManager()).findViewByPosition(finalIndex);
                        if (view != null) {
                            view.requestFocus(View.FOCUS_DOWN);
                        } else {
                            Objects.requireNonNull(rcvSmallGuide.getLayoutManager()).scrollToPosition(finalIndex);
                            customScrollListener.setFocusIndex(finalIndex);
                            customScrollListener.setCustomScroll(true);
                        }
                    } catch (Exception e1) {
                        Logger.e(e1);
                        ExceptionHandler.recordException(e1);
                    }
                });
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * Finds the row whose channel number equals the typed number and focuses it after resetting
     * the time bar to its first slot. It returns true as soon as a row is found, before the posted
     * focus step runs, and false when none matches or an error occurs.
     */
    private boolean jumpToSelectedChannel(int channelNum) {
        try {
            int selectedIndex = -1;
            if (rcvSmallGuide.getAdapter() instanceof ChannelAdapter) {
                List<ChannelDataModel> allChannels = ((ChannelAdapter) rcvSmallGuide.getAdapter()).getmItem();
                if (allChannels != null) {
                    try {
                        for (int i = 0; i < allChannels.size(); i++) {
                            if (allChannels.get(i).getChannelNumber() == channelNum) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(e);
                    }
                }
            }
            Logger.e("Selected Index=" + selectedIndex);
            if (selectedIndex != -1) {
                final int finalSeletectedIndex = selectedIndex;
                rcvSmallGuide.post(() -> {
                    try {
                        if (rcvSmallGuide != null) {
                            hgvSmallTimebar.scrollToPosition(0);
                            View view = Objects.requireNonNull(rcvSmallGuide.getLayoutManager()).findViewByPosition(finalSeletectedIndex);
                            if (view != null) {
                                view.requestFocus(View.FOCUS_DOWN);
                            } else {
                                Objects.requireNonNull(rcvSmallGuide.getLayoutManager()).scrollToPosition(finalSeletectedIndex);
                                customScrollListener.setFocusIndex(finalSeletectedIndex);
                                customScrollListener.setCustomScroll(true);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                });
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
            return false;
        }
    }

    /**
     * Linear search by channel ID that returns the row index. Example: IDs [10, 22, 35] and 35
     * give 2; an unknown ID, or an error, gives 0, the first row.
     */
    private int getSelectedChannelIndex(List<ChannelDataModel> allChannels, int selectedChannelId) {
        int selectedIndex = 0;
        try {
            for (ChannelDataModel channelDataModel : allChannels) {
                if (selectedChannelId == channelDataModel.getChannel_id()) {
                    return selectedIndex;
                } else {
                    selectedIndex++;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return 0;
    }

    /**
     * Looks the channel up by ID. When it is not stored or the lookup fails, the first stored
     * channel stands in, and null comes back only when there are no channels.
     */
    private ChannelDataModel getSelectedChannelDataModel(int selectedChannelId) {
        try {
            ChannelDataModel selectedChannelDataModel = DbManager.getInstance().getChannelFromId(selectedChannelId);
            if (selectedChannelDataModel != null) {
                return selectedChannelDataModel;
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        ArrayList<ChannelDataModel> channelDataModelList = (ArrayList<ChannelDataModel>) DbManager.getInstance().getAllChannels();
        if (channelDataModelList.size() > 0) {
            return channelDataModelList.get(0);
        }
        return null;
    }

    /**
     * Back and idle exit: release the players and clear the channel handover, focused channel and
     * filter state shared through DataUtils. Then open LiveTVActivity in MODE 1 and finish without
     * onPause's pause work.
     */
    @Override
    public void handleOnBackPressed() {
        releasePlayer();
        removeAllPlayerViews();
        DataUtils.getInstance().setChannelInfo(null);
        DataUtils.getInstance().setFocusedChannel(-1);
        DataUtils.getInstance().setFilterStatus(false);
        Intent intent = new Intent(this, LiveTVActivity.class);
        intent.putExtra("MODE", 1);
        startActivity(intent);
        finishSubscriptionActivity();
    }

    private long generateResetTime(long programmStart) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(programmStart);
        // Seconds are kept. Example: 20:10:25 gives 20:30:25, and 20:45:00 gives 21:00:00.
        final int MINUTES = calendar.get(Calendar.MINUTE);
        // Round to the next :00 or :30
        if (MINUTES >= 30 && MINUTES <= 59) {
            // Hour + 1 and minutes 00
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            // Minutes 30
            calendar.set(Calendar.MINUTE, 30);
        }
        // get time in milliseconds
        return calendar.getTimeInMillis();
    }

    /**
     * Fills the info panel for a channel and event. It does nothing while paused, and a null event
     * becomes a placeholder for the current day span. The event becomes currentEvent only while it
     * has not ended. The time line is redrawn, and shown only when the program starts within the
     * first slot. The texts, duration, logo and poster follow.
     */
    public void updateInfoWindow(final ChannelDataModel mRequestedChannelID, ChannelEvent mEvent) {
        DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        if (isPause) return;

        if (mEvent == null) {
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            mEvent = generateNoBroadcastingEvent(activity, DbManager.getStartTime(timeInMillis), DbManager.getEndTime(timeInMillis), mRequestedChannelID != null ? mRequestedChannelID.getChannelId() : -1);
            if (mRequestedChannelID != null) {
                mEvent.setChannelNumber(mRequestedChannelID.getChannelId());
            }
        }
        try {
            Date mProgramStart = srcDf.parse(mEvent.getProgramstart());
            Date mProgramEnd = srcDf.parse(mEvent.getProgramend());
            Date now = new Date();
            boolean hasProgramEnded = now.after(mProgramEnd);
            if (hasProgramEnded) {
                currentEvent = null;
                currentEventIndex = -1;
            } else {
                currentEvent = mEvent;
                Logger.e("Setting Current Event=" + currentEvent);
            }

            drawTimeline();

            // Example: with startingTime at 19:30 the limit is 20:00. A program starting at 19:45
            // shows the line and scrolls the bar to its start, while one starting at 20:30 hides
            // it.
            long mTimeLineTime = mProgramStart.getTime();
            long mEndTime = startingTime + (30 * 60 * 1000);
            // check if time line is visible or not
            if (mTimeLineTime <= mEndTime) {
                verticalTimeLine.setVisibility(View.VISIBLE);
                diamondViewTimeLine.setVisibility(View.VISIBLE);
                hgvSmallTimebar.scrollToPosition(0);
            } else {
                verticalTimeLine.setVisibility(View.GONE);
                diamondViewTimeLine.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        if (mEvent != null) {
            stringDecode(txtChannelTitle, mEvent.getTitle());
            stringDecode(txtChannelDescription, mEvent.getDescription());
            // Genres appear only for a non-empty category list with non-blank text.
            if (mEvent.getEventCategory().size() > 0 && mEvent.getEventCategoryString().trim().length() > 0) {
                String genres = mEvent.getEventCategory().toString().replace(", ", ", ").replaceAll("[\\[.\\]]", "");
                stringDecode(txtChannelGenre, "Genre: " + genres);
                txtChannelGenre.setVisibility(View.VISIBLE);
            } else {
                txtChannelGenre.setVisibility(View.GONE);
            }
            // Cast names from all credits are joined into one line and cleaned like the genres.
            if (mEvent.getEventCredits().size() > 0) {
                List<String> names = new ArrayList<>();
                for (ChannelEventCredit channelEventCredit : mEvent.getEventCredits()) {
                    names.addAll(channelEventCredit.getName());
                }
                String actors = names.toString().replace(", ", ", ").replaceAll("[\\[.\\]]", "");
                stringDecode(txtChannelCast, "Cast: " + actors);
                txtChannelCast.setVisibility(View.VISIBLE);
            } else {
                txtChannelCast.setVisibility(View.GONE);
            }

            // The on-demand label uses the channel's epg_map_id here, while getSubscriptionInfo
            // uses the shortname.
            if (mRequestedChannelID != null && YFActivity.mAppChannelID.contains(String.valueOf(mRequestedChannelID.getEpg_map_id())) && mRequestedChannelID.getSubscribed().equalsIgnoreCase("true")) {
                txtChannelWTVE.setText(R.string.on_demand_this_channel);
                txtChannelWTVE.setVisibility(View.VISIBLE);
            } else {
                txtChannelWTVE.setVisibility(View.GONE);
            }
            try {
                Date programStart = srcDf.parse(mEvent.getProgramstart());
                Date programEnd = srcDf.parse(mEvent.getProgramend());
                DateFormat df = new SimpleDateFormat("EEE MM/dd");
                txtProgramTime.setText(df.format(programStart));
                // Same hours-and-minutes split as in getSubscriptionInfo; the year comes from the
                // event.
                long difference = programEnd.getTime() - programStart.getTime();
                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;
                long elapsedHours = difference / hoursInMilli;
                difference = difference % hoursInMilli;
                long elapsedMinutes = difference / minutesInMilli;
                String duration = String.format("%2dh %2dm", elapsedHours, elapsedMinutes);
                txtChannelInfo.setText(dateFormat.format(programStart) + " - " + dateFormat.format(programEnd) + " | " + duration + " | " + mEvent.getYear());
            } catch (ParseException e) {
                Logger.e(e);
                ExceptionHandler.recordException(e);
            }
            // The bird drawable serves as placeholder and error image for both the logo and the
            // poster.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_action_bird)
                    .error(R.drawable.ic_action_bird)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            if (mRequestedChannelID != null) {
                ImageLoader.loadImage(activity, getChannelLogoUrl(mRequestedChannelID), GenericTransitionOptions.with(R.anim.fade_in), requestOptions, imgChannelLogo);
            }
            ImageLoader.loadImage(activity, mEvent.getPoster(), GenericTransitionOptions.with(R.anim.fade_in), requestOptions, eventPoster);
        }
    }

    /**
     * Places the now line. Minutes since startingTime become pixels through
     * calculateScrollingDistance. The vertical line sits that far right of the channel column, the
     * diamond is centred on it, and the horizontal bar spans from the column to it. Example: a 200
     * px column, 5 px per minute and 12 minutes put the line at 260 px.
     */
    public void drawTimeline() {
        long mCurrTime = Calendar.getInstance().getTimeInMillis();
        Resources values = getResources();
        int timeline_beginOffset = (int) values.getDimension(R.dimen.small_timeline_diamond_size);
        DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        long mCurrDiffrence = (mCurrTime - startingTime);
        int minute = (int) (mCurrDiffrence / (1000 * 60));
        int actualScrollDistance = (int) calculateScrollingDistance(minute);

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) verticalTimeLine.getLayoutParams();
        lp1.setMargins((int) values.getDimension(R.dimen.small_channel_width) + actualScrollDistance, lp1.topMargin, lp1.rightMargin, lp1.bottomMargin);
        verticalTimeLine.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) diamondViewTimeLine.getLayoutParams();
        lp2.setMargins(((int) values.getDimension(R.dimen.small_channel_width) + actualScrollDistance) - (timeline_beginOffset / 2), lp2.topMargin, lp2.rightMargin, lp2.bottomMargin);
        diamondViewTimeLine.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) horizontalTimeLine.getLayoutParams();
        lp3.width = actualScrollDistance;
        lp3.setMargins((int) values.getDimension(R.dimen.small_channel_width), lp3.topMargin, timeline_beginOffset, lp3.bottomMargin);
        horizontalTimeLine.setLayoutParams(lp3);
    }


    /**
     * Puts the now line back at the channel column with a zero-width bar. The diamond sits one
     * pixel further right than drawTimeline's centring gives at zero minutes.
     */
    private void resetTimeLine() {
        Resources values = getResources();
        int timeline_beginOffset = (int) values.getDimension(R.dimen.small_timeline_diamond_size);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) verticalTimeLine.getLayoutParams();
        lp1.setMargins((int) values.getDimension(R.dimen.small_channel_width), lp1.topMargin, lp1.rightMargin, lp1.bottomMargin);
        verticalTimeLine.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) diamondViewTimeLine.getLayoutParams();
        lp2.setMargins(((int) getResources().getDimension(R.dimen.small_channel_width) - (timeline_beginOffset / 2)) + 1, lp2.topMargin, lp2.rightMargin, lp2.bottomMargin);
        diamondViewTimeLine.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) horizontalTimeLine.getLayoutParams();
        lp3.width = 0;
        lp3.setMargins((int) values.getDimension(R.dimen.small_channel_width), lp3.topMargin, timeline_beginOffset, lp3.bottomMargin);
        horizontalTimeLine.setLayoutParams(lp3);
    }

    /**
     * Only the end date is used: the result is true once the clock reaches it.
     */
    private boolean hasSlotEnded(final Date s, final Date e) {
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        return now.getTime() >= e.getTime();
    }

    /**
     * A black surface background hides a stale frame until resetFrame clears it.
     */
    private void clearOldFrame(PlayerView playerView) {
        playerView.getVideoSurfaceView().setBackgroundColor(Color.parseColor("#000000"));
    }

    private void resetFrame(PlayerView playerView) {
        playerView.getVideoSurfaceView().setBackgroundColor(Color.TRANSPARENT);
    }

    // Handles screen-off, player pause and EPG update broadcasts
    public class EPGDataReceiver extends BroadcastReceiver {

        /**
         * Screen off closes the still-watching dialog and releases the players without marking the
         * screen paused. The pause action stops the watchdog, marks the screen paused and releases
         * the players. A successful EPG change re-checks both players' channels in the database
         * and rebuilds the time bar and guide, while a failed one shows the broadcast's message.
         * Screen on matches none of the branches.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("Received =>" + intent.getAction() + "currentActivity=" + MyApplication.getCurrentActivityName());
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                if (watchFeatureHelper != null) {
                    watchFeatureHelper.closeDialog();
                }
                releasePlayer();
            } else {
                if (intent.getAction().equals("ACTION_EPG_PLAYER_PAUSE")) {
                    watchFeatureHelper.stopHandlers();
                    isRequiredToPause = true;
                    isPause = true;
                    releasePlayer();
                } else if (intent.getAction().equals("ACTION_EPG_CHANGED")) {
                    try {
                        if (intent.getStringExtra("result").equals("success")) {
                            try {
                                if (channelDataModel1 != null) {
                                    // This local variable hides the static player 2 field inside
                                    // player 1's block.
                                    ChannelDataModel channelDataModel = DbManager.getInstance().getChannelFromId(channelDataModel1.getChannelId());
                                    if (channelDataModel != null) {
                                        StreamDataModel streamData = activity.getStreamData(channelDataModel1.getChannelId());
                                        Logger.e("TopNav > Subscription > Player 1 > EPG Update Received -> Old Value " + channelDataModel1 + " New Value={" + channelDataModel + " Stream Data=" + streamData + "}");
                                        // Same subscription state and same stream URL: only the
                                        // title is refreshed. Otherwise player 1 takes the new
                                        // model and either shows the overlay or restarts on the
                                        // new stream.
                                        if (channelDataModel.getSubscribed().equals(channelDataModel1.getSubscribed()) && streamData.getStream_url().equals(channelDataModel1.getPlaybackUrl())) {
                                            try {
                                                // Subscription and stream unchanged: refresh the title from the current event
                                                ChannelEvent event = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                                Logger.e("TopNav > Subscription > Player 1 > EPG Update Received ->New Value=" + event);
                                                // Only an event with a positive event ID replaces
                                                // the title.
                                                if (event.getEventId() > 0) {
                                                    Logger.e("TopNav > Subscription > Player 1 > EPG Update Received Showing updated event ->New Value=" + event);
                                                    setVideoTitlePlayer1(channelDataModel, event.getTitle(), event.getDescription());
                                                }
                                            } catch (Exception e) {
                                                Logger.e(e);
                                            }
                                        } else {
                                            try {
                                                channelDataModel1 = channelDataModel;
                                                videoUrl = getEdgeCacheUrl(streamData);
                                                if (channelDataModel1.getSubscribed().equalsIgnoreCase("false")) {
                                                    nfContainer1.setVisibility(View.VISIBLE);
                                                    nfChannelName1.setText(channelDataModel1.getChannelName());
                                                    nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                                                    loading1.setVisibility(View.GONE);
                                                    mPlayer1.stop();
                                                    mPlayer1.clearMediaItems();
                                                } else {
                                                    nfContainer1.setVisibility(View.GONE);
                                                    nfChannelName1.setText("");
                                                    nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                                                    loading1.setVisibility(View.VISIBLE);
                                                    mPlayer1.stop();
                                                    mPlayer1.clearMediaItems();
                                                    channelDataModel1.setPlayback_url(getEdgeCacheUrl(streamData));

                                                    initializePlayer(mPlayer1, mPlayerView1, loading1, player1Volume, channelDataModel1.getChannelId(), channelDataModel1.getChannelName());
                                                }
                                            } catch (Exception e) {
                                                Logger.e(e);
                                            }
                                        }

                                    } else {
                                        // A channel no longer in the database is treated as not
                                        // subscribed, and its player is stopped.
                                        channelDataModel1.setSubscribed("false");
                                        nfContainer1.setVisibility(View.VISIBLE);
                                        nfChannelName1.setText(channelDataModel1.getChannelName());
                                        nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                                        loading1.setVisibility(View.GONE);
                                        mPlayer1.stop();
                                        mPlayer1.clearMediaItems();
                                    }
                                }

                                // Player 2 gets the same re-check with its own pair.
                                if (channelDataModel != null) {
                                    ChannelDataModel dataModel = DbManager.getInstance().getChannelFromId(channelDataModel.getChannelId());
                                    if (dataModel != null) {
                                        StreamDataModel streamData = activity.getStreamData(channelDataModel.getChannelId());
                                        Logger.e("TopNav > Subscription > Player 2 > EPG Update Received -> Old Value " + channelDataModel + " New Value={" + dataModel + " Stream Data=" + streamData + "}");
                                        if (dataModel.getSubscribed().equals(channelDataModel.getSubscribed()) && streamData.getStream_url().equals(channelDataModel.getPlaybackUrl())) {
                                            try {
                                                // Subscription and stream unchanged: refresh the title from the current event
                                                ChannelEvent event = DbManager.getInstance().getCurrentEvent(dataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                                Logger.e("TopNav > Subscription > Player 2 > EPG Update Received ->New Value=" + event);
                                                if (event.getEventId() > 0) {
                                                    Logger.e("TopNav > Subscription > Player 2 > EPG Update Received Showing updated event ->New Value=" + event);
                                                    setVideoTitlePlayer2(dataModel, event.getTitle(), event.getDescription());
                                                }
                                            } catch (Exception e) {
                                                Logger.e(e);
                                            }
                                        } else {
                                            try {
                                                channelDataModel = dataModel;
                                                videoUrl1 = getEdgeCacheUrl(streamData);
                                                if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                                                    nfContainer2.setVisibility(View.VISIBLE);
                                                    nfChannelName2.setText(channelDataModel.getChannelName());
                                                    nfChannelSubscribed2.setText(R.string.not_subscribed_msg);
                                                    loading2.setVisibility(View.GONE);
                                                    mPlayer2.stop();
                                                    mPlayer2.clearMediaItems();
                                                } else {
                                                    nfContainer2.setVisibility(View.GONE);
                                                    nfChannelName2.setText("");
                                                    nfChannelSubscribed2.setText(R.string.not_subscribed_msg);
                                                    loading2.setVisibility(View.VISIBLE);
                                                    mPlayer2.stop();
                                                    mPlayer2.clearMediaItems();
                                                    channelDataModel.setPlayback_url(getEdgeCacheUrl(streamData));
                                                    initializePlayer(mPlayer2, mPlayerView2, loading2, player2Volume, channelDataModel.getChannelId(), channelDataModel.getChannelName());
                                                }
                                            } catch (Exception e) {
                                                Logger.e(e);
                                            }
                                        }

                                    } else {
                                        channelDataModel.setSubscribed("false");
                                        nfContainer2.setVisibility(View.VISIBLE);
                                        nfChannelName2.setText(channelDataModel.getChannelName());
                                        nfChannelSubscribed2.setText(R.string.not_subscribed_msg);
                                        loading2.setVisibility(View.GONE);
                                        mPlayer2.stop();
                                        mPlayer2.clearMediaItems();
                                    }
                                }

                                try {
                                    Logger.e(intent.getAction() + " SubscriptionActivity Updating EPG");
                                    // The time bar mode follows the broadcast's
                                    // is4HoursEPGDownloaded extra, which defaults to day mode.
                                    is4HoursEPGDownloaded = intent.getBooleanExtra("is4HoursEPGDownloaded", false);
                                    timeSlot.clear();
                                    getTimebar();

                                    // Focus returns to the shown program's channel when there is
                                    // one.
                                    if (currentEvent != null) {
                                        Logger.e("EPG Focus -> " + currentEvent);
                                        loadProgramGuide(true, currentEvent.getChannelId());
                                    } else {
                                        loadProgramGuide(false, -1);
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            } catch (Exception e) {
                                ExceptionHandler.recordException(e);
                            }

                        } else {
                            // A failed download shows the message carried by the broadcast.
                            activity.showMessageToUser(intent.getStringExtra("message"));
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }

                }
            }
        }
    }

    /**
     * Scroll listener on rcvSmallGuide. It mirrors the scroll state into the adapter's scrolling
     * flag, which refreshCarousal checks. After a programmatic scroll, it focuses the row whose
     * index was set and then clears the flag and the shared focused channel. If that row is still
     * not laid out, the flag is cleared anyway, so the focus is not retried.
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
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            try {
                // Any state other than idle counts as scrolling.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    channelAdapter.setScrolling(true);
                } else {
                    channelAdapter.setScrolling(false);
                }
            } catch (Exception e) {

                Logger.e(e);
                ExceptionHandler.recordException(e);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (recyclerView != null) {
                try {
                    // Posted so the lookup runs after the scrolled rows are laid out.
                    recyclerView.post(() -> {
                        try {
                            if (isCustomScroll && recyclerView != null) {
                                if (Objects.requireNonNull(recyclerView.getLayoutManager()).findViewByPosition(focusIndex) != null) {
                                    Objects.requireNonNull(Objects.requireNonNull(recyclerView.getLayoutManager()).findViewByPosition(focusIndex)).requestFocus(View.FOCUS_DOWN);
                                }
                                DataUtils.getInstance().setFocusedChannel(-1);
                                isCustomScroll = false;
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                            ExceptionHandler.recordException(e);
                        }
                    });
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            }
        }


    }


}
