/*
 * Wraps the "services" JSON array as a list of PodcastServiceModel objects, so that Gson can fill
 * it and Android can parcel it. The single list is the whole parcel payload, written by
 * writeToParcel and restored by the Parcel constructor in one matching step.
 */
package com.welvetro.access.model.podcast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PodcastDefaultModel implements Parcelable {


    @SerializedName("services")
    @Expose
    private List<PodcastServiceModel> services;

    /**
     * A new ArrayList is created first because readList appends into a supplied list. The
     * PodcastServiceModel class loader lets the nested Parcelable elements be rebuilt.
     */
    protected PodcastDefaultModel(Parcel in) {
        services = new ArrayList<>();
        in.readList(services, PodcastServiceModel.class.getClassLoader());
    }

    public static final Creator<PodcastDefaultModel> CREATOR = new Creator<PodcastDefaultModel>() {
        @Override
        public PodcastDefaultModel createFromParcel(Parcel in) {
            return new PodcastDefaultModel(in);
        }

        @Override
        public PodcastDefaultModel[] newArray(int size) {
            return new PodcastDefaultModel[size];
        }
    };

    public List<PodcastServiceModel> getServices() {
        return services;
    }

    public void setServices(List<PodcastServiceModel> services) {
        this.services = services;
    }

    public PodcastDefaultModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(services);
    }
}
