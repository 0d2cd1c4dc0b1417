/*
 * Shows an electronic program guide as a vertical list of channel rows, each holding the channel's
 * number, name and logo plus a horizontal RecyclerView of that channel's events. On bind, the
 * events are read from DbManager for the window from SEPGFragment.startingTime to its end time,
 * trimmed to fit, padded with no-broadcast filler and handed to a new SChannelProgramAdapter.
 * Attached rows are kept in a static list, and a shared scroll listener lets the row stored in
 * selectedView move the time bar and every other attached row by the same amount. The running
 * horizontal offset is kept in scroll_offset, so a row attached later is scrolled to match on its
 * first layout.
 */
package com.welvetro.access.snavigation.adapter;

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
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.style.StyleProgramguide;
import com.welvetro.access.snavigation.fragment.SEPGFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SChannelAdapter extends RecyclerView.Adapter {

    /**
     * Horizontal event rows currently attached to the window; rows are added on attach and removed
     * on detach, and this list is what scrollAll walks. It is static, so it is shared by every
     * adapter instance.
     */
    public static final List<RecyclerView> mHorizontalGridList = new ArrayList<>();

    public static int scroll_timebaroffset;
    /**
     * The time-bar RecyclerView moved along with the selected row; the constructor replaces it, so
     * the latest adapter's bar wins.
     */
    public static RecyclerView timeView;
    /**
     * Horizontal distance in pixels that the selected row has scrolled from its start; newly
     * laid-out rows are scrolled by this amount to line up.
     */
    public static int scroll_offset = 0;
    /**
     * When true, the row that stops scrolling takes focus and the flag is cleared.
     */
    public static boolean isKEYUPDOWN = false;
    /**
     * The only row whose scroll callbacks are copied to the time bar and the other rows; cleared
     * when that row goes idle.
     */
    public static RecyclerView selectedView = null;
    /**
     * Holder most recently bound.
     */
    private static ViewHolder viewHolders;
    private final MasterActivity context;
    /**
     * One pool shared by all rows, so event item views can be reused across channels.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    private final List<ChannelDataModel> mItem;
    private final SEPGFragment fragment;
    SChannelProgramAdapter.ChannelListener channelListener = null;
    /**
     * Set while scrollAll runs, so that a nested callback does not start another sync.
     */
    private boolean isProgrammaticallyScrolling = false;
    private boolean scrolling = false;

    public SChannelAdapter(MasterActivity context, List<ChannelDataModel> programItem, RecyclerView timeView, SEPGFragment fragment) {
        this.context = context;
        this.mItem = programItem;
        SChannelAdapter.timeView = timeView;
        this.fragment = fragment;
        // New rows start under the time bar's start, not at the offset of rows shown before.
        scroll_offset = 0;
    }

    public List<ChannelDataModel> getmItem() {
        return mItem;
    }

    /**
     * Gives each row's event list a view id derived from its position, e.g. position 3 gets 60000,
     * so different rows never share an id.
     */
    private int getDynamicId(int position) {
        return position * 20000;
    }

    /**
     * On first attach, registers the row for syncing and waits for its first layout before
     * scrolling it to the shared offset; a row already in the list is left alone, so no duplicate
     * listeners are added.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);

        ViewHolder viewHolders = (ViewHolder) viewHolder;
        int position = viewHolders.position;
        ChannelDataModel channelDataModel = getItem(position);
        if (!mHorizontalGridList.contains(viewHolders.channelProgram)) {
            mHorizontalGridList.add(viewHolders.channelProgram);
            viewHolders.channelProgram.addOnScrollListener(new SyncOnScrollListener());
            final RecyclerView row = viewHolders.channelProgram;
            viewHolders.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the catch-up scroll runs once per
                    // attach and not on every later layout.
                    row.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (scroll_offset != 0)
                        row.scrollBy(scroll_offset, 0);
                }
            };
            viewHolders.channelProgram.getViewTreeObserver().addOnGlobalLayoutListener(viewHolders.layoutListener);

        }
    }

    /**
     * Undoes what attach did: scroll listeners go, the row returns to its first event, the pending
     * layout listener is dropped and the row leaves the sync list, so scrollAll does not move
     * off-screen rows.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        ViewHolder viewHolders = (ViewHolder) viewHolder;
        int position = viewHolders.position;
        ChannelDataModel channelDataModel = getItem(position);
        viewHolders.channelProgram.clearOnScrollListeners();
        viewHolders.channelProgram.scrollToPosition(0);

        viewHolders.channelProgram.getViewTreeObserver().removeGlobalOnLayoutListener(viewHolders.layoutListener);

        mHorizontalGridList.remove(viewHolders.channelProgram);
    }

    private ChannelDataModel getItem(int position) {
        return mItem.get(position);
    }

    public void setScrolling(boolean isScrolling) {
        this.scrolling = isScrolling;
    }

    public boolean isScrolling() {
        return this.scrolling;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.tv_guide_channel_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        if (mItem.isEmpty() || mItem == null) {
            return;
        }
        // Stored in the static field; resetAdapter below builds its event adapter on this holder,
        // so it must be set before that call.
        viewHolders = (ViewHolder) viewHolder;
        viewHolders.position = position;

        ((ViewHolder) viewHolder).channelProgram.setRecycledViewPool(recycledViewPool);
        // Keeps up to five off-screen event views per row ready for reuse without rebinding.
        viewHolders.channelProgram.setItemViewCacheSize(5);
        ChannelDataModel channelDataModel = mItem.get(position);
        channelDataModel.channelPosition = position;

        // The id and both tags carry the position, so other code can map a view back to its
        // channel row.
        int id = getDynamicId(position);
        viewHolders.channelProgram.setId(id);
        viewHolders.itemView.setTag(position);
        // Styling is applied only when a style model with globals and a program guide section
        // exists; otherwise the layout's defaults remain.
        if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null) {

            StyleProgramguide styleProgramguide = SplashActivity.mStyleModel.getProgramguide();

            if (styleProgramguide != null) {
                // A subscribed channel whose EPG map id is listed in YFActivity.mAppChannelID gets
                // the app-channel style; all others get the normal channel style.
                if (YFActivity.mAppChannelID.contains(String.valueOf(channelDataModel.getEpg_map_id())) && channelDataModel.getSubscribed().equalsIgnoreCase("true"))
                    context.getChannelAppStyle(viewHolders.channelContainer, styleProgramguide);
                else
                    context.getChannelStyle(viewHolders.channelContainer, styleProgramguide);

                context.getCustomFont(((ViewHolder) viewHolder).channelName, styleProgramguide.getChannelFontFamily());
                context.getCustomFontSize(((ViewHolder) viewHolder).channelName, styleProgramguide.getChannelFontSizeLarge());
                context.getCustomFontColor(((ViewHolder) viewHolder).channelName, styleProgramguide.getChannelTextColor());

                context.getCustomFont(((ViewHolder) viewHolder).channelNumber, styleProgramguide.getChannelFontFamily());
                context.getCustomFontSize(((ViewHolder) viewHolder).channelNumber, styleProgramguide.getChannelFontSizeLarge());
                context.getCustomFontColor(((ViewHolder) viewHolder).channelNumber, styleProgramguide.getChannelTextColor());
            }
        }

        viewHolders.channelName.setText(channelDataModel.getChannelName());
        viewHolders.channelNumber.setText(channelDataModel.getChannelNumber() + "");

        // The logo height and container size are set on every bind, so a reused holder always has
        // the same dimensions.
        viewHolders.channelLogo.getLayoutParams().height = context.getViewHeight(66);
        viewHolders.channelContainer.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.channel_width);
        viewHolders.channelContainer.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.event_height);

        final RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_action_bird)
                .error(R.drawable.ic_action_bird);
        // The logo is not loaded once the activity is finishing; the bird drawable shows while
        // loading and on error.
        if (!context.isFinishing()) {
            ImageLoader.loadImage(context, context.getChannelLogoUrl(channelDataModel), new GenericTransitionOptions().with(R.anim.fade_in), options, viewHolders.channelLogo);
        }

        viewHolders.channelProgram.setTag(position);

        resetAdapter(viewHolders.channelProgram, channelDataModel, position);

    }

    /**
     * Each call rebuilds the channel's event list from the database, so a rebind shows current
     * data rather than the earlier list.
     */
    private void resetAdapter(RecyclerView channelProgram, ChannelDataModel channelDataModelSelected, int position) {
        try {

            /**
             * Loads the channel's events for the visible period and sets their durations:
             * an event that started before the starting time is shortened to the part after it,
             * and the last event is shortened where it runs past the period.
             */
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(SEPGFragment.startingTime);
            // Event start and end strings are parsed with this pattern, so they must match it; a
            // failing event is logged and skipped.
            DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            ArrayList<ChannelEvent> mProgramList = new ArrayList<>();
            mProgramList.addAll(DbManager.getInstance().getTestEvent(channelDataModelSelected.getChannelId(),
                    SEPGFragment.startingTime, DbManager.getEndTime(SEPGFragment.endingTime)));

            Calendar eventCal = Calendar.getInstance();
            eventCal.setTime(new Date(SEPGFragment.startingTime));
            Calendar mainTime = Calendar.getInstance();
            mainTime.setTimeInMillis(SEPGFragment.startingTime);
            // Only events that begin within the first 30 minutes after the starting time are
            // examined for trimming; the loop stops at the first event starting later.
            mainTime.add(Calendar.MINUTE, 30);
            Date program_e;
            Date program_s;
            // Formatting and parsing the starting time again truncates it to whole seconds, so it
            // is compared at the same precision as the event strings.
            String dc = srcDf.format(eventCal.getTime());

            Date current = null;
            int index = 0;

            current = srcDf.parse(dc);
            if (mProgramList.size() > 0) {
                try {
                    while (mainTime.after(eventCal)) {
                        ChannelEvent programList = mProgramList.get(index);
                        try {
                            program_s = srcDf.parse(programList.getProgramstart());
                            program_e = srcDf.parse(programList.getProgramend());
                            if (current.before(program_e)) {
                                // For example, with a start of 10:00, an event from 9:30 to 10:45
                                // gets 45 minutes, while one from 10:00 to 10:30 gets its full 30
                                // minutes in the branch below.
                                if (current.getTime() > program_s.getTime()) {
                                    long diff = program_e.getTime() - current.getTime();
                                    // Events ending within a minute of the starting time keep their duration
                                    if (diff >= 1 * 60 * 1000) {
                                        int minutes = (int) (diff / (1000 * 60));
                                        programList.setDuration(minutes);
                                    }
                                } else {
                                    long diff = program_e.getTime() - program_s.getTime();
                                    int minutes = (int) (diff / (1000 * 60));
                                    programList.setDuration(minutes);
                                }
                                mProgramList.set(index, programList);
                            }
                            // The next event's start drives the loop condition, so the walk ends
                            // once an event starts 30 minutes or more past the starting time, or
                            // the list runs out.
                            if (++index < mProgramList.size()) {
                                programList = mProgramList.get(index);
                                eventCal.setTimeInMillis(programList.getEventStart());
                            } else {
                                break;
                            }
                        } catch (ParseException e) {
                            Logger.e(e);
                            // After a parse failure the event keeps its stored duration, and the
                            // walk moves on the same way.
                            if (++index < mProgramList.size()) {
                                eventCal.setTimeInMillis(mProgramList.get(index).getEventStart());
                            } else {
                                break;
                            }
                        }
                    }

                    // Trims the part of the last event that lies past the window: an event ending
                    // at 12:15 with a window end of 12:00 loses 15 minutes.
                    ChannelEvent programList = mProgramList.get(mProgramList.size() - 1);
                    if (programList.getEventEnd() >= DbManager.getEndTime(SEPGFragment.endingTime)) {
                        // If any overlapping event found on next time period
                        long diff = Math.abs(programList.getEventEnd() - DbManager.getEndTime(SEPGFragment.endingTime));
                        int minutes = (int) (diff / (1000 * 60));
                        programList.setDuration(programList.getDuration() - minutes);
                    }
                    mProgramList.set(mProgramList.size() - 1, programList);
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            } else {
                // A channel with no events gets a single no-broadcast event covering the whole
                // window.
                mProgramList.add(MasterActivity.generateNoBroadcastingEvent(context, SEPGFragment.startingTime, SEPGFragment.endingTime, channelDataModelSelected.getChannelId()));
            }

            ChannelEvent testEvent = mProgramList.get(mProgramList.size() - 1);
            // A gap between the last event and the window end is filled with a no-broadcast event,
            // so every row reaches the end of the time bar.
            if (testEvent.getEventEnd() < DbManager.getEndTime(SEPGFragment.endingTime)) {
                ChannelEvent query = MasterActivity.generateNoBroadcastingEvent(context, testEvent.getEventEnd(),
                        SEPGFragment.endingTime, channelDataModelSelected.getChannelId());
                mProgramList.add(query);
            }
            // The model gets a fresh list, so the event adapter and the model share it and no
            // earlier list is reused.
            channelDataModelSelected.mProgramList = new ArrayList<>();
            channelDataModelSelected.mProgramList.addAll(mProgramList);


            // The event adapter receives this adapter, the position and the fragment, and is given
            // the current channel listener before it is attached.
            SChannelProgramAdapter mAdapter = new SChannelProgramAdapter(context, channelDataModelSelected,
                    channelDataModelSelected.mProgramList, viewHolders.channelProgram, this, position, fragment);

            mAdapter.setChannelListener(channelListener);

            viewHolders.channelProgram.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Logger.e(e);
        }


    }

    /**
     * Applies a delta to every attached row except the one that produced it, keeping all rows
     * aligned with the source.
     */
    private void scrollAll(RecyclerView parent, int dx, int dy) {
        for (RecyclerView itemRecylerView : mHorizontalGridList) {
            if (itemRecylerView != null && !itemRecylerView.equals(parent)) {
                itemRecylerView.scrollBy(dx, dy);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItem.size();
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setChannelListener(SChannelProgramAdapter.ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    /**
     * Finds the row's views once; the event list gets a horizontal left-to-right layout manager
     * here, because onBindViewHolder only swaps its adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout channelContainer;
        protected TextView channelNumber;
        protected ImageView channelLogo;
        protected TextView channelName;
        protected RecyclerView channelProgram;
        int position;
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        public ViewHolder(View v) {
            super(v);
            channelContainer = (LinearLayout) v.findViewById(R.id.channelContainer);
            channelNumber = (TextView) v.findViewById(R.id.txtChannelNumber);
            channelLogo = (ImageView) v.findViewById(R.id.txtChannelLogo);
            channelName = (TextView) v.findViewById(R.id.txtChannelName);
            channelProgram = (RecyclerView) v.findViewById(R.id.channelProgram);

            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false);
            channelProgram.setLayoutManager(horizontalLayoutManager);

        }
    }

    //==============================================================================================
    // SYNCHRONIZE THE SCROLLER
    //==============================================================================================


    private class SyncOnScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Only callbacks from selectedView are copied; scrolls caused by scrollAll arrive on other
         * rows and are ignored, which keeps the movement from being copied again.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (selectedView == recyclerView) {
                timeView.scrollBy(dx, dy);

                // The flag is checked and set around scrollAll, so a nested callback during it
                // does not start a second sync.
                if (!isProgrammaticallyScrolling) {
                    isProgrammaticallyScrolling = true;
                    scrollAll(recyclerView, dx, dy);
                    isProgrammaticallyScrolling = false;
                }

                // A callback with dx of 0 on a row back at its start resets the stored offset to 0
                // (a layout pass also calls back with dx of 0 on a scrolled row); horizontal
                // movement accumulates.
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
            // A row that stops scrolling gives up its selected status, so the next scroll must set
            // selectedView again before syncing happens.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (recyclerView == selectedView) {
                    selectedView = null;
                }
                if (isKEYUPDOWN) {
                    recyclerView.requestFocus();
                    isKEYUPDOWN = false;
                }
            }
        }
    }
}
