/*
 * Presents each podcast as a Leanback card, and a click lets the user choose which of two
 * providers opens it through the activity's deep link. Selection changes go through
 * updateCardBackgroundColor, which recolours and animates the card, adjusts the grid's top padding
 * and notifies the optional YondooListener. Deselection also stops YFActivity's shared video card.
 * onBindViewHolder sets the provider-choice click handler and loads the poster, from the style's
 * default poster when the model has no poster path.
 */
package com.welvetro.access.presenter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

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
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.OneShotClickListener;
import com.welvetro.access.model.Franchise;
import com.welvetro.access.model.podcast.PodcastResultModel;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleWelvetro;

/**
 * Leanback card presenter for podcasts. Each instance keeps the activity passed to its
 * constructor.
 */
public class PodcastPresenter extends Presenter {
    private static final String TAG = PodcastPresenter.class.getSimpleName();
    /**
     * Activity used for inflation, dialogs, resources, image loading, franchise lookup and deep
     * linking.
     */
    private MasterActivity mContext;

    /**
     * Optional callback, told about the card that has just become selected; null means nobody is
     * notified.
     */
    private YondooListener yondooListener = null;

    public interface YondooListener {
        void itemFocusChanged(View itemView);
    }

    public void setYondooListener(YondooListener yondooListener) {
        this.yondooListener = yondooListener;
    }

    public PodcastPresenter(MasterActivity activity) {
        mContext = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        // Overriding setSelected means every selection change restyles the card before the base
        // class records the new state.
        BaseCardView mCardView = new BaseCardView(mContext, null, R.style.SideInfoCardStyle) {

            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        mCardView.setClickable(true);
        mCardView.setFocusable(true);
        mCardView.addView(LayoutInflater.from(mContext).inflate(R.layout.item_podcast, null));
        // Gives a new card the unselected look, and runs the deselect path, before it is shown.
        updateCardBackgroundColor(mCardView, false);
        mCardView.addOnLayoutChangeListener(sLayoutChangeListener);
        return new ViewHolder(mCardView);
    }

    private void updateCardBackgroundColor(BaseCardView view, boolean selected) {

        // The parent is null before the card is attached, so the padding step is skipped on the
        // initial call.
        HorizontalGridView horizontalGridView = (HorizontalGridView) view.getParent();

        if (horizontalGridView != null) {
            horizontalGridView.post(() -> {
                // Posted so it runs after the current pass: 32 pixels of top padding while
                // selected and 0 otherwise.
                horizontalGridView.setPadding(horizontalGridView.getPaddingLeft(), selected ? 32 : 0,
                        horizontalGridView.getPaddingRight(), horizontalGridView.getPaddingBottom());
            });
        }

        if (selected) {
            if (yondooListener != null) {
                yondooListener.itemFocusChanged(view);
            }

            if (SplashActivity.mStyleModel != null) {

                if (SplashActivity.mStyleModel.getGlobals() != null) {
                    StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                    if (styleBody != null) {
                        // A missing focus colour falls back to the literal hex string. When
                        // globals are null no colour is set here.
                        view.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getFocusColor(), "#ec7a08")));
                    } else {
                        view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
                    }
                }
            } else {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
            }

            // Unlike the marketplace cards, the list_item animation starts on every selection,
            // whether or not a style model is loaded.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.list_item);
            view.startAnimation(animation);
            animation.setFillAfter(true);
        } else {
            view.clearAnimation();

            view.setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkGray, mContext.getTheme()));
            // Both franchise branches stop YFActivity's static video card when one exists, so
            // moving off any podcast card stops that video.
            String mFrachise = MyApplication.loadFranchise(mContext);
            if (mFrachise.equalsIgnoreCase(Franchise.HOSPITALITY.franchise)) {
                if (YFActivity.videoCardView != null) {
                    YFActivity.videoCardView.stopVideo();
                }
            } else {
                if (YFActivity.videoCardView != null) {
                    YFActivity.videoCardView.stopVideo();
                }
            }

        }
    }

    private final View.OnLayoutChangeListener sLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            view.setPivotY(view.getMeasuredHeight());
        }
    };

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {

        ((ViewHolder) viewHolder).setMovie((PodcastResultModel) item);
        PodcastResultModel podcastResultModel = ((ViewHolder) viewHolder).getMovie();

        BaseCardView baseCardView = ((BaseCardView) viewHolder.view);

        // Let the user pick which provider opens the podcast
        baseCardView.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext, R.style.SmallDialogTheme);
                builderSingle.setTitle(R.string.select_podcast);

                // The dialog rows are the model's two provider labels. Picking index 0 passes the
                // first provider key to deepLinkingPodcast, and any other index passes the second.
                String[] listItems = {podcastResultModel.getProvider1(), podcastResultModel.getProvider2()};
                builderSingle.setItems(listItems, (dialog, which) -> {

                    if(which==0){
                        mContext.deepLinkingPodcast(podcastResultModel, "spotify");
                    }else{
                        mContext.deepLinkingPodcast(podcastResultModel, "youtube");
                    }


                });
                builderSingle.show();

            }
        });

        // DiskCacheStrategy.ALL caches both the fetched source and the resized result, so
        // rebinding a card can reuse them.
        final RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_action_bird_no_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        try {

            // An empty path uses the style's default poster. Otherwise the URL is the CDN base
            // followed by the path, for example base ".../img/" plus "p1.jpg".
            if (((ViewHolder) viewHolder).getMovie().getPosterPath().equalsIgnoreCase("")) {

                StyleWelvetro styleWelvetro = SplashActivity.mStyleModel.getWelveTro();

                if (styleWelvetro != null && mContext.isActivityRunning) {
                    ImageLoader.loadImageMoviePoster(mContext, styleWelvetro.getDefault_poster(),
                            GenericTransitionOptions.with(R.anim.fade_in), options, ((ViewHolder) viewHolder).moviePoster);

                }
            } else {

                if (mContext.isActivityRunning) {
                    ImageLoader.loadImageMoviePoster(mContext, ((ViewHolder) viewHolder).getMovie().getPosterCDN() + ((ViewHolder) viewHolder).getMovie().getPosterPath(),
                            GenericTransitionOptions.with(R.anim.fade_in), options, ((ViewHolder) viewHolder).moviePoster);
                }
            }
        } catch (Exception e) {
            // Load failures, including a null path or a missing style model, are logged and also
            // passed to ExceptionHandler.recordException.
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {


    }


    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {

    }

    /**
     * Holds the bound podcast and its poster. The poster is non-focusable, so focus and clicks
     * stay on the enclosing card.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        private final ImageView moviePoster;
        private PodcastResultModel plutoResult;

        public ViewHolder(View view) {
            super(view);
            moviePoster = view.findViewById(R.id.moviePoster);

            moviePoster.setFocusable(false);
            moviePoster.setFocusableInTouchMode(false);
        }

        public PodcastResultModel getMovie() {
            return plutoResult;
        }

        public void setMovie(PodcastResultModel movie) {
            this.plutoResult = movie;
        }
    }
}
