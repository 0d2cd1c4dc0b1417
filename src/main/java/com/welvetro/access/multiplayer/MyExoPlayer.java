/*
 * Hosts one tile of a multi-channel view. It inflates a layout holding a PlayerView, a loading
 * spinner, a channel-selection overlay and a not-subscribed panel, and switches between them as
 * the hosting MultiPlayerActivity assigns, replaces, swaps or clears a channel. initializePlayer
 * builds an ExoPlayer through ExoPlayUtils, attaches state, error and analytics listeners,
 * resolves the stream through the activity and starts playback; releasePlayer tears it down and
 * clears the player and channel fields. Clicks and long presses go through DoubleClick to an
 * OnChannelSelectionListener, which must be set before the first single click. Volume stays muted
 * until updateVolume(true) marks the tile as the one with audio.
 */
package com.welvetro.access.multiplayer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.R;
import com.welvetro.access.comman.DoubleClick;
import com.welvetro.access.comman.DoubleClickListener;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.StreamDataModel;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * MyExoPlayer extends RelativeLayout to integrate a video player view in the multiplayer setup.
 * It manages different states like channel selection, playback, replacing, or swapping channels,
 * and handles UI updates based on channel data and subscription status.
 */
public class MyExoPlayer extends RelativeLayout {

    /**
     * Maps the tile's audio state to the float given to ExoPlayer.setVolume: ON gives 1.0 (full
     * volume) and OFF gives 0.0 (muted).
     */
    public static enum VolumeState {
        ON(1), OFF(0);

        /**
         * Read directly by initializePlayer and updateVolume as the player volume, and compared in
         * updateVolume to decide audio-focus handling.
         */
        private float val;

        private VolumeState(float val) {
            this.val = val;
        }
    }

    /**
     * Interface to handle channel selection and double-click events.
     */
    public interface OnChannelSelectionListener {
        /**
         * Receives the PlayerView found inside the clicked tile, so the listener can tell which
         * tile was picked.
         */
        void onChannelSelection(PlayerView playerView);
        void onDoubleClick();
    }

    /**
     * Source of stream data, edge-cache URLs, the retry decision after errors and Crashlytics
     * custom fields.
     */
    private final MultiPlayerActivity activity;
    private PlayerView playerView;
    /**
     * Null while no stream plays. It is set to null only when ExoPlayUtils.releasePlayer reports
     * success, so a failed release leaves the old instance here.
     */
    private ExoPlayer mPlayer;
    private ExoPlayUtils exoPlayUtils;
    private ProgressBar loading;
    private TextView txtChannelName, txtChannelNameBelowPlayer;
    /**
     * Overlay shown when the tile is empty or in replace or swap mode; it is public so the
     * activity can reach it directly.
     */
    public View selectChannelLayout;

    private OnChannelSelectionListener onChannelSelectionListener;
    /**
     * Starts OFF so each new tile is muted. initializePlayer applies it to every new player, so a
     * tile keeps its muted or audible state across channel changes.
     */
    private VolumeState volumeState = VolumeState.OFF;
    private RelativeLayout channelNotSubscribed;
    private TextView nfChannelName, nfChannelSubscribed, status;
    /**
     * Cached label text for the channel-info views. Until initializePlayer or updateChannelInfo
     * runs these are null, and the string concatenation in the label setters then shows the text
     * "null".
     */
    private String channelNumber;
    private String channelName;

    /**
     * The channel assigned to this tile. It is null before the first initializePlayer call and
     * after a successful release; setMaxVideoSize does nothing while it is null.
     */
    public ChannelDataModel channelDataModel = null;

    /**
     * This constructor also builds the ExoPlayUtils that initializePlayer uses to create the
     * player, media item and media source.
     */
    public MyExoPlayer(@NonNull MultiPlayerActivity activity) {
        super(activity);
        this.activity = activity;
        exoPlayUtils = new ExoPlayUtils(activity);
        loadUI();
    }

    public MyExoPlayer(@NonNull MultiPlayerActivity activity, @Nullable AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        loadUI();
    }

    public MyExoPlayer(@NonNull MultiPlayerActivity activity, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        this.activity = activity;
        loadUI();
    }

    public MyExoPlayer(@NonNull MultiPlayerActivity activity, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity, attrs, defStyleAttr, defStyleRes);
        this.activity = activity;
        loadUI();
    }

    /**
     * Loads the UI components for the player.
     */
    private void loadUI() {
        // The layout is inflated with no parent. Android then ignores the root's XML layout
        // params, and addView at the end applies RelativeLayout defaults instead.
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_player, null);

        playerView = view.findViewById(R.id.player);
        // The built-in controller is off because the tile is driven by clicks and focus.
        // RESIZE_MODE_FILL stretches video to the tile's bounds whatever its aspect ratio.
        playerView.setUseController(false);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        loading = view.findViewById(R.id.loading);
        txtChannelName = view.findViewById(R.id.txtChannelName);
        txtChannelNameBelowPlayer = view.findViewById(R.id.txtChannelNameBelowPlayer);

        selectChannelLayout = view.findViewById(R.id.channelSelectionLayout);
        channelNotSubscribed = view.findViewById(R.id.channelNotSubscribed);
        nfChannelName = view.findViewById(R.id.nfChannelName);
        nfChannelSubscribed = view.findViewById(R.id.nfChannelSubscribed);
        status = view.findViewById(R.id.status);

        // Starts in the empty-tile state: selection overlay visible and player hidden, the same
        // state addHere restores later.
        selectChannelLayout.setVisibility(VISIBLE);
        playerView.setVisibility(GONE);

        playerView.setBackgroundResource(R.drawable.multiview_background);
        selectChannelLayout.setBackgroundResource(R.drawable.multiview_background);
        channelNotSubscribed.setBackgroundResource(R.drawable.multiview_background);

        // Tags the tile with its PlayerView so code holding only the tile can get the view;
        // addHere sets the tag again.
        setTag(playerView);
        setOnClickListener(new DoubleClick(new DoubleClickListener() {
            @Override
            public void onSingleClick(View view, final int pos) {
                // The clicked view is this tile, so the lookup finds the inflated player view and
                // passes it to the selection listener.
                PlayerView playerView = view.findViewById(R.id.player);
                MyExoPlayer.this.performSingleClick(playerView);
            }

            @Override
            public void onDoubleClick(View view, final int pos) {
                MyExoPlayer.this.performDoubleClick();
            }
        }));

        // A long press is treated like a double click. Returning true consumes the long click.
        setOnLongClickListener(v -> {
            performDoubleClick();
            return true;
        });

        // Recomputes the video size cap only when the player view's size actually changes. While
        // mPlayer is null, setMaxVideoSize returns early, and the parameters from initializePlayer
        // stay until the next resize.
        playerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            final int width = right - left;
            final int height = bottom - top;
            final int oldWidth = oldRight - oldLeft;
            final int oldHeight = oldBottom - oldTop;
            if (width != oldWidth || height != oldHeight) {
                setMaxVideoSize(mPlayer, width, height);
            }
        });

        addView(view);
    }

    /**
     * Adjusts the maximum video size based on the player's dimensions.
     */
    private void setMaxVideoSize(Player player, int width, int height) {
        // Both the player and the channel are needed, since every tier logs the channel name and
        // number.
        if (player == null || channelDataModel == null)
            return;
        // Tiers are chosen by view height alone; width is only logged. The first branch clears
        // the video size cap set by a lower tier. A 1280x720 view plays uncapped, while a 960x540
        // view caps video at 960x540.
        if (height >= 720) {
            Logger.d("PlayerViewSize -> New size: " + width + "x" + height + " set auto bitrate For " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ")");
            player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                    .clearVideoSizeConstraints()
                    .build());
            return;
        }
        if (height >= 540) {
            Logger.d("PlayerViewSize -> New size: " + width + "x" + height + " set 540p bitrate For " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ")");
            player
                    .setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                            .setMaxVideoSize(960, 540).build());
            return;
        }
        // A view between 360 and 539 pixels tall, for example 400, caps video at 640x360.
        if (height >= 360) {
            Logger.d("PlayerViewSize -> New size: " + width + "x" + height + " set 360p bitrate For " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ")");
            player.setTrackSelectionParameters(
                    player.getTrackSelectionParameters().buildUpon()
                            .setMaxVideoSize(640, 360).build()
            );
            return;
        }
        // The lowest tier covers heights 240 to 359; for example 300 caps at 480x270. Below 240 no
        // branch matches, and the player's existing parameters stay unchanged.
        if (height >= 240) {
            Logger.d("PlayerViewSize -> New size: " + width + "x" + height + " set 270p bitrate For " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ")");
            player
                    .setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                            .setMaxVideoSize(480, 270).build());
            return;
        }
    }

    /**
     * Calls the listener without a null check, so setOnChannelSelectionListener must run before a
     * single click reaches the tile.
     */
    private void performSingleClick(PlayerView selectedPlayerView) {
        onChannelSelectionListener.onChannelSelection(selectedPlayerView);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Unlike a single click, a missing listener is reported through ExceptionHandler and the
     * double click is dropped.
     */
    private void performDoubleClick() {
        if (onChannelSelectionListener != null)
            onChannelSelectionListener.onDoubleClick();
        else {
            ExceptionHandler.recordException(new Exception("onChannelSelectionListener is null when try to perform double click"));
        }
    }

    /**
     * Sets margin constraint for channel selection layout to include channel information display.
     */
    public void setMarginConstraint() {
        // Reserves a bottom margin the height of the below-player channel label, so the overlay
        // does not cover it. The cast requires the overlay's layout params to be
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams channelLayoutParams = (LayoutParams) selectChannelLayout.getLayoutParams();
        channelLayoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.multiplayer_channel_info_height));
        selectChannelLayout.setLayoutParams(channelLayoutParams);
    }

    public void clearMarginConstraint() {
        RelativeLayout.LayoutParams channelLayoutParams = (LayoutParams) selectChannelLayout.getLayoutParams();
        channelLayoutParams.setMargins(0, 0, 0, 0);
        selectChannelLayout.setLayoutParams(channelLayoutParams);
    }

    /**
     * Sets channel info below the player with optional visibility.
     */
    public void setChannelInfo(boolean isVisible) {
        // Only one label position is used at a time: the overlay label is hidden, the label below
        // the player is filled from the cached number and name, and the overlay margin is
        // reserved. setChannelInfoOnPlayer is the mirror case.
        View channelNameLayoutOnPlayer = findViewById(R.id.channelInfoOnPlayer);
        View channelNameLayoutBelowPlayer = findViewById(R.id.channelInfoBelowPlayer);
        channelNameLayoutOnPlayer.setVisibility(GONE);

        txtChannelNameBelowPlayer.setText(channelNumber + " | " + channelName);

        channelNameLayoutBelowPlayer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        setMarginConstraint();
    }

    /**
     * Sets channel info overlaying the player with optional visibility.
     */
    public void setChannelInfoOnPlayer(boolean isVisible) {
        // Mirror of setChannelInfo: it hides the label below the player, fills the overlay label
        // and drops the bottom margin, since the label now sits on the video.
        View channelNameLayoutTop = findViewById(R.id.channelInfoOnPlayer);
        View channelNameLayoutBelow = findViewById(R.id.channelInfoBelowPlayer);
        channelNameLayoutBelow.setVisibility(GONE);

        txtChannelName.setText(channelNumber + " | " + channelName);

        channelNameLayoutTop.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        clearMarginConstraint();
    }

    /**
     * Releases any running player and shows the "add here" selection UI.
     */
    public void addHere() {
        // Releases first so no player keeps streaming once the tile returns to its empty state.
        if (mPlayer != null) {
            releasePlayer();
        }
        // The spinner may still be visible from a buffering or ended state of the released player.
        findViewById(R.id.loading).setVisibility(GONE);
        selectChannelLayout.setVisibility(VISIBLE);
        playerView.setVisibility(GONE);
        status.setText(R.string.add_here);
        setTag(playerView);
        clearMarginConstraint();
        findViewById(R.id.channelInfoOnPlayer).setVisibility(GONE);
        findViewById(R.id.channelInfoBelowPlayer).setVisibility(GONE);
    }

    /**
     * Stops and releases the player instance.
     */
    public void releasePlayer() {
        // Pause and stop run first, then ExoPlayUtils.releasePlayer decides whether the fields are
        // cleared. Any exception in the whole path is handed to ExceptionHandler and not thrown to
        // the caller.
        Logger.e("MultiPlayer release process start");
        try {
            if (mPlayer != null) {
                // Pause and stop are in their own try, so a failure there is recorded and release
                // still goes ahead.
                try {
                    mPlayer.pause();
                    mPlayer.stop();
                } catch (Exception e) {
                    ExceptionHandler.recordException(e);
                }
                // Fields are cleared only on a reported success. On failure mPlayer and
                // channelDataModel are kept, so a later call works on the same instance.
                if (ExoPlayUtils.releasePlayer(mPlayer, playerView)) {
                    mPlayer = null;
                    playerView.setPlayer(null);
                    Logger.e("MultiPlayer " + activity.getStreamData(channelDataModel.getChannel_id()) + " is Released");
                    channelDataModel = null;
                } else {
                    if (channelDataModel != null)
                        ExceptionHandler.recordException(new Exception("MultiPlayer " + activity.getStreamData(channelDataModel.getChannel_id()) + " is not released properly =>" + mPlayer));
                    else
                        ExceptionHandler.recordException(new Exception("MultiPlayer is not released properly =>" + mPlayer));
                }
            } else {
                if (channelDataModel != null)
                    Logger.e("MultiPlayer mPlayer is null for " + activity.getStreamData(channelDataModel.getChannel_id()));
                else
                    Logger.e("MultiPlayer mPlayer is null");
            }
        } catch (Exception e) {
            // Catches anything from the steps above, including the log lines that read
            // channelDataModel and the activity's stream data.
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Sets the listener for channel selection and double-click events.
     */
    public void setOnChannelSelectionListener(OnChannelSelectionListener listener) {
        this.onChannelSelectionListener = listener;
    }

    /**
     * Updates UI to show the player in replacement mode.
     */
    public void showReplaceUI() {
        // Shows the overlay on top of the player without stopping it, so the current channel keeps
        // playing while the user chooses a replacement.
        selectChannelLayout.setVisibility(VISIBLE);
        status.setText(R.string.replace_this);
    }

    /**
     * Hides the replace UI, reverting to normal player view.
     */
    public void hideReplaceUI() {
        selectChannelLayout.setVisibility(GONE);
        status.setText(R.string.replace_this);
    }

    /**
     * Updates UI for channel swapping, showing appropriate text.
     *
     * @param isPlayerFirstSelected Indicates whether the first player is selected.
     */
    public void showSwapUI(boolean isPlayerFirstSelected) {
        // In a swap, the first tile picked shows the swap_this text and the second shows
        // with_this; the caller passes which case applies.
        selectChannelLayout.setVisibility(VISIBLE);
        if (isPlayerFirstSelected) {
            status.setText(R.string.swap_this);
        } else {
            status.setText(R.string.with_this);
        }
    }

    /**
     * Check for channel subscription and plays if the channel is subscribed.
     */
    public void updateChannelSubscription(ChannelDataModel channelDataModel) {
        // The subscription flag is a string compared without case, so only "false" in any case
        // counts as not subscribed. Any other value, including an empty one, plays. A null flag
        // throws NullPointerException here.
        if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
            channelNotSubscribed.setVisibility(VISIBLE);
            nfChannelName.setText(channelDataModel.getChannelName());
            nfChannelSubscribed.setText(R.string.not_subscribed_msg);
            releasePlayer();
        } else {
            // initializePlayer checks the subscription flag again and handles the not-subscribed
            // case the same way.
            initializePlayer(channelDataModel);
        }
    }

    /**
     * Updates channel number and name for this player.
     *
     * @param channelDataModel The updated channel data model.
     */
    public void updateChannelInfo(ChannelDataModel channelDataModel) {
        // Updates only the cached label text; the player and channelDataModel stay untouched, so
        // the labels can change without restarting playback.
        channelNumber = "" + channelDataModel.getChannelNumber();
        channelName = channelDataModel.getChannelName();
    }

    /**
     * Initializes the player with the provided channel data.
     *
     * @param channelDataModel The channel data model for initializing the player.
     */
    public void initializePlayer(ChannelDataModel channelDataModel) {
        // Order matters here: label cache, release of any old player, the new channel model, the
        // subscription check, and then building, configuring and preparing the new player.
        Logger.e("MultiPlayer initializePlayer process start");
        selectChannelLayout.setVisibility(GONE);
        channelNumber = "" + channelDataModel.getChannelNumber();
        channelName = channelDataModel.getChannelName();
        // Any earlier player is released before the field takes the new model, so the release
        // logs and clears the old channel and a slot never holds two players.
        if (mPlayer != null) {
            releasePlayer();
        }
        this.channelDataModel = channelDataModel;
        playerView.setVisibility(VISIBLE);
        // For a channel that is not subscribed, the not-subscribed panel is shown, no new player
        // is built, and releasePlayer runs again for this case.
        if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
            channelNotSubscribed.setVisibility(VISIBLE);
            nfChannelName.setText(channelDataModel.getChannelName());
            nfChannelSubscribed.setText(R.string.not_subscribed_msg);
            releasePlayer();
        } else {
            // The not-subscribed panel left over from an earlier channel is hidden and its name
            // cleared before the new player is built.
            channelNotSubscribed.setVisibility(GONE);
            nfChannelName.setText("");
            nfChannelSubscribed.setText(R.string.not_subscribed_msg);
            mPlayer = exoPlayUtils.buildExoplayer(new Player.Listener() {

                @Override
                public void onRenderedFirstFrame() {
                    Player.Listener.super.onRenderedFirstFrame();
                    if (mPlayer != null) {
                        exoPlayUtils.showTrackDetails(mPlayer);
                    }
                }

                // Any pause that was not asked for by the user and was not caused by the end of a
                // media item is undone at once. Examples are audio focus loss or audio becoming
                // noisy, so every tile keeps playing.
                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, @Player.PlayWhenReadyChangeReason int reason) {
                    Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                    switch (reason) {
                        case Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST:
                        case Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM:
                            break;
                        default:
                            // Resume playback when it was paused for any other reason
                            if (!playWhenReady && mPlayer != null) {
                                mPlayer.setPlayWhenReady(true);
                            }
                            break;
                    }
                }

                @Override
                public void onPlaybackStateChanged(@Player.State int state) {
                    Player.Listener.super.onPlaybackStateChanged(state);
                    // The spinner shows while buffering and after the stream ends. It is hidden as
                    // INVISIBLE, which keeps its layout space, once ready. STATE_IDLE leaves it as
                    // it is.
                    if (state == Player.STATE_BUFFERING) {
                        loading.setVisibility(VISIBLE);
                    } else if (state == Player.STATE_READY) {
                        loading.setVisibility(INVISIBLE);
                    } else if (state == Player.STATE_ENDED) {
                        loading.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                    // Falling behind the live window is recovered silently by jumping to the
                    // default position, which is the live edge for a live stream, and preparing
                    // again.
                    if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                        mPlayer.seekToDefaultPosition();
                        mPlayer.prepare();
                    } else {
                        Logger.e("MultiPlayer: " + error.getErrorCodeName() + " " + error.getMessage() + " cause=" + error.getCause());
                        StringWriter stringWriter = new StringWriter();
                        error.printStackTrace(new PrintWriter(stringWriter));
                        // Errors whose stack trace contains the release-timeout message are
                        // neither logged further, reported nor retried.
                        if (!stringWriter.toString().contains("Player release timed out")) {
                            String logMessage = channelDataModel.toString();
                            logMessage = logMessage + "\n StreamData=" + activity.getStreamData(channelDataModel.getChannel_id());
                            try {
                                // getCurrentMediaItem or its localConfiguration can be null. The
                                // exception is caught so the rest of the report still goes out.
                                logMessage = logMessage + "\n Multiplayer Player current Uri=" + mPlayer.getCurrentMediaItem().localConfiguration.uri;
                            } catch (Exception e) {
                                ExceptionHandler.handleException(e);
                            }
                            Logger.e("MultiPlayer: " + error.getErrorCodeName() + " " + logMessage);
                            activity.setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(), getId() + "", logMessage, activity);
                            FirebaseCrashlytics.getInstance().recordException(error);
                            // The activity decides from the error whether this tile retries from
                            // the live edge or releases its player.
                            if (activity.isInitRequiredAfterError(error)) {
                                mPlayer.seekToDefaultPosition();
                                mPlayer.prepare();
                            } else {
                                releasePlayer();
                            }
                        }
                    }
                }
            });

            // The logger tag holds the channel name, number and view id, so lines from different
            // tiles can be told apart. Each override calls super first so EventLogger's own output
            // is kept.
            mPlayer.addAnalyticsListener(new EventLogger("MultiPlayer_" + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") #" + getId()) {
                @Override
                public void onAudioDecoderInitialized(@NonNull EventTime eventTime, @NonNull String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                    super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") Audio Decoder Initialize " + decoderName);
                }

                @Override
                public void onVideoDecoderInitialized(@NonNull EventTime eventTime, @NonNull String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                    super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") Video Decoder Initialize " + decoderName);
                }

                @Override
                public void onAudioEnabled(@NonNull EventTime eventTime, @NonNull DecoderCounters decoderCounters) {
                    super.onAudioEnabled(eventTime, decoderCounters);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") Audio Enabled");
                }

                @Override
                public void onAudioDisabled(@NonNull EventTime eventTime, @NonNull DecoderCounters decoderCounters) {
                    super.onAudioDisabled(eventTime, decoderCounters);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") Audio Disabled");
                }

                @Override
                public void onAudioInputFormatChanged(@NonNull EventTime eventTime, @NonNull Format format, @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
                    super.onAudioInputFormatChanged(eventTime, format, decoderReuseEvaluation);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") AudioInput Format Changed: " + format + "x" + decoderReuseEvaluation);
                }

                @Override
                public void onAudioPositionAdvancing(@NonNull EventTime eventTime, long playoutStartSystemTimeMs) {
                    super.onAudioPositionAdvancing(eventTime, playoutStartSystemTimeMs);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") onAudioPositionAdvancing: " + playoutStartSystemTimeMs);
                }

                @Override
                public void onAudioSinkError(@NonNull EventTime eventTime, @NonNull Exception audioSinkError) {
                    super.onAudioSinkError(eventTime, audioSinkError);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") onAudioSinkError ");
                }

                @Override
                public void onAudioCodecError(@NonNull EventTime eventTime, @NonNull Exception audioCodecError) {
                    super.onAudioCodecError(eventTime, audioCodecError);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") onAudioCodecError ");
                }

                @Override
                public void onAudioAttributesChanged(@NonNull EventTime eventTime, @NonNull AudioAttributes audioAttributes) {
                    super.onAudioAttributesChanged(eventTime, audioAttributes);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") onAudioAttributesChanged ");
                }

                @Override
                public void onAudioTrackInitialized(@NonNull EventTime eventTime, @NonNull AudioSink.AudioTrackConfig audioTrackConfig) {
                    super.onAudioTrackInitialized(eventTime, audioTrackConfig);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") onAudioTrackInitialized");
                }

                @Override
                public void onAudioDecoderReleased(@NonNull EventTime eventTime, @NonNull String decoderName) {
                    super.onAudioDecoderReleased(eventTime, decoderName);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") onAudioDecoderReleased ");
                }

                @Override
                public void onAudioSessionIdChanged(@NonNull EventTime eventTime, int audioSessionId) {
                    super.onAudioSessionIdChanged(eventTime, audioSessionId);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") onAudioSessionIdChanged ");
                }

                @Override
                public void onAudioTrackReleased(@NonNull EventTime eventTime, @NonNull AudioSink.AudioTrackConfig audioTrackConfig) {
                    super.onAudioTrackReleased(eventTime, audioTrackConfig);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") onAudioTrackReleased ");
                }

                @Override
                public void onVideoSizeChanged(@NonNull EventTime eventTime, @NonNull VideoSize videoSize) {
                    super.onVideoSizeChanged(eventTime, videoSize);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") Video size changed: " + videoSize.width + "x" + videoSize.height);
                }

                @Override
                public void onVideoInputFormatChanged(@NonNull AnalyticsListener.EventTime eventTime, @NonNull Format format, @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
                    super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ")  VideoInputFormatChanged: " + format + "x");
                }

                @Override
                public void onDroppedVideoFrames(@NonNull AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
                    super.onDroppedVideoFrames(eventTime, droppedFrames, elapsedMs);
                    Logger.e("MultiPlayer -> " + channelDataModel.getChannelName() + "(" + channelDataModel.getChannelNumber() + ") VideoFrames Dropped: " + droppedFrames + " frames");
                }
            });

            // Sets the base track selection parameters. setMaxVideoSize later rebuilds from the
            // player's current parameters, so its size caps are added on top of these.
            mPlayer.setTrackSelectionParameters(exoPlayUtils.getTrackSelectionParameter(2));
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build();
            // Passing false means this player does not handle audio focus at start; updateVolume
            // turns focus handling on for the audible tile.
            mPlayer.setAudioAttributes(audioAttributes, false);
            playerView.setPlayer(mPlayer);

            // The stream data gives the edge-cache URL, the encryption URL and the DRM platform
            // for the media item; a null result throws here.
            StreamDataModel streamDataModel = activity.getStreamData(channelDataModel.getChannel_id());

            Logger.e("MultiPlayer : " + getId() + " Url -> " + streamDataModel);
            MediaItem mediaItem = exoPlayUtils.createMediaItem(activity.getEdgeCacheUrl(streamDataModel), channelDataModel.getChannelName(),
                    streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
            mPlayer.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));
            // Applies the tile's current volume state, so a tile that is not audible starts muted
            // even after a channel change.
            mPlayer.setVolume(volumeState.val);


            if (mPlayer != null) {
                // playWhenReady is set before prepare so playback begins as soon as the player
                // reaches STATE_READY.
                mPlayer.setPlayWhenReady(true);
                mPlayer.prepare();
            }
        }

    }

    /**
     * Updates the player's volume.
     *
     * @param hasFocus If true, volume is set to maximum, else muted.
     */
    public void updateVolume(boolean hasFocus) {
        // The state is stored even when there is no player, so the next initializePlayer applies
        // it. The audible tile gets volume 1.0 and audio-focus handling; every other tile gets 0.0
        // and none.
        volumeState = hasFocus ? VolumeState.ON : VolumeState.OFF;
        // These attributes replace the ones set in initializePlayer, with the MUSIC content type,
        // each time the volume changes.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build();
        if (mPlayer != null) {
            mPlayer.setVolume(volumeState.val);
            // Audio-focus handling is turned on only when the state is ON.
            mPlayer.setAudioAttributes(audioAttributes, volumeState.val == VolumeState.ON.val ? true : false);
        } else {
            Logger.e("MyExoPlayer --> UpdateVolume -> " + hasFocus + " VolumeState=" + volumeState.val + " Channel->" + channelDataModel + " Player is null");
        }
    }

    /**
     * Selection moves focus along with it. The target is the player view when it is shown, meaning
     * it and all its ancestors are visible; otherwise it is the selection overlay, which is what
     * an empty tile displays.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            requestFocus();
        } else {
            clearFocus();
        }
        if (playerView.isShown()) {
            if (selected) playerView.requestFocus();
            else playerView.clearFocus();
        } else {
            if (selected) selectChannelLayout.requestFocus();
            else selectChannelLayout.clearFocus();
        }
    }
}
