package com.welvetro.access.activities;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ChannelAdapter;
import com.welvetro.access.adapter.ChannelProgramAdapter;
import com.welvetro.access.comman.DataUtils;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.StillWatchFeatureHelper;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.StreamDataModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class SubscriptionActivity extends MasterActivity implements ChannelProgramAdapter.ChannelListener {

    public static boolean isPause = false;
    public static boolean isRequiredToPause = true;
    private final StillWatchFeatureHelper watchFeatureHelper = new StillWatchFeatureHelper(this);
    public TextView nfChannelName2;
    public TextView nfChannelName1;
    public TextView nfChannelSubscribed2;
    public TextView nfChannelSubscribed1;
    public RelativeLayout nfContainer2;
    public RelativeLayout nfContainer1;
    public ProgressBar loading2;
    public ProgressBar loading1;
    public PlayerView mPlayerView1, mPlayerView2;
    private boolean is4HoursEPGDownloaded = false;
    public static ArrayList<Long> timeSlot = new ArrayList<Long>();
    private float player1Volume = -1, player2Volume = -1;
    private ChannelEvent currentEvent = null;
    private ExoPlayer mPlayer1, mPlayer2;
    private String videoUrl, videoUrl1;
    private ChannelAdapter channelAdapter;
    public static ChannelDataModel channelDataModel, channelDataModel1;

    // Handles screen-off, player pause and EPG update broadcasts
    public class EPGDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("Received =>" + intent.getAction() + "currentActivity=" + MyApplication.getCurrentActivityName());
            // ACTION_SCREEN_OFF only closes the still-watching dialog and frees the players; the
            // pause flags stay as they are, unlike the ACTION_EPG_PLAYER_PAUSE branch below.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                if (watchFeatureHelper != null) {
                    watchFeatureHelper.closeDialog();
                }
                releasePlayer();
            } else {
                // An explicit pause stops the still-watching timers and marks the screen as
                // paused, so resume logic elsewhere can tell a deliberate pause from a screen-off.
                if (intent.getAction().equals("ACTION_EPG_PLAYER_PAUSE")) {
                    watchFeatureHelper.stopHandlers();
                    isRequiredToPause = true;
                    isPause = true;
                    releasePlayer();
                } else if (intent.getAction().equals("ACTION_EPG_CHANGED")) {
                    try {
                        // Only a "result" extra of "success" refreshes the players and guide; any
                        // other value shows the "message" extra instead. A missing "result" throws
                        // here and is only logged by the outer catch.
                        if (intent.getStringExtra("result").equals("success")) {
                            try {
                                // channelDataModel1 is the channel on player 1 and mPlayer1 its
                                // player; the block below repeats this for channelDataModel and
                                // mPlayer2. Each is skipped when its slot holds no channel.
                                if (channelDataModel1 != null) {
                                    // This local shadows the static channelDataModel, which is
                                    // player 2's channel. Inside this block the name means the
                                    // fresh database row for player 1's channel.
                                    ChannelDataModel channelDataModel = DbManager.getInstance().getChannelFromId(channelDataModel1.getChannelId());
                                    if (channelDataModel != null) {
                                        StreamDataModel streamData = activity.getStreamData(channelDataModel1.getChannelId());
                                        Logger.e("TopNav > Subscription > Player 1 > EPG Update Received -> Old Value " + channelDataModel1 + " New Value={" + channelDataModel + " Stream Data=" + streamData + "}");
                                        // The comparison runs against the stored model's own
                                        // playback URL, which the branch below overwrites with the
                                        // edge-cache URL. If getEdgeCacheUrl changes the stream
                                        // URL, this check keeps failing and the player is rebuilt
                                        // on every EPG update.
                                        if (channelDataModel.getSubscribed().equals(channelDataModel1.getSubscribed()) && streamData.getStream_url().equals(channelDataModel1.getPlaybackUrl())) {
                                            try {
                                                // Subscription and stream unchanged: refresh the title from the current event
                                                ChannelEvent event = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                                Logger.e("TopNav > Subscription > Player 1 > EPG Update Received ->New Value=" + event);
                                                // An event id of 0 or less is treated as "no current
                                                // event", so the old title stays.
                                                if (event.getEventId() > 0) {
                                                    Logger.e("TopNav > Subscription > Player 1 > EPG Update Received Showing updated event ->New Value=" + event);
                                                    setVideoTitlePlayer1(channelDataModel, event.getTitle(), event.getDescription());
                                                }
                                            } catch (Exception e) {
                                                Logger.e(e);
                                            }
                                        } else {
                                            try {
                                                // Swapping in the fresh row drops any playback URL
                                                // held on the old model, so it is set again from the
                                                // stream data before the player restarts.
                                                channelDataModel1 = channelDataModel;
                                                videoUrl = getEdgeCacheUrl(streamData);
                                                if (channelDataModel1.getSubscribed().equalsIgnoreCase("false")) {
                                                    nfContainer1.setVisibility(View.VISIBLE);
                                                    nfChannelName1.setText(channelDataModel1.getChannelName());
                                                    nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                                                    loading1.setVisibility(View.GONE);
                                                    // Stopping and clearing the items leaves the player
                                                    // instance alive for reuse; releasePlayer is what
                                                    // frees it.
                                                    mPlayer1.stop();
                                                    mPlayer1.clearMediaItems();
                                                } else {
                                                    nfContainer1.setVisibility(View.GONE);
                                                    nfChannelName1.setText("");
                                                    // The not-subscribed text is set even while the
                                                    // container is hidden, so the view is ready if the
                                                    // channel later loses its subscription.
                                                    nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                                                    loading1.setVisibility(View.VISIBLE);
                                                    mPlayer1.stop();
                                                    mPlayer1.clearMediaItems();
                                                    channelDataModel1.setPlayback_url(getEdgeCacheUrl(streamData));

                                                    // The saved volume is passed through so a restart
                                                    // keeps the level the user had; -1 is the initial
                                                    // value before any level was recorded.
                                                    initializePlayer(mPlayer1, mPlayerView1, loading1, player1Volume, channelDataModel1.getChannelId(), channelDataModel1.getChannelName());
                                                }
                                            } catch (Exception e) {
                                                Logger.e(e);
                                            }
                                        }

                                    } else {
                                        // A channel that is no longer in the database is shown as
                                        // unsubscribed, and its player is stopped rather than left
                                        // on a stale stream.
                                        channelDataModel1.setSubscribed("false");
                                        nfContainer1.setVisibility(View.VISIBLE);
                                        nfChannelName1.setText(channelDataModel1.getChannelName());
                                        nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                                        loading1.setVisibility(View.GONE);
                                        mPlayer1.stop();
                                        mPlayer1.clearMediaItems();
                                    }
                                }

                                // This is the static player 2 model, not the local from the player
                                // 1 block, which has gone out of scope.
                                if (channelDataModel != null) {
                                    ChannelDataModel dataModel = DbManager.getInstance().getChannelFromId(channelDataModel.getChannelId());
                                    if (dataModel != null) {
                                        StreamDataModel streamData = activity.getStreamData(channelDataModel.getChannelId());
                                        Logger.e("TopNav > Subscription > Player 2 > EPG Update Received -> Old Value " + channelDataModel + " New Value={" + dataModel + " Stream Data=" + streamData + "}");
                                        if (dataModel.getSubscribed().equals(channelDataModel.getSubscribed()) && streamData.getStream_url().equals(channelDataModel.getPlaybackUrl())) {
                                            try {
                                                // Subscription and stream unchanged: refresh the title from the current event
                                                ChannelEvent event = DbManager.getInstance().getCurrentEvent(dataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                                Logger.e("TopNav > Subscription > Player 2 > EPG Update Received ->New Value=" + event);
                                                if (event.getEventId() > 0) {
                                                    Logger.e("TopNav > Subscription > Player 2 > EPG Update Received Showing updated event ->New Value=" + event);
                                                    setVideoTitlePlayer2(dataModel, event.getTitle(), event.getDescription());
                                                }
                                            } catch (Exception e) {
                                                Logger.e(e);
                                            }
                                        } else {
                                            try {
                                                // Assigning the static field here changes player 2's
                                                // channel for every user of
                                                // SubscriptionActivity.channelDataModel.
                                                channelDataModel = dataModel;
                                                videoUrl1 = getEdgeCacheUrl(streamData);
                                                if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                                                    nfContainer2.setVisibility(View.VISIBLE);
                                                    nfChannelName2.setText(channelDataModel.getChannelName());
                                                    nfChannelSubscribed2.setText(R.string.not_subscribed_msg);
                                                    loading2.setVisibility(View.GONE);
                                                    mPlayer2.stop();
                                                    mPlayer2.clearMediaItems();
                                                } else {
                                                    nfContainer2.setVisibility(View.GONE);
                                                    nfChannelName2.setText("");
                                                    nfChannelSubscribed2.setText(R.string.not_subscribed_msg);
                                                    loading2.setVisibility(View.VISIBLE);
                                                    mPlayer2.stop();
                                                    mPlayer2.clearMediaItems();
                                                    channelDataModel.setPlayback_url(getEdgeCacheUrl(streamData));
                                                    initializePlayer(mPlayer2, mPlayerView2, loading2, player2Volume, channelDataModel.getChannelId(), channelDataModel.getChannelName());
                                                }
                                            } catch (Exception e) {
                                                Logger.e(e);
                                            }
                                        }

                                    } else {
                                        channelDataModel.setSubscribed("false");
                                        nfContainer2.setVisibility(View.VISIBLE);
                                        nfChannelName2.setText(channelDataModel.getChannelName());
                                        nfChannelSubscribed2.setText(R.string.not_subscribed_msg);
                                        loading2.setVisibility(View.GONE);
                                        mPlayer2.stop();
                                        mPlayer2.clearMediaItems();
                                    }
                                }

                                try {
                                    Logger.e(intent.getAction() + " SubscriptionActivity Updating EPG");
                                    // The flag defaults to false when the sender leaves the extra
                                    // out.
                                    is4HoursEPGDownloaded = intent.getBooleanExtra("is4HoursEPGDownloaded", false);
                                    // timeSlot is static and shared, so it is cleared before
                                    // getTimebar rebuilds it; otherwise slots from the previous
                                    // load would repeat.
                                    timeSlot.clear();
                                    getTimebar();

                                    // If an event had focus, the guide is reloaded scrolled to
                                    // that event's channel; otherwise it loads with no focus
                                    // target (-1).
                                    if (currentEvent != null) {
                                        Logger.e("EPG Focus -> " + currentEvent);
                                        loadProgramGuide(true, currentEvent.getChannelId());
                                    } else {
                                        loadProgramGuide(false, -1);
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            } catch (Exception e) {
                                // A failure anywhere in the refresh is reported to the crash
                                // handler. The inner catches only log, so one player's failure
                                // does not stop the other player or the guide from updating.
                                ExceptionHandler.recordException(e);
                            }

                        } else {
                            activity.showMessageToUser(intent.getStringExtra("message"));
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }

                }
            }
        }
    }

    /**
     * This listener scrolls the guide to a target row, then moves focus to it once that row is
     * laid out. It also tells the adapter while a scroll is running.
     */
    class CustomScrollListener extends RecyclerView.OnScrollListener {

        /**
         * This is a one-shot request: it is set before a programmatic scroll and cleared after the
         * first onScrolled callback that handles it.
         */
        boolean isCustomScroll = false;
        /**
         * focusIndex is an adapter position; -1 means no target.
         */
        int focusIndex = -1;

        public CustomScrollListener() {
        }

        public CustomScrollListener(boolean isCustomScroll, int focusIndex) {
            this.isCustomScroll = isCustomScroll;
            this.focusIndex = focusIndex;
        }

        public void setCustomScroll(boolean customScroll) {
            isCustomScroll = customScroll;
        }

        public void setFocusIndex(int focusIndex) {
            this.focusIndex = focusIndex;
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            try {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    // Every non-idle state, dragging or settling, counts as scrolling, so the
                    // adapter can hold off focus or bind work until the list stops.
                    channelAdapter.isScrolling(true);
                } else {
                    channelAdapter.isScrolling(false);
                }
            } catch (Exception e) {

                Logger.e(e);
                ExceptionHandler.recordException(e);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (recyclerView != null) {
                try {
                    // The work is posted so it runs after the current layout pass, when the target
                    // row's view may already be attached.
                    recyclerView.post(() -> {
                        try {
                            if (isCustomScroll && recyclerView != null) {
                                // The row may still be off screen, and then findViewByPosition
                                // returns null. The request is cleared anyway below, so focus is
                                // not retried on later scroll events.
                                if (Objects.requireNonNull(recyclerView.getLayoutManager()).findViewByPosition(focusIndex) != null) {
                                    Objects.requireNonNull(Objects.requireNonNull(recyclerView.getLayoutManager()).findViewByPosition(focusIndex)).requestFocus(View.FOCUS_DOWN);
                                }
                                // Setting -1 in DataUtils resets the shared channel selection once
                                // the custom scroll has been handled.
                                DataUtils.getInstance().setChannelDataModel(-1);
                                isCustomScroll = false;
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                            ExceptionHandler.recordException(e);
                        }
                    });
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            }
        }


    }
}
