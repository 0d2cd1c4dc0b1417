/*
 * Runs a live TV landing screen for a remote-driven UI. It fetches a channel description from the
 * backend, plays its default stream in a background player view and fills four tile buttons with
 * posters and click data from the same response. Control starts in the constructor, whose load
 * callback stores the stream URL and volume and builds the ExoPlayer when isVideoPlayRequired is
 * set; resume and destroy flip that flag and rebuild or release the player. An idle timer hides
 * the tiles and moves focus to the player, a key press on the player brings them back, and clicks
 * and idle timeouts go to the LiveTVHelperListener.
 */
package com.welvetro.access;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.BehindLiveWindowException;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.StillWatchFeatureHelper;
import com.welvetro.access.model.livetv.LiveTVButton;
import com.welvetro.access.model.livetv.LiveTVModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * One instance is the focus and click listener for all four tiles, which it tells apart by view
 * id.
 */
public class LiveTVHelper implements View.OnFocusChangeListener, View.OnClickListener {

    public LinearLayout lnrYondoo, lnrPluto, lnrXumo, lnrCrackle, linearContainer;
    private MasterActivity activity = null;
    /**
     * Tied to the looper of the thread that builds this helper; it only delays the launch of the
     * guide after the first tile is clicked.
     */
    private final Handler clickHandler = new Handler();
    private LinearLayout topHeader;
    private ImageView imageYondoo, imagePluto, imageXumo, imageCrackle;
    /**
     * Null until the stream data arrives, and set back to null only after a successful release;
     * every use checks for null first.
     */
    private ExoPlayer livetv_player;
    private PlayerView livetv_playerView;
    private ProgressBar livetv_loading = null;
    private boolean isVideoPlayRequired = true;
    private LiveTVHelperListener helperListener = null;
    private ProgressBar liveTVLoader;
    /**
     * Both stay null until the load succeeds; resume rebuilds the player only when both are set.
     */
    private String liveVolume;
    private String liveTVUrl;
    private StillWatchFeatureHelper watchFeatureHelper;


    /**
     * Implemented by the host screen, which handles focus leaving upward, the guide, external tile
     * launches and the idle timeout.
     */
    public interface LiveTVHelperListener {
        void yondooIconFocusChange(boolean focused);

        void moveFocusUpDirection();

        void launchEPGGuideScreen();

        void launchThirdPartyApplication(int position, LiveTVButton liveTVButton);

        void launchFreeAccessScreen();
    }

    /**
     * Views are bound before setData and loadLiveTVData because both use them; the loader stays
     * visible until the response arrives.
     */
    public LiveTVHelper(View view, MasterActivity activity, LiveTVHelperListener helperListener) {

        this.activity = activity;
        this.helperListener = helperListener;

        linearContainer = view.findViewById(R.id.linearContainer);
        livetv_playerView = view.findViewById(R.id.player_view);
        livetv_playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        livetv_playerView.setUseController(false);
        livetv_loading = view.findViewById(R.id.loading);
        topHeader = view.findViewById(R.id.topHeader);
        liveTVLoader = view.findViewById(R.id.liveTVLoader);
        lnrYondoo = view.findViewById(R.id.lnrYondoo);
        lnrPluto = view.findViewById(R.id.lnrPluto);
        lnrXumo = view.findViewById(R.id.lnrXumo);
        lnrCrackle = view.findViewById(R.id.lnrCrackle);
        imageYondoo = view.findViewById(R.id.imageYondoo);
        imagePluto = view.findViewById(R.id.imagePluto);
        imageXumo = view.findViewById(R.id.imageXumo);
        imageCrackle = view.findViewById(R.id.imageCrackle);

        watchFeatureHelper = new StillWatchFeatureHelper(activity);

        lnrYondoo.setOnFocusChangeListener(this);
        lnrPluto.setOnFocusChangeListener(this);
        lnrXumo.setOnFocusChangeListener(this);
        lnrCrackle.setOnFocusChangeListener(this);

        liveTVLoader.setVisibility(View.VISIBLE);
        setData();
        loadLiveTVData();

        if (activity != null) {
            activity.generateScreenOpen("LiveTV", getClass().getSimpleName());
        }

        // onStillWatching does nothing, and onNoUserInput hands off to the host's
        // launchFreeAccessScreen.
        watchFeatureHelper.setStillWatchFeatureListener(new StillWatchFeatureHelper.StillWatchFeatureListener() {
            @Override
            public void onStillWatching() {

            }

            @Override
            public void onNoUserInput() {
                Logger.e("No Input from user - LiveTV Helper");
                if(helperListener != null){
                    helperListener.launchFreeAccessScreen();
                }
            }
        });
    }

    /**
     * The play flag is cleared first, so a pending load callback does not build a player; resume()
     * builds it from the loaded URL and volume.
     */
    public void destroy() {
        isVideoPlayRequired = false;
        if (livetv_player != null) {
            setPlayPause(false);
        }
        releasePlayer();
        watchFeatureHelper.stopHandlers();
    }

    /**
     * Stops only the watch timers; the player and its play state are left unchanged.
     */
    public void pause(){
        watchFeatureHelper.stopHandlers();
    }

    public StillWatchFeatureHelper getWatchFeatureHelper() {
        return watchFeatureHelper;
    }

    /**
     * If destroy released the player, it is rebuilt from the stored URL and volume. If the load
     * has not finished yet, nothing is built here, but the callback builds it later because the
     * flag is now true.
     */
    public void resume() {
        isVideoPlayRequired = true;
        linearContainer.setVisibility(View.VISIBLE);

        if (livetv_player != null) {
            setPlayPause(true);
        } else {
            if (liveTVUrl != null && liveVolume != null) {
                initializePlayer(liveTVUrl, liveVolume);
            }
        }

        showButtons();
    }

    /**
     * The pending hide task; it is reset to null once the task hides the tiles.
     */
    private ScheduledFuture scheduledFuture = null;

    // Hides the buttons after 15 seconds and hands focus to the player view.
    public void startHandler() {

        // Cancelling the earlier task keeps one countdown alive, so each showButtons call restarts
        // the full delay.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }

        // A new one-thread scheduler is made on each call. Calling shutdown right after schedule
        // still lets the delayed task run under the default policy, and the thread ends
        // afterwards.
        final ScheduledExecutorService handler = Executors.newScheduledThreadPool(1);

        // The task fires on the scheduler thread, so the view work is posted to the UI thread.
        scheduledFuture = handler.schedule(() -> activity.runOnUiThread(() -> {

            // If the tiles are already hidden, nothing changes and scheduledFuture stays set until
            // the next startHandler cancels it.
            if (linearContainer.isShown()) {
                linearContainer.setVisibility(View.GONE);

                livetv_playerView.setFocusable(true);
                livetv_playerView.setFocusableInTouchMode(true);
                livetv_playerView.requestFocus();
                // If focus did not land on the player view, focus is requested once more after a
                // post, with the view found again by id.
                View focusedView = activity.getCurrentFocus();
                if (focusedView != null && focusedView.getId() != livetv_playerView.getId()) {
                    livetv_playerView.post(() -> activity.findViewById(R.id.player_view).requestFocus());
                }

                scheduledFuture = null;
            }
        }), Constants.IDLE_TIME_15_SEC, TimeUnit.MILLISECONDS);
        handler.shutdown();

        // The still-watching timer restarts together with the hide timer.
        watchFeatureHelper.startHandler();

    }

    /**
     * Making the player view unfocusable keeps D-pad focus on the tiles. The focus request is
     * posted so it runs after the container has been laid out as visible.
     */
    public void showButtons(){
        Logger.e("showButtons");
        linearContainer.setVisibility(View.VISIBLE);

        linearContainer.post(() -> {
            Logger.e("showButtons " + lnrYondoo);
            if (lnrYondoo != null) {
                lnrYondoo.requestFocus();
            }
        });

        livetv_playerView.setFocusableInTouchMode(false);
        livetv_playerView.setFocusable(false);

        startHandler();
    }

    /**
     * If the focus request throws, it is retried once on a posted Handler with the same choice
     * between first tile and player view.
     */
    public void backFocusFromSideMenu() {

        try {
            if (lnrYondoo.isShown()) {
                lnrYondoo.requestFocus();
            } else {
                livetv_playerView.requestFocus();
            }
        }catch(Exception ex){
            Logger.e(ex);
            new Handler().post(() -> {

                if (lnrYondoo.isShown()) {
                    lnrYondoo.requestFocus();
                } else {
                    livetv_playerView.requestFocus();
                }

            });
        }

    }

    /**
     * Waits 100 ms before choosing a target: the first tile if it is on screen, otherwise the
     * player view.
     */
    public void setFocus() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lnrYondoo != null) {
                    if (lnrYondoo.isShown()) {
                        lnrYondoo.requestFocus();
                    } else {
                        livetv_playerView.requestFocus();
                    }
                } else {
                    if (livetv_player != null) {
                        livetv_playerView.requestFocus();
                    }
                }
            }
        }, 100);
    }

    /**
     * Click listeners are not set here; they are attached only after the response arrives, because
     * the tiles need their tags first.
     */
    public void setData() {
        activity.setLiveTVNormalStyle(lnrYondoo);
        activity.setLiveTVNormalStyle(lnrPluto);
        activity.setLiveTVNormalStyle(lnrXumo);
        activity.setLiveTVNormalStyle(lnrCrackle);

        livetv_playerView.setOnKeyListener(keyListener);

        lnrYondoo.setOnKeyListener(keyListener);
        lnrPluto.setOnKeyListener(keyListener);
        lnrCrackle.setOnKeyListener(keyListener);
        lnrXumo.setOnKeyListener(keyListener);


    }

    /**
     * The client is built from the provisioned control value. The call is started on a one-off
     * background executor, and results are posted to the main looper.
     */
    private void loadLiveTVData() {

        APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(activity).getControl()).create(APIInterface.class);
        Handler handler = new Handler(Looper.getMainLooper());

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            Call<String> call = apiInterface.getLiveTV(activity.loadToken(), activity.getExtraParameters());
            APIClient.callAPI(activity, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {

                    // The try covers only the parsing; the block posted below runs later on the
                    // main thread, outside this catch.
                    try {
                        Gson gson = new Gson();
                        Reader reader = new StringReader(response);
                        LiveTVModel liveTVModel = gson.fromJson(reader, LiveTVModel.class);

                        handler.post(() -> {

                            liveTVLoader.setVisibility(View.GONE);
                            linearContainer.setVisibility(View.VISIBLE);

                            // Index 0 of the defaults list holds the stream URL and volume, and
                            // index 1 holds the button list. Buttons 0 to 3 map to the first,
                            // second, Crackle and Xumo tiles in that order, the same indices used
                            // by itemSelected and onClick.
                            liveTVUrl = liveTVModel.getDefaults().get(0).getLiveTvUrl();
                            liveVolume = liveTVModel.getDefaults().get(0).getVolume();

                            if (isVideoPlayRequired) {
                                initializePlayer(liveTVUrl, liveVolume);
                            }

                            List<LiveTVButton> liveTVButtonsList = liveTVModel.getDefaults().get(1).getButtons();

                            setImagePoster(imageYondoo, liveTVButtonsList.get(0).getImg());
                            setImagePoster(imagePluto, liveTVButtonsList.get(1).getImg());
                            setImagePoster(imageCrackle, liveTVButtonsList.get(2).getImg());
                            setImagePoster(imageXumo, liveTVButtonsList.get(3).getImg());

                            // The first tile gets no tag, because its click opens the guide rather
                            // than an external app.
                            lnrYondoo.setOnClickListener(LiveTVHelper.this);
                            {
                                Logger.e("=>" + lnrYondoo);
                                if (lnrYondoo != null) {
                                    if (lnrYondoo.isShown()) {
                                        lnrYondoo.requestFocus();
                                    } else {
                                        livetv_playerView.requestFocus();
                                    }
                                } else {
                                    if (livetv_player != null) {
                                        livetv_playerView.requestFocus();
                                    }
                                }
                                Logger.e("=>" + lnrYondoo.isShown());
                            }

                            // Each remaining tile carries its LiveTVButton as a tag, which onClick
                            // reads back to pass to the listener.
                            lnrPluto.setTag(liveTVButtonsList.get(1));
                            lnrPluto.setOnClickListener(LiveTVHelper.this);

                            lnrCrackle.setTag(liveTVButtonsList.get(2));
                            lnrCrackle.setOnClickListener(LiveTVHelper.this);

                            lnrXumo.setTag(liveTVButtonsList.get(3));
                            lnrXumo.setOnClickListener(LiveTVHelper.this);


                        });

                    } catch (Exception e) {
                        Logger.e(e);
                    }

                }

                @Override
                public void onFailure(String errorMessage, int responseCode, String url) {
                    // On failure the loader stays visible and the activity's shared failure
                    // handling takes over.
                    handler.post(() -> activity.handleAPIFailure());
                }
            });
        });
    }

    /**
     * The same drawable is shown while loading and when the load fails, for example for a null or
     * unreachable image URL.
     */
    private void setImagePoster(ImageView imageYondoo, String img) {

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_action_no_poster)
                .error(R.drawable.ic_action_no_poster);

        ImageLoader.loadImage(imageYondoo.getContext(), img, GenericTransitionOptions.with(R.anim.fade_in), requestOptions, imageYondoo);
    }

    /**
     * The style target defaults to the first tile when the id matches none of the four. Only the
     * first tile reports its focus changes to the listener.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LinearLayout item = lnrYondoo;
        if (v.getId() == lnrYondoo.getId()) {
            item = lnrYondoo;
            helperListener.yondooIconFocusChange(hasFocus);
        } else if (v.getId() == lnrPluto.getId()) {
            item = lnrPluto;
        } else if (v.getId() == lnrXumo.getId()) {
            item = lnrXumo;
        } else if (v.getId() == lnrCrackle.getId()) {
            item = lnrCrackle;
        }
        if (hasFocus) {
            activity.setLiveTVFocusStyle(item);
        } else {
            activity.setLiveTVNormalStyle(item);
        }
    }

    /**
     * For the first tile, the player is paused and released and the guide launched after 200 ms.
     * Removing pending callbacks first means several clicks within that window launch the guide
     * once. The other tiles release the player at once and pass their index and tagged button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == lnrYondoo.getId()) {

            itemSelected(0);
            activity.generateClickEvent("YondooSubscription", "LiveTV");

            clickHandler.removeCallbacksAndMessages(null);
            clickHandler.postDelayed(() -> {
                if (livetv_player != null) {
                    livetv_player.pause();
                }
                releasePlayer();
                helperListener.launchEPGGuideScreen();
            }, 200);
        } else {
            if (v.getId() == lnrPluto.getId()) {
                itemSelected(1);
                releasePlayer();
                activity.generateClickEvent("Pluto", "LiveTV");
                LiveTVButton liveTVButton = (LiveTVButton) v.getTag();
                helperListener.launchThirdPartyApplication(1, liveTVButton);
            } else if (v.getId() == lnrCrackle.getId()) {
                itemSelected(2);
                releasePlayer();
                activity.generateClickEvent("Crackle", "LiveTV");
                LiveTVButton liveTVButton = (LiveTVButton) v.getTag();
                helperListener.launchThirdPartyApplication(2, liveTVButton);
            } else if (v.getId() == lnrXumo.getId()) {
                itemSelected(3);
                releasePlayer();
                activity.generateClickEvent("Xumo", "LiveTV");
                LiveTVButton liveTVButton = (LiveTVButton) v.getTag();
                helperListener.launchThirdPartyApplication(3, liveTVButton);
            }
        }
    }

    /**
     * Builds the player with the activity's track selector, a shared bandwidth meter and the app's
     * renderers factory. The volume is set to a fixed 0.15.
     */
    private void initializePlayer(String videoURL, String percent_volume) {

        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity, new DefaultHttpDataSource.Factory().setUserAgent(MasterActivity.getUserAgent()));

        DefaultTrackSelector mTrackSelector = activity.getTrackSelector(4);

        RenderersFactory renderersFactory = ExoPlayUtils.buildRenderersFactory(activity, false);

        MediaSource.Factory mMediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

        BandwidthMeter mLoadBandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(activity);

        livetv_player = new ExoPlayer.Builder(activity, renderersFactory)
                .setBandwidthMeter(mLoadBandwidthMeter)
                .setMediaSourceFactory(mMediaSourceFactory)
                .setTrackSelector(mTrackSelector)
                .setReleaseTimeoutMs(Constants.PLAYER_RELEASE_TIMEOUT)
                .build();

        livetv_player.addAnalyticsListener(new EventLogger("LiveTvVideo"));
        // Passing true makes the player handle audio focus itself.
        livetv_player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        livetv_player.setVolume(0.15f);
        livetv_playerView.setPlayer(livetv_player);

        // The type comes from the text after the last dot: ".../index.m3u8" gives ".m3u8" and
        // selects HLS. "...a.m3u8?x=1" gives ".m3u8?x=1", which matches neither branch. A URL with
        // no dot makes substring(-1) throw.
        String extension = videoURL.substring(videoURL.lastIndexOf("."));

        if (extension.equalsIgnoreCase(".mp4")) {
            livetv_player.setMediaSource(createMediaSource(videoURL));
            livetv_player.prepare();
        } else if (extension.equalsIgnoreCase(".m3u8")) {
            livetv_player.setMediaSource(createHlsMediaSource(videoURL));
            livetv_player.prepare();
        } else {
            // In this branch the player stays built without a media source, and the play flag and
            // listener are still applied below.
            activity.showMessageToUser(activity.getResources().getString(R.string.stream_not_supported));
        }

        // Applies the current flag, so a player built while the flag is false stays paused.
        setPlayPause(isVideoPlayRequired);

        executeListener(videoURL, percent_volume);

    }

    /**
     * The spinner is shown at once and stays until the player reports READY.
     */
    private void executeListener(String videoURL, String percent_volume) {

        livetv_loading.setVisibility(View.VISIBLE);

        livetv_player.addListener(new Player.Listener() {

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                // BUFFERING and ENDED show the spinner and READY hides it; any other state, such
                // as IDLE, asks the player to play when ready.
                if (playbackState == Player.STATE_BUFFERING) {
                    livetv_loading.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_READY) {
                    livetv_loading.setVisibility(View.INVISIBLE);
                } else if (playbackState == Player.STATE_ENDED) {
                    livetv_loading.setVisibility(View.VISIBLE);
                } else {
                    if(livetv_player != null) {
                        setPlayPause(true);
                    }
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {

                // The stack trace is turned into text so the release-timeout message can be
                // matched anywhere in it.
                StringWriter errors = new StringWriter();
                error.printStackTrace(new PrintWriter(errors));
                String exceptionAsString = errors.toString();
                Logger.e("LiveTVPlayer facing error - " + error.getCause());

                if (exceptionAsString.contains("Player release timed out.")) {
                    activity.setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(), "LiveTV", exceptionAsString, activity);
                    FirebaseCrashlytics.getInstance().recordException(error);
                } else {
                    activity.setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(), "-", videoURL, activity);
                    FirebaseCrashlytics.getInstance().recordException(error);

                    // When playback falls behind the live window, the player is released and
                    // rebuilt from the same URL. initializePlayer attaches a new listener to the
                    // new player.
                    if(error instanceof PlaybackException && error.getCause() instanceof BehindLiveWindowException) {
                        releasePlayer();
                        initializePlayer(videoURL, percent_volume);
                    }
                }
            }

        });
    }

    /**
     * On the player view, a key down while the tiles are hidden shows them and consumes the event.
     * D-pad up with the header visible moves focus up, checked for both key down and key up. On
     * the tiles, D-pad up moves focus only while the header and tiles are shown. Returning false
     * leaves normal focus movement in place.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (v.getId() == R.id.player_view) {
                if(event.getAction() == KeyEvent.ACTION_DOWN ){

                    if(!linearContainer.isShown()) {
                        showButtons();
                        {
                            return true;
                        }
                    }
                }
                if (topHeader.isShown()) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (helperListener != null) {
                            helperListener.moveFocusUpDirection();
                        }
                    }
                }
            }else{
                if (topHeader.isShown() && keyCode == KeyEvent.KEYCODE_DPAD_UP && isLiveTVButtonVisible()) {
                    if (helperListener != null) {
                        helperListener.moveFocusUpDirection();
                    }
                }
            }

            return false;
        }
    };


    /**
     * Exactly one tile ends up selected; any position outside 0 to 3 clears all four.
     */
    private void itemSelected(int position) {
        lnrYondoo.setSelected(position == 0);
        lnrPluto.setSelected(position == 1);
        lnrCrackle.setSelected(position == 2);
        lnrXumo.setSelected(position == 3);
    }

    /**
     * isShown is true only when the container and all its ancestors are visible and attached.
     */
    public boolean isLiveTVButtonVisible() {
        if (linearContainer != null) {
            return linearContainer.isShown();
        }
        return false;
    }

    /**
     * Used for ".mp4" URLs. Each factory method builds its own data source with the same user
     * agent.
     */
    private MediaSource createMediaSource(String url) {
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity, new DefaultHttpDataSource.Factory().setUserAgent(MasterActivity.getUserAgent()));
        MediaSource videoSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(url));
        return videoSource;
    }

    private HlsMediaSource createHlsMediaSource(String url) {
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity, new DefaultHttpDataSource.Factory().setUserAgent(MasterActivity.getUserAgent()));
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url));
    }

    /**
     * The field and view are cleared only when ExoPlayUtils reports success. Otherwise the player
     * is paused and stopped but kept, so a later call tries the release again. Any exception is
     * logged and recorded, not thrown.
     */
    public void releasePlayer() {
        try {
            if (livetv_player != null) {
                boolean flag = ExoPlayUtils.releasePlayer(livetv_player, livetv_playerView);
                if (flag) {
                    livetv_player = null;
                    livetv_playerView.setPlayer(null);
                    Logger.e("LiveTVPlayer is Released");
                } else {
                    ExceptionHandler.recordException(new Exception("LiveTVPlayer is not released properly =>" + livetv_player));
                    try {
                        if (livetv_player != null) {
                            livetv_player.pause();
                            livetv_player.stop();
                        }
                    } catch (Exception e) {
                        ExceptionHandler.recordException(e);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        Logger.e("Player: Release player for live tv landing");
    }

    /**
     * Does nothing when no player exists, so callers may call it before the player is built or
     * after it is released.
     */
    private void setPlayPause(boolean play) {
        if(livetv_player != null){
            livetv_player.setPlayWhenReady(play);
            int state = livetv_player.getPlaybackState();
        }
    }

}
