/*
 * Presents each YondooResultModel as a Leanback poster card, recolors and animates cards on
 * selection, and routes clicks to a web page, a favorites playback list, a deep link into a
 * provider app, or a details screen. onCreateViewHolder builds a card whose setSelected override
 * calls updateCardBackgroundColor, and onBindViewHolder attaches the model, click and key
 * listeners and the poster image. Static state from other activities is read throughout:
 * SplashActivity.mStyleModel for colors and the default poster, YFActivity.videoCardView to stop
 * preview video, and YFActivity.selectedObj for the favorites poster CDN.
 */
package com.welvetro.access.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.PlaybackActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.WebActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.OneShotClickListener;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.npr.FavoriteMovies;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleWelvetro;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.playback_npr.Movie;

import java.util.ArrayList;
import java.util.Locale;

public class YondooPresenter extends Presenter {
    /**
     * The activity passed to this presenter's constructor.
     */
    private MasterActivity mContext = null;
    /**
     * Called from updateCardBackgroundColor with the card view each time a card becomes selected;
     * when null, selection only changes color and animation.
     */
    private YondooListener yondooListener = null;

    public interface YondooListener {
        void itemFocusChanged(View itemView);
    }

    public void setYondooListener(YondooListener yondooListener) {
        this.yondooListener = yondooListener;
    }

    /**
     * Keeps the bound model next to the poster view so the listeners set in onBindViewHolder can
     * read the current item back from the holder.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        private final ImageView moviePoster;
        private YondooResultModel plutoResult;

        public ViewHolder(View view) {
            super(view);
            moviePoster = view.findViewById(R.id.moviePoster);
            // The poster never takes focus, so focus, selection and key events all land on the
            // enclosing card.
            moviePoster.setFocusable(false);
            moviePoster.setFocusableInTouchMode(false);
        }

        public YondooResultModel getMovie() {
            return plutoResult;
        }

        public void setMovie(YondooResultModel m) {
            this.plutoResult = m;
        }
    }

    public YondooPresenter(MasterActivity context) {
        mContext = context;
    }

    @Override
    public YondooPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Overriding setSelected makes every selection change go through updateCardBackgroundColor
        // before the base card updates its own state.
        BaseCardView mCardView = new BaseCardView(mContext, null, R.style.SideInfoCardStyle) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };
        mCardView.setClickable(true);
        mCardView.setFocusable(true);
        mCardView.addView(LayoutInflater.from(mContext).inflate(R.layout.item_movie, null));
        // Runs before the card is attached, so getParent is null here and only the unselected
        // color is applied.
        updateCardBackgroundColor(mCardView, false);
        // One listener instance is shared by every card this presenter creates.
        mCardView.addOnLayoutChangeListener(sLayoutChangeListener);
        return new YondooPresenter.ViewHolder(mCardView);
    }

    /**
     * Adjusts the parent row's top padding, then the card's background, animation, listener
     * callback and preview video according to the selected flag.
     */
    private void updateCardBackgroundColor(BaseCardView view, boolean selected) {
        // The cast requires the card's parent to be a HorizontalGridView or null; any other parent
        // type throws ClassCastException.
        HorizontalGridView horizontalGridView = (HorizontalGridView) view.getParent();
        if (horizontalGridView != null) {
            // Leave room above the row for the enlarged selected card
            horizontalGridView.post(() -> horizontalGridView.setPadding(
                    horizontalGridView.getPaddingLeft(),
                    selected ? 32 : 0,
                    horizontalGridView.getPaddingRight(),
                    horizontalGridView.getPaddingBottom()));
        }
        // Selected color depends on the style model: body present uses its focus color passed
        // through checkValueIsNull with "#ec7a08" as the alternative, body null uses colorAccent,
        // and no style model uses colorAccent; a style model without globals leaves the background
        // unchanged.
        if (selected) {
            if (yondooListener != null)
                yondooListener.itemFocusChanged(view);
            if (SplashActivity.mStyleModel != null) {
                if (SplashActivity.mStyleModel.getGlobals() != null) {
                    StyleBody body = SplashActivity.mStyleModel.getGlobals().getBody();
                    if (body != null) {
                        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and
                        // throws IllegalArgumentException for others.
                        view.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(body.getFocusColor(), "#ec7a08")));
                    } else {
                        view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
                    }
                }
            } else {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
            }
            Animation myAnim = AnimationUtils.loadAnimation(mContext, R.anim.list_item);
            view.startAnimation(myAnim);
            // Fill-after keeps the card at its final animated state until deselection clears it.
            myAnim.setFillAfter(true);
        } else {
            // Clearing the animation drops the fill-after state, returning the card to its
            // unanimated size.
            view.clearAnimation();
            view.setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkGray, mContext.getTheme()));
            // Losing selection stops any preview playing in the shared video card.
            if (YFActivity.videoCardView != null)
                YFActivity.videoCardView.stopVideo();
        }
    }

    /**
     * Keeps the pivot on the card's bottom edge after every layout, so a scale in the selection
     * animation grows the card upward into the 32-pixel top padding.
     */
    private final View.OnLayoutChangeListener sLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            view.setPivotY(view.getMeasuredHeight());
        }
    };

    /**
     * The model is stored first because the click, key and image code below all read it back from
     * the holder.
     */
    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {
        ((ViewHolder) viewHolder).setMovie((YondooResultModel) item);

        BaseCardView baseCardView = (BaseCardView) viewHolder.view;

        // Click routing has three cases: web items, items whose primaryIndex is the last index of
        // getSectionSize, and everything else, which opens the details screen.
        baseCardView.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View v) {
                try {
                    if (YFActivity.videoCardView != null) {
                        YFActivity.videoCardView.stopVideo();
                    }
                    if (YFActivity.videoCardView != null) {
                        YFActivity.videoCardView.stopVideo();
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
                YondooResultModel yondoo = ((ViewHolder) viewHolder).getMovie();
                // Logs the click with the item's title before any navigation happens.
                mContext.generateClickEvent("movie_poster", "FreeAccess", yondoo.getTitle());
                if (yondoo.isWeb_view()) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("URL", yondoo.getVideo());
                    mContext.startActivity(intent);
                } else if (yondoo.getPrimaryIndex() == yondoo.getSectionSize().size() - 1) {
                    try {
                        String providerName = yondoo.getServiceTitle();
                        // Strips the prefix so "Featured On: X" becomes "X" for the playback extra
                        // and the not-found message.
                        if (providerName.contains("Featured On"))
                            providerName = providerName.replace("Featured On: ", "");
                        if (yondoo.isHas_favorite()) {
                            ArrayList<Movie> movieArrays = new ArrayList<>();
                            // Each favorite becomes a Movie; the poster URL uses the CDN of
                            // YFActivity.selectedObj, which is cast to YondooResultModel, plus
                            // "/t/p/w780" and the favorite's poster path.
                            ArrayList<FavoriteMovies> favoriteMoviesArrayList = mContext.fetchFavoritesFromList(yondoo.getProvider());
                            for (FavoriteMovies nprFavoriteMovies : favoriteMoviesArrayList) {
                                Movie movie = new Movie();
                                movie.id = nprFavoriteMovies.getId();
                                movie.cardImgUrl = ((YondooResultModel) YFActivity.selectedObj).getPosterCDN() + "/t/p/w780" + nprFavoriteMovies.getPosterPath();
                                movie.title = nprFavoriteMovies.getCaption();
                                movie.description = mContext.stringDecode(nprFavoriteMovies.getOverview());
                                movie.videoUrl = nprFavoriteMovies.getVideo_hls();
                                movie.tagLine = "CYRET_DUMMY";
                                movie.genres = nprFavoriteMovies.getGenres();
                                movie.backgroundImgUrl = "";
                                movie.releaseDate = mContext.getReleaseDate(nprFavoriteMovies.getRelease_date());
                                movieArrays.add(movie);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("TITLE", "MY FAVORITES");
                            bundle.putString("DESCRIPTION", "MY FAVORITES");
                            bundle.putString("DATA", "");
                            bundle.putBoolean("isNPRProvider", true);
                            // An empty favorites list shows a message instead of starting playback
                            // with nothing to play.
                            if (movieArrays.isEmpty()) {
                                mContext.showMessageToUser(R.string.empty_npr_favorites_list);
                            } else {
                                Intent intent = new Intent(mContext, PlaybackActivity.class);
                                // The same list is passed as both the movie list and the favorites
                                // list, with playback starting at position 0.
                                intent.putExtra("movie_list", movieArrays);
                                intent.putExtra("favorite_list", movieArrays);
                                intent.putExtra("isFavoriteList", true);
                                intent.putExtra("provider", providerName);
                                intent.putExtra("current_position", 0);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        } else {
                            String pkgName = yondoo.getGooglePackage();
                            // Amazon devices use the item's Amazon package name; all others use
                            // the Google package.
                            if (MasterActivity.checkAmazonDevice(mContext)) {
                                pkgName = yondoo.getAmazonPackage();
                            }
                            ApplicationAppModel appmodel = mContext.fetchAppModelFromPackageName(pkgName);
                            String data = yondoo.getVideo();
                            // Both an installed app and a non-empty link: deep link with mAppPause
                            // set; no app: provider_not_found formatted with the provider name;
                            // app but blank link: deep_linking_blank_url message.
                            if (appmodel != null && !data.isEmpty()) {
                                MyApplication.mAppPause = true;
                                mContext.deepLinkingWinAppModel(appmodel, data, false);
                            } else if (appmodel == null) {
                                mContext.showMessageToUser(String.format(Locale.ENGLISH, mContext.getString(R.string.provider_not_found), providerName));
                            } else if (data.isEmpty()) {
                                mContext.showMessageToUser(R.string.deep_linking_blank_url);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in this branch, including a null field, resets mAppPause so
                        // the pause flag set just before the deep link does not stay on.
                        MyApplication.mAppPause = false;
                        Logger.e(e);
                        ExceptionHandler.recordException(e);
                    }
                } else {
                    // Opens the details screen for result with request code 1, passing the item's
                    // id and provider.
                    mContext.startActivityForResult(YFDetailsActivity.createIntentYondoo(mContext, ((ViewHolder) viewHolder).getMovie().getId(), ((ViewHolder) viewHolder).getMovie().getProvider()), 1);
                }
            }
        });

        // The card's tag holds the bound model so code holding only the view can reach the item.
        viewHolder.view.setTag(((ViewHolder) viewHolder).getMovie());

        // Pressing left on the first card of a favorites row moves focus to the row's favorite icon
        baseCardView.setOnKeyListener((view, i, keyEvent) -> {
            try {
                YondooResultModel yondooResultModel = ((ViewHolder) viewHolder).getMovie();
                // Only a left key-down on the card at primaryIndex 0 of a row with favorites moves
                // focus to the row_favorite view, which gets this card as its tag; every path
                // returns false, so the key event still goes on to default handling.
                if (yondooResultModel.getPrimaryIndex() == 0 && yondooResultModel.isHas_favorite() && i == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        View v1 = mContext.findViewById(R.id.row_favorite);
                        if (v1 != null) {
                            v1.setTag(baseCardView);
                            v1.setFocusable(true);
                            v1.requestFocus();
                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            return false;
        });

        // The placeholder shows until the poster arrives, and DiskCacheStrategy.ALL caches both
        // the downloaded data and the decoded result.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_action_no_poster_vertical)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        try {
            // A non-empty poster path loads from the item's CDN at "/t/p/w780"; an empty path
            // falls back to the style's default poster, and a null path or missing style model
            // throws into the catch below, leaving the image unloaded.
            if (!((ViewHolder) viewHolder).getMovie().getPosterPath().equalsIgnoreCase("")) {
                ImageLoader.loadImageMoviePoster(mContext,
                        ((ViewHolder) viewHolder).getMovie().getPosterCDN() + "/t/p/w780" + ((ViewHolder) viewHolder).getMovie().getPosterPath(),
                        null, requestOptions, ((ViewHolder) viewHolder).moviePoster);
            } else {
                // Without a style section for the default poster, no image request is made for
                // this card.
                StyleWelvetro welvetro = SplashActivity.mStyleModel.getWelveTro();
                if (welvetro != null) {
                    ImageLoader.loadImageMoviePoster(mContext,
                            welvetro.getDefault_poster(),
                            null, requestOptions, ((ViewHolder) viewHolder).moviePoster);
                }
            }

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
    }
}
