/*
 * Groups a live TV stream URL, a volume string and a list of LiveTVButton entries, which Gson
 * fills from JSON and which pass between components as a Parcelable. The Parcel constructor reads
 * liveTvUrl, then volume, then the button list, the same order in which writeToParcel writes them.
 */
package com.welvetro.access.model.livetv;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.util.List;

public class LiveTVDefault implements Parcelable {

    @SerializedName("live_tv_url")
    @Expose
    private String liveTvUrl;
    @SerializedName("volume")
    @Expose
    private String volume;
    @SerializedName("buttons")
    @Expose
    private List<LiveTVButton> buttons = null;

    public LiveTVDefault() {

    }

    protected LiveTVDefault(Parcel in) {
        liveTvUrl = (String) in.readValue(String.class.getClassLoader());
        volume = (String) in.readValue(String.class.getClassLoader());
        // Each button is rebuilt through its CREATOR, which is found with the LiveTVButton class
        // loader; a list written as null stays null.
        this.buttons = in.readArrayList(LiveTVButton.class.getClassLoader());
    }

    public static final Creator<LiveTVDefault> CREATOR = new Creator<LiveTVDefault>() {
        @Override
        public LiveTVDefault createFromParcel(Parcel in) {
            return new LiveTVDefault(in);
        }

        @Override
        public LiveTVDefault[] newArray(int size) {
            return new LiveTVDefault[size];
        }
    };

    public String getLiveTvUrl() {
        return MasterActivity.checkStringIsNull(liveTvUrl);
    }

    public void setLiveTvUrl(String liveTvUrl) {
        this.liveTvUrl = liveTvUrl;
    }

    public String getVolume() {
        return MasterActivity.checkStringIsNull(volume);
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public List<LiveTVButton> getButtons() {
        // Returns the stored list itself, which is null when the JSON had no "buttons" key;
        // changes made to it affect this object.
        return buttons;
    }

    public void setButtons(List<LiveTVButton> buttons) {
        this.buttons = buttons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(liveTvUrl);
        dest.writeValue(volume);
        dest.writeList(buttons);
    }

}
