package com.welvetro.access.activities;

import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ChannelAdapter;
import com.welvetro.access.adapter.ChannelProgramAdapter;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.SearchChannelNumberHelper;
import com.welvetro.access.comman.StillWatchFeatureHelper;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.playlist.PlaylistChannel;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.StyleProgramguide;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.model.subscription.SubscriptionModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.preference.AppPreferences;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SubscriptionActivity extends MasterActivity
        implements ChannelProgramAdapter.ChannelListener {
    private final StillWatchFeatureHelper watchFeatureHelper = new StillWatchFeatureHelper(this);
    // EPG Guide
    public static RecyclerView hgvSmallTimebar;
    public static VerticalGridView rcvSmallGuide;
    public static ImageView btnExpand;
    private RelativeLayout subscriptionContainer;
    private LinearLayout expandContainer;
    private LinearLayout programTimeContainer;
    private TextView currentTime;
    public HorizontalGridView horizontalGridView;
    public View horizontalTimeLine;
    public View verticalTimeLine;
    public View diamondViewTimeLine;
    public boolean isFocusOnEPG = false;
    private ChannelAdapter channelAdapter;
    CustomScrollListener customScrollListener;
    private LinearLayout androidtvLayout;
    private LinearLayout amazonLayout;
    private LinearLayout topHeader;
    private ExoPlayUtils exoPlayUtils;
    // Player
    private DefaultTrackSelector mTrackSelector;
    private ExoPlayer mPlayer1, mPlayer2, mPlayer3, mPlayer4, mPlayer5, mPlayer6, mPlayer7;
    private String videoUrl, videoUrl1;
    public String videoChannelID, videoChannelID1;
    public PlayerView mPlayerView1, mPlayerView2, mPlayerView3, mPlayerView4, mPlayerView5, mPlayerView6, mPlayerView7;
    public boolean isFillHorizontalGridList = false;
    public TextView txtVideoTitle1, mTxtChannelChanger, txtVideoTitle2, txtVideoTitle3,
            txtVideoTitle4, txtVideoTitle5, txtVideoTitle6, txtVideoTitle7;
    public TextView txtChannelGenre, txtChannelWTVE, txtChannelCast, txtProgramTime,
            txtChannelInfo, txtChannelDescription, txtExpand;
    public TextView txtChannelTitle;
    public ImageView imgChannelLogo;
    public ImageView eventPoster;
    public ProgressBar loading1, loading2, loading3, loading4, loading5, loading6, loading7;
    public static ChannelEvent channelEvent;
    public static ChannelDataModel channelDataModel;
    public static ChannelEvent channelEvent1;
    public static ChannelDataModel channelDataModel1;
    public static ArrayList<Long> timeSlot = new ArrayList<>();
    public static long startingTime = 0, endingTime = 0;
    public static boolean isPause = false, isRequiredToPause = true;
    private final EPGDataReceiver epgDataReceiver = new EPGDataReceiver();
    public static PlaylistChannel subscriptionPlaylist;
    public SubscriptionModel subscriptionModel;
    private long mLastKeyDownTime;
    private boolean is4HoursEPGDownloaded = false;
    private boolean isCurrentDayLoadingDone = false;
    private View layGuideContainer = null;
    private final Runnable mUpdateClockTask = this::getCurrentDateTime;
    private ScheduledExecutorService scheduledExecutorService = null;
    private float player1Volume = -1, player2Volume = -1;
    private SearchChannelNumberHelper searchChannelNumberHelper = null;
    public TextView nfChannelName1;
    public TextView nfChannelName2;
    public RelativeLayout nfContainer1;
    public RelativeLayout nfContainer2;
    public TextView nfChannelSubscribed1;
    public TextView nfChannelSubscribed2;



    //handle OK press with raw code of remote for Input Channel
    public boolean handleOKForChannelSearch() {
        if (searchChannelNumberHelper!=null){
            return searchChannelNumberHelper.handleOKForChannelSearch();
        }
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startingTime = 0;
        isPause = false;
        generateScreenOpen("EpgGuide", getClass().getSimpleName());
        setContentView(R.layout.activity_subscription);
        exoPlayUtils=new ExoPlayUtils(this);
        registerBroadcastReceiver(SubscriptionActivity.this, epgDataReceiver, new IntentFilter("ACTION_EPG_CHANGED"));
        registerBroadcastReceiver(SubscriptionActivity.this, epgDataReceiver, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        registerBroadcastReceiver(SubscriptionActivity.this, epgDataReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        registerBroadcastReceiver(SubscriptionActivity.this, epgDataReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));

        customScrollListener = new CustomScrollListener();
        searchChannelNumberHelper = new SearchChannelNumberHelper() {
            @Override
            public void searchChannel(int channelNumber) {
                mTxtChannelChanger.animate().alpha(0.0f).setDuration(300);
                // A five-digit number is not treated as a channel number but as a special code
                if (("" + channelNumber).length() == 5) {
                    handleSpecialCode(channelNumber);
                } else {
                    try {
                        // The cast assumes jumpToSelectedChannel returns a Boolean; any other
                        // result throws, and the exception is only logged.
                        boolean isChannelFound = (boolean) jumpToSelectedChannel(channelNumber);
                        if (!isChannelFound) {
                            showMessageToUser(String.format(Locale.ENGLISH ,getString(R.string.channel_not_found), "" + channelNumber));
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(e);
                    }
                }
            }
        };
        setSearchChannelNumberHelper(searchChannelNumberHelper,mTxtChannelChanger);

        // Still Watching Feature
        watchFeatureHelper.setStillWatchFeatureListener(new StillWatchFeatureHelper.StillWatchFeatureListener() {
            @Override
            public void onStillWatching() {
            }

            @Override
            public void onNoUserInput() {
                Logger.e("No Input from user - subscriptionActivity");
                handleOnBackPressed();
            }
        });

        Init();
        setStyle();
        setData();
        // When the extra is present, any FOCUS_ON value other than "PLAYER" puts focus on the
        // guide. A null extra value under that key would throw here.
        if (getIntent().hasExtra("FOCUS_ON")) {
            isFocusOnEPG = !getIntent().getStringExtra("FOCUS_ON").equals("PLAYER");
        }
        searchChannelNumberHelper.setmTxtChannelChanger(mTxtChannelChanger);
        activity.uploadEPGuideLog();
    }


    /**
     * The style model is read off the main thread, and every view change is posted back to the
     * main looper. When no style model exists yet, the style is fetched first and setStyle() runs
     * again on success.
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

                    if (styleBody != null && styleHeader != null) {
                        StyleBody finalStyleBody = styleBody;
                        StyleHeader finalStyleHeader = styleHeader;
                        StyleProgramguide finalStyleProgramguide = styleProgramguide;
                        handler.post(() -> {
                            findViewById(R.id.separator).setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(finalStyleBody.getFocusColor(), "#ffffff")));
                            subscriptionContainer.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(finalStyleBody.getBackgroundColor(), "#002856")));
                            topHeader.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(finalStyleHeader.getBackgroundColor(), "#33284282")));
                            ImageView actionLogo = (ImageView) findViewById(R.id.actionLogo);
                            // Heights come as CSS-like strings: "92px 0" becomes 92 and "60px"
                            // becomes 60. If either string is empty, the defaults of 92 and 60 are
                            // used instead, before getViewHeight scaling.
                            if (finalStyleHeader.getHeight().length() > 0 && finalStyleHeader.getImageHeight().length() > 0) {
                                String headerHeight = finalStyleHeader.getHeight().split(" ")[0].replace("px", "");
                                topHeader.getLayoutParams().height = getViewHeight(Integer.parseInt(headerHeight));
                                int imageHeight = Integer.parseInt(finalStyleHeader.getImageHeight().split("px")[0]);
                                actionLogo.getLayoutParams().height = getViewHeight(imageHeight);
                            } else {
                                String headerHeight = "92";
                                topHeader.getLayoutParams().height = getViewHeight(Integer.parseInt(headerHeight));
                                int imageHeight = 60;
                                actionLogo.getLayoutParams().height = getViewHeight(imageHeight);
                            }
                            try {
                                List<StyleNavigation> styleNavigation = SplashActivity.mStyleModel.getGlobals().getHeader().getNavigation();
                                if (styleNavigation != null) {
                                    loadLogoImage(this, actionLogo, styleNavigation);
                                }
                            } catch (Exception e) {
                                Logger.e(e);
                                ExceptionHandler.recordException(e);
                            }
                            getTimebarStyle(expandContainer, finalStyleProgramguide);
                            getTimebarStyle(programTimeContainer, finalStyleProgramguide);
                            getCustomFont(txtExpand, finalStyleProgramguide.getTimebarFontFamily());
                            getCustomFontColor(txtExpand, finalStyleProgramguide.getTimebarTextColor());
                        });
                        // Returning here skips the fallback colours below, which would otherwise
                        // overwrite the styled background once both posts run.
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
            // Reached when the style fetch has just been requested, when globals, body or header
            // are missing, or after an exception, so the screen gets the theme colours until a
            // later setStyle() call applies the style.
            handler.post(() -> {
                subscriptionContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                topHeader.setBackgroundColor(getResources().getColor(R.color.colorActionBackground, getTheme()));
            });
        });
    }


    /**
     * Saves player 1 as the preferred player before anything else, so focus handling that reads
     * this preference follows it even when playback does not start.
     */
    private void player1DoubleClick() {
        AppPreferences.savePlayer(activity, "PLAYER_PREF", 1);
        if (channelDataModel1 != null) {
            // For an unsubscribed channel a dialog is shown, but the code still goes on to open
            // the player screen if an event is available.
            if (channelDataModel1.getSubscribed().equalsIgnoreCase("false")) {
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
            // When no channel model is cached, the channel is looked up by videoChannelID, which
            // must be a numeric string or parseInt throws.
            int id = Integer.parseInt(videoChannelID);
            ChannelDataModel channelDataModelNew = DbManager.getInstance().getChannelFromId(id);
            if (channelDataModelNew != null) {
                channelDataModel1 = channelDataModelNew;
                channelEvent1 = DbManager.getInstance().getCurrentEvent(channelDataModel1.getChannelId(), Calendar.getInstance().getTimeInMillis());
            }
        }
        // A channel with no guide entry for now gets a placeholder event spanning the current
        // slot, so playback can still open.
        if(channelEvent1 == null && channelDataModel1 != null){
            long currentTime = Calendar.getInstance().getTimeInMillis();
            channelEvent1 = MasterActivity.generateNoBroadcastingEvent(activity, DbManager.getStartTime(currentTime), DbManager.getEndTime(currentTime), channelDataModel1.getChannelId());
        }
        if (channelEvent1 != null && channelDataModel1 != null) {
            movieToPlayerScreen(1, 6, channelEvent1, channelDataModel1, 1);
        } else {
            // Neither an event nor a channel could be resolved, so a report is recorded with the
            // guide download state instead of opening the player.
            String msg = "Player1DoubleClicked";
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
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            try {
                // Only key-down events are handled, so each press is acted on once; every key
                // press also restarts the still-watching timer.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                startWatchHandler();
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handleOnBackPressed();
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && v.getId() == R.id.player1) {
                    horizontalGridView.setFocusable(true);
                    horizontalGridView.setFocusableInTouchMode(true);
                    horizontalGridView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    horizontalGridView.requestFocus();
                    setHeaderSelection(horizontalGridView, "3");
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    return handleOKForChannelSearch();
                }
                // Right on the expand button moves guide focus to the channel shown in the
                // preferred player, where 1 means player 1. A null channel model throws and is
                // swallowed here.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && v == btnExpand) {
                    try {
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
            // Returns false for all other keys so the view's default handling, including focus
            // movement, still runs.
            return false;
        }
    };

    private boolean isAPICalled = false;
    private ChannelEvent currentEvent = null;
    private int currentEventIndex = -1;

    // Redraws the timeline, moves focus past an ended program and refreshes the grid for the current slot
    private final Runnable mUpdateEPG = new Runnable() {
        @Override
        public void run() {
            if (isPause) {
                return;
            }
            runOnUiThread(() -> {
                Calendar.getInstance();
                drawTimeline();
                if (currentEvent != null && currentEventIndex != -1) {
                    try {
                        // Program end times are stored as "MM/dd/yyyy HH:mm:ss" in the default
                        // time zone. A different stored format raises ParseException, and focus is
                        // then not moved.
                        DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        Date endTime = srcDf.parse(currentEvent.getProgramend());
                        Calendar calendar = Calendar.getInstance();
                        if (timeSlot.size() > 0) {
                            // timeSlot holds the slot start at index 0 and the slot end at index
                            // 1, so any non-empty list must hold at least two entries.
                            long timeslotEnd = timeSlot.get(1);
                            // Focus only moves on when the current program ends more than one
                            // minute before the slot ends. A program ending at the slot boundary
                            // is instead handled by the grid refresh below.
                            if (timeslotEnd - endTime.getTime() > 60000) {
                                int min = calendar.get(Calendar.MINUTE);
                                // At minute 0 or 30 the slot refresh below rebuilds the grid, so
                                // moving focus then would target a view that is about to be
                                // replaced.
                                if (min != 30 && min != 0 && calendar.getTimeInMillis() >= endTime.getTime()) {
                                    // The next program in the same row is found by its dynamic id
                                    // built from the channel index and programIndex + 1; if that
                                    // view is not laid out, no focus change happens, but the
                                    // player info is still refreshed.
                                    View view = findViewById(ChannelProgramAdapter.getDynamicId(currentEvent.channelIndex,
                                            currentEvent.programIndex + 1));
                                    if (view != null) {
                                        view.requestFocus();
                                    }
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
                        // The grid is refreshed only while now is inside the stored slot, and
                        // updateEPGGrid() rebuilds timeSlot itself.
                        boolean inBetween = isNowBetweenDateTime(startDate, endDate);
                        if (inBetween) {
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
        try {
            // reset timeline start time
            startingTime = 0;
            currentEvent = null;
            timeSlot.clear();
            hgvSmallTimebar.setAdapter(null);
            getTimebar();
            updatePlayerInfoOffline();
            resetTimeLine();
            ChannelAdapter.mHorizontalGridList.clear();

            rcvSmallGuide.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Only the first layout pass after updateEPGGrid() refills the list;
                            // the flag is cleared at once so a second layout pass before the delay
                            // ends does not queue another refill.
                            if (isFillHorizontalGridList) {
                                isFillHorizontalGridList = false;
                                // The 500 ms delay gives the rows rebound by notifyItemChanged
                                // time to attach their inner RecyclerViews before they are looked
                                // up by id.
                                new Handler().postDelayed(() -> {
                                    try {
                                        ChannelAdapter.mHorizontalGridList.clear();
                                        for (int i = 0; i < rcvSmallGuide.getChildCount(); i++) {
                                            View child = rcvSmallGuide.getChildAt(i);
                                            int position = (int) child.getTag();
                                            ChannelDataModel model = (ChannelDataModel) channelAdapter.getmItem().get(position);
                                            // Each row's inner RecyclerView is found by the id
                                            // channelPosition * 20000, so for channelPosition 3
                                            // the id is 60000. Rows whose inner list is not
                                            // attached yet are skipped rather than added as null.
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
                // Only rows that are currently attached are refreshed; off-screen rows pick up the
                // new slot when they are bound again. Each child's tag must hold its adapter
                // position as an Integer, or the cast throws and the rest of the loop is skipped.
                for (int i = 0; i < rcvSmallGuide.getChildCount(); i++) {
                    View child = rcvSmallGuide.getChildAt(i);
                    int position = (int) child.getTag();
                    ChannelDataModel model = (ChannelDataModel) channelAdapter.getmItem().get(position);
                    channelAdapter.notifyItemChanged(position);
                }
            }

        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        // Set after the try block, so it is raised even when the refresh threw part way; the next
        // global layout pass then rebuilds mHorizontalGridList from whatever rows are laid out.
        isFillHorizontalGridList = true;
    }


    public void startWatchHandler() {
        watchFeatureHelper.startHandler();
    }


}
