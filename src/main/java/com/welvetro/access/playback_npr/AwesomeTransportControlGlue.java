/*
 * Drives the playlist player's transport row: the primary and secondary action rows are built when
 * the glue gets its host, clicks and D-pad keys go to the player adapter, and load is the single
 * path that switches videos, updating the title, the favourite button, the player source and the
 * fragment's up-next row. The glue and the fragment share the current movie, and the playlist list
 * itself is the one the caller passed in, so reOrder and favourite removal change that same list.
 * The favourite flow asks the server and then updates the local cache, the shared favourites map
 * and the button.
 */
package com.welvetro.access.playback_npr;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.fragment.PlaybackVideoFragment;
import com.welvetro.access.model.npr.MyFavorites;
import com.welvetro.access.network.APIClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Transport controls of the NPR/favourites playlist player: previous, rewind, play/pause, fast
 * forward and next, plus shuffle (playlists of two or more) and add/remove favourite (NPR
 * provider). It keeps the playlist in the order of the up-next row and the position playing.
 */
public class AwesomeTransportControlGlue extends PlaybackTransportControlGlue<AwesomeMediaPlayerAdapter> {

    /**
     * A press of "previous" later than this into a video restarts it instead of going back.
     */
    private static final long RESTART_THRESHOLD_MS = 3000;

    /**
     * The playlist is the user's favourites list: removing a favourite also takes it off the
     * up-next row, and its cards can be moved.
     */
    public boolean isFavoriteList = false;

    /**
     * Index in the playlist of the video playing.
     */
    public int playlistPosition = 0;

    private final MasterActivity activity;
    private final PlaybackVideoFragment fragment;
    /**
     * Shared with the caller, not copied, so changes from reOrder and removeFromPlaylist are
     * visible to whoever passed the list in.
     */
    private final List<Movie> playlist;
    private final Random random = new Random();
    private ArrayList<Movie> favMovies = new ArrayList<>();
    /**
     * Key under which the server's favourites list is stored in YFActivity.favoritesList.
     */
    private String provider = "";
    private boolean isNPRProvider = false;

    private PlaybackControlsRow.SkipPreviousAction skipPreviousAction;
    private PlaybackControlsRow.RewindAction rewindAction;
    private PlaybackControlsRow.FastForwardAction fastForwardAction;
    private PlaybackControlsRow.SkipNextAction skipNextAction;
    private PlaybackControlsRow.ShuffleAction shuffleAction;
    /**
     * Stays null unless the provider is NPR; updateMyListAction then does nothing.
     */
    private MyListAction myListAction;

    public AwesomeTransportControlGlue(MasterActivity activity, AwesomeMediaPlayerAdapter playerAdapter,
                                       ArrayList<Movie> movies, PlaybackVideoFragment fragment) {
        super(activity, playerAdapter);
        this.activity = activity;
        this.fragment = fragment;
        this.playlist = movies != null ? movies : new ArrayList<>();
        // Lets the user seek with the progress bar, not only with the rewind and fast forward
        // buttons.
        setSeekEnabled(true);
    }

    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        // Kept in fields because onActionClicked tells the buttons apart by identity.
        skipPreviousAction = new PlaybackControlsRow.SkipPreviousAction(getContext());
        rewindAction = new PlaybackControlsRow.RewindAction(getContext());
        fastForwardAction = new PlaybackControlsRow.FastForwardAction(getContext());
        skipNextAction = new PlaybackControlsRow.SkipNextAction(getContext());
        primaryActionsAdapter.add(skipPreviousAction);
        primaryActionsAdapter.add(rewindAction);
        // Adds play/pause between rewind and fast forward.
        super.onCreatePrimaryActions(primaryActionsAdapter);
        primaryActionsAdapter.add(fastForwardAction);
        primaryActionsAdapter.add(skipNextAction);
    }

    /**
     * Runs when the glue gets its host, after the fragment has passed the provider flags.
     */
    @Override
    protected void onCreateSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {
        // Shuffling one video would have nothing to pick, so the button is shown only for two or
        // more.
        if (playlist.size() > 1) {
            shuffleAction = new PlaybackControlsRow.ShuffleAction(getContext());
            // Starts from the adapter's flag so a rebuilt row shows the current shuffle state.
            shuffleAction.setIndex(getPlayerAdapter().shuffleEnabled
                    ? PlaybackControlsRow.ShuffleAction.INDEX_ON : PlaybackControlsRow.ShuffleAction.INDEX_OFF);
            secondaryActionsAdapter.add(shuffleAction);
        }
        if (isNPRProvider) {
            myListAction = new MyListAction(getContext());
            // Reads fragment.currentMovie and the favourites cache, so both need to be set before
            // the glue gets its host.
            myListAction.setIndex(isFavorite(fragment.currentMovie) ? MyListAction.INDEX_REMOVE : MyListAction.INDEX_ADD);
            secondaryActionsAdapter.add(myListAction);
        }
    }

    @Override
    public void onActionClicked(Action action) {
        // Comparisons are by identity; an action that was never created stays null and matches no
        // click.
        if (action == rewindAction) {
            getPlayerAdapter().rewind();
        } else if (action == fastForwardAction) {
            getPlayerAdapter().fastForward();
        } else if (action == shuffleAction) {
            // Cycles the button between off and on, then hands the new index to the adapter, which
            // turns it into the flag next() reads.
            shuffleAction.nextIndex();
            getPlayerAdapter().setShuffleAction(shuffleAction.getIndex());
            notifySecondaryActionChanged(shuffleAction);
        } else if (action == myListAction) {
            toggleFavorite();
        } else {
            // Play/pause, next and previous.
            super.onActionClicked(action);
        }
    }

    /**
     * With the controls hidden, left and right seek straight away (the fragment flashes its
     * rewind/forward indicator); otherwise keys go to the controls as usual.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only with the controls hidden; once they are shown, left and right move focus between
        // the buttons.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                && !fragment.isControlsOverlayVisible()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    getPlayerAdapter().fastForward();
                } else {
                    getPlayerAdapter().rewind();
                }
            }
            // Returns true for both key down and key up so the glue's normal handling never sees
            // the consumed key.
            return true;
        }
        return super.onKey(v, keyCode, event);
    }

    /**
     * Shows the movie at the given playlist position and starts it once the player is ready.
     */
    public void load(int position, Movie movie) {
        if (movie == null) {
            return;
        }
        // Position and current movie are set first, because the title, the favourite button and
        // the up-next row all read them.
        playlistPosition = position;
        fragment.currentMovie = movie;
        setTitle(buildTitle(position, movie));
        setSubtitle(movie.description);
        updateMyListAction();
        getPlayerAdapter().setDataSource(Uri.parse(movie.videoUrl));
        // Playback starts only once the new source is prepared.
        playWhenPrepared();
        fragment.updateUpComingList();
    }

    /**
     * The row's description presenter splits the title at "CYRET": the movie's title before it,
     * its place in the playlist after it (e.g. "2 / 7").
     */
    private String buildTitle(int position, Movie movie) {
        if (playlist.size() > 1) {
            // For the third of seven videos this gives the title, then "CYRET", then "3 / 7".
            return movie.title + "CYRET" + (position + 1) + " / " + playlist.size();
        }
        return movie.title;
    }

    public List<Movie> getPlaylist() {
        return playlist;
    }

    /**
     * Position for the up-next row's selection: the video playing.
     */
    public int getSelectedPosition() {
        if (playlist.isEmpty()) {
            return 0;
        }
        // Clamped into the list, e.g. a position of -1 after the first video was removed selects
        // 0.
        return Math.max(0, Math.min(playlistPosition, playlist.size() - 1));
    }

    public boolean hasNext() {
        if (getPlayerAdapter().shuffleEnabled) {
            // Shuffle always has another video while the list holds two or more, so it never runs
            // out.
            return playlist.size() > 1;
        }
        return playlistPosition + 1 < playlist.size();
    }

    @Override
    public void next() {
        if (!hasNext()) {
            return;
        }
        int nextPosition;
        if (getPlayerAdapter().shuffleEnabled) {
            // Any other video of the list, never the one that just played.
            do {
                // The loop ends because hasNext has made sure there are at least two positions to
                // draw from.
                nextPosition = random.nextInt(playlist.size());
            } while (nextPosition == playlistPosition);
        } else {
            nextPosition = playlistPosition + 1;
        }
        load(nextPosition, playlist.get(nextPosition));
    }

    @Override
    public void previous() {
        // E.g. 2 s into the third video goes back to the second, while 5 s in restarts the third;
        // at the first video it always restarts.
        if (playlistPosition > 0 && playlistPosition <= playlist.size()
                && getCurrentPosition() < RESTART_THRESHOLD_MS) {
            load(playlistPosition - 1, playlist.get(playlistPosition - 1));
        } else {
            seekTo(0);
        }
    }

    /**
     * Called when a moved up-next card is dropped: the playlist takes the row's new order (so
     * next/previous follow it), then the fragment saves the order on the server.
     */
    public void reOrder() {
        List<Movie> ordered = new ArrayList<>();
        Movie movie;
        // Collects the row's movies from position 0 until the fragment has none at the next index.
        while ((movie = fragment.getMovie(ordered.size())) != null) {
            ordered.add(movie);
        }
        // A row whose length differs from the playlist is not adopted, and the playlist keeps its
        // old order.
        if (ordered.size() == playlist.size()) {
            playlist.clear();
            playlist.addAll(ordered);
            // The playing video is found again by id, so the position follows it to its new place.
            int index = indexOf(fragment.currentMovie);
            if (index >= 0) {
                playlistPosition = index;
            }
        }
        // Runs even when the playlist was not reordered.
        fragment.reOrder();
    }

    /**
     * Keeps the controls on screen while an up-next card is being moved.
     */
    public void showControllerVisibility() {
        fragment.showControllerVisibility();
    }

    public void setFav_movies(ArrayList<Movie> favMovies) {
        // A null list becomes empty, so no movie counts as a favourite.
        this.favMovies = favMovies != null ? favMovies : new ArrayList<>();
        updateMyListAction();
    }

    public void setIsFavoriteList(boolean isFavoriteList) {
        this.isFavoriteList = isFavoriteList;
    }

    public void setIsNPRProvider(boolean isNPRProvider) {
        this.isNPRProvider = isNPRProvider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Matches by id, so a different Movie object with the same id counts as the same video.
     */
    private int indexOf(Movie movie) {
        if (movie == null) {
            return -1;
        }
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).id.equals(movie.id)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isFavorite(Movie movie) {
        if (movie == null) {
            return false;
        }
        for (Movie favorite : favMovies) {
            if (favorite.id.equals(movie.id)) {
                return true;
            }
        }
        return false;
    }

    private void updateMyListAction() {
        if (myListAction == null) {
            return;
        }
        // Only a changed index triggers a redraw through notifySecondaryActionChanged.
        int index = isFavorite(fragment.currentMovie) ? MyListAction.INDEX_REMOVE : MyListAction.INDEX_ADD;
        if (myListAction.getIndex() != index) {
            myListAction.setIndex(index);
            notifySecondaryActionChanged(myListAction);
        }
    }

    private void notifySecondaryActionChanged(Action action) {
        PlaybackControlsRow row = getControlsRow();
        // No row exists before the glue has a host, and then nothing needs redrawing.
        if (row == null) {
            return;
        }
        ObjectAdapter adapter = row.getSecondaryActionsAdapter();
        if (adapter instanceof ArrayObjectAdapter) {
            // Makes the row redraw just this button with its new index.
            notifyItemChanged((ArrayObjectAdapter) adapter, action);
        }
    }

    /**
     * Adds the video playing to the provider's favourites, or removes it, through the same API
     * as the detail screen; the cached favourites list is replaced with the server's answer.
     */
    private void toggleFavorite() {
        final Movie movie = fragment.currentMovie;
        if (movie == null) {
            return;
        }
        // Fixed before the request, so the answer is applied as an add or a remove even if the
        // cache changes meanwhile.
        final boolean remove = isFavorite(movie);
        fragment.Favorite(remove ? "fav_remove" : "fav_add", movie.id, new APIClient.APICallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    MyFavorites myFavorites = new Gson().fromJson(response, MyFavorites.class);
                    if (myFavorites != null && myFavorites.getFavorites() != null) {
                        // The provider's entry in the shared map is replaced only when the answer
                        // parses into a list; a parse error is logged and the local update below
                        // still runs.
                        YFActivity.favoritesList.remove(provider);
                        YFActivity.favoritesList.put(provider, myFavorites.getFavorites());
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
                if (remove) {
                    // Walks backwards so removing an entry does not skip the one after it; every
                    // copy with the same id goes.
                    for (int i = favMovies.size() - 1; i >= 0; i--) {
                        if (favMovies.get(i).id.equals(movie.id)) {
                            favMovies.remove(i);
                        }
                    }
                    if (isFavoriteList) {
                        removeFromPlaylist(movie);
                    }
                    activity.showMessageToUser(R.string.removed_to_favorites_list);
                } else {
                    favMovies.add(movie);
                    activity.showMessageToUser(R.string.added_to_favorites_list);
                }
                // Redraws the button with the updated cache; a failure leaves it unchanged.
                updateMyListAction();
            }

            @Override
            public void onFailure(String error, int code, String url) {
                Logger.e("Favorite " + (remove ? "remove" : "add") + " failed: " + code + " " + error + " " + url);
            }
        });
    }

    /**
     * A video taken off the favourites list leaves the up-next row and the playlist; it plays on
     * to its end, and "next" then goes to the video that followed it.
     */
    private void removeFromPlaylist(Movie movie) {
        // The fragment drops the card from the up-next row before the playlist changes.
        fragment.removeMovie(movie.id);
        int index = indexOf(movie);
        if (index >= 0) {
            playlist.remove(index);
            // Keeps the position on the same video, or just before it when the playing one is
            // removed: playing 2 and removing 2 leaves 1, so next() loads the new index 2, the
            // video that followed; removing index 0 while it plays leaves -1, and next() then
            // loads 0.
            if (index <= playlistPosition) {
                playlistPosition--;
            }
        }
    }
}
