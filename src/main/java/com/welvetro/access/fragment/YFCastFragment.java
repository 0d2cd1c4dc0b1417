/*
 * Shows a cast member's details and the titles they appear in as rows of a leanback rows fragment,
 * loaded from the control domain in the stored provision. onCreate places a spinner in the
 * activity's cast container. onViewCreated reads the cast id, provider and poster from the
 * launching intent, installs an empty rows adapter and calls getRow. getRow runs the request on a
 * background thread and posts every UI change to the main looper: first the style background and
 * spinner removal, then a header-less detail row and an "Appears In" row, then a no-data message
 * if no row was added. A selection listener resets the selected row's top margin according to
 * whether the row has a header.
 */
package com.welvetro.access.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.YFCastActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.cast.CastInfoAppearsIn;
import com.welvetro.access.model.cast.CastInfoModel;
import com.welvetro.access.model.style.StyleCastMoreInfo;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CastAppearInPresenter;
import com.welvetro.access.presenter.CustomListRowPresenterNew;
import com.welvetro.access.presenter.YondooDetailPresenter;

import java.io.Reader;
import java.io.StringReader;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class YFCastFragment extends RowsSupportFragment {
    public ArrayObjectAdapter mRowsAdapter;
    private YFCastActivity activity;
    private SpinnerSupportFragment mSpinnerFragment;
    /**
     * Passed to YondooDetailPresenter as its page argument; it is fixed at 1 here.
     */
    private final int isCastPage = 1;
    private String castID;
    /**
     * provider and poster start as empty strings, but onViewCreated overwrites them with intent
     * extras, which are null when an extra is absent; both values go to both presenters.
     */
    private String provider = "";
    private String poster = "";
    public FrameLayout containerDock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (YFCastActivity) getActivity();
       // Show Loading Dialog
        mSpinnerFragment = new SpinnerSupportFragment();
        mSpinnerFragment.setArguments(SpinnerSupportFragment.generateBundle(1));
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.yf_cast_container, mSpinnerFragment).commit();
    }

    @Override
    public void setExpand(boolean withHeader) {
        super.setExpand(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        upFocus();
        // The intent must carry these extras before the view is created, since getRow uses castID
        // right after.
        castID = getActivity().getIntent().getStringExtra("CAST");
        provider = getActivity().getIntent().getStringExtra("PROVIDER");
        poster = getActivity().getIntent().getStringExtra("POSTER");
        CustomListRowPresenterNew customListRowPresenter = new CustomListRowPresenterNew((MasterActivity) getActivity(), 3);
        mRowsAdapter = new ArrayObjectAdapter(customListRowPresenter);
        setAdapter(mRowsAdapter);
        getRow(castID);

        setOnItemViewSelectedListener((OnItemViewSelectedListener) (Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) -> {
            // Set the top margin of the selected row
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rowViewHolder.view.getLayoutParams();
            // Negative margin to pull the row up
            int offsetToZero = -getResources().getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top);
            // Add padding to keep the selected row lower on the screen
            if (row.getHeaderItem() == null) {
                // Reset Title Default margin
                // Calculate the extra padding in pixels
                int dpValue = 0;
                // applyDimension with COMPLEX_UNIT_PX returns its value unchanged, so this adds 0
                // px.
                int newHeaderMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dpValue, getResources().getDisplayMetrics());
                // The detail row also cancels the expanded selected-row padding, which pulls it
                // fully to the top.
                int offsetToZeroPadding = -getResources().getDimensionPixelSize(R.dimen.lb_browse_expanded_selected_row_top_padding);
                // Update top margin with the sum of negative margin, extra padding, and custom padding
                params.topMargin = offsetToZero + offsetToZeroPadding + newHeaderMargin;
            } else {
                // Calculate the extra padding in pixels
                int dpValue = 82;
                // This is also a pixel unit, so the row sits 82 px below the zeroed position; with
                // a rows top margin of M px the result is 82 - M.
                int newHeaderMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dpValue, getResources().getDisplayMetrics());
                // Update top margin with the sum of negative margin, extra padding, and custom padding
                params.topMargin = offsetToZero + newHeaderMargin;
            }
            // Setting the params back requests a new layout; editing the object alone would not be
            // applied.
            rowViewHolder.view.setLayoutParams(params);
        });
    }

    private void getRow(String castID) {
        // The base URL comes from the provision's control value, not from a fixed domain.
        APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(getActivity()).getControl()).create(APIInterface.class);
        Handler h = new Handler(Looper.getMainLooper());
        Executor ex = Executors.newSingleThreadExecutor();
        ex.execute(() -> {
            Call<String> movieCall = apiInterface.getCastDetail(AppPreferences.loadToken(getActivity()), castID, activity.getExtraParameters());
            APIClient.callAPI(activity, movieCall, new APIClient.APICallback() {
                @Override
                public void onSuccess(String data) {
                    // Posted first, so the background colour and the spinner removal run on the
                    // main thread before any row is added.
                    h.post(() -> { //Handle Style Change
                        if (SplashActivity.mStyleModel != null) {
                            if (SplashActivity.mStyleModel.getCastMoreInfo() != null) {
                                StyleCastMoreInfo styleCastMoreInfo = SplashActivity.mStyleModel.getCastMoreInfo();
                                if (styleCastMoreInfo != null) { // Background Color
                                    YFCastActivity.yfCastContainer.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleCastMoreInfo.getBottomBackgroundColor(), "#eeeeee")));
                                }
                            }
                        }
                        try {
                            // commitAllowingStateLoss lets the removal go through after the state
                            // has been saved. The failure path does the same and catches only
                            // NullPointerException.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
                        } catch (Exception ignore) {
                        }
                    });

                    try {
                        Gson gson = new Gson();
                        Reader targetReader = new StringReader(data);
                        // Parsing and adapter filling run off the main thread; the rows are
                        // attached to mRowsAdapter only inside posted blocks.
                        CastInfoModel castInfoModel = gson.fromJson(targetReader, CastInfoModel.class);
                        try {
                            if (castInfoModel != null) {
                                YondooDetailPresenter yondooDetailPresenter = new YondooDetailPresenter((MasterActivity) getActivity(), isCastPage, provider, poster);
                                ArrayObjectAdapter detailAdapter = new ArrayObjectAdapter(yondooDetailPresenter);
                                detailAdapter.add(castInfoModel);
                                // One model was just added, so the size is 1 whenever this line
                                // runs.
                                if (detailAdapter.size() > 0) {
                                    h.post(() -> {
                                        // The null header marks the detail row, which the
                                        // selection listener uses to pick its margin.
                                        mRowsAdapter.add(new ListRow(null, detailAdapter));
                                    });
                                }
                            }
                            // An empty appears-in list adds no second row, so the detail row is
                            // then shown alone.
                            if (!castInfoModel.getAppearsIn().isEmpty()) {
                                CastAppearInPresenter mGridPresenter = new CastAppearInPresenter((MasterActivity) getActivity(), provider, poster);
                                ArrayObjectAdapter appearsInAdapter = new ArrayObjectAdapter(mGridPresenter);
                                for (CastInfoAppearsIn castInfoAppearsIn : castInfoModel.getAppearsIn()) {
                                    appearsInAdapter.add(castInfoAppearsIn);
                                }
                                if (appearsInAdapter.size() > 0) {
                                    h.post(() -> {
                                        HeaderItem appearsINHeader = new HeaderItem(0L, "Appears In");
                                        mRowsAdapter.add(new ListRow(appearsINHeader, appearsInAdapter));
                                    });
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                        // Posted after the row-adding blocks on the same handler, so the size
                        // check sees every row this response added; with zero rows, for example
                        // when parsing gave null and the inner catch logged the exception, the
                        // no-data message shows.
                        h.post(() -> {
                            if (mRowsAdapter.size() == 0) {
                                activity.showMessageToUser(R.string.no_data_found);
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                @Override
                public void onFailure(String errorMessage, int statusCode, String errorBody) {
                    h.post(() -> {
                        try {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
                        } catch (NullPointerException ignore) {
                        }
                        // Runs after the removal attempt in the same posted block, so the spinner
                        // is already gone when the activity handles the failure.
                        activity.handleAPIFailure();
                    });
                }
            });
        });
    }

    /**
     * Called from onViewCreated, where getView() already returns the view, so the dock is looked
     * up there; nothing here sets up focus handling.
     */
    public void upFocus() {
        if (getView() != null) {
            // Keep a reference to the container dock
            containerDock = getView().findViewById(R.id.browse_container_dock);
        }
    }
}
