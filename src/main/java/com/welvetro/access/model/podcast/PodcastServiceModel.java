/*
 * Pairs a service title with a "content" list of PodcastContentModel objects read from JSON by
 * Gson, and sends both through a Parcel. writeToParcel writes the title first and the list second,
 * and the Parcel constructor reads them back in that order into a newly created list.
 */
package com.welvetro.access.model.podcast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PodcastServiceModel implements Parcelable {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("content")
    @Expose
    private List<PodcastContentModel> content;

    /**
     * The title must be read before the list; reading the list first would misread the parcel's
     * contents.
     */
    protected PodcastServiceModel(Parcel in) {
        title = (String) in.readValue(String.class.getClassLoader());
        content = new ArrayList<>();
        in.readList(content, PodcastContentModel.class.getClassLoader());
    }

    public static final Creator<PodcastServiceModel> CREATOR = new Creator<PodcastServiceModel>() {
        @Override
        public PodcastServiceModel createFromParcel(Parcel in) {
            return new PodcastServiceModel(in);
        }

        @Override
        public PodcastServiceModel[] newArray(int size) {
            return new PodcastServiceModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<PodcastContentModel> getContent() {
        return content;
    }

    public void setContent(List<PodcastContentModel> content) {
        this.content = content;
    }

    public PodcastServiceModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null title is written with writeValue's null tag and comes back as null.
        dest.writeValue(title);
        dest.writeList(content);
    }
}
