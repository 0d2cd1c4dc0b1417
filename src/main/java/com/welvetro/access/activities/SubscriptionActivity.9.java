package com.welvetro.access.activities;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ChannelAdapter;
import com.welvetro.access.adapter.ChannelProgramAdapter;
import com.welvetro.access.comman.DataUtils;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.ChannelEventCredit;
import com.welvetro.access.model.epg.ChannelInfo;
import com.welvetro.access.preference.AppPreferences;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SubscriptionActivity extends MasterActivity implements ChannelProgramAdapter.ChannelListener {

    /* Timeline Configuration related variables */
    public static VerticalGridView rcvSmallGuide;
    public static RecyclerView hgvSmallTimebar;
    public View verticalTimeLine;
    public View diamondViewTimeLine;
    public View horizontalTimeLine;

    private TextView currentTime;

    private final Runnable mUpdateClockTask = this::getCurrentDateTime;
    private ScheduledExecutorService scheduledExecutorService = null;

    /* Bottom Overlay Setup related variables */
    public TextView txtProgramTime;
    public ImageView imgChannelLogo;
    public TextView txtChannelInfo;
    public TextView txtChannelWTVE;
    public TextView txtChannelTitle;
    public TextView txtChannelDescription;
    public TextView txtChannelGenre;
    public TextView txtChannelCast;
    public ImageView eventPoster;

    CustomScrollListener customScrollListener;

    public enum VolumeState {
        ON, OFF
    }

    private ChannelEvent currentEvent = null;
    private int currentEventIndex = -1;
    public static boolean isPause = false;
    public static boolean isRequiredToPause = true;
    public static ChannelEvent channelEvent;
    public static ChannelDataModel channelDataModel;
    public static ChannelEvent channelEvent1;
    public static ChannelDataModel channelDataModel1;
    public static long startingTime = 0;
    private boolean isgetSubscriptionChannelCalled = false;

    /**
     * Skipping the refresh block on resume keeps the current guide and player state;
     * isRequiredToPause is then set back to true so the next resume refreshes again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.e("SubscriptionActivity " + isRequiredToPause);
        if (isRequiredToPause) {
            long mCurrTime = Calendar.getInstance().getTimeInMillis();
            // Minutes since the guide's startingTime. More than 30 means the half-hour window on
            // screen is stale, so the grid is rebuilt.
            long mCurrDiffrence = (mCurrTime - startingTime);
            long minute = (mCurrDiffrence / (1000 * 60));
            if (minute > 30) {
                updateEPGGrid();
            }
            isPause = false;
            try {
                // Channel info handed over by another screen is consumed once and then cleared.
                // Player slot 1 writes the "1" statics and slot 2 writes the plain ones.
                ChannelInfo channelInfo = DataUtils.getInstance().getChannelInfoMutableLiveData();
                if (channelInfo != null) {
                    if (AppPreferences.loadPlayer(activity) == 1) {
                        channelEvent1 = channelInfo.getChannelEvent();
                        channelDataModel1 = channelInfo.getChannelDataModel();
                        updateInfoWindow(channelDataModel1, channelEvent1);
                    } else if (AppPreferences.loadPlayer(activity) == 2) {
                        channelEvent = channelInfo.getChannelEvent();
                        channelDataModel = channelInfo.getChannelDataModel();
                        updateInfoWindow(channelDataModel, channelEvent);
                    }
                    DataUtils.getInstance().setChannelInfo(null);
                    updatePlayerInfoOffline();
                }
                isgetSubscriptionChannelCalled = false;
                Logger.e("SubscriptionActivity channelDataModel=" + channelDataModel + ", channelEvent=" + channelEvent + ", channelDataModel1=" + channelDataModel1 + ", channelEvent1=" + channelEvent1);
                // Channels are loaded directly only when both player slots hold a channel and an
                // event. Otherwise the full subscription load runs instead.
                if (channelDataModel != null && channelEvent != null && channelDataModel1 != null && channelEvent1 != null) {
                    if (AppPreferences.loadPlayer(activity) == 1) {
                        Logger.e("SubscriptionActivity getSubscriptionChannels() channelDataModel1=" + channelDataModel1 + ", channelEvent1=" + channelEvent1);
                        getSubscriptionChannels(channelDataModel1);
                    } else if (AppPreferences.loadPlayer(activity) == 2) {
                        Logger.e("SubscriptionActivity getSubscriptionChannels() channelDataModel=" + channelDataModel + ", channelEvent=" + channelEvent);
                        getSubscriptionChannels(channelDataModel);
                    }
                } else {
                    Logger.e("SubscriptionActivity getSubscription()");
                    getSubscription(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e);
            }
            // This registers an observer each time this block runs, tied to this activity's
            // lifecycle. A focus value of null or -1 means no channel and is ignored.
            DataUtils.getInstance().getFocusedChannel().observe(this, integer -> {
                try {
                    Logger.e("EPG Focus---> getFocusedChannel()" + integer);
                    if (integer != null && integer != -1) {
                        boolean isFilterOn = false;
                        if (DataUtils.getInstance().getFilterStatus().getValue() != null) {
                            isFilterOn = DataUtils.getInstance().getFilterStatus().getValue();
                        }
                        Logger.e("EPG Focus---> getFocusedChannel()" + isFilterOn);
                        // With a filter active, the guide is reloaded around the channel; without
                        // one, only focus moves within the current list.
                        if (isFilterOn) {
                            loadProgramGuide(true, integer);
                        } else {
                            resetEPGFocus(integer);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            });
            getCurrentDateTime();
            startHandler();
        }
        startWatchHandler();
        isRequiredToPause = true;
        isPause = false;
    }

    /**
     * The executor is created once and reused. Each call adds another clock tick every second and
     * another EPG update every 5 seconds, the EPG one starting at once.
     */
    private void startHandler() {
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newScheduledThreadPool(3);
        }
        scheduledExecutorService.scheduleWithFixedDelay(mUpdateClockTask, 1, 1, TimeUnit.SECONDS);
        scheduledExecutorService.scheduleWithFixedDelay(mUpdateEPG, 0, 5, TimeUnit.SECONDS);
    }

    private void showEPGGridAsSelectedPlayer(int channelNum) {
        Logger.e("EPG Focus---> showEPGGridAsSelectedPlayer()" + channelNum);
        int selectedIndex = -1;
        try {
            highlightSelectedPlayer();
            Logger.e("EPG Focus---> showEPGGridAsSelectedPlayer/()" + rcvSmallGuide.getAdapter() + " --> channelNum=" + channelNum);
            if (rcvSmallGuide.getAdapter() instanceof ChannelAdapter) {
                List<ChannelDataModel> allChannels = ((ChannelAdapter) rcvSmallGuide.getAdapter()).getmItem();
                if (allChannels != null) {
                    // Set selected index
                    selectedIndex = getSelectedChannelIndex(allChannels, channelNum);
                }
            }
            if (selectedIndex != -1) {
                rcvSmallGuide.setSelectedPosition(selectedIndex);
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * Looks the channel up by channel id and moves focus to its row. This is posted so it runs
     * after the grid has laid out.
     */
    private void resetEPGFocus(int channelNum) {
        Logger.e("EPG Focus---> resetEPGFocus()" + channelNum);
        int selectedIndex = -1;
        try {
            highlightSelectedPlayer();
            Logger.e("EPG Focus---> resetEPGFocus()" + rcvSmallGuide.getAdapter() + " --> channelNum=" + channelNum);
            if (rcvSmallGuide.getAdapter() instanceof ChannelAdapter) {
                List<ChannelDataModel> allChannels = ((ChannelAdapter) rcvSmallGuide.getAdapter()).getmItem();
                if (allChannels != null) {
                    // Set selected index
                    selectedIndex = getSelectedChannelIndex(allChannels, channelNum);
                }
            }
            if (selectedIndex != -1) {
                final int finalIndex = selectedIndex;
                rcvSmallGuide.post(() -> {
                    try {
                        View view = Objects.requireNonNull(rcvSmallGuide.getLayoutManager()).findViewByPosition(finalIndex);
                        // A row that is off screen has no view yet. The grid is scrolled there
                        // instead, and the scroll listener focuses that index once the row
                        // appears.
                        if (view != null) {
                            view.requestFocus(View.FOCUS_DOWN);
                        } else {
                            Objects.requireNonNull(rcvSmallGuide.getLayoutManager()).scrollToPosition(finalIndex);
                            customScrollListener.setFocusIndex(finalIndex);
                            customScrollListener.setCustomScroll(true);
                        }
                    } catch (Exception e1) {
                        Logger.e(e1);
                        ExceptionHandler.recordException(e1);
                    }
                });
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * Matches on the channel number, not the id. It returns true as soon as the focus change is
     * queued, before it actually happens, and false when no row matches or on error.
     */
    private boolean jumpToSelectedChannel(int channelNum) {
        try {
            int selectedIndex = -1;
            if (rcvSmallGuide.getAdapter() instanceof ChannelAdapter) {
                List<ChannelDataModel> allChannels = ((ChannelAdapter) rcvSmallGuide.getAdapter()).getmItem();
                if (allChannels != null) {
                    try {
                        for (int i = 0; i < allChannels.size(); i++) {
                            if (allChannels.get(i).getChannelNumber() == channelNum) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(e);
                    }
                }
            }
            Logger.e("Selected Index=" + selectedIndex);
            if (selectedIndex != -1) {
                final int finalSeletectedIndex = selectedIndex;
                rcvSmallGuide.post(() -> {
                    try {
                        if (rcvSmallGuide != null) {
                            // The time bar is reset to its first column so the row focus lines up
                            // with the current half hour.
                            hgvSmallTimebar.scrollToPosition(0);
                            View view = Objects.requireNonNull(rcvSmallGuide.getLayoutManager()).findViewByPosition(finalSeletectedIndex);
                            if (view != null) {
                                view.requestFocus(View.FOCUS_DOWN);
                            } else {
                                Objects.requireNonNull(rcvSmallGuide.getLayoutManager()).scrollToPosition(finalSeletectedIndex);
                                customScrollListener.setFocusIndex(finalSeletectedIndex);
                                customScrollListener.setCustomScroll(true);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                });
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
            return false;
        }
    }

    /**
     * Returns the position of the first channel whose id matches. When none matches, or on error,
     * it returns 0, the same value as the first row.
     */
    private int getSelectedChannelIndex(List<ChannelDataModel> allChannels, int selectedChannelId) {
        int selectedIndex = 0;
        try {
            for (ChannelDataModel channelDataModel : allChannels) {
                if (selectedChannelId == channelDataModel.getChannel_id()) {
                    return selectedIndex;
                } else {
                    selectedIndex++;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return 0;
    }

    /**
     * Falls back to the first stored channel when the id is unknown or the lookup throws. It
     * returns null only when there are no channels at all.
     */
    private ChannelDataModel getSelectedChannelDataModel(int selectedChannelId) {
        try {
            ChannelDataModel selectedChannelDataModel = DbManager.getInstance().getChannelFromId(selectedChannelId);
            if (selectedChannelDataModel != null) {
                return selectedChannelDataModel;
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        ArrayList<ChannelDataModel> channelDataModelList = (ArrayList<ChannelDataModel>) DbManager.getInstance().getAllChannels();
        if (channelDataModelList.size() > 0) {
            return channelDataModelList.get(0);
        }
        return null;
    }

    /**
     * The player is released before its views are removed. Shared channel, focus and filter state
     * are reset so LiveTVActivity, opened in mode 1, starts without a stale selection.
     */
    @Override
    public void handleOnBackPressed() {
        releasePlayer();
        removeAllPlayerViews();
        DataUtils.getInstance().setChannelInfo(null);
        DataUtils.getInstance().setChannelDataModel(-1);
        DataUtils.getInstance().setFilterStatus(false);
        Intent intent = new Intent(this, LiveTVActivity.class);
        intent.putExtra("MODE", 1);
        startActivity(intent);
        finishSubscriptionActivity();
    }

    /**
     * Moves a time to the next half-hour mark; seconds and milliseconds are kept. For example,
     * 10:10 becomes 10:30, and both 10:30 and 10:45 become 11:00. At 23:45 the hour add rolls over
     * into the next day.
     */
    private long generateResetTime(long programmStart) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(programmStart);
        final int MINUTES = calendar.get(Calendar.MINUTE);
        // Round to the next :00 or :30
        if (MINUTES >= 30 && MINUTES <= 59) {
            // Hour + 1 and minutes 00
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            // Minutes 30
            calendar.set(Calendar.MINUTE, 30);
        }
        // get time in milliseconds
        return calendar.getTimeInMillis();
    }

    /**
     * Fills the bottom info overlay for the given channel and event. It does nothing while isPause
     * is set. A null event is replaced by a generated no-broadcast event spanning DbManager's
     * start and end for the current time, so the overlay always shows something.
     */
    public void updateInfoWindow(final ChannelDataModel mRequestedChannelID, ChannelEvent mEvent) {
        // Program start and end strings must be in this 24-hour pattern, for example 03/14/2024
        // 18:30:00. A parse failure skips the timeline block, and in the second parse skips only
        // the time and duration line.
        DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        if (isPause) return;

        if (mEvent == null) {
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            mEvent = generateNoBroadcastingEvent(activity, DbManager.getStartTime(timeInMillis), DbManager.getEndTime(timeInMillis), mRequestedChannelID != null ? mRequestedChannelID.getChannelId() : -1);
            if (mRequestedChannelID != null) {
                mEvent.setChannelNumber(mRequestedChannelID.getChannelId());
            }
        }
        try {
            Date mProgramStart = srcDf.parse(mEvent.getProgramstart());
            Date mProgramEnd = srcDf.parse(mEvent.getProgramend());
            Date now = new Date();
            // True once the program has already ended. An ended event clears currentEvent and its
            // index; any other event, including a future one, becomes currentEvent.
            boolean isBetweenProgram = now.after(mProgramEnd);
            if (isBetweenProgram) {
                currentEvent = null;
                currentEventIndex = -1;
            } else {
                currentEvent = mEvent;
                Logger.e("Setting Current Event=" + currentEvent);
            }

            drawTimeline();

            long mTimeLineTime = mProgramStart.getTime();
            // The visible guide window is the 30 minutes after startingTime. The time marker shows
            // only when the program starts at or before that window's end.
            long mEndTime = startingTime + (30 * 60 * 1000);
            // check if time line is visible or not
            if (mTimeLineTime <= mEndTime) {
                verticalTimeLine.setVisibility(View.VISIBLE);
                diamondViewTimeLine.setVisibility(View.VISIBLE);
                hgvSmallTimebar.scrollToPosition(0);
            } else {
                verticalTimeLine.setVisibility(View.GONE);
                diamondViewTimeLine.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
        if (mEvent != null) {
            stringDecode(txtChannelTitle, mEvent.getTitle());
            stringDecode(txtChannelDescription, mEvent.getDescription());
            if (mEvent.getEventCategory().size() > 0 && mEvent.getEventCategoryString().trim().length() > 0) {
                // List.toString gives "[a, b]". The regex then removes every '[', ']' and '.', so
                // "[Drama, Sci.Fi]" becomes "Drama, SciFi".
                String genres = mEvent.getEventCategory().toString().replace(", ", ", ").replaceAll("[\\[.\\]]", "");
                stringDecode(txtChannelGenre, "Genre: " + genres);
                txtChannelGenre.setVisibility(View.VISIBLE);
            } else {
                txtChannelGenre.setVisibility(View.GONE);
            }
            if (mEvent.getEventCredits().size() > 0) {
                List<String> names = new ArrayList<>();
                for (ChannelEventCredit channelEventCredit : mEvent.getEventCredits()) {
                    // Each credit can hold several names, and all of them are merged into one flat
                    // cast list.
                    names.addAll(channelEventCredit.getName());
                }
                String actors = names.toString().replace(", ", ", ").replaceAll("[\\[.\\]]", "");
                stringDecode(txtChannelCast, "Cast: " + actors);
                txtChannelCast.setVisibility(View.VISIBLE);
            } else {
                txtChannelCast.setVisibility(View.GONE);
            }

            // The on-demand note needs all three: a channel, its EPG map id listed in
            // YFActivity.mAppChannelID, and a subscribed flag of "true" in any case.
            if (mRequestedChannelID != null && YFActivity.mAppChannelID.contains(String.valueOf(mRequestedChannelID.getEpg_map_id())) && mRequestedChannelID.getSubscribed().equalsIgnoreCase("true")) {
                txtChannelWTVE.setText(R.string.on_demand_this_channel);
                txtChannelWTVE.setVisibility(View.VISIBLE);
            } else {
                txtChannelWTVE.setVisibility(View.GONE);
            }
            try {
                Date programStart = srcDf.parse(mEvent.getProgramstart());
                Date programEnd = srcDf.parse(mEvent.getProgramend());
                DateFormat df = new SimpleDateFormat("EEE MM/dd");
                txtProgramTime.setText(df.format(programStart));
                // Worked duration: 5,400,000 ms gives 1 hour plus a 1,800,000 ms remainder, which
                // is 30 minutes. With %2d padding the text reads " 1h 30m". Seconds are dropped.
                long difference = programEnd.getTime() - programStart.getTime();
                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;
                long elapsedHours = difference / hoursInMilli;
                difference = difference % hoursInMilli;
                long elapsedMinutes = difference / minutesInMilli;
                String duration = String.format("%2dh %2dm", elapsedHours, elapsedMinutes);
                txtChannelInfo.setText(dateFormat.format(programStart) + " - " + dateFormat.format(programEnd) + " | " + duration + " | " + mEvent.getYear());
            } catch (ParseException e) {
                Logger.e(e);
                ExceptionHandler.recordException(e);
            }
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_action_bird)
                    .error(R.drawable.ic_action_bird)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            if (mRequestedChannelID != null) {
                ImageLoader.loadImage(activity, getChannelLogoUrl(mRequestedChannelID), GenericTransitionOptions.with(R.anim.fade_in), requestOptions, imgChannelLogo);
            }
            // The poster loads even with no channel, reusing the bird placeholder and error image.
            ImageLoader.loadImage(activity, mEvent.getPoster(), GenericTransitionOptions.with(R.anim.fade_in), requestOptions, eventPoster);
        }
    }

    /**
     * Places the now-marker by the minutes elapsed since startingTime. The vertical line sits past
     * the channel column by that distance, and the horizontal bar grows to the same width.
     */
    public void drawTimeline() {
        long mCurrTime = Calendar.getInstance().getTimeInMillis();
        Resources values = getResources();
        int timeline_beginOffset = (int) values.getDimension(R.dimen.small_timeline_diamond_size);
        DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        long mCurrDiffrence = (mCurrTime - startingTime);
        int minute = (int) (mCurrDiffrence / (1000 * 60));
        int actualScrollDistance = (int) calculateScrollingDistance(minute);

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) verticalTimeLine.getLayoutParams();
        lp1.setMargins((int) values.getDimension(R.dimen.small_channel_width) + actualScrollDistance, lp1.topMargin, lp1.rightMargin, lp1.bottomMargin);
        verticalTimeLine.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) diamondViewTimeLine.getLayoutParams();
        // The diamond is shifted left by half its own size so it centres on the vertical line.
        lp2.setMargins(((int) values.getDimension(R.dimen.small_channel_width) + actualScrollDistance) - (timeline_beginOffset / 2), lp2.topMargin, lp2.rightMargin, lp2.bottomMargin);
        diamondViewTimeLine.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) horizontalTimeLine.getLayoutParams();
        lp3.width = actualScrollDistance;
        lp3.setMargins((int) values.getDimension(R.dimen.small_channel_width), lp3.topMargin, timeline_beginOffset, lp3.bottomMargin);
        horizontalTimeLine.setLayoutParams(lp3);
    }


    /**
     * Puts all three marker views back at the left edge of the program area, with the bar at zero
     * width. The diamond keeps a 1 px nudge here that drawTimeline does not apply.
     */
    private void resetTimeLine() {
        Resources values = getResources();
        int timeline_beginOffset = (int) values.getDimension(R.dimen.small_timeline_diamond_size);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) verticalTimeLine.getLayoutParams();
        lp1.setMargins((int) values.getDimension(R.dimen.small_channel_width), lp1.topMargin, lp1.rightMargin, lp1.bottomMargin);
        verticalTimeLine.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) diamondViewTimeLine.getLayoutParams();
        lp2.setMargins(((int) getResources().getDimension(R.dimen.small_channel_width) - (timeline_beginOffset / 2)) + 1, lp2.topMargin, lp2.rightMargin, lp2.bottomMargin);
        diamondViewTimeLine.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) horizontalTimeLine.getLayoutParams();
        lp3.width = 0;
        lp3.setMargins((int) values.getDimension(R.dimen.small_channel_width), lp3.topMargin, timeline_beginOffset, lp3.bottomMargin);
        horizontalTimeLine.setLayoutParams(lp3);
    }

    /**
     * Only the end date is compared. The result is true once the current time reaches or passes
     * it, and the start date is not used.
     */
    private boolean isNowBetweenDateTime(final Date s, final Date e) {
        boolean result = false;
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        if (now.getTime() >= e.getTime()) {
            result = true;
        }
        return result;
    }

    /**
     * Paints the video surface black so the last frame of a previous stream does not stay visible.
     */
    private void clearOldFrame(PlayerView playerView) {
        playerView.getVideoSurfaceView().setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * Makes the surface transparent again so video frames show through.
     */
    private void resetFrame(PlayerView playerView) {
        playerView.getVideoSurfaceView().setBackgroundColor(Color.TRANSPARENT);
    }

}
