/*
 * Builds the Leanback cards for a row of similar titles, each card showing a poster and a caption.
 * onCreateViewHolder wraps the item_similar layout in a BaseCardView and overrides its setSelected
 * so that every focus change restyles the card. onBindViewHolder stores a YondooDetailSimilar in
 * the holder, styles the caption from the shared static SplashActivity.mStyleModel, loads the
 * poster from the CDN base and sets a click that opens the detail screen. Selection styling also
 * changes the top padding of the parent HorizontalGridView and runs a focus animation.
 */
package com.welvetro.access.presenter;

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
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleCastMoreInfo;
import com.welvetro.access.model.style.StyleMovieMoreInfo;
import com.welvetro.access.model.yondoo.YondooDetailSimilar;

public class SimilarPresenter extends Presenter {
    /**
     * Hosting activity; used for inflation, resources, fonts, the running check before image loads
     * and for starting the detail activity.
     */
    private final MasterActivity mContext;

    private final String TAG = SimilarPresenter.class.getSimpleName();
    private final String provider;
    /**
     * Base URL that each poster path is appended to in onBindViewHolder.
     */
    private final String CDNPoster;

    public SimilarPresenter(MasterActivity context, String provider, String CDNPoster) {
        this.mContext = context;
        this.provider = provider;
        this.CDNPoster = CDNPoster;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // setSelected is overridden so that restyling runs before the base class updates its own
        // selected state, on every focus change the grid reports.
        BaseCardView mCardView = new BaseCardView(mContext, null, R.style.SideInfoCardStyle) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };
        mCardView.addView(LayoutInflater.from(mContext).inflate(R.layout.item_similar, null));

        // Applies the unselected look at once, so a new card starts dark gray before it is ever
        // focused.
        updateCardBackgroundColor(mCardView, false);
        // The listener re-anchors the pivot after each layout, so animations stay aligned when the
        // card's size changes.
        mCardView.addOnLayoutChangeListener(sLayoutChangeListener);
        mCardView.setFocusable(true);
        return new ViewHolder(mCardView);
    }

    /**
     * Restyles a card for its focus state and nudges the enclosing grid. When selected, the card
     * takes the style model's color, falling back to colorAccent, and a retained focus animation
     * starts. When unselected, the animation is cleared and the card turns dark gray.
     */
    private void updateCardBackgroundColor(final BaseCardView view, final boolean selected) {
        final HorizontalGridView horizontalGridView = (HorizontalGridView) view.getParent();
        if (horizontalGridView != null) {
            // Posted so the padding change runs in a later message-loop turn, not inside
            // setSelected; the top padding is 32 px while a card is selected and 0 otherwise. The
            // parent is null before the card is attached, and then this step is skipped.
            horizontalGridView.post(() -> horizontalGridView.setPadding(horizontalGridView.getPaddingLeft(),
                    selected ? 32 : 0, horizontalGridView.getPaddingRight(),
                    horizontalGridView.getPaddingBottom()));
        }
        if (selected) {
            if (SplashActivity.mStyleModel != null) {
                if (SplashActivity.mStyleModel.getGlobals() != null) {
                    StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                    StyleMovieMoreInfo styleMovieMoreInfo =
                            SplashActivity.mStyleModel.getMovieMoreInfo();
                    StyleCastMoreInfo styleCastMoreInfo =
                            SplashActivity.mStyleModel.getCastMoreInfo();

                    // All three style sections must be present to use the themed color, even
                    // though only the movie section's color is read.
                    if (styleBody != null && styleMovieMoreInfo != null &&
                            styleCastMoreInfo != null) {

                        // The color string comes from the movie-more-info bottom focus color,
                        // passed through checkValueIsNull with a hex default, then parsed by
                        // Color.parseColor.
                        view.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(
                                styleMovieMoreInfo.getBottomFocusColor(), "#ec7a08")));
                    } else {
                        view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent,
                                mContext.getTheme()));
                    }
                }
            } else {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent,
                        mContext.getTheme()));
            }
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.list_item);
            view.startAnimation(animation);
            // With fill-after set, the animation's final transform stays on the card until
            // clearAnimation runs on deselect.
            animation.setFillAfter(true);
        } else {
            view.clearAnimation();
            view.setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkGray,
                    mContext.getTheme()));
        }
    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {
        ((ViewHolder) viewHolder).setMovie((YondooDetailSimilar) item);
        if (SplashActivity.mStyleModel != null) {
            if (SplashActivity.mStyleModel.getCastMoreInfo() != null) {
                StyleCastMoreInfo styleCastMoreInfo = SplashActivity.mStyleModel.getCastMoreInfo();
                if (styleCastMoreInfo != null) {
                    ((ViewHolder) viewHolder).similarName
                            .setTextColor(Color.parseColor(MasterActivity.checkValueIsNull(
                                    styleCastMoreInfo.getBottomTextColor(), "#000000")));
                    mContext.getCustomFont(((ViewHolder) viewHolder).similarName,
                            styleCastMoreInfo.getBottomHeadingsFontFamily());
                }
            }
        }

        // The placeholder shows until Glide delivers the poster, or if the load fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_action_no_poster_vertical);

        // The request is skipped while the activity is not running. The URL is the CDN base, then
        // /t/p/w780, then the poster path; e.g. base B and path /x.jpg give B/t/p/w780/x.jpg.
        if (mContext.isActivityRunning)
            ImageLoader.loadImageMoviePoster(mContext, CDNPoster + "/t/p/w780" +
                    ((ViewHolder) viewHolder).getMovie().getPosterPath(), GenericTransitionOptions.with(
                    R.anim.fade_in), options, ((ViewHolder) viewHolder).similarPoster);

        ((ViewHolder) viewHolder).similarName.setText(((ViewHolder) viewHolder).getMovie().getCaption());

        BaseCardView baseCardView = (BaseCardView) viewHolder.view;
        // The listener is replaced on each bind, so a recycled card always opens the title it
        // currently holds.
        baseCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If reading the provider throws, the error is logged and an empty provider is
                // sent instead.
                String provider = "";
                try {
                    provider = ((ViewHolder) viewHolder).getMovie().getProvider();
                } catch (Exception e) {
                    Logger.e(e);
                }
                // Forwards the title id, the provider and this activity's own COMEFROM int extra
                // (0 when absent) to the detail screen.
                mContext.startActivity(YFDetailsActivity.createIntentYondooForSearch(mContext,
                        ((ViewHolder) viewHolder).getMovie().getId(), provider,
                        mContext.getIntent().getIntExtra("COMEFROM", 0)));
            }
        });
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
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
            // Pivoting on the measured height anchors scale or rotation at the card's bottom edge.
            v.setPivotY(v.getMeasuredHeight());
        }
    };

    /**
     * Inner (non-static) class so it can reach mContext for the caption container's background
     * color.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        private final ImageView similarPoster;
        private final TextView similarName;
        private YondooDetailSimilar detailSimilar;
        private final LinearLayout infoContainer;

        public ViewHolder(View view) {
            super(view);
            infoContainer = view.findViewById(R.id.infoContainer);
            // The info strip's off-white background is set once per holder, not per bind.
            infoContainer.setBackgroundColor(mContext.getResources().getColor(
                    R.color.colorOffWhite, mContext.getTheme()));
            similarPoster = view.findViewById(R.id.similarPoster);
            similarName = view.findViewById(R.id.similarName);
        }

        public YondooDetailSimilar getMovie() {
            return detailSimilar;
        }

        /**
         * Called first in each bind; later steps read the title back through getMovie.
         */
        public void setMovie(YondooDetailSimilar movie) {
            this.detailSimilar = movie;
        }
    }
}
