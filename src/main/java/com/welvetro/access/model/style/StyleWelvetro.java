/*
 * Holds two branding settings, an active value and a default poster, read from JSON by Gson and
 * passed between components as a Parcelable. Both getters hand the stored String through
 * MasterActivity.checkStringIsNull instead of returning it directly. The parcel carries the raw
 * fields, so what is parcelled is the stored value, not the getter's result.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleWelvetro implements Parcelable {

    @SerializedName("active")
    @Expose
    private String active;

    @SerializedName("default_poster")
    @Expose
    private String default_poster;


    public StyleWelvetro() {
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

    /**
     * Reads active and then default_poster, the same order writeToParcel writes them.
     */
    protected StyleWelvetro(Parcel in) {
        active = (String) in.readValue(String.class.getClassLoader());
        default_poster = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(active);
        dest.writeValue(default_poster);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when recreating instances from a Parcel.
     */
    public static final Creator<StyleWelvetro> CREATOR = new Creator<StyleWelvetro>() {
        @Override
        public StyleWelvetro createFromParcel(Parcel in) {
            return new StyleWelvetro(in);
        }

        @Override
        public StyleWelvetro[] newArray(int size) {
            return new StyleWelvetro[size];
        }
    };
}
