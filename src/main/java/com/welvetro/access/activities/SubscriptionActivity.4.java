package com.welvetro.access.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ChannelProgramAdapter;
import com.welvetro.access.comman.DoubleClick;
import com.welvetro.access.comman.DoubleClickListener;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.model.playlist.PlaylistSubscription;
import com.welvetro.access.model.subscription.SubscriptionChannel;
import com.welvetro.access.model.subscription.SubscriptionModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import java.io.Reader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class SubscriptionActivity extends MasterActivity implements ChannelProgramAdapter.ChannelListener {
    public RelativeLayout nfContainer1, nfContainer2;
    public TextView nfChannelName1, nfChannelSubscribed1, nfChannelName2, nfChannelSubscribed2;
    public ProgressBar loading1, loading2;
    private LinearLayout amazonLayout, androidtvLayout;
    private ExoPlayer mPlayer1, mPlayer2;
    public PlayerView mPlayerView1, mPlayerView2;

    private String videoUrl,  videoUrl1;
    public static ChannelDataModel channelDataModel;
    public static ChannelDataModel channelDataModel1;
    public static ChannelEvent channelEvent;
    public static ChannelEvent channelEvent1;
    public boolean isFocusOnEPG = false;
    public String  videoChannelID, videoChannelID1;
    private float player1Volume = -1, player2Volume = -1;
    public SubscriptionModel subscriptionModel;
    public static boolean isPause = false;

    public void getSubscriptionChannels(ChannelDataModel cdatamodel) {
        if (cdatamodel == null) {
            Logger.e("SubscriptionActivity getSubscriptionChannels ==>" + cdatamodel);
            return;
        }

        // Stream lookup and the request are started on a new single-thread executor so
        // getStreamData does not block the caller's thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            StreamDataModel streamDataModel = getStreamData(cdatamodel.getChannelId());

            APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(this).getControl()).create(APIInterface.class);
            Logger.e("postSubscriptionChannels channelID=" + cdatamodel.getChannelId() + " playbackURL=" + getEdgeCacheUrl(streamDataModel) + " playerID=" + AppPreferences.loadPlayer(activity) + " channelName=" + cdatamodel.getChannelName() + " channelNUM=" + cdatamodel.getChannelNumber());
            Call<String> call = apiInterface.postSubscriptionChannel(loadToken(),
                    String.valueOf(cdatamodel.getChannelId()),getEdgeCacheUrl(streamDataModel) , String.valueOf(AppPreferences.loadPlayer(activity)) , cdatamodel.getChannelName() , String.valueOf(cdatamodel.getChannelNumber()), getExtraParameters());

            APIClient.callAPI(activity, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Gson gson = new Gson();
                        Reader reader = new StringReader(response);
                        subscriptionModel = gson.fromJson(reader, SubscriptionModel.class);
                        // The logo is only loaded when a header logo is present; a missing logo
                        // leaves the current action logo unchanged.
                        if (subscriptionModel != null && !subscriptionModel.getHeader_logo().isEmpty()) {
                            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                            // Glide and findViewById must run on the main thread, while onSuccess
                            // may arrive off it, so the view work is posted with runOnUiThread.
                            runOnUiThread(() -> {
                                ImageView actionLogo = findViewById(R.id.actionLogo);

                                ImageLoader.loadImage(
                                        activity,
                                        subscriptionModel.getHeader_logo(),
                                        GenericTransitionOptions.with(R.anim.fade_in),
                                        options,
                                        actionLogo
                                );
                            });
                        }

                        // A fresh playlist replaces any earlier one on every successful response,
                        // so channels from a previous call never accumulate.
                        YFFragment.mPlaylistSubscribe = new PlaylistSubscription();

                        // Only the first default group is read; an empty defaults list makes
                        // get(0) throw, which lands in the outer catch and calls
                        // handleAPIFailure().
                        for (SubscriptionChannel subscriptionChannel : subscriptionModel.getDefaults().get(0).getChannels())
                            YFFragment.mPlaylistSubscribe.add(subscriptionChannel);
                        // The two-player layout is only built when the response reports exactly
                        // two players; any other count leaves both layouts as they were.
                        runOnUiThread(() -> {
                            if (subscriptionModel.getPlayers() == 2) {
                                findViewById(R.id.amazonLayout).setVisibility(View.VISIBLE);
                                findViewById(R.id.androidtvLayout).setVisibility(View.GONE);

                                // Player 1 always takes channel index 0 of the first default group
                                // and player 2 takes index 1, so the group needs at least two
                                // channels.
                                videoUrl = subscriptionModel.getDefaults().get(0).getChannels().get(0).getUri();
                                videoChannelID = subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_id();

                                try {
                                    // A non-numeric channel id makes parseInt throw; the catch
                                    // below logs it and player 1 setup is skipped, but player 2
                                    // setup still runs.
                                    channelDataModel1 = getSelectedChannelDataModel(Integer.parseInt(videoChannelID));
                                    if (channelDataModel1 == null) {
                                        channelDataModel1.setChannel_number(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_num()));
                                        channelDataModel1.setChannel_id(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_id()));
                                        channelDataModel1.setChannel_name(subscriptionModel.getDefaults().get(0).getChannels().get(0).getTitle());
                                    }

                                    // The event shown is the one airing at the current wall-clock
                                    // time for this channel.
                                    channelEvent1 = DbManager.getInstance().getCurrentEvent(channelDataModel1.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                    setVideoTitlePlayer1(channelDataModel1, channelEvent1.getTitle(), channelEvent1.getDescription());
                                    // The player is initialised before the subscription check, so
                                    // an unsubscribed channel is stopped and cleared right after
                                    // setup.
                                    initializePlayer(mPlayer1, mPlayerView1, loading1, player1Volume, channelDataModel1.getChannelId(), channelDataModel1.getChannelName());

                                    // Only the exact text "false" (any case) counts as
                                    // unsubscribed; any other value is treated as subscribed and
                                    // gets a playback URL.
                                    if (channelDataModel1.getSubscribed().equalsIgnoreCase("false")) {
                                        // Show placeholder for non-subscribed channel 1
                                        findViewById(R.id.nfContainer1).setVisibility(View.VISIBLE);
                                        TextView textView = findViewById(R.id.nfChannelName1);
                                        textView.setText(channelDataModel1.getChannelName());
                                        nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                                        loading1.setVisibility(View.GONE);

                                        mPlayer1.stop();
                                        mPlayer1.clearMediaItems();

                                    } else {
                                        // A subscribed channel's playback URL is taken from its
                                        // stream data via the edge cache URL, not from the uri in
                                        // the response.
                                        StreamDataModel streamDataModel1 = activity.getStreamData(channelDataModel1.getChannelId());
                                        channelDataModel1.setPlayback_url(getEdgeCacheUrl(streamDataModel1));
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }

                                // This block is separate from player 1's try, so a failure on
                                // channel 0 does not stop channel 1 from being set up.
                                videoChannelID1 = subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_id();
                                videoUrl1 = subscriptionModel.getDefaults().get(0).getChannels().get(1).getUri();

                                try {
                                    channelDataModel = getSelectedChannelDataModel(Integer.parseInt(videoChannelID1));
                                    if (channelDataModel == null) {
                                        channelDataModel.setChannel_number(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_num()));
                                        channelDataModel.setChannel_id(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_id()));
                                        channelDataModel.setChannel_name(subscriptionModel.getDefaults().get(0).getChannels().get(1).getTitle());
                                    }
                                    channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                                    setVideoTitlePlayer2(channelDataModel, channelEvent.getTitle(), channelEvent.getDescription());
                                    initializePlayer(mPlayer2, mPlayerView2, loading2, player2Volume, channelDataModel.getChannelId(), channelDataModel.getChannelName());

                                    //if channel is not subscribed
                                    if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                                        // Show placeholder for non-subscribed channel 2
                                        findViewById(R.id.nfContainer2).setVisibility(View.VISIBLE);
                                        nfChannelName2.setText(channelDataModel.getChannelName());
                                        nfChannelSubscribed2.setText(R.string.not_subscribed_msg);
                                        loading2.setVisibility(View.GONE);

                                        mPlayer2.stop();
                                        mPlayer2.clearMediaItems();

                                    } else {
                                        //if channel is subscribed, set its playback url
                                        StreamDataModel streamDataModel1 = activity.getStreamData(channelDataModel.getChannelId());
                                        channelDataModel.setPlayback_url(getEdgeCacheUrl(streamDataModel1));
                                    }
                                } catch (Exception e) {
                                    Logger.e(e);
                                }

                                // Subscription info is fetched only for the player saved in
                                // preferences (1 or 2), and only when that player's channel model
                                // exists.
                                if(AppPreferences.loadPlayer(activity) == 1 && channelDataModel1 != null)
                                    getSubscriptionInfo(String.valueOf(channelDataModel1.getChannelNumber()), channelDataModel1.getChannelId());
                                else if(AppPreferences.loadPlayer(activity) == 2 && channelDataModel != null)
                                    getSubscriptionInfo(String.valueOf(channelDataModel.getChannelNumber()), channelDataModel.getChannelId());

                                // Volume and focus listeners are set after both channel models are
                                // assigned, because setVolume reads them to pick the EPG channel.
                                setVolume();

                                mPlayerView1.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        player1DoubleClick();
                                        // Returning false lets the long press go on to normal
                                        // click handling after the double-click action has run.
                                        return false;
                                    }
                                });

                                mPlayerView1.setOnClickListener(new DoubleClick(new DoubleClickListener() {
                                    @Override
                                    public void onSingleClick(View view, int charOne) {
                                        Logger.e("111 Clicked-> "+channelDataModel1);
                                        // A single tap records this player's channel as last
                                        // played and makes player 1 the preferred player before
                                        // showing its EPG.
                                        AppPreferences.savePrefs(activity,"LastPlayedChannelId",""+channelDataModel1.getChannelId());
                                        AppPreferences.savePlayer(activity, "PLAYER_PREF", 1);
                                        showEPGGridAsSelectedPlayer(channelDataModel1.getChannelId());
                                    }

                                    @Override
                                    public void onDoubleClick(View view, int charOne) {
                                        player1DoubleClick();
                                    }
                                }));

                                mPlayerView2.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        player2DoubleClick();
                                        return false;
                                    }
                                });

                                mPlayerView2.setOnClickListener(new DoubleClick(new DoubleClickListener() {
                                    @Override
                                    public void onSingleClick(View view, int charOne) {
                                        Logger.e("1111 Clicked-> "+channelDataModel);
                                        // Same as player 1's single tap, but records channel index
                                        // 1 and saves player 2 as preferred.
                                        AppPreferences.savePrefs(activity,"LastPlayedChannelId",""+channelDataModel.getChannelId());
                                        AppPreferences.savePlayer(activity, "PLAYER_PREF", 2);
                                        showEPGGridAsSelectedPlayer(channelDataModel.getChannelId());
                                    }

                                    @Override
                                    public void onDoubleClick(View view, int charOne) {
                                        player2DoubleClick();
                                    }
                                }));
                            }

                        });
                    } catch (Exception e) {
                        Logger.e(e);
                        // Any parse or indexing error in building the playlist ends here; UI work
                        // already posted to the main thread is not undone.
                        handleAPIFailure();
                    }
                }
                @Override
                public void onFailure(String error, int code, String url) {
                    // A failed request is only logged; the playlist and layouts keep their earlier
                    // state.
                    Logger.e("SubscriptionActivity getSubscriptionChannels onFailure error="+error+", code=" + code + ", url=" + url+ " ==>"+cdatamodel);
                }
            });
        });

    }

    /**
     * Any saved value other than 1, including a missing preference, highlights player 2.
     */
    public void highlightSelectedPlayer() {
        int selectedPlayer = AppPreferences.loadPlayer(activity);

        mPlayerView1.setSelected(selectedPlayer == 1);  // Highlight player 1 if selected, false otherwise
        mPlayerView2.setSelected(selectedPlayer == 2);  // Highlight player 2 if selected, false otherwise

        if(selectedPlayer == 1) {
            setPlayerNormalStyle(mPlayerView2);
            setPlayerFocusStyle(mPlayerView1);
        } else {
            setPlayerNormalStyle(mPlayerView1);
            setPlayerFocusStyle(mPlayerView2);
        }
    }

    private void setVolume() {
        // While paused, both players are muted and no focus listeners or EPG refresh are set up.
        if(isPause) {
            setVolumeControl(VolumeState.OFF, 1);
            setVolumeControl(VolumeState.OFF, 2);
            return;
        }
        // Handle focus changes for Player 1
        mPlayerView1.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setPlayerFocusStyle(mPlayerView1);
                mPlayerView1.setSelected(true);
                mPlayerView2.setSelected(false);
                setVolumeControl(VolumeState.ON, 1);
                setVolumeControl(VolumeState.OFF, 2);
            } else {
                setPlayerNormalStyle(mPlayerView1);
            }
        });

        // Handle focus changes for Player 2
        mPlayerView2.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setPlayerFocusStyle(mPlayerView2);
                mPlayerView1.setSelected(false);
                mPlayerView2.setSelected(true);
                setVolumeControl(VolumeState.ON, 2);
                setVolumeControl(VolumeState.OFF, 1);
            } else {
                setPlayerNormalStyle(mPlayerView2);
            }
        });

        // Set default player based on user preference
        int playerIndex = AppPreferences.loadPlayer(activity);
        // The preferred player gets the sound at startup; any value other than 1 falls through to
        // player 2, as in highlightSelectedPlayer.
        if (playerIndex == 1) {
            setVolumeControl(VolumeState.ON, 1);
            setVolumeControl(VolumeState.OFF, 2);
            // Focus is not taken while the EPG has it, so the grid keeps its selection after a
            // refresh.
            if (!isFocusOnEPG) mPlayerView1.requestFocus();
            setPlayerNormalStyle(mPlayerView2);
        } else {
            setVolumeControl(VolumeState.ON, 2);
            setVolumeControl(VolumeState.OFF, 1);
            if (!isFocusOnEPG) mPlayerView2.requestFocus();
            setPlayerNormalStyle(mPlayerView1);
        }

        // Show the EPG grid for the selected player's channel
        showEPGGridAsSelectedPlayer(AppPreferences.loadPlayer(activity) == 1 ? channelDataModel1.getChannelId() : channelDataModel.getChannelId());

        if (isFocusOnEPG) {
            Logger.e("SetVolume -> EPG Focus is set on Channel Number=" +
                    (playerIndex == 1 ? channelDataModel1.getChannelNumber() : channelDataModel.getChannelNumber()));
            String lastPlayedChannelId = AppPreferences.getPrefs(activity, "LastPlayedChannelId");
            Logger.e("Stored LastWatchedChannel=" + lastPlayedChannelId);
            // When focus is in the EPG, the focus is moved back to the preferred player's channel
            // row.
            resetEPGFocus(playerIndex == 1 ? channelDataModel1.getChannel_id() : channelDataModel.getChannel_id());
        }
    }

    /**
     * Passed to setVolumeControl together with a player number, 1 or 2.
     */
    public enum VolumeState { ON, OFF }

}
