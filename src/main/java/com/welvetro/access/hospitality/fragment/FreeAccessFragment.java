/*
 * Shows a Leanback browse screen with headers turned off, whose rows come from a network response
 * that the hosting FreeAccessActivity parses. onCreate captures the activity, adds a spinner
 * fragment into yf_container and binds the selection callback. onViewCreated then installs the row
 * presenter and adapter, loads genres if none are cached, starts the background fetch and wires
 * item selection. The fetch runs on its own thread and posts all view work back to the main
 * looper; the spinner is removed on success and on failure alike. Selecting a row's first item
 * records that row's view and tells the RowListener to change focus.
 */
package com.welvetro.access.hospitality.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.fragment.SpinnerSupportFragment;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.hospitality.FreeAccessActivity;
import com.welvetro.access.listener.RowListener;
import com.welvetro.access.model.genre.GenreModel;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CustomListRowPresenterNew;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class FreeAccessFragment extends BrowseSupportFragment {

    /**
     * Set from the host activity in onCreate; called on every item selection with the row's header
     * id.
     */
    private OnBrowseRowListener mCallback;
    /**
     * Filled on the main thread by getYondoo, and only when parsing yields at least one row.
     */
    public ArrayObjectAdapter mRowsAdapter;
    private SpinnerSupportFragment mSpinnerFragment;
    private APIInterface apiInterface;

    private View view;
    private CustomListRowPresenterNew customListRowPresenter;
    /**
     * The view last handed to the parse callback, stored just before playMovieTrailer runs.
     */
    private View viewFocused;
    private VerticalGridView verticalGridView;
    /**
     * Row view of the row whose first item (index 0) was selected most recently. It stays null
     * until such a selection, and setFocusOnFirstPoster does nothing while it is null.
     */
    private View firstPosterView = null;
    private RowListener rowListener = null;
    /**
     * Captured in onCreate and used in many places without a null check, so those paths assume the
     * fragment is attached.
     */
    private FreeAccessActivity activity;

    /**
     * Must be implemented by the host activity, or onCreate throws ClassCastException.
     */
    public interface OnBrowseRowListener {
        void onItemSelected(Object item, long headerID);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast directly, so a host that is not a RowListener makes onAttach throw
        // ClassCastException; viewLoaded fires once per attach.
        this.rowListener = (RowListener) context;
        if (this.rowListener != null) {
            this.rowListener.viewLoaded();
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that selection events arriving after detach are not forwarded to the
        // activity.
        this.rowListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        setHeadersState(BrowseSupportFragment.HEADERS_DISABLED);
        view.setPadding(1, 1, 1, 1);
        // Reads the activity field set in onCreate, which the fragment lifecycle runs before
        // onCreateView.
        activity.findViewById(R.id.actionGroup).setVisibility(View.VISIBLE);
        // This local shadows the field for the rest of the method, including the receiver
        // registration below.
        FreeAccessActivity activity = ((FreeAccessActivity) getActivity());
        if (activity != null) {
            activity.generateScreenOpen("FreeAccess", getClass().getSimpleName());
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registers for screen-on broadcasts; onDestroyView unregisters the same receiver
        // instance.
        MasterActivity.registerBroadcastReceiver(activity, screenOnBroadCastReceiver, filter);
        return view;
    }

    private ScreenOnBroadCastReceiver screenOnBroadCastReceiver = new ScreenOnBroadCastReceiver();

    private class ScreenOnBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public void setFocus() {
        if (view != null) {
            view.requestFocus();
        }
    }

    public View getFirstPosterView() {
        return firstPosterView;
    }

    public void setFocusOnFirstPoster() {
        if (firstPosterView != null) {
            firstPosterView.requestFocus();
        }
    }

    public CustomListRowPresenterNew getCustomListRowPresenter() {
        return customListRowPresenter;
    }

    public View getViewFocused() {
        return viewFocused;
    }

    public VerticalGridView getVerticalGridView() {
        return verticalGridView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only when the stored KeyLastVisible preference equals 2. It then turns off
        // stay-awake and restarts the shared banner video, provided the video has not completed
        // and its card is on screen.
        if (AppPreferences.getIntPrefs(getActivity(), "KeyLastVisible") == 2) {
            AppPreferences.savePrefs(activity, "KeyLastVisible", 2);
            activity.stayWakeFeature(false);
            if (YFActivity.videoCardView != null && YFActivity.videoUrl != null) {
                if (!YFActivity.isVideoComplete) {
                    boolean isVisible = YFActivity.videoCardView.isShown();
                    if (isVisible) {
                        YFActivity.videoCardView.setVideoUrl(YFActivity.videoUrl, "BannerNavVideoCardView");
                        YFActivity.videoCardView.startVideo();
                    }
                }
                // Refreshes the favorite icon for the selected model. It is shown tinted dark gray
                // when the provider has favorites, and otherwise fades out and is hidden.
                if (YFActivity.selectedObj instanceof YondooResultModel) {
                    YondooResultModel model = (YondooResultModel) YFActivity.selectedObj;
                    if (model.isHas_favorite()) {
                        View favImg = activity.findViewById(R.id.row_favorite);
                        if (favImg != null) {
                            if (activity.fetchFavoritesFromList(model.getProvider()).size() > 0) {
                                favImg.setVisibility(View.VISIBLE);
                                ((ImageView) favImg).setImageTintList(ColorStateList.valueOf(Color.DKGRAY));
                            } else {
                                Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                                favImg.setAnimation(animationFadeOut);
                                ((ImageView) favImg).setImageTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                                favImg.setVisibility(View.INVISIBLE);
                                // The switch to GONE is posted to the view's queue, so INVISIBLE
                                // takes effect first and GONE follows on a later pass.
                                favImg.post(() -> {
                                    favImg.setVisibility(View.GONE);
                                    favImg.invalidate();
                                });
                            }
                            favImg.invalidate();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        customListRowPresenter = new CustomListRowPresenterNew((MasterActivity) getActivity(), 1);
        mRowsAdapter = new ArrayObjectAdapter(customListRowPresenter);
        setAdapter(mRowsAdapter);

        // getView() already returns the created view at this point, so the up-focus listener is
        // installed here.
        upFocus();
        try {
            // Any exception from the headers lookup is logged and swallowed, so genre loading and
            // the fetch still run.
            verticalGridView = getHeadersSupportFragment().getVerticalGridView();
            if (verticalGridView != null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            }
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
        // getGenre finishes synchronously before the fetch starts; getYondoo returns at once
        // because its work runs on an executor.
        getGenre();
        getYondoo();

        startEntranceTransition();

        // indexLeftPlayer is the item's position within its own row. For a favorite-capable model
        // at index 0, the favorite icon fades in and the row view is stored. At index 1 it fades
        // out, and from index 2 on its animation is left as it was.
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            mCallback.onItemSelected(item, row.getHeaderItem().getId());
            ArrayObjectAdapter adapter = (ArrayObjectAdapter) ((ListRow) row).getAdapter();
            int indexLeftPlayer = adapter.indexOf(item);
            if (item instanceof YondooResultModel) {
                YondooResultModel model = (YondooResultModel) item;
                if (model.isHas_favorite()) {
                    View view1 = ((ListRowPresenter.ViewHolder) rowViewHolder).view;
                    ImageView favImg = view1.findViewById(R.id.row_favorite);
                    favImg.setFocusable(false);
                    favImg.setTag(null);
                    if (indexLeftPlayer == 0) {
                        firstPosterView = rowViewHolder.view;
                        Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                        favImg.setAnimation(animationFadeIn);
                    } else if (indexLeftPlayer == 1) {
                        Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                        favImg.setAnimation(animationFadeOut);
                    }
                }
            }

            // Runs for every item type: index 0 reports true to changeFocus and stores the row
            // view, and any other index reports false.
            if (this.rowListener != null) {
                if (indexLeftPlayer == 0) {
                    this.rowListener.changeFocus(true);
                    firstPosterView = rowViewHolder.view;
                } else {
                    this.rowListener.changeFocus(false);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = ((FreeAccessActivity) getActivity());
        setHeadersTransitionOnBackEnabled(true);
        setHeadersState(BrowseSupportFragment.HEADERS_DISABLED);

        mSpinnerFragment = new SpinnerSupportFragment();
        mSpinnerFragment.setArguments(SpinnerSupportFragment.generateBundle(0));
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.yf_container, mSpinnerFragment).commit();

        try {
            mCallback = (OnBrowseRowListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnBrowseRowListener: " + e);
        }
    }

    /**
     * Does nothing before the fragment has a view.
     */
    public void upFocus() {
        if (getView() != null) {
            BrowseFrameLayout browseFrameLayout = (BrowseFrameLayout) getView().findViewById(androidx.leanback.R.id.browse_frame);
            browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    // Moving up from the rows returns focus to the currently selected genre tab
                    if (direction == View.FOCUS_UP) {
                        // rdoAll is the fallback when none of the other tabs is selected. For
                        // example, with rdoDrama selected, pressing up from a row focuses
                        // rdoDrama; directions other than up return null and leave focus search to
                        // its default handling.
                        View view = activity.findViewById(R.id.rdoAll);
                        if (activity.findViewById(R.id.rdoAction).isSelected()) {
                            view = activity.findViewById(R.id.rdoAction);
                        } else if (activity.findViewById(R.id.rdoComedy).isSelected()) {
                            view = activity.findViewById(R.id.rdoComedy);
                        } else if (activity.findViewById(R.id.rdoDrama).isSelected()) {
                            view = activity.findViewById(R.id.rdoDrama);
                        } else if (activity.findViewById(R.id.rdoFamily).isSelected()) {
                            view = activity.findViewById(R.id.rdoFamily);
                        }
                        view.requestFocus();
                        return view;
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Parses the static genre JSON only when the shared YFFragment.genreModelLst is empty. The
     * result is stored there, so later instances skip parsing.
     */
    private void getGenre() {
        if (YFFragment.genreModelLst.size() > 0) {
            return;
        }
        Gson gson = new Gson();
        String genreModel = MasterActivity.getStaticGenre();
        Reader reader = new StringReader(genreModel);
        GenreModel genreModel1 = gson.fromJson(
                reader, GenreModel.class);
        YFFragment.genreModelLst = genreModel1.getGenres();
    }

    private void getYondoo() {

        // The client is built from the control value of the stored provision on every call.
        apiInterface = APIClient.getClient(AppPreferences.loadProvision(activity).getControl())
                .create(APIInterface.class);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new single-thread executor is created per fetch; the network call below is issued from
        // that thread.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Call<String> call = apiInterface.getYondoo(AppPreferences.loadToken(activity), activity.getExtraParameters());
            APIClient.callAPI(activity, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String jsonResponse) {
                    try {
                        // Parsing and row building are handed to the activity. The lambda runs
                        // whenever a row item reports a view, recording it and starting the
                        // trailer.
                        ArrayList<ListRow> listRowArrayList = activity.parseFreeLandingResponse(jsonResponse, view -> {
                            viewFocused = view;
                            activity.playMovieTrailer();
                        });

                        // An empty result leaves the loading view showing and adds no rows, but
                        // the spinner is still removed below.
                        if (!listRowArrayList.isEmpty()) {
                            // After 500 ms the content group is shown, loading and caption are
                            // hidden, and Watch Now takes focus with down leading to rdoAll. The
                            // row adds are posted without delay, so they normally run before this
                            // block.
                            mainHandler.postDelayed(() -> {
                                activity.findViewById(R.id.lienarFA).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.loading).setVisibility(View.GONE);
                                activity.findViewById(R.id.txtMoreInfoCaption).setVisibility(View.GONE);
                                try {
                                    View view = activity.findViewById(R.id.btnWatchNow);
                                    if (view != null) {
                                        view.setNextFocusDownId(R.id.rdoAll);
                                        view.setFocusable(true);
                                        view.requestFocus();
                                        activity.closeNavigationView();
                                    }
                                } catch (Exception ignore) {
                                    Logger.e(ignore);
                                }
                            }, 500);

                            // mRowsAdapter is touched only on the main thread, where Leanback
                            // expects adapter changes.
                            mainHandler.post(() -> {
                                for (ListRow data : listRowArrayList) {
                                    mRowsAdapter.add(data);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                    // The spinner is removed whether or not parsing succeeded. The empty catch
                    // absorbs a detached fragment, where getActivity() returns null.
                    mainHandler.post(() -> {
                        try {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
                        } catch (Exception e) {
                        }
                    });
                }

                @Override
                public void onFailure(String error, int statusCode, String jsonResponse) {
                    // Removes the spinner first, then lets the activity handle the failure, both
                    // on the main thread.
                    mainHandler.post(() -> {
                        try {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
                        } catch (Exception e) {
                        }
                        activity.handleAPIFailure();
                    });
                }
            });
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregistering a receiver that is not registered throws, and here that exception is
            // printed and ignored.
            activity.unregisterReceiver(screenOnBroadCastReceiver);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

}
