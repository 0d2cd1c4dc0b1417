/*
 * Keeps an ordered list of ChannelDataModel entries with a cursor that steps through channels in a
 * loop. channelId mirrors the id of the entry under the cursor whenever next, previous,
 * setCurrentIndex(String) or setCurrentId moves it. setCurrentPosition and setCurrentIndex(int)
 * move the cursor without touching channelId. Lookups by channel number or id scan from the start
 * and take the first match.
 */
package com.welvetro.access.model.playlist;

import com.welvetro.access.model.epg.ChannelDataModel;

import java.util.ArrayList;
import java.util.List;

public class PlaylistChannel {
    private final List<ChannelDataModel> playlist = new ArrayList<>();
    private int currentPosition = 0;
    private int channelId = 0;

    /**
     * Only empties the list; currentPosition and channelId keep their old values, so set a
     * position again before navigating a refilled list.
     */
    public void clear() {
        playlist.clear();
    }

    public void add(ChannelDataModel video) {
        playlist.add(video);
    }

    public void add(List<ChannelDataModel> video) {
        playlist.addAll(video);
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int size() {
        return playlist.size();
    }

    /**
     * Steps forward and wraps to the first entry past the end. With three entries, position 2 goes
     * to 0, and an out-of-range position such as 10 also falls to 0. The list must hold entries,
     * since the wrap branch reads index 0.
     */
    public ChannelDataModel next() {
        if (currentPosition + 1 < size()) {
            currentPosition++;
            this.channelId=playlist.get(currentPosition).getChannelId();
            return playlist.get(currentPosition);
        } else {
            currentPosition = 0;
            this.channelId=playlist.get(currentPosition).getChannelId();
            return playlist.get(currentPosition);
        }
    }

    /**
     * Returns the first matching index or -1, without moving the cursor.
     */
    public int getCurrentIndexFromChannelId(int channelId) {
        for (int i = 0; i < playlist.size(); i++) {
            ChannelDataModel channelDataModel = playlist.get(i);
            if (channelDataModel.getChannelId() == channelId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Steps back and wraps to the last entry. With three entries, position 0 goes to 2, and any
     * position of 3 or more fails the upper check and also lands on 2.
     */
    public ChannelDataModel previous() {
        if (currentPosition - 1 >= 0 && currentPosition - 1 < size()) {
            currentPosition--;
            this.channelId=playlist.get(currentPosition).getChannelId();
            return playlist.get(currentPosition);
        } else {
            currentPosition = playlist.size() - 1;
            this.channelId=playlist.get(currentPosition).getChannelId();
            return playlist.get(currentPosition);
        }
    }

    /**
     * Compares the string form of each channel number case-insensitively and returns the first
     * match or null; the cursor stays put.
     */
    public ChannelDataModel selectedChannel(String channelNumber) {

        for (ChannelDataModel channelDataModel : playlist) {
            if (String.valueOf(channelDataModel.getChannelNumber()).equalsIgnoreCase(channelNumber)) {
                return channelDataModel;
            }
        }

        return null;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentPosition = currentIndex;
    }

    /**
     * If no channel number matches, both the cursor and channelId stay unchanged.
     */
    public void setCurrentIndex(String channelNumber) {
        for (int i = 0; i < playlist.size(); i++) {
            ChannelDataModel channelDataModel = playlist.get(i);
            if (String.valueOf(channelDataModel.getChannelNumber()).equalsIgnoreCase(channelNumber)) {

                currentPosition = i;
                this.channelId= playlist.get(currentPosition).getChannelId();

                break;
            }
        }
    }

    /**
     * Matches the string form of each channel id exactly, apart from letter case, so "7" finds id
     * 7 but " 7" does not.
     */
    public void setCurrentId(String id) {
        for (int i = 0; i < playlist.size(); i++) {
            ChannelDataModel channelDataModel = playlist.get(i);
            if (String.valueOf(channelDataModel.getChannelId()).equalsIgnoreCase(id)) {
                currentPosition = i;
                this.channelId=playlist.get(currentPosition).getChannelId();
                break;
            }
        }
    }
}
