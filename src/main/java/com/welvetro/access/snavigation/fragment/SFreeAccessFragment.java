/*
 * Shows a leanback browse screen of poster rows for free access, with headers turned off. In
 * onCreate the host activity is cached, a spinner fragment is added and the host is required to
 * act as an OnBrowseRowListener. In onViewCreated the rows adapter is installed, the genre list is
 * loaded from static JSON, the row fetch starts on a background thread and an item-selection
 * listener is attached. When the fetch finishes, a handler on the main looper removes the spinner,
 * shows the content views and appends the parsed rows. The upward focus listener and the selection
 * listener both hand focus back to the host activity's genre radios and RowListener.
 */
package com.welvetro.access.snavigation.fragment;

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

import androidx.annotation.NonNull;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.fragment.SpinnerSupportFragment;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.listener.RowListener;
import com.welvetro.access.model.genre.GenreModel;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CustomListRowPresenterNew;
import com.welvetro.access.snavigation.SNavigationActivity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import retrofit2.Call;

/**
 * A fragment for displaying vertical list of rows.
 */
public class SFreeAccessFragment extends BrowseSupportFragment {

    /**
     * Listener interface for a callback when a browse row is selected.
     */
    public interface OnBrowseRowListener {
        /**
         * Receives the selected item and the id of its row's header item; called from the
         * item-selection listener set in onViewCreated.
         */
        public void onItemSelected(Object item, long rowId);

    }

    private View view;
    /**
     * The first poster's row view, recorded when the item at index 0 of a row is selected, so
     * setFocusOnFirstPoster can return focus to it.
     */
    private View firstPosterView = null;
    /**
     * The view passed to the item callback given to parseFreeLandingResponse, stored just before
     * the trailer is played.
     */
    private View viewFocused;
    private RowListener rowListener = null;
    private CustomListRowPresenterNew customListRowPresenter;
    /**
     * Registered for screen-on broadcasts in onCreateView and unregistered in onDestroyView.
     */
    private ScreenOnBroadCastReceiver screenOnBroadCastReceiver = new ScreenOnBroadCastReceiver();
    private VerticalGridView verticalGridView;
    /**
     * Assigned in onCreate, which runs before onCreateView, so onCreateView and the later
     * callbacks can use it.
     */
    private SNavigationActivity activity;

    /**
     * Set in onCreate from the host activity; the cast there fails fast if the host does not
     * implement OnBrowseRowListener.
     */
    private OnBrowseRowListener mCallback;
    private APIInterface apiInterface;
    /**
     * Added to the yf_container in onCreate and removed by both the success and the failure
     * callbacks of getYondoo.
     */
    private SpinnerSupportFragment mSpinnerFragment;
    /**
     * Starts empty in onViewCreated; rows are appended only after a successful, non-empty fetch.
     */
    public ArrayObjectAdapter mRowsAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement RowListener, otherwise this cast throws; the listener is
        // told right away that the view has loaded.
        rowListener = (RowListener) context;
        if (rowListener != null) {
            rowListener.viewLoaded();
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that selection callbacks arriving after detach skip the changeFocus calls.
        rowListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        setHeadersState(HEADERS_DISABLED);
        view.setPadding(1, 1, 1, 1);
        // Relies on the activity field that onCreate filled in.
        activity.findViewById(R.id.actionGroup).setVisibility(View.VISIBLE);

        SNavigationActivity activity = (SNavigationActivity) getActivity();
        if (activity != null)
            activity.generateScreenOpen("FreeAccess", getClass().getSimpleName());

        // Paired with the unregister call in onDestroyView.
        MasterActivity.registerBroadcastReceiver(activity, screenOnBroadCastReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));


        return view;
    }

    public void setFocus() {

        if (view != null) {


            view.requestFocus();

        }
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

        // The rest of the method runs only when the stored "KeyLastVisible" value equals 2; any
        // other value leaves the screen unchanged on resume.
        int lastVisible = AppPreferences.getIntPrefs(getActivity(), "KeyLastVisible");
        Logger.e("lastVisible > " + lastVisible);
        if (lastVisible == 2) {

            AppPreferences.savePrefs(activity, "KeyLastVisible", 2);
            activity.stayWakeFeature(false);
            // The shared video card restarts only when it exists, has a URL, has not finished
            // playing and is currently shown.
            if (YFActivity.videoCardView != null && YFActivity.videoUrl != null && !YFActivity.isVideoComplete && YFActivity.videoCardView.isShown()) {
                YFActivity.videoCardView.setVideoUrl(YFActivity.videoUrl, "SideNavVideoCardView");
                YFActivity.videoCardView.startVideo();
            }

            if (YFActivity.selectedObj instanceof YondooResultModel) {
                final YondooResultModel selectedModel = (YondooResultModel) YFActivity.selectedObj;
                if (selectedModel.isHas_favorite()) {
                    View view = activity.findViewById(R.id.row_favorite);
                    if (view != null) {
                        // A provider with at least one favorite keeps the favorite icon visible,
                        // tinted dark gray. With none, the icon fades out and turns invisible, and
                        // a posted runnable then sets it to GONE.
                        if (activity.fetchFavoritesFromList(selectedModel.getProvider()).size() > 0) {
                            view.setVisibility(View.VISIBLE);
                            ((ImageView) view).setImageTintList(ColorStateList.valueOf(Color.DKGRAY));
                        } else {
                            Animation outAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                            view.setAnimation(outAnim);
                            ((ImageView) view).setImageTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                            view.setVisibility(View.INVISIBLE);
                            // Posting defers GONE until after the current frame, so the fade-out
                            // animation set just before can start first.
                            view.post(() -> {
                                view.setVisibility(View.GONE);
                                view.invalidate();
                            });
                        }
                        view.invalidate();
                    }

                }


            }


        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (SNavigationActivity) getActivity();

        // Both header calls keep the header column hidden; onCreateView disables headers again
        // after the base view is built.
        setHeadersTransitionOnBackEnabled(true);

        setHeadersState(HEADERS_DISABLED);


        mSpinnerFragment = new SpinnerSupportFragment();
        mSpinnerFragment.setArguments(SpinnerSupportFragment.generateBundle(0));
        // The spinner stays over the container until getYondoo's callback removes it.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.yf_container, mSpinnerFragment).commit();

        try {
            // Rethrown with the host's name added so the error shows which activity is missing the
            // interface.
            mCallback = (OnBrowseRowListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnBrowseRowListener: " + e);
        }


    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Installs the upward focus search that moves focus to the selected genre radio button.
        upFocus();
        customListRowPresenter = new CustomListRowPresenterNew((MasterActivity) getActivity(), 1);

        // Rows are drawn by the custom presenter; the adapter fills in later from getYondoo.
        mRowsAdapter = new ArrayObjectAdapter(customListRowPresenter);

        setAdapter(mRowsAdapter);

        try {
            // Errors while reaching the headers fragment's grid are logged and ignored, so the
            // screen still loads.
            verticalGridView = getHeadersSupportFragment().getVerticalGridView();
            if (verticalGridView != null) {
                LinearLayoutManager llm = new LinearLayoutManager(activity);
                llm.setOrientation(LinearLayoutManager.VERTICAL);

            }

        } catch (Exception e) {
            Logger.e(e);
        }


// Get genres
        getGenre();

        getYondoo();

        startEntranceTransition();

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {


            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Forwards each selection to the host together with the id of the row's header
                // item.
                mCallback.onItemSelected(item, row.getHeaderItem().getId());
                getSelectedPosition();

                ArrayObjectAdapter arrayObjectAdapter = ((ArrayObjectAdapter) ((ListRow) row).getAdapter());
                // Position of the item inside its own row; indexOf gives -1 if the item is not in
                // that adapter, which falls through to the changeFocus(false) case below.
                int selectedItemPosition = arrayObjectAdapter.indexOf(item);

                if (item instanceof YondooResultModel) {
                    final YondooResultModel selectedModel = (YondooResultModel) item;
                    // Only favorite-capable items touch the row's favorite icon, which is made
                    // unfocusable and has its tag cleared.
                    if (selectedModel.isHas_favorite()) {
                        View view2 = ((ListRowPresenter.ViewHolder) rowViewHolder).view;

                        ImageView view = view2.findViewById(R.id.row_favorite);

                        view.setFocusable(false);
                        view.setTag(null);



                        // Index 0 fades the icon in and index 1 fades it out; for example,
                        // selecting the third poster (index 2) leaves the icon's animation
                        // unchanged.
                        if (selectedItemPosition == 0) {
                            firstPosterView = rowViewHolder.view;
                            Animation inAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                            view.setAnimation(inAnim);
                        } else if (selectedItemPosition == 1) {

                            Animation outAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                            view.setAnimation(outAnim);
                        }
                    }


                }

                // Tells the host whether the first poster of a row is selected; index 0 also
                // refreshes firstPosterView, while any other index reports false.
                if (rowListener != null) {
                    if (selectedItemPosition == 0) {
                        rowListener.changeFocus(true);
                        firstPosterView = rowViewHolder.view;
                    } else {
                        rowListener.changeFocus(false);
                    }
                }

            }

        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unregistering is printed and swallowed, so teardown always finishes.
        try {
            activity.unregisterReceiver(screenOnBroadCastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void upFocus() {
        if (getView() != null) {
            BrowseFrameLayout browseFrameLayout = (BrowseFrameLayout) getView().findViewById(androidx.leanback.R.id.browse_frame);
            // Intercepts focus search on the browse frame; only the UP direction is redirected.
            browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    if (direction == View.FOCUS_UP) {

                        // Move up to the currently selected genre filter, "All" by default
                        View view = activity.findViewById(R.id.rdoAll);

                        // Checks go in order Action, Comedy, Drama, Family and the first selected
                        // one wins; if none is selected, focus goes to the "All" radio.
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

                    // Returning null for other directions leaves focus search to the default
                    // behaviour.
                    return null;
                }
            });
        }
    }


    //--------------------------------------------------------------------------------------------------- Get Genre - Start ---------------------------------------------------------------------------------------------------
    private void getGenre() {
        // The genre list is a static cache on YFFragment: if it already holds entries, parsing is
        // skipped; otherwise it is filled once from the bundled JSON.
        if (YFFragment.genreModelLst.size() > 0) {
            return;
        }

        Gson gson = new Gson();
        StringReader stringReader = new StringReader(MasterActivity.getStaticGenre());
        GenreModel genreModel = gson.fromJson(stringReader, GenreModel.class);
        YFFragment.genreModelLst = genreModel.getGenres();
    }


//--------------------------------------------------------------------------------------------------- Get Yondoo - Start ---------------------------------------------------------------------------------------------------

    /**
     * Fetches data from the server on a background thread,
     * and posts it to the listener
     */
    private void getYondoo() {
        // The client is built with the control value from the stored provisioning data before the
        // background task starts.
        apiInterface = APIClient.getClient(AppPreferences.loadProvision(activity).getControl()).create(APIInterface.class);
        Handler handler = new Handler(Looper.getMainLooper());
        // The request runs on a newly created single-thread executor; UI changes are posted back
        // through the main-looper handler.
        Executors.newSingleThreadExecutor().execute(() -> {
            Call<String> call = apiInterface.getYondoo(AppPreferences.loadToken(activity), activity.getExtraParameters());

            APIClient.callAPI(activity, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    handler.post(() -> {
                        try {
                            // Uses commitAllowingStateLoss so the removal does not throw if state
                            // has already been saved; any other error from the removal, such as a
                            // missing activity, is ignored.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
                        } catch (Exception ignored) {
                        }
                    });

                    try {
                        // Parsing runs on the callback's own thread. The item callback records the
                        // clicked view and starts the trailer.
                        ArrayList<ListRow> lstRows = activity.parseFreeLandingResponse(result, view1 -> {
                            viewFocused = view1;
                            activity.playMovieTrailer();
                        });
                        handler.post(() -> {
                            // An empty result leaves the loading view up and adds no rows.
                            if (!lstRows.isEmpty()) {

                                activity.findViewById(R.id.lienarFA).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.loading).setVisibility(View.GONE);
                                activity.findViewById(R.id.actionGroup).setVisibility(View.VISIBLE);
                                View btnWatchNow = activity.findViewById(R.id.btnWatchNow);
                                if (btnWatchNow != null) {
                                    // Pressing down from Watch Now goes to the "All" genre radio.
                                    // Focus moves to the button and the navigation drawer closes.
                                    btnWatchNow.setNextFocusDownId(R.id.rdoAll);
                                    btnWatchNow.setFocusable(true);
                                    btnWatchNow.requestFocus();
                                    activity.closeNavigationView();
                                }

                                for (ListRow row : lstRows) {
                                    mRowsAdapter.add(row);
                                }
                            }
                        });

                    } catch (Exception e) {
                        // A parse failure is only logged, so the screen keeps its loading state
                        // with no rows.
                        Logger.e(e);
                    }
                }

                @Override
                public void onFailure(String exceptionType, int responseCode, String message) {
                    handler.post(() -> {
                        try {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
                        } catch (Exception ignored) {
                        }
                        // The spinner is removed before the activity's shared failure handling
                        // runs, both on the main thread.
                        activity.handleAPIFailure();
                    });
                }
            });
        });
    }


    private class ScreenOnBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
