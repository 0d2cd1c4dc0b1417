/*
 * Top of the podcast data tree that Gson builds from JSON: a screen string, a poster CDN string
 * and a "defaults" list. Each default holds services, each service holds content, and each content
 * holds results. As a Parcelable it writes these fields into a Parcel in a fixed order and reads
 * them back in the same order, and each nested list element parcels itself with its own
 * writeToParcel.
 */
package com.welvetro.access.model.podcast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PodcastModel implements Parcelable {
    @SerializedName("screen")
    @Expose
    private String screen;
    @SerializedName("poster_cdn")
    @Expose
    private String posterCdn;
    @SerializedName("defaults")
    @Expose
    private List<PodcastDefaultModel> defaults;

    /**
     * Reads screen, then posterCdn, then defaults, matching writeToParcel. Swapping any two reads
     * would put one field's data into another.
     */
    protected PodcastModel(Parcel in) {
        screen = (String) in.readValue(String.class.getClassLoader());
        posterCdn = (String) in.readValue(String.class.getClassLoader());
        defaults = new ArrayList<>();
        in.readList(defaults, PodcastDefaultModel.class.getClassLoader());
    }

    public static final Creator<PodcastModel> CREATOR = new Creator<PodcastModel>() {
        @Override
        public PodcastModel createFromParcel(Parcel in) {
            return new PodcastModel(in);
        }

        @Override
        public PodcastModel[] newArray(int size) {
            return new PodcastModel[size];
        }
    };

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getPosterCdn() {
        return posterCdn;
    }

    public void setPosterCdn(String posterCdn) {
        this.posterCdn = posterCdn;
    }

    public List<PodcastDefaultModel> getDefaults() {
        return defaults;
    }

    public void setDefaults(List<PodcastDefaultModel> defaults) {
        this.defaults = defaults;
    }

    public PodcastModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, which lets readValue restore a null string as
        // null.
        dest.writeValue(screen);
        dest.writeValue(posterCdn);
        dest.writeList(defaults);
    }
}
