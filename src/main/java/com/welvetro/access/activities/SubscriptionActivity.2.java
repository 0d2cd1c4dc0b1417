package com.welvetro.access.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ChannelProgramAdapter;
import com.welvetro.access.comman.DoubleClick;
import com.welvetro.access.comman.DoubleClickListener;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.model.playlist.PlaylistSubscription;
import com.welvetro.access.model.subscription.SubscriptionChannel;
import com.welvetro.access.model.subscription.SubscriptionDefault;
import com.welvetro.access.model.subscription.SubscriptionModel;
import com.welvetro.access.preference.AppPreferences;
import java.util.Calendar;

public class SubscriptionActivity extends MasterActivity implements ChannelProgramAdapter.ChannelListener {

    public static ChannelDataModel channelDataModel;
    public static ChannelDataModel channelDataModel1;
    public static ChannelEvent channelEvent;
    public static ChannelEvent channelEvent1;
    public static boolean isRequiredToPause = true;
    public ProgressBar loading1;
    public RelativeLayout nfContainer1;
    public TextView nfChannelName1;
    public TextView nfChannelSubscribed1;
    public ProgressBar loading2;
    public RelativeLayout nfContainer2;
    public TextView nfChannelName2;
    public TextView nfChannelSubscribed2;
    public TextView txtVideoTitle3;
    public TextView txtVideoTitle4;
    public TextView txtVideoTitle5;
    public TextView txtVideoTitle6;
    public TextView txtVideoTitle7;
    public SubscriptionModel subscriptionModel;
    private LinearLayout amazonLayout;
    private TextView currentTime;
    public PlayerView mPlayerView1;
    public PlayerView mPlayerView2;
    public PlayerView mPlayerView3;
    public PlayerView mPlayerView4;
    private LinearLayout androidtvLayout;
    public PlayerView mPlayerView5;
    public PlayerView mPlayerView6;
    public PlayerView mPlayerView7;
    private ExoPlayer mPlayer1;
    private ExoPlayer mPlayer2;
    private float player1Volume = -1;
    private float player2Volume = -1;
    public String videoChannelID;
    private String videoUrl;
    public String videoChannelID1;
    private String videoUrl1;
    /**
     * Opens player 2's channel full screen. A known unsubscribed channel shows a dialog, but the
     * code still goes on to try the full-screen hand-off below.
     */
    private void player2DoubleClick() {
        AppPreferences.savePlayer(activity, "PLAYER_PREF", 2);
        if (channelDataModel != null) {
            if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                final Dialog dialog = new Dialog(this, R.style.DialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_comman);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                dialog.show();
                TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                TextView dialogInfo = dialog.findViewById(R.id.dialogInfo);
                Button dialogClose = dialog.findViewById(R.id.dialogClose);
                if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                    dialogTitle.setText(R.string.not_subscribed_title);
                    dialogInfo.setText(R.string.not_subscribed_msg);
                }
                dialogClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        } else {
            Logger.e("Double Clicked -> " + videoChannelID1 + " vs " + channelDataModel);
            // With no channel loaded, it falls back to a database lookup of the player 2 channel
            // id; a non-numeric or null id throws NumberFormatException.
            ChannelDataModel channelDataModel1 = DbManager.getInstance().getChannelFromId(Integer.parseInt(videoChannelID1));
            if (channelDataModel1 != null) {
                channelDataModel = channelDataModel1;
                channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
            }
        }
        // When the EPG has no current programme, a placeholder "no broadcasting" event for the
        // current time window is made, so the full-screen player still gets an event.
        if (channelEvent == null && channelDataModel != null) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            channelEvent = generateNoBroadcastingEvent(activity, DbManager.getStartTime(currentTime), DbManager.getEndTime(currentTime), channelDataModel.getChannelId());
        }
        if (channelEvent != null && channelDataModel != null) {
            // INDEX 1 with MODE 6; the last argument selects player 2 for pausing.
            movieToPlayerScreen(1, 6, channelEvent, channelDataModel, 2);
        } else {
            // With no channel to open, nothing happens for the user; the state, including EPG
            // download status, is sent to Crashlytics instead. The Event line logs channelEvent1,
            // the player 1 event.
            String msg = "Player2DoubleClicked";
            String epgDownloadState = AppPreferences.getPrefs(this, "isEPGDownloaded");
            String lastSyncTime = AppPreferences.getPrefs(this, "EPGLastSyncTimeShow");
            msg += "\nEvent=" + channelEvent1;
            msg += "\nChannel=" + channelDataModel;
            msg += "\nEPG Download Status=" + epgDownloadState + " lastSyncTime=" + lastSyncTime;
            Exception e = new Exception(msg);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Loads the landing data. On failure it switches to offline mode and skips the logo and online
     * player setup.
     */
    public void getSubscription(final boolean isInitPlayerRequired) {
        apiCallForSubscriptionTvLanding(new SubscriptionTvLandingAPICallBack() {
            @Override
            public void onSuccess(SubscriptionModel model) {
                subscriptionModel = model;

                // getHeader_logo() must be non-null; only a non-empty logo value is loaded.
                if (!subscriptionModel.getHeader_logo().isEmpty()) {
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    ImageView actionLogo = findViewById(R.id.actionLogo);
                    ImageLoader.loadImage(activity, subscriptionModel.getHeader_logo(), GenericTransitionOptions.with(R.anim.fade_in), options, actionLogo);
                }
                updatePlayerInfo(isInitPlayerRequired);
            }

            @Override
            public void onFailure(String error, int code, String url) {
                //offline case
                updatePlayerInfoOffline();
            }
        });
    }

    /**
     * Builds the landing screen from subscriptionModel. It assumes getDefaults() has at least one
     * entry, and that the channels list has at least two entries in 2-player mode and five in
     * 5-player mode; fewer throws IndexOutOfBoundsException outside the try blocks. A player count
     * other than 0, 2 or 5 only fills the playlist.
     */
    private void updatePlayerInfo(boolean isInitPlayerRequired) {
        if (subscriptionModel == null) {
            return;
        }
        if (subscriptionModel.getPlayers() != 0) {
            YFFragment.mPlaylistSubscribe = new PlaylistSubscription();
            // The shared playlist is rebuilt from scratch on each call, so calling this again does
            // not append duplicate channels.
            for (SubscriptionChannel subscriptionChannel : subscriptionModel.getDefaults().get(0).getChannels()) {
                YFFragment.mPlaylistSubscribe.add(subscriptionChannel);
            }
            if (subscriptionModel.getPlayers() == 2) {
                amazonLayout.setVisibility(View.VISIBLE);
                androidtvLayout.setVisibility(View.GONE);

                videoChannelID = subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_id();
                videoUrl = subscriptionModel.getDefaults().get(0).getChannels().get(0).getUri();
                try {
                    // The local lookup can miss; then a minimal model is built from the
                    // subscription channel so the tile can still show name and URL. A non-numeric
                    // channel_id or channel_num ends up in the catch blocks and leaves the model
                    // as it was.
                    channelDataModel1 = getSelectedChannelDataModel(Integer.parseInt(videoChannelID));
                   try {
                       if (channelDataModel1 == null) {
                           channelDataModel1 = new ChannelDataModel();
                           channelDataModel1.setChannel_number(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_num()));
                           channelDataModel1.setChannel_id(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(0).getChannel_id()));
                           channelDataModel1.setChannel_name(subscriptionModel.getDefaults().get(0).getChannels().get(0).getTitle());
                           channelDataModel1.setPlaybackUrl(videoUrl);
                       }
                   }catch (Exception e){
                       Logger.e(e);
                       Logger.e(new Exception("Subscription -> "+subscriptionModel));
                   }
                    // If the fallback above failed, channelDataModel1 is still null here; the
                    // NullPointerException goes to the outer catch, which records it with the
                    // whole subscription model.
                    channelEvent1 = DbManager.getInstance().getCurrentEvent(channelDataModel1.getChannelId(), Calendar.getInstance().getTimeInMillis());
                    if (channelDataModel1 != null && channelEvent1 != null) {
                        setVideoTitlePlayer1(channelDataModel1, channelEvent1.getTitle(), channelEvent1.getDescription());
                    }
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(new Exception(subscriptionModel+" --> "+e));
                }
                if (isInitPlayerRequired) {
                    // Reached even when the try above failed, so a null channelDataModel1 throws
                    // here; the catch blocks do not cover this line.
                    initializePlayer(mPlayer1, mPlayerView1, loading1, player1Volume, channelDataModel1.getChannelId(), channelDataModel1.getChannelName());
                    // An unsubscribed channel gets the player, but it is stopped and emptied at
                    // once, and the "not subscribed" overlay replaces the loading spinner.
                    if (channelDataModel1.getSubscribed().equalsIgnoreCase("false")) {
                        nfContainer1.setVisibility(View.VISIBLE);
                        nfChannelName1.setText(channelDataModel1.getChannelName());
                        nfChannelSubscribed1.setText(R.string.not_subscribed_msg);
                        loading1.setVisibility(View.GONE);
                        mPlayer1.stop();
                        mPlayer1.clearMediaItems();
                    } else {
                        StreamDataModel streamDataModel = activity.getStreamData(channelDataModel1.getChannelId());
                        // Subscribed channels play the edge-cache URL from the stream data rather
                        // than the URI from the subscription response.
                        channelDataModel1.setPlayback_url(getEdgeCacheUrl(streamDataModel));
                    }
                }
                // Channel index 1 feeds player 2 through channelDataModel and channelEvent, the
                // static fields without the "1" suffix, the reverse of what the names suggest.
                // Player 1 uses the "1" fields.
                videoChannelID1 = subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_id();
                videoUrl1 = subscriptionModel.getDefaults().get(0).getChannels().get(1).getUri();
                try {
                    channelDataModel = getSelectedChannelDataModel(Integer.parseInt(videoChannelID1));
                    try {
                        if (channelDataModel == null) {
                            channelDataModel = new ChannelDataModel();
                            channelDataModel.setChannel_number(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_num()));
                            channelDataModel.setChannel_id(Integer.parseInt(subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_id()));
                            channelDataModel.setChannel_name(subscriptionModel.getDefaults().get(0).getChannels().get(1).getTitle());
                            channelDataModel.setPlaybackUrl(videoUrl1);
                        }
                    }catch (Exception e){
                        Logger.e(e);
                    }
                    channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
                    if (channelDataModel != null && channelEvent != null) {
                        setVideoTitlePlayer2(channelDataModel, channelEvent.getTitle(), channelEvent.getDescription());
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
                if (isInitPlayerRequired) {
                    initializePlayer(mPlayer2, mPlayerView2, loading2, player2Volume, channelDataModel.getChannelId(), channelDataModel.getChannelName());
                    if (channelDataModel.getSubscribed().equalsIgnoreCase("false")) {
                        nfContainer2.setVisibility(View.VISIBLE);
                        nfChannelName2.setText(channelDataModel.getChannelName());
                        nfChannelSubscribed2.setText(R.string.not_subscribed_msg);
                        loading2.setVisibility(View.GONE);
                        mPlayer2.stop();
                        mPlayer2.clearMediaItems();
                    } else {
                        StreamDataModel streamDataModel = activity.getStreamData(channelDataModel.getChannelId());
                        channelDataModel.setPlayback_url(getEdgeCacheUrl(streamDataModel));
                    }
                }
                // The subscription details shown are those of the player 2 channel.
                getSubscriptionInfo(subscriptionModel.getDefaults().get(0).getChannels().get(1).getChannel_num(), Integer.parseInt(videoChannelID1));
                setVolume();

                // Long press and double click do the same thing: open that player full screen.
                mPlayerView1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        player1DoubleClick();
                        // Returning false lets the view still handle the click after a long press.
                        return false;
                    }
                });

                mPlayerView1.setOnClickListener(new DoubleClick(new DoubleClickListener() {
                    @Override
                    public void onSingleClick(View view, int position) {
                        Logger.e("Clicked-> " + channelDataModel1);
                        // A single click makes this player the selected one and remembers its
                        // channel, so the EPG grid and the later info-window choice follow it.
                        AppPreferences.savePrefs(activity, "LastPlayedChannelId", channelDataModel1.getChannelId() + "");
                        AppPreferences.savePlayer(activity, "PLAYER_PREF", 1);
                        showEPGGridAsSelectedPlayer(channelDataModel1.getChannelId());
                    }

                    @Override
                    public void onDoubleClick(View view, int position) {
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
                    public void onSingleClick(View view, int position) {
                        Logger.e("Clicked-> " + channelDataModel);
                        AppPreferences.savePrefs(activity, "LastPlayedChannelId", channelDataModel.getChannelId() + "");
                        AppPreferences.savePlayer(activity, "PLAYER_PREF", 2);
                        showEPGGridAsSelectedPlayer(channelDataModel.getChannelId());
                    }

                    @Override
                    public void onDoubleClick(View view, int position) {
                        player2DoubleClick();
                    }
                }));
                // The info window follows the player saved in PLAYER_PREF. Any other value leaves
                // it unchanged.
                if (AppPreferences.loadPlayer(activity) == 1) {
                    updateInfoWindow(channelDataModel1, channelEvent1);
                } else if (AppPreferences.loadPlayer(activity) == 2) {
                    updateInfoWindow(channelDataModel, channelEvent);
                }
            } else if (subscriptionModel.getPlayers() == 5) {
                amazonLayout.setVisibility(View.GONE);
                androidtvLayout.setVisibility(View.VISIBLE);
                // The last tile gets initial focus so D-pad navigation on TV starts there.
                // setFocusedByDefault exists only from API 26.
                mPlayerView7.requestFocus();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mPlayerView7.setFocusedByDefault(true);
                }

                String videoTitle = subscriptionModel.getDefaults().get(0).getChannels().get(0).getTitle();
                String videoTitle1 = subscriptionModel.getDefaults().get(0).getChannels().get(1).getTitle();
                String videoTitle2 = subscriptionModel.getDefaults().get(0).getChannels().get(2).getTitle();
                String videoTitle3 = subscriptionModel.getDefaults().get(0).getChannels().get(3).getTitle();
                String videoTitle4 = subscriptionModel.getDefaults().get(0).getChannels().get(4).getTitle();

                txtVideoTitle3.setText(videoTitle);
                txtVideoTitle4.setText(videoTitle1);
                txtVideoTitle5.setText(videoTitle2);
                txtVideoTitle6.setText(videoTitle3);
                txtVideoTitle7.setText(videoTitle4);

                String videoUrl = subscriptionModel.getDefaults().get(0).getChannels().get(0).getUri();
                String videoUrl1 = subscriptionModel.getDefaults().get(0).getChannels().get(1).getUri();
                String videoUrl2 = subscriptionModel.getDefaults().get(0).getChannels().get(2).getUri();
                String videoUrl3 = subscriptionModel.getDefaults().get(0).getChannels().get(3).getUri();
                String videoUrl4 = subscriptionModel.getDefaults().get(0).getChannels().get(4).getUri();

                initializePlayer3(videoUrl);
                initializePlayer4(videoUrl1);
                initializePlayer5(videoUrl2);
                initializePlayer6(videoUrl3);
                initializePlayer7(videoUrl4);
                setVolumeATV();

                mPlayerView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tiles 3 to 7 open full screen in mode 4 with index 2 to 6 and no event
                        // or channel, so the MOVIE branch is taken.
                        movieToPlayerScreen(2, 4, null, null, 3);
                    }
                });

                mPlayerView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        movieToPlayerScreen(3, 4, null, null, 4);
                    }
                });

                mPlayerView5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       movieToPlayerScreen(4, 4, null, null, 5);
                    }
                });

                mPlayerView6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        movieToPlayerScreen(5, 4, null, null, 6);
                    }
                });

                mPlayerView7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        movieToPlayerScreen(6, 4, null, null, 7);
                    }
                });
            }
        }
    }

    /**
     * Hands off to FullScreenEPGPlayerActivity and then finishes this activity, so nothing here
     * runs after startActivity besides pausing and closing. With both event and channel present
     * the extras are EVENT and CHANNEL; otherwise the first default channel is sent as MOVIE,
     * whatever the index, so the receiver must use INDEX to pick the tile. The cast to Parcelable
     * throws if that channel type does not implement it.
     */
    private void movieToPlayerScreen(int index, int mode, ChannelEvent event, ChannelDataModel channelDataModel, int player) {
        // Players are released before leaving so the full-screen player does not compete with the
        // previews here for decoders or audio.
        releasePlayer();
        Logger.e("MoveToPlayer--> " + channelDataModel);
        Bundle bundle = new Bundle();
        if (event != null && channelDataModel != null) {
            activity.generateClickEvent("ExpandPlayer","EPG", "" + channelDataModel.getChannelId());
            bundle.putSerializable("EVENT", event);
            bundle.putSerializable("CHANNEL", channelDataModel);
        } else {
            bundle.putParcelable("MOVIE", (Parcelable) subscriptionModel.getDefaults().get(0).getChannels().get(0));
        }
        if (channelDataModel != null) {
            AppPreferences.savePrefs(activity, "LastPlayedChannelId", channelDataModel.getChannelId() + "");
        }
        bundle.putInt("INDEX", index);
        bundle.putInt("MODE", mode);
        bundle.putString("COMEFROM", getClass().getSimpleName());
        Intent intent = new Intent(this, FullScreenEPGPlayerActivity.class);
        // The transition bundle is added first, and the data bundle is merged over it, so a key in
        // both would keep the data value.
        intent.putExtras(ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        intent.putExtras(bundle);
        intent.putExtra("Source", "subscriptionActivity");
        startActivity(intent);
        setPlayPause(false, player);
        // Clears isRequiredToPause before finishing; code reading that flag sees that this close
        // was a planned hand-off and not a user leaving.
        finishSubscriptionActivity();
    }


    private void finishSubscriptionActivity() {
        isRequiredToPause = false;
        this.finish();
    }

}
