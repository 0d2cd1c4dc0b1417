/*
 * Holds one "active" string that Gson reads from JSON, and carries it between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel move that single value through the
 * same slot.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleSearch implements Parcelable {
    @Expose
    @SerializedName("active")
    private String active;

    /**
     * Rebuilds the object from a Parcel filled by writeToParcel, and readValue gives back the
     * String or null that was stored.
     */
    protected StyleSearch(Parcel in) {
        active = (String) in.readValue(String.class.getClassLoader());
    }

    public StyleSearch() {
    }

    public String getActive() {
        // Passes the field through MasterActivity.checkStringIsNull instead of returning it raw,
        // so callers get that helper's result even when the key was missing from the JSON.
        return MasterActivity.checkStringIsNull(active);
    }

    public void setActive(String active) {
        this.active = active;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(active);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StyleSearch> CREATOR = new Parcelable.Creator<StyleSearch>() {
        @Override
        public StyleSearch createFromParcel(Parcel in) {
            return new StyleSearch(in);
        }

        @Override
        public StyleSearch[] newArray(int size) {
            return new StyleSearch[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
