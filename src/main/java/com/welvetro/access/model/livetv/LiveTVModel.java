/*
 * Top-level live TV payload: a screen string and a list of LiveTVDefault entries, each of which
 * nests its own buttons, so parceling this object writes and reads the whole tree. screen goes
 * first and the list second, matching the Parcel constructor.
 */
package com.welvetro.access.model.livetv;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.util.List;

public class LiveTVModel implements Parcelable {

    @SerializedName("screen")
    @Expose
    private String screen;
    @SerializedName("defaults")
    @Expose
    private List<LiveTVDefault> defaults = null;

    protected LiveTVModel(Parcel in) {
        screen = (String) in.readValue(String.class.getClassLoader());
        // Elements come back as LiveTVDefault through its CREATOR, which in turn reads each nested
        // LiveTVButton list.
        this.defaults = in.readArrayList(LiveTVDefault.class.getClassLoader());
    }

    public LiveTVModel() {

    }

    public static final Creator<LiveTVModel> CREATOR = new Creator<LiveTVModel>() {
        @Override
        public LiveTVModel createFromParcel(Parcel in) {
            return new LiveTVModel(in);
        }

        @Override
        public LiveTVModel[] newArray(int size) {
            return new LiveTVModel[size];
        }
    };

    public String getScreen() {
        return MasterActivity.checkStringIsNull(screen);
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public List<LiveTVDefault> getDefaults() {
        // Unlike getScreen, this is not passed through checkStringIsNull, so the list can be null.
        return defaults;
    }

    public void setDefaults(List<LiveTVDefault> defaults) {
        this.defaults = defaults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(screen);
        dest.writeList(defaults);
    }

}
