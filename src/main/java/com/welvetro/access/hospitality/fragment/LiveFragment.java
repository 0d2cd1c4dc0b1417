/*
 * Shows a live TV preview next to four focusable launch tiles, and builds both from one server
 * response. Creating the view styles the tiles, then one second later fetches the live TV config
 * on a background thread; the UI thread applies the result. The first default entry of the
 * response gives the stream URL and volume, which build an ExoPlayer. The second default entry
 * gives the four tile images and launch targets. The static isVideoPlayRequired flag is set by
 * onResume, onPause and onDestroy, and read whenever a player is built, so a late player starts in
 * the right state. releasePlayer runs before each rebuild and again on destroy.
 */
package com.welvetro.access.hospitality.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.BehindLiveWindowException;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.ExoPlayUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.hospitality.FreeAccessActivity;
import com.welvetro.access.listener.RowListener;
import com.welvetro.access.model.HeaderItem;
import com.welvetro.access.model.livetv.LiveTVButton;
import com.welvetro.access.model.livetv.LiveTVDefault;
import com.welvetro.access.model.livetv.LiveTVModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import retrofit2.Call;

public class LiveFragment extends Fragment {

    /**
     * Static, so the four tiles are shared by every instance of this fragment and stay set after
     * the view is destroyed; setFocus reaches the first tile through them.
     */
    public static LinearLayout lnrCrackle, lnrPluto, lnrXumo, lnrYondoo;
    private ImageView imageYondoo, imagePluto, imageCrackle, imageXumo;
    /**
     * Static play flag read by initializePlayer when it calls setPlayPause: true after onResume,
     * false after onPause or onDestroy.
     */
    private static boolean isVideoPlayRequired = true;
    private ExoPlayer livetv_player;
    private PlayerView livetv_playerView;
    private ProgressBar livetv_loading;
    private FreeAccessActivity activity;
    /**
     * Cached from the last successful response so onResume can build a new player after the old
     * one was released.
     */
    private String liveTVUrl, liveVolume;
    private RowListener rowListener = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a FreeAccessActivity that also implements RowListener, otherwise these
        // casts throw ClassCastException at attach time.
        activity = (FreeAccessActivity) context;
        rowListener = (RowListener) getActivity();
    }

    @Override
    public void onDetach() {
        // Cleared before detaching so the first tile's focus listener stops forwarding focus
        // changes to the activity.
        rowListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_livetv, container, false);
        if (rowListener != null) {
            rowListener.viewLoaded();
        }
        // Init must run before setData, because setData styles and wires the views that Init looks
        // up.
        Init(view);
        setData();
        // A no-argument Handler posts to the current thread's looper, which here is the main
        // thread; the fetch starts one second after the view is built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLiveTVData();
            }
        }, 1000);
        FreeAccessActivity activity = (FreeAccessActivity) getActivity();
        if (activity != null) {
            activity.generateScreenOpen("LiveTV",getClass().getSimpleName());
        }
        return view;
    }

    /**
     * Waits one second, then focuses whatever view the static first-tile field holds at that
     * moment, if any.
     */
    public void setFocus() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lnrYondoo != null) {
                    lnrYondoo.requestFocus();
                }
            }
        }, 1000);
    }

    private void loadLiveTVData() {
        // The client is built from the control value of the provision stored in preferences; only
        // the request itself runs on the new thread.
        APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(getActivity()).getControl()).create(APIInterface.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<String> call = apiInterface.getLiveTV(activity.loadToken(), activity.getExtraParameters());
                APIClient.callAPI(activity, call, new APIClient.APICallback() {
                    @Override
                    public void onSuccess(String response) {
                        // A body that Gson cannot parse is only logged, so no player and no
                        // posters appear.
                        try {
                            final Gson gson = new Gson();
                            final Reader reader = new StringReader(response);
                            final LiveTVModel liveTVModel = gson.fromJson(reader, LiveTVModel.class);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A response that comes after the view is gone builds nothing.
                                    if (getView() == null) {
                                        return;
                                    }
                                    // The response must hold at least two default entries: index 0
                                    // carries the stream URL and volume. Index 1 carries at least
                                    // four buttons, in tile order 0 to 3; fewer entries throw
                                    // IndexOutOfBoundsException on the UI thread.
                                    liveTVUrl = liveTVModel.getDefaults().get(0).getLiveTvUrl();
                                    liveVolume = liveTVModel.getDefaults().get(0).getVolume();
                                    initializePlayer(liveTVUrl, liveVolume);
                                    final List<LiveTVButton> button = liveTVModel.getDefaults().get(1).getButtons();
                                    setImagePoster(imageYondoo, button.get(0).getImg());
                                    setImagePoster(imagePluto, button.get(1).getImg());
                                    setImagePoster(imageCrackle, button.get(2).getImg());
                                    setImagePoster(imageXumo, button.get(3).getImg());
                                    // The first tile neither marks itself selected nor launches an
                                    // external app. It pauses the preview, then subscribers get
                                    // header item id "10" loaded into the activity, and others get
                                    // the no-subscription screen.
                                    lnrYondoo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            activity.generateClickEvent("YondooSubscription", "LiveTV");
                                            if (livetv_player != null) {
                                                livetv_player.pause();
                                            }
                                            if (activity.isSubscribed()) {
                                                HeaderItem headerItem = new HeaderItem();
                                                headerItem.setStrId("10");
                                                ((FreeAccessActivity) getActivity()).loadFragment(headerItem, false);
                                            } else {
                                                ((FreeAccessActivity) getActivity()).openNoSubscriptionScreen();
                                            }
                                        }
                                    });
                                    // Each remaining tile records itself as the selected tile, so
                                    // onResume can refocus it. It then opens the app described by
                                    // the button at the same index.
                                    lnrPluto.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            activity.generateClickEvent("Pluto", "LiveTV");
                                            itemSelected(1);
                                            openApplication(button.get(1));
                                        }
                                    });
                                    lnrCrackle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            activity.generateClickEvent("Cracle", "LiveTV");
                                            itemSelected(2);
                                            openApplication(button.get(2));
                                        }
                                    });
                                    lnrXumo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            activity.generateClickEvent("Xumo", "LiveTV");
                                            itemSelected(3);
                                            openApplication(button.get(3));
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }

                    @Override
                    public void onFailure(String message, int code, String errorJson) {
                        // Any failure is handed to the activity; nothing is shown here and the
                        // player stays unbuilt.
                        activity.handleAPIFailure();
                    }
                });
            }
        }).start();
    }

    /**
     * Leaves exactly one tile selected, for example itemSelected(2) selects only the third tile;
     * an index outside 0..3 clears all four.
     */
    private void itemSelected(int index) {
        lnrYondoo.setSelected(index == 0);
        lnrPluto.setSelected(index == 1);
        lnrCrackle.setSelected(index == 2);
        lnrXumo.setSelected(index == 3);
    }

    /**
     * The parameter shadows the field of the same name; it can be any poster view. The no-poster
     * drawable shows while loading and on error, and a fade-in runs on success.
     */
    private void setImagePoster(ImageView imageYondoo, String img) {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_action_no_poster).error(R.drawable.ic_action_no_poster);
        ImageLoader.loadImage(imageYondoo.getContext(), img, GenericTransitionOptions.with(R.anim.fade_in), options, imageYondoo);
    }

    /**
     * Sets the app-level pause flag before leaving. When checkAmazonDevice is true it uses the
     * Amazon package and deep link, otherwise the Google package and deep link. An app that is not
     * installed sends the user to that store's page instead.
     */
    private void openApplication(LiveTVButton button) {
        MyApplication.mAppPause = true;
        if (MasterActivity.checkAmazonDevice(getActivity())) {
            boolean isInstall = activity.appInstalledOrNot(button.getAmazonPackage());
            if (isInstall) {
                activity.startAppForAmazon(button.getAmazonPackage(), button.getDeepLinkAmazon(), null);
            } else {
                activity.moveToAmazonStore(button.getAmazonPackage());
            }
        } else {
            boolean isInstall = activity.appInstalledOrNot(button.getGooglePackage());
            if (isInstall) {
                activity.startAppForPlayStore(button.getGooglePackage(), button.getDeepLink(), null);
            } else {
                activity.moveToPlayStore(button.getGooglePackage());
            }
        }
    }

    /**
     * Builds a fresh player each call from the activity's track selector, the shared bandwidth
     * meter singleton and a user-agent data source, then attaches it to the player view.
     */
    private void initializePlayer(String videoURL, String percentVolume) {
        // A player built for an earlier view or response is released before the new one.
        releasePlayer();
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(getActivity(), new DefaultHttpDataSource.Factory().setUserAgent(MasterActivity.getUserAgent()));
        DefaultTrackSelector mTrackSelector = activity.getTrackSelector(4);
        RenderersFactory renderersFactory = ExoPlayUtils.buildRenderersFactory(activity, false);
        DefaultMediaSourceFactory defaultMediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
        DefaultBandwidthMeter defaultBandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(activity);
        livetv_player = new ExoPlayer.Builder(activity, renderersFactory)
                .setBandwidthMeter(defaultBandwidthMeter)
                .setMediaSourceFactory(defaultMediaSourceFactory)
                .setTrackSelector(mTrackSelector)
                .setReleaseTimeoutMs(Constants.PLAYER_RELEASE_TIMEOUT)
                .build();
        EventLogger eventLogger = new EventLogger("SideNavLiveTV");
        livetv_player.addAnalyticsListener(eventLogger);
        livetv_player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        // Volume is fixed at 0.15 of full scale whatever percentVolume holds; percentVolume is
        // only passed on so an error-driven rebuild can repeat the call.
        livetv_player.setVolume(0.15F);
        livetv_playerView.setPlayer(livetv_player);
        String extension = videoURL.substring(videoURL.lastIndexOf("."));
        if (extension.equalsIgnoreCase(".mp4")) {
            livetv_player.setMediaSource(createMediaSource(videoURL));
            livetv_player.prepare();
        } else if (extension.equalsIgnoreCase(".m3u8")) {
            livetv_player.setMediaSource(createHlsMediaSource(videoURL));
            livetv_player.prepare();
        } else {
            // For an unsupported type the player stays attached but has no media; the play state
            // and listener are still applied below.
            activity.showMessageToUser(getResources().getString(R.string.stream_not_supported));
        }

        setPlayPause(isVideoPlayRequired);

        // A new listener is added per built player, so each player carries exactly one.
        executeListener(videoURL, percentVolume);
    }

    private void executeListener(String videoURL, String percentVolume) {
        // The spinner shows at once and hides only when the player reports STATE_READY.
        livetv_loading.setVisibility(View.VISIBLE);
        livetv_player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                Player.Listener.super.onPlaybackStateChanged(state);
                if (state == Player.STATE_BUFFERING) {
                    livetv_loading.setVisibility(View.VISIBLE);
                } else if (state == ExoPlayer.STATE_READY) {
                    livetv_loading.setVisibility(View.INVISIBLE);
                } else if (state == ExoPlayer.STATE_ENDED) {
                    livetv_loading.setVisibility(View.VISIBLE);
                } else {
                    // The remaining state is STATE_IDLE; playback is requested again whenever the
                    // player falls idle.
                    if (livetv_player != null) {
                        setPlayPause(true);
                    }
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                StringWriter errors = new StringWriter();
                error.printStackTrace(new PrintWriter(errors));
                String errorLog = errors.toString();
                // The stack trace is searched as text. A release timeout is reported with the full
                // trace as the custom field; any other error is reported with the stream URL
                // instead.
                if (errorLog.contains("Player release timed out.")) {
                    activity.setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(), "LiveTVFragment", errorLog, activity);
                    FirebaseCrashlytics.getInstance().recordException(error);
                } else {
                    activity.setCustomeFieldCrashlytics(FirebaseCrashlytics.getInstance(), "-", videoURL, getActivity());
                    FirebaseCrashlytics.getInstance().recordException(error);
                    if (error instanceof PlaybackException) {
                        // The live stream fell behind its window: rebuild the player to rejoin the live edge
                        if (error.getCause() instanceof BehindLiveWindowException) {
                            // initializePlayer calls releasePlayer again; after a successful
                            // release here that second call finds no player.
                            releasePlayer();
                            initializePlayer(videoURL, percentVolume);
                        }
                    }
                }
            }
        });
    }

    /**
     * Progressive source for single-file streams; it builds its own data source with the same user
     * agent as the player's factory.
     */
    private MediaSource createMediaSource(String url) {
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity, new DefaultHttpDataSource.Factory().setUserAgent(MasterActivity.getUserAgent()));
        MediaSource contentMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(url));
        return contentMediaSource;
    }

    /**
     * HLS source for playlist streams, with a data source built the same way as in
     * createMediaSource.
     */
    private HlsMediaSource createHlsMediaSource(String url) {
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity, new DefaultHttpDataSource.Factory().setUserAgent(MasterActivity.getUserAgent()));
        return new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(url));
    }

    /**
     * The references are cleared only when ExoPlayUtils.releasePlayer reports success. After a
     * failed release livetv_player stays set, so a later call tries again; exceptions are logged
     * and recorded, not rethrown.
     */
    public void releasePlayer() {
        try {
            if (livetv_player != null) {
                boolean isPlayerReleased = ExoPlayUtils.releasePlayer(livetv_player, livetv_playerView);
                if (isPlayerReleased) {
                    livetv_player = null;
                    livetv_playerView.setPlayer(null);
                    Logger.e("LiveTVFragmentPlayer is Released");
                }
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    /**
     * Does nothing while no player exists; the flag alone then decides the next player's state.
     */
    private void setPlayPause(boolean play) {
        if (livetv_player != null) {
            livetv_player.setPlayWhenReady(play);
            livetv_player.getPlaybackState();
        }
    }

    /**
     * Resets all four tiles to the normal style and focuses the first. Only the first tile's focus
     * listener tells the host about focus changes, and only while rowListener is set.
     */
    public void setData() {
        activity.setLiveTVNormalStyle(lnrYondoo);
        activity.setLiveTVNormalStyle(lnrPluto);
        activity.setLiveTVNormalStyle(lnrXumo);
        activity.setLiveTVNormalStyle(lnrCrackle);
        lnrYondoo.requestFocus();
        lnrYondoo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (rowListener != null) {
                    if (hasFocus) {
                        activity.setLiveTVFocusStyle(lnrYondoo);
                        rowListener.changeFocus(true);
                    } else {
                        activity.setLiveTVNormalStyle(lnrYondoo);
                        rowListener.changeFocus(false);
                    }
                }
            }
        });
        lnrPluto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    activity.setLiveTVFocusStyle(lnrPluto);
                } else {
                    activity.setLiveTVNormalStyle(lnrPluto);
                }
            }
        });
        lnrCrackle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    activity.setLiveTVFocusStyle(lnrCrackle);
                } else {
                    activity.setLiveTVNormalStyle(lnrCrackle);
                }
            }
        });
        lnrXumo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    activity.setLiveTVFocusStyle(lnrXumo);
                } else {
                    activity.setLiveTVNormalStyle(lnrXumo);
                }
            }
        });
    }

    private void Init(View view) {
        livetv_playerView = (PlayerView) view.findViewById(R.id.player_view);
        livetv_loading = (ProgressBar) view.findViewById(R.id.loading);
        // The top header of the shared layout is hidden on this screen.
        view.findViewById(R.id.topHeader).setVisibility(View.GONE);
        lnrYondoo = (LinearLayout) view.findViewById(R.id.lnrYondoo);
        lnrPluto = (LinearLayout) view.findViewById(R.id.lnrPluto);
        lnrXumo = (LinearLayout) view.findViewById(R.id.lnrXumo);
        lnrCrackle = (LinearLayout) view.findViewById(R.id.lnrCrackle);
        imageYondoo = (ImageView) view.findViewById(R.id.imageYondoo);
        imagePluto = (ImageView) view.findViewById(R.id.imagePluto);
        imageXumo = (ImageView) view.findViewById(R.id.imageXumo);
        imageCrackle = (ImageView) view.findViewById(R.id.imageCrackle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only when this preference reads 0; any other value leaves the player
        // paused and focus where it was.
        int visible = AppPreferences.getIntPrefs(getActivity(), "KeyLastVisible");
        if (visible == 0) {
            isVideoPlayRequired = true;
            if (livetv_player != null) {
                setPlayPause(true);
            } else {
                // Rebuilds only after a response has filled both cached values; before that the
                // delayed fetch builds the player itself.
                if (liveTVUrl != null && liveVolume != null) {
                    initializePlayer(liveTVUrl, liveVolume);
                }
            }
            // Focus returns to the tile last marked by itemSelected, or to the first tile when
            // none of the other three is selected.
            View focusedView = lnrYondoo;
            if (lnrPluto.isSelected()) {
                focusedView = lnrPluto;
            } else if (lnrCrackle.isSelected()) {
                focusedView = lnrCrackle;
            } else if (lnrXumo.isSelected()) {
                focusedView = lnrXumo;
            }
            focusedView.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared first, so a player built by a response that arrives while paused
        // starts paused.
        isVideoPlayRequired = false;
        if (livetv_player != null) {
            setPlayPause(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag and pausing before release keeps a late response from starting audio;
        // the cached URL survives for a new view.
        isVideoPlayRequired = false;
        if (livetv_player != null) {
            setPlayPause(false);
        }
        releasePlayer();
    }

}
