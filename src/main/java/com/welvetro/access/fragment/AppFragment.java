/*
 * Shows a Leanback browse screen of app rows: an optional favourites row followed by one row per
 * category, filled from two backend calls. onCreate hides the headers, shows a spinner fragment in
 * R.id.app_container and binds the host activity as the selection callback. onViewCreated builds
 * the row adapter and starts loading. With the hospitality skin it loads the apps directly;
 * otherwise it fetches favourites first and then the apps. Network calls run on new single-thread
 * executors, and the spinner removal, category rows and final focus are posted to the main looper.
 * The host must forward key events to dispatchKeyEvent, which is not an override.
 */
package com.welvetro.access.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.AppActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.apps.ApplicationCategoryModel;
import com.welvetro.access.model.apps.ApplicationDefaultModel;
import com.welvetro.access.model.apps.ApplicationModel;
import com.welvetro.access.model.apps.FavoriteAppsModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.AppPresenter;
import com.welvetro.access.presenter.CustomListRowPresenter;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class AppFragment extends BrowseSupportFragment {

    /**
     * Index in mRowsAdapter of the last selected row, written by the selection listener. It is -1
     * when the row is not in the adapter. getApps passes it to every AppPresenter it creates.
     */
    public static int selectedRowPosition;
    /**
     * View holder view of the row whose first item (index 0) was last selected, so
     * setFirstPosterView can return focus there.
     */
    private View firstPosterView = null;
    private SpinnerSupportFragment mSpinnerFragment;
    private VerticalGridView verticalGridView;
    /**
     * Last view reported by any AppPresenter's listener, read through getViewFocused.
     */
    private View viewFocused;
    /**
     * Static and replaced on each onViewCreated. Header ids are taken from its size at the moment
     * a row is added.
     */
    public static ArrayObjectAdapter mRowsAdapter;
    private OnBrowseRowListener mCallback;


    public interface OnBrowseRowListener {
        void onItemSelected(Object obj, long contentId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Headers are turned off, so only the rows are shown and the back key does not reopen a
        // headers panel.
        this.setHeadersTransitionOnBackEnabled(false);
        this.setHeadersState(HEADERS_DISABLED);
        startEntranceTransition();

        // The spinner stays up until the apps call in getApps reports success or failure; both
        // callbacks remove it.
        mSpinnerFragment = new SpinnerSupportFragment();
        mSpinnerFragment.setArguments(SpinnerSupportFragment.generateBundle(0));
        getParentFragmentManager().beginTransaction().add(R.id.app_container, mSpinnerFragment).commit();

        // Check that the activity is using the implementation
        try {
            // A null activity passes the cast; a host that does not implement the interface fails
            // here with a clearer message.
            mCallback = (OnBrowseRowListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnBrowseRowListener: " + e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the adapter exists; getView is already non-null here, so focus moves to
        // btnAppWatchNow.
        upFocus();
        CustomListRowPresenter listRowPresenter = new CustomListRowPresenter((MasterActivity) getActivity(), 1);
        mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        setAdapter(mRowsAdapter);

        try {
            // On any exception this is logged and verticalGridView stays null; dispatchKeyEvent
            // checks for null.
            verticalGridView = getHeadersSupportFragment().getVerticalGridView();
            if (verticalGridView != null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        // The hospitality skin never loads favourites and hides the favourites button.
        if (MyApplication.isSkinTypeHospitality(getActivity())) {
            getApps(null);
            getActivity().findViewById(R.id.btnMyFavorites).setVisibility(View.GONE);
        } else {
            getFavoriteApps();
        }

        this.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // Reports the selected item together with the id of the row's HeaderItem.
            mCallback.onItemSelected(item, row.getHeaderItem().getId());

            selectedRowPosition = mRowsAdapter.indexOf(row);

            // Assumes every row is a ListRow backed by an ArrayObjectAdapter. getApps builds only
            // such rows.
            ArrayObjectAdapter rowAdapter = (ArrayObjectAdapter) ((ListRow) row).getAdapter();
            int selectedPosterPosition = rowAdapter.indexOf(item);

            if (selectedPosterPosition == 0)
                firstPosterView = rowViewHolder.view;

        });
    }

    public void setFirstPosterView() {
        if (firstPosterView != null)
            firstPosterView.requestFocus();
    }

    /**
     * Sends focus from the browse frame up to btnAppWatchNow. Returning null for every other
     * direction leaves it to the default focus search. Nothing happens until the fragment has a
     * view.
     */
    public void upFocus() {
        if (getView() != null) {
            final View viewToFocusUp = getActivity().findViewById(R.id.btnAppWatchNow);
            viewToFocusUp.requestFocus();

            BrowseFrameLayout rowsLayout = getView().findViewById(androidx.leanback.R.id.browse_frame);
            rowsLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    if (direction == View.FOCUS_UP)
                        return viewToFocusUp;
                    return null;
                }
            });
        }
    }

    /**
     * Loads favourites on a background thread, then chains into getApps with the parsed model. On
     * failure getApps runs without favourites, so the category rows still load.
     */
    private void getFavoriteApps() {
        // Exits quietly when the fragment is detached, so nothing is queued.
        final AppActivity activity = (AppActivity) getActivity();
        if (activity == null) {
            return;
        }
        Executors.newSingleThreadExecutor().execute(() -> {
            APIInterface apiService = APIClient.getClient(AppPreferences.loadProvision(activity).getControl()).create(APIInterface.class);

            // The request carries the token, user id, device id, region id and device type, the
            // same as the apps call in getApps.
            Call<String> movieCall = apiService.fetchFavoriteApps(activity.loadToken(), AppPreferences.getUserData(activity).getUserId(), MasterActivity.getDeviceID(), AppPreferences.loadProvision(getActivity()).getRegionId(), ((MasterActivity) getActivity()).getDeviceType());
            APIClient.callAPI(activity, movieCall, new APIClient.APICallback() {

                @Override
                public void onSuccess(String response) {
                    try {
                        Gson gson = new Gson();
                        Reader userReader = new StringReader(response);
                        // The parsed model is passed straight to getApps, which then loads the
                        // rows.
                        FavoriteAppsModel favoriteAppsModel = gson.fromJson(userReader, FavoriteAppsModel.class);
                        getApps(favoriteAppsModel);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                @Override
                public void onFailure(String errorMessage, int errorCode, String title) {
                    getApps(null);
                }
            });
        });
    }

    /**
     * A null model, or one with a null favourites list, leaves an empty list, so only category
     * rows are built. The final copy lets the background lambda capture the list.
     */
    private void getApps(FavoriteAppsModel favoriteAppsModel) {
        List<FavoriteAppsModel.Favorite> myFavorites = new ArrayList<>();
        if (favoriteAppsModel != null) {
            if (favoriteAppsModel.getFavorites() != null)
                myFavorites = favoriteAppsModel.getFavorites();
        }

        final AppActivity activity = (AppActivity) getActivity();
        if (activity == null)
            return;
        // Bound to the main looper so that view and fragment work posted from the network callback
        // runs on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<FavoriteAppsModel.Favorite> _myFavorites = myFavorites;
        Executors.newSingleThreadExecutor().execute(() -> {

            APIInterface apiService = APIClient.getClient(AppPreferences.loadProvision(activity).getControl()).create(APIInterface.class);

            Call<String> movieCall = apiService.postApp(activity.loadToken(), AppPreferences.getUserData(activity).getUserId(), MasterActivity.getDeviceID(), AppPreferences.loadProvision(getActivity()).getRegionId(), ((MasterActivity) getActivity()).getDeviceType());
            APIClient.callAPI(activity, movieCall, new APIClient.APICallback() {

                @Override
                public void onSuccess(String response) {
                    handler.post(() -> {
                        try {
                            getParentFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                        } catch (Exception ignored) {
                        }
                    });

                    // A detached fragment skips parsing; the spinner removal is already queued.
                    if (getActivity() == null)
                        return;

                    try {
                        Gson gson = new Gson();
                        Reader userReader = new StringReader(response);
                        ApplicationModel model = gson.fromJson(userReader, ApplicationModel.class);

                        List<ApplicationCategoryModel> cardRowTitle = new ArrayList<>();
                        AppPresenter mGridPresenter = new AppPresenter((MasterActivity) getActivity(), selectedRowPosition);
                        ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(mGridPresenter);
                        mGridPresenter.setAppListener(viewFocused -> AppFragment.this.viewFocused = viewFocused);

                        // Favourites are matched against the app list at getDefaults index 2.
                        // Inside this block the skin check is already false, so a match only needs
                        // the app id to be equal ignoring case. The row follows the favourites
                        // order: favourites [B, A] give the cards B, A.
                        if (!_myFavorites.isEmpty() && !MyApplication.isSkinTypeHospitality(getActivity())) {
                            for (FavoriteAppsModel.Favorite favoriteModel : _myFavorites) {
                                for (ApplicationAppModel m : model.getDefaults().get(2).getApps()) {
                                    if (m.getAppId().equalsIgnoreCase(favoriteModel.getAppId()) && (!MyApplication.isSkinTypeHospitality(getActivity()) || m.isHospitality()))
                                        gridRowAdapter.add(m);
                                }
                            }
                            if (gridRowAdapter.size() > 0) {
                                // Added directly rather than posted, so it takes header id 0 when
                                // it is the first row.
                                HeaderItem cardPresenterHeader = new HeaderItem(mRowsAdapter.size(), "My Favorites - " + "Apps");
                                mRowsAdapter.add(new ListRow(cardPresenterHeader, gridRowAdapter));
                            }
                        }


                        // Categories sit at getDefaults index 1. Each category gets its own
                        // presenter and adapter.
                        if (model.getDefaults().get(1).getCategories().size() > 0) {
                            for (ApplicationCategoryModel s : model.getDefaults().get(1).getCategories()) {
                                cardRowTitle.add(s);

                                AppPresenter mGridPresenter1 = new AppPresenter((MasterActivity) getActivity(), selectedRowPosition);
                                ArrayObjectAdapter gridRowAdapter1 = new ArrayObjectAdapter(mGridPresenter1);
                                mGridPresenter1.setAppListener(viewFocused -> AppFragment.this.viewFocused = viewFocused);


                                // Rebuilt on every category pass from all apps that pass the skin
                                // filter. It therefore ends up holding that full list once, and is
                                // left unchanged when there are no categories.
                                YFActivity.mAppList = new ArrayList<>();

                                for (ApplicationAppModel m : model.getDefaults().get(2).getApps()) {
                                    if (MyApplication.isSkinTypeHospitality(getActivity())) {
                                        if (!m.isHospitality())
                                            continue;
                                    }
                                    YFActivity.mAppList.add(m);


                                    // Matches the app's category to catId ignoring case and stamps
                                    // the category name onto the shared app model.
                                    if (m.getAppCategory().equalsIgnoreCase(s.getCatId())) {
                                        m.setAppCategoryName(s.getCatName());
                                        gridRowAdapter1.add(m);
                                    }

                                }
                                // Rows without apps are skipped. The header id is the adapter size
                                // when the posted task runs, and the title joins the name and type
                                // with no separator.
                                handler.post(() -> {
                                    if (gridRowAdapter1.size() > 0) {
                                        HeaderItem cardPresenterHeader = new HeaderItem(mRowsAdapter.size(), s.getCatName() + s.getCatType());
                                        mRowsAdapter.add(new ListRow(cardPresenterHeader, gridRowAdapter1));
                                    }
                                });
                            }
                        }

                        // Posted after all the category tasks on the same looper, so it sees the
                        // finished rows. It refocuses btnAppWatchNow and reports no data when no
                        // row was added.
                        handler.post(() -> {
                            View myFavouritesBtn = activity.findViewById(R.id.btnAppWatchNow);
                            if (myFavouritesBtn != null) {
                                myFavouritesBtn.requestFocus();
                            }

                            if (mRowsAdapter.size() == 0)
                                activity.showMessageToUser(R.string.no_data_found);
                        });

                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                @Override
                public void onFailure(String errorMessage, int errorCode, String title) {
                    // On failure the spinner is removed and the activity's generic failure handler
                    // runs on the main thread.
                    handler.post(() -> {
                        try {
                            getParentFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                        } catch (Exception ignored) {
                        }
                        activity.handleAPIFailure();
                    });
                }
            });
        });
    }

    public VerticalGridView getVerticalGridView() {
        return verticalGridView;
    }

    public View getViewFocused() {
        return viewFocused;
    }

    /**
     * Only DPAD_DOWN is handled. If the next view below the headers grid is an ImageView or
     * ImageCardView that does not yet have focus, it takes focus and the event is consumed with
     * true. Every other case returns false, so normal handling goes on.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

                if (verticalGridView != null) {
                    View nextFocus = verticalGridView.focusSearch(View.FOCUS_DOWN);
                    if ((nextFocus instanceof ImageView && !nextFocus.hasFocus()) || (nextFocus instanceof ImageCardView && !nextFocus.hasFocus())) {
                        nextFocus.requestFocus();
                        nextFocus.requestFocusFromTouch();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        return false;
    }
}
