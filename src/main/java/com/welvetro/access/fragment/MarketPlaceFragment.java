/*
 * Shows a Leanback browse screen of apps grouped into one row per category, filled from a
 * market-place API call. onCreate adds a spinner fragment to the activity's container and requires
 * the host to implement OnBrowseRowListener. onViewCreated installs the shared static row adapter
 * before starting the fetch, because the fetch's callbacks add rows to it. getMarketPlaces builds
 * the request on a background executor, parses the JSON reply with Gson and posts each non-empty
 * row to the main looper, and both of its outcomes remove the spinner. Row selections go to the
 * host, and the view of a row whose first item is selected is kept so setFirstPosterView can move
 * focus back to it.
 */
package com.welvetro.access.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.MarketPlaceActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.apps.ApplicationCategoryModel;
import com.welvetro.access.model.apps.ApplicationDefaultModel;
import com.welvetro.access.model.apps.ApplicationModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CustomListRowPresenterNew;
import com.welvetro.access.presenter.MarketPlacePresenter;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class MarketPlaceFragment extends BrowseSupportFragment{
    /**
     * Static, so every instance shares it; each onViewCreated replaces it, and rows are added to
     * it only from runnables posted to the main looper.
     */
    public static ArrayObjectAdapter mRowsAdapter;
    private final Handler mHandler = new Handler();
    private MarketPlaceActivity activity;
    /**
     * Null until an item at index 0 of some row has been selected.
     */
    private View firstPosterView=null;
    private OnBrowseRowListener mCallback;
    private View viewFocused;
    private SpinnerSupportFragment mSpinnerFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is not a MarketPlaceActivity; the network
        // callbacks later call its methods through this field.
        activity = (MarketPlaceActivity) getActivity();
        setHeadersTransitionOnBackEnabled(true);
        setHeadersState(BrowseSupportFragment.HEADERS_DISABLED);

        mSpinnerFragment = new SpinnerSupportFragment();
        mSpinnerFragment.setArguments(SpinnerSupportFragment.generateBundle(0));
        // The spinner goes into the activity's container and is removed only by the success or
        // failure callback in getMarketPlaces.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, mSpinnerFragment).commit();


        // A host that does not implement the listener fails here with a message naming the
        // activity, rather than failing later at the first selection.
        try {
            // Instantiate the listener so we can send events to the host
            mCallback = (OnBrowseRowListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(requireActivity()
                    + " must implement OnBrowseRowListener: " + e);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        upFocus();

        CustomListRowPresenterNew mGridPresenter = new CustomListRowPresenterNew((MasterActivity) getActivity(), 98);
        mRowsAdapter = new ArrayObjectAdapter(mGridPresenter);

        setAdapter(mRowsAdapter);
        try {
            VerticalGridView gridView = getHeadersSupportFragment().getVerticalGridView();
            if (gridView != null) {
                LinearLayoutManager verticalView = new LinearLayoutManager(getActivity());
                verticalView.setOrientation(LinearLayoutManager.VERTICAL);
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        // Must follow setAdapter, since the callbacks write into mRowsAdapter.
        getMarketPlaces();

        startEntranceTransition();

        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            mCallback.onItemSelected(item, row.getHeaderItem().getId(), rowViewHolder);
            // Every row is assumed to be a ListRow backed by an ArrayObjectAdapter, which is how
            // getMarketPlaces builds them.
            ArrayObjectAdapter mAduioShowsRowAdapter = (ArrayObjectAdapter) ((ListRow) row).getAdapter();


            // For example, selecting the third item gives index 2 and leaves firstPosterView
            // unchanged; selecting the first item of any row replaces it.
            int index = mAduioShowsRowAdapter.indexOf(item);
            if (index == 0) {
                firstPosterView = rowViewHolder.view;
            }

        });
    }

    private void getMarketPlaces() {
        // Bound to the main looper so that spinner removal, row additions and messages run on the
        // UI thread whatever thread the callback uses.
        Handler handler = new Handler(Looper.getMainLooper());
        // A new single-thread executor is made on each call, and the request is built off the main
        // thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            // The client's base address comes from the provisioning's control value.
            APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(activity).getControl()).create(APIInterface.class);

            String token = activity.loadToken();
            String username = AppPreferences.getUserData(activity).getUserId();
            String deviceId = MasterActivity.getDeviceID();
            String regionId = AppPreferences.loadProvision(getActivity()).getRegionId();
            MasterActivity activity = (MasterActivity) getActivity();
            String device_type = MasterActivity.getDeviceType();

            Call<String> call = apiInterface.postMarketPlace(token, username, deviceId, regionId, device_type);
            APIClient.callAPI(this.activity, call, new APIClient.APICallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Removal is posted and any exception is dropped, so a detached
                            // fragment does not crash the callback.
                            handler.post(() -> {
                                try {
                                    getParentFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                                } catch (Exception ignored) {
                                }
                            });
                            // When the fragment is no longer attached, the reply is ignored.
                            if (getActivity() != null) {
                                try {
                                    Gson gson = new Gson();
                                    Reader reader = new StringReader(response);
                                    ApplicationModel applicationModel = gson.fromJson(reader, ApplicationModel.class);
                                    List<ApplicationCategoryModel> tempCatList = new ArrayList<>();
                                    // Entry 0 of defaults holds the categories and entry 1 holds
                                    // the apps. With an empty category list nothing is added and
                                    // no message is shown. For example, categories A and B with
                                    // apps in categories "a", "B" and "c" give a row for A and a
                                    // row for B, and the "c" app appears in no row.
                                    if (applicationModel.getDefaults().get(0).getCategories().size() > 0) {
                                        for (ApplicationCategoryModel itemModel : applicationModel.getDefaults().get(0).getCategories()) {
                                            tempCatList.add(itemModel);
                                            // Each row gets its own presenter, and its listener
                                            // plays the trailer of the focused app, or the
                                            // activity's default trailer when the tag is not an
                                            // app model.
                                            MarketPlacePresenter mGridPresenter = new MarketPlacePresenter((MasterActivity) getActivity(), 0);
                                            mGridPresenter.setAppListener(viewFocused -> {
                                                if (viewFocused.getTag() instanceof  ApplicationAppModel ){
                                                    ApplicationAppModel model = (ApplicationAppModel) viewFocused.getTag();

                                                    MarketPlaceFragment.this.activity.playMovieTrailer(model.getTrailer());
                                                }else {
                                                    MarketPlaceFragment.this.activity.playMovieTrailer();
                                                }

                                            });
                                            ArrayObjectAdapter mGridRowAdapter = new ArrayObjectAdapter(mGridPresenter);
                                            for (ApplicationAppModel appModel : applicationModel.getDefaults().get(1).getApps()) {
                                                // Matching ignores case. An app with a null category
                                                // throws here; the catch below logs it and no later
                                                // rows are built.
                                                if (appModel.getAppCategory().equalsIgnoreCase(itemModel.getCatId())) {
                                                    // The category name is written onto the shared app
                                                    // model so the presenter can show it.
                                                    appModel.setAppCategoryName(itemModel.getCatName());
                                                    mGridRowAdapter.add(appModel);
                                                }
                                            }
                                            // Categories with no matching apps get no row.
                                            if (mGridRowAdapter.size() > 0) {
                                                handler.post(() -> {

                                                    // The header text is the name and type joined with
                                                    // no separator.
                                                    HeaderItem cardPresenterHeader = new HeaderItem(itemModel.getCatName() + itemModel.getCatType());
                                                    mRowsAdapter.add(new ListRow(cardPresenterHeader, mGridRowAdapter));
                                                });
                                            }
                                        }
                                        // Posted after every row post on the same handler, so it
                                        // runs after them and the size check sees all rows that
                                        // were added.
                                        handler.post(() -> {
                                            if (mRowsAdapter.size() == 0) {
                                                MarketPlaceFragment.this.activity.showMessageToUser(R.string.no_data_found);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // Rows posted before an exception stay on screen.
                                    Logger.e(e);
                                }
                            }
                        }
                        @Override
                        public void onFailure(String errorMessage, int code, String url) {
                            handler.post(() -> {
                                try {
                                    getParentFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                                } catch (Exception ignored) {
                                }
                                // Runs after the spinner removal, inside the same posted runnable.
                                MarketPlaceFragment.this.activity.handleAPIFailure();
                            });

                        }
            });
        });
    }

    public void upFocus(){
    }

    public View getViewFocused() {
        return viewFocused;
    }

    /**
     * Does nothing until some row's first item has been selected.
     */
    public void setFirstPosterView() {
        if (firstPosterView != null)
            firstPosterView.requestFocus();
    }


    /**
     * Implemented by the host activity to receive row item selections.
     */
    public interface OnBrowseRowListener {
        /**
         * headerId is the id of the selected row's HeaderItem.
         */
        void onItemSelected(Object model, long headerId, RowPresenter.ViewHolder itemViewHolder);
    }

}
