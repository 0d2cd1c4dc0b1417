/*
 * Adapts a media3 ExoPlayer to leanback's PlayerAdapter so that a transport glue can control
 * playback. Player.Listener events become glue callbacks for prepared, duration, buffering, play
 * state, completion and errors. A main-thread Handler repeats position and buffer reports every
 * 100 ms while progress updating is on. Being prepared needs two things: the current item has
 * reached READY once, and, when the host offers a SurfaceHolder, a live surface exists.
 * setDataSource, errors and surface changes recompute that state and report only real transitions.
 * onDetachedFromHost releases the player, so an adapter is not reused after it.
 */
package com.welvetro.access.comman;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.media.SurfaceHolderGlueHost;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

/**
 * Leanback PlayerAdapter over a media3 ExoPlayer, so the leanback transport glues can drive it:
 * the glue calls play/pause/seek and reads position, duration and buffer; this adapter reports
 * the player's state changes back through the glue's callback.
 */
public class ExoPlayerAdapter extends PlayerAdapter {

    /**
     * Step of fastForward/rewind in milliseconds.
     */
    private static final long SEEK_STEP_MS = 10000;

    /**
     * How often the position and buffer are reported while progress updating is on.
     */
    private static final long PROGRESS_UPDATE_MS = 100;

    protected final Context mContext;
    protected final ExoPlayer mPlayer;
    /**
     * The Handler is bound to the main looper, so progress callbacks run on the main thread
     * whichever thread turned updating on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Stands in until the glue has set its callback (PlaybackFragment turns progress updating on
     * before it builds the glue).
     */
    private static final Callback NO_CALLBACK = new Callback();

    private SurfaceHolderGlueHost mSurfaceHolderGlueHost;
    private Uri mMediaSourceUri;
    /**
     * mInitialized means the current item has reached READY; mHasDisplay means a surface exists.
     * mBuffering is the last buffering state reported, kept so that only changes are sent.
     */
    private boolean mInitialized = false;
    private boolean mHasDisplay = false;
    private boolean mBuffering = false;
    private boolean mProgressUpdating = false;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Goes through callback(), so ticks that arrive before the glue sets its callback land
            // in the empty NO_CALLBACK instead of failing.
            callback().onCurrentPositionChanged(ExoPlayerAdapter.this);
            callback().onBufferedPositionChanged(ExoPlayerAdapter.this);
            // The runnable reposts itself; setProgressUpdatingEnabled(false) removes the pending
            // post, which ends the loop.
            mHandler.postDelayed(this, PROGRESS_UPDATE_MS);
        }
    };

    private final Player.Listener mPlayerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Prepared is announced once per item. Later READY states after buffering do not
            // repeat it, because mInitialized stays true until a new source or an error.
            if (playbackState == Player.STATE_READY && !mInitialized) {
                mInitialized = true;
                // Without a surface yet the glue is told once surfaceCreated comes.
                if (mSurfaceHolderGlueHost == null || mHasDisplay) {
                    callback().onPreparedStateChanged(ExoPlayerAdapter.this);
                }
            }
            if (playbackState == Player.STATE_READY) {
                // The duration is reported on every READY, not only the first, so the glue rereads
                // it after each rebuffer or seek too.
                callback().onDurationChanged(ExoPlayerAdapter.this);
            }
            // Any state other than BUFFERING clears the flag. For example, READY after BUFFERING
            // sends onBufferingStateChanged(false) once, and notifyBuffering drops repeats.
            notifyBuffering(playbackState == Player.STATE_BUFFERING);
            if (playbackState == Player.STATE_ENDED) {
                // ENDED reports a play-state change because isPlaying turns false in ENDED even
                // while playWhenReady stays true.
                callback().onPlayStateChanged(ExoPlayerAdapter.this);
                callback().onPlayCompleted(ExoPlayerAdapter.this);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            callback().onPlayStateChanged(ExoPlayerAdapter.this);
        }

        @Override
        public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
            callback().onVideoSizeChanged(ExoPlayerAdapter.this, videoSize.width, videoSize.height);
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            Logger.e("ExoPlayerAdapter error " + error.getErrorCodeName() + " url=" + mMediaSourceUri);
            ExceptionHandler.recordException(error);
            // Read before mInitialized is cleared, so the drop of prepared is reported only if the
            // glue had seen the item prepared.
            boolean wasPrepared = isPrepared();
            mInitialized = false;
            notifyBuffering(false);
            if (wasPrepared) {
                callback().onPreparedStateChanged(ExoPlayerAdapter.this);
            }
            callback().onError(ExoPlayerAdapter.this, error.errorCode, error.getMessage());
            // The item is over: the glue moves on (or closes), and sees isPrepared() false.
            callback().onPlayCompleted(ExoPlayerAdapter.this);
        }
    };

    public ExoPlayerAdapter(Context context) {
        mContext = context;
        mPlayer = new ExoPlayer.Builder(context)
                .setRenderersFactory(ExoPlayUtils.buildRenderersFactory(context, false))
                .setMediaSourceFactory(new DefaultMediaSourceFactory(ExoPlayUtils.getHttpDataSourceFactory(context)))
                .build();
        mPlayer.addListener(mPlayerListener);
    }

    /**
     * getCallback is null until the glue sets one; the shared empty Callback spares every notifier
     * a null check.
     */
    private Callback callback() {
        Callback callback = getCallback();
        return callback != null ? callback : NO_CALLBACK;
    }

    /**
     * Sends only transitions; a repeated call with the same value is dropped.
     */
    private void notifyBuffering(boolean buffering) {
        if (mBuffering != buffering) {
            mBuffering = buffering;
            callback().onBufferingStateChanged(this, buffering);
        }
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        if (host instanceof SurfaceHolderGlueHost) {
            mSurfaceHolderGlueHost = (SurfaceHolderGlueHost) host;
            mSurfaceHolderGlueHost.setSurfaceHolderCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(@NonNull SurfaceHolder holder) {
                    // The surface is handed to the player before setDisplay may report prepared,
                    // so video has a target by the time the glue hears of it.
                    mPlayer.setVideoSurfaceHolder(holder);
                    setDisplay(true);
                }

                @Override
                public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                    // The surface is taken from the player before prepared can turn false.
                    mPlayer.clearVideoSurfaceHolder(holder);
                    setDisplay(false);
                }
            });
        }
    }

    private void setDisplay(boolean hasDisplay) {
        // Compares prepared before and after the change. A surface that arrives after READY
        // reports prepared exactly once. One that arrives before READY reports nothing and leaves
        // the report to the listener.
        boolean wasPrepared = isPrepared();
        mHasDisplay = hasDisplay;
        if (wasPrepared != isPrepared()) {
            callback().onPreparedStateChanged(this);
        }
    }

    /**
     * Releases the player: the adapter is done once its glue leaves the host.
     */
    @Override
    public void onDetachedFromHost() {
        if (mSurfaceHolderGlueHost != null) {
            // The callback is removed so that a late surface event cannot reach the released
            // player.
            mSurfaceHolderGlueHost.setSurfaceHolderCallback(null);
            mSurfaceHolderGlueHost = null;
        }
        setProgressUpdatingEnabled(false);
        mInitialized = false;
        mPlayer.removeListener(mPlayerListener);
        // The listener is removed before release, so a player being torn down sends no further
        // callbacks to the glue.
        mPlayer.release();
    }

    /**
     * Loads a new media; the same Uri again is ignored unless the player has stopped on an error.
     * Returns whether the media was (re)loaded.
     */
    public boolean setDataSource(Uri uri) {
        // Two nulls count as the same Uri. A new Uri reloads, and so does the same one once the
        // player has fallen to IDLE after an error or stop.
        boolean sameUri = uri == null ? mMediaSourceUri == null : uri.equals(mMediaSourceUri);
        if (sameUri && mPlayer.getPlaybackState() != Player.STATE_IDLE) {
            return false;
        }
        mMediaSourceUri = uri;
        boolean wasPrepared = isPrepared();
        mInitialized = false;
        // Prepared is reported off before loading; position, duration and buffer read -1 until the
        // new item reaches READY.
        if (wasPrepared) {
            callback().onPreparedStateChanged(this);
        }
        mPlayer.stop();
        mPlayer.clearMediaItems();
        // A null Uri only clears the player, leaving it IDLE and unprepared.
        if (uri != null) {
            mPlayer.setMediaItem(MediaItem.fromUri(uri));
            mPlayer.prepare();
        }
        // The play state is reported again because stopping and reloading can change what
        // isPlaying returns.
        callback().onPlayStateChanged(this);
        return true;
    }

    @Override
    public boolean isPrepared() {
        // Without a SurfaceHolder host, READY alone is enough; with one, a surface is needed too.
        return mInitialized && (mSurfaceHolderGlueHost == null || mHasDisplay);
    }

    @Override
    public void play() {
        if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
            // After the end, play restarts from the default position instead of staying at the
            // end.
            mPlayer.seekToDefaultPosition();
        }
        mPlayer.play();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        int state = mPlayer.getPlaybackState();
        // playWhenReady alone is not enough, because it can stay true in ENDED or IDLE while
        // nothing plays. BUFFERING with playWhenReady does count as playing.
        return mPlayer.getPlayWhenReady() && state != Player.STATE_ENDED && state != Player.STATE_IDLE;
    }

    @Override
    public void seekTo(long positionInMs) {
        // Seeks before the first READY of the current item are ignored.
        if (!mInitialized) {
            return;
        }
        // Clamps the target into [0, duration]; with an unknown duration (-1) only the lower bound
        // applies. For example, with duration 60000, fastForward at 55000 seeks to 60000 and
        // rewind at 4000 seeks to 0.
        long duration = getDuration();
        long position = Math.max(0, positionInMs);
        if (duration > 0) {
            position = Math.min(position, duration);
        }
        mPlayer.seekTo(position);
    }

    @Override
    public void fastForward() {
        seekTo(getCurrentPosition() + SEEK_STEP_MS);
    }

    @Override
    public void rewind() {
        seekTo(getCurrentPosition() - SEEK_STEP_MS);
    }

    @Override
    public long getDuration() {
        long duration = mInitialized ? mPlayer.getDuration() : C.TIME_UNSET;
        // C.TIME_UNSET, which covers an unknown duration and the time before READY, becomes -1,
        // matching what the position getters return when not initialized.
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    @Override
    public long getCurrentPosition() {
        return mInitialized ? mPlayer.getCurrentPosition() : -1;
    }

    @Override
    public long getBufferedPosition() {
        return mInitialized ? mPlayer.getBufferedPosition() : -1;
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        // A repeated call with the same value does nothing, so enabling twice never starts a
        // second loop.
        if (mProgressUpdating == enabled) {
            return;
        }
        mProgressUpdating = enabled;
        // Removing any pending tick first leaves at most one in the queue; the first tick comes
        // 100 ms after enabling.
        mHandler.removeCallbacks(mProgressRunnable);
        if (enabled) {
            mHandler.postDelayed(mProgressRunnable, PROGRESS_UPDATE_MS);
        }
    }
}
