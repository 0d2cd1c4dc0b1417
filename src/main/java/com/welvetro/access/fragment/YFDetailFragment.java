/*
 * Builds a Leanback rows screen for one title's details. When the view is created, it reads the
 * title id and provider from the launching intent and installs a shared rows adapter. It tints the
 * container from the cached style model, fetching the style first if none is cached, then requests
 * the detail JSON on a single-thread executor. The response is parsed with Gson, and up to four
 * rows are built from it: the detail card, cast, similar titles and recommendations, each added to
 * the adapter through a main-looper handler. A spinner added in onCreate is removed when the
 * request ends, and onResume later sets up the favorite buttons from the parsed model.
 */
package com.welvetro.access.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.npr.FavoriteMovies;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleMovieMoreInfo;
import com.welvetro.access.model.yondoo.YondooDetailCast;
import com.welvetro.access.model.yondoo.YondooDetailCastCrew;
import com.welvetro.access.model.yondoo.YondooDetailModel;
import com.welvetro.access.model.yondoo.YondooDetailRecommendation;
import com.welvetro.access.model.yondoo.YondooDetailSimilar;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CastPresenter;
import com.welvetro.access.presenter.CustomListRowPresenterNew;
import com.welvetro.access.presenter.RecommendationsPresenter;
import com.welvetro.access.presenter.SimilarPresenter;
import com.welvetro.access.presenter.YondooDetailPresenter;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class YFDetailFragment extends RowsSupportFragment {
    /**
     * Static, so it is shared by all instances; each onViewCreated replaces it, and all later
     * mutations are posted to the main looper.
     */
    public static ArrayObjectAdapter mRowsAdapter;
    /**
     * Set only by upFocus, and only while a view exists; otherwise it keeps its previous value.
     */
    public static FrameLayout containerDock;
    /**
     * Passed unchanged to YondooDetailPresenter as its second constructor argument.
     */
    private final int isDetailPage = 0;
    private MasterActivity mContext;
    /**
     * Added in onCreate so it shows while the detail request is in flight; both request callbacks
     * try to remove it.
     */
    private SpinnerSupportFragment mSpinnerFragment;
    private String movieID;
    /**
     * The empty default is overwritten in onViewCreated by the PROVIDER extra, which is null if
     * the intent lacks it.
     */
    private String provider = "";
    /**
     * Stays null until the detail response parses; onResume reads it to configure the favorite
     * buttons.
     */
    private YondooDetailModel yondooDetailModel = null;

    public YFDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a MasterActivity; any other host throws
        // ClassCastException here.
        mContext = (MasterActivity) getActivity();
        //Spinner
        mSpinnerFragment = new SpinnerSupportFragment();
        mSpinnerFragment.setArguments(SpinnerSupportFragment.generateBundle(1));
        // The spinner goes into yf_detail_container, the same container whose background is tinted
        // below.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.yf_detail_container, mSpinnerFragment).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setExpand(boolean expand) {
        // Ignores the requested value, so the rows always stay in the expanded state.
        super.setExpand(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        upFocus();
        // If the MOVIE extra is missing, movieID is null and String.valueOf below turns it into
        // the four-letter text null, which is then sent as the id.
        movieID = getActivity().getIntent().getStringExtra("MOVIE");
        provider = getActivity().getIntent().getStringExtra("PROVIDER");
        CustomListRowPresenterNew customListRowPresenter = new CustomListRowPresenterNew(mContext, 2);
        mRowsAdapter = new ArrayObjectAdapter(customListRowPresenter);
        // The adapter must be installed before getRow runs, because the posted rows are added to
        // this field.
        setAdapter(mRowsAdapter);
        if (SplashActivity.mStyleModel != null) {
            if (SplashActivity.mStyleModel.getGlobals() != null) {
                StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                if (styleBody != null) {
                    // The colour string goes through checkValueIsNull with #002856 as the fallback
                    // argument; Color.parseColor throws IllegalArgumentException on a malformed
                    // colour.
                    YFDetailsActivity.yfDetailContainer.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")));
                }
            }
        } else {
            // No style is cached yet, so it is fetched and the same body tint is applied on
            // success; retries are not acted on.
            APIClient.getStyle(mContext, new APIClient.StyleCallback() {
                @Override
                public void onSuccess() {
                    // This relies on getStyle having populated SplashActivity.mStyleModel before
                    // calling onSuccess.
                    if (SplashActivity.mStyleModel.getGlobals() != null) {
                        StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                        if (styleBody != null) {
                            YFDetailsActivity.yfDetailContainer.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")));
                        }
                    }
                }

                @Override
                public void onRetry(int retryAttempt) {

                }
            });
        }
        getRow(String.valueOf(movieID), provider);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs only after a model has parsed and it reports isFavorite; otherwise the buttons
            // keep their layout state.
            if (yondooDetailModel != null && yondooDetailModel.isFavorite()) {
                // Favorites are looked up for the model's own provider, not the provider extra.
                ArrayList<FavoriteMovies> favoriteMovies = mContext.fetchFavoritesFromList(yondooDetailModel.getProvider());
                View btnPlayFavorites = getView().findViewById(R.id.btnPlayFavorites);
                ImageView btnMyFavorites = getView().findViewById(R.id.btnMyFavorites);
                View btnDExit = getView().findViewById(R.id.btnDExit);
                View btnDWatchNow = getView().findViewById(R.id.btnDWatchNow);
                // Play-favorites is hidden by default and shown only if at least one favorite
                // exists.
                btnPlayFavorites.setVisibility(View.GONE);
                if (!favoriteMovies.isEmpty()) {
                    btnPlayFavorites.setVisibility(View.VISIBLE);
                }
                btnMyFavorites.setVisibility(View.VISIBLE);
                // The default state sets focus links, the off icon and the ADD tag; a matching
                // favorite below switches the tag and icon.
                btnDWatchNow.setNextFocusLeftId(R.id.btnPlayFavorites);
                btnDExit.setNextFocusRightId(R.id.btnMyFavorites);
                btnMyFavorites.setImageResource(R.drawable.ic_action_favorite_off);
                btnMyFavorites.setTag("ADD");
                if (!favoriteMovies.isEmpty()) {
                    btnMyFavorites.setVisibility(View.VISIBLE);
                    btnDWatchNow.setNextFocusLeftId(R.id.btnPlayFavorites);
                    btnDExit.setNextFocusRightId(R.id.btnMyFavorites);
                    btnMyFavorites.setImageResource(R.drawable.ic_action_favorite_off);
                    btnMyFavorites.setTag("ADD");
                    // Compares ids with equals; for example, favorites with ids 7 and 12 and a
                    // model id of 12 give the REMOVE tag and the filled icon, and the loop stops
                    // at the first match.
                    for (FavoriteMovies nprFavoriteMovies : favoriteMovies) {
                        if (nprFavoriteMovies.getId().equals(yondooDetailModel.getId())) {
                            btnMyFavorites.setTag("REMOVE");
                            btnMyFavorites.setImageResource(R.drawable.ic_action_favorite);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged instead of thrown, including a null getView when the view is
            // gone.
            Logger.e(e);
        }
    }

    private void getRow(String movieID, String serviceProvider) {
        // The Retrofit client's base comes from the stored provision's control value.
        APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(mContext).getControl()).create(APIInterface.class);
        // The handler targets the main looper so adapter changes and fragment transactions run on
        // the UI thread, whatever thread the callbacks arrive on.
        Handler handler = new Handler(Looper.getMainLooper());
        // A new single-thread executor is created for each call, only to start the request off the
        // calling thread.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Call<String> call = apiInterface.getMovieDetail(AppPreferences.loadToken(mContext), movieID, serviceProvider, mContext.getExtraParameters());
            APIClient.callAPI(mContext.activity, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String body) {
                    // Posted first, this switches the background to the movie-more-info bottom
                    // colour (fallback #eeeeee) and removes the spinner.
                    handler.post(() -> {
                        try {
                            if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getMovieMoreInfo() != null) {
                                StyleMovieMoreInfo styleMovieMoreInfo = SplashActivity.mStyleModel.getMovieMoreInfo();
                                if (styleMovieMoreInfo != null) {
                                    YFDetailsActivity.yfDetailContainer.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleMovieMoreInfo.getBottomBackgroundColor(), "#eeeeee")));
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                        try {
                            // commitAllowingStateLoss lets the removal go through after state is
                            // saved; other failures, such as a null getActivity after detach, are
                            // swallowed.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
                        } catch (Exception ignored) {

                        }
                    });
                    try {
                        Gson gson = new Gson();
                        Reader reader = new StringReader(body);
                        // Parsing happens on the callback's thread; only the adapter mutations
                        // below are posted.
                        yondooDetailModel = gson.fromJson(reader, YondooDetailModel.class);
                        try {
                            if (yondooDetailModel != null) {
                                // Each presenter gets the provider and the model's poster CDN for
                                // building its card images.
                                YondooDetailPresenter yondooDetailPresenter = new YondooDetailPresenter(mContext, isDetailPage, provider, yondooDetailModel.getPosterCDN());
                                ArrayObjectAdapter yondooDetailPresenterObjectAdapter = new ArrayObjectAdapter(yondooDetailPresenter);
                                yondooDetailPresenterObjectAdapter.add(yondooDetailModel);
                                if (yondooDetailPresenterObjectAdapter.size() > 0)
                                    handler.post(() -> mRowsAdapter.add(new ListRow(null, yondooDetailPresenterObjectAdapter)));
                            }
                            if (yondooDetailModel.getCastCrew().size() > 0) {
                                CastPresenter mGridPresenter = new CastPresenter(mContext, provider, yondooDetailModel.getPosterCDN());
                                ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(mGridPresenter);
                                // Cast entries from every cast-crew group are flattened into one
                                // row.
                                for (YondooDetailCastCrew castCrew : yondooDetailModel.getCastCrew()) {
                                    for (YondooDetailCast cast : castCrew.getCast()) {
                                        gridRowAdapter.add(cast);
                                    }
                                }
                                if (gridRowAdapter.size() > 0)
                                    handler.post(() -> {
                                        // The header ids 0, 1 and 2 follow the posting order of
                                        // the three headed rows.
                                        HeaderItem headerItem = new HeaderItem(0, "Top Billed Cast");
                                        mRowsAdapter.add(new ListRow(headerItem, gridRowAdapter));
                                    });
                            }
                            if (yondooDetailModel.getSimilar().size() > 0) {
                                SimilarPresenter mSimilarPresenter = new SimilarPresenter(mContext, provider, yondooDetailModel.getPosterCDN());
                                ArrayObjectAdapter similarRowAdapter = new ArrayObjectAdapter(mSimilarPresenter);
                                for (YondooDetailSimilar similar : yondooDetailModel.getSimilar()) {
                                    similarRowAdapter.add(similar);
                                }
                                if (similarRowAdapter.size() > 0)
                                    handler.post(() -> {
                                        HeaderItem headerItem = new HeaderItem(1, "More Like This:");
                                        mRowsAdapter.add(new ListRow(headerItem, similarRowAdapter));
                                    });
                            }
                            if (yondooDetailModel.getRecommendations().size() > 0) {
                                RecommendationsPresenter mRecommendPresenter = new RecommendationsPresenter(mContext, provider, yondooDetailModel.getPosterCDN());
                                ArrayObjectAdapter recommendRowAdapter = new ArrayObjectAdapter(mRecommendPresenter);
                                for (YondooDetailRecommendation recommendation : yondooDetailModel.getRecommendations()) {
                                    recommendRowAdapter.add(recommendation);
                                }
                                if (recommendRowAdapter.size() > 0)
                                    handler.post(() -> {
                                        HeaderItem headerItem = new HeaderItem(2, "Recommendations:");
                                        mRowsAdapter.add(new ListRow(headerItem, recommendRowAdapter));
                                    });
                            }

                        } catch (Exception e) {
                            // An exception in any section, such as a null list, skips the later
                            // sections, but rows already posted are still added.
                            Logger.e(e);
                        }
                        // Posted after all the row posts, so it runs after them; an empty adapter
                        // means nothing displayable was parsed, and the screen shows a message and
                        // closes.
                        handler.post(() -> {
                            if (mRowsAdapter.size() == 0) {
                                mContext.showMessageToUser(R.string.no_movie_found);
                                mContext.finish();
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(e);
                    }

                }

                @Override
                public void onFailure(String errorMessage, int responseCode, String url) {
                    handler.post(() -> {
                        try {
                            // Spinner removal on failure uses plain commit, and any exception from
                            // it is ignored.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                        } catch (Exception ignored) {

                        }
                    });
                    // A 404 is reported as no movie found; any other failure goes to
                    // handleAPIFailure, and both paths finish the activity.
                    if (responseCode == 404) {
                        handler.post(() -> {
                            mContext.showMessageToUser(R.string.no_movie_found);
                            mContext.finish();
                        });
                    } else {
                        handler.post(() -> {
                            mContext.handleAPIFailure();
                            mContext.finish();
                        });
                    }
                }
            });
        });
    }

    /**
     * Caches the browse dock view in the static field; with no view yet, the old value is kept.
     */
    public void upFocus() {
        if (getView() != null) {
            containerDock = getView().findViewById(R.id.browse_container_dock);
        }
    }
}
