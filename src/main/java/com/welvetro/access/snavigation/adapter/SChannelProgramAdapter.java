/*
 * Renders one channel's row of an on-screen program guide as sized, focusable program cells and
 * routes D-pad, click, double-click and long-press input on them. Each cell gets a view id from
 * getDynamicId built from its row and column, and the focus and key handlers use those ids, plus a
 * row-level id fallback, to move focus between rows and along a row. Focus changes and selections
 * are pushed into SEPGFragment (info window, current event, channel tuning, full-screen playback).
 * Vertical moves also reset static scroll state held in SChannelAdapter that all rows share. Each
 * event is classed as current, upcoming or ended by parsing its start and end strings against the
 * device clock.
 */
package com.welvetro.access.snavigation.adapter;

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
import com.welvetro.access.activities.FullScreenEPGPlayerActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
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
import com.welvetro.access.snavigation.fragment.SEPGFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * One instance backs one horizontal row; rows are told apart by channelIndex, which feeds
 * getDynamicId and mDataItem.channelPosition.
 */
public class SChannelProgramAdapter extends RecyclerView.Adapter {

    public static final int MINUTES_IN_HOUR = 60;
    /**
     * Base id computed once when the class loads, so every adapter instance shares it and every
     * cell id is an offset from it.
     */
    private static final int mInitialDynamicViewId = View.generateViewId();
    /**
     * Optional host callback; each use below checks it for null first, so a row without a listener
     * simply skips carousel refreshes and selection notices.
     */
    ChannelListener channelListener = null;
    private final MasterActivity context;
    private final ChannelDataModel mDataItem;
    private final List<ChannelEvent> mItem;
    /**
     * The row's own horizontal RecyclerView; its tag must hold the row index as an Integer, which
     * the key handler unboxes.
     */
    private final RecyclerView mParentGridView;
    /**
     * Adapter of the whole channel list; its item count bounds the up/down focus links and decides
     * which row is first or last.
     */
    private final SChannelAdapter channelAdapter;
    private int channelIndex = -1;
    private final SEPGFragment sepgFragment;

    public SChannelProgramAdapter(final MasterActivity context, ChannelDataModel dataItem,
                                  List<ChannelEvent> items, RecyclerView horizontalGridView,
                                  SChannelAdapter fullChannelAdapter, final int channelIndex, final SEPGFragment fragment) {
        this.context = context;
        mDataItem = dataItem;
        mParentGridView = horizontalGridView;
        mItem = items;
        channelAdapter = fullChannelAdapter;
        this.channelIndex = channelIndex;
        // Copies the row index into the channel model, because the key handler reads
        // channelPosition to find the neighbouring row's RecyclerView when the linked cell is not
        // in the layout.
        mDataItem.channelPosition = channelIndex;
        sepgFragment = fragment;
    }

    /**
     * Turns minutes into a multiple of one hour, e.g. 30 gives 0.5 and 90 gives 1.5, so an
     * hour-long program is exactly one event_width wide.
     */
    private static float getReducingFactor(float duration) {
        return (duration / ((float) MINUTES_IN_HOUR));
    }

    /**
     * Shifts by whole calendar days in the default time zone; negative values move back, and the
     * calendar carries month and year rollover.
     */
    public static Date addDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    // Unique view id per channel row and event column, used for D-pad focus navigation.
    public static int getDynamicId(int channelIndex, int eventIndex) {
        // Example: channel 2, event 3 gives base + 20003. Ids stay distinct only while a row has
        // fewer than 10000 events; the same formula is recomputed in the bind, focus and key
        // handlers to find neighbours with findViewById.
        return mInitialDynamicViewId + channelIndex * 10000 + eventIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.tv_guide_program_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Position must lie in 0..getItemCount()-1, otherwise the list lookup throws.
     */
    public ChannelEvent getItem(int position) {
        return mItem.get(position);
    }

    /**
     * Removes the current last event before appending, so the list must hold at least one item;
     * three events plus two added leaves four.
     */
    public void addItems(ArrayList<ChannelEvent> items) {
        mItem.remove(mItem.size() - 1);
        mItem.addAll(items);
    }

    /**
     * Does all per-cell wiring: tag and id, vertical focus links, focus highlight, key routing,
     * width, title, the optional app long-press and the single/double click actions. Listeners
     * capture programEvent and position, so rebinding a recycled view replaces them with the new
     * event's handlers.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // A row with no events binds nothing.
        if (mItem.isEmpty() || mItem == null) {
            return;
        }

        final ViewHolder viewHolders = (ViewHolder) viewHolder;
        final ChannelEvent programEvent = mItem.get(position);
        // Stamps the list's own event object with its row and column; the focus and key handlers
        // read these back, and the view id below is built from them.
        programEvent.channelIndex = channelIndex;
        programEvent.programIndex = position;
        viewHolders.itemView.setTag(programEvent);
        viewHolders.itemView.setId(getDynamicId(programEvent.channelIndex, programEvent.programIndex));

        // Up and down link to column 0 of the neighbouring rows, not to the same time slot; row 0
        // gets no up link and the last row no down link, leaving the framework's focus search
        // there.
        int upIdex = programEvent.channelIndex - 1, downIdex = programEvent.channelIndex + 1;

        if (upIdex >= 0 && upIdex < channelAdapter.getItemCount()) {
            viewHolders.itemView.setNextFocusUpId(getDynamicId(upIdex, 0));
        }

        if (downIdex >= 0 && downIdex < channelAdapter.getItemCount()) {
            viewHolders.itemView.setNextFocusDownId(getDynamicId(downIdex, 0));
        }

        // Reset to the idle drawable on every bind, since a recycled view may still show the
        // focused background.
        viewHolders.itemView.setBackgroundResource(R.drawable.epg_background_active);

        viewHolders.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus gain the order is: highlight, record this row as the shared selected
                // view, then either skip an ended program or update the info window.
                if (hasFocus) {
                    viewHolders.itemView.setBackgroundResource(R.drawable.epg_background_focus);
                    SChannelAdapter.selectedView = mParentGridView;

                    if (mDataItem != null && programEvent != null) {

                        // Landing on the first column resets the horizontal scroll offset that
                        // SChannelAdapter keeps for all rows.
                        if (programEvent.programIndex == 0) {
                            SChannelAdapter.scroll_offset = 0;
                        }

                        try {
                            // The pattern has no Locale or time zone, so device defaults apply; a
                            // string that does not match throws, is logged below, and the info
                            // window is still updated.
                            DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            // parse date to Date(even it is a string)
                            Date endTime = srcDf.parse(programEvent.getProgramend());
                            Calendar calendar = Calendar.getInstance();
                            Date now = calendar.getTime();

                            // An ended event passes focus to the next cell in the same row, e.g.
                            // column 0 ended moves to column 1's id. Returning here means the info
                            // window is not updated for it, even when the next cell is not laid
                            // out and focus stays put.
                            if (now.after(endTime)) {
                                View view = context.findViewById(getDynamicId(programEvent.channelIndex, programEvent.programIndex + 1));
                                if (view != null) {
                                    // Before jumping, the channel, event and current time are sent
                                    // to Crashlytics as the custom field "Focus", so the automatic
                                    // skip is visible in crash reports.
                                    String detail = "Channel Info = " + mDataItem + " Event Data=" + programEvent + " Current Time=" + srcDf.format(new Date());
                                    context.setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(), "Focus", detail, context);
                                    view.requestFocus();
                                }
                                return;
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }

                        // Current and upcoming events, and any whose end time failed to parse,
                        // become the fragment's current cell and fill its info window.
                        sepgFragment.setCurrentEventIndex(position, channelIndex);
                        sepgFragment.updateInfoWindow(mDataItem, programEvent);
                    } else {
                        Logger.e(new Exception("mDataItem=" + mDataItem + " programEvent=" + programEvent));
                    }


                } else {
                    // Losing focus restores the idle drawable.
                    viewHolders.itemView.setBackgroundResource(R.drawable.epg_background_active);
                }
            }
        });

        // Title font, size and colour come from the style model loaded at splash; if any level is
        // missing the layout defaults stay.
        if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null) {
            StyleProgramguide styleProgramguide = SplashActivity.mStyleModel.getProgramguide();
            if (styleProgramguide != null) {
                context.getCustomFont(viewHolders.txtProgramName, styleProgramguide.getEventFontFamily());
                context.getCustomFontSize(viewHolders.txtProgramName, styleProgramguide.getEventFontSizeLarge());
                context.getCustomFontColor(viewHolders.txtProgramName, styleProgramguide.getEventTextColor());
            }
        }

        viewHolders.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every key event, key-up included, first makes the filter and time fields
                // unfocusable so D-pad search cannot land on them; only the LEFT branch below
                // turns the filter back on.
                SEPGFragment.txtProgramFilter.setFocusable(false);
                SEPGFragment.txtProgramFilter.setFocusableInTouchMode(false);
                SEPGFragment.txtProgramTime.setFocusable(false);
                SEPGFragment.txtProgramTime.setFocusableInTouchMode(false);

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // adapterCount is the last valid row index, e.g. 10 channels gives 9, so row 9
                    // is last. With no channelAdapter it is 0 and every row counts as last.
                    int position = (int) mParentGridView.getTag();
                    int adapterCount = channelAdapter != null ? channelAdapter.getItemCount() - 1 : 0;
                    if (channelAdapter != null && channelAdapter.isScrolling()) {
                    }
                    boolean isLastRow = (position >= adapterCount) ? true : false;
                    boolean isFirstRow = (position == 0) ? true : false;

                    // On the bottom and top rows the listener is asked to refresh with the key
                    // code, and false lets the framework carry on with default handling.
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
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        View view = context.findViewById(v.getNextFocusDownId());
                        if (view != null) {
                            view.requestFocus();
                            return true;
                        } else {
                            // Fallback id is (channelPosition + 1) * 20000, e.g. channelPosition 3
                            // looks up 80000; only a RecyclerView found there is used, otherwise
                            // the press falls through and returns false.
                            int requiredId = (mDataItem.channelPosition + 1) * 20000;
                            view = context.findViewById(requiredId);
                            if (view != null && view instanceof RecyclerView) {
                                try {
                                    RecyclerView recyclerView = (RecyclerView) view;
                                    // Before focusing the row it is marked selected, isKEYUPDOWN
                                    // is set, the time bar is scrolled back by its stored offset
                                    // and every horizontal grid is scrolled to position 0, so all
                                    // rows line up at the start. An exception is logged and the
                                    // press returns false.
                                    SChannelAdapter.selectedView = recyclerView;
                                    SChannelAdapter.isKEYUPDOWN = true;

                                    if (SChannelAdapter.scroll_timebaroffset > 0) {
                                        SChannelAdapter.timeView.scrollBy(-SChannelAdapter.scroll_timebaroffset, 0);
                                    }

                                    for (RecyclerView recyclerView1 : SChannelAdapter.mHorizontalGridList) {
                                        recyclerView1.scrollToPosition(0);
                                    }

                                    recyclerView.requestFocus();
                                    return true;
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        View view = context.findViewById(v.getNextFocusUpId());
                        if (view != null) {
                            view.requestFocus();
                            return true;
                        } else {
                            // Mirror of the down fallback for the previous row, e.g.
                            // channelPosition 3 looks up 40000.
                            int requiredId = (mDataItem.channelPosition - 1) * 20000;
                            view = context.findViewById(requiredId);
                            if (view != null && view instanceof RecyclerView) {
                                try {
                                    RecyclerView recyclerView = (RecyclerView) view;
                                    SChannelAdapter.selectedView = recyclerView;
                                    SChannelAdapter.isKEYUPDOWN = true;

                                    if (SChannelAdapter.scroll_timebaroffset > 0) {
                                        SChannelAdapter.timeView.scrollBy(-SChannelAdapter.scroll_timebaroffset, 0);
                                    }

                                    for (RecyclerView recyclerView1 : SChannelAdapter.mHorizontalGridList) {
                                        recyclerView1.scrollToPosition(0);
                                    }
                                    recyclerView.requestFocus();
                                    return true;
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Horizontal moves clear isKEYUPDOWN, marking navigation as within the
                        // row.
                        SChannelAdapter.isKEYUPDOWN = false;

                        try {
                            DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            // parse date to Date(even it is a string)
                            Date endTime = srcDf.parse(programEvent.getProgramend());
                            Date start = srcDf.parse(programEvent.getProgramstart());
                            Calendar calendar = Calendar.getInstance();
                            Date now = calendar.getTime();

                            if (programEvent.programIndex < 0) {

                            } else {
                                // Left on the program now airing jumps to the filter field,
                                // re-enabled here after the handler disabled it above; other
                                // left/right presses return false so default focus search moves
                                // along the row.
                                boolean isCurrentEvent = MasterActivity.isNowInBetween(start, endTime);
                                if (isCurrentEvent && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                    SEPGFragment.txtProgramFilter.setFocusable(true);
                                    SEPGFragment.txtProgramFilter.setFocusableInTouchMode(true);
                                    SEPGFragment.txtProgramFilter.requestFocus();
                                    return true;
                                }

                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                }
                // Center is passed to the fragment on both key-down and key-up, and its return
                // value decides whether the key is consumed.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    return sepgFragment.handleOKForChannelSearch();
                }
                return false;
            }
        });

        // Duration is truncated to whole minutes before scaling; a 45-minute event with an
        // event_width of 200px gets 0.75 * 200 = 150px. Height is always event_height.
        float factor = getReducingFactor(programEvent.getDuration().intValue());
        int width = Math.round(factor * context.getResources().getDimension(R.dimen.event_width));
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int) context.getResources().getDimension(R.dimen.event_height));
        lp.gravity = Gravity.LEFT;
        viewHolders.itemView.setLayoutParams(lp);
        viewHolders.txtProgramName.setText(programEvent.getTitle());


        // Long press is wired only for channels whose EPG map id is in YFActivity.mAppChannelID.
        if (YFActivity.mAppChannelID.contains(String.valueOf(mDataItem.getEpg_map_id()))) {
            viewHolders.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Not cancelable, so the back key does not close it and only the two buttons
                    // dismiss it; the transparent window background lets the layout's own styling
                    // show.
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
                    final Button buttonNo = dialog.findViewById(R.id.buttonNo);
                    final Button buttonYes = dialog.findViewById(R.id.buttonYes);

                    context.setBodyBackgroundStyle(dialogBG);

                    // Each button swaps between the normal and focus styles as D-pad focus moves.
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

                    // The app entry is looked up by the same map id string; when none exists the
                    // icon and description keep layout defaults and Yes reports the missing app.
                    ApplicationAppModel appModelList = ApplicationAppModel.getAppItem(String.valueOf(mDataItem.getEpg_map_id()));

                    if (appModelList != null) {
                        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_action_bird).error(R.drawable.ic_action_bird).diskCacheStrategy(DiskCacheStrategy.ALL);

                        boolean isCompleteURL = appModelList.getAppButton().startsWith("http://") || appModelList.getAppButton().startsWith("https://");

                        String url = isCompleteURL ? appModelList.getAppButton() : "https://control.vendor.example" + appModelList.getAppButton();

                        // The image loads only while the activity is running; placeholder and
                        // error use the same drawable, and DiskCacheStrategy.ALL caches both
                        // source and transformed images.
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

                    buttonYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed first, then the app is either deep-linked
                            // with mAppPause set beforehand, or a not-found message is shown and
                            // an exception with the channel details is recorded.
                            dialog.dismiss();
                            if (appModelList != null) {
                                MyApplication.mAppPause = true;
                                context.deepLinkingWinAppModel(appModelList, null, true);
                            } else if (appModelList == null) {
                                context.showMessageToUser(String.format(Locale.ENGLISH, context.getString(R.string.application_not_found_for_epg), mDataItem.getChannelName(), mDataItem.getChannelNumber() + ""));
                                ExceptionHandler.recordException(new Exception("FullChannelProgramAdapter - " + mDataItem.getChannelId() + " Channel Name:" + mDataItem.getChannelName() + " " + mDataItem));
                            }
                        }
                    });
                    // Returning true consumes the long press so the click handler does not also
                    // fire.
                    return true;
                }
            });
        }

        // DoubleClick routes a click to onSingleClick or onDoubleClick. Both classify the event
        // the same way: empty id or airing goes to a handler, not yet ended shows an upcoming
        // dialog, ended shows a message.
        viewHolders.itemView.setOnClickListener(new DoubleClick(new DoubleClickListener() {
            @Override
            public void onSingleClick(View view, int position) {

                try {
                    // The focused channel number is saved in its own try, so a failure here does
                    // not block the action below.
                    DataUtils.getInstance().setFocusedChannel(mDataItem.getChannelNumber());
                } catch (Exception e) {
                    Logger.e(e);
                }

                try {
                    DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    // parse date to Date(even it is a string)
                    Date startTime = srcDf.parse(programEvent.getProgramstart());
                    Date endTime = srcDf.parse(programEvent.getProgramend());
                    Calendar calendar = Calendar.getInstance();
                    Date now = calendar.getTime();

                    // An event with an empty id is treated as current whatever its times, but the
                    // times are parsed above, so a bad time string still ends in the catch and
                    // nothing happens.
                    if (programEvent.getId().isEmpty()) {
                        handleCurrentProgram(programEvent);
                        return;
                    }

                    // Example with start 10:00 and end 11:00: at 10:30 the channel is tuned, at
                    // 09:00 the upcoming dialog opens, at 11:15 the ended message appears.
                    boolean isBoolean = MasterActivity.isNowInBetween(startTime, endTime);
                    if (isBoolean) {
                        handleCurrentProgram(programEvent);
                    } else if (now.before(endTime)) { /*This is upcoming event*/
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

                        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_comman);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                        dialog.show();

                        CardView cardView = dialog.findViewById(R.id.cardView);
                        android.widget.TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                        android.widget.TextView dialogInfo = dialog.findViewById(R.id.dialogInfo);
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

                        // 12-hour clock with an AM/PM marker in the default locale, e.g. 14:05
                        // prints as 02:05 PM.
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");

                        String programDuration = sdf.format(startTime) + " - " + sdf.format(endTime);
                        dialogTitle.setText(R.string.upcoming_program);
                        // The body has three lines: title, time range, description.
                        dialogInfo.setText(programEvent.getTitle() + "\n" + programDuration + "\n" + programEvent.getDescription());

                        dialogClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    } else if (now.after(endTime)) { /*This is past event*/
                        // Ended programs get a user message and are also logged.
                        context.showMessageToUser(R.string.selected_event_ended);
                        Logger.e(new Exception("Your selected program has already ended. mDataItem=" + mDataItem + " programEvent=" + programEvent));
                    }

                } catch (Exception e) {
                    Logger.e(e);
                }
            }

            // Same classification as a single click; the only difference is that current and
            // id-less events go to handleDoubleClickProgram, which opens full-screen playback
            // instead of tuning in place.
            @Override
            public void onDoubleClick(View view, int position) {

                try {
                    DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    // parse date to Date(even it is a string)
                    Date startTime = srcDf.parse(programEvent.getProgramstart());
                    Date endTime = srcDf.parse(programEvent.getProgramend());
                    Calendar calendar = Calendar.getInstance();
                    Date now = calendar.getTime();

                    if (programEvent.getId().isEmpty()) {
                        handleDoubleClickProgram(programEvent);
                        return;
                    }
                    boolean isBoolean = MasterActivity.isNowInBetween(startTime, endTime);
                    if (isBoolean) {
                        handleDoubleClickProgram(programEvent);
                    } else if (now.before(endTime)) { /*This is upcoming event*/
                        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_comman);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                        dialog.show();

                        CardView cardView = dialog.findViewById(R.id.cardView);
                        android.widget.TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                        android.widget.TextView dialogInfo = dialog.findViewById(R.id.dialogInfo);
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

                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");

                        String programDuration = sdf.format(startTime) + " - " + sdf.format(endTime);
                        dialogTitle.setText(R.string.upcoming_program);
                        dialogInfo.setText(programEvent.getTitle() + "\n" + programDuration + "\n" + programEvent.getDescription());

                        dialogClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } else if (now.after(endTime)) { /*This is past event*/
                        context.showMessageToUser(R.string.selected_event_ended);
                        Logger.e(new Exception("Your selected program has already ended. mDataItem=" + mDataItem + " programEvent=" + programEvent));
                    }

                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }));
    }

    /**
     * getSubscribed must be non-null; "false" in any letter case shows the not-subscribed dialog,
     * any other value starts playback.
     */
    private void handleDoubleClickProgram(final ChannelEvent programEvent) {
        if (mDataItem.getSubscribed().equalsIgnoreCase("false")) {
            final Dialog dialog = new Dialog(context, R.style.DialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_comman);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            dialog.show();

            final CardView cardView = dialog.findViewById(R.id.cardView);
            android.widget.TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
            android.widget.TextView dialogInfo = dialog.findViewById(R.id.dialogInfo);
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
            // Order matters: the info bundle and the channel's stream URL, player preference, name
            // and number reach the fragment before the player activity starts.
            sepgFragment.updateInfoWindowBundle(mDataItem, programEvent);

            // Stream data is fetched by channel id and turned into an edge-cache URL by the
            // activity.
            StreamDataModel streamDataModel = context.getStreamData(mDataItem.getChannelId());

            sepgFragment.updateChannels(String.valueOf(mDataItem.getChannelId()), context.getEdgeCacheUrl(streamDataModel), String.valueOf(AppPreferences.loadPlayer(context)),
                    mDataItem.getChannelName(), String.valueOf(mDataItem.getChannelNumber()));

            Intent ic = new Intent(context, FullScreenEPGPlayerActivity.class);
            ic.putExtra("EVENT", programEvent);
            ic.putExtra("CHANNEL", mDataItem);
            ic.putExtra("INDEX", 1);
            ic.putExtra("MODE", 5);
            ic.putExtra("Source", "sideNavEpgFragment");
            ic.putExtra("COMEFROM", "SEPGFragment");
            // REORDER_TO_FRONT brings an existing player instance forward instead of stacking a
            // new one, and SINGLE_TOP reuses it if it is already on top.
            ic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ic.putExtras(ActivityOptionsCompat.makeSceneTransitionAnimation(context).toBundle());

            context.startActivity(ic);
            // Once the full-screen player is launched, the guide's own playback is flagged as not
            // playing and paused.
            sepgFragment.setPlayPause(false);
            sepgFragment.pause();
        }
    }

    /**
     * Stores the event and channel in SEPGFragment's static fields, notifies the listener if one
     * is set, then tunes the fragment using the model it has just stored.
     */
    private void handleCurrentProgram(ChannelEvent programEvent) {
        SEPGFragment.channelEvent = programEvent;
        SEPGFragment.channelDataModel = mDataItem;
        if (channelListener != null) {
            channelListener.channelSelected(mDataItem);
        }
        sepgFragment.updateChannel(SEPGFragment.channelDataModel, programEvent);
    }

    /**
     * The count is the event list size; 0 leaves the row with no cells.
     */
    @Override
    public int getItemCount() {
        return mItem.size();
    }

    /**
     * The listener can be replaced or cleared with null at any time; the handlers read the field
     * when each event fires.
     */
    public void setChannelListener(ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    /**
     * Of these callbacks, this adapter calls refreshCarousal at the top and bottom rows and
     * channelSelected when a current program is chosen.
     */
    public interface ChannelListener {
        void expandPlayer();

        void refreshCarousal(int keyCode);

        void channelFocused(ChannelDataModel mDataItem);

        void channelSelected(ChannelDataModel mDataItem);
    }

    /**
     * Caches the container and title views, and makes the cell focusable in both D-pad and touch
     * mode so the focus handlers above receive events.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout programContainer;
        protected TextView txtProgramName;

        public ViewHolder(View itemView) {
            super(itemView);
            programContainer = (LinearLayout) itemView.findViewById(R.id.programContainer);
            txtProgramName = (TextView) itemView.findViewById(R.id.txtProgramName);
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
        }
    }
}
