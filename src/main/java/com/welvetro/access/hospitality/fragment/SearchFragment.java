/*
 * Shows search results in a six-column Leanback vertical grid. The keypad, text entry and video
 * handling live in a SearchHelper, built in onCreate from the host activity's search views and the
 * fragment's arguments. The fragment wires D-pad movement between the grid, the helper's watch
 * button and the keypad. On every start it reinstalls the up-focus handler, restores the default
 * hint and focuses its root view, and video stop and release requests are passed straight to the
 * helper.
 */
package com.welvetro.access.hospitality.fragment;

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
import com.welvetro.access.comman.Logger;
import com.welvetro.access.fragment.SearchHelper;
import com.welvetro.access.hospitality.FreeAccessActivity;
import com.welvetro.access.listener.RowListener;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CustomVerticalGridPresenter;

public class SearchFragment extends VerticalGridSupportFragment {

    private FreeAccessActivity mContext;

    private static final int COLUMNS         = 6;

    private final int ZOOM_FACTOR            = 2;

    SearchHelper searchModel;

    public interface OnSearchListener {
        void onItemSelected(Object item);
    }

    private View view;
    private RowListener rowListener    = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement RowListener; the reference is
        // kept so onCreateView can signal viewLoaded.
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
        view.setPadding(1, 1, 1, 1);

        FreeAccessActivity mMasterActivity = (FreeAccessActivity) getActivity();
        if(mMasterActivity != null)mMasterActivity.generateScreenOpen("Search", getClass().getSimpleName());
        // onAttach has already run, so the listener is set unless the host is not attached; it is
        // told the view is loaded before the view is returned.
        if(rowListener != null) {rowListener.viewLoaded();}
        return view;
    }

    public void setFocus(){
        Logger.e("Search Fragment - View=" + view);
        if(view != null)view.requestFocus();
    }

    public void defaultHint(){
        // Needs searchModel, which exists only after onCreate; the same holds for stopVideo and
        // releaseVideo.
        searchModel.defaultSearch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = (FreeAccessActivity) getActivity();
        AppPreferences.savePrefs(getActivity(), "KeyLastVisible", 4);

        // Zoom factor 2 and false are passed to the custom presenter, and the grid is fixed at
        // COLUMNS columns.
        CustomVerticalGridPresenter gridPresenter = new CustomVerticalGridPresenter(ZOOM_FACTOR, false);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(gridPresenter);

        searchModel = new SearchHelper(mContext);
        // The search container must be assigned on the activity before setViews, which receives it
        // together with the activity's edit text and string builder.
        mContext.searchContainer = mContext.findViewById(R.id.linearSearch);
        searchModel.setViews(mContext.searchContainer, mContext.mEditText, mContext.stringBuilderValue);

        searchModel.setData(getArguments(), this);

        // Down on the watch button moves focus to the grid, left moves it back to the keypad
        searchModel.getBtnWatchNow().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are handled; key-up events and other keys return false and
                // reach the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            View keypadFrag = getView();
                            if(keypadFrag != null) {
                                keypadFrag.requestFocus();
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            RecyclerView rcKeypad = (RecyclerView) mContext.findViewById(R.id.recyclerViewKP);
                            if(rcKeypad != null) {
                                // getChildAt(5) is the sixth child view currently laid out in the
                                // keypad list, not adapter position 5; if that child or its
                                // keypadParent is missing, left is still consumed, so focus stays
                                // on the button.
                                View v1 = rcKeypad.getChildAt(5);
                                if(v1 != null) {
                                    View v2 = v1.findViewById(R.id.keypadParent);
                                    if (v2 != null) {
                                        v2.requestFocus();
                                        return true;
                                    }
                                }
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the up handler, the default hint and root focus are applied
        // again when the fragment returns from the background.
        upFocus();
        defaultHint();
        setFocus();
    }

    private void upFocus() {
        if (getView() != null) {
            BrowseFrameLayout browseFrameLayout = getView().findViewById(R.id.grid_frame);
            //Up button Listener
            browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    if (direction == View.FOCUS_UP) {

                        View btnWatchNow = searchModel.getBtnWatchNow();
                        // Up leaves the grid for the watch button only while the button is shown,
                        // making it focusable first; otherwise null lets the normal focus search
                        // choose.
                        if(btnWatchNow != null && btnWatchNow.isShown()) {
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

    public void stopVideo(){
        searchModel.stopVideo();
    }

    public void releaseVideo(){
        searchModel.releaseVideo();
    }

}
