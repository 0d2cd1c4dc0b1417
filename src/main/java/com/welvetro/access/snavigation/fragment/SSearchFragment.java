/*
 * Shows search results in a six-column leanback grid and hands the search logic to a SearchHelper
 * bound to the hosting SNavigationActivity's search container, text field and query buffer.
 * onCreate builds the presenter and the helper and wires D-pad keys on the helper's Watch Now
 * button. onStart then sends UP from the grid back to that button and loads the default search.
 * The public methods delegate playback, query and focus work to the helper, so they rely on
 * onCreate having run.
 */
package com.welvetro.access.snavigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.access.R;
import com.welvetro.access.fragment.SearchHelper;
import com.welvetro.access.listener.RowListener;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CustomVerticalGridPresenter;
import com.welvetro.access.snavigation.SNavigationActivity;

public class SSearchFragment extends VerticalGridSupportFragment {


    private static final String TAG = SSearchFragment.class.getSimpleName();
    private static final int COLUMNS = 6;
    private final int ZOOM_FACTOR = 2;
    private SNavigationActivity mContext;
    SearchHelper searchModel;
    private RowListener rowListener = null;
    private View view;

    public interface OnSearchListener {
        void onItemSelected(Object item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement RowListener; its viewLoaded is signalled from onCreateView.
        rowListener = (RowListener) context;
    }

    @Override
    public void onDetach() {
        rowListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        view.setPadding(1, 1, 1, 1);
        if (rowListener != null) {
            rowListener.viewLoaded();
        }
        // Reports the search screen as opened only when the host is present.
        SNavigationActivity ac = (SNavigationActivity) getActivity();
        if (ac != null) {
            ac.generateScreenOpen("Search", SSearchFragment.this.getClass().getSimpleName());
        }

        return view;
    }

    public void setFocus() {
        if (view != null){
            view.requestFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an SNavigationActivity; its views are read here, before this fragment's
        // own view exists.
        mContext = (SNavigationActivity) getActivity();
        // Stores 4 as the last visible screen. SMenuFragment's onExpand shows its regular expanded
        // logo for any value other than 1.
        AppPreferences.savePrefs(getActivity(), "KeyLastVisible", 4);
        CustomVerticalGridPresenter gridPresenter = new CustomVerticalGridPresenter(ZOOM_FACTOR, false);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(gridPresenter);
        searchModel = new SearchHelper(mContext);
        searchModel.setViews(mContext.searchContainer, mContext.mEditText, mContext.stringBuilderValue);
        searchModel.setData(getArguments(), SSearchFragment.this);

        searchModel.getBtnWatchNow().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // DOWN moves focus into the grid, and LEFT focuses the keypad item at child
                    // index 5.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        View viewGrid = getView();
                        if (viewGrid != null) {
                            viewGrid.requestFocus();
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        RecyclerView recyclerView1 = mContext.findViewById(R.id.recyclerViewKP);
                        if (recyclerView1 != null) {
                            View childAt = recyclerView1.getChildAt(5);
                            if (childAt != null) {
                                View keypadParent = childAt.findViewById(R.id.keypadParent);
                                if (keypadParent != null) {
                                    keypadParent.requestFocus();
                                    return true;
                                }
                            }
                            // When the keypad list exists, LEFT is consumed even if that child or
                            // its keypadParent is missing.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so getView() is available for the focus-search hook.
        upFocus();
        defaultHint();
    }

    private void upFocus() {
        if (getView() != null) {
            BrowseFrameLayout mBrowseFrameLayout = getView().findViewById(R.id.grid_frame);
            // UP from anywhere in the grid goes to Watch Now while it is shown. Any other
            // direction or a hidden button returns null, which leaves normal focus search in
            // place.
            mBrowseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {

                public View onFocusSearch(View focused, int direction) {
                    if (direction == View.FOCUS_UP) {
                        View btnWatchNow = searchModel.getBtnWatchNow();
                        if (btnWatchNow != null && btnWatchNow.isShown()) {
                            btnWatchNow.setFocusable(true);
                            btnWatchNow.setFocusableInTouchMode(true);
                            btnWatchNow.requestFocus();
                            return btnWatchNow;
                        }
                    }
                    return null;
                }
            });
        }
    }

    public void stopVideo() {
        searchModel.stopVideo();
    }

    public void releaseVideo() {
        searchModel.releaseVideo();
    }

    /**
     * Falls back to the grid's root view when Watch Now is missing or hidden.
     */
    public void setWatchNowFocus() {
        View btnWatchNow = searchModel.getBtnWatchNow();
        if (btnWatchNow != null && btnWatchNow.isShown()) {
            btnWatchNow.setFocusable(true);
            btnWatchNow.setFocusableInTouchMode(true);
            btnWatchNow.requestFocus();
        } else {
            View viewGrid = getView();
            if (viewGrid != null) {
                viewGrid.requestFocus();
            }
        }
    }

    public void defaultHint() {
        searchModel.defaultSearch();
    }

    public void getSearchResult(String strQuery) {
        searchModel.getSearchResult(strQuery);
    }

    public void removeSearch() {
        searchModel.removeSearch();
    }

    public void setFocusOnKeyPad() {
        searchModel.setFocusOnKeyPad();
    }
}
