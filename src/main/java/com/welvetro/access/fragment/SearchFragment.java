/*
 * Shows search results in a six-column grid and passes search, trailer playback and cleanup to a
 * SearchHelper built from views owned by the hosting SearchActivity. onCreate sets up the
 * presenter and the helper and gives the helper's watch-now button D-pad routes: down to this
 * fragment's view, left to the on-screen keypad. onStart adds the route back up from the grid to
 * that button and resets the search. The other public methods pass straight through to the helper.
 */
package com.welvetro.access.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.access.R;
import com.welvetro.access.activities.SearchActivity;
import com.welvetro.access.presenter.CustomVerticalGridPresenter;

public class SearchFragment extends VerticalGridSupportFragment {
    private static final int COLUMNS = 6;
    private SearchActivity mContext;
    SearchHelper searchModel;
    private final int ZOOM_FACTOR = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SearchActivity, because its searchContainer, mEditText and
        // stringBuilderValue are handed to the helper.
        mContext = ((SearchActivity) getActivity());
        CustomVerticalGridPresenter gridPresenter = new CustomVerticalGridPresenter(ZOOM_FACTOR, false);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(gridPresenter);
        searchModel = new SearchHelper(mContext);
        // Views are set before data, and the watch-now button is used right after setData, so this
        // order must hold.
        searchModel.setViews(mContext.searchContainer, mContext.mEditText, mContext.stringBuilderValue);
        searchModel.setData(getArguments(), this);
        searchModel.getBtnWatchNow().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only key downs are handled; key ups and unmatched keys return false and keep
                // their default handling.
                switch (keyEvent.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_DOWN: {
                                // Down moves focus from the button to this fragment's root view,
                                // over the grid.
                                View view1 = getView();
                                if (view1 != null){
                                    view1.requestFocus();
                                    return true;
                                }
                                break;
                            }
                            case KeyEvent.KEYCODE_DPAD_LEFT: {
                                // Left focuses keypadParent inside the keypad list's child at
                                // index 5. While the keypad list exists the key is consumed even
                                // when that child or view is missing; with no keypad the key is
                                // not consumed.
                                RecyclerView keypadTv = mContext.findViewById(R.id.recyclerViewKP);
                                if (keypadTv != null) {
                                    View view1 = keypadTv.getChildAt(5);
                                    if (view1 != null) {
                                        View vv =view1.findViewById(R.id.keypadParent);
                                        if (vv != null) {
                                            vv.requestFocus();
                                            return true;
                                        }
                                    }
                                    return true;
                                }
                                break;
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * These pass-throughs need onCreate to have built searchModel first.
     */
    public void getSearchResult(String query) {
        searchModel.getSearchResult(query);
    }

    public void removeSearch() {
        searchModel.removeSearch();
    }

    public void stopVideo() {
        searchModel.stopVideo();
    }

    public void releaseVideo() {
        searchModel.releaseVideo();
    }

    /**
     * Focus goes to the watch-now button when it is shown, otherwise to the fragment's root view.
     * The button is made focusable first, since requestFocus fails on a view that cannot take
     * focus.
     */
    public void setFocus() {
        View btnWatchNow = searchModel.getBtnWatchNow();
        if (btnWatchNow != null && btnWatchNow.isShown()) {

            btnWatchNow.setFocusable(true);
            btnWatchNow.setFocusableInTouchMode(true);
            btnWatchNow.requestFocus();
        } else {
            View view1 = getView();
            if (view1 != null){
                view1.requestFocus();
            }
        }

    }

    public void playTrailer() {
        searchModel.playMovieTrailer();
    }

    public interface OnSearchListener {
        void onItemSelected(Object object);
    }

    /**
     * upFocus needs the fragment's view, which exists by onStart; the default search is applied
     * each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        upFocus();
        defaultHint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // searchModel.destroy is called from both onDestroyView and onDestroy.
        searchModel.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchModel.destroy();
    }

    public void defaultHint() {
        searchModel.defaultSearch();
    }

    /**
     * Moving up from the grid frame goes to the watch-now button while it is shown. Any other
     * direction, or a hidden button, returns null, so BrowseFrameLayout falls back to its normal
     * focus search.
     */
    private void upFocus() {
        if (getView() != null) {
            BrowseFrameLayout browseFrameLayout = getView().findViewById(R.id.grid_frame);
            browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    switch (direction) {
                        case View.FOCUS_UP:
                            View view = searchModel.getBtnWatchNow();
                            if (view != null && view.isShown()) {

                                view.setFocusable(true);
                                view.setFocusableInTouchMode(true);
                                view.requestFocus();
                                return view;
                            }
                    }
                    return null;
                }
            });

        }
    }
}
