/*
 * Shows one row of tutorial items on a leanback browse screen with the header panel hidden, loaded
 * from the support API domain. onCreate adds a spinner fragment to the activity's container and
 * binds the host activity as the selection callback. onViewCreated installs an empty rows adapter
 * and calls getUserGuide, which sends the request on a background thread and posts all view work
 * back to the main looper. On success the spinner is removed, the first item is sent to the
 * activity and a single "How-To-Videos" row is appended; an empty item list shows a message
 * instead, and a failure hands over to the activity's failure handler.
 */
package com.welvetro.access.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.TutorialsActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.tutorials.Item;
import com.welvetro.access.model.tutorials.UserGuide;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CustomListRowPresenterNew;
import com.welvetro.access.presenter.TutorialPresenter;

import java.io.Reader;
import java.io.StringReader;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class TutorialsFragment extends BrowseSupportFragment {
    /**
     * Outer adapter for the list rows; it starts empty and gets its only row from the success path
     * of getUserGuide, on the main thread.
     */
    public ArrayObjectAdapter mRowsAdapter;
    private OnBrowseRowListener mCallback;
    private TutorialsActivity activity;
    private SpinnerSupportFragment mSpinnerFragment;
    /**
     * Set the first time an item at index 0 is selected and never cleared, so the focus request on
     * that row happens once for the fragment's life.
     */
    private View firstPosterView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails at once if another activity hosts this fragment; later code reads that
        // activity's public views and helper methods through this field.
        activity = (TutorialsActivity) getActivity();
        // Header Fade Transition Enable
        setHeadersTransitionOnBackEnabled(true);
        //Hide the Main Header Section Of the Screen.
        setHeadersState(HEADERS_DISABLED);

        //Show Loading Dialog
        mSpinnerFragment = new SpinnerSupportFragment();
        mSpinnerFragment.setArguments(SpinnerSupportFragment.generateBundle(0));
        // The spinner lives in the activity's container, not in this fragment's view, so it must
        // be removed through the same manager when the request ends.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, mSpinnerFragment).commit();
        try {
            // Casting here makes a host without the listener interface fail at creation, with a
            // message naming the activity, rather than at the first selection.
            mCallback = (OnBrowseRowListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(requireActivity() + " must implement OnBrowseRowListener: " + e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Up-navigation to the widget grid is wired only for the franchise, skin and layout
        // combination this check accepts.
        if (MyApplication.isWelveTroFranchise(AppPreferences.loadProvision(getActivity()).getFranchise(), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())) {
            upFocus();
        }
        CustomListRowPresenterNew customListRowPresenter = new CustomListRowPresenterNew((MasterActivity) getActivity(), 99);
        mRowsAdapter = new ArrayObjectAdapter(customListRowPresenter);
        // The adapter is attached before the request starts, so the row posted later lands in an
        // adapter the fragment already shows.
        setAdapter(mRowsAdapter);
        getUserGuide();
        startEntranceTransition();

        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            ListRow listRow = (ListRow) row;
            ArrayObjectAdapter adapter = (ArrayObjectAdapter) listRow.getAdapter();
            // The index is looked up in the item's own row adapter, so 0 means the first tutorial
            // of that row.
            int selectedItemPosition = adapter.indexOf(item); // Get the index of the selected item
            if (selectedItemPosition == 0) {
                if (firstPosterView == null) {
                    firstPosterView = rowViewHolder.view;
                    firstPosterView.requestFocus();
                }
            }
            if (item instanceof Item) {
                Item model = (Item) item;
                // For the tutorial row the id passed on is 0, the id its HeaderItem is built with.
                mCallback.onItemSelected(model, row.getHeaderItem().getId());
            }
        });
    }

    private void getUserGuide() {
        APIInterface apiInterface = APIClient.getClient(MyApplication.API_SUPPORT_DOMAIN).create(APIInterface.class);
        Handler h = new Handler(Looper.getMainLooper());
        // A new single-thread executor is made on each call; the API call runs on it, and the
        // handler h carries every UI change back to the main thread.
        Executor ex = Executors.newSingleThreadExecutor();
        ex.execute(() -> {
            Call<String> movieCall = apiInterface.getUserGuide(AppPreferences.loadToken(activity), activity.getExtraParameters());
            APIClient.callAPI(activity, movieCall, new APIClient.APICallback() {
                @Override
                public void onSuccess(String data) {
                    // Posted before the row work, so on the main queue the spinner is removed
                    // before the row is added or the empty message shows; any exception from the
                    // removal is swallowed.
                    h.post(() -> {
                        try {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                        } catch (Exception ignore) {
                        }
                    });
                    try {
                        Gson gson = new Gson();
                        Reader targetReader = new StringReader(data);
                        // A body that fails to parse throws into the outer catch, which only logs
                        // it, so the screen gets neither a row nor a message.
                        UserGuide userGuideModel = gson.fromJson(targetReader, UserGuide.class);
                        if (userGuideModel != null) {
                            // A null item list and an empty one both lead to the empty-tutorials
                            // message; a null model shows nothing.
                            if (userGuideModel.getItems() != null && userGuideModel.getItems().size() > 0) {
                                TutorialPresenter mGridPresenter = new TutorialPresenter(activity);
                                ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(mGridPresenter);
                                for (Item i : userGuideModel.getItems()) {
                                    gridRowAdapter.add(i);
                                }

                                h.post(() -> {
                                    activity.btnWatchNow.setVisibility(View.VISIBLE);
                                    activity.videoCardView.setVisibility(View.VISIBLE);
                                    activity.content_image_shadow.setVisibility(View.VISIBLE);
                                    // The first item fills the activity's preview straight away,
                                    // before any selection; clicks on cards then go through the
                                    // listener below, which reads the Item from the card's tag.
                                    activity.notifyItem(userGuideModel.getItems().get(0));
                                    mGridPresenter.setTutorialListener(item -> activity.notifyItem((Item) item.getTag()));

                                    if (gridRowAdapter != null) {
                                        Logger.e("Filling Tutorial -> " + mRowsAdapter.size());
                                        HeaderItem header = new HeaderItem(0L, "How-To-Videos");
                                        mRowsAdapter.add(new ListRow(header, gridRowAdapter));
                                    }
                                });
                            } else {
                                h.post(() -> {
                                    activity.showMessageToUser(R.string.empty_tutorials);
                                });
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                @Override
                public void onFailure(String errorMessage, int statusCode, String errorBody) {
                    h.post(() -> {
                        try {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                        } catch (Exception ignore) {
                        }
                        activity.handleAPIFailure();
                    });
                }
            });
        });
    }

    // Notified when a tutorial item is selected
    public interface OnBrowseRowListener {
        void onItemSelected(Object vertical,
                            long verticalId);
    }

    public void upFocus() {
        if (getView() != null) {
            // Looked up in the activity's layout rather than the fragment's, because the grid sits
            // outside this fragment.
            View viewToFocusUp = getActivity().findViewById(R.id.widget_grid_view);
            viewToFocusUp.requestFocus();
            // Send up-navigation from the browse frame to the widget grid
            BrowseFrameLayout browseFrameLayout = getView().findViewById(androidx.leanback.R.id.browse_frame);
            browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    // Only up-presses are redirected; returning null for every other direction
                    // leaves leanback's normal focus search in charge.
                    if (direction == View.FOCUS_UP) {
                        return viewToFocusUp; // Focus will go to the specified view when the up button is pressed
                    } else {
                        // Allow default focus handling
                        return null;
                    }
                }
            });
        }
    }
}
