/*
 * Draws each channel as a row in the full program guide and keeps every row's horizontal event
 * list scrolled together with the time bar. onBindViewHolder styles the channel cell and then
 * calls resetAdapter. resetAdapter reads the channel's events for the FullEPGActivity time window,
 * trims their durations to that window, pads any gaps with no-broadcasting events, and gives the
 * row a new FullChannelProgramAdapter. The attach and detach callbacks keep the static row
 * registry and the shared scroll_offset current. The scroll listener copies each scroll of the
 * selected row onto the time bar and onto every other registered row.
 */
package com.welvetro.access.adapter;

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
import com.welvetro.access.activities.FullEPGActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.database.DbManager;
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

/**
 * This class populates the channel list view in a guide component
 */
public class FullChannelAdapter extends RecyclerView.Adapter {
    /**
     * Shared horizontal offset, in pixels, of the program rows from the start of the window. A
     * newly attached row is scrolled by this amount so that it lines up with the rows already on
     * screen.
     */
    public static int scroll_offset = 0;
    public static int scroll_timebaroffset = 0;
    /**
     * Program lists of the rows that are attached now. Each one appears once, and scrollAll moves
     * all of them.
     */
    public static final List<RecyclerView> mHorizontalGridList = new ArrayList<>();
    /**
     * Positions of the attached rows. Detach removes a value from this list, not an index.
     */
    public static final List<Integer> mBoundedPositionList = new ArrayList<>();
    /**
     * When set, the row that goes idle next takes focus and then clears the flag.
     */
    public static boolean isKEYUPDOWN = false;
    /**
     * Only scrolls of this row spread to the time bar and to the other rows. It is cleared when
     * that row goes idle.
     */
    public static RecyclerView selectedView = null;
    /**
     * Static, so whichever adapter was built last sets the time bar that every instance scrolls.
     */
    public static RecyclerView timeView;
    private final FullEPGActivity context;
    private final List<ChannelDataModel> mItem;
    /**
     * Static slot that holds the most recently bound holder. resetAdapter reads it.
     */
    private static ViewHolder viewHolders;
    /**
     * One pool for all rows, so event views can be reused across channels. A scrolled-off event
     * view can then fill in another row.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Handed to each row's FullChannelProgramAdapter in resetAdapter. Set it before rows are
     * bound.
     */
    ChannelProgramAdapter.ChannelListener channelListener = null;
    /**
     * Re-entry guard. While one scrollAll sweep runs, a nested callback cannot start a second one.
     */
    private boolean isProgrammaticallyScrolling = false;
    private boolean scrolling = false;

    public FullChannelAdapter(FullEPGActivity context, List<ChannelDataModel> items, RecyclerView timeView) {
        this.context = context;
        this.mItem = items;
        // This replaces the static time bar for every adapter instance, not only this one.
        this.timeView = timeView;
        // New rows start under the time bar's start, not at the offset of rows shown before.
        scroll_offset = 0;
    }

    public List<ChannelDataModel> getmItem() {
        return mItem;
    }

    /**
     * Gives each row's program list its own view id, spaced 20000 apart. Row 3, for example, gets
     * 60000.
     */
    private int getDynamicId(int channelIndex) {
        return (channelIndex * 20000);
    }

    /**
     * This method is called when a view is attached to the window of its parent.If any method of the
     * recycler view is overridden implementation of this method must call super.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Registers the row the first time it attaches: its scroll sync listener and a one-time
        // layout hook that scrolls it to the shared offset.
        super.onViewAttachedToWindow(holder);
        ViewHolder viewHolders = (ViewHolder) holder;
        getItem(viewHolders.position);
        mBoundedPositionList.add(viewHolders.position);
        if (!mHorizontalGridList.contains(viewHolders.channelProgram)) {
            mHorizontalGridList.add(viewHolders.channelProgram);
            viewHolders.channelProgram.addOnScrollListener(new SyncOnScrollListener());
            final RecyclerView row = viewHolders.channelProgram;
            viewHolders.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the offset is applied once per attach
                    // and not on every later layout pass.
                    row.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (scroll_offset != 0) {
                        //Scroll to the saved position
                        row.scrollBy(scroll_offset, 0);
                    }
                }
            };
            // The holder keeps the listener so that detach can remove it if no layout happens
            // before the row leaves.
            row.getViewTreeObserver().addOnGlobalLayoutListener(viewHolders.layoutListener);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Undoes what attach did. The row leaves the registry and stops syncing.
        super.onViewDetachedFromWindow(holder);
        ViewHolder viewHolders = (ViewHolder) holder;
        viewHolders.channelProgram.clearOnScrollListeners();
        // Resets the row to its start. When it attaches again, scrollBy(scroll_offset) then
        // measures from zero instead of adding to an old scroll.
        viewHolders.channelProgram.scrollToPosition(0);
        viewHolders.channelProgram.getViewTreeObserver().removeOnGlobalLayoutListener(viewHolders.layoutListener);
        mHorizontalGridList.remove(viewHolders.channelProgram);
        // Boxing makes remove(Object) drop the matching position value. remove(int) would instead
        // drop whatever sits at that index.
        mBoundedPositionList.remove(new Integer(viewHolders.position));
    }

    private ChannelDataModel getItem(int position) {
        return mItem.get(position);
    }

    public void setScrolling(boolean isFlag) {
        scrolling = isFlag;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tv_guide_channel_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * This method is called by the RecyclerView to display the data at the specified position. This method should update the
     * contents of the ViewHolder to reflect the item at the given position
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (mItem.isEmpty() || mItem == null)
            return;
        // The static field keeps the most recently bound holder.
        viewHolders = ((ViewHolder) viewHolder);
        viewHolders.position = position;
        ((ViewHolder) viewHolder).channelProgram.setRecycledViewPool(recycledViewPool);
        // Each row keeps up to five off-screen event views before it hands them to the shared
        // pool.
        viewHolders.channelProgram.setItemViewCacheSize(5);
        final ChannelDataModel channels = mItem.get(position);
        channels.channelPosition = position;
        // The row's own program list, not the outer item view, gets the dynamic id.
        int id = getDynamicId(position);
        viewHolders.channelProgram.setId(id);
        viewHolders.itemView.setTag(position);
        // Styling runs only when the style model has both globals and a program guide section.
        // Otherwise the views keep their layout defaults.
        if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null) {
            StyleProgramguide mStyleProgramguide = SplashActivity.mStyleModel.getProgramguide();
            if (mStyleProgramguide != null) {
                // A channel gets the app style only if its EPG map id is in the app-channel set
                // and its subscribed flag is "true" in any case. Every other channel gets the
                // ordinary channel style.
                if (YFActivity.mAppChannelID.contains(String.valueOf(channels.getEpg_map_id()))
                        && channels.getSubscribed().equalsIgnoreCase("true")){
                    this.context.getChannelAppStyle(viewHolders.channelContainer, mStyleProgramguide);
                }
                else {
                    this.context.getChannelStyle(viewHolders.channelContainer, mStyleProgramguide);
                }
                this.context.getCustomFont(((ViewHolder) viewHolder).channelName, mStyleProgramguide.getChannelFontFamily());
                this.context.getCustomFontSize(((ViewHolder) viewHolder).channelName, mStyleProgramguide.getChannelFontSizeLarge());
                this.context.getCustomFontColor(((ViewHolder) viewHolder).channelName, mStyleProgramguide.getChannelTextColor());

                this.context.getCustomFont(((ViewHolder) viewHolder).channelNumber, mStyleProgramguide.getChannelFontFamily());
                this.context.getCustomFontSize(((ViewHolder) viewHolder).channelNumber, mStyleProgramguide.getChannelFontSizeLarge());
                this.context.getCustomFontColor(((ViewHolder) viewHolder).channelNumber, mStyleProgramguide.getChannelTextColor());
            }
        }
        viewHolders.channelName.setText(channels.getChannelName());
        viewHolders.channelNumber.setText("" + channels.getChannelNumber());
        // Logo height comes from the activity's scaling of 66. The cell's width and height come
        // from dimension resources.
        viewHolders.channelLogo.getLayoutParams().height = this.context.getViewHeight(66.0F);
        viewHolders.channelContainer.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.channel_width);
        viewHolders.channelContainer.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.event_height);
        // Glide caches both source and transformed images on disk. It shows the same bird drawable
        // while loading and on failure, then fades the logo in.
        RequestOptions requestOption = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_action_bird).error(R.drawable.ic_action_bird);
        ImageLoader.loadImage(context, context.getChannelLogoUrl(channels), GenericTransitionOptions.with(R.anim.fade_in), requestOption, viewHolders.channelLogo);
        viewHolders.channelProgram.setTag(position);
        resetAdapter(viewHolders.channelProgram, channels, position);
    }

    /**
     * This method resets the adapter for every single row.
     * @param channelProgram
     * @param channels
     * @param position
     */
    private void resetAdapter(RecyclerView channelProgram, ChannelDataModel channels, int position) {
        // Builds the row's event list for the window from FullEPGActivity.startingTime to
        // endingTime. Any exception is logged and stops the rebuild before the row's adapter is
        // replaced.
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(FullEPGActivity.startingTime);
            // The guide start is formatted and parsed again with this pattern, which drops
            // milliseconds. currentStart then compares at second precision with the event times
            // parsed from strings.
            DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            ArrayList<ChannelEvent> eventList = new ArrayList<>();
            eventList.addAll(DbManager.getInstance().getTestEvent(channels.getChannelId(), FullEPGActivity.startingTime, DbManager.getEndTime(FullEPGActivity.endingTime)));
            Calendar tempStartTime = Calendar.getInstance();
            tempStartTime.setTime(new Date(FullEPGActivity.startingTime));
            Calendar currentEndTime = Calendar.getInstance();
            currentEndTime.setTimeInMillis(FullEPGActivity.startingTime);
            // Duration fixing covers only events that start before startingTime + 30 minutes. The
            // loop stops at the first later start, and later events keep their stored durations.
            currentEndTime.add(Calendar.MINUTE, 30);
            int inc = 0;
            Date currentStart;
            String gg = srcDf.format(tempStartTime.getTime());
            currentStart = srcDf.parse(gg);
            if (eventList.size() > 0) {
                // Example with a start of 10:00, so the loop bound is 10:30. An event from 09:45
                // to 10:20 becomes 20 minutes, and one from 10:20 to 11:00 becomes 40. The next
                // start, 11:00, is not before 10:30, so the loop ends.
                while (currentEndTime.after(tempStartTime)) {
                    ChannelEvent event = eventList.get(inc);
                    try {
                        Date dateObjectStart = srcDf.parse(event.getProgramstart());
                        Date dateObjectEnd = srcDf.parse(event.getProgramend());
                        // Events that ended at or before the guide start keep their duration. The
                        // index still advances past them.
                        if (currentStart.before(dateObjectEnd)) {
                            // An event already running at the window start shows only its
                            // remaining minutes, rounded down. An event starting inside the window
                            // shows its full length.
                            if (currentStart.getTime() > dateObjectStart.getTime()) {
                                long diff = dateObjectEnd.getTime() - currentStart.getTime();
                                // With less than a minute left, the event keeps its duration.
                                if (diff >= 60000) {
                                    int i = (int) (diff / 60000);
                                    event.setDuration(i);
                                }
                            } else {
                                long total = dateObjectEnd.getTime() - dateObjectStart.getTime();
                                int i = (int) (total / 60000);
                                event.setDuration(i);
                            }
                            eventList.set(inc, event);
                        }
                        // Moves to the next event and takes its epoch start as the new loop test
                        // value. When the list runs out, the loop ends.
                        inc++;
                        if (inc < eventList.size()) {
                            event = eventList.get(inc);
                            tempStartTime.setTimeInMillis(event.getEventStart());
                        } else {
                            break;
                        }
                    } catch (ParseException e) {
                        // An event whose time strings fail to parse keeps its duration, and the
                        // loop goes on with the next one.
                        Logger.e(e);
                        inc++;
                        if (inc < eventList.size()) {
                            tempStartTime.setTimeInMillis(eventList.get(inc).getEventStart());
                        } else {
                            break;
                        }
                    }
                }
                // Example: with the end at midnight, an event ending at 00:30 with a duration of
                // 90 drops to 60.
                ChannelEvent event = eventList.get(eventList.size() - 1);
                // The last event's duration is cut by the minutes it runs past the end of the
                // last day loaded (endingTime's).
                if (event.getEventEnd() >= DbManager.getEndTime(FullEPGActivity.endingTime)) {
                    long diff = Math.abs(event.getEventEnd() - DbManager.getEndTime(FullEPGActivity.endingTime));
                    int i = (int) (diff / 60000);
                    event.setDuration(event.getDuration() - i);
                }
                eventList.set(eventList.size() - 1, event);
            } else {
                // With no stored events, the row gets one no-broadcasting event built from the
                // whole window.
                eventList.add(MasterActivity.generateNoBroadcastingEvent(context, FullEPGActivity.startingTime, FullEPGActivity.endingTime, channels.getChannelId()));
            }
            ChannelEvent event = eventList.get(eventList.size() - 1);
            // Fills the gap from the last event's end up to the window end, so the row reaches
            // across the whole guide.
            if (event.getEventEnd() < DbManager.getEndTime(FullEPGActivity.endingTime)) {
                eventList.add(MasterActivity.generateNoBroadcastingEvent(context, event.getEventEnd(), FullEPGActivity.endingTime, channels.getChannelId()));
            }

            // Replaces the channel's program list, so the model and the row adapter share the
            // rebuilt list.
            channels.mProgramList = new ArrayList<>();
            channels.mProgramList.addAll(eventList);
            // A new adapter is built on every bind. viewHolders was set to this row's holder just
            // before the call, so the adapter goes to this row's program list.
            FullChannelProgramAdapter channelProgramAdapter = new FullChannelProgramAdapter(context, channels, channels.mProgramList, viewHolders.channelProgram, this, position);
            channelProgramAdapter.setChannelListener(channelListener);
            viewHolders.channelProgram.setAdapter(channelProgramAdapter);
            channelProgramAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * This class is used for sync the single horizontal scroll of all events in corresponding channel.
     */
    private class SyncOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only the selected row leads. The other rows get their movement through scrollBy and
            // are not the selected view, so they do not pass it on.
            if (selectedView == recyclerView) {
                timeView.scrollBy(dx, dy);
                // Time bar first, then the other rows by the same dx.
                if (!isProgrammaticallyScrolling) {
                    isProgrammaticallyScrolling = true;
                    scrollAll(recyclerView, dx, dy);
                    isProgrammaticallyScrolling = false;
                }
                // A dx of 0 on a row back at its start resets the saved offset (a layout pass also
                // calls back with dx of 0 on a scrolled row). Otherwise the offset accumulates,
                // for example 120 followed by -40 gives 80.
                if (dx == 0 && !recyclerView.canScrollHorizontally(-1)) {
                    scroll_offset = 0;
                } else
                    scroll_offset = scroll_offset + dx;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // When the lead row comes to rest it is no longer the selected view. After that,
            // scrolling spreads only once another row is selected.
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (recyclerView == selectedView) {
                    selectedView = null;
                }
                // Key-driven moves give focus back to the row that just stopped.
                if (isKEYUPDOWN) {
                    recyclerView.requestFocus();
                    isKEYUPDOWN = false;
                }
            }
        }
    }

    /**
     * This method is used to scroll another rows while scrolling single row.
     * @param exceptRecycler
     * @param dx
     * @param dy
     */
    private void scrollAll(final RecyclerView exceptRecycler, final int dx, final int dy) {
        // Null entries and the source row are skipped. Every other attached row scrolls by the
        // same delta.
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

    /**
     * Each position is its own view type, so a holder is reused only for the position it was
     * created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Sets the listener that is handed to the program adapter of each row.
     * @param channelListener
     */
    public void setChannelListener(ChannelProgramAdapter.ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    /**
     * Provide a reference to the views for each data item Complex data items may need more than one view per item,
     * and you provide access to all the views for a data item in a view holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout channelContainer;
        protected TextView channelNumber;
        protected ImageView channelLogo;
        protected TextView channelName;
        protected RecyclerView channelProgram;
        int position;
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        public ViewHolder(View itemView) {
            super(itemView);
            channelContainer = itemView.findViewById(R.id.channelContainer);
            channelNumber = itemView.findViewById(R.id.txtChannelNumber);
            channelLogo = itemView.findViewById(R.id.txtChannelLogo);
            channelName = itemView.findViewById(R.id.txtChannelName);
            channelProgram = itemView.findViewById(R.id.channelProgram);
            // Each channel's events run left to right in a horizontal list.
            LinearLayoutManager channelProgramLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            channelProgram.setLayoutManager(channelProgramLayoutManager);
        }
    }

}
