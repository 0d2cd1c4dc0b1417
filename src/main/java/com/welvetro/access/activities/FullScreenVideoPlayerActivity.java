/*
 * Plays one video URL full screen with ExoPlayer under a custom on-screen controller with
 * play/pause, 30-second skip, a seek bar and position/duration labels. onCreate reads the intent
 * extras, and onResume builds the player through setData, which also starts a once-a-second label
 * and seek-bar refresh. releasePlayer tears the player down on destroy or when the pause broadcast
 * arrives. Key presses show the controller, controllerVisibilityHandler hides it again after ten
 * seconds, and isHideController turns the whole controller off. Back or the end of playback goes
 * through handleOnBackPressed, which returns to ProfileActivity unless the screen was opened from
 * TutorialsActivity.
 */
package com.welvetro.access.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.source.BehindLiveWindowException;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.R;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.OneShotClickListener;
import com.welvetro.access.comman.ToggleButtonBase;
import com.welvetro.access.model.style.StyleButtons;

import java.io.PrintWriter;
import java.io.StringWriter;

public class FullScreenVideoPlayerActivity extends MasterActivity {

    private DefaultTrackSelector mTrackSelector;
    /**
     * Bound to the main looper and used only for the ten-second auto-hide. showController,
     * hideController and the key listener clear its callbacks before posting, so a new hide
     * replaces the pending one.
     */
    private final Handler controllerVisibilityHandler;
    private ProgressBar loading;
    private PlayerView mPlayerView;
    private ExoPlayer mPlayer;
    /**
     * Filled from the intent in onCreate, then used both to build the media item and as the custom
     * field on crash reports.
     */
    private String PLAYBACK_URL = "";
    /**
     * Both values are in milliseconds, so each skip moves 30 seconds.
     */
    private final int REWIND_DURATION = 30000, FORWARD_DURATION = 30000;
    private SeekBar mSeekbar;
    public TextView exo_position,exo_duration,player_title;
    private ToggleButtonBase mExoRewind,mExoForward;
    /**
     * Registered in onCreate before the layout is set and unregistered in onDestroy.
     */
    private final EPGPlayerPauseReceiver receiver = new EPGPlayerPauseReceiver();

    /**
     * Read from the intent with a default of true, so the custom controller only appears when the
     * caller passes false. While it is true, every show, hide and visibility method returns early.
     */
    private boolean isHideController = false;
    /**
     * Keeps handleOnBackPressed from running more than once if STATE_ENDED is reported again.
     * setData never resets it.
     */
    private boolean isVideoComplete = false;


    /**
     * On the pause broadcast it stops the refresh loop before releasing the player, so the loop
     * never reads the null mPlayer. The activity itself stays open.
     */
    private class EPGPlayerPauseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_EPG_PLAYER_PAUSE")) {
                handler.removeCallbacksAndMessages(null);
                releasePlayer();
            }
        }
    }

    /**
     * Created with the no-argument constructor on the thread that builds the activity, and drives
     * the refresh loop from startHandler.
     */
    private Handler handler = new Handler();
    /**
     * Simple class name of the opening screen, compared case-insensitively with TutorialsActivity.
     */
    String parentActivity = "";

    public FullScreenVideoPlayerActivity(){
        controllerVisibilityHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = FullScreenVideoPlayerActivity.this;

        generateScreenOpen("Trailer Player",getClass().getSimpleName());

        registerBroadcastReceiver(this, receiver, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        setContentView(R.layout.full_screen_video_player_activity);
        Init();
        // The spinner stays up until the player listener reports STATE_READY.
        loading.setVisibility(View.VISIBLE);
        PLAYBACK_URL = getIntent().getStringExtra("PLAYBACK_URL");
        if(getIntent().hasExtra("TITLE")){
            String title = getIntent().getStringExtra("TITLE");
            player_title.setText(title);
        }
        if(getIntent().hasExtra("COMEFROM")){
            parentActivity = getIntent().getStringExtra("COMEFROM");
        }
        isHideController = getIntent().getBooleanExtra("isHideController",true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When opened from the tutorials with PlayerView's built-in controller fully shown,
            // Back hides that controller instead of leaving. It also disables the controller, and
            // a delayed post turns it back on after 2000 ms.
            if(parentActivity != null && parentActivity.equalsIgnoreCase(TutorialsActivity.class.getSimpleName()) && mPlayerView!= null && mPlayerView.isControllerFullyVisible()){
                mPlayerView.hideController();
                mPlayerView.setUseController(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerView.setUseController(true);
                    }
                },2000);

            }else {
                handleOnBackPressed();
            }
            // Back is always consumed here, whichever branch ran.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startHandler(){
        // Runs immediately, then reposts itself every 1000 ms until a callback removal stops it.
        // Progress is a percentage: 45,000 ms of 180,000 ms gives 25. The seek bar is skipped
        // while the spinner is showing, but the labels are still refreshed.
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                if(!loading.isShown()){
                    mSeekbar.setProgress((int) (mPlayer.getCurrentPosition() * 100 / mPlayer.getDuration()));
                }
                exo_position.setText(convertSecondsToHMmSs(mPlayer.getCurrentPosition()));
                exo_duration.setText(convertSecondsToHMmSs(mPlayer.getDuration()));
                handler.postDelayed(this, 1000);
            }
        };

        handler.postDelayed(runnableCode, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setData();
        // The listener removes itself on the first layout pass, so the controller is shown once,
        // and only if the layout left it on screen.
        findViewById(R.id.fullScreenVideoController).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger.e("onGlobalLayout fullScreenVideoController");
                findViewById(R.id.fullScreenVideoController).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if(findViewById(R.id.fullScreenVideoController).isShown()){
                    showController();
                }
            }
        });
    }

    @Override
    public void handleOnBackPressed() {
        // Any origin other than TutorialsActivity, including a missing one, opens ProfileActivity
        // and stops the trailer in YFActivity before this activity finishes.
        if(parentActivity == null || !parentActivity.equalsIgnoreCase(TutorialsActivity.class.getSimpleName())) {
            startActivity(new Intent(activity, ProfileActivity.class));
            YFActivity.stopTrailer();
        }
        finish();
    }

    private void setControllerVisibility(){
        if(isHideController){
            Logger.e("setControllerVisibility -> isHideController is true");
            return;
        }
        // After 10,000 ms the controller is hidden and focus goes back to the player view, so the
        // next key press reaches its key listener and brings the controller back.
        controllerVisibilityHandler.postDelayed(() -> {
            View controller = findViewById(R.id.fullScreenVideoController);
            Logger.e("setControllerVisibility -> " + controller.isShown());
            controller.setVisibility(View.GONE);
            mPlayerView.requestFocus();
        },10000);
    }

    private void showController(){
        if(isHideController){
            Logger.e("showController -> isHideController is true");
            return;
        }
        View controller = findViewById(R.id.fullScreenVideoController);
        Logger.e("showController -> " + controller.isShown());
        controllerVisibilityHandler.removeCallbacksAndMessages(null);
        controller.setVisibility(View.VISIBLE);
        // Focus goes to whichever of play or pause is visible, so a D-pad can act on it straight
        // away. requestFocusFromTouch also covers touch mode.
        View play = findViewById(R.id.play);
        if(play.isShown()){
            play.requestFocusFromTouch();
            play.requestFocus();
        }

        View pause = findViewById(R.id.pause);
        if(pause.isShown()){
            pause.requestFocusFromTouch();
            pause.requestFocus();
        }
        setControllerVisibility();
    }

    private void hideController(){
        if(isHideController){
            Logger.e("hideController -> isHideController is true");
            return;
        }
        View controller = findViewById(R.id.fullScreenVideoController);
        Logger.e("hideController -> " + controller.isShown());
        controllerVisibilityHandler.removeCallbacksAndMessages(null);
        controller.setVisibility(View.GONE);
    }

    /**
     * Returns false while the controller is turned off. The key listener and dispatchKeyEvent then
     * call showController, which does nothing in that mode.
     */
    private boolean isControllerVisible(){
        if(isHideController){
            Logger.e("hideController -> isHideController is true");
            return false;
        }
        View controller = findViewById(R.id.fullScreenVideoController);
        Logger.e("isControllerVisible -> " + controller.isShown());
        return controller.isShown();
    }

    private void Init() {
        mPlayerView = findViewById(R.id.player_view);
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        // The built-in PlayerView controller is disabled, and the custom fullScreenVideoController
        // layout is used in its place.
        mPlayerView.setControllerShowTimeoutMs(1000);
        mPlayerView.setUseController(false);
        loading = findViewById(R.id.loading);
        mSeekbar = findViewById(R.id.exo_seekbar);
        exo_position = findViewById(R.id.exo_start);
        exo_duration = findViewById(R.id.exo_end);
        player_title = findViewById(R.id.player_title);
        // Play starts hidden because setData starts playback with setPlayWhenReady(true), so pause
        // is the button that is visible first.
        findViewById(R.id.play).setVisibility(View.GONE);
        findViewById(R.id.pause).setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                if(mPlayer != null) {
                    mPlayer.pause();
                    // Swapping the buttons also moves focus to the newly visible one, so focus
                    // does not stay on a view that is now GONE.
                    findViewById(R.id.pause).setVisibility(View.GONE);
                    findViewById(R.id.play).setVisibility(View.VISIBLE);
                    findViewById(R.id.play).requestFocus();
                }
            }
        });
        findViewById(R.id.play).setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                if(mPlayer != null) {
                    mPlayer.play();
                    findViewById(R.id.pause).setVisibility(View.VISIBLE);
                    findViewById(R.id.play).setVisibility(View.GONE);
                    findViewById(R.id.pause).requestFocus();
                }
            }
        });

        mExoRewind = findViewById(R.id.exo_rewind);
        mExoForward = findViewById(R.id.exo_fforward);

        mExoForward.setOnClickListener(v->{
            if (mPlayer == null) return;
            long pos = mPlayer.getCurrentPosition();
            // The target is clamped to the duration. For example, 170,000 ms plus 30,000 ms is
            // 200,000 ms, which is cut to 180,000 ms in a 180,000 ms video.
            pos += FORWARD_DURATION;
            if (pos >= mPlayer.getDuration()){
                pos = mPlayer.getDuration();
            }
            mPlayer.seekTo(pos);
            mSeekbar.setProgress((int) (mPlayer.getCurrentPosition() * 100 / mPlayer.getDuration()));
        });

        mExoRewind.setOnClickListener(v->{
            if (mPlayer == null) return;
            // A video shorter than 30 seconds always rewinds to the start. Otherwise 30,000 ms is
            // subtracted, so 45,000 ms becomes 15,000 ms.
            if(mPlayer.getDuration() < REWIND_DURATION)
                mPlayer.seekTo(0);
            else
                mPlayer.seekTo(mPlayer.getCurrentPosition()- REWIND_DURATION);
            mSeekbar.setProgress((int) (mPlayer.getCurrentPosition() * 100 / mPlayer.getDuration()));
        });

        mPlayerView.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                Logger.e("mPlayerView -> OneShotClickListener " + view);
            }
        });
        mPlayerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.e("onKeyListener -> " + keyCode);
                // Despite its name, this holds the key code, not the action, so it runs for both
                // key down and key up.
                int action = event.getKeyCode();
                // This listener only fires while the player view has focus. Back hides a visible
                // controller and consumes the event. With the controller hidden, Back is passed on
                // to onKeyDown.
                if(action == KeyEvent.KEYCODE_BACK){
                    if(isControllerVisible()){
                        hideController();
                        return true;
                    }else {
                        return false;
                    }

                }else {
                    // Any other key that arrives while the controller is hidden is consumed just
                    // to show it. If the controller is already showing, the key restarts the hide
                    // timer and is passed on.
                    if(!isControllerVisible()){
                        showController();
                        return true;
                    }else{
                        // Restart the auto-hide timer while the controller is in use
                        controllerVisibilityHandler.removeCallbacksAndMessages(null);
                        setControllerVisibility();
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh loop is stopped before releasePlayer clears mPlayer.
        handler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(receiver);
        }catch (Exception e){
            Logger.e(e);
        }
        releasePlayer();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // On key down the controller is shown first, so the play or pause button becomes
                // visible. The button that is shown is then clicked, which toggles playback. If
                // the controller stays hidden, neither button reports isShown, so nothing is
                // clicked.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(!isControllerVisible()){
                        showController();
                    }
                    if(findViewById(R.id.play).isShown())
                        findViewById(R.id.play).performClick();
                    else if(findViewById(R.id.pause).isShown())
                        findViewById(R.id.pause).performClick();
                    // The handled key down is not passed to super, while the matching key up is.
                    return false;
                }
                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    private void setData() {
        findViewById(R.id.fullScreenVideoController).setVisibility((isHideController)?View.GONE:View.VISIBLE);
        if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null) {
            StyleButtons styleButtons = SplashActivity.mStyleModel.getGlobals().getButtons();
            if(styleButtons != null) {
                // Without a styled focus border color, #707070 tints both the seek bar progress
                // and the thumb.
                String colorCode = checkValueIsNull(styleButtons.getFocusBorderColor(), "#707070");
                mSeekbar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(colorCode)));
                mSeekbar.setThumbTintList(ColorStateList.valueOf(Color.parseColor(colorCode)));
            }
        }

        // Runs on every onResume and after a behind-live-window error, so any old player is
        // released before a new one is built.
        if (mPlayer != null)
            releasePlayer();

        mTrackSelector = getTrackSelector(3);
        boolean preferExtensionDecoders = false;

        RenderersFactory renderersFactory =
                ExoPlayUtils.buildRenderersFactory(this, preferExtensionDecoders);
        MediaSource.Factory mediaSourceFactory = new DefaultMediaSourceFactory(ExoPlayUtils.getHttpDataSourceFactory(this));
        mPlayer = new ExoPlayer.Builder(this, renderersFactory)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(mTrackSelector)
                .setReleaseTimeoutMs(Constants.PLAYER_RELEASE_TIMEOUT)
                .build();
        mPlayer.addAnalyticsListener(new EventLogger("FullScreenVideoPlayer"));

        // The true argument lets ExoPlayer manage audio focus for this playback.
        mPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
        mPlayerView.getSubtitleView().setVisibility(View.GONE);
        mPlayerView.setPlayer(mPlayer);
        prepareMediaForPlaying(Uri.parse(PLAYBACK_URL));
        mPlayer.setPlayWhenReady(true);
        mPlayer.getPlaybackState();
        startHandler();
        // The listener is added after prepare and setPlayWhenReady, and it is attached to this new
        // player only.
        mPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                // Buffering shows the spinner and READY hides it. INVISIBLE keeps its layout
                // space, and the refresh loop reads the spinner to decide whether to move the seek
                // bar.
                if (playbackState == Player.STATE_BUFFERING) {
                    loading.setVisibility(View.VISIBLE);
                }else if(playbackState == Player.STATE_READY){
                    loading.setVisibility(View.INVISIBLE);
                }else if(playbackState == Player.STATE_ENDED){
                    if(!isVideoComplete) {
                        isVideoComplete = true;
                        handleOnBackPressed();
                    }
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Logger.e(error);
                final StringWriter errors = new StringWriter();
                error.printStackTrace(new PrintWriter(errors));
                // The printed stack trace is searched as text, and errors whose trace contains
                // "Player release timed out" are ignored. The release timeout itself is set on the
                // builder from Constants.PLAYER_RELEASE_TIMEOUT.
                if(!errors.toString().contains("Player release timed out")) {
                    // Fell behind the live window: rebuild the player and start over
                    if (error instanceof PlaybackException && error.getCause() instanceof BehindLiveWindowException) {
                        // setData releases this player and builds a fresh one on the same URL.
                        setData();
                    } else {
                        // Any other error is recorded to Crashlytics with the playback URL
                        // attached as a custom field.
                        String str = "Playback URL : " + PLAYBACK_URL;
                        setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(), "-", str, activity);
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                }
            }
        });
    }

    private void prepareMediaForPlaying(Uri mediaSourceUri) {
        // setMediaItem must come before prepare. Playback itself is started by the caller through
        // setPlayWhenReady.
        MediaItem mediaItem = new MediaItem.Builder().setUri(mediaSourceUri).build();
        mPlayer.setMediaItem(mediaItem);
        mPlayer.prepare();
    }

    private void releasePlayer() {
        try {
            // A null check lets this run more than once, from the receiver, from setData and from
            // onDestroy. The separate try blocks let release still run if pause or stop throws.
            if (mPlayer != null) {
                try {
                    mPlayer.pause();
                    mPlayer.stop();
                } catch (Exception e) {
                    Logger.e(e);
                }
                try {
                    mPlayer.release();
                } catch (Exception e) {
                    Logger.e(e);
                }
                mPlayer = null;
                // Detaching the view drops its reference to the released player.
                mPlayerView.setPlayer(null);
                mTrackSelector = null;
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    private String convertSecondsToHMmSs(long time) {
        // The input is in milliseconds. For example, 3,725,000 ms is 3,725 s, shown as 1:02:05,
        // and 125,000 ms is shown as 02:05. Hours wrap at 24, so a 25-hour value shows 1 hour.
        time /= 1000;
        long seconds = time % 60;
        long minutes = (time / 60) % 60;
        long hours = (time / 3600) % 24;
        if (hours>0) {
            return String.format("%d:%02d:%02d", hours , minutes ,seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
}
