/*
 * Shows the apps screen as a Leanback browse list of horizontal rows, built from two network
 * calls. onCreate adds a loading spinner and binds the host activity as the selection callback.
 * onViewCreated creates the rows adapter and stores it in the static AppFragment.mRowsAdapter,
 * which getApps later fills with rows. The hospitality skin goes straight to getApps; any other
 * skin first fetches favorites, then chains into getApps. Row building happens inside the network
 * callback, while spinner removal and view changes are posted to the main looper.
 */
package com.welvetro.access.snavigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.fragment.AppFragment;
import com.welvetro.access.fragment.SpinnerSupportFragment;
import com.welvetro.access.listener.RowListener;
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
import com.welvetro.access.snavigation.SNavigationActivity;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class SAppFragment extends BrowseSupportFragment {

    /**
     * Contract the host activity must meet; onCreate casts the activity to it, and the selection
     * listener passes each selected item with its row's header id.
     */
    public interface OnBrowseRowListener {
        void onItemSelected(Object item, long headerId);
    }

    /**
     * Set in onCreate and used without a null check in the selection listener, so the host must
     * implement OnBrowseRowListener before any row can be selected.
     */
    private OnBrowseRowListener mCallback;

    /**
     * Holds the attached context as a RowListener; cleared in onDetach, so every use first checks
     * for null.
     */
    private RowListener rowListener =null;
    /**
     * view is the root returned by onCreateView and is used by setFocus; viewFocused is the last
     * view reported by an AppPresenter app listener, exposed through getViewFocused.
     */
    private View view, viewFocused;

    /**
     * Captured from getActivity() in onCreate and used by both network methods and by their posted
     * UI updates.
     */
    private SNavigationActivity activity;
    private VerticalGridView verticalGridView;
    /**
     * Updated by the selection listener whenever the first item of a row is selected; it holds the
     * row holder's view, not the card.
     */
    private View firstPosterView = null;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the context does not implement RowListener.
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

        // Headers are disabled here as well as in onCreate, so only the rows are shown.
        setHeadersState(HEADERS_DISABLED);
        view.setPadding(1, 1, 1, 1);

        if (rowListener != null) {
            // Tells the host the view exists before this method returns it.
            rowListener.viewLoaded();
        }
        SNavigationActivity activity = (SNavigationActivity) getActivity();
        if (activity != null) {
            activity.generateScreenOpen("Apps", getClass().getSimpleName());
        }
        return view;
    }

    public void setFocus() {
        if (view != null) {
            // Set focus to first item in the list
            view.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(AppPreferences.getIntPrefs(activity,"KeyLastVisible") == 3){
            AppPreferences.savePrefs(activity,"KeyLastVisible",3);
        }
    }

    // Method to set focus on the first poster
    public void setFocusOnFirstPoster() {
        if (firstPosterView != null) {
            firstPosterView.requestFocus();
        }
    }

    public View getFirstPosterView() {
        return firstPosterView;
    }

    /**
     * Added in onCreate to R.id.yf_container through the parent fragment manager, and removed on
     * the main thread once the apps request succeeds or fails.
     */
    private SpinnerSupportFragment mSpinnerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (SNavigationActivity) getActivity();

        setHeadersTransitionOnBackEnabled(false);

        setHeadersState(HEADERS_DISABLED);

        startEntranceTransition();

        // Add spinner fragment
        mSpinnerFragment = new SpinnerSupportFragment();
        mSpinnerFragment.setArguments(SpinnerSupportFragment.generateBundle(0));
        // The spinner is added before any request starts, so it covers the whole load.
        this.getParentFragmentManager().beginTransaction().add(R.id.yf_container, mSpinnerFragment).commit();

        try {
            // A failed cast is rethrown with the activity's name, so the fragment cannot run
            // without the callback.
            mCallback = (OnBrowseRowListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBrowseRowListener: " + e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Move focus for the up arrow */
        upFocus();

        // Custom row presenter for the app rows
        CustomListRowPresenter customListRowPresenter = new CustomListRowPresenter(activity, 1);

        // Each new view replaces the static adapter; getApps appends its rows to whatever this
        // static field holds when its response arrives.
        AppFragment.mRowsAdapter = new ArrayObjectAdapter(customListRowPresenter);

        setAdapter(AppFragment.mRowsAdapter);

        // Any exception while reading the headers grid is only logged, and row loading still goes
        // ahead.
        try {
            verticalGridView = getHeadersSupportFragment().getVerticalGridView();

            if (verticalGridView != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            }
        } catch (Exception e){
            Logger.e(e);
        }

        // The hospitality skin skips favorites entirely and hides the My List button; other skins
        // load favorites first, and getFavoriteApps then calls getApps.
        if (MyApplication.isSkinTypeHospitality(getActivity())) {
            getApps(null);
            getActivity().findViewById(R.id.btnMyList).setVisibility(View.GONE);
        } else {
            getFavoriteApps();
        }

        // Handle selection of an app card
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            mCallback.onItemSelected(item, row.getHeaderItem().getId());
            ArrayObjectAdapter adapterRow = (ArrayObjectAdapter) ((ListRow) row).getAdapter();
            int listRowPosition = adapterRow.indexOf(item);

            if (rowListener != null) {
                if (listRowPosition == 0) { // Check if it's the first item of the row
                    rowListener.changeFocus(true);
                    firstPosterView = rowViewHolder.view;
                } else {
                    rowListener.changeFocus(false);
                }
            }
        });
    }

    /**
     * Focuses the activity's btnWatchNow button and installs a focus-search hook on the browse
     * frame. Any upward move from inside the frame returns that button; for other directions the
     * hook returns null, so the frame falls back to its normal focus search.
     */
    public void upFocus() {
        if (getView() != null) {
            //Move focus to button when up arrow pressed
            View viewToFocusUp = activity.findViewById(R.id.btnWatchNow);
            viewToFocusUp.requestFocus();

            BrowseFrameLayout browseFrameLayout = getView().findViewById(androidx.leanback.R.id.browse_frame);
            browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    if (direction == View.FOCUS_UP) {
                        return viewToFocusUp;
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Returns early when the fragment is not attached. The request and the callback chain are
     * started from a new single-thread executor.
     */
    private void getFavoriteApps() {
        SNavigationActivity activity = (SNavigationActivity) getActivity();
        if (activity == null) {
            return;
        }

        Executors.newSingleThreadExecutor().execute(() -> {
            APIInterface apiService = APIClient.getClient(
                    AppPreferences.loadProvision(activity).getControl()
            ).create(APIInterface.class);
            String authToken = activity.loadToken();
            String userID = AppPreferences.getUserData(activity).getUserId();
            String deviceID = MasterActivity.getDeviceID();
            String regionID = AppPreferences.loadProvision(getActivity()).getRegionId();
            MasterActivity mainMenuActivity = (MasterActivity) getActivity();

            // The favorites request must finish before getApps runs, so the app rows are built
            // only after it. If the favorites call fails, the apps are loaded without favorites.
            retrofit2.Call<String> loginCall = apiService.fetchFavoriteApps(authToken, userID, deviceID, regionID, MasterActivity.getDeviceType());
            APIClient.callAPI(activity, loginCall, new APIClient.APICallback() {
                @Override
                public void onSuccess(String jsonString) {
                    // If the favorites JSON fails to parse, the exception is only logged and
                    // getApps is not called.
                    try {
                        Gson gson = new Gson();
                        Reader inputString = new StringReader(jsonString);

                        FavoriteAppsModel favoritesModel = gson.fromJson(inputString, FavoriteAppsModel.class);
                        getApps(favoritesModel);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                @Override
                public void onFailure(String errorMessage, int responseCode, String url) {
                    getApps(null);
                }
            });
        });
    }

    /**
     * Turns the favorites into a list that is empty when either the model or its favorites are
     * null, so later code only checks isEmpty. The Handler targets the main looper, so posts from
     * the callback run on the UI thread.
     */
    private void getApps(FavoriteAppsModel favoritesModel) {
        List<FavoriteAppsModel.Favorite> list;

        if (favoritesModel != null) {
            if (favoritesModel.getFavorites() != null) {
                list = favoritesModel.getFavorites();
            } else {
                list = new ArrayList<>();
            }
        } else {
            list = new ArrayList<>();
        }
        // Create a Handler with the main looper
        Handler handler = new Handler(Looper.getMainLooper());

        Executors.newSingleThreadExecutor().execute(() -> {
            APIInterface apiService = APIClient.getClient(
                    AppPreferences.loadProvision(activity).getControl()
            ).create(APIInterface.class);
            // Uses the same token, user, device, region and device type as the favorites request.
            retrofit2.Call<String> loginCall = apiService.postApp(
                    activity.loadToken(),
                    AppPreferences.getUserData(activity).getUserId(),
                    MasterActivity.getDeviceID(),
                    AppPreferences.loadProvision(activity).getRegionId(),
                    MasterActivity.getDeviceType()
            );
            APIClient.callAPI(activity, loginCall, new APIClient.APICallback() {
                @Override
                public void onSuccess(String jsonString) {
                    // Use the handler to execute the code on the main thread
                    handler.post(() -> {
                        try {
                            // Spinner removal is posted first and is independent of parsing; any
                            // exception from the transaction is ignored.
                            SAppFragment.this.getParentFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                        } catch (Exception ignored) {}
                    });

                    try {
                        Gson gson = new Gson();
                        Reader inputString = new StringReader(jsonString);
                        // Fixed positions in the defaults list are read: index 2 supplies the apps
                        // and index 1 supplies the categories.
                        ApplicationModel applicationModel = gson.fromJson(inputString, ApplicationModel.class);
                        List<ApplicationCategoryModel> categories = new ArrayList<>();

                        AppPresenter mGridPresenter = new AppPresenter(activity, getSelectedPosition());
                        ArrayObjectAdapter myListAppRow = new ArrayObjectAdapter(mGridPresenter);
                        mGridPresenter.setAppListener(view1 -> viewFocused = view1);
                        // Favorites are matched by case-insensitive app id. The outer loop walks
                        // favorites, so the row follows favorites order: favorites B then A give
                        // cards B, A. A favorite id listed twice adds its app twice.
                        if(!list.isEmpty() && !MyApplication.isSkinTypeHospitality(getActivity())){
                            for(FavoriteAppsModel.Favorite fav: list){
                                for(ApplicationAppModel app: applicationModel.getDefaults().get(2).getApps()){
                                    if(app.getAppId().equalsIgnoreCase(fav.getAppId()) && (!MyApplication.isSkinTypeHospitality(getActivity()) || app.isHospitality())){
                                        myListAppRow.add(app);
                                    }
                                }
                            }

                            if(myListAppRow.size() >0){
                                // The header id is the current row count, so each header id equals
                                // its row's position when added: favorites get 0, and the first
                                // category then gets 1.
                                HeaderItem cardPresenterHeader = new HeaderItem(AppFragment.mRowsAdapter.size(), "My Favorites - Apps");
                                AppFragment.mRowsAdapter.add(new ListRow(cardPresenterHeader, myListAppRow));
                            }

                        }

                        // Each category gets its own presenter and adapter, and only a row with at
                        // least one matching app is added. Apps whose category id matches no
                        // category appear only in favorites.
                        if (!applicationModel.getDefaults().get(1).getCategories().isEmpty()) {
                            for (ApplicationCategoryModel category : applicationModel.getDefaults().get(1).getCategories()) {
                                categories.add(category);

                                AppPresenter rowPresenter = new AppPresenter(activity, getSelectedPosition());
                                ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(rowPresenter);
                                rowPresenter.setAppListener(view1 -> viewFocused = view1);
                                // Reset for every category and refilled with all skin-allowed
                                // apps, so after the loop it holds the full filtered app list and
                                // not only one category's apps.
                                YFActivity.mAppList = new ArrayList<>();
                                for (ApplicationAppModel appApplicationModel : applicationModel.getDefaults().get(2).getApps()) {
                                    // The hospitality skin skips apps not marked for hospitality,
                                    // both from mAppList and from the category row.
                                    if (MyApplication.isSkinTypeHospitality(getActivity()) && !appApplicationModel.isHospitality()) {
                                        continue;
                                    }
                                    YFActivity.mAppList.add(appApplicationModel);
                                    if (appApplicationModel.getAppCategory().equalsIgnoreCase(category.getCatId())) {
                                        // Writes the category name onto the shared app object,
                                        // which is the same object that can also appear in the
                                        // favorites row.
                                        appApplicationModel.setAppCategoryName(category.getCatName());
                                        gridRowAdapter.add(appApplicationModel);
                                    }
                                }

                                if (gridRowAdapter.size() > 0) {
                                    // Name and type are joined with no separator: a name "X" and a
                                    // type "Y" give the title "XY".
                                    HeaderItem cardPresenterHeader = new HeaderItem(AppFragment.mRowsAdapter.size(), category.getCatName() + category.getCatType());
                                    AppFragment.mRowsAdapter.add(new ListRow(cardPresenterHeader, gridRowAdapter));
                                }
                            }
                        }

                        // Runs on the main thread after the rows are added: it shows the app area,
                        // hides the loading and action views, and focuses btnWatchNow with no down
                        // target before closing the navigation view.
                        handler.post(() -> {
                            activity.findViewById(R.id.lienarFA).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.loading).setVisibility(View.GONE);
                            activity.findViewById(R.id.actionGroup).setVisibility(View.GONE);

                            View upFocus = activity.findViewById(R.id.btnWatchNow);
                            if (upFocus != null) {
                                upFocus.setNextFocusDownId(View.NO_ID);
                                upFocus.setFocusable(true);
                                upFocus.requestFocus();
                                activity.closeNavigationView();
                            }

                            // An empty adapter here means no favorites or category row had any
                            // app.
                            if (AppFragment.mRowsAdapter.size() == 0) {
                                activity.showMessageToUser(R.string.no_data_found);
                            }
                        });

                    } catch (Exception e) {
                        // A parse error here is only logged; the spinner removal was already
                        // posted, but the UI update above is not, so the loading view stays
                        // visible.
                        com.welvetro.access.comman.Logger.e(e);
                    }
                }

                @Override
                public void onFailure(String errorMessage, int responseCode, String url) {
                    // Both the spinner removal and the activity's failure handling run on the main
                    // thread.
                    handler.post(() -> {
                        try {
                            SAppFragment.this.getParentFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                        } catch (Exception ignored) {}
                        // Handle failure on the main thread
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
     * On D-pad down it asks the headers grid for the next view below. If that view is an ImageView
     * or ImageCardView without focus, it focuses it and returns true to consume the key.
     * Otherwise, or when the grid was never found, it returns false so the caller handles the key.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && verticalGridView != null) {
                View view = verticalGridView.focusSearch(View.FOCUS_DOWN);
                if (view instanceof ImageView && !view.hasFocus()) {
                    view.requestFocus();
                    view.requestFocusFromTouch();
                    return true;
                } else if (view instanceof ImageCardView && !view.hasFocus()) {
                    view.requestFocus();
                    view.requestFocusFromTouch();
                    return true;
                }
            }
        } catch (Exception e) {
            com.welvetro.access.comman.Logger.e(e);
        }

        return false;
    }
}
