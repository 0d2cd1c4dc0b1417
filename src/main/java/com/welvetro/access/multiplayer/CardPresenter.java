/*
 * Builds and binds the leanback channel cards shown in the multi-view channel row.
 * onCreateViewHolder wraps the inflated card layout in a BaseCardView whose setSelected restyles
 * the card through updateCardBackgroundColor. onBindViewHolder fills in the logo, the current
 * event (or a generated no-broadcast event), the timings and a "currently watching" status taken
 * from MultiPlayerActivity's four static channel slots, then installs key and click listeners. A
 * click calls the OnChannelSelectedListener: onRemoveChannel when the status label is shown,
 * onChannelSelected otherwise. While a channel number is being typed, a click is broadcast as a
 * DPAD_CENTER key instead.
 */
package com.welvetro.access.multiplayer;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.SearchChannelNumberHelper;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CardPresenter extends Presenter {
    private final Context mContext;
    private final MasterActivity activity;
    /**
     * Null until setOnChannelSelectedListener is called; the click handler checks for null, so
     * clicks do nothing before a listener is set.
     */
    private OnChannelSelectedListener onChannelSelectedListener;
    public interface OnChannelSelectedListener {
        void onChannelSelected(ChannelDataModel channelInfoHelper);
        void onRemoveChannel(ChannelDataModel channelInfoHelper, View view);
    }

    public void setOnChannelSelectedListener(OnChannelSelectedListener listener) {
        this.onChannelSelectedListener = listener;
    }

    /**
     * mContext is used for inflation and image loading; activity supplies resources, the channel
     * logo URL and the broadcast sender.
     */
    public CardPresenter(Context context, final MasterActivity activity) {
        mContext = context;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        // The anonymous subclass hooks setSelected so every focus change restyles the card before
        // the base class handles the selection.
        BaseCardView mCardView = new BaseCardView(mContext) {

            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };
        mCardView.setFocusable(true);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with a null parent means the layout root's XML layout params are not applied;
        // the view is then added to the card by hand.
        View view = inflater.inflate(R.layout.card_channel_layout, null);

        mCardView.addView(view);
        // Keeps the pivot at the bottom after every layout, because the size can change after the
        // listener is first attached.
        mCardView.addOnLayoutChangeListener(sLayoutChangeListener);
        // Sets the unselected look once; at this point the card has no parent yet, so the grid
        // padding step is skipped.
        updateCardBackgroundColor(mCardView, false);

        return new ViewHolder(mCardView);
    }

    private View.OnLayoutChangeListener sLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v,
                                   int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // A pivot at the measured height anchors any scaling of the card, such as the row's
            // zoom focus highlight, at its bottom edge.
            v.setPivotY(v.getMeasuredHeight());
        }
    };
    /**
     * Precondition: when the card has a parent, that parent must be a HorizontalGridView, or the
     * cast throws. Everything else is picked by the selected flag: a drawable, a status string and
     * five dimen-based font sizes in pixels.
     */
    private void updateCardBackgroundColor(final BaseCardView view, boolean selected) {
        final HorizontalGridView horizontalGridView=((HorizontalGridView)view.getParent());
        if(horizontalGridView!=null) {
            // Posted so the padding change runs after the current selection pass. The top padding
            // is 55 px after a select and 0 after a deselect; because every card sets the same
            // grid, the last posted call wins.
            horizontalGridView.post(() -> {
                horizontalGridView.setPadding(horizontalGridView.getPaddingLeft(), selected? 55 :0, horizontalGridView.getPaddingRight(), horizontalGridView.getPaddingBottom());
            });
        }
        view.setBackgroundResource(selected?R.drawable.multiview_button_focus:R.drawable.button_normal);
        TextView textView=view.findViewById(R.id.status);
        // Only a visible status, which means a channel that is currently playing, changes between
        // the remove prompt and "currently watching".
        if(textView!=null&&textView.isShown()) {
            textView.setText(selected?R.string.remove_from_multiview:R.string.currently_watching);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimensionPixelSize(selected?R.dimen.focused_status_font_size:R.dimen.normal_status_font_size));
        }
        // Each text view is optional: a missing id is skipped instead of failing.
        TextView tv=view.findViewById(R.id.channelNo);
        if (tv!=null) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimensionPixelSize(selected?R.dimen.focused_channel_no_font_size:R.dimen.normal_channel_no_font_size));
        tv=view.findViewById(R.id.eventTimings);
        if (tv!=null) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimensionPixelSize(selected?R.dimen.focused_event_timing_font_size:R.dimen.normal_event_timing_font_size));
        tv=view.findViewById(R.id.eventTitle);
        if (tv!=null) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimensionPixelSize(selected?R.dimen.focused_event_title_font_size:R.dimen.normal_event_title_font_size));
        tv=view.findViewById(R.id.channelName);
        if (tv!=null) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimensionPixelSize(selected?R.dimen.focused_channel_name_font_size:R.dimen.normal_channel_name_font_size));

    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {
        BaseCardView baseCardView=(BaseCardView) viewHolder.view;
        final ChannelDataModel model = (ChannelDataModel) item;
        String imageUrl = activity.getChannelLogoUrl(model);
        // The card's tag holds the logo URL of the channel it was last bound to.
        baseCardView.setTag(imageUrl);
        ViewHolder viewHolder1 = ((ViewHolder) viewHolder);
        ViewGroup.LayoutParams layoutParams = viewHolder1.channelLogo.getLayoutParams();
        // The logo always gets the focused size, whatever the selection state, and the same width
        // and height go to override so Glide decodes at that size.
        layoutParams.width= (int) activity.getResources().getDimension(R.dimen.focused_channel_logo_width);
        layoutParams.height= (int) activity.getResources().getDimension(R.dimen.focused_channel_logo_height);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_action_bird)
                .override(layoutParams.width, layoutParams.height)
                .error(R.drawable.ic_action_bird);
        ImageLoader.loadImage(mContext, imageUrl, GenericTransitionOptions.with(R.anim.fade_in), options, viewHolder1.channelLogo);

        RequestOptions options1 = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_action_bird)
                .error(R.drawable.ic_action_bird);
        // Looks up the event running now for this channel. When there is none, a no-broadcast
        // event is made that spans DbManager's start and end times around the current moment.
        ChannelEvent channelEvent = DbManager.getInstance().getCurrentEvent(model.getChannelId(), new Date().getTime());
        if(channelEvent==null){
            long currentTime = Calendar.getInstance().getTimeInMillis();
            channelEvent=MasterActivity.generateNoBroadcastingEvent(mContext,DbManager.getStartTime(currentTime),DbManager.getEndTime(currentTime),model.getChannelId().intValue());
        }
        // A failure while loading the poster is logged, so the rest of the card is still bound.
        try {

            String url = channelEvent.getPoster();
            ImageLoader.loadImage(mContext, url, GenericTransitionOptions.with(R.anim.fade_in), options1, viewHolder1.eventLogo);

        } catch (Exception e) {
            Logger.e(e);
        }
        viewHolder1.setChannelInfoHelper(model);
        // The status is hidden first, so a recycled card does not keep an old label; imgBackground
        // then copies whatever visibility setStatusView chose.
        viewHolder1.status.setVisibility(View.GONE);
        setStatusView(model,viewHolder1.status);
        viewHolder1.imgBackground.setVisibility(viewHolder1.status.getVisibility());
        viewHolder1.channelName.setText(model.getChannelName());
        // Joining with an empty string gives setText text, instead of a number that setText could
        // treat as a resource id.
        viewHolder1.channelNo.setText("" + model.getChannelNumber());

        if (channelEvent != null) {

            viewHolder1.eventTitle.setText(channelEvent.getTitle());

            try {
                // "HH" is the 24-hour hour and "a" adds the AM/PM marker, so 13:30 to 14:00 shows
                // as "13:30 PM - 14:00 PM"; the default locale is used.
                String dateFormat = "HH:mm a";

                SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
                String eventStart = sf.format(Long.valueOf(channelEvent.getEventStart()));
                String eventEnd = sf.format(Long.valueOf(channelEvent.getEventEnd()));
                viewHolder1.eventTimings.setText(eventStart + " - " + eventEnd);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        // Digit and DPAD_CENTER key-downs are forwarded as a package-only ".keyListener"
        // broadcast, but only while sbChannelChanger exists. Returning false lets the key go on to
        // normal handling, so DPAD_CENTER can still click the card.
        baseCardView.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if(SearchChannelNumberHelper.sbChannelChanger!=null)
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8:
                    case KeyEvent.KEYCODE_9:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        activity.sendBroadcast(new Intent(activity.getPackageName()+".keyListener").putExtra("keyCode",keyCode).setPackage(activity.getPackageName()));
                        break;

                }
            }
            return false;
        });
        baseCardView.setOnClickListener(view -> {
            final View view1 = view;
            final ChannelDataModel channelDataModel = model;
            TextView textView=view1.findViewById(R.id.status);
            View imgBackground=view1.findViewById(R.id.imgBackground);
            // When typed digits are pending, the click confirms the channel number entry and skips
            // both select and remove.
            if(SearchChannelNumberHelper.sbChannelChanger!=null&&SearchChannelNumberHelper.sbChannelChanger.length()>0){
                activity.sendBroadcast(new Intent(activity.getPackageName()+".keyListener").putExtra("keyCode",KeyEvent.KEYCODE_DPAD_CENTER).setPackage(activity.getPackageName()));
                return;
            }
            // A visible status marks a channel that is playing. The label and background are
            // hidden before onRemoveChannel runs, and only when a listener exists.
            if (textView != null && textView.isShown()) {
                Logger.e("Multiplayer CardPresenter onClick()-> for Remove "+onChannelSelectedListener);

                if (null != onChannelSelectedListener) {
                    textView.setVisibility(View.GONE);
                    imgBackground.setVisibility(View.GONE);
                    onChannelSelectedListener.onRemoveChannel(channelDataModel,view1);
                }
            } else {
                Logger.e("Multiplayer CardPresenter onClick()-> for channel selection"+onChannelSelectedListener);

                if (onChannelSelectedListener != null)
                    onChannelSelectedListener.onChannelSelected(channelDataModel);
            }
        });
    }

    /**
     * Shows "currently watching" when the channel id equals the id of any of the four static
     * slots; matching more than one slot gives the same result. The bound model's channel id must
     * be non-null.
     */
    private void setStatusView(ChannelDataModel channelDataModel,TextView textView) {
        textView.setVisibility(View.GONE);

        if(MultiPlayerActivity.channelDataModel1!=null&&channelDataModel.getChannelId().equals(MultiPlayerActivity.channelDataModel1.getChannelId())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.currently_watching);
        }
        if(MultiPlayerActivity.channelDataModel2!=null&&channelDataModel.getChannelId().equals(MultiPlayerActivity.channelDataModel2.getChannelId())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.currently_watching);
        }
        if(MultiPlayerActivity.channelDataModel3!=null&&channelDataModel.getChannelId().equals(MultiPlayerActivity.channelDataModel3.getChannelId())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.currently_watching);
        }
        if(MultiPlayerActivity.channelDataModel4!=null&&channelDataModel.getChannelId().equals(MultiPlayerActivity.channelDataModel4.getChannelId())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.currently_watching);
        }
    }

    @Override
    public void onUnbindViewHolder(final Presenter.ViewHolder viewHolder) {
    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
    }

    /**
     * Looks up each subview once, when the holder is created, so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        /**
         * Holds the model from the most recent bind.
         */
        private ChannelDataModel channelInfoHelper;
        private final ImageView eventLogo;
        private final ImageView channelLogo;
        private final TextView eventTimings;
        private final TextView eventTitle;
        private final TextView status;
        private final TextView channelName;
        private final TextView channelNo;
        private final ImageView imgBackground;
        public ViewHolder(View view) {
            super(view);
            eventLogo = (ImageView) view.findViewById(R.id.eventLogo);
            channelLogo = (ImageView) view.findViewById(R.id.channelLogo);
            eventTimings = (TextView) view.findViewById(R.id.eventTimings);
            eventTitle = (TextView) view.findViewById(R.id.eventTitle);
            status = (TextView) view.findViewById(R.id.status);
            channelName = (TextView) view.findViewById(R.id.channelName);
            channelNo = (TextView) view.findViewById(R.id.channelNo);
            imgBackground = (ImageView) view.findViewById(R.id.imgBackground);
        }

        public ChannelDataModel getChannelInfoHelper() {
            return channelInfoHelper;
        }

        public void setChannelInfoHelper(ChannelDataModel channelInfoHelper) {
            this.channelInfoHelper = channelInfoHelper;
        }
    }

}
