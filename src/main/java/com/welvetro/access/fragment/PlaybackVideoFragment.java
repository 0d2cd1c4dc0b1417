/*
 * Plays a playlist of Movie items passed in the hosting activity's intent, through a transport
 * control glue that holds the playlist and the current position. onCreate reads the extras, builds
 * the glue and the Up Next and info adapters, colors the progress bar and loads the starting item.
 * onViewCreated then adds the Up Next row (and a hint row for favorites) when there is more than
 * one item, and registers the advance-or-finish step for when playback completes. Every key goes
 * through transportControlKeyEvent, which manages overlay visibility and the seek indicators
 * before the glue handles the key. Favorite requests go through the PlaybackActivity host, and a
 * reorder result replaces the provider's entry in a static favorites map.
 */
package com.welvetro.access.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.VideoSupportFragment;
import androidx.leanback.app.VideoSupportFragmentGlueHost;
import androidx.leanback.media.PlaybackGlue;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PlaybackTransportRowPresenter;

import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.PlaybackActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.npr.FavoriteMovies;
import com.welvetro.access.model.npr.MyFavorites;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.playback_npr.AwesomeMediaPlayerAdapter;
import com.welvetro.access.playback_npr.AwesomeTransportControlGlue;
import com.welvetro.access.playback_npr.CustomUpNextPresenter;
import com.welvetro.access.playback_npr.InfoPresenter;
import com.welvetro.access.playback_npr.Movie;
import com.welvetro.access.playback_npr.UpNextPresenter;
import com.welvetro.access.presenter.PlayerMoviePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles video playback with media controls.
 */
public class PlaybackVideoFragment extends VideoSupportFragment {
    /**
     * Created in onCreate, so every other method here relies on onCreate having run first.
     */
    private AwesomeTransportControlGlue transportControlGlue;
    /**
     * Inflated in onCreateView and flashed by animateIndicator when left or right is pressed while
     * the overlay is hidden.
     */
    private View fastForwardIndicatorView, rewindIndicatorView;
    private FragmentActivity activity;
    /**
     * Read in reOrder's success callback to find the playing item in the new order; it is not
     * assigned anywhere in this class.
     */
    public Movie currentMovie;
    /**
     * Static reference to this fragment's rows adapter, set in onViewCreated only when an Up Next
     * row is added.
     */
    public static ArrayObjectAdapter upNextRowList;
    private UpNextPresenter upNextPresenter;
    /**
     * upNextAdapter is filled from the glue's playlist; infoAdapter holds the single hint string
     * that is shown as a row only for favorite lists.
     */
    public ArrayObjectAdapter upNextAdapter,infoAdapter;
    /**
     * Message 1 turns overlay auto-hide back on. reOrder sends it after the leanback controls show
     * time, and showControllerVisibility clears it and turns auto-hide off, so the two work as a
     * pair.
     */
    Handler handlerControllerVisibility = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                PlaybackVideoFragment.this.setControlsOverlayAutoHideEnabled(true);
            }
        }
    };
    /**
     * Copy of the isFavoriteList extra; it picks the Up Next title and decides whether the hint
     * row is added.
     */
    private boolean isFavorite = false;
    /**
     * Taken from the intent; passed to the glue, sent with every favorite request, and used as the
     * key into the favorites map.
     */
    private String provider = "";
    private InfoPresenter infoPresenter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Extras read here: movie_list, favorite_list, provider, isNPRProvider, isFavoriteList and
        // current_position.
        Intent intent = activity.getIntent();
        ArrayList<Movie> movies = new ArrayList<>();
        movies = (ArrayList<Movie>) intent.getSerializableExtra("movie_list");
        ArrayList<Movie> favorite = (ArrayList<Movie>) intent.getSerializableExtra("favorite_list");
        provider = intent.getStringExtra("provider");
        // The host is cast to MasterActivity here, and reOrder and Favorite later cast it to
        // PlaybackActivity, so the host activity must be both.
        transportControlGlue = new AwesomeTransportControlGlue((MasterActivity) activity, new AwesomeMediaPlayerAdapter(activity), movies,this);
        transportControlGlue.setFav_movies(favorite);
        transportControlGlue.setProvider(provider);
        transportControlGlue.setIsNPRProvider(intent.getBooleanExtra("isNPRProvider", false));
        transportControlGlue.setIsFavoriteList(intent.getBooleanExtra("isFavoriteList", false));
        isFavorite = intent.getBooleanExtra("isFavoriteList", false);
        // The host connects the configured glue to this fragment's video surface and control rows.
        transportControlGlue.setHost(new VideoSupportFragmentGlueHost(this));
        upNextPresenter = new UpNextPresenter((MasterActivity) getActivity(),transportControlGlue);
        upNextAdapter = new ArrayObjectAdapter(upNextPresenter);
        infoPresenter = new InfoPresenter();
        infoAdapter = new ArrayObjectAdapter(infoPresenter);
        infoAdapter.add(getString(R.string.info_press_and_hold_ok_button_and_move_left_and_right_to_change_the_favorites_list_order));
        // Start playing the provided video intent
        int playlistPosition = intent.getIntExtra("current_position", 0);
        // current_position defaults to 0 and indexes movies directly, so it must be below the list
        // size; the same item is passed along with its index.
        transportControlGlue.load(playlistPosition,movies.get(playlistPosition));

        PlayerMoviePresenter mGridPresenter = new PlayerMoviePresenter(getActivity());
        PlaybackTransportRowPresenter playbackTransportRowPresenter = (PlaybackTransportRowPresenter) transportControlGlue.getPlaybackRowPresenter();
        // The secondary (buffered) part of the seek bar is drawn dark gray.
        playbackTransportRowPresenter.setSecondaryProgressColor(getActivity().getResources().getColor(R.color.colorDarkGray, getActivity().getTheme()));
        playbackTransportRowPresenter.setDescriptionPresenter(mGridPresenter);
        // Choosing the progress color: with a style model, globals and a body, the body's focus
        // color is used, with the literal fallback given to checkValueIsNull. A missing body or
        // style model gives colorAccent. With globals missing, no color is set, so the presenter's
        // own default stays.
        if (SplashActivity.mStyleModel != null) {
            if (SplashActivity.mStyleModel.getGlobals() != null) {
                StyleBody body = SplashActivity.mStyleModel.getGlobals().getBody();
                if (body != null) {
                    playbackTransportRowPresenter.setProgressColor(Color.parseColor(MasterActivity.checkValueIsNull(body.getFocusColor(), "#ec7a08")));
                } else {
                    playbackTransportRowPresenter.setProgressColor(getActivity().getResources().getColor(R.color.colorAccent, getActivity().getTheme()));
                }
            }
        } else {
            playbackTransportRowPresenter.setProgressColor(getActivity().getResources().getColor(R.color.colorAccent, getActivity().getTheme()));
        }

        // Each key reaches transportControlKeyEvent before the fragment's own handling.
        setOnKeyInterceptListener((view, keyCode, event) -> transportControlKeyEvent(view,keyCode,event));
        // Only clicks in the Up Next row count. The clicked movie is matched by id against the
        // glue's playlist and loaded at that index; the first match wins, and with no match
        // nothing happens.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (row instanceof ListRow && ((ListRow)row).getAdapter() == upNextAdapter ) {
                Movie movie = (Movie)item;
                int i = 0;
                for ( Movie  m: transportControlGlue.getPlaylist() ) {
                    if ( m.id.equals(movie.id) ) {
                        transportControlGlue.load(i,m);
                        return;
                    }
                    i++;
                }
            }
        });
    }
    /**
     * Returns the Up Next item at position, or null when the lookup throws, for example for an
     * index out of range.
     */
    public Movie getMovie(int position){
        Movie movie = null;
        try{
         movie = (Movie) upNextAdapter.get(position);
        }catch (Exception e){
            movie=null;
        }
        return movie;
    }
    /**
     * Removes the first Up Next item whose id equals movieId and rebinds the whole remaining
     * range. For example, ids [a,b,c] with "b" give [a,c] and return true; an unknown id returns
     * false and changes nothing.
     */
    public boolean removeMovie ( String movieId) {
        Movie removedObject = null;
        for ( int i = 0; i<upNextAdapter.size(); i++ ){
            Movie movie =  (Movie)upNextAdapter.get(i);
            if ( movie.id.equals(movieId) ) {
                removedObject = movie;
                break;
            }
        }
        if ( removedObject != null ) {
            upNextAdapter.remove(removedObject);
            upNextAdapter.notifyArrayItemRangeChanged(0,upNextAdapter.size());
            return true;
        } else {
            return false;
        }
    }
    /**
     * Runs only while shuffle is off, because it saves the Up Next order as the favorites order.
     */
    public void reOrder() {
        if ( !transportControlGlue.getPlayerAdapter().shuffleEnabled ) {
            // Turns overlay auto-hide back on after the standard show time, undoing
            // showControllerVisibility.
            handlerControllerVisibility.sendEmptyMessageDelayed(1, getResources().getInteger(R.integer.lb_playback_controls_show_time_ms));
            // Builds a comma-joined id list in Up Next order: ids 12, 7, 30 give "12,7,30" once
            // the trailing comma is stripped; an empty list gives "".
            List<Movie> movies = upNextAdapter.unmodifiableList();
            String fav = "";
            for (Movie m : movies) {
                fav += m.id+",";
            }
            if ( fav.endsWith(",") ){
                fav = fav.substring(0, fav.length() - 1);
            }
            PlaybackActivity playbackActivity = (PlaybackActivity) activity;
            playbackActivity.favorite("fav_reorder", fav, provider, new APIClient.APICallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The server's new favorites list replaces this provider's entry in the
                        // shared static map.
                        MyFavorites myFavorites = new Gson().fromJson(result, MyFavorites.class);

                        if (YFActivity.favoritesList.containsKey(provider)) {
                            YFActivity.favoritesList.remove(provider);
                        }
                        YFActivity.favoritesList.put(provider, myFavorites.getFavorites());
                        // Finds the playing movie's index in the returned order, ignoring case,
                        // and stores it in the glue: for the order [7,12,30] with 12 playing,
                        // playlistPosition becomes 1.
                        int ii = 0;
                        for (FavoriteMovies m : myFavorites.getFavorites()) {
                            if (m.getId().equalsIgnoreCase(currentMovie.id)) {
                                transportControlGlue.playlistPosition = ii;
                                break;
                            }
                            ii++;
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                // On failure nothing happens: the local Up Next order stays as moved and the
                // favorites map is unchanged.
                @Override
                public void onFailure(String failureMessage, int statusCode, String url) {

                }
            });
        }
    }
    /**
     * The result is whatever the glue's onKey returns, so the glue decides whether the key is
     * consumed.
     */
    public boolean transportControlKeyEvent(View view,  int keyCode,
                                            KeyEvent event) {
        boolean mIsControlsOverlayVisible = isControlsOverlayVisible();
        // With the overlay already visible, or on a repeated key, the helper gets true, which
        // makes it do nothing. Otherwise, for left and right, a key down passes false so the
        // overlay is hidden again, and a key up passes true so it may show.
        if ( mIsControlsOverlayVisible || event.getRepeatCount() > 0) {
            setShowOrHideControlsOverlayOnUserInteraction(true);
        } else {
            // Keep the overlay hidden on key down, show it on key up
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    setShowOrHideControlsOverlayOnUserInteraction(event.getAction() != KeyEvent.ACTION_DOWN);
                    animateIndicator(fastForwardIndicatorView);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    setShowOrHideControlsOverlayOnUserInteraction(event.getAction() != KeyEvent.ACTION_DOWN);
                    animateIndicator(rewindIndicatorView);
                    break;
                default:
                    break;
            }
        }
        // The Up Next selection is brought in line on every key, even ones the glue does not
        // consume.
        updateUpComingList();
        return transportControlGlue.onKey(view,keyCode,event);
    }

    // leanback 1.0.0, the version served here, lacks this setter (it came with 1.1.0): a key that
    // shouldn't show the overlay hides it again once the fragment's own key handling has shown it.
    private void setShowOrHideControlsOverlayOnUserInteraction(boolean showOrHide) {
        // Acts only when asked to hide while the overlay is not yet visible; posting waits until
        // the current key dispatch ends, and hideControlsOverlay(false) hides without animation.
        if (!showOrHide && !isControlsOverlayVisible()) {
            new Handler().post(() -> hideControlsOverlay(false));
        }
    }

    /**
     * Clears any pending re-enable message and turns off auto-hide, so the overlay stays up until
     * reOrder schedules auto-hide again.
     */
    public void showControllerVisibility () {
        handlerControllerVisibility.removeCallbacksAndMessages(null);
        setControlsOverlayAutoHideEnabled(false);
    }

    /**
     * Looks up the row_content grid in the activity. If that row has no focus, its selection is
     * moved to the glue's selected position; a focused row is left alone so the user's browsing is
     * not moved. If the view is missing, nothing happens.
     */
    public void updateUpComingList () {
        HorizontalGridView cravingsListRow = (HorizontalGridView) activity.findViewById(R.id.row_content);
        if(cravingsListRow!=null) {
            if (!cravingsListRow.hasFocus()) {
                cravingsListRow.setSelectedPosition(this.transportControlGlue.getSelectedPosition());
            }
        }
    }

    @Override public View onCreateView (
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The indicators are added after the views built by super, so they are drawn on top of
        // them.
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // Add additional overlays
        fastForwardIndicatorView = inflater.inflate(R.layout.view_playback_forward, root, false);
        root.addView(fastForwardIndicatorView);

        rewindIndicatorView = inflater.inflate(R.layout.view_playback_rewind, root, false);
        root.addView(rewindIndicatorView);

        return root;
    }

    @Override public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackgroundType(BG_DARK);
        // The Up Next row is added only on a fresh creation and only when there is more than one
        // item to show.
        final List<Movie> playlist = transportControlGlue.getPlaylist();
        if (savedInstanceState == null && playlist.size() > 1) {
            // The cast relies on the rows adapter using a ClassPresenterSelector; from here on
            // every ListRow, the hint row included, uses CustomUpNextPresenter.
            final ClassPresenterSelector selector =
                    (ClassPresenterSelector) getAdapter().getPresenterSelector();
            selector.addClassPresenter(ListRow.class, new CustomUpNextPresenter((MasterActivity) getActivity()));
            String listRowTitle;
            listRowTitle = isFavorite ? "Favorites: Up Next" : "Up Next";
            // The Up Next row has id 1 and the hint row id 2, each with its own adapter.
            final ListRow upNextRow = new ListRow(1, new HeaderItem(listRowTitle),upNextAdapter);
            PlaybackVideoFragment.upNextRowList = (ArrayObjectAdapter) getAdapter();
            PlaybackVideoFragment.upNextRowList.add(upNextRow);
            // Fills the Up Next adapter from the glue's playlist after the row has been attached.
            upNextAdapter.setItems(playlist, null);

            if(isFavorite) {
                final ListRow infoRow = new ListRow(2, new HeaderItem(""),infoAdapter);
                PlaybackVideoFragment.upNextRowList.add(infoRow);
            }
        }
        // When an item completes, the next one plays if there is one. Otherwise the activity
        // finishes, with a toast first when the glue never became prepared.
        transportControlGlue.addPlayerCallback(new
                PlaybackGlue.PlayerCallback() {
                    @Override public void onPlayCompleted( PlaybackGlue glue) {
                        super.onPlayCompleted(glue);
                        if ( transportControlGlue.hasNext() ) {
                            transportControlGlue.next();
                        } else {
                            if ( !glue.isPrepared() ) {
                                Toast.makeText(activity,"We’re having trouble playing this trailer.",Toast.LENGTH_SHORT).show();
                            }
                            activity.finish();
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the fragment pauses.
        this.transportControlGlue.pause();
    }

    /**
     * Shows the indicator, then over 400 ms fades it to 0.2 alpha while scaling it to 2x. The end
     * action hides it and resets alpha and scale to 1, so each flash starts from the same state.
     */
    private void animateIndicator(final View indicatorView) {
        indicatorView.animate().withEndAction(new Runnable() {
            @Override
            public void run() {
                indicatorView.setVisibility(View.GONE);
                indicatorView.setAlpha(1f);
                indicatorView.setScaleX(1f);
                indicatorView.setScaleY(1f);
            }
        }).withStartAction(new Runnable() {
            @Override
            public void run() {
                indicatorView.setVisibility(View.VISIBLE);
            }
        }).alpha(0.2f).scaleX(2).scaleY(2).setDuration(400)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * Sends a favorite action for movieId through the PlaybackActivity host with this fragment's
     * provider; the result comes back to apiCallBack.
     */
    public void Favorite(final  String apiAction, final String movieId,APIClient.APICallback apiCallBack){
        PlaybackActivity playbackActivity = (PlaybackActivity)activity;
        playbackActivity.favorite(apiAction,movieId,provider,apiCallBack);
    }
}
