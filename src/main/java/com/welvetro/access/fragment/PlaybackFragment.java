/*
 * Plays one media address, taken from the launching intent, in a Leanback video fragment whose
 * transport controls drive an ExoPlayer adapter. onCreate reads the TITLE, DESCRIPTION and DATA
 * extras, wires the adapter to a transport glue hosted by this fragment, colours the progress bar
 * from the global style, requests audio focus, sets the data source and starts playback once the
 * player is prepared. A media session shows the same title and subtitle and forwards play, pause
 * and seek commands to the glue. onPause pauses playback and onDestroy releases the session.
 */
package com.welvetro.access.fragment;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.VideoSupportFragment;
import androidx.leanback.app.VideoSupportFragmentGlueHost;
import androidx.leanback.media.PlaybackGlue;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.PlaybackTransportRowPresenter;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.ExoPlayerAdapter;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.style.StyleBody;

public class PlaybackFragment extends VideoSupportFragment {

    private PlaybackTransportControlGlue<ExoPlayerAdapter> mMediaPlayerGlue;
    private FragmentActivity activity;
    private String mPlaybackUrl;
    private String mTitle;
    private String mDescription;
    final VideoSupportFragmentGlueHost mHost = new VideoSupportFragmentGlueHost(this);
    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = focusChange -> {

    };
    private MediaSessionCompat mSession;

    /**
     * Plays at once if the glue is already prepared; otherwise it waits for the first change to
     * prepared and plays then.
     */
    static void playWhenReady(PlaybackGlue glue) {
        if (glue.isPrepared()) {
            glue.play();
        } else {
            glue.addPlayerCallback(new PlaybackGlue.PlayerCallback() {
                @Override
                public void onPreparedStateChanged(PlaybackGlue glue) {
                    if (glue.isPrepared()) {
                        // The callback removes itself before playing, so later prepared-state
                        // changes do not start playback again.
                        glue.removePlayerCallback(this);
                        glue.play();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while reading the extras is logged and recorded, and the fields left unset
        // stay null.
        try {
            activity = getActivity();

            mTitle = activity.getIntent().getStringExtra("TITLE");
            mDescription = activity.getIntent().getStringExtra("DESCRIPTION");
            mPlaybackUrl = activity.getIntent().getStringExtra("DATA");
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }

        // Set up ExoPlayer and the transport controls.
        final ExoPlayerAdapter playerAdapter = new ExoPlayerAdapter(getActivity());
        // Enables progress updates so the seek bar advances during playback.
        playerAdapter.setProgressUpdatingEnabled(true);

        mMediaPlayerGlue = new PlaybackTransportControlGlue<>(getActivity(), playerAdapter);
        mMediaPlayerGlue.setHost(mHost);

        PlaybackTransportRowPresenter playbackTransportRowPresenter = (PlaybackTransportRowPresenter) mMediaPlayerGlue.getPlaybackRowPresenter();
        // When no style model is loaded, or the body is missing, the accent colour is used; when
        // globals is null, no colour is set. Otherwise the focus colour is checked by
        // checkValueIsNull with "#ec7a08" as the fallback argument, and Color.parseColor throws on
        // a string it cannot parse.
        if (SplashActivity.mStyleModel != null) {
            if (SplashActivity.mStyleModel.getGlobals() != null) {
                StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                if (styleBody != null) {
                    playbackTransportRowPresenter.setProgressColor(Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getFocusColor(), "#ec7a08")));
                } else {
                    playbackTransportRowPresenter.setProgressColor(getActivity().getResources().getColor(R.color.colorAccent, getActivity().getTheme()));
                }
            }
        } else {
            playbackTransportRowPresenter.setProgressColor(getActivity().getResources().getColor(R.color.colorAccent, getActivity().getTheme()));
        }
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Asks for lasting focus on the music stream.
        audioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Load a media and start playing.
        mMediaPlayerGlue.setTitle(mTitle);
        mMediaPlayerGlue.setSubtitle(mDescription);

        mMediaPlayerGlue.getPlayerAdapter().setDataSource(Uri.parse(mPlaybackUrl));

        // Create a MediaSessionCompat.
        mSession = new MediaSessionCompat(getContext(), getString(R.string.app_name));

        // Enable callbacks from MediaButtons and TransportControls.
        mSession.setActive(true);
        // Forward the media session actions to the glue.
        mSession.setCallback(new MediaSessionCallback());

        // Has to run after the session is created, because it writes to mSession.
        updateMetadata();
        // Called after the data source is set, so it normally takes the wait-for-prepared path.
        playWhenReady(mMediaPlayerGlue);

        setBackgroundType(BG_LIGHT);
    }

    @Override
    public void onPause() {
        if (mMediaPlayerGlue != null) {
            // The null check covers an onPause that arrives before onCreate has assigned the glue.
            mMediaPlayerGlue.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mSession != null) {
            // Releases the session created in onCreate.
            mSession.release();
        }
        super.onDestroy();
    }

    private void updateMetadata() {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mTitle);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mDescription);
        mSession.setMetadata(metadataBuilder.build());
    }

    /**
     * Lets media buttons and session transport controls reach the same glue as the on-screen
     * controls.
     */
    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            mMediaPlayerGlue.play();
        }

        @Override
        public void onSeekTo(long position) {
            // The position is cast to int, so values above Integer.MAX_VALUE milliseconds (about
            // 24.8 days) wrap around to negative numbers.
            mMediaPlayerGlue.seekTo((int)position);
        }

        @Override
        public void onPause() {
            mMediaPlayerGlue.pause();
        }
    }

}
