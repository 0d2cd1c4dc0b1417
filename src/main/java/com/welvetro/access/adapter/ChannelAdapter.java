/*
 * Lays out a TV program guide as a vertical list of channel rows, each holding its own horizontal
 * RecyclerView of program events. Binding a row styles its channel header, loads the logo through
 * ImageLoader, and rebuilds the row's event list from DbManager with durations clipped to the
 * SubscriptionActivity time window. Horizontal scrolling is kept in step through static state:
 * when the row held in selectedView scrolls, the time bar and every attached row move by the same
 * dx. The running total in scroll_offset is then replayed onto rows attached later. Rows join the
 * synced set in onViewAttachedToWindow and leave it in onViewDetachedFromWindow.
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
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.SubscriptionActivity;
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

public class ChannelAdapter extends RecyclerView.Adapter {
    /**
     * One pool shared by the inner event lists of all rows, so event views can be reused from one
     * row to another.
     */
    RecyclerView.RecycledViewPool recycledViewPool;
    private final List<ChannelDataModel> mItem;
    private final SubscriptionActivity context;
    /**
     * Time bar that follows the horizontal scroll of the selected row.
     */
    public static RecyclerView timeView;
    /**
     * Inner event lists of the rows currently attached to the window; scrollAll moves these.
     */
    public static final List<RecyclerView> mHorizontalGridList = new ArrayList<>();
    /**
     * Positions of attached rows; each is added on attach and removed on detach.
     */
    public static final List<Integer> mBoundedPositionList = new ArrayList<>();
    /**
     * When set, the row that finishes scrolling takes focus once it goes idle, and the flag is
     * cleared.
     */
    public static boolean isKEYUPDOWN = false;
    /**
     * Total horizontal distance the selected row has scrolled from its start, applied to rows that
     * attach later.
     */
    public static int scroll_offset;
    public static int scroll_timebaroffset;
    /**
     * Only the row held here drives syncing; scrolls reported by any other row are ignored.
     */
    public static RecyclerView selectedView = null;
    /**
     * Holder most recently bound; resetAdapter installs its event adapter on this holder.
     */
    public static ViewHolder viewHolders;
    /**
     * Guards scrollAll against running again while it is already moving the other rows.
     */
    private static boolean isProgrammaticallyScrolling = false;
    private boolean scrolling;
    ChannelProgramAdapter.ChannelListener channelListener = null;

    public ChannelAdapter(SubscriptionActivity context, List<ChannelDataModel> mItem, RecyclerView timeView) {
        this.context = context;
        this.mItem = mItem;
        ChannelAdapter.timeView = timeView;
        // New rows start under the time bar's start, not at the offset of rows shown before.
        scroll_offset = 0;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    public List<ChannelDataModel> getmItem() {
        return mItem;
    }

    private ChannelDataModel getItem(int position) {
        return mItem.get(position);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tv_guide_channel_item, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewHolder viewHolders = (ViewHolder) holder;
        // Stored as a boxed Integer, so onViewDetachedFromWindow must remove it by value.
        mBoundedPositionList.add(viewHolders.position);
        // A row is registered only once, so re-attaching it does not stack duplicate scroll
        // listeners.
        if (!mHorizontalGridList.contains(viewHolders.channelProgram)) {
            mHorizontalGridList.add(viewHolders.channelProgram);
            viewHolders.channelProgram.addOnScrollListener(new SyncOnScrollListener());
            final RecyclerView channelProgram = viewHolders.channelProgram;
            // Runs once after the row's first layout, then removes itself. A row that attaches
            // while the guide is scrolled by, say, 300px is moved by 300px so it lines up with the
            // others.
            viewHolders.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    channelProgram.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (scroll_offset != 0)
                        channelProgram.scrollBy(scroll_offset, 0);
                }
            };
            channelProgram.getViewTreeObserver().addOnGlobalLayoutListener(viewHolders.layoutListener);
        }
    }

    /**
     * Builds the channel's event list for the window from SubscriptionActivity.startingTime to its
     * end time. The first event, and any that start within 30 minutes of the window start, get
     * durations in minutes counted from the window start. The last event is shortened by however
     * far it runs past the window end. Gaps are filled with no-broadcasting events, and the result
     * becomes a new ChannelProgramAdapter.
     */
    private void resetAdapter(RecyclerView channelProgram, ChannelDataModel channelDataModel, int position) {
        try {
            Calendar calendar = Calendar.getInstance(); // creates calendar
            calendar.setTimeInMillis(SubscriptionActivity.startingTime);
            String destDfc;
            DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            ArrayList<ChannelEvent> masterArrayList = new ArrayList<>();
            masterArrayList.addAll(DbManager.getInstance().getTestEvent(channelDataModel.getChannelId(), SubscriptionActivity.startingTime, DbManager.getEndTime(SubscriptionActivity.endingTime)));
            Calendar calendar1 = Calendar.getInstance(); // creates calendar
            calendar1.setTime(new Date(SubscriptionActivity.startingTime));
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(SubscriptionActivity.startingTime);
            // Only events starting before this point, 30 minutes into the window, have their
            // durations recomputed.
            end.add(Calendar.MINUTE, 30);
            // Formatting and re-parsing drops milliseconds, so comparisons against the
            // whole-second event times parsed below line up.
            destDfc = srcDf.format(calendar1.getTime());
            Date currentDate = srcDf.parse(destDfc);
            int eventIndex = 0;
            Date startTime, endTime;
            long mills;
            int min;
            if (masterArrayList.size() > 0) {
                // calendar1 begins at the window start, so the first event is always handled. Each
                // later pass uses the next event's start.
                while (end.after(calendar1)) {
                    ChannelEvent channelEvent = masterArrayList.get(eventIndex);
                    try {
                        startTime = srcDf.parse(channelEvent.getProgramstart());
                        endTime = srcDf.parse(channelEvent.getProgramend());

                        if (currentDate.before(endTime)) {
                            mills = 0L;
                            // An event already running at the window start counts only its
                            // remaining part. For a window from 10:00 and an event from 09:30 to
                            // 10:45, the duration becomes 45.
                            if (currentDate.getTime() > startTime.getTime()) {
                                mills = endTime.getTime() - currentDate.getTime();
                                // events ending less than a minute after the start keep their duration
                                if (mills >= 60000) {
                                    min = (int) (mills / (1000 * 60));
                                    channelEvent.setDuration(min);
                                }
                            } else {
                                // An event starting at or after the window start keeps its full
                                // length. An event from 10:10 to 10:25 gets 15.
                                mills = endTime.getTime() - startTime.getTime();
                                min = (int) (mills / (1000 * 60));
                                channelEvent.setDuration(min);
                            }
                            masterArrayList.set(eventIndex, channelEvent);
                        }
                        // The index moves on whether or not the event ended before the window
                        // start, so events that are already over are left unchanged.
                        eventIndex++;
                        if (eventIndex < masterArrayList.size()) {
                            channelEvent = masterArrayList.get(eventIndex);
                            calendar1.setTimeInMillis(channelEvent.getEventStart());
                        } else {
                            break;
                        }
                    } catch (ParseException e) {
                        Logger.e(e);
                        eventIndex++;
                        if (eventIndex < masterArrayList.size()) {
                            calendar1.setTimeInMillis(masterArrayList.get(eventIndex).getEventStart());
                        } else {
                            break;
                        }
                    }
                }
                // Trims the overrun. With a window ending at 12:00 and a last event ending at
                // 12:20 with duration 60, it becomes 40.
                ChannelEvent channelEvent = masterArrayList.get(masterArrayList.size() - 1);
                if (channelEvent.getEventEnd() >= DbManager.getEndTime(SubscriptionActivity.endingTime)) {
                    long eventEnd = Math.abs(channelEvent.getEventEnd() - DbManager.getEndTime(SubscriptionActivity.endingTime));
                    channelEvent.setDuration(channelEvent.getDuration() - (int) (eventEnd / (1000 * 60)));
                }
                masterArrayList.set(masterArrayList.size() - 1, channelEvent);
            } else {
                // A channel with no events shows one no-broadcasting event spanning the whole
                // window.
                masterArrayList.add(MasterActivity.generateNoBroadcastingEvent(context, SubscriptionActivity.startingTime, SubscriptionActivity.endingTime, channelDataModel.getChannelId()));
            }
            ChannelEvent channelEvent = masterArrayList.get(masterArrayList.size() - 1);
            // If the last event ends early, for example at 11:30 in a window ending at 12:00, a
            // no-broadcasting event fills 11:30 to the window end.
            if (channelEvent.getEventEnd() < DbManager.getEndTime(SubscriptionActivity.endingTime)) {
                masterArrayList.add(MasterActivity.generateNoBroadcastingEvent(context, channelEvent.getEventEnd(), SubscriptionActivity.endingTime, channelDataModel.getChannelId()));
            }
            channelDataModel.mProgramList = new ArrayList<>();
            channelDataModel.mProgramList.addAll(masterArrayList);

            // Installed on the static viewHolders, which onBindViewHolder sets to the holder being
            // bound just before calling this method.
            ChannelProgramAdapter channelProgramAdapter = new ChannelProgramAdapter(context, channelDataModel,channelDataModel.mProgramList, viewHolders.channelProgram, this,position);
            channelProgramAdapter.setChannelListener(channelListener);
            viewHolders.channelProgram.setAdapter(channelProgramAdapter);
            channelProgramAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ViewHolder viewHolders = (ViewHolder) holder;
        getItem(viewHolders.position);

        // Removing listeners and resetting to position 0 before release keeps a detached row from
        // being moved by scrollAll or the stored offset. When it attaches again, it is realigned
        // from scroll_offset.
        viewHolders.channelProgram.clearOnScrollListeners();
        viewHolders.channelProgram.scrollToPosition(0);
        viewHolders.channelProgram.getViewTreeObserver().removeOnGlobalLayoutListener(viewHolders.layoutListener);
        mHorizontalGridList.remove(viewHolders.channelProgram);
        // Boxing makes List.remove match by value rather than treating the number as an index.
        mBoundedPositionList.remove(new Integer(viewHolders.position));
    }


    /**
     * Attached to every registered row, but only the row in selectedView, set elsewhere,
     * propagates its movement.
     */
    private class SyncOnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (selectedView == recyclerView) {
                timeView.scrollBy(dx,dy);
                // scrollBy on the other rows triggers their listeners too. This flag keeps that
                // from fanning out again while scrollAll is still running.
                if (!isProgrammaticallyScrolling) {
                    isProgrammaticallyScrolling = true;
                    scrollAll(recyclerView, dx, dy);
                    isProgrammaticallyScrolling = false;
                }
                // Reset only for a row back at its start: a layout pass also calls back with dx of
                // 0 on a scrolled row.
                if (dx == 0 && !recyclerView.canScrollHorizontally(-1))
                    scroll_offset = 0;
                else
                    scroll_offset = scroll_offset + dx;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When the driving row stops, it gives up control, so the next row to scroll can take
            // over.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (recyclerView == selectedView) {
                    selectedView = null;
                    if (isKEYUPDOWN) {
                        recyclerView.requestFocus();
                        isKEYUPDOWN = false;
                    }
                }
            }
        }

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            if (mItem.isEmpty() || mItem == null)
            return;
        viewHolders = (ViewHolder) viewHolder;
        viewHolders.position = position;
        ((ViewHolder) viewHolder).channelProgram.setRecycledViewPool(recycledViewPool);
        viewHolders.channelProgram.setItemViewCacheSize(5);
        ChannelDataModel channelDataModel = mItem.get(position);
        channelDataModel.channelPosition = position;
        // Each row's inner list gets a distinct view id based on its position.
        int id = getDynamicId(position);
        viewHolders.channelProgram.setId(id);
        viewHolder.itemView.setTag(position);
        // Reports the channel when its row gains focus and null when the row loses it, so the
        // listener can always tell which channel, if any, is focused.
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (channelListener != null) {
                    channelListener.channelFocused(b ? channelDataModel : null);
                }
            }

        });
        if (SplashActivity.mStyleModel != null) {
            if (SplashActivity.mStyleModel.getGlobals() != null) {
                StyleProgramguide styleProgramguide = SplashActivity.mStyleModel.getProgramguide();
                if (styleProgramguide != null) {
                    // Channels whose EPG map id appears in YFActivity.mAppChannelID and whose
                    // subscribed flag reads "true" get the app style. All others get the normal
                    // channel style.
                    if (YFActivity.mAppChannelID.contains(String.valueOf(channelDataModel.getEpg_map_id()))&& channelDataModel.getSubscribed().equalsIgnoreCase("true")) {
                        context.getChannelAppStyle(viewHolders.channelContainer, styleProgramguide);
                    } else {
                        context.getChannelStyle(viewHolders.channelContainer, styleProgramguide);
                    }

                    context.getCustomFont(((ViewHolder) viewHolder).channelName, styleProgramguide.getChannelFontFamily());
                    context.getCustomFontSize(((ViewHolder) viewHolder).channelName, styleProgramguide.getChannelFontSizeSmall());
                    context.getCustomFontColor(((ViewHolder) viewHolder).channelName, styleProgramguide.getChannelTextColor());

                    context.getCustomFont(((ViewHolder) viewHolder).channelNumber, styleProgramguide.getChannelFontFamily());
                    context.getCustomFontSize(((ViewHolder) viewHolder).channelNumber, styleProgramguide.getChannelFontSizeSmall());
                    context.getCustomFontColor(((ViewHolder) viewHolder).channelNumber, styleProgramguide.getChannelTextColor());
                }
            }
        }
        viewHolders.channelName.setText(channelDataModel.getChannelName());
        viewHolders.channelNumber.setText(channelDataModel.getChannelNumber() + "");
        // Sizes are set on every bind, because a holder's layout params are not recalculated on
        // reuse.
        viewHolders.channelLogo.getLayoutParams().height = context.getViewHeight(57);
        viewHolders.channelContainer.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.small_channel_width);
        viewHolders.channelContainer.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.small_event_height);

        // Cached on disk in all forms. The bird drawable shows while loading and if loading fails.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_action_bird)
                .error(R.drawable.ic_action_bird);
        ImageLoader.loadImage(context, context.getChannelLogoUrl(channelDataModel), GenericTransitionOptions.with(R.anim.fade_in), options, viewHolders.channelLogo);
        viewHolders.channelProgram.setTag(position);
        resetAdapter(viewHolders.channelProgram,channelDataModel,position);
    }

    public void setScrolling(boolean b) {
        scrolling = b;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Moves every attached row except the one that scrolled. exceptRecycler is compared with
     * equals, so the source row is never scrolled twice.
     */
    public void scrollAll(RecyclerView exceptRecycler, int dx, int dy) {
        for (RecyclerView recycler : mHorizontalGridList) {
            if (!recycler.equals(exceptRecycler))
                recycler.scrollBy(dx, dy);
        }
    }


    @Override
    public int getItemCount() {
        return mItem.size();
    }

    /**
     * Returns the position as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Each position is its own view type, so a holder is only ever bound again to the position it
     * was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setChannelListener(ChannelProgramAdapter.ChannelListener channelListener) {
        this.channelListener = channelListener;
    }


    /**
     * Keeps the position it was last bound to and its layout listener, so onViewDetachedFromWindow
     * can unregister both.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView channelName, channelNumber;
        public RecyclerView channelProgram;
        public ImageView channelLogo;
        public LinearLayout channelContainer;
        int position;
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        public ViewHolder(View v) {
            super(v);
            channelContainer = v.findViewById(R.id.channelContainer);
            channelNumber = v.findViewById(R.id.txtChannelNumber);
            channelLogo = v.findViewById(R.id.txtChannelLogo);
            channelName = v.findViewById(R.id.txtChannelName);
            channelProgram = v.findViewById(R.id.channelProgram);
            // A horizontal, non-reversed layout makes the events run left to right, matching the
            // time bar.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(v.getContext(), RecyclerView.HORIZONTAL, false);
            channelProgram.setLayoutManager(linearLayoutManager);

        }

    }

    /**
     * Position 3 gives the id 60000, and consecutive rows are 20000 apart.
     */
    private int getDynamicId(int position) {
        return position * 20 * 1000;
    }
}
