/*
 * Exposes a media session that media and voice clients can drive, and turns their search and URI
 * play requests into launches of FullScreenVideoPlayerActivity. onCreate creates the session,
 * publishes its token and activates it. The callback routes onPlayFromSearch through
 * playMediaFromSearch and sends onPlayFromUri straight to playMedia, which passes the URL as the
 * PLAYBACK_URL extra. Play and pause commands are only logged, and the browse tree is a single
 * root with no children.
 */
package com.welvetro.access.assistant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import com.welvetro.access.activities.FullScreenVideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class StreamTVMediaService extends MediaBrowserServiceCompat {

    private MediaSessionCompat mediaSession;

    @Override
    public void onCreate() {
        super.onCreate();


        mediaSession = new MediaSessionCompat(this, "MyMediaSession");
        // The token must be set during onCreate so that MediaBrowser clients can connect to this
        // session.
        setSessionToken(mediaSession.getSessionToken());


        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                Log.d("Assistant", "Search query: " + query);
                playMediaFromSearch(query);
            }

            @Override
            public void onPlayFromUri(Uri uri, Bundle extras) {
                Log.d("Assistant", "Play from URI: " + uri);
                playMedia(uri.toString());
            }

            @Override
            public void onPlay() {
                Log.d("Assistant", "Play command received");
            }

            @Override
            public void onPause() {
                Log.d("Assistant", "Pause command received");
            }
        });

        mediaSession.setActive(true);
    }

    /**
     * Matching ignores case. Any query containing "demo" launches a fixed clip, and every other
     * query starts nothing.
     */
    private void playMediaFromSearch(String query) {
        // Handle the video playback based on the search query

        if (query.toLowerCase().contains("demo")) {
            Uri videoUri = Uri.parse("https://example.com/video/demo.mp4");
            playMedia(videoUri.toString());
        }


    }

    private void playMedia(String mediaUrl) {
        // Launch the full screen player with the media URL

        Intent playIntent = new Intent(this, FullScreenVideoPlayerActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context rather than from an activity.
        playIntent.putExtra("PLAYBACK_URL", mediaUrl).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(playIntent);
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Every parent, the root included, reports an empty child list.
        result.sendResult(new ArrayList<>());
    }
}
