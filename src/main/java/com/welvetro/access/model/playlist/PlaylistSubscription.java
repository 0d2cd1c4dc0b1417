/*
 * Holds an ordered list of SubscriptionChannel entries with a cursor that moves one place at a
 * time without wrapping and returns null at either end. channelId is set only through
 * setChannelId, and moving the cursor never changes it.
 */
package com.welvetro.access.model.playlist;

import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.model.subscription.SubscriptionChannel;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSubscription {
    private final List<SubscriptionChannel> playlist = new ArrayList<>();
    private int currentPosition = 0;
    private String channelId = "";

    public void clear() {
        playlist.clear();
    }

    public void add(SubscriptionChannel video) {
        playlist.add(video);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getChannelId() {
      return   MasterActivity.checkStringIsNull(channelId);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int size() {
        return playlist.size();
    }

    /**
     * With an empty list or the cursor on the last entry, returns null and leaves the cursor where
     * it is; with two entries, position 1 gives null.
     */
    public SubscriptionChannel next() {
        if (currentPosition + 1 < size()) {
            currentPosition++;
            return playlist.get(currentPosition);
        } else {
            return null;
        }
    }


    /**
     * At position 0 returns null and keeps the cursor at 0.
     */
    public SubscriptionChannel previous() {
        if (currentPosition - 1 >= 0) {
            currentPosition--;
            return playlist.get(currentPosition);
        } else {
            return null;
        }
    }
}
