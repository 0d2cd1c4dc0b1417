/*
 * Wraps a single active flag string, read from the JSON key "active" by Gson and carried as a
 * Parcelable. The getter returns MasterActivity.checkStringIsNull applied to the stored value.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleLiveTV implements Parcelable {

    @Expose
    @SerializedName("active")
    private String active;

    public StyleLiveTV() {

    }

    public String getActive() {
        return MasterActivity.checkStringIsNull(active);
    }

    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Reads back the one value that writeToParcel writes; the type tag stored by writeValue lets a
     * null flag round-trip as null.
     */
    protected StyleLiveTV(Parcel in) {
        active = (String) in.readValue(String.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(active);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StyleLiveTV> CREATOR = new Parcelable.Creator<StyleLiveTV>() {
        @Override
        public StyleLiveTV createFromParcel(Parcel in) {
            return new StyleLiveTV(in);
        }

        @Override
        public StyleLiveTV[] newArray(int size) {
            return new StyleLiveTV[size];
        }
    };

}
