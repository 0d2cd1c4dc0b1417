/*
 * Wraps ExoPlayerAdapter for the playlist player; its only extra is a shuffle flag that the
 * transport glue sets through setShuffleAction and then reads when it picks the next video.
 */
package com.welvetro.access.playback_npr;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.PlaybackControlsRow;

import com.welvetro.access.comman.ExoPlayerAdapter;

/**
 * The ExoPlayer adapter of the NPR/favourites playlist player; it adds the shuffle state that
 * AwesomeTransportControlGlue uses to pick the next video.
 */
public class AwesomeMediaPlayerAdapter extends ExoPlayerAdapter {

    /**
     * While true the glue plays the playlist in random order and the up-next order is not saved.
     */
    public boolean shuffleEnabled = false;

    public AwesomeMediaPlayerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void setShuffleAction(int shuffleActionIndex) {
        // Any index other than INDEX_ON, including values outside the action's range, turns
        // shuffle off.
        shuffleEnabled = shuffleActionIndex == PlaybackControlsRow.ShuffleAction.INDEX_ON;
    }
}
