/*
 * Maps one tutorial entry of the user-guide reply for a card that shows its title, subtitle and
 * poster and plays its video URL. The four fields are independent, and any of them may be missing
 * from the JSON.
 */
package com.welvetro.access.model.tutorials;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

/**
 * One tutorial video: card title and subtitle, poster image URL and video URL. The getters return
 * "" in place of a missing value.
 */
public class Item {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    @SerializedName("poster")
    @Expose
    private String poster;
    /**
     * Kept as text exactly as the reply gives it; nothing here parses it.
     */
    @SerializedName("video")
    @Expose
    private String video;

    public String getTitle() {
        return MasterActivity.checkStringIsNull(title);
    }

    public String getSubtitle() {
        return MasterActivity.checkStringIsNull(subtitle);
    }

    public String getPoster() {
        return MasterActivity.checkStringIsNull(poster);
    }

    public String getVideo() {
        return MasterActivity.checkStringIsNull(video);
    }
}
