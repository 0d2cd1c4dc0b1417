package com.welvetro.access.activities;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ChannelAdapter;
import com.welvetro.access.adapter.ChannelProgramAdapter;
import com.welvetro.access.adapter.TimebarAdapter;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.model.playlist.PlaylistChannel;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.preference.AppPreferences;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SubscriptionActivity extends MasterActivity implements ChannelProgramAdapter.ChannelListener {
    private ChannelAdapter channelAdapter;

    public static VerticalGridView rcvSmallGuide;
    public PlayerView mPlayerView1;
    public PlayerView mPlayerView2;
    public String videoChannelID, videoChannelID1;
    public ProgressBar loading1, loading2;
    public static ImageView btnExpand;
    public boolean isFocusOnEPG = false;

    private ExoPlayer mPlayer1, mPlayer2;
    public static RecyclerView hgvSmallTimebar;
    private ExoPlayUtils exoPlayUtils;
    public RelativeLayout nfContainer1, nfContainer2;
    public TextView nfChannelName1, nfChannelName2, nfChannelSubscribed1, nfChannelSubscribed2;

    public static ChannelEvent channelEvent, channelEvent1;
    public static ChannelDataModel channelDataModel, channelDataModel1;
    public static PlaylistChannel subscriptionPlaylist;
    public static ArrayList<Long> timeSlot = new ArrayList<>();
    public static long startingTime = 0, endingTime = 0;
    private TextView currentTime;
    public HorizontalGridView horizontalGridView;
    private String videoUrl, videoUrl1;
    private boolean is4HoursEPGDownloaded = false;
    private boolean isCurrentDayLoadingDone = false;
    private ChannelEvent currentEvent = null;

    /**
     * VolumeState Enum use for VolumeState ON And OFF for Player
     */
    public enum VolumeState {
        ON,
        OFF
    }

    /**
     * UpdateChannel use to update the channel infomation on selected player
     *
     * @param player       player position
     * @param channel      selected channel date model
     * @param channelEvent selected channel events
     */
    public void updateChannel(int player, ChannelDataModel channel, ChannelEvent channelEvent) {
        // Player 1 and player 2 keep separate static channel and event fields. Any other player
        // value does nothing.
        Logger.e("updateChannel->player=" + player + ", channel=" + channel + ", event=" + channelEvent);
        if (player == 1) {
            channelDataModel1 = channel;
            SubscriptionActivity.channelEvent1 = channelEvent;
            videoChannelID = channelDataModel1.getChannel_id() + "";
            setVideoTitlePlayer1(channelDataModel1, channelEvent.getTitle(), channelEvent.getDescription());

            // Stop and clear the old stream first, so a channel that is not subscribed does not
            // keep playing the previous one.
            if (mPlayer1 != null) {
                mPlayer1.stop();
                mPlayer1.clearMediaItems();
            }

            // Only the text "false", in any case, shows the not-subscribed overlay. Any other
            // value tries to play.
            if (channelDataModel1.getSubscribed().equalsIgnoreCase("false")) {
                nfContainer1.setVisibility(View.VISIBLE);
                nfChannelName1.setText(channelDataModel1.getChannelName());
                nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                loading1.setVisibility(View.GONE);
            } else {
                nfContainer1.setVisibility(View.GONE);
                // Sound comes only from the player being set up, and the other player is muted.
                setVolumeControl(VolumeState.ON, 1);
                setVolumeControl(VolumeState.OFF, 2);

                StreamDataModel streamDataModel = activity.getStreamData(channelDataModel1.getChannelId());
                channelDataModel1.setPlayback_url(getEdgeCacheUrl(streamDataModel));
                videoUrl = getEdgeCacheUrl(streamDataModel);

                Logger.e("Update Channel on Player#1: " + streamDataModel);
                MediaItem mediaItem = exoPlayUtils.createMediaItem(getEdgeCacheUrl(streamDataModel), channelDataModel1.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
                if (mPlayer1 != null) {
                    mPlayer1.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));
                    mPlayer1.setPlayWhenReady(true);
                    mPlayer1.prepare();
                }
            }
            StreamDataModel streamDataModel = getStreamData(channelDataModel1.getChannelId());
            // The channel record is updated even when the channel is not subscribed. The player
            // number sent is whatever preference is stored now.
            updateChannels(String.valueOf(channelDataModel1.getChannelId()), getEdgeCacheUrl(streamDataModel), String.valueOf(AppPreferences.loadPlayer(activity)), channelDataModel1.getChannelName(), String.valueOf(channelDataModel1.getChannelNumber()));
        } else if (player == 2) {
            channelDataModel = channel;
            SubscriptionActivity.channelEvent = channelEvent;
            videoChannelID1 = channelDataModel.getChannel_id() + "";
            setVideoTitlePlayer2(channelDataModel, SubscriptionActivity.channelEvent.getTitle(), SubscriptionActivity.channelEvent.getDescription());

            if (mPlayer2 != null) {
                mPlayer2.stop();
                mPlayer2.clearMediaItems();
            }

            if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                nfContainer2.setVisibility(View.VISIBLE);
                nfChannelName2.setText(channel.getChannelName());
                nfChannelSubscribed2.setText(R.string.not_subscribed_msg);
                loading2.setVisibility(View.GONE);
            } else {
                nfContainer2.setVisibility(View.GONE);
                StreamDataModel streamDataModel = activity.getStreamData(channelDataModel.getChannelId());
                channelDataModel.setPlayback_url(getEdgeCacheUrl(streamDataModel));
                videoUrl1 = getEdgeCacheUrl(streamDataModel);

                Logger.e("Update Channel on Player#2: " + streamDataModel);
                MediaItem mediaItem = exoPlayUtils.createMediaItem(getEdgeCacheUrl(streamDataModel), channelDataModel.getChannelName(), streamDataModel.getEncryption_url(), streamDataModel.getDrm_platform());
                if (mPlayer2 != null) {
                    mPlayer2.setMediaSource(exoPlayUtils.createMediaSource(mediaItem));
                    mPlayer2.setPlayWhenReady(true);
                    mPlayer2.prepare();
                }
                setVolumeControl(VolumeState.ON, 2);
                setVolumeControl(VolumeState.OFF, 1);
                // The active-player preference is saved only on this branch. The player 1 branch
                // leaves the stored value unchanged.
                AppPreferences.savePlayer(activity, "PLAYER_PREF", 2);
            }
            StreamDataModel streamDataModel = getStreamData(channelDataModel.getChannelId());
            updateChannels(String.valueOf(channelDataModel.getChannelId()), getEdgeCacheUrl(streamDataModel), String.valueOf(AppPreferences.loadPlayer(activity)), channelDataModel.getChannelName(), String.valueOf(channelDataModel.getChannelNumber()));
        }
    }

    /**
     * getCurrentDateTime method use for get curent date time
     */
    private void getCurrentDateTime() {
        final Calendar c = Calendar.getInstance();
        // 12-hour clock with AM/PM. Example: 14:05 shows as "02:05 PM". The text is read once here
        // and does not update by itself.
        final DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        runOnUiThread(() -> currentTime.setText(dateFormat.format(c.getTime())));
    }

    /**
     * setData method use for setting up data on activity
     */
    private void setData() {
        // -1 means no channel was asked for, and is the default when the extra is absent.
        int channelNo = -1;
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("EVENT") && getIntent().hasExtra("CHANNEL")) {
                // The stored player preference decides which player slot receives the event and
                // channel from the intent.
                if (AppPreferences.loadPlayer(activity) == 1) {
                    channelEvent1 = (ChannelEvent) getIntent().getExtras().getSerializable("EVENT");
                    channelDataModel1 = (ChannelDataModel) getIntent().getExtras().getSerializable("CHANNEL");
                    updateInfoWindow(channelDataModel1, channelEvent1);
                } else if (AppPreferences.loadPlayer(activity) == 2) {
                    channelEvent = (ChannelEvent) getIntent().getExtras().getSerializable("EVENT");
                    channelDataModel = (ChannelDataModel) getIntent().getExtras().getSerializable("CHANNEL");
                    updateInfoWindow(channelDataModel, channelEvent);
                }
            }
            isFocusOnEPG = getIntent().getBooleanExtra("isFocusOnEPG", false);
            channelNo = getIntent().getIntExtra("channelId", -1);
        }
        getCurrentDateTime();

        setHeaderMenuStyle(horizontalGridView, "3");
        ImageView menuButton = findViewById(R.id.menuButton);
        View menuSelector = findViewById(R.id.menuSelector);
        setHeaderToasterStyle(menuButton, menuSelector);

        btnExpand.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorMidGray, getTheme())));
        btnExpand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus uses the style focus colour, or orange if that is unset. It falls back
                    // to the accent colour when there is no style body, or no style model at all.
                    if (SplashActivity.mStyleModel != null) {
                        if (SplashActivity.mStyleModel.getGlobals() != null) {
                            StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                            if (styleBody != null) {
                                btnExpand.setImageTintList(ColorStateList.valueOf(Color.parseColor(checkValueIsNull(styleBody.getFocusColor(), "#ec7a08"))));
                            } else {
                                btnExpand.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent, getTheme())));
                            }
                        }
                    } else {
                        btnExpand.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent, getTheme())));
                    }
                    highlightSelectedPlayer();
                } else {
                    btnExpand.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorMidGray, getTheme())));
                }
            }
        });

        btnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandPlayer();
            }
        });

        // timeSlot is static and keeps values across launches, so it is emptied and both grids are
        // detached before the time bar is rebuilt.
        timeSlot.clear();
        hgvSmallTimebar.setAdapter(null);
        rcvSmallGuide.setAdapter(null);

        // The four-hour window is used unless a single-day download has been recorded.
        is4HoursEPGDownloaded = !AppPreferences.getBoolean(activity, "isSingleDayDataDownloaded");

        getTimebar();
        loadProgramGuide(false, channelNo);

        mPlayerView1.setOnKeyListener(onKeyListener);
        mPlayerView2.setOnKeyListener(onKeyListener);
        btnExpand.setOnKeyListener(onKeyListener);
        horizontalGridView.setOnKeyListener(onKeyListener);
    }

    /**
     * getTimebar method use for get all time bar list and set to timebar adapter
     */
    public void getTimebar() {
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            try {
                Calendar calendarStart = Calendar.getInstance();
                calendarStart.setTime(calendarStart.getTime());
                // Round the start down to the half hour so every slot lines up on :00 or :30.
                // Example: 14:47 becomes 14:30 and 14:12 becomes 14:00.
                if (calendarStart.get(Calendar.MINUTE) >= 30) {
                    calendarStart.set(Calendar.MINUTE, 30);
                } else {
                    calendarStart.set(Calendar.MINUTE, 0);
                }
                calendarStart.set(Calendar.SECOND, 0);
                calendarStart.set(Calendar.MILLISECOND, 0);

                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTime(calendarStart.getTime());
                // The four-hour window ends at start plus four hours. Example: start 14:30 gives
                // an end of 18:30.
                if (is4HoursEPGDownloaded) {
                    calendarEnd.add(Calendar.HOUR_OF_DAY, 4);
                    if (calendarEnd.get(Calendar.MINUTE) > 30) {
                        calendarEnd.add(Calendar.MINUTE, 30);
                    } else {
                        calendarEnd.add(Calendar.MINUTE, 0);
                    }
                    calendarEnd.add(Calendar.SECOND, 0);
                } else {
                    calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
                    calendarEnd.set(Calendar.MINUTE, 59);
                    calendarEnd.set(Calendar.SECOND, 59);

                    // If at most 6 hours are left in the day
                    if ((calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis()) <= (6 * 60 * 60 * 1000)) {
                        calendarEnd.add(Calendar.DAY_OF_MONTH, 1);  // next day
                    }
                }

                // One slot per 30 minutes from the rounded start up to, but not including, the
                // end. Example: 14:30 to 18:30 gives eight slots.
                while (calendarEnd.after(calendarStart)) {
                    timeSlot.add(calendarStart.getTimeInMillis());
                    // Only the first slot sets startingTime, and only while it is still 0. Later
                    // rebuilds of the static list keep the first value.
                    if (startingTime == 0) {
                        startingTime = calendarStart.getTimeInMillis();
                    }
                    calendarStart.add(Calendar.MINUTE, 30);
                }
                endingTime = calendarEnd.getTimeInMillis();
            } catch (Exception e) {
                Logger.e(e);
            }

            handler.post(() -> {
                // This runs on the main thread because the adapter and the listener touch views.
                // It still runs if slot building threw, and then shows whatever slots were added.
                TimebarAdapter timebarAdapter = new TimebarAdapter(this, timeSlot, 0);
                hgvSmallTimebar.setAdapter(timebarAdapter);
                timebarAdapter.notifyDataSetChanged();


                hgvSmallTimebar.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // A scroll with no horizontal movement resets the shared offset. Otherwise
                        // the offset is kept as a running sum of dx, so the channel rows can
                        // follow the time bar.
                        if (dx == 0) {
                            ChannelAdapter.scroll_timebaroffset = 0;
                        } else {
                            ChannelAdapter.scroll_timebaroffset += dx;
                        }

                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        int total = layoutManager.getItemCount();
                        final int currentLastItem = layoutManager.findLastVisibleItemPosition();

                        boolean isLoadMoreRequired = false;

                        // More slots are needed when the current event ends past the loaded range,
                        // or when the last time slot is visible. With no current event nothing is
                        // loaded.
                        if (currentEvent != null) {
                            if (currentEvent.getEventEnd() > endingTime) {
                                isLoadMoreRequired = true;
                            } else {
                                isLoadMoreRequired = (currentLastItem == total - 1);
                            }
                        }

                        if (isLoadMoreRequired) {
                            int count = DbManager.getInstance().getEventCount(currentEvent.channelId, currentEvent.getEventEnd());
                            // If the database has no events after this one while the EPG is still
                            // fetching, wait. A later scroll will try again once data has arrived.
                            if (count == 0 &&
                                    AppPreferences.getPrefs(activity, "isEPGDownloaded").equalsIgnoreCase("Fetching")) {
                                return;
                            }

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            Calendar end = Calendar.getInstance();
                            Calendar start = Calendar.getInstance();

                            end.setTimeInMillis(endingTime);
                            Logger.e("Ending = " + simpleDateFormat.format(end.getTime()));
                            // Step back one slot from the loaded end, so the day fields set below
                            // refer to the day the range last covered.
                            end.add(Calendar.MINUTE, -30);

                            Logger.e("End = " + simpleDateFormat.format(end.getTime()) +
                                    " is4HoursEPGDownloaded=" + is4HoursEPGDownloaded +
                                    " isCurrentDayLoadingDone=" + isCurrentDayLoadingDone);

                            // First extension after a four-hour load: fill from the current end to
                            // 23:59:59 of that same day. The flag makes sure this branch runs only
                            // once.
                            if (is4HoursEPGDownloaded && !isCurrentDayLoadingDone) {
                                start.setTimeInMillis(endingTime);
                                end.set(Calendar.HOUR_OF_DAY, 23);
                                end.set(Calendar.MINUTE, 59);
                                end.set(Calendar.SECOND, 59);
                                if (end.get(Calendar.MINUTE) > 30) {
                                    end.add(Calendar.MINUTE, 30);
                                } else {
                                    end.add(Calendar.MINUTE, 0);
                                }
                                if (start.get(Calendar.MINUTE) > 30) {
                                    start.add(Calendar.MINUTE, 30);
                                } else {
                                    start.add(Calendar.MINUTE, 0);
                                }

                                isCurrentDayLoadingDone = true;
                                Logger.e("11==> End = " + simpleDateFormat.format(end.getTime()) + ",Start=" + simpleDateFormat.format(start.getTime()));
                            } else {
                                // Next day, slots from 00:30 to 23:59:59
                                end.set(Calendar.HOUR_OF_DAY, 23);
                                end.set(Calendar.MINUTE, 59);
                                end.set(Calendar.SECOND, 59);

                                end.add(Calendar.DAY_OF_MONTH, 1); // next day

                                // Next day starts at 00:30. Example: an end of 23:59:59 on day N
                                // gives slots from 00:30 to 23:30 on day N+1.
                                start.setTimeInMillis(end.getTimeInMillis());
                                start.set(Calendar.HOUR_OF_DAY, 0);
                                start.set(Calendar.MINUTE, 30);
                                start.set(Calendar.SECOND, 0);

                                Logger.e("1122 ?>> End = " + simpleDateFormat.format(end.getTime()) + ",Start=" + simpleDateFormat.format(start.getTime()));
                            }

                            while (end.after(start)) {
                                Logger.e("2>>" + simpleDateFormat.format(start.getTime()) + " is4HoursEPGDownloaded=" + is4HoursEPGDownloaded);
                                timeSlot.add(start.getTimeInMillis());
                                start.add(Calendar.MINUTE, 30);
                            }
                            endingTime = end.getTimeInMillis();

                            // The insert notice is posted rather than sent from inside onScrolled,
                            // because RecyclerView does not accept adapter changes during a scroll
                            // callback.
                            hgvSmallTimebar.post(new Runnable() {
                                @Override
                                public void run() {
                                    hgvSmallTimebar.getAdapter().notifyItemInserted(total);
                                }
                            });

                            for (RecyclerView recyclerView1 : ChannelAdapter.mHorizontalGridList) {
                                if (recyclerView1.getAdapter() != null) {
                                    int pos = recyclerView1.getAdapter().getItemCount() - 1;

                                    if (pos >= 0) {
                                        ChannelEvent channelEvent1 = ((ChannelProgramAdapter) recyclerView1.getAdapter()).getItem(pos);
                                        ArrayList<ChannelEvent> masterArrayList = new ArrayList<>();
                                        // Each row gets the events for the day that holds the new
                                        // endingTime. A day with no events gets a single
                                        // placeholder event covering the whole day.
                                        masterArrayList.addAll(DbManager.getInstance().getDayWise(channelEvent1.getChannelId(), DbManager.getStartTime(endingTime), DbManager.getEndTime(endingTime)));

                                        if (masterArrayList.size() == 0) {
                                            masterArrayList.add(generateNoBroadcastingEvent(activity, DbManager.getStartTime(endingTime), DbManager.getEndTime(endingTime), channelEvent1.getChannelId()));
                                        }

                                        if (masterArrayList.size() > 0) {
                                            ChannelEvent modify = masterArrayList.get(masterArrayList.size() - 1);

                                            // Trim the last event so it stops at the day end and
                                            // does not spill past the time bar. Example: an event
                                            // ending 00:30 next day against 23:59:59 gives a diff
                                            // of 30m1s, which is 30 minutes cut from its duration.
                                            if (modify.getEventEnd() >= DbManager.getEndTime(endingTime)) {
                                                long diff = Math.abs(modify.getEventEnd() - DbManager.getEndTime(endingTime));
                                                int min = (int) ((diff / 1000) / 60);
                                                modify.setDuration(modify.getDuration() - min);
                                                Logger.d("update LastEvent -> " + channelEvent1.getChannelNumber() + " --> " + modify.getTitle() +
                                                        " duration=" + modify.getDuration() + " start=" + modify.getProgramstart() +
                                                        " end=" + modify.getProgramend());
                                            }
                                            masterArrayList.set(masterArrayList.size() - 1, modify);

                                            ChannelProgramAdapter channelProgramAdapter = (ChannelProgramAdapter) recyclerView1.getAdapter();
                                            channelProgramAdapter.addItems(masterArrayList);
                                            final int finalPos = pos;
                                            // Only the range from the old last item onward is
                                            // refreshed, and this runs after the current layout
                                            // pass.
                                            recyclerView1.post(() -> channelProgramAdapter.notifyItemRangeChanged(finalPos, masterArrayList.size()));

                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            });
        });
    }

    /**
     * fillChannel method use for set up the channel on epg page
     *
     * @param setFocus  Set focus on the guid
     * @param channelId Channel id
     */
    private void fillChannel(boolean setFocus, int channelId) {
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ArrayList<ChannelDataModel> mChannelList = new ArrayList<>();
            int filterVal = AppPreferences.loadFilter(activity);
            // Filter codes: 3 ascending, 4 descending, 2 favourites, 0 all channels. Any other
            // value uses the default channel query.
            if (filterVal == 3) {
                mChannelList.addAll(DbManager.getInstance().getAscChannel());
            } else if (filterVal == 4) {
                mChannelList.addAll(DbManager.getInstance().getDescChannels());
            } else if (filterVal == 2) {
                mChannelList.addAll(DbManager.getInstance().getFavoriteChannels());
            } else if (filterVal == 0) {
                mChannelList.addAll(DbManager.getInstance().getAllChannels());
            } else {
                mChannelList.addAll(DbManager.getInstance().getChannels());
            }

            // A new playlist is built every time, replacing the static one that other screens
            // read.
            subscriptionPlaylist = new PlaylistChannel();
            subscriptionPlaylist.add(mChannelList);

            runOnUiThread(() -> {

                channelAdapter = new ChannelAdapter(this, mChannelList, hgvSmallTimebar);
                channelAdapter.setChannelListener(this);
                rcvSmallGuide.setAdapter(channelAdapter);

                Logger.e("EPG Focus-->setting adapter");

                // Focus is moved after one second, giving the new adapter time to lay out its rows
                // before resetEPGFocus looks for them.
                new Handler().postDelayed(() -> {
                    Logger.e("EPG Focus-->loadProgramGuide setFocus=" + setFocus + " ChannelId=" + channelId);
                    if (setFocus) {
                        resetEPGFocus(channelId);
                    }
                }, 1000);

                channelAdapter.notifyDataSetChanged();
            });
        });
    }
}
