/*
 * Shows each YondooDetailCast entry as a focusable Leanback card with a profile image, name and
 * character, and opens the cast screen for that person on click. onCreateViewHolder builds the
 * card and overrides setSelected, so each selection change runs updateCardBackgroundColor. That
 * method pads the parent grid, recolors the card and info panel, and starts or clears the lift
 * animation. onBindViewHolder stores the item in the holder, styles the texts from the shared
 * SplashActivity.mStyleModel, loads the image, URL-decodes the texts and wires the click.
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
import com.welvetro.access.activities.YFCastActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleCastMoreInfo;
import com.welvetro.access.model.style.StyleMovieMoreInfo;
import com.welvetro.access.model.yondoo.YondooDetailCast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CastPresenter extends Presenter {

    private final String TAG = CastPresenter.class.getSimpleName();
    /**
     * The host activity supplies the context for inflation and resources, the custom-font helper
     * and the isActivityRunning flag checked before image loads, and it launches the cast screen.
     */
    private final MasterActivity mContext;
    private final String provider;
    /**
     * Base for image URLs; "/t/p/w780" and the profile path are appended to it, and it is also
     * passed on to the cast screen on click.
     */
    private final String CDNPoster;

    public CastPresenter(MasterActivity context, String provider, String CDN_POSTER) {
        mContext = context;
        this.provider = provider;
        this.CDNPoster = CDN_POSTER;
    }

    /**
     * Holds the child views found once in the constructor, plus the cast entry last bound.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        private final TextView castName, castSubName;
        private final ImageView castPoster;
        private final LinearLayout castInfoContainer;
        private YondooDetailCast yondooDetailCast;

        public ViewHolder(View view) {
            super(view);
            castInfoContainer = view.findViewById(R.id.castInfoContainer);
            // Sets the info panel's off-white resting color; selection may recolor the panel, but
            // deselection resets only the outer card.
            castInfoContainer.setBackgroundColor(mContext.getResources().getColor(
                    R.color.colorOffWhite, mContext.getTheme()));
            castName = view.findViewById(R.id.castName);
            castSubName = view.findViewById(R.id.castSubName);
            castPoster = view.findViewById(R.id.castPoster);
        }

        public YondooDetailCast getMovie() {
            return yondooDetailCast;
        }

        public void setMovie(YondooDetailCast m) {
            yondooDetailCast = m;
        }
    }

    /**
     * Shared by all cards; on each layout it anchors the pivot at the bottom edge, so any scale or
     * rotation grows up from the card's base.
     */
    private final View.OnLayoutChangeListener sLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.setPivotY(v.getMeasuredHeight());
        }
    };

    @Override
    public CastPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Overriding setSelected routes Leanback's selection changes through the restyling below
        // before the default handling runs.
        BaseCardView mCardView = new BaseCardView(mContext, null, R.style.SideInfoCardStyle) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };
        // item_cast must provide castInfoContainer, castName, castSubName and castPoster for the
        // ViewHolder lookups to succeed.
        mCardView.addView(LayoutInflater.from(mContext).inflate(R.layout.item_cast, null));
        // Gives each new card the unselected look; with no parent yet, no grid padding is posted.
        updateCardBackgroundColor(mCardView, false);
        mCardView.addOnLayoutChangeListener(sLayoutChangeListener);
        mCardView.setFocusable(true);
        return new CastPresenter.ViewHolder(mCardView);
    }

    private void updateCardBackgroundColor(final BaseCardView view, boolean selected) {
        // Assumes the direct parent is a HorizontalGridView; while the card is detached, the
        // parent is null and the padding step is skipped.
        HorizontalGridView horizontalGridView = (HorizontalGridView) view.getParent();
        if (horizontalGridView != null) {
            // Deferred with post, so the grid padding changes after this call returns: top padding
            // is 32 for a selected card and 0 otherwise, and the other sides keep their values.
            horizontalGridView.post(() -> {
                horizontalGridView.setPadding(
                        horizontalGridView.getPaddingLeft(),
                        selected ? 32 : 0,  // Selected padding for top, Unselected padding for top
                        horizontalGridView.getPaddingRight(),
                        horizontalGridView.getPaddingBottom());
            });
        }
        // When selected, the card gets the configured focus color and the panel the configured
        // background only if the globals have a body and movieMoreInfo exists. Otherwise the card
        // gets colorAccent, except that a style model with null globals leaves the card color
        // unchanged.
        if (selected) {
            if (SplashActivity.mStyleModel != null){
                // Apply styles
                if (SplashActivity.mStyleModel.getGlobals()!= null) {
                    StyleBody globals = SplashActivity.mStyleModel.getGlobals().getBody();
                    StyleMovieMoreInfo movieMoreInfo = SplashActivity.mStyleModel.getMovieMoreInfo();
                    if (globals != null && movieMoreInfo != null) {
                        // Selection colors come from movieMoreInfo, while the bind-time text
                        // colors below come from castMoreInfo.
                        view.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(movieMoreInfo.getBottomFocusColor(), "#ec7a08")));
                        LinearLayout overViewContainer = view.findViewById(R.id.castInfoContainer);
                        overViewContainer.setBackgroundColor(
                                Color.parseColor(MasterActivity.checkValueIsNull(movieMoreInfo.getBottomBackgroundColor(), "#eeeeee"))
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
            // The end transform persists after the animation until deselection clears it.
            slideUp.setFillAfter(true);
        } else {
            // Clearing removes the fill-after end state, so a deselected card returns to rest and
            // turns dark gray.
            view.clearAnimation();
            view.setBackgroundColor(
                    mContext.getResources().getColor(R.color.colorDarkGray, mContext.getTheme()));
        }
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, final Object item) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Stored first, so the later steps and the click listener read the item through the
        // holder.
        viewHolder.setMovie((YondooDetailCast) item);
        // Text colors and fonts apply only when castMoreInfo exists; without it, a recycled holder
        // keeps the style from its previous bind.
        if (SplashActivity.mStyleModel != null) {
            // Apply styles
            StyleCastMoreInfo styleCastMoreInfo = SplashActivity.mStyleModel.getCastMoreInfo();
            if (styleCastMoreInfo != null) {
                viewHolder.castName.setTextColor(Color.parseColor(MasterActivity.checkValueIsNull(styleCastMoreInfo.getBottomTextColor(), "#000000")));
                viewHolder.castSubName.setTextColor(Color.parseColor(MasterActivity.checkValueIsNull(styleCastMoreInfo.getBottomTextColor(), "#000000")));
                mContext.getCustomFont(viewHolder.castName, styleCastMoreInfo.getBottomHeadingsFontFamily());
                mContext.getCustomFont(viewHolder.castSubName, styleCastMoreInfo.getBottomHeadingsFontFamily());
            }
        }

        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_action_no_poster);
        // When isActivityRunning is false, the load is skipped and the image view keeps its
        // earlier content. Example: base "B" with profile path "/p.jpg" requests
        // "B/t/p/w780/p.jpg".
        if(mContext.isActivityRunning) {
            ImageLoader.loadImageMoviePoster(
                    mContext,
                    CDNPoster +"/t/p/w780"+
                            viewHolder.getMovie().getProfilePath(),
                    GenericTransitionOptions.with(R.anim.fade_in),
                    options, viewHolder.castPoster);
        }
        // Example: a stored name "A+B%20C" is shown as "A B C".
        try {
            // Names arrive URL-encoded, so "+" and "%xx" sequences are decoded. UTF-8 is always
            // supported, so the catch does not fire for an unsupported charset; decode still
            // throws on malformed escapes or a null value, and then the raw values are shown.
            viewHolder.castName.setText(URLDecoder.decode(viewHolder.getMovie().getName(),"UTF-8"));
            viewHolder.castSubName.setText(URLDecoder.decode(viewHolder.getMovie().getCharacter(),"UTF-8"));
        } catch (UnsupportedEncodingException | IllegalArgumentException | NullPointerException e) {
            // Logs the failure, then shows the raw name and character; TextView.setText accepts
            // null and shows empty text for it.
            Logger.e(e);
            viewHolder.castName.setText(viewHolder.getMovie().getName());
            viewHolder.castSubName.setText(viewHolder.getMovie().getCharacter());
        }

        BaseCardView baseCardView = (BaseCardView) viewHolder.view;
        // The listener is replaced on every bind and reads the bound entry at click time.
        baseCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // COMEFROM from the host activity's intent, defaulting to 0, is sent to the cast
                // screen along with the person's id, the presenter's provider and the image base.
                int comFrom = mContext.getIntent().getIntExtra("COMEFROM",0);
                mContext.startActivity(YFCastActivity.createIntentCast(
                        mContext,
                        viewHolder.getMovie().getId(),
                        provider,
                        CDNPoster, comFrom
                ));
            }
        });
    }

    /**
     * Nothing is cleaned up on unbind; the image, texts and listener stay until the next bind
     * replaces them.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
    }
}
