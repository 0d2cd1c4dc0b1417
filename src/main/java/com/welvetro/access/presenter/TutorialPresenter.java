/*
 * Builds the Leanback cards for tutorial videos, each card showing a poster, a title and a
 * subtitle. A card's setSelected override restyles it: on focus it notifies the optional
 * TutorialListener, applies the tutorial style's border color and padding, and animates. On blur
 * it turns dark gray and stops the video in YFActivity.videoCardView. Binding stores the tutorial
 * Item in the holder and the view tag, loads the poster and sets a double-click action that pauses
 * the EPG player by broadcast and opens the full-screen player.
 */
package com.welvetro.access.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.FullScreenVideoPlayerActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.TutorialsActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.DoubleClick;
import com.welvetro.access.comman.DoubleClickListener;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.style.StyleTutorials;
import com.welvetro.access.model.tutorials.Item;

public class TutorialPresenter extends Presenter {
    /**
     * Optional; when null, focus changes are not reported.
     */
    private TutorialListener tutorialListener;

    public void setTutorialListener(TutorialListener tutorialListener) {
        this.tutorialListener = tutorialListener;
    }

    /**
     * The activity passed to this presenter's constructor.
     */
    private MasterActivity mContext;

    /**
     * Receives the card view each time a card gains selection.
     */
    public interface TutorialListener {
        void itemFocusChanged(View view);
    }

    public TutorialPresenter(MasterActivity context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // setSelected is overridden so that restyling, and the listener call, run before the base
        // class records the new state.
        BaseCardView mCardView = new BaseCardView(mContext, null, R.style.SideInfoCardStyle) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };
        // Clickable and focusable so that D-pad selection and the double-click handler reach the
        // card.
        mCardView.setClickable(true);
        mCardView.setFocusable(true);
        mCardView.addView(LayoutInflater.from(mContext).inflate(R.layout.item_tutorial, null));
        // Starts each new card in the unselected look. With no parent yet, no grid padding is
        // touched, and the video in YFActivity.videoCardView is stopped if one exists.
        updateCardBackgroundColor(mCardView, false);
        mCardView.addOnLayoutChangeListener(sLayoutChangeListener);

        return new ViewHolder(mCardView);
    }

    /**
     * Restyles a card and its parent grid for its focus state. On focus the card takes the style's
     * border color and padding and plays a retained animation; on blur the animation is cleared,
     * the card turns dark gray and the shared video card stops.
     */
    private void updateCardBackgroundColor(final BaseCardView view, final boolean selected) {
        HorizontalGridView horizontalGridView = (HorizontalGridView) view.getParent();
        if (horizontalGridView != null) {
            // Runs in a later loop turn, giving the grid 32 px of top padding while a card is
            // selected and 0 otherwise.
            horizontalGridView.post(() -> horizontalGridView.setPadding(horizontalGridView.getPaddingLeft(),
                    selected ? 32 : 0, horizontalGridView.getPaddingRight(),
                    horizontalGridView.getPaddingBottom()));
        }
        if (selected) {
            // The listener is told first, before any styling is applied.
            if (tutorialListener != null && selected) tutorialListener.itemFocusChanged(view);
            if (SplashActivity.mStyleModel != null) {
                if (SplashActivity.mStyleModel.getGlobals() != null) {
                    StyleTutorials styleTutorials = SplashActivity.mStyleModel.getTutorials();
                    if (styleTutorials != null) {
                        // The color string is the tutorials style's poster focus border color,
                        // passed through checkValueIsNull with a hex default.
                        view.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(
                                styleTutorials.getPosterFocusBorderColor(), "#ec7a08")));
                    } else {
                        view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent,
                                mContext.getTheme()));
                    }
                    // Focus border width is given like "4px ..."; use it as the card padding
                    if (styleTutorials != null && styleTutorials.getPosterFocusBorderWidth() != null) {
                        String px = styleTutorials.getPosterFocusBorderWidth().split(" ")[0].replace(
                                "px", "");

                        try {
                            // Example: "4px solid" splits to "4px", then becomes "4", giving 4 px
                            // padding on every side. Something like "4.5px" fails parseInt and is
                            // logged, and the padding stays as it was.
                            view.setPadding(Integer.parseInt(px), Integer.parseInt(px),
                                    Integer.parseInt(px), Integer.parseInt(px));
                        } catch (NumberFormatException e) {
                            Logger.e(e);
                        }
                    }
                }
            } else {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent,
                        mContext.getTheme()));
            }

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.list_item);
            view.startAnimation(animation);
            // Fill-after keeps the animated transform until clearAnimation on blur.
            animation.setFillAfter(true);
        } else {
            view.clearAnimation();
            view.setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkGray,
                    mContext.getTheme()));
            // Blurring any tutorial card stops the shared video preview, if one exists.
            if (YFActivity.videoCardView != null) YFActivity.videoCardView.stopVideo();
        }
    }

    private final View.OnLayoutChangeListener sLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(
                View v,
                int left,
                int top,
                int right,
                int bottom,
                int oldLeft,
                int oldTop,
                int oldRight,
                int oldBottom) {
            // Anchors the focus animation's pivot at the bottom edge after each layout.
            v.setPivotY(v.getMeasuredHeight());
        }
    };

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {
        ((ViewHolder) viewHolder).setItem((Item) item);
        // The Item is also set as the view's tag, so code holding only the view can recover the
        // tutorial.
        viewHolder.view.setTag(((ViewHolder) viewHolder).getItem());

        ((ViewHolder) viewHolder).title.setText(((ViewHolder) viewHolder).getItem().getTitle());
        ((ViewHolder) viewHolder).description.setText(((ViewHolder) viewHolder).getItem().getSubtitle());

        // A single click is ignored; only a double click, as reported by DoubleClick, starts
        // playback.
        viewHolder.view.setOnClickListener(new DoubleClick(new DoubleClickListener() {
            @Override
            public void onSingleClick(View view, int position) {

            }

            @Override
            public void onDoubleClick(View view, int position) {
                Item tutorial = ((ViewHolder) viewHolder).getItem();
                // The broadcast is limited to this app's package, and it pauses any EPG playback
                // before the full-screen player opens.
                mContext.sendBroadcast(new Intent("ACTION_EPG_PLAYER_PAUSE").setPackage(mContext.getPackageName()));
                // Passes the video URL, the title and the origin name; the controller is not
                // hidden. NO_HISTORY keeps the player off the back stack once the user leaves it.
                mContext.startActivity(new Intent(mContext, FullScreenVideoPlayerActivity.class)
                        .putExtra("PLAYBACK_URL", tutorial.getVideo())
                        .putExtra("TITLE", tutorial.getTitle())
                        .putExtra("COMEFROM", TutorialsActivity.class.getSimpleName())
                        .putExtra("isHideController", false)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
            }
        }));

        // DiskCacheStrategy.ALL tells Glide to cache both the source image and the transformed
        // result on disk.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_action_no_poster_vertical)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        try {
            // Empty posters are skipped, so only the placeholder set in the options is shown.
            // Exceptions, such as one from a null poster string, are caught and logged so that
            // binding still completes.
            if (!((ViewHolder) viewHolder).getItem().getPoster().equalsIgnoreCase(""))
                ImageLoader.loadImagecenterCrop(mContext, ((ViewHolder) viewHolder).getItem().getPoster(),
                        GenericTransitionOptions.with(R.anim.fade_in), options, ((ViewHolder) viewHolder).poster);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    /**
     * Inner class holding the card's text and image views and the currently bound tutorial.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        private final TextView title;
        private final TextView description;
        private final ImageView poster;
        private Item tutorialItem;
        private LinearLayout posterContainer;

        public ViewHolder(View view) {
            super(view);

            // Looked up but not used by the code shown here.
            posterContainer = view.findViewById(R.id.posterContainer);
            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
            poster = (ImageView) view.findViewById(R.id.poster);
        }

        public Item getItem() {
            return tutorialItem;
        }

        public void setItem(Item movie) {
            this.tutorialItem = movie;
        }
    }
}
