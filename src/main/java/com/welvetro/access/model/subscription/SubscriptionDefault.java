/*
 * Wraps the list of SubscriptionChannel entries found under the JSON key channels, for Gson
 * parsing and Parcelable transfer. The list is written with writeList and read back with readList.
 * readList is given SubscriptionChannel's class loader so each element can be rebuilt through its
 * CREATOR.
 */
package com.welvetro.access.model.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionDefault implements Parcelable {

    public final static Creator<SubscriptionDefault> CREATOR = new Creator<SubscriptionDefault>() {

        @SuppressWarnings({
                "unchecked"
        })
        public SubscriptionDefault createFromParcel(Parcel in) {
            return new SubscriptionDefault(in);
        }

        public SubscriptionDefault[] newArray(int size) {
            return (new SubscriptionDefault[size]);
        }

    };
    @Expose
    @SerializedName("channels")
    private List<SubscriptionChannel> channels = null;

    /**
     * Fills a new ArrayList, so an unparceled instance always holds a list. One built by Gson or
     * the no-arg constructor keeps null until the channels key or setChannels supplies a list.
     */
    protected SubscriptionDefault(Parcel in) {
        this.channels = new ArrayList<>();
        in.readList(this.channels, (SubscriptionChannel.class.getClassLoader()));
    }

    public SubscriptionDefault() {
    }

    public List<SubscriptionChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<SubscriptionChannel> channels) {
        this.channels = channels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(channels);
    }

    /**
     * Concatenating the list calls each SubscriptionChannel.toString, so the output nests every
     * channel's raw fields.
     */
    @Override
    public String toString() {
        return "SubscriptionDefault{" +
                "channels=" + channels +
                '}';
    }
}
