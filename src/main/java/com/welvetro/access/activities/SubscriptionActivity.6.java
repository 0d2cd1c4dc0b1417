package com.welvetro.access.activities;

import android.view.View;
import android.widget.ProgressBar;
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
import androidx.media3.ui.PlayerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.adapter.ChannelProgramAdapter;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.StreamDataModel;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SubscriptionActivity extends MasterActivity implements ChannelProgramAdapter.ChannelListener {

    public TextView txtVideoTitle1, txtVideoTitle2;

    public static ChannelDataModel channelDataModel;

    private ExoPlayer mPlayer1, mPlayer2, mPlayer3, mPlayer4, mPlayer5, mPlayer6, mPlayer7;
    private DefaultTrackSelector mTrackSelector;

    public ProgressBar loading2, loading3, loading4, loading5, loading6, loading7;


    public PlayerView mPlayerView1, mPlayerView2, mPlayerView3, mPlayerView4, mPlayerView5, mPlayerView6, mPlayerView7;//video player
    private ExoPlayUtils exoPlayUtils;
    public static boolean isPause = false;

    public void initializePlayer2() {
        Logger.e("SubscriptionActivity initializePlayer2 isPause=" + isPause);
        // While the screen is paused no player is built, so the next resume has to call this
        // again.
        if (isPause) {
            return;
        }
        mTrackSelector = getTrackSelector(0);

        // The old instance is released first so two decoders never run for the same pane.
        if (mPlayer2 != null) { // Release existing player if exists
            releasePlayer2();
        }

        mPlayer2 = exoPlayUtils.buildExoplayer(new Player.Listener() {

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
                // The listener can fire after the field has been cleared by a release, which is
                // why the null check is needed.
                if (mPlayer2 != null) {
                    exoPlayUtils.showTrackDetails(mPlayer2);
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                // An audio focus loss would pause this pane. Playback resumes at once unless the
                // screen itself is paused, so the grid keeps playing when another app takes focus.
                if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS && !isPause) {
                    mPlayer2.play();
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                // Any transition out of playing, including a stall from buffering, restarts
                // playback unless the screen is paused through isPause, so the grid keeps running
                // without user action.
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
                    // The view is reset once the stream is ready, so that the frame fits the video
                    // that was just negotiated.
                    resetFrame(mPlayerView2);
                } else if (playbackState == Player.STATE_ENDED) {
                    // The loader also shows at the end of the stream, so a finished live feed
                    // looks the same as one that is still loading.
                    loading2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                if (mPlayer2 != null) {
                    Logger.e("Subscription Player2: " + error.getErrorCodeName() + " " + error.getMessage() + " cause=" + error.getCause());
                    // When a live stream falls behind the available window, seeking to the default
                    // position jumps back to the live edge before preparing again. This recovery
                    // path is not sent to Crashlytics.
                    if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                        mPlayer2.seekToDefaultPosition();
                        mPlayer2.prepare();
                    } else {
                        Logger.e(error);
                        StringWriter errors = new StringWriter();
                        error.printStackTrace(new PrintWriter(errors));
                        // Errors whose stack trace mentions a release timeout are dropped
                        // silently. They come from tearing down a player, not from the stream
                        // itself.
                        if (!errors.toString().contains("Player release timed out")) {
                            String detail = "-";
                            MediaItem mediaItem = mPlayer2.getCurrentMediaItem();
                            // The channel and stream details are attached only when a media item
                            // is loaded. Otherwise the report detail stays "-".
                            if (mediaItem != null) {
                                detail = channelDataModel.toString();
                                detail += "\n StreamData=" + getStreamData(channelDataModel.getChannel_id());
                            }
                            // Errors the activity judges recoverable re-prepare the same item at
                            // its default position. Other errors stop the player and clear its
                            // items, so the pane stays empty until it is initialized again.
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

        // This analytics logger only reports to the log for player 2. It does not affect playback.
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
     * The mPlayer argument is always replaced by the field that matches playerView. Only views 1
     * and 2 are recognised, and any other view leaves the argument as it was passed in.
     */
    public void initializePlayer(ExoPlayer mPlayer, PlayerView playerView, ProgressBar loader, float playerVolume, int channelId, String channelName) {
        if (isPause) {
            return;
        }

        mTrackSelector = getTrackSelector(0);

        // Views are matched by resource id, not by identity, so each pane needs its own distinct
        // id.
        if (mPlayerView1.getId() == playerView.getId()) {
            initializePlayer1();
            mPlayer = mPlayer1;
        } else if (mPlayerView2.getId() == playerView.getId()) {
            initializePlayer2();
            mPlayer = mPlayer2;
        }
        // Track selection is limited through the shared parameter preset 6 before any media is
        // set.
        mPlayer.setTrackSelectionParameters(exoPlayUtils.getTrackSelectionParameter(6));
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build();
        // Passing false means this player does not request audio focus, so several panes can play
        // sound together.
        mPlayer.setAudioAttributes(audioAttributes, false);
        playerView.setPlayer(mPlayer);

        StreamDataModel streamData = getStreamData(channelId);
        // The URL goes through the edge cache lookup, and DRM data comes from the same stream
        // record for this channel id.
        MediaItem mediaItem = exoPlayUtils.createMediaItem(getEdgeCacheUrl(streamData), channelName, streamData.getEncryption_url(), streamData.getDrm_platform());
        mPlayer.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));

        // A volume of -1 is the caller's way of saying leave the player at its default volume.
        if (playerVolume != -1){
            mPlayer.setVolume(playerVolume);
        }
        // Playback starts as soon as preparation finishes, because playWhenReady is set before
        // prepare.
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
            mPlayer.prepare();
        }
    }

    /**
     * Players 3 to 7 are built directly, not through ExoPlayUtils. They get a user-agent HTTP
     * source, the default renderers without extension decoders, and a 5000 ms release timeout.
     * Each one shares mTrackSelector, which is reassigned on every call.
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
                .setReleaseTimeoutMs(5000)
                .build();
        // The view is bound before playWhenReady is set. No media source is set here, so the
        // player remains idle until one is supplied.
        mPlayerView3.setPlayer(mPlayer3);
        setPlayPause(true, 3);
        // The loader listener is attached after the player exists, because executeListener reads
        // the field for this mode.
        executeListener(3);
    }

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
                .setReleaseTimeoutMs(5000)
                .build();
        mPlayerView4.setPlayer(mPlayer4);
        setPlayPause(true, 4);
        executeListener(4);
    }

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
                .setReleaseTimeoutMs(5000)
                .build();
        mPlayerView5.setPlayer(mPlayer5);
        setPlayPause(true, 5);
        executeListener(5);
    }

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
                .setReleaseTimeoutMs(5000)
                .build();
        mPlayerView6.setPlayer(mPlayer6);
        setPlayPause(true, 6);
        executeListener(6);
    }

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
                .setReleaseTimeoutMs(5000)
                .build();
        mPlayerView7.setPlayer(mPlayer7);
        setPlayPause(true, 7);
        executeListener(7);
    }

    /**
     * Mode picks the pane from 1 to 7. Modes 1 and 2 are null-checked, but modes 3 to 7 expect
     * their player to have been built already. Any other mode does nothing.
     */
    public void setPlayPause(boolean play, int mode) {
        if (mode == 1) {
            if (mPlayer1 != null) {
                mPlayer1.setPlayWhenReady(play);
                // The returned state is not used, so this call has no effect on playback.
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
            mPlayer3.setPlayWhenReady(play);
            mPlayer3.getPlaybackState();
        }

        if (mode == 4) {
            mPlayer4.setPlayWhenReady(play);
            mPlayer4.getPlaybackState();
        }

        if (mode == 5) {
            mPlayer5.setPlayWhenReady(play);
            mPlayer5.getPlaybackState();
        }

        if (mode == 6) {
            mPlayer6.setPlayWhenReady(play);
            mPlayer6.getPlaybackState();
        }

        if (mode == 7) {
            mPlayer7.setPlayWhenReady(play);
            mPlayer7.getPlaybackState();
        }
    }

    /**
     * Each call adds one more listener. Calling it twice for the same mode makes the loader
     * visibility updates run twice.
     */
    private void executeListener(int mode) {
        if (mode == 3) {
            mPlayer3.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Player.Listener.super.onPlaybackStateChanged(playbackState);
                    // The idle state is not handled, so the loader keeps whatever visibility it
                    // had last.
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
     * The title line is "number | name | title", and it is always set on the UI thread. The
     * description argument is not used.
     */
    private void setVideoTitlePlayer1(ChannelDataModel channelDataModel, String videoTitle, String description) {
        runOnUiThread(() -> {
            stringDecode(txtVideoTitle1, channelDataModel.getChannelNumber() + " | " + channelDataModel.getChannelName() + " | " + videoTitle);
        });
    }

    private void setVideoTitlePlayer2(ChannelDataModel channelDataModel, String videoTitle, String description) {
        runOnUiThread(() -> {
            stringDecode(txtVideoTitle2, channelDataModel.getChannelNumber() + " | " + channelDataModel.getChannelName() + " | " + videoTitle);
        });
    }

}
