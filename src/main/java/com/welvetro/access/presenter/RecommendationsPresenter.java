/*
 * Builds focusable Leanback cards for detail recommendations. Each card shows a backdrop poster, a
 * decoded title with its release year and a cost line, and opens the details screen when clicked.
 * Selection goes through the overridden setSelected into updateCardBackgroundColor. That method
 * reads the shared style model held on SplashActivity, or falls back to colour resources, to
 * recolour the card, and toggles a selector view and an animation. It also changes the top padding
 * of the parent grid. The layout listener keeps each card's vertical pivot on its bottom edge.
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
import com.welvetro.access.model.yondoo.YondooDetailRecommendation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class RecommendationsPresenter extends Presenter {
    private final String TAG = RecommendationsPresenter.class.getSimpleName();

    private final MasterActivity mContext;
    private final String provider;
    /**
     * Base URL prefix for backdrop images. A bind builds CDNPoster + "/t/p/w780" + backdrop path,
     * so a base "X" and a path "/b.jpg" give "X/t/p/w780/b.jpg".
     */
    private final String CDNPoster;

    public RecommendationsPresenter(MasterActivity context, String provider, String CDNPoster) {
        mContext = context;
        this.provider = provider;
        this.CDNPoster = CDNPoster;
    }

    /**
     * Caches the child views once per card. It also holds the model stored by onBindViewHolder,
     * which the click listener reads back when the card is clicked.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        private YondooDetailRecommendation mRecommendationsModel;

        private final LinearLayout infoContainer;
        private final ImageView recommendPoster;
        private final TextView recommendName;
        private final TextView recommendCost;

        public ViewHolder(View view) {
            super(view);

            infoContainer = (LinearLayout) view.findViewById(R.id.infoContainer);
            // The info strip is set to off-white only here. Binding never recolours it, so it
            // stays off-white for the holder's whole life.
            infoContainer.setBackgroundColor(mContext.getResources().getColor(R.color.colorOffWhite, mContext.getTheme()));

            recommendPoster = (ImageView) view.findViewById(R.id.recommendPoster);
            recommendName = (TextView) view.findViewById(R.id.recommendName);
            recommendCost = (TextView) view.findViewById(R.id.recommendCost);
        }

        public YondooDetailRecommendation getMovie() {
            return mRecommendationsModel;
        }

        public void setMovie(YondooDetailRecommendation mr) {
            mRecommendationsModel = mr;
        }
    }

    @Override
    public RecommendationsPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The anonymous subclass routes every selection change through updateCardBackgroundColor
        // before the base class records the new selected state.
        BaseCardView mCardView = new BaseCardView(mContext, null, R.style.SideInfoCardStyle) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        // Because the layout is inflated with a null parent, the layout params on its root are
        // ignored when it is added to the card.
        mCardView.addView(LayoutInflater.from(mContext).inflate(R.layout.item_recommendations, null));
        // Gives a new card the unselected look. The card has no parent yet, so the grid padding
        // step is skipped.
        updateCardBackgroundColor(mCardView, false);
        mCardView.addOnLayoutChangeListener(sLayoutChangeListener);
        mCardView.setFocusable(true);

        return new RecommendationsPresenter.ViewHolder(mCardView);
    }

    private void updateCardBackgroundColor(BaseCardView view, boolean selected) {
        // Assumes the card sits directly inside a HorizontalGridView. A card that is not attached
        // yet gets null and skips the padding change.
        HorizontalGridView horizontalGridView = (HorizontalGridView) view.getParent();
        if (horizontalGridView != null) {
            // The padding change is posted so that it runs after the current pass. A selected card
            // gives the grid 32 px of top padding and an unselected one gives 0, while the left,
            // right and bottom padding are kept.
            horizontalGridView.post(() -> horizontalGridView
                    .setPadding(horizontalGridView.getPaddingLeft(),
                            selected ? 32 : 0,
                            horizontalGridView.getPaddingRight(),
                            horizontalGridView.getPaddingBottom())
            );
        }

        if (selected) {
            // The style model is needed only for the focus colour. If it exists but has no
            // globals, neither branch runs and the card keeps its previous background.
            if (SplashActivity.mStyleModel != null) {
                if (SplashActivity.mStyleModel.getGlobals() != null) {
                    StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                    StyleMovieMoreInfo styleMovieMoreInfo = SplashActivity.mStyleModel.getMovieMoreInfo();
                    StyleCastMoreInfo styleCastMoreInfo = SplashActivity.mStyleModel.getCastMoreInfo();

                    // All three style parts must be present, although only the movie more-info
                    // bottom focus colour is used. A malformed colour string makes
                    // Color.parseColor throw IllegalArgumentException.
                    if (styleBody != null && styleMovieMoreInfo != null && styleCastMoreInfo != null) {
                        view.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleMovieMoreInfo.getBottomFocusColor(), "#ec7a08")));
                    } else {
                        //Default Software
                        view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
                    }
                }
            } else {
                //Default Software
                view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
            }

            view.findViewById(R.id.recommendSelector).setVisibility(View.VISIBLE);

            // Fill-after makes the card keep the animation's end state once it finishes. The
            // unselected branch drops that state with clearAnimation.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.list_item);
            view.startAnimation(animation);
            animation.setFillAfter(true);
        } else {
            view.clearAnimation();
            view.findViewById(R.id.recommendSelector).setVisibility(View.INVISIBLE);
            view.setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkGray, mContext.getTheme()));
        }
    }

    private final View.OnLayoutChangeListener sLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Pins the pivot to the bottom edge after every layout, so any scaling from the
            // selection animation is anchored at the bottom.
            v.setPivotY(v.getMeasuredHeight());
        }
    };

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {
        ((RecommendationsPresenter.ViewHolder) viewHolder).setMovie((YondooDetailRecommendation) item);

        // The title colour and font come from the cast more-info style. Without it, the title
        // keeps the layout's own colour and font.
        if (SplashActivity.mStyleModel != null) {
            if (SplashActivity.mStyleModel.getCastMoreInfo() != null) {
                StyleCastMoreInfo styleCastMoreInfo = SplashActivity.mStyleModel.getCastMoreInfo();
                if (styleCastMoreInfo != null) {
                    ((RecommendationsPresenter.ViewHolder) viewHolder).recommendName.setTextColor(Color.parseColor(
                            MasterActivity.checkValueIsNull(styleCastMoreInfo.getBottomTextColor(), "#000000")));

                    mContext.getCustomFont(((RecommendationsPresenter.ViewHolder) viewHolder).recommendName,
                            styleCastMoreInfo.getBottomHeadingsFontFamily());
                }
            }
        }
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_action_no_poster);
        // The poster load is skipped while the activity is not running, so the view keeps its
        // placeholder or an earlier image.
        if (mContext.isActivityRunning) {
            ImageLoader.loadImageMoviePoster(mContext, CDNPoster + "/t/p/w780" +
                            ((RecommendationsPresenter.ViewHolder) viewHolder).getMovie().getBackdropPath(),
                    GenericTransitionOptions.with(R.anim.fade_in),
                    options,
                    ((RecommendationsPresenter.ViewHolder) viewHolder).recommendPoster);
        }
        //Movie Title With Year
        try {
            // URLDecoder turns "+" into a space and decodes percent escapes. A title "Up%20Town"
            // with the date "2001" shows "Up Town (2001)".
            String movTitle = URLDecoder.decode(((RecommendationsPresenter.ViewHolder) viewHolder).getMovie().getTitle(), "UTF-8");
            String relYear = " (" + URLDecoder.decode(((RecommendationsPresenter.ViewHolder) viewHolder).getMovie()
                    .getRelease_date(), "UTF-8") + ")";
            ((RecommendationsPresenter.ViewHolder) viewHolder).recommendName.setText(movTitle + relYear);
        } catch (UnsupportedEncodingException e) {
            Logger.e(e);
        }
        // Only the exact string "00.00" counts as free and shows the text alone. Any other price,
        // "0.00" included, adds a second line, for example "Rent" and "3.99" give "Rent\n$3.99".
        if (((RecommendationsPresenter.ViewHolder) viewHolder).getMovie().getPrice().equalsIgnoreCase("00.00")) {
            ((RecommendationsPresenter.ViewHolder) viewHolder).recommendCost.setText(((RecommendationsPresenter.ViewHolder) viewHolder).getMovie().getText());
        } else {
            ((RecommendationsPresenter.ViewHolder) viewHolder).recommendCost.setText(
                    ((RecommendationsPresenter.ViewHolder) viewHolder).getMovie().getText() + "\n$" +
                            ((RecommendationsPresenter.ViewHolder) viewHolder).getMovie().getPrice());
        }

        final BaseCardView baseCardView = (BaseCardView) viewHolder.view;
        // A new listener is set on every bind and replaces the one from the card's earlier item.
        baseCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String provider = "";
                // If reading the provider throws, the exception is logged and the intent gets the
                // empty string.
                try {
                    provider = ((RecommendationsPresenter.ViewHolder) viewHolder).getMovie().getProvider();
                } catch (Exception ex) {
                    Logger.e(ex);
                }
                // The COMEFROM extra is read from the hosting activity's intent and defaults to 0.
                mContext.startActivity(YFDetailsActivity.createIntentYondooForSearch(mContext, ((ViewHolder) viewHolder).getMovie().getId(),
                        provider, mContext.getIntent().getIntExtra("COMEFROM", 0)));
            }
        });
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder baseViewHolder) {
    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
    }
}
