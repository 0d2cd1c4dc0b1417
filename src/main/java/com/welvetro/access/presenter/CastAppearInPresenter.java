/*
 * Shows each CastInfoAppearsIn item as a focusable Leanback card with a poster, title, provider
 * and year, and opens the details screen for that item on click. onCreateViewHolder builds the
 * card and overrides setSelected, so every selection change goes through
 * updateCardBackgroundColor. That method pads the parent grid, recolors the card and starts or
 * clears the lift animation. onBindViewHolder reads colors and fonts from the shared
 * SplashActivity.mStyleModel, loads the poster into the holder's ImageView and wires the click.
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
import com.welvetro.access.model.cast.CastInfoAppearsIn;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleCastMoreInfo;
import com.welvetro.access.model.style.StyleMovieMoreInfo;

public class CastAppearInPresenter extends Presenter {

    private final String TAG = CastAppearInPresenter.class.getSimpleName();
    /**
     * This activity serves as the context for inflation, resources and image loading, supplies the
     * custom-font helper and the launching intent, and starts the details activity.
     */
    private final MasterActivity mContext;
    private final String provider;
    /**
     * Base for poster URLs; onBindViewHolder appends "/t/p/w780" and the item's poster path to it.
     */
    private final String poster;

    public CastAppearInPresenter(MasterActivity context, String provider, String poster) {
        mContext = context;
        this.provider = provider;
        this.poster = poster;
    }

    /**
     * Holds the card's child views, looked up once in the constructor, and the item last bound to
     * it.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        private final ImageView appearsInPoster;
        private final TextView appearsInName, appearsInProvider, appearsInYear;
        private final LinearLayout infoContainer;
        private CastInfoAppearsIn castInfoAppearsIn;

        public ViewHolder(View view) {
            super(view);
            appearsInPoster = view.findViewById(R.id.appearsInPoster);
            appearsInName = view.findViewById(R.id.appearsInName);
            appearsInProvider = view.findViewById(R.id.appearsInProvider);
            appearsInYear = view.findViewById(R.id.appearsInYear);

            infoContainer = view.findViewById(R.id.infoContainer);
            // Sets the info panel's off-white resting color; the selected branch of
            // updateCardBackgroundColor may replace it with the styled bottom background, and
            // deselection does not restore it.
            infoContainer.setBackgroundColor(mContext.getResources().getColor(
                    R.color.colorOffWhite, mContext.getTheme()));
        }

        public CastInfoAppearsIn getMovie() {
            return castInfoAppearsIn;
        }

        public void setMovie(CastInfoAppearsIn m) {
            castInfoAppearsIn = m;
        }
    }

    /**
     * One listener is shared by every card this presenter creates, so it keeps no per-card state.
     */
    private final View.OnLayoutChangeListener sLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Moves the pivot to the bottom edge so any scale or rotation on the card grows up
            // from its base; it is reset on each layout because the measured height can change.
            v.setPivotY(v.getMeasuredHeight());
        }
    };

    @Override
    public CastAppearInPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The anonymous subclass makes every selection change that Leanback drives restyle the
        // card before the default selection handling runs.
        BaseCardView mCardView = new BaseCardView(mContext, null, R.style.SideInfoCardStyle) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };
        // The inflated layout must contain every id the ViewHolder looks up, including
        // infoContainer, or the constructor's setBackgroundColor call fails on a null view.
        mCardView.addView(LayoutInflater.from(mContext).inflate(R.layout.item_appears_in, null));
        // Starts each new card in the unselected look; the card has no parent yet, so the grid
        // padding step is skipped.
        updateCardBackgroundColor(mCardView, false);
        mCardView.addOnLayoutChangeListener(sLayoutChangeListener);
        mCardView.setFocusable(true);
        return new CastAppearInPresenter.ViewHolder(mCardView);
    }

    private void updateCardBackgroundColor(final BaseCardView view, boolean selected) {
        // The card is expected to sit directly inside a HorizontalGridView; a null parent just
        // skips the padding change.
        HorizontalGridView horizontalGridView = (HorizontalGridView) view.getParent();
        if (horizontalGridView != null) {
            // Posted to the grid's queue so the padding changes after this setSelected call
            // returns; the lambda captures the selected flag, giving a top padding of 32 when
            // selected and 0 otherwise.
            horizontalGridView.post(() -> {
                horizontalGridView.setPadding(
                        horizontalGridView.getPaddingLeft(),
                        selected ? 32 : 0,  // Selected padding for top, Unselected padding for top
                        horizontalGridView.getPaddingRight(),
                        horizontalGridView.getPaddingBottom());
            });
        }
        // If the style model's globals have a body and movieMoreInfo exists, the card gets the
        // configured focus color and the panel the configured background. Otherwise the card gets
        // colorAccent, with one exception: when a style model exists but its globals are null, the
        // card color is left unchanged.
        if (selected) {
            if (SplashActivity.mStyleModel != null){
                // Apply styles
                if (SplashActivity.mStyleModel.getGlobals()!= null){
                    StyleBody globals = SplashActivity.mStyleModel.getGlobals().getBody();
                    StyleMovieMoreInfo movieMoreInfo = SplashActivity.mStyleModel.getMovieMoreInfo();
                    if(globals != null && movieMoreInfo != null) {
                        // checkValueIsNull receives the configured value and a hex fallback;
                        // Color.parseColor throws IllegalArgumentException on any string it cannot
                        // read as a color.
                        view.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(movieMoreInfo.getBottomFocusColor(), "#ec7a08")));
                        LinearLayout overViewContainer = view.findViewById(R.id.infoContainer);
                        overViewContainer.setBackgroundColor(
                                Color.parseColor(MasterActivity.checkValueIsNull(movieMoreInfo.getBottomBackgroundColor(),"#eeeeee"))
                        );
                    } else {
                        view.setBackgroundColor(
                                mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
                    }
                }
            } else{
                view.setBackgroundColor(
                        mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
            }
            // Animate item
            Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.list_item);
            view.startAnimation(slideUp);
            // Fill-after keeps the card in its end position after the animation, until the
            // unselected branch clears it.
            slideUp.setFillAfter(true);
        } else {
            // Clearing the animation drops the fill-after transform, so the card returns to its
            // resting position.
            view.clearAnimation();
            view.setBackgroundColor(
                    mContext.getResources().getColor(R.color.colorDarkGray, mContext.getTheme()));
        }
    }

    /**
     * Binds one CastInfoAppearsIn to a recycled holder; the image, the texts and the click
     * listener are set on every bind, because the holder may have shown another item before.
     */
    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, final Object item) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Text color and font are applied only when both castMoreInfo and movieMoreInfo exist, and
        // their values come from movieMoreInfo; otherwise the views keep the style from any
        // earlier bind.
        if (SplashActivity.mStyleModel != null){
            // Apply styles
            StyleCastMoreInfo styleCastMoreInfo = SplashActivity.mStyleModel.getCastMoreInfo();
            if(styleCastMoreInfo != null) {
                StyleMovieMoreInfo movieMoreInfo = SplashActivity.mStyleModel.getMovieMoreInfo();
                if (movieMoreInfo != null) {
                    viewHolder.appearsInName.setTextColor(Color.parseColor(MasterActivity.checkValueIsNull(movieMoreInfo.getBottomTextColor(),"#000000")));
                    mContext.getCustomFont(viewHolder.appearsInName, movieMoreInfo.getBottomHeadingsFontFamily());

                    viewHolder.appearsInProvider.setTextColor(Color.parseColor(MasterActivity.checkValueIsNull(movieMoreInfo.getBottomTextColor(),"#000000")));
                    mContext.getCustomFont(viewHolder.appearsInProvider, movieMoreInfo.getBottomHeadingsFontFamily());

                    viewHolder.appearsInYear.setTextColor(Color.parseColor(MasterActivity.checkValueIsNull(movieMoreInfo.getBottomTextColor(),"#000000")));
                    mContext.getCustomFont(viewHolder.appearsInYear, movieMoreInfo.getBottomHeadingsFontFamily());
                }
            }
        }
        viewHolder.setMovie((CastInfoAppearsIn) item);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_action_no_poster_vertical);
        // While the activity is finishing, the load is skipped and the poster view keeps what it
        // showed before. Example: poster "B" with poster path "/x.jpg" requests
        // "B/t/p/w780/x.jpg".
        if(!mContext.isFinishing()) {
            ImageLoader.loadImageMoviePoster(
                    mContext, poster +"/t/p/w780"+
                    viewHolder.getMovie().getPosterPath(),
                    GenericTransitionOptions.with(R.anim.fade_in), options, viewHolder.appearsInPoster);
        }
        viewHolder.appearsInName.setText(viewHolder.getMovie().getTitle());
        viewHolder.appearsInProvider.setText(viewHolder.getMovie().getProvider());
        viewHolder.appearsInYear.setText(viewHolder.getMovie().getYear());

        BaseCardView baseCardView = (BaseCardView) viewHolder.view;
        // The listener is replaced on each bind and reads getMovie at click time, so it opens the
        // item that is bound when the click happens.
        baseCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String provider = viewHolder.getMovie().getProvider();
                // COMEFROM is copied from the intent that started the host activity, defaulting to
                // 0, and passed to the details screen along with the item's id and its own
                // provider.
                int comFrom = mContext.getIntent().getIntExtra("COMEFROM",0);
                mContext.startActivity(YFDetailsActivity.createIntentYondooForSearch(mContext, viewHolder.getMovie().getId(), provider,comFrom));
            }
        });
    }

    /**
     * Nothing is released on unbind; the poster, texts and click listener remain until the next
     * bind overwrites them.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {

    }
}
