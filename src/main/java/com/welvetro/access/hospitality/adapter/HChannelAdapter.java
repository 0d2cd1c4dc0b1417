/*
 * Builds the rows of a TV programme guide: each channel row shows a name, number and logo beside a
 * horizontal RecyclerView of that channel's events, which HChannelProgramAdapter fills.
 * onBindViewHolder styles the row and calls resetAdapter, which loads the events for the guide
 * window from DbManager, trims their durations at the window edges and fills gaps with
 * no-broadcast events. Static state, shared by every row and every instance of this adapter, keeps
 * the rows and the time bar scrolled together. Attached rows sit in mHorizontalGridList, the row
 * in selectedView drives the others, and scroll_offset records how far they have moved so that
 * newly attached rows can catch up.
 */
package com.welvetro.access.hospitality.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.hospitality.fragment.EPGFragment;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.style.StyleProgramguide;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HChannelAdapter extends RecyclerView.Adapter {
    /**
     * Row RecyclerViews currently attached to the window; scrollAll moves each of them, and
     * because the list is static it is shared with any other instance of this adapter.
     */
    public static final List<RecyclerView> mHorizontalGridList = new ArrayList<>();
    private final MasterActivity context;
    /**
     * Running sum of the dx values the driving row has scrolled since the last reset, applied
     * again to each row when it is laid out after attaching. Example: drags of 120 and 80 pixels
     * leave 200, so a newly attached row is scrolled by 200.
     */
    public static int scroll_offset = 0;
    public static int scroll_timebaroffset = 0;
    private final List<ChannelDataModel> mItem;
    /**
     * Time bar above the rows, scrolled by the same dx as the driving row; because it is static,
     * the latest constructor call replaces it.
     */
    public static RecyclerView timeView;
    /**
     * When set, the row requests focus once its scroll settles; onScrollStateChanged clears it
     * afterwards.
     */
    public static boolean isKEYUPDOWN = false;
    /**
     * The only row whose scroll callbacks are passed on to the time bar and the other rows; it is
     * reset to null when that row goes idle.
     */
    public static RecyclerView selectedView = null;
    /**
     * Last holder bound in onBindViewHolder.
     */
    private static ViewHolder viewHolders;
    /**
     * One pool for every inner row, so event cells scrolled out of one channel can be reused in
     * another.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool =
            new RecyclerView.RecycledViewPool();
    private final EPGFragment fragment;

    public HChannelAdapter(MasterActivity context, List<ChannelDataModel> mItem,
                           RecyclerView timeView, EPGFragment epgFragment) {
        this.context = context;
        this.mItem = mItem;
        HChannelAdapter.timeView = timeView;
        fragment = epgFragment;
        // New rows start under the time bar's start, not at the offset of rows shown before.
        scroll_offset = 0;
    }

    public List<ChannelDataModel> getmItem() {
        return mItem;
    }

    /**
     * Gives each row's inner list a view id spaced 20000 apart: row 3 gets 60000 and row 0 gets 0.
     */
    private int getDynamicId(int channelIndex) {
        return channelIndex * 20000;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewHolder viewHolders = (ViewHolder) holder;

        // The contains check keeps a row that is attached again while still listed from being
        // registered twice and from gaining a second scroll listener.
        if (!mHorizontalGridList.contains(viewHolders.channelProgram)) {
            mHorizontalGridList.add(viewHolders.channelProgram);

            viewHolders.channelProgram.
                    addOnScrollListener(new SyncOnScrollListener());
            final RecyclerView row = viewHolders.channelProgram;
            // The row may not be laid out yet when it is attached, so the catch-up scroll waits
            // for the next global layout.
            viewHolders.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // One-shot: re-apply the shared horizontal offset once laid out
                    row.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (scroll_offset != 0) {
                        row.scrollBy(scroll_offset, 0);
                    }
                }
            };
            row.getViewTreeObserver().addOnGlobalLayoutListener(viewHolders.layoutListener);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ViewHolder viewHolders = (ViewHolder) holder;
        // Listeners come off and the row goes back to its start, because on re-attach it gets a
        // new listener and is moved by the full scroll_offset from position 0.
        viewHolders.channelProgram.clearOnScrollListeners();
        viewHolders.channelProgram.scrollToPosition(0);

        viewHolders.channelProgram.
                getViewTreeObserver().removeOnGlobalLayoutListener(viewHolders.layoutListener);
        // Removing the row from the list keeps scrollAll from moving rows that are off screen.
        mHorizontalGridList.remove(viewHolders.channelProgram);
    }

    private ChannelDataModel getItem(int position) {
        return mItem.get(position);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.tv_guide_channel_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (!mItem.isEmpty() && mItem != null) {
            // This static field is overwritten on every bind, and resetAdapter takes the inner
            // list from it.
            viewHolders = (ViewHolder) viewHolder;
            viewHolders.position = position;
            ((ViewHolder) viewHolder).channelProgram.setRecycledViewPool(recycledViewPool);
            // The shared pool is used together with a cache of five off-screen event cells per
            // row.
            viewHolders.channelProgram.setItemViewCacheSize(5);

            ChannelDataModel channelDataModel = mItem.get(position);
            channelDataModel.channelPosition = position;
            int id = getDynamicId(position);
            viewHolders.channelProgram.setId(id);
            // The row position is stored as a tag on the item view and, further down, on the inner
            // list as well.
            viewHolders.itemView.setTag(position);

            if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() !=
                    null) {
                StyleProgramguide mStyleProgramguide = SplashActivity.mStyleModel.getProgramguide
                        ();
                if (mStyleProgramguide != null) {
                    // A channel gets the app style only when its EPG map id is listed in
                    // YFActivity.mAppChannelID and its subscribed flag reads "true" in any letter
                    // case; every other channel gets the normal style.
                    if (YFActivity.mAppChannelID.contains(String.valueOf(channelDataModel.getEpg_map_id()))
                            && channelDataModel.getSubscribed().equalsIgnoreCase("true")) {
                        context.getChannelAppStyle((viewHolders).channelContainer, mStyleProgramguide);
                    } else {
                        context.getChannelStyle(((ViewHolder) viewHolder).channelContainer, mStyleProgramguide);
                    }

                    context.getCustomFont(((ViewHolder) viewHolder).channelName, mStyleProgramguide
                            .getChannelFontFamily());
                    context.getCustomFontSize(((ViewHolder) viewHolder).channelName,
                            mStyleProgramguide.getChannelFontSizeLarge());
                    context.getCustomFontColor(((ViewHolder) viewHolder).channelName,
                            mStyleProgramguide.getChannelTextColor());

                    context.getCustomFont(((ViewHolder) viewHolder).channelNumber,
                            mStyleProgramguide.getChannelFontFamily());
                    context.getCustomFontSize(((ViewHolder) viewHolder).channelNumber,
                            mStyleProgramguide.getChannelFontSizeLarge());
                    context.getCustomFontColor(((ViewHolder) viewHolder).channelNumber,
                            mStyleProgramguide.getChannelTextColor());
                }
            }
            viewHolders.channelName.setText(channelDataModel.getChannelName());
            viewHolders.channelNumber.setText("" + channelDataModel.getChannelNumber());

            // The logo height comes from context.getViewHeight(66), while the width and height of
            // the container come from dimension resources.
            viewHolders.channelLogo.getLayoutParams().height = context.getViewHeight(66.0F);

            viewHolders.channelContainer.
                    getLayoutParams().width =
                    (int) context.getResources().getDimension(R.dimen.channel_width);
            viewHolders.channelContainer.
                    getLayoutParams().height =
                    (int) context.getResources().getDimension(R.dimen.event_height);

            RequestOptions options =
                    new RequestOptions().
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            placeholder(R.drawable.ic_action_bird).
                            error(R.drawable.ic_action_bird);

            // No image load starts once the activity is finishing. Glide keeps both source and
            // transformed images in its disk cache and shows the placeholder until the image
            // arrives, and again if loading fails.
            if (!context.isFinishing())
                ImageLoader.loadImage(context, context.getChannelLogoUrl(channelDataModel),
                        GenericTransitionOptions.with(R.anim.fade_in), options,
                        viewHolders.channelLogo);

            viewHolders.channelProgram.setTag(position);

            resetAdapter(viewHolders.channelProgram, channelDataModel, position);

        }
    }

    private void resetAdapter(RecyclerView channelProgram, ChannelDataModel channelDataModel,
                              int position) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(EPGFragment.startingTime);

            // Same pattern as the event start and end strings parsed below.
            DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            ArrayList<ChannelEvent> masterArrayList = new ArrayList<>();
            masterArrayList.addAll(DbManager.getInstance().
                    getTestEvent(channelDataModel.getChannelId(),
                            EPGFragment.startingTime,
                            DbManager.getEndTime(EPGFragment.endingTime)));

            // calendar1 steps through the start times of the events, beginning at the window
            // start.
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(new Date(EPGFragment.startingTime));

            // end marks 30 minutes after the window start; only events that start before it have
            // their durations reset.
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(EPGFragment.startingTime);
            end.add(Calendar.MINUTE, 30);

            // Formatting and parsing back drops the milliseconds, so currentDate is compared at
            // the seconds precision of the parsed event times.
            String destDfc = srcDf.format(calendar1.getTime());
            Date currentDate = srcDf.parse(destDfc);
            ChannelEvent channelEvent;
            int i = 0;

            if (masterArrayList.size() > 0) {
                // Trim durations of the events in the first half hour of the guide window
                while (end.after(calendar1)) {
                    channelEvent = masterArrayList.get(i);

                    try {

                        Date startTime = srcDf.parse(channelEvent.getProgramstart());
                        Date endTime = srcDf.parse(channelEvent.getProgramend());

                        // Events that ended at or before the window start keep their duration.
                        // Example: with a window start of 10:00, an event from 9:45 to 10:20 gets
                        // 20 minutes, and an event from 10:20 to 10:50 gets its full 30.
                        if (currentDate.before(endTime)) {
                            if (currentDate.getTime() > startTime.getTime()) {
                                long diff = endTime.getTime() - currentDate.getTime();

                                // If less than one minute of the event remains, its duration is
                                // left unchanged.
                                if (diff >= 60000) {
                                    int min = (int) (diff / 60000);
                                    channelEvent.setDuration(min);
                                }

                            } else {
                                long diff = endTime.getTime() - startTime.getTime();
                                int min = (int) (diff / 60000);
                                channelEvent.setDuration(min);
                            }

                            masterArrayList.set(i, channelEvent);
                        }
                    } catch (ParseException e) {
                        Logger.e(e);
                    }

                    i++;

                    // The loop ends when the events run out or when the next event starts at or
                    // after the 30-minute mark; in the example above, an event starting at 10:50
                    // stops it.
                    if (i < masterArrayList.size()) {
                        channelEvent = masterArrayList.get(i);
                        calendar1.setTimeInMillis(channelEvent.getEventStart());

                    } else {
                        break;
                    }
                }

                channelEvent = masterArrayList.get(masterArrayList.size() - 1);

                // The last event runs past DbManager.getEndTime(endingTime), so the minutes it
                // overhangs are taken off its duration.
                if (channelEvent.getEventEnd() >= DbManager.getEndTime(EPGFragment.endingTime)) {
                    // Example: with a window end of 12:00, a 60-minute event ending at 12:15 is
                    // cut to 45 minutes.
                    long diff = Math.abs(channelEvent.getEventEnd() -
                            DbManager.getEndTime(EPGFragment.endingTime));
                    int min = (int) (diff / 60000);
                    channelEvent.setDuration(channelEvent.getDuration() - min);
                }

                masterArrayList.set(masterArrayList.size() - 1, channelEvent);

            } else {
                // With no events, the row gets a single no-broadcast event running from the window
                // start to endingTime.
                masterArrayList.add(MasterActivity.
                        generateNoBroadcastingEvent(context, EPGFragment.startingTime,
                                EPGFragment.endingTime,
                                channelDataModel.getChannelId()));
            }

            channelEvent = masterArrayList.get(masterArrayList.size() - 1);

            // Fill the gap up to the end of the guide window with a placeholder event
            if (channelEvent.getEventEnd() < DbManager.getEndTime(EPGFragment.endingTime)) {
                // Example: if the last event ends at 11:30 and the window ends at 12:00, a
                // no-broadcast event starting at 11:30 is appended.
                masterArrayList.add(MasterActivity.
                        generateNoBroadcastingEvent(context, channelEvent.getEventEnd(),
                                EPGFragment.endingTime,
                                channelDataModel.getChannelId()));
            }

            // A fresh list is stored on the channel model, and that same list is handed to the
            // inner adapter below.
            channelDataModel.mProgramList = new ArrayList<>();
            channelDataModel.mProgramList.addAll(masterArrayList);

            // Every bind builds a new inner adapter, passing it this adapter, the row position and
            // the fragment, and gives it the channel listener set on this adapter.
            HChannelProgramAdapter HChannelProgramAdapter =
                    new HChannelProgramAdapter(context, channelDataModel,
                            channelDataModel.mProgramList,
                            viewHolders.channelProgram, this, position, fragment);

            HChannelProgramAdapter.setChannelListener(channelListener);

            viewHolders.channelProgram.setAdapter(HChannelProgramAdapter);

            HChannelProgramAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Moves every listed row except the one that scrolled, by the same amount, and skips null
     * entries.
     */
    private void scrollAll(RecyclerView exceptRecycler, int dx, int dy) {
        for (RecyclerView recyclerView : mHorizontalGridList) {
            if (recyclerView != null) {
                if (!recyclerView.equals(exceptRecycler)) {
                    recyclerView.scrollBy(dx, dy);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItem.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setChannelListener(HChannelProgramAdapter.ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    /**
     * Handed to every inner adapter in resetAdapter; it stays null unless setChannelListener has
     * been called.
     */
    HChannelProgramAdapter.ChannelListener channelListener = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        int position;
        /**
         * Kept so the detach handler can remove the one-shot layout listener if it has not fired
         * yet.
         */
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        protected TextView channelName, channelNumber;
        protected RecyclerView channelProgram;
        protected LinearLayout channelContainer;
        protected ImageView channelLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            channelContainer = itemView.findViewById(R.id.channelContainer);
            channelNumber = itemView.findViewById(R.id.txtChannelNumber);
            channelLogo = itemView.findViewById(R.id.txtChannelLogo);
            channelName = itemView.findViewById(R.id.txtChannelName);

            channelProgram = itemView.findViewById(R.id.channelProgram);
            // The inner list lays out the channel's events from left to right.
            LinearLayoutManager linearLayoutManager =
                    new LinearLayoutManager(itemView.getContext(),
                            LinearLayoutManager.HORIZONTAL,
                            false);
            channelProgram.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * True while scrollAll runs, so a scroll that scrollAll started is not spread to the rows
     * again.
     */
    private boolean isProgrammaticallyScrolling = false;
    private boolean scrolling = false;

    private class SyncOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Callbacks from any row other than the driving row are ignored here, including the
            // scrolls that scrollAll causes.
            if (selectedView == recyclerView) {
                timeView.scrollBy(dx, dy);
                if (!isProgrammaticallyScrolling) {
                    isProgrammaticallyScrolling = true;
                    scrollAll(recyclerView, dx, dy);
                    isProgrammaticallyScrolling = false;
                }

                // A callback with dx of 0 on a row back at its start resets the shared offset to the
                // start position; a layout pass also calls back with dx of 0 on a scrolled row.
                if (dx == 0 && !recyclerView.canScrollHorizontally(-1)) {
                    scroll_offset = 0;
                } else {
                    scroll_offset += dx;
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // When the driving row settles it stops being the driver, so whichever row the user
            // scrolls next can take over.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (recyclerView == selectedView) {
                    selectedView = null;
                }
                // After a key up or down move, focus returns to the row that just stopped
                // scrolling.
                if (isKEYUPDOWN) {
                    recyclerView.requestFocus();
                    isKEYUPDOWN = false;
                }
            }
        }
    }
}
