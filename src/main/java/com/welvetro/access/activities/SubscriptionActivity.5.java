package com.welvetro.access.activities;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ChannelAdapter;
import com.welvetro.access.adapter.ChannelProgramAdapter;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.subscription.SubscriptionModel;
import com.welvetro.access.preference.AppPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;
import java.util.concurrent.Executors;

public class SubscriptionActivity extends MasterActivity implements ChannelProgramAdapter.ChannelListener {
    public static ChannelDataModel channelDataModel, channelDataModel1;
    public static ChannelEvent channelEvent, channelEvent1;
    private ExoPlayer mPlayer1, mPlayer2, mPlayer3, mPlayer4, mPlayer5, mPlayer6, mPlayer7;
    public static boolean isPause = false;
    public PlayerView mPlayerView1, mPlayerView3, mPlayerView4, mPlayerView5, mPlayerView6, mPlayerView7;
    public static VerticalGridView rcvSmallGuide;
    private DefaultTrackSelector mTrackSelector;

    public SubscriptionModel subscriptionModel;
    public boolean isFocusOnEPG = false;
    public enum VolumeState {ON, OFF}
    private ExoPlayUtils exoPlayUtils;
    private ChannelAdapter channelAdapter;
    public ProgressBar loading1;
    CustomScrollListener customScrollListener;

    private float player1Volume = -1;
    private float player2Volume = -1;

    ///TV properties start
    private void setVolumeATV() {
        // The small tiles 3 to 6 start muted and play sound only while focused; tile 7 starts with
        // sound on.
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

        // Players are released before leaving, because this activity finishes once the next one
        // starts.
        releasePlayer();

        Intent intent = new Intent(this, FullEPGActivity.class);
        // Event and channel are passed on only when both are present; without them the full guide
        // opens with no preselected event.
        if (channelEvent1 != null && channelDataModel1 != null) {
            generateClickEvent("ExpandGuide", "EPG", "" + channelDataModel1.getChannelId());
            intent.putExtra("EVENT", channelEvent1);
            intent.putExtra("CHANNEL", channelDataModel1);
        }

        isFocusOnEPG = true;

        // Without a subscription model the method returns before starting the activity, but after
        // the players are released and isFocusOnEPG is set.
        if (subscriptionModel == null)
            return;

        intent.putExtra("headerLogo", subscriptionModel.getHeader_logo());// send logo to next page
        intent.putExtra("COMEFROM", getClass().getSimpleName());

        Bundle bndlanimation = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
        intent.putExtras(bndlanimation);
        startActivity(intent);
        finish();
    }

    @Override
    public void expandPlayer() {
        try {
            // The player preference picks which stored channel and event pair is opened: 1 uses
            // the "1" fields, 2 the plain ones; any other value does nothing.
            if (AppPreferences.loadPlayer(activity) == 1)
                moveToFullScreenEPG(channelEvent1, channelDataModel1);
            else if (AppPreferences.loadPlayer(activity) == 2)
                moveToFullScreenEPG(channelEvent, channelDataModel);
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    @Override
    public void refreshCarousal(int direction) {
        try {
            // Ignore the request while the adapter is missing or still scrolling, so focus is not
            // moved during an ongoing scroll.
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

                    // This lookup runs on a background thread; a null view means the target row is
                    // not laid out yet, which the posted fallback below handles.
                    View view = Objects.requireNonNull(rcvSmallGuide.getLayoutManager()).findViewByPosition(focusIndex);
                    ChannelAdapter.isKEYUPDOWN = true;
                    // Undo any horizontal offset of the shared time bar so it lines up with the
                    // channel rows, which are reset to position 0 below.
                    if (ChannelAdapter.scroll_timebaroffset > 0) {
                        ChannelAdapter.timeView.scrollBy(-ChannelAdapter.scroll_timebaroffset, 0);
                    }

                    handler.post(() -> {
                        for (RecyclerView horizontalGrid : ChannelAdapter.mHorizontalGridList) {
                            horizontalGrid.scrollToPosition(0);
                        }
                        if (view != null) {
                            view.requestFocus(View.FOCUS_DOWN);
                        } else {
                            // When the row is off screen, the list is scrolled to it and the
                            // scroll listener is told to move focus there once the scroll settles.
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

    @Override
    public void channelFocused(ChannelDataModel channel_id) {

    }

    @Override
    public void channelSelected(ChannelDataModel channel_id) {

    }

    // set or handle audio, start
    public void setVolumeControl(VolumeState state, int screen) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build();

        if (screen == 1) {
            // The requested volume for players 1 and 2 is stored even when the player is not built
            // yet.
            player1Volume = (state == VolumeState.OFF) ? 0f : 1f;
            if (mPlayer1 != null) {
                if (state == VolumeState.OFF) {
                    mPlayer1.setVolume(0f);
                    // The second argument controls audio focus handling: a muted player gives up
                    // focus handling, and an audible one takes it, so only the audible player
                    // reacts to focus changes.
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

        // Players 3 to 7 have no null check and only their volume changes; they must exist before
        // this is called.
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
        Logger.e("SubscriptionActivity initializePlayer1 isPause=" + isPause);
        // Nothing is built while the screen is paused; a later call has to rebuild the player.
        if (isPause)
            return;

        mTrackSelector = getTrackSelector(6);

        // An existing player is released first so that two instances never decode the same view at
        // once.
        if (mPlayer1 != null)
            releasePlayer1();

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
                    loading1.setVisibility(View.INVISIBLE);
                    // Once the player is ready, the view's frame is reset to match the new stream.
                    resetFrame(mPlayerView1);
                } else if (playbackState == Player.STATE_ENDED) {
                    // At the end of a stream the spinner stays visible, because a live stream is
                    // not expected to end.
                    loading1.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                // reason 2 is Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS; unless the
                // screen is paused, playback is resumed at once, so losing audio focus never
                // leaves this player stopped.
                if (reason == 2 && !isPause)
                    mPlayer1.play();
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                // Any transition to not playing, including buffering stalls, triggers play() again
                // unless isPause is set; a paused state must be set through isPause or this
                // listener restarts the stream.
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

                    // Falling behind the live window is recoverable by jumping back to the live
                    // edge and preparing again, so it is not reported as a crash.
                    if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                        mPlayer1.seekToDefaultPosition();
                        mPlayer1.prepare();
                    } else {
                        Logger.e(error);
                        StringWriter errors = new StringWriter();
                        error.printStackTrace(new PrintWriter(errors));

                        String error_reason = errors.toString();
                        // Errors whose stack trace mentions a release timeout are left unreported
                        // and the player is left as it is; every other error is logged and sent to
                        // Crashlytics.
                        if (!error_reason.contains("Player release timed out")) {
                            String ne_data = "-";
                            MediaItem mediaItem = mPlayer1.getCurrentMediaItem();

                            // Channel details are attached only when a media item is loaded;
                            // otherwise the report carries "-" as its data.
                            if (mediaItem != null) {
                                ne_data = channelDataModel1.toString();
                                ne_data += "\n " + "StreamData=" + getStreamData(channelDataModel1.getChannel_id());
                            }

                            // When the activity decides the error needs a restart, the player
                            // seeks to the live edge and prepares again; otherwise it is stopped
                            // and emptied, so it stays idle until a new item is set.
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

        // Decoder, codec, size and frame-drop events are logged only; this listener never changes
        // playback.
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
     * Converts minutes into the guide's horizontal distance from the width of one hour cell; for
     * example, with a 300 px cell, 15 minutes gives 300 / 60 * 15 = 75 px.
     */
    private float calculateScrollingDistance(int minutes) {

        // getDimension returns pixels, even though the variable name says dp.
        float distanceInDpPerMinute = getResources().getDimension(R.dimen.small_event_width) / 60f;
        return minutes * distanceInDpPerMinute;
    }

}
