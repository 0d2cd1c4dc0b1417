/*
 * Presents search results as poster cards and accepts two item kinds: YondooResultModel movies and
 * SearchResult filter results. For either kind, a bind loads the item's CDN poster, or the style's
 * default poster when the path is empty. It resets the poster background and attaches focus and
 * click handlers to the poster view itself. Focus notifies the optional SearchListener and swaps
 * the poster background between a focus colour and dark gray. A click opens the details screen for
 * result code 1 and prefers the filter result over the movie when both are set.
 */
package com.welvetro.access.presenter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.OneShotClickListener;
import com.welvetro.access.model.search.SearchResult;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleWelvetro;
import com.welvetro.access.model.yondoo.YondooResultModel;

public class SearchPresenter extends Presenter {
    private static final String TAG = SearchPresenter.class.getSimpleName();

    private final boolean responseFailed = false;

    /**
     * The activity passed to this presenter's constructor.
     */
    private MasterActivity mContext;
    /**
     * Optional. While null, focus changes are not reported, and the rest of the focus handling
     * still runs.
     */
    private SearchListener listener = null;

    public interface SearchListener {
        /**
         * Receives the poster view that just gained focus.
         */
        void itemFocusChanged(View view);
    }

    public SearchPresenter(MasterActivity context) {
        mContext = context;
    }

    public class ViewHolder extends Presenter.ViewHolder {
        private YondooResultModel yondooResult;
        /**
         * A holder can carry both models. A rebind to a movie result clears the filter result, and
         * on click a set filter result wins over the movie.
         */
        private SearchResult filterResult;
        private final ImageView moviePoster;

        public ViewHolder(View view) {
            super(view);
            // Focus and clicks are handled on the poster rather than the card, so the poster is
            // made focusable, also in touch mode.
            moviePoster = (ImageView) view.findViewById(R.id.moviePoster);

            moviePoster.setFocusable(true);
            moviePoster.setFocusableInTouchMode(true);
        }

        public YondooResultModel getMovie() {
            return yondooResult;
        }

        public void setMovie(YondooResultModel mr) {
            yondooResult = mr;
        }

        public SearchResult getFilter() {
            return filterResult;
        }

        public void setFilter(SearchResult sr) {
            this.filterResult = sr;
        }
    }

    @Override
    public SearchPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The card background is fixed at "#121212". Focus feedback comes only from the poster's
        // background colour.
        BaseCardView mCardView = new BaseCardView(mContext, null,
                R.style.SideInfoCardStyle);

        mCardView.addView(LayoutInflater.from(mContext).inflate(
                R.layout.item_movie, null));
        mCardView.setBackgroundColor(Color.parseColor("#121212"));

        return new SearchPresenter.ViewHolder(mCardView);
    }

    /**
     * The focus handler reads the listener when focus changes, not at bind time, so a listener set
     * later also applies to cards that are already bound.
     */
    public void setListener(SearchListener value) {
        this.listener = value;
    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {
        // DiskCacheStrategy.ALL makes Glide keep both the source data and the transformed image on
        // disk.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_action_no_poster_vertical)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        if (item instanceof YondooResultModel) {
            ((ViewHolder) viewHolder).setMovie((YondooResultModel) item);
            ((ViewHolder) viewHolder).setFilter(null);

            // A missing or empty poster path uses the style's default poster. A null style model
            // throws here and is caught, which leaves the placeholder or the previous image.
            if (((ViewHolder) viewHolder).getMovie().getPosterPath() == null
                    || ((ViewHolder) viewHolder).getMovie().getPosterPath().equalsIgnoreCase("")) {
                try {
                    StyleWelvetro styleWelvetro = SplashActivity.mStyleModel.getWelveTro();
                    if (styleWelvetro != null) {
                        if (mContext.isActivityRunning) {
                            ImageLoader.loadImageMoviePoster(mContext,
                                    styleWelvetro.getDefault_poster(),
                                    GenericTransitionOptions.with(R.anim.fade_in),
                                    options,
                                    ((ViewHolder) viewHolder).moviePoster);
                        }
                    }
                } catch (Exception exc) {
                    Logger.e(exc);
                    ExceptionHandler.recordException(exc);
                }
            } else {
                // Unlike the recommendations presenter, the CDN base comes from each result. A
                // base "X" and a path "/p.jpg" load "X/t/p/w780/p.jpg".
                try {
                    String CDNPoster = ((ViewHolder) viewHolder).getMovie().getPosterCDN();
                    if (mContext.isActivityRunning) {
                        ImageLoader.loadImageMoviePoster(mContext, CDNPoster + "/t/p/w780" +
                                        ((ViewHolder) viewHolder).getMovie().getPosterPath(),
                                GenericTransitionOptions.with(R.anim.fade_in),
                                options,
                                ((ViewHolder) viewHolder).moviePoster);
                    }
                } catch (Exception exc) {
                    Logger.e(exc);
                    ExceptionHandler.recordException(exc);
                }
            }
        }
        // This is a separate check rather than an else; each branch fills its own model and poster,
        // and the movie branch also clears the filter.
        if (item instanceof SearchResult) {
            ((SearchPresenter.ViewHolder) viewHolder).setFilter((SearchResult) item);
            try {
                // Unlike the movie branch, a null poster path throws here. The exception is
                // caught, so no load starts and the view keeps what it showed before. This branch
                // also leaves any earlier movie model on the holder.
                if (((ViewHolder) viewHolder).getFilter().getPosterPath().equalsIgnoreCase("")) {
                    StyleWelvetro styleWelvetro = SplashActivity.mStyleModel.getWelveTro();
                    if (styleWelvetro != null) {
                        if (mContext.isActivityRunning) {
                            ImageLoader.loadImageMoviePoster(mContext, styleWelvetro.getDefault_poster(),
                                    GenericTransitionOptions.with(R.anim.fade_in),
                                    options,
                                    ((ViewHolder) viewHolder).moviePoster);
                        }
                    }
                } else {
                    String CDNPoster = ((ViewHolder) viewHolder).getFilter().getPosterCDN();
                    if (mContext.isActivityRunning) {
                        ImageLoader.loadImageMoviePoster(mContext, CDNPoster + "/t/p/w780" + ((ViewHolder) viewHolder).getFilter().getPosterPath(),
                                GenericTransitionOptions.with(R.anim.fade_in),
                                options,
                                ((ViewHolder) viewHolder).moviePoster);
                    }
                }
            } catch (Exception exc) {
                Logger.e(exc);
                ExceptionHandler.recordException(exc);
            }
        }

        ((ViewHolder) viewHolder).moviePoster
                .setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkGray, mContext.getTheme()));

        ((ViewHolder) viewHolder).moviePoster.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The listener is notified before the background is recoloured.
                if (hasFocus) {
                    if (listener != null) {
                        listener.itemFocusChanged(v);
                    }
                    // If the style model exists but has no globals, the background is not changed
                    // and keeps the dark gray set on bind.
                    if (SplashActivity.mStyleModel != null) {
                        if (SplashActivity.mStyleModel.getGlobals() != null) {
                            StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                            if (styleBody != null) {
                                //Software Theme
                                ((ViewHolder) viewHolder).moviePoster
                                        .setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getFocusColor(), "#ec7a08")));
                            } else {
                                //Default Software
                                ((ViewHolder) viewHolder).moviePoster
                                        .setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
                            }
                        }
                    } else {
                        //Default Software
                        ((ViewHolder) viewHolder).moviePoster
                                .setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
                    }
                } else {
                    ((ViewHolder) viewHolder).moviePoster
                            .setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkGray, mContext.getTheme()));
                }
            }
        });

        ((ViewHolder) viewHolder).moviePoster.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {
                // For a filter result, a temporary YondooResultModel is filled from it, but only
                // its id and service title (the filter's provider) go into the intent. The other
                // copied fields are not read again here.
                if (((ViewHolder) viewHolder).getFilter() != null) {
                    YondooResultModel yondooResultModel = new YondooResultModel();
                    yondooResultModel.setServiceTitle(((ViewHolder) viewHolder).getFilter().getProvider());
                    yondooResultModel.setId(((ViewHolder) viewHolder).getFilter().getId());
                    yondooResultModel.setTitle(((ViewHolder) viewHolder).getFilter().getTitle());
                    yondooResultModel.setOverview(((ViewHolder) viewHolder).getFilter().getOverview());
                    yondooResultModel.setYoutubeKey(((ViewHolder) viewHolder).getFilter().getYoutube_key());
                    yondooResultModel.setPosterCDN(((ViewHolder) viewHolder).getFilter().getPosterCDN());
                    mContext.startActivityForResult(YFDetailsActivity.createIntentYondooForSearch(mContext, yondooResultModel.getId(),
                            yondooResultModel.getServiceTitle(), 1), 1);
                } else if(((ViewHolder) viewHolder).getMovie() !=null){
                    mContext.startActivityForResult(YFDetailsActivity.createIntentYondooForSearch(mContext, ((ViewHolder) viewHolder).getMovie().getId(),
                            ((ViewHolder) viewHolder).getMovie().getServiceTitle(), 1), 1);
                }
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
