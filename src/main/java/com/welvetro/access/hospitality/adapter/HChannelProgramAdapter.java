/*
 * A RecyclerView adapter that lays out one channel's programme events as a horizontal row of an
 * electronic programme guide and handles D-pad focus, key, click, double-click and long-press
 * actions on them. Each bound item gets a view id computed from its channel and programme index,
 * so other rows can find it through the activity with findViewById. Focus, up/down movement and
 * scroll resets go through static fields shared with HChannelAdapter and EPGFragment. Clicks
 * either tune to the airing programme through the fragment, show an upcoming-programme or
 * not-subscribed dialog, or start the full-screen player.
 */
package com.welvetro.access.hospitality.adapter;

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
import com.welvetro.access.hospitality.fragment.EPGFragment;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.model.style.StyleProgramguide;
import com.welvetro.access.preference.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the events of a single channel row. It is built with that row's RecyclerView, the
 * vertical HChannelAdapter and the owning EPGFragment, so that its handlers can move focus across
 * rows and drive playback.
 */
public class HChannelProgramAdapter extends RecyclerView.Adapter {

    public static final int MINUTES_IN_HOUR = 60;
    /**
     * The base id is generated once, when the class loads, and is shared by every instance, so ids
     * computed by getDynamicId in different rows do not collide with one another.
     */
    private static final int mInitialDynamicViewId = View.generateViewId();
    /**
     * Stays null until setChannelListener is called, and every use of it in this class is guarded
     * by a null check.
     */
    ChannelListener channelListener = null;
    /**
     * Backing list that holds the events of this row, and it is changed in place by addItems.
     */
    private final List<ChannelEvent> mItem;
    private final RecyclerView mParentGridView;
    private final ChannelDataModel mDataItem;
    private final MasterActivity context;
    private final HChannelAdapter channelAdapter;
    private final EPGFragment epgFragment;
    /**
     * Position of this channel among the rows. It is stamped onto each bound event and drives the
     * neighbour-row focus ids.
     */
    private int channelIndex = -1;

    /**
     * Besides storing its arguments, the constructor copies channelIndex into the channel model's
     * channelPosition, and the key handler later reads that field to find the rows above and
     * below.
     */
    public HChannelProgramAdapter(MasterActivity context, ChannelDataModel tvchannel, List<ChannelEvent> listProgram, RecyclerView ChannelgridView, HChannelAdapter channelAdapter, int channelIndex, EPGFragment fullNavigation) {
        this.context = context;
        this.mDataItem = tvchannel;
        this.mParentGridView = ChannelgridView;
        this.mItem = listProgram;
        this.channelAdapter = channelAdapter;
        this.channelIndex = channelIndex;
        mDataItem.channelPosition = channelIndex;
        epgFragment = fullNavigation;
    }

    // Event length in minutes expressed as a fraction of one hour
    private static float getReducingFactor(float duration) {
        // For example, a 90-minute event gives 90 / 60 = 1.5, and a 30-minute event gives 0.5.
        // onBindViewHolder multiplies this factor by the base event width.
        float pixelsPerMinute = 1 * duration / MINUTES_IN_HOUR;
        return pixelsPerMinute;
    }

    //Return New Date
    public static Date addDays(Date date, int days) {
        // The calendar uses the default time zone and locale, and add rolls months and years over,
        // so adding 1 day to 31 January gives 1 February, and a negative count moves the date
        // backwards.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * Encodes a (channel, programme) pair as a view id offset from the shared base. For example,
     * channel 2 and programme 3 give base + 20000 + 3 = base + 20003. Ids stay distinct only while
     * indexX stays below 10000.
     */
    public static int getDynamicId(int indexY, int indexX) {
        return mInitialDynamicViewId + (indexY * 10000) + indexX;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        final View v = LayoutInflater.from(context).inflate(R.layout.tv_guide_program_item, viewGroup, false);
        final ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public ChannelEvent getItem(int index) {
        return mItem.get(index);
    }

    /**
     * Drops the current last entry before appending the new batch, so the list must hold at least
     * one item, otherwise remove throws IndexOutOfBoundsException.
     */
    public void addItems(ArrayList<ChannelEvent> mItems) {
        mItem.remove(mItem.size() - 1);
        mItem.addAll(mItems);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

        // Bail out before any cast or lookup when the row has no events.
        if (mItem.isEmpty() || mItem == null) {
            return;
        }

        final ViewHolder viewHolders = (ViewHolder) holder;
        final ChannelEvent programEvent = mItem.get(pos);
        // The event object is updated in place so that listeners and later key handling can read
        // its row and column without the holder.
        programEvent.channelIndex = channelIndex;
        programEvent.programIndex = pos;
        viewHolders.itemView.setTag(programEvent);
        // The computed id lets the focus listener and the neighbouring rows find this view through
        // context.findViewById.
        viewHolders.itemView.setId(getDynamicId(programEvent.channelIndex, programEvent.programIndex));
        int upIdex = programEvent.channelIndex - 1;
        int downIdex = programEvent.channelIndex + 1;

        // Up and down always target programme 0 of the adjacent channel, and only when that
        // channel index lies inside the vertical adapter's item count, so the first and last rows
        // keep the default focus search.
        if (upIdex >= 0 && upIdex < channelAdapter.getItemCount()) {
            viewHolders.itemView.setNextFocusUpId(getDynamicId(upIdex, 0));
        }
        if (downIdex >= 0 && downIdex < channelAdapter.getItemCount()) {
            viewHolders.itemView.setNextFocusDownId(getDynamicId(downIdex, 0));
        }

        // The bind starts from the inactive background, because a recycled view may still show the
        // focused drawable.
        viewHolders.itemView.setBackgroundResource(R.drawable.epg_background_active);
        viewHolders.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the row is recorded as HChannelAdapter.selectedView, so the shared
                // scrolling code knows which row is active.
                if (hasFocus) {
                    viewHolders.itemView.setBackgroundResource(R.drawable.epg_background_focus);

                    HChannelAdapter.selectedView = mParentGridView;
                    if (mDataItem != null && programEvent != null) {
                        // Landing on the first programme of a row resets the shared horizontal
                        // scroll offset to zero.
                        if (programEvent.programIndex == 0) {
                            HChannelAdapter.scroll_offset = 0;
                        }
                        try {
                            // Programme times are parsed as "MM/dd/yyyy HH:mm:ss" in the device's
                            // default time zone, and a parse failure is logged, after which the
                            // info window is still updated below.
                            SimpleDateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            Date end = srcDf.parse(programEvent.getProgramend());
                            Calendar calendar = Calendar.getInstance();
                            Date now = calendar.getTime();
                            // Focus on a programme that has already ended is forwarded to the next
                            // programme in the same row, if that view exists, and the
                            // crash-reporting context records the details first.
                            if (now.after(end)) {
                                View nextView = context.findViewById(getDynamicId(programEvent.channelIndex, programEvent.programIndex + 1));
                                if (nextView != null) {
                                    String detail = //
                                            "Channel Info = " + mDataItem + //
                                                    " Event Data=" + programEvent + //
                                                    " Current Time=" + srcDf.format(new Date());
                                    context.setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(), "Focus", detail, context);
                                    nextView.requestFocus();
                                }
                                // The method returns even when no next view was found, so an ended
                                // programme never updates the info window or the current index.
                                return;
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                        // Only a focused programme that has not ended reaches this point; the
                        // fragment stores its position and shows its details.
                        epgFragment.setCurrentEventIndex(pos, channelIndex);
                        epgFragment.updateInfoWindow(mDataItem, programEvent);
                    } else {
                        Logger.e(new Exception("mDataItem=" + mDataItem + " programEvent=" + programEvent));
                    }
                } else {
                    viewHolders.itemView.setBackgroundResource(R.drawable.epg_background_active);
                }
            }
        });
        // Custom font, size and colour are applied only when the style model, its globals and its
        // programme-guide section are all present; otherwise the layout defaults remain.
        if (SplashActivity.mStyleModel != null) {
            if (SplashActivity.mStyleModel.getGlobals() != null) {
                StyleProgramguide styleProgramguide = SplashActivity.mStyleModel.getProgramguide();
                if (styleProgramguide != null) {
                    context.getCustomFont(viewHolders.txtProgramName, styleProgramguide.getEventFontFamily());
                    context.getCustomFontSize(viewHolders.txtProgramName, styleProgramguide.getEventFontSizeLarge());
                    context.getCustomFontColor(viewHolders.txtProgramName, styleProgramguide.getEventTextColor());
                }
            }
        }

        viewHolders.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The filter and time text views are made unfocusable on every key event, down and
                // up alike, so D-pad moves inside the grid cannot land on them. The left-key
                // branch below turns the filter view back on when it needs it.
                EPGFragment.txtProgramFilter.setFocusable(false);
                EPGFragment.txtProgramFilter.setFocusableInTouchMode(false);
                EPGFragment.txtProgramTime.setFocusable(false);
                EPGFragment.txtProgramTime.setFocusableInTouchMode(false);

                // Only key-down events are acted on, and every key-up falls through to return
                // false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    // The parent row's tag must hold an Integer row position, because the cast and
                    // unboxing would throw on any other tag or on null.
                    int position = (int) mParentGridView.getTag();
                    // Without a vertical adapter the last position counts as 0, so every row is
                    // then treated as both the top and the bottom row.
                    int lastItemPosition = channelAdapter != null ? channelAdapter.getItemCount() - 1 : 0;
                    if (channelAdapter != null && channelAdapter.isScrolling()) {
                    }
                    // For example, with 10 channels lastItemPosition is 9, so the row tagged 9
                    // counts as the bottom row and the row tagged 0 counts as the top row.
                    boolean isMoreDown = position >= lastItemPosition;
                    boolean isMoreUP = position == 0;

                    // At the bottom edge, DOWN asks the listener to refresh the carousel and
                    // returns false, so the event is not consumed and default handling still runs.
                    if (isMoreDown && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (channelListener != null)
                            channelListener.refreshCarousal(keyCode);
                        return false;
                    }

                    if (isMoreUP && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (channelListener != null)
                            channelListener.refreshCarousal(keyCode);
                        return false;
                    }

                    // DOWN first tries the next-focus id set during binding, which points at
                    // programme 0 of the channel below.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        View nextView = context.findViewById(v.getNextFocusDownId());
                        if (nextView != null) {
                            nextView.requestFocus();
                            return true;
                        } else {
                            // When that view is not found, the code looks up the view whose id is
                            // the next channel position times 20000. For example, position 4
                            // searches for id 100000. It acts only if that view is a RecyclerView.
                            int searchId = (mDataItem.channelPosition + 1) * 20000; // index => channels
                            View recyclerView = context.findViewById(searchId);

                            if (recyclerView != null && recyclerView instanceof RecyclerView) {
                                try {
                                    RecyclerView view = (RecyclerView) recyclerView;
                                    HChannelAdapter.selectedView = view;
                                    HChannelAdapter.isKEYUPDOWN = true;
                                    // Before focusing the new row, the time bar is scrolled back
                                    // by the recorded offset and every horizontal row is scrolled
                                    // to its first item, so all rows line up at the start.
                                    if (HChannelAdapter.scroll_timebaroffset > 0)
                                        HChannelAdapter.timeView.scrollBy(-HChannelAdapter.scroll_timebaroffset, 0);
                                    // This loop reads the shared static list of row RecyclerViews
                                    // owned by HChannelAdapter.
                                    for (RecyclerView list : HChannelAdapter.mHorizontalGridList) {
                                        list.scrollToPosition(0);
                                    }
                                    view.requestFocus();
                                    return true;
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // UP mirrors the DOWN branch, first trying the bound next-focus-up id of
                        // programme 0 in the channel above.
                        View nextView = context.findViewById(v.getNextFocusUpId());
                        if (nextView != null) {
                            nextView.requestFocus();
                            return true;
                        } else {
                            // The fallback searches for the previous channel position times 20000,
                            // so position 4 searches for id 60000 and position 1 searches for id
                            // 0.
                            int searchId = (mDataItem.channelPosition - 1) * 20000; // index => channels
                            View recyclerView = context.findViewById(searchId);
                            if (recyclerView != null && recyclerView instanceof RecyclerView) {
                                try {
                                    RecyclerView view = (RecyclerView) recyclerView;
                                    HChannelAdapter.selectedView = view;
                                    HChannelAdapter.isKEYUPDOWN = true;
                                    if (HChannelAdapter.scroll_timebaroffset > 0)
                                        HChannelAdapter.timeView.scrollBy(-HChannelAdapter.scroll_timebaroffset, 0);
                                    for (RecyclerView list : HChannelAdapter.mHorizontalGridList) {
                                        list.scrollToPosition(0);
                                    }
                                    view.requestFocus();
                                    return true;
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        }

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // LEFT and RIGHT clear the shared up/down flag, so the scrolling code can
                        // tell horizontal moves apart from row changes.
                        HChannelAdapter.isKEYUPDOWN = false;
                        try {
                            SimpleDateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            Date end = srcDf.parse(programEvent.getProgramend());
                            Date strt = srcDf.parse(programEvent.getProgramstart());
                            Calendar calendar = Calendar.getInstance();
                            Date now = calendar.getTime();
                            if (programEvent.programIndex >= 0) {
                                boolean isCurrentEvent = MasterActivity.isNowInBetween(strt, end);
                                // LEFT on the programme that is airing now hands focus to the
                                // filter field, turning its focusability back on first, and
                                // consumes the key. Every other horizontal move returns false and
                                // is left to the default focus search.
                                if (isCurrentEvent && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                    EPGFragment.txtProgramFilter.setFocusable(true);
                                    EPGFragment.txtProgramFilter.setFocusableInTouchMode(true);
                                    EPGFragment.txtProgramFilter.requestFocus();
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // The centre key returns whatever the fragment's channel-search OK handler
                        // reports as consumed.
                        return epgFragment.handleOKForChannelSearch();
                    }
                }
                // Unconsumed keys, all key-ups and failed fallbacks return false, so the system's
                // own focus handling proceeds.
                return false;
            }
        });

        // The item width is proportional to the event's duration in minutes.
        float duration = programEvent.getDuration();

        float factor = getReducingFactor(duration);

        // Width is the event_width dimension times duration / 60. For example, with an event_width
        // of 200px, a 45-minute event gets round(200 × 0.75) = 150px and a 2-hour event gets
        // 400px.
        int dWidth = Math.round(context.getResources().getDimension(R.dimen.event_width) * factor);


        //Set Width for each Program
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dWidth, (int) context.getResources().getDimension(R.dimen.event_height));
        // The height is the fixed event_height dimension, and left gravity keeps the items packed
        // from the start of the row.
        lp.gravity = Gravity.LEFT;
        viewHolders.itemView.setLayoutParams(lp);

        viewHolders.txtProgramName.setText(programEvent.getTitle());

        // The long-press dialog is installed only for channels whose EPG map id, as a string, is
        // in YFActivity.mAppChannelID.
        if (YFActivity.mAppChannelID.contains(String.valueOf(mDataItem.getEpg_map_id()))) {
            viewHolders.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A transparent window background lets the layout's own styled body show
                    // through.
                    final Dialog dialog = new Dialog(context, R.style.DialogTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_app_channel);
                    Window window = dialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                    // The dialog is not cancelable, so only the two buttons dismiss it.
                    dialog.setCancelable(false);
                    dialog.show();

                    LinearLayout dialogBG = (LinearLayout) dialog.findViewById(R.id.dialogBG);
                    ImageView channelIcon = (ImageView) dialog.findViewById(R.id.channelIcon);
                    TextView channelInfo = (TextView) dialog.findViewById(R.id.channelInfo);
                    TextView channelNote = (TextView) dialog.findViewById(R.id.channelNote);

                    final Button buttonNo = (Button) dialog.findViewById(R.id.buttonNo);
                    final Button buttonYes = (Button) dialog.findViewById(R.id.buttonYes);

                    context.setBodyBackgroundStyle(dialogBG);

                    context.setNormalButtonStyle(buttonNo);
                    buttonNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus)
                                context.setFocusButtonStyle(buttonNo);
                            else
                                context.setNormalButtonStyle(buttonNo);
                        }
                    });

                    context.setNormalButtonStyle(buttonYes);
                    buttonYes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus)
                                context.setFocusButtonStyle(buttonYes);
                            else
                                context.setNormalButtonStyle(buttonYes);
                        }
                    });

                    channelInfo.setTypeface(context.getFont());
                    channelNote.setTypeface(context.getFontBold());
                    buttonNo.setTypeface(context.getFont());
                    buttonYes.setTypeface(context.getFont());

                    // The app entry is looked up by the channel's EPG map id. When none is found,
                    // the icon and description keep their layout defaults and Yes reports the
                    // missing app.
                    ApplicationAppModel appModelList = ApplicationAppModel.getAppItem(String.valueOf(mDataItem.getEpg_map_id()));
                    if (appModelList != null) {
                        RequestOptions requestOptions = new RequestOptions()
                                .placeholder(R.drawable.ic_action_bird)
                                .error(R.drawable.ic_action_bird)
                                .diskCacheStrategy(DiskCacheStrategy.ALL); // cache both original & resized image

                        String imageHref;
                        // An absolute http or https button path is used as it is, and any other
                        // path is appended to the media host prefix.
                        boolean isUrl = (appModelList.getAppButton().startsWith("http://") || appModelList.getAppButton().startsWith("https://"));
                        if (isUrl)
                            imageHref = appModelList.getAppButton();
                        else
                            imageHref = "https://media.example" + appModelList.getAppButton();

                        // Image loading is skipped once the activity reports that it is no longer
                        // running.
                        if (context.isActivityRunning)
                            ImageLoader.loadImage(context, imageHref, GenericTransitionOptions.with(R.anim.fade_in), requestOptions, channelIcon);

                        // The description text is passed through the activity's stringDecode
                        // before it is shown.
                        context.stringDecode(channelInfo, appModelList.getAppDescription());

                    }

                    // No closes the dialog without side effects.
                    buttonNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    buttonYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // With an app entry, the application pause flag is set before the deep
                            // link launches the app. Otherwise the user sees a not-found message,
                            // and the channel details are recorded as an exception.
                            if (appModelList != null) {
                                MyApplication.mAppPause = true;
                                context.deepLinkingWinAppModel(appModelList, null, true);
                            } else {
                                if (appModelList == null)
                                    context.showMessageToUser(String.format(Locale.ENGLISH, context.getString(R.string.application_not_found_for_epg), mDataItem.getChannelName(), mDataItem.getChannelNumber() + ""));
                                ExceptionHandler.recordException(new Exception("ChannelProgramAdapter - " + mDataItem.getChannelId() + " Channel Name:" + mDataItem.getChannelName() + " " + mDataItem));
                            }
                        }
                    });
                    // Returning true consumes the long press, so the single-click handler does not
                    // also fire.
                    return true;
                }
            });
        }

        // DoubleClick tells single clicks and double clicks apart and routes each to its own
        // callback below.
        viewHolders.itemView.setOnClickListener(new DoubleClick(new DoubleClickListener() {
            @Override
            public void onSingleClick(View view, int position) {

                try {
                    // The focused channel number is recorded first, in its own try, so a failure
                    // there does not block the programme handling that follows.
                    DataUtils.getInstance().setFocusedChannel(mDataItem.getChannelNumber());
                } catch (Exception err) {
                    Logger.e(err);
                }

                try {
                    SimpleDateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    Date strt = srcDf.parse(programEvent.getProgramstart());
                    Date end = srcDf.parse(programEvent.getProgramend());
                    Calendar calendar = Calendar.getInstance();
                    Date today = calendar.getTime();

                    // An event with an empty id is treated as the current programme without any
                    // time check.
                    if (programEvent.getId().isEmpty()) {
                        handleCurrentProgram(programEvent);
                    } else {
                        // A programme that is airing now is tuned in the guide, a future programme
                        // opens an upcoming-programme dialog, and an ended programme shows a
                        // message and is logged.
                        boolean isCurrentTime = MasterActivity.isNowInBetween(strt, end);
                        if (isCurrentTime) {
                            handleCurrentProgram(programEvent);
                        } else {
                            if (today.before(end)) {
                                SimpleDateFormat srcDFE = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                final Dialog dialog = new Dialog(context, R.style.DialogTheme);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_comman);
                                Window window = dialog.getWindow();
                                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                                dialog.show();

                                CardView cardView = (CardView) dialog.findViewById(R.id.cardView);
                                TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                                TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialogInfo);
                                Button dialogClose = (Button) dialog.findViewById(R.id.dialogClose);

                                context.setGuideFocusStyle(cardView);

                                context.setNormalButtonStyle(dialogClose);
                                dialogClose.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    public void onFocusChange(View view, boolean hasFocus) {
                                        if (hasFocus)
                                            context.setFocusButtonStyle(dialogClose);
                                        else
                                            context.setNormalButtonStyle(dialogClose);
                                    }
                                });

                                // The dialog shows the times in 12-hour "hh:mm a" form. For
                                // example, 18:30 to 19:00 shows as "06:30 PM - 07:00 PM" in an
                                // English locale.
                                SimpleDateFormat srcDFS = new SimpleDateFormat("hh:mm a");
                                String time = srcDFS.format(strt) + " - " + srcDFS.format(end);

                                dialogTitle.setText(R.string.upcoming_program);
                                dialogInfo.setText(programEvent.getTitle() + "\n" + time + "\n" + programEvent.getDescription());

                                dialogClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            } else if (today.after(end)) {
                                // An ended programme is only reported to the user and logged, and
                                // nothing is tuned.
                                context.showMessageToUser(R.string.selected_event_ended);
                                Logger.e(new Exception("Your selected program has already ended. mDataItem=" + mDataItem + " programEvent=" + programEvent));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }

            @Override
            public void onDoubleClick(View view, int position) {
                // Double click uses the same time checks as single click, but an airing or id-less
                // programme goes to handleDoubleClickProgram, which opens the full-screen player
                // instead of tuning in place.
                try {
                    SimpleDateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    Date strt = srcDf.parse(programEvent.getProgramstart());
                    Date end = srcDf.parse(programEvent.getProgramend());
                    Calendar calendar = Calendar.getInstance();
                    Date today = calendar.getTime();

                    // As with single click, an empty event id skips the time check.
                    if (programEvent.getId().isEmpty()) {
                        handleDoubleClickProgram(programEvent);
                    } else {
                        boolean isCurrentTime = MasterActivity.isNowInBetween(strt, end);
                        if (isCurrentTime) {
                            handleDoubleClickProgram(programEvent);
                        } else {
                            // A future programme shows the same upcoming-programme dialog on
                            // double click instead of starting playback.
                            if (today.before(end)) {
                                final Dialog dialog = new Dialog(context, R.style.DialogTheme);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_comman);
                                Window window = dialog.getWindow();
                                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                                dialog.show();

                                CardView cardView = (CardView) dialog.findViewById(R.id.cardView);
                                TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                                TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialogInfo);
                                Button dialogClose = (Button) dialog.findViewById(R.id.dialogClose);

                                context.setGuideFocusStyle(cardView);

                                context.setNormalButtonStyle(dialogClose);
                                dialogClose.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    public void onFocusChange(View view, boolean hasFocus) {
                                        if (hasFocus)
                                            context.setFocusButtonStyle(dialogClose);
                                        else
                                            context.setNormalButtonStyle(dialogClose);
                                    }
                                });

                                SimpleDateFormat srcDFS = new SimpleDateFormat("hh:mm a");
                                String time = srcDFS.format(strt) + " - " + srcDFS.format(end);

                                dialogTitle.setText(R.string.upcoming_program);
                                dialogInfo.setText(programEvent.getTitle() + "\n" + time + "\n" + programEvent.getDescription());

                                dialogClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            } else if (today.after(end)) {
                                context.showMessageToUser(R.string.selected_event_ended);
                                final Exception ex = new Exception("Your selected program has already ended. mDataItem=" + mDataItem + " programEvent=" + programEvent);
                                Logger.e(ex);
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
     * Opens the full-screen player for this channel, or a not-subscribed dialog when the channel's
     * subscribed flag is "false" in any letter case.
     */
    private void handleDoubleClickProgram(ChannelEvent programEvent) {
        // The flag is compared as a string, so any value other than "false" counts as subscribed.
        if (mDataItem.getSubscribed().equalsIgnoreCase("false")) {
            final Dialog dialog = new Dialog(context, R.style.DialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_comman);
            final Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            dialog.show();

            CardView cardView = (CardView) dialog.findViewById(R.id.cardView);
            TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
            TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialogInfo);
            final Button dialogClose = (Button) dialog.findViewById(R.id.dialogClose);

            context.setGuideFocusStyle(cardView);
            context.setNormalButtonStyle(dialogClose);
            dialogClose.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus)
                        context.setFocusButtonStyle(dialogClose);
                    else
                        context.setNormalButtonStyle(dialogClose);
                }
            });

            // The dialog title and text are set only inside this repeated check, which always
            // holds in this branch.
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
            // The fragment gets the channel id, edge-cache stream URL, stored player choice, name
            // and number before the player starts.
            StreamDataModel streamDataModel = context.getStreamData(mDataItem.getChannelId());
            epgFragment.updateChannels(
                    String.valueOf(mDataItem.getChannelId()),
                    context.getEdgeCacheUrl(streamDataModel),
                    String.valueOf(AppPreferences.loadPlayer(context)),
                    mDataItem.getChannelName(),
                    String.valueOf(mDataItem.getChannelNumber()));

            // The event and channel models travel as intent extras to the full-screen EPG player.
            Intent intent = new Intent(context, FullScreenEPGPlayerActivity.class);
            intent.putExtra("EVENT", programEvent);
            intent.putExtra("CHANNEL", mDataItem);
            intent.putExtra("INDEX", 1);
            intent.putExtra("MODE", 5);
            intent.putExtra("Source", "bannerNavEpgFragment");
            intent.putExtra("COMEFROM", "EPGFragment");
            // NEW_TASK, SINGLE_TOP and REORDER_TO_FRONT bring an existing player instance forward
            // instead of stacking a new one where possible.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtras(ActivityOptionsCompat.makeSceneTransitionAnimation(context).toBundle());
            context.startActivity(intent);
            // The fragment's own playback is paused after the full-screen activity is launched, so
            // only the new player plays.
            epgFragment.setPlayPause(false);
            epgFragment.pause();
        }
    }

    /**
     * Tunes the guide to this channel and event without leaving the fragment.
     */
    private void handleCurrentProgram(ChannelEvent programEvent) {
        // The static fields are set first because the calls below read
        // EPGFragment.channelDataModel, not mDataItem.
        EPGFragment.channelEvent = programEvent;
        EPGFragment.channelDataModel = mDataItem;

        // The listener, if any, is told about the selection before the fragment switches streams.
        if (channelListener != null)
            channelListener.channelSelected(mDataItem);

        epgFragment.updateChannel(EPGFragment.channelDataModel, programEvent);

        // The stream data for the channel's id supplies the edge-cache URL passed to the fragment.
        StreamDataModel streamDataModel = context.getStreamData(EPGFragment.channelDataModel.getChannelId());

        epgFragment.updateChannels(
                String.valueOf(EPGFragment.channelDataModel.getChannelId()),
                context.getEdgeCacheUrl(streamDataModel),
                String.valueOf(AppPreferences.loadPlayer(context)),
                EPGFragment.channelDataModel.getChannelName(),
                String.valueOf(EPGFragment.channelDataModel.getChannelNumber()));
    }

    /**
     * Reports the live size of the backing list, which includes items appended by addItems.
     */
    @Override
    public int getItemCount() {
        return mItem.size();
    }

    /**
     * The listener is optional, and a null value turns off the carousel refresh and selection
     * callbacks.
     */
    public void setChannelListener(ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    /**
     * Callbacks to the owner of the grid. In this adapter, refreshCarousal fires at the top and
     * bottom edges and channelSelected fires when the current programme is clicked.
     */
    public interface ChannelListener {
        void channelSelected(ChannelDataModel currentEpgChannel);

        void channelFocused(ChannelDataModel channelDataModel);

        void refreshCarousal(int keyCode);

        void expandPlayer();
    }

    /**
     * Holds the item's views, which are looked up once per inflated layout and reused when the
     * holder is rebound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout programContainer;
        protected TextView txtProgramName;

        public ViewHolder(View v) {
            super(v);
            programContainer = (LinearLayout) v.findViewById(R.id.programContainer);
            txtProgramName = (TextView) v.findViewById(R.id.txtProgramName);
            // Items are made focusable in touch mode as well, so D-pad focus, focus listeners and
            // key listeners work for every item.
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
        }
    }
}
