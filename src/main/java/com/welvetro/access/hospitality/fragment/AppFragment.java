/*
 * Shows a TV browse screen of app rows: an optional favourites row, then one row per app category.
 * When the view is created, a fresh rows adapter is placed in a static field of the other
 * AppFragment class. The hospitality skin then loads apps directly; other skins fetch favourites
 * first and pass them on to the apps request. Both requests run on single-thread executors, while
 * spinner removal and view changes are posted to the main looper. The host must be a RowListener,
 * an OnBrowseRowListener and a FreeAccessActivity, and dispatchKeyEvent moves D-pad-down focus
 * from the headers grid onto cards.
 */
package com.welvetro.access.hospitality.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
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
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.fragment.SpinnerSupportFragment;
import com.welvetro.access.hospitality.FreeAccessActivity;
import com.welvetro.access.listener.RowListener;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.apps.ApplicationCategoryModel;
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
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;

/*
 * Class for a BrowseSupportFragment
 * manages rows and general appearance of
 * the list of apps
 *
 */
public class AppFragment extends BrowseSupportFragment {
    /**
     * Host activity, cast in onCreate; every selected item is passed to it with the header id of
     * the item's row.
     */
    private OnBrowseRowListener mCallback;
    /**
     * Loading indicator added to yf_container in onCreate and removed by either outcome of the
     * apps request.
     */
    private SpinnerSupportFragment mSpinnerFragment;
    /**
     * Grid of the headers fragment, read in onViewCreated; while it is null, dispatchKeyEvent
     * skips all focus handling and returns false.
     */
    private VerticalGridView verticalGridView;
    /**
     * view is the root built in onCreateView; viewFocused is the last card reported by any
     * AppPresenter focus listener created in getApps.
     */
    private View view, viewFocused;
    private final Handler mHandler = new Handler();
    /**
     * View found below the headers grid during the most recent call to dispatchKeyEvent; it can be
     * null.
     */
    private View focusView = null;
    /**
     * Row view of the last selection at index 0 in its row, or a view set through
     * setFocusOnFirstPoster(View).
     */
    private View firstPosterView = null;

    /**
     * Host seen as a RowListener, kept only between onAttach and onDetach so no row callbacks
     * reach a detached host.
     */
    private RowListener rowListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host does not implement RowListener.
        rowListener = (RowListener) context;
    }

    @Override
    public void onDetach() {
        rowListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        // Headers are enabled but start hidden, so the screen opens on the rows alone.
        setHeadersState(HEADERS_ENABLED | HEADERS_HIDDEN);
        view.setPadding(1, 1, 1, 1);
        // Tells the host the browse view now exists, so it can call setFocus or the poster focus
        // methods.
        if (rowListener != null) rowListener.viewLoaded();
        return view;
    }

    public void setFocus() {
        if (view != null) view.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppPreferences.getIntPrefs(getActivity(), "KeyLastVisible") == 3)
            AppPreferences.savePrefs(getActivity(), "KeyLastVisible", 3);
    }

    public void setFocusOnFirstPoster() {
        if (firstPosterView != null) firstPosterView.requestFocus();
    }

    public View getFirstPosterView() {
        return firstPosterView;
    }


    /**
     * Only stores the view; unlike the no-argument overload, it does not request focus.
     */
    public void setFocusOnFirstPoster(View view) {
        this.firstPosterView = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this off, Back does not bring the hidden headers panel into view.
        setHeadersTransitionOnBackEnabled(false);
        setHeadersState(HEADERS_ENABLED|HEADERS_HIDDEN);

        startEntranceTransition();

        // Reports the screen as opened under the label Apps and this class's simple name; a host
        // of another type fails the cast here.
        FreeAccessActivity activity = (FreeAccessActivity) getActivity();
        if(activity != null) {
            activity.generateScreenOpen("Apps",getClass().getSimpleName());
        }

        // The spinner is added over yf_container before any request starts; only the getApps
        // callbacks remove it.
        mSpinnerFragment = new SpinnerSupportFragment();
        mSpinnerFragment.setArguments(SpinnerSupportFragment.generateBundle(0));
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.yf_container, mSpinnerFragment).commit();

        // The host is cast once here; a host of the wrong type gets an exception whose message
        // names the activity.
        try {
            mCallback = (OnBrowseRowListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnBrowseRowListener: " + e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the adapter is set, so btnWatchNow takes initial focus and Up from the
        // browse frame always returns to it.
        upFocus();
        CustomListRowPresenter customListRowPresenter = new CustomListRowPresenter((MasterActivity) getActivity(), 1);
        // Each view creation replaces the shared static adapter, dropping earlier rows; getApps
        // appends to whichever adapter this field holds when its response is parsed.
        com.welvetro.access.fragment.AppFragment.mRowsAdapter = new ArrayObjectAdapter(customListRowPresenter);
        setAdapter(com.welvetro.access.fragment.AppFragment.mRowsAdapter);
        try {
            verticalGridView = getHeadersSupportFragment().getVerticalGridView();
            if (verticalGridView != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        // Hospitality skin skips the favourites request and hides btnMyList; other skins fetch
        // favourites, and that call then runs getApps.
        if (MyApplication.isSkinTypeHospitality(getActivity())) {
            getApps(null);
            getActivity().findViewById(R.id.btnMyList).setVisibility(View.GONE);
        } else getFavoriteApps();

        // added for the item selected
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // The header id is the one getApps assigned, which is the row's position when it
                // was added.
                mCallback.onItemSelected(item, row.getHeaderItem().getId());

                View view = rowViewHolder.view;
                getSelectedPosition();
                ArrayObjectAdapter itemAdapter = (ArrayObjectAdapter) ((ListRow) row).getAdapter();
                // Position of the chosen card within its own row; for example, the first card
                // gives 0, so changeFocus(true) is sent and the whole row view is stored as
                // firstPosterView.
                int selectedPos = itemAdapter.indexOf(item);
                if (rowListener != null) {
                    if (selectedPos == 0) {

                        rowListener.changeFocus(true);
                        firstPosterView = view;
                    } else {
                        rowListener.changeFocus(false);
                    }
                }
            }
        });
    }

    /**
     * Does nothing before the fragment has a view; afterwards btnWatchNow must exist in the host
     * layout.
     */
    public void upFocus() {
        if (getView() != null) {
            View viewToFocusUp = getActivity().findViewById(R.id.btnWatchNow);
            viewToFocusUp.requestFocus();

            BrowseFrameLayout list = (BrowseFrameLayout) getView().findViewById(androidx.leanback.R.id.browse_frame);
            list.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    // Only Up is redirected; returning null lets the browse frame fall back to its
                    // normal focus search for other directions.
                    if (direction == View.FOCUS_UP) return viewToFocusUp;
                    return null;
                }

            });
        }
    }

    /**
     * Returns early when detached; the request is built and sent on a new single-thread executor
     * using the stored token, user, device and region values.
     */
    private void getFavoriteApps() {

        FreeAccessActivity activity = (FreeAccessActivity) getActivity();
        if (activity == null) return;

        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            APIInterface myInterface = APIClient.getClient(AppPreferences.loadProvision(activity).getControl()).create(APIInterface.class);
            String token = activity.loadToken();
            String userId = AppPreferences.getUserData(activity).getUserId();
            String deviceId = MasterActivity.getDeviceID();
            String regionId = AppPreferences.loadProvision(getActivity()).getRegionId();
            String device = MasterActivity.getDeviceType();
            Call<String> movieCall = myInterface.fetchFavoriteApps(token, userId, deviceId, regionId, device);
            APIClient.callAPI(activity, movieCall, new APIClient.APICallback() {
                @Override
                public void onSuccess(String content) {
                    try {
                        Gson gson = new Gson();
                        Reader reader = new StringReader(content);
                        // A parse error is logged and getApps is not called for that response.
                        FavoriteAppsModel appListModel = gson.fromJson(reader, FavoriteAppsModel.class);
                        getApps(appListModel);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                // A failed favourites request still loads the apps, without the favourites row.
                @Override
                public void onFailure(String error, int statusCode, String url) {
                    getApps(null);
                }
            });
        });

    }

    /**
     * A null model or a null favourites list becomes an empty list, which later skips the
     * favourites row.
     */
    private void getApps(FavoriteAppsModel appListModel) {

        List<FavoriteAppsModel.Favorite> myFavApps;
        if (appListModel != null) {
            myFavApps = appListModel.getFavorites() != null ? appListModel.getFavorites() : new ArrayList<>();
        } else myFavApps = new ArrayList<>();

        FreeAccessActivity activity = (FreeAccessActivity) getActivity();
        if (activity == null) return;

        // Created here on the calling thread; it posts every view change and fragment transaction
        // to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());

        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            APIInterface myInterface = APIClient.getClient(AppPreferences.loadProvision(activity).getControl()).create(APIInterface.class);
            String token = activity.loadToken();
            String userId = AppPreferences.getUserData(activity).getUserId();
            String deviceId = MasterActivity.getDeviceID();
            String regionId = AppPreferences.loadProvision(getActivity()).getRegionId();
            String device = MasterActivity.getDeviceType();
            Call<String> movieCall = myInterface.postApp(token, userId, deviceId, regionId, device);
            APIClient.callAPI(activity, movieCall, new APIClient.APICallback() {
                @Override
                public void onSuccess(String content) {

                    // Spinner removal is posted first; an IllegalStateException from the commit,
                    // such as one raised after state was saved, is ignored.
                    handler.post(() -> {
                        try {
                            activity.getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                        } catch (IllegalStateException ex) {
                        }
                    });

                    try {
                        Gson gson = new Gson();
                        Reader reader = new StringReader(content);
                        ApplicationModel appListModel = gson.fromJson(reader, ApplicationModel.class);
                        String catName = "", catType = "";
                        List<ApplicationCategoryModel> categoryList = new ArrayList<>();
                        // Each presenter gets the selected position as it was when the response
                        // was parsed.
                        AppPresenter mGridPresenter = new AppPresenter(activity, getSelectedPosition());
                        ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(mGridPresenter);

                        mGridPresenter.setAppListener(viewFocused -> AppFragment.this.viewFocused = viewFocused);
                        // Favourites row only for non-hospitality skins that have at least one
                        // favourite.
                        if (!myFavApps.isEmpty() && !MyApplication.isSkinTypeHospitality(getActivity())) {
                            // Row order follows the favourites list: favourites [b, a] against
                            // apps [a, b, c] give the row b, a; an id listed twice adds its app
                            // twice.
                            for (FavoriteAppsModel.Favorite appFavModel : myFavApps) {
                                // Defaults entry 2 holds the app list and entry 1 the categories;
                                // too few entries throw, are caught below and logged, and leave no
                                // rows.
                                for (ApplicationAppModel appModel : appListModel.getDefaults().get(2).getApps()) {
                                    if (MyApplication.isSkinTypeHospitality(getActivity())) {
                                        if (!appModel.isHospitality()) continue;
                                    }

                                    if (appModel.getAppId().equalsIgnoreCase(appFavModel.getAppId())) {
                                        gridRowAdapter.add(appModel);
                                    }
                                }
                            }

                            if (gridRowAdapter.size() > 0) {
                                // Header id equals the number of rows already present, so a
                                // favourites row added to an empty adapter gets id 0.
                                HeaderItem cardPresenterHeader = new HeaderItem(com.welvetro.access.fragment.AppFragment.mRowsAdapter.size(), "My Favorites - Apps");
                                com.welvetro.access.fragment.AppFragment.mRowsAdapter.add(new ListRow(cardPresenterHeader, gridRowAdapter));
                            }
                        }

                        if (!appListModel.getDefaults().get(1).getCategories().isEmpty()) {
                            // One row per category, added only when at least one app matches it.
                            for (ApplicationCategoryModel appCatModel : appListModel.getDefaults().get(1).getCategories()) {
                                categoryList.add(appCatModel);
                                AppPresenter mGridPresenter1 = new AppPresenter(activity, getSelectedPosition());
                                ArrayObjectAdapter gridRowAdapter1 = new ArrayObjectAdapter(mGridPresenter1);
                                mGridPresenter1.setAppListener(viewFocused -> AppFragment.this.viewFocused = viewFocused);
                                // Recreated for every category and refilled with every app that
                                // passes the skin filter, so after the loop it holds the full
                                // filtered list.
                                YFActivity.mAppList = new ArrayList<>();

                                for (ApplicationAppModel appModel : appListModel.getDefaults().get(2).getApps()) {
                                    // Hospitality skin keeps only apps flagged for hospitality.
                                    if (MyApplication.isSkinTypeHospitality(getActivity())) {
                                        if (!appModel.isHospitality()) continue;
                                    }
                                    YFActivity.mAppList.add(appModel);
                                    // Apps match on category id, ignoring case; the category name
                                    // is written into the shared app model as well.
                                    if (appModel.getAppCategory().equalsIgnoreCase(appCatModel.getCatId())) {
                                        appModel.setAppCategoryName(appCatModel.getCatName());
                                        gridRowAdapter1.add(appModel);
                                        catName = appCatModel.getCatName();
                                        catType = appCatModel.getCatType();
                                    }
                                }

                                if (gridRowAdapter1.size() > 0) {
                                    // Header text joins name and type with nothing between, e.g.
                                    // Games and TV give GamesTV; with a favourites row present,
                                    // the first category row gets id 1.
                                    HeaderItem cardPresenterHeader = new HeaderItem(com.welvetro.access.fragment.AppFragment.mRowsAdapter.size(), catName + catType);
                                    com.welvetro.access.fragment.AppFragment.mRowsAdapter.add(new ListRow(cardPresenterHeader, gridRowAdapter1));
                                }
                            }
                        }

                        // View changes run on the main looper only after all rows are built; a
                        // parse error skips this block entirely.
                        handler.post(() -> {
                            activity.findViewById(R.id.lienarFA).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.loading).setVisibility(View.GONE);
                            activity.findViewById(R.id.actionGroup).setVisibility(View.GONE);
                            activity.findViewById(R.id.txtMoreInfoCaption).setVisibility(View.GONE);
                            View viewToFocusUp = activity.findViewById(R.id.btnWatchNow);
                            if (viewToFocusUp != null) {
                                // Clearing the explicit down target leaves the next focus move
                                // below btnWatchNow to normal focus search.
                                viewToFocusUp.setNextFocusDownId(View.NO_ID);
                                viewToFocusUp.setFocusable(true);
                                viewToFocusUp.requestFocus();
                                activity.closeNavigationView();
                            }
                            // Shown when neither favourites nor any category produced a row.
                            if (com.welvetro.access.fragment.AppFragment.mRowsAdapter.size() == 0) {
                                activity.showMessageToUser(R.string.no_data_found);
                            }
                        });

                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                @Override
                public void onFailure(String error, int statusCode, String url) {
                    // On failure the spinner is removed (null host fragment manager or spinner
                    // skipped) and the host handles the failure, both on the main looper.
                    handler.post(() -> {
                        try {
                            if (mSpinnerFragment != null && activity.getSupportFragmentManager() != null) {
                                try {
                                    activity.getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                                } catch (IllegalStateException ex) {
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                        activity.handleAPIFailure();
                    });
                }
            });
        });
    }

    /*
     * Interface the container activity must implement to receive item selections
     */
    public interface OnBrowseRowListener {

        /**
         * movie is the selected row item and headerId is the id of its row's header.
         */
        void onItemSelected(Object movie, long headerId);
    }

    public VerticalGridView getVerticalGridView() {
        return verticalGridView;
    }

    public View getViewFocused() {
        return viewFocused;
    }

    /**
     * Key code 20 is KeyEvent.KEYCODE_DPAD_DOWN; only that key can be consumed, and any exception
     * is logged and reported as not handled.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            int keyCode = event.getKeyCode();
            if (verticalGridView != null && keyCode == 20) {

                View existingFocus = verticalGridView.focusSearch(View.FOCUS_DOWN);
                // && binds before ||, so this checks an unfocused ImageView or an unfocused
                // ImageCardView; a null result fails both instanceof tests.
                if (existingFocus instanceof ImageView && !existingFocus.hasFocus() || existingFocus instanceof ImageCardView && !existingFocus.hasFocus()) {
                    focusView = existingFocus;
                    existingFocus.requestFocus();
                    existingFocus.requestFocusFromTouch();
                    // True marks the down press as consumed after focus moved to that card.
                    return true;
                } else return false;
            } else {
                // Other keys are never consumed; they only record the view below the headers grid.
                if (verticalGridView != null) {
                    View existingFocus = verticalGridView.focusSearch(View.FOCUS_DOWN);
                    focusView = existingFocus;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }
}
