/*
 * Carries two style settings that Gson reads from the "active" and "default_poster" keys, and
 * passes them between components as a Parcelable. Both values are kept as strings, and both
 * getters go through MasterActivity.checkStringIsNull.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleApps implements Parcelable {

    @SerializedName("active")
    @Expose
    private String active;
    @SerializedName("default_poster")
    @Expose
    private String default_poster;

    protected StyleApps(Parcel in) {
        // Reads active and then default_poster, the order writeToParcel uses; swapping the order
        // on one side swaps the two values after a round trip.
        active = (String) in.readValue(String.class.getClassLoader());
        default_poster = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * This no-argument constructor lets Gson or a caller build an empty instance whose fields
     * start null.
     */
    public StyleApps() {
    }

    public String getActive() {
        return MasterActivity.checkStringIsNull(active);
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getDefault_poster() {
        return MasterActivity.checkStringIsNull(default_poster);
    }

    public void setDefault_poster(String default_poster) {
        this.default_poster = default_poster;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(active);
        dest.writeValue(default_poster);
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel carries only strings and no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<StyleApps> CREATOR = new Parcelable.Creator<StyleApps>() {
        @Override
        public StyleApps createFromParcel(Parcel in) {
            return new StyleApps(in);
        }

        @Override
        public StyleApps[] newArray(int size) {
            return new StyleApps[size];
        }
    };
}
