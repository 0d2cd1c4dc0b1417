/*
 * Builds a Leanback browse screen with headers hidden, whose rows come from a landing response
 * fetched off the main thread while a spinner fragment covers the activity's container. onCreate
 * adds that spinner and binds the host activity as the selection listener. onViewCreated then
 * creates the rows adapter, redirects upward focus to the activity's genre buttons, loads the
 * genre list and starts the fetch; every later item selection is forwarded to the host. The static
 * genre list, subscription and result list are shared by every instance of the class.
 * displaySearchResults can later put a search row above the landing rows, and dispatchKeyEvent
 * moves D-pad-down focus onto poster views.
 */
package com.welvetro.access.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.HeadersSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.genre.GenreModel;
import com.welvetro.access.model.genre.GenreNameModel;
import com.welvetro.access.model.playlist.PlaylistSubscription;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CustomListRowPresenterNew;
import com.welvetro.access.presenter.YondooPresenter;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class YFFragment extends BrowseSupportFragment {
    /**
     * Static, so the genres parsed once outlive any one fragment; getGenre skips parsing whenever
     * this list already has entries.
     */
    public static List<GenreNameModel> genreModelLst = new ArrayList<>();
    public static PlaylistSubscription mPlaylistSubscribe;
    public static List<YondooResultModel> yondooAllList = new ArrayList<>();
    private YFActivity activity;
    /**
     * Top-level adapter holding every row; it stays null until onViewCreated, which is why
     * displaySearchResults checks it before adding a row.
     */
    public ArrayObjectAdapter mRowsAdapter;
    private SpinnerSupportFragment mSpinnerFragment;
    /**
     * Holds the item view most recently passed to a presenter's listener, set just before the
     * activity plays the trailer; callers read it through getViewFocused.
     */
    private View viewFocused;
    private CustomListRowPresenterNew customListRowPresenter;
    private APIInterface apiInterface;
    /**
     * Headers grid taken in onViewCreated; while it is null, dispatchKeyEvent consumes nothing.
     */
    private VerticalGridView verticalGridView;

    /**
     * Row view whose item at position 0 was last selected in a row that supports favorites;
     * setFirstPosterView returns focus to it.
     */
    private View firstPosterView = null;
    public VerticalGridView getVerticalGridView() {
        return verticalGridView;
    }



    public CustomListRowPresenterNew getCustomListRowPresenter(){
        return customListRowPresenter;
    }

    public View getViewFocused(){
        return viewFocused;
    }


    /**
     * The host activity must implement this, since onCreate casts to it; each selection in the
     * rows is passed on with the id of the row's header.
     */
    public interface OnBrowseRowListener {
        void onItemSelected(Object item, long id);
    }
    private OnBrowseRowListener mCallback;


    /**
     * Returns true only when D-pad down finds an ImageView or ImageCardView below the headers grid
     * that does not hold focus yet, and focus is moved there; every other key, and any exception,
     * which is logged, leave the event unconsumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        try{
            int keyCode = event.getKeyCode();
            if(verticalGridView == null)
                return false;



            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                View focused = verticalGridView.focusSearch(View.FOCUS_DOWN);
                if((focused instanceof ImageView && !focused.hasFocus()) || (focused instanceof ImageCardView && !focused.hasFocus())){
                    focused.requestFocus();
                    return true;
                }
            }else{
                if(verticalGridView != null){
                    View focused = verticalGridView.focusSearch(View.FOCUS_DOWN);
                }
            }
        }catch (Exception e){
            Logger.e(e);
        }
        return false;
    }

    /**
     * Reads the JSON array saved under SEARCH_ARRAY, decodes each entry with Gson and returns the
     * first whose id equals the argument; a parse error is logged and, like a missing id, ends in
     * IllegalArgumentException, so callers get an exception rather than null.
     */
    public static YondooResultModel findMovieWithId(String id) {
        String lst = AppPreferences.getPrefs(MyApplication.getInstance().getApplicationContext(), "SEARCH_ARRAY");

        try {
            JSONArray jsonArray = new JSONArray(lst);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                YondooResultModel obj = new Gson().fromJson(jsonObject.toString(), YondooResultModel.class);
                if (obj.getId().equals(id + "")) {
                    return obj;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        throw new IllegalArgumentException("Cannot find movie with id: " + id);
    }



    @Override
    public void onResume() {
        super.onResume();

        // Acts only when the activity's shared selection is a YondooResultModel that supports
        // favorites: the favorite icon is shown tinted dark gray if the activity lists favorites
        // for that provider, otherwise it fades out.
        if (YFActivity.selectedObj instanceof YondooResultModel) {
            YondooResultModel obj = (YondooResultModel) YFActivity.selectedObj;
            if (obj.isHas_favorite()) {
                final View fav = activity.findViewById(R.id.row_favorite);
                if (fav != null ){
                    if(activity.fetchFavoritesFromList(obj.getProvider()).size() > 0){
                        fav.setVisibility(View.VISIBLE);
                        ((ImageView)fav).setImageTintList(ColorStateList.valueOf(Color.DKGRAY));
                    }else{
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                        fav.setAnimation(animation);
                        ((ImageView)fav).setImageTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                        fav.setVisibility(View.INVISIBLE);
                        // INVISIBLE is applied at once, while GONE runs in a posted runnable, so
                        // the icon stops taking up layout space only after the current message has
                        // finished.
                        fav.post(new Runnable() {
                            @Override
                            public void run() {
                                fav.setVisibility(View.GONE);
                                fav.invalidate();
                            }
                        });

                    }
                    fav.invalidate();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (YFActivity) getActivity();

        setHeadersTransitionOnBackEnabled(true);
        // Only rows are shown; upward navigation goes to the activity's genre buttons through the
        // listener set in upFocus.
        setHeadersState(HEADERS_DISABLED);



        // load spinner
        mSpinnerFragment = new SpinnerSupportFragment();
        mSpinnerFragment.setArguments(SpinnerSupportFragment.generateBundle(0));

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // The spinner sits in the activity's yf_container until the success or failure callback in
        // getYondoo removes it.
        fragmentTransaction.add(R.id.yf_container, mSpinnerFragment);
        fragmentTransaction.commit();

        try {
            mCallback = (OnBrowseRowListener) getActivity();
        } catch (ClassCastException e) {
            // The hosting activity does not implement the listener interface.
            throw new ClassCastException(requireActivity() + " must implement OnBrowseRowListener: " + e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // getView() is already set by this point, so the early return in upFocus does not apply
        // and the focus-search listener is installed.
        upFocus();


            customListRowPresenter = new CustomListRowPresenterNew((MasterActivity)getActivity(), FocusHighlight.ZOOM_FACTOR_SMALL);
            // The adapter must exist before getYondoo posts landing rows into it, and before
            // displaySearchResults can add a search row.
            mRowsAdapter = new ArrayObjectAdapter(customListRowPresenter);
            setAdapter(mRowsAdapter);

            try {
                BrowseSupportFragment parentuni = (BrowseSupportFragment) this;
                HeadersSupportFragment headersUni = parentuni.getHeadersSupportFragment();
                // Kept for dispatchKeyEvent; if anything here throws, the exception is only logged
                // and verticalGridView may stay null, leaving key handling off.
                verticalGridView = headersUni.getVerticalGridView();
                if (parentuni !=null && headersUni !=null && verticalGridView != null){


                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        mLayoutManager.setOrientation(RecyclerView.VERTICAL);

                }


            }catch (Exception e){
                Logger.e(e);
            }



        // The genre list is parsed synchronously, while getYondoo returns at once and its rows
        // reach the adapter later through the main-thread handler.
        getGenre();
       
        getYondoo();

        startEntranceTransition();

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(
                    Presenter.ViewHolder itemViewHolder,
                    Object item,
                    RowPresenter.ViewHolder rowViewHolder,
                    Row row) {

                // Every row is taken to be a ListRow backed by an ArrayObjectAdapter; indexOf
                // gives the item's place in that row.
                ArrayObjectAdapter rowAdapter = (ArrayObjectAdapter) ((ListRow)row).getAdapter();
                int itemPosition = rowAdapter.indexOf(item);

                if (item instanceof YondooResultModel) {
                    YondooResultModel obj = (YondooResultModel) item;
                    if (obj.isHas_favorite()) {
                        ListRowPresenter.ViewHolder lrVH = (ListRowPresenter.ViewHolder) rowViewHolder ;
                        final ImageView favorite = (ImageView) lrVH.view.findViewById(R.id.row_favorite);
                        favorite.setFocusable(false);
                        favorite.setTag(null);
                        // Selecting the first card fades the row's favorite icon in and records
                        // the row view; moving to the second card fades it out, and later
                        // positions leave the icon's animation untouched.
                        if (itemPosition==0) {
                            firstPosterView = rowViewHolder.view;

                            Animation animation = android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                            favorite.setAnimation(animation);

                        } else if (itemPosition==1){
                            Animation animation = android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                            favorite.setAnimation(animation);
                        }
                    }

                }


                // Forwarded for every selected item, whether or not it is a YondooResultModel.
                mCallback.onItemSelected(item, row.getHeaderItem().getId());
            }
        });
    }

    public void setFirstPosterView(){
        // Does nothing until a first card has been selected in a row that supports favorites.
        if(firstPosterView != null){
            firstPosterView.requestFocus();
        }
    }

    // Moving focus up leaves the rows for the currently selected genre button.
    public void upFocus(){

        if(getView() == null){
            return;
        }

        BrowseFrameLayout layout = getView().findViewById(androidx.leanback.R.id.browse_frame);
        layout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View s, int sd) {

                // An upward search returns the selected genre button, falling back to rdoAll when
                // none of Action, Comedy, Drama or Family is selected; returning null for any
                // other direction leaves the normal focus search in charge.
                if (sd == View.FOCUS_UP) {

                    View v = activity.findViewById(R.id.rdoAll);

                    if(activity.findViewById(R.id.rdoAction).isSelected()){
                        v = activity.findViewById(R.id.rdoAction);
                    }else if(activity.findViewById(R.id.rdoComedy).isSelected()){
                        v = activity.findViewById(R.id.rdoComedy);
                    }else if(activity.findViewById(R.id.rdoDrama).isSelected()){
                        v = activity.findViewById(R.id.rdoDrama);
                    }else if(activity.findViewById(R.id.rdoFamily).isSelected()){
                        v = activity.findViewById(R.id.rdoFamily);
                    }

                    // Focus is requested here as well as returned, so it lands on the button
                    // directly.
                    v.requestFocus();
                    return v;
                }

                return null;

            }
        });
    }

    private void getGenre() {

        // Parsing happens at most once for as long as the static list holds entries.
        if (genreModelLst.size() > 0) {

            return;
        }

        Gson gson = new Gson();
        // The static genre JSON is read by Gson into a GenreModel, and its genres replace the
        // shared list.
        Reader reader = new StringReader(MasterActivity.getStaticGenre());
        GenreModel genreModelobj = gson.fromJson(reader, GenreModel.class);
        genreModelLst = genreModelobj.getGenres();



    }



    public void displaySearchResults(final String searchTerm, final List<YondooResultModel> searchedMovies) {

        // The title and the message are updated even when no row gets added below.
        setTitle(getString(R.string.search_results) + " " + searchTerm);
        // Locale.ENGLISH keeps the message format independent of the device locale. The activity is
        // asked for here: a launching intent is replayed as this fragment attaches, before onCreate.
        ((MasterActivity) requireActivity()).showMessageToUser(String.format(Locale.ENGLISH, getString(R.string.searching_for), searchTerm));
        // The results stand first among the rows, in the landing's cards, once the rows exist;
        // with no movies there is no row.
        if (mRowsAdapter == null || searchedMovies.isEmpty()) {
            return;
        }
        YondooPresenter presenter = new YondooPresenter(activity);
        presenter.setYondooListener(itemView -> {
            viewFocused = itemView;
            activity.playMovieTrailer();
        });
        ArrayObjectAdapter results = new ArrayObjectAdapter(presenter);
        // Adding at index 0 of the empty adapter keeps the movies in the order they were given.
        results.addAll(0, searchedMovies);
        // Index 0 pushes the landing rows down, and each call adds one more search row at the top.
        mRowsAdapter.add(0, new ListRow(new HeaderItem(getString(R.string.search_results) + " " + searchTerm), results));
    }



    private void getYondoo() {

        // The client is built on the calling thread from the provisioned control value and the
        // saved token; only the request runs on the new single-thread executor.
        apiInterface = APIClient.getClient(AppPreferences.loadProvision(activity).getControl()).create(APIInterface.class);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(()->{

            Call<String> apiCall = apiInterface.getYondoo(AppPreferences.loadToken(activity),
                activity.getExtraParameters());

            APIClient.callAPI(activity, apiCall , new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {

                    // Spinner removal is posted to the main thread, where fragment transactions
                    // belong; an exception thrown there, for instance when the fragment has left
                    // its activity, is discarded.
                    mainHandler.post(()-> {
                        try {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .remove(mSpinnerFragment).commitAllowingStateLoss();
                        }catch (Exception e){

                        }

                    });
                    try{

                        // The response is parsed before anything is posted; only the focus change
                        // and the adapter updates go to the main thread, where views and adapters
                        // have to be changed.
                        final ArrayList<ListRow> landingRows = activity.parseFreeLandingResponse(response, itemView -> {
                            viewFocused = itemView;
                            activity.playMovieTrailer();
                        });

                        // With no landing rows, the spinner is still removed, but focus and the
                        // adapter are left as they were.
                        if(!landingRows.isEmpty()){
                            mainHandler.post(()-> {
                                View btnWatchNow = activity.findViewById(R.id.btnWatchNow);
                                if(btnWatchNow != null){
                                    btnWatchNow.requestFocus();
                                }


                                for(ListRow row : landingRows){
                                    // Rows are appended, so a search row that displaySearchResults
                                    // already put at index 0 stays first.
                                    mRowsAdapter.add(row);
                                }
                            });
                        }

                    }catch(Exception e) {
                        Logger.e(e);
                    }



                }

                @Override
                public void onFailure(String s, int errorCode, String finalUrl) {

                    mainHandler.post(()-> {
                        try {
                            // Uses commitAllowingStateLoss, like the success path, so a failure
                            // that arrives after the activity saved its state still removes the
                            // spinner instead of throwing.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .remove(mSpinnerFragment).commitAllowingStateLoss();
                        }catch (Exception e){

                        }

                    });
                }
            });
        });
    }



}
