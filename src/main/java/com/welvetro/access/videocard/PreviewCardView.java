/*
 * Shows a still image under an overlay that gives way to a video preview once playback starts
 * buffering, and comes back when playback ends or is stopped. init builds one ExoPlayer per card
 * and binds it to the PlayerView. setVideoUrl stores the address, and setLoading installs a state
 * listener and schedules setItem 500 ms later through a handler that all cards share. setFinished
 * cancels that pending load and stops playback. Callers hear of natural endings through
 * VideoListener and of playback failures through PlayerErrorListener.
 */
package com.welvetro.access.videocard;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.R;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;

public class PreviewCardView extends FrameLayout {

    private Player player;
    private PlayerView styledPlayerView;
    private String mVideoUrl;
    private ImageView mImageView;
    private View mOverlayView;
    private PlayerErrorListener playerErrorListener;
    private VideoListener videoListener;
    private Player.Listener playerListener;
    /**
     * Cleared by setLoading and set by setFinished, so an ENDED state reached while setFinished
     * clears the playlist does not fire onVideoEnded as if the clip had finished on its own.
     */
    boolean isVideoStoppedManually=false;

    public interface PlayerErrorListener {
        void onError();
    }

    /**
     * Static, so all cards share it: a setLoading call on any card cancels a load that another
     * card still has pending, and at most one delayed setItem waits at a time.
     */
    private static Handler delayHandler = null;

    public PreviewCardView(@NonNull Context context) {
        super(context);
        init();
    }

    public PreviewCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreviewCardView(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates the layout into this FrameLayout itself, so the video, image and overlay views
        // become children of the card.
        View view = inflate(getContext(), R.layout.widget_preview_card, this);

        // Create a media source factory.
        MediaSource.Factory mediaSourceFactory =
                new DefaultMediaSourceFactory(ExoPlayUtils.getHttpDataSourceFactory(getContext()));

        styledPlayerView = view.findViewById(R.id.videoView);
        // With no controls and RESIZE_MODE_FILL, the video is stretched to the card's bounds,
        // ignoring its aspect ratio.
        styledPlayerView.setUseController(false);
        styledPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // Media is fetched through the HTTP data source factory from ExoPlayUtils; the release
        // timeout bounds how long release() in onDetachedFromWindow may block.
        player = new ExoPlayer.Builder(getContext())
                .setReleaseTimeoutMs(Constants.PLAYER_RELEASE_TIMEOUT)
                .setMediaSourceFactory(mediaSourceFactory)
                .setRenderersFactory(ExoPlayUtils.buildRenderersFactory(getContext(), false))
                .build();
        ((ExoPlayer)player).addAnalyticsListener(new EventLogger("VideoCardView"));
        styledPlayerView.setPlayer(player);

        mImageView = view.findViewById(R.id.main_image);
        mOverlayView = view.findViewById(R.id.view_overlay);
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl,String tag) {
        // Only stores the address; nothing loads until setItem runs, either directly or 500 ms
        // after setLoading. Each call also attaches one more EventLogger under the given tag, and
        // any failure doing so is logged and ignored.
        mVideoUrl = videoUrl;
        try {
            ((ExoPlayer)player).addAnalyticsListener(new EventLogger(tag));
        }catch (Exception e){Logger.e(e);}
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setVideoListener(VideoListener videoListener){
        this.videoListener=videoListener;
    }

    public void setPlayerErrorListener(PlayerErrorListener listener){
        this.playerErrorListener=listener;
    }

    /**
     * Shows the image and overlay and hides the video, then loads the media after 500 ms. Every
     * call replaces the listener added by the previous call.
     */
    public void setLoading() {
        isVideoStoppedManually=false;
        mOverlayView.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.VISIBLE);
        styledPlayerView.setVisibility(GONE);
        // Set before any media item exists, so playback starts as soon as the delayed setItem
        // prepares it.
        player.setPlayWhenReady(true);
        if (playerListener != null) {
            player.removeListener(playerListener);
        }
        playerListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                try {
                    // On end the image and overlay return, and the video is hidden but keeps its
                    // layout space (INVISIBLE, not GONE).
                    if (playbackState == Player.STATE_ENDED) {
                        mOverlayView.setVisibility(View.VISIBLE);
                        styledPlayerView.setVisibility(View.INVISIBLE);
                        mImageView.setVisibility(View.VISIBLE);
                        if(!isVideoStoppedManually){
                            if(videoListener!=null){
                                videoListener.onVideoEnded();
                            }
                        }
                    }
                    else if (playbackState == Player.STATE_BUFFERING) {
                        mOverlayView.setVisibility(View.INVISIBLE);
                        styledPlayerView.setVisibility(View.VISIBLE);
                        mImageView.setVisibility(View.INVISIBLE);
                    }
                }catch (Exception e){Logger.e(e);}
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                // Crashlytics gets Details as "-", a new line, then "url=" followed by mVideoUrl,
                // plus the Source key, before the error itself is recorded.
                String details="-";
                details+="\n url="+mVideoUrl;
                FirebaseCrashlytics.getInstance().setCustomKey("Details", details);
                FirebaseCrashlytics.getInstance().setCustomKey("Source", "PreviewCardView");
                FirebaseCrashlytics.getInstance().recordException(error);
                if(playerErrorListener!=null){
                    playerErrorListener.onError();
                }
            }
        };
        player.addListener(playerListener);
        styledPlayerView.setPlayer(player);

        // Cancels a load that an earlier setLoading on this or any card still has pending, so only
        // the newest request reaches setItem.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        // new Handler() binds to the calling thread's Looper, so setLoading must run on a thread
        // that has one, normally the main thread.
        delayHandler = new Handler();
        delayHandler.postDelayed(() -> {
            setItem();
            if(delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                delayHandler = null;
            }
        }, 500);
    }

    /**
     * Picks the MIME type from the URL suffix: "clip.m3u8" gives the HLS type, and anything else,
     * including an upper-case ".M3U8", gives MP4. A null URL throws inside the try and also falls
     * back to MP4.
     */
    private String getMimeType(){
        try {
            if (mVideoUrl.endsWith(".m3u8")) {
                return "application/x-mpegURL";
            } else {
                return "application/mp4";
            }
        }catch(Exception e){
            return "application/mp4";
        }
    }

    /**
     * Public, so callers can load at once and skip the 500 ms delay; it uses whatever URL
     * setVideoUrl last stored.
     */
    public void setItem() {
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(mVideoUrl)
                .setMimeType(getMimeType())
                .build();
        player.setMediaItem(mediaItem);
        player.setPlayWhenReady(true);
        player.prepare();
    }

    public void setFinished() {
        try {
            // Keeps a pending delayed setItem from restarting playback after the card is finished.
            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
            }
            // Set before the playlist is cleared so that the listener already sees the flag when
            // the resulting state change arrives.
            isVideoStoppedManually=true;
            player.clearMediaItems();
            player.pause();
            player.stop();
            // Unlike the listener's ENDED branch, this leaves the overlay hidden.
            styledPlayerView.setVisibility(INVISIBLE);
            mImageView.setVisibility(VISIBLE);
            mOverlayView.setVisibility(INVISIBLE);
        }catch (Exception e){ ExceptionHandler.handleException(e);}

    }

    /**
     * The card leaves the window with its screen, so its player is released with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        // The player is created only in init, so this release ends playback for the rest of this
        // card's life.
        super.onDetachedFromWindow();
        player.release();
    }


    public interface VideoListener {
        void onVideoEnded();
    }
}
