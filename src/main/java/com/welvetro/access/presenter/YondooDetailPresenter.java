/*
 * Renders one detail card in a leanback row, either for a movie (pageMode 0) or for an actor
 * (pageMode 1), with the mode fixed when the presenter is built. onCreateViewHolder wraps the
 * inflated item_yfdetails layout in a BaseCardView, and onBindViewHolder stretches it to the
 * display width, applies SplashActivity.mStyleModel styling when present, fills text and poster,
 * and attaches click handlers. The movie handlers start PlaybackActivity, open deep links, call
 * the favorites API through the host MasterActivity, or navigate back to a screen chosen by
 * franchise. Click handlers read the bound model when they run, and showTime and castInfoResult
 * are presenter fields shared by every bind. Static state is read and written in
 * YFActivity.favoritesList, YFActivity.videoCardView/videoUrl and YFFragment.genreModelLst.
 */
package com.welvetro.access.presenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.PlaybackActivity;
import com.welvetro.access.activities.SearchActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.hospitality.FreeAccessActivity;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.cast.CastInfoModel;
import com.welvetro.access.model.npr.FavoriteMovies;
import com.welvetro.access.model.npr.MyFavorites;
import com.welvetro.access.model.playlist.PlaylistMetadata;
import com.welvetro.access.model.style.StyleButtons;
import com.welvetro.access.model.style.StyleCastMoreInfo;
import com.welvetro.access.model.style.StyleMovieMoreInfo;
import com.welvetro.access.model.style.StyleReader;
import com.welvetro.access.model.yondoo.YondooDetailCrew;
import com.welvetro.access.model.yondoo.YondooDetailModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.playback_npr.Movie;
import com.welvetro.access.snavigation.SNavigationActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// pageMode = 0 for Movie
// pageMode = 1 for Actor

public class YondooDetailPresenter extends Presenter {

    /**
     * Host activity through which every style helper, string decode, favorites lookup, analytics
     * event and activity launch is routed.
     */
    private final MasterActivity mContext;
    /**
     * Selects the bind branch; with any value other than 0 or 1 the bind only sets the card width.
     */
    private final int pageMode;
    /**
     * Passed as the "provider" extra to PlaybackActivity and used as the key when the favorites
     * response replaces an entry in YFActivity.favoritesList; lookups go through the model's own
     * getProvider instead.
     */
    private final String provider;
    /**
     * Base prefix for the actor profile image URL only; movie posters take their prefix from the
     * model's getPosterCDN.
     */
    private final String CDNPoster;

    /**
     * Held on the presenter, not the holder, so every bind shares it; an empty value makes the
     * info line leave out the runtime segment.
     */
    private String showTime = "";

    /**
     * Last actor item bound; the actor "More" dialog reads the biography from this field when
     * clicked, so it shows whichever item was bound most recently.
     */
    private CastInfoModel castInfoResult;


    /**
     * type becomes pageMode and CDNPictureSmall becomes the actor image prefix; nothing else is
     * stored.
     */
    public YondooDetailPresenter(MasterActivity context, int type, String provider, String CDNPictureSmall) {
        mContext = context;
        pageMode = type;
        this.provider = provider;
        this.CDNPoster = CDNPictureSmall;
    }

    /**
     * Caches every child view looked up once per card, plus the movie model in movie mode;
     * listeners go through getDetailMovie so they read the model when they fire.
     */
    public class ViewHolder extends Presenter.ViewHolder {

        /**
         * Assigned only in the movie branch; it stays null for actor cards.
         */
        private YondooDetailModel yondooDetailModel;
        private final LinearLayout parentContainer;
        private final TextView txtUSARating;
        private final ImageView movieImage;
        private final TextView movie_name;
        private final TextView movie_info;
        private final TextView movie_desc;
        private final TextView movie_tag;
        private final TextView movie_provider;
        private final TextView txtCaption;
        private final TextView txtCaptionBelow;
        private final TextView txtButtonCaption;
        private final LinearLayout linearMovieInfo;
        private final LinearLayout linearMovieButton;
        private final Button btnDWatchNow;
        private final Button btnDWatchTrailer;
        private final ImageView btnMyFavorites;
        private final Button btnPlayFavorites;
        private final Button btnDExit;
        private final Button btnDMore;
        private final TextView txtCrew1;
        private final TextView txtCrew2;
        private final TextView txtCrew3;
        private final TextView txtCrew4;
        private final TextView txtCrew5;
        private final TextView txtCrew6;

        /**
         * Every lookup searches the card passed in, which holds the inflated layout as its child;
         * btnMyFavorites is an ImageView while the other buttons are Button instances.
         */
        public ViewHolder(View view) {
            super(view);

            parentContainer = (LinearLayout) view.findViewById(R.id.parentContainer);
            txtUSARating = (TextView) view.findViewById(R.id.txtUSARating);
            movieImage = (ImageView) view.findViewById(R.id.movieImage);
            movie_name = (TextView) view.findViewById(R.id.movie_name);
            movie_info = (TextView) view.findViewById(R.id.movie_info);
            movie_desc = (TextView) view.findViewById(R.id.movie_desc);
            movie_tag = (TextView) view.findViewById(R.id.movie_tag);
            movie_provider = (TextView) view.findViewById(R.id.movieProvider);

            txtCaption = (TextView) view.findViewById(R.id.txtCaption);
            txtCaptionBelow = (TextView) view.findViewById(R.id.txtCaptionBelow);
            txtButtonCaption = (TextView) view.findViewById(R.id.txtButtonCaption);
            linearMovieInfo = (LinearLayout) view.findViewById(R.id.linearMovieInfo);
            linearMovieButton = (LinearLayout) view.findViewById(R.id.linearMovieButton);
            btnDWatchNow = (Button) view.findViewById(R.id.btnDWatchNow);
            btnDWatchTrailer = (Button) view.findViewById(R.id.btnDWatchTrailer);
            btnMyFavorites = view.findViewById(R.id.btnMyFavorites);
            btnPlayFavorites = (Button) view.findViewById(R.id.btnPlayFavorites);
            btnDExit = (Button) view.findViewById(R.id.btnDExit);
            btnDMore = (Button) view.findViewById(R.id.btnDMore);

            // Six crew slots filled in list order by the movie bind; crew beyond the sixth has no
            // slot.
            txtCrew1 = (TextView) view.findViewById(R.id.txtCrew1);
            txtCrew2 = (TextView) view.findViewById(R.id.txtCrew2);
            txtCrew3 = (TextView) view.findViewById(R.id.txtCrew3);
            txtCrew4 = (TextView) view.findViewById(R.id.txtCrew4);
            txtCrew5 = (TextView) view.findViewById(R.id.txtCrew5);
            txtCrew6 = (TextView) view.findViewById(R.id.txtCrew6);


        }

        public YondooDetailModel getDetailMovie() {
            return yondooDetailModel;
        }

        /**
         * Called first in the movie bind so that every later step and every click handler sees the
         * current model.
         */
        public void setDetailMovie(YondooDetailModel yondooDetailModel) {
            this.yondooDetailModel = yondooDetailModel;
        }

    }

    /**
     * A new card is built for each holder; the presenter keeps no reference to it.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The attribute set is null and R.style.SideInfoCardStyle is passed as the third
        // constructor argument.
        BaseCardView mCardView = new BaseCardView(parent.getContext(), null, R.style.SideInfoCardStyle);
        // Inflated with a null root, so the layout's own root params are not applied; addView on
        // the card then gives it the card's default params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_yfdetails, null);

        mCardView.addView(v);

        // The holder wraps the card, so its findViewById calls reach through the card into the
        // inflated layout.
        return new ViewHolder(mCardView);
    }

    /**
     * item must be a YondooDetailModel when pageMode is 0 and a CastInfoModel when it is 1; each
     * cast sits outside any try, so a mismatched item throws ClassCastException from the bind.
     */
    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Reads the current display size so the card spans the whole screen width in pixels, e.g.
        // 1920 on a 1920x1080 display.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Mutates the width on the container's existing layout params object rather than
        // installing new params.
        holder.parentContainer.getLayoutParams().width = displayMetrics.widthPixels;

        // for movie detail
        if (pageMode == 0) {


            // Stored before anything else because every later step and listener reads the model
            // back through getDetailMovie.
            holder.setDetailMovie((YondooDetailModel) item);
            // The actor branch hides these three views; the movie branch makes them visible
            // explicitly.
            holder.linearMovieButton.setVisibility(View.VISIBLE);
            holder.linearMovieInfo.setVisibility(View.VISIBLE);
            holder.movie_tag.setVisibility(View.VISIBLE);

            // Three outcomes: no style model gives the colorPrimary background; a style model with
            // a null movie-info section leaves the layout's own background; otherwise the nested
            // check below decides.
            if (SplashActivity.mStyleModel != null) {
                if (SplashActivity.mStyleModel.getMovieMoreInfo() != null) {
                    final StyleMovieMoreInfo styleMovieMoreInfo = SplashActivity.mStyleModel.getMovieMoreInfo();
                    StyleButtons styleButtons = SplashActivity.mStyleModel.getGlobals().getButtons();

                    // Styling is applied only when both the movie-info section and the global
                    // buttons are present; otherwise the colorPrimary background is used.
                    if (styleMovieMoreInfo != null && styleButtons != null) {

                        // checkValueIsNull supplies "#242424" when no top background colour is
                        // configured; Color.parseColor throws IllegalArgumentException on a string
                        // it cannot parse.
                        holder.parentContainer.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleMovieMoreInfo.getTopBackgroundColor(), "#242424")));

                        // The five main buttons use the medium font size, while "More" uses the
                        // small size with separate normal and focused styles.
                        mContext.setNewButtonFontStyle(holder.btnDWatchNow, styleButtons.getMediumfontSize());
                        mContext.setNewButtonFontStyle(holder.btnDWatchTrailer, styleButtons.getMediumfontSize());
                        mContext.setNewButtonFontStyle(holder.btnDExit, styleButtons.getMediumfontSize());
                        mContext.setNewButtonFontStyle(holder.btnMyFavorites, styleButtons.getMediumfontSize());
                        mContext.setNewButtonFontStyle(holder.btnPlayFavorites, styleButtons.getMediumfontSize());
                        mContext.setNormalButtonFontSizeStyle(holder.btnDMore, styleButtons.getSmallfontSize());

                        // SRC_ATOP tints the icon's opaque pixels dark grey, leaving transparent
                        // areas untouched.
                        ImageViewCompat.setImageTintMode(holder.btnMyFavorites, PorterDuff.Mode.SRC_ATOP);
                        ImageViewCompat.setImageTintList(holder.btnMyFavorites, ColorStateList.valueOf(Color.DKGRAY));

                        // Switches "More" between the focused and normal size styles as D-pad
                        // focus enters and leaves it; styleButtons is captured from this bind.
                        holder.btnDMore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus)
                                    mContext.setFocusButtonFontSizeStyle(holder.btnDMore, styleButtons.getSmallfontSize());
                                else
                                    mContext.setNormalButtonFontSizeStyle(holder.btnDMore, styleButtons.getSmallfontSize());
                            }
                        });

                        // Font Family set
                        mContext.getCustomFont(holder.movie_name, styleMovieMoreInfo.getTopTitleFontFamily());
                        // One attributes font is shared by the info line, both captions and the
                        // price caption.
                        mContext.getCustomFont(holder.movie_info, styleMovieMoreInfo.getTopAttributesFontFamily());
                        mContext.getCustomFont(holder.txtCaption, styleMovieMoreInfo.getTopAttributesFontFamily());
                        mContext.getCustomFont(holder.txtCaptionBelow, styleMovieMoreInfo.getTopAttributesFontFamily());
                        mContext.getCustomFont(holder.txtButtonCaption, styleMovieMoreInfo.getTopAttributesFontFamily());
                        mContext.getCustomFont(holder.movie_tag, styleMovieMoreInfo.getTopTaglineFontFamily());
                        mContext.getCustomFont(holder.movie_desc, styleMovieMoreInfo.getTopSummaryFontFamily());
                        // All six crew slots take the same crew-name font.
                        mContext.getCustomFont(holder.txtCrew1, styleMovieMoreInfo.getTopCrewNameFontFamily());
                        mContext.getCustomFont(holder.txtCrew2, styleMovieMoreInfo.getTopCrewNameFontFamily());
                        mContext.getCustomFont(holder.txtCrew3, styleMovieMoreInfo.getTopCrewNameFontFamily());
                        mContext.getCustomFont(holder.txtCrew4, styleMovieMoreInfo.getTopCrewNameFontFamily());
                        mContext.getCustomFont(holder.txtCrew5, styleMovieMoreInfo.getTopCrewNameFontFamily());
                        mContext.getCustomFont(holder.txtCrew6, styleMovieMoreInfo.getTopCrewNameFontFamily());
                    } else {
                        // Reached when either the movie-info style or the global buttons are null.
                        holder.parentContainer.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary, mContext.getTheme()));
                    }
                }
            } else {
                holder.parentContainer.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary, mContext.getTheme()));
            }


            // Covers the title, description and "More" wiring; a failure is logged and the bind
            // continues with the poster below.
            try {
                // The two-argument stringDecode writes into the given view; the one-argument form
                // used later returns the decoded string.
                mContext.stringDecode(holder.movie_name, holder.getDetailMovie().getTitle());
                mContext.stringDecode(holder.movie_desc, holder.getDetailMovie().getOverview());

                // getMaxLines reports the cap configured on the view (or -1 when the limit is set
                // by height), not how many lines the text fills; a cap above 2 is clamped to 2 and
                // "More" is shown.
                if (holder.movie_desc.getMaxLines() > 2) {
                    holder.movie_desc.setMaxLines(2);
                    holder.btnDMore.setVisibility(View.VISIBLE);
                } else {
                    holder.btnDMore.setVisibility(View.GONE);
                }

                // Opens a full-screen dialog with the complete overview, styled from the reader
                // section of the style model when present.
                holder.btnDMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The no-title feature must be requested before setContentView, which is
                        // why the calls run in this order.
                        final Dialog dialog = new Dialog(mContext, R.style.DialogTheme);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_text);
                        // A partly transparent black ARGB colour, so the screen behind stays
                        // faintly visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC000000")));
                        // The dialog is shown before its views are looked up; findViewById works
                        // once setContentView has run.
                        dialog.show();

                        ScrollView linearContent = dialog.findViewById(R.id.linearContent);
                        TextView textView = dialog.findViewById(R.id.description);
                        // The overview is read from the holder at click time, so it matches the
                        // model of the latest bind.
                        mContext.stringDecode(textView, holder.getDetailMovie().getOverview());

                        if (SplashActivity.mStyleModel != null) {
                            if (SplashActivity.mStyleModel.getReader() != null) {
                                StyleReader styleReader = SplashActivity.mStyleModel.getReader();

                                if (styleReader != null) {
                                    // The margin is split on spaces into top, right, bottom and
                                    // left tokens with "px" removed, e.g. "10px 20px 30px 40px"
                                    // gives top 10, right 20, bottom 30, left 40; fewer than four
                                    // tokens or a non-integer token throws from the index or from
                                    // parseInt.
                                    String margin = styleReader.getMargin();
                                    if (!margin.isEmpty() && !styleReader.getFontSize().isEmpty()) {
                                        String textTop = margin.split(" ")[0].replace("px", "");
                                        String textRight = margin.split(" ")[1].replace("px", "");
                                        String textBottom = margin.split(" ")[2].replace("px", "");
                                        String textLeft = margin.split(" ")[3].replace("px", "");
                                        // Only the first token of the font size is used, e.g.
                                        // "18px" gives 18.
                                        String textSize = styleReader.getFontSize().split(" ")[0].replace("px", "");

                                        RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        // setMargins takes left, top, right, bottom, so the tokens
                                        // are passed in a different order than they were read.
                                        lpText.setMargins(Integer.parseInt(textLeft), Integer.parseInt(textTop), Integer.parseInt(textRight), Integer.parseInt(textBottom));

                                        // New wrap-content params replace the scroll view's
                                        // existing ones, carrying the parsed margins.
                                        linearContent.setLayoutParams(lpText);

                                        textView.setTextColor(Color.parseColor(MasterActivity.checkValueIsNull(styleReader.getTextColor(), "#eeeeee")));
                                        // The single-argument setTextSize is in scaled pixels, so
                                        // 18 becomes 18sp.
                                        textView.setTextSize(Integer.parseInt(textSize));
                                    }

                                    // The font family is applied even when the margin or font size
                                    // is empty and the block above was skipped.
                                    mContext.getCustomFont(textView, styleReader.getFontFamily());
                                }
                            }
                        }


                    }
                });
            } catch (Exception err) {
                // Catches failures from decoding and wiring alone; the poster, tagline and buttons
                // below still bind.
                ExceptionHandler.handleException(err);
            }

            // The same vertical no-poster drawable is shown while loading and after a failed load.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_action_no_poster_vertical).error(R.drawable.ic_action_no_poster_vertical);
            // Also captured by the Play Favorites handler, which builds each favorite's poster URL
            // from this item's prefix.
            String cdnUrl = holder.getDetailMovie().getPosterCDN();

            // Skipped while the host is not running; the URL is prefix, "/t/p/w780" and the poster
            // path, e.g. "cdn" and "/a.jpg" give "cdn/t/p/w780/a.jpg".
            if (mContext.isActivityRunning)
                ImageLoader.loadImageMoviePoster(mContext, (cdnUrl + "/t/p/w780" + holder.getDetailMovie().getPosterPath()), GenericTransitionOptions.with(R.anim.fade_in), options, holder.movieImage);

            // An empty tagline hides the view; otherwise the decoded tagline is shown.
            if (holder.getDetailMovie().getTagline().equalsIgnoreCase("")) {
                holder.movie_tag.setVisibility(View.GONE);
            } else {
                holder.movie_tag.setVisibility(View.VISIBLE);
                holder.movie_tag.setText(mContext.stringDecode(holder.getDetailMovie().getTagline()));
            }

            // Featured On Provider
            if (!holder.getDetailMovie().getFeatured_on_text().equalsIgnoreCase("")) {
                // Without a colon the whole text serves as both grey label and bold white value;
                // with one, "Streaming on:Foo" gives grey "Streaming on: " then bold white "Foo",
                // and anything after a second colon is dropped; failures are logged and the
                // provider view keeps its earlier text.
                try {
                    if (!holder.getDetailMovie().getFeatured_on_text().contains(":")) {
                        String strProviderTitle = "<font color=" + mContext.getResources().getColor(R.color.colorMidGray, mContext.getTheme()) + ">" + holder.getDetailMovie().getFeatured_on_text() + ": </font>";
                        String strProviderValue = "<font color=" + mContext.getResources().getColor(R.color.colorWhite, mContext.getTheme()) + "><b>" + holder.getDetailMovie().getFeatured_on_text() + "</b></font>";
                        holder.movie_provider.setText(Html.fromHtml(strProviderTitle + strProviderValue));
                    } else {
                        String strProviderTitle = "<font color=" + mContext.getResources().getColor(R.color.colorMidGray, mContext.getTheme()) + ">" + holder.getDetailMovie().getFeatured_on_text().split(":")[0] + ": </font>";
                        String strProviderValue = "<font color=" + mContext.getResources().getColor(R.color.colorWhite, mContext.getTheme()) + "><b>" + holder.getDetailMovie().getFeatured_on_text().split(":")[1] + "</b></font>";
                        holder.movie_provider.setText(Html.fromHtml(strProviderTitle + strProviderValue));
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }

            // Set Caption Text
            holder.txtCaption.setText(holder.getDetailMovie().getCaption());

            // Set Caption Below
            holder.txtCaptionBelow.setText(R.string.watch_now);

            // Set Price or Free
            if (holder.getDetailMovie().getPrice().equalsIgnoreCase("00.00")) {
                // Only the exact string "00.00" counts as free and shows the button caption; any
                // other value, e.g. "0.00" or "4.99", is shown as the price.
                holder.txtButtonCaption.setText(holder.getDetailMovie().getButtonCaption());
            } else {
                holder.txtButtonCaption.setText(holder.getDetailMovie().getPrice());
            }

            // NPR Provider Favorite
            holder.btnMyFavorites.setVisibility(View.GONE);
            // Both favorite buttons start hidden and are shown below only for models whose
            // isFavorite is true.
            holder.btnPlayFavorites.setVisibility(View.GONE);

            // Default D-pad links join Exit and Watch Now directly; the favorite branch reroutes
            // them through the favorite buttons.
            holder.btnDExit.setNextFocusRightId(R.id.btnDWatchNow);
            holder.btnDWatchNow.setNextFocusLeftId(R.id.btnDExit);

            // When isFavorite is true, the favorites list stored for the model's provider decides
            // which favorite buttons appear and which state the heart shows.
            if (holder.getDetailMovie().isFavorite()) {
                // The result is used with isEmpty straight away, so this path expects a non-null
                // list.
                ArrayList<FavoriteMovies> nprFavoriteMovies = mContext.fetchFavoritesFromList(holder.getDetailMovie().getProvider());

                if (!nprFavoriteMovies.isEmpty()) {
                    holder.btnPlayFavorites.setVisibility(View.VISIBLE);
                }

                // The heart appears even with an empty favorites list, starting in the "ADD"
                // state.
                holder.btnMyFavorites.setVisibility(View.VISIBLE);
                holder.btnDWatchNow.setNextFocusLeftId(R.id.btnPlayFavorites);
                holder.btnDExit.setNextFocusRightId(R.id.btnMyFavorites);
                holder.btnMyFavorites.setImageResource(R.drawable.ic_action_favorite_off);
                holder.btnMyFavorites.setTag("ADD");

                YondooDetailModel nprMovie = holder.getDetailMovie();
                // With a non-empty list the same defaults are set again, then the list is scanned
                // for this model's id; e.g. ids [12, 40] with model id 40 switch the tag to
                // "REMOVE" and show the filled heart.
                if (!nprFavoriteMovies.isEmpty()) {
                    holder.btnMyFavorites.setVisibility(View.VISIBLE);
                    holder.btnDWatchNow.setNextFocusLeftId(R.id.btnPlayFavorites);
                    holder.btnDExit.setNextFocusRightId(R.id.btnMyFavorites);
                    holder.btnMyFavorites.setImageResource(R.drawable.ic_action_favorite_off);
                    holder.btnMyFavorites.setTag("ADD");

                    for (FavoriteMovies movie : nprFavoriteMovies) {
                        if (movie.getId().equals(nprMovie.getId())) {
                            holder.btnMyFavorites.setTag("REMOVE");
                            holder.btnMyFavorites.setImageResource(R.drawable.ic_action_favorite);
                            break;
                        }
                    }
                }
            }

            // The tag picks the action and the icon flips at once; the tag itself changes only in
            // onSuccess, so until a response arrives it still holds the previous state.
            holder.btnMyFavorites.setOnClickListener(v -> {

                String api_action = "fav_add";

                // Compared ignoring case, so the "REMOVE" tag set elsewhere matches "remove".
                if (holder.btnMyFavorites.getTag().toString().equalsIgnoreCase("remove")) {
                    api_action = "fav_remove";
                    holder.btnMyFavorites.setImageResource(R.drawable.ic_action_favorite_off);
                    mContext.generateClickEvent("Remove Favorite", "MovieDetail", holder.getDetailMovie().getId());
                } else {
                    holder.btnMyFavorites.setImageResource(R.drawable.ic_action_favorite);
                    mContext.generateClickEvent("Add Favorite", "MovieDetail", holder.getDetailMovie().getId());
                }

                // A lambda may capture only effectively final locals, and api_action is reassigned
                // above, so a final copy is passed to the callback.
                String finalApi_action = api_action;

                // The request is sent only for models whose isFavorite is true; otherwise the
                // click changes just the icon and logs the event.
                if (holder.getDetailMovie().isFavorite()) {
                    mContext.favorite(api_action, holder.getDetailMovie().getId(), holder.getDetailMovie().getProvider(), new APIClient.APICallback() {
                        @Override
                        public void onSuccess(String responseData) {
                            try {
                                // The response JSON is parsed into MyFavorites, and its list
                                // replaces the cached entry stored under the presenter's provider
                                // key.
                                MyFavorites myFavoriteModel = new Gson().fromJson(responseData, MyFavorites.class);

                                YFActivity.favoritesList.remove(provider);
                                YFActivity.favoritesList.put(provider, myFavoriteModel.getFavorites());

                                // The action that was sent decides the confirmation message and
                                // the new tag; e.g. after "fav_add" succeeds the tag becomes
                                // "REMOVE".
                                boolean isAdd = finalApi_action.equalsIgnoreCase("fav_add");

                                try {

                                    if (isAdd) {
                                        mContext.showMessageToUser(R.string.added_to_favorites_list);
                                        holder.btnMyFavorites.setTag("REMOVE");
                                    } else {
                                        mContext.showMessageToUser(R.string.removed_to_favorites_list);
                                        holder.btnMyFavorites.setTag("ADD");
                                    }

                                    // Play Favorites visibility follows the refreshed cache: it is
                                    // hidden when the provider's list is now empty.
                                    if (mContext.fetchFavoritesFromList(provider).isEmpty()) {
                                        holder.btnPlayFavorites.setVisibility(View.GONE);
                                    } else {
                                        holder.btnPlayFavorites.setVisibility(View.VISIBLE);
                                    }

                                } catch (Exception ex) {
                                    ExceptionHandler.handleException(ex);
                                }
                            } catch (Exception ex) {
                                ExceptionHandler.handleException(ex);
                            }
                        }

                        @Override
                        public void onFailure(String responseMessage, int responseCode, String cancel) {
                            // Only the server's message is shown; neither the icon nor the tag is
                            // changed here.
                            mContext.showMessageToUser(responseMessage);
                        }
                    });
                }
            });

            // Play all favorites
            holder.btnPlayFavorites.setOnClickListener(v -> {
                // Converts the provider's favorites into Movie entries and opens the player on the
                // first one; failures are recorded rather than shown to the user.
                try {
                    mContext.generateClickEvent("Play Favorite", "MovieDetail");

                    ArrayList<Movie> movieArrays = new ArrayList<>();
                    YondooDetailModel nprFavorite = holder.getDetailMovie();
                    // Favorites are looked up by the model's provider; each entry's poster uses
                    // the cdnUrl captured from this bind, and its tagline comes from the current
                    // model.
                    for (FavoriteMovies movie : mContext.fetchFavoritesFromList(nprFavorite.getProvider())) {
                        Movie movie1 = new Movie();
                        movie1.id = movie.getId();
                        movie1.cardImgUrl = cdnUrl + "/t/p/w780" + movie.getPosterPath();
                        movie1.title = movie.getCaption();
                        movie1.description = mContext.stringDecode(movie.getOverview());
                        movie1.videoUrl = movie.getVideo_hls();
                        movie1.tagLine = nprFavorite.getTagline();
                        movie1.genres = movie.getGenres();
                        movie1.backgroundImgUrl = "";
                        // This is the host activity's getReleaseDate, not the private helper at
                        // the end of this class.
                        movie1.releaseDate = mContext.getReleaseDate(movie.getRelease_date());

                        movieArrays.add(movie1);
                    }

                    // DATA is left empty because the movie list, not a single URL, drives playback
                    // here.
                    Bundle bundle = new Bundle();
                    bundle.putString("TITLE", "MY FAVORITES");
                    bundle.putString("DESCRIPTION", "MY FAVORITES");
                    bundle.putString("DATA", "");
                    bundle.putBoolean("isNPRProvider", true);

                    // The empty check comes after the bundle is built; an empty list shows a
                    // message and launches nothing.
                    if (movieArrays.isEmpty()) {
                        mContext.showMessageToUser(R.string.empty_npr_favorites_list);
                        return;
                    }

                    Intent mIntent = new Intent(mContext, PlaybackActivity.class);
                    // The same list is passed as both movie_list and favorite_list, and playback
                    // starts at index 0; ArrayList is Serializable, so its elements travel in the
                    // intent by serialization.
                    mIntent.putExtra("movie_list", movieArrays);
                    mIntent.putExtra("favorite_list", movieArrays);
                    mIntent.putExtra("isFavoriteList", true);
                    mIntent.putExtra("provider", provider);
                    mIntent.putExtra("_Id", nprFavorite.getId());
                    mIntent.putExtra("current_position", 0);
                    mIntent.putExtras(bundle);
                    mContext.startActivity(mIntent);
                } catch (Exception err) {
                    // Recorded through recordException, unlike the handleException calls elsewhere
                    // in this class.
                    ExceptionHandler.recordException(err);
                }

            });

            // Wraps the info line, every button handler and the crew slots; an exception here is
            // only logged, and every later step in the block is skipped, including attaching the
            // Exit, Watch Now and Trailer listeners.
            try {
                String convertedYear;
                String oldDate = holder.getDetailMovie().getReleaseDate();

                try {
                    // Parses "yyyy-MM-dd" and keeps only the year, e.g. "2019-07-26" becomes
                    // "2019"; text that cannot be parsed is shown unchanged.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    Date myDate = dateFormat.parse(oldDate);
                    @SuppressLint("SimpleDateFormat") DateFormat targetFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);

                    assert myDate != null;
                    convertedYear = targetFormat.format(myDate);
                } catch (ParseException e) {
                    ExceptionHandler.handleException(e);
                    convertedYear = oldDate;
                }

                try {
                    // The runtime text is formatted by MasterActivity.getRuntime; any exception
                    // clears showTime so the runtime segment is left out.
                    if (!holder.getDetailMovie().getRuntime().equalsIgnoreCase(""))
                        showTime = MasterActivity.getRuntime(holder.getDetailMovie().getRuntime());
                } catch (Exception err) {
                    showTime = "";
                }

                // Comma-separated genre ids are matched against YFFragment.genreModelLst, e.g.
                // "28,12" gives "Action,Adventure" when those ids are present; ids without a match
                // are skipped, and a token such as " 12" makes parseInt throw into the outer
                // catch.
                StringBuilder movieGenre = new StringBuilder();

                if (!holder.getDetailMovie().getGenreIds().equalsIgnoreCase("")) {

                    final String[] genreIds = holder.getDetailMovie().getGenreIds().split(",");
                    final List<String> listGenreIds = Arrays.asList(genreIds);

                    // Needed because splitting "," alone yields an empty array.
                    if (!listGenreIds.isEmpty()) {
                        for (String s : listGenreIds) {
                            for (int i = 0; i < YFFragment.genreModelLst.size(); i++) {

                                if (YFFragment.genreModelLst.get(i).getId().equals(Integer.parseInt(s))) {
                                    movieGenre.append(YFFragment.genreModelLst.get(i).getName()).append(",");
                                }
                            }
                        }

                        // Removes the trailing comma left by the loop; it is skipped when no id
                        // matched.
                        if (movieGenre.length() > 0)
                            movieGenre.deleteCharAt(movieGenre.lastIndexOf(","));
                    }
                }

                // npr favorite
                if (holder.getDetailMovie().isFavorite()) {
                    // For favorite-enabled models the id-based genre names are discarded and the
                    // model's own genres text is used instead.
                    movieGenre = new StringBuilder();
                    movieGenre.append(holder.getDetailMovie().getGenres());
                }

                holder.txtUSARating.setText(holder.getDetailMovie().getRating());

                // An empty rating hides the badge; a non-empty rating leaves its visibility as it
                // is.
                if (holder.getDetailMovie().getRating().equalsIgnoreCase(""))
                    holder.txtUSARating.setVisibility(View.GONE);

                // Builds e.g. "7.5 | 2019 | Action,Adventure", adding " | " and the runtime text
                // when showTime is not empty.
                if (showTime.equalsIgnoreCase("")) {
                    holder.movie_info.setText(holder.getDetailMovie().getVoteAverage() + " | " + convertedYear + " | " + movieGenre);
                } else {
                    holder.movie_info.setText(holder.getDetailMovie().getVoteAverage() + " | " + convertedYear + " | " + movieGenre + " | " + showTime);
                }

                // Clears the static video state in YFActivity and leaves for a screen chosen by
                // franchise type and by where the host was opened from.
                holder.btnDExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mContext.generateClickEvent("Exit", "MovieDetail");

                        YFActivity.videoCardView = null;
                        YFActivity.videoUrl = null;
                        Intent intent = new Intent(mContext, YFActivity.class);

                        // COMEFROM is read from the host activity's own intent and defaults to 0;
                        // the value 1 changes the destination in every branch.
                        int comeFrom = mContext.getIntent().getIntExtra("COMEFROM", 0);

                        // Hospitality franchises go to FreeAccessActivity in mode 1 at index 3
                        // with id "2", or index 5 with id "1" when COMEFROM is 1; a repeated
                        // putExtra with the same key overwrites the earlier value.
                        if (MyApplication.isHospitalityFranchise(MyApplication.loadFranchise(mContext), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())) {
                            YFActivity.videoCardView = null;
                            YFActivity.videoUrl = null;

                            intent = new Intent(mContext, FreeAccessActivity.class);
                            intent.putExtra("MODE", 1);
                            intent.putExtra("SELECTED_INDEX", 3);
                            intent.putExtra("SELECTED_ID", "2");

                            if (comeFrom == 1) {
                                intent.putExtra("SELECTED_INDEX", 5);
                                intent.putExtra("SELECTED_ID", "1");
                            }

                        } else if (MyApplication.isSNavigationFranchise(MyApplication.loadFranchise(mContext), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())) {
                            YFActivity.videoCardView = null;
                            YFActivity.videoUrl = null;

                            intent = new Intent(mContext, SNavigationActivity.class);
                            intent.putExtra("MODE", 1);
                            intent.putExtra("SELECTED_INDEX", 3);
                            intent.putExtra("SELECTED_ID", "2");

                            if (comeFrom == 1) {
                                intent.putExtra("SELECTED_INDEX", 4);
                                intent.putExtra("SELECTED_ID", "1");
                            }
                        } else {
                            if (comeFrom == 1)
                                intent = new Intent(mContext, SearchActivity.class);
                        }

                        // The host is passed as the source of the scene-transition options bundle
                        // for the launch.
                        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext).toBundle();
                        mContext.startActivity(intent, bundle);
                    }
                });

                // The target field decides the path: "player" plays in-app, "webview" opens the
                // link in a web view, and any other value deep-links into an installed app.
                holder.btnDWatchNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        YondooDetailModel detail = holder.getDetailMovie();
                        mContext.generateClickEvent("WatchNow", "Detail");

                        String target = detail.getTarget();

                        if (target.equals("player")) {
                            // The trailer URL built here goes into the bundle's DATA, while the
                            // movie list carries the HLS streams.
                            String trailerUrl = mContext.getTrailerPlaybackUrl(holder.getDetailMovie().getTrailerURL(), String.valueOf(holder.getDetailMovie().getId()), holder.getDetailMovie().getYoutubeKey());

                            Bundle bundle = new Bundle();
                            bundle.putString("TITLE", holder.getDetailMovie().getTitle());
                            bundle.putString("DESCRIPTION", mContext.stringDecode(holder.getDetailMovie().getOverview()));
                            bundle.putString("DATA", trailerUrl);
                            // isNPRProvider takes its value from isFavorite.
                            bundle.putBoolean("isNPRProvider", holder.getDetailMovie().isFavorite());

                            ArrayList<Movie> movieArrays = new ArrayList<>();
                            ArrayList<Movie> currentPosterFavoriteList = new ArrayList<>();

                            YondooDetailModel nprMovie = holder.getDetailMovie();
                            // Normalised by the private helper below; an unparseable date passes
                            // through unchanged.
                            String releaseData = getReleaseDate(nprMovie.getReleaseDate());
                            String cdnUrl = holder.getDetailMovie().getPosterCDN();
                            Movie movie = new Movie();

                            // The item joins the list only when it has an HLS URL, so a model
                            // without one plays nothing from this list.
                            if (!nprMovie.getVideo_hls().isEmpty()) {
                                movie.id = nprMovie.getId();
                                movie.cardImgUrl = cdnUrl + "/t/p/w780" + nprMovie.getPosterPath();
                                movie.title = nprMovie.getTitle();
                                movie.description = mContext.stringDecode(nprMovie.getOverview());
                                movie.videoUrl = nprMovie.getVideo_hls();
                                movie.backgroundImgUrl = "";
                                movie.tagLine = nprMovie.getTagline();
                                movie.genres = nprMovie.getGenres();
                                movie.releaseDate = releaseData;

                                movieArrays.add(movie);
                            }

                            // A non-empty playlist rebuilds the list as the main item (if it has
                            // HLS) followed by each playlist entry with HLS, in order; e.g. a main
                            // item plus three entries, one without HLS, gives three items.
                            if (nprMovie.getPlaylist() != null && !nprMovie.getPlaylist().isEmpty()) {
                                movieArrays = new ArrayList<>();

                                if (!nprMovie.getVideo_hls().isEmpty()) {
                                    movie.id = nprMovie.getId();
                                    movie.cardImgUrl = cdnUrl + "/t/p/w780" + nprMovie.getPosterPath();
                                    movie.title = nprMovie.getTitle();
                                    movie.description = mContext.stringDecode(nprMovie.getOverview());
                                    movie.videoUrl = nprMovie.getVideo_hls();
                                    movie.tagLine = nprMovie.getTagline();
                                    movie.genres = nprMovie.getGenres();
                                    movie.backgroundImgUrl = "";
                                    movie.releaseDate = releaseData;

                                    movieArrays.add(movie);
                                }

                                // Playlist entries keep their own captions, posters and dates but
                                // share the parent's tagline.
                                for (PlaylistMetadata playlist : nprMovie.getPlaylist()) {
                                    if (!playlist.getVideo_hls().isEmpty()) {
                                        movie = new Movie();
                                        movie.id = playlist.getId();
                                        movie.cardImgUrl = cdnUrl + "/t/p/w780" + playlist.getPosterPath();
                                        movie.title = playlist.getCaption();
                                        movie.description = mContext.stringDecode(playlist.getOverview());
                                        movie.videoUrl = playlist.getVideo_hls();
                                        movie.tagLine = nprMovie.getTagline();
                                        movie.genres = playlist.getGenres();
                                        movie.backgroundImgUrl = "";
                                        movie.releaseDate = getReleaseDate(playlist.getRelease_date());

                                        movieArrays.add(movie);
                                    }
                                }
                            }

                            // Favorites with HLS become a separate favorite_list; a null list is
                            // tolerated, and any failure is logged while playback still starts
                            // with the entries already collected.
                            try {
                                ArrayList<FavoriteMovies> myFavoritesList = mContext.fetchFavoritesFromList(nprMovie.getProvider());
                                if (myFavoritesList != null) {
                                    for (FavoriteMovies obj : myFavoritesList) {
                                        if (!obj.getVideo_hls().isEmpty()) {
                                            movie = new Movie();
                                            movie.id = obj.getId();
                                            movie.cardImgUrl = cdnUrl + "/t/p/w780" + obj.getPosterPath();
                                            movie.title = obj.getCaption();
                                            movie.description = mContext.stringDecode(obj.getOverview());
                                            movie.videoUrl = obj.getVideo_hls();
                                            movie.tagLine = nprMovie.getTagline();
                                            movie.genres = obj.getGenres();
                                            movie.backgroundImgUrl = "";
                                            movie.releaseDate = getReleaseDate(obj.getRelease_date());
                                            currentPosterFavoriteList.add(movie);
                                        }
                                    }
                                }
                            } catch (Exception err) {
                                ExceptionHandler.handleException(err);
                            }

                            // Starts the player at index 0, then finishes the host activity so
                            // back navigation does not return to this detail screen.
                            Intent intent = new Intent(mContext, PlaybackActivity.class);
                            intent.putExtra("movie_list", movieArrays);
                            intent.putExtra("favorite_list", currentPosterFavoriteList);
                            intent.putExtra("provider", provider);
                            intent.putExtra("_Id", nprMovie.getId());
                            intent.putExtra("current_position", 0);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                            mContext.finish();
                        } else {
                            try {
                                // This local provider shadows the presenter field and is passed
                                // only to deepLinkingWithPackage.
                                String provider = detail.getSelected_provider();
                                String package_name = detail.getGooglePackage();
                                // Amazon devices use the Amazon package name in place of the
                                // Google one.
                                if (MasterActivity.checkAmazonDevice(mContext)) {
                                    package_name = detail.getAmazonPackage();
                                }

                                // Resolves the installed app for the chosen package; the code
                                // below handles a null result.
                                ApplicationAppModel app = mContext.fetchAppModelFromPackageName(package_name);
                                String deepLinkValue = detail.getVideo();

                                // The webview target opens the link by package name whether or not
                                // the app was found.
                                if (target.equals("webview")) {
                                    mContext.openDeeplinkInWeb(deepLinkValue, package_name);
                                } else {
                                    // An installed app plus a non-empty link sets mAppPause before
                                    // deep-linking; an empty link only shows a message; a missing
                                    // app with a link goes through deepLinkingWithPackage.
                                    if (app != null && !deepLinkValue.isEmpty()) {
                                        MyApplication.mAppPause = true;
                                        mContext.deepLinkingWinAppModel(app, deepLinkValue, false);
                                    } else {
                                        if (deepLinkValue.isEmpty()) {
                                            mContext.showMessageToUser(R.string.deep_linking_blank_url);
                                        } else {
                                            mContext.deepLinkingWithPackage(deepLinkValue, package_name, "", provider);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ExceptionHandler.handleException(ex);
                            }
                        }
                    }
                });

                // Visibility depends on the YouTube key alone, while the click checks the trailer
                // URL, so a key with an empty URL shows the "not available" message.
                if (holder.getDetailMovie().getYoutubeKey().equalsIgnoreCase(""))
                    holder.btnDWatchTrailer.setVisibility(View.GONE);
                else
                    holder.btnDWatchTrailer.setVisibility(View.VISIBLE);

                holder.btnDWatchTrailer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.getDetailMovie().getTrailerURL().equalsIgnoreCase("")) {
                            mContext.showMessageToUser(R.string.movie_trailer_not_available);
                        } else {

                            // The playback URL is derived from the trailer URL, the id as a string
                            // and the YouTube key together.
                            String finalTrailerUrl = mContext.getTrailerPlaybackUrl(holder.getDetailMovie().getTrailerURL(), String.valueOf(holder.getDetailMovie().getId()), holder.getDetailMovie().getYoutubeKey());

                            Bundle bundle = new Bundle();
                            bundle.putString("TITLE", holder.getDetailMovie().getTitle());
                            bundle.putString("DESCRIPTION", mContext.stringDecode(holder.getDetailMovie().getOverview()));
                            bundle.putString("DATA", finalTrailerUrl);

                            mContext.generateClickEvent("Trailer", "Detail", finalTrailerUrl);

                            ArrayList<Movie> movieArrays = new ArrayList<>();
                            YondooDetailModel nprMovie = holder.getDetailMovie();
                            String releaseData = getReleaseDate(nprMovie.getReleaseDate());
                            String cdnUrl = nprMovie.getPosterCDN();

                            Movie movie = new Movie();
                            movie.id = nprMovie.getId();
                            movie.cardImgUrl = cdnUrl + "/t/p/w780" + nprMovie.getPosterPath();
                            movie.title = nprMovie.getTitle();
                            movie.description = mContext.stringDecode(nprMovie.getOverview());
                            // A single-item list whose video is the trailer; no favorite_list is
                            // sent, and the host stays open, unlike Watch Now.
                            movie.videoUrl = finalTrailerUrl;
                            movie.backgroundImgUrl = "";
                            movie.tagLine = nprMovie.getTagline();
                            movie.genres = nprMovie.getGenres();
                            movie.releaseDate = releaseData;

                            movieArrays.add(movie);

                            Intent intent = new Intent(mContext, PlaybackActivity.class);
                            intent.putExtra("movie_list", movieArrays);
                            intent.putExtra("provider", provider);
                            intent.putExtra("_Id", nprMovie.getId());
                            intent.putExtra("current_position", 0);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    }
                });

                // Only the first cast/crew group is read.
                if (holder.getDetailMovie().getCastCrew().size() > 0) {
                    // Slots are filled in order from the first group's crew; e.g. eight crew
                    // members fill slots one to six and the last two are ignored, while fewer than
                    // six leave the remaining slots with their existing text.
                    TextView[] arr_crew_text_view = new TextView[]{holder.txtCrew1, holder.txtCrew2, holder.txtCrew3, holder.txtCrew4, holder.txtCrew5, holder.txtCrew6};

                    // get detail of cast and crew information
                    for (int k = 1; k <= holder.getDetailMovie().getCastCrew().get(0).getCrew().size(); k++) {
                        if (k <= arr_crew_text_view.length) {
                            // The crew list is fetched again on each pass; index k - 1 maps the
                            // 1-based loop counter onto the list and onto the slot array.
                            List<YondooDetailCrew> listCrews = holder.getDetailMovie().getCastCrew().get(0).getCrew();
                            // Each slot shows the decoded name above a smaller job line, formatted
                            // by getStringFormat.
                            arr_crew_text_view[k - 1].setText(getStringFormat(mContext, listCrews.get(k - 1).getName(), listCrews.get(k - 1).getJob()));
                        }
                    }
                }
            } catch (Exception err) {
                Logger.e(err);
            }
        }

        // For Actor Detail
        else if (pageMode == 1) {
            // Actor cards hide the info line, the button row and the tagline; the description view
            // carries the biography instead.
            holder.linearMovieInfo.setVisibility(View.GONE);
            holder.linearMovieButton.setVisibility(View.GONE);
            holder.movie_tag.setVisibility(View.GONE);

            // Mirrors the movie styling fallbacks: no style model gives colorPrimary, a null
            // cast-info section leaves the layout background, and otherwise the cast-info colour
            // is used with "#242424" as its default.
            if (SplashActivity.mStyleModel != null) {
                if (SplashActivity.mStyleModel.getCastMoreInfo() != null) {
                    final StyleCastMoreInfo styleCastMoreInfo = SplashActivity.mStyleModel.getCastMoreInfo();
                    StyleButtons styleButtons = SplashActivity.mStyleModel.getGlobals().getButtons();

                    if (styleCastMoreInfo != null) {
                        holder.parentContainer.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleCastMoreInfo.getTopBackgroundColor(), "#242424")));
                        mContext.setNewButtonFontStyle(holder.btnDWatchNow, styleButtons.getMediumfontSize());
                        mContext.setNewButtonFontStyle(holder.btnDWatchTrailer, styleButtons.getMediumfontSize());
                        mContext.setNewButtonFontStyle(holder.btnPlayFavorites, styleButtons.getMediumfontSize());
                        mContext.setNewButtonFontStyle(holder.btnDExit, styleButtons.getMediumfontSize());
                        mContext.setNormalButtonFontSizeStyle(holder.btnDMore, styleButtons.getSmallfontSize());

                        holder.btnDMore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus)
                                    mContext.setFocusButtonFontSizeStyle(holder.btnDMore, styleButtons.getSmallfontSize());
                                else
                                    mContext.setNormalButtonFontSizeStyle(holder.btnDMore, styleButtons.getSmallfontSize());
                            }
                        });

                        // Font Family set
                        mContext.getCustomFont(holder.movie_name, styleCastMoreInfo.getTopTitleFontFamily());
                        mContext.getCustomFont(holder.movie_info, styleCastMoreInfo.getTopSummaryFontFamily());
                    } else {
                        holder.parentContainer.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary, mContext.getTheme()));
                    }
                }
            } else {
                holder.parentContainer.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary, mContext.getTheme()));
            }

            // A null item skips the text, dialog wiring and image, leaving whatever the views
            // already showed.
            castInfoResult = (CastInfoModel) item;
            if (castInfoResult != null) {
                try {
                    mContext.stringDecode(holder.movie_name, castInfoResult.getName());
                    mContext.stringDecode(holder.movie_desc, castInfoResult.getBiography());

                    // Same rule as the movie overview but with a cap of 10 lines before "More"
                    // appears.
                    if (holder.movie_desc.getMaxLines() > 10) {
                        holder.movie_desc.setMaxLines(10);
                        holder.btnDMore.setVisibility(View.VISIBLE);
                    } else {
                        holder.btnDMore.setVisibility(View.GONE);
                    }

                    // Uses the same dialog and reader styling as the movie overview, reading the
                    // biography from castInfoResult when clicked.
                    holder.btnDMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog dialog = new Dialog(mContext, R.style.DialogTheme);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_text);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC000000")));
                            dialog.show();

                            ScrollView linearContent = dialog.findViewById(R.id.linearContent);
                            TextView textView = dialog.findViewById(R.id.description);
                            mContext.stringDecode(textView, castInfoResult.getBiography());

                            if (SplashActivity.mStyleModel != null) {
                                if (SplashActivity.mStyleModel.getReader() != null) {
                                    StyleReader styleReader = SplashActivity.mStyleModel.getReader();

                                    if (styleReader != null) {
                                        String margin = styleReader.getMargin();

                                        if (margin.length() > 0 && styleReader.getFontSize().length() > 0) {
                                            String textTop = styleReader.getMargin().split(" ")[0].replace("px", "");
                                            String textRight = styleReader.getMargin().split(" ")[1].replace("px", "");
                                            String textBottom = styleReader.getMargin().split(" ")[2].replace("px", "");
                                            String textLeft = styleReader.getMargin().split(" ")[3].replace("px", "");
                                            String textSize = styleReader.getFontSize().split(" ")[0].replace("px", "");

                                            RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            // Integer.valueOf results are unboxed to int, so this
                                            // matches the parseInt form in the movie dialog,
                                            // including throwing on a non-integer token.
                                            lpText.setMargins(Integer.valueOf(textLeft), Integer.valueOf(textTop), Integer.valueOf(textRight), Integer.valueOf(textBottom));

                                            linearContent.setLayoutParams(lpText);

                                            textView.setTextColor(Color.parseColor(MasterActivity.checkValueIsNull(styleReader.getTextColor(), "#eeeeee")));
                                            textView.setTextSize(Integer.parseInt(textSize));
                                        }

                                        mContext.getCustomFont(textView, styleReader.getFontFamily());
                                    }
                                }
                            }

                        }
                    });
                } catch (Exception err) {
                    ExceptionHandler.handleException(err);
                }

                // Actor cards use a different no-poster drawable than the vertical one used for
                // movies.
                RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_action_no_poster).error(R.drawable.ic_action_no_poster);

                // The URL is the constructor's prefix, "/t/p/w780" and the profile path; the load
                // is skipped while the host is not running.
                if (mContext.isActivityRunning)
                    ImageLoader.loadImageMoviePoster(mContext, (CDNPoster + "/t/p/w780" + castInfoResult.getProfilePath()), GenericTransitionOptions.with(R.anim.fade_in), options, holder.movieImage);
            }

        }
    }

    /**
     * Nothing is released on unbind; listeners and the loaded image stay on the views until the
     * next bind replaces them.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    /**
     * No work is done when a card is attached to the window.
     */
    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {

    }

    /**
     * Returns two lines: the decoded name in white, a line break, then the decoded job in smaller
     * white text; colours and the theme are resolved from the host activity.
     */
    private Spanned getStringFormat(MasterActivity mContext, String name, String job) {
        return Html.fromHtml("<font color=" + mContext.getResources().getColor(R.color.colorWhite, this.mContext.getTheme()) + ">" + mContext.stringDecode(name) + "</font><br><small><font color=" + mContext.getResources().getColor(R.color.colorWhite, this.mContext.getTheme()) + ">" + mContext.stringDecode(job) + "</font></small>");
    }

    /**
     * Parses and reformats with the same "yyyy-MM-dd" pattern, so a lenient parse normalises
     * input, e.g. "2019-7-5" becomes "2019-07-05"; text that fails to parse is logged and returned
     * unchanged.
     */
    private String getReleaseDate(String oldDate) {
        String convertedDate = oldDate;
        try {
            // from String
            SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");
            Date myDate = formattedDate.parse(convertedDate);

            // to String
            convertedDate = formattedDate.format(myDate);

        } catch (ParseException e) {
            ExceptionHandler.handleException(e);
        }

        return convertedDate;
    }


}
