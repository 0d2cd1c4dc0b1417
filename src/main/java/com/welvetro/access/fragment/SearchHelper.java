/*
 * Runs a TV search screen. setViews binds the views and attaches a text watcher to the given
 * EditText. setData puts a static ArrayObjectAdapter into a VerticalGridSupportFragment. Each text
 * change starts a search request on a background executor, parses the JSON with Gson into a
 * SearchModel, and posts the results back to the main looper to replace the adapter content and
 * the hint list. Choosing an item fills the details panel and records a video URL, which a delayed
 * task later plays in the VideoCardView. setData must run before any text change, because every
 * search path writes to mRowAdapter; the flag isRemoveSearchFilter lets late responses be dropped
 * after the query is cleared.
 */
package com.welvetro.access.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.bumptech.glide.GenericTransitionOptions;
import com.google.gson.Gson;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.adapter.SuggestionAdapter;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.search.SearchHint;
import com.welvetro.access.model.search.SearchModel;
import com.welvetro.access.model.search.SearchResult;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.SearchPresenter;
import com.welvetro.access.videocard.VideoCardView;

import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * Handles clicks for the two buttons in the details panel. All view fields stay null until
 * setViews has run, so no other method should be called before it.
 */
public class SearchHelper implements View.OnClickListener {

    /**
     * Set to true whenever the search is cleared and to false when a non-empty query starts.
     * getSearchResult's main-thread handlers return early while it is true, so a response that
     * arrives after clearing does not overwrite the restored default list.
     */
    public boolean isRemoveSearchFilter = false;
    public EditText mEditText;
    public SuggestionAdapter suggestionAdapter;
    /**
     * setViews replaces this with the builder the caller passes in, so both share one object. A
     * hint click empties it, appends the decoded hint and copies it into the edit text.
     */
    public StringBuilder stringBuilderValue = new StringBuilder();
    public TextView movieInfo, cast, usaRating, movieName, provider;
    public VerticalGridView mVerticalGridView;
    /**
     * Always returns false, so no key event is consumed and normal focus and key handling continue
     * on the grid and the edit text.
     */
    View.OnKeyListener keyListener = (view1, keyCode, keyEvent) -> false;
    private final MasterActivity mContext;
    private VerticalGridSupportFragment fragment;
    private View buttonLayout = null, playerShadowView = null;
    private Button btnWatchNow, btnMoreInfo;
    private ProgressBar mLoading;
    private VideoCardView videoCardView;
    private SpeechRecognizer speechRecognizer = null;
    /**
     * searchQuery is the last term passed to getSearchResult and is shown in the no-results text.
     * videoUrl is written by setMetaData and read only when the delayed trailer task actually
     * runs.
     */
    private String showTime = "", searchQuery = "", videoUrl = "";
    private ImageView imgTomato;
    /**
     * Handle to the pending delayed trailer start. It is cancelled before a new one is scheduled
     * and in stopVideo and releaseVideo, so only the latest request can start playback.
     */
    private ScheduledFuture movieTrailerScheduler = null;
    /**
     * Executor of the latest getSearchResult or defaultSearch request. The next getSearchResult
     * calls shutdownNow on it before creating a new one.
     */
    private ExecutorService executorService;
    /**
     * The last item reported by the grid's selection listener. onClick acts on it only when it is
     * a YondooResultModel.
     */
    private Object selectedItem = null;
    /**
     * Set by a hint click and consumed by configureUI's delayed step, so focus jumps into the
     * result grid only after a hint-driven search and not while the user is typing.
     */
    private boolean isHintItemClicked = false;
    /**
     * Static, so it is shared by every SearchHelper. Each call to setData replaces it, and every
     * list swap in this class goes through it.
     */
    public static ArrayObjectAdapter mRowAdapter;

    /**
     * Only stores the activity; views, adapter and listeners are wired later by setViews and
     * setData.
     */
    public SearchHelper(MasterActivity mContext) {
        this.mContext = mContext;
    }

    /**
     * Binds every view from the given layout root and sizes the metadata column and the video
     * card. It then styles the buttons and starts listening to the edit text. A null root returns
     * at once, which leaves the fields null and no watcher attached.
     */
    public void setViews(final View view, EditText mEditText, StringBuilder suggestion) {

        if (view == null)
            return;

        buttonLayout = view.findViewById(R.id.buttonLayoutSearch);
        playerShadowView = view.findViewById(R.id.playerShadowSearch);

        movieName = view.findViewById(R.id.titleSearch);
        usaRating = view.findViewById(R.id.otherInfoSearch);
        provider = view.findViewById(R.id.providerSearch);
        movieInfo = view.findViewById(R.id.infoSearch);
        cast = view.findViewById(R.id.castSearch);
        imgTomato = view.findViewById(R.id.imgTomato);
        mLoading = view.findViewById(R.id.mLoading);
        mVerticalGridView = view.findViewById(R.id.verticalGridView);

        videoCardView = view.findViewById(R.id.videoCardViewSearch);
        btnMoreInfo = view.findViewById(R.id.btnMoreInfoSearch);
        btnWatchNow = view.findViewById(R.id.btnWatchNowSearch);

        RelativeLayout parentView = view.findViewById(R.id.layVideoCardViewSearchContainer);
        this.mEditText = mEditText;
        // The text is cleared before the watcher is attached at the end of this method, so this
        // reset does not trigger removeSearch and its network call.
        this.mEditText.setText("");
        stringBuilderValue = suggestion;
        View content_details = view.findViewById(R.id.searchMetaDataLayout);
        // Pressing left on Watch Now moves focus to the view with id recyclerViewKP.
        btnWatchNow.setNextFocusLeftId(R.id.recyclerViewKP);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The metadata column takes 33% of the screen width, rounded. For example, 1920 px gives
        // 1920/100*33 = 633.6, which becomes 634 px.
        content_details.getLayoutParams().width = Math.round((width / 100f) * 33f);

        // The card, its container and the shadow overlay all get the same dimension resources, so
        // the gradient overlay covers exactly the video card area.
        videoCardView.setMainContainerDimensions(mContext.getResources()
                        .getDimensionPixelOffset(R.dimen.search_videoCardView_width),
                mContext.getResources().getDimensionPixelOffset(R.dimen.search_videoCardView_height));

        if (parentView != null) {
            parentView.getLayoutParams().width = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.search_videoCardView_width);
            parentView.getLayoutParams().height = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.search_videoCardView_height);
        }

        playerShadowView.getLayoutParams().height = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.search_videoCardView_height);
        playerShadowView.getLayoutParams().width = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.search_videoCardView_width);

        // If the layout has no verticalGridView, the resulting exception is logged and binding
        // continues without the key listeners.
        try {
            mVerticalGridView.setOnKeyListener(keyListener);
            mEditText.setOnKeyListener(keyListener);
        } catch (Exception e) {
            Logger.e(e);
        }

        setStyle();

        btnWatchNow.setOnClickListener(this);
        btnMoreInfo.setOnClickListener(this);

        {
            // The action buttons start hidden. Every result path in this class hides them again,
            // so only code outside it can show them.
            buttonLayout.setVisibility(View.GONE);
        }

        // Attached only after the edit text was cleared above.
        addWatchChangeListener();

        // Hides the activity-level voice button while search is shown.
        mContext.findViewById(R.id.imgVoice).setVisibility(View.GONE);
    }

    /**
     * Releases only the speech recognizer; the preview and the pending trailer are handled by
     * stopVideo and releaseVideo.
     */
    public void destroy() {
        if (speechRecognizer != null)
            speechRecognizer.destroy();
    }

    /**
     * Replaces the shadow overlay's background with a left-to-right gradient. The gradient runs
     * from the style's body background colour (via checkValueIsNull, with "#002856" as the
     * fallback) to transparent. The background is replaced only when it is already a LayerDrawable
     * or a GradientDrawable; any other drawable is left as is. Failures such as a missing style
     * model or an unparseable colour are logged and leave the background unchanged.
     */
    private void setStyle() {
        mContext.setNewButtonStyle(btnWatchNow);
        mContext.setNewButtonStyle(btnMoreInfo);
        try {
            StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
            if (playerShadowView.getBackground() instanceof LayerDrawable) {
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")),
                                mContext.getResources().getColor(R.color.colorTransparent, mContext.getTheme()),
                                mContext.getResources().getColor(R.color.colorTransparent, mContext.getTheme())});
                // With three colours, the centre colour sits at 15% of the width, so the opaque
                // colour fades out over the left 15% and the rest of the overlay stays
                // transparent.
                gradientDrawable.setGradientCenter(0.15f, 1f);
                playerShadowView.setBackground(gradientDrawable);
            } else if (playerShadowView.getBackground() instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")),
                                mContext.getResources().getColor(R.color.colorTransparent, mContext.getTheme()),
                                mContext.getResources().getColor(R.color.colorTransparent, mContext.getTheme())});
                gradientDrawable.setGradientCenter(0.15f, 1f);
                playerShadowView.setBackground(gradientDrawable);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void addWatchChangeListener() {
        this.mEditText.addTextChangedListener(textWatcher);
    }

    private void removeWatchChangeListener() {
        this.mEditText.removeTextChangedListener(textWatcher);
    }

    /**
     * Only afterTextChanged acts. Empty text restores the default list and hints through
     * removeSearch, and any non-empty text, one character or more, starts getSearchResult with the
     * whole current text.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s.toString().isEmpty()) {
                removeSearch();
            } else if (s.toString().length() == 1) {
                getSearchResult(s.toString());
            } else {
                getSearchResult(s.toString());
            }
        }
    };

    /**
     * Watch Now looks up the installed app for the selected item and deep-links into it with the
     * item's video data, or explains to the user why it cannot. More Info only shows a message.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnWatchNowSearch) {
            if (selectedItem != null && (selectedItem instanceof YondooResultModel)) {
                try {
                    YondooResultModel serviceModel = (YondooResultModel) selectedItem;
                    // The provider name is used only in the "not found" message. For example,
                    // "Featured On: Foo" becomes "Foo".
                    String providerName = serviceModel.getServiceTitle();
                    if (providerName.contains("Featured On"))
                        providerName = providerName.replace("Featured On: ", "");
                    // The package name from getAmazonPackage replaces the one from
                    // getGooglePackage when checkAmazonDevice reports true.
                    String requiredPackageName = serviceModel.getGooglePackage();
                    if (MasterActivity.checkAmazonDevice(mContext))
                        requiredPackageName = serviceModel.getAmazonPackage();
                    ApplicationAppModel appmodel = mContext.fetchAppModelFromPackageName(requiredPackageName);
                    String data = serviceModel.getVideo();

                    // A deep link needs both an installed app model and a non-empty video string.
                    // Otherwise the user sees either the provider-not-found message or the
                    // blank-URL message.
                    if (appmodel != null && !data.isEmpty()) {
                        // mAppPause is set before leaving for the other app and reset to false if
                        // anything in this block throws.
                        MyApplication.mAppPause = true;
                        mContext.deepLinkingWinAppModel(appmodel, data, false);
                    } else if (appmodel == null)
                        mContext.showMessageToUser(String.format(Locale.ENGLISH, mContext.getString(R.string.provider_not_found), providerName));
                    else if (data.isEmpty()) {
                        mContext.showMessageToUser(R.string.deep_linking_blank_url);
                    }
                } catch (Exception e) {
                    MyApplication.mAppPause = false;
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            }
        } else if (view.getId() == R.id.btnMoreInfoSearch) {
            mContext.showMessageToUser("Coming Soon");
        }

    }

    /**
     * Creates a new presenter and a new static row adapter and attaches both to the fragment. The
     * presenter's focus listener calls playMovieTrailer, so a preview starts only after an item
     * card gains focus.
     */
    public void setData(final Bundle savedInstanceState, VerticalGridSupportFragment fragment) {
        this.fragment = fragment;

        SearchPresenter searchPresenter = new SearchPresenter(mContext);
        searchPresenter.setListener(viewFocused -> playMovieTrailer());
        mRowAdapter = new ArrayObjectAdapter(searchPresenter);

        fragment.setAdapter(mRowAdapter);

        // When restoring, the saved "DATA" query is lowercased and searched again; for example,
        // "Batman" becomes "batman". Otherwise the grid is filled with YFFragment.yondooAllList.
        if (savedInstanceState != null) {
            fragment.setAdapter(mRowAdapter);
            getSearchResult(savedInstanceState.getString("DATA").toLowerCase());
        } else {
            // Clear, notify the old range, add at index 0, then notify the new range: this
            // sequence swaps the whole list and recurs in removeSearch, getSearchResult and
            // configureUI.
            final int oldSize = mRowAdapter.size();
            mRowAdapter.clear();
            mRowAdapter.notifyArrayItemRangeChanged(0, oldSize);
            mRowAdapter.addAll(0, YFFragment.yondooAllList);
            mRowAdapter.notifyArrayItemRangeChanged(0, mRowAdapter.size());
        }

        // Each selection stops the current preview, records the item, and builds the title,
        // description, info line and cast for one of the two item types before calling
        // setMetaData. Playback is not started here: setMetaData stores the URL, and the
        // presenter's focus callback schedules the start.
        fragment.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(
                    Presenter.ViewHolder itemViewHolder,
                    Object item,
                    RowPresenter.ViewHolder rowViewHolder,
                    Row row) {
                try {
                    videoCardView.stopVideo();
                } catch (Exception e) {
                    Logger.e(e);
                }

                selectedItem = item;

                if (item instanceof YondooResultModel) {
                    YondooResultModel yondooResultModel = ((YondooResultModel) item);

                    String vUrl = "";
                    try {
                        // If the URL cannot be built, vUrl stays empty and playMovieTrailer then
                        // skips playback for this item.
                        vUrl = mContext.generateVideoURLForYondooAccessLanding(yondooResultModel);
                    } catch (Exception e) {
                        //Do Nothing
                    }

                    String iUrl = mContext.generateBackDropImageUrl(yondooResultModel);
                    String title = yondooResultModel.getTitle();
                    String description = yondooResultModel.getOverview();
                    String relYear = "";
                    String otherInfo = "";

                    // A release date of "2019-07-12" is parsed with yyyy-MM-dd and shown as
                    // "2019".
                    try {
                        relYear = yondooResultModel.getReleaseDate();
                        String myFormat = "yyyy-MM-dd";
                        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat);
                        Date date = dateFormat.parse(yondooResultModel.getReleaseDate());
                        myFormat = "yyyy";
                        dateFormat = new SimpleDateFormat(myFormat);
                        relYear = dateFormat.format(date);
                    } catch (Exception e) {
                        // Keep the raw release date when it can't be parsed
                    }

                    // A non-empty runtime is formatted through getRuntime. Any exception, such as
                    // a null runtime, sets showTime to an empty string.
                    try {
                        if (!yondooResultModel.getRuntime().equalsIgnoreCase("")) {
                            showTime = "";
                            showTime = mContext.getRuntime(yondooResultModel.getRuntime());
                        }
                    } catch (Exception e) {
                        try {
                            showTime = "";
                        } catch (Exception ex) {
                            Logger.e(ex);
                        }
                    }

                    // For each genre id, YFFragment.genreModelLst is scanned and every matching
                    // name is appended with ", ". Unknown ids add nothing, and a repeated id adds
                    // its name again.
                    try {
                        StringBuilder stringBuilder = new StringBuilder();

                        if (!yondooResultModel.getGenreIds().isEmpty()) {
                            for (Integer genre : yondooResultModel.getGenreIds()) {
                                for (int i = 0; i < YFFragment.genreModelLst.size(); i++) {
                                    if (YFFragment.genreModelLst.get(i).getId().equals(genre))
                                        stringBuilder.append(YFFragment.genreModelLst.get(i).getName()).append(", ");
                                }
                            }

                            if (stringBuilder.length() > 0) {
                                // Only the last comma is removed, and the space after it stays.
                                // For example, "Action, Drama, " becomes "Action, Drama ".
                                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
                            }
                        }

                        if (stringBuilder.toString().isEmpty())
                            otherInfo = "";
                        else {
                            otherInfo = stringBuilder + " | ";
                        }

                        // With no genres, year 2019, vote 7.5 and an empty showTime, the line
                        // becomes "2019 | 7.5". A non-empty showTime is appended after another " |
                        // ". If anything throws, the info built so far is kept and the error is
                        // logged.
                        if (showTime.equalsIgnoreCase(""))
                            otherInfo = otherInfo + relYear + " | " + yondooResultModel.getVoteAverage();
                        else {
                            otherInfo = otherInfo + relYear + " | " + yondooResultModel.getVoteAverage() + " | " + showTime;
                        }

                    } catch (Exception e) {
                        Logger.e(e);
                    }

                    setMetaData(vUrl, iUrl, title, description, otherInfo, "");
                } else if (item instanceof SearchResult) {
                    SearchResult searchResult = ((SearchResult) item);

                    String vUrl = "";
                    try {
                        vUrl = mContext.generateVideoURLForSearch(searchResult);
                    } catch (Exception e) {
                        //Do Nothing
                    }

                    String iUrl = mContext.generateBackDropImageUrl(searchResult);
                    String title = searchResult.getTitle();
                    String description = searchResult.getOverview();
                    String relYear = "";
                    String otherInfo = "";

                    try {
                        if (!searchResult.getRuntime().equalsIgnoreCase("")) {
                            showTime = "";
                            showTime = mContext.getRuntime((searchResult.getRuntime()));
                        }
                    } catch (Exception e) {
                        try {
                            showTime = "";
                        } catch (Exception ex) {
                            Logger.e(ex);
                        }
                    }

                    try {
                        StringBuilder stringBuilder = new StringBuilder();

                        if (!searchResult.getGenreIds().isEmpty()) {
                            for (Integer genre : searchResult.getGenreIds()) {
                                for (int i = 0; i < YFFragment.genreModelLst.size(); i++) {
                                    if (YFFragment.genreModelLst.get(i).getId().equals(genre))
                                        stringBuilder.append(YFFragment.genreModelLst.get(i).getName()).append(", ");
                                }
                            }

                            if (stringBuilder.length() > 0) {
                                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
                            }
                        }

                        if (stringBuilder.toString().isEmpty())
                            otherInfo = "";
                        else {
                            otherInfo = stringBuilder + " | ";
                        }

                        // With no genres, year "2020" and an empty showTime, the line becomes
                        // "2020 | ". An empty year adds nothing.
                        relYear = searchResult.getYear();
                        if (!relYear.isEmpty())
                            otherInfo = otherInfo + relYear + " | ";

                        if (showTime.equalsIgnoreCase(""))
                            otherInfo = otherInfo + "";
                        else {
                            otherInfo = otherInfo + showTime;
                        }

                    } catch (Exception e) {
                        Logger.e(e);
                    }

                    String castValue = "";
                    try {
                        // The cast string is decoded by the activity, then commas become " |"; for
                        // example, "A, B" becomes "A | B".
                        castValue = mContext.stringDecode(searchResult.getCast());
                        castValue = castValue.replace(",", " |");
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                    setMetaData(vUrl, iUrl, title, description, otherInfo, castValue);
                }
            }
        });
    }

    /**
     * Stores the video URL for the next delayed trailer start, shows the shadow overlay, and loads
     * the backdrop centre-cropped with a fade-in into the card's main image. The title and
     * description go through stringDecode; the info and cast text are set as given. An exception
     * is logged and keeps whatever was already set.
     */
    private void setMetaData(String vUrl, String iUrl, String title, String description, String otherInfo, String cast) {
        try {
            videoUrl = vUrl;
            playerShadowView.setVisibility(View.VISIBLE);

            ImageLoader.loadImagecenterCrop(mContext, iUrl, GenericTransitionOptions.with(R.anim.fade_in), null,
                    videoCardView.getMainImageView());

            mContext.stringDecode(movieName, title);
            movieInfo.setMaxLines(4);
            mContext.stringDecode(movieInfo, description);
            usaRating.setText(otherInfo);
            usaRating.setVisibility(View.VISIBLE);
            this.cast.setText(cast);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Cancels any pending start, then schedules one after Constants.TIMER_PREVIEW_DELAY
     * milliseconds on a new single-thread scheduler. That task switches to the UI thread and reads
     * videoUrl when it runs, so it plays the URL of the most recent setMetaData. If videoUrl is
     * empty at that moment, nothing plays.
     */
    public void playMovieTrailer() {
        if(movieTrailerScheduler != null)
            movieTrailerScheduler.cancel(true);
        ScheduledExecutorService trailerExecutor = Executors.newScheduledThreadPool(1);
        movieTrailerScheduler = trailerExecutor.schedule(() -> mContext.runOnUiThread(() -> {
            if (videoCardView != null && !this.videoUrl.isEmpty()) {
                try {
                    videoCardView.setVideoUrl(this.videoUrl, "SearchVideoCardView");
                    videoCardView.startVideo();
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }), Constants.TIMER_PREVIEW_DELAY, TimeUnit.MILLISECONDS);
        // By default a ScheduledThreadPoolExecutor still runs delayed tasks that were already
        // queued before shutdown, so this only stops new submissions and lets the thread end after
        // the one task.
        trailerExecutor.shutdown();
    }

    /**
     * Stops the card's playback and cancels a trailer start that has not run yet.
     */
    public void stopVideo() {
        if (videoCardView != null) {
            try {
                videoCardView.stopVideo();
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        if(movieTrailerScheduler != null)
            movieTrailerScheduler.cancel(true);
    }

    /**
     * Also empties videoUrl, so nothing plays until setMetaData stores a new URL.
     */
    public void releaseVideo() {
        stopVideo();
        videoUrl = "";
        if(movieTrailerScheduler != null)
            movieTrailerScheduler.cancel(true);
    }

    /**
     * An empty list keeps the current suggestion adapter. A non-empty one replaces the grid's
     * adapter with a new SuggestionAdapter for these hints.
     */
    private void setHints(List<SearchHint> hints) {
        if (!hints.isEmpty()) {
            suggestionAdapter = new SuggestionAdapter(mContext, hints);
            mVerticalGridView.setAdapter(suggestionAdapter);
            suggestionAdapter.notifyDataSetChanged();
            suggestionAdapter.setOnItemClickListener(new SuggestionAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    stringBuilderValue.setLength(0);
                    try {
                        String hint = hints.get(position).getHint();
                        // Escape stray '%' so URL decoding doesn't fail
                        hint = hint.replaceAll("%(?![0-9a-fA-F]{2})",
                                "%25");
                        hint = URLDecoder.decode(hint, "utf-8");
                        // The watcher is removed so that setText below does not start a second,
                        // non-exact search. It is attached again when the exact search succeeds or
                        // fails.
                        removeWatchChangeListener();
                        stringBuilderValue.append(hint);
                        mEditText.setText(stringBuilderValue.toString());
                        isHintItemClicked = true;
                        getSearchResultExact(hint);
                    } catch (UnsupportedEncodingException e) {
                        Logger.e(e);
                    }
                }
            });
        }
    }

    /**
     * true hides the right-hand details panel and shows the no-result layout; false does the
     * opposite. A view missing from the activity is skipped.
     */
    private void handleNoSearchResultFound(boolean isHide) {
        View vID = mContext.findViewById(R.id.searchRightPanel);
        if(vID != null)
            vID.setVisibility(isHide ? View.GONE : View.VISIBLE);
        View vID2 = mContext.findViewById(R.id.noSearchResultLayout);
        if(vID2 != null)
            vID2.setVisibility(isHide ? View.VISIBLE : View.GONE);

    }

    /**
     * Non-empty results replace the grid content and refresh the hints. Empty results put the "no
     * results" text, built from searchQuery, into both the details panel and the no-result layout,
     * then show that layout.
     */
    private void configureUI(List<SearchResult> searchResults, List<SearchHint> searchHints) {
        handleNoSearchResultFound(false);
        if (searchResults.size() > 0) {
            final int oldSize = mRowAdapter.size();
            mRowAdapter.clear();
            mRowAdapter.notifyArrayItemRangeChanged(0, oldSize);
            mRowAdapter.addAll(0, searchResults);
            mRowAdapter.notifyArrayItemRangeChanged(0, mRowAdapter.size());

            // After 500 ms on the main looper, focus moves into the fragment's view only when the
            // search came from a hint click, and the flag is cleared there.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                View view = fragment.getView();
                if (isHintItemClicked) {
                    isHintItemClicked = false;
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            }, 500);

            setHints(searchHints);
        } else {
            movieName.setText(mContext.getString(R.string.no_search_results, searchQuery));
            movieInfo.setText(R.string.try_searching_for_something_else);
            usaRating.setVisibility(View.GONE);
            imgTomato.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);

            TextView vID = mContext.findViewById(R.id.noSearchResultTitle);
            if(vID != null)
                vID.setText(mContext.getString(R.string.no_search_results, searchQuery));
            TextView vID2 = mContext.findViewById(R.id.noSearchResultInfo);
            if(vID2 != null)
                vID2.setText(R.string.try_searching_for_something_else);
            handleNoSearchResultFound(true);
        }
    }

    /**
     * Logs a "search" analytics event and runs the exact-search endpoint for a chosen hint,
     * passing the term as both query arguments. APIClient.cancelAPIRequest is called first. The
     * executor is local and not stored in executorService, so a later getSearchResult does not
     * shut it down. Unlike getSearchResult, its result handler does not check
     * isRemoveSearchFilter.
     */
    private void getSearchResultExact(String searchTerm) {
        Bundle params = new Bundle();
        params.putString("search_term", searchTerm);
        params.putString("qry", searchTerm);
        mContext.activity.generateEvent("search", params);

        APIClient.cancelAPIRequest();

        try {
            mLoading.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.e(e);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<String> call = apiInterface.getSearchExact(AppPreferences.loadToken(mContext), searchTerm, searchTerm, mContext.getExtraParameters());
            APIClient.callAPI(mContext.activity, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Gson gson = new Gson();
                        Reader reader = new StringReader(response);
                        SearchModel searchModel = gson.fromJson(reader, SearchModel.class);

                        final ArrayList<SearchResult> movieSearch = new ArrayList<>();

                        // Null entries are dropped, and each kept result gets the response's
                        // poster CDN before it is shown.
                        if (searchModel != null)
                            try {
                                if (!searchModel.getResults().isEmpty()) {
                                    for (SearchResult movie : searchModel.getResults()) {
                                        if (movie != null) {
                                            movie.setPosterCDN(searchModel.getPosterCDN());
                                            movieSearch.add(movie);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.e(e);
                            }

                        // UI updates run on the main looper. The watcher removed by the hint click
                        // is attached again here, before the results or the error message are
                        // shown.
                        handler.post(() -> {
                            mLoading.setVisibility(View.INVISIBLE);
                            addWatchChangeListener();
                            buttonLayout.setVisibility(View.GONE);
                            if (searchModel != null && searchModel.getError() != null) {
                                movieName.setText(mContext.getString(R.string.no_search_results, searchModel.getMessage()));
                                movieInfo.setText(R.string.try_searching_for_something_else);
                                usaRating.setVisibility(View.GONE);
                                imgTomato.setVisibility(View.GONE);
                            } else {
                                configureUI(movieSearch, searchModel != null ? searchModel.getHints() : null);
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
                    }
                }

                @Override
                public void onFailure(String error, int errorCode, String url) {
                    // On failure only the watcher and the loading indicator are restored; the grid
                    // keeps its current content.
                    handler.post(() -> {
                        addWatchChangeListener();
                        mLoading.setVisibility(View.INVISIBLE);
                    });
                }
            });
        });
    }

    /**
     * Shows the right panel again, fetches the default hints, marks the search as cleared so late
     * responses are ignored, and restores YFFragment.yondooAllList in the grid.
     */
    public void removeSearch() {
        try {
            handleNoSearchResultFound(false);
            defaultSearch();
            isRemoveSearchFilter = true;
            final int oldSize = mRowAdapter.size();
            mRowAdapter.clear();
            mRowAdapter.notifyArrayItemRangeChanged(0, oldSize);
            mRowAdapter.addAll(0, YFFragment.yondooAllList);
            mRowAdapter.notifyArrayItemRangeChanged(0, mRowAdapter.size());
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void setFocusOnKeyPad() {
    }

    /**
     * Sends the search request with an empty query and uses only the hints from the response; the
     * results are ignored. The request runs on executorService, so the next getSearchResult shuts
     * it down.
     */
    public void defaultSearch() {
        final String restartCharSequence = "";

        mLoading.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());

        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {

            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<String> call = apiInterface.getSearch(mContext.loadToken(), restartCharSequence, mContext.getExtraParameters());
            APIClient.callAPI(mContext.activity, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    mLoading.setVisibility(View.INVISIBLE);
                    try {
                        Gson gson = new Gson();
                        Reader reader = new StringReader(response);
                        SearchModel searchModel = gson.fromJson(reader, SearchModel.class);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A null searchModel throws here, and the exception is caught
                                    // and logged, so no hints change.
                                    if (searchModel.getHints() != null && !searchModel.getHints().isEmpty()) {
                                        setHints(searchModel.getHints());
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(new Exception(e + " Default Search Response:\n" + response));
                    }
                }

                @Override
                public void onFailure(String error, int errorCode, String url) {
                    handler.post(() -> mLoading.setVisibility(View.INVISIBLE));
                }
            });
        });
    }


    /**
     * Runs the search for typed text. An empty term only shuts down the previous executor, marks
     * the search as cleared and restores the default list, without a request. A non-empty term
     * shuts down the previous executor, starts a new single-thread executor for getSearch, and
     * shows the results on the main looper.
     */
    public void getSearchResult(String searchTerm) {
        final String query = searchTerm;
        searchQuery = query;

        APIClient.cancelAPIRequest();

        if (query.isEmpty()) {
            if (executorService != null)
                try {
                    executorService.shutdownNow();
                } catch (Exception e) {
                    Logger.e(e);
                }
            // Marking the search as cleared here makes any response already in flight return early
            // in its main-thread handler.
            isRemoveSearchFilter = true;
            final int oldSize = mRowAdapter.size();
            mRowAdapter.clear();
            mRowAdapter.notifyArrayItemRangeChanged(0, oldSize);
            mRowAdapter.addAll(0, YFFragment.yondooAllList);
            mRowAdapter.notifyArrayItemRangeChanged(0, mRowAdapter.size());
            return;
        } else {
            isRemoveSearchFilter = false;
            mLoading.setVisibility(View.VISIBLE);
            if (executorService != null)
                try {
                    executorService.shutdownNow();
                } catch (Exception e) {
                    Logger.e(e);
                }
            final Handler handler = new Handler(Looper.getMainLooper());
            executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {

                APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
                Call<String> call = apiInterface.getSearch(mContext.loadToken(), query, mContext.getExtraParameters());
                APIClient.callAPI(mContext.activity, call, new APIClient.APICallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Gson gson = new Gson();
                            Reader reader = new StringReader(response);
                            SearchModel searchModel = gson.fromJson(reader, SearchModel.class);

                            final ArrayList<SearchResult> movieSearch = new ArrayList<>();

                            if (searchModel != null)
                                try {
                                    if (!searchModel.getResults().isEmpty()) {
                                        for (SearchResult movie : searchModel.getResults()) {
                                            if (movie != null) {
                                                movie.setPosterCDN(searchModel.getPosterCDN());
                                                movieSearch.add(movie);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLoading.setVisibility(View.INVISIBLE);
                                    // If the query was cleared while this request ran (typing "ab"
                                    // and then deleting it, for example), the response is dropped
                                    // and the restored default list stays.
                                    if (isRemoveSearchFilter) {
                                        return;
                                    } else {
                                        isRemoveSearchFilter = false;
                                    }

                                    buttonLayout.setVisibility(View.GONE);
                                    if (searchModel != null && searchModel.getError() != null) {
                                        movieName.setText(mContext.getString(R.string.no_search_results, searchModel.getMessage()));
                                        movieInfo.setText(R.string.try_searching_for_something_else);
                                        usaRating.setVisibility(View.GONE);
                                        imgTomato.setVisibility(View.GONE);
                                    } else {
                                        configureUI(movieSearch, searchModel != null ? searchModel.getHints() : null);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            Logger.e(e);
                            // The recorded exception includes the query and the full response
                            // body.
                            ExceptionHandler.recordException(new Exception(e + " Qry=" + query + " Response:\n" + response));
                        }
                    }

                    @Override
                    public void onFailure(String error, int errorCode, String url) {
                    // Failures only hide the loading indicator; the grid and the hints stay as
                    // they were.
                    handler.post(() -> {
                        mLoading.setVisibility(View.INVISIBLE);
                        if (isRemoveSearchFilter) {
                            return;
                        } else {
                            isRemoveSearchFilter = false;
                        }
                    });
                    }
                });
            });

        }
    }

    /**
     * Callback shape that carries a response body, an error code and the request URL.
     */
    public interface ErrorHandling {
        void onError(String response, int errorCode, String url);
    }

    /**
     * Returns null until setViews has bound the layout.
     */
    public Button getBtnWatchNow() {
        return btnWatchNow;
    }
}
