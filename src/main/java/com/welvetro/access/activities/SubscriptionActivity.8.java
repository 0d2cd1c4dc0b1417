package com.welvetro.access.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ChannelProgramAdapter;
import com.welvetro.access.comman.DataUtils;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.StillWatchFeatureHelper;
import com.welvetro.access.database.DbManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;

public class SubscriptionActivity extends MasterActivity implements ChannelProgramAdapter.ChannelListener {

    private final EPGDataReceiver epgDataReceiver = new EPGDataReceiver();
    private final StillWatchFeatureHelper watchFeatureHelper = new StillWatchFeatureHelper(this);
    private RelativeLayout subscriptionContainer;
    private LinearLayout topHeader, expandContainer, programTimeContainer;
    public static ImageView btnExpand;
    public TextView mTxtChannelChanger, txtExpand, txtChannelTitle, txtChannelDescription, txtChannelGenre, txtChannelCast, txtChannelWTVE, txtChannelInfo, txtProgramTime, nfChannelName1, nfChannelName2, nfChannelSubscribed1, nfChannelSubscribed2;
    public ImageView imgChannelLogo,eventPoster;
    private TextView currentTime;
    private LinearLayout amazonLayout,androidtvLayout;
    public HorizontalGridView horizontalGridView;
    public PlayerView mPlayerView1, mPlayerView2, mPlayerView3, mPlayerView4, mPlayerView5, mPlayerView6, mPlayerView7;
    private ExoPlayer mPlayer1, mPlayer2, mPlayer3, mPlayer4, mPlayer5, mPlayer6, mPlayer7;
    public TextView txtVideoTitle1, txtVideoTitle2, txtVideoTitle3, txtVideoTitle4, txtVideoTitle5, txtVideoTitle6, txtVideoTitle7;
    public ProgressBar loading1, loading2, loading3, loading4, loading5, loading6, loading7;
    private DefaultTrackSelector mTrackSelector;
    /**
     * Static and shared across instances; set to true by both destroy and onPause.
     */
    public static boolean isPause = false;

    public static RecyclerView hgvSmallTimebar;
    public static VerticalGridView rcvSmallGuide;
    private View layGuideContainer = null;
    public View verticalTimeLine, horizontalTimeLine, diamondViewTimeLine;
    public RelativeLayout nfContainer1, nfContainer2;
    /**
     * Shows the progress view and hides the guide until the channel count is known. When the count
     * is zero or less, the progress view stays visible and fillChannel is never called. setFocus
     * and channelNo are passed through unchanged.
     */
    public void loadProgramGuide(final boolean setFocus, final int channelNo) {

        int channelCount = 0;
        findViewById(R.id.layGuideProgress).setVisibility(View.VISIBLE);
        findViewById(R.id.layGuideContainer).setVisibility(View.GONE);
        TextView txtProgramTime = findViewById(R.id.txtProgramTime);
        // Formats today's date in the default locale as a short weekday and month/day, for example
        // "Mon 03/18".
        txtProgramTime.setText(new SimpleDateFormat("EEE MM/dd").format(new Date()));
        channelCount = DbManager.getInstance().getChannelCount();

        // Only a positive count swaps the progress view for the guide container.
        if (channelCount > 0) {
            findViewById(R.id.layGuideContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.layGuideProgress).setVisibility(View.GONE);
            fillChannel(setFocus, channelNo);
        }
    }

    /**
     * Looks up every view and applies fonts. It must run before any player, guide or timeline
     * field is used, since they are all null until assigned here.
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
        // Players 1 and 2 hide the playback controls and use fill resize mode, which stretches the
        // video to the view and ignores its aspect ratio.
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

        // Views 3 to 7 are only looked up here; no controller or resize settings are applied to
        // them.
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
        // The only text drawn with the bold font.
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
        // The small timebar scrolls horizontally in normal (not reversed) order.
        hgvSmallTimebar.setLayoutManager(new LinearLayoutManager(SubscriptionActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rcvSmallGuide = findViewById(R.id.rcvSmallGuide);
        // Both-edge alignment keeps the focused row centred except near the first and last rows,
        // where the list stays flush with the edges.
        rcvSmallGuide.setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE);
        layGuideContainer  = findViewById(R.id.layGuideContainer);
        verticalTimeLine = findViewById(R.id.verticalTimeLine);
        horizontalTimeLine = findViewById(R.id.horizontalTimeLine);
        diamondViewTimeLine = findViewById(R.id.diamondTimeLine);
        // Registers whatever customScrollListener refers to at this moment; assigning the field
        // later does not change the listener that is attached.
        rcvSmallGuide.addOnScrollListener(customScrollListener);
    }

    private ScheduledExecutorService scheduledExecutorService = null;
    @Override
    public void destroy() {
        isPause = true;
        releasePlayer();
        removeAllPlayerViews();

        watchFeatureHelper.stopHandlers();
        // shutdownNow interrupts running tasks and drops queued ones. The field may never have
        // been assigned, hence the null check.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        // The receiver field is final and initialised at construction, so this check always
        // passes.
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
     * Defaults to true, so normal pauses release playback.
     */
    public static boolean isRequiredToPause = true;
    @Override
    protected void onPause() {
        super.onPause();
        watchFeatureHelper.stopHandlers();
        // isRequiredToPause is static, so setting it from one place affects every instance of this
        // activity. While it is false, pausing leaves the players running and the focused-channel
        // observer attached.
        if(isRequiredToPause) {
            isPause = true;
            // Observers registered with this activity as owner are removed before the players are
            // released.
            DataUtils.getInstance().getFocusedChannel().removeObservers(this);
            releasePlayer();
        }
    }



    public void releasePlayer1(){
        try {
            if (mPlayer1 != null) {
                // When ExoPlayUtils reports success, the field, the view's player and
                // mTrackSelector are all cleared, so later null checks treat slot 1 as empty. When
                // it reports failure, mPlayer1 stays set, so a later call tries the release again.
                boolean isReleased = ExoPlayUtils.releasePlayer(mPlayer1, mPlayerView1);
                if (isReleased) {
                    mPlayer1 = null;
                    mPlayerView1.setPlayer(null);
                    mTrackSelector = null;
                    Logger.e("Subscription Player1 is released");
                } else {
                    ExceptionHandler.recordException(new Exception("Subscription Player1 is not released properly =>" + mPlayer1));
                    // Fallback when release fails: pausing and then stopping halts playback even
                    // though the player object is kept. Errors here are recorded rather than
                    // thrown, so the caller's remaining cleanup still runs.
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
    public void releasePlayer2(){
        try {
            if (mPlayer2 != null) {
                // Same rules as releasePlayer1. Note that mTrackSelector is shared, so releasing
                // either player 1 or player 2 clears it for both.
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
     * Tears down all seven players, each in its own try block so a failure on one never stops the
     * rest. Players 1 and 2 go through releasePlayer1/releasePlayer2, which also clear
     * mTrackSelector; players 3 to 7 are handled inline.
     */
    private void releasePlayer() {
        try {
            if (mPlayer1 != null) {
                releasePlayer1();
                // Clears the last rendered frame from the view, so a stale picture is not shown
                // when the slot is reused. This runs after the release attempt whether or not the
                // release succeeded.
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
        // Logged after players 1 and 2 regardless of whether either was non-null or released.
        Logger.e("Player: Release both player in subscription landing");

        try {
            if (mPlayer3 != null) {
                // For players 3 to 7 the field is nulled only on success; on failure the player is
                // only paused and stopped, and it stays referenced.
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
     * -1 means no event index has been set yet.
     */
    private int currentEventIndex = -1;

    CustomScrollListener customScrollListener;

    /**
     * Only the first argument is stored; focusedEventChannelIndex is not kept.
     */
    public void setCurrentEventIndex(int currentEventIndex, int focusedEventChannelIndex) {
        this.currentEventIndex = currentEventIndex;
     }

    /**
     * Empties each player view's child views, one try block per view so a failure on one does not
     * skip the others. Views that are still null are passed over.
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
}
