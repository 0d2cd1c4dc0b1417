/*
 * Shows podcast rows in a Leanback browse screen with headers turned off. onCreate adds a spinner
 * fragment and binds the host activity as the selection callback. onActivityCreated installs the
 * row adapter and, after a one-second delay, loads genres and fetches podcasts on a background
 * thread. The response is parsed with Gson, and each service with at least one non-adult result
 * becomes a ListRow in the static mRowsAdapter; the spinner is removed and the activity's content
 * views are revealed. Row selection is reported to the activity and to the RowListener, which is
 * told whether the first item of a row is selected.
 */
package com.welvetro.access.hospitality.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.HeaderItem;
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
import com.welvetro.access.comman.Logger;
import com.welvetro.access.fragment.SpinnerSupportFragment;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.hospitality.FreeAccessActivity;
import com.welvetro.access.listener.RowListener;
import com.welvetro.access.model.genre.GenreModel;
import com.welvetro.access.model.podcast.PodcastContentModel;
import com.welvetro.access.model.podcast.PodcastDefaultModel;
import com.welvetro.access.model.podcast.PodcastModel;
import com.welvetro.access.model.podcast.PodcastResultModel;
import com.welvetro.access.model.podcast.PodcastServiceModel;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CustomListRowPresenterNew;
import com.welvetro.access.presenter.PodcastPresenter;

import java.io.Reader;
import java.io.StringReader;
import java.util.Objects;

import retrofit2.Call;

public class PodcastFragment extends BrowseSupportFragment {

    private static final String TAG = PodcastFragment.class.getSimpleName();

    @SuppressWarnings("unused")
    private final boolean mShowingHeaders    = false;

    /**
     * Carries the delayed genre and podcast load posted in onActivityCreated; holding it in a
     * field lets onDestroyView cancel that pending work.
     */
    private final Handler   mHandler         = new Handler();

    private FreeAccessActivity activity;
    private ArrayObjectAdapter adapter;
    private OnBrowseRowListener mCallback;
    private VerticalGridView verticalGridView;

    private APIInterface apiInterface;

    /**
     * Static, so the rows adapter can be reached from outside the instance; onActivityCreated
     * replaces it with a fresh adapter, and getPodcast appends rows to whichever adapter it holds
     * when the response arrives.
     */
    public static ArrayObjectAdapter mRowsAdapter;

    /**
     * Walks YFFragment.yondooAllList in order and returns the first entry whose id equals the
     * given one, using Objects.equals so a null id matches an entry with a null id; when nothing
     * matches it throws IllegalArgumentException instead of returning null, so callers must only
     * pass ids known to be in the list.
     */
    public static YondooResultModel findMovieWithId(String id) {
        for (YondooResultModel yondooResultModel : YFFragment.yondooAllList) {
            if (Objects.equals(yondooResultModel.getId(), id)) {
                return yondooResultModel;
            }
        }
        throw new IllegalArgumentException("Cannot find movie with id: " + id);
    }

    private SpinnerSupportFragment mSpinnerFragment;

    @SuppressWarnings("unused")
    private boolean mIsStopping;

    @SuppressWarnings("unused")
    private final boolean responseFailed     = false;

    private CustomListRowPresenterNew customListRowPresenter;

    /**
     * Set by the selection listener to the view of the row whose first item was last selected; it
     * stays null until that happens, so setFocusOnFirstPoster does nothing before then.
     */
    private View firstPosterView             = null;
    private RowListener rowListener          = null;
    /**
     * Updated by every PodcastPresenter's listener with the view it reports, so it follows the
     * most recently reported poster across all rows.
     */
    private View viewFocused;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement RowListener;
        // viewLoaded is signalled on attach, before this fragment has any view.
        rowListener = (RowListener) context;
        if(rowListener != null) {
            rowListener.viewLoaded();
        }
        try{
            // Hides the host's action group while this fragment is attached, and onDetach shows it
            // again; any exception, including a missing view, is only logged.
            getActivity().findViewById(R.id.actionGroup).setVisibility(View.GONE);
        }catch (Exception ex){
            Logger.e(ex);
        }
    }

    @Override
    public void onDetach() {
        rowListener = null;
        super.onDetach();
        try{
            getActivity().findViewById(R.id.actionGroup).setVisibility(View.VISIBLE);
        }catch (Exception ex){
            Logger.e(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        setHeadersState(HEADERS_DISABLED);
        view.setPadding(1, 1, 1, 1);

        FreeAccessActivity mMasterActivity = (FreeAccessActivity) getActivity();
        // Reports the screen as opened under the name Podcast; this is skipped when the fragment
        // has no activity.
        if(mMasterActivity != null)mMasterActivity.generateScreenOpen("Podcast", getClass().getSimpleName());

        return view;
    }

    public void setFocus(){
        if(view != null)view.requestFocus();
    }

    public View getFirstPosterView(){
        return firstPosterView;
    }

    public void setFocusOnFirstPoster(){
        if(firstPosterView != null) firstPosterView.requestFocus();
    }

    public interface OnBrowseRowListener {
        void onItemSelected(Object item, long headerId);
    }

    public CustomListRowPresenterNew getCustomListRowPresenter(){
        return customListRowPresenter;
    }

    public View getViewFocused(){
        return viewFocused;
    }

    public VerticalGridView getVerticalGridView() { return verticalGridView; }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (FreeAccessActivity) getActivity();

        // Headers are disabled
        setHeadersTransitionOnBackEnabled(true);
        setHeadersState(HEADERS_DISABLED);

        mSpinnerFragment = new SpinnerSupportFragment();

        mSpinnerFragment.setArguments(SpinnerSupportFragment.generateBundle(0));
        // The spinner goes into the activity's yf_container and stays there until getPodcast
        // receives either a success or a failure response, both of which remove it.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.yf_container, mSpinnerFragment).commit();

        // Passing back the Selected Item
        try {
            // The host activity must implement OnBrowseRowListener; otherwise creation fails with
            // a ClassCastException naming the activity.
            this.mCallback = (OnBrowseRowListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnBrowseRowListener: " + e);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView is non-null here and the up-focus handler can be
        // attached to the browse frame.
        upFocus();

        customListRowPresenter = new CustomListRowPresenterNew((MasterActivity) getActivity(), 1);
        // Rows start empty; getPodcast fills this adapter later, once the podcast response has
        // been parsed.
        mRowsAdapter = new ArrayObjectAdapter(customListRowPresenter);
        setAdapter(mRowsAdapter);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                try{
                    // One second later, stores the headers fragment's grid so that
                    // getVerticalGridView can return it; any failure is logged.
                    verticalGridView = getHeadersSupportFragment().getVerticalGridView();
                    if (verticalGridView != null) {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    }
                }catch (Exception ex){
                    Logger.e(ex);
                }
            }
        }, 1000);

        // The one-second delay defers genre loading, the network request and the entrance
        // transition. The handler is cleared in onDestroyView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getGenre runs synchronously, while getPodcast returns at once after starting its
                // request thread, so the entrance transition starts before any rows arrive.
                getGenre();
                getPodcast();

                startEntranceTransition();
            }
        }, 1000);

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

                // Reports the item and its row's header id to the host; the header id is the
                // per-group counter assigned in getPodcast.
                mCallback.onItemSelected(item, row.getHeaderItem().getId());

                getSelectedPosition();
                final ListRow listRow = (ListRow) row;
                ArrayObjectAdapter adapter = (ArrayObjectAdapter) listRow.getAdapter();
                // Position of the item within its own row. 0 means the leftmost poster, which
                // makes the listener change focus with true and records the row view for
                // setFocusOnFirstPoster; any other position passes false.
                int selectedItemPosition = adapter.indexOf(item);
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

    public void upFocus() {
        if (getView() != null) {
            // Looks up the host's watch button, focuses it at once and keeps it for the focus
            // search below; this expects the activity layout to contain btnWatchNow.
            final View viewToFocusUp = getActivity().findViewById(R.id.btnWatchNow);
            viewToFocusUp.requestFocus();

            BrowseFrameLayout browseFrameLayout = (BrowseFrameLayout) getView().findViewById(androidx.leanback.R.id.browse_frame);
            //Up button Listener
            browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    // Pressing up from anywhere inside the browse frame jumps to the watch button;
                    // returning null for other directions leaves the choice to the normal focus
                    // search.
                    if (direction == View.FOCUS_UP) {
                        //Up moves focus to the watch button
                        return viewToFocusUp;
                    }
                    return null;
                }
            });
        }
    }

    private void getGenre() {

        // Genres live in YFFragment's shared static list, so the built-in genre JSON is parsed
        // only while that list is still empty.
        if (YFFragment.genreModelLst.size() > 0) {
            return;
        }

        Gson gson = new Gson();
        Reader reader = new StringReader(MasterActivity.getStaticGenre());
        GenreModel genreResponse = gson.fromJson(reader, GenreModel.class);
        YFFragment.genreModelLst = genreResponse.getGenres();
    }

    private void getPodcast() {
        // The client is built from the control value of the saved provisioning data; the request
        // is then issued on a new thread with the stored token and the activity's extra
        // parameters.
        apiInterface = APIClient.getClient(AppPreferences.loadProvision(activity).getControl()).create(APIInterface.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<String> movieCall = apiInterface.getPodcast(AppPreferences.loadToken(activity), activity.getExtraParameters());
                APIClient.callAPI(activity, movieCall, new APIClient.APICallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Removing the spinner is best-effort, and failures are dropped
                            // silently. State loss is tolerated, as on the failure path.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
                        } catch (Exception ex) {}
                        try {

                            Gson gson = new Gson();
                            Reader reader = new StringReader(response);
                            PodcastModel podcastModel = gson.fromJson(reader, PodcastModel.class);

                            // A null parse result ends here, after the spinner is gone but with
                            // the loading view and content views left as they were.
                            if (podcastModel == null) return;

                            activity.findViewById(R.id.lienarFA).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.loading).setVisibility(View.GONE);
                            activity.findViewById(R.id.txtMoreInfoCaption).setVisibility(View.VISIBLE);

                            try {
                                View btnWatchNow = activity.findViewById(R.id.btnWatchNow);
                                if (btnWatchNow != null) {
                                    // Clears any explicit down target on the watch button and
                                    // focuses it once content is ready.
                                    btnWatchNow.setNextFocusDownId(View.NO_ID);
                                    btnWatchNow.setFocusable(true);
                                    btnWatchNow.requestFocus();
                                }
                            } catch (Exception ex) {
                                Logger.e(ex);
                            }

                            for (PodcastDefaultModel defaultModels : podcastModel.getDefaults()) {
                                // The header counter restarts for each default group and grows
                                // only when a row is added, so ids are unique only within a group.
                                // For example, services A with two non-adult results, B with only
                                // adult results and C with one give row A with id 0 and row C with
                                // id 1.
                                int i = 0;
                                for (PodcastServiceModel apiService : defaultModels.getServices()) {
                                    PodcastPresenter podcastPresenter = new PodcastPresenter(FreeAccessActivity.activity);
                                    // Each row gets its own presenter, and all of them report
                                    // their focused view into viewFocused.
                                    podcastPresenter.setYondooListener(view -> viewFocused = view);
                                    final ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(podcastPresenter);

                                    for (PodcastContentModel content : apiService.getContent()) {
                                        if (content.getResults().size() > 0) {
                                            for (PodcastResultModel podcastResultModel : content.getResults()) {
                                                // Adult results are skipped; kept results are
                                                // stamped with their service title and the
                                                // response's poster CDN before being added.
                                                if (!podcastResultModel.getAdult()) {

                                                    podcastResultModel.setServiceTitle(apiService.getTitle());
                                                    podcastResultModel.setPosterCDN(podcastModel.getPosterCdn());
                                                    gridRowAdapter.add(podcastResultModel);
                                                }

                                            }
                                        }
                                    }

                                    // A service whose content yields no kept results produces no
                                    // row at all.
                                    if (gridRowAdapter.size() > 0) {
                                        HeaderItem gridHeader = new HeaderItem(i++, apiService.getTitle());
                                        gridHeader.setDescription(apiService.getTitle());
                                        gridHeader.setContentDescription("");
                                        mRowsAdapter.add(new ListRow(gridHeader, gridRowAdapter));
                                    }
                                }

                            }
                        } catch (Exception ex) {
                            // Any exception while parsing or building rows is logged, and the rows
                            // added so far remain in the adapter.
                            Logger.e(ex);
                        }
                    }

                    @Override
                    public void onFailure(String message, int code, String jsonAPI) {
                        try {
                            // Removes the spinner on the same best-effort basis as the success
                            // path, then lets the host handle the failure.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
                        } catch (Exception ex) {
                        }
                        activity.handleAPIFailure();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mIsStopping is true between onStop and the next onStart, and isStopping returns it.
        mIsStopping = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsStopping = true;
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message on mHandler, cancelling the
        // delayed load if the view goes away within the first second.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public boolean isStopping() {
        return mIsStopping;
    }

}
