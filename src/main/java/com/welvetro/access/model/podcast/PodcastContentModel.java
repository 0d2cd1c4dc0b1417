/*
 * Holds one parsed JSON object whose "results" array Gson maps to a list of PodcastResultModel
 * entries, and lets that list travel between Android components as a Parcelable. The list is the
 * whole parcel payload: writeToParcel writes it, and the Parcel constructor reads it back into a
 * fresh ArrayList, rebuilding each element through PodcastResultModel's class loader.
 */
package com.welvetro.access.model.podcast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PodcastContentModel implements Parcelable {
    @SerializedName("results")
    @Expose
    private List<PodcastResultModel> results;

    /**
     * Must read exactly what writeToParcel writes. The list is created here first because readList
     * fills a list it is given.
     */
    protected PodcastContentModel(Parcel in) {
        results = new ArrayList<>();
        in.readList(results, PodcastResultModel.class.getClassLoader());
    }

    public static final Creator<PodcastContentModel> CREATOR = new Creator<PodcastContentModel>() {
        @Override
        public PodcastContentModel createFromParcel(Parcel in) {
            return new PodcastContentModel(in);
        }

        @Override
        public PodcastContentModel[] newArray(int size) {
            return new PodcastContentModel[size];
        }
    };

    public List<PodcastResultModel> getResults() {
        return results;
    }

    public void setResults(List<PodcastResultModel> results) {
        this.results = results;
    }

    public PodcastContentModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(results);
    }
}
