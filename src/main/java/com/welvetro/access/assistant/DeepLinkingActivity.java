/*
 * Routes incoming deep-link URIs to a live channel player or a movie detail screen. onCreate hands
 * the launch intent to getDeepLinkIntent, which works out the link type from the host or path,
 * then either opens the movie's details or passes the last path segment to handleChannelLink as an
 * EPG map id. handleChannelLink takes the first matching live channel and, after a subscription
 * check, calls handleLiveTVClickEvents. That method reads the database on a worker thread, fills
 * the player intent and starts it back on the UI thread, and it also replaces the static
 * SubscriptionActivity.subscriptionPlaylist with the full channel list.
 */
package com.welvetro.access.assistant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welvetro.access.activities.FullScreenEPGPlayerActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SubscriptionActivity;
import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.playlist.PlaylistChannel;
import com.welvetro.access.model.yondoo.YondooResultModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

public class DeepLinkingActivity extends MasterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the intent that created the activity is handled here.
        getDeepLinkIntent(getIntent());
    }

    /**
     * Handles the intent to extract relevant information for deep linking
     * and performs the action based on the link type.
     *
     * @param intent The intent containing the URI data.
     */
    public void getDeepLinkIntent(Intent intent) {

        Uri uri = intent.getData();

        if(uri != null){
            Logger.e("DeepLinkingActivity =>"+ uri.toString());
            String host = uri.getHost();

            String path = uri.getPath();

            // The last segment is the content id for both link types; for example, a path of
            // /live/123 gives id 123.
            String id = uri.getLastPathSegment();
            Logger.e("DeepLinkingActivity => host="+host+" path="+path+ " id="+ id);

            // Links on this web host carry their type in the path. The live check runs second, so
            // a path containing both words is treated as live.
            if (host.equals("watch.videoapp.example")) {
                if (path.contains( "vod")) {
                    host = "vod";
                }
                if (path.contains( "live")) {
                    host = "live";
                }
            }

            // Any other host, or a null URI, starts nothing.
            if("live".equals(host)){
                handleChannelLink(id);
                finish();
                return;
            }else if("vod".equals(host)){
                // The movie is looked up by id through YFFragment, and its id and provider build
                // the details intent.
                YondooResultModel model = YFFragment.findMovieWithId(id);

                startActivity(YFDetailsActivity.createIntentYondooForSearch(this, model.getId(),model.getProvider(), 0));
                finish();
                return;
            }

        }
    }

    /**
     * Handles a channel deep link, retrieving the channel data using the provided EPG map ID,
     * verifying subscription status, and initiating the appropriate UI action based on the result.
     *
     * @param epgMapId The EPG map ID of the channel to be linked.
     */
    private void handleChannelLink(String epgMapId) {

        DbManager dbHelper = DbManager.getInstance();
        Logger.e("Searching for epgMapId=" + epgMapId);

        List<ChannelDataModel> model = dbHelper.getLiveChannels(epgMapId);

        ChannelDataModel channelDataModel = null;
        // Only the first matching channel is used
        for(ChannelDataModel cModel: model){
            channelDataModel = cModel;
            Logger.e("Found channels=" + channelDataModel.toString());
            break;
        }

        // When no channel matches, no screen opens. An unsubscribed user gets the no-subscription
        // screen instead of the player.
        if (channelDataModel != null) {
            if (!isSubscribed()) {
                openNoSubscriptionScreen();
            } else {
                handleLiveTVClickEvents(channelDataModel);
            }
        }
    }

    private void handleLiveTVClickEvents(final ChannelDataModel model) {

        // The database reads run on a new single-thread executor, off the main thread, and the
        // launch is posted back with runOnUiThread.
        Executors.newSingleThreadExecutor().execute(() -> {
            Intent mPlayerActivityIntent = new Intent(activity, FullScreenEPGPlayerActivity.class);
            ChannelDataModel mDataItem = model;

            ArrayList<ChannelDataModel> mChannelList;
            // With an empty channel table the player receives only NO_DATA and the two source
            // extras added below.
            if (DbManager.getInstance().getChannelCount() == 0)
                mPlayerActivityIntent.putExtra("NO_DATA", true);
            else {
                mChannelList = (ArrayList<ChannelDataModel>) DbManager.getInstance().getChannels();
                // The whole channel list replaces the static playlist held by SubscriptionActivity
                // before the player starts.
                SubscriptionActivity.subscriptionPlaylist = new PlaylistChannel();
                SubscriptionActivity.subscriptionPlaylist.add(mChannelList);

                // Falls back to the first channel when no model was passed; handleChannelLink
                // never passes null.
                if (mDataItem == null)
                    mDataItem = mChannelList.get(0);


                ChannelEvent mCurrentEvent = DbManager.getInstance().getCurrentEvent(mDataItem.getChannelId(), Calendar.getInstance().getTimeInMillis());
                // When no programme covers the current time, a placeholder event is built from
                // DbManager's start and end times around now, so the player still receives an
                // EVENT extra.
                if (mCurrentEvent == null) {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    mCurrentEvent = generateNoBroadcastingEvent(activity, DbManager.getStartTime(currentTime), DbManager.getEndTime(currentTime), mDataItem.getChannelId().intValue());

                }
                mPlayerActivityIntent.putExtra("EVENT", mCurrentEvent);
                mPlayerActivityIntent.putExtra("CHANNEL", mDataItem);
                mPlayerActivityIntent.putExtra("INDEX", 1);
                mPlayerActivityIntent.putExtra("MODE", 5);
            }
            mPlayerActivityIntent.putExtra("COMEFROM", "HomeActivity");
            mPlayerActivityIntent.putExtra("Source", "deeplinking");
            runOnUiThread(() -> {
                activity.startActivity(mPlayerActivityIntent);
            });
        });

    }
}
