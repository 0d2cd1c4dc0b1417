/*
 * Lays out one channel's row of guide events as a horizontal strip of focusable cells, each one as
 * wide as its running time in hours and each given a view id built from its channel and program
 * indices. Those ids let D-pad up and down jump between rows. Where a target row is not bound, the
 * code falls back to locating the neighbouring row's RecyclerView and rewinding every row to its
 * start. Focus updates the host activity's info window, and a focused event that has already ended
 * passes focus to the next cell. A single click opens a popup for a current event, a double click
 * starts the full-screen player, and a future event gets an "upcoming" dialog instead. Static
 * fields in FullChannelAdapter (selectedView, scroll_offset, isKEYUPDOWN, timeView,
 * mHorizontalGridList) and in FullEPGActivity are shared state that this class writes while
 * handling focus, keys and clicks.
 */
package com.welvetro.access.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.FullEPGActivity;
import com.welvetro.access.activities.FullScreenEPGPlayerActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.SubscriptionActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.DataUtils;
import com.welvetro.access.comman.DoubleClick;
import com.welvetro.access.comman.DoubleClickListener;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.model.style.StyleProgramguide;
import com.welvetro.access.preference.AppPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Extends the raw RecyclerView.Adapter type, so onBindViewHolder receives a plain
 * RecyclerView.ViewHolder and must cast it to the inner ViewHolder.
 */
public class FullChannelProgramAdapter extends RecyclerView.Adapter{

    /**
     * Generated once when the class loads and shared by every instance, so ids from getDynamicId
     * for all rows come from one numbering and one row can find another's cells with findViewById.
     */
    private static final int mInitialDynamicViewId = View.generateViewId();
    /**
     * Divisor that turns a duration in minutes into a width factor in hours.
     */
    public static final int MINUTES_IN_HOUR = 60;
    /**
     * The row's own RecyclerView. The key handler reads its tag as the row position, and focus
     * handling stores it as FullChannelAdapter.selectedView.
     */
    private final RecyclerView mParentGridView;
    /**
     * Assigned by reference in the constructor, so this adapter and the caller work on the same
     * list object.
     */
    private final List<ChannelEvent> mItem;
    private final ChannelDataModel mDataItem;
    private final FullEPGActivity context;
    /**
     * Stays null until setChannelListener is called, and every use below checks for null first.
     */
    ChannelProgramAdapter.ChannelListener channelListener = null;
    private final FullChannelAdapter channelAdapter;
    /**
     * Row index of this channel. It is stamped into every bound event and into
     * mDataItem.channelPosition, and the id arithmetic depends on it.
     */
    private int channelIndex = -1;

    /**
     * Besides storing its arguments, the constructor writes channelIndex into
     * dataItem.channelPosition, which changes the shared channel model. The key handler later uses
     * that field to compute fallback row ids.
     */
    public FullChannelProgramAdapter(FullEPGActivity context, ChannelDataModel dataItem, List<ChannelEvent> itemlist, RecyclerView dynamicGridView, FullChannelAdapter channelAdapter, int channelIndex) {
        this.context = context;
        this.mDataItem = dataItem;
        this.mParentGridView = dynamicGridView;
        this.mItem = itemlist;
        this.channelAdapter = channelAdapter;
        this.channelIndex = channelIndex;

        this.mDataItem.channelPosition = this.channelIndex;


    }


    /**
     * Converts minutes to hours as a float. For example, 90 gives 1.5 and 30 gives 0.5, and the
     * event width is scaled by that factor.
     */
    private static float getReducingFactor(float duration) {
        return duration / MINUTES_IN_HOUR;
    }

    /**
     * Shifts a date by whole days using a GregorianCalendar in the default time zone. Negative
     * values move backwards, and month or year boundaries are rolled over by the calendar.
     */
    public static Date addDays(Date date, int days) {

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(GregorianCalendar.DATE, days);

        return cal.getTime();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent only for layout parameters and with attachToRoot set to false,
        // because the RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.tv_guide_program_item, viewGroup, false);
        FullChannelProgramAdapter.ViewHolder vh = new FullChannelProgramAdapter.ViewHolder(v);
        return vh;
    }

    public ChannelEvent getItem(int position) {
        // Uses List.get directly, so a position outside the list throws IndexOutOfBoundsException.
        return mItem.get(position);
    }

    /**
     * Drops the current last element before appending the new batch. On an empty list, remove(-1)
     * throws. No notify call is made here.
     */
    public void addItems(ArrayList<ChannelEvent> itemlist) {
        mItem.remove(mItem.size() - 1);
        mItem.addAll(itemlist);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // An empty list stops binding before any listener or layout is set.
        if (mItem.isEmpty() || mItem == null) {
            return;
        }
        final ViewHolder viewHolders = (ViewHolder) viewHolder;
        final ChannelEvent programEvent = mItem.get(position);

        // Writes the row and position into the event object itself, so later handlers, including
        // the focus and key listeners, read these indices from the event.
        programEvent.channelIndex = this.channelIndex;
        programEvent.programIndex = position;

        viewHolders.itemView.setTag(programEvent);

        // For example, with channelIndex 2 and position 3 the id is the base plus 20003. Cells in
        // other rows find this view by recomputing the same sum.
        viewHolders.itemView.setId(getDynamicId(programEvent.channelIndex, programEvent.programIndex));
        // Up and down both target the first cell (program 0) of the neighbouring row, and each is
        // set only when that row exists within channelAdapter's count. Otherwise the attribute is
        // left as it was.
        int upIdex = programEvent.channelIndex - 1;
        int downIdex = programEvent.channelIndex + 1;
        if (upIdex >= 0 && upIdex < channelAdapter.getItemCount()) {
            viewHolders.itemView.setNextFocusUpId(getDynamicId(upIdex, 0));
        }

        if (downIdex >= 0 && downIdex < channelAdapter.getItemCount()) {
            viewHolders.itemView.setNextFocusDownId(getDynamicId(downIdex, 0));
        }


        // Resets the normal background on every bind, so a recycled view does not keep the focus
        // drawable from an earlier event.
        viewHolders.itemView.setBackgroundResource(R.drawable.epg_background_active);
        viewHolders.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final ViewHolder holder = viewHolders;
                if (hasFocus) {
                    holder.itemView.setBackgroundResource(R.drawable.epg_background_focus);
                    // Records this row as the current one in shared static state whenever any of
                    // its cells gains focus.
                    FullChannelAdapter.selectedView = mParentGridView;

                    if (mDataItem != null && programEvent != null) {
                        // Focus on the first event of a row resets the shared scroll offset to
                        // zero.
                        if (programEvent.programIndex == 0) {
                            FullChannelAdapter.scroll_offset = 0;
                        }
                        try {

                            // Parsed with the default time zone. A parse failure is caught and
                            // only logged, and the code then falls through to update the info
                            // window as if the event were still running.
                            DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            Date endTime = srcDf.parse(programEvent.getProgramend());
                            //Current Date and Time
                            Calendar calendar = Calendar.getInstance();

                            Date now = calendar.getTime();
                            // An already finished event passes the focus on to the next event in the row
                            if (now.after(endTime)) {
                                // Looks up the next cell in the same row by id. If that cell is
                                // bound, the focus jump is logged to Crashlytics and focus moves
                                // there. Either way the method returns, so an ended event never
                                // updates the info window.
                                View view = context.findViewById(FullChannelProgramAdapter.getDynamicId(programEvent.channelIndex, programEvent.programIndex + 1));
                                if (view != null) {
                                    String detail = "Channel Info = " + String.valueOf(mDataItem) + " Event Data=" + String.valueOf(programEvent) + " Current Time=" + srcDf.format(new Date());
                                    FirebaseCrashlytics mCrashlytics = FirebaseCrashlytics.getInstance();
                                    context.setCustomeFieldCrashlytics(mCrashlytics, "Focus", detail, context);
                                    view.requestFocus();
                                }
                                return;

                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }

                        // Tells the activity which cell is current before refreshing the info
                        // window with this channel and event.
                        context.setCurrentEventIndex(position, channelIndex);
                        context.updateInfoWindow(mDataItem, programEvent);

                    } else {
                        // Reached only when the channel or the event is null. The focus then
                        // changes background but updates nothing else.
                        Logger.e(new Exception("mDataItem=" + String.valueOf(mDataItem) + " programEvent=" + String.valueOf(programEvent)));
                    }
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.epg_background_active);
                }
            }
        });


        // The style is applied only when the global style model and its globals exist and it has a
        // program guide section. Otherwise the text keeps its layout defaults.
        if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null) {
            StyleProgramguide styleProgramguide = SplashActivity.mStyleModel.getProgramguide();
            if (styleProgramguide != null) {
                context.getCustomFont(viewHolders.txtProgramName, styleProgramguide.getEventFontFamily());
                context.getCustomFontSize(viewHolders.txtProgramName, styleProgramguide.getEventFontSizeLarge());
                context.getCustomFontColor(viewHolders.txtProgramName, styleProgramguide.getEventTextColor());
            }
        }


        // Handles D-pad navigation for the cell, and returning false leaves the key to the default
        // focus search.
        viewHolders.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN goes through the navigation branches. The DPAD_CENTER check
                // below sits outside this block, so it runs for both key down and key up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {


                    // The parent grid's tag must be an Integer. A missing tag makes this unboxing
                    // throw NullPointerException.
                    int position = (int) mParentGridView.getTag();
                    // Holds the last valid row index. Without a channelAdapter it stays 0, so
                    // every row counts as the last row.
                    int adapterCount = 0;
                    if (channelAdapter != null) {
                        adapterCount = channelAdapter.getItemCount() - 1;
                    }

                    if (channelAdapter != null && channelAdapter.isScrolling()) {
                    }

                    // With 10 channels, adapterCount is 9, so row 9 is the last. Pressing down
                    // there, or up on row 0, only asks the listener to refresh the carousel and
                    // returns false.
                    boolean isLastRow = position >= adapterCount;
                    boolean isFirstRow = (position == 0);
                    if (isLastRow && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (channelListener != null) {
                            channelListener.refreshCarousal(keyCode);
                        }
                        return false;
                    } else if (isFirstRow && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (channelListener != null) {
                            channelListener.refreshCarousal(keyCode);
                        }
                        return false;
                    } else {

                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // Prefers the down target set during binding. If that cell is not
                            // currently bound, the fallback below is used.
                            View view = context.findViewById(v.getNextFocusDownId());

                            if (view != null) {
                                view.requestFocus();
                                return true;
                            } else {
                                try {

                                    // Fallback id. For example, channelPosition 3 gives 80000. The
                                    // branch proceeds only if the view with that id is a
                                    // RecyclerView.
                                    final int requiredId = ((mDataItem.channelPosition + 1) * 20000);
                                    View view2 = context.findViewById(requiredId);
                                    if (view2 != null && view2 instanceof RecyclerView) {
                                        RecyclerView recyclerNextView = (RecyclerView) view2;
                                        FullChannelAdapter.selectedView = recyclerNextView;
                                        // Marks the move as vertical, scrolls the time bar back by
                                        // its recorded offset, and returns every row to position 0
                                        // so all rows line up at the start. Only then does it
                                        // focus the new row.
                                        FullChannelAdapter.isKEYUPDOWN = true;
                                        if (FullChannelAdapter.scroll_timebaroffset > 0) {
                                            FullChannelAdapter.timeView.scrollBy(-FullChannelAdapter.scroll_timebaroffset, 0);
                                        }
                                        for (RecyclerView item : FullChannelAdapter.mHorizontalGridList) {
                                            item.scrollToPosition(0);
                                        }
                                        recyclerNextView.requestFocus();
                                        return true;
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                            View view = context.findViewById(v.getNextFocusUpId());
                            if (view != null) {
                                view.requestFocus();
                                return true;
                            } else {
                                try {
                                    // Mirror of the down fallback. For channelPosition 0 this
                                    // gives -20000, and the branch proceeds only if findViewById
                                    // returns a RecyclerView.
                                    int requiredId = ((mDataItem.channelPosition - 1) * 20000);
                                    View view2 = context.findViewById(requiredId);
                                    if (view2 != null && view2 instanceof RecyclerView) {
                                        RecyclerView recyclerUPView = (RecyclerView) view2;
                                        FullChannelAdapter.selectedView = recyclerUPView;
                                        FullChannelAdapter.isKEYUPDOWN = true;
                                        if (FullChannelAdapter.scroll_timebaroffset > 0) {
                                            FullChannelAdapter.timeView.scrollBy(-FullChannelAdapter.scroll_timebaroffset, 0);
                                        }
                                        for (RecyclerView item : FullChannelAdapter.mHorizontalGridList) {
                                            item.scrollToPosition(0);
                                        }
                                        recyclerUPView.requestFocus();
                                        return true;
                                    }

                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                            // Horizontal movement clears the vertical-move flag before any time
                            // checks.
                            FullChannelAdapter.isKEYUPDOWN = false;
                            try {
                                DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                Date endTime = srcDf.parse(programEvent.getProgramend());
                                Date start = srcDf.parse(programEvent.getProgramstart());

                                // Applies only to cells after the first one in the row. If such an
                                // event is airing now, LEFT moves focus to the program filter, and
                                // the method then returns false.
                                if (programEvent.programIndex > 0) {
                                    boolean isCurrentEvent = MasterActivity.isNowInBetween(start, endTime);
                                    if (isCurrentEvent && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                        FullEPGActivity.txtProgramFilter.requestFocus();
                                        return false;
                                    }
                                }
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                    }
                }


                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // The OK key is handled by the activity's channel-search logic, and its result
                    // decides whether the key is consumed.
                    return context.handleOKForChannelSearch();
                }

                return false;
            }
        });

        // Event width is proportional to its duration in hours
        float factor = getReducingFactor(programEvent.getDuration().intValue());
        // Rounded after scaling. If event_width is 300px, a 90-minute event gets 450px and a
        // 20-minute event gets 100px.
        int width = Math.round(context.getResources().getDimension(R.dimen.event_width) * factor);
        // Height is fixed at event_height for every event, and the params are LinearLayout ones
        // with left gravity.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int) context.getResources().getDimension(R.dimen.event_height));
        lp.gravity = Gravity.LEFT;
        viewHolders.itemView.setLayoutParams(lp);
        viewHolders.txtProgramName.setText(programEvent.getTitle());
        // The long-press dialog is attached only for channels whose epg_map_id, as a string,
        // appears in YFActivity.mAppChannelID. Other cells get no long-click listener from this
        // bind.
        if (YFActivity.mAppChannelID.contains(String.valueOf(mDataItem.getEpg_map_id()))) {
            viewHolders.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {


                    // The dialog is not cancelable, so it closes only through the No or Yes
                    // buttons.
                    final Dialog dialog = new Dialog(context, R.style.DialogTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_app_channel);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                    dialog.setCancelable(false);
                    dialog.show();

                    LinearLayout dialogBG = dialog.findViewById(R.id.dialogBG);
                    ImageView channelIcon = dialog.findViewById(R.id.channelIcon);
                    TextView channelInfo = dialog.findViewById(R.id.channelInfo);
                    TextView channelNote = dialog.findViewById(R.id.channelNote);
                    Button buttonNo = dialog.findViewById(R.id.buttonNo);
                    Button buttonYes = dialog.findViewById(R.id.buttonYes);

                    // Each button swaps between the normal and focus styles as focus moves,
                    // starting from the normal style.
                    context.setBodyBackgroundStyle(dialogBG);
                    context.setNormalButtonStyle(buttonNo);
                    buttonNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                context.setFocusButtonStyle(buttonNo);
                            } else {
                                context.setNormalButtonStyle(buttonNo);
                            }
                        }
                    });

                    context.setNormalButtonStyle(buttonYes);
                    buttonYes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                context.setFocusButtonStyle(buttonYes);
                            } else {
                                context.setNormalButtonStyle(buttonYes);
                            }
                        }
                    });


                    channelInfo.setTypeface(context.getFont());
                    channelNote.setTypeface(context.getFontBold());
                    buttonNo.setTypeface(context.getFont());
                    buttonYes.setTypeface(context.getFont());
                    // Looks up the app linked to this channel's epg map id. When nothing is found,
                    // the icon and description are left unset, and Yes only reports the missing
                    // app.
                    final ApplicationAppModel appModelList = ApplicationAppModel.getAppItem(String.valueOf(mDataItem.getEpg_map_id()));
                    if (appModelList != null) {

                        final RequestOptions options = new RequestOptions()
                                .placeholder(R.drawable.ic_action_bird)
                                .error(R.drawable.ic_action_bird)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        // A full http or https address is used as given. Any other value is
                        // appended to a fixed base address.
                        boolean contains = appModelList.getAppButton().startsWith("http://") || appModelList.getAppButton().startsWith("https://");
                        String url;
                        if (contains) {
                            url = appModelList.getAppButton();
                        } else {
                            url = "https://control.example" + appModelList.getAppButton();
                        }
                        // The image is requested only while the activity reports itself running.
                        // The placeholder and error drawable cover loading and failure.
                        if (context.isActivityRunning) {
                            ImageLoader.loadImage(context, url, GenericTransitionOptions.with(R.anim.fade_in), options, channelIcon);

                        }
                        context.stringDecode(channelInfo, appModelList.getAppDescription());
                    }
                    buttonNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Dismisses first, then marks the app as paused and deep-links into the linked
                    // app. Without an app model it shows a message naming the channel and records
                    // an exception.
                    buttonYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (appModelList != null) {
                                MyApplication.mAppPause = true;
                                context.deepLinkingWinAppModel(appModelList, null, true);
                            } else {
                                if (appModelList == null) {
                                    context.showMessageToUser(String.format(Locale.ENGLISH, context.getString(R.string.application_not_found_for_epg),
                                            mDataItem.getChannelName(),
                                            mDataItem.getChannelNumber() + ""));
                                }
                                ExceptionHandler.recordException(new Exception("FullChannelProgramAdapter - " + mDataItem.getChannelId() + " Channel Name:" + mDataItem.getChannelName() + " " +mDataItem));

                            }
                        }
                    });
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }


        // DoubleClick routes taps to onSingleClick or onDoubleClick. Both start by parsing the
        // event times, and any failure is only logged.
        viewHolders.itemView.setOnClickListener(new DoubleClick(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v, int position) {



                try {
                    // The focused channel is recorded before any time checks, and a failure there
                    // is logged without stopping the click.
                    DataUtils.getInstance().setFocusedChannel(mDataItem.getChannelNumber());
                } catch (Exception e) {
                    Logger.e(e);
                }
                boolean isBoolean = false;
                try {
                    DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    Date startTime = srcDf.parse(programEvent.getProgramstart());
                    Date endTime = srcDf.parse(programEvent.getProgramend());
                    // Current Date and Time
                    Calendar calendar = Calendar.getInstance();

                    Date now = calendar.getTime();
                    // An event with an empty id is treated as current and skips the time checks. A
                    // null id throws, which the surrounding catch logs.
                    if (programEvent.getId().isEmpty()) {

                        handleCurrentProgram(programEvent);

                    } else {
                        isBoolean = MasterActivity.isNowInBetween(startTime, endTime);
                        if (isBoolean) {
                            handleCurrentProgram(programEvent);
                        } else {
                            // For an event that is not airing, a future end time opens the
                            // upcoming-program dialog, and a past end time only shows an "ended"
                            // message and logs it.
                            if (now.before(endTime)) {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                final Dialog dialog = new Dialog(context, R.style.DialogTheme);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_comman);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                                dialog.show();

                                CardView cardView = dialog.findViewById(R.id.cardView);
                                TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                                TextView dialogInfo = dialog.findViewById(R.id.dialogInfo);
                                Button dialogClose = dialog.findViewById(R.id.dialogClose);
                                context.setGuideFocusStyle(cardView);
                                context.setNormalButtonStyle(dialogClose);
                                dialogClose.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            context.setFocusButtonStyle(dialogClose);
                                        } else {
                                            context.setNormalButtonStyle(dialogClose);
                                        }
                                    }
                                });

                                // Formats in the default locale. For example, 14:30 becomes "02:30
                                // PM" in English.
                                DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
                                String programDuration = dateFormat.format(startTime) + " - " + dateFormat.format(endTime);
                                dialogTitle.setText(R.string.upcoming_program);
                                dialogInfo.setText(programEvent.getTitle() + "\n" + programDuration + "\n" + programEvent.getDescription());
                                dialogClose.setOnClickListener(v1 -> dialog.dismiss());
                            } else if (now.after(endTime)) {
                                context.showMessageToUser(R.string.selected_event_ended);
                                Logger.e(new Exception("Your selected program has already ended. mDataItem=" + String.valueOf(mDataItem) + " programEvent=" + String.valueOf(programEvent)));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }

            @Override
            public void onDoubleClick(View v, int position) {
                try {
                    DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    Date startTime = srcDf.parse(programEvent.getProgramstart());
                    Date endTime = srcDf.parse(programEvent.getProgramend());
                    // Current Date and Time
                    Calendar calendar = Calendar.getInstance();

                    Date now = calendar.getTime();
                    if (programEvent.getId().isEmpty()) {
                        handleDoubleClickProgram(programEvent);

                    } else {
                        boolean isBoolean = MasterActivity.isNowInBetween(startTime, endTime);
                        if (isBoolean) {
                            handleDoubleClickProgram(programEvent);
                        } else {
                            if (now.before(endTime)) {
                                final Dialog dialog = new Dialog(context, R.style.DialogTheme);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_comman);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                                dialog.show();

                                CardView cardView = dialog.findViewById(R.id.cardView);
                                TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                                TextView dialogInfo = dialog.findViewById(R.id.dialogInfo);
                                Button dialogClose = dialog.findViewById(R.id.dialogClose);
                                context.setGuideFocusStyle(cardView);
                                context.setNormalButtonStyle(dialogClose);
                                dialogClose.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            context.setFocusButtonStyle(dialogClose);
                                        } else {
                                            context.setNormalButtonStyle(dialogClose);
                                        }
                                    }
                                });

                                DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
                                String programDuration = dateFormat.format(startTime) + " - " + dateFormat.format(endTime);
                                dialogTitle.setText(R.string.upcoming_program);
                                dialogInfo.setText(programEvent.getTitle() + "\n" + programDuration + "\n" + programEvent.getDescription());
                                dialogClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            } else if (now.after(endTime)) {
                                context.showMessageToUser(R.string.selected_event_ended);

                                Logger.e(new Exception("Your selected program has already ended. mDataItem=" + String.valueOf(mDataItem) + " programEvent=" + String.valueOf(programEvent)));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }));
    }


    /**
     * A subscribed value of "false", in any case, opens a not-subscribed dialog. Any other value
     * starts playback. A null value throws NullPointerException.
     */
    private void handleDoubleClickProgram(ChannelEvent programEvent) {

        if (mDataItem.getSubscribed().equalsIgnoreCase("false")) {
            final Dialog dialog = new Dialog(context, R.style.DialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_comman);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            dialog.show();

            CardView cardView = dialog.findViewById(R.id.cardView);
            TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
            TextView dialogInfo = dialog.findViewById(R.id.dialogInfo);
            Button dialogClose = dialog.findViewById(R.id.dialogClose);

            context.setGuideFocusStyle(cardView);
            context.setNormalButtonStyle(dialogClose);
            dialogClose.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        context.setFocusButtonStyle(dialogClose);
                    } else {
                        context.setNormalButtonStyle(dialogClose);
                    }
                }
            });
            if (mDataItem.getSubscribed().equalsIgnoreCase("false")) {
                dialogTitle.setText(R.string.not_subscribed_title);
                dialogInfo.setText(R.string.not_subscribed_msg);
            }

            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else {
            // The order matters. Info and channel state are updated, the stream's edge URL is
            // resolved, the player activity is started, and only then is the local player released
            // and this activity finished.
            context.updateInfoWindowBundle(mDataItem, programEvent);
            StreamDataModel streamDataModel = context.getStreamData(mDataItem.getChannelId());
            context.updateChannels(String.valueOf(mDataItem.getChannelId()), context.getEdgeCacheUrl(streamDataModel), String.valueOf(AppPreferences.loadPlayer(context)), mDataItem.getChannelName(), String.valueOf(mDataItem.getChannelNumber()));
            Intent up = new Intent(context, FullScreenEPGPlayerActivity.class);
            up.putExtra("EVENT", programEvent);
            up.putExtra("CHANNEL", mDataItem);
            up.putExtra("INDEX", 1);
            up.putExtra("MODE", 5);
            // Set before the player activity starts, so the flag is already in place when it runs.
            SubscriptionActivity.isRequiredToPause = true;
            up.putExtra("Source", "FullEpgActivity");
            up.putExtra("COMEFROM", "FullEPGActivity");
            // The scene-transition options are converted to a bundle and added to the intent's
            // extras.
            up.putExtras(ActivityOptionsCompat.makeSceneTransitionAnimation(context).toBundle());
            context.startActivity(up);
            context.releasePlayer();
            context.finish();

        }
    }

    /**
     * Publishes the event and channel through FullEPGActivity's static fields before notifying the
     * listener. The popup is then shown with mode 1, reading the event back from that static
     * field.
     */
    private void handleCurrentProgram(ChannelEvent programEvent) {
        FullEPGActivity.channelEvent = programEvent;
        FullEPGActivity.channelDataModel = mDataItem;

        if (channelListener != null) {
            channelListener.channelSelected(mDataItem);
        }

        context.showPopupWindow(1, FullEPGActivity.channelEvent, mDataItem, context);

    }

    @Override
    public int getItemCount() {
        // Counts the shared list as it is at call time, including items added through addItems.
        return mItem.size();
    }

    /**
     * The base plus index times 10000 plus i. Ids stay distinct only while i is below 10000: for
     * example, (0, 10000) and (1, 0) give the same id.
     */
    public static int getDynamicId(int index, int i) {
        return mInitialDynamicViewId + (index * 10000) + i;
    }

    public void setChannelListener(ChannelProgramAdapter.ChannelListener channelListener) {
        // Replaces any earlier listener. Passing null turns off the carousel refresh and selection
        // callbacks.
        this.channelListener = channelListener;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the adapter that created it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtProgramName;
        protected LinearLayout programContainer;


        public ViewHolder(View itemView) {
            super(itemView);
            programContainer = itemView.findViewById(R.id.programContainer);

            txtProgramName = itemView.findViewById(R.id.txtProgramName);
            // Focusable in both modes, so D-pad and touch-mode focus both reach the cell and
            // trigger its focus listener.
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
        }
    }
}
